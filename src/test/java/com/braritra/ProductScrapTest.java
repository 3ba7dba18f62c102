/*
 * Exercises the product scrap screen: a barcode lookup fills the product fields, a work number
 * loads the people who can be held responsible, a reason is chosen, and the record is saved as a
 * new scrap or, for a barcode that already has one, as an update. Screen and camera input both
 * lead to the lookup, and the camera path also rejects barcodes that are not all digits. Each test
 * checks a refusal message, a server alert, or the fields of the entity the screen sent. A system
 * property set before each test and cleared after it controls Robolectric's spinner selection only
 * for this class.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.activity.ProductScrapActivity;
import com.braritra.activity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** The product scrap (menu 产品报损): look up the barcode, name the responsible person, save. */
public class ProductScrapTest extends AppTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Spinner selections notify their listener after layout, as on the terminal (Robolectric's own
     * shortcut calls it at once, which this screen's first-selection flag does not expect).
     */
    @Before
    public void realSpinnerSelection() {
        // Set in @Before because every test builds its activity afterwards, and the property must
        // already be in force then.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        // Cleared after each test so other test classes keep Robolectric's default selection
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Opened with no extras; the screen supplies its own title.
     */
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
        // The lookup sends the scanned code under barCode.
        assertEquals("A0001", lastRequest("GetInProductionAndProductionData").getString("barCode"));

        // saving before a responsible work number is named is refused
        a.findViewById(R.id.sendbtn).performClick();
        // Refused at once, with no wait and no request.
        assertEquals("责任工号不能为空", lastToast());

        EditText workno = a.findViewById(R.id.worknotxt);
        workno.setText("U001");
        // The keyboard action on the work-number field starts the person lookup, which for U001
        // yields exactly one row.
        pressKeyboardAction(workno);
        ListView persons = a.findViewById(R.id.lstview);
        waitUntil(() -> persons.getAdapter() != null && persons.getAdapter().getCount() == 1);
        // Builds row 0 through the adapter and clicks its select flag; the saved ResponUserCode
        // U001 below shows the person was taken.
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
        // ResponType 2 is what this screen sends when the person comes from this list.
        assertEquals(2, entity.getInt("ResponType"));
    }

    @Test
    public void scrapOfARecordedBarcodeOpensTheRecordForEditingAndSendsTheUpdate() throws Exception {
        ProductScrapActivity a = open();
        ((EditText) a.findViewById(R.id.barcode_txt)).setText("A0003\n");
        // A barcode with a record fills the work number and memo from it, so both fields are
        // awaited.
        waitUntil(() -> "A0003".equals(text(a, R.id.barcode)) && "U001".equals(text(a, R.id.worknotxt)));
        // Only the update button is offered, which sends UpdateScrapProduct instead of
        // AddScrapProduct.
        assertEquals(View.VISIBLE, a.findViewById(R.id.updateBtn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.sendbtn).getVisibility());
        assertEquals("运输磕碰", text(a, R.id.memotxt));
        assertEquals("磕碰", ((com.braritra.model.ScrapReason) ((Spinner) a.findViewById(R.id.scrapreasonspin))
                .getSelectedItem()).getDictionaryValue());

        ((EditText) a.findViewById(R.id.memotxt)).setText("搬运磕碰");
        a.findViewById(R.id.updateBtn).performClick();
        waitUntil(() -> StubServer.lastBody("UpdateScrapProduct") != null && "上传成功".equals(lastToast()));
        JSONObject entity = lastRequest("UpdateScrapProduct").getJSONObject("UpdateSProductEntity");
        assertEquals("A0003", entity.getString("BarCode"));
        // The update carries the existing record's id, 7001, with the edited memo.
        assertEquals(7001, entity.getInt("ScrapProductID"));
        assertEquals("搬运磕碰", entity.getString("Remarks"));
    }

    @Test
    public void scrapTakesTheBarcodeFromTheCameraScannerAndRefusesANonNumericOne() {
        ProductScrapActivity a = open();
        // The search button opens a popup; its scan item starts CaptureActivity for a result.
        a.findViewById(R.id.search).performClick();
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.scanlay).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan =
                org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(com.braritra.activity.CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        android.content.Intent code = new android.content.Intent().putExtra("result", "A0001");
        // A camera result arrives in the result extra; A0001, accepted when typed in other tests,
        // is refused on this path and never reaches ScrapProductChack.
        org.robolectric.Shadows.shadowOf(a).receiveResult(scan.intent, android.app.Activity.RESULT_OK, code);
        assertEquals("A0001格式不匹配", lastToast());
        assertNull(StubServer.lastBody("ScrapProductChack"));

        // An all-digit code passes the check and fills the product fields as a typed one would.
        code = new android.content.Intent().putExtra("result", "10000000001");
        org.robolectric.Shadows.shadowOf(a).receiveResult(scan.intent, android.app.Activity.RESULT_OK, code);
        waitUntil(() -> "10000000001".equals(text(a, R.id.barcode)));
        assertEquals("ZB-1001", text(a, R.id.productcodetxt));
    }

    @Test
    public void scrapShowsWhyAProductCannotBeScrapped() {
        ProductScrapActivity a = open();
        // packed goods are refused by the screen's own rule (ENDMODE 2)
        ((EditText) a.findViewById(R.id.barcode_txt)).setText("A0002\n");
        waitUntil(() -> "包装后不可以报损".equals(lastAlert()));
        // No audit-status request is made, so the packed-goods rule refuses the barcode before
        // that call.
        assertNull(StubServer.lastBody("GetScrapProductAuditStatus"));
    }

    @Test
    public void scrapShowsTheServersMessageForAnUnknownBarcode() {
        ProductScrapActivity a = open();
        ((EditText) a.findViewById(R.id.barcode_txt)).setText("X9999\n");
        waitUntil(() -> "条码不存在".equals(lastAlert()));
        // The barcode display stays empty after a refused lookup.
        assertEquals("", text(a, R.id.barcode));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) a.findViewById(R.id.barcode_txt)).setText("A0001\n");   // the field takes the next scan
        waitUntil(() -> "A0001".equals(text(a, R.id.barcode)));
    }
}
