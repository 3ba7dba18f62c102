/*
 * Tests the spot-check screen and its records screen, both opened from the home menu with
 * WarehouseTest's helpers. The first test enters barcodes: an empty one is refused, and a known
 * one is uploaded with the typed check result and shown as a row. An unknown one raises an alert.
 * The second test searches records by goods code and the default begin date, then reads the
 * returned row.
 */
package com.braritra;

import static com.braritra.WarehouseTest.click;
import static com.braritra.WarehouseTest.enter;
import static com.braritra.WarehouseTest.fromMenu;
import static com.braritra.WarehouseTest.open;
import static com.braritra.WarehouseTest.row;
import static com.braritra.WarehouseTest.rows;
import static com.braritra.WarehouseTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.braritra.activity.R;
import com.braritra.activity.SpotCheckActivity;
import com.braritra.activity.SpotCheckRecordActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Online spot checks of finished products (menu 062601 抽查) and their records (menu 0626 抽查记录). */
public class SpotCheckTest extends AppTestBase {

    @Test
    public void aScannedBarcodeIsSavedWithTheCheckResult() throws Exception {
        SpotCheckActivity a = open(SpotCheckActivity.class, fromMenu(null, "抽查"));
        assertEquals("品保抽查", text(a, R.id.title));
        // An empty barcode is refused with a toast before any request.
        enter(a, R.id.edt_barcode, "");
        assertEquals("条码不能为空", lastToast());
        ((EditText) a.findViewById(R.id.edtSpotCheckResult)).setText("釉面针孔");
        // The check result was typed before the scan, so it travels with this barcode as remarks.
        enter(a, R.id.edt_barcode, "A0001");
        waitUntil(() -> rows(a, R.id.spotcheck_listview) == 1);
        assertEquals("上传成功", lastToast());
        // The request's jsonData field holds JSON as a string, which is parsed again to read its
        // fields.
        JSONObject data = new JSONObject(lastRequest("AutoSaveQASpotCheck").getString("jsonData"));
        assertEquals("A0001", data.getString("barcode"));
        assertEquals("釉面针孔", data.getString("remarks"));
        // The row's mould code and grouting date come from the server's reply, not from the scan.
        assertEquals("M-0101", text(row(a, R.id.spotcheck_listview, 0), R.id.tvMouldCode));
        assertEquals("2026-12-01", text(row(a, R.id.spotcheck_listview, 0), R.id.tvGroutingDate));

        enter(a, R.id.edt_barcode, "X9999");
        waitUntil(() -> "此条码不存在".equals(lastAlert()));
    }

    @Test
    public void recordsAreSearchedByDate() throws Exception {
        SpotCheckRecordActivity a = open(SpotCheckRecordActivity.class, fromMenu(null, "抽查记录"));
        assertEquals("抽查记录", text(a, R.id.title));
        // The default begin time is read from the screen, so the request can be compared with
        // whatever date the test runs on.
        String today = text(a, R.id.tvBeginTime);
        ((EditText) a.findViewById(R.id.edt_goodscode)).setText("ZB-1001");
        click(a, R.id.btnSearch);
        waitUntil(() -> rows(a, R.id.spot_check_record_listview) == 1);
        JSONObject data = new JSONObject(lastRequest("GetAllQASpotCheck").getString("jsonData"));
        assertEquals("ZB-1001", data.getString("goodscode"));
        assertEquals(today, data.getString("checktimebegin"));
        // The request uses the logged-in user, while the returned row shows U002 as the user who
        // did the check.
        assertEquals("U001", data.getString("usercode"));
        assertEquals("釉面针孔", text(row(a, R.id.spot_check_record_listview, 0), R.id.tvRemarks));
        assertEquals("U002", text(row(a, R.id.spot_check_record_listview, 0), R.id.tvCheckUserCode));
    }
}
