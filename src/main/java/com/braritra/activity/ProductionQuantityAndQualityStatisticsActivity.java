/*
 * Shows a query screen where the user picks a report data source, a date and a production work
 * number, then fetches production quantity and quality tables from a server and fills two lists
 * with them. On creation it reads server and login values from the "user" SharedPreferences and
 * loads the data source list on a background HandlerThread. Each network call runs as a Runnable
 * posted to mHandler on a fresh worker HandlerThread. The result returns to the main thread
 * through handler (what 0 for sources, 1 for search results), or through exceptionHandler when the
 * call throws. Both handlers close the progress dialog, quit the worker looper and re-enable the
 * search button, and both ignore messages once destroyed is set.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.DataSourceSpinnerAdapter;
import com.braritra.adapter.ProductQualityListAdapter;
import com.braritra.adapter.ProductQuantityListAdapter;
import com.braritra.model.ProductQuality;
import com.braritra.model.ProductionQuantity;
import com.braritra.model.ReportSource;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产量&质量统计表查询这页面
 *
 */
public class ProductionQuantityAndQualityStatisticsActivity extends Activity {

	private TextView title;
	private MyListView productionQuantityList, productlist;
	private TextView dateTxt;
	private ImageView dateSelector;
	private Button search;
	private ImageButton backbtn;
	private TextView backtext;
	/**
	 * Worker thread for network calls; a new one is started in onCreate and again for each
	 * accepted search, and the field keeps only the latest.
	 */
	private HandlerThread thread;
	/**
	 * Stays null until the user confirms a date in the picker; the picker then reopens at this
	 * date instead of at timeMillis.
	 */
	private Date mSelectedDate;
	private SharedPreferences preferences;
	/**
	 * Connection and login strings are copied from preferences once in onCreate and read later by
	 * the runnables on the worker thread. selectedDate holds the date text sent as "date", and
	 * userUpper holds the latest work number text for UpperCase.
	 */
	private String ServerAddress_ip, ServerAddress_duankou, accountCode,
			qualityAnalysis_userCode, password, sessionkey, selectedDate, userUpper;
	private TimePickerInfo mTimePickerInfo;
	private long timeMillis;
	/**
	 * Index 0 is always the "请选择数据来源" placeholder; server rows follow from index 1.
	 */
	private List<ReportSource> reportSourceList;
	private DataSourceSpinnerAdapter adapter = null;
	private Spinner sourcespinner;
	/**
	 * Bound to the looper of the current worker thread; the result handlers quit that looper once
	 * a reply arrives.
	 */
	private Handler mHandler;
	private ReportSource source;
	/**
	 * Shared lock handed to every ProductSearchRunnable, so the bodies of two searches never run
	 * at the same time even on different worker threads.
	 */
	private Object obj = new Object();
	private String workno;
	private EditText worknoEdt;
	/**
	 * Both lists stay null until a search returns rows for the matching table.
	 */
	private List<ProductionQuantity> quantityList = null;
	private List<ProductQuality> qualityList = null;
	private ProductQuantityListAdapter quantityAdapter = null;
	private ProductQualityListAdapter qualityAdapter = null;

