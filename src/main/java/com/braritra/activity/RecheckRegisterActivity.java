/*
 * Runs a recheck-registration screen for a scanned product barcode. A scan first posts the barcode
 * to a lookup call, then loads that record by the returned ID, then fetches the allowed recheck
 * types. The loaded data goes into shared fields and is shown on the UI thread. Save builds one
 * JSON entity from the loaded record, the chosen status and the shared static defect list, and
 * posts it to the server. Each network job runs on a fresh HandlerThread and reports back through
 * one of two main-thread handlers; the success path of each handler quits that worker's looper.
 */
package com.braritra.activity;

import android.app.Activity;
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
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.SemiCheckAdapter;
import com.braritra.adapter.SemiCheckStatusAdapter;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.model.SemiCheckDefectInfo;
import com.braritra.model.SemiCheckStatus;
import com.braritra.model.WorkNo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker runnables write productionInfo, loadedBugList and semiCheckStatusList, then post a
 * message; only the main-thread handlers read them afterwards. The order of each request and its
 * reply is what makes this shared state usable.
 */
public class RecheckRegisterActivity extends Activity {
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private SharedPreferences preferences;
	private EditText barcodeEdt;
	/**
	 * These credential fields are read once in onCreate and copied into the body of every request
	 * sent by both runnables.
	 */
	private String recheckRegister_userCode;
	private String recheckRegister_userId;
	private String accountCode;
	private String password;
	private String sessionkey;
	private TextView worknoTxtView;
	private TextView productCodeTxtView;
	private TextView logoNameTxtView;
	private TextView dryRepairFlagTxtView;
	private TextView reworkProcedureTxtView;
	private TextView reworkWorknoTxtView;
	private TextView backtext;
	private ImageButton backBtn;
	private Spinner semiCheckStatusSpinner;
	private Button saveBtn;
	private MyListView lstView;
	/**
	 * Replaced on every scan or save, so only the most recent worker can be quit by the handlers
	 * below.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	private WebClient client;
	private TextView titleTxtView;
	private List<SemiCheckStatus> semiCheckStatusList;
	private ScrollView scrollView;
	private SemiCheckStatusAdapter semiCheckStatusAdapter;
	private SemiCheckAdapter adapter;
	/**
	 * Set only by BarcodeRunnable after a record lookup succeeds. The display case and
	 * SaveRunnable both read it, so a save depends on an earlier successful scan.
	 */
	private ProductionInfo productionInfo;
	private TextView groutingCodeTxtView;
	private TextView mouldCodeTxtView;
	private TextView groutingNumTxtView;
	private TextView groutingDateTxtView;
	/**
	 * Snapshot of the field text taken in onTextChanged and upper-cased later by BarcodeUpperCase
	 * on barcodeUpperH.
	 */
	private String barcodeUpper;
	private Handler barcodeUpperH=new Handler();
	/**
	 * Defects parsed on the worker thread. Handler case 0 copies them into the shared list and
	 * then sets this back to null, so they are applied only once.
	 */
	private List<SemiCheckDefectInfo> loadedBugList;

