/*
 * Shows a one-day finished-product quality report. On creation a background HandlerThread posts
 * the stored account credentials to the server and gets the list of report sources. The
 * main-thread handler parses that list into the spinner, with a placeholder entry first. The
 * search button posts the chosen source's two ids and the picked date on a fresh worker thread.
 * Rows from the response are appended to a shared list shown in the list view. Each worker's
 * looper is quit once its reply is handled, and the search button stays disabled from sending a
 * query until a reply or failure message arrives.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.DataSourceSpinnerAdapter;
import com.braritra.adapter.FinishedProductReportListAdapter;
import com.braritra.model.FinishedProductReport;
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

public class FinishedProductQualityAnalysisActivity extends Activity {

	private TextView title;
	private ImageButton backbtn;
	private ImageView dateSelector;
	private Spinner sourcespinner;
	private MyListView productlist;
	private TextView dateTxt;
	private Button search;
	private TextView backtext;
	
	private DataSourceSpinnerAdapter adapter = null;
	private List<ReportSource> reportSourceList;
	private ReportSource source;
	/**
	 * Reused across searches: it is cleared before each query and filled by the reply handler, and
	 * the row adapter wraps this same instance.
	 */
	private List<FinishedProductReport> finishedProductReportList = new ArrayList<FinishedProductReport>();
	private FinishedProductReportListAdapter reportListadapter = null;

	/**
	 * Replaced by every request with a handler on that request's new worker thread, so the reply
	 * code and onDestroy only ever quit the latest worker.
	 */
	private Handler mHandler;
	private HandlerThread thread;
	/**
	 * Shared lock for every ProductSearchRunnable, so overlapping queries run one after another.
	 */
	private Object obj = new Object();
	/**
	 * Set in onDestroy so that replies arriving afterwards are dropped and no view is touched.
	 */
	private boolean destroyed = false;
	
	private TimePickerInfo mTimePickerInfo;
	private Date mDateStart;
	private long timeMillis;
	
	private SharedPreferences preferences;
	private String accountCode, qualityAnalysis_userCode, password, sessionkey, ServerAddress_ip, ServerAddress_duankou;
	/**
	 * Date sent as both start and end of the query; the picker writes it as yyyy-MM-dd, and a
	 * search rereads it from dateTxt.
	 */
	private String selectedDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finished_product_quality_analysis);
		initView();
		title.setText("产成品质量分析表");
		
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		qualityAnalysis_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		
		selectedDate = CommonUtil.getCurrentDate();
		dateTxt.setText(selectedDate);
		
		initDate();
		
		// Closed by the reply handler (what 0) or by exceptionHandler (what 1), whichever the
		// source request ends in.
		ProcessDialogUtils.showProcessDialog(this);
		
		//启动线程异步加载数据来源
		thread = null;
		thread = new HandlerThread("sourceThread", Thread.NORM_PRIORITY);
		thread.start();
		
		mHandler = null;
		mHandler = new Handler(thread.getLooper());
		mHandler.post(sourceRunnable);
		
		allListeners();
	}
	
	/**
	 * 初始化
	 */
	private void initView(){
		title = (TextView) findViewById(R.id.title);
		productlist = (MyListView) findViewById(R.id.productlist);
		sourcespinner = (Spinner) findViewById(R.id.sourcetxt);
		dateTxt = (TextView)findViewById(R.id.datetxt);
		dateSelector = (ImageView)findViewById(R.id.dateselector);
		search = (Button)findViewById(R.id.productSearch);
		backbtn = (ImageButton)findViewById(R.id.left_img);
		backtext = (TextView)findViewById(R.id.back);
	}
	
	private void initDate() {
		// Kept so the first opening of the picker starts at the moment the screen was set up.
		timeMillis = System.currentTimeMillis();
		mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
		mTimePickerInfo.setCyclic(true);
		mTimePickerInfo.setCancelable(true);
		mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
			@SuppressLint("SimpleDateFormat")
			public void onTimeSelect(Date date) {
				// The same pattern must match what the server expects for the query dates.
				SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
				mDateStart = date;
				selectedDate = dateFormater.format(mDateStart);
				dateTxt.setText(selectedDate);
			}
		});
	}
	
	private void allListeners(){
		//返回按钮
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
		//生产日期选择
		dateSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDateStart == null) {
					// No date picked yet, so the picker opens at the start-up time; later openings
					// start at the last pick.
					mTimePickerInfo.show(new Date(timeMillis));
				} else {
					mTimePickerInfo.show(mDateStart);
				}
			}
		});	
		//查询按钮监听
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				source = (ReportSource) sourcespinner.getSelectedItem();
				// getSelectedItem returns null when the spinner has no adapter, for example when
				// no source list arrived or it was empty.
				if(source == null){
					CustomToast.showToast(getApplicationContext(), "数据来源名称不能为空", 2000);
					return;
				}else{
					// Rejects the placeholder inserted at index 0 by the source reply handler; the
					// match is on the name text, so any entry with that exact name is rejected
					// too.
					if(source.getReportSourceName().equals("请选择数据来源")){
						CustomToast.showToast(getApplicationContext(), "请选择数据来源", 2000);
						return;
					}else{
						selectedDate = dateTxt.getText().toString();
						if(TextUtils.isEmpty(selectedDate)){
							CustomToast.showToast(getApplicationContext(), "请选择生产日期", 2000);
							return;
						}else{
							// Results are appended, not replaced, so clearing first keeps old rows
							// from mixing with the new ones; notifying empties the visible list at
							// once.
							if(finishedProductReportList != null && finishedProductReportList.size() > 0){
								finishedProductReportList.clear();
								if(reportListadapter != null)
									reportListadapter.notifyDataSetChanged();
							}
							
							//显示转动提示对话框
							ProcessDialogUtils.showProcessDialog(FinishedProductQualityAnalysisActivity.this);

							// The button is re-enabled only by the reply handler (what 1) or
							// exceptionHandler (what 1), so repeated taps during a query start no
							// extra worker.
							if(search.isEnabled()){
								search.setEnabled(false);

								//启动线程异步查询
								thread = null;
								thread = new HandlerThread("productSearchThread", Thread.NORM_PRIORITY);
								thread.start();

								mHandler = null;
								mHandler = new Handler(thread.getLooper());
								ProductSearchRunnable productSearchRunnable = new ProductSearchRunnable(obj);
								mHandler.post(productSearchRunnable);
							}
						}	
					}		
				}	
			}
		});
	}
	
	private Runnable sourceRunnable = new Runnable(){
		public void run(){
			WebClient client;
			try {
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", qualityAnalysis_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				
				// The endpoint is built from the stored IP and port plus Constants.serverAction
				// and the method name; any failure, including a network error, lands in the catch
				// block.
				String result = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou + Constants.serverAction + "/GetRptProcedureModule",
						js.toString(), "application/json");
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				// what 0 selects the source-list branch of handler.
				handler.sendMessage(m);
			
			} catch (Exception e) {
				e.printStackTrace();
				//异常处理
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				// what 1 makes exceptionHandler close the dialog, quit the worker, re-enable
				// search and show a retry dialog.
				exceptionHandler.sendMessage(m);
			}
		}
	};
	
	/**
	 * Takes the lock object from its creator; it reads selectedDate and source when it runs, and
	 * the click listener sets both just before posting.
	 */
	private class ProductSearchRunnable implements Runnable {
		private Object obj;
		
		public ProductSearchRunnable(Object obj) {
			this.obj = obj;
		}

		@Override
		public void run() {
			synchronized (obj) {
				WebClient client;
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", qualityAnalysis_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					
					JSONObject js1 = new JSONObject();
					// Start and end are the same day, so the report covers one date.
					js1.put("CreateTimeStartPDA", selectedDate);
					js1.put("CreateTimeEndPDA", selectedDate);
					js1.put("RptProcedureID", source.getReportSourceId());
					js1.put("RptSProcedureID", source.getsProcedureId());
					js.put("se", js1);
					
					String result = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou + Constants.serverAction + "/GetRPT040104SData",
							js.toString(), "application/json");
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("result", result);
					m.setData(b);
					// what 1 selects the report-row branch of handler.
					handler.sendMessage(m);

				} catch (Exception e) {
					e.printStackTrace();
					//异常处理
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
	 * Built with the no-argument constructor during field setup, so it runs on the looper of the
	 * thread that creates the activity, where touching views is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(destroyed) return;
			Bundle b;
			String result;
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				// Each worker serves one request; quitting its looper ends that thread now that
				// the reply is here.
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
		        }
				
				b = msg.getData();
				result = b.getString("result");
				try {
					// Expected reply shape: object "d" holding Status, Message and Result, where
					// Result is itself a JSON text with a Table1 array; Status 0 means success,
					// other codes go to showAlertDialog.
					JSONObject jo = new JSONObject(result);
					JSONObject jo1 = jo.getJSONObject("d");
					int status = jo1.optInt("Status");
					String message = jo1.optString("Message");
					
					if(status == 0){
						result = jo1.optString("Result");
						JSONObject jo2 = new JSONObject(result);
						JSONArray jarray = jo2.optJSONArray("Table1");
			
						// A new list each time, always starting with the placeholder at index 0.
						reportSourceList = new ArrayList<ReportSource>();
						ReportSource rs1 = new ReportSource();
						rs1.setReportSourceId(0);
						rs1.setReportSourceCode("0");
						rs1.setReportSourceName("请选择数据来源");
						reportSourceList.add(rs1);
						
						if(jarray != null && jarray.length() > 0){
							for(int i = 0; i < jarray.length(); i++){
								JSONObject j1 = jarray.optJSONObject(i);
								//遍历array将值存入对应模型类
								int rptProcedureId = (int) j1.optDouble("RPTPROCEDUREID");
								String rptProcedureCode = j1.optString("RPTPROCEDURECODE");
								String rptProcedureName = j1.optString("RPTPROCEDURENAME");
								String sProcedureId = j1.optString("SPROCEDUREID");
								//遍历结束后存入数据来源模型类对象
								ReportSource rs = new ReportSource();
								rs.setsProcedureId(sProcedureId);
								rs.setReportSourceId(rptProcedureId);
								rs.setReportSourceCode(rptProcedureCode);
								rs.setReportSourceName(rptProcedureName);
								reportSourceList.add(rs);
							}
							//对数据来源加载适配器
							adapter = new DataSourceSpinnerAdapter(FinishedProductQualityAnalysisActivity.this, reportSourceList);
							sourcespinner.setAdapter(adapter);
							// Picks the first real source: three rows from the server give four
							// entries, and index 1 is selected. With only the placeholder this
							// size test fails, but that case never reaches here since an empty
							// array goes to the toast instead.
							if(reportSourceList.size() > 1){
								sourcespinner.setSelection(1);
							}
						}else{
							CustomToast.showToast(getApplicationContext(), "数据来源不存在", 2000);
						}
					}else{
						CommonUtil.showAlertDialog(status, message, FinishedProductQualityAnalysisActivity.this);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}
				break;
				
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
		        }
				b = msg.getData();
				result = b.getString("result");
				// Re-enabled before parsing so a bad reply still lets the user search again.
				search.setEnabled(true);
				try {
					JSONObject j2 = new JSONObject(result);
					JSONObject j3 = j2.getJSONObject("d");
					int status = j3.optInt("Status");
					String message = j3.optString("Message");
					
					if(status == 0){
						result = j3.optString("Result");
						JSONObject j4 = new JSONObject(result);
						JSONArray jarray1 = j4.optJSONArray("Table1");
						
						if(jarray1 != null && jarray1.length() > 0){
							for(int i = 0; i < jarray1.length(); i++){
								JSONObject jo4 = jarray1.optJSONObject(i);
								String kilncode = jo4.optString("KILNCODE");
								String goodsType = jo4.optString("SUBGOODSTYPECODE");
								String goodPercent = jo4.optString("GOODPERCENT");
								// optInt yields 0 when the key is missing or not numeric, so such
								// rows show a count of "0".
								int outKilnCount = jo4.optInt("OUTKILNCOUNT");
						
								FinishedProductReport fpr = new FinishedProductReport();
								fpr.setKilnCode(kilncode);
								fpr.setGoodsType(goodsType);
								fpr.setGoodPercent(goodPercent);
								fpr.setOutKilnCount(String.valueOf(outKilnCount));
								
								finishedProductReportList.add(fpr);
							}
							// A new adapter over the same shared list each time; an empty Table1
							// leaves the list cleared by the search click.
							reportListadapter = new FinishedProductReportListAdapter(FinishedProductQualityAnalysisActivity.this, finishedProductReportList);
							productlist.setAdapter(reportListadapter);
						}
					}else{
						CommonUtil.showAlertDialog(status, message, FinishedProductQualityAnalysisActivity.this);
					}	
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}
				break;
			}
		}
	};
	
	//异常处理
	Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(destroyed) return;
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
		        }
				Bundle b = msg.getData();
				// getInt gives 0 when the bundle has no "status" key.
				int status = b.getInt("status");//状态码
				String message = b.getString("message");//异常信息
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showAlertDialog(status, message, FinishedProductQualityAnalysisActivity.this);	
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				//停止掉线程
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
		        }
				search.setEnabled(true);
				String message1 = msg.getData().getString("message");
				CommonUtil.showRepeatDialog(message1, FinishedProductQualityAnalysisActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Set first, so messages already queued are skipped even if removal below misses one.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		exceptionHandler.removeCallbacksAndMessages(null);
		// Stops the current worker; a request still in flight finishes its network call, but its
		// reply is then dropped by the destroyed check.
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler.getLooper().quit();
		}
		ProcessDialogUtils.closeProgressDilog();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request and result pair is handled; the returned date is shown and the next
		// search picks it up from dateTxt.
		if(requestCode == 100 && resultCode == 101){
			selectedDate = data.getExtras().getString("selectedDate");
			dateTxt.setText(selectedDate);
		}
	}

	//重写getResource方法，防止系统字体影响
	@Override
	public Resources getResources() {     
		// Replaces the resource configuration with a freshly defaulted one on every call, then
		// returns the same Resources object.
		Resources res = super.getResources();    
	    Configuration config = new Configuration();     
	    config.setToDefaults();     
	    res.updateConfiguration(config,res.getDisplayMetrics() );    
	    return res;     
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.finished_product_quality_analysis, menu);
		return true;
	}

}
