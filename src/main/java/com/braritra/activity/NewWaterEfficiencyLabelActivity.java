/*
 * Runs a barcode check screen for water-efficiency-label products. A product barcode, ended by a
 * scanner newline or by the keyboard GO action, locks the inputs and shows a progress dialog.
 * BarcodeRunnable then posts a lookup request on a new HandlerThread and hands the reply to
 * handler h, or a failure to exceptionHandler, on the main thread. h fills barcodeList for the
 * list adapter, unlocks the inputs and moves focus to the label field. A scanned water efficiency
 * label, packing box code or certificate code is then compared with the first record, and a match
 * clears every field for the next product. The login values sent with each request are read from
 * the "user" preferences once, in onCreate.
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.WaterEfficiencyLabelListAdapter;
import com.braritra.model.BarcodeInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 条码校验-适用产品：水效标识
 */
public class NewWaterEfficiencyLabelActivity extends Activity {
	private ImageButton btnCancle;
	private TextView tvBack,tvTitle;
	private Button clearBtn;
	private ListView waterEfficiencyLst;
	private EditText edtBarcode, edtWaterEfficiencyLabel, edt_FINISHEDBARCODE,edt_CERTIFICATECODE;
	/**
	 * Records from the last lookup; all three verification fields compare against element 0, so
	 * they do nothing while the list is empty.
	 */
	private List<BarcodeInfo> barcodeList;
	private WaterEfficiencyLabelListAdapter adapter;
	private WebClient client = null;
	/**
	 * Latest barcode text captured by onTextChanged, later uppercased and written back by
	 * BarcodeUpperCase.
	 */
	private String barcodeUpper;
	/**
	 * Created with the activity on the main thread, so the delayed uppercase runnable may touch
	 * edtBarcode.
	 */
	private Handler barcodeUpperH = new Handler();

