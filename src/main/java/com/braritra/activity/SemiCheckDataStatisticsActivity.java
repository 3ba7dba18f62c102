/*
 * Lets a user enter a work number and a date range, fetches semi-check statistics for them from a
 * server, and shows the results in four lists: rework, rechecked, not yet rechecked and bad
 * counts. onCreate reads the server address and login fields from the "user" preferences, fills in
 * default values, then builds the date picker and the listeners. A search click checks the input,
 * empties the four lists and posts a SemiCheckStatisticsRunnable to a new HandlerThread. That
 * runnable posts the query as JSON and hands the reply to handler, or a failure message to
 * exceptionHandler. Both handlers close the progress dialog, quit the worker looper and re-enable
 * the search button, and handler refills the lists.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.BadCountStatisticsListAdapter;
import com.braritra.adapter.RecheckStatisticsListAdapter;
import com.braritra.adapter.ReworkStatisticsListAdapter;
import com.braritra.adapter.UnRecheckStatisticsListAdapter;
import com.braritra.model.BadStatisticsModel;
import com.braritra.model.RecheckStatisticsModel;
import com.braritra.model.ReworkStatisticsModel;
import com.braritra.model.UnRecheckStatisticsModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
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
 * 半检数据统计
 *
 */
public class SemiCheckDataStatisticsActivity extends Activity {

	private TextView titleTxt;
	private ImageView startDateImgView;
	private ImageView endDateImgView;
	private EditText worknoEdt;
	private TextView startDateTxtView;
	private TextView endDateTxtView;
	private Button searchBtn;
	
	//小标题控件
	private TextView backtext;
	private ImageButton backbtn;
	
	/**
	 * Lock shared by every SemiCheckStatisticsRunnable; each run body synchronizes on it, so the
	 * request bodies of two searches never run at the same time, even though every search gets its
	 * own thread.
	 */
	private Object obj=new Object();
	/**
	 * Both are replaced on each search; the result handlers later use mHandler to reach and quit
	 * the current worker looper.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	
	private MyListView reworkStatisticsLst;
	private ReworkStatisticsListAdapter reworkAdapter;
	private List<ReworkStatisticsModel> reworkStatisticsList;
	
	private MyListView recheckStaticticsLst;
	private RecheckStatisticsListAdapter recheckAdapter;
	private List<RecheckStatisticsModel> recheckStatisticsList;
	
	private MyListView unRecheckStatisticsLst;
	private UnRecheckStatisticsListAdapter unRecheckAdapter;
	private List<UnRecheckStatisticsModel> unRecheckStatisticsList;
	
	private MyListView badCountStatisticsLst;
	private BadCountStatisticsListAdapter badStatisticsAdapter;
	private List<BadStatisticsModel> badStatisticsList;
	
	/**
	 * Latest text of the work number field, written by the TextWatcher and read later by
	 * UpperCase.
	 */
	private String userUpper;
	
	private String semicheckdata_userCode;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String accountCode;
	private String password;
	private String sessionkey;
	
	/**
	 * One picker serves both date fields; timeMillis is fixed when initDate runs and is where the
	 * picker opens while no date has been picked yet.
	 */
	private TimePickerInfo mTimePickerInfo;
	private long timeMillis;
	/**
	 * Both stay null until the picker reports a date, and the picker then reopens on the last date
	 * chosen for that field.
	 */
	private Date mStartDate;
	private Date mEndDate;
	private String startDate;
	private String endDate;
	
	/**
	 * Set by the date icon clicks so the shared picker callback knows which field to update; the
	 * callback clears whichever flag it acted on.
	 */
	private boolean startDateFlag;
	private boolean endDateFlag;
	
