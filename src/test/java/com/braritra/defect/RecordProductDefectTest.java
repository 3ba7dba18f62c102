/*
 * Runs RecordProductDefectActivity under Robolectric as the finished-product check opens it, with
 * defect 101 (id 11) at position 3 (id 21) already verified for A0001. Opening asks the server for
 * the responsible procedures through the FinishedProductTamper module and preselects the fines of
 * that defect. Choosing procedure 修坯 fills the work number and staff, and checkCollectBtn finishes
 * with result code 101 and the defect list. layout and text are the helpers shared with
 * CheckCollectAddTest.
 */
package com.braritra.defect;

import static com.braritra.defect.CheckCollectAddTest.layout;
import static com.braritra.defect.CheckCollectAddTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

import com.braritra.AppTestBase;
import com.braritra.activity.R;
import com.braritra.activity.RecordProductDefectActivity;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.ProductDefectInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** 记录缺陷 of a finished product, as FinishedProductCheckCollectActivity opens it (model type -1). */
public class RecordProductDefectTest extends AppTestBase {

    /** Spinner selections notify their listener after layout, as on the terminal (see ProductScrapTest). */
    @Before
    public void realSpinnerSelection() {
        // Lets spinner selections reach their listeners only after layout, so the test must call
        // layout() after each one.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shortcutSpinnerSelection() {
        // Restores Robolectric's default so that later test classes are not affected.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The Intent FinishedProductCheckCollectActivity starts once the defect number 101 and position 3 are verified. */
    private static Intent fromFinishedProductCheckCollect() {
        // Model type -1 with proId 12; the DefectNo and DefectLocation extras hold the verified
        // defect and position, and the list to add to starts empty.
        Intent i = new Intent(context(), RecordProductDefectActivity.class);
        Bundle b = new Bundle();
        b.putInt("proId", 12);
        b.putInt("modeltype", -1);
        b.putString("repairFlag", "0");
        b.putString("barCode", "A0001");
        b.putString("operationFlag", "add");
        DefectNo dn = new DefectNo();
        dn.setDefectId(11);
        dn.setDefectCode("101");
        dn.setDefectName("裂纹");
        b.putSerializable("defectNo", dn);
        DefectLocation dl = new DefectLocation();
        dl.setDefectPositionId(21);
        dl.setDefectPositionCode("3");
        dl.setDefectPositionName("圈面");
        b.putSerializable("defectLocation", dl);
        b.putSerializable("productBugList", (Serializable) new ArrayList<ProductDefectInfo>());
        i.putExtras(b);
        return i;
    }

    private RecordProductDefectActivity open() {
        RecordProductDefectActivity a = Robolectric.buildActivity(RecordProductDefectActivity.class, fromFinishedProductCheckCollect()).setup().get();
        // The procedure spinner's adapter appears when the duty procedure request is answered;
        // layout() then lets the first fines entry settle as the selection.
        waitUntil(() -> ((Spinner) a.findViewById(R.id.proceduretxt)).getAdapter() != null);
        layout();
        return a;
    }

    @Test
    public void defectWithDeductionAndResponsibleWorkerIsReturned() throws Exception {
        RecordProductDefectActivity a = open();
        // The defect image area stays hidden, caption included, on this path.
        assertFalse(a.findViewById(R.id.llBugImg).isShown()); // no caption 缺陷图片 over the hidden grid
        // The request names its module and wraps the barcode in jsonData, which is itself JSON
        // text and so is parsed a second time.
        JSONObject duty = lastRequest("GetDutyProcedureByBarCodeForTamper");
        assertEquals("FinishedProductTamper", duty.getString("module"));
        assertEquals("A0001", new JSONObject(duty.getString("jsonData")).getString("barcode"));
        // the fines and deductions offered are those of defect 11, the first one preselected
        assertEquals("罚款5元", ((com.braritra.model.DefectFines) ((Spinner) a.findViewById(R.id.defectfinetxt)).getSelectedItem()).getDefectFinesName());

        ((Spinner) a.findViewById(R.id.proceduretxt)).setSelection(1); // 修坯, worker U001
        layout();
        waitUntil(() -> "张三|李四".equals(text(a, R.id.workernametxt)));
        assertEquals("U001", text(a, R.id.worknotxt));
        layout();

        // With a responsible worker chosen, the button finishes with code 101 and one defect whose
        // deduction 0.5 comes from defect 11.
        a.findViewById(R.id.checkCollectBtn).performClick();
        assertTrue(a.isFinishing());
        ShadowActivity sa = shadowOf(a);
        assertEquals(101, sa.getResultCode());
        @SuppressWarnings("unchecked")
        List<ProductDefectInfo> defects = (List<ProductDefectInfo>) sa.getResultIntent().getSerializableExtra("productBugList");
        ProductDefectInfo p = defects.get(0);
        assertEquals(11, p.getDefectNo().getDefectId());
        assertEquals("修坯", p.getResponsibilityProcedure().getDutyProcedureName());
        assertEquals("U001", p.getWorkno().getUserCode());
        assertEquals("0.5", p.getDefectDeduction().getDefectDeductionNum());
        // The returned defect is marked "local", the flag the calling screen's list gives a defect
        // not yet saved.
        assertEquals("local", p.getDeleteFlag());
    }

    @Test
    public void defectWithoutResponsibleWorkerIsRefused() {
        RecordProductDefectActivity a = open();
        // Without a responsible work number the button only toasts 责任工号不能为空 and the activity stays
        // open.
        a.findViewById(R.id.checkCollectBtn).performClick();
        assertEquals("责任工号不能为空", lastToast());
        assertFalse(a.isFinishing());
    }
}
