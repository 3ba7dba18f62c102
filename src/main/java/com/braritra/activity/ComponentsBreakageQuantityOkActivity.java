/*
 * Loads component scrap records from a server, shows them in a list, and posts quantity
 * confirmations or revocations back. Records can be loaded for a chosen date or for one scanned
 * barcode. onCreate reads the account and server settings from the "user" preferences, sets
 * today's date and calls getData. Each request runs a runnable on a newly started HandlerThread
 * held in thread and mHandler. The runnable sends the raw response to h (what 0 lookup, 1 quantity
 * save, 2 scan save), or sends any exception to exceptionHandler. All runnables lock the shared
 * obj, so only one request body runs at a time. A non-empty tvOkDate text means date mode;
 * scanning clears it to enter scan mode, where h saves automatically.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.braritra.adapter.ComponentsBreakageQuantityOkAdapter;
import com.braritra.model.ComponentsBreakage;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.TimePickerInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because h, exceptionHandler and barcodeUpperH are anonymous Handlers
 * created during construction on the main thread, so they deliver to the main looper.
 */
@SuppressLint("HandlerLeak")
public class ComponentsBreakageQuantityOkActivity extends Activity {
	private TextView title;
	private ImageButton backbtn;
	private TextView backtext;
	private ListView cancellstview;
	private EditText barcodeEdt;
	private EditText edtNewcode;
	private TextView tvOkDate;
	private Button saveBtn;
	private ImageView dateSelector;

	/**
	 * Rows of the current lookup. The UI thread reads and writes it, and the save runnables also
	 * read it on worker threads. It is passed to the adapter.
	 */
	private List<ComponentsBreakage> barcodeList;
	private String procedureName;
	private SharedPreferences preferences;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String accountCode;
	private String cancelPacking_userCode;
	private String password;
	private String sessionkey;
	/**
	 * thread and mHandler hold only the most recent worker; each new request overwrites them, and
	 * the response handlers quit that looper.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	private WebClient client = null;
	/**
	 * Lock shared by every runnable, so concurrent requests wait for each other instead of
	 * overlapping.
	 */
	private Object obj = new Object();
	/**
	 * Last barcode sent for lookup; reused by SaveRunnableScanOk for the automatic save and the
	 * revoke request.
	 */
	private String mBarcodeText;
	/**
	 * Stays null until the first lookup with Status 0; each such lookup replaces it.
	 */
	private ComponentsBreakageQuantityOkAdapter adapter = null;
	/**
	 * Snapshot of the barcode field read by BarcodeUpperCase when its delayed run fires.
	 */
	private String barcodeUpper;

	/**
	 * <h4>选择日期</h4>
	 */
	private TimePickerInfo mTimePickerInfo;
	/**
	 * <h4>选择的日期</h4>
	 */
	private Date mSelectedDate;
	/**
	 * <h4>当前时间(毫秒)</h4>
	 */
	private long timeMillis;
	/**
	 * <h4>选择日期</h4>
	 */
	protected String selectedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById returns views from it.
		setContentView(R.layout.activity_components_breakage_quantity_ok);

