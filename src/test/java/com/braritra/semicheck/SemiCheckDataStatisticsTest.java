/*
 * Tests the semi-check data statistics screen. Searching sends the work number and the start date
 * to GetPDARPT000001Data, then fills four list views from one answer: recheck, rework,
 * un-rechecked and bad. An unknown work number shows the server's message, and an empty one is
 * refused before any request is made.
 */
package com.braritra.semicheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.braritra.AppTestBase;
import com.braritra.activity.R;
import com.braritra.activity.SemiCheckDataStatisticsActivity;
import com.braritra.model.RecheckStatisticsModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stub.StubServer;

/** 半检数据统计表: the menu entry opens it with its title; the worker's statistics come from GetPDARPT000001Data. */
public class SemiCheckDataStatisticsTest extends AppTestBase {

    private SemiCheckDataStatisticsActivity open() {
        // as ProductLineExpandableListView starts it for the entry 半检数据统计表
        Intent i = new Intent(context(), SemiCheckDataStatisticsActivity.class);
        i.putExtra("title", "半检数据统计表");
        // The title extra is passed because the menu passes it.
        return Robolectric.buildActivity(SemiCheckDataStatisticsActivity.class, i).setup().get();
    }

    @Test
    public void searchShowsTheFourStatisticsOfTheWorker() throws Exception {
        SemiCheckDataStatisticsActivity a = open();
        a.findViewById(R.id.searchBtn).performClick();
        ListView recheck = a.findViewById(R.id.recheckstatisticslst);
        // Only the recheck list is waited on. The three lists read below are assumed to be filled
        // by the same answer.
        waitUntil(() -> recheck.getAdapter() != null);

        ListAdapter rows = recheck.getAdapter();
        assertEquals(1, rows.getCount());
        // Qcount 5 is the stub's recheck count for the logged-in worker.
        assertEquals(5, ((RecheckStatisticsModel) rows.getItem(0)).getQcount());
        assertEquals(1, ((ListView) a.findViewById(R.id.reworkstatisticslst)).getAdapter().getCount());
        assertEquals(1, ((ListView) a.findViewById(R.id.unrecheckstatisticslst)).getAdapter().getCount());
        assertEquals(1, ((ListView) a.findViewById(R.id.badstatisticslst)).getAdapter().getCount());

        JSONObject req = lastRequest("GetPDARPT000001Data");
        // With the work number field left as it opened, the request carries the logged-in USER.
        assertEquals(USER, req.getString("workcode"));
        // datebegin must equal whatever the start date field shows, whatever default the screen
        // sets.
        assertEquals(((android.widget.TextView) a.findViewById(R.id.startdatetxt)).getText().toString(), req.getString("datebegin"));
    }

    @Test
    public void unknownWorkNoShowsTheServersMessage() {
        SemiCheckDataStatisticsActivity a = open();
        ((EditText) a.findViewById(R.id.worknoEdt)).setText("X9999");
        a.findViewById(R.id.searchBtn).performClick();
        waitUntil(() -> lastAlert() != null);
        assertEquals("工号X9999不存在", lastAlert());
    }

    @Test
    public void emptyWorkNoIsRefused() {
        SemiCheckDataStatisticsActivity a = open();
        ((EditText) a.findViewById(R.id.worknoEdt)).setText("");
        a.findViewById(R.id.searchBtn).performClick();
        // Idling first lets any queued request reach the stub, so the null body below means none
        // was made.
        idleAll();
        assertEquals("返工工号不能为空", lastToast());
        assertNull(StubServer.lastBody("GetPDARPT000001Data"));
    }
}
