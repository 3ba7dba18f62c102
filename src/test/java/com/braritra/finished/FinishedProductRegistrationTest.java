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
}
