package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.activity.ProductScrapActivity;
import com.braritra.activity.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stub.StubServer;

/** Issue 13's product scrap (menu 产品报损): look up the barcode, name the responsible person, save. */
public class ProductScrapTest extends AppTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ProductScrapActivity open() {
        return Robolectric.buildActivity(ProductScrapActivity.class).setup().get();
    }

    @Test
    public void scrapLooksUpTheProductAndSavesTheScrapWithItsResponsiblePerson() throws Exception {
        ProductScrapActivity a = open();
        assertEquals("产品报损", text(a, R.id.title));
        ((EditText) a.findViewById(R.id.barcode_txt)).setText("A0001\n");
        waitUntil(() -> "A0001".equals(text(a, R.id.barcode)));
        assertEquals("ZB-1001", text(a, R.id.productcodetxt));
        assertEquals("成品检验", text(a, R.id.completeProcedureTxt));
        assertEquals("A0001", lastRequest("GetInProductionAndProductionData").getString("barCode"));

        // saving before a responsible work number is named is refused
        a.findViewById(R.id.sendbtn).performClick();
        assertEquals("责任工号不能为空", lastToast());

        EditText workno = a.findViewById(R.id.worknotxt);
        workno.setText("U001");
        workno.onEditorAction(EditorInfo.IME_ACTION_GO);
        ListView persons = a.findViewById(R.id.lstview);
        waitUntil(() -> persons.getAdapter() != null && persons.getAdapter().getCount() == 1);
        View row = persons.getAdapter().getView(0, null, persons);
        row.findViewById(R.id.selectflag).performClick();

        // a reason must be chosen
        a.findViewById(R.id.sendbtn).performClick();
        assertEquals("损坯原因不能为空", lastToast());
        ((Spinner) a.findViewById(R.id.scrapreasonspin)).setSelection(1);
        ((EditText) a.findViewById(R.id.memotxt)).setText("运输磕碰");
        a.findViewById(R.id.sendbtn).performClick();
        waitUntil(() -> StubServer.lastBody("AddScrapProduct") != null && "上传成功".equals(lastToast()));

        JSONObject entity = lastRequest("AddScrapProduct").getJSONObject("SProductEntity");
        assertEquals("A0001", entity.getString("BarCode"));
        assertEquals("磕碰", entity.getString("Rreason"));
        assertEquals("运输磕碰", entity.getString("Remarks"));
        assertEquals("U001", entity.getString("ResponUserCode"));
        assertEquals(2, entity.getInt("ResponType"));
    }

    @Test
    public void scrapShowsWhyAProductCannotBeScrapped() {
        ProductScrapActivity a = open();
        // packed goods are refused by the screen's own rule (ENDMODE 2)
        ((EditText) a.findViewById(R.id.barcode_txt)).setText("A0002\n");
        waitUntil(() -> "包装后不可以报损".equals(lastAlert()));
        assertNull(StubServer.lastBody("GetScrapProductAuditStatus"));
    }

    @Test
    public void scrapShowsTheServersMessageForAnUnknownBarcode() {
        ProductScrapActivity a = open();
        ((EditText) a.findViewById(R.id.barcode_txt)).setText("X9999\n");
        waitUntil(() -> "条码不存在".equals(lastAlert()));
        assertEquals("", text(a, R.id.barcode));
    }
}
