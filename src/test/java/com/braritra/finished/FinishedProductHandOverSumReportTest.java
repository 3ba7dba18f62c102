/*
 * Opens FinishedProductHandOverSumReportActivity with an empty intent and works entirely through
 * its search head. The head is the list's header view, not a view of the activity layout. rows()
 * unwraps the HeaderViewListAdapter so that counts and items leave the header out. One test
 * expects two rows for the default search and checks the date that was sent. The other sets model
 * NONE and expects the 无数据 toast with no rows.
 */
package com.braritra.finished;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.braritra.AppTestBase;
import com.braritra.activity.FinishedProductHandOverSumReportActivity;
import com.braritra.activity.R;
import com.braritra.model.FinishedProductHandOverSumModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** 产成品交接汇总表 (menu 070713, and the 统计 link of the hand-over screen). */
public class FinishedProductHandOverSumReportTest extends AppTestBase {

    private FinishedProductHandOverSumReportActivity open() {
        Intent i = new Intent(context(), FinishedProductHandOverSumReportActivity.class);
        return Robolectric.buildActivity(FinishedProductHandOverSumReportActivity.class, i).setup().get();
    }

    private static ListAdapter rows(FinishedProductHandOverSumReportActivity a) {
        ListView list = a.findViewById(R.id.handover_listview);
        // The wrapped adapter's count excludes the header, so an empty result reads 0 here rather
        // than 1.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The search head is the list's header view. */
    private static android.view.View head(FinishedProductHandOverSumReportActivity a) {
        ListView list = a.findViewById(R.id.handover_listview);
        // For a header position, HeaderViewListAdapter returns the header view itself, so clicks
        // and text set on it reach the activity's real fields.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void searchListsTheDaysHandOversByOrder() throws Exception {
        FinishedProductHandOverSumReportActivity a = open();
        head(a).findViewById(R.id.productSearchBtn).performClick();
        // The search answer is handled asynchronously, so the test polls until both rows are
        // present.
        waitUntil(() -> rows(a).getCount() == 2);
        FinishedProductHandOverSumModel first = (FinishedProductHandOverSumModel) rows(a).getItem(0);
        assertEquals("SO-20261201", first.getInvoiceNo());
        // The quantity is compared as the displayed string, thousands separator included.
        assertEquals("1,250", first.getQuantity());
        JSONObject data = new JSONObject(lastRequest("GetFinishedProductHandoverSum").getString("jsonData"));
        // The date is not fixed in the test: whatever dateTv shows by default must be the date
        // sent in jsonData.
        assertEquals(((android.widget.TextView) head(a).findViewById(R.id.dateTv)).getText().toString(), data.getString("date"));
    }

    @Test
    public void modelWithoutHandOversSaysNoData() {
        FinishedProductHandOverSumReportActivity a = open();
        ((EditText) head(a).findViewById(R.id.modelEdt)).setText("NONE");
        head(a).findViewById(R.id.productSearchBtn).performClick();
        waitUntil(() -> "无数据".equals(lastToast()));
        // The no-data toast must leave the list empty, not keep rows from an earlier search.
        assertEquals(0, rows(a).getCount());
    }
}
