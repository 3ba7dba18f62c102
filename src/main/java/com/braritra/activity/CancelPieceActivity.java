/*
 * An activity that looks up a scanned or typed barcode on the server, lists its grouting records,
 * and then submits the shown barcode through a second server call. Each request gets a fresh
 * HandlerThread, and its Handler mHandler runs a Runnable. The Runnable sends the raw JSON reply
 * to the main-thread handler h (what 0 for a lookup, 1 for a save), or sends a message to
 * exceptionHandler on any exception. Both handlers close the progress dialog, check the "d"
 * object's Status, unlock the barcode field and quit the worker looper. Server and login values
 * are read once in onCreate and reused by both Runnables.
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

/*
 * 撤件
 * **/

public class CancelPieceActivity extends Activity{
	
	private TextView title;//标题
	private ImageButton backbtn;//返回按钮
	private TextView backtext;//title后面的文字，也可以点击后回到上一页
	private String procedureName;//工序名称
	private EditText barcodeEdt;//接收条码数据
	private ListView cancellstview;//展示删减的条码列表
	private Button saveBtn;//保存
	private CancelPackingAdapter adapter = null;//适配器
	private SharedPreferences preferences;//存储及获取服务器地址等
	private String ServerAddress_ip;//服务器IP
	private String ServerAddress_duankou;//端口号
	/**
	 * Login values read from the "user" preferences in onCreate and put into the body of every
	 * request by both Runnables.
	 */
	private String accountCode;
	private String cancelPiece_userCode;
	private String password;
	private String sessionkey;
	/**
	 * Holds the records of the last looked-up barcode only; it is emptied before each lookup and
	 * after a successful save, and save refuses to run while it is empty.
	 */
	private List<BarcodeInfo> barcodeList;//展示条码等信息的集合
	/**
	 * Shows the barcode whose records are listed; save reads the barcode to submit from here, not
	 * from barcodeEdt.
	 */
	private TextView barcodetxt;
	/**
	 * Receives what 0 from either Runnable when building or sending the request throws, so it
	 * undoes the busy state of both flows (dialog, save button, locked field).
	 */
	private Handler exceptionHandler = new Handler() {//捕获异常信息
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();//关闭进度条框
				saveBtn.setEnabled(true);
				if(mHandler!=null){
					// Drops pending work and quits the worker looper, which ends the HandlerThread
					// made for this request; the next request starts a new one.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle data = msg.getData();
				String message = data.getString("message");
				CommonUtil.setDefault(2, CancelPieceActivity.this
						.getApplicationContext());
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
				
				barcodeEdt.setEnabled(true);//编辑框恢复可用
				barcodeEdt.setText("");//清空编辑框的值
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				// setFilters replaces all of the field's filters, including the blocking filter
				// installed before the request, with one that lets input through.
				barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {//编辑框
	                public CharSequence filter(CharSequence source, int start,
	                        int end, Spanned dest, int dstart, int dend) {
	                	 // Returning null tells InputFilter to keep the incoming text unchanged.
	                	 return null;
	                }
	            }});
				CommonUtil.BarcodeMaxLength(barcodeEdt,50);//设置编辑框的最大长度
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Reassigned for every lookup or save; only the latest thread's Handler is kept in mHandler.
	 */
	private HandlerThread thread;//子线程
	/**
	 * Snapshot of the field text taken in onTextChanged and read later by BarcodeUpperCase.
	 */
	private String barcodeUpper;//bat编辑框条形码转大写的变量
	