	/**
	 * Undoes the lock placed on the field during a request. It installs a pass-through filter
	 * (null keeps the input as typed) and then reapplies the 50-character limit. It also clears
	 * and re-enables the field and gives it focus, ready for the next scan.
	 */
	private void resetBarcodeEdt() {
		barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		} });
		CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
		barcodeEdt.setEnabled(true);
		barcodeEdt.setText("");
		barcodeEdt.setFocusable(true);
		barcodeEdt.setFocusableInTouchMode(true);
		barcodeEdt.requestFocus();
	}
	
	/*
	 * 将字符串自动转为大写
	 */
	Runnable BarcodeUpperCase=new Runnable() {
		
		public void run() {
			// Setting the text fires the text watcher again. All letters are now upper case, so no
			// further post is scheduled and the loop stops.
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};

	// 定义Handler对象
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Failure results from either runnable. Code 0 means an exception was thrown on the
			// worker and carries only a message. Code 1 means the server returned a non-zero
			// Status and carries both that status and its message for the alert dialog.
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				// Stops the worker thread that sent this failure. Without this, each scan would
				// leave another idle looper thread running.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle bundle = msg.getData();
				String message = bundle.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				resetBarcodeEdt();
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				Bundle b = msg.getData();
				int status = b.getInt("status");
				String message1 = b.getString("message");
				resetBarcodeEdt();
				CommonUtil.setDefault(2, getApplicationContext());
				// The field is reset before the dialog is shown, so it is editable again even
				// while the alert is on screen.
				CommonUtil.showBarCodeAlertDialog(status, message1, RecheckRegisterActivity.this,barcodeEdt,null,null);

				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			default:
				break;
			}
		}
	};
	
	// 定义Handler对象
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 0 means all three lookup calls succeeded and the loaded record is shown. Code 1
			// carries the raw reply from the save call, which is parsed here on the UI thread.
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				if (productionInfo != null) {
					worknoTxtView.setText(productionInfo.getSemiCheckUserCode());
					productCodeTxtView.setText(productionInfo.getGoodsCode());
					logoNameTxtView.setText(productionInfo.getTrademarkName());
					groutingCodeTxtView.setText(productionInfo.getGroutingCode());
					mouldCodeTxtView.setText(productionInfo.getMouldCode());
					groutingNumTxtView.setText(productionInfo.getGroutingNum());
					groutingDateTxtView.setText(productionInfo.getGroutingDate());
					// Flag 0 shows the "no" text and 1 shows "yes". Any other value leaves the
					// name null, which blanks the view.
					int specialDryRepairFlagId=productionInfo.getSpecialDryRepairFlag();
					String specialDryRepairFlagName=null;
					if (specialDryRepairFlagId==0) {
						specialDryRepairFlagName="否";
					}else if (specialDryRepairFlagId==1) {
						specialDryRepairFlagName="是";
					}
					dryRepairFlagTxtView.setText(specialDryRepairFlagName);
					int reworkProcedureId = productionInfo.getReworkProcedureId();
					String reworkProcedureCode = productionInfo.getReworkPocedureName();
					// An ID of 0 means the record has no rework procedure, so the view is cleared
					// instead of showing the name stored alongside it.
					if (reworkProcedureId == 0) {
						reworkProcedureTxtView.setText("");
					} else {
						reworkProcedureTxtView.setText(reworkProcedureCode);
					}
					reworkWorknoTxtView.setText(productionInfo.getReworkWorkNoCode());
				}

				// semiCheckStatusList was rebuilt on the worker. A new adapter is created here so
				// the spinner shows the new list, with the placeholder entry first.
				semiCheckStatusAdapter = new SemiCheckStatusAdapter(semiCheckStatusList, RecheckRegisterActivity.this);
				semiCheckStatusSpinner.setAdapter(semiCheckStatusAdapter);
				semiCheckStatusSpinner.setEnabled(true);

				// Replaces the contents of the shared static list rather than the list object
				// itself, so other code that holds the same list sees the loaded defects. If the
				// record had no defects, loadedBugList stays null and the list keeps whatever it
				// held before.
				if (loadedBugList != null) {
					RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
					RecordSemiCheckBugActivity.productBugList.addAll(loadedBugList);
					loadedBugList = null;
				}
				// The adapter is created on the first load only; later loads just refresh it.
				if (adapter == null) {
					adapter = new SemiCheckAdapter(RecheckRegisterActivity.this);
					lstView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Posted so the scroll happens after the list has been laid out again. Scrolling
				// right away could use the old content height.
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_UP);
					}
				});
				// The button label shows how many defects will be sent, such as 3 defects giving
				// "保存(3)".
				saveBtn.setText("保存(" + RecordSemiCheckBugActivity.productBugList.size() + ")");
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b = msg.getData();
				String result = b.getString("result");
				try {
					JSONObject jobj = new JSONObject(result);
					JSONObject obj = jobj.getJSONObject("d");
					int status = obj.optInt("Status");
					String message = obj.optString("Message");

					// Success needs both Status 0 and a Result equal to the two-character string
					// "" (two quote marks). Any other Result is shown as an alert instead, with
					// status 0.
					if (status == 0) {
						String resultData = obj.optString("Result");
						if (resultData.equals("\"\"")) {
							CustomToast.showToast(getApplicationContext(), "上传成功", 2000);

							CommonUtil.playSound(getApplicationContext());
							worknoTxtView.setText("");
							productCodeTxtView.setText("");
							logoNameTxtView.setText("");
							dryRepairFlagTxtView.setText("");
							reworkProcedureTxtView.setText("");
							groutingCodeTxtView.setText("");
							mouldCodeTxtView.setText("");
							groutingNumTxtView.setText("");
							groutingDateTxtView.setText("");
							// The status list is emptied only when the spinner has a selection,
							// meaning a record was loaded. The spinner is then disabled until the
							// next scan rebuilds the list.
							if (semiCheckStatusSpinner.getSelectedItem() != null) {
								semiCheckStatusList.removeAll(semiCheckStatusList);
								if (semiCheckStatusAdapter != null) {
									semiCheckStatusAdapter.notifyDataSetChanged();
								}
								semiCheckStatusSpinner.setEnabled(false);
							}
							reworkWorknoTxtView.setText("");
							if (adapter != null) {
								RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
								saveBtn.setText("保存(" + RecordSemiCheckBugActivity.productBugList.size() + ")");
								adapter.notifyDataSetChanged();
							}
						} else {
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showBarCodeAlertDialog(status, resultData, RecheckRegisterActivity.this,barcodeEdt,null,null);
						}
					} else {
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, RecheckRegisterActivity.this,barcodeEdt,null,null);
					}
					// This reset runs after success and after any error status. It reopens the
					// field that the scan listener locked.
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					barcodeEdt.findFocus();
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
					resetBarcodeEdt();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recheck_register);
		// Preference values missing from the store become empty strings, which then appear as-is
		// in URLs and request bodies.
		preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);

		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		recheckRegister_userCode = preferences.getString("UserCode", "");
		recheckRegister_userId = preferences.getString("UserID", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		initView();
		AllListeners();
		// The title comes from the launching intent's extras; without extras the layout's default
		// title stays.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String title = b.getString("title");
			titleTxtView.setText(title);
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		titleTxtView = ((TextView) findViewById(R.id.title));
		scrollView = ((ScrollView) findViewById(R.id.scrolllay));
		barcodeEdt = ((EditText) findViewById(R.id.barcodeEdt));
		// Raw input type sets the keyboard class without changing how the text is handled.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_TEXT);

		worknoTxtView = ((TextView) findViewById(R.id.semicheckWorknoTxt));
		productCodeTxtView = ((TextView) findViewById(R.id.check_product_code));
		logoNameTxtView = ((TextView) findViewById(R.id.trademarkName));
		dryRepairFlagTxtView = ((TextView) findViewById(R.id.repairtxt));
		reworkProcedureTxtView = ((TextView) findViewById(R.id.reworkProcedureTxt));
		reworkWorknoTxtView = ((TextView) findViewById(R.id.reworkWorknoTxt));
		semiCheckStatusSpinner = ((Spinner) findViewById(R.id.semicheckStatus));
		saveBtn = ((Button) findViewById(R.id.recheck_save));
		lstView = ((MyListView) findViewById(R.id.listview));
		backtext = ((TextView) findViewById(R.id.back));
		backBtn = (ImageButton) findViewById(R.id.left_img);
		groutingCodeTxtView = (TextView) findViewById(R.id.grouting_code);
		mouldCodeTxtView = (TextView) findViewById(R.id.mould_code);
		groutingNumTxtView = (TextView) findViewById(R.id.grouting_num);
		groutingDateTxtView = (TextView) findViewById(R.id.grouting_date);
	}

	/**
	 * 设置监听
	 */
	private void AllListeners() {
		/**
		 * 返回
		 */
		backtext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the shared static defect list before leaving, so defects from this screen
				// do not show up on the next screen that uses it.
				if (RecordSemiCheckBugActivity.productBugList != null && RecordSemiCheckBugActivity.productBugList.size() > 0) {
					RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
				}
				finish();
			}
		});
		/**
		 * 返回
		 */
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (RecordSemiCheckBugActivity.productBugList != null && RecordSemiCheckBugActivity.productBugList.size() > 0) {
					RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
				}
				finish();
			}
		});
		/**
		 * 保存
		 */
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String barcode = barcodeEdt.getText().toString();
				// Scanner input may end in a newline. Here it is trimmed and removed before the
				// empty check, so a lone newline counts as empty.
				if (barcode.contains("\n")) {
					barcode = barcode.trim().replaceAll("\\n", "");
				}
				
				if (TextUtils.isEmpty(barcode)) {
					CustomToast.showToast(getApplicationContext(), "产品条码不能为空", 2000);
					return;
				}
				SemiCheckStatus semiCheckStatus = (SemiCheckStatus) semiCheckStatusSpinner.getSelectedItem();
				if (semiCheckStatus == null) {
					CustomToast.showToast(getApplicationContext(), "复检状态不能为空", 2000);
					return;
				} else {
					// Rejects the placeholder that BarcodeRunnable always puts first in the status
					// list. That entry's name is compared as the marker for "nothing chosen".
					if (semiCheckStatus.getSemiCheckTypeName().equals("请选择复检状态")) {
						CustomToast.showToast(getApplicationContext(), "请选择复检状态", 2000);
						return;
					}
				}
				// The rework user text is filled only from a loaded record, so this check also
				// blocks a save when no scan has succeeded.
				String reworkWorkNo = reworkWorknoTxtView.getText().toString();
				if (TextUtils.isEmpty(reworkWorkNo)) {
					CustomToast.showToast(getApplicationContext(), "返工工号不能为空", 2000);
					return;
				}
				if (RecordSemiCheckBugActivity.productBugList == null || RecordSemiCheckBugActivity.productBugList.size() == 0) {
					CustomToast.showToast(getApplicationContext(), "缺陷记录不能为空", 2000);
					return;
				}
				ProcessDialogUtils.showProcessDialog(RecheckRegisterActivity.this);
				String semiCheckTypeId = semiCheckStatus.getSemiCheckTypeId();
				thread=null;
				// Each save gets its own worker thread and looper. The handler that receives the
				// result quits it.
				thread = new HandlerThread("saveThread",5);  
				thread.start();  
				mHandler=new Handler(thread.getLooper());
				SaveRunnable saveRunnable=new SaveRunnable(semiCheckTypeId, barcode);
				mHandler.post(saveRunnable);
			}
		});
		/**
		 * 条码文本框改变监听
		 */
		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each lowercase ASCII letter (codes 97 to 122, 'a' to 'z') posts BarcodeUpperCase
				// again after 300 ms. For "ab1", two posts are scheduled and both write the same
				// upper-cased text.
				barcodeUpper=barcodeEdt.getText().toString();
				char[] temp=barcodeUpper.toCharArray();
				for(int i=0;i<barcodeUpper.length();i++){
					if (97<=temp[i]+0&&temp[i]+0<=122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// A scanner ends its input with a newline, and this is what starts the lookup. The
				// pending upper-case job is cancelled first so it cannot rewrite the field while
				// the lookup runs.
				if (barcodeEdt.getText().toString().contains("\n")) {
					barcodeUpperH.removeCallbacks(BarcodeUpperCase);
					String barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
					ProcessDialogUtils.showProcessDialog(RecheckRegisterActivity.this);
					worknoTxtView.setText("");
					productCodeTxtView.setText("");
					logoNameTxtView.setText("");
					dryRepairFlagTxtView.setText("");
					reworkProcedureTxtView.setText("");
					if (semiCheckStatusSpinner.getSelectedItem() != null) {
						semiCheckStatusList.removeAll(semiCheckStatusList);
						if (semiCheckStatusAdapter != null) {
							semiCheckStatusAdapter.notifyDataSetChanged();
						}
						semiCheckStatusSpinner.setEnabled(false);
					}
					reworkWorknoTxtView.setText("");
					if (adapter != null) {
						RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
						saveBtn.setText("保存(" + RecordSemiCheckBugActivity.productBugList.size() + ")");
						adapter.notifyDataSetChanged();
					}
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);
					// Locks the field while the request runs. Insertions are replaced by "", and
					// deletions (empty source) give back the removed text, so the content cannot
					// change until a handler calls resetBarcodeEdt.
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
						}
					} });
					// Same flow as the save button: a new worker per request, quit later by
					// whichever handler receives the result.
					thread=null;
					thread = new HandlerThread("barcodeThread",5);  
					thread.start();  
					mHandler=new Handler(thread.getLooper());
					BarcodeRunnable barcodeRunnable=new BarcodeRunnable(barcode);
					mHandler.post(barcodeRunnable);
				}
			}
		});
		/**
		 * 键盘软键盘点击事件监听
		 */
		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Go action starts a lookup. The barcode is only trimmed here, because
				// typed text has no trailing newline. The listener returns true for every action,
				// so the default editor handling never runs.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String barcode = barcodeEdt.getText().toString().trim();
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.showProcessDialog(RecheckRegisterActivity.this);
						worknoTxtView.setText("");
						productCodeTxtView.setText("");
						logoNameTxtView.setText("");
						dryRepairFlagTxtView.setText("");
						reworkProcedureTxtView.setText("");
						if (semiCheckStatusSpinner.getSelectedItem() != null) {
							semiCheckStatusList.removeAll(semiCheckStatusList);
							if (semiCheckStatusAdapter != null) {
								semiCheckStatusAdapter.notifyDataSetChanged();
							}
							semiCheckStatusSpinner.setEnabled(false);
						}
						reworkWorknoTxtView.setText("");
						if (adapter != null) {
							RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
							saveBtn.setText("保存(" + RecordSemiCheckBugActivity.productBugList.size() + ")");
							adapter.notifyDataSetChanged();
						}
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
							}
						} });
						thread=null;
						thread = new HandlerThread("barcodeThread",5);  
						thread.start();  
						mHandler=new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable=new BarcodeRunnable(barcode);
						mHandler.post(barcodeRunnable);
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Same cleanup as the back views, so a hardware back press also leaves the shared defect
		// list empty.
		if (RecordSemiCheckBugActivity.productBugList != null && RecordSemiCheckBugActivity.productBugList.size() > 0) {
			RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
		}
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recheck_register, menu);
		return true;
	}

	/**
	 * Builds the save request on the worker thread. It sends the login fields plus an "entityobj"
	 * array holding one entity, built from productionInfo, the chosen status ID, the barcode and
	 * every entry in the shared defect list. The raw reply goes to handler code 1, and any
	 * exception goes to exceptionHandler code 0.
	 */
	private class SaveRunnable implements Runnable {
		String semiCheckTypeId;
		String barcode;
		public SaveRunnable(String semiCheckTypeId,String barcode) {
			this.semiCheckTypeId=semiCheckTypeId;
			this.barcode=barcode;
		}
		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", recheckRegister_userCode);
				jsonObject.put("userPassword", password);
				jsonObject.put("sessionKey", sessionkey);

				JSONArray productionDataEntitys = new JSONArray();

				JSONObject productionData = new JSONObject();
				productionData.put("SemiCheckCategory", "2");
				productionData.put("ReSemiCheckType", semiCheckTypeId);
				// The edit type sent is the loaded status ID plus one; a record loaded with
				// SemiCheckType 1 is sent with SemiCheckEditType 2.
				productionData.put("SemiCheckEditType", productionInfo.getSemiCheckStatusId()+1);
				productionData.put("SemiCheckID", productionInfo.getSemiCheckId());

				// Rework procedure and rework user are added only when their IDs are positive.
				// Records with ID 0 leave these keys out of the body completely.
				int reworkProcId = productionInfo.getReworkProcedureId();
				if (reworkProcId > 0) {
					productionData.put("ReworkProcedureID",productionInfo.getReworkProcedureId());
					productionData.put("ReworkProcedureCode",productionInfo.getReworkProcedureCode());
				}
				int reworkWorkNoId = productionInfo.getReworkWorkNoId();
				if (reworkWorkNoId > 0) {
					productionData.put("ReworkUserID",productionInfo.getReworkWorkNoId());
					productionData.put("ReworkUserCode",productionInfo.getReworkWorkNoCode());
				}
				productionData.put("SemiCheckUserID", productionInfo.getSemiCheckUserId());
				productionData.put("SemiCheckUserCode", productionInfo.getSemiCheckUserCode());
				productionData.put("BarCode", barcode);

				JSONArray productionDefects = new JSONArray();
				JSONObject defectJson;
				if (RecordSemiCheckBugActivity.productBugList != null || RecordSemiCheckBugActivity.productBugList.size() > 0) {
					for (int j = 0; j < RecordSemiCheckBugActivity.productBugList.size(); j++) {
						SemiCheckDefectInfo defectInfo = RecordSemiCheckBugActivity.productBugList.get(j);
						defectJson = new JSONObject();
						defectJson.put("DefectID", defectInfo.getDefectNo().getDefectId());
						defectJson.put("DefectCode", defectInfo.getDefectNo().getDefectCode());
						defectJson.put("DefectName", defectInfo.getDefectNo().getDefectName());
						defectJson.put("Remarks", defectInfo.getRemarks());

						// Position keys are sent whenever a location object exists. Loaded defects
						// always have one, with ID 0 when the server gave none.
						if (defectInfo.getDefectLocation() != null) {
							defectJson.put("DefectPositionID", defectInfo.getDefectLocation().getDefectPositionId());
							defectJson.put("DefectPositionCode", defectInfo.getDefectLocation().getDefectPositionCode());
							defectJson.put("DefectPositionName", defectInfo.getDefectLocation().getDefectPositionName());
						}
						ReworkProcedureInfo procedureInfo = defectInfo.getResponsibilityProcedure();
						if (procedureInfo != null) {
							// The ID is stored as text. Loaded defects hold String.valueOf(int),
							// so "0" takes the else branch and sends only the user fields, while
							// "12" also sends the procedure and production-data fields.
							String dutyProcedureId = procedureInfo.getReworkProcedureID();
							if (Double.parseDouble(dutyProcedureId) > 0) {
								defectJson.put("DefectProcedureID", procedureInfo.getReworkProcedureID());
								defectJson.put("DefectProcedureCode", procedureInfo.getReworkProcedureCode());
								defectJson.put("DefectProcedureName", procedureInfo.getReworkProcedureName());
								defectJson.put("DefectProductionDataID", defectInfo.getWorkno().getProductionDataId());
								defectJson.put("DefectUserID", defectInfo.getWorkno().getUserId());
								defectJson.put("DefectUserCode", defectInfo.getWorkno().getUserCode());
								defectJson.put("DefectUserName", defectInfo.getWorkno().getUserName());
							} else {
								defectJson.put("DefectUserID", defectInfo.getWorkno().getUserId());
								defectJson.put("DefectUserCode", defectInfo.getWorkno().getUserCode());
								defectJson.put("DefectUserName", defectInfo.getWorkno().getUserName());
							}
						} else {
							defectJson.put("DefectUserID", defectInfo.getWorkno().getUserId());
							defectJson.put("DefectUserCode", defectInfo.getWorkno().getUserCode());
							defectJson.put("DefectUserName", defectInfo.getWorkno().getUserName());
						}

						JSONArray DefectResponsibles = new JSONArray();
						JSONObject dutyPerson;
						// Responsible people are sent only for defects that have a non-empty list;
						// otherwise the "DefectResponsibles" key is left out.
						List<DutyPerson> dutyPersonList = RecordSemiCheckBugActivity.productBugList.get(j).getDutyPersonList();
						if (dutyPersonList != null && dutyPersonList.size() > 0) {
							for (int k = 0; k < dutyPersonList.size(); k++) {
								dutyPerson = new JSONObject();
								dutyPerson.put("StaffID", dutyPersonList.get(k).getStaffId());
								dutyPerson.put("UserID", dutyPersonList.get(k).getUserId());
								dutyPerson.put("UserCode", dutyPersonList.get(k).getUserCode());
								dutyPerson.put("UJobsID", dutyPersonList.get(k).getuJobsId());
								dutyPerson.put("StaffStatus", dutyPersonList.get(k).getStaffStatus());
								dutyPerson.put("SJobsID", dutyPersonList.get(k).getsJobsId());
								DefectResponsibles.put(dutyPerson);
							}
							defectJson.put("DefectResponsibles", DefectResponsibles);
						}

						productionDefects.put(defectJson);
					}
					productionData.put("SemiCheckDefects", productionDefects);
				}
				productionDataEntitys.put(productionData);
				jsonObject.put("entityobj", productionDataEntitys);

				client = new WebClient();
				// Blocking POST on the worker thread. The reply string is passed unparsed in the
				// Bundle, and handler case 1 parses it on the UI thread.
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou +Constants.SAVE_SEMI_CHECK_INFO, jsonObject.toString(), "application/json");
				Bundle b = new Bundle();
				b.putString("result", result);
				Message m = new Message();
				m.what = 1;
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				// Any failure while building the body or in the request ends up here, and the UI
				// gets the fixed network-error text.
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
	 * Runs three POSTs in a row on the worker thread, and each one runs only if the previous reply
	 * had Status 0. The barcode lookup returns a record ID, the record call fills productionInfo
	 * and loadedBugList, and the type call rebuilds semiCheckStatusList. A non-zero status at any
	 * step goes to exceptionHandler code 1 with that step's status and message.
	 */
	private class BarcodeRunnable implements Runnable {
		String barcode;
		public BarcodeRunnable(String barcode) {
			this.barcode=barcode;
		}
		public void run() {
			// Cleared first, so that a record without defects does not re-apply the defects from
			// an earlier scan when handler case 0 runs.
			loadedBugList = null;
			client = null;
			client = new WebClient();
			JSONObject js = new JSONObject();
			try {
				js.put("accountCode", accountCode);
				js.put("userCode", recheckRegister_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("barcode", barcode);
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/ReSemiCheckBarcode", js.toString(), "application/json");
				JSONObject jobj = new JSONObject(result);
				// optJSONObject returns null if "d" is missing. The optInt call that follows then
				// throws, and the catch turns that into the network-error message.
				JSONObject obj = jobj.optJSONObject("d");
				int status = obj.optInt("Status");
				String message = obj.optString("Message");
				if (status == 0) {
					// The first call's Result is the record ID, passed on as semiCheckID to the
					// record call.
					String dataId = obj.optString("Result");

					client = null;
					client = new WebClient();
					JSONObject semiCheckIdJs = new JSONObject();
					semiCheckIdJs.put("accountCode", accountCode);
					semiCheckIdJs.put("userCode", recheckRegister_userCode);
					semiCheckIdJs.put("userPassword", password);
					semiCheckIdJs.put("sessionKey", sessionkey);
					semiCheckIdJs.put("semiCheckID", dataId);
					String semiCheckResult = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetSemiCheckByID", semiCheckIdJs.toString(),
							"application/json");
					JSONObject semiCheckResponse = new JSONObject(semiCheckResult);
					JSONObject semiCheckData = semiCheckResponse.optJSONObject("d");
					int semiCheckDataStatus = semiCheckData.optInt("Status");
					String semiCheckDataMessage = semiCheckData.optString("Message");
					if (semiCheckDataStatus == 0) {
						String semiCheckDataResult = semiCheckData.optString("Result");
						// Result is itself a JSON array encoded as a string, so it is parsed a
						// second time; only the first element is used.
						JSONArray semiCheckArray = new JSONArray(semiCheckDataResult);
						if (semiCheckArray != null && semiCheckArray.length() > 0) {

							JSONObject semiCheckItem = semiCheckArray.optJSONObject(0);

							productionInfo = new ProductionInfo();
							int goodsId = semiCheckItem.optInt("GoodsID");
							String goodsCode = semiCheckItem.optString("GoodsCode");
							String goodsName = semiCheckItem.optString("GoodsName");
							String specialDryRepairFlag = semiCheckItem.optString("SpecialRepairFlag");
							String trademarkName = semiCheckItem.optString("LogoName");
							String groutingUserCode = semiCheckItem.optString("GroutingUserCode");
							String mouldCode = semiCheckItem.optString("MouldCode");
							String groutingNum = String.valueOf(semiCheckItem.optInt("GroutingNum"));
							String groutingDate = semiCheckItem.optString("GroutingDate");
							groutingDate=CommonUtil.commonDateConverter(groutingDate);
							
							productionInfo.setBarCode(barcode);
							productionInfo.setGoodsId(goodsId);
							productionInfo.setGoodsCode(goodsCode);
							productionInfo.setGoodsName(goodsName);
							// parseInt throws on an empty or non-numeric flag. That would skip the
							// remaining calls and show the network-error message.
							productionInfo.setSpecialDryRepairFlag(Integer.parseInt(specialDryRepairFlag));
							productionInfo.setTrademarkName(trademarkName);
							productionInfo.setGroutingCode(groutingUserCode);
							productionInfo.setMouldCode(mouldCode);
							productionInfo.setGroutingNum(groutingNum);
							productionInfo.setGroutingDate(groutingDate);

							int reworkProcedureId = semiCheckItem.optInt("ReworkProcedureID");
							String reworkProcedureCode = semiCheckItem.optString("ReworkProcedureCode");
							String reworkProcedureName = semiCheckItem.optString("ReworkProcedureName");
							int reworkUserId = semiCheckItem.optInt("ReworkUserID");
							String reworkUserCode = semiCheckItem.optString("ReworkUserCode");
							String semiCheckType = semiCheckItem.optString("SemiCheckType");
							productionInfo.setReworkProcedureId(reworkProcedureId);
							productionInfo.setReworkProcedureCode(reworkProcedureCode);
							productionInfo.setReworkPocedureName(reworkProcedureName);
							productionInfo.setReworkWorkNoId(reworkUserId);
							productionInfo.setReworkWorkNoCode(reworkUserCode);
							productionInfo.setSemiCheckStatusId(Integer.parseInt(semiCheckType));

							int semiCheckId = semiCheckItem.optInt("SemiCheckID");
							productionInfo.setSemiCheckId(semiCheckId);

							int semiCheckUserId = semiCheckItem.optInt("SemiCheckUserID");
							String semiCheckUserCode = semiCheckItem.optString("SemiCheckUserCode");
							productionInfo.setSemiCheckUserId(String.valueOf(semiCheckUserId));
							productionInfo.setSemiCheckUserCode(semiCheckUserCode);

							// Rebuilds each defect with its number, location, remarks, responsible
							// procedure and responsible user. Fields missing from the reply fall
							// back to opt defaults, 0 or "".
							JSONArray defectArray = semiCheckItem.optJSONArray("SemiCheckDefects");
							if (defectArray != null && defectArray.length() > 0) {
								loadedBugList = new ArrayList<SemiCheckDefectInfo>();
								for (int i = 0; i < defectArray.length(); i++) {
									SemiCheckDefectInfo info = new SemiCheckDefectInfo();
									JSONObject objDefect = defectArray.optJSONObject(i);
									int defectId = objDefect.optInt("DefectID");
									String defectCode = objDefect.optString("DefectCode");
									String defectName = objDefect.optString("DefectName");
									DefectNo defectNo = new DefectNo();
									defectNo.setDefectId(defectId);
									defectNo.setDefectCode(defectCode);
									defectNo.setDefectName(defectName);
									info.setDefectNo(defectNo);

									int defectPositionId = objDefect.optInt("DefectPositionID");
									String defectPositionCode = objDefect.optString("DefectPositionCode");
									String defectPositionName = objDefect.optString("DefectPositionName");
									DefectLocation dp = new DefectLocation();
									dp.setDefectPositionId(defectPositionId);
									dp.setDefectPositionCode(defectPositionCode);
									dp.setDefectPositionName(defectPositionName);
									info.setDefectLocation(dp);

									String remarks = objDefect.optString("Remarks");
									info.setRemarks(remarks);

									int dutyProcedureId = objDefect.optInt("DefectProcedureID");
									String dutyProcedureCode = objDefect.optString("DefectProcedureCode");
									String dutyProcedureName = objDefect.optString("DefectProcedureName");
									ReworkProcedureInfo procedureInfo = new ReworkProcedureInfo();
									// Stored as text because SaveRunnable reads it back with
									// Double.parseDouble to choose which fields to send.
									procedureInfo.setReworkProcedureID(String.valueOf(dutyProcedureId));
									procedureInfo.setReworkProcedureCode(dutyProcedureCode);
									procedureInfo.setReworkProcedureName(dutyProcedureName);
									info.setResponsibilityProcedure(procedureInfo);

									int defectUserId = objDefect.optInt("DefectUserID");
									String defectUserCode = objDefect.optString("DefectUserCode");
									String defectUserName = objDefect.optString("DefectUserName");

									int defectProductionDataId = objDefect.optInt("DefectProductionDataID");
									WorkNo workno = new WorkNo();
									workno.setUserId(defectUserId);
									workno.setUserCode(defectUserCode);
									workno.setUserName(defectUserName);
									workno.setProductionDataId(defectProductionDataId);
									info.setWorkno(workno);

									JSONArray responsibleArray = objDefect.optJSONArray("DefectResponsibles");
									if (responsibleArray != null && responsibleArray.length() > 0) {
										List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
										for (int k = 0; k < responsibleArray.length(); k++) {
											JSONObject resObj = responsibleArray.optJSONObject(k);

											int staffId = resObj.optInt("StaffID");
											String staffCode = resObj.optString("StaffCode");
											String staffName = resObj.optString("StaffName");
											int staffStatus = resObj.optInt("StaffStatus");
											int uJobsId = resObj.optInt("UJobsID");
											int sJobsId = resObj.optInt("SJobsID");
											DutyPerson dutyPerson = new DutyPerson();
											dutyPerson.setStaffId(staffId);
											dutyPerson.setStaffCode(staffCode);
											dutyPerson.setStaffName(staffName);
											dutyPerson.setStaffStatus(staffStatus);
											dutyPerson.setuJobsId(uJobsId);
											dutyPerson.setsJobsId(sJobsId);
											// Each responsible person takes the user ID and code
											// of the defect's user, not values from the person's
											// own JSON entry.
											dutyPerson.setUserId((int) workno.getUserId());
											dutyPerson.setUserCode(workno.getUserCode());
											dutyPersonList.add(dutyPerson);
										}
										info.setDutyPersonList(dutyPersonList);
									}
									loadedBugList.add(info);
								}
							}
						}
					
						// Runs whenever the record call returned Status 0, even when its array was
						// empty.
						client = null;
						client = new WebClient();
						JSONObject semiCheckTypeJs = new JSONObject();
						semiCheckTypeJs.put("accountCode", accountCode);
						semiCheckTypeJs.put("userCode", recheckRegister_userCode);
						semiCheckTypeJs.put("userPassword", password);
						semiCheckTypeJs.put("sessionKey", sessionkey);
						String semiCheckTypeResult = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetSemiCheckType", semiCheckTypeJs.toString(),
								"application/json");
						JSONObject semiCheckTypeResponse = new JSONObject(semiCheckTypeResult);
						JSONObject semiCheckTypeData = semiCheckTypeResponse.optJSONObject("d");
						int semiCheckTypeStatus = semiCheckTypeData.optInt("Status");
						String semiCheckTypeMessage = semiCheckTypeData.optString("Message");
						if (semiCheckTypeStatus == 0) {

							String semiCheckTypeDataResult = semiCheckTypeData.optString("Result");
							JSONArray semiCheckTypeArray = new JSONArray(semiCheckTypeDataResult);
							semiCheckStatusList = new ArrayList<SemiCheckStatus>();

							// Always first in the list. Its name is the marker the save button
							// rejects, and its ID "0" is never sent.
							SemiCheckStatus defaultSemiCheckStatus = new SemiCheckStatus();
							defaultSemiCheckStatus.setSemiCheckType(0.0);
							defaultSemiCheckStatus.setSemiCheckTypeName("请选择复检状态");
							defaultSemiCheckStatus.setSemiCheckTypeId(String.valueOf(0));

							semiCheckStatusList.add(defaultSemiCheckStatus);
							if (semiCheckTypeArray != null && semiCheckTypeArray.length() > 0) {
								for (int i = 0; i < semiCheckTypeArray.length(); i++) {
									JSONObject semiCheckTypeItem = semiCheckTypeArray.optJSONObject(i);
									// Values are read as doubles and cut to int. Only entries with
									// SEMICHECKTYPE 2 and a non-zero ID are offered, so a type of
									// 2.0 with ID 0 is skipped.
									int semiCheckType = (int) semiCheckTypeItem.optDouble("SEMICHECKTYPE");
									int semiCheckTypeId = (int) semiCheckTypeItem.optDouble("SEMICHECKTYPEID");
									String semiCheckTypeName = semiCheckTypeItem.optString("SEMICHECKTYPENAME");
									if (semiCheckType == 2) {
										if (semiCheckTypeId != 0) {
											SemiCheckStatus semiCheckStatus = new SemiCheckStatus();
											semiCheckStatus.setSemiCheckTypeName(semiCheckTypeName);
											semiCheckStatus.setSemiCheckTypeId(String.valueOf(semiCheckTypeId));
											semiCheckStatusList.add(semiCheckStatus);
										}
									}
								}
							}
							// Signals that all three steps succeeded, and the UI thread then shows
							// productionInfo, the status list and the defects.
							handler.sendEmptyMessage(0);
						} else {
							// The type call failed with a server status. Its message and status go
							// to exceptionHandler code 1.
							Message m = new Message();
							m.what = 1;
							Bundle b = new Bundle();
							b.putString("message", semiCheckTypeMessage);
							b.putInt("status", semiCheckTypeStatus);
							m.setData(b);
							exceptionHandler.sendMessage(m);

						}
					} else {
						// The record call returned a non-zero status, so the type call is never
						// made.
						Message m = new Message();
						m.what = 1;
						Bundle b = new Bundle();
						b.putInt("status", semiCheckDataStatus);
						b.putString("message", semiCheckDataMessage);
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}
				} else {
					// The barcode lookup itself was rejected, so neither later call is made.
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putInt("status", status);
					b.putString("message", message);
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception in the chain, including a parse error or a missing "d" object, is
				// reported with the same fixed network-error text.
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		
		}
	}

}
