/*
 * Robolectric tests drive BeforeInKilnDefectActivity through pre-kiln defect recording. Every test
 * except the by-worker one opens the screen through open(). That helper waits until the worker
 * check (ProducerNoValid) has been sent and the barcode field is enabled. A scan then counts as
 * finished once the kiln car number appears. Defects come back as a result Intent whose
 * "productBugList" extra holds a serializable list, as if ProductBugActivity had finished. Saves
 * are verified by reading the JSON bodies StubServer recorded per operation, through AppTestBase's
 * lastRequest, lastToast and lastAlert.
 */
package com.braritra.defect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.BeforeInKilnDefectActivity;
import com.braritra.activity.ProductBugActivity;
import com.braritra.activity.R;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.ProductDefectInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import stub.StubServer;

/** 入窑前缺陷: opened from the procedure menu entry 入窑前检验 (procedure 7, model type -2). */
public class BeforeInKilnDefectTest extends AppTestBase {

    /** The Intent the menu adapter (CheckBeforeInKilnRunnable) starts after GetIntoKilnCheckEditFuntion answers 1. */
    static Intent menuIntent() {
        // The extras mirror the ones the menu entry passes, so the activity starts in the same
        // mode as on a terminal: procedure 7, collection by the logged-in user (collectType 2),
        // editing permitted.
        Intent i = new Intent(context(), BeforeInKilnDefectActivity.class);
        Bundle b = new Bundle();
        b.putInt("procedureId", 7);
        b.putInt("collectType", 2);
        b.putString("procedureName", "入窑前检验");
        b.putInt("modelType", -2);
        b.putInt("nodeType", 2);
        b.putInt("permitEditFlag", 1);
        i.putExtras(b);
        return i;
    }

