/*
 * Drives ComponentListActivity on its own, with one serialized component and the 合格品
 * classification in the intent. open() waits for the list adapter, because the rows are filled
 * only after the activity's background loading ends. Each test then presses back. With a new
 * barcode, the activity returns the list with result code 200. With an empty new barcode on a
 * replaced component, it refuses with a toast and returns nothing.
 */
package com.braritra.finished;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.braritra.AppTestBase;
import com.braritra.activity.ComponentListActivity;
import com.braritra.activity.R;
import com.braritra.model.ProductDefectInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 组件列表, opened by 成检登记's 组件列表 button with the product's components and its classification. */
public class ComponentListTest extends AppTestBase {

    /**
     * Builds a component whose only varying field is the new unique code. Because its spinner
     * state is the replace state, that code decides whether back is accepted; the empty string in
     * the second test takes the refusal path.
     */
    private static ProductDefectInfo component(String newCode) {
        ProductDefectInfo c = new ProductDefectInfo();
        c.setIdnrk("C-1001");
        c.setIDNRKONLYCODE("C0001");
        c.setDetailName("水箱配件");
        c.setMeins("PC");
        c.setNewCheck("1");
        c.setSpinnerid(1); // 报损并换新
        c.setNEWIDNRKONLYCODE(newCode);
        return c;
    }

    private ComponentListActivity open(ProductDefectInfo c) {
        List<ProductDefectInfo> components = new ArrayList<>();
        components.add(c);
        Intent i = new Intent(context(), ComponentListActivity.class);
        i.putExtra("componenList", (Serializable) components);
        i.putExtra("DefectFlagName", "合格品");
        ComponentListActivity a = Robolectric.buildActivity(ComponentListActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.message_listview);
        // The adapter appears only after the activity's asynchronous work, so reading rows or the
        // spinner before this wait would fail.
        waitUntil(() -> list.getAdapter() != null);
        return a;
    }

    @Test
    public void componentsAreListedAndReturnedToTheCheck() {
        ComponentListActivity a = open(component("C0002"));
        ListView list = a.findViewById(R.id.message_listview);
        View row = list.getAdapter().getView(0, null, list);
        // the loss-reason spinner lists the component states of dictionary TPC016
        assertEquals(3, ((Spinner) row.findViewById(R.id.sp_reason_for_loss_reporting)).getAdapter().getCount());
        // lastRequest throws when no GetDataDictionaryByType body reached the stub server, so this
        // line also proves the dictionary was fetched for this screen.
        assertEquals("TPC016", lastRequest("GetDataDictionaryByType").optString("dicType"));

        a.findViewById(R.id.back).performClick();
        assertEquals(200, shadowOf(a).getResultCode());
        // The list comes back under the same extra key it was sent with, so the new code C0002
        // given before opening must survive the round trip.
        List<?> back = (List<?>) shadowOf(a).getResultIntent().getSerializableExtra("componenList");
        assertEquals("C0002", ((ProductDefectInfo) back.get(0)).getNEWIDNRKONLYCODE());
    }

    @Test
    public void replacedComponentNeedsItsNewBarcode() {
        ComponentListActivity a = open(component(""));
        a.findViewById(R.id.back).performClick();
        assertEquals("组件状态为报损并换新情况下，新条码不能为空", lastToast());
    }
}
