/*
 * Runs a scan-and-submit screen for cancelling product packing. A scanned barcode (text ending in
 * a newline, or the keyboard Go action) is checked against the listed records. The list is then
 * cleared and the field locked, and BarcodeRunnable posts the barcode to the server on a fresh
 * HandlerThread. resultHandler (what 0) turns the returned records into BarcodeInfo rows. The save
 * button then sends the confirmed barcode through SaveRunnable, handled by resultHandler (what 1).
 * Failures go to exceptionHandler, which unlocks the UI; barcodeList, mHandler, client and the
 * lock obj are shared between the main thread and the workers.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.CancelPackingAdapter;
import com.braritra.model.BarcodeInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品清包的逻辑：
 * 
 * 扫描条码，带出条码的信息，页面上就多了记录
 * 点击提交按钮，将当前条码上传到服务器保存数据
 * 
 * **/
public class CancelPackingActivity extends Activity {

	private TextView title;
	private EditText barcodeEdt;		//条码
	private ImageButton backbtn;		//返回按钮图标
	private TextView backtext;			//返回文字
	/**
	 * Displays barcodeList through a CancelPackingAdapter that is rebuilt after each successful
	 * lookup.
	 */
	private ListView cancellstview;
	private Button saveBtn;
	/**
	 * Holds the barcode whose lookup last returned records; the save button sends this text, not
	 * the edit field's content, so a save needs a prior successful lookup.
	 */
	private TextView barcodetxt;		//条码
	
	private SharedPreferences preferences;
	
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	/**
	 * These credentials and the session key go into the JSON body of every request.
	 */
	private String accountCode,cancelPacking_userCode,password,sessionkey;
	private String procedureName;
	
	/**
	 * Assigned anew on a worker thread by each runnable before its request.
	 */
	private WebClient client = null;
	/**
	 * Records returned for one barcode only: it is emptied before every lookup and after a
	 * successful save.
	 */
	private List<BarcodeInfo> barcodeList;
	/**
	 * Single lock shared by both runnables, so a lookup and a save, each on its own HandlerThread,
	 * never talk to the server at the same time.
	 */
	private Object obj = new Object();
	/**
	 * Both fields are overwritten each time a worker starts; the main-thread handlers quit the
	 * looper of whichever mHandler is current once a result arrives, ending that thread.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	private CancelPackingAdapter adapter = null;
	private String barcodeUpper;
	private Handler barcodeUpperH = new Handler();
	
	/**
	 * Delayed upper-casing of the scan field, posted on barcodeUpperH (main thread). For example
	 * "ab1" becomes "AB1" with the cursor at 3; the resulting text change posts nothing more
	 * because no lowercase letters remain.
	 */
	Runnable BarcodeUpperCase=new Runnable(){
		@Override
		public void run() {	
 
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_packing);
		
		initView();
		
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);//获取偏好设置对象
	    ServerAddress_ip = preferences.getString("ServerAddress_ip", "");//获取IP地址
	    ServerAddress_duankou = preferences.getString("ServerAddress_duankou", ""); //获取端口
	    accountCode = preferences.getString("AccountCode", "");//账套代码
	    cancelPacking_userCode = preferences.getString("UserCode","");//登陆账号
	    password = preferences.getString("UserPassword","");//登陆密码
	    sessionkey = preferences.getString("SessionKey","");//服务器返回的键值
	   
	    Intent intent = getIntent();
	    // Requires the starting intent to carry extras with "procedureName"; without extras
	    // getExtras() returns null and this line throws.
	    procedureName = intent.getExtras().getString("procedureName");//工序名称
	    title.setText(procedureName);//设置工序名称
	    
	    // The same call follows every later setFilters reset of the field.
	    CommonUtil.BarcodeMaxLength(barcodeEdt,50);

