/*
 * Exercises the finished-goods status screens against a stub server. Each test builds one screen,
 * feeds it barcodes, waits for the lookup and save requests, and checks the listed rows, the toast
 * or alert text and the JSON the screen sent. Screens opened from a menu get the extra that menu
 * builds, here procedureName or title. Requests are read back through StubServer.lastBody and
 * lastRequest, so a save is checked by the body it sent and not only by its toast. focusOn and
 * clickButton are package-visible and are reused by FinishedProductEditTest.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.activity.CancelPackingActivity;
import com.braritra.activity.CancelRetainChinaActivity;
import com.braritra.activity.CancelScrapActivity;
import com.braritra.activity.CancelSuspendActivity;
import com.braritra.activity.GoodsLevelActivity;
import com.braritra.activity.ProductSuspendActivity;
import com.braritra.activity.R;
import com.braritra.activity.RetainChinaActivity;
import com.braritra.utils.MultiChoiceProcedurePopWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/**
 * The finished-goods status screens, each opened with the Intent its menu entry builds:
 * cancel packing, cancel scrap, goods grade, suspend and cancel suspend, retained goods and its cancel.
 */
public class FinishedGoodsStatusTest extends AppTestBase {

    /** The barcode field holds the window's focus, as on the terminal (Robolectric keeps getCurrentFocus() apart). */
    static <T extends android.app.Activity> T focusOn(T a, int id) {
        // The shadow sets which view getCurrentFocus() returns. The activity is returned so the
        // call can wrap buildActivity(...).get() inline.
        org.robolectric.Shadows.shadowOf(a).setCurrentFocus(a.findViewById(id));
        return a;
    }

    private static Intent withProcedure(Class<?> screen, String procedureName) {
        // The Intent targets the screen class and carries the procedure name under the
        // procedureName key.
        Intent i = new Intent(context(), screen);
        i.putExtra("procedureName", procedureName);
        return i;
    }

    private static void scan(EditText edt, String code) {
        // The barcode is followed by a newline, which ends the input as a scan does; idleAll then
        // runs the work the text change queued.
        edt.setText(code + "\n");
        idleAll();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void cancelPackingLooksUpTheBarcodeAndSendsTheCancel() throws Exception {
        // Focus is put on barcodetxt before any scan, so the screen sees that field as the one in
        // use.
        CancelPackingActivity a = focusOn(Robolectric.buildActivity(CancelPackingActivity.class,
                withProcedure(CancelPackingActivity.class, "成品撤销")).setup().get(), R.id.barcodetxt);
        assertEquals("成品撤销", text(a, R.id.title));
        scan((EditText) a.findViewById(R.id.barcodetxt), "A0001");
        // The lookup answer arrives asynchronously, and codetxt showing the barcode marks it as
        // applied.
        waitUntil(() -> "A0001".equals(text(a, R.id.codetxt)));
        ListView list = a.findViewById(R.id.cancel_listview);
        assertEquals(1, list.getAdapter().getCount());
        // The lookup request must have carried the scanned barcode.
        assertEquals("A0001", lastRequest("GetFinishedProductGroutingInfoBybarcode").getString("barcode"));

        a.findViewById(R.id.saveBtn).performClick();
        // The test waits for both the save request and the success toast, so the assertion below
        // reads the body of this save.
        waitUntil(() -> StubServer.lastBody("AddChancelFinishedproduct") != null && "上传成功".equals(lastToast()));
        assertEquals("A0001", lastRequest("AddChancelFinishedproduct").getString("barcode"));
        // After a successful save, the shown barcode is cleared.
        assertEquals("", text(a, R.id.codetxt));
    }

    @Test
    public void cancelPackingShowsTheServersMessageForAnUnknownBarcodeAndRefusesAnEmptySave() {
        CancelPackingActivity a = focusOn(Robolectric.buildActivity(CancelPackingActivity.class,
                withProcedure(CancelPackingActivity.class, "成品撤销")).setup().get(), R.id.barcodetxt);
        // Saving before any scan is refused at once, so the toast is read right after the click
        // without waiting.
        a.findViewById(R.id.saveBtn).performClick();
        assertEquals("条码信息不能为空", lastToast());
        scan((EditText) a.findViewById(R.id.barcodetxt), "X9999");
        // An unknown barcode must bring up the server's message as an alert, and no cancel request
        // may have been sent.
        waitUntil(() -> "条码不存在或未包装".equals(lastAlert()));
        assertNull(StubServer.lastBody("AddChancelFinishedproduct"));
        // The alert's positive button is pressed before the next scan; the A0001 scan afterwards
        // shows the field accepts input again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scan((EditText) a.findViewById(R.id.barcodetxt), "A0001");   // the field takes the next scan
        waitUntil(() -> "A0001".equals(text(a, R.id.codetxt)));
    }

    @Test
    public void cancelScrapLooksUpTheScrappedBarcodeAndSendsTheCancel() throws Exception {
        CancelScrapActivity a = focusOn(Robolectric.buildActivity(CancelScrapActivity.class,
                withProcedure(CancelScrapActivity.class, "损坯撤销")).setup().get(), R.id.barcodetxt);
        assertEquals("损坯撤销", text(a, R.id.title));
        scan((EditText) a.findViewById(R.id.barcodetxt), "A0002");
        waitUntil(() -> "A0002".equals(text(a, R.id.codetxt)));
        // Looking up one barcode lists exactly one row.
        assertEquals(1, ((ListView) a.findViewById(R.id.cancel_listview)).getAdapter().getCount());

        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> StubServer.lastBody("AddCancelScrapProduction") != null && "上传成功".equals(lastToast()));
        assertEquals("A0002", lastRequest("AddCancelScrapProduction").getString("barcode"));
    }

