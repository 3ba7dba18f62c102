/*
 * Lets the user scan or type a code, fetches the finished-product inspection rows tied to it from
 * the server, lists them, and sends a cancel request for a row when it is tapped. A lookup starts
 * when a newline appears in the field or the GO action fires, and the isedt_scan_code flag holds
 * off a second lookup until a reply or error comes back. Each request runs on a newly started
 * HandlerThread and posts its raw reply to EquipmentHandler on the main thread: what 0 carries a
 * list reply and what 1 a cancel reply. Request failures go to exceptionHandler. dataList and
 * productionDataIdList are filled side by side, so one list position indexes both. A successful
 * cancel repeats the lookup with the field's current text.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.adapter.CancelFinishedProductInspectionAdapter;
import com.braritra.model.CancelFinishedProductInspectionInfo;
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

/*
 * 撤销成检
 */
public class CancelFinishedProductInspectionActivity extends Activity implements CancelFinishedProductInspectionAdapter.OnItemClickLitener{
	
	private ImageButton back;
	private TextView backtext,title;
	private EditText edt_scan_code;
	private ListView listview;
	/**
	 * Rows shown by the adapter, always filled and cleared together with productionDataIdList so a
	 * tapped position maps to the right id.
	 */
	private List<CancelFinishedProductInspectionInfo> dataList = null;
	private CancelFinishedProductInspectionAdapter equipmentAdapter = null;
	private WebClient client = null;
	/**
	 * Created on the main thread, so UpperCase runs there and can touch the EditText.
	 */
	Handler handler = new Handler();
	/**
	 * Latest field text captured in onTextChanged and read by UpperCase when it runs 300 ms later.
	 */
	private String mEquipment_code;
	/**
	 * The one background worker and its Handler; each new request quits the previous thread before
	 * starting another.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	
	private SharedPreferences preferences;
	
	private String accountCode,groutingScrap_userCode,password,sessionkey;
	private String serverAddress_ip, serverAddress_port;
	
	/**
	 * True while no lookup is pending; set false when a lookup starts and set true again by the
	 * list reply or by exceptionHandler.
	 */
	private boolean isedt_scan_code = true;
	
