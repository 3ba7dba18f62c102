/*
 * Exercises the mould screens by building each activity from the intent its menu entry or parent
 * screen produces, using helpers imported from GroutingTest. A child screen started for a result
 * is built from the intent its parent recorded, and its result is handed back with receiveResult,
 * so each parent-child pair runs as one flow. Most checks parse the jsonData of the last save
 * request through data, besides toasts, alerts and list row counts. MouldScrapActivity serves
 * several operations chosen by menu extras. The line management screen's popup menu picks the
 * function and the save screen that follows.
 */
package com.braritra;

import static com.braritra.GroutingTest.click;
import static com.braritra.GroutingTest.enter;
import static com.braritra.GroutingTest.fromMenu;
import static com.braritra.GroutingTest.open;
import static com.braritra.GroutingTest.rows;
import static com.braritra.GroutingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.braritra.activity.AutoMouldBarcodeActivity;
import com.braritra.activity.BundleGoodsCodeActivity;
import com.braritra.activity.GroutingLineEndChangeMouldSaveActivity;
import com.braritra.activity.GroutingLineEndWholeLineChangeProductSaveActivity;
import com.braritra.activity.GroutingLineMouldBarcodeHandleActivity;
import com.braritra.activity.GroutingLineMouldManagementActivity;
import com.braritra.activity.GroutingLineMouldManagementSaveActivity;
import com.braritra.activity.MouldAddActivity;
import com.braritra.activity.MouldInventoryActivity;
import com.braritra.activity.MouldInventorySearchActivity;
import com.braritra.activity.MouldScrapActivity;
import com.braritra.activity.MouldTrackReportActivity;
import com.braritra.activity.R;
import com.braritra.model.GroutingLineMouldRightsModel;
import com.braritra.utils.ExitAppDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** The mould screens: moulds and the grouting lines' moulds, started as the menu or the parent screen starts them. */
public class MouldTest extends AppTestBase {

    /**
     * Save operations carry their fields as a JSON string under jsonData, so the last request of
     * op is parsed a second time. getString throws if that key is absent.
     */
    static JSONObject data(String op) throws Exception {
        return new JSONObject(lastRequest(op).getString("jsonData"));
    }

    @Test
    public void mouldAddRegistersANewMould() throws Exception {
        MouldAddActivity a = open(MouldAddActivity.class, fromMenu("模具入库"));
        // The supplier spinner fills asynchronously; waiting for its 3 items ensures the later
        // setSelection(1) has something to pick.
        waitUntil(() -> ((Spinner) a.findViewById(R.id.material_supplier_spinner)).getCount() == 3);
        click(a, R.id.mould_save);
        // Saving with no barcode is refused before any request.
        assertEquals("请输入模具条码", lastToast());
        enter(a, R.id.barcode_edt, "M0009");
        waitUntil(() -> "M0009".equals(text(a, R.id.barcode_txt)));
        assertEquals("模具新增", text(a, R.id.title));
        ((Spinner) a.findViewById(R.id.mould_type_spinner)).setSelection(1);
        ((Spinner) a.findViewById(R.id.material_supplier_spinner)).setSelection(1);
        enter(a, R.id.model_edt, "ZB-1001");
        // Entering the model fills the weight field, which is waited for before saving.
        waitUntil(() -> "35.50".equals(text(a, R.id.weight_edt)));
        ((EditText) a.findViewById(R.id.grouting_count_edt)).setText("90");
        click(a, R.id.mould_save);
        waitUntil(() -> "保存成功".equals(lastToast()));
        JSONObject d = data("SetMouldAdd");
        assertEquals("M0009", d.getString("MouldBarcode"));
        // Position 1 in each spinner is sent as the ids 51 and 61, so the save sends the item's
        // id, not its position.
        assertEquals(51, d.getInt("MouldType"));
        assertEquals(61, d.getInt("MaterialSupplier"));
        assertEquals("ZB-1001", d.getString("GoodsCode"));
    }

