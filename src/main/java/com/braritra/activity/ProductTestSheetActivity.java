/*
 * Lets a user pick a test sheet from a server list, view its details and attached product
 * barcodes, and add or remove barcodes on it. onCreate reads the server address and user code from
 * the "user" preferences, then posts OrderListRunnable to fill the spinner. Choosing a sheet runs
 * OrderItemByRunnable; entering a barcode runs BarcodeRunnable ("add"); confirming a delete runs
 * DelRunnable ("delete"). Each runnable makes a blocking HTTP GET on its own HandlerThread and
 * reports to the main-thread `handler` on a reply or to `exceptionHandler` on failure. After a
 * successful add or delete the sheet detail is requested again, which rebuilds barcodeInfoList in
 * place. While a barcode request is in flight the barcode field is disabled and frozen by an input
 * filter, and the handlers restore it.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.adapter.ProductTestListAdapter;
import com.braritra.adapter.ProductTestOrderAdapter;
import com.braritra.model.BarcodeInfo;
import com.braritra.model.Order;
import com.braritra.net.OkAsyncHttpClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.IBossBasePopupWindow;
import com.braritra.utils.ProcessDialogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 实验单
 * 
 */
@SuppressLint("ShowToast")
public class ProductTestSheetActivity extends Activity {

	private ImageView ivBack;					// 返回的图片图标
	private TextView tvBack;					// 返回的文本
	private TextView tvTitle;					// 标题文本
	private SharedPreferences preferences;		// 偏好设置
	
	private String ServerAddress_ip;			// 服务器ip
	private String ServerAddress_port;			// 服务器端口号
	private String handover_usercode;			// 用户编码
	
	private Spinner orderSpinner;				// 实验单号下拉选择框
	private List<Order> orderList;				// 单号
	private ProductTestOrderAdapter adapter; 	// 单号适配器
	
	private EditText barcodeEdt;				// 条码输入
	private ListView barcodeLst;				// 条码列表
	private TextView tvProductCount;			// 产品数量提示文本
	private String barcodeUpper;				// 小写转大写字符串
	private LinearLayout llpurpose;				// 种类布局
	private TextView tvpurpose;					// 种类输入框
	private LinearLayout llOrderNo;				// 实验单号布局
	private TextView tvOrderNo;					// 实验单号输入框
	private LinearLayout llPerson;				// 实验员布局
	private TextView tvPerson;					// 实验员输入框
	private LinearLayout llContext;				// 实验内容布局
	private TextView tvContext;					// 实验内容输入框
	private LinearLayout llMethod;				// 实验方法布局
	private TextView tvMethod;					// 实验方法输入框
	private LinearLayout llResult;				// 实验结论布局
	private TextView tvResult;					// 实验结论输入框

	private ProductTestListAdapter productTestListAdapter;	// 条码列表适配器
	private List<BarcodeInfo> barcodeInfoList = new ArrayList<BarcodeInfo>(); // 条码列表
	private IBossBasePopupWindow iBossBasePopupWindowDelete; // 删除的弹出框
	
	private OkAsyncHttpClient client;			// 网络请求类
	/**
	 * Most recently started request thread; it is overwritten by each new request, while older
	 * threads still end once their runnable quits its own looper.
	 */
	private HandlerThread thread;
	/**
	 * Handler on the newest request thread's looper. Main-thread handlers clear and quit whichever
	 * looper this points to when a reply arrives.
	 */
	private Handler mHandler;
	/**
	 * Lock shared by all four runnables, so only one request body runs at a time even though each
	 * runs on its own thread.
	 */
	private Object obj = new Object();
	/**
	 * Created during field initialisation on the main thread, so UpperCase runs on the UI thread
	 * and may touch barcodeEdt.
	 */
	private Handler barcodeUpperH = new Handler(); 				// 小写转大写
	
