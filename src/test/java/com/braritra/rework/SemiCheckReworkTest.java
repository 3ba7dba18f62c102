/*
 * Exercises the semi-check rework screen. A scan loads the product, the rework procedures, the
 * defect numbers and the defect locations. Recording a defect starts
 * RecordSemiCheckReworkBugActivity for a result; the test builds that activity itself and feeds
 * its result back. Saving then sends AddSemiRework with the defect and its responsible worker and
 * staff. Other tests cover the menu entry, a recorded rework loaded by id, server refusals,
 * refusals made on the screen itself and the statistics icon. The static productBugList of the
 * record activity is shared, so open() clears it.
 */
package com.braritra.rework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.R;
import com.braritra.activity.RecordSemiCheckReworkBugActivity;
import com.braritra.activity.SemiCheckReworkActivity;
import com.braritra.activity.SemiCheckReworkStatisticsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 半检返修 (menu 06200201): scan a product, choose the rework procedure and a defect, record the
 * defect's responsible worker on RecordSemiCheckReworkBugActivity, save the rework.
 */
public class SemiCheckReworkTest extends AppTestBase {

    private SemiCheckReworkActivity open() {
        // The record screen keeps its defects in this static list, so an earlier test's defects
        // would otherwise count toward "保存(n)".
        RecordSemiCheckReworkBugActivity.productBugList.clear();
        Intent i = new Intent(context(), SemiCheckReworkActivity.class);
        return Robolectric.buildActivity(SemiCheckReworkActivity.class, i).setup().get();
    }

    /**
     * Returns the same activity so open() and the scan can be chained.
     */
    private static SemiCheckReworkActivity scan(SemiCheckReworkActivity a, String barcode) {
        ((EditText) a.findViewById(R.id.edtBarcode)).setText(barcode + "\n");
        return a;
    }

    private static Spinner spinner(SemiCheckReworkActivity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void reworkWithARecordedDefectIsSaved() throws Exception {
        SemiCheckReworkActivity a = scan(open(), "A0011");
        // The location spinner is among the last filled by the lookup, so its adapter marks the
        // product as loaded.
        waitUntil(() -> spinner(a, R.id.bugLocSpinner).getAdapter() != null);
        assertEquals("ZB-1001", ((TextView) a.findViewById(R.id.check_product_code)).getText().toString());
        assertEquals(3, spinner(a, R.id.reworkProcedure).getAdapter().getCount());
        assertEquals(3, spinner(a, R.id.bugnoSpinner).getAdapter().getCount()); // the disabled defect is left out
        // Position 0 of each spinner is a placeholder. Choosing 1 in each yields procedure "31",
        // defect "101" and location "01" in the saved entity.
        spinner(a, R.id.reworkProcedure).setSelection(1);
        spinner(a, R.id.bugnoSpinner).setSelection(1);
        spinner(a, R.id.bugLocSpinner).setSelection(1);

        a.findViewById(R.id.check_record_bug).performClick();
        // Robolectric only records the started intent, so the record screen is built here from
        // that same intent.
        Intent record = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecordSemiCheckReworkBugActivity.class.getName(), record.getComponent().getClassName());
        ActivityController<RecordSemiCheckReworkBugActivity> bug =
                Robolectric.buildActivity(RecordSemiCheckReworkBugActivity.class, record).setup();
        TextView workers = bug.get().findViewById(R.id.workernametxt);
        // the responsible procedure of the product is chosen, and with it its worker and his staff
        waitUntil(() -> workers.getText().length() > 0);
        assertEquals("李四", workers.getText().toString());
        assertEquals("U002", ((EditText) bug.get().findViewById(R.id.worknoEdt)).getText().toString());
        bug.get().findViewById(R.id.sendbtn).performClick();
        // The record screen finishes with result code 101, and the rework screen takes that code
        // as the one carrying the defect list.
        assertEquals(101, shadowOf(bug.get()).getResultCode());
        // Handing the result back adds the recorded defect to the rework screen, so the save label
        // counts it.
        shadowOf(a).receiveResult(record, 101, shadowOf(bug.get()).getResultIntent());

        Button save = a.findViewById(R.id.check_save);
        assertEquals("保存(1)", save.getText().toString());
        save.performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        // jsonData is a JSON string holding the SemiReworkEntity, so it is parsed again.
        JSONObject entity = new JSONObject(lastRequest("AddSemiRework").getString("jsonData")).getJSONObject("SemiReworkEntity");
        assertEquals("A0011", entity.getString("BarCode"));
        assertEquals("31", entity.getString("ReworkProcedureID"));
        JSONObject defect = entity.getJSONArray("SemiReworkDefects").getJSONObject(0);
        assertEquals("101", defect.getString("DefectCode"));
        assertEquals("01", defect.getString("DefectPositionCode"));
        assertEquals("U002", defect.getString("DefectUserCode"));
        // The staff code comes from the staff of the responsible worker chosen on the record
        // screen.
        assertEquals("S301", defect.getJSONArray("DefectResponsibles").getJSONObject(0).getString("StaffCode"));
    }

