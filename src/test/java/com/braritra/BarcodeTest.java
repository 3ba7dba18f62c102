/*
 * Drives each barcode and security-code screen under Robolectric by typing into its fields, then
 * checking the request it sends to StubServer, the toasts and alerts it shows, and its list
 * adapters. A value is entered in one of two ways: through the keyboard action, or with a trailing
 * newline as a scanner sends it. The binding tests keep the order the screen needs. The grouting
 * line is checked first, then a mould code yields the mould's batch and grouting detail, and only
 * then can a barcode be bound or the grouting scrapped. Several tests dismiss an error alert and
 * scan again, to show the field takes the next scan. The three helpers read a view's text, enter a
 * value and settle pending work, and build the Intent with the procedureName extra that the
 * security-code screens are opened with.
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
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/**
 * The barcode and security-code screens, each opened with the Intent its menu entry (or parent
 * screen) builds: bind, unbind, change (with the search it opens), recover, security-code change and
 * verification, product path.
 */
public class BarcodeTest extends AppTestBase {

    /**
     * Reads the shown text of the view with this id. The cast throws ClassCastException if that
     * view is not a TextView, and a missing id throws NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text and then fires the field's keyboard action, the same event a soft keyboard's
     * done key sends. It calls idleAll before returning, so callers only assert after that
     * settling step.
     */
    private static void go(EditText e, String value) {
        e.setText(value);
        pressKeyboardAction(e);
        idleAll();
    }

    /**
     * Builds an explicit Intent for the screen with the procedureName extra. The security-code
     * change test later finds that same name in the screen's title.
     */
    private static Intent withProcedure(Class<?> screen, String procedureName) {
        Intent i = new Intent(context(), screen);
        i.putExtra("procedureName", procedureName);
        return i;
    }

    @Test
    public void bindingBindsTheScannedBarcodeToTheMouldsGrouting() throws Exception {
        // setup() takes the activity through create, start and resume, so any request the screen
        // issues on start has already been started.
        BindingBarcodeActivity a = Robolectric.buildActivity(BindingBarcodeActivity.class).setup().get();
        // The line is checked before any mould is entered, because the mould code typed next is
        // joined to this line code.
        go((EditText) a.findViewById(R.id.edtGroutingLine), "CX01");
        waitUntil(() -> StubServer.lastBody("CheckGroutingLine") != null);
        // Mould 1 on line CX01 is sent as CX01-001 in GetGroutingMouldBatchNo, as asserted below.
        // In the next test, mould 3 gives CX01-003.
        go((EditText) a.findViewById(R.id.edtMouldCode), "1");
        ListView current = a.findViewById(R.id.current_bind_barcode_lst);
        // One row in the current-mould list means the mould's grouting detail has arrived. A
        // barcode entered before then is refused, as the refused-mould test shows.
        waitUntil(() -> current.getAdapter() != null && current.getAdapter().getCount() == 1);
        assertEquals("CX01-001", lastRequest("GetGroutingMouldBatchNo").getString("groutingMouldCode"));

        // An 11-digit numeric barcode passes the screen's format check, where A0001 in the format
        // test does not.
        go((EditText) a.findViewById(R.id.edtBarCode), "10000000001");
        waitUntil(() -> StubServer.lastBody("BindGroutingBarCode") != null && "条码绑定成功".equals(lastToast()));
        JSONObject req = lastRequest("BindGroutingBarCode");
        assertEquals("10000000001", req.getString("barCode"));
        // 6001 is the grouting detail id of the current mould, so the bind request ties the
        // barcode to that mould's detail.
        assertEquals("6001", req.getString("groutingDailyDetailId"));
        ListView bound = a.findViewById(R.id.bind_barcode_lst);
        // The bound list gains the newly bound barcode as its only row.
        assertEquals(1, bound.getAdapter().getCount());
        // the next mould of the batch is fetched for the next barcode
        waitUntil(() -> StubServer.lastBody("GetGroutingMouldGroutingNext") != null);
    }

