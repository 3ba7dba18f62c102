/*
 * Checks that the home screen's expandable menu starts the right activity for each finished-goods
 * entry, and that the started screen shows the expected title. Each test builds one HomeActivity,
 * waits for its menu view to appear, then calls opens once per entry. opens taps the entry through
 * tap, takes the Intent the home activity started, and builds the target activity from that same
 * Intent so the menu's extras reach the screen. All calls in a test share one HomeActivity, so
 * each started Intent is consumed before the next tap.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braritra.activity.AntiCounterfeitingCodeVerification;
import com.braritra.activity.BarcodePrintActivity;
import com.braritra.activity.CoverPlateModelActivity;
import com.braritra.activity.ExternalPackingBarcodePrintActivity;
import com.braritra.activity.GlazeModelActivity;
import com.braritra.activity.GlazeSetActivity;
import com.braritra.activity.NewWaterEfficiencyLabelActivity;
import com.braritra.activity.PublicBilletSetActivity;
import com.braritra.activity.StationBarcodePrintActivity;
import com.braritra.activity.StationPrinterSetActivity;
import com.braritra.activity.BindingBarcodeActivity;
import com.braritra.activity.CancelFinishedProductHandOverActivity;
import com.braritra.activity.CancelFinishedProductInspectionActivity;
import com.braritra.activity.CancelPackingActivity;
import com.braritra.activity.CancelScrapActivity;
import com.braritra.activity.CancelSuspendActivity;
import com.braritra.activity.ChangeBarcodeActivity;
import com.braritra.activity.CheckCollectHandOverActivity;
import com.braritra.activity.FinishedProductEditActivity;
import com.braritra.activity.FinishedProductHandOverActivity;
import com.braritra.activity.FinishedProductHandOverSumReportActivity;
import com.braritra.activity.FinishedProductRegistrationActivity;
import com.braritra.activity.FinishedProductTrademarkActivity;
import com.braritra.activity.GoodsLevelActivity;
import com.braritra.activity.HomeActivity;
import com.braritra.activity.ProductSuspendActivity;
import com.braritra.activity.R;
import com.braritra.activity.RecoveryBarcodeActivity;
import com.braritra.activity.SecurityCodeChangeActivity;
import com.braritra.activity.UnBindingBarcodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The home menu's finished-goods entries: each entry opens its screen with the Intent the menu builds,
 * and the screen comes up with its title.
 */
public class FinishedGoodsMenuTest extends AppTestBase {

