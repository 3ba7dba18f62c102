/*
 * Scans or types product barcodes, checks each one against the server, and collects the accepted
 * ones in a list that is then saved one item at a time. A barcode is submitted in one of three
 * ways: a newline from a scanner, the keyboard's Go action, or a camera scan result. Each
 * submission locks the barcode field, shows a progress dialog, starts a fresh HandlerThread and
 * posts a BarcodeRunnable that sends the stored login credentials to the server. Worker results
 * come back to the main thread through ResultHandler (accepted barcode, save reply) or
 * ExceptionHandler (errors, missing-scan screen). Each of these handles the result by quitting the
 * worker looper and unlocking the input. The save button posts a MakeBilletRunnable, which sends
 * the first list entry and removes it when the server accepts it.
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
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.adapter.SemiCheckModifyAdapter;
import com.braritra.model.Billet;
import com.braritra.model.ProductDefectInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.DefectCommonPopMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main-thread screen whose fields are shared with the background runnables: credentials, the
 * procedure id, the pending billet list and the current worker thread and handler.
 */
public class SemiCheckRegisterModifyActivity extends Activity {

	private ImageView productRecord;
	private ImageButton backBtn;
	/**
	 * Created by each BarcodeRunnable and reused later by MakeBilletRunnable.
	 */
	private WebClient client = null;
	private EditText worknoEdt;
	private EditText barcode;
	private Button btnMakeBillet;
	private ListView mListView;
	private TextView title;
	/**
	 * Chosen in onCreate from the menu code and sent as procedureID in every barcode check.
	 */
	private int proId;
	private TextView back;
	public View footerdivider;

	private String accountCode;
	private String checkCollectModify_userCode;
	private String userId;
	private String workNoName;
	private String password;
	private String sessionkey;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String out_goodsCode;
	private String out_goodsName;
	private String out_goodsID;
	private String out_groutingUserCode;
	/**
	 * Set to true by BarcodeRunnable when the server returns goods info with no error message.
	 */
	private boolean produceCodeIsValid = false;

	/**
	 * Replaced on every request; the result handlers quit this looper, so each request runs on its
	 * own short-lived thread.
	 */
	private HandlerThread thread;
	private Handler mHandler;

	/**
	 * Set to true in onCreate; the camera-scan path refuses barcodes while this is false.
	 */
	private boolean worknovalid;

	private PopupWindow mPopupWindow;
	private RelativeLayout parent;

	/**
	 * The single lock shared by every BarcodeRunnable, so barcode checks run one at a time even
	 * when each one is on a different HandlerThread.
	 */
	public Object obj = new Object();

	private SemiCheckModifyAdapter adapter = null;

	/**
	 * Billets the server accepted, shown by the adapter; a save sends element 0 and removes it on
	 * success.
	 */
	private List<Billet> makeBilletList = null;
	private SharedPreferences preferences;

	/**
	 * Both handlers are created while the activity is constructed on the main thread, so they are
	 * bound to the main looper and their UI updates run there.
	 */
	private final ExceptionHandler exceptionHandler = new ExceptionHandler(
			this);
	private final ResultHandler handler = new ResultHandler(this);
	/**
	 * what codes handled by ResultHandler.
	 */
	private static final int BARCODE_SUCCESS = 1;
	private static final int GET_MAKEBILLET_RESULT = 2;
	/**
	 * what codes handled by ExceptionHandler; TOAST_HANDLER and BARCODE_SUCCESS share the value 1
	 * but go to different handlers, so they never clash.
	 */
	private static final int EXCEPTION_HANDLER = 0;
	private static final int TOAST_HANDLER = 1;
	private static final int NET_ERROR_HANDLER = 2;
	private static final int NET_ERROR_RETRY = 3;
	private static final int SIMPLE_MESSAGE = 4;
	private static final int CODE_TYPE_ERROR = 5;
	private static final int MISSING_SCAN_HANDLER = 6;
	private static final int REPEAT_HANDLER = 7;

