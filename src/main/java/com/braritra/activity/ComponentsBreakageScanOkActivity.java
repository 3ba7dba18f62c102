/*
 * Scans component barcodes, looks each one up on the server, lists the returned scrap rows and
 * uploads them together as a scrap confirmation. A scan arrives either as text ending in a newline
 * or through the keyboard's Go action. After a duplicate check, the input is frozen and a fresh
 * HandlerThread runs BarcodeRunnable, whose response reaches the main-thread handler h; h appends
 * rows to barcodeList and rebuilds the adapter. The upload button runs SaveRunnable the same way,
 * and a successful upload empties the list. Both runnables lock the same obj, and any exception
 * they catch goes to exceptionHandler, which unfreezes the input and stops the worker looper.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.ComponentsBreakageScanOkAdapter;
import com.braritra.model.ComponentsBreakage;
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
 * 零部件报废上传界面
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class ComponentsBreakageScanOkActivity extends Activity implements ComponentsBreakageScanOkAdapter.OnItemClickLitener{

	//标题
	private TextView title;
	//EditTxt输入框
	private EditText barcodeEdt;
	//显示已扫描条码
	private TextView barcodetxt;
	//返回图标
	private ImageButton backbtn;
	//返回文字
	private TextView backtext;
	//条码列表ListView
	private ListView cancellstview;
	//确认上传Btn
	private Button saveBtn;
	//存储条码
	private List<ComponentsBreakage> barcodeList;
	/**
	 * Replaced with a new instance at the start of every lookup or upload request.
	 */
	private WebClient client = null;
	private SharedPreferences preferences; 
	/**
	 * Shared lock passed to both runnables, so a lookup and an upload never run their request
	 * bodies at the same time, even on separate worker threads.
	 */
	private Object obj = new Object();
	/**
	 * Rebuilt after every successful lookup, always wrapping the same barcodeList instance, so
	 * changes to that list show up after notifyDataSetChanged.
	 */
	private ComponentsBreakageScanOkAdapter adapter = null;
	//线程
	private HandlerThread thread;
	/**
	 * Holds only the most recent worker thread's handler; each response or error path quits this
	 * looper, which ends that request's thread.
	 */
	private Handler mHandler;
	private TextView probarcode;
	//配置文件中的字段
	private String ServerAddress_ip,ServerAddress_duankou,accountCode,cancelPacking_userCode,password,sessionkey;
	//接收传过来的工序名称
	private String  procedureName;

	/**
	 * Reads server address and credentials from the "user" preferences before any listener can
	 * send a request, so the runnables can build their URLs and payloads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_components_breakage_scan_ok);
		//初始化控件
		initView();
		preferences =getSharedPreferences("user",Context.MODE_PRIVATE);
		ServerAddress_ip  = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou  =preferences.getString("ServerAddress_duankou", "");
		accountCode  =preferences.getString("AccountCode", "");
		cancelPacking_userCode  =preferences.getString("UserCode", "");	
		password =preferences.getString("UserPassword", "");
		sessionkey  =preferences.getString("SessionKey", "");
		// Requires the launching intent to carry extras; without them getExtras() returns null and
		// the screen cannot start.
		procedureName = this.getIntent().getExtras().getString("procedureName");
		title.setText(procedureName);
		// A title containing 撤销 switches confirmFlag from its default 1 to 2, and both request
		// payloads send that flag. This works because field initialisers run before onCreate.
		if(procedureName.contains("撤销")){
			confirmFlag = 2;
		}
		//设置条码输入框输入最大长度
		CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
		barcodeList = new ArrayList<ComponentsBreakage>();
		//所有监听事件
		allListeners();
	}
	//初始化控件
	public void initView(){
		title = (TextView) findViewById(R.id.title);
		barcodeEdt = (EditText) findViewById(R.id.barcodetxt);
		// Only the raw input type is changed, so the soft keyboard shows digits while the field
		// still accepts letters from a scanner.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		barcodetxt = (TextView) findViewById(R.id.codetxt);
		backbtn = (ImageButton)findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
		cancellstview = (ListView) findViewById(R.id.cancel_listview);
		saveBtn = (Button)findViewById(R.id.saveBtn);
		probarcode = (TextView) findViewById(R.id.barcode);
	}

	//所有监听事件
	@SuppressLint("HandlerLeak")
	public void allListeners(){
		//确认上传点击监听
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any non-empty list is uploaded in full; the barcode read here is handed to
				// SaveRunnable, but the payload is built from barcodeList.
				if (barcodeList == null ) {
					Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
				} else if(barcodeList.size() == 0){
					Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
				} else {
					String barcode = barcodetxt.getText().toString();
					ProcessDialogUtils.showProcessDialog(ComponentsBreakageScanOkActivity.this);
					// The button stays disabled until h or exceptionHandler re-enables it, so
					// repeated taps cannot start a second upload while one is in flight.
					if(saveBtn.isEnabled()){
						saveBtn.setEnabled(false);
						// A new thread with priority 5 is created per upload; its looper is quit
						// once the response or error has been handled.
						thread = new HandlerThread("saveThread",5);
						thread.start();
						mHandler =new Handler(thread.getLooper());
						SaveRunnable runnable = new SaveRunnable(barcode, obj);
						mHandler.post(runnable);
					}

				}
			}
		});

		//返回文字点击监听
		backtext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		//返回图标点击监听
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		//条码输入框输入监听
		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before , int count) {
				//当用户输入小写字母时候把其转化为大写字母
				barcodeUpper = barcodeEdt.getText().toString();
				for(int i = 0; i < barcodeUpper.length();i++ ) {
					// Character codes 97 to 122 are 'a' to 'z'. One delayed uppercase pass is
					// posted per lowercase character: "ab1" posts two. Once the rewritten text has
					// no lowercase, it posts none, which stops the loop.
					if((int)barcodeUpper.charAt(i) + 0 >= 97 && (int)barcodeUpper.charAt(i) + 0 <= 122){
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
				// Scanners end a code with a newline, so a scan counts as complete only when one
				// appears. Typed text waits for the Go action below.
				if (barcodeEdt.getText().toString().contains("\n")) {
					// Example: "12345\n" becomes "12345" before the duplicate check and the
					// request.
					final String barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");//去掉回车
					if (!TextUtils.isEmpty(barcode)) {
						if(barcodeList.size() > 0){
							// A true result means this code is already in the list. The field is
							// cleared and refocused, and no request is sent.
							boolean b = Removeduplicate.removeBarCode(barcode, barcodeList);
							if(b){
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
					            barcodeEdt.requestFocus();
					            CommonUtil.setDefault(2, ComponentsBreakageScanOkActivity.this.getApplicationContext());
					            Toast.makeText(getApplicationContext(), "条码"+barcode+"重复", Toast.LENGTH_SHORT).show();
					            return;
							}
						}
						
						barcodetxt.setText("");
						ProcessDialogUtils.showProcessDialog(ComponentsBreakageScanOkActivity.this);
						//请求期间禁用条码输入框
						barcodeEdt.setEnabled(false);
						// The field stays disabled and unfocusable until h or exceptionHandler
						// restores it.
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
							

							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								// The filter blocks every edit. Insertions become empty, and
								// deletions return the replaced text unchanged. Deleting "3" from
								// "123" gives back "3", so the field cannot change while the
								// request runs.
								return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";
							}
						}
					});
					
					// Each scan gets its own worker thread; the earlier thread and handler
					// references are overwritten here.
					thread = new HandlerThread("barcodeThread",5);
					thread.start();
					mHandler =new Handler(thread.getLooper());
					BarcodeRunnable runnable = new BarcodeRunnable(barcode, obj);
					mHandler.post(runnable);
				}
			}
			}
		});

		//条码输入框软键盘回车监听
		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {  

			@Override  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  


				// This is the typed-entry path. It mirrors the newline path but uses the raw text,
				// without trimming.
				if (actionId == EditorInfo.IME_ACTION_GO) { 
					String barcode = barcodeEdt.getText().toString();
					if (!TextUtils.isEmpty(barcode)) {
						if(barcodeList.size() > 0){
							boolean b = Removeduplicate.removeBarCode(barcode, barcodeList);
							if(b){
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.requestFocus();
								CommonUtil.setDefault(2, ComponentsBreakageScanOkActivity.this.getApplicationContext());
								Toast.makeText(getApplicationContext(), "条码"+barcode+"重复", Toast.LENGTH_SHORT).show();
								return true;
							}
						}
						barcodetxt.setText("");
						ProcessDialogUtils.showProcessDialog(ComponentsBreakageScanOkActivity.this);
						//请求期间禁用条码输入框
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
							

							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";
							}
						}
					});
					thread = new HandlerThread("barcodeThread",5);
					thread.start();
					mHandler =new Handler(thread.getLooper());
					BarcodeRunnable runnable = new BarcodeRunnable(barcode, obj);
					mHandler.post(runnable);
					} else {
						Toast.makeText(getApplicationContext(), "产品条码不能为空", Toast.LENGTH_SHORT).show();
					}
				}
				return true; 
			} 
		});
	}
	
	//字母自动转化成大写
	private String barcodeUpper;
	/**
	 * Created with the activity, so it is bound to the main looper and the posted text updates run
	 * on the UI thread.
	 */
	private Handler barcodeUpperH = new Handler();
	Runnable BarcodeUpperCase = new Runnable() {
		public void run() {
			// Setting the text fires the watcher again. The cursor is moved to the end of the
			// rewritten text, matching its unchanged length.
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};
	/**
	 * Sent as ConfirmFlag in both the lookup and upload payloads; onCreate sets it to 2 for revoke
	 * titles.
	 */
	private Integer confirmFlag = 1;
	
	//网络连接失败 确认上传监听条码用
	private Handler exceptionHandler = new Handler(){
		// Runs on the main thread, where the runnables cannot touch views. It handles network or
		// JSON failures from either request: it restores the upload button, stops the worker
		// looper, and makes the input editable again.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// The text shown is the one the sender placed under "message", such as the
				// network-failure or JSON-failure text.
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
					

					@Override
					public CharSequence filter(CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
						// Returning null accepts all input as typed, which undoes the blocking
						// filter set before the request.
						return null;
					}
				}
			});
			// setFilters replaced the whole filter array, so the 50-character limit from onCreate
			// is applied again here.
			CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				break;

			default:
				break;
			}
		}
		
	};

	//获取条码信息线程
	public class BarcodeRunnable implements Runnable {

		/**
		 * Captured when the scan is made, so later edits to the field do not change the code that
		 * is looked up.
		 */
		String barcode;
		Object obj;
		public BarcodeRunnable(String barcode,Object obj){
			this.barcode  = barcode;
			this.obj = obj;
		}

		@Override
		public void run() {
			// Holds obj for the whole request, so an upload started meanwhile waits for this
			// lookup to finish.
			synchronized(obj){
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", cancelPacking_userCode);
					jsonObject.put("userPassword", password);
					jsonObject.put("sessionKey", sessionkey);
					// Lookup request: the credentials and module/action pair sit at the top level,
					// while jsonData carries its own JSON serialised as a string.
					jsonObject.put("module", "BARCODEIDNRKSCRAP");
					jsonObject.put("action", "GetBarcodeIdnrkScrap");
					js.put("IdnrkOnlyCode", barcode);
					js.put("ConfirmFlag", confirmFlag);
					jsonObject.put("jsonData", js.toString());
					String result = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/DoAction",
							jsonObject.toString(), "application/json");
					
					Message m= new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("barcodeResult", result);
					b.putString("barcode", barcode);
					m.setData(b);
					// The scanned code travels with the response, so h can show it only if the
					// lookup returns rows.
					h.sendMessage(m);

				} catch (Exception e) {
					e.printStackTrace();
					Message m= new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			}
		}

	}
	//获取条码信息回调函数
	Handler h = new Handler(){
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b1 = msg.getData();
				String json1 = b1.getString("barcodeResult");
				String barcode = b1.getString("barcode");
				ProcessDialogUtils.closeProgressDilog();
				try {
					// The expected response nests everything under "d", which holds Status,
					// Message and Result; Result is itself a JSON string.
					JSONObject jo2 = new JSONObject(json1);
					JSONObject jo3 = jo2.getJSONObject("d");
					// A missing Status reads as 0, which is treated as success.
					int status = jo3.optInt("Status");
					String message = jo3.optString("Message");
					if(status == 0){
						String result =  jo3.optString("Result");
						JSONObject jsonResult = new JSONObject(result);
						// getString returns the array's text whether Table is a string or a nested
						// array, so both forms parse.
						JSONArray jarray = new JSONArray(jsonResult.getString("Table"));
						if(jarray != null && jarray.length() >0){
							barcodetxt.setText(barcode);
							for (int i = 0; i < jarray.length(); i++) {
								// Rows are appended to the existing list, so scanning several
								// codes builds one combined upload.
								JSONObject jo =  jarray.optJSONObject(i);
								ComponentsBreakage info = new ComponentsBreakage();
								info.setScrapId(jo.optString("SCRAPID"));
								info.setMatnr(jo.optString("MATNR"));
								info.setIdnrk(jo.optString("IDNRK"));
								info.setMeins(jo.optString("MEINS"));
								info.setMengesum(jo.optDouble("MENGESUM"));
								info.setIdnrkName(jo.optString("IDNRKNAME"));
								info.setIdnrkOnlyCode(jo.optString("IDNRKONLYCODE"));
								info.setBarCode(jo.optString("BARCODE"));
								// For JSON null, optString returns the text "null", which is shown
								// as empty; when there are several rows, the last row's value
								// wins.
								probarcode.setText("null".equals(jo.optString("BARCODE")) ? "":jo.optString("BARCODE"));
								barcodeList.add(info);
							}
							adapter = new ComponentsBreakageScanOkAdapter(ComponentsBreakageScanOkActivity.this, barcodeList);
							adapter.setOnItemClickLitener(ComponentsBreakageScanOkActivity.this);
							cancellstview.setAdapter(adapter);
						}else{
							Toast.makeText(getApplicationContext(), "此条码不存在", Toast.LENGTH_SHORT).show();
						}
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
							

							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								return null;
							}
						}
					});
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
					}else {
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						CommonUtil.setDefault(2, getApplicationContext());
						// On a non-zero Status, the input is reopened and the server message goes
						// to CommonUtil.showBarCodeAlertDialog together with the status code.
						CommonUtil.showBarCodeAlertDialog(status, message, ComponentsBreakageScanOkActivity.this, barcodeEdt, null, null);
					}
					// Stops this lookup's worker thread once its response has been handled, on
					// success and failure alike.
					if(mHandler != null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 0;
					Bundle eb = new Bundle();
					eb.putString("message", "json数据异常");
					m.setData(eb);
					exceptionHandler.sendMessage(m);
				}
				break;
			case 1:
				Bundle b = msg.getData();
				String json = b.getString("saveResult");
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				try {
					// The upload response uses the same d/Status/Message envelope as the lookup.
					JSONObject jo = new JSONObject(json);
					JSONObject jo1 = jo.getJSONObject("d");
					int status = jo1.optInt("Status");
					String message = jo1.optString("Message");
					barcodetxt.setText("");
					// Only a successful upload clears the list; on failure the rows stay so the
					// user can retry.
					if(status == 0 && barcodeList != null && barcodeList.size() > 0){
						// Removing the list from itself empties it in place, keeping the adapter's
						// reference valid.
						barcodeList.removeAll(barcodeList);
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
					if (status == 0) {
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								return null;
							}
						}
					});
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
					// Hides the soft keyboard using the currently focused view's window token
					// after the field has been refocused.
					InputMethodManager im = (InputMethodManager) barcodeEdt.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
					// A successful upload gives both a toast and a sound.
					CommonUtil.playSound(getApplicationContext());
					if(mHandler != null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
				} else {
					CommonUtil.showBarCodeAlertDialog(status, message, ComponentsBreakageScanOkActivity.this, barcodeEdt, null, null);
					CommonUtil.setDefault(2, getApplicationContext());
					if(mHandler != null){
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
//删除对应的条码cancell(List中的删除监听)
@Override
public void onItemClick(View view, int position) {
	// The position comes from the adapter's own row, and the adapter shares this list, so the
	// refresh drops that row.
	barcodeList.remove(position);
	if(adapter != null){
		adapter.notifyDataSetChanged();
	}
}
//上传数据线程
public class SaveRunnable implements Runnable {

	String barcode;
	Object obj;
	public SaveRunnable(String barcode,Object obj){
		this.barcode  = barcode;
		this.obj = obj;
	}
	@Override
	public void run() {
		// Waits for any running lookup to finish, so the list is read only after that lookup's
		// request has completed.
		synchronized(obj){
			try {
				client = new WebClient();
				JSONArray js = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", cancelPacking_userCode);
				jsonObject.put("userPassword", password);
				jsonObject.put("sessionKey", sessionkey);
				jsonObject.put("module", "BARCODEIDNRKSCRAP");
				jsonObject.put("action", "ConfirmBarcodeIdnrkScrap");
				// Every listed row is sent with only its SCRAPID, IDNRK and MENGESUM.
				for (int i = 0; i < barcodeList.size(); i++) {
					JSONObject jo = new JSONObject();
					jo.put("SCRAPID", barcodeList.get(i).getScrapId());
					jo.put("IDNRK", barcodeList.get(i).getIdnrk());
					jo.put("MENGESUM", barcodeList.get(i).getMengesum());
					js.put(jo);
				}
				JSONObject jsonObjectTable = new JSONObject();
				// Table1 holds the row array as a string, which becomes part of the jsonData
				// string, so it is nested twice.
				jsonObjectTable.put("Table1", js.toString());
				jsonObjectTable.put("ConfirmFlag", confirmFlag);
				jsonObject.put("jsonData", jsonObjectTable.toString());
				String result = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/DoAction",
						jsonObject.toString(), "application/json");
				
				Message m= new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("saveResult", result);
				m.setData(b);
				// Uses the same handler h as the lookup, distinguished by what = 1, so the result
				// is handled on the main thread.
				h.sendMessage(m);

			} catch (Exception e) {
				e.printStackTrace();
				Message m= new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	}

}

}
