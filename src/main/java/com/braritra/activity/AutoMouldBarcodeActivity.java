/*
 * Shows a dialog-sized screen where the user enters a product model, checks it against the server,
 * and then enters a start mould number, a mould quantity and a standard grouting count. A finished
 * model entry (the IME Go action, or a trailing newline) freezes the model field and posts a
 * ProductModelRunnable to a fresh HandlerThread. That runnable posts the result to handler, or a
 * network error to exceptionHandler; both unfreeze the field and stop the worker looper. handler
 * stores the first matching goods and sets productModelValid, which any later edit of the model
 * clears. The save button requires that flag, builds one GroutingLineMouldInfo per mould number
 * and returns the list with result code 101.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.model.GroutingLineMouldInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动模具输入类.
 * 
 * 校验产品型号，并按起始模具号和模具数量批量生成模具信息<br/>
 */
public class AutoMouldBarcodeActivity extends Activity {
	private TextView titleTxt;
	private TextView backTxt;
	private ImageButton backBtn;
	private Button saveBtn;                                     //确定按钮
	private EditText productModelEdt;                           //产品型号
	private EditText startMouldNoEdt;                           //起使模具号
	private EditText mouldQuantityEdt;                          //模具数量
	private EditText standardGroutingCountEdt;                  //标准注浆次数
	private String accountCode;
	private String auto_barcode_userCode;
	private String password;
	private String sessionkey;
	private String serverAddress_ip;
	private String serverAddress_port;
	private SharedPreferences preferences;
	private WebClient client;
	/**
	 * 产品型号转化为大写的handler对象.
	 */
	private Handler productModelUpperH;
	private String functionName;

	/**
	 * 网络异常处理handler.<br/>
	 */
	private Handler exceptionHandler;
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Filled only by the save button and returned as a Serializable extra; the cast relies on it
	 * being the ArrayList created in onCreate.
	 */
	public List<GroutingLineMouldInfo> mouldInfoList;
	private String productModelUpper;
	/**
	 * Becomes true only when handler gets status 0 with a non-empty goods array; every change to
	 * the model text resets it to false.
	 */
	private boolean productModelValid;
	/**
	 * goodsId, specification and goodsCode come from the first element of the server's goods array
	 * and are copied into every generated mould entry.
	 */
	private int goodsId;                                        //产品Id
	private String specification;                               //规格
	private String goodsCode;                                   //货号
	private String functionCode;
	/**
	 * Read from the intent extras and used as the prefix of every generated detail code.
	 */
	private String groutingLineCode;                            //注浆线编码
	