	private Handler barcodeUpperH = new Handler();
	/**
	 * Runs on the main thread 300 ms after a lowercase letter is seen; for example "ab12" becomes
	 * "AB12" with the cursor at index 4. Its setText fires the TextWatcher again, but the new text
	 * has no a–z letters, so that pass queues nothing.
	 */
	Runnable BarcodeUpperCase = new Runnable() {//Handler异步.条码转大写

        @Override
        public void run() {
               barcodeEdt.setText(barcodeUpper.toUpperCase());//将条码转成大写的
               barcodeEdt.setSelection(barcodeUpper.length());//光标移到末尾
        }
	};
	/**
	 * Main-thread handler for server replies: what 0 carries a lookup result plus the barcode it
	 * was for, and what 1 carries a save result.
	 */
	Handler h = new Handler() {//主线程使用
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle data = msg.getData();
				String resultJson = data.getString("barcodeResult");//返回结果的json
				String barcode = data.getString("barcode");//原始接收的条码
				ProcessDialogUtils.closeProgressDilog();//关闭进度条框
				if(mHandler!=null){//查询结束后关闭线程
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject resultObject = new JSONObject(resultJson);
					JSONObject dataObject = resultObject.getJSONObject("d");
					// optInt gives 0 when "Status" is missing, so a reply without it is handled as
					// success.
					int status = dataObject.optInt("Status");//返回结果状态，若为0则可以继续操作，反之则提示相应内容
					String message = dataObject.optString("Message");//提示内容
					if(status == 0){
						String result = dataObject.optString("Result");//结果
						
						// Result holds a JSON array as a string; an empty array means the server
						// knows no such barcode.
						JSONArray jarray = new JSONArray(result);
						if(jarray!=null&&jarray.length()>0){
							barcodetxt.setText(barcode);//条码显示在界面中
							for(int i=0;i<jarray.length();i++){//循环展示条码等信息
							JSONObject jo = jarray.optJSONObject(i);
							String goodsCode = jo.optString("GOODSCODE");//产品编码
							String userCode = jo.optString("USERCODE");//工号
							String groutingDate = jo.optString("GROUTINGDATE");//勾缝日期
							String mouldCode = jo.optString("GROUTINGMOULDCODE");//模具编号
							BarcodeInfo info = new BarcodeInfo();//条码实体类
							info.setBarcode(barcode);//产品条码
							info.setGoodsCode(goodsCode);//产品编码
							if(!TextUtils.isEmpty(groutingDate)){
								// Dates containing "/" and those containing "-" go through
								// different converters; any other non-empty form is stored as
								// received.
								if(groutingDate.contains("/")){//日期会返回不同格式，需要做出相应的转换
									groutingDate = CommonUtil.dateStringConverter(groutingDate);
								}else if(groutingDate.contains("-")){
									groutingDate = CommonUtil.commonDateConverter(groutingDate);
								}
								info.setGroutingDate(groutingDate);//勾缝日期
							}else{
								info.setGroutingDate("");
							}
							info.setUserCode(userCode);//工号
							info.setMouldCode(mouldCode);//模具编号
							// The list was emptied before the request, so after this loop it holds
							// only this barcode's rows.
							barcodeList.add(info);//添加到集合中
							}
							// A new adapter is built on each successful lookup instead of
							// refreshing the previous one.
							adapter = new CancelPackingAdapter(CancelPieceActivity.this, barcodeList);//适配器展示列表
							cancellstview.setAdapter(adapter);
						}else{
							Toast.makeText(getApplicationContext(), "此条码不存在", Toast.LENGTH_SHORT).show();
						}
						
						barcodeEdt.setEnabled(true);//编辑框恢复可用
						barcodeEdt.setText("");//清空编辑框的值
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {//编辑框
			                public CharSequence filter(CharSequence source, int start,
			                        int end, Spanned dest, int dstart, int dend) {
			                	 return null;
			                }
			            }});
						CommonUtil.BarcodeMaxLength(barcodeEdt,50);//设置编辑框的最大长度
					}else{
						CommonUtil.setDefault(2, getApplicationContext());
						barcodeEdt.setEnabled(true);//编辑框恢复可用
						barcodeEdt.setText("");//清空编辑框的值
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						CommonUtil.BarcodeMaxLength(barcodeEdt,50);//设置编辑框的最大长度
						CommonUtil.showBarCodeAlertDialog(status, message,
								CancelPieceActivity.this, barcodeEdt,
								null, null);
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
					barcodeEdt.setEnabled(true);//编辑框恢复可用
					barcodeEdt.setText("");//清空编辑框的值
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {//编辑框
		                public CharSequence filter(CharSequence source, int start,
		                        int end, Spanned dest, int dstart, int dend) {
		                	 return null;
		                }
		            }});
					CommonUtil.BarcodeMaxLength(barcodeEdt,50);//设置编辑框的最大长度
				}
				
				break;
			// Save reply; saveBtn is re-enabled whatever the outcome.
			case 1:
				Bundle data1 = msg.getData();
				String saveJson = data1.getString("saveResult");
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);//保存按钮可以点击
				try {
					JSONObject resultObject = new JSONObject(saveJson);
					JSONObject dataObject = resultObject.getJSONObject("d");
					int status = dataObject.optInt("Status");
					String message = dataObject.optString("Message");
					// Only a success clears the shown barcode and the records; on failure they
					// stay on screen so save can be tapped again.
					if(status == 0){
						barcodetxt.setText("");//清空界面中的条码信息
					}
					if(status == 0&&barcodeList!=null&&barcodeList.size()>0){
						barcodeList.removeAll(barcodeList);//清空集合的数据
						if(adapter!=null){//存在就刷新下适配器的数据
							adapter.notifyDataSetChanged();
						}
					}
					
					if(status == 0){
						barcodeEdt.setEnabled(true);//编辑框恢复可用
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {//编辑框
			                public CharSequence filter(CharSequence source, int start,
			                        int end, Spanned dest, int dstart, int dend) {
			                	 return null;
			                }
			            }});
						CommonUtil.BarcodeMaxLength(barcodeEdt,50);
						// After a successful save the soft keyboard is hidden, then a toast and a
						// sound confirm the upload.
						InputMethodManager imm = (InputMethodManager) barcodeEdt
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
						CommonUtil.playSound(getApplicationContext());
						if(mHandler!=null){//当保存操作成功以后，关闭线程
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					}else{
						// Failed save: the server's Message is shown, and the worker looper is
						// still quit so the next tap starts a new thread.
						CommonUtil.showBarCodeAlertDialog(status, message,
								CancelPieceActivity.this, barcodeEdt,
								null, null);
						CommonUtil.setDefault(2, getApplicationContext());
						if(mHandler!=null){
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
					if(mHandler!=null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
				}
				
				break;
			default:
				break;
			}
		}
	};
	private Handler mHandler;
	/**
	 * Lock shared by every Runnable, so requests posted to different HandlerThreads still run one
	 * at a time.
	 */
	private Object obj = new Object();
	/**
	 * Reassigned by whichever Runnable runs; each request builds its own WebClient.
	 */
	private WebClient client = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_packing);
		initView();//初始化
		// Empty strings are the defaults, so missing settings produce a URL with an empty host or
		// port.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip",
				"");
		ServerAddress_duankou = preferences.getString(
				"ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		cancelPiece_userCode = preferences.getString("UserCode", "");//工号
		password = preferences.getString("UserPassword", "");//密码
		sessionkey = preferences.getString("SessionKey", "");
		CommonUtil.BarcodeMaxLength(barcodeEdt,50);//设置编辑框的最大长度
		barcodeList = new ArrayList<BarcodeInfo>();
		// getExtras() must not be null: the launching Intent has to carry "procedureName".
		procedureName = getIntent().getExtras().getString("procedureName");//获取上一个页面传递的数据
		title.setText(procedureName);//设置标题名称
		allListeners();//监听
	}
	/**
	 * Must run after setContentView, since it looks views up in that layout; onCreate calls it
	 * before any listener is attached.
	 */
	public void initView(){
		title = (TextView) findViewById(R.id.title);
		barcodeEdt = (EditText) findViewById(R.id.barcodetxt);
		// Sets the number keypad without changing how the field accepts text.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);//数字输入类型
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
		cancellstview = (ListView) findViewById(R.id.cancel_listview);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		barcodetxt = (TextView) findViewById(R.id.codetxt);
		
	}
	public void allListeners(){
		
		// Submits the barcode in barcodetxt once at least one record of it is listed.
		saveBtn.setOnClickListener(new View.OnClickListener() {//保存按钮
			
			@Override
			public void onClick(View v) {
				if(barcodeList==null){
					Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
				}else{
					if(barcodeList.size()==0){
						Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
					}else{
						String barcode = barcodetxt.getText().toString();
						ProcessDialogUtils.showProcessDialog(CancelPieceActivity.this);
						// Disabling the button here keeps a second tap from starting another save
						// thread before a reply arrives; h or exceptionHandler enables it again.
						if(saveBtn.isEnabled()){
							saveBtn.setEnabled(false);//保存按钮失效
							thread = new HandlerThread("saveThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							SaveRunnable saveRunnable = new SaveRunnable(barcode,obj);
							mHandler.post(saveRunnable);
						}
						
					}
				
				}
				
			}
		});
		backtext.setOnClickListener(new View.OnClickListener() {//返回
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backbtn.setOnClickListener(new View.OnClickListener() {//返回按钮
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Two paths start a lookup: a newline arriving in the text (handled here) and the keyboard
		// GO action (handled further down).
		barcodeEdt.addTextChangedListener(new TextWatcher() {//监听扫码输入
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				barcodeUpper = barcodeEdt.getText().toString();//记录编辑框当前的条码
		        for(int i=0;i<barcodeUpper.length();i++){//判断是否有小写字母
		            // Codes 97 to 122 are 'a' to 'z'; one post is queued per lowercase letter, so
		            // "ab1" queues two runs of BarcodeUpperCase.
		            if(barcodeUpper.charAt(i)+0>=97&&barcodeUpper.charAt(i)+0<=122){
		                barcodeUpperH.postDelayed(BarcodeUpperCase, 300);//延时将小写字母转大写
		            }
		        }
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(barcodeEdt.getText().toString().contains("\n")){//含换行符时处理条码
					// Trims and drops newlines, so "A12\n" gives "A12".
					String barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");//得到条码
					if (!TextUtils.isEmpty(barcode)) {
						if (barcodeList.size() > 0) {
							
							// When removeBarCode returns true, the input is rejected with a repeat
							// message and no request is sent.
							boolean b = Removeduplicate.removeBarCode(barcode, barcodeList);//判断条码是否重复
							if (b) {
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.requestFocus();
								CommonUtil.setDefault(2, getApplicationContext());
								Toast.makeText(getApplicationContext(), "条码"+barcode+"重复", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// Old records are cleared before the request so a failed lookup leaves an
						// empty list, not stale rows.
						if(barcodeList!=null&&barcodeList.size()>0){//清空集合里的数据
							barcodeList.removeAll(barcodeList);
							if(adapter!=null){//清空数据后看适配器有没有存在，如果存在需要刷新
								adapter.notifyDataSetChanged();
							}
						}
						barcodetxt.setText("");//清空界面中的信息
						
						ProcessDialogUtils.showProcessDialog(CancelPieceActivity.this);//加载框
						barcodeEdt.setEnabled(false);//编辑框失效，虽然还在显示，但是不能点击了
						barcodeEdt.setFocusable(false);
						// Freezes the field while the request runs: any inserted text is replaced
						// by "", and a deletion (empty source) returns the text being removed, so
						// it stays.
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {//编辑框
			                public CharSequence filter(CharSequence source, int start,
			                        int end, Spanned dest, int dstart, int dend) {
			                	return source.length() < 1 ? dest.subSequence(dstart, dend) : "";  
			                }
			            }});
						// A new HandlerThread per lookup; h or exceptionHandler quits its looper
						// once the reply is handled.
						thread = new HandlerThread("barcodeThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());// 子线程的Handler
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode,obj);
						mHandler.post(barcodeRunnable);
					
					}
				}
			}

		
		});
		
		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {//编辑框监听事件
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_GO starts a lookup; every action, GO or not, is consumed by
				// returning true.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// Unlike the newline path, the text is not trimmed here.
					String barcode = barcodeEdt.getText().toString();//得到编辑框录入的条码
					if(!TextUtils.isEmpty(barcode)){
						if (barcodeList.size() > 0) {
							boolean b = Removeduplicate.removeBarCode(barcode, barcodeList);//判断编辑框录入的条码是否重复
							if (b) {
								barcodeEdt.setText("");//重复就清空编辑框的数据
								barcodeEdt.setFocusable(true);
								barcodeEdt.requestFocus();
								CommonUtil.setDefault(2, getApplicationContext());
								Toast.makeText(getApplicationContext(), "条码"+barcode+"重复", Toast.LENGTH_SHORT).show();
								return true;
							}
						}
						
						if(barcodeList!=null&&barcodeList.size()>0){//清空集合的数据
							barcodeList.removeAll(barcodeList);
							if(adapter!=null){//查看适配器是否存在，存在就需要刷新下适配器的数据
								adapter.notifyDataSetChanged();
							}
						}
						
						barcodetxt.setText("");//界面的条码清空
						ProcessDialogUtils.showProcessDialog(CancelPieceActivity.this);
						barcodeEdt.setEnabled(false);//编辑框失效，虽然还在显示，但是不能点击了
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {//编辑框
			                public CharSequence filter(CharSequence source, int start,
			                        int end, Spanned dest, int dstart, int dend) {
			                	return source.length() < 1 ? dest.subSequence(dstart, dend) : "";  
			                }
			            }});
						thread = new HandlerThread("barcodeThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());// 子线程的Handler
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode,obj);
						mHandler.post(barcodeRunnable);
					
					}else{
						// An empty field shows a message and sends no request.
						Toast.makeText(getApplicationContext(), "产品条码不能为空", Toast.LENGTH_SHORT).show();
						return true;
					}
					
				}
				return true;
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cancel_packing, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}
	
	
	/**
	 * Runs on the worker thread under obj. It sends the raw reply and the barcode to h as what 0;
	 * any exception, from building the JSON or from doPost, goes to exceptionHandler instead.
	 */
	public class BarcodeRunnable implements Runnable {
		String barcode;
		Object obj;
		public BarcodeRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.obj = obj;
		}
		@Override
		public void run() {
			synchronized (obj) {
				try {
					client = new WebClient();//http请求客户端
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", cancelPiece_userCode);//用户名
					js.put("userPassword", password);//密码
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					String result = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetGroutingInfoBybarcode", js.toString(),
							"application/json");
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("barcodeResult", result);
					b.putString("barcode", barcode);
					m.setData(b);
					// Sending to h moves JSON parsing and all view changes back to the main
					// thread.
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
	 * Same request body as BarcodeRunnable, but it calls AddChancelBarCode and replies with what
	 * 1; failures go to exceptionHandler with what 0, which re-enables saveBtn.
	 */
	public class SaveRunnable implements Runnable {
		String barcode;
		Object obj;
		public SaveRunnable(String barcode,Object obj) {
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
					js.put("userCode", cancelPiece_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					// One barcode is submitted per save: the one shown in barcodetxt, not one per
					// list entry.
					js.put("barcode", barcode);
					String result = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/AddChancelBarCode", js.toString(),
							"application/json");
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("saveResult", result);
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

}
