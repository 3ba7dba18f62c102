/*
 * Runs a quality spot-check screen. A barcode, ended by a newline or the Go key, is sent to a
 * DoAction endpoint together with the remarks text and the saved account values, and the returned
 * records fill the list. Each submission locks the barcode field, clears the list, shows a
 * progress dialog and posts a BarcodeRunnable to a newly started HandlerThread. The worker passes
 * the raw reply to handler, or a failure text to exceptionHandler. Both run on the main thread,
 * stop the worker's looper and unlock the field, so a new scan is possible only after a reply or
 * failure.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.SpotCheckListAdapter;
import com.braritra.model.SpotCheckModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品保抽检页面
 */
@SuppressLint("HandlerLeak")
public class SpotCheckActivity extends Activity {

	private TextView tvTitle, tvBack;
	private EditText edtBarcode, edtSpotCheckResult; // 条码输入框，抽检结果输入框
	private ListView lvSpotCheck;
	private List<SpotCheckModel> spotCheckList;
	private SpotCheckListAdapter adapter;
	private HandlerThread thread;
	private Handler mHandler = null;
	/**
	 * Created on the main thread during construction, so the delayed upper-casing runs on the UI
	 * thread where it may touch edtBarcode.
	 */
	private Handler barcodeUpperH = new Handler();
	/**
	 * Lock shared by every BarcodeRunnable, so requests from different worker threads run one at a
	 * time.
	 */
	private Object obj = new Object();
	private WebClient client;
	/**
	 * spotCheckResult is read from the remarks field on the main thread just before each post, and
	 * then sent by the worker thread.
	 */
	private String barcodeUpper, spotCheckResult;
	private String accountCode = "";
	private String userCode;
	private String userPassword = "";
	private String sessionKey = "";
	private SharedPreferences sp;
	private String FILE = "user";
	private String serverAddress_ip, serverAddress_port;
	Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spot_check);
		// Session and server values are read once here with empty-string defaults. A change to the
		// "user" preferences while this screen is open is not picked up.
		sp = getSharedPreferences(FILE, Context.MODE_PRIVATE);
		accountCode = sp.getString("AccountCode", "");// 取值
		userCode = sp.getString("UserCode", "");
		userPassword = sp.getString("UserPassword", "");
		sessionKey = sp.getString("SessionKey", "");
		serverAddress_ip = sp.getString("ServerAddress_ip", ""); // 服务器地址
		serverAddress_port = sp.getString("ServerAddress_duankou", ""); // 服务器端口
		// The list must exist before initview, because the adapter is built on this same instance
		// and later add/clear calls reach it through notifyDataSetChanged.
		spotCheckList = new ArrayList<SpotCheckModel>();
		initview();
		edtBarcode.setFocusable(true);
		edtBarcode.requestFocus();
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("品保抽查");
		allListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	private void initview() {
		tvTitle = (TextView) findViewById(R.id.title);
		// Both input fields live in a header view added to the list, so they scroll together with
		// the result rows.
		View head = View.inflate(this, R.layout.spot_check_head_view, null);
		edtBarcode = (EditText) head.findViewById(R.id.edt_barcode);
		// setRawInputType only picks a numeric keyboard and installs no digit-only key listener,
		// so letters can still arrive, as the upper-casing watcher below assumes.
		edtBarcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		edtSpotCheckResult = (EditText) head.findViewById(R.id.edtSpotCheckResult);
		tvBack = (TextView) findViewById(R.id.back);
		lvSpotCheck = (ListView) findViewById(R.id.spotcheck_listview);
		lvSpotCheck.addHeaderView(head);
		adapter = new SpotCheckListAdapter(SpotCheckActivity.this, spotCheckList);
		lvSpotCheck.setAdapter(adapter);
	}

	private void allListeners() {
		tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edtBarcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				barcodeUpper = edtBarcode.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					// 97..122 are the ASCII codes of 'a'..'z'. One delayed run is posted per
					// lowercase letter, so "ab1" schedules two. Each run rewrites the whole text
					// in upper case, so the text change it causes finds no lowercase letters and
					// posts nothing more.
					if ((barcodeUpper.charAt(i) + 0) >= 97 && (barcodeUpper.charAt(i) + 0) <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, (long) 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Submission by line break: the text is sent once it contains a "\n", with
				// trimming and removal of every newline. For example, "A12\n" becomes "A12".
				if (edtBarcode.getText().toString().contains("\n")) {
					String barcode = edtBarcode.getText().toString().trim().replaceAll("\\n", "");
					if (TextUtils.isEmpty(barcode)) {
						edtBarcode.setText("");
						edtBarcode.setFocusable(true);
						edtBarcode.setFocusableInTouchMode(true);
						edtBarcode.requestFocus();
						edtBarcode.findFocus();
						// An InputFilter that returns null accepts every edit unchanged, which
						// unlocks the field. setFilters replaces the whole filter array, so the
						// length helper is called after it.
						edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						} });
						CommonUtil.BarcodeMaxLength(edtBarcode, 50);
						CustomToast.showToast(getApplicationContext(), "条码不能为空", 2000);
					} else {
						// Rows from the previous scan are removed before the request, so on an
						// error status or a failure the list stays empty.
						if (spotCheckList != null && spotCheckList.size() > 0) {
							spotCheckList.removeAll(spotCheckList);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						ProcessDialogUtils.showProcessDialog(SpotCheckActivity.this);
						spotCheckResult = edtSpotCheckResult.getText().toString();
						edtBarcode.setEnabled(false);
						edtBarcode.setFocusable(false);
						// Locks the field: any insertion is replaced with "". A deletion (empty
						// source) returns the existing span dest[dstart, dend], so the removed
						// text is put back.
						edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								if (source.length() < 1)
									return dest.subSequence(dstart, dend);
								return "";
							}
						} });

						// Each submission starts its own HandlerThread. Its looper is quit by
						// handler or exceptionHandler when the reply or failure arrives, and
						// mHandler is replaced here to point at the new thread.
						thread = null;
						/**
						 * 参数1：线程名字 参数2：优先级别
						 */
						thread = new HandlerThread("BarCoderThread", 5);
						// 开启线程
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						// 传递扫描到的条码
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, obj);
						mHandler.post(barcodeRunnable);
					}
				}
			}
		});

		/**
		 * 监听输入的前往（回车）动作，提交条码
		 */
		edtBarcode.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_GO submits, but true is returned for every action, so other
				// editor actions are consumed too.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					final String barcode = edtBarcode.getText().toString().trim();
					// The field is locked and the dialog is shown before the emptiness check. The
					// empty branch then closes the dialog and unlocks the field again.
					edtBarcode.setEnabled(false);
					edtBarcode.setFocusable(false);
					edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							if (source.length() < 1)
								return dest.subSequence(dstart, dend);
							return "";
						}
					} });
					ProcessDialogUtils.showProcessDialog(SpotCheckActivity.this);
					if (TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.closeProgressDilog();
						edtBarcode.setEnabled(true);
						edtBarcode.setText("");
						edtBarcode.setFocusable(true);
						edtBarcode.setFocusableInTouchMode(true);
						edtBarcode.requestFocus();
						edtBarcode.findFocus();
						edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						} });
						CommonUtil.BarcodeMaxLength(edtBarcode, 50);
						CustomToast.showToast(getApplicationContext(), "条码不能为空", 2000);
					} else {
						if (spotCheckList != null && spotCheckList.size() > 0) {
							spotCheckList.removeAll(spotCheckList);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						spotCheckResult = edtSpotCheckResult.getText().toString();
						thread = new HandlerThread("BarCodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, obj);
						mHandler.post(barcodeRunnable);
					}
				}
				return true;
			}
		});
	}

	/**
	 * 小写转大写
	 */
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			// setText triggers onTextChanged again, and setSelection moves the cursor to the end.
			// barcodeUpper has the same length as its upper-cased form for the letters a..z, so
			// the index stays valid.
			edtBarcode.setText(barcodeUpper.toUpperCase());
			edtBarcode.setSelection(barcodeUpper.length());
		}
	};

	/**
	 * 扫描到的条码处理
	 * 
	 */
	private class BarcodeRunnable implements Runnable {
		String barcode;
		Object obj;

		public BarcodeRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.obj = obj;
		}

		/**
		 * Runs on the worker thread and blocks on the network call while holding obj. Exactly one
		 * message is sent per run: the reply to handler, or, for any exception, including one from
		 * doPost, a fixed text to exceptionHandler.
		 */
		public void run() {
			synchronized (obj) {
				client = new WebClient();
				try {
					// Envelope fields identify the account and session, and module/action select
					// the server operation. jsonData holds the barcode and remarks as a nested
					// object serialized to a string, not as a JSON object.
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", userCode);
					js.put("userPassword", userPassword);
					js.put("sessionKey", sessionKey);
					js.put("module", "QASpotCheck");
					js.put("action", "AutoSaveQASpotCheck");
					JSONObject jobj = new JSONObject();
					jobj.put("barcode", barcode);
					jobj.put("remarks", spotCheckResult);
					js.put("jsonData", jobj.toString());
					String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction
							+ "/DoAction", js.toString(), "application/json");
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
	 * Built with the no-argument constructor during activity construction, so it is tied to the
	 * main looper and may update the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The reply is expected as {"d":{"Status":…, "Message":…, "Result":"[…]"}}. Result
				// is itself a JSON array encoded as a string and is parsed a second time below.
				String result = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				// Stops the worker thread for this submission. The field is then unlocked and
				// reset before the reply is parsed, so a parse error still leaves input usable.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				edtBarcode.setEnabled(true);
				edtBarcode.setText("");
				edtBarcode.setFocusable(true);
				edtBarcode.setFocusableInTouchMode(true);
				edtBarcode.requestFocus();
				edtBarcode.findFocus();
				edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(edtBarcode, 50);
				int status = 0;
				String message;
				try {
					JSONObject response = new JSONObject(result);
					JSONObject data = response.getJSONObject("d");
					status = data.optInt("Status");
					message = data.optString("Message");
					// Any non-zero Status shows the server message in an alert and returns, so no
					// rows are added.
					if (status != 0) {
						CommonUtil.setDefault(2, SpotCheckActivity.this.getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, SpotCheckActivity.this, edtBarcode, null, null);
						return;
					}
					String resultData = data.optString("Result");
					JSONArray array = null;
					array = new JSONArray(resultData);
					// An empty array only shows a "no data" toast. A Result that is not a valid
					// array string raises JSONException and ends in the parse-error toast.
					if (array == null || array.length() <= 0) {
						CustomToast.showToast(getApplicationContext(), "无数据", 1000);
					} else {
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.optJSONObject(i);
							// 注浆日报明细ID
							int groutingDailyDetailId = item.optInt("GROUTINGDAILYDETAILID");
							// 条码
							String barcode = item.optString("BARCODE");
							// 模具编号
							String groutingMouldCode = item.optString("GROUTINGMOULDCODE");
							// 注浆日期
							String groutingDate = item.optString("GROUTINGDATE");
							// 货号
							String goodsCode =item.optString("GOODSCODE");
							//人员编码
							String userCode =item.optString("USERCODE");
							//工序id
							int procedureId =item.optInt("PROCEDUREID");
							//工序名称
							String procedureName =item.optString("PROCEDURENAME");
							//抽查时间
							String checkTime =item.optString("CHECKTIME");
							
							SpotCheckModel model = new SpotCheckModel();
							model.setGroutingDailyDetailId(String.valueOf(groutingDailyDetailId));
							model.setBarcode(barcode);
							model.setGroutingMouldCode(groutingMouldCode);
							// The grouting date goes through CommonUtil.commonDateConverter, while
							// CHECKTIME is stored exactly as received.
							model.setGroutingDate(CommonUtil.commonDateConverter(groutingDate));
							model.setGoodsCode(goodsCode);
							model.setUserCode(userCode);
							model.setProcedureId(String.valueOf(procedureId));
							model.setProcedureName(procedureName);
							model.setCheckTime(checkTime);
							spotCheckList.add(model);
						}
						// The adapter normally exists from initview and already holds
						// spotCheckList, so a refresh is enough. It is rebuilt only if it is null.
						if (adapter == null) {
							adapter = new SpotCheckListAdapter(SpotCheckActivity.this, spotCheckList);
							lvSpotCheck.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
						CommonUtil.playSound(SpotCheckActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtil.setDefault(2, getApplicationContext());
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}
				break;
			// what 1 handles a save reply. Besides unlocking the field, it clears the remarks,
			// spotCheckResult and the list before parsing, then shows success for Status 0 or an
			// alert otherwise.
			case 1:// 请求保存抽检结果
				String resultText = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				edtBarcode.setEnabled(true);
				edtBarcode.setText("");
				edtBarcode.setFocusable(true);
				edtBarcode.setFocusableInTouchMode(true);
				edtBarcode.requestFocus();
				edtBarcode.findFocus();
				edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				edtSpotCheckResult.setText("");
				spotCheckResult = "";
				if (spotCheckList != null) {
					spotCheckList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				try {
					JSONObject response = new JSONObject(resultText);
					JSONObject data = response.optJSONObject("d");
					// status and message here are the variables declared in case 0, since all
					// cases of a switch share one scope.
					status = data.optInt("Status");
					message = data.optString("Message");
					if (status == 0) {
						CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
						CommonUtil.playSound(SpotCheckActivity.this);
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					} else {
						CommonUtil.showSaveAlertDialog(status, message, SpotCheckActivity.this, null, edtBarcode, 2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Handles what 0 from a failed BarcodeRunnable. It closes the dialog, stops the worker looper,
	 * shows the message as a long toast and restores the barcode field in the same order as
	 * handler.
	 */
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				edtBarcode.setEnabled(true);
				edtBarcode.setText("");
				edtBarcode.setFocusable(true);
				edtBarcode.setFocusableInTouchMode(true);
				edtBarcode.requestFocus();
				edtBarcode.findFocus();
				edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(edtBarcode, 50);
				break;
			}
		};
	};

		/**
		 * Requests focus first, then asks the input method to show the keyboard. Nothing happens
		 * when the input method service is unavailable.
		 */
		public static void showKeyboard(View view) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				view.requestFocus();
				imm.showSoftInput(view, 0);
			}
		}

}
