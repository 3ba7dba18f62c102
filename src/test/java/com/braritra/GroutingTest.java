/*
 * Robolectric tests that drive the grouting screens the way a user would. A test usually gets the
 * Intent from a tap on the home menu through fromMenu and starts the screen with open, which first
 * checks that the Intent names the expected class. It then types, clicks or touches through the
 * static helpers and waits for a toast, alert, list size or text. Finally it checks the fields
 * that lastRequest holds for a named server operation. Screens that return a result are chained by
 * hand: the child's result code and result Intent go back to the parent through receiveResult. Two
 * tests write the ServerAddress_duankou preference so the screens reach a stub that is stopped
 * mid-test, or a port whose socket was already closed.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.activity.CancelGroutingScrapActivity;
import com.braritra.activity.EditGroutingRegisterActivity;
import com.braritra.activity.FrequencyAllocationActivity;
import com.braritra.activity.GroutingInventoryActivity;
import com.braritra.activity.GroutingInventorySearchActivity;
import com.braritra.activity.GroutingRegisterActivity;
import com.braritra.activity.GroutingScrapActivity;
import com.braritra.activity.GroutingWorkNoActivity;
import com.braritra.activity.HomeActivity;
import com.braritra.activity.MolderMonthlySettlementDetailReportActivity;
import com.braritra.activity.MolderMonthlySettlementReportActivity;
import com.braritra.activity.PlcGoodActivity;
import com.braritra.activity.R;
import com.braritra.activity.RecordWorknoInfoActivity;
import com.braritra.activity.ResetHighPressureGroutingActivity;
import com.braritra.utils.ExitAppDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stub.StubServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The grouting screens: each started as the menu or its parent screen starts it. */
public class GroutingTest extends AppTestBase {

