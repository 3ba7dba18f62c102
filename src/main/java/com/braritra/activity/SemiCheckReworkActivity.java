/*
 * Registers the rework of a semi-finished product, identified by its scanned or typed barcode. A
 * confirmed barcode locks the input and starts BarcodeRunnable on a fresh HandlerThread. That
 * runnable chains server calls for product details, any existing rework record, rework procedures,
 * defect numbers and defect positions, then signals the main-thread handler to fill the views and
 * spinners. Defects are collected through RecordSemiCheckReworkBugActivity and its static
 * productBugList, which this activity reads, empties and edits. Saving runs SaveRunnable, which
 * posts the whole list and sends the reply to handler case 2. Failures go to exceptionHandler,
 * which unlocks the barcode input.
 */
package com.braritra.activity;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.BugLocationSpinnerAdapter;
import com.braritra.adapter.BugNoSpinnerAdapter;
import com.braritra.adapter.ReworkProcedureSpinnerAdapter;
import com.braritra.adapter.SemiCheckReworkAdapter;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.model.SemiCheckDefectInfo;
import com.braritra.model.WorkNo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *@description (半成品返修页面)
 */
public class SemiCheckReworkActivity extends Activity {
	/**
	 * Null until a barcode check first returns status 0, and the record-bug button refuses to open
	 * while it is null. It is assigned before the goods-info call, so it is non-null even when
	 * later calls fail. Nothing shown resets it to null afterwards, so it keeps the last product
	 * after a save.
	 */
	private ProductionInfo productionInfo;
	/**
	 * Written by the procedure spinner listener once flag is set, and by BarcodeRunnable in edit
	 * mode from the saved record. The handler reads it only to restore the spinner selection for
	 * an edited record.
	 */
	private ReworkProcedureInfo reworkProcedureInfo;
	private DefectNo defectNo;
	private DefectLocation location;
	/**
	 * Rebuilt by BarcodeRunnable with a placeholder entry at index 0, followed by server rows
	 * whose VALUEFLAG is "1". It is replaced only when the server array is non-empty; otherwise
	 * the old list, possibly emptied, stays in place.
	 */
	private List<DefectNo> defectnolist;
	private List<SemiCheckDefectInfo> defectInfoList;
	/**
	 * Built the same way as defectnolist: a placeholder first, then only the active positions, and
	 * replaced only when the server returns rows.
	 */
	private List<DefectLocation> defectLocationList;
	/**
	 * Rebuilt whenever the procedure call succeeds, with the placeholder entry first even when the
	 * returned Table is empty. Because of that entry, the handler always gets a list of at least
	 * one item.
	 */
	private List<ReworkProcedureInfo> reworkProcedureList;
	/**
	 * A new instance is created before every request. This field is written from the background
	 * threads.
	 */
	private WebClient client;
	private SharedPreferences preferences;
	/**
	 * The account, user, password and session values are read once in onCreate and copied into the
	 * body of every request.
	 */
	private String accountCode;
	private String semicheckRework_userCode;
	private String password;
	private String sessionkey;
	private String serverAddress_ip;
	private String serverAddress_port;
	/**
	 * Set to "new" when the barcode check returns data id 0, and to "update" when the id is
	 * greater than 0. SaveRunnable uses it to choose between AddSemiRework and EditSemiRework. It
	 * stays null until the first successful check.
	 */
	private String editFlag;
	private boolean defectnovalid;
	private boolean defectlocationvalid;

