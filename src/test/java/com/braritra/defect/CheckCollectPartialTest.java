/*
 * Drives the 半检 partial check screen through Robolectric against the server whose recorded request
 * bodies the tests read back. Each test opens the activity with the menu's Intent, waits for the
 * worker number check to release the barcode field, then scans codes by typing them with a
 * trailing newline. The tests cover a saved product, a refused barcode, a refused worker, a missed
 * procedure that hands over to MissingScanActivity, and a defect that is added and removed before
 * saving. Server calls finish asynchronously, so every assertion on their outcome follows a
 * waitUntil.
 */
package com.braritra.defect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.CheckCollectPartialActivity;
import com.braritra.activity.MissingScanActivity;
import com.braritra.activity.ProductBugActivity;
import com.braritra.activity.R;
import com.braritra.model.DefectNo;
import com.braritra.model.ProductDefectInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import stub.StubServer;

import java.util.ArrayList;
import java.util.Arrays;

/** 半检 (partial check collection): the procedure menu entry of procedure 14 (model type 0). */
public class CheckCollectPartialTest extends AppTestBase {

    /** The Intent the menu adapter (CheckCollectPartialRunnable) starts after GetNormalCheckEditFuntion answers 1. */
    private static Intent menuIntent() {
        // Procedure 14 with model type 0 and collect type 2; the refused-worker test switches
        // collectType to 1 on a copy of this Intent.
        Intent i = new Intent(context(), CheckCollectPartialActivity.class);
        Bundle b = new Bundle();
        b.putInt("procedureId", 14);
        b.putInt("collectType", 2);
        b.putString("procedureName", "半检");
        b.putInt("modelType", 0);
        b.putInt("nodeType", 2);
        b.putInt("permitEditFlag", 1);
        i.putExtras(b);
        return i;
    }

    /**
     * Returns only once ProducerNoValid has been sent and the barcode field is enabled, so a scan
     * never reaches a disabled field.
     */
    private CheckCollectPartialActivity open() {
        CheckCollectPartialActivity a = Robolectric.buildActivity(CheckCollectPartialActivity.class, menuIntent()).setup().get();
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null && StubServer.requests().size() > 0
                && ((EditText) a.findViewById(R.id.bar_code)).isEnabled());
        return a;
    }

    /**
     * The field is made the current focus before the text is set, the same order the camera test
     * of the hand-over screen relies on; the newline ends the code and starts the BarCodeValid
     * lookup.
     */
    private static void scan(CheckCollectPartialActivity a, String code) {
        EditText bar = (EditText) a.findViewById(R.id.bar_code);
        shadowOf(a).setCurrentFocus(bar);
        bar.setText(code + "\n");
    }

    private static String text(CheckCollectPartialActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedProductIsSaved() throws Exception {
        CheckCollectPartialActivity a = open();
        scan(a, "A0001");
        waitUntil(() -> "ZB-1001".equals(text(a, R.id.check_product_code)));
        assertEquals("A0001", text(a, R.id.check_product_number));
        assertEquals("A0001", lastRequest("BarCodeValid").getString("barcode"));

        // 记录缺陷 starts ProductBugActivity with the scanned barcode and procedure 14 as proId, the
        // extras the defect screen reads.
        a.findViewById(R.id.check_record_bug).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductBugActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("A0001", started.getStringExtra("barCode"));
        assertEquals(14, started.getIntExtra("proId", 0));

        // Saving sends SaveCheckInfo with one productionDataEntitys row for A0001; the cleared
        // product number shows the screen is reset for the next scan.
        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject save = lastRequest("SaveCheckInfo");
        assertEquals(14, save.getInt("procedureID"));
        assertEquals("A0001", save.getJSONArray("productionDataEntitys").getJSONObject(0).getString("Barcode"));
        assertEquals("", text(a, R.id.check_product_number));
    }

    @Test
    public void unknownBarcodeShowsTheServersMessage() {
        CheckCollectPartialActivity a = open();
        scan(a, "X9999");
        waitUntil(() -> lastAlert() != null);
        assertEquals("条码不存在", lastAlert());
        // the refused scan gives the field back: the next scan is checked
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scan(a, "A0001");
        waitUntil(() -> "ZB-1001".equals(text(a, R.id.check_product_code)));
    }

    @Test
    public void refusedWorkerGivesTheWorkerFieldBack() throws Exception {
        // putExtra replaces the collectType from the menu Bundle, so here the worker field is
        // checked rather than the user's own number.
        Intent i = menuIntent().putExtra("collectType", 1); // a 半检 collected by worker
        CheckCollectPartialActivity a = Robolectric.buildActivity(CheckCollectPartialActivity.class, i).setup().get();
        EditText worker = a.findViewById(R.id.user_code);
        worker.setText("X9999\n");
        // X9999 is refused with the server's message; after it is confirmed, U001 is sent as
        // procedureUserCode and the barcode field becomes enabled.
        waitUntil(() -> "生产工号不存在".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        worker.setText("U001\n");
        waitUntil(() -> ((EditText) a.findViewById(R.id.bar_code)).isEnabled());
        assertEquals("U001", lastRequest("ProducerNoValid").getString("procedureUserCode"));
    }

    @Test
    public void missedProcedureOpensMissingScan() {
        CheckCollectPartialActivity a = open();
        // A0009 has a missed procedure, so the activity starts MissingScanActivity with a message
        // naming 施釉 and missingFlag "1" instead of showing the product.
        scan(a, "A0009");
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MissingScanActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("条码A0009漏扫工序：施釉", started.getStringExtra("msg"));
        assertEquals("1", started.getStringExtra("missingFlag"));
    }

    @Test
    public void defectTakenOffAgainSavesAFirstGradeProduct() throws Exception {
        CheckCollectPartialActivity a = open();
        scan(a, "A0001");
        waitUntil(() -> "ZB-1001".equals(text(a, R.id.check_product_code)));
        a.findViewById(R.id.check_record_bug).performClick();
        // Taken with getNextStartedActivityForResult so that receiveResult can answer that same
        // request.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // the defect screen returns one defect
        ProductDefectInfo p = new ProductDefectInfo();
        DefectNo no = new DefectNo();
        no.setDefectCode("D01");
        no.setDefectName("裂纹");
        p.setDefectNo(no);
        // "local" marks a defect added on this terminal but not yet saved, as the defect screens
        // return it.
        p.setDeleteFlag("local");
        Bundle rb = new Bundle();
        rb.putSerializable("productBugList", new ArrayList<ProductDefectInfo>(Arrays.asList(p)));
        // Result code 101 is the one the defect screens finish with; the save button then counts
        // one defect as 保存(1).
        shadowOf(a).receiveResult(next.intent, 101, new Intent().putExtras(rb));
        assertEquals("保存(1)", text(a, R.id.check_save));
        // the row's 删除 (uncovered by a swipe) takes the defect off again
        idleAll();
        ListView list = a.findViewById(R.id.message_listview);
        list.getChildAt(0).findViewById(R.id.item_right).performClick();
        assertEquals("保存(0)", text(a, R.id.check_save));

        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject data = lastRequest("SaveCheckInfo").getJSONArray("productionDataEntitys").getJSONObject(0);
        // With its only defect taken off, the product is saved with DefectFlag 1 and
        // GoodsLevelTypeID 1, the same values as a product that never had a defect.
        assertEquals(1, data.getInt("DefectFlag"));
        assertEquals(1, data.getInt("GoodsLevelTypeID"));
    }
}
