/*
 * Runs an Android screen for in-production stocktaking. The user picks a stocktake sheet on a
 * search screen and then scans product barcodes, and each scan is validated on the server before
 * the sheet's summary and detail are reloaded. Network calls run as one-shot runnables on a
 * freshly started HandlerThread, serialized on a shared lock object. They report back to the main
 * thread through two handlers: `handler` receives server payloads and `exceptionHandler` receives
 * network failures and rejected barcodes. The barcode field is frozen while an upload is in flight
 * and unfrozen by the handler branch that receives the outcome, and barcode uploads read the sheet
 * id from the InventoryInfo returned by the search screen.
 */
package com.braritra.activity;

import android.app.Activity;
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
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.InventoryDetailAdapter;
import com.braritra.model.InventoryDetailInfo;
import com.braritra.model.InventoryInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryActivity extends Activity {

	private ImageButton backbtn;
	private TextView backtext;
	private SharedPreferences preferences;
	private TextView title;
	private EditText barcodeEdt; //订单或条码
	private TextView barcodeTitleTv;//barcode 标题
	private TextView goodsModelTitleTv;
	private TextView inventoryNoEdt; //盘点单号
	private Button search;
	private WebClient client = null;
	private String barcodeUpper;
	private Handler barcodeUpperH = new Handler();
	private InventoryInfo inventory;
	private String password;
	private String sessionkey;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String accountCode;
	private String inventory_userCode;
	private TextView checkedCountTxtView;//实际盘点数量TextView
	private TextView overageCountTxtView;//盘点盈亏数量TextView 
	private TextView totalCountTxtView ;//差异数量，实盘数量与原库存数相差  
	/**
	 * Both the worker handler and its thread are replaced on every refresh, search result or scan;
	 * the old references are simply dropped, which works because each runnable quits its own
	 * looper as soon as it starts.
	 */
	private Handler mHandler;
	private HandlerThread thread;
	private ListView detaillist;//盘点商品
	private InventoryDetailAdapter detailAdapter=null;//盘点商品列表显示
	/**
	 * Created once in onCreate and never replaced, because the adapter is built over this same
	 * instance; clearing or adding to it followed by notifyDataSetChanged is what updates the
	 * ListView.
	 */
	private List<InventoryDetailInfo> inventoryDetailList = null;
	private TextView inventoryNameTxtView;//盘点单名称
	private Button refreshBtn;
	private String inventoryNo;
	private String barcode;
	/**
	 * Lock shared by both runnable types, so a barcode upload and a sheet reload never run their
	 * network calls at the same time even though each runs on its own thread.
	 */
	private Object obj = new Object();
	/**
	 * Kept in a field so onTextChanged can detach and reattach this same watcher around its own
	 * setText call.
	 */
	BarcodeTextWatcher watcher ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory);
		initView();
		title.setText("在产盘点");
		// Applied here and reapplied after every setFilters call below, because setFilters
		// replaces the whole filter array and would otherwise drop this limit.
		CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
		barcodeTitleTv.setText("产品条码");
		goodsModelTitleTv.setText("产品型号");
		// Server host, port and credentials come from the "user" preferences; a missing key yields
		// an empty string, which is then placed into the request URL or body as is.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		inventory_userCode =preferences.getString("UserCode", "");
		password= preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		inventoryDetailList = new ArrayList<InventoryDetailInfo>();
		allListeners();

	}
	/**
	 * 初始化view
	 */
	private void initView(){
		inventoryNoEdt = (TextView) findViewById(R.id.inventorytxt);
		barcodeEdt = (EditText) findViewById(R.id.barcodetxt);
		// Numeric keyboard by default; the touch listener below switches the field to TYPE_NULL,
		// which stops the soft keyboard from opening when the field is tapped.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		barcodeTitleTv=(TextView)findViewById(R.id.barcodeTitle);
		goodsModelTitleTv = (TextView) findViewById(R.id.productCodeTitle);
		title = (TextView) findViewById(R.id.title);
		search = (Button) findViewById(R.id.Search);
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
		checkedCountTxtView = (TextView) findViewById(R.id.checkedcount);//已盘点数量
		overageCountTxtView = (TextView) findViewById(R.id.overageCount);//盈亏数量
		totalCountTxtView = (TextView) findViewById(R.id.totalCount);
		detaillist = (ListView) findViewById(R.id.inventory_detail);//盘点商品列表
		inventoryNameTxtView = (TextView) findViewById(R.id.inventoryNameTxt);
		refreshBtn = (Button) findViewById(R.id.Refresh);
	}
	
	private void allListeners(){
		// 刷新
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inventoryNo = inventoryNoEdt.getText().toString();
				// An empty sheet number is ignored; otherwise the list and totals are cleared
				// first, because the case 1 reply handler only appends rows and never clears them.
				if (!TextUtils.isEmpty(inventoryNo)) {
					if(inventoryDetailList!=null && inventoryDetailList.size()>0){
						inventoryDetailList.clear();
						if(detailAdapter!=null){
							detailAdapter.notifyDataSetChanged();
						}
					}
					//清空汇总数量
					checkedCountTxtView.setText("");
					overageCountTxtView.setText("");
					totalCountTxtView.setText("");	
					ProcessDialogUtils.showProcessDialog(InventoryActivity.this);
					// Disabled until the case 1 reply or a network error message turns it back on,
					// so repeated taps cannot start overlapping reloads.
					refreshBtn.setEnabled(false);
					thread = null;
					thread = new HandlerThread("inventoryThread", 5);
					thread.start();
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					InventoryDetailRunnable inventoryDetailRunnable = new InventoryDetailRunnable(obj,inventoryNo);
					// The number is captured in the runnable at this moment, so later edits to the
					// text view do not change the request.
					mHandler.post(inventoryDetailRunnable);
				}
			}
		});
		// 返回
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InventoryActivity.this.finish();
			}
		});
		backtext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InventoryActivity.this.finish();
			}
		});
		// 搜索
		search.setOnClickListener(new View.OnClickListener() {// 跳到搜索界面
					@Override
					public void onClick(View v) {
						// Stored before leaving so the field value is available later; the result
						// only comes back through onActivityResult when the search screen answers
						// with code 103.
						inventoryNo = inventoryNoEdt.getText().toString().trim();
						Intent i = new Intent(InventoryActivity.this,InventorySearchActivity.class);
						startActivityForResult(i, 102);
					}
				});

		// Long press, text selection and the selection action mode are all blocked; returning
		// false from onCreateActionMode stops the copy and paste menu from appearing.
		barcodeEdt.setLongClickable(false);
		barcodeEdt.setTextIsSelectable(false);
		barcodeEdt.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				
			}
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});
	       //注册一个touch事件 
		 barcodeEdt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				barcodeEdt.setInputType(InputType.TYPE_NULL);
				// Returning false lets the normal touch handling and focus change continue after
				// the input type switch.
				return false;
			}
		});
	     
		watcher = new BarcodeTextWatcher();
		barcodeEdt.addTextChangedListener(watcher);
	}
	
	// 跳转到inventorysearch界面，获得返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 103 for request 102 is handled; the extras must carry a Serializable
		// "inventory", and a literal "null" sheet name is shown as blank.
		if (requestCode == 102 && resultCode == 103) {
			inventory = (InventoryInfo) data.getExtras().getSerializable("inventory");
			inventoryNoEdt.setText(inventory.getInventoryNo());
			String inventoryName = inventory.getInventoryName();
			if(inventoryName.equals("null")){
				inventoryNameTxtView.setText("");
			}else{
				inventoryNameTxtView.setText(inventoryName);
			}
			if (!TextUtils.isEmpty(inventory.getInventoryNo())) {
				if(inventoryDetailList!=null && inventoryDetailList.size()>0){
					inventoryDetailList.clear();
					if(detailAdapter!=null){
						detailAdapter.notifyDataSetChanged();
					}
				}
				//清空汇总数量
				checkedCountTxtView.setText("");
				overageCountTxtView.setText("");
				totalCountTxtView.setText("");	
				// Same reload sequence as the refresh button, posted with the sheet number taken
				// from the returned InventoryInfo.
				ProcessDialogUtils.showProcessDialog(InventoryActivity.this);
				thread = null;
				thread = new HandlerThread("inventoryThread", 5);
				thread.start();
				mHandler = null;
				mHandler = new Handler(thread.getLooper());
				InventoryDetailRunnable inventoryDetailRunnable = new InventoryDetailRunnable(obj,inventory.getInventoryNo());
				mHandler.post(inventoryDetailRunnable);
			}
		}
	}
	/**
	 * Treats a newline in the field as the end of one scanned barcode and starts the upload; for
	 * example text "6901234\n" becomes barcode "6901234".
	 */
	private class BarcodeTextWatcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			if(barcodeEdt.getText().toString().contains("\n")){
				barcode= barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
				inventoryNo= inventoryNoEdt.getText().toString();
				// Without a sheet number the scan is discarded and the field cleared, so no
				// request is made.
				if(TextUtils.isEmpty(inventoryNo)){
					Toast.makeText(getApplicationContext(), "盘点单号不能为空", Toast.LENGTH_SHORT).show();
					barcodeEdt.setText("");
				}else{
					ProcessDialogUtils.showProcessDialog(InventoryActivity.this);
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);
					// Freezes the field during upload: an insertion returns "" so nothing is
					// added, and a deletion (empty source) returns the text being removed, which
					// puts it straight back.
					barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							//上传期间屏蔽输入和删除
							return source.length()<1?dest.subSequence(dstart, dend):"";
						}
					}});
					thread = null;
					thread = new HandlerThread("BarCoderThread", 5);
					thread.start();
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					// The runnable reads the barcode and inventory fields of the activity rather
					// than copies, so they must not change before it runs.
					BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj);
					mHandler.post(barcodeRunnable);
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
			// Any text shorter than two characters is wiped, so input typed one character at a
			// time never survives; only text that arrives in one insertion of two or more
			// characters is kept, e.g. "5" is cleared but "56" stays.
			barcodeUpper = barcodeEdt.getText().toString();
			//移除监听器
			barcodeEdt.removeTextChangedListener(watcher);
			if(barcodeUpper.length()<2){
				barcodeEdt.setText("");
			}
			//重新绑定监听器
			barcodeEdt.addTextChangedListener(watcher);
		}
	}
	/**
	 * Created on the main thread, so its messages run on the UI thread; what 0 is the reply after
	 * a successful scan and what 1 the reply to a sheet reload.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(android.os.Message msg){
			Bundle data ;
			JSONObject jo1;
			JSONObject jo2;
			JSONObject jo3;
			// Both branches expect {"d":{"Status","Message","Result"}}, where Result is itself a
			// JSON string holding Table1 with one summary row and Table2 with one row per product.
			switch (msg.what) {
			case 0://条码上传结果
				data = msg.getData();
				String result = data.getString("result");
				//清空汇总数量
				checkedCountTxtView.setText("");
				overageCountTxtView.setText("");
				totalCountTxtView.setText("");	
				// The list is emptied before parsing so the reloaded detail replaces the old rows
				// instead of being appended to them.
				if(inventoryDetailList!=null && inventoryDetailList.size()>0){
					inventoryDetailList.clear();
					if(detailAdapter!=null){
						detailAdapter.notifyDataSetChanged();
					}
				}
				try {
					JSONObject j = new JSONObject(result);
					JSONObject j1 = j.getJSONObject("d");
					ProcessDialogUtils.closeProgressDilog();
					int status = j1.optInt("Status");
					String message = j1.optString("Message");
					String result1=j1.optString("Result");
					if(status==0){
						jo1 = new JSONObject(result1);
						JSONArray table1 = jo1.optJSONArray("Table1");
						String checkedCount,overagecount,tcount;
						if(table1!=null && table1.length()>0){
							jo2 = table1.optJSONObject(0);
							checkedCount = jo2.optString("CHECKEDCOUNT");//实际盘点数量
							checkedCountTxtView.setText(checkedCount);
							overagecount = jo2.optString("OVERAGECOUNT");//盘点盈亏数量
							overageCountTxtView.setText(overagecount);
							tcount = jo2.optString("TCOUNT");
							totalCountTxtView.setText(tcount);
						}
						JSONArray table2 = jo1.optJSONArray("Table2");
						if(table2!=null && table2.length()>0){
							for(int i=0;i<table2.length();i++){
								jo3 = table2.optJSONObject(i);
								String goodscode = jo3.optString("GOODSCODE");//商品编码
								// The count is cast to int, dropping any fraction (3.7 shows as
								// 3); a missing count gives NaN from optDouble, which the cast
								// turns into 0.
								int goodscount = (int)jo3.optDouble("GOODSCOUNT");//商品数量
								InventoryDetailInfo detailInfo = new  InventoryDetailInfo();
								detailInfo.setGoodsCode(goodscode);
								detailInfo.setGoodsQuantity(String.valueOf(goodscount));
								inventoryDetailList.add(detailInfo);
							}
							// The adapter is built on the first rows received and reused
							// afterwards over the same list.
							if(detailAdapter==null){
								detailAdapter = new InventoryDetailAdapter(InventoryActivity.this, inventoryDetailList);
								detaillist.setAdapter(detailAdapter);
							}else{
								detailAdapter.notifyDataSetChanged();
							}
						}
						
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);  
						barcodeEdt.requestFocus();  
						barcodeEdt.findFocus(); 
						// A filter returning null accepts every change unchanged, replacing the
						// freeze filter set when the upload began.
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								//不过滤输入
								return null;
							}
						}});
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
						CommonUtil.playSound(getApplicationContext());
						}else{
							// A nonzero status in the summary reply is shown through the shared
							// alert helper, which is given the barcode field.
							CommonUtil.showScrapBarCodeAlertDialog(status, message, InventoryActivity.this, barcodeEdt,null,null, null);
							CommonUtil.setDefault(2, getApplicationContext());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ProcessDialogUtils.closeProgressDilog();
						// An empty array removes the freeze filter before the length limit is put
						// back.
						barcodeEdt.setFilters(new InputFilter[0]);
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
					}
				
				break;
				case 1://更新盘点单数据
				data = msg.getData();
				String result1 = data.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				// Re-enabled even when parsing fails, because the exception path below does not
				// touch the button.
				refreshBtn.setEnabled(true);
				try {
					jo1 = new JSONObject(result1);
					JSONObject j1 = jo1.getJSONObject("d");
					ProcessDialogUtils.closeProgressDilog();
					int status = j1.optInt("Status");
					String message = j1.optString("Message");
					String result2=j1.optString("Result");
					if(status==0){
						jo1 = new JSONObject(result2);
						JSONArray table1 = jo1.optJSONArray("Table1");
						String checkedCount,overagecount,tcount;
						if(table1!=null && table1.length()>0){
							jo2 = table1.optJSONObject(0);
							checkedCount = jo2.optString("CHECKEDCOUNT");//实际盘点数量
							checkedCountTxtView.setText(checkedCount);
							overagecount = jo2.optString("OVERAGECOUNT");//盘点盈亏数量
							overageCountTxtView.setText(overagecount);
							tcount = jo2.optString("TCOUNT");
							totalCountTxtView.setText(tcount);
						}
						JSONArray table2 = jo1.optJSONArray("Table2");
						if(table2!=null && table2.length()>0){
							for(int i=0;i<table2.length();i++){
								jo3 = table2.optJSONObject(i);
								String goodscode = jo3.optString("GOODSCODE");//商品编码
								int goodscount = (int)jo3.optDouble("GOODSCOUNT");//商品数量
								InventoryDetailInfo detailInfo = new  InventoryDetailInfo();
								detailInfo.setGoodsCode(goodscode);
								detailInfo.setGoodsQuantity(String.valueOf(goodscount));
								inventoryDetailList.add(detailInfo);
							}
							if(detailAdapter==null){
								detailAdapter = new InventoryDetailAdapter(InventoryActivity.this, inventoryDetailList);
								detaillist.setAdapter(detailAdapter);
							}else{
								detailAdapter.notifyDataSetChanged();
							}
						}
					}else{
						CommonUtil.showScrapBarCodeAlertDialog(status, message, InventoryActivity.this, barcodeEdt,null,null, null);
						CommonUtil.setDefault(2, getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}
				break;
			}
		}
	};
	/**
	 * Also bound to the main thread; what 0 reports an exception in either runnable, and what 1
	 * reports a barcode rejected by the validation call.
	 */
	Handler exceptionHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			Bundle b = null;
			switch (msg.what) {
			case 0://网络异常
				ProcessDialogUtils.closeProgressDilog();
				b = msg.getData();
				String message = b.getString("Message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				CommonUtil.setDefault(2, getApplicationContext());
				if(mHandler!=null){
					// Drops anything still queued on the current worker thread and stops its
					// looper; the runnable has already asked it to quit, so this only clears
					// leftovers.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Unlocks both the refresh button and the barcode field, since either runnable can
				// report here.
				refreshBtn.setEnabled(true);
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
						//不过滤输入
						return null;
					}
				}});
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				break;
			case 1://条码校验失败，显示盘点状态信息
				ProcessDialogUtils.closeProgressDilog();
				b = msg.getData();
				int status = b.getInt("Status");
				String message1 = b.getString("Message");
				// The server status and message from the validation reply are passed straight to
				// the alert helper.
				CommonUtil.showScrapBarCodeAlertDialog(status, message1, InventoryActivity.this, barcodeEdt,null,null, null);
				CommonUtil.setDefault(2, getApplicationContext());
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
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
						//不过滤输入
						return null;
					}
				}});
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				break;
			}
		}
	};
	
	@Override
	public Resources getResources() {
		// Every resource lookup resets the configuration to Configuration defaults, such as a font
		// scale of 1, so system display settings like text size do not carry into this screen.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.inventory, menu);
		return true;
	}
	
	/**
	 * Performs a two-step scan: validate the barcode against the sheet id, and only when the
	 * status is 0 fetch the sheet summary by sheet number and post it as what 0; a nonzero status
	 * goes to exceptionHandler as what 1.
	 */
	private class BarcodeRunnable implements Runnable{
		Object obj ;
		public BarcodeRunnable(Object obj){
			this.obj = obj;
		}
		@SuppressWarnings({ "static-access" })
		@Override
		public void run() {
			//本任务执行完后结束所在线程
			Looper.myLooper().quit();
			synchronized (obj) {
				try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", inventory_userCode);
				jsonObject.put("userPassword", password);
				jsonObject.put("sessionKey", sessionkey);
				// Validation is keyed by the sheet id from the InventoryInfo, while the summary
				// request below uses the sheet number.
				jsonObject.put("InCheckedID", inventory.getInventoryId());// 盘点单id
				jsonObject.put("BarCode", barcode);// 条码
				// 查询条码的盘点状态及是否存在
				client = null;
				client = new WebClient();
				// The URL is built from the stored host and port plus a path constant, and the
				// request body is posted as JSON text.
				String result = client.doPost("http://"+ ServerAddress_ip + ":"+ ServerAddress_duankou+ Constants.INVENTORY_VALID,
						jsonObject.toString(), "application/json");
				JSONObject j = new JSONObject(result);
				// A reply without "d" yields null here, and the resulting exception is caught
				// below and reported as a network error.
				JSONObject j1 = j.optJSONObject("d");
				int status = j1.optInt("Status");
				String message = j1.optString("Message");
				if(status==0){
					// 获取盘点单汇总及明细
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("accountCode", accountCode);
				jsonObject1.put("userCode", inventory_userCode);
				jsonObject1.put("userPassword", password);
				jsonObject1.put("sessionKey", sessionkey);
				jsonObject1.put("incheckedno", inventory.getInventoryNo());
				client = null;
				client = new WebClient();
				String result1 = client.doPost("http://"+ ServerAddress_ip + ":"+ ServerAddress_duankou+ Constants.INVENTORY_INFO_DISPLAY,
						jsonObject1.toString(), "application/json");
				// Only the raw summary text is passed on; all parsing happens on the main thread
				// in the handler.
				Message m = new android.os.Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("result", result1);
				m.setData(b);
				handler.sendMessage(m);
				}else{
					Message m = new android.os.Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putInt("Status", status);
					b.putString("Message", message);
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
				}catch(Exception e){
					e.printStackTrace();
					Message m = new android.os.Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("Message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
				
				}
			
		
	}
	}
	//获取盘点单汇总及明细
	private class InventoryDetailRunnable implements Runnable{
		Object obj ;
		String inventoryNo;
		public InventoryDetailRunnable(Object obj,String inventoryNo){
			this.obj = obj;
			this.inventoryNo = inventoryNo;
		}
		@SuppressWarnings({"static-access" })
		@Override
		public void run() {
			//本任务执行完后结束所在线程
			Looper.myLooper().quit();
			// Waits for any barcode upload holding the shared lock before sending the reload.
			synchronized (obj) {
				try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", inventory_userCode);
				jsonObject.put("userPassword", password);
				jsonObject.put("sessionKey", sessionkey);
				jsonObject.put("incheckedno", inventoryNo);
				client = null;
				client = new WebClient();
				String result = client.doPost("http://"+ ServerAddress_ip + ":"+ ServerAddress_duankou+ Constants.INVENTORY_INFO_DISPLAY,
						jsonObject.toString(), "application/json");
				Message m = new android.os.Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);
				}catch(Exception e){
					e.printStackTrace();
					Message m = new android.os.Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("Message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			}
		
	}
	}
}
