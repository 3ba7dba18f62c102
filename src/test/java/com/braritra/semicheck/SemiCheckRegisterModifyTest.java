/*
 * Tests the semi-check registration modify screen. Each scanned barcode is checked with
 * BarCodeValid and added to the list, and "保存(n)" counts the products still listed. Each save
 * sends one product to SemiQualityStatisticsDeliver3 and lowers the count by one. Barcodes come
 * from the keyboard action, from a trailing newline, or from the camera scanner opened through the
 * title bar's popup. Focus is set on the barcode field by hand because Robolectric does not track
 * it.
 */
package com.braritra.semicheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.braritra.AppTestBase;
import com.braritra.activity.R;
import com.braritra.activity.SemiCheckRegisterModifyActivity;
import com.braritra.model.Billet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** 半检登记修改 (menu 062801): scan products into the list, save sends them back to semi-check. */
public class SemiCheckRegisterModifyTest extends AppTestBase {

    private SemiCheckRegisterModifyActivity open() {
        // as ProductLineExpandableListView starts it for the menu group 062801
        Intent i = new Intent(context(), SemiCheckRegisterModifyActivity.class);
        i.putExtra("title", "半检登记修改");
        i.putExtra("ProductLineMenuCode", "062801");
        // With procedure 0 from this menu group, the barcode check is sent with procedureID 88,
        // while the menu entry tested below yields 89.
        i.putExtra("procedureId", 0);
        SemiCheckRegisterModifyActivity a = Robolectric.buildActivity(SemiCheckRegisterModifyActivity.class, i).setup().get();
        // The keyboard action and the scanner result go to the focused field, so the barcode field
        // is given focus here.
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.bar_code));
        return a;
    }

    /**
     * This helper ends the code with the keyboard action rather than a newline.
     */
    private static void scan(SemiCheckRegisterModifyActivity a, String code) {
        EditText barcode = a.findViewById(R.id.bar_code);
        barcode.setText(code);
        pressKeyboardAction(barcode);
    }

    @Test
    public void scannedProductIsSentBackToSemiCheck() throws Exception {
        SemiCheckRegisterModifyActivity a = open();
        scan(a, "A0001");
        ListView list = a.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("ZB-1001", ((Billet) list.getAdapter().getItem(0)).getProductionCode());
        assertEquals(88, lastRequest("BarCodeValid").getInt("procedureID"));
        Button save = a.findViewById(R.id.btnMakeBillet);
        // One listed product gives "保存(1)".
        assertEquals("保存(1)", save.getText().toString());

        save.performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject data = new JSONObject(lastRequest("SemiQualityStatisticsDeliver3").getString("jsonData"));
        assertEquals("A0001", data.getString("Barcode"));
        assertEquals(USER, data.getString("UserCode"));
        // The sent product leaves the list, so the label drops back to 0.
        assertEquals("保存(0)", save.getText().toString());
    }

    /** The scanner ends each code with a newline: both products stay listed, and each save sends the next one. */
    @Test
    public void productsScannedOneAfterAnotherAreEachSent() throws Exception {
        SemiCheckRegisterModifyActivity a = open();
        EditText barcode = a.findViewById(R.id.bar_code);
        ListView list = a.findViewById(R.id.listview);
        // A code ending in a newline is taken at once, without a keyboard action.
        barcode.setText("A0001\n");
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        barcode.setText("A0002\n");
        waitUntil(() -> list.getAdapter().getCount() == 2);
        Button save = a.findViewById(R.id.btnMakeBillet);

        save.performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        assertEquals("A0001", new JSONObject(lastRequest("SemiQualityStatisticsDeliver3").getString("jsonData")).getString("Barcode"));
        // Only the first product is sent per save, so one is still listed.
        assertEquals("保存(1)", save.getText().toString());
        save.performClick();
        // The toast text is unchanged from the first save, so the wait is on the body naming
        // A0002.
        waitUntil(() -> StubServer.lastBody("SemiQualityStatisticsDeliver3").contains("A0002"));
    }

    /** 半检修改 (ProcedureModel 2, ModelType -3, procedure 16): the menu opens this screen for it. */
    @Test
    public void semiCheckModifyEntryOpensThisScreen() throws Exception {
        Intent i = com.braritra.activity.KilnCarTest.fromMenu("检验包装车间", "半检修改");
        assertEquals(SemiCheckRegisterModifyActivity.class.getName(), i.getComponent().getClassName());
        // Procedure 16 from the menu gives procedureID 89 in the barcode check.
        assertEquals(16, i.getIntExtra("procedureId", 0));
        SemiCheckRegisterModifyActivity a = Robolectric.buildActivity(SemiCheckRegisterModifyActivity.class, i).setup().get();
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.bar_code));
        scan(a, "A0001");
        ListView list = a.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(89, lastRequest("BarCodeValid").getInt("procedureID"));
    }

    /** The title bar's icon opens the popup; 扫一扫 opens the camera scanner, whose (numeric) code is looked up. */
    @Test
    public void cameraScanFromThePopupAddsTheProduct() throws Exception {
        SemiCheckRegisterModifyActivity a = open();
        a.findViewById(R.id.search).performClick();
        android.widget.PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        // A height above zero shows the popup was laid out, not only created.
        assertTrue(popup.isShowing() && popup.getHeight() > 0);
        popup.getContentView().findViewById(R.id.scanlay).performClick();
        // The camera screen is started for a result, so the test answers it through receiveResult.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(com.braritra.activity.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner result goes to the focused field, so focus is moved back to the barcode
        // field first.
        a.findViewById(R.id.bar_code).requestFocus();
        // The code comes back in the "result" extra with RESULT_OK, and the screen then looks it
        // up like a typed scan.
        shadowOf(a).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("result", "10000000001"));
        ListView list = a.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("10000000001", lastRequest("BarCodeValid").getString("barcode"));
    }

    @Test
    public void unknownBarcodeShowsTheServersMessage() {
        SemiCheckRegisterModifyActivity a = open();
        scan(a, "X9999");
        waitUntil(() -> lastAlert() != null);
        // The server's message for an unknown code is shown unchanged in the alert.
        assertEquals("条码不存在", lastAlert());
        // the field takes the next scan
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scan(a, "A0001");
        ListView list = a.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }
}
