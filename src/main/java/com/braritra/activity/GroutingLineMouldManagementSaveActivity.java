/*
 * Shows the moulds chosen for one grouting line and submits them to the server under the operation
 * named by functionCode. onCreate reads the mould list, line identity and operation from the
 * intent extras, and reads the server address and login fields from the "user" preferences. It
 * then stamps each mould's record remarks according to the operation and fills the list. Pressing
 * save either routes lists with mould IDs to GroutingLineMouldBarcodeHandleActivity for four
 * operations, or runs MouldSaveRunnable on a new HandlerThread, which posts the JSON request and
 * reports to the main-thread handlers. Both paths end by returning result 101 with the line code
 * to the caller.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.adapter.MouldInfoAdapter;
import com.braritra.model.GroutingLineMouldInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模具管理->保存
 *
 */

public class GroutingLineMouldManagementSaveActivity extends Activity {

    /**
     * Opened in onCreate from the private "user" file; the server and login strings below are read
     * from it once there, with empty strings for missing keys.
     */
    private SharedPreferences preferences;
    private TextView titleTxt;
    private TextView groutingLineCodeTxt;// 生产表单编号
    private ListView mouldInfoLstView;
    private Button btnSave;// 保存
    private ImageButton backBtn;
    private TextView backTxt;
    private List<GroutingLineMouldInfo> mouldInfoList;
    private MouldInfoAdapter adapter;
    private int groutingLineId;// LineID
    private String groutingLineCode;// 生产形成单号
    private String functionName;
    private String functionCode;
    private String groutingLineTimestamp;
    /**
     * Replaced with a new instance on every run of MouldSaveRunnable.
     */
    private WebClient client = null;
    private String serverAddress_ip;
    private String serverAddress_port;
    private String accountCode;
    private String mould_management_save_userCode;
    private String password;
    private String sessionkey;
    private String groutingLineStatusName;// 生产表单的状态
    /**
     * A new thread and handler pair is made on each save press that reaches the network path; the
     * looper is quit by whichever main-thread handler receives the outcome.
     */
    private HandlerThread thread;
    private Handler mHandler;// 模具保存线程的Handler
    /**
     * Given focus just before a save starts, taking focus away from other inputs while the request
     * runs.
     */
    private EditText focusEdt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouting_line_mould_management_save);
        // Every value this screen sends comes from these extras; functionCode must be present
        // since it is compared with equals here and in the save path.
        Bundle bundle = getIntent().getExtras();
        mouldInfoList = (List<GroutingLineMouldInfo>) bundle.getSerializable("mouldInfoList");
        groutingLineId = bundle.getInt("groutingLineId");
        groutingLineCode = bundle.getString("groutingLineCode");
        groutingLineTimestamp = bundle.getString("groutingLineTimestamp");
        groutingLineStatusName = bundle.getString("groutingLineStatusName");
        functionName = bundle.getString("functionName");
        functionCode = bundle.getString("functionCode");
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        serverAddress_ip = preferences.getString("ServerAddress_ip", "");
        serverAddress_port = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        mould_management_save_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");

				// 添加备注信息
				if (functionCode.equals("040205") ||
						functionCode.equals("040201") ||
						functionCode.equals("040203") ||
						functionCode.equals("040211")) {
					// 040205, 040201, 040203 and 040211 replace each remark with the bracketed
					// operation name, so functionName "Repair" gives "[Repair]".
					if (null != mouldInfoList && mouldInfoList.size() > 0) {
						for (GroutingLineMouldInfo m :mouldInfoList) {
							m.setRecordRemarks("[" + functionName + "]");
						}
					}
				}else if(functionCode.equals("040210") ||
						functionCode.equals("040202")){
					if (null != mouldInfoList && mouldInfoList.size() > 0) {
						for (GroutingLineMouldInfo m :mouldInfoList) {
							// 040210 and 040202 keep the earlier remark and append the operation,
							// so "[Repair]" with functionName "Done" becomes "[Repair]-[Done]".
							String str = m.getRecordRemarks();
							m.setRecordRemarks(str + "-[" + functionName + "]");
						}
					}
				}else if(functionCode.equals("040208")){
					if(null != mouldInfoList && mouldInfoList.size() > 0){
						for(GroutingLineMouldInfo m : mouldInfoList){
							// 040208 also records the goods code, giving for example
							// "[Status][G01]".
							m.setRecordRemarks("[" + functionName + "][" + m.getGoodsCode() + "]");
						}
					}
				}else if(functionCode.equals("040206")){
					if(null != mouldInfoList && mouldInfoList.size() > 0){
						for(GroutingLineMouldInfo m : mouldInfoList){
							// 040206 behaves like the first group; any other code leaves the
							// remarks as they arrived.
							m.setRecordRemarks("[" + functionName + "]");
						}
					}
				}


				// Views must be bound before the texts and adapter below are set.
				initView();
				titleTxt.setText("模具管理-" + functionName);
				groutingLineCodeTxt.setText(groutingLineCode + "(" + groutingLineStatusName+ ")");
				// An empty or missing list leaves the button text and list adapter at their layout
				// defaults, though save can still be pressed.
				if (mouldInfoList != null && mouldInfoList.size() > 0) {
					btnSave.setText("保存(" + mouldInfoList.size() + ")");
					adapter = new MouldInfoAdapter(this, mouldInfoList, "mouldSave");
					mouldInfoLstView.setAdapter(adapter);
				}
				allListeners();
	}



	/**
	 * Both back controls close the screen without setting a result, so the caller receives the
	 * default cancelled result.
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
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For the change-mould, change-status, unload and whole-line codes, a list in
				// which at least one mould has an ID goes first to the barcode handling screen
				// with request code 102; its answer arrives in onActivityResult and this press
				// sends nothing.
				if((functionCode.equals("040203") ||
						functionCode.equals("040208") ||
						functionCode.equals("040211") ||
						functionCode.equals("040206") )){
					if(mouldInfoList != null && mouldInfoList.size() > 0){
						if(isHasMouldBarcode(mouldInfoList)){
							// 改模 | 更改状态 |更改线体 	  模具码与输出码进行处理
							Bundle bundle = new Bundle();
							bundle.putSerializable("mouldInfoList", (Serializable)mouldInfoList);
							bundle.putInt("groutingLineId", groutingLineId);
							bundle.putString("groutingLineCode", groutingLineCode);
							bundle.putString("groutingLineTimestamp", groutingLineTimestamp);
							bundle.putString("functionCode", functionCode);
							bundle.putString("functionName", functionName);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent.setClass(GroutingLineMouldManagementSaveActivity.this, GroutingLineMouldBarcodeHandleActivity.class);
							startActivityForResult(intent, 102);
							return;
						}
					}
				}
				// The progress dialog stays up until handler or exceptionHandler closes it.
				ProcessDialogUtils.showProcessDialog(GroutingLineMouldManagementSaveActivity.this);
				focusEdt.requestFocus();
				focusEdt.findFocus();
				// Posting to a handler on this new looper runs the save off the main thread, where
				// Android does not allow network calls.
				thread = new HandlerThread("mouldSaveThread", Thread.NORM_PRIORITY);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				MouldSaveRunnable mouldSaveRunnable = new MouldSaveRunnable();
				mHandler.post(mouldSaveRunnable);
			}
		});
	}

	/**
	 * 判断mouldList是否有模具码
	 */
	private boolean isHasMouldBarcode(List<GroutingLineMouldInfo> mouldList){
		// Stops at the first mould whose ID is neither null nor empty; an empty list returns
		// false.
		boolean flag = false;
		for(GroutingLineMouldInfo m: mouldList){
			if(!TextUtils.isEmpty(m.getMouldId())){
				flag = true;
                break;
			}
		}
		return flag;
	}

	/**
	 * 模具保存线程
	 */
	private class MouldSaveRunnable implements Runnable {

		@Override
		public void run() {
			// Builds the request in two layers: an outer object with the login fields, module and
			// action, and a jsonData string holding the line fields and a Details array string, so
			// the server receives JSON nested inside strings.
			client = new WebClient();
			try {
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", mould_management_save_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_GroutingLineMould");
				// The action name follows functionCode; a code matching none of the eight branches
				// sends no action key.
				if (functionCode.equals("040205")) {// 停线
					js.put("action", "StopGroutingLineDetail");
				} else if (functionCode.equals("040210")) {// 启用
					js.put("action", "StartGroutingLineDetail");
				} else if (functionCode.equals("040201")) {// 维修
					js.put("action", "RepairStartGroutingLineDetail");
				} else if (functionCode.equals("040202")) {// 完成
					js.put("action", "RepairEndGroutingLineDetail");
				} else if (functionCode.equals("040206")) {// 整条线
					js.put("action", "UpdateAllLineStartGroutingLineDetail");
				}

				if (functionCode.equals("040203")) {// 改模
					js.put("action", "ChangeGMouldStartGroutingLineDetail");
				} else if (functionCode.equals("040208")) {// 更改状态
					js.put("action", "UpdateLineStartGroutingLineDetail");
				}else if(functionCode.equals("040211")){
					js.put("action", "UnloadGroutingLineDetail");
				}
				JSONObject data = new JSONObject();
				data.put("GroutingLineID", groutingLineId);
				data.put("GroutingLineCode", groutingLineCode);
				data.put("LineOPTimeStamp", groutingLineTimestamp);
				if (functionCode.equals("040203") ||
						functionCode.equals("040208") ||
						functionCode.equals("040211") ||
						functionCode.equals("040206")) {// 改模  更改状态  卸模 整条线
					// These four operations also carry fixed mould status, scrap reason and scrap
					// remarks values.
					data.put("MouldStatus", 0);
					data.put("ScrapReason", 0);
					data.put("ScrapRemarks", "");
				}
				JSONArray jDetailArray = new JSONArray();
				if (mouldInfoList != null && mouldInfoList.size() > 0) {
					for (GroutingLineMouldInfo gl : mouldInfoList) {
						JSONObject jObject = new JSONObject();
						jObject.put("GLineDetailID", gl.getGroutingLineDetailId());
						jObject.put("GLineDetailCode", gl.getGroutingLineDetailCode());
						// An empty mould ID is sent as 0; otherwise the text is parsed as a double
						// and truncated, so "15.0" becomes 15. A non-numeric ID throws and is
						// reported through exceptionHandler as a network failure.
						if(TextUtils.isEmpty(gl.getMouldId())){
							jObject.put("MouldID",0);
						}else{
							jObject.put("MouldID",(int)Double.parseDouble(gl.getMouldId()));
						}
						jObject.put("MouldOutputNo", gl.getMouldOutputNo());
						jObject.put("MouldCode", gl.getMouldCode());
						jObject.put("RecordRemarks", gl.getRecordRemarks());
						jObject.put("OPTimeStamp", gl.getMouldInfoTimestamp());
						jObject.put("DetailRemarks", gl.getRemarks());
						jDetailArray.put(jObject);
					}
				}
				data.put("Details", jDetailArray.toString());
				js.put("jsonData", data.toString());
				String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction", js.toString(),
						"application/json");
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				// Any exception from building, parsing or posting ends here, so the dialog is
				// closed by exceptionHandler rather than handler.
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}

	}

	/**
	 * 模具保存Handler
	 */
	Handler handler = new Handler() {
		// Runs on the main thread, because this handler is built during construction of the
		// activity on that thread's looper.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String result = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				// Quitting the looper ends the save thread, so the thread made for this press does
				// not stay alive.
				if (mHandler != null) {
					// 清除保存线程的消息并退出其Looper
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject jsonResult = new JSONObject(result);
					// The reply must wrap its outcome in a "d" object, where Status 0 means
					// success.
					JSONObject jsonObject = jsonResult.getJSONObject("d");
					int status = jsonObject.optInt("Status");
					String message = jsonObject.optString("Message");
					// On success the line code goes back to the caller as result 101 before the
					// sound and toast. Otherwise the server's status and message are shown in the
					// shared alert dialog, and the screen stays open for another attempt.
					if (status == 0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("groutingLineCode", groutingLineCode);
						intent.putExtras(bundle);
						setResult(101, intent);
						finish();
						CommonUtil.playSound(getApplicationContext());
						CustomToast.showToast(getApplicationContext(), "保存成功", 2000);
					} else {
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, GroutingLineMouldManagementSaveActivity.this, null, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not JSON or lacks "d" ends up here, with the dialog already
					// closed.
					CustomToast.showToast(getApplicationContext(), "保存结果解析失败", 2000);
				}
                default:
                break;
			}
		}
	};
	/**
	 * 异常Handler
	 */
	private Handler exceptionHandler = new Handler() {
		// Does the same cleanup as handler: closes the dialog, stops the save thread and shows the
		// text carried under "message".
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					// 清除保存线程的消息并退出其Looper
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
                default:
                break;
			}

		}
	};

	/**
	 * Each view bound here is used without a null check in onCreate and the listeners, so the
	 * layout must contain all seven IDs.
	 */
	private void initView() {
		titleTxt = (TextView) findViewById(R.id.title);
		groutingLineCodeTxt = (TextView) findViewById(R.id.grouting_line_code_txt);
		mouldInfoLstView = (ListView) findViewById(R.id.mould_info_selected_lstview);
		btnSave = (Button) findViewById(R.id.mould_save);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		backTxt = (TextView) findViewById(R.id.back);
		focusEdt = (EditText) findViewById(R.id.focus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 103 from the barcode handling screen is acted on. The line code it returns
		// replaces groutingLineCode and is passed on as result 101, the same result a direct save
		// gives, so the caller can treat both paths alike. Other results leave this screen open.
		if (requestCode == 102 && resultCode == 103) {
			groutingLineCode = data.getExtras().getString("groutingLineCode");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("groutingLineCode", groutingLineCode);
			intent.putExtras(bundle);
			setResult(101, intent);
			finish();
		}
	}
}
