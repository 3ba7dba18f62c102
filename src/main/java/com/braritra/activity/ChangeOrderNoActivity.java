/*
 * Reassigns a scanned finished-product barcode to a different order. On start it fetches the order
 * list on a background HandlerThread and fills the spinner with a placeholder followed by the
 * orders flagged VALUEFLAG "1". A scanned or typed barcode is looked up on a fresh thread, and the
 * returned rows fill the list and preselect the spinner on the barcode's current order. Save sends
 * the first listed barcode with the chosen order id. Every worker posts its reply to handler (what
 * 0 lookup, 1 order list, 2 save) or its failure to exceptionHandler, which runs on the main
 * thread, closes the progress dialog and stops the worker's looper.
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.CancelFinishedProductHandOverAdapter;
import com.braritra.adapter.OrderSpinnerAdapter;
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

/**
 * 把扫描的条码对应的订单号改成为选择的订单号
 */
public class ChangeOrderNoActivity extends Activity {
	private ImageView ivBack;
	private TextView tvTitle,tvBack;
	private Spinner orderSpinner;
	private EditText barcodeEdt,orderEdt;
	private MyListView barcodeLst;
	private Button saveBtn;
	private SharedPreferences preferences;
	/**
	 * Server host, port and credentials are read once in onCreate from the "user" preferences, and
	 * every request body repeats the four credential values.
	 */
	private String ServerAddress_ip;
	private String ServerAddress_port;
	private String accountCode;
	private String order_usercode;
	private String password;
	private String sessionkey;

	/**
	 * Each runnable replaces this with a new WebClient right before its request.
	 */
	private WebClient client;

	/**
	 * Spinner items. Index 0 is a placeholder with order id -1, built in case 1 of handler. Stays
	 * null until a non-empty order list arrives.
	 */
	private List<Order> orderList;
	private OrderSpinnerAdapter adapter;
	/**
	 * Most recent worker thread and its handler. Each request starts a new HandlerThread and
	 * reassigns both, and the reply handlers quit mHandler's looper so the thread ends after its
	 * one task.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Keeps the handler of the order-list thread, so case 1 can quit that looper even after a scan
	 * or save has reassigned mHandler.
	 */
	private Handler orderHandler;
	/**
	 * Lock shared by all three runnables: although each runs on its own thread, their network
	 * calls execute one at a time.
	 */
	private Object obj = new Object();
	/**
	 * Rows returned for the last looked-up barcode. Cleared before each new lookup and after a
	 * successful save; save sends only element 0's barcode.
	 */
	private List<BarcodeInfo> barcodeList;
	private CancelFinishedProductHandOverAdapter orderAdapter = null;

	private String barcode;
	private String barcodeUpper;
	private Handler barcodeUpperH = new Handler();
	/**
	 * Cleared before a programmatic spinner selection, so onItemSelected skips copying that order
	 * number into orderEdt; the listener sets it back to true on every call. Starts false, so the
	 * selection made when the adapter is first attached is skipped too.
	 */
	private boolean checkedFlag=false;
	/**
	 * Posted with a 300 ms delay from the barcode watcher when lowercase letters are present.
	 * Rewrites the text upper-cased and moves the cursor to the end; that rewrite reports before
	 * as the old length, so it does not retrigger the scan branch.
	 */
	Runnable BarcodeUpperCase =new Runnable() {
		@Override
		public void run() {
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_order_no);
		// Views must be bound before the title is set and before allListeners attaches to them.
		initView();
		
		Intent data = getIntent();
		Bundle b = data.getExtras();
		String title=b.getString("title");
		
		tvTitle.setText(title);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		order_usercode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		barcodeList=new ArrayList<BarcodeInfo>();
		// The order list is the first request. orderHandler keeps this thread's handler because
		// later requests overwrite mHandler.
		thread=new HandlerThread("orderThread",Thread.NORM_PRIORITY);
		thread.start();
		mHandler=new Handler(thread.getLooper());
		orderHandler=mHandler;
		OrderListRunnable orderListRunnable=new OrderListRunnable(obj);
		mHandler.post(orderListRunnable);
		
		allListeners();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		orderSpinner = (Spinner) findViewById(R.id.orderSpinner);
		barcodeEdt=(EditText) findViewById(R.id.barcodeEdt);
		// Only the raw input type changes: the soft keyboard opens in number mode, but no
		// digits-only key listener is installed, so letters can still be entered.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		ivBack = (ImageButton) findViewById(R.id.left_img);
		tvBack = (TextView) findViewById(R.id.back);
		barcodeLst=(MyListView) findViewById(R.id.orderlst);
		saveBtn=(Button) findViewById(R.id.saveBtn);
		orderEdt=(EditText) findViewById(R.id.orderEdt);
	}

