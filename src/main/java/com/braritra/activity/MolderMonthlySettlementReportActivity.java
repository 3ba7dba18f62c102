/*
 * Shows a monthly settlement report for the logged-in user and lets them open a detail screen for
 * any row. onCreate reads the server address and credentials from the "user" preferences. The
 * search button starts a new HandlerThread and runs MolderMonthlySettlementRunnable on it to post
 * a JSON request. The reply goes back to one of two main-thread handlers: handler parses the rows
 * into settlementList and shows them in the list, and exceptionHandler shows a network error
 * toast. Both handlers close the progress dialog and quit the worker looper. The month is captured
 * in searchedMonth when search is pressed, so the request and later row taps use the month
 * actually queried.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braritra.adapter.MouldMonthlySettlementAdapter;
import com.braritra.model.MolderMonthlySettlement;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//模具月度结算单
public class MolderMonthlySettlementReportActivity extends Activity {

	private ListView reportLst;
	private TextView tvTitle, backTv;
	private ImageButton backBtn;
	private Button searchBtn;
	private RadioGroup monthGroup;
	private RadioButton currentMonthRadio, previousMonthRadio;

	private SharedPreferences preferences;
	private String ServerAddress_ip, ServerAddress_port, accountCode,
			molderMonthlySettlementReport_usercode, password, sessionkey;

	private MouldMonthlySettlementAdapter adapter;
	private List<MolderMonthlySettlement> settlementList;

	/**
	 * Set to 1 for the current month and 0 for the previous month by the radio listener; it starts
	 * at 1 until the group reports a change.
	 */
	private int currentMonth = 1; // 是否本月
	/**
	 * Copied from currentMonth only when search is pressed; the runnable and the detail intent
	 * read this value, so switching the radio after a search changes neither.
	 */
	private int searchedMonth = 1; // 查询时所选月份
	private WebClient client;

	/**
	 * Both are replaced on every search, and whichever result handler runs quits this looper.
	 */
	private HandlerThread thread;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_molder_monthly_settlement_report);

		// Each missing key falls back to an empty string, so an unset address yields a URL with an
		// empty host or port.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		molderMonthlySettlementReport_usercode = preferences.getString(
				"UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		// Created once and reused: search clears it, parsed rows are appended to it, and the
		// adapter is built over this same list.
		settlementList = new ArrayList<MolderMonthlySettlement>();
		initView();
		allListeners();

	}

	public void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(molderMonthlySettlementReport_usercode);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		backTv = (TextView) findViewById(R.id.back);
		reportLst = (ListView) findViewById(R.id.reportLst);
		searchBtn = (Button) findViewById(R.id.settlementSearchBtn);
		monthGroup = (RadioGroup) findViewById(R.id.monthRadioGroup);
		currentMonthRadio = (RadioButton) findViewById(R.id.currentMonthRadio);
		previousMonthRadio = (RadioButton) findViewById(R.id.previousMonthRadio);
	}

	private void allListeners() {

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		backTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		reportLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position indexes settlementList directly, which works because the adapter is
				// built over that list.
				Bundle bundle = new Bundle();
				MolderMonthlySettlement settlement = settlementList
						.get(position);
				// Passes the month that was searched, not the radio's current state, so the detail
				// screen queries the same month as the list.
				bundle.putInt("currentMonth", searchedMonth);
				bundle.putString("detailDate", settlement.getcDate()); // 月度时间
				bundle.putString("goodsCode", settlement.getGoodsCode()); // 货物编码
				bundle.putString("grate", settlement.getGrate()); // 级别
				bundle.putString("dataSum", settlement.getDateSum()); // 小计

				Intent intent = new Intent(
						MolderMonthlySettlementReportActivity.this,
						MolderMonthlySettlementDetailReportActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});

		monthGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any other checked id leaves currentMonth unchanged.
						if (R.id.currentMonthRadio == checkedId) {
							currentMonth = 1;
						} else if (R.id.previousMonthRadio == checkedId) {
							currentMonth = 0;
						}
					}
				});

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empties the old rows and refreshes the adapter before the request, so stale data
				// disappears at once; adapter is null until the first successful result.
				if (settlementList != null && settlementList.size() > 0) {
					settlementList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				ProcessDialogUtils
						.showProcessDialog(MolderMonthlySettlementReportActivity.this);
				searchedMonth = currentMonth;
				// The second argument is the thread priority; a new thread is started for each
				// search.
				thread = new HandlerThread("BarCodeThread", 5);
				thread.start();
				// The handler is bound to the background looper, so the runnable runs off the main
				// thread, where Android does not allow network calls.
				mHandler = new Handler(thread.getLooper());
				MolderMonthlySettlementRunnable settlementRunnable = new MolderMonthlySettlementRunnable();
				mHandler.post(settlementRunnable);
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.molder_monthly_settlement_report,
				menu);
		return true;
	}

	/**
	 * Builds the request envelope: credentials, the module and action names, and jsonData, which
	 * holds a nested object serialized to a string, for example {"CurrentMonth":1}.
	 */
	private class MolderMonthlySettlementRunnable implements Runnable {

		@Override
		public void run() {
			client = new WebClient();
			JSONObject js = new JSONObject();
			try {
				js.put("accountCode", accountCode);
				js.put("userCode", molderMonthlySettlementReport_usercode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "Report");
				js.put("action", "GetGroutingSettlementInfo");

				JSONObject object6 = new JSONObject();
				object6.put("CurrentMonth", searchedMonth);

				js.put("jsonData", object6.toString());

				String result = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_port + Constants.serverAction
						+ "/DoAction", js.toString(), "application/json");

				// handler was created on the main thread when the activity was built, so parsing
				// and list updates run on the UI thread.
				Message m = new Message();
				m.what = 0;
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
	}

	/**
	 * Reached only on failure; it closes the dialog, stops the worker looper, and shows the
	 * message from the bundle.
	 */
	private Handler exceptionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 关闭并停止线程
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					// Dropping pending work and quitting the looper ends this search's
					// HandlerThread; mHandler is null only before the first search.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				String message = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			default:
				break;
			}
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 关闭并停止线程
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				// The reply is expected as {"d": {"Status", "Message", "Result"}}, where Result is
				// a string that holds a JSON array and is parsed a second time.
				try {
					String result = msg.getData().getString("result");

					JSONObject j = new JSONObject(result);
					JSONObject j1 = j.getJSONObject("d");
					// optInt returns 0 when Status is missing, so a missing Status takes the
					// success branch.
					int status = j1.optInt("Status");
					String message = j1.optString("Message");
					if (status == 0) {
						String result1 = j1.optString("Result");
						// An empty or missing Result gives "", which makes the JSONArray
						// constructor throw and reach the parse-error toast.
						JSONArray jarray = new JSONArray(result1);
						if (jarray != null && jarray.length() > 0) {
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jo1 = (JSONObject) jarray.opt(i);
								MolderMonthlySettlement s = new MolderMonthlySettlement();

								// 查询时间
								String CDATE = jo1.optString("CDATE");
								s.setcDate(CDATE);
								// 货物编码
								String GOODSCODE = jo1.optString("GOODSCODE");
								s.setGoodsCode(GOODSCODE);
								// 小计
								double DATESUM = jo1.optDouble("DATESUM", 0);
								BigDecimal b = new BigDecimal(DATESUM);
								// 级别
								String GRATE = jo1.optString("GRATE");
								s.setGrate(GRATE);
								// The out-kiln count is stored as a plain number string, without
								// the grouping pattern applied to the other counts.
								long OUTKNUM = jo1.optLong("OUTKNUM");
								s.setOutKilnNum(String.valueOf(OUTKNUM));

								String money = CommonUtil.parseMoney("#,##0.0",
										b);
								s.setDateSum(money);
								// Each count defaults to 0 through optLong when its key is missing
								// and goes through the same integer pattern.
								long BARCODENUM = jo1.optLong("BARCODENUM");
								b = new BigDecimal(BARCODENUM);
								String barCodeNumStr = CommonUtil.parseMoney(
										"#,##0", b);
								s.setBarcodeNum(barCodeNumStr);
								long NSPNUM = jo1.optLong("NSPNUM");
								b = new BigDecimal(NSPNUM);
								String nspNumStr = CommonUtil.parseMoney(
										"#,##0", b);
								s.setNspNum(nspNumStr);
								long BADNUM = jo1.optLong("BADNUM");
								b = new BigDecimal(BADNUM);
								String badNumStr = CommonUtil.parseMoney(
										"#,##0", b);
								s.setBadNum(badNumStr);
								long SCNUM = jo1.optLong("SCNUM");
								b = new BigDecimal(SCNUM);
								String scNumStr = CommonUtil
										.parseMoney("#,##0", b);
								s.setScNum(scNumStr);
								long K500 = jo1.optLong("K500");
								b = new BigDecimal(K500);
								String k500Str = CommonUtil.parseMoney("#,##0",
										b);
								s.setK500(k500Str);
								long K200 = jo1.optLong("K200");
								b = new BigDecimal(K200);
								String k200Str = CommonUtil.parseMoney("#,##0",
										b);
								s.setK200(k200Str);
								long K100 = jo1.optLong("K100");
								b = new BigDecimal(K100);
								String k100Str = CommonUtil.parseMoney("#,##0",
										b);
								s.setK100(k100Str);
								long ZK100 = jo1.optLong("ZK100");
								b = new BigDecimal(ZK100);
								String zk100Str = CommonUtil.parseMoney(
										"#,##0", b);
								s.setZk100(zk100Str);
								long K50 = jo1.optLong("K50");
								b = new BigDecimal(K50);
								String k50Str = CommonUtil.parseMoney("#,##0",
										b);
								s.setK50(k50Str);
								long K0 = jo1.optLong("K0");
								b = new BigDecimal(K0);
								String k0Str = CommonUtil.parseMoney("#,##0", b);
								s.setK0(k0Str);

								settlementList.add(s);
							}
							// A new adapter is built for each successful result and kept in the
							// field, so the next search can notify it after clearing the list.
							adapter = new MouldMonthlySettlementAdapter(
									MolderMonthlySettlementReportActivity.this,
									settlementList);
							reportLst.setAdapter(adapter);
						} else {
							CustomToast.showToast(getApplicationContext(),
									"月度结算信息不存在", 2000);
						}
					} else {
						// A non-zero status calls setDefault with 2, then shows an alert with the
						// server's status and message.
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil
								.showBarCodeAlertDialog(
										status,
										message,
										MolderMonthlySettlementReportActivity.this,
										null, null, null);
					}
				} catch (JSONException e) {
					// On a parse failure the list stays empty, because it was cleared before the
					// request.
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "数据解析异常",
							2000);
				}

				break;
			default:
				break;
			}
		}
	};
}
