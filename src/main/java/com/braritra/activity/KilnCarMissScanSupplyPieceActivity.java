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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.braritra.adapter.KilnCarMissScanSupplyListMessageAdapter;
import com.braritra.adapter.KilnSpinnerAdapter;
import com.braritra.model.CartInfo;
import com.braritra.model.KilnLocation;
import com.braritra.model.KilnModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;
import com.braritra.utils.TimePickerInfo;
import com.braritra.utils.TimePickerInfo.OnTimeSelectListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are written from runnables on worker threads and read by Handlers on the main
 * thread; the obj monitor serializes only the barcode check and the save request against each
 * other.
 */
public class KilnCarMissScanSupplyPieceActivity extends Activity {

	/**
	 * Its label is rewritten to "保存(n)", where n is the number of collected barcodes; it is
	 * disabled while a save is in flight and re-enabled by handler1 or saveValidHandler.
	 */
	public Button saveBtn;
	private TextView title;
	private ListView mListView = null;
	/**
	 * Wraps the same cartlist instance, so every mutation of cartlist must be followed by
	 * notifyDataSetChanged for the list to show it.
	 */
	private KilnCarMissScanSupplyListMessageAdapter adapter;
	// 账号
	private String accountCode;
	// 工号
	private String kilncar_miss_scan_userCode;
	// 密码
	private String password;
	/**
	 * Like the account, user code and password, it is read from the "user" preferences in onCreate
	 * and copied into the body of every server request.
	 */
	private String sessionkey;
	/**
	 * Bound to the main looper; used only to defer the upper-casing of the kiln code by 300 ms
	 * after a lowercase letter is typed.
	 */
	private Handler kilnH = new Handler();
	// 小写转大写
	private Handler barcodeUpperH = new Handler();

	// 子线程的handler
	private Handler mHandler = null;

	/**
	 * ip地址
	 */
	private String serverAddress_ip;
	/**
	 * 端口号
	 */
	private String serverAddress_port;
	// 流程名称
	private String procedureName;

	/**
	 * Each runnable creates a fresh instance and assigns it here just before its request, so the
	 * field holds whichever worker ran last.
	 */
	private WebClient client;
	private EditText barcodeEdt;

	/**
	 * Its trimmed text is appended directly to the kiln code to form the car code sent in the car
	 * check, for example kiln "K1" and car "023" give "K1023".
	 */
	private EditText kilncarno;
	private EditText kilnEdt;
	// 装车时间
	private TextView loadCarDateTv;
	// 工号
	private TextView worknoTv;

	// 时间选择器
	private TimePickerInfo mTimePickerInfo;
	// 时间
	private long timeMillis;
	/**
	 * Stays null until the user picks a date; until then the picker opens on timeMillis captured
	 * in initDate.
	 */
	private Date mSelectedDate; // 选中的时间
	// 验证结果
	private boolean barcodevalid;
	/**
	 * Set from the restored preference in onCreate or by kilnIsbnRunnable after a successful
	 * lookup; batch generation and batch checking refuse to run while it is false.
	 */
	private boolean kilnvalid;
	/**
	 * Set by KilncarnoRunnable on the worker thread and cleared after a successful save; the save
	 * and batch flows show a toast instead of proceeding while it is false.
	 */
	protected boolean kilncarnovalid;
	/**
	 * True only after the server accepts a batch number; cleared after a successful save or when a
	 * batch check fails.
	 */
	private boolean sinteringBatchNoValid;

	/**
	 * Reset to 0 after a successful save; the car id actually sent to the server is the string
	 * kilinCarId.
	 */
	private int kilncarId = 0;
	// 窑车Id
	private String kilinCarId;
	/**
	 * Snapshot of the field text taken in onTextChanged; KilnCodeUpperCase reads it when it runs,
	 * not when it was posted.
	 */
	private String kilnUpper;
	private String barcodeUpper;
	// 日期
	protected String selectedDate;
	// 日历控件
	private ImageView loadCarDateIv;
	// 窑车位置
	private Spinner cartLocSpin;
	// 烧成批次号
	private EditText sinteringBatchEdt;
	// 二课生成
	private Button sinteringBatchBtn;

	/**
	 * Last kiln code read from the field; kilnIsbnRunnable reads it on its worker thread to find
	 * the matching kiln.
	 */
	private String kilncode1;
	protected String kiln;
	private ImageButton backBtn;
	private TextView backtxt;

	/**
	 * Filled by kilnlocHandler from the location dictionary and used as the spinner's backing
	 * list.
	 */
	private List<KilnLocation> kilnlocationList = new ArrayList<KilnLocation>();
	/**
	 * kilnIsbnRunnable appends every kiln returned by the server on each run and then searches
	 * this list for kilncode1.
	 */
	private List<KilnModel> kilncodeList = new ArrayList<KilnModel>();
	private KilnSpinnerAdapter cartlocationAdapter = null;
	/**
	 * Accepted barcodes, newest first; emptied when a new car number is submitted and after a
	 * successful save.
	 */
	private List<CartInfo> cartlist = new ArrayList<CartInfo>();

	private CartInfo info = null;
	/**
	 * Written only by SinteringBatchNoRunnable after the server accepts the number, and sent as
	 * KilnCarBatchNo by SaveRunnable.
	 */
	private String batchNo;

	/**
	 * Restored from the "kiln" preferences or set by kilnIsbnRunnable, and sent as KilnID in the
	 * batch check.
	 */
	private String kilnId = "";
	private SharedPreferences kilnshare;

	// 窑车流程Id
	private int procedureId;
	private SharedPreferences preferences;
	/**
	 * Monitor shared by BarcodeRunnable and SaveRunnable so that a barcode check and a save
	 * running on different HandlerThreads do not issue their requests at the same time.
	 */
	private Object obj = new Object();
	/**
	 * Most recently started worker for the barcode, car, batch and save requests; it is replaced
	 * on each request, and the older thread is reached only through the handlers that quit
	 * mHandler's looper.
	 */
	private HandlerThread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Views are bound and listeners attached before the preferences are read, so the restored
		// kiln code is written into an already wired field.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kiln_car_miss_scan_supply_piece);
		initView();
		initDate();
		allListeners();

