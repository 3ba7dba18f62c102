package com.braritra.defect;

import static com.braritra.defect.CheckCollectAddTest.layout;
import static com.braritra.defect.CheckCollectAddTest.openAndScan;
import static com.braritra.defect.CheckCollectAddTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.braritra.AppTestBase;
import com.braritra.activity.CheckCollectModifyActivity;
import com.braritra.activity.R;
import com.braritra.model.ProductClassifyInfo;

import org.json.JSONObject;
import org.junit.Test;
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
    public void checkedProductShowsItsResultAndAnUnchangedSaveIsRefused() {
        CheckCollectModifyActivity a = openAndScan(CheckCollectModifyActivity.class, "A0002");
        waitUntil(() -> "PM-2001".equals(text(a, R.id.check_product_code)));
        assertEquals(7002, lastRequestInt("GetProductionDataByID", "productionDataID"));
        // the defect recorded at the earlier check is listed
        assertEquals("保存(1)", text(a, R.id.check_save));
        layout();
        a.findViewById(R.id.check_save).performClick();
        assertEquals("数据没有修改不能保存", lastToast());
        assertEquals(null, StubServer.lastBody("SaveCheckInfo"));
    }

    private static int lastRequestInt(String op, String field) {
        try {
            return lastRequest(op).getInt(field);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
