/*
 * Opens the single-product and whole-plate order-change screens through the shared WarehouseTest
 * helpers, each with the title extra from titled, and checks the order spinner, the scanned rows
 * and the save requests. A barcode's handover rows must load and an order must be chosen before a
 * save goes through. On the single screen the order is typed into orderEdt, which selects the
 * matching spinner entry. On the plate screen the spinner is picked, which fills orderEdt. Both
 * screens answer a barcode without a handover record with an alert, and take the next scan once it
 * is dismissed.
 */
package com.braritra;

import static com.braritra.WarehouseTest.click;
import static com.braritra.WarehouseTest.enter;
import static com.braritra.WarehouseTest.open;
import static com.braritra.WarehouseTest.row;
import static com.braritra.WarehouseTest.rows;
import static com.braritra.WarehouseTest.text;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.braritra.activity.ChangeOrderNoActivity;
import com.braritra.activity.R;
import com.braritra.activity.WholePlateChangeOrderNoActivity;
import com.braritra.model.Order;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Order-number changes of handed-over products. Nothing in the program opens these two screens:
 * they are started by their Intent with a "title" extra.
 */
public class ChangeOrderNoTest extends AppTestBase {

    /**
     * Builds the Intent these screens are started with; the title extra becomes the screen's
     * title, as the tests assert.
     */
    static Intent titled(Class<?> cls, String title) {
        return new Intent(context(), cls).putExtra("title", title);
    }

    @Test
    public void aHandedOverProductGetsAnotherOrder() throws Exception {
        ChangeOrderNoActivity a = open(ChangeOrderNoActivity.class, titled(ChangeOrderNoActivity.class, "更改订单号"));
        assertEquals("更改订单号", text(a, R.id.title));
        Spinner orders = (Spinner) a.findViewById(R.id.orderSpinner);
        // the open orders (VALUEFLAG 1) after the prompt
        waitUntil(() -> orders.getCount() == 3);
        // With only the prompt entry chosen, the save is refused with a toast asking for an order.
        click(a, R.id.saveBtn);
        assertEquals("请选择订单", lastToast());

        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0020");
        // Setting the text alone, with no newline or keyboard action, starts the lookup, which
        // returns one row for A0020.
        waitUntil(() -> rows(a, R.id.orderlst) == 1);
        assertEquals("A0020", lastRequest("CancelFinishedHandoverBarcode").getString("barcode"));
        // After the scan, the spinner shows SO-20261201 as the selected order.
        assertEquals("SO-20261201", ((Order) orders.getSelectedItem()).getOrderNo());
        // The row shows the finished barcode F0020 for the scanned A0020.
        assertEquals("F0020", text(row(a, R.id.orderlst, 0), R.id.tvFinishedBarcode));

        enter(a, R.id.orderEdt, "SO-20261202");
        idleAll();
        // Typing an order number into orderEdt selects the matching spinner entry.
        assertEquals("SO-20261202", ((Order) orders.getSelectedItem()).getOrderNo());
        click(a, R.id.saveBtn);
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject save = lastRequest("SaveChangeFinishedHandoverByBarcode");
        // The save sends the chosen order's id, 102, rather than its number.
        assertEquals("102", save.getString("orderid"));
        assertEquals("A0020", save.getString("barcode"));
        // A successful save empties the list for the next product.
        assertEquals(0, rows(a, R.id.orderlst));
    }

    @Test
    public void aProductWithoutHandOverIsShown() {
        ChangeOrderNoActivity a = open(ChangeOrderNoActivity.class, titled(ChangeOrderNoActivity.class, "更改订单号"));
        EditText barcode = (EditText) a.findViewById(R.id.barcodeEdt);
        barcode.setText("X9999");
        // X9999 has no handover record; the alert says so and no row is added.
        waitUntil(() -> "此条码没有交接记录".equals(lastAlert()));
        assertEquals(0, rows(a, R.id.orderlst));
        // the field takes the next scan
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        barcode.setText("A0020");
        waitUntil(() -> rows(a, R.id.orderlst) == 1);
    }

    @Test
    public void aWholePlateGetsAnotherOrder() throws Exception {
        WholePlateChangeOrderNoActivity a = open(WholePlateChangeOrderNoActivity.class,
                titled(WholePlateChangeOrderNoActivity.class, "整板更改订单号"));
        assertEquals("整板更改订单号", text(a, R.id.title));
        Spinner orders = (Spinner) a.findViewById(R.id.orderSpinner);
        waitUntil(() -> orders.getCount() == 3);
        // one scanned barcode brings the whole plate
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0021");
        // Two rows come back for one scan, because A0021 shares its plate with A0022. The save
        // button shows that count in brackets.
        waitUntil(() -> rows(a, R.id.orderlst) == 2);
        assertEquals("保存(2)", text(a, R.id.saveBtn));
        // The lookup body holds its payload as a JSON string under jsonData, so the string is
        // parsed a second time.
        assertEquals("A0021", new JSONObject(lastRequest("GetHandoveredBarcode").getString("jsonData")).getString("barcode"));
        assertEquals("A0022", text(row(a, R.id.orderlst, 1), R.id.tvBarcode));
        click(a, R.id.saveBtn);
        assertEquals("请选择订单", lastToast());
        // Picking spinner position 2 fills orderEdt with that order's number.
        orders.setSelection(2);
        idleAll();
        assertEquals("SO-20261202", text(a, R.id.orderEdt));
        click(a, R.id.saveBtn);
        waitUntil(() -> "保存成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("SetHandoveredOrder").getString("jsonData"));
        assertEquals("102", data.getString("orderID"));
        // All the plate's barcodes go in one request, joined with commas in list order, under
        // order id 102.
        assertEquals("A0021,A0022", data.getString("barcodes"));
        // The count drops to 0 once the list is cleared after saving.
        assertEquals("保存(0)", text(a, R.id.saveBtn));

        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("X9999");
        waitUntil(() -> "此条码没有交接记录".equals(lastAlert()));
        // the field takes the next scan
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0021");
        waitUntil(() -> rows(a, R.id.orderlst) == 2);
    }

    @Test
    public void aBarcodeOnNoPlateLeavesTheFieldOpenForTheNextScan() {
        WholePlateChangeOrderNoActivity a = open(WholePlateChangeOrderNoActivity.class,
                titled(WholePlateChangeOrderNoActivity.class, "整板更改订单号"));
        waitUntil(() -> ((Spinner) a.findViewById(R.id.orderSpinner)).getCount() == 3);
        EditText barcode = (EditText) a.findViewById(R.id.barcodeEdt);
        barcode.setText("A0001");
        // A0001 is on no plate. The test only waits for the field to be enabled again, then scans
        // a plate barcode.
        waitUntil(barcode::isEnabled);
        barcode.setText("A0021");
        waitUntil(() -> rows(a, R.id.orderlst) == 2);
    }
}