		// The launching intent must carry extras, or getExtras() returns null and this throws; a
		// missing "proId" key yields 0.
		procedureId = getIntent().getExtras().getInt("proId");
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		kilncar_miss_scan_userCode = preferences.getString("UserCode", "");
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		procedureName = preferences.getString("functionName", "");
		kilnshare = getSharedPreferences("kiln", Context.MODE_PRIVATE);
		// The saved code counts as validated without a new server check, so a user who reopens the
		// screen can go straight to the car number.
		String kilncode2 = kilnshare.getString("kilncode", "").toUpperCase();
		 kilnId = kilnshare.getString("kilnId", "");
		if (!TextUtils.isEmpty(kilncode2)) {
			kilnEdt.setText(kilncode2);
			kilnvalid = true;
		}
		worknoTv.setText(kilncar_miss_scan_userCode);
		// 默认日期控件值为当前时间
		selectedDate = CommonUtil.getCurrentDate();
		// The load date defaults to today and is reset to today after each successful save.
		loadCarDateTv.setText(selectedDate);
		
		// 开启进度条对话框
		ProcessDialogUtils.showProcessDialog(
				KilnCarMissScanSupplyPieceActivity.this);
		
		// 获取窑车位置
		HandlerThread thread = new HandlerThread("KilncarLocThread",
				Thread.NORM_PRIORITY);
		// The location fetch gets its own HandlerThread; kilncarLocationRunnable quits that looper
		// after posting a successful result, and on failure exceptionHandler case 2 quits whatever
		// looper mHandler holds then.
		thread.start();
		mHandler = new Handler(thread.getLooper());
		mHandler.post(kilncarLocationRunnable);
		
		
		// 显示流程名字
		title.setText(procedureName);
		// 初始化条码的长度
		CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
	}

	/**
	 * Binds the toolbar views and inflates the form header, which scrolls with the barcode list
	 * because it is added as a list header.
	 */
	private void initView() {
		saveBtn = (Button) findViewById(R.id.saveBtn);
		mListView = (ListView) findViewById(R.id.barcode_listview);
		title = (TextView) findViewById(R.id.title);

		// 添加头布局
		View head = View.inflate(this, R.layout.kiln_car_miss_scan_supply_head_view, null);
		worknoTv = (TextView) head.findViewById(R.id.worknoTv);
		// 窑炉编码
		kilnEdt = (EditText) head.findViewById(R.id.kilnEdt);
		// 窑车号
		kilncarno = (EditText) head.findViewById(R.id.cartnoEdt);
		// setRawInputType only selects a numeric keyboard; it does not change which characters the
		// field accepts.
		kilncarno.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		// 装车日期
		loadCarDateTv = (TextView) head.findViewById(R.id.tvLoadCarDate);
		loadCarDateIv = (ImageView) head.findViewById(R.id.dateselector);
		// 烧成批次号
		sinteringBatchEdt = (EditText) head.findViewById(R.id.sinteringBatchEdt);
		// 二课生成
		sinteringBatchBtn = (Button) head.findViewById(R.id.sinteringBatchBtn);
		// 窑车位置
		cartLocSpin = (Spinner) head.findViewById(R.id.cartlocSpin);
		// 条码
		barcodeEdt = (EditText) head.findViewById(R.id.barcodeEdt);
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		
		backBtn = (ImageButton) findViewById(R.id.left_img);
		backtxt = (TextView) findViewById(R.id.back);

		// 调用适配器
		mListView.addHeaderView(head);
		adapter = new KilnCarMissScanSupplyListMessageAdapter(this, cartlist);
		mListView.setAdapter(adapter);
	}

	/**
	 * Captures the current time once and wires the date picker, whose callback stores the picked
	 * Date and shows it as yyyy-MM-dd.
	 */
	private void initDate() {
		// 当前时间
		timeMillis = System.currentTimeMillis();
		// 时间选择器控制控件，前台日期选择框点击，显示选择器
		mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
		// 控制时间是否循环
		mTimePickerInfo.setCyclic(true);
		mTimePickerInfo.setCancelable(true);
		// 时间选择后回调
		mTimePickerInfo.setOnTimeSelectListener(new OnTimeSelectListener() {
			@SuppressLint("SimpleDateFormat")
			public void onTimeSelect(Date date) {
				SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
				mSelectedDate = date;
				// The pattern zero-pads month and day, so month 3 day 5 prints as "-03-05" in the
				// shown text that the batch number later reads.
				selectedDate = dateFormater.format(mSelectedDate);
				// 在控件上显示选择的时间
				loadCarDateTv.setText(selectedDate);
			}
		});
	}

	/**
	 * Wires every listener; validation of kiln code, car number, batch number and barcodes happens
	 * here before work is handed to worker threads.
	 */
	private void allListeners() {
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		backtxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 保存按钮单击事件
		saveBtn.setOnClickListener(new OnClickListener() {
			// Runs its checks in a fixed order: kiln code text, car number text, car validated,
			// batch text, batch validated, then a non-empty cartlist; the first one that fails
			// shows its toast and stops. kilnvalid is not consulted here.
			public void onClick(View v) {
				 // 窑炉编码
				 String kilncode1 = kilnEdt.getText().toString();
				 if (TextUtils.isEmpty(kilncode1)) {
				 CustomToast.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
				 "窑炉编码不能为空", 2000);
				 }else {
				// 窑车号
				String kilnCarNumber = kilncarno.getText().toString();
				if (TextUtils.isEmpty(kilnCarNumber)) {
					CustomToast
							.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
									"窑炉车号不能为空", 2000);
					kilncarno.setFocusable(true);
					kilncarno.requestFocus();
				} else {
					if (!kilncarnovalid) {
						CustomToast
								.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
										"请在窑炉车号输入框内按回车键验证窑炉车号",
										2000);
						kilncarno.setFocusable(true);
						kilncarno.requestFocus();
					} else {
						//烧成批次号
						String sinteringBatchNo = sinteringBatchEdt.getText().toString().trim();
						if (TextUtils.isEmpty(sinteringBatchNo)) {
							CustomToast.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(), "烧成批次号不能为空",
									2000);
						}else {
							if (!sinteringBatchNoValid) {
								CustomToast.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(), "请在烧成批次号输入框内按回车键验证烧成批次号",
										2000);
							}else {
								if (cartlist != null
										&& cartlist.size() != 0) {
									
									// The progress dialog opens before the enabled check, and
									// handler1 or saveValidHandler closes it when the save
									// returns.
									ProcessDialogUtils.showProcessDialog(
											KilnCarMissScanSupplyPieceActivity.this);
									// A disabled button means a save is already in flight, so no
									// second request is posted.
									if (!saveBtn.isEnabled()) {
									}else {
										saveBtn.setEnabled(false);
										
										// Replacing mHandler lets handler1 and saveValidHandler
										// quit this save thread's looper when the result arrives.
										thread = new HandlerThread("SaveThread",
												Thread.NORM_PRIORITY);
										thread.start();
										mHandler = new Handler(thread.getLooper());
										SaveRunnable saveRunnable = new SaveRunnable(obj);
										mHandler.post(saveRunnable);
									}
										
									
								} else {
									CustomToast.showToast(
											KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
											"没有可提交的窑车数据",
											2000);
								}
							}
						}
					}
				}
			  }
			}
		});

		// 装车日期
		loadCarDateIv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reopens the picker on the last chosen date, or on the time captured in initDate
				// if none was chosen yet.
				if (mSelectedDate == null) {
					mTimePickerInfo.show(new Date(timeMillis));
				} else {
					mTimePickerInfo.show(mSelectedDate);
				}
			}
		});

		// 窑炉编码
		kilnEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText e = (EditText) v;
				// kilncode1 is refreshed on both gaining and losing focus, but only losing focus
				// with non-empty text starts a lookup.
				kilncode1 = e.getText().toString().trim();
				if (!hasFocus) {
					// 验证窑炉编码是否存在
					if (!TextUtils.isEmpty(kilncode1)) {
						// This thread is not stored in mHandler; kilnIsbnRunnable quits its own
						// looper in its finally block.
						HandlerThread kilnThread = new HandlerThread("kilncarnoThread",
								Thread.NORM_PRIORITY);
						kilnThread.start();
						new Handler(kilnThread.getLooper()).post(kilnIsbnRunnable);
					}
				}
			}
		});
		kilnEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Scans for ASCII 97 to 122 ('a' to 'z'). Each lowercase character posts one
				// delayed rewrite, so "k1a" posts once and "ab" twice. The rewrite runs setText,
				// which re-enters this watcher, but the upper-cased text posts nothing, so the
				// cycle ends.
				kilnUpper = kilnEdt.getText().toString();
				for (int i = 0; i < kilnUpper.length(); i++) {
					if (kilnUpper.charAt(i) + 0 >= 97
							&& kilnUpper.charAt(i) + 0 <= 122) {
						kilnH.postDelayed(KilnCodeUpperCase, 300);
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

		// 窑车号
		kilncarno.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME "next" action triggers the car check; returning false below lets
				// the default focus move still happen.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					kiln = kilncarno.getText().toString().trim();

					kilncode1 = kilnEdt.getText().toString();
					// The car code is the kiln code followed by the car number, for example "K1"
					// and "023" give "K1023".
					String CarNo = kilncode1 + kiln;
					if (cartlist != null && cartlist.size() > 0) {
						// Barcodes collected for a previous car are dropped before the new car is
						// checked, so they cannot be saved under the new one.
						cartlist.removeAll(cartlist);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

					}
					if (!TextUtils.isEmpty(kiln)
							&& !TextUtils.isEmpty(kilncode1)) {
						
						// 开启进度条对话框
						ProcessDialogUtils
								.showProcessDialog(KilnCarMissScanSupplyPieceActivity.this);
						
						
						// Replacing mHandler means handler case 4 and exceptionHandler stop this
						// car-check thread, since they quit whatever looper mHandler holds when
						// the result arrives.
						thread = null;
						thread = new HandlerThread("kilncarnoThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());

						KilncarnoRunnable kilncarnoRunnable = new KilncarnoRunnable(
								CarNo);
						mHandler.post(kilncarnoRunnable);

					}

				}
				return false;
			}
		});
		
		// 二课生成
		sinteringBatchBtn.setOnClickListener(new OnClickListener() {
			// Builds the batch number from the form and posts it for checking, provided the kiln
			// code and car number have already been validated.
			public void onClick(View v) {
				// This local shadows the batchNo field; the field changes only after the server
				// accepts the generated value.
				String batchNo = sinteringBatchEdt.getText().toString();
				kilncode1 = kilnEdt.getText().toString();
				// 窑车号
				kiln = kilncarno.getText().toString().trim();
				// 装车时间
				selectedDate = loadCarDateTv.getText().toString().trim();
				if (!TextUtils.isEmpty(kilncode1)&&!TextUtils.isEmpty(kiln)&&!TextUtils.isEmpty(selectedDate)&&!TextUtils.isEmpty(batchNo)) {
					
					if (!kilnvalid) {
						CustomToast
						.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
								"请验证窑炉编码",
								2000);
					}else if (!kilncarnovalid) {
						CustomToast
						.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
								"请验证窑炉车号",
								2000);
					}else {
	                  // 批次号补足三位
	                  if (Integer.parseInt(batchNo)<10) {
	                     	batchNo = "00" + batchNo;
					  }else if (Integer.parseInt(batchNo)>=10&&Integer.parseInt(batchNo)<100) {
						batchNo = "0" + batchNo;
					  }
	                  // Format is kiln#kiln+car#date#sequence, for example "K1#K1023#" followed by
	                  // the date from CommonUtil.dateFormatConverter, then "#007".
	                  String sinteringBatchNo = kilncode1+"#"+kilncode1+kiln+"#"+CommonUtil.dateFormatConverter(selectedDate)+"#"+batchNo;
					  thread = null;
						thread = new HandlerThread("batchNoThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());

						SinteringBatchNoRunnable sinteringRunnable = new SinteringBatchNoRunnable(sinteringBatchNo);
						mHandler.post(sinteringRunnable);
					}
				}

			}
		});
		
		//烧成批次号验证
		sinteringBatchEdt.setOnEditorActionListener(new OnEditorActionListener() {
			// Same build and check as the generate button, triggered by the IME "go" action;
			// returning true on the validation toasts consumes the action.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String batchNo = sinteringBatchEdt.getText().toString();
					kilncode1 = kilnEdt.getText().toString();
					// 窑车号
					kiln = kilncarno.getText().toString().trim();
					// 装车时间
					selectedDate = loadCarDateTv.getText().toString().trim();
					if (!TextUtils.isEmpty(kilncode1)&&!TextUtils.isEmpty(kiln)&&!TextUtils.isEmpty(selectedDate)&&!TextUtils.isEmpty(batchNo)) {
						
						if (!kilnvalid) {
							CustomToast
							.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
									"请验证窑炉编码",
									2000);
							return true;
						}else if (!kilncarnovalid) {
							CustomToast
							.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
									"请验证窑炉车号",
									2000);
							return true;
						}else {
		                  // 批次号补足三位
		                  if (Integer.parseInt(batchNo)<10) {
		                     	batchNo = "00" + batchNo;
						  }else if (Integer.parseInt(batchNo)>=10&&Integer.parseInt(batchNo)<100) {
							batchNo = "0" + batchNo;
						  }
		                  String sinteringBatchNo = kilncode1+"#"+kilncode1+kiln+"#"+CommonUtil.dateFormatConverter(selectedDate)+"#"+batchNo;
						  thread = null;
							thread = new HandlerThread("batchNoThread",
									Thread.NORM_PRIORITY);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());

							SinteringBatchNoRunnable sinteringRunnable = new SinteringBatchNoRunnable(sinteringBatchNo);
							mHandler.post(sinteringRunnable);
						}
					}

				}
				return false;
			}
		});

		// Handles scanner input: a barcode arrives as text ending in a newline, which
		// afterTextChanged detects.
		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same lowercase scan and delayed rewrite as the kiln field; BarcodeUpperCase
				// re-enters this watcher, but it posts no further rewrite once the text is
				// uppercase.
				barcodeUpper = barcodeEdt.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if (barcodeUpper.charAt(i) + 0 >= 97
							&& barcodeUpper.charAt(i) + 0 <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only text containing "\n" counts as a finished scan; the trimmed text without
				// the newline is the barcode.
				if (barcodeEdt.getText().toString().contains("\n")) {
					final String barcode = barcodeEdt.getText().toString().trim();
					if (TextUtils.isEmpty(barcode)) {
						CustomToast
								.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
										"条码不能为空", 2000);
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						// A filter that returns null accepts every edit; it replaces the blocking
						// filter installed while a check runs, and the call below then restores
						// the length filter.
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
						CommonUtil.BarcodeMaxLength(barcodeEdt,
								50);
					} else {
						if (cartlist.size() > 0) {
							// A true result is treated as a duplicate: the field is reset and no
							// request is sent.
							boolean b = Removeduplicate.removeBarCode(barcode,
									cartlist);
							if (b) {
								ProcessDialogUtils.closeProgressDilog();
								barcodeEdt.setEnabled(true);
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();
								barcodeEdt.findFocus();
								barcodeEdt
										.setFilters(new InputFilter[] { new InputFilter() {
											public CharSequence filter(
													CharSequence source,
													int start, int end,
													Spanned dest, int dstart,
													int dend) {
												return null;
											}
										} });
								CommonUtil.BarcodeMaxLength(barcodeEdt,
										50);
								CommonUtil.setDefault(
										2,
										KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
								CustomToast
										.showToast(
												KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
												"条码" + barcode + "重复", 2000);
								return;
							}
						}
						// 开启进度条对话框
						ProcessDialogUtils
								.showProcessDialog(KilnCarMissScanSupplyPieceActivity.this);

						// 校验期间禁止输入
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						// While the check runs this filter rejects any insertion by returning "",
						// and turns any deletion (empty source) into a re-insertion of the deleted
						// text, so the field content cannot change.
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						// Replacing mHandler lets h or exceptionHandler quit this thread's looper
						// when the check completes.
						thread = new HandlerThread("BarCoderThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
								barcode, obj);
						mHandler.post(barcodeRunnable);
					}

				}
			}
		});

		// Keyboard path for the same barcode check, triggered by the IME "go" action; it returns
		// true when it handles an empty or duplicate barcode itself.
		barcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					final String barcode = barcodeEdt.getText().toString()
							.trim();
					if (TextUtils.isEmpty(barcode)) {
						CustomToast
								.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
										"条码不能为空", 2000);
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
						CommonUtil.BarcodeMaxLength(barcodeEdt,
								50);
						return true;
					} else {
						if (cartlist.size() > 0) {
							boolean b = Removeduplicate.removeBarCode(barcode,
									cartlist);
							if (b) {
								ProcessDialogUtils.closeProgressDilog();
								barcodeEdt.setEnabled(true);
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();
								barcodeEdt.findFocus();
								barcodeEdt
										.setFilters(new InputFilter[] { new InputFilter() {
											public CharSequence filter(
													CharSequence source,
													int start, int end,
													Spanned dest, int dstart,
													int dend) {
												return null;
											}
										} });
								CommonUtil.BarcodeMaxLength(barcodeEdt,
										50);
								CommonUtil.setDefault(
										2,
										KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
								CustomToast
										.showToast(
												KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
												"条码" + barcode + "重复", 2000);
								return true;
							}
						}
						// 开启进度条对话框
						ProcessDialogUtils
								.showProcessDialog(KilnCarMissScanSupplyPieceActivity.this);

						// 校验期间禁止输入
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						thread = new HandlerThread("BarCoderThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
								barcode, obj);
						mHandler.post(barcodeRunnable);
					}
				}
				return false;
			}
		});
	}

	// 校验条码是否合法
	private class BarcodeRunnable implements Runnable {
		String barcode;
		Object obj;

		public BarcodeRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.obj = obj;
		}

		@Override
		public void run() {
			// Holding obj for the whole request makes a barcode check wait for a running save
			// holding the same monitor, and the reverse.
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", kilncar_miss_scan_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("procedureID", procedureId);
					js.put("barcode", barcode);
					String result = client.doPost("http://" + serverAddress_ip
							+ ":" + serverAddress_port + Constants.serverAction
							+ "/CheckBarcode", js.toString(),
							"application/json");
					Message m = new Message();
					m.what = 1;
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

	// 验证窑车信息
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle b = msg.getData();
				String json = b.getString("barcodeResult");
				String code = b.getString("barcode");
				// 关闭进度条对话框
				ProcessDialogUtils.closeProgressDilog();
				try {
					// 获取窑车信息
					JSONObject j = new JSONObject(json);
					// getJSONObject throws JSONException when "d" is missing, which the catch
					// below turns into stopping the worker and resetting the field.
					JSONObject js = j.getJSONObject("d");
					int status = js.optInt("Status");
					String message = js.optString("Message");
					if (status == 0) {
						String result = js.optString("Result");
						// Result is itself a JSON array encoded as a string, so it is parsed a
						// second time; only its first element is read.
						JSONArray ja = new JSONArray(result);
						JSONObject jobj = ja.optJSONObject(0);
						String errmsg = jobj.optString("out_errMsg");
						String missFlag = jobj.optString("out_missFlag");
						if (errmsg.equals("")) {
							info = new CartInfo();
							info.setBarcode(code);
							String goodscode = jobj.optString("out_goodsCode");
							info.setProductionCode(goodscode);
							String trademarkName = jobj
									.optString("out_logoName");
							info.setTrademarkName(trademarkName);
							barcodevalid = true;
							// The position is taken from the spinner when the check returns, so
							// each barcode records the location selected at that moment; with no
							// selection the key and value stay unset.
							KilnLocation kl = (KilnLocation) cartLocSpin
									.getSelectedItem();
							
							if (kl != null) {
								info.setKilnCarKey(kl.getKilnCarKey());
								info.setKilnCarValue(kl.getKilnCarValue());
							}

							// The duplicate test is repeated here, just before insertion, against
							// the current list.
							if (cartlist.size() > 0
									&& Removeduplicate.removeBarCode(code,
											cartlist)) {
								// 关闭进度条对话框
								ProcessDialogUtils.closeProgressDilog();
								// 重复
								barcodeEdt.setEnabled(true);
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();
								barcodeEdt.findFocus();
								barcodeEdt
										.setFilters(new InputFilter[] { new InputFilter() {
											public CharSequence filter(
													CharSequence source,
													int start, int end,
													Spanned dest, int dstart,
													int dend) {
												return null;
											}
										} });
								CommonUtil.BarcodeMaxLength(barcodeEdt,
										50);
								CommonUtil.setDefault(
										2,
										KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
								CustomToast
										.showToast(
												KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
												"条码" + code + "重复", 2000);
							} else {
								// Inserting at index 0 keeps the newest barcode at the top of the
								// list.
								cartlist.add(0, info);
								if (adapter == null) {
									adapter = new KilnCarMissScanSupplyListMessageAdapter(
											KilnCarMissScanSupplyPieceActivity.this,
											cartlist);
									mListView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								saveBtn.setText("保存(" + cartlist.size() + ")");
								// 可编辑
								barcodeEdt.setEnabled(true);
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();
								barcodeEdt.findFocus();
								barcodeEdt
										.setFilters(new InputFilter[] { new InputFilter() {
											public CharSequence filter(
													CharSequence source,
													int start, int end,
													Spanned dest, int dstart,
													int dend) {
												return null;
											}
										} });
								CommonUtil.BarcodeMaxLength(barcodeEdt,
										50);
								InputMethodManager im = (InputMethodManager) barcodeEdt
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								im.hideSoftInputFromWindow(getCurrentFocus()
										.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
								// Stops the HandlerThread that ran this check by quitting the
								// looper of the current mHandler.
								if (mHandler != null) {
									mHandler.removeCallbacksAndMessages(null);
									mHandler.getLooper().quit();
								}
							}
						} else {
							barcodevalid = false;
							// A missFlag of "0" only shows an alert; any other flag opens
							// MissingScanActivity with the message and flag, using request code
							// 101.
							if (missFlag.equals("0")) {
								CommonUtil
										.setDefault(
												2,
												KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
								CommonUtil.showBarCodeAlertDialog(status,
										errmsg,
										KilnCarMissScanSupplyPieceActivity.this,
										barcodeEdt, null, null);
							} else {
								// 传送errmsg
								Intent intent = new Intent();
								Bundle b1 = new Bundle();
								b1.putString("msg", errmsg);
								b1.putString("missingFlag", missFlag);
								intent.putExtras(b1);
								// 跳转至扫描补件页面
								intent.setClass(
										KilnCarMissScanSupplyPieceActivity.this,
										MissingScanActivity.class);
								// The field is unlocked before the other activity starts, so it
								// accepts input when this screen returns.
								resetBarcodeEdt();
								// 添加回调
								startActivityForResult(intent, 101);
							}
						}
					} else {
						// A non-zero Status from the server marks the barcode invalid and shows
						// the server's message in an alert dialog.
						barcodevalid = false;
						CommonUtil
								.showBarCodeAlertDialog(
										status,
										message,
										KilnCarMissScanSupplyPieceActivity.this,
										barcodeEdt, null, null);
						CommonUtil.setDefault(
								2,
								KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// 结束线程
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					resetBarcodeEdt();
				}
				break;
			}
		}
	};

	/**
	 * Sends the combined car code to DoAction as CheckKilnCar. On Status 0 it stores Result as
	 * kilinCarId and signals handler with 4; otherwise it clears the flag and sends status and
	 * message to exceptionHandler as 3; any exception becomes exceptionHandler 2.
	 */
	private class KilncarnoRunnable implements Runnable {
		String kilncarNo;

		public KilncarnoRunnable(String kilncarNo) {
			this.kilncarNo = kilncarNo;
		}

		@Override
		public void run() {
			// 验证窑车号
			 try {
				 client = new WebClient();
				 JSONObject js = new JSONObject();
				 js.put("accountCode", accountCode);
				 js.put("userCode", kilncar_miss_scan_userCode);
				 js.put("userPassword", password);
				 js.put("sessionKey", sessionkey);
				 js.put("module", "F_PM_0504");
				 js.put("action", "CheckKilnCar");
				 									
				 JSONObject data = new JSONObject();
				 data.put("KilnCarCode", kilncarNo);
				 data.put("ProcedureID", procedureId);
				 // jsonData is sent as a serialized string rather than a nested object, so the
				 // server receives the inner JSON as escaped text.
				 js.put("jsonData", data.toString());
		
				 String result = client.doPost("http://" + serverAddress_ip + ":"
				 + serverAddress_port + Constants.serverAction
				 + "/DoAction", js.toString(),
				 "application/json"); 
				 JSONObject j = new JSONObject(result); 
				 // If "d" is absent, opt returns null and the next line throws, which the catch
				 // reports as a network error.
				 JSONObject jo = (JSONObject) j.opt("d"); 
				 int status = jo.optInt("Status");
				 String message = jo.optString("Message"); 
				 if (status == 0) {
				 kilinCarId = jo.optString("Result");
				 kilncarnovalid = true; 
				 handler.sendEmptyMessage(4); 
				 } else {
				 kilncarnovalid = false;
				 Message m4 = new Message();
				 m4.what = 3; Bundle b4 = new Bundle();
				 b4.putInt("status", status); 
				 b4.putString("message", message);
				 m4.setData(b4);
				 exceptionHandler.sendMessage(m4); 
				 } 
				 } catch (Exception e) {
				 e.printStackTrace(); 
				 Message m4 = new Message();
				 m4.what = 2; Bundle b4 = new Bundle(); b4.putString("message", "网络连接异常");
				 m4.setData(b4); exceptionHandler.sendMessage(m4);
				 }
				
		}
	}

	/**
	 * Main-thread results for the kiln and car checks, selected by what: 2 and 3 report a failed
	 * kiln lookup and clear the kiln field, 4 locks the kiln and car fields after a valid car, and
	 * 5 locks the form after a valid batch so that only barcodes can be entered.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// 关闭进度条对话框
				ProcessDialogUtils.closeProgressDilog();
				String message1 = msg.getData().getString("message");
				CommonUtil.setDefault(2,
						KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
				CustomToast.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
						message1, 2000);
				// Clearing the text re-enters the kiln TextWatcher, but the empty text posts no
				// rewrite.
				kilnEdt.setText("");
				kilnEdt.setFocusable(true);
				kilnEdt.requestFocus();
				break;
			case 3:
				// 关闭进度条对话框
				ProcessDialogUtils.closeProgressDilog();
				Bundle b2 = msg.getData();
				int status2 = b2.getInt("status");
				String message2 = b2.getString("message");
				CommonUtil.setDefault(2,
						KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
				CommonUtil.showAlertDialog(status2, message2,
						KilnCarMissScanSupplyPieceActivity.this);
				kilnEdt.setText("");
				kilnEdt.setFocusable(true);
				kilnEdt.requestFocus();
				break;
			case 4:
				// 关闭进度条对话框
				ProcessDialogUtils.closeProgressDilog();
				// 结束线程
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// kilncarnovalid was set on the worker thread before this message was sent, so it
				// is true whenever case 4 arrives from KilncarnoRunnable.
				if (kilncarnovalid) {
					kilnEdt.setEnabled(false);
					kilncarno.setEnabled(false);
				}

				sinteringBatchEdt.setFocusable(true);
				sinteringBatchEdt.requestFocus();
				sinteringBatchEdt.findFocus();

				break;
			case 5:
				// 关闭进度条对话框
				ProcessDialogUtils.closeProgressDilog();
				// 结束线程
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// The date picker icon is disabled too, because a changed load date would no
				// longer match the checked batch number.
				if (sinteringBatchNoValid) {
					kilnEdt.setEnabled(false);
					kilncarno.setEnabled(false);
					sinteringBatchEdt.setEnabled(false);
					loadCarDateIv.setEnabled(false);
					barcodeEdt.setFocusable(true);
					barcodeEdt.requestFocus();
					barcodeEdt.findFocus();
				}
				break;
			}
		}
	};
	// 保存条码信息
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle b = msg.getData();
				String json = b.getString("saveKilnResult");
				// 关闭进度条对话框
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				
				// 结束线程
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject j = new JSONObject(json);
					JSONObject jobj = j.getJSONObject("d");
					int status = jobj.optInt("Status");
					String message = jobj.optString("Message");
					if (status == 0) {
						// The kiln code text and kilnvalid are left alone, so the next car can
						// reuse the same kiln without another lookup.
						kilncarId = 0;
						sinteringBatchNoValid = false;
						kilncarnovalid = false;
						CustomToast
								.showToast(
										KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
										"上传成功", 2000);
						CommonUtil
								.playSound(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
						kilnEdt.setEnabled(true);
						kilnEdt.setFocusable(true);
						kilnEdt.setFocusableInTouchMode(true);

						kilncarno.setEnabled(true);
						kilncarno.setText("");
						kilncarno.setFocusable(true);
						kilncarno.setFocusableInTouchMode(true);
						kilncarno.requestFocus();
						kilncarno.findFocus();
						
						sinteringBatchEdt.setEnabled(true);
						sinteringBatchEdt.setText("");
						sinteringBatchEdt.setFocusable(true);
						sinteringBatchEdt.setFocusableInTouchMode(true);
						// 默认日期控件值为当前时间
						selectedDate = CommonUtil
								.getCurrentDate();
						loadCarDateTv.setText(selectedDate);
						loadCarDateIv.setEnabled(true);
						

						if (cartlist != null && cartlist.size() > 0) {
							// 清空窑车表
							cartlist.removeAll(cartlist);
							// After emptying, this label reads "保存(0)".
							saveBtn.setText("保存(" + cartlist.size() + ")");
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					} else {
						
						CommonUtil
						.setDefault(
								2,
								KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(
								status,
								message,
								KilnCarMissScanSupplyPieceActivity.this,
								barcodeEdt, null, null);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	/**
	 * Builds one SetKilnCarMissing request that carries the validated batch number and, for each
	 * listed barcode, its position as a number; the response goes to handler1 and any exception to
	 * saveValidHandler.
	 */
	private class SaveRunnable implements Runnable {
		Object obj;

		public SaveRunnable(Object obj) {
			this.obj = obj;
		}

		@Override
		public void run() {
			// Holds the monitor shared with BarcodeRunnable for the whole upload.
			synchronized (obj) {
				try {

					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", kilncar_miss_scan_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("module", "F_PM_0504");
					js.put("action", "SetKilnCarMissing");

					JSONObject data = new JSONObject();
					data.put("KilnCarBatchNo", batchNo);

					JSONArray ja = new JSONArray();
					for (CartInfo entity : cartlist) {
						JSONObject jo = new JSONObject();
						// The key was produced by String.valueOf(optDouble(...)) in
						// kilnlocHandler, so an id of 12 is stored as "12.0" and parsed back here
						// to 12.0.
						jo.put("KilnCarPosition",
								Double.parseDouble(entity.getKilnCarKey()));
						jo.put("Barcode", entity.getBarcode());
						ja.put(jo);
					}
					data.put("CarData", ja);
					// As in the car check, the payload with the CarData array is sent as one
					// serialized string under jsonData.
					js.put("jsonData", data.toString());

					String result = client.doPost("http://" + serverAddress_ip
							+ ":" + serverAddress_port + Constants.serverAction
							+ "/DoAction", js.toString(), "application/json");
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("saveKilnResult", result);
					m.setData(b);
					handler1.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					saveValidHandler.sendMessage(m);
				}

			}
		}
	}

	// 验证窑炉编码是否存在
	private Runnable kilnIsbnRunnable = new Runnable() {
		@Override
		public void run() {
			client = new WebClient();
			try {
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", kilncar_miss_scan_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				// 获取所有的窑炉
				String result = client.doPost("http://" + serverAddress_ip + ":"
						+ serverAddress_port + Constants.serverAction
						+ "/GetAllKilntInfo", js.toString(), "application/json");
				JSONObject j = new JSONObject(result);
				JSONObject j1 = (JSONObject) j.opt("d");
				int status = j1.optInt("Status");
				String message = j1.optString("Message");
				if (status == 0) {
					String result1 = j1.optString("Result");
					JSONArray jarray = new JSONArray(result1);
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jo = (JSONObject) jarray.opt(i);
						KilnModel kilnModel = new KilnModel();
						// This kilnId is a loop local that ends with the loop, so the later
						// assignment inside the match branch writes the activity field.
						String kilnId = jo.optString("KILNID");
						String kilncode = jo.optString("KILNCODE");
						kilnModel.setKilinId(kilnId);
						kilnModel.setKilinCode(kilncode);
						kilncodeList.add(kilnModel);
					}
					KilnModel kilnModel = CommonUtil.GetKilncode(kilncode1, kilncodeList);

					if (kilnModel != null) {
						kilnvalid = true;
						kilnId = kilnModel.getKilinId();
						SharedPreferences.Editor editor = kilnshare.edit();
						editor.putString("kilncode", kilncode1);
						editor.putString("kilnId", kilnId);
						// commit writes the preferences synchronously on this worker thread before
						// it returns.
						editor.commit();
					} else {
						kilnvalid = false;
						Message m = new Message();
						m.what = 2;
						Bundle b = new Bundle();
						b.putString("message", "窑炉编码不正确");
						m.setData(b);
						handler.sendMessage(m);

					}

				} else {
					Message m = new Message();
					m.what = 3;
					Bundle b = new Bundle();
					b.putInt("status", status);
					b.putString("message", message);
					m.setData(b);
					handler.sendMessage(m);

				}
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 2;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				handler.sendMessage(m);
			} finally {
				// Runs on the kilnThread started by the focus listener, so myLooper() is that
				// thread's looper and quitting it ends the thread whatever the outcome.
				Looper.myLooper().quit();
			}
		}
	};

	// 获取窑车位置
	private Runnable kilncarLocationRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", kilncar_miss_scan_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("dicType", "TPC003");
				String result = client.doPost("http://" + serverAddress_ip + ":"
						+ serverAddress_port + Constants.serverAction
						+ "/GetDataDictionaryByType", js.toString(),
						"application/json");
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("kilnLocResult", result);
				m.setData(b);
				kilnlocHandler.sendMessage(m);
				Looper.myLooper().quit();
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 2;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);

			}
		}
	};

	/**
	 * Turns the dictionary result into KilnLocation items, each with a key from DICTIONARYID (3
	 * becomes "3.0") and a display value from DICTIONARYVALUE; it also closes the dialog opened in
	 * onCreate.
	 */
	Handler kilnlocHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String json = msg.getData().getString("kilnLocResult");
				// 关闭进度条对话框
				ProcessDialogUtils.closeProgressDilog();
				try {

					JSONObject j = new JSONObject(json);
					JSONObject jobj = j.getJSONObject("d");
					int status = jobj.optInt("Status");
					String message = jobj.optString("Message");
					if (status == 0) {
						String result = jobj.optString("Result");
						JSONArray jarray = new JSONArray(result);
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject j1 = jarray.optJSONObject(i);
							KilnLocation loc = new KilnLocation();
							loc.setKilnCarKey(String.valueOf(j1
									.optDouble("DICTIONARYID")));
							loc.setKilnCarValue(j1.optString("DICTIONARYVALUE"));
							kilnlocationList.add(loc);
							// The adapter is rebuilt and reassigned on every element, so the
							// spinner ends up on an adapter covering the full list after the last
							// one.
							cartlocationAdapter = new KilnSpinnerAdapter(
									KilnCarMissScanSupplyPieceActivity.this,
									kilnlocationList);
							cartLocSpin.setAdapter(cartlocationAdapter);
							cartLocSpin.setPrompt("请选择窑车位置");
						}
					} else {
						CommonUtil
								.setDefault(
										2,
										KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
						CommonUtil.showAlertDialog(
								status,
								message,
								KilnCarMissScanSupplyPieceActivity.this);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	// 异常信息Handler
	private Handler exceptionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 关闭进度条对话框
				ProcessDialogUtils.closeProgressDilog();
				// 结束线程
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2,
						KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
				CustomToast.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
						message, 2000);

				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				break;
			case 1:
				// 关闭进度条对话框
				ProcessDialogUtils.closeProgressDilog();
				// 结束线程
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message1 = msg.getData().getString("message");
				CommonUtil.setDefault(2,
						KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
				CustomToast.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
						message1, 2000);

				kilnEdt.setEnabled(true);
				kilnEdt.setFocusable(true);
				kilnEdt.setFocusableInTouchMode(true);

				kilncarno.setEnabled(true);
				kilncarno.setText("");
				kilncarno.setFocusable(true);
				kilncarno.setFocusableInTouchMode(true);
				// Installs an accept-all filter on the car field, replacing any filters it had.
				kilncarno.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });

				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);

				break;
			case 2:
				// 关闭进度条对话框
				ProcessDialogUtils.closeProgressDilog();
				// 结束线程
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message2 = msg.getData().getString("message");
				CommonUtil.setDefault(2,
						KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
				CustomToast.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
						message2, 2000);
				break;
			case 3:
				// 关闭进度条对话框
				ProcessDialogUtils.closeProgressDilog();
				// 结束线程
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// The kiln field is re-enabled so that a different kiln can be entered before the
				// car is checked again.
				kilnEdt.setEnabled(true);

				kilncarno.setEnabled(true);
				kilncarno.setText("");
				kilncarno.setFocusable(true);
				kilncarno.requestFocus();
				Bundle b4 = msg.getData();
				int status4 = b4.getInt("status");
				String message4 = b4.getString("message");
				CommonUtil.setDefault(2,
						KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
				CommonUtil.showAlertDialog(status4, message4,
						KilnCarMissScanSupplyPieceActivity.this);
				break;
				
			case 4:
				// 关闭进度条对话框
				ProcessDialogUtils.closeProgressDilog();
				// 结束线程
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				kilnEdt.setEnabled(true);

				kilncarno.setEnabled(true);
				// Clearing the batch text means the user must enter or generate a new one;
				// sinteringBatchNoValid was already cleared by the runnable.
				sinteringBatchEdt.setFocusable(true);
				sinteringBatchEdt.setText("");
				sinteringBatchEdt.requestFocus();
				sinteringBatchEdt.findFocus();
				Bundle b5 = msg.getData();
				int status5 = b5.getInt("status");
				String message5 = b5.getString("message");
				
				CommonUtil.setDefault(2,
						KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
				CommonUtil.showAlertDialog(status5, message5,
						KilnCarMissScanSupplyPieceActivity.this);
				break;

			}
		}
	};

	/**
	 * Handles an exception during upload: it re-enables the button and keeps the list, so the same
	 * barcodes can be submitted again.
	 */
	Handler saveValidHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 关闭进度条对话框
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				// 结束线程
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// 获取提示信息
				String message = msg.getData().getString("message");
				CommonUtil
						.setDefault(2,
								KilnCarMissScanSupplyPieceActivity.this.getApplicationContext());
				CustomToast.showToast(KilnCarMissScanSupplyPieceActivity.this.getApplicationContext(),
						message, 2000);
				break;
			}
		}
	};
	// 恢复条码输入框
	private void resetBarcodeEdt() {
		barcodeEdt.setEnabled(true);
		barcodeEdt.setText("");
		barcodeEdt.setFocusable(true);
		barcodeEdt.setFocusableInTouchMode(true);
		barcodeEdt.requestFocus();
		barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		} });
		CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
	}

	// 条码小写转大写
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};
	// 窑炉编码小写转大写
	Runnable KilnCodeUpperCase = new Runnable() {
		@Override
		public void run() {
			kilnEdt.setText(kilnUpper.toUpperCase());
			kilnEdt.setSelection(kilnUpper.length());
		}
	};
	
	// 烧成批次号验证
	private class SinteringBatchNoRunnable implements Runnable {
		String sintertingBatchNo;

		public SinteringBatchNoRunnable(String sintertingBatchNo) {
			this.sintertingBatchNo = sintertingBatchNo;
		}

		@Override
		public void run() {
			try {
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", kilncar_miss_scan_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "F_PM_0504");
				js.put("action", "CheckKilnCarBatchNo");				
				JSONObject data = new JSONObject();
				data.put("KilnID", kilnId);
				// kilinCarId is the Result returned by the car check, so this request relies on
				// that check having succeeded first.
				data.put("KilnCarID", kilinCarId);
				// ProcedureID is sent as a string here, while the car check sends it as an int.
				data.put("ProcedureID", String.valueOf(procedureId));
				data.put("KilnCarBatchNo", sintertingBatchNo);
				js.put("jsonData", data.toString());

				String result = client.doPost("http://" + serverAddress_ip + ":"
						+ serverAddress_port + Constants.serverAction
						+ "/DoAction", js.toString(), "application/json");
				JSONObject j = new JSONObject(result);
				JSONObject jo = (JSONObject) j.opt("d");
				int status = jo.optInt("Status");
				String message = jo.optString("Message");
				if (status == 0) {
					batchNo = sintertingBatchNo;
					sinteringBatchNoValid = true;
					handler.sendEmptyMessage(5);
				} else {
					sinteringBatchNoValid = false;
					Message m4 = new Message();
					m4.what = 4;
					Bundle b4 = new Bundle();
					b4.putInt("status", status);
					b4.putString("message", message);
					m4.setData(b4);
					exceptionHandler.sendMessage(m4);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sinteringBatchNoValid = false;
				Message m4 = new Message();
				m4.what = 2;
				Bundle b4 = new Bundle();
				b4.putString("message", "网络连接异常");
				m4.setData(b4);
				exceptionHandler.sendMessage(m4);

			}
		}
	}
}
