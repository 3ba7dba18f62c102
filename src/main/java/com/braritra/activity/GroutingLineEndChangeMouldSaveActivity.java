/*
 * Saves the mould change records for the end of a grouting line, using a mould list and line
 * details passed in the launching intent. onCreate prepares the records, shows a progress dialog
 * and runs MouldOperationRunnable on a HandlerThread to fetch the barcode setting, which handler
 * case 0 stores in barcodeRights. The Save button checks that setting against the records'
 * barcodes, then either runs MouldSaveRunnable, whose reply handler case 1 turns into result 101,
 * or, for 040209, opens BundleGoodsCodeActivity first. Network exceptions go to exceptionHandler
 * instead. Both reply handlers quit the worker looper held in mHandler, so every request starts a
 * new thread.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.adapter.EndMouldInfoAdapter;
import com.braritra.model.GroutingLineMouldInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ExitAppDialog;
import com.braritra.utils.ProcessDialogUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 灌浆线末端更换模具时保存模具操作记录Activity
 */
public class GroutingLineEndChangeMouldSaveActivity extends Activity {

	//创建一个Handler
	private Handler myHandler = new Handler();
	/**
	 * Points at the looper of whichever HandlerThread was started most recently; each start below
	 * replaces it, and the reply handlers quit that looper.
	 */
	private Handler mHandler;
	private HandlerThread thread;
	/**
	 * Replaced with a new WebClient at the start of each runnable.
	 */
	private WebClient client = null;
	private TextView titleTxt;
	private TextView groutingLineCodeTxt;
	/**
	 * Static and public, so the reference outlives this instance; onDestroy clears it only when
	 * the view belongs to this activity.
	 */
	public static ListView mouldInfoLstView; //模具操作信息列表
	private EndMouldInfoAdapter adapter;
	private Button btnSave;
	private ImageButton backBtn;
	private TextView backTxt;
	private EditText focusEdt;
	