    @Test
    public void mouldAddAsksToCheckAWorkNumberTypedOverTheFilledOne() throws Exception {
        MouldAddActivity a = open(MouldAddActivity.class, fromMenu("模具入库"));
        waitUntil(() -> ((Spinner) a.findViewById(R.id.material_supplier_spinner)).getCount() == 3);
        ((EditText) a.findViewById(R.id.work_no_edt)).setText("U002"); // not checked (no newline, no action key)
        enter(a, R.id.barcode_edt, "M0009");
        waitUntil(() -> "M0009".equals(text(a, R.id.barcode_txt)));
        ((Spinner) a.findViewById(R.id.mould_type_spinner)).setSelection(1);
        ((Spinner) a.findViewById(R.id.material_supplier_spinner)).setSelection(1);
        enter(a, R.id.model_edt, "ZB-1001");
        waitUntil(() -> "35.50".equals(text(a, R.id.weight_edt)));
        ((EditText) a.findViewById(R.id.grouting_count_edt)).setText("90");
        // The work number was changed without being checked, so saving is refused with a toast and
        // SetMouldAdd is not sent.
        click(a, R.id.mould_save);
        idleAll();
        assertEquals("请验证生产工号", lastToast());
        assertNull(StubServer.lastBody("SetMouldAdd"));
    }

    @Test
    public void mouldAddEditsAKnownMould() throws Exception {
        MouldAddActivity a = open(MouldAddActivity.class);
        waitUntil(() -> ((Spinner) a.findViewById(R.id.material_supplier_spinner)).getCount() == 3);
        // A known barcode switches the screen to edit mode and shows the mould's status. Saving
        // then sends SetMouldEdit with the mould's id instead of SetMouldAdd.
        enter(a, R.id.barcode_edt, "M0001");
        waitUntil(() -> "模具编辑".equals(text(a, R.id.title)));
        assertEquals("在用", text(a, R.id.mould_status_txt));
        click(a, R.id.mould_save);
        waitUntil(() -> "保存成功".equals(lastToast()));
        assertEquals(1, data("SetMouldEdit").getInt("MouldID"));
    }

    @Test
    public void mouldInventoryPicksAStockTakeAndCountsAMould() throws Exception {
        MouldInventoryActivity a = open(MouldInventoryActivity.class, fromMenu("模具盘点"));
        // Search starts the stock-take picker for a result. The picker is built from that intent,
        // its first row clicked, and its result intent passed back with code 103.
        click(a, R.id.Search);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        MouldInventorySearchActivity s = open(MouldInventorySearchActivity.class, pick);
        click(s, R.id.inventorySearch);
        waitUntil(() -> rows(s, R.id.inventorylist) == 1);
        ListView l = (ListView) s.findViewById(R.id.inventorylist);
        l.performItemClick(l.getChildAt(0), 0, 0);
        shadowOf(a).receiveResult(pick, 103, shadowOf(s).getResultIntent());
        // Receiving the pick loads the stock take, seen here through its total count.
        waitUntil(() -> "8".equals(text(a, R.id.totalCount)));
        ((EditText) a.findViewById(R.id.barcodetxt)).setText("X9999\n");
        waitUntil(() -> "模具条码不存在".equals(lastAlert()));
        assertEquals(41, lastRequest("MouldInventoryValid").getInt("CheckedID"));
    }

    /** Starts MouldScrapActivity from its menu entry, which chooses the operation, and scans M0002. */
    private MouldScrapActivity scrap(String title, int status, int operationType) {
        // The -9 defaults make a missing extra fail the assertion instead of matching a real value
        // such as 0 or -1.
        Intent i = fromMenu(title);
        assertEquals(status, i.getIntExtra("mouldStatus", -9));
        assertEquals(operationType, i.getIntExtra("mouldOperationType", -9));
        MouldScrapActivity a = open(MouldScrapActivity.class, i);
        assertEquals(title, text(a, R.id.title));
        enter(a, R.id.mould_barcode_edt, "M0002");
        // One row means M0002 was found and listed for the operation.
        waitUntil(() -> rows(a, R.id.scrap_listview) == 1);
        return a;
    }

    /**
     * operationType -2 stands for the barcode change, whose body has no operation type or id list,
     * so those are checked only for the other operations. Every save must empty the list.
     */
    private static void saved(MouldScrapActivity a, String op, int operationType) throws Exception {
        click(a, R.id.scrap_save);
        waitUntil(() -> "保存成功".equals(lastToast()));
        JSONObject d = data(op);
        if (operationType != -2) {
            assertEquals(operationType, d.getInt("MouldOperationType"));
            // MouldIDs is sent as JSON array text holding the scanned mould's id.
            assertEquals("[2]", d.getString("MouldIDs"));
        }
        assertEquals(0, rows(a, R.id.scrap_listview));
    }

