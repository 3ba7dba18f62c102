/*
 * Checks the rework statistics screen: it opens with the logged-in worker, searches the date in
 * its date field through GetSemiReworkDayCount, and lists the stub's rows by product, or shows a
 * toast when the day has no data.
 */
package com.braritra.rework;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.R;
import com.braritra.activity.SemiCheckReworkStatisticsActivity;
import com.braritra.model.SemiCheckReworkStatisticsModel;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 半检返工统计表, opened from the rework screen's statistics icon: the day's reworks by product. */
public class SemiCheckReworkStatisticsTest extends AppTestBase {

    private SemiCheckReworkStatisticsActivity open() {
        // SemiCheckReworkActivity starts it with a plain Intent
        Intent i = new Intent(context(), SemiCheckReworkStatisticsActivity.class);
        // setup() runs the activity to resume, so the worker field is already filled when the test
        // reads it.
        return Robolectric.buildActivity(SemiCheckReworkStatisticsActivity.class, i).setup().get();
    }

    @Test
    public void searchListsTheDaysReworksByProduct() throws Exception {
        SemiCheckReworkStatisticsActivity a = open();
        // The worker number field starts with the logged-in USER without any input.
        assertEquals(USER, ((TextView) a.findViewById(R.id.tvWorkno)).getText().toString());
        a.findViewById(R.id.productSearch).performClick();
        ListView list = a.findViewById(R.id.reworkStatisticsLst);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The first row's goods count is the stub's canned value for the day.
        assertEquals("6", ((SemiCheckReworkStatisticsModel) list.getAdapter().getItem(0)).getGoodsCount());
        String date = ((TextView) a.findViewById(R.id.datetxt)).getText().toString();
        // The request's jsonData is itself a JSON string, so it is parsed a second time; its
        // SemiReworkDate must equal whatever the date field showed.
        assertEquals(date, new org.json.JSONObject(lastRequest("GetSemiReworkDayCount").getString("jsonData")).getString("SemiReworkDate"));
    }

    @Test
    public void dayWithoutReworksSaysNoData() {
        SemiCheckReworkStatisticsActivity a = open();
        ((TextView) a.findViewById(R.id.datetxt)).setText("2000-01-01");
        a.findViewById(R.id.productSearch).performClick();
        waitUntil(() -> "无数据".equals(lastToast()));
    }
}
