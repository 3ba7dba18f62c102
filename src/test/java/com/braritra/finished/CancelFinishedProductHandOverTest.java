/*
 * Runs the 产成品交接撤销 screen under Robolectric: a barcode set into the scan field is looked up and
 * listed, the save button sends the list as BackFinishedHandover, and the server's message is
 * shown for a barcode with no hand-over. A new scan replaces the listed barcode instead of adding
 * to it, which the save button's count 保存(1) and the single Table row confirm. The scan field is
 * given the focus on opening because the screen acts on the focused field.
 */
package com.braritra.finished;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.braritra.AppTestBase;
import com.braritra.activity.CancelFinishedProductHandOverActivity;
import com.braritra.activity.R;
import com.braritra.model.BarcodeInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** 产成品交接撤销 (menu 062202): scan a handed-over barcode (a next scan takes its place), then send it back. */
public class CancelFinishedProductHandOverTest extends AppTestBase {

    private CancelFinishedProductHandOverActivity open() {
        Intent i = new Intent(context(), CancelFinishedProductHandOverActivity.class);
        i.putExtra("title", "产成品交接撤销");
        CancelFinishedProductHandOverActivity a = Robolectric.buildActivity(CancelFinishedProductHandOverActivity.class, i).setup().get();
        // the scanner's field holds the focus, as on the terminal
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.barcodeEdt));
        return a;
    }

    @Test
    public void scannedBarcodeIsListedAndCancelled() throws Exception {
        CancelFinishedProductHandOverActivity a = open();
        // the scanner types the whole code at once
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0041");
        ListView list = a.findViewById(R.id.cancel_listview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("A0041", ((BarcodeInfo) list.getAdapter().getItem(0)).getBarcode());
        // the next scan, A0042 of the same hand-over, takes its place
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0042");
        // The wait requires a count of 1 as well as A0042, so a second scan that was appended
        // instead of replacing the first would time out here.
        waitUntil(() -> list.getAdapter().getCount() == 1 && "A0042".equals(((BarcodeInfo) list.getAdapter().getItem(0)).getBarcode()));
        Button save = a.findViewById(R.id.saveBtn);
        assertEquals("保存(1)", save.getText().toString());

        save.performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        // jsonData is itself JSON text whose Table array holds one entry per barcode sent back.
        JSONObject data = new JSONObject(lastRequest("BackFinishedHandover").getString("jsonData"));
        assertEquals(1, data.getJSONArray("Table").length());
        assertEquals("A0042", data.getJSONArray("Table").getJSONObject(0).getString("BarCode"));
        // After a successful upload the list is emptied and the count on the button drops back to
        // 0.
        assertEquals("保存(0)", save.getText().toString());
    }

    @Test
    public void barcodeWithoutHandOverShowsTheServersMessage() {
        CancelFinishedProductHandOverActivity a = open();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("X9999");
        waitUntil(() -> lastAlert() != null);
        assertEquals("条码X9999没有交接记录", lastAlert());
        // The alert has to be confirmed before the field takes the next scan, which is then listed
        // as usual.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0041");   // the field takes the next scan
        ListView list = a.findViewById(R.id.cancel_listview);
        waitUntil(() -> list.getAdapter() != null);
    }

    @Test
    public void nothingScannedIsNotSent() {
        CancelFinishedProductHandOverActivity a = open();
        a.findViewById(R.id.saveBtn).performClick();
        // idleAll runs any pending work first, so the null check below also covers a request that
        // would have been posted later.
        idleAll();
        assertEquals("条码信息不能为空", lastToast());
        assertNull(StubServer.lastBody("BackFinishedHandover"));
    }
}
