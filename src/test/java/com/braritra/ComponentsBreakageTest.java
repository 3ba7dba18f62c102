/*
 * Covers the two confirmation screens reached from the breakage menu; the sub-entry name becomes
 * the procedureName extra and the title. The scan screen looks up each component code and refuses
 * a repeated code without a request. It uploads all its rows in one ConfirmBarcodeIdnrkScrap
 * request and then empties the list. The quantity screen loads the day's rows with their confirmed
 * state. It confirms an unconfirmed scan at once, offers to revoke a confirmed one, and cuts a
 * typed quantity to three decimals. Request payloads arrive as a JSON string under jsonData, which
 * confirmData parses.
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
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.braritra.activity.ComponentsBreakageQuantityOkActivity;
import com.braritra.activity.ComponentsBreakageScanOkActivity;
import com.braritra.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Components breakage (menu 配件报损): scan a component's code to confirm it, or confirm a day's quantities. */
public class ComponentsBreakageTest extends AppTestBase {

    /**
     * The confirm operation nests its payload as a string under jsonData, so the last such body is
     * parsed a second time here.
     */
    static JSONObject confirmData() throws Exception {
        return new JSONObject(lastRequest("ConfirmBarcodeIdnrkScrap").getString("jsonData"));
    }

    @Test
    public void scanConfirmsAScannedComponent() throws Exception {
        Intent i = fromMenu("配件报损", "配件扫描");
        assertEquals("配件扫描", i.getStringExtra("procedureName"));
        ComponentsBreakageScanOkActivity a = open(ComponentsBreakageScanOkActivity.class, i);
        assertEquals("配件扫描", text(a, R.id.title));
        // Saving an empty list is refused before any upload.
        click(a, R.id.saveBtn);
        assertEquals("条码信息不能为空", lastToast());
        enter(a, R.id.barcodetxt, "P0001");
        // P0001 belongs to product A0007, and its lookup is sent with ConfirmFlag 1.
        waitUntil(() -> rows(a, R.id.cancel_listview) == 1);
        assertEquals("P0001", text(a, R.id.codetxt));
        assertEquals("A0007", text(a, R.id.barcode));
        assertEquals(1, new JSONObject(lastRequest("GetBarcodeIdnrkScrap").getString("jsonData")).getInt("ConfirmFlag"));
        // another component of the same product passes; the same component again is refused unsent
        enter(a, R.id.barcodetxt, "P0003");
        waitUntil(() -> rows(a, R.id.cancel_listview) == 2);
        // The repeat is caught against the list, so lookups stay at 2, one for each distinct code.
        enter(a, R.id.barcodetxt, "P0001");
        assertEquals("条码P0001重复", lastToast());
        assertEquals(2, StubServer.requests().stream().filter(r -> r.op.equals("GetBarcodeIdnrkScrap")).count());
        click(a, R.id.saveBtn);
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject data = confirmData();
        assertEquals(1, data.getInt("ConfirmFlag"));
        // Table1 is itself a JSON string inside jsonData. Its rows keep scan order, SCRAPID 501
        // then 503.
        JSONArray table = new JSONArray(data.getString("Table1"));
        assertEquals(2, table.length());
        assertEquals("501", table.getJSONObject(0).getString("SCRAPID"));
        assertEquals("503", table.getJSONObject(1).getString("SCRAPID"));
        // The list is emptied after the upload succeeds.
        assertEquals(0, rows(a, R.id.cancel_listview));
    }

    @Test
    public void scanShowsAnUnknownComponent() {
        ComponentsBreakageScanOkActivity a = open(ComponentsBreakageScanOkActivity.class, fromMenu("配件报损", "返修扫描"));
        assertEquals("返修扫描", text(a, R.id.title));
        enter(a, R.id.barcodetxt, "X9999");
        // An unknown code brings an alert, and no row is added.
        waitUntil(() -> "配件条码不存在".equals(lastAlert()));
        assertEquals(0, rows(a, R.id.cancel_listview));
        // the field takes the next scan
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(a.findViewById(R.id.barcodetxt).isEnabled());
        enter(a, R.id.barcodetxt, "P0001");
        waitUntil(() -> rows(a, R.id.cancel_listview) == 1);
    }