	private Handler upperH = new Handler();
	/**
	 * Set in onDestroy so that replies arriving later from worker threads are dropped instead of
	 * touching a finished activity.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_production_quantity_and_quality_statistics);
		// Widgets must be bound before the lines below write to them.
		initView();

		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences
				.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		qualityAnalysis_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// Defaults to today; the search reads the date back from dateTxt, not from this field.
		selectedDate = CommonUtil.getCurrentDate();// 把日期设置为当天

		title.setText("产量&质量统计表");

		worknoEdt.setText(qualityAnalysis_userCode);
		// Prefills the work number with the logged-in user code and places the cursor at its end.
		worknoEdt.setSelection(qualityAnalysis_userCode.length());

		dateTxt.setText(selectedDate);

		initDate(); //初始化日期

		thread = null;

		thread = new HandlerThread("sourceThread", Thread.NORM_PRIORITY);
		thread.start();

		mHandler = null;

		mHandler = new Handler(thread.getLooper());
		// Starts loading the data sources; a successful reply reaches handler with what 0.
		mHandler.post(sourceRunnable);

		allListeners();

	}

	/**
	 * 控件获取
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		productionQuantityList = (MyListView) findViewById(R.id.productquantitylist);
		productlist = (MyListView) findViewById(R.id.productlist);
		dateTxt = (TextView) findViewById(R.id.datetxt);
		dateSelector = (ImageView) findViewById(R.id.dateselector);
		search = (Button) findViewById(R.id.productSearch);
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
		sourcespinner = (Spinner) findViewById(R.id.sourcetxt);
		worknoEdt = (EditText) findViewById(R.id.worknotxt);
	}
	
	/**
	 * 初始化日期
	 */
	private void initDate() {
		// Snapshot of the current time, used as the picker's start date while no date has been
		// chosen.
		timeMillis = System.currentTimeMillis();//获取系统当前时间戳
		// 时间选择器
		mTimePickerInfo = new TimePickerInfo(this,
				TimePickerInfo.Type.YEAR_MONTH_DAY);

		mTimePickerInfo.setCyclic(true);// 循环滚动
		mTimePickerInfo.setCancelable(true);// 点击外部可以取消
		// 时间选择后回调
		mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onTimeSelect(Date date) {
				// Formats the picked date as a four-digit year, two-digit month and two-digit day
				// joined by hyphens, which is the text shown and later sent to the server.
				SimpleDateFormat dateFormater = new SimpleDateFormat(
						"yyyy-MM-dd");
				mSelectedDate = date;
				selectedDate = dateFormater.format(mSelectedDate);
				dateTxt.setText(selectedDate);
			}
		});
	}

	/**
	 * 所有监听
	 */
	private void allListeners( ) {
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

		dateSelector.setOnClickListener(new View.OnClickListener() {// 时间控件监听事件
					@Override
					public void onClick(View v) {
						if (null == mSelectedDate) {
							mTimePickerInfo.show(new Date(timeMillis));
						} else {
							mTimePickerInfo.show(mSelectedDate);
						}
					}
				});

		// 输入框监听
		worknoEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Character codes 97 to 122 are ASCII 'a' to 'z'. Each lowercase letter posts
				// UpperCase again after 300 ms, so "ab1" posts it twice. Once UpperCase sets the
				// upper-cased text, this watcher fires again, finds no lowercase letters and posts
				// nothing.
				userUpper = worknoEdt.getText().toString();

				for (int i = 0; i < userUpper.length(); i++) {
					if (userUpper.charAt(i) + 0 >= 97
							&& userUpper.charAt(i) + 0 <= 122) {
						// 开启Handler，延迟0.3秒执行转换大写的方法UpperCase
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

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: non-empty work number, a selected source, a source
				// other than the placeholder, then a non-empty date. Only when all pass is a query
				// started.
				workno = worknoEdt.getText().toString();

				if (TextUtils.isEmpty(workno)) {
					CustomToast.showToast(
							getApplicationContext(), "生产工号不能为空",
							2000);
				} else {

					// Removes line breaks, for example "A01\n" becomes "A01": trim drops those at
					// the ends, then replaceAll drops any left inside.
					if (workno.contains("\n")) {
						workno = workno.trim().replaceAll("\\n", "");
					}

					source = (ReportSource) sourcespinner
							.getSelectedItem();

					if (source == null) {
						CustomToast.showToast(
								getApplicationContext(), "数据来源名称不能为空",
								2000);
					} else {

						// The placeholder is recognised only by its name, so a server source with
						// this same name would also be rejected.
						if (source.getReportSourceName().equals("请选择数据来源")) {							
							CustomToast.showToast(
									getApplicationContext(), "请选择数据来源",
									2000);
						} else {
							selectedDate = dateTxt.getText().toString();

							if (TextUtils.isEmpty(selectedDate)) {
								CustomToast.showToast(
										getApplicationContext(), "请选择生产日期",
										2000);
							} else {

								// Empties the previous results before the new query, so stale rows
								// do not stay visible while it runs or after it fails.
								if (quantityList != null
										&& quantityList.size() > 0) {
									quantityList.clear();
									if (quantityAdapter != null) {
										quantityAdapter.notifyDataSetChanged();
									}
								}

								if (qualityList != null
										&& qualityList.size() > 0) {
									qualityList.clear();
									if (qualityAdapter != null) {
										qualityAdapter.notifyDataSetChanged();
									}
								}

								if (qualityList != null
										&& qualityList.size() > 0) {
									qualityList.clear();
									if (qualityAdapter != null) {
										qualityAdapter.notifyDataSetChanged();
									}
								}

								// The dialog is closed by handler or exceptionHandler when the
								// worker reports back.
								ProcessDialogUtils.showProcessDialog(
										ProductionQuantityAndQualityStatisticsActivity.this);

								// A disabled button means a search is in flight; it is enabled
								// again only in handler case 1 or in exceptionHandler.
								if (search.isEnabled()) {
									search.setEnabled(false);

									thread = null;

									thread = new HandlerThread(
											"productSearchThread",
											Thread.NORM_PRIORITY);
									thread.start();

									mHandler = null;

									mHandler = new Handler(thread.getLooper());

									// The runnable reads the activity fields when it runs, so it
									// sends the values set just above.
									ProductSearchRunnable productSearchRunnable = new ProductSearchRunnable(
											obj);

									mHandler.post(productSearchRunnable);
								}
							}
						}
					}
				}
			}
		});
	}
	
	@Override
	public Resources getResources() {
		// Each call resets the Resources configuration to Configuration defaults, such as a font
		// scale of 1, before returning it, so system settings like a larger font scale do not
		// apply to this screen.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());

		return res;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.production_quantity_and_quality_statistics, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Set before anything else so that any messages still queued are ignored by both handlers.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		exceptionHandler.removeCallbacksAndMessages(null);
		upperH.removeCallbacksAndMessages(null);
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			// Quitting the looper ends the worker thread if a request is still pending.
			mHandler.getLooper().quit();
		}
		ProcessDialogUtils.closeProgressDilog();
		super.onDestroy();
	}

	/**
	 * 查询数据的子线程 定义内部类，实现Runnable接口
	 */
	private class ProductSearchRunnable implements Runnable {
		/**
		 * The lock object shared with the activity.
		 */
		private Object obj;

		public ProductSearchRunnable(Object obj) {
			this.obj = obj;
		}

		@Override
		public void run() {
			// Holding the lock for the whole request serializes concurrent searches.
			synchronized (obj) {
				try {
					WebClient client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", qualityAnalysis_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("date", selectedDate);
					// Source was taken from the spinner on the main thread before this runnable
					// was posted.
					js.put("rptSProcedureID", source.getReportSourceId());// 数据来源id
					js.put("workcode", workno);// 生产工号
					String result = client.doPost("http://" + ServerAddress_ip
							+ ":" + ServerAddress_duankou + Constants.serverAction
							+ "/GetFP00002Data", js.toString(), "application/json");
					Message m = new Message();
					// what 1 routes the reply to the search-result branch of handler.
					m.what = 1;

					Bundle b = new Bundle();
					b.putString("result", result);
					m.setData(b);
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();

					Message m = new Message();
					m.what = 1;

					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}

	/**
	 * 加载数据来源的线程
	 */
	private Runnable sourceRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				WebClient client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", qualityAnalysis_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetRptProcedureModule", js.toString(),
						"application/json");
				Message m = new Message();
				// what 0 routes the reply to the data-source branch of handler.
				m.what = 0;

				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();

				Message m = new Message();
				// A failed source load also goes to exceptionHandler, which re-enables search and
				// shows the message.
				m.what = 1;

				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	};

	/**
	 * Created without an explicit Looper, so it uses the looper of the thread that builds the
	 * activity, the main thread, and may update views.
	 */
	Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case 1:
				ProcessDialogUtils.closeProgressDilog();

				// Stops the worker thread that sent the failure.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);// 传入null，取消所有Handler发出的消息
					mHandler.getLooper().quit();// 退出子线程的消息循环
				}
				search.setEnabled(true);
				String message1 = msg.getData().getString("message");
				// Shows the "message" text taken from the failure Bundle.
				CommonUtil.showRepeatDialog(message1,
						ProductionQuantityAndQualityStatisticsActivity.this);
				break;

			}
		}
	};

	/**
	 * 执行转换大写的方法
	 */
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			// Replaces the field with the upper-cased text and moves the cursor to its end; it
			// runs on the main thread through upperH.
			worknoEdt.setText(userUpper.toUpperCase());
			worknoEdt.setSelection(userUpper.length());
		}
	};

	/**
	 * 用于数据来源控件改变数据，以及查询生产数据
	 */
	Handler handler = new Handler() {
		// Parses server replies on the main thread: what 0 fills the source spinner and what 1
		// fills the two result lists.
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();

				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b = msg.getData();
				String result = b.getString("result");
				try {
					// The reply has the shape {"d":{"Status","Message","Result"}}, where Result is
					// itself a JSON string and is parsed a second time into tables.
					JSONObject response = new JSONObject(result);
					JSONObject data = response.getJSONObject("d");
					int status = data.optInt("Status");
					String message = data.optString("Message");

					if (status == 0) {
						/* 执行成功 */
						String resultJson = data.optString("Result");
						JSONObject tables = new JSONObject(resultJson);
						JSONArray sourceTable = tables.optJSONArray("Table1");

						// 定义数据来源集合
						reportSourceList = new ArrayList<ReportSource>();

						// 初始化数据来源
						ReportSource placeholder = new ReportSource();
						// Placeholder entry with id 0, shown first so the user must choose a real
						// source.
						placeholder.setReportSourceId(0);
						placeholder.setReportSourceCode("0");
						placeholder.setReportSourceName("请选择数据来源");
						reportSourceList.add(placeholder);

						if (sourceTable != null && sourceTable.length() > 0) {
							for (int i = 0; i < sourceTable.length(); i++) {
								JSONObject row = sourceTable.optJSONObject(i);
								// The id is read as a double and truncated: 12.0 becomes 12, and a
								// missing field gives NaN, which the cast turns into 0.
								int rptProcedureId = (int) row
										.optDouble("SPROCEDUREID");
								String rptProcedureCode = row
										.optString("RPTPROCEDURECODE");
								String rptProcedureName = row
										.optString("RPTPROCEDURENAME");
								ReportSource rs = new ReportSource();
								rs.setReportSourceId(rptProcedureId);
								rs.setReportSourceCode(rptProcedureCode);
								rs.setReportSourceName(rptProcedureName);

								reportSourceList.add(rs);
							}

							adapter = new DataSourceSpinnerAdapter(
									ProductionQuantityAndQualityStatisticsActivity.this, reportSourceList);
							sourcespinner.setAdapter(adapter);

							// Preselects the first server source rather than the placeholder.
							if (reportSourceList.size() > 1) {
								sourcespinner.setSelection(1);
							}
						} else {
							// With no rows the spinner gets no new adapter, so it keeps whatever
							// it showed before.
							CustomToast.showToast(
									getApplicationContext(), "数据来源不存在",
									2000);
						}

					} else {
						// 执行失败
						CommonUtil.showAlertDialog(status, message,
								ProductionQuantityAndQualityStatisticsActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(
							getApplicationContext(), "数据来源解析失败",
							2000);
				}
				// 跟数据来源控件改变数据
				break;

			// Search reply: the worker is stopped and search re-enabled before parsing, so the
			// button comes back even if parsing fails.
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);// 传入null，取消所有Handler发出的消息
					mHandler.getLooper().quit();// 退出子线程的消息循环
				}
				search.setEnabled(true);

				Bundle b1 = msg.getData();
				String result1 = b1.getString("result");
				try {
					JSONObject response = new JSONObject(result1);
					JSONObject data = response.getJSONObject("d");
					int status = data.optInt("Status");
					String message = data.optString("Message");
					if (status == 0) {
						/* 执行成功 */
						String resultJson = data.optString("Result");
						JSONObject tables = new JSONObject(resultJson);
						// Table1 holds quantity rows and Table2 holds quality rows. A missing or
						// empty table leaves its list as cleared by the click.
						JSONArray quantityTable = tables.optJSONArray("Table1");
						if (quantityTable != null && quantityTable.length() > 0) {
							quantityList = new ArrayList<ProductionQuantity>();
							for (int i = 0; i < quantityTable.length(); i++) {
								JSONObject quantityRow = quantityTable
										.optJSONObject(i);
								String procedureName = quantityRow
										.optString("PROCEDURENAME"); // 工序名称
								String goodsType = quantityRow
										.optString("GOODSCODE");// 材质
								// optLong returns 0 when PRODUCTION is missing or not numeric, so
								// that row shows "0".
								long productQuantity = quantityRow
										.optLong("PRODUCTION"); // 生产量

								ProductionQuantity quantity = new ProductionQuantity();
								quantity.setProcedureName(procedureName);
								quantity.setProductType(goodsType);
								quantity.setProductQuantity(String
										.valueOf(productQuantity));
								quantityList.add(quantity);
							}

							quantityAdapter = new ProductQuantityListAdapter(
									ProductionQuantityAndQualityStatisticsActivity.this,
									quantityList);
							productionQuantityList.setAdapter(quantityAdapter);

						}

						JSONArray qualityTable = tables.optJSONArray("Table2");
						if (qualityTable != null && qualityTable.length() > 0) {
							qualityList = new ArrayList<ProductQuality>();

							for (int j = 0; j < qualityTable.length(); j++) {
								JSONObject qualityRow = qualityTable
										.optJSONObject(j);

								String procedureName = qualityRow
										.optString("PROCEDURENAME"); // 工序名称
								String kilnCode = qualityRow
										.optString("KILNCODE");// 窑号
								String goodsType = qualityRow
										.optString("GOODSTYPENAME2");// 规格
								
								long outKilnCount = qualityRow
										.optLong("OUTKILNCOUNT");// 出窑量
								// The yield is kept as the server's text, without numeric parsing.
								String goodsPercent = qualityRow
										.optString("GOODPERCENT"); // 良率

								ProductQuality quality = new ProductQuality();
								quality.setProcedureName(procedureName);
								quality.setGoodsType(goodsType);
								quality.setKilnCode(kilnCode);
								quality.setOutKilnCount(String
										.valueOf(outKilnCount));
								quality.setGoodsPercent(goodsPercent);
								qualityList.add(quality);
							}

							qualityAdapter = new ProductQualityListAdapter(
									ProductionQuantityAndQualityStatisticsActivity.this,
									qualityList);
							productlist.setAdapter(qualityAdapter);
						}

					} else {
						// 执行失败
						CommonUtil.showAlertDialog(status, message,
								ProductionQuantityAndQualityStatisticsActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON in either layer of the reply ends here, and the rows already
					// parsed are not shown.
					CommonUtil.showRepeatDialog("数据解析失败",
							ProductionQuantityAndQualityStatisticsActivity.this);
				}

				break;

			default:
				break;
			}
		}
	};
}
