/*
 * Settings screen that reads and writes the main server and web server addresses in the "user"
 * preferences, tests both connections, and checks for and installs an upgrade APK. Each button
 * starts its work on a new HandlerThread through mHandler, and the worker reports back through two
 * main-thread handlers: handler for test and size results, h for download progress. The upgrade
 * needs a set order: AppSizeRunnable fills contentLength, then the dialog it opens lets
 * ShowDownloadDialog create mDialog, and only then does UpdateRunnable stream the file. Fields s,
 * t, webIp, json, message, connection and input are shared between the UI thread and whichever
 * worker runs.
 */
package com.braritra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braritra.net.OkAsyncHttpClient;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonProgressDialog;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.UpgradeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends Activity implements View.OnClickListener{
	private Button set_save,set_cancle,upgradeBtn;
	private EditText set_ip,set_web_ip;
	private SharedPreferences sp;
	private SharedPreferences sp1;
	private SharedPreferences.Editor editor;
	private TextView title,backtext,backtxt;
	private ImageButton backBtn;
	/**
	 * s and t are the host and port from the upgrade button, but the test button puts the whole
	 * trimmed field into s, port included. webIp is the web field text.
	 */
	private String s,t,webIp;
	String result=null;

	private String outErrMsg="null";

	private Message message;
	private WebClient client;
	private JSONObject json;
	private URL url;
	/**
	 * connection and input are opened by seek and then read and closed by downloadFileStream.
	 */
	private HttpURLConnection connection=null;
	private int contentLength;
	private InputStream input=null;
	FileOutputStream output=null;
	OutputStream outputStream=null;
	/**
	 * Position of the open stream; seek compares it with the requested start to decide whether to
	 * reopen.
	 */
	private long cur_pos;
	/**
	 * Message codes for h; code 2 is shared by both handlers for errors with a "message" text.
	 */
	private static final int DOWN_UPDATE=3;
	private static final int DOWN_OVER=4;
	public static final String Service_getMsg = "/DKService/PDAModuleService/AutoUpgrade";
	private String installFilePath;
	private HandlerThread thread;
	/**
	 * Each button replaces thread and mHandler with a new pair; handler and h quit its looper when
	 * a result arrives.
	 */
	private Handler mHandler;
	private UpgradeDialog dialog=null;
	private CommonProgressDialog mDialog=null;
	// 对版本更新相关数据定义
	private TextView versionInfo;
	private TextView versionDesc;
	private String localVersion;

	private OkAsyncHttpClient mClient;
	private boolean portvalid=false;
	/**
	 * Set only by the connection test and saved with the address on save.
	 */
	private boolean webportvalid=false;
	/**
	 * Lock shared by all IpRunnable instances, so two tests started close together run one after
	 * the other.
	 */
	private Object obj = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		SysApplication.getInstance().addActivity(this);
		sp=getSharedPreferences("user", Context.MODE_PRIVATE);
		mClient = OkAsyncHttpClient
				.getInstance(SetActivity.this);
		SysApplication.getInstance().addActivity(this);

		try {
			// If the lookup throws, localVersion stays null and the label reads "null", since
			// string concatenation prints null that way.
			localVersion = CommonUtil.getVersionName(SetActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initView();
		title.setText("网络设置");
		versionInfo.setText("版本号:" + localVersion);
		// Must run after initView, because it registers listeners on the fields that initView
		// fills.
		onClick();

	}

	public void initView(){
		set_ip=(EditText) findViewById(R.id.set_ip);
		set_web_ip=(EditText) findViewById(R.id.set_web_ip);
		set_save=(Button) findViewById(R.id.set_save);
		set_cancle=(Button) findViewById(R.id.set_cancle);
		if(TextUtils.isEmpty(sp.getString("ServerAddress_duankou", "")) && !TextUtils.isEmpty(sp.getString("ServerAddress_ip", ""))){
			set_ip.setText(sp.getString("ServerAddress_ip", ""));
		}
		if(!TextUtils.isEmpty(sp.getString("ServerAddress_duankou", "")) && !TextUtils.isEmpty(sp.getString("ServerAddress_ip", ""))){
			set_ip.setText(sp.getString("ServerAddress_ip", "")+":"+sp.getString("ServerAddress_duankou", ""));
		}
		set_ip.setSelection(set_ip.length());
		if(TextUtils.isEmpty(sp.getString("WebServerAddress_port", "")) && !TextUtils.isEmpty(sp.getString("WebServerAddress_ip", ""))){
			set_web_ip.setText(sp.getString("WebServerAddress_ip", ""));
		}
		if(!TextUtils.isEmpty(sp.getString("WebServerAddress_port", "")) && !TextUtils.isEmpty(sp.getString("WebServerAddress_ip", ""))){
			set_web_ip.setText(sp.getString("WebServerAddress_ip", "")+":"+sp.getString("WebServerAddress_port", ""));
		}
		if(!TextUtils.isEmpty(sp.getString("WebServerAddress_port", "")) && TextUtils.isEmpty(sp.getString("WebServerAddress_ip", ""))){
			if(!TextUtils.isEmpty(sp.getString("ServerAddress_ip", ""))) {
				set_web_ip.setText(sp.getString("ServerAddress_ip", "") + ":" + sp.getString("WebServerAddress_port", ""));
			}
		}
		// Found after the address fields; onCreate sets title and versionInfo only after initView
		// returns.
		title =(TextView) findViewById(R.id.title);
		backtext =(TextView) findViewById(R.id.back);
		backBtn =(ImageButton) findViewById(R.id.left_img);
		versionInfo =(TextView) findViewById(R.id.versionInfo);
		upgradeBtn = (Button) findViewById(R.id.btn_upgrade);


	}


	/**
	 * Number of failed seek attempts allowed before downloadFileStream stops reconnecting.
	 */
	public static final int MAX_RETRY = 10;
	public void onClick(){
		set_save.setOnClickListener(this);
		set_cancle.setOnClickListener(this);
		backtext.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		upgradeBtn.setOnClickListener(this);

	}



	/**
	 * Opens the stream through seek, then copies it into fileName in 1024-byte chunks and posts
	 * the running byte count to h as DOWN_UPDATE. End of stream posts DOWN_OVER. Any exception
	 * deletes the file and posts code 2. The finally block closes streams and disconnects either
	 * way. The outer loop only repeats for retries; every other path reaches the return.
	 */
	public void downloadFileStream(String downAction, String fileName, String json){

		int retry = 0;
		while(true)
		{
			// only a failed connection is retried
			if(retry < MAX_RETRY) {
				try {
					seek(0, downAction, json);
				} catch (Exception e) {
					retry++;
					continue;
				}
			}
			try{
				File wdFile = new File(fileName);
				output = new FileOutputStream(wdFile);
				input = connection.getInputStream();
				// The bar's maximum is the size reported by AppSizeRunnable, not a header of this
				// response.
				mDialog.mProgress.setMax(contentLength);
				byte b[] = new byte[1024];
				int count = 0;
				while (true) {
					int numread = input.read(b);
					count += numread;
					Message m = new Message();
					Bundle bu = new Bundle();
					bu.putInt("process", count);
					m.what = DOWN_UPDATE;
					m.setData(bu);
					h.sendMessage(m);
					// read returns -1 at end of stream. The progress message for that read is sent
					// before this check.
					if (numread <= 0) {
						h.sendEmptyMessage(DOWN_OVER);
						output.flush();
						break;
					}
					output.write(b, 0, numread);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// Removes the partial file so a truncated APK is not left at the install path.
				new File(fileName).delete();
				Message m = new Message();
				m.what = 2;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				h.sendMessage(m);
			} finally {
				try {
					output.close();
					if (input != null) {
						input.close();
						input = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}
			return;
		}

	}

	/**
	 * Opens a POST connection to conurl with content as a JSON body, but only when start_pos
	 * differs from cur_pos or no stream is open. start_pos is only compared with cur_pos; no range
	 * is requested. A status outside 200 to 299 waits 500 ms and throws IOException, which the
	 * caller counts as one retry.
	 */
	public void seek(long start_pos, String conurl, String content) throws IOException
	{

		// downloadFileStream nulls input in its finally block, so every download after the first
		// reopens here.
		if(start_pos != cur_pos || input == null){
			if (connection != null){
				connection.disconnect();
				connection = null;
			}
			if (input != null){
				input.close();
				input = null;
			}
			url = new URL(conurl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoInput(true);
			connection.setConnectTimeout(180000);
			connection.setReadTimeout(180000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Accept-Encoding", "identity");
			// A JVM-wide system property, so it applies to later connections made anywhere in the
			// process.
			System.setProperty("http.keepAlive", "false");
			connection.connect();
			outputStream = connection.getOutputStream();
			// getBytes uses the platform default charset.
			outputStream.write(content.getBytes());
			outputStream.close();
			int responseCode = connection.getResponseCode();
			// Accepts 200 to 299, so a 304 or 404 throws, for example.
			if(responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				throw new IOException("HTTP responseCode=" + responseCode);
			}
			input = connection.getInputStream();

			cur_pos = start_pos;

		}

	}

	/**
	 * Runs the connection test. It posts jsonObject to the main server and treats a non-empty "d"
	 * as success. If a web address was given, it then needs "success": true from its test page. It
	 * reports code 1 with "result" or code 2 with "message" to handler.
	 */
	private class IpRunnable implements Runnable{
		private Object object;
		private JSONObject jsonObject;
		public IpRunnable(Object object,JSONObject jsonObject){
			this.object = object;
			this.jsonObject = jsonObject;
		}
		@Override
		public void run() {
			synchronized (object) {
				message = new Message();
				try {
					client = new WebClient();
					// s is the raw field text here, so a port typed as "host:port" is already in
					// the URL.
					String result =	client.doPost("http://"+s+Constants.TestConnectionEx, jsonObject.toString()
							, "application/json");
					json=new JSONObject(result);
					String json1 = json.getString("d");
					if (!TextUtils.isEmpty(json1)) {
						portvalid=true;
						if(!TextUtils.isEmpty(webIp)) {
							// A port-only web entry was already joined to the main host before
							// this thread started.
							String json2 = mClient.requestGetBySyn("http://" + webIp+"/testPDA.ashx", null);
							JSONObject webjson = new JSONObject(json2);
							final boolean status = webjson
									.optBoolean("success");
							if (status) {
								webportvalid = true;
								Bundle b = new Bundle();
								b.putString("result", "ip端口连接成功");
								message.setData(b);
								message.what = 1;
								handler.sendMessage(message);

							} else {
								webportvalid = false;
								message.what = 2;
								Bundle b = new Bundle();
								b.putString("message", "web端口连接异常");
								message.setData(b);
								handler.sendMessage(message);
							}
						}else{
							Bundle b = new Bundle();
							b.putString("result", "ip端口连接成功");
							message.setData(b);
							message.what = 1;
							handler.sendMessage(message);

						}

					}else{
						portvalid=false;
						message.what = 2;
						Bundle b = new Bundle();
						b.putString("message", "网络连接异常");
						message.setData(b);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 2;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					message.setData(b);
					handler.sendMessage(message);

				}

			}
		}

	}
	/*
		获取apk 大小
	 */
	private class AppSizeRunnable implements Runnable{
		JSONObject jsonObject;
		public AppSizeRunnable(JSONObject jsonObject){
			this.jsonObject = jsonObject;
		}
		/**
		 * Asks the server for the APK size with an empty JSON body. Status 0 stores ApkSize in
		 * contentLength and sends code 3, which opens the upgrade dialog. Any other status shows
		 * the server's Message. Exceptions show a generic network error.
		 */
		@Override
		public void run() {
			message = new Message();
			try {
				client = new WebClient();
				String result =	client.doPost("http://"+s+":"+t+ Constants.GetApkSize, jsonObject.toString()
						, "application/json");
				json=new JSONObject(result);
				String result1 = json.getString("d");
				// "d" holds JSON as a string and is parsed a second time. For example
				// {"d":"{\"Status\":0,\"Result\":{\"ApkSize\":1048576}}"} sets contentLength to
				// 1048576.
				JSONObject dobj = new JSONObject(result1);
				int status = dobj.optInt("Status");
				if(status == 0){
					JSONObject resultObj = dobj.optJSONObject("Result");
					contentLength = resultObj.optInt("ApkSize");
					handler.sendEmptyMessage(3);
				}else{
					message.what = 2;
					Bundle b = new Bundle();
					b.putString("message", dobj.optString("Message"));
					message.setData(b);
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = 2;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				message.setData(b);
				handler.sendMessage(message);
			}
		}
	}
	/**
	 * Prepares the target file under the root path's "fanjiaju" folder, records installFilePath
	 * for h to install on DOWN_OVER, and downloads from the host and port chosen by the upgrade
	 * button. The body carries four empty credential fields.
	 */
	public class UpdateRunnable implements Runnable{
		@Override
		public void run() {
			String ServerAddress_ip=s;
			String ServerAddress_duankou=t;
			String fileDir,ApkName;
			String pPath = CommonUtil.getRootFilePath();
			fileDir = pPath + "/fanjiaju/";
			File file = new File(fileDir);
			if (!file.exists()) {
				// mkdir creates only the last folder, so the root path must already exist.
				file.mkdir();
			}
			ApkName = "ibossprd.apk";
			File f = new File(file.getAbsolutePath(), ApkName);
			if(!f.exists()){
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				installFilePath = f.getAbsolutePath();
				JSONObject params = new JSONObject();
				params.put("accountCode", "");
				params.put("userCode", "");
				params.put("userPassword", "");
				params.put("sessionKey", "");
				downloadFileStream("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants. serverAction + "/AutoUpgrade",
						installFilePath, params.toString());
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 2;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				h.sendMessage(m);
			}
		}
	}

	/**
	 * Main-thread handler for test and size results. Every case closes the progress dialog, then
	 * drops pending work and quits the worker's looper, which ends that HandlerThread.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					ProcessDialogUtils.closeProgressDilog();
					if(mHandler!=null){
						mHandler.removeCallbacksAndMessages(null);
						// Callbacks are removed before quit, so nothing queued after the result
						// runs on the stopped thread.
						mHandler.getLooper().quit();
					}
					String result = msg.getData().getString("result");
					CustomToast.showToast(getApplicationContext(), result,2000);
					break;
				case 2:
					ProcessDialogUtils.closeProgressDilog();
					if(mHandler!=null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					String message = msg.getData().getString("message");
					CustomToast.showToast(getApplicationContext(), message,2000);
					break;
				case 3:
					ProcessDialogUtils.closeProgressDilog();
					if(mHandler!=null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}

					dialog=new UpgradeDialog(SetActivity.this, R.style.MyDialog);
					dialog.setDialog(R.layout.upgrade_layout,SetActivity.this);
					dialog.tip.setText("发现新版本，请立刻升级?");
					dialog.versionUpgradeInfoTitle.setText("新版本介绍:");
					dialog.versionUpgradeInfoTxt
							.setText(R.string.versionDesc);
					// The upgrade dialog stays open during the download; h dismisses it on
					// DOWN_OVER.
					dialog.ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							ShowDownloadDialog();
						}
					});

					dialog.cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					dialog.showDialog();
					break;

				default:
					break;
			}
		};
	};
	/**
	 * Download handler. It touches mDialog and dialog, which exist only after the upgrade dialog
	 * is shown and its ok button is pressed.
	 */
	Handler h=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWN_UPDATE:
					int process=msg.getData().getInt("process");
					mDialog.mProgress.setProgress(process);
					mDialog.setProgressNumber();
					mDialog.setProgressPercent();
					break;

				case DOWN_OVER:
					// Both dialogs close before the installer starts, so it is not covered by
					// them.
					dialog.dismiss();
					mDialog.dismiss();
					if(mHandler!=null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					CommonUtil.installApk(installFilePath, SetActivity.this);
					break;
				// Reached from downloadFileStream's catch or UpdateRunnable's catch; ends the
				// worker like handler's cases do.
				case 2:
					ProcessDialogUtils.closeProgressDilog();
					mDialog.dismiss();
					String message = msg.getData().getString("message");
					CustomToast.showToast(getApplicationContext(), message,2000);
					if(mHandler!=null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					break;
				default:
					break;
			}
		};
	};

	/**
	 * 跟新对话框
	 */
	@SuppressWarnings("deprecation")
	private void ShowDownloadDialog() {
		// mDialog is created before the worker starts because downloadFileStream sets its maximum
		// right away. It cannot be cancelled, so it stays until DOWN_OVER or an error.
		mDialog=new CommonProgressDialog(SetActivity.this);
		mDialog.setIndeterminate(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.show();

		thread=new HandlerThread("updateThread", 5);
		thread.start();
		mHandler=new Handler(thread.getLooper());
		UpdateRunnable updateRunnable=new UpdateRunnable();
		mHandler.post(updateRunnable);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.set_save:
				// A blank main address is refused and focused; nothing is saved.
				if(set_ip.getText().toString().equals("")){
					set_ip.setFocusable(true);
					set_ip.requestFocus();
					CustomToast.showToast(getApplicationContext(),"请输入服务器ip", 1000);
					return;
				}
				String ipUrl=set_ip.getText().toString();
				String webIpUrl=set_web_ip.getText().toString();
				String ip="";
				String port="";
				String web_ip="";
				String web_port="";
				// "host:port" splits in two. Any other count, such as "a:b:c", leaves ip and port
				// empty and saves them that way. Without a colon the port is 80.
				if(ipUrl.contains(":")){
					String[] ipArray=ipUrl.split(":");
					if(ipArray.length==2){
						ip=ipArray[0];
						port=ipArray[1];
					}
				}else{
					ip=ipUrl;
					port="80";
				}
				if(!TextUtils.isEmpty(webIpUrl)) {
					if (webIpUrl.contains(":")) {
						String[] webIpArray = webIpUrl.split(":");
						if (webIpArray.length == 2) {
							web_ip = webIpArray[0];
							web_port = webIpArray[1];
						}
					} else {
						if(webIpUrl.contains(".")) {
							web_ip = webIpUrl;
							web_port = "80";
						}else{
							web_ip = ip;
							web_port = webIpUrl;
						}

					}
				}else{
					web_ip = ip;
					web_port = "80";
				}
				editor=sp.edit();
				editor.putString("ServerAddress_ip", ip);
				editor.putString("ServerAddress_duankou", port);
				editor.putString("WebServerAddress_ip", web_ip);
				editor.putString("WebServerAddress_port", web_port);
				// Stores the last test result on this screen; false if no web check succeeded.
				editor.putBoolean("webPortValid", webportvalid);
				// commit writes synchronously, so the values are on disk before finish returns to
				// the caller.
				editor.commit();
				finish();

				break;
			case R.id.set_cancle://测试连接
				ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
				// Shown before the network check; each branch that starts no worker closes it
				// again.
				ProcessDialogUtils.showProcessDialog(SetActivity.this);
				if(netInfo != null && netInfo.isConnected()) {
					s = set_ip.getText().toString().trim();
					webIp = set_web_ip.getText().toString().trim();
					if (!TextUtils.isEmpty(webIp) && !webIp.contains(":") && !webIp.contains(".")) {
						webIp = s.split(":")[0] + ":" + webIp;
					}
					if (!TextUtils.isEmpty(s)) {
						try {
							json=new JSONObject();
							// t is set only by the upgrade button, so before that it is null here.
							json.put("value", t);

							thread=new HandlerThread("saveThread", 5);
							thread.start();
							mHandler=new Handler(thread.getLooper());
							IpRunnable ipRunnable=new IpRunnable(obj, json);
							// The worker waits on obj, so a second press queues behind a running
							// test.
							mHandler.post(ipRunnable);
						} catch (JSONException e) {
							e.printStackTrace();
							CustomToast.showToast(getApplicationContext(), "Json数据异常",1000);
						}
					} else {
						ProcessDialogUtils.closeProgressDilog();
						CustomToast.showToast(getApplicationContext(), "请输入ip或端口!!!",1000);
					}
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
					ProcessDialogUtils.closeProgressDilog();
					builder.setTitle(
							"开启网络服务");
					builder.setMessage("网络没有连接，请到设置进行网络设置！");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Above SDK 10 the general settings screen opens; older
									// devices get the wireless settings screen.
									if (android.os.Build.VERSION.SDK_INT > 10) {
										startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
									} else {
										startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
									}
									dialog.cancel();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					builder.show();

				}
				break;
			case R.id.btn_upgrade:
				ConnectivityManager connectivityManager1 = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo1 = connectivityManager1.getActiveNetworkInfo();
				if(netInfo1 != null && netInfo1.isConnected()) {
					String ipuri = set_ip.getText().toString().trim();

					if (TextUtils.isEmpty(ipuri)) {
						CustomToast.showToast(getApplicationContext(), "请输入ip!!!",1000);
						return;
					}
					// The same split as save, but a malformed entry leaves s and t from an earlier
					// press.
					if (ipuri.contains(":")) {
						String[] ipArray = ipuri.split(":");
						if (ipArray.length == 2) {
							s = ipArray[0];
							t = ipArray[1];
						}
					} else {
						s = ipuri;
						t = "80";
					}
					ProcessDialogUtils.showProcessDialog(SetActivity.this);
					try {
						// The size request sends an empty JSON object.
						json = new JSONObject();
						thread = new HandlerThread("AppSizeThread",
								5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						AppSizeRunnable appRunnable = new AppSizeRunnable(json);
						mHandler.post(appRunnable);
					} catch (Exception e) {
						e.printStackTrace();
						ProcessDialogUtils.closeProgressDilog();
						CustomToast.showToast(getApplicationContext(), "Json数据异常", 1000);
					}
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
					ProcessDialogUtils.closeProgressDilog();
					builder.setTitle(
							"开启网络服务");
					builder.setMessage("网络没有连接，请到设置进行网络设置！");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (android.os.Build.VERSION.SDK_INT > 10) {
										startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
									} else {
										startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
									}
									dialog.cancel();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					builder.show();

				}
				break;
			case R.id.back:
				finish();
				break;
			case R.id.left_img:
				finish();
				break;
			default:
				break;
		}
	}
	@Override  
	public Resources getResources() {  
		// Resets the configuration to defaults on every call, so settings such as the system font
		// scale do not change this screen's resources.
		Resources res = super.getResources();      
		Configuration config=new Configuration();      
		config.setToDefaults();      
		res.updateConfiguration(config,res.getDisplayMetrics() );    
		return res;  
	}
}