    @Test
    public void bindingFindsTheMouldOfAScannedLine() throws Exception {
        BindingBarcodeActivity a = Robolectric.buildActivity(BindingBarcodeActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edtGroutingLine)).setText("CX01\n");
        // A newline ending the text starts the line check in the same way the keyboard action does
        // in the first test.
        waitUntil(() -> StubServer.lastBody("CheckGroutingLine") != null);
        // Settles the reply to the line check before the mould code is typed, so the mould is
        // joined to a checked line.
        idleAll();
        go((EditText) a.findViewById(R.id.edtMouldCode), "1");
        ListView current = a.findViewById(R.id.current_bind_barcode_lst);
        waitUntil(() -> current.getAdapter() != null && current.getAdapter().getCount() == 1);
        assertEquals("CX01-001", lastRequest("GetGroutingMouldBatchNo").getString("groutingMouldCode"));
        // a scanned mould gets its own batches, not the last mould's too
        ((EditText) a.findViewById(R.id.edtMouldCode)).setText("3\n");
        // The wait is on the request body rather than the list: a GetGroutingMouldGrouting body
        // holding CX01-003 shows the scanned mould was queried, not mould 1 again.
        waitUntil(() -> StubServer.lastBody("GetGroutingMouldGrouting").contains("CX01-003"));
        // The request carries batch 2 for mould 3, not a batch left over from mould 1.
        assertEquals("2", lastRequest("GetGroutingMouldGrouting").getString("groutingBatchNo"));
    }

    @Test
    public void bindingDropsTheLastMouldsGroutingWhenTheServerRefusesAMould() throws Exception {
        BindingBarcodeActivity a = Robolectric.buildActivity(BindingBarcodeActivity.class).setup().get();
        go((EditText) a.findViewById(R.id.edtGroutingLine), "CX01");
        waitUntil(() -> StubServer.lastBody("CheckGroutingLine") != null);
        go((EditText) a.findViewById(R.id.edtMouldCode), "1");
        ListView current = a.findViewById(R.id.current_bind_barcode_lst);
        waitUntil(() -> current.getAdapter() != null && current.getAdapter().getCount() == 1);
        // The server refuses mould 5 with an alert that the mould has no grouting that day. The
        // screen must then drop the detail it holds for mould 1.
        go((EditText) a.findViewById(R.id.edtMouldCode), "5");
        waitUntil(() -> "该模具当天没有注浆记录".equals(lastAlert()));
        go((EditText) a.findViewById(R.id.edtBarCode), "10000000001");
        // With no detail left, the bind is refused on the spot with the toast that the grouting
        // detail is empty.
        assertEquals("注浆明细不能为空", lastToast());
        // No BindGroutingBarCode request reaches StubServer, so the refusal happens before any
        // network call.
        assertNull(StubServer.lastBody("BindGroutingBarCode"));
    }

    @Test
    public void bindingScrapsTheCurrentGroutingAndTakesTheScrapBack() throws Exception {
        BindingBarcodeActivity a = Robolectric.buildActivity(BindingBarcodeActivity.class).setup().get();
        // Scrap with no mould loaded is refused at once with the empty-detail toast, without a
        // request.
        a.findViewById(R.id.scrapBtn).performClick();
        assertEquals("注浆明细不能为空", lastToast());
        go((EditText) a.findViewById(R.id.edtGroutingLine), "CX01");
        waitUntil(() -> StubServer.lastBody("CheckGroutingLine") != null);
        go((EditText) a.findViewById(R.id.edtMouldCode), "1");
        ListView current = a.findViewById(R.id.current_bind_barcode_lst);
        waitUntil(() -> current.getAdapter() != null && current.getAdapter().getCount() == 1);

        // Cancelling the scrap sends SetGroutingScrap with scrapFlag 0. Scrapping sends the same
        // operation with scrapFlag 1, so the flag alone tells the two apart.
        a.findViewById(R.id.cancleScrapBtn).performClick();
        waitUntil(() -> "撤销报损成功".equals(lastToast()));
        assertEquals("0", lastRequest("SetGroutingScrap").getString("scrapFlag"));

        a.findViewById(R.id.scrapBtn).performClick();
        waitUntil(() -> "条码报损成功".equals(lastToast()));
        JSONObject req = lastRequest("SetGroutingScrap");
        assertEquals("1", req.getString("scrapFlag"));
        // Both flag values are sent against detail 6001, the detail loaded for mould 1.
        assertEquals("6001", req.getString("groutingDailyDetailId"));
        // After scrapping, the bound list holds one row.
        assertEquals(1, ((ListView) a.findViewById(R.id.bind_barcode_lst)).getAdapter().getCount());
    }

    @Test
    public void bindingRefusesABarcodeOfTheWrongFormatAndAnUnknownLine() {
        BindingBarcodeActivity a = Robolectric.buildActivity(BindingBarcodeActivity.class).setup().get();
        // A0001 fails the format check before any line or mould is set, so the toast comes without
        // a request.
        go((EditText) a.findViewById(R.id.edtBarCode), "A0001");
        assertEquals("条码格式无效,不能绑定", lastToast());
        // Line CX99 is unknown to the server, which answers with an alert that the line does not
        // exist.
        go((EditText) a.findViewById(R.id.edtGroutingLine), "CX99");
        waitUntil(() -> "成型线号不存在".equals(lastAlert()));
    }

    @Test
    public void unbindingReleasesTheScannedBarcode() throws Exception {
        UnBindingBarcodeActivity a = Robolectric.buildActivity(UnBindingBarcodeActivity.class).setup().get();
        // The screen loads its reasons list on start, and the barcode is only scanned after that
        // request has gone out.
        waitUntil(() -> StubServer.lastBody("GetGroutingNoGroutingReason") != null);
        ((EditText) a.findViewById(R.id.edtBarCode)).setText("10000000001\n");
        waitUntil(() -> "条码解绑成功".equals(lastToast()));
        JSONObject req = lastRequest("UnBindGroutingBarCode");
        assertEquals("10000000001", req.getString("barCode"));
        // The unbind request carries the detail id 6001 found for the barcode, along with the
        // barcode itself.
        assertEquals("6001", req.getString("groutingDailyDetailId"));
        ListView list = a.findViewById(R.id.unbind_barcode_lst);
        // The list has header views, so the rows are counted as the adapter count minus
        // getHeaderViewsCount. One unbound barcode gives 1.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void unbindingReleasesAWholeLinesBatch() throws Exception {
        UnBindingBarcodeActivity a = Robolectric.buildActivity(UnBindingBarcodeActivity.class).setup().get();
        idleAll();
        ((EditText) a.findViewById(R.id.edtGroutingLineCode)).setText("CX01\n");
        android.widget.Spinner batches = a.findViewById(R.id.grouting_batchSp);
        // Line CX01 has three batches in the spinner.
        waitUntil(() -> batches.getAdapter() != null && batches.getAdapter().getCount() == 3);
        // the latest batch comes up chosen; the worker picks batch 7
        batches.setSelection(2);
        ListView list = a.findViewById(R.id.unbind_barcode_lst);
        // Waits both for batch 7's two barcodes and for a GetGroutingLineGrouting body naming "7".
        // This way the save below is for the chosen batch, not the one preselected.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2
                && StubServer.lastBody("GetGroutingLineGrouting").contains("\"7\""));
        // Save sends UnBindGroutingLineBarCode for the line and the batch chosen in the spinner.
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "整线解绑成功".equals(lastToast()));
        JSONObject req = lastRequest("UnBindGroutingLineBarCode");
        assertEquals("CX01", req.getString("groutingLineCode"));
        assertEquals("7", req.getString("groutingBatchNo"));
    }

    @Test
    public void unbindingFreesTheLineFieldForAnUnknownLine() {
        UnBindingBarcodeActivity a = Robolectric.buildActivity(UnBindingBarcodeActivity.class).setup().get();
        idleAll();
        ((EditText) a.findViewById(R.id.edtGroutingLineCode)).setText("CX99\n");
        // The unknown line CX99 brings the server's alert that the line does not exist.
        waitUntil(() -> "成型线号不存在".equals(lastAlert()));
        // After the alert is dismissed, a known line is entered; the three batches loading show
        // the line field took it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) a.findViewById(R.id.edtGroutingLineCode)).setText("CX01\n");
        android.widget.Spinner batches = a.findViewById(R.id.grouting_batchSp);
        waitUntil(() -> batches.getAdapter() != null && batches.getAdapter().getCount() == 3);
    }

    @Test
    public void unbindingShowsTheServersMessageForAnUnboundBarcode() {
        UnBindingBarcodeActivity a = Robolectric.buildActivity(UnBindingBarcodeActivity.class).setup().get();
        idleAll();
        ((EditText) a.findViewById(R.id.edtBarCode)).setText("10000000009\n");
        // Either an alert or a toast is accepted for the server's message that the barcode has no
        // grouting bound.
        waitUntil(() -> "条码没有绑定注浆记录".equals(lastAlert()) || "条码没有绑定注浆记录".equals(lastToast()));
        // No unbind request is sent for a barcode the server reports as unbound.
        assertNull(StubServer.lastBody("UnBindGroutingBarCode"));
        // the field takes the next scan
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) a.findViewById(R.id.edtBarCode)).setText("10000000001\n");
        waitUntil(() -> "条码解绑成功".equals(lastToast()));
    }

    @Test
    public void unbindingFreesTheBarcodeFieldWhenTheServerRefusesTheUnbinding() {
        UnBindingBarcodeActivity a = Robolectric.buildActivity(UnBindingBarcodeActivity.class).setup().get();
        idleAll();
        ((EditText) a.findViewById(R.id.edtBarCode)).setText("10000000004\n");
        // The server refuses to unbind 10000000004 because its blank was already handed over.
        waitUntil(() -> "条码已交坯,不能解绑".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) a.findViewById(R.id.edtBarCode)).setText("10000000001\n");
        waitUntil(() -> "条码解绑成功".equals(lastToast()));
    }

    @Test
    public void unbindingFreesTheBarcodeFieldForABarcodeWithoutGrouting() throws Exception {
        UnBindingBarcodeActivity a = Robolectric.buildActivity(UnBindingBarcodeActivity.class).setup().get();
        idleAll();
        EditText barcode = a.findViewById(R.id.edtBarCode);
        barcode.setText("10000000003\n");
        // The reply for 10000000003 is a toast that no grouting was found, and the field is still
        // enabled.
        waitUntil(() -> "未查询到该条码的注浆信息".equals(lastToast()));
        assertTrue(barcode.isEnabled());
        // the scanner types the next barcode into the field
        barcode.append("10000000001\n");
        waitUntil(() -> "条码解绑成功".equals(lastToast()));
        // The request carries only 10000000001, so text from the earlier scan is not sent with the
        // appended one.
        assertEquals("10000000001", lastRequest("UnBindGroutingBarCode").getString("barCode"));
    }

    @Test
    public void recoveryResetsTheScannedBarcode() throws Exception {
        RecoveryBarcodeActivity a = Robolectric.buildActivity(RecoveryBarcodeActivity.class).setup().get();
        // The title is fixed by the screen itself; no extra is passed here.
        assertEquals("条码恢复", text(a, R.id.title));
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0001\n");
        waitUntil(() -> "条码A0001恢复成功".equals(lastToast()));
        // The recovery request names its field barcode in lower case, unlike barCode in the
        // binding requests.
        assertEquals("A0001", lastRequest("ResetBarCode").getString("barcode"));

        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("X9999\n");
        // The unknown X9999 is refused through an alert, which has to be dismissed before the next
        // scan.
        waitUntil(() -> "条码不存在，无法恢复".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0002\n");   // the field takes the next scan
        waitUntil(() -> "条码A0002恢复成功".equals(lastToast()));
    }

    @Test
    public void recoveryTakesAFreshScanAfterANetworkError() throws Exception {
        int closed;
        // Binds a server socket to a free port and closes it on leaving the try block, leaving a
        // port number with nothing listening.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Points the ServerAddress_duankou setting at that port before the screen starts. commit()
        // writes it synchronously, so the recovery request fails to connect.
        prefs().edit().putString("ServerAddress_duankou", String.valueOf(closed)).commit();
        RecoveryBarcodeActivity a = Robolectric.buildActivity(RecoveryBarcodeActivity.class).setup().get();
        EditText barcode = (EditText) a.findViewById(R.id.barcodeEdt);
        barcode.setText("A0001\n");
        waitUntil(() -> "网络连接异常".equals(lastToast()));
        // After the connection error the field is enabled again and emptied, ready for a fresh
        // scan.
        assertTrue(barcode.isEnabled());
        assertEquals("", barcode.getText().toString());
    }

    @Test
    public void securityCodeChangeShowsTheOldCodeAndSendsTheNewOne() throws Exception {
        SecurityCodeChangeActivity a = Robolectric.buildActivity(SecurityCodeChangeActivity.class,
                withProcedure(SecurityCodeChangeActivity.class, "验证码变更")).setup().get();
        // The title comes from the procedureName extra built by withProcedure.
        assertEquals("验证码变更", text(a, R.id.title));
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0001\n");
        // Scanning a barcode fetches its current security code, SC0001, and shows it before any
        // new code is entered.
        waitUntil(() -> "SC0001".equals(text(a, R.id.txtOldSecurityCode)));
        // Advances the main looper's clock by 200 ms, so any delayed work the screen posted after
        // the scan runs before the new code is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ((EditText) a.findViewById(R.id.newSecurityCodeEdt)).setText("SC0009");
        a.findViewById(R.id.changeBtn).performClick();
        // changeBtn sends BundleSecurityCode with the scanned barcode and the typed code.
        waitUntil(() -> StubServer.lastBody("BundleSecurityCode") != null && "修改成功".equals(lastToast()));
        JSONObject req = lastRequest("BundleSecurityCode");
        assertEquals("A0001", req.getString("barCode"));
        assertEquals("SC0009", req.getString("securityCode"));
        // A successful change clears the old-code label.
        assertEquals("", text(a, R.id.txtOldSecurityCode));
    }

    @Test
    public void securityCodeChangeShowsTheServersMessageForAnUnknownBarcode() throws Exception {
        SecurityCodeChangeActivity a = Robolectric.buildActivity(SecurityCodeChangeActivity.class,
                withProcedure(SecurityCodeChangeActivity.class, "验证码变更")).setup().get();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("X9999\n");
        waitUntil(() -> "条码不存在".equals(lastAlert()));
        // the field takes the next scan
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0001\n");
        waitUntil(() -> "SC0001".equals(text(a, R.id.txtOldSecurityCode)));
        // The lookup after the rescan carries A0001 as barCode.
        assertEquals("A0001", lastRequest("GetSecurityCode").getString("barCode"));
    }

    @Test
    public void antiCounterfeitingVerifiesTheCodeOfTheScannedProduct() throws Exception {
        AntiCounterfeitingCodeVerification a = Robolectric.buildActivity(AntiCounterfeitingCodeVerification.class,
                withProcedure(AntiCounterfeitingCodeVerification.class, "防伪码验证")).setup().get();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0001\n");
        // Scanning a barcode fills in the product's goods code, ZB-1001, and its type code, ZB.
        waitUntil(() -> "ZB-1001".equals(text(a, R.id.tv_goodscode)));
        assertEquals("ZB", text(a, R.id.tv_goostypecode));

        ((EditText) a.findViewById(R.id.newSecurityCodeEdt)).setText("SC0001");
        // On this screen changeBtn submits the typed code for checking through
        // CheckSecurityCodeByBarCode.
        a.findViewById(R.id.changeBtn).performClick();
        waitUntil(() -> "防伪码验证通过".equals(lastToast()));
        JSONObject req = lastRequest("CheckSecurityCodeByBarCode");
        assertEquals("A0001", req.getString("barCode"));
        assertEquals("SC0001", req.getString("securityCode"));
    }

    @Test
    public void antiCounterfeitingFindsTheProductOfAScannedLabel() throws Exception {
        AntiCounterfeitingCodeVerification a = Robolectric.buildActivity(AntiCounterfeitingCodeVerification.class,
                withProcedure(AntiCounterfeitingCodeVerification.class, "防伪码验证")).setup().get();
        ((EditText) a.findViewById(R.id.newSecurityCodeEdt)).setText("SC0002\n");
        // A security code entered first is also looked up through GetSecurityCode, with the code
        // sent in the barCode field. The reply fills in the matching barcode A0002.
        waitUntil(() -> "PM-2001".equals(text(a, R.id.tv_goodscode)));
        assertEquals("SC0002", lastRequest("GetSecurityCode").getString("barCode"));
        assertEquals("A0002", text(a, R.id.tv_barcode));

        // Nothing is typed again. The check reuses SC0002 from the field and A0002 from the
        // lookup.
        a.findViewById(R.id.changeBtn).performClick();
        waitUntil(() -> "防伪码验证通过".equals(lastToast()));
        JSONObject req = lastRequest("CheckSecurityCodeByBarCode");
        assertEquals("A0002", req.getString("barCode"));
        assertEquals("SC0002", req.getString("securityCode"));
    }

    @Test
    public void antiCounterfeitingShowsTheServersMessageForAWrongCode() {
        AntiCounterfeitingCodeVerification a = Robolectric.buildActivity(AntiCounterfeitingCodeVerification.class,
                withProcedure(AntiCounterfeitingCodeVerification.class, "防伪码验证")).setup().get();
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0001\n");
        waitUntil(() -> "ZB-1001".equals(text(a, R.id.tv_goodscode)));
        ((EditText) a.findViewById(R.id.newSecurityCodeEdt)).setText("SC9999");
        a.findViewById(R.id.changeBtn).performClick();
        // A code that does not match the barcode comes back as an alert instead of the success
        // toast.
        waitUntil(() -> "防伪码与条码不符".equals(lastAlert()));
    }

}
