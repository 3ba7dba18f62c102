/*
 * Runs the 交接检验 screen under Robolectric as the procedure menu opens it for procedure 15, model
 * type -4. Opening checks the user's own work number with ProducerNoValid and only then enables
 * the barcode field. A scanned barcode is validated and shown with goods, leak test, weight and
 * brand; the save button sends SaveCheckInfo and clears the screen. The tests also cover camera
 * scans that must be all digits, PLC weighing, reopening an already checked product to change its
 * grade, a substandard product that cannot be changed, and a missed procedure that opens
 * MissingScanActivity without asking for completed procedures.
 */
package com.braritra.finished;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.CaptureActivity;
import com.braritra.activity.CheckCollectHandOverActivity;
import com.braritra.activity.MissingScanActivity;
import com.braritra.activity.R;
import com.braritra.model.ProductClassifyInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;

/**
 * 交接检验 (procedure P0403, ProcedureModel 2 / ModelType -4, CollectType 2): the user's own work
 * number is checked on opening; a scanned product is shown with its grades, weighed, and saved.
 */
public class CheckCollectHandOverTest extends AppTestBase {

    /** Opened as the procedure menu opens it (ProductLineExpandableListView, GetProcedureByID 15). */
    private CheckCollectHandOverActivity open() {
        Intent i = new Intent(context(), CheckCollectHandOverActivity.class);
        Bundle b = new Bundle();
        b.putInt("procedureId", 15);
        b.putInt("modelType", -4);
        b.putString("procedureName", "交接检验");
        b.putInt("collectType", 2);
        i.putExtras(b);
        CheckCollectHandOverActivity a = Robolectric.buildActivity(CheckCollectHandOverActivity.class, i).setup().get();
        // The barcode field is only enabled after the work number check, so waiting for both makes
        // every scan below reach a usable field.
        waitUntil(() -> a.findViewById(R.id.bar_code).isEnabled() && StubServer.lastBody("ProducerNoValid") != null);
        return a;
    }