    @Test
    public void mouldScrap() throws Exception { // M040103
        MouldScrapActivity a = scrap("模具报损", 4, 2);
        // Scrap also needs a reason: saving is refused until the spinner has a selection, and
        // position 1 is sent as ScrapReason 71.
        waitUntil(() -> ((Spinner) a.findViewById(R.id.scrap_reason_spinner)).getCount() == 3);
        click(a, R.id.scrap_save);
        assertEquals("请选择报废原因", lastToast());
        ((Spinner) a.findViewById(R.id.scrap_reason_spinner)).setSelection(1);
        saved(a, "SetMouldOperation", 2);
        assertEquals(71, data("SetMouldOperation").getInt("ScrapReason"));
    }

    @Test
    public void mouldReturnScrap() throws Exception { // M040104
        saved(scrap("报损撤销", 1, 3), "SetMouldOperation", 3);
    }

    @Test
    public void mouldFinishedReturnIntoStock() throws Exception { // M040105
        saved(scrap("模具领用", 3, 4), "SetMouldOperation", 4);
    }

    @Test
    public void mouldReturnIntoStock() throws Exception { // M040106
        saved(scrap("模具回收", 1, 5), "SetMouldOperation", 5);
    }

    @Test
    public void mouldFinishedReturnRepairChangesTheProduct() throws Exception { // M040108
        // This entry comes with status 0 and operation type -1. Saving is refused until a product
        // model is entered.
        MouldScrapActivity a = scrap("变更型号", 0, -1);
        click(a, R.id.scrap_save);
        assertEquals("产品型号不能为空", lastToast());
        enter(a, R.id.model_edt, "ZB-1001");
        // Waiting for the CheckGoodsCodeOnMould request, then idling, lets its reply be handled
        // before saving.
        waitUntil(() -> StubServer.lastBody("CheckGoodsCodeOnMould") != null);
        idleAll();
        saved(a, "SetMouldOperation", -1);
        assertEquals("ZB-1001", data("SetMouldOperation").getString("GoodsCode"));
    }

    @Test
    public void mouldReturnRepairChangesTheBarcode() throws Exception { // M040107
        // like M0401, M040107 makes no item of the user's functions ("不生成菜单项"): it comes in the production line menu
        MouldScrapActivity a = scrap("模具返修", 0, -2);
        ((EditText) a.findViewById(R.id.new_barcode_edt)).setText("M0010");
        // The new barcode is typed without submitting. Saving sends ChangedMouldBarcode with the
        // scanned and the new barcode.
        saved(a, "ChangedMouldBarcode", -2);
        JSONObject d = data("ChangedMouldBarcode");
        assertEquals("M0002", d.getString("MouldBarcode"));
        assertEquals("M0010", d.getString("NewMouldBarcode"));
        EditText scan = (EditText) a.findViewById(R.id.mould_barcode_edt);
        enter(a, R.id.mould_barcode_edt, "X9999"); // refused: the field is given back for the next scan
        waitUntil(() -> "模具条码不存在".equals(lastAlert()));
        assertTrue(scan.isEnabled() && scan.isFocused() && scan.getText().length() == 0);
    }

    @Test
    public void mouldScrapShowsAnUnknownMould() {
        // Built directly with the extras instead of fromMenu. After an unknown barcode the list
        // stays empty, so saving is refused with a toast.
        MouldScrapActivity a = open(MouldScrapActivity.class, new Intent().putExtra("mouldStatus", 1)
                .putExtra("mouldOperationType", 5).putExtra("title", "返厂入库"));
        enter(a, R.id.mould_barcode_edt, "X9999");
        waitUntil(() -> "模具条码不存在".equals(lastAlert()));
        click(a, R.id.scrap_save);
        assertEquals("模具信息不能为空", lastToast());
    }

    @Test
    public void mouldTrackReportShowsAMouldsHistory() throws Exception {
        MouldTrackReportActivity a = open(MouldTrackReportActivity.class, fromMenu("模具跟踪表"));
        enter(a, R.id.mould_barcode_edt, "M0001");
        // M0001 has two history rows, and the header shows its line and the grouting figures.
        waitUntil(() -> rows(a, R.id.mould_track_lstview) == 2);
        assertEquals("CX01", text(a, R.id.forming_line_num_txt));
        assertEquals("35/90", text(a, R.id.grouting_num_txt));
        assertEquals("M0001", data("GetMoldTracking").getString("MouldBarcode"));
        enter(a, R.id.mould_barcode_edt, "X9999");
        waitUntil(() -> "模具条码不存在".equals(lastAlert()));
    }

