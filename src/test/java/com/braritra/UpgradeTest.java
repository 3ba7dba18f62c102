/*
 * Tests the version check and the APK download. mountStorage reports external storage as mounted
 * and fixes the expected APK path under the storage root's fanjiaju folder. A login with account
 * 002 shows an UpgradeDialog whose ok button starts the download. The tests check that an APK
 * failing its check is not handed to the installer, and that AboutActivity's upgrade passes the
 * APK on as a content URI and then kills the process. With an unreachable port, the network error
 * toast appears and the progress dialog closes. shownUpgradeDialog lets waitUntil poll for the
 * dialog.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.widget.EditText;

import com.braritra.activity.AboutActivity;
import com.braritra.activity.LoginActivity;
import com.braritra.activity.R;
import com.braritra.utils.CommonProgressDialog;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.UpgradeDialog;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Version check and upgrade (LoginActivity after a login, AboutActivity's upgrade button). */
public class UpgradeTest extends AppTestBase {

    /**
     * The download target whose size the tests check after a download.
     */
    private File apk;

    /** The terminal's external storage is mounted; the APK goes to its fanjiaju folder. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The path is built after the mounted state is set, from CommonUtil.getRootFilePath().
        apk = new File(CommonUtil.getRootFilePath() + "/fanjiaju/ibossprd.apk");
    }

    private static UpgradeDialog shownUpgradeDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null until the latest dialog is an UpgradeDialog that is showing.
        return d instanceof UpgradeDialog && d.isShowing() ? (UpgradeDialog) d : null;
    }

    @Test
    public void aNewerServerVersionOffersTheUpgradeAndChecksTheDownloadedApk() {
        // account 002's server announces version 1.0.0.1, newer than the app's
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_zhangtao)).setText("002");
        ((EditText) login.findViewById(R.id.login_yonghu)).setText("U001");
        ((EditText) login.findViewById(R.id.login_mima)).setText("123456");
        login.findViewById(R.id.login_login).performClick();
        waitUntil(() -> shownUpgradeDialog() != null);

        UpgradeDialog dialog = shownUpgradeDialog();
        // The dialog's tip and serverDesc fields are read directly.
        assertEquals("发现新版本，请立刻升级?", dialog.tip.getText().toString());
        assertEquals("1.0.0.1", dialog.serverDesc.getText().toString());

        dialog.ok.performClick();
        waitUntil(() -> "安装包校验失败".equals(lastToast()));

        // the APK came from the server; one not signed as the app is not installed
        assertEquals("002", lastRequest("AutoUpgrade").optString("accountCode"));
        // The APK file that was written holds 20480 bytes.
        assertEquals(20480, apk.length());
        // Passes when nothing was started, or when what was started is not ACTION_VIEW, so no
        // installer was opened.
        assertTrue(shadowOf(login).getNextStartedActivity() == null
                || !Intent.ACTION_VIEW.equals(shadowOf(login).getNextStartedActivity().getAction()));
    }

    @Test
    public void aFailedDownloadClosesItsProgressDialogAndSaysSo() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_zhangtao)).setText("002");
        ((EditText) login.findViewById(R.id.login_yonghu)).setText("U001");
        ((EditText) login.findViewById(R.id.login_mima)).setText("123456");
        login.findViewById(R.id.login_login).performClick();
        waitUntil(() -> shownUpgradeDialog() != null);

        // the server is out of reach when the download starts
        int closedPort;
        // Binding port 0 gets a free port from the system, and closing the socket leaves nothing
        // listening there, so connecting to it fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // The port changes after the login succeeded, so only the download meets the dead server.
        prefs().edit().putString("ServerAddress_duankou", String.valueOf(closedPort)).commit();
        shownUpgradeDialog().ok.performClick();
        waitUntil(() -> "网络连接异常".equals(lastToast()));

        // Every dialog shown during the test is checked, not just the latest, so any progress
        // dialog still visible fails the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof CommonProgressDialog && d.isShowing());
        }
    }

    @Test
    public void aboutDownloadsTheApkAndHandsItToTheInstaller() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("127.0.0.1", ((android.widget.TextView) about.findViewById(R.id.IpTxt)).getText().toString());

        about.findViewById(R.id.btn_upgrade).performClick();
        // The dialog is read without waiting, so the button is expected to show it at once.
        UpgradeDialog dialog = shownUpgradeDialog();
        dialog.ok.performClick();
        waitUntil(() -> shadowOf(about).peekNextStartedActivity() != null);

        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // The APK is passed as a FileProvider content URI with a read grant rather than as a file
        // path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.braritra.activity.fileprovider", uri.getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The upgrade request carries the session key of the current session.
        assertEquals("SK-001-20261217", lastRequest("AutoUpgrade").optString("sessionKey"));
        assertEquals(20480, apk.length());
        // After handing the APK to the installer, the app is expected to kill its own process, and
        // ShadowProcess records that.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aboutClosesTheProgressWhenTheServerCannotBeReached() throws Exception {
        // the server is down: nothing listens on its port
        int closed;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // The port is set before AboutActivity is built, so every request from it goes to the dead
        // port.
        prefs().edit().putString("ServerAddress_duankou", String.valueOf(closed)).commit();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(R.id.btn_upgrade).performClick();
        shownUpgradeDialog().ok.performClick();
        // Right after ok, the latest dialog is the download progress, and it is checked as showing
        // before the failure arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CommonProgressDialog && progress.isShowing());
        waitUntil(() -> "网络连接异常".equals(lastToast()));

        // the non-cancelable download progress no longer covers the screen
        assertFalse(progress.isShowing());
    }
}