	/**
	 * True means the detail rows are hidden; each click on the purpose row flips it and applies it
	 * through orderisgon(boolean).
	 */
	private boolean orderisgon = true;
	/**
	 * Id of the selected sheet; -1 means none, which matches the id of the placeholder spinner
	 * entry and blocks barcode submission.
	 */
	private int orderId = -1;
	/**
	 * onCreate()方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_test_sheet);
		initView();									// 界面加载
		preferences = getSharedPreferences("user",Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("WebServerAddress_ip", "");
		ServerAddress_port = preferences.getString("WebServerAddress_port", "");
		handover_usercode = preferences.getString("UserCode", "");
		client = OkAsyncHttpClient.getInstance(this);
		// The launching Intent must carry extras with "procedureName"; if getExtras() returns null
		// this line throws.
		String title = getIntent().getExtras().getString("procedureName");
		tvTitle.setText(title);
		// Applies CommonUtil's barcode length setting with 50. Every later setFilters call
		// replaces the filter array, which is why the handlers call this again after resetting
		// filters.
		CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
		allListeners();
		
		// Every request gets its own HandlerThread. Each request runnable quits its own looper
		// so the thread can end. mHandler always points at the newest one only.
		thread = new HandlerThread("trademarkThread", Thread.NORM_PRIORITY);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		OrderListRunnable orderListRunnable = new OrderListRunnable(obj);
		// First request: loads the sheet list for the spinner.
		mHandler.post(orderListRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// On each ACTION_DOWN the focused view is handed to CommonUtil.hideKeyboard before
			// normal dispatch continues.
			View view = getCurrentFocus();
			CommonUtil.hideKeyboard(ev, view, ProductTestSheetActivity.this);// 调用方法判断是否需要隐藏键盘
			break;

		default:
			break;
		}

		return super.dispatchTouchEvent(ev);// 必不可少，否则所有的组件都不会有TouchEvent了
	}
	
	/**
	 * Results from launched activities are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	
	}
	/**
	 * 界面加载
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		ivBack = (ImageButton) findViewById(R.id.left_img);
		tvBack = (TextView) findViewById(R.id.back);
		
		// The form is inflated as a separate view and added as the list header, so it scrolls
		// together with the barcode rows.
		View head = View.inflate(this, R.layout.product_test_sheet_head_view, null);
		orderSpinner = (Spinner) head.findViewById(R.id.orderSpinner);
		llpurpose = (LinearLayout) head.findViewById(R.id.llpurpose);
		tvpurpose = (TextView) head.findViewById(R.id.tvpurpose);
		llOrderNo = (LinearLayout) head.findViewById(R.id.llOrderNo);
		tvOrderNo = (TextView) head.findViewById(R.id.tvOrderNo);
		llPerson = (LinearLayout) head.findViewById(R.id.llPerson);
		tvPerson = (TextView) head.findViewById(R.id.tvPerson);
		llContext = (LinearLayout) head.findViewById(R.id.llContext);
		tvContext = (TextView) head.findViewById(R.id.tvContext);
		llMethod = (LinearLayout) head.findViewById(R.id.llMethod);
		tvMethod = (TextView) head.findViewById(R.id.tvMethod);
		llResult = (LinearLayout) head.findViewById(R.id.llResult);
		tvResult = (TextView) head.findViewById(R.id.tvResult);
		tvProductCount = (TextView) head.findViewById(R.id.tvProductCount);
		barcodeEdt = (EditText) head.findViewById(R.id.barcodeEdt);
		// Raw input type only selects a numeric keyboard; it does not change which characters the
		// field accepts.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		barcodeLst = (ListView) findViewById(R.id.productlst);
		// isSelectable is false, so taps on the form header are not reported as list item clicks.
		barcodeLst.addHeaderView(head, null, false);
		// The adapter holds barcodeInfoList itself. The list is only ever cleared and refilled in
		// place, never replaced, so notifyDataSetChanged sees the changes.
		productTestListAdapter = new ProductTestListAdapter(this,barcodeInfoList);
		barcodeLst.setAdapter(productTestListAdapter);
	}

	/**
	 * true hides the five detail rows and false shows them; the purpose row is never hidden
	 * because it is the toggle.
	 */
	private void orderisgon(boolean blValue){
		if(!blValue){
			llOrderNo.setVisibility(View.VISIBLE);;
			llPerson.setVisibility(View.VISIBLE);;
			llContext.setVisibility(View.VISIBLE);;
			llMethod.setVisibility(View.VISIBLE);;
			llResult.setVisibility(View.VISIBLE);;
		}else{
			llOrderNo.setVisibility(View.GONE);;
			llPerson.setVisibility(View.GONE);;
			llContext.setVisibility(View.GONE);;
			llMethod.setVisibility(View.GONE);;
			llResult.setVisibility(View.GONE);;
		}
	}
	/**
	 * Resets the form before a new sheet's detail loads: it blanks every detail text and the
	 * barcode field, resets the count label and empties the product list.
	 */
	private void initClearView(){
		
		tvpurpose.setText("");
		tvOrderNo.setText("");
		tvPerson.setText("");
		tvContext.setText("");
		tvMethod.setText("");
		tvResult.setText("");
		barcodeEdt.setText("");
		barcodeEdt.setFocusable(true);
		barcodeEdt.requestFocus();
		barcodeEdt.findFocus();
		tvProductCount.setText("产品信息");
		if(productTestListAdapter != null){
			// removeAll on the list itself empties it while keeping the instance the adapter
			// references.
			barcodeInfoList.removeAll(barcodeInfoList);
			productTestListAdapter.notifyDataSetChanged();
		}
	}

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
				finish();
			}
		});
		llpurpose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orderisgon = !orderisgon;
				orderisgon(orderisgon);
			}
		});
		orderSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
 
            /**
             * 表示选项被改变的时候触发此方法，主要实现办法：填充新的数据，这样列表中显示的数据会被刷新
             * @param arg0 为发生改变的Spinner的适配器
             * @param arg1 表示Spinner选项中的某个选项
             * @param arg2 表示在Spinner选择框中的位置，位置由0开始计数
             * @param arg3 表示被选择的值的id
             */
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 is the placeholder order with id -1 built in OrderListRunnable.
                // Selecting it, which a Spinner typically reports after setAdapter, only clears
                // the form.
                Order order = (Order) arg0.getItemAtPosition(arg2);
                orderId = order.getOrderId();
                initClearView();
                if(orderId != -1){
                	// Loads the chosen sheet's detail; the earlier mHandler reference is replaced
                	// by this one.
                	thread = new HandlerThread("trademarkThread", Thread.NORM_PRIORITY);
            		thread.start();
            		mHandler = new Handler(thread.getLooper());
            		OrderItemByRunnable ordeitemRunnable = new OrderItemByRunnable(obj,orderId);
            		mHandler.post(ordeitemRunnable);
                }
            }
 
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimmed copy of the current text; UpperCase reads this field when it runs.
				barcodeUpper = barcodeEdt.getText().toString().trim();
				// Posts one UpperCase for every lowercase ASCII letter (97..122 is 'a'..'z'). For
				// "ab1" two runs are posted, and both write the same upper-cased text.
				for (int i = 0; i < barcodeUpper.length(); i++) {// 会循环这么多次，待改进
					if ((barcodeUpper.charAt(i) + 0) >= 97
							&& (barcodeUpper.charAt(i) + 0) <= 122) {
						barcodeUpperH.postDelayed(UpperCase, 300);// 小写--->大写
					}
				}
				// 当start等于first时count表示增加的字符串的长度，当before=1时表示删除一个字符
				if (start == 0 && before == 0 && count > 1) {
					String barcode = barcodeEdt.getText().toString();
					barcode = barcode.trim();
					if (!TextUtils.isEmpty(barcode)) {
						// No sheet chosen yet: the input is discarded with a prompt. Clearing the
						// text re-enters this watcher, but empty text submits nothing.
						if(orderId == -1){
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.requestFocus();
							barcodeEdt.findFocus();
							Toast.makeText(ProductTestSheetActivity.this, "请选择实验单号", Toast.LENGTH_SHORT).show();
						}else{
							// Locks the field before the request: it is disabled and unfocusable,
							// and the filter returns the replaced slice for deletions (cancelling
							// them) and "" for insertions (dropping them), so the text cannot
							// change until a handler restores it.
							ProcessDialogUtils.showProcessDialog(ProductTestSheetActivity.this);
							barcodeEdt.setEnabled(false);
							barcodeEdt.setFocusable(false);
							barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(
										CharSequence source, int start, int end,
										Spanned dest, int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart, dend);
									return "";
								}
							} });
							// The add request runs on a fresh thread and reports through handler
							// with what 3, or through exceptionHandler.
							thread = new HandlerThread("barcodeThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj,barcode);
							mHandler.post(barcodeRunnable);
						}
						
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		
		barcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Keyboard "Go" path with the same sheet check and lock as the watcher. The text
				// is not trimmed here, and empty text returns false so default handling proceeds.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					if(orderId == -1){
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.requestFocus();
							barcodeEdt.findFocus();
							Toast.makeText(ProductTestSheetActivity.this, "请选择实验单号", Toast.LENGTH_SHORT).show();
							return true;
					}
					// Unlike the watcher path, this text is sent untrimmed, so surrounding spaces
					// reach the server.
					String barcode = barcodeEdt.getText().toString();
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.showProcessDialog(ProductTestSheetActivity.this);
							barcodeEdt.setEnabled(false);
							barcodeEdt.setFocusable(false);
							barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(
										CharSequence source, int start, int end,
										Spanned dest, int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart, dend);
									return "";
								}
							} });
							thread = new HandlerThread("barcodeThread", Thread.NORM_PRIORITY);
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
		productTestListAdapter.setOnDeleteItemClickListener(new ProductTestListAdapter.OnDeleteItemClickListener() {
            @Override
            public void onDeleteItemClick(View v, final int position) {
                // The popup is created once and reused. Its callback is set again on every click
                // so the OK handler captures the current position.
                if (iBossBasePopupWindowDelete == null){
                    // 菜单弹出框
                    iBossBasePopupWindowDelete = new IBossBasePopupWindow(ProductTestSheetActivity.this, R.layout.popup_window_exit);
                }
                iBossBasePopupWindowDelete.setPopUpWindowCallBack(new IBossBasePopupWindow.IPopUpWindowCallBack() {
                    @Override
                    public void popUpWindowCallBack(View view) {
                        TextView tvPopupWindowMessage = (TextView) view.findViewById(R.id.tv_popup_window_message);
                        TextView tvPopupWindowTitle = (TextView) view.findViewById(R.id.tv_popup_window_title);
                        tvPopupWindowTitle.setText("提示");
                        try {
                            tvPopupWindowMessage.setText("是否要删除？ ");
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                        RelativeLayout llCancel = (RelativeLayout) view.findViewById(R.id.ll_cancel);
                        llCancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                iBossBasePopupWindowDelete.dismiss();
                            }
                        });

                        RelativeLayout llOK = (RelativeLayout) view.findViewById(R.id.ll_ok);
                        llOK.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                iBossBasePopupWindowDelete.dismiss();
                                // position indexes barcodeInfoList directly, and only the barcode
                                // string is sent to the delete request.
                                BarcodeInfo barcodeInfo = barcodeInfoList.get(position);
                            	thread = new HandlerThread("barcodeThread", Thread.NORM_PRIORITY);
        						thread.start();
        						mHandler = new Handler(thread.getLooper());
        						DelRunnable delRunnable = new DelRunnable(obj,barcodeInfo.getBarcode());
        						mHandler.post(delRunnable);
                            }
                        });
                    }
                });
                iBossBasePopupWindowDelete.show(false, v, 0, 0);
            }
        });
	}
	
	
	/**
	 * Replaces the text with the upper-cased latest trimmed value and moves the cursor to its end.
	 * Repeated runs produce the same text.
	 */
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};
	/**
	 * 异常提示错误
	 */
	@SuppressLint("HandlerLeak")
	Handler exceptionHandler = new Handler() {

		// Runs on the main thread because the no-argument Handler constructor binds to the
		// creating thread's looper. what 0 carries a plain message; what 1 carries the server's
		// status and message.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Local failure or bad reply: shows the text for 2000 ms and fully restores the
			// barcode field so the user can scan again.
			case 0:
				String message = msg.getData().getString("message");
				ProcessDialogUtils.closeProgressDilog();
				// Drops anything still queued on the newest request thread and quits its looper.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				CustomToast.showToast(getApplicationContext(),
						message, 2000);
				CommonUtil.setDefault(2, getApplicationContext());
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				// A filter returning null accepts all input, which removes the freeze filter. The
				// length setting is then applied again because setFilters replaced it.
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(
							CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				break;
			// Server refused the request: closes the dialog and passes status and message to
			// showBarCodeAlertDialog together with barcodeEdt. This case does not itself re-enable
			// the field.
			case 1:
				Bundle bundle = msg.getData();
				int status = bundle.getInt("status");
				String messageInfo = bundle.getString("message");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				CommonUtil.setDefault(2,
						getApplicationContext());
				CommonUtil.showBarCodeAlertDialog(status, messageInfo,
						ProductTestSheetActivity.this, barcodeEdt, null, null);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 查询单号
	 */
	private class OrderListRunnable implements Runnable{
		private Object object;
		public OrderListRunnable(Object object){
			this.object = object;
		}
		@Override
		public void run() {
			synchronized (object) {
				try {
					HashMap<String, String> params = new LinkedHashMap<String, String>();
					params.put("USERCODE", handover_usercode);
					// quit() only stops the loop after the current message returns, so the
					// blocking request below still finishes and the thread exits afterwards.
					Looper.myLooper().quit();
					// The URL is built from the stored ip and port; USERCODE is sent as a query
					// parameter.
					String result = client.requestGetBySyn("http://" + ServerAddress_ip
							+ ":" + ServerAddress_port
							+ "/api/v001/TestForm/getTestFormList.ashx", params);

					JSONObject jobj = new JSONObject(result);
					boolean successFlag = jobj.optBoolean("success");
					String message = jobj.optString("message");
					int status = jobj.optInt("status");
					// Any non-zero status is reported as a server connection failure, whatever the
					// success flag says.
					if (status != 0) {
						Message m = new Message();
						Bundle b = new Bundle();
						b.putString("message", "网络连接失败！请查看服务器");
						m.setData(b);
						m.what = 0;
						exceptionHandler.sendMessage(m);
					} else {

						if (successFlag) {
							JSONArray jarray = (JSONArray) jobj.opt("rows");
							// When rows is missing or empty, orderList keeps its previous value
							// (null on first load), and the main handler then leaves the spinner
							// as it is.
							if (jarray != null && jarray.length() > 0) {
								orderList = new ArrayList<Order>();
								// Placeholder first entry with id -1 so the spinner starts with
								// "no sheet chosen".
								Order order = new Order();
				                order.setOrderId(-1);
				                order.setOrderNo("请选择实验单");
								orderList.add(order);
								for (int i = 0; i < jarray.length(); i++) {
									// This local obj shadows the lock field only inside the loop.
									JSONObject obj = jarray.optJSONObject(i);
									// optInt returns 0 when "ID" is absent, so such rows get id 0
									// rather than -1.
									int orderId = obj.optInt("ID");
									String orderNo = obj.optString("NAME");
									Order orderdetail = new Order();
									orderdetail.setOrderId(orderId);
									orderdetail.setOrderNo(orderNo);
									orderList.add(orderdetail);
								}
							}
							Message m = new Message();
							m.what = 0;
							Bundle b = new Bundle();
							b.putSerializable("orderList",
									(Serializable) orderList);
							m.setData(b);
							// A successful reply goes to handler with what 0, which installs a new
							// spinner adapter.
							handler.sendMessage(m);

						} else {
							Bundle b = new Bundle();
							b.putInt("status", status);
							b.putString("message", message);
							Message m = new Message();
							m.what = 1;
							m.setData(b);
							exceptionHandler.sendMessage(m);
						}
					}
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
	 * 查询单号详情
	 */
	private class OrderItemByRunnable implements Runnable{
		private Object object;
		private int orderid;
		public OrderItemByRunnable(Object object,int orderid){
			this.object = object;
			this.orderid = orderid;
		}
		@Override
		public void run() {
			synchronized (object) {
				try {
					HashMap<String, String> params = new LinkedHashMap<String, String>();
					// The sheet id is sent as a string; for example orderid 12 becomes "12".
					params.put("ID", orderid+"");
					// Same ordering as in OrderListRunnable: the looper ends once this run
					// returns.
					Looper.myLooper().quit();
					String result = client.requestGetBySyn("http://" + ServerAddress_ip
							+ ":" + ServerAddress_port
							+ "/api/v001/TestForm/getTestFormDetail.ashx", params);

					JSONObject jobj = new JSONObject(result);
					boolean successFlag = jobj.optBoolean("success");
					String message = jobj.optString("message");
					int status = jobj.optInt("status");
					if (status != 0) {
						Message m = new Message();
						Bundle b = new Bundle();
						b.putString("message", "网络连接失败！请查看服务器");
						m.setData(b);
						m.what = 0;
						exceptionHandler.sendMessage(m);
					} else {

						if (successFlag) {
							// rows is read as text and parsed again in handler case 1. If rows is
							// an object, optString yields its JSON text.
							String reval = jobj.optString("rows");
							Bundle b = new Bundle();
							Message rmessage = new Message();
							rmessage.what = 1;
							b.putString("result", reval);
							rmessage.setData(b);
							handler.sendMessage(rmessage);
						} else {
							Bundle b = new Bundle();
							b.putInt("status", status);
							b.putString("message", message);
							Message m = new Message();
							m.what = 1;
							m.setData(b);
							exceptionHandler.sendMessage(m);
						}
					}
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
	 * 更新产品列表,单据详情
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Main-thread handler for successful replies: what 0 is the sheet list, what 1 is sheet
		// detail, and what 2 and what 3 are delete and add results.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				// Unchecked cast of the list that OrderListRunnable placed in the bundle; it may
				// be null.
				orderList = (List<Order>) b.getSerializable("orderList");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				// A new adapter is installed each time, which leads the spinner to report a
				// selection again.
				if (orderList != null && orderList.size() > 0) {
					
					adapter = new ProductTestOrderAdapter(ProductTestSheetActivity.this,orderList);
					orderSpinner.setAdapter(adapter);
				} 
				break;
				case 1:
					
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					if(productTestListAdapter != null){
						// The list is emptied in place before the detail's data array refills it.
						barcodeInfoList.removeAll(barcodeInfoList);
						productTestListAdapter.notifyDataSetChanged();
					}
					String resultdetail = msg.getData().getString("result");
					try {
						JSONObject jobjdetail = new JSONObject(resultdetail);
						jobjdetail.optJSONObject("order");
						JSONArray arrdetail = jobjdetail.optJSONArray("data");
						// optString turns a JSON null into "null", which isEmpty treats as blank.
						// For example {"PERSON":null} shows an empty person field.
						tvpurpose.setText(isEmpty(jobjdetail.optString("NAME"))?"":jobjdetail.optString("NAME"));
						tvOrderNo.setText(isEmpty(jobjdetail.optString("ID"))?"":jobjdetail.optString("ID"));
						tvPerson.setText(isEmpty(jobjdetail.optString("PERSON"))?"":jobjdetail.optString("PERSON"));
						tvContext.setText(isEmpty(jobjdetail.optString("STATE"))?"":jobjdetail.optString("STATE"));
						tvMethod.setText(isEmpty(jobjdetail.optString("METHOD"))?"":jobjdetail.optString("METHOD"));
						tvResult.setText(isEmpty(jobjdetail.optString("RESULT"))?"":jobjdetail.optString("RESULT"));
						// The barcode field is restored only when the sheet has at least one
						// product; otherwise only the label is reset.
						if (arrdetail != null && arrdetail.length() > 0) {
							for(int i=0;i<arrdetail.length();i++){
								JSONObject jobjItem = arrdetail.optJSONObject(i);
								String barCode = jobjItem.optString("BARCODE");
								String goodsCode = jobjItem.optString("GOODSCODE");
								String goodsTypeName = jobjItem.optString("GOODSTYPENAME");
								BarcodeInfo info = new BarcodeInfo();
								info.setBarcode(barCode);
								info.setGoodsCode(goodsCode);
								info.setGoodsTypeName(goodsTypeName);
								barcodeInfoList.add(info);
							}
							if(productTestListAdapter == null){
								productTestListAdapter = new ProductTestListAdapter(ProductTestSheetActivity.this,
										barcodeInfoList);
								barcodeLst.setAdapter(productTestListAdapter);
							}else{
								productTestListAdapter.notifyDataSetChanged();
							}
							
							if (barcodeInfoList != null
									&& barcodeInfoList.size() > 0) {
								// For example three products give the label "产品信息（3）条".
								tvProductCount.setText("产品信息（" + barcodeInfoList.size()
										+ "）条");
							} else {
								tvProductCount.setText("产品信息");
							}
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.findFocus();
							// Removes the freeze filter; the length setting is re-applied on the
							// next line.
							barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(
										CharSequence source, int start, int end,
										Spanned dest, int dstart, int dend) {
									return null;
								}
							} });
							CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						} else { // 无产品数据
							tvProductCount.setText("产品信息");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						
					}
				break;
				// what 2 is a delete reply and what 3 an add reply. The field is restored first,
				// so it is usable even if the reply cannot be parsed.
				case 2:
				case 3:
					String saveResult = msg.getData().getString("saveResult");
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
								CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
					try {
						JSONObject jos = new JSONObject(saveResult);
						int status = jos.optInt("status");
						String message = jos.optString("message");
						boolean successFlag = jos.optBoolean("success");
						// Non-zero status shows a fixed connection-failure text instead of the
						// server's message.
						if (status != 0) {
							CommonUtil.setDefault(2,
									getApplicationContext());
							CommonUtil.showBarCodeAlertDialog(
									status, "网络连接失败！请查看服务器",
									ProductTestSheetActivity.this, barcodeEdt, null, null);
						} else {
							if (successFlag) {
								// what decides only the toast text; both outcomes then play a
								// sound and reload the detail.
								if(msg.what == 2){
									CustomToast.showToast(getApplicationContext(), "删除成功", 2000);
								}else{
									CustomToast.showToast(getApplicationContext(),
											"保存成功", 2000);
								}
								
								CommonUtil.playSound(getApplicationContext());
								// Re-requests the current sheet's detail so the list and count
								// reflect the change; orderId is read when this line runs.
								thread = new HandlerThread("trademarkThread", Thread.NORM_PRIORITY);
			    				thread.start();
			    				mHandler = new Handler(thread.getLooper());
			    				OrderItemByRunnable ordeitemRunnable = new OrderItemByRunnable(obj,orderId);
			    				mHandler.post(ordeitemRunnable);
							} else {
								CommonUtil.setDefault(2,
										getApplicationContext());
								CommonUtil.showBarCodeAlertDialog(
										status, message,
										ProductTestSheetActivity.this, barcodeEdt, null, null);

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Returns true for null, "", "NaN" and "null", and false for everything else, including
	 * whitespace-only strings.
	 */
	public static boolean isEmpty(String str) {
		boolean ret = false;
		if (str == null || "".equals(str) || "NaN".equals(str) || "null".equals(str))
			ret = true;

		return ret;
	}
	
	
	/**
	 * 写实验单产品条码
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
			// Holds the shared lock for the whole request, so it waits behind any other runnable
			// already inside its block.
			synchronized (object) {
				// 提交服务器
				try {
					HashMap<String, String> params = new LinkedHashMap<String, String>();
					params.put("BARCODE", barcode);
					params.put("USERCODE", handover_usercode);
					// orderId is read from the field when run executes, not when the runnable was
					// created.
					params.put("TESTFORMID", orderId+"");
					params.put("MODE", "add");
					Looper.myLooper().quit();
					// The raw reply text is forwarded unparsed as "saveResult"; handler case 3
					// parses it.
					String result = client
							.requestGetBySyn("http://"+ ServerAddress_ip + ":"+ ServerAddress_port+ "/api/v001/TestForm/setTestFormGoods.ashx", params);

					Bundle b = new Bundle();
					Message message = new Message();
					message.what = 3;
					b.putString("barcode", barcode);
					b.putString("saveResult", result);
					message.setData(b);
					handler.sendMessage(message);

				} catch (Exception e) {
					// Any failure, including a network error, ends in exceptionHandler what 0 with
					// a generic message, which also restores the barcode field.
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
	 * 删除实验单产品条码
	 */
	private class DelRunnable implements Runnable {
		private Object object;
		private String barcode;
		
		public DelRunnable(Object object, String barcode) {
			this.object = object;
			this.barcode = barcode;
		}

		@Override
		public void run() {
			synchronized (object) {
				// 提交服务器
				try {
					HashMap<String, String> params = new LinkedHashMap<String, String>();
					params.put("BARCODE", barcode);
					params.put("USERCODE", handover_usercode);
					params.put("TESTFORMID", orderId+"");
					// Same endpoint as the add request, distinguished only by MODE "delete".
					params.put("MODE", "delete");
					Looper.myLooper().quit();
					String result = client
							.requestGetBySyn("http://"+ ServerAddress_ip + ":"+ ServerAddress_port+ "/api/v001/TestForm/setTestFormGoods.ashx", params);
					Message m = new Message();
					// Reported as what 2 so the handler shows the delete-success text.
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
}
