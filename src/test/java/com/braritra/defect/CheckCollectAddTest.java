/*
 * Robolectric tests for CheckCollectAddActivity, also providing the static helpers (menuIntent,
 * layout, type, text, openAndScan) that CheckCollectModifyTest reuses. openAndScan opens a screen
 * with the procedure 12 extras, waits until the worker check was sent, drains pending work and
 * then types a barcode ending in a newline. Tests wait for the product code to appear, run
 * layout() so that spinners and lists measure and apply their selections, click, and then check
 * the JSON bodies StubServer recorded. One test also drives ProductBugActivity itself, from the
 * camera Intent and its content Uri to handing the defect screen's result back to the check
 * screen.
 */
package com.braritra.defect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.CheckCollectAddActivity;
import com.braritra.activity.ProductBugActivity;
import com.braritra.activity.R;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import stub.StubServer;

/** 检验采集 (check collection, adding results): the menu entry of procedure 12 (成检) when editing is not permitted. */
public class CheckCollectAddTest extends AppTestBase {

    /** The Intent the menu adapter (CheckCollectRunnable) starts when GetFinishedProductEditFuntion answers 0. */
    static Intent menuIntent(Class<? extends Activity> screen) {
        // The screen class is a parameter, so the same extras open both the add and the modify
        // activity; unlike the pre-kiln menu Intent, no permitEditFlag is set.
        Intent i = new Intent(context(), screen);
        Bundle b = new Bundle();
        b.putInt("procedureId", 12);
        b.putInt("collectType", 2);
        b.putString("procedureName", "成检");
        b.putInt("modelType", -1);
        b.putInt("nodeType", 3);
        i.putExtras(b);
        return i;
    }

