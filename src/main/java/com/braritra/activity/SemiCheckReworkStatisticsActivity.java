/*
 * Shows a daily semi-check rework count report. The user picks a production date and taps search,
 * and the activity posts a JSON request to the server's DoAction endpoint on a new background
 * HandlerThread, using login values read from the "user" SharedPreferences. The worker reports
 * back through one of two handlers built on the main thread. handler parses the reply into
 * statisticsList, which the adapter displays, and exceptionHandler reports a network failure. Both
 * handlers close the progress dialog, stop the worker's looper and re-enable the search button,
 * and the button's enabled state keeps a second search from starting while one is running.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.SemiCheckReworkStatisticsAdapter;
import com.braritra.model.SemiCheckReworkStatisticsModel;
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
 * 半检返工统计表页面
 * 
 */
public class SemiCheckReworkStatisticsActivity extends Activity {

	private ImageButton backbtn;

	private TextView backtext;
	
	private TextView title;
	
	// 返工统计列表
	private MyListView reworkStatisticsLst;
	
	private TextView tvWorkNo;
	
	// 生产日期
	private TextView dateTxt;

	private ImageView dateSelector;

	/**
	 * Date last chosen in the picker; it stays null until the first selection, and until then the
	 * picker opens at timeMillis instead.
	 */
	private Date mSelectedDate;

	private TimePickerInfo mTimePickerInfo;

	/**
	 * Set once in initDate to the time the screen was set up, and used only as the picker's
	 * starting point.
	 */
	private long timeMillis;

	/**
	 * Backing list shared with the adapter: it is cleared before each search and refilled by
	 * handler, so it must stay the same instance the adapter was built with.
	 */
	private List<SemiCheckReworkStatisticsModel> statisticsList;

	private SemiCheckReworkStatisticsAdapter adapter;

	// 搜索按钮
	private Button search;

	/**
	 * Worker thread and its handler are replaced on every search; both result handlers quit this
	 * looper so the thread can end.
	 */
	private HandlerThread thread;

	private Handler mHandler;

	private SharedPreferences preferences;

	// IP
	private String ServerAddress_ip;

	// 端口号
	private String ServerAddress_duankou;

	private String accountCode;

	// 当前登录的用户号
	private String reworkStatistiics_userCode;

	private String password;

	private String sessionkey;

