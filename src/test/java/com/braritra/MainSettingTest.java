/*
 * Checks the entries of MainSettingActivity, always reached the way a user reaches it.
 * HomeActivity is built, its settings icon clicked, and the recorded intent used to build the
 * settings screen. The home activity is kept in a field so a test can check that an action in the
 * settings also finishes it. Each test clicks one entry and asserts one of: the next started
 * activity, the user2 flags, the password-change toasts and ChangeUserPassword requests, or the
 * exit dialog.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.braritra.activity.AboutActivity;
import com.braritra.activity.HomeActivity;
import com.braritra.activity.LoginActivity;
import com.braritra.activity.MainSettingActivity;
import com.braritra.activity.R;
import com.braritra.utils.ExitAppDialog;
import com.braritra.utils.Md5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** Main settings (MainSettingActivity, opened from the home screen's settings icon). */
public class MainSettingTest extends AppTestBase {

    /**
     * Set by openFromHome and read after a click to see whether the home screen was finished as
     * well.
     */
    private HomeActivity home;

    private MainSettingActivity openFromHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleAll();
        home.findViewById(R.id.setting).performClick();
        // getNextStartedActivity consumes the intent, which is then passed to buildActivity so the
        // settings screen gets whatever extras home put in it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainSettingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainSettingActivity.class, next).setup().get();
    }

    @Test
    public void switchUserGoesBackToTheLoginScreen() {
        SharedPreferences remembered = context().getSharedPreferences("user2", Context.MODE_PRIVATE);
        // Auto-login is switched on first, so the test can see switching user turn it off.
        remembered.edit().putBoolean("iszidong", true).commit();
        MainSettingActivity settings = openFromHome();

        settings.findViewById(R.id.changeuser).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(remembered.getBoolean("iszidong", true)); // no automatic login as the old user
        assertEquals("1", remembered.getString("changeuser", ""));
    }

    /**
     * Fills the popup's old, new and confirmation fields, with the confirmation equal to the new
     * password, then presses its OK view. The popup is taken as the application's latest popup
     * window, so this must run right after the click that opens it.
     */
    private static void changePassword(MainSettingActivity settings, String old, String changed) {
        settings.findViewById(R.id.modifyPasswordRel).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_popup_window_oldpw)).setText(old);
        ((EditText) popup.findViewById(R.id.et_popup_window_newpw)).setText(changed);
        ((EditText) popup.findViewById(R.id.et_popup_window_okpw)).setText(changed);
        popup.findViewById(R.id.ll_ok).performClick();
    }

    @Test
    public void theChangedPasswordIsTheOldPasswordOfTheNextChange() throws Exception {
        MainSettingActivity settings = openFromHome();
        // The first change goes from PASSWORD to 654321. Waiting for its success toast ensures the
        // second change starts after the first reply.
        changePassword(settings, PASSWORD, "654321");
        waitUntil(() -> "密码修改成功".equals(lastToast()));

        // The second change offers 654321 as the old password. Its immediate success toast shows
        // the screen took the new password as the current one.
        changePassword(settings, "654321", PASSWORD);
        assertEquals("密码修改成功", lastToast()); // not 原密码与登录密码不一致
        // Two ChangeUserPassword requests must be recorded. The last one's userPassword is the
        // hash of 654321, the old password of that second change.
        waitUntil(() -> StubServer.requests().stream().filter(r -> r.op.equals("ChangeUserPassword")).count() == 2);
        assertEquals(Md5Utils.encode("654321"), lastRequest("ChangeUserPassword").getString("userPassword"));
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        MainSettingActivity settings = openFromHome();

        settings.findViewById(R.id.about).performClick();

        assertEquals(AboutActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitAsksAndClosesEveryScreen() {
        MainSettingActivity settings = openFromHome();

        settings.findViewById(R.id.exit).performClick();
        // The exit entry opens an ExitAppDialog. Pressing its ok view must finish both the
        // settings and the home screens and dismiss the dialog.
        ExitAppDialog dialog = (ExitAppDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.ok.performClick();

        assertTrue(settings.isFinishing());
        assertTrue(home.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
