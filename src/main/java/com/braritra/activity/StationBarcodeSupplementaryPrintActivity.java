/*
 * Lets a user reprint a barcode on up to three chosen printers. On creation it reads the login
 * values from the "user" preferences. It then posts a request on a background HandlerThread for
 * the work stations, three printer lists and the station-to-printer links. The main-thread handler
 * fills each spinner from that reply, and every list starts with a placeholder entry at index 0.
 * Picking a station moves each printer spinner to the printer linked to it. The save button
 * validates the input and posts a print request on a fresh HandlerThread; a successful reply
 * closes the screen, and failures show a toast or dialog.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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

public class StationBarcodeSupplementaryPrintActivity extends Activity {
	private EditText barcodeEdt;
	private Button saveBtn;
	/**
	 * The three printer spinners map to PrinterID1, PrinterID2 and PrinterID3 in the print
	 * request, and to link slots 1, 2 and 3 in the station listener.
	 */
	private Spinner stationSp,servicePrinterSp,outerBoxPrinterSp1,outerBoxPrinterSp2;
	private ImageButton backbtn;
	private TextView backtext,title;
	private WebClient client;

	// 线程
	private Handler mHandler = null;
	/**
	 * The login values below are read from preferences once in onCreate and reused by both request
	 * runnables; a missing key gives an empty string.
	 */
	private SharedPreferences preferences;
	private String station_barcode_supplementary_print_userCode;
	private String serverAddress_ip;
	private String accountCode;
	private String password;
	private String sessionkey;
	private String serverAddress_port;
	private WorkStationSpinnerAdapter workStationAdapter;
	private PrinterSpinnerAdapter serverAdapter,outerBoxAdapter1,outerBoxAdapter2;
	/**
	 * Each of these lists holds a placeholder at index 0, so the server entry at array index i
	 * sits at list index i + 1.
	 */
	private List<WorkStationModel> workStationList;
	private List<PrinterModel> serverPrinterList,outerBoxPrinterList1,outerBoxPrinterList2;
	/**
	 * Filled from the WorkStationPrinter array of the loading reply and read by the station
	 * listener; it stays null until a reply carries a non-empty array.
	 */
	private List<WorkStationPrinterRelationModel> workStationPrinterList;

	/**
	 * Each checkbox decides whether its spinner's printer is validated and sent on save.
	 */
	private CheckBox servercb, outerboxcb1, outerboxcb2;

	/**
	 * Shown as the screen title.
	 */
	private String procedureName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_barcode_supplementary_print);
		initView();
		allListeners();

		// getExtras() returns null when the Intent carries no extras, so this screen must be
		// started with a "procedureName" extra or onCreate throws.
		procedureName = getIntent().getExtras().getString("procedureName");
		title.setText(procedureName);
		preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		station_barcode_supplementary_print_userCode = preferences.getString("UserCode", "");
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// The loading request runs off the main thread, and the handler that processes its reply
		// quits this looper, so the thread serves one request.
		HandlerThread thread = new HandlerThread("printerThread", 5);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		mHandler.post(printerRunnable);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		barcodeEdt = (EditText) findViewById(R.id.barcodeEdt);
		saveBtn=(Button) findViewById(R.id.saveBtn);
		stationSp = (Spinner)findViewById(R.id.stationsp);
		servicePrinterSp = (Spinner)findViewById(R.id.serviceprinterSp);
		outerBoxPrinterSp1 = (Spinner)findViewById(R.id.outerboxprinterSp1);
		outerBoxPrinterSp2 = (Spinner)findViewById(R.id.outerboxprinterSp2);
		backbtn=(ImageButton) findViewById(R.id.left_img);
		backtext=(TextView) findViewById(R.id.back);
		servercb = (CheckBox) findViewById(R.id.cb_serverPrinter);
		outerboxcb1 = (CheckBox) findViewById(R.id.cb_outerBoxPrinter1);
		outerboxcb2 = (CheckBox) findViewById(R.id.cb_outerBoxPrinter2);
	}
	
	private void allListeners() {
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backtext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The checks run in order: a non-empty barcode, at least one checked printer box, then a
		// real printer rather than the placeholder on each checked spinner; the first failure
		// shows a toast and stops.
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String barcode = barcodeEdt.getText().toString().trim();
				if (TextUtils.isEmpty(barcode)) {
					Toast.makeText(getApplicationContext(), "请输入条码", Toast.LENGTH_SHORT).show();
					return;
				}
				boolean isServerChecked = servercb.isChecked();
				boolean isOuterBoxChecked1 = outerboxcb1.isChecked();
				boolean isOuterBoxChecked2 = outerboxcb2.isChecked();
				if (!isServerChecked && !isOuterBoxChecked1 && !isOuterBoxChecked2) {
					Toast.makeText(getApplicationContext(), "至少选择一台打印机", Toast.LENGTH_SHORT).show();
					return;
				}
				// An unchecked box nulls its printer so SaveRunnable leaves out that PrinterID
				// key; the placeholder is recognised by its name, not by its id 0.
				PrinterModel serverPm = (PrinterModel) servicePrinterSp.getSelectedItem();
				if (isServerChecked) {
					if (null == serverPm || serverPm.getPrinterName().equals("请选择打印机")) {
						Toast.makeText(getApplicationContext(), "请选择服务码打印机", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					serverPm = null;
				}
				PrinterModel outerboxPm1 = (PrinterModel) outerBoxPrinterSp1.getSelectedItem();
				if (isOuterBoxChecked1) {
					if (null == outerboxPm1 || outerboxPm1.getPrinterName().equals("请选择打印机")) {
						Toast.makeText(getApplicationContext(), "请选择外箱码打印机1", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					outerboxPm1 = null;
				}
				PrinterModel outerboxPm2 = (PrinterModel) outerBoxPrinterSp2.getSelectedItem();
				if (isOuterBoxChecked2) {
					if (null == outerboxPm2 || outerboxPm2.getPrinterName().equals("请选择打印机")) {
						Toast.makeText(getApplicationContext(), "请选择外箱码打印机2", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					outerboxPm2 = null;
				}
				
				// This dialog is closed by handler case 1 or by exceptionHandler once the request
				// finishes.
				ProcessDialogUtils.showProcessDialog(StationBarcodeSupplementaryPrintActivity.this);
				// 线程
				HandlerThread thread = new HandlerThread("printerThread", 5);
				// Each tap creates a new thread and Handler and replaces mHandler; the reply
				// handling quits the looper that mHandler refers to at that moment.
				thread.start();
				mHandler = new Handler(thread.getLooper());
				// The barcode and printers are captured here on the UI thread, so later spinner
				// changes do not alter this request.
				SaveRunnable saveRunnable = new SaveRunnable(barcode, serverPm, outerboxPm1, outerboxPm2);
				mHandler.post(saveRunnable);
			}
		});
		stationSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Scans every station-to-printer link for this station and picks the spinner index
				// of its linked printer per slot. For example, a link (station 4, slot 2, printer
				// 9) with outer-box list [placeholder, 7, 9] gives outerboxposition1 = 2.
				WorkStationModel wm = (WorkStationModel) parent.getItemAtPosition(position);

				// A slot with no link for this station stays 0, which resets that spinner to the
				// placeholder.
				int serverposition = 0;
				int outerboxposition1 = 0;
				int outerboxposition2 = 0;
				// While no links are loaded, the spinners keep their current choice.
				if (workStationPrinterList != null && workStationPrinterList.size() > 0) {
					for (int i=0; i<workStationPrinterList.size(); i++) {
						WorkStationPrinterRelationModel wsrm = workStationPrinterList.get(i);
						int printerId = wsrm.getPrinterId();
						int printerStation = wsrm.getPrinterStation();
						int workStationId = wsrm.getWorkStationId();
						// The model stores station ids as strings, so the id is parsed back to
						// compare it with the link's int. If several links share a station and
						// slot, the last one in the list wins.
						if (Double.parseDouble(wm.getWorkStationId()) == workStationId) {
							
							if (printerStation == 1) {// 服务码打印机
								serverposition = getPrinterPosition(printerId, serverPrinterList);
							}
							if (printerStation == 2) {// 外箱码打印机1
								outerboxposition1 = getPrinterPosition(printerId, outerBoxPrinterList1);
							}
							if (printerStation == 3) {// 外箱码打印机2
								outerboxposition2 = getPrinterPosition(printerId, outerBoxPrinterList2);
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
	 * A linear search that returns the list index of the printer with the given id. It returns 0
	 * (the placeholder) when the id is absent or the list is null, and the first match wins on
	 * duplicate ids.
	 */
	private int getPrinterPosition(int printerId, List<PrinterModel> printerList) {
		int position = 0;
		if (printerList != null) {
			for (int i=0; i<printerList.size(); i++) {
				PrinterModel pm = printerList.get(i);
				if (printerId == pm.getPrinterId()) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	/**
	 * Sends the print request from the background thread using the values captured when the save
	 * button was tapped.
	 */
	private class SaveRunnable implements Runnable {
		String barcode;
		PrinterModel serverPm, outerBoxPm1, outerBoxPm2;
		public SaveRunnable(String barcode, PrinterModel serverPm,
				PrinterModel outerBoxPm1, PrinterModel outerBoxPm2) {
			this.barcode = barcode;
			this.serverPm = serverPm;
			this.outerBoxPm1 = outerBoxPm1;
			this.outerBoxPm2 = outerBoxPm2;
		}

		@Override
		public void run() {
			try {
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", station_barcode_supplementary_print_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				// Both requests use the same module code; only the action differs.
				js.put("module", "01070806");
				js.put("action", "PrintBarcode_3BL_B");

				JSONObject jsonData = new JSONObject();
				jsonData.put("Barcode", barcode);
				// A null printer means its box was unchecked, so its key is omitted; printer ids
				// are sent as strings.
				if (serverPm != null) {
					jsonData.put("PrinterID1", serverPm.getPrinterId()+"");
				}
				if (outerBoxPm1 != null) {
					jsonData.put("PrinterID2", outerBoxPm1.getPrinterId()+"");
				}
				if (outerBoxPm2 != null) {
					jsonData.put("PrinterID3", outerBoxPm2.getPrinterId()+"");
				}
				// jsonData is embedded as a JSON string inside the outer object, not as a nested
				// object.
				js.put("jsonData", jsonData.toString());

				// The endpoint is built from the stored address, port and Constants.serverAction;
				// the network call is made here, off the main thread.
				String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port
						+ Constants.serverAction + "/DoAction",
						js.toString(), "application/json");

				Message m = new Message();
				// Code 1 routes the reply to the save branch of handler; the loading request uses
				// code 0.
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
				String message = "网络连接异常";
				b.putString("message", message);
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
		
	}

	/**
	 * Created while the activity is constructed on the main thread, so it runs on the main Looper
	 * and may touch views; it acts only on code 0.
	 */
	private Handler exceptionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle b = null;
			switch (msg.what) {
				case 0: // 网络连接异常
					ProcessDialogUtils.closeProgressDilog();
					// Quitting the looper ends the background thread that sent the failed request.
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					b = msg.getData();
					String message = b.getString("message");
					CommonUtil.setDefault(2, getApplicationContext());
					Toast.makeText(getApplicationContext(),
							message,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;

			}
		}
	};

	/**
	 * Fetches the station and printer data once after it is posted from onCreate; its reply
	 * reaches handler under code 0.
	 */
	private Runnable printerRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", station_barcode_supplementary_print_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "01070806");
				js.put("action", "GetWorkStationPrinter3");
				
				String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port
						+ Constants.serverAction + "/DoAction",
						js.toString(), "application/json");

				// Code 0 routes the reply to the loading branch of handler.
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
				String message = "网络连接异常";
				b.putString("message", message);
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	};

	/**
	 * Runs on the main thread. Code 0 parses the loading reply and fills the spinners; code 1
	 * parses the save reply.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Bundle b = null;
			JSONObject obj = null;
			JSONObject jobj = null;
			int status = 0;
			String message = null;
			JSONArray workStationArray = null;
			JSONArray servicePrinterArray = null;
			JSONArray outerBoxPrinterArray1 = null;
			JSONArray outerBoxPrinterArray2 = null;
			JSONArray workstationPrinterArray = null;
			switch (msg.what) {
				case 0:
					b = msg.getData();
					String json1 = b.getString("result");
					try {
						// The reply wraps its fields in a "d" object. If "d" is missing, jobj is
						// null and the next call throws, which lands in the catch below.
						obj = new JSONObject(json1);
						jobj = (JSONObject) obj.opt("d");
						status = jobj.optInt("Status");
						message = jobj.optString("Message");
						// The dialog is closed and the worker looper quit before Status is
						// checked, so both success and server errors end the request the same way.
						ProcessDialogUtils.closeProgressDilog();
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						// Status 0 means success. Result is itself a JSON string, so it is parsed
						// a second time.
						if (status == 0) {
							String result = jobj.optString("Result");
							JSONObject jobj1 = new JSONObject(result);
							
							workStationArray = (JSONArray) jobj1.opt("WorkStation");
							servicePrinterArray = jobj1.optJSONArray("ServerPrinter");
							outerBoxPrinterArray1 = jobj1.optJSONArray("PackingPrinter1");
							outerBoxPrinterArray2 = jobj1.optJSONArray("PackingPrinter2");
							workstationPrinterArray = jobj1.optJSONArray("WorkStationPrinter");
							// Each list is rebuilt only when its array is present and non-empty;
							// otherwise the previous list and adapter are left unchanged.
							if (workStationArray != null && workStationArray.length() > 0) {
								workStationList = new ArrayList<WorkStationModel>();
								WorkStationModel ws0 = new WorkStationModel();
								ws0.setWorkStationId("0");
								ws0.setWorkStationName("请选择工位");
								workStationList.add(ws0);
								for (int i = 0; i < workStationArray.length(); i++) {
									JSONObject workStationObj = workStationArray.optJSONObject(i);
									int workStationId = workStationObj.optInt("WORKSTATIONID");
									String workStationName = workStationObj.optString("WORKSTATIONNAME");
									WorkStationModel ws = new WorkStationModel();
									ws.setWorkStationId(String.valueOf(workStationId));
									ws.setWorkStationName(workStationName);
									workStationList.add(ws);
								}
								workStationAdapter = new WorkStationSpinnerAdapter(StationBarcodeSupplementaryPrintActivity.this, workStationList);
								stationSp.setAdapter(workStationAdapter);
								// Index 1 is the first real station, and selecting it lets the
								// station listener preset the printers.
								stationSp.setSelection(1);
							}
							if (servicePrinterArray != null && servicePrinterArray.length() > 0) {
								serverPrinterList = new ArrayList<PrinterModel>();
								PrinterModel pm0 = new PrinterModel();
								pm0.setPrinterId(0);
								pm0.setPrinterName("请选择打印机");
								serverPrinterList.add(pm0);
								for (int i = 0; i < servicePrinterArray.length(); i++) {
									JSONObject serverPrinterObj = servicePrinterArray.optJSONObject(i);
									int printerId = serverPrinterObj.optInt("PRINTERID");
									String printerName = serverPrinterObj.optString("PRINTERNAME");
									PrinterModel pm = new PrinterModel();
									pm.setPrinterId(printerId);
									pm.setPrinterName(printerName);
									serverPrinterList.add(pm);
								}
								serverAdapter = new PrinterSpinnerAdapter(StationBarcodeSupplementaryPrintActivity.this, serverPrinterList);
								servicePrinterSp.setAdapter(serverAdapter);
							}
							if (outerBoxPrinterArray1 != null && outerBoxPrinterArray1.length() > 0) {
								outerBoxPrinterList1 = new ArrayList<PrinterModel>();
								PrinterModel pm0 = new PrinterModel();
								pm0.setPrinterId(0);
								pm0.setPrinterName("请选择打印机");
								outerBoxPrinterList1.add(pm0);
								for (int i = 0; i < outerBoxPrinterArray1.length(); i++) {
									JSONObject outerBoxPrinterObj1 = outerBoxPrinterArray1.optJSONObject(i);
									int printerId = outerBoxPrinterObj1.optInt("PRINTERID");
									String printerName = outerBoxPrinterObj1.optString("PRINTERNAME");
									PrinterModel pm = new PrinterModel();
									pm.setPrinterId(printerId);
									pm.setPrinterName(printerName);
									outerBoxPrinterList1.add(pm);
								}
								outerBoxAdapter1 = new PrinterSpinnerAdapter(
										StationBarcodeSupplementaryPrintActivity.this, outerBoxPrinterList1);
								outerBoxPrinterSp1.setAdapter(outerBoxAdapter1);
							}
							if (outerBoxPrinterArray2 != null && outerBoxPrinterArray2.length() > 0) {
								outerBoxPrinterList2 = new ArrayList<PrinterModel>();
								PrinterModel pm0 = new PrinterModel();
								pm0.setPrinterId(0);
								pm0.setPrinterName("请选择打印机");
								outerBoxPrinterList2.add(pm0);
								for (int i = 0; i < outerBoxPrinterArray2.length(); i++) {
									JSONObject outerBoxPrinterObj2 = outerBoxPrinterArray2.optJSONObject(i);
									int printerId = outerBoxPrinterObj2.optInt("PRINTERID");
									String printerName = outerBoxPrinterObj2.optString("PRINTERNAME");
									PrinterModel pm = new PrinterModel();
									pm.setPrinterId(printerId);
									pm.setPrinterName(printerName);
									outerBoxPrinterList2.add(pm);
								}
								outerBoxAdapter2 = new PrinterSpinnerAdapter(
										StationBarcodeSupplementaryPrintActivity.this, outerBoxPrinterList2);
								outerBoxPrinterSp2.setAdapter(outerBoxAdapter2);
							}
							// Links are kept as int triples, and the station listener reads
							// PRINTERSTATION 1 as the service-code printer and 2 and 3 as the
							// outer-box printers.
							if (workstationPrinterArray != null && workstationPrinterArray.length() > 0) {
								workStationPrinterList = new ArrayList<WorkStationPrinterRelationModel>();
								for (int i = 0; i < workstationPrinterArray.length(); i++) {
									JSONObject workstationPrinterObj = (JSONObject)workstationPrinterArray.opt(i);
									int workStationId = workstationPrinterObj.optInt("WORKSTATIONID");
									int printerStation = workstationPrinterObj.optInt("PRINTERSTATION");
									int printerId = workstationPrinterObj.optInt("PRINTERID");
									WorkStationPrinterRelationModel wsrm = new WorkStationPrinterRelationModel();
									wsrm.setWorkStationId(workStationId);
									wsrm.setPrinterStation(printerStation);
									wsrm.setPrinterId(printerId);
									workStationPrinterList.add(wsrm);
								}
							}
						} else {
							// A non-zero Status shows the server message in a dialog and leaves
							// the spinners as they were.
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showAlertDialog(status, message,
									StationBarcodeSupplementaryPrintActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ProcessDialogUtils.closeProgressDilog();
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.setDefault(2, getApplicationContext());
						Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
					}
					break; 
				// Handles the reply to SaveRunnable.
				case 1:
					b = msg.getData();
					String json2 = b.getString("result");
					try {
						obj = new JSONObject(json2);
						jobj = (JSONObject) obj.opt("d");
						status = jobj.optInt("Status");
						message = jobj.optString("Message");
						ProcessDialogUtils.closeProgressDilog();
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						// On success the screen closes after the toast and sound. On failure it
						// stays open with the barcode kept, so the user can retry.
						if (status == 0) {
							Toast.makeText(getApplicationContext(),
									"上传成功", Toast.LENGTH_SHORT).show();
							CommonUtil.playSound(getApplicationContext());
							barcodeEdt.setText("");
							finish();
						} else {
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showAlertDialog(status, message,
									StationBarcodeSupplementaryPrintActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ProcessDialogUtils.closeProgressDilog();
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.setDefault(2, getApplicationContext());
						Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;

			}
		}

	};


}