	public AutoMouldBarcodeActivity() {
		super();
		// A Handler with no looper binds to the looper of the thread that constructs the activity,
		// so the uppercase runnable posted here can touch the EditText.
		productModelUpperH = new Handler();
		
		// Receives what == 0 from ProductModelRunnable when the request throws, and carries the
		// error text under the "message" key.
		exceptionHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					ProcessDialogUtils.closeProgressDilog();
					if (null != mHandler) {
						// Dropping pending work and quitting the looper ends the worker
						// HandlerThread; each validation creates a new one.
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					productModelEdt.setEnabled(true);
					productModelEdt.setFocusable(true);
					productModelEdt.setFocusableInTouchMode(true);
					productModelEdt.requestFocus();
					productModelEdt.findFocus();
					// A filter that returns null accepts input unchanged, replacing the blocking
					// filter set while the request was running.
					InputFilter filter3 = new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}
					};
					productModelEdt.setFilters(new InputFilter[] { filter3 });
					Bundle data = msg.getData();
					String message = data.getString("message");
					CustomToast.showToast(getApplicationContext(), message, 2000);
					break;
				}
			}

		};
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		preferences = this.getSharedPreferences("user", MODE_PRIVATE);
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		auto_barcode_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		setContentView(R.layout.activity_auto_mould_barcode);
		initView();
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 获取屏幕宽高
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// For example, a 1280x720 display gives a height of 768 and a width of 712 (712.8
		// truncated), centred with no dimming behind it.
		p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6
		p.width = (int) (d.getWidth() * 0.99); // 宽度设置为屏幕的0.99
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.0f; // 设置黑暗度
		getWindow().setAttributes(p); // 设置生效
		getWindow().setGravity(Gravity.CENTER);

		// 获取不同功能对应的功能码
		Bundle bundle = this.getIntent().getExtras();// 得到传过来的bundle
		// functionName ends up in each entry's record remarks as "[functionName]".
		functionName = bundle.getString("functionName");
		groutingLineCode = bundle.getString("groutingLineCode");
		functionCode = bundle.getString("functionCode");
		titleTxt.setText("自动模具");
		mouldInfoList = new ArrayList<GroutingLineMouldInfo>();
		allListeners();
	}

	/**
	 * 为控件注册监听器.<br/>
	 */
	private void allListeners() {

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				AutoMouldBarcodeActivity.this.finish();
			}
		};
		backBtn.setOnClickListener(listener);
		backTxt.setOnClickListener(listener);

		
		standardGroutingCountEdt.addTextChangedListener(new TextWatcher() {
			// Normalises the count as the user types, and in order: non-numeric text is cleared,
			// more than six decimals are cut, a lone "." becomes "0.", a leading zero followed by
			// a digit collapses to "0", and otherwise the value is capped at 999999. Each setText
			// re-enters this watcher with the new text.
			double maxvalue1 = 999999;
			CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!standardGroutingCountEdt.getText().toString().equals("")) {
					// Formate also accepts forms that parseDouble allows, such as "1e3", which
					// then reaches the cap check as 1000.
					if (!Formate(s.toString())) {

						standardGroutingCountEdt.setText("");
					} else {

						// Example: "1.12345678" has its dot at index 1 and 8 digits after it, so
						// it is cut to substring(0, 8) = "1.123456".
						if (s.toString().contains(".")
								&& s.length() - 1 - s.toString().indexOf(".") > 6) {
							temp = s.toString().subSequence(0,
									s.toString().indexOf(".") + 7);

							standardGroutingCountEdt.setText(temp);
							standardGroutingCountEdt.setSelection(temp.length());
						}

						// substring(0) is the whole string, so this matches only text that is
						// exactly ".".
						if (s.toString().trim().substring(0).equals(".")) {
							s = "0" + s;

							standardGroutingCountEdt.setText(s);
							standardGroutingCountEdt.setSelection(2);
						}
						// Example: "0123" becomes "0", while "0.5" is kept because its second
						// character is the dot.
						if (s.toString().startsWith("0")
								&& s.toString().trim().length() > 1
								&& !s.toString().substring(1, 2).equals(".")) {
							standardGroutingCountEdt.setText(s.subSequence(0, 1));
							standardGroutingCountEdt.setSelection(1);
						} else {
							// Reads the field, not s, because an earlier setText in this call may
							// have changed it.
							Double value = Double.valueOf(standardGroutingCountEdt
									.getText().toString());

							if (value > maxvalue1) {
								standardGroutingCountEdt.setText("999999");
								standardGroutingCountEdt
										.setSelection(standardGroutingCountEdt
												.length());
								CustomToast.showToast(AutoMouldBarcodeActivity.this,
										"输入的最大值为999999", 2000);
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

		// Applies the same normalisation as the grouting-count watcher, with a cap of 999 because
		// generated mould numbers stop at 999.
		mouldQuantityEdt.addTextChangedListener(new TextWatcher() {
			double maxvalue1 = 999;
			CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!mouldQuantityEdt.getText().toString().equals("")) {
					if (!Formate(s.toString())) {
						mouldQuantityEdt.setText("");
					} else {

						if (s.toString().contains(".")
								&& s.length() - 1 - s.toString().indexOf(".") > 6) {
							temp = s.toString().subSequence(0,
									s.toString().indexOf(".") + 7);
							mouldQuantityEdt.setText(temp);
							mouldQuantityEdt.setSelection(temp.length());
						}

						if (s.toString().trim().substring(0).equals(".")) {
							s = "0" + s;
							mouldQuantityEdt.setText(s);
							mouldQuantityEdt.setSelection(2);
						}
						if (s.toString().startsWith("0")
								&& s.toString().trim().length() > 1
								&& !s.toString().substring(1, 2).equals(".")) {

							mouldQuantityEdt.setText(s.subSequence(0, 1));
							mouldQuantityEdt.setSelection(1);

						} else {
							Double value = Double.valueOf(mouldQuantityEdt.getText()
									.toString());

							if (value > maxvalue1) {

								mouldQuantityEdt.setText("999");
								mouldQuantityEdt.setSelection(mouldQuantityEdt
										.length());
								CustomToast.showToast(AutoMouldBarcodeActivity.this,
										"输入的最大值为999", 2000);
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

		// Applies the same normalisation to the start mould number, also capped at 999.
		startMouldNoEdt.addTextChangedListener(new TextWatcher() {
			double maxvalue1 = 999;
			CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!startMouldNoEdt.getText().toString().equals("")) {
					if (!Formate(s.toString())) {
						startMouldNoEdt.setText("");
					} else {

						if (s.toString().contains(".")
								&& s.length() - 1 - s.toString().indexOf(".") > 6) {
							temp = s.toString().subSequence(0,
									s.toString().indexOf(".") + 7);

							startMouldNoEdt.setText(temp);
							startMouldNoEdt.setSelection(temp.length());
						}

						if (s.toString().trim().substring(0).equals(".")) {
							s = "0" + s;

							startMouldNoEdt.setText(s);
							startMouldNoEdt.setSelection(2);
						}
						if (s.toString().startsWith("0")
								&& s.toString().trim().length() > 1
								&& !s.toString().substring(1, 2).equals(".")) {

							startMouldNoEdt.setText(s.subSequence(0, 1));
							startMouldNoEdt.setSelection(1);
						} else {
							Double value = Double.valueOf(startMouldNoEdt.getText()
									.toString());

							if (value > maxvalue1) {
								startMouldNoEdt.setText("999");
								startMouldNoEdt
										.setSelection(startMouldNoEdt.length());
								CustomToast.showToast(AutoMouldBarcodeActivity.this,
										"输入的最大值为999", 2000);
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

		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String productModel = productModelEdt.getText().toString();
				if (TextUtils.isEmpty(productModel)) {
					CustomToast.showToast(getApplicationContext(), "产品型号不能为空", 2000);
					return;
				}
				// The model must have been checked by the server since its last edit, so goodsId,
				// goodsCode and specification belong to the text shown.
				if (!productModelValid) {
					CustomToast.showToast(getApplicationContext(), "请验证产品型号", 2000);
					return;
				}
				String startMouldNo = startMouldNoEdt.getText().toString();
				if (TextUtils.isEmpty(startMouldNo)) {
					CustomToast.showToast(getApplicationContext(), "起使模具号不能为空", 2000);
					return;
				}
				String mouldQuantity = mouldQuantityEdt.getText().toString();
				if (TextUtils.isEmpty(mouldQuantity)) {
					CustomToast.showToast(getApplicationContext(), "模具数量不能为空", 2000);
					return;
				}
				String standardGroutingCount = standardGroutingCountEdt
						.getText().toString();
				if (TextUtils.isEmpty(standardGroutingCount)) {
					CustomToast.showToast(getApplicationContext(), "标准注浆次数不能为空",
							2000);
					return;
				}
				// Parsing through double and casting drops any fraction, so "5.7" starts at 5; the
				// quantity and the grouting count below are truncated the same way.
				int startAutoNo=(int) Double.parseDouble(startMouldNo);
				int addTemp=0;
				// 模具号补零为三位，超过999则停止生成
				for (int i = 0; i < (int) Double.parseDouble(mouldQuantity); i++) {
					String groutingLineDetailCode="";
					// Example: start 998 with quantity 5 gives 998 and 999, then 1000 stops the
					// loop, so only two entries are produced.
					addTemp=startAutoNo+i;
					if (addTemp>999)
					{
						break;
					}
					// Pads to three digits: 7 gives "-007", 42 gives "-042" and 123 gives "-123".
					// A start of 0 matches no branch, so that entry keeps an empty detail code.
					if ((addTemp>0)&&(addTemp<10))
					{
						groutingLineDetailCode=groutingLineCode+"-00"+addTemp;
					}else if ((addTemp>=10)&&(addTemp<100))
					{
						groutingLineDetailCode=groutingLineCode+"-0"+addTemp;
					}else if ((addTemp>=100)&&(addTemp<1000))
					{
						groutingLineDetailCode=groutingLineCode+"-"+addTemp;
					}
					// Each entry is a new mould with zero ids and counters, the "add" flag and the
					// auto-barcode flag set, so the caller can tell these entries apart.
					GroutingLineMouldInfo mouldInfo = new GroutingLineMouldInfo();
					mouldInfo.setGroutingLineDetailCode(groutingLineDetailCode);
					mouldInfo.setGroutingLineDetailId(0);
					mouldInfo.setNewMouldBarcode("");
					mouldInfo.setGoodsSpecification(specification);
					mouldInfo.setGoodsId(goodsId);
					mouldInfo.setGoodsCode(goodsCode);
					mouldInfo.setMouldFlag("add");
					mouldInfo.setMouldStatusName("");
					mouldInfo.setAutoBarcodeFlag(true);;
					mouldInfo.setMouldOutputNo(0);
					mouldInfo.setGroutingCount(0);
					mouldInfo.setMouldId("0");
					mouldInfo.setMouldCode("");
					mouldInfo.setRemarks("");
					mouldInfo.setStandardGroutingCount((int) Double.parseDouble(standardGroutingCount));
					mouldInfo.setRecordRemarks("[" + functionName + "]");
					mouldInfoList.add(mouldInfo);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("mouldInfoList",
						(Serializable) mouldInfoList);

				Intent intent = new Intent();
				intent.putExtras(bundle);
				// The caller reads result code 101 and the "mouldInfoList" extra from the intent.
				setResult(101, intent);
				AutoMouldBarcodeActivity.this.finish();
				return;
			}

		});

		// The IME Go action triggers server validation; returning true consumes the action, and
		// empty text is ignored.
		productModelEdt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String productModel = productModelEdt.getText().toString();
					if (TextUtils.isEmpty(productModel)) {
						return false;
					}
					ProcessDialogUtils.showProcessDialog(AutoMouldBarcodeActivity.this);
					productModelEdt.setEnabled(false);
					productModelEdt.setFocusable(false);
					// While the request runs, this filter keeps the existing text on deletions
					// (empty source) and drops every insertion, so the model cannot change under
					// the request.
					InputFilter filter3 = new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return (source.length() < 1) ? dest.subSequence(
									dstart, dend) : "";
						}
					};
					productModelEdt.setFilters(new InputFilter[] { filter3 });
					// A new HandlerThread at priority 5 runs the network call off the main thread;
					// mHandler keeps its looper so the result handlers can quit it.
					thread = new HandlerThread("productModelThread", 5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					ProductModelRunnable productModelRunnable = new ProductModelRunnable(
							productModel);
					mHandler.post(productModelRunnable);
					return true;
				} else {
					return false;
				}

			}
		});

		productModelEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit, including the uppercase rewrite below, invalidates an earlier
				// successful check.
				productModelValid = false;
				productModelUpper = productModelEdt.getText().toString();
				for (int i = 0; i < productModelUpper.length(); i++) {
					// 97 to 122 are ASCII 'a' to 'z'; one delayed post is queued per lowercase
					// letter, and the rewritten text has none, so the rewrite does not loop.
					if ((productModelUpper.charAt(i) + 0 >= 97)
							&& (productModelUpper.charAt(i) + 0 <= 122)) {
						productModelUpperH.postDelayed(
								ProductModelUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String productModel = productModelEdt.getText().toString();
				// Handles input that ends with a newline, such as a scanner sending Enter, by
				// trimming it and starting the same validation as the Go action.
				if(productModel.endsWith("\n")){
					productModel = productModel.trim();
					if(!TextUtils.isEmpty(productModel)){
						ProcessDialogUtils.showProcessDialog(AutoMouldBarcodeActivity.this);
						productModelEdt.setEnabled(false);
						productModelEdt.setFocusable(false);
						InputFilter filter3 = new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return (source.length() < 1) ? dest.subSequence(
										dstart, dend) : "";
							}
						};
						productModelEdt.setFilters(new InputFilter[] { filter3 });
						thread = new HandlerThread("productModelThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						ProductModelRunnable productModelRunnable = new ProductModelRunnable(
								productModel);
						mHandler.post(productModelRunnable);
					}
				}
			}
		});

	}

	/**
	 * 将产品型号字母转为大写.<br/>
	 */
	Runnable ProductModelUpperCase = new Runnable() {

		@Override
		public void run() {
			// Replaces the text with its uppercase form and puts the cursor at the end; this
			// re-enters the model watcher, which clears validity again.
			productModelEdt.setText(productModelUpper.toUpperCase());
			productModelEdt.setSelection(productModelUpper.length());
		}

	};
	
	/**
	 * 输入数据格式是否正确验证.
	 * 
	 * @param s 输入的文本
	 * @return 能解析为数字时返回true
	 */
	public boolean Formate(String s) {
		// Returns true when Double.parseDouble accepts the text; otherwise shows a long toast and
		// returns false.
		boolean sing = false;
		String ss = s;
		try {
			Double.parseDouble(ss);

		} catch (Exception e) {

			Toast.makeText(AutoMouldBarcodeActivity.this, "数字格式错误，请重新输入",
					Toast.LENGTH_LONG).show();
			sing = false;
			return sing;
		}
		return true;
	}

	/**
	 * UI放在这里初始化.<br/>
	 */
	private void initView() {
		// Must run after setContentView and before allListeners, which registers listeners on
		// these views.
		titleTxt = (TextView) findViewById(R.id.title);
		saveBtn=(Button) findViewById(R.id.sureBtn);
		productModelEdt = (EditText) findViewById(R.id.product_code_edt);
		startMouldNoEdt = (EditText) findViewById(R.id.mould_code_edt);
		mouldQuantityEdt = (EditText) findViewById(R.id.mould_quantity_edt);
		standardGroutingCountEdt = (EditText) findViewById(R.id.standard_grouting_count_edt);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		backTxt = (TextView) findViewById(R.id.back);
	}

	/**
	 * 产品型号验证结果处理Handler.<br/>
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle data = msg.getData();
				String resultJson = data.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (null != mHandler) {
					mHandler.removeCallbacksAndMessages(null);
					// Quits the worker looper once the single request is answered.
					mHandler.getLooper().quit();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard with HIDE_NOT_ALWAYS so it is closed after a Go or
				// Enter submission.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				try {
					JSONObject resultObj = new JSONObject(resultJson);
					// The response is expected as {"d": {"Status", "Message", "Result"}}, where
					// Result is a JSON array encoded as a string.
					JSONObject resultStatus = resultObj.getJSONObject("d");
					int status = resultStatus.getInt("Status");
					String message = resultStatus.getString("Message");
					productModelEdt.setEnabled(true);
					productModelEdt.setFocusable(true);
					productModelEdt.setFocusableInTouchMode(true);

					productModelEdt.requestFocus();
					productModelEdt.findFocus();
					InputFilter filter3 = new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}
					};
					// Restores normal input before branching, so the user can retype after both
					// success and failure.
					productModelEdt.setFilters(new InputFilter[] { filter3 });
					if (status == 0) {
						String result = resultStatus.optString("Result");
						JSONArray goodsArray = new JSONArray(result);
						if (null == goodsArray || goodsArray.length() <= 0) {
							productModelValid = false;
							// Clearing the text also runs the model watcher, which keeps
							// productModelValid false.
							productModelEdt.setText("");
							return;
						} else {
							// On success, focus moves on to the start mould number, the next field
							// to fill.
							startMouldNoEdt.requestFocus();
							startMouldNoEdt.findFocus();
							JSONObject goodsObject = (JSONObject) goodsArray
									.opt(0);
							goodsId = goodsObject.optInt("GOODSID");
							goodsCode = goodsObject.optString("GOODSCODE");
							specification = goodsObject
									.optString("GOODSSPECIFICATION");
							productModelValid = true;
						}
					} else {
						productModelValid = false;
						productModelEdt.setText("");
						// For a non-zero status, CommonUtil.setDefault(2, ...) runs first, then
						// showBarCodeAlertDialog shows the status and server message.
						CommonUtil.setDefault(2, AutoMouldBarcodeActivity.this.getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, AutoMouldBarcodeActivity.this,
								null, null, null);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					productModelValid = false;
					CustomToast.showToast(getApplicationContext(), "产品型号验证失败", 2000);
				}
				break;
			}
		}
	};
	

	

	/**
	 * 验证产品型号的Runnable.<br/>
	 */
	private class ProductModelRunnable implements Runnable {

		String productModel;

		public ProductModelRunnable(String productModel) {
			super();
			this.productModel = productModel;
		}

		public void run() {
			// Runs on the worker looper: sends one CheckGoodsCodeOnMould request with the stored
			// credentials, then reports back through a Message with what == 0.
			client = new WebClient();
			String result = "";
			try {
				// 构建请求的参数并调用doPost()进行传递
				JSONObject requestJson = new JSONObject();
				requestJson.put("accountCode", accountCode);
				requestJson.put("userCode", auto_barcode_userCode);
				requestJson.put("userPassword", password);
				requestJson.put("sessionKey", sessionkey);
				requestJson.put("module", "PC_Mould");
				requestJson.put("action", "CheckGoodsCodeOnMould");
				// jsonData
				JSONObject jsonData = new JSONObject();
				jsonData.put("GoodsCode", productModel);
				// jsonData is added as an escaped JSON string, not as a nested object.
				requestJson.put("jsonData", jsonData.toString());
				result = client.doPost("http://" + serverAddress_ip + ":"
						+ serverAddress_port
						+ Constants.serverAction + "/DoAction",
						requestJson.toString(), "application/json");

				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				message.setData(bundle);
				// The raw response goes under the "result" key for handler to parse on the main
				// thread.
				handler.sendMessage(message);

			} catch (Exception e) {
				// 网络连接中断，线程发送消息到主界面线程中，进行相关处理.
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络连接异常");
				message.setData(bundle);
				// Any exception, from building the JSON or from the post, goes to exceptionHandler
				// so the frozen model field is released.
				exceptionHandler.sendMessage(message);
				e.printStackTrace();
			}
		}

	}
}
