/*
 * Lets the user look up mould check records for one date, optionally narrowed by check number and
 * name, and hands a chosen record back to the calling screen. onCreate reads server and login
 * values from the "user" preferences. The search button checks the date, clears the old rows and
 * starts a new HandlerThread. On that thread a runnable posts a JSON request and parses the
 * "Table" array into inventoryInfoList. Results return to the UI thread through handler on success
 * or through exceptionHandler otherwise, and both close the progress dialog and stop the worker.
 * Tapping a row finishes the screen with result code 103 and the chosen InventoryInfo.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.braritra.adapter.InventorySearchAdapter;
import com.braritra.model.InventoryInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.TimePickerInfo;
import com.braritra.widget.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MouldInventorySearchActivity extends Activity {

	private String ServerAddress_ip;

	/**
	 * Placed after ":" in the request URL, so it supplies the port.
	 */
	private String ServerAddress_duankou;

	private String accountCode;

	private String inventorySearch_userCode;

	private String password;

	private String sessionkey;

	private EditText inventoryNoEdt;

	private EditText inventoryNameEdt;

	private EditText dateEdt;

	private Button search;

	/**
	 * Text in yyyy-MM-dd form, sent as both the begin and end date, so a search covers a single
	 * day.
	 */
	private String selectedDate;

	/**
	 * A new thread is created for each search and is quit by the result handlers or by onDestroy.
	 */
	private HandlerThread thread;

	private Handler mHandler;

	private WebClient client = null;

	/**
	 * Stays null until the worker fills a fresh list from a non-empty result; the adapter and the
	 * row click both read it.
	 */
	private List<InventoryInfo> inventoryInfoList = null;

	private SharedPreferences preferences;

	private TextView title;

	private ImageView dateImg;

	private MyListView inventoryList;

	private ImageButton backbtn;

	private TextView backtext;

	private InventorySearchAdapter adapter;

	/**
	 * Every search runnable locks this one object, so searches started in quick succession on
	 * separate threads run one after another.
	 */
	private Object obj = new Object();

	private View line;

	private String inventoryName;

	private String inventoryNo;

	/**
	 * Created with the activity on the main thread, so UpperCase runs there and may touch the
	 * view.
	 */
	private Handler upperH = new Handler();

	private String inventoryUpper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory_search);
		initView();

		title.setText("盘点查询");

		// Defaults to today, so searching without opening the picker still sends a date.
		selectedDate = CommonUtil.getCurrentDate();
		dateEdt.setText(selectedDate);

		// Missing keys read as empty strings.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou",
				"");
		accountCode = preferences.getString("AccountCode", "");
		inventorySearch_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		inventoryNoEdt.setFocusable(true);
		inventoryNoEdt.requestFocus();

		initDate();
		allListeners();
	}

	private void initView() {
		inventoryNoEdt = (EditText) findViewById(R.id.inventorytxt);
		inventoryNameEdt = (EditText) findViewById(R.id.inventoryNameTxt);
		dateEdt = (EditText) findViewById(R.id.datetxt);
		search = (Button) findViewById(R.id.inventorySearch);
		title = (TextView) findViewById(R.id.title);
		dateImg = (ImageView) findViewById(R.id.dateselector);
		inventoryList = (MyListView) findViewById(R.id.inventorylist);
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
		line = findViewById(R.id.inventoryline);

	}

	/**
	 * 异常处理
	 */
	Handler exceptionHandler = new Handler() {
		// what 0 means the server answered with a non-zero Status and shows an alert. what 1 means
		// an empty result or an exception and shows a toast. Both stop the worker looper so the
		// search thread ends.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b = msg.getData();
				int status = b.getInt("Status");
				String message = b.getString("Message");
				CommonUtil.showAlertDialog(status, message,
						MouldInventorySearchActivity.this);

				CommonUtil.setDefault(2, getApplicationContext());

				break;

			// 异常退出
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Message m = msg;
				Bundle b2 = m.getData();
				String errmsg = b2.getString("Message");
				CustomToast.showToast(getApplicationContext(), errmsg,
						2000);

				CommonUtil.setDefault(2, getApplicationContext());

				break;
			default:
				break;
			}
		}

	};

	private long timeMillis;
	private TimePickerInfo mTimePickerInfo;
	private Date mStartDate;

	/**
	 * Builds the picker once; each selection becomes selectedDate in yyyy-MM-dd form and fills the
	 * date field.
	 */
	private void initDate() {
		// 时间选择器对话框
		// 获取当前系统时间
		timeMillis = System.currentTimeMillis();
		// 时间选择器 ,获取并设置默认时间
		mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
		mTimePickerInfo.setCyclic(true);
		mTimePickerInfo.setCancelable(true);
		// 选定时间后调用
		mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onTimeSelect(Date date) {
				// Same pattern that the search button later checks with CommonUtil.checkDate.
				SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
				mStartDate = date;
				selectedDate = dateFormater.format(mStartDate);
				dateEdt.setText(selectedDate);
			}
		});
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

		inventoryNoEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each character from 97 to 122 ('a' to 'z') posts UpperCase 300 ms later, so
				// "ab1" posts it twice. The uppercase text that UpperCase sets fires this watcher
				// again but finds no lowercase letters, which ends the cycle.
				inventoryUpper = inventoryNoEdt.getText().toString();
				for (int i = 0; i < inventoryUpper.length(); i++) {
					if ((inventoryUpper.charAt(i) + 0 >= 97)
							&& (inventoryUpper.charAt(i) + 0 <= 122)) {
						upperH.postDelayed(UpperCase, 300);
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

		dateImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before any pick the picker opens at the time captured in initDate; after that it
				// opens at the last chosen date.
				if (mStartDate == null) {
					mTimePickerInfo.show(new Date(timeMillis));
				} else {
					mTimePickerInfo.show(mStartDate);
				}
			}
		});

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inventoryNo = inventoryNoEdt.getText().toString();
				// Reads the field rather than the picker value, so typed edits are searched too;
				// empty and wrongly formatted dates are rejected with a toast.
				selectedDate = dateEdt.getText().toString();
				if (TextUtils.isEmpty(selectedDate)) {
					CustomToast.showToast(getApplicationContext(), "请选择日期",
							2000);
				} else {
					boolean dateChecked = CommonUtil.checkDate(selectedDate,
							"yyyy-MM-dd");
					if (!dateChecked) {
						CustomToast.showToast(getApplicationContext(),
								"日期格式不正确", 2000);

					} else {

						inventoryName = inventoryNameEdt.getText().toString();
						ProcessDialogUtils
								.showProcessDialog(MouldInventorySearchActivity.this);

						if (inventoryInfoList != null
								&& inventoryInfoList.size() > 0) {
							// Removing the list from itself empties it; the adapter refresh hides
							// old rows while the new search runs.
							inventoryInfoList.removeAll(inventoryInfoList);
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}

						thread = null;
						// Priority 5. The earlier thread was already quit when its result was
						// handled.
						thread = new HandlerThread("inventoryThread", 5);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());

						InventorySearchRunnable inventorySearchRunnable = new InventorySearchRunnable(
								obj);
						mHandler.post(inventorySearchRunnable);
					}
				}
			}
		});

		inventoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (parent != null) {
					// position indexes inventoryInfoList, the list the adapter was built from.
					InventoryInfo in = inventoryInfoList.get(position);
					Intent result = new Intent();
					result.putExtra("inventory", in);
					// putExtra needs InventoryInfo to be Serializable or Parcelable.
					MouldInventorySearchActivity.this.setResult(103, result);
					finish();
				}
			}
		});
	}

	/**
	 * 消息处理Handler
	 */
	Handler handler = new Handler() {
		// On what 0 this quits the worker thread, shows the divider line and binds a new adapter
		// to the freshly built list.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (thread != null) {
					thread.quit();
				}
				line.setVisibility(View.VISIBLE);
				adapter = new InventorySearchAdapter(
						MouldInventorySearchActivity.this, inventoryInfoList);
				inventoryList.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};

	private class InventorySearchRunnable implements Runnable {

		private Object obj1;

		public InventorySearchRunnable(Object obj) {
			super();
			this.obj1 = obj;
		}

		@Override
		public void run() {
			// Holds the shared lock for the whole request and parse, so inventoryInfoList is never
			// rebuilt by two searches at once.
			synchronized (obj1) {
				try {
					client = new WebClient();

					JSONObject js1 = new JSONObject();
					js1.put("accountCode", accountCode);
					js1.put("userCode", inventorySearch_userCode);
					js1.put("userPassword", password);
					js1.put("sessionKey", sessionkey);

					JSONObject js2 = new JSONObject();
					js2.put("BeginDatePDA", selectedDate);
					js2.put("EndDatePDA", selectedDate);

					// Number and name filters are sent only when non-empty; otherwise only the
					// date limits the search.
					if (!TextUtils.isEmpty(inventoryNo)) {
						js2.put("InCheckedNo", inventoryNo);
					}

					if (!TextUtils.isEmpty(inventoryName)) {
						js2.put("InCheckedName", inventoryName);
					}

					js1.put("entity", js2);

					String result1 = client.doPost("http://"
							+ ServerAddress_ip + ":" + ServerAddress_duankou
							+ Constants.serverAction + "/GetAllMouldChecked",
							js1.toString(), "application/json");

					// The reply is wrapped in "d". A Status of 0 means success, and its "Result"
					// is itself a JSON string that is parsed a second time.
					JSONObject j1 = new JSONObject(result1);
					JSONObject j2 = j1.optJSONObject("d");
					int status = j2.optInt("Status");
					String message = j2.optString("Message");

					if (status == 0) {
						String result = j2.optString("Result");

						JSONObject j3 = new JSONObject(result);
						JSONArray jarray = j3.optJSONArray("Table");
						if (jarray != null && jarray.length() > 0) {
							inventoryInfoList = new ArrayList<InventoryInfo>();

							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jo = jarray.optJSONObject(i);

								InventoryInfo inventory = new InventoryInfo();
								// Read as a double and cast, so any fraction is cut off.
								int inventoryId = (int) jo
										.optDouble("CHECKEDID");
								String inventoryNo = jo.optString("CHECKEDNO");
								if (jo.has("CHECKNAME")) {
									String inventoryName = jo
											.getString("CHECKNAME");
									inventory.setInventoryName(inventoryName);
								}
								String remarks = jo.optString("REMARKS");
								String accountDate = jo.optString("ACCOUNTDATE");

								// Keeps only the first 10 characters; shorter values stay as they
								// are.
								if (accountDate.length() > 10) {
									accountDate = accountDate.substring(0, 10);
								}

								inventory.setInventoryId(inventoryId);
								inventory.setInventoryNo(inventoryNo);
								inventory.setAccountDate(accountDate);
								inventory.setRemarks(remarks);

								inventoryInfoList.add(inventory);
							}

							Message m = new Message();
							m.what = 0;
							// Sends what 0 to handler so the list is shown on the UI thread.
							handler.sendEmptyMessage(0);
						} else {
							// A missing or empty "Table" is reported as a missing check record
							// through a what 1 toast.
							Message m = new Message();
							m.what = 1;
							Bundle b = new Bundle();
							b.putString("Message", "盘点单不存在");
							m.setData(b);
							exceptionHandler.sendMessage(m);
						}

					} else {
						// Passes the server's Status and Message on for an alert.
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putInt("Status", status);
						b.putString("Message", message);
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}

				} catch (Exception e) {
					// Any failure lands here, whether network, JSON parsing or a missing "d"
					// object, and is reported as a network error toast.
					e.printStackTrace();
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("Message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}

	// 大写
	Runnable UpperCase = new Runnable() {

		@Override
		public void run() {
			// Moves the cursor to the end so typing continues after the replaced text.
			inventoryNoEdt.setText(inventoryUpper.toUpperCase());
			inventoryNoEdt.setSelection(inventoryUpper.length());
		}
	};

	@Override
	protected void onDestroy() {
		// Stops a search thread that is still running when the screen closes.
		if (thread != null) {
			thread.quit();
		}
		super.onDestroy();
	}

	/**
	 * 禁止系统变大字号影响
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// Runs on every getResources call and resets the whole configuration to defaults, not just
		// the font scale.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

}
