/*
 * Drives the piecework, billet hand-over, cancellation, dry repair and recycling screens under
 * Robolectric, feeding scans as typed text ending in a newline and reading back the JSON bodies
 * each screen posted to the stub server. Each test builds its screen from an intent shaped like
 * the one the menu or a parent screen sends. It then waits for a named request to appear and
 * checks the request fields, the message list row count, the latest toast or alert, and any screen
 * started for a result. Many tests dismiss a refused input's alert with its positive button and
 * scan again, to show the field takes the next entry. The static helpers build intents, start
 * screens with a chosen field focused, and pull pieces or barcodes out of the last save request.
 */
package com.braritra.activity;

import static com.braritra.activity.KilnCarTest.focus;
import static com.braritra.activity.KilnCarTest.fromMenu;
import static com.braritra.activity.KilnCarTest.rows;
import static com.braritra.activity.KilnCarTest.text;
import static com.braritra.activity.KilnCarTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.braritra.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** Piecework, billets, dry repair and recycling, each started as its menu entry or parent screen starts it. */
public class PieceworkTest extends AppTestBase {

    /** The intent the procedure menu (ProductLineExpandableListView) builds for a piecework procedure. */
    static Intent menuIntent(Class<?> screen, int procedureId, int collectType, String name) {
        // Tests pass collectType 2 where the screen finds its worker without typing, and 1 where a
        // worker code must be entered before scanning, as the tests using each value show.
        Intent i = new Intent(context(), screen);
        i.putExtra("procedureId", procedureId);
        i.putExtra("collectType", collectType);
        i.putExtra("procedureName", name);
        return i;
    }

    /** Starts the screen with its scan field focused, as the terminal shows it. */
    static <T extends android.app.Activity> T start(Class<T> screen, Intent i, int focusId) {
        // Focus is set after create() but before start and resume, so the field already holds
        // focus when the screen first becomes visible; setup() runs the whole lifecycle in one
        // call and leaves no point to do this.
        ActivityController<T> c = Robolectric.buildActivity(screen, i).create();
        focus(c.get(), focusId);
        return c.start().postCreate(null).resume().visible().get();
    }

    /**
     * Returns the first entry of productionDataEntitys in the last body sent for op; a missing or
     * empty array throws JSONException, which fails the calling test.
     */
    static JSONObject firstPiece(String op) throws Exception {
        return lastRequest(op).getJSONArray("productionDataEntitys").getJSONObject(0);
    }

    /** The barcodes of every piece a save carries, in the order sent. */
    static String barcodes(String op) throws Exception {
        // getString throws for a piece with no Barcode, so a malformed save fails the test here
        // rather than giving a short list.
        org.json.JSONArray pieces = lastRequest(op).getJSONArray("productionDataEntitys");
        java.util.List<String> b = new java.util.ArrayList<>();
        for (int i = 0; i < pieces.length(); i++) {
            b.add(pieces.getJSONObject(i).getString("Barcode"));
        }
        // The list's toString gives a form such as [A0003, A0001], so one assert checks both the
        // pieces and their order.
        return b.toString();
    }

    @Test
    public void pieceworkByLoggedInUserSendsEachScan() throws Exception {
        // fromMenu picks the entry by workshop and procedure name; the asserts below expect this
        // entry to carry procedure id 6.
        Intent i = fromMenu("施釉车间", "擦水");
        PieceActivity a = start(PieceActivity.class, i, R.id.good_tm);
        // Waits for the worker lookup the screen sends on start, so the worker field is filled
        // before the scan is saved.
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        assertEquals("U001", text(a, R.id.good_code));
        // The trailing newline ends the scan the way the scanner's enter key does.
        type(a, R.id.good_tm, "A0001\n");
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        // Waiting for the request body only shows the save was sent; idleAll lets the response
        // handling run before the toast and row count are read.
        idleAll();
        // A status lookup for the barcode goes out before the save, and the save then carries the
        // barcode, the worker and the intent's procedure id.
        assertEquals("A0001", lastRequest("GetStatusByBarcode").getString("barCode"));
        assertEquals("A0001", firstPiece("AddWorkPiece").getString("Barcode"));
        assertEquals("U001", firstPiece("AddWorkPiece").getString("UserCode"));
        assertEquals(6, lastRequest("AddWorkPiece").getInt("procedureID"));
        // A single accepted scan gives exactly one row.
        assertEquals(1, rows(a, R.id.message_listview));
        assertEquals("上传成功", lastToast());
    }

