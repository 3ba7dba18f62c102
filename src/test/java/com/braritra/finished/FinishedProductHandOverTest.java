/*
 * Exercises FinishedProductHandOverActivity the way an operator uses it. open() waits until the
 * order spinner has an adapter, which is filled from the server. The order spinner and barcode
 * field live in the list's header, so head() reaches them through the adapter, and scanned()
 * counts only the wrapped rows. Setting the barcode field's text starts the lookup without any key
 * press. A known code adds a row, and an unknown one shows the server's message in an AlertDialog.
 * Saving requires a chosen order; a successful save sends SaveFinishedHandover and clears the
 * rows.
 */
package com.braritra.finished;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.braritra.AppTestBase;
import com.braritra.activity.FinishedProductHandOverActivity;
import com.braritra.activity.FinishedProductHandOverSumReportActivity;
import com.braritra.activity.R;
import com.braritra.model.BarcodeInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** 产成品交接 (menu 062201): choose the order, scan the finished products, save the hand-over. */
public class FinishedProductHandOverTest extends AppTestBase {

    private FinishedProductHandOverActivity open() {
        Intent i = new Intent(context(), FinishedProductHandOverActivity.class);
        i.putExtra("title", "产成品交接");
        FinishedProductHandOverActivity a = Robolectric.buildActivity(FinishedProductHandOverActivity.class, i).setup().get();
        // Until the orders have loaded, selecting one in the tests would have nothing to select.
        waitUntil(() -> ((Spinner) head(a).findViewById(R.id.orderSpinner)).getAdapter() != null);
        return a;
    }

    /** Order, SAP target and barcode fields are the list's header view. */
    private static View head(FinishedProductHandOverActivity a) {
        ListView list = a.findViewById(R.id.handoverlst);
        return list.getAdapter().getView(0, null, list);
    }

    private static int scanned(FinishedProductHandOverActivity a) {
        ListView list = a.findViewById(R.id.handoverlst);
        // Header rows are not counted, so 0 means nothing has been scanned yet.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void scannedProductsAreHandedOverToTheChosenOrder() throws Exception {
        FinishedProductHandOverActivity a = open();
        Spinner orders = head(a).findViewById(R.id.orderSpinner);
        assertEquals(3, orders.getAdapter().getCount()); // 请选择订单 + the two open orders
        // Position 0 is the prompt, so position 1 is the first open order; the saved OrderID 101
        // below follows from this choice.
        orders.setSelection(1);
        ((EditText) head(a).findViewById(R.id.barcodeEdt)).setText("A0041");
        waitUntil(() -> scanned(a) == 1);
        ListView list = a.findViewById(R.id.handoverlst);
        // On the outer adapter, item 0 is the header, so item 1 is the first scanned row. Scanned
        // code A0041 shows as finished barcode F0041.
        assertEquals("F0041", ((BarcodeInfo) list.getAdapter().getItem(1)).getFinishedBarCode());

        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "保存成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("SaveFinishedHandover").getString("jsonData"));
        assertEquals("101", data.getString("OrderID"));
        assertEquals("A0041", data.getJSONArray("Table").getJSONObject(0).getString("BarCode"));
        // After a successful save the scanned rows are emptied, ready for the next hand-over.
        assertEquals(0, scanned(a));
    }

    @Test
    public void unknownBarcodeShowsTheServersMessage() {
        FinishedProductHandOverActivity a = open();
        ((EditText) head(a).findViewById(R.id.barcodeEdt)).setText("X9999");
        waitUntil(() -> lastAlert() != null);
        assertEquals("条码X9999不存在", lastAlert());
        assertEquals(0, scanned(a));
        // The alert is dismissed with its positive button before the next scan, and the lines that
        // follow check that the field still accepts input afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) head(a).findViewById(R.id.barcodeEdt)).setText("A0041");   // the field takes the next scan
        waitUntil(() -> scanned(a) == 1);
    }

    @Test
    public void saveWithoutAnOrderIsRefused() {
        FinishedProductHandOverActivity a = open();
        ((EditText) head(a).findViewById(R.id.barcodeEdt)).setText("A0041");
        waitUntil(() -> scanned(a) == 1);
        a.findViewById(R.id.saveBtn).performClick();
        // The refusal happens during the click, so a single idle round is enough. The null body
        // below shows that no save request was sent.
        idleAll();
        assertEquals("请选择订单", lastToast());
        assertNull(StubServer.lastBody("SaveFinishedHandover"));
    }

    @Test
    public void statisticsLinkOpensTheSummaryReport() {
        FinishedProductHandOverActivity a = open();
        // frequencyclearid is the 统计 link; the click only records the started intent, so the
        // summary activity is not created here.
        a.findViewById(R.id.frequencyclearid).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FinishedProductHandOverSumReportActivity.class.getName(), next.getComponent().getClassName());
    }
}
