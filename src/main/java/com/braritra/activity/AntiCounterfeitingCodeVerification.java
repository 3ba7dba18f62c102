/*
 * Looks up the anti-counterfeiting security code for a barcode and lets the user submit a new
 * security code for it. onCreate reads the credentials and server address from the "user"
 * preferences. A barcode that arrives with a newline, or is confirmed with the GO action, starts a
 * lookup; the change button starts an update. Each request quits the previous HandlerThread,
 * starts a new one and posts a runnable that POSTs JSON to the server. Results reach handler on
 * the main thread (what 0 for a lookup, 1 for an update) and failures reach exceptionHandler; both
 * stop the worker looper, close the progress dialog and reset the inputs.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防伪码验证
 */
public class AntiCounterfeitingCodeVerification extends Activity {

	private TextView tvTitle, tvBack;
	private ImageButton btnBack;
	/**
	 * Replaced with a new WebClient inside each background runnable, so it only ever refers to the
	 * client of the latest request.
	 */
	private WebClient client;// 网络客户端
	// 条码输入框
	private EditText edtBarcode;
	// 新安全码输入框
	private EditText edtnewSecurityCode;
	// 修改按钮
	private Button btnChange;
	// 取消按钮
	private Button btnCancel;
	// 条码值
	private TextView tv_barcode;
	// 商品编码
	private TextView tv_goodscode;
	// 商品类别
	private TextView tv_goostypecode;
	// 声明一个HandlerThread
	private HandlerThread thread;
	// 声明一个Handler,关联HandlerThread的Looper对象
	private Handler mHandler = null;

	/**
	 * Read once in onCreate; the credential and address strings below are copied from it there and
	 * later read by the runnables on worker threads.
	 */
	private SharedPreferences sp;
	// 帐套号
	private String accountCode = "";
	// 员工代码
	private String piece_userCode = "";
	// 员工密码
	private String userPassword = "";
	// sessionKey
	private String sessionKey = "";
	// 服务器IP地址
	private String serverAddress_ip = "";
	// 服务器端口号
	private String serverAddress_port = "";

	/**
	 * Preferences file name; it must hold the AccountCode, UserCode, UserPassword, SessionKey,
	 * ServerAddress_ip and ServerAddress_duankou keys, otherwise each value falls back to "".
	 */
	private String FILE = "user";

