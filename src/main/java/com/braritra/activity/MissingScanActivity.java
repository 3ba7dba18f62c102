/*
 * Shows a dialog-sized screen where the user enters a work number for one missed-scan record and
 * uploads it to the server. onCreate reads the error text and the missing-scan ID from the
 * launching intent, and reads credentials and the server address from the "user" preferences. The
 * save button starts a HandlerThread that runs saveRunnable. saveRunnable posts JSON and reports
 * back to saveHandler on the main thread with what 0 (a response) or 1 (an exception). saveHandler
 * stops the background looper. On Status 0, and also on the back button and back key, the screen
 * returns result code 103 and finishes.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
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
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漏扫预填界面
 */
public class MissingScanActivity extends Activity  {
	
	private EditText groutingworknoEdt;
	
	private TextView errmsgTxt;//扫描异常图号
	
	private Button saveBtn;
	
	private String groutingWorkNo;//成型工号
	
	private HandlerThread thread;
	
	private Handler mHandler;
	
	private TextView titleTxt;//		提交，取消按钮之间的标题
	
	private ImageButton backBtn;//返回按钮
	
	private TextView back;//上一级，第一页无，返回以隐藏
	
	private String accountCode="";//		单位账号

	private String userPassword="";//		密码用户

	private String sessionKey="";//	会话KEY

	private SharedPreferences sp;//用户信息存储地址

	private String ServerAddress_ip;

	private String ServerAddress_duankou ;

	private String missingFlag;//App传回来的漏扫序号

	private String missingScan_userCode;//员工工号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_missing_scan);
		WindowManager m = getWindowManager();
	  	Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
	  	WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
	  	// The window is sized from the screen. For example, a 1920x1080 screen gives a window 1344
	  	// high and 972 wide, and dimAmount 0 leaves the activity behind undimmed.
	  	p.height = (int) (d.getHeight() * 0.7);   //高度设置为屏幕的0.7
	  	p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
	  	p.alpha = 1.0f;      //设置本身透明度
	  	p.dimAmount = 0.0f;      //设置黑暗度
	  	getWindow().setAttributes(p);     //设置生效
	  	getWindow().setGravity(Gravity.CENTER);    
		initView();
		Bundle bundle = this.getIntent().getExtras();//捕获传值
		// The intent must carry extras with a "msg" string, because getExtras and trim are used
		// without null checks.
		String msg = bundle.getString("msg");
		msg = msg.trim();
		missingFlag=bundle.getString("missingFlag");
		errmsgTxt.setText(msg);
		sp = getSharedPreferences("user", MODE_PRIVATE);
		// Credentials and server address are read once here, defaulting to empty strings, and
		// saveRunnable sends these cached values.
		accountCode = sp.getString("AccountCode", "");
		missingScan_userCode = sp.getString("UserCode", "");
		userPassword = sp.getString("UserPassword", "");
		sessionKey = sp.getString("SessionKey", "");
		ServerAddress_ip=sp.getString("ServerAddress_ip","");//服务器地址
		ServerAddress_duankou=sp.getString("ServerAddress_duankou","");//端口
		
