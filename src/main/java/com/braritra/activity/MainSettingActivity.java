/*
 * Shows a settings screen backed by two preference files. The "user" file holds the server
 * address, account, MD5 password and session key, all read once in onCreate; the "user2" file
 * holds the auto-login and remembered-password flags and an RSA-encrypted copy of the password.
 * Rows open the about page, clear crash logs, switch user, toggle auto-login, or exit through a
 * confirm dialog. A password change is checked locally in a popup and then posted as JSON from a
 * fresh HandlerThread. The worker hands the reply to a main-thread Handler, which quits the worker
 * looper and, on Status 0, rewrites both stored passwords.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.net.WebClient;
import com.braritra.utils.Base64Utils;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CrashHandler;
import com.braritra.utils.ExitAppDialog;
import com.braritra.utils.IBossBasePopupWindow;
import com.braritra.utils.IBossBasePopupWindow.IPopUpWindowCallBack;
import com.braritra.utils.Md5Utils;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.RSAUtils;

import java.io.File;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainSettingActivity extends Activity {
	private ImageButton backbtn;
	private RelativeLayout changeuser ;
	private RelativeLayout exit ;
	private RelativeLayout about ;
	private RelativeLayout auto1 ;
	private RelativeLayout clearLogLin;
	private TextView title;
	private TextView backtext;
	private LinearLayout parentLin;
	private CheckBox ck ;
	/**
	 * Fallback for the "check" key when ck re-reads its state after a toggle; it is never changed
	 * here, so the fallback is false.
	 */
	public boolean check = false;
	/**
	 * Auto-login flag loaded from "iszidong" in "user2", used only to set the checkbox's initial
	 * state.
	 */
	public boolean ckboolean = false;
	/**
	 * Both fields open the same "user2" file; preferencesjizhu is used for the flags and
	 * preferencesRemember for the encrypted password.
	 */
	private SharedPreferences preferencesjizhu ;
	private SharedPreferences preferencesRemember;
	
	
	private RelativeLayout modifyPasswordRel;
	private IBossBasePopupWindow iBossBasePopupWindowPw;
	/**
	 * Copied from "user" once in onCreate. password is the MD5 form that the old-password check
	 * compares against and that the change request sends, and it is replaced after a successful
	 * change.
	 */
	private String ServerAddress_ip ;
	private String ServerAddress_port ;
	private String accountCode ;
	private String setting_userCode ;
	private String password ;
	private String sessionkey ;
	/**
	 * Set by the result handler from the message bundle, so it holds the new password as typed.
	 */
	private String newPassword;
	private String outErrMsg = "null";
	private SharedPreferences preferences;
	private WebClient client;
	private JSONObject jsonObject;
	private ExitAppDialog dialog;
	/**
	 * Worker thread for the change request; a new one replaces it on each request, after the
	 * previous one is quit.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_setting);
		// Registers with the app-wide activity list, which the switch-user and exit actions walk
		// later.
		SysApplication.getInstance().addActivity(this);
		backbtn = (ImageButton) findViewById(R.id.left_img);
		auto1 = (RelativeLayout) findViewById(R.id.autologin);
		ck = (CheckBox) findViewById(R.id.cb);
		backbtn.setVisibility(View.VISIBLE);
		parentLin = (LinearLayout) findViewById(R.id.parentLin);
		modifyPasswordRel = (RelativeLayout) findViewById(R.id.modifyPasswordRel);
		about = (RelativeLayout) findViewById(R.id.about);
		clearLogLin = (RelativeLayout) findViewById(R.id.clearLogRel);
		 // Restores the checkbox before its listener is attached further down, so this initial
		 // setChecked writes nothing back.
		 preferencesjizhu = getSharedPreferences("user2", MODE_PRIVATE);
		 ckboolean = preferencesjizhu.getBoolean("iszidong", false);
		 ck.setChecked(ckboolean);
		 preferences = getSharedPreferences("user",
					MODE_PRIVATE);
			// Empty strings are the defaults, so missing entries give an empty host and port in
			// the request URL.
			ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
			ServerAddress_port = preferences.getString("ServerAddress_duankou", "");
			accountCode = preferences.getString("AccountCode", "");
			setting_userCode = preferences.getString("UserCode", "");
			password = preferences.getString("UserPassword", "");
			sessionkey = preferences.getString("SessionKey", "");
			preferencesRemember = getSharedPreferences("user2", MODE_PRIVATE);
			about.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(MainSettingActivity.this, com.braritra.activity.AboutActivity.class);
					MainSettingActivity.this.startActivity(i);
				}
				
			});
			clearLogLin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the crash log folder's contents, then lists it again. Leftover files
					// mean failure, while a null listing (folder missing or unreadable) counts as
					// success.
					File file = new File(CrashHandler.savePath);
					CommonUtil.deleteAllFiles(file);
					File[] files = file.listFiles();
					if(files!=null && files.length>0){
						Toast.makeText(getApplicationContext(), "删除失败",
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "删除成功",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			modifyPasswordRel.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// A fresh popup is built on every tap; the callback receives its inflated view
					// so the fields and buttons can be wired up.
					iBossBasePopupWindowPw = new IBossBasePopupWindow(MainSettingActivity.this, R.layout.popup_window_update_pw);
					iBossBasePopupWindowPw.setPopUpWindowCallBack(new IPopUpWindowCallBack() {
						@Override
						public void popUpWindowCallBack(View view) {
							TextView tvPopupWindowTitle = (TextView) view.findViewById(R.id.tv_popup_window_title);
							final EditText etPopupWindowOldPw = (EditText) view.findViewById(R.id.et_popup_window_oldpw);
							// Toggles the soft keyboard 500 ms later, giving the popup time to
							// appear.
							openKeyboard(new Handler(), 500);
							final EditText etPopupWindowNewPw = (EditText) view.findViewById( R.id.et_popup_window_newpw);
							final EditText etPopupWindowokPw = (EditText) view.findViewById( R.id.et_popup_window_okpw);
							tvPopupWindowTitle.setText("密码修改");
							RelativeLayout llCancel = (RelativeLayout) view.findViewById(R.id.ll_cancel);
							llCancel.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									iBossBasePopupWindowPw.dismiss();
								}
							});
							RelativeLayout llOK = (RelativeLayout) view.findViewById(R.id.ll_ok);
							llOK.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									// Checks run in order and stop at the first failure: old, new
									// and confirm fields non-empty, the old password's MD5 equal
									// to the stored hash, then new equal to confirm. Example: old
									// "abc" passes only if Md5Utils.encode("abc") matches the
									// saved UserPassword.
									String oldPassword = etPopupWindowOldPw.getText().toString();
									if(TextUtils.isEmpty(oldPassword)){
										Toast.makeText(getApplicationContext(), "原密码不能为空", Toast.LENGTH_SHORT).show();
										return;
									}
									String newPass = etPopupWindowNewPw.getText().toString();
									if(TextUtils.isEmpty(newPass)){
										Toast.makeText(getApplicationContext(), "新密码不能为空", Toast.LENGTH_SHORT).show();
										return;
									}
									String confirmPass = etPopupWindowokPw.getText().toString();
									if(TextUtils.isEmpty(confirmPass)){
										Toast.makeText(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
										return;
									}
									
									String oldPasswordEncode = Md5Utils.encode(oldPassword);
									if(!oldPasswordEncode.equals(password)){
										Toast.makeText(getApplicationContext(), "原密码与登录密码不一致", Toast.LENGTH_SHORT).show();
										return;
									}
									if(!newPass.equals(confirmPass)){
										Toast.makeText(getApplicationContext(), "新密码与确认密码不一致", Toast.LENGTH_SHORT).show();
										return;
									}
									 // The new password goes to the request as typed; hashing
									 // happens only after the server reports success.
									 ModifyPassword(newPass);
								}
							});
						}
					});
					iBossBasePopupWindowPw.show(false, parentLin, 0, 0);
				}
				
			});
			backbtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
				
			});
			title = (TextView) findViewById(R.id.title);
			changeuser = (RelativeLayout) findViewById(R.id.changeuser);
			exit  = (RelativeLayout) findViewById(R.id.exit);
			title.setText("设置");
			backtext = (TextView) findViewById(R.id.back);
			backtext.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
				
			});
			changeuser.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Clears auto-login and records "changeuser" as "1" in "user2" before the
					// login screen starts.
					SharedPreferences.Editor e = preferencesjizhu.edit();
					  e.putBoolean("iszidong", false);
					  e.putString("changeuser", "1");
					  e.commit();
					Intent it = new Intent(MainSettingActivity.this,LoginActivity.class);
					// Finishes every registered activity whose simple class name is not
					// MainActivity, this one included, then starts the login screen.
					List<Activity> list = SysApplication.getInstance().getAllActivity();
					for(Activity a:list){
						if(!a.getClass().getSimpleName().equals("MainActivity")){
							a.finish();
						}
					}
					MainSettingActivity.this.startActivity(it);
				}
				
			});
			auto1.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Tapping the row flips the checkbox, which fires the listener below and
					// persists the change.
					ck.setChecked(!ck.isChecked());
				}
				
			});
			exit.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					dialog();
				}
				
			});
			ck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					SharedPreferences.Editor e = preferencesjizhu.edit();
					// Checking turns on auto-login, remembered password and check together.
					// Unchecking clears auto-login and check but leaves isrememberpassword as it
					// was.
					if(isChecked){
						e.putBoolean("iszidong", true);
						e.putBoolean("isrememberpassword", true);
						e.putBoolean("check", true);
						e.commit();
					}else{
						e.putBoolean("iszidong", false);
						e.putBoolean("check", false);
						e.commit();
					}
					// Re-reads the just-committed "check", which equals isChecked, so this
					// setChecked changes nothing and does not fire the listener again.
					ck.setChecked(preferencesjizhu.getBoolean("check", check));
				}
			});
	}
	/**
	 * Posts the keyboard toggle on the handler passed in, so it runs on that handler's thread
	 * after s milliseconds.
	 */
	private void openKeyboard(Handler mHandler, int s) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) MainSettingActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, s);
	}
	
	
	private void ModifyPassword(final String newPass) {
		// Quits any previous worker before starting a new one with priority 5; mHandler is
		// replaced so the request posts to the new looper.
		if(thread!=null){
			thread.quit();
		}
		thread = new HandlerThread("saveThread", 5);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		ModifyPasswordRunnable modifyRunnable = new ModifyPasswordRunnable(newPass);
		mHandler.post(modifyRunnable);  
	}
	/**
	 * Runs on the worker thread. It reads the activity's connection fields and sends the outcome
	 * back through handler or exceptionHandler, both of which run on the main thread.
	 */
	private class ModifyPasswordRunnable implements Runnable{
		String newPassword;
		public ModifyPasswordRunnable(String newPassword){
			this.newPassword = newPassword;
		}
		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject energyJsonObject = new JSONObject();
				// Sends the stored MD5 password as userPassword alongside the new one, together
				// with the account, user and session key.
				energyJsonObject.put("accountCode", accountCode);
				energyJsonObject.put("userCode", setting_userCode);
				energyJsonObject.put("userPassword", password);
				energyJsonObject.put("sessionKey", sessionkey);
				energyJsonObject.put("newPassWord", newPassword);
				
				// Blocking POST to the ChangeUserPassword action on the saved host and port.
				String result = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_port + Constants.serverAction + "/ChangeUserPassword",
						energyJsonObject.toString(), "application/json");
				
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("result", result);
				b.putString("newPassword", newPassword);
				m.setData(b);
				// Both the server reply and the new password travel in the bundle, so the main
				// thread can store the password only on success.
				MainSettingActivity.this.handler.sendMessage(m);
				
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				m.what = 0;
				MainSettingActivity.this.exceptionHandler.sendMessage(m);
			}
		}
	}


	@Override
	public Resources getResources() {//让字体不随系统字体变化而变化
		// Every call builds a freshly defaulted Configuration and applies it to the shared
		// Resources object, overwriting any non-default values, not only font scale.
		Resources res = super.getResources();
		Configuration config=new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}
	/**
	 * Created as a field on the main thread, so its messages are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				// Stops the worker looper now that its single request is done.
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b = msg.getData();
				String result = b.getString("result");
				newPassword = b.getString("newPassword");
				try {
					// Expects the reply to wrap its fields in a "d" object. Status 0 means
					// success; any other status is shown with its Message.
					JSONObject jsonObject = new JSONObject(result);
					JSONObject jo = jsonObject.getJSONObject("d");
					int status = jo.optInt("Status");
					String message = jo.optString("Message");
					if (status == 0) {
						Editor editor = preferences.edit();
						// Stores the MD5 form in "user" and updates password, so a second change
						// in the same session compares against the new hash.
						String md5Password = Md5Utils.encode(newPassword);
						editor.putString("UserPassword", md5Password);
						editor.commit();
						password = md5Password;
						
						try {
							// Also saves an RSA-encrypted, Base64 copy under UserPassword in
							// "user2" using the bundled public key. If this fails, the MD5 update
							// above has already been committed and the success toast still shows.
							InputStream inPublic = getResources().getAssets()
									.open("rsa_public_key.pem");
							PublicKey publicKey = RSAUtils
									.loadPublicKey(inPublic);
							// 加密
							byte[] encryptByte = RSAUtils.encryptData(newPassword.getBytes(), publicKey);
							String encryptPassword = Base64Utils.encode(encryptByte);
							Editor editor2 = preferencesRemember.edit();
							editor2.putString("UserPassword", encryptPassword);
							editor2.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Toast.makeText(getApplicationContext(), "密码修改成功",
								Toast.LENGTH_SHORT).show();
						iBossBasePopupWindowPw.dismiss();
					} else {
						CommonUtil.setDefault(2,getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message,
								MainSettingActivity.this, null, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	 /**
	  * Builds a new confirm dialog each time. OK exits the whole app through SysApplication;
	  * cancel only closes the dialog.
	  */
	 protected void dialog() {
	        dialog = new ExitAppDialog(this, R.style.MyDialog);
	        dialog.setDialog(R.layout.exit_layout, this);
	        dialog.showDialog();
	        dialog.ok.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					SysApplication.getInstance().exit();
					dialog.Closedialog();
				}
	        });
	        dialog.cancel.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.Closedialog();
				}
	        });
	    }
	/**
	 * Handles the worker's failure message with the same cleanup as handler, then shows the
	 * message taken from the bundle.
	 */
	private Handler exceptionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b = msg.getData();
				String message = b.getString("message");
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