    /** Taps a group that is a screen itself, or the entry of that name inside a group ("group/entry"). */
    private static void tap(ExpandableListView menu, String name) {
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        // First pass: a group whose label equals the whole name is itself the entry, so it is
        // clicked as a group and the search ends there.
        for (int g = 0; g < a.getGroupCount(); g++) {
            if (name.equals(a.getGroup(g).toString())) {
                // The group's packed position is turned into a flat list position because
                // performItemClick counts rows of the flattened list, not group indexes.
                menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
                return;
            }
        }
        // Second pass: "产品撤销/成品撤销" splits into group "产品撤销" and child "成品撤销". Without a slash,
        // group stays null and indexOf gives -1, so the substring starts at 0 and child is the
        // whole name. That child is then looked up under every group, and the first match wins.
        String group = name.contains("/") ? name.substring(0, name.indexOf('/')) : null;
        String child = name.substring(name.indexOf('/') + 1);
        for (int g = 0; g < a.getGroupCount(); g++) {
            // When a group is given, only the children of groups with exactly that label are
            // searched.
            if (group != null && !group.equals(a.getGroup(g).toString())) {
                continue;
            }
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (child.equals(a.getChild(g, c).toString())) {
                    // The group is expanded first because a collapsed group's children have no row
                    // in the flat list, so their flat position would not name a row.
                    menu.expandGroup(g);
                    // The child index c is passed as the row id of the click.
                    menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    return;
                }
            }
        }
        // Nothing matched, so every group is listed as "group[child,child,] " to show in the
        // failure which labels the adapter actually holds.
        StringBuilder all = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            all.append(a.getGroup(g)).append("[");
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                all.append(a.getChild(g, c)).append(",");
            }
            all.append("] ");
        }
        throw new AssertionError("no menu entry " + name + " in " + all);
    }

    private static void opens(HomeActivity home, ExpandableListView menu, String entry, Class<? extends Activity> screen,
            String title) {
        tap(menu, entry);
        // The Intent may be started after the click returns, so the test waits until one is
        // queued; peek leaves it in the queue.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the Intent from the queue, so the next opens call waits
        // for the Intent its own tap starts instead of seeing this one again.
        Intent i = shadowOf(home).getNextStartedActivity();
        // The entry name is the assertion message, so a failure names the menu entry that opened
        // the wrong screen.
        assertEquals(entry, screen.getName(), i.getComponent().getClassName());
        // The screen is built from the menu's Intent rather than a new one, so it reads exactly
        // the extras the menu attached.
        Activity a = Robolectric.buildActivity(screen, i).setup().get();
        // idleAll runs the queued setup work before the title is read.
        idleAll();
        assertEquals(entry, title, ((TextView) a.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void eachEntryOpensItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout lay = (LinearLayout) home.findViewById(R.id.expandablelay);
        // The menu view is added to the expandablelay container after setup, so the test waits for
        // the container to gain a child before taking it.
        waitUntil(() -> lay.getChildCount() > 0);
        // The container's first child is cast to ExpandableListView and used as the menu for every
        // tap in this test.
        ExpandableListView menu = (ExpandableListView) lay.getChildAt(0);

        opens(home, menu, "产品撤销/成品撤销", CancelPackingActivity.class, "成品撤销");
        opens(home, menu, "产品撤销/损坯撤销", CancelScrapActivity.class, "损坯撤销");
        // Here the entry label and the expected title differ, so the check shows that the title
        // does not simply repeat the menu label.
        opens(home, menu, "成品修改", FinishedProductEditActivity.class, "成品改判");
        opens(home, menu, "商品等级", GoodsLevelActivity.class, "商品等级");
        opens(home, menu, "产品挂起/挂起", ProductSuspendActivity.class, "产品挂起");
        opens(home, menu, "产品挂起/撤销", CancelSuspendActivity.class, "挂起撤销");
        opens(home, menu, "绑定条码", BindingBarcodeActivity.class, "绑定条码");
        opens(home, menu, "解绑条码", UnBindingBarcodeActivity.class, "解绑条码");
        opens(home, menu, "条码变更", ChangeBarcodeActivity.class, "条码变更");
        opens(home, menu, "条码恢复", RecoveryBarcodeActivity.class, "条码恢复");
        opens(home, menu, "验证码变更", SecurityCodeChangeActivity.class, "验证码变更");
        opens(home, menu, "防伪码验证", AntiCounterfeitingCodeVerification.class, "防伪码验证");
    }

    @Test
    public void eachFinishedProductEntryOpensItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout lay = (LinearLayout) home.findViewById(R.id.expandablelay);
        waitUntil(() -> lay.getChildCount() > 0);
        ExpandableListView menu = (ExpandableListView) lay.getChildAt(0);

        opens(home, menu, "成品检验/成检登记", FinishedProductRegistrationActivity.class, "成检登记");
        opens(home, menu, "成品检验/撤销成检", CancelFinishedProductInspectionActivity.class, "撤销成检");
        opens(home, menu, "检验包装车间/交接检验", CheckCollectHandOverActivity.class, "交接检验");
        opens(home, menu, "产成品交接/交接", FinishedProductHandOverActivity.class, "产成品交接");
        opens(home, menu, "产成品交接/撤销", CancelFinishedProductHandOverActivity.class, "产成品交接撤销");
        opens(home, menu, "综合报表/产成品交接汇总表", FinishedProductHandOverSumReportActivity.class, "产成品交接汇总表");
        opens(home, menu, "检验包装车间/产成品商标", FinishedProductTrademarkActivity.class, "产成品商标");
    }

    @Test
    public void eachPrintingAndProductSettingEntryOpensItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout lay = (LinearLayout) home.findViewById(R.id.expandablelay);
        waitUntil(() -> lay.getChildCount() > 0);
        ExpandableListView menu = (ExpandableListView) lay.getChildAt(0);

        // Entries of one group are tapped one after another; tap expands the group again each
        // time, whatever state the previous tap left it in.
        opens(home, menu, "条码打印/条码流水号补打印", BarcodePrintActivity.class, "条码打印");
        opens(home, menu, "条码打印/外包装条码打印", ExternalPackingBarcodePrintActivity.class, "条码补打");
        opens(home, menu, "条码打印/工位条码打印机设置", StationPrinterSetActivity.class, "工位条码打印机设置");
        opens(home, menu, "条码打印/工位条码打印", StationBarcodePrintActivity.class, "工位条码打印");
        // Another entry whose screen title differs from its menu label.
        opens(home, menu, "新能效标签", NewWaterEfficiencyLabelActivity.class, "水效标识");
        opens(home, menu, "釉料设定", GlazeSetActivity.class, "釉料设定");
        opens(home, menu, "釉色变更", GlazeModelActivity.class, "施釉线-产品型号");
        opens(home, menu, "盖板型号", CoverPlateModelActivity.class, "盖板型号");
        opens(home, menu, "公坯设定", PublicBilletSetActivity.class, "公坯设定");
    }
}
