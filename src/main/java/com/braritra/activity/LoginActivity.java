/*
 * Runs the login screen: it restores saved entries from two SharedPreferences files, checks the
 * form, and sends a JSON login request on a background HandlerThread whose result comes back to
 * the main-thread Handler h as message 1. The "user" file keeps the server address and the session
 * data written after a successful login. The "user2" file keeps the remember and auto-login flags
 * and an RSA-encrypted, Base64 password that onCreate and login(true) decrypt again. After a
 * successful login the server's AppVersion decides between opening HomeActivity and showing an
 * upgrade dialog. The upgrade path downloads through UpdateRunnable, downloadFileStream and seek,
 * which share the connection, input and cur_pos fields. It reports progress to h with DOWN_UPDATE
 * and finishes with DOWN_OVER, which checks the package signature before installing.
 */
package com.braritra.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braritra.net.WebClient;
import com.braritra.utils.Base64Utils;
import com.braritra.utils.CommonProgressDialog;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.Md5Utils;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.RSAUtils;
import com.braritra.utils.UpgradeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * One onClick handles every view registered in setoncick, told apart by view id.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    
    /**
     * Number of seek attempts downloadFileStream makes. If all ten fail, the loop still ends and
     * the code goes on to read from whatever connection is left.
     */
    public static final int MAX_RETRY = 10;//最多重试次数
    
	/**
	 * Message code for every failure from login or download. Its bundle carries a "message"
	 * string, and the handler closes both dialogs, shows a toast and stops the worker looper.
	 */
	private static final int GET_SERVER_VERSION = 2;//显示错误提示
	/**
	 * Message code whose bundle carries the running byte count under "process".
	 */
	private static final int DOWN_UPDATE = 3;
	/**
	 * Message code sent once the download stream reaches its end.
	 */
	private static final int DOWN_OVER = 4;
	
	//存放软件名称路径
	private static String savePath = "/updateapk/";
	private static String saveFileName = "FanJiaJuProject.apk"; 
	
	static String YES = "yes";
	static String NO = "no";
	
	//登陆界面
	private ImageView auto_login;//勾选自动登陆
	private ImageView remember_password;//勾选记住密码
	private Button login_login;//登陆按钮
	private Button cancel;//取消按钮
	public EditText login_zhangtao;//帐套
	public EditText login_yonghu;//用户
	public EditText login_mima;//密码
	private CheckBox jizhumima;
	
	private TextView rememberPasswordTxt;//记住密码
	
	/**
	 * The "user" file: server address and port, plus the account, user, Md5Utils password form,
	 * ids and SessionKey saved after each successful login. UpdateRunnable reads its request from
	 * here.
	 */
	private SharedPreferences preferences;//保存数据到本地
	private Button setting;//服务器设置
	private TextView autologintext;//自动登陆
	/**
	 * The "user2" file: the changeuser marker, the isrememberpassword and iszidong flags, and the
	 * encrypted password. It is rewritten only after a successful manual login.
	 */
	private SharedPreferences preferencesjizhu;//用户是否切换
	private SharedPreferences sp = null;
	
	private String name = "";
	private String password = "";
	private String zhangtao = "";
	/**
	 * Written on the login worker thread, then copied into the message bundle for h.
	 */
	private String result = null;
	
	/**
	 * Both flags change only in memory when tapped. They are saved to user2 only after a manual
	 * login succeeds.
	 */
	private boolean IsAutoLogin=false;//是否自动登陆
	private boolean IsRememberPassword=false;//是否记住密码
	
	private String newVerName = ""; 
	private int newVerCode = -1; 
	private String verName = ""; 
	private int verCode = -1; 
	
	/**
	 * Copied from the login message bundle. It decides whether user2 is rewritten.
	 */
	private boolean autologinflag=false;//判断正常登陆还是自动登陆
	/**
	 * Created only when an upgrade is offered; DOWN_OVER dismisses it.
	 */
	private UpgradeDialog dialog=null;//版本升级对话框
	private String serverApp;//服务器版本
	private String localVersion;//获取当前应用版本
	private String ServerAddress_ip;//服务器ip地址
	private String ServerAddress_duankou;//服务器端口号
	

	/**
	 * Shared by seek and downloadFileStream. seek replaces the connection and stream unless a
	 * stream at the same position is already open.
	 */
	private HttpURLConnection connection;//网络连接
	private WebClient client;
	private URL url;
	private InputStream input;
	private long cur_pos;
	
	private int connect_timeout=10*1000;//网络超时
	private int read_timeout=10*1000;
	
	FileOutputStream output=null;
	OutputStream outputStream = null;
	/**
	 * Set from ApkSize in the login response and used as the download progress maximum. A value of
	 * -1 means there is no package to fetch.
	 */
	int contentlength;
	
	private CommonProgressDialog mDialog=null;//进度条对话框
	private Dialog downloadDialog;
	private ProgressBar mProgress; //下载进度条 
	/**
	 * Each login and each download creates a new HandlerThread and overwrites these two fields.
	 * Handler h quits the looper once a result or error arrives.
	 */
	private Handler mHandler;
	private HandlerThread thread;
	private boolean isNeedCheck = true;
	/**
	 * Lock shared by all LoginRunnable instances. Since every login gets its own thread, it makes
	 * overlapping requests run one after another.
	 */
	private Object obj = new Object();
	
	/**
	 * Set by UpdateRunnable before downloading, and read again in DOWN_OVER for the signature
	 * check and install.
	 */
	private String installFilePath;
	
	/**
	 * Built on the main thread, so the delayed UpperCase runnable touches the user field on the UI
	 * thread.
	 */
	Handler handler = new Handler();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferencesjizhu = getSharedPreferences("user2", MODE_PRIVATE);//初始化保存数据
        preferences = getSharedPreferences("user", MODE_PRIVATE);//初始化保存数据
        
        SysApplication.getInstance().addActivity(this);
        
        /*
         * 初始化数据
         */
        initview();
        /**
		 * 获取服务器地址
		 */
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou  = preferences.getString("ServerAddress_duankou","");
        if (TextUtils.isEmpty(ServerAddress_duankou)) {
			ServerAddress_duankou = "80";
		}
        zhangtao = preferences.getString("AccountCode", "");
        // The stored user code is upper-cased to match what the text watcher enforces.
        name = preferences.getString("UserCode", "").toUpperCase();
        password = preferences.getString("UserPassword", "");
        login_zhangtao.setText(zhangtao);
        login_yonghu.setText(name);
		
	    /**
	     * 设置编辑的默认焦点
	     */
		login_zhangtao.setSelection(login_zhangtao.length());
		login_yonghu.setSelection(login_yonghu.length());
		
		// A "1" here is reset to "0" at once, so the focus on the user field happens for this one
		// start only.
		if(preferencesjizhu.getString("changeuser", "").equals("1")){//如果用户进行了切换
			
			SharedPreferences.Editor ed=preferencesjizhu.edit();
			ed.putString("changeuser", "0");
			ed.commit();
			
			login_yonghu.setFocusable(true);
			login_yonghu.requestFocus();
			
		}else{//用户未进行切换
			// The focus rules are applied in order. All three fields empty puts the cursor in the
			// account field. Account and user both filled then moves it to the password field,
			// placed at the end of any text.
			if(login_zhangtao.getText().toString().equals("")&& login_yonghu.getText().toString().equals("")&&login_mima.getText().toString().equals("")){
		    login_zhangtao.setFocusable(true);
			login_zhangtao.requestFocus();
		 }

			if(!login_zhangtao.getText().toString().equals("")&& !login_yonghu.getText().toString().equals("")){//初始化焦点
					
					login_mima.setFocusable(true);
					login_mima.requestFocus();
					String password = login_mima.getText().toString().trim();
					if(!TextUtils.isEmpty(password)){
						login_mima.setSelection(password.length());
					}
					
				}
		}
		
		//如果允许自动进行登入，判断是否自动进行登入
		if(preferencesjizhu.getBoolean("iszidong", false)){
			IsAutoLogin = true;
			//点亮自动登陆的灯
			auto_login.setBackgroundResource(R.drawable.check_pressed);
            //记录帐套
			login_zhangtao.setText(preferencesjizhu.getString("AccountCode", ""));
			//记录用户名
			login_yonghu.setText(preferencesjizhu.getString("UserCode", "").toUpperCase());
			
			if(preferencesjizhu.getBoolean("isrememberpassword", false)){
					IsRememberPassword = true;
					remember_password.setBackgroundResource(R.drawable.check_pressed);
				//记录密码
				String encryptPassword = preferencesjizhu.getString("UserPassword", "");
				try {
					InputStream inPrivate = getResources().getAssets().open("pkcs8_rsa_private_key.pem");
					PrivateKey privateKey = RSAUtils.loadPrivateKey(inPrivate);
					byte[] decryptByte = RSAUtils.decryptData(Base64Utils.decode(encryptPassword), privateKey);
					String decryptPassword = new String(decryptByte);
					//取出保存的密码
					if(TextUtils.isEmpty(decryptPassword)){
						 CustomToast.showToast(getApplicationContext(), "请输入密码", 2000);
						 login_mima.setFocusable(true);
						 login_mima.requestFocus();
						 setoncick();
						 return;
					}else {
						login_mima.setText(decryptPassword);
						login_mima.setSelection(decryptPassword.length());//设置密码位数
					}
					

				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			//自动登入
			login(true);
		}else{//不允许进行自动登陆
			
			// Remember without auto-login only fills the password field and waits for the user to
			// press login.
			if(preferencesjizhu.getBoolean("isrememberpassword", false)){
					IsRememberPassword = true;
					remember_password.setBackgroundResource(R.drawable.check_pressed);
				//记录密码
				String encryptPassword = preferencesjizhu.getString("UserPassword", "");
				try {
					InputStream inPrivate = getResources().getAssets().open("pkcs8_rsa_private_key.pem");
					PrivateKey privateKey = RSAUtils.loadPrivateKey(inPrivate);
					byte[] decryptByte = RSAUtils.decryptData(Base64Utils.decode(encryptPassword), privateKey);
					String decryptPassword = new String(decryptByte);
					
				    //记录密码
					login_mima.setText(decryptPassword);
					login_mima.setSelection(decryptPassword.length());//设置密码位数
				}catch(Exception e) {
					e.printStackTrace();
				}
				
			}else{
				// With remember off, both the flag and the password field are cleared.
				IsRememberPassword=false;
				remember_password.setBackgroundResource(R.drawable.check);
				login_mima.setText("");
            }
			
			//自动登陆勾选取消
			auto_login.setBackgroundResource(R.drawable.check);
			
		}
		
		//设置按钮的监听事件
        setoncick();
        
    }
    
	@Override
	protected void onResume() {
        // The address is read again on every resume, so values saved while this screen was hidden
        // apply to the next login click. An empty port again becomes "80".
        super.onResume();
		/**
		 * 获取服务器地址
		 */
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou  = preferences.getString("ServerAddress_duankou","");
        if (TextUtils.isEmpty(ServerAddress_duankou)) {
			ServerAddress_duankou = "80";
		}
	}


    protected String[] needPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, 
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
	    
	private static final int PERMISSON_REQUESTCODE = 0;
	
	/**
	 * 申请尚未授予的权限
	 * 
	 * @param needPermissions 需要检查的权限
	 */
	private void checkPermissions(String... needPermissions) {
	    try {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
	            List<String> needRequestPermissonList = findDeniedPermissions(needPermissions);
	            if (null != needRequestPermissonList
	                    && needRequestPermissonList.size() > 0) {
	                String[] array = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
	                Method method = getClass().getMethod("requestPermissions",
	                        new Class[]{String[].class, int.class});
	
	                method.invoke(this, array, PERMISSON_REQUESTCODE);
	            }
	        }
	    }catch (Throwable e){
	
	    }
	}

	/**
	 * 获取权限集中需要申请权限的列表
	 */
	@TargetApi(23)
	private List<String> findDeniedPermissions(String[] permissions) {
	    List<String> needRequestPermissonList = new ArrayList<String>();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        try {
	            if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
	                for (String perm : permissions) {
	                    Method checkSelfMethod = getClass().getMethod("checkSelfPermission", String.class);
	                    Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale",
	                            String.class);
	                    if ((Integer) checkSelfMethod.invoke(this, perm) != PackageManager.PERMISSION_GRANTED
	                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, perm)) {
	                        needRequestPermissonList.add(perm);
	                    }
	                }
	            }
	        }catch (Throwable e){
	
	        }
	    }
	    return needRequestPermissonList;
	}
	
	private boolean verifyPermissions(int[] grantResults) {
	    for (int result : grantResults) {
	        if (result != PackageManager.PERMISSION_GRANTED) {
	            return false;
	        }
	    }
	    return true;
	}
	
	private void showMissingPermissionDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("权限申请");
	    builder.setMessage("缺少相关权限");
	
	    // 拒绝, 退出应用
	    builder.setNegativeButton("取消",
	            new DialogInterface.OnClickListener() {
	
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    finish();
	                }
	            });
	
	    builder.setPositiveButton("设置",
	            new DialogInterface.OnClickListener() {
	
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    startAppSettings();
	                }
	            });
	
	    builder.setCancelable(false);
	
	    builder.show();
	}
	
	// 启动应用的设置
	private void startAppSettings() {
	    Intent intent = new Intent(
	            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	    intent.setData(Uri.parse("package:" + getPackageName()));
	    startActivity(intent);
	}
	
	/**
	 * 初始化数据
	 */
    private void initview() {
    	// cancel and setting are looked up with the same id, so both fields refer to one button.
    	// Its click goes to the login_set case.
    	login_zhangtao=(EditText)findViewById(R.id.login_zhangtao);
    	login_yonghu=(EditText)findViewById(R.id.login_yonghu);
    	login_mima=(EditText)findViewById(R.id.login_mima);
        auto_login=(ImageView)findViewById(R.id.auto_login); 
        remember_password = (ImageView)findViewById(R.id.remember_password);
        login_login=(Button)findViewById(R.id.login_login);
        cancel=(Button)findViewById(R.id.login_set);
        autologintext=(TextView)findViewById(R.id.logint1);
        rememberPasswordTxt = (TextView)findViewById(R.id.rememberPasswordTxt);
        // Masks the password characters.
        login_mima.setTransformationMethod(PasswordTransformationMethod.getInstance());
        setting=(Button)findViewById(R.id.login_set);

	}
    
	/**
	 * 设置点击事件的监听
	 */
	private void setoncick() {
    	// Called once per onCreate, either from the empty-password branch or at the end, so the
    	// text watcher below is added only once.
    	auto_login.setOnClickListener(this);
    	login_login.setOnClickListener(this);
    	cancel.setOnClickListener(this);   	
		setting.setOnClickListener(this);
		autologintext.setOnClickListener(this);
		remember_password.setOnClickListener(this);
		rememberPasswordTxt.setOnClickListener(this);
		
		login_yonghu.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				
				// Kept in a field because UpperCase reads it later.
				userName= login_yonghu.getText().toString();
				
				//如果用户输入的是小写，自动转为大写
				for (int i = 0; i < userName.length(); i++) {
					int ch=0;
					ch=userName.charAt(i);
					if (ch+0>=97&&ch+0<=122) {
						
						handler.postDelayed(UpperCase, 300);
					}
				}
				
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				
			}
			
			
			@Override
			public void afterTextChanged(Editable edit) {
				
			}
		});
		
		
	}
	
	/**转换大小写的线程
	 *
	 */
	Runnable UpperCase=new Runnable() {

		@Override
		public void run() {
			//将转换好的用户名显示在用户编辑框中
			login_yonghu.setText(userName.toUpperCase());
			login_yonghu.setSelection(userName.length());
			
		}
	};
	
	private String userName;

	/**
	 *
	 * 显示下载进度的对话框
	 */
	
	private void ShowDownloadDialog() {

			// The progress dialog cannot be cancelled by touch or back, so it stays until
			// DOWN_OVER or an error message closes it.
			mDialog = new CommonProgressDialog(LoginActivity.this);
			mDialog.setIndeterminate(false);//设置确定滚动条
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(false);
			mDialog.show();
			
			// The download runs on its own HandlerThread. The login thread's looper has already
			// been quit by handler case 1.
			thread=new HandlerThread ("updateThread", 5);
			thread.start();
			mHandler=new Handler(thread.getLooper());
			UpdateRunnable updateRunnable = new UpdateRunnable(); 
			mHandler.post(updateRunnable);
		
	}
	
	/**
	 * 
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		
				// Id-based dispatch. The remember text and its checkbox share one case, and the
				// auto-login image and its text behave the same.
				switch (v.getId()) {
				//记住密码
				case R.id.rememberPasswordTxt :
				case R.id.remember_password : { //记录密码
						// Unticking remember also unticks auto-login, because auto-login needs the
						// stored password.
						if (IsRememberPassword) {
							IsRememberPassword=false;
							remember_password.setBackgroundResource(R.drawable.check);
							IsAutoLogin=false;
							auto_login.setBackgroundResource(R.drawable.check);
						}else{
							IsRememberPassword=true;
							remember_password.setBackgroundResource(R.drawable.check_pressed);
						}
					
					break;
				}
					
			
				case R.id.auto_login:
				{
					// Ticking auto-login also ticks remember. Unticking it leaves remember as it
					// is.
					if(IsAutoLogin){
						
						IsAutoLogin=false;
						v.setBackgroundResource(R.drawable.check);
						
					}else{
						
						IsAutoLogin=true;
						IsRememberPassword=true;
						remember_password.setBackgroundResource(R.drawable.check_pressed);
						v.setBackgroundResource(R.drawable.check_pressed);
						
					}
					break;
				}
				// Same toggle as auto_login, but the tapped view is the text, so the image is
				// updated through the field.
				case R.id.logint1:
				{
					if(IsAutoLogin){
						
						IsAutoLogin=false;
						auto_login.setBackgroundResource(R.drawable.check);
						
					}else{
						
						IsAutoLogin=true;
						IsRememberPassword=true;
						remember_password.setBackgroundResource(R.drawable.check_pressed);
						auto_login.setBackgroundResource(R.drawable.check_pressed);
						
					}
					break;
				}
				case R.id.login_login:
				{
					
					// The checks run in order and only the first empty item is reported. With an
					// account filled and the user empty, the user-name toast appears and the user
					// field gets focus.
					if(login_zhangtao.getText().toString().equals("")){
				    	CustomToast.showToast(getApplicationContext(), "请输入帐套", 2000);			
				    	login_zhangtao.setFocusable(true);
						login_zhangtao.requestFocus();
				    }else if(login_yonghu.getText().toString().equals("")){
				    	CustomToast.showToast(getApplicationContext(), "请输入用户名", 2000);
				    	login_yonghu.setFocusable(true);
						login_yonghu.requestFocus();
				    }else if(login_mima.getText().toString().equals("")){
				    	CustomToast.showToast(getApplicationContext(), "请输入密码", 2000);
				    	login_mima.setFocusable(true);
						login_mima.requestFocus();
				    }else if(TextUtils.isEmpty(ServerAddress_ip)){
				    	CustomToast.showToast(getApplicationContext(), "请输入IP", 2000);
				    }else if(TextUtils.isEmpty(ServerAddress_duankou)){
				    	CustomToast.showToast(getApplicationContext(), "请输入端口号", 2000);
				    	
				    }
				    else{
				    	
				    	// Manual login sends the field values and later saves them to user2.
				    	login(false);
						
				    }
					
					break;
				}
				case R.id.login_set: 
				{
					//设置ip与端口
					Intent i = new Intent();
					// The server address entered there is read back in onResume.
					i.setClass(this, SetActivity.class);
					startActivity(i);
					break;
				}
					
				}


	}
	
	/**
	 *
	 *下载安装包
	 */
	public void downloadFileStream(String url, String filePath, String content) {
		
		// Tries seek from position 0 until it succeeds or MAX_RETRY failures are counted. Each
		// failed attempt includes seek's own 500 ms pause on a non-2xx reply.
		int retry = 0;
			while (retry < MAX_RETRY) {//多次尝试连接
				try {
					seek(0, url, content);
					break;
				} catch (Exception e) {
					retry++;
					continue;
				}
			}
			try {
				
				// Opens the target file for writing from the start, replacing anything already
				// there.
				File wdFile = new File(filePath);
				
				output = new FileOutputStream(wdFile);
				input = connection.getInputStream();
				
				// Runs on the download thread. The progress maximum is the ApkSize from the login
				// response.
				mDialog.mProgress.setMax(contentlength);
				byte data[] = new byte[1024];

				int numread;
				int count = 0;

				// Every read posts DOWN_UPDATE to h with the running total, so the bar is updated
				// on the main thread.
				while (true) {
					numread = input.read(data);
					count += numread;

					Message m = new Message();
					Bundle b = new Bundle();
					b.putInt("process", count);
					m.what=DOWN_UPDATE;
					m.setData(b);
					h.sendMessage(m);

					// A read of zero or less is taken as the end of the stream.
					if (numread <= 0) {
						//通知安装
						h.sendEmptyMessage(DOWN_OVER);
						output.flush();
						break;
					}

					output.write(data, 0, numread);

				}
			} catch (Exception e) {
				// Any failure deletes the partly written file and reports a network error through
				// GET_SERVER_VERSION.
				e.printStackTrace();
				new File(filePath).delete();
				Message m=new Message();
				m.what=GET_SERVER_VERSION;
				Bundle bun=new Bundle();
				bun.putString("message", "网络连接异常");
				m.setData(bun);
				h.sendMessage(m);
			}finally{
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
						input = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

	}
	
	/**
	 *
	 * 链接网络
	 */
	public void seek(long start_pos, String conurl, String content)throws IOException 
	{
			//已有链接
			if (start_pos == cur_pos && input != null) {
				return;
			}
			//已有链接但不是当前所需
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			if (input != null) 
			{
				input.close();
				input = null;
			}
			// Sends the JSON body as a POST, with three-minute (180000 ms) connect and read
			// limits. Accept-Encoding identity asks for an uncompressed body. The http.keepAlive
			// property is set for the whole process.
			url = new URL(conurl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("connection", "Keep-Alive");// 维持长连接
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoInput(true);
			connection.setConnectTimeout(180000);
			connection.setReadTimeout(180000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Accept-Encoding", "identity");
			System.setProperty("http.keepAlive", "false");
			connection.connect();
			outputStream = connection.getOutputStream();
			outputStream.write(content.getBytes());
			outputStream.close();
			
			// A 2xx reply stores the stream and position. Any other code, such as 404, waits 500
			// ms and throws "HTTP responseCode=404" so the retry loop counts it.
			int responseCode = connection.getResponseCode();
			if (responseCode >= 200 && responseCode < 300) {
				input = connection.getInputStream();
				cur_pos = start_pos;
			} else {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				throw new IOException("HTTP responseCode=" + responseCode);
			}
	}

	/**
	 *
	 * 自动升级线程
	 */
	public class UpdateRunnable implements Runnable {
	
			@Override
			public void run() {
				// Reads the address and credentials from "user" again on this thread. UserPassword
				// there is the Md5Utils form written after login, next to the SessionKey.
				String ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
				String ServerAddress_duankou  = preferences.getString("ServerAddress_duankou","");
				if (TextUtils.isEmpty(ServerAddress_duankou)) {
					ServerAddress_duankou = "80";
				}
				
				String accountCode = preferences.getString("AccountCode", "");
				String login_userCode = preferences.getString("UserCode", "");
				String password = preferences.getString("UserPassword", "");
				String sessionkey = preferences.getString("SessionKey", "");
					
				String pPath;
				pPath = CommonUtil.getRootFilePath();
				
				// mkdir creates only the last directory, so the root path from CommonUtil must
				// already exist.
				String fileDir = pPath + "/fanjiaju/";
				File file = new File(fileDir);
				if (!file.exists()) {
					file.mkdir();
				}
				String filep="ibossprd.apk";
				File f = new File(file.getAbsolutePath(), filep);
				if (!f.exists()) {
					try {
						f.createNewFile();
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
					
					try {
						installFilePath = f.getAbsolutePath();
						
						JSONObject params = new JSONObject();
						params.put("accountCode", accountCode);
						params.put("userCode", login_userCode);
						params.put("userPassword", password);
						params.put("sessionKey", sessionkey);
						
						downloadFileStream("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/AutoUpgrade",
								installFilePath, params.toString());
					} catch (Exception e) {
						e.printStackTrace();
						Message m=new Message();
						m.what=GET_SERVER_VERSION;
						Bundle bun=new Bundle();
						bun.putString("message", "网络连接异常");
						m.setData(bun);
						h.sendMessage(m);
					}
			}
	
		}
	
			/**
			 * Created with the activity on the main thread. All worker threads send their results
			 * here, so every UI change below runs on the UI thread.
			 */
			Handler h = new Handler(){
	
				public void handleMessage(android.os.Message msg) {
	
					switch (msg.what) {
					
					/**
					 * 根据接收到的message，更新UI界面
					 */
					case 1:
					{
						// The login button is re-enabled whatever the outcome.
						Bundle bundleTemp = msg.getData();
						String result1 = bundleTemp.getString("loginResult");
						login_login.setEnabled(true);
						autologinflag = bundleTemp.getBoolean("autoLoginFlag");

						/**
						 * 登陆结果解析
						 */

						try {
							// Expects a top-level "d" object. getInt and getString throw when
							// Status, ApkSize or Message is missing, which jumps to the catch
							// below.
							JSONObject jsonObject = new JSONObject(result1);
							JSONObject jo = jsonObject.getJSONObject("d");
							
							int status = jo.getInt("Status");
							contentlength = jo.getInt("ApkSize");
							String message = jo.getString("Message");
							String validityEnd = jo.optString("ValidityEnd");
							String serverName = jo.optString("ServerName");
							// Each login thread serves one request; its looper is stopped here,
							// and the next login starts a new one.
							if (mHandler != null ) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							if (status == 0) {
								
								/**
								 * 登陆成功时保存偏好数据
								 */
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("AccountCode", login_zhangtao.getText().toString());
								editor.putString("UserCode", login_yonghu.getText().toString());
								editor.putInt("ContentLength",contentlength);
								editor.putString("ValidityEnd", validityEnd);
								editor.putString("ServiceName", serverName);
									String md5Password = Md5Utils.encode(login_mima.getText().toString().trim());
									editor.putString("UserPassword", md5Password);
								editor.putString("AccountID",jo.getInt("AccountID")+"");
								editor.putString("UserID",jo.getInt("UserID")+"");
								editor.putString("UserName",jo.getString("UserName"));
								editor.putString("SessionKey",jo.getString("SessionKey"));
								editor.putString("IsGroutingWorker", jo.optString("IsGroutingWorker"));
								editor.commit();
								
								//如果不是自动登陆，保存帐套、用户名等到另外个偏好数据
								if (!autologinflag) {
									
										//保存用户是否进行了切换
										SharedPreferences.Editor ed=preferencesjizhu.edit();
										ed.putString("changeuser", "0");
										
										ed.putBoolean("isrememberpassword", IsRememberPassword);
										ed.putBoolean("iszidong", IsAutoLogin);
										ed.putString("AccountCode", login_zhangtao.getText().toString());
										ed.putString("UserCode", login_yonghu.getText().toString());
										String password = login_mima.getText().toString().trim();
										// Encrypts with the public key from the assets and
										// Base64-encodes the result, which onCreate and
										// login(true) reverse. The password is stored whatever
										// IsRememberPassword says; the flag decides whether it is
										// restored.
										PublicKey publicKey = RSAUtils.loadPublicKey(getResources().getAssets().open("rsa_public_key.pem"));
										String encryptPassword = Base64Utils.encode(RSAUtils.encryptData(password.getBytes(), publicKey));
									
										ed.putString("UserPassword", encryptPassword);
										ed.putString("AccountID",jo.getInt("AccountID")+"");
										ed.putString("UserID",jo.getInt("UserID")+"");
										ed.putString("UserName",jo.getString("UserName"));
										ed.putString("SessionKey",jo.getString("SessionKey"));
										   
										ed.commit();

								}
								
								//登陆成功判断是否更新版本
								serverApp = jo.getString("AppVersion");
								localVersion=CommonUtil.getVersionName(LoginActivity.this);
								Pattern pa = Pattern.compile("^([0-9]*)\\.([0-9]*)\\.([0-9]*)\\.([0-9]*)$");
								if(!TextUtils.isEmpty(serverApp) && serverApp.length()>0){
								  if(pa.matcher(serverApp).matches()){
									  // When CommonUtil.CompareServerVersion(local, server)
									  // returns true, an ApkSize of -1 still goes home; any other
									  // size offers the upgrade.
									  if (CommonUtil.CompareServerVersion(localVersion, serverApp)) {

											if (contentlength == -1) {
												Intent intent = new Intent(
														LoginActivity.this,
														HomeActivity.class);
												// 利用Intent，跳转
												startActivity(intent);
											} else {

												dialog = new UpgradeDialog(LoginActivity.this,
														R.style.MyDialog);
												dialog.setDialog(R.layout.upgrade_layout, LoginActivity.this);
												dialog.tip.setText("发现新版本，请立刻升级?");
												dialog.versionTitle.setText("当前版本:");
												dialog.versionDesc.setText(localVersion);
												dialog.serverTitle.setText("最新版本:");
												dialog.serverDesc.setText(serverApp);
												dialog.versionUpgradeInfoTitle.setText("新版本介绍:");
												dialog.versionUpgradeInfoTxt.setText(R.string.versionDesc);
												// OK starts the download. Cancel ends the whole
												// process, so from this dialog HomeActivity is
												// reached only through the upgrade.
												dialog.ok.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														ShowDownloadDialog();
													}
												});
												dialog.cancel.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														dialog.dismiss();
														android.os.Process.killProcess(android.os.Process.myPid());
													}
												});
												dialog.showDialog();
											}
										} else {

											Intent intent = new Intent(
													LoginActivity.this,
													HomeActivity.class);
											// 利用Intent，跳转
											startActivity(intent);
										}
								  }else{
									  Intent intent = new Intent(
											  LoginActivity.this,
											  HomeActivity.class);
									  // 利用Intent，跳转
									  startActivity(intent);
								  }
								}else{
									Intent intent = new Intent(
											LoginActivity.this,
											HomeActivity.class);
									// 利用Intent，跳转
									startActivity(intent);
								}
								
								// The progress dialog from login is closed after navigation. This
								// activity is not finished.
								ProcessDialogUtils.closeProgressDilog();
							} else {

								// Failure: the server message is shown. Status 1, 2 and 3 move
								// focus to the account, user and password fields; other codes only
								// show the alert.
								ProcessDialogUtils.closeProgressDilog();
								CommonUtil.showAlertDialog(status, message, LoginActivity.this);
								
								if(status==1){
									
									login_zhangtao.setFocusable(true);
									login_zhangtao.requestFocus();
									
								}else if(status==2){
									
									login_yonghu.setFocusable(true);
									login_yonghu.requestFocus();
									
								}else if(status==3){
									
									login_mima.setFocusable(true);
									login_mima.requestFocus();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					// Sets the bar to the running byte count out of the contentlength maximum,
					// then refreshes the number and percent text.
					case DOWN_UPDATE : {

						Bundle b = msg.getData();
						int process=b.getInt("process");
						mDialog.mProgress.setProgress(process);
						mDialog.setProgressNumber();
						mDialog.setProgressPercent();
						break;
					} // 更新进度
					// Closes both dialogs and stops the download looper before installing. The
					// file is handed to the installer only if hasSameSignature accepts it.
					case DOWN_OVER : {

						dialog.dismiss();
						if (mDialog != null) {
							mDialog.dismiss();
						}
						if (mHandler != null ) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						if (hasSameSignature(installFilePath)) {
							CommonUtil.installApk(installFilePath,LoginActivity.this);
						} else {
							CustomToast.showToast(getApplicationContext(), "安装包校验失败", 2000);
						}

						break;
					} // 安装 apk
					// Shared error path for login and download. It clears whichever dialog is open
					// and stops the current worker looper.
					case GET_SERVER_VERSION:
					{
						ProcessDialogUtils.closeProgressDilog();
						if (mDialog != null) {
							mDialog.dismiss();
						}
						Bundle b = msg.getData();
						String message=b.getString("message");
						CustomToast.showToast(getApplicationContext(), message, 2000);
						if (mHandler != null ) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						break;
					}
					default: {
						
					}
					}
	
				};
			};

	/**
	 * 
	 * 判断安装包与当前应用的包名和签名是否一致
	 */
	private boolean hasSameSignature(String apkPath) {
		// Reads the signatures of the downloaded archive and of the installed app. A missing
		// archive, an empty signature list or a different package name gives false.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Compared as sets, so order and repeats do not matter. A single matching certificate
			// on both sides gives true.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 
	 * 登陆逻辑
	 * @param isAutoLogin 是否自动登陆
	 */
	private void login(boolean isAutoLogin) {
				
				// The progress dialog opened here is closed by handler case 1 or the error
				// message, or by the catch below.
				ProcessDialogUtils.showProcessDialog(LoginActivity.this);
				String Mac = "00:00:00:00:00:00";//macAddress
				String Ip="0.0.0.0";//ipAddress
				
				JSONObject params = new JSONObject();
				try {
					// Auto-login decrypts the stored password and hashes it with Md5Utils, so the
					// server gets the same password form as in a manual login. Only the password
					// is trimmed in the manual path.
					if (isAutoLogin) {
							params.put("accountCode", preferencesjizhu.getString("AccountCode", "").trim());
							params.put("userCode", preferencesjizhu.getString("UserCode", "").trim().toUpperCase());
							String encryptPassword = preferencesjizhu.getString("UserPassword", "").trim();
							InputStream inPrivate = getResources().getAssets().open("pkcs8_rsa_private_key.pem");
							PrivateKey privateKey = RSAUtils.loadPrivateKey(inPrivate);
							byte[] decryptByte = RSAUtils.decryptData(Base64Utils.decode(encryptPassword), privateKey);
							
								String md5Password = Md5Utils.encode(new String(decryptByte));
								params.put("userPassword", md5Password);
					} else {
						
						params.put("accountCode", login_zhangtao.getText().toString());
						params.put("userCode", login_yonghu.getText().toString());
							String md5Password = Md5Utils.encode(login_mima.getText().toString().trim());
							params.put("userPassword", md5Password);
					}
					params.put("macAddress", Mac);
					params.put("ipAddress", Ip);
					params.put("phoneCode", "android");
					params.put("phoneType", android.os.Build.MODEL);
					params.put("appVersion", verName);
					params.put("systemType", "Android");
					params.put("systemVersion", android.os.Build.VERSION.RELEASE);
					
					// Every login gets a new HandlerThread, and mHandler is overwritten to point
					// at it.
					thread = new HandlerThread("loginThread", 5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					LoginRunnable runnable = new LoginRunnable(isAutoLogin,obj,params);
					mHandler.post(runnable);
					
				} catch (Exception e) {
					e.printStackTrace();
					ProcessDialogUtils.closeProgressDilog();
				}
	}
	/**
	 * 
	 *post登陆事件
	 */
	public class LoginRunnable implements Runnable {
		
		/**
		 * Kept per request and sent back in the bundle, so the handler knows which kind of login
		 * produced the reply.
		 */
		private boolean autologinflag;
		private Object obj = null;
		private JSONObject param = null;
		public LoginRunnable(boolean autologinflag,Object obj,JSONObject param){
			this.autologinflag=autologinflag;
			this.obj = obj;
			this.param = param;
		}
		
		@Override
		public void run() {
			

			// Waits for any earlier login still holding the shared lock.
			synchronized (obj) {
				try {
					
					client = new WebClient();
					
					 // Reads the address fields from this worker thread. The URL ends with
					 // "/DoPDALogin".
					 result = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/DoPDALogin", param.toString(), "application/json");
					 
					Message m=new Message();
					m.what=1;
					Bundle b=new Bundle();
					b.putBoolean("autoLoginFlag", autologinflag);
					b.putString("loginResult", result);
					m.setData(b);
					h.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					Message m=new Message();
					m.what=GET_SERVER_VERSION;
					Bundle bun=new Bundle();
					bun.putString("message", "网络连接异常");
					m.setData(bun);
					h.sendMessage(m);
				}
			}
			
		}

	}
	
	/**
	 * 
	 * 监听手触摸点非输入框的地方，自动收起软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		/*
		 * 如果用户手指触摸位置超出输入框所在的位置，强制收起键盘
		 */
		
		switch (ev.getAction()) {
		// On each first touch, the focused view and the event go to CommonUtil.hideKeyboard.
		// Returning the super result still delivers the touch to the views.
		case MotionEvent.ACTION_DOWN:
		{
			View view = getCurrentFocus();
			CommonUtil.hideKeyboard(ev, view,LoginActivity.this);
			break;
		}


		}
		
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * 
	 * 屏蔽应用更改字体大小
	 */
	@Override 
	 public Resources getResources() { 
	  // Every call, including the asset opens in this class, replaces the resource configuration
	  // with Configuration defaults. This puts the font scale back to 1.0 whatever the system
	  // setting.
	  Resources res = super.getResources(); 
	  Configuration config=new Configuration(); 
	  config.setToDefaults(); 
	  res.updateConfiguration(config,res.getDisplayMetrics() ); 
	  return res; 
	 } 

}