    /** 返修修改 (ProcedureModel 2, ModelType -3, procedure 90): the menu opens the rework screen for it. */
    @Test
    public void reworkModifyEntryOpensTheReworkScreen() throws Exception {
        // KilnCarTest.fromMenu gives the Intent the menu builds for this entry, so this test
        // checks the menu wiring and not a hand-made Intent.
        Intent i = com.braritra.activity.KilnCarTest.fromMenu("检验包装车间", "返修修改");
        assertEquals(SemiCheckReworkActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(90, i.getIntExtra("procedureId", 0));
        SemiCheckReworkActivity a = scan(Robolectric.buildActivity(SemiCheckReworkActivity.class, i).setup().get(), "A0011");
        waitUntil(() -> spinner(a, R.id.bugLocSpinner).getAdapter() != null);
        assertEquals("ZB-1001", ((TextView) a.findViewById(R.id.check_product_code)).getText().toString());
        // The barcode check sends the bare barcode as its whole jsonData.
        assertEquals("A0011", lastRequest("CheckSemiReworkBarcode").getString("jsonData"));
    }

    /** A recorded rework (8) whose record the server no longer finds: the product still loads. */
    @Test
    public void recordedReworkWithoutItsRecordStillLoadsTheProduct() throws Exception {
        SemiCheckReworkActivity a = scan(open(), "A0015");
        waitUntil(() -> spinner(a, R.id.bugLocSpinner).getAdapter() != null);
        assertEquals("ZB-1001", ((TextView) a.findViewById(R.id.check_product_code)).getText().toString());
        // The stub's data for A0015 refers to rework 8, so the screen asks for that record and
        // still shows the product when none comes back.
        assertEquals("8", lastRequest("GetSemiReworkByID").getString("jsonData"));
    }

    @Test
    public void unknownBarcodeShowsTheServersMessage() {
        SemiCheckReworkActivity a = scan(open(), "X9999");
        waitUntil(() -> lastAlert() != null);
        // The alert text is the server's message, with the scanned code in it.
        assertEquals("条码X9999不存在", lastAlert());
        // the field takes the next scan
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scan(a, "A0011");
        waitUntil(() -> spinner(a, R.id.bugLocSpinner).getAdapter() != null);
        assertEquals("ZB-1001", ((TextView) a.findViewById(R.id.check_product_code)).getText().toString());
    }

    @Test
    public void reworkWithoutDefectIsRefused() {
        SemiCheckReworkActivity a = scan(open(), "A0011");
        waitUntil(() -> spinner(a, R.id.bugLocSpinner).getAdapter() != null);
        spinner(a, R.id.reworkProcedure).setSelection(1);
        a.findViewById(R.id.check_save).performClick();
        // The refusal comes straight from the click with no server call, so the toast is checked
        // without waiting.
        assertEquals("缺陷记录不能为空", lastToast());
    }

    @Test
    public void statisticsIconOpensTheReworkStatistics() {
        SemiCheckReworkActivity a = open();
        // The statistics icon starts the activity with a plain startActivity, which Robolectric
        // records as the next started activity.
        a.findViewById(R.id.setting_collect).performClick();
        assertEquals(SemiCheckReworkStatisticsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordedReworkIsLoadedAndHasNothingNewToSend() throws Exception {
        SemiCheckReworkActivity a = scan(open(), "A0012");
        waitUntil(() -> spinner(a, R.id.bugLocSpinner).getAdapter() != null);
        Button save = a.findViewById(R.id.check_save);
        // A0012's stub data points to rework 7, whose one defect loads with the product, so the
        // label already counts 1.
        assertEquals("保存(1)", save.getText().toString());
        assertEquals("7", lastRequest("GetSemiReworkByID").getString("jsonData"));
        // its defect is already on the server (ValueFlag 0), so there is nothing to submit
        spinner(a, R.id.reworkProcedure).setSelection(1);
        save.performClick();
        // Any toast will do here, since the text is checked on the next line.
        waitUntil(() -> lastToast() != null);
        assertEquals("没有可提交的缺陷记录", lastToast());
    }

    /** A0012's first responsible procedure passed without a worker: its staff shows, and no work number goes out. */
    @Test
    public void responsibleProcedureWithoutAWorkerShowsItsStaff() {
        SemiCheckReworkActivity a = scan(open(), "A0012");
        waitUntil(() -> spinner(a, R.id.bugLocSpinner).getAdapter() != null);
        // Defect number and location must both be chosen before the record screen can be opened.
        spinner(a, R.id.bugnoSpinner).setSelection(1);
        spinner(a, R.id.bugLocSpinner).setSelection(1);
        a.findViewById(R.id.check_record_bug).performClick();
        RecordSemiCheckReworkBugActivity bug = Robolectric.buildActivity(RecordSemiCheckReworkBugActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        TextView workers = bug.findViewById(R.id.workernametxt);
        waitUntil(() -> workers.getText().length() > 0);
        assertEquals("李四", workers.getText().toString());
        bug.findViewById(R.id.sendbtn).performClick();
        // The worker's name is shown, but with no work number the record screen refuses to send.
        assertEquals("责任工号不能为空", lastToast());
    }
}
