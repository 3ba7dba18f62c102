/*
 * Looks up a product's tracking record by barcode and shows its details and process history. A
 * barcode arrives three ways: the keyboard's Go action, a multi-character insert into the empty
 * field (as from a scanner), or a camera scan returned to onActivityResult. Each path clears the
 * views, locks the field with an input filter and posts a BarcodeRunnable to a new HandlerThread.
 * The runnable posts the barcode with stored credentials and hands the reply, or a failure, to the
 * main-thread handler h. h unlocks the field, fills the views, builds listItem rows, picks the
 * plain or expandable list and quits the worker's looper.
 */
package com.braritra.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.braritra.adapter.ProductPathtExpandableListAdapter;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.DefectCommonPopMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request state is shared between threads: barcode, the row lists and mHandler are written on the
 * main thread, and barcode is read by the worker when it runs.
 */
public class ProductPathActivity extends Activity
{
	/**
	 * Name of the private SharedPreferences file that onCreate reads the login and server values
	 * from.
	 */
	private String FILE = "user";
	/**
	 * These are filled in onCreate and sent in the body of every lookup request by
	 * BarcodeRunnable.
	 */
	private String accountCode = "";
	private String userPassword = "";
	private String sessionKey = "";
	/**
	 * Together with ServerAddress_duankou, this forms the host part of the request URL; both
	 * default to empty when missing from preferences.
	 */
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String productPath_userCode;
	private SharedPreferences sp;
	private WebClient client;  
	private String result = null;
	private EditText barcodeEdt; 
	private TextView Bcode;
	private TextView productType;
	private TextView productcode;
	private TextView productName;
	private TextView state;
	private TextView trademark;
	private TextView modelcode;
	private TextView tvMaterialCode;
	private TextView tvOutLabelCode;
	private TextView tv_SECURITYCODE;
	
	private TextView glazeColorType;
	private TextView groutingLineCode;//拉坯线Code
	private TextView groutingWorkNo;//拉坯工号 
	private TextView groutingDate;//拉坯日期
	private TextView goodsLevel;//产品等级
	
	private TextView groutingcount; 
	private ListView listw;
	private TextView title;
	private TextView back;
	private ImageButton leftBtn;
	private ImageView productRecord;
	private PopupWindow mPopupWindow;
	private LinearLayout parent;
	/**
	 * This is the worker looper's handler for the current lookup; it is recreated for each request
	 * and h quits its looper once a reply is handled.
	 */
	private Handler mHandler = null;
	private HandlerThread thread;

	/**
	 * This is the barcode sent by BarcodeRunnable, which reads the field when it runs rather than
	 * capturing it when it is posted.
	 */
	private String barcode;
	/**
	 * This holds the trimmed field text captured by the TextWatcher, which BarcodeUpperCase writes
	 * back in upper case.
	 */
	private String barcodeUpper;
	/**
	 * Created along with the activity on the main thread, so the upper-casing runnable it delays
	 * runs on the UI thread.
	 */
	private Handler barcodeUpperH = new Handler();
	private int proId;
	private int collectType;
	private String model;
	/**
	 * Holds one process-history row per Table1 entry; the same list object backs both adapters, so
	 * it is cleared and refilled in place and never reassigned after onCreate.
	 */
	List<HashMap<String, Object>> listItem;
	/**
	 * Holds the IdnrkTable rows, which are used only to build each history row's child list.
	 */
	List<HashMap<String, Object>> listItemdetail;
	private JSONObject jsonObject;
	private SimpleAdapter simpleAdapter;
	private ExpandableListView expandableListView;
	/**
	 * Every BarcodeRunnable is given this one lock object, so request bodies run one at a time
	 * even if several workers exist.
	 */
	private Object obj = new Object();
	private CheckBox ckb_assembly_information;
	/**
	 * Read when a reply is handled, not when the request is sent, so it decides which list shows a
	 * lookup already in flight.
	 */
	private boolean isCheckedAssemblyInformation = false;
	