    /**
     * Starts the screen as if it were launched directly, with no extras. A fresh Intent has no
     * component, so the class check in the other overload is skipped.
     */
    static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent());
    }

    static <T extends Activity> T open(Class<T> cls, Intent i) {
        if (i.getComponent() != null) { // started by the menu or the parent screen: it must be this screen
            assertEquals(cls.getName(), i.getComponent().getClassName());
        }
        // setClass overwrites any component with cls, so the controller launches exactly this
        // class even when the Intent came from fromMenu.
        i.setClass(context(), cls);
        ActivityController<T> c = Robolectric.buildActivity(cls, i);
        // Only create runs at this point, so the focus set on the next line is already in place
        // when start, postCreate and resume run.
        c.create();
        // on the terminal a field of the screen always has the focus (the screens hide the keyboard from it)
        shadowOf(c.get()).setCurrentFocus(c.get().getWindow().getDecorView());
        // The rest of the lifecycle runs in the order a real launch uses. visible() attaches the
        // window, so later list, popup and touch steps act on views that are attached to it.
        c.start().postCreate(null).resume().visible();
        idleAll();
        return c.get();
    }

    /** Taps the home menu's entry (a group that is a screen itself, or a group's row) and returns the Intent it starts. */
    static Intent fromMenu(String entry) {
        // setup() takes a new HomeActivity through its whole lifecycle on each call.
        // getNextStartedActivity therefore sees only what this one tap started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout lay = (LinearLayout) home.findViewById(R.id.expandablelay);
        // The menu view is added to expandablelay some time after start-up, so its first child is
        // awaited before it is cast.
        waitUntil(() -> lay.getChildCount() > 0);
        ExpandableListView menu = (ExpandableListView) lay.getChildAt(0);
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        // Each group's own label is compared before its children. If a group and a child share the
        // label, the group is the one tapped.
        for (int g = 0; g < a.getGroupCount(); g++) {
            if (entry.equals(a.getGroup(g).toString())) {
                // performItemClick takes a flat list position, so the packed group position is
                // converted first. The id argument is 0.
                menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
                // Returns the Intent this tap started, or null if the tap started no screen.
                return shadowOf(home).getNextStartedActivity();
            }
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (entry.equals(a.getChild(g, c).toString())) {
                    // A child row is in the flat list only while its group is expanded, so the
                    // group is expanded before its flat position is taken.
                    menu.expandGroup(g);
                    menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    return shadowOf(home).getNextStartedActivity();
                }
            }
        }
        // Reached only when no group label and no child label equals entry.
        throw new AssertionError("no menu entry " + entry);
    }

    /**
     * The cast to TextView also accepts EditText and Button, which extend it. Any other view type
     * fails with a ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The field's keyboard action follows the text. The tests then wait for a lookup result, so
     * this action, not the text change, is the step they treat as the submit.
     */
    static void enter(Activity a, int id, String value) {
        EditText e = (EditText) a.findViewById(id);
        e.setText(value);
        pressKeyboardAction(e);
    }

    /**
     * performClick calls the click listener directly, without touch events. The double-tap test
     * uses touch instead so that the view's own touch handling runs.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * With header views, ListView wraps the adapter and its count includes the headers, so they
     * are subtracted. For example, three items with one header give 2. When no adapter is set yet,
     * the result is 0.
     */
    static int rows(Activity a, int id) {
        ListView l = (ListView) a.findViewById(id);
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount();
    }

    @Test
    public void groutingRegisterSavesTheLinesMoulds() throws Exception {
        GroutingRegisterActivity a = open(GroutingRegisterActivity.class, fromMenu("注浆登记"));
        // This operation is already requested during start-up, before anything is typed.
        assertNotNull(StubServer.lastBody("GetGroutingNoGroutingReason"));
        enter(a, R.id.edtGroutingLine, "CX01");
        // The stub answers line CX01 with two moulds, so the list is expected to hold two rows.
        waitUntil(() -> rows(a, R.id.grouting_register_lst) == 2);
        assertEquals("CX01", lastRequest("GetGroutingLineDetail").getString("groutingLineCode"));
        click(a, R.id.saveBtn);
        waitUntil(() -> "注浆成功".equals(lastToast()));
        // groutingData is a JSON string inside the request body, so it is parsed a second time.
        // Its line code and two detail rows match what was loaded.
        JSONObject data = new JSONObject(lastRequest("CheckGroutingPower").getString("groutingData"));
        assertEquals("CX01", data.getString("GROUTINGLINECODE"));
        assertEquals(2, data.getJSONArray("GROUTINGLINEDETAIL").length());
    }

    @Test
    public void groutingRegisterShowsUnknownLineAndRefusesEmptySave() {
        // Opened directly rather than from the menu, because only the field checks and lookups are
        // tested here.
        GroutingRegisterActivity a = open(GroutingRegisterActivity.class);
        click(a, R.id.saveBtn);
        // An empty save is refused with a toast right away, with no wait, before any request is
        // made.
        assertEquals("成型线号不能为空", lastToast());
        enter(a, R.id.edtGroutingLine, "X9999");
        waitUntil(() -> "成型线号不存在".equals(lastAlert()));
        // the refused line gives the field back: the next line is looked up
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        enter(a, R.id.edtGroutingLine, "CX01");
        waitUntil(() -> rows(a, R.id.grouting_register_lst) == 2);
    }

    @Test
    public void groutingRegisterSavesAgainAfterANetworkError() {
        // A second stub is started with 0 and its port is written into ServerAddress_duankou. The
        // line lookup works against it until it is stopped.
        StubServer lost = StubServer.start(0);
        prefs().edit().putString("ServerAddress_duankou", String.valueOf(lost.port())).commit();
        GroutingRegisterActivity a = open(GroutingRegisterActivity.class, fromMenu("注浆登记"));
        enter(a, R.id.edtGroutingLine, "CX01");
        waitUntil(() -> rows(a, R.id.grouting_register_lst) == 2);
        lost.stop(); // the network drops before the save
        click(a, R.id.saveBtn);
        waitUntil(() -> "网络连接异常".equals(lastToast()));
        // After the failed save, the save button must be enabled again so the user can retry.
        assertTrue(a.findViewById(R.id.saveBtn).isEnabled());
    }

    @Test
    public void resetHighPressureGroutingFromTheRegistrationPopup() throws Exception {
        GroutingRegisterActivity reg = open(GroutingRegisterActivity.class, fromMenu("注浆登记"));
        // The search button opens a popup window. Once things are idle, the latest popup is taken
        // from the application's shadow.
        click(reg, R.id.search);
        idleAll();
        View item = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.resetGroutingLin);
        item.performClick();
        Intent next = shadowOf(reg).getNextStartedActivity();
        // The reset screen is started with a functionName extra, which is then shown as its title.
        assertEquals("高压注浆重置", next.getStringExtra("functionName"));

        ResetHighPressureGroutingActivity a = open(ResetHighPressureGroutingActivity.class, next);
        assertEquals("高压注浆重置", text(a, R.id.title));
        click(a, R.id.saveBtn);
        // The save above ran with the spinner still at position 0, and it was refused for having
        // no line chosen.
        assertEquals("请选择注浆线代号", lastToast());
        ((Spinner) a.findViewById(R.id.h_linecodesp)).setSelection(1);
        idleAll();
        // Choosing a line fills the batch number, here the stub's value 12.
        assertEquals("12", text(a, R.id.hbatchnoTv));
        click(a, R.id.saveBtn);
        ((ExitAppDialog) ShadowDialog.getLatestDialog()).ok.performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("SaveGroutingLine3").getString("jsonData"));
        assertEquals("3", data.getString("GroutingLineID"));
        // After the upload succeeds, the screen finishes itself.
        assertTrue(a.isFinishing());
    }

    @Test
    public void editGroutingRegisterLoadsABatchAndSaves() throws Exception {
        EditGroutingRegisterActivity a = open(EditGroutingRegisterActivity.class, fromMenu("修改注浆"));
        click(a, R.id.btnGroutingLineSearch);
        assertEquals("成型线号不能为空", lastToast());
        enter(a, R.id.edtGroutingLine, "X9999");
        waitUntil(() -> "成型线号不存在".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        enter(a, R.id.edtGroutingLine, "CX01");
        // Looking up line CX01 fills the batch spinner with three entries. The search is tapped
        // only after that, so a batch is selected.
        waitUntil(() -> ((Spinner) a.findViewById(R.id.grouting_batchSp)).getCount() == 3);
        click(a, R.id.btnGroutingLineSearch);
        waitUntil(() -> rows(a, R.id.grouting_register_lst) == 2);
        // The search sends batch 7, the spinner's selection after loading.
        assertEquals("7", lastRequest("GetGroutingLineGrouting").getString("groutingBatchNo"));
        click(a, R.id.saveBtn);
        waitUntil(() -> "编辑注浆成功".equals(lastToast()));
        // Unlike the register screen's object, groutingData here is a JSON array of rows, each
        // keyed by its daily detail id.
        JSONArray rows = new JSONArray(lastRequest("SetGroutingLineGrouting").getString("groutingData"));
        assertEquals("6001", rows.getJSONObject(0).getString("GROUTINGDAILYDETAILID"));
    }

    @Test
    public void groutingScrapSavesAScrappedBilletWithItsResponsiblePerson() throws Exception {
        GroutingScrapActivity a = open(GroutingScrapActivity.class, fromMenu("成型报损"));
        enter(a, R.id.barcode_txt, "A0001");
        // The barcode lookup fills both the barcode text and the moulding line of the billet.
        waitUntil(() -> "A0001".equals(text(a, R.id.barcodeTv)));
        assertEquals("CX01", text(a, R.id.groutingLineTxt));
        // the grouting worker (U001) is proposed as responsible; his staff are listed
        waitUntil(() -> rows(a, R.id.lstview) == 1);
        click(a, R.id.saveBtn);
        waitUntil(() -> "保存成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("SaveGroutingScrapProduct").getString("jsonData"));
        // The Table field of jsonData is itself a JSON array string, and its first row is the
        // scrapped billet.
        JSONObject row = new JSONArray(data.getString("Table")).getJSONObject(0);
        assertEquals("A0001", row.getString("BarCode"));
        assertEquals("U001", row.getString("ResponUserCode"));
        // The reason id 21 and the misspelt key ScrapRreasonID are checked exactly as the request
        // carries them.
        assertEquals(21, row.getInt("ScrapRreasonID"));
    }

    @Test
    public void groutingScrapSavesOnceWhenSaveIsTappedTwice() throws Exception {
        GroutingScrapActivity a = open(GroutingScrapActivity.class, fromMenu("成型报损"));
        enter(a, R.id.barcode_txt, "A0001");
        waitUntil(() -> rows(a, R.id.lstview) == 1);
        View save = a.findViewById(R.id.saveBtn);
        for (int tap = 0; tap < 2; tap++) { // a second tap before the server answers
            // Real DOWN and UP events are used, so the view's own click path runs. On UP the view
            // posts its click, which the main-looper idle then runs before the next tap.
            touch(save, MotionEvent.ACTION_DOWN, 5, 5);
            touch(save, MotionEvent.ACTION_UP, 5, 5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitUntil(() -> "保存成功".equals(lastToast()));
        idleAll();
        // Exactly one save request is recorded, even though the button was tapped twice.
        assertEquals(1, StubServer.requests().stream().filter(r -> r.op.equals("SaveGroutingScrapProduct")).count());
    }

    @Test
    public void groutingScrapShowsAnUnknownBarcode() {
        GroutingScrapActivity a = open(GroutingScrapActivity.class);
        enter(a, R.id.barcode_txt, "X9999");
        // An unknown barcode gives an alert, not a toast. The save that follows is still refused
        // by a toast, with no request.
        waitUntil(() -> "此条码不存在".equals(lastAlert()));
        click(a, R.id.saveBtn);
        assertEquals("产品条码不能为空", lastToast());
    }

    @Test
    public void cancelGroutingScrapReversesAScrap() throws Exception {
        Intent i = fromMenu("成型报损撤销");
        // The menu Intent carries the entry label as procedureName.
        assertEquals("成型报损撤销", i.getStringExtra("procedureName"));
        CancelGroutingScrapActivity a = open(CancelGroutingScrapActivity.class, i);
        click(a, R.id.saveBtn);
        // A save with no barcode is refused at once, with no wait.
        assertEquals("条码信息不能为空", lastToast());
        enter(a, R.id.barcodetxt, "A0002");
        waitUntil(() -> rows(a, R.id.cancel_listview) == 1);
        click(a, R.id.saveBtn);
        waitUntil(() -> "上传成功".equals(lastToast()));
        // BarCode is read from jsonData, and it is the code that was scanned before the save.
        assertEquals("A0002", new JSONObject(lastRequest("ReverseGroutingScrapProduct").getString("jsonData")).getString("BarCode"));
        enter(a, R.id.barcodetxt, "X9999");
        waitUntil(() -> "此条码没有成型报损记录".equals(lastAlert()));
        // the refused barcode gives the field back: the next one is looked up
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        enter(a, R.id.barcodetxt, "A0001");
        // The next barcode is looked up, and its code is shown in codetxt.
        waitUntil(() -> "A0001".equals(text(a, R.id.codetxt)));
    }

    @Test
    public void groutingWorkNoReplacesTheLinesWorker() throws Exception {
        GroutingWorkNoActivity a = open(GroutingWorkNoActivity.class, fromMenu("成型工号"));
        click(a, R.id.saveBtn);
        assertEquals("成型线号不能为空", lastToast());
        enter(a, R.id.edtGroutingLine, "X9999");
        waitUntil(() -> "成型线号不存在".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        enter(a, R.id.edtGroutingLine, "CX01");
        // The line's workers are shown comma-joined in one text, with the current worker in its
        // own text.
        waitUntil(() -> "U001,U002".equals(text(a, R.id.tvGroutingWorkNo)));
        assertEquals("U001", text(a, R.id.tvCurrentWorkNo));
        click(a, R.id.saveBtn);
        waitUntil(() -> "上传成功".equals(lastToast()));
        // The save sends the line code that was looked up.
        assertEquals("CX01", lastRequest("SetGroutingLineUserCode").getString("groutingLineCode"));
    }

    @Test
    public void groutingInventoryPicksAStockTakeAndCountsABarcode() throws Exception {
        GroutingInventoryActivity a = open(GroutingInventoryActivity.class, fromMenu("成型盘点"));
        click(a, R.id.Search);
        // Search starts the picker for a result. The same Intent is later given to receiveResult,
        // which uses it to find the matching request.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        GroutingInventorySearchActivity s = open(GroutingInventorySearchActivity.class, pick);
        click(s, R.id.inventorySearch);
        waitUntil(() -> rows(s, R.id.inventorylist) == 1);
        ListView l = (ListView) s.findViewById(R.id.inventorylist);
        // Clicking the first row picks that stock-take. The picker sets result code 103, and that
        // result is then passed back to the parent.
        l.performItemClick(l.getChildAt(0), 0, 0);
        assertEquals(103, shadowOf(s).getResultCode());
        shadowOf(a).receiveResult(pick, 103, shadowOf(s).getResultIntent());
        // Once the picked stock-take is loaded, its total count and number are shown.
        waitUntil(() -> "20".equals(text(a, R.id.totalCount)));
        assertEquals("GB202612", text(a, R.id.inventorytxt));

        ((EditText) a.findViewById(R.id.barcodetxt)).setText("A0001\n");
        waitUntil(() -> StubServer.lastBody("GroutingInventoryValid") != null);
        // The valid-barcode check carries the id of the picked stock-take, 31.
        assertEquals(31, lastRequest("GroutingInventoryValid").getInt("CheckedID"));
        // After one accepted barcode, the checked count shows 1.
        waitUntil(() -> "1".equals(text(a, R.id.checkedcount)));
        ((EditText) a.findViewById(R.id.barcodetxt)).setText("X9999\n");
        // An unknown barcode gives an alert.
        waitUntil(() -> "条码不存在".equals(lastAlert()));
    }

    @Test
    public void frequencyAllocationAddsAStaffAndSaves() throws Exception {
        FrequencyAllocationActivity a = open(FrequencyAllocationActivity.class, fromMenu("班次配置"));
        // The number in the save button's label follows the staff rows: 1 once loaded, 2 after an
        // add, and 0 after a removal in the swipe test.
        waitUntil(() -> "保存(1)".equals(text(a, R.id.btnsave)));
        click(a, R.id.recordDutyPerson);
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        // The add screen is started with userId 1.
        assertEquals(1, add.getIntExtra("userId", 0));

        RecordWorknoInfoActivity r = open(RecordWorknoInfoActivity.class, add);
        // The work-type spinner fills with three entries, and position 2 is chosen.
        waitUntil(() -> ((Spinner) r.findViewById(R.id.worknoworktype)).getCount() == 3);
        ((Spinner) r.findViewById(R.id.worknoworktype)).setSelection(2);
        enter(r, R.id.staffcodetxt, "S072");
        // The staff code lookup fills in the staff name.
        waitUntil(() -> "李四".equals(text(r, R.id.staffnametxt)));
        click(r, R.id.AddBtn);
        assertEquals(103, shadowOf(r).getResultCode());
        // The parent is given an empty result Intent, and its staff count still rises to 2.
        shadowOf(a).receiveResult(add, 103, new Intent());
        assertEquals("保存(2)", text(a, R.id.btnsave));

        click(a, R.id.btnsave);
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject body = lastRequest("SaveClassesSetting");
        // Splitting the body text on StaffCode gives one more piece than there are occurrences.
        // For example, a body with two StaffCode keys splits into 3 pieces, giving 2.
        assertEquals(2, body.toString().split("StaffCode").length - 1);
    }

    @Test
    public void frequencyAllocationSwipeOpensARowsDeleteAndRemovesTheStaff() {
        FrequencyAllocationActivity a = open(FrequencyAllocationActivity.class, fromMenu("班次配置"));
        waitUntil(() -> "保存(1)".equals(text(a, R.id.btnsave)));
        ListView l = (ListView) a.findViewById(R.id.worknolist);
        View row = l.getChildAt(0);
        // The touch point is at the vertical middle of the first row, 10 px inside the list's
        // right edge.
        float y = row.getTop() + row.getHeight() / 2f, x = l.getWidth() - 10;
        // a finger's left swipe on the row: the list takes the DOWN (the row's left part is not clickable)
        touch(l, MotionEvent.ACTION_DOWN, x, y);
        // Five moves of 30 px take x left by 150 in all, and the UP lands at x - 150.
        for (int i = 1; i <= 5; i++) {
            touch(l, MotionEvent.ACTION_MOVE, x - 30 * i, y);
        }
        touch(l, MotionEvent.ACTION_UP, x - 150, y);
        // The row's horizontal scroll shows that the swipe moved it open.
        assertTrue(row.getScrollX() > 0);
        // a tap on the 删除 the swipe uncovered
        touch(l, MotionEvent.ACTION_DOWN, x, y);
        touch(l, MotionEvent.ACTION_UP, x, y);
        idleAll();
        // The tap on the uncovered button leaves the list empty, and the button label falls to 0.
        assertEquals(0, rows(a, R.id.worknolist));
        assertEquals("保存(0)", text(a, R.id.btnsave));
    }

    /**
     * Builds a MotionEvent whose down time equals its event time, with no meta state.
     * dispatchTouchEvent passes it through the view's own interception and listeners, as a finger
     * would.
     */
    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void recordWorknoInfoShowsAnUnknownStaff() {
        // Extras for add mode, built by hand instead of coming from the allocation screen.
        Intent i = new Intent().putExtra("userId", 1).putExtra("operationFlag", "add");
        RecordWorknoInfoActivity r = open(RecordWorknoInfoActivity.class, i);
        enter(r, R.id.staffcodetxt, "X9999");
        // An unknown staff code gives a toast. A staff code the stub marks as left gives an alert.
        waitUntil(() -> "此员工不存在".equals(lastToast()));
        enter(r, R.id.staffcodetxt, "S073");
        waitUntil(() -> "此员工已离职".equals(lastAlert()));
        // the refused staff code gives the field back: the next one is looked up
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the alert is dismissed, the staff code field is enabled again.
        assertTrue(r.findViewById(R.id.staffcodetxt).isEnabled());
        enter(r, R.id.staffcodetxt, "S072");
        waitUntil(() -> "李四".equals(text(r, R.id.staffnametxt)));
    }

    @Test
    public void recordWorknoInfoTakesAStaffAgainAfterANetworkError() throws Exception {
        // A ServerSocket bound to port 0 is given a free port. Closing it leaves that port with
        // nothing listening, so connections to it fail.
        int closed;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        prefs().edit().putString("ServerAddress_duankou", String.valueOf(closed)).commit();
        Intent i = new Intent().putExtra("userId", 1).putExtra("operationFlag", "add");
        RecordWorknoInfoActivity r = open(RecordWorknoInfoActivity.class, i);
        EditText staff = (EditText) r.findViewById(R.id.staffcodetxt);
        staff.setText("S072\n");
        // The wait ends once the field is enabled again after the failed lookup, and the typed
        // code is then expected to be cleared.
        waitUntil(() -> staff.isEnabled());
        assertEquals("", staff.getText().toString());
    }

    @Test
    public void molderMonthlySettlementOpensItsDetail() throws Exception {
        MolderMonthlySettlementReportActivity a = open(MolderMonthlySettlementReportActivity.class, fromMenu("成型月度结算表"));
        click(a, R.id.settlementSearchBtn);
        waitUntil(() -> rows(a, R.id.reportLst) == 1);
        // The search sends CurrentMonth 1 inside jsonData.
        assertEquals(1, new JSONObject(lastRequest("GetGroutingSettlementInfo").getString("jsonData")).getInt("CurrentMonth"));
        ListView l = (ListView) a.findViewById(R.id.reportLst);
        l.performItemClick(l.getChildAt(0), 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        // Clicking a report row starts the detail screen with that row's goods code.
        assertEquals("ZB-1001", detail.getStringExtra("goodsCode"));

        MolderMonthlySettlementDetailReportActivity d = open(MolderMonthlySettlementDetailReportActivity.class, detail);
        // The detail screen fills three lists, one row each. Its heading joins the goods code with
        // a bracketed month.
        waitUntil(() -> rows(d, R.id.checkBugLst) == 1);
        assertEquals(1, rows(d, R.id.badBilletLst));
        assertEquals(1, rows(d, R.id.semiCheckDefectLst));
        assertEquals("ZB-1001[2026-12]", text(d, R.id.goodsCodeTv));
        assertEquals("ZB-1001", new JSONObject(lastRequest("GetGroutingSettlementDetail").getString("jsonData")).getString("GoodsCode"));
    }

    @Test
    public void plcGoodSendsTheGoodsParametersToThePlc() throws Exception {
        PlcGoodActivity a = open(PlcGoodActivity.class, fromMenu("PLC良品"));
        enter(a, R.id.plc_name, "X9999");
        // An unknown PLC name gives a toast, not an alert.
        waitUntil(() -> "plc名不存在".equals(lastToast()));
        enter(a, R.id.plc_name, "PLC01");
        // The PLC lookup fills in its port, and the barcode lookup then fills in the moulding
        // line.
        waitUntil(() -> "9001".equals(text(a, R.id.plc_port)));
        enter(a, R.id.barcodeEdt, "A0001");
        waitUntil(() -> "CX01".equals(text(a, R.id.good_forming_line)));
        click(a, R.id.saveBtn);
        waitUntil(() -> "保存成功".equals(lastToast()));
        JSONObject body = lastRequest("AddPlcGood");
        // Plcid is checked as the string 9, together with the goods model and the barcode that
        // were loaded.
        assertEquals("9", body.getString("Plcid"));
        assertEquals("ZB-1001", body.getString("GOODSMODEL"));
        assertEquals("A0001", body.getString("BarCode"));
    }
}