    @Test
    public void quantityConfirmsTheDaysCheckedComponents() throws Exception {
        ComponentsBreakageQuantityOkActivity a = open(ComponentsBreakageQuantityOkActivity.class, fromMenu("配件报损", "配件数量"));
        assertEquals("配件数量", text(a, R.id.title));
        // Opening the screen loads the day's two rows.
        waitUntil(() -> rows(a, R.id.cancel_listview) == 2);
        JSONObject query = new JSONObject(lastRequest("GetBarcodeIdnrkScrap").getString("jsonData"));
        // The query's CreateTime is the date shown in tvOkDate, and the upload below sends that
        // same date back.
        assertEquals(text(a, R.id.tvOkDate), query.getString("CreateTime"));
        // the day's list checks what the server marks confirmed (ISCONFIRM 1)
        assertTrue(((CheckBox) row(a, R.id.cancel_listview, 0).findViewById(R.id.mouldInfoChecked)).isChecked());
        assertTrue(!((CheckBox) row(a, R.id.cancel_listview, 1).findViewById(R.id.mouldInfoChecked)).isChecked());
        // Quantities are shown with three decimals.
        assertEquals("2.000", text(row(a, R.id.cancel_listview, 0), R.id.mengesum));
        click(a, R.id.saveBtn);
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject data = confirmData();
        JSONArray rows = new JSONArray(data.getString("Table1"));
        // Only the checked row goes up: SCRAPID 501, with MENGESUM 2.0.
        assertEquals(1, rows.length());
        assertEquals("501", rows.getJSONObject(0).getString("SCRAPID"));
        assertEquals(2.0, rows.getJSONObject(0).getDouble("MENGESUM"), 0);
        assertEquals(query.getString("CreateTime"), data.getString("CreateTime"));
    }

    @Test
    public void quantityConfirmsAScannedComponentOrOffersToRevokeAConfirmedOne() throws Exception {
        ComponentsBreakageQuantityOkActivity a = open(ComponentsBreakageQuantityOkActivity.class, fromMenu("配件报损", "配件数量"));
        waitUntil(() -> rows(a, R.id.cancel_listview) == 2);
        // an unconfirmed component's scan sends its confirmation at once
        enter(a, R.id.barcodetxt, "P0001");
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject scanned = confirmData();
        assertEquals(1, scanned.getInt("ConfirmFlag"));
        assertEquals("501", new JSONArray(scanned.getString("Table1")).getJSONObject(0).getString("SCRAPID"));
        // Clears the earlier success toast, so the next wait cannot be met by the old one.
        ShadowToast.reset();
        enter(a, R.id.barcodetxt, "P0002");
        // P0002 is already confirmed, so its scan asks whether to revoke instead of uploading.
        waitUntil(() -> "该组件已确认，是否撤销？".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        // Accepting the dialog uploads with ConfirmFlag 2, against 1 for a confirmation.
        assertEquals(2, confirmData().getInt("ConfirmFlag"));
    }

    @Test
    @Config(qualifiers = "h800dp") // both rows on the screen
    public void quantityTypedInTheFirstRowIsCutInThatRow() throws Exception {
        ComponentsBreakageQuantityOkActivity a = open(ComponentsBreakageQuantityOkActivity.class, fromMenu("配件报损", "配件数量"));
        waitUntil(() -> rows(a, R.id.cancel_listview) == 2);
        ListView l = (ListView) a.findViewById(R.id.cancel_listview);
        // Both rows are laid out, so getChildAt reaches each row's quantity field.
        EditText first = (EditText) l.getChildAt(0).findViewById(R.id.mengesumOk);
        // The row's field takes focus first, as when the user taps into it.
        assertTrue(first.requestFocus());
        first.setText("1.23456");
        // 1.23456 is cut to 1.234, not rounded to 1.235.
        assertEquals("1.234", first.getText().toString());
        // The second row keeps 1.000, so the cut applies only to the row being edited.
        assertEquals("1.000", ((EditText) l.getChildAt(1).findViewById(R.id.mengesumOk)).getText().toString());
        click(a, R.id.saveBtn);
        waitUntil(() -> "上传成功".equals(lastToast()));
        // The upload carries the cut value 1.234 for the first row.
        assertEquals(1.234, new JSONArray(confirmData().getString("Table1")).getJSONObject(0).getDouble("MENGESUM"), 0);
    }
}
