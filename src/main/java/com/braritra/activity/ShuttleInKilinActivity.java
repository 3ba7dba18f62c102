/*
 * Dialog-sized screen for recording a shuttle kiln entry: it loads the kiln list from the server
 * in the background, lets the user pick a kiln by code, and posts that code with remarks back to
 * the server. Each request runs as a Runnable on a newly started HandlerThread held in mHandler.
 * Its reply comes back as a Message to the main-thread handler, or to exceptionHandler on a
 * network failure, and that handler closes the progress dialog and quits the thread. The loaded
 * kilnCodeList, the isKilnCodeValid flag and the kilnCode field are shared across these steps: a
 * code is accepted only after it matches a list entry, and any edit clears the flag.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.model.KilnModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 梭式窑入窑
public class ShuttleInKilinActivity extends Activity {

	private EditText kilnCodeEdt;
	private TextView fiscalYearTv, batchNoTv;
	private Button saveBtn;
	private EditText remarksEdt;
	/**
	 * Handler of whichever background thread is current; it is replaced for each request, so
	 * quitting through it only stops the latest thread.
	 */
	private Handler mHandler = null;
	private String shuttle_kilin_userCode;
	private String ServerAddress_ip, ServerAddress_duankou;
	private String accountCode, password, sessionkey;
	private WebClient client;

	// 窑炉编码
	private String kilnCode;
	// 年份
	private String fiscalYear;
	// 批号
	private String batchNo;
	// 是否是有效的窑炉编码
	private boolean isKilnCodeValid;
	/**
	 * Stays null until the load reply holds a non-empty array; lookups treat null or empty as "no
	 * such kiln".
	 */
	private List<KilnModel> kilnCodeList;
	// 记录上次的值
	private SharedPreferences preferences;
	private TextView title;
	/**
	 * Built on the main thread when the activity is constructed, so the delayed uppercase task
	 * runs on the UI thread and may touch the EditText.
	 */
	private Handler kilnH = new Handler();
	private String kilnUpper;

	private ImageButton backbtn;
	private TextView backtext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 解决设置dialog宽高
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

		// Sizes the window relative to the screen; a 1280 px tall, 720 px wide display gives 896 ×
		// 648.
		p.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.0f; // 设置黑暗度
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);
		setContentView(R.layout.activity_shuttle_in_kilin);
		initView();
		title.setText("梭式窑入窑");
		// 获取用户登陆的客户编码（即账套）
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		shuttle_kilin_userCode = preferences.getString("UserCode", "");

		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// Last code saved successfully; if not empty, it is filled in and checked once the kiln
		// list arrives.
		kilnCode = preferences.getString("KilnCode", "");
		// The dialog stays open until one of the reply handlers closes it.
		ProcessDialogUtils.showProcessDialog(this);

		// 开启线程获取窑炉信息
		HandlerThread thread = new HandlerThread("ShuttleKilnThread", Thread.NORM_PRIORITY);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		mHandler.post(kilnCodeRunnable);

		allListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// quitSafely lets messages already due finish before the thread's looper stops.
			mHandler.getLooper().quitSafely();
		}
	}

	public void allListeners() {

		backtext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShuttleInKilinActivity.this.finish();

			}
		});
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShuttleInKilinActivity.this.finish();

			}
		});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is read from the field here rather than trusted from the lookup, but
				// the save still needs isKilnCodeValid, which any edit after the lookup clears.
				kilnCode = kilnCodeEdt.getText().toString();
				if (TextUtils.isEmpty(kilnCode)) {
					Toast.makeText(getApplicationContext(), "窑炉编码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!isKilnCodeValid) {
					Toast.makeText(getApplicationContext(), "窑炉编码不是有效的",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Stored in a field because saveRunnable reads it later on the background thread.
				remarks = remarksEdt.getText().toString();
				ProcessDialogUtils.showProcessDialog(ShuttleInKilinActivity.this);
				HandlerThread thread = new HandlerThread("saveThread", Thread.NORM_PRIORITY);
				thread.start();
				// Replaces mHandler; the load thread was already quit when its reply was handled.
				mHandler = new Handler(thread.getLooper());
				mHandler.post(saveRunnable);

			}
		});

		kilnCodeEdt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 转换大写
				kilnUpper = kilnCodeEdt.getText().toString();
				for (int i = 0; i < kilnUpper.length(); i++) {
					// Codes 97–122 are ASCII 'a' to 'z'; each lowercase letter found queues
					// another uppercase pass 300 ms later.
					if (((kilnUpper.charAt(i)) + 0) >= 97 && ((kilnUpper.charAt(i)) + 0) <= 122) {
						kilnH.postDelayed(KilnCodeUpperCase, 300);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Runs on every change, including setText from code, so a code must be confirmed
				// again with the Go action after any change, even the automatic uppercasing.
				isKilnCodeValid = false;
			}
		});

		kilnCodeEdt.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard Go action looks the code up; a matching entry fills the year
				// and batch labels, and an unknown code is cleared with a toast.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String kilncode = kilnCodeEdt.getText().toString();

					boolean isExists = false;
					if (!TextUtils.isEmpty(kilncode)) {
						// 判断是否符合要求
						if (kilnCodeList != null && kilnCodeList.size() > 0) {
							for (int i = 0; i < kilnCodeList.size(); i++) {
								KilnModel km = kilnCodeList.get(i);
								if (kilncode.equals(km.getKilinCode())) {
									isExists = true;
									fiscalYear = km.getFiscalYear();
									batchNo = km.getCurrentBatchNo();
									break;
								}
							}
						}
						if (isExists) {
							isKilnCodeValid = true;
							fiscalYearTv.setText(fiscalYear);
							batchNoTv.setText(batchNo);
						} else {
							isKilnCodeValid = false;
							Toast.makeText(getApplicationContext(), "窑炉编码不存在",
									Toast.LENGTH_SHORT).show();
							kilnCodeEdt.setText("");
						}
					}
				}
				// Returning true consumes every editor action, not just Go.
				return true;
			}
		});
	}

	// 英文小写转换大写
	Runnable KilnCodeUpperCase = new Runnable() {
		@Override
		public void run() {
			// Setting uppercase text fires the watcher again, but with no lowercase letters left
			// nothing more is queued.
			kilnCodeEdt.setText(kilnUpper.toUpperCase());
			// Puts the cursor at the end; uppercasing keeps the length, so the old length is still
			// in range.
			kilnCodeEdt.setSelection(kilnUpper.length());

		}
	};

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		kilnCodeEdt = (EditText) findViewById(R.id.kilnCodeEdt);
		fiscalYearTv = (TextView) findViewById(R.id.fiscalyearTv);
		batchNoTv = (TextView) findViewById(R.id.currentkilncodeTv);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		remarksEdt = (EditText) findViewById(R.id.memoEdt);
		
		backbtn=(ImageButton) findViewById(R.id.left_img);
		backtext=(TextView) findViewById(R.id.back);
	}

	private String remarks;

	/**
	 * Runs on the save thread and sends the raw reply as message what=1 to handler, or what=0 with
	 * an error text to exceptionHandler if anything throws.
	 */
	private Runnable saveRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", shuttle_kilin_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "F_PM_0505");
				js.put("action", "SaveSKBatchNo");
				JSONObject data = new JSONObject();
				data.put("KilnCode", kilnCode);
				data.put("Remarks", remarks);

				// The payload goes as a JSON string inside the outer object, not as a nested
				// object.
				js.put("jsonData", data.toString());
				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction + "/DoAction",
						js.toString(),
						"application/json");
				Message m = new Message();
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
	};
	/**
	 * Handles failures from both runnables: closes the dialog, drops pending work and quits the
	 * current background looper, then shows the message from the bundle.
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
				Bundle b = msg.getData();
				String message = b.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Runs on the load thread; the reply goes to handler as what=0 under "shuttleKilnResult".
	 */
	private Runnable kilnCodeRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", shuttle_kilin_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "F_PM_0505");
				js.put("action", "GetAllKilntInfo");

				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction + "/DoAction",
						js.toString(),
						"application/json");
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("shuttleKilnResult", result);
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

	/**
	 * Created on the main thread, so both reply cases may update views; what=0 is the kiln list
	 * load and what=1 is the save.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Bundle b1 = msg.getData();
				String json1 = b1.getString("shuttleKilnResult");
				try {
					JSONObject obj = new JSONObject(json1);
					// Replies wrap their payload in "d" with Status, Message and, for a load, a
					// Result holding a JSON array as a string.
					JSONObject jobj = (JSONObject) obj.opt("d");
					int status = jobj.optInt("Status");
					String message = jobj.optString("Message");
					// The load thread is done once a reply is parsed this far, so it is quit
					// before the status is examined.
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					if (status == 0) {
						String result = jobj.optString("Result");
						// A Result that is not a JSON array throws here and lands in the catch
						// below, which shows the network error toast.
						JSONArray jarray = new JSONArray(result);
						if (jarray != null && jarray.length() > 0) {
							kilnCodeList = new ArrayList<KilnModel>();
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jobj1 = jarray.optJSONObject(i);
								// These locals hide the fields only inside the loop; after it,
								// kilnCode, fiscalYear and batchNo refer to the fields again.
								String kilnCode = jobj1
										.optString("KILNCODE");
								// optInt gives 0 for a missing value, so such a kiln shows year
								// and batch "0".
								int fiscalYear = jobj1.optInt("SK_DATE");
								int batchNo = jobj1
										.optInt("SK_BATCHNO");

								KilnModel km = new KilnModel();
								km.setKilinCode(kilnCode);
								km.setFiscalYear(String
										.valueOf(fiscalYear));
								km.setCurrentBatchNo(String
										.valueOf(batchNo));
								kilnCodeList.add(km);
							}
							// 填充数据
							if (!TextUtils.isEmpty(kilnCode)) {
								// setText runs before the lookup because it fires
								// afterTextChanged, which clears isKilnCodeValid; a match below
								// sets the flag again.
								kilnCodeEdt.setText(kilnCode);
								kilnCodeEdt.setSelection(kilnCode.length());
								boolean isExists = false;

								if (kilnCodeList != null
										&& kilnCodeList.size() > 0) {
									for (int i = 0; i < kilnCodeList.size(); i++) {
										KilnModel km = kilnCodeList
												.get(i);
										if (kilnCode.equals(km
												.getKilinCode())) {
											isExists = true;
											fiscalYear = km.getFiscalYear();
											batchNo = km
													.getCurrentBatchNo();
											break;
										}
									}
								}
								if (isExists) {
									isKilnCodeValid = true;
									fiscalYearTv.setText(fiscalYear);
									batchNoTv.setText(batchNo);
								} else {
									isKilnCodeValid = false;
									Toast.makeText(
											getApplicationContext(),
											"窑炉编码不存在", Toast.LENGTH_SHORT).show();
									kilnCodeEdt.setText("");
									// Clears the field too, so a saved code that is no longer
									// listed is not kept.
									kilnCode = "";
								}
							}
						}
					} else {
						// A non-zero Status is handed to the shared alert with the server's
						// message; the list is left as it was.
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showAlertDialog(status, message,
								ShuttleInKilinActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					Toast.makeText(getApplicationContext(), "网络连接异常",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				Bundle b2 = msg.getData();
				String json2 = b2.getString("result");
				// The dialog and save thread are closed before parsing, so they are released even
				// if the reply cannot be read.
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject obj = new JSONObject(json2);
					// Unlike the load case, getJSONObject throws when "d" is missing; the catch
					// only prints it, so nothing is shown.
					JSONObject jobj = obj.getJSONObject("d");
					int status = jobj.optInt("Status");
					String message = jobj.optString("Message");
					if (status == 0) {
						// Only a confirmed save updates the stored code that pre-fills the next
						// launch.
						Editor editor = preferences.edit();
						editor.putString("KilnCode", kilnCode);
						editor.commit();
						CommonUtil.playSound(getApplicationContext());
						Toast.makeText(getApplicationContext(), "上传成功",
								Toast.LENGTH_SHORT).show();
						// Closing the activity ends the flow; onDestroy then quits the looper of
						// mHandler again.
						ShuttleInKilinActivity.this.finish();
					} else {
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showAlertDialog(status, message,
								ShuttleInKilinActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};
}
