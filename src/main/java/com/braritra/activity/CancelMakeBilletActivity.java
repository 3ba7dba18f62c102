/*
 * Scans a barcode, looks up its grouting records on a server, lists them, and can then post a
 * cancel request for that barcode. A scan is finished either by a newline arriving in the text
 * field or by the keyboard's Go action. Each scan clears the previous list, locks the field, and
 * runs BarcodeRunnable on a new HandlerThread; Save runs SaveRunnable the same way. Workers report
 * back to Handler h as what 0 (lookup) or what 1 (save), and report exceptions to
 * exceptionHandler. Each of these handler paths closes the progress dialog and re-enables the
 * field; the success paths and exceptionHandler also quit the worker's looper.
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
 * 撤消制单
 */
public class CancelMakeBilletActivity extends Activity {
	
	 //标题
	 private TextView title;
	 private EditText barcodeEdt;//条码
	 private ImageButton backbtn;//返回按钮
	 private TextView backtext;//返回文字按钮
	 private Button saveBtn;//保存
	 private ListView cancellstview;
	 private SharedPreferences preferences;
	 private WebClient client = null;
	 private List<BarcodeInfo>barcodeList;
	 private String ServerAddress_ip;// 服务器ip
	 private String ServerAddress_duankou;// 服务器端口
	 private String accountCode;
	 private String cancelMakeBillet_userCode;
	 private String password;
	 private String sessionkey;
	 private String procedureName;
	 private String barcodeUpper;//条码
	 /**
	  * Lock shared by BarcodeRunnable and SaveRunnable, so requests on separate worker threads run
	  * one at a time.
	  */
	 private Object obj = new Object();
	 /**
	  * Points to the most recent worker; a new HandlerThread is started for every lookup or save,
	  * and the result handlers quit its looper when done.
	  */
	 private HandlerThread thread;
	 private TextView barcodetxt;
	 private Handler mHandler;
	
	 private CancelPackingAdapter adapter = null;
	 /**
	  * Created during construction on the main thread, so the delayed uppercase conversion runs on
	  * the UI thread.
	  */
	 private Handler barcodeUpperH = new Handler();
		// 扫描条码大写转换
		Runnable BarcodeUpperCase = new Runnable() {
			@Override
			public void run() {
				barcodeEdt.setText(barcodeUpper.toUpperCase());// 条码大写转换
				// Uppercasing keeps the length unchanged, so this puts the cursor after the last
				// character.
				barcodeEdt.setSelection(barcodeUpper.length());// 光标焦点移到最后
			}
		};
		
