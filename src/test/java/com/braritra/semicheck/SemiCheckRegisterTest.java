/*
 * Drives the semi-check registration screen under Robolectric by typing barcodes into its barcode
 * field, then asserting on its views, toasts, alerts and the JSON requests it sends. Each test
 * starts from open() and feeds a product through scan(). It then waits on a condition, because the
 * screen fills its views only after the product lookup answers. The defect path builds
 * RecordSemiCheckBugActivity from the intent the main screen asked to start, and hands that
 * screen's result back with receiveResult, as the system would.
 */
package com.braritra.semicheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.R;
import com.braritra.activity.RecordSemiCheckBugActivity;
import com.braritra.activity.SemiCheckRegisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 半检登记: scan a product, choose its semi-check result and a defect, record the defect's
 * responsible worker on RecordSemiCheckBugActivity, save the semi-check; then the next product.
 */
public class SemiCheckRegisterTest extends AppTestBase {

    /**
     * Passes the title extra and runs the activity through setup(), so it is created, started and
     * resumed before any barcode is typed.
     */
    private SemiCheckRegisterActivity open() {
        Intent i = new Intent(context(), SemiCheckRegisterActivity.class);
        i.putExtra("title", "半检登记");
        return Robolectric.buildActivity(SemiCheckRegisterActivity.class, i).setup().get();
    }

    /**
     * The barcode is followed by a newline, the same ending a scanner's Enter gives, and the tests
     * then wait for the lookup it starts. Returning the activity lets calls chain as scan(open(),
     * code).
     */
    private static SemiCheckRegisterActivity scan(SemiCheckRegisterActivity a, String barcode) {
        ((EditText) a.findViewById(R.id.barcode)).setText(barcode + "\n");
        return a;
    }

    /**
     * The generic findViewById infers Spinner from the return type, so callers need no cast.
     */
    private static Spinner spinner(SemiCheckRegisterActivity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void failedProductWithARecordedDefectIsSaved() throws Exception {
        SemiCheckRegisterActivity a = scan(open(), "A0021");
        // The status spinner gets its adapter only once the product answer has arrived, so a
        // non-null adapter marks the end of the lookup.
        waitUntil(() -> spinner(a, R.id.semicheckStatus).getAdapter() != null);
        assertEquals("ZB-1001", ((TextView) a.findViewById(R.id.check_product_code)).getText().toString());
        // a new check offers 返工 and 不合格 (合格 is what an unregistered product is)
        assertEquals(3, spinner(a, R.id.semicheckStatus).getAdapter().getCount());
        // Index 2 is the failing status (index 1 is 返工, as reworkNeedsTheReworkWorkNo shows). A
        // defect code and a location are then chosen so that a defect can be recorded.
        spinner(a, R.id.semicheckStatus).setSelection(2);
        spinner(a, R.id.bugnoSpinner).setSelection(2);
        spinner(a, R.id.bugLocSpinner).setSelection(1);

        a.findViewById(R.id.check_record_bug).performClick();
        // Robolectric does not launch the started activity itself, so the test takes the requested
        // intent and builds the bug screen from it.
        Intent record = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecordSemiCheckBugActivity.class.getName(), record.getComponent().getClassName());
        ActivityController<RecordSemiCheckBugActivity> bug =
                Robolectric.buildActivity(RecordSemiCheckBugActivity.class, record).setup();
        Spinner duty = bug.get().findViewById(R.id.procedurespinner);
        waitUntil(() -> duty.getAdapter() != null);
        // the worker picks the responsible procedure; its worker and his staff follow
        duty.setSelection(1);
        TextView workers = bug.get().findViewById(R.id.workernametxt);
        waitUntil(() -> workers.getText().length() > 0);
        assertEquals("U002", ((EditText) bug.get().findViewById(R.id.worknoEdt)).getText().toString());
        assertEquals("李四", workers.getText().toString());
        bug.get().findViewById(R.id.sendbtn).performClick();
        // 101 is the result code the bug screen sets on send. The same code and result intent go
        // back to the main screen, which is how the defect reaches it.
        assertEquals(101, shadowOf(bug.get()).getResultCode());
        shadowOf(a).receiveResult(record, 101, shadowOf(bug.get()).getResultIntent());

        Button save = a.findViewById(R.id.check_save);
        // The count in the save label reflects the one defect just recorded.
        assertEquals("保存(1)", save.getText().toString());
        save.performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        // lastRequest gives the body of the latest request to the named method; the saved check is
        // the first element of entityobj, and its defects are nested inside it.
        JSONObject entity = lastRequest("SaveSemiCheckInfo").getJSONArray("entityobj").getJSONObject(0);
        assertEquals("1", entity.getString("SemiCheckCategory"));
        assertEquals("3", entity.getString("SemiCheckType"));
        assertEquals("A0021", entity.getString("BarCode"));
        JSONObject defect = entity.getJSONArray("SemiCheckDefects").getJSONObject(0);
        assertEquals("102", defect.getString("DefectCode"));
        assertEquals("U002", defect.getString("DefectUserCode"));

        // the saved screen takes the next product, a new check too
        scan(a, "A0023");
        // A count of 3 shows A0023 loaded as a new check. Waiting on the count rather than a
        // non-null adapter matters, because the adapter from A0021 is already set.
        waitUntil(() -> spinner(a, R.id.semicheckStatus).getAdapter().getCount() == 3);
        assertEquals("ZB-1001", ((TextView) a.findViewById(R.id.check_product_code)).getText().toString());
        assertEquals("A0023", lastRequest("GetGoodsInfoBybarcode").getString("barcode"));
    }

