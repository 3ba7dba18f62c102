package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.braritra.activity.AboutActivity;
import com.braritra.activity.HomeActivity;
import com.braritra.activity.LoginActivity;
import com.braritra.activity.MainSettingActivity;
import com.braritra.activity.R;
import com.braritra.utils.ExitAppDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Main settings (MainSettingActivity, opened from the home screen's settings icon). */
public class MainSettingTest extends AppTestBase {

    private HomeActivity home;

    private MainSettingActivity openFromHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleAll();
        home.findViewById(R.id.setting).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainSettingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainSettingActivity.class, next).setup().get();
    }

    @Test
    public void switchUserGoesBackToTheLoginScreen() {
        SharedPreferences remembered = context().getSharedPreferences("user2", Context.MODE_PRIVATE);
        remembered.edit().putBoolean("iszidong", true).commit();
        MainSettingActivity settings = openFromHome();

        settings.findViewById(R.id.changeuser).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(remembered.getBoolean("iszidong", true)); // no automatic login as the old user
        assertEquals("1", remembered.getString("changeuser", ""));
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
        ExitAppDialog dialog = (ExitAppDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.ok.performClick();

        assertTrue(settings.isFinishing());
        assertTrue(home.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
