/*
 * Runs a handheld screen for loading goods onto a kiln car. A worker number, a kiln code and a
 * kiln car number are checked against a web service, scanned barcodes are checked and collected
 * into cartlist, and the new rows are posted in one save call. Each request runs on its own
 * short-lived HandlerThread, whose Handler is kept in mHandler, and reports back to main-thread
 * Handlers through Messages that carry JSON text or an error string. The worknovalid and
 * kilncarnovalid flags enforce the order: worker number, then kiln car, then barcodes, then save.
 * The result handlers quit mHandler's looper and use InputFilters to freeze or reopen fields,
 * which steers focus through that order.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.braritra.R;
import com.braritra.adapter.KilnSpinnerAdapter;
import com.braritra.adapter.LoadKilnCarListMessageAdapter;
import com.braritra.model.CartInfo;
import com.braritra.model.KilnLocation;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;
import com.braritra.widget.MySimplePopMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in fields shared by the main thread and the background runnables. The
 * runnables write fields such as kilncarId and kilncarnovalid directly, and the main-thread
 * handlers read them later.
 */
public class LoadKilnCarActivity extends BaseActivity {
	private ImageButton backbtn;
	private Spinner cartspinner = null;
	private KilnSpinnerAdapter cartlocationAdapter = null;
	private EditText kilncarno = null;
	private EditText barcode = null;
	private EditText workno = null;
	private ListView mListView = null;
	private LoadKilnCarListMessageAdapter adapter = null;
	private WebClient client = null;
	/**
	 * Rows shown under the header. Rows flagged original come from the server as goods already on
	 * the car; rows flagged current come from scans in this session. New rows go in at index 0, so
	 * the newest is shown first. Saving removes the originals before the request is posted.
	 */
	private List<CartInfo> cartlist = new ArrayList<CartInfo>();
	/**
	 * Choices for the car-position spinner, filled from the data dictionary request made in
	 * onCreate. Each key is the dictionary id written as a double string.
	 */
	private List<KilnLocation> kilnlocationList = new ArrayList<KilnLocation>();
	/**
	 * Row being built for the next scan. KilncarnoRunnable seeds it with the car's details, and
	 * the barcode handler h replaces it with a fresh CartInfo when both checks hold.
	 */
	private CartInfo info = null;
	/**
	 * Set by KilncarnoRunnable once CheckKilnCar accepts the car. It is cleared when a car lookup
	 * is refused and after each save reply. Barcode entry and saving will not proceed while it is
	 * false.
	 */
	private boolean kilncarnovalid = false;// 标示入窑车号校验标志
	private boolean barcodevalid = false;// 标示条形码验证标志
	/**
	 * Car details copied from the first KilnCarInfos entry of the CheckKilnCar reply. handler1
	 * resets them to 0 or empty after every save reply, so a previous car is not reused.
	 */
	private int kilncarId = 0;// 窑车Id
	private int kilnId = 0;// 窑Id
	private String kilncode = "";// 窑编码
	private String kilnName = "";// 窑名称
	private String kilncarcode = "";// 窑车编码
	private String kilnCarName = "";// 窑车名称
	/**
	 * Handler on whichever background HandlerThread was started last. It is replaced for each
	 * request. The result handlers clear its queue and quit its looper, which ends that thread,
	 * and onDestroy does the same for the last one.
	 */
	private Handler mHandler = null;
	private boolean mIsFirst = true;
	private String accountCode;
	private String sessionkey;
	private String loadKilncar_userCode;
	private String password;
	private int procedureId;
	private int modeltype;
	private String procedureName;
	private TextView title;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	/**
	 * Read from the launching Intent. In mode 1 the operator types or scans a worker number, which
	 * is checked on focus loss or on a newline. In mode 2 the signed-in user code fills the field
	 * and is checked at once. Only mode 1 resets the worker field after errors and saves.
	 */
	private int collectType = 0;
	/**
	 * Capacity of the current car, taken from MaxGoodsNum. A value of 0 or less turns the capacity
	 * check off.
	 */
	private int maxGoodsCount;
	/**
	 * True only after CheckProcedureUser accepts the worker number. Every barcode path and both
	 * volume-key saves test it first.
	 */
	private boolean worknovalid;
	private ImageButton back;// 返回图片
	private ImageView search;// 搜索图片
	private MySimplePopMenu popMenu;// 下拉菜单类
	private PopupWindow mPopupWindow;// 下拉框
	private RelativeLayout parent;// 父布局
	private TextView backtxt;
	private EditText kilnEdt;
	/**
	 * Set by kilnIsbnRunnable when the typed kiln code is found in the server's kiln list.
	 */
	private boolean kilnvalid = false;// 窑编码是否有效标志
	private SharedPreferences preferences;
	/**
	 * Receives every KILNCODE returned by GetAllKilntInfo. kilnIsbnRunnable compares kilncode1
	 * against it.
	 */
	private List<String> kilncodeList=new ArrayList<String>();
	/**
	 * Preference file named kiln. The last accepted kiln code is stored here and put back into
	 * kilnEdt in onCreate.
	 */
	private SharedPreferences kilnshare;
	public String functionCode;
	public String shuttlefunctionCode;
	public Button saveBtn;
	/** 对象锁 */
	private Object obj=new Object();
	/**
	 * Main-thread handlers that run the upper-casing runnables 300 ms after each edit of the
	 * worker, kiln and barcode fields.
	 */
	private Handler userH=new Handler();
	private Handler kilnH=new Handler();
	private Handler barcodeUpperH=new Handler();
	/**
	 * Kiln car number as typed, cut to its last three characters before it is appended to the kiln
	 * code.
	 */
	private String kiln;
	/**
	 * Kiln code read from kilnEdt. The focus listener, the editor listeners and kilnIsbnRunnable
	 * all share it.
	 */
	private String kilncode1;
	/**
	 * Latest text of the worker, kiln and barcode fields, captured in onTextChanged. The
	 * upper-casing runnables read it when they run, not when they are posted.
	 */
	private String userUpper;
	private String kilnUpper;
	private String barcodeUpper;
	/**
	 * Background thread behind the current mHandler; it is always reassigned together with
	 * mHandler.
	 */
	HandlerThread thread;
	/**
	 * Worker identity returned by CheckProcedureUser. It is copied into each new scanned row.
	 */
	String usercode;
	String username;
	private int userId;
	/**
	 * Replaces the barcode text with its upper-case form and moves the cursor to the end. Several
	 * pending posts all write the same latest text. The setText call fires onTextChanged again,
	 * but with no lowercase letters left, nothing more is posted.
	 */
	Runnable BarcodeUpperCase=new Runnable() {
		@Override
		public void run() {
			barcode.setText(barcodeUpper.toUpperCase());
			barcode.setSelection(barcodeUpper.length());
	}};
	