    /** Opens the line mould management on line CX01 (or CX02) and picks a function from its menu. */
    private Intent lineFunction(String line, String functionName) {
        GroutingLineMouldManagementActivity m = open(GroutingLineMouldManagementActivity.class, fromMenu("成型模具管理"));
        enter(m, R.id.grouting_line_edt, line);
        // The function menu is opened only after the line's moulds are listed.
        waitUntil(() -> rows(m, R.id.mould_info_lstview) > 0);
        click(m, R.id.search);
        // The menu is the application's latest popup window. Its items are
        // GroutingLineMouldRightsModel entries, matched by function name.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.menuLst);
        // If no item matches, nothing is clicked and next is null, so the getStringExtra call
        // throws a NullPointerException.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (functionName.equals(((GroutingLineMouldRightsModel) menu.getAdapter().getItem(i)).getFunctionName())) {
                menu.performItemClick(null, i, i);
                break;
            }
        }
        // The started intent carries the chosen functionName, which the save screen shows in its
        // title.
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(functionName, next.getStringExtra("functionName"));
        return next;
    }

    @Test
    public void lineMouldStop() throws Exception {
        // On CX01 the stop function selects one mould and sends its detail code CX01-001. The
        // screen then ends with result code 101.
        GroutingLineMouldManagementSaveActivity s = open(GroutingLineMouldManagementSaveActivity.class, lineFunction("CX01", "停用"));
        assertEquals(1, rows(s, R.id.mould_info_selected_lstview));
        click(s, R.id.mould_save);
        waitUntil(() -> "保存成功".equals(lastToast()));
        assertEquals("CX01-001", new JSONArray(data("StopGroutingLineDetail").getString("Details"))
                .getJSONObject(0).getString("GLineDetailCode"));
        assertEquals(101, shadowOf(s).getResultCode());
    }

    /** Saves the moulds a function of the line's menu picked; returns the first detail the stand-in got. */
    private JSONObject savedDetail(String line, String functionName, String op) throws Exception {
        // The caption 保存(1) shows the selected count, which is one for every function this helper
        // is used with.
        GroutingLineMouldManagementSaveActivity s = open(GroutingLineMouldManagementSaveActivity.class, lineFunction(line, functionName));
        assertEquals("模具管理-" + functionName, text(s, R.id.title));
        assertEquals("保存(1)", text(s, R.id.mould_save));
        click(s, R.id.mould_save);
        waitUntil(() -> "保存成功".equals(lastToast()));
        assertEquals(line, data(op).getString("GroutingLineCode"));
        return new JSONArray(data(op).getString("Details")).getJSONObject(0);
    }

    @Test
    public void lineMouldStartsTheStoppedMould() throws Exception {
        // The detail code picks the CX04 mould the function applies to. RecordRemarks pairs the
        // old and new state, as in [停用]-[启用].
        JSONObject d = savedDetail("CX04", "启用", "StartGroutingLineDetail");
        assertEquals("CX04-001", d.getString("GLineDetailCode"));
        assertEquals("[停用]-[启用]", d.getString("RecordRemarks"));
    }

    @Test
    public void lineMouldEndsTheRepair() throws Exception {
        JSONObject d = savedDetail("CX04", "结束维修", "RepairEndGroutingLineDetail");
        assertEquals("CX04-002", d.getString("GLineDetailCode"));
        assertEquals("[维修]-[结束维修]", d.getString("RecordRemarks"));
    }

    @Test
    public void lineMouldWholeLineChangeSendsEveryMouldBackToWait() throws Exception {
        // Whole-line change selects both moulds of CX03, shown as 保存(2), and saving goes through
        // GroutingLineMouldBarcodeHandleActivity.
        GroutingLineMouldManagementSaveActivity s = open(GroutingLineMouldManagementSaveActivity.class, lineFunction("CX03", "整线变产"));
        assertEquals("CX03(正常)", text(s, R.id.grouting_line_code_txt));
        assertEquals("保存(2)", text(s, R.id.mould_save));
        click(s, R.id.mould_save);
        // The confirmation screen is built from the intent s started for a result. The save
        // request follows from pressing its sureBtn, with no result handed back to s.
        Intent handle = shadowOf(s).getNextStartedActivityForResult().intent;
        GroutingLineMouldBarcodeHandleActivity h = open(GroutingLineMouldBarcodeHandleActivity.class, handle);
        click(h, R.id.sureBtn);
        waitUntil(() -> "保存成功".equals(lastToast()));
        JSONObject d = data("UpdateAllLineStartGroutingLineDetail");
        assertEquals("CX03", d.getString("GroutingLineCode"));
        // Both line-wide and single changes send MouldStatus 3, and each detail gets its own
        // remark.
        assertEquals(3, d.getInt("MouldStatus"));
        assertEquals("[整线变产]", new JSONArray(d.getString("Details")).getJSONObject(1).getString("RecordRemarks"));
    }

    @Test
    public void lineMouldChangeSendsTheMouldBackToWait() throws Exception {
        GroutingLineMouldManagementSaveActivity s = open(GroutingLineMouldManagementSaveActivity.class, lineFunction("CX01", "换模"));
        click(s, R.id.mould_save);
        Intent handle = shadowOf(s).getNextStartedActivityForResult().intent;
        GroutingLineMouldBarcodeHandleActivity h = open(GroutingLineMouldBarcodeHandleActivity.class, handle);
        click(h, R.id.sureBtn);
        waitUntil(() -> "保存成功".equals(lastToast()));
        assertEquals(3, data("ChangeGMouldStartGroutingLineDetail").getInt("MouldStatus"));
    }

    @Test
    public void lineMouldEndChange() throws Exception {
        GroutingLineEndChangeMouldSaveActivity s = open(GroutingLineEndChangeMouldSaveActivity.class, lineFunction("CX01", "结束换模"));
        // Ending the change asks through an ExitAppDialog; the request is sent only after its ok
        // view is pressed.
        click(s, R.id.mould_save);
        ((ExitAppDialog) ShadowDialog.getLatestDialog()).ok.performClick();
        waitUntil(() -> "保存成功".equals(lastToast()));
        assertEquals("CX01", data("ChangeGMouldEndGroutingLineDetail").getString("GroutingLineCode"));
    }

    @Test
    public void lineMouldEndProductChangeBindsTheGoods() throws Exception {
        Intent i = lineFunction("CX01", "结束变产");
        GroutingLineEndChangeMouldSaveActivity s = open(GroutingLineEndChangeMouldSaveActivity.class, i);
        click(s, R.id.mould_save);
        ((ExitAppDialog) ShadowDialog.getLatestDialog()).ok.performClick();
        // After confirming, the screen starts BundleGoodsCodeActivity for a result. That screen
        // refuses an empty model and finishes itself after saving.
        Intent bind = shadowOf(s).getNextStartedActivityForResult().intent;
        BundleGoodsCodeActivity b = open(BundleGoodsCodeActivity.class, bind);
        click(b, R.id.sureBtn);
        assertEquals("请输入产品型号", lastToast());
        enter(b, R.id.product_code_edt, "PM-2001");
        waitUntil(() -> StubServer.lastBody("CheckGoodsCodeOnMould") != null);
        idleAll();
        click(b, R.id.sureBtn);
        waitUntil(() -> "保存成功".equals(lastToast()));
        assertTrue(b.isFinishing());
        // Details is JSON text, so a substring check is enough to see the entered model in it.
        assertTrue(data("UpdateLineEndGroutingLineDetail").getString("Details").contains("2001"));
    }

    @Test
    public void lineMouldEndWholeLineChangeWithGeneratedMoulds() throws Exception {
        GroutingLineEndWholeLineChangeProductSaveActivity s = open(GroutingLineEndWholeLineChangeProductSaveActivity.class,
                lineFunction("CX02", "结束整线变产"));
        // The add icon is waited for until shown before clicking.
        waitUntil(() -> s.findViewById(R.id.addIv).isShown());
        click(s, R.id.addIv);
        Intent auto = shadowOf(s).getNextStartedActivityForResult().intent;
        AutoMouldBarcodeActivity g = open(AutoMouldBarcodeActivity.class, auto);
        click(g, R.id.sureBtn);
        assertEquals("产品型号不能为空", lastToast());
        enter(g, R.id.product_code_edt, "ZB-1001");
        waitUntil(() -> StubServer.lastBody("CheckGoodsCodeOnMould") != null);
        idleAll();
        ((EditText) g.findViewById(R.id.mould_code_edt)).setText("1");
        ((EditText) g.findViewById(R.id.mould_quantity_edt)).setText("2");
        ((EditText) g.findViewById(R.id.standard_grouting_count_edt)).setText("90");
        click(g, R.id.sureBtn);
        // The generator's result code and intent are passed back by hand, since the two built
        // activities have no real stack between them.
        shadowOf(s).receiveResult(auto, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        idleAll();
        assertEquals(2, rows(s, R.id.mould_info_selected_lstview));
        click(s, R.id.mould_save);
        // generated moulds carry no barcode yet: the screen asks before saving
        ExitAppDialog ask = (ExitAppDialog) ShadowDialog.getLatestDialog();
        // The warning text is read from the dialog's title view.
        assertEquals("不是所有成型模具都绑定了条码，是否继续保存?", ask.title.getText().toString());
        ask.ok.performClick();
        waitUntil(() -> "保存成功".equals(lastToast()));
        assertEquals("CX02", data("UpdateAllLineEndGroutingLineDetail").getString("GroutingLineCode"));
    }

    /** Generates moulds from the start number on (AutoMouldBarcodeActivity) and hands them back to the screen. */
    private static void generate(Activity s, String start, String quantity) {
        click(s, R.id.addIv);
        Intent auto = shadowOf(s).getNextStartedActivityForResult().intent;
        AutoMouldBarcodeActivity g = open(AutoMouldBarcodeActivity.class, auto);
        enter(g, R.id.product_code_edt, "ZB-1001");
        waitUntil(() -> StubServer.lastBody("CheckGoodsCodeOnMould") != null);
        idleAll();
        ((EditText) g.findViewById(R.id.mould_code_edt)).setText(start);
        ((EditText) g.findViewById(R.id.mould_quantity_edt)).setText(quantity);
        ((EditText) g.findViewById(R.id.standard_grouting_count_edt)).setText("90");
        click(g, R.id.sureBtn);
        // Whatever result the generator set is delivered, including the code of a refused
        // generation.
        shadowOf(s).receiveResult(auto, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        idleAll();
    }

    @Test
    public void lineMouldEndWholeLineChangeKeepsTheNewMouldsOfAnOverlappingRange() throws Exception {
        GroutingLineEndWholeLineChangeProductSaveActivity s = open(GroutingLineEndWholeLineChangeProductSaveActivity.class,
                lineFunction("CX02", "结束整线变产"));
        waitUntil(() -> s.findViewById(R.id.addIv).isShown());
        generate(s, "1", "2");
        generate(s, "2", "2");   // CX02-002 is there already, CX02-003 is new
        // The overlap is reported by an alert naming the duplicate. After its positive button only
        // CX02-003 is added, so the list holds 001, 002 and 003.
        assertEquals("模具编号CX02-002重复", lastAlert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleAll();
        assertEquals(3, rows(s, R.id.mould_info_selected_lstview));
        assertEquals("保存(3)", text(s, R.id.mould_save));
    }

    @Test
    public void lineMouldLoadsAMouldOntoTheLine() throws Exception {
        GroutingLineEndWholeLineChangeProductSaveActivity s = open(GroutingLineEndWholeLineChangeProductSaveActivity.class,
                lineFunction("CX01", "上模"));
        ((EditText) s.findViewById(R.id.mould_no_edt)).setText("4");
        enter(s, R.id.barcode_edt, "M0002");
        waitUntil(() -> rows(s, R.id.mould_info_selected_lstview) == 4);
        click(s, R.id.mould_save);
        waitUntil(() -> "保存成功".equals(lastToast()));
        assertTrue(data("UpdateGroutingLine_AddMould").getString("Details").contains("CX01-004"));
    }

    @Test
    public void lineMouldShowsAnUnknownLine() {
        // Built without a menu intent; an unknown line code brings up an alert.
        GroutingLineMouldManagementActivity m = open(GroutingLineMouldManagementActivity.class);
        enter(m, R.id.grouting_line_edt, "X9999");
        waitUntil(() -> "成型线号不存在".equals(lastAlert()));
    }
}
