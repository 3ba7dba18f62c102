/*
 * Drives the kiln-car screens under Robolectric: loading pieces onto a car, taking a car into, out
 * of and off the kiln, cancelling a load or an entry, statistics, status lookup, missed-scan
 * supply and shuttle-kiln batches. A screen is started from the Intent that fromMenu (home menu),
 * fromPopup (a screen's popup menu) or menuIntent (the extras a procedure menu passes) provides.
 * The type and focus helpers act as the worker at a field. Server replies arrive after the click
 * that asks for them, so each test waits on StubServer's recorded bodies, toasts or alerts before
 * it asserts.
 */
package com.braritra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** Kiln car screens, each started as its menu entry or parent screen starts it. */
public class KilnCarTest extends AppTestBase {

    /**
     * The intent the home screen's menu starts for an entry: HomeActivity opens, the entry is tapped in
     * its group (a procedure's model is asked from the stand-in first), the started intent is returned.
     */
    public static Intent fromMenu(String group, String entry) {
        // setup() takes the home screen through to visible before its menu is searched.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout lay = home.findViewById(R.id.expandablelay);
        // The menu view is added after setup returns, so its first child is read only once one
        // exists.
        waitUntil(() -> lay.getChildCount() > 0);
        ExpandableListView menu = (ExpandableListView) lay.getChildAt(0);
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        // Every group with the given title is tried, and the first matching entry in any of them
        // is clicked.
        for (int g = 0; g < a.getGroupCount(); g++) {
            if (!group.equals(a.getGroup(g).toString())) {
                continue;
            }
            // Expanding gives the group's children flat list positions that performItemClick can
            // use.
            menu.expandGroup(g);
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (entry.equals(a.getChild(g, c).toString())) {
                    menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    // The screen is not started by the click itself but after a server reply, so
                    // the test waits until the shadow holds a started activity.
                    waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
                    // Requests made by the home screen are dropped here, so a later lastBody(...)
                    // != null wait can only be met by the opened screen's own calls.
                    StubServer.clearRequests();
                    return shadowOf(home).getNextStartedActivity();
                }
            }
        }
        // Reached when no group has the title or no group with that title has the entry.
        throw new AssertionError("no entry " + entry + " in " + group);
    }

    /** Opens the screen's popup menu (its search icon), taps the entry and returns the intent it started. */
    static Intent fromPopup(Activity parent, int entryId) {
        parent.findViewById(R.id.search).performClick();
        // The popup is read from the application shadow's latest PopupWindow, so it must be the
        // one the search click just showed.
        View menu = shadowOf(parent.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(entryId).performClick();
        Intent next = shadowOf(parent).getNextStartedActivity();
        // Entries that ask for a result are not in the plain started-activity record, so that
        // record is tried first and the for-result one second. The camera-scanner test needs the
        // for-result Intent to send its result back.
        return next != null ? next : shadowOf(parent).getNextStartedActivityForResult().intent;
    }

    /** A loading screen (装窑车) as the menu opens it, for its popup's entries. */
    static LoadKilnCarActivity loadingScreen() {
        // Procedure 8 with model type 1 is the loading procedure used throughout this class.
        LoadKilnCarActivity a = Robolectric.buildActivity(LoadKilnCarActivity.class,
                menuIntent(LoadKilnCarActivity.class, 8, 1, "装窑车")).setup().get();
        // The popup is used only after the screen has sent its worker check.
        waitUntil(() -> StubServer.lastBody("CheckProcedureUser") != null);
        return a;
    }

    /** The intent the procedure menu (ProductLineExpandableListView) builds for a kiln procedure. */
    static Intent menuIntent(Class<?> screen, int procedureId, int modelType, String name) {
        Intent i = new Intent(context(), screen);
        i.putExtra("procedureId", procedureId);
        i.putExtra("modelType", modelType);
        i.putExtra("procedureName", name);
        // collectType defaults to 2 here; the tests where the worker is scanned overwrite it with
        // 1 through a second putExtra.
        i.putExtra("collectType", 2);
        return i;
    }

    /** The field takes the focus, as on the terminal (Robolectric's activity keeps its own record of it). */
    static void focus(Activity a, int id) {
        EditText e = a.findViewById(id);
        // requestFocus moves the view's focus, and the shadow's record is set to match so
        // getCurrentFocus returns the same field.
        e.requestFocus();
        shadowOf(a).setCurrentFocus(e);
    }

    /** The worker taps the field and types (a scanner ends its code with a newline). */
    static void type(Activity a, int id, String text) {
        // Focusing first makes the previously focused field lose focus, which is what triggers its
        // check. Text ending in "\n" is taken as a finished scan; text without one only fills the
        // field.
        focus(a, id);
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int rows(Activity a, int listId) {
        ListView l = a.findViewById(listId);
        // This assumes the list already has an adapter, which the callers' waits ensure; header
        // views are subtracted from the wrapped count.
        return l.getAdapter().getCount() - l.getHeaderViewsCount();
    }

    @Test
    public void loadKilnCarScansPiecesOntoTheCarAndSaves() throws Exception {
        LoadKilnCarActivity a = Robolectric.buildActivity(LoadKilnCarActivity.class,
                fromMenu("烧成车间", "装窑车")).setup().get();
        // Both the worker check and the dictionary load must be answered before fields are typed.
        waitUntil(() -> StubServer.lastBody("CheckProcedureUser") != null && StubServer.lastBody("GetDataDictionaryByType") != null);
        assertEquals("U001", text(a, R.id.worknotxt));
        type(a, R.id.kilntxt, "K01");
        type(a, R.id.cartnotxt, "001");   // the kiln field loses the focus: the kiln code is checked
        // The key action on the car field sends the check, with the kiln and car codes joined:
        // "K01" + "001" = "K01001".
        pressKeyboardAction((EditText) a.findViewById(R.id.cartnotxt));
        // Fetching the car's goods is the step after an accepted car check, so this wait also
        // proves that the car was accepted.
        waitUntil(() -> StubServer.lastBody("GetKilnCarGoodsByKilnCarID") != null);
        assertEquals("K01001", lastRequest("CheckKilnCar").getString("kilnCarCode"));
        // The trailing newline submits the barcode as a scanner would.
        type(a, R.id.barcodetxt, "A0001\n");
        waitUntil(() -> rows(a, R.id.message_listview) == 1);
        assertEquals("保存(1)", text(a, R.id.saveBtn));
        a.findViewById(R.id.saveBtn).performClick();
        // The upload is waited on, then posted work is drained so its toast and list reset have
        // happened.
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        idleAll();
        JSONObject piece = lastRequest("AddWorkPiece").getJSONArray("productionDataEntitys").getJSONObject(0);
        assertEquals("A0001", piece.getString("Barcode"));
        assertEquals("K01001", piece.getString("KilnCarCode"));
        assertEquals(31.0, piece.getDouble("KilnCarPosition"), 0);
        assertEquals("上传成功", lastToast());
        // A successful upload empties the scanned list.
        assertEquals(0, rows(a, R.id.message_listview));
    }

    @Test
    public void loadKilnCarTakesAPieceFromTheCameraScanner() throws Exception {
        LoadKilnCarActivity a = Robolectric.buildActivity(LoadKilnCarActivity.class,
                fromMenu("烧成车间", "装窑车")).setup().get();
        waitUntil(() -> StubServer.lastBody("CheckProcedureUser") != null && StubServer.lastBody("GetDataDictionaryByType") != null);
        type(a, R.id.kilntxt, "K01");
        type(a, R.id.cartnotxt, "001");
        pressKeyboardAction((EditText) a.findViewById(R.id.cartnotxt));
        waitUntil(() -> StubServer.lastBody("GetKilnCarGoodsByKilnCarID") != null);
        // The barcode field holds the focus when the scan entry is chosen from the popup.
        focus(a, R.id.barcodetxt);
        Intent scan = fromPopup(a, R.id.scanlay);
        // the camera scanner reads the product's numeric barcode
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "10000000001"));
        waitUntil(() -> rows(a, R.id.message_listview) == 1);
        // A camera result goes through the same CheckBarcode lookup as a typed scan.
        assertEquals("10000000001", lastRequest("CheckBarcode").getString("barcode"));
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        idleAll();
        assertEquals("10000000001", lastRequest("AddWorkPiece").getJSONArray("productionDataEntitys").getJSONObject(0).getString("Barcode"));
        assertEquals("上传成功", lastToast());
    }

    @Test
    public void loadKilnCarRefusesAnUnknownKilnCar() {
        LoadKilnCarActivity a = Robolectric.buildActivity(LoadKilnCarActivity.class,
                menuIntent(LoadKilnCarActivity.class, 8, 1, "装窑车")).setup().get();
        waitUntil(() -> StubServer.lastBody("CheckProcedureUser") != null);
        type(a, R.id.kilntxt, "K01");
        // Car 999 is one the stub does not know.
        type(a, R.id.cartnotxt, "999");
        pressKeyboardAction((EditText) a.findViewById(R.id.cartnotxt));
        waitUntil(() -> StubServer.lastBody("CheckKilnCar") != null);
        // The alert is raised after the reply, so the main looper is drained before it is read.
        idleAll();
        assertEquals("窑车编码不存在", lastAlert());
        type(a, R.id.barcodetxt, "A0001\n");
        idleAll();
        // With the car refused, a scan is not looked up at all: no CheckBarcode body was recorded.
        assertEquals(null, StubServer.lastBody("CheckBarcode"));
    }

    @Test
    public void inKilnSendsTheCarWithItsPieces() throws Exception {
        InKilnActivity a = Robolectric.buildActivity(InKilnActivity.class, fromMenu("烧成车间", "入窑")).setup().get();
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        type(a, R.id.kiln_code, "K01");
        type(a, R.id.kiln_car_code, "001");
        // The confirm button sends the car check; the stub returns two pieces for car K01001.
        a.findViewById(R.id.kiln_car_ack).performClick();
        waitUntil(() -> rows(a, R.id.listv1) == 2);
        assertEquals("保存(2)", text(a, R.id.in_kiln_save));
        a.findViewById(R.id.in_kiln_save).performClick();
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        idleAll();
        JSONObject car = lastRequest("AddWorkPiece").getJSONArray("productionDataEntitys").getJSONObject(0);
        assertEquals("K01001", car.getString("KilnCarCode"));
        // The procedure id travels from the menu entry into the upload.
        assertEquals(9, lastRequest("AddWorkPiece").getInt("procedureID"));
        assertEquals("上传成功", lastToast());
        // a car the server refuses to take in gives the kiln and car fields back for the next car
        type(a, R.id.kiln_car_code, "002");
        a.findViewById(R.id.kiln_car_ack).performClick();
        // Car 002 is accepted with one piece, but the server refuses to save it.
        waitUntil(() -> rows(a, R.id.listv1) == 1);
        a.findViewById(R.id.in_kiln_save).performClick();
        waitUntil(() -> "窑车已入窑，不能重复入窑".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both fields are enabled again after the alert is dismissed.
        assertTrue(a.findViewById(R.id.kiln_code).isEnabled() && a.findViewById(R.id.kiln_car_code).isEnabled());
        type(a, R.id.kiln_car_code, "003");
        a.findViewById(R.id.in_kiln_save).performClick();   // the new car is checked first
        // Car 003 was typed but never confirmed, so save is refused locally before any request.
        assertEquals("请先点击确定按钮验证窑炉车号", lastToast());
    }

    @Test
    public void inKilnTakesTheNextWorkerScanAfterARefusedOne() throws Exception {
        // a procedure whose worker is scanned (collectType 1)
        InKilnActivity a = Robolectric.buildActivity(InKilnActivity.class,
                menuIntent(InKilnActivity.class, 9, 2, "入窑").putExtra("collectType", 1)).setup().get();
        // Text ending in a newline submits the worker code; X9999 is refused.
        type(a, R.id.user_code, "X9999\n");
        waitUntil(() -> "生产工号不存在".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.user_code, "U001\n");
        // An accepted worker enables the car field, which is what this wait checks.
        waitUntil(() -> a.findViewById(R.id.kiln_car_code).isEnabled());
        assertEquals("U001", lastRequest("ProducerNoValid").getString("procedureUserCode"));
        // a refused save wants the worker scanned again: the field takes the scan
        type(a, R.id.kiln_code, "K01");
        type(a, R.id.kiln_car_code, "002");
        a.findViewById(R.id.kiln_car_ack).performClick();
        waitUntil(() -> rows(a, R.id.listv1) == 1);
        a.findViewById(R.id.in_kiln_save).performClick();
        waitUntil(() -> "窑车已入窑，不能重复入窑".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.user_code, "U002\n");
        // The re-scanned worker reaches ProducerNoValid; contains is used because the recorded
        // body is raw text, not parsed.
        waitUntil(() -> StubServer.lastBody("ProducerNoValid").contains("U002"));
    }

    @Test
    public void outKilnSendsTheCar() throws Exception {
        OutKilnActivity a = Robolectric.buildActivity(OutKilnActivity.class, fromMenu("烧成车间", "出窑")).setup().get();
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        type(a, R.id.kiln_code, "K01");
        type(a, R.id.kiln_car_code, "001");
        a.findViewById(R.id.kiln_car_ack).performClick();
        // As for entering the kiln, the confirmed car K01001 brings two rows.
        waitUntil(() -> rows(a, R.id.listv1) == 2);
        a.findViewById(R.id.in_kiln_save).performClick();
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        idleAll();
        assertEquals("K01001", lastRequest("AddWorkPiece").getJSONArray("productionDataEntitys").getJSONObject(0).getString("KilnCarCode"));
        assertEquals("上传成功", lastToast());
        // a car the server refuses to take out gives the kiln and car fields back for the next car
        type(a, R.id.kiln_car_code, "002");
        a.findViewById(R.id.kiln_car_ack).performClick();
        waitUntil(() -> rows(a, R.id.listv1) == 1);
        a.findViewById(R.id.in_kiln_save).performClick();
        waitUntil(() -> "窑车烧成时间不足，不能出窑".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Taking a car out follows the same refusal rule: the alert gives both fields back.
        assertTrue(a.findViewById(R.id.kiln_code).isEnabled() && a.findViewById(R.id.kiln_car_code).isEnabled());
        type(a, R.id.kiln_car_code, "003");
        a.findViewById(R.id.in_kiln_save).performClick();   // the new car is checked first
        // The local check before a save still catches an unconfirmed car.
        assertEquals("请先点击确定按钮验证窑车号", lastToast());
    }

    @Test
    public void outKilnTakesTheNextWorkerScanAfterARefusedOne() throws Exception {
        // a procedure whose worker is scanned (collectType 1)
        OutKilnActivity a = Robolectric.buildActivity(OutKilnActivity.class,
                menuIntent(OutKilnActivity.class, 10, 3, "出窑").putExtra("collectType", 1)).setup().get();
        // The scanned-worker variant of taking a car out uses procedure 10 with model type 3.
        type(a, R.id.user_code, "X9999\n");
        waitUntil(() -> "生产工号不存在".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.user_code, "U001\n");
        waitUntil(() -> a.findViewById(R.id.kiln_car_code).isEnabled());
        assertEquals("U001", lastRequest("ProducerNoValid").getString("procedureUserCode"));
        // a refused save wants the worker scanned again: the field takes the scan
        type(a, R.id.kiln_code, "K01");
        type(a, R.id.kiln_car_code, "002");
        a.findViewById(R.id.kiln_car_ack).performClick();
        waitUntil(() -> rows(a, R.id.listv1) == 1);
        a.findViewById(R.id.in_kiln_save).performClick();
        // The stub refuses car 002 with this procedure's own alert text.
        waitUntil(() -> "窑车烧成时间不足，不能出窑".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.user_code, "U002\n");
        waitUntil(() -> StubServer.lastBody("ProducerNoValid").contains("U002"));
    }

    @Test
    public void unloadKilnCarSendsTheCar() throws Exception {
        UnloadKilnCarActivity a = Robolectric.buildActivity(UnloadKilnCarActivity.class, fromMenu("烧成车间", "卸窑车")).setup().get();
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        type(a, R.id.kiln_code, "K01");
        type(a, R.id.kiln_car_code, "001");
        a.findViewById(R.id.kiln_car_ack).performClick();
        // Unloading loads the same two pieces for car 001.
        waitUntil(() -> rows(a, R.id.listv1) == 2);
        a.findViewById(R.id.in_kiln_save).performClick();
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        idleAll();
        assertEquals("K01001", lastRequest("AddWorkPiece").getJSONArray("productionDataEntitys").getJSONObject(0).getString("KilnCarCode"));
        assertEquals("上传成功", lastToast());
        // a car the server refuses to unload gives the kiln and car fields back for the next car
        type(a, R.id.kiln_car_code, "002");
        a.findViewById(R.id.kiln_car_ack).performClick();
        waitUntil(() -> rows(a, R.id.listv1) == 1);
        a.findViewById(R.id.in_kiln_save).performClick();
        // This refusal is the unloading one, again with its own alert text.
        waitUntil(() -> "窑车未出窑，不能卸窑车".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(a.findViewById(R.id.kiln_code).isEnabled() && a.findViewById(R.id.kiln_car_code).isEnabled());
        type(a, R.id.kiln_car_code, "003");
        a.findViewById(R.id.in_kiln_save).performClick();   // the new car is checked first
        assertEquals("请先点击确定按钮验证窑炉车号", lastToast());
    }

    @Test
    public void unloadKilnCarTakesTheNextWorkerScanAfterARefusedOne() throws Exception {
        // a procedure whose worker is scanned (collectType 1)
        UnloadKilnCarActivity a = Robolectric.buildActivity(UnloadKilnCarActivity.class,
                menuIntent(UnloadKilnCarActivity.class, 11, 4, "卸窑车").putExtra("collectType", 1)).setup().get();
        // The scanned-worker variant for unloading uses procedure 11 with model type 4.
        type(a, R.id.user_code, "X9999\n");
        waitUntil(() -> "生产工号不存在".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.user_code, "U001\n");
        waitUntil(() -> a.findViewById(R.id.kiln_car_code).isEnabled());
        assertEquals("U001", lastRequest("ProducerNoValid").getString("procedureUserCode"));
        // a refused save wants the worker scanned again: the field takes the scan
        type(a, R.id.kiln_code, "K01");
        type(a, R.id.kiln_car_code, "002");
        a.findViewById(R.id.kiln_car_ack).performClick();
        waitUntil(() -> rows(a, R.id.listv1) == 1);
        a.findViewById(R.id.in_kiln_save).performClick();
        waitUntil(() -> "窑车未出窑，不能卸窑车".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.user_code, "U002\n");
        // The third screen also takes a new worker scan after a refused save.
        waitUntil(() -> StubServer.lastBody("ProducerNoValid").contains("U002"));
    }

    @Test
    public void kilnCarStatisticsCountsCarsAndPieces() {
        // the loading screen's popup entry 装车统计
        Intent i = fromPopup(loadingScreen(), R.id.loadcar);
        KilnCarStatisticsActivity a = Robolectric.buildActivity(KilnCarStatisticsActivity.class, i).setup().get();
        waitUntil(() -> ((ListView) a.findViewById(R.id.listvw_count)).getAdapter() != null);
        // The car count and piece count are filled from the stub's statistics reply.
        assertEquals("2", text(a, R.id.kilncarstatisticstxt));
        assertEquals("28", text(a, R.id.productcount));
        assertEquals("装车时间", text(a, R.id.kilntitle));
        // The loading screen's procedure id 8 is passed on to the statistics request. A missing
        // request gives -1, so the failure shows a value rather than an exception.
        assertEquals(8, StubServer.lastBody("StatisticsKilnCar") == null ? -1 : lastRequestInt("StatisticsKilnCar", "procedureID"));
    }

    static int lastRequestInt(String op, String field) {
        try {
            // Checked JSON exceptions are rethrown as AssertionError, so the helper can be used
            // inside an assertion.
            return lastRequest(op).getInt(field);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void kilnCarStatusShowsProceduresAndProducts() throws Exception {
        // the home screen's product-record popup (ProductRecordPopMenu), entry 窑车状态
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The popup here belongs to the home screen's product-record button, not to a procedure
        // screen.
        home.findViewById(R.id.productRecord).performClick();
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.kilncarstatuslay).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        KilnCarStatusActivity a = Robolectric.buildActivity(KilnCarStatusActivity.class, i).setup().get();
        type(a, R.id.kilncarcodeedt, "K01001");
        // The key action on the code field sends the status lookup.
        pressKeyboardAction((EditText) a.findViewById(R.id.kilncarcodeedt));
        ListView products = a.findViewById(R.id.kilncarproductlst);
        waitUntil(() -> products.getAdapter() != null);
        assertEquals("K01001", text(a, R.id.kilncarCodeTxt));
        // The stub returns two products and one procedure status for K01001.
        assertEquals(2, products.getAdapter().getCount());
        assertEquals(1, ((ListView) a.findViewById(R.id.kilncarstatuslst)).getAdapter().getCount());
        assertEquals("K01001", lastRequest("GetKilnCarStatusDetailByCode").getString("kilnCarCode"));
    }

    @Test
    public void kilnCarStatusRefusesAnEmptyCode() {
        // A bare Intent is enough: the status screen needs no extras to refuse an empty code.
        KilnCarStatusActivity a = Robolectric.buildActivity(KilnCarStatusActivity.class,
                new Intent(context(), KilnCarStatusActivity.class)).setup().get();
        // The field is left empty, so the key action is refused with a toast before any request.
        pressKeyboardAction((EditText) a.findViewById(R.id.kilncarcodeedt));
        idleAll();
        assertEquals("窑车编码不能为空", lastToast());
    }

    @Test
    public void loadKilnCarMenuOpensCancelLoading() {
        LoadKilnCarActivity a = Robolectric.buildActivity(LoadKilnCarActivity.class,
                menuIntent(LoadKilnCarActivity.class, 8, 1, "装窑车")).setup().get();
        waitUntil(() -> StubServer.lastBody("CheckProcedureUser") != null);
        a.findViewById(R.id.search).performClick();
        View menu = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        // The missed-scan entry is shown for this procedure before cancel loading is chosen.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.kilncarMissScanLin).getVisibility());
        menu.findViewById(R.id.cancelloadcar).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CancelLoadKilncarActivity.class.getName(), next.getComponent().getClassName());
        // The procedure id is carried to the cancel screen under the key "procedureId".
        assertEquals(8, next.getIntExtra("procedureId", 0));
    }

    @Test
    public void cancelLoadingTakesAPieceOffItsCar() throws Exception {
        Intent i = fromPopup(loadingScreen(), R.id.cancelloadcar);
        // Requests from the loading screen are dropped so the waits below see only the cancel
        // screen's calls.
        StubServer.clearRequests();
        CancelLoadKilncarActivity a = Robolectric.buildActivity(CancelLoadKilncarActivity.class, i).setup().get();
        type(a, R.id.barcodetxt, "A0001\n");
        waitUntil(() -> StubServer.lastBody("AddCancelLoadCar") != null);
        idleAll();
        assertEquals("上传成功", lastToast());
        // The cancelled barcode is shown in the title and added as one row in the list.
        assertEquals("A0001", text(a, R.id.barcodeTitle2));
        assertEquals(1, ((ListView) a.findViewById(R.id.lvListView)).getAdapter().getCount());
        assertEquals("A0001", lastRequest("AddCancelLoadCar").getString("barcode"));
    }

    @Test
    public void cancelLoadingShowsTheServersReasonForAPieceNotLoaded() {
        Intent i = new Intent(context(), CancelLoadKilncarActivity.class);
        i.putExtra("procedureId", 8);
        CancelLoadKilncarActivity a = Robolectric.buildActivity(CancelLoadKilncarActivity.class, i).setup().get();
        type(a, R.id.barcodetxt, "X9999\n");
        // X9999 is refused at the check, so the cancel itself is never sent.
        waitUntil(() -> StubServer.lastBody("CheckCancelLoadCar") != null);
        idleAll();
        assertEquals("条码未装车，不能撤销", lastAlert());
        assertEquals(null, StubServer.lastBody("AddCancelLoadCar"));
        // the refused barcode gives the field back: the next scan is taken off its car
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.barcodetxt, "A0001\n");
        // After the alert is dismissed, the next barcode goes through to the cancel.
        waitUntil(() -> "A0001".equals(text(a, R.id.barcodeTitle2)));
    }

    @Test
    public void cancelInKilnSendsTheCar() throws Exception {
        // the in-kiln screen's popup entry 撤销入窑
        InKilnActivity inKiln = Robolectric.buildActivity(InKilnActivity.class,
                menuIntent(InKilnActivity.class, 9, 2, "入窑")).setup().get();
        Intent i = fromPopup(inKiln, R.id.barcodechangelay);
        // The cancel screen receives the procedure id under the key "proId", not "procedureId".
        assertEquals(9, i.getIntExtra("proId", 0));
        CancelInKilnActivity a = Robolectric.buildActivity(CancelInKilnActivity.class, i).setup().get();
        type(a, R.id.kiln_code, "K01");
        type(a, R.id.kiln_car_code, "001");
        // Save sends kiln and car joined as "K01001" under the lowercase key kilncarcode.
        a.findViewById(R.id.save).performClick();
        waitUntil(() -> StubServer.lastBody("CheckKilnCarByIntoCar2") != null);
        idleAll();
        assertEquals("K01001", lastRequest("CheckKilnCarByIntoCar2").getString("kilncarcode"));
        assertEquals("上传成功", lastToast());
        // Car 999 has not entered the kiln, so the same save raises an alert.
        type(a, R.id.kiln_car_code, "999");
        a.findViewById(R.id.save).performClick();
        waitUntil(() -> "窑车未入窑，不能撤销".equals(lastAlert()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void kilnScreensShowAnUnknownKilnCar() throws Exception {
        // into the kiln, out of the kiln, unloading: the car is checked by KilnCarNoValid
        Class<?>[] screens = {InKilnActivity.class, OutKilnActivity.class, UnloadKilnCarActivity.class};
        // Procedure ids 9, 10 and 11 are paired with model types 2, 3 and 4, one pair for each
        // screen.
        int[] modelTypes = {2, 3, 4};
        for (int s = 0; s < screens.length; s++) {
            // Requests and alerts are cleared on each pass, so each wait sees only the current
            // screen's own ProducerNoValid and alert.
            StubServer.clearRequests();
            ShadowAlertDialog.reset();
            Activity a = Robolectric.buildActivity((Class<Activity>) screens[s],
                    menuIntent(screens[s], 9 + s, modelTypes[s], "窑")).setup().get();
            waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
            type(a, R.id.kiln_code, "K01");
            type(a, R.id.kiln_car_code, "999");
            a.findViewById(R.id.kiln_car_ack).performClick();
            waitUntil(() -> "窑车编码不存在".equals(lastAlert()));
            // "K01" + "999" gives the code sent for checking.
            assertEquals("K01999", lastRequest("KilnCarNoValid").getString("kilnCarCode"));
            // A refused car adds no rows.
            assertEquals(0, rows(a, R.id.listv1));
        }
    }

    @Test
    public void missedScanSupplyAddsPiecesToALoadedCar() throws Exception {
        // the loading screen's popup entry 窑车漏扫补件 (function 060301 granted)
        Intent i = fromPopup(loadingScreen(), R.id.kilncarMissScanLin);
        StubServer.clearRequests();
        KilnCarMissScanSupplyPieceActivity a = Robolectric.buildActivity(KilnCarMissScanSupplyPieceActivity.class, i).setup().get();
        waitUntil(() -> StubServer.lastBody("GetDataDictionaryByType") != null);
        a.findViewById(R.id.saveBtn).performClick();
        // Save is refused locally while the kiln field is empty.
        assertEquals("窑炉编码不能为空", lastToast());
        type(a, R.id.kilnEdt, "K01");
        type(a, R.id.cartnoEdt, "001");
        // Typing the car moves the focus off the kiln field, and the kiln list fetch is waited on
        // before the car is submitted.
        waitUntil(() -> StubServer.lastBody("GetAllKilntInfo") != null);
        pressKeyboardAction((EditText) a.findViewById(R.id.cartnoEdt));
        waitUntil(() -> StubServer.lastBody("CheckKilnCar") != null);
        type(a, R.id.sinteringBatchEdt, "12");
        pressKeyboardAction((EditText) a.findViewById(R.id.sinteringBatchEdt));
        // The batch number is checked after the car, once the car check has been answered.
        waitUntil(() -> StubServer.lastBody("CheckKilnCarBatchNo") != null);
        type(a, R.id.barcodeEdt, "A0001\n");
        waitUntil(() -> rows(a, R.id.barcode_listview) == 1);
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> StubServer.lastBody("SetKilnCarMissing") != null);
        idleAll();
        // The upload wraps its data as a JSON string in jsonData, so it is parsed again.
        JSONObject data = new JSONObject(lastRequest("SetKilnCarMissing").getString("jsonData"));
        // the batch number goes out as kiln#car#load date#…batch
        assertTrue(data.getString("KilnCarBatchNo").startsWith("K01#K01001#"));
        // The batch typed ("12") ends the combined batch number.
        assertTrue(data.getString("KilnCarBatchNo").endsWith("12"));
        assertEquals("A0001", data.getJSONArray("CarData").getJSONObject(0).getString("Barcode"));
        assertEquals("上传成功", lastToast());
    }

    @Test
    public void missedScanSupplyTakesTheNextPieceAfterOneThatMissedAProcedure() {
        Intent i = fromPopup(loadingScreen(), R.id.kilncarMissScanLin);
        KilnCarMissScanSupplyPieceActivity a = Robolectric.buildActivity(KilnCarMissScanSupplyPieceActivity.class, i).setup().get();
        waitUntil(() -> ((Spinner) a.findViewById(R.id.cartlocSpin)).getCount() > 0);
        type(a, R.id.barcodeEdt, "A0009\n");
        // A piece that missed a procedure opens the missing-scan page with a result request rather
        // than adding a row.
        waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // Reading the for-result record also removes it, leaving nothing pending before the next
        // scan.
        assertEquals(MissingScanActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // back from the missing-scan page, the next piece is scanned
        type(a, R.id.barcodeEdt, "A0001\n");
        // The next valid scan adds its row as usual.
        waitUntil(() -> rows(a, R.id.barcode_listview) == 1);
    }

    @Test
    public void shuttleKilnSavesABatch() throws Exception {
        // the loading screen's popup entry 梭式窑入窑 (function 060302 granted)
        Intent i = fromPopup(loadingScreen(), R.id.shuttleKilnLin);
        StubServer.clearRequests();
        ShuttleInKilinActivity a = Robolectric.buildActivity(ShuttleInKilinActivity.class, i).setup().get();
        // The kiln list is loaded when the screen starts; the kiln code is checked against it.
        waitUntil(() -> StubServer.lastBody("GetAllKilntInfo") != null);
        idleAll();
        type(a, R.id.kilnCodeEdt, "K02");
        pressKeyboardAction((EditText) a.findViewById(R.id.kilnCodeEdt));
        // The fiscal year and current kiln code are filled without another wait once the kiln list
        // is loaded.
        assertEquals("2026", text(a, R.id.fiscalyearTv));
        assertEquals("7", text(a, R.id.currentkilncodeTv));
        type(a, R.id.memoEdt, "补烧");
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> StubServer.lastBody("SaveSKBatchNo") != null);
        idleAll();
        // The batch is sent as a JSON string in jsonData, carrying the kiln code and the memo as
        // Remarks.
        JSONObject data = new JSONObject(lastRequest("SaveSKBatchNo").getString("jsonData"));
        assertEquals("K02", data.getString("KilnCode"));
        assertEquals("补烧", data.getString("Remarks"));
        assertEquals("上传成功", lastToast());
        // A saved batch closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void shuttleKilnRefusesAnUnknownKiln() {
        ShuttleInKilinActivity a = Robolectric.buildActivity(ShuttleInKilinActivity.class,
                new Intent(context(), ShuttleInKilinActivity.class)).setup().get();
        waitUntil(() -> StubServer.lastBody("GetAllKilntInfo") != null);
        idleAll();
        type(a, R.id.kilnCodeEdt, "K09");
        pressKeyboardAction((EditText) a.findViewById(R.id.kilnCodeEdt));
        // K09 is not in the loaded kiln list, so the toast appears right after the key action,
        // with no extra request.
        assertEquals("窑炉编码不存在", lastToast());
    }
}
