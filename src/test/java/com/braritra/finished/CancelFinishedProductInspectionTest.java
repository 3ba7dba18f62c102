/*
 * Runs the 撤销成检 screen under Robolectric: a barcode ending in a newline is looked up with
 * GetFinishedCancleData and its finished-product check is shown as one list row. A next scan
 * replaces that row, and the row's delete button sends FinishedCancleData for its production data
 * ID. A barcode without a check leaves the list without an adapter.
 */
package com.braritra.finished;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.CancelFinishedProductInspectionActivity;
import com.braritra.activity.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** 撤销成检 (menu 06200302): scan a barcode, its finished-product check is listed (a next scan lists the next), 撤销 cancels it. */
public class CancelFinishedProductInspectionTest extends AppTestBase {

    private CancelFinishedProductInspectionActivity open() {
        Intent i = new Intent(context(), CancelFinishedProductInspectionActivity.class);
        i.putExtra("title", "撤销成检");
        return Robolectric.buildActivity(CancelFinishedProductInspectionActivity.class, i).setup().get();
    }

    @Test
    public void scannedCheckIsListedAndCancelled() throws Exception {
        CancelFinishedProductInspectionActivity a = open();
        ((EditText) a.findViewById(R.id.edt_scan_code)).setText("A0031\n");
        ListView list = a.findViewById(R.id.message_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView builds the row straight from the adapter, so the texts can be read without
        // laying out the ListView.
        View row = list.getAdapter().getView(0, null, list);
        // On this row tv_bar_code holds the checker's name and tv_user_code the procedure name,
        // not what their ids suggest.
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_bar_code)).getText().toString());
        assertEquals("成品检验", ((TextView) row.findViewById(R.id.tv_user_code)).getText().toString());

        // the next scan lists that product's check in place of the first
        ((EditText) a.findViewById(R.id.edt_scan_code)).setText("A0032\n");
        waitUntil(() -> list.getAdapter().getCount() == 1
                && "李四".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_bar_code)).getText().toString()));
        // The delete button cancels the row now listed, A0032's check, whose production data ID
        // 3002 is sent as a string inside jsonData.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> "撤销成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("FinishedCancleData").getString("jsonData"));
        assertEquals("3002", data.getString("productionDataID"));
    }

    @Test
    public void barcodeWithoutCheckListsNothing() {
        CancelFinishedProductInspectionActivity a = open();
        ((EditText) a.findViewById(R.id.edt_scan_code)).setText("X9999\n");
        // The lookup is answered but sets no adapter; idleAll lets any follow-up work run before
        // that is checked.
        waitUntil(() -> stub.StubServer.lastBody("GetFinishedCancleData") != null);
        idleAll();
        ListView list = a.findViewById(R.id.message_listview);
        assertEquals(null, list.getAdapter());
    }
}