	/**
	 * The same objects are changed in onCreate, serialized into the save request and handed on to
	 * BundleGoodsCodeActivity for 040209.
	 */
	private List<GroutingLineMouldInfo> mouldInfoList; //模具信息集合
	private int groutingLineId;
	private String groutingLineCode;
	private String groutingLineTimestamp;
	private String groutingLineStatusName; //灌浆线状态(用于界面灌浆线编号后面)
	private String serverAddress_ip;
	private String serverAddress_port;
	private String accountCode;
	private String end_mould_userCode;
	private String password;
	private String sessionkey;
	private String functionName;
	private String functionCode;
	private SharedPreferences preferences;
	public boolean barcodeFocusFlag; //焦点放在输入框标识
	private ExitAppDialog dialog; //自定义对话框
	/**
	 * Stays null until the configuration reply is parsed; a null or empty value takes the
	 * direct-save branch of the Save click.
	 */
	private String barcodeRights; //绑定模具条码是否必填权限
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_grouting_line_mould_management_save);
		
		barcodeFocusFlag = true;
		
		Bundle bundle = getIntent().getExtras();
		// The cast is unchecked and assumes the launcher stored a list of GroutingLineMouldInfo
		// under this key.
		mouldInfoList = (List<GroutingLineMouldInfo>)bundle.getSerializable("mouldInfoList");
		if(mouldInfoList != null && mouldInfoList.size() > 0){
			for (int i = 0; i < mouldInfoList.size(); i++) {
				GroutingLineMouldInfo mouldInfo = mouldInfoList.get(i);
				// Both counts are sent as 0 in the save request, because nothing else in this
				// class sets them.
				mouldInfo.setGroutingCount(0); //灌浆数量
				mouldInfo.setStandardGroutingCount(0); //标准灌浆数量
			}
		}
		
		groutingLineId = bundle.getInt("groutingLineId"); //灌浆线ID
		groutingLineCode = bundle.getString("groutingLineCode");
		groutingLineTimestamp = bundle.getString("groutingLineTimestamp"); //灌浆线时间戳
		functionName = bundle.getString("functionName"); //功能名称(用于界面标题)
		functionCode = bundle.getString("functionCode");
		groutingLineStatusName = bundle.getString("groutingLineStatusName"); //灌浆线状态(用于界面灌浆线编号后面)
		
		preferences = getSharedPreferences("user", MODE_PRIVATE); // 获取本地保存的数据
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode","");
		end_mould_userCode = preferences.getString("UserCode","");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		//功能为040204或040209时,清空模具相关数据,并在备注后加上功能名称
		
		if((functionCode.equals("040204") || functionCode.equals("040209")) && (mouldInfoList != null && mouldInfoList.size() > 0)){
			for (GroutingLineMouldInfo info : mouldInfoList) {
				// A null mould ID is sent as MouldID 0 by MouldSaveRunnable, because
				// TextUtils.isEmpty treats null as empty.
				info.setMouldId(null); //模具ID初始化清空
				info.setMouldCode(""); //原模具编号初始化清空
				String originalRemarks = info.getRecordRemarks(); //原备注
				info.setNewRemarks(originalRemarks + "-[" + functionName + "]"); //新备注加上功能名称
			}
		}
		
		initView();
		titleTxt.setText("模具管理-" + functionName);
		groutingLineCodeTxt.setText(groutingLineCode + "(" + groutingLineStatusName + ")");
		//显示局部刷新对话框
		ProcessDialogUtils.showProcessDialog(GroutingLineEndChangeMouldSaveActivity.this);
		//开启子线程获取模具操作初始化配置(条码必填权限)
		thread = new HandlerThread("mouldOperationThread",5);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		MouldOperationRunnable operationRunnable = new MouldOperationRunnable();
		// The progress dialog shown above is closed by handler case 0 on a reply or by
		// exceptionHandler on an exception.
		mHandler.post(operationRunnable);
		// With an empty or null list, no adapter is set and the Save button keeps the text from
		// the layout.
		if(mouldInfoList != null && mouldInfoList.size() > 0){
			//显示数据到界面
			adapter = new EndMouldInfoAdapter(GroutingLineEndChangeMouldSaveActivity.this,mouldInfoList,"mouldSave",functionName,functionCode);
			mouldInfoLstView.setAdapter(adapter);
			btnSave.setText("保存(" + mouldInfoList.size() + ")");
		}
		
		allListeners();
	}
	
	private void allListeners() {
		//返回按钮点击事件
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//返回文本框点击事件
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//保存按钮点击事件
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//焦点获取到输入框上
				focusEdt.requestFocus();
				focusEdt.findFocus();
				
				// Barcode setting "1" asks before saving with unbound moulds, "2" refuses to save,
				// and any other value saves at once.
				if ("1".equals(barcodeRights)) { //条码权限为1:未全部绑定条码时询问是否继续保存
					boolean isAllBarcode = isHasMouldBarcode(mouldInfoList); //是否所有的成型模具都绑定了条码
					if (!isAllBarcode) { //不是所有的模具都有绑定物理条码
						//自定义对话框
						 dialog  = new ExitAppDialog(GroutingLineEndChangeMouldSaveActivity.this, R.style.MyDialog);
						 dialog.setDialog(R.layout.exit_layout,GroutingLineEndChangeMouldSaveActivity.this);
						 dialog.showDialog();
						 dialog.title.setText("不是所有成型模具都绑定了条码，是否继续保存?");
						 dialog.ok.setText("是");
						 dialog.cancel.setText("否");
						 dialog.ok.setOnClickListener(new View.OnClickListener() {
			    				@Override
			    				public void onClick(View v) {
			    					// For 040209 the confirmation dialog stays open;
			    					// onActivityResult closes it when BundleGoodsCodeActivity
			    					// returns 103.
			    					if (functionCode.equals("040209")) { //040209时先跳转到绑定货品编码界面
			    						Intent intent = new Intent();
			    						Bundle bundle = new Bundle();
			    						bundle.putString("functionName", functionName); //功能名称，用于在界面标题显示功能名称
			    						bundle.putInt("groutingLineId", groutingLineId); //灌浆线ID
			    						bundle.putString("groutingLineCode", groutingLineCode); //灌浆线编号
			    						bundle.putString("groutingLineTimeStamp", groutingLineTimestamp); //灌浆线时间戳
			    						bundle.putSerializable("mouldInfoList", (Serializable)mouldInfoList); //模具操作记录集合
			    						intent.putExtras(bundle);
			    						intent.setClass(GroutingLineEndChangeMouldSaveActivity.this, BundleGoodsCodeActivity.class);
			    						// Request code 102 is the one onActivityResult checks for.
			    						startActivityForResult(intent, 102);
			    					}else {
			    						dialog.Closedialog();
			    						ProcessDialogUtils.showProcessDialog(GroutingLineEndChangeMouldSaveActivity.this);
						    			//开启子线程保存模具信息
						    			thread = new HandlerThread("mouldSaveThread",5);
						    			thread.start();
						    			mHandler = new Handler(thread.getLooper());
						    			MouldSaveRunnable mouldSaveRunnable = new MouldSaveRunnable();
									    mHandler.post(mouldSaveRunnable);
									}
			    				}
			    			});
			    			
			    			dialog.cancel.setOnClickListener(new View.OnClickListener() {
			    				@Override
			    				public void onClick(View v) {
			    					dialog.Closedialog(); //关闭对话框
			    				}
			    			});
					}else {
						ProcessDialogUtils.showProcessDialog(GroutingLineEndChangeMouldSaveActivity.this);
						//开启子线程保存模具信息
						thread = new HandlerThread("mouldSaveThread",5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						MouldSaveRunnable mouldSaveRunnable = new MouldSaveRunnable();
					    mHandler.post(mouldSaveRunnable);
					}
				}
				else if ("2".equals(barcodeRights)){ //条码权限为2:未全部绑定条码时不允许保存
					boolean isAllBarcode = isHasMouldBarcode(mouldInfoList); //是否所有的成型模具都绑定了条码
					if (!isAllBarcode) { //不是所有的模具都有绑定物理条码
						//提示信息,短暂显示
						CustomToast.showToast(getApplicationContext(),"不是所有成型模具都绑定了条码，请绑定条码模具后再保存",2000);
					}else {
						ProcessDialogUtils.showProcessDialog(GroutingLineEndChangeMouldSaveActivity.this);
						//开启子线程保存模具信息
						thread = new HandlerThread("mouldSaveThread",5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						MouldSaveRunnable mouldSaveRunnable = new MouldSaveRunnable();
					    mHandler.post(mouldSaveRunnable);
					}
				}else{ //其他情况直接保存
					//开启子线程保存模具信息
					ProcessDialogUtils.showProcessDialog(GroutingLineEndChangeMouldSaveActivity.this);
					thread = new HandlerThread("mouldSaveThread",5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					MouldSaveRunnable mouldSaveRunnable = new MouldSaveRunnable();
				    mHandler.post(mouldSaveRunnable);
				}
			}
		});
	}

	/**
	 * 是否所有的成型模具都绑定了条码
	 */
	private boolean isHasMouldBarcode(List<GroutingLineMouldInfo> infoList){
		// Starts at true, so an empty list counts as fully bound. Example: barcodes "B1" then ""
		// gives false at the second record, and the loop stops there.
		boolean mouldBarcodeFlag = true; //是否有绑定条码标识
		for (GroutingLineMouldInfo info : infoList) {
			if(TextUtils.isEmpty(info.getNewMouldBarcode())){ //新的物理条码为空,则说明不是所有的成型模具都绑定了物理条码
				mouldBarcodeFlag = false;
				break;
			}
		}
		
		return mouldBarcodeFlag;
	}
	
	
	/**
	 * Must run before onCreate sets texts and before allListeners attaches click handlers, or
	 * those fields are still null.
	 */
	private void initView() {
		titleTxt = (TextView)findViewById(R.id.title);
		groutingLineCodeTxt = (TextView)findViewById(R.id.grouting_line_code_txt);
		mouldInfoLstView = (ListView)findViewById(R.id.mould_info_selected_lstview);
		btnSave = (Button)findViewById(R.id.mould_save);
		backBtn = (ImageButton)findViewById(R.id.left_img);
		backTxt = (TextView)findViewById(R.id.back);
		focusEdt = (EditText)findViewById(R.id.focus);
	}
	

	/**
	 * 处理每个post到主线程中消息
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String result = msg.getData().getString("result");
				//关闭局部刷新对话框
				ProcessDialogUtils.closeProgressDilog();
				// Quitting the looper ends the worker thread whose request just finished, which is
				// why later requests build new threads.
				if( mHandler != null ){
	        	    //清除所有消息、事件
					mHandler.removeCallbacksAndMessages(null);
				    //退出消息循环
				    mHandler.getLooper().quit();
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// The reply is expected as an object "d" holding Status, Message and Result,
					// where Result is itself a JSON string and is parsed a second time.
					JSONObject object = jsonObject.getJSONObject("d");
					
					int status = object.optInt("Status"); //状态值,若等于0则成功
					String message = object.optString("Message");
					if(status == 0){ //获取成功
						String resultStr = object.optString("Result");

						JSONObject jObject = new JSONObject(resultStr);
						// optString returns an empty string when S_PC_001 is absent, which leads
						// the Save click to the direct-save branch.
						barcodeRights = jObject.optString("S_PC_001");
					}else{
						CommonUtil.setDefault(2,getApplicationContext());
						//提示出错信息框
						CommonUtil.showBarCodeAlertDialog(status,message,GroutingLineEndChangeMouldSaveActivity.this,null,null,null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be parsed disables saving for the rest of this screen's
					// life.
					btnSave.setEnabled(false);
					CustomToast.showToast(getApplicationContext(), "获取初始化配置失败", 2000);
				}
				break;
			case 1:
				String result_json1 = msg.getData().getString("result");
				//关闭局部刷新对话框
				ProcessDialogUtils.closeProgressDilog();
				if( mHandler != null ){
	        	    //清除所有消息、事件
					mHandler.removeCallbacksAndMessages(null);
				    //退出消息循环
				    mHandler.getLooper().quit();
				}
				JSONObject jsonObject_json1;
				try {
					jsonObject_json1 = new JSONObject(result_json1);
					 JSONObject object_json1 = jsonObject_json1.getJSONObject("d");
					 
					 int status = object_json1.optInt("Status"); //状态值,若等于0则成功
					 String message = object_json1.optString("Message");
					 // Status 0 returns result 101 with the line code to the caller and closes the
					 // screen.
					 if(status == 0){ //保存成功
						 //返回成功之后，关闭此界面，跳转回上一界面，回传灌浆线编号
						 Intent intent = new Intent();
						 Bundle bundle = new Bundle();
         				 bundle.putString("groutingLineCode", groutingLineCode);
         				 intent.putExtras(bundle);
         				 setResult(101, intent);
						 // The sound and toast use the application context, so they still work
						 // after finish.
						 finish();
						 //播放声音
						 CommonUtil.playSound(getApplicationContext());
						 
						 //提示信息,短暂显示
						 CustomToast.showToast(getApplicationContext(), "保存成功", 2000);
					 }else{
						 CommonUtil.setDefault(2,getApplicationContext());
						//提示出错信息框
						 CommonUtil.showBarCodeAlertDialog(status,message,GroutingLineEndChangeMouldSaveActivity.this,null,null,null);
					 }
					 
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "保存失败", 2000);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 异常情况处理消息
	 */
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				//关闭局部刷新对话框
				ProcessDialogUtils.closeProgressDilog();
				if( mHandler != null ){
	        	    //清除所有消息、事件
					mHandler.removeCallbacksAndMessages(null);
				    //退出消息循环
				    mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				//提示信息,短暂显示
				CustomToast.showToast(getApplicationContext(), message, 2000);
				
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 103 is BundleGoodsCodeActivity's success result; dialog is not null here, because this
		// path starts only from the confirmation dialog's OK button. The returned line code is
		// passed back to this screen's caller with 101.
		if(requestCode == 102 && resultCode == 103){ //成功返回
			groutingLineCode = data.getExtras().getString("groutingLineCode");
        	dialog.Closedialog(); //关闭对话框
			Intent intent = new Intent();
        	Bundle bundle = new Bundle();
			bundle.putString("groutingLineCode", groutingLineCode);
			intent.putExtras(bundle);
			setResult(101, intent); 	
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The context check keeps a newer instance's list view from being cleared by an older
		// instance's destruction.
		if (mouldInfoLstView != null && mouldInfoLstView.getContext() == this) {
			mouldInfoLstView = null;
		}
	}
	
	/**
	 * 获取灌浆线上模具操作初始化的子线程
	 */
	private class MouldOperationRunnable implements Runnable {
		public void run() {
			client = new WebClient();
			try {
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", end_mould_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_GroutingLineMould");
				js.put("action", "GetGroutingMouldOperationInit");
				
				JSONObject object_json = new JSONObject(); 
				// 040204 sends operation type 6 and 040209 sends 8; any other code sends an empty
				// jsonData object.
				if(functionCode.equals("040204")){  //40204模具结束(更换模具)
					object_json.put("GroutingMouldOperationType", 6);	
				}else if (functionCode.equals("040209")) {
					object_json.put("GroutingMouldOperationType", 8);
				}
				js.put("jsonData", object_json.toString());
				
				// The URL is built from the saved host and port, then Constants.serverAction and
				// "/DoAction"; the body is the JSON above sent as application/json.
				String result = client
						.doPost("http://"+serverAddress_ip+":"+serverAddress_port+Constants.serverAction+"/DoAction", js.toString(), "application/json");
				
				// A reply that arrives without an exception goes to handler case 0 for parsing,
				// whatever its Status.
				Message m = new Message();
				m.what = 0; //获取模具操作初始化信息(成功)
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);

			} catch (Exception e) {
				Message m = new Message();
				m.what = 0; //获取模具操作初始化信息(异常)
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 保存模具信息的子线程
	 */
	private class MouldSaveRunnable implements Runnable {
		public void run() {
			client = new WebClient();
			try {
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", end_mould_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_GroutingLineMould");
				
				// The action depends on the function code; any other code sends the request with
				// no action.
				if(functionCode.equals("040204")){ //更换模具
					js.put("action", "ChangeGMouldEndGroutingLineDetail");
				}else if (functionCode.equals("040209")) {
					js.put("action", "UpdateLineEndGroutingLineDetail");
				}
				
				JSONObject data = new JSONObject();
				data.put("GroutingLineID", groutingLineId);
				data.put("GroutingLineCode", groutingLineCode);
				data.put("LineOPTimeStamp", groutingLineTimestamp);
				JSONArray jDetailArray = new JSONArray();
				if(mouldInfoList != null && mouldInfoList.size() > 0){
					for (GroutingLineMouldInfo info : mouldInfoList) {
						JSONObject jObject = new JSONObject();
						jObject.put("GLineDetailID", info.getGroutingLineDetailId());
						jObject.put("GLineDetailCode", info.getGroutingLineDetailCode());
						// The mould ID is held as a string and may be in decimal form: "12.0" is
						// parsed and cut down to 12, and null or empty becomes 0.
						if(TextUtils.isEmpty(info.getMouldId())){
							jObject.put("MouldID", 0);
						}else{
							jObject.put("MouldID", (int)Double.parseDouble(info.getMouldId()));
						}
						jObject.put("MouldCode", info.getMouldCode());
						jObject.put("MouldOutputNo", info.getMouldOutputNo());
						jObject.put("GoodsID", info.getGoodsId());
						jObject.put("GoodsCode", info.getGoodsCode());
						jObject.put("StandardGroutingCount", info.getStandardGroutingCount());
						jObject.put("GroutingCount", info.getGroutingCount());
						jObject.put("RecordRemarks", info.getNewRemarks());
						jObject.put("OPTimeStamp", info.getMouldInfoTimestamp());
						jObject.put("DetailRemarks", info.getRemarks());
						jDetailArray.put(jObject);
					}
				}
				// Details is stored as a JSON string, and the whole data object is stored as a
				// string under jsonData, so the server gets JSON nested in strings.
				data.put("Details", jDetailArray.toString());
				js.put("jsonData", data.toString());
				String result = client
						.doPost("http://"+serverAddress_ip+":"+serverAddress_port+Constants.serverAction+"/DoAction", js.toString(), "application/json");
				
				Message m = new Message();
				m.what = 1; //保存灌浆线上模具信息(成功)
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);

			} catch (Exception e) {
				Message m = new Message();
				// Uses what 0 because exceptionHandler handles only that value, the same as the
				// initialization request.
				m.what = 0; // 保存灌浆线上模具信息(异常)
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}
}
