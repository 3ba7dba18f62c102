package com.braritra.finished;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.CheckCollectHandOverActivity;
import com.braritra.activity.R;
import com.braritra.model.ProductClassifyInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** 交接检验 (procedure 15, ProcedureModel 2 / ModelType -4): scan, grade, save the hand-over check. */
public class CheckCollectHandOverTest extends AppTestBase {

    private CheckCollectHandOverActivity open() {
        // as ProductLineExpandableListView starts it for a procedure with model 2 / -4
        Intent i = new Intent(context(), CheckCollectHandOverActivity.class);
        i.putExtra("procedureId", 15);
        i.putExtra("modelType", -4);
        i.putExtra("procedureName", "交接检验");
        i.putExtra("collectType", 2);
        CheckCollectHandOverActivity a = Robolectric.buildActivity(CheckCollectHandOverActivity.class, i).setup().get();
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.bar_code));
        waitUntil(() -> stub.StubServer.lastBody("ProducerNoValid") != null);
        idleAll();
        return a;
    }

    private static void scan(CheckCollectHandOverActivity a, String code) {
        EditText barcode = a.findViewById(R.id.bar_code);
        barcode.setText(code);
        barcode.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    @Test
    public void scannedProductIsGradedAndSaved() throws Exception {
        CheckCollectHandOverActivity a = open();
        scan(a, "A0001");
        Spinner grade = a.findViewById(R.id.check_classify);
        waitUntil(() -> grade.getAdapter() != null);
        assertEquals("连体座便器", ((TextView) a.findViewById(R.id.check_product_name)).getText().toString());
        for (int i = 0; i < grade.getAdapter().getCount(); i++) {
            if ("正品".equals(((ProductClassifyInfo) grade.getAdapter().getItem(i)).getDefectFlagName())) {
                grade.setSelection(i);
            }
        }

        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject req = lastRequest("SaveCheckInfo");
        assertEquals(15, req.getInt("procedureID"));
        JSONObject entity = req.getJSONArray("productionDataEntitys").getJSONObject(0);
        assertEquals("A0001", entity.getString("Barcode"));
        assertEquals(4, entity.getInt("GoodsLevelTypeID"));
    }

    @Test
    public void unknownBarcodeShowsTheServersMessage() {
        CheckCollectHandOverActivity a = open();
        scan(a, "X9999");
        waitUntil(() -> lastAlert() != null);
        assertEquals("条码不存在", lastAlert());
    }
}
