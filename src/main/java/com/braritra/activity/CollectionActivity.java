/*
 * Shows processing statistics for one procedure: it reads the procedure ID, name and collect type
 * from the launching intent, and the credentials and server address from the "user" preferences.
 * It then posts a single JSON request on a background HandlerThread. The reply comes back to the
 * main-thread Handler h as a Message: what 0 carries the raw reply text and what 1 carries a
 * network error text. h parses the "d" object and, on Status 0, fills the statistics list with
 * ProductBean rows. Each branch of h that handles what 0 or 1 quits the background looper, so the
 * thread serves only this one request.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.adapter.MyAdapter;
import com.braritra.model.ProductBean;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单点统计，集中统计界面
 * @ClassName: CollectionActivity 
 *
 */
public class CollectionActivity extends Activity {
	private ListView list2,listw_count;
	private TextView btnCancle,title,tw,textView1,textView2,textView3,textView5,textView6,textView7;
	private MyAdapter madapter;
	private JSONObject jsonObject;
	private int proId,collectType;
	private EditText etcollect;
	private WebClient client;
	private Message message;
	private HandlerThread thread;
	private Handler mHandler;
	List<ProductBean> productlist;
	private Map<String, String> map = new HashMap<String, String>();
	private SharedPreferences sp;
	private String procedureName;
	/**
	 * FILE is the name of the preferences file read in onCreate; the credential fields stay empty
	 * strings until then.
	 */
	private String FILE = "user",accountCode = "",collection_userCode,userPassword ="",sessionKey = "";
	private String ServerAddress_ip,ServerAddress_duankou;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_piece_count);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras() must not be null here; a missing procedureId or collectType reads as 0.
		proId = bundle.getInt("procedureId");
		procedureName = bundle.getString("procedureName");
		collectType = bundle.getInt("collectType");
		sp = getSharedPreferences(FILE, MODE_PRIVATE);
		accountCode = sp.getString("AccountCode", "");
		collection_userCode = sp.getString("UserCode", "");
	    userPassword = sp.getString("UserPassword", "");
	    sessionKey = sp.getString("SessionKey", "");
		ServerAddress_ip = sp.getString("ServerAddress_ip", "");
		ServerAddress_duankou = sp.getString("ServerAddress_duankou", "");
		initview();
		// Only 1 and 2 set a title, so any other collectType, including the default 0, keeps the
		// layout's own title text.
		switch (collectType) {
		case 1://集中统计
			title.setText("集中统计");
			break;
		case 2://单点统计
			title.setText("单点统计");
			break;
		default:
			break;
		}
		initview();
		allistener();
		textView1.setText(collection_userCode);
		textView2.setText(procedureName);
		// getdata builds its request from the fields read above, so it has to run after them.
		getdata();
	}

	/**
	 * @method 初始化控件
	 */
	private void initview() {
		title = (TextView)findViewById(R.id.title);
		btnCancle = (TextView)findViewById(R.id.back);
		list2 = (ListView)findViewById(R.id.listvw2);//列表
	    tw = (TextView)findViewById(R.id.tw);//每次加工数量
		listw_count = (ListView)findViewById(R.id.listcount1);//加工统计列表
		textView1 = (TextView)findViewById(R.id.textView1);//操作员
		textView2 = (TextView)findViewById(R.id.textView2);//工序名称
		textView3 = (TextView)findViewById(R.id.textView3);//当前加工数量
		textView5 = (TextView)findViewById(R.id.textView5);//已加工数量
		textView6 = (TextView)findViewById(R.id.textView6);//当前流水单号
		textView7 = (TextView)findViewById(R.id.textView7);//当前时间
	}

	private void allistener() {
		//返回键
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * @method 获取服务器数据
	 */
	private void getdata() {
		// The progress dialog is closed only in h, in message cases 0 and 1.
		ProcessDialogUtils.showProcessDialog(this);
		jsonObject = new JSONObject();
		try {
			jsonObject.put("accountCode", accountCode);
			jsonObject.put("userCode", collection_userCode);
			jsonObject.put("userPassword", userPassword);
			jsonObject.put("sessionKey", sessionKey);
			jsonObject.put("procedureID", proId);//工序id
			// The second argument is the thread priority; a new thread is started on each call to
			// getdata.
			thread = new HandlerThread("collectionThread", 5);// 开启一个线程
			thread.start();
			// A Handler bound to the new thread's looper makes the posted runnable run off the
			// main thread.
			mHandler = new Handler(thread.getLooper());
			CollectionRunnable collectionRunnable = new CollectionRunnable(jsonObject);
			mHandler.post(collectionRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @method 获取服务器数据线程
	 */
	private class CollectionRunnable implements Runnable {
		private JSONObject jsonObject;
		public CollectionRunnable(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}
		
		@Override
		public void run() {
			// message and client are activity fields written from the background thread.
			message = Message.obtain();
			client = new WebClient();
			try {
				message.obj = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.StatisticsCollectBarcode, jsonObject.toString(), "application/json");
				message.what = 0;
				h.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				message.what = 1;
				message.obj = "网络连接异常";
				h.sendMessage(message);
			}
		}
	}
	
	/**
	 * h is created with no looper argument while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				try {
					// The reply is expected as {"d":{"Status":…,"Message":…,"Result":…}}; Result
					// is read as text and parsed again as a JSON array.
					jsonObject = new JSONObject(msg.obj.toString());
					jsonObject = jsonObject.getJSONObject("d");
					int status = jsonObject.getInt("Status");
					String message = jsonObject.getString("Message");
					if (status == 0) {
					    String Result = jsonObject.getString("Result");
					    JSONArray jsonArray = new JSONArray(Result);
				        productlist = new ArrayList<ProductBean>();
				        if (jsonArray != null && jsonArray.length() > 0) {
			                 for (int i = 0; i < jsonArray.length(); i++) {
			                         final JSONObject object2 = (JSONObject) jsonArray.get(i);
			                         final ProductBean pb = new ProductBean();
			                              pb.setUSERCODE(object2.getString("USERCODE"));
			                              pb.setGOODSCODE(object2.getString("GOODSCODE"));
			                              // COUNT is read as a double and truncated toward zero,
			                              // so 12.7 is shown as "12".
			                              pb.setCOUNT(String.valueOf((int)object2.getDouble("COUNT")));
			                         productlist.add(pb);
			                         
			                 }

					    }
					    // An empty Result array leaves textView3 and the list adapter unchanged.
					    if (productlist != null && productlist.size() > 0) {
					        // The count of the last row is shown as the current processing
					        // quantity.
					        ProductBean pb = productlist.get( productlist.size()-1);
						    textView3.setText(pb.getCOUNT());
					        madapter = new MyAdapter(CollectionActivity.this, productlist);
					        listw_count.setAdapter(madapter);
					    }
					  
					    // Quitting the looper ends the background thread created in getdata.
					    if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null); 
							mHandler.getLooper().quit();
						}
					}else{
						// For a non-zero Status, the server's Message is shown together with that
						// status.
						CommonUtil.showAlertDialog(status, message, CollectionActivity.this);
						CommonUtil.setDefault(2, getApplicationContext());
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null); 
							mHandler.getLooper().quit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null); 
						mHandler.getLooper().quit();
					}
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}
				break;
			case 1://网络异常
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null); 
					mHandler.getLooper().quit();
				}
				// obj is the fixed text that the runnable set in its catch block.
				String mesg = msg.obj.toString();
				CustomToast.showToast(getApplicationContext(), mesg, 2000);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * @method 重写Resources方法
	 */
	@Override
	public Resources getResources() {
		// Every call applies a fresh default Configuration, so values such as font scale are reset
		// to their defaults each time resources are fetched.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
}
