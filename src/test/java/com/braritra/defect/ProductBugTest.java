/*
 * Runs ProductBugActivity, the defect recording screen, under Robolectric with the Intent the
 * pre-kiln defect screen sends for barcode A0001. A defect number typed and left by moving focus
 * is looked up, which also loads the responsible procedures; a position code confirmed with the
 * keyboard action is looked up against the goods. Choosing procedure 修坯 fills the work number and
 * staff, and the send button finishes with result code 101 and the defect list. Spinner listeners
 * fire only after layout here, so each selection is followed by layout() before its effects are
 * checked.
 */
package com.braritra.defect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.ProductBugActivity;
import com.braritra.activity.R;
import com.braritra.model.ProductDefectInfo;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import stub.StubServer;

/** 记录缺陷 (ProductBugActivity) as 入窑前缺陷 opens it for a scanned product (model type -2, add). */
public class ProductBugTest extends AppTestBase {

    /** Spinner selections notify their listener after layout, as on the terminal (see ProductScrapTest). */
    @Before
    public void realSpinnerSelection() {
        // Makes Robolectric call the spinner's selection listener after layout, as on the device,
        // instead of at once inside setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shortcutSpinnerSelection() {
        // Cleared after every test so that the other test classes keep Robolectric's default
        // spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The Intent BeforeInKilnDefectActivity's 记录缺陷 button starts for barcode A0001 (goods 1001, ZB-1001). */
    private static Intent fromBeforeInKiln() {
        // Carries goods 1001 and ZB-1001 for A0001, procedure 7, model type -2 and an empty defect
        // list for the activity to add to.
        Intent i = new Intent(context(), ProductBugActivity.class);
        Bundle b = new Bundle();
        b.putString("out_goodsID", "1001");
        b.putString("out_goodsCode", "ZB-1001");
        b.putInt("proId", 7);
        b.putString("barCode", "A0001");
        b.putString("operationFlag", "add");
        b.putInt("nodeType", 2);
        b.putInt("modeltype", -2);
        b.putString("repairFlag", "0");
        b.putSerializable("productBugList", (Serializable) new ArrayList<ProductDefectInfo>());
        i.putExtras(b);
        return i;
    }

    private ProductBugActivity open() {
        ProductBugActivity a = Robolectric.buildActivity(ProductBugActivity.class, fromBeforeInKiln()).setup().get();
        // The fines spinner gets its adapter when GetAllDefectFine answers, so the screen counts
        // as open only once that request has been answered.
        waitUntil(() -> ((Spinner) a.findViewById(R.id.defectfinetxt)).getAdapter() != null);
        return a;
    }

    /** Lets the views lay out, so that spinners report their selection as on the device. */
    private static void layout() {
        // Five rounds of 20 ms on the main looper, each followed by idleAll, let posted layout
        // passes run so pending spinner selections reach their listeners.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            idleAll();
        }
    }

    /**
     * Focus is set in both the shadow and the view, so a later requestFocus on another field is a
     * real focus change the activity reacts to.
     */
    private static void type(Activity a, int id, String text) {
        EditText e = (EditText) a.findViewById(id);
        shadowOf(a).setCurrentFocus(e);
        e.requestFocus();
        e.setText(text);
    }