	private SharedPreferences preferences;
	/**
	 * Rewrites the field in upper case and moves the cursor to the end. The setText call fires
	 * onTextChanged again, but the new text has no lowercase letters, so no further posts follow
	 * and the loop stops.
	 */
	private Handler upperH=new Handler();
	Runnable UpperCase=new Runnable() {
		
		@Override
		public void run() {
			worknoEdt.setText(userUpper.toUpperCase());
			worknoEdt.setSelection(userUpper.length());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_semi_check_data_statistics);
		initView();
		// The launching intent must carry extras with a "title" string; with no extras, bundle is
		// null and the next line throws.
		Bundle bundle=getIntent().getExtras();
		String title=bundle.getString("title");
		titleTxt.setText(title);
		
		// Missing keys fall back to empty strings, so an unset server address gives a request URL
		// with an empty host and port.
		preferences=getSharedPreferences("user",MODE_PRIVATE);
		ServerAddress_ip=preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou=preferences.getString("ServerAddress_duankou", "");
		accountCode=preferences.getString("AccountCode", "");
		semicheckdata_userCode=preferences.getString("UserCode", "");
		password=preferences.getString("UserPassword", "");
		sessionkey=preferences.getString("SessionKey", "");
		
		// The field starts as the logged-in user code, which is also the userCode sent with every
		// request.
		worknoEdt.setText(semicheckdata_userCode);
		worknoEdt.setSelection(semicheckdata_userCode.length());

		// Both fields start on today's date, so a search run without picking dates covers a single
		// day, while mStartDate and mEndDate stay null.
		String dateString=CommonUtil.getCurrentDate();
		startDateTxtView.setText(dateString);
		endDateTxtView.setText(dateString);
		
		reworkStatisticsList=new ArrayList<>();
		recheckStatisticsList=new ArrayList<>();
		unRecheckStatisticsList=new ArrayList<>();
		badStatisticsList=new ArrayList<>();
		
		// The picker must exist before allListener wires the date icons, because their clicks call
		// mTimePickerInfo.show.
		initDate();
		
		allListener();

	}
	/**
	 * 初始化控件ui显示
	 */
	private void initView() {
		titleTxt=(TextView)findViewById(R.id.title);
		startDateImgView=(ImageView)findViewById(R.id.startdateselector);
		endDateImgView=(ImageView)findViewById(R.id.enddateselector);
		worknoEdt=(EditText)findViewById(R.id.worknoEdt);
		startDateTxtView=(TextView)findViewById(R.id.startdatetxt);
		endDateTxtView=(TextView)findViewById(R.id.enddatetxt);
		searchBtn=(Button)findViewById(R.id.searchBtn);
		reworkStatisticsLst=(MyListView)findViewById(R.id.reworkstatisticslst);
		recheckStaticticsLst=(MyListView)findViewById(R.id.recheckstatisticslst);
		unRecheckStatisticsLst=(MyListView)findViewById(R.id.unrecheckstatisticslst);
		badCountStatisticsLst=(MyListView)findViewById(R.id.badstatisticslst);
		backbtn=(ImageButton)findViewById(R.id.left_img);
		backtext=(TextView)findViewById(R.id.back);

	}
	
