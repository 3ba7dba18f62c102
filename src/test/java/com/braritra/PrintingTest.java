/*
 * Drives the printing screens under Robolectric, starting each activity with the Intent the home
 * menu builds and checking both what the screen shows and which request it sent. Tests type or
 * scan into an EditText, often ending the text with a newline, then wait for a spinner, list,
 * toast or alert before reading the recorded request by its operation name. The tap helper walks
 * the home menu's expandable list, so the first test can prove the menu starts these screens with
 * the same extras the later tests pass to open. Spinners fill after the screen opens, so tests
 * call loaded before selecting or reading printers.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.activity.BarcodePrintActivity;
import com.braritra.activity.ExternalPackingBarcodePrintActivity;
import com.braritra.activity.HomeActivity;
import com.braritra.activity.PrinterSetActivity;
import com.braritra.activity.R;
import com.braritra.activity.StationBarcodePrintActivity;
import com.braritra.activity.StationBarcodeSupplementaryPrintActivity;
import com.braritra.activity.StationPrinterSetActivity;
import com.braritra.activity.TrademarkSetActivity;
import com.braritra.model.BarcodePrintInfoModel;
import com.braritra.model.PrinterModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/**
 * The printing screens, each opened as the menu adapter opens it: the barcode printer setting
 * (01070801), serial-barcode reprint (01070802), outer-packing barcode print (060204) and the station
 * printer setting, print and reprint (01070804/05/06, with the entry's procedureName).
 */
public class PrintingTest extends AppTestBase {