	    // Created before allListeners so the scan listeners can call size() on it.
	    barcodeList = new ArrayList<BarcodeInfo>();
		allListeners();
	}
	
	/*页面控件初始化*/
	public void initView(){
		title = (TextView) findViewById(R.id.title);
		barcodeEdt = (EditText) findViewById(R.id.barcodetxt);
		// Only changes the keyboard shown; letters from the scanner are still accepted.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);//扫描枪获取条码字符串后强制展示数字键盘样式
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
		cancellstview = (ListView) findViewById(R.id.cancel_listview);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		barcodetxt = (TextView) findViewById(R.id.codetxt);
		
	}
	
	/*注册监听，页面上所有控件监听的注册在此定义*/
	public void allListeners(){
		
		/*提交按钮*/
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Save is refused while no lookup records are listed; the size check covers the
				// list emptied after a save or before a new lookup.
				if(barcodeList == null){
					Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
				}else if(barcodeList.size() == 0){
					Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// Read before the thread starts, so the runnable keeps this value even if the
					// label changes later.
					String barcode = barcodetxt.getText().toString();
					 ProcessDialogUtils.showProcessDialog(CancelPackingActivity.this);//显示进度条
						// Disabling the button here means a second tap cannot start another save
						// thread; resultHandler case 1 or exceptionHandler enables it again.
						if(saveBtn.isEnabled()){
							saveBtn.setEnabled(false);
							 // The second argument is the thread priority passed to the worker.
							 thread = new HandlerThread("saveThread", 5);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								SaveRunnable saveRunnable = new SaveRunnable(barcode,obj);
								mHandler.post(saveRunnable);
						}
					
				}
			}
		});
		
		backtext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		backbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/*
		 * 条码扫描控件的添加字符监听
		 * 只要扫描条码就会触发该监听事件
		 * */
		barcodeEdt.addTextChangedListener(new TextWatcher() {//此处监听条码扫描的处理

			@Override
			public void afterTextChanged(Editable s) {
				
				String text = barcodeEdt.getText().toString();
			    // A scanner ends each code with a newline, so only text containing one counts as a
			    // finished scan. For example "A123\n" becomes "A123" after trim and the replace.
			    if(text.contains("\n")){//是否包含换行符
			    	String barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n","");					
					if(!TextUtils.isEmpty(barcode)){//产品条码不能为空
						if(barcodeList.size() > 0){
							boolean isRepeat = Removeduplicate.removeBarCode(barcode,barcodeList);//查重操作
				    		if(isRepeat){//条码查重
				    			barcodeEdt.setText("");
					    		barcodeEdt.setFocusable(true);//允许获取焦点
					    		barcodeEdt.requestFocus();
					    		
					    		CommonUtil.setDefault(2, getApplicationContext());//执行系统的震动和声音两种提醒操作
				    			Toast.makeText(getApplicationContext(), "条码"+barcode+"重复", Toast.LENGTH_SHORT).show();
				    			return;
				    		}
						}
						
						// Clears the previous barcode's rows so the list shows only the records
						// returned for this scan; removeAll on itself empties the list.
						if(barcodeList != null&&barcodeList.size()>0){
							barcodeList.removeAll(barcodeList);//清空列表数据						
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
						}
						
						barcodetxt.setText("");
						
						ProcessDialogUtils.showProcessDialog(CancelPackingActivity.this);//显示进度条
						 
						// Locks the field during the request. The filter below returns "" for any
						// insertion and, for a deletion (empty source), hands back the replaced
						// slice of dest, so deleting "3" from "A123" keeps "3". Nothing changes
						// until a handler installs a pass-through filter.
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start,
									int end, Spanned dest, int dstart, int dend) {
								if(source.length() < 1){
	                    			return dest.subSequence(dstart, dend);
	                    		}
	                    		return "";
							}
						}});
						 // A new worker thread per lookup; its looper is quit by whichever
						 // main-thread handler receives the outcome.
						 thread = new HandlerThread("barcodeThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode,obj);
							mHandler.post(barcodeRunnable);
	                	
					}
			}
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){
				//输入中含有小写字母时，延时转换为大写
				barcodeUpper = barcodeEdt.getText().toString();
				for(int i = 0;i < barcodeUpper.length();i++){
					char c = barcodeUpper.charAt(i);
					if(c >= 'a' && c <= 'z'){
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300L);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		});
		
		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 事件触发
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String barcode = barcodeEdt.getText().toString();
					if (!TextUtils.isEmpty(barcode)) {
						
						if(barcodeList.size() > 0){
							boolean isRepeat = Removeduplicate.removeBarCode(barcode,barcodeList);//查重操作
				    		if(isRepeat){//条码查重
				    			barcodeEdt.setText("");
					    		barcodeEdt.setFocusable(true);//允许获取焦点
					    		barcodeEdt.requestFocus();
					    		
					    		CommonUtil.setDefault(2, getApplicationContext());//执行系统的震动和声音两种提醒操作
				    			Toast.makeText(getApplicationContext(), "条码"+barcode+"重复", Toast.LENGTH_SHORT).show();
				    			return true;
				    		}
						}
						
						if(barcodeList != null&&barcodeList.size()>0){
							barcodeList.removeAll(barcodeList);//清空列表数据						
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
						}
						
						barcodetxt.setText("");
						
						ProcessDialogUtils.showProcessDialog(CancelPackingActivity.this);//显示进度条
						 
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start,
									int end, Spanned dest, int dstart, int dend) {
								if(source.length() < 1){
	                    			return dest.subSequence(dstart, dend);
	                    		}
	                    		return "";
							}
						}});
						 thread = new HandlerThread("barcodeThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode,obj);
							mHandler.post(barcodeRunnable);
					
					} else {
						Toast.makeText(getApplicationContext(), "产品条码不能为空", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		});
	}

	/*条码扫描线程*/
	public class BarcodeRunnable implements Runnable{
		
		String barcode;
		Object obj;
		public BarcodeRunnable(String barcode,Object obj){
			this.barcode = barcode;
			this.obj = obj;
		}
		@Override
		public void run() {
			// Waits here if the other runnable is still mid-request.
			synchronized (obj) {
				try {
					
					 client = new WebClient();
					
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", cancelPacking_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					
				    // Network call on the worker thread; an exception here or in the JSON building
				    // lands in the catch and is reported through exceptionHandler.
				    String result = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetFinishedProductGroutingInfoBybarcode",
			    			js.toString(), "application/json");//调用WCF服务
			    	
					// what 0 selects the lookup branch of resultHandler; the scanned barcode
					// travels with the raw response so the rows can be tagged with it.
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putString("barcodeResult", result);//返回服务器的结果
					bundle.putString("barcode", barcode);
					
					msg.setData(bundle);
					resultHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// exceptionHandler uses what 0 for failures from either runnable.
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putString("message", "网络连接异常");//给Handler分配工单信息
					msg.setData(bundle);
					exceptionHandler.sendMessage(msg);
				}
			}
		}

	}
	
	/*保存上传线程*/
	public class SaveRunnable implements Runnable{
		
		String barcode;
		Object obj;
		public SaveRunnable(String barcode,Object obj){
			
			this.barcode = barcode;
			this.obj = obj;
		}
		@Override
		public void run() {
			synchronized (obj) {
				try {
					
					 client = new WebClient();
					
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", cancelPacking_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					
				    // Sends the confirmed barcode to the second operation; the reply has the same
				    // "d" shape as the lookup.
				    String result = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/AddChancelFinishedproduct",
			    			js.toString(), "application/json");//调用WCF服务
			    	
					Message msg = new Message();
					// what 1 selects the save branch of resultHandler.
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("saveResult", result);//返回服务器的结果
					
					msg.setData(bundle);
					resultHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putString("message", "网络连接异常");//给Handler分配工单信息
					msg.setData(bundle);
					exceptionHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch the views that the
	 * workers must not.
	 */
	Handler resultHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				String barcodeJson = bundle.getString("barcodeResult");
				String barcode = bundle.getString("barcode");
				ProcessDialogUtils.closeProgressDilog();//关闭进度条
				JSONObject object,object2 = null;
				try {
					// Expected reply: {"d":{"Status":int,"Message":string,"Result":...}}. Any
					// missing key or malformed body jumps to the JSONException branch.
					object = new JSONObject(barcodeJson);
					object2 = object.getJSONObject("d");
					
					int status = object2.optInt("Status");
					String message = object2.optString("Message");
					
					// Status 0 is success; any other value is shown to the user by
					// showBarCodeAlertDialog together with Message.
					if(status == 0){
						String result = object2.optString("Result");
						// Result is read with optString and parsed again, so it works whether the
						// server sends an array or a string containing one.
						JSONArray jarray = new JSONArray(result);
						if(jarray != null&&jarray.length() > 0){
							barcodetxt.setText(barcode);
							
							// One BarcodeInfo per array element, each tagged with the scanned
							// barcode; absent keys yield "" from optString.
							for(int i = 0;i < jarray.length();i++){
								JSONObject object3 = jarray.optJSONObject(i);
								String goodsCode = object3.optString("GOODSCODE");
								String userCode = object3.optString("USERCODE");
								String groutingDate = object3.optString("GROUTINGDATE");
								String mouldCode = object3.optString("GROUTINGMOULDCODE");
								
								BarcodeInfo barcodeInfo = new BarcodeInfo();
								barcodeInfo.setBarcode(barcode);
								barcodeInfo.setGoodsCode(goodsCode);
								
								// The date format is chosen by separator: "/" goes to
								// dateStringConverter, "-" to commonDateConverter, and any other
								// non-empty value is stored as received.
								if(!TextUtils.isEmpty(groutingDate)){
									if(groutingDate.contains("/")){
										groutingDate = CommonUtil.dateStringConverter(groutingDate);
									}else if(groutingDate.contains("-")){
										groutingDate = CommonUtil.commonDateConverter(groutingDate);
									}
									barcodeInfo.setGroutingDate(groutingDate);
								}else{
									barcodeInfo.setGroutingDate("");
								}
								
								barcodeInfo.setUserCode(userCode);
								barcodeInfo.setMouldCode(mouldCode);
								
								barcodeList.add(barcodeInfo);
							}
							
							 // A new adapter over the same list is set after every lookup that
							 // returns rows.
							 adapter = new CancelPackingAdapter(CancelPackingActivity.this, barcodeList);
							cancellstview.setAdapter(adapter);
						}else{
							
							Toast.makeText(getApplicationContext(), "此条码不存在", Toast.LENGTH_SHORT).show();
						}
						
						// Unlocks the field: the filter returning null accepts input unchanged and
						// replaces the locking filter, so the length limit must be applied again
						// afterwards.
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);//允许获取焦点
						barcodeEdt.setFocusableInTouchMode(true);//表示完全准备好接收用户的输入，用时比较长，但是必须要用。
						barcodeEdt.requestFocus();//获取焦点
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start,
									int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
						CommonUtil.BarcodeMaxLength(barcodeEdt,50);//条码最大长度设定为50
						
					}else{
						// A rejected lookup leaves the list empty (it was cleared before the
						// request), so save stays refused until a lookup succeeds.
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);//允许获取焦点
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						CommonUtil.BarcodeMaxLength(barcodeEdt,50);//条码最大长度设定为50
						CommonUtil.setDefault(2, getApplicationContext());//执行系统的震动和声音两种提醒操作
						CommonUtil.showBarCodeAlertDialog(status, message, CancelPackingActivity.this, barcodeEdt,null,null);
					}
					
					// Ends the worker thread; queued work is dropped first so nothing else runs on
					// it.
					if(mHandler !=null){
						 mHandler.removeCallbacksAndMessages(null);//关闭所有Callback和Runnable
					     mHandler.getLooper().quit();
					}
				}catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
					if(mHandler !=null){
						 mHandler.removeCallbacksAndMessages(null);//关闭所有Callback和Runnable
					     mHandler.getLooper().quit();
					}
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);//允许获取焦点
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					// An empty filter array removes the locking filter before the length limit is
					// reapplied.
					barcodeEdt.setFilters(new InputFilter[0]);
					CommonUtil.BarcodeMaxLength(barcodeEdt,50);//条码最大长度设定为50
				}
				break;

				case 1:
					Bundle saveBundle = msg.getData();
					String saveJson = saveBundle.getString("saveResult");
					ProcessDialogUtils.closeProgressDilog();//关闭进度条
					// Re-enabled before parsing, so a malformed reply does not leave the button
					// stuck disabled.
					saveBtn.setEnabled(true);
					JSONObject saveObject,savaObject2 = null;
					try {
						saveObject = new JSONObject(saveJson);
						savaObject2 = saveObject.getJSONObject("d");
						
						int status = savaObject2.optInt("Status");
						String message = savaObject2.optString("Message");
						// On success the confirmed barcode and its rows are cleared, so the next
						// save needs a new lookup.
						if(status == 0){
							barcodetxt.setText("");
						}
						if(status == 0&&barcodeList != null&&barcodeList.size()>0){
							barcodeList.removeAll(barcodeList);//清空列表数据						
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
						}
						
						if(status == 0){
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);//允许获取焦点
							barcodeEdt.setFocusableInTouchMode(true);//表示完全准备好接收用户的输入，用时比较长，但是必须要用。
							barcodeEdt.requestFocus();//获取焦点
							barcodeEdt.findFocus();
							barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {

								@Override
								public CharSequence filter(CharSequence source, int start,
										int end, Spanned dest, int dstart, int dend) {
									return null;
								}
							}});
							CommonUtil.BarcodeMaxLength(barcodeEdt,50);//条码最大长度设定为50
							
							// Hides the keyboard using the window token of the view that currently
							// has focus.
							InputMethodManager im = (InputMethodManager) barcodeEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					        im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
					        
					        
							Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
							CommonUtil.playSound(getApplicationContext());//播放扫描提示音
							if(mHandler !=null){
								 mHandler.removeCallbacksAndMessages(null);//关闭所有Callback和Runnable
							     mHandler.getLooper().quit();
							}
						}else{
							// On failure the list and the confirmed barcode are kept, so the user
							// can press save again to retry.
							CommonUtil.showBarCodeAlertDialog(status, message, CancelPackingActivity.this, barcodeEdt,null,null);
							CommonUtil.setDefault(2,getApplicationContext());
							if(mHandler !=null){
								 mHandler.removeCallbacksAndMessages(null);//关闭所有Callback和Runnable
							     mHandler.getLooper().quit();
							}
						}
						
					}catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
						if(mHandler !=null){
							 mHandler.removeCallbacksAndMessages(null);//关闭所有Callback和Runnable
						     mHandler.getLooper().quit();
						}
					}
					break;
				}
		};
	};
	
	/**
	 * Serves failures from both runnables, so it restores both the save button and the scan field
	 * and ends the worker thread.
	 */
	private Handler exceptionHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				ProcessDialogUtils.closeProgressDilog();//关闭进度条
				saveBtn.setEnabled(true);
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);//关闭所有Callback和Runnable
					mHandler.getLooper().quit();
				}
				
				// Shows the message text put into the Bundle by the failing runnable.
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());//执行系统的震动和声音两种提醒操作
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);//允许获取焦点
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
				CommonUtil.BarcodeMaxLength(barcodeEdt,50);//条码最大长度设定为50
				break;
			}
		};
	};
	/**
	 * Inflates the options menu resource for this screen; returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cancel_packing, menu);
		return true;
	}

}
