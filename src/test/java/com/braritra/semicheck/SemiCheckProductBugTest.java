/*
 * Runs the semi-check product defect screen from a hand-built Intent holding a product, procedure
 * 14, a barcode, a defect number and location, and an empty defect list. In normal mode (model
 * type 0), entering the defect number looks up its name and the product's responsible procedures.
 * Choosing a procedure looks up its worker and staff, and send returns the list with result code
 * 101. In template mode (-3), the procedures come from GetDutyProcedureByBarCode3 and the collect
 * button returns the defect. Real spinner selection is switched on for each test and off again
 * afterwards, so spinner callbacks run only when the looper is advanced, which the layout() helper
 * does.
 */
package com.braritra.semicheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.R;
import com.braritra.activity.SemiCheckProductBugActivity;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.ProductDefectInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import stub.StubServer;

/**
 * SemiCheckProductBugActivity (semi-check product defect): no screen of the first commit opens it; it
 * runs when started by its Intent, with the extras its sibling ProductBugActivity gets from a check.
 */
public class SemiCheckProductBugTest extends AppTestBase {

    /** Spinner selections notify their listener after layout, as on the terminal (see ProductScrapTest). */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shortcutSpinnerSelection() {
        // Clearing the property keeps it from changing spinner behaviour in other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private SemiCheckProductBugActivity open() {
        // Model type 0 is the normal mode.
        return open(0);
    }

    private SemiCheckProductBugActivity open(int modeltype) {
        // DefectNo and DefectLocation are put in the Intent as extras, which lets the activity
        // read them back at launch.
        DefectNo defect = new DefectNo();
        defect.setDefectId(1);
        defect.setDefectCode("101");
        defect.setDefectName("裂纹");
        DefectLocation location = new DefectLocation();
        location.setDefectPositionId(1);
        location.setDefectPositionCode("01");
        location.setDefectPositionName("圈面");
        Intent i = new Intent(context(), SemiCheckProductBugActivity.class);
        i.putExtra("out_goodsID", "1001");
        i.putExtra("out_goodsCode", "ZB-1001");
        i.putExtra("proId", 14);
        i.putExtra("modeltype", modeltype);
        i.putExtra("repairFlag", "0");
        i.putExtra("barCode", "A0001");
        i.putExtra("operationFlag", "add");
        i.putExtra("defectNo", defect);
        i.putExtra("defectLocation", location);
        // The list starts empty, so the returned list's first entry is the defect recorded in the
        // test.
        i.putExtra("productBugList", new ArrayList<ProductDefectInfo>());
        return Robolectric.buildActivity(SemiCheckProductBugActivity.class, i).setup().get();
    }

    @Test
    public void opensWithTheDefectFinesToChooseFrom() throws Exception {
        SemiCheckProductBugActivity a = open();
        Spinner fines = a.findViewById(R.id.defectfinetxt);
        waitUntil(() -> fines.getAdapter() != null);
        assertEquals(3, fines.getAdapter().getCount());
        // The fine lookup is sent at launch with the logged-in user code.
        assertEquals(USER, lastRequest("GetAllDefectFine").getString("userCode"));
    }

    @Test
    public void defectWithoutNumberIsRefused() {
        SemiCheckProductBugActivity a = open();
        // Nothing has been entered, so the click fails on the first required field with no server
        // call.
        a.findViewById(R.id.sendbtn).performClick();
        assertEquals("缺陷号不能为空", lastToast());
    }

