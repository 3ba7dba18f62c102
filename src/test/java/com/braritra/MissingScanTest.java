/*
 * Tests MissingScanActivity, built from an intent holding a message and a missing-scan id as
 * extras. It checks that the message is shown trimmed under the screen's title. It checks that the
 * entered work number is sent with that id and the logged-in user under
 * UpdateGroutingUserCodeByMissingID, and that success finishes the screen with a result code. An
 * empty work number is refused locally, an unknown one through the server's alert.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.braritra.activity.MissingScanActivity;
import com.braritra.activity.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 漏扫工序: opened by a production screen with the server's message and the missed scan's id. */
public class MissingScanTest extends AppTestBase {

    private MissingScanActivity open() {
        // as PieceActivity opens it when the server reports a missed procedure
        Bundle b = new Bundle();
        // The surrounding spaces let the test check that the screen trims the message before
        // showing it.
        b.putString("msg", " 条码A0001漏扫成型工序 ");
        // The screen sends this extra's value as missingID in its save request.
        b.putString("missingFlag", "M0001");
        Intent intent = new Intent(context(), MissingScanActivity.class).putExtras(b);
        ActivityController<MissingScanActivity> c = Robolectric.buildActivity(MissingScanActivity.class, intent).setup();
        return c.get();
    }

    private void save(MissingScanActivity a, String workNo) {
        ((EditText) a.findViewById(R.id.groutingworknotxt)).setText(workNo);
        a.findViewById(R.id.saveBtn).performClick();
    }

    @Test
    public void showsTheMessageAndSendsTheEnteredWorkNumber() throws Exception {
        MissingScanActivity a = open();
        assertEquals("条码A0001漏扫成型工序", ((TextView) a.findViewById(R.id.errmsgtxt)).getText().toString());
        assertEquals("漏扫工序", ((TextView) a.findViewById(R.id.title)).getText().toString());

        save(a, "U001");
        // Finishing marks a completed save; waiting for it ensures the request and toast exist
        // before the assertions.
        waitUntil(a::isFinishing);

        JSONObject req = lastRequest("UpdateGroutingUserCodeByMissingID");
        assertEquals("U001", req.getString("groutingUserCode"));
        assertEquals("M0001", req.getString("missingID"));
        assertEquals(USER, req.getString("userCode"));
        assertEquals("上传成功", lastToast());
        // After a successful upload the screen sets result code 103.
        assertEquals(103, shadowOf(a).getResultCode());
    }

    @Test
    public void unknownWorkNumberShowsTheServerMessageAndEmptyIsRefused() {
        MissingScanActivity a = open();
        // An empty work number is refused with a toast. Idling suffices because no request is
        // sent.
        save(a, "");
        idleAll();
        assertEquals("成型工号不能为空", lastToast());
        assertTrue(noSaveRequest());

        save(a, "X999");
        waitUntil(() -> lastAlert() != null);
        assertEquals("成型工号不存在", lastAlert());
        // An unknown work number leaves the screen open so the user can enter another.
        assertFalse(a.isFinishing());
    }

    /**
     * True when no body has been recorded for the missing-scan save operation.
     */
    private static boolean noSaveRequest() {
        return stub.StubServer.lastBody("UpdateGroutingUserCodeByMissingID") == null;
    }
}
