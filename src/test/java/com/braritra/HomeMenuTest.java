/*
 * Robolectric tests of the home screen's menu. Each test builds HomeActivity with setup(), waits
 * for the menu view to be added to its container, and then reads group labels or taps entries
 * through the expandable adapter. Taps go through performItemClick with flat positions, and the
 * Intent they start is read from the activity's shadow. One test checks which fields the two menu
 * operations sent. Another checks that the product-record popup starts a screen and then closes.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.braritra.activity.HomeActivity;
import com.braritra.activity.MakeBilletActivity;
import com.braritra.activity.ProductPathActivity;
import com.braritra.activity.ProductScrapActivity;
import com.braritra.activity.R;
import com.braritra.adapter.ProductLineExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home menu (HomeActivity, opened after a login) and its product-record popup. */
public class HomeMenuTest extends AppTestBase {

    /**
     * The menu view is added to expandablelay after start-up, so the first child is awaited before
     * it is cast to the app's list type.
     */
    private static ProductLineExpandableListView menuOf(HomeActivity home) {
        LinearLayout lay = (LinearLayout) home.findViewById(R.id.expandablelay);
        waitUntil(() -> lay.getChildCount() > 0);
        return (ProductLineExpandableListView) lay.getChildAt(0);
    }

    /**
     * Labels are read with toString, in adapter order, so an entry's index in this list is its
     * group position.
     */
    private static List<String> groups(ExpandableListView menu) {
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        List<String> names = new ArrayList<String>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            names.add(a.getGroup(g).toString());
        }
        return names;
    }

    /** Taps the entry: expands its group and clicks its row. */
    private static void tap(ExpandableListView menu, String group, String child) {
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        int g = groups(menu).indexOf(group);
        // A child has a flat list position only while its group is expanded.
        menu.expandGroup(g);
        for (int c = 0; c < a.getChildrenCount(g); c++) {
            if (child.equals(a.getChild(g, c).toString())) {
                int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                // Passes the flat position, with the child index as the id.
                menu.performItemClick(null, flat, c);
                return;
            }
        }
        throw new AssertionError("no entry " + child + " in " + group);
    }

    @Test
    public void buildsItsGroupsFromTheTwoMenuOperations() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<String> names = groups(menuOf(home));

        // production lines from GetProductionLineMenu, functions from GetUserAllFunction, the fixed reports
        assertTrue(names.toString(), names.contains("成型车间"));
        assertTrue(names.toString(), names.contains("产品撤销"));
        assertTrue(names.toString(), names.contains("半成品检验"));
        assertTrue(names.toString(), names.contains("综合报表"));
        // Each menu operation is checked to have been called with the session key or user code the
        // test expects.
        assertEquals("SK-001-20261217", lastRequest("GetProductionLineMenu").getString("sessionKey"));
        assertEquals("U001", lastRequest("GetUserAllFunction").getString("userCode"));
    }

    @Test
    public void tappingAnEntryOpensItsScreen() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ProductLineExpandableListView menu = menuOf(home);

        // a procedure: its model is asked from the server, then its screen opens with it
        tap(menu, "成型车间", "交坯");
        // This Intent appears only after the server answers, so the test peeks until it exists
        // without consuming it, and only then takes it.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(MakeBilletActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("procedureId", 0));
        assertEquals("交坯", i.getStringExtra("procedureName"));
        assertEquals(1, lastRequest("GetProcedureByID").getInt("procedureID"));

        // a group that is a screen itself
        menu.performItemClick(null, menu.getFlatListPosition(
                ExpandableListView.getPackedPositionForGroup(groups(menu).indexOf("产品报损"))), 0);
        assertEquals(ProductScrapActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theProductRecordPopupOpensProductPath() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Called only to wait until the menu is built before the popup is opened.
        menuOf(home);

        home.findViewById(R.id.productRecord).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        popup.getContentView().findViewById(R.id.productpath).performClick();
        assertEquals(ProductPathActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Choosing the entry also dismisses the popup.
        assertTrue(!popup.isShowing());
    }
}
