/*
 * Runs a screen that looks up a product barcode, shows its current logo and glaze, and saves a new
 * logo and glaze choice for it to a server. On start it loads the full logo list and the glaze
 * dictionary into two spinners. Entering or scanning a barcode locks the barcode field and fetches
 * the product, then replaces the logo spinner with the logos offered for that product's goods id.
 * Each server call runs as a Runnable on its own HandlerThread, synchronizes on the shared obj
 * lock, and reports back to the main-thread handler by message code 0 to 4, or to exceptionHandler
 * on an exception. barcodevalid, set true only by a successful lookup, gates saving, and a save
 * reply or an error unlocks and clears the form for the next barcode.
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
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.adapter.GlazeSpinnerAdapter;
import com.braritra.adapter.LogoSpinnerAdapter;
import com.braritra.model.GlazeModel;
import com.braritra.model.Logo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.BarcodeChangePopMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlazeSetActivity extends Activity {

	private TextView title;
	private EditText barcodeEdt; // 条码
	private TextView originalTrademarkTxt; // 原始商标
	private Spinner trademarkSpinner; // 新商标源
	private EditText newTrademarkEdt;
	private EditText glazeEdt; // 新釉料
	private TextView originalGlazeTv; // 原始釉料
	private Spinner glazeSpinner; // 新釉料源
	private Button saveBtn; // 保存按钮
	private ImageButton backBtn; // 返回
	private TextView backtext;
	private ImageView productRecord;

	/**
	 * Server address, account and session values read from the "user" preferences in onCreate;
	 * each is an empty string when its key is absent. All five request runnables send the four
	 * account values and build their URL from the address and port.
	 */
	private String serverAddress_ip;
	private String serverAddress_port;
	private String accountCode;
	private String glaze_usercode;
	private String password;
	private String sessionkey;

	private RelativeLayout parent;

	/**
	 * mHandler and thread are reassigned for every request, so they refer to the most recently
	 * started worker; the reply handlers quit whichever looper mHandler holds when a reply
	 * arrives.
	 */
	private Handler mHandler;
	private HandlerThread thread;
	private PopupWindow mPopupWindow;

	/**
	 * Replaced with a fresh WebClient inside each runnable while it holds obj.
	 */
	private WebClient client;
	private SharedPreferences preferences;

	private String logocode; // 货品商标代码
	/**
	 * Becomes true only when case 0 finds the barcode on the server; save refuses to proceed while
	 * it is false, and save replies and the exception handler set it back to false.
	 */
	private boolean barcodevalid; // 条形码是否存在
	private String barcode; // 条形码
	/**
	 * Snapshots of each field's text taken in onTextChanged and read later by the delayed
	 * uppercase runnables.
	 */
	private String trademarkUpper;
	private String barcodeUpper;

	private LogoSpinnerAdapter adapter;
	private GlazeSpinnerAdapter glazeAdapter;
	private String glazeUpper;
	/**
	 * Common lock for all network runnables, so requests started on different HandlerThreads run
	 * one at a time.
	 */
	private Object obj = new Object();

	/**
	 * Backs the logo spinner; replaced by each logo reply (case 1 or 4) and cleared when a typed
	 * or GO barcode lookup starts.
	 */
	private List<Logo> logoList = null;
	private List<GlazeModel> glazeList;
	/**
	 * Code of the logo that was selected when a typed or GO barcode lookup began; case 1 selects
	 * it again in the product's logo list.
	 */
	private String logoCode;
	/**
	 * Main-thread handlers that delay the uppercase rewrites of the three inputs by 300 ms.
	 */
	private Handler upperH = new Handler();
	private Handler barcodeUpperH = new Handler();
	private Handler glazeUpperH = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glaze_set);
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		glaze_usercode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		// Expects the launching Intent to carry a "title" extra for the header text.
		String titleName = getIntent().getExtras().getString("title");
		initView();
		allListeners();

		title.setText(titleName);

		// 加载商标spinner
		thread = new HandlerThread("glazeThread", Thread.NORM_PRIORITY);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		// Loads every logo; the reply arrives as message code 4.
		TrademarkSetRunnable trademarkRunnable = new TrademarkSetRunnable(obj);
		mHandler.post(trademarkRunnable);
		// quitSafely lets the already-posted runnable finish before the looper stops, so this
		// startup thread runs one request and then ends.
		thread.quitSafely();

		// 加载釉料spinner
		thread = new HandlerThread("glazeThread", Thread.NORM_PRIORITY);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		// Loads the glaze dictionary, replying as code 3; because both startup runnables lock obj,
		// the two requests do not overlap.
		GlazeRunnable glazeRunnable = new GlazeRunnable(obj);
		mHandler.post(glazeRunnable);
		thread.quitSafely();

	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		barcodeEdt = (EditText) findViewById(R.id.barcodeEdt);
		// Asks for a numeric soft keyboard while leaving the field's key listener unchanged.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		originalTrademarkTxt = (TextView) findViewById(R.id.originaltrademarktxt);
		trademarkSpinner = (Spinner) findViewById(R.id.trademarksource);
		newTrademarkEdt = (EditText) findViewById(R.id.trademarkEdt);
		glazeEdt = (EditText) findViewById(R.id.newGlazeEdt);
		originalGlazeTv = (TextView) findViewById(R.id.originalglazetv);
		glazeSpinner = (Spinner) findViewById(R.id.glazesource);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
		productRecord = (ImageView) findViewById(R.id.search);
		// The search icon opens the popup menu with the scan entry.
		productRecord.setVisibility(View.VISIBLE);
		parent = (RelativeLayout) findViewById(R.id.parentRel);

	}

	private void allListeners() {
		// 条形码输入变化监听事件
		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each lowercase ASCII letter (codes 97 to 122, 'a' to 'z') posts another delayed
				// uppercase pass, so "ab1" posts two. The rewrite re-enters this method but then
				// finds no lowercase letters, so it does not repeat.
				barcodeUpper = barcodeEdt.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if ((int) barcodeUpper.charAt(i) + 0 >= 97
							&& (int) barcodeUpper.charAt(i) + 0 <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// A newline in the text ends entry and starts the lookup; for "123\n" the barcode
				// becomes "123", since trim removes newlines at the edges and replaceAll any left
				// inside.
				if (barcodeEdt.getText().toString().contains("\n")) {
					barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", ""); // 移除回车
					// Cancel pending uppercase passes so they do not rewrite the text once the
					// field is locked.
					barcodeUpperH.removeCallbacks(BarcodeUpperCase);
					originalTrademarkTxt.setText(""); // 原始商标
					// 锁条码
					barcodeEdt.setEnabled(false); // 禁掉条形码输入框el
					barcodeEdt.setFocusable(false);

					// Locks the text: any insertion is replaced with "", and a pure deletion
					// (empty src) returns the removed span so it stays. Setting a new filter array
					// also drops any filters set before.
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
						public CharSequence filter(CharSequence src, int start, int end,
								Spanned dst, int dstart, int dend) {
							return src.length() < 1 ? dst.subSequence(dstart, dend) : "";
						}
					} });
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.showProcessDialog(GlazeSetActivity.this);
						// Remember the selected logo's code before the list is cleared, so the
						// reply in case 1 can select the same logo again.
						Logo f = (Logo) trademarkSpinner.getSelectedItem();
						logoCode = f != null ? f.getLogoCode() : null;
						// 清空商标spinner
						if (logoList != null && logoList.size() > 0) {
							logoList.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						thread = new HandlerThread("barcodeThread",
								Thread.NORM_PRIORITY);
						// This worker is not quit here; case 0 or exceptionHandler quits its
						// looper through mHandler once the reply comes back.
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj, barcode);
						mHandler.post(barcodeRunnable);
					}
				}

			}
		});
		// 把输入法的确认按钮改成扫条形码
		barcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME GO starts the same lookup as a typed newline, but on the raw untrimmed text.
				// The method returns true for every action, so the editor never handles an action
				// itself.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String barcode = barcodeEdt.getText().toString();
					originalTrademarkTxt.setText(""); // 原始商标
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.showProcessDialog(GlazeSetActivity.this);
						// 锁条码
						barcodeEdt.setEnabled(false); // 禁掉条形码输入框el
						barcodeEdt.setFocusable(false);
						// 不接收输入
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence src, int start, int end,
									Spanned dst, int dstart, int dend) {
								return src.length() < 1 ? dst.subSequence(dstart, dend) : "";
							}
						} });
						Logo f = (Logo) trademarkSpinner.getSelectedItem();
						logoCode = f != null ? f.getLogoCode() : null;
						// 清空商标spinner
						if (logoList != null && logoList.size() > 0) {
							logoList.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						thread = new HandlerThread("barcodeThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj, barcode);
						mHandler.post(barcodeRunnable);
					} else {
						Toast.makeText(getApplicationContext(), "产品条码不能为空", Toast.LENGTH_SHORT)
								.show();
					}

				}
				return true;
			}
		});

		productRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup fills the parent layout's height minus the height of the tapped icon.
				int popHeight = parent.getHeight() - v.getHeight();
				BarcodeChangePopMenu recordPopMenu = new BarcodeChangePopMenu(
						GlazeSetActivity.this, popHeight);
				mPopupWindow = recordPopMenu.getMenu();
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
						LinearLayout barcodeLay = (LinearLayout) recordPopMenu.menu
								.findViewById(R.id.barcodechangelay);
						ImageView scanImg = (ImageView) recordPopMenu.menu
								.findViewById(R.id.scanimg);
						TextView scanTitle = (TextView) recordPopMenu.menu
								.findViewById(R.id.scantitle);
						scanTitle.setText("扫一扫");
						scanImg.setBackgroundResource(R.drawable.scan);
						barcodeLay.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Request code 101 is matched in onActivityResult, which writes
								// the scan text into the focused field.
								Intent openCameraIntent = new Intent(GlazeSetActivity.this,
										CaptureActivity.class);
								startActivityForResult(openCameraIntent, 101);
								if (mPopupWindow.isShowing()) {
									mPopupWindow.dismiss();
								}
							}
						});

					}
				}

			}
		});
		// 釉料id输入监听
		glazeEdt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// GO is consumed only when the field has text. Index -1 from
				// CommonUtil.getGlazeIndex falls back to the first spinner entry and clears the
				// field; nothing changes while glazeList is null or empty.
				boolean isConsume = false;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String glaze = glazeEdt.getText().toString().trim();
					if (!TextUtils.isEmpty(glaze)) {
						int indexGlaze;
						if (glazeList != null && glazeList.size() > 0) {
							indexGlaze = CommonUtil.getGlazeIndex(glaze, glazeList);
							if (glazeSpinner != null) {
								// 如果不想让第一个顶替新的。把判断-1改一下
								if (indexGlaze == -1) {
									glazeSpinner.setSelection(0);
									glazeEdt.setText("");
								} else {
									glazeSpinner.setSelection(indexGlaze);
								}
							}
						}
						isConsume = true;
					} else {
						isConsume = false;
					}

				}
				return isConsume;
			}
		});

		glazeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				glazeUpper = glazeEdt.getText().toString();
				for (int i = 0; i < glazeUpper.length(); i++) {
					if ((int) glazeUpper.charAt(i) + 0 >= 97
							&& (int) glazeUpper.charAt(i) + 0 <= 122) {
						glazeUpperH.postDelayed(GlazeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same matching as the GO action, but started by a newline in the text, which is
				// stripped before matching.
				if (glazeEdt.getText().toString().contains("\n")) {
					String glaze = glazeEdt.getText().toString().trim().replaceAll("\\n", "");
					if (!TextUtils.isEmpty(glaze)) {
						int indexGlaze;
						if (glazeList != null && glazeList.size() > 0) {
							indexGlaze = CommonUtil.getGlazeIndex(glaze, glazeList);
							if (glazeSpinner != null) {
								// 如果不想让第一个顶替新的。把判断-1改一下
								if (indexGlaze == -1) {
									glazeSpinner.setSelection(0);
									glazeEdt.setText("");
								} else {
									glazeSpinner.setSelection(indexGlaze);
								}
							}
						}
					}
				}
			}
		});
		// 新商标输入监听
		newTrademarkEdt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Same matching as the glaze field but against logoList and on the untrimmed text;
				// returns true for every action.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String newTrademark = newTrademarkEdt.getText().toString();
					if (!TextUtils.isEmpty(newTrademark)) {
						int indexTrademark;
						if (logoList != null && logoList.size() > 0) {
							indexTrademark = CommonUtil.getTrademarkIndex(newTrademark, logoList);

							if (trademarkSpinner != null) {
								// 如果不想让第一个顶替新的。把判断-1改一下
								if (indexTrademark == -1) {
									trademarkSpinner.setSelection(0);
									newTrademarkEdt.setText("");
								} else {
									trademarkSpinner.setSelection(indexTrademark);
								}
							}
						}
					}
				}
				return true;
			}
		});

		newTrademarkEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				trademarkUpper = newTrademarkEdt.getText().toString();
				for (int i = 0; i < trademarkUpper.length(); i++) {
					if ((int) trademarkUpper.charAt(i) + 0 >= 97
							&& (int) trademarkUpper.charAt(i) + 0 <= 122) {
						upperH.postDelayed(UpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Newline-triggered twin of the trademark GO action, with the newline stripped
				// first.
				if (newTrademarkEdt.getText().toString().contains("\n")) {
					String newTrademark = newTrademarkEdt.getText().toString().trim()
							.replaceAll("\\n", "");
					if (!TextUtils.isEmpty(newTrademark)) {
						int indexTrademark;
						if (logoList != null && logoList.size() > 0) {
							indexTrademark = CommonUtil.getTrademarkIndex(newTrademark, logoList);
							if (trademarkSpinner != null) {
								// 如果不想让第一个顶替新的。把判断-1改一下
								if (indexTrademark == -1) {
									trademarkSpinner.setSelection(0);
									newTrademarkEdt.setText("");
								} else {
									trademarkSpinner.setSelection(indexTrademark);
								}
							}
						}
					}
				}
			}
		});
		// 保存按钮
		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field again instead of reusing the looked-up barcode, stripping
				// newlines the same way as the text watcher.
				barcode = barcodeEdt.getText().toString();
				if (barcode.contains("\n")) {
					barcode = barcode.trim().replaceAll("\\n", "");
				}
				if (TextUtils.isEmpty(barcode)) {
					CustomToast.showToast(getApplicationContext(), "条码不能为空", 2000);
				} else if (!barcodevalid) {
					CustomToast.showToast(getApplicationContext(), "此条码不存在", 2000);
				} else {
					// 选择的商标
					Logo logo = (Logo) trademarkSpinner.getSelectedItem();
					if (logo == null) {
						CustomToast.showToast(getApplicationContext(), "商标不能为空", 2000);
					} else {
						// 选择的釉料
						GlazeModel glaze = (GlazeModel) glazeSpinner.getSelectedItem();
						if (glaze == null) {
							CustomToast.showToast(getApplicationContext(), "釉料不能为空", 2000);
						} else {
							// Stays disabled until case 2 or exceptionHandler re-enables it, so a
							// second save cannot start while one is running.
							saveBtn.setEnabled(false);
							// The ids sent are those of the selected spinner items, not the typed
							// codes.
							String logoId = logo.getLogoId();
							String glazeTypeId = glaze.getGlazeId();
							// 开启保存线程
							thread = new HandlerThread("saveThread",
									Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							SaveRunnable saveRunnable = new SaveRunnable(obj, barcode, logoId,
									glazeTypeId);
							mHandler.post(saveRunnable);
						}
					}
				}
			}
		});
		// 返回
		backtext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 接收扫描结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理扫描结果
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				// The scan text comes from the "result" extra and is written into whichever
				// EditText has focus; if focus is on no EditText the result is dropped.
				String scanResult = data.getExtras().getString("result");
				View rootview = this.getWindow().getDecorView();
				View focusView = rootview.findFocus();
				if (!(focusView instanceof EditText)) {
					return;
				}
				EditText v = (EditText) focusView;
				v.setText(scanResult);
				v.setSelection(scanResult.length());
				int id = v.getId();
				switch (id) {
				case R.id.barcodeEdt:
					// Only the barcode field starts a lookup; unlike the typed path, this one does
					// not record logoCode or clear logoList first.
					String barcode = v.getText().toString().trim();
					originalTrademarkTxt.setText("");
					// 锁条码
					barcodeEdt.setEnabled(false); // 禁掉条形码输入框el
					barcodeEdt.setFocusable(false);
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
						public CharSequence filter(CharSequence src, int start, int end,
								Spanned dst, int dstart, int dend) {
							return src.length() < 1 ? dst.subSequence(dstart, dend) : "";
						}
					} });
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.showProcessDialog(GlazeSetActivity.this);
						thread = new HandlerThread("barcodeThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj, barcode);
						mHandler.post(barcodeRunnable);
					}

					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Receives every worker reply on the main thread, keyed by msg.what: 0 barcode lookup, 1 logos
	 * for a goods id, 2 save, 3 glaze dictionary, 4 all logos. Each case first quits the current
	 * worker looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 获取条码信息
				// Replies have the shape {"d":{"Status":0,"Result":"[...]"}}, where Result holds a
				// JSON array encoded as a string.
				String json = msg.getData().getString("barcodeResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject j = new JSONObject(json);
					JSONObject j1 = j.getJSONObject("d");
					int code = j1.optInt("Status");
					if (code == 0) {
						String result = j1.optString("Result");
						// A Result equal to the text "null" means the barcode is unknown;
						// otherwise only the first array element is read.
						if (!result.equals("null")) {
							JSONArray jarray = new JSONArray(result);
							JSONObject jobj = jarray.optJSONObject(0);
							String logocode = jobj.optString("LOGOCODE");
							String logoName = jobj.optString("LOGONAME");
							// 釉料名称
							String glazeName = jobj.optString("GLAZETYPENAME");
							// 条码ID
							int goodsId = jobj.optInt("GOODSID");

							// Shown as name followed by code in brackets, for example "Blue[B01]".
							originalTrademarkTxt.setText(new StringBuilder(logoName).append("[")
									.append(logocode).append("]").toString());
							originalGlazeTv.setText(glazeName);
							barcodevalid = true; // 如果条形码存在，改变开关状态
							// 控制条码长度
							CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
							// 关掉软键盘
							InputMethodManager im = (InputMethodManager) barcodeEdt.getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							// 根据条码ID获取商标
							thread = new HandlerThread("trademarkThread",
									Thread.NORM_PRIORITY);
							thread.start();
							// Chains the second request: the logos offered for this goods id
							// arrive as case 1.
							mHandler = new Handler(thread.getLooper());
							TrademarkRunnable trademarkRunnable = new TrademarkRunnable(obj,
									goodsId);
							mHandler.post(trademarkRunnable);

						} else {
							// Unknown barcode: unlock and clear the field, and the filter that
							// returns null accepts every edit again.
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.findFocus();
							barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
								public CharSequence filter(CharSequence src, int start, int end,
										Spanned dst, int dstart, int dend) {
									return null;
								}
							} });
							CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
							InputMethodManager im = (InputMethodManager) barcodeEdt.getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							// This assigns the field, because the local logocode declared in the
							// branch above is out of scope here.
							logocode = null;
							barcodevalid = false; // 如果条形码不存在，改变开关状态
							CustomToast.showToast(getApplicationContext(), "此条码不存在", 2000);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON is reported like a network failure, so exceptionHandler
					// unlocks and resets the form.
					Message m = new Message();
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					m.what = 0;
					exceptionHandler.sendMessage(m);
				}

				break;
			case 1: // 根据条码获取商标
				// Rebuilds logoList from the product's logos, using LOGONAMECODE as the display
				// name.
				String json1 = msg.getData().getString("trademarkResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject j2 = new JSONObject(json1);
					JSONObject j3 = j2.getJSONObject("d");
					int code = j3.optInt("Status");
					if (code == 0) {
						String result = j3.optString("Result");
						JSONArray jarray = new JSONArray(result);
						if (jarray != null && jarray.length() > 0) {
							 logoList = new ArrayList<Logo>();
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject j4 = jarray.optJSONObject(i);
								int logoId = j4.optInt("LOGOID");
								String logoCode = j4.optString("LOGOCODE");
								String logoName = j4.optString("LOGONAMECODE");
								Logo logo = new Logo();
								logo.setLogoId(String.valueOf(logoId));
								logo.setLogoCode(logoCode);
								logo.setLogoName(logoName);
								logoList.add(logo);
							}

							// 把返回的数据加载到spinner中
							 adapter = new LogoSpinnerAdapter(GlazeSetActivity.this,logoList);
							trademarkSpinner.setAdapter(adapter);

							// logoCode here is the field captured when the lookup began, not the
							// loop's local of the same name. If it is absent from the new list,
							// the first logo is selected and the typed trademark cleared.
							if (!TextUtils.isEmpty(logoCode)) {
								int index =CommonUtil.getTrademarkIndex(logoCode, logoList);
								if (trademarkSpinner != null) {
									// 如果不想让第一个顶替新的。把判断-1改一下
									if(index==-1){
										trademarkSpinner.setSelection(0);
										newTrademarkEdt.setText("");
									}else{
										trademarkSpinner.setSelection(index);
									}
									
								}
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2: // 保存
				// Both outcomes clear the barcode, trademark and glaze inputs and set barcodevalid
				// false. Success also removes the lock filter and plays a sound, while a non-zero
				// Status passes it and the server Message to the alert dialog.
				String result = msg.getData().getString("saveResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				saveBtn.setEnabled(true);
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject jo = new JSONObject(result);
					JSONObject jo1 = jo.getJSONObject("d");
					int status = jo1.optInt("Status");
					String message = jo1.optString("Message");
					if (status == 0) {
						CustomToast.showToast(getApplicationContext(), "保存成功", 2000);
						barcodevalid = false;
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence src, int start, int end,
									Spanned dst, int dstart, int dend) {
								return null;
							}
						} });
						newTrademarkEdt.setText("");
						originalTrademarkTxt.setText("");
						originalGlazeTv.setText("");
						glazeEdt.setText("");
						// 播放音频
						CommonUtil.playSound(getApplicationContext());
					} else {
						barcodevalid = false;
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						CommonUtil.setDefault(2, getApplicationContext());
						newTrademarkEdt.setText("");
						originalTrademarkTxt.setText("");
						originalGlazeTv.setText("");
						glazeEdt.setText("");
						CommonUtil.showBarCodeAlertDialog(status, message, GlazeSetActivity.this,
								barcodeEdt, null, null);

					}

				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "网络连接异常", 2000);
				}
				break;
			case 3: // 返回釉料
				// Each DICTIONARYID becomes a glaze id and its DICTIONARYVALUE the glaze name; an
				// empty array leaves the glaze spinner unchanged.
				String json3 = msg.getData().getString("glazeResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject j2 = new JSONObject(json3);
					JSONObject j3 = j2.getJSONObject("d");
					int code = j3.optInt("Status");
					if (code == 0) {
						String result3 = j3.optString("Result");
						JSONArray resultArray = new JSONArray(result3);
						if (resultArray != null && resultArray.length() > 0) {
							 glazeList = new ArrayList<GlazeModel>();
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject resultObj = (JSONObject) resultArray.opt(i);
								// 釉料的id
								int dictionaryId = resultObj.optInt("DICTIONARYID");
								// 釉料的值
								String dictionaryValue = resultObj.optString("DICTIONARYVALUE");
								GlazeModel glazeModel = new GlazeModel();
								glazeModel.setGlazeId(String.valueOf(dictionaryId));
								glazeModel.setGlazeName(dictionaryValue);
								glazeList.add(glazeModel);
							}
							glazeAdapter = new GlazeSpinnerAdapter(GlazeSetActivity.this,
									glazeList);
							glazeSpinner.setAdapter(glazeAdapter);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 4: // 商标设置
				// Full logo list from startup; unlike case 1, it restores no earlier selection.
				String json4 = msg.getData().getString("trademarkResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject j4 = new JSONObject(json4);
					JSONObject j3 = j4.getJSONObject("d");
					int code = j3.optInt("Status");
					if (code == 0) {
						String result3 = j3.optString("Result");
						JSONArray jarray = new JSONArray(result3);
						if (jarray != null && jarray.length() > 0) {
							logoList = new ArrayList<Logo>();
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject j5 = jarray.optJSONObject(i);
								int logoId = j5.optInt("LOGOID");
								String logoCode = j5.optString("LOGOCODE");
								String logoName = j5.optString("LOGONAMECODE");
								Logo logo = new Logo();
								logo.setLogoId(String.valueOf(logoId));
								logo.setLogoCode(logoCode);
								logo.setLogoName(logoName);
								logoList.add(logo);
							}

							// 把返回的数据加载到spinner中
							adapter = new LogoSpinnerAdapter(GlazeSetActivity.this,logoList);
							trademarkSpinner.setAdapter(adapter);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Handles any worker failure (what 0): closes the dialog, re-enables save, quits the worker
	 * looper, shows the message and returns the barcode field to an empty, editable, unfiltered
	 * state.
	 */
	private Handler exceptionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				barcodevalid = false;
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence src, int start, int end,
							Spanned dst, int dstart, int dend) {
						return null;
					}
				} });

				break;
			}
		};
	};

	// 点击查询条码线程
	private class BarcodeRunnable implements Runnable {

		private Object object;
		private String barcode;

		public BarcodeRunnable(Object obj, String barcode) {
			this.object = obj;
			this.barcode = barcode;
		}

		@Override
		public void run() {
			// Holding obj keeps this request from overlapping the others; the raw response string
			// goes to handler as what 0 under "barcodeResult".
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", glaze_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					String result = client.doPost("http://" + serverAddress_ip + ":"
							+ serverAddress_port + Constants.serverAction + "/GetBarCodeLogoID",
							js.toString(),
							"application/json");
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("barcodeResult", result);
					m.setData(b);
					handler.sendMessage(m);
				} catch (Exception e) {
					// Any exception in building or posting the request goes to exceptionHandler
					// with the network-error text.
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

	// 根据条码获取商标信息
	private class TrademarkRunnable implements Runnable {

		private Object object;
		private int goodsId;

		public TrademarkRunnable(Object obj, int goodsId) {
			this.object = obj;
			this.goodsId = goodsId;
		}

		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", glaze_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					// The goods id is sent as a decimal string, so 42 becomes "42"; the reply
					// returns as what 1.
					js.put("goodsid", goodsId + "");
					String result = client.doPost("http://" + serverAddress_ip + ":"
							+ serverAddress_port + Constants.serverAction + "/GetLogoInfoForChange",
							js.toString(),
							"application/json");
					Message m = new Message();
					m.what = 1;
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

	// 保存
	private class SaveRunnable implements Runnable {

		private Object object;
		private String barcode;
		private String logoId;
		private String glazeTypeId;

		public SaveRunnable(Object obj, String barcode, String logoId, String glazeTypeId) {
			this.object = obj;
			this.barcode = barcode;
			this.logoId = logoId;
			this.glazeTypeId = glazeTypeId;

		}

		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", glaze_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					// Sends the barcode with the chosen logo id and glaze type id; the reply
					// returns as what 2 under "saveResult".
					js.put("barcode", barcode);
					js.put("logoid", logoId);
					js.put("glazetypeid", glazeTypeId);
					String result = client.doPost("http://" + serverAddress_ip + ":"
							+ serverAddress_port + Constants.serverAction + "/SaveBarCodeLogoAndGlazetype",
							js.toString(),
							"application/json");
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
	 * Fetches the data-dictionary entries of the type sent in dicType, which case 3 turns into the
	 * glaze list; the reply returns as what 3.
	 */
	private class GlazeRunnable implements Runnable {

		private Object object;

		public GlazeRunnable(Object obj) {
			this.object = obj;
		}

		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", glaze_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("dicType", "TPC002");
					String result = client.doPost("http://" + serverAddress_ip + ":"
							+ serverAddress_port + Constants.serverAction + "/GetDataDictionaryByType",
							js.toString(),
							"application/json");
					Message m = new Message();
					m.what = 3;
					Bundle b = new Bundle();
					b.putString("glazeResult", result);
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
	 * Rewrites the field with the snapshot in uppercase and puts the cursor at the end, so "ab1"
	 * becomes "AB1" with the cursor at 3. The setText call fires onTextChanged again, which finds
	 * no lowercase letters and posts nothing more.
	 */
	Runnable UpperCase = new Runnable() {

		@Override
		public void run() {
			newTrademarkEdt.setText(trademarkUpper.toUpperCase());
			newTrademarkEdt.setSelection(trademarkUpper.length());
		}
	};
	Runnable BarcodeUpperCase = new Runnable() {

		@Override
		public void run() {
			// Same uppercase rewrite for the barcode field; the barcode newline path cancels any
			// pass still pending.
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());

		}
	};

	Runnable GlazeUpperCase = new Runnable() {
		@Override
		public void run() {
			// Same uppercase rewrite for the glaze field.
			glazeEdt.setText(glazeUpper.toUpperCase());
			glazeEdt.setSelection(glazeUpper.length());
		}

	};

	/**
	 * Requests every logo with only the account values; the reply goes to case 4 under the same
	 * "trademarkResult" key as case 1, told apart only by msg.what.
	 */
	private class TrademarkSetRunnable implements Runnable {

		private Object object;

		public TrademarkSetRunnable(Object obj) {
			this.object = obj;
		}

		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", glaze_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					String result = client.doPost("http://" + serverAddress_ip + ":"
							+ serverAddress_port + Constants.serverAction + "/GetAllLogoInfo",
							js.toString(),
							"application/json");
					Message m = new Message();
					m.what = 4;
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
}
