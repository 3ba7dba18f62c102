/*
 * Drives the recheck registration screen through Robolectric against the stub server. Each test
 * launches the activity with a title extra and types a barcode ending in a newline into the scan
 * field. It then waits for the asynchronous lookup to fill the product fields, the defect list and
 * the recheck-status spinner, and checks either the SaveSemiCheckInfo request or the refusal
 * shown. RecordSemiCheckBugActivity.productBugList is static and shared by every launch, so open()
 * empties it before each test.
 */
package com.braritra.rework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.R;
import com.braritra.activity.RecheckRegisterActivity;
import com.braritra.activity.RecordSemiCheckBugActivity;

import java.net.ServerSocket;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** 复检登记: scan a semi-checked product, its semi-check and defects show, choose the recheck result, save; then the next. */
public class RecheckRegisterTest extends AppTestBase {

    /**
     * Without this clear, defects left by an earlier test would show in the list view and be sent
     * again in this test's save request.
     */
    private RecheckRegisterActivity open() {
        RecordSemiCheckBugActivity.productBugList.clear();
        Intent i = new Intent(context(), RecheckRegisterActivity.class);
        i.putExtra("title", "复检登记");
        // setup() takes the activity through create, start and resume, so its views can be looked
        // up as soon as it returns.
        return Robolectric.buildActivity(RecheckRegisterActivity.class, i).setup().get();
    }

    /**
     * Only TextView text is read, so EditText fields can be passed too.
     */
    private static String text(RecheckRegisterActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedProductIsRecheckedAndSaved() throws Exception {
        RecheckRegisterActivity a = open();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0013\n");
        Spinner status = a.findViewById(R.id.semicheckStatus);
        // The lookup answers off the main thread, and the spinner gets its adapter only after the
        // answer is handled, so a non-null adapter marks the screen as loaded.
        waitUntil(() -> status.getAdapter() != null);
        assertEquals("ZB-1001", text(a, R.id.check_product_code));
        assertEquals("U001", text(a, R.id.semicheckWorknoTxt));
        assertEquals("半检返修", text(a, R.id.reworkProcedureTxt));
        assertEquals(1, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(3, status.getAdapter().getCount()); // 请选择复检状态 + the two recheck results

        // Position 0 is the placeholder, so 1 is the first real result; it is sent as
        // ReSemiCheckType "21", and position 2 below is sent as "22".
        status.setSelection(1);
        a.findViewById(R.id.recheck_save).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        // The entity is the first element of the request's entityobj array.
        JSONObject entity = lastRequest("SaveSemiCheckInfo").getJSONArray("entityobj").getJSONObject(0);
        // SemiCheckCategory and BarCode come from the screen and the scan, and the defect code
        // comes from the semi-check record the stub returns for A0013.
        assertEquals("2", entity.getString("SemiCheckCategory"));
        assertEquals("21", entity.getString("ReSemiCheckType"));
        assertEquals("A0013", entity.getString("BarCode"));
        assertEquals("101", entity.getJSONArray("SemiCheckDefects").getJSONObject(0).getString("DefectCode"));

        // the saved screen takes the next product
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0014\n");
        // Both products return the same worker, so the test waits for the refilled spinner and the
        // worker text together rather than for a change of value.
        waitUntil(() -> status.getAdapter().getCount() == 3 && "U001".equals(text(a, R.id.semicheckWorknoTxt)));
        status.setSelection(2);
        a.findViewById(R.id.recheck_save).performClick();
        // The success toast still holds its text from the first save, so the wait is on the
        // request body naming A0014 instead.
        waitUntil(() -> StubServer.lastBody("SaveSemiCheckInfo").contains("A0014"));
        entity = lastRequest("SaveSemiCheckInfo").getJSONArray("entityobj").getJSONObject(0);
        assertEquals("22", entity.getString("ReSemiCheckType"));
        // SemiCheckID 14 is the record id the stub gives for A0014, which shows the second save
        // used the second lookup and not the first.
        assertEquals(14, entity.getInt("SemiCheckID"));
    }

    @Test
    public void barcodeWithoutSemiCheckShowsTheServersMessage() {
        RecheckRegisterActivity a = open();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("X9999\n");
        waitUntil(() -> lastAlert() != null);
        // The alert shows the server's refusal text unchanged, with the scanned code in it.
        assertEquals("条码X9999没有半检记录", lastAlert());
        // the refused scan gives the field back: the next scan is looked up
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0013\n");
        // A filled product code after the alert is closed shows the field accepted and looked up a
        // second scan.
        waitUntil(() -> "ZB-1001".equals(text(a, R.id.check_product_code)));
    }

    @Test
    public void saveWithoutRecheckResultIsRefused() {
        RecheckRegisterActivity a = open();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0013\n");
        waitUntil(() -> ((Spinner) a.findViewById(R.id.semicheckStatus)).getAdapter() != null);
        a.findViewById(R.id.recheck_save).performClick();
        // Running all pending work first means the null body below shows that no request was ever
        // sent, not that one was still on its way.
        idleAll();
        assertEquals("请选择复检状态", lastToast());
        // A null body means the stub received no SaveSemiCheckInfo call.
        assertNull(StubServer.lastBody("SaveSemiCheckInfo"));
    }

    @Test
    public void lowercaseScanIsSavedAsScanned() throws Exception {
        RecheckRegisterActivity a = open();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("a0013\n");
        Spinner status = a.findViewById(R.id.semicheckStatus);
        waitUntil(() -> status.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the field's delayed upper-casing is due
        status.setSelection(1);
        a.findViewById(R.id.recheck_save).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        // The field is upper-cased after the lookup, but the save still carries the code as it was
        // scanned.
        assertEquals("a0013", lastRequest("SaveSemiCheckInfo").getJSONArray("entityobj").getJSONObject(0).getString("BarCode"));
    }

    @Test
    public void scanFieldTakesTheNextBarcodeWhenTheServerCannotBeReached() throws Exception {
        // Binding port 0 takes a free port. Closing the socket at the end of the block leaves
        // nothing listening there, so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            // commit() writes the preference before the activity reads the server port at launch.
            prefs().edit().putString("ServerAddress_duankou", String.valueOf(s.getLocalPort())).commit();
        }
        RecheckRegisterActivity a = open();
        EditText field = a.findViewById(R.id.barcodeEdt);
        field.setText("A0013\n");
        waitUntil(() -> "网络异常".equals(lastToast()));
        // After the network-error toast the field must stay enabled, and the next lines show it
        // still takes typed text.
        assertTrue(field.isEnabled());
        field.setText("A0014");
        assertEquals("A0014", field.getText().toString());
    }
}