	private SharedPreferences preferences;
	private String serverAddress_ip;
	private String serverAddress_port;
	private String accountCode;
	private String water_efficiency_label_userCode;
	private String password;
	private String sessionkey;
	/**
	 * Replaced by a new HandlerThread on every barcode submission; mHandler is its handler and is
	 * stopped by h or exceptionHandler once a reply arrives.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Lock shared by every BarcodeRunnable, so requests running on different HandlerThreads never
	 * overlap.
	 */
	private Object obj = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_water_efficiency_label);

		// Missing keys give empty strings, and later changes to these preferences are not seen
		// until the activity is created again.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou",
				"");
		accountCode = preferences.getString("AccountCode", "");
		water_efficiency_label_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		// Views must be looked up before alllistener attaches listeners to them.
		initView();
		edtBarcode.setFocusable(true);
		edtBarcode.requestFocus();
		alllistener();
		tvTitle.setText("水效标识");
	}

	// 控件初始化
	private void initView() {
		tvTitle = (TextView)findViewById(R.id.title);
		btnCancle = (ImageButton) findViewById(R.id.left_img);
		tvBack = (TextView) findViewById(R.id.back);
		waterEfficiencyLst = (ListView) findViewById(R.id.message_lst);
		clearBtn = (Button) findViewById(R.id.clearBtn);
		// The four input fields live in a header view, so they scroll with the result rows instead
		// of sitting above the list.
		View head = View.inflate(this, R.layout.water_efficiency_label_head, null);
		
		edtBarcode = (EditText) head.findViewById(R.id.edt_barcode);
		edtWaterEfficiencyLabel = (EditText) head.findViewById(R.id.edt_water_efficiency_label);
		edt_FINISHEDBARCODE = (EditText) head.findViewById(R.id.edt_FINISHEDBARCODE);
		edt_CERTIFICATECODE = (EditText) head.findViewById(R.id.edt_CERTIFICATECODE);
		
		// Sets only the keyboard type, so letters can still arrive from a scanner and are
		// uppercased by onTextChanged.
		edtBarcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		CommonUtil.BarcodeMaxLength(edtBarcode, 50);
		// The header is added before setAdapter; the list rows therefore start after the header
		// position.
		waterEfficiencyLst.addHeaderView(head);
		barcodeList = new ArrayList<BarcodeInfo>();
		adapter = new WaterEfficiencyLabelListAdapter(this,
				barcodeList);
		waterEfficiencyLst.setAdapter(adapter);
	}

	// 所有监听事件
	private void alllistener() {
		// Empties the four fields and the results but leaves their enabled state and filters as
		// they are.
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtBarcode.setText("");
				edt_FINISHEDBARCODE.setText("");
				edt_CERTIFICATECODE.setText("");
				edtWaterEfficiencyLabel.setText("");
				if (barcodeList != null && barcodeList.size()>0) {
					barcodeList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		edtBarcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// A scanner ends its input with a newline, which is what triggers the lookup here;
				// trim and replaceAll strip it, so "A12\n" becomes "A12".
				if (edtBarcode.getText().toString().contains("\n")) {
					String barcode = edtBarcode.getText().toString().trim().replaceAll("\\n", "");
					if(!TextUtils.isEmpty(barcode)){
						if (barcodeList != null && barcodeList.size() > 0) {
							// removeAll with the list itself removes every element, emptying it
							// before the new results arrive.
							barcodeList.removeAll(barcodeList);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						ProcessDialogUtils.showProcessDialog(NewWaterEfficiencyLabelActivity.this);
						edtBarcode.setEnabled(false);
						edtBarcode.setFocusable(false);
						// Blocks all edits while the request runs: a deletion (empty source)
						// returns the replaced text dest[dstart,dend] so nothing is removed, and
						// typing "5" returns "" so nothing is inserted.
						InputFilter inputFilter = new InputFilter() {

							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {

								if (source.length() < 1)
									return dest.subSequence(dstart, dend);
								return "";
							}
						};

						edtBarcode.setFilters(new InputFilter[] { inputFilter });
						edtWaterEfficiencyLabel.setEnabled(false);
						edtWaterEfficiencyLabel.setFocusable(false);

						InputFilter inputFilter1 = new InputFilter() {

							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {

								if (source.length() < 1)
									return dest.subSequence(dstart, dend);
								return "";
							}
						};
						edtWaterEfficiencyLabel
								.setFilters(new InputFilter[] { inputFilter1 });
						// A new thread per scan keeps the network call off the main thread; its
						// looper is quit after the reply has been handled.
						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						// 然后由handlerThread对象的getLooper方法获取该线程的Looper对象，并由该Looper对象创建一个Handler对象
						mHandler = new Handler(thread.getLooper());
						// 通过Handler对象的post方法向消息队列发送一个消息
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode,obj);
						// BarcodeRunnable runs on the new thread and reports back only through h
						// or exceptionHandler.
						mHandler.post(barcodeRunnable);
					} 
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// For each character in 'a'..'z' (codes 97 to 122) one BarcodeUpperCase run is
				// posted 300 ms later, so "ab1" posts two runs and both write "AB1"; the
				// uppercased text then posts none.
				barcodeUpper = edtBarcode.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if (barcodeUpper.charAt(i) + 0 >= 97
							&& barcodeUpper.charAt(i) + 0 <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
		});
		
		edtBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Unlike the newline path, the text is sent untrimmed, and an empty field only
				// shows a toast.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String barcode = edtBarcode.getText().toString();
					if (!TextUtils.isEmpty(barcode)) {
						if (barcodeList != null && barcodeList.size() > 0) {
							barcodeList.removeAll(barcodeList);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						ProcessDialogUtils.showProcessDialog(NewWaterEfficiencyLabelActivity.this);
						edtBarcode.setEnabled(false);
						edtBarcode.setFocusable(false);
						InputFilter inputFilter = new InputFilter() {

							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {

								if (source.length() < 1)
									return dest.subSequence(dstart, dend);
								return "";
							}
						};

						edtBarcode.setFilters(new InputFilter[] { inputFilter });
						edtWaterEfficiencyLabel.setEnabled(false);
						edtWaterEfficiencyLabel.setFocusable(false);

						InputFilter inputFilter1 = new InputFilter() {

							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {

								if (source.length() < 1)
									return dest.subSequence(dstart, dend);
								return "";
							}
						};
						edtWaterEfficiencyLabel
								.setFilters(new InputFilter[] { inputFilter1 });
						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						// 然后由handlerThread对象的getLooper方法获取该线程的Looper对象，并由该Looper对象创建一个Handler对象
						mHandler = new Handler(thread.getLooper());
						// 通过Handler对象的post方法向消息队列发送一个消息
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode,obj);
						mHandler.post(barcodeRunnable);
					} 
					else {
						Toast.makeText(getApplicationContext(), "产品条码不能为空",
								Toast.LENGTH_SHORT).show();
					}
				}
				// Returning true consumes every editor action on this field, GO or not.
				return true;
			}
		});
		
		edtWaterEfficiencyLabel.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				// A scanned label ends with a newline; the stripped value is checked against the
				// stored WATERLABELCODE of the first record.
				if(edtWaterEfficiencyLabel.getText().toString().contains("\n")){
					String waterEfficiencyLabel = edtWaterEfficiencyLabel.getText().toString().trim().replaceAll("\\n", "");
					if(barcodeList != null && barcodeList.size() > 0 ){
						BarcodeInfo info = barcodeList.get(0);
						// The stored value is trimmed and the comparison is exact and
						// case-sensitive, so only a scan equal character for character counts as a
						// match.
						String originalWaterEfficiencyLabel = info.getWaterEfficiencyLabel().trim();
						// 水效标识一致
						if (waterEfficiencyLabel.equals(originalWaterEfficiencyLabel)) {
							CustomToast.showToast(
									getApplicationContext(),
									"水效标识一致", 1000);
							CommonUtil.playSound(getApplicationContext());
							// clearData empties the fields but keeps barcodeList, and the
							// setText("") calls trigger these watchers without a newline, so they
							// do nothing.
							clearData();
							edtBarcode.requestFocus();
							// Focus goes back to the barcode field, ready for the next product.
							edtBarcode.findFocus();
						} else {// 不一致
							CustomToast.showToast(
									getApplicationContext(),
									"水效标识不一致", 1000);
							CommonUtil.playAlertSound(getApplicationContext());
							// Only the mismatching field is emptied, so the operator can scan it
							// again against the same record.
							edtWaterEfficiencyLabel.setText("");
							edtWaterEfficiencyLabel.requestFocus();
							edtWaterEfficiencyLabel.findFocus();
						}
						// Hides the soft keyboard from the window of whichever view now has focus.
						InputMethodManager im = (InputMethodManager) edtWaterEfficiencyLabel.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(NewWaterEfficiencyLabelActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		});
		/**
		 * 响应软键盘的前往(GO)事件
		 */
		edtWaterEfficiencyLabel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if(actionId == EditorInfo.IME_ACTION_GO) {
							
							// The GO path compares the raw text without trimming, while the
							// scanner path above trims it.
							String waterEfficiencyLabel = edtWaterEfficiencyLabel.getText().toString();
							if(!TextUtils.isEmpty(waterEfficiencyLabel)){
								if(barcodeList != null && barcodeList.size() > 0 ){
									BarcodeInfo info = barcodeList.get(0);
									String originalWaterEfficiencyLabel = info.getWaterEfficiencyLabel().trim();
									// 水效标识一致
									if (waterEfficiencyLabel.equals(originalWaterEfficiencyLabel)) {
										CustomToast.showToast(
												getApplicationContext(),
												"水效标识一致", 1000);
										CommonUtil.playSound(getApplicationContext());
										clearData();
										edtBarcode.requestFocus();
										edtBarcode.findFocus();
									} else {// 不一致
										CustomToast.showToast(
												getApplicationContext(),
												"水效标识不一致", 1000);
										CommonUtil.playAlertSound(getApplicationContext());
										edtWaterEfficiencyLabel.setText("");
										edtWaterEfficiencyLabel.requestFocus();
										edtWaterEfficiencyLabel.findFocus();
									}
									InputMethodManager im = (InputMethodManager) edtWaterEfficiencyLabel.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
									im.hideSoftInputFromWindow(NewWaterEfficiencyLabelActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
								}
							}
						}
						return true;
					}
				});
		edt_FINISHEDBARCODE.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						
					}
					
					@Override
					public void afterTextChanged(Editable s) {

						// Same check as the label field, but against the FINISHEDBARCODE (packing
						// box code) of the first record.
						if(edt_FINISHEDBARCODE.getText().toString().contains("\n")){
							String FinishedBarCodeLabel = edt_FINISHEDBARCODE.getText().toString().trim().replaceAll("\\n", "");
							if(barcodeList != null && barcodeList.size() > 0 ){
								BarcodeInfo info = barcodeList.get(0);
								String FinishedBarCode = info.getFinishedBarCode().trim();
								// 包装箱码一致
								if (FinishedBarCodeLabel.equals(FinishedBarCode)) {
									CustomToast.showToast(
											getApplicationContext(),
											"包装箱码一致", 1000);
									CommonUtil.playSound(getApplicationContext());
									clearData();
									edtBarcode.requestFocus();
									edtBarcode.findFocus();
								} else {// 不一致
									CustomToast.showToast(
											getApplicationContext(),
											"包装箱码不一致", 1000);
									CommonUtil.playAlertSound(getApplicationContext());
									edt_FINISHEDBARCODE.setText("");
									edt_FINISHEDBARCODE.requestFocus();
									edt_FINISHEDBARCODE.findFocus();
								}
								InputMethodManager im = (InputMethodManager) edt_FINISHEDBARCODE.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								im.hideSoftInputFromWindow(NewWaterEfficiencyLabelActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					}
				});
		/**
		 * 响应软键盘的前往(GO)事件
		 */
		edt_FINISHEDBARCODE.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if(actionId == EditorInfo.IME_ACTION_GO) {
							
							String FinishedBarCodeLabel = edt_FINISHEDBARCODE.getText().toString();
							if(!TextUtils.isEmpty(FinishedBarCodeLabel)){
								if(barcodeList != null && barcodeList.size() > 0 ){
									BarcodeInfo info = barcodeList.get(0);
									String FinishedBarCode = info.getFinishedBarCode().trim();
									// 包装箱码一致
									if (FinishedBarCodeLabel.equals(FinishedBarCode)) {
										CustomToast.showToast(
												getApplicationContext(),
												"包装箱码一致", 1000);
										CommonUtil.playSound(getApplicationContext());
										clearData();
										edtBarcode.requestFocus();
										edtBarcode.findFocus();
									} else {// 不一致
										CustomToast.showToast(
												getApplicationContext(),
												"包装箱码不一致", 1000);
										CommonUtil.playAlertSound(getApplicationContext());
										edt_FINISHEDBARCODE.setText("");
										edt_FINISHEDBARCODE.requestFocus();
										edt_FINISHEDBARCODE.findFocus();
									}
									InputMethodManager im = (InputMethodManager) edt_FINISHEDBARCODE.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
									im.hideSoftInputFromWindow(NewWaterEfficiencyLabelActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
								}
							}
						}
						return true;
					}
				});
		edt_CERTIFICATECODE.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						
					}
					
					@Override
					public void afterTextChanged(Editable s) {

						// Same check again, against the CERTIFICATECODE of the first record; a
						// match on any one of the three fields clears all of them.
						if(edt_CERTIFICATECODE.getText().toString().contains("\n")){
							String CERTIFICATECODELabel = edt_CERTIFICATECODE.getText().toString().trim().replaceAll("\\n", "");
							if(barcodeList != null && barcodeList.size() > 0 ){
								BarcodeInfo info = barcodeList.get(0);
								String Certificatecode = info.getCertificatecode().trim();
								// 合格证编码一致
								if (CERTIFICATECODELabel.equals(Certificatecode)) {
									CustomToast.showToast(
											getApplicationContext(),
											"合格证一致", 1000);
									CommonUtil.playSound(getApplicationContext());
									clearData();
									edtBarcode.requestFocus();
									edtBarcode.findFocus();
								} else {// 不一致
									CustomToast.showToast(
											getApplicationContext(),
											"合格证不一致", 1000);
									CommonUtil.playAlertSound(getApplicationContext());
									edt_CERTIFICATECODE.setText("");
									edt_CERTIFICATECODE.requestFocus();
									edt_CERTIFICATECODE.findFocus();
								}
								InputMethodManager im = (InputMethodManager) edt_CERTIFICATECODE.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								im.hideSoftInputFromWindow(NewWaterEfficiencyLabelActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					}
				});
		/**
		 * 响应软键盘的前往(GO)事件
		 */
		edt_CERTIFICATECODE.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if(actionId == EditorInfo.IME_ACTION_GO) {
							
							String CERTIFICATECODELabel = edt_CERTIFICATECODE.getText().toString();
							if(!TextUtils.isEmpty(CERTIFICATECODELabel)){
								if(barcodeList != null && barcodeList.size() > 0 ){
									BarcodeInfo info = barcodeList.get(0);
									String Certificatecode = info.getCertificatecode().trim();
									// 合格证编码一致
									if (CERTIFICATECODELabel.equals(Certificatecode)) {
										CustomToast.showToast(
												getApplicationContext(),
												"合格证一致", 1000);
										CommonUtil.playSound(getApplicationContext());
										clearData();
										edtBarcode.requestFocus();
										edtBarcode.findFocus();
									} else {// 不一致
										CustomToast.showToast(
												getApplicationContext(),
												"合格证不一致", 1000);
										CommonUtil.playAlertSound(getApplicationContext());
										edt_CERTIFICATECODE.setText("");
										edt_CERTIFICATECODE.requestFocus();
										edt_CERTIFICATECODE.findFocus();
									}
									InputMethodManager im = (InputMethodManager) edt_CERTIFICATECODE.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
									im.hideSoftInputFromWindow(NewWaterEfficiencyLabelActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
								}
							}
						}
						return true;
					}
				});
	}
	
	/**
	 * Sends the message to exceptionHandler with what 0, so the dialog is closed and the barcode
	 * field is reset on the main thread.
	 */
	private void showBarcodeError(String message){
		Message m = new Message();
		m.what = 0;
		Bundle b = new Bundle();
		b.putString("message", message);
		m.setData(b);
		exceptionHandler.sendMessage(m);
	}

	/**
	 * Empties all four inputs but leaves barcodeList untouched.
	 */
	private void clearData(){
		edtBarcode.setText("");
		edt_FINISHEDBARCODE.setText("");
		edt_CERTIFICATECODE.setText("");
		edtWaterEfficiencyLabel.setText("");
	}

	/**
	 * Writes the stored text back uppercased and puts the cursor at its end; barcodeUpper keeps
	 * its length, so the selection index is valid.
	 */
	Runnable BarcodeUpperCase = new Runnable() {

		@Override
		public void run() {
			edtBarcode.setText(barcodeUpper.toUpperCase());
			edtBarcode.setSelection(barcodeUpper.length());
		}
	};
	//异常处理
	private Handler exceptionHandler = new Handler(){
		// Handles every failure path: network errors from BarcodeRunnable, an empty result and
		// parse errors from h.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0://异常
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) {
		            	mHandler.removeCallbacksAndMessages(null); 
		            	// Quitting the looper lets the HandlerThread of this scan finish;
		            	// callbacks still queued are removed first.
		            	mHandler.getLooper().quit();
		            }
					String message = msg.getData().getString("message");
					CommonUtil.setDefault(2, getApplicationContext());
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
							.show();
					edtBarcode.setEnabled(true);
					edtBarcode.setText("");
					edtBarcode.setFocusable(true);
					edtBarcode.setFocusableInTouchMode(true);
					edtBarcode.requestFocus();
					edtBarcode.findFocus();
					// A filter that returns null accepts every edit unchanged, which replaces the
					// locking filter set at submission.
					edtBarcode.setFilters(new InputFilter[] {new InputFilter() {
			            public CharSequence filter(CharSequence source, int start,
			                    int end, Spanned dest, int dstart, int dend) {
			                return null;
			            }
					}});
					// setFilters swaps the whole filter array, so the 50 length setup is applied
					// again afterwards.
					CommonUtil.BarcodeMaxLength(edtBarcode, 50);
				break;
			}
		};
	};
	
	/**
	 * Receives the reply from BarcodeRunnable on the main thread; the JSON is expected as
	 * {"d":{"Status":..,"Message":..,"Result":"[...]"}}.
	 */
	Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				
				ProcessDialogUtils.closeProgressDilog();
				// The worker thread has done its single request, so its queue is cleared and its
				// looper stopped.
				if (mHandler != null) {
	            	mHandler.removeCallbacksAndMessages(null); 
	            	mHandler.getLooper().quit();
	            }
				String json = b.getString("barcodeResult");
				try {
					JSONObject jObject = new JSONObject(json);
					JSONObject obj = (JSONObject) jObject.opt("d");
					// Status 0 means success; any other value goes to the alert dialog branch with
					// the server Message.
					int status = obj.optInt("Status");
					String message = obj.optString("Message");
					
					if (status == 0) {
						// 查询成功
						String result = obj.optString("Result");
						// Result is itself a JSON string holding the array, so it is parsed a
						// second time.
						JSONArray jsonArray =  new JSONArray(result);
						// An empty array counts as "not found" and goes through showBarcodeError.
						if(jsonArray != null && jsonArray.length() > 0){
							for(int i = 0 ; i < jsonArray.length() ; i ++){
								JSONObject jobject = (JSONObject) jsonArray.opt(i);
								String barcode = jobject.optString("BARCODE");
								String finishedBarcode = jobject.optString("FINISHEDBARCODE");
								String Certificatecode = jobject.optString("CERTIFICATECODE");
								String logoName = jobject.optString("LOGONAME");
								String goodsCode = jobject.optString("GOODSCODE");
								String goodsModel = jobject.optString("GOODSMODEL");
								String waterEfficiencyLabel = jobject.optString("WATERLABELCODE");
								
								BarcodeInfo info = new BarcodeInfo();

								info.setBarcode(barcode);
								info.setFinishedBarCode(finishedBarcode);
								info.setLogoName(logoName);
								info.setGoodsCode(goodsCode);
								info.setGoodsModel(goodsModel);
								info.setCertificatecode(Certificatecode);
								info.setWaterEfficiencyLabel(waterEfficiencyLabel);
								
								// Each array element becomes one BarcodeInfo appended in order, so
								// element 0 of the reply is the record later used for comparison.
								barcodeList.add(info);
							}
	
							// Normally the adapter from initView exists and is only notified; a
							// new one is built only if it is null.
							if(adapter == null){
								adapter = new WaterEfficiencyLabelListAdapter(NewWaterEfficiencyLabelActivity.this, barcodeList);
								waterEfficiencyLst.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
							
							edtBarcode.setEnabled(true);
							edtBarcode.setText("");
							edtBarcode.setFocusable(true);
							edtBarcode.setFocusableInTouchMode(true);
							edtBarcode.setFilters(new InputFilter[] {new InputFilter() {
					            public CharSequence filter(CharSequence source, int start,
                                int end, Spanned dest, int dstart, int dend) {
					                return null;
					            }
							}});
							CommonUtil.BarcodeMaxLength(edtBarcode, 50);
							
							// Unlocks the label field with an accept-all filter, since it was
							// locked together with the barcode field.
							edtWaterEfficiencyLabel.setEnabled(true);
							edtWaterEfficiencyLabel.setText("");
							edtWaterEfficiencyLabel.setFocusable(true);
							edtWaterEfficiencyLabel.setFocusableInTouchMode(true);
							edtWaterEfficiencyLabel.setFilters(new InputFilter[] {new InputFilter() {
					            public CharSequence filter(CharSequence source, int start,
                                int end, Spanned dest, int dstart, int dend) {
					                return null;
					            }
							}});
							// Focus moves to the label field, which is the next value the operator
							// scans.
							edtWaterEfficiencyLabel.requestFocus();
							edtWaterEfficiencyLabel.findFocus();
						} else {
							showBarcodeError("未查询到条码信息");
						}
					}
					else {
						// Only the barcode field is reset here before the server status and
						// message are shown in the alert dialog.
						edtBarcode.setEnabled(true);
						edtBarcode.setText("");
						edtBarcode.setFocusable(true);
						edtBarcode.setFocusableInTouchMode(true);
						edtBarcode.requestFocus();
						CommonUtil.BarcodeMaxLength(edtBarcode, 50);
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status,
								message, NewWaterEfficiencyLabelActivity.this,
								edtBarcode, null, null);
					}
				} catch (Exception e) {
					// Any parsing failure, including a missing "d" object or a non-array Result,
					// ends in the error reset.
					e.printStackTrace();
					showBarcodeError("数据解析异常");
				}
				break;
			}
		};
	};
	

	// 获取产品条码对应的型号规格
	public class BarcodeRunnable implements Runnable {
		
		/**
		 * barcode is the stripped or raw text from the field; object is the shared lock obj.
		 */
		private String barcode;
		private Object object;

		public BarcodeRunnable(String barcode,Object object) {
			this.barcode = barcode;
			this.object = object;
		}

		@Override
		public void run() {
			// Holding the shared lock makes two quick scans run their requests one after the
			// other.
			synchronized (object) {
				try {
					//初始化客户端
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", water_efficiency_label_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					JSONObject data = new JSONObject();
					data.put("barcode", barcode);
					// jsonData is sent as a JSON string nested in the outer object, not as a
					// nested object.
					js.put("jsonData", data.toString());
					js.put("module", "WaterEffect");
					js.put("action", "GetGoodsByBarCode");
					String result = client.doPost("http://" + serverAddress_ip + ":"
							+ serverAddress_port + Constants.serverAction
							+ "/DoAction", js.toString(),
							"application/json");
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("barcodeResult", result);
					m.setData(b);
					// The raw reply string travels in the bundle under "barcodeResult" with what
					// 0, which is the only case h handles.
					h.sendMessage(m);
				} catch (Exception e) {
					// Any exception from building or sending the request is reported through
					// exceptionHandler as a network error.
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