    @Test
    public void unknownBarcodeShowsTheServersMessage() {
        SemiCheckRegisterActivity a = scan(open(), "X9999");
        // The alert text is the message the server returned for the unknown code.
        waitUntil(() -> lastAlert() != null);
        assertEquals("条码X9999不存在", lastAlert());
        // the field takes the next scan
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the alert is dismissed, the same field takes a second scan and loads a product
        // normally.
        scan(a, "A0021");
        waitUntil(() -> spinner(a, R.id.semicheckStatus).getAdapter() != null);
        assertEquals("ZB-1001", ((TextView) a.findViewById(R.id.check_product_code)).getText().toString());
    }

    @Test
    public void reworkNeedsTheReworkWorkNo() {
        SemiCheckRegisterActivity a = scan(open(), "A0021");
        waitUntil(() -> spinner(a, R.id.semicheckStatus).getAdapter() != null);
        spinner(a, R.id.semicheckStatus).setSelection(1); // 返工
        a.findViewById(R.id.check_save).performClick();
        // Save is refused at once, before any request, so the toast is checked without waiting.
        assertEquals("返工工号不能为空", lastToast());
    }

    @Test
    public void registeredProductIsShownForEditing() throws Exception {
        SemiCheckRegisterActivity a = scan(open(), "A0022");
        waitUntil(() -> spinner(a, R.id.semicheckStatus).getAdapter() != null);
        // For A0022 the existing check is fetched by its ID, 22, and its stored status is shown
        // selected instead of a blank new check.
        assertEquals("返工", ((com.braritra.model.SemiCheckStatus) spinner(a, R.id.semicheckStatus).getSelectedItem()).getSemiCheckTypeName());
        assertEquals("保存(1)", ((Button) a.findViewById(R.id.check_save)).getText().toString());
        assertEquals(22, lastRequest("GetSemiCheckByID").getInt("semiCheckID"));
    }

    @Test
    public void registeredProductPastItsEditDaysIsShownThenTheNextProductIsScanned() throws Exception {
        SemiCheckRegisterActivity a = scan(open(), "A0024");
        // A0024's check is past its edit window, so the screen alerts and hides the save button
        // while still showing the product.
        waitUntil(() -> "半检已超过3天，不能修改".equals(lastAlert()));
        assertEquals(View.GONE, a.findViewById(R.id.check_save).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scan(a, "A0021");
        // Waiting for three statuses confirms that A0021 loaded as a new check, and save is
        // visible again afterwards.
        waitUntil(() -> spinner(a, R.id.semicheckStatus).getAdapter().getCount() == 3);
        assertEquals("A0021", lastRequest("GetGoodsInfoBybarcode").getString("barcode"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.check_save).getVisibility());
    }

    @Test
    public void defectIsNotRecordedForAWorkNoEditedAfterItsCheck() {
        SemiCheckRegisterActivity a = scan(open(), "A0021");
        waitUntil(() -> spinner(a, R.id.semicheckStatus).getAdapter() != null);
        spinner(a, R.id.semicheckStatus).setSelection(2);
        spinner(a, R.id.bugnoSpinner).setSelection(2);
        spinner(a, R.id.bugLocSpinner).setSelection(1);
        a.findViewById(R.id.check_record_bug).performClick();
        RecordSemiCheckBugActivity bug = Robolectric.buildActivity(RecordSemiCheckBugActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        waitUntil(() -> ((Spinner) bug.findViewById(R.id.procedurespinner)).getAdapter() != null);
        EditText workNo = bug.findViewById(R.id.worknoEdt);
        workNo.setText("U002");
        // Pressing the keyboard action submits the work number, which verifies it and fills in the
        // worker name.
        pressKeyboardAction(workNo);
        waitUntil(() -> "李四".equals(((TextView) bug.findViewById(R.id.workernametxt)).getText().toString()));

        // Editing the number after verification, without pressing Enter again, leaves it
        // unverified. Send then only shows the toast, and the screen stays open without returning
        // a result.
        workNo.setText("U001");
        bug.findViewById(R.id.sendbtn).performClick();
        assertEquals("请按回车键验证责任工号", lastToast());
        assertFalse(bug.isFinishing());
    }

    /** A0023's first responsible procedure passed without a worker: choosing it shows its staff. */
    @Test
    public void responsibleProcedureWithoutAWorkerShowsItsStaff() {
        SemiCheckRegisterActivity a = scan(open(), "A0023");
        waitUntil(() -> spinner(a, R.id.semicheckStatus).getAdapter() != null);
        spinner(a, R.id.semicheckStatus).setSelection(2);
        spinner(a, R.id.bugnoSpinner).setSelection(2);
        spinner(a, R.id.bugLocSpinner).setSelection(1);
        a.findViewById(R.id.check_record_bug).performClick();
        RecordSemiCheckBugActivity bug = Robolectric.buildActivity(RecordSemiCheckBugActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        Spinner duty = bug.findViewById(R.id.procedurespinner);
        waitUntil(() -> duty.getAdapter() != null);
        // Index 1 is A0023's first responsible procedure. With no worker on it, the name field
        // fills with its staff, here 李四, and the work number is not asserted.
        duty.setSelection(1);
        TextView workers = bug.findViewById(R.id.workernametxt);
        waitUntil(() -> workers.getText().length() > 0);
        assertEquals("李四", workers.getText().toString());
    }
}
