/*
 * Screen for undoing a finished-product hand-over. The operator scans one barcode, the server is
 * asked which rows may be undone, those rows are listed, and then the undo is posted for every
 * listed row. Each lookup or save runs on a new HandlerThread whose looper is quit once its reply
 * is handled. The runnables post their JSON requests while holding the shared lock obj, then send
 * the raw reply to resultHandler (what 0 for a lookup, 1 for a save) or a network error to
 * exceptionHandler. Both handlers run on the main thread. While a lookup is pending the barcode
 * field is disabled and filtered against edits, and every reply path restores it.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.adapter.CancelFinishedProductHandOverAdapter;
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
 * 取消工序-撤销成品交接
 */
public class CancelFinishedProductHandOverActivity extends Activity {

	private EditText barcodeEdt;
	
	private ImageButton backbtn;
	private TextView backtext;
	
	private ListView cancellstview;
	private Button saveBtn;
	
	/**
	 * Replaced with a new instance by each request runnable on its worker thread.
	 */
	private WebClient client=null;
	
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	/**
	 * Credentials and session key copied from preferences in onCreate and sent in the body of both
	 * request types.
	 */
	private String accountCode;
	private String cancelPacking_userCode;
	private String password;
	private String sessionkey;
	private SharedPreferences preferences;
	private String procedureName;
	/**
	 * Handler on the looper of the most recent worker thread; reply handlers use it to drop
	 * pending work and quit that looper.
	 */
	private Handler mHandler;
	/**
	 * Lock held by both request runnables for the whole request, so a lookup and a save never post
	 * at the same time even though each has its own thread.
	 */
	private Object obj=new Object();
	//保存条码信息
	private List<BarcodeInfo> barcodeList;
	/**
	 * Stays null until the first lookup returns rows, hence the null checks before
	 * notifyDataSetChanged; a new one is made after each such lookup.
	 */
	private CancelFinishedProductHandOverAdapter adapter=null;
	/**
	 * Most recent worker thread; overwritten by each new request.
	 */
	private HandlerThread thread;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_cancel_finished_product_hand_over);
		 initView();
		 // Missing preference keys fall back to empty strings, which then go into the URL and
		 // request body as they are.
		 preferences = getSharedPreferences("user", MODE_PRIVATE);
		 ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
			ServerAddress_duankou = preferences.getString(
					"ServerAddress_duankou", "");
		 accountCode = preferences.getString("AccountCode", "");
		 cancelPacking_userCode = preferences.getString("UserCode", "");
		 password = preferences.getString("UserPassword", "");
		 sessionkey = preferences.getString("SessionKey", "");
		 // The launching intent must carry extras with a "title" string; getExtras() returns null
		 // when no extras were set.
		 procedureName = getIntent().getExtras().getString("title");
		 title.setText(procedureName);
		 
		//限制输入框只能输入五十个字符
			CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
			
			 //保存条码信息
			  barcodeList=new ArrayList<BarcodeInfo>();
		 
		 // Listeners are attached only after barcodeList exists, because the text and editor
		 // listeners read it.
		 allListeners();
	}

	/**
	 * 找到控件id
	 */
	public void initView() {
		title=(TextView) findViewById(R.id.title);
		barcodeEdt = (EditText) findViewById(R.id.barcodeEdt);
		// A raw input type asks the keyboard for digits without installing a digit-only filter, so
		// a scanner or paste can still deliver letters, which the text watcher upper-cases.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		backbtn=(ImageButton) findViewById(R.id.left_img);
		backtext=(TextView) findViewById(R.id.back);
		cancellstview = (ListView) findViewById(R.id.cancel_listview);
		saveBtn = (Button) findViewById(R.id.saveBtn);
	}

/**
 * Trimmed field text captured on every change and read 300 ms later by the upper-casing runnable.
 */
private String barcodeUpper;
/**
 * Created on the main thread, so the delayed upper-casing runs on the UI thread.
 */