	/**
	 * 初始时间显示
	 */
	private void initDate() {
		timeMillis=System.currentTimeMillis();
		mTimePickerInfo=new TimePickerInfo(this,TimePickerInfo.Type.YEAR_MONTH_DAY);
		mTimePickerInfo.setCyclic(true);
		mTimePickerInfo.setCancelable(true);
		mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
			
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onTimeSelect(Date date) {
				//定义日期显示格式
				SimpleDateFormat dateFormater=new SimpleDateFormat("yyyy-MM-dd");
				// Only the flag set by the last icon click is true, so one selection updates
				// exactly one field; the text is formatted as a four-digit year, then month and
				// day, separated by hyphens.
				if(startDateFlag){
					mStartDate=date;
					startDate=dateFormater.format(mStartDate);
					startDateTxtView.setText(startDate);
					startDateFlag=false;
					
				}
				
				if(endDateFlag){
					mEndDate=date;
					endDate=dateFormater.format(mEndDate);
					endDateTxtView.setText(endDate);
					endDateFlag=false;
					
				}

				
			}
		});
		
		
	}
	/**
	 * 设置监听器
	 */
	private void allListener() {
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
		
		worknoEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Scans for ASCII lowercase letters, codes 97 to 122 ('a' to 'z'). Each one posts
				// UpperCase again, so typing "ab1" queues two runs; the first turns the text into
				// "AB1" and the second repeats the same result.
				userUpper=worknoEdt.getText().toString();
				for(int i=0;i<userUpper.length();i++){
					if((userUpper.charAt(i)+0)>=97&&(userUpper.charAt(i)+0)<=122){
						//当EditText中输入小写后，延缓300毫秒再转换成大写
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
		
		//单击查询按钮
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the value contains a newline, it is trimmed and all newlines are removed,
				// so "A01\n" becomes "A01"; text without a newline is used as typed, spaces
				// included.
				String workno=worknoEdt.getText().toString();
				//去除工号中携带的\n
				if(workno.contains("\n")){
					workno=workno.trim().replaceAll("\\n", "");
				}
				
				if(TextUtils.isEmpty(workno)){
					Toast.makeText(getApplicationContext(), "返工工号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				String startDate=startDateTxtView.getText().toString();
				
				if(TextUtils.isEmpty(startDate)){
					Toast.makeText(getApplicationContext(), "开始日期不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				String endDate=endDateTxtView.getText().toString();
				if(TextUtils.isEmpty(endDate)){
					Toast.makeText(getApplicationContext(), "结束日期不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// A false result from CommonUtil.CompareDate stops the search with a message
				// saying the end date is earlier than the start date.
				boolean result=CommonUtil.CompareDate(startDate, endDate);
				if(!result){
					Toast.makeText(getApplicationContext(), "结束日期不能小于开始日期", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The dialog and the disabled button are both undone in handler or
				// exceptionHandler, whichever receives the outcome of this search.
				ProcessDialogUtils.showProcessDialog(SemiCheckDataStatisticsActivity.this);
				searchBtn.setEnabled(false);
				
				// The lists are emptied before the new request, because handler only appends to
				// them; without this, a second search would show the old rows followed by the new
				// ones.
				if(reworkStatisticsList!=null&&reworkStatisticsList.size()>0){
					reworkStatisticsList.clear();
					if(reworkAdapter!=null){
						reworkAdapter.notifyDataSetChanged();
					}
				}
				if(recheckStatisticsList!=null&&recheckStatisticsList.size()>0){
					recheckStatisticsList.clear();
					if(recheckAdapter!=null){
						recheckAdapter.notifyDataSetChanged();
					}
				}
				
				if(unRecheckStatisticsList!=null&&unRecheckStatisticsList.size()>0){
					unRecheckStatisticsList.clear();
					if(unRecheckAdapter!=null){
						unRecheckAdapter.notifyDataSetChanged();
					}
				}
				
				if(badStatisticsList!=null&&badStatisticsList.size()>0){
					badStatisticsList.clear();
					if(badStatisticsAdapter!=null){
						badStatisticsAdapter.notifyDataSetChanged();
					}
				}
				
				
				
				// Each search starts a fresh named worker thread with priority argument 5. start
				// must come before getLooper, which waits for the thread's looper to exist.
				thread=null;
				thread=new HandlerThread("productSearchThread", 5);
				thread.start();
				mHandler=null;
				mHandler=new Handler(thread.getLooper());
				// The runnable captures the work number and both dates as they were at click time,
				// so edits made while the request runs do not change it.
				SemiCheckStatisticsRunnable productSearchRunnable=new SemiCheckStatisticsRunnable(obj, workno,startDate,endDate);
				mHandler.post(productSearchRunnable);
				
			}
		});
		
		
		//时间选择器图标
		startDateImgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the start field as the target of the next picker selection; the end icon
				// below does the reverse.
				startDateFlag=true;
				endDateFlag=false;
				if(mStartDate==null){
					mTimePickerInfo.show(new Date(timeMillis));
				}else{
					mTimePickerInfo.show(mStartDate);
				}
				
				
			}
		});
		
		endDateImgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startDateFlag=false;
				endDateFlag=true;
				if(mEndDate==null){
					mTimePickerInfo.show(new Date(timeMillis));
				}else{
					mTimePickerInfo.show(mEndDate);
				}
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.semi_check_data_statistics, menu);
		return true;
	}
	/**
	 * Runs on the worker thread and must not touch views. It builds the request from the stored
	 * login fields plus the captured query and sends the raw reply to handler. Any exception, from
	 * JSON building or from doPost, becomes a fixed network-error message sent to
	 * exceptionHandler.
	 */
	private class SemiCheckStatisticsRunnable implements Runnable{
		private Object obj;
		private String workno;
		private String startDate;
		private String endDate;
		
		public SemiCheckStatisticsRunnable(Object obj,String workno,String startDate,String endDate){
			this.obj=obj;
			this.workno=workno;
			this.startDate=startDate;
			this.endDate=endDate;
		}
		@Override
		public void run() {
			synchronized (obj) {
				try {
					WebClient client=new WebClient();
					JSONObject js=new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", semicheckdata_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("workcode", workno);
					js.put("datebegin", startDate);
					js.put("dateend", endDate);
					String result=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetPDARPT000001Data", js.toString(),
							"application/json");
					//这里必须用handle发消息，只有这样做才能更新UI，如果不用handler直接弹窗更新UI会报错
					//在调用的线程中不能更新UI
					Message m=new Message();
					// 0 is the only what value either handler acts on; any other value is ignored.
					m.what=0;
					Bundle b=new Bundle();
					b.putString("result", result);
					m.setData(b);
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					//处理异常：网络连接异常
					Message m=new Message();
					m.what=0;
					Bundle b=new Bundle();
					b.putString("message","网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
					
				}
				
			}
			
		}
		
	}
	
	
	
	
	/**
	 * Created from a field initializer, so it runs on the thread that built the activity and may
	 * update views.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message m) {
			switch (m.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();//主线程中关闭进度条
				// Drops anything still queued for the worker and ends its looper, so the
				// HandlerThread started for this search can finish.
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				searchBtn.setEnabled(true);
				Bundle b=m.getData();
				String result=b.getString("result");
				try {
					// The reply must be an object with a "d" object holding Status, Message and
					// Result, where Result is itself a JSON string that is parsed again. A missing
					// Status reads as 0 through optInt and is treated as success; any other status
					// shows an alert with Message.
					JSONObject json=new JSONObject(result);
					JSONObject obj=json.getJSONObject("d");
					int status=obj.optInt("Status");
					String message=obj.optString("Message");
					if(status==0){
						String result1=obj.optString("Result");
						JSONObject obj1=new JSONObject(result1);
						// optJSONArray gives null for a missing key or a value that is not an
						// array, so an absent or empty section is skipped and its list stays as it
						// was cleared.
						JSONArray reworkArray=obj1.optJSONArray("rework");//返工部分数据
						JSONArray recheckArray=obj1.optJSONArray("ReSemiCheck");//已复半检数据
						JSONArray noRecheckArray=obj1.optJSONArray("NoReSemiCheck");//待复半检数据
						JSONArray badStatisticsArray=obj1.optJSONArray("SemiCheckBad");//不良数据统计
						
						if(badStatisticsArray!=null&&badStatisticsArray.length()>0){
							for(int i=0;i<badStatisticsArray.length();i++){
								JSONObject jobj=badStatisticsArray.optJSONObject(i);
								String procedureName=jobj.optString("PROCEDURENAME");
								String completeProcedure=jobj.optString("OVERPROCEDURENAME");
								String goodsCode=jobj.optString("GOODSCODE");
								// optDouble followed by an int cast drops any fraction, so 3.7
								// becomes 3, and a missing key gives NaN, which casts to 0.
								int badCount=(int)jobj.optDouble("BADCOUNTSUM");
								BadStatisticsModel badStatisticsModel=new BadStatisticsModel();
								badStatisticsModel.setProcedureName(procedureName);
								badStatisticsModel.setCompleteProcedure(completeProcedure);
								badStatisticsModel.setGoodsCode(goodsCode);
								badStatisticsModel.setBadCount(String.valueOf(badCount));
								badStatisticsList.add(badStatisticsModel);
							}
							// A new adapter over the filled list is set after every search that
							// returns rows for this section.
							badStatisticsAdapter=new BadCountStatisticsListAdapter(SemiCheckDataStatisticsActivity.this, badStatisticsList);
							badCountStatisticsLst.setAdapter(badStatisticsAdapter);	
						}
						
						
						if(reworkArray!=null&&reworkArray.length()>0){
							for(int i=0;i<reworkArray.length();i++){
								JSONObject jobj=reworkArray.optJSONObject(i);
								String procedureName=jobj.optString("PROCEDURENAME");
								String goodsCode=jobj.optString("GOODSCODE");
								String completeProcedure=jobj.optString("OVERPROCEDURENAME");
								int reworkcount=(int)jobj.optDouble("REWORKCOUNT");
								ReworkStatisticsModel reworkModel=new ReworkStatisticsModel();
								reworkModel.setProcedureName(procedureName);
								reworkModel.setCompleteProcedureName(completeProcedure);
								reworkModel.setGoodsCode(goodsCode);
								reworkModel.setReworkQuantity(reworkcount);
								reworkStatisticsList.add(reworkModel);
							}
							reworkAdapter=new ReworkStatisticsListAdapter(SemiCheckDataStatisticsActivity.this, reworkStatisticsList);
							reworkStatisticsLst.setAdapter(reworkAdapter);
						}
						
						
						if(recheckArray!=null&&recheckArray.length()>0){
							for(int i=0;i<recheckArray.length();i++){
								JSONObject obj2=recheckArray.optJSONObject(i);
								String procedureName=obj2.optString("PROCEDURENAME");
								String completeProcedureName=obj2.optString("OVERPROCEDURENAME");
								String goodscode=obj2.optString("GOODSCODE");
								// Each rechecked row keeps two truncated counts, QCOUNT and
								// UNQCOUNT, in place of the single count the other sections store.
								int qcount=(int)obj2.optDouble("QCOUNT");
								int unqcount=(int)obj2.optDouble("UNQCOUNT");
								RecheckStatisticsModel statisticsModel=new RecheckStatisticsModel();
								statisticsModel.setProcedureName(procedureName);
								statisticsModel.setGoodsCode(goodscode);
								statisticsModel.setCompleteProcedureName(completeProcedureName);
								statisticsModel.setQcount(qcount);
								statisticsModel.setUnqcount(unqcount);
								recheckStatisticsList.add(statisticsModel);
							}
							recheckAdapter=new RecheckStatisticsListAdapter(SemiCheckDataStatisticsActivity.this, recheckStatisticsList);
							recheckStaticticsLst.setAdapter(recheckAdapter);
						}
						
						
						if(noRecheckArray!=null&&noRecheckArray.length()>0){
							for(int i=0;i<noRecheckArray.length();i++){
								JSONObject jsonobj=noRecheckArray.optJSONObject(i);
								UnRecheckStatisticsModel model=new UnRecheckStatisticsModel();
								String procedureName=jsonobj.optString("PROCEDURENAME");
								String completeProcedureName=jsonobj.optString("OVERPROCEDURENAME");
								String goodscode=jsonobj.optString("GOODSCODE");
								// RENOCOUNTSUM feeds the quantity, and the procedure and goods
								// code go into the model's rework procedure and goods model
								// fields.
								int unrecheckcount=(int)jsonobj.optDouble("RENOCOUNTSUM");
								model.setReworkProcedure(procedureName);
								model.setCompleteProcedure(completeProcedureName);
								model.setGoodsModel(goodscode);
								model.setUnRecheckQuantity(unrecheckcount);
								unRecheckStatisticsList.add(model);
							}
							unRecheckAdapter=new UnRecheckStatisticsListAdapter(SemiCheckDataStatisticsActivity.this, unRecheckStatisticsList);
							unRecheckStatisticsLst.setAdapter(unRecheckAdapter);
						}
					}else{
						CommonUtil.showAlertDialog(status, message,SemiCheckDataStatisticsActivity.this);
						return;
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtil.showRepeatDialog("数据解析异常",SemiCheckDataStatisticsActivity.this);
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Does the same cleanup as handler, but shows the message passed by the failed runnable
	 * instead of parsing a reply.
	 */
	Handler exceptionHandler=new Handler(){
		public void handleMessage(Message m) {
			switch (m.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();//主线程中关闭进度条
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				searchBtn.setEnabled(true);
				Bundle b=m.getData();
				String message=b.getString("message");
				CommonUtil.showRepeatDialog(message,SemiCheckDataStatisticsActivity.this);
				break;
			default:
				break;
			}
		};
	};
	

}
