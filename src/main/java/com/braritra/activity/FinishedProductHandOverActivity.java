/*
 * Runs a screen where an operator picks an order, scans finished-product barcodes into a list, and
 * saves that list against the order on the server. On start it reads server and account settings
 * from the "user" preferences and fetches the order list on a background HandlerThread. Each
 * barcode lookup and each save also runs on a new HandlerThread. Every background runnable posts
 * its result as a Message to handler or exceptionHandler on the main thread; these update the
 * spinner, the barcode rows and the save-button count, then quit the worker's looper.
 * barcodeInfoList is the shared state: lookups append to it, handoverAdapter displays it, and a
 * successful save sends and then clears it.
 */
package com.braritra.activity;

import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.HandOverAdapter;
import com.braritra.adapter.OrderSpinnerAdapter;
import com.braritra.adapter.SapSpinnerAdapter;
import com.braritra.model.BarcodeInfo;
import com.braritra.model.Order;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishedProductHandOverActivity extends Activity {
	
	/**
	 * orderSpinner, orderEdt, barcodeEdt and spinner live in a header view that initView inflates
	 * and attaches to barcodeLst, not in the activity layout itself.
	 */
	private Spinner orderSpinner;
	private TextView tvTitle,tvBack,statisticsTv;
	private EditText orderEdt,barcodeEdt;
	private ListView barcodeLst;
	private ImageView ivBack;
	private Button saveBtn;
	private RelativeLayout parent;
	
	/**
	 * Chooses one of the fixed spinnerItems names; the chosen name is sent as SPANAME with every
	 * save and kept in preferences.
	 */
	private Spinner spinner;
	private SapSpinnerAdapter sapSpinnerAdapter;
	private List<Order> orderList;
	private OrderSpinnerAdapter adapter;
	
	private boolean isOrderTextChange;
	private boolean isBarcodeTextChange;
	private HandOverAdapter handoverAdapter;
	
	/**
	 * Worker thread for the current network task, replaced for each new request; mHandler is
	 * rebound to its looper so the result handlers can quit it when the answer arrives.
	 */
	private HandlerThread thread;
	private Handler mHandler;

	private WebClient client;
	private String accountCode, handover_usercode, password, sessionkey;
	private SharedPreferences preferences;
	private String ServerAddress_ip, ServerAddress_port;

	private String barcode, barcodeUpper;

	/**
	 * Lock held by every runnable's run body, so two request bodies never run at the same time
	 * even when two worker threads exist.
	 */
	private Object obj = new Object();
	/**
	 * Rows shown by handoverAdapter and sent by SaveRunnable; each successful lookup appends to
	 * it, and it is emptied only after a save returns status 0.
	 */
	private List<BarcodeInfo> barcodeInfoList = new ArrayList<BarcodeInfo>();
	private Handler barcodeUpperH = new Handler();
	/**
	 * The position in this array is what SpinnerSelectedListener stores as SPANAME_INDEX; the
	 * default name APP2 sits at index 1, which matches the default index onCreate reads when no
	 * name was saved.
	 */
	private static final String[] spinnerItems = { "APP1", "APP2", "APP3" };
	private boolean orderFlag;
	private boolean checkedFlag = false;
	private String spinnerName = "APP2";
	private String spinner_ = "";
	/**
	 * Lets SpinnerSelectedListener skip its first callback, which comes from the spinner's initial
	 * selection rather than from the user.
	 */
	private boolean first = true;

    /**
     * Posted with a 300 ms delay by the barcode watcher. Replacing the text here fires
     * onTextChanged again with before equal to the old length, so the scan test there fails and
     * this rewrite does not start a second lookup.
     */
    Runnable UpperCase = new Runnable() {
        @Override
        public void run() {
            barcodeEdt.setText(barcodeUpper.toUpperCase());
            barcodeEdt.setSelection(barcodeUpper.length());//光标显示在字符串最后面
        }
    };

	/**
	 * Receives failures from the worker runnables: what 0 carries the network-error message from
	 * any runnable's catch block, and what 1 carries a non-zero server status from the order-list
	 * request.
	 */
	Handler exceptionHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b1 = msg.getData();
				String message = b1.getString("message");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					// Clearing pending work and quitting the looper lets the worker thread end now
					// that its answer has arrived.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				CustomToast.showToast(getApplicationContext(), message, 2000);
				CommonUtil.setDefault(2, getApplicationContext());
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				// A filter that returns null accepts input unchanged, which replaces the blocking
				// filter installed while a lookup was pending.
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				}
				});
				break;

			case 1:
				Bundle b = msg.getData();
				int status = b.getInt("status");
				String message1 = b.getString("message");
				
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				CommonUtil.setDefault(2, getApplicationContext());
				// Shows the server's status and message in a dialog tied to barcodeEdt; unlike
				// what 0, the barcode field is not cleared here.
				CommonUtil.showBarCodeAlertDialog(status, message1,
						FinishedProductHandOverActivity.this, barcodeEdt,
						null, null);
				
				break;
			}
		}

	};

	/**
	 * Receives successful replies on the main thread: what 0 carries the order list, what 1 a
	 * barcode lookup reply, what 2 opens MissingScanActivity, and what 3 carries the save reply.
	 */
	Handler handler = new Handler() {
	

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				// When the list has entries, index 0 is the placeholder order with id -1 that
				// OrderListRunnable puts first.
				orderList = (List<Order>) b.getSerializable("orderList");
				
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				orderEdt.setEnabled(true);
				orderEdt.setFocusable(true);
				orderEdt.setFocusableInTouchMode(true);
				orderEdt.setFilters(new InputFilter[] { new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				// With a null or empty list no adapter is set here, so the spinner keeps whatever
				// adapter it had before.
				if (null != orderList && orderList.size() > 0) {
					adapter = new OrderSpinnerAdapter(
							FinishedProductHandOverActivity.this, orderList);
					orderSpinner.setAdapter(adapter);
				}
				break;

			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				
				Bundle b1 = msg.getData();
				String result1 = b1.getString("result");
				barcode = b1.getString("barcode");
				
				try {
					// The reply wraps its payload in d; d.Result is itself a JSON string that has
					// to be parsed again to reach the Table array of rows.
					JSONObject jobj2 = new JSONObject(result1);
					JSONObject jobj3 = jobj2.optJSONObject("d");
					int status1 = jobj3.optInt("Status");
					if (status1 == 0) {// 返回的状态码为0
						String result4 = jobj3.optString("Result");
						JSONObject jobj4 = new JSONObject(result4);
						JSONArray arry4 = jobj4.optJSONArray("Table");
						
						if (arry4 != null && arry4.length() > 0) {
							
							JSONObject jobj6 = arry4.optJSONObject(0);
							String outbarcode = jobj6.optString("BARCODE");
							//去除重复
							if(barcodeInfoList.size()>0){
								if(Removeduplicate.removeBarCode(outbarcode,barcodeInfoList)){
									String message="条码"+outbarcode+"重复";
									CustomToast.showToast(getApplicationContext(),message, 2000);
									CommonUtil.setDefault(2, getApplicationContext());
									barcodeEdt.setEnabled(true);
									barcodeEdt.setText("");
									barcodeEdt.setFocusable(true);
									barcodeEdt.setFocusableInTouchMode(true);
									barcodeEdt.requestFocus();
									barcodeEdt.findFocus();
									barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									}
									});
									// This break leaves the whole switch case, so no rows are
									// added and the save-button label keeps its old count.
									break;
								}
							}
							
							// Every row in the table is appended, so one scan can add several
							// entries; for example, a 3-row table on a list of 2 leaves 5 rows.
							for (int i = 0; i < arry4.length(); i++) {
								JSONObject jobj5 = arry4.optJSONObject(i);
								int logoId = jobj5.optInt("LOGOID");
								String logoCode = jobj5.optString("LOGOCODE");
								String logoName = jobj5.optString("LOGONAME");
								String goodsCode = jobj5.optString("GOODSCODE");
								String finishedBarCode = jobj5
										.optString("FINISHEDBARCODE");
								String outbarcode1 = jobj5.optString("BARCODE");
								int userId = jobj5.optInt("USERID");
								String groutingUserCode = jobj5
										.optString("GROUTINGUSERCODE");
								String mouldCode = jobj5.optString("MOULDCODE");
								String groutingDate = jobj5
										.optString("GROUTINGDATE");
								String diliverTime = jobj5
										.optString("DELIVERTIME");
								String goodsModel = jobj5
										.optString("GOODSMODEL");
								// Both dates pass through CommonUtil.commonDateConverter before
								// they are stored on the BarcodeInfo.
								groutingDate = CommonUtil
										.commonDateConverter(groutingDate);
								diliverTime = CommonUtil
										.commonDateConverter(diliverTime);

								BarcodeInfo info=new BarcodeInfo();
								info.setBarcode(outbarcode1);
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
								// A BANMA value that reads as the text "null" is stored as an
								// empty string.
								info.setBanMa("null".equals(jobj5.optString("BANMA"))? "":jobj5.optString("BANMA"));
								barcodeInfoList.add(info);
							}
								// initView already creates handoverAdapter over this same list, so
								// normally only the notify branch runs.
								if (handoverAdapter == null) {
									handoverAdapter = new HandOverAdapter(FinishedProductHandOverActivity.this, barcodeInfoList);
									barcodeLst.setAdapter(handoverAdapter);
								} else {
									handoverAdapter.notifyDataSetChanged();
								}
							
								barcodeEdt.setEnabled(true);
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();
								barcodeEdt.findFocus();
								barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return null;
									}
								} });
						
							
						} else {
							// An empty table adds no rows but still reopens the input and rewrites
							// the count below.
							resetBarcodeEdt();
						}
						// The label carries the current row count; with 4 rows it ends in (4).
						saveBtn.setText("保存("+barcodeInfoList.size()+")");
					} else {
						// Non-zero status: clear the input and show the server's status and
						// message in a dialog.
						String message = jobj3.optString("Message");
						resetBarcodeEdt();
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status1, message,FinishedProductHandOverActivity.this, barcodeEdt, null,
								null);

					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure anywhere above shows the parsing-error toast and reopens
					// input; rows appended before the failure stay in the list.
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
					resetBarcodeEdt();
				}
				
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				
				Bundle b2 = msg.getData();
				String errmsg = b2.getString("msg");
				String missFlag = b2.getString("missingFlag");
				
				// Passes msg and missingFlag on; request code 101 pairs with result code 103 in
				// onActivityResult, which re-enables both inputs.
				Intent intent = new Intent();
				Bundle b3 = new Bundle();
				b3.putString("msg", errmsg);
				b3.putString("missingFlag", missFlag);
				intent.putExtras(b3);
				intent.setClass(FinishedProductHandOverActivity.this,
						MissingScanActivity.class);
				startActivityForResult(intent, 101);
				break;
			case 3:
				Bundle b4 = msg.getData();
				String result3 = b4.getString("saveResult");
				// The worker looper is quit and the barcode field reopened before parsing, so
				// input comes back whether the save succeeded or not.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}	
				ProcessDialogUtils.closeProgressDilog();
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(
							CharSequence source, int start,
							int end, Spanned dest,
							int dstart, int dend) {
						return null;
					}
				}
				});
				
				try {
					JSONObject jo = new JSONObject(result3);
					JSONObject jo1 = jo.getJSONObject("d");
					int status = jo1.optInt("Status");
					String message = jo1.optString("Message");
					// On status 0 the order text, the rows and the count are cleared and a sound
					// plays; on any other status the rows are kept so the save can be retried.
					if(status==0){
						CustomToast.showToast(getApplicationContext(), "保存成功", 2000);
						orderEdt.setText("");
						//清空集合
						if(null!=handoverAdapter){
							// Passing the list to its own removeAll empties it in place; the field
							// keeps the same list object.
							barcodeInfoList.removeAll(barcodeInfoList);
							handoverAdapter.notifyDataSetChanged();
							saveBtn.setText("保存("+barcodeInfoList.size()+")");
						}
						CommonUtil.playSound(getApplicationContext());
					}else{
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message,FinishedProductHandOverActivity.this, barcodeEdt, null,
								null);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			}
		}

	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finished_product_handover);
		initView();
		statisticsTv.setVisibility(View.VISIBLE);
		statisticsTv.setText("统计");
		// Server address, credentials and session key are read once here; a missing key becomes an
		// empty string and goes into the request URLs and bodies as is.
		preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		handover_usercode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		spinner_ = preferences.getString("SPANAME", "");
		// When a name was saved, the saved name and its index are restored; otherwise the spinner
		// starts at APP2 with index 1.
		if ("" != spinner_) {
			spinnerName = preferences.getString("SPANAME", "");
			spinner.setPrompt(spinnerName);
			spinner.setSelection(preferences.getInt("SPANAME_INDEX", 0));
		} else {
			spinner.setPrompt(spinnerName);
			spinner.setSelection(preferences.getInt("SPANAME_INDEX", 1));
		}

		// The launching Intent must carry extras with a title, or getExtras returns null and this
		// line throws.
		String title = getIntent().getExtras().getString("title");
		tvTitle.setText(title);
		orderEdt.setFocusable(true);
		orderEdt.requestFocus();
		orderEdt.findFocus();
		
		// Listeners are attached after initView so every view they touch already exists.
		allListeners();
		
		//启动线程获取订单列表
		thread = new HandlerThread("trademarkThread", 5);
		thread.start();
		// mHandler is bound to the started thread's looper before posting; the order list comes
		// back through handler what 0 or exceptionHandler.
		mHandler = new Handler(thread.getLooper());
		OrderListRunnable orderListRunnable = new OrderListRunnable(obj);
		mHandler.post(orderListRunnable);
		
	}
	
	
	
	

	private void initView(){
		tvTitle = (TextView) findViewById(R.id.title);
		ivBack = (ImageButton) findViewById(R.id.left_img);
		tvBack = (TextView) findViewById(R.id.back);
		// The header holds both inputs and both spinners; addHeaderView with false makes it a
		// non-selectable first row that scrolls with the scanned rows.
		View head=View.inflate(this, R.layout.finished_product_handover_head_view, null);
		orderSpinner = (Spinner) head.findViewById(R.id.orderSpinner);
		statisticsTv=(TextView) findViewById(R.id.frequencyclearid);
		barcodeEdt = (EditText) head.findViewById(R.id.barcodeEdt);
		// setRawInputType changes only the keyboard shown and leaves the key listener as is, so
		// characters other than digits are still accepted.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);

		barcodeLst = (ListView) findViewById(R.id.handoverlst);
		barcodeLst.addHeaderView(head,null,false);
		
		// Created up front over the shared list, so later lookups only need notifyDataSetChanged.
		handoverAdapter = new HandOverAdapter(this, barcodeInfoList);
		barcodeLst.setAdapter(handoverAdapter);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		orderEdt = (EditText) head.findViewById(R.id.orderEdt);
		parent = (RelativeLayout) findViewById(R.id.parentRel);
		spinner = (Spinner) head.findViewById(R.id.Spinner01);
		sapSpinnerAdapter = new SapSpinnerAdapter(this, spinnerItems);
		spinner.setAdapter(sapSpinnerAdapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Attaches click, selection, editor-action and text-change listeners to the views found in
	 * initView.
	 */
	private void allListeners(){
		ivBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		
		tvBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		/**
		 * 统计
		 */
		statisticsTv.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(FinishedProductHandOverActivity.this,FinishedProductHandOverSumReportActivity.class);
				startActivity(intent);
			}
		});
		
		
		orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting the placeholder (id -1) clears the order text and keeps focus on the
				// order field; selecting a real order copies its number there and moves focus to
				// the barcode field.
				Order model = (Order) parent.getItemAtPosition(position);
				String orderNo = model.getOrderNo();
				if (model.getOrderId() == -1) {
					orderEdt.setText("");
					orderEdt.setFocusable(true);
					orderEdt.requestFocus();
					orderEdt.findFocus();
				} else {
					orderEdt.setText(orderNo);
					barcodeEdt.setFocusable(true);
					barcodeEdt.requestFocus();
					barcodeEdt.findFocus();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Save goes ahead only with a real order selected and at least one row; each
				// failed check shows its own toast.
				Order model = (Order) orderSpinner.getSelectedItem();
				if (null == model) {
					CustomToast.showToast(getApplicationContext(), "订单不能为空", 2000);
				} else {
					int orderId = model.getOrderId();
					if (orderId == -1) {
						CustomToast.showToast(getApplicationContext(), "请选择订单", 2000);
					} else {
						if (barcodeInfoList == null || barcodeInfoList.size() == 0) {
							CustomToast.showToast(getApplicationContext(), "条码信息不能为空", 2000);
						} else {
							ProcessDialogUtils.showProcessDialog(FinishedProductHandOverActivity.this);
							thread = null;
							thread = new HandlerThread("saveThread",5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							// The order id is passed as text and the rows are read from
							// barcodeInfoList by the runnable itself.
							SaveRunnable saveRunnable = new SaveRunnable(obj, String.valueOf(orderId));
							mHandler.post(saveRunnable);
						}
					}
				}
			}
		});

		
		orderEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Go on the order field looks the typed number up; unmatched text resets the
				// spinner to the placeholder and clears the field, while a match selects that
				// order and moves focus to the barcode field.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String order = orderEdt.getText().toString();
					if (!TextUtils.isEmpty(order)) {
						if (null != orderList && orderList.size() > 0) {
							int orderIndex = getOrderIndex(order, orderList);
							if (null != orderSpinner) {
								if (orderIndex == -1) {
									orderSpinner.setSelection(0);
									orderEdt.setText("");
									orderEdt.setFocusable(true);
									orderEdt.requestFocus();
									orderEdt.findFocus();
								} else {
									barcodeEdt.requestFocus();
									barcodeEdt.findFocus();
									orderSpinner.setSelection(orderIndex);
									Order orderModel = (Order) orderSpinner
											.getSelectedItem();
									// The stored number is written back, so the field shows the
									// list's letter case; typed "ab12" becomes "AB12".
									orderEdt.setText(orderModel.getOrderNo());
								}
								// true is returned only when a lookup was done; otherwise false
								// leaves the editor action to its default handling.
								return true;
							}
						}
					}
				}
				return false;
			}
		});
		orderEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// start 0, before 0 and count above 1 mean several characters arrived at once in
				// an empty field, as from a scanner; keys typed one at a time have count 1 and are
				// ignored here.
				if (start == 0 && before == 0 && count > 1) {
					String order = orderEdt.getText().toString();
					order = order.trim();
					if (!TextUtils.isEmpty(order)) {
						if (null != orderList && orderList.size() > 0) {
							int orderIndex = getOrderIndex(order, orderList);
							if (null != orderSpinner) {
								if (orderIndex == -1) {
									orderSpinner.setSelection(0);
									orderEdt.setText("");
									orderEdt.setFocusable(true);
									orderEdt.requestFocus();
								} else {
									barcodeEdt.requestFocus();
									barcodeEdt.findFocus();
									orderSpinner.setSelection(orderIndex);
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
			public void afterTextChanged(Editable s) {

			}
		});
		
		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			
			public void onTextChanged(CharSequence s1, int start, int before,
					int count) {
				
				// 一次输入多个字符时视为扫描输入，直接查询条码
				barcodeUpper = barcodeEdt.getText()
						.toString().trim();
				// 长码时只取第一个连接符后面的部分
				if (barcodeUpper.length() >= 73) {
					// split with limit 2 cuts only at the first hyphen: "A-B-C" gives ["A","B-C"],
					// so "B-C" is kept; text without a hyphen stays whole.
					String[] temp = barcodeUpper.split("-", 2);
					if (temp.length == 2) {
						barcodeUpper = temp[1];
					}
				}

				// 验证code码里面是否有小写字母，有小写字母才进行大写转换
				for (int i = 0; i < barcodeUpper.length(); i++) {
					// 97 to 122 are the ASCII codes of a to z; each lowercase letter found
					// schedules UpperCase another time, 300 ms later.
					if (barcodeUpper.charAt((i + 0)) >= 97
							&& barcodeUpper.charAt((i + 0)) <= 122) {
						barcodeUpperH.postDelayed(UpperCase, 300);
					}
				}
				// The same scan test as orderEdt; text typed by hand is sent instead by the Go
				// action further down.
				if (start == 0 && before == 0 && count > 1) {
					String barcode = barcodeEdt.getText().toString();
					barcode = barcode.trim();
					if (!TextUtils.isEmpty(barcode)) {
						if (barcode.length() >= 73) {
							String[] temp = barcode.split("-", 2);
							if (temp.length == 2) {
								barcode = temp[1];
							}
						}
						ProcessDialogUtils
								.showProcessDialog(FinishedProductHandOverActivity.this);
						// While the lookup runs the field is disabled and the filter rejects every
						// edit: an insertion is replaced by "", and a deletion returns the
						// existing text so nothing changes. A result handler later puts the
						// pass-through filter back.
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return (source.length() < 1) ? dest.subSequence(
										dstart, dend) : "";
							}
						} });
						 
						// The previous worker's looper is quit before a new thread takes the
						// field.
						if (thread != null) {
							thread.quit();
						}
						thread = new HandlerThread("barcodeThread",
								5);
						 
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
								obj, barcode);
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

		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Go sends the field text after the same long-code trimming; unlike the watcher it
				// does not trim whitespace first.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String barcode = barcodeEdt.getText().toString();
					if (!TextUtils.isEmpty(barcode)) {
						if (barcode.length() >= 73) {
							String[] temp = barcode.split("-", 2);
							if (temp.length == 2) {
								barcode = temp[1];
							}
						}
						ProcessDialogUtils.showProcessDialog(FinishedProductHandOverActivity.this);
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,int start, int end, Spanned dest,int dstart, int dend) {
									return (source.length() < 1) ? dest.subSequence(
											dstart, dend) : "";
								}} 
						});
						if (thread != null) {
							thread.quit();
						}
						thread = new HandlerThread("barcodeThread",5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj, barcode);
						mHandler.post(barcodeRunnable);
						return true;
					}
				}
				return false;
			}
		});
		
	}
	
	
	
	/**
	 * Re-enables and clears the barcode field, focuses it and swaps in a filter that accepts all
	 * input; the handler's success and duplicate branches repeat these steps inline.
	 */
	private void resetBarcodeEdt() {
		barcodeEdt.setEnabled(true);
		barcodeEdt.setText("");
		barcodeEdt.setFocusable(true);
		barcodeEdt.setFocusableInTouchMode(true);
		barcodeEdt.requestFocus();
		barcodeEdt.findFocus();
		barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		} });
	}

	/**
	 * Case-insensitive linear search that returns the first matching position or -1; "ab12"
	 * against [placeholder, "AB11", "AB12"] returns 2. An entry with a null order number never
	 * matches, since equalsIgnoreCase returns false for null.
	 */
	public static int getOrderIndex(String order, List<Order> orderList) {
		int newposition = -1;
		for (int position = 0; position < orderList.size(); position++) {
			if (order.equalsIgnoreCase(orderList.get(position).getOrderNo())) {
				newposition = position;
				break;
			}
		}
		return newposition;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch-down goes to CommonUtil.hideKeyboard with the focused view, and all events
		// still pass on to the normal dispatch.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View v = getCurrentFocus();
			CommonUtil.hideKeyboard(ev, v, FinishedProductHandOverActivity.this);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent intent) {
	    // Only request 101 together with result 103 re-enables the order and barcode inputs; any
	    // other result changes nothing.
	    if(101 == requestCode && 103 == resultCode){
	      	 orderEdt.setEnabled(true);
			 orderEdt.setFocusable(true);
			 orderEdt.setFocusableInTouchMode(true);
			 orderEdt.setFilters(new InputFilter[]{ 
				       new InputFilter() {
				        	
				       @Override  
				       public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {    
				    	   return null;    
				       }  
			    }});
			   barcodeEdt.setEnabled(true);
			   barcodeEdt.setText("");
			   barcodeEdt.setFocusable(true);
			   barcodeEdt.setFocusableInTouchMode(true);
			   barcodeEdt.requestFocus();
			   barcodeEdt.findFocus();
			   barcodeEdt.setFilters(new InputFilter[]{ 
					       new InputFilter() {
					        	
					       @Override  
					       public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {    
					    	   return null;    
					       }  
				    }}); 
	      }
        }
	
	/**
	 * 获取订单列表
	 *
	 */
	private class OrderListRunnable implements Runnable{

		private Object object;
		
		public OrderListRunnable(Object o) {
			this.object =  o;
		}

		/**
		 * Posts the stored credentials and an empty order object to GetOrderList, then reads
		 * d.Status; holding the shared lock keeps this from overlapping a lookup or a save.
		 */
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
					JSONObject orderEntity=new JSONObject();
					js.put("order", orderEntity);
					
					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_port
									+ Constants.serverAction + "/GetOrderList",js.toString(), "application/json");
				
					JSONObject j=new JSONObject(result);
					JSONObject j1=j.optJSONObject("d");
					int status = j1.optInt("Status");
					String message = j1.optString("Message");
			
					if (status == 0) { 
						
						String result1 = j1.optString("Result");
						// d.Result is a JSON array string. The placeholder with id -1 goes first,
						// then only entries whose VALUEFLAG is "1"; entries flagged 1, 0, 1 give a
						// list of 3 including the placeholder.
						JSONArray jarray = new JSONArray(result1);
						if (null != jarray && jarray.length() > 0) {
							orderList = new ArrayList<Order>();
							Order order = new Order();
							order.setOrderId(-1);
							order.setOrderNo("请选择订单");
							orderList.add(order);
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject obj = jarray.optJSONObject(i);
								int orderId = obj.optInt("ORDERID");
								String orderNo =obj.optString("ORDERNO");
								String flag = obj.optString("VALUEFLAG");
								if(flag.equals("1")){
									Order order1 = new Order();
									order1.setOrderId(orderId);
									order1.setOrderNo(orderNo);
									orderList.add(order1);
								}
								
								
							}
						}
						// When the array is empty, orderList is not reassigned, so the message
						// carries whatever list the field already held, which may be null.
						Message msg = new Message();
						msg.what = 0;
						Bundle b = new Bundle();
						b.putSerializable("orderList",(Serializable) orderList);
						msg.setData(b);
						handler.sendMessage(msg);

					} else {
						// A non-zero status goes to exceptionHandler as what 1 with the status and
						// message.
						Bundle b = new Bundle();
						b.putInt("status", status);
						b.putString("message", message);

						Message msg = new Message();
						msg.what = 1;
						msg.setData(b);
						exceptionHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					// Any exception, including a network failure, bad JSON, or a reply without d,
					// ends up here as exceptionHandler what 0.
					e.printStackTrace();
					Message errorMsg = new Message();
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					errorMsg.setData(b);
					errorMsg.what = 0;
					exceptionHandler.sendMessage(errorMsg);
					
				}
			}
			
		}
		
	}
	
	/**
	 * 获取条码对应的信息
	 *
	 */
	private class BarcodeRunnable implements Runnable{

		private Object object;
		private String barcode;
		public BarcodeRunnable(Object object,String barcode) {
			this.object = object;
			this.barcode=barcode;
		}

		@Override
		public void run() {
			// Sends Barcode inside jsonData, itself a JSON string, with module FinishedProduct and
			// action FinishedHandoverBarcode to DoAction; the raw reply is not parsed here but
			// goes to handler what 1 with the barcode.
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js1 = new JSONObject();
					js1.put("accountCode", accountCode);
					js1.put("userCode", handover_usercode);
					js1.put("userPassword", password);
					js1.put("sessionKey", sessionkey);
					JSONObject data=new JSONObject();
					data.put("Barcode", barcode);
					js1.put("jsonData", data.toString());
					js1.put("module", "FinishedProduct");
					js1.put("action", "FinishedHandoverBarcode");
					String result2 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_port + Constants.serverAction
							+ "/DoAction", js1.toString(), "application/json");
					Bundle b =new Bundle();
					Message message = new Message();
					message.what = 1;
					b.putString("barcode",barcode);
					b.putString("result",result2);
					message.setData(b);
					handler.sendMessage(message);

				} catch (Exception e) {
					e.printStackTrace();
					Message errorMsg = new Message();
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					errorMsg.setData(b);
					errorMsg.what = 0;
					exceptionHandler.sendMessage(errorMsg);
				}
				
			}
			
		}
		
	}
	
	/**
	 * 保存交接数据
	 *
	 */
	private class SaveRunnable implements Runnable{
		
		private Object object;
		private String orderId;
		public SaveRunnable(Object object,String orderId) {
			this.object = object;
			this.orderId=orderId;
		}

		@Override
		public void run() {
			// Serializes every row of barcodeInfoList with the current spinnerName, which is
			// repeated at the top level, inside jsonData and on each row, and posts it to DoAction
			// with action SaveFinishedHandover.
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
					js.put("SPANAME", spinnerName);
					js.put("action", "SaveFinishedHandover");
					JSONArray orderEntity=new JSONArray();
					for(BarcodeInfo info:barcodeInfoList){
						JSONObject obj=new JSONObject();
						obj.put("BarCode", info.getBarcode());
						// The GoodsModel key carries the row's goods code from getGoodsCode.
						obj.put("GoodsModel", info.getGoodsCode());
						obj.put("SPANAME", spinnerName);
						obj.put("logoID", info.getLogoId());
						obj.put("LogoName", info.getLogoName());
						orderEntity.put(obj);
					}
					JSONObject data=new JSONObject();
					data.put("OrderID", orderId);
					data.put("Table", orderEntity);
					data.put("SPANAME", spinnerName);
					// As in BarcodeRunnable, jsonData is a string containing JSON rather than a
					// nested object.
					js.put("jsonData", data.toString());
					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_port + Constants.serverAction
									+ "/DoAction", js.toString(), "application/json");
					// The raw reply goes to handler what 3, which parses it and clears the rows on
					// status 0.
					Message msg= new Message();
					msg.what=3;
					Bundle b=new Bundle();
					b.putString("saveResult", result);
					msg.setData(b);
					handler.sendMessage(msg);
				

				} catch (Exception e) {
					e.printStackTrace();
					Message errorMsg = new Message();
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					errorMsg.setData(b);
					errorMsg.what = 0;
					exceptionHandler.sendMessage(errorMsg);
				}
				
			}
			
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.finished_product_handover, menu);
		return true;
	}
	
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The first callback is skipped; after that each selection sets the prompt and
			// spinnerName and commits the name and position, which onCreate restores on the next
			// start.
			if (first) {
				first = false;
			} else {
				spinner.setPrompt(spinnerItems[position]);
				spinnerName = spinnerItems[position];
				SharedPreferences.Editor editor1 = preferences.edit();
				editor1.putString("SPANAME", spinnerName);
				editor1.putInt("SPANAME_INDEX", position);
				editor1.commit();
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

}
