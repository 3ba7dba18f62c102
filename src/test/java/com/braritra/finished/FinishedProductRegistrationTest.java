/*
 * Exercises FinishedProductRegistrationActivity along a terminal user's paths. open() starts it
 * with the menu's extras and waits for the user check. scan() types a code ending in a newline and
 * waits for the product number to show. Individual tests cover a plain save through
 * AddCheckBarcode, the component and defect screens started for a result, a camera scan through
 * CaptureActivity, and refusals for an unknown or missed barcode, an empty save and a wrong grade.
 * Results from child screens are fed in with receiveResult, so those screens never run in these
 * tests.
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
import com.braritra.activity.ComponentListActivity;
import com.braritra.activity.FinishedProductRegistrationActivity;
import com.braritra.activity.MissingScanActivity;
import com.braritra.activity.ProductBugActivity;
import com.braritra.activity.R;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.ImagePath;
import com.braritra.model.ProductDefectInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;

/**
 * 成检登记 (menu 06200301): the user's own work number is checked on opening; a scanned product is
 * shown with its components and grades; defects open ProductBugActivity, components open
 * ComponentListActivity; save sends AddCheckBarcode.
 */
public class FinishedProductRegistrationTest extends AppTestBase {

    /** Opened as the menu adapter (ProductLineExpandableListView) opens 06200301. */
    private FinishedProductRegistrationActivity open() {
        Intent i = new Intent(context(), FinishedProductRegistrationActivity.class);
        Bundle b = new Bundle();
        b.putString("procedureName", "成检登记");
        // procedureId 12 reappears as procedureID "12" in the saved jsonData, and as the proId
        // extra for the defect screen.
        b.putInt("procedureId", 12);
        b.putInt("collectType", 2);
        b.putInt("modelType", -1);
        b.putInt("nodeType", 3);
        i.putExtras(b);
        FinishedProductRegistrationActivity a = Robolectric.buildActivity(FinishedProductRegistrationActivity.class, i).setup().get();
        // Both conditions are awaited: the CheckProcedureUser body shows the check was sent, and
        // the enabled barcode field marks the screen as ready for a scan.
        waitUntil(() -> StubServer.lastBody("CheckProcedureUser") != null && a.findViewById(R.id.bar_code).isEnabled());
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void scan(FinishedProductRegistrationActivity a, String code) {
        ((EditText) a.findViewById(R.id.bar_code)).setText(code + "\n");
        waitUntil(() -> code.equals(text(a, R.id.check_product_number)));
    }

    @Test
    public void scannedProductIsShownAndSaved() throws Exception {
        FinishedProductRegistrationActivity a = open();
        assertEquals("U001", text(a, R.id.user_code));
        assertEquals("成检登记", text(a, R.id.title));

        scan(a, "A0082");
        assertEquals("ZB-1001", text(a, R.id.check_product_code));
        assertEquals("成检", text(a, R.id.procedure_name));
        assertEquals("通过", text(a, R.id.tvPassBall));
        assertEquals("华瓷", text(a, R.id.trademarkName));
        // The spinner shows a custom row, so the grade text is read from spinnerItemTxt inside the
        // selected view.
        assertEquals("正品", ((TextView) ((Spinner) a.findViewById(R.id.check_classify)).getSelectedView().findViewById(R.id.spinnerItemTxt)).getText().toString());
        assertEquals("A0082", new JSONObject(lastRequest("CheckBarcode").getString("jsonData")).getString("barcode"));

        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("AddCheckBarcode").getString("jsonData"));
        assertEquals("12", data.getString("procedureID"));
        JSONObject entity = data.getJSONArray("productionDataEntitys").getJSONObject(0);
        assertEquals("A0082", entity.getString("Barcode"));
        assertEquals("U001", entity.getString("UserCode"));
        // GoodsLevelTypeID 4 goes with the default grade 正品; the defect test below expects 2 after
        // choosing position 1.
        assertEquals(4, entity.getInt("GoodsLevelTypeID"));
        assertEquals("C0082", data.getJSONArray("bomDetailTable").getJSONObject(0).getString("IDNRKONLYCODE"));
        // A successful upload clears the product number for the next scan.
        assertEquals("", text(a, R.id.check_product_number));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void componentListOpensWithTheProductsComponents() {
        FinishedProductRegistrationActivity a = open();
        scan(a, "A0082");
        a.findViewById(R.id.component_list).performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ComponentListActivity.class.getName(), next.intent.getComponent().getClassName());
        // The component screen is started with request code 105. The defect screen uses 100 and
        // the camera uses 102, so each result can be told apart.
        assertEquals(105, next.requestCode);
        List<ProductDefectInfo> parts = (List<ProductDefectInfo>) next.intent.getSerializableExtra("componenList");
        assertEquals("水箱盖", parts.get(0).getDetailName());
        assertEquals("正品", next.intent.getStringExtra("DefectFlagName"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp") // a terminal's screen: the key must not depend on the layout
    public void defectIsRecordedWithItsPhotoAndSaved() throws Exception {
        FinishedProductRegistrationActivity a = open();
        scan(a, "A0082");
        ((Spinner) a.findViewById(R.id.check_classify)).setSelection(1); // 二级
        idleAll();
        EditText bugno = a.findViewById(R.id.bugnotxt);
        bugno.setText("101");
        // Pressing the action key submits the defect number, and the test then waits for its name
        // 裂纹 to show. The position field below is submitted the same way.
        pressKeyboardAction(bugno);
        waitUntil(() -> "裂纹".equals(text(a, R.id.bugnametxt)));
        EditText loc = a.findViewById(R.id.loctxt);
        loc.setText("3");
        pressKeyboardAction(loc);
        waitUntil(() -> StubServer.lastBody("GetDefectPositionByGoodsIDAndPositionCode") != null);
        // The extra idle applies the position lookup's answer before the defect is recorded, so
        // the defectLocation extra is filled.
        idleAll();

        // 记录缺陷 opens the defect screen for this product and defect
        a.findViewById(R.id.check_record_bug).performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ProductBugActivity.class.getName(), next.intent.getComponent().getClassName());
        // The defect screen is started with request code 100. Its reply below uses result code 101
        // with a productBugList extra.
        assertEquals(100, next.requestCode);
        assertEquals("A0082", next.intent.getStringExtra("barCode"));
        assertEquals(12, next.intent.getIntExtra("proId", 0));
        assertEquals("裂纹", ((DefectNo) next.intent.getSerializableExtra("defectNo")).getDefectName());

        // the defect screen returns the defect with one photo
        ProductDefectInfo p = new ProductDefectInfo();
        p.setDefectNo((DefectNo) next.intent.getSerializableExtra("defectNo"));
        p.setDefectLocation((DefectLocation) next.intent.getSerializableExtra("defectLocation"));
        p.setDeleteFlag("local");
        // The photo has to exist as a real file, because saving uploads it through SaveImg.
        File photo = File.createTempFile("defect", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        ImagePath img = new ImagePath();
        img.setLocalPath(photo.getAbsolutePath());
        img.setFlag("local");
        p.setDefectImgPath(new ArrayList<ImagePath>(Arrays.asList(img)));
        Bundle rb = new Bundle();
        rb.putSerializable("productBugList", new ArrayList<ProductDefectInfo>(Arrays.asList(p)));
        shadowOf(a).receiveResult(next.intent, 101, new Intent().putExtras(rb));
        // The save button's label counts the returned defects, so one defect reads 保存(1).
        assertEquals("保存(1)", text(a, R.id.check_save));

        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        assertTrue(StubServer.lastBody("SaveImg") != null);
        JSONObject entity = new JSONObject(lastRequest("AddCheckBarcode").getString("jsonData"))
                .getJSONArray("productionDataEntitys").getJSONObject(0);
        // GoodsLevelTypeID 2 and DefectFlag 2 follow from the 二级 choice. DefectID 11 and
        // DefectPositionID 21 come from the server's answers for defect 101 and position 3.
        // ImagePath is the path returned for the uploaded photo.
        assertEquals(2, entity.getInt("GoodsLevelTypeID"));
        assertEquals(2, entity.getInt("DefectFlag"));
        JSONObject defect = entity.getJSONArray("ProductionDefects").getJSONObject(0);
        assertEquals(11, defect.getInt("DefectID"));
        assertEquals(21, defect.getInt("DefectPositionID"));
        assertEquals("/upload/defect/20261217/img001.jpg", defect.getJSONArray("DefectImages").getJSONObject(0).getString("ImagePath"));
    }

    @Test
    public void cameraScanRefusesANonNumericCodeAndShowsANumericOne() throws Exception {
        FinishedProductRegistrationActivity a = open();
        a.findViewById(R.id.search).performClick();
        // The search button opens a popup menu; its scanlay item starts CaptureActivity for a
        // result.
        PopupWindow menu = shadowOf(a.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.scanlay).performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(102, next.requestCode);
        // the scanner's code goes to the focused field; a barcode scanned so must be all digits
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("result", "A0082"));
        idleAll();
        assertEquals("A0082格式不匹配", lastToast());
        // The non-numeric code is refused on the device, so no BarCodeValid request is sent.
        assertEquals(null, StubServer.lastBody("BarCodeValid"));

        // An all-digit code passes and is looked up exactly as a typed one, ending in
        // CheckBarcode.
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("result", "10000000001"));
        waitUntil(() -> "10000000001".equals(text(a, R.id.check_product_number)));
        assertEquals("ZB-1001", text(a, R.id.check_product_code));
        assertEquals("10000000001", new JSONObject(lastRequest("CheckBarcode").getString("jsonData")).getString("barcode"));
    }

    @Test
    public void unknownBarcodeShowsTheServersMessage() {
        FinishedProductRegistrationActivity a = open();
        ((EditText) a.findViewById(R.id.bar_code)).setText("X9999\n");
        waitUntil(() -> lastAlert() != null);
        assertEquals("条码不存在", lastAlert());
        // The unknown code is stopped at the first check, so the product lookup CheckBarcode is
        // never sent.
        assertEquals(null, StubServer.lastBody("CheckBarcode"));
    }

    @Test
    public void missedScanShowsWhichProcedureWasMissed() {
        FinishedProductRegistrationActivity a = open();
        ((EditText) a.findViewById(R.id.bar_code)).setText("A0009\n");
        // A missed scan opens MissingScanActivity instead of an alert. peek leaves the intent in
        // place, so the get below still finds it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MissingScanActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("条码A0009漏扫工序：施釉", next.intent.getStringExtra("msg"));
        // The message names the missed procedure, and missingFlag "1" goes with it to the
        // missing-scan screen.
        assertEquals("1", next.intent.getStringExtra("missingFlag"));
    }

    @Test
    public void saveWithoutAProductIsRefused() {
        FinishedProductRegistrationActivity a = open();
        a.findViewById(R.id.check_save).performClick();
        // The empty-product check runs during the click itself, so no waiting is needed before
        // reading the toast.
        assertEquals("产品条码信息不能为空", lastToast());
        assertEquals(null, StubServer.lastBody("AddCheckBarcode"));
    }

    @Test
    public void defectFreeProductMustBeGradedFirstQuality() {
        FinishedProductRegistrationActivity a = open();
        scan(a, "A0082");
        ((Spinner) a.findViewById(R.id.check_classify)).setSelection(6); // 次品
        idleAll();
        a.findViewById(R.id.check_save).performClick();
        // A product saved with no recorded defects must keep grade 正品, so choosing another grade
        // is refused before anything is sent.
        assertEquals("产品必须为正品", lastToast());
        assertEquals(null, StubServer.lastBody("AddCheckBarcode"));
    }
}
