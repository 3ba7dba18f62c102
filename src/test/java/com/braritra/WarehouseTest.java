/*
 * Drives the warehouse in-storage and out-storage screens under Robolectric. Each test taps a
 * home-menu entry through fromMenu, starts the resulting Intent with open, then types barcodes and
 * quantities and checks the toasts, alerts and request bodies the stub recorded. The helpers are
 * static and keep no fields. Order comes from waiting: every assertion on a row count, toast or
 * request follows a waitUntil on it. ZB-1001 and PM-2001 are codes the stub answers with a
 * product, and X9999 is one it refuses.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import com.braritra.activity.HomeActivity;
import com.braritra.activity.ProductInStorageActivity;
import com.braritra.activity.ProductOutStorageActivity;
import com.braritra.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** The warehouse screens: each started as the home menu or its parent screen starts it. */
public class WarehouseTest extends AppTestBase {

    /** Taps the home menu's entry (a group, or a group's child; group null: the group holding it) and returns the Intent it started. */
    static Intent fromMenu(String group, String child) {
        // setup() runs create, start, postCreate, resume and visible, so the home screen is fully
        // shown before its menu is searched.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout lay = (LinearLayout) home.findViewById(R.id.expandablelay);
        // The menu is added to the layout after setup returns, so its first child is read only
        // once the layout has one.
        waitUntil(() -> lay.getChildCount() > 0);
        ExpandableListView menu = (ExpandableListView) lay.getChildAt(0);
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        int g = 0;
        // With a null group, the first group that contains the child is chosen; otherwise the
        // group title must match exactly. For example, fromMenu(null, "X") stops at the lowest g
        // where hasChild finds "X".
        while (g < a.getGroupCount() && !(group == null ? hasChild(a, g, child) : group.equals(a.getGroup(g).toString()))) {
            g++;
        }
        // Running off the end of the groups means nothing matched, so the test fails with the name
        // it was asked for.
        if (g == a.getGroupCount()) {
            throw new AssertionError("no menu group " + group);
        }
        if (child == null) {
            // With no child, the group row itself is clicked; its flat position comes from the
            // packed group position, and 0 is passed as the row id.
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
        } else {
            // The group is expanded first because a collapsed group's children have no flat list
            // position to click.
            menu.expandGroup(g);
            int c = 0;
            while (c < a.getChildrenCount(g) && !child.equals(a.getChild(g, c).toString())) {
                c++;
            }
            if (c == a.getChildrenCount(g)) {
                throw new AssertionError("no entry " + child + " in " + group);
            }
            // The child index is passed as the row id, the same value an adapter would give for
            // that child.
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
        }
        // Posted work is drained so the click's startActivity has happened before the shadow is
        // asked.
        idleAll();
        // This is null when the tap started nothing, which the test without a web address asserts.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * A linear scan over one group's children, comparing each child's toString with the wanted
     * entry.
     */
    private static boolean hasChild(ExpandableListAdapter a, int g, String child) {
        for (int c = 0; c < a.getChildrenCount(g); c++) {
            if (child.equals(a.getChild(g, c).toString())) {
                return true;
            }
        }
        return false;
    }

    static <T extends Activity> T open(Class<T> cls, Intent i) {
        // Fails at once if the menu started a different screen than the test means to open.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, i);
        // The lifecycle is split after create so focus can be recorded before start runs.
        c.create();
        // From start on, getCurrentFocus then returns the decor view instead of null.
        shadowOf(c.get()).setCurrentFocus(c.get().getWindow().getDecorView());
        c.start().postCreate(null).resume().visible();
        // Work posted during resume, such as loading the warehouse list, is run before the screen
        // is returned.
        idleAll();
        return c.get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void enter(Activity a, int id, String value) {
        EditText e = (EditText) a.findViewById(id);
        e.setText(value);
        // After the text is set, the field's editor action is fired. This is how tests here submit
        // a scanned or typed code.
        pressKeyboardAction(e);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static int rows(Activity a, int id) {
        ListView l = (ListView) a.findViewById(id);
        // A ListView with header views wraps its adapter, so the count includes the headers; they
        // are subtracted. With one header and a count of 3, this gives 2. A list with no adapter
        // yet counts as 0.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount();
    }

    /** The first data row's view of a list with a head view. */
    static View row(Activity a, int id, int n) {
        ListView l = (ListView) a.findViewById(id);
        // n is counted past the header views: with one header, n = 0 asks the adapter for position
        // 1. A null convertView makes the adapter build a fresh view.
        return l.getAdapter().getView(l.getHeaderViewsCount() + n, null, l);
    }

    @Test
    public void theMenuRefusesTheWebScreensWithoutTheWebAddress() {
        // An empty web address is what the menu refuses; commit() writes it before the menu reads
        // it.
        prefs().edit().putString("WebServerAddress_ip", "").commit();
        assertNull(fromMenu("半成品入库", null));
        assertEquals("请设置web ip", lastAlert());
    }

    @Test
    @Config(qualifiers = "h800dp") // both rows on the screen
    public void inStorageAddsTwoProductsAndSavesTheirQuantities() throws Exception {
        ProductInStorageActivity a = open(ProductInStorageActivity.class, fromMenu("半成品入库", null));
        assertEquals("入库管理", text(a, R.id.title));
        assertEquals("U001", text(a, R.id.worknoTv));
        Spinner sp = (Spinner) a.findViewById(R.id.warehouseSpinner);
        // The stub answers with two warehouses; selecting before they arrive would be ignored.
        waitUntil(() -> sp.getCount() == 2);
        // Index 1 is the second warehouse, which later appears as sgwId and SGW_ID "2".
        sp.setSelection(1);
        click(a, R.id.btnSave);
        // Saving an empty list is refused locally with a toast, with no wait needed.
        assertEquals("产品列表不能为空", lastToast());
        enter(a, R.id.barcodeEdt, "X9999");   // a refused code gives the field back for the next scan
        waitUntil(() -> "产品编码不存在".equals(lastAlert()));
        // The alert is dismissed before the next scan, as the worker would do.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        enter(a, R.id.barcodeEdt, "ZB-1001");
        waitUntil(() -> rows(a, R.id.in_storage_listview) == 1);
        // The product lookup carries the warehouse chosen on the spinner.
        assertEquals("2", lastRequest("semigoods.ashx").getString("sgwId"));
        // The save button's label counts the rows in the list: one after the first accepted scan.
        assertEquals("保存(1)", text(a, R.id.btnSave));
        enter(a, R.id.barcodeEdt, "PM-2001");
        waitUntil(() -> rows(a, R.id.in_storage_listview) == 2);
        assertEquals("保存(2)", text(a, R.id.btnSave));
        click(a, R.id.btnSave);
        // Both rows still hold quantity 0, so the save is refused before any upload.
        assertEquals("入库数量不能为0", lastToast());
        // the quantity typed in a row is taken when the field loses the focus (save moves it away)
        ListView l = (ListView) a.findViewById(R.id.in_storage_listview);
        for (int i = 0; i < 2; i++) {
            // getChildAt only reaches laid-out rows; the tall screen qualifier keeps both rows on
            // screen. Row i gets 5 - i, so 5 and then 4.
            EditText quantity = (EditText) l.getChildAt(l.getHeaderViewsCount() + i).findViewById(R.id.inStorageQuantityEdt);
            // Focus is taken so that the save click later moves it away, which is when the row
            // reads its quantity.
            assertTrue(quantity.requestFocus());
            quantity.setText(String.valueOf(5 - i));
        }
        click(a, R.id.btnSave);
        waitUntil(() -> "上传成功".equals(lastToast()));
        // The upload sends the goods as a JSON array serialised into the jsonStr string, so it is
        // parsed a second time.
        JSONArray goods = new JSONArray(lastRequest("SEMIGOODSINPUT.ashx").getString("jsonStr"));
        assertEquals("1001", goods.getJSONObject(0).getString("GOODSID"));
        assertEquals("5", goods.getJSONObject(0).getString("QUANTITY"));
        assertEquals("2", goods.getJSONObject(0).getString("SGW_ID"));
        assertEquals("2001", goods.getJSONObject(1).getString("GOODSID"));
        assertEquals("4", goods.getJSONObject(1).getString("QUANTITY"));
        // A successful upload empties the list.
        assertEquals(0, rows(a, R.id.in_storage_listview));
    }

    @Test
    public void inStorageRefusesAQuantityBeyondTheIntRangeWithoutCrashing() {
        ProductInStorageActivity a = open(ProductInStorageActivity.class, fromMenu("半成品入库", null));
        Spinner sp = (Spinner) a.findViewById(R.id.warehouseSpinner);
        waitUntil(() -> sp.getCount() == 2);
        enter(a, R.id.barcodeEdt, "ZB-1001");
        waitUntil(() -> rows(a, R.id.in_storage_listview) == 1);
        ListView l = (ListView) a.findViewById(R.id.in_storage_listview);
        EditText quantity = (EditText) l.getChildAt(l.getHeaderViewsCount()).findViewById(R.id.inStorageQuantityEdt);
        assertTrue(quantity.requestFocus());
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so it cannot be read as an
        // int.
        quantity.setText("99999999999");
        click(a, R.id.btnSave);
        assertEquals("入库数量不能为0", lastToast());
        // The oversized entry is replaced by "0", which is why the zero-quantity toast appears
        // instead of a crash.
        assertEquals("0", quantity.getText().toString());
    }

    @Test
    public void outStorageTakesAProductOutAndShowsAnUnknownOne() throws Exception {
        ProductOutStorageActivity a = open(ProductOutStorageActivity.class, fromMenu("半成品出库", null));
        assertEquals("出库管理", text(a, R.id.title));
        Spinner sp = (Spinner) a.findViewById(R.id.warehouseSpinner);
        waitUntil(() -> sp.getCount() == 2);
        enter(a, R.id.barcodeEdt, "ZB-1001");
        waitUntil(() -> rows(a, R.id.in_storage_listview) == 1);
        // The stub reports 40 in stock for ZB-1001, shown in the first data row.
        assertEquals("40", text(row(a, R.id.in_storage_listview, 0), R.id.inventoryQuantityTv));
        ListView l = (ListView) a.findViewById(R.id.in_storage_listview);
        EditText quantity = (EditText) l.getChildAt(l.getHeaderViewsCount()).findViewById(R.id.outStorageQuantityEdt);
        assertTrue(quantity.requestFocus());
        quantity.setText("3");
        click(a, R.id.btnSave);
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject goods = new JSONArray(lastRequest("SEMIGOODSOUTPUT.ashx").getString("jsonStr")).getJSONObject(0);
        assertEquals("3", goods.getString("QUANTITY"));
        // No warehouse was chosen here and the upload carries SGW_ID 1, against 2 for index 1 in
        // the in-storage test.
        assertEquals("1", goods.getString("SGW_ID"));

        enter(a, R.id.barcodeEdt, "X9999");
        waitUntil(() -> "产品编码不存在".equals(lastAlert()));
        // The earlier successful save cleared the list, and the refused code adds no row.
        assertEquals(0, rows(a, R.id.in_storage_listview));
        // the refused code gives the field back: the next scan is looked up
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        enter(a, R.id.barcodeEdt, "PM-2001");
        waitUntil(() -> rows(a, R.id.in_storage_listview) == 1);
    }

    /** A finger's tap on the view; the main thread then handles the click, and nothing else yet (the server's answer waits). */
    static void tap(View v) {
        // Both events share one timestamp, so the pair reads as a tap rather than a long press.
        // The coordinates at half width and half height land inside the view.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void outStorageTappedTwiceIsSentOnce() throws Exception {
        ProductOutStorageActivity a = open(ProductOutStorageActivity.class, fromMenu("半成品出库", null));
        Spinner sp = (Spinner) a.findViewById(R.id.warehouseSpinner);
        waitUntil(() -> sp.getCount() == 2);
        enter(a, R.id.barcodeEdt, "ZB-1001");
        waitUntil(() -> rows(a, R.id.in_storage_listview) == 1);
        ListView l = (ListView) a.findViewById(R.id.in_storage_listview);
        EditText quantity = (EditText) l.getChildAt(l.getHeaderViewsCount()).findViewById(R.id.outStorageQuantityEdt);
        assertTrue(quantity.requestFocus());
        quantity.setText("3");
        // The quantity is settled before the taps, so only the two taps remain queued.
        idleAll();
        // the second tap comes before the server has answered the first
        tap(a.findViewById(R.id.btnSave));
        tap(a.findViewById(R.id.btnSave));
        waitUntil(() -> "上传成功".equals(lastToast()));
        idleAll();
        // Only the save operation is counted; a duplicate upload would make this 2.
        int saves = 0;
        for (StubServer.Request r : StubServer.requests()) {
            if (r.op.equals("SEMIGOODSOUTPUT.ashx")) {
                saves++;
            }
        }
        assertEquals(1, saves);
    }

    @Test
    public void outStorageRefusesAQuantityBeyondTheIntRangeWithoutCrashing() {
        ProductOutStorageActivity a = open(ProductOutStorageActivity.class, fromMenu("半成品出库", null));
        Spinner sp = (Spinner) a.findViewById(R.id.warehouseSpinner);
        waitUntil(() -> sp.getCount() == 2);
        enter(a, R.id.barcodeEdt, "ZB-1001");
        waitUntil(() -> rows(a, R.id.in_storage_listview) == 1);
        ListView l = (ListView) a.findViewById(R.id.in_storage_listview);
        EditText quantity = (EditText) l.getChildAt(l.getHeaderViewsCount()).findViewById(R.id.outStorageQuantityEdt);
        assertTrue(quantity.requestFocus());
        quantity.setText("99999999999");
        click(a, R.id.btnSave);
        assertEquals("出库数量不能为0", lastToast());
        assertEquals("0", quantity.getText().toString());
    }
}
