/*
 * Lets a user enter a barcode and send it, with a chosen workstation, to the server's print
 * action, after loading the workstation and printer choices from the same server. onCreate reads
 * login and server settings from the "user" preferences and posts printerRunnable to a background
 * HandlerThread. Its reply reaches the main-thread handler as message 0, which fills the four
 * spinners and the list that maps workstations to printers. Picking a station moves the three
 * printer spinners to the printers mapped to it. Saving posts a SaveRunnable on a new thread whose
 * reply arrives as message 1. Request failures go to exceptionHandler, and each reply path quits
 * the looper behind mHandler so the background thread ends.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.PrinterSpinnerAdapter;
import com.braritra.adapter.WorkStationSpinnerAdapter;
import com.braritra.model.PrinterModel;
import com.braritra.model.WorkStationModel;
import com.braritra.model.WorkStationPrinterRelationModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工位打印
 */
public class StationBarcodePrintActivity extends Activity {
	private TextView title;
	private EditText barcodeEdt;
	private Button saveBtn;
	private Spinner stationSp;
	private Spinner servicePrinterSp;
	private Spinner outerBoxPrinterSp1;
	private Spinner outerBoxPrinterSp2;
	private WorkStationSpinnerAdapter workStationAdapter;
	private PrinterSpinnerAdapter serverAdapter;
	private PrinterSpinnerAdapter outerBoxAdapter1;
	private PrinterSpinnerAdapter outerBoxAdapter2;
	/**
	 * Title text, taken from the "procedureName" intent extra; onCreate requires the launching
	 * intent to carry extras.
	 */
	private String procedureName;
	private SharedPreferences preferences;
	/**
	 * These values and the ones below come from the "user" preferences in onCreate and default to
	 * empty strings. The ip and port build the request URL; the user code, password, account code
	 * and session key go into every request body.
	 */
	private String station_barcode_print_userCode;
	private String password;
	private String serverAddress_ip;
	private String serverAddress_port;
	private String accountCode;
	private String sessionkey;
	/**
	 * Rows of workstation id, printer slot and printer id. Slot 1 is the server printer, 2 the
	 * first box printer and 3 the second. The list is rebuilt only when the load reply has a
	 * non-empty WorkStationPrinter array, and only the station listener reads it.
	 */
	private List<WorkStationPrinterRelationModel> workStationPrinterList;
	/**
	 * Spinner contents. Each list starts with a placeholder entry whose id is 0, so entries from
	 * the server begin at position 1.
	 */
	private List<WorkStationModel> workStationList;
	private List<PrinterModel> serverPrinterList;
	private List<PrinterModel> outerBoxPrinterList1;
	private List<PrinterModel> outerBoxPrinterList2;
	/**
	 * Replaced by a new instance at the start of each request.
	 */
	private WebClient client;
	private ImageButton backbtn;
	private TextView backtext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_barcode_print);
		// Must run before the title is set, because it binds the title view.
		initView();
		procedureName = this.getIntent().getExtras()
				.getString("procedureName");
		title.setText(procedureName);
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		station_barcode_print_userCode = preferences.getString("UserCode", "");
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// The load request's network call is kept off the main thread; 5 is passed as the thread's
		// priority argument.
		HandlerThread thread = new HandlerThread("printerThread", 5);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		mHandler.post(printerRunnable);
		// The reply is posted to the main looper, so it cannot be handled before onCreate returns
		// and these listeners exist.
		allListeners();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		barcodeEdt = (EditText) findViewById(R.id.barcodeEdt);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		stationSp = (Spinner) findViewById(R.id.stationsp);
		servicePrinterSp = (Spinner) findViewById(R.id.serviceprinterSp);
		outerBoxPrinterSp1 = (Spinner) findViewById(R.id.outerboxprinterSp1);
		outerBoxPrinterSp2 = (Spinner) findViewById(R.id.outerboxprinterSp2);
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
	}

	/**
	 * Points at the most recent background thread's handler. The save click replaces it, and
	 * whichever reply or error arrives next quits that handler's looper, ending the thread.
	 */
	private Handler mHandler = null;
	/**
	 * Load request: asks the server for the workstations, the three printer lists and the
	 * station-to-printer relations, all in one call.
	 */
	private Runnable printerRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", station_barcode_print_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "01070805");
				js.put("action", "GetWorkStationPrinter3");
				String result = client.doPost("http://" + serverAddress_ip
						+ ":" + serverAddress_port + Constants.serverAction
						+ "/DoAction", js.toString(), "application/json");
				// Only the raw reply string crosses threads; all parsing and view updates happen
				// in handler on the main thread.
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	};

	private void allListeners() {
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		backtext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Trimmed first, so input made only of spaces counts as empty and is rejected with
				// a toast.
				String barcode = barcodeEdt.getText().toString().trim();
				if (TextUtils.isEmpty(barcode)) {
					Toast.makeText(getApplicationContext(), "请输入条码",
							Toast.LENGTH_SHORT).show();
				} else {
					WorkStationModel wm = (WorkStationModel) stationSp
							.getSelectedItem();
					// The placeholder row is recognised by its name, so a real station must be
					// selected before the print request is sent.
					if (wm != null
							&& !wm.getWorkStationName()
									.equals("请选择工位")) {
						ProcessDialogUtils
								.showProcessDialog(StationBarcodePrintActivity.this);
						// A new thread is started for each save and mHandler is pointed at it, so
						// the reply handling quits this thread's looper.
						HandlerThread thread = new HandlerThread("saveThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						SaveRunnable saveRunnable = new SaveRunnable(barcode,
								wm.getWorkStationId());
						mHandler.post(saveRunnable);
					} else {
						Toast.makeText(getApplicationContext(), "请选择工位",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Moves the three printer spinners to the printers configured for the station just
		// selected.
		stationSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				WorkStationModel wm = (WorkStationModel) arg0
						.getItemAtPosition(arg2);
				int serverposition = 0;
				int outerboxposition1 = 0;
				int outerboxposition2 = 0;
				// With no relation rows the printer spinners are left unchanged. Otherwise, any
				// slot with no row for this station falls back to position 0, the placeholder.
				if (workStationPrinterList != null
						&& workStationPrinterList.size() > 0) {
					for (int i = 0; i < workStationPrinterList.size(); i++) {
						WorkStationPrinterRelationModel wsrm = workStationPrinterList
								.get(i);
						int printerId = wsrm.getPrinterId();
						int printerStation = wsrm.getPrinterStation();
						int workStationId = wsrm.getWorkStationId();
						// The model keeps station ids as strings, so the id is parsed and compared
						// numerically. For example, "12" gives 12.0, which matches rows whose id
						// is 12. If several rows share a station and slot, the last one decides.
						if (Double.parseDouble(wm.getWorkStationId()) == workStationId) {
							if (printerStation
									== 1) {
								serverposition = getPrinterPosition(printerId,
										serverPrinterList);
							}
							if (printerStation
									== 2) {
								outerboxposition1 = getPrinterPosition(
										printerId, outerBoxPrinterList1);
							}
							if (printerStation
									== 3) {
								outerboxposition2 = getPrinterPosition(
										printerId, outerBoxPrinterList2);
							}
						}
					}
					servicePrinterSp.setSelection(serverposition);
					outerBoxPrinterSp1.setSelection(outerboxposition1);
					outerBoxPrinterSp2.setSelection(outerboxposition2);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Created during field initialisation on the main thread, so its messages run on the main
	 * looper and may touch views.
	 */
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				// Ends whichever background thread mHandler currently points at.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2,
						getApplicationContext());
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Main-thread receiver for server replies: what 0 is the load reply and what 1 is the save
	 * reply.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b1 = msg.getData();
				String json1 = b1.getString("result");
				try {
					// Expected reply: an object whose "d" member holds Status, Message and, on
					// success, Result. Result is itself a JSON-encoded string and is parsed a
					// second time below.
					JSONObject obj = new JSONObject(json1);
					JSONObject jobj = (JSONObject) obj.opt("d");
					int status = jobj.optInt("Status");
					String message = jobj.optString("Message");
					// Done before branching on status, so the dialog and background thread are
					// released for both success and error replies.
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					if (status == 0) {
						String result = jobj.optString("Result");
						JSONObject jobj1 = new JSONObject(result);
						JSONArray workStationArray = (JSONArray) jobj1
								.opt("WorkStation");
						JSONArray servicePrinterArray = jobj1
								.optJSONArray("ServerPrinter");
						JSONArray outerBoxPrinterArray1 = jobj1
								.optJSONArray("PackingPrinter1");
						JSONArray outerBoxPrinterArray2 = jobj1
								.optJSONArray("PackingPrinter2");
						JSONArray workstationPrinterArray = jobj1
								.optJSONArray("WorkStationPrinter");
						// Each block below replaces its list and adapter only when its array is
						// present and non-empty; otherwise the earlier list stays in place.
						if (workStationArray != null
								&& workStationArray.length() > 0) {
							workStationList = new ArrayList<WorkStationModel>();
							// Placeholder at position 0 with id "0"; the save click rejects it by
							// its name.
							WorkStationModel ws0 = new WorkStationModel();
							ws0.setWorkStationId("0");
							ws0.setWorkStationName("请选择工位");
							workStationList.add(ws0);
							for (int i = 0; i < workStationArray.length(); i++) {
								JSONObject workStationObj = workStationArray
										.optJSONObject(i);
								int workStationId = workStationObj
										.optInt("WORKSTATIONID");
								String workStationName = workStationObj
										.optString("WORKSTATIONNAME");
								WorkStationModel ws = new WorkStationModel();
								ws.setWorkStationId(String
										.valueOf(workStationId));
								ws.setWorkStationName(workStationName);
								workStationList.add(ws);
							}
							workStationAdapter = new WorkStationSpinnerAdapter(
									StationBarcodePrintActivity.this,
									workStationList);
							stationSp.setAdapter(workStationAdapter);
							// Position 1 is the first station from the server rather than the
							// placeholder, so a real station starts selected and the station
							// listener preselects its printers.
							stationSp.setSelection(1);
						}
						if (servicePrinterArray != null
								&& servicePrinterArray.length() > 0) {
							serverPrinterList = new ArrayList<PrinterModel>();
							PrinterModel pm0 = new PrinterModel();
							pm0.setPrinterId(0);
							pm0.setPrinterName("请选择打印机");
							serverPrinterList.add(pm0);
							for (int i = 0; i < servicePrinterArray.length(); i++) {
								JSONObject serverPrinterObj = servicePrinterArray
										.optJSONObject(i);
								int printerId = serverPrinterObj
										.optInt("PRINTERID");
								String printerName = serverPrinterObj
										.optString("PRINTERNAME");
								PrinterModel pm = new PrinterModel();
								pm.setPrinterId(printerId);
								pm.setPrinterName(printerName);
								serverPrinterList.add(pm);
							}
							serverAdapter = new PrinterSpinnerAdapter(
									StationBarcodePrintActivity.this,
									serverPrinterList);
							servicePrinterSp.setAdapter(serverAdapter);
						}
						if (outerBoxPrinterArray1 != null
								&& outerBoxPrinterArray1.length() > 0) {
							outerBoxPrinterList1 = new ArrayList<PrinterModel>();
							PrinterModel pm0 = new PrinterModel();
							pm0.setPrinterId(0);
							pm0.setPrinterName("请选择打印机");
							outerBoxPrinterList1.add(pm0);
							for (int i = 0; i < outerBoxPrinterArray1.length(); i++) {
								JSONObject outerBoxPrinterObj1 = outerBoxPrinterArray1
										.optJSONObject(i);
								int printerId = outerBoxPrinterObj1
										.optInt("PRINTERID");
								String printerName = outerBoxPrinterObj1
										.optString("PRINTERNAME");
								PrinterModel pm = new PrinterModel();
								pm.setPrinterId(printerId);
								pm.setPrinterName(printerName);
								outerBoxPrinterList1.add(pm);
							}
							outerBoxAdapter1 = new PrinterSpinnerAdapter(
									StationBarcodePrintActivity.this,
									outerBoxPrinterList1);
							outerBoxPrinterSp1.setAdapter(outerBoxAdapter1);
						}
						if (outerBoxPrinterArray2 != null
								&& outerBoxPrinterArray2.length() > 0) {
							outerBoxPrinterList2 = new ArrayList<PrinterModel>();
							PrinterModel pm0 = new PrinterModel();
							pm0.setPrinterId(0);
							pm0.setPrinterName("请选择打印机");
							outerBoxPrinterList2.add(pm0);
							for (int i = 0; i < outerBoxPrinterArray2.length(); i++) {
								JSONObject outerBoxPrinterObj2 = outerBoxPrinterArray2
										.optJSONObject(i);
								int printerId = outerBoxPrinterObj2
										.optInt("PRINTERID");
								String printerName = outerBoxPrinterObj2
										.optString("PRINTERNAME");
								PrinterModel pm = new PrinterModel();
								pm.setPrinterId(printerId);
								pm.setPrinterName(printerName);
								outerBoxPrinterList2.add(pm);
							}
							outerBoxAdapter2 = new PrinterSpinnerAdapter(
									StationBarcodePrintActivity.this,
									outerBoxPrinterList2);
							outerBoxPrinterSp2.setAdapter(outerBoxAdapter2);
						}
						// The relation rows keep the server's ids as ints; the station listener
						// matches them against the station spinner's selection.
						if (workstationPrinterArray != null
								&& workstationPrinterArray.length() > 0) {
							workStationPrinterList = new ArrayList<WorkStationPrinterRelationModel>();
							for (int i = 0; i < workstationPrinterArray
									.length(); i++) {
								JSONObject workstationPrinterObj = (JSONObject) workstationPrinterArray
										.opt(i);
								int workStationId = workstationPrinterObj
										.optInt("WORKSTATIONID");
								int printerStation = workstationPrinterObj
										.optInt("PRINTERSTATION");
								int printerId = workstationPrinterObj
										.optInt("PRINTERID");
								WorkStationPrinterRelationModel wsrm = new WorkStationPrinterRelationModel();
								wsrm.setWorkStationId(workStationId);
								wsrm.setPrinterStation(printerStation);
								wsrm.setPrinterId(printerId);
								workStationPrinterList.add(wsrm);
							}
						}
					} else {
						// A non-zero status shows an alert with the server's status and message
						// instead of filling the spinners.
						CommonUtil.setDefault(2,
								getApplicationContext());
						CommonUtil.showAlertDialog(status, message,
								StationBarcodePrintActivity.this);
					}
				} catch (Exception e) {
					// Reached when the reply is not valid JSON or has no "d" object. getData
					// creates the message's bundle if it has none, so the error text reaches
					// exceptionHandler.
					e.printStackTrace();
					Message em = exceptionHandler.obtainMessage(0);
					em.getData().putString("message", "网络连接异常");
					em.sendToTarget();
				}
				break;
			// Save reply: parsed the same way as the load reply, but only Status and Message are
			// used.
			case 1:
				Bundle b2 = msg.getData();
				String json2 = b2.getString("result");
				try {
					JSONObject obj = new JSONObject(json2);
					JSONObject jobj = (JSONObject) obj.opt("d");
					int status = jobj.optInt("Status");
					String message = jobj.optString("Message");
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					// On success the screen shows a toast, plays a sound, clears the barcode and
					// closes itself.
					if (status == 0) {
						Toast.makeText(getApplicationContext(), "上传成功",
								Toast.LENGTH_SHORT).show();
						CommonUtil.playSound(getApplicationContext());
						barcodeEdt.setText("");
						finish();
					} else {
						CommonUtil.setDefault(2,
								getApplicationContext());
						CommonUtil.showAlertDialog(status, message,
								StationBarcodePrintActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message em = exceptionHandler.obtainMessage(0);
					em.getData().putString("message", "网络连接异常");
					em.sendToTarget();
				}
				break;
			}
		}
	};

	/**
	 * Print request for one barcode at one workstation; both values are captured when the save
	 * button is clicked.
	 */
	private class SaveRunnable implements Runnable {
		String workStationId;
		String barcode;

		public SaveRunnable(String barcode, String workStationId) {
			this.workStationId = workStationId;
			this.barcode = barcode;
		}

		@Override
		public void run() {
			try {
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", station_barcode_print_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "01070805");
				js.put("action", "PrintBarcode_3BL");
				JSONObject jsonData = new JSONObject();
				jsonData.put("Barcode", barcode);
				jsonData.put("WorkStationID", workStationId);
				// jsonData is added as a string, so the server receives Barcode and WorkStationID
				// as JSON text nested inside the outer body.
				js.put("jsonData", jsonData.toString());
			String result = client.doPost("http://" + serverAddress_ip
					+ ":" + serverAddress_port + Constants.serverAction
					+ "/DoAction", js.toString(), "application/json");
				Message m = new Message();
				// Sent as what 1 so handler takes the save branch rather than the load branch.
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	}

	/**
	 * Returns the index of the first entry whose id equals printerId, or 0 (the placeholder) when
	 * the list is null or has no match. Example: for [placeholder 0, A 7, B 9], id 9 gives 2 and
	 * id 5 gives 0.
	 */
	private int getPrinterPosition(int printerId, List<PrinterModel> printerList) {
		int position = 0;
		if (printerList != null) {
			for (int i = 0; i < printerList.size(); i++) {
				PrinterModel pm = printerList.get(i);
				if (printerId == pm.getPrinterId()) {
					position = i;
					break;
				}
			}
		}
		return position;
	}
}
