/*
 * Covers the product-setting screens: water-efficiency labels, trademark, glaze, the two screens
 * that send a barcode to a PLC, and public billets. Each test opens a screen with its scan field
 * focused, submits text ending in a newline (or uses the keyboard action or the camera popup), and
 * waits for the shown result, a toast, or an alert before checking the recorded request. Many
 * tests then dismiss a server alert and scan again, showing the field is usable after a refusal.
 * Trademark and glaze share a pattern: load a dictionary spinner, look up the barcode with
 * GetBarCodeLogoID and GetLogoInfoForChange, then save the new selection.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.activity.CaptureActivity;
import com.braritra.activity.CoverPlateModelActivity;
import com.braritra.activity.GlazeModelActivity;
import com.braritra.activity.GlazeSetActivity;
import com.braritra.activity.NewWaterEfficiencyLabelActivity;
import com.braritra.activity.PublicBilletSetActivity;
import com.braritra.activity.R;
import com.braritra.activity.TrademarkSetActivity;
import com.braritra.model.BarcodeInfo;

import java.net.ServerSocket;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/**
 * The product-setting screens, each opened as the menu adapter's group entry opens it:
 * water-efficiency labels (9001), trademark (商标设定, with its title), glaze (060206, with its title),
 * glazing-line model to the PLC (PDA9003), cover-plate model to the PLC (9002) and public billets (公坯设定).
 */
public class ProductSettingsTest extends AppTestBase {