	/**
	 * Credentials are loaded before any listener can start a lookup; initview must run before the
	 * title is set and before alllistener, because both use the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_path);
		sp=getSharedPreferences(FILE, MODE_PRIVATE);
		accountCode=sp.getString("AccountCode", "");
		productPath_userCode=sp.getString("UserCode", "");
		userPassword=sp.getString("UserPassword", "");
		sessionKey=sp.getString("SessionKey", "");
		ServerAddress_ip=sp.getString("ServerAddress_ip", "");
		ServerAddress_duankou=sp.getString("ServerAddress_duankou", "");
		SysApplication.getInstance().addActivity(this);
		
		listItem = new ArrayList<HashMap<String, Object>>();
		listItemdetail = new ArrayList<HashMap<String, Object>>();
	
		initview();
		title.setText("产品跟踪");
	    title.setTextSize(24f);
		alllistener();	 
	}
	
	
	
	//设置页面属性
	private void initview()
	{
		barcodeEdt = (EditText) findViewById(R.id.etbarcode);
		// A raw input type only selects a numeric keyboard and does not restrict input, so letters
		// can still arrive from a scanner or paste; the TextWatcher upper-cases them.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		Bcode = (TextView) findViewById(R.id.textV);
		productType = (TextView) findViewById(R.id.productType);
		productcode = (TextView) findViewById(R.id.textV1); 
		productName = (TextView) findViewById(R.id.product_name); 
		tvMaterialCode = (TextView) findViewById(R.id.tvMaterialCode);
		tvOutLabelCode = (TextView) findViewById(R.id.tvOutLabelCode);
		glazeColorType = (TextView) findViewById(R.id.glazeColorType); 
		groutingLineCode = (TextView) findViewById(R.id.groutingLineCode);
		groutingWorkNo = (TextView) findViewById(R.id.groutingWorkNo);
		groutingDate = (TextView) findViewById(R.id.groutingDate);
		goodsLevel = (TextView) findViewById(R.id.goodsLevel);
		modelcode = (TextView) findViewById(R.id.textV3);
		groutingcount = (TextView) findViewById(R.id.textV4);
		state = (TextView) findViewById(R.id.textV5);
		listw = (ListView) findViewById(R.id.listvw_path);
		expandableListView= (ExpandableListView) findViewById(R.id.expandableListView);
		title = (TextView) findViewById(R.id.title);
		trademark=(TextView) findViewById(R.id.trademark);
		back = (TextView) findViewById(R.id.back);
		tv_SECURITYCODE=(TextView) findViewById(R.id.tv_SECURITYCODE);
		leftBtn = (ImageButton) findViewById(R.id.left_img);
		productRecord = (ImageView) findViewById(R.id.search);
		// The search icon is made visible here and opens the scan menu set up in alllistener.
		productRecord.setVisibility(View.VISIBLE); 
		parent = (LinearLayout) findViewById(R.id.parentRel); 
		ckb_assembly_information=(CheckBox) findViewById(R.id.ckb_assembly_information); 
	} 
	
	
	//设置点击事件
	private void alllistener(){ 
		// 产品跟踪选择组装信息点击事件
		ckb_assembly_information.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
				// This only records the choice; the display switches when the next reply arrives.
				isCheckedAssemblyInformation=isChecked; 
			}
		});

		// 顶部左侧返回键点击事件
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 相机扫描
		productRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parent height minus the icon's height, e.g. 800 - 96 = 704, is passed to
				// DefectCommonPopMenu.
				int BarItemHeight = parent.getHeight() - v.getHeight();
				DefectCommonPopMenu recordPopMenu = new DefectCommonPopMenu(
						ProductPathActivity.this, BarItemHeight);
				mPopupWindow = recordPopMenu.getMenu();
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						// The menu is shown at the bottom of parent, and its scan row is then
						// relabelled and wired below.
						mPopupWindow.showAtLocation(parent,
								Gravity.BOTTOM, 0, 0);
						LinearLayout scanLay = (LinearLayout) recordPopMenu.menu
								.findViewById(R.id.scanlay);
						ImageView scanImg = (ImageView) recordPopMenu.menu
								.findViewById(R.id.scanimg);
						TextView scanTxt = (TextView) recordPopMenu.menu
								.findViewById(R.id.scantitle);
						scanTxt.setText("扫一扫");
						scanImg.setBackgroundResource(R.drawable.scan);
						scanLay.setOnClickListener(new OnClickListener() {
							@Override            
							public void onClick(View v) {
								Intent openCameraIntent = new Intent(
										ProductPathActivity.this,
										CaptureActivity.class);
								// Request code 102 is the one onActivityResult checks before
								// reading the scan result.
								startActivityForResult(openCameraIntent, 102);
								if (mPopupWindow.isShowing()) {
									mPopupWindow.dismiss();
								}
							}
						});
					}
				}
			}
		});

		// 点击返回按钮关闭当前窗口
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		barcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only IME_ACTION_GO starts a lookup; other actions return false so default
				// handling still applies, and the do/while(false) lets the check leave early with
				// break.
				boolean bRet=false;
				do{
					if(actionId != EditorInfo.IME_ACTION_GO)
						break;
					barcode=barcodeEdt.getText().toString().trim();						
					
					// The progress dialog stays up until h closes it, for either kind of reply.
					ProcessDialogUtils.showProcessDialog(ProductPathActivity.this);	
												
					//清空所有显示控件的内容
					Bcode.setText("");
					// Blanking the views before the request means a failed lookup leaves no
					// earlier product on screen.
					productType.setText("");
					productcode.setText(""); 
					productName.setText("");
					tv_SECURITYCODE.setText("");
					glazeColorType.setText("");
					groutingLineCode.setText("");
					groutingDate.setText("");
					groutingWorkNo.setText("");
					modelcode.setText("");
					goodsLevel.setText("");
					trademark.setText("");
					tvMaterialCode.setText("");
					tvOutLabelCode.setText("");
					groutingcount.setText("");
					state.setText("");
					
					// The lists are cleared in place and the SimpleAdapter is notified because it
					// holds this same list; the expandable adapter is simply dropped.
					listItem.clear();
					listItemdetail.clear();
					if(simpleAdapter != null) {
						simpleAdapter.notifyDataSetChanged(); 	
					}	
					expandableListView.setAdapter((ExpandableListAdapter) null);
					
					//让barcodeEdt控件失去焦点，且不能编辑
					barcodeEdt.setEnabled(false);
		            barcodeEdt.setFocusable(false);
		            // This filter locks the text: an insert (non-empty source) becomes an empty
		            // string, and a deletion (empty source) returns the removed span. Typing '7'
		            // therefore yields '' and backspace over '3' gives '3' back, so the text stays
		            // fixed until h installs a pass-through filter.
		            barcodeEdt.setFilters(new InputFilter[]{new InputFilter(){

						@Override
						public CharSequence filter(CharSequence source, int start,
								int end, Spanned dest, int dstart, int dend) {
							return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
						}  
		 
		            }});
					
					//提取产品条码
					if(barcode.length()>=73){
						// Only strings of 73 or more characters are split, and only at the first
						// hyphen. For example, 'P-' followed by 73 characters keeps those 73,
						// while a short string or one without a hyphen is sent unchanged.
						String[] ProDefect=barcode.split("-",2);
						int rs = ProDefect.length;
						if(rs==2){
						  barcode=ProDefect[1];
						}
					}
					
					thread = null;
					// A new worker thread is started for each lookup, because h quits the previous
					// looper once its reply is handled.
					thread = new HandlerThread("BarCoderThread", 5);
					thread.start();
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj);
					mHandler.post(barcodeRunnable);
					
					// Returning true consumes the Go action.
					bRet = true;
				}while(false);

				return bRet;
			}

		});

		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Character codes 97 to 122 are ASCII 'a' to 'z'; BarcodeUpperCase is scheduled
				// 300 ms later, once for each such letter found.
				barcodeUpper=barcodeEdt.getText().toString().trim();
				for(int i=0;i<barcodeUpper.length();i++){
					if(barcodeUpper.charAt(i)+0>=97&&barcodeUpper.charAt(i)+0<=122){
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
				// This fires only when more than one character is inserted at position 0 without
				// replacing anything, as when a scanner or setText fills an empty field. For
				// example, '123456' entered into an empty field gives start 0, before 0, count 6
				// and starts a lookup, while single keystrokes do not.
				if (start == 0 && before == 0 && count > 1) {
					barcode=barcodeEdt.getText().toString().trim();
										
					ProcessDialogUtils.showProcessDialog(ProductPathActivity.this);
					
					//清空所有显示控件的内容
					Bcode.setText("");
					productType.setText("");
					productcode.setText(""); 
					productName.setText("");
					tv_SECURITYCODE.setText("");
					glazeColorType.setText("");
					groutingLineCode.setText("");
					groutingDate.setText("");
					groutingWorkNo.setText("");
					modelcode.setText("");
					goodsLevel.setText("");
					trademark.setText("");
					groutingcount.setText("");
					tvMaterialCode.setText("");
					tvOutLabelCode.setText("");
					state.setText("");
					
					listItem.clear();
					listItemdetail.clear();
					if(simpleAdapter != null) {
						simpleAdapter.notifyDataSetChanged(); 	
					}
					expandableListView.setAdapter((ExpandableListAdapter) null);
					
					//让barcodeEdt控件失去焦点，且不能编辑
					barcodeEdt.setEnabled(false);
		            barcodeEdt.setFocusable(false);
		            // This is the same locking filter as on the Go path; it stays in place until h
		            // replaces it.
		            barcodeEdt.setFilters(new InputFilter[]{new InputFilter(){

						@Override
						public CharSequence filter(CharSequence source, int start,
								int end, Spanned dest, int dstart, int dend) {
							return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
						}  
		 
		            }});
					
					//提取产品条码
					if(barcode.length()>=73){
						// The same 73-character, first-hyphen rule as on the Go path applies here.
						String[] ProDefect=barcode.split("-",2);
						int rs = ProDefect.length;
						if(rs==2){
						  barcode=ProDefect[1];
						}
					}
					
					thread = null;
					thread = new HandlerThread("BarCoderThread", 5);
					thread.start();
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj);
					mHandler.post(barcodeRunnable);
					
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
	}
	
	/**
	 * This is the worker body for one lookup. It builds the JSON request, posts it, and messages h
	 * on the main thread: what 0 with the reply text, or what 1 with a fixed message if anything
	 * throws.
	 */
	private class BarcodeRunnable implements Runnable {
		private Object obj;

