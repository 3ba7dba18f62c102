/*
 * Lets a user pick a trademark (logo) and scan finished-product barcodes, then sends the barcodes
 * to the server to be tied to that logo. onCreate reads the server address and login values from
 * the "user" preferences, then posts a TrademarkRunnable to a background HandlerThread; the
 * main-thread handler fills the spinner from its reply. A scanned barcode locks the barcode field
 * and is looked up by a BarcodeRunnable, and message 1 adds the returned rows to barcodeInfoList,
 * which backs the list adapter. The save button joins those barcodes with commas and posts a
 * SaveRunnable, and message 2 clears the list on success. All three runnables synchronize on the
 * shared obj lock, and their failures go through exceptionHandler.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.braritra.adapter.HandOverAdapter;
import com.braritra.adapter.LogoSpinnerAdapter;
import com.braritra.model.BarcodeInfo;
import com.braritra.model.Logo;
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

/**
 * Holds the screen's views, login values and request state; the request runnables read the login
 * fields and replace the client field on worker threads, while the handlers change the views on
 * the main thread.
 */
public class FinishedProductTrademarkActivity extends Activity{
	/**
	 * 商标大写
	 */
	private String trademarkUpper;
	/**
	 * 条码去掉空格大写
	 */
	private String barcodeUpper;
	/**
	 * 顶部条
	 */
	private TextView tvTitle;
	/**
	 * 返回键
	 */
	private ImageView ivBack;
	/**
	 * 返回文字
	 */
	private TextView tvBack;
	/**
	 * Read once in onCreate; the values are copied into the String fields below and are not read
	 * again while the screen is open.
	 */
	private SharedPreferences preferences;
	/**
	 * 用的参数
	 */
	private String ServerAddress_ip, ServerAddress_port, accountCode, handover_usercode, password, sessionkey;
	/**
	 * 下拉框
	 */
	private Spinner trademarkSpinner;
	/**
	 * logo列表
	 */
	private List<Logo> logoList = null;
	/**
	 * logo下拉框适配器
	 */
	private LogoSpinnerAdapter adapter;
	/**
	 * 输入商标
	 */
	private EditText trademarkEdt;
	/**
	 * 输入条码
	 */
	private EditText barcodeEdt;
	/**
	 * 条码信息
	 */
	private ListView barcodeLst;
	/**
	 * 适配器
	 */
	private HandOverAdapter handoverAdapter;
	/**
	 * 保存
	 */
	private Button saveBtn;
	/**
	 * 锁
	 */
	private Object obj = new Object();
	/**
	 * 网络请求信息
	 */
	private WebClient client;
	/**
	 * handler线程
	 */
	private HandlerThread thread;
	/**
	 * handler消息机制
	 */
	private Handler mHandler;
	/**
	 * 固化条码 
	 */
	private String barcode;
	/**
	 * 条码信息实体类
	 */
	private List<BarcodeInfo> barcodeInfoList = new ArrayList<BarcodeInfo>(); 
	/**
	 * 条码大小写转换
	 */
	private Handler barcodeUpperH = new Handler();
	/**
	 * 商标大小写转换
	 */
	private Handler upperH = new Handler();
	/**
	 * Order matters here: the login values must be loaded before the first runnable builds its
	 * request, and initView must run before allListeners, which attaches listeners to the views
	 * that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finished_product_hand_over_trademark);
		// A missing key falls back to an empty string, so requests are still built, with blank
		// parts, when nothing has been saved; the port is stored under the key
		// ServerAddress_duankou.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		handover_usercode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		initView();
		// This worker thread owns the looper behind mHandler; message 0 quits that looper once the
		// logo reply arrives, so the thread serves one request.
		thread = new HandlerThread("trademarkThread", 5);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		TrademarkRunnable trademarkRunnable = new TrademarkRunnable(obj);
		mHandler.post(trademarkRunnable);

		allListeners();
	}

	/**
	 * Each input field has two ways to act. For the trademark field, the IME Go key and a text
	 * that contains a newline both resolve the text to a spinner position. For the barcode field,
	 * a multi-character insertion and the Go key both start a lookup.
	 */
	private void allListeners() {
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishedProductTrademarkActivity.this.finish();
			}
		});
		//商标输入框输入监听
		trademarkEdt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// CommonUtil.getTrademarkIndex returning -1 means no match, so the spinner goes
				// back to its first entry and the field is cleared. Nothing happens before the
				// logos arrive, because logoList stays null until message 0 is handled.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String newTrademark = trademarkEdt.getText().toString();
					if (!TextUtils.isEmpty(newTrademark)) {
						if (logoList != null && logoList.size() > 0) {
							int trademarkIndex = CommonUtil.getTrademarkIndex(newTrademark, logoList);
							if (trademarkSpinner != null) {
								if (trademarkIndex == -1) {
									trademarkSpinner.setSelection(0);
									trademarkEdt.setText("");
								} else {
									trademarkSpinner.setSelection(trademarkIndex);
								}
							}
						}
					}
				}
				// Returns true for every action, so the editor event is consumed even when it is
				// not Go.
				return true;
			}
		});
		
		trademarkEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// trademarkUpper caches the text for the UpperCase runnable. One delayed run is
				// posted per lowercase ASCII letter ('a' to 'z' are 97 to 122); for example, "ab1"
				// posts two. When a run rewrites the text in upper case, this method fires again
				// but finds no lowercase letters and posts nothing more.
				trademarkUpper = trademarkEdt.getText().toString();
				for(int i = 0; i<trademarkUpper.length(); i++){
					if(trademarkUpper.charAt(i) + 0 >= 97 &&trademarkUpper.charAt(i)+ 0 <=122){
						upperH.postDelayed(UpperCase, 300);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Catches input that ends with a newline; the newline is removed before matching,
				// so "ABC\n" is looked up as "ABC".
				if (trademarkEdt.getText().toString().contains("\n")) {
					String newTrademark = trademarkEdt.getText().toString().trim().replaceAll("\\n", "");//将回车去掉
					if (!TextUtils.isEmpty(newTrademark)) {
						if (logoList != null && logoList.size() > 0) {
							int trademarkIndex = CommonUtil.getTrademarkIndex(newTrademark, logoList);
							if (trademarkSpinner != null) {
								if (trademarkIndex == -1) {
									trademarkSpinner.setSelection(0);//下拉框回到第一项
									trademarkEdt.setText("");
								} else {
									trademarkSpinner.setSelection(trademarkIndex);//设置为新的位置
								}
							}
						}
					}
				}
			}
		});
		//条码输入框输入监听
		barcodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				barcodeUpper = barcodeEdt.getText().toString().trim();
				for(int i = 0; i<barcodeUpper.length(); i++){
					if(barcodeUpper.charAt(i) + 0 >= 97 &&barcodeUpper.charAt(i)+ 0 <=122){
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
				// The test start 0, before 0, count greater than 1 matches a change that inserts
				// several characters at the very start and replaces nothing, as a scan or paste
				// into an empty field does. For example, "123456" arriving at once gives 0, 0, 6.
				// Single keystrokes give count 1 and never start a lookup here.
				if(start == 0 && before == 0 && count > 1){
					final String barcode = barcodeEdt.getText().toString().trim();
					if(!(TextUtils.isEmpty(barcode))){
						ProcessDialogUtils.showProcessDialog(FinishedProductTrademarkActivity.this);//加载进度条
						// Rows from the previous lookup are removed and the button count is reset
						// before a new lookup begins.
						if(barcodeInfoList!=null&&barcodeInfoList.size()>0){
							barcodeInfoList.removeAll(barcodeInfoList);//清除集合
							if (handoverAdapter != null) {
								handoverAdapter.notifyDataSetChanged();//改变列表内容
							}
							saveBtn.setText("保存"+"("+barcodeInfoList.size()+")");//改变按钮文字
						}
						// The field stays locked until a reply or failure handler unlocks it. The
						// filter returns "" for any insertion, and for a deletion (an empty
						// source) it returns the replaced range itself, so the text can neither
						// grow nor shrink while the request runs.
						barcodeEdt.setEnabled(false);//设置不可编辑
						barcodeEdt.setFocusable(false);//设置焦点不可获得
						barcodeEdt.setFilters(new InputFilter[] {new InputFilter(){//禁止输入和删除
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,int dend) {
								if(source.length()<1){
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						}});
						// Quitting the previous worker's looper throws away any request still
						// queued on it. A request that is already running finishes and still
						// reports its result.
						if (thread != null) thread.quit();//结束上一个请求线程
						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj,barcode);
						mHandler.post(barcodeRunnable);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Starts the same lookup as the text-change path, triggered by the Go key; it returns true
		// only when a lookup was started, otherwise false lets the editor's default action
		// proceed.
		barcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String barcode = barcodeEdt.getText().toString();
					if (!(TextUtils.isEmpty(barcode))) {
						ProcessDialogUtils.showProcessDialog(FinishedProductTrademarkActivity.this);
						if(barcodeInfoList!=null&&barcodeInfoList.size()>0){
							barcodeInfoList.removeAll(barcodeInfoList);//清除集合
							if (handoverAdapter != null) {
								handoverAdapter.notifyDataSetChanged();//改变列表内容
							}
							saveBtn.setText("保存"+"("+barcodeInfoList.size()+")");//改变按钮文字
						}
						barcodeEdt.setEnabled(false);//设置不可编辑
						barcodeEdt.setFocusable(false);//设置焦点不可获得
						barcodeEdt.setFilters(new InputFilter[] {new InputFilter(){//禁止输入和删除
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,int dend) {
								if(source.length()<1){
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						}});
						if (thread != null) thread.quit();//结束上一个请求线程
						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj,barcode);
						mHandler.post(barcodeRunnable);
						return true;
					}
				}
				return false;
			}
		});

		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected Logo supplies the logo id to send; it is null when no logos have
				// loaded, because the spinner then has no adapter.
				Logo logo = (Logo) trademarkSpinner.getSelectedItem();
				if(logo == null){
					CustomToast.showToast(getApplicationContext(), "商标不能为空", 2000);
					return;
				}
				// The else branch runs only when there is at least one row, so the comma-joined
				// string below is never empty when its last character is cut off.
				if (barcodeInfoList==null||barcodeInfoList.size()==0) {
					CustomToast.showToast(getApplicationContext(), "条码信息不能为空", 2000);
				}else {
					ProcessDialogUtils.showProcessDialog(FinishedProductTrademarkActivity.this);
					StringBuilder sBuilder = new StringBuilder();
					for (BarcodeInfo info : barcodeInfoList) {
						String barcode = info.getBarcode();
						sBuilder.append(barcode);
						sBuilder.append(",");
					}
					String barcodeList = sBuilder.toString();
					// Example: rows with barcodes A1 and B2 build "A1,B2,", and the substring
					// drops the final comma to give "A1,B2".
					barcodeList = barcodeList.substring(0, barcodeList.length()-1);
					// A fresh thread and handler are created for the save; message 2 quits this
					// looper when the reply arrives.
					thread = new HandlerThread("saveThread", 5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					SaveRunnable saveRunnable = new SaveRunnable(obj, logo.getLogoId(), barcodeList);
					mHandler.post(saveRunnable);
				}
			}
		});
	}

	/**
	 * The spinner and both input fields sit in a header view that is inflated separately and added
	 * to the ListView, so they scroll with the rows; passing false keeps the header from being
	 * selectable. The adapter wraps barcodeInfoList itself, so later changes to that list only
	 * need notifyDataSetChanged.
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("产成品商标");
		ivBack = (ImageButton) findViewById(R.id.left_img);
		tvBack = (TextView) findViewById(R.id.back);
		

		View head = View.inflate(this, R.layout.finished_product_trademark_head_view, null);
		trademarkSpinner = (Spinner) head.findViewById(R.id.trademarkSpinner);
		barcodeEdt = (EditText) head.findViewById(R.id.barcodeEdt);
		// setRawInputType changes the soft keyboard to digits but adds no key listener, so the
		// field itself does not reject letters.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		
		barcodeLst = (ListView) findViewById(R.id.trademarklst);
		barcodeLst.addHeaderView(head, null, false);
		handoverAdapter = new HandOverAdapter(this, barcodeInfoList);
		barcodeLst.setAdapter(handoverAdapter);
		
		saveBtn = (Button) findViewById(R.id.saveBtn);
		trademarkEdt = (EditText) head.findViewById(R.id.trademarkEdt);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the screen's menu; returning true makes it shown.
		getMenuInflater().inflate(R.menu.finished_product_hand_over_trademark, menu);
		return true;
	}

	/**
	 * Created on the main thread, so worker results are handled where the views can be touched:
	 * what 0 is the logo list, 1 a barcode lookup and 2 a save. Each case first removes pending
	 * work from mHandler and quits its looper, which ends that request's worker thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取商标信息
				String trademarkJson = msg.getData().getString("trademarkResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				try {
					// Replies are read as an object whose "d" member carries Status, Result and
					// Message, with Status 0 meaning success. A missing "d" throws JSONException,
					// which is only printed in this case. Result is itself a JSON string, parsed
					// again as an array of logos.
					JSONObject jsonObj = new JSONObject(trademarkJson);
					JSONObject dataObj = jsonObj.getJSONObject("d");
					int status = dataObj.optInt("Status");
					if (status == 0) {
						String result = dataObj.optString("Result");
						JSONArray logoArray = new JSONArray(result);
						if (logoArray != null && logoArray.length() > 0) {
							// logoList is replaced only for a non-empty array; an empty reply
							// keeps the old list, which is null on the first load, and leaves the
							// spinner without an adapter.
							logoList = new ArrayList<Logo>();
							for (int i = 0; i < logoArray.length(); i++) {
								JSONObject logoObj = logoArray.optJSONObject(i);
								int logoId = logoObj.optInt("LOGOID");
								String logoCode = logoObj.optString("LOGOCODE");
								String logoName = logoObj.optString("LOGONAMECODE");
								Logo logo = new Logo();
								// LOGOID is read as an int, which is 0 when absent, and stored as
								// a String; this is the value the save button later sends as
								// logoid.
								logo.setLogoId(String.valueOf(logoId));
								logo.setLogoCode(logoCode);
								logo.setLogoName(logoName);
								logoList.add(logo);
							}
							adapter = new LogoSpinnerAdapter(FinishedProductTrademarkActivity.this, logoList);
							trademarkSpinner.setAdapter(adapter);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1://固化条码
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle bundle = msg.getData();
				String result = bundle.getString("result");
				// Keeps the barcode that was sent with the request; the rows themselves use the
				// BARCODE values from the reply.
				barcode = bundle.getString("barcode");
				try {
					JSONObject jsonObj = new JSONObject(result);
					JSONObject dataObj = jsonObj.getJSONObject("d");
					int status = dataObj.optInt("Status");
					if (status == 0) {
						String dataResult = dataObj.optString("Result");
						// Here Result is a string holding an object with a "Table" array, where
						// each element is one row for the scanned barcode.
						JSONObject tableObj = new JSONObject(dataResult);//最外层json
						JSONArray tableArray = tableObj.optJSONArray("Table");
						if(tableArray != null && tableArray.length()>0){
							JSONObject barcodeObj = tableArray.optJSONObject(0);
							String outbarcode = barcodeObj.optString("BARCODE");
							// Removeduplicate.removeBarCode is checked with the first row's
							// BARCODE; when it returns true, a toast is shown, the field is
							// unlocked and cleared, and no rows are added. The early return also
							// skips the button-count update below.
							if (barcodeInfoList.size() > 0 && Removeduplicate.removeBarCode(outbarcode, barcodeInfoList)) {
								String message = "条码" + outbarcode + "重复";
								CustomToast.showToast(getApplicationContext(), message, 2000);
								CommonUtil.setDefault(2, getApplicationContext());
								
								barcodeEdt.setEnabled(true);//设置为可编辑
								barcodeEdt.setText("");//清空内容
								barcodeEdt.setFocusable(true);//设置为可聚焦
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();
								barcodeEdt.findFocus();
								//去掉过滤器
								barcodeEdt.setFilters(new InputFilter[] {new InputFilter(){
									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,int dend) {
										return null;
									}
								}});
								CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
								return;
							}
							// Every row of Table is added, so one lookup can add several entries.
							// optString and optInt give "" or 0 for absent keys, and both dates
							// pass through CommonUtil.commonDateConverter.
							for (int i = 0; i < tableArray.length(); i++) {
								JSONObject itemObj = tableArray.optJSONObject(i);
								int logoId = itemObj.optInt("LOGOID");
								String logoCode = itemObj.optString("LOGOCODE");
								String logoName = itemObj.optString("LOGONAME");
								String goodsCode = itemObj.optString("GOODSCODE");
								String finishedBarCode = itemObj.optString("FINISHEDBARCODE");
								String barcodeOut = itemObj.optString("BARCODE");
								int userId = itemObj.optInt("USERID");
								String groutingUserCode = itemObj.optString("GROUTINGUSERCODE");
								String mouldCode = itemObj.optString("MOULDCODE");
								String groutingDate = CommonUtil.commonDateConverter(itemObj.optString("GROUTINGDATE"));
								String diliverTime = itemObj.optString("DELIVERTIME");
								String goodsModel = itemObj.optString("GOODSMODEL");
								diliverTime = CommonUtil.commonDateConverter(diliverTime);

								BarcodeInfo info = new BarcodeInfo();
								info.setBarcode(barcodeOut);
								info.setLogoId(logoId);
								info.setLogoCode(logoCode);
								info.setFinishedBarCode(finishedBarCode);
								info.setLogoName(logoName);
								info.setGoodsCode(goodsCode);
								info.setGoodsModel(goodsModel);
								info.setUserId(userId);
								info.setUserCode(groutingUserCode);
								info.setMouldCode(mouldCode);
								info.setGroutingDate(groutingDate);
								info.setDeliverTime(diliverTime);
								barcodeInfoList.add(info);
							}
							// initView already sets handoverAdapter, so in practice the else
							// branch runs.
							if (handoverAdapter == null) {
								handoverAdapter = new HandOverAdapter(FinishedProductTrademarkActivity.this,
										barcodeInfoList);
								barcodeLst.setAdapter(handoverAdapter);
								
							} else {
								handoverAdapter.notifyDataSetChanged();
							}
							CommonUtil.playSound(getApplicationContext());
							
							barcodeEdt.setEnabled(true);//设置为可编辑
							barcodeEdt.setText("");//清空内容
							barcodeEdt.setFocusable(true);//设置为可聚焦
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.findFocus();
							//去掉过滤器
							barcodeEdt.setFilters(new InputFilter[] {new InputFilter(){
								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,int dend) {
									return null;
								}
							}});
							CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						} else {
							CustomToast.showToast(getApplicationContext(), "未查询到条码信息", 2000);
							CommonUtil.setDefault(2, getApplicationContext());
							resetBarcodeEdt();
						}
						// Runs both when rows were found and when none were, keeping the label's
						// count equal to the list size; for example, it ends in "(3)" after three
						// rows.
						saveBtn.setText("保存"+"("+barcodeInfoList.size()+")");//改变按钮文字
					} else {
						// For a nonzero Status, the server's Message is passed with barcodeEdt to
						// CommonUtil.showBarCodeAlertDialog; this branch does not unlock the field
						// itself.
						String message = dataObj.optString("Message");
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, FinishedProductTrademarkActivity.this,barcodeEdt,null,null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtil.setDefault(2, getApplicationContext());
					resetBarcodeEdt();
				}
				break;
			case 2: // 保存商标和条码对应关系
				String saveResult = msg.getData().getString("saveResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				
				// The barcode field is unlocked before the reply is parsed, so it is usable
				// whatever the save result.
				barcodeEdt.setEnabled(true);//设置为可编辑
				barcodeEdt.setText("");//清空内容
				barcodeEdt.setFocusable(true);//设置为可聚焦
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				//去掉过滤器
				barcodeEdt.setFilters(new InputFilter[] {new InputFilter(){
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,int dend) {
						return null;
					}
				}});
				try {
					JSONObject resultObj = new JSONObject(saveResult);
					JSONObject dataObj = resultObj.getJSONObject("d");
					int status = dataObj.optInt("Status");
					String message = dataObj.optString("Message");
					// On success the trademark text is cleared while the spinner keeps its
					// selection, and all rows are removed, so the button count goes back to 0.
					if (status == 0) {
						CustomToast.showToast(getApplicationContext(), "保存成功", 2000);
						trademarkEdt.setText("");
						if (handoverAdapter != null) {
							barcodeInfoList.removeAll(barcodeInfoList);
							handoverAdapter.notifyDataSetChanged();
							saveBtn.setText("保存"+"("+barcodeInfoList.size()+")");
						}
						CommonUtil.playSound(getApplicationContext());
					} else {
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, FinishedProductTrademarkActivity.this,barcodeEdt,null,null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
					CommonUtil.setDefault(2, getApplicationContext());
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 获取logo信息
	 */
	private class TrademarkRunnable implements Runnable {

		/**
		 * Runs on the worker thread. Holding obj lets only one of the three request types run its
		 * body at a time, and they share the client field. Success posts what 0 to handler; any
		 * exception goes to exceptionHandler as what 0 with a network-error message.
		 */
		private Object object;

		public TrademarkRunnable(Object object) {
			this.object = object;
		}

		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", handover_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					// The URL is built from the stored ip, port, Constants.serverAction and the
					// method name; the login values travel in the JSON body.
					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_port
							+ Constants.serverAction + "/GetAllLogoInfo", js.toString(), "application/json");
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("trademarkResult", result);
					m.setData(b);
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					m.what = 0;
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}
	
	/**
	 * 获取条码信息
	 *
	 */
	private class BarcodeRunnable implements Runnable{
		
		/**
		 * Asks the generic DoAction endpoint for the rows of one barcode. module and action name
		 * the operation, and jsonData holds the parameters as a nested JSON string rather than an
		 * object; for barcode 123 it becomes the text {"barcode":"123"}.
		 */
		private Object object;
		private String barcode;
		
		public BarcodeRunnable(Object object,String barcode) {
			this.object = object;
			this.barcode = barcode;
		}

		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("accountCode", accountCode);
					jsonObj.put("userCode", handover_usercode);
					jsonObj.put("userPassword", password);
					jsonObj.put("sessionKey", sessionkey);
					jsonObj.put("module", "FinishedProduct");
					jsonObj.put("action", "GetFinishedBarcode");
					JSONObject data = new JSONObject();
					data.put("barcode", barcode);
					jsonObj.put("jsonData", data.toString());
					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_port
							+ Constants.serverAction + "/DoAction", jsonObj.toString(), "application/json");
					Bundle b = new Bundle();
					Message message = new Message();
					message.what = 1;
					// Sends the requested barcode back with the reply so the main thread knows
					// which lookup the result belongs to.
					b.putString("barcode", barcode);
					b.putString("result", result);
					message.setData(b);
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					m.what = 0;
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}
	
	/**
	 * 保存条码对应的信息
	 *
	 */
	private class SaveRunnable implements Runnable{
		
		/**
		 * Sends the logo id and the comma-joined barcodes through the SetFinishedLogo action; its
		 * reply comes back as message 2.
		 */
		private Object object;
		private String logoId;
		private String barcodeList;
		
		public SaveRunnable(Object object, String logoId, String barcodeList) {
			this.object = object;
			this.logoId = logoId;
			this.barcodeList = barcodeList;
		}
		
		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", handover_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("module", "FinishedProduct");
					js.put("action", "SetFinishedLogo");
					JSONObject data = new JSONObject();
					data.put("logoid", logoId);
					data.put("barcodes", barcodeList);
					
					js.put("jsonData", data.toString());
					
					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_port
							+ Constants.serverAction + "/DoAction", js.toString(), "application/json");
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putString("saveResult", result);
					m.setData(b);
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					m.what = 0;
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}
	/**
	 * 捕获线程异常
	 */
	Handler exceptionHandler = new Handler() {
		// Handles a failure from any of the three requests: it closes the progress dialog, ends
		// the current worker looper, shows the message, and unlocks and clears the barcode field
		// so another scan can start.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String message = msg.getData().getString("message");
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				CustomToast.showToast(getApplicationContext(), message, 2000);
				CommonUtil.setDefault(2, getApplicationContext());
				
				barcodeEdt.setEnabled(true);//设置为可编辑
				barcodeEdt.setText("");//清空内容
				barcodeEdt.setFocusable(true);//设置为可聚焦
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				//去掉过滤器
				barcodeEdt.setFilters(new InputFilter[] {new InputFilter(){
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,int dend) {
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
	 * 恢复条码输入框
	 */
	private void resetBarcodeEdt() {
		// Unlocks the field for the next scan by enabling it, replacing the blocking filter,
		// applying the 50-character limit, clearing it and giving it focus; used when no rows are
		// found and when the lookup reply fails to parse.
		barcodeEdt.setEnabled(true);//设置为可编辑
		//去掉过滤器
		barcodeEdt.setFilters(new InputFilter[] {new InputFilter(){
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,int dend) {
				return null;
			}
		}});
		CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
		barcodeEdt.setText("");//清空内容
		barcodeEdt.setFocusable(true);//设置为可聚焦
		barcodeEdt.setFocusableInTouchMode(true);
		barcodeEdt.requestFocus();
		barcodeEdt.findFocus();
	}
	//条码和商标输入的大小写处理
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			// Every pending run reads the latest cached text rather than the text from when it was
			// posted. The cursor is then placed at the end of the upper-cased text.
			trademarkEdt.setText(trademarkUpper.toUpperCase());
			trademarkEdt.setSelection(trademarkUpper.length());
		}
	};
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			// barcodeUpper was trimmed, so rewriting the field also drops leading and trailing
			// spaces, and the cursor goes to the end.
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};
}
