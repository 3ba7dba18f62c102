/*
 * Robolectric tests for the trademark screen, driven through the list's header row, which holds
 * the trademark spinner and the barcode field. open waits for the spinner to be filled, head
 * returns that live header, and scanned counts the listed products without the header. Each test
 * picks a trademark, scans, then checks the list and the SetFinishedLogo request or the alert
 * shown.
 */
package com.braritra.finished;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.braritra.AppTestBase;
import com.braritra.activity.FinishedProductTrademarkActivity;
import com.braritra.activity.R;
import com.braritra.model.BarcodeInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** 产成品商标 (menu 062201商标): choose a trademark, scan a finished product (a next scan takes its place), set its trademark. */
public class FinishedProductTrademarkTest extends AppTestBase {

    private FinishedProductTrademarkActivity open() {
        Intent i = new Intent(context(), FinishedProductTrademarkActivity.class);
        FinishedProductTrademarkActivity a = Robolectric.buildActivity(FinishedProductTrademarkActivity.class, i).setup().get();
        // Tests choose a trademark by position, which needs the spinner's adapter, so opening
        // waits until it is set.
        waitUntil(() -> ((Spinner) head(a).findViewById(R.id.trademarkSpinner)).getAdapter() != null);
        return a;
    }

    private static View head(FinishedProductTrademarkActivity a) {
        ListView list = a.findViewById(R.id.trademarklst);
        // Position 0 is the header; for a header, getView returns the header view itself, so
        // finding views in it reaches the live controls.
        return list.getAdapter().getView(0, null, list);
    }

    private static int scanned(FinishedProductTrademarkActivity a) {
        ListView list = a.findViewById(R.id.trademarklst);
        // The wrapped adapter leaves out the header, so this counts only scanned products.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void scannedProductGetsTheChosenTrademark() throws Exception {
        FinishedProductTrademarkActivity a = open();
        ((Spinner) head(a).findViewById(R.id.trademarkSpinner)).setSelection(1);
        ((EditText) head(a).findViewById(R.id.barcodeEdt)).setText("A0041");
        waitUntil(() -> scanned(a) == 1);
        // the next scan, A0042 of the same hand-over, takes its place
        ((EditText) head(a).findViewById(R.id.barcodeEdt)).setText("A0042");
        ListView list = a.findViewById(R.id.trademarklst);
        // Position 1 is the first product after the header; a count still of 1 with A0042 there
        // shows the scan replaced A0041 rather than being added.
        waitUntil(() -> scanned(a) == 1 && "A0042".equals(((BarcodeInfo) list.getAdapter().getItem(1)).getBarcode()));

        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "保存成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("SetFinishedLogo").getString("jsonData"));
        // Spinner position 1 is expected to arrive as logoid "2".
        assertEquals("2", data.getString("logoid"));
        // Only the replacing barcode is sent; the replaced A0041 is not.
        assertEquals("A0042", data.getString("barcodes"));
    }

    @Test
    public void unknownBarcodeShowsTheServersMessage() {
        FinishedProductTrademarkActivity a = open();
        ((EditText) head(a).findViewById(R.id.barcodeEdt)).setText("X9999");
        waitUntil(() -> lastAlert() != null);
        assertEquals("条码X9999不存在", lastAlert());
    }
}
