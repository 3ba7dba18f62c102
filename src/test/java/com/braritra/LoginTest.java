/*
 * Drives LoginActivity under Robolectric. Each test builds the activity, types account, user and
 * password into its three fields and clicks the login button. It then checks one of two outcomes.
 * On success, it checks the DoPDALogin request body and the session values then held in prefs().
 * On refusal, it checks the toast or alert that stopped the login. The two remember-password tests
 * start a second LoginActivity to check what the "user2" preferences written by the first login do
 * at the next start.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.braritra.activity.HomeActivity;
import com.braritra.activity.LoginActivity;
import com.braritra.activity.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stub.StubServer;

/** Logging in (LoginActivity, the launcher). */
public class LoginTest extends AppTestBase {

    /**
     * The digest the tests expect in userPassword when the typed or remembered password is 123456.
     * Comparing with a fixed value checks the login screen's hashing instead of recomputing it
     * here.
     */
    private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

    /**
     * The user2 file holds the remember-password and auto-login flags and the stored password. It
     * is separate from prefs(), where the tests read the session key and user.
     */
    private static SharedPreferences remembered() {
        return context().getSharedPreferences("user2", Context.MODE_PRIVATE);
    }

    /**
     * Builds and sets up a fresh LoginActivity and only fills the fields, so each test decides
     * when and how the login is triggered.
     */
    private static LoginActivity typeAndLogIn(String account, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_zhangtao)).setText(account);
        ((EditText) login.findViewById(R.id.login_yonghu)).setText(user);
        ((EditText) login.findViewById(R.id.login_mima)).setText(password);
        return login;
    }

    /**
     * A login counts as succeeded once the activity has asked to start HomeActivity.
     * peekNextStartedActivity leaves the intent queued, so repeated polling does not consume it.
     */
    private static void waitForHome(LoginActivity login) {
        waitUntil(() -> {
            Intent i = shadowOf(login).peekNextStartedActivity();
            return i != null && HomeActivity.class.getName().equals(i.getComponent().getClassName());
        });
    }

    @Test
    public void sendsAccountUserAndPasswordStoresTheSessionAndOpensHome() throws Exception {
        // The key is removed first, so the later assertion passes only if this login wrote a new
        // session key.
        prefs().edit().remove("SessionKey").commit();
        LoginActivity login = typeAndLogIn("001", "U002", "123456");

        login.findViewById(R.id.login_login).performClick();
        waitForHome(login);

        // The body must carry the hashed password, not the typed 123456, alongside the account and
        // user codes.
        JSONObject sent = lastRequest("DoPDALogin");
        assertEquals("001", sent.getString("accountCode"));
        assertEquals("U002", sent.getString("userCode"));
        assertEquals(MD5_123456, sent.getString("userPassword"));
        assertEquals("SK-002-20261217", prefs().getString("SessionKey", ""));
        assertEquals("U002", prefs().getString("UserCode", ""));
        assertEquals("李四", prefs().getString("UserName", ""));
    }

    @Test
    public void anEmptyUserIsRefused() {
        LoginActivity login = typeAndLogIn("001", "", "123456");

        login.findViewById(R.id.login_login).performClick();
        // Idling once is enough because the empty field is refused before any request; the null
        // DoPDALogin body confirms nothing was sent.
        idleAll();

        assertEquals("请输入用户名", lastToast());
        assertNull(StubServer.lastBody("DoPDALogin"));
    }

    @Test
    public void anEmptyPasswordIsRefused() {
        LoginActivity login = typeAndLogIn("001", "U001", "");

        login.findViewById(R.id.login_login).performClick();
        idleAll();

        assertEquals("请输入密码", lastToast());
        assertNull(StubServer.lastBody("DoPDALogin"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        LoginActivity login = typeAndLogIn("001", "U001", "999999");

        login.findViewById(R.id.login_login).performClick();
        // The server's refusal arrives asynchronously, so the test waits for an alert instead of
        // idling once.
        waitUntil(() -> lastAlert() != null);

        assertEquals("密码错误", lastAlert());
        // getNextStartedActivity returning null shows the refused login did not open HomeActivity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberedPasswordFillsTheFormAndAutoLoginLogsInAtStart() throws Exception {
        LoginActivity login = typeAndLogIn("001", "U001", "123456");
        login.findViewById(R.id.remember_password).performClick();
        login.findViewById(R.id.auto_login).performClick();
        login.findViewById(R.id.login_login).performClick();
        waitForHome(login);

        assertTrue(remembered().getBoolean("isrememberpassword", false));
        assertTrue(remembered().getBoolean("iszidong", false));
        // The stored password must be present yet differ from the typed text.
        String stored = remembered().getString("UserPassword", "");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("123456")); // kept RSA-encrypted

        // the next start logs in by itself with the remembered password
        StubServer.clearRequests();
        // Setup of this second activity reads the user2 flags: the password field is refilled and,
        // with auto-login on, a login starts with no click.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("123456", ((EditText) again.findViewById(R.id.login_mima)).getText().toString());
        waitForHome(again);
        // clearRequests before the restart means this body comes from the automatic login, and it
        // is hashed the same as a typed password.
        assertEquals(MD5_123456, lastRequest("DoPDALogin").getString("userPassword"));
    }

    @Test
    public void rememberedPasswordWithoutAutoLoginOnlyFillsTheForm() {
        LoginActivity login = typeAndLogIn("001", "U001", "123456");
        // Only remember-password is switched on here, through the rememberPasswordTxt view instead
        // of the checkbox.
        login.findViewById(R.id.rememberPasswordTxt).performClick();
        login.findViewById(R.id.login_login).performClick();
        waitForHome(login);

        StubServer.clearRequests();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // idleAll lets any pending work run before checking, so the null DoPDALogin body shows the
        // restart filled the form but did not log in.
        idleAll();
        assertEquals("123456", ((EditText) again.findViewById(R.id.login_mima)).getText().toString());
        assertNull(StubServer.lastBody("DoPDALogin"));
    }
}
