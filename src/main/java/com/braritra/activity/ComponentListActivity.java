/*
 * Lets the user review a list of components passed in under "componenList" and returns that list
 * to the caller. On back, it returns the list with result code 200, but only if each item that
 * needs a new barcode has one. On create, it reads the server address and credentials from the
 * "user" preferences and posts LoadRunnable on a HandlerThread to fetch the dictionary entries of
 * type TPC016. Replies go to ResultHandler, which builds the ProductClassifyInfo list and attaches
 * ComponentListAdapter. The exception path goes to ExceptionHandler. Both handlers reach the
 * activity through a WeakReference, and the failure paths quit the background looper.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.ComponentListAdapter;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.ProcessDialogUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentListActivity extends Activity {

	private ImageButton back;
	private TextView backtext,title;
	private ListView listview;

	private SharedPreferences preferences;
	private String serverAddress_ip;
	private String serverAddress_port;
	private String accountCode;
	private String sessionkey;
	private String groutingScrap_userCode;
	private String password;

	/**
	 * dataList stays null unless the extras carry it; the same list instance is handed to the
	 * adapter and sent back in the result.
	 */
	private List<ProductDefectInfo> dataList=null;
	private WebClient client = null;
	Handler handler = new Handler();
	private String mEquipment_code;
	private String DefectFlagName = "";

	/**
	 * Both handlers are created during field initialisation on the main thread, so their messages
	 * are handled on the UI thread.
	 */
	private ResultHandler resultHandler = new ResultHandler(this);
	private ExceptionHandler exceptionHandler = new ExceptionHandler(this);
	
	private List<ProductClassifyInfo> listReason = null;
	private HandlerThread thread;
	private Handler mHandler;

	private EditText edtNewcode;
	private List<ProductDefectInfo> componenList = new ArrayList<ProductDefectInfo>();
	ComponentListAdapter textAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_component_list);
		initview();
		allListeners();
		//获取配置文件信息
			preferences = getSharedPreferences("user", MODE_PRIVATE);
			serverAddress_ip = preferences.getString("ServerAddress_ip", "");
			serverAddress_port = preferences.getString("ServerAddress_duankou", "");
			accountCode = preferences.getString("AccountCode", "");
			groutingScrap_userCode = preferences.getString("UserCode", "");
			password = preferences.getString("UserPassword", "");
			sessionkey = preferences.getString("SessionKey", "");
			
			Bundle bugBundle = getIntent().getExtras();
			// Without extras, DefectFlagName keeps "" and dataList stays null; a present bundle
			// without the key gives a null DefectFlagName.
			if(bugBundle!=null){
				dataList= (List<ProductDefectInfo>) bugBundle.getSerializable("componenList");
				DefectFlagName =  bugBundle.getString("DefectFlagName");
			}
		
			title.setText("组件列表");
			//后台线程加载组件状态字典
			thread = new HandlerThread("trademarkThread", 5);
		    thread.start();
	        mHandler = new Handler(thread.getLooper());
	        LoadRunnable loadRunnable = new LoadRunnable();
	        mHandler.post(loadRunnable);
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		back = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		listview = (ListView) findViewById(R.id.message_listview);
		preferences =getSharedPreferences("user", MODE_PRIVATE);
		 serverAddress_ip = preferences.getString("ServerAddress_ip", "");
			serverAddress_port = preferences.getString("ServerAddress_duankou", "");
			accountCode = preferences.getString("AccountCode", "");
			groutingScrap_userCode = preferences.getString("UserCode", "");
			password = preferences.getString("UserPassword", "");
			sessionkey = preferences.getString("SessionKey", "");
			
		edtNewcode = (EditText) findViewById(R.id.edt_newcode);
	}

	/**
	 * 设置监听事件
	 */
	private void allListeners() {
		backtext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The new-code field is re-enabled and focused before validation, whether or not
				// validation then passes.
				setEditFocus();
				// If checkData fails, a toast is shown and the screen stays open with no result
				// set.
				if (checkData()) {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("componenList", (Serializable) dataList);
					resultIntent.putExtras(bundle);
					// The caller receives result code 200 and the list under the same
					// "componenList" key it sent.
					ComponentListActivity.this.setResult(200, resultIntent);
					finish();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setEditFocus();
				if (checkData()) {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("componenList", (Serializable) dataList);
					resultIntent.putExtras(bundle);
					ComponentListActivity.this.setResult(200, resultIntent);
					finish();
				}
			}
		});
	}
	
	private void setEditFocus() {
		edtNewcode.setEnabled(true);
		edtNewcode.setFocusable(true);
		edtNewcode.setFocusableInTouchMode(true);
		edtNewcode.requestFocus();
		edtNewcode.findFocus();
		// A filter that returns null keeps the typed text unchanged, and setFilters replaces any
		// filters set earlier on the field.
		edtNewcode.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		} });
	}
	
	/**
	 * Stops at the first item, with its NewCheck parsed as an int, that needs a new barcode but
	 * has none; e.g. NewCheck "1", IDNRKONLYCODE "A1" and an empty NEWIDNRKONLYCODE gives false.
	 */
	private boolean checkData() {
		boolean dataflag = true;
		for (int i = 0; i < dataList.size(); i++) {
			ProductDefectInfo pDefectInfo = dataList.get(i);
			// When DefectFlagName equals 次品, no item is checked and true is returned.
			if(!"次品".equals(DefectFlagName)){
				// A NewCheck that is not numeric makes parseInt throw a NumberFormatException
				// here.
				if (Integer.parseInt(pDefectInfo.getNewCheck()) == 1) {
					if (!TextUtils.isEmpty(pDefectInfo.getIDNRKONLYCODE())) {
						if (TextUtils.isEmpty(pDefectInfo.getNEWIDNRKONLYCODE())) {
							Toast.makeText(getApplicationContext(), "组件状态为报损并换新情况下，新条码不能为空", Toast.LENGTH_SHORT).show();
							dataflag = false;
							break;
						}
					}
				}
			}
		}
		return dataflag;
	}

	private class LoadRunnable implements Runnable {
		public LoadRunnable() {}
		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", groutingScrap_userCode);
				js.put("userPassword", password);// 密码
				js.put("sessionKey", sessionkey);
				// dicType chooses which dictionary the server returns; the other fields carry the
				// stored credentials.
				js.put("dicType", "TPC016");
				String result = client.doPost("http://" + serverAddress_ip+ ":" + serverAddress_port + Constants.serverAction+ "/GetDataDictionaryByType", js.toString(), "application/json");
				// A reply without "d" gives null here, so the next call throws and the catch block
				// handles it.
				JSONObject response = new JSONObject(result).optJSONObject("d");
				int status = response.optInt("Status");
				String statusMessage = response.optString("Message");
				// getString throws when Result is absent, even for a non-zero status, which sends
				// control to the catch block.
				String json = response.getString("Result");

				if (status == 0) {
					
					Message m = new Message();
					Bundle b = new Bundle();
					// The Result text is passed under "result" so that ResultHandler parses it on
					// the UI thread.
					b.putString("result", json);
					m.what = 0;
					m.setData(b);
					resultHandler.sendMessage(m);
				} else {
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null); 
						mHandler.getLooper().quit();
					}
					CommonUtil.showAlertDialog(status, statusMessage, ComponentListActivity.this);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				Bundle b = new Bundle();
				// The error text is put under the key "message" and sent with what 0 to
				// exceptionHandler.
				b.putString("message", "网络连接异常");
				m.setData(b);
				m.what = 0;
				exceptionHandler.sendMessage(m);
			}
		}
	}

	private static class ResultHandler extends Handler {

		/**
		 * Holding the activity weakly lets a pending message not keep a finished activity
		 * reachable.
		 */
		private final WeakReference mActivity;

		public ResultHandler(ComponentListActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ComponentListActivity activity = (ComponentListActivity) mActivity
					.get();
			switch (msg.what) {
			case 0:
				String resultText = msg.getData().getString("result");// 获得json串的结果集
				ProcessDialogUtils.closeProgressDilog();
				try {
					// listReason is rebuilt on each message, and entries are added in array order.
					activity.listReason = new ArrayList<ProductClassifyInfo>();
					ProductClassifyInfo ReasonInfo;
					JSONArray jarray = new JSONArray(resultText);
					if (jarray != null && jarray.length() > 0) {
						for (int i = 0; i < jarray.length(); i++) {
							ReasonInfo = new ProductClassifyInfo();
							
							JSONObject jsonObject2 = (JSONObject) jarray.get(i);
							ReasonInfo.setDefectFlagType(jsonObject2.optString("DICTIONARYTYPE"));
							ReasonInfo.setDefectFlagName(jsonObject2.optString("DICTIONARYVALUE"));
							// A missing or non-numeric DICTIONARYID throws a JSONException; the
							// catch block then quits the looper and no adapter is set.
							ReasonInfo.setDefectFlagId(jsonObject2.getInt("DICTIONARYID"));
							
							activity.listReason.add(i, ReasonInfo);
						}
					}
					// The adapter receives dataList, the current DefectFlagName and the dictionary
					// entries just parsed.
					activity.textAdapter = new ComponentListAdapter(activity.getApplicationContext(),
							activity.dataList,
							R.layout.component_list_adapter_item,
							  activity.DefectFlagName,
							  activity.listReason);
					activity.listview.setAdapter(activity.textAdapter);
				} catch (JSONException e) {
					if (activity.mHandler != null) {
						activity.mHandler.removeCallbacksAndMessages(null); 
						activity.mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	private static class ExceptionHandler extends Handler {

		private final WeakReference mActivity;

		public ExceptionHandler(ComponentListActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ComponentListActivity activity = (ComponentListActivity) mActivity
					.get();
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				Bundle b = msg.getData();
				int status = b.getInt("status");
				String errorMsg = b.getString("errorMsg");
				// After the alert is shown, the looper is quit so the background thread ends.
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CommonUtil.showAlertDialog(status, errorMsg,
						activity.getApplicationContext());
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null); 
					activity.mHandler.getLooper().quit();
				}
				break;
			}
		}
	}
}