    /**
     * Adds procedureName only when given, so screens opened with null never see the extra at all;
     * setup() runs the activity through resume, so its views exist on return.
     */
    private static <T extends Activity> T open(Class<T> screen, String procedureName) {
        Intent i = new Intent(context(), screen);
        if (procedureName != null) {
            i.putExtra("procedureName", procedureName);
        }
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /**
     * Works for EditText too, since it is a TextView; the cast throws if the id names any other
     * kind of view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits for both a non-null adapter and at least one row, because printer() casts the selected
     * item and would fail on an empty spinner.
     */
    private static void loaded(Spinner s) {
        waitUntil(() -> s.getAdapter() != null && s.getAdapter().getCount() > 0);
    }

    /**
     * Every row must be a PrinterModel; the placeholder row is one too, as
     * printerSetRefusesAnUnknownPrinter reads its name through this helper.
     */
    private static String printer(Spinner s) {
        return ((PrinterModel) s.getSelectedItem()).getPrinterName();
    }

    /**
     * Some operations carry their fields as a JSON string under jsonData, so it is parsed a second
     * time; flat fields are read straight from lastRequest.
     */
    private static JSONObject jsonData(String op) throws Exception {
        return new JSONObject(lastRequest(op).getString("jsonData"));
    }

    /** Taps an entry of the home menu (a group's row, or a group that is a screen itself) and returns the Intent it starts. */
    private static Intent tap(HomeActivity home, String group, String child) {
        // The menu view is added to this layout only after its data arrives, so child 0 is taken
        // after the wait.
        LinearLayout lay = home.findViewById(R.id.expandablelay);
        waitUntil(() -> lay.getChildCount() > 0);
        ExpandableListView menu = (ExpandableListView) lay.getChildAt(0);
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        int g = 0;
        // Linear search by label with no bound, so the group label must exist in the adapter.
        while (!group.equals(a.getGroup(g).toString())) {
            g++;
        }
        // Used as is when child is null, for a group that is itself a screen.
        long packed = ExpandableListView.getPackedPositionForGroup(g);
        if (child != null) {
            // Children of a collapsed group have no flat list position, so the group is expanded
            // before the child is looked up.
            menu.expandGroup(g);
            int c = 0;
            while (!child.equals(a.getChild(g, c).toString())) {
                c++;
            }
            packed = ExpandableListView.getPackedPositionForChild(g, c);
        }
        // Clicks by flat position with no view and id 0; getNextStartedActivity takes the Intent
        // off the shadow's queue, so each tap in a test sees only its own.
        menu.performItemClick(null, menu.getFlatListPosition(packed), 0);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theHomeMenuOpensThePrintingScreensAsTheTestsDo() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent i = tap(home, "条码打印", "条码打印机设置");
        assertEquals(PrinterSetActivity.class.getName(), i.getComponent().getClassName());
        // The child's label is passed on as procedureName, the same string the station tests give
        // open.
        i = tap(home, "条码打印", "工位条码流水号补打印");
        assertEquals(StationBarcodeSupplementaryPrintActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("工位条码流水号补打印", i.getStringExtra("procedureName"));
        // A null child selects the group row itself, and this entry passes its label as title
        // instead of procedureName.
        i = tap(home, "商标设定", null);
        assertEquals(TrademarkSetActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("商标设定", i.getStringExtra("title"));
    }

    @Test
    public void printerSetSavesTheScannedPrinterAsTheUsersPrinter() throws Exception {
        PrinterSetActivity a = open(PrinterSetActivity.class, null);
        Spinner printers = a.findViewById(R.id.printerSpinner);
        loaded(printers);
        // Four rows, with PRT-01 selected on arrival before anything is scanned.
        assertEquals(4, printers.getCount());
        assertEquals("PRT-01", printer(printers));

        ((EditText) a.findViewById(R.id.printerEdt)).setText("prt-02\n");
        assertEquals("PRT-02", printer(printers));
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "保存成功".equals(lastToast()));
        // PRT-02 is saved as printerID 2, for the user the tests log in as.
        assertEquals(2, lastRequest("SetCurrentUserPrinter").getInt("printerID"));
        assertEquals(USER, lastRequest("SetCurrentUserPrinter").getString("userCode"));
    }

    @Test
    public void printerSetRefusesAnUnknownPrinter() {
        PrinterSetActivity a = open(PrinterSetActivity.class, null);
        Spinner printers = a.findViewById(R.id.printerSpinner);
        loaded(printers);
        ((EditText) a.findViewById(R.id.printerEdt)).setText("PRT-99\n");
        // An unknown name moves the spinner to the placeholder and empties the field; the save
        // below is refused without a request.
        assertEquals("请选择打印机", printer(printers));
        assertEquals("", text(a, R.id.printerEdt));
        a.findViewById(R.id.saveBtn).performClick();
        assertEquals("请选择打印机", lastToast());
        assertNull(StubServer.lastBody("SetCurrentUserPrinter"));
    }

    @Test
    public void barcodeReprintSendsTheBarcodeToTheChosenPrinterAndListsWhatWasPrinted() throws Exception {
        BarcodePrintActivity a = open(BarcodePrintActivity.class, null);
        assertEquals("条码打印", text(a, R.id.title));
        Spinner printers = a.findViewById(R.id.printerSpinner);
        loaded(printers);
        // Position 1 is sent as printerID 2 below, while the outer-packing test sends printerID 1
        // from the default position 0.
        printers.setSelection(1);
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0061\n");
        ListView list = a.findViewById(R.id.productInfoLst);
        // One barcode yields two list rows; the product's data is read from row 1.
        waitUntil(() -> list.getAdapter().getCount() == 2);

        JSONObject req = lastRequest("PrintBarcodeLayout");
        assertEquals("A0061", req.getString("barcode"));
        // The copies field is not touched here, so 1 is what the screen starts with.
        assertEquals(1, req.getInt("copies"));
        assertEquals(2, req.getInt("printerID"));
        BarcodePrintInfoModel row = (BarcodePrintInfoModel) list.getAdapter().getItem(1);
        assertEquals("F0061", row.getOutOnlyCode());
        assertEquals("ZB-1001", row.getGoodsCode());
        // A successful print empties the field for the next scan.
        assertEquals("", text(a, R.id.barcodeEdt));
    }

    @Test
    public void barcodeReprintChecksTheCopiesAndShowsTheServersMessage() {
        BarcodePrintActivity a = open(BarcodePrintActivity.class, null);
        loaded((Spinner) a.findViewById(R.id.printerSpinner));
        EditText copies = a.findViewById(R.id.printNumEdt);
        EditText barcode = a.findViewById(R.id.barcodeEdt);

        copies.setText("abc");
        barcode.setText("A0061\n");
        // Checked before any request is made, so the toast is there without waiting.
        assertEquals("打印份数数字格式不正确", lastToast());
        assertNull(StubServer.lastBody("PrintBarcodeLayout"));

        copies.setText("1");
        barcode.setText("X9999\n");
        waitUntil(() -> "条码[X9999]不存在".equals(lastAlert()));

        // the field takes the next barcode
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Submitting through the keyboard action, without a newline, also works once the alert is
        // dismissed.
        barcode.setText("A0061");
        pressKeyboardAction(barcode);
        ListView list = a.findViewById(R.id.productInfoLst);
        waitUntil(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void outerPackingPrintTakesTheBarcodeOutOfALongPackingCode() throws Exception {
        ExternalPackingBarcodePrintActivity a = open(ExternalPackingBarcodePrintActivity.class, null);
        assertEquals("条码补打", text(a, R.id.title));
        loaded((Spinner) a.findViewById(R.id.printerSpinner));
        ((EditText) a.findViewById(R.id.printNumEdt)).setText("3");
        // Only the trailing A0061 of this long packing code reaches the request below.
        String code = "HC20261217PKG0000000000000000000000000000000000000000000000000000000000-A0061";
        // Keeps the literal itself long enough, so shortening it fails here rather than as a wrong
        // barcode later.
        assertTrue(code.length() >= 73);
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText(code + "\n");
        ListView list = a.findViewById(R.id.productInfoLst);
        waitUntil(() -> list.getAdapter().getCount() == 2);

        JSONObject req = lastRequest("PrintBarcodeLayout");
        assertEquals("A0061", req.getString("barcode"));
        // Copies come from the field (3); printerID 1 is the spinner's default selection.
        assertEquals(3, req.getInt("copies"));
        assertEquals(1, req.getInt("printerID"));
    }

    @Test
    public void outerPackingPrintRefusesMissingCopiesAndShowsTheServersMessage() {
        ExternalPackingBarcodePrintActivity a = open(ExternalPackingBarcodePrintActivity.class, null);
        loaded((Spinner) a.findViewById(R.id.printerSpinner));
        EditText copies = a.findViewById(R.id.printNumEdt);
        EditText barcode = a.findViewById(R.id.barcodeEdt);

        copies.setText("");
        barcode.setText("A0061\n");
        // An empty field gets its own message, distinct from the non-numeric one in the reprint
        // test.
        assertEquals("打印份数不能为空", lastToast());
        assertNull(StubServer.lastBody("PrintBarcodeLayout"));

        copies.setText("1");
        barcode.setText("X9999\n");
        waitUntil(() -> "条码[X9999]不存在".equals(lastAlert()));

        // the field takes the next barcode
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        barcode.setText("A0062");
        pressKeyboardAction(barcode);
        // optString yields "" while no such key exists, so polling never throws before the request
        // arrives.
        waitUntil(() -> "A0062".equals(lastRequest("PrintBarcodeLayout").optString("barcode")));
    }

    @Test
    public void stationPrinterSetShowsTheStationsPrintersAndSavesThem() throws Exception {
        // The procedureName extra is also what the title shows.
        StationPrinterSetActivity a = open(StationPrinterSetActivity.class, "工位条码打印机设置");
        assertEquals("工位条码打印机设置", text(a, R.id.title));
        Spinner station = a.findViewById(R.id.stationsp);
        loaded(station);
        Spinner server = a.findViewById(R.id.serviceprinterSp);
        Spinner box1 = a.findViewById(R.id.outerboxprinterSp1);
        Spinner box2 = a.findViewById(R.id.outerboxprinterSp2);
        // box1 is awaited as the sign that the station's printers are set; the other two spinners
        // are read right after.
        waitUntil(() -> "PRT-02".equals(printer(box1)));
        assertEquals("PRT-01", printer(server));
        assertEquals("PRT-03", printer(box2));

        // The request maps spinners to keys in order: service printer PrinterID1 = "1", outer box
        // 1 PrinterID2 = "2", and outer box 2, moved to position 1, PrinterID3 = "1".
        box2.setSelection(1);
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject data = jsonData("SaveWorkStationPrinter3");
        assertEquals("1", data.getString("WorkStationID"));
        assertEquals("1", data.getString("PrinterID1"));
        assertEquals("2", data.getString("PrinterID2"));
        assertEquals("1", data.getString("PrinterID3"));
        // The screen closes itself after a successful save.
        assertTrue(a.isFinishing());
    }

    @Test
    public void stationPrinterSetRefusesAMissingStationOrPrinter() {
        StationPrinterSetActivity a = open(StationPrinterSetActivity.class, "工位条码打印机设置");
        Spinner station = a.findViewById(R.id.stationsp);
        loaded(station);
        // Lets the printer spinners finish filling before box1 is moved to its placeholder.
        idleAll();
        ((Spinner) a.findViewById(R.id.outerboxprinterSp1)).setSelection(0);
        a.findViewById(R.id.saveBtn).performClick();
        assertEquals("请选择外箱码打印机1", lastToast());
        // On the second click box1 is still unset, yet the station message is shown, so the
        // station is checked before the printers.
        station.setSelection(0);
        a.findViewById(R.id.saveBtn).performClick();
        assertEquals("请选择工位", lastToast());
        assertNull(StubServer.lastBody("SaveWorkStationPrinter3"));
    }

    @Test
    public void stationPrintSendsTheBarcodeWithTheStation() throws Exception {
        StationBarcodePrintActivity a = open(StationBarcodePrintActivity.class, "工位条码打印");
        loaded((Spinner) a.findViewById(R.id.stationsp));
        a.findViewById(R.id.saveBtn).performClick();
        // An empty barcode is refused at once, with no wait and no request.
        assertEquals("请输入条码", lastToast());

        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0061");
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject data = jsonData("PrintBarcode_3BL");
        assertEquals("A0061", data.getString("Barcode"));
        assertEquals("1", data.getString("WorkStationID"));
        // The module sent is the menu code of the station print entry.
        assertEquals("01070805", lastRequest("PrintBarcode_3BL").getString("module"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void stationPrintShowsTheServersMessageForAnUnknownBarcode() {
        StationBarcodePrintActivity a = open(StationBarcodePrintActivity.class, "工位条码打印");
        loaded((Spinner) a.findViewById(R.id.stationsp));
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("X9999");
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "条码[X9999]不存在".equals(lastAlert()));
        // On a server refusal the screen stays open, unlike the success case above.
        assertFalse(a.isFinishing());
    }

    @Test
    public void stationReprintSendsOnlyTheCheckedPrinters() throws Exception {
        StationBarcodeSupplementaryPrintActivity a = open(StationBarcodeSupplementaryPrintActivity.class, "工位条码流水号补打印");
        loaded((Spinner) a.findViewById(R.id.stationsp));
        waitUntil(() -> "PRT-02".equals(printer((Spinner) a.findViewById(R.id.outerboxprinterSp1))));
        ((EditText) a.findViewById(R.id.barcodeEdt)).setText("A0061");
        a.findViewById(R.id.saveBtn).performClick();
        // With no box checked the save is refused before any request.
        assertEquals("至少选择一台打印机", lastToast());

        ((CheckBox) a.findViewById(R.id.cb_outerBoxPrinter1)).setChecked(true);
        a.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        JSONObject data = jsonData("PrintBarcode_3BL_B");
        assertEquals("A0061", data.getString("Barcode"));
        assertEquals("2", data.getString("PrinterID2"));
        assertFalse(data.has("PrinterID1"));
        assertFalse(data.has("PrinterID3"));
    }
}
