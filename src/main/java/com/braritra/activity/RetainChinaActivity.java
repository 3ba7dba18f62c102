/*
 * Scans barcodes into a list and uploads them in one batch to a server. A barcode comes in either
 * by a newline at the end of the field or by the keyboard's Go action. Each barcode is checked by
 * a background request, and the matching rows are added to a list view. The save button sends
 * every collected barcode in one more request. Each request runs on a new HandlerThread and posts
 * its raw response to the main-thread `handler`, or posts a message to `exceptionHandler` on
 * failure. The main thread parses the response, quits the worker's looper and unlocks the input
 * field for the next scan.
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
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.adapter.RetainChinaGoodsListMessageAdapter;
import com.braritra.model.BarcodeInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetainChinaActivity extends Activity {

	private ImageButton backbtn;
	private TextView backtext;
	private EditText barcodeEdt;
	private ListView messageLst;
	private SharedPreferences preferences;
    private WebClient client;
    
    /**
     * Login and server settings, read once in onCreate and used to build every request body and
     * URL.
     */
    private String serverAddress_ip,serverAddress_port,accountCode,retain_china_userCode,password,sessionkey;
    private TextView title;
    private View mRootView;
    /**
     * Collected rows, in scan order. The main-thread handler adds rows and clears the list after a
     * successful save, and SaveRunnable reads it on the worker thread.
     */
    private List<BarcodeInfo> barcodeList;
    private RetainChinaGoodsListMessageAdapter adapter;
    /**
     * Replaced on each check or save request. The result handlers quit the current looper so each
     * worker thread ends after one request.
     */
    private HandlerThread thread;
    private Handler mHandler;
    public Button saveBtn;
    /**
     * Created during field setup on the main thread, so it posts BarcodeUpperCase back to the main
     * thread.
     */
    private Handler barcodeUpperH = new Handler();
    private String barcodeUpper;
    /**
     * Handles what 0, sent when a worker request throws or a response can't be parsed. It closes
     * the progress dialog, stops the worker and shows the message carried in the bundle.
     */
    private Handler exceptionHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message=msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				// A filter that returns null accepts all input, which undoes the lock filter set
				// while a request is in flight. setFilters replaces the whole array, so the length
				// limit is applied again on the next line.
				barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				}});
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				break;

			default:
				break;
			}
		}
    	
    };
    /**
     * Reads barcodeUpper when it runs, not when it was posted, so it writes the latest text in
     * upper case and puts the cursor at the end. The setText here fires onTextChanged again, but
     * the text then has no a–z letters, so nothing more is posted.
     */
    Runnable BarcodeUpperCase = new Runnable() {
		
		@Override
		public void run() {
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retain_china);
		
		// The "user" preferences file supplies all six settings, and each defaults to "" when the
		// key is missing.
		preferences=getSharedPreferences("user", Context.MODE_PRIVATE);
    	serverAddress_ip=preferences.getString("ServerAddress_ip", "");
    	serverAddress_port=preferences.getString("ServerAddress_duankou", "");
    	accountCode=preferences.getString("AccountCode", "");
    	retain_china_userCode=preferences.getString("UserCode", "");
    	password=preferences.getString("UserPassword", "");
    	sessionkey=preferences.getString("SessionKey", "");
    	barcodeList=new ArrayList<BarcodeInfo>();
		initView();
		allListeners();
	}
	
	
	private void allListeners(){
	backbtn.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			RetainChinaActivity.this.finish();
		}
	});	
	backtext.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			RetainChinaActivity.this.finish();
		}
	});
	
	saveBtn.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Saving needs at least one scanned row; with none, a toast is shown and no thread is
			// started.
			if(barcodeList==null||barcodeList.size()==0)
			{
				Toast.makeText(getApplicationContext(), "请选择产品", Toast.LENGTH_SHORT).show();
				return;
			}
			ProcessDialogUtils.showProcessDialog(RetainChinaActivity.this);
			 // A new worker thread for each save. It is ended by handler case 2, or by
			 // exceptionHandler.
			 thread = new HandlerThread("SaveThread",
			 5);
			 thread.start();
			 mHandler = new Handler(thread.getLooper());
			 SaveRunnable saveRunnable=new SaveRunnable();		
			 mHandler.post(saveRunnable);
		}
	});
	barcodeEdt.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 97..122 are the ASCII codes for 'a'..'z'. One delayed post is made per lowercase
			// letter, so "ab1" posts the runnable twice, and both runs write "AB1" about 300 ms
			// later.
			barcodeUpper = barcodeEdt.getText().toString();
			// Convert lowercase letters to uppercase after a short delay
			for (int i = 0;i < barcodeUpper.length();i++) {
				if ((barcodeUpper.charAt(i) + 0 >= 97) && (barcodeUpper.charAt(i) + 0 <= 122)) {
					barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			 // A scanner ending its input with a newline triggers the lookup. trim drops leading
			 // and trailing whitespace and replaceAll drops any newline left inside, so "AB12\n"
			 // becomes "AB12".
			 if (barcodeEdt.getText().toString().contains("\n")){				 
					String barcode =barcodeEdt.getText().toString().trim().replaceAll("\\n","");
					// The field is locked while the request runs. For a deletion the filter
					// returns the removed span, which keeps it, and for an insertion it returns
					// "", which drops it, so the text can't change.
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);
					barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start,
								int end, Spanned dest, int dstart, int dend) {
							if(source.length()<1)
							{
								return dest.subSequence(dstart, dend);
							}
							return "";
						}
						
					}});
					// The dialog is shown before any branch, so the empty and duplicate branches
					// must each close it themselves.
					ProcessDialogUtils.showProcessDialog(RetainChinaActivity.this);
					
					if (TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.closeProgressDilog();
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source, int start,
									int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						CustomToast.showToast(getApplicationContext(), "条码不能为空",
								2000);
						
					} else {
						if(barcodeList!=null&&barcodeList.size()>0){
		    				// A true result is treated as a duplicate: the field is reset and no
		    				// request is sent. The check is skipped while the list is empty.
		    				boolean b=Removeduplicate.removeBarCode(barcode, barcodeList);
		    				if(b==true)
		    				{
		    					ProcessDialogUtils.closeProgressDilog();
		    					barcodeEdt.setEnabled(true);
		    					barcodeEdt.setText("");
		    					barcodeEdt.setFocusable(true);
		    					barcodeEdt.setFocusableInTouchMode(true);
		    					barcodeEdt.requestFocus();
		    					barcodeEdt.findFocus();
		    					barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
		    						
		    						@Override
		    						public CharSequence filter(CharSequence source, int start,
		    								int end, Spanned dest, int dstart, int dend) {
		    							return null;
		    						}
		    					}});
		    					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
		    					CommonUtil.setDefault(2, getApplicationContext());
		    					CustomToast.showToast(getApplicationContext(), "条码"+barcode+"重复",
		    							2000);
		    					return;
		    				}
		    			}
						// New worker thread per scan; the handler quits its looper in case 1, or
						// exceptionHandler does.
						thread = new HandlerThread("BarCodeThread",
								5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable=new BarcodeRunnable(barcode);		
						mHandler.post(barcodeRunnable);
						
					}
				}
			}
	});
	// The same flow as the newline path, started by the keyboard's Go action, without newline
	// stripping. It returns true for every action, so the editor's default handling never runs.
	barcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {
	
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId==EditorInfo.IME_ACTION_GO)
        	{
				String barcode =barcodeEdt.getText().toString().trim();
				barcodeEdt.setEnabled(false);
				barcodeEdt.setFocusable(false);
				barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
					
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						if(source.length()<1)
						{
							return dest.subSequence(dstart, dend);
						}
						return "";
					}
					
				}});
				ProcessDialogUtils.showProcessDialog(RetainChinaActivity.this);
				
				if (TextUtils.isEmpty(barcode)) {
					ProcessDialogUtils.closeProgressDilog();
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					barcodeEdt.findFocus();
					barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start,
								int end, Spanned dest, int dstart, int dend) {
							return null;
						}
					}});
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
					CustomToast.showToast(getApplicationContext(), "条码不能为空",
							2000);
					
				} else {
					if(barcodeList!=null&&barcodeList.size()>0){
	    				boolean b=Removeduplicate.removeBarCode(barcode, barcodeList);
	    				if(b==true)
	    				{
	    					ProcessDialogUtils.closeProgressDilog();
	    					barcodeEdt.setEnabled(true);
	    					barcodeEdt.setText("");
	    					barcodeEdt.setFocusable(true);
	    					barcodeEdt.setFocusableInTouchMode(true);
	    					barcodeEdt.requestFocus();
	    					barcodeEdt.findFocus();
	    					barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
	    						
	    						@Override
	    						public CharSequence filter(CharSequence source, int start,
	    								int end, Spanned dest, int dstart, int dend) {
	    							return null;
	    						}
	    					}});
	    					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
	    					CommonUtil.setDefault(2, getApplicationContext());
	    					CustomToast.showToast(getApplicationContext(), "条码"+barcode+"重复",
	    							2000);
	    					// The action is consumed even when the barcode is rejected as a
	    					// duplicate.
	    					return true;
	    				}
	    			}
					thread = new HandlerThread("BarCodeThread",
							5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable barcodeRunnable=new BarcodeRunnable(barcode);		
					mHandler.post(barcodeRunnable);
					
				}
        	}
			return true;
		}
	});
	
}
	private void initView() {
	    title = (TextView) findViewById(R.id.title);
	    backbtn = (ImageButton) findViewById(R.id.left_img);
	    backtext=(TextView) findViewById(R.id.back);
	    title.setText("留瓷");
	    mRootView= findViewById(R.id.parentRel);
	    barcodeEdt = (EditText) findViewById(R.id.barcodeEdt);
	    // Shows a numeric keyboard while text can still be set by code or a scanner.
	    barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
	    // Limits the field to 50 characters. The filter resets elsewhere call this again because
	    // setFilters drops this limit.
	    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
	    messageLst=(ListView) findViewById(R.id.message_listview);
	    saveBtn=(Button) findViewById(R.id.btnSave);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.product_suspend, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Created on the main thread, so worker results arrive here. what 1 is a barcode check result
	 * and what 2 is a save result.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				// Clears pending work and quits the worker's looper, ending the thread made for
				// this request.
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String json1=msg.getData().getString("result");
				try {
					// The expected response is {"d":{"Status","Message","Result"}}, where Result
					// is itself a JSON string holding a "Table" array of rows.
					JSONObject jObject = new JSONObject(json1);
					JSONObject object= jObject.getJSONObject("d");
					int status=object.optInt("Status");
					String message=object.optString("Message");
					if(status==0)
					{
						String result=object.optString("Result");
						JSONObject jObj = new JSONObject(result);
						// Each row becomes one BarcodeInfo, so a check returning two rows adds two
						// entries to the list.
						JSONArray jArray = jObj.optJSONArray("Table");
						if(jArray!=null&&jArray.length()>0)
						{
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject object2= (JSONObject) jArray.opt(i);
								String barcode=object2.optString("BARCODE");
								String goodsCode=object2.optString("GOODSCODE");
								String groutingDate=object2.optString("GROUTINGDATE");
								// GROUTINGDATE is reformatted by CommonUtil before it is stored.
								groutingDate= CommonUtil.commonDateConverter(groutingDate);
								String mouldCode=object2.optString("GROUTINGMOULDCODE");
								String userCode=object2.optString("USERCODE");
								BarcodeInfo barcodeInfo=new BarcodeInfo();
								barcodeInfo.setBarcode(barcode);
								barcodeInfo.setGoodsCode(goodsCode);
								barcodeInfo.setGroutingDate(groutingDate);
								barcodeInfo.setMouldCode(mouldCode);
								barcodeInfo.setUserCode(userCode);
								barcodeList.add(barcodeInfo);
							}
							// The adapter is made on the first non-empty result and given the same
							// list object, so later additions only need notifyDataSetChanged.
							if(adapter==null)
							{
								adapter=new RetainChinaGoodsListMessageAdapter(RetainChinaActivity.this, barcodeList);
								messageLst.setAdapter(adapter);
							}else
							{
								adapter.notifyDataSetChanged();
							}
							// The label shows the current row count, e.g. "保存(3)" after three
							// rows.
							saveBtn.setText("保存"+"("+barcodeList.size()+")");
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.findFocus();
							barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
								
								@Override
								public CharSequence filter(CharSequence source, int start,
										int end, Spanned dest, int dstart, int dend) {
									return null;
								}
							}});
							CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
							 ProcessDialogUtils.closeProgressDilog();
						}else
						{
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.findFocus();
							barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
								
								@Override
								public CharSequence filter(CharSequence source, int start,
										int end, Spanned dest, int dstart, int dend) {
									return null;
								}
							}});
							CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						}
						
					}else
					{
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, RetainChinaActivity.this, barcodeEdt, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message m=new Message();
					m.what=0;
					Bundle b=new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String json2=msg.getData().getString("result");
				try {
					JSONObject jObject = new JSONObject(json2);
					JSONObject object= jObject.getJSONObject("d");
					int status=object.optInt("Status");
					String message=object.optString("Message");
					if(status==0)
					{
						// A successful upload empties the shared list, which is also the adapter's
						// list, so the view and the button count drop to zero.
						barcodeList.removeAll(barcodeList);
						adapter.notifyDataSetChanged();
						saveBtn.setText("保存"+"("+barcodeList.size()+")");
						CustomToast.showToast(getApplicationContext(), "上传成功",
								2000);
						CommonUtil.playSound(getApplicationContext());
					}else
					{
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showSaveAlertDialog(status, message, RetainChinaActivity.this, null, barcodeEdt,2);
					}
				}catch (JSONException e) {
					e.printStackTrace();
					Message m=new Message();
					m.what=0;
					Bundle b=new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
				break;
			default:
				break;
			}
		}
		
	};
	

	    /**
	     * Runs on the worker thread and carries the barcode captured on the main thread.
	     */
	    private class BarcodeRunnable implements Runnable {
			
			String barcode;

			public BarcodeRunnable(String barcode) {
				this.barcode=barcode;
			
			}
			@Override
			public void run() {
				// Assigns the shared client field from the worker thread, one new WebClient per
				// request.
				client = new WebClient();
				try {
				
					JSONObject js=new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", retain_china_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("module", "RetainBarcode");
					js.put("action", "CheckRetainBarcode");
					JSONObject data=new JSONObject();
					data.put("Barcode", barcode);
					// jsonData is sent as a serialized JSON string nested in the outer object, not
					// as an object.
					js.put("jsonData", data.toString());
					String result = client.doPost("http://" +serverAddress_ip
						+ ":"+serverAddress_port+Constants.serverAction+"/DoAction", js.toString(),
						"application/json");
					Message m=new Message();
					m.what=1;
					Bundle b=new Bundle();
					b.putString("result", result);
					m.setData(b);
	                // Only the raw response is passed on; all parsing and UI work happens on the
	                // main thread in case 1.
	                handler.sendMessage(m);		
		} catch (Exception e) {
			
			// Any exception, network or JSON, is reported through exceptionHandler with a fixed
			// message.
			Message m=new Message();
		    m.what=0;
		    Bundle b=new Bundle();
		    b.putString("message", "网络连接异常");
		    m.setData(b);
			exceptionHandler.sendMessage(m);
			e.printStackTrace();
		}


	}
}


