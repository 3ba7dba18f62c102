/*
 * Registers a new mould or edits an existing one, keyed by a scanned or typed barcode. Each server
 * call runs on its own short-lived HandlerThread and posts a JSON envelope to the DoAction
 * endpoint: the opening dropdown load, the product model check, the work number check, the barcode
 * lookup and the save. Replies go back to the main-thread handler with codes 0 to 4, and any
 * failure goes to exceptionHandler instead. The barcode lookup switches the form between add and
 * edit mode through editFlag. productModelValid and worknoValid record whether the current entries
 * passed their checks, and save is refused until both are set.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.MouldTypeAdapter;
import com.braritra.adapter.SupplierAdapter;
import com.braritra.model.MouldTypeModel;
import com.braritra.model.SupplierModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.TimePickerInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MouldAddActivity extends Activity {

	private TextView titleTxt;
	private ImageButton backbtn;
	private TextView backtext;

	private EditText mouldBarcodeEdt;
	private TextView barcodeTxt;
	private TextView mouldStatusTxt;
	private Spinner mouldTypeSpinner;
	private Spinner supplierSpinner;
	private EditText weightEdt;
	private EditText costEdt;

	private ImageView dateSelector;
	private TextView dateTxt;
	private EditText worknoEdt;
	private EditText productModelEdt;
	private EditText groutingCountEdt;
	private EditText remarksEdt;
	private Button saveBtn;

	private List<MouldTypeModel> mouldTypeList;
	private MouldTypeAdapter mouldTypeAdapter;
	private List<SupplierModel> supplierList;
	private SupplierAdapter supplierAdapter;

	/**
	 * Stays null until the user picks a date, so the picker opens at timeMillis the first time and
	 * at the last pick after that.
	 */
	private Date mSelectedDate;
	private long timeMillis;
	private String selectedDate;
	private TimePickerInfo mTimePickerInfo;

	private String accountCode;
	private String mould_add_userCode;
	private String password;
	private String sessionkey;
	private SharedPreferences preferences;
	private WebClient client;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;

	/**
	 * Starts as the stored UserID and is replaced by USERID from a work number check or a barcode
	 * lookup; it is sent as UserID on save.
	 */
	private int userId;
	private String userCode;
	/**
	 * goodsCode and goodsId are set only by a successful product model check or barcode lookup,
	 * and the save request sends whatever they last held.
	 */
	private String goodsCode;
	private String mouldWeight;
	private String mouldCost;
	private int goodsId;
	/**
	 * True only after the server accepted the current product model. The product model watcher
	 * clears it on any edit while not in edit mode.
	 */
	private boolean productModelValid = false;
	/**
	 * True once the work number has been accepted, or set directly for the stored user code. Any
	 * user edit clears it while flag is true.
	 */
	private boolean worknoValid = false;
	/**
	 * 0 for a new mould; holds MOULDID from the barcode lookup in edit mode and is sent as MouldID
	 * on save.
	 */
	private int mouldId;
	/**
	 * True while the form shows an existing mould found by barcode. It selects SetMouldEdit over
	 * SetMouldAdd and stops product model edits from clearing productModelValid.
	 */
	private boolean editFlag = false;
	/**
	 * Snapshots of each field's text, taken in the watchers and read later by the delayed
	 * uppercase runnables.
	 */
	private String barcodeUpper;
	private String productModelUpper;
	private String workNoUpper;
	/**
	 * These are created on the main thread, so the delayed uppercase runnables they post run on
	 * the UI thread and may touch the views.
	 */
	private Handler barcodeUpperH = new Handler();
	private Handler productModelUpperH = new Handler();
	private Handler worknoUpperH = new Handler();
	// 为false时，工号输入框的下一次文本变化不做校验（程序自动填入工号时使用）
	private boolean flag = true;
	//模具条形码传入数据锁定
	private Object  obj = new Object();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mould_add);

		initView();

		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou",
				"");
		accountCode = preferences.getString("AccountCode", "");
		mould_add_userCode = preferences.getString("UserCode", "");
		// The default here is "", and Integer.parseInt throws on it, so a numeric UserID must
		// already be in the preferences before this screen opens.
		userId = Integer.parseInt(preferences.getString("UserID", ""));
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		// 默认初始化日期
		selectedDate = CommonUtil.getCurrentDate();
		dateTxt.setText(selectedDate);

		// 默认初始化工号
		worknoEdt.setText(mould_add_userCode);
		worknoValid = true;

		initDate();

		// 从服务端获取数据
		ProcessDialogUtils.showProcessDialog(this);
		thread = new HandlerThread("mouldTypeThread", 5);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		MouldTypeRunnable mouldTypeRunnable = new MouldTypeRunnable();
		mHandler.post(mouldTypeRunnable);
		// Queues a quit behind the loading task, so the worker thread ends once the task has run.
		endWorkerAfterTask();

		// Listeners are attached last, so the default text set above does not fire the watchers.
		allListeners();
	}

	/**
	 * Linear scan that returns the first list index whose id matches, or 0 when none does. Index 0
	 * is the placeholder entry, so an unknown id leaves the spinner on "please choose". Example:
	 * ids [-1, 5, 7] with mouldTypeId 7 give 2, and 9 gives 0. The list must already be loaded.
	 */
	private int getMouldTypeIndex(int mouldTypeId,
			List<MouldTypeModel> mouldTypeList) {
		int position = 0;
		for (int i = 0; i < mouldTypeList.size(); i++) {
			if (mouldTypeId == mouldTypeList.get(i).getMouldTypeId()) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Same lookup for suppliers. A missing id falls back to index 0, the placeholder entry.
	 */
	private int getSupplierIndex(int supplierId,
			List<SupplierModel> supplierList) {
		int position = 0;
		for (int i = 0; i < supplierList.size(); i++) {
			if (supplierId == supplierList.get(i).getSupplierId()) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Sets up a year-month-day picker. Its callback stores the chosen Date and shows it as
	 * yyyy-MM-dd, which is the text that save sends.
	 */
	private void initDate() {

		// 初始化时间选择器
		timeMillis = System.currentTimeMillis();
		mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
		// 循环与否
		mTimePickerInfo.setCyclic(true);
		// 设置是否可以取消
		mTimePickerInfo.setCancelable(true);
		// 设置监听 回调
		mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
			@Override
			@SuppressLint("SimpleDateFormat")
			public void onTimeSelect(Date date) {
				SimpleDateFormat dateFormater = new SimpleDateFormat(
						"yyyy-MM-dd");
				mSelectedDate = date;
				selectedDate = dateFormater.format(mSelectedDate);
				dateTxt.setText(selectedDate);
			}
		});
	}

	private void allListeners() {
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backtext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dateSelector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before any pick, the picker opens at the time captured in initDate, not at the
				// date shown from CommonUtil.getCurrentDate.
				if (mSelectedDate == null) {
					mTimePickerInfo.show(new Date(timeMillis));
				} else {
					mTimePickerInfo.show(mSelectedDate);
				}
			}
		});
		productModelEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard Go action with non-empty trimmed text starts the check and
				// consumes the event; anything else returns false and leaves default handling
				// alone.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String productModel = productModelEdt.getText()
							.toString().trim();
					if (!TextUtils.isEmpty(productModel)) {
						ProcessDialogUtils
								.showProcessDialog(MouldAddActivity.this);
						thread = new HandlerThread("productModelThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						ProductModelRunnable productModelRunnable = new ProductModelRunnable(
								productModel);
						mHandler.post(productModelRunnable);
						endWorkerAfterTask();
						return true;
					}
				}
				return false;
			}
		});
		worknoEdt.addTextChangedListener(worknoWatcher);
		productModelEdt.addTextChangedListener(productModelWatcher);
		// 分量编辑框小数位数控制
		weightEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				final double maxvalue1 = 99999.99;
				if (!weightEdt.getText().toString().equals("")) {
					if (!Formate(s.toString())) {
						weightEdt.setText("");
						return;
					} else {
						if (s.toString().contains(".")) {
							// Counts the digits after the point. Example: "1.1234567" has length 9
							// and the point at 1, so 9-1-1 = 7 > 6, and the text is cut to index
							// 8, giving "1.123456".
							if (s.length() - 1
									- s.toString()
											.indexOf(".") > 6) {
								s = s.toString().subSequence(
										0,
										s.toString()
												.indexOf(".")
												+ 7);
								weightEdt
										.setText(s);
								weightEdt.setSelection(s
										.length());
							}
						}
						// substring(0) is the whole trimmed text, so this fires only when the
						// field is exactly ".". It becomes "0." with the cursor after both
						// characters.
						if (s.toString().trim().substring(0)
								.equals(".")) {
							s = "0" + s;
							weightEdt
									.setText(s);
							weightEdt.setSelection(2);
						}

						// A leading zero must be followed by a point. Example: "05" is cut back to
						// "0", while "0.5" passes.
						if (s.toString().startsWith("0")
								&& s.toString().trim().length() > 1) {
							if (!s.toString().substring(1, 2)
									.equals(".")) {
								weightEdt
										.setText(s.subSequence(
												0, 1));
								weightEdt
										.setSelection(1);
								return;
							}
						}
						// Parses the whole field. Example: "100000" exceeds 99999.99, so it is
						// replaced by "99999.99" and a toast shows the limit.
						Double d = Double
								.valueOf(weightEdt.getText()
										.toString());
						if (d > maxvalue1) {
							weightEdt
									.setText("99999.99");
							weightEdt
									.setSelection(weightEdt
											.length());
							Toast.makeText(
									MouldAddActivity.this,
									"输入的最大值为" + maxvalue1,
									Toast.LENGTH_SHORT)
									.show();
							return;
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		worknoEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// The work number is sent untrimmed here, unlike the product model path.
					String workno = worknoEdt.getText().toString();
					if (!TextUtils.isEmpty(workno)) {
						ProcessDialogUtils
								.showProcessDialog(MouldAddActivity.this);
						thread = new HandlerThread("productModelThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						WorknoRunnable worknoRunnable = new WorknoRunnable(
								workno);
						mHandler.post(worknoRunnable);
						endWorkerAfterTask();
						return true;
					}
				}
				return false;
			}
		});
		// 成本编辑框小数位数控制
		costEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				final double maxvalue1 = 99999.99;
				if (!costEdt.getText().toString().equals("")) {
					if (!Formate(s.toString())) {
						costEdt.setText("");
						return;
					} else {
						if (s.toString().contains(".")) {
							if (s.length() - 1
									- s.toString().indexOf(".")> 6) {
								s = s.toString().subSequence(
										0,
										s.toString()
												.indexOf(".") + 7);
								costEdt.setText(s);
								costEdt.setSelection(s.length());
							}
						}
						if (s.toString().trim().substring(0).equals(".")) {
							s = "0" + s;
							costEdt.setText(s);
							costEdt.setSelection(2);
						}

						if (s.toString().startsWith("0")
								&& s.toString().trim().length() > 1) {
							if (!s.toString().substring(1, 2).equals(".")) {
								costEdt.setText(s.subSequence(0, 1));
								costEdt.setSelection(1);
								return;
							}
						}
						Double d = Double.valueOf(costEdt
								.getText().toString());
						if (d > maxvalue1) {
							costEdt.setText("99999.99");
							costEdt.setSelection(costEdt
									.length());
							Toast.makeText(MouldAddActivity.this, "输入的最大值为"
									+ maxvalue1, Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 扫描枪输入时会默认添加换行符，因此当判断到换行符时就直接调用扫描判断
		mouldBarcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				barcodeUpper = mouldBarcodeEdt.getText().toString();
				// Posts once for each lowercase letter, so the uppercase runnable may run several
				// times. Each run rewrites the newest snapshot, and its own setText posts nothing
				// more because no lowercase letters remain.
				for (int i = 0; i < barcodeUpper.length(); i++) {
					int ch = barcodeUpper.charAt(i);
					if (ch >= 'a' + 0 && ch <= 'z' + 0) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String barcode = mouldBarcodeEdt.getText().toString();
				// A scanner ends its input with "\n". The pending uppercase is cancelled, and the
				// text is trimmed and uppercased here before the lookup.
				if (barcode.endsWith("\n")) {
					barcodeUpperH.removeCallbacks(BarcodeUpperCase);
					barcode = barcode.trim().toUpperCase();
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils
								.showProcessDialog(MouldAddActivity.this);
						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
								barcode,obj);
						mHandler.post(barcodeRunnable);
						endWorkerAfterTask();
					}
				}
			}
		});
		// The typed path trims the barcode but does not uppercase it before the lookup.
		mouldBarcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String barcode = mouldBarcodeEdt.getText().toString()
							.trim();
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils
								.showProcessDialog(MouldAddActivity.this);
						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
								barcode,obj);
						mHandler.post(barcodeRunnable);
						endWorkerAfterTask();
						return true;
					}
				}
				return false;
			}
		});
		// Runs the checks in order and stops at the first failure with a toast. Only when all pass
		// does it start SaveRunnable.
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the barcode from barcodeTxt, which the lookup reply fills, not from the
				// edit box the scanner writes into; save therefore needs a finished lookup first.
				String barcode = barcodeTxt.getText().toString().trim();
				if (TextUtils.isEmpty(barcode)) {
					CustomToast.showToast(getApplicationContext(), "请输入模具条码",
							2000);
					return;
				}
				MouldTypeModel mouldTypeModel = (MouldTypeModel) mouldTypeSpinner
						.getSelectedItem();
				if (mouldTypeModel == null) {
					CustomToast.showToast(getApplicationContext(), "模具类型不能为空",
							2000);
					return;
				}
				// Index 0 of each spinner is a placeholder added in handler case 0, recognised
				// here by its display text.
				if (mouldTypeModel.getMouldTypeName().equals("请选择模具类型")) {
					CustomToast.showToast(getApplicationContext(), "请选择模具类型",
							2000);
					return;
				}
				SupplierModel supplierModel = (SupplierModel) supplierSpinner
						.getSelectedItem();
				if (supplierModel == null) {
					CustomToast.showToast(getApplicationContext(), "材料供应商不能为空",
							2000);
					return;
				}
				if (supplierModel.getSupplierName().equals("请选择供应商")) {
					CustomToast.showToast(getApplicationContext(), "请选择供应商",
							2000);
					return;
				}
				String productModel = productModelEdt.getText().toString()
						.trim();
				if (TextUtils.isEmpty(productModel)) {
					CustomToast.showToast(getApplicationContext(), "请输入产品型号",
							2000);
					return;
				}
				// The product model and work number must each have passed their server check; text
				// typed after a check clears the flag.
				if (!productModelValid) {
					CustomToast.showToast(getApplicationContext(), "请验证产品型号",
							2000);
					return;
				}
				String weight = weightEdt.getText().toString();
				if (TextUtils.isEmpty(weight)) {
					CustomToast.showToast(getApplicationContext(), "请输入重量",
							2000);
					return;
				}
				boolean formatFlag = CommonUtil.isCurrency(weight);
				if (!formatFlag) {
					CustomToast.showToast(getApplicationContext(), "重量格式不正确",
							2000);
					return;
				}
				String cost = costEdt.getText().toString();
				if (TextUtils.isEmpty(cost)) {
					CustomToast.showToast(getApplicationContext(), "请输入成本",
							2000);
					return;
				}
				if (!CommonUtil.isCurrency(cost)) {
					CustomToast.showToast(getApplicationContext(), "成本格式不正确",
							2000);
					return;
				}
				// The date goes as shown, either the default, the picker's yyyy-MM-dd, or the
				// converted date from a barcode lookup.
				String date = dateTxt.getText().toString();
				// Overwrites userCode from the field. worknoValid ties it to the value the server
				// last accepted.
				userCode = worknoEdt.getText().toString().trim();
				if (TextUtils.isEmpty(userCode)) {
					CustomToast.showToast(getApplicationContext(), "请输入生产工号",
							2000);
					return;
				}
				if (!worknoValid) {
					CustomToast.showToast(getApplicationContext(), "请验证生产工号",
							2000);
					return;
				}
				String groutingCount = groutingCountEdt.getText().toString();
				if (TextUtils.isEmpty(groutingCount)) {
					CustomToast.showToast(getApplicationContext(), "请输入标准次数",
							2000);
					return;
				}
				// Integer format check from CommonUtil; SaveRunnable later feeds the text to
				// Integer.parseInt.
				boolean groutingFormat = CommonUtil.isInteger(groutingCount);
				if (!groutingFormat) {
					CustomToast.showToast(getApplicationContext(), "标准次数格式不正确", 2000);
					return;
				}
				String remarks = remarksEdt.getText().toString().trim();

				ProcessDialogUtils.showProcessDialog(MouldAddActivity.this);
				thread = new HandlerThread("barcodeThread", 5);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				SaveRunnable saveRunnable = new SaveRunnable(barcode,
						mouldTypeModel.getMouldTypeId(),
						supplierModel.getSupplierId(), date, weight, cost,
						groutingCount, remarks);
				mHandler.post(saveRunnable);
				endWorkerAfterTask();
			}
		});
	}

	/**
	 * Shows a long toast and returns false when Double.parseDouble rejects the text. Example:
	 * "1.2.3" gives false and the caller clears the field, while "1." parses and passes.
	 */
	public boolean Formate(String s) {
		String ss = s;
		boolean isformate = true;
		try {
			Double.parseDouble(ss);

		} catch (Exception e) {
			Toast.makeText(MouldAddActivity.this, "数字格式错误，请重新输入", Toast.LENGTH_LONG).show();
			return isformate = false;
		}
		return isformate;
	}

	/**
	 * Binds the views and sets input types: a decimal keypad for weight and cost, whole numbers
	 * for the standard count, and raw text for the barcode.
	 */
	private void initView() {
		titleTxt = (TextView) findViewById(R.id.title);
		titleTxt.setText("模具新增");
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);

		mouldBarcodeEdt = (EditText) findViewById(R.id.barcode_edt);
		barcodeTxt = (TextView) findViewById(R.id.barcode_txt);
		mouldBarcodeEdt.setRawInputType(InputType.TYPE_CLASS_TEXT);
		mouldStatusTxt = (TextView) findViewById(R.id.mould_status_txt);
		mouldTypeSpinner = (Spinner) findViewById(R.id.mould_type_spinner);
		supplierSpinner = (Spinner) findViewById(R.id.material_supplier_spinner);
		weightEdt = (EditText) findViewById(R.id.weight_edt);
		weightEdt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_CLASS_NUMBER);
		costEdt = (EditText) findViewById(R.id.cost_edt);
		costEdt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_CLASS_NUMBER);
		dateSelector = (ImageView) findViewById(R.id.dateSelector);
		dateTxt = (TextView) findViewById(R.id.date_txt);
		worknoEdt = (EditText) findViewById(R.id.work_no_edt);
		productModelEdt = (EditText) findViewById(R.id.model_edt);
		groutingCountEdt = (EditText) findViewById(R.id.grouting_count_edt);
		groutingCountEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
		remarksEdt = (EditText) findViewById(R.id.memo_edt);
		saveBtn = (Button) findViewById(R.id.mould_save);

	}

	/**
	 * Schedules an uppercase rewrite, clears product model validity in add mode, and treats a
	 * trailing newline as a submit.
	 */
	private TextWatcher productModelWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			productModelUpper = productModelEdt.getText().toString();
			for (int i = 0; i < productModelUpper.length(); i++) {
				int ch = productModelUpper.charAt(i);
				if (ch >= 'a' + 0 && ch <= 'z' + 0) {
					productModelUpperH
							.postDelayed(ProductModelUpperCase, 300);
				}
			}
			
			// In edit mode the field is disabled and filled by the lookup reply. Because editFlag
			// is set before that setText, this watcher keeps productModelValid true.
			if (!editFlag) {
				productModelValid = false;
			}
		}

		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String productModel = productModelEdt.getText().toString();
			// Scanner input ends with "\n", which triggers the same product check as the Go key,
			// using the trimmed text.
			if (productModel.endsWith("\n")) {
				productModel = productModel.trim();
				if (!TextUtils.isEmpty(productModel)) {
					ProcessDialogUtils.showProcessDialog(MouldAddActivity.this);
					thread = new HandlerThread("productModelThread", 5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					ProductModelRunnable productModelRunnable = new ProductModelRunnable(
							productModel);
					mHandler.post(productModelRunnable);
					endWorkerAfterTask();
				}
			}
		}

	};

	/**
	 * Handles the work number field. flag lets the program fill the field once without losing
	 * validity or starting a check.
	 */
	private TextWatcher worknoWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			workNoUpper = worknoEdt.getText().toString();
			for (int i = 0; i < workNoUpper.length(); i++) {
				int ch = workNoUpper.charAt(i);
				if (ch >= 'a' + 0 && ch <= 'z' + 0) {
					worknoUpperH.postDelayed(WorknoUpperCase, 300);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// With flag true, any change clears worknoValid, and a trailing newline sends the
			// trimmed work number for checking. Returning after a submit leaves flag true.
			if (flag) {
				worknoValid = false;
				String workno = worknoEdt.getText().toString();
				if (workno.endsWith("\n")) {
					workno = workno.trim();
					if (!TextUtils.isEmpty(workno)) {
						ProcessDialogUtils
								.showProcessDialog(MouldAddActivity.this);
						thread = new HandlerThread("worknoThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						WorknoRunnable worknoRunnable = new WorknoRunnable(
								workno);
						mHandler.post(worknoRunnable);
						endWorkerAfterTask();
						return;
					}
				}
			}
			// Resets after a programmatic fill, so only that one change skips the check. Example:
			// case 3 sets flag false, then setText(userCode) arrives here, is skipped, and flag
			// returns to true.
			flag = true;
		}

	};

	/**
	 * Resets the configuration to defaults on each call, so fontScale goes back to 1 and text
	 * sizes ignore the system font setting.
	 */
	@Override
	public Resources getResources() {// 禁止app字体大小跟随系统字体大小调节
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	/**
	 * These are shared by every request: each one replaces them with a new worker thread and its
	 * handler.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * The quit runnable runs on the worker, so Looper.myLooper() is the worker's looper. Because
	 * the queue is FIFO, it quits only after the task posted just before it. mHandler is then
	 * cleared on the main thread.
	 */
	private void endWorkerAfterTask() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Looper.myLooper().quit();
			}
		});
		mHandler = null;
	}
	/**
	 * Looks up a barcode with GetMouldEditInfo and sends the reply and barcode as message 3.
	 */
	private class BarcodeRunnable implements Runnable {
		String barcode;
		Object object;
		public BarcodeRunnable(String barcode,Object obj) {
			this.barcode = barcode;
			this.object = obj;
		}

		@Override
		public void run() {
			// Every lookup locks the one shared obj, so lookups started close together on
			// different worker threads run one after another.
			synchronized (object) {
				client = new WebClient();
				try {
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", mould_add_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("module", "PC_Mould");
					js.put("action", "GetMouldEditInfo");
					JSONObject data = new JSONObject();
					data.put("MouldBarcode", barcode);
					// jsonData is nested as a JSON string, not an object, in this request and
					// every other one.
					js.put("jsonData", data.toString());
					String result = client.doPost(
							"http://" + ServerAddress_ip + ":"
									+ ServerAddress_duankou + Constants.serverAction +"/DoAction",
							js.toString(), "application/json");
					Message m = new Message();
					m.what = 3;
					Bundle b = new Bundle();
					b.putString("barcode", barcode);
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
	}
	/**
	 * Loads the dropdown data with GetMouldAddInit and an empty jsonData, and replies as message
	 * 0.
	 */
	private class MouldTypeRunnable implements Runnable {

		@Override
		public void run() {
			client = new WebClient();
			try {
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", mould_add_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_Mould");
				js.put("action", "GetMouldAddInit");
				js.put("jsonData", "");
				String result = client
						.doPost("http://" + ServerAddress_ip + ":"
								+ ServerAddress_duankou + Constants.serverAction +"/DoAction",
								js.toString(), "application/json");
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

	/**
	 * Checks a product model with CheckGoodsCodeOnMould and replies as message 1.
	 */
	private class ProductModelRunnable implements Runnable {
		String productModel;

		public ProductModelRunnable(String productModel) {
			this.productModel = productModel;
		}

		@Override
		public void run() {
			client = new WebClient();
			try {
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", mould_add_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_Mould");
				js.put("action", "CheckGoodsCodeOnMould");
				JSONObject data = new JSONObject();
				data.put("GoodsCode", productModel);
				js.put("jsonData", data.toString());
				String result = client
						.doPost("http://" + ServerAddress_ip + ":"
								+ ServerAddress_duankou + Constants.serverAction +"/DoAction",
								js.toString(), "application/json");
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

	/**
	 * Checks a work number with CheckUserCodeOnMould and replies as message 2.
	 */
	private class WorknoRunnable implements Runnable {
		String workno;

		public WorknoRunnable(String workno) {
			this.workno = workno;
		}

		@Override
		public void run() {
			client = new WebClient();
			try {
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", mould_add_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_Mould");
				js.put("action", "CheckUserCodeOnMould");
				JSONObject data = new JSONObject();
				data.put("UserCode", workno);
				js.put("jsonData", data.toString());
				String result = client
						.doPost("http://" + ServerAddress_ip + ":"
								+ ServerAddress_duankou + Constants.serverAction +"/DoAction",
								js.toString(), "application/json");
				Message m = new Message();
				m.what = 2;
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

	/**
	 * Carries the checked form values. The server ids and codes come from the activity fields at
	 * run time: mouldId, goodsId, goodsCode, userId and userCode.
	 */
	private class SaveRunnable implements Runnable {
		String barcode;
		int mouldTypeId;
		int supplierId;
		String productionDate;
		String weight;
		String cost;
		String groutingNum;
		String remarks;

		public SaveRunnable(String barcode, int mouldTypeId, int supplierId,
				String productionDate, String weight, String cost,
				String groutingNum, String remarks) {
			this.barcode = barcode;
			this.mouldTypeId = mouldTypeId;
			this.supplierId = supplierId;
			this.productionDate = productionDate;
			this.weight = weight;
			this.cost = cost;
			this.groutingNum = groutingNum;
			this.remarks = remarks;
		}

		@Override
		public void run() {
			client = new WebClient();
			try {
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", mould_add_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_Mould");
				// editFlag, set by the barcode lookup, decides whether this updates the mould
				// identified by MouldID or creates a new one.
				if (editFlag) {
					js.put("action", "SetMouldEdit");
				} else {
					js.put("action", "SetMouldAdd");
				}
				JSONObject data = new JSONObject();
				data.put("MouldID", mouldId);
				data.put("MouldBarcode", barcode);
				data.put("GoodsID", goodsId);
				data.put("GoodsCode", goodsCode);
				data.put("MouldType", mouldTypeId);
				data.put("MaterialSupplier", supplierId);
				data.put("ProductionDate", productionDate);
				data.put("UserID", userId);
				data.put("UserCode", userCode);

				// The field accepts 6 decimals, but the request carries 2, rounded half up.
				// Example: "12.345" becomes 12.35 and "12.344" becomes 12.34.
				BigDecimal bg = new BigDecimal(weight);
				double wei = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				data.put("Weight", wei);

				BigDecimal b = new BigDecimal(cost);
				double co = b.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				data.put("Cost", co);

				// Already checked by CommonUtil.isInteger; a value too large for int throws here
				// and is reported as a network error.
				data.put("StandardGroutingNum", Integer.parseInt(groutingNum));
				data.put("Remarks", remarks);
				js.put("jsonData", data.toString());
				String result = client
						.doPost("http://" + ServerAddress_ip + ":"
								+ ServerAddress_duankou + Constants.serverAction +"/DoAction",
								js.toString(), "application/json");
				Message m = new Message();
				m.what = 4;
				Bundle bd = new Bundle();
				bd.putString("result", result);
				m.setData(bd);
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

	/**
	 * Created on the main thread, so it runs UI updates for replies 0 to 4. Each reply is
	 * {"d":{Status, Message, Result}}, where Status 0 means success and Result is a JSON string
	 * that is parsed again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Fills both spinners, putting a placeholder with id -1 first. If an array is missing
			// or empty, no adapter is set, and save then reports that field as empty.
			case 0:
				String json = msg.getData().getString("result");
				// 关闭进度条
				ProcessDialogUtils.closeProgressDilog();
				
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject response = new JSONObject(json);
					JSONObject jobj = response.getJSONObject("d");
					int status = jobj.getInt("Status");
					String message = jobj.getString("Message");
					if (status == 0) {// 成功
						String result = jobj.optString("Result");
						JSONObject jObject = new JSONObject(result);
						JSONArray mouldTypeArray = jObject
								.optJSONArray("MouldType");
						JSONArray supplierArray = jObject
								.optJSONArray("Suppliers");
						if (mouldTypeArray != null && mouldTypeArray.length() > 0) {
							mouldTypeList = new ArrayList<MouldTypeModel>();
							MouldTypeModel mouldTypeModelTitle = new MouldTypeModel();
							mouldTypeModelTitle.setMouldTypeId(-1);
							mouldTypeModelTitle.setMouldTypeName("请选择模具类型");
							mouldTypeList.add(mouldTypeModelTitle);
							for (int i = 0; i < mouldTypeArray.length(); i++) {
								JSONObject mouldTypeObj = mouldTypeArray.optJSONObject(i);
								int mouldTypeId = mouldTypeObj.optInt("DICTIONARYID");
								String mouldTypeName = mouldTypeObj.optString("DICTIONARYVALUE");
								MouldTypeModel mouldTypeModel = new MouldTypeModel();
								mouldTypeModel.setMouldTypeId(mouldTypeId);
								mouldTypeModel.setMouldTypeName(mouldTypeName);
								mouldTypeList.add(mouldTypeModel);
							}
							mouldTypeAdapter = new MouldTypeAdapter(
									MouldAddActivity.this, mouldTypeList);
							mouldTypeSpinner.setAdapter(mouldTypeAdapter);
						}
						if (supplierArray != null && supplierArray.length() > 0) {
							supplierList = new ArrayList<SupplierModel>();
							SupplierModel supplierModelTitle = new SupplierModel();
							supplierModelTitle.setSupplierId(-1);
							supplierModelTitle.setSupplierName("请选择供应商");
							supplierList.add(supplierModelTitle);
							for (int i = 0; i < supplierArray.length(); i++) {
								JSONObject supplierObj = supplierArray.optJSONObject(i);
								int supplierId = supplierObj.optInt("SUPPLIERID");
								String supplierName = supplierObj.optString("SUPPLIERNAME");
								SupplierModel supplierModel = new SupplierModel();
								supplierModel.setSupplierId(supplierId);
								supplierModel.setSupplierName(supplierName);
								supplierList.add(supplierModel);
							}
							supplierAdapter = new SupplierAdapter(
									MouldAddActivity.this, supplierList);
							supplierSpinner.setAdapter(supplierAdapter);
						}
					} else {
						// On a non-zero Status, shows the server message in an alert through
						// CommonUtil.
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message,
								MouldAddActivity.this, null, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}
				break;
			// Product model reply. The first matching row supplies the goods id and code and fills
			// in weight and cost.
			case 1:
				String json2 = msg.getData().getString("result");
				// 关闭进度条
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject response = new JSONObject(json2);
					JSONObject jobj = response.getJSONObject("d");
					int status = jobj.getInt("Status");
					String message = jobj.getString("Message");

					if (status == 0) {// 成功
						String result = jobj.optString("Result");
						// Result is a JSON array string, and an empty array counts as not found.
						JSONArray jArray = new JSONArray(result);
						if (jArray != null && jArray.length() > 0) {
							InputMethodManager im = ((InputMethodManager) productModelEdt
									.getContext().getSystemService(
											getApplication().INPUT_METHOD_SERVICE));
							im.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							productModelValid = true;
							JSONObject jObject = (JSONObject) jArray.opt(0);
							goodsId = jObject.optInt("GOODSID");
							goodsCode = jObject.optString("GOODSCODE");
							mouldWeight = jObject.optString("MOULDWEIGHT");
							// optString returns the text "null" for a JSON null, which is replaced
							// by "0.00" so parseDouble succeeds.
							if(mouldWeight.equals("null")){
								mouldWeight = "0.00";
							}
							mouldCost = jObject.optString("MOULDCOST");
							if(mouldCost.equals("null")){
								mouldCost = "0.00";
							}
							DecimalFormat dFormat = new DecimalFormat("0.00");
							// Formats to 2 decimals. Example: MOULDWEIGHT 12.5 is shown as
							// "12.50".
							weightEdt.setText(dFormat.format(Double.parseDouble(mouldWeight)));
							costEdt.setText(dFormat.format(Double.parseDouble(mouldCost)));
						} else {
							productModelValid = false;
							// Clearing the field fires productModelWatcher, which in add mode also
							// clears productModelValid.
							productModelEdt.setText("");
						}
					} else {
						productModelValid = false;
						productModelEdt.setText("");
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message,
								MouldAddActivity.this, null, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Work number reply. A match sets worknoValid and stores USERID and USERCODE for the
			// save.
			case 2:
				String json3 = msg.getData().getString("result");
				// 关闭进度条
				ProcessDialogUtils.closeProgressDilog();

				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject response = new JSONObject(json3);
					JSONObject jobj = response.getJSONObject("d");
					int status = jobj.getInt("Status");
					String message = jobj.getString("Message");
					if (status == 0) {// 成功
						String result = jobj.optString("Result");
						JSONArray jArray = new JSONArray(result);
						if (jArray != null && jArray.length() > 0) {
							worknoValid = true;
							JSONObject jObject = (JSONObject) jArray.opt(0);
							userId = jObject.optInt("USERID");
							userCode = jObject.optString("USERCODE");
							InputMethodManager im = ((InputMethodManager) worknoEdt
									.getContext().getSystemService(
											getApplication().INPUT_METHOD_SERVICE));
							im.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						} else {
							// Clearing the field fires worknoWatcher, which with flag true also
							// clears worknoValid.
							worknoEdt.setText("");
							worknoValid = false;
						}
					} else {
						worknoEdt.setText("");
						worknoValid = false;
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message,
								MouldAddActivity.this, null, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// Barcode lookup reply. Status 0 means the barcode belongs to an existing mould, and
			// the form switches to edit mode filled from the first row. Any other status means a
			// new mould.
			case 3:
				Bundle b = msg.getData();
				String json5 = b.getString("result");
				final String barcode = b.getString("barcode");

				// 关闭进度条
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject response = new JSONObject(json5);
					JSONObject jobj = (JSONObject) response.opt("d");
					int status = jobj.optInt("Status");
					InputMethodManager im = ((InputMethodManager) mouldBarcodeEdt
							.getContext().getSystemService(
									getApplication().INPUT_METHOD_SERVICE));
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// The looked-up barcode is shown whatever the status, and save reads it from
					// here.
					barcodeTxt.setText(barcode);
					if (status == 0) {
						// These must be set before the field setText calls below. flag makes
						// worknoWatcher skip one change, and editFlag keeps productModelWatcher
						// from clearing productModelValid.
						flag = false;
						editFlag = true;
						String result = jobj.optString("Result");
						JSONArray jArray = new JSONArray(result);
						if (jArray != null && jArray.length() > 0) {
							worknoValid = true;
							productModelValid = true;

							JSONObject jObject = jArray.optJSONObject(0);
							mouldId = jObject.optInt("MOULDID");
							int mouldType = jObject.optInt("MOULDTYPE");
							// Needs the lists from case 0. An id not in a list selects the
							// placeholder at index 0.
							int mouldTypeIndex = getMouldTypeIndex(mouldType,
									mouldTypeList);
							mouldTypeSpinner.setSelection(mouldTypeIndex);
                            
							int supplierId = jObject.optInt("MATERIALSUPPLIER");
							int supplierIndex = getSupplierIndex(supplierId,
									supplierList);
							supplierSpinner.setSelection(supplierIndex);

							String date = jObject.optString("PRODUCTIONDATE");
							// Turns the server date into display text with CommonUtil; that text
							// is what save later sends.
							date = CommonUtil.commonDateConverter(date);
							dateTxt.setText(date);

							goodsId = jObject.optInt("GOODSID");
							goodsCode = jObject.optString("GOODSCODE");
							productModelEdt.setText(goodsCode);
							userId = jObject.optInt("USERID");
							userCode = jObject.optString("USERCODE");
							String mouldStatusName = jObject
									.optString("MOULDSTATUSNAME");
							mouldStatusTxt.setText(mouldStatusName);
							worknoEdt.setText(userCode);
							double weight = jObject.optDouble("WEIGHT");
							DecimalFormat df = new DecimalFormat("0.00");
							String weightStr = df.format(weight);
							weightEdt.setText(weightStr);
							double cost= jObject.optDouble("COST");
							String costStr = df.format(cost);
							costEdt.setText(costStr);
							int groutingNum = jObject.optInt("STANDARDGROUTINGNUM");
							groutingCountEdt.setText(groutingNum + "");
							String remarks = jObject.optString("REMARKS");
							// A JSON null arrives as the text "null" and is shown as an empty
							// remark.
							if(remarks.equals("null")){
								remarksEdt.setText("");
							}else{
								remarksEdt.setText(remarks);
							}
						}
						titleTxt.setText("模具编辑");
						// Locks the product model in edit mode. The else branch unlocks it and
						// resets mouldId to 0, so save adds a new mould.
						productModelEdt.setEnabled(false);
					} else {
						flag = true;
						productModelEdt.setEnabled(true);
						editFlag = false;
						titleTxt.setText("模具新增");
						mouldId = 0;
						mouldStatusTxt.setText("");
					}
					// Clearing the edit box fires the barcode watcher, but empty text has no
					// newline, so no new lookup starts.
					mouldBarcodeEdt.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Save reply. On success the barcode views reset and the form goes back to add mode,
			// while work number, date, suppliers and product model are kept.
			case 4:
				String json4 = msg.getData().getString("result");
				// 关闭进度条
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject response = new JSONObject(json4);
					JSONObject jobj = response.getJSONObject("d");
					int status = jobj.optInt("Status");
					String message = jobj.optString("Message");
					// Restores normal work number checking in case an edit-mode fill left flag
					// false.
					flag = true;
					if (status == 0) {
						CustomToast
								.showToast(getApplicationContext(), "保存成功", 2000);

						titleTxt.setText("模具新增");
						// 保存成功后重置条码相关控件，生产工号、生产日期、供应商等保留
						productModelValid = true;
						worknoValid = true;
						productModelEdt.setEnabled(true);
						mouldBarcodeEdt.setEnabled(true);
						mouldBarcodeEdt.setText("");
						mouldBarcodeEdt.setFocusable(true);
						mouldBarcodeEdt.setFocusableInTouchMode(true);
						mouldBarcodeEdt.requestFocus();
						mouldBarcodeEdt.findFocus();
						// A filter that returns null accepts every input unchanged. This replaces
						// any earlier filters on the barcode box.
						mouldBarcodeEdt.setFilters(new InputFilter[] {
								new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return null;
									}
								}
								});
						CommonUtil.playSound(getApplicationContext());
						barcodeTxt.setText("");
						mouldStatusTxt.setText("");
						// Leaves edit mode, so the next save sends SetMouldAdd unless a new lookup
						// finds an existing mould.
						editFlag = false;
					} else {
						mouldBarcodeEdt.setEnabled(true);
						mouldBarcodeEdt.setFocusable(true);
						mouldBarcodeEdt.setFocusableInTouchMode(true);
						mouldBarcodeEdt.requestFocus();
						mouldBarcodeEdt.findFocus();
						mouldBarcodeEdt.setFilters(new InputFilter[] {
								new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return null;
									}
								}
								});
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message,
								MouldAddActivity.this, null, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Receives every worker failure as code 0, closes the progress dialog and shows the message
	 * sent with it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			}
		}
	};
	/**
	 * Rewrites the field in upper case from the snapshot taken in the watcher and puts the cursor
	 * at the end. The setText fires the watcher again, but with no lowercase letters left nothing
	 * more is posted.
	 */
	Runnable BarcodeUpperCase = new Runnable() {

		@Override
		public void run() {
			mouldBarcodeEdt.setText(barcodeUpper.toUpperCase());
			mouldBarcodeEdt.setSelection(barcodeUpper.length());
		}
	};
	/**
	 * Work number version. Its setText passes through worknoWatcher, so while flag is true it
	 * clears worknoValid again.
	 */
	Runnable WorknoUpperCase = new Runnable() {

		@Override
		public void run() {
			worknoEdt.setText(workNoUpper.toUpperCase());
			worknoEdt.setSelection(workNoUpper.length());
		}
	};
	/**
	 * Product model version. In add mode its setText clears productModelValid through the watcher.
	 */
	Runnable ProductModelUpperCase = new Runnable() {

		@Override
		public void run() {
			productModelEdt.setText(productModelUpper.toUpperCase());
			productModelEdt.setSelection(productModelUpper.length());
		}
	};
}
