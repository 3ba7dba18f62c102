/*
 * Tests the server-settings screen reached from the login screen's settings button. openFromLogin
 * clicks that button, checks that the started Intent targets SetActivity and builds that activity
 * from it. Each test first clears the shared preferences, so every stored address starts empty. It
 * then enters addresses in host:port form that point at the test servers' port and webPort, and
 * tests the connection, saves, or is refused.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.braritra.activity.LoginActivity;
import com.braritra.activity.R;
import com.braritra.activity.SetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.StubServer;

/** Server settings (SetActivity, opened from the login screen's settings button). */
public class ServerSettingsTest extends AppTestBase {

    private SetActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_set).performClick();
        // The click only queues the Intent, so SetActivity is built from it by hand.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SetActivity.class, next).setup().get();
    }

    @Test
    public void testsTheConnectionAndSavesTheAddresses() {
        // Clearing the preferences keeps each test independent of addresses saved by the others
        // and makes the empty default in anEmptyAddressIsRefused meaningful.
        prefs().edit().clear().commit();
        SetActivity set = openFromLogin();
        ((EditText) set.findViewById(R.id.set_ip)).setText("127.0.0.1:" + port);
        ((EditText) set.findViewById(R.id.set_web_ip)).setText("127.0.0.1:" + webPort);

        set.findViewById(R.id.set_cancle).performClick(); // 测试连接
        // Success is expected only after both the main endpoint TestConnectionEx and the web
        // endpoint testPDA.ashx have been requested.
        waitUntil(() -> "ip端口连接成功".equals(lastToast()));
        assertTrue(StubServer.lastBody("TestConnectionEx") != null);
        assertTrue(StubServer.lastBody("testPDA.ashx") != null);

        set.findViewById(R.id.set_save).performClick();
        assertEquals("127.0.0.1", prefs().getString("ServerAddress_ip", ""));
        assertEquals(String.valueOf(port), prefs().getString("ServerAddress_duankou", ""));
        assertEquals("127.0.0.1", prefs().getString("WebServerAddress_ip", ""));
        assertEquals(String.valueOf(webPort), prefs().getString("WebServerAddress_port", ""));
        assertTrue(set.isFinishing());
    }

    @Test
    public void aWebAddressOfOnlyAPortIsTestedOnTheServersHost() {
        prefs().edit().clear().commit();
        SetActivity set = openFromLogin();
        ((EditText) set.findViewById(R.id.set_ip)).setText("127.0.0.1:" + port);
        ((EditText) set.findViewById(R.id.set_web_ip)).setText(String.valueOf(webPort));

        // The web entry holds only a port, yet testPDA.ashx is still reached, so the host is taken
        // from the server entry.
        set.findViewById(R.id.set_cancle).performClick(); // 测试连接
        waitUntil(() -> "ip端口连接成功".equals(lastToast()));
        assertTrue(StubServer.lastBody("testPDA.ashx") != null);
    }

    @Test
    public void anEmptyAddressIsRefused() {
        prefs().edit().clear().commit();
        SetActivity set = openFromLogin();
        ((EditText) set.findViewById(R.id.set_ip)).setText("");

        set.findViewById(R.id.set_save).performClick();

        // Saving with an empty server address shows a toast, stores nothing and leaves the screen
        // open.
        assertEquals("请输入服务器ip", lastToast());
        assertEquals("", prefs().getString("ServerAddress_ip", ""));
        assertFalse(set.isFinishing());
    }
}