    @Test
    public void pieceworkShowsTheServersMessageForAnUnknownBarcode() {
        Intent i = menuIntent(PieceActivity.class, 6, 2, "擦水");
        PieceActivity a = start(PieceActivity.class, i, R.id.good_tm);
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        type(a, R.id.good_tm, "X9999\n");
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        idleAll();
        // The alert text is the server's message, and the refused piece adds no row.
        assertEquals("条码X9999不存在", lastAlert());
        assertEquals(0, rows(a, R.id.message_listview));
    }

    @Test
    public void waterLabelIsCheckedAfterAPieceThatCarriesOne() {
        Intent i = menuIntent(PieceActivity.class, 17, 2, "包装");
        PieceActivity a = start(PieceActivity.class, i, R.id.good_tm);
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        type(a, R.id.good_tm, "A0003\n");
        // A0003 comes back carrying a water label code, so instead of finishing the save the
        // screen starts the label check screen for a result.
        waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(WaterLabelCheckActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("WL-1001", next.getStringExtra("WaterLabelCode"));

        // Built from the exact intent the piecework screen started, so the check screen holds the
        // expected code WL-1001 in its extras.
        WaterLabelCheckActivity check = Robolectric.buildActivity(WaterLabelCheckActivity.class, next).setup().get();
        // A mismatching label gives a toast and clears the field for a rescan, and the screen
        // stays open.
        type(check, R.id.edtWaterLabel, "WL-9999\n");
        assertEquals("水效标识不一致", lastToast());
        assertEquals("", text(check, R.id.edtWaterLabel));
        // The matching label finishes the screen with result code 104.
        type(check, R.id.edtWaterLabel, "WL-1001\n");
        assertEquals("水效标识一致", lastToast());
        assertTrue(check.isFinishing());
        assertEquals(104, shadowOf(check).getResultCode());
    }

    @Test
    public void pieceworkByWorkerCollectsScansAndSavesThem() throws Exception {
        // setup() runs the full lifecycle with no field pre-focused; this menu entry needs the
        // worker typed into good_code first.
        PieceActivity a = Robolectric.buildActivity(PieceActivity.class, fromMenu("成型车间", "修坯")).setup().get();
        type(a, R.id.good_code, "X9999\n");   // a mistyped worker is refused, the field takes the right one
        waitUntil(() -> "生产工号不存在".equals(lastAlert()));
        // Pressing the alert's positive button dismisses it so the worker field can take the next
        // entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.good_code, "U002\n");
        // Waits on the worker code inside the lookup body, because the refused X9999 lookup
        // already left a ProducerNoValid body behind.
        waitUntil(() -> "U002".equals(lastRequestString("ProducerNoValid", "procedureUserCode")));
        idleAll();
        assertEquals("U002", lastRequest("ProducerNoValid").getString("procedureUserCode"));
        type(a, R.id.good_tm, "A0001\n");
        // In this mode a scan is only listed, not posted; the row count is the sign each scan was
        // accepted.
        waitUntil(() -> rows(a, R.id.message_listview) == 1);
        type(a, R.id.good_tm, "A0003\n");
        waitUntil(() -> rows(a, R.id.message_listview) == 2);
        // The save button shows how many pieces are pending, and no save has been posted yet.
        assertEquals("保存(2)", text(a, R.id.btnsure));
        assertEquals(null, StubServer.lastBody("AddWorkPiece"));
        a.findViewById(R.id.btnsure).performClick();
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        idleAll();
        // Pieces go newest first: A0003 was scanned second but leads the array, and A0001 follows.
        assertEquals("[A0003, A0001]", barcodes("AddWorkPiece"));
        assertEquals("U002", firstPiece("AddWorkPiece").getString("UserCode"));
        assertEquals("上传成功", lastToast());
        // After a successful save the pending count on the button returns to zero.
        assertEquals("保存(0)", text(a, R.id.btnsure));
    }

    @Test
    public void pieceworkByWorkerRefusesAScanWithoutAWorker() {
        PieceActivity a = Robolectric.buildActivity(PieceActivity.class, menuIntent(PieceActivity.class, 2, 1, "修坯")).setup().get();
        type(a, R.id.good_tm, "A0001\n");
        // The status lookup still goes out, but with no worker entered the screen stops with a
        // toast.
        waitUntil(() -> StubServer.lastBody("GetStatusByBarcode") != null);
        idleAll();
        assertEquals("生产工号不能为空", lastToast());
        // No BarCodeValid body shows the scan went no further than the worker check.
        assertEquals(null, StubServer.lastBody("BarCodeValid"));
    }

    @Test
    public void glazeChangeSetsTrademarkAndGlazeBeforeSaving() throws Exception {
        PieceActivity a = Robolectric.buildActivity(PieceActivity.class, fromMenu("施釉车间", "施釉")).setup().get();
        type(a, R.id.good_code, "U002\n");
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        type(a, R.id.good_tm, "A0001\n");
        waitUntil(() -> rows(a, R.id.message_listview) == 1);
        type(a, R.id.good_tm, "A0003\n");
        waitUntil(() -> rows(a, R.id.message_listview) == 2);
        // For this procedure the save button does not post the pieces; it starts the glaze set
        // screen for a result first.
        a.findViewById(R.id.btnsure).performClick();
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GlazePieceSetActivity.class.getName(), next.getComponent().getClassName());

        GlazePieceSetActivity glaze = Robolectric.buildActivity(GlazePieceSetActivity.class, next).setup().get();
        // The glaze screen looks up the logo for the pieces and the change options; goodsid 1001
        // is the value the test expects for these barcodes.
        waitUntil(() -> StubServer.lastBody("GetBarCodeLogoID") != null);
        idleAll();
        assertEquals("1001", lastRequest("GetLogoInfoForChange").getString("goodsid"));
        // The typed trademark l02 and the glaze name are expected to resolve to logo id 2 and
        // glaze type id 22, as asserted below.
        type(glaze, R.id.trademarkEdt, "l02\n");   // the worker scans the new trademark and glaze
        type(glaze, R.id.newGlazeEdt, "象牙白釉\n");
        glaze.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> StubServer.lastBody("SaveBarCodesLogoAndGlazetype") != null);
        idleAll();
        JSONObject save = lastRequest("SaveBarCodesLogoAndGlazetype");
        // The barcodes go as one comma-joined string in the same newest-first order as the piece
        // list.
        assertEquals("A0003,A0001", save.getString("barcodes"));
        assertEquals("2", save.getString("logoid"));
        assertEquals("22", save.getString("glazetypeid"));
        assertEquals("保存成功", lastToast());
        // Result code 101 is what the piecework screen is given below to go on with its own save.
        assertEquals(101, shadowOf(glaze).getResultCode());

