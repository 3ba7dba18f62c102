package com.braritra.finished;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.ComponentListActivity;
import com.braritra.activity.FinishedProductRegistrationActivity;
import com.braritra.activity.R;
import com.braritra.model.ProductClassifyInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * 成检登记 (menu 06200301): the inspector (checked as the procedure's user) scans a finished product,
 * grades it, and saves the check (AddCheckBarcode).
 */
public class FinishedProductRegistrationTest extends AppTestBase {

    private FinishedProductRegistrationActivity open() {
        // as ProductLineExpandableListView starts it for 06200301
        Intent i = new Intent(context(), FinishedProductRegistrationActivity.class);
        i.putExtra("procedureName", "成检登记");
        i.putExtra("procedureId", 12);
        i.putExtra("collectType", 2);
        i.putExtra("modelType", -1);
        i.putExtra("nodeType", 3);
        FinishedProductRegistrationActivity a = Robolectric.buildActivity(FinishedProductRegistrationActivity.class, i).setup().get();
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.bar_code));
        waitUntil(() -> stub.StubServer.lastBody("CheckProcedureUser") != null);
        idleAll();
        return a;
    }

    private static void scan(FinishedProductRegistrationActivity a, String code) {
        EditText barcode = a.findViewById(R.id.bar_code);
        barcode.setText(code);
        barcode.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    private static int position(Spinner s, String level) {
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (level.equals(((ProductClassifyInfo) s.getAdapter().getItem(i)).getDefectFlagName())) {
                return i;
            }
        }
        throw new AssertionError("no grade " + level);
    }

    @Test
    public void scannedProductIsGradedAndSaved() throws Exception {
        FinishedProductRegistrationActivity a = open();
        assertEquals(USER, lastRequest("CheckProcedureUser").getString("procedureUserCode"));
        scan(a, "A0001");
        Spinner grade = a.findViewById(R.id.check_classify);
        waitUntil(() -> grade.getAdapter() != null);
        assertEquals("ZB-1001", ((TextView) a.findViewById(R.id.check_product_code)).getText().toString());
        assertEquals("华瓷", ((TextView) a.findViewById(R.id.trademarkName)).getText().toString());
        grade.setSelection(position(grade, "正品"));

        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("AddCheckBarcode").getString("jsonData"));
        assertEquals("12", data.getString("procedureID"));
        JSONObject entity = data.getJSONArray("productionDataEntitys").getJSONObject(0);
        assertEquals("A0001", entity.getString("Barcode"));
        assertEquals(4, entity.getInt("GoodsLevelTypeID"));
        assertEquals("", ((TextView) a.findViewById(R.id.check_product_code)).getText().toString());
    }

    @Test
    public void defectFreeProductMustBeGradedFirstQuality() {
        FinishedProductRegistrationActivity a = open();
        scan(a, "A0001");
        Spinner grade = a.findViewById(R.id.check_classify);
        waitUntil(() -> grade.getAdapter() != null);
        grade.setSelection(position(grade, "次品"));
        a.findViewById(R.id.check_save).performClick();
        assertEquals("产品必须为正品", lastToast());
    }

    @Test
    public void unknownBarcodeShowsTheServersMessage() {
        FinishedProductRegistrationActivity a = open();
        scan(a, "X9999");
        waitUntil(() -> lastAlert() != null);
        assertEquals("条码不存在", lastAlert());
    }

    @Test
    public void componentListOpensWithTheProductsComponents() {
        FinishedProductRegistrationActivity a = open();
        scan(a, "A0001");
        Spinner grade = a.findViewById(R.id.check_classify);
        waitUntil(() -> grade.getAdapter() != null);
        a.findViewById(R.id.component_list).performClick();
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ComponentListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((java.util.List<?>) next.getSerializableExtra("componenList")).size());
    }

    @Test
    public void defectWithAPhotoIsRecordedAndItsPhotoUploaded() throws Exception {
        FinishedProductRegistrationActivity a = open();
        scan(a, "A0001");
        Spinner grade = a.findViewById(R.id.check_classify);
        waitUntil(() -> grade.getAdapter() != null);
        grade.setSelection(position(grade, "降级品"));
        // the defect number and its place are checked with the server (Enter), then recorded
        EditText bugno = a.findViewById(R.id.bugnotxt);
        bugno.setText("101");
        bugno.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        waitUntil(() -> "裂纹".equals(((TextView) a.findViewById(R.id.bugnametxt)).getText().toString()));
        EditText loc = a.findViewById(R.id.loctxt);
        loc.setText("3");
        loc.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitUntil(() -> stub.StubServer.lastBody("GetDefectPositionByGoodsIDAndPositionCode") != null);
        idleAll();
        a.findViewById(R.id.check_record_bug).performClick();
        Intent bug = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(com.braritra.activity.ProductBugActivity.class.getName(), bug.getComponent().getClassName());
        assertEquals("A0001", bug.getStringExtra("barCode"));

        // the defect screen returns the defect with one photo
        com.braritra.model.ProductDefectInfo defect = new com.braritra.model.ProductDefectInfo();
        defect.setDefectNo((com.braritra.model.DefectNo) bug.getSerializableExtra("defectNo"));
        defect.setDefectLocation((com.braritra.model.DefectLocation) bug.getSerializableExtra("defectLocation"));
        java.io.File photo = java.io.File.createTempFile("defect", ".jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        com.braritra.model.ImagePath img = new com.braritra.model.ImagePath();
        img.setLocalPath(photo.getAbsolutePath());
        img.setFlag("local");
        java.util.List<com.braritra.model.ImagePath> imgs = new java.util.ArrayList<>();
        imgs.add(img);
        defect.setDefectImgPath(imgs);
        java.util.ArrayList<com.braritra.model.ProductDefectInfo> defects = new java.util.ArrayList<>();
        defects.add(defect);
        Intent back = new Intent();
        back.putExtra("productBugList", defects);
        shadowOf(a).receiveResult(bug, 101, back);
        assertEquals("保存(1)", ((android.widget.Button) a.findViewById(R.id.check_save)).getText().toString());

        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject entity = new JSONObject(lastRequest("AddCheckBarcode").getString("jsonData"))
                .getJSONArray("productionDataEntitys").getJSONObject(0);
        JSONObject saved = entity.getJSONArray("ProductionDefects").getJSONObject(0);
        assertEquals(11, saved.getInt("DefectID"));
        assertEquals(21, saved.getInt("DefectPositionID"));
        assertEquals("/upload/defect/20261217/img001.jpg", saved.getJSONArray("DefectImages").getJSONObject(0).getString("ImagePath"));
    }
}