	/**
	 * Sends the chosen order id with the first barcode in barcodeList to
	 * SaveChangeFinishedHandoverByBarcode, holding the shared lock during the call. The raw
	 * response goes to handler as what 2; any exception goes to exceptionHandler as what 0 with a
	 * network-error text.
	 */
	private class SaveRunnable implements Runnable{
		private Object object;
		private String orderId;
		public SaveRunnable(Object object,String orderId){
			this.object=object;
			this.orderId=orderId;
		}
		@Override
		public void run() {
			synchronized (object) {
				try{
					String barcode=barcodeList.get(0).getBarcode();
					client = null;
					client = new WebClient();
					JSONObject js=new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", order_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);

					js.put("orderid", orderId);
					js.put("barcode", barcode);
					String result=client.doPost("http://" + ServerAddress_ip + ":"
							+ ServerAddress_port +Constants.serverAction+ "/SaveChangeFinishedHandoverByBarcode", js.toString(),"application/json");

					Message m = new Message();
					m.what =2;
					Bundle b = new Bundle();
					b.putString("saveResult", result);
					m.setData(b);
					handler.sendMessage(m);	
				}catch(Exception e){
					e.printStackTrace();
					Message m=new Message();
					Bundle b=new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					m.what=0;
					exceptionHandler.sendMessage(m);					
				}

			}
		}

	}
	/**
	 * Requests GetOrderList with the credentials and an empty order object, under the shared lock,
	 * and posts the raw response to handler as what 1. Failures go to exceptionHandler as what 0.
	 */
	private class OrderListRunnable implements Runnable{
		private Object object;
		public OrderListRunnable(Object object){
			this.object=object;
		}
		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js=new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", order_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					JSONObject orderEntity=new JSONObject();
					js.put("order", orderEntity);
					String result = client.doPost("http://" + ServerAddress_ip + ":"
							+ ServerAddress_port +Constants.serverAction+ "/GetOrderList", js.toString(),"application/json");
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("result", result);
					m.setData(b);
					handler.sendMessage(m);	
				} catch (Exception e) {
					e.printStackTrace();
					Message m=new Message();
					Bundle b=new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					m.what=0;
					exceptionHandler.sendMessage(m);
				}

			}

		}

	}
	/**
	 * Created during construction, so it runs on the main thread. It dispatches worker replies by
	 * what: 0 barcode lookup, 1 order list, 2 save; each case stops the finished worker's looper
	 * and closes the progress dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			JSONArray jarray;
			switch (msg.what) {		
			case 0: {
				String json = msg.getData().getString("barcodeResult");
				ProcessDialogUtils.closeProgressDilog();
				// Quitting the lookup thread's looper lets the thread end, and
				// removeCallbacksAndMessages drops anything still queued on it.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject jo2 = new JSONObject(json);
					// Replies wrap a "d" object holding Status, Message and Result. Status 0 means
					// success, and Result is a JSON array serialised as a string.
					JSONObject jo3 = jo2.getJSONObject("d");
					int status = jo3.optInt("Status");
					String message = jo3.optString("Message");
					if (status == 0) {
						String result = jo3.optString("Result");
						JSONArray jarray2 = new JSONArray(result);
						// Each row becomes one BarcodeInfo appended to barcodeList, which the scan
						// path emptied before sending the request.
						if (jarray2 != null && jarray2.length() > 0) {
							for (int i = 0; i < jarray2.length(); i++) {
								JSONObject jo = jarray2.optJSONObject(i);
								String orderNo = jo.optString("ORDERNO");
								String goodsCode = jo.optString("GOODSCODE");
								String groutingUserCode = jo
										.optString("GROUTINGUSERCODE");
								String logoName = jo.optString("LOGONAME");
								String groutingDate = jo
										.optString("GROUTINGDATE");
								String billetDate = jo
										.optString("DELIVERTIME");
								String mouldCode = jo
										.optString("GROUTINGMOULDCODE");
								String barcode = jo.optString("BARCODE");
								String finishedBarcode = jo.optString("FINISHEDBARCODE");

								BarcodeInfo info = new BarcodeInfo();
								info.setFinishedBarCode(finishedBarcode);
								info.setBarcode(barcode);

								info.setOrderNo(orderNo);
								info.setGoodsCode(goodsCode);
								info.setUserCode(groutingUserCode);
								info.setLogoName(logoName);
								// Dates containing "/" go through dateStringConverter and those
								// with "-" through commonDateConverter. Any other value is stored
								// unchanged, and an empty value becomes "".
								if (!TextUtils.isEmpty(groutingDate)) {
									if (groutingDate.contains("/")) {
										groutingDate = CommonUtil
												.dateStringConverter(groutingDate);
									} else if (groutingDate.contains("-")) {
										groutingDate = CommonUtil
												.commonDateConverter(groutingDate);
									}
									info.setGroutingDate(groutingDate);
								} else {
									info.setGroutingDate("");
								}
								// DELIVERTIME follows the same conversion rule and is stored as
								// the deliver time.
								if (!TextUtils.isEmpty(billetDate)) {
									if (billetDate.contains("/")) {
										billetDate = CommonUtil
												.dateStringConverter(billetDate);
									} else if (billetDate.contains("-")) {
										billetDate = CommonUtil
												.commonDateConverter(billetDate);
									}
									info.setDeliverTime(billetDate);
								} else {
									info.setDeliverTime("");
								}
								info.setMouldCode(mouldCode);
								barcodeList.add(info);
								
							}
							
							// The barcode's current order comes from the first row. If that order
							// is in the spinner, it is selected with checkedFlag cleared, so
							// orderEdt is not filled with it.
							String orderNo=barcodeList.get(0).getOrderNo();
							
							if (orderList != null && orderList.size() > 0) {
								int position = getOrderIndex(orderNo, orderList);
								if (position != -1) {
									checkedFlag=false;
									orderSpinner.setSelection(position);
								}
							}
							
							// On this path the barcode field stays disabled with the locking
							// filter set at scan time; only the save reply or exceptionHandler
							// unlocks it. The list adapter is created on the first non-empty
							// result, and later lookups only notify it.
							if (orderAdapter == null) {
								orderAdapter = new CancelFinishedProductHandOverAdapter(
										ChangeOrderNoActivity.this, barcodeList);
								barcodeLst.setAdapter(orderAdapter);
							} else {
								orderAdapter.notifyDataSetChanged();
							}
							
						} else {
							// No rows: the field is unlocked for the next scan. setFilters
							// replaces the locking filter with one returning null, meaning input
							// is accepted unchanged, before BarcodeMaxLength applies its limit of
							// 50.
							Toast.makeText(getApplicationContext(),
									"此条码不存在", Toast.LENGTH_SHORT).show();
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.findFocus();
							barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									return null;
								}
							} });
							CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						}

					} else {
						// Non-zero Status: the field is unlocked with an empty filter array, then
						// CommonUtil reports the status and message in its alert dialog.
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.setFilters(new InputFilter[0]);
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message,
								ChangeOrderNoActivity.this, barcodeEdt,null, null);
					}
				} catch (JSONException e) {
					// Malformed reply: the field is unlocked the same way so scanning can
					// continue.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"json数据异常",
							Toast.LENGTH_SHORT).show();
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					barcodeEdt.setFilters(new InputFilter[0]);
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				}

			}
			break;
			case 1:
			{
				String json=msg.getData().getString("result");
				// orderHandler, not mHandler, is quit here, because a scan may have replaced
				// mHandler before the order list returned.
				if (orderHandler != null) {
					orderHandler.removeCallbacksAndMessages(null);
					orderHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				try{
					JSONObject j = new JSONObject(json);
					JSONObject j1=j.optJSONObject("d");
					int status=j1.optInt("Status");
					String message=j1.optString("Message");
					if(status==0){
						String result=j1.optString("Result");
						jarray =new JSONArray(result);
						// An empty Result leaves orderList null and the spinner without an
						// adapter. Save then reports an empty order, and order-number lookups do
						// nothing.
						if(jarray!=null&&jarray.length()>0){
							
							// The placeholder with id -1 is added first, so index 0 is never a
							// real order. Save rejects id -1, and selecting it clears orderEdt.
							orderList = new ArrayList<Order>();
							Order order = new Order();
							int orderId=-1;
							String orderNo="请选择订单";
							order.setOrderId(orderId);
							order.setOrderNo(orderNo);

							orderList.add(order);
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject obj = jarray.optJSONObject(i);
								orderId = obj.optInt("ORDERID");
								orderNo = obj.optString("ORDERNO");
								String valueFlag=obj.optString("VALUEFLAG");
								// Only orders whose VALUEFLAG is "1" are offered. For example,
								// three rows flagged 1, 0, 1 give a spinner of three entries: the
								// placeholder and the two flagged orders.
								if(valueFlag.equals("1")){
									Order order1 = new Order();
									order1.setOrderId(orderId);
									order1.setOrderNo(orderNo);
									orderList.add(order1);
								}

							}

							if (orderList != null && orderList.size() > 0) {
								adapter = new OrderSpinnerAdapter(ChangeOrderNoActivity.this,
										orderList);
								orderSpinner.setAdapter(adapter);
							}
						}
					}else{
						// Non-zero Status: the server message is shown and the spinner is left
						// without orders.
						CustomToast.showToast(getApplicationContext(),
								message, 2000);
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"json数据异常",
							Toast.LENGTH_SHORT).show();
				}
			}break;
			case 2: {

				// Save reply: the save thread's looper is quit, and the button disabled when the
				// save started is enabled again whatever the outcome.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				String result = msg.getData().getString("saveResult");
				try {
					JSONObject obj = new JSONObject(result);
					JSONObject obj1 = obj.getJSONObject("d");
					int status = obj1.optInt("Status");
					String message = obj1.optString("Message");
					// On success the barcode field is unlocked, orderEdt and barcodeList are
					// cleared and a sound plays; the spinner keeps its selection.
					if (status == 0) {
						CustomToast.showToast(getApplicationContext(), "上传成功", 1000);

						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {

								return null;
							}
						} });
						orderEdt.setText("");
						if (orderAdapter != null) {
							barcodeList.clear();
							orderAdapter.notifyDataSetChanged();
						}
						CommonUtil.playSound(getApplicationContext());

					}
					else {
						// On failure barcodeList and the spinner selection are kept, so save can
						// be pressed again.
						CommonUtil.showBarCodeAlertDialog(status, message,
								ChangeOrderNoActivity.this, barcodeEdt,null, null);
						CommonUtil.setDefault(2, getApplicationContext());
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"json数据异常",
							Toast.LENGTH_SHORT).show();
				}

			}
			break;
			}
		};
	};
	/**
	 * Handles the what 0 failure message sent by any of the three runnables. It closes the dialog,
	 * re-enables save, quits the current mHandler looper, shows the message and unlocks the
	 * barcode field for a new scan.
	 */
	private Handler exceptionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
			{

				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);

				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message=msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);

				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest,
							int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
			}break;
			}
		}
	};

	/**
	 * Wires navigation, order selection and save. Each input field gets two entry paths: a text
	 * watcher and the IME GO action.
	 */
	private void allListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangeOrderNoActivity.this.finish();
			}
		});
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangeOrderNoActivity.this.finish();
			}
		});

		orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			

				// Only selections made while checkedFlag is true copy the order number into
				// orderEdt, and the placeholder (id -1) clears it instead. The selection made by
				// handler case 0 arrives with checkedFlag false and is skipped.
				if (checkedFlag) {

					Order order = (Order) arg0.getItemAtPosition(arg2);
					String orderno = order.getOrderNo();
					if (order.getOrderId() == -1) {
						orderEdt.setText("");
					} else {
						orderEdt.setText(orderno);
					}
				}
				checkedFlag = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Save checks, in order, that a spinner selection exists, that it is not the
				// placeholder, and that a lookup has filled barcodeList. Only then is the button
				// disabled and a new save thread started; handler case 2 or exceptionHandler
				// re-enables the button.
				Order order = (Order) orderSpinner.getSelectedItem();
				if (order == null) {
					CustomToast.showToast(getApplicationContext(),
							"订单不能为空", 2000);
				} else {
					int orderId = order.getOrderId();
					if (orderId == -1) {
						CustomToast.showToast(getApplicationContext(),
								"请选择订单", 2000);
					} else {

						if (barcodeList == null || barcodeList.size() == 0) {
							CustomToast.showToast(getApplicationContext(),
									"条码信息不能为空", 2000);
						} else {
							saveBtn.setEnabled(false);
							thread = new HandlerThread("saveThread",
									Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							SaveRunnable saveRunnable = new SaveRunnable(obj,
									String.valueOf(orderId));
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

				// GO looks up the typed number case-insensitively. An unknown number resets the
				// spinner to the placeholder and clears the field, while a match selects that
				// order. Every editor action is consumed by returning true.
				if (actionId == EditorInfo.IME_ACTION_GO) {

					String order = orderEdt.getText().toString();

					if (!TextUtils.isEmpty(order)) {
						if (orderList != null && orderList.size() > 0) {
							int position = getOrderIndex(order, orderList);
							if (orderSpinner != null) {
								if (position == -1) {
									orderSpinner.setSelection(0);
									orderEdt.setText("");

								} else {
									orderSpinner.setSelection(position);
								}
							}
						}
					}

				}
				return true;
			}

		});

		orderEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

				// Reacts only when the text contains a newline, such as one added by Enter.
				// Newlines are stripped and the same lookup as the GO path runs.
				if (orderEdt.getText().toString().contains("\n")) {
					String order = orderEdt.getText().toString().trim().replaceAll("\\n", "");
					if (!TextUtils.isEmpty(order)) {
						if (orderList != null && orderList.size() > 0) {
							int position = getOrderIndex(order, orderList);
							if (orderSpinner != null) {
								if (position == -1) {
									orderSpinner.setSelection(0);
									orderEdt.setText("");

								} else {
									orderSpinner.setSelection(position);
								}
							}
						}
					}
				}
			}
		});

		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
			
				
				// Each lowercase ASCII letter ('a' to 'z', codes 97 to 122) posts BarcodeUpperCase
				// again, so "ab1" queues two runs; both write the same upper-cased text.
				barcodeUpper = barcodeEdt.getText().toString().trim();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if (barcodeUpper.charAt(i) + 0 >= 97 && barcodeUpper.charAt(i) + 0 <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
				// several characters inserted at once at the start: treat as a scanned barcode
				if (start == 0 && before == 0 && count > 1) {
					
					// Writing the trimmed text back retriggers this watcher with before equal to
					// the current length, so this branch does not run a second time.
					String barcode = barcodeEdt.getText().toString().trim();
					barcodeEdt.setText(barcode);

					if (!TextUtils.isEmpty(barcode)) {
					

						// If Removeduplicate.removeBarCode returns true for this barcode against
						// the current rows, the scan is rejected with a duplicate toast and no
						// request is sent.
						if (barcodeList.size() > 0) {
							boolean b = Removeduplicate.removeBarCode(barcode,
									barcodeList);
							if (b) {
			
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);

								
								barcodeEdt.requestFocus();

								CommonUtil.setDefault(2, getApplicationContext());
								Toast.makeText(getApplicationContext(),
										"条码"+barcode+"重复", Toast.LENGTH_SHORT)
										.show();

								return;
							}
						}

						// The previous lookup's rows are dropped, so the list shows only the
						// current barcode.
						if (barcodeList != null && barcodeList.size() > 0) {
							barcodeList.removeAll(barcodeList);

							if (orderAdapter != null) {

								orderAdapter.notifyDataSetChanged();
							}
						}
						
						ProcessDialogUtils
								.showProcessDialog(ChangeOrderNoActivity.this);		
						
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						// Locking filter: any insertion is replaced by nothing, and any deletion
						// keeps the removed text, so the field cannot change until a reply handler
						// resets the filters. For example, typing "5" yields "", and deleting one
						// character returns that same character.
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start,
													   int end, Spanned dest, int dstart, int dend) {
								if(source.length()<1){
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						}});
				
						// Each lookup gets its own thread; BarcodeRunnable still waits on the
						// shared lock while another request is running.
						thread = new HandlerThread("barcodeThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
								obj, barcode);
						mHandler.post(barcodeRunnable);

					}

				}

			}

			

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The GO path mirrors the scan branch, except that a duplicate fully restores the
				// field and an empty field shows a toast. GO is consumed; other actions return
				// false so default handling runs.
				if (actionId == EditorInfo.IME_ACTION_GO) {

				
					 // Unlike the watcher path, the text is used untrimmed.
					 String barcode=barcodeEdt.getText().toString();
					
					if(!TextUtils.isEmpty(barcode)){

						if (barcodeList.size() > 0) {
							boolean b = Removeduplicate.removeBarCode(
									barcode, barcodeList);
							if (b) {
								
								ProcessDialogUtils.closeProgressDilog();
								barcodeEdt.setEnabled(true);
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();
								barcodeEdt.findFocus();
								barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {

									@Override
									public CharSequence filter(CharSequence source,
											int start, int end, Spanned dest,
											int dstart, int dend) {												
										return null;
									}
								}});
								
								
								CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
								CommonUtil.setDefault(2, getApplicationContext());
								CustomToast.showToast(getApplicationContext(),
										"条码"+barcode+"重复", 2000);
								
								return true;

							}
						}

						if (barcodeList != null && barcodeList.size() > 0) {
							barcodeList.removeAll(barcodeList);

							if (orderAdapter != null) {
								orderAdapter.notifyDataSetChanged();
							}
						}
						
						ProcessDialogUtils
								.showProcessDialog(ChangeOrderNoActivity.this);
						
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start,
													   int end, Spanned dest, int dstart, int dend) {
								if(source.length()<1){
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						}});
						thread = new HandlerThread("barcodeThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
								obj, barcode);
						mHandler.post(barcodeRunnable);
					}
					else{
						CustomToast.showToast(getApplicationContext(), "产品条码不能为空", 2000);
					}
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Linear, case-insensitive search for the first entry whose order number equals order; returns
	 * its index, or -1. With [placeholder, "A100", "B200"], "b200" gives 2 and "C1" gives -1.
	 * order must be non-null, and entries with a null order number never match.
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

	/**
	 * Fetches the rows for one barcode from CancelFinishedHandoverBarcode under the shared lock.
	 * Success and failure both use what 0, and they are told apart by which handler receives them.
	 */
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
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", order_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);					
					js.put("barcode", barcode);
					String result = client.doPost("http://"
							+ ServerAddress_ip + ":" + ServerAddress_port
							+ Constants.serverAction + "/CancelFinishedHandoverBarcode",
							js.toString(), "application/json");
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("barcodeResult", result);
					m.setData(b);
					handler.sendMessage(m);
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
	 * Returning true makes the inflated change_order_no menu visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_order_no, menu);
		return true;
	}

}
