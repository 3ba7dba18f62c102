/*
 * Opens the statistics screen with the procedure id, collect type and procedure name as extras.
 * Checks its title, user and procedure labels, total and count list for both collect types, and
 * that a procedure without counts shows the server's message and an empty total.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.activity.CollectionActivity;
import com.braritra.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 集中统计 / 单点统计: opened from PieceActivity with the procedure and the collect type. */
public class CollectionTest extends AppTestBase {

    /**
     * collectType 1 or 2 chooses the screen's title. procedureName only fills the procedure label,
     * and procedureId is what the request sends.
     */
    private CollectionActivity open(int procedureId, int collectType) {
        // as PieceActivity opens it
        Bundle bundle = new Bundle();
        bundle.putInt("procedureId", procedureId);
        bundle.putInt("collectType", collectType);
        bundle.putString("procedureName", "修坯");
        Intent intent = new Intent(context(), CollectionActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
    }

    private static String text(CollectionActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServersCountsForBothCollectTypes() throws Exception {
        String[] titles = { "集中统计", "单点统计" };
        // Each pass opens a fresh activity. titles is indexed by collectType - 1, so type 1
        // expects 集中统计 and type 2 expects 单点统计.
        for (int collectType = 1; collectType <= 2; collectType++) {
            CollectionActivity a = open(2, collectType);
            ListView counts = (ListView) a.findViewById(R.id.listcount1);
            waitUntil(() -> counts.getAdapter() != null);

            assertEquals(titles[collectType - 1], text(a, R.id.title));
            assertEquals(USER, text(a, R.id.textView1));
            assertEquals("修坯", text(a, R.id.textView2));
            // The total 18 and the two list rows come from the server's reply.
            assertEquals("18", text(a, R.id.textView3));
            assertEquals(2, counts.getAdapter().getCount());
            // The request carries the procedure id as a number and the logged-in user's code.
            assertEquals(2, lastRequest("StatisticsCollectBarcode").getInt("procedureID"));
            assertEquals(USER, lastRequest("StatisticsCollectBarcode").getString("userCode"));
        }
    }

    @Test
    public void aProcedureWithoutCountsShowsTheServerMessage() {
        // Procedure 99 has no counts, so the alert carries the server's message and the total
        // stays empty.
        CollectionActivity a = open(99, 1);
        waitUntil(() -> lastAlert() != null);
        assertEquals("该工序没有采集统计", lastAlert());
        assertEquals("", text(a, R.id.textView3));
    }
}