	/**
	 * yyyy-MM-dd string sent as SemiReworkDate; it is written by the picker and by the search
	 * click, then read on the worker thread.
	 */
	private String selectedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_semi_check_rework_statistics);
		initView();
		// Missing keys fall back to empty strings, which are sent as they are in the request and
		// the URL.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences
				.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		reworkStatistiics_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// Start with the date CommonUtil supplies, so a search works without opening the picker.
		selectedDate = CommonUtil.getCurrentDate();	
		title.setText("半检返工统计表");
		tvWorkNo.setText(reworkStatistiics_userCode);
		dateTxt.setText(selectedDate);
		statisticsList = new ArrayList<SemiCheckReworkStatisticsModel>();
		// Creates mTimePickerInfo, which the date selector's click listener relies on.
		initDate();
		allListeners();
	}

	private void initView() {
		title = (TextView)findViewById(R.id.title);
		reworkStatisticsLst = (MyListView) findViewById(R.id.reworkStatisticsLst);
		tvWorkNo = (TextView) findViewById(R.id.tvWorkno);
		dateTxt = (TextView) findViewById(R.id.datetxt);
		dateSelector = (ImageView) findViewById(R.id.dateselector);
		search = (Button) findViewById(R.id.productSearch);
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
	}

	private void allListeners() {

		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		backtext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SemiCheckReworkStatisticsActivity.this.finish();
			}
		});

		dateSelector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Before any selection the picker opens at the time the screen was set up; after
				// that it reopens at the last chosen date.
				if (null == mSelectedDate) {
					mTimePickerInfo
							.show(new Date(timeMillis));
				} else {
					mTimePickerInfo.show(mSelectedDate);
				}
			}
		});

		// 查询
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// 获取日期
				selectedDate = dateTxt.getText().toString();
				if (TextUtils.isEmpty(selectedDate)) {
					CustomToast.showToast(getApplicationContext(), "请选择生产日期",
							2 * 1000);
				} else {
					// Empty the old rows at once so stale results are not shown while the new
					// request runs.
					if (null != statisticsList && statisticsList.size() > 0) {
						statisticsList.clear();
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					}
						ProcessDialogUtils
								.showProcessDialog(SemiCheckReworkStatisticsActivity.this);
						// The button stays disabled until a handler re-enables it, so extra taps
						// during a request start no new thread.
						if (search.isEnabled()) {
							search.setEnabled(false);
							thread = null;
							thread = new HandlerThread("productSearchThread",
									5);
							thread.start();
							mHandler = null;
							// Bound to the new thread's looper, so the network call runs off the
							// main thread.
							mHandler = new Handler(thread.getLooper());
							ProductSearchRunnable productSearchRunnable = new ProductSearchRunnable();
							mHandler.post(productSearchRunnable);
						}
					}
				}
		});
	}

	private void initDate() { 
		timeMillis = System.currentTimeMillis();
		mTimePickerInfo = new TimePickerInfo(this,
				TimePickerInfo.Type.YEAR_MONTH_DAY);
		mTimePickerInfo.setCyclic(true);
		mTimePickerInfo.setCancelable(true);

		mTimePickerInfo
				.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onTimeSelect(final Date date) {
						// Same pattern as the default date: four-digit year, then two-digit month
						// and day with leading zeros.
						SimpleDateFormat dateFormater = new SimpleDateFormat(
								"yyyy-MM-dd");
						mSelectedDate = date;
						selectedDate = dateFormater.format(mSelectedDate);
						dateTxt.setText(selectedDate);
					}
				});
	}

	/**
	 * Builds the request envelope from the stored credentials, the Report module and the
	 * GetSemiReworkDayCount action, then posts it and hands the raw reply to handler.
	 */
	private class ProductSearchRunnable implements Runnable {

		@Override
		public void run() {
			try {
				WebClient client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", reworkStatistiics_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "Report");
				js.put("action", "GetSemiReworkDayCount");
				JSONObject obj = new JSONObject();
				obj.put("SemiReworkDate", selectedDate);
				// jsonData holds the inner object serialised as a string, not as a nested JSON
				// object.
				js.put("jsonData", obj.toString());
				String result = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_duankou + Constants.serverAction
						+ "/DoAction", js.toString(), "application/json");
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				// The reply is passed on unparsed; parsing and list changes happen on the main
				// thread.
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
	}

	Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (null != mHandler) {
					// Dropping pending work and quitting the looper lets the worker thread finish.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				search.setEnabled(true);
				Bundle b1 = msg.getData();
				String message = b1.getString("message");
				CommonUtil.showRepeatDialog(message,
						SemiCheckReworkStatisticsActivity.this);
				break;
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (null != mHandler) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				search.setEnabled(true);
				Bundle b = msg.getData();
				String result = b.getString("result");
				try {
					JSONObject jo1 = new JSONObject(result);
					// The reply is expected as {"d":{"Status","Message","Result"}}, where Result
					// is itself a JSON string that is parsed again to reach the Table1 rows.
					JSONObject jo2 = jo1.optJSONObject("d");
					// optInt gives 0 when Status is absent, and 0 counts as success here.
					int status = jo2.optInt("Status");
					String message = jo2.optString("Message");
					if (0 == status) {
						String result2 = jo2.optString("Result");
						// An empty Result shows nothing and gives no toast.
						if (!TextUtils.isEmpty(result2)) {
							JSONObject resultObj = new JSONObject(result2);
							JSONArray tableArray = (JSONArray) resultObj
									.opt("Table1");
							if (null != tableArray && tableArray.length() > 0 ) {
								// Each row yields one model; a missing field becomes an empty
								// string through optString.
								for (int i = 0; i < tableArray.length(); i++) {
									JSONObject tableObj = tableArray
											.optJSONObject(i);
									String goodsCode = tableObj
											.optString("GOODSCODE");
									String goodsName = tableObj
											.optString("GOODSNAME");
									String goodsCount = tableObj
											.optString("GOODSCOUNT");
									SemiCheckReworkStatisticsModel statisticsModel = new SemiCheckReworkStatisticsModel();
									statisticsModel.setGoodsCode(goodsCode);
									statisticsModel.setGoodsName(goodsName);
									statisticsModel.setGoodsCount(goodsCount);
									statisticsList.add(statisticsModel);
								}
								// The adapter is created on the first non-empty result; later
								// results only refresh it, since they refill the same list.
								if (null == adapter) {
									adapter = new SemiCheckReworkStatisticsAdapter(
											SemiCheckReworkStatisticsActivity.this,
											statisticsList);
									reworkStatisticsLst.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else {
								// A missing or empty Table1 reports no data.
								Toast.makeText(
										SemiCheckReworkStatisticsActivity.this,
										"无数据", Toast.LENGTH_SHORT).show();
							}
						}

					} else {
						// Any non-zero status is passed with its message to the shared alert
						// dialog.
						CommonUtil.showAlertDialog(status, message,
								SemiCheckReworkStatisticsActivity.this);
					}

				} catch (Exception e) {
					e.printStackTrace();
					CommonUtil.showRepeatDialog("数据解析异常",
							SemiCheckReworkStatisticsActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};

}