	/**
	 * Values from the latest successful lookup, shown in the three TextViews; set back to "" when
	 * the Goods array is missing or empty.
	 */
	private String BARCODE = "";
	private String GOODSCODE = "";
	private String GOODSTYPECODE = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anti_counterfeiting_code_verification);

		initView();

		// Read after initView and before allListeners, so every request built later uses these
		// values.
		sp = getSharedPreferences(FILE, MODE_PRIVATE);
		accountCode = sp.getString("AccountCode", "");
		piece_userCode = sp.getString("UserCode", "");
		userPassword = sp.getString("UserPassword", "");
		sessionKey = sp.getString("SessionKey", "");
		serverAddress_ip = sp.getString("ServerAddress_ip", "");
		serverAddress_port = sp.getString("ServerAddress_duankou", "");

		// 程序名称
		String title = getIntent().getExtras().getString("procedureName");
		// The starting Intent must carry extras with "procedureName"; getExtras() returns null
		// without extras, and the call above would then throw.
		tvTitle.setText(title);

		// Both back controls are shown here and both simply finish the activity.
		btnBack.setVisibility(View.VISIBLE);
		tvBack.setVisibility(View.VISIBLE);

		// Registered last because every listener refers to views that initView has already looked
		// up.
		allListeners();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Each view field is looked up here; nothing may touch these fields before initView has
		// run.
		tvTitle = (TextView) findViewById(R.id.title);
		btnBack = (ImageButton) findViewById(R.id.left_img);
		tvBack = (TextView) findViewById(R.id.back);
		edtBarcode = (EditText) findViewById(R.id.barcodeEdt);
		edtnewSecurityCode = (EditText) findViewById(R.id.newSecurityCodeEdt);
		btnChange = (Button) findViewById(R.id.changeBtn);
		btnCancel = (Button) findViewById(R.id.cancelBtn);
		tv_barcode = (TextView) findViewById(R.id.tv_barcode);
		tv_goostypecode = (TextView) findViewById(R.id.tv_goostypecode);
		tv_goodscode = (TextView) findViewById(R.id.tv_goodscode);
	}

	/**
	 * 对监听的处理
	 */
	private void allListeners() {
		/*返回*/
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/*返回*/
		tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		/*取消*/
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel clears the input, the three result labels and the security code, so the
				// next scan starts from an empty barcode field.
				edtBarcode.setText("");
				edtBarcode.setFocusable(true);
				edtBarcode.requestFocus();

				tv_barcode.setText("");
				tv_goodscode.setText("");
				tv_goostypecode.setText("");

				edtnewSecurityCode.setText("");
				//设置输入框可输
				edtBarcode.setEnabled(true);
				//可以获得焦点
				edtBarcode.setFocusable(true);
				edtBarcode.setFocusableInTouchMode(true);
				//获取焦点
				edtBarcode.requestFocus();
				// The filter array is then replaced by a single filter whose null return accepts
				// every edit unchanged; setFilters drops whatever filters the field had before.
				edtBarcode.findFocus();
				//可以录入条码
				edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
											   int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });

			}
		});

		// Sends the current security code and barcode to the update endpoint; unlike the lookup
		// paths, it does not check either value for emptiness.
		btnChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 输入的安全码
				String newSecurityCode = edtnewSecurityCode.getText().toString();
				// 输入的条码值
				String barcode = edtBarcode.getText().toString();
				// The progress dialog opened here is closed by handler or exceptionHandler once
				// the worker reports back.
				ProcessDialogUtils.showProcessDialog(AntiCounterfeitingCodeVerification.this);

				/************** 创建一个HandlerThread并启动它 start ***************/
				if (thread != null) thread.quit();
				// quit() ends the old looper and discards its pending posts, but a runnable
				// already running finishes and still delivers its message.
				thread = new HandlerThread("UpdateThread", Thread.NORM_PRIORITY);
				thread.start();
				/************** 创建一个HandlerThread并启动它 end ***********************/

				// 使用HandlerThread的looper对象创建Handler，
				// 如果使用默认的构造方法，很有可能阻塞UI线程
				mHandler = null;
				// Bound to the worker's Looper, so the posted doPost runs off the UI thread.
				mHandler = new Handler(thread.getLooper());
				UpdateSecurityCodeRunnable updateRunnable = new UpdateSecurityCodeRunnable(
						newSecurityCode, barcode);
				mHandler.post(updateRunnable);

			}
		});

		edtBarcode.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Scanners that end input with a newline trigger the lookup; for example
				// "6901234\n" is trimmed and stripped to "6901234", while text without "\n" starts
				// nothing.
				if (edtBarcode.getText().toString().contains("\n")) {
					String barcode = edtBarcode.getText().toString().trim()
							.replaceAll("\\n", "");
					if (!TextUtils.isEmpty(barcode)) {

						// 弹出对话框
						ProcessDialogUtils.showProcessDialog(AntiCounterfeitingCodeVerification.this);

						/************** 创建一个HandlerThread并启动它 start ***************/
						if (thread != null) thread.quit();
						thread = new HandlerThread("BarCoderThread",
								Thread.NORM_PRIORITY);
						thread.start();
						/************** 创建一个HandlerThread并启动它 end ***********************/

						// 使用HandlerThread的looper对象创建Handler，
						// 如果使用默认的构造方法，很有可能阻塞UI线程
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						GetSecurityCodeRunnable barcodeRunnable = new GetSecurityCodeRunnable(
								barcode);
						mHandler.post(barcodeRunnable);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
								   int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
							   int count) {

			}
		});

		// PDA输入条码值
		edtBarcode.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// 输入条码值
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String barcode = edtBarcode.getText().toString().trim()
							.replaceAll("\\n", "");
					if (!TextUtils.isEmpty(barcode)) {
						// 弹出对话框
						ProcessDialogUtils.showProcessDialog(AntiCounterfeitingCodeVerification.this);

						/************** 创建一个HandlerThread并启动它 start ***************/
						if (thread != null) thread.quit();
						thread = new HandlerThread("BarCoderThread",
								Thread.NORM_PRIORITY);
						thread.start();
						/************** 创建一个HandlerThread并启动它 end ***********************/

						// 使用HandlerThread的looper对象创建Handler，
						// 如果使用默认的构造方法，很有可能阻塞UI线程
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						GetSecurityCodeRunnable barcodeRunnable = new GetSecurityCodeRunnable(
								barcode);
						mHandler.post(barcodeRunnable);

					}
				}
				// Returning false leaves the editor action to the default handling as well.
				return false;
			}

		});

		// Same newline trigger as the barcode field, but the text sent to the lookup is this
		// field's own content.
		edtnewSecurityCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (edtnewSecurityCode.getText().toString().contains("\n")) {
					String barcode = edtnewSecurityCode.getText().toString()
							.trim().replaceAll("\\n", "");
					if (!TextUtils.isEmpty(barcode)) {

						// 弹出对话框
						ProcessDialogUtils.showProcessDialog(AntiCounterfeitingCodeVerification.this);

						/************** 创建一个HandlerThread并启动它 start ***************/
						if (thread != null) thread.quit();
						thread = new HandlerThread("BarCoderThread",
								Thread.NORM_PRIORITY);
						thread.start();
						/************** 创建一个HandlerThread并启动它 end ***********************/

						// 使用HandlerThread的looper对象创建Handler，
						// 如果使用默认的构造方法，很有可能阻塞UI线程
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						GetSecurityCodeRunnable barcodeRunnable = new GetSecurityCodeRunnable(
								barcode);
						mHandler.post(barcodeRunnable);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
								   int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
							   int count) {

			}
		});

		// PDA输入条码值
		edtnewSecurityCode.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// 输入条码值
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String barcode = edtnewSecurityCode.getText().toString()
							.trim().replaceAll("\\n", "");
					if (!TextUtils.isEmpty(barcode)) {
						// 弹出对话框
						ProcessDialogUtils.showProcessDialog(AntiCounterfeitingCodeVerification.this);

						/************** 创建一个HandlerThread并启动它 start ***************/
						if (thread != null) thread.quit();
						thread = new HandlerThread("BarCoderThread",
								Thread.NORM_PRIORITY);
						thread.start();
						/************** 创建一个HandlerThread并启动它 end ***********************/

						// 使用HandlerThread的looper对象创建Handler，
						// 如果使用默认的构造方法，很有可能阻塞UI线程
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						GetSecurityCodeRunnable barcodeRunnable = new GetSecurityCodeRunnable(
								barcode);
						mHandler.post(barcodeRunnable);

					}
				}
				return false;
			}

		});

	}


	/**
	 * 修改安全码的后台线程
	 */
	private class UpdateSecurityCodeRunnable implements Runnable {
		/**
		 * Both values are captured on the UI thread at click time, before the worker runs.
		 */
		String newSecurityCode;
		String barcode;

		public UpdateSecurityCodeRunnable(String newSecurityCode, String barcode) {
			this.newSecurityCode = newSecurityCode;
			this.barcode = barcode;
		}

		@Override
		public void run() {
			try {
				// The request body repeats the stored credentials for every call, plus the barcode
				// and the new code.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", piece_userCode);
				jsonObject.put("userPassword", userPassword);
				jsonObject.put("sessionKey", sessionKey);
				jsonObject.put("barCode", barcode);
				jsonObject.put("securityCode", newSecurityCode);
				client = null;
				client = new WebClient();
				String result = client
						.doPost("http://" + serverAddress_ip + ":"
								+ serverAddress_port
								+ Constants.CHECK_SECURITY_CODE_BYBAR_CODE,
								jsonObject.toString(), "application/json");
				// what = 1 routes the reply to the update branch of handler.
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				// Any exception in building, sending or reading the request ends here; the message
				// carries fixed network-error text to exceptionHandler with what = 0.
				e.printStackTrace();
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				m.what = 0;
				exceptionHandler.sendMessage(m);
			}
		}

	}

	/**
	 * 处理获取安全码(0)和修改安全码(1)的返回结果
	 */
	Handler handler = new Handler() {
		// Created by the no-argument constructor during activity construction, so it runs on the
		// main Looper and may touch views.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0: {
					// 关闭对话框
					ProcessDialogUtils.closeProgressDilog();

					/************************ 请求结束，关闭并回收该线程 *******************************/
					if (mHandler != null) {
						// Clears anything still queued for the worker and quits its Looper, which
						// lets the HandlerThread end.
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					/************************ 请求结束，关闭并回收该线程 *******************************/

					String result = msg.getData().getString("result");
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The reply must be an object with a "d" member; without it getJSONObject
						// throws and the parse-error toast is shown.
						JSONObject dobj = jsonObject.getJSONObject("d");
						// 主机返回的错误码
						int status = dobj.optInt("Status");
						// 主机返回的错误信息
						String message = dobj.optString("Message");
						// optInt yields 0 when "Status" is absent, so a reply without a status
						// takes the success branch.
						if (status == 0) {

							// "Result" holds a JSON-encoded string that is parsed a second time;
							// if it is absent, optString gives "" and parsing it throws
							// JSONException.
							String result1 = dobj.optString("Result");
							JSONObject resultObj = new JSONObject(result1);
							JSONArray dataArray = (JSONArray) resultObj
									.opt("Goods");
							// Only the first entry of "Goods" is used, even when the server
							// returns several.
							if (dataArray != null && dataArray.length() > 0) {
								JSONObject dataObj = dataArray.optJSONObject(0);
								// 安全码
								String oldSecurityCode = dataObj
										.optString("SECURITYCODE");
								// 条码值
								BARCODE = dataObj.optString("BARCODE");

								// 商品编码
								GOODSCODE = dataObj.optString("GOODSCODE");

								// 商品类别
								GOODSTYPECODE = dataObj
										.optString("GOODSTYPECODE");


								// These setText calls fire both TextWatchers, but each starts a
								// new lookup only if the text contains a newline.
								edtnewSecurityCode.setText(oldSecurityCode);
								edtBarcode.setText(BARCODE);
							} else {
								BARCODE = "";
								GOODSCODE = "";
								GOODSTYPECODE = "";
							}
							tv_barcode.setText(BARCODE);
							tv_goodscode.setText(GOODSCODE);
							tv_goostypecode.setText(GOODSTYPECODE);


							//设置输入框可输
							edtnewSecurityCode.setEnabled(true);
							//可以获得焦点
							edtnewSecurityCode.setFocusable(true);
							// After a lookup the security-code field is made editable and focused,
							// ready for the new code.
							edtnewSecurityCode.setFocusableInTouchMode(true);
							//获取焦点
							edtnewSecurityCode.requestFocus();
							edtnewSecurityCode.findFocus();
							//可以录入条码
							edtnewSecurityCode.setFilters(new InputFilter[] { new InputFilter() {
								public CharSequence filter(CharSequence source, int start,
														   int end, Spanned dest, int dstart, int dend) {
									return null;
								}
							} });
						} else {
							// A non-zero status clears the labels and leaves the reporting of
							// status and message to CommonUtil with the barcode field.
							tv_barcode.setText("");
							tv_goodscode.setText("");
							tv_goostypecode.setText("");
							// 弹出输入未验证的对话框
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showBarCodeAlertDialog(status, message,
									AntiCounterfeitingCodeVerification.this,
									edtBarcode, null, null);

						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Covers both a malformed reply and the second parse of "Result".
						Toast.makeText(getApplicationContext(), "数据解析异常",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
				case 1: {
					// 关闭对话框
					ProcessDialogUtils.closeProgressDilog();
					/************************ 请求结束，关闭并回收该线程 *******************************/
					if (mHandler != null) {
						// Same shutdown of the worker as in the lookup branch, done before the
						// reply is read.
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					/************************ 请求结束，关闭并回收该线程 *******************************/
					String result = msg.getData().getString("result");
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject dobj = jsonObject.getJSONObject("d");
						// 主机返回的错误码
						int status = dobj.optInt("Status");
						// 主机返回的错误信息
						String message = dobj.optString("Message");
						//设置输入框可输
						edtBarcode.setEnabled(true);
						//可以获得焦点
						edtBarcode.setFocusable(true);
						edtBarcode.setFocusableInTouchMode(true);
						//获取焦点
						edtBarcode.requestFocus();
						edtBarcode.findFocus();
						//可以录入条码
						edtBarcode .setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence source, int start,
													   int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						} });
						//手机输入个数
						CommonUtil.BarcodeMaxLength(edtBarcode, 50);
						// On success every input and label is cleared for the next barcode, and
						// the server message is shown briefly.
						if (status == 0) {
							edtBarcode.setText("");
							edtnewSecurityCode.setText("");
							tv_barcode.setText("");
							tv_goodscode.setText("");
							tv_goostypecode.setText("");
							CustomToast.showToast(getApplicationContext(),
									message, 2000);
							CommonUtil.playSound(
									AntiCounterfeitingCodeVerification.this);
						} else {
							// On a non-zero status the inputs keep their text so the user can
							// correct and resend.
							CommonUtil.showAlertDialog(status, message,
									AntiCounterfeitingCodeVerification.this);
							CommonUtil.setDefault(2, getApplicationContext());

						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "数据解析异常",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
				default:
					break;
			}

		}

		;
	};


	/***********************
	 * 异常
	 * 错误信息（弹出对话框）
	 ****************************/
	private Handler exceptionHandler = new Handler() {
		// Receives failures from both runnables; each sends what = 0, which is the only case
		// handled.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0: {

					// 关闭对话框
					ProcessDialogUtils.closeProgressDilog();

					/************************ 请求结束，关闭并回收该线程 *******************************/
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					/************************ 请求结束，关闭并回收该线程 *******************************/
					String message = msg.getData().getString("message");

					// Shown as a long toast rather than a dialog, using the message text placed in
					// the bundle by the runnable.
					CommonUtil.setDefault(2, getApplicationContext());
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_LONG).show();

					//可以获得焦点
					edtBarcode.setFocusable(true);
					edtBarcode.setFocusableInTouchMode(true);
					//获取焦点
					edtBarcode.requestFocus();
					edtBarcode.findFocus();
					//可以录入条码
					edtBarcode .setFilters(new InputFilter[] { new InputFilter() {
						public CharSequence filter(CharSequence source, int start,
												   int end, Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
					//手机输入个数
					CommonUtil.BarcodeMaxLength(edtBarcode, 50);
					// The security-code field is reset after the barcode field, so its
					// requestFocus is the last one and focus ends up there.
					edtnewSecurityCode.setEnabled(true);
					//可以获得焦点
					edtnewSecurityCode.setFocusable(true);
					edtnewSecurityCode.setFocusableInTouchMode(true);
					//获取焦点
					edtnewSecurityCode.requestFocus();
					edtnewSecurityCode.findFocus();
					//可以录入条码
					edtnewSecurityCode .setFilters(new InputFilter[] { new InputFilter() {
						public CharSequence filter(CharSequence source, int start,
												   int end, Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
					//手机输入个数
					CommonUtil.BarcodeMaxLength(edtnewSecurityCode, 50);
				}
				break;
				default:
					break;
			}

		}

		;
	};


	/************************************** 获取安全码(根据条码) **************************************/

	/*************************************** 对应的后台线程 ***************************************/
	/**
	 * 根据条码值获取安全码
	 */
	private class GetSecurityCodeRunnable implements Runnable {
		/**
		 * Captured when the runnable is created on the UI thread; empty values are filtered out by
		 * the callers.
		 */
		String barcode;

		public GetSecurityCodeRunnable(String barcode) {
			this.barcode = barcode;

		}

		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", piece_userCode);
				jsonObject.put("userPassword", userPassword);
				jsonObject.put("sessionKey", sessionKey);
				jsonObject.put("barCode", barcode);
				// A fresh client per request, assigned to the shared field from the worker thread.
				client = null;
				client = new WebClient();
				String result = client
						.doPost("http://" + serverAddress_ip + ":"
										+ serverAddress_port + Constants.GET_SECURIRY_CODE,
								jsonObject.toString(), "application/json");
				Message m = new Message();
				// what = 0 routes the reply to the lookup branch of handler.
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				m.what = 0;
				// Failures use the same what = 0 code and message key as the update runnable, so
				// exceptionHandler handles both alike.
				exceptionHandler.sendMessage(m);
			}
		}

	}
}
