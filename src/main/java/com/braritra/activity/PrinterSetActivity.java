/*
 * Loads the barcode printers this user may pick from the server, shows them in a spinner, and
 * saves the chosen printer back to the server. Each network call runs as a runnable on a freshly
 * started HandlerThread and reports through the main-thread `handler`: code 0 carries the printer
 * list, 1 the save result and 2 a network error. Every case closes the progress dialog and quits
 * the current worker looper. The two runnables lock the same `obj`, and both build their requests
 * from the values read from the "user" preferences in onCreate. A name typed into `printerEdt` can
 * also select the matching spinner entry.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.PrinterSpinnerAdapter;
import com.braritra.model.PrinterModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinterSetActivity extends Activity {

	private SharedPreferences preferences;
	/**
	 * Connection and credential values copied once from the "user" preferences in onCreate; both
	 * request URLs and JSON bodies are built from them, so they must be loaded before any runnable
	 * is posted.
	 */
	private String ServerAddress_ip;
	private String ServerAddress_Port;
	private String accountCode;
	private String printerset_userCode;
	private String password;
	private String sessionkey;
	private ImageButton ivBack;
	private TextView tvBack;
	private TextView titleTv;
	private Spinner printerSpinner;
	private EditText printerEdt;
	private Button saveBtn;
	
	private List<PrinterModel> printerList;
	
	private PrinterSpinnerAdapter adapter;
	private WebClient client; 
	
	/**
	 * Replaced on every load or save; when a result arrives, the handler quits the looper of
	 * whichever mHandler is current at that moment.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Shared lock taken by both runnables, so a load and a save never run their requests at the
	 * same time, even on different worker threads.
	 */
	private Object obj = new Object();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_print);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_Port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		printerset_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// Views must be bound before the load starts, because the result handler writes into
		// printerSpinner, and before listeners are attached to them.
		initView();
		initPrinterDataSource();
		allListeners();
	}

	private void initView() {
		ivBack = (ImageButton) findViewById(R.id.left_img);
		tvBack = (TextView) findViewById(R.id.back);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("打印机设置");
		printerSpinner = (Spinner) findViewById(R.id.printerSpinner);
		printerEdt = (EditText) findViewById(R.id.printerEdt);
		saveBtn = (Button) findViewById(R.id.saveBtn);
	}

	private void allListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null while the spinner has no adapter, for example after a failed load or an
				// empty result array.
				PrinterModel printerModel = (PrinterModel) printerSpinner.getSelectedItem();
				if (printerModel == null) {
					CustomToast.showToast(getApplicationContext(), "打印机不能为空", 2000);
				} else {
					String printerName = printerModel.getPrinterName();
					// Entry 0 is the placeholder added when the list is built; it is recognised by
					// its name, not by its id of -1.
					if (printerName.equals("请选择打印机")) {
						CustomToast.showToast(getApplicationContext(), "请选择打印机", 2000);
					} else {
						// Stays disabled until case 1 or case 2 of handler re-enables it, which
						// blocks a second save while one is running.
						saveBtn.setEnabled(false);
						int printerId = printerModel.getPrinterId();
						thread = new HandlerThread("saveThread", Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						// The id is passed as a string and parsed back to an int inside
						// SaveRunnable.
						SaveRunnable saveRunnable = new SaveRunnable(obj, String.valueOf(printerId));
						mHandler.post(saveRunnable);
					}
				}
			}
		});
		printerEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Acts only once the text contains a line break; the break is removed before the
				// name is looked up.
				if (printerEdt.getText().toString().contains("\n")) {
					String printerName = printerEdt.getText().toString().trim();
					printerName = printerName.replaceAll("\\n", "");
					if (!TextUtils.isEmpty(printerName)&& printerList != null && printerList.size() > 0) {
						int printerIndex = CommonUtil.getPrinterIndex(printerName, printerList);
						if (printerSpinner != null) {
							// With no match the spinner falls back to the placeholder and the
							// field is cleared; the empty text then re-enters this watcher but has
							// no line break, so nothing more happens.
							if (printerIndex == -1) {
								printerSpinner.setSelection(0);
								printerEdt.setText("");
							} else {
								printerSpinner.setSelection(printerIndex);
							}
						}
					}
				}
			}
		});
		printerEdt.setOnEditorActionListener(new TextView.OnEditorActionListener () {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Same lookup as the text watcher, but triggered by the Go action and without
				// removing line breaks; returning true consumes every editor action, not only Go.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String printerName = printerEdt.getText().toString();
					if (!TextUtils.isEmpty(printerName)&& printerList != null && printerList.size() > 0) {
						int printerIndex = CommonUtil.getPrinterIndex(printerName, printerList);
						if (printerSpinner != null) {
							if (printerIndex == -1) {
								printerSpinner.setSelection(0);
								printerEdt.setText("");
							} else {
								printerSpinner.setSelection(printerIndex);
							}
						}
					}
				}
				return true;
			}
			
		});
	}

	private void initPrinterDataSource() {
		ProcessDialogUtils.showProcessDialog(this);
		// The spinner stays empty until message 0 arrives, and the dialog shown above is closed by
		// whichever handler case runs.
		thread = new HandlerThread("printerThread", Thread.NORM_PRIORITY);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		PrinterRunnable printerRunnable = new PrinterRunnable(obj);
		mHandler.post(printerRunnable);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.barcode_print, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Runs on the worker looper and sends the raw response text to handler as code 0, or any
	 * exception as code 2 with a fixed message; it does not parse the response.
	 */
	private class PrinterRunnable implements Runnable{
		private Object obj;
		public PrinterRunnable(Object obj) {
			this.obj = obj;
		}
		@Override
		public void run() {
			synchronized (obj) {
				client = new WebClient();
				JSONObject js = new JSONObject();
				try {
					js.put("accountCode", accountCode);
					js.put("userCode", printerset_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					String result = client.doPost("http://"
							+ ServerAddress_ip + ":"
							+ ServerAddress_Port + Constants.serverAction
							+ "/GetBarcodePrinter", js.toString(),
							"application/json");
					Bundle b = new Bundle();
					Message m = new Message();
					m.what = 0;
					b.putString("result", result);
					m.setData(b);
					handler.sendMessage(m);
				} catch (Exception e) {
					Bundle b = new Bundle();
					Message m = new Message();
					m.what = 2;
					b.putString("message", "网络异常");
					m.setData(b);
					handler.sendMessage(m);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String result = msg.getData().getString("result");
				// Drops anything still queued on the worker, then quits its looper so the
				// HandlerThread can end.
				if(mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				try {
					// Expects an object under "d" with Status, Message and Result, where Result is
					// itself a JSON string holding an array; if "d" is missing, jobj is null, the
					// next call throws, and the catch below handles it.
					JSONObject jobj = new JSONObject(result).optJSONObject("d");
					int status = jobj.optInt("Status");
					String message = jobj.optString("Message");
					if (status == 0) {
						String result1 = jobj.optString("Result");
						JSONArray jarray = new JSONArray(result1);
						if (jarray != null && jarray.length() > 0) {
							// The list is rebuilt only for a non-empty array, so an empty one
							// leaves the spinner without an adapter; entry 0 is the placeholder,
							// and server printers start at index 1.
							printerList = new ArrayList<PrinterModel>();
							PrinterModel model1 = new PrinterModel();
							model1.setPrinterId(-1);
							model1.setPrinterName("请选择打印机");
							printerList.add(model1);
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jobj1 = jarray.optJSONObject(i);
								int printerId = jobj1.optInt("PRINTERID");
								String printerName = jobj1.optString("PRINTERNAME");
								PrinterModel model = new PrinterModel();
								model.setPrinterId(printerId);
								model.setPrinterName(printerName);
								printerList.add(model);
							}
							adapter = new PrinterSpinnerAdapter(PrinterSetActivity.this, printerList);
							printerSpinner.setAdapter(adapter);
							// Preselects the first server printer; with two printers A and B
							// returned, the list is [placeholder, A, B] and A is shown.
							printerSpinner.setSelection(1);//设置初始索引位置
						}
					} else {
						// Any non-zero Status is shown in the shared alert dialog with the
						// server's message.
						CommonUtil.setDefault(2,getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, PrinterSetActivity.this, null, null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtil.setDefault(2,getApplicationContext());
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}
				break;
			case 1:
				String result1 = msg.getData().getString("saveResult");
				if(mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Re-enabled before parsing, so the button comes back even when the response
				// cannot be read.
				saveBtn.setEnabled(true);
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject jo1 = new JSONObject(result1).optJSONObject("d");
					int status = jo1.optInt("Status");
					String message = jo1.optString("Message");
					if (status == 0) {
						CustomToast.showToast(getApplicationContext(), "保存成功", 2000);
						// On success the input field is cleared so the next name can be entered.
						printerEdt.setText("");
						CommonUtil.playSound(getApplicationContext());
					} else {
						CommonUtil.setDefault(2,getApplicationContext());
						printerEdt.setText("");
						CommonUtil.showBarCodeAlertDialog(status, message, PrinterSetActivity.this, null, null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtil.setDefault(2,getApplicationContext());
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}
				break;
			// Network failures from either runnable arrive here, so this case both closes the
			// dialog and re-enables save, even when the initial load failed.
			case 2:
				String message = msg.getData().getString("message");
				if(mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				CommonUtil.setDefault(2,getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Posts the credentials plus printerID to SetCurrentUserPrinter and returns the unparsed
	 * response as code 1 under "saveResult"; parseInt gets a string made by String.valueOf of an
	 * int.
	 */
	private class SaveRunnable implements Runnable {
		private Object object;
		private String printerId;
		public SaveRunnable(Object object, String printerId) {
			this.object = object;
			this.printerId = printerId;
		}
		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", printerset_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					// Sent as a JSON number, not as the string the runnable holds.
					js.put("printerID", Integer.parseInt(printerId));
					String result = client.doPost("http://"
							+ ServerAddress_ip + ":"
							+ ServerAddress_Port + Constants.serverAction
							+ "/SetCurrentUserPrinter",
							js.toString(), "application/json");
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("saveResult", result);
					m.setData(b);
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					m.what = 2;
					handler.sendMessage(m);
				}
			}
		}
	}
}