        // back on the piecework screen the pieces are saved
        shadowOf(a).receiveResult(next, 101, shadowOf(glaze).getResultIntent());
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        // Only after the glaze result arrives are the pieces posted, in the same newest-first
        // order.
        assertEquals("[A0003, A0001]", barcodes("AddWorkPiece"));
    }

    @Test
    public void cancelPieceworkCancelsAScannedPiece() throws Exception {
        // menu entries 计件撤销 and 改洗撤销
        Intent i = fromMenu("产品撤销", "计件撤销");
        // Both cancel menu entries noted above open CancelPieceActivity.
        CancelPieceActivity a = Robolectric.buildActivity(CancelPieceActivity.class, i).setup().get();
        type(a, R.id.barcodetxt, "A0001\n");
        // The cancel list getting an adapter shows the lookup for the scanned barcode has
        // returned.
        waitUntil(() -> ((ListView) a.findViewById(R.id.cancel_listview)).getAdapter() != null);
        assertEquals("A0001", text(a, R.id.codetxt));
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> StubServer.lastBody("AddChancelBarCode") != null);
        idleAll();
        assertEquals("A0001", lastRequest("AddChancelBarCode").getString("barcode"));
        // A successful cancel clears the shown barcode, so a stale code can't be cancelled twice
        // by a second save press.
        assertEquals("", text(a, R.id.codetxt));
        // a refused scan gives the field back: the next scan is looked up
        type(a, R.id.barcodetxt, "X9999\n");
        waitUntil(() -> "条码不存在或未报损".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.barcodetxt, "A0002\n");
        // The field being filled with A0002 shows the lookup ran again after the refusal.
        waitUntil(() -> "A0002".equals(text(a, R.id.codetxt)));
    }

    @Test
    public void cancelPieceworkRefusesToSaveWithoutABarcode() {
        // Only procedureName is set, for the other cancel entry; procedureId and collectType are
        // absent.
        Intent i = new Intent(context(), CancelPieceActivity.class);
        i.putExtra("procedureName", "改洗撤销");
        CancelPieceActivity a = Robolectric.buildActivity(CancelPieceActivity.class, i).setup().get();
        // With nothing scanned the save is refused at once with a toast, so no wait is needed
        // before the assert.
        a.findViewById(R.id.saveBtn).performClick();
        assertEquals("条码信息不能为空", lastToast());
    }

    @Test
    public void makeBilletHandsOverEachScannedBillet() throws Exception {
        Intent i = fromMenu("成型车间", "交坯");
        MakeBilletActivity a = Robolectric.buildActivity(MakeBilletActivity.class, i).setup().get();
        type(a, R.id.barcodetxt, "A0001\n");
        // Each billet is posted on scan; the row appears once the save has gone through.
        waitUntil(() -> rows(a, R.id.message_listview) == 1);
        assertEquals("A0001", firstPiece("AddWorkPiece").getString("Barcode"));
        // IsPublicBody is sent as the string 0 for this entry.
        assertEquals("0", firstPiece("AddWorkPiece").getString("IsPublicBody"));
        assertEquals("上传成功", lastToast());
    }

    @Test
    public void makeBilletShowsTheServersMessageForAnUnknownBarcode() throws Exception {
        Intent i = menuIntent(MakeBilletActivity.class, 1, 2, "交坯");
        // deliveryType 1 here; the worker-mode hand-over below uses 0.
        i.putExtra("deliveryType", 1);
        MakeBilletActivity a = Robolectric.buildActivity(MakeBilletActivity.class, i).setup().get();
        // the scanner sends a bare newline: the screen sends the empty barcode, the server refuses it
        type(a, R.id.barcodetxt, "\n");
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        idleAll();
        // The empty barcode is still posted, as an empty string, and the server's refusal is what
        // the user sees.
        assertEquals("", firstPiece("AddWorkPiece").getString("Barcode"));
        assertEquals("条码不存在", lastAlert());
        // The refused billet adds no row.
        assertEquals(0, rows(a, R.id.message_listview));
        // the refused scan gives the field back: the next scan is handed over
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.barcodetxt, "A0001\n");
        waitUntil(() -> rows(a, R.id.message_listview) == 1);
    }

    @Test
    public void cancelMakeBilletCancelsAHandedOverBillet() throws Exception {
        Intent i = fromMenu("产品撤销", "交坯撤销");
        CancelMakeBilletActivity a = Robolectric.buildActivity(CancelMakeBilletActivity.class, i).setup().get();
        type(a, R.id.barcodetxt, "A0002\n");
        waitUntil(() -> ((ListView) a.findViewById(R.id.cancel_listview)).getAdapter() != null);
        a.findViewById(R.id.saveBtn).performClick();
        // Billet cancels use their own cancel request, distinct from the piecework cancel.
        waitUntil(() -> StubServer.lastBody("AddChancelDeliverMudBarCode") != null);
        idleAll();
        assertEquals("A0002", lastRequest("AddChancelDeliverMudBarCode").getString("barcode"));
        assertEquals("上传成功", lastToast());
        type(a, R.id.barcodetxt, "X9999\n");
        // A barcode the lookup refuses shows an alert instead of filling the shown code.
        waitUntil(() -> "条码不存在或未报损".equals(lastAlert()));
        // the refused scan gives the field back: the next scan is looked up
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.barcodetxt, "A0001\n");
        waitUntil(() -> "A0001".equals(text(a, R.id.codetxt)));
    }

    @Test
    public void dryRepairSendsEachScan() throws Exception {
        // Dry repair starts with the scan field focused, like piecework.
        DryRepairActivity a = start(DryRepairActivity.class, fromMenu("成型车间", "干补"), R.id.good_tm);
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        type(a, R.id.good_tm, "A0002\n");
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        idleAll();
        // Dry repair validates the barcode with its own request before the save is posted.
        assertEquals("A0002", lastRequest("DryRepairBarCodeValid").getString("barcode"));
        assertEquals("A0002", firstPiece("AddWorkPiece").getString("Barcode"));
        assertEquals(1, rows(a, R.id.message_listview));
        assertEquals("上传成功", lastToast());
    }

    @Test
    public void dryRepairTakesTheNumericBarcodeFromTheCameraScanner() throws Exception {
        DryRepairActivity a = start(DryRepairActivity.class, menuIntent(DryRepairActivity.class, 3, 2, "干补"), R.id.good_tm);
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        // fromPopup returns the intent started from the popup entry, asserted here to target the
        // camera scan screen.
        Intent scan = KilnCarTest.fromPopup(a, R.id.barcodechangelay);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The camera result arrives as the result extra with RESULT_OK; the 11-digit code then
        // goes through the same validate and save as a typed one.
        shadowOf(a).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("result", "10000000001"));
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        idleAll();
        assertEquals("10000000001", lastRequest("DryRepairBarCodeValid").getString("barcode"));
        assertEquals("10000000001", firstPiece("AddWorkPiece").getString("Barcode"));
        assertEquals(1, rows(a, R.id.message_listview));
        assertEquals("上传成功", lastToast());
    }

    @Test
    public void dryRepairTakesABarcodeWithoutAGroutingCount() throws Exception {
        DryRepairActivity a = start(DryRepairActivity.class, menuIntent(DryRepairActivity.class, 3, 2, "干补"), R.id.good_tm);
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        // Per the test's name A0005 has no grouting count, and the save is still expected to go
        // through.
        type(a, R.id.good_tm, "A0005\n");
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        idleAll();
        assertEquals("A0005", firstPiece("AddWorkPiece").getString("Barcode"));
        assertEquals("上传成功", lastToast());
    }

    @Test
    public void dryRepairShowsTheServersMessageForAnUnknownBarcode() throws Exception {
        DryRepairActivity a = start(DryRepairActivity.class, menuIntent(DryRepairActivity.class, 3, 2, "干补"), R.id.good_tm);
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        type(a, R.id.good_tm, "X9999\n");
        waitUntil(() -> "条码X9999不存在".equals(lastAlert()));
        assertEquals("X9999", lastRequest("DryRepairBarCodeValid").getString("barcode"));
        // A failed validation means no save is posted at all.
        assertEquals(null, StubServer.lastBody("AddWorkPiece"));
        // the refused scan gives the field back: the next scan is sent
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.good_tm, "A0002\n");
        // A save appearing shows the field was given back after the alert was dismissed.
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
    }

    @Test
    public void dryRepairByWorkerTakesTheRightWorkerAfterARefusedOne() {
        // collectType 1 needs a worker first, so the worker field is the one focused.
        DryRepairActivity a = start(DryRepairActivity.class, menuIntent(DryRepairActivity.class, 3, 1, "干补"), R.id.good_code);
        type(a, R.id.good_code, "X9999\n");
        waitUntil(() -> "生产工号不存在".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.good_code, "U002\n");
        // The retry is told apart from the refused lookup by the worker code in the body.
        waitUntil(() -> "U002".equals(lastRequestString("ProducerNoValid", "procedureUserCode")));
    }

    @Test
    public void recyclingSendsEachScan() throws Exception {
        RecycleActivity a = start(RecycleActivity.class, fromMenu("成型车间", "坯体回收"), R.id.barcode_edt);
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        type(a, R.id.barcode_edt, "A0001\n");
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        idleAll();
        // Recycling checks the barcode with its own request before the save.
        assertEquals("A0001", lastRequest("CheckRecyclingBarcode").getString("barcode"));
        assertEquals("A0001", firstPiece("AddWorkPiece").getString("Barcode"));
        assertEquals("上传成功", lastToast());
        assertEquals(1, rows(a, R.id.message_listview));
        // a piece the save refuses (missed procedure) is not counted, and the field takes the next scan
        type(a, R.id.barcode_edt, "A0009\n");
        waitUntil(() -> "条码A0009漏扫工序【修坯】".equals(lastAlert()));
        // The count is 0 although A0001 was listed before, and 1 after the next save, so these
        // asserts show the list holding the latest save's outcome rather than a running total.
        assertEquals(0, rows(a, R.id.message_listview));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.barcode_edt, "A0002\n");
        // contains on the raw body tells this save apart from the earlier A0001 save.
        waitUntil(() -> StubServer.lastBody("AddWorkPiece").contains("A0002"));
        idleAll();
        assertEquals(1, rows(a, R.id.message_listview));
    }

    @Test
    public void recyclingShowsTheServersMessageForAnUnknownBarcode() {
        RecycleActivity a = start(RecycleActivity.class, menuIntent(RecycleActivity.class, 4, 2, "坯体回收"), R.id.barcode_edt);
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        type(a, R.id.barcode_edt, "X9999\n");
        waitUntil(() -> StubServer.lastBody("CheckRecyclingBarcode") != null);
        idleAll();
        assertEquals("条码X9999不存在", lastAlert());
        assertEquals(null, StubServer.lastBody("AddWorkPiece"));
        // the refused scan gives the field back: the next scan is recycled
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.barcode_edt, "A0001\n");
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
    }

    @Test
    public void recyclingByWorkerKeepsThePiecesASaveRefuses() throws Exception {
        RecycleActivity a = start(RecycleActivity.class, menuIntent(RecycleActivity.class, 4, 1, "坯体回收"), R.id.workno_edt);
        type(a, R.id.workno_edt, "X9999\n");   // a mistyped worker is refused, the field takes the right one
        waitUntil(() -> "生产工号不存在".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.workno_edt, "U002\n");
        // Also waits for the barcode field to be enabled, so the scan below lands in a field the
        // screen acts on.
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null && a.findViewById(R.id.barcode_edt).isEnabled());
        type(a, R.id.barcode_edt, "A0009\n");
        waitUntil(() -> rows(a, R.id.message_listview) == 1);
        a.findViewById(R.id.btnsure).performClick();
        // In worker mode the save is posted on the button, and the server refuses it for a missed
        // procedure.
        waitUntil(() -> "条码A0009漏扫工序【修坯】".equals(lastAlert()));
        assertEquals("A0009", firstPiece("AddWorkPiece").getString("Barcode"));
        // The refused piece stays listed and the button still counts it, so the save can be tried
        // again.
        assertEquals(1, rows(a, R.id.message_listview));
        assertEquals("保存(1)", text(a, R.id.btnsure));
    }

    @Test
    public void aMissedProcedureOpensTheMissingScanScreen() {
        Intent i = menuIntent(PieceActivity.class, 6, 2, "擦水");
        PieceActivity a = start(PieceActivity.class, i, R.id.good_tm);
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        type(a, R.id.good_tm, "A0009\n");
        // Here a missed procedure starts a screen for a result rather than only showing an alert.
        waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MissingScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("条码A0009漏扫工序【修坯】", next.getStringExtra("msg"));
        // The server message goes as msg with missingFlag "1", both as strings.
        assertEquals("1", next.getStringExtra("missingFlag"));
    }

    @Test
    public void pieceworkMenuOpensTheCollectionCount() {
        Intent i = menuIntent(PieceActivity.class, 6, 2, "擦水");
        PieceActivity a = start(PieceActivity.class, i, R.id.good_tm);
        // The search view opens a popup menu rather than starting a screen directly.
        a.findViewById(R.id.search).performClick();
        android.view.View menu = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("采集统计", ((android.widget.TextView) menu.findViewById(R.id.statisticstitle)).getText().toString());
        // The count entry starts CollectionActivity with the same procedure id and collect type as
        // this screen's intent, and not for a result.
        menu.findViewById(R.id.statisticslay).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("procedureId", 0));
        assertEquals(2, next.getIntExtra("collectType", 0));
    }

    @Test
    public void aPieceWithAnAntiCounterfeitCodeIsValidatedBeforeItCounts() throws Exception {
        Intent i = menuIntent(PieceActivity.class, 17, 2, "包装");
        PieceActivity a = start(PieceActivity.class, i, R.id.good_tm);
        waitUntil(() -> StubServer.lastBody("ProducerNoValid") != null);
        type(a, R.id.good_tm, "A0006\n");
        // A0006 makes the screen show the security code row and hold back the save.
        waitUntil(() -> a.findViewById(R.id.llSecurityCode).getVisibility() == android.view.View.VISIBLE);
        assertEquals(null, StubServer.lastBody("AddWorkPiece"));
        waitUntil(() -> a.findViewById(R.id.edt_security_code).isEnabled());
        // No newline here: the security code is sent by the keyboard action, not by enter.
        type(a, R.id.edt_security_code, "S9999");
        pressKeyboardAction((android.widget.EditText) a.findViewById(R.id.edt_security_code));
        waitUntil(() -> StubServer.lastBody("ValidateSecurityCode") != null);
        idleAll();
        // S9999 is refused, and the piece is still not saved.
        assertEquals(null, StubServer.lastBody("AddWorkPiece"));
        waitUntil(() -> a.findViewById(R.id.edt_security_code).isEnabled());
        // Typed without a newline, so A0006 only refills the field; the security code action
        // drives the lookup and save.
        type(a, R.id.good_tm, "A0006");
        type(a, R.id.edt_security_code, "S0006");
        pressKeyboardAction((android.widget.EditText) a.findViewById(R.id.edt_security_code));
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        // The save follows only the accepted code S0006.
        assertEquals("S0006", lastRequest("ValidateSecurityCode").getString("securityCode"));
        assertEquals("A0006", firstPiece("AddWorkPiece").getString("Barcode"));
    }

    @Test
    public void billetsHandedOverByWorkerMustBeTheirOwnGrouting() throws Exception {
        // a hand-over procedure collected by worker (CollectType 1, DeliverType 0)
        Intent i = menuIntent(MakeBilletActivity.class, 1, 1, "交坯");
        i.putExtra("deliveryType", 0);
        MakeBilletActivity a = Robolectric.buildActivity(MakeBilletActivity.class, i).setup().get();
        // In this mode the worker is checked with CheckProcedureUser rather than ProducerNoValid.
        type(a, R.id.worknotxt, "U001\n");
        waitUntil(() -> StubServer.lastBody("CheckProcedureUser") != null);
        idleAll();
        type(a, R.id.barcodetxt, "A0001\n");   // grouted by Z001
        waitUntil(() -> StubServer.lastBody("CheckBarcodeDeliverMud") != null);
        idleAll();
        // U001 is not the grouting worker of A0001, so the hand-over is refused and nothing is
        // listed.
        assertEquals("交坯工号与成型工号不一致不允许交坯", lastAlert());
        assertEquals(0, rows(a, R.id.message_listview));

        // A second screen from the same intent runs the accepted path with the grouting worker.
        MakeBilletActivity b = Robolectric.buildActivity(MakeBilletActivity.class, i).setup().get();
        type(b, R.id.worknotxt, "X9999\n");   // a mistyped worker is refused, the field takes the right one
        waitUntil(() -> "生产工号不存在或没有本工序的权限".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(b, R.id.worknotxt, "Z001\n");
        // The retry is told apart from the refused X9999 check by the worker code in the body.
        waitUntil(() -> "Z001".equals(lastRequestString("CheckProcedureUser", "procedureUserCode")));
        idleAll();
        type(b, R.id.barcodetxt, "X9999\n");   // a refused barcode gives the field back
        waitUntil(() -> "条码X9999不存在".equals(lastAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(b, R.id.barcodetxt, "A0001\n");
        waitUntil(() -> rows(b, R.id.message_listview) == 1);
        // Here billets wait for the save button, which counts them.
        assertEquals("保存(1)", text(b, R.id.saveBtn));
        b.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> StubServer.lastBody("AddWorkPiece") != null);
        idleAll();
        assertEquals("A0001", firstPiece("AddWorkPiece").getString("Barcode"));
        // The save carries the accepted worker Z001, not the refused one.
        assertEquals("Z001", firstPiece("AddWorkPiece").getString("UserCode"));
        assertEquals("上传成功", lastToast());
    }

    static String lastRequestString(String op, String field) {
        // Returns null rather than throwing when op was never sent, so waitUntil can poll before
        // the first request; optString gives an empty string for a missing field.
        return StubServer.lastBody(op) == null ? null : lastRequest(op).optString(field);
    }
}