	/**
	 * Main-thread handler that delays the uppercase rewrite of the barcode text by 300 ms;
	 * barcodeUpper holds the latest text for it.
	 */
	private Handler barcodeUpperH = new Handler();
	private String barcodeUpper;
	/**
	 * Emptied in onBackPressed before the screen closes.
	 */
	private List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.semi_check_register_modify);

		initView();
		Bundle extras = getIntent().getExtras();
		String title2 = extras.getString("ProcedureName");
		String ProductLineMenuCode = extras.getString("ProductLineMenuCode");
		int procedureId = extras.getInt("procedureId");

		// The literal comes first, so a missing menu code falls to 89 instead of throwing; only
		// "062801" selects 88.
		if ("062801".equals(ProductLineMenuCode)) {
			proId = 88;
		} else {
			proId = 89;
		}

		// 显示保存按钮
		btnMakeBillet.setVisibility(View.VISIBLE);
		String title = extras.getString("title");
		this.title.setText(title);

		makeBilletList = new ArrayList<Billet>();

		// Server address and login values from the "user" preferences; any missing key becomes an
		// empty string.
		preferences = getSharedPreferences("user", MODE_PRIVATE);

		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou",
				"");

		accountCode = preferences.getString("AccountCode", "");
		userId = preferences.getString("UserID", "");
		workNoName = preferences.getString("UserName", "");
		checkCollectModify_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		// Applies CommonUtil's 50-character cap to the barcode field.
		CommonUtil.BarcodeMaxLength(barcode, 50);
		// The work number is filled from the logged-in UserCode and marked valid, so no separate
		// work-number check is needed on this screen.
		worknoEdt.setText(checkCollectModify_userCode);
		worknovalid = true;

		worknoEdt.setEnabled(false);
		worknoEdt.setFocusable(false);
		// Makes the field read-only. A deletion has an empty source, so the filter returns the
		// replaced slice of dest and the text stays the same; any insertion returns "" and is
		// dropped.
		worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (source.length() < 1)
					return dest.subSequence(dstart, dend);
				return "";
			}
		} });
		// Listeners are attached only after the fields they read have been filled in.
		AllListeners();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		barcode = (EditText) findViewById(R.id.bar_code);
		// Brings up the numeric keyboard without installing a digits-only key listener, so a
		// scanner can still enter other characters.
		barcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		footerdivider = findViewById(R.id.footerdivider);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		btnMakeBillet = (Button) findViewById(R.id.btnMakeBillet);
		back = (TextView) findViewById(R.id.back);
		mListView = (ListView) findViewById(R.id.listview);
		title = (TextView) findViewById(R.id.title);
		worknoEdt = (EditText) findViewById(R.id.user_code);
		productRecord = (ImageView) findViewById(R.id.search);
		productRecord.setVisibility(View.VISIBLE);
		parent = (RelativeLayout) findViewById(R.id.parentRel);
	}

	private void AllListeners() {
		productRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The popup height is the parent height minus the clicked icon's height; it is
				// passed to DefectCommonPopMenu.
				int height = parent.getHeight() - v.getHeight();
				DefectCommonPopMenu recordPopMenu = new DefectCommonPopMenu(
						SemiCheckRegisterModifyActivity.this, height);
				mPopupWindow = recordPopMenu.getMenu();
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {

						mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

						LinearLayout scanLay = (LinearLayout) recordPopMenu.menu
								.findViewById(R.id.scanlay);
						ImageView scanImg = (ImageView) recordPopMenu.menu
								.findViewById(R.id.scanimg);
						TextView scanName = (TextView) recordPopMenu.menu
								.findViewById(R.id.scantitle);

						scanName.setText("扫一扫");
						scanImg.setBackgroundResource(R.drawable.scan);

						scanLay.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent openCameraIntent = new Intent(
										SemiCheckRegisterModifyActivity.this,
										CaptureActivity.class);
								// Request code 102 is matched in onActivityResult, which puts the
								// scan result into the focused EditText.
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

		barcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				// A hardware scanner ends its input with a newline, which this watcher treats as a
				// submit.
				if (SemiCheckRegisterModifyActivity.this.barcode.getText()
						.toString().contains("\n")) {
					// Cancels a pending uppercase rewrite so it cannot overwrite the field after
					// submission.
					barcodeUpperH.removeCallbacks(BarcodeUpperCase);
					// Trims the text and removes line breaks, e.g. "AB12\n" becomes "AB12".
					String code = SemiCheckRegisterModifyActivity.this.barcode
							.getText().toString().trim()
							.replaceAll("\\n", "");
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						Toast.makeText(getApplicationContext(), "生产工号不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						ProcessDialogUtils
								.showProcessDialog(SemiCheckRegisterModifyActivity.this);
						// Locks the field with the same read-only filter until a handler unlocks
						// it when the result arrives.
						barcode.setEnabled(false);
						barcode.setFocusable(false);
						barcode.setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1)
									return dest.subSequence(dstart, dend);
								return "";
							}
						} });

						// A new thread at priority 5 for this single request; its looper is quit
						// when the result is handled.
						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
								code, obj);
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
				barcodeUpper = barcode.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					// Checks for ASCII a–z (97–122). Every lowercase character posts a rewrite 300
					// ms later, e.g. "ab1" posts two.
					if ((barcodeUpper.charAt(i) + 0) >= 97
							&& (barcodeUpper.charAt(i) + 0) <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}
		});

		barcode.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Unlike the newline path, Go first clears any billets already collected, so the
				// list starts again from this barcode.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						Toast.makeText(getApplicationContext(), "生产工号不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						if (makeBilletList != null && makeBilletList.size() > 0) {
							// 清空集合
							makeBilletList.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						String code = barcode.getText().toString().trim();
						// An empty field after trimming sends nothing and leaves the field
						// editable.
						if (!TextUtils.isEmpty(code)) {
							ProcessDialogUtils
									.showProcessDialog(SemiCheckRegisterModifyActivity.this);
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart, dend);
									return "";
								}
							} });
							thread = new HandlerThread("barcodeThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
									code, obj);
							mHandler.post(barcodeRunnable);
						}
					}
				}
				// Returns true, which consumes every editor action and not only Go.
				return true;
			}
		});

		back.setOnClickListener(new OnClickListener() {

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

		// Save needs a work number and at least one billet. The isEnabled check stops a second
		// post while a save is running; GET_MAKEBILLET_RESULT or NET_ERROR_HANDLER enables the
		// button again.
		btnMakeBillet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						Toast.makeText(getApplicationContext(),
								"生产工号不能为空", Toast.LENGTH_SHORT).show();
						return;
					} else if (makeBilletList != null
							&& makeBilletList.size() > 0) {
						ProcessDialogUtils
								.showProcessDialog(SemiCheckRegisterModifyActivity.this);
						if (btnMakeBillet.isEnabled()) {
							btnMakeBillet.setEnabled(false);
							thread = null;
							thread = new HandlerThread("SaveThread", 5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							MakeBilletRunnable billetRunnable = new MakeBilletRunnable();
							mHandler.post(billetRunnable);
						}
					} else {
						Toast.makeText(getApplicationContext(), "产品列表不能为空",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Hides the soft keyboard for the focused view, but only when the input method is active and
	 * that view has a window token.
	 */
	private void hintKb() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// MissingScanActivity, opened with request 101 by MISSING_SCAN_HANDLER, returns 103. The
		// barcode field is unlocked with an accept-all filter (null keeps the input as typed). The
		// length cap is applied again afterwards because setFilters replaces every filter.
		if ((requestCode == 101) && (resultCode == 103)) {
			barcode.setEnabled(true);
			barcode.setText("");
			barcode.setFocusable(true);
			barcode.setFocusableInTouchMode(true);
			barcode.requestFocus();
			barcode.findFocus();
			barcode.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			} });
			CommonUtil.BarcodeMaxLength(barcode, 50);
		}
		// A camera scan is written into whichever EditText has focus; if focus is on any other
		// kind of view, the result is dropped.
		if (requestCode == 102 && resultCode == RESULT_OK) {
			String scanResult1 = data.getExtras().getString("result");
			View rootview = getWindow().getDecorView();
			View focusView = rootview.findFocus();
			if (!(focusView instanceof EditText)) {
				return;
			}
			EditText v = (EditText) focusView;
			int id = v.getId();
			v.setText(scanResult1);
			v.setSelection(scanResult1.length());
			// Only a scan into the barcode field starts a server check.
			switch (id) {
			case R.id.bar_code:
				String worknocode = worknoEdt.getText().toString();
				// With no work number, the work-number field is unlocked so the user can type one.
				if (TextUtils.isEmpty(worknocode)) {
					CustomToast.showToast(getApplicationContext(), "生产工号不能为空",
							2000);
					worknoEdt.setEnabled(true);
					worknoEdt.setFocusable(true);
					worknoEdt.setFocusableInTouchMode(true);
					worknoEdt.requestFocus();
					worknoEdt.findFocus();
					worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}
					} });
				} else {
					if (!worknovalid) {
						CustomToast.showToast(getApplicationContext(), "请先验证生产工号",
								2000);
						worknoEdt.setEnabled(true);
						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						worknoEdt.findFocus();
						worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
					} else {
						String code = v.getText().toString().trim();
						ProcessDialogUtils.showProcessDialog(this);
						// 条码为数字时
						if (CommonUtil.isNumber(code)) {
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart, dend);
									return "";
								}
							} });

							thread = new HandlerThread("barcodeThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
									code, obj);
							mHandler.post(barcodeRunnable);
						} else {
							ProcessDialogUtils.closeProgressDilog();
							CustomToast.showToast(getApplicationContext(), code + "格式不匹配",
									2000);
							barcode.setEnabled(true);
							barcode.setText("");
							barcode.setFocusable(true);
							barcode.setFocusableInTouchMode(true);
							barcode.requestFocus();
							barcode.findFocus();
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									return null;
								}
							} });
							CommonUtil.BarcodeMaxLength(barcode, 50);
						}

					}
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the defect list before the default back handling finishes the activity.
		if (productBugList != null && productBugList.size() > 0) {
			productBugList.removeAll(productBugList);
		}
		super.onBackPressed();
	}

	@Override
	public Resources getResources() {
		// Resets the configuration to defaults, such as fontScale 1, every time resources are
		// requested, so the user's system settings do not change text sizes on this screen.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Uppercases the field and moves the cursor to the end. The setText call fires the watcher
	 * again, but the text now has no a–z, so nothing more is posted.
	 */
	Runnable BarcodeUpperCase = new Runnable() {

		@Override
		public void run() {
			barcode.setText(barcodeUpper.toUpperCase());
			barcode.setSelection(barcodeUpper.length());
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.update_check_collect, menu);
		return true;
	}

	/**
	 * Checks one barcode on the worker thread; its barcode field hides the activity's EditText of
	 * the same name.
	 */
	private class BarcodeRunnable implements Runnable {
		String barcode;
		Object obj;

		public BarcodeRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.obj = obj;
		}

		@Override
		public void run() {
			// Holds the shared lock for the whole request, so a second check waits until this
			// reply has been posted.
			synchronized (obj) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", checkCollectModify_userCode);
					jsonObject.put("userPassword", password);
					jsonObject.put("sessionKey", sessionkey);
					jsonObject.put("procedureID", proId);
					jsonObject.put("barcode", barcode);
					client = new WebClient();
					String resultText = client.doPost("http://"
							+ ServerAddress_ip + ":" + ServerAddress_duankou
							+ Constants.BAR_CODE_VALID, jsonObject.toString(),
							"application/json");

					// Expected reply: {"d":{"Status","Message","Result"}}, where Result is a JSON
					// array stored as a string and its first element holds the goods info.
					JSONObject responseObject = new JSONObject(resultText);
					JSONObject dataObject = responseObject.getJSONObject("d");
					int status = dataObject.getInt("Status");
					String message = dataObject.getString("Message");
					if (status == 0) {
						// 操作成功

						String resultJson = dataObject.getString("Result");
						JSONArray resultArray = new JSONArray(resultJson);
						JSONObject goodsInfo = (JSONObject) resultArray.get(0);
						String errMsg = goodsInfo.getString("out_errMsg");
						// 补扫标志, 1补扫条码, 0非补扫条码。当错误信息为补扫条码时显示补扫条码界面,其余情况显示提示信息弹出框。
						String missFlag = goodsInfo.optString("out_missFlag");
						// Three outcomes: an error that is not a missing scan shows an alert, a
						// missing scan opens a separate screen, and an empty errMsg builds a
						// Billet.
						if (!TextUtils.isEmpty(errMsg)) {
							if (missFlag.equals("0")) {
								// 不是补扫条码
								Message m = new Message();
								Bundle b = new Bundle();
								b.putInt("status", status);
								b.putString("errorMsg", errMsg);
								m.what = EXCEPTION_HANDLER;
								m.setData(b);
								exceptionHandler.sendMessage(m);
							} else {
								// 补扫条码
								Message m = new Message();
								Bundle b = new Bundle();
								b.putString("errmsg", errMsg);
								b.putString("flag", missFlag);
								m.what = MISSING_SCAN_HANDLER;
								m.setData(b);
								exceptionHandler.sendMessage(m);
							}
						} else {
							produceCodeIsValid = true;
							Billet billet = new Billet();

							// A UserID that is not a number throws here; the catch below then
							// sends NET_ERROR_HANDLER.
							billet.setUserId(Integer.parseInt(userId));
							billet.setUserCode(checkCollectModify_userCode);
							billet.setUserName(workNoName);
							out_goodsID = goodsInfo.getString("out_goodsID");
							out_goodsCode = goodsInfo.getString("out_goodsCode");
							out_goodsName = goodsInfo.getString("out_goodsName");
							out_groutingUserCode = goodsInfo
									.getString("out_groutingUserCode");
							String groutingNum = goodsInfo
									.optString("out_groutingNum");
							String mouldCode = goodsInfo
									.optString("out_mouldCode");
							String groutingDate = goodsInfo
									.optString("out_groutingdate");
							// The date converter is chosen by separator: "/" goes to
							// dateStringConverter and "-" to commonDateConverter; any other value
							// is stored as it is.
							if (!TextUtils.isEmpty(groutingDate)) {
								if (groutingDate.contains("/")) {
									groutingDate = CommonUtil
											.dateStringConverter(groutingDate);
								} else if (groutingDate.contains("-")) {
									groutingDate = CommonUtil
											.commonDateConverter(groutingDate);
								}
							}
							billet.setGroutingUserCode(out_groutingUserCode);
							billet.setBarcode(barcode);
							billet.setGroutingDate(groutingDate);
							billet.setMouldCode(mouldCode);
							billet.setGroutingNum(groutingNum);
							billet.setProductionCode(out_goodsCode);
							String trademarkName = goodsInfo
									.optString("out_logoName");
							billet.setTrademarkName(trademarkName);

							// The Billet travels as msg.obj to ResultHandler, where it is added to
							// the list on the main thread.
							handler.sendMessage(handler.obtainMessage(
									BARCODE_SUCCESS, billet));
						}
					} else {
						// 错误
						Message m = new Message();
						m.what = EXCEPTION_HANDLER;
						Bundle b = new Bundle();
						b.putInt("status", status);
						b.putString("errorMsg", message);
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = NET_ERROR_HANDLER;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}

	/**
	 * Saves the first collected billet: it sends its barcode together with the user's identity
	 * under a fixed module and action name.
	 */
	private class MakeBilletRunnable implements Runnable {

		@Override
		public void run() {
			// 保存
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", checkCollectModify_userCode);
				jsonObject.put("userPassword", password);
				jsonObject.put("sessionKey", sessionkey);
				jsonObject.put("module", "SemiQualityStatistics");
				jsonObject.put("action", "SemiQualityStatisticsDeliver3");

				JSONObject jsonData = new JSONObject();
				// If the list is empty, no Barcode key is sent.
				if (makeBilletList != null && makeBilletList.size() > 0) {
					jsonData.put("Barcode", makeBilletList.get(0).getBarcode());
				}
				jsonData.put("UserID", userId);
				jsonData.put("UserCode", checkCollectModify_userCode);
				jsonData.put("UserName", workNoName);

				// jsonData is embedded as a JSON string, not as a nested object.
				jsonObject.put("jsonData", jsonData.toString());

				// Reuses the client from BarcodeRunnable. The save button only posts this runnable
				// when the list is not empty, and the list only fills after a BarcodeRunnable has
				// run.
				String result = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_duankou + Constants.serverAction
						+ "/DoAction", jsonObject.toString(),
						"application/json");

				// The raw reply is parsed later, on the main thread, in ResultHandler.
				Message m = new Message();
				m.what = GET_MAKEBILLET_RESULT;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);

			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = NET_ERROR_HANDLER;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	}

	/**
	 * Holds the activity weakly, so messages still in the queue do not keep it alive. Most cases
	 * close the progress dialog and quit the worker looper, which ends that request's thread.
	 */
	static class ExceptionHandler extends Handler {
		private final WeakReference mActivity;

		public ExceptionHandler(SemiCheckRegisterModifyActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SemiCheckRegisterModifyActivity activity = (SemiCheckRegisterModifyActivity) mActivity
					.get();
			switch (msg.what) {
			// Rejected barcode: the field is cleared and unlocked, then the status and message are
			// shown in an alert.
			case EXCEPTION_HANDLER:
				// 产品条码不合法
				ProcessDialogUtils.closeProgressDilog();
				Bundle b = msg.getData();
				int status = b.getInt("status");
				String errorMsg = b.getString("errorMsg");
				activity.barcode.setEnabled(true);
				activity.barcode.setText("");
				activity.barcode.setFocusable(true);
				activity.barcode.setFocusableInTouchMode(true);
				activity.barcode.requestFocus();
				CommonUtil.BarcodeMaxLength(activity.barcode, 50);
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CommonUtil.showBarCodeAlertDialog(status, errorMsg, activity,
						activity.barcode, null, null);
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				break;
			case TOAST_HANDLER:
				ProcessDialogUtils.closeProgressDilog();
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2, activity);
				CustomToast.showToast(activity.getApplicationContext(), message,
						2000);
				activity.barcode.setEnabled(true);
				activity.barcode.setFocusable(true);
				activity.barcode.setFocusableInTouchMode(true);
				activity.barcode.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(activity.barcode, 50);
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				break;
			// Network error from either a check or a save: the save button is enabled again and
			// the barcode field is reset.
			case NET_ERROR_HANDLER:
				ProcessDialogUtils.closeProgressDilog();
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				String netErrorMessage = msg.getData().getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(),
						netErrorMessage, 2000);
				activity.btnMakeBillet.setEnabled(true);
				activity.barcode.setEnabled(true);
				activity.barcode.setText("");
				activity.barcode.setFocusable(true);
				activity.barcode.setFocusableInTouchMode(true);
				activity.barcode.requestFocus();
				activity.barcode.findFocus();
				activity.barcode.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(activity.barcode, 50);
				break;
			// Shows an alert with the status and message but leaves the barcode field as it is.
			case NET_ERROR_RETRY:
				ProcessDialogUtils.closeProgressDilog();

				Bundle bundle = msg.getData();
				int retryStatus = bundle.getInt("status");
				String message2 = bundle.getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CommonUtil.showBarCodeAlertDialog(retryStatus, message2,
						activity, activity.barcode, null, null);
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				break;
			// Only closes the dialog, stops the worker and shows a toast; the barcode field keeps
			// its current state.
			case SIMPLE_MESSAGE:
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				String message3 = msg.getData().getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(),
						message3, 2000);
				break;
			case CODE_TYPE_ERROR:
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				Bundle b1 = msg.getData();
				String message4 = b1.getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(),
						message4, 2000);
				break;
			// Opens MissingScanActivity with request 101. The barcode field stays locked until
			// that screen returns 103 to onActivityResult.
			case MISSING_SCAN_HANDLER:
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				Bundle b2 = msg.getData();
				String errmsg = b2.getString("errmsg");
				String missingFlag = b2.getString("flag");
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putString("msg", errmsg);
				extras.putString("missingFlag", missingFlag);
				intent.putExtras(extras);
				intent.setClass(activity, MissingScanActivity.class);
				activity.startActivityForResult(intent, 101);
				break;
			// Shows the repeat dialog, then clears and unlocks the barcode field for the next
			// scan.
			case REPEAT_HANDLER:
				ProcessDialogUtils.closeProgressDilog();
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}

				Bundle sBundle = msg.getData();
				String message5 = sBundle.getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CommonUtil.showRepeatDialog(message5, activity);
				activity.barcode.setEnabled(true);
				activity.barcode.setText("");
				activity.barcode.setFocusable(true);
				activity.barcode.setFocusableInTouchMode(true);
				activity.barcode.requestFocus();
				activity.barcode.findFocus();
				activity.barcode.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(activity.barcode, 50);
				break;
			}
		}
	}

	/**
	 * Applies worker results to the UI on the main thread, reaching the activity through a weak
	 * reference.
	 */
	static class ResultHandler extends Handler {
		private final WeakReference mActivity;

		public ResultHandler(SemiCheckRegisterModifyActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SemiCheckRegisterModifyActivity activity = (SemiCheckRegisterModifyActivity) mActivity
					.get();
			switch (msg.what) {
			// 获取产品信息成功
			case BARCODE_SUCCESS:
				// 产品条码合法
				ProcessDialogUtils.closeProgressDilog();
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				activity.makeBilletList.add((Billet) msg.obj);
				// The adapter is created once over the same list object, so later adds and removes
				// only need notifyDataSetChanged.
				if (activity.adapter == null) {
					activity.adapter = new SemiCheckModifyAdapter(activity,
							activity.makeBilletList);
					activity.mListView.setAdapter(activity.adapter);
				} else {
					activity.adapter.notifyDataSetChanged();
				}
				// 设置保存button的显示
				activity.btnMakeBillet.setText("保存("
						+ activity.makeBilletList.size() + ")");
				activity.barcode.setEnabled(true);
				activity.barcode.setText("");
				activity.barcode.setFocusable(true);
				activity.barcode.setFocusableInTouchMode(true);
				activity.barcode.requestFocus();
				activity.barcode.findFocus();
				activity.barcode.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(activity.barcode, 50);
				break;

			// Reply to a save: the button is enabled again and the worker stops before the reply
			// is parsed.
			case GET_MAKEBILLET_RESULT:
				String resultText = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				activity.btnMakeBillet.setEnabled(true);
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}

				try {
					JSONObject responseObject = new JSONObject(resultText);
					JSONObject dataObject = responseObject.getJSONObject("d");
					int status = dataObject.getInt("Status");
					String message = dataObject.getString("Message");

					if (status == 0) {
						// 操作成功
						activity.barcode.setEnabled(true);
						activity.barcode.setText("");
						activity.barcode.setFocusable(true);
						activity.barcode.setFocusableInTouchMode(true);
						activity.barcode.requestFocus();
						activity.barcode.findFocus();
						activity.barcode.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
						CommonUtil.BarcodeMaxLength(activity.barcode, 50);

						CommonUtil
								.playSound(activity.getApplicationContext());
						CustomToast.showToast(activity.getApplicationContext(),
								"上传成功", 2000);
						// Removes element 0, the billet whose barcode was sent. For example, 3
						// pending billets become 2 and the label updates to match.
						if (activity.makeBilletList != null
								&& activity.makeBilletList.size() > 0) {
							activity.makeBilletList.remove(0);
							if (activity.adapter != null) {
								activity.adapter.notifyDataSetChanged();
							}
							activity.btnMakeBillet.setText("保存("
									+ activity.makeBilletList.size() + ")");
						}

					} else {
						// 错误
						CommonUtil
								.setDefault(2, activity.getApplicationContext());
						CommonUtil
								.showSaveAlertDialog(status, message, activity,
										activity.worknoEdt, activity.barcode, 2);

					}
				} catch (Exception e) {
					e.printStackTrace();
					CustomToast.showToast(activity.getApplicationContext(),
							"上传失败", 2000);
				}
				break;
			}
		}
	}

	/**
	 * Handles two message codes: 0 and 3 each close the progress dialog and show the bundled
	 * message as a short toast.
	 */
	private static class SaveValidHandler extends Handler {
		private final WeakReference mActivity;

		public SaveValidHandler(SemiCheckRegisterModifyActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SemiCheckRegisterModifyActivity activity = (SemiCheckRegisterModifyActivity) mActivity
					.get();
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				String errorMessage = msg.getData().getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				Toast.makeText(activity.getApplicationContext(), errorMessage,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				ProcessDialogUtils.closeProgressDilog();

				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT)
						.show();

				break;
			}
		}
	}

}
