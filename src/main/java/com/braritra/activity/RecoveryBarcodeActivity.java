/*
 * Screen that sends a typed or scanned barcode to a server's ResetBarCode action and shows the
 * outcome. Server host, port and credentials are read once from the "user" preferences in
 * onCreate. Input that contains a newline, or the GO editor action, locks the field and posts a
 * BarcodeRunnable to a fresh HandlerThread. The runnable POSTs JSON and hands the reply to
 * resultHandler, or an error text to exceptionHandler; both run on the main thread, stop the
 * worker looper and unlock the field. Lowercase letters are uppercased through a delayed runnable.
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
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryBarcodeActivity extends Activity {
	
	private EditText barcodeEdt;
	private String barcodeUpper; //输入的条码大写
	private TextView backtext,title;
	private ImageButton backbtn;
	private Handler mHandler;
	/**
	 * Shared lock: each BarcodeRunnable synchronizes on it, so requests run one at a time even
	 * though every submission starts its own HandlerThread.
	 */
	private Object obj = new Object();
	private HandlerThread thread;
	private WebClient client = null;
	/**
	 * Created during field initialisation on the main thread, so BarcodeUpperCase runs on the UI
	 * thread and may touch the EditText.
	 */
	private Handler barcodeUpperH  = new Handler();
	private SharedPreferences preferences;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String accountCode;
	private String recoveryBarcode_userCode;
	private String password;
	private String sessionkey;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recovery_barcode);
		
		initView();
		title.setText("条码恢复");
		// Read only here, so preference changes made later are not seen until the activity is
		// created again; a missing key leaves an empty string in the URL or JSON body.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		recoveryBarcode_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		
		allListener();
	}
	
	private void initView(){
		title = (TextView)findViewById(R.id.title);
		barcodeEdt = (EditText)findViewById(R.id.barcodeEdt);
		// Only picks the numeric keyboard and does not filter characters, so letters can still
		// arrive and are handled by the uppercase watcher.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		backbtn = (ImageButton)findViewById(R.id.left_img);
		backtext = (TextView)findViewById(R.id.back);
	}
	
	private void allListener(){
		backtext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		barcodeEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,	int count) {
				    // Snapshot kept in a field because BarcodeUpperCase reads it later.
				    barcodeUpper = barcodeEdt.getText().toString();
					// One delayed post is queued per lowercase ASCII letter (codes 97 to 122, 'a'
					// to 'z'); "ab1" queues two. After the runnable's setText the text has no
					// lowercase left, so this loop queues nothing more.
					for(int i=0;i<barcodeUpper.length();i++){
						if(barcodeUpper.charAt(i)+0>=97&&barcodeUpper.charAt(i)+0<=122){
							barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
						}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Submission waits for a newline in the text, such as a trailing Enter, so partial
				// input is never sent.
				if(!barcodeEdt.getText().toString().contains("\n")){
					return;
				}
				
				// trim strips outer whitespace and replaceAll removes any newline left inside, so
				// "A12\n" is sent as "A12".
				String barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n","");
                if(!TextUtils.isEmpty(barcode)){
    				ProcessDialogUtils.showProcessDialog(RecoveryBarcodeActivity.this);
    				barcodeEdt.setEnabled(false);
    				barcodeEdt.setFocusable(false);
    				// block further input while the request is running
    				barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
    					@Override
    					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    						// A non-empty insertion is replaced by "", and a deletion (empty
    						// source) returns the existing text of the range, so nothing can
    						// change while the request runs.
    						return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
    					}
    				}});
    				// A new thread is made for each submission at priority 5; the result or
    				// exception handler quits its looper once a reply arrives.
    				thread = new HandlerThread("barcodeThread", 5);
    				thread.start();
    				mHandler = new Handler(thread.getLooper());
    				BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode,obj);	
    				mHandler.post(barcodeRunnable);
                }
			}
		});
		
		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_GO){
					// Unlike the newline path, this text is sent as typed, without trim or newline
					// removal; empty text only shows a toast.
					String barcode = barcodeEdt.getText().toString();
	                if(!TextUtils.isEmpty(barcode)){
	    				ProcessDialogUtils.showProcessDialog(RecoveryBarcodeActivity.this);
	    				barcodeEdt.setEnabled(false);
	    				barcodeEdt.setFocusable(false);
	    				// block further input while the request is running
	    				barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
	    					@Override
	    					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	    						return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
	    					}
	    				}});
	    				thread = new HandlerThread("barcodeThread", 5);
	    				thread.start();
	    				mHandler = new Handler(thread.getLooper());
	    				BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode,obj);	
	    				mHandler.post(barcodeRunnable);
	                }else{
	                	Toast.makeText(getApplicationContext(), "产品条码不能为空", Toast.LENGTH_SHORT).show();
	                }
				}
				// Returns true for every action id, so the event is consumed even when it is not
				// GO.
				return true;
			}
			});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recovery_barcode, menu);
		return true;
	}
	
	/**************************************条码大写Runnable**************************************/
	
	Runnable BarcodeUpperCase = new Runnable() {
		
		@Override
		public void run() {
			// setText fires the watcher again, and setSelection puts the cursor at the end of the
			// new text, whose length matches the snapshot.
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};
	
	
	/**************************************条码恢复Runnable**************************************/
	
	public class BarcodeRunnable implements Runnable{
		
		Object obj;
		String barcode;
		public BarcodeRunnable(String barcode,Object obj) {
		this.barcode = barcode;
		this.obj=obj;			
	    }
		@Override
		public void run() {
			// Holding the shared lock for the whole request keeps a second submission from
			// building its request until this one has posted its message.
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode",accountCode);
					js.put("userCode",recoveryBarcode_userCode);
					js.put("userPassword",password);
					js.put("sessionKey",sessionkey);
					js.put("barcode",barcode);
					String result = client.doPost("http://"+ ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/ResetBarCode", js.toString(), "application/json");
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putString("barcodeResult",result);
					msg.setData(bundle);
					resultHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putString("message","网络连接异常");
					msg.setData(bundle);
					exceptionHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**************************************异常处理**************************************/
	
	private Handler exceptionHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				
				// Drops pending work and quits the looper so this submission's HandlerThread can
				// end.
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				
				barcodeEdt.setEnabled(true);
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						// Returning null accepts every edit unchanged, which lifts the lock set at
						// submission.
						return null;
					}
				}});
				// Cleared so the next barcode starts from an empty field.
				barcodeEdt.setText("");
				CommonUtil.BarcodeMaxLength(barcodeEdt,50);
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				CustomToast.showToast(getApplicationContext(),message,2000);
			}
		};
	};
	
	/**************************************调用WS结果处理**************************************/
	
	Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				String barcodeResult = msg.getData().getString("barcodeResult");
				
				ProcessDialogUtils.closeProgressDilog();
				
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				try {
					// The reply must wrap its fields in "d"; getJSONObject throws when "d" is
					// missing, which lands in the parse-error path below.
					JSONObject json = new JSONObject(barcodeResult);
					JSONObject dataObject = json.getJSONObject("d");
					// optInt yields 0 when Status is absent, so a "d" object without Status is
					// treated as success.
					int status = dataObject.optInt("Status");
					String message = dataObject.optString("Message");
					// Status 0 plays a sound and shows a toast; any other value opens an alert
					// dialog with the status and message.
					if(status == 0){
						CommonUtil.playSound(getApplicationContext());
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
						CommonUtil.BarcodeMaxLength(barcodeEdt,50);
						CustomToast.showToast(getApplicationContext(),message,2000);
					}else{
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						CommonUtil.BarcodeMaxLength(barcodeEdt,50);
						CommonUtil.showBarCodeAlertDialog(status, message,RecoveryBarcodeActivity.this,barcodeEdt,null,null);
						CommonUtil.setDefault(2,getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse failures reuse exceptionHandler so the field is unlocked and the user
					// sees a data-parsing error instead of the raw reply.
					Message errorMsg = new Message();
					errorMsg.what = 0;
					Bundle errorBundle = new Bundle();
					errorBundle.putString("message","数据解析异常");
					errorMsg.setData(errorBundle);
					exceptionHandler.sendMessage(errorMsg);
				}
			}
		};
	};
	
	
}