		titleTxt.setText("漏扫工序");
		allListener();
	}
	
	/**
	 * 初始化界面
	 */
	public void initView()
	{
		groutingworknoEdt = (EditText) findViewById(R.id.groutingworknotxt);
		errmsgTxt = (TextView) findViewById(R.id.errmsgtxt);
        // The scrolling movement method lets a long error message scroll inside the TextView.
        errmsgTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        saveBtn = (Button) findViewById(R.id.saveBtn);
        titleTxt = (TextView)findViewById(R.id.title);
        backBtn = (ImageButton) findViewById(R.id.left_img);
        back =(TextView)findViewById(R.id.back);
        back.setVisibility(View.GONE); 
	}
	
	/**
	 * 事件监听
	 */
	public void allListener()
	{
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Every exit path returns 103, so the caller cannot tell a cancel from a
				// successful upload by result code.
				setResult(103,intent);
				finish();
			}
			
		});
		groutingworknoEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// One delayed UpperCase run is queued for each lowercase a-z character (97 to
				// 122), so pasting "ab" queues two. The setText in UpperCase fires this again, but
				// no lowercase remains, so it stops.
				userUpper = groutingworknoEdt.getText().toString();
				//含小写字母时延迟转为大写
				for (int i = 0; i < userUpper.length(); i++) {
					if (userUpper.charAt(i) + 0 >= 97
							&& userUpper.charAt(i) + 0 <= 122) {
						worknoH.postDelayed(UpperCase, 300);
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				groutingWorkNo = groutingworknoEdt.getText().toString();
				//成型工号判断不能为空
	        	if(TextUtils.isEmpty(groutingWorkNo))
	        	{
	        		CustomToast.showToast(getApplicationContext(), "成型工号不能为空", 2000);
	        		groutingworknoEdt.setFocusable(true);
	        		groutingworknoEdt.requestFocus();//重新获取焦点
	        	}else{
	        		//进度条提示
	    	   	ProcessDialogUtils.showProcessDialog(MissingScanActivity.this);
	        		// A fresh thread and Handler are made on each valid tap. saveHandler quits
	        		// this looper once a result arrives.
	        		thread = new HandlerThread("saveThread",5);
	        		thread.start();
	        		mHandler = new Handler(thread.getLooper());
	        		// saveRunnable reads groutingWorkNo on the background thread, so the field
	        		// must be set before this post.
	        		mHandler.post(saveRunnable);
	        	}
				
			}

			
		});
	}
	/**
	 * 存储Handler
	 */
	Handler saveHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				String result = msg.getData().getString("result");
				// mHandler is only assigned in the save click, so this stops the most recent
				// background thread.
				if(mHandler!=null){//停止后台线程
					mHandler.removeCallbacksAndMessages(null);//清除消息
					mHandler.getLooper().quit();//结束用这个
				}
				try {
					// A null response becomes "", which JSONObject rejects. A response without "d"
					// is thrown explicitly, so both end in the JSON-error toast with the screen
					// still open.
					JSONObject js = new JSONObject(result == null ? "" : result).optJSONObject("d");
					if (js == null) {
						throw new JSONException("d");
					}
					int status = js.optInt("Status");
					String message = js.optString("Message");
					// optInt returns 0 when Status is absent, so a "d" object without Status is
					// treated as success.
					if (status == 0) {// 成功
						CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
						CommonUtil.playSound(getApplicationContext());//调用系统声音
						Intent intent = new Intent();
					    setResult(103,intent);
						finish();
					} else {
						CommonUtil.showAlertDialog(status, message, MissingScanActivity.this);
						// On a non-zero status the activity stays open, so the user can correct
						// the number and save again.
						CommonUtil.setDefault(2, getApplicationContext());
					}
				} catch (JSONException e) {
					CustomToast.showToast(getApplicationContext(), "Json数据异常", 2000);
					e.printStackTrace();
				}
				break;
			case 1://存储出错
				ProcessDialogUtils.closeProgressDilog();
				// The only message sent with what 1 is the network-error text from saveRunnable.
				String message = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				if(mHandler!=null){//停止后台线程
					mHandler.removeCallbacksAndMessages(null);//清除消息
					mHandler.getLooper().quit();//结束用这个
				}
				break;
			default:
				break;
			}
	
		}
	};
	
	/**
	 * Field initializers run on the main thread, so UpperCase, posted here, may touch the
	 * EditText.
	 */
	private Handler worknoH = new Handler();
	
	private String userUpper;
	
	Runnable UpperCase = new Runnable() {
		
		@Override
		public void run() {
			
			// The cursor is moved to the end so typing continues after the replaced text.
			groutingworknoEdt.setText(userUpper.toUpperCase());
			groutingworknoEdt.setSelection(userUpper.length());
		}
	};
	
	/**
	 * 更新记录线程
	 */
	private Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				WebClient web = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", missingScan_userCode);
				js.put("userPassword",userPassword);
				js.put("sessionKey", sessionKey);
				js.put("groutingUserCode", groutingWorkNo);//成型工序工号
				js.put("missingID", missingFlag);//漏扫ID
				String result = web
						.doPost(
								"http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/UpdateGroutingUserCodeByMissingID",
								js.toString(), "application/json");
				Message msg = new Message();
		        msg.what = 0;
		        Bundle bd = new Bundle();
		        bd.putString("result", result);//存储结果
		        msg.setData(bd);
		        // This runs on the background thread. sendMessage hands the result to saveHandler,
		        // which was created on the main thread, so the UI is updated there.
		        saveHandler.sendMessage(msg);

		}catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 1;
				Bundle bd = new Bundle();
				bd.putString("message", "网络连接异常");
		        msg.setData(bd);
		        saveHandler.sendMessage(msg);
		}
	}};
	
	// 触摸事件处理下层无法触发
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch that no view handled, so it does not pass on.
		return true;

	}
	/**
	 * 限制字体大小不随系统变化
	 */
	 @Override
	  public Resources getResources() {
	    // Resetting the configuration on each call keeps the font scale at its default, so text
	    // size ignores the system setting.
	    Resources res = super.getResources();
	    Configuration config = new Configuration();
	    config.setToDefaults();
	    res.updateConfiguration(config, res.getDisplayMetrics());
	    return res;
	  }
	 
	 @Override
	public void onBackPressed() {
		 // The back key behaves like the back button and returns the same result code.
		 Intent intent = new Intent();
		    setResult(103,intent);
			finish();
	}
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.missing_scan, menu);
			return true;
		}

}
