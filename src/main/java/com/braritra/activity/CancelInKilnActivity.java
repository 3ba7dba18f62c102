/*
 * Shows a form for a kiln code and a kiln car number and sends them to a server configured in the
 * "user" preferences. When the kiln field loses focus, kilnIsbnRunnable fetches the server's kiln
 * list and checks the entered code against it. On save, SaveRunnable posts the kiln code joined
 * with the car number and the procedure id. Both requests run on a HandlerThread held in
 * thread/mHandler; starting a new request quits the previous thread. Results return to the UI
 * thread through handler, using message codes 0, 1, 2 and 4.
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class CancelInKilnActivity extends Activity {

	private ImageView backImg;
	private TextView backText;
	private TextView title;
	private EditText etKilnCarCode;
	private EditText kilnEdt;
	private Button saveBtn;
	private WebClient client;
	private String kilnCarCode;
	private String kilncode;
	private String accountCode = "";
	private String cancelInKiln_userCode;
	private String userPassword = "";
	private String sessionKey = "";
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String kilnUpper;
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Filled by kilnIsbnRunnable from the server's KILNCODE values; nothing in this class clears
	 * it, so later validations add to the entries already there.
	 */
	private List<String> kilncodeList = new ArrayList<String>();
	private boolean kilnvalid;
	private SharedPreferences kilnshare;
	private SharedPreferences sp;
	private int proId;
	private String kiln;
	/**
	 * One lock object shared by every SaveRunnable, so two save requests never post at the same
	 * time.
	 */
	private Object obj = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_in_kiln);
		this.initView();
		title.setText("撤销入窑");
		// Credentials and server address are read only here; every request body and URL below is
		// built from these fields.
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = sp.getString("ServerAddress_ip", "");
		ServerAddress_duankou = sp.getString("ServerAddress_duankou", "");
		accountCode = sp.getString("AccountCode", "");
		cancelInKiln_userCode = sp.getString("UserCode", "");
		userPassword = sp.getString("UserPassword", "");
		sessionKey = sp.getString("SessionKey", "");
		kilnshare = getSharedPreferences("kiln", Context.MODE_PRIVATE);
		// The last kiln code that passed validation is shown upper-cased; focus goes to whichever
		// field still needs input.
		kiln = kilnshare.getString("kilncode", "").toUpperCase();
		kilnEdt.setText(kiln);
		if(TextUtils.isEmpty(kiln)){
			kilnEdt.setFocusable(true);
			kilnEdt.requestFocus();
		}else{
			etKilnCarCode.setFocusable(true);
			etKilnCarCode.requestFocus();
		}
		// The launching intent must carry extras, because getExtras() is dereferenced directly; if
		// "proId" is absent, getInt returns 0.
		proId = getIntent().getExtras().getInt("proId");
		this.allListener();
	}

	public void initView() {
		title = (TextView) findViewById(R.id.title);
		kilnEdt = (EditText) findViewById(R.id.kiln_code);
		etKilnCarCode = (EditText) findViewById(R.id.kiln_car_code);
		etKilnCarCode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		saveBtn = (Button) findViewById(R.id.save);
		backImg = (ImageView) findViewById(R.id.left_img);
		backText = (TextView) findViewById(R.id.back);
	}

	/**
	 * Created while the activity is constructed, so it posts UpperCase to the main thread where
	 * the EditText may be touched.
	 */
	private Handler h = new Handler();
	Runnable UpperCase = new Runnable() {

		@Override
		public void run() {
			// Calling setText fires onTextChanged again, but the text then has no lowercase
			// letters, so no further post is made.
			kilnEdt.setText(kilnUpper.toUpperCase());
			kilnEdt.setSelection(kilnUpper.length());
		}
	};

	public void allListener() {
		kilnEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				kilnUpper = kilnEdt.getText().toString();
				// Checks for ASCII 'a' to 'z' (97 to 122) and posts once per such character: "ab1"
				// posts UpperCase twice, and both runs set "AB1". The 300 ms delay lets typing
				// finish before the text is replaced.
				for (int i = 0; i < kilnUpper.length(); i++) {
					if (kilnUpper.charAt(i) + 0 >= 97
							&& kilnUpper.charAt(i) + 0 <= 122) {
						h.postDelayed(UpperCase, 300);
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

		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		kilnEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText e = (EditText) v;
				kilncode = e.getText().toString().trim();
				if (hasFocus == false) {
					if (TextUtils.isEmpty(kilncode)) {
						CustomToast.showToast(getApplicationContext(), "窑炉编码不能为空",
								2000);
					} else {
						ProcessDialogUtils
								.showProcessDialog(CancelInKilnActivity.this);
						// Quitting the old thread before creating a new one keeps only the latest
						// validation or save worker alive in thread/mHandler.
						if (thread != null) {
							thread.quit();
						}
						thread = new HandlerThread("kilncarnoThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						mHandler.post(kilnIsbnRunnable);
					}

				}

			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				kilncode = kilnEdt.getText().toString();
				kilncode = kilncode.trim();
				kilnCarCode = etKilnCarCode.getText().toString().trim();
				if (TextUtils.isEmpty(kilncode)) {
					CustomToast.showToast(getApplicationContext(), "窑炉编码不能为空",
							2000);
					kilnEdt.setFocusable(true);
					kilnEdt.requestFocus();
				} else {
					// trim() never returns null, so in practice only the empty check decides this
					// branch.
					if (kilnCarCode.equals("") || kilnCarCode == null) {
						CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空",
								2000);
						etKilnCarCode.setFocusable(true);
						etKilnCarCode.requestFocus();
					} else {
						// The field now holds the combined code that SaveRunnable sends, for
						// example kiln "K01" and car "123" give "K01123".
						kilnCarCode = kilncode + kilnCarCode;
						ProcessDialogUtils
								.showProcessDialog(CancelInKilnActivity.this);
						// The disabled button blocks a second save until handler re-enables it in
						// case 2 or case 4.
						if (saveBtn.isEnabled()) {
							saveBtn.setEnabled(false);
							if (thread != null) {
								thread.quit();
							}
							thread = new HandlerThread("saveThread",
									Thread.NORM_PRIORITY);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							Runnable saveRunnable = new SaveRunnable(obj);
							mHandler.post(saveRunnable);

						}
					}
				}
			}

		});
	}

	/**
	 * Posts the credentials to GetAllKilntInfo and reads "d". If Status is 0, it parses Result, a
	 * JSON array encoded as a string, and collects each KILNCODE. A match sends message 1; no
	 * match or a nonzero status sends message 0; any exception sends message 4.
	 */
	private Runnable kilnIsbnRunnable = new Runnable() {

		@Override
		public void run() {
			client = new WebClient();
			try {
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", cancelInKiln_userCode);
				js.put("userPassword", userPassword);
				js.put("sessionKey", sessionKey);
				String result = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_duankou + Constants.serverAction
						+ "/GetAllKilntInfo", js.toString(), "application/json");
				// 1、获得下行数据对象
				JSONObject j = new JSONObject(result);

				// 得到data数据
				JSONObject j1 = (JSONObject) j.opt("d");
				// optInt yields 0 when Status is missing, so a missing Status takes the success
				// branch.
				int status = j1.optInt("Status");
				String message = j1.optString("Message");

				// 2、业务逻辑判断
				if (0 == status) {
					String result1 = j1.optString("Result");
					JSONArray jarray = new JSONArray(result1);
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jo = (JSONObject) jarray.opt(i);
						// This local kilncode exists only inside the loop; the comparison below
						// uses the field set from the kiln input.
						String kilncode = jo.optString("KILNCODE");
						kilncodeList.add(kilncode);
					}
					boolean b = CommonUtil.CompareKilncode(kilncode,
							kilncodeList);
					if (b) {
						kilnvalid = true;
						SharedPreferences.Editor editor = kilnshare.edit();
						// Stores the accepted code so onCreate can prefill it the next time the
						// screen opens.
						editor.putString("kilncode", kilncode);
						editor.commit();
						Message m = new Message();
						m.what = 1;
						handler.sendMessage(m);
					} else {
						kilnvalid = false;
						Message m = new Message();
						m.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("message", "窑炉编码不正确");
						m.setData(bundle);
						handler.sendMessage(m);
					}
				} else {
					Message m = new Message();
					m.what = 0;
					Bundle bundle = new Bundle();
					bundle.putInt("status", status);
					bundle.putString("message", message);
					m.setData(bundle);
					handler.sendMessage(m);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 4;
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络连接异常");
				m.setData(bundle);
				handler.sendMessage(m);
			}

		}

	};
	/**
	 * Built on the main thread, so handleMessage runs there. Cases 0, 1, 2 and 4 all close the
	 * progress dialog; cases 0, 1 and 4 always stop the worker looper, and case 2 stops it after
	 * parsing the response.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (null != mHandler) {
					mHandler.removeCallbacksAndMessages(null);
					// Quitting the looper ends the HandlerThread, because each request gets a
					// fresh thread anyway.
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				// A rejected or failed validation clears the kiln field so the user must enter it
				// again.
				kilnEdt.setText("");
				kilnEdt.setFocusable(true);
				kilnEdt.requestFocus();
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (null != mHandler) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				String result = msg.getData().getString("result");
				// The save result re-enables the button before parsing, so a malformed response
				// does not leave saving locked.
				saveBtn.setEnabled(true);
				try {
					JSONObject j = new JSONObject(result);
					JSONObject jo1 = j.getJSONObject("d");
					int status = jo1.optInt("Status");
					// The car number is cleared after every save response, success or not, ready
					// for the next car.
					etKilnCarCode.setText("");					
					String kilncode = kilnEdt.getText().toString();
					if(TextUtils.isEmpty(kilncode)){
						kilnEdt.setFocusable(true);
						kilnEdt.requestFocus();
					}else{
						etKilnCarCode.setFocusable(true);
						etKilnCarCode.requestFocus();
					}
					
					if (status == 0) {
						CustomToast.showToast(getApplicationContext(), "上传成功",
								2000);
						CommonUtil.playSound(getApplicationContext());
					} else {
						String errormsg = jo1.optString("Message");
						// Nonzero status shows the server message through CommonUtil; the kiln
						// field keeps its value.
						CommonUtil.showAlertDialog(status, errormsg,
								CancelInKilnActivity.this);
						CommonUtil.setDefault(2,
								getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Json数据异常",
							Toast.LENGTH_SHORT).show();
				}
				if (null != mHandler) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				if (null != mHandler) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Case 4 comes from both runnables, so the save button is re-enabled here even
				// after a validation failure.
				saveBtn.setEnabled(true);
				String inConnectionMsg = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), inConnectionMsg,
						2000);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the save HandlerThread. It reads the combined kilnCarCode and proId set on the UI
	 * thread and passes the raw response string to handler as message 2.
	 */
	private class SaveRunnable implements Runnable {
		private Object obj;

		public SaveRunnable(Object obj) {
			this.obj = obj;
		}

		@Override
		public void run() {
			// Holding the shared lock means a save posted on a new thread waits until any earlier
			// save has finished its request.
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", cancelInKiln_userCode);
					js.put("userPassword", userPassword);
					js.put("sessionKey", sessionKey);
					js.put("kilncarcode", kilnCarCode);
					js.put("procedureid", proId);
					String result = client.doPost("http://" + ServerAddress_ip
							+ ":" + ServerAddress_duankou
							+ Constants.serverAction
							+ "/CheckKilnCarByIntoCar2", js.toString(),
							"application/json");
					Message m = new Message();
					m.what = 2;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					m.setData(bundle);
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 4;
					Bundle bundle = new Bundle();
					bundle.putString("message", "网络连接异常");
					m.setData(bundle);
					handler.sendMessage(m);
				}

			}
		}

	}

	/**
	 * Every call resets the resources' configuration to defaults, so settings such as font scale
	 * revert to their default values for this screen.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;

	}

	/**
	 * 菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning true makes the inflated menu visible.
		getMenuInflater().inflate(R.menu.cancel_in_kiln, menu);
		return true;
	}

}