    @Test
    public void defectWithResponsibleWorkerIsReturned() throws Exception {
        ProductBugActivity a = open();
        assertEquals("U001", lastRequest("GetAllDefectFine").getString("userCode"));

        // the worker types the defect number and moves on to the position field
        type(a, R.id.bugnotxt, "101");
        // Leaving the defect number field starts GetDefectByProcedureIDAndDefectCode for "101"
        // and, for the barcode, GetDutyProcedureByBarCode, whose answer fills the procedure
        // spinner.
        a.findViewById(R.id.loctxt).requestFocus();
        Spinner procedure = (Spinner) a.findViewById(R.id.proceduretxt);
        waitUntil(() -> procedure.getAdapter() != null);
        assertEquals("裂纹", ((TextView) a.findViewById(R.id.bugnametxt)).getText().toString());
        assertEquals("101", lastRequest("GetDefectByProcedureIDAndDefectCode").getString("defectCode"));
        assertEquals("A0001", lastRequest("GetDutyProcedureByBarCode").getString("barcode"));
        layout();

        type(a, R.id.loctxt, "3");
        // The keyboard action on the position field sends
        // GetDefectPositionByGoodsIDAndPositionCode with the goods ID 1001 taken from out_goodsID.
        pressKeyboardAction((EditText) a.findViewById(R.id.loctxt));
        waitUntil(() -> StubServer.lastBody("GetDefectPositionByGoodsIDAndPositionCode") != null);
        idleAll();
        assertEquals(1001, lastRequest("GetDefectPositionByGoodsIDAndPositionCode").getInt("goodsID"));

        // the responsible procedure 修坯 brings its worker U001, the work type and the staff
        procedure.setSelection(1);
        layout();
        waitUntil(() -> "张三|李四".equals(((TextView) a.findViewById(R.id.workernametxt)).getText().toString()));
        assertEquals("U001", ((EditText) a.findViewById(R.id.worknotxt)).getText().toString());
        assertEquals(2, lastRequest("GetDutyJobsByUserIDAndProductionID").getInt("procedureID"));
        layout();
        ((Spinner) a.findViewById(R.id.defectfinetxt)).setSelection(1);
        layout();

        // The send button finishes at once with result code 101; the returned list holds one
        // defect built from every field chosen above.
        a.findViewById(R.id.sendbtn).performClick();
        assertTrue(a.isFinishing());
        ShadowActivity sa = shadowOf(a);
        assertEquals(101, sa.getResultCode());
        @SuppressWarnings("unchecked")
        List<ProductDefectInfo> defects = (List<ProductDefectInfo>) sa.getResultIntent().getSerializableExtra("productBugList");
        assertEquals(1, defects.size());
        ProductDefectInfo p = defects.get(0);
        assertEquals(11, p.getDefectNo().getDefectId());
        assertEquals(21, p.getDefectLocation().getDefectPositionId());
        assertEquals("修坯", p.getResponsibilityProcedure().getDutyProcedureName());
        assertEquals("U001", p.getWorkno().getUserCode());
        assertEquals(2, p.getDutyPersonList().size());
        assertEquals(1, p.getDefectFines().getDefectFinesId());
    }

    @Test
    public void unknownDefectNumberShowsTheServersMessage() {
        ProductBugActivity a = open();
        type(a, R.id.bugnotxt, "999");
        a.findViewById(R.id.loctxt).requestFocus();
        waitUntil(() -> lastAlert() != null);
        assertEquals("缺陷编号不存在", lastAlert());
    }

    @Test
    public void sendWithoutDefectNumberIsRefused() {
        ProductBugActivity a = open();
        // With no defect number the send button only toasts and the activity stays open.
        a.findViewById(R.id.sendbtn).performClick();
        assertEquals("缺陷号不能为空", lastToast());
        assertTrue(!a.isFinishing());
    }

    /** As 检验采集 (CheckCollectAddActivity) opens it for product A0001 once defect 101 at position 3 is verified (model type -1). */
    @Test
    public void checkCollectionDefectIsReturnedWithItsDeduction() throws Exception {
        // Reuses the pre-kiln Intent as the check collection screen sends it: procedure 12, model
        // type -1, no nodeType, and the defect number and position already verified and passed in.
        Intent i = fromBeforeInKiln();
        i.putExtra("proId", 12);
        i.putExtra("modeltype", -1);
        i.removeExtra("nodeType");
        com.braritra.model.DefectNo dn = new com.braritra.model.DefectNo();
        dn.setDefectId(11);
        dn.setDefectCode("101");
        dn.setDefectName("裂纹");
        i.putExtra("defectNo", dn);
        com.braritra.model.DefectLocation dl = new com.braritra.model.DefectLocation();
        dl.setDefectPositionId(21);
        dl.setDefectPositionCode("3");
        i.putExtra("defectLocation", dl);
        ProductBugActivity a = Robolectric.buildActivity(ProductBugActivity.class, i).setup().get();
        Spinner procedure = (Spinner) a.findViewById(R.id.proceduretxt);
        waitUntil(() -> procedure.getAdapter() != null);
        // The duty procedure request carries defectid 11 from the DefectNo extra, since this path
        // does not look up a defect number.
        assertEquals(11, lastRequest("GetDutyProcedureByBarCode").getInt("defectid"));
        layout();
        procedure.setSelection(1);
        layout();
        waitUntil(() -> "张三|李四".equals(((TextView) a.findViewById(R.id.workernametxt)).getText().toString()));
        layout();

        // checkCollectBtn is the button this path uses in place of sendbtn; the returned defect
        // carries the deduction 0.5 as text.
        a.findViewById(R.id.checkCollectBtn).performClick();
        assertTrue(a.isFinishing());
        @SuppressWarnings("unchecked")
        List<ProductDefectInfo> defects = (List<ProductDefectInfo>) shadowOf(a).getResultIntent().getSerializableExtra("productBugList");
        ProductDefectInfo p = defects.get(0);
        assertEquals(11, p.getDefectNo().getDefectId());
        assertEquals("修坯", p.getResponsibilityProcedure().getDutyProcedureName());
        assertEquals("0.5", p.getDefectDeduction().getDefectDeductionNum());
    }
}