    /**
     * Opens the screen with the scan field focused, as on the terminal (Robolectric's
     * Activity.getCurrentFocus() answers only the view a test sets; the screens hide the keyboard
     * through it).
     */
    private static <T extends Activity> T open(Class<T> screen, String title, int scanField) {
        Intent i = new Intent(context(), screen);
        // The title extra is added only when given; screens opened with null show their own title.
        if (title != null) {
            i.putExtra("title", title);
        }
        T a = Robolectric.buildActivity(screen, i).setup().get();
        shadowOf(a).setCurrentFocus(a.findViewById(scanField));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Adds no newline, so callers append one when the text should trigger the scan.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void waterLabelShowsTheProductAndComparesTheScannedLabel() throws Exception {
        NewWaterEfficiencyLabelActivity a = open(NewWaterEfficiencyLabelActivity.class, null, R.id.edt_barcode);
        assertEquals("水效标识", text(a, R.id.title));
        type(a, R.id.edt_barcode, "A0061\n");
        ListView list = a.findViewById(R.id.message_lst);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The barcode travels inside the jsonData string, hence the second parse.
        assertEquals("A0061", new JSONObject(lastRequest("GetGoodsByBarCode").getString("jsonData")).getString("barcode"));
        assertEquals("F0061", ((BarcodeInfo) list.getAdapter().getItem(1)).getFinishedBarCode());

        // A label that does not match is refused and the field emptied for the next try.
        type(a, R.id.edt_water_efficiency_label, "SX1-9999\n");
        assertEquals("水效标识不一致", lastToast());
        assertEquals("", text(a, R.id.edt_water_efficiency_label));
        type(a, R.id.edt_water_efficiency_label, "SX1-0061\n");
        assertEquals("水效标识一致", lastToast());
        // F0061 is the finished barcode shown in row 1 of the list, so this comparison matches.
        type(a, R.id.edt_FINISHEDBARCODE, "F0061\n");
        assertEquals("包装箱码一致", lastToast());
    }

    @Test
    public void waterLabelShowsTheServersMessageForAnUnknownBarcode() {
        NewWaterEfficiencyLabelActivity a = open(NewWaterEfficiencyLabelActivity.class, null, R.id.edt_barcode);
        type(a, R.id.edt_barcode, "X9999\n");
        waitUntil(() -> "条码[X9999]不存在".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.edt_barcode, "A0061\n");   // the field takes the next scan
        ListView list = a.findViewById(R.id.message_lst);
        waitUntil(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void waterLabelTakesTheNextBarcodeWhenNoLabelIsFound() {
        NewWaterEfficiencyLabelActivity a = open(NewWaterEfficiencyLabelActivity.class, null, R.id.edt_barcode);
        type(a, R.id.edt_barcode, "A0001\n");
        // A0001 returns no label data and only a toast; the next scan still fills the list.
        waitUntil(() -> "未查询到条码信息".equals(lastToast()));
        type(a, R.id.edt_barcode, "A0061\n");
        ListView list = a.findViewById(R.id.message_lst);
        waitUntil(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void trademarkShowsTheOriginalAndSavesTheNewTrademark() throws Exception {
        TrademarkSetActivity a = open(TrademarkSetActivity.class, "商标设定", R.id.barcodeEdt);
        assertEquals("商标设定", text(a, R.id.title));
        Spinner logos = a.findViewById(R.id.trademarksource);
        // Two trademarks must be in the spinner before a scan, or the later selection has nothing
        // to pick.
        waitUntil(() -> logos.getAdapter() != null && logos.getAdapter().getCount() == 2);

        type(a, R.id.barcodeEdt, "A0061\n");
        // Waits for both the shown trademark and the second request; idleAll then lets that
        // request's answer reach the screen before the save.
        waitUntil(() -> "华瓷[L01]".equals(text(a, R.id.originaltrademarktxt)) && StubServer.lastBody("GetLogoInfoForChange") != null);
        idleAll();
        // The goods id 1001 sent here comes from the first lookup's answer.
        assertEquals("1001", lastRequest("GetLogoInfoForChange").getString("goodsid"));
        logos.setSelection(1);
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "保存成功".equals(lastToast()));
        JSONObject req = lastRequest("SaveBarCodeLogo");
        assertEquals("A0061", req.getString("barcode"));
        // Position 1 of the trademark spinner is saved as logoid "2".
        assertEquals("2", req.getString("logoid"));
        // A successful save empties the original-trademark display.
        assertEquals("", text(a, R.id.originaltrademarktxt));
    }

    @Test
    public void trademarkRefusesAnEmptyOrUnknownBarcode() {
        TrademarkSetActivity a = open(TrademarkSetActivity.class, "商标设定", R.id.barcodeEdt);
        idleAll();
        // Refused at once with an empty field, before any request.
        a.findViewById(R.id.saveBtn).performClick();
        assertEquals("条码不能为空", lastToast());
        type(a, R.id.barcodeEdt, "X9999\n");
        waitUntil(() -> "此条码不存在".equals(lastToast()));
        // Typed without a newline, so no new lookup runs; the save is refused right away with the
        // message from the failed lookup.
        type(a, R.id.barcodeEdt, "X9999");
        a.findViewById(R.id.saveBtn).performClick();
        assertEquals("此条码不存在", lastToast());
        assertNull(StubServer.lastBody("SaveBarCodeLogo"));
        // a save the server refuses gives the field back for the next scan
        type(a, R.id.barcodeEdt, "A0003\n");
        waitUntil(() -> "华瓷[L01]".equals(text(a, R.id.originaltrademarktxt)) && StubServer.lastBody("GetLogoInfoForChange") != null);
        idleAll();
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "条码[A0003]有报损记录".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After dismissing the alert the field is enabled, focusable and empty.
        assertTrue(a.findViewById(R.id.barcodeEdt).isEnabled() && a.findViewById(R.id.barcodeEdt).isFocusable());
        assertEquals("", text(a, R.id.barcodeEdt));
    }

    @Test
    public void trademarkTakesTheNextBarcodeAfterANetworkError() throws Exception {
        // Binds a free port and closes it at the end of the block, leaving a port number with
        // nothing listening for the server port preference.
        try (ServerSocket s = new ServerSocket(0)) {
            prefs().edit().putString("ServerAddress_duankou", String.valueOf(s.getLocalPort())).commit();
        }
        TrademarkSetActivity a = open(TrademarkSetActivity.class, "商标设定", R.id.barcodeEdt);
        // The first failure comes from loading the trademark list; resetting the toasts keeps it
        // from satisfying the next wait.
        waitUntil(() -> "网络连接异常".equals(lastToast()));   // the trademark list
        ShadowToast.reset();
        type(a, R.id.barcodeEdt, "A0061\n");
        waitUntil(() -> "网络连接异常".equals(lastToast()));
        // The field still takes text after the failed lookup.
        type(a, R.id.barcodeEdt, "A0062");
        assertEquals("A0062", text(a, R.id.barcodeEdt));
    }

    @Test
    public void trademarkKeepsALowercaseScanWhileTheServerAnswers() throws Exception {
        TrademarkSetActivity a = open(TrademarkSetActivity.class, "商标设定", R.id.barcodeEdt);
        Spinner logos = a.findViewById(R.id.trademarksource);
        waitUntil(() -> logos.getAdapter() != null && logos.getAdapter().getCount() == 2);

        // the answer takes longer than the 300 ms after which the screen rewrites the scan in
        // uppercase: the screen's query waits on its lock meanwhile
        synchronized (ReflectionHelpers.<Object>getField(a, "obj")) {
            type(a, R.id.barcodeEdt, "a0061\n");
            // Advances the main looper by 300 ms while the lock is held, so the uppercase rewrite
            // is due before the answer can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // The field still holds the lowercase scan with its newline, and the request below carries
        // the lowercase code.
        assertEquals("a0061\n", text(a, R.id.barcodeEdt));
        waitUntil(() -> "此条码不存在".equals(lastToast()));
        assertEquals("a0061", lastRequest("GetBarCodeLogoID").getString("barcode"));
    }

    @Test
    public void trademarkTakesTheBarcodeFromTheCameraScanner() throws Exception {
        TrademarkSetActivity a = open(TrademarkSetActivity.class, "商标设定", R.id.barcodeEdt);
        idleAll();
        // The field is focused before opening the popup, as on the terminal.
        a.findViewById(R.id.barcodeEdt).requestFocus();
        a.findViewById(R.id.search).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The barcode item in the search popup starts CaptureActivity for a result.
        popup.getContentView().findViewById(R.id.barcodechangelay).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "A0061"));
        waitUntil(() -> "华瓷[L01]".equals(text(a, R.id.originaltrademarktxt)));
        assertEquals("A0061", lastRequest("GetBarCodeLogoID").getString("barcode"));
    }

    @Test
    public void glazeShowsTheOriginalGlazeAndSavesTrademarkAndGlaze() throws Exception {
        GlazeSetActivity a = open(GlazeSetActivity.class, "釉料设定", R.id.barcodeEdt);
        assertEquals("釉料设定", text(a, R.id.title));
        Spinner glazes = a.findViewById(R.id.glazesource);
        waitUntil(() -> glazes.getAdapter() != null && glazes.getAdapter().getCount() == 2);
        // The glaze spinner is filled from the dictionary type TPC002.
        assertEquals("TPC002", lastRequest("GetDataDictionaryByType").getString("dicType"));

        type(a, R.id.barcodeEdt, "A0061\n");
        waitUntil(() -> "白釉".equals(text(a, R.id.originalglazetv)) && StubServer.lastBody("GetLogoInfoForChange") != null);
        idleAll();
        assertEquals("华瓷[L01]", text(a, R.id.originaltrademarktxt));
        glazes.setSelection(1);
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "保存成功".equals(lastToast()));
        JSONObject req = lastRequest("SaveBarCodeLogoAndGlazetype");
        assertEquals("A0061", req.getString("barcode"));
        // The unchanged trademark is sent as logoid "1", with glaze position 1 as glazetypeid
        // "22".
        assertEquals("1", req.getString("logoid"));
        assertEquals("22", req.getString("glazetypeid"));
    }

    @Test
    public void glazeRefusesToSaveATypedBarcodeNotCheckedAfterASave() {
        GlazeSetActivity a = open(GlazeSetActivity.class, "釉料设定", R.id.barcodeEdt);
        type(a, R.id.barcodeEdt, "A0061\n");
        waitUntil(() -> "白釉".equals(text(a, R.id.originalglazetv)) && StubServer.lastBody("GetLogoInfoForChange") != null);
        idleAll();
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "保存成功".equals(lastToast()));
        // Clears earlier requests so the null check below covers only the second save.
        StubServer.clearRequests();
        type(a, R.id.barcodeEdt, "X9999");   // typed, not checked
        a.findViewById(R.id.saveBtn).performClick();
        idleAll();
        // The typed code was never looked up, and the save is refused without a request.
        assertEquals("此条码不存在", lastToast());
        assertNull(StubServer.lastBody("SaveBarCodeLogoAndGlazetype"));
    }

    @Test
    public void glazeTakesTheBarcodeFromTheCameraScanner() throws Exception {
        GlazeSetActivity a = open(GlazeSetActivity.class, "釉料设定", R.id.barcodeEdt);
        idleAll();
        a.findViewById(R.id.barcodeEdt).requestFocus();
        a.findViewById(R.id.search).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.barcodechangelay).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "A0061"));
        waitUntil(() -> "白釉".equals(text(a, R.id.originalglazetv)));
        assertEquals("A0061", lastRequest("GetBarCodeLogoID").getString("barcode"));
    }

    @Test
    public void glazeRefusesAnUnknownBarcode() {
        GlazeSetActivity a = open(GlazeSetActivity.class, "釉料设定", R.id.barcodeEdt);
        idleAll();
        type(a, R.id.barcodeEdt, "X9999\n");
        waitUntil(() -> "此条码不存在".equals(lastToast()));
        a.findViewById(R.id.saveBtn).performClick();
        // The unknown scan leaves the field empty, so the save reports an empty barcode rather
        // than an unknown one.
        assertEquals("条码不能为空", lastToast());
        assertNull(StubServer.lastBody("SaveBarCodeLogoAndGlazetype"));
        // a save the server refuses gives the field back for the next scan
        type(a, R.id.barcodeEdt, "A0003\n");
        waitUntil(() -> "白釉".equals(text(a, R.id.originalglazetv)) && StubServer.lastBody("GetLogoInfoForChange") != null);
        idleAll();
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "条码[A0003]有报损记录".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(a.findViewById(R.id.barcodeEdt).isEnabled() && a.findViewById(R.id.barcodeEdt).isFocusable());
        assertEquals("", text(a, R.id.barcodeEdt));
    }

    @Test
    public void glazingLineModelSendsTheBarcodeToThePlc() throws Exception {
        GlazeModelActivity a = open(GlazeModelActivity.class, null, R.id.edt_barcode);
        assertEquals("施釉线-产品型号", text(a, R.id.title));
        type(a, R.id.edt_barcode, "A0061\n");
        waitUntil(() -> "上传成功".equals(lastToast()));
        // The PLC request is sent with module PDA_FUN_PLC and the barcode inside jsonData.
        assertEquals("PDA_FUN_PLC", lastRequest("SendBarcodeToPLCServer").getString("module"));
        assertEquals("A0061", new JSONObject(lastRequest("SendBarcodeToPLCServer").getString("jsonData")).getString("barcode"));
        // A successful send empties the field for the next scan.
        assertEquals("", text(a, R.id.edt_barcode));

        type(a, R.id.edt_barcode, "X9999\n");
        waitUntil(() -> "条码[X9999]不存在".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.edt_barcode, "A0062\n");   // the field takes the next scan
        waitUntil(() -> StubServer.lastBody("SendBarcodeToPLCServer").contains("A0062"));
    }

    @Test
    public void coverPlateModelSendsTheBarcodeToThePlc() throws Exception {
        CoverPlateModelActivity a = open(CoverPlateModelActivity.class, null, R.id.edt_barcode);
        assertEquals("盖板型号", text(a, R.id.title));
        type(a, R.id.edt_barcode, "A0061\n");
        waitUntil(() -> "上传成功".equals(lastToast()));
        // The cover-plate screen uses its own operation and module, SeatCoverType, with the same
        // jsonData layout.
        assertEquals("SeatCoverType", lastRequest("SendGoodsCodeToPLC").getString("module"));
        assertEquals("A0061", new JSONObject(lastRequest("SendGoodsCodeToPLC").getString("jsonData")).getString("barcode"));

        type(a, R.id.edt_barcode, "X9999\n");
        waitUntil(() -> "条码[X9999]不存在".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.edt_barcode, "A0062\n");   // the field takes the next scan
        waitUntil(() -> StubServer.lastBody("SendGoodsCodeToPLC").contains("A0062"));
    }

    @Test
    public void publicBilletShowsTheGroutingAndSavesTheBarcode() throws Exception {
        PublicBilletSetActivity a = open(PublicBilletSetActivity.class, null, R.id.barcodetxt);
        assertEquals("公坯设定", text(a, R.id.title));
        type(a, R.id.barcodetxt, "A0061\n");
        // The scanned code appears in codetxt and adds one row to the list.
        waitUntil(() -> "A0061".equals(text(a, R.id.codetxt)));
        ListView list = a.findViewById(R.id.cancel_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2026-12-01", ((BarcodeInfo) list.getAdapter().getItem(0)).getGroutingDate());

        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        assertEquals("A0061", lastRequest("AddPublicBodyProduct").getString("barcode"));
        // After the upload succeeds the list is emptied.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void publicBilletRefusesAnEmptyListAndARepeatedBarcode() {
        PublicBilletSetActivity a = open(PublicBilletSetActivity.class, null, R.id.barcodetxt);
        // Saving with no rows is refused before any request.
        a.findViewById(R.id.saveBtn).performClick();
        assertEquals("条码信息不能为空", lastToast());
        type(a, R.id.barcodetxt, "A0061\n");
        waitUntil(() -> "A0061".equals(text(a, R.id.codetxt)));
        // Scanning the same code again is refused at once, with no second lookup and no save.
        type(a, R.id.barcodetxt, "A0061\n");
        assertEquals("条码A0061重复", lastToast());
        assertNull(StubServer.lastBody("AddPublicBodyProduct"));
    }

    @Test
    public void publicBilletScanFieldTakesTheNextBarcodeAfterAnUnreadableOrRefusedAnswer() {
        PublicBilletSetActivity a = open(PublicBilletSetActivity.class, null, R.id.barcodetxt);
        type(a, R.id.barcodetxt, "A0063\n");
        // A0063 gets an answer the screen cannot parse; the next scan still works.
        waitUntil(() -> "json数据异常".equals(lastToast()));
        type(a, R.id.barcodetxt, "A0061\n");
        waitUntil(() -> "A0061".equals(text(a, R.id.codetxt)));
        type(a, R.id.barcodetxt, "X9999\n");
        waitUntil(() -> "条码不存在或未报损".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.barcodetxt, "A0061\n");   // the field takes the next scan after a refused one
        waitUntil(() -> "A0061".equals(text(a, R.id.codetxt)));
    }
}
