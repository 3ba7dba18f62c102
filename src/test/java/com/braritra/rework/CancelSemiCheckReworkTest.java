/*
 * Robolectric tests for the rework-cancelling screen: a barcode ending in a newline looks up the
 * product's rework. The list header shows the rework, and the wrapped adapter lists its defects.
 * Saving sends CancelSemiRework for the rework's id and empties the defect list. A product with no
 * rework is refused with a toast.
 */
package com.braritra.rework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.AppTestBase;
import com.braritra.activity.CancelSemiCheckReworkActivity;
import com.braritra.activity.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** 半检撤销 (menu 06200203): scan a reworked product, its rework and defects show, save cancels the rework. */
public class CancelSemiCheckReworkTest extends AppTestBase {

    private CancelSemiCheckReworkActivity open() {
        Intent i = new Intent(context(), CancelSemiCheckReworkActivity.class);
        CancelSemiCheckReworkActivity a = Robolectric.buildActivity(CancelSemiCheckReworkActivity.class, i).setup().get();
        // The barcode field is made the current focus before any text is entered, as it would be
        // for a user scanning.
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.edtbarcode));
        return a;
    }

    /** The rework's head is the list's header view. */
    private static View head(CancelSemiCheckReworkActivity a) {
        ListView list = a.findViewById(R.id.cancel_listview);
        // For a header, getView returns the header view itself, so its text views can be read
        // directly.
        return list.getAdapter().getView(0, null, list);
    }

    private static int defects(CancelSemiCheckReworkActivity a) {
        ListView list = a.findViewById(R.id.cancel_listview);
        // Before any rework is shown the list may have no adapter, which counts as 0 defects;
        // otherwise the header is left out of the count.
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void scannedReworkIsShownAndCancelled() throws Exception {
        CancelSemiCheckReworkActivity a = open();
        ((EditText) a.findViewById(R.id.edtbarcode)).setText("A0012\n");
        waitUntil(() -> defects(a) == 1);
        assertEquals("A0012", ((TextView) head(a).findViewById(R.id.tvBarcode)).getText().toString());
        assertEquals("半检返修", ((TextView) head(a).findViewById(R.id.tvReworkProcedure)).getText().toString());
        // The lookup's jsonData is the bare id "7", while the cancel request below wraps the same
        // id in SemiReworkEntity.
        assertEquals("7", lastRequest("GetSemiReworkByID").getString("jsonData"));

        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("CancelSemiRework").getString("jsonData"));
        assertEquals("7", data.getJSONObject("SemiReworkEntity").getString("SemiReworkID"));
        // After the upload the defect list is empty, so the screen is ready for the next product.
        assertEquals(0, defects(a));
    }

    @Test
    public void productWithoutReworkIsRefused() {
        CancelSemiCheckReworkActivity a = open();
        ((EditText) a.findViewById(R.id.edtbarcode)).setText("A0011\n");
        waitUntil(() -> lastToast() != null);
        // The refusal names the barcode in brackets and comes as a toast, not an alert.
        assertEquals("条码[A0011]没有返修", lastToast());
    }
}
