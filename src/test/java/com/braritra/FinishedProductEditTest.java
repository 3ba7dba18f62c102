/*
 * Covers the finished-product edit screen. A scanned barcode's inspection records are read from
 * the stub server, and one record opens FinishedProductCheckCollectActivity. That screen's save is
 * checked both by its request body and by the result handed back to the edit screen, which must
 * then read the records again. openWithA0001 gives the tests a screen that already shows A0001's
 * record. The network-error test points the server port preference at a closed local port before
 * the screen is built.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.activity.FinishedProductCheckCollectActivity;
import com.braritra.activity.FinishedProductEditActivity;
import com.braritra.activity.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stub.StubServer;

/**
 * The finished-product edit (menu 0625): the barcode's inspection records, one opened in
 * FinishedProductCheckCollectActivity to change its defects and save them.
 */
public class FinishedProductEditTest extends AppTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns only after check_barcode shows A0001, so callers get a screen with the lookup answer
     * already applied.
     */
    private FinishedProductEditActivity openWithA0001() {
        FinishedProductEditActivity a = Robolectric.buildActivity(FinishedProductEditActivity.class).setup().get();
        EditText barcode = a.findViewById(R.id.barcodeEdt);
        barcode.setText("A0001");
        pressKeyboardAction(barcode);
        waitUntil(() -> "A0001".equals(text(a, R.id.check_barcode)));
        return a;
    }

    @Test
    public void editShowsTheRecordsAndSavesTheChangedDefects() throws Exception {
        FinishedProductEditActivity a = openWithA0001();
        assertEquals("ZB-1001", text(a, R.id.check_goods_code));
        assertEquals("A0001", new JSONObject(lastRequest("GetDefectData").getString("jsonData")).getString("barcode"));
        ListView records = a.findViewById(R.id.message_listview);
        // Header views count in the adapter, so they are subtracted to get the number of records.
        assertEquals(1, records.getAdapter().getCount() - records.getHeaderViewsCount());

        // Position 1 is the first record when a single header sits at position 0.
        records.performItemClick(null, 1, 1);
        // The started Intent is taken and then used to build the detail screen, so the extras
        // chosen by the click reach it.
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(FinishedProductCheckCollectActivity.class.getName(), open.getComponent().getClassName());

        FinishedProductCheckCollectActivity c = FinishedGoodsStatusTest.focusOn(
                Robolectric.buildActivity(FinishedProductCheckCollectActivity.class, open).setup().get(), R.id.bugnoEdt);
        assertEquals("成品检验(改判)", text(c, R.id.title));
        assertEquals("A0001", text(c, R.id.check_barcode));
        ListView defects = c.findViewById(R.id.listview);
        assertEquals(1, defects.getAdapter().getCount());

        c.findViewById(R.id.check_save).performClick();
        // Saving finishes the detail screen. Waiting on isFinishing as well as the request ensures
        // the result code is set before it is read.
        waitUntil(() -> StubServer.lastBody("SaveDefectData") != null && c.isFinishing());
        assertEquals(101, shadowOf(c).getResultCode());
        // jsonData nests the record under ProductionDataEntity, with its defects in the
        // ProductionDefects array.
        JSONObject entity = new JSONObject(lastRequest("SaveDefectData").getString("jsonData"))
                .getJSONObject("ProductionDataEntity");
        assertEquals("9001", entity.getString("ProductionDataID"));
        assertEquals("D01", entity.getJSONArray("ProductionDefects").getJSONObject(0).getString("DefectCode"));

        // back on the edit screen, the records of the barcode are read again
        StubServer.clearRequests();
        // The requests were cleared just before, so the wait below succeeds only on a
        // GetDefectData request sent after the edit screen receives code 101 and the detail
        // screen's result Intent.
        shadowOf(a).receiveResult(open, 101, shadowOf(c).getResultIntent());
        waitUntil(() -> StubServer.lastBody("GetDefectData") != null && "A0001".equals(text(a, R.id.check_barcode)));
    }

    @Test
    public void editShowsTheServersMessageForAnUnknownBarcode() {
        FinishedProductEditActivity a = Robolectric.buildActivity(FinishedProductEditActivity.class).setup().get();
        EditText barcode = a.findViewById(R.id.barcodeEdt);
        barcode.setText("X9999");
        pressKeyboardAction(barcode);
        waitUntil(() -> "条码不存在或没有成品检验记录".equals(lastAlert()));
    }

    @Test
    public void editTakesAFreshScanAfterANetworkError() throws Exception {
        // Port 0 lets the system pick a free port. The socket closes when the try block ends, so
        // nothing listens there and connections to it fail.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            // commit writes the preference synchronously, before the screen is built and reads it.
            prefs().edit().putString("ServerAddress_duankou", String.valueOf(s.getLocalPort())).commit();
        }
        FinishedProductEditActivity a = Robolectric.buildActivity(FinishedProductEditActivity.class).setup().get();
        EditText barcode = a.findViewById(R.id.barcodeEdt);
        // After the failed request, the field must be enabled and empty again, ready for a fresh
        // scan.
        barcode.setText("A0001\n");
        waitUntil(() -> "网络连接异常".equals(lastToast()));
        assertTrue(barcode.isEnabled());
        assertEquals("", barcode.getText().toString());
    }

    @Test
    public void recordsWithoutGoodsTotalsAreListed() {
        FinishedProductEditActivity a = Robolectric.buildActivity(FinishedProductEditActivity.class).setup().get();
        EditText barcode = a.findViewById(R.id.barcodeEdt);
        barcode.setText("A0002");
        pressKeyboardAction(barcode);
        ListView records = a.findViewById(R.id.message_listview);
        waitUntil(() -> records.getAdapter().getCount() - records.getHeaderViewsCount() == 1);
    }

    @Test
    public void checkCollectRefusesAnUnknownDefectNumber() {
        FinishedProductEditActivity a = openWithA0001();
        ListView records = a.findViewById(R.id.message_listview);
        records.performItemClick(null, 1, 1);
        FinishedProductCheckCollectActivity c = FinishedGoodsStatusTest.focusOn(Robolectric.buildActivity(
                FinishedProductCheckCollectActivity.class, shadowOf(a).getNextStartedActivity()).setup().get(), R.id.bugnoEdt);
        EditText bugno = c.findViewById(R.id.bugnoEdt);
        bugno.setText("999");
        pressKeyboardAction(bugno);
        waitUntil(() -> "缺陷编号不存在".equals(lastAlert()));
        // The defect name stays empty when the number is refused.
        assertTrue(text(c, R.id.bugnametxt).isEmpty());
    }
}
