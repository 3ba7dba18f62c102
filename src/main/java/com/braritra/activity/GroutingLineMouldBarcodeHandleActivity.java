/*
 * Shows a dialog-sized screen for setting the status of a grouting line's moulds (waiting for
 * production, returned to the warehouse, or scrapped) and submits it to the server. The screen
 * first loads the scrap reasons on a background HandlerThread. The user's choice comes from the
 * radio group, plus a reason and responsibility text when scrapping. Saving posts the line, status
 * and every mould detail passed in through the intent. Worker results reach the UI through two
 * main-thread handlers, which close the progress dialog, stop the worker looper and either fill
 * the spinner or return result code 103 to the caller.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.ScrapReasonSpinnerAdapter;
import com.braritra.model.GroutingLineMouldInfo;
import com.braritra.model.ScrapReason;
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

public class GroutingLineMouldBarcodeHandleActivity extends Activity{
	private SharedPreferences preferences;
	private String serverAddress_ip;
	private String serverAddress_port;
	private String accountCode;//公司标识
	private String mould_management_userCode;//模具管理员账号
	private String password;//模具管理员密码
	/**
	 * Credentials and session key are read from the "user" preferences in onCreate and sent in
	 * every request body.
	 */
	private String sessionkey;//令牌码
	//浇注线信息
	private int groutingLineId;//浇注线id
	private String groutingLineCode;//浇注线编码
	/**
	 * Sent back as LineOPTimeStamp on save, alongside each mould's own OPTimeStamp.
	 */
	private String groutingLineTimestamp;//浇注线传回的时间戳信息
	private TextView titleTxt;
	private ImageButton backBtn;
	private TextView backTxt;
	private String functionName;//模块名称
	private String functionCode;//模块编码
	/**
	 * Replaced with a new instance by each runnable before it posts.
	 */
	private WebClient client = null;
	/**
	 * Points at whichever worker looper was started last; the result handlers quit that looper, so
	 * a save started while the reason load is still running replaces the reference to the first
	 * looper.
	 */
	private Handler mHandler;
	private HandlerThread thread;
	private RadioGroup rgBarcodeMould;
	/**
	 * Status code sent to the server: 3 for waiting for production, 1 for returned to the
	 * warehouse, 4 for scrapped. It stays 0 until a radio button is checked.
	 */
	private int mouldStatus;
	private RadioButton rbWaitProduct;
	private RadioButton rbBackRepository;
	private RadioButton rbScrap;
	private LinearLayout scrapReasonLin;
	private LinearLayout scrapResponsibilityLin;
	private EditText scrapResponsibilityEdt;
	private Spinner scrapReasonSpinner;
	/**
	 * After a successful load, index 0 holds a placeholder with id 0, followed by the server's
	 * reasons in order.
	 */
	private List<ScrapReason> scrapReasonList ;
	private ScrapReasonSpinnerAdapter scrapReasonAdapter;
	private Button saveBtn;
	private List<GroutingLineMouldInfo> mouldInfoList;
	/**
	 * 0 means no reason; the save path refuses to submit a scrap while this is 0.
	 */
	private int scrapReasonId;
	private String scrapResponsibility;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_grouting_line_mould_barcode_handle);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Sizes the window from the display, e.g. a 1080x1920 screen gives width (int)1069.2 =
		// 1069 and height (int)1152.0 = 1152; the zero dimAmount leaves the activity behind
		// undarkened.
		p.height = (int) (d.getHeight() * 0.60); // 高度设置为屏幕的0.6
		p.width = (int) (d.getWidth() * 0.99); // 宽度设置为屏幕的0.99
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.0f; // 设置黑暗度
		getWindow().setAttributes(p); // 设置生效
		getWindow().setGravity(Gravity.CENTER);//设置弹出框位置
		Bundle bundle = getIntent().getExtras();
		// The caller must supply a serializable list here; the save request iterates it, so a
		// missing list fails the save through the exception path.
		mouldInfoList = (List<GroutingLineMouldInfo>) bundle.getSerializable("mouldInfoList");
		groutingLineId = bundle.getInt("groutingLineId");
		groutingLineCode = bundle.getString("groutingLineCode");//条码号
		groutingLineTimestamp = bundle.getString("groutingLineTimestamp");
		functionName = bundle.getString("functionName");
		functionCode = bundle.getString("functionCode");
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		mould_management_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// Fills the view fields, so it has to come before the title is set and before listeners
		// are attached.
		initView();
		titleTxt.setText("模具管理-" + functionName);
		// The dialog stays up until a handler receives the result or the error message.
		ProcessDialogUtils.showProcessDialog(GroutingLineMouldBarcodeHandleActivity.this);
		// The worker thread does the network call off the main thread; the handlers quit its
		// looper when the result arrives.
		thread = new HandlerThread("scrapReasonThread",5);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		ScrapReasonRunnable scrapReasonRunnable = new ScrapReasonRunnable();
		mHandler.post(scrapReasonRunnable);
		
		allListeners();
		
	}
	
	/**
	 * Wires back navigation, the save action and the radio group. When the radio selection
	 * changes, the scrap inputs are reset so values from an earlier choice are not carried over.
	 */
	private void allListeners() {
		
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
				
			}
			
		});
		
		backTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
				
			}
			
		});
		
		//保存
		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Recomputes the status from the current radio button so that a save works even if
				// no change event has fired; with nothing checked, the previous mouldStatus is
				// kept.
				int checkedId = rgBarcodeMould.getCheckedRadioButtonId();
				if(rbWaitProduct.getId() == checkedId){//等待生产
					mouldStatus = 3;
					scrapReasonId = 0;
					scrapResponsibility = "";
				}else if(rbBackRepository.getId() == checkedId){//退回仓库
					mouldStatus = 1;
					scrapReasonId = 0;
					scrapResponsibility = "";
				}else if(rbScrap.getId() == checkedId){//已报废
					mouldStatus = 4;
					
				}
				// Only a scrap needs a reason. The spinner has no adapter if the reason load
				// failed or returned an empty array, so getSelectedItem is null and the save is
				// blocked like an unselected placeholder.
				if(mouldStatus == 4){//已报废
					ScrapReason scrapReason = (ScrapReason) scrapReasonSpinner.getSelectedItem();
					// 报废原因未加载时视为未选择
					scrapReasonId = scrapReason == null ? 0 : scrapReason.getDictionaryId();
					if(scrapReasonId == 0){
						CustomToast.showToast(getApplicationContext(), "请选择报废原因", 2000);
						return;
					}
					// The responsibility text is taken as typed and may be empty.
					scrapResponsibility = scrapResponsibilityEdt.getText().toString();
				}else{
					scrapReasonId = 0;
					scrapResponsibility = "";
				}
				
				ProcessDialogUtils.showProcessDialog(GroutingLineMouldBarcodeHandleActivity.this);
				
				// Each save starts a fresh worker thread and overwrites mHandler, so the handler
				// that receives the result quits this thread's looper.
				thread = new HandlerThread("mouldSaveThread",5);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				MouldSaveRunnable mouldSaveRunnable = new MouldSaveRunnable();
				mHandler.post(mouldSaveRunnable);
				
			}
			
		});
		
		rgBarcodeMould.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(rbWaitProduct.getId() == checkedId){//等待生产
					mouldStatus = 3;
					// Selecting index 0 returns the spinner to the placeholder entry, whose id is
					// 0.
					scrapReasonSpinner.setSelection(0);
					scrapReasonId = 0;
					scrapResponsibilityEdt.setText("");
					scrapResponsibility = "";
					scrapReasonLin.setVisibility(View.GONE);
					scrapResponsibilityLin.setVisibility(View.GONE);
				}else if(rbBackRepository.getId() == checkedId){//退回仓库
					mouldStatus = 1;
					scrapReasonId = 0;
					scrapReasonSpinner.setSelection(0);
					scrapResponsibilityEdt.setText("");
					scrapResponsibility = "";
					scrapReasonLin.setVisibility(View.GONE);
					scrapResponsibilityLin.setVisibility(View.GONE);
				}else if(rbScrap.getId() == checkedId){//已报废
					mouldStatus = 4;
					scrapReasonId = 0;
					scrapReasonSpinner.setSelection(0);
					scrapResponsibilityEdt.setText("");
					scrapResponsibility = "";
					// The reason and responsibility rows are shown only for the scrapped status
					// and hidden for the other two.
					scrapReasonLin.setVisibility(View.VISIBLE);
					scrapResponsibilityLin.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
	}

	private void initView() {
		
		titleTxt = (TextView)findViewById(R.id.title);
		backBtn = (ImageButton)findViewById(R.id.left_img);
		backTxt = (TextView)findViewById(R.id.back);
		saveBtn = (Button)findViewById(R.id.sureBtn);
		scrapReasonLin = (LinearLayout)findViewById(R.id.scrapReasonLin);
		scrapResponsibilityLin = (LinearLayout)findViewById(R.id.scrapResponsibilityLin);
		scrapResponsibilityEdt = (EditText)findViewById(R.id.scrapResponsibilityEdt);
		scrapReasonSpinner = (Spinner)findViewById(R.id.scrap_reason_spinner);
		rgBarcodeMould = (RadioGroup)findViewById(R.id.rg_barcode_mould);
		rbWaitProduct = (RadioButton)findViewById(R.id.rbWaitProduct);
		rbBackRepository = (RadioButton)findViewById(R.id.rbBackRepository);
		rbScrap = (RadioButton)findViewById(R.id.rbScrap);
		
	}
	
	/**
	 * Builds the save request and posts it synchronously on the worker thread. The action depends
	 * on functionCode, and the server reply is passed to the main-thread handler as what=1. Any
	 * exception, including a null functionCode or mould list or a malformed mould id, is sent to
	 * exceptionHandler instead.
	 */
	private class MouldSaveRunnable implements Runnable{

		@Override
		public void run() {
			
			client = new WebClient();
			try{
				//构造json数据集
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", mould_management_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_GroutingLineMould");
				// An unmatched functionCode leaves "action" unset, and the request is still sent.
				if(functionCode.equals("040203")){//换模
					js.put("action", "ChangeGMouldStartGroutingLineDetail");
				}else if(functionCode.equals("040208")){
					js.put("action", "UpdateLineStartGroutingLineDetail");
				}else if(functionCode.equals("040211")){//卸模
					js.put("action", "UnloadGroutingLineDetail");
				}else if(functionCode.equals("040206")){
					js.put("action", "UpdateAllLineStartGroutingLineDetail");
				}
				// The payload carries the line identity, the chosen status, the reason id and the
				// remarks, plus one entry per mould.
				JSONObject data = new JSONObject();
				data.put("GroutingLineID",groutingLineId);
				data.put("GroutingLineCode",groutingLineCode);
				data.put("LineOPTimeStamp",groutingLineTimestamp);
				data.put("MouldStatus",mouldStatus);
				data.put("ScrapReason",scrapReasonId);
				data.put("ScrapRemarks",scrapResponsibility);
				JSONArray jDetailArray = new JSONArray();
				for (GroutingLineMouldInfo groutingLineMouldInfo : mouldInfoList) {
					JSONObject jObject = new JSONObject();
					jObject.put("GLineDetailID", groutingLineMouldInfo.getGroutingLineDetailId());
					jObject.put("GLineDetailCode", groutingLineMouldInfo.getGroutingLineDetailCode());
					// An empty or null mould id is sent as 0. Otherwise the string is parsed as a
					// double and truncated, so "12.0" and "12.9" both become 12.
					if(TextUtils.isEmpty(groutingLineMouldInfo.getMouldId())){
						jObject.put("MouldID", 0);
					}else{
						jObject.put("MouldID", (int)Double.parseDouble(groutingLineMouldInfo.getMouldId()));//模具ID
					}
					jObject.put("MouldCode", groutingLineMouldInfo.getMouldCode());
					jObject.put("MouldOutputNo", groutingLineMouldInfo.getMouldOutputNo());//模具产出次数
					jObject.put("RecordRemarks", groutingLineMouldInfo.getRecordRemarks());//浇注线明细录入备注
					jObject.put("OPTimeStamp", groutingLineMouldInfo.getMouldInfoTimestamp());//模具信息时间戳
					jObject.put("DetailRemarks", groutingLineMouldInfo.getRemarks());
					jDetailArray.put(jObject);
				}
				// Details is stored as a JSON text string, and the whole data object is in turn
				// stringified into jsonData, so the server receives nested encoded strings.
				data.put("Details", jDetailArray.toString());
				
				js.put("jsonData", data.toString());
				String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction",
						js.toString(), "application/json");
				// what=1 routes the reply to the save branch of handler.
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				message.setData(bundle);
				handler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络连接异常");
				message.setData(bundle);
				exceptionHandler.sendMessage(message);
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Requests the mould operation initial data with MouldOperationType 2. The reply goes to the
	 * main-thread handler as what=0, which builds the scrap reason list from it.
	 */
	private class ScrapReasonRunnable implements Runnable{

		@Override
		public void run() {
			
			client = new WebClient();
			try{
				//构造json数据集
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", mould_management_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_GroutingLineMould");
				js.put("action", "GetMouldOperationInit");
				JSONObject initObject = new JSONObject();
				initObject.put("MouldOperationType", 2);
				js.put("jsonData", initObject.toString());
				String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction",
						js.toString(), "application/json");
				Message message = new Message();
				// what=0 selects the scrap reason branch of handler, not the error handler, which
				// is a separate object.
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				message.setData(bundle);
				handler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络连接异常");
				message.setData(bundle);
				exceptionHandler.sendMessage(message);
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Created during field initialisation on the main thread, so its messages run on the UI thread
	 * and can safely close the dialog and show a toast.
	 */
	private Handler exceptionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				// Stops the current worker looper so its thread can finish once the request has
				// failed.
				if(mHandler != null){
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
	
	/**
	 * Runs on the main thread. Case 0 parses the scrap reason reply and case 1 parses the save
	 * reply. Both expect an object "d" with Status (0 means success), Message and, for reasons, a
	 * Result array string.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		
			switch(msg.what){
				case 0:
					String result = msg.getData().getString("result");
					ProcessDialogUtils.closeProgressDilog();
					if(mHandler != null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					JSONObject js;
					try {
						js = new JSONObject(result);
						//根据后台的请求数据，对返回的json串数据进行解析
						JSONObject objd = js.getJSONObject("d");
						// optInt gives 0 when Status is absent, so a reply without Status is
						// handled as success.
						int status = objd.optInt("Status");
						String message = objd.optString("Message");
						if(status == 0){//成功
							String resultJson = objd.optString("Result");
							JSONArray jArray = new JSONArray(resultJson);
							// If the array is empty, the spinner keeps no adapter, and scrapping
							// is then refused at save time.
							if(jArray != null && jArray.length() > 0){
								// For example, three reasons from the server give four entries,
								// with the placeholder at index 0 so that setSelection(0) in the
								// radio listener lands on it.
								scrapReasonList = new ArrayList<ScrapReason>();
								ScrapReason defaultReason = new ScrapReason();
								defaultReason.setDictionaryId(0);
								defaultReason.setDictionaryValue("请选择报废原因");
								scrapReasonList.add(defaultReason);
								for(int i = 0; i < jArray.length(); i++){
									JSONObject obj = (JSONObject) jArray.opt(i);
									int dictionaryId = obj.optInt("DICTIONARYID");
									String dictionaryValue = obj.optString("DICTIONARYVALUE");
									ScrapReason scrapReason = new ScrapReason();
									scrapReason.setDictionaryId(dictionaryId);
									scrapReason.setDictionaryValue(dictionaryValue);
									scrapReasonList.add(scrapReason);
								}
								scrapReasonAdapter = new ScrapReasonSpinnerAdapter(GroutingLineMouldBarcodeHandleActivity.this, scrapReasonList);
								scrapReasonSpinner.setAdapter(scrapReasonAdapter);
							}
						}else{
							// A non-zero status is shown to the user in an alert with the server
							// message.
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showBarCodeAlertDialog(status, message, GroutingLineMouldBarcodeHandleActivity.this, 
									null, null, null);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						CustomToast.showToast(getApplicationContext(), "报废原因加载失败", 2000);
					}
					break;
				// On success, the caller receives result code 103 with the grouting line code and
				// this screen closes; on failure it stays open so the user can retry.
				case 1://保存
					String result1 = msg.getData().getString("result");
					ProcessDialogUtils.closeProgressDilog();
					if(mHandler != null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					JSONObject js1;
					try {
						js1 = new JSONObject(result1);
						//根据后台的请求数据，对返回的json串数据进行解析
						JSONObject objd = js1.getJSONObject("d");
						int status = objd.optInt("Status");
						String message = objd.optString("Message");
						if(status == 0){//成功
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("groutingLineCode", groutingLineCode);
							intent.putExtras(bundle);
							setResult(103, intent);
							// The sound and toast use the application context, so they still work
							// after finish has been requested.
							finish();
							CommonUtil.playSound(getApplicationContext());
							CustomToast.showToast(getApplicationContext(), "保存成功", 2000);
						}else{
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showBarCodeAlertDialog(status, message, GroutingLineMouldBarcodeHandleActivity.this, 
									null, null, null);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						CustomToast.showToast(getApplicationContext(), "保存结果解析失败", 2000);
					}
					
					break;
				default:
					break;
			}
		}
	};

}