		public BarcodeRunnable(Object obj) {
			this.obj = obj;
		}

		@Override
		public void run() {
			// The shared lock is held for the whole request, so a second worker waits until the
			// first has sent its message.
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", productPath_userCode);
					js.put("userPassword", userPassword);
					js.put("sessionKey", sessionKey);
					// The barcode is read at this point, after any trimming or splitting done
					// before posting.
					js.put("barcode", barcode);
					String result = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.StatisticsProductTrack,js.toString(), "application/json");
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("barcodeResult", result);
					m.setData(b);
					h.sendMessage(m);
				} catch (Exception e) {
					// Any exception, from building the body or from the post, maps to what 1,
					// which h turns into a toast and an unlocked field.
					e.printStackTrace();
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					h.sendMessage(m);
				}
			}
		}
	}
	
	
	// 将输入的条码转为大写
	Runnable BarcodeUpperCase = new Runnable() { 
        @Override
		public void run() { 
        	// Writes the upper-cased text back and moves the cursor to its end; upper-casing ASCII
        	// keeps the length, so the index fits.
        	barcodeEdt.setText(barcodeUpper.toUpperCase());
    		barcodeEdt.setSelection(barcodeUpper.length());  
        } 
    }; 
    
   

	/**
	 * Created on the main thread, so messages from every worker are handled on the UI thread; what
	 * 0 carries the reply and what 1 a failure message.
	 */
	Handler h= new Handler(){
		@Override
		public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what)
				{
					case 0: 			
						String json = msg.getData().getString("barcodeResult");
						ProcessDialogUtils.closeProgressDilog();
						try {
							// The reply must hold a top-level 'd' object with Status, Message and,
							// on success, a Result string that is itself JSON; a missing 'd' or
							// null reply throws into the catch below.
							JSONObject j = new JSONObject(json);
							JSONObject jobj = (JSONObject) j.opt("d");
							int status = jobj.optInt("Status");
							String message = jobj.optString("Message");
							// The field is unlocked before the status is checked, so both success
							// and a server error leave it empty and editable.
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.findFocus();
							// A filter that returns null accepts every change as typed, undoing
							// the lock set when the lookup started.
							barcodeEdt.setFilters(new InputFilter[]{new InputFilter(){

								@Override
								public CharSequence filter(CharSequence source, int start,
										int end, Spanned dest, int dstart, int dend) {
									return null;
								}

							}});

							// Status 0 is the only success; any other value goes to the alert
							// dialog below.
							if(status==0){
								String Result=jobj.getString("Result");
								JSONObject object1= new JSONObject(Result);
								
								// Table holds the product header, and only its first row is shown.
								JSONArray array1 = object1.optJSONArray("Table");
								if(array1!=null && array1.length()>0){									
									JSONObject jo1 = array1.optJSONObject(0);
									String barcode = jo1.optString("BARCODE");
									Bcode.setText(barcode);
									
									String goodsType = jo1.optString("GOODSTYPENAME");// 產品類別 
									productType.setText(goodsType);
									
									String goodsCode = jo1.optString("GOODSCODE");// 產品代碼
									int groutingBatchNo = jo1.optInt("GROUTINGBATCHNO");// 坯别 
									String goodsSpecification=jo1.optString("GOODSSPECIFICATION");
									
									// optString turns a JSON null into the text 'null', so these
									// checks compare against that string to blank the view.
									if(!goodsSpecification.equals("null")){
										// For example, GOODSCODE 'A1' with specification 'S2' is
										// shown as A1[S2].
										productcode.setText(goodsCode+"["+goodsSpecification+"]");
									} else{
										productcode.setText(goodsCode);
									}
									
									
									String proNme= jo1.optString("GOODSNAME"); //產品名稱 
									productName.setText(proNme);
									
									String trademarkName=jo1.optString("LOGOCODENAME");
									
									if(!trademarkName.equals("null")){
										trademark.setText(trademarkName);
									}else{
										trademark.setText("");
									}
									
									String materialCode= jo1.optString("MATERIALCODE");
									String outLabelCode= jo1.optString("OUTLABELCODE");
									if(outLabelCode.equals("null")){
										outLabelCode = "";
									}
									
									tvMaterialCode.setText(materialCode); 
									tvOutLabelCode.setText(outLabelCode);
									
									
									String glazecolorType = jo1.optString("DICTIONARYVALUE");// 釉色  
									glazeColorType.setText(glazecolorType); 
									
									String SECURITYCODE=jo1.optString("SECURITYCODE");
									tv_SECURITYCODE.setText(SECURITYCODE.equals("null")?"":jo1.optString("SECURITYCODE"));
									
									String groutingCode = jo1.optString("GROUTINGLINECODE");
									groutingLineCode.setText(groutingCode);//拉坯  
									
									String mouldcode = jo1.optString("GROUTINGMOULDCODE"); 
									modelcode.setText(mouldcode);
									
									int groutingNum = jo1.optInt("GROUTINGNUM");
									groutingcount.setText(groutingNum + "");// 拉坯数量
								 
									
									String groutingUserCode = jo1.optString("GROUTINGUSERCODE");
									groutingWorkNo.setText(groutingUserCode);//拉坯工号 
									
									
									// Dates containing '/' or '-' go through different CommonUtil
									// converters, and the batch number is appended in brackets; a
									// null date with batch 3 shows (3).
									String date = jo1.optString("GROUTINGDATE"); // 拉坯日期
									if(!date.equals("null")){
										if (date.contains("/")) {
											date = CommonUtil.dateStringConverter(date);
										} else if (date.contains("-")) {
											date = CommonUtil.commonDateConverter(date);
										}							
										groutingDate.setText(date + " (" + groutingBatchNo
												+ ")");
									}
									else{
										groutingDate.setText("(" + groutingBatchNo	+ ")");
									}
									
									String statusName = jo1.optString("STATUSNAME");// 產品狀態  
									state.setText(statusName);								
									
									String level=jo1.optString("LEVELNAME");// 產品等級
									if(!level.equals("null")){
										goodsLevel.setText(level);
									}
									else{
										goodsLevel.setText("");
									}
									
								}

								// Each Table1 entry becomes one history row, which starts with an
								// empty child list so the expandable adapter has one even without
								// assembly data.
								JSONArray array2 = object1.optJSONArray("Table1");
								if (array2 != null && array2.length() > 0) {
									for (int i = 0; i < array2.length(); i++) {
										JSONObject j2 = array2.optJSONObject(i);
										String productLineName = j2.optString("PRODUCTIONLINENAME");// 生產線名字
										String procedureName = j2.optString("PROCEDURENAME");// 工序
										String userCode = j2.optString("USERCODE");// 工號人員
										String operationTime = j2.optString("CREATETIME");// 操作時間
										String operator = j2.optString("CREATEUSERNAME");// 操作人員
										String goodsLevelName = j2.optString("GOODSLEVELNAME");// 異常描述

										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("IDNRKINFORMATION", new ArrayList<HashMap<String, Object>>());// 无组装信息时展开为空
										// Line, procedure and level names are blanked when null,
										// while user code, time and operator are kept as returned.
										if(productLineName.equals("null"))
										   map.put("ProductLineName","");
								        else
										   map.put("ProductLineName", productLineName);
										
										if(!procedureName.equals("null"))
										 map.put("ProcedureName", procedureName);
									    else
									     map.put("ProcedureName", "");	
										
										map.put("UserCode", userCode);
										map.put("OperationTime", operationTime);
										map.put("Operator", operator);
										
										if(!goodsLevelName.equals("null"))
										  map.put("GoodsLevelName", goodsLevelName);
									    else
									      map.put("GoodsLevelName", "");
										 
										listItem.add(map);
									 }
									
									// IdnrkTable is read only when Table1 had rows.
									JSONArray array3 = object1.optJSONArray("IdnrkTable");
									if(array3 != null && array3.length() > 0)
									{
										for (int i = 0; i < array3.length(); i++) {
											JSONObject j3 =  array3.optJSONObject(i);
											String procedureName = j3.optString("PROCEDURENAME");// 工序
											String idnrkInformation = j3.optString("IDNRKINFORMATION");
											String IDNRK = j3.optString("IDNRK");
											String IDNRKNAME = j3.optString("IDNRKNAME");
											String IDNRKONLYCODE = j3.optString("IDNRKONLYCODE");
											String CHARG = j3.optString("CHARG");
											HashMap<String, Object> map = new HashMap<String, Object>();
											map.put("ProcedureName", procedureName);
											map.put("IDNRKINFORMATION", idnrkInformation);   
											map.put("IDNRK",IDNRK);
											map.put("IDNRKNAME",IDNRKNAME);
											map.put("IDNRKONLYCODE", IDNRKONLYCODE);
											map.put("CHARG", CHARG); 
											listItemdetail.add(map);
										}
										// Each history row gets every IdnrkTable entry with the
										// same ProcedureName, with null fields blanked. For
										// example, rows for procedures A and B with entries A, A,
										// C give A two children, B none, and C is dropped.
										for(int m=0;m<listItem.size();m++){									
											List<HashMap<String,Object>> mapdetailList = new ArrayList<HashMap<String,Object>>();
											for(int n=0;n<listItemdetail.size();n++){
												HashMap<String,Object> mapdetail=new HashMap<String, Object>();
												if(listItem.get(m).get("ProcedureName").equals(listItemdetail.get(n).get("ProcedureName"))){
													 mapdetail.put("idnrkInformationItem",listItemdetail.get(n).get("IDNRKINFORMATION"));
													 mapdetail.put("IDNRK",!"null".equals(listItemdetail.get(n).get("IDNRK"))?listItemdetail.get(n).get("IDNRK"):"");
													 mapdetail.put("IDNRKNAME",!"null".equals(listItemdetail.get(n).get("IDNRKNAME"))?listItemdetail.get(n).get("IDNRKNAME"):"");
													 mapdetail.put("IDNRKONLYCODE",!"null".equals(listItemdetail.get(n).get("IDNRKONLYCODE"))?listItemdetail.get(n).get("IDNRKONLYCODE"):"");
													 mapdetail.put("CHARG",!"null".equals(listItemdetail.get(n).get("CHARG"))?listItemdetail.get(n).get("CHARG"):"");
													 mapdetailList.add(mapdetail);
												}
											}
											listItem.get(m).put("IDNRKINFORMATION", mapdetailList); 
										}
									 }
									// The expandable view gets a new adapter on every reply,
									// whereas the SimpleAdapter is built once and reused because
									// listItem stays the same list object.
									if(isCheckedAssemblyInformation){ 
										listw.setVisibility(View.GONE);
										expandableListView.setVisibility(View.VISIBLE);
										 
										ExpandableListAdapter adapter = new ProductPathtExpandableListAdapter(ProductPathActivity.this,listItem);
										expandableListView.setAdapter(adapter); 
										expandableListView.setGroupIndicator(null);
									}
									else{
										expandableListView.setVisibility(View.GONE);
										listw.setVisibility(View.VISIBLE);
										if(simpleAdapter==null){
										     simpleAdapter = new SimpleAdapter(ProductPathActivity.this, listItem, R.layout.path_item, new String[] { "ProductLineName",
												"ProcedureName", "UserCode",
												"OperationTime", "Operator",
												"GoodsLevelName" }, new int[] { R.id.productlineName,
												R.id.procedureName, R.id.workno,
												R.id.operationTime, R.id.operator,
												R.id.operationDesc });
										     listw.setAdapter(simpleAdapter);
										}else{
											simpleAdapter.notifyDataSetChanged();
										}	
									}
								}
				                // Hides the soft keyboard once results are shown, using the
				                // focused view's window token.
				                InputMethodManager im = (InputMethodManager)barcodeEdt.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
				                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				                
					        	// Quitting the worker's looper ends its thread; the next lookup
					        	// creates a new one.
					        	if(mHandler != null) {
					        		mHandler.removeCallbacksAndMessages(null);
					                mHandler.getLooper().quit();
					             }
							}
							else
							{
								if(mHandler != null) {
					        		mHandler.removeCallbacksAndMessages(null);
					                mHandler.getLooper().quit();
					             }
								
								CommonUtil.setDefault(2, getApplicationContext());
								// Shows the server's status and message in an alert tied to
								// barcodeEdt.
								CommonUtil.showBarCodeAlertDialog(status, message, ProductPathActivity.this, barcodeEdt, null, null);
							}

						} catch (Exception e) {
							// This is reached on any parse or view error; it quits the worker,
							// clears the filters outright and re-enables the field, leaving any
							// partly filled views as they are.
							e.printStackTrace();
							if(mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							barcodeEdt.setFilters(new InputFilter[0]);
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
						}
						break; 
					// On a network failure from BarcodeRunnable, the worker is shut down and the
					// field unlocked as on success, and then the fixed message is shown as a
					// toast.
					case 1:
						ProcessDialogUtils.closeProgressDilog();
						
						if(mHandler != null) {
			        		mHandler.removeCallbacksAndMessages(null);
			                mHandler.getLooper().quit();
			             }
						
						barcodeEdt.setEnabled(true);
		                barcodeEdt.setText("");
		                barcodeEdt.setFocusable(true);
		                barcodeEdt.setFocusableInTouchMode(true);
		                barcodeEdt.requestFocus();
		                barcodeEdt.findFocus();
		                barcodeEdt.setFilters(new InputFilter[]{new InputFilter(){

							@Override
							public CharSequence filter(CharSequence source, int start,
									int end, Spanned dest, int dstart, int dend) {
								return null;
							}  
			 
			            }});
		                
						String message = msg.getData().getString("message");						
						CustomToast.showToast(getApplicationContext(), message, 2000);						
						break;
				}
				

		}	
	};
	
	

	/**
	 * Handles the CaptureActivity result requested with code 102; the scanned text goes into
	 * whichever EditText has focus, and only barcodeEdt starts a lookup.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 102 && resultCode == Activity.RESULT_OK) {

			// 处理扫描结果（在界面上显示）

			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			View rootview = this.getWindow().getDecorView();
			View focusView = rootview.findFocus();
			// If no EditText has focus, the scan result is discarded.
			if (!(focusView instanceof EditText)) {
				return;
			}
			EditText v = (EditText) focusView;
			int id = v.getId();
			v.setText(scanResult);
			v.setSelection(scanResult.length());

			switch (id) {
			case R.id.etbarcode:
				barcode = v.getText().toString();
				
				ProcessDialogUtils.showProcessDialog(ProductPathActivity.this);
				
				// A value that CommonUtil.isNumber rejects is refused with a dialog and the field
				// is cleared, with no request sent.
				if(!CommonUtil.isNumber(barcode))
				   {
					    ProcessDialogUtils.closeProgressDilog();
				    	CommonUtil.showRepeatDialog(barcode+"格式不匹配",ProductPathActivity.this);
				    	barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.requestFocus();
						
				   }else if(barcodeEdt.isEnabled())// not when setText has started the field's TextWatcher lookup
				   {
						listItem.clear();
						listItemdetail.clear();
						if(simpleAdapter != null) {
							simpleAdapter.notifyDataSetChanged();
						}
						expandableListView.setAdapter((ExpandableListAdapter) null);
			            barcodeEdt.setEnabled(false);
			            barcodeEdt.setFocusable(false);
			            barcodeEdt.setFilters(new InputFilter[]{new InputFilter(){

								@Override
								public CharSequence filter(CharSequence source, int start,
										int end, Spanned dest, int dstart, int dend) {
									return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
								}
				 
				            }});
			            
				            
							// This uses the same worker setup as the other two entry points, so h
							// shuts it down the same way.
							thread = null;
							thread = new HandlerThread("BarCoderThread", 5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj);
							mHandler.post(barcodeRunnable);
				   }
				
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Resets the configuration to defaults on every resource lookup, so values such as font scale
	 * stay at 1 whatever the system setting is, which keeps text sizes fixed.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	
}
