/*
 * Tests the report and invoice screens, reaching most of them the way a user does. tapMenu builds
 * HomeActivity, waits for its expandable menu, finds a group and child by their text, clicks that
 * child and returns the Intent it started. fromMenu then checks that the Intent targets the
 * expected class and builds that activity from it. Each report test sets filters, presses search,
 * waits for the list adapters to fill from the server's replies and reads fields of the last
 * request. It also checks the toast or alert shown for a missing or invalid filter.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.activity.AddInvoiceActivity;
import com.braritra.activity.BadBilletDataStatisticsActivity;
import com.braritra.activity.EditInvoiceActivity;
import com.braritra.activity.FinishedProductQualityAnalysisActivity;
import com.braritra.activity.HomeActivity;
import com.braritra.activity.ProductionQuantityAndQualityStatisticsActivity;
import com.braritra.activity.QueryInvoiceActivity;
import com.braritra.activity.R;
import com.braritra.activity.WorkNoProductionQuantityAndQualityStatisticsActivity;
import com.braritra.activity.WorkNoQualityStatisticsActivity;
import com.braritra.adapter.ProductLineExpandableListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Reports and invoices: each report takes its filters, checks them and lists the server's rows. */
public class ReportsTest extends AppTestBase {

    /**
     * Runs the full setup() lifecycle; the title extra is added only when one is given, and
     * aQueriedInvoiceOpensForEditing passes null to start without it.
     */
    private static <T extends Activity> T open(Class<T> c, String title) {
        Intent i = new Intent(context(), c);
        if (title != null) {
            i.putExtra("title", title);
        }
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static int rows(Activity a, int id) {
        ListView l = (ListView) a.findViewById(id);
        // Returns 0 instead of failing while the list has no adapter, so waitUntil can poll it
        // before the server's reply arrives.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the home menu's entry and returns the Intent it started. */
    private static Intent tapMenu(String group, String child) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout lay = (LinearLayout) home.findViewById(R.id.expandablelay);
        // The menu view appears in expandablelay only after a delay, so its first child is read
        // only once it exists.
        waitUntil(() -> lay.getChildCount() > 0);
        ProductLineExpandableListView menu = (ProductLineExpandableListView) lay.getChildAt(0);
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Groups are matched by their toString text, and a group that does not match is left
            // collapsed.
            if (!group.equals(a.getGroup(g).toString())) {
                continue;
            }
            // The group must be expanded first, because getFlatListPosition finds a child only
            // among the rows that are visible.
            menu.expandGroup(g);
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (child.equals(a.getChild(g, c).toString())) {
                    // The packed position encodes group g and child c; its flat position is what
                    // performItemClick needs, with a null view and the child index as id.
                    menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    // The activity may start after the click returns, so peek waits without
                    // consuming the Intent, and getNextStartedActivity then takes it.
                    waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
                    return shadowOf(home).getNextStartedActivity();
                }
            }
        }
        // Reached when either the group text or the child text is absent from the menu.
        throw new AssertionError("no entry " + child + " in " + group);
    }

    /** Taps the home menu's report entry and starts the screen it opens. */
    private static <T extends Activity> T fromMenu(Class<T> c, String child) {
        // Every report opened through fromMenu sits under the 综合报表 group.
        Intent started = tapMenu("综合报表", child);
        assertEquals(c.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(c, started).setup().get();
    }

    @Test
    public void qualityAnalysisListsTheKilnsOfTheChosenSourceAndDate() throws Exception {
        FinishedProductQualityAnalysisActivity a = fromMenu(FinishedProductQualityAnalysisActivity.class, "产成品质量分析表");
        Spinner source = (Spinner) a.findViewById(R.id.sourcetxt);
        waitUntil(() -> source.getAdapter() != null);
        assertEquals(3, source.getAdapter().getCount()); // the "please choose" entry and the server's two

        // The first search uses the screen's default source and date.
        a.findViewById(R.id.productSearch).performClick();
        waitUntil(() -> rows(a, R.id.productlist) == 2);
        JSONObject se = lastRequest("GetRPT040104SData").getJSONObject("se");
        // The request carries report procedure 30, and its start date is the date shown on screen.
        assertEquals(30, se.getInt("RptProcedureID"));
        assertEquals(text(a, R.id.datetxt), se.getString("CreateTimeStartPDA"));

        // Position 0 is the placeholder entry, so a search with it is refused with a toast,
        // checked without waiting.
        source.setSelection(0);
        a.findViewById(R.id.productSearch).performClick();
        assertEquals("请选择数据来源", lastToast());
    }

    @Test
    public void quantityAndQualityListsBothTablesForTheWorkNumber() throws Exception {
        ProductionQuantityAndQualityStatisticsActivity a = fromMenu(ProductionQuantityAndQualityStatisticsActivity.class, "产量&质量统计表");
        Spinner source = (Spinner) a.findViewById(R.id.sourcetxt);
        waitUntil(() -> source.getAdapter() != null);
        EditText workno = (EditText) a.findViewById(R.id.worknotxt);

        // An empty work number is refused with a toast before any request is made.
        workno.setText("");
        a.findViewById(R.id.productSearch).performClick();
        assertEquals("生产工号不能为空", lastToast());

        workno.setText("U001");
        a.findViewById(R.id.productSearch).performClick();
        // Both tables come from one search: the test waits for the first list, then expects the
        // second to be filled already.
        waitUntil(() -> rows(a, R.id.productlist) == 1);
        assertEquals(1, rows(a, R.id.productquantitylist));
        assertEquals("U001", lastRequest("GetFP00002Data").getString("workcode"));
    }

    @Test
    public void workNoQuantityAndQualitySendsTheUpperCasedGoodsCodeAndRefusesNoSource() throws Exception {
        WorkNoProductionQuantityAndQualityStatisticsActivity a = fromMenu(WorkNoProductionQuantityAndQualityStatisticsActivity.class, "工号产量质量统计");
        Spinner source = (Spinner) a.findViewById(R.id.sourcetxt);
        waitUntil(() -> source.getAdapter() != null);
        ((EditText) a.findViewById(R.id.worknotxt)).setText("U001");
        EditText goods = (EditText) a.findViewById(R.id.goodscodeEdt);
        goods.setText("zb-1001");
        // Runs main-looper tasks due within the next 300 ms so the text change has been
        // upper-cased before it is read back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("ZB-1001", goods.getText().toString()); // typed lower case, shown upper case

        // The placeholder source is refused even though the work number and goods code are filled.
        source.setSelection(0);
        a.findViewById(R.id.productSearch).performClick();
        assertEquals("请选择数据来源", lastToast());

        source.setSelection(1);
        a.findViewById(R.id.productSearch).performClick();
        waitUntil(() -> rows(a, R.id.productlist) == 1);
        assertEquals(1, rows(a, R.id.productquantitylist));
        JSONObject req = lastRequest("GetFP00002_1Data");
        // The request carries the upper-cased goods code, not the typed lower-case text.
        assertEquals("ZB-1001", req.getString("goodscode"));
        assertEquals("U001", req.getString("workcode"));
    }

    @Test
    public void badBilletsListThisAndNextProcedureAndRefuseReversedDates() throws Exception {
        BadBilletDataStatisticsActivity a = fromMenu(BadBilletDataStatisticsActivity.class, "损坯数据统计表");
        assertEquals("损坯数据统计表", text(a, R.id.title));

        // Searching with the screen's default dates fills both procedure lists, and the request's
        // work code is the logged-in USER.
        a.findViewById(R.id.searchBtn).performClick();
        waitUntil(() -> rows(a, R.id.nextBadBilletStatisticsLstView) == 1);
        assertEquals(1, rows(a, R.id.thisBadBilletStatisticsLstView));
        assertEquals(USER, lastRequest("GetPDARPT000003Data").getString("workcode"));

        ((TextView) a.findViewById(R.id.startdatetxt)).setText("2026-12-17");
        ((TextView) a.findViewById(R.id.enddatetxt)).setText("2026-12-01");
        a.findViewById(R.id.searchBtn).performClick();
        // An end date earlier than the start date is refused with a toast, checked without
        // waiting.
        assertEquals("结束日期不能小于开始日期", lastToast());
    }

    @Test
    public void workNoQualityOpensFromTheMenuAndShowsTheServersRefusal() throws Exception {
        // This screen sits under a different menu group, so tapMenu is called directly instead of
        // fromMenu.
        Intent started = tapMenu("检验包装车间", "工号质量统计表");
        assertEquals(WorkNoQualityStatisticsActivity.class.getName(), started.getComponent().getClassName());

        WorkNoQualityStatisticsActivity a = Robolectric.buildActivity(WorkNoQualityStatisticsActivity.class, started).setup().get();
        assertEquals("工号质量统计表", text(a, R.id.title));
        Spinner source = (Spinner) a.findViewById(R.id.sourceSpinner);
        waitUntil(() -> source.getAdapter() != null);
        EditText workno = (EditText) a.findViewById(R.id.worknoEdt);

        workno.setText("U001");
        a.findViewById(R.id.searchBtn).performClick();
        waitUntil(() -> rows(a, R.id.worknoqualitystatisticslst) == 1);
        assertEquals("U001", lastRequest("GetPDARPT000002Data").getString("workcode"));

        workno.setText("W0404");
        a.findViewById(R.id.searchBtn).performClick();
        // The test waits for any alert, then checks that its text names the unknown work number.
        waitUntil(() -> lastAlert() != null);
        assertEquals("工号W0404不存在", lastAlert());
    }

    @Test
    public void theInvoiceMenuEntryOpensANewInvoiceWhoseSaveMarksRowsAndRowsCanBeDeleted() {
        Intent started = tapMenu("发货单", "新建发货单");
        assertEquals(AddInvoiceActivity.class.getName(), started.getComponent().getClassName());

        AddInvoiceActivity a = Robolectric.buildActivity(AddInvoiceActivity.class, started).setup().get();
        ListView list = (ListView) a.findViewById(R.id.data_list);
        a.findViewById(R.id.saveBtn).performClick(); // 保存 marks rows 0 and 2
        // populateItems creates the list's row views, without which getChildAt would find no
        // children to inspect.
        shadowOf(list).populateItems();
        // Row 2 carries the marking color after save, while row 1 stays white.
        assertEquals(Color.rgb(187, 222, 251), ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        // The toast names the deleted row by its zero-based index.
        assertEquals("删除了第 0 个项", lastToast());
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void aQueriedInvoiceOpensForEditing() {
        QueryInvoiceActivity a = open(QueryInvoiceActivity.class, null);
        ListView list = (ListView) a.findViewById(R.id.data_list);
        shadowOf(list).populateItems();
        // Clicking row 1 of the queried list is expected to start EditInvoiceActivity.
        list.getChildAt(1).performClick();
        assertEquals(EditInvoiceActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