    static void layout() {
        // Five rounds, each advancing the main looper clock by 20 ms and then running everything
        // due, give posted layout passes and short delayed callbacks time to run, about 100 ms of
        // clock in total.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            idleAll();
        }
    }

    static void type(Activity a, int id, String text) {
        EditText e = (EditText) a.findViewById(id);
        // Focus is set explicitly because Robolectric keeps the activity's focus apart from the
        // typed field.
        shadowOf(a).setCurrentFocus(e);
        e.setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the screen (the logged-in user is checked as the worker) and scans a barcode. */
    static <T extends Activity> T openAndScan(Class<T> screen, String barcode) {
        T a = Robolectric.buildActivity(screen, menuIntent(screen)).setup().get();
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        // Draining after the worker check was sent lets its answer arrive before the barcode is
        // typed.
        idleAll();
        type(a, R.id.bar_code, barcode + "\n");
        return a;
    }

    @Test
    public void goodProductIsSavedWithItsGrade() throws Exception {
        CheckCollectAddActivity a = openAndScan(CheckCollectAddActivity.class, "A0001");
        // The product code is filled from the barcode lookup, so "ZB-1001" marks the end of the
        // scan's requests.
        waitUntil(() -> "ZB-1001".equals(text(a, R.id.check_product_code)));
        assertEquals("A0001", text(a, R.id.check_product_number));
        // Both the completed-procedure lookup and the barcode check must carry the scanned code.
        assertEquals("A0001", lastRequest("GetCompleteProcedureIDPDA").getString("barcode"));
        assertEquals("A0001", lastRequest("BarCodeValid").getString("barcode"));
        // The grade spinner's selection is applied only after layout, so it is read only after
        // this call.
        layout();
        // the grade of the previous inspection (CheckCollectHandOver: 4, 正品) is preselected
        assertEquals(4, ((com.braritra.model.ProductClassifyInfo) ((Spinner) a.findViewById(R.id.check_classify)).getSelectedItem()).getGoodsLevelTypeID());

        a.findViewById(R.id.check_save).performClick();
        // The save counts as complete when its body has been recorded and the product number field
        // has been cleared for the next product; either condition alone could be met too early.
        waitUntil(() -> StubServer.lastBody("SaveCheckInfo") != null && "".equals(text(a, R.id.check_product_number)));
        JSONObject save = lastRequest("SaveCheckInfo");
        assertEquals(12, save.getInt("procedureID"));
        JSONObject data = save.getJSONArray("productionDataEntitys").getJSONObject(0);
        assertEquals("A0001", data.getString("Barcode"));
        // The preselected grade 4 is saved unchanged, because the test never touched the spinner.
        assertEquals(4, data.getInt("GoodsLevelTypeID"));
        assertEquals("U001", data.getString("UserCode"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp") // a terminal's screen: the key must not depend on the layout
    public void defectiveProductIsSavedWithItsDefect() throws Exception {
        CheckCollectAddActivity a = openAndScan(CheckCollectAddActivity.class, "A0001");
        waitUntil(() -> "ZB-1001".equals(text(a, R.id.check_product_code)));
        layout();
        Spinner grades = (Spinner) a.findViewById(R.id.check_classify);
        grades.setSelection(6); // 次品
        layout();

        type(a, R.id.bugnotxt, "101");
        // The keyboard action on the defect-number field triggers the lookup that fills the defect
        // name, so the test waits for "裂纹".
        pressKeyboardAction((EditText) a.findViewById(R.id.bugnotxt));
        waitUntil(() -> "裂纹".equals(text(a, R.id.bugnametxt)));
        type(a, R.id.loctxt, "3");
        pressKeyboardAction((EditText) a.findViewById(R.id.loctxt));
        // The position code "3" is resolved through GetDefectPositionByGoodsIDAndPositionCode; its
        // answer supplies position id 21, which is checked below.
        waitUntil(() -> StubServer.lastBody("GetDefectPositionByGoodsIDAndPositionCode") != null);
        idleAll();

        a.findViewById(R.id.check_record_bug).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductBugActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(-1, started.getIntExtra("modeltype", 0));
        // The defect and the position picked on the check screen are forwarded as serializable
        // extras, so the defect screen starts with them.
        assertEquals("101", ((DefectNo) started.getSerializableExtra("defectNo")).getDefectCode());
        assertEquals(21, ((DefectLocation) started.getSerializableExtra("defectLocation")).getDefectPositionId());

        // on the defect screen, 拍照 on the photo tile: the camera writes its photo where the Intent says
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the terminal keeps photos there
        // The defect screen is built from the very Intent the check screen started, so it receives
        // exactly those extras.
        ProductBugActivity bug = Robolectric.buildActivity(ProductBugActivity.class, started).setup().get();
        Spinner procedure = (Spinner) bug.findViewById(R.id.proceduretxt);
        // The procedure spinner gets its adapter only once the procedures have loaded; before
        // that, setSelection below would have no items to select.
        waitUntil(() -> procedure.getAdapter() != null);
        GridView grid = (GridView) bug.findViewById(R.id.bugimg);
        // The last grid tile is the add tile, so clicking position count minus one opens the photo
        // choice dialog.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.takephoto).performClick();
        Intent camera = shadowOf(bug).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into a content Uri, so the test writes the photo through the
        // content resolver, as a camera app would.
        assertEquals("content", output.getScheme());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG has a known width, which the check below uses to prove that the shown tile
        // was decoded from these bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (OutputStream out = bug.getContentResolver().openOutputStream(output)) {
            out.write(png.toByteArray());
        }
        // The result data is null, so the screen must read the photo from the output Uri it
        // passed, not from the result Intent.
        shadowOf(bug).receiveResult(camera, Activity.RESULT_OK, null);
        layout();
        assertEquals(2, grid.getCount()); // the photo, then the add tile
        assertEquals(8, ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.iv)).getDrawable()).getBitmap().getWidth());
        procedure.setSelection(1); // 修坯
        layout();
        // Choosing a procedure loads its workers; the screen joins their names with "|".
        waitUntil(() -> "张三|李四".equals(text(bug, R.id.workernametxt)));
        layout();
        bug.findViewById(R.id.checkCollectBtn).performClick();
        // The defect screen's result Intent is handed back to the check screen under request code
        // 101, completing the round trip.
        shadowOf(a).receiveResult(started, 101, shadowOf(bug).getResultIntent());
        assertEquals("保存(1)", ((Button) a.findViewById(R.id.check_save)).getText().toString());
        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> StubServer.lastBody("SaveCheckInfo") != null && "".equals(text(a, R.id.check_product_number)));
        JSONObject data = lastRequest("SaveCheckInfo").getJSONArray("productionDataEntitys").getJSONObject(0);
        // Spinner index 6, the item the existing comment calls 次品, is saved as GoodsLevelTypeID 7.
        assertEquals(7, data.getInt("GoodsLevelTypeID"));
        JSONObject defect = data.getJSONArray("ProductionDefects").getJSONObject(0);
        assertEquals(11, defect.getInt("DefectID"));
        // the photo was uploaded first (SaveImg) and is saved under the server's path
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.op.equals("SaveImg") && r.body.startsWith("<upload " + png.size() + " bytes")));
        assertEquals("/upload/defect/20261217/img001.jpg", defect.getJSONArray("DefectImages").getJSONObject(0).getString("ImagePath"));
    }

    /** By staff (collectType 1): the inspected worker's number is typed and checked, and the product is saved for him. */
    @Test
    public void byStaffTheTypedWorkerIsCheckedAndSavedWithTheProduct() throws Exception {
        Intent i = menuIntent(CheckCollectAddActivity.class);
        // Overrides the menu's collectType 2, so the worker's number must be typed on the screen.
        i.putExtra("collectType", 1);
        CheckCollectAddActivity a = Robolectric.buildActivity(CheckCollectAddActivity.class, i).setup().get();
        type(a, R.id.user_code, "U002\n");
        // The barcode field is enabled only after the typed worker was accepted.
        waitUntil(() -> ((EditText) a.findViewById(R.id.bar_code)).isEnabled());
        assertEquals("U002", lastRequest("ProducerNoValid").getString("procedureUserCode"));
        type(a, R.id.bar_code, "A0001\n");
        waitUntil(() -> "ZB-1001".equals(text(a, R.id.check_product_code)));
        layout();
        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> StubServer.lastBody("SaveCheckInfo") != null && "".equals(text(a, R.id.check_product_number)));
        JSONObject data = lastRequest("SaveCheckInfo").getJSONArray("productionDataEntitys").getJSONObject(0);
        assertEquals("A0001", data.getString("Barcode"));
        // The typed worker U002, not the logged-in user, is saved as UserCode.
        assertEquals("U002", data.getString("UserCode"));
    }

    @Test
    public void genuineProductTakesNoDefect() {
        CheckCollectAddActivity a = openAndScan(CheckCollectAddActivity.class, "A0001");
        waitUntil(() -> "ZB-1001".equals(text(a, R.id.check_product_code)));
        layout();
        a.findViewById(R.id.check_record_bug).performClick();
        // The preselected grade is the genuine one, so recording a defect is refused with a toast
        // and no defect screen is started.
        assertEquals("正品不能记录缺陷", lastToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void unknownBarcodeShowsTheServersMessage() {
        CheckCollectAddActivity a = openAndScan(CheckCollectAddActivity.class, "X9999");
        waitUntil(() -> lastAlert() != null);
        assertEquals("条码不存在", lastAlert());
        // The server's message is shown as an alert, and the product number stays empty.
        assertEquals("", text(a, R.id.check_product_number));
    }
}
