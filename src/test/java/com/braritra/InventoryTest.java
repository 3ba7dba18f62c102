/*
 * Robolectric tests of the work-in-progress stock-take screen and its picker, built on
 * WarehouseTest's static helpers. The first test chains the picker's result back into the screen
 * and then scans a known and an unknown barcode. The second checks that the picker refuses a
 * malformed date before sending any search.
 */
package com.braritra;

import static com.braritra.WarehouseTest.click;
import static com.braritra.WarehouseTest.fromMenu;
import static com.braritra.WarehouseTest.open;
import static com.braritra.WarehouseTest.rows;
import static com.braritra.WarehouseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.braritra.activity.InventoryActivity;
import com.braritra.activity.InventorySearchActivity;
import com.braritra.activity.R;

import org.junit.Test;

import stub.StubServer;

/** Work-in-progress stock-take (menu 在产盘点): pick a stock-take, scan barcodes into it. */
public class InventoryTest extends AppTestBase {

    @Test
    public void picksAStockTakeAndCountsABarcode() throws Exception {
        InventoryActivity a = open(InventoryActivity.class, fromMenu("在产盘点", null));
        assertEquals("在产盘点", text(a, R.id.title));
        // a barcode before a stock-take is chosen is refused
        ((EditText) a.findViewById(R.id.barcodetxt)).setText("A0005\n");
        // The barcode is refused at once, with no wait, since no stock-take has been picked.
        assertEquals("盘点单号不能为空", lastToast());

        click(a, R.id.Search);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        InventorySearchActivity s = open(InventorySearchActivity.class, pick);
        click(s, R.id.inventorySearch);
        waitUntil(() -> rows(s, R.id.inventorylist) == 1);
        ListView l = (ListView) s.findViewById(R.id.inventorylist);
        l.performItemClick(l.getChildAt(0), 0, 0);
        assertEquals(103, shadowOf(s).getResultCode());
        // The picker's result code 103 and its result Intent are handed to the screen, matched by
        // the Intent that started the picker.
        shadowOf(a).receiveResult(pick, 103, shadowOf(s).getResultIntent());
        waitUntil(() -> "35".equals(text(a, R.id.totalCount)));
        assertEquals("PD202612", text(a, R.id.inventorytxt));
        assertEquals("十二月在产盘点", text(a, R.id.inventoryNameTxt));
        // The display request sends the number of the picked stock-take.
        assertEquals("PD202612", lastRequest("InventoryInfoDisplay").getString("incheckedno"));

        ((EditText) a.findViewById(R.id.barcodetxt)).setText("A0005\n");
        waitUntil(() -> "上传成功".equals(lastToast()));
        // The scan sends the id of the picked stock-take, 41, together with the scanned barcode.
        assertEquals(41, lastRequest("InventoryValid").getInt("InCheckedID"));
        assertEquals("A0005", lastRequest("InventoryValid").getString("BarCode"));
        // After this scan, both the checked count and the detail list show 2.
        assertEquals("2", text(a, R.id.checkedcount));
        assertEquals(2, rows(a, R.id.inventory_detail));

        ((EditText) a.findViewById(R.id.barcodetxt)).setText("X9999\n");
        waitUntil(() -> "条码不存在".equals(lastAlert()));
    }

    @Test
    public void theStockTakeSearchRefusesADateOfAnotherForm() {
        InventoryActivity a = open(InventoryActivity.class, fromMenu("在产盘点", null));
        click(a, R.id.Search);
        InventorySearchActivity s = open(InventorySearchActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
        ((EditText) s.findViewById(R.id.datetxt)).setText("2026-2-3");
        click(s, R.id.inventorySearch);
        assertEquals("日期格式不正确", lastToast());
        // No stock-take search request was recorded, so the refusal comes before any server call.
        assertNull(StubServer.lastBody("GetAllInChecked"));
    }
}