		initView();
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou",
				"");
		accountCode = preferences.getString("AccountCode", "");
		cancelPacking_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// The starting intent must carry extras with "procedureName"; getExtras() is dereferenced
		// without a check.
		procedureName = getIntent().getExtras().getString("procedureName");
		title.setText(procedureName);

		// 获取当前时间
		selectedDate = CommonUtil.getCurrentDate();
		tvOkDate.setText(selectedDate);
		// Must run before allListeners, whose date-selector click calls mTimePickerInfo.
		initDate();
		// The list exists before any listener or the first response can clear or fill it.
		barcodeList = new ArrayList<ComponentsBreakage>();
		allListeners();

		// The first lookup sends an empty barcode and today's date, so h parses it in date mode.
		getData();
	}

	public void initView() {
		title = (TextView) findViewById(R.id.title);
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
		cancellstview = (ListView) findViewById(R.id.cancel_listview);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		edtNewcode = (EditText) findViewById(R.id.edt_newcode);
		tvOkDate = (TextView) findViewById(R.id.tvOkDate);
		dateSelector = (ImageView) findViewById(R.id.dateselector);
		barcodeEdt = (EditText) findViewById(R.id.barcodetxt);
		// A raw input type only changes the keyboard shown; letters can still arrive, for example
		// from a scanner, which is why the text watcher uppercases them.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
	}

	/**
	 * <h4>初始化日期</h4>
	 */
	private void initDate() {
		timeMillis = System.currentTimeMillis();
		// The picker offers only year, month and day, scrolls cyclically and can be dismissed
		// without choosing.
		mTimePickerInfo = new TimePickerInfo(
				ComponentsBreakageQuantityOkActivity.this,
				TimePickerInfo.Type.YEAR_MONTH_DAY);
		mTimePickerInfo.setCyclic(true);
		mTimePickerInfo.setCancelable(true);
		// 时间选择后回调
		mTimePickerInfo
				.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onTimeSelect(Date date) {
						// The pattern gives a four-digit year and zero-padded month and day, the
						// same text later sent as CreateTime.
						SimpleDateFormat dateFormater = new SimpleDateFormat(
								"yyyy-MM-dd");
						ComponentsBreakageQuantityOkActivity.this.mSelectedDate = date;
						selectedDate = dateFormater
								.format(ComponentsBreakageQuantityOkActivity.this.mSelectedDate);
						tvOkDate.setText(selectedDate);
						// Reloads for the new date. Because tvOkDate is now non-empty, rows come
						// back preselected only where ISCONFIRM is "1".
						getData();
					}
				});
	}

	public void allListeners() {
		/**
		 * <h4>选择日期</h4>
		 */
		dateSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A scan hides the save button, so choosing a date shows it again for manual
				// confirmation.
				saveBtn.setVisibility(View.VISIBLE);
				if (ComponentsBreakageQuantityOkActivity.this.mSelectedDate == null) {
					ComponentsBreakageQuantityOkActivity.this.mTimePickerInfo
							.show(new Date(timeMillis));
				} else {
					ComponentsBreakageQuantityOkActivity.this.mTimePickerInfo
							.show(ComponentsBreakageQuantityOkActivity.this.mSelectedDate);
				}
			}
		});

		// 选择完成数量
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reactivates the quantity field and replaces all its filters with one that
				// returns null. A null result keeps every input, so any earlier length limit is
				// dropped.
				edtNewcode.setEnabled(true);
				edtNewcode.setFocusable(true);
				edtNewcode.setFocusableInTouchMode(true);
				edtNewcode.requestFocus();
				edtNewcode.findFocus();
				edtNewcode.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				// Nothing is sent when the list is empty or no row is selected; a toast explains
				// why.
				if (barcodeList == null || barcodeList.size() == 0) {
					Toast.makeText(getApplicationContext(), "条码信息不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 循环验证输入的确认数量
				boolean isSelect = false;
				for (int i = 0; i < barcodeList.size(); i++) {
					if (barcodeList.get(i).isSelected()) {
						isSelect = true;
					}
				}
				if (!isSelect) {
					Toast.makeText(getApplicationContext(), "请至少选择一条条码信息",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Each selected row's confirmed quantity (from CONFIRMSUM) must not exceed its
				// maximum (from MENGESUM). For example, max 10 and confirmed 12 shows a toast
				// naming the component, and the whole save is abandoned.
				for (int i = 0; i < barcodeList.size(); i++) {
					if (barcodeList.get(i).isSelected()) {
						String strMag = "";
						double mengesum = barcodeList.get(i).getMengesum();
						double mengesummax = barcodeList.get(i)
								.getMaxMengesum();
						if (!TextUtils.isEmpty(mengesum + "")) {
							strMag = mengesum + "";
							Double.valueOf(strMag + "").doubleValue();
						}
						// // 判断输入的数量大于原数量,退出操作
						if (mengesummax < mengesum) {
							Toast.makeText(
									getApplicationContext(),
									barcodeList.get(i).getIdnrkName() + "的确认数量不能超过"
											+ mengesummax, Toast.LENGTH_SHORT)
									.show();
							return;
						}
					}
				}
				ProcessDialogUtils
						.showProcessDialog(ComponentsBreakageQuantityOkActivity.this);
				// The disabled button works as a busy flag against double taps; case 1 of h or
				// exceptionHandler enables it again.
				if (saveBtn.isEnabled()) {
					saveBtn.setEnabled(false);
					thread = new HandlerThread("saveThread",
							Thread.NORM_PRIORITY);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					// Reads barcodeList later on the worker thread, so the list should not be
					// changed until the save response arrives.
					SaveRunnableQuantityOk saveRunnable = new SaveRunnableQuantityOk(
							obj);
					mHandler.post(saveRunnable);
				}
			}
		});

		backtext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ComponentsBreakageQuantityOkActivity.this.finish();
			}
		});
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ComponentsBreakageQuantityOkActivity.this.finish();
			}
		});

		// Lowercase ASCII letters (codes 97 to 122, 'a' to 'z') start a 300 ms delayed uppercase
		// rewrite. removeCallbacks restarts the delay, so quick typing of "ab1" causes one rewrite
		// after the last key.
		barcodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				barcodeUpper = barcodeEdt.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if (barcodeUpper.charAt(i) + 0 >= 97
							&& barcodeUpper.charAt(i) + 0 <= 122) {
						barcodeUpperH.removeCallbacks(BarcodeUpperCase);
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
						break;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A scanner that ends its data with a newline triggers the lookup here. "ab12\n"
				// becomes "AB12": trim drops the trailing newline, replaceAll removes inner ones,
				// then the text is uppercased. The pending uppercase rewrite is cancelled first.
				if (barcodeEdt.getText().toString().contains("\n")) {
					barcodeUpperH.removeCallbacks(BarcodeUpperCase);
					String barcode = barcodeEdt.getText().toString().trim()
							.replaceAll("\\n", "").toUpperCase();
					mBarcodeText = barcode;
					if (!TextUtils.isEmpty(barcode)) {
						// Enters scan mode: the date text, rows and selectedDate are cleared, so
						// the request carries an empty CreateTime and h takes the scan branch.
						if (tvOkDate.getText().toString().trim().length() > 0) {
							tvOkDate.setText("");
							barcodeList.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							selectedDate = "";
						}
						ProcessDialogUtils
								.showProcessDialog(ComponentsBreakageQuantityOkActivity.this);
						// In scan mode h saves automatically, so the manual save button is hidden.
						saveBtn.setVisibility(View.GONE);
						// 创建一个HandlerThread并启动它
						thread = new HandlerThread("barcodeThread",
								Thread.NORM_PRIORITY);
						thread.start();
						// 使用HandlerThread的looper对象创建Handler
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
								barcode, obj);
						mHandler.post(barcodeRunnable);
					}
				}
			}
		});
		// The keyboard Go action starts the same lookup, but sends the text as typed, without
		// trimming or uppercasing. Returning true consumes every editor action, including actions
		// other than Go.
		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String barcode = barcodeEdt.getText().toString();
					mBarcodeText = barcode;
					if (!TextUtils.isEmpty(barcode)) {
						if (tvOkDate.getText().toString().trim().length() > 0) {
							tvOkDate.setText("");
							barcodeList.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							selectedDate = "";
						}
						ProcessDialogUtils
								.showProcessDialog(ComponentsBreakageQuantityOkActivity.this);
						saveBtn.setVisibility(View.GONE);
						// 创建一个HandlerThread并启动它
						thread = new HandlerThread("barcodeThread",
								Thread.NORM_PRIORITY);
						thread.start();
						// 使用HandlerThread的looper对象创建Handler
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
								barcode, obj);
						mHandler.post(barcodeRunnable);
					} else {
						Toast.makeText(getApplicationContext(), "产品条码不能为空",
								Toast.LENGTH_SHORT).show();

					}
				}
				return true;
			}
		});
	}

	/**
	 * Created during construction on the main thread, so BarcodeUpperCase touches the view on the
	 * UI thread.
	 */
	private Handler barcodeUpperH = new Handler();
	Runnable BarcodeUpperCase = new Runnable() {
		public void run() {
			// setText fires the watcher again, but the text has no lowercase letters then, so no
			// further rewrite is posted; the cursor moves to the end.
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};

	/**
	 * Date-mode lookup with an empty barcode and the current selectedDate; used at start and after
	 * each date pick.
	 */
	private void getData() {
		ProcessDialogUtils
				.showProcessDialog(ComponentsBreakageQuantityOkActivity.this);
		// 创建一个HandlerThread并启动它
		thread = new HandlerThread("barcodeThread", Thread.NORM_PRIORITY);
		thread.start();
		// 使用HandlerThread的looper对象创建Handler
		mHandler = new Handler(thread.getLooper());
		BarcodeRunnable barcodeRunnable = new BarcodeRunnable("", obj);
		mHandler.post(barcodeRunnable);
	}

	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			// The label lets the revoke prompt leave the whole switch with break handle, skipping
			// the automatic save and the barcode-field reset below.
			handle: switch (msg.what) {
			case 0:// 查询
				String barcodeJson = msg.getData().getString("barcodeResult");
				ProcessDialogUtils.closeProgressDilog();
				// stop the lookup's thread before a save gets a handler of its own
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					// Quitting the lookup looper ends that worker thread; later saves start a
					// thread of their own.
					mHandler.getLooper().quit();
				}
				try {
					// The expected shape is {"d":{"Status":..,"Message":..,"Result":".."}}, where
					// Result is a JSON string whose "Table" is in turn a string holding the row
					// array.
					JSONObject rootJson = new JSONObject(barcodeJson);
					JSONObject dataJson = rootJson.getJSONObject("d");
					int status = dataJson.optInt("Status");
					String message = dataJson.optString("Message");
					// Old rows are cleared before the status check, so a failed lookup also
					// empties the list.
					barcodeList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (status == 0) {
						String result = dataJson.optString("Result");
						JSONObject jsonResult = new JSONObject(result);
						JSONArray jarray = new JSONArray(
								jsonResult.getString("Table"));
						if (jarray != null && jarray.length() > 0) {
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jo = jarray.optJSONObject(i);
								ComponentsBreakage info = new ComponentsBreakage();
								info.setScrapId(jo.optString("SCRAPID"));
								info.setMatnr(jo.optString("MATNR"));
								info.setIdnrk(jo.optString("IDNRK"));
								info.setMeins(jo.optString("MEINS"));
								// CONFIRMSUM is the editable confirmed quantity, and MENGESUM
								// becomes the upper bound checked by the save button.
								info.setMengesum(jo.optDouble("CONFIRMSUM"));
								info.setMaxMengesum(jo.optDouble("MENGESUM"));
								info.setIdnrkName(jo.optString("IDNRKNAME"));
								info.setISCONFIRM(jo.optString("ISCONFIRM"));
								info.setCHECKFLAG(jo.optString("CHECKFLAG"));
								// In date mode only rows whose ISCONFIRM is "1" start selected; in
								// scan mode every row starts selected.
								if (tvOkDate.getText().toString().trim()
										.length() > 0) {
									info.setSelected("1".equals(jo
											.optString("ISCONFIRM")) ? true
											: false);
								} else {
									info.setSelected(true);
								}
								info.setIdnrkOnlyCode(jo
										.optString("IDNRKONLYCODE"));
								barcodeList.add(info);
							}
						}

						adapter = new ComponentsBreakageQuantityOkAdapter(
								ComponentsBreakageQuantityOkActivity.this,
								barcodeList);
						cancellstview.setAdapter(adapter);

						// Scan mode: when any row has CHECKFLAG "1", the first one opens a revoke
						// prompt instead of the automatic save.
						if (tvOkDate.getText().toString().trim().length() <= 0) {
							for (int i = 0; i < barcodeList.size(); i++) {
								if ("1".equals(barcodeList.get(i)
										.getCHECKFLAG())) {
									Dialog alertDialog = new AlertDialog.Builder(
											ComponentsBreakageQuantityOkActivity.this)
											.setMessage("该组件已确认，是否撤销？")
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															ProcessDialogUtils
																	.showProcessDialog(ComponentsBreakageQuantityOkActivity.this);
															// 创建一个HandlerThread并启动它
															thread = new HandlerThread(
																	"saveThread",
																	Thread.NORM_PRIORITY);
															thread.start();
															// 使用HandlerThread的looper对象创建Handler
															mHandler = new Handler(
																	thread.getLooper());
															// Confirming the prompt posts a scan save with
															// ConfirmFlag 2 for the last scanned barcode's rows.
															SaveRunnableScanOk saveRunnableScan = new SaveRunnableScanOk(
																	mBarcodeText,
																	obj, 2);
															mHandler.post(saveRunnableScan);
														}
													})
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Cancelling drops the rows and clears the barcode
															// field so the next scan starts fresh.
															barcodeList.clear();
															adapter.notifyDataSetChanged();
															barcodeEdt
																	.setText("");
														}
													}).create();
									alertDialog.setCanceledOnTouchOutside(false);
									alertDialog.show();
									// Leaves the switch at once, so the barcode-field reset at the
									// end of this case is skipped while the prompt is open.
									break handle;
								}
							}

							if (barcodeList == null) {
								Toast.makeText(getApplicationContext(),
										"条码信息不能为空", Toast.LENGTH_SHORT).show();
								break;
							}

							// An empty result shows a toast; break leaves the switch, so the
							// barcode field is not reset here either.
							if (barcodeList.size() == 0) {
								Toast.makeText(getApplicationContext(),
										"条码信息不能为空", Toast.LENGTH_SHORT).show();
								break;
							} else {
								// The hidden save button's enabled state still serves as the busy
								// flag, so a save already in progress blocks this automatic save
								// with ConfirmFlag 1.
								if (saveBtn.isEnabled()) {
									saveBtn.setEnabled(false);
									ProcessDialogUtils
											.showProcessDialog(ComponentsBreakageQuantityOkActivity.this);
									// 创建一个HandlerThread并启动它
									thread = new HandlerThread("saveThread",
											Thread.NORM_PRIORITY);
									thread.start();
									// 使用HandlerThread的looper对象创建Handler
									mHandler = new Handler(thread.getLooper());
									SaveRunnableScanOk saveRunnableScan = new SaveRunnableScanOk(
											mBarcodeText, obj, 1);
									mHandler.post(saveRunnableScan);
								}
							}
						}
					} else {
						// A non-zero Status shows the server's Message as a toast.
						CommonUtil.setDefault(2, getApplicationContext());
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
					// Reached in date mode, after the automatic save is posted, or after a failure
					// status; the field is cleared and focused for the next scan.
					barcodeEdt.setEnabled(true);
					barcodeEdt.setFocusable(true);
					barcodeEdt.requestFocus();
					barcodeEdt.setText("");
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "json数据异常",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:// 保存
				String saveJson = msg.getData().getString("saveResult");
				ProcessDialogUtils.closeProgressDilog();
				// Re-enabled before parsing, so a malformed response still leaves the button
				// usable.
				saveBtn.setEnabled(true);
				try {
					JSONObject jo = new JSONObject(saveJson);
					JSONObject dataJson = jo.getJSONObject("d");
					int status = dataJson.optInt("Status");
					String message = dataJson.optString("Message");
					// removeAll on itself empties the list, so the rows disappear whether the save
					// succeeded or failed.
					if (barcodeList != null && barcodeList.size() > 0) {
						barcodeList.removeAll(barcodeList);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					if (status == 0) {
						Toast.makeText(getApplicationContext(), "上传成功",
								Toast.LENGTH_SHORT).show();
						CommonUtil.playSound(getApplicationContext());
						// Quits the save worker's looper so its thread ends.
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					} else {
						CommonUtil.setDefault(2, getApplicationContext());
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "json数据异常",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 扫码保存
				String saveScanJson = msg.getData().getString("saveResult");
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				try {
					JSONObject rootJson = new JSONObject(saveScanJson);
					JSONObject dataJson = rootJson.getJSONObject("d");
					int status = dataJson.optInt("Status");
					String message = dataJson.optString("Message");
					// On success the barcode field is reset. setFilters first replaces every
					// filter with one that accepts all input, then CommonUtil.BarcodeMaxLength is
					// applied with 50, and the soft keyboard is hidden.
					if (status == 0) {
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						InputMethodManager im = (InputMethodManager) barcodeEdt
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

						Toast.makeText(getApplicationContext(), "上传成功",
								Toast.LENGTH_SHORT).show();
						CommonUtil.playSound(getApplicationContext());
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					} else {
						// Failures go to CommonUtil.showBarCodeAlertDialog with the status,
						// message and barcode field, and the worker's looper is quit as on
						// success.
						CommonUtil.showBarCodeAlertDialog(status, message,
								ComponentsBreakageQuantityOkActivity.this,
								barcodeEdt, null, null);
						CommonUtil.setDefault(2, getApplicationContext());
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "json数据异常",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Every runnable sends any exception here with what 0, including JSON building and network
	 * errors. The handler closes the progress dialog, frees the save button, quits the worker and
	 * shows the message.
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
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/** 异步线程条码查询 */
	public class BarcodeRunnable implements Runnable {
		String barcode;
		Object obj;

		public BarcodeRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.obj = obj;
		}

		@Override
		public void run() {
			// The lock makes this request wait for any other runnable still using obj.
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", cancelPacking_userCode);
					jsonObject.put("userPassword", password);
					jsonObject.put("sessionKey", sessionkey);
					jsonObject.put("module", "BARCODEIDNRKSCRAP");
					jsonObject.put("action", "GetBarcodeIdnrkScrap");
					js.put("IdnrkOnlyCode", barcode);
					// selectedDate is read when run() executes on the worker thread, not when the
					// runnable is built.
					js.put("CreateTime", selectedDate);
					js.put("ConfirmFlag", 1);
					jsonObject.put("jsonData", js.toString());

					String result = client.doPost("http://" + ServerAddress_ip
							+ ":" + ServerAddress_duankou + Constants.serverAction
							+ "/DoAction", jsonObject.toString(),
							"application/json");
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("barcodeResult", result);
					b.putString("barcode", barcode);
					m.setData(b);
					h.sendMessage(m);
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

	/** 异步线程条码数量确认 */
	public class SaveRunnableQuantityOk implements Runnable {
		Object obj;

		public SaveRunnableQuantityOk(Object obj) {
			this.obj = obj;
		}

		@Override
		public void run() {
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONArray js = new JSONArray();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", cancelPacking_userCode);
					jsonObject.put("userPassword", password);
					jsonObject.put("sessionKey", sessionkey);
					jsonObject.put("module", "BARCODEIDNRKSCRAP");
					jsonObject.put("action", "ConfirmBarcodeIdnrkScrap");
					for (int i = 0; i < barcodeList.size(); i++) {
						if (barcodeList.get(i).isSelected()) {
							JSONObject jo = new JSONObject();
							jo.put("SCRAPID", barcodeList.get(i).getScrapId());
							jo.put("IDNRK", barcodeList.get(i).getIdnrk());
							jo.put("MENGESUM", barcodeList.get(i).getMengesum());
							js.put(jo);
						}
					}
					JSONObject jsonObjectTable = new JSONObject();
					// Table1 is a serialized array nested inside jsonData, which is itself sent as
					// a string, so the server gets two levels of JSON-in-string.
					jsonObjectTable.put("Table1", js.toString());
					jsonObjectTable.put("ConfirmFlag", 1);
					jsonObjectTable.put("CreateTime", selectedDate);
					jsonObject.put("jsonData", jsonObjectTable.toString());
					String result = client.doPost("http://" + ServerAddress_ip
							+ ":" + ServerAddress_duankou + Constants.serverAction
							+ "/DoAction", jsonObject.toString(),
							"application/json");
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("saveResult", result);
					m.setData(b);
					h.sendMessage(m);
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

	/** 异步线程扫码确认 */
	public class SaveRunnableScanOk implements Runnable {
		String barcode;
		Object obj;
		int confirmFlag;

		public SaveRunnableScanOk(String barcode, Object obj, int confirmFlag) {
			this.barcode = barcode;
			this.obj = obj;
			this.confirmFlag = confirmFlag;
		}

		@Override
		public void run() {
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONArray js = new JSONArray();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", cancelPacking_userCode);
					jsonObject.put("userPassword", password);
					jsonObject.put("sessionKey", sessionkey);
					jsonObject.put("module", "BARCODEIDNRKSCRAP");
					jsonObject.put("action", "ConfirmBarcodeIdnrkScrap");

					for (int i = 0; i < barcodeList.size(); i++) {
						JSONObject jo = new JSONObject();
						jo.put("SCRAPID", barcodeList.get(i).getScrapId());
						jo.put("IDNRK", barcodeList.get(i).getIdnrk());
						// Unlike the quantity save, this sends getMaxMengesum, the MENGESUM value
						// from the lookup.
						jo.put("MENGESUM", barcodeList.get(i).getMaxMengesum());
						js.put(jo);
					}
					JSONObject jsonObjectTable = new JSONObject();
					jsonObjectTable.put("Table1", js.toString());
					jsonObjectTable.put("ConfirmFlag", confirmFlag);
					jsonObject.put("jsonData", jsonObjectTable.toString());
					String result = client.doPost("http://" + ServerAddress_ip
							+ ":" + ServerAddress_duankou + Constants.serverAction
							+ "/DoAction", jsonObject.toString(),
							"application/json");
					Message m = new Message();
					// what 2 routes the response to the scan-save branch of h, which resets the
					// barcode field on success.
					m.what = 2;
					Bundle b = new Bundle();
					b.putString("saveResult", result);
					m.setData(b);
					h.sendMessage(m);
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
}
