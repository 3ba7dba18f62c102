/*
 * Tests for CheckCollectModifyActivity reuse CheckCollectAddTest's menu Intent and helpers, so the
 * screen opens with the same procedure 12 extras. They cover saving a new product with a grade
 * chosen on the spinner and the alert for an unknown barcode. They also cover loading an already
 * checked product through GetProductionDataByID with its defect photo fetched through
 * BindDefectImage, and the refusal to save it unchanged. Two further paths are the crack-repair
 * position popup filled from dictionary TPC017 and a barcode arriving from CaptureActivity instead
 * of the scanner field.
 */
package com.braritra.defect;

import static com.braritra.defect.CheckCollectAddTest.layout;
import static com.braritra.defect.CheckCollectAddTest.openAndScan;
import static com.braritra.defect.CheckCollectAddTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.braritra.AppTestBase;
import com.braritra.activity.CheckCollectModifyActivity;
import com.braritra.activity.R;
import com.braritra.model.ProductClassifyInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import stub.StubServer;

/** 检验采集 when editing is permitted (GetFinishedProductEditFuntion answers 1): CheckCollectModifyActivity. */
public class CheckCollectModifyTest extends AppTestBase {

    @Test
    public void newProductIsSavedWithItsGrade() throws Exception {
        CheckCollectModifyActivity a = openAndScan(CheckCollectModifyActivity.class, "A0001");
        waitUntil(() -> "ZB-1001".equals(text(a, R.id.check_product_code)));
        assertEquals("A0001", text(a, R.id.check_product_number));
        layout();
        Spinner grades = (Spinner) a.findViewById(R.id.check_classify);
        // On this screen spinner index 3 corresponds to GoodsLevelTypeID 4, so the index and the
        // id differ.
        grades.setSelection(3); // 正品
        layout();
        assertEquals(4, ((ProductClassifyInfo) grades.getSelectedItem()).getGoodsLevelTypeID());

        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> StubServer.lastBody("SaveCheckInfo") != null && "".equals(text(a, R.id.check_product_number)));
        JSONObject data = lastRequest("SaveCheckInfo").getJSONArray("productionDataEntitys").getJSONObject(0);
        assertEquals("A0001", data.getString("Barcode"));
        assertEquals(4, data.getInt("GoodsLevelTypeID"));
    }

    @Test
    public void unknownBarcodeShowsTheServersMessage() {
        CheckCollectModifyActivity a = openAndScan(CheckCollectModifyActivity.class, "X9999");
        waitUntil(() -> lastAlert() != null);
        assertEquals("条码不存在", lastAlert());
    }

    @Test
    public void checkedProductShowsItsResultAndAnUnchangedSaveIsRefused() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the terminal keeps photos there
        CheckCollectModifyActivity a = openAndScan(CheckCollectModifyActivity.class, "A0002");
        waitUntil(() -> "PM-2001".equals(text(a, R.id.check_product_code)));
        // A0002 has already been checked, so the screen loads the earlier result by its production
        // data id, 7002.
        assertEquals(7002, lastRequestInt("GetProductionDataByID", "productionDataID"));
        // the defect recorded at the earlier check is listed, with its photo from the server
        assertEquals("保存(1)", text(a, R.id.check_save));
        // The first row of the defect list holds the defect from the earlier check, and its image
        // view shows the photo.
        ImageView photo = (ImageView) ((ListView) a.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.check_goods_img);
        // The photo loads asynchronously, so the test waits until an 8-pixel-wide bitmap is shown.
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 8);
        assertEquals("/upload/defect/20261216/img7002.png", lastRequest("BindDefectImage").getString("imagePath"));
        layout();
        a.findViewById(R.id.check_save).performClick();
        // The refusal is immediate and sends nothing, so no SaveCheckInfo body exists afterwards.
        assertEquals("数据没有修改不能保存", lastToast());
        assertEquals(null, StubServer.lastBody("SaveCheckInfo"));
    }

    /**
     * Turns the checked JSONException into an AssertionError, so a missing or non-numeric field
     * fails the test with its cause attached.
     */
    private static int lastRequestInt(String op, String field) {
        try {
            return lastRequest(op).getInt(field);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A 补裂 (crack repair) check: the positions come from the dictionary (TPC017) and are picked in a popup. */
    @Test
    public void crackRepairPositionsArePickedFromThePopup() {
        android.content.Intent i = CheckCollectAddTest.menuIntent(CheckCollectModifyActivity.class);
        // With this procedure name the screen shows the crack-repair position field and loads its
        // choices from dictionary TPC017.
        i.putExtra("procedureName", "补裂检验");
        CheckCollectModifyActivity a = org.robolectric.Robolectric.buildActivity(CheckCollectModifyActivity.class, i).setup().get();
        // Matches "TPC017" anywhere in the recorded requests' text, so any request naming that
        // dictionary ends the wait.
        waitUntil(() -> StubServer.requests().toString().contains("TPC017"));
        idleAll();

        a.findViewById(R.id.lay_check_repair_crack_position).performClick();
        android.widget.PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertEquals(true, pop.isShowing());
        android.view.View content = pop.getContentView();
        assertEquals("补裂位置", ((android.widget.TextView) content.findViewById(R.id.tv_pop_choose_tag)).getText().toString());
        android.widget.ListView list = (android.widget.ListView) content.findViewById(R.id.lv_pop_choose);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking both list rows selects both positions, since the popup allows several choices.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        content.findViewById(R.id.btn_pop_choose_ok).performClick();
        // The chosen names are joined with a comma after each one, including the last, giving
        // "圈面,水道,".
        assertEquals("圈面,水道,", text(a, R.id.tv_check_repair_crack_position));
        assertEquals(false, pop.isShowing());
    }

    /** 扫一扫 in the title bar's popup opens the camera scanner, whose (numeric) barcode is looked up and checked. */
    @Test
    public void cameraScanOfANumericBarcodeIsCheckedAndSaved() throws Exception {
        CheckCollectModifyActivity a = org.robolectric.Robolectric.buildActivity(CheckCollectModifyActivity.class,
                CheckCollectAddTest.menuIntent(CheckCollectModifyActivity.class)).setup().get();
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        // The barcode field must hold focus, because the camera result is written into the focused
        // field.
        assertEquals(true, a.findViewById(R.id.bar_code).requestFocus());
        a.findViewById(R.id.search).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.scanlay).performClick();
        // Taking the Intent as started for a result keeps its request code, so receiveResult
        // delivers to the matching handler.
        android.content.Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(com.braritra.activity.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("result", "10000000001"));
        waitUntil(() -> "ZB-1001".equals(text(a, R.id.check_product_code)));
        // The 11-digit numeric code is shown and saved as the same string, with no number
        // conversion.
        assertEquals("10000000001", text(a, R.id.check_product_number));
        layout();
        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> StubServer.lastBody("SaveCheckInfo") != null && "".equals(text(a, R.id.check_product_number)));
        assertEquals("10000000001", lastRequest("SaveCheckInfo").getJSONArray("productionDataEntitys").getJSONObject(0).getString("Barcode"));
    }
}
