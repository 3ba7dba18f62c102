/*
 * Drives the barcode-change and product-path screens under Robolectric against StubServer. Each
 * test fills fields, clicks buttons or feeds a camera result, then waits with waitUntil until the
 * server's reply shows up as a toast, an alert or a filled view. It then checks both the screen
 * and the request body the server received. The scan tests go through the 扫一扫 popup and answer the
 * CaptureActivity request with a "result" extra.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.activity.AntiCounterfeitingCodeVerification;
import com.braritra.activity.BarcodeSearchActivity;
import com.braritra.activity.BindingBarcodeActivity;
import com.braritra.activity.ChangeBarcodeActivity;
import com.braritra.activity.ProductPathActivity;
import com.braritra.activity.R;
import com.braritra.activity.RecoveryBarcodeActivity;
import com.braritra.activity.SecurityCodeChangeActivity;
import com.braritra.activity.UnBindingBarcodeActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/**
 * The barcode and security-code screens, each opened with the Intent its menu entry (or parent
 * screen) builds: change (with the search it opens) and product path.
 */
public class BarcodeChangeTest extends AppTestBase {

    /**
     * Reads a view's text as a String. The id must belong to a TextView, EditText included, or the
     * cast fails.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void go(EditText e, String value) {
        e.setText(value);
        pressKeyboardAction(e);
        idleAll();
    }

    private static Intent withProcedure(Class<?> screen, String procedureName) {
        Intent i = new Intent(context(), screen);
        i.putExtra("procedureName", procedureName);
        return i;
    }

    @Test
    public void changeBarcodeSearchesTheOldBarcodeAndSendsTheChange() throws Exception {
        ChangeBarcodeActivity a = Robolectric.buildActivity(ChangeBarcodeActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.groutingworknotxt)).setText("U001");
        ((EditText) a.findViewById(R.id.barcodetxt)).setText("X9999");
        a.findViewById(R.id.barcodeSearch).performClick();
        // The search button opens BarcodeSearchActivity. Its Intent carries the typed worker
        // number and barcode, which the search screen shows prefilled (U001, X9999).
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(BarcodeSearchActivity.class.getName(), search.getComponent().getClassName());

        BarcodeSearchActivity s = FinishedGoodsStatusTest.focusOn(
                Robolectric.buildActivity(BarcodeSearchActivity.class, search).setup().get(), R.id.barcodelist);
        assertEquals("U001", text(s, R.id.groutingnoTxt));
        assertEquals("X9999", text(s, R.id.barcodeTxt));
        s.findViewById(R.id.barcodeSearch).performClick();
        // X9999 finds no record, so the server's message appears as an alert.
        waitUntil(() -> "没有符合条件的注浆记录".equals(lastAlert()));
        ((EditText) s.findViewById(R.id.barcodeTxt)).setText("A0003");
        s.findViewById(R.id.barcodeSearch).performClick();
        ListView found = s.findViewById(R.id.barcodelist);
        // The adapter count includes header views, so they are subtracted; exactly one record must
        // come back for A0003.
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() - found.getHeaderViewsCount() == 1);
        // The search filters travel inside the request's "se" object, with the worker number under
        // GroutingUserCode.
        assertEquals("U001", lastRequest("GetGroutingLineList").getJSONObject("se").getString("GroutingUserCode"));
        // Choosing the record closes the search with result code 101 and a result Intent.
        found.performItemClick(null, 1, 1);
        assertEquals(101, shadowOf(s).getResultCode());
        // Handing that Intent back to the change screen as the search's result fills in the old
        // barcode and the goods code from the chosen record.
        shadowOf(a).receiveResult(search, 101, shadowOf(s).getResultIntent());
        assertEquals("A0003", text(a, R.id.barcodetxt));
        assertEquals("ZB-1001", text(a, R.id.goodscodeEdt));

        ((EditText) a.findViewById(R.id.newbarcodetxt)).setText("A0050");
        ((EditText) a.findViewById(R.id.memotxt)).setText("标签破损");
        a.findViewById(R.id.saveBtn).performClick();
        // The body is read only after both the ChangeBarcode request has reached the server and
        // the 上传成功 toast is showing.
        waitUntil(() -> StubServer.lastBody("ChangeBarcode") != null && "上传成功".equals(lastToast()));
        JSONObject req = lastRequest("ChangeBarcode");
        // The body carries the old and new barcode, the worker number and the goods code as the
        // form showed them.
        assertEquals("A0003", req.getString("barcode"));
        assertEquals("A0050", req.getString("newBarcode"));
        assertEquals("U001", req.getString("groutingUserCode"));
        assertEquals("ZB-1001", req.getString("goodsCode"));
    }

    @Test
    public void changeBarcodeTakesTheCameraScanIntoTheFocusedField() {
        ChangeBarcodeActivity a = Robolectric.buildActivity(ChangeBarcodeActivity.class).setup().get();
        // A scan goes to whichever field has focus, so the new-barcode field is focused first.
        assertTrue(a.findViewById(R.id.newbarcodetxt).requestFocus());
        a.findViewById(R.id.search).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("扫一扫", ((TextView) popup.getContentView().findViewById(R.id.scantitle)).getText().toString());
        // This popup row starts CaptureActivity for a result. The test answers it as the camera
        // would, with the code in the "result" extra.
        popup.getContentView().findViewById(R.id.barcodechangelay).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(com.braritra.activity.CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "A0051"));
        assertEquals("A0051", text(a, R.id.newbarcodetxt));
        // The old-barcode field stays empty: only the focused field takes the scan.
        assertEquals("", text(a, R.id.barcodetxt));
    }

    @Test
    public void changeBarcodeRefusesAMissingOrRepeatedNewBarcodeAndShowsTheServersRefusal() {
        ChangeBarcodeActivity a = Robolectric.buildActivity(ChangeBarcodeActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.barcodetxt)).setText("A0001");
        a.findViewById(R.id.saveBtn).performClick();
        // The checks run in order: an empty new barcode gives a toast, and one equal to the old
        // barcode gives an alert.
        assertEquals("新条码不能为空", lastToast());
        ((EditText) a.findViewById(R.id.newbarcodetxt)).setText("A0001");
        a.findViewById(R.id.saveBtn).performClick();
        assertEquals("新条码与原条码重复", lastAlert());

        ((EditText) a.findViewById(R.id.newbarcodetxt)).setText("A0002");
        ((EditText) a.findViewById(R.id.groutingworknotxt)).setText("U001");
        ((EditText) a.findViewById(R.id.goodscodeEdt)).setText("ZB-1001");
        a.findViewById(R.id.saveBtn).performClick();
        // Once the form is complete, A0002 reaches the server, and its refusal is shown as an
        // alert.
        waitUntil(() -> "新条码已被使用".equals(lastAlert()));
    }

    @Test
    public void productPathShowsTheProductAndItsProcedures() throws Exception {
        ProductPathActivity a = FinishedGoodsStatusTest.focusOn(
                Robolectric.buildActivity(ProductPathActivity.class).setup().get(), R.id.etbarcode);
        assertEquals("产品跟踪", text(a, R.id.title));
        // a scan lands in the empty field at once
        ((EditText) a.findViewById(R.id.etbarcode)).setText("A0001");
        // Setting the text alone, with no key press, starts the lookup.
        waitUntil(() -> "A0001".equals(text(a, R.id.textV)));
        // The product line shows the goods code followed by its size in brackets.
        assertEquals("ZB-1001[600x380]", text(a, R.id.textV1));
        ListView path = a.findViewById(R.id.listvw_path);
        // A0001's path has two procedures, one list row each.
        assertEquals(2, path.getAdapter().getCount());
        assertEquals("A0001", lastRequest("StatisticsProductTrack").getString("barcode"));
    }

    @Test
    public void productPathWithAssemblyInformationShowsOnlyTheLastBarcodesProcedures() throws Exception {
        // The expandable list lays out only the rows that fit, so a tall screen lets every group
        // and child become a child view.
        RuntimeEnvironment.setQualifiers("h1200dp"); // a screen tall enough to show the path
        ProductPathActivity a = FinishedGoodsStatusTest.focusOn(
                Robolectric.buildActivity(ProductPathActivity.class).setup().get(), R.id.etbarcode);
        // The checkbox switches the path to the expandable list with assembly information.
        a.findViewById(R.id.ckb_assembly_information).performClick();
        EditText barcode = a.findViewById(R.id.etbarcode);
        barcode.setText("A0001");
        waitUntil(() -> "A0001".equals(text(a, R.id.textV)));
        ExpandableListView path = a.findViewById(R.id.expandableListView);
        path.performItemClick(null, 1, 1); // 成品检验 opens its component
        // Runs the main-looper work due within 100 ms, so the expanded rows are laid out before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Two group rows plus the one component row of 成品检验.
        assertEquals(3, path.getChildCount());

        // an unknown barcode leaves no path of A0001 on the screen
        barcode.setText("X9999");
        waitUntil(() -> "条码不存在".equals(lastAlert()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the refusal, no rows of the previous path remain.
        assertEquals(0, path.getChildCount());
        // The alert is closed before the next barcode is entered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        barcode.setText("10000000001");
        waitUntil(() -> "10000000001".equals(text(a, R.id.textV)));
        // This barcode's path has two procedure groups.
        assertEquals(2, path.getExpandableListAdapter().getGroupCount());
        path.performItemClick(null, 0, 0); // 注浆 has no component: it opens empty
        assertTrue(path.isGroupExpanded(0));
    }

    @Test
    public void productPathTakesTheNumericBarcodeFromTheCameraScanner() throws Exception {
        ProductPathActivity a = Robolectric.buildActivity(ProductPathActivity.class).setup().get();
        // Focusing the barcode field lets the scan land there.
        assertTrue(a.findViewById(R.id.etbarcode).requestFocus());
        a.findViewById(R.id.search).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.scanlay).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(com.braritra.activity.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "10000000001"));
        waitUntil(() -> "10000000001".equals(text(a, R.id.textV)));
        assertEquals("ZB-1001[600x380]", text(a, R.id.textV1));
        assertEquals("10000000001", lastRequest("StatisticsProductTrack").getString("barcode"));
        // one scan, one lookup: the path's two procedures, once
        assertEquals(1, StubServer.requests().stream().filter(r -> r.op.equals("StatisticsProductTrack")).count());
        assertEquals(2, ((ListView) a.findViewById(R.id.listvw_path)).getAdapter().getCount());

        // a digit typed, then 扫一扫: the path lists the scanned product's procedures only
        EditText field = a.findViewById(R.id.etbarcode);
        field.setText("1");
        a.findViewById(R.id.search).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.scanlay).performClick();
        // The earlier scan Intent is reused to answer the new scan request.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "10000000001"));
        waitUntil(field::isEnabled);
        assertEquals(2, ((ListView) a.findViewById(R.id.listvw_path)).getAdapter().getCount());
    }

    @Test
    public void productPathShowsTheServersMessageForAnUnknownBarcodeThenTakesTheNextScan() throws Exception {
        ProductPathActivity a = FinishedGoodsStatusTest.focusOn(
                Robolectric.buildActivity(ProductPathActivity.class).setup().get(), R.id.etbarcode);
        ((EditText) a.findViewById(R.id.etbarcode)).setText("X9999");
        waitUntil(() -> "条码不存在".equals(lastAlert()));
        // The unknown barcode leaves the product line empty.
        assertTrue(text(a, R.id.textV).isEmpty());
        // the alert closed, the field is back for the camera's scan
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.findViewById(R.id.search).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.scanlay).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "10000000001"));
        // The next scan is looked up like any other, and its path shows two procedures.
        waitUntil(() -> "10000000001".equals(text(a, R.id.textV)));
        assertEquals("10000000001", lastRequest("StatisticsProductTrack").getString("barcode"));
        assertEquals(2, ((ListView) a.findViewById(R.id.listvw_path)).getAdapter().getCount());
    }

}