    /** Normal mode: the defect number brings the responsible procedures; choosing one brings its worker and staff. */
    @Test
    public void defectWithResponsibleWorkerIsReturned() throws Exception {
        SemiCheckProductBugActivity a = open();
        waitUntil(() -> ((Spinner) a.findViewById(R.id.defectfinetxt)).getAdapter() != null);
        EditText bugno = a.findViewById(R.id.bugnotxt);
        // Robolectric does not track focus for the activity on its own, so it is set by hand.
        // Moving focus to the location field afterwards is what starts the defect number lookup.
        shadowOf(a).setCurrentFocus(bugno);
        bugno.requestFocus();
        bugno.setText("101");
        a.findViewById(R.id.loctxt).requestFocus();
        Spinner procedure = a.findViewById(R.id.proceduretxt);
        waitUntil(() -> procedure.getAdapter() != null);
        assertEquals("裂纹", ((TextView) a.findViewById(R.id.bugnametxt)).getText().toString());
        // The responsible procedure lookup is keyed by the Intent's barcode.
        assertEquals("A0001", lastRequest("GetDutyProcedureByBarCode").getString("barcode"));
        layout();
        EditText loc = a.findViewById(R.id.loctxt);
        // The keyboard action on the location field starts the location lookup for the product.
        loc.setText("3");
        pressKeyboardAction(loc);
        waitUntil(() -> StubServer.lastBody("GetDefectPositionByGoodsIDAndPositionCode") != null);
        // The location answer is let run in full before the procedure is chosen, so its handling
        // cannot reset the selection.
        idleAll();

        // Choosing procedure 1 starts the worker lookup. With real selection, the listener runs
        // only once layout() advances the looper.
        procedure.setSelection(1);
        layout();
        // Both workers are shown joined by "|", while the work number field takes the first one,
        // U001.
        waitUntil(() -> "张三|李四".equals(((TextView) a.findViewById(R.id.workernametxt)).getText().toString()));
        assertEquals("U001", ((EditText) a.findViewById(R.id.worknotxt)).getText().toString());
        // 31 is the id of the chosen responsible procedure, sent as classesSettingID.
        assertEquals(31, lastRequest("GetDutyJobsByUserIDAndProductionID").getInt("classesSettingID"));
        layout();
        ((Spinner) a.findViewById(R.id.defectfinetxt)).setSelection(1);
        layout();

        a.findViewById(R.id.sendbtn).performClick();
        // A valid defect makes send finish the activity with code 101 and the list extra.
        assertTrue(a.isFinishing());
        assertEquals(101, shadowOf(a).getResultCode());
        @SuppressWarnings("unchecked")
        List<ProductDefectInfo> defects = (List<ProductDefectInfo>) shadowOf(a).getResultIntent().getSerializableExtra("productBugList");
        assertEquals("修坯", defects.get(0).getResponsibilityProcedure().getDutyProcedureName());
        assertEquals("U001", defects.get(0).getWorkno().getUserCode());
    }

    /** Template mode (model type -3): the product's responsible procedures come with their workers; 检验采集 returns the defect. */
    @Test
    public void templateModeReturnsTheDefectWithItsResponsibleWorker() throws Exception {
        SemiCheckProductBugActivity a = open(-3);
        Spinner procedure = a.findViewById(R.id.proceduretxt);
        waitUntil(() -> procedure.getAdapter() != null);
        // In template mode the barcode and the Intent's proId 14 go as JSON inside jsonData, and
        // no defect number has to be typed first.
        JSONObject data = new JSONObject(lastRequest("GetDutyProcedureByBarCode3").getString("jsonData"));
        assertEquals("A0001", data.getString("barcode"));
        assertEquals(14, data.getInt("procedureid"));
        layout();
        procedure.setSelection(1);
        layout();
        waitUntil(() -> "张三|李四".equals(((TextView) a.findViewById(R.id.workernametxt)).getText().toString()));
        layout();

        // The collect button takes the place of send in this mode and returns the same list.
        a.findViewById(R.id.checkCollectBtn).performClick();
        assertTrue(a.isFinishing());
        assertEquals(101, shadowOf(a).getResultCode());
        @SuppressWarnings("unchecked")
        List<ProductDefectInfo> defects = (List<ProductDefectInfo>) shadowOf(a).getResultIntent().getSerializableExtra("productBugList");
        assertEquals("修坯", defects.get(0).getResponsibilityProcedure().getDutyProcedureName());
        assertEquals("U001", defects.get(0).getWorkno().getUserCode());
    }

    /**
     * Five rounds of advancing the main looper 20 ms and running all pending work let posted
     * spinner callbacks and the lookups they start complete before the next step.
     */
    private static void layout() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            idleAll();
        }
    }
}
