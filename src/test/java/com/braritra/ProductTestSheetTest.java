/*
 * Drives the product test sheet screen through Robolectric, with both tests starting from
 * openSheet71. That helper opens the screen from the home menu and checks that a scan is refused
 * while no sheet is chosen. It then selects spinner position 1 and waits for that sheet's two
 * product rows. The first test reads the sheet's details, scans a barcode and checks both the add
 * request sent to the server and the sheet's reload afterwards. The second deletes the first
 * product row through the confirmation popup and checks the delete request. Requests are read back
 * from StubServer's log.
 */
package com.braritra;

import static com.braritra.WarehouseTest.fromMenu;
import static com.braritra.WarehouseTest.open;
import static com.braritra.WarehouseTest.rows;
import static com.braritra.WarehouseTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.braritra.activity.ProductTestSheetActivity;
import com.braritra.activity.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** Product test sheets (menu 900601 成品测试单): pick a test sheet, add and remove its products. */
public class ProductTestSheetTest extends AppTestBase {

    /**
     * The spinner reaches three entries only once the sheet list has arrived, and selecting
     * position 1 loads the sheet the add test expects to carry ID 71.
     */
    static ProductTestSheetActivity openSheet71() {
        ProductTestSheetActivity a = open(ProductTestSheetActivity.class, fromMenu(null, "成品测试单"));
        Spinner orders = (Spinner) a.findViewById(R.id.orderSpinner);
        // Waiting for the entries before setSelection(1) makes sure position 1 exists when it is
        // selected.
        waitUntil(() -> orders.getCount() == 3);
        // without a sheet chosen a scanned barcode is refused
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0002");
        // The test reads the toast right after setting the text, with no wait, so the refusal is
        // expected during the text change itself.
        assertEquals("请选择实验单号", lastToast());
        orders.setSelection(1);
        waitUntil(() -> rows(a, R.id.productlst) == 2);
        return a;
    }

    @Test
    public void aScannedProductIsAddedToTheChosenSheet() throws Exception {
        ProductTestSheetActivity a = openSheet71();
        assertEquals("成品测试单", text(a, R.id.title));
        // The detail request for the selected sheet carries its ID, here 71.
        assertEquals("71", lastRequest("getTestFormDetail.ashx").getString("ID"));
        assertEquals("冲水性能测试", text(a, R.id.tvpurpose));
        // Tapping the purpose row unfolds the details that the delete test still sees as GONE.
        a.findViewById(R.id.llpurpose).performClick();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.llPerson).getVisibility());
        assertEquals("李四", text(a, R.id.tvPerson));
        assertEquals("产品信息（2）条", text(a, R.id.tvProductCount));
        // Clearing the log makes the later wait on getTestFormDetail.ashx pass only for a request
        // sent after the add, not for the one openSheet71 caused.
        StubServer.clearRequests();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0002");
        waitUntil(() -> "保存成功".equals(lastToast()));
        JSONObject add = lastRequest("setTestFormGoods.ashx");
        assertEquals("A0002", add.getString("BARCODE"));
        assertEquals("71", add.getString("TESTFORMID"));
        assertEquals("add", add.getString("MODE"));
        assertEquals("U001", add.getString("USERCODE"));
        // the sheet is reloaded after the change
        waitUntil(() -> StubServer.lastBody("getTestFormDetail.ashx") != null);

        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("X9999");
        // An unknown barcode is reported as an alert rather than a toast.
        waitUntil(() -> "条码不存在".equals(lastAlert()));
    }

    @Test
    public void aProductIsRemovedAfterConfirming() throws Exception {
        ProductTestSheetActivity a = openSheet71();
        // the sheet's details stay folded until its purpose is tapped
        assertEquals(android.view.View.GONE, a.findViewById(R.id.llPerson).getVisibility());
        ListView l = (ListView) a.findViewById(R.id.productlst);
        // getChildAt counts header views too, so skipping getHeaderViewsCount() reaches the first
        // product row, whose barcode the delete request then carries as A0001.
        l.getChildAt(l.getHeaderViewsCount()).findViewById(R.id.tv_delete).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The expected message ends with a space and is compared exactly.
        assertEquals("是否要删除？ ", ((android.widget.TextView) popup.getContentView().findViewById(R.id.tv_popup_window_message)).getText().toString());
        popup.getContentView().findViewById(R.id.ll_ok).performClick();
        waitUntil(() -> "删除成功".equals(lastToast()));
        JSONObject del = lastRequest("setTestFormGoods.ashx");
        assertEquals("A0001", del.getString("BARCODE"));
        assertEquals("delete", del.getString("MODE"));
    }
}
