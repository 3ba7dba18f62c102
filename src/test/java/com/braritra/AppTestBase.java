package com.braritra;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/**
 * Base of the app's tests: one stand-in server for the run (a free port, plus 9001 and 9100 that
 * parts of the code name), the app's settings pointed at it as SetActivity saves them, and a user
 * logged in as LoginActivity stores a good login (account 001, user U001, password 123456: the
 * stand-in's DoPDALogin data).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String ACCOUNT = "001";
    public static final String USER = "U001";
    public static final String PASSWORD = "123456";

    /** The stand-in's port (ServerAddress_duankou) and the web server's port (WebServerAddress_port). */
    protected static int port;
    protected static int webPort;

    @BeforeClass
    public static void startStandIn() {
        // One server per JVM: Robolectric may load this class in more than one sandbox.
        synchronized (System.getProperties()) {
            if (System.getProperty("stub.port") == null) {
                StubServer s = StubServer.start(0);
                int web = s.listen(9001) ? 9001 : s.port();
                s.listen(9100);
                System.setProperty("stub.port", String.valueOf(s.port()));
                System.setProperty("stub.webPort", String.valueOf(web));
            }
        }
        port = Integer.getInteger("stub.port");
        webPort = Integer.getInteger("stub.webPort");
    }

    @Before
    public void pointAppAtStandIn() {
        StubServer.clearRequests();
        // FileProvider keeps the storage folders of its first use, and each test has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        prefs().edit()
                .putString("ServerAddress_ip", "127.0.0.1")
                .putString("ServerAddress_duankou", String.valueOf(port))
                .putString("WebServerAddress_ip", "127.0.0.1")
                .putString("WebServerAddress_port", String.valueOf(webPort))
                .putBoolean("webPortValid", true)
                .commit();
        logIn(USER);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** SharedPreferences "user", where the app keeps its settings and session. */
    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** Stores the session of a good login of U001 (or U002) as LoginActivity and HomeActivity store it. */
    protected static void logIn(String userCode) {
        boolean u2 = "U002".equals(userCode);
        int userId = u2 ? 2 : 1;
        prefs().edit()
                .putString("AccountCode", ACCOUNT)
                .putString("UserCode", userCode)
                .putInt("ContentLength", 20480)
                .putString("ValidityEnd", "2030-12-31")
                .putString("ServiceName", "华瓷卫浴MES")
                .putString("UserPassword", md5(PASSWORD))
                .putString("AccountID", "1")
                .putString("UserID", String.valueOf(userId))
                .putString("UserName", u2 ? "李四" : "张三")
                .putString("SessionKey", String.format("SK-%03d-20261217", userId))
                .putString("IsGroutingWorker", u2 ? "0" : "1")
                // what HomeActivity keeps from GetUserAllFunction
                .putString("functionCode", "060301")
                .putString("functionName", "窑车补扫")
                .putString("shuttlefunctionCode", "060302")
                .putString("shuttlefunctionName", "梭式窑入窑")
                .putString("resetGroutingFunctionCode", "06010107")
                .putString("resetGroutingFunctionName", "高压注浆重置")
                .commit();
    }

    /** Runs what is due on every looper (HandlerThreads, then main), a few rounds. */
    protected static void idleAll() {
        for (int round = 0; round < 3; round++) {
            for (Looper l : ShadowLooper.getAllLoopers()) {
                if (l != Looper.getMainLooper()) {
                    try {
                        shadowOf(l).idle();
                    } catch (RuntimeException e) {
                        // a looper that quit meanwhile
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the loopers and waits (plain threads, the stand-in) until the condition holds; fails after 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idleAll();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Presses the soft keyboard's action key on the field: asks the field for its EditorInfo, as a
     * keyboard does, and performs the action that the field offers through its InputConnection.
     */
    protected static void pressKeyboardAction(TextView field) {
        EditorInfo info = new EditorInfo();
        field.onCreateInputConnection(info).performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
    }

    /** Text of the last toast (also of a toast with its own view, like the app's CustomToast), or null. */
    protected static String lastToast() {
        String text = ShadowToast.getTextOfLatestToast();
        Toast t = ShadowToast.getLatestToast();
        if (text == null && t != null && t.getView() != null) {
            text = firstText(t.getView());
        }
        return text;
    }

    private static String firstText(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = firstText(((ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    /** Message of the last AlertDialog (CommonUtil.showAlertDialog shows the server's messages so), or null. */
    protected static String lastAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || shadowOf(d).getMessage() == null) {
            return null;
        }
        return shadowOf(d).getMessage().toString();
    }

    /** Body of the last request of this operation that reached the stand-in (form or query fields as a JSON object). */
    protected static JSONObject lastRequest(String op) {
        String body = StubServer.lastBody(op);
        if (body == null) {
            throw new AssertionError("no request " + op + " reached the stand-in");
        }
        try {
            if (body.trim().startsWith("{")) {
                return new JSONObject(body);
            }
            JSONObject o = new JSONObject();
            for (String pair : body.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    o.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            return o;
        } catch (Exception e) {
            throw new AssertionError("request " + op + " is not JSON: " + body, e);
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