	private TextView titleTxtView;
	private TextView backTxtView; // 返回
	private ImageView ivStatistics;
	private TextView worknoTxtView; // 工号
	private EditText barcodeEdt; // 条码
	private TextView productCodeTxtView; // 产品编码
	private TextView logoNameTxtView; // 品牌名称
	private TextView groutingCodeTxtView; // 灌浆单号
	private TextView mouldCodeTxtView; // 胎具编码
	private TextView groutingNumTxtView; // 灌浆数量
	private TextView groutingDateTxtView;// 灌浆日期
	private Spinner bugnoSpinner; // 缺陷号
	private BugNoSpinnerAdapter bugnoSpinnerAdpater;
	private Spinner bugLocationSpinner;// 缺陷位置
	private BugLocationSpinnerAdapter bugLocSpinnerAdapter;
	private Button recordBugBtn; // 记录缺陷
	private Button saveBtn; // 保存
	private SwipeListView reworkLstView; // 返修记录
	private SemiCheckReworkAdapter adapter;
	private Spinner reworkProcedureSpinner;// 返修工序
	private ReworkProcedureSpinnerAdapter reworkProcedureAdapter;
	/**
	 * True only in new mode. The first real choice of a rework procedure then opens the
	 * defect-number spinner once and clears this flag.
	 */
	private boolean autoClickFlag;
	/**
	 * Lets the procedure listener skip the first onItemSelected call, which a Spinner fires for
	 * its initial position after an adapter is set. It is reset to false on each new barcode and
	 * after each save, so the automatic call is skipped again.
	 */
	private boolean flag = false;
	/**
	 * Created during field initialisation on the main thread, so the delayed uppercase rewrite
	 * runs on the UI thread.
	 */
	private Handler barcodeUpperH = new Handler();
	private String barcodeUpper;
	/**
	 * Rewrites the field in upper case and moves the cursor to the end; for example "ab12" becomes
	 * "AB12" with the cursor at 4. The rewrite fires the text watcher again, but the new text has
	 * no lowercase letters, so nothing is queued a second time.
	 */
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the stored login and server settings, binds the views, then attaches the
		// listeners. initView must run first because both the title setup and AllListeners use the
		// view fields.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_semi_check_rework);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		semicheckRework_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		initView();
		titleTxtView.setText("返修登记");
		worknoTxtView.setText(semicheckRework_userCode);
		AllListeners();
	}

	private void initView() {
		// 标题
		titleTxtView = (TextView) findViewById(R.id.title);
		// 返回
		backTxtView = (TextView) findViewById(R.id.back);
		// 工号
		worknoTxtView = (TextView) findViewById(R.id.user_code);
		// 条码
		barcodeEdt = (EditText) findViewById(R.id.edtBarcode);
		// Requests a numeric keyboard layout without changing the view's own text handling.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		// 返修工序
		reworkProcedureSpinner = (Spinner) findViewById(R.id.reworkProcedure);
		// 产品编码
		productCodeTxtView = (TextView) findViewById(R.id.check_product_code);
		// 品牌名称
		logoNameTxtView = (TextView) findViewById(R.id.trademarkName);
		// 缺陷号
		bugnoSpinner = (Spinner) findViewById(R.id.bugnoSpinner);
		// 记录缺陷
		recordBugBtn = (Button) findViewById(R.id.check_record_bug);
		// 保存
		saveBtn = (Button) findViewById(R.id.check_save);
		// 返修记录
		reworkLstView = (SwipeListView) findViewById(R.id.listview);
		// 灌浆单号
		groutingCodeTxtView = (TextView) findViewById(R.id.grouting_code);
		// 胎具编码
		mouldCodeTxtView = (TextView) findViewById(R.id.mould_code);
		// 灌浆数量
		groutingNumTxtView = (TextView) findViewById(R.id.grouting_num);
		// 灌浆日期
		groutingDateTxtView = (TextView) findViewById(R.id.grouting_date);
		// 缺陷位置
		bugLocationSpinner = (Spinner) findViewById(R.id.bugLocSpinner);
		// 缺陷统计
		ivStatistics = (ImageView) findViewById(R.id.setting_collect);
		// Shows the statistics icon in the title bar; its click opens the statistics screen.
		ivStatistics.setVisibility(View.VISIBLE);
	}

	private void AllListeners() {
		// Attaches every view listener, covering back, save, record defect, barcode entry and both
		// spinner chains. It is called once from onCreate.
		ivStatistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SemiCheckReworkActivity.this, SemiCheckReworkStatisticsActivity.class);
				startActivity(intent);
			}
		});
		// 返回
		backTxtView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// productBugList is static, so it outlives this activity. Emptying it here means
				// the next visit starts with no defects from this product.
				if (RecordSemiCheckReworkBugActivity.productBugList != null
						&& RecordSemiCheckReworkBugActivity.productBugList.size() > 0)
					RecordSemiCheckReworkBugActivity.productBugList
							.removeAll(RecordSemiCheckReworkBugActivity.productBugList);
				SemiCheckReworkActivity.this.finish();
			}
		});

		// 保存
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Scanner input can end with a line break, so the text is trimmed and every "\n"
				// removed; for example "A1\n" becomes "A1".
				String barcode = barcodeEdt.getText().toString();
				if (barcode.contains("\n"))
					barcode = barcode.trim().replaceAll("\\n", "");
				if (TextUtils.isEmpty(barcode)) {
					CustomToast.showToast(getApplicationContext(), "产品条码不能为空", 2000);
				} else {
					// The placeholder entry blocks saving. When no adapter has been set,
					// getSelectedItem is null; that passes this check and SaveRunnable then omits
					// ReworkProcedureID.
					ReworkProcedureInfo procedureInfo = (ReworkProcedureInfo) reworkProcedureSpinner
							.getSelectedItem();
					if (procedureInfo != null && procedureInfo.getReworkProcedureName().equals("请选择返修工序")) {
						CustomToast.showToast(getApplicationContext(), "请选择返修工序", 2000);
					} else {
						if (RecordSemiCheckReworkBugActivity.productBugList == null
								|| RecordSemiCheckReworkBugActivity.productBugList.size() == 0) {
							CustomToast.showToast(getApplicationContext(), "缺陷记录不能为空", 2000);
						} else {
							// Counts entries whose valueFlag is 0. If every entry has valueFlag 0
							// there is nothing to submit; for example, three entries all at 0 show
							// the toast, while one entry at 1 out of three goes on to save.
							int size = 0;
							for (int i = 0; i < RecordSemiCheckReworkBugActivity.productBugList.size(); i++) {
								SemiCheckDefectInfo defectInfo = RecordSemiCheckReworkBugActivity.productBugList.get(i);
								if (defectInfo.getValueFlag() == 0)
									size++;
							}
							if (size == RecordSemiCheckReworkBugActivity.productBugList.size()) {
								CustomToast.showToast(getApplicationContext(), "没有可提交的缺陷记录", 2000);
							} else {
								// The save button is disabled so a second tap cannot start a
								// second save while this one runs. Handler case 2 or
								// exceptionHandler case 0 enables it again.
								ProcessDialogUtils.showProcessDialog(SemiCheckReworkActivity.this);
								saveBtn.setEnabled(false);
								thread = null;
								// Each save gets its own thread at priority 5. Whichever handler
								// receives the outcome quits its looper through mHandler.
								thread = new HandlerThread("saveThread", 5);
								thread.start();
								mHandler = new Handler(thread.getLooper());

								SaveRunnable saveRunnable = new SaveRunnable(procedureInfo, barcode);
								mHandler.post(saveRunnable);
							}
						}
					}
				}
			}
		});

		// 记录缺陷
		recordBugBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Defects can be recorded only after a barcode check has set productionInfo.
				if (productionInfo == null) {
					Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Both spinners must hold a real selection; a null item or the placeholder
					// prompt stops here with a toast.
					DefectNo defectNo = (DefectNo) bugnoSpinner.getSelectedItem();
					if (defectNo == null) {
						Toast.makeText(getApplicationContext(), "缺陷号不能为空", Toast.LENGTH_SHORT).show();
					} else if (defectNo.getDefectName().equals("请选择缺陷号")) {
						Toast.makeText(getApplicationContext(), "缺陷号不能为空", Toast.LENGTH_SHORT).show();
					} else {
						DefectLocation defectLocation = (DefectLocation) bugLocationSpinner.getSelectedItem();
						if (defectLocation == null) {
							Toast.makeText(getApplicationContext(), "缺陷位置不能为空", Toast.LENGTH_SHORT).show();
						} else if (defectLocation.getDefectPositionName().equals("请选择缺陷位置")) {
							Toast.makeText(getApplicationContext(), "缺陷位置不能为空", Toast.LENGTH_SHORT).show();
						} else {
							String barcode = barcodeEdt.getText().toString();
							if (barcode.contains("\n"))
								barcode = barcode.trim().replaceAll("\\n", "");
							Intent intent = new Intent();
							Bundle b = new Bundle();
							b.putString("barcode", barcode);
							b.putSerializable("defectNo", defectNo);
							b.putSerializable("defectLocation", defectLocation);
							intent.putExtras(b);
							intent.setClass(SemiCheckReworkActivity.this, RecordSemiCheckReworkBugActivity.class);
							// Request code 100 pairs with onActivityResult, which acts only on
							// result code 101.
							SemiCheckReworkActivity.this.startActivityForResult(intent, 100);
						}
					}
				}
			}
		});

		// 产品条码加监听器
		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				// Keyboard path for typed barcodes, on the Go action. Returning true consumes
				// every editor action, not only Go.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					final String code = barcodeEdt.getText().toString().trim();
					if (!TextUtils.isEmpty(code)) {
						ProcessDialogUtils.showProcessDialog(SemiCheckReworkActivity.this);
						// Shows the save button and resets the spinner-skip flag and the record
						// button for the new product.
						saveBtn.setVisibility(View.VISIBLE);
						flag = false;
						recordBugBtn.setEnabled(true);
						// 清空所有相关显示内容
						productCodeTxtView.setText("");
						logoNameTxtView.setText("");
						groutingCodeTxtView.setText("");
						mouldCodeTxtView.setText("");
						groutingNumTxtView.setText("");
						groutingDateTxtView.setText("");
						// Each list is emptied in place, so its current adapter shows nothing. The
						// spinners stay disabled until handler case 0 sets fresh adapters. The
						// lists are cleared only when a selection exists, which requires an
						// adapter with items.
						if (reworkProcedureSpinner.getSelectedItem() != null) {
							reworkProcedureList.removeAll(reworkProcedureList);
							if (reworkProcedureAdapter != null)
								reworkProcedureAdapter.notifyDataSetChanged();
							reworkProcedureSpinner.setEnabled(false);
						}
						if (bugnoSpinner.getSelectedItem() != null) {
							defectnolist.removeAll(defectnolist);
							if (bugnoSpinnerAdpater != null)
								bugnoSpinnerAdpater.notifyDataSetChanged();
							bugnoSpinner.setEnabled(false);
						}
						if (bugLocationSpinner.getSelectedItem() != null) {
							defectLocationList.removeAll(defectLocationList);
							if (bugLocSpinnerAdapter != null)
								bugLocSpinnerAdapter.notifyDataSetChanged();
							bugLocationSpinner.setEnabled(false);
						}
						// Clears the shared defect list and resets the count on the save button.
						// This runs only when the defect adapter exists.
						if (adapter != null) {
							RecordSemiCheckReworkBugActivity.productBugList
									.removeAll(RecordSemiCheckReworkBugActivity.productBugList);
							saveBtn.setText("保存(" + RecordSemiCheckReworkBugActivity.productBugList.size() + ")");
							adapter.notifyDataSetChanged();
						}

						// Locks the field for the duration of the load. The filter returns "" for
						// any insertion, and for a deletion it returns the replaced text itself,
						// so the contents cannot change.
						barcodeEdt.setEnabled(false);
						// 取消条码输入框焦点
						barcodeEdt.setFocusable(false);
						// 屏蔽软键盘即将输入的数据
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									int dstart, int dend) {
								return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
							}
						} });

						// A new thread and looper is created for this lookup. mHandler is
						// overwritten, and the result handlers quit the looper it points to.
						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());

						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(code);
						mHandler.post(barcodeRunnable);
					}
				}
				return true;
			}
		});

		// 缺陷号加监听
		bugnoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Picking a real defect number opens the location spinner straight away, so both
				// choices can be made in one pass.
				if (parent != null) {
					// 获取选择的缺陷号对象
					DefectNo defectNo = (DefectNo) parent.getItemAtPosition(position);
					if (defectNo != null && !defectNo.getDefectName().equals("请选择缺陷号")) {
						bugLocationSpinner.performClick();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 返修工序加监听器
		reworkProcedureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (parent != null) {
					// The first call after a new adapter only sets flag. Later calls store the
					// chosen procedure, and in new mode the first of these also opens the
					// defect-number spinner.
					if (flag) {
						reworkProcedureInfo = (ReworkProcedureInfo) parent.getItemAtPosition(position);
						flag = false;
						if (editFlag.equals("new") && autoClickFlag) {
							autoClickFlag = false;
							bugnoSpinner.performClick();
						}
					}
					flag = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 条码加监听器
		barcodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Codes 97 to 122 are the ASCII lowercase letters. The rewrite is queued once per
				// lowercase character, so "ab1" queues two runs 300 ms ahead, and each run writes
				// the current text in upper case.
				barcodeUpper = barcodeEdt.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if (barcodeUpper.charAt(i) + 0 >= 97 && barcodeUpper.charAt(i) + 0 <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Scanner path, triggered when the text holds a line break. It repeats the
				// keyboard path's reset, except for the save-button visibility and record-button
				// changes, and first cancels any pending uppercase rewrite so it cannot write into
				// the locked field.
				if (barcodeEdt.getText().toString().contains("\n")) {
					barcodeUpperH.removeCallbacks(BarcodeUpperCase);
					final String code = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
					ProcessDialogUtils.showProcessDialog(SemiCheckReworkActivity.this);
					// 清空所有相关显示内容
					productCodeTxtView.setText("");
					logoNameTxtView.setText("");
					groutingCodeTxtView.setText("");
					mouldCodeTxtView.setText("");
					groutingNumTxtView.setText("");
					groutingDateTxtView.setText("");
					if (reworkProcedureSpinner.getSelectedItem() != null) {
						reworkProcedureList.removeAll(reworkProcedureList);
						if (reworkProcedureAdapter != null)
							reworkProcedureAdapter.notifyDataSetChanged();
						reworkProcedureSpinner.setEnabled(false);
					}
					if (bugnoSpinner.getSelectedItem() != null) {
						defectnolist.removeAll(defectnolist);
						if (bugnoSpinnerAdpater != null)
							bugnoSpinnerAdpater.notifyDataSetChanged();
						bugnoSpinner.setEnabled(false);
					}
					if (bugLocationSpinner.getSelectedItem() != null) {
						defectLocationList.removeAll(defectLocationList);
						if (bugLocSpinnerAdapter != null)
							bugLocSpinnerAdapter.notifyDataSetChanged();
						bugLocationSpinner.setEnabled(false);
					}
					if (adapter != null) {
						RecordSemiCheckReworkBugActivity.productBugList
								.removeAll(RecordSemiCheckReworkBugActivity.productBugList);
						saveBtn.setText("保存(" + RecordSemiCheckReworkBugActivity.productBugList.size() + ")");
						adapter.notifyDataSetChanged();
					}

					flag = false;
					barcodeEdt.setEnabled(false);
					// 取消条码输入框焦点
					barcodeEdt.setFocusable(false);
					// 屏蔽软键盘即将输入的数据
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
								int dend) {
							return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
						}
					} });

					// Same single-use background thread as in the keyboard path.
					thread = new HandlerThread("barcodeThread", 5);
					thread.start();
					mHandler = new Handler(thread.getLooper());

					BarcodeRunnable barcodeRunnable = new BarcodeRunnable(code);
					mHandler.post(barcodeRunnable);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs only for the record-defect request (100) returning result code 101. It also needs a
		// non-empty shared list; then it updates the count and creates the list adapter on first
		// use.
		if (requestCode == 100) {
			if (resultCode == 101) {
				if (RecordSemiCheckReworkBugActivity.productBugList != null
						&& RecordSemiCheckReworkBugActivity.productBugList.size() > 0) {
					saveBtn.setText("保存(" + RecordSemiCheckReworkBugActivity.productBugList.size() + ")");
					if (adapter == null) {
						adapter = new SemiCheckReworkAdapter(this, reworkLstView.getRightViewWidth());
						reworkLstView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// The swipe-delete listener is attached again on every return. Only entries
					// with valueFlag 1 can be removed. The child index is relative to the first
					// visible row; for example, position 7 with first visible 5 deletes child 2.
					adapter.setOnRightItemClickListener(new SemiCheckReworkAdapter.onRightItemClickListener() {
						@Override
						public void onRightItemClick(View v, int position) {
							SemiCheckDefectInfo defectInfo = RecordSemiCheckReworkBugActivity.productBugList.get(position);
							if (defectInfo.getValueFlag() == 1) {
								reworkLstView.deleteItem(reworkLstView.getChildAt(position - reworkLstView.getFirstVisiblePosition()));
								RecordSemiCheckReworkBugActivity.productBugList.remove(position);
								saveBtn.setText("保存(" + RecordSemiCheckReworkBugActivity.productBugList.size() + ")");
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getApplicationContext(), "此条缺陷不能删除", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Holds the background thread for the current lookup or save, and a handler on its looper.
	 * Both are replaced for each operation and stopped by whichever handler processes its outcome.
	 */
	private HandlerThread thread;
	private Handler mHandler;

	/**
	 * 获取产品相关信息
	 */
	private class BarcodeRunnable implements Runnable {
		String barcode;

		public BarcodeRunnable(String barcode) {
			this.barcode = barcode;
		}

		@Override
		public void run() {
			// 根据条码信息，加载品牌名称、工序
			try {
				// First call: CheckSemiReworkBarcode through DoAction, with the bare barcode as
				// jsonData.
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", semicheckRework_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "SemiRework");
				js.put("action", "CheckSemiReworkBarcode");
				js.put("jsonData", barcode);
				String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port
						+ Constants.serverAction + "/DoAction", js.toString(), "application/json");
				// Each reply wraps Status, Message and Result inside "d". If "d" is missing,
				// optJSONObject returns null, and the following optInt throws into the catch block
				// below.
				JSONObject jobj = new JSONObject(result);
				JSONObject obj1 = jobj.optJSONObject("d");
				int status = obj1.optInt("Status");
				String message = obj1.optString("Message");
				String result1 = obj1.optString("Result");
				if (status == 0) {
					// On success Result is an integer record id; non-numeric text throws
					// NumberFormatException and ends in the catch block.
					int dataId = Integer.parseInt(result1);
					productionInfo = new ProductionInfo();
					client = null;
					client = new WebClient();
					JSONObject js16 = new JSONObject();
					js16.put("accountCode", accountCode);
					js16.put("userCode", semicheckRework_userCode);
					js16.put("userPassword", password);
					js16.put("sessionKey", sessionkey);
					js16.put("barcode", barcode);
					// The goods lookup uses its own endpoint rather than DoAction, and sends the
					// barcode as a plain field.
					String result16 = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port
							+ Constants.serverAction + "/GetGoodsInfoBybarcode", js16.toString(), "application/json");
					JSONObject jo18 = new JSONObject(result16);
					JSONObject jo19 = jo18.optJSONObject("d");
					int status19 = jo19.optInt("Status");
					String message19 = jo19.optString("Message");
					if(status19 == 0 ){
						String result19 = jo19.optString("Result");
						// Only the first row of the returned array is used. An empty array leaves
						// productionInfo with no product fields set.
						JSONArray jarray19 = new JSONArray(result19);
						if (jarray19 != null && jarray19.length() > 0) {
							JSONObject jobj20 = jarray19.optJSONObject(0);

							// Numbers are read with optDouble and cast to int. A missing key gives
							// NaN, which the cast turns into 0.
							int goodsId = (int) jobj20.optDouble("GOODSID");// 商品ID
							String goodsCode = jobj20.optString("GOODSCODE");// 产品编码
							String goodsName = jobj20.optString("GOODSNAME");// 产品名称
							String logoName = jobj20.optString("LOGONAME");// 品牌名称
							String groutingCode = jobj20.optString("USERCODE");// 灌浆单号
							String mouldCode = jobj20.optString("MOULDCODE");// 胎具编码
							String groutingNum = jobj20.optString("GROUTINGCOUNT");// 灌浆数量
							String groutingDate = CommonUtil.commonDateConverter(jobj20.optString("GROUTINGDATE"));// 灌浆日期

							productionInfo.setBarCode(barcode);
							productionInfo.setGoodsId(goodsId);
							productionInfo.setGoodsCode(goodsCode);
							productionInfo.setGoodsName(goodsName);
							productionInfo.setTrademarkName(logoName);
							productionInfo.setGroutingCode(groutingCode);
							productionInfo.setMouldCode(mouldCode);
							productionInfo.setGroutingNum(groutingNum);
							productionInfo.setGroutingDate(groutingDate);
						}
						// An id of 0 means there is no saved record and the screen is in new mode;
						// an id above 0 loads that record for editing. A negative id takes neither
						// branch and leaves editFlag as it was.
						if (dataId == 0) {// 新增
							editFlag = "new";
							autoClickFlag = true;
						}else if(dataId > 0){ // 编辑
							// The shared list is emptied before the saved defects are appended, so
							// no entry from an earlier product remains.
							RecordSemiCheckReworkBugActivity.productBugList
									.removeAll(RecordSemiCheckReworkBugActivity.productBugList);
							editFlag = "update";
							autoClickFlag = false;
							client = new WebClient();
							JSONObject js1 = new JSONObject();
							js1.put("accountCode", accountCode);
							js1.put("userCode", semicheckRework_userCode);
							js1.put("userPassword", password);
							js1.put("sessionKey", sessionkey);
							js1.put("module", "SemiRework");
							js1.put("action", "GetSemiReworkByID");
							js1.put("jsonData", String.valueOf(dataId));
							String result2 = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port
									+ Constants.serverAction + "/DoAction", js1.toString(), "application/json");
							JSONObject resultObj = new JSONObject(result2);
							JSONObject dObj = (JSONObject) resultObj.opt("d");
							int status3 = dObj.optInt("Status");
							String message3 = dObj.optString("Message");
							if (status3 == 0) {
								String result3 = dObj.optString("Result");

								// For this action Message carries a JSON array of header rows and
								// Result a JSON object; a non-JSON Message throws into the catch
								// block.
								JSONArray messageArray3 = new JSONArray(message3);
								JSONObject resultObj3 = new JSONObject(result3);
								if (messageArray3 != null && messageArray3.length() > 0) {
									JSONObject messageObj = (JSONObject) messageArray3.opt(0);
									// The header's rework id is stored on productionInfo for
									// SaveRunnable. Its procedure id goes to reworkProcedureInfo
									// so the handler can reselect it.
									int semiReworkId = (int) messageObj.optDouble("SEMIREWORKID");
									int reworkProcedureId = (int) messageObj.optDouble("REWORKPROCEDUREID");
									reworkProcedureInfo = new ReworkProcedureInfo();
									reworkProcedureInfo.setReworkProcedureID(String.valueOf(reworkProcedureId));
									productionInfo.setSemiReworkId(String.valueOf(semiReworkId));
								}
								if (resultObj3 != null && resultObj3.length() > 0) {
									JSONArray semiCheckDefectsArray = resultObj3.optJSONArray("SemiReworkDefects");
									if (semiCheckDefectsArray != null && semiCheckDefectsArray.length() > 0) {
										// Each saved defect is rebuilt with its defect number,
										// position, responsibility procedure, defect user and
										// responsible staff, then appended to the shared list
										// shown by the defect adapter.
										for (int i = 0; i < semiCheckDefectsArray.length(); i++) {
											JSONObject semiCheckDefectsObj = semiCheckDefectsArray.optJSONObject(i);
											int semiReworkDefectId = (int) semiCheckDefectsObj
													.optDouble("SemiReworkDefectID");
											int semiReworkId = (int) semiCheckDefectsObj.optDouble("SemiReworkID");
											int defectId = semiCheckDefectsObj.optInt("DefectID");
											int valueFlag = semiCheckDefectsObj.optInt("ValueFlag");
											String defectCode = semiCheckDefectsObj.optString("DefectCode");
											String defectName = semiCheckDefectsObj.optString("DefectName");
											SemiCheckDefectInfo defectInfo = new SemiCheckDefectInfo();
											defectInfo.setValueFlag(valueFlag);
											defectInfo.setSemiReworkDefectID(String.valueOf(semiReworkDefectId));
											defectInfo.setSemiReworkID(String.valueOf(semiReworkId));
											DefectNo defectNo = new DefectNo();
											defectNo.setDefectId(defectId);
											defectNo.setDefectCode(defectCode);
											defectNo.setDefectName(defectName);
											defectInfo.setDefectNo(defectNo);
											int defectPositionId = semiCheckDefectsObj.optInt("DefectPositionID");
											String defectPositionCode = semiCheckDefectsObj.optString("DefectPositionCode");
											String defectPositionName = semiCheckDefectsObj.optString("DefectPositionName");
											DefectLocation defectLocation = new DefectLocation();
											defectLocation.setDefectPositionId(defectPositionId);
											defectLocation.setDefectPositionCode(defectPositionCode);
											defectLocation.setDefectPositionName(defectPositionName);
											defectInfo.setDefectLocation(defectLocation);
											int defectProcedureId = semiCheckDefectsObj.optInt("DefectProcedureID");
											String defectProcedureCode = semiCheckDefectsObj
													.optString("DefectProcedureCode");
											String defectProcedureName = semiCheckDefectsObj
													.optString("DefectProcedureName");
											ReworkProcedureInfo responsibleProcedure = new ReworkProcedureInfo();
											responsibleProcedure.setReworkProcedureID(String.valueOf(defectProcedureId));
											responsibleProcedure.setReworkProcedureCode(defectProcedureCode);
											responsibleProcedure.setReworkProcedureName(defectProcedureName);
											defectInfo.setResponsibilityProcedure(responsibleProcedure);
											String remarks = semiCheckDefectsObj.optString("Remarks");
											defectInfo.setRemarks(remarks);
											int defectUserId = semiCheckDefectsObj.optInt("DefectUserID");
											String defectUserCode = semiCheckDefectsObj.optString("DefectUserCode");
											String defectUserName = semiCheckDefectsObj.optString("DefectUserName");
											WorkNo workNo = new WorkNo();
											workNo.setUserId(defectUserId);
											workNo.setUserCode(defectUserCode);
											workNo.setUserName(defectUserName);
											defectInfo.setWorkno(workNo);
											JSONArray defectResponsiblesArray = (JSONArray) semiCheckDefectsObj
													.opt("DefectResponsibles");
											if (defectResponsiblesArray != null && defectResponsiblesArray.length() > 0) {
												List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
												for (int j = 0; j < defectResponsiblesArray.length(); j++) {
													JSONObject defectResponsiblesObj = (JSONObject) defectResponsiblesArray
															.opt(j);
													int staffId = defectResponsiblesObj.optInt("StaffID");
													String staffCode = defectResponsiblesObj.optString("StaffCode");
													String staffName = defectResponsiblesObj.optString("StaffName");
													int uJobsId = defectResponsiblesObj.optInt("UJobsID");
													int sJobsId = defectResponsiblesObj.optInt("SJobsID");
													int semiReworkDefectId1 = defectResponsiblesObj
															.optInt("SemiReworkDefectID");
													int semiReworkId1 = defectResponsiblesObj.optInt("SemiReworkID");
													DutyPerson dutyPerson = new DutyPerson();
													dutyPerson.setSemiReworkDefectID(String.valueOf(semiReworkDefectId1));
													dutyPerson.setSemiReworkId(String.valueOf(semiReworkId1));
													dutyPerson.setStaffId(staffId);
													dutyPerson.setStaffCode(staffCode);
													dutyPerson.setStaffName(staffName);
													dutyPersonList.add(dutyPerson);
													dutyPerson.setuJobsId(uJobsId);
													dutyPerson.setsJobsId(sJobsId);
													// Each responsible-staff entry takes the user id and
													// code of the defect user of the same defect.
													dutyPerson.setUserId((int)workNo.getUserId());
													dutyPerson.setUserCode(workNo.getUserCode());
												}
												defectInfo.setDutyPersonList(dutyPersonList);
											}
											RecordSemiCheckReworkBugActivity.productBugList.add(defectInfo);
										}
									}
								}
							}
						}
						// Runs in both new and edit mode: fetches the procedures allowed for this
						// barcode.
						client = null;
						client = new WebClient();
						JSONObject js1 = new JSONObject();
						js1.put("accountCode", accountCode);
						js1.put("userCode", semicheckRework_userCode);
						js1.put("userPassword", password);
						js1.put("sessionKey", sessionkey);
						js1.put("jsonData", barcode);
						js1.put("module", "SemiRework");
						js1.put("action", "GetSemiReworkProcedure");
						String result2 = client.doPost(
								"http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction",
								js1.toString(), "application/json");
						JSONObject jobj4 = new JSONObject(result2);
						JSONObject jobj5 = jobj4.optJSONObject("d");
						int status5 = jobj5.optInt("Status");
						String message5 = jobj5.optString("Message");
						if (status5 == 0) {
							String result5 = jobj5.optString("Result");
							JSONObject jobj6 = new JSONObject(result5);
							JSONArray jarray6 = jobj6.optJSONArray("Table");
							// The placeholder has id "0" and is always first. The save button
							// detects it by name, and SaveRunnable skips ids that are not
							// positive.
							reworkProcedureList = new ArrayList<ReworkProcedureInfo>();
							ReworkProcedureInfo reworkProcedure1 = new ReworkProcedureInfo();
							reworkProcedure1.setReworkProcedureID("0");
							reworkProcedure1.setReworkProcedureCode("0");
							reworkProcedure1.setReworkProcedureName("请选择返修工序");
							reworkProcedure1.setUserId("0");
							reworkProcedure1.setUserCode("0");
							reworkProcedureList.add(reworkProcedure1);
							if (jarray6 != null && jarray6.length() > 0) {
								for (int i = 0; i < jarray6.length(); i++) {
									JSONObject jobj7 = jarray6.optJSONObject(i);
									int procedureId = (int) jobj7.optDouble("PROCEDUREID");
									String procedureCode = jobj7.optString("PROCEDURECODE");
									String procedureName = jobj7.optString("PROCEDURENAME");
									ReworkProcedureInfo reworkProcedure = new ReworkProcedureInfo();
									reworkProcedure.setReworkProcedureID(String.valueOf(procedureId));
									reworkProcedure.setReworkProcedureCode(procedureCode);
									reworkProcedure.setReworkProcedureName(procedureName);
									reworkProcedureList.add(reworkProcedure);
								}
							}
							// Defect numbers are requested only if the procedure call succeeded.
							client = null;
							client = new WebClient();
							JSONObject js14 = new JSONObject();
							js14.put("accountCode", accountCode);
							js14.put("userCode", semicheckRework_userCode);
							js14.put("userPassword", password);
							js14.put("sessionKey", sessionkey);
							String result14 = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port
									+ Constants.serverAction + "/GetAllSemicheckDefect", js14.toString(),
									"application/json");
							JSONObject jobj14 = new JSONObject(result14);
							JSONObject obj14 = jobj14.optJSONObject("d");
							int status14 = obj14.optInt("Status");
							String message14 = obj14.optString("Message");
							if (status14 == 0) {
								String result15 = obj14.optString("Result");
								JSONArray jarray = new JSONArray(result15);
								// Only rows with VALUEFLAG "1" are kept; for example, five rows of
								// which three are flagged give a list of four, counting the
								// placeholder.
								if (jarray != null && jarray.length() > 0) {
									defectnolist = new ArrayList<DefectNo>();
									DefectNo defectNo = new DefectNo();
									defectNo.setDefectId(0);
									defectNo.setDefectCode("0");
									defectNo.setDefectName("请选择缺陷号");
									defectnolist.add(defectNo);
									for (int i = 0; i < jarray.length(); i++) {
										JSONObject obj = jarray.optJSONObject(i);
										String valueFlag = obj.optString("VALUEFLAG");
										// 只有状态为 1 的才向下走，其他的都不走
										if (valueFlag.equals("1")) {
											int defectId = (int) obj.optDouble("DEFECTID");
											String defectCode = obj.optString("DEFECTCODE");
											String defectName = obj.optString("DEFECTNAME");
											DefectNo defectNo1 = new DefectNo();
											defectNo1.setDefectId(defectId);
											defectNo1.setDefectCode(defectCode);
											defectNo1.setDefectName(defectName);
											defectnolist.add(defectNo1);
										}
									}
								}
								// Defect positions are requested only if the defect-number call
								// succeeded.
								client = null;
								client = new WebClient();
								JSONObject js15 = new JSONObject();
								js15.put("accountCode", accountCode);
								js15.put("userCode", semicheckRework_userCode);
								js15.put("userPassword", password);
								js15.put("sessionKey", sessionkey);
								String result10 = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port
										+ Constants.serverAction + "/GetAllScdefectPosition", js15.toString(),
										"application/json");
								JSONObject jobj16 = new JSONObject(result10);
								JSONObject jobj17 = (JSONObject) jobj16.opt("d");
								int status15 = jobj17.optInt("Status");
								String message15 = jobj17.optString("Message");
								if (status15 == 0) {
									String result17 = jobj17.optString("Result");
									JSONArray jarray3 = new JSONArray(result17);
									if (jarray3 != null && jarray3.length() > 0) {
										defectLocationList = new ArrayList<DefectLocation>();
										DefectLocation location1 = new DefectLocation();
										location1.setDefectPositionId(0);
										location1.setDefectPositionCode("0");
										location1.setDefectPositionName("请选择缺陷位置");
										defectLocationList.add(location1);
										for (int i = 0; i < jarray3.length(); i++) {
											JSONObject jobj18 = jarray3.optJSONObject(i);
											String valueFlag = jobj18.optString("VALUEFLAG");
											// 只有状态为 1 的才向下走，其他的都不走
											if (valueFlag.equals("1")) {
												int defectPositionId = (int) jobj18.optDouble("DEFECTPOSITIONID");
												String defectPositionCode = jobj18.optString("DEFECTPOSITIONCODE");
												String defectPositionName = jobj18.optString("DEFECTPOSITIONNAME");
												DefectLocation location = new DefectLocation();
												location.setDefectPositionId(defectPositionId);
												location.setDefectPositionCode(defectPositionCode);
												location.setDefectPositionName(defectPositionName);
												defectLocationList.add(location);
											}
										}
									}

									// Reached only when all five calls returned status 0; the
									// handler then shows the loaded data.
									handler.sendEmptyMessage(0);

								} else {// 加载缺陷位置信息异常
									// A failed position load reports its status and message
									// through exceptionHandler case 1, like every other non-zero
									// status here.
									Message m = new Message();
									m.what = 1;
									Bundle b = new Bundle();
									b.putInt("status", status15);
									b.putString("message", message15);
									m.setData(b);
									exceptionHandler.sendMessage(m);
								}
							} else {// 加载缺陷编号信息异常
								Message m = new Message();
								m.what = 1;
								Bundle b = new Bundle();
								b.putInt("status", status14);
								b.putString("message", message14);
								m.setData(b);
								exceptionHandler.sendMessage(m);
							}
						} else {// 获取工序信息异常
							Message m = new Message();
							m.what = 1;
							Bundle b = new Bundle();
							b.putString("message", message5);
							b.putInt("status", status5);
							m.setData(b);
							exceptionHandler.sendMessage(m);
						}
					}else{ // 返回的不是产品实体，属于条码异常
						Message m = new Message();
						m.what = 1;
						Bundle b = new Bundle();
						b.putString("message", message19);
						b.putInt("status", status19);
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}
					
				} else {// 条码信息异常（此处是条码异常）
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("message", message);
					b.putInt("status", status);
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			} catch (Exception e) {
				// Network failures, parse errors and a missing "d" all collapse into one generic
				// message for exceptionHandler case 0.
				e.printStackTrace();
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	};
	/**
	 * 处理条码加载与保存结果
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					// Drops anything still queued on the worker, then quits its looper so the
					// thread ends.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// 页面其它组件可用
				bugnoSpinner.setEnabled(true);
				bugLocationSpinner.setEnabled(true);
				if (productionInfo != null) {
					// 加载产品编码、品牌名称、工序
					productCodeTxtView.setText(productionInfo.getGoodsCode());
					logoNameTxtView.setText(productionInfo.getTrademarkName());
					// 相关灌浆信息显示
					groutingCodeTxtView.setText(productionInfo.getGroutingCode());
					mouldCodeTxtView.setText(productionInfo.getMouldCode());
					groutingNumTxtView.setText(productionInfo.getGroutingNum());
					groutingDateTxtView.setText(productionInfo.getGroutingDate());
					// 加载缺陷信息
					if(defectnolist!=null && defectnolist.size()>0){
						// Each adapter is built from the newly loaded list. Setting it fires an
						// initial selection callback, which the flag logic in the listeners
						// absorbs.
						bugnoSpinnerAdpater = new BugNoSpinnerAdapter(SemiCheckReworkActivity.this, defectnolist);
						bugnoSpinner.setAdapter(bugnoSpinnerAdpater);
					}
					// 加载缺陷位置信息
					if(defectLocationList!=null && defectLocationList.size()>0){
						bugLocSpinnerAdapter = new BugLocationSpinnerAdapter(SemiCheckReworkActivity.this, defectLocationList);
						bugLocationSpinner.setAdapter(bugLocSpinnerAdapter);
					}
					// 加载工序信息
					if(reworkProcedureList!=null && reworkProcedureList.size()>0){
						reworkProcedureAdapter = new ReworkProcedureSpinnerAdapter(SemiCheckReworkActivity.this, reworkProcedureList);
						reworkProcedureSpinner.setEnabled(true);
						reworkProcedureSpinner.setAdapter(reworkProcedureAdapter);
					}
					// 编辑的场合，返修工序回显
					if(editFlag.equals("update")){
						if(reworkProcedureList!=null && reworkProcedureList.size()>0 && reworkProcedureInfo != null){
							int index = CommonUtil.getReworkProcedureId(Integer.parseInt(reworkProcedureInfo.getReworkProcedureID()), reworkProcedureList);
							reworkProcedureSpinner.setSelection(index);
						}
						// 加载缺陷记录
						if (adapter == null) {
							adapter = new SemiCheckReworkAdapter(SemiCheckReworkActivity.this, reworkLstView.getRightViewWidth());
							reworkLstView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						saveBtn.setText("保存(" + RecordSemiCheckReworkBugActivity.productBugList.size() + ")");
						// Same delete rule as after recording: only entries with valueFlag 1 may
						// be swiped away.
						adapter.setOnRightItemClickListener(new SemiCheckReworkAdapter.onRightItemClickListener() {
							@Override
							public void onRightItemClick(View v, int position) {
								SemiCheckDefectInfo defectInfo = RecordSemiCheckReworkBugActivity.productBugList.get(position);
								if (defectInfo.getValueFlag() == 1) {
									reworkLstView.deleteItem(reworkLstView.getChildAt(position - reworkLstView.getFirstVisiblePosition()));
									RecordSemiCheckReworkBugActivity.productBugList.remove(position);
									saveBtn.setText("保存(" + RecordSemiCheckReworkBugActivity.productBugList.size() + ")");
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(getApplicationContext(), "此条缺陷不能删除", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			case 2: // 保存结果
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// The raw response from SaveRunnable is parsed here on the main thread. Unlike the
				// other replies, a missing "d" throws JSONException, because getJSONObject is
				// used.
				String result = msg.getData().getString("result");
				try {
					JSONObject obj1 = new JSONObject(result).getJSONObject("d");
					int status = obj1.optInt("Status");
					String message = obj1.optString("Message");
					flag = false;
					// Status 0 clears the product fields, the spinner lists and the shared defect
					// list, so the next barcode starts from an empty screen. Any other status
					// shows the server message in the barcode alert dialog and keeps the lists as
					// they are.
					if(status == 0){// 提交成功
						CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
						CommonUtil.playSound(getApplicationContext());
						productCodeTxtView.setText("");
						logoNameTxtView.setText("");

						groutingCodeTxtView.setText("");
						mouldCodeTxtView.setText("");
						groutingNumTxtView.setText("");
						groutingDateTxtView.setText("");
						if (reworkProcedureSpinner.getSelectedItem() != null) {
							reworkProcedureList.removeAll(reworkProcedureList);
							if (reworkProcedureAdapter != null)
								reworkProcedureAdapter.notifyDataSetChanged();
							reworkProcedureSpinner.setEnabled(false);
						}
						if (bugnoSpinner.getSelectedItem() != null) {
							defectnolist.removeAll(defectnolist);
							if (bugnoSpinnerAdpater != null)
								bugnoSpinnerAdpater.notifyDataSetChanged();
							bugnoSpinner.setEnabled(false);
						}
						if (bugLocationSpinner.getSelectedItem() != null) {
							defectLocationList.removeAll(defectLocationList);
							if (bugLocSpinnerAdapter != null)
								bugLocSpinnerAdapter.notifyDataSetChanged();
							bugLocationSpinner.setEnabled(false);
						}
						if (adapter != null) {
							RecordSemiCheckReworkBugActivity.productBugList
									.removeAll(RecordSemiCheckReworkBugActivity.productBugList);
							saveBtn.setText("保存(" + RecordSemiCheckReworkBugActivity.productBugList.size() + ")");
							adapter.notifyDataSetChanged();
						}
					}else{
						CommonUtil.setDefault(2, getApplicationContext());					
						CommonUtil.showBarCodeAlertDialog(status, message, SemiCheckReworkActivity.this, barcodeEdt, null, null);
					}
					// 保存结束，放开条码输入框
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					barcodeEdt.findFocus();
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}
					} });
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
					saveBtn.setEnabled(true);
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
					unlockBarcodeInput();
					saveBtn.setEnabled(true);
				}
				break;
			}
		}
	};

	/**
	 * 保存返修详情
	 */
	private class SaveRunnable implements Runnable {
		ReworkProcedureInfo reworkProcedureInfo;
		String barcode;

		public SaveRunnable(ReworkProcedureInfo reworkProcedureInfo, String barcode) {
			this.reworkProcedureInfo = reworkProcedureInfo;
			this.barcode = barcode;
		}

		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", semicheckRework_userCode);
				jsonObject.put("userPassword", password);
				jsonObject.put("sessionKey", sessionkey);
				jsonObject.put("module", "SemiRework");
				if (editFlag.equals("new"))
					jsonObject.put("action", "AddSemiRework");
				else if (editFlag.equals("update"))
					jsonObject.put("action", "EditSemiRework");
				JSONObject productionData = new JSONObject();
				// A new record has no rework id yet, so "0" is sent; edited records send the id
				// loaded from the header row.
				productionData.put("SemiReworkID", productionInfo.getSemiReworkId() == null ? "0" : productionInfo.getSemiReworkId());

				// ReworkProcedureID is added only for a positive id; for example "12" is sent,
				// while the placeholder's "0" is left out.
				if (reworkProcedureInfo != null) {
					int reworkProcId = Integer.parseInt(reworkProcedureInfo.getReworkProcedureID());
					if (reworkProcId > 0)
						productionData.put("ReworkProcedureID", reworkProcedureInfo.getReworkProcedureID());
				}
				productionData.put("BarCode", barcode);
				productionData.put("Remarks", "");
				JSONArray productionDefects = new JSONArray();
				if (RecordSemiCheckReworkBugActivity.productBugList != null
						|| RecordSemiCheckReworkBugActivity.productBugList.size() > 0) {
					for (int j = 0; j < RecordSemiCheckReworkBugActivity.productBugList.size(); j++) {
						SemiCheckDefectInfo defectInfo = RecordSemiCheckReworkBugActivity.productBugList.get(j);
						JSONObject jsonObject2 = new JSONObject();
						jsonObject2.put("SemiReworkDefectID",
								defectInfo.getSemiReworkDefectID() == null ? "0" : defectInfo.getSemiReworkDefectID());
						// Every defect is sent with ScrapResponFlag "0" and its valueFlag as a
						// string.
						jsonObject2.put("ScrapResponFlag", "0");
						jsonObject2.put("SemiReworkID", defectInfo.getSemiReworkID() == null ? "0" : defectInfo.getSemiReworkID());
						jsonObject2.put("DefectID", defectInfo.getDefectNo().getDefectId());
						jsonObject2.put("DefectCode", defectInfo.getDefectNo().getDefectCode());
						jsonObject2.put("DefectName", defectInfo.getDefectNo().getDefectName());
						jsonObject2.put("Remarks", defectInfo.getRemarks());
						jsonObject2.put("ValueFlag", String.valueOf(defectInfo.getValueFlag()));
						
						// Position fields are written only when the defect has a location.
						if(defectInfo.getDefectLocation() != null){
							jsonObject2.put("DefectPositionID", defectInfo.getDefectLocation().getDefectPositionId());
							jsonObject2.put("DefectPositionCode", defectInfo.getDefectLocation().getDefectPositionCode());
							jsonObject2.put("DefectPositionName", defectInfo.getDefectLocation().getDefectPositionName());
						}
						// A responsibility procedure with an id above 0 adds the procedure fields
						// and DefectProductionDataID. Every branch adds the defect user fields, so
						// an id of "0" or a missing procedure sends only those. parseDouble also
						// accepts ids such as "3.0".
						ReworkProcedureInfo procedureInfo = defectInfo.getResponsibilityProcedure();
						if (procedureInfo != null) {
							String dutyProcedureId = procedureInfo.getReworkProcedureID();
							if (Double.parseDouble(dutyProcedureId) > 0) {
								jsonObject2.put("DefectProcedureID", procedureInfo.getReworkProcedureID());
								jsonObject2.put("DefectProcedureCode", procedureInfo.getReworkProcedureCode());
								jsonObject2.put("DefectProcedureName", procedureInfo.getReworkProcedureName());
								jsonObject2.put("DefectProductionDataID", procedureInfo.getDefectProductionDataId());
								jsonObject2.put("DefectUserID", defectInfo.getWorkno().getUserId());
								jsonObject2.put("DefectUserCode", defectInfo.getWorkno().getUserCode());
								jsonObject2.put("DefectUserName", defectInfo.getWorkno().getUserName());
							} else {
								jsonObject2.put("DefectUserID", defectInfo.getWorkno().getUserId());
								jsonObject2.put("DefectUserCode", defectInfo.getWorkno().getUserCode());
								jsonObject2.put("DefectUserName", defectInfo.getWorkno().getUserName());
							}
						} else {
							jsonObject2.put("DefectUserID", defectInfo.getWorkno().getUserId());
							jsonObject2.put("DefectUserCode", defectInfo.getWorkno().getUserCode());
							jsonObject2.put("DefectUserName", defectInfo.getWorkno().getUserName());
						}
						// DefectResponsibles is attached only when the defect has staff entries;
						// missing defect or rework ids are sent as "0".
						JSONArray DefectResponsibles = new JSONArray();
						List<DutyPerson> dutyPersonList = RecordSemiCheckReworkBugActivity.productBugList.get(j)
								.getDutyPersonList();
						if (dutyPersonList != null && dutyPersonList.size() > 0) {
							for (int k = 0; k < dutyPersonList.size(); k++) {
								JSONObject dutyPerson = new JSONObject();
								dutyPerson.put("SemiReworkDefectID",
										dutyPersonList.get(k).getSemiReworkDefectID() == null ? "0"
												: dutyPersonList.get(k).getSemiReworkDefectID());
								dutyPerson.put("SemiReworkID",dutyPersonList.get(k).getSemiReworkId() == null ? "0"
												: dutyPersonList.get(k).getSemiReworkId());
								dutyPerson.put("StaffID", dutyPersonList.get(k).getStaffId());
								dutyPerson.put("StaffCode", dutyPersonList.get(k).getStaffCode());
								dutyPerson.put("StaffName", dutyPersonList.get(k).getStaffName());
								dutyPerson.put("UserID", dutyPersonList.get(k).getUserId());
								dutyPerson.put("UserCode", dutyPersonList.get(k).getUserCode());
								dutyPerson.put("UJobsID", dutyPersonList.get(k).getuJobsId());
								dutyPerson.put("SJobsID", dutyPersonList.get(k).getsJobsId());
								DefectResponsibles.put(dutyPerson);
							}
							jsonObject2.put("DefectResponsibles", DefectResponsibles);
						}
						productionDefects.put(jsonObject2);
					}
					productionData.put("SemiReworkDefects", productionDefects);
				}

				// The entity is wrapped and placed into jsonData as a string, so the body nests
				// encoded JSON inside JSON.
				JSONObject data = new JSONObject();
				data.put("SemiReworkEntity", productionData);
				jsonObject.put("jsonData", data.toString());

				client = new WebClient();
				String result = client.doPost(
						"http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction",
						jsonObject.toString(), "application/json");
				// The raw response goes to handler case 2; parsing happens there.
				Bundle b = new Bundle();
				b.putString("result", result);
				Message m = new Message();
				m.what = 2;
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	}

	/**
	 * 异常处理
	 */
	private Handler exceptionHandler = new Handler() {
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
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				bugnoSpinner.setEnabled(true);
				bugLocationSpinner.setEnabled(true);
				saveBtn.setEnabled(true);
				unlockBarcodeInput();
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				Bundle bundle = msg.getData();
				int status = bundle.getInt("status");
				String message1 = bundle.getString("message");
				unlockBarcodeInput();
				barcodeEdt.setText("");
				barcodeEdt.requestFocus();
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showBarCodeAlertDialog(status, message1, SemiCheckReworkActivity.this, barcodeEdt, null, null);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				bundle = msg.getData();
				int status1 = bundle.getInt("status");
				String message2 = bundle.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showAlertDialog(status1, message2, SemiCheckReworkActivity.this);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			}
		}
	};

	/**
	 * Removes the locking filter by installing an empty filter array. The length limit of 50 must
	 * be applied afterwards, because setFilters replaces every filter. Focus is not requested
	 * here.
	 */
	private void unlockBarcodeInput() {
		barcodeEdt.setEnabled(true);
		barcodeEdt.setFocusable(true);
		barcodeEdt.setFocusableInTouchMode(true);
		barcodeEdt.setFilters(new InputFilter[0]);
		CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
	}

	@Override
	public void onBackPressed() {
		// Same cleanup as the title-bar back button, so the static defect list does not carry over
		// to the next visit.
		if(RecordSemiCheckReworkBugActivity.productBugList != null  && RecordSemiCheckReworkBugActivity.productBugList.size() > 0)
			RecordSemiCheckReworkBugActivity.productBugList.removeAll(RecordSemiCheckReworkBugActivity.productBugList);
		super.onBackPressed();
	}
}
