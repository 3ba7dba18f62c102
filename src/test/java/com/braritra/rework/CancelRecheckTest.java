/*
 * Robolectric tests for the cancel-recheck screen, where a barcode ending in a newline starts a
 * lookup that fills the recheck status and worker fields. Saving sends a SaveSemiCheckInfo request
 * whose first entity the tests check. Further cases scan again on the same screen: after a save,
 * after a barcode with no recheck id, after a refused barcode and after a recheck too old to
 * cancel, which hides the save button. open clears a static list shared with another activity
 * before each test.
 */
package com.braritra.rework;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.CancelRecheckActivity;
import com.braritra.activity.R;
import com.braritra.activity.RecordSemiCheckBugActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** 撤销复检: scan a rechecked product, its recheck shows, save cancels it; then the next. */
public class CancelRecheckTest extends AppTestBase {

    private CancelRecheckActivity open() {
        // The list is static, so entries left by an earlier test would otherwise reach this test's
        // save.
        RecordSemiCheckBugActivity.productBugList.clear();
        Intent i = new Intent(context(), CancelRecheckActivity.class);
        i.putExtra("title", "撤销复检");
        return Robolectric.buildActivity(CancelRecheckActivity.class, i).setup().get();
    }

    @Test
    public void scannedRecheckIsCancelled() throws Exception {
        CancelRecheckActivity a = open();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0013\n");
        TextView status = a.findViewById(R.id.recheckStatusTxt);
        // A filled status marks the lookup's answer as handled, so save has a recheck to send.
        waitUntil(() -> status.getText().length() > 0);
        assertEquals("复检合格", status.getText().toString());
        assertEquals("U002", ((TextView) a.findViewById(R.id.recheckWorknoTxt)).getText().toString());

        a.findViewById(R.id.cancelrecheck_save).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        // Only the first entity of entityobj is checked; lastRequest returns the latest
        // SaveSemiCheckInfo request.
        JSONObject entity = lastRequest("SaveSemiCheckInfo").getJSONArray("entityobj").getJSONObject(0);
        assertEquals("3", entity.getString("SemiCheckCategory"));
        assertEquals("21", entity.getString("ReSemiCheckType"));
        assertEquals("A0013", entity.getString("BarCode"));

        // the saved screen takes the next product
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0014\n");
        waitUntil(() -> status.getText().length() > 0);
        a.findViewById(R.id.cancelrecheck_save).performClick();
        // Waiting on the body naming A0014 is needed because A0013's request stays the latest
        // SaveSemiCheckInfo until the second save is sent.
        waitUntil(() -> StubServer.lastBody("SaveSemiCheckInfo").contains("A0014"));
        entity = lastRequest("SaveSemiCheckInfo").getJSONArray("entityobj").getJSONObject(0);
        // Id 14 shows the second save carries A0014's recheck, not the one already cancelled.
        assertEquals(14, entity.getInt("SemiCheckID"));
    }

    @Test
    public void barcodeWithoutRecheckIdAfterACancelledOneShowsNothingToSave() {
        CancelRecheckActivity a = open();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0013\n");
        TextView status = a.findViewById(R.id.recheckStatusTxt);
        waitUntil(() -> status.getText().length() > 0);
        a.findViewById(R.id.cancelrecheck_save).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));

        // A0021 was never rechecked (id 0): nothing of A0013 may come back to be cancelled again
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0021\n");
        // The lookup request for A0021 being sent is not enough; idleAll lets its answer be
        // handled before the status is read.
        waitUntil(() -> StubServer.lastBody("CancelSemiCheckBarcode").contains("A0021"));
        idleAll();
        // An empty status shows nothing of A0013 was kept after the id-0 answer.
        assertEquals("", status.getText().toString());
        a.findViewById(R.id.cancelrecheck_save).performClick();
        // With an empty status the save is refused with a toast.
        assertEquals("复检状态不能为空", lastToast());
    }

    @Test
    public void barcodeWithoutRecheckShowsTheServersMessage() {
        CancelRecheckActivity a = open();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("X9999\n");
        waitUntil(() -> lastAlert() != null);
        // The server's refusal text is shown unchanged as the alert.
        assertEquals("条码X9999没有复检记录", lastAlert());
        // the refused barcode gives the field back: the next scan is looked up
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0013\n");
        // After the alert is confirmed, the same field accepts a new barcode and its lookup fills
        // the status again.
        waitUntil(() -> "复检合格".equals(((TextView) a.findViewById(R.id.recheckStatusTxt)).getText().toString()));
    }

    @Test
    public void recheckTooOldToCancelGivesTheFieldBack() {
        CancelRecheckActivity a = open();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0016\n");
        TextView status = a.findViewById(R.id.recheckStatusTxt);
        // Both conditions are awaited: the old recheck is still shown, but the alert says it
        // cannot be cancelled.
        waitUntil(() -> "复检已超过3天，不能撤销".equals(lastAlert()) && status.getText().length() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.cancelrecheck_save).getVisibility());
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0013\n");
        // A cancellable recheck makes the save button visible again, so the earlier hiding does
        // not stick.
        waitUntil(() -> a.findViewById(R.id.cancelrecheck_save).getVisibility() == View.VISIBLE && status.getText().length() > 0);
    }
}