    @Test
    public void cancelScrapShowsTheServersMessageForAnUnknownBarcodeAndRefusesAnEmptySave() {
        CancelScrapActivity a = focusOn(Robolectric.buildActivity(CancelScrapActivity.class,
                withProcedure(CancelScrapActivity.class, "损坯撤销")).setup().get(), R.id.barcodetxt);
        a.findViewById(R.id.saveBtn).performClick();
        assertEquals("条码信息不能为空", lastToast());
        scan((EditText) a.findViewById(R.id.barcodetxt), "X9999");
        // The refusal is accepted either as an alert or as a toast.
        waitUntil(() -> "条码不存在或未报损".equals(lastAlert()) || "条码不存在或未报损".equals(lastToast()));
        assertNull(StubServer.lastBody("AddCancelScrapProduction"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText barcode = a.findViewById(R.id.barcodetxt);
        // This time the barcode is typed without a newline and submitted with the keyboard action,
        // the other path the field accepts.
        barcode.setText("A0002");   // the field takes the next barcode
        pressKeyboardAction(barcode);
        waitUntil(() -> "A0002".equals(text(a, R.id.codetxt)));
    }

    @Test
    public void goodsLevelShowsTheProductAndSavesTheChosenGrade() throws Exception {
        Intent i = new Intent(context(), GoodsLevelActivity.class);
        // This screen is opened with a title extra rather than procedureName.
        i.putExtra("title", "产品等级");
        GoodsLevelActivity a = focusOn(Robolectric.buildActivity(GoodsLevelActivity.class, i).setup().get(), R.id.bar_code);
        Spinner grades = a.findViewById(R.id.check_classify);
        // The grade spinner fills asynchronously, and the test later selects position 1, so it
        // first waits for the adapter to hold items.
        waitUntil(() -> grades.getAdapter() != null && grades.getAdapter().getCount() > 0);

        EditText barcode = a.findViewById(R.id.bar_code);
        barcode.setText("X9999");
        pressKeyboardAction(barcode);
        waitUntil(() -> "条码不存在或未完成成品检验".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        barcode.setText("A0001");   // the field takes the next barcode
        pressKeyboardAction(barcode);
        waitUntil(() -> "A0001".equals(text(a, R.id.tv_barcode)));
        assertEquals("ZB-1001", text(a, R.id.check_product_code));
        // CheckOneLevelType sends its data as a JSON string inside jsonData, so that string is
        // parsed again to read Barcode.
        assertEquals("A0001", new JSONObject(lastRequest("CheckOneLevelType").getString("jsonData")).getString("Barcode"));

        // The second grade is chosen so that the saved id is not simply the spinner's first item.
        grades.setSelection(1);
        a.findViewById(R.id.check_save).performClick();
        waitUntil(() -> StubServer.lastBody("SaveOneLevelType") != null && "上传成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("SaveOneLevelType").getString("jsonData"));
        assertEquals("A0001", data.getString("Barcode"));
        // The expected LevelTypeID is read from the selected ProductClassifyInfo and turned into a
        // string, so the check follows whatever ids the listed grades carry.
        assertEquals(String.valueOf(((com.braritra.model.ProductClassifyInfo) grades.getItemAtPosition(1)).getGoodsLevelTypeID()),
                data.getString("LevelTypeID"));
    }

    @Test
    public void goodsLevelRefusesASaveWithoutAProduct() {
        Intent i = new Intent(context(), GoodsLevelActivity.class);
        i.putExtra("title", "产品等级");
        GoodsLevelActivity a = focusOn(Robolectric.buildActivity(GoodsLevelActivity.class, i).setup().get(), R.id.bar_code);
        // idleAll runs the setup work before the save is tried with no product scanned.
        idleAll();
        a.findViewById(R.id.check_save).performClick();
        assertEquals("产品条码不能为空", lastToast());
    }

    @Test
    public void productSuspendSendsTheChosenProceduresAndScannedProducts() throws Exception {
        ProductSuspendActivity a = Robolectric.buildActivity(ProductSuspendActivity.class).setup().get();
        // Scanning starts only after the procedure list has been requested, and idleAll lets that
        // answer be handled.
        waitUntil(() -> StubServer.lastBody("GetSuspendProcedure") != null);
        idleAll();
        scan((EditText) a.findViewById(R.id.barcodeEdt), "A0001");
        ListView list = a.findViewById(R.id.message_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // saving without a procedure is refused
        a.findViewById(R.id.btnSave).performClick();
        // The procedure check happens before any request is sent, so the toast is read right after
        // the click.
        assertEquals("请选择工序", lastToast());

        a.findViewById(R.id.btnSelectProcedure).performClick();
        // The popup is taken from the application shadow's latest popup window and cast to the
        // screen's multi-choice popup class.
        PopupWindow p = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        MultiChoiceProcedurePopWindow w = (MultiChoiceProcedurePopWindow) p;
        // Row 1 of the popup list is clicked, then the confirm button inside the popup's content
        // view is found by its label.
        w.getListView().performItemClick(null, 1, 1);
        clickButton(w.getContentView(), "确定");
        // The chosen procedure name is shown inside the brackets.
        assertEquals("【成品包装】", ((TextView) a.findViewById(R.id.procedureTv)).getText().toString());

        ((EditText) a.findViewById(R.id.descEdt)).setText("待复检");
        a.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> StubServer.lastBody("SaveSuspendProduct") != null && "上传成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("SaveSuspendProduct").getString("jsonData"));
        // The exact text comparisons require procedureids to be a JSON array of numbers, while
        // groutingdailydetailids holds strings.
        assertEquals("[12]", data.getString("procedureids"));
        assertEquals("[\"5001\"]", data.getString("groutingdailydetailids"));
        assertEquals("待复检", data.getString("remarks"));
        // A successful save empties the list of scanned products.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void productSuspendShowsTheServersMessageForAnUnknownBarcode() {
        ProductSuspendActivity a = Robolectric.buildActivity(ProductSuspendActivity.class).setup().get();
        idleAll();
        scan((EditText) a.findViewById(R.id.barcodeEdt), "X9999");
        waitUntil(() -> "条码不存在或不能悬置".equals(lastAlert()));
    }

    @Test
    public void productSuspendTakesTheNextScanAfterABarcodeWithNothingToSuspend() {
        ProductSuspendActivity a = Robolectric.buildActivity(ProductSuspendActivity.class).setup().get();
        idleAll();
        EditText barcode = a.findViewById(R.id.barcodeEdt);
        scan(barcode, "A0003");
        // The test waits for the check request and for the field to be enabled again, so the
        // second scan is typed only once the field takes input. The single row then shows that
        // A0003 added nothing.
        waitUntil(() -> StubServer.lastBody("CheckSuspendBarcode") != null && barcode.isEnabled());
        scan(barcode, "A0001");
        ListView list = a.findViewById(R.id.message_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void cancelSuspendCancelsTheCheckedSuspensions() throws Exception {
        CancelSuspendActivity a = Robolectric.buildActivity(CancelSuspendActivity.class).setup().get();
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("产品信息不能为空", lastToast());

        scan((EditText) a.findViewById(R.id.barcodeEdt), "X9999");
        waitUntil(() -> "条码没有悬置记录".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scan((EditText) a.findViewById(R.id.barcodeEdt), "A0001");   // the field takes the next scan
        ListView list = a.findViewById(R.id.message_listview);
        // The single scan of A0001 lists two rows here.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        a.findViewById(R.id.btnSave).performClick();
        // With rows listed but none checked, saving is refused with a toast.
        assertEquals("请选择产品", lastToast());

        CheckBox all = a.findViewById(R.id.btnCheckAll);
        // btnCheckAll checks every row, so the cancel carries both suspensions.
        all.performClick();
        a.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> StubServer.lastBody("DeleteSuspendProduct") != null && "上传成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("DeleteSuspendProduct").getString("jsonData"));
        // procedureids is read as a string and parsed again. getString on an array value returns
        // its JSON text, so this works whether the field holds an array or a string.
        assertEquals(2, new JSONArray(data.getString("procedureids")).length());
        assertTrue(data.getString("groutingdailydetailids").contains("5001"));
    }

    @Test
    public void retainChinaMarksTheScannedProducts() throws Exception {
        RetainChinaActivity a = Robolectric.buildActivity(RetainChinaActivity.class).setup().get();
        assertEquals("留瓷", text(a, R.id.title));
        scan((EditText) a.findViewById(R.id.barcodeEdt), "A0001");
        scan((EditText) a.findViewById(R.id.barcodeEdt), "A0002");
        ListView list = a.findViewById(R.id.message_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The row view for position 1 is built through the adapter's getView and its delete
        // control is clicked, which removes the A0002 row. The saved Barcodes below show that the
        // rows keep scan order.
        list.getAdapter().getView(1, null, list).findViewById(R.id.message_delete).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // The save button label carries the count of listed rows.
        assertEquals("保存(1)", text(a, R.id.btnSave));

        a.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> StubServer.lastBody("SaveRetainFlag") != null && "上传成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("SaveRetainFlag").getString("jsonData"));
        // Only A0001 remains after the delete.
        assertEquals("[\"A0001\"]", data.getString("Barcodes"));
    }

    @Test
    public void retainChinaShowsTheServersMessageForAnUnknownBarcode() {
        RetainChinaActivity a = Robolectric.buildActivity(RetainChinaActivity.class).setup().get();
        scan((EditText) a.findViewById(R.id.barcodeEdt), "X9999");
        waitUntil(() -> "条码不存在或不能留瓷".equals(lastAlert()));
        // the refused barcode gives the field back: the next scan is listed
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scan((EditText) a.findViewById(R.id.barcodeEdt), "A0001");
        ListView list = a.findViewById(R.id.message_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void retainChinaTakesTheNextScanAfterAnEmptyAnswer() {
        RetainChinaActivity a = Robolectric.buildActivity(RetainChinaActivity.class).setup().get();
        EditText barcode = (EditText) a.findViewById(R.id.barcodeEdt);
        scan(barcode, "A0003");
        // As with suspension, the field must be enabled again after the check of A0003, and only
        // A0001 is listed afterwards.
        waitUntil(() -> StubServer.lastBody("CheckRetainBarcode") != null && barcode.isEnabled());
        scan(barcode, "A0001");
        ListView list = a.findViewById(R.id.message_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void cancelRetainChinaTakesTheMarkBack() throws Exception {
        CancelRetainChinaActivity a = Robolectric.buildActivity(CancelRetainChinaActivity.class).setup().get();
        assertEquals("留瓷撤销", text(a, R.id.title));
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("产品信息不能为空", lastToast());
        // a refused barcode gives the field back for the next scan
        scan((EditText) a.findViewById(R.id.barcodeEdt), "X9999");
        // A barcode with no record is refused with an alert before anything is listed.
        waitUntil(() -> "条码没有留瓷记录".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scan((EditText) a.findViewById(R.id.barcodeEdt), "A0001");
        ListView list = a.findViewById(R.id.message_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        a.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> StubServer.lastBody("SaveBackRetainFlag") != null && "上传成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("SaveBackRetainFlag").getString("jsonData"));
        assertEquals("[\"A0001\"]", data.getString("Barcodes"));
    }

    /**
     * Searches the view tree depth-first and clicks each Button whose text equals the label.
     * Sibling subtrees are still searched after a click, so every matching button is clicked. When
     * none matches, nothing happens and no error is raised, so a later assertion has to catch it.
     */
    static void clickButton(android.view.View root, String label) {
        if (root instanceof Button && label.equals(((Button) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                clickButton(g.getChildAt(i), label);
            }
        }
    }
}
