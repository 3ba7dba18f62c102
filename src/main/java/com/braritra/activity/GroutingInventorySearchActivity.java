/*
 * Lets the user look up inventory-check records by number, name and date, and hands the chosen
 * record back to the calling screen. Pressing search validates the date, opens a progress dialog
 * and starts a new HandlerThread, where a runnable posts a JSON query to the server. That runnable
 * fills the shared result list and messages one of two main-thread handlers. Those handlers close
 * the dialog, quit the worker looper, and either bind the list to the adapter or show an error.
 * Tapping a row finishes the activity with result code 103 and the record as an extra.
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

/**
 * 勾缝盘点单查询界面
 */
public class GroutingInventorySearchActivity extends Activity {
	private EditText inventoryNoEdt, inventoryNameEdt, dateEdt;
	private Button search;
	private TextView title;
	private ImageButton backbtn;
	private ImageView dateImg;
	private TextView backtext;
	private MyListView inventoryList;
	private View line;
	private SharedPreferences preferences = null;
	private WebClient client = null;
	/**
	 * Replaced by a new list on the worker thread only when the server returns rows; the UI
	 * handler and the item-click listener read it afterwards on the main thread.
	 */
	private List<InventoryInfo> inventoryInfoList = null;
	/**
	 * Lock shared by every search runnable, so two searches started in quick succession run their
	 * requests one after the other.
	 */
	private Object obj = new Object();
	private HandlerThread thread;
	private InventorySearchAdapter adapter;
	private Handler upperH = new Handler();
	/**
	 * Captured once in initDate and used as the picker's starting date until the user has picked
	 * one.
	 */
	private long timeMillis;
	private String ServerAddress_ip, ServerAddress_duankou, accountCode,
			password, sessionkey, inventorySearch_userCode, selectedDate,
			inventoryUpper, inventoryNo, inventoryName;
	private TimePickerInfo mTimePickerInfo;
	private Date mStartDate;
	/**
	 * Bound to the looper of the latest search thread; both result handlers quit that looper once
	 * a search ends.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory_search);
		initView();
		title.setText("盘点查询");
		// Starts with today's date so a search can run without opening the picker.
		selectedDate = CommonUtil.getCurrentDate();
		dateEdt.setText(selectedDate);
		// Any missing key yields an empty string, which is then sent as is in the request URL and
		// body.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString(
				"ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		inventorySearch_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// 盘点单号输入框获得焦点
		inventoryNoEdt.setFocusable(true);
		inventoryNoEdt.requestFocus();
		initDate();
		allListeners();
	}

	/**
	 * 初始化控件
	 */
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
	 * 初始化选择日期
	 */
	private void initDate() {
		timeMillis = System.currentTimeMillis();
		mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
		mTimePickerInfo.setCyclic(true);
		mTimePickerInfo.setCancelable(true);
		// 时间选择后回调
		mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
					@Override
					@SuppressLint("SimpleDateFormat")
					public void onTimeSelect(Date date) {
						SimpleDateFormat dateFormater = new SimpleDateFormat(
								"yyyy-MM-dd");
						mStartDate = date;
						selectedDate = dateFormater.format(mStartDate);
						dateEdt.setText(selectedDate);
					}
				});
	}

	/**
	 * 点击事件监听器
	 */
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
				// Codes 97 to 122 are ASCII 'a' to 'z'. One delayed uppercase task is posted per
				// lowercase character, so "ab1" posts two. The runnable's setText fires this
				// watcher again, but the uppercased text has no lowercase letters, so nothing more
				// is posted.
				inventoryUpper = inventoryNoEdt.getText().toString();
				// 判断输入的字母中是否有小写
				for (int i = 0; i < inventoryUpper.length(); i++) {
					if (inventoryUpper.charAt(i) + 0 >= 97
							&& inventoryUpper.charAt(i) + 0 <= 122) {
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
				if(mStartDate == null) {
					mTimePickerInfo.show(new Date(timeMillis));
				} else {
					mTimePickerInfo.show(mStartDate);
				}
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: an empty date shows a toast, then a bad format shows a
				// toast, and only after both pass does the request start.
				inventoryNo = inventoryNoEdt.getText().toString();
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
								.showProcessDialog(GroutingInventorySearchActivity.this);
						// Empties the old results and notifies the adapter, so stale rows vanish
						// while the new query runs.
						if (inventoryInfoList != null
								&& inventoryInfoList.size() > 0) {
							inventoryInfoList
									.removeAll(inventoryInfoList);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						thread = null;
						// Each search gets its own HandlerThread, and mHandler is replaced by a
						// handler on its looper. The runnable then runs off the main thread.
						thread = new HandlerThread("inventoryThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						/**
						 * 序列化任务，防止出现数据混乱错误
						 */
						GroutingInventorySearchRunnable inventorySearchRunnable = new GroutingInventorySearchRunnable(
								obj);
						mHandler.post(inventorySearchRunnable);
					}
				}
			}
		});
		// ListView的Item点击事件
		inventoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (parent != null) {
					// The position indexes inventoryInfoList, the same list given to the adapter
					// in the success handler. Putting the object as an extra needs it to be
					// Serializable or Parcelable.
					InventoryInfo in = inventoryInfoList
							.get(position);
					Intent result = new Intent();
					result.putExtra("inventory", in);
					setResult(103, result);
					finish();
				}
			}
		});
	}

	/**
	 * 将接口查询出来的数据显示到ListView上，被选中后，盘点单的相关信息回传给上一界面
	 */
	Handler handler = new Handler() {
		// Created with the no-argument constructor during field initialization, so it runs on the
		// main thread's looper. Case 0 is the only case acted on, and it is sent only after rows
		// were parsed.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// The divider is shown only once results exist.
				line.setVisibility(View.VISIBLE);
				adapter = new InventorySearchAdapter(
						GroutingInventorySearchActivity.this, inventoryInfoList);
				inventoryList.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 小写英文字母，转变为大写的Runnable
	 */
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			// Writing the text moves the cursor to the start, so setSelection puts it back at the
			// end of the entry.
			inventoryNoEdt.setText(inventoryUpper.toUpperCase());
			inventoryNoEdt.setSelection(inventoryUpper.length());
		}
	};

	/**
	 * 根据条件调用服务端接口，返回盘点单的所有信息给客户端
	 */
	private class GroutingInventorySearchRunnable implements Runnable {
		private Object obj;

		public GroutingInventorySearchRunnable(Object obj) {
			this.obj = obj;
		}

		@Override
		public void run() {
			// Holding the shared lock keeps one request and its write to inventoryInfoList from
			// overlapping another.
			synchronized (obj) {
				try {
					client = new WebClient();
					// The outer object carries the stored credentials and the inner entity carries
					// the filters. Begin and end date are both the selected date, so the query
					// covers that single day.
					JSONObject js1 = new JSONObject();
					js1.put("accountCode", accountCode);
					js1.put("userCode", inventorySearch_userCode);
					js1.put("userPassword", password);
					js1.put("sessionKey", sessionkey);
					// 内部实体类
					JSONObject js2 = new JSONObject();
					js2.put("BeginDatePDA", selectedDate);
					js2.put("EndDatePDA", selectedDate);
					// Optional filters are left out of the entity when their fields are empty.
					if (!TextUtils.isEmpty(inventoryNo)) {
						js2.put("InCheckedNo", inventoryNo);
					}
					if (!TextUtils.isEmpty(inventoryName)) {
						js2.put("InCheckedName", inventoryName);
					}
					js1.put("entity", js2);
					String result1 = client.doPost(
							"http://" + ServerAddress_ip + ":"
									+ ServerAddress_duankou + Constants.serverAction
									+ "/GetAllGBChecked", js1.toString(),
							"application/json");
					// 得到请求结果
					JSONObject j1 = new JSONObject(result1);
					// 获得相应数据
					JSONObject j2 = j1.optJSONObject("d");
					int status = j2.optInt("Status");
					String message = j2.optString("Message");
					if (status == 0) {
						// 获得json，继续解析字段
						String result = j2.optString("Result");
						JSONObject j3 = new JSONObject(result);
						JSONArray jarray = j3.optJSONArray("Table");
						if (jarray != null && jarray.length() > 0) {
							inventoryInfoList = new ArrayList<InventoryInfo>();
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jo = jarray.optJSONObject(i);
								InventoryInfo inventory = new InventoryInfo();
								// The id is read as a double and cast, so 12.0 gives 12. A missing
								// key gives NaN, which casts to 0.
								int inventoryId = (int) jo
										.optDouble("GBCHECKEDID");
								String inventoryNo = jo.optString("GBCHECKEDNO");
								String inventoryName = null;
								// The name is set only when the key exists, so rows without it
								// keep the model's default name.
								if (jo.has("GBCHECKNAME")) {
									inventoryName = jo.getString("GBCHECKNAME");
									inventory.setInventoryName(inventoryName);
								}
								String remarks = jo.optString("REMARKS");
								String accountDate = jo.optString("ACCOUNTDATE");
								accountDate = CommonUtil
										.commonDateConverter(accountDate);
								inventory.setInventoryId(inventoryId);
								inventory.setInventoryNo(inventoryNo);
								inventory.setAccountDate(accountDate);
								inventory.setRemarks(remarks);
								inventoryInfoList.add(inventory);
							}
							Message m = new Message();
							m.what = 0;
							// The success path sends what 0 to handler, which binds the new list.
							handler.sendEmptyMessage(0);
						} else {
							Message m = new Message();
							m.what = 1;
							Bundle b = new Bundle();
							b.putString("Message", "盘点单不存在");
							m.setData(b);
							exceptionHandler.sendMessage(m);
						}
					} else {
						// A non-zero status goes to case 0 with both Status and Message, which
						// shows an alert dialog instead of a toast.
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putInt("Status", status);
						b.putString("Message", message);
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}
				} catch (Exception e) {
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

	/**
	 * 判断是否有异常，进行提示，关闭ProcessDilog操作
	 */
	Handler exceptionHandler = new Handler() {
		// Both cases close the dialog, clear and quit the worker looper, and call
		// CommonUtil.setDefault(2, ...). Case 0 shows an alert carrying the server status, and
		// case 1 shows a two-second toast.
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
						GroutingInventorySearchActivity.this);
				CommonUtil.setDefault(2, getApplicationContext());
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b2 = msg.getData();
				String message1 = b2.getString("Message");
				CustomToast.showToast(getApplicationContext(), message1,
						2000);
				CommonUtil.setDefault(2, getApplicationContext());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each call applies a default Configuration to the shared resources before returning them.
	 * This resets settings such as the font scale to 1.0, so the layout ignores the user's system
	 * font size.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
}