	/**线程，获取窑车位置信息**/
	private Runnable kilncarLocationRunnable=new Runnable() {
		// Runs on the KilncarLocThread started in onCreate. It sends GetDataDictionaryByType with
		// dicType TPC003 and the stored credentials, then passes the raw reply to kilnlocHandler
		// as what 1, so parsing happens on the main thread. Any exception, including a network
		// failure, goes to exceptionHandler as what 2 with a fixed message.
		@Override
		public void run() {
			try{
				client=new WebClient();
				JSONObject js=new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", loadKilncar_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("dicType", "TPC003");
				
				String result=client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction + "/GetDataDictionaryByType", js.toString(), "application/json");
				
				Message m=new Message();
				m.what=1;
				Bundle b=new Bundle();
				b.putString("kilnLocResult", result);
				m.setData(b);
				kilnlocHandler.sendMessage(m);
			}catch(Exception e){
				e.printStackTrace();
				Message m=new Message();
				m.what=2;
				Bundle b=new Bundle();
				b.putString("message","网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
			// Quits this thread's looper after its single request, which ends the HandlerThread.
			Looper.myLooper().quit();
		}
	};
	
	/**处理异常的消息**/
	private Handler exceptionHandler=new Handler(){
		// Main-thread sink for failures from the background runnables, chosen by msg.what. Case 0
		// follows a failed barcode check, 1 a failed worker check, 2 is a plain message, and 3
		// follows a refused kiln car lookup. Every case closes the progress dialog, clears and
		// quits the current background looper, and calls setDefault(2, ...) before warning the
		// user.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Barcode failure: the barcode field is reopened empty and focused. A filter that
			// returns null accepts every edit, so it replaces the freezing filter set before the
			// request.
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b=msg.getData();
				String message=b.getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				CustomToast.showToast(getApplicationContext(),message, 2000);
				barcode.setEnabled(true);
				barcode.setText("");
				barcode.setFocusable(true);
				barcode.setFocusableInTouchMode(true);
				barcode.requestFocus();
				barcode.findFocus();
				barcode.setFilters(new InputFilter[]{ new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				}});
				CommonUtil.BarcodeMaxLength(barcode, 50);
				break;
			// Worker failure. In mode 1 the worker, kiln car and barcode fields are cleared and
			// reopened, and the keyboard is hidden, so the operator starts again from the worker
			// number. In mode 2 only the toast is shown.
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b1=msg.getData();
				String message3=b1.getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				CustomToast.showToast(getApplicationContext(),message3, 2000);
				if(collectType==1){
					workno.setEnabled(true);
					workno.setText("");
					workno.setFocusable(true);
					workno.setFocusableInTouchMode(true);
					workno.requestFocus();
					workno.findFocus();
					workno.setFilters(new InputFilter[]{ new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					  }});
					InputMethodManager im = (InputMethodManager) workno.getContext()
					          .getSystemService(Context.INPUT_METHOD_SERVICE);

					im.hideSoftInputFromWindow(workno.getWindowToken(),
					          InputMethodManager.HIDE_NOT_ALWAYS);
					kilnEdt.setEnabled(true);
					kilnEdt.setFocusable(true);
					kilnEdt.setFocusableInTouchMode(true);
					kilncarno.setEnabled(true);
					kilncarno.setText("");
					kilncarno.setFocusable(true);
			        kilncarno.setFocusableInTouchMode(true);
			        kilncarno.setFilters(new InputFilter[]{ new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start,
								int end, Spanned dest, int dstart, int dend) {
							return null;
						}
					}});
			        barcode.setEnabled(true);
					barcode.setText("");
					barcode.setFocusable(true);
					barcode.setFocusableInTouchMode(true);
				}
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b2=msg.getData();
				String message2=b2.getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				CustomToast.showToast(getApplicationContext(),message2, 2000);
				break;
			// Kiln car refused: the car number and its flag are cleared, the kiln field is
			// unlocked, and the server status and message appear in a dialog rather than a toast.
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				kilnEdt.setEnabled(true);
				kilncarno.setEnabled(true);
				kilncarno.setText("");
				kilncarnovalid=false;
				kilncarno.setFocusable(true);
				kilncarno.requestFocus();
				Bundle b4=msg.getData();
				int status4=b4.getInt("status");
				String message4=b4.getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				CommonUtil.showAlertDialog(status4, message4, LoadKilnCarActivity.this);
				break;
			default:
				break;
			}
		};
	};
	
	
	
	/** 线程，获取所有窑信息数据 **/
	private Runnable kilnIsbnRunnable = new Runnable() {
		// Checks the kiln code on the thread started when kilnEdt loses focus. On Status 0 it
		// loads every KILNCODE into kilncodeList and compares kilncode1 with it. A match sets
		// kilnvalid and stores the code in the kiln preferences; a mismatch sends handler what 2.
		// A non-zero status goes to handler as what 3 with the server status and message, and any
		// exception as what 2.
		@Override
		public void run() {
				client = new WebClient();
				try {
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", loadKilncar_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					String result = client
							.doPost("http://" + ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.serverAction
									+ "/GetAllKilntInfo", js.toString(),
									"application/json");
					JSONObject j = new JSONObject(result);
					// The service wraps each reply in a d object that holds Status, Message and
					// Result. Result is itself JSON text, so it is parsed a second time.
					JSONObject j1 = (JSONObject) j.opt("d");
					int status = j1.optInt("Status");
					String message = j1.optString("Message");
					if (status == 0) {
						JSONArray jarray = null;
						String result1 = j1.optString("Result");
						jarray = new JSONArray(result1);
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jo = (JSONObject) jarray.opt(i);
							String kilncode = jo.optString("KILNCODE");
							kilncodeList.add(kilncode);
						}
						boolean b1=CommonUtil.CompareKilncode(kilncode1,kilncodeList);
						if(b1){
							kilnvalid=true;
							SharedPreferences.Editor editor = kilnshare.edit();
							editor.putString("kilncode", kilncode1);
							editor.commit();
						}else{
							kilnvalid=false;
							Message m=new Message();
							m.what=2;
							Bundle b=new Bundle();
							b.putString("message", "窑炉编码不正确");
							m.setData(b);
							handler.sendMessage(m);
						}
					}else{
						Message m=new Message();
						m.what=3;
						Bundle b=new Bundle();
						b.putInt("status", status);
						b.putString("message", message);
						m.setData(b);
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message m=new Message();
					m.what=2;
					Bundle b=new Bundle();
					b.putString("message","网络连接异常");
					m.setData(b);
					handler.sendMessage(m);
				} finally {
					// Placed in finally so the thread ends whether the request succeeded or
					// failed.
					Looper.myLooper().quit();
				}
		}
	};
	
	
	
	/**
	 * Main-thread handler for kiln car loading and kiln-code errors. Case 1 merges the goods
	 * already on the car; cases 2 and 3 clear the kiln field so a new code can be entered.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 关闭dialog,并将数据放入list中
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				// Once the car is accepted, the kiln and car fields are locked, so the pair cannot
				// change while barcodes are scanned against it.
				if(kilncarnovalid){
					kilnEdt.setEnabled(false);
					kilncarno.setEnabled(false);
				}
				// msg.obj carries the rows already on the car, each flagged original. Each row is
				// put at the front unless cartlist already contains an equal one, so repeated
				// lookups of the same car do not duplicate rows.
				if(msg.obj!=null){
					for(CartInfo c:(List<CartInfo>) msg.obj){
						if (!cartlist.contains(c)) {
							cartlist.add(0, c);
						}
					}
				}
				// Rebuilds the adapter and shows the total row count on the save button, originals
				// included. For example, 4 loaded rows show a count of 4 even though none of them
				// will be posted.
				if(cartlist!=null && cartlist.size()>0){
					adapter = new LoadKilnCarListMessageAdapter(LoadKilnCarActivity.this,cartlist);
					mListView.setAdapter(adapter);
					saveBtn.setText("保存(" + cartlist.size() + ")");
				}
				barcode.setEnabled(true);
				barcode.setText("");
				barcode.setFocusable(true);
				barcode.setFocusableInTouchMode(true);
				barcode.requestFocus();
				barcode.findFocus();
				barcode.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(barcode, 50);
				InputMethodManager im = (InputMethodManager) kilncarno.getContext()
				          .getSystemService(Context.INPUT_METHOD_SERVICE);

				// Hides the keyboard for whichever view has focus. getCurrentFocus is read after
				// the barcode field has requested focus.
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				          InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				Bundle b5=msg.getData();
				String message5=b5.getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				CustomToast.showToast(getApplicationContext(),message5, 2000);
				kilnEdt.setText("");
				kilnEdt.setFocusable(true);
				kilnEdt.requestFocus();
				break;
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				Bundle b2=msg.getData();
				int status2=b2.getInt("status");
				String message2=b2.getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				CommonUtil.showAlertDialog(status2, message2, LoadKilnCarActivity.this);
				kilnEdt.setText("");
				kilnEdt.setFocusable(true);
				kilnEdt.requestFocus();
				break;
			default:
				break;
			}
		};
	};
	
	
	/**获取所有窑车位置信息**/
	Handler kilnlocHandler=new Handler(){
		// Parses the position dictionary reply. On Status 0, each Result entry becomes a
		// KilnLocation whose key is DICTIONARYID read with optDouble, so an id of 7 is stored as
		// 7.0. The spinner receives a new adapter after each entry is added. Other statuses show a
		// dialog, and a malformed reply is only logged.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle b=msg.getData();
				String json=b.getString("kilnLocResult");
				ProcessDialogUtils.closeProgressDilog();
				try{
					JSONObject j=new JSONObject(json);
					JSONObject jobj=j.getJSONObject("d");
					int status=jobj.optInt("Status");
					String message=jobj.optString("Message");
					if(status==0){
						JSONArray jarray=null;
						String result=jobj.optString("Result");
						jarray=new JSONArray(result);
						for(int i=0;i<jarray.length();i++){
							JSONObject j1=jarray.optJSONObject(i);
							KilnLocation loc=new KilnLocation();
							loc.setKilnCarKey(String.valueOf(j1.optDouble("DICTIONARYID")));
							loc.setKilnCarValue(j1.optString("DICTIONARYVALUE"));
							kilnlocationList.add(loc);
							cartlocationAdapter = new KilnSpinnerAdapter(LoadKilnCarActivity.this,kilnlocationList);
							cartspinner.setAdapter(cartlocationAdapter);
							cartspinner.setPrompt("请选择窑车位置");
						}
					}else{
						CommonUtil.setDefault(2,getApplicationContext());
						CommonUtil.showAlertDialog(status, message, LoadKilnCarActivity.this);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			}
		};
	};
	
	/*保存标识*/
	Handler saveValidHandler=new Handler(){
		// Handles a save that failed before any reply arrived. It re-enables the save button,
		// which was disabled to block a second submission, and shows the message. The original
		// rows were removed before the request, so cartlist now holds only scanned rows.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				Bundle b=msg.getData();
				String message=b.getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			}
		};
	};
	
	/**保存结果**/
	Handler handler1=new Handler(){
		// Handles the AddWorkPiece reply. It re-enables saving and forgets the car details and
		// kilncarnovalid; in mode 1 it also forgets the worker check, so the next car must be
		// validated again. Once the reply parses, cartlist is emptied before Status is read, so
		// the rows leave the list whatever the outcome.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle b=msg.getData();
				String json=b.getString("saveKilnResult");
				ProcessDialogUtils.closeProgressDilog();
                if(collectType==1){
                	worknovalid=false;
                }
                saveBtn.setEnabled(true);
                kilncarId=0;
				kilnId=0;
				kilncode="";
				kilnName="";
				kilncarcode="";
				kilnCarName="";
				kilncarnovalid=false;
				try{
					JSONObject j=new JSONObject(json);
					JSONObject jobj=j.getJSONObject("d");
					int status=jobj.optInt("Status");
					String message=jobj.optString("Message");
					if(cartlist!=null && cartlist.size()>0){
						// removeAll with the list itself as argument empties it in place, and
						// notifyDataSetChanged then refreshes the view.
						cartlist.removeAll(cartlist);
						saveBtn.setText("保存(" + cartlist.size()+ ")");
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
					}
					// Status 0 also requires the out_errMsg of the first Result entry to be empty.
					// Any other text is a refusal, shown through showSaveKilncarAlertDialog
					// together with the fields it resets.
					if(status==0){
						JSONArray jarray=null;
						String result=jobj.optString("Result");
						jarray=new JSONArray(result);
						JSONObject j1=jarray.optJSONObject(0);
						String errmsg=j1.optString("out_errMsg");
						if(errmsg.equals("")){
							CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
							CommonUtil.playSound(getApplicationContext());
							kilnEdt.setEnabled(true);
							kilnEdt.setFocusable(true);
					        kilnEdt.setFocusableInTouchMode(true);
							// Focus returns to the first field of the next round: the worker
							// number in mode 1, the kiln car number otherwise.
							if(collectType==1){
								workno.setEnabled(true);
								workno.setText("");
								workno.setFocusable(true);
								workno.setFocusableInTouchMode(true);
								workno.requestFocus();
								workno.findFocus();
								workno.setFilters(new InputFilter[]{ new InputFilter() {
									@Override
									public CharSequence filter(CharSequence source, int start,
											int end, Spanned dest, int dstart, int dend) {
										return null;
									}
								}});
								kilncarno.setEnabled(true);
								kilncarno.setText("");
								kilncarno.setFocusable(true);
								kilncarno.setFocusableInTouchMode(true);
							}else{
								kilncarno.setEnabled(true);
								kilncarno.setText("");
								kilncarno.setFocusable(true);
								kilncarno.setFocusableInTouchMode(true);
								kilncarno.requestFocus();
								kilncarno.findFocus();
							}
							if(mHandler!=null){
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
						}else{
							CommonUtil.setDefault(2,getApplicationContext());
							CommonUtil.showSaveKilncarAlertDialog(status, errmsg, LoadKilnCarActivity.this,workno,kilnEdt,kilncarno,collectType);
							if(mHandler!=null){
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
						}
					}else{
						CommonUtil.setDefault(2,getApplicationContext());
						CommonUtil.showSaveKilncarAlertDialog(status, message, LoadKilnCarActivity.this,workno,kilnEdt,kilncarno,collectType);
						if(mHandler!=null){
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
					if(mHandler!=null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					CommonUtil.setDefault(2,getApplicationContext());
					CustomToast.showToast(getApplicationContext(), "保存结果解析异常", 2000);
				}
				break;
			}
		};
	};
	
	
	/**
	 * Checks one barcode against CheckBarcode for the current procedure, on a BarCoderThread. The
	 * raw reply and the barcode go to h as what 1, because h needs both. A failure goes to
	 * exceptionHandler as what 0, which reopens the barcode field.
	 */
	private class BarcodeRunnable implements Runnable{
		
		String barcode;
		Object obj;
		
		public BarcodeRunnable(String barcode,Object obj) {
			this.barcode=barcode;
			this.obj=obj;
		}

		@Override
		public void run() {
			// Holds the shared lock for the whole request, so it cannot overlap a SaveRunnable or
			// another barcode check.
			synchronized (obj) {
				try{
					client=new WebClient();
					JSONObject js=new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", loadKilncar_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("procedureID", procedureId);
					js.put("barcode", barcode);
					
					String result=client.doPost("http://"+ ServerAddress_ip + ":" + ServerAddress_duankou + 
							Constants.serverAction + "/CheckBarcode", js.toString(), "application/json");
							
					Message m=new Message();
					m.what=1;
					Bundle b=new Bundle();
					b.putString("barcodeResult", result);
					b.putString("barcode", barcode);
					m.setData(b);
					h.sendMessage(m);
				}catch(Exception e){
					e.printStackTrace();
					Message m=new Message();
					m.what=0;
					Bundle b=new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			}
			// Quits outside the lock, after the result or error message has been queued.
			Looper.myLooper().quit();
		}
	}
	
	
	/**线程，通过生产工号校验员工信息**/
		private class WorknoRunnable implements Runnable{
			
			/**
			 * Worker number to verify, trimmed by the caller. The runnable posts
			 * CheckProcedureUser with this number and the procedure id. The reply goes to
			 * worknoHandler as what 1, and a failure goes to exceptionHandler as what 1. The
			 * looper is quit later by worknoHandler or exceptionHandler through mHandler, not by
			 * this runnable.
			 */
			String workno;
			
			public WorknoRunnable(String workno) {
				super();
				this.workno = workno;
			}

			@Override
			public void run() {
				try{
					// Uses a local WebClient, while the other runnables assign the shared client
					// field.
					WebClient client=new WebClient();
					JSONObject js=new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", loadKilncar_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("procedureID", procedureId);
					js.put("procedureUserCode", workno);
					
					String result=client.doPost("http://" + ServerAddress_ip + ":"
							+ ServerAddress_duankou + Constants.serverAction + "/CheckProcedureUser", js.toString(), "application/json");
					
					Message m=new Message();
					m.what=1;
					Bundle b=new Bundle();
					b.putString("worknoResult", result);
					m.setData(b);
					worknoHandler.sendMessage(m);
					
				}catch(Exception e){
					Message m=new Message();
					m.what=1;
					Bundle b=new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			}
		}
		
		/**返回员工id结果**/
		Handler worknoHandler=new Handler(){
			// Reads the CheckProcedureUser reply. The worker is accepted when Result's ErrMsg
			// equals the text null; UserID, UserCode and UserName are then kept for new rows,
			// worknovalid is set and the other fields are reopened. Any other ErrMsg, or a
			// non-zero Status, clears worknovalid and shows a dialog that receives the fields to
			// reset. A parse error is passed to exceptionHandler as what 1.
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					String json=msg.getData().getString("worknoResult");
					try{
						JSONObject j=new JSONObject(json);
						JSONObject jo=j.getJSONObject("d");
						int status=jo.optInt("Status");
						String message=jo.optString("Message");
						if(status==0){
							String result=jo.optString("Result");
							JSONObject jresult=new JSONObject(result);
							String m=jresult.optString("ErrMsg");
							if(m.equals("null")){
								ProcessDialogUtils.closeProgressDilog();
								userId=jresult.optInt("UserID");
								usercode=jresult.optString("UserCode");
								username=jresult.optString("UserName");
								worknovalid=true;
								kilncarno.setEnabled(true);
								kilncarno.setFocusable(true);
								kilncarno.setFocusableInTouchMode(true);
								kilncarno.setFilters(new InputFilter[]{ new InputFilter() {
									@Override
									public CharSequence filter(CharSequence source, int start,
											int end, Spanned dest, int dstart, int dend) {
										return null;
									}
								}});
								kilnEdt.setEnabled(true);
								kilnEdt.setFocusable(true);
						        kilnEdt.setFocusableInTouchMode(true);
								String kilncode3=kilnEdt.getText().toString();
								// Focus skips the kiln field when it already holds a code, for
								// example one restored from the kiln preferences in onCreate.
								if(!TextUtils.isEmpty(kilncode3)){
									kilncarno.requestFocus();
									kilncarno.findFocus();
								}else{
									kilnEdt.requestFocus();
									kilnEdt.findFocus();
								}
								barcode.setEnabled(true);
								barcode.setFocusable(true);
								barcode.setFocusableInTouchMode(true);
								if(mHandler!=null){
									mHandler.removeCallbacksAndMessages(null);
									mHandler.getLooper().quit();
								}
							}else{
								ProcessDialogUtils.closeProgressDilog();
								worknovalid=false;
								CommonUtil.showKilncarWorkNoAlertDialog(status, m, LoadKilnCarActivity.this,workno,barcode,kilnEdt,kilncarno,collectType);
								CommonUtil.setDefault(2,getApplicationContext());
								if(mHandler!=null){
									mHandler.removeCallbacksAndMessages(null);
									mHandler.getLooper().quit();
								}
							}
						}else{
							ProcessDialogUtils.closeProgressDilog();
							if(mHandler!=null){
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							worknovalid=false;
							CommonUtil.showKilncarWorkNoAlertDialog(status, message, LoadKilnCarActivity.this,workno,barcode,kilnEdt,kilncarno,collectType);
							CommonUtil.setDefault(2,getApplicationContext());
						}
					}catch(JSONException je){
						if(mHandler!=null){
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						je.printStackTrace();
						Message em=new Message();
						em.what=1;
						Bundle eb=new Bundle();
						eb.putString("message","数据解析异常");
						em.setData(eb);
						exceptionHandler.sendMessage(em);
					}
					break;
				}
			};
		};
	
	
	/**
	 * 线程，根据窑车编号获取窑车信息
	 *
	 */
	private class KilncarnoRunnable implements Runnable{
		
		/**
		 * Full car code, built from the kiln code plus the last three car digits. The runnable
		 * makes two requests in sequence on one thread: CheckKilnCar resolves the car, then
		 * GetKilnCarGoodsByKilnCarID loads the goods already on it.
		 */
		String kilncarNo;
		
		public KilncarnoRunnable(String kilncarNo) {
			super();
			this.kilncarNo = kilncarNo;
		}

		@Override
		public void run() {
			try{
				client=new WebClient();
				JSONObject js=new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", loadKilncar_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("pProcedureId", procedureId);
				js.put("kilnCarCode", kilncarNo);
				js.put("modelType", modeltype);
				
				String result=client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction + "/CheckKilnCar", js.toString(), "application/json");
				JSONObject j=new JSONObject(result);
				JSONObject jo=(JSONObject) j.opt("d");
				int status=jo.optInt("Status");
				String message=jo.optString("Message");
				// The car is accepted only when Status is 0 and ErrMsg is empty; only the first
				// KilnCarInfos entry is used.
				if(status==0){
					String result1=jo.optString("Result");
					JSONObject js1=new JSONObject(result1);
					String m1=js1.optString("ErrMsg");
					if(m1.equals("")){
						info=new CartInfo();
						JSONArray ja=js1.optJSONArray("KilnCarInfos");
						JSONObject jo1=(JSONObject) ja.opt(0);
						// These fields are written here, on the background thread, and read later
						// by the main-thread barcode handler h, which copies them into each new
						// row.
						kilncarId=jo1.optInt("KilnCarID");
						info.setKilnCarId(String.valueOf(kilncarId));
						kilnId=jo1.optInt("KilnID");
						info.setKilnId(String.valueOf(kilnId));
						kilncode=jo1.optString("KilnCode");
						info.setKinCode(kilncode);
						kilnName=jo1.optString("KilnName");
						info.setKilnName(kilnName);
						kilncarcode=jo1.optString("KilnCarCode");
						info.setKilnCarCode(kilncarcode);
						kilnCarName=jo1.optString("KilnCarName");
						info.setKilnCarName(kilnCarName);
						maxGoodsCount=jo1.optInt("MaxGoodsNum");
						info.setMaxGoodsCount(maxGoodsCount);
						info.setKilnCarFlag("current");
						// Set before the goods request. If that request returns a non-zero status,
						// exceptionHandler clears the flag again under what 3.
						kilncarnovalid=true;
						//给下面的ListView 赋值
						client=new WebClient();
						JSONObject js2=new JSONObject();
						js2.put("accountCode", accountCode);
						js2.put("userCode", loadKilncar_userCode);
						js2.put("userPassword", password);
						js2.put("sessionKey", sessionkey);
						js2.put("KilnCarID", kilncarId);
						
						String result4=client.doPost("http://"+ ServerAddress_ip + 
								":" + ServerAddress_duankou + Constants.serverAction + 
								"/GetKilnCarGoodsByKilnCarID", js2.toString(),
								"application/json");
						JSONObject j5=new JSONObject(result4);
						JSONObject jo5=(JSONObject) j5.opt("d");
						int status5=jo5.optInt("Status");
						String message5=jo5.optString("Message");
						if(status5==0){
							List<CartInfo> loaded=new ArrayList<CartInfo>();
							String result5=jo5.optString("Result");
							JSONArray jarray5=new JSONArray(result5);
							if(jarray5!=null && jarray5.length()>0){
								for(int i=0;i<jarray5.length();i++){
									JSONObject jobj5=jarray5.optJSONObject(i);
									String barcode=jobj5.optString("BARCODE");
									String goodsCode=jobj5.optString("GOODSCODE");
									// Ids arrive as JSON numbers, are read with optDouble and
									// cast, so 12.0 becomes 12. These rows are flagged original,
									// so saving leaves them out.
									int userId=(int) jobj5.optDouble("USERID");
									String userCode=jobj5.optString("USERCODE");
									String userName=jobj5.optString("USERNAME");
									String kilncarName=jobj5.optString("KILNCARNAME");
									String kilncarCode=jobj5.optString("KILNCARCODE");
									int kilncarId=(int) jobj5.optDouble("KILNCARID");
									int kilnId=(int) jobj5.optDouble("KILNID");
									String kilnCode=jobj5.optString("KILNCODE");
									String kilnName=jobj5.optString("KILNNAME");
									String KilnCarPositionValue=jobj5.optString("DICTIONARYVALUE");
									String trademarkName=jobj5.optString("LOGONAME");
									
									CartInfo cartInfo=new CartInfo();
									cartInfo.setBarcode(barcode);
									cartInfo.setProductionCode(goodsCode);
									cartInfo.setUserId(String.valueOf(userId));
									cartInfo.setUserCode(userCode);
									cartInfo.setUserName(userName);
									cartInfo.setKilnId(String.valueOf(kilnId));
									cartInfo.setKinCode(kilnCode);
									cartInfo.setKilnName(kilnName);
									cartInfo.setKilnCarId(String.valueOf(kilncarId));
									cartInfo.setKilnCarCode(kilncarCode);
									cartInfo.setKilnCarName(kilncarName);
									cartInfo.setKilnCarValue(KilnCarPositionValue);
									cartInfo.setTrademarkName(trademarkName);
									cartInfo.setKilnCarFlag("original");
									cartInfo.setStatus("已装车");
									loaded.add(cartInfo);
								}
							}
							// The list travels in msg.obj rather than a Bundle. An empty list is
							// still sent, so handler still locks the car fields and opens the
							// barcode field.
							Message m=new Message();
							m.what=1;
							m.obj=loaded;
							handler.sendMessage(m);
						}else{
							Message m4=new Message();
							m4.what=3;
							Bundle b4=new Bundle();
							b4.putInt("status", status5);
							b4.putString("message", message5);
							m4.setData(b4);
							exceptionHandler.sendMessage(m4);
						}
					}else{
						kilncarnovalid=false;
						Message m4=new Message();
						m4.what=3;
						Bundle b4=new Bundle();
						b4.putInt("status", status);
						b4.putString("message", m1);
						m4.setData(b4);
						exceptionHandler.sendMessage(m4);
					}
				}else{
					kilncarnovalid=false;
					Message m5=new Message();
					m5.what=3;
					Bundle b4=new Bundle();
					b4.putInt("status", status);
					b4.putString("message", message);
					m5.setData(b4);
					exceptionHandler.sendMessage(m5);
				}
			}catch(Exception e){
				e.printStackTrace();
				Message m4=new Message();
				m4.what=2;
				Bundle b4=new Bundle();
				b4.putString("message","网络连接异常");
				m4.setData(b4);
				exceptionHandler.sendMessage(m4);
			}
		}
	}

	/**
	 * Reads the CheckBarcode reply for the barcode carried in the message. Status 0 with an empty
	 * out_errMsg adds a row. A non-empty out_errMsg shows a dialog when out_missFlag is 0, and
	 * otherwise opens MissingScanActivity with request code 101. A non-zero Status shows a dialog,
	 * and a parse error goes to exceptionHandler as what 0.
	 */
	Handler h=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle b=msg.getData();
				String json=b.getString("barcodeResult");
				String code=b.getString("barcode");
				ProcessDialogUtils.closeProgressDilog();
				try{
					JSONObject j=new JSONObject(json);
					JSONObject js=j.getJSONObject("d");
					int status=js.optInt("Status");
					String message=js.optString("Message");
					if(status==0){
						String result = js.optString("Result");
						 JSONArray ja = new JSONArray(result); 
	    				 JSONObject jobj = ja.optJSONObject(0);
	    				 String errmsg = jobj.optString("out_errMsg");
	    				 String missFlag = jobj.optString("out_missFlag");
	    				 if(errmsg.equals("")){
	    					 	// When both checks hold, a new CartInfo is filled from the worker
	    					 	// and car fields. Otherwise the existing info object is kept, and
	    					 	// only the barcode-specific fields below are overwritten.
	    					 	if (worknovalid && kilncarnovalid) {
									info = new CartInfo();
									info.setUserId(String.valueOf(userId));
									info.setUserCode(usercode);
									info.setUserName(username);
									info.setKilnCarId(String.valueOf(kilncarId));
									info.setKilnId(String.valueOf(kilnId));
									info.setKinCode(kilncode);
									info.setKilnName(kilnName);
									info.setKilnCarCode(kilncarcode);
									info.setKilnCarName(kilnCarName);
									info.setKilnCarFlag("current");
								}
								info.setBarcode(code);
								String goodscode = jobj
										.optString("out_goodsCode");
								info.setProductionCode(goodscode);

								String trademarkName = jobj
										.optString("out_logoName");
								info.setTrademarkName(trademarkName);
								barcodevalid = true;
								// A car position must be selected in the spinner; without one the
								// scan is dropped. An empty filter array removes every filter,
								// including the one that froze the field.
								KilnLocation kl = (KilnLocation) cartspinner
										.getSelectedItem();
								if (kl == null) {
									barcodevalid = false;
									barcode.setFilters(new InputFilter[0]);
									barcode.setEnabled(true);
									barcode.setText("");
									barcode.setFocusable(true);
									barcode.setFocusableInTouchMode(true);
									barcode.requestFocus();
									CommonUtil.BarcodeMaxLength(barcode, 50);
									CommonUtil.setDefault(2, getApplicationContext());
									CustomToast.showToast(getApplicationContext(), "请选择窑车位置", 2000);
									return;
								}
								info.setKilnCarKey(kl.getKilnCarKey());
								info.setKilnCarValue(kl.getKilnCarValue());
								//先判断本地集合中是否有相同的条码
								if (cartlist.size() > 0) {
									boolean b1=Removeduplicate.removeBarCode(code, cartlist);
									if(b1){
										ProcessDialogUtils.closeProgressDilog();
										barcode.setEnabled(true);
										barcode.setText("");
										barcode.setFocusable(true);
										barcode.setFocusableInTouchMode(true);
										barcode.requestFocus();
										barcode.findFocus();
										barcode.setFilters(new InputFilter[]{ new InputFilter() {
									    	@Override
									    	public CharSequence filter(CharSequence source, int start, int end,
									    			Spanned dest, int dstart, int dend) {
									    		return null;
									    	}
									    }});
										CommonUtil.BarcodeMaxLength(barcode, 50);
										CommonUtil.setDefault(2, getApplicationContext());
										CustomToast.showToast(getApplicationContext(), "条码"+code+"重复", 2000);
										return;
									}
								}
								// The newest row goes first. The adapter is created only if none
								// exists; otherwise it is refreshed.
								cartlist.add(0, info);
								if (adapter == null) {
									adapter = new LoadKilnCarListMessageAdapter(
											LoadKilnCarActivity.this, cartlist);
									mListView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								saveBtn.setText("保存("+ cartlist.size() + ")");
								barcode.setEnabled(true);
								barcode.setText("");
								barcode.setFocusable(true);
								barcode.setFocusableInTouchMode(true);
								barcode.requestFocus();
								barcode.findFocus();
								barcode.setFilters(new InputFilter[] { new InputFilter() {
									@Override
									public CharSequence filter( CharSequence source, int start, int end,
											Spanned dest,int dstart, int dend) {
										return null;
									}
								} });
								CommonUtil.BarcodeMaxLength(barcode, 50);
								InputMethodManager im = (InputMethodManager) barcode.getContext()
								          .getSystemService(Context.INPUT_METHOD_SERVICE);
								im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								          InputMethodManager.HIDE_NOT_ALWAYS);
								
								if(mHandler!=null){
									mHandler.removeCallbacksAndMessages(null);
									mHandler.getLooper().quit();
								}
	    				 }else{
	    					 barcodevalid = false;
	    					 if(missFlag.equals("0")){
		    					 CommonUtil.setDefault(2, getApplicationContext());
		 						 CommonUtil.showBarCodeAlertDialog(status, errmsg, LoadKilnCarActivity.this,barcode,null,null);
	    					 }else{
	    						 // The missing-scan screen receives the error text and the flag.
	    						 // onActivityResult reopens the barcode field when it returns
	    						 // result code 103 for request 101.
	    						 Intent intent=new Intent();
	    						 Bundle b1=new Bundle();
	    						 b1.putString("msg", errmsg);
	    						 b1.putString("missingFlag", missFlag);
	    						 intent.putExtras(b1);
	    						 intent.setClass(LoadKilnCarActivity.this, MissingScanActivity.class);
	    						 startActivityForResult(intent, 101);
	    					 }
		 				}
					}else{
						barcodevalid = false;
						CommonUtil.showBarCodeAlertDialog(status, message, LoadKilnCarActivity.this,barcode,null,null);
						CommonUtil.setDefault(2, getApplicationContext());
					}
				}catch(JSONException e){
					e.printStackTrace();
					Message em=new Message();
					em.what=0;
					Bundle eb=new Bundle();
					eb.putString("message","数据解析异常");
					em.setData(eb);
					exceptionHandler.sendMessage(em);
				}
				break;
			}
		};
	};
	
	
	/**
	 * Same upper-casing step for kilnEdt, driven by kilnH and kilnUpper.
	 */
	Runnable KilnCodeUpperCase=new Runnable() {
		@Override
		public void run() {
			kilnEdt.setText(kilnUpper.toUpperCase());
			kilnEdt.setSelection(kilnUpper.length());
	}};
	
	/**
	 * Same upper-casing step for the worker number field, driven by userH and userUpper.
	 */
	Runnable UpperCase=new Runnable() {
		@Override
		public void run() {
			workno.setText(userUpper.toUpperCase());
			workno.setSelection(userUpper.length());
	}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up the screen in a fixed order: views, the saved kiln code, Intent extras, stored
		// connection and login values, the position request, then listeners. getExtras is used
		// without a check, so the launching Intent must carry the extras. allListeners runs last
		// because mode 2 starts a worker check immediately, which needs the credentials loaded
		// above.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_cart);
		initView();
		kilnshare=getSharedPreferences("kiln",MODE_PRIVATE);
		// Upper-cased here because the watcher that upper-cases kilnEdt is not registered yet.
		String kilncode2=kilnshare.getString("kilncode", "").toUpperCase();
		if(!TextUtils.isEmpty(kilncode2)){
			kilnEdt.setText(kilncode2);
		}
		Bundle b=getIntent().getExtras();
		procedureId=b.getInt("procedureId");
		modeltype=b.getInt("modelType");
		procedureName=b.getString("procedureName");
		collectType=b.getInt("collectType");
		preferences=getSharedPreferences("user", MODE_PRIVATE);
		loadKilncar_userCode=preferences.getString("UserCode", "");
		ServerAddress_ip=preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou=preferences.getString("ServerAddress_duankou", "");
		accountCode=preferences.getString("AccountCode", "");
		password=preferences.getString("UserPassword", "");
		sessionkey=preferences.getString("SessionKey", "");
		functionCode=preferences.getString("functionCode", "");
		shuttlefunctionCode=preferences.getString("shuttlefunctionCode", "");
		if(collectType==1){
			workno.setSelectAllOnFocus(true);
			workno.setFocusable(true);
			workno.requestFocus();
			workno.findFocus();
		}
		ProcessDialogUtils.showProcessDialog(this);
		// The second argument is the thread priority. The thread ends itself in
		// kilncarLocationRunnable once the position list has been fetched.
		HandlerThread thread=new HandlerThread("KilncarLocThread", 5);
		thread.start();
		mHandler=new Handler(thread.getLooper());
		mHandler.post(kilncarLocationRunnable);
		title.setText(procedureName);
		search.setVisibility(View.VISIBLE);
		CommonUtil.BarcodeMaxLength(barcode, 50);
		allListeners();
	}
	
	
	
	/**
	 * Binds the views. Most inputs sit in a header view added to the list, so they scroll with the
	 * rows. The adapter is built on cartlist here, so later handlers can refresh it.
	 */
	private void initView(){
		saveBtn=(Button) findViewById(R.id.saveBtn);
		mListView = (ListView) findViewById(R.id.message_listview);
		View head=View.inflate(this, R.layout.load_kilncar_head_view, null);
		cartspinner = (Spinner) head.findViewById(R.id.cartloctxt);//窑车位置
		kilncarno = (EditText) head.findViewById(R.id.cartnotxt);//窑车
		// A raw numeric input type gives a number keyboard without limiting what can be entered,
		// so letters still reach the upper-casing watcher.
		kilncarno.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		barcode = (EditText) head.findViewById(R.id.barcodetxt);//条码
		barcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		workno = (EditText) head.findViewById(R.id.worknotxt);//员工
		title = (TextView) findViewById(R.id.title);
		back=(ImageButton) findViewById(R.id.left_img);
		search=(ImageView) findViewById(R.id.search);
		parent=(RelativeLayout) findViewById(R.id.parentlay);
		backtxt=(TextView) findViewById(R.id.back);
		kilnEdt=(EditText) head.findViewById(R.id.kilntxt);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(head);
		adapter=new LoadKilnCarListMessageAdapter(LoadKilnCarActivity.this, cartlist);
		mListView.setAdapter(adapter);
	}
	
	
	
	/**添加监听器**/
	private void allListeners(){
		backtxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Leaving the kiln field with text in it starts a kiln code check on its own thread.
		// kilncode1 is updated on every focus change, whether focus is gained or lost.
		kilnEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText e=(EditText) v;
				kilncode1=e.getText().toString().trim();
				if(!hasFocus && !TextUtils.isEmpty(kilncode1)){
					HandlerThread kilnThread = new HandlerThread("kilncarnoThread",5);
					kilnThread.start();
					new Handler(kilnThread.getLooper()).post(kilnIsbnRunnable);
				}
			}
		});
		kilnEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				kilnUpper=kilnEdt.getText().toString();
				// Posts one delayed upper-casing run per lowercase ASCII letter (codes 97 to 122,
				// a to z). For example, k1a posts twice, and both runs write the same latest text.
				for(int i=0;i<kilnUpper.length();i++){
					if(kilnUpper.charAt(i)+0>=97 && kilnUpper.charAt(i)+0<=122){
						kilnH.postDelayed(KilnCodeUpperCase, 300);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gives the menu the height left under the search view. Each tap builds a new
				// menu, which is shown at the bottom of the parent unless it is already showing.
				int height = parent.getHeight() - v.getHeight();
				// 显示出popupwindow
				popMenu = new MySimplePopMenu(LoadKilnCarActivity.this, height,
						modeltype,procedureName,procedureId);
				mPopupWindow = popMenu.getMenu();
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
					}
				}
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save requires, in this order, a worker number, a kiln code, a car number and an
				// accepted car. The first check that fails shows a toast and moves focus.
				String workNumber = workno.getText().toString();
				if(TextUtils.isEmpty(workNumber)){
					CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
					workno.setEnabled(true);
					workno.setFocusable(true);
					workno.setFocusableInTouchMode(true);
					workno.requestFocus();
					workno.findFocus();
					workno.setFilters(new InputFilter[]{ new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					}});
				}else{
					String kilncode=kilnEdt.getText().toString();
					if(TextUtils.isEmpty(kilncode)){
						CustomToast.showToast(getApplicationContext(), "窑炉编码不能为空", 2000);
					}else{
						String kilnCarNumber = kilncarno.getText().toString();
						if(TextUtils.isEmpty(kilnCarNumber)){
							CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
							kilncarno.setFocusable(true);
							kilncarno.requestFocus();
						}else{
							if (kilncarnovalid) {
								// Counts the rows loaded from the server. If every row is
								// original, including an empty list where 0 equals 0, there is
								// nothing to post. For example, 3 originals and 2 scans give size
								// 3 against 5 rows, so the save goes ahead and posts the 2 scans.
								int size=0;
								for(int i=0;i<cartlist.size();i++){
									CartInfo info=cartlist.get(i);
									if(info.getKilnCarFlag().equals("original")){
										size++;
									}
								}
								if(cartlist.size()==size){
									CustomToast.showToast(getApplicationContext(), "没有可提交的窑车数据", 2000);
									return;
								}
								/** 如果数据较大，效率低 **/
								Iterator<CartInfo> listIterator = cartlist.iterator();
								// Originals are removed from cartlist itself before posting, so
								// SaveRunnable can serialize the whole list.
								while (listIterator.hasNext()) {
									CartInfo info = listIterator.next();
									if (info.getKilnCarFlag().equals("original")) {
										listIterator.remove();
									}
								}
								ProcessDialogUtils.showProcessDialog(LoadKilnCarActivity.this);
								// The button's enabled state doubles as an in-flight guard. It is
								// disabled here and re-enabled only by handler1 or
								// saveValidHandler.
								if (saveBtn.isEnabled()) {
									saveBtn.setEnabled(false);
									thread = new HandlerThread("SaveThread",5);
									thread.start();
									mHandler = new Handler(thread.getLooper());
									SaveRunnable saveRunnable=new SaveRunnable(obj);
									mHandler.post(saveRunnable);
								}
							} else {
								CustomToast.showToast(getApplicationContext(), "请在窑炉车号输入框内按回车键验证窑炉车号", 2000);
								kilncarno.setFocusable(true);
								kilncarno.requestFocus();
							}
						}
					}
				}
			}
		});
		/***生产工号输入框加监听事件***/
		if (collectType == 1) {
			// Checks the worker number when the field loses focus. Text that contains a newline is
			// left to the text watcher below, which handles scanner input ending in a newline.
			workno.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					EditText e = (EditText) v;
					String Workno = e.getText().toString();
					if(!Workno.contains("\n")){
						if (!hasFocus && !TextUtils.isEmpty(Workno)) {
							ProcessDialogUtils.showProcessDialog(LoadKilnCarActivity.this);
							Workno=Workno.trim();
							workno.setEnabled(false);
							workno.setFocusable(false);
							// This filter rejects inserts, because a non-empty source returns
							// empty text. It also rejects deletions, because an empty source
							// returns the text being removed. The field is frozen while the check
							// runs; filters that return null undo this.
							workno.setFilters(new InputFilter[]{ new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source, int start, int end,
										Spanned dest, int dstart, int dend) {
									return source.length() < 1 ? dest.subSequence(dstart,
											dend) : "";
								}
							}});
							kilnEdt.setEnabled(false);
							kilnEdt.setFocusable(false);
							kilncarno.setEnabled(false);
							kilncarno.setFocusable(false);
							kilncarno.setFilters(new InputFilter[]{ new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source, int start, int end,
										Spanned dest, int dstart, int dend) {
									return source.length() < 1 ? dest.subSequence(dstart,
											dend) : "";
								}
							}});
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFocusableInTouchMode(false);
							thread = null;
							// Each request gets a fresh HandlerThread, and mHandler points at it
							// so the result handler can stop it.
							thread = new HandlerThread("WorknoThread",5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							WorknoRunnable worknoRunnable = new WorknoRunnable(Workno);
							mHandler.post(worknoRunnable);
						}
					}
				}
			});
			workno.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					userUpper=workno.getText().toString();
					// Same per-letter upper-casing for the worker field.
					for(int i=0;i<userUpper.length();i++){
						if(userUpper.charAt(i)+0>=97 && userUpper.charAt(i)+0<=122){
							userH.postDelayed(UpperCase, 300);
						}
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					
					// A trailing newline from a scanner triggers the check. trim strips the
					// newline at either end before the number is sent.
					if(workno.getText().toString().contains("\n")){
						ProcessDialogUtils.showProcessDialog(LoadKilnCarActivity.this);
						String Workno = workno.getText().toString().trim().replace("\\n", "");
						workno.setEnabled(false);
						workno.setFocusable(false);
						workno.setFilters(new InputFilter[]{ new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								return source.length() < 1 ? dest.subSequence(dstart,
										dend) : "";
							}
						}});
						kilnEdt.setEnabled(false);
						kilnEdt.setFocusable(false);
						kilncarno.setEnabled(false);
						kilncarno.setFocusable(false);
						kilncarno.setFilters(new InputFilter[]{ new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								return source.length() < 1 ? dest.subSequence(dstart,
										dend) : "";
							}
						}});
						barcode.setEnabled(false);
						barcode.setFocusable(false);
						barcode.setFocusableInTouchMode(false);
						thread = null;
						thread = new HandlerThread("WorknoThread",5);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						WorknoRunnable worknoRunnable = new WorknoRunnable(Workno);
						mHandler.post(worknoRunnable);
					}
				}
			});
		} else if (collectType == 2) {
			// Mode 2: the stored sign-in user code becomes the worker number. The field is frozen
			// and checked at once, and the result arrives in worknoHandler.
			workno.setText(loadKilncar_userCode);
			String Workno=workno.getText().toString().trim();
			workno.setEnabled(false);
			workno.setFocusable(false);
			workno.setFilters(new InputFilter[]{ new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end,
						Spanned dest, int dstart, int dend) {
					return source.length() < 1 ? dest.subSequence(dstart,
							dend) : "";
				}
			}});
			ProcessDialogUtils.showProcessDialog(LoadKilnCarActivity.this);
			thread = null;
			thread = new HandlerThread("WorknoThread",5);
			thread.start();
			mHandler = null;
			mHandler = new Handler(thread.getLooper());
			WorknoRunnable worknoRunnable = new WorknoRunnable(Workno);
			mHandler.post(worknoRunnable);
		}
		/** 给窑车号输入框加监听事件 **/
		kilncarno.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's next action starts a car lookup. Every lookup first empties
				// cartlist, so rows from the previous car disappear even if this lookup is
				// refused.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					kiln=kilncarno.getText().toString().trim();
					kilncode1=kilnEdt.getText().toString();
					if(cartlist!=null && cartlist.size()>0){
						cartlist.removeAll(cartlist);
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
					}
					if(!TextUtils.isEmpty(kiln) && !TextUtils.isEmpty(kilncode1)){
						// Keeps the last three characters. For example, kiln code K2 with car
						// entry 00157 gives 157 and car code K2157; an entry of 7 stays 7 and
						// gives K27.
						if(kiln.length()>3){
							kiln=kiln.substring(kiln.length()-3,kiln.length());
						}
						String CarNo=new StringBuilder(kilncode1).append(kiln).toString();
						ProcessDialogUtils.showProcessDialog(LoadKilnCarActivity.this);
						thread = null;
						thread = new HandlerThread("kilncarnoThread", 5);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						KilncarnoRunnable kilncarnoRunnable = new KilncarnoRunnable(CarNo);
						mHandler.post(kilncarnoRunnable);						
					}
				}
				// Returns false, so the default handling of the action still runs.
				return false;
			}
		});
		/** 给条码输入框加监听事件**/
		barcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// A scanner that ends its input with a newline submits the barcode. The checks run
				// in a fixed order: worker number, worker check, kiln code, car number, car check.
				// The first failure shows a toast and moves focus.
				if(barcode.getText().toString().contains("\n")){
					String workNumber = workno.getText().toString();
					if(TextUtils.isEmpty(workNumber)){
						CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
						workno.setEnabled(true);
						workno.setFocusable(true);
						workno.setFocusableInTouchMode(true);
						workno.requestFocus();
						workno.findFocus();
						workno.setFilters(new InputFilter[]{ new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
						barcode.setText("");
					}else{
						if(!worknovalid){
							CustomToast.showToast(getApplicationContext(), "请验证生产工号", 2000);
							workno.setEnabled(true);
							workno.setFocusable(true);
							workno.setFocusableInTouchMode(true);
							workno.requestFocus();
							workno.findFocus();
							workno.setFilters(new InputFilter[]{ new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source, int start, int end,
										Spanned dest, int dstart, int dend) {
									return null;
								}
							}});
							barcode.setText("");
						}else{
							kilncode1=kilnEdt.getText().toString();
							if(TextUtils.isEmpty(kilncode1)){
								CustomToast.showToast(getApplicationContext(), "窑炉编码不能为空", 2000);
								kilnEdt.setFocusable(true);
								kilnEdt.requestFocus();
							}else{
								String kilncarNo = kilncarno.getText().toString().trim();
								if(TextUtils.isEmpty(kilncarNo)){
									CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
									kilncarno.setFocusable(true);
									kilncarno.requestFocus();
								}else{
									if(!kilncarnovalid){
										CustomToast.showToast(getApplicationContext(), "请在窑炉车号输入框内按回车键验证窑炉车号", 2000);
										kilncarno.setFocusable(true);
										kilncarno.requestFocus();
									}else{
										ProcessDialogUtils.showProcessDialog(LoadKilnCarActivity.this);
										// replaceAll takes a regex here, so \n matches a real
										// newline and removes it anywhere in the text.
										String code =barcode.getText().toString().trim().replaceAll("\\n", "");
										barcode.setEnabled(false);
										barcode.setFocusable(false);
										barcode.setFilters(new InputFilter[]{ new InputFilter() {
											@Override
											public CharSequence filter(CharSequence source, int start,int end,
													Spanned dest, int dstart, int dend) {
												return source.length() < 1 ? dest.subSequence(dstart,dend) : "";
											}
										}});
										if(cartlist.size()>0){
											// A true result from removeBarCode marks the code as
											// already listed. The field is reopened and nothing is
											// sent.
											boolean b1=Removeduplicate.removeBarCode(code, cartlist);
											if(b1){
												ProcessDialogUtils.closeProgressDilog();
												barcode.setEnabled(true);
												barcode.setText("");
												barcode.setFocusable(true);
												barcode.setFocusableInTouchMode(true);
												barcode.requestFocus();
												barcode.findFocus();
												barcode.setFilters(new InputFilter[]{ new InputFilter() {
											    	@Override
											    	public CharSequence filter(CharSequence source, int start, int end,
											    			Spanned dest, int dstart, int dend) {
											    		return null;
											    	}
											    }});
												CommonUtil.BarcodeMaxLength(barcode, 50);
												CommonUtil.setDefault(2, getApplicationContext());
												CustomToast.showToast(getApplicationContext(), "条码"+code+"重复", 2000);
												return;
											}
										}
										// Capacity counts every row in cartlist, originals
										// included. With MaxGoodsNum 20 and 20 rows, the next scan
										// is refused before any request is made.
										if(maxGoodsCount>0){
											if(cartlist.size()==maxGoodsCount){
												ProcessDialogUtils.closeProgressDilog();
												barcode.setEnabled(true);
												barcode.setText("");
												barcode.setFocusable(true);
												barcode.setFocusableInTouchMode(true);
												barcode.requestFocus();
												barcode.findFocus();
												barcode.setFilters(new InputFilter[]{ new InputFilter() {
											    	@Override
											    	public CharSequence filter(CharSequence source, int start, int end,
											    			Spanned dest, int dstart, int dend) {
											    		return null;
											    	}
											    }});
												CommonUtil.BarcodeMaxLength(barcode, 50);
												CommonUtil.setDefault(2, getApplicationContext());
												CustomToast.showToast(getApplicationContext(), "此窑车已达到最大装载量",2000);
												return;
											}
										}
										thread=null;
										// Starts the barcode check on its own thread; the reply
										// reaches h.
										thread=new HandlerThread("BarCoderThread",5);
										thread.start();
										mHandler=null;
										mHandler=new Handler(thread.getLooper());
										BarcodeRunnable barcodeRunnable=new BarcodeRunnable(code,obj);
										mHandler.post(barcodeRunnable);
									}
								}
								
							}
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				barcodeUpper=barcode.getText().toString();
				for(int i=0;i<barcodeUpper.length();i++){
					if(barcodeUpper.charAt(i)+0>=97 && barcodeUpper.charAt(i)+0<=122){
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}
		});
		/*** 给添加条码的输入框加监听事件 ***/
		barcode.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// The keyboard's go action runs the same checks as a scanned newline and also
				// rejects an empty barcode. It returns true in every case, so the action is always
				// consumed.
				if(actionId==EditorInfo.IME_ACTION_GO){
					String workNumber = workno.getText().toString();
					if(TextUtils.isEmpty(workNumber)){
						CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
						workno.setEnabled(true);
						workno.setFocusable(true);
						workno.setFocusableInTouchMode(true);
						workno.requestFocus();
						workno.findFocus();
						workno.setFilters(new InputFilter[]{ new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
					}else{
						if(!worknovalid){
							CustomToast.showToast(getApplicationContext(), "请验证生产工号", 2000);
							workno.setEnabled(true);
							workno.setFocusable(true);
							workno.setFocusableInTouchMode(true);
							workno.requestFocus();
							workno.findFocus();
							workno.setFilters(new InputFilter[]{ new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source, int start, int end,
										Spanned dest, int dstart, int dend) {
									return null;
								}
							}});
						}else{
							kilncode1=kilnEdt.getText().toString();
							if(TextUtils.isEmpty(kilncode1)){
								CustomToast.showToast(getApplicationContext(), "窑炉编码不能为空", 2000);
								kilnEdt.setFocusable(true);
								kilnEdt.requestFocus();
							}else{
								String kilncarNo = kilncarno.getText().toString().trim();
								if(TextUtils.isEmpty(kilncarNo)){
									CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
									kilncarno.setFocusable(true);
									kilncarno.requestFocus();
								}else{
									if(!kilncarnovalid){
										CustomToast.showToast(getApplicationContext(), "请在窑炉车号输入框内按回车键验证窑炉车号", 2000);
										kilncarno.setFocusable(true);
										kilncarno.requestFocus();
									}else{
										String code=barcode.getText().toString().trim();
										if(TextUtils.isEmpty(code)){
											CustomToast.showToast(getApplicationContext(), "条码不能为空", 2000);
											barcode.setEnabled(true);
											barcode.setText("");
											barcode.setFocusable(true);
											barcode.setFocusableInTouchMode(true);
											barcode.requestFocus();
											barcode.findFocus();
											barcode.setFilters(new InputFilter[]{ new InputFilter() {
										    	@Override
										    	public CharSequence filter(CharSequence source, int start, int end,
										    			Spanned dest, int dstart, int dend) {
										    		return null;
										    	}
										    }});
											CommonUtil.BarcodeMaxLength(barcode, 50);
										}else{
											ProcessDialogUtils.showProcessDialog(LoadKilnCarActivity.this);
											barcode.setEnabled(false);
											barcode.setFocusable(false);
											barcode.setFilters(new InputFilter[]{ new InputFilter() {
												@Override
												public CharSequence filter(CharSequence source, int start, int end,
														Spanned dest, int dstart, int dend) {
													return source.length() < 1 ? dest.subSequence(dstart,
															dend) : "";
												}
											}});
											
											// Duplicate and capacity checks run before the
											// request, so a refused scan never reaches the server.
											if(cartlist.size()>0){
												boolean b=Removeduplicate.removeBarCode(code, cartlist);
												if(b){
													ProcessDialogUtils.closeProgressDilog();
													barcode.setEnabled(true);
													barcode.setText("");
													barcode.setFocusable(true);
													barcode.setFocusableInTouchMode(true);
													barcode.requestFocus();
													barcode.findFocus();
													barcode.setFilters(new InputFilter[]{ new InputFilter() {
												    	@Override
												    	public CharSequence filter(CharSequence source, int start, int end,
												    			Spanned dest, int dstart, int dend) {
												    		return null;
												    	}
												    }});
													CommonUtil.BarcodeMaxLength(barcode, 50);
													CommonUtil.setDefault(2, getApplicationContext());
													CustomToast.showToast(getApplicationContext(), "条码"+code+"重复", 2000);
													return true;
												}
											}
											if(maxGoodsCount>0){
												if(cartlist.size()==maxGoodsCount){
													ProcessDialogUtils.closeProgressDilog();
													barcode.setEnabled(true);
													barcode.setText("");
													barcode.setFocusable(true);
													barcode.setFocusableInTouchMode(true);
													barcode.requestFocus();
													barcode.findFocus();
													barcode.setFilters(new InputFilter[]{ new InputFilter() {
												    	@Override
												    	public CharSequence filter(CharSequence source, int start, int end,
												    			Spanned dest, int dstart, int dend) {
												    		return null;
												    	}
												    }});
													CommonUtil.BarcodeMaxLength(barcode, 50);
													CommonUtil.setDefault(2, getApplicationContext());
													CustomToast.showToast(getApplicationContext(), "此窑车已达到最大装载量",2000);
													return true;
												}
											}
											thread=new HandlerThread("BarCoderThread",5);
											thread.start();
											mHandler=new Handler(thread.getLooper());
											BarcodeRunnable barcodeRunnable=new BarcodeRunnable(code,obj);
											mHandler.post(barcodeRunnable);
										}
									}
								}
							}
						}
					}
				}
				return true;
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 101 is the missing-scan screen; result 103 reopens the barcode field for the
		// next scan.
		if(requestCode==101 && resultCode==103){
			barcode.setEnabled(true);
			barcode.setText("");
			barcode.setFocusable(true);
			barcode.setFocusableInTouchMode(true);
			barcode.requestFocus();
			barcode.findFocus();
			barcode.setFilters(new InputFilter[]{ new InputFilter() {
		    	@Override
		    	public CharSequence filter(CharSequence source, int start, int end,
		    			Spanned dest, int dstart, int dend) {
		    		return null;
		    	}
		    }});
			CommonUtil.BarcodeMaxLength(barcode, 50);
		}
		// Request 102 returns a scan result in the extra named result. It is written into
		// whichever EditText has focus, and that field's id decides what happens next. If no
		// EditText has focus, the result is dropped.
		if(requestCode==102 && resultCode==Activity.RESULT_OK){
			String scanResult=intent.getExtras().getString("result");
			View rootview=this.getWindow().getDecorView();
			View focusView=rootview.findFocus();
			if(!(focusView instanceof EditText)){
				return;
			}
			EditText v=(EditText) focusView;
			int id=v.getId();
			v.setText(scanResult);
			v.setSelection(scanResult.length());
			switch (id) {
			// Freezes all fields and verifies the scanned worker number, as the focus listener
			// does.
			case R.id.worknotxt:
				ProcessDialogUtils.showProcessDialog(LoadKilnCarActivity.this);
				String wocode=v.getText().toString();
				workno.setEnabled(false);
				workno.setFocusable(false);
				workno.setFilters(new InputFilter[]{ new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
						return source.length() < 1 ? dest.subSequence(dstart,dend) : "";
					}
				}});
				kilnEdt.setEnabled(false);
				kilnEdt.setFocusable(false);
				kilncarno.setEnabled(false);
				kilncarno.setFocusable(false);
				barcode.setEnabled(false);
				barcode.setFocusable(false);
				barcode.setFocusableInTouchMode(false);
					thread=null;
					thread=new HandlerThread("WorknoThread",5);
					thread.start();
					mHandler=null;
					mHandler=new Handler(thread.getLooper());
					WorknoRunnable worknoRunnable=new WorknoRunnable(wocode);
					mHandler.post(worknoRunnable);
				break;
			case R.id.barcodetxt:
				String code=v.getText().toString();
				barcode.setEnabled(false);
				barcode.setFocusable(false);
				barcode.setFilters(new InputFilter[]{ new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
							int dstart, int dend) {
						return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
					}
				}});
				// Scanned barcodes must pass CommonUtil.isNumber; a code that fails is cleared and
				// reported.
				boolean isnum=CommonUtil.isNumber(code);
				if(!isnum){
					CommonUtil.setDefault(2,getApplicationContext());
					CustomToast.showToast(getApplicationContext(),code+"格式不匹配", 2000);
					barcode.setEnabled(true);
					barcode.setText("");
					barcode.setFocusable(true);
					barcode.setFocusableInTouchMode(true);
					barcode.requestFocus();
					barcode.findFocus();
					barcode.setFilters(new InputFilter[]{ new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					}});
					CommonUtil.BarcodeMaxLength(barcode, 50);
					InputMethodManager im = (InputMethodManager) barcode.getContext()
					          .getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					          InputMethodManager.HIDE_NOT_ALWAYS);
				}else{
					// Without an accepted worker, the barcode is dropped and focus moves to the
					// worker field. With an accepted worker but no accepted car, focus moves to
					// the car field instead.
					if(!worknovalid){
						barcode.setFilters(new InputFilter[0]);
						barcode.setEnabled(true);
						barcode.setText("");
						barcode.setFocusable(true);
						barcode.setFocusableInTouchMode(true);
						CommonUtil.BarcodeMaxLength(barcode, 50);
						CustomToast.showToast(getApplicationContext(), "请验证生产工号", 2000);
						workno.setEnabled(true);
						workno.setFocusable(true);
						workno.setFocusableInTouchMode(true);
						workno.requestFocus();
					}else if(kilncarnovalid){
						ProcessDialogUtils.showProcessDialog(LoadKilnCarActivity.this);
					//先判断本地集合中是否有相同的条码
						if(cartlist.size()>0){
							boolean b=Removeduplicate.removeBarCode(code, cartlist);
							if(b){
								ProcessDialogUtils.closeProgressDilog();
								barcode.setEnabled(true);
								barcode.setText("");
								barcode.setFocusable(true);
								barcode.setFocusableInTouchMode(true);
								barcode.requestFocus();
								barcode.findFocus();
								barcode.setFilters(new InputFilter[]{ new InputFilter() {
									@Override
									public CharSequence filter(CharSequence source, int start, int end,
											Spanned dest, int dstart, int dend) {
										return null;
									}
								}});
								CommonUtil.BarcodeMaxLength(barcode, 50);
								InputMethodManager im = (InputMethodManager) barcode.getContext()
								          .getSystemService(Context.INPUT_METHOD_SERVICE);
				
								im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								          InputMethodManager.HIDE_NOT_ALWAYS);
								CommonUtil.setDefault(2, getApplicationContext());
								// Duplicates are reported by a dialog in mode 2 and by a toast in
								// mode 1.
								if(collectType==2){
									CommonUtil.showRepeatDialog("条码"+code+"重复", LoadKilnCarActivity.this);
								}else if(collectType==1){
									CustomToast.showToast(getApplicationContext(), "条码"+code+"重复", 2000);
								}
								return;
							}
						}
						thread=null;
						thread=new HandlerThread("BarCoderThread",5);
						thread.start();
						mHandler=null;
						mHandler=new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable=new BarcodeRunnable(code,obj);
						mHandler.post(barcodeRunnable);
					}else{
						CustomToast.showToast(getApplicationContext(), "请在车号输入框内按回车键验证窑车号", 1000);
						kilncarno.setFocusable(true);
						kilncarno.requestFocus();
					}
				}
				break;
			}
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume up and volume down both act as a save key and run the same checks as the save
		// button. Only the first event of a held key (repeat count 0) is acted on. b starts as
		// true, so both volume keys are always consumed and never change the volume; other keys
		// get the default handling.
		boolean b=true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if(event.getRepeatCount()==0){
				String workNumber = workno.getText().toString();
				if(TextUtils.isEmpty(workNumber)){
					CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
					workno.setEnabled(true);
					workno.setFocusable(true);
					workno.setFocusableInTouchMode(true);
					workno.requestFocus();
					workno.findFocus();
					workno.setFilters(new InputFilter[]{ new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					}});
					return true;
				}else{
					if(!worknovalid){
						CustomToast.showToast(getApplicationContext(), "请验证生产工号", 2000);
						workno.setEnabled(true);
						workno.setFocusable(true);
						workno.setFocusableInTouchMode(true);
						workno.requestFocus();
						workno.findFocus();
						workno.setFilters(new InputFilter[]{ new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
						return true;
					}else{
						String kilnCode=kilnEdt.getText().toString().trim();
						if(TextUtils.isEmpty(kilnCode)){
							CustomToast.showToast(getApplicationContext(), "窑炉编码不能为空", 2000);
							kilnEdt.setFocusable(true);
							kilnEdt.requestFocus();
							return true;
						}else{
							String kilnCarNumber = kilncarno.getText().toString();
							if(TextUtils.isEmpty(kilnCarNumber)){
								CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
								kilncarno.setFocusable(true);
								kilncarno.requestFocus();
								return true;
							}else{
								if (kilncarnovalid) {
									int size=0;
									for(int i=0;i<cartlist.size();i++){
										CartInfo info=cartlist.get(i);
										if(info.getKilnCarFlag().equals("original")){
											size++;
										}
									}
									if(cartlist.size()==size){
										CustomToast.showToast(getApplicationContext(), "没有可提交的窑车数据", 2000);
										return true;
									}
								 	/** 如果数据较大，效率低 **/
									Iterator<CartInfo> listIterator = cartlist.iterator();
									while (listIterator.hasNext()) {
										CartInfo info = listIterator.next();
										if (info.getKilnCarFlag().equals("original")) {
											listIterator.remove();
										}
									}
									ProcessDialogUtils.showProcessDialog(LoadKilnCarActivity.this);
									if (saveBtn.isEnabled()) {
										saveBtn.setEnabled(false);
										thread = new HandlerThread("SaveThread",5);
										thread.start();
										mHandler = new Handler(thread.getLooper());
										SaveRunnable saveRunnable=new SaveRunnable(obj);
										mHandler.post(saveRunnable);
									}
								}else {
									CustomToast.showToast(getApplicationContext(), "请在窑炉车号输入框内按回车键验证窑炉车号", 2000);
									kilncarno.setFocusable(true);
									kilncarno.requestFocus();
									return true;
								}
							}
						}
					}
				}
			}
			break;
		// Same save sequence as volume up.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(event.getRepeatCount()==0){
				String workNumber = workno.getText().toString();
				if(TextUtils.isEmpty(workNumber)){
					CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
					workno.setEnabled(true);
					workno.setFocusable(true);
					workno.setFocusableInTouchMode(true);
					workno.requestFocus();
					workno.findFocus();
					workno.setFilters(new InputFilter[]{ new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					}});	
					return true;
				}else{
					if(!worknovalid){
						CustomToast.showToast(getApplicationContext(), "请验证生产工号", 2000);
						workno.setEnabled(true);
						workno.setFocusable(true);
						workno.setFocusableInTouchMode(true);
						workno.requestFocus();
						workno.findFocus();
						workno.setFilters(new InputFilter[]{ new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
						return true;
					}else{
						String kilnCode=kilnEdt.getText().toString().trim();
						if(TextUtils.isEmpty(kilnCode)){
							CustomToast.showToast(getApplicationContext(), "窑炉编码不能为空", 2000);
							kilnEdt.setFocusable(true);
							kilnEdt.requestFocus();
							return true;
						}else{
							String kilnCarNumber = kilncarno.getText().toString();
							if(TextUtils.isEmpty(kilnCarNumber)){
								CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
								kilncarno.setFocusable(true);
								kilncarno.requestFocus();
								return true;
							}else{
								if(kilncarnovalid){
									int size=0;
									for(int i=0;i<cartlist.size();i++){
										CartInfo info=cartlist.get(i);
										if(info.getKilnCarFlag().equals("original")){
											size++;
										}
									}
									if(cartlist.size()==size){
										CustomToast.showToast(getApplicationContext(), "没有可提交的窑车数据", 2000);
										return true;
									}
								 	/** 如果数据较大，效率低 **/
									Iterator<CartInfo> listIterator = cartlist.iterator();
									while (listIterator.hasNext()) {
										CartInfo info = listIterator.next();
										if (info.getKilnCarFlag().equals("original")) {
											listIterator.remove();
										}
									}
									ProcessDialogUtils.showProcessDialog(LoadKilnCarActivity.this);
									if (saveBtn.isEnabled()) {
										saveBtn.setEnabled(false);
										thread = new HandlerThread("SaveThread",5);
										thread.start();
										mHandler = new Handler(thread.getLooper());
										SaveRunnable saveRunnable=new SaveRunnable(obj);
										mHandler.post(saveRunnable);
									}
								}else {
									CustomToast.showToast(getApplicationContext(), "请在窑炉车号输入框内按回车键验证窑炉车号", 2000);
									kilncarno.setFocusable(true);
									kilncarno.requestFocus();
									return true;
								}
							}
						}
					}
				}
			}
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}
	
	
	
	/**线程，保存数据**/
