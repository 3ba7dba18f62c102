/*
 * Lets the user pick an order, scan one barcode whose server lookup fills a list, then save all
 * listed barcodes against that order. Each server call (order list, barcode lookup, save) runs in
 * a Runnable on a fresh HandlerThread stored in thread/mHandler, and a new request first calls
 * quitSafely on the previous thread. Results come back to the main thread through handler (what 0
 * = orders, 1 = barcode rows, 2 = save result), which quits that worker looper. Any failure goes
 * to exceptionHandler instead. The barcode field is frozen while a lookup runs and is reopened by
 * whichever handler answers; login and server settings are read from the "user" SharedPreferences.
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.OrderSpinnerAdapter;
import com.braritra.adapter.WholePlateChangeOrderNoAdapter;
import com.braritra.model.BarcodeInfo;
import com.braritra.model.Order;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;
import com.braritra.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WholePlateChangeOrderNoActivity extends Activity {
	private SharedPreferences   pre;
	private String accountCode;
	private String order_no_usercode;
	private String password;
	private String sessionkey;
	private String ServerAddress_ip;
	private String ServerAddress_port;
	/**
	 * Current worker thread; replaced on each request, and mHandler always posts to the looper of
	 * the latest one.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Shared lock that every request Runnable synchronizes on, so at most one request body runs at
	 * a time even if an older thread is still finishing after quitSafely.
	 */
	private Object obj = new Object();
	private TextView tvTitle;
	private ImageView ivBack;
	private Spinner orderSpinner;
	private TextView tvBack;
	private MyListView barcodeLst;
	private Button saveBtn;
	/**
	 * Rows shown in barcodeLst and sent on save; the same list instance is handed to the adapter,
	 * so it is emptied with removeAll rather than replaced.
	 */
	private List<BarcodeInfo> barcodeInfoList = new ArrayList<BarcodeInfo>();
	private List<Order> orderList;
	private WholePlateChangeOrderNoAdapter handoverAdapter;
	private WebClient client;
	private OrderSpinnerAdapter adapter;
	private EditText barcodeEdt;
	private EditText orderEdt;
	/**
	 * Set from the echoed "barcode" value of each lookup reply.
	 */
	private String barcode;
	private String barcodeUpper;
	/**
	 * Created during field initialisation with no looper argument, so it runs BarcodeUpperCase on
	 * the main thread.
	 */
	private Handler barcodeUpperH = new Handler();
	/**
	 * False until the first spinner selection event, which fires when an adapter is set, so that
	 * automatic event does not write into orderEdt.
	 */
	private boolean checkedFlag=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whole_plate_change_order_no);
		initView();
		// Requires the launching intent to carry extras with a "title" string; with no extras
		// getExtras() returns null and this line throws.
		String title = this.getIntent().getExtras().getString("title");
		tvTitle.setText(title);
		pre = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = pre.getString("ServerAddress_ip", "");
		ServerAddress_port = pre.getString("ServerAddress_duankou", "");
		accountCode = pre.getString("AccountCode", "");
		order_no_usercode = pre.getString("UserCode", "");
		password = pre.getString("UserPassword", "");
		sessionkey = pre.getString("SessionKey", "");
		//开启线程获得订单号
		thread = new HandlerThread("orderThread",  5);
		// The progress dialog shown below is closed by handler case 0 or by exceptionHandler,
		// whichever answers the order list request.
		thread.start();
		mHandler = new Handler(thread.getLooper());
		ProcessDialogUtils.showProcessDialog(WholePlateChangeOrderNoActivity.this);
		OrderListRunnable orderListRunnable = new OrderListRunnable(obj);
		mHandler.post(orderListRunnable);
		allListeners();
	}
	private void allListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Skips only the very first callback; later selections copy the order number into
				// orderEdt, and the id -1 placeholder clears it instead.
				if(checkedFlag){
					Order order = (Order) arg0.getItemAtPosition(arg2);
					String orderno = order.getOrderNo();
					if(order.getOrderId() == -1){
						orderEdt.setText("");
					}else{
						orderEdt.setText(orderno);
					}
				}
				checkedFlag=true;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		orderEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Go action runs the lookup, yet true is returned for every action, so
				// other editor actions on this field are consumed too.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// 点击回车搜索
					String order=orderEdt.getText().toString();
					if (!TextUtils.isEmpty(order)&&orderList!=null&&orderList.size()>0) {
						// A miss (-1) resets the spinner to the placeholder at index 0 and empties
						// the field; a hit selects that row, and the spinner listener then writes
						// the exact stored order number back into orderEdt.
						int orderIndex=getOrderIndex(order, orderList);
						if(orderSpinner!=null){
							if(orderIndex==-1){
								orderSpinner.setSelection(0);
								orderEdt.setText("");
							}else {
								orderSpinner.setSelection(orderIndex);
							}
						}
					}
				}
				return true;
			}
		});
		orderEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// A scanner that ends input with a newline triggers the match here. Selecting a
				// row replaces the text with the order number without the newline, so this branch
				// does not fire again for that text.
				if(orderEdt.getText().toString().contains("\n")){
					// For example "so-12\n" becomes "so-12", which getOrderIndex matches
					// case-insensitively against a stored "SO-12".
					String order=orderEdt.getText().toString().trim().replaceAll("\\n", "");
					if (!TextUtils.isEmpty(order)&&orderList!=null&&orderList.size()>0) {
						int orderIndex=getOrderIndex(order, orderList);
						if(orderSpinner!=null){
							if(orderIndex==-1){
								orderSpinner.setSelection(0);
								orderEdt.setText("");
							}else {
								orderSpinner.setSelection(orderIndex);
							}
						}
					}
				}
			}
		});
		barcodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				barcodeUpper = barcodeEdt.getText().toString().trim();
				// Characters 97 to 122 are ASCII 'a' to 'z'. Any lowercase letter schedules
				// BarcodeUpperCase 300 ms later, once per lowercase character found.
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if ((int) barcodeUpper.charAt(i) + 0 >= 97
							&& (int) barcodeUpper.charAt(i) + 0 <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
				// True only when more than one character is inserted at the very start without
				// replacing anything, e.g. a scanner writing "123456" into an empty field gives
				// start 0, before 0, count 6. Typing one key at a time gives count 1 and does not
				// trigger; the IME Go action covers that case. The setText done by
				// BarcodeUpperCase replaces existing text, so before is above 0 and no second
				// lookup starts.
				if (start == 0 && before == 0 && count > 1) {
					String barcode=barcodeEdt.getText().toString();
					barcode=barcode.trim();
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.showProcessDialog(WholePlateChangeOrderNoActivity.this);

						if (barcodeInfoList != null&&barcodeInfoList.size() > 0) {
							// Each new scan empties the list first, so after a lookup it holds
							// only the rows returned for the latest barcode.
							barcodeInfoList.removeAll(barcodeInfoList);
							if (handoverAdapter != null) {
								handoverAdapter.notifyDataSetChanged();
							}
							saveBtn.setText("保存("+barcodeInfoList.size()+")");
						}

						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						// Freezes the field during the lookup: any insertion (non-empty source) is
						// replaced by "", and a deletion (empty source) returns the text it would
						// remove, so it stays. Handlers later install a pass-through filter, or
						// resetBarcodeEdt removes all filters.
						barcodeEdt.setFilters(new InputFilter[]{
								new InputFilter() {
									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
										return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
									}
								}
						});

						// Stops the previous worker once its queued work is done, then starts a
						// new thread for this lookup and posts the Runnable to it.
						if (thread != null) thread.quitSafely();
						thread = new HandlerThread("barcodeThread",  5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj,
								barcode);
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
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Same lookup path as the multi-character insert above, used when a barcode is
				// typed by hand and confirmed with Go.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// 点击回车搜索

					String barcode = barcodeEdt.getText().toString();
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.showProcessDialog(WholePlateChangeOrderNoActivity.this);

						if(barcodeInfoList != null&&barcodeInfoList.size() > 0){
							barcodeInfoList.removeAll(barcodeInfoList);
							if(handoverAdapter != null){
								handoverAdapter.notifyDataSetChanged();
							}
							saveBtn.setText("保存("+barcodeInfoList.size()+")");
						}
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[]{
								new InputFilter() {
									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
										return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
									}
								}
						});
						// 开启线程查询条码详情
						if (thread != null) thread.quitSafely();
						thread = new HandlerThread("barcodeThread",  5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj,
								barcode);
						mHandler.post(barcodeRunnable);
						return true;
					}
				}
				// Returning false for an empty field or another action leaves the event to the
				// default editor handling.
				return false;
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null only when the spinner has no adapter or no rows, i.e. the order list has
				// not loaded.
				Order order=(Order) orderSpinner.getSelectedItem();
				if(order==null){
					CustomToast.showToast(
							getApplicationContext(),
							"订单不能为空", 2000);
				}else {
					int orderId=order.getOrderId();
					// The placeholder row added in handler case 0 carries id -1, so the user must
					// choose a real order before saving.
					if(orderId==-1){
						CustomToast.showToast(
								getApplicationContext(), "请选择订单",
								2000);
					}else {
						if (barcodeInfoList != null&&barcodeInfoList.size() != 0) {

							ProcessDialogUtils.showProcessDialog(WholePlateChangeOrderNoActivity.this);

							StringBuilder sBuilder = new StringBuilder();
							for(BarcodeInfo barcodeInfo:barcodeInfoList){
								String barcode = barcodeInfo.getBarcode();
								sBuilder.append(barcode);
								sBuilder.append(",");
							}
							// Disabled to stop a second submission; re-enabled by handler case 2
							// or by exceptionHandler.
							saveBtn.setEnabled(false);
							// The list is non-empty here, so the string ends with a comma that
							// substring can drop safely, e.g. "A1,A2," becomes "A1,A2".
							String barcodeList=sBuilder.toString();
							//去掉最后的,号
							barcodeList=barcodeList.substring(0, barcodeList.length()-1);
							//开启线程保存信息
							if (thread != null) thread.quitSafely();
							// The order id is sent as a string together with the comma-joined
							// barcode string.
							thread = new HandlerThread("saveThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							SaveRunnable saveRunnable = new SaveRunnable(obj,String.valueOf(orderId), barcodeList);
							mHandler.post(saveRunnable);
						} else {
							CustomToast.showToast(
									getApplicationContext(),
									"条码信息不能为空", 2000);
						}
					}
				}
			}
		});
	}

	/**
	 * Rewrites the field in upper case and moves the cursor to its end, using the barcodeUpper
	 * value captured by the most recent onTextChanged.
	 */
	Runnable BarcodeUpperCase = new Runnable() {
        @Override
        public void run() {
            barcodeEdt.setText(barcodeUpper.toUpperCase());
            barcodeEdt.setSelection(barcodeUpper.length());
        }
    };
	//处理订单列表、条码查询和保存的返回结果
	Handler handler = new Handler() {
		// Runs on the main thread and parses replies shaped {"d":{"Status","Message","Result"}},
		// where Status 0 means success. Each case first stops the worker looper of the request
		// that produced it.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String json0=msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				// Drops anything still queued and ends the worker thread's loop, since each thread
				// serves one request.
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject j = new JSONObject(json0);
					JSONObject j1 = j.optJSONObject("d");
					int status = j1.optInt("Status");
					String message = j1.optString("Message");
					if (status == 0) {
						String result =j1.optString("Result");
						// Result holds a JSON array encoded as a string, so it is parsed a second
						// time.
						JSONArray jarray = new JSONArray(result);
						if(jarray!=null&&jarray.length()>0){
							orderList=new ArrayList<Order>();
							// Index 0 is always this placeholder with id -1. The spinner listener
							// and the save button both treat -1 as "no order chosen".
							Order order1=new Order();
							order1.setOrderId(-1);
							order1.setOrderNo("请选择订单");
							orderList.add(order1);
							for(int i=0;i<jarray.length();i++){
								JSONObject obj = jarray.optJSONObject(i);
								int orderId=obj.optInt("ORDERID");
								String orderNo = obj.optString("ORDERNO");
								String valueFlag = obj.optString("VALUEFLAG");
								// Only rows whose VALUEFLAG is exactly "1" are offered; the others
								// are skipped.
								if(valueFlag.equals("1")){
									Order order=new Order();
									order.setOrderId(orderId);
									order.setOrderNo(orderNo);
									orderList.add(order);
								}
							}
							// If the reply array is empty, the spinner keeps its previous adapter
							// and orderList is not rebuilt.
							if(orderList!=null&&orderList.size()>0){
								adapter = new OrderSpinnerAdapter(WholePlateChangeOrderNoActivity.this, orderList);
								orderSpinner.setAdapter(adapter);
							}
						}
					} else {
						CustomToast.showToast(getApplicationContext(), message,
								2000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "订单数据解析异常", 2000);
				}
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b2=msg.getData();
				String result1=b2.getString("result");
				barcode=b2.getString("barcode");
				try {
					JSONObject jobj2 = new JSONObject(result1);
					// getJSONObject throws JSONException when "d" is missing, which falls into the
					// catch that resets the field.
					JSONObject jobj3 = jobj2.getJSONObject("d");
					int status3 = jobj3.optInt("Status");
					String message3 = jobj3.optString("Message");
					if (status3 == 0) {
						String result4 = jobj3.optString("Result");
						JSONObject jobj4 = new JSONObject(result4);
						// Result is a JSON object string whose "Table" array holds the rows for
						// the barcode; an empty or missing table just reopens the field.
						JSONArray arry4 = jobj4.optJSONArray("Table");
						if (arry4 != null&&arry4.length() > 0) {
							//取条码
							JSONObject jobj6 = arry4.optJSONObject(0);
							String outbarcode = jobj6.optString("BARCODE");
							//判断条码是否重复添加了
							if(barcodeInfoList.size() > 0){
								// Runs only when the list already has rows. A true result shows a
								// repeat message, reopens the field and returns before any row is
								// added or the save count changes.
								boolean removeBarCode = Removeduplicate.removeBarCode(outbarcode, barcodeInfoList);
								if(removeBarCode){
									String message="条码"+outbarcode+"重复";
									CustomToast.showToast(getApplicationContext(),
											message,
											2000);
									CommonUtil.setDefault(2, getApplicationContext());
									//清空条码文本框并聚焦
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
											}
									});
									CommonUtil.BarcodeMaxLength(barcodeEdt,50);
									return;
								}
							}

							//判断多条记录
							for (int i = 0; i < arry4.length(); i++) {
								// Every row in the table becomes a BarcodeInfo, so one scan can
								// add several rows. Missing numeric fields become 0 and missing
								// text fields become "" through the opt getters.
								JSONObject jobj5 = arry4.optJSONObject(i);
								int logoId = jobj5.optInt("LOGOID");
								String logoCode = jobj5.optString("LOGOCODE");
								String logoName = jobj5.optString("LOGONAME");
								String goodsCode = jobj5.optString("GOODSCODE");
								String finishedBarCode = jobj5.optString("FINISHEDBARCODE");
								String outbarcode1 = jobj5.optString("BARCODE");
								int userId=jobj5.optInt("USERID");
								String groutingUserCode= jobj5.optString("GROUTINGUSERCODE");
								String mouldCode =jobj5.optString("MOULDCODE");
								String groutingDate =CommonUtil.commonDateConverter(jobj5.optString("GROUTINGDATE"));
								String diliverTime = jobj5.optString("DELIVERTIME");
								String goodsModel=jobj5.optString("GOODSMODEL");
								String orderNo=jobj5.optString("ORDERNO");
								diliverTime=CommonUtil.commonDateConverter(diliverTime);
								BarcodeInfo info=new BarcodeInfo();
								info.setBarcode(outbarcode1);
								info.setLogoId(logoId);
								info.setOrderNo(orderNo);
								info.setLogoCode(logoCode);
								info.setFinishedBarCode(finishedBarCode);
								info.setLogoName(logoName);
								info.setGoodsCode(goodsCode);
								info.setGoodsModel(goodsModel);//规格
								info.setUserId(userId);
								info.setUserCode(groutingUserCode);
								info.setMouldCode(mouldCode);//模具号
								info.setGroutingDate(groutingDate);//灌浆时间
								info.setDeliverTime(diliverTime);
								barcodeInfoList.add(info);
							}
							//订单和条码都有后的操作
							if (handoverAdapter == null) {
								// The adapter is created on the first successful lookup and bound
								// to barcodeInfoList. Later lookups only notify it, because the
								// same list object is changed in place.
								handoverAdapter = new WholePlateChangeOrderNoAdapter(
										WholePlateChangeOrderNoActivity.this, barcodeInfoList);
								barcodeLst.setAdapter(handoverAdapter);
							} else {
								handoverAdapter.notifyDataSetChanged();
							}
							CommonUtil.playSound(getApplicationContext());
							// 清空条码文本框并聚焦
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
									}
							});
							CommonUtil.BarcodeMaxLength(barcodeEdt,50);
						} else {
							// No rows found: the field is reopened without adding anything, and
							// the save count below still shows the current list size.
							resetBarcodeEdt();
						}

						// The button label carries the row count, e.g. three rows give "保存(3)".
						saveBtn.setText("保存("+barcodeInfoList.size()+")");
					} else {
						// A non-zero Status is passed with its message to
						// CommonUtil.showBarCodeAlertDialog, after the field is reopened.
						resetBarcodeEdt();
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status3,
								message3, WholePlateChangeOrderNoActivity.this,barcodeEdt,null,null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "条码数据解析异常", 2000);
					resetBarcodeEdt();
				}
				break;
			case 2:
				String result3=msg.getData().getString("saveResult");
				// Unlike cases 0 and 1, the UI is restored before parsing, so the button and field
				// come back even if the reply cannot be parsed.
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				saveBtn.setEnabled(true);
				ProcessDialogUtils.closeProgressDilog();
				//清空条码文本框并聚焦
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
						}
				});
				CommonUtil.BarcodeMaxLength(barcodeEdt,50);
				try {
					JSONObject jo = new JSONObject(result3);
					JSONObject jo1 = jo.getJSONObject("d");
					int status = jo1.optInt("Status");
					String message =jo1.optString("Message");
					if (status == 0) {
						CustomToast.showToast(
								getApplicationContext(), "保存成功",
								2000);
						orderEdt.setText("");
						if (handoverAdapter != null) {
							// On success the list is cleared only if an adapter exists, which is
							// the case whenever rows were shown.
							barcodeInfoList.removeAll(barcodeInfoList);
							handoverAdapter.notifyDataSetChanged();
							saveBtn.setText("保存("+barcodeInfoList.size()+")");
						}
						CommonUtil.playSound(getApplicationContext());
					} else {
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status,
								message, WholePlateChangeOrderNoActivity.this, barcodeEdt, null, null);
					}
				} catch (JSONException e) {
					// A malformed save reply is only logged; the user gets no message, but the UI
					// is already reopened above.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	Handler exceptionHandler = new Handler() {
		// Every worker sends failures here with what 0 and a message. The handling is the same
		// whichever request failed, so it also re-enables the save button after an order or
		// barcode failure.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String message = msg.getData().getString("message");
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				saveBtn.setEnabled(true);
				CustomToast.showToast(getApplicationContext(), message, 2000);
				CommonUtil.setDefault(2, getApplicationContext());
				// 清空条码文本框并聚焦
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
						}
				});
				CommonUtil.BarcodeMaxLength(barcodeEdt,50);
				break;
			default:
				break;
			}
		}
	};
	private class OrderListRunnable implements Runnable {

		private Object object;
		public OrderListRunnable(Object object) {
			this.object=object;
		}
		@Override
		public void run() {
			// The whole request, including the network call, runs under the shared lock.
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode",order_no_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					JSONObject orderEntity=new JSONObject();
					// GetOrderList receives the login fields plus an empty "order" object.
					js.put("order",orderEntity);
					String result = client.doPost(
							"http://" + ServerAddress_ip + ":" + ServerAddress_port
									+ Constants.serverAction+"/GetOrderList",
							js.toString(), "application/json");
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("result", result);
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
	private class BarcodeRunnable implements Runnable {
		private Object object;
		private String barcode;
		public BarcodeRunnable(Object object, String barcode) {
			this.object = object;
			this.barcode = barcode;
		}
		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js1 = new JSONObject();
					js1.put("accountCode", accountCode);
					js1.put("userCode",order_no_usercode);
					js1.put("userPassword", password);
					js1.put("sessionKey", sessionkey);
					js1.put("module", "FinishedProduct");
					js1.put("action", "GetHandoveredBarcode");
					JSONObject data = new JSONObject();
					data.put("barcode", barcode);
					// jsonData is nested JSON sent as a string value, not as an object.
					js1.put("jsonData", data.toString());
					String result = client.doPost(
							"http://" + ServerAddress_ip + ":" + ServerAddress_port
									+ Constants.serverAction+"/DoAction",
							js1.toString(), "application/json");

					Bundle b = new Bundle();
					Message message = new Message();
					message.what = 1;
					// The scanned barcode is echoed in the bundle so handler case 1 can keep it in
					// the barcode field.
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
	private class SaveRunnable implements Runnable {

		private Object object;
		private String orderId;
		private String barcodeList;
		public SaveRunnable(Object object, String orderId,
				String barcodeList) {
			this.object = object;
			this.orderId = orderId;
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
					js.put("userCode",order_no_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("module", "FinishedProduct");
					js.put("action", "SetHandoveredOrder");
					JSONObject data = new JSONObject();
					data.put("orderID", orderId);
					// barcodes is the comma-joined string built by the save button, sent with the
					// order id under the SetHandoveredOrder action.
					data.put("barcodes", barcodeList);
					js.put("jsonData", data.toString());
					String result = client.doPost(
							"http://" + ServerAddress_ip + ":" + ServerAddress_port + Constants.serverAction+"/DoAction",
							js.toString(), "application/json");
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
	 * Linear search returning the first index whose order number equals the text, ignoring case,
	 * or -1 when none matches or the list is empty. For example, with ["请选择订单", "A1", "B2"], "b2"
	 * gives 2. Index 0 can match only if the text equals the placeholder label.
	 */
	public static int getOrderIndex(String order, List<Order> orderList){
		int newposition = -1;
		int position = 0;
		while (position < orderList.size()) {
			if (order.equalsIgnoreCase(orderList.get(position).getOrderNo())) {
				newposition = position;
				break;
			}
			position += 1;
		}
		return newposition;
	}
	/**
	 * Reopens the barcode field after a failed or empty lookup. Unlike the inline resets, it
	 * removes every filter with an empty array instead of installing a pass-through filter, and it
	 * does not call findFocus.
	 */
	private void resetBarcodeEdt() {
		barcodeEdt.setEnabled(true);
		barcodeEdt.setText("");
		barcodeEdt.setFocusable(true);
		barcodeEdt.setFocusableInTouchMode(true);
		barcodeEdt.requestFocus();
		barcodeEdt.setFilters(new InputFilter[0]);
		CommonUtil.BarcodeMaxLength(barcodeEdt,50);
	}
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		orderSpinner=(Spinner) findViewById(R.id.orderSpinner);

		barcodeEdt = (EditText) findViewById(R.id.barcodeEdt);
		// Asks the soft keyboard for a numeric layout; as a raw input type it leaves the field's
		// text handling unchanged, so scanned letters still arrive and are upper-cased by
		// BarcodeUpperCase.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER); // number 数字
		ivBack = (ImageButton) findViewById(R.id.left_img);
		tvBack = (TextView) findViewById(R.id.back);
		barcodeLst = (MyListView) findViewById(R.id.orderlst);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		orderEdt= (EditText) findViewById(R.id.orderEdt);
	}
}
