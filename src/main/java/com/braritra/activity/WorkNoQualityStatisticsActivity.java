/*
 * Shows a per-work-number quality statistics report. On creation it reads the server address and
 * login fields from the "user" SharedPreferences, prefills the work-number box and both date
 * labels, and fetches the list of data sources on a background HandlerThread. A search checks the
 * chosen source, the work number and the date range, clears old rows, shows a progress dialog and
 * posts a WorknoQualityStatisticsRunnable on a new HandlerThread. Each background task POSTs JSON
 * to the server and passes the raw reply to the main-thread handler, with what 0 for sources and 1
 * for report rows; any exception sends exceptionHandler a what 0 message instead. The main-thread
 * handlers close the dialog and quit the current worker looper through mHandler; on a report reply
 * or a failure they also re-enable search.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.braritra.adapter.DataSourceSpinnerAdapter;
import com.braritra.adapter.WorknoQualityStatisticsListAdapter;
import com.braritra.model.ReportSource;
import com.braritra.model.WorknoQualityStatisticsModel;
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

/**
 * 生产工号品质统计表
 */
public class WorkNoQualityStatisticsActivity extends Activity {
	
	/**
	 * Host part of every request URL, read from preferences with an empty default.
	 */
	private String ServerAddress_ip;
	/**
	 * Placed right after the colon in every request URL; read from preferences with an empty
	 * default.
	 */
	private String ServerAddress_duankou;
	private String accountCode;
	/**
	 * Sent as userCode in both requests, and also used to prefill the work-number box.
	 */
	private String worknoQualityStatistics_userCode;
	//密码
	private String password;
	//身份识别码
	private String sessionkey;
	/**
	 * Opened on the private "user" preferences file; every login and server field is read from it
	 * once, in onCreate.
	 */
	private SharedPreferences preferences;
	//返回按钮
	private ImageButton backbtn;
	private TextView backtext;
	//数据来源Spinner显示器
	private Spinner sourcespinner;
	//开始/结束日期选择图标
	private ImageView startDateImgView;
	private ImageView endDateImgView;
	//生产工号输入框
	private EditText worknoEdt;
	//开始日期显示控件
	private TextView startDateTxtView;
	//结束日期显示控件
	private TextView endDateTxtView;
	//搜索按钮
	private Button searchBtn;
	//数据来源集合
	private List<ReportSource> reportSourceList;
	//返回数据来源适配器
	private DataSourceSpinnerAdapter adapter = null;
	//线程锁对象
	private Object obj = new Object();
	/**
	 * Snapshot of the work-number text, taken by the text watcher; UpperCase writes back this
	 * snapshot, not the box's text at the moment it runs.
	 */
	private String userUpper;
	//模块名称
	private TextView titleTxt;
	/**
	 * onCreate and each search replace both the thread and mHandler. A reply quits the looper of
	 * whichever mHandler is current when it arrives.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	
	//生产工号品质统计数据集合
	private  List<WorknoQualityStatisticsModel> worknoStatisticsList;
	//生产工号品质统计数据结果集MyListView控件
	private MyListView worknoQualityStatisticslstview;
	
	//生产工号品质统计数据结果适配器
	private  WorknoQualityStatisticsListAdapter worknoqualityadapter;
	
	/**
	 * Built on the main thread when the activity is constructed, so UpperCase runs on the UI
	 * thread.
	 */
	private Handler upperH = new Handler();
	//将输入框内容替换为大写并把光标移到末尾
	Runnable UpperCase = new Runnable() {
		
		@Override
		public void run() {
			// setText fires onTextChanged again; once no 'a' to 'z' is left, that pass posts
			// nothing more.
			worknoEdt.setText(userUpper.toUpperCase());
			worknoEdt.setSelection(userUpper.length());
		}
	};
	//开始时间
	private String startDate;
	//结束时间
	private String endDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_no_quality_statistics);
		initView();
		// The screen title comes from the launching intent's "title" extra.
		String title = getIntent().getExtras().getString("title");
		titleTxt.setText(title);
		
		worknoStatisticsList = new ArrayList<WorknoQualityStatisticsModel>();
		//获取SharedPreferences实例
		preferences = this.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		worknoQualityStatistics_userCode = preferences.getString("UserCode", "");
		// Prefills the work number with the logged-in user code and puts the cursor after its last
		// character.
		worknoEdt.setText(worknoQualityStatistics_userCode);
		worknoEdt.setSelection(worknoQualityStatistics_userCode.length());
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		//获取当前系统时间
		String currentDate = CommonUtil.getCurrentDate();
		//开始日期与结束日期默认均为当前日期
		startDateTxtView.setText(currentDate);
		endDateTxtView.setText(currentDate);
		
		thread = null;
		// The data-source request needs to run off the main thread, so it gets its own looper
		// thread. Replies come back through handler or exceptionHandler.
		thread = new HandlerThread("sourceThread",Thread.NORM_PRIORITY);
		thread.start();
		mHandler = null;
		mHandler = new Handler(thread.getLooper());
		//从服务器获取数据来源
		mHandler.post(sourceRunnable);
		// Listeners are attached only after initView has filled every widget field they use.
		allListener();
		
	}
	/**
	 * Needs to run after setContentView, and before any widget field is read.
	 */
	private void initView() {
		titleTxt = (TextView) findViewById(R.id.title);
		sourcespinner = (Spinner) findViewById(R.id.sourceSpinner);
		startDateImgView = (ImageView) findViewById(R.id.startdateselector);
		endDateImgView = (ImageView) findViewById(R.id.enddateselector);
		worknoEdt = (EditText) findViewById(R.id.worknoEdt);
		startDateTxtView = (TextView) findViewById(R.id.startdatetxt);
		endDateTxtView = (TextView) findViewById(R.id.enddatetxt);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
		worknoQualityStatisticslstview = (MyListView) findViewById(R.id.worknoqualitystatisticslst);
	}
	
	private void allListener() {
		//返回
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    WorkNoQualityStatisticsActivity.this.finish();
			}
		});
		backtext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WorkNoQualityStatisticsActivity.this.finish();
			}
		});
		//工号输入框中内容变化时，将其中的小写英文字母转成大写英文字母
		worknoEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checks every character. Each one with code 97 to 122 ('a' to 'z') posts
				// UpperCase again, so "ab" schedules two runs 300 ms later.
				userUpper = worknoEdt.getText().toString();
				for (int i = 0; i < userUpper.length(); i++) {
					if (((userUpper.charAt(i) + 0) >= 97) &&
							((userUpper.charAt(i) + 0) <= 122)){
						upperH.postDelayed(UpperCase, 300);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// No item is selected while the spinner has no adapter, which holds until the
				// source list loads with at least one entry.
				ReportSource source = (ReportSource) sourcespinner.getSelectedItem();
				if (null == source) {
					CustomToast.showToast(getApplicationContext(), "\u6570\u636e\u6765\u6e90\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a", 2000);
					return;
				}
				// Uses the same literal that handler case 0 gives the placeholder entry at index
				// 0, so the placeholder can never be searched.
				if (source.getReportSourceName().equals("\u8bf7\u9009\u62e9\u6570\u636e\u6765\u6e90")) {
					CustomToast.showToast(getApplicationContext(), "\u8bf7\u9009\u62e9\u6570\u636e\u6765\u6e90", 2000);
					return;
				}
				String workno = worknoEdt.getText().toString();
				
				// Text that contains a line feed is trimmed and has every \n removed before the
				// empty check, so "A12\n" becomes "A12".
				if(workno.contains("\n")){
					 workno =  workno.trim().replaceAll("\\n", "");
				}
				
				if (TextUtils.isEmpty(workno)) {
					CustomToast.showToast(getApplicationContext(), "\u751f\u4ea7\u5de5\u53f7\u4e0d\u80fd\u4e3a\u7a7a", 2000);
					return;
				}
				String startDate = startDateTxtView.getText().toString();
				if (TextUtils.isEmpty(startDate)) {
					Toast.makeText(getApplicationContext(), "\u5f00\u59cb\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
					return;
				}
				String endDate = endDateTxtView.getText().toString();
				if (TextUtils.isEmpty(endDate)) {
					Toast.makeText(getApplicationContext(), "\u7ed3\u675f\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
					return;
				}
				boolean result = CommonUtil.CompareDate(startDate, endDate);
				if (!result) {
					Toast.makeText(getApplicationContext(), "\u7ed3\u675f\u65e5\u671f\u4e0d\u80fd\u5c0f\u4e8e\u5f00\u59cb\u65e5\u671f", Toast.LENGTH_SHORT).show();
					return;
				}
				// Empties the old table before the new request runs. The list object itself is
				// kept and refilled later.
				if (null != worknoStatisticsList && worknoStatisticsList.size() > 0) {
					worknoStatisticsList.clear();
					if (null != worknoqualityadapter) {
						worknoqualityadapter.notifyDataSetChanged();
					}
				}
				ProcessDialogUtils.showProcessDialog(WorkNoQualityStatisticsActivity.this);
				// Stays disabled until handler case 1 or exceptionHandler re-enables it.
				searchBtn.setEnabled(false);
				// Each search starts a new worker thread. mHandler now points at it, so the reply
				// quits this thread's looper.
				thread = new HandlerThread("productSearchThread",Thread.NORM_PRIORITY);
				thread.start();
				mHandler = null;
				mHandler = new Handler(thread.getLooper());
				// Passes in the values read at click time and the shared lock obj.
				WorknoQualityStatisticsRunnable qualityRunnable = new WorknoQualityStatisticsRunnable(obj,workno,startDate,endDate,source.getReportSourceId());
				mHandler.post(qualityRunnable);
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.work_no_quality_statistics, menu);
		return true;
	}
	
	//从服务器获取数据来源
	private Runnable sourceRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			// Runs on sourceThread and sends only the four login fields. The raw reply goes out as
			// "result" with what 0; any exception sends exceptionHandler a "message" string
			// instead.
			try {
				WebClient client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", worknoQualityStatistics_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				
				String result = 
						client.doPost
						("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetRptProcedureModule",js.toString(), "application/json");
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);
			}catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		
		}
	};
	/**
	 * Created on the main thread and used by both workers when their request throws.
	 */
	Handler exceptionHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				// Drops pending tasks and quits the worker's looper, which lets that HandlerThread
				// end.
				if (null != mHandler) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				searchBtn.setEnabled(true);
				String message = msg.getData().getString("message");
				CommonUtil.showRepeatDialog(message, WorkNoQualityStatisticsActivity.this);
				
				break;
			}
		};
	};
	/**
	 * Main-thread handler for worker replies: what 0 parses the data-source list, what 1 parses
	 * the report rows.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (null != mHandler) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b = msg.getData();
				String result = b.getString("result");
				try {
					// Expected reply shape is {"d":{"Status","Message","Result"}}, where Result is
					// itself a JSON string that is parsed again. A missing "d" throws
					// JSONException, which is caught below. A missing Status reads as 0.
					JSONObject jo = new JSONObject(result);
					JSONObject jo1 = jo.getJSONObject("d");
					int status = jo1.optInt("Status");
					String message = jo1.optString("Message");
					if(status == 0){
						String result1 = jo1.optString("Result");
						JSONObject jo2 = new JSONObject(result1);
						JSONArray jarray = jo2.optJSONArray("Table1");
						// Builds a new list and puts the placeholder first, with id 0 and code
						// "0", ahead of the server entries.
						reportSourceList = new ArrayList<ReportSource>();
						ReportSource rs1 = new ReportSource();
						rs1.setReportSourceId(0);
						rs1.setReportSourceCode("0");
						rs1.setReportSourceName("\u8bf7\u9009\u62e9\u6570\u636e\u6765\u6e90");
						reportSourceList.add(rs1);
						if(jarray != null && jarray.length() > 0){
							for(int i = 0; i<jarray.length(); i++){
								JSONObject j1 = jarray.optJSONObject(i);
								// The id arrives as a number read with optDouble and truncated. A
								// missing field gives NaN, which the int cast turns into 0.
								int rptProcedureId = (int) j1.optDouble("SPROCEDUREID");
								String rptProcedureCode = j1.optString("RPTPROCEDURECODE");
								String rptProcedureName = j1.optString("RPTPROCEDURENAME");
								ReportSource rs = new ReportSource();
								rs.setReportSourceId(rptProcedureId);
								rs.setReportSourceCode(rptProcedureCode);
								rs.setReportSourceName(rptProcedureName);
								reportSourceList.add(rs);
							}
							// The adapter is set only when Table1 has rows. Otherwise the spinner
							// stays empty and search reports a missing source.
							adapter = new DataSourceSpinnerAdapter(WorkNoQualityStatisticsActivity.this, reportSourceList);
							sourcespinner.setAdapter(adapter);
							// Preselects the first server entry so the default selection is not
							// the placeholder.
							if (reportSourceList.size() > 1) {
								sourcespinner.setSelection(1);
							}
						}else {
							CustomToast.showToast(getApplicationContext(), "\u6570\u636e\u6765\u6e90\u4e0d\u5b58\u5728", 2000);
						}
					}else{
						// A non-zero Status is handed to showAlertDialog together with the
						// server's message.
						CommonUtil.showAlertDialog(status, message, WorkNoQualityStatisticsActivity.this);
					}
					} catch (JSONException e) {
						e.printStackTrace();
						CustomToast.showToast(getApplicationContext(), "\u6570\u636e\u6765\u6e90\u89e3\u6790\u5f02\u5e38", 2000);
					}break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (null != mHandler) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Re-enabled before parsing, so search still works after a malformed reply.
				searchBtn.setEnabled(true);
				Bundle b1 = msg.getData();
				String result1 = b1.getString("result");
				try {
					JSONObject jobj = new JSONObject(result1);
					JSONObject jobj1 = jobj.getJSONObject("d");
					int status = jobj1.optInt("Status");
					String message = jobj1.optString("Message");
					if(status == 0){
						String result2 = jobj1.optString("Result");
						JSONObject jobj2 = new JSONObject(result2);
						JSONArray jsonArray = jobj2.optJSONArray("Table1");
						// An empty or missing Table1 shows nothing, and leaves the table as the
						// click handler cleared it.
						if(jsonArray != null && jsonArray.length() > 0){
							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject jobj3 = jsonArray.optJSONObject(i);
								String goodscode = jobj3.optString("GOODSCODE");
								// Counts are read as doubles and truncated, so 12.0 becomes 12.
								// Percent fields keep the server's string form.
								int outKilnCount = (int) jobj3.optDouble("OUTKILNCOUNT");
								int pcount = (int) jobj3.optDouble("PCOUNT");
								String ppercent = jobj3.optString("PPERCENT");
								int goodcount = (int) jobj3.optDouble("GOODCOUNT");
								String goodPercent = jobj3.optString("GOODPERCENT");
								int badcount = (int) jobj3.optDouble("BADCOUNT");
								String badpercent = jobj3.optString("BADPERCENT");
								int substandardcount = (int) jobj3.optDouble("SUBSTANDARDCOUNT");
								String substandardpercent = jobj3.optString("SUBSTANDARDPERCENT");
								int refirecount = (int) jobj3.optDouble("REFIRECOUNT");
								String refirepercent = jobj3.optString("REFIREPERCENT");
								
								WorknoQualityStatisticsModel statisticsModel = new WorknoQualityStatisticsModel();
								statisticsModel.setGoodsCode(goodscode);
								statisticsModel.setOutKilnCount(outKilnCount);
								statisticsModel.setpCount(pcount);
								statisticsModel.setpPercent(ppercent);
								statisticsModel.setGoodCount(goodcount);
								statisticsModel.setGoodPercent(goodPercent);
								statisticsModel.setBadCount(badcount);
								statisticsModel.setBadPercent(badpercent);
								statisticsModel.setSubstandardCount(substandardcount);
								statisticsModel.setSubstandardPercent(substandardpercent);
								statisticsModel.setRefireCount(refirecount);
								statisticsModel.setRefirePercent(refirepercent);
								
								// Rows are appended to the same list object that the click handler
								// cleared.
								worknoStatisticsList.add(statisticsModel);
							}
							// Each successful search builds a new adapter over the refilled list
							// and attaches it to the list view.
							worknoqualityadapter = new WorknoQualityStatisticsListAdapter(WorkNoQualityStatisticsActivity.this,worknoStatisticsList);
							worknoQualityStatisticslstview.setAdapter(worknoqualityadapter);
						}
					}else{
						CommonUtil.showAlertDialog(status, message, WorkNoQualityStatisticsActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "\u6570\u636e\u89e3\u6790\u5f02\u5e38", 2000);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 生产工号品质统计
	 */
	private class  WorknoQualityStatisticsRunnable implements Runnable{

		/**
		 * The activity-wide lock passed in from the click handler. run holds it for the whole
		 * request, so two search tasks on different threads run one after the other.
		 */
		private Object obj;
		private String workno;
		private String startDate;
		private String endDate;
		private int rptProcedureId;
		
		/**
		 * Keeps the values read when the button was clicked, so later edits to the widgets do not
		 * change this request.
		 */
		public WorknoQualityStatisticsRunnable(Object obj, String workno,
				String startDate, String endDate, int rptProcedureId) {
			super();
			this.obj = obj;
			this.workno = workno;
			this.startDate = startDate;
			this.endDate = endDate;
			this.rptProcedureId = rptProcedureId;
		}

		@Override
		public void run() {
			synchronized(obj){
				try {
					WebClient client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", worknoQualityStatistics_userCode);
					js.put("userPassword", password);
					// The id of the data source chosen in the spinner, taken from the list built
					// in handler case 0.
					js.put("rptSProcedureID", rptProcedureId);
					js.put("sessionKey", sessionkey);
					js.put("workcode", workno);
					js.put("datebegin", startDate);
					js.put("dateend", endDate);
					
					String result = 
							client.doPost
							("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetPDARPT000002Data",js.toString(), "application/json");
					Message m = new Message();
					// what 1 routes the reply to report parsing; the failure path uses what 0 on
					// exceptionHandler.
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("result", result);
					m.setData(b);
					handler.sendMessage(m);
				}catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}
}
