/*
 * Looks up a scanned barcode on the server, lists the rows it returns, and lets the user post that
 * barcode to the AddPublicBodyProduct endpoint. A lookup starts when the barcode field receives a
 * trailing newline or the keyboard Go action. Each network call runs on a newly started
 * HandlerThread through BarcodeRunnable or SaveRunnable. Both lock the shared obj and report back
 * to the main-thread handlers: h for results and exceptionHandler for failures. While a lookup is
 * in flight the field is disabled and filtered against every edit; the handlers restore it, close
 * the progress dialog and quit the worker looper.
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
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicBilletSetActivity extends Activity {

	private TextView title; //标题
	private EditText barcodeEdt; //条码
	private ImageButton backbtn; //返回
	private TextView backtext;
	private ListView cancellstview; //条码列表
	private Button saveBtn; //保存
	private SharedPreferences preferences;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private WebClient client = null;
	private String accountCode; 
	private String publicBilletSet_userCode;
	private String password;
	private String sessionkey;
	/**
	 * Holds rows for one barcode at most: every new lookup empties it first, and a successful save
	 * empties it again.
	 */
	private List<BarcodeInfo> barcodeList; //条码集合
	/**
	 * Single lock shared by both runnables, so a lookup and a save on separate worker threads
	 * never run their requests at the same time.
	 */
	private Object obj = new Object();
	private TextView barcodetxt;
	private CancelPackingAdapter adapter = null; 
	/**
	 * Replaced by every request together with thread; the handlers only ever quit the looper of
	 * the most recent one.
	 */
	private Handler mHandler;
	private HandlerThread thread;
	/**
	 * Snapshot of the field taken in onTextChanged and read later by BarcodeUpperCase.
	 */
	private String barcodeUpper;
	/**
	 * Created while the activity is constructed on the main thread, so the delayed uppercase
	 * rewrite runs on the UI thread.
	 */
	private Handler barcodeUpperH=new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_packing);
		initView();
		title.setText("公坯设定");
		// Connection and login values are read once here and then sent with every request this
		// screen makes.
		preferences=getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip=preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou=preferences.getString("ServerAddress_duankou", "");
		accountCode=preferences.getString("AccountCode", "");
		publicBilletSet_userCode=preferences.getString("UserCode", "");
		password=preferences.getString("UserPassword", "");
		sessionkey=preferences.getString("SessionKey", "");
		// The same 50-character call is repeated wherever setFilters later replaces the field's
		// filter array.
		CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
		// Must exist before allListeners runs, because the watchers call barcodeList.size()
		// without a null check.
		barcodeList=new ArrayList<BarcodeInfo>();
		allListeners();
	}
	
	/**
	 * 初始化
	 */
	
	public void initView(){
		title=(TextView) findViewById(R.id.title);
		barcodeEdt=(EditText) findViewById(R.id.barcodetxt);
		//默认弹出数字键盘
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		backbtn=(ImageButton) findViewById(R.id.left_img);
		backtext=(TextView) findViewById(R.id.back);
		cancellstview=(ListView) findViewById(R.id.cancel_listview);
		saveBtn=(Button) findViewById(R.id.saveBtn);
		barcodetxt=(TextView) findViewById(R.id.codetxt);
	}
	
	/**
	 * 设置监听器
	 */
	
	public void allListeners()
	{
		//保存
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Save needs at least one listed row, which means a lookup has succeeded since the
				// last save or scan.
				if(barcodeList==null){
					CustomToast.showToast(getApplicationContext(), "条码信息不能为空", 2000);
				}else if(barcodeList.size()==0){
					CustomToast.showToast(getApplicationContext(), "条码信息不能为空", 2000);
				}else {
					// The saved barcode is whatever barcodetxt shows, and that label is only set
					// when a lookup returned at least one row.
					String barcode=barcodetxt.getText().toString();
					ProcessDialogUtils.showProcessDialog(PublicBilletSetActivity.this);
					// Guards against double taps: the button stays disabled until h case 1 or
					// exceptionHandler enables it again.
					if(saveBtn.isEnabled()){
						saveBtn.setEnabled(false);
						thread=new HandlerThread("saveThread", Thread.NORM_PRIORITY);
						thread.start();
						mHandler=new Handler(thread.getLooper());
						SaveRunnable saveRunnable=new SaveRunnable(barcode, obj);
						mHandler.post(saveRunnable);
					}					
				}
				
			}
		});
		//返回
		backtext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//返回图标
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//条码监听
		barcodeEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				barcodeUpper = barcodeEdt.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					// Adding 0 compares the character as an int; one delayed uppercase run is
					// posted per lowercase letter, e.g. "ab1" posts two, each writing the latest
					// snapshot.
					if (barcodeUpper.charAt(i)+0 >= 'a' && barcodeUpper.charAt(i)+0 <= 'z') {
						barcodeUpperH.postDelayed(BarcodeUpperCase,300);
					}   
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				String barcode = barcodeEdt.getText().toString();
				// A scanner ends its input with a newline, so lookups start only then; typed
				// characters without a newline just accumulate.
				if (barcode.contains("\n")) {
					// Trims and strips inner newlines too, e.g. "A12\n" becomes "A12".
					barcode = barcode.trim().replaceAll("\\n", "");
					if (TextUtils.isEmpty(barcode)) {
						return;
					}else {
						//判断条码是否重复
						if(barcodeList.size()>0){
							// Checks the barcode against the rows of the previous lookup; true is
							// treated as a repeat, so the field is cleared and no request is sent.
							boolean b=Removeduplicate.removeBarCode(barcode, barcodeList);		
							if(b){
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.requestFocus();
								CommonUtil.setDefault(2, getApplicationContext());
								CustomToast.showToast(getApplicationContext(), "条码"+barcode+"重复", 2000);
								return;
							}
						}
						if(barcodeList!=null&&barcodeList.size()>0){
							// Drops the previous barcode's rows before the new lookup, so the list
							// never mixes two barcodes.
							barcodeList.removeAll(barcodeList); 
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
						}
						// Clearing the label here means a failed or empty lookup leaves nothing
						// for Save to send.
						barcodetxt.setText("");
						ProcessDialogUtils.showProcessDialog(PublicBilletSetActivity.this);
						barcodeEdt.setEnabled(false); //阻止光标继续闪动输入
						barcodeEdt.setFocusable(false); //消除光标点击无效问题
						// Blocks every edit while the lookup runs. On a deletion the source is
						// empty, and returning the removed text keeps it in place; on an insertion
						// it returns "", so nothing is added.
						barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {
			                 @Override
			                 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			                     if(source.length() < 1) return dest.subSequence(dstart, dend);
			                     return "";
			                 }
			             }});
						// A fresh worker thread per lookup; the result handlers quit its looper
						// once the reply arrives.
						thread=new HandlerThread("barcodeThread", Thread.NORM_PRIORITY);
						thread.start();
						mHandler=new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable=new BarcodeRunnable(barcode,obj);
						mHandler.post(barcodeRunnable);		
					}
				}
			}
		});
		
		//条码键盘监听事件
		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_GO starts a lookup, and returning true consumes every editor
				// action, including ignored ones.
				switch (actionId) {
				case EditorInfo.IME_ACTION_GO://前往
					// Unlike the newline path, the text is sent as typed, without trimming.
					String barcode = barcodeEdt.getText().toString();
					if(!TextUtils.isEmpty(barcode)){
						//判断条码是否重复
						if(barcodeList.size()>0){
							boolean b=Removeduplicate.removeBarCode(barcode, barcodeList);		
							if(b){
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.requestFocus();
								CommonUtil.setDefault(2, getApplicationContext());
								CustomToast.showToast(getApplicationContext(), "条码"+barcode+"重复", 2000);
								return true;
							}
						}
						// Same clearing as the scanner path, so Go and a scanned newline leave the
						// list in the same state.
						if(barcodeList!=null&&barcodeList.size()>0){
							barcodeList.removeAll(barcodeList); 
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
						}
						barcodetxt.setText("");
						ProcessDialogUtils.showProcessDialog(PublicBilletSetActivity.this);
						barcodeEdt.setEnabled(false); //阻止光标继续闪动输入
						barcodeEdt.setFocusable(false); //消除光标点击无效问题
						barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {
			                 @Override
			                 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			                     if(source.length() < 1) return dest.subSequence(dstart, dend);
			                     return "";
			                 }
			             }});
						thread=new HandlerThread("barcodeThread", Thread.NORM_PRIORITY);
						thread.start();
						mHandler=new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable=new BarcodeRunnable(barcode,obj);
						mHandler.post(barcodeRunnable);						
					}else{
						CustomToast.showToast(getApplicationContext(), "产品条码不能为空", 2000);
					}
					break;

				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cancel_packing, menu);
		return true;
	}
	
	/**
	 * Posts the chosen barcode with the stored credentials. A reply goes to h as what 1; any
	 * exception goes to exceptionHandler as what 0.
	 */
	public class  SaveRunnable implements Runnable {

		String barcode;
		Object obj;
		
		public SaveRunnable(String barcode,Object obj) {
			this.barcode = barcode;
			this.obj=obj;
		}

		@Override
		public void run() {
			// Held across the whole blocking request, so a lookup posted meanwhile waits until the
			// save finishes.
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", publicBilletSet_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					String result = client.doPost("http://" + ServerAddress_ip+":"
							+ ServerAddress_duankou + Constants.serverAction + "/AddPublicBodyProduct",
							js.toString(), "application/json");
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("saveResult", result);
					m.setData(b);
					// h was created on the main thread, so the result is handled there rather than
					// on this worker.
					h.sendMessage(m);
				} catch (Exception e) {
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
	 * Same payload as SaveRunnable but a lookup endpoint; the reply carries the barcode as well so
	 * the handler can label the rows.
	 */
	public class  BarcodeRunnable implements Runnable{

		String barcode;
		Object obj;
		
		public BarcodeRunnable(String barcode,Object obj) {
			this.barcode = barcode;
			this.obj=obj;
		}

		@Override
		public void run() {
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", publicBilletSet_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					String result = client.doPost("http://" + ServerAddress_ip+":"
							+ ServerAddress_duankou + Constants.serverAction + "/GetGroutingInfoBybarcode",
							js.toString(), "application/json");
					Message m = new Message();
					// what 0 is also used for failures, but those go to exceptionHandler, a
					// different Handler, so the codes never collide.
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("barcodeResult", result);
					b.putString("barcode", barcode);
					m.setData(b);
					h.sendMessage(m);
				} catch (Exception e) {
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
	 * Main-thread dispatcher for server replies: case 0 handles lookup results, case 1 handles
	 * save results.
	 */
	Handler h = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 扫描条码返回
			case 0:
				Bundle bundle=msg.getData();
				String barcodeJson=bundle.getString("barcodeResult");
				String barcode=bundle.getString("barcode");
				// The dialog is closed and the worker looper quit before parsing, so both happen
				// even when the JSON turns out to be bad.
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject resultJson=new JSONObject(barcodeJson);
					// Replies are expected wrapped in a "d" object; without it a JSONException is
					// thrown and the catch below re-enables the field.
					JSONObject dataJson=resultJson.getJSONObject("d");
	                // optInt returns 0 when Status is absent, so a missing status takes the
	                // success branch.
	                int status=dataJson.optInt("Status");
	                String message=dataJson.optString("Message");
					if(status==0){
						String result=dataJson.optString("Result");
						// Result is a JSON string that is parsed a second time; an empty array
						// ends in the not-found toast.
						JSONArray jarray=new JSONArray(result);
						if(jarray!=null&&jarray.length()>0){
							barcodetxt.setText(barcode);
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jo=jarray.optJSONObject(i);
								String goodsCode=jo.optString("GOODSCODE");
								String userCode=jo.optString("USERCODE");
								String groutingDate=jo.optString("GROUTINGDATE");
								String mouldCode=jo.optString("GROUTINGMOULDCODE");
								BarcodeInfo info=new BarcodeInfo();
								info.setBarcode(barcode);
								info.setGoodsCode(goodsCode);
								if(!TextUtils.isEmpty(groutingDate)){
									// Keeps the first 10 characters, e.g. "YYYY-MM-DD hh:mm:ss"
									// becomes "YYYY-MM-DD"; the value must have at least that
									// many.
									groutingDate=groutingDate.substring(0, 10);
									info.setGroutingDate(groutingDate);
								}else{
									info.setGroutingDate("");
								}
								info.setUserCode(userCode);
								info.setMouldCode(mouldCode);
								barcodeList.add(info);
							}
							// A new adapter per lookup, bound to barcodeList itself, so later
							// removeAll plus notifyDataSetChanged empties the visible list.
							adapter=new CancelPackingAdapter(PublicBilletSetActivity.this, barcodeList);
							cancellstview.setAdapter(adapter);
						}else {
							CustomToast.showToast(getApplicationContext(),"此条码不存在", 2000);
						}
						// Undoes the lookup-time lock: enables, clears and refocuses the field for
						// the next scan.
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						// A filter returning null accepts all input and replaces the blocking one;
						// the length limit is applied again right after.
						barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {
		                 @Override
		                 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		                     return null;
		                 }
		             }});
						// 最大输入长度
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50); 
						// hiddenSoftKey
						InputMethodManager inputManager = (InputMethodManager) barcodeEdt
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard using the window token of whichever view currently
						// has focus.
						inputManager.hideSoftInputFromWindow(PublicBilletSetActivity.this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}else{
						// A non-zero status also restores the field, then shows the server Message
						// through CommonUtil's alert.
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, PublicBilletSetActivity.this, barcodeEdt,null,null);
					}					
				} catch (JSONException e1) {
					e1.printStackTrace();
					// Bad JSON still re-enables and clears the field, so scanning can continue.
					Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				}
				
				break;
            //保存返回
			case 1: 
				String json=msg.getData().getString("saveResult");
				ProcessDialogUtils.closeProgressDilog();
				// The save button is re-enabled before parsing, so a bad reply cannot leave it
				// disabled.
				saveBtn.setEnabled(true);
				try {
					JSONObject jo=new JSONObject(json);
					JSONObject dataJson=jo.getJSONObject("d");
                    int status=dataJson.optInt("Status");
                    String message=dataJson.optString("Message");
                    if(status==0){
                        barcodetxt.setText("");
                    }
					// A successful save empties the list and the label, so the same barcode can't
					// be saved twice without a new lookup.
					if(status==0&&barcodeList!=null&&barcodeList.size()>0){
						barcodeList.removeAll(barcodeList);
						if(adapter!=null){
							//清空列表后刷新
							adapter.notifyDataSetChanged();
						}						
					}
                 //上传成功后，重新绑定
					if(status==0){
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {
		                 @Override
		                 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		                     return null;
		                 }
		             }});
						// 最大输入长度
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50); 
						// hiddenSoftKey
						InputMethodManager inputManager = (InputMethodManager) barcodeEdt
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(PublicBilletSetActivity.this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
						CommonUtil.playSound(getApplicationContext());
						if(mHandler!=null){
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					}else{
						// On failure the list and label are kept, so the user can press Save again
						// for the same barcode.
						CommonUtil.showBarCodeAlertDialog(status, message, PublicBilletSetActivity.this, barcodeEdt,null,null);
						CommonUtil.setDefault(2, getApplicationContext());
						if(mHandler!=null){
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					}				
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "json数据异常", 2000);
				}           
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Handles exceptions from either runnable. Because it can't tell which request failed, it
	 * restores both the save button and the barcode field.
	 */
	private Handler exceptionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 网络异常
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					// Ends the worker thread of the failed request so it doesn't linger.
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				// Replaces the blocking filter installed when a lookup started; otherwise the
				// field would refuse all input.
				barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {
                 @Override
                 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                     return null;
                 }
             }});
				// 最大输入长度
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50); 
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Runs 300 ms after a lowercase letter is seen. Its setText fires the watcher again, but the
	 * uppercased text has no lowercase letters, so no further run is posted.
	 */
	Runnable BarcodeUpperCase=new Runnable(){
		@Override
		public void run() {
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			// Puts the cursor at the end so the next scanned characters append rather than insert.
			barcodeEdt.setSelection(barcodeUpper.length());
		}		
	};
}
