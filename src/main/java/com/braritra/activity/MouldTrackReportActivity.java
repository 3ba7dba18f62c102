/*
 * Looks up a mould by its barcode and shows the mould's header details and its operation history.
 * A lookup starts in one of two ways: the keyboard's Go action, or text that ends in a newline.
 * Either way the screen is cleared, the input box is locked, a new HandlerThread is started and a
 * BarcodeRunnable is posted to it. The runnable posts a JSON request built from the login values
 * read in onCreate. It passes the raw reply, or an error text, back to two main-thread handlers,
 * which quit the worker looper, unlock the box and fill the views. Each new lookup replaces the
 * shared thread, mHandler and barcode fields.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braritra.adapter.MouldTrackAdapter;
import com.braritra.model.MouldTrackModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模具跟踪表
 */
public class MouldTrackReportActivity extends Activity {
	/**
	 * initView must run after setContentView and before the title and listeners are set. Any
	 * preference that is missing comes back as an empty string.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mould_track_report);
		initView();
		sp = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		accountCode = sp.getString("AccountCode", "");
		mould_track_userCode = sp.getString("UserCode", "");
		userPassword = sp.getString("UserPassword", "");
		sessionKey = sp.getString("SessionKey", "");
		serverAddress_ip = sp.getString("ServerAddress_ip", "");
		serverAddress_port = sp.getString("ServerAddress_duankou", "");
		// The list is created before the listeners can start a lookup, because the reply handler
		// adds rows to it and clearData empties it.
		mouldTrackList = new ArrayList<>();
		titleTxt.setText("模具跟踪表");
		allListeners();
	}

	/**
	 * 所有的派发监听器
	 */
	private void allListeners() {
		// The image button and the text label both close the screen.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/**
		 * 输入模具条码
		 */
		mouldBarcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the Go action starts a lookup. Any other action returns false, so the
				// system handles it as usual.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					barcode = mouldBarcodeEdt.getText().toString().trim();
					// Results from the previous lookup are cleared before the progress dialog
					// appears, so stale data is never shown beside the new request.
					clearData();
					ProcessDialogUtils.showProcessDialog(MouldTrackReportActivity.this);
					// The box is disabled and given a blocking filter, so its text cannot change
					// while the request runs. The main-thread handlers undo both steps.
					mouldBarcodeEdt.setEnabled(false);
					mouldBarcodeEdt.setFocusable(false);
					mouldBarcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							//重写该方法 禁止用户输入 保留初始化的值
							if (source.length() < 1) {
								return dest.subSequence(dstart, dend);
							}
							return "";
						}
					}});
					// Each lookup gets a new worker thread and Handler. The reply handlers quit
					// this looper, which ends the thread.
					thread = null;
					thread = new HandlerThread("BarCoderThread", 5);
					thread.start();
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					// The runnable takes the barcode as it was at submit time, so later edits to
					// the field do not change the request.
					BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, obj);
					mHandler.post(barcodeRunnable);
					flag = true;
				}
				// Returning true consumes the Go action.
				return flag;
			}
		});
		/**
		 * 输入模具条码
		 */
		mouldBarcodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The runnable is posted again with a 300 ms delay for every lowercase ASCII
				// letter (codes 97 to 122), so the text "ab1" posts it twice. After it rewrites
				// the text in uppercase, this check finds no lowercase letters and posts nothing
				// more.
				barcodeUpper = mouldBarcodeEdt.getText().toString().trim();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if (barcodeUpper.charAt(i) + 0 >= 97 && barcodeUpper.charAt(i) + 0 <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is read untrimmed here because trim would drop the trailing newline
				// that the check below looks for.
				barcode = mouldBarcodeEdt.getText().toString();
				//条码以换行符结尾时视为输入完成，开始查询
				if (barcode.endsWith("\n")) {
					// Trimming removes the newline before the barcode is sent. The steps that
					// follow match the Go-action path.
					barcode = barcode.trim();
					clearData();
					ProcessDialogUtils.showProcessDialog(MouldTrackReportActivity.this);
					mouldBarcodeEdt.setEnabled(false);
					mouldBarcodeEdt.setFocusable(false);
					mouldBarcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							//重写该方法 禁止用户输入 保留初始化的值
							if (source.length() < 1) {
								return dest.subSequence(dstart, dend);
							}
							return "";
						}
					}});
					thread = null;
					thread = new HandlerThread("BarCoderThread", 5);
					thread.start();
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, obj);
					mHandler.post(barcodeRunnable);
				}
			}
		});
	}

	/**
	 * Runs on the worker thread. It locks the shared obj, so runnables on different worker threads
	 * never overlap.
	 */
	private class BarcodeRunnable implements Runnable {

		String barcode;
		Object object;

		public BarcodeRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.object = obj;
		}

		@Override
		public void run() {
			synchronized (object) {
				// A new WebClient is made for each request and stored in the activity field.
				client = new WebClient();
				try {
					// The envelope carries the stored login and session values and the module and
					// action names. jsonData holds the barcode as a JSON string, not as a nested
					// object; for example, barcode M001 gives the string {"MouldBarcode":"M001"}.
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", mould_track_userCode);
					js.put("userPassword", userPassword);
					js.put("sessionKey", sessionKey);
					js.put("module", "PC_Mould");
					js.put("action", "GetMoldTracking");
					JSONObject data = new JSONObject();
					data.put("MouldBarcode", barcode);
					js.put("jsonData", data.toString());
					// The URL is built from the stored ip and port, Constants.serverAction and
					// "/DoAction". The reply text is passed on unparsed.
					String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction", js.toString(), "application/json");
					// The reply is parsed on the main thread under what 0, the only case that
					// handler handles.
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("result", result);
					m.setData(b);
					handler.sendMessage(m);
				} catch (Exception e) {
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 大写字母的方法
	 */
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			// The cursor is placed at the length of the text read in onTextChanged. For ASCII
			// letters this equals the length of the uppercased text.
			mouldBarcodeEdt.setText(barcodeUpper.toUpperCase());
			mouldBarcodeEdt.setSelection(barcodeUpper.length());
		}
	};


	/**
	 * Created on the main thread when the activity is built, so its messages run where the views
	 * can be changed.
	 */
	private Handler exceptionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					ProcessDialogUtils.closeProgressDilog();
					// mHandler is null until the first lookup. Pending callbacks are removed
					// before the looper quits, which ends the worker thread.
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					mouldBarcodeEdt.setEnabled(true);
					// A filter that returns null accepts all input unchanged, which removes the
					// blocking filter.
					mouldBarcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							return null;
						}
					}});
					// The box is emptied and given focus again, so the next scan starts clean.
					mouldBarcodeEdt.setText("");
					mouldBarcodeEdt.setFocusable(true);
					mouldBarcodeEdt.setFocusableInTouchMode(true);
					mouldBarcodeEdt.requestFocus();
					String message = msg.getData().getString("message");
					CustomToast.showToast(getApplicationContext(), message, 2000);
					break;
				default:
					break;
			}
		}
	};


	/**
	 * Unlocks the box before parsing the reply, so the box is usable again even when parsing
	 * fails.
	 */
	Handler handler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					String result = msg.getData().getString("result");
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					mouldBarcodeEdt.setEnabled(true);
					mouldBarcodeEdt.setText("");
					mouldBarcodeEdt.setFocusable(true);
					mouldBarcodeEdt.setFocusableInTouchMode(true);
					mouldBarcodeEdt.requestFocus();
					mouldBarcodeEdt.findFocus();
					mouldBarcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							return null;
						}
					}});
					InputMethodManager im = (InputMethodManager) mouldBarcodeEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Uses the window token of the current focus; the requestFocus call above
					// gives focus to the barcode box.
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					try {
						// The reply holds "d", which carries Status, Message and Result. Result is
						// itself a JSON string and is parsed a second time. Status 0 means
						// success.
						JSONObject jObject = new JSONObject(result);
						JSONObject jObj = jObject.getJSONObject("d");
						int status = jObj.optInt("Status");
						String message = jObj.optString("Message");
						if (status == 0) {
							String result1 = jObj.optString("Result");
							JSONObject resultObj = new JSONObject(result1);
							// Only the first row of Table is used for the header fields.
							JSONArray headArray = resultObj.optJSONArray("Table");
							if (headArray != null && headArray.length() > 0) {
								JSONObject headObj = headArray.optJSONObject(0);
								String mouldBarcode = headObj.optString("MOULDBARCODE");
								mouldBarcodeTxt.setText(mouldBarcode);
								String mouldStatusName = headObj.optString("MOULDSTATUSNAME");
								mouldStatusTxt.setText(mouldStatusName);
								String productCode = headObj.optString("GOODSCODE");
								productCodeTxt.setText(productCode);
								String productionDate = headObj.optString("PRODUCTIONDATE");
								productionDate = CommonUtil.commonDateConverter(productionDate);
								productionDateTxt.setText(productionDate);
								String userCode = headObj.optString("USERCODE");
								worknoTxt.setText(userCode);

								String standardNum = headObj.optString("STANDARDGROUTINGNUM");
								String groutingNum = headObj.optString("GROUTINGNUM");
								// Shown as done over standard; for example, GROUTINGNUM 12 and
								// STANDARDGROUTINGNUM 50 display "12/50".
								groutingNumTxt.setText(groutingNum + "/" + standardNum);
								String groutingLineCode = headObj.optString("GROUTINGLINECODE");
								// optString returns the text "null" for a JSON null, so that text
								// is replaced with an empty string.
								if (groutingLineCode.equals("null")) {
									groutingLineCode = "";
								}
								groutingLineCodeTxt.setText(groutingLineCode);
								String mouldCode = headObj.optString("GROUTINGMOULDCODE");
								if (mouldCode.equals("null")) {
									mouldCode = "";
								}
								mouldCodeTxt.setText(mouldCode);
							}
							// Each row of Table1 becomes one history entry. A missing GROUTINGNUM
							// becomes 0 through optInt.
							JSONArray detailArray = resultObj.optJSONArray("Table1");
							if (detailArray != null && detailArray.length() > 0) {
								for (int i = 0; i < detailArray.length(); i++) {
									// The cast expects every element of Table1 to be a JSON
									// object.
									JSONObject jobj = (JSONObject) detailArray.opt(i);
									String operationTime = jobj.optString("CREATETIME");
									String userCode = jobj.optString("USERCODE");
									String operationTypeName = jobj.optString("OPERATIONTYPENAME");
									int groutingNum = jobj.optInt("GROUTINGNUM");
									String groutingLineCode = jobj.optString("GROUTINGLINECODE");
									if (groutingLineCode.equals("null")) {
										groutingLineCode = "";
									}
									String mouldCode = jobj.optString("GROUTINGMOULDCODE");
									if (mouldCode.equals("null")) {
										mouldCode = "";
									}
									String operationRemarks = jobj.optString("OPERATIONREMARKS");

									MouldTrackModel trackModel = new MouldTrackModel();
									trackModel.setOperationTime(operationTime);
									trackModel.setUserCode(userCode);
									trackModel.setOperationTypeName(operationTypeName);
									trackModel.setGroutingNumber(groutingNum+"");
									trackModel.setGroutingLineCode(groutingLineCode);
									trackModel.setMouldCode(mouldCode);
									trackModel.setOperationRemarks(operationRemarks);
									mouldTrackList.add(trackModel);
								}
								// A new adapter is made over the same list object that clearData
								// empties in place.
								adapter = new MouldTrackAdapter(MouldTrackReportActivity.this, mouldTrackList);
								trackListView.setAdapter(adapter);

							} else {
								// The "no result" toast depends only on Table1, so it can appear
								// even when the header fields were filled.
								CustomToast.showToast(getApplicationContext(), "没有查询结果", 2000);
							}
						} else {
							// Any non-zero status passes the status and message to the shared
							// barcode alert dialog instead of filling the views.
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showBarCodeAlertDialog(status, message, MouldTrackReportActivity.this, mouldBarcodeEdt, null, null);
						}
					} catch (JSONException e) {
						// A parse error only shows a toast. The box has already been unlocked
						// above.
						CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
						e.printStackTrace();
					}
					break;
			}

		}
	};


	/**
	 * Binds every view field. Until this runs, clearData and the handlers would find these fields
	 * null.
	 */
	private void initView() {
		titleTxt = (TextView) findViewById(R.id.title);
		mouldBarcodeEdt = (EditText) findViewById(R.id.mould_barcode_edt);
		mouldBarcodeTxt = (TextView) findViewById(R.id.mould_barcode_txt);
		mouldStatusTxt = (TextView) findViewById(R.id.mould_status_txt);
		productCodeTxt = (TextView) findViewById(R.id.product_code_txt);
		productionDateTxt = (TextView) findViewById(R.id.production_date_txt);
		worknoTxt = (TextView) findViewById(R.id.work_no_txt);

		groutingNumTxt = (TextView) findViewById(R.id.grouting_num_txt);
		groutingLineCodeTxt = (TextView) findViewById(R.id.forming_line_num_txt);
		mouldCodeTxt = (TextView) findViewById(R.id.mould_code_txt);

		trackListView = (MyListView) findViewById(R.id.mould_track_lstview);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		backTxt = (TextView) findViewById(R.id.back);
	}

	/**
	 * 清空数据
	 */
	private void clearData() {
		// The list is cleared in place so the adapter keeps the same reference.
		// notifyDataSetChanged then empties the list view.
		mouldBarcodeTxt.setText("");
		mouldStatusTxt.setText("");
		productCodeTxt.setText("");
		productionDateTxt.setText("");
		worknoTxt.setText("");
		groutingNumTxt.setText("");
		groutingLineCodeTxt.setText("");
		mouldCodeTxt.setText("");
		if (mouldTrackList != null && mouldTrackList.size() > 0) {
			mouldTrackList.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaced with a new instance on each lookup.
	 */
	private WebClient client;
	private HandlerThread thread;
	private EditText mouldBarcodeEdt;
	private SharedPreferences sp;
	private String accountCode = "";
	private String mould_track_userCode;
	private String userPassword = "";
	private String sessionKey = "";
	private String serverAddress_ip;
	private String serverAddress_port;
	/**
	 * Null until the first lookup. Both handlers check it before quitting its looper.
	 */
	private Handler mHandler = null;
	private MyListView trackListView;

	private MouldTrackAdapter adapter;
	/**
	 * Created on the main thread, so the uppercase runnable runs where the EditText can be
	 * changed.
	 */
	private Handler barcodeUpperH = new Handler();
	/**
	 * The lock shared by every BarcodeRunnable.
	 */
	private Object obj = new Object();
	private ImageButton backBtn;
	private TextView backTxt;
	private TextView titleTxt;
	private String barcode, barcodeUpper;

	private TextView mouldBarcodeTxt, mouldStatusTxt, productCodeTxt, productionDateTxt,worknoTxt;
	private TextView groutingNumTxt,groutingLineCodeTxt,mouldCodeTxt;

	/**
	 * Owned by the activity and reused across lookups. The reply handler appends to it and
	 * clearData empties it.
	 */
	private List<MouldTrackModel> mouldTrackList;

	/**
	 * 设置不随系统字体改变而把字体变大、变小
	 */
	@Override
	public Resources getResources() {
		// A default Configuration has font scale 1, so text sizes ignore the user's font-size
		// setting. The reset runs on every getResources call.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
}