	/**
	 * Id of the tapped row, written on the main thread in onItemClick and read by
	 * DeleteDataRunnable on the worker thread.
	 */
	private String PRODUCTIONDATAID = "";
	private List<String> productionDataIdList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_finished_product_lnspection_activity);
		
		initview();
		  
		allListeners();
		
		// Server address and credentials from the "user" preferences; a missing key yields an
		// empty string, which ends up in the request URL or body.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
    	serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		groutingScrap_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		
		dataList = new ArrayList<CancelFinishedProductInspectionInfo>();
		
		title.setText("撤销成检");
	}

	@Override
	protected void onDestroy() {
		if (thread != null)
		{
			thread.quit();
		}
		super.onDestroy();
	}
	
	 /**
	  * Rewrites the field in upper case and puts the cursor at the end. The setText call fires the
	  * watcher again, but the text then has no lower-case letters, so nothing is posted again.
	  */
	 Runnable UpperCase = new Runnable() {
			public void run() {
				edt_scan_code.setText(mEquipment_code.toUpperCase());
				edt_scan_code.setSelection(mEquipment_code.length());
			}
	};
	 
	private void initview() {
		
			back = (ImageButton) findViewById(R.id.left_img);
			backtext = (TextView) findViewById(R.id.back);
			title = (TextView) findViewById(R.id.title);
			edt_scan_code = (EditText) findViewById(R.id.edt_scan_code);
			listview = (ListView) findViewById(R.id.message_listview);
			// Only selects a numeric soft keyboard; the key listener still accepts letters, and
			// the upper-casing below depends on that.
			edt_scan_code.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			
			preferences = getSharedPreferences("user", MODE_PRIVATE);
			serverAddress_ip = preferences.getString("ServerAddress_ip", "");
	    	serverAddress_port = preferences.getString("ServerAddress_duankou", "");
	    	accountCode = preferences.getString("AccountCode", "");
	    	groutingScrap_userCode = preferences.getString("UserCode", "");
	    	password = preferences.getString("UserPassword", "");
	    	sessionkey = preferences.getString("SessionKey", "");
	}

	private void allListeners() {
		
		backtext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		/**
		 * 输入框内容监听
		 */
		edt_scan_code.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable arg0) {

				// A scanner ends its code with a newline. Trim drops the trailing one and
				// replaceAll drops any inside, so "ab12\n" is looked up as "ab12".
				if (edt_scan_code.getText().toString().contains("\n") && isedt_scan_code)
				{
					String etcode = edt_scan_code.getText().toString().trim().replaceAll("\\n", "");
					isedt_scan_code = false;
					getBindEquipmentCode(etcode);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mEquipment_code = edt_scan_code.getText().toString();
				// Checks for ASCII 'a'..'z' (97..122) and posts one UpperCase per such character;
				// "ab1" posts two, and both write the same result.
				for (int i = 0; i < mEquipment_code.length(); i++) {
					if (((char) (0 + mEquipment_code.charAt(i))>=97&&((char) (0 + mEquipment_code.charAt(i)))<=122)){
						handler.postDelayed(UpperCase, 300);
					}
				}
			
			}
			
		});
		
		
		edt_scan_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// Returning false leaves the editor's default handling of the action in place.
				if(arg1 == EditorInfo.IME_ACTION_GO && isedt_scan_code)
				{
					String etcode = edt_scan_code.getText().toString().trim()
							.replaceAll("\\n", "");
					isedt_scan_code = false;
					getBindEquipmentCode(etcode);
				}
				return false;
			}
		});
		
	}
	
	Handler EquipmentHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			
			switch (msg.what) {
			case 0:
				Bundle barcodeBundle = msg.getData();
			    // The reply is expected as {"d":{"Status","Message","Result"}}, where Result is
			    // itself a JSON string holding a "Table" array.
			    String barcodeResult = barcodeBundle.getString("result");
			    // Reopened before parsing, so a malformed reply or an error status still allows
			    // the next scan.
			    isedt_scan_code = true;
			    ProcessDialogUtils.closeProgressDilog();
			    try {

			    	JSONObject jobarcode = new JSONObject(barcodeResult);

					JSONObject barcodejo = jobarcode.getJSONObject("d");

					int barcodestatus = barcodejo.optInt("Status");

					String barcodeMessage = barcodejo.optString("Message");

					String barcodeResultData = barcodejo.optString("Result");

					if (barcodestatus != 0)
					{
						CustomToast.showToast(getApplicationContext(), barcodeMessage, 2000);
						// This break leaves the switch, skipping the table parsing.
						break;
					}

					JSONObject jobBarcode  = new JSONObject(barcodeResultData);

					JSONArray table2 = jobBarcode.optJSONArray("Table");
					// A missing or empty Table leaves the list as getBindEquipmentCode cleared it,
					// with no message shown.
					if (table2 != null && table2.length() > 0)
					{
						for (int i = 0; i < table2.length(); i++) {
							JSONObject jo1 = table2.optJSONObject(i);
							String BARUSERNAME = jo1.optString("BARUSERNAME");
							String GOODSLEVELTYPE = jo1.optString("GOODSLEVELTYPE");
							String INPROCEDURENAME = jo1.optString("INPROCEDURENAME");
							String GOODSTYPENAME = jo1.optString("GOODSTYPENAME");

							CancelFinishedProductInspectionInfo CancelFinishedProductInspectionInfo = new CancelFinishedProductInspectionInfo();
							CancelFinishedProductInspectionInfo.setBARUSERNAME(BARUSERNAME);
							CancelFinishedProductInspectionInfo.setGOODSLEVELTYPE(GOODSLEVELTYPE);
							CancelFinishedProductInspectionInfo.setINPROCEDURENAME(INPROCEDURENAME);
							CancelFinishedProductInspectionInfo.setGOODSTYPENAME(GOODSTYPENAME);
							productionDataIdList.add(jo1.optString("PRODUCTIONDATAID"));
							dataList.add(CancelFinishedProductInspectionInfo);
						}
						// The adapter is built on the first non-empty result with this same
						// dataList object, so later results only refill the list and notify.
						if(equipmentAdapter == null)
						{
							equipmentAdapter = new CancelFinishedProductInspectionAdapter(CancelFinishedProductInspectionActivity.this, dataList);
							equipmentAdapter.setOnItemClickLitener(CancelFinishedProductInspectionActivity.this);
							listview.setAdapter(equipmentAdapter);
						}
						else
						{
							equipmentAdapter.notifyDataSetChanged();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;


			// Cancel reply: on Status 0 the list is fetched again for the code still in the field.
			// The server Message is shown whatever the status.
			case 1:
				Bundle submitBundle = msg.getData();
				String resultsubmit = submitBundle.getString("result");

				ProcessDialogUtils.closeProgressDilog();

				try 
				{

					JSONObject josubmit = new JSONObject(resultsubmit);

					JSONObject submitjo = josubmit.getJSONObject("d");

					int statussubmit = submitjo.optInt("Status");

					String submitresult = submitjo.optString("Message");

					if (statussubmit == 0)
					{
						// 重新获取列表
						String equipmentecode  = edt_scan_code.getText().toString().trim()
								.replaceAll("\\n", "");
						getBindEquipmentCode(equipmentecode);
						
						
					}


					CustomToast.showToast(getApplicationContext(), submitresult, 2000);

				} catch (JSONException e) {
					e.printStackTrace();
					// Unparseable cancel replies are reported as a network error.
					CustomToast.showToast(getApplicationContext(), "网络连接异常", 2000);
				}
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * 根据扫描或输入的编号获取列表
	 */
	private void getBindEquipmentCode(String equipment_code)
	{
		// Clearing both lists before the request keeps their positions aligned and empties the
		// screen while the reply is pending.
		if(dataList != null && dataList.size() > 0)
		{
			dataList.clear();
			productionDataIdList.clear();

			if(equipmentAdapter != null)
			{
				equipmentAdapter.notifyDataSetChanged();
			}

		}

		// Quitting the old looper drops any request still queued on it before a new worker takes
		// its place.
		if (thread != null)
		{
			thread.quit();
		}
		thread  = new HandlerThread("equipmentHandlerThread", Thread.NORM_PRIORITY);  
		thread.start();
		mHandler = null;
		mHandler = new Handler(thread.getLooper());
		EquipmentRunnable equipmentRunnable = new EquipmentRunnable(equipment_code);
		mHandler.post(equipmentRunnable);

	}
	
	/**
	 * Builds the lookup request on the worker thread and performs the blocking POST there.
	 */
	private class EquipmentRunnable implements Runnable
	{
		String barcode;
		public EquipmentRunnable(String barcode) {
			this.barcode = barcode;

		}

		@Override
		public void run() {
			
			client = null;
			client = new WebClient();
			JSONObject jsonobject = new JSONObject();
			try {
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", groutingScrap_userCode);
				jsonObject.put("userPassword", password);
				jsonObject.put("sessionKey", sessionkey);
				
				// The code is sent twice: as entruckingCode at the top level and as barcode inside
				// jsonData.
				jsonObject.put("entruckingCode", barcode);
				
				jsonObject.put("module", "ProductionData");
				jsonObject.put("action", "GetFinishedCancleData");

				JSONObject data = new JSONObject();
				data.put("barcode", barcode);
				
				// jsonData is sent as a serialized string nested in the outer object, not as a
				// JSON object.
				jsonObject.put("jsonData", data.toString());
				
				client = null;
				client = new WebClient();
				String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction", jsonObject.toString(), "application/json");
			
				
				Bundle b = new Bundle();
				Message m = new Message();
				m.what = 0;
				b.putString("result", result);
				m.setData(b);
				EquipmentHandler.sendMessage(m);

				
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("Message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	}
	
	@Override
	public void onItemClick(View view, int position) {
		
		// 提交用户输入的编号
		String equipment_code = edt_scan_code.getText().toString().trim()
				.replaceAll("\\n", "");
		
		// The position indexes productionDataIdList, which was filled in the same order as the
		// adapter's rows.
		PRODUCTIONDATAID = productionDataIdList.get(position);
		// The product code passed is empty, so the cancel request's barCode field is always "".
		deleteData(equipment_code, "");
	}
	
	/**
	 * 提交撤销成检
	 */
	private void deleteData(String equipment_code, String productcode)
	{

		// Follows the same worker pattern as getBindEquipmentCode; a lookup still running on the
		// old thread is abandoned.
		if (thread != null)
		{
			thread.quit();
		}
		thread  = new HandlerThread("submitDataHandlerThread", Thread.NORM_PRIORITY);  
		thread.start();
		mHandler = null;
		mHandler = new Handler(thread.getLooper());
		DeleteDataRunnable deleteDataRunnable = new DeleteDataRunnable(equipment_code, productcode);
		mHandler.post(deleteDataRunnable);

	}
	
	/**
	 * Runs on the main thread after a request fails. It restores the scan field to an empty,
	 * focused, editable state and stops the worker.
	 */
	private Handler exceptionHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				// Reopening the gate lets the next scan start a lookup.
				isedt_scan_code = true;
				String message = msg.getData().getString("Message");
				CustomToast.showToast(getApplicationContext(), message, 2000);

				CommonUtil.setDefault(2, getApplicationContext());
				if (mHandler != null) 
				{
					// Pending work is removed first so nothing else runs on the worker before its
					// looper quits.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				edt_scan_code.setEnabled(true);
				edt_scan_code.setText("");
				edt_scan_code.setFocusable(true) ;  
				edt_scan_code.setFocusableInTouchMode(true) ;      
				edt_scan_code.requestFocus() ;   
				edt_scan_code.findFocus();   

				// A filter that returns null accepts each edit unchanged; setting it replaces
				// whatever filters the field had.
				InputFilter ipf = new InputFilter()
				{

					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}};

					edt_scan_code.setFilters(new InputFilter[]{ipf});

					break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Builds and sends the cancel request for the row chosen in onItemClick.
	 */
	private class DeleteDataRunnable implements Runnable
	{
		String entruckingCode,productcode;
		public DeleteDataRunnable(String entruckingCode, String productcode) {
			this.entruckingCode = entruckingCode;
			this.productcode = productcode;
			
		}

		@Override
		public void run() {
			client = null;
			client = new WebClient();
			JSONObject jsonobject = new JSONObject();
			try {
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", groutingScrap_userCode);
				jsonObject.put("userPassword", password);
				jsonObject.put("sessionKey", sessionkey);
				jsonObject.put("barCode", productcode);
				jsonObject.put("entruckingCode", entruckingCode);
				jsonObject.put("currentUserCode", groutingScrap_userCode);
				jsonObject.put("module", "ProductionData");
				jsonObject.put("action", "FinishedCancleData");

				JSONObject data = new JSONObject();
				// PRODUCTIONDATAID is read at run time, so it reflects the most recent tap made
				// before the request is built.
				data.put("productionDataID", PRODUCTIONDATAID);
				
				jsonObject.put("jsonData", data.toString());
				
				client = null;
				client = new WebClient();
				String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction", jsonObject.toString(), "application/json");
			
				
				Bundle b = new Bundle();
				Message m = new Message();
				// what 1 selects the cancel branch of EquipmentHandler.
				m.what = 1;
				b.putString("result", result);
				m.setData(b);
				EquipmentHandler.sendMessage(m);

				
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				// Failures use exceptionHandler's what 0, the same as a failed lookup.
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("Message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	}
	
}