    private BeforeInKilnDefectActivity open() {
        // setup() runs create, start and resume, so the activity's start-up requests, including
        // the worker check, are already under way when it returns.
        BeforeInKilnDefectActivity a = Robolectric.buildActivity(BeforeInKilnDefectActivity.class, menuIntent()).setup().get();
        // collectType 2: the logged-in user is checked as the production worker
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null && ((EditText) a.findViewById(R.id.bar_code)).isEnabled());
        // Waiting for both conditions keeps later scans from being typed into a barcode field that
        // is still disabled while the worker check runs.
        return a;
    }

    private static void scan(BeforeInKilnDefectActivity a, String code) {
        EditText bar = (EditText) a.findViewById(R.id.bar_code);
        // the scanner types into the focused barcode field (Robolectric keeps the activity's focus apart)
        shadowOf(a).setCurrentFocus(bar);
        // The trailing newline ends the code the way a scanner's enter key does; every scan in
        // these tests goes through this helper, so each one ends with it.
        bar.setText(code + "\n");
    }

    private static String text(BeforeInKilnDefectActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedProductWithADefectIsSaved() throws Exception {
        BeforeInKilnDefectActivity a = open();
        // With collectType 2 no worker is typed, so the code sent as procedureUserCode is the
        // logged-in user's, "U001".
        assertEquals("U001", lastRequest("ProducerNoValid").getString("procedureUserCode"));

        scan(a, "A0001");
        // The kiln car number is filled from the GetKilnCarNo answer, so seeing "YC-012" means the
        // lookup for A0001 has completed and the product fields can be read.
        waitUntil(() -> "YC-012".equals(text(a, R.id.kilncarno)));
        assertEquals("A0001", text(a, R.id.check_product_number));
        assertEquals("ZB-1001", text(a, R.id.check_product_code));
        assertEquals("A0001", lastRequest("GetKilnCarNo").getString("barcode"));

        // 记录缺陷 opens the defect screen for this product
        a.findViewById(R.id.check_record_bug).performClick();
        ShadowActivity sa = shadowOf(a);
        Intent started = sa.getNextStartedActivity();
        assertEquals(ProductBugActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("A0001", started.getStringExtra("barCode"));
        // The defect screen receives the key "modeltype" in lower case, not the menu's
        // "modelType", and the value -2 is passed through unchanged.
        assertEquals(-2, started.getIntExtra("modeltype", 0));

        // the defect screen returns one defect
        List<ProductDefectInfo> defects = new ArrayList<ProductDefectInfo>();
        ProductDefectInfo p = new ProductDefectInfo();
        DefectNo dn = new DefectNo();
        dn.setDefectId(11);
        dn.setDefectCode("101");
        dn.setDefectName("裂纹");
        p.setDefectNo(dn);
        DefectLocation dl = new DefectLocation();
        dl.setDefectPositionId(21);
        dl.setDefectPositionCode("3");
        dl.setDefectPositionName("圈面");
        p.setDefectLocation(dl);
        // one photo taken on the defect screen
        java.io.File photo = java.io.File.createTempFile("defect", ".jpg");
        // The photo file must exist with content, because the save uploads it through SaveImg
        // before SaveCheckInfo; three bytes are enough for the upload to carry a body.
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        com.braritra.model.ImagePath img = new com.braritra.model.ImagePath();
        img.setLocalPath(photo.getAbsolutePath());
        // The local path and the "local" flag describe a photo that is on the device only, which
        // is the state in which the save step sends it to SaveImg.
        img.setFlag("local");
        List<com.braritra.model.ImagePath> imgs = new ArrayList<com.braritra.model.ImagePath>();
        imgs.add(img);
        p.setDefectImgPath(imgs);
        defects.add(p);
        Intent result = new Intent();
        Bundle rb = new Bundle();
        rb.putSerializable("productBugList", (Serializable) defects);
        result.putExtras(rb);
        // Delivers the list as ProductBugActivity's result, using the same request code 101 that
        // every test returning defects uses.
        sa.receiveResult(started, 101, result);
        // The save button's label counts the defects held for the current product, so one returned
        // defect reads "保存(1)".
        assertEquals("保存(1)", ((Button) a.findViewById(R.id.check_save)).getText().toString());

        a.findViewById(R.id.check_save).performClick();
        // The "上传成功" toast comes only after the whole save has finished, so by then the
        // SaveCheckInfo body has been recorded.
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject save = lastRequest("SaveCheckInfo");
        assertEquals(7, save.getInt("procedureID"));
        // One entity is sent per product; this save covers only A0001.
        JSONObject data = save.getJSONArray("productionDataEntitys").getJSONObject(0);
        assertEquals("A0001", data.getString("Barcode"));
        assertEquals("U001", data.getString("UserCode"));
        JSONObject defect = data.getJSONArray("ProductionDefects").getJSONObject(0);
        assertEquals(11, defect.getInt("DefectID"));
        assertEquals(21, defect.getInt("DefectPositionID"));
        // the photo was uploaded first (SaveImg) and is saved under the server's path
        assertTrue(StubServer.lastBody("SaveImg") != null);
        // The image path is the one SaveImg answered, not the local temp path, so the photo is
        // referenced by its server path.
        assertEquals("/upload/defect/20261217/img001.jpg", defect.getJSONArray("DefectImages").getJSONObject(0).getString("ImagePath"));
        // after the save the screen is cleared for the next product
        assertEquals("", text(a, R.id.check_product_number));
    }

    @Test
    public void unknownBarcodeShowsTheServersMessage() {
        BeforeInKilnDefectActivity a = open();
        scan(a, "X9999");
        waitUntil(() -> lastAlert() != null);
        // The alert shows the server's own message text, and the product fields stay empty because
        // nothing was accepted.
        assertEquals("条码不存在", lastAlert());
        assertEquals("", text(a, R.id.check_product_number));
        // the refused scan gives the field back: the next scan is looked up
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scan(a, "A0001");
        // The kiln car number appearing after the second scan proves the barcode field was
        // re-enabled once the alert was dismissed.
        waitUntil(() -> "YC-012".equals(text(a, R.id.kilncarno)));
    }

    @Test
    public void byWorkerTakesTheRightWorkerAfterARefusedOne() {
        // putExtra after putExtras replaces the earlier collectType, so the worker's number must
        // be typed (collectType 1) instead of taken from the login.
        Intent i = menuIntent().putExtra("collectType", 1);
        BeforeInKilnDefectActivity a = Robolectric.buildActivity(BeforeInKilnDefectActivity.class, i).setup().get();
        EditText worker = (EditText) a.findViewById(R.id.user_code);
        worker.setText("X9999\n");
        waitUntil(() -> "生产工号不存在".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        worker.setText("U002\n");
        // The barcode field is enabled only once a worker has been accepted, so this wait shows
        // that U002 passed the check after X9999 was refused.
        waitUntil(() -> ((EditText) a.findViewById(R.id.bar_code)).isEnabled());
        // The last ProducerNoValid request, not the first, must carry U002, so the refused code is
        // not the one kept.
        assertEquals("U002", lastRequest("ProducerNoValid").optString("procedureUserCode"));
    }

    @Test
    public void saveWithoutDefectsIsRefused() {
        BeforeInKilnDefectActivity a = open();
        scan(a, "A0001");
        waitUntil(() -> "YC-012".equals(text(a, R.id.kilncarno)));
        a.findViewById(R.id.check_save).performClick();
        // The refusal happens at once, without a request, so the toast is read without waiting and
        // no SaveCheckInfo body exists.
        assertEquals("产品必须是有缺陷的", lastToast());
        assertTrue(StubServer.lastBody("SaveCheckInfo") == null);
    }

    @Test
    public void defectsOfOneProductAreNotSavedWithTheNextScannedProduct() {
        BeforeInKilnDefectActivity a = open();
        scan(a, "A0001");
        waitUntil(() -> "YC-012".equals(text(a, R.id.kilncarno)));
        a.findViewById(R.id.check_record_bug).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        List<ProductDefectInfo> defects = new ArrayList<ProductDefectInfo>();
        ProductDefectInfo p = new ProductDefectInfo();
        DefectNo dn = new DefectNo();
        dn.setDefectId(11);
        p.setDefectNo(dn);
        defects.add(p);
        Intent result = new Intent();
        // putExtra on the Intent puts the list into the same extras bundle that the first test
        // builds explicitly, so the activity reads it the same way.
        result.putExtra("productBugList", (Serializable) defects);
        shadowOf(a).receiveResult(started, 101, result);
        assertEquals("保存(1)", ((Button) a.findViewById(R.id.check_save)).getText().toString());

        // the next product is scanned before A0001's defect was saved
        scan(a, "A0002");
        waitUntil(() -> "YC-015".equals(text(a, R.id.kilncarno)));
        // Scanning A0002 discards the defect still held for A0001, so the count drops back to 0
        // and the following save is refused.
        assertEquals("保存(0)", ((Button) a.findViewById(R.id.check_save)).getText().toString());
        a.findViewById(R.id.check_save).performClick();
        assertEquals("产品必须是有缺陷的", lastToast());
        assertTrue(StubServer.lastBody("SaveCheckInfo") == null);
    }

    @Test
    public void scrapDefectTakenOffAgainSavesASecondGradeProduct() throws Exception {
        BeforeInKilnDefectActivity a = open();
        scan(a, "A0001");
        waitUntil(() -> "YC-012".equals(text(a, R.id.kilncarno)));
        a.findViewById(R.id.check_record_bug).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // the defect screen returns a scrap defect and an ordinary one
        List<ProductDefectInfo> defects = new ArrayList<ProductDefectInfo>();
        // The scrap defect (12) is listed first, so it lands in row 0 of the list, which the
        // delete click below targets.
        for (int id : new int[] {12, 11}) {
            ProductDefectInfo p = new ProductDefectInfo();
            DefectNo dn = new DefectNo();
            dn.setDefectId(id);
            p.setDefectNo(dn);
            p.setDefectLocation(new DefectLocation());
            // Only defect 12 is flagged as scrap; defect 11 stays an ordinary defect.
            p.setDefectflag(id == 12);
            defects.add(p);
        }
        shadowOf(a).receiveResult(started, 101, new Intent().putExtra("productBugList", (Serializable) defects));
        // the row's 删除 takes the scrap defect off again
        android.widget.ListView list = a.findViewById(R.id.message_listview);
        // A ListView creates its row views only after a layout pass; without one, getChildAt(0)
        // would return null.
        list.layout(0, 0, 480, 400);
        list.getChildAt(0).findViewById(R.id.item_right).performClick();
        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject data = lastRequest("SaveCheckInfo").getJSONArray("productionDataEntitys").getJSONObject(0);
        // With the scrap defect removed, the product is saved as grade 2, which the test name
        // calls second grade, rather than as scrap.
        assertEquals(2, data.getInt("GoodsLevelTypeID"));
        // Only the ordinary defect 11 remains in the saved defect list.
        assertEquals(11, data.getJSONArray("ProductionDefects").getJSONObject(0).getInt("DefectID"));
    }

    @Test
    public void missedProcedureOpensMissingScan() {
        BeforeInKilnDefectActivity a = open();
        scan(a, "A0009");
        // peekNextStartedActivity does not consume the Intent, so the getNextStartedActivity call
        // below still returns it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(com.braritra.activity.MissingScanActivity.class.getName(), started.getComponent().getClassName());
        // The message names the scanned barcode and the procedure it missed: "条码A0009漏扫工序：施釉".
        assertEquals("条码A0009漏扫工序：施釉", started.getStringExtra("msg"));
    }
}
