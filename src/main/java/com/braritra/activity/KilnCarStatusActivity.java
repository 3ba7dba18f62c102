/*
 * Looks up a kiln car by the code typed or scanned into the edit field and shows its process
 * history and the products loaded on it in two lists. Pressing the keyboard's Go action clears
 * both lists, shows a progress dialog and posts a KilncarRunnable to a new background
 * HandlerThread. That runnable sends the login values from the "user" preferences plus the code to
 * the server as JSON. The reply returns on the main thread through h, or through exceptionHandler
 * on any exception; both close the dialog, quit the worker looper and clear the field. A text
 * watcher separately rewrites lowercase ASCII letters in the field as uppercase after a short
 * delay.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.braritra.adapter.KilncarProductListAdapter;
import com.braritra.adapter.KilncarStatusListAdapter;
import com.braritra.model.KilnCarProduct;
import com.braritra.model.KilncarStatus;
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

public class KilnCarStatusActivity extends Activity {

	private TextView title, backText, kilncarCodeTxt;
	private ImageButton backbtn;
	private EditText kilncarcodeEdt;
	private MyListView kilncarStatusListView, kilncarProductListView;
	private KilncarStatusListAdapter kilncarStatusAdapter;
	private KilncarProductListAdapter kilncarProductAdapter;
	private List<KilncarStatus> kilncarStatusList;
	private List<KilnCarProduct> kilncarProductList;
	private HandlerThread thread;
	private Handler mHandler;
	private SharedPreferences preferences;
	/**
	 * Server host, port and login values are read once in onCreate and sent unchanged with every
	 * query; a key missing from preferences gives an empty string.
	 */
	private String ServerAddress_ip, ServerAddress_duankou, accountCode,
			kilncarStatus_userCode, password, sessionkey, kilnCodeUpper;
	/**
	 * Reassigned inside the lock on each request, so it holds the client of the latest query.
	 */
	private WebClient client = null;
	/**
	 * One lock shared by every KilncarRunnable, so overlapping queries send their requests one at
	 * a time.
	 */
	private Object obj = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kiln_car_status);
		initView();
		title.setText("窑车状态");
		// These fields must be filled before any query starts, because KilncarRunnable reads them
		// when it builds the request body.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences
				.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		kilncarStatus_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// Both lists exist before the listeners are attached; the Go handler and h add to and
		// clear them without creating new ones.
		kilncarStatusList = new ArrayList<KilncarStatus>();
		kilncarProductList = new ArrayList<KilnCarProduct>();
		allListeners();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		kilncarcodeEdt = (EditText) findViewById(R.id.kilncarcodeedt);
		kilncarStatusListView = (MyListView) findViewById(R.id.kilncarstatuslst);
		kilncarProductListView = (MyListView) findViewById(R.id.kilncarproductlst);
		kilncarCodeTxt = (TextView) findViewById(R.id.kilncarCodeTxt);
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backText = (TextView) findViewById(R.id.back);
	}

	private void allListeners() {
		// 返回
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 扫码输入事件（编辑状态改变）
		kilncarcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Go action starts a query, but every action returns true and so counts
				// as handled.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String kilncarcode = kilncarcodeEdt.getText().toString();
					// 编码不能为空
					if (!TextUtils.isEmpty(kilncarcode)) {
						// Both lists are emptied before the new request so rows from the previous
						// car never sit beside the new car's label; the adapters are still null
						// until the first reply that has rows.
						if (kilncarProductList != null
								&& kilncarProductList.size() > 0) {
							kilncarProductList
									.removeAll(kilncarProductList);
							if (kilncarProductAdapter != null) {
								kilncarProductAdapter.notifyDataSetChanged();
							}
						}
						if (kilncarStatusList != null
								&& kilncarStatusList.size() > 0) {
							kilncarStatusList
									.removeAll(kilncarStatusList);
							if (kilncarStatusAdapter != null) {
								kilncarStatusAdapter.notifyDataSetChanged();
							}
						}
						kilncarCodeTxt.setText("");
						ProcessDialogUtils.showProcessDialog(KilnCarStatusActivity.this);
						// Each query gets its own worker thread at priority 5; h or
						// exceptionHandler quits its looper once the reply or failure arrives.
						thread = new HandlerThread("kilncarThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						KilncarRunnable kilncarRunnable = new KilncarRunnable(
								kilncarcode, obj);
						mHandler.post(kilncarRunnable);
					} else {
						// Empty input shows a toast for 2000 ms and sends nothing.
						CustomToast.showToast(getApplicationContext(), "窑车编码不能为空", 2000);
					}
				}
				return true;
			}
		});
		kilncarcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Stores the whole current text, which the delayed runnable later writes back in
				// upper case.
				kilnCodeUpper = kilncarcodeEdt.getText().toString();
				// 检查是否有小写字母，有，转成大写字母，否则不处理
				for (int i = 0; i < kilnCodeUpper.length(); i++) {
					// Adding 0x0000 widens the char to int, and 97 to 122 is the ASCII range 'a'
					// to 'z', so only those letters trigger conversion. For "ab1" the runnable is
					// posted twice, once per lowercase letter. Its setText fires this method
					// again, but "AB1" has no lowercase letters, so no further posts follow.
					if ((kilnCodeUpper.charAt(i) + 0x0000) >= 97
							&& (kilnCodeUpper.charAt(i) + 0x0000 <= 122)) {
						// 将编码中的小写字母转成大写字母
						upperH.postDelayed(KilnCodeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Created on the main thread with no looper argument, so it uses the main looper and the
	 * runnable may touch the EditText.
	 */
	private Handler upperH = new Handler();
	Runnable KilnCodeUpperCase = new Runnable() {

		@Override
		public void run() {
			// Upper-casing ASCII letters keeps the length, so the cursor lands at the end of the
			// new text.
			kilncarcodeEdt.setText(kilnCodeUpper.toUpperCase());
			kilncarcodeEdt.setSelection(kilnCodeUpper.length());
		}
	};

	// 异步线程处理根据编码查询窑车状态
	public class KilncarRunnable implements Runnable {

		String kincarCode;
		Object obj;

		public KilncarRunnable(String kilncarCode, Object obj) {
			kincarCode = kilncarCode;
			this.obj = obj;
		}

		@Override
		public void run() {
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", kilncarStatus_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("kilnCarCode", kincarCode);
					String result = client.doPost("http://" + ServerAddress_ip
							+ ":" + ServerAddress_duankou
							+ Constants.serverAction + "/GetKilnCarStatusDetailByCode", js.toString(),
							"application/json");
					// what 0 is the only case h handles; the code goes back with the result so it
					// can be shown once the lookup succeeds.
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("result", result);
					b.putString("kilncarCode", kincarCode);
					m.setData(b);
					h.sendMessage(m);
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
	}

	/**
	 * Built on the main thread, so handleMessage runs where the views may be updated.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String result = b.getString("result");
				String kilncarCode = b.getString("kilncarCode");
				ProcessDialogUtils.closeProgressDilog();
				// Pending work is removed first, then quitting the looper ends this query's
				// HandlerThread.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Clears the field for the next scan; the looked-up code is shown in
				// kilncarCodeTxt only when status is 0.
				kilncarcodeEdt.setText("");
				//隐藏软键盘
				InputMethodManager im = (InputMethodManager) kilncarcodeEdt.getContext().getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				try {
					// The reply must be an object whose "d" holds Status, Message and Result,
					// where Result is itself a JSON string holding the arrays Table (process
					// steps) and Table1 (products). optInt returns 0 when Status is absent, so a
					// missing status counts as success.
					JSONObject j = new JSONObject(result);
					JSONObject j1 = j.getJSONObject("d");
					int status = j1.optInt("Status");
					String message = j1.optString("Message");
					if (status == 0) {
						kilncarCodeTxt.setText(kilncarCode);
						String result1 = j1.optString("Result");
						JSONObject j2 = new JSONObject(result1);
						JSONArray jarray = j2.optJSONArray("Table");
						// A missing or empty Table leaves the status list empty and keeps the old
						// adapter; otherwise a new adapter is built over the same list each time.
						if (jarray != null && jarray.length() > 0) {
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jo1 = jarray.optJSONObject(i);
								String procedureName = jo1
										.optString("PROCEDURENAME");
								String procedureTime = jo1
										.optString("PROCEDURETIME");
								String usercode = jo1.optString("USERCODE");
								String creater = jo1.optString("CREATEUSERNAME");
								String memo = jo1.optString("REMARKS");
								KilncarStatus kilnstatus = new KilncarStatus(); 
								kilnstatus.setProcedureName(procedureName);
								kilnstatus.setProcedureTime(procedureTime);
								kilnstatus.setUserCode(usercode);
								kilnstatus.setCreateUserName(creater);
								kilnstatus.setMemo(memo);
								kilncarStatusList.add(kilnstatus);
							}
							kilncarStatusAdapter = new KilncarStatusListAdapter(
									KilnCarStatusActivity.this,
									kilncarStatusList);
							kilncarStatusListView.setAdapter(kilncarStatusAdapter);
						}
						// Read from the same Result object as Table, so either array can fill its
						// list without the other.
						JSONArray jarray1 = j2.optJSONArray("Table1");
						if (jarray1 != null && jarray1.length() > 0) {
							for (int i = 0; i < jarray1.length(); i++) {
								JSONObject j3 = jarray1.optJSONObject(i);
								String barcode = j3.optString("BARCODE");
								String goodsCode = j3.optString("GOODSCODE");
								String kilncarPosition = j3
										.optString("KILNCARPOSITION");
								String userCode = j3.optString("USERCODE");
								String createTime = j3.optString("CREATETIME");
								String trademark = j3.optString("LOGOCODENAME");
								String creater = j3.optString("CREATEUSERNAME");
								KilnCarProduct product = new KilnCarProduct();
								product.setBarcode(barcode);
								product.setGoodscode(goodsCode);
								product.setTrademark(trademark);
								product.setKilncarPosition(kilncarPosition);
								product.setUserCode(userCode);
								product.setCreater(creater);
								product.setCreateTime(createTime);
								kilncarProductList.add(product);
							}
							kilncarProductAdapter = new KilncarProductListAdapter(
									KilnCarStatusActivity.this,
									kilncarProductList);
							kilncarProductListView.setAdapter(kilncarProductAdapter);
						}
					} else {
						// A non-zero status shows the server's message in a dialog and calls
						// CommonUtil.setDefault with 2; no list is filled.
						CommonUtil.showAlertDialog(status, message,
								KilnCarStatusActivity.this);
						CommonUtil.setDefault(2, getApplicationContext());
					}
				} catch (JSONException e) {
					// Raised when "d" is missing or when Result is not a JSON object string; the
					// lists stay as cleared before the request.
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "Json数据异常", 2000);
				}
				break;
			}
		}
	};
	/**
	 * Unlike h, this path does not hide the keyboard or change the code label; it only ends the
	 * worker, clears the field and shows the message for 2000 ms.
	 */
	Handler exceptionHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String message = msg.getData().getString("message");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				kilncarcodeEdt.setText("");
				CustomToast.showToast(getApplicationContext(), message,
						2000);
				break;

			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.kiln_car_status, menu);
		return true;
	}
}