/**
 * Uploads the barcodes of all collected rows in one request and posts the response as what 2.
 */
private class SaveRunnable implements Runnable {
	
	

	@Override
	public void run() {
		client = new WebClient();
		try {
		
			JSONObject js=new JSONObject();
			js.put("accountCode", accountCode);
			js.put("userCode", retain_china_userCode);
			js.put("userPassword", password);
			js.put("sessionKey", sessionkey);
			js.put("module", "RetainBarcode");
			js.put("action", "SaveRetainFlag");
			JSONObject data=new JSONObject();
			JSONArray detailArray=new JSONArray();
			// Only the barcode string of each row is sent, in list order.
			for (int i = 0; i < barcodeList.size(); i++) {
				BarcodeInfo info=barcodeList.get(i);
				detailArray.put(info.getBarcode());
				
			}
			// Barcodes holds the array as a string, e.g. "[\"A1\",\"B2\"]", inside the jsonData
			// string.
			data.put("Barcodes", detailArray.toString());
			js.put("jsonData", data.toString());
			String result = client.doPost("http://" +serverAddress_ip
				+ ":"+serverAddress_port+Constants.serverAction+"/DoAction", js.toString(),
				"application/json");
			Message m=new Message();
			m.what=2;
			Bundle b=new Bundle();
			b.putString("result", result);
			m.setData(b);
            handler.sendMessage(m);		
} catch (Exception e) {
	Message m=new Message();
    m.what=0;
    Bundle b=new Bundle();
    b.putString("message", "网络连接异常");
    m.setData(b);
	exceptionHandler.sendMessage(m);
	e.printStackTrace();
}


}
}
}
