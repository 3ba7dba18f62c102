/*
 * Shows the settlement detail for one goods code on one detail date within a month. The month,
 * date, goods code, grade and count come from the launching intent's extras, and the server
 * address and login values come from the "user" shared preferences. A background HandlerThread
 * posts a single JSON request, and its reply reaches a main-thread Handler. That handler parses
 * four arrays (DataCC, DataNS, DataSC, DataRC) into model lists and binds each list to its own
 * list view through an adapter. When an array is absent or empty, the matching separator is
 * stretched to full screen width instead. Network failures go to a second handler that shows a
 * toast, and both handlers close the progress dialog and quit the worker looper.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braritra.adapter.PostRoadDamagedBilletAdapter;
import com.braritra.adapter.ProductionCheckDefectAdapter;
import com.braritra.adapter.ReworkStandardAdapter;
import com.braritra.adapter.SemiCheckDefectAdapter;
import com.braritra.model.PostRoadDamagedBilletModel;
import com.braritra.model.ProductionCheckDefectModel;
import com.braritra.model.ReworkStandardModel;
import com.braritra.model.SemiCheckDefectModel;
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

public class MolderMonthlySettlementDetailReportActivity extends Activity {

	private TextView titleTv; // 页面标题
	private TextView backTv; // 返回文字
	private ImageButton backBtn; // 返回按钮

	/**
	 * Opened in onCreate under the name "user" and read there once. Every key below falls back to
	 * an empty string when it is missing, so an unset address yields a URL with an empty host or
	 * port.
	 */
	private SharedPreferences preferences;
	private String ServerAddress_ip; // 服务器IP地址
	private String ServerAddress_port; // 服务器端口号
	private String accountCode; // 工厂代码
	private String molderMonthlySettlementDetailReport_usercode; // 工号
	private String password; // 工号密码
	private String sessionkey; // 工号对应的sessionkey

	/**
	 * Created anew inside the runnable each time it runs, not in onCreate.
	 */
	private WebClient client;
	/**
	 * Worker thread that runs the blocking request. Either result handler quits its looper after
	 * the first reply, so the thread serves this one request only.
	 */
	private HandlerThread thread;
	/**
	 * Bound to the worker looper rather than the UI thread. The result handlers null-check it
	 * before removing queued callbacks and quitting.
	 */
	private Handler mHandler;

	// 月份
	private int currentMonth;
	// 明细日期
	private String detailDate;
	// 品号
	private String goodsCode;
	// 等级
	private String grate;
	// 数量
	private String dataSum;
	// 品号和明细日期显示栏
	private TextView goodsCodeTv;
	// 等级和数量显示栏
	private TextView dataSumTv;

	// 生产检验缺陷
	private MyListView productionCheckDefectLstView;
	/**
	 * Stays null unless DataCC has at least one entry; the same holds for the other three lists
	 * with their own arrays.
	 */
	private List<ProductionCheckDefectModel> productionCheckDefectList;
	private ProductionCheckDefectAdapter productionCheckDefectAdapter;
	// 后道损胚
	private MyListView postDamagedBilletLstView;
	private List<PostRoadDamagedBilletModel> postDamagedBilletList;
	private PostRoadDamagedBilletAdapter postRoadDamagedBilletAdapter;
	// 半成品检验缺陷
	private MyListView semiCheckDefectLstView;
	private List<SemiCheckDefectModel> semiCheckDefectList;
	private SemiCheckDefectAdapter semiCheckDefectAdapter;
	// 复检标准
	private MyListView reworkStandardLstView;
	private List<ReworkStandardModel> reworkStandardList;
	private ReworkStandardAdapter reworkStandardAdapter;

	/**
	 * Screen width in pixels, taken in onCreate. It becomes the width of any separator whose
	 * section came back empty.
	 */
	private int width;
	private View separator1;
	private View separator2;
	private View separator3;
	private View separator4;

	/**
	 * Order matters here: initView must run before allListeners and the two setText calls, since
	 * they use the views it looks up. The dialog is shown before the worker starts, so it covers
	 * the whole request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_molder_monthly_settlement_detail_report);
		// The launching intent must carry extras, otherwise bundle is null. getInt gives 0 for a
		// missing currentMonth and getString gives null for the other keys.
		Bundle bundle = getIntent().getExtras();
		currentMonth = bundle.getInt("currentMonth");
		detailDate = bundle.getString("detailDate");
		goodsCode = bundle.getString("goodsCode");
		grate = bundle.getString("grate");
		dataSum = bundle.getString("dataSum");
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");// 获取储存的ip地址
		ServerAddress_port = preferences.getString("ServerAddress_duankou", "");// 获取储存的端口号
		accountCode = preferences.getString("AccountCode", ""); // 获取工厂代码
		molderMonthlySettlementDetailReport_usercode = preferences.getString(
				"UserCode", ""); // 获取工号
		password = preferences.getString("UserPassword", "");// 获取工号密码
		sessionkey = preferences.getString("SessionKey", "");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels; // 获取屏幕宽度
		initView();
		allListeners();
		// For example, goodsCode "A1" and detailDate "X" display as "A1[X]".
		goodsCodeTv.setText(goodsCode + "[" + detailDate + "]");
		// For example, grate "B" and dataSum "12" display as "(B)12".
		dataSumTv.setText("(" + grate + ")" + dataSum);
		// 启动线程进行连接
		ProcessDialogUtils.showProcessDialog(MolderMonthlySettlementDetailReportActivity.this);
		// A dedicated looper thread keeps the blocking doPost off the UI thread; the second
		// argument is its thread priority.
		thread = new HandlerThread("BarCodeThread", 5);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		MolderMonthlySettlementDetailRunnable molderMonthlySettlementDetailRunnable = new MolderMonthlySettlementDetailRunnable();
		mHandler.post(molderMonthlySettlementDetailRunnable);
	}

	private class MolderMonthlySettlementDetailRunnable implements Runnable {

		@Override
		public void run() {
			client = new WebClient();
			JSONObject js = new JSONObject();
			try {
				js.put("accountCode", accountCode);
				js.put("userCode", molderMonthlySettlementDetailReport_usercode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "Report"); // 模块名
				js.put("action", "GetGroutingSettlementDetail"); // 方法名
				JSONObject json = new JSONObject();
				json.put("CurrentMonth", currentMonth);
				json.put("GoodsCode", goodsCode);
				json.put("DetailDate", detailDate);
				js.put("jsonData", json.toString());
				String str = client.doPost("http://" + ServerAddress_ip + ":"+ ServerAddress_port + Constants.serverAction+ "/DoAction", js.toString(),"application/json");
				// what = 0 is the only case the result handler acts on. The raw reply string
				// travels under the "result" key.
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("result", str);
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
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and can touch views and adapters.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				// Removing pending callbacks and then quitting the looper ends the HandlerThread
				// once its reply has arrived.
				if(mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b = msg.getData();
				String result = b.getString("result");
				// The reply must be an object whose "d" holds Status and Result, and Result is
				// itself a JSON string that is parsed a second time. A null or malformed reply, or
				// a missing "d", throws into the catch below.
				try {
					JSONObject jObject = new JSONObject(result);
					JSONObject dObject = (JSONObject) jObject.opt("d");
					int status = dObject.optInt("Status");
					// Status 0 is handled as success. Any other status is passed with the server's
					// Message to the alert dialog.
					if (status == 0) {
						String resultValue = dObject.optString("Result");
						JSONObject dataObject = new JSONObject(resultValue);
						JSONArray datacc = dataObject.optJSONArray("DataCC");
						JSONArray datans = dataObject.optJSONArray("DataNS");
						JSONArray datasc = dataObject.optJSONArray("DataSC");
						JSONArray datarc = dataObject.optJSONArray("DataRC");
						// The four sections are handled independently, so an empty section only
						// changes its own separator. An exception in one section stops the
						// sections after it, while earlier ones stay bound.
						if (datacc != null && datacc.length() > 0) {
							productionCheckDefectList = new ArrayList<ProductionCheckDefectModel>();
							for (int i = 0; i < datacc.length(); i++) {
								// Each element is cast to JSONObject; a non-object element throws
								// ClassCastException, which is caught below.
								JSONObject jO1 = (JSONObject) datacc.opt(i);
								String barcode = jO1.optString("BARCODE");
								// This local goodsCode shadows the field, so the header text set
								// in onCreate is unaffected.
								String goodsCode = jO1.optString("GOODSCODE");
								String goodsLevelName = jO1.optString("GOODSLEVELNAME");
								String defectCode = jO1.optString("DEFECTCODE");
								String defectName = jO1.optString("DEFECTNAME");
								String defectPositionName = jO1.optString("DEFECTPOSITIONNAME");
								String defectFine = jO1.optString("DEFECTFINE");
								String defectDeductionNum = jO1.optString("DEFECTDEDUCTIONNUM");
								String userCode = jO1.optString("USERCODE");
								String createTime = jO1.optString("CREATETIME");
								String procedureName = jO1.optString("PROCEDURENAME");
								ProductionCheckDefectModel productionCheckDefectModel = new ProductionCheckDefectModel();
								productionCheckDefectModel.setBarcode(barcode);
								productionCheckDefectModel.setGoodsCode(goodsCode);
								productionCheckDefectModel.setGoodsLevelName(goodsLevelName);
								productionCheckDefectModel.setProcedureName(procedureName);
								productionCheckDefectModel.setDefectCode(defectCode);
								productionCheckDefectModel.setDefectName(defectName);
								productionCheckDefectModel.setDefectPositionName(defectPositionName);
								productionCheckDefectModel.setDefectFine(defectFine);
								productionCheckDefectModel.setDefectDeductionNum(defectDeductionNum);
								productionCheckDefectModel.setUserCode(userCode);
								productionCheckDefectModel.setCreateTime(createTime);
								productionCheckDefectList.add(productionCheckDefectModel);
							}
							productionCheckDefectAdapter = new ProductionCheckDefectAdapter(MolderMonthlySettlementDetailReportActivity.this,productionCheckDefectList);
							productionCheckDefectLstView.setAdapter(productionCheckDefectAdapter);
						} else {
							LinearLayout.LayoutParams paramsSeparator1 = (LinearLayout.LayoutParams) separator1.getLayoutParams();// 获取分隔线的参数
							paramsSeparator1.leftMargin = 0;// 左边距设为0
							paramsSeparator1.width = width;// 宽度设为屏幕宽度
							separator1.setLayoutParams(paramsSeparator1);// 使参数生效
						}
						if (datans != null && datans.length() > 0) {
							postDamagedBilletList = new ArrayList<PostRoadDamagedBilletModel>();
							for (int i = 0; i < datans.length(); i++) {
								JSONObject jO1 = (JSONObject) datans.opt(i);
								String barcode = jO1.optString("BARCODE");
								String goodsCode = jO1.optString("GOODSCODE");
								String scrapProcedureName = jO1.optString("PROCEDURENAME");
								String scrapTypeName = jO1.optString("SCRAPTYPENAME");
								String scrapReason = jO1.optString("RREASON");
								String dutyProcedureName = jO1.optString("DUTYPROCEDURENAME");
								// org.json's optString turns a JSON null into the text "null", so
								// this check shows an empty duty procedure instead.
								if (dutyProcedureName.equals("null")) {
									dutyProcedureName = "";
								}
								String dutyUserCode = jO1.optString("DUTYUSERCODE");
								String auditDate = jO1.optString("AUDITDATE");
								auditDate = CommonUtil.commonDateConverter(auditDate);
								PostRoadDamagedBilletModel postRoadDamagedBilletModel = new PostRoadDamagedBilletModel();
								postRoadDamagedBilletModel.setBarcode(barcode);
								postRoadDamagedBilletModel.setGoodsCode(goodsCode);
								postRoadDamagedBilletModel.setScrapProcedureName(scrapProcedureName);
								postRoadDamagedBilletModel.setScrapTypeName(scrapTypeName);
								postRoadDamagedBilletModel.setScrapReason(scrapReason);
								postRoadDamagedBilletModel.setDutyProcedureName(dutyProcedureName);
								postRoadDamagedBilletModel.setDutyUserCode(dutyUserCode);
								postRoadDamagedBilletModel.setAuditDate(auditDate);
								postDamagedBilletList.add(postRoadDamagedBilletModel);
							}
							// The adapter wraps the freshly built list; each successful reply
							// replaces both list and adapter.
							postRoadDamagedBilletAdapter = new PostRoadDamagedBilletAdapter(
									MolderMonthlySettlementDetailReportActivity.this, postDamagedBilletList);
							postDamagedBilletLstView
									.setAdapter(postRoadDamagedBilletAdapter);
						} else {
							LinearLayout.LayoutParams paramsSeparator2 = (LinearLayout.LayoutParams) separator2
									.getLayoutParams();// 获取分隔线的参数
							paramsSeparator2.leftMargin = 0;// 左边距设为0
							paramsSeparator2.width = width;// 宽度设为屏幕宽度
							separator2.setLayoutParams(paramsSeparator2);// 使参数生效
						}

						// DataSC rows carry the semi-check type, defect, procedure, checker and
						// check time.
						if (datasc != null && datasc.length() > 0) {
							semiCheckDefectList = new ArrayList<SemiCheckDefectModel>();
							for (int i = 0; i < datasc.length(); i++) {
								JSONObject jO1 = (JSONObject) datasc.opt(i);
								String barcode = jO1.optString("BARCODE");
								String goodsCode = jO1.optString("GOODSCODE");
								String semiCheckTypeName = jO1.optString("SEMICHECKTYPENAME");
								String defectCode = jO1.optString("DEFECTCODE");
								String defectName = jO1.optString("DEFECTNAME");
								String defectPositionName = jO1.optString("DEFECTPOSITIONNAME");
								String procedureName = jO1.optString("PROCEDURENAME");
								String semiCheckUserCode = jO1.optString("SEMICHECKUSERCODE");
								String semiCheckTime = jO1.optString("SEMICHECKTIME");
								SemiCheckDefectModel semiCheckDefectModel = new SemiCheckDefectModel();
								semiCheckDefectModel.setBarcode(barcode);
								semiCheckDefectModel.setGoodsCode(goodsCode);
								semiCheckDefectModel.setSemiCheckTypeName(semiCheckTypeName);
								semiCheckDefectModel.setDefectCode(defectCode);
								semiCheckDefectModel.setDefectName(defectName);
								semiCheckDefectModel.setDefectPositionName(defectPositionName);
								semiCheckDefectModel.setProcedureName(procedureName);
								semiCheckDefectModel.setSemiCheckUserCode(semiCheckUserCode);
								semiCheckDefectModel.setSemiCheckTime(semiCheckTime);
								semiCheckDefectList.add(semiCheckDefectModel);
							}
							semiCheckDefectAdapter = new SemiCheckDefectAdapter(
									MolderMonthlySettlementDetailReportActivity.this, semiCheckDefectList);
							semiCheckDefectLstView.setAdapter(semiCheckDefectAdapter);
						} else {
							LinearLayout.LayoutParams paramsSeparator3 = (LinearLayout.LayoutParams) separator3.getLayoutParams();// 获取分隔线的参数
							paramsSeparator3.leftMargin = 0;// 左边距设为0
							paramsSeparator3.width = width;// 宽度设为屏幕宽度
							separator3.setLayoutParams(paramsSeparator3);// 使参数生效
						}

						// DataRC rows use the same fields as DataSC but with recheck user and
						// time. Here the procedure name gets the same "null"-to-empty cleanup.
						if (datarc != null && datarc.length() > 0) {
							reworkStandardList = new ArrayList<ReworkStandardModel>();
							for (int i = 0; i < datarc.length(); i++) {
								JSONObject jO1 = (JSONObject) datarc.opt(i);
								String barcode = jO1.optString("BARCODE");
								String goodsCode = jO1.optString("GOODSCODE");
								String semiCheckTypeName = jO1.optString("SEMICHECKTYPENAME");
								String defectCode = jO1.optString("DEFECTCODE");
								String defectName = jO1.optString("DEFECTNAME");
								String defectPositionName = jO1.optString("DEFECTPOSITIONNAME");
								String procedureName = jO1.optString("PROCEDURENAME");
								if(procedureName.equals("null")) {
									procedureName = "";
								}
								String reSemiCheckUserCode = jO1.optString("RESEMICHECKUSERCODE");
								String reSemiCheckTime = jO1.optString("RESEMICHECKTIME");
								ReworkStandardModel reworkStandardModel = new ReworkStandardModel();
								reworkStandardModel.setBarcode(barcode);
								reworkStandardModel.setGoodsCode(goodsCode);
								reworkStandardModel.setSemiCheckTypeName(semiCheckTypeName);
								reworkStandardModel.setDefectCode(defectCode);
								reworkStandardModel.setDefectName(defectName);
								reworkStandardModel.setDefectPositionName(defectPositionName);
								reworkStandardModel.setProcedureName(procedureName);
								reworkStandardModel.setReSemiCheckUserCode(reSemiCheckUserCode);
								reworkStandardModel.setReSemiCheckTime(reSemiCheckTime);
								reworkStandardList.add(reworkStandardModel);
							}
							reworkStandardAdapter = new ReworkStandardAdapter(
									MolderMonthlySettlementDetailReportActivity.this, reworkStandardList);
							reworkStandardLstView.setAdapter(reworkStandardAdapter);
						} else {
							LinearLayout.LayoutParams paramsSeparator4 = (LinearLayout.LayoutParams) separator4.getLayoutParams();// 获取分隔线的参数
							paramsSeparator4.leftMargin = 0;// 左边距设为0
							paramsSeparator4.width = width;// 宽度设为屏幕宽度
							separator4.setLayoutParams(paramsSeparator4);// 使参数生效
						}
					} else {
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, dObject.optString("Message"),
								MolderMonthlySettlementDetailReportActivity.this, null, null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}

				break;

			}
		}
	};
	
	/**
	 * Receives the failure path from the runnable. It closes the dialog and stops the worker the
	 * same way as the result handler, then toasts the message carried in the bundle.
	 */
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			}
		}
	};

	/**
	 * Both the back arrow and the back text close the activity.
	 */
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
	}

	/**
	 * Looks up every view the other methods use. The casts assume the layout declares these ids
	 * with these types, and the separators are plain views inside a LinearLayout.
	 */
	private void initView() {
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("结算明细");
		backBtn = (ImageButton) findViewById(R.id.left_img);
		backTv = (TextView) findViewById(R.id.back);
		goodsCodeTv = (TextView) findViewById(R.id.goodsCodeTv);
		dataSumTv = (TextView) findViewById(R.id.dataSumTv);
		productionCheckDefectLstView = (MyListView) findViewById(R.id.checkBugLst);
		postDamagedBilletLstView = (MyListView) findViewById(R.id.badBilletLst);
		semiCheckDefectLstView = (MyListView) findViewById(R.id.semiCheckDefectLst);
		reworkStandardLstView = (MyListView) findViewById(R.id.remadeLst);
		separator1 = findViewById(R.id.separator1);
		separator2 = findViewById(R.id.separator2);
		separator3 = findViewById(R.id.separator3);
		separator4 = findViewById(R.id.separator4);
	}
}
