/*
 * Runs a screen that looks up and then changes the check code stored for a scanned barcode. A
 * barcode ended by a newline or the Go key locks the barcode field and starts a worker that
 * fetches the current code. The change button starts a worker that sends the new code. Each worker
 * POSTs JSON carrying the session values loaded in onCreate, then reports to `handler` (what 0 for
 * lookup, 1 for change) or, on any exception, to exceptionHandler. Both handlers close the
 * progress dialog, quit whichever worker looper mHandler currently points to, and re-enable the
 * inputs.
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCodeChangeActivity extends Activity {
	//校验码修改
	private TextView tvTitle,tvBack;
	private ImageButton btnBack;
	private EditText edtBarcode,edtnewSecurityCode;
	private TextView tvOldSecurityCode;
	private Button btnChange,btnCancel;
	/**
	 * Bound to the looper of the most recent worker thread. Each request replaces it, and the
	 * result handlers use it to drop pending work and quit that looper. It is null until the first
	 * request.
	 */
	private Handler mHandler = null;
	private WebClient client;
	private String accountCode = "";
	private String userPassword = "";
	private String sessionKey = "";
	private String piece_userCode,serverAddress_ip,serverAddress_port;
	private HandlerThread thread;
	private SharedPreferences sp;
	/**
	 * Name of the private SharedPreferences file that holds the login and server settings read in
	 * onCreate.
	 */
	private String FILE = "user";
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread. Workers and sendParseError send failure text to it under what 0.
	 */
	private Handler exceptionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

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
				//条码框重新获取焦点
				edtBarcode.setEnabled(true);
				edtBarcode.setFocusable(true);
				edtBarcode.setFocusableInTouchMode(true);
				edtBarcode.requestFocus();
				edtBarcode.findFocus();
				//恢复输入
				edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				//EditText最大一次输入长度为50
				CommonUtil.BarcodeMaxLength(edtBarcode, 50);
				// Cleared only after the filters are restored, so the reset is not blocked. The
				// empty text contains no newline, so afterTextChanged starts no new lookup.
				edtBarcode.setText("");
				//新校验码框重新获取焦点
				edtnewSecurityCode.setEnabled(true);
				edtnewSecurityCode.setFocusable(true);
				edtnewSecurityCode.setFocusableInTouchMode(true);
				edtnewSecurityCode.requestFocus();
				edtnewSecurityCode.findFocus();
				//恢复输入
				// 新校验码最多输入12位
				edtnewSecurityCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12)});
				//EditText最大一次输入长度为50
				CommonUtil.BarcodeMaxLength(edtBarcode, 50);
				
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_code_change);
		
		initView();
		
		// Missing keys fall back to the empty string, and those empty values are still sent in
		// every request.
		sp = getSharedPreferences(FILE, Activity.MODE_PRIVATE);
		accountCode = sp.getString("AccountCode", "");
		piece_userCode = sp.getString("UserCode", "");
		userPassword = sp.getString("UserPassword", "");
		sessionKey = sp.getString("SessionKey", "");
		serverAddress_ip = sp.getString("ServerAddress_ip", "");
		serverAddress_port = sp.getString("ServerAddress_duankou", "");
		
		// Requires the launching intent to carry extras; the "procedureName" value becomes the
		// screen title.
		String title = getIntent().getExtras().getString("procedureName");
		tvTitle.setText(title);
		//显示左上角返回图标
		btnBack.setVisibility(View.VISIBLE);
		tvBack.setVisibility(View.VISIBLE);
		
		allListeners();
	}
	
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		//左上角返回图标
		btnBack = (ImageButton) findViewById(R.id.left_img);
		//“返回”字样
		tvBack = (TextView) findViewById(R.id.back);
		edtBarcode = (EditText) findViewById(R.id.barcodeEdt);
		tvOldSecurityCode = (TextView) findViewById(R.id.txtOldSecurityCode);
		edtnewSecurityCode = (EditText) findViewById(R.id.newSecurityCodeEdt);
		btnChange = (Button) findViewById(R.id.changeBtn);
		btnCancel = (Button) findViewById(R.id.cancelBtn);
	}
	//监听
	private void allListeners() {
		//左上角返回图标按钮
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//返回文字按钮
		tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//取消按钮
		btnCancel.setOnClickListener(new View.OnClickListener() {

			// Clears the barcode, the shown old code and the new code. It makes the barcode field
			// editable again with a pass-through filter, ready for the next scan.
			public void onClick(View v) {
				//内容初始化
				edtBarcode.setText("");
				edtBarcode.setFocusable(true);
				edtBarcode.requestFocus();
				tvOldSecurityCode.setText("");
				edtnewSecurityCode.setText("");
				
				//条码框重新获取焦点
				edtBarcode.setEnabled(true);
				edtBarcode.setFocusable(true);
				edtBarcode.setFocusableInTouchMode(true);
				edtBarcode.requestFocus();
				edtBarcode.findFocus();
				//恢复输入
				edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
			}
		});
		//修改按钮
		btnChange.setOnClickListener(new View.OnClickListener() {

			// The barcode is read from its field as it stands, normally the one the lookup locked.
			// Both values are trimmed before sending.
			public void onClick(View v) {
				//用户输入的修改校验码
				String newSecurityCode = edtnewSecurityCode.getText().toString().trim();
				//获取扫描枪获取的条形码
				String barcode = edtBarcode.getText().toString().trim();
				//提交服务端修改
				ProcessDialogUtils.showProcessDialog(SecurityCodeChangeActivity.this);
				// A new worker thread is made for every request, with priority 5. It must be
				// started before getLooper(), which waits until the thread's looper exists.
				thread = null;
				thread = new HandlerThread("UpdateThread", 5);
				thread.start();
				mHandler = null;
				mHandler = new Handler(thread.getLooper());
				UpdateSecurityCodeRunnable updateRunnable = new UpdateSecurityCodeRunnable(newSecurityCode,barcode);
				mHandler.post(updateRunnable);
			}
		});
		//条形码编辑框监听
		edtBarcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Scanners end a code with a newline, so a newline anywhere marks a finished scan.
				// For example, "ABC123\n" is trimmed and stripped to "ABC123". An input made only
				// of newlines becomes empty and starts nothing.
				if (edtBarcode.getText().toString().contains("\n")) {
					String barcode = edtBarcode.getText().toString().trim()
							.replaceAll("\\n", "");
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.showProcessDialog(SecurityCodeChangeActivity.this);
						edtBarcode.setEnabled(false);
						edtBarcode.setFocusable(false);
						// Locks the field while the lookup runs. An insertion (a non-empty source)
						// is replaced by "", so nothing is added. A deletion (an empty source)
						// returns the replaced slice of dest, so the deleted text is put back.
						edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start,
									int end, Spanned dest, int dstart, int dend) {
								return source.length() < 1 ? dest.subSequence(dstart, dend)
										: "";
							}
						} });
						thread = null;
						thread = new HandlerThread("BarCoderThread", 5);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						GetSecurityCodeRunnable barcodeRunnable = new GetSecurityCodeRunnable(barcode);
						mHandler.post(barcodeRunnable);
					}
				}

			}
		});
		//软键盘的“前往”按钮
		edtBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 对按钮进行判断
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String barcode = edtBarcode
							.getText().toString().trim().replaceAll("\\n", "");
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.showProcessDialog(SecurityCodeChangeActivity.this);
						edtBarcode.setEnabled(false);
						edtBarcode.setFocusable(false);
						//不准输入
						edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start,
									int end, Spanned dest, int dstart, int dend) {
								return source.length() < 1 ? dest.subSequence(dstart, dend)
										: "";
							}
						} });
						thread = null;
						thread = new HandlerThread("BarCoderThread", 5);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						GetSecurityCodeRunnable barcodeRunnable = new GetSecurityCodeRunnable(barcode);
						mHandler.post(barcodeRunnable);
					}
				}
				return false;
			}

		});
	}
	//获取校验码
	private class GetSecurityCodeRunnable implements Runnable {
		String barcode;

		public GetSecurityCodeRunnable(String bcode) {
			barcode = bcode;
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
				client = null;
				client = new WebClient();
				// The request body carries the stored session fields plus barCode. The reply
				// string is passed on without being parsed here.
				String result = client.doPost("http://" + serverAddress_ip + ":"
						+ serverAddress_port + Constants.GET_SECURIRY_CODE,
						jsonObject.toString(), "application/json");

				// Tagged what 0 so that `handler` treats the reply as a lookup result. Any
				// exception, from building the JSON or from the POST, goes instead to
				// exceptionHandler with a network error message.
				Message msg = new Message();
				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				String message = "网络连接异常";
				bundle.putString("message", message);
				msg.setData(bundle);
				msg.what = 0;
				exceptionHandler.sendMessage(msg);
			}
		}
	}
	//修改校验码
	private class UpdateSecurityCodeRunnable implements Runnable {
		String newSecurityCode,barcode;

		public UpdateSecurityCodeRunnable(String newCode,String bcode) {
			newSecurityCode = newCode;
			barcode = bcode;
		}

		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", piece_userCode);
				jsonObject.put("userPassword", userPassword);
				jsonObject.put("sessionKey", sessionKey);
				// Besides the session fields, the change request sends a fixed procedureID, the
				// barcode and the new code.
				jsonObject.put("procedureID", 64);
				jsonObject.put("barCode", barcode);
				jsonObject.put("securityCode", newSecurityCode);
				client = null;
				client = new WebClient();
				
				String result = client.doPost("http://" + serverAddress_ip + ":"
						+ serverAddress_port + Constants.BUNDLE_SECURIRY_CODE,
						jsonObject.toString(), "application/json");

				Message msg = new Message();
				// Tagged what 1 so that `handler` takes the change-result branch.
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				String message = "网络连接异常";
				bundle.putString("message", message);
				msg.setData(bundle);
				msg.what = 0;
				exceptionHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Sends a JSON parsing failure down the same recovery path as network errors: the dialog is
	 * closed, the looper quit again (a repeated quit has no further effect), and the fields are
	 * re-enabled.
	 */
	private void sendParseError() {
		Message errMsg = new Message();
		errMsg.what = 0;
		Bundle errBundle = new Bundle();
		errBundle.putString("message", "数据解析异常");
		errMsg.setData(errBundle);
		exceptionHandler.sendMessage(errMsg);
	}
	
	/**
	 * Main-thread handler for raw server replies. The what value decides whether the reply is
	 * treated as a lookup (0) or a change (1).
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();

				// 关闭消息循环
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String result = msg.getData().getString("result");
				try {
					// The reply is expected as {"d":{"Status","Message","Result"}}, with Result
					// holding a JSON string that is parsed a second time. A missing "d" throws and
					// goes to sendParseError. optInt returns 0 when Status is absent, which counts
					// as success.
					JSONObject jobject = new JSONObject(result);
					JSONObject dobj = jobject.getJSONObject("d");
					int status = dobj.optInt("Status");
					String message = dobj.optString("Message");
					if (status == 0) {
						String result1 = dobj.optString("Result");
						JSONObject resultObj = new JSONObject(result1);
						
						// Only the first entry of "Goods" is read for its SECURITYCODE. A missing
						// or empty array leaves the shown old code as it was.
						JSONArray dataArray = (JSONArray) resultObj.opt("Goods");
						if(dataArray!=null && dataArray.length()>0){
							JSONObject oldSecurityObj = dataArray.optJSONObject(0);
							String oldSecurityCode = oldSecurityObj.optString("SECURITYCODE");
							//旧的校验码
							tvOldSecurityCode.setText(oldSecurityCode);
							
						}
						// Delayed by 100 ms to move focus to the new-code field after this message
						// is done. The barcode field stays locked, so the looked-up barcode cannot
						// change before the change request or a cancel.
						edtnewSecurityCode.postDelayed(new Runnable() {

							@Override
							public void run() {
								edtnewSecurityCode.setText("");
								edtnewSecurityCode.setEnabled(true);
								edtnewSecurityCode.setFocusable(true);
								edtnewSecurityCode.setFocusableInTouchMode(true);
								edtnewSecurityCode.requestFocus();
								edtnewSecurityCode.findFocus();
								// 新校验码最多输入12位
								edtnewSecurityCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12)});
							}
						}, 100);
						
						
					} else {
						// On a non-zero status the barcode field is unlocked and cleared for a
						// fresh scan, and the server's status and message are shown.
						edtBarcode.setEnabled(true);
						edtBarcode.setFocusable(true);
						edtBarcode.setFocusableInTouchMode(true);
						edtBarcode.requestFocus();
						CommonUtil.BarcodeMaxLength(edtBarcode, 50);
						edtBarcode.setText("");
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message,
								SecurityCodeChangeActivity.this, edtBarcode, null, null);

					}

				} catch (JSONException e) {
					e.printStackTrace();
					sendParseError();
				}

				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();

				// 关闭消息循环
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String result1 = msg.getData().getString("result");
				try {
					JSONObject jobject = new JSONObject(result1);
					JSONObject dobj = jobject.getJSONObject("d");
					int status = dobj.optInt("Status");
					String message = dobj.optString("Message");
					// The barcode field is unlocked with a pass-through filter and a 50-character
					// limit whether or not the change succeeded.
					edtBarcode.setEnabled(true);
					edtBarcode.setFocusable(true);
					edtBarcode.setFocusableInTouchMode(true);
					edtBarcode.requestFocus();
					edtBarcode.findFocus();
					edtBarcode.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
					CommonUtil.BarcodeMaxLength(edtBarcode, 50);
					// A successful change clears all three fields. On failure they keep their
					// contents, so the same change can be sent again.
					if (status == 0) {
						edtBarcode.setText("");
						edtnewSecurityCode.setText("");
						tvOldSecurityCode.setText("");
						
						CustomToast.showToast(getApplicationContext(),
								"修改成功", 2000);
						CommonUtil.playSound(SecurityCodeChangeActivity.this);

					} else {
						CommonUtil.showAlertDialog(status, message,
								SecurityCodeChangeActivity.this);
						CommonUtil.setDefault(2, getApplicationContext());
					}

				} catch (JSONException e) {
					e.printStackTrace();
					sendParseError();
				}

				break;
			default:
				break;
			}

		};
	};
	
}
