/*
 * Screen for reprinting a scanned barcode on a chosen printer and listing the details the server
 * returns for it. onCreate reads the server address and login values from the "user" preferences,
 * then fetches the printer list on a background HandlerThread to fill the spinner. A scanner
 * newline in the barcode field, or the keyboard GO action, checks the printer and copy count,
 * locks the field, and posts a BarcodeRunnable that calls the print endpoint. Both runnables
 * report back through the main-thread handler with codes 0 (printers), 1 (print result) or 2
 * (network failure). That handler stops the worker looper, closes the progress dialog, updates the
 * views and unlocks the barcode field.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.braritra.adapter.BarcodePrintInfoListAdapter;
import com.braritra.adapter.PrinterSpinnerAdapter;
import com.braritra.model.BarcodePrintInfoModel;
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

public class ExternalPackingBarcodePrintActivity extends Activity {

	private ImageButton ivBack;
	private TextView tvBack;
	private EditText barcodeEdt;
	private Spinner printerSpinner;
	private EditText printNumEdt;
	private ListView barcodeInfoLst;
	private TextView titleTv;

	/**
	 * Latest background worker and its handler; each request overwrites both, and the main-thread
	 * handler quits this looper when the reply for that request arrives.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Shared monitor passed to both runnables, so their bodies, which also reassign client, never
	 * run at the same time.
	 */
	private Object obj = new Object();
	/**
	 * Replaced with a new WebClient at the start of every request.
	 */
	private WebClient client;
	private PrinterSpinnerAdapter adapter;
	private List<PrinterModel> printerList;
	private BarcodePrintInfoListAdapter barcodeInfoListAdapter;
	private List<BarcodePrintInfoModel> barcodePrintInfoList;
	private SharedPreferences preferences;
	/**
	 * These values are read once in onCreate, so later changes to the preferences are not seen by
	 * this screen until it is recreated.
	 */
	private String accountCode;
	private String ServerAddress_Port;
	private String ServerAddress_ip;
	private String barcode_print_userCode;
	private String password;
	private String sessionkey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_external_packing_barcode_print);

		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		// The stored port lives under the key "ServerAddress_duankou"; it is joined with the ip to
		// build every request URL.
		ServerAddress_Port = preferences
				.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		barcode_print_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		printerList = new ArrayList<PrinterModel>();
		barcodePrintInfoList = new ArrayList<BarcodePrintInfoModel>();
		
		// initView must run first: the printer reply fills printerSpinner and the listeners are
		// attached to views that initView looks up.
		initView();
		initPrinterDataSource();
		allListeners();
	}

	private void initView() {
		ivBack = (ImageButton) findViewById(R.id.left_img);
		tvBack = (TextView) findViewById(R.id.back);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("条码补打");
		// The header holds the spinner and both inputs, so they scroll together with the result
		// rows.
		View head = View.inflate(this,
				R.layout.external_packing_barcode_print_header_view, null);
		printerSpinner = (Spinner) head.findViewById(R.id.printerSpinner);
		barcodeEdt = (EditText) head.findViewById(R.id.barcodeEdt);
		barcodeEdt.requestFocus();
		printNumEdt = (EditText) head.findViewById(R.id.printNumEdt);
		// Digits-only keyboard with a default of one copy; setSelection(1) places the cursor after
		// that single character and needs the text to be at least one long.
		printNumEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
		printNumEdt.setText("1");
		printNumEdt.setSelection(1);
		barcodeInfoLst = (ListView) findViewById(R.id.productInfoLst);
		// The header is added before setAdapter, which older ListView versions require.
		barcodeInfoLst.addHeaderView(head);
		
		// The adapter wraps the same list instance, so clearing or appending to
		// barcodePrintInfoList followed by notifyDataSetChanged redraws the rows.
		barcodeInfoListAdapter = new BarcodePrintInfoListAdapter(this,
				barcodePrintInfoList);
		barcodeInfoLst.setAdapter(barcodeInfoListAdapter);
	}

	private void allListeners() {
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// When focus leaves the count field, an empty value or exactly "0" is replaced with "2";
		// other text is left for the scan-time checks.
		printNumEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean focus) {
				if (!focus) {
					String printNum = printNumEdt.getText().toString();
					if (TextUtils.isEmpty(printNum)) {
						printNumEdt.setText("2");
					} else if (printNum.equals("0")) {
						printNumEdt.setText("2");
					}
				}
			}
		});

		// 扫码枪扫完条码，会自动添加回车换行符，触发代码
		barcodeEdt.addTextChangedListener(new TextWatcher() {
			// Runs after every change, including the setText calls made inside this method; those
			// leave no newline, so the body is skipped for them.
			@Override
			public void afterTextChanged(Editable arg0) {
				// 判断条码框中是否包含扫码枪带来的回车换行
				if (barcodeEdt.getText().toString().contains("\n")) {
					// Without a selected printer (for example, the list came back empty) the scan
					// is discarded and nothing is sent.
					PrinterModel model = (PrinterModel) printerSpinner
							.getSelectedItem();
					if (model == null) {
						CustomToast.showToast(getApplicationContext(),
								"打印机数据源不能为空", 2000);
						barcodeEdt.setText("");
						return;
					}
					String printNum = printNumEdt.getText().toString();
					if (TextUtils.isEmpty(printNum)) {
						CustomToast.showToast(getApplicationContext(),
								"打印份数不能为空", 2000);
						printNumEdt.setFocusable(true);
						printNumEdt.requestFocus();
						return;
					}
					// The count must also pass CommonUtil.isPositveInteger; on failure the count
					// is cleared and focused while the scanned text stays in the barcode box.
					boolean flag = CommonUtil.isPositveInteger(printNum);
					if (!flag) {
						CustomToast.showToast(getApplicationContext(),
								"打印份数数字格式不正确", 2000);
						printNumEdt.setText("");
						printNumEdt.setFocusable(true);
						printNumEdt.requestFocus();
						return ;
					}
					if (printNum.equals("0")) {
						printNumEdt.setText("2");
					}
					// trim drops the trailing newline and replaceAll removes any inner ones, so
					// "A1\nB2\n" becomes "A1B2".
					String barcode = barcodeEdt.getText().toString().trim()
							.replaceAll("\\n", "");
					// Lock the field for the duration of the request so further scans cannot start
					// a second one.
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);
					
					// For an insertion (non-empty source) the filter returns "" so nothing is
					// added; for a deletion it returns the replaced span, so the text stays as it
					// is. Together they freeze the field until a different filter is installed.
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
												   int start, int end, Spanned dest, int dstart, int dend) {
							return source.length() < 1 ? dest.subSequence(dstart,
									dend) : "";
						}
					} });
					
					// An empty barcode (for example, a scan of only "\n") undoes the lock at once.
					// A filter that returns null accepts every change unchanged.
					if (TextUtils.isEmpty(barcode)) {
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter () {
							@Override
							public CharSequence filter(CharSequence source,
													   int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						} });
						
						CustomToast.showToast(getApplicationContext(), "条码不能为空", 2000);
						return ;
					}

					// Earlier results are cleared before the request, so the list shows only rows
					// for this barcode.
					if (barcodeInfoListAdapter != null) {
						/** 在条码数据源不为空的情况下，清空条码数据源 */
						if (barcodePrintInfoList !=null && barcodePrintInfoList.size() > 0) {
							barcodePrintInfoList.clear();
						}
						
						barcodeInfoListAdapter.notifyDataSetChanged();
					}

					// Long values are cut at the first hyphen and keep only the right part: an
					// 80-character "ABC-" plus 76 characters becomes those 76. A value with no
					// hyphen stays whole, and limit 2 keeps any later hyphens in the kept part.
					if (barcode.length() >= 73) {
						String[] parts = barcode.split("-", 2);
						if (parts.length == 2) {
							barcode = parts[1];
						}
					}
					// Every reply code in the handler closes this dialog.
					ProcessDialogUtils.showProcessDialog(ExternalPackingBarcodePrintActivity.this);
					// A new HandlerThread is started for each scan; its looper is quit in the
					// handler once the reply is delivered.
					thread = new HandlerThread("barcodeThread", 5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					// The values are captured here on the main thread, so the worker never reads
					// the views; the copy count is parsed from the text checked above.
					BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
							obj,
							barcode,
							Integer.parseInt(printNum),
							model.getPrinterId());
					mHandler.post(barcodeRunnable);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// The soft-keyboard GO action runs the same checks as a scanner newline. Here the barcode
		// is only trimmed, so inner newlines are not removed.
		barcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only GO is handled. Validation failures return true to consume the action, and
				// after a request is posted the method falls through to false.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					PrinterModel model = (PrinterModel) printerSpinner
							.getSelectedItem();
					if (model == null) {
						CustomToast.showToast(getApplicationContext(),
								"打印机数据源不能为空", 2000);
						barcodeEdt.setText("");
						return true;
					}
					String printNum = printNumEdt.getText().toString();
					if (TextUtils.isEmpty(printNum)) {
						CustomToast.showToast(getApplicationContext(),
								"打印份数不能为空", 2000);
						printNumEdt.setFocusable(true);
						printNumEdt.requestFocus();
						return true;
					}
					boolean flag = CommonUtil.isPositveInteger(printNum);
					if (!flag) {
						CustomToast.showToast(getApplicationContext(),
								"打印份数数字格式不正确", 2000);
						printNumEdt.setText("");
						printNumEdt.setFocusable(true);
						printNumEdt.requestFocus();
						return true;
					}
					if (printNum.equals("0")) {
						printNumEdt.setText("2");
					}
					String barcode = barcodeEdt.getText().toString().trim();
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);
					
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter () {
						@Override
						public CharSequence filter(CharSequence source,
												   int start, int end, Spanned dest, int dstart, int dend) {
							return source.length() < 1 ? dest.subSequence(dstart,
									dend) : "";
						}
					} });
					
					if (TextUtils.isEmpty(barcode)) {
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter () {
							@Override
							public CharSequence filter(CharSequence source,
													   int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						} });
						
						CustomToast.showToast(getApplicationContext(), "条码不能为空", 2000);
						return true;
					}

					if (barcodeInfoListAdapter != null) {
						/** 在条码数据源不为空的情况下，清空条码数据源 */
						if (barcodePrintInfoList !=null && barcodePrintInfoList.size() > 0) {
							barcodePrintInfoList.clear();
						}
						
						barcodeInfoListAdapter.notifyDataSetChanged();
					}

					if (barcode.length() >= 73) {
						String[] parts = barcode.split("-", 2);
						if (parts.length == 2) {
							barcode = parts[1];
						}
					}
					ProcessDialogUtils.showProcessDialog(ExternalPackingBarcodePrintActivity.this);
					thread = new HandlerThread("barcodeThread", 5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
							obj,
							barcode,
							Integer.parseInt(printNum),
							model.getPrinterId());
					mHandler.post(barcodeRunnable);
				}
				return false;
			}
		});
	}

	/**
	 * Shows the progress dialog and posts the printer request on a fresh worker; the reply arrives
	 * as code 0.
	 */
	private void initPrinterDataSource() {
		ProcessDialogUtils.showProcessDialog(ExternalPackingBarcodePrintActivity.this);
		thread = new HandlerThread("printerThread", 5);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		PrinterRunnable printerRunnable = new PrinterRunnable(obj);
		mHandler.post(printerRunnable);
	}

	private class PrinterRunnable implements Runnable {
		private Object obj;

		public PrinterRunnable(Object obj) {
			this.obj = obj;
		}

		@Override
		public void run() {
			// Holding the shared lock keeps a printer request and a print request from overlapping
			// on their separate worker threads.
			synchronized (obj) {
				client = new WebClient();
				JSONObject js = new JSONObject();
				try {
					js.put("accountCode", accountCode);
					js.put("userCode", barcode_print_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					String result = client.doPost(
							"http://" + ServerAddress_ip + ":"
									+ ServerAddress_Port + Constants.serverAction
									+ "/GetBarcodePrinter", js.toString(),
							"application/json");
					// Code 0 carries the raw response text to the main-thread handler for parsing.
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
	 * Carries one print request built from the scanned barcode, copy count and selected printer
	 * id.
	 */
	private class BarcodeRunnable implements Runnable {
		Object obj;
		String barcode;
		int copies;
		int printerId;

		public BarcodeRunnable(Object obj, String barcode, int copies,
				int printerId) {
			this.obj = obj;
			this.barcode = barcode;
			this.copies = copies;
			this.printerId = printerId;
		}

		@Override
		public void run() {
			synchronized (obj) {
				client = new WebClient();
				JSONObject js = new JSONObject();
				try {
					js.put("accountCode", accountCode);
					js.put("userCode", barcode_print_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					// The print body adds barcode, copies and printerID to the same login fields
					// the printer request sends.
					js.put("barcode", barcode);
					js.put("copies", copies);
					js.put("printerID", printerId);
					String result = client.doPost(
							"http://" + ServerAddress_ip + ":"
									+ ServerAddress_Port + Constants.serverAction
									+ "/PrintBarcodeLayout", js.toString(),
							"application/json");
					Bundle b = new Bundle();
					Message m = new Message();
					// Code 1 hands the print response to the main-thread handler.
					m.what = 1;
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
	 * Created in a field initializer, so it is built on the thread constructing the activity and
	 * bound to the main looper; handleMessage can therefore update views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String result = msg.getData().getString("result");
                // Drops anything still queued on the worker and quits its looper, which ends that
                // HandlerThread.
                if (mHandler != null) {
                	mHandler.removeCallbacksAndMessages(null);
                	mHandler.getLooper().quit();
                }
				ProcessDialogUtils.closeProgressDilog();
				try {
					// The expected shape is {"d":{"Status":int,"Message":string,"Result":string}},
					// where Result holds JSON array text that is parsed a second time.
					JSONObject jo = new JSONObject(result);
					JSONObject jobj = jo.optJSONObject("d");
					int status = jobj.optInt("Status");
					String message = jobj.optString("Message");
					// Status 0 means success; any other value goes to the alert dialog with the
					// server's message.
					if (status == 0) {
						String result1 = jobj.optString("Result");
						JSONArray jarray = new JSONArray(result1);
						if (jarray != null && jarray.length() > 0) {
							// Each element becomes a PrinterModel; a missing field gives 0 for the
							// id and "" for the name.
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jobj1 = jarray.optJSONObject(i);
								int printerId = jobj1.optInt("PRINTERID");
								String printerName = jobj1
										.optString("PRINTERNAME");

								PrinterModel model = new PrinterModel();
								model.setPrinterId(printerId);
								model.setPrinterName(printerName);

								// Printers are appended to printerList, which starts empty because
								// this request runs only from onCreate.
								printerList.add(model);
							}

							// After a new adapter with items is set, the spinner selects its first
							// entry, which is what the scan listeners read back.
							adapter = new PrinterSpinnerAdapter(ExternalPackingBarcodePrintActivity.this,
									printerList);
							printerSpinner.setPrompt("请选择打印机");
							printerSpinner.setAdapter(adapter);
						}
					}else{
						// On a non-zero status, CommonUtil.setDefault(2, ...) is called before the
						// alert, which gets no view to refocus.
						CommonUtil.setDefault(2, getApplicationContext());	
						CommonUtil.showBarCodeAlertDialog(
								status,
								message,
								ExternalPackingBarcodePrintActivity.this,
								null,
								null,
								null);
					}
				} catch (Exception e) {
					// Any parse failure, such as non-JSON text or a missing "d", ends in a toast,
					// and the spinner keeps no printers.
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "打印机数据获取失败", 2000);
				}

				break;
			// Print reply: fill the list from Result and unlock the barcode field for the next
			// scan.
			case 1:
				String result1 = msg.getData().getString("result");
                if (mHandler != null) {
                	mHandler.removeCallbacksAndMessages(null);
                	mHandler.getLooper().quit();
                }
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject jo = new JSONObject(result1);
					// getJSONObject throws JSONException when "d" is missing; the catch below
					// still unlocks the field.
					JSONObject jo1 = jo.getJSONObject("d");
					int status = jo1.optInt("Status");
					String message = jo1.optString("Message");
					if (status == 0) {
						String result2 = jo1.optString("Result");
						JSONArray jarray = new JSONArray(result2);
						if (jarray != null && jarray.length() > 0) {
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jobj2 = jarray.optJSONObject(i);
								
								String barcode = jobj2.optString("BARCODE");
								String outOnlyCode = jobj2.optString("OUTONLYCODE");
								String goodsTypeName = jobj2.optString("GOODSTYPENAME");
								String logoName = jobj2.optString("LOGONAME");
								String goodsCode = jobj2.optString("GOODSCODE");
								String goodsModel = jobj2.optString("GOODSMODEL");
								String goodsSpecification = jobj2.optString("GOODSSPECIFICATION");
								String groutingUserCode = jobj2.optString("GROUTINGUSERCODE");
								// The three timestamp fields go through
								// CommonUtil.commonDateConverter before display; the rest are
								// copied as given, with "" when absent.
								String groutingDate = CommonUtil.commonDateConverter(jobj2.optString("GROUTINGDATE"));
								String deliverUserCode = jobj2.optString("DELIVERUSERCODE");
								String billetDate = CommonUtil.commonDateConverter(jobj2.optString("DELIVERTIME"));
								String packageNum = jobj2.optString("PACKAGENUM");
								String outletDistance = jobj2.optString("OUTLETDISTANCE");
								String printTime = CommonUtil.commonDateConverter(jobj2.optString("PRINTTIME"));
								String materialCode = jobj2.optString("MATERIALCODE");
								String materialRemark = jobj2.optString("MATERIALREMARK");
								
								BarcodePrintInfoModel model = new BarcodePrintInfoModel();
								model.setBarcode(barcode);
								model.setOutOnlyCode(outOnlyCode);
								model.setGoodsTypeName(goodsTypeName);
								model.setLogoName(logoName);
								model.setGoodsCode(goodsCode);
								model.setGoodsModel(goodsModel);
								model.setGoodsSpecification(goodsSpecification);
								model.setGroutingUserCode(groutingUserCode);
								model.setGroutingDate(groutingDate);
								model.setDeliverUserCode(deliverUserCode);
								model.setBilletDate(billetDate);
								model.setPackageNum(packageNum);
								model.setOutletDistance(outletDistance);
								model.setPrintTime(printTime);
								model.setMaterialCode(materialCode);
								model.setMaterialRemark(materialRemark);
								
								barcodePrintInfoList.add(model);
							}

							// The adapter is normally created in initView; this branch builds one
							// only if it is null.
							if (barcodeInfoListAdapter == null) {
								barcodeInfoListAdapter = new BarcodePrintInfoListAdapter(ExternalPackingBarcodePrintActivity.this, barcodePrintInfoList);
								barcodeInfoLst.setAdapter(barcodeInfoListAdapter);
							} else {
								barcodeInfoListAdapter.notifyDataSetChanged();
							}
						}
							
							// On success the field is unlocked and cleared even when Result had no
							// rows.
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.findFocus();
							
							barcodeEdt.setFilters(new InputFilter[] { new InputFilter () {
								@Override
								public CharSequence filter(CharSequence source,
														   int start, int end, Spanned dest, int dstart, int dend) {
									return null;
								}
							} });
							
							// Hides the soft keyboard and leaves the focused field ready for the
							// next scan.
							InputMethodManager im = (InputMethodManager) barcodeEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(barcodeEdt.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					}else{
						// A server error clears and unlocks the field, removes all filters with an
						// empty array, and passes barcodeEdt to the alert dialog.
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.setFilters(new InputFilter[0]);
						CommonUtil.setDefault(2, getApplicationContext());	
						CommonUtil.showBarCodeAlertDialog(
								status,
								message,
								ExternalPackingBarcodePrintActivity.this,
								barcodeEdt,
								null,
								null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure the field is unlocked but its text is not cleared.
					barcodeEdt.setEnabled(true);
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					barcodeEdt.setFilters(new InputFilter[0]);
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}
				break;

			// Network failure from either runnable: stop the worker, unlock the field without
			// clearing it, and show the message sent by the runnable.
			case 2:
				String message = msg.getData().getString("message");
                if (mHandler != null) {
                	mHandler.removeCallbacksAndMessages(null);
                	mHandler.getLooper().quit();
                }
				ProcessDialogUtils.closeProgressDilog();
				barcodeEdt.setEnabled(true);
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter () {
					@Override
					public CharSequence filter(CharSequence source,
											   int start, int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				
				CommonUtil.setDefault(2, getApplicationContext());	
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			default:
				break;
			}
		}
	};

}