private Handler barcodeUpperH=new Handler();//把小写替换为大写
    
    Runnable BarcodeUpperCase = new Runnable() {

        @Override
        public void run() {
        	barcodeEdt.setText(barcodeUpper.toUpperCase());
        	barcodeEdt.setSelection(barcodeUpper.length());
        }
    };

    /**
     * Replaces the field text with its upper-case form and moves the cursor to the end. The
     * setText fires onTextChanged again with before equal to the old length, so it starts no
     * lookup, and because no lowercase letter remains it posts nothing more.
     */
    Runnable UpperCase = new Runnable() {

        @Override
        public void run() {
        	barcodeEdt.setText(barcodeUpper.toUpperCase());
        	barcodeEdt.setSelection(barcodeUpper.length());
        }
    };
	
	/**
	 * 各种监听
	 */
	public void allListeners() {
		// Save sends every listed row in one request. The button stays disabled until a save reply
		// or a network error re-enables it.
		saveBtn.setOnClickListener(new OnClickListener() {//上传

					@Override
					public void onClick(View arg0) {
						//检测条码
						if(barcodeList==null){
							Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
						}else if(barcodeList.size()==0){
							Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
						}else{
							// Only the first row's barcode is handed to SaveRunnable; the request
							// body is built from the whole list.
							BarcodeInfo info=barcodeList.get(0);
							String barcode=info.getBarcode();
							ProcessDialogUtils.showProcessDialog(CancelFinishedProductHandOverActivity.this);
							if(saveBtn.isEnabled()){
								saveBtn.setEnabled(false);
								// A fresh HandlerThread for this request; whichever handler gets
								// the reply quits its looper.
								thread=new HandlerThread("saveThread", Thread.NORM_PRIORITY);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								SaveRunnable saveRunnable=new SaveRunnable(barcode, obj);
								mHandler.post(saveRunnable);
							}
						}
					}
				});
		backtext.setOnClickListener(new OnClickListener() {//返回键监听
			
			@Override
			public void onClick(View arg0) {
				CancelFinishedProductHandOverActivity.this.finish();
			}
		});
		backbtn.setOnClickListener(new OnClickListener() {//返回键监听
			
			@Override
			public void onClick(View arg0) {
				CancelFinishedProductHandOverActivity.this.finish();				
			}
		});
		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
		    	 barcodeUpper = barcodeEdt.getText().toString().trim();
		  	          
		  	        // Each lowercase letter posts the same UpperCase runnable after 300 ms. For
		  	        // example, "ab12" posts it twice, and both runs set "AB12".
		  	        for (int i = 0; i < barcodeUpper.length(); i++) {
		  	          if (((char) (barcodeUpper.charAt(i) + 0) >= 'a' && (char) (barcodeUpper.charAt(i) + 0) <= 'z')) {
		  	            barcodeUpperH.postDelayed(UpperCase, 300);
		  	          }
		  	        }
		  	        
				// Starts a lookup only when more than one character lands in an empty field in a
				// single edit, as when a scanner or paste inserts "123456" at once. Typing "1"
				// gives count 1 and later keys have start above 0, so typed codes wait for the Go
				// key.
				if(start==0&&before==0&&count>1){
					final String barcode=barcodeEdt.getText().toString().trim();
					 //检查条码
					
					 if(!TextUtils.isEmpty(barcode)){
						 if(barcodeList.size()>0){
								// A true result is treated as a repeat of a barcode already
								// listed: the field is cleared, focus returns and no request is
								// made.
								boolean b=Removeduplicate.removeBarCode(barcode, barcodeList);
								if(b){
									barcodeEdt.setText("");
									barcodeEdt.setFocusable(true);
									barcodeEdt.requestFocus();
									CommonUtil.setDefault(2, getApplicationContext());
									 Toast.makeText(getApplicationContext(), "条码"+barcode+"重复", Toast.LENGTH_SHORT).show();
									 return;
								}
							}
						 // Only one barcode's rows are kept: the previous lookup's rows are
						 // dropped before a new one starts.
						 if (barcodeList != null && barcodeList.size() > 0) {
								barcodeList.removeAll(barcodeList);
								if(adapter!=null){
									adapter.notifyDataSetChanged();
								}
						 }
						 ProcessDialogUtils.showProcessDialog(CancelFinishedProductHandOverActivity.this);
						 // The field is frozen until the reply. It is disabled and unfocusable,
						 // and its filter discards any inserted text; for a deletion (empty
						 // source) it returns the removed span, so nothing is deleted either.
						 barcodeEdt.setEnabled(false);
						 barcodeEdt.setFocusable(false);
						 barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {  
					            public CharSequence filter(CharSequence source, int start, int end,  
					                    Spanned dest, int dstart, int dend) {  
					                if (source.length() < 1) {  
					                    return dest.subSequence(dstart, dend);  
					                }  
					                return "";  
					            }  
					        } });  
						 // The lookup runs on its own HandlerThread so the blocking POST stays off
						 // the UI thread.
						 thread=new HandlerThread("barcodeThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler=new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable=new BarcodeRunnable(barcode, obj);
							mHandler.post(barcodeRunnable);//检测条码
						 }
				}
			
			}
			

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable editable) {
				
			}
		});
		barcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {//确认键监听

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isChange=false;
				//下面是扫描枪和键盘上的确认键触发的动作一样，所以简化成一个了
				if (actionId == EditorInfo.IME_ACTION_GO) {//确认键
					// Unlike the text watcher, this text is not trimmed, so surrounding spaces
					// reach the duplicate check and the request.
					final String barcode=barcodeEdt.getText().toString();
					
					//检测条码
					if(!TextUtils.isEmpty(barcode)){
						if(barcodeList.size()>0){
							boolean b=Removeduplicate.removeBarCode(barcode, barcodeList);
							if(b){
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.requestFocus();
								CommonUtil.setDefault(2, getApplicationContext());
								 Toast.makeText(getApplicationContext(), "条码"+barcode+"重复", Toast.LENGTH_SHORT).show();
								 return true;
							}
						}
						 if (barcodeList != null && barcodeList.size() > 0) {
								barcodeList.removeAll(barcodeList);
								if(adapter!=null){
									adapter.notifyDataSetChanged();
								}
						 }
						ProcessDialogUtils.showProcessDialog(CancelFinishedProductHandOverActivity.this);
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {  
				            public CharSequence filter(CharSequence source, int start, int end,  
				                    Spanned dest, int dstart, int dend) {  

				                if (source.length() < 1) {  
				                    return dest.subSequence(dstart, dend);  
				                }  
				                return "";  
				            }  
				        } });  
						thread=new HandlerThread("barcodeThread", Thread.NORM_PRIORITY);
						thread.start();
						mHandler=new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable=new BarcodeRunnable(barcode, obj);
						mHandler.post(barcodeRunnable);
					}else{
						// An empty field only shows a message; nothing is disabled, so no reset is
						// needed.
						Toast.makeText(getApplicationContext(), "产品条码不能为空", Toast.LENGTH_SHORT).show();
					}
					isChange=true;
				}
				return isChange;
			}
		});
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cancel_packing, menu);
		return true;
	}
	
	/**
	 * 
	 * @describe 条码检测线程
	 */
	public class BarcodeRunnable implements Runnable{
		String barcode;
		Object obj;
		public BarcodeRunnable(String barcode,Object obj){
			this.barcode=barcode;
			this.obj=obj;
		}

		@Override
		public void run() {
			// Holds the shared lock for the whole request so it cannot overlap a save. The body
			// carries the credentials, module FinishedProduct and action
			// BackFinishedHandoverCheck; jsonData is {"Barcode": code} serialised to a string, not
			// a nested object.
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", cancelPacking_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("module", "FinishedProduct");
					js.put("action", "BackFinishedHandoverCheck");
					
					JSONObject data = new JSONObject();
					data.put("Barcode", barcode);
					
					js.put("jsonData", data.toString());
					
					// Blocking POST on the worker thread; the raw reply text goes to resultHandler
					// as what 0 under "barcodeResult".
					String result = client.doPost("http://" + ServerAddress_ip + ":"
							+ ServerAddress_duankou + Constants.serverAction + "/DoAction",
							js.toString(), "application/json");
					
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("barcodeResult", result);
					m.setData(b);
					
					resultHandler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, from JSON building or the network, becomes what 0 on
					// exceptionHandler, which restores the field and the save button.
					Message m=new Message();
					m.what=0;
					Bundle b=new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}
	
	/**
	 * 
	 * @describe 撤销成品交接上传线程
	 */
	public class SaveRunnable implements Runnable{
		String barcode;
		Object obj;
		public SaveRunnable(String barcode,Object obj){
			this.barcode=barcode;
			this.obj=obj;
		}
		@Override
		public void run() {
			// Same lock and request envelope as the lookup, but with action BackFinishedHandover
			// and a table of rows in jsonData.
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", cancelPacking_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("module", "FinishedProduct");
					js.put("action", "BackFinishedHandover");
					
					// One table row per listed item, e.g. {"BarCode":…, "GoodsModel": goods code,
					// "logoID":…, "LogoName":…}. The key casing differs per key and GoodsModel
					// carries the goods code.
					JSONArray barcodeArray=new JSONArray();
					for (int i = 0; i < barcodeList.size(); i++) {
						BarcodeInfo barcodeInfo=barcodeList.get(i);
						JSONObject jobj=new JSONObject();
						jobj.put("BarCode", barcodeInfo.getBarcode());
						jobj.put("GoodsModel", barcodeInfo.getGoodsCode());
						jobj.put("logoID", barcodeInfo.getLogoId());
						jobj.put("LogoName", barcodeInfo.getLogoName());
						
						barcodeArray.put(jobj);
					}
					JSONObject data = new JSONObject();
					data.put("Table", barcodeArray);
					
					js.put("jsonData", data.toString());
					
					String result = client.doPost("http://" + ServerAddress_ip + ":"
							+ ServerAddress_duankou + Constants.serverAction + "/DoAction",
							js.toString(), "application/json");
					
					// what 1 marks a save reply; failures below use what 0 on exceptionHandler,
					// the same as a lookup.
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("saveResult", result);
					m.setData(b);
					
					resultHandler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					Message m=new Message();
					m.what=0;
					Bundle b=new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}
	/**
	 * Built in a field initializer on the main thread, so handleMessage runs on the UI thread and
	 * may touch views.
	 */
	private Handler resultHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//检测
			case 0:
				String barcodeJson = msg.getData().getString("barcodeResult");
				
				ProcessDialogUtils.closeProgressDilog();
				try {
					// The expected reply is {"d": {"Status": int, "Message": str, "Result": str}}.
					// A missing "d" throws into the catch below, while a missing Status reads as
					// 0, the success value.
					JSONObject resultJson = new JSONObject(barcodeJson);
					JSONObject resultData = resultJson.getJSONObject("d");
					int status = resultData.optInt("Status");
					String message = resultData.optString("Message");
					
					//检测通过
					if (status == 0) { 
						
						// Result is parsed a second time because it arrives as a string holding
						// {"Table": [rows]}; an empty or non-JSON Result throws JSONException.
						String result=resultData.optString("Result");
						JSONObject resultObj=new JSONObject(result);
						JSONArray jarray=resultObj.optJSONArray("Table");
						if(jarray!=null&&jarray.length()>0){
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jo=jarray.optJSONObject(i);
								// Column names in the reply are upper-case; optString gives "" and
								// optInt gives 0 for a missing column.
								String orderNo=jo.optString("ORDERNO");
								String goodsCode=jo.optString("GOODSCODE");
								String groutingUserCode=jo.optString("GROUTINGUSERCODE");
								int logoId=jo.optInt("LOGOID");
								String logoCode=jo.optString("LOGOCODE");
								String logoName=jo.optString("LOGONAME");
								String barcode=jo.optString("BARCODE");
								String finishedBarcode=jo.optString("FINISHEDBARCODE");
								String groutingDate=jo.optString("GROUTINGDATE");
								String billetDate=jo.optString("DELIVERTIME");
								String mouldCode=jo.optString("GROUTINGMOULDCODE");
								
								BarcodeInfo info=new BarcodeInfo();
								info.setBarcode(barcode);
								info.setFinishedBarCode(finishedBarcode);
								info.setOrderNo(orderNo);
								info.setGoodsCode(goodsCode);
								info.setUserCode(groutingUserCode);
								info.setLogoId(logoId);
								info.setLogoCode(logoCode);
								info.setLogoName(logoName);
								// A literal "null" string for BANMA is stored as an empty string.
								info.setBanMa("null".equals(jo.optString("BANMA")) ? "":jo.optString("BANMA"));
								
								// Dates containing "/" and those containing "-" go through
								// different CommonUtil converters. A date with neither is kept as
								// received, and an empty one becomes "".
								if(!TextUtils.isEmpty(groutingDate)){
									if(groutingDate.contains("/")){
										   groutingDate=CommonUtil.dateStringConverter(groutingDate);
									}else if(groutingDate.contains("-")){
										groutingDate=CommonUtil.commonDateConverter(groutingDate);
									}
									info.setGroutingDate(groutingDate);
								}else{
									info.setGroutingDate("");
								}
								if(!TextUtils.isEmpty(billetDate)){
									if(billetDate.contains("/")){
										billetDate=CommonUtil.dateStringConverter(billetDate);
									}else if(billetDate.contains("-")){
										billetDate=CommonUtil.commonDateConverter(billetDate);
									}
									info.setDeliverTime(billetDate);
								}else{
									info.setDeliverTime("");
								}
								info.setMouldCode(mouldCode);
								// Rows are appended to a list emptied before the request, so after
								// this loop it holds only this barcode's rows.
								barcodeList.add(info);
							}
							//开启adapter显示条码信息
							adapter=new CancelFinishedProductHandOverAdapter(CancelFinishedProductHandOverActivity.this, barcodeList);
							cancellstview.setAdapter(adapter);
							saveBtn.setText("保存("+barcodeList.size()+")");
						}else{
							// Status 0 with no rows still re-enables the field below.
							Toast.makeText(getApplicationContext(), "此条码不存在", Toast.LENGTH_SHORT).show();
						}
						//激活输入框
						 barcodeEdt.setEnabled(true);
						 barcodeEdt.setText("");
						 barcodeEdt.setFocusable(true);
						 barcodeEdt.setFocusableInTouchMode(true);
						 barcodeEdt.requestFocus();
					     barcodeEdt.findFocus();
						 // An accept-all filter replaces the blocking one. Because setFilters
						 // swaps the whole filter array, the 50-character limit is applied again
						 // right after.
						 barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {  
					            public CharSequence filter(CharSequence source, int start, int end,  
					                    Spanned dest, int dstart, int dend) {  
					                return null;  
					            }  
					        } });  
					        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						
					} else {//检测不通过
						 // On a rejected barcode the list stays empty, since it was cleared before
						 // the request.
						 barcodeEdt.setEnabled(true);
						 barcodeEdt.setText("");
						 barcodeEdt.setFocusable(true);
						 barcodeEdt.setFocusableInTouchMode(true);
						 barcodeEdt.requestFocus();
						 CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						 CommonUtil.setDefault(2, getApplicationContext());
						 CommonUtil.showBarCodeAlertDialog(status, message,
								CancelFinishedProductHandOverActivity.this, barcodeEdt, null, null);
					}
					// The worker has done its one request, so its looper is quit here, ending the
					// thread; every other reply path does the same.
					if(mHandler!=null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
					if(mHandler!=null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					// An empty filter array drops the blocking filter before the length limit is
					// applied again.
					barcodeEdt.setFilters(new InputFilter[0]);
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
				}
				break;
				//上传
			case 1:
				// For a save reply the dialog is closed, the worker looper quit and the save
				// button re-enabled before parsing, so these recover even when the JSON is bad.
				final String json = msg.getData().getString("saveResult");
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				saveBtn.setEnabled(true);
				try {
					JSONObject saveJson = new JSONObject(json);
					JSONObject saveData = saveJson.getJSONObject("d");
					int status = saveData.optInt("Status");
					String message = saveData.optString("Message");
					
					//清空数据
					if (barcodeList != null && barcodeList.size() > 0) {
						barcodeList.removeAll(barcodeList);
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
					}
					// The label drops back to "保存(0)".
					saveBtn.setText("保存("+barcodeList.size()+")");
					//恢复条码输入
					if (status == 0) {  
						 barcodeEdt.setEnabled(true);
						 barcodeEdt.setText("");
						 barcodeEdt.setFocusable(true);
						 barcodeEdt.setFocusableInTouchMode(true);
						 barcodeEdt.requestFocus();
					     barcodeEdt.findFocus();
						 barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {  
					            public CharSequence filter(CharSequence source, int start, int end,  
					                    Spanned dest, int dstart, int dend) {  
					                return null;  
					            }  
					        } });  
					        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						 //重置小键盘
						 InputMethodManager im=(InputMethodManager)barcodeEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
							
							 CommonUtil.playSound(getApplicationContext());
						
					} else {
						// On a rejected save the server's status and message are shown in an
						// alert; the rows have already been cleared above.
						CommonUtil.showBarCodeAlertDialog(status, message,
								CancelFinishedProductHandOverActivity.this, barcodeEdt, null, null);
						CommonUtil.setDefault(2, getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 异常Handler
	 * 
	 */
	private Handler exceptionHandler = new Handler() {

		// Both runnables report failures as what 0, so this resets the progress dialog, the save
		// button, the worker looper and the barcode field whichever request failed.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:

				ProcessDialogUtils.closeProgressDilog();
				
				saveBtn.setEnabled(true);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Message text chosen by the failing runnable.
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
				
					 //激活输入框
					 barcodeEdt.setEnabled(true);
					 barcodeEdt.setText("");
					 barcodeEdt.setFocusable(true);
					 barcodeEdt.setFocusableInTouchMode(true);
					 barcodeEdt.requestFocus();
				     barcodeEdt.findFocus();
					 // An accept-all filter replaces the blocking one, and the 50-character limit
					 // is applied again after setFilters.
					 barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {  
				            public CharSequence filter(CharSequence source, int start, int end,  
				                    Spanned dest, int dstart, int dend) {  
				                return null;  
				            }  
				        } });  
				        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
			
				
				break;

			default:
				break;
			}
		};
	};
	
}
