/*
 * Shows the mould rows of one grouting line and sends the new ones to the server in a single save.
 * onCreate reads the line and any passed rows from the intent and the login from shared
 * preferences. It then posts MouldOperationRunnable to fetch the barcode rule, which the
 * main-thread handler stores in barcodeRights. Rows are added in two ways: by scanning a barcode
 * after a mould number (BarcodeRunnable, handler case 1), or from AutoMouldBarcodeActivity through
 * onActivityResult. Save posts MouldSaveRunnable; case 2 returns result 101 and finishes. Each
 * background task gets a fresh HandlerThread stored in thread/mHandler, and whichever handler
 * receives the reply quits that looper.
 */
package com.braritra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.adapter.EndWholeLineMouldAdapter;
import com.braritra.model.GroutingLineMouldInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ExitAppDialog;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroutingLineEndWholeLineChangeProductSaveActivity extends Activity {
	/**
	 * Opened as the "user" preferences in onCreate; the server address and login values are read
	 * from it once, there.
	 */
	private SharedPreferences preferences;
	/**
	 * Copied into the body of every request built by the three runnables; ServerAddress_duankou
	 * supplies the port used in each URL.
	 */
	private String serverAddress_ip, serverAddress_port, accountCode, mould_management_save_userCode, password, sessionkey;
	/**
	 * Null until the init reply arrives, then the S_PC_001 value. "1" asks before saving rows
	 * without a barcode, "2" refuses such a save, and anything else saves directly.
	 */
	private String barcodeRights;
	/**
	 * Replaced with a new WebClient at the start of each runnable.
	 */
	private WebClient client = null;
	private int groutingLineId;
	/**
	 * The timestamp is sent back unchanged as LineOPTimeStamp when saving.
	 */
	private String groutingLineCode, groutingLineTimestamp, functionName, functionCode;
	private TextView groutingLineCodeTxt, titleTxt, backTxt, groutingLineStatusTxt;
	/**
	 * focusEdt only receives focus when save is clicked, which pulls focus out of the two input
	 * fields.
	 */
	private EditText mouldCodeEdt, mouldBarcodeEdt, focusEdt;
	private ImageButton backBtn;
	private ImageView addImg;
	/**
	 * Single slot shared by all background tasks: each new task overwrites both fields, and the
	 * reply handlers quit the looper of the current mHandler.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	public ListView changeMouldLstView;
	/**
	 * Holds every row shown, both the rows passed in and the rows added here; only rows flagged
	 * "add" are saved.
	 */
	public List<GroutingLineMouldInfo> mouldInfoList;
	/**
	 * Rebuilt on each save click and read by MouldSaveRunnable on the worker thread.
	 */
	private List<GroutingLineMouldInfo> mouldSaveList;
	private EndWholeLineMouldAdapter adapter;
	public Button btnSave;
	/**
	 * Created during construction, so its posts run on the main thread, where the barcode field
	 * may be touched.
	 */
	private Handler barcodeUpperH = new Handler();
	/**
	 * barcodeUpper is the latest barcode text captured by the watcher and read later by
	 * BarcodeUpperCase.
	 */
	private String barcodeUpper, groutingLineStatusName;
	//条码全部大写显示
	Runnable BarcodeUpperCase = new Runnable() {
		// Upper-casing keeps the length for a-z letters, so the caret ends up after the last
		// character. The setText call fires the watcher again, but the text now has no lowercase
		// letters, so nothing is re-posted.
		public void run() {
			mouldBarcodeEdt.setText(barcodeUpper.toUpperCase());
			mouldBarcodeEdt.setSelection(barcodeUpper.length());
		}
	};
	/**
	 * Confirmation dialog for saving when barcodeRights is "1" and some rows have no barcode.
	 */
	private ExitAppDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_end_whole_line_change_product);
		// The launching intent must carry extras. groutingLineId, the line code, its timestamp and
		// the function code are all needed later by the save request.
		Bundle bundle = getIntent().getExtras();
		groutingLineId = bundle.getInt("groutingLineId");
		groutingLineCode = bundle.getString("groutingLineCode");
		groutingLineTimestamp = bundle.getString("groutingLineTimestamp");
		// Unchecked cast of the serialized row list; it may be null or empty, in which case no
		// adapter is set until a row is added.
		List<GroutingLineMouldInfo> tempMouldInfoList = (List<GroutingLineMouldInfo>) bundle.getSerializable("mouldInfoList");
		functionName = bundle.getString("functionName");
		functionCode = bundle.getString("functionCode");
		groutingLineStatusName = bundle.getString("groutingLineStatusName");
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		mould_management_save_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// Must run before the setText calls below, which use the views it looks up.
		initView();
		groutingLineCodeTxt.setText(groutingLineCode);
		groutingLineStatusTxt.setText("(" + groutingLineStatusName + ")");
		titleTxt.setText("模具管理-" + functionName);
		// Always a new non-null list, so later handlers can add to it even when nothing was passed
		// in.
		mouldInfoList = new ArrayList<GroutingLineMouldInfo>();
		if (tempMouldInfoList != null && tempMouldInfoList.size() > 0) {
			mouldInfoList.addAll(tempMouldInfoList);
			// Relies on the natural ordering of GroutingLineMouldInfo; every later addition sorts
			// again before the adapter is rebuilt.
			Collections.sort(mouldInfoList);
			// The count in the label is every row in the list, not only those that will be saved.
			btnSave.setText("保存(" + mouldInfoList.size() + ")");

			adapter = new EndWholeLineMouldAdapter(this, mouldInfoList, "mouldSave", functionName);

			changeMouldLstView.setAdapter(adapter);
		}
		//获取模具操作初始化(条码规则)
		ProcessDialogUtils.showProcessDialog(this);
		// The request runs on this HandlerThread so the network call stays off the main thread.
		thread = new HandlerThread("mouldOperationThread", Thread.NORM_PRIORITY);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		MouldOperationRunnable runnable = new MouldOperationRunnable();
		mHandler.post(runnable);
		// Listeners are attached after the request is posted, so a save made before the reply
		// arrives sees barcodeRights as null and takes the final branch.
		allListeners();
	}

	//判断每项是否都有模具条码
	private boolean isHasMouldBarcode(List<GroutingLineMouldInfo> infoList) {
		// Starts true, so an empty list counts as fully barcoded; the first row with an empty new
		// barcode makes it false.
		boolean mouldBarcodeFlag = true;
		for (GroutingLineMouldInfo info : infoList) {
			if (TextUtils.isEmpty(info.getNewMouldBarcode())) {
				mouldBarcodeFlag = false;
				break;
			}
		}
		return mouldBarcodeFlag;
	}

	private void allListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED, so nothing is
				// reported back.
				finish();
			}
		});

		backTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only rows flagged "add" are sent; rows passed in through the intent must have a
				// non-null flag, because equals is called on it.
				mouldSaveList = new ArrayList<GroutingLineMouldInfo>();
				for (GroutingLineMouldInfo info : mouldInfoList) {
					if (info.getMouldFlag().equals("add")) {
						mouldSaveList.add(info);
					}
				}
				// Only function 040212 refuses an empty save; any other function code submits an
				// empty Details array.
				if (functionCode.equals("040212") && mouldSaveList != null && mouldSaveList.size() == 0) {
					CustomToast.showToast(getApplicationContext(), "没有可保存的明细信息", 2000);
				} else {
					focusEdt.requestFocus();
					focusEdt.findFocus();
					// Rule "1": if any row to be saved lacks a new barcode, ask first; a full set
					// saves straight away.
					if ("1".equals(barcodeRights)) {
						if (!isHasMouldBarcode(mouldSaveList)) {
							// Reuses the exit-dialog layout, overriding its title and button texts
							// after showDialog.
							dialog = new ExitAppDialog(GroutingLineEndWholeLineChangeProductSaveActivity.this, R.style.MyDialog);
							dialog.setDialog(R.layout.exit_layout, GroutingLineEndWholeLineChangeProductSaveActivity.this);
							dialog.showDialog();
							dialog.title.setText("不是所有成型模具都绑定了条码，是否继续保存?");
							dialog.ok.setText("是");
							dialog.cancel.setText("否");

							dialog.ok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The dialog is closed before the progress dialog and the save
									// thread start.
									dialog.Closedialog();
									ProcessDialogUtils.showProcessDialog(GroutingLineEndWholeLineChangeProductSaveActivity.this);
									thread = new HandlerThread("mouldSaveThread", Thread.NORM_PRIORITY);
									thread.start();
									mHandler = new Handler(thread.getLooper());
									MouldSaveRunnable runnable = new MouldSaveRunnable();
									mHandler.post(runnable);
								}

							});

							dialog.cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.Closedialog();
								}

							});

						} else {
							ProcessDialogUtils.showProcessDialog(GroutingLineEndWholeLineChangeProductSaveActivity.this);
							thread = new HandlerThread("mouldSaveThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							MouldSaveRunnable runnable = new MouldSaveRunnable();
							mHandler.post(runnable);
						}
					} else if ("2".equals(barcodeRights)) {
						if (!isHasMouldBarcode(mouldSaveList)) {
							CustomToast.showToast(getApplicationContext(), "不是所有成型模具都绑定了条码，请绑定条码模具后再保存", 2000);
						} else {
							ProcessDialogUtils.showProcessDialog(GroutingLineEndWholeLineChangeProductSaveActivity.this);
							thread = new HandlerThread("mouldSaveThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							MouldSaveRunnable runnable = new MouldSaveRunnable();
							mHandler.post(runnable);
						}
					} else {
						// Any other rule value, including null before the init reply, saves
						// without checking barcodes.
						ProcessDialogUtils.showProcessDialog(GroutingLineEndWholeLineChangeProductSaveActivity.this);
						thread = new HandlerThread("mouldSaveThread", Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						MouldSaveRunnable runnable = new MouldSaveRunnable();
						mHandler.post(runnable);
					}
				}
			}
		});

		// addImg is only made visible when the rule is "0" or "1". The child activity uses request
		// code 100, and onActivityResult only accepts result code 101 for it.
		addImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroutingLineEndWholeLineChangeProductSaveActivity.this, AutoMouldBarcodeActivity.class);
				Bundle b = new Bundle();
				b.putString("functionName", functionName);
				b.putString("functionCode", functionCode);
				b.putString("groutingLineCode", groutingLineCode);
				intent.putExtras(b);
				startActivityForResult(intent, 100);
			}
		});

		mouldBarcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// For IME_ACTION_GO the method always returns true (see below) and so consumes the
				// action; any other action returns false.
				boolean b = false;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String mouldBarcode = mouldBarcodeEdt.getText().toString();
					String groutingLineDetailCode = mouldCodeEdt.getText().toString();
					// The mould number must be entered first, because the reply handler numbers
					// the new rows starting from it.
					if (TextUtils.isEmpty(groutingLineDetailCode)) {
						CustomToast.showToast(getApplicationContext(), "模具号不能为空", 2000);
					} else if (TextUtils.isEmpty(mouldBarcode)) {
						CustomToast.showToast(getApplicationContext(), "模具条码不能为空", 2000);
					} else {

						// A true result is handled as a duplicate barcode among the rows already
						// listed: the field is cleared and no request is sent.
						b = Removeduplicate.removeBarCode(mouldBarcode, mouldInfoList);
						if (b) {
							mouldBarcodeEdt.setText("");
							mouldBarcodeEdt.setFocusable(true);
							mouldBarcodeEdt.requestFocus();
							CustomToast.showToast(getApplicationContext(), "模具条码" + mouldBarcode + "重复", 2000);
							CommonUtil.setDefault(2, getApplicationContext());
						} else {
							ProcessDialogUtils.showProcessDialog(GroutingLineEndWholeLineChangeProductSaveActivity.this);
							// The field is locked while the check runs. The filter keeps the
							// replaced text on a deletion (empty source) and drops any insertion,
							// so the text cannot change until a reply handler replaces the filter.
							mouldBarcodeEdt.setEnabled(false);
							mouldBarcodeEdt.setFocusable(false);
							mouldBarcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
									if (src.length() < 1) {
										return dst.subSequence(dstart, dend);
									}
									return "";
								}

							} });
							// Each scan starts a new HandlerThread; the reply handler quits it.
							thread = new HandlerThread("mouldBarcodeThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable runnable = new BarcodeRunnable(mouldBarcode);
							mHandler.post(runnable);
						}
					}
					// Set even when validation failed, so the keyboard action is always marked
					// handled.
					b = true;
				}
				return b;
			}
		});

		mouldBarcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Scans for character codes 97 to 122 (a to z) and posts the upper-case task 300
				// ms later once per lowercase character; "ab1" posts it twice.
				barcodeUpper = mouldBarcodeEdt.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if ((barcodeUpper.charAt(i) + 0) >= 97 && (barcodeUpper.charAt(i) + 0) <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Second entry path, for input that arrives with a trailing newline. trim removes
				// the newline before the same checks and request as the IME path. Clearing the
				// field re-fires this watcher with empty text, which does not end with a newline,
				// so it stops.
				String mouldBarcode = mouldBarcodeEdt.getText().toString();
				if (mouldBarcode.endsWith("\n")) {
					mouldBarcode = mouldBarcode.trim();
					String groutingLineDetailCode = mouldCodeEdt.getText().toString();
					if (TextUtils.isEmpty(groutingLineDetailCode)) {
						CustomToast.showToast(getApplicationContext(), "模具号不能为空", 2000);
					} else if (TextUtils.isEmpty(mouldBarcode)) {
						CustomToast.showToast(getApplicationContext(), "模具条码不能为空", 2000);
					} else {
						boolean b = Removeduplicate.removeBarCode(mouldBarcode, mouldInfoList);
						if (b) {
							CustomToast.showToast(getApplicationContext(), "模具条码" + mouldBarcode + "重复", 2000);
							mouldBarcodeEdt.setText("");
							mouldBarcodeEdt.setFocusable(true);
							mouldBarcodeEdt.requestFocus();
							CommonUtil.setDefault(2, getApplicationContext());
						} else {
							ProcessDialogUtils.showProcessDialog(GroutingLineEndWholeLineChangeProductSaveActivity.this);
							mouldBarcodeEdt.setEnabled(false);
							mouldBarcodeEdt.setFocusable(false);
							mouldBarcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
									if (src.length() < 1) {
										return dst.subSequence(dstart, dend);
									}
									return "";
								}

							} });
							thread = new HandlerThread("mouldBarcodeThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable runnable = new BarcodeRunnable(mouldBarcode);
							mHandler.post(runnable);
						}
					}
				}
			}
		});

		//模具号输入校验，最大值为999
		mouldCodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Upper bound for the mould number; larger values are replaced with 999.
				double maxvalue = 999;
				if (!mouldCodeEdt.getText().toString().equals("")) {
					// Non-numeric text is cleared (Formate shows the toast). The resulting empty
					// text re-enters this method and is skipped by the check above.
					boolean isInt = Formate(s.toString());
					if (isInt == false) {
						// 将当前文本Et清空
						mouldCodeEdt.setText("");
					} else {
						// Keeps at most six decimal places. "1.12345678" has 8 digits after the
						// dot at index 1, so it becomes subSequence(0, 8), which is "1.123456".
						if (s.toString().contains(".")) {
							if (s.length() - 1 - s.toString().indexOf(".") > 6) {
								s = s.toString().subSequence(0, s.toString().indexOf(".") + 7);
								mouldCodeEdt.setText(s);
								mouldCodeEdt.setSelection(s.length());
							}
						}
						if (s.toString().trim().substring(0).equals(".")) {
							s = "0" + s;
							mouldCodeEdt.setText(s);
							mouldCodeEdt.setSelection(2);
						}
						// A leading zero not followed by a dot is cut back to "0": typing "05"
						// leaves "0" with the caret at 1. The return skips the range check.
						if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
							if (!s.toString().substring(1, 2).equals(".")) {
								mouldCodeEdt.setText(s.subSequence(0, 1));
								mouldCodeEdt.setSelection(1);
								return;
							}
						}
						// Reads the current text, which the steps above may have rewritten; "1000"
						// becomes "999". The rewrite re-fires the watcher, and 999 passes.
						Double value = Double.valueOf(mouldCodeEdt.getText().toString());
						if (value > maxvalue) {
							mouldCodeEdt.setText("999");
							mouldCodeEdt.setSelection(mouldCodeEdt.length());
							CustomToast.showToast(GroutingLineEndWholeLineChangeProductSaveActivity.this, "输入的最大值为999", 2000);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Returns true when Double.parseDouble accepts the text. On failure it also shows a toast as a
	 * side effect.
	 */
	public boolean Formate(String s) {
		String ss = s;
		try {
			Double.parseDouble(ss);
			return true;
		} catch (Exception e) {
			CustomToast.showToast(this, "数字格式错误，请重新输入", 2000);
			return false;
		}
	}

	//是否模具号重复
	private boolean isMouldNoRepeat(String mouldNo, List<GroutingLineMouldInfo> mouldInfoList) {
		// Exact string match against each row's detail code; equals is called on the row's value,
		// so every row needs a non-null detail code.
		boolean isRepeat = false;
		for (GroutingLineMouldInfo info : mouldInfoList) {
			if (info.getGroutingLineDetailCode().equals(mouldNo)) {
				isRepeat = true;
				break;
			}
		}
		return isRepeat;
	}

	private void initView() {
		groutingLineCodeTxt = (TextView) findViewById(R.id.grouting_line_code_txt);
		mouldCodeEdt = (EditText) findViewById(R.id.mould_no_edt);
		// Raw input type number sets the keyboard to digits without otherwise restricting the
		// text.
		mouldCodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		mouldBarcodeEdt = (EditText) findViewById(R.id.barcode_edt);
		titleTxt = (TextView) findViewById(R.id.title);
		changeMouldLstView = (ListView) findViewById(R.id.mould_info_selected_lstview);
		btnSave = (Button) findViewById(R.id.mould_save);
		groutingLineStatusTxt = (TextView) findViewById(R.id.grouting_line_status_txt);
		addImg = (ImageView) findViewById(R.id.addIv);
		// Only the background is set here; the visibility is changed by handler case 0, depending
		// on barcodeRights.
		addImg.setBackgroundResource(R.drawable.addwhite);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		backTxt = (TextView) findViewById(R.id.back);
		focusEdt = (EditText) findViewById(R.id.focus);
	}

	/**
	 * Receives failures from all three runnables as what 0. It quits the worker looper and unlocks
	 * the barcode field by clearing its filters, even when the failed task had not locked it.
	 */
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					// Pending work is removed before the looper quits, which ends the
					// HandlerThread.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				mouldBarcodeEdt.setEnabled(true);
				mouldBarcodeEdt.setFocusable(true);
				mouldBarcodeEdt.setFocusableInTouchMode(true);
				mouldBarcodeEdt.setFilters(new InputFilter[0]);
				String message = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			}
		}
	};

	/**
	 * Created on the main thread and dispatches replies by what: 0 is the init rule, 1 is the
	 * barcode check, 2 is the save.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String json = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				JSONObject jObject;
				try {
					// Replies have the shape {"d":{Status, Message, Result}}, and Result is a JSON
					// string that is parsed a second time.
					jObject = new JSONObject(json);
					JSONObject dJsonObject = jObject.getJSONObject("d");
					int status = dJsonObject.optInt("Status");
					String message = dJsonObject.optString("Message");
					// A non-zero status shows the alert, and barcodeRights stays null.
					if (status != 0) {
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, GroutingLineEndWholeLineChangeProductSaveActivity.this, null, null, null);
					} else {
						String result = dJsonObject.optString("Result");
						JSONObject jObject2 = new JSONObject(result);
						// optString gives "" when the key is missing, so equals cannot fail. "0"
						// or "1" shows addImg; any other value leaves it as the layout set it.
						barcodeRights = jObject2.optString("S_PC_001");
						if (barcodeRights.equals("0") || barcodeRights.equals("1")) {
							addImg.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply disables save for the rest of this screen.
					btnSave.setEnabled(false);
					CustomToast.showToast(getApplicationContext(), "获取初始化配置失败", 2000);
				}
				break;

			case 1:
				String json1 = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				JSONObject jObject1;
				try {
					jObject1 = new JSONObject(json1);
					JSONObject dJsonObject = jObject1.getJSONObject("d");
					int status = dJsonObject.optInt("Status");
					String message = dJsonObject.optString("Message");
					// On success the field is unlocked, and its filter is replaced by one that
					// returns null, which accepts every edit unchanged.
					if (status == 0) {
						mouldBarcodeEdt.setEnabled(true);
						mouldBarcodeEdt.setFocusable(true);
						mouldBarcodeEdt.setFocusableInTouchMode(true);
						mouldBarcodeEdt.requestFocus();
						// 设置编辑框内的文本为空
						mouldBarcodeEdt.setText("");
						mouldBarcodeEdt.findFocus();
						mouldBarcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
								return null;
							}

						} });
						InputMethodManager im = (InputMethodManager) mouldBarcodeEdt.getContext().getSystemService(INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						String result = dJsonObject.optString("Result");
						// Result is an array with one element per mould output. Element 0 supplies
						// the fields shared by all new rows, and element i supplies row i's counts
						// and output number.
						JSONArray jsonArray = new JSONArray(result);
						if (jsonArray != null && jsonArray.length() > 0) {
							String groutingLineDetailCode = mouldCodeEdt.getText().toString();
							if (!TextUtils.isEmpty(groutingLineDetailCode)) {
								// Normalises the entered number to an integer string: "12.5"
								// becomes "12".
								groutingLineDetailCode = String.valueOf((int) Double.parseDouble(groutingLineDetailCode));
							}
							JSONObject object = (JSONObject) jsonArray.opt(0);
							int mouldId = object.optInt("MOULDID");
							String mouldBarcode = object.optString("MOULDBARCODE");
							String mouldCode = object.optString("MOULDCODE");
							int goodsId = object.optInt("GOODSID");
							String goodsCode = object.optString("GOODSCODE");
							String goodsSpecification = object.optString("GOODSSPECIFICATION");
							String remarks = object.optString("REMARKS");
							// OUTPUTCOUNT is the number of rows one barcode creates; each row gets
							// a consecutive mould number.
							int outputCount = object.optInt("OUTPUTCOUNT");
							boolean isRepeat = false;
							//是否模具号重复
							if (outputCount > 0) {
								for (int i = 0; i < outputCount; i++) {
									String detailCode = "";
									// 1-9的模具号
									if (Integer.parseInt(groutingLineDetailCode) + i > 0 && Integer.parseInt(groutingLineDetailCode) + i < 10) {
										detailCode = groutingLineCode + "-00" + (Integer.parseInt(groutingLineDetailCode) + i);
									}
									// 10-99的模具号
									else if (Integer.parseInt(groutingLineDetailCode) + i >= 10 && Integer.parseInt(groutingLineDetailCode) + i < 100) {

										detailCode = groutingLineCode + "-0" + (Integer.parseInt(groutingLineDetailCode) + i);
									}
									// 100-999的模具号
									else if (Integer.parseInt(groutingLineDetailCode) + i >= 100 && Integer.parseInt(groutingLineDetailCode) + i < 1000) {

										detailCode = groutingLineCode + "-" + (Integer.parseInt(groutingLineDetailCode) + i);
									}
									// An empty code means the number fell outside 1 to 999.
									if (TextUtils.isEmpty(detailCode)) {
										CustomToast.showToast(getApplicationContext(), "模具号超出范围", 2000);
										isRepeat = true;
										break;
									}
									if (isMouldNoRepeat(detailCode, mouldInfoList)) {
										CustomToast.showToast(getApplicationContext(), "模具号" + detailCode + "重复", 2000);
										isRepeat = true;
										break;
									}
								}
								// On a bad number both fields are cleared and focus returns to the
								// mould number. The break leaves case 1 before any row is added;
								// the barcode field was already unlocked above.
								if (isRepeat) {
									mouldCodeEdt.setText("");
									mouldCodeEdt.setFocusable(true);
									mouldCodeEdt.requestFocus();
									mouldBarcodeEdt.setText("");
									CommonUtil.setDefault(2, getApplicationContext());
									break;
								}
							}
							// Second pass with the same formula, so the codes added match the
							// codes just checked.
							if (outputCount > 0) {
								for (int i = 0; i < outputCount; i++) {
									String detailCode = "";
									// 1-9的模具号
									if (Integer.parseInt(groutingLineDetailCode) + i > 0 && Integer.parseInt(groutingLineDetailCode) + i < 10) {
										detailCode = groutingLineCode + "-00" + (Integer.parseInt(groutingLineDetailCode) + i);
									}
									// 10-99的模具号
									else if (Integer.parseInt(groutingLineDetailCode) + i >= 10 && Integer.parseInt(groutingLineDetailCode) + i < 100) {

										detailCode = groutingLineCode + "-0" + (Integer.parseInt(groutingLineDetailCode) + i);
									}
									// 100-999的模具号
									else if (Integer.parseInt(groutingLineDetailCode) + i >= 100 && Integer.parseInt(groutingLineDetailCode) + i < 1000) {

										detailCode = groutingLineCode + "-" + (Integer.parseInt(groutingLineDetailCode) + i);
									}
									JSONObject obj = (JSONObject) jsonArray.opt(i);
									int groutingCount = obj.optInt("GROUTINGNUM");
									int outputNo = obj.optInt("OUTPUTNO");
									int standardGroutingCount = obj.optInt("STANDARDGROUTINGNUM");
									GroutingLineMouldInfo mouldInfo = new GroutingLineMouldInfo();
									mouldInfo.setMouldId(String.valueOf(mouldId));
									mouldInfo.setNewMouldBarcode(mouldBarcode);
									mouldInfo.setMouldOutputNo(outputNo);
									// The "add" flag puts the row in the next save, and detail id
									// 0 is what the request sends for it.
									mouldInfo.setMouldFlag("add");
									mouldInfo.setAutoBarcodeFlag(false);
									mouldInfo.setGroutingLineDetailId(0);
									mouldInfo.setOutputCount(outputCount);
									mouldInfo.setGroutingLineDetailCode(detailCode);
									mouldInfo.setMouldCode(mouldCode);
									mouldInfo.setGoodsId(goodsId);
									mouldInfo.setGoodsCode(goodsCode);
									mouldInfo.setGoodsSpecification(goodsSpecification);
									// For a JSON null, optString yields the text "null", which is
									// shown and saved as an empty remark.
									if (remarks.equals("null")) {
										remarks = "";
									}
									mouldInfo.setRemarks(remarks);
									mouldInfo.setMouldStatusName("");
									// Both function codes give the same record remark, the
									// function name in brackets; any other code leaves it unset.
									if (functionCode.equals("040207")) {
										mouldInfo.setRecordRemarks("[" + functionName + "]");
									} else if (functionCode.equals("040212")) {
										mouldInfo.setRecordRemarks("[" + functionName + "]");
									}
									mouldInfo.setGroutingCount(groutingCount);
									mouldInfo.setStandardGroutingCount(standardGroutingCount);
									mouldInfoList.add(mouldInfo);
								}
							}
							if (!TextUtils.isEmpty(groutingLineDetailCode)) {
								// Moves the mould number past the rows just added: start 8 with
								// count 3 becomes 11, ready for the next scan.
								int detailCodeValue = Integer.parseInt(groutingLineDetailCode) + outputCount;
								mouldCodeEdt.setText(detailCodeValue + "");
							}
							Collections.sort(mouldInfoList);
							btnSave.setText("保存(" + mouldInfoList.size() + ")");
							adapter = new EndWholeLineMouldAdapter(GroutingLineEndWholeLineChangeProductSaveActivity.this, mouldInfoList, "mouldSave", functionName);
							changeMouldLstView.setAdapter(adapter);
						}
					} else {
						CommonUtil.setDefault(2, getApplicationContext());
						// The barcode field is passed to this alert, unlike the other error alerts
						// in this class.
						CommonUtil.showBarCodeAlertDialog(status, message, GroutingLineEndWholeLineChangeProductSaveActivity.this, mouldBarcodeEdt, null, null);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON failure unlocks the barcode field and clears its filters; no rows are
					// added.
					mouldBarcodeEdt.setEnabled(true);
					mouldBarcodeEdt.setFocusable(true);
					mouldBarcodeEdt.setFocusableInTouchMode(true);
					mouldBarcodeEdt.setFilters(new InputFilter[0]);
				}
				break;

			case 2:
				String result = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					JSONObject object = jsonObject.getJSONObject("d");
					int status = object.optInt("Status");
					String message = object.optString("Message");
					// On success the caller receives result 101 with the line code, and the
					// activity finishes before the sound and toast play.
					if (status == 0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("groutingLineCode", groutingLineCode);
						intent.putExtras(bundle);
						setResult(101, intent);
						finish();
						CommonUtil.playSound(getApplicationContext());
						CustomToast.showToast(getApplicationContext(), "保存成功", 2000);
					} else if (status == -99) {
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, GroutingLineEndWholeLineChangeProductSaveActivity.this, null, null, null);
					} else {
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, GroutingLineEndWholeLineChangeProductSaveActivity.this, null, null, null);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "保存失败", 2000);
				}
				break;
			}

		}
	};

	/**
	 * Same test as isMouldNoRepeat, but equals is called on the argument, so a null argument
	 * throws while a null row code does not.
	 */
	private boolean isHasRepeatMouldInfo(String mouldCode, List<GroutingLineMouldInfo> mouldInfoList) {
		boolean isHasMouldCode = false;
		for (GroutingLineMouldInfo info : mouldInfoList) {
			if (mouldCode.equals(info.getGroutingLineDetailCode())) {
				isHasMouldCode = true;
				break;
			}
		}
		return isHasMouldCode;
	}

	/**
	 * Returns the rows of the first list whose detail code already appears in the second, keeping
	 * their order.
	 */
	private List<GroutingLineMouldInfo> getRepeatMouldBarcodeList(List<GroutingLineMouldInfo> tempMouldInfoList, List<GroutingLineMouldInfo> mouldInfoList) {
		List<GroutingLineMouldInfo> repeatMouldInfoList = new ArrayList<GroutingLineMouldInfo>();
		for (GroutingLineMouldInfo info : tempMouldInfoList) {
			if (isHasRepeatMouldInfo(info.getGroutingLineDetailCode(), mouldInfoList)) {
				repeatMouldInfoList.add(info);
			}
		}
		return repeatMouldInfoList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only replies from AutoMouldBarcodeActivity (request 100) with result 101 are handled;
		// any other result changes nothing.
		if (requestCode == 100 && resultCode == 101) {
			boolean isHasRepeatBarcode = false;
			List<GroutingLineMouldInfo> tempMouldInfoList = new ArrayList<GroutingLineMouldInfo>();
			List<GroutingLineMouldInfo> autoMouldInfoList = (List<GroutingLineMouldInfo>) data.getExtras().getSerializable("mouldInfoList");
			String groutingLineDetailCode = "";
			// Returned rows are checked only against rows already listed, not against each other.
			// groutingLineDetailCode ends up holding the last duplicate found.
			for (GroutingLineMouldInfo info : autoMouldInfoList) {
				if (isHasRepeatMouldInfo(info.getGroutingLineDetailCode(), mouldInfoList)) {
					isHasRepeatBarcode = true;
					groutingLineDetailCode = info.getGroutingLineDetailCode();
				} else {
					tempMouldInfoList.add(info);
				}
			}

			if (isHasRepeatBarcode) {
				CommonUtil.setDefault(2, getApplicationContext());
				// With duplicates, the remaining rows are added only when the button is pressed;
				// dismissing the dialog any other way adds none of them.
				new AlertDialog.Builder(GroutingLineEndWholeLineChangeProductSaveActivity.this).setMessage("模具编号" + groutingLineDetailCode + "重复").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mouldInfoList.addAll(tempMouldInfoList);
						Collections.sort(mouldInfoList);
						adapter = new EndWholeLineMouldAdapter(GroutingLineEndWholeLineChangeProductSaveActivity.this, mouldInfoList, "mouldSave", functionName);
						changeMouldLstView.setAdapter(adapter);
						btnSave.setText("保存(" + mouldInfoList.size() + ")");
					}
				}).create().show();
			} else {
				// Without duplicates every returned row is added, then the list is re-sorted and
				// the adapter and count are rebuilt.
				mouldInfoList.addAll(tempMouldInfoList);
				Collections.sort(mouldInfoList);
				adapter = new EndWholeLineMouldAdapter(GroutingLineEndWholeLineChangeProductSaveActivity.this, mouldInfoList, "mouldSave", functionName);
				changeMouldLstView.setAdapter(adapter);
				btnSave.setText("保存(" + mouldInfoList.size() + ")");
			}
		}
	}

	/*
	 * 模具条码校验线程
	 */
	private class BarcodeRunnable implements Runnable {
		/**
		 * The barcode is captured at construction, so later edits to the field do not change the
		 * request.
		 */
		String barcode;

		public BarcodeRunnable(String barcode) {
			this.barcode = barcode;
		}

		@Override
		public void run() {
			client = new WebClient();
			JSONObject js = null;

			try {
				js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", mould_management_save_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_GroutingLineMould");
				js.put("action", "CheckMouldBarcode");
				JSONObject object6 = new JSONObject();
				object6.put("MouldOperationType", 6);
				object6.put("MouldStatus", 2);
				object6.put("MouldBarcode", barcode);
				js.put("jsonData", object6.toString());
				// The URL is built from the stored ip and port plus Constants.serverAction and
				// "/DoAction"; jsonData is sent as a string holding JSON, not as a nested object.
				String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction", js.toString(), "application/json");

				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);

			} catch (Exception e) {
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}

	//获取模具操作初始化(条码规则)
	private class MouldOperationRunnable implements Runnable {

		@Override
		public void run() {
			client = new WebClient();
			JSONObject js = null;

			try {
				js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", mould_management_save_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_GroutingLineMould");
				js.put("action", "GetGroutingMouldOperationInit");
				JSONObject object6 = new JSONObject();
				object6.put("GroutingMouldOperationType", 6);
				js.put("jsonData", object6.toString());
				String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction", js.toString(), "application/json");

				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);

			} catch (Exception e) {
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}

	/*
	 * 模具明细保存
	 */
	private class MouldSaveRunnable implements Runnable {

		@Override
		public void run() {
			client = new WebClient();
			JSONObject js = null;

			try {
				js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", mould_management_save_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_GroutingLineMould");
				if (functionCode.equals("040207")) {
					js.put("action", "UpdateAllLineEndGroutingLineDetail");
				} else if (functionCode.equals("040212")) {
					js.put("action", "UpdateGroutingLine_AddMould");
				}

				JSONObject data = new JSONObject();
				data.put("GroutingLineID", groutingLineId);
				data.put("GroutingLineCode", groutingLineCode);
				data.put("LineOPTimeStamp", groutingLineTimestamp);
				JSONArray jDetailArray = new JSONArray();
				// Each detail is one row flagged "add"; the Details array is sent as a string
				// inside data, which is itself sent as a string.
				if (mouldSaveList != null && mouldSaveList.size() > 0) {
					for (GroutingLineMouldInfo info : mouldSaveList) {
						JSONObject jObject = new JSONObject();
						jObject.put("GLineDetailID", info.getGroutingLineDetailId());
						jObject.put("GLineDetailCode", info.getGroutingLineDetailCode());
						if (TextUtils.isEmpty(info.getMouldId())) {
							jObject.put("MouldID", 0);
						} else {
							// The mould id is parsed as a double and then cut to int, so "15.0"
							// becomes 15; an empty id is sent as 0.
							jObject.put("MouldID", (int) Double.parseDouble(info.getMouldId()));
						}
						jObject.put("MouldOutputNo", info.getMouldOutputNo());
						jObject.put("MouldCode", info.getMouldCode());
						jObject.put("GoodsID", info.getGoodsId());
						jObject.put("GoodsCode", info.getGoodsCode());
						jObject.put("StandardGroutingCount", info.getStandardGroutingCount());
						jObject.put("GroutingCount", info.getGroutingCount());
						jObject.put("RecordRemarks", info.getRecordRemarks());
						String remarks = info.getRemarks();
						// A null remark is sent as an empty string, so DetailRemarks is always
						// present in each detail.
						if (remarks == null) {
							remarks = "";
						}
						jObject.put("DetailRemarks", remarks);
						jDetailArray.put(jObject);
					}
				}
				data.put("Details", jDetailArray.toString());
				js.put("jsonData", data.toString());
				String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction", js.toString(), "application/json");

				Message m = new Message();
				m.what = 2;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);

			} catch (Exception e) {
				// Any failure while building or sending, including a bad mould id, reaches
				// exceptionHandler with the network-error message.
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}
}