		Handler h = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what 0 carries a lookup response plus the scanned barcode; what 1 carries a save
				// response.
				switch(msg.what){
				case 0:
					Bundle b1 = msg.getData();
					String json1 = b1.getString("barcodeResult");
					String barcode = b1.getString("barcode");
					ProcessDialogUtils.closeProgressDilog();
					// Quitting the looper ends the worker thread, so each lookup does not leave a
					// thread running.
					if(mHandler!=null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					 try {
			    			// The response is an object whose "d" member holds Status, Message and
			    			// Result; Result is itself a JSON array encoded as a string, hence the
			    			// second parse.
			    			JSONObject jo2 = new JSONObject(json1);
				    		JSONObject jo3 = jo2.getJSONObject("d");
				    		int status = jo3.optInt("Status");
				    		String message = jo3.optString("Message");
				    		
				               if (status == 0) {
			    			        String result = jo3.optString("Result");
			    			        JSONArray jarray = new JSONArray(result);
			    			        if(jarray!=null && jarray.length()>0){
			    			        	// barcodetxt keeps the looked-up barcode; the Save button
			    			        	// later sends exactly this text.
			    			        	barcodetxt.setText(barcode);
			    			        	for (int i = 0; i < jarray.length(); i++) {
			    			        		JSONObject jo = jarray.optJSONObject(i);
			    			        		String goodsCode= jo.optString("GOODSCODE");
			    			        		String userCode = jo.optString("USERCODE");
			    			        		String groutingDate = jo.optString("GROUTINGDATE");
			    			        		String mouldCode = jo.optString("GROUTINGMOULDCODE");
			    			        		BarcodeInfo info = new BarcodeInfo();
			    			        		info.setBarcode(barcode);
			    			        		info.setGoodsCode(goodsCode);
			    			        		// Slash dates and dash dates go through different
			    			        		// CommonUtil converters; a date with neither separator
			    			        		// is stored unchanged, and a missing date becomes an
			    			        		// empty string.
			    			        		if(!TextUtils.isEmpty(groutingDate)){
			    			        			if(groutingDate.contains("/")){
			    			        				groutingDate = CommonUtil.dateStringConverter(groutingDate);
			    			        			}else if(groutingDate.contains("-")){
			    			        				groutingDate = CommonUtil.commonDateConverter(groutingDate);
			    			        			}
			    			        			info.setGroutingDate(groutingDate);
			    			        		}else{
			    			        			info.setGroutingDate("");
			    			        		}
			    			        		info.setUserCode(userCode);
			    			        		info.setMouldCode(mouldCode);
			    			        		barcodeList.add(info);
			    			        	}
			    			        	// A new adapter is built over the same list on every
			    			        	// successful lookup.
			    			        	adapter = new CancelPackingAdapter(CancelMakeBilletActivity.this,barcodeList);
			    			        	cancellstview.setAdapter(adapter);
			    			        }else{
			    			        	//提示
			    			        	Toast.makeText(getApplicationContext(), "此条码不存在", Toast.LENGTH_SHORT).show();
			    			        }
			    	      			barcodeEdt.setEnabled(true);
			    	    			barcodeEdt.setText("");
			    	    			barcodeEdt.setFocusable(true);
			    	    			barcodeEdt.setFocusableInTouchMode(true);
			    	    			barcodeEdt.requestFocus();
			    	    			barcodeEdt.findFocus();
			    	    			// A filter returning null accepts input unchanged; setting it
			    	    			// replaces the blocking filter installed when the lookup
			    	    			// started and drops any earlier filters, which is why the
			    	    			// length limit is applied again afterwards.
			    	    			barcodeEdt.setFilters(new InputFilter[] { new InputFilter(){
			    	    				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			    	    					return null;
			    	    				}
			    	    			}});
			    	    			//设置最大长度
			    	    			CommonUtil.BarcodeMaxLength(barcodeEdt,50);
			    			        
				               }
				               else {
			        			    // The same call with 2 is made on every error and duplicate
			        			    // path in this activity.
			        			    CommonUtil.setDefault(2,getApplicationContext());
			        			    barcodeEdt.setEnabled(true);
			        			    barcodeEdt.setText("");
			        			    barcodeEdt.setFocusable(true);
			        			    barcodeEdt.setFocusableInTouchMode(true);
			        			    barcodeEdt.requestFocus();
			        			    CommonUtil.BarcodeMaxLength(barcodeEdt,50);
			        				CommonUtil.showBarCodeAlertDialog(status, message,
			        						CancelMakeBilletActivity.this,
			        						barcodeEdt, null, null);
				               	}
			    		} catch (JSONException e) {
			    			e.printStackTrace();
			    			// A malformed response unlocks the field but leaves the list and
			    			// barcodetxt as they were.
			    			Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
			    			barcodeEdt.setEnabled(true);
			    			barcodeEdt.setText("");
			    			barcodeEdt.setFocusable(true);
			    			barcodeEdt.setFocusableInTouchMode(true);
			    			barcodeEdt.requestFocus();
			    			CommonUtil.BarcodeMaxLength(barcodeEdt,50);
			    		}
					break;
				case 1:
					Bundle b = msg.getData();
					String json = b.getString("saveResult");
					ProcessDialogUtils.closeProgressDilog();
					// The button is re-enabled before parsing, so it comes back even when the JSON
					// is malformed.
					saveBtn.setEnabled(true);
					try {
		    			JSONObject jo = new JSONObject(json);
			    		JSONObject jo1 = jo.getJSONObject("d");
			    		int status = jo1.optInt("Status");
			    		String message = jo1.optString("Message");
						// Clearing the shown barcode on success means a later save has no barcode
						// left to resend.
						if(status == 0){
							barcodetxt.setText("");
						}
						if(status == 0 && barcodeList != null && barcodeList.size()>0){
							// Removing the list from itself empties it; the adapter still
							// references this same list, so notifying it refreshes the view.
							barcodeList.removeAll(barcodeList);
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
						}
				               if (status == 0) {
			    	      			//操作成功,设置为可点击
			    	      			barcodeEdt.setEnabled(true);
			    	    			barcodeEdt.setText("");
			    	    			barcodeEdt.setFocusable(true);
			    	    			barcodeEdt.setFocusableInTouchMode(true);
			    	    			barcodeEdt.requestFocus();
			    	    			barcodeEdt.findFocus();
			    	    			barcodeEdt.setFilters(new InputFilter[] { new InputFilter(){
			    	    				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			    	    					return null;
			    	    				}
			    	    			}});
			    	    			//设置最大长度
			    	    			CommonUtil.BarcodeMaxLength(barcodeEdt,50);
			    	    			//输入法
			    	    			InputMethodManager im = (InputMethodManager)barcodeEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			    	    			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			    					Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
			    					CommonUtil.playSound(getApplicationContext());
			    					//释放资源
			    					if(mHandler!=null){
			    						mHandler.removeCallbacksAndMessages(null);
			    						mHandler.getLooper().quit();
			    					}
					             }else{
					            	// On failure the list and barcode stay in place, so the user
					            	// can press Save again.
					            	CommonUtil.showBarCodeAlertDialog(status, message,
			        						CancelMakeBilletActivity.this,
			        						barcodeEdt, null, null);
									CommonUtil.setDefault(2,getApplicationContext());
									//释放资源
			    					if(mHandler!=null){
			    						mHandler.removeCallbacksAndMessages(null);
			    						mHandler.getLooper().quit();
			    					}
								}
			   
		    		} catch (JSONException e) {
		    			e.printStackTrace();
		    			Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
		    		}
					break;
				}
			}
			
		};
		/**
		 * Worker job for a scan: sends the stored account, user, password and session key with the
		 * barcode to GetGroutingInfoBybarcode and forwards the raw response to h.
		 */
		public class BarcodeRunnable implements Runnable{
			String barcode;
			Object obj;
			public BarcodeRunnable(String barcode,Object obj){
				this.barcode = barcode;
				this.obj = obj;
			}
			@Override
			public void run() {
				// Holding the shared lock keeps a lookup from overlapping a save that is still in
				// progress.
				synchronized(obj){
					try{
						client = new WebClient();
						JSONObject js = new JSONObject();
						js.put("accountCode", accountCode);
						js.put("userCode", cancelMakeBillet_userCode);
						js.put("userPassword", password);
						js.put("sessionKey", sessionkey);
						js.put("barcode",barcode);
						//扫描条码的请求
						String result = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetGroutingInfoBybarcode", js.toString(), "application/json");
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putString("barcodeResult", result);
						b.putString("barcode", barcode);
						m.setData(b);
						// h was created on the main thread, so its handleMessage runs there and
						// may touch views.
						h.sendMessage(m);
						
					}catch(Exception e){
						e.printStackTrace();
						// Any exception, whether from building the JSON or from the request, is
						// reported as a network error through exceptionHandler with what 0.
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putString("message", "网络连接异常");
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}
				}
			}
			
			
		}
		/**
		 * Worker job for Save: same payload as the lookup, sent to AddChancelDeliverMudBarCode,
		 * with the response forwarded to h as what 1.
		 */
		public class SaveRunnable implements Runnable{
			String barcode;
			Object obj;
			public SaveRunnable(String barcode,Object obj){
				this.barcode = barcode;
				this.obj = obj;
			}
			@Override
			public void run() {
				synchronized(obj){
					try{
						client = new WebClient();
						JSONObject js = new JSONObject();
						js.put("accountCode", accountCode);
						js.put("userCode", cancelMakeBillet_userCode);
						js.put("userPassword", password);
						js.put("sessionKey", sessionkey);
						js.put("barcode",barcode);
						//上传条码的请求
						String result = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/AddChancelDeliverMudBarCode", js.toString(), "application/json");
						Message m = new Message();
						m.what = 1;
						Bundle b = new Bundle();
						b.putString("saveResult", result);
						m.setData(b);
						h.sendMessage(m);
						
					
					}catch(Exception e){
						e.printStackTrace();
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putString("message", "网络连接异常");
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}
				}
			}
		}
		
		
		 /**
		  * Shared by both workers, so it resets the Save button and the barcode field whichever
		  * request failed, and it leaves the list untouched.
		  */
		 private Handler exceptionHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						ProcessDialogUtils.closeProgressDilog();
						saveBtn.setEnabled(true);
						if(mHandler!=null){
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						//获得message的值
						String message = msg.getData().getString("message");
						CommonUtil.setDefault(2,getApplicationContext());
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	      			    //组件都可点击
	      			    barcodeEdt.setEnabled(true);
	    			    barcodeEdt.setText("");
	    			    barcodeEdt.setFocusable(true);
	    			    barcodeEdt.setFocusableInTouchMode(true);
	    			    barcodeEdt.requestFocus();
	    			    barcodeEdt.findFocus();	
	    			    //恢复输入
	    			    barcodeEdt.setFilters(new InputFilter[] { new InputFilter(){
	    			    	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	    			    		return null;
	    			    	}
	    			    }});
	    			    //设置最大长度
						CommonUtil.BarcodeMaxLength(barcodeEdt,50);
						break;
					}
				}
				
			};

	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			//加载布局组件
			setContentView(R.layout.activity_cancel_packing);
			 //初始化组件
	    	 initView();
	    	 //初始化数据
	    	 preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
			 // All connection and login values come from the "user" preferences and default to
			 // empty strings when absent.
			 ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
			 ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
			 accountCode = preferences.getString("AccountCode", "");
		     cancelMakeBillet_userCode = preferences.getString("UserCode", "");
		     password = preferences.getString("UserPassword", "");
		     sessionkey = preferences.getString("SessionKey","");
		     // The title text is taken from the procedureName extra of the launching intent.
		     procedureName = getIntent().getExtras().getString("procedureName");
		     title.setText(procedureName);
		     //设置最大长度
			 CommonUtil.BarcodeMaxLength(barcodeEdt,50);
		     // The list is created here, before the listeners are registered, so the size checks
		     // in the listeners always find a list.
		     barcodeList = new ArrayList<BarcodeInfo>();
			 //注册点击事件
		     allListeners();
		}
	 /**
     * 初始化所有组件
     */
    public void initView(){
    	//标题
    	title = (TextView)findViewById(R.id.title);
    	//条码
    	barcodeEdt = (EditText)findViewById(R.id.barcodetxt);
    	//设置只允许输入数字
    	barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    	//返回按钮
    	backbtn = (ImageButton)findViewById(R.id.left_img);
    	//返回文字按钮
    	backtext = (TextView)findViewById(R.id.back);
    	//listview
    	cancellstview = (ListView)findViewById(R.id.cancel_listview);
    	//保存btn
    	saveBtn = (Button)findViewById(R.id.saveBtn);
    	//选中的数据
    	barcodetxt = (TextView)findViewById(R.id.codetxt);
    }
    
    /**
     * 所有单击事件
     */
    public void allListeners(){
    	//保存
    	saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//如果集合为空
				if(barcodeList == null){
					Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				//如果集合没有数据
				if(barcodeList.size() == 0){
					Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				 // The barcode saved is the one shown in barcodetxt, i.e. the last successful
				 // lookup, not the current field text.
				 String barcode = barcodetxt.getText().toString();
				 //显示对话框
			     ProcessDialogUtils.showProcessDialog(CancelMakeBilletActivity.this);
				// The button stays disabled until h (what 1) or exceptionHandler re-enables it, so
				// repeated taps start no second save thread.
				if(saveBtn.isEnabled()){
					saveBtn.setEnabled(false);//禁止点击
					// A fresh thread with priority 5 is created for each save; its looper is quit
					// by the result handler.
					thread = new HandlerThread("saveThread",5);
    				thread.start();
    				mHandler = new Handler(thread.getLooper());
    				SaveRunnable saveRunnable = new SaveRunnable(barcode,obj);
    				mHandler.post(saveRunnable);
    				
				}
			}
		});
    	//返回btn点击事件
    	backtext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				finish();
			}
		});
    	backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				finish();
			}
		});
    	barcodeEdt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 barcodeUpper = barcodeEdt.getText().toString();
		            for(int i=0;i<barcodeUpper.length();i++){
		    			// 97 to 122 are the ASCII codes of 'a' to 'z'. One delayed run is posted
		    			// per lowercase character, so "ab1" posts two; the setText inside the run
		    			// fires this watcher again, but the text is then uppercase and nothing
		    			// more is posted.
		    			if(barcodeUpper.charAt(i)+0>=97 &&  barcodeUpper.charAt(i)+0<=122){
		    				barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
		    			}
		    		}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			public void afterTextChanged(Editable arg0) {
				// A scan counts as complete once the text contains a newline; for example "AB12\n"
				// becomes "AB12" after trimming and stripping newlines.
				if(barcodeEdt.getText().toString().contains("\n")){
    				String barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
    				if(!TextUtils.isEmpty(barcode)){
    					//如果集合不为空判断是否有重复的条码
    		  	    	   if(barcodeList.size()>0){
	    		  				// A true result is treated as a duplicate of a barcode already
	    		  				// listed, and the scan is dropped.
	    		  				boolean b = Removeduplicate.removeBarCode(barcode, barcodeList);
	    		  				if(b){
	    		  					//重复的
	    		  					barcodeEdt.setText("");
	    		  	   				barcodeEdt.setFocusable(true);
	    		  	   				barcodeEdt.requestFocus();
	    		  	   				CommonUtil.setDefault(2,getApplicationContext());
	    		  	   				Toast.makeText(getApplicationContext(), "条码"+barcode+"重复", Toast.LENGTH_SHORT).show();
	    		  					return;
	    		  				}
		  				} 
    		  	       //如果集合有数据，先删除，再添加
					  if(barcodeList != null && barcodeList.size()>0){
						  barcodeList.removeAll(barcodeList);
						  if(adapter != null){
							  adapter.notifyDataSetChanged();
						  }
					  }
					  barcodetxt.setText("");
    				  //显示对话框
				      ProcessDialogUtils.showProcessDialog(CancelMakeBilletActivity.this);
    				  //禁止输入
					  barcodeEdt.setEnabled(false);
					  barcodeEdt.setFocusable(false);
					  //请求期间拒绝新的输入
					  barcodeEdt.setFilters(new InputFilter[] { new InputFilter(){
						  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				                // For a deletion the source is empty and returning the replaced
				                // text keeps it in place; for an insertion it returns "", so every
				                // edit is rejected until the handler installs the accept-all
				                // filter.
				                if (source.length()<1) {
				                    return dest.subSequence(dstart, dend);
				                }
				                return "";
				 			}
					                  					    	  
					  }});
					  //开启子线程去请求后台
					  thread = new HandlerThread("barcodeThread",5);
					  thread.start();
					  mHandler = new Handler(thread.getLooper());
					  BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode,obj);
					  mHandler.post(barcodeRunnable);
    				
    				}
    				  
    			}
			}
		});
    	// Same flow as the newline path, for the keyboard's Go action; here the text is used as
    	// is, without trimming, and an empty field shows a prompt instead.
    	barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_GO){
					 String barcode = barcodeEdt.getText().toString();
    				 if(!TextUtils.isEmpty(barcode)){
    					 //如果集合不为空判断是否有重复的条码
    		  	    	   if(barcodeList.size()>0){
	    		  				boolean b = Removeduplicate.removeBarCode(barcode, barcodeList);
	    		  				if(b){
	    		  					//重复的
	    		  					barcodeEdt.setText("");
	    		  	   				barcodeEdt.setFocusable(true);
	    		  	   				barcodeEdt.requestFocus();
	    		  	   				CommonUtil.setDefault(2,getApplicationContext());
	    		  	   				Toast.makeText(getApplicationContext(), "条码"+barcode+"重复", Toast.LENGTH_SHORT).show();
	    		  					return true;
	    		  				}
		  				} 
    		  	       //如果集合有数据，先删除，再添加
					  if(barcodeList != null && barcodeList.size()>0){
						  barcodeList.removeAll(barcodeList);
						  if(adapter != null){
							  adapter.notifyDataSetChanged();
						  }
					  }
					  barcodetxt.setText("");
    				  //显示对话框
				      ProcessDialogUtils.showProcessDialog(CancelMakeBilletActivity.this);
    				  //禁止输入
					  barcodeEdt.setEnabled(false);
					  barcodeEdt.setFocusable(false);
					  //请求期间拒绝新的输入
					  barcodeEdt.setFilters(new InputFilter[] { new InputFilter(){
						  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				                if (source.length()<1) {
				                    return dest.subSequence(dstart, dend);
				                }
				                return "";
				 			}
					                  					    	  
					  }});
					  //开启子线程去请求后台
					  thread = new HandlerThread("barcodeThread",5);
					  thread.start();
					  mHandler = new Handler(thread.getLooper());
					  BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode,obj);
					  mHandler.post(barcodeRunnable);
					
    				}else{
    					// 提示条码不能为空
    					Toast.makeText(getApplicationContext(), "产品条码不能为空", Toast.LENGTH_SHORT).show();
    				}
				}
				// Returning true consumes every editor action, including actions other than Go.
				return true;
			}
		});
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the cancel_packing menu resource into the options menu.
		getMenuInflater().inflate(R.menu.cancel_packing, menu);
		return true;
	}

}
