/*
 * Links a PLC to a product through a chain of server lookups. A PLC name, typed with the Go key or
 * scanned with a trailing line break, is sent by PlcNameRunnable on a fresh HandlerThread; the
 * reply, posted to `handler` with what 3, fills IP, port and plcId, then unlocks the barcode
 * field. A barcode goes the same way through BarcodeRunnable and what 0, which fills the product
 * fields. The save button posts SaveRunnable with barcode, plcId and the shown product fields; its
 * reply (what 2) clears the form on success. All three runnables lock `obj`, share the `client`,
 * `thread` and `mHandler` fields, and report failures to exceptionHandler.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlcGoodActivity extends Activity {
	// 定义SharedPreferences对象
	private SharedPreferences preferences;
	private TextView title;// 标题栏
	private EditText plcNameEdt;// plc名
	private TextView plcipTxt;// ip
	private TextView plcPortTxt;// 端口
	private EditText barcodeEdt;// 产品条码
	private TextView goodTypeTxt;// 产品型号
	private TextView goodCategoryTxt;// 产品类别
	private TextView goodPitSpacingTxt;// 产品穴距
	private TextView goodFormingLineTxt;// 产品成型线
	private Button saveBtn;// 保存
	private ImageButton backBtn;// 返回
	private TextView backtext;
	/**
	 * Lock handed to every runnable, so requests started on separate HandlerThreads run one at a
	 * time instead of overlapping.
	 */
	private  Object obj = new Object();
	/**
	 * Read once in onCreate; the IP and port form the base of every request URL.
	 */
	private String ServerAddress_ip;// IP地址
	private String ServerAddress_duankou;// 端口
	/**
	 * The four values below are copied into the JSON body of every request.
	 */
	private String accountCode;// 企业唯一编号
	private String userCode;// 用户名
	private String password;// 密码
	private WebClient client;
	private String sessionkey;
	/**
	 * Overwritten each time a request starts; the reply and exception handlers quit the looper of
	 * whichever mHandler is current, which ends that worker thread.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Created during field initialisation on the main thread, so the uppercase runnable posted
	 * here touches the views on the UI thread.
	 */
	private Handler barcodeUpperH = new Handler();
	/**
	 * Snapshot of the barcode text taken in onTextChanged, read later by BarcodeUpperCase.
	 */
	private String barcodeUpper;
	/**
	 * Barcode sent to the lookup and later to the save; emptied after a failed lookup or a
	 * successful save.
	 */
	private String barcode;
	private String plcName;
	/**
	 * Set from the PLCID of a PLC lookup reply and passed to SaveRunnable; emptied on every PLC
	 * reply before parsing and after a successful save.
	 */
	private String plcId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plc_good);
		// Credentials and server address stored under the private "user" preferences; each missing
		// key becomes an empty string.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou",
				"");
		accountCode = preferences.getString("AccountCode", "");
		userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// Views must be bound before title is set and before listeners are attached, since both
		// dereference them.
		initView();
		title.setText("PLC产品交互");
		allListeners();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		plcNameEdt = (EditText) findViewById(R.id.plc_name);
		plcipTxt = (TextView) findViewById(R.id.plc_ip);
		plcPortTxt = (TextView) findViewById(R.id.plc_port);
		barcodeEdt = (EditText) findViewById(R.id.barcodeEdt);
		goodTypeTxt = (TextView) findViewById(R.id.good_type);
		goodCategoryTxt = (TextView) findViewById(R.id.good_category);
		goodPitSpacingTxt = (TextView) findViewById(R.id.good_pit_spacing);
		goodFormingLineTxt = (TextView) findViewById(R.id.good_forming_line);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
	}

	/**
	 * 为当前控件添加监听事件
	 */
	private void allListeners() {
		// PLC name input has two triggers: a line break in the text, as a scanner appends, or the
		// soft keyboard's Go key.
		plcNameEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// The line break marks the end of a scan; e.g. "PLC01\n" gives plcName "PLC01"
				// after trimming and stripping breaks.
				if (plcNameEdt.getText().toString().contains("\n")) {
					plcName = plcNameEdt.getText().toString().trim()
							.replaceAll("\\n", "");
					// The field is locked while the lookup runs, so a second scan cannot start
					// another request.
					plcNameEdt.setEnabled(false);
					plcNameEdt.setFocusable(false);
					// Filter that freezes the text: a deletion (empty source) is given back the
					// replaced range of dest, so the text is unchanged, and any insertion is
					// turned into "". The reply handler later swaps in a filter that returns null,
					// which accepts input as typed.
					plcNameEdt.setFilters(new InputFilter[] { new InputFilter() {

						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return source.length() < 1 ? dest.subSequence(dstart,
									dend) : "";
						}

					} });
					if (!TextUtils.isEmpty(plcName)) {
						ProcessDialogUtils.showProcessDialog(PlcGoodActivity.this);
						// Each lookup gets its own worker thread; the runnable runs on its looper
						// and the reply handler quits it.
						thread = new HandlerThread("plcNameThread",
								5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						PlcNameRunnable plcNameRunnable = new PlcNameRunnable(
								obj,
								plcName);
						mHandler.post(plcNameRunnable);
					} 
				}
			}
		});
		// The Go key path uses the raw text without trimming; the local plcName shadows the field
		// of the same name.
		plcNameEdt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {// 点击软键盘的Go键
					String plcName = plcNameEdt.getText()
							.toString();
					if (!TextUtils.isEmpty(plcName)) {
						ProcessDialogUtils.showProcessDialog(PlcGoodActivity.this);
						plcNameEdt.setEnabled(false);
						plcNameEdt.setFocusable(false);
						plcNameEdt.setFilters(new InputFilter[] { new InputFilter() {

							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart,
									int dend) {
								return source.length() < 1 ? dest.subSequence(dstart,
										dend) : "";
							}

						} });
						thread = new HandlerThread("plcNameThread",
								5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						PlcNameRunnable plcNameRunnable = new PlcNameRunnable(
								obj,
								plcName);
						mHandler.post(plcNameRunnable);
					} else {
						Toast.makeText(getApplicationContext(),
								"PLC名不能为空", Toast.LENGTH_SHORT).show();
					}
				}
				// Returns true for every action id, so the editor action is always consumed, not
				// only Go.
				return true;
			}
		});
		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each character from 97 to 122 (ASCII a to z) posts BarcodeUpperCase after 300
				// ms; e.g. "ab1" posts it twice. Once the text is all uppercase, the next change
				// posts nothing.
				barcodeUpper = barcodeEdt.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if ((int) barcodeUpper.charAt(i) + 0 >= 97&&(int) barcodeUpper.charAt(i) + 0 <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);// 含小写字母时300ms后转为大写
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Same scan-end rule as the PLC name: a line break ends input, the text is trimmed
				// and stripped of breaks, the field is frozen, and a lookup starts.
				if (barcodeEdt.getText().toString().contains("\n")) {
					barcode = barcodeEdt.getText().toString().trim()
							.replaceAll("\\n", "");
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return source.length() < 1 ? dest.subSequence(dstart,
									dend) : "";
						}

					} });
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.showProcessDialog(PlcGoodActivity.this);
						thread = new HandlerThread("barcodeThread",
								5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
								obj,
								barcode);
						mHandler.post(barcodeRunnable);
					}
				}
			}
		});
		barcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {// 点击软键盘的Go键
					// Go key path stores the untrimmed text straight into the barcode field before
					// the lookup.
					barcode = barcodeEdt.getText().toString();
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils
								.showProcessDialog(PlcGoodActivity.this);
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart,
									int dend) {
								return source.length() < 1 ? dest.subSequence(
										dstart, dend) : "";
							}

						} });
						thread = new HandlerThread("barcodeThread",
								5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
								obj, barcode);
						mHandler.post(barcodeRunnable);
					} else {
						Toast.makeText(getApplicationContext(), "产品条码不能为空",
								Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		});

		// Fields are checked in order IP, port, category, forming line, and only the first empty
		// one is reported; type and pit spacing may be empty.
		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String goodType = goodTypeTxt.getText().toString();
				String goodCategory = goodCategoryTxt.getText().toString();
				String goodFormingLine = goodFormingLineTxt.getText().toString();
				String goodPitSpacing = goodPitSpacingTxt.getText().toString();
				if (TextUtils.isEmpty(plcipTxt.getText().toString())) {
					CustomToast.showToast(getApplicationContext(), "IP不能为空",
							2000);
				} else if (TextUtils.isEmpty(plcPortTxt.getText().toString())) {
					CustomToast.showToast(getApplicationContext(), "端口不能为空",
							2000);
				}else if (TextUtils.isEmpty(goodCategoryTxt.getText()
						.toString())) {
					CustomToast.showToast(getApplicationContext(),
							"产品类别不能为空", 2000);
				} else if (TextUtils.isEmpty(goodFormingLineTxt.getText()
						.toString())) {
					CustomToast.showToast(getApplicationContext(),
							"成型线不能为空", 2000);
				}else{
					// Save stays disabled until the save reply or exceptionHandler enables it
					// again, which blocks duplicate submissions.
					saveBtn.setEnabled(false);
					thread = new HandlerThread("saveThread",
							5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					// barcode and plcId come from the fields set by the lookups, not from the
					// views. The shown values map forming line to GROUTINGLINECODE, type to
					// GOODSMODEL, category to GPPDSTYPENAME and pit spacing to GOODSSPECIFICATION.
					SaveRunnable saveRunnable = new SaveRunnable(obj, barcode,plcId,
							goodFormingLine, goodType, goodCategory,
							goodPitSpacing);
					mHandler.post(saveRunnable);
				}
			}
		});

		// The text and image back controls both just finish the activity.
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
	 * Writes the uppercase form of the last snapshot and moves the cursor to its end, so typing
	 * continues after the last character.
	 */
	Runnable BarcodeUpperCase = new Runnable() {

		@Override
		public void run() {
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());// 保持光标在最后
		}
	};

	/**
	 * 处理服务器返回的数据并显示
	 */
	Handler handler = new Handler() {
		// Runs on the main thread, because the no-argument Handler binds to the looper of the
		// thread that builds it. what 0 is a barcode reply, 2 a save reply, 3 a PLC name reply.
		public void handleMessage(Message msg) {
			String message;
			switch (msg.what) {
			case 0:
				Bundle barcodeB = msg.getData();
				String barcodeResult = barcodeB.getString("barcodeResult");
				// Quits the worker looper that served this request, ending its thread; pending
				// posts on it are dropped first.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				JSONObject barcodeJo = null;
				try {
					// Expected reply shape is {"d":{"Status":n,"Message":s,"Result":"[...]"}},
					// where Result is a JSON array held in a string. A missing "d" throws and is
					// handled in the catch.
					barcodeJo = new JSONObject(barcodeResult);
					JSONObject barcodeData = barcodeJo.getJSONObject("d");
					int barcodeStatus = barcodeData.optInt("Status");
					message = barcodeData.optString("Message");
					// Whatever the status, the barcode field is unlocked, emptied and focused, and
					// its freeze filter is replaced by one returning null, which lets input
					// through unchanged.
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					barcodeEdt.findFocus();
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}

					} });
					if (barcodeStatus == 0) {
						String resultValue = barcodeData.optString("Result");
						// An empty or "[]" Result means the barcode is unknown; this break leaves
						// the switch at once, skipping the code below.
						if (TextUtils.isEmpty(resultValue)
								|| "[]".equals(resultValue)) {
							CustomToast.showToast(getApplicationContext(), "此条码不存在",
									2000);
							goodTypeTxt.setText("");
							goodCategoryTxt.setText("");
							goodPitSpacingTxt.setText("");
							goodFormingLineTxt.setText("");
							barcodeEdt.setText("");
							barcode = "";
							break;
						}
						// Only the first element of the result array is used to fill the product
						// fields.
						JSONArray jarray = new JSONArray(resultValue);
						if (null != jarray && jarray.length() > 0) {
							JSONObject joResult = jarray.optJSONObject(0);
							goodFormingLineTxt.setText(joResult
									.optString("GROUTINGLINECODE"));
							goodTypeTxt.setText(joResult
									.optString("GOODSMODEL"));
							goodCategoryTxt.setText(joResult
									.optString("GOODSTYPENAME"));
							goodPitSpacingTxt.setText(joResult
									.optString("GOODSSPECIFICATION"));
						}
					} else {
						// A non-zero status clears the product fields and barcode, then shows the
						// server status and message in a dialog tied to the barcode field.
						goodTypeTxt.setText("");
						goodCategoryTxt.setText("");
						goodPitSpacingTxt.setText("");
						goodFormingLineTxt.setText("");
						barcode = "";
						CommonUtil.showBarCodeAlertDialog(barcodeStatus,
								message, PlcGoodActivity.this,
								barcodeEdt, null, null);
						CommonUtil.setDefault(2, getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An empty filter array removes the freeze filter, so the field accepts input
					// again after a parse failure.
					barcodeEdt.setFilters(new InputFilter[0]);
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}
				break;
			case 2:
				Bundle bundle2 = msg.getData();
				String result2 = bundle2.getString("saveResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Save is enabled again before parsing, so it comes back even if the reply cannot
				// be parsed.
				saveBtn.setEnabled(true);
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject saveJo = new JSONObject(result2);
					JSONObject saveData = saveJo.getJSONObject("d");
					int saveStatus = saveData.optInt("Status");
					message = saveData.optString("Message");
					// On success the whole form returns to the PLC name step and barcode and plcId
					// are cleared, so the next save needs two fresh lookups.
					if (saveStatus == 0) {
						CustomToast.showToast(getApplicationContext(), "保存成功", 2000);
						plcNameEdt.setEnabled(true);
						plcNameEdt.setText("");
						plcNameEdt.setFocusable(true);
						plcNameEdt.setFocusableInTouchMode(true);
						plcNameEdt.requestFocus();
						plcNameEdt.findFocus();
						plcNameEdt.setFilters(new InputFilter[] { new InputFilter() {
							
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart,
									int dend) {
								return null;
							}
							
						} });
						plcipTxt.setText("");
						plcPortTxt.setText("");
						goodTypeTxt.setText("");
						goodCategoryTxt.setText("");
						goodPitSpacingTxt.setText("");
						goodFormingLineTxt.setText("");
						barcodeEdt.setText("");
						barcode = "";
						plcId = "";
						CommonUtil.playSound(getApplicationContext());
					} else {
						// A failed save keeps the form as it is, so the user can retry with the
						// same values.
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(saveStatus, message,
								PlcGoodActivity.this, barcodeEdt, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "保存失败", 2000);
				}
				break;
			case 3:
				Bundle plcNameB = msg.getData();
				String plcNameResult = plcNameB.getString("plcNameResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				JSONObject plcNameJo = null;
				try {
					plcNameJo = new JSONObject(plcNameResult);
					JSONObject plcNameData = plcNameJo.getJSONObject("d");
					int plcNameStatus = plcNameData.optInt("Status");
					message = plcNameData.optString("Message");
					// PLC id, IP, port and the name field are reset before the status is checked,
					// so a failed lookup never leaves a stale PLC behind.
					plcId = "";
					plcipTxt.setText("");
					plcPortTxt.setText("");
					plcNameEdt.setEnabled(true);
					plcNameEdt.setText("");
					plcNameEdt.setFocusable(true);
					plcNameEdt.setFocusableInTouchMode(true);
					plcNameEdt.requestFocus();
					plcNameEdt.findFocus();
					plcNameEdt.setFilters(new InputFilter[] { new InputFilter() {
						
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}
						
					} });
					if (plcNameStatus == 0) {
						String resultValue = plcNameData.optString("Result");
						if (TextUtils.isEmpty(resultValue)
								|| "[]".equals(resultValue)) {
							CustomToast.showToast(getApplicationContext(), "plc名不存在",
									2000);
							plcipTxt.setText("");
							plcPortTxt.setText("");
							plcId="";
							break;
						}
						// The first element supplies PLCID, IP and PORT; the barcode field is then
						// unlocked and focused, so the next scan goes to the barcode.
						JSONArray jarray = new JSONArray(resultValue);
						if (null != jarray && jarray.length() > 0) {
							JSONObject joResult = jarray.optJSONObject(0);
							plcId = joResult.optString("PLCID");
							plcipTxt.setText(joResult.optString("IP"));
							plcPortTxt.setText(joResult.optString("PORT"));
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.findFocus();
							barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
								
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest, int dstart,
										int dend) {
									return null;
								}
								
							} });
						}
					} else {
						// Error dialog for a failed PLC lookup is tied to the barcode field, not
						// the PLC name field.
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(plcNameStatus, message,
								PlcGoodActivity.this, barcodeEdt, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Removes the freeze filter and unlocks the PLC name field after a parse
					// failure.
					plcNameEdt.setFilters(new InputFilter[0]);
					plcNameEdt.setEnabled(true);
					plcNameEdt.setText("");
					plcNameEdt.setFocusable(true);
					plcNameEdt.setFocusableInTouchMode(true);
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 101 with RESULT_OK carries the scan text in the "result" extra. It is
		// written into whichever view has focus, which is cast to EditText.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			View rootview = getWindow().getDecorView();
			EditText v = (EditText) rootview.findFocus();
			v.setText(scanResult);
			v.setSelection(scanResult.length());// 保持光标在最后
			int id = v.getId();
			switch (id) {
			// Only the barcode field starts a lookup; a scan written into any other field just
			// sets its text.
			case R.id.barcodeEdt:
				// Unlike the Go key path, the scanned barcode is trimmed before the lookup.
				barcode = v.getText().toString().trim();
				barcodeEdt.setEnabled(false);
				barcodeEdt.setFocusable(false);
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return source.length() < 1 ? dest
								.subSequence(dstart, dend) : "";
					}

				} });
				if (!TextUtils.isEmpty(barcode)) {
					ProcessDialogUtils.showProcessDialog(PlcGoodActivity.this);
					thread = new HandlerThread("barcodeThread",
							5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
							obj, barcode);
					mHandler.post(barcodeRunnable);
				}
				break;
			}
		}
	}

	/**
	 * Handles network failures from all three runnables, which always send what 0.
	 */
	private Handler exceptionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Closes the progress dialog, enables save again and stops the worker thread,
				// undoing what the start of any request did.
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle bundle = msg.getData();
				String message = bundle.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				// Both input fields are unlocked and emptied and focus goes to the barcode field;
				// the IP, port and product fields keep their values.
				plcNameEdt.setFilters(new InputFilter[0]);
				plcNameEdt.setEnabled(true);
				plcNameEdt.setText("");
				plcNameEdt.setFocusable(true);
				plcNameEdt.setFocusableInTouchMode(true);
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				break;
			}
		}

	};

	/**
	 * 根据条码获取产品参数
	 */
	private class BarcodeRunnable implements Runnable {
		/**
		 * Looks up product parameters by barcode. Any exception, whether from building the JSON or
		 * from the POST, goes to exceptionHandler with the network-error message.
		 */
		private Object object;
		private String barcode;
		public BarcodeRunnable(Object object,String barcode) {
			this.object = object;
			this.barcode = barcode;
		}

		@Override
		public void run() {
			// Holding the shared lock makes this request wait for any PLC or save request still
			// running.
			synchronized (object) {
				try {
					// `client` is a field shared by all runnables; each request replaces it with a
					// new WebClient.
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("BarCode", barcode);
					String result = client
							.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.serverAction
									+ "/GetGodsParameter", js.toString(),
									"application/json");
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("barcodeResult", result);
					m.setData(b);
					// The raw reply string is passed to the main-thread handler, which does all
					// parsing and view updates.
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
	 * 根据plc名获取plc参数
	 */
	private class PlcNameRunnable implements Runnable {
		/**
		 * Looks up a PLC's id, IP and port by name. The reply goes to handler with what 3; a
		 * failure goes to exceptionHandler with what 0.
		 */
		private Object object;
		private String plcName;
		public PlcNameRunnable(Object object,String plcName) {
			this.object = object;
			this.plcName = plcName;
		}

		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("PlcName", plcName);
					String result = client
							.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.serverAction
									+ "/GetPLCParameter", js.toString(),
									"application/json");
					Message m = new Message();
					m.what = 3;
					Bundle b = new Bundle();
					b.putString("plcNameResult", result);
					m.setData(b);
					// Views are never touched here; everything goes through the main-thread
					// handler.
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
	 * Submits the PLC and product link. Every value is captured when save is clicked, so later
	 * changes to the views or fields do not change this submission.
	 */
	private class SaveRunnable implements Runnable {
		private Object object;
		private String barcode,GROUTINGLINECODE,GOODSMODEL
		,GPPDSTYPENAME,GOODSSPECIFICATION,plcId;
		public SaveRunnable(Object object,String barcode,String plcId,String GROUTINGLINECODE,String GOODSMODEL,
				String GPPDSTYPENAME,String GOODSSPECIFICATION) {
			this.object = object;
			this.barcode = barcode;
			this.plcId = plcId;
			this.GROUTINGLINECODE = GROUTINGLINECODE;
			this.GOODSMODEL = GOODSMODEL;
			this.GPPDSTYPENAME = GPPDSTYPENAME;
			this.GOODSSPECIFICATION = GOODSSPECIFICATION;
		}

		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("BarCode", barcode);
					// The PLC id goes under the key "Plcid", while the product values use the
					// uppercase keys of the lookup reply.
					js.put("Plcid", plcId);
					js.put("GROUTINGLINECODE", GROUTINGLINECODE);
					js.put("GOODSMODEL", GOODSMODEL);
					js.put("GPPDSTYPENAME", GPPDSTYPENAME);
					js.put("GOODSSPECIFICATION", GOODSSPECIFICATION);
					String result = client
							.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.serverAction
									+ "/AddPlcGood", js.toString(),
									"application/json");
					Message m = new Message();
					// what 2 sends the reply to the save branch of handler, which enables save
					// again and clears the form on success.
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