    private static String text(CheckCollectHandOverActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedProductIsShownAndSaved() throws Exception {
        CheckCollectHandOverActivity a = open();
        // With collectType 2 the work number field is filled with the logged-in user U001 and
        // checked without any typing.
        assertEquals("U001", text(a, R.id.user_code));
        assertEquals("U001", lastRequest("ProducerNoValid").getString("procedureUserCode"));

        ((EditText) a.findViewById(R.id.bar_code)).setText("A0081\n");
        waitUntil(() -> "A0081".equals(text(a, R.id.check_product_number)));
        assertEquals("ZB-1001", text(a, R.id.check_product_code));
        assertEquals("连体座便器", text(a, R.id.check_product_name));
        assertEquals("不漏", text(a, R.id.tvInternalLeak));
        assertEquals("12.5", text(a, R.id.tvWeight));
        assertEquals("华瓷", text(a, R.id.trademarkName));

        // The save carries the shown product: user U001, grade 1 and the weight "12.5" as text in
        // PLCWeight; the product number is cleared afterwards.
        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject save = lastRequest("SaveCheckInfo");
        assertEquals(15, save.getInt("procedureID"));
        JSONObject data = save.getJSONArray("productionDataEntitys").getJSONObject(0);
        assertEquals("A0081", data.getString("Barcode"));
        assertEquals("U001", data.getString("UserCode"));
        assertEquals(1, data.getInt("GoodsLevelTypeID"));
        assertEquals("12.5", data.getString("PLCWeight"));
        assertEquals("", text(a, R.id.check_product_number));
    }

    @Test
    public void cameraScanRefusesANonNumericCodeAndShowsANumericOne() throws Exception {
        CheckCollectHandOverActivity a = open();
        // The camera result is written into whichever field has the focus, so the barcode field
        // must accept it first.
        assertTrue(a.findViewById(R.id.bar_code).requestFocus());
        a.findViewById(R.id.search).performClick();
        PopupWindow menu = shadowOf(a.getApplication()).getLatestPopupWindow();
        // The search button opens a popup; its scanlay entry starts CaptureActivity for a result.
        menu.getContentView().findViewById(R.id.scanlay).performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), next.intent.getComponent().getClassName());
        // the scanner's code goes to the focused field; a barcode scanned so must be all digits
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("result", "A0081"));
        idleAll();
        assertEquals("A0081格式不匹配", lastToast());
        assertEquals("", text(a, R.id.bar_code));
        assertEquals(null, StubServer.lastBody("BarCodeValid"));

        // The same request is answered a second time; 10000000001 is all digits, so it is looked
        // up and shown.
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("result", "10000000001"));
        waitUntil(() -> "10000000001".equals(text(a, R.id.check_product_number)));
        assertEquals("ZB-1001", text(a, R.id.check_product_code));
        assertEquals("10000000001", lastRequest("BarCodeValid").getString("barcode"));
    }

    @Test
    public void weighShowsThePlcWeight() throws Exception {
        CheckCollectHandOverActivity a = open();
        a.findViewById(R.id.btnWeight).performClick();
        waitUntil(() -> "12.5".equals(text(a, R.id.tvWeight)));
        // Weighing sends a GetPLCWeight request and shows the reading in tvWeight.
        assertEquals("GetPLCWeight", lastRequest("GetPLCWeight").getString("action"));
    }

    @Test
    public void unknownBarcodeShowsTheServersMessage() {
        CheckCollectHandOverActivity a = open();
        ((EditText) a.findViewById(R.id.bar_code)).setText("X9999\n");
        waitUntil(() -> lastAlert() != null);
        assertEquals("条码不存在", lastAlert());
        // A refused barcode leaves no product shown.
        assertEquals("", text(a, R.id.check_product_number));
    }

    @Test
    public void saveWithoutAProductIsRefused() {
        CheckCollectHandOverActivity a = open();
        a.findViewById(R.id.check_save).performClick();
        // With no product scanned the save is refused by a toast before any request is sent.
        assertEquals("产品条码信息不能为空", lastToast());
        assertEquals(null, StubServer.lastBody("SaveCheckInfo"));
    }

    @Test
    public void checkedProductIsReopenedAndItsGradeChanged() throws Exception {
        CheckCollectHandOverActivity a = open();
        ((EditText) a.findViewById(R.id.bar_code)).setText("A0083\n");
        waitUntil(() -> "A0083".equals(text(a, R.id.check_product_number)));
        assertEquals("色差", text(a, R.id.memoEdt));
        Spinner grades = a.findViewById(R.id.check_classify);
        assertEquals("降级品", ((ProductClassifyInfo) grades.getSelectedItem()).getDefectFlagName());
        assertEquals(7083, lastRequest("GetProductionDataByID").getInt("productionDataID"));

        // Entry 3 is 正品; the resave sends CheckFlag "2" with the old grade 5 as
        // OrgGoodsLevelTypeID and the new grade 4.
        grades.setSelection(3); // 正品
        idleAll();
        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject data = lastRequest("SaveCheckInfo").getJSONArray("productionDataEntitys").getJSONObject(0);
        assertEquals("2", data.getString("CheckFlag"));
        assertEquals(7083, data.getInt("ProductionDataID"));
        assertEquals(5, data.getInt("OrgGoodsLevelTypeID"));
        assertEquals(4, data.getInt("GoodsLevelTypeID"));
    }

    @Test
    public void substandardProductCannotBeChanged() {
        CheckCollectHandOverActivity a = open();
        ((EditText) a.findViewById(R.id.bar_code)).setText("A0084\n");
        // A product already graded as substandard is refused with a toast and is not shown.
        waitUntil(() -> "次品不能修改".equals(lastToast()));
        assertEquals("", text(a, R.id.check_product_number));
    }

    @Test
    public void productWithoutACompletedProcedureIsShown() {
        CheckCollectHandOverActivity a = open();
        ((EditText) a.findViewById(R.id.bar_code)).setText("A0005\n");
        waitUntil(() -> "A0005".equals(text(a, R.id.check_product_number)));
        assertEquals("ZB-1001", text(a, R.id.check_product_code));
        assertEquals("合格", text(a, R.id.tvInternalLeak));
    }

    @Test
    public void missedScanShowsWhichProcedureWasMissed() {
        CheckCollectHandOverActivity a = open();
        ((EditText) a.findViewById(R.id.bar_code)).setText("A0009\n");
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MissingScanActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("条码A0009漏扫工序：施釉", started.getStringExtra("msg"));
        assertEquals("1", started.getStringExtra("missingFlag"));
        // The missed procedure is reported before any GetCompleteProcedureIDPDA request is made.
        assertEquals(null, StubServer.lastBody("GetCompleteProcedureIDPDA"));
    }
}