private class SaveRunnable implements Runnable{
	/**
	 * Lock object shared with BarcodeRunnable. SaveRunnable serializes cartlist, which by now
	 * holds only scanned rows, into productionDataEntitys and posts it to AddWorkPiece. The reply
	 * goes to handler1 as what 1, and any exception goes to saveValidHandler as what 0.
	 */
	Object obj;
	
	public SaveRunnable(Object obj) {
		super();
		this.obj = obj;
	}

	@Override
	public void run() {
		synchronized (obj) {
		try {
			client = new WebClient();
			JSONObject js = new JSONObject();
			js.put("accountCode", accountCode);
			js.put("userCode", loadKilncar_userCode);
			js.put("userPassword", password);
			js.put("sessionKey", sessionkey);
			js.put("procedureID", procedureId);
			JSONArray ja = new JSONArray();
			// Rows are sent in list order, newest scan first.
			for (CartInfo entity : cartlist) {
				JSONObject jo = new JSONObject();
				// Ids are stored as text and parsed back. A non-numeric id throws
				// NumberFormatException, which the catch below reports as a save failure.
				jo.put("KilnID", Integer.parseInt(entity.getKilnId()));
				jo.put("KilnCode", entity.getKinCode());
				jo.put("KilnName", entity.getKilnName());
				jo.put("KilnCarID", Integer.parseInt(entity.getKilnCarId()));
				jo.put("KilnCarCode", entity.getKilnCarCode());
				jo.put("KilnCarName", entity.getKilnCarName());
				// The position key was written by String.valueOf on a double, for example 7.0, so
				// it is parsed as a double rather than an int.
				jo.put("KilnCarPosition", Double.parseDouble(entity.getKilnCarKey()));
				jo.put("Barcode", entity.getBarcode());
				jo.put("UserID", Integer.parseInt(entity.getUserId()));
				jo.put("UserCode", entity.getUserCode());
				jo.put("UserName", entity.getUserName());
				ja.put(jo);
			}
			js.put("productionDataEntitys", ja);
			String result = client.doPost("http://" + ServerAddress_ip + ":"
					+ ServerAddress_duankou + Constants.serverAction
					+ "/AddWorkPiece", js.toString(), "application/json");
			
			Message m=new Message();
			m.what=1;
			Bundle b=new Bundle();
			b.putString("saveKilnResult", result);
			m.setData(b);
			handler1.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
			Message m=new Message();
			m.what=0;
			Bundle b=new Bundle();
			b.putString("message", "网络连接异常");
			m.setData(b);
			saveValidHandler.sendMessage(m);
		}	
		}
		// Quits outside the lock, after the reply or failure message has been queued.
		Looper.myLooper().quit();
	}
	
}
	

@Override
protected void onDestroy() {
	// Clears and quits the looper that mHandler points at, which belongs to the most recently
	// started request thread.
	if(mHandler!=null){
		mHandler.removeCallbacksAndMessages(null);
		mHandler.getLooper().quit();
	}
	super.onDestroy();
}

@Override
public Resources getResources() {
	// Every resource lookup resets the configuration to its defaults, so values such as a larger
	// system font scale are not applied. updateConfiguration changes the returned Resources object
	// in place.
	Resources res=super.getResources();
	Configuration config=new Configuration();
	config.setToDefaults();
	res.updateConfiguration(config,res.getDisplayMetrics());
	return res;
}
	
}
