/*
 * Runs a quality-check screen for one procedure: the worker number is validated with the server, a
 * typed or scanned barcode is looked up, its product and grade list are shown, and the chosen
 * grade, rework procedure, remarks and scale weight are saved. Each request is a Runnable posted
 * to its own new HandlerThread. Results come back to the main thread as Messages to ResultHandler,
 * ExceptionHandler or SaveValidHandler. BarcodeRunnable fills productionInfo, operationFlag,
 * checkFlag, timestamp and productionDataId, which SaveRunnable then sends, and both hold the lock
 * obj. While a request is pending, the input fields carry filters that reject every edit.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.ProductClassifyAdapter;
import com.braritra.adapter.ReworkProcedureSpinnerAdapter;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.model.WorkNo;
import com.braritra.net.OkAsyncHttpClient;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.DefectCommonPopMenu;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects Intent extras procedureId, modelType, collectType, procedureName and nodeType. With
 * collectType 1 the operator types or scans a worker number; with collectType 2 the logged-in
 * user's own code is submitted at startup. Many fields are written on worker threads and read on
 * the main thread only after a Message arrives, so the handler messages are what order those reads
 * after the writes.
 */
public class CheckCollectHandOverActivity extends Activity {

	private ImageView checkCollectModify;
	private TextView productNumber;
	private TextView productCode;
	/**
	 * Remarks field; the save button copies its text into remarks, and ResultHandler case 1 puts a
	 * loaded record's stored remark back into it when the lookup chose modify.
	 */
	private EditText memoEdt;
	private TextView title;
	/**
	 * Grade spinner, filled from the grade list after each lookup. The GoodsLevelTypeID of its
	 * selected item decides whether rework procedures are fetched, and that id is sent as
	 * GoodsLevelTypeID on save.
	 */
	private Spinner classifySpin;
	/**
	 * Rework-procedure spinner, disabled in onCreate. It is only enabled after a rework list
	 * arrives for a grade whose type id is not 6, so for type 6 the preselected entry stands.
	 */
	private Spinner gotoSpin;
	/**
	 * Barcode input. A newline in its text or the Go editor action starts a lookup, and the field
	 * stays locked for editing until ExceptionHandler or ResultHandler unlocks it.
	 */
	private EditText barcode;
	/**
	 * Worker-number input. In collectType 1 the operator fills it, and validation starts on a
	 * newline or when the field loses focus; in collectType 2 it holds the logged-in user code and
	 * stays locked.
	 */
	private EditText worknoEdt;

	private ImageButton backBtn;
	private TextView back;
	private Button save;
	/**
	 * Shared client that UserRunnable, ReworkProcedureRunnable and BarcodeRunnable reassign on
	 * their worker threads before each call; the weight and save runnables use local instances
	 * instead.
	 */
	private WebClient client = null;
	/**
	 * Rework procedures shown in gotoSpin. It stays null until the first rework response, which is
	 * why the grade listener checks it for null before clearing, and each response replaces it
	 * with a new list.
	 */
	private List<ReworkProcedureInfo> listReWorkProcedure = null;;
	/**
	 * Grade list shown in classifySpin. BarcodeRunnable builds a fresh list on its worker thread,
	 * and ResultHandler case 1 takes the copy carried in the Message bundle, so the field is null
	 * until the first successful lookup.
	 */
	private List<ProductClassifyInfo> listProductClassify = null;
	/**
	 * Grade item that ResultHandler case 3 uses to filter rework procedures. The spinner listener
	 * sets it to the selected item, but the list-building loops in BarcodeRunnable and
	 * ResultHandler case 2 also assign each parsed item to it, which leaves the last one in place.
	 */
	private ProductClassifyInfo classifyInfo = null;
	/**
	 * Procedure id from the extras. It is sent as procedureID with most requests and compared with
	 * the PROCEDUREID and COMPLETEPROCEDUREID returned for a barcode to choose between add and
	 * modify.
	 */
	private int proId;
	private String accountCode;
	/**
	 * Logged-in user's code from SharedPreferences. It is static, so every instance of this
	 * activity shares it and it outlives any one of them. It is sent as userCode in every request,
	 * forms the suffix of repeatFlag, and in collectType 2 it is also the worker number being
	 * validated.
	 */
	private static String checkCollectModify_userCode;
	private String password;
	private String sessionkey;
	private SharedPreferences preferences;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private ProductClassifyAdapter adapterProductClassify;
	private ReworkProcedureSpinnerAdapter adapterReWorkProcedure;
	private TextView tvProductName;
	private TextView tvInternalLeak;
	private TextView tvPassBall;
	private ProductionInfo productionInfo;

	/**
	 * Worker's user id from the validation response, starting as an empty string. BarcodeRunnable
	 * passes it to Integer.parseInt when filling productionInfo, so a non-numeric id throws there
	 * and the lookup ends with the network error message.
	 */
	private String userID = "";
	private boolean produceCodeIsValid = false;
	/**
	 * Remark text sent on save. The save button fills it from the memo on the main thread, and
	 * BarcodeRunnable overwrites it with the first comma-separated part of a stored remark when it
	 * loads an existing record.
	 */
	private String remarks;
	/**
	 * Rework entry read from gotoSpin at save time; it is null when nothing is selected, and then
	 * no rework fields are sent. For grade type 6, SaveRunnable rewrites its id and name in place
	 * from the product's type code.
	 */
	private ReworkProcedureInfo reworkProcedureInfo;
	private Button btnWeight;
	/**
	 * Last scale reading, static like tvWeight. It is reset to 0 when a lookup starts through the
	 * Go action and after a successful save, and it is filled by the weight button or by
	 * BarcodeRunnable. optDouble makes it NaN when the server's Result is not a number.
	 */
	private static double weight;
	private String webServerAddress_port;
	private List<WorkNo> worknolist = null;
	/**
	 * Monitor shared by BarcodeRunnable and SaveRunnable. Each runs on its own HandlerThread, but
	 * synchronizing on this one object keeps a lookup and a save from interleaving their reads and
	 * writes of the shared fields.
	 */
	public Object obj = new Object();
	/**
	 * Latest worker-number text captured by the text watcher. UpperCase reads it when it fires, so
	 * it uppercases what the field held at the last text change rather than at posting time.
	 */
	private String user;
	/**
	 * Set by BarcodeRunnable when this procedure is the barcode's completed procedure but the
	 * barcode is now at another one. SaveRunnable then sends ProductionDataID with the add, and
	 * ResultHandler case 4 clears the flag once a save response is parsed.
	 */
	private boolean dryRepairFlag = false;
	private String out_goodsID;
	private String out_goodsCode;
	private String out_goodsName;
	private String out_groutingUserCode;
	private boolean refineflag;
	private TextView tvLeak;
	private TextView repairEdt;
	private TextView refineEdt;
	/**
	 * Static so that ResultHandler, a static nested class, can write it directly; it shows the
	 * weight last read from the scale or carried by the loaded product.
	 */
	private static TextView tvWeight;
	private ImageView productRecord;
	private int modelType;
	private int nodeType;
	private RelativeLayout parent;
	private PopupWindow mPopupWindow;
	/**
	 * Either 1 or 2 from the extras. AllListeners and several handler branches read it to decide
	 * whether the worker field must be entered again; any other value installs no worker-number
	 * listener at all.
	 */
	private int collectType;

	/**
	 * Singleton client used for the two synchronous GET requests to port 9100 that look up a
	 * product's type code.
	 */
	private OkAsyncHttpClient mClient;
	/**
	 * Product model marker used to preselect a type 6 rework entry. BarcodeRunnable stores the
	 * server's GOODSMODELforCheck, or sets "CT" or "11" from the type-code prefix when that marker
	 * is blank or "null". ResultHandler case 3 compares its first two characters with "CT", and
	 * SaveRunnable overwrites it with the raw type code.
	 */
	private String GOODSMODELforCheck = "";

	/**
	 * Set to true when BarcodeAllowCancel refuses the record; reset to false at the start of each
	 * lookup started from the typed barcode paths.
	 */
	private boolean overdueFlag = false;

	/**
	 * CONVERTOPTIMESTAMP of the barcode's completed-procedure record, sent back unchanged as
	 * OPTimeStampPDA on save.
	 */
	private String timestamp;

	/**
	 * PRODUCTIONDATAID from GetProductionData. It is used to fetch the stored record for
	 * modification and is sent as ProductionDataID for modifications and dry-repair adds. If that
	 * request does not return status 0, it keeps the previous barcode's value.
	 */
	int productionDataId;

	/**
	 * Created during field initialization on the main thread, so UpperCase runs on the main
	 * looper, where view calls are allowed.
	 */
	private Handler h = new Handler();

	/**
	 * ExceptionHandler, SaveValidHandler and ResultHandler are all built on the main thread when
	 * the activity is constructed, so messages sent to them from worker threads are handled on the
	 * main thread.
	 */
	private ExceptionHandler exceptionHandler =new ExceptionHandler(this);

	private SaveValidHandler saveValidHandler = new SaveValidHandler(this);

	private ResultHandler handler = new ResultHandler(this);

	private Handler barcodeUpperH = new Handler();

	/**
	 * DataKey sent with each save: the current time in milliseconds, a dash and the user code, for
	 * example 12345-U01. onCreate creates it, and ResultHandler case 4 renews it as soon as a save
	 * response arrives. A retry after a SaveValidHandler error therefore keeps the same key, while
	 * a submission after any server response gets a new one.
	 */
	private static String repeatFlag = "";

	/**
	 * CheckFlag sent on save. BarcodeRunnable sets "1" for a new record, "2" when modifying at the
	 * completed procedure and "3" when modifying through the check-id lookup.
	 */
	private String checkFlag = "1";

	/**
	 * Handler on the most recently created worker thread. Response handlers call
	 * removeCallbacksAndMessages and quit its looper, which ends that thread once its single
	 * Runnable is done; each new request replaces this reference.
	 */
	private Handler mHandler;

	private HandlerThread thread;

	private TextView trademarkNameTxt;

	/**
	 * True only after ResultHandler case 0 accepts the worker number. Barcode lookups and saves
	 * refuse to start without it, and in collectType 1 every parsed save response sets it back to
	 * false.
	 */
	private boolean worknovalid;

	private boolean defectnovalid;

	private LinearLayout repairLay;

	/**
	 * Either "add" or "modify", set by BarcodeRunnable, and null until a lookup reaches one of
	 * those branches. ResultHandler case 1 and SaveRunnable call equals on it, so it must be set
	 * before either runs.
	 */
	private String operationFlag;

	/**
	 * Display text for the product's refire state, written by BarcodeRunnable and shown by
	 * ResultHandler case 1 in refineEdt; specialRepairFlagName plays the same part for repairEdt.
	 */
	private String refireName;

	private String specialRepairFlag;

	private String specialRepairFlagName;

	private int refire;

	private String checkTime;

	/**
	 * Barcode text captured on each change and read later by BarcodeUpperCase.
	 */
	private String barcodeUpper;

	/**
	 * Replaces the barcode text with its uppercase form and moves the cursor to the end. It is
	 * posted 300 ms after a change that left a lowercase letter. Its own setText fires the watcher
	 * again, but that pass finds no lowercase letters, so the runnable does not repost itself.
	 */
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			barcode.setText(barcodeUpper.toUpperCase());
			barcode.setSelection(barcodeUpper.length());
		}
	};

	/**
	 * Same uppercase step for the worker-number field, using the user text captured by that
	 * field's watcher.
	 */
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			worknoEdt.setText(user.toUpperCase());
			worknoEdt.setSelection(user.length());
		}
	};


	/**
	 * Worker's name as returned by the validation response; it and worknouserCode go into
	 * productionInfo and into UserName and UserCode on save.
	 */
	private String workNoName;

	private String worknouserCode;

	/**
	 * Reads the launch extras and the stored login, then wires the listeners. AllListeners must
	 * come after the credentials are loaded, because in collectType 2 it sends the validation
	 * request at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_collect_hand_over);

		initView();

		// The Intent must carry extras, since getExtras is dereferenced directly; the title comes
		// from the procedureName extra.
		Bundle b = getIntent().getExtras();
		b.getString("ProcedureName");
		proId = b.getInt("procedureId");
		modelType = b.getInt("modelType");
		collectType = b.getInt("collectType");
		String procedureName = b.getString("procedureName");
		nodeType = b.getInt("nodeType");
		title.setText(procedureName);
		gotoSpin.setEnabled(false);
		// The SharedPreferences file "user" holds the server address, port and login used to build
		// every request URL and body.
		preferences = getSharedPreferences("user", MODE_PRIVATE);

		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		mClient = OkAsyncHttpClient.getInstance(this);

		webServerAddress_port = "9001";

		accountCode = preferences.getString("AccountCode", "");
		checkCollectModify_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		// Caps the barcode at 50 characters. The same call is repeated after each later
		// barcode.setFilters, which replaces the whole filter array.
		CommonUtil.BarcodeMaxLength(barcode, 50);
		// In collectType 1 the operator starts at the worker-number field, and select-all on focus
		// lets a new entry overwrite the old number.
		if(collectType==1){
			worknoEdt.setSelectAllOnFocus(true);
			worknoEdt.setFocusable(true);
			worknoEdt.requestFocus();
			worknoEdt.findFocus();
		}
		// First DataKey for this screen, built as described on repeatFlag.
		repeatFlag = System.currentTimeMillis()+"-"+checkCollectModify_userCode;

		AllListeners();

	}




	/**
	 * Binds every view used elsewhere; onCreate calls it before any listener or field touches a
	 * view.
	 */
	private void initView(){
		barcode = (EditText) findViewById(R.id.bar_code);
		// setRawInputType only asks for a numeric soft keyboard and does not restrict the
		// characters, so scanned or pasted letters still arrive and the uppercase watcher handles
		// them.
		barcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		btnWeight = (Button) findViewById(R.id.btnWeight);
		tvWeight = (TextView) findViewById(R.id.tvWeight);
		repairEdt = (TextView) findViewById(R.id.repairtxt);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		tvInternalLeak = (TextView) findViewById(R.id.tvInternalLeak);
		tvPassBall = (TextView) findViewById(R.id.tvPassBall);
		checkCollectModify = (ImageView) findViewById(R.id.modifyid);
		save = (Button) findViewById(R.id.check_save);
		back = (TextView) findViewById(R.id.back);
		tvProductName = (TextView) findViewById(R.id.check_product_name);
		classifySpin = (Spinner) findViewById(R.id.check_classify);
		productNumber = (TextView) findViewById(R.id.check_product_number);
		productCode = (TextView) findViewById(R.id.check_product_code);
		trademarkNameTxt = (TextView) findViewById(R.id.trademarkName);
		memoEdt = (EditText) findViewById(R.id.memoEdt);
		// Stops the scrolling parent from taking touch events while the memo is touched, so the
		// memo can scroll its own text. The hold is released on ACTION_UP, and returning false
		// still lets the EditText handle the event.
		memoEdt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (view.getId() == R.id.memoEdt) {
					view.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							view.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						default:
							break;
					}
				}
				return false;
			}
		});
		title = (TextView) findViewById(R.id.title);
		gotoSpin = (Spinner) findViewById(R.id.check_goto_job);
		worknoEdt = (EditText) findViewById(R.id.user_code);
		refineEdt = (TextView) findViewById(R.id.refinetxt);
		repairLay = (LinearLayout) findViewById(R.id.repairlay);
		productRecord = (ImageView) findViewById(R.id.search);
		// Shows the search icon that opens the record menu with its camera-scan entry.
		productRecord.setVisibility(View.VISIBLE);
		parent = (RelativeLayout) findViewById(R.id.parentRel);
		tvLeak = (TextView) findViewById(R.id.tvLeak);
	}




	/**
	 * Installs the worker-number handling for the current collectType, then the weight, record
	 * menu, barcode, back, save and grade listeners; collectType must already have been read from
	 * the extras.
	 */
	private void AllListeners(){
		switch(collectType) {
			// Focus loss validates typed worker numbers. An entry ending in a newline was already
			// sent by afterTextChanged, and since the field keeps that newline, the check below
			// skips it here.
			case 1:
				// 工号监听
				worknoEdt.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText e = (EditText) v;
						String workno = e.getText().toString();

						if (!workno.contains("\n")) {
							workno = workno.trim();
							// Only losing focus with non-empty text triggers a request; gaining
							// focus does nothing.
							if (!hasFocus) {
								if (!TextUtils.isEmpty(workno)) {
									ProcessDialogUtils.showProcessDialog(CheckCollectHandOverActivity.this);
									worknoEdt.setEnabled(false);
									worknoEdt.setFocusable(false);
									// Locking filter. For an insertion the source is non-empty and
									// "" is returned, so nothing is added. For a deletion the
									// source is empty and the removed text dest[dstart, dend) is
									// returned, so it is put back. Typing 7 into a locked "A01"
									// leaves "A01", and deleting its last character restores the
									// 1.
									worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
																   int dstart, int dend) {
											CharSequence cs = null;
											if (source.length() < 1) {
												cs = dest.subSequence(dstart, dend);
											} else {
												cs = "";
											}
											return cs;
										}
									}});
									// The barcode and memo are locked too, so no lookup or remark
									// can be entered while the worker number is checked; success
									// in ResultHandler case 0 unlocks both.
									barcode.setEnabled(false);
									barcode.setFocusable(false);
									barcode.setFilters(new InputFilter[]{new InputFilter() {

										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
																   int dstart, int dend) {
											CharSequence cs = null;
											if (source.length() < 1) {
												cs = dest.subSequence(dstart, dend);
											} else {
												cs = "";
											}
											return cs;
										}
									}});
									memoEdt.setEnabled(false);
									memoEdt.setFocusable(false);
									memoEdt.setFilters(new InputFilter[]{new InputFilter() {

										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
																   int dstart, int dend) {
											CharSequence cs = null;
											if (source.length() < 1) {
												cs = dest.subSequence(dstart, dend);
											} else {
												cs = "";
											}
											return cs;
										}
									}});
									// Request body for the worker-number check: the login fields
									// plus procedureID, with the entered number as
									// procedureUserCode.
									try {
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("accountCode", accountCode);
										jsonObject.put("userCode", checkCollectModify_userCode);
										jsonObject.put("userPassword", password);
										jsonObject.put("sessionKey", sessionkey);
										jsonObject.put("procedureID", proId);
										jsonObject.put("procedureUserCode", workno);

										// Each validation starts a new HandlerThread and replaces
										// thread and mHandler; the response handler quits this
										// looper when it is done.
										thread = new HandlerThread("userThread", Thread.NORM_PRIORITY);
										thread.start();
										mHandler = new Handler(thread.getLooper());
										UserRunnable userRunnable = new UserRunnable(jsonObject);
										mHandler.post(userRunnable);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}

								}
							}
						}
					}
				});

				// Uppercases lowercase letters after a 300 ms delay and starts validation at once
				// when the text contains a newline.
				worknoEdt.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {


						user = worknoEdt.getText().toString();

						// postDelayed is called once per lowercase letter, so "ab1" posts
						// UpperCase twice; both runs set the same text "AB1".
						for (int i = 0; i < user.length(); i++) {
							char c;

							c = user.charAt(i);

							if (c >= 'a' && c <= 'z') {

								h.postDelayed(UpperCase, 300);

							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
												  int after) {

					}

					@Override
					public void afterTextChanged(Editable arg0) {
						// The newline test reads the whole field, and only a local copy has the
						// newline removed, so the field itself keeps it.
						if (worknoEdt.getText().toString().contains("\n")) {
							String workno = worknoEdt.getText().toString().trim();
							workno = workno.replaceAll("\\n", "");

							if (!TextUtils.isEmpty(workno)) {
								ProcessDialogUtils.showProcessDialog(CheckCollectHandOverActivity.this);
								worknoEdt.setEnabled(false);
								worknoEdt.setFocusable(false);
								worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
															   int dstart, int dend) {
										CharSequence cs = null;
										if (source.length() < 1) {
											cs = dest.subSequence(dstart, dend);
										} else {
											cs = "";
										}
										return cs;
									}
								}});
								barcode.setEnabled(false);
								barcode.setFocusable(false);
								barcode.setFilters(new InputFilter[]{new InputFilter() {

									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
															   int dstart, int dend) {
										CharSequence cs = null;
										if (source.length() < 1) {
											cs = dest.subSequence(dstart, dend);
										} else {
											cs = "";
										}
										return cs;
									}
								}});
								memoEdt.setEnabled(false);
								memoEdt.setFocusable(false);
								memoEdt.setFilters(new InputFilter[]{new InputFilter() {

									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
															   int dstart, int dend) {
										CharSequence cs = null;
										if (source.length() < 1) {
											cs = dest.subSequence(dstart, dend);
										} else {
											cs = "";
										}
										return cs;
									}
								}});

								// Same body as the focus path, built from the number after trim
								// and newline removal; for example "a0\n1" becomes "a01".
								JSONObject sendJsonHead = new JSONObject();
								try {
									sendJsonHead.put("accountCode", accountCode);
									sendJsonHead.put("userCode", checkCollectModify_userCode);
									sendJsonHead.put("userPassword", password);
									sendJsonHead.put("sessionKey", sessionkey);
									sendJsonHead.put("procedureID", proId);
									sendJsonHead.put("procedureUserCode", workno);

									thread = new HandlerThread("userThread", Thread.NORM_PRIORITY);
									thread.start();
									mHandler = new Handler(thread.getLooper());
									UserRunnable userRunnable = new UserRunnable(sendJsonHead);
									mHandler.post(userRunnable);

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					}
				});
				break;

			// 设置生产工号为当前工号
			case 2:
				// In collectType 2 the logged-in user is the worker. The text is set before the
				// locking filter goes on, because TextView.setText passes new text through the
				// filters and this filter would turn it into an empty string.
				worknoEdt.setText(checkCollectModify_userCode);
				worknoEdt.setEnabled(false);
				worknoEdt.setFocusable(false);
				worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
											   int dstart, int dend) {
						CharSequence cs = null;
						if (source.length() < 1) {
							cs = dest.subSequence(dstart, dend);
						} else {
							cs = "";
						}
						return cs;
					}
				}});

				// A JSONException while building this body is only printed, and the request is
				// still posted.
				JSONObject sendJsonHead = new JSONObject();
				try {
					sendJsonHead.put("accountCode", accountCode);
					sendJsonHead.put("userCode", checkCollectModify_userCode);
					sendJsonHead.put("userPassword", password);
					sendJsonHead.put("sessionKey", sessionkey);
					sendJsonHead.put("procedureID", proId);
					sendJsonHead.put("procedureUserCode", checkCollectModify_userCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				ProcessDialogUtils.showProcessDialog(CheckCollectHandOverActivity.this);
				// Worker thread for this one validation; ResultHandler case 0 or ExceptionHandler
				// case 1 quits its looper.
				thread = new HandlerThread("userThread", Thread.NORM_PRIORITY);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				UserRunnable userRunnable = new UserRunnable(sendJsonHead);
				mHandler.post(userRunnable);
				break;
		}

		// Reads the scale weight on demand. The result arrives at ResultHandler case 5 and a
		// failure at ExceptionHandler case 4.
		btnWeight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ProcessDialogUtils.showProcessDialog(CheckCollectHandOverActivity.this);
				thread = null;
				thread = new HandlerThread("weightThread", Thread.NORM_PRIORITY);
				thread.start();
				mHandler = null;
				mHandler = new Handler(thread.getLooper());
				WeightRunnable weightRunnable = new WeightRunnable();
				mHandler.post(weightRunnable);
			}
		});

		// 生产记录查询
		productRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出菜单的高度
				int location = parent.getHeight() - v.getHeight();

				// The menu gets the parent layout's height minus the icon's, for example 1280 − 96
				// = 1184 pixels. A new menu object is built on every click, and its popup is
				// either dismissed or shown at the bottom of the parent.
				DefectCommonPopMenu recordPopMenu = new DefectCommonPopMenu(CheckCollectHandOverActivity.this, location);
				mPopupWindow = recordPopMenu.getMenu();
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
						LinearLayout scanLay = (LinearLayout) recordPopMenu.menu.findViewById(R.id.scanlay);
						ImageView scanImg = (ImageView) recordPopMenu.menu.findViewById(R.id.scanimg);
						TextView scanTitle = (TextView) recordPopMenu.menu.findViewById(R.id.scantitle);
						scanTitle.setText("扫一扫");
						scanImg.setBackgroundResource(R.drawable.scan);
						// 扫一扫查询
						scanLay.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The scan entry opens CaptureActivity with request code 102, and
								// onActivityResult writes the scanned text into whichever EditText
								// has focus.
								Intent openCameraIntent = new Intent(CheckCollectHandOverActivity.this, CaptureActivity.class);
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

		// Same uppercase and newline handling as the worker field, but a newline here starts a
		// barcode lookup.
		barcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				barcodeUpper = barcode.getText().toString();

				for (int i = 0; i < barcodeUpper.length(); i++) {
					char c;

					c = barcodeUpper.charAt(i);

					if (c >= 'a' && c <= 'z') {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// A newline ends the entry, and the barcode is trimmed and cleaned of newlines; a
				// lookup only starts once a worker number is present and validated.
				if (barcode.getText().toString().contains("\n")) {
					String barcodecode = barcode.getText().toString().trim();
					barcodecode = barcodecode.replaceAll("\\n", "");
					String workno = worknoEdt.getText().toString();
					// An empty worker field is reopened with a filter that returns null, which
					// accepts every edit, so the operator can type again.
					if (TextUtils.isEmpty(workno)) {
						Toast.makeText(getApplicationContext(), "生产工号不能为空", Toast.LENGTH_SHORT).show();
						worknoEdt.setEnabled(true);
						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						worknoEdt.findFocus();
						worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
													   int dstart, int dend) {
								return null;
							}
						}});

					} else if (!worknovalid) {
						// A filled but unvalidated worker number is reopened the same way rather
						// than validated here.
						Toast.makeText(getApplicationContext(), "请先验证生产工号", Toast.LENGTH_SHORT).show();
						worknoEdt.setEnabled(true);
						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						worknoEdt.findFocus();
						worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
													   int dstart, int dend) {
								return null;
							}
						}});

					} else {
						ProcessDialogUtils.showProcessDialog(CheckCollectHandOverActivity.this);
						// Clearing productNumber and productCode makes the save button refuse
						// until ResultHandler case 1 fills them for the new barcode. Unlike the Go
						// action path, this path leaves tvWeight and weight unchanged.
						overdueFlag = false;
						productNumber.setText("");
						memoEdt.setText("");
						productCode.setText("");
						refineEdt.setText("");
						trademarkNameTxt.setText("");
						repairEdt.setText("");
						tvLeak.setText("");
						tvInternalLeak.setText("");
						tvPassBall.setText("");
						// removeAll with the list itself empties it. Checking for a selected item
						// also guards against a null list, since a selection only exists once an
						// adapter was built from the list.
						if (classifySpin.getSelectedItem() != null) {
							listProductClassify.removeAll(listProductClassify);
							if (adapterProductClassify != null) {
								adapterProductClassify.notifyDataSetChanged();
							}
						}
						if (gotoSpin.getSelectedItem() != null) {
							listReWorkProcedure.clear();
							if (adapterReWorkProcedure != null) {
								adapterReWorkProcedure.notifyDataSetChanged();
							}
						}

						// ExceptionHandler case 3 may have hidden the save button for the previous
						// barcode; each new lookup from this path shows it again.
						save.setVisibility(View.VISIBLE);
						barcode.setEnabled(false);
						barcode.setFocusable(false);
						barcode.setFilters(new InputFilter[]{new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
													   int dstart, int dend) {
								CharSequence cs = null;
								if (source.length() < 1) {
									cs = dest.subSequence(dstart, dend);
								} else {
									cs = "";
								}
								return cs;
							}
						}});

						// The lookup runs under the shared lock obj, so it waits while a save is
						// still running.
						thread = new HandlerThread("barcodeThread", Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcodecode, obj);
						mHandler.post(barcodeRunnable);
					}

				}
			}
		});

		// Handles the keyboard's Go action with the same worker checks as a newline; an empty
		// barcode after trim does nothing.
		barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						Toast.makeText(getApplicationContext(), "生产工号不能为空", Toast.LENGTH_SHORT).show();
						worknoEdt.setEnabled(true);
						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						worknoEdt.findFocus();
						worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
													   int dstart, int dend) {
								return null;
							}
						}});

					} else if (!worknovalid) {
						Toast.makeText(getApplicationContext(), "请先验证生产工号", Toast.LENGTH_SHORT).show();
						worknoEdt.setEnabled(true);
						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						worknoEdt.findFocus();
						worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
													   int dstart, int dend) {
								return null;
							}
						}});
					} else {
						String barcodecode = barcode.getText().toString().trim();
						if (!TextUtils.isEmpty(barcodecode)) {
							overdueFlag = false;
							productNumber.setText("");
							productCode.setText("");
							trademarkNameTxt.setText("");
							refineEdt.setText("");
							tvWeight.setText("");
							weight = 0;
							memoEdt.setText("");
							trademarkNameTxt.setText("");
							repairEdt.setText("");
							tvLeak.setText("");
							tvInternalLeak.setText("");
							tvPassBall.setText("");
							if (classifySpin.getSelectedItem() != null) {
								listProductClassify.removeAll(listProductClassify);
								if (adapterProductClassify != null) {
									adapterProductClassify.notifyDataSetChanged();
								}
							}
							if (gotoSpin.getSelectedItem() != null) {
								listReWorkProcedure.clear();
								if (adapterReWorkProcedure != null) {
									adapterReWorkProcedure.notifyDataSetChanged();
								}
							}
							save.setVisibility(View.VISIBLE);

							ProcessDialogUtils.showProcessDialog(CheckCollectHandOverActivity.this);
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[]{new InputFilter() {

								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
														   int dstart, int dend) {
									CharSequence cs = null;
									if (source.length() < 1) {
										cs = dest.subSequence(dstart, dend);
									} else {
										cs = "";
									}
									return cs;
								}
							}});

							thread = new HandlerThread("barcodeThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcodecode, obj);
							mHandler.post(barcodeRunnable);
						}
					}

				}
				// Returns true for every editor action, not only Go, so the default handling never
				// runs for this field.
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

		// Checks in order: worker number present, worker validated, barcode shown, product code
		// shown, grade selected. The first check that fails shows a toast and stops.
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						Toast.makeText(getApplicationContext(), "生产工号不能为空", Toast.LENGTH_SHORT).show();
						worknoEdt.setEnabled(true);
						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						worknoEdt.findFocus();
						worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
													   int dstart, int dend) {
								return null;
							}
						}});

					} else if (!worknovalid) {
						Toast.makeText(getApplicationContext(), "请先验证生产工号", Toast.LENGTH_SHORT).show();
						worknoEdt.setEnabled(true);
						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						worknoEdt.findFocus();
						worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
													   int dstart, int dend) {
								return null;
							}
						}});
					} else {
						String productNumber2 = productNumber.getText().toString();
						if (TextUtils.isEmpty(productNumber2)) {
							Toast.makeText(getApplicationContext(), "产品条码信息不能为空", Toast.LENGTH_SHORT).show();
						} else {
							String productCode2 = productCode.getText().toString();
							if (TextUtils.isEmpty(productCode2)) {
								Toast.makeText(getApplicationContext(), "产品编码不能为空", Toast.LENGTH_SHORT).show();
							} else {
								// The grade is read now on the main thread, and its type id and
								// defect-flag id are passed to SaveRunnable. The rework entry and
								// remarks are copied into fields that SaveRunnable reads.
								ProductClassifyInfo classifyInfo = (ProductClassifyInfo) classifySpin.getSelectedItem();
								if (classifyInfo == null) {
									Toast.makeText(getApplicationContext(), "产品分级不能为空", Toast.LENGTH_SHORT).show();
								} else {
									int GoodsLevelTypeID = classifyInfo.getGoodsLevelTypeID();
									int GoodsLevelID = classifyInfo.getDefectFlagId();
									reworkProcedureInfo = (ReworkProcedureInfo) gotoSpin.getSelectedItem();
									remarks = memoEdt.getText().toString();
									ProcessDialogUtils.showProcessDialog(CheckCollectHandOverActivity.this);
									// Disabling save before posting keeps a second tap from
									// starting a second save. ResultHandler case 4 and
									// SaveValidHandler case 0 enable it again.
									if (save.isEnabled()) {
										save.setEnabled(false);
										thread = null;
										thread = new HandlerThread("SaveThread", Thread.NORM_PRIORITY);
										thread.start();
										mHandler = null;
										mHandler = new Handler(thread.getLooper());
										SaveRunnable saveRunnable = new SaveRunnable(obj, GoodsLevelTypeID, GoodsLevelID);
										mHandler.post(saveRunnable);
									}

								}
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Reacts to grade selection, including selections that ResultHandler makes when it sets a
		// new adapter or position.
		classifySpin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				classifyInfo = (ProductClassifyInfo) arg0.getItemAtPosition(arg2);
				int goodsLeveTypeID = classifyInfo.getGoodsLevelTypeID();

				// Every type except 6 disables the rework spinner here; ResultHandler case 3
				// enables it again once a list for type 16 arrives.
				if (goodsLeveTypeID != 6) {
					gotoSpin.setEnabled(false);
				}

				// Type 4 only clears the rework list. Types 6 and 16 fetch rework procedures and
				// then clear, and other types just clear.
				if (goodsLeveTypeID == 4) {
					if (listReWorkProcedure != null) {
						listReWorkProcedure.clear();
						if (adapterReWorkProcedure != null) {
							adapterReWorkProcedure.notifyDataSetChanged();
						}
					}

				} else {
					// The fetched list reaches ResultHandler case 3 on the main thread, which
					// cannot happen until this method returns. The clear just below therefore
					// always runs before the new list is installed.
					if (goodsLeveTypeID == 6 || goodsLeveTypeID == 16) {
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("accountCode", accountCode);
							jsonObject.put("userCode", checkCollectModify_userCode);
							jsonObject.put("userPassword", password);
							jsonObject.put("sessionKey", sessionkey);
							jsonObject.put("procedureID", proId);

							thread = new HandlerThread("reworkProcedureThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							ReworkProcedureRunnable reworkProcedureRunnable = new ReworkProcedureRunnable(jsonObject);
							mHandler.post(reworkProcedureRunnable);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (listReWorkProcedure != null) {
						listReWorkProcedure.clear();
						if (adapterReWorkProcedure != null) {
							adapterReWorkProcedure.notifyDataSetChanged();
						}
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}


	/**
	 * Hides the soft keyboard from the focused view's window, but only when the input method is
	 * active and a focused view with a window token exists.
	 */
	private void hintKb() {
		InputMethodManager imm = (InputMethodManager) getSystemService(CheckCollectHandOverActivity.this.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}

	/**
	 * Handles two results: the missing-scan screen (request 101, result 103) and the camera
	 * scanner (request 102).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from MissingScanActivity with result 103 unlocks and empties the barcode for a
		// new scan; other results from that screen leave the barcode locked.
		if (requestCode == 101 && resultCode == 103) {
			barcode.setEnabled(true);
			barcode.setText("");
			barcode.setFocusable(true);
			barcode.setFocusableInTouchMode(true);
			barcode.requestFocus();
			barcode.findFocus();
			barcode.setFilters(new InputFilter[]{new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
										   int dstart, int dend) {
					return null;
				}
			}});
			CommonUtil.BarcodeMaxLength(barcode, 50);
		}
		// A scan result is written into the focused field; if the focus is on anything other than
		// an EditText, the scan is dropped.
		if (requestCode == 102 && resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			View rootview = getWindow().getDecorView();
			View focusView = rootview.findFocus();
			if (!(focusView instanceof EditText)) {
				return;
			}
			EditText v = (EditText) focusView;
			int id = v.getId();
			v.setText(scanResult);
			v.setSelection(scanResult.length());
			// The focused field's id decides what follows: a worker number is validated and a
			// barcode is looked up, while other fields simply keep the scanned text.
			switch (id) {
				case R.id.user_code:
					String workno = v.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
						v.setFocusable(true);
						v.requestFocus();
					} else {
						ProcessDialogUtils.showProcessDialog(this);

						JSONObject sendJsonHead = new JSONObject();
						try {
							sendJsonHead.put("accountCode", accountCode);
							sendJsonHead.put("userCode", checkCollectModify_userCode);
							sendJsonHead.put("userPassword", password);
							sendJsonHead.put("sessionKey", sessionkey);
							sendJsonHead.put("procedureID", proId);
							sendJsonHead.put("procedureUserCode", workno);

							worknoEdt.setEnabled(false);
							worknoEdt.setFocusable(false);
							worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
														   int dstart, int dend) {
									CharSequence cs = null;
									if (source.length() < 1) {
										cs = dest.subSequence(dstart, dend);
									} else {
										cs = "";
									}
									return cs;
								}
							}});
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[]{new InputFilter() {

								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
														   int dstart, int dend) {
									CharSequence cs = null;
									if (source.length() < 1) {
										cs = dest.subSequence(dstart, dend);
									} else {
										cs = "";
									}
									return cs;
								}
							}});

							thread = new HandlerThread("userThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							UserRunnable userRunnable = new UserRunnable(sendJsonHead);
							mHandler.post(userRunnable);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;

				case R.id.bar_code:
					String worknocode = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(worknocode)) {
						CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
						worknoEdt.setEnabled(true);
						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						worknoEdt.findFocus();
						worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
													   int dstart, int dend) {
								return null;
							}
						}});

					} else if (!worknovalid) {
						CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
						worknoEdt.setEnabled(true);
						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						worknoEdt.findFocus();
						worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
													   int dstart, int dend) {
								return null;
							}
						}});
					} else {
						// Unlike typed barcodes, a scanned barcode must pass CommonUtil.isNumber
						// before the lookup; otherwise the field is emptied and reopened with its
						// 50-character limit.
						String str = v.getText().toString().trim();
						ProcessDialogUtils.showProcessDialog(this);
						if (!CommonUtil.isNumber(str)) {
							ProcessDialogUtils.closeProgressDilog();
							CustomToast.showToast(getApplicationContext(), str + "格式不匹配", 2000);
							barcode.setEnabled(true);
							barcode.setText("");
							barcode.setFocusable(true);
							barcode.setFocusableInTouchMode(true);
							barcode.requestFocus();
							barcode.findFocus();
							barcode.setFilters(new InputFilter[]{new InputFilter() {

								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
														   int dstart, int dend) {
									return null;
								}
							}});
							CommonUtil.BarcodeMaxLength(barcode, 50);
						} else {
							// Fewer fields are cleared here than in the typed paths. The memo,
							// weight and leak texts stay, and neither overdueFlag nor the save
							// button's visibility is reset.
							productNumber.setText("");
							productCode.setText("");
							refineEdt.setText("");
							trademarkNameTxt.setText("");
							if (classifySpin.getSelectedItem() != null) {
								listProductClassify.removeAll(listProductClassify);
								if (adapterProductClassify != null) {
									adapterProductClassify.notifyDataSetChanged();
								}
							}
							if (gotoSpin.getSelectedItem() != null) {
								listReWorkProcedure.clear();
								if (adapterReWorkProcedure != null) {
									adapterReWorkProcedure.notifyDataSetChanged();
								}
							}
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[]{new InputFilter() {

								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
														   int dstart, int dend) {
									CharSequence cs = null;
									if (source.length() < 1) {
										cs = dest.subSequence(dstart, dend);
									} else {
										cs = "";
									}
									return cs;
								}
							}});

							thread = new HandlerThread("barcodeThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(str, obj);
							mHandler.post(barcodeRunnable);
						}
					}
					break;
			}
		}
	}

	/**
	 * Receives failure messages from the worker runnables on the main thread. msg.what selects how
	 * the screen is reset, and most cases close the progress dialog and quit the current worker
	 * looper.
	 */
	static class ExceptionHandler extends Handler {

		/**
		 * Holds the activity weakly, so a queued message does not keep a finished activity in
		 * memory.
		 */
		private final WeakReference mActivity;

		public ExceptionHandler(CheckCollectHandOverActivity activity) {

			mActivity = new WeakReference(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CheckCollectHandOverActivity activity = (CheckCollectHandOverActivity) mActivity.get();
			switch (msg.what) {
				// Server-side rejection from BarcodeRunnable or from the grade-list request. The
				// status and errorMsg go to the barcode alert dialog, and this case does not
				// itself unlock the barcode field.
				case 0:
					ProcessDialogUtils.closeProgressDilog();
					Bundle b = msg.getData();
					int staus = b.getInt("status");
					String message = b.getString("errorMsg");
					CommonUtil.setDefault(2, activity.getApplicationContext());
					CommonUtil.showBarCodeAlertDialog(staus, message, activity, activity.barcode, null, null);

					if (activity.mHandler != null) {
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					break;

				// Worker-number failure from UserRunnable or from parsing its response. In
				// collectType 1 the worker field is emptied and reopened, and the barcode field is
				// unlocked with its length limit restored.
				case 1:
					ProcessDialogUtils.closeProgressDilog();
					String message2 = msg.getData().getString("message");
					CommonUtil.setDefault(2, activity);
					CustomToast.showToast(activity.getApplicationContext(), message2, 2000);
					if (activity.collectType == 1) {
						activity.worknoEdt.setEnabled(true);
						activity.worknoEdt.setText("");
						activity.worknoEdt.setFocusable(true);
						activity.worknoEdt.setFocusableInTouchMode(true);
						activity.worknoEdt.requestFocus();
						activity.worknoEdt.findFocus();
						activity.worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
													   int dstart, int dend) {
								return null;
							}
						}});
						activity.barcode.setEnabled(true);
						activity.barcode.setFocusable(true);
						activity.barcode.setFocusableInTouchMode(true);
						activity.barcode.setFilters(new InputFilter[]{new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
													   int dstart, int dend) {
								return null;
							}
						}});
						CommonUtil.BarcodeMaxLength(activity.barcode, 50);
					}
					if (activity.mHandler != null) {
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					break;
				// Barcode failure that needs a new scan. It is sent for a barcode that cannot be
				// edited, an unreachable procedure, a substandard item that cannot be modified, a
				// failed record fetch on the check-id path, and any exception in BarcodeRunnable.
				// The barcode is emptied, focused and unlocked.
				case 2:
					ProcessDialogUtils.closeProgressDilog();
					if (activity.mHandler != null) {
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					String message3 = msg.getData().getString("message");
					CommonUtil.setDefault(2, activity.getApplicationContext());
					CustomToast.showToast(activity.getApplicationContext(), message3, 2000);
					activity.barcode.setEnabled(true);
					activity.barcode.setText("");
					activity.barcode.setFocusable(true);
					activity.barcode.setFocusableInTouchMode(true);
					activity.barcode.requestFocus();
					activity.barcode.findFocus();
					activity.barcode.setFilters(new InputFilter[]{new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
												   int dstart, int dend) {
							return null;
						}
					}});
					CommonUtil.BarcodeMaxLength(activity.barcode, 50);
					break;
				// Sent when BarcodeAllowCancel refuses the record, or when the setting lookup
				// fails on the completed-procedure path. It hides the save button, while
				// BarcodeRunnable carries on and ResultHandler case 1 still shows the product.
				case 3:
					ProcessDialogUtils.closeProgressDilog();
					Bundle b7 = msg.getData();
					int status7 = b7.getInt("status");
					String message7 = b7.getString("message");
					activity.save.setVisibility(View.GONE);
					CommonUtil.setDefault(2, activity.getApplicationContext());
					CommonUtil.showBarCodeAlertDialog(status7, message7, activity, activity.barcode, null, null);

					if (activity.mHandler != null) {
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					break;
				// Weight request failure: a toast only, and no field is touched.
				case 4:
					if (activity.mHandler != null) {
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					ProcessDialogUtils.closeProgressDilog();
					String message4 = msg.getData().getString("errmsg");
					CommonUtil.setDefault(2, activity.getApplicationContext());
					CustomToast.showToast(activity.getApplicationContext(), message4, 2000);
					break;
				// Rework-list failure, and setting-lookup failure on the check-id path: a toast
				// only, and the product stays on screen with save visible.
				case 5:
					if (activity.mHandler != null) {
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					ProcessDialogUtils.closeProgressDilog();
					Bundle b5 = msg.getData();
					String message5 = b5.getString("message");
					CommonUtil.setDefault(2, activity.getApplicationContext());
					CustomToast.showToast(activity.getApplicationContext(), message5, 2000);
					break;
				// Sent when out_missFlag is anything other than "0". It opens MissingScanActivity
				// with the message and flag, and onActivityResult handles its 103 result.
				case 6:
					if (activity.mHandler != null) {
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					ProcessDialogUtils.closeProgressDilog();
					Bundle b1 = msg.getData();
					String errmsg = b1.getString("errmsg");
					String missingFlag = b1.getString("flag");
					Intent intent = new Intent();
					Bundle b6 = new Bundle();
					b6.putString("msg", errmsg);
					b6.putString("missingFlag", missingFlag);
					intent.putExtras(b6);
					intent.setClass(activity, MissingScanActivity.class);
					activity.startActivityForResult(intent, 101);
					break;
				// Shows a repeat dialog with the message, then resets the barcode for a new scan.
				case 7:
					ProcessDialogUtils.closeProgressDilog();
					if (activity.mHandler != null) {
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					Bundle b8 = msg.getData();
					String message8 = b8.getString("message");
					CommonUtil.setDefault(2, activity.getApplicationContext());
					CommonUtil.showRepeatDialog(message8, activity);
					activity.barcode.setEnabled(true);
					activity.barcode.setText("");
					activity.barcode.setFocusable(true);
					activity.barcode.setFocusableInTouchMode(true);
					activity.barcode.requestFocus();
					activity.barcode.findFocus();
					activity.barcode.setFilters(new InputFilter[]{new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
												   int dstart, int dend) {
							return null;
						}
					}});
					CommonUtil.BarcodeMaxLength(activity.barcode, 50);
					break;
			}
		}
	}

	/**
	 * Receives successful responses on the main thread: 0 worker validation, 1 product ready, 2
	 * grade list, 3 rework list, 4 save result, 5 weight. Every case except 1 parses the body's d
	 * object with Status, Message and, usually, Result.
	 */
	static class ResultHandler extends Handler {

		private final WeakReference mActivity;

		public ResultHandler(CheckCollectHandOverActivity activity) {

			mActivity = new WeakReference(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			CheckCollectHandOverActivity activity = (CheckCollectHandOverActivity) mActivity.get();
			switch (msg.what) {
				// Worker-number response. Success needs Status 0 and an ErrMsg that reads "null";
				// any other outcome sets worknovalid to false and shows the worker alert.
				case 0:
					String rest = msg.getData().getString("result");
					ProcessDialogUtils.closeProgressDilog();
					try {
						JSONObject jsonObject = new JSONObject(rest);
						jsonObject = jsonObject.getJSONObject("d");
						int status = jsonObject.getInt("Status");
						String message = jsonObject.getString("Message");
						String Result = jsonObject.getString("Result");
						if (status == 0) {
							JSONObject json = new JSONObject(Result);
							String outErrMsg = json.optString("ErrMsg");
							// optString gives the text "null" when ErrMsg is a JSON null and ""
							// when it is absent, so only an explicit null counts as success.
							if (outErrMsg.equals("null")) {
								activity.userID = json.getString("UserID");
								activity.worknouserCode = json.getString("UserCode");
								activity.workNoName = json.getString("UserName");
								// From here on, barcode lookups and saves are allowed, and the
								// barcode field is unlocked and focused for the first scan.
								activity.worknovalid = true;
								activity.barcode.setEnabled(true);
								activity.barcode.setFocusable(true);
								activity.barcode.setFocusableInTouchMode(true);
								activity.barcode.requestFocus();
								activity.barcode.findFocus();
								activity.barcode.setFilters(new InputFilter[]{new InputFilter() {

									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
															   int dstart, int dend) {
										return null;
									}
								}});
								CommonUtil.BarcodeMaxLength(activity.barcode, 50);
								// Only the collectType 1 paths lock the memo, so only they unlock
								// it here.
								if (activity.collectType == 1) {
									activity.memoEdt.setEnabled(true);
									activity.memoEdt.setFocusable(true);
									activity.memoEdt.setFocusableInTouchMode(true);
									activity.memoEdt.setFilters(new InputFilter[]{new InputFilter() {

										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
																   int dstart, int dend) {
											return null;
										}
									}});
								}
								if (activity.mHandler != null) {
									activity.mHandler.removeCallbacksAndMessages(null);
									activity.mHandler.getLooper().quit();
								}
							} else {
								if (activity.mHandler != null) {
									activity.mHandler.removeCallbacksAndMessages(null);
									activity.mHandler.getLooper().quit();
								}
								activity.worknovalid = false;
								CommonUtil.setDefault(2, activity.getApplicationContext());
								CommonUtil.showWorkNoAlertDialog(status, outErrMsg, activity, activity.worknoEdt,
										activity.barcode, null, null, activity.collectType);
							}

						} else {
							if (activity.mHandler != null) {
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
							activity.worknovalid = false;
							CommonUtil.setDefault(2, activity.getApplicationContext());
							CommonUtil.showWorkNoAlertDialog(status, message, activity, activity.worknoEdt,
									activity.barcode, null, null, activity.collectType);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A malformed response is forwarded to ExceptionHandler case 1, which
						// resets the worker field.
						activity.worknovalid = false;
						Message em = new Message();
						em.what = 1;
						Bundle eb = new Bundle();
						eb.putString("message", "json数据异常");
						em.setData(eb);
						activity.exceptionHandler.sendMessage(em);
					}
					break;
				// Product ready. BarcodeRunnable has already filled productionInfo, refireName and
				// specialRepairFlagName, and the grade list arrives in the bundle as a
				// Serializable.
				case 1:
					ProcessDialogUtils.closeProgressDilog();
					Bundle b1 = msg.getData();
					// Replaces the list with the bundle's copy; the adapter built below is bound
					// to this list.
					activity.listProductClassify = (List<ProductClassifyInfo>) b1.getSerializable("productclassifylist");
					activity.productNumber.setText(activity.productionInfo.getBarCode());
					activity.productCode.setText(activity.productionInfo.getGoodsCode());
					activity.tvProductName.setText(activity.productionInfo.getGoodsName());
					activity.tvLeak.setText(activity.productionInfo.getLeak());
					tvWeight.setText(activity.productionInfo.getWeight());
					activity.tvInternalLeak.setText(activity.productionInfo.getInternalLeak());
					activity.tvPassBall.setText(activity.productionInfo.getPassBall());

					String trademarkName = activity.productionInfo.getTrademarkName();
					// A trademark stored as JSON null arrives as the text "null" and is shown as
					// empty.
					if (trademarkName.equals("null")) {
						activity.trademarkNameTxt.setText("");
					} else {
						activity.trademarkNameTxt.setText(trademarkName);
					}

					activity.refineEdt.setText(activity.refireName);
					activity.repairEdt.setText(activity.specialRepairFlagName);

					// The barcode is emptied and unlocked so the next item can be scanned while
					// this one is still on screen; this product's barcode stays in productNumber.
					activity.barcode.setEnabled(true);
					activity.barcode.setText("");
					activity.barcode.setFocusable(true);
					activity.barcode.setFocusableInTouchMode(true);
					activity.barcode.requestFocus();
					activity.barcode.findFocus();
					activity.barcode.setFilters(new InputFilter[]{new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
												   int dstart, int dend) {
							return null;
						}
					}});
					CommonUtil.BarcodeMaxLength(activity.barcode, 50);
					activity.adapterProductClassify = new ProductClassifyAdapter(activity.listProductClassify, activity);
					activity.classifySpin.setAdapter(activity.adapterProductClassify);
					activity.classifySpin.setPrompt("请选择产品分级");
					if (activity.productionInfo != null) {
						// Preselects the grade matching the record's GoodsLevelTypeId. This
						// selection fires the grade listener, which may fetch rework procedures.
						int position = CommonUtil.getProductClassifyIndex(
								activity.productionInfo.getGoodsLevelTypeId(), activity.listProductClassify);
						activity.classifySpin.setSelection(position);
						activity.classifySpin.setEnabled(true);
					}

					// For an existing record, operationFlag is "modify" and the stored remark is
					// restored into the memo; for an add, the memo keeps its current text.
					if (activity.operationFlag.equals("modify")) {
						activity.memoEdt.setText(activity.productionInfo.getRemarks());
					}
					if (activity.mHandler != null) {
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					break;
				// Grade list response. It fills classifySpin and preselects the grade of
				// productionInfo when that exists; a nonzero Status shows an alert.
				case 2:
					try {
						Bundle b = msg.getData();
						String rest1 = b.getString("result");
						JSONObject jsonObject1 = new JSONObject(rest1);
						JSONObject jsonObject2 = jsonObject1.getJSONObject("d");
						int staus = jsonObject2.getInt("Status");
						String message = jsonObject2.getString("Message");
						if (staus == 0) {
							String result = jsonObject2.getString("Result");
							JSONArray jsonArray = new JSONArray(result);

							activity.listProductClassify = new ArrayList();
							for (int i = 0; i < jsonArray.length(); i++) {
								activity.classifyInfo = new ProductClassifyInfo();
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								// Ids arrive as JSON numbers, read with getDouble and cast; for
								// example 6.0 becomes 6.
								activity.classifyInfo.setGoodsLevelTypeID((int) jsonObject.getDouble("GOODSLEVELTYPEID"));
								activity.classifyInfo.setDefectFlagName(jsonObject.getString("DEFECTFLAGNAME"));
								activity.classifyInfo.setDefectFlagId(jsonObject.getInt("DEFECTFLAGID"));
								activity.listProductClassify.add(i, activity.classifyInfo);
							}

							activity.adapterProductClassify = new ProductClassifyAdapter(activity.listProductClassify, activity);
							activity.classifySpin.setAdapter(activity.adapterProductClassify);
							activity.classifySpin.setPrompt("请选择产品分级");
							if (activity.productionInfo != null) {
								int position = CommonUtil.getProductClassifyIndex(
										activity.productionInfo.getGoodsLevelTypeId(), activity.listProductClassify);
								activity.classifySpin.setSelection(position);
							}
							if (activity.mHandler != null) {
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
						} else {
							if (activity.mHandler != null) {
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
							CommonUtil.setDefault(2, activity.getApplicationContext());
							CommonUtil.showAlertDialog(staus, message, activity);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Rework list response, filtered by the grade type held in classifyInfo and then
				// preselected.
				case 3:
					try {
						Bundle b = msg.getData();
						String rest1 = b.getString("result");
						JSONObject jsonObject1 = new JSONObject(rest1);
						JSONObject jsonObject2 = jsonObject1.getJSONObject("d");
						int staus = jsonObject2.getInt("Status");
						String message = jsonObject2.getString("Message");
						if (staus == 0) {
							String result = jsonObject2.getString("Result");
							JSONArray jsonArray = new JSONArray(result);

							activity.listReWorkProcedure = new ArrayList();
							// classifyInfo must be non-null here; it is normally the grade the
							// spinner listener last selected.
							int GoodsLevelTypeID = activity.classifyInfo.getGoodsLevelTypeID();
							for (int i = 0; i < jsonArray.length(); i++) {
								ReworkProcedureInfo reworkProcedureInfo1 = new ReworkProcedureInfo();
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								// The id is stored as the text of a double, so 57 becomes "57.0";
								// the matching below and SaveRunnable both parse it back with
								// Double.parseDouble.
								reworkProcedureInfo1.setReworkProcedureID(String.valueOf(jsonObject.getDouble("REWORKPROCEDUREID")));
								reworkProcedureInfo1.setReworkProcedureName(jsonObject.getString("REWORKPROCEDURENAME"));

								// Type 6 keeps only names containing 重烧, and type 16 only names
								// containing 冷补; any other type ends with an empty list.
								if (GoodsLevelTypeID == 6
										&& jsonObject.getString("REWORKPROCEDURENAME").contains("重烧")) {
									activity.listReWorkProcedure.add(reworkProcedureInfo1);
								}
								if (GoodsLevelTypeID == 16
										&& jsonObject.getString("REWORKPROCEDURENAME").contains("冷补")) {
									activity.listReWorkProcedure.add(reworkProcedureInfo1);
								}

							}
							activity.adapterReWorkProcedure = new ReworkProcedureSpinnerAdapter(activity, activity.listReWorkProcedure);
							activity.gotoSpin.setPrompt("请选择跳转工序");
							activity.gotoSpin.setAdapter(activity.adapterReWorkProcedure);
							// Position 0 is used unless a modification finds a match.
							int position = 0;
							if (GoodsLevelTypeID == 6) {
								if (activity.operationFlag.equals("modify") && activity.listReWorkProcedure != null
										&& activity.listReWorkProcedure.size() > 0) {
									// GOODSMODELforCheck needs at least two characters, or
									// substring throws and the catch below only prints it. A model
									// starting with "CT" selects the first entry containing 重烧接收;
									// any other model selects the first containing 重烧交接. For
									// example, "CT1234" picks 重烧接收.
									String GOODSMODELforCheck = activity.GOODSMODELforCheck.substring(0, 2);
									for (int i = 0; i < activity.listReWorkProcedure.size(); i++) {
										if ("CT".equals(GOODSMODELforCheck)) {
											if (activity.listReWorkProcedure.get(i).getReworkProcedureName()
													.contains("重烧接收")) {
												position = i;
												break;
											}
										} else {
											if (activity.listReWorkProcedure.get(i).getReworkProcedureName()
													.contains("重烧交接")) {
												position = i;
												break;
											}
										}
									}

								}
							} else {
								if (activity.operationFlag.equals("modify")) {
									// For type 16, a modification preselects the record's stored
									// rework procedure by comparing integer ids, for example
									// "57.0" parsed to 57 against a stored 57.
									if (activity.productionInfo.getReworkProcedureId() > 0) {
										if (activity.listReWorkProcedure != null
												&& activity.listReWorkProcedure.size() > 0) {
											for (int i = 0; i < activity.listReWorkProcedure.size(); i++) {
												int reworkProcedureID = (int) Double.parseDouble(activity.listReWorkProcedure
														.get(i).getReworkProcedureID());
												if (reworkProcedureID == activity.productionInfo.getReworkProcedureId()) {
													position = i;
													break;
												}
											}
										}
									}
								}
							}

							activity.gotoSpin.setSelection(position);

							if (activity.mHandler != null) {
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
							// Type 6 keeps the spinner disabled with its preselected entry; only
							// type 16, the other type that fetches a list, lets the operator
							// choose.
							if (GoodsLevelTypeID != 6) {
								activity.gotoSpin.setEnabled(true);
							}

						} else {
							if (activity.mHandler != null) {
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
							CommonUtil.setDefault(2, activity.getApplicationContext());
							CommonUtil.showAlertDialog(staus, message, activity);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Save response. Status 0 with an empty Result is success; a non-empty Result or a
				// nonzero Status is shown as an error, and save is re-enabled.
				case 4:

					String rest2 = msg.getData().getString("result");
					ProcessDialogUtils.closeProgressDilog();
					// The DataKey is renewed before parsing, so the next save gets a new key
					// whatever the outcome of this one.
					repeatFlag = System.currentTimeMillis()+"-"+checkCollectModify_userCode;

					try {
						JSONObject jsonObject3 = new JSONObject(rest2);
						JSONObject jsonObject4 = jsonObject3.getJSONObject("d");
						int status = jsonObject4.getInt("Status");
						String message = jsonObject4.getString("Message");
						activity.dryRepairFlag = false;
						// In collectType 1, every parsed save response requires the worker number
						// to be validated again before the next lookup.
						if (activity.collectType == 1) {
							activity.worknovalid = false;
						}
						if (status == 0) {
							String Result = jsonObject4.getString("Result");
							if (Result.equals("")) {
								activity.save.setEnabled(true);
								activity.productNumber.setText("");
								activity.tvProductName.setText("");
								activity.productCode.setText("");
								activity.refineEdt.setText("");
								activity.repairEdt.setText("");
								activity.tvLeak.setText("");
								activity.tvInternalLeak.setText("");
								tvWeight.setText("");
								weight = 0;
								activity.tvPassBall.setText("");
								activity.memoEdt.setText("");
								activity.trademarkNameTxt.setText("");
								// On success, collectType 1 restarts at the worker field, while
								// other types keep the worker and reopen the barcode field.
								if (activity.collectType == 1) {
									activity.worknovalid = false;
									activity.worknoEdt.setEnabled(true);
									activity.worknoEdt.setText("");
									activity.worknoEdt.setFocusable(true);
									activity.worknoEdt.setFocusableInTouchMode(true);
									activity.worknoEdt.requestFocus();
									activity.worknoEdt.findFocus();
									activity.worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
																   int dstart, int dend) {
											return null;
										}
									}});
								} else {
									activity.barcode.setEnabled(true);
									activity.barcode.setText("");
									activity.barcode.setFocusable(true);
									activity.barcode.setFocusableInTouchMode(true);
									activity.barcode.requestFocus();
									activity.barcode.findFocus();
									activity.barcode.setFilters(new InputFilter[]{new InputFilter() {

										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
																   int dstart, int dend) {
											return null;
										}
									}});
									CommonUtil.BarcodeMaxLength(activity.barcode, 50);
								}

								CommonUtil.playSound(activity.getApplicationContext());
								CustomToast.showToast(activity.getApplicationContext(), "上传成功", 2000);
								// Empties and disables both spinners so no grade or rework choice
								// carries over to the next barcode. ResultHandler case 1 enables
								// the grade spinner again for the next product.
								if (activity.classifySpin.getSelectedItem() != null) {
									activity.listProductClassify.removeAll(activity.listProductClassify);
									if (activity.adapterProductClassify != null) {
										activity.adapterProductClassify.notifyDataSetChanged();
									}
									activity.classifySpin.setEnabled(false);
								}
								if (activity.gotoSpin.getSelectedItem() != null) {
									activity.listReWorkProcedure.clear();
									if (activity.adapterReWorkProcedure != null) {
										activity.adapterReWorkProcedure.notifyDataSetChanged();
									}
									activity.gotoSpin.setEnabled(false);
								}
								if (activity.mHandler != null) {
									activity.mHandler.removeCallbacksAndMessages(null);
									activity.mHandler.getLooper().quit();
								}

							} else {
								if (activity.mHandler != null) {
									activity.mHandler.removeCallbacksAndMessages(null);
									activity.mHandler.getLooper().quit();
								}
								activity.save.setEnabled(true);
								CommonUtil.setDefault(2, activity.getApplicationContext());
								CommonUtil.showSaveAlertDialog(status, Result, activity, activity.worknoEdt,
										activity.barcode, activity.collectType);
							}
						} else {
							// Status 2 and any other nonzero status are handled the same way.
							if (status == 2) {
								if (activity.mHandler != null) {
									activity.mHandler.removeCallbacksAndMessages(null);
									activity.mHandler.getLooper().quit();
								}
								activity.save.setEnabled(true);
								CommonUtil.setDefault(2, activity.getApplicationContext());
								CommonUtil.showSaveAlertDialog(status, message, activity, activity.worknoEdt,
										activity.barcode, activity.collectType);
							} else {
								if (activity.mHandler != null) {
									activity.mHandler.removeCallbacksAndMessages(null);
									activity.mHandler.getLooper().quit();
								}
								activity.save.setEnabled(true);
								CommonUtil.setDefault(2, activity.getApplicationContext());
								CommonUtil.showSaveAlertDialog(status, message, activity, activity.worknoEdt,
										activity.barcode, activity.collectType);
							}
						}
					} catch (Exception e) {
						// A malformed save response still re-enables save, so the operator can try
						// again.
						if (activity.mHandler != null) {
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
						activity.save.setEnabled(true);
						CommonUtil.setDefault(2, activity.getApplicationContext());
						CustomToast.showToast(activity.getApplicationContext(), "json数据异常", 2000);
						e.printStackTrace();
					}
					break;
				// Weight response; the looper is quit first. Status 0 stores optDouble of Result,
				// for example 12.5 shown as "12.5", and a missing or non-numeric Result gives NaN.
				case 5:
					String result5 = msg.getData().getString("result");
					ProcessDialogUtils.closeProgressDilog();
					if (activity.mHandler != null) {
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					try {
						JSONObject jsonObject = new JSONObject(result5);
						JSONObject jsonObject2 = jsonObject.getJSONObject("d");
						int staus = jsonObject2.getInt("Status");
						String message = jsonObject2.getString("Message");

						if (staus == 0) {
							weight = jsonObject2.optDouble("Result");
							tvWeight.setText(weight + "");
						} else {
							CommonUtil.setDefault(2, activity.getApplicationContext());
							CommonUtil.showAlertDialog(staus, message, activity);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
			}
		}
	}

	/**
	 * Receives save failures from SaveRunnable. Case 0 re-enables save after a JSON or network
	 * error and quits the worker looper; case 3 only shows a toast.
	 */
	private static class SaveValidHandler extends Handler {

		private final WeakReference mActivity;

		public SaveValidHandler(CheckCollectHandOverActivity activity) {

			mActivity = new WeakReference(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			CheckCollectHandOverActivity activity = (CheckCollectHandOverActivity) mActivity.get();
			switch (msg.what) {
				case 0:
					ProcessDialogUtils.closeProgressDilog();
					String msg3 = msg.getData().getString("message");
					CommonUtil.setDefault(2, activity.getApplicationContext());
					Toast.makeText(activity.getApplicationContext(), msg3, Toast.LENGTH_SHORT).show();
					activity.save.setEnabled(true);
					if (activity.mHandler != null) {
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					break;
				case 3:
					ProcessDialogUtils.closeProgressDilog();
					String message = msg.getData().getString("message");
					CommonUtil.setDefault(2, activity.getApplicationContext());
					Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Resets the configuration each time resources are requested. setToDefaults sets fontScale to
	 * 1, so the system font-size setting does not scale this screen's text.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.update_check_collect, menu);
		return true;
	}

	/**
	 * Asks the server for the current scale reading through DoAction, with module and action
	 * GetPLCWeight. Success goes to ResultHandler case 5, and any exception to ExceptionHandler
	 * case 4.
	 */
	private class WeightRunnable implements Runnable {

		public WeightRunnable(){
		}

		@Override
		public void run() {
			try {
				WebClient client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", checkCollectModify_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "GetPLCWeight");
				js.put("action", "GetPLCWeight");
				String result = client
						.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/DoAction",
								js.toString(), "application/json");

				Bundle b = new Bundle();
				b.putString("result", result);
				Message m = new Message();
				m.setData(b);
				m.what = 5;
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 4;
				Bundle b = new Bundle();
				b.putString("errmsg", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	}

	/**
	 * Posts the prepared worker-number body to PRODUCER_NO_VALID. The raw response goes to
	 * ResultHandler case 0, and every failure goes to ExceptionHandler case 1 with either the JSON
	 * or the network message.
	 */
	private class UserRunnable implements Runnable {
		JSONObject jsonObject;

		public UserRunnable(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		@Override
		public void run() {
			Message message = new Message();
			// Assigns the shared client field from this worker thread.
			client = new WebClient();
			try {
				Bundle b = new Bundle();
				String result = client
						.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.PRODUCER_NO_VALID,
								jsonObject.toString(), "application/json");
				b.putString("result", result);
				message.what = 0;
				message.setData(b);
				handler.sendMessage(message);

			} catch (JSONException e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "json数据异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}

	}

	/**
	 * Fetches rework procedures with the login and procedure body. Success goes to ResultHandler
	 * case 3, and failures go to ExceptionHandler case 5.
	 */
	private class ReworkProcedureRunnable implements Runnable {
		JSONObject jsonObject;

		public ReworkProcedureRunnable(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		@Override
		public void run() {
			Message message = new Message();
			client = new WebClient();
			Bundle b = new Bundle();
			try {
				String result = client
						.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.GET_ENDPRODUCT_REWORK_PROCEDURE,
								jsonObject.toString(), "application/json");
				b.putString("result", result);
				message.what = 3;
				message.setData(b);
				handler.sendMessage(message);

			} catch (JSONException e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 5;
				Bundle b5 = new Bundle();
				b5.putString("message", "json数据异常");
				m.setData(b5);
				exceptionHandler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				m.what = 5;
				Bundle b5 = new Bundle();
				b5.putString("message", "网络连接异常");
				m.setData(b5);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds and sends the save request. The grade ids are fixed at construction on the main
	 * thread, while the barcode, user, timestamp, flags and rework data come from fields set by
	 * the last lookup and by the save button.
	 */
	private class SaveRunnable implements Runnable {
		int GoodsLevelTypeID;
		int GoodsLevelID;
		Object obj;

		public SaveRunnable(Object obj, int GoodsLevelTypeID, int GoodsLevelID) {
			this.obj = obj;
			this.GoodsLevelTypeID = GoodsLevelTypeID;
			this.GoodsLevelID = GoodsLevelID;
		}

		@Override
		public void run() {

			// Holding obj keeps this save from running while a barcode lookup is still rewriting
			// productionInfo and the flags.
			synchronized (obj) {
				try {
					ProductClassifyInfo classifyInfo = (ProductClassifyInfo) classifySpin.getSelectedItem();
					// For type 6, the rework procedure comes from the product's type code instead
					// of the spinner. The barcode shown in productNumber is looked up on port
					// 9100, and the first row's GOODSTYPECODE is used.
					if (classifyInfo.getGoodsLevelTypeID() == 6) {
						HashMap<String, String> params = new LinkedHashMap<>();
						params.put("barcode", productNumber.getText().toString().trim().replaceAll("\\n", ""));
						String resultGOODS = mClient
								.requestGetBySyn("http://" + ServerAddress_ip + ":" + "9100"
										+ "/main/login/api/UpdateReworkProduce.ashx", params);
						JSONObject jGOODS = new JSONObject(resultGOODS);
						String msgGOODSresult = jGOODS.optString("rows");
						JSONArray jarrayGOODS = new JSONArray(msgGOODSresult);
						JSONObject jobjGOODS = jarrayGOODS.optJSONObject(0);
						GOODSMODELforCheck = jobjGOODS.optString("GOODSTYPECODE");
						// The first six characters of the type code pick the rework entry; for
						// example "001001005" gives "001001" and rework id 138. A code shorter
						// than six characters throws and ends in SaveValidHandler case 0.
						String GOODSTYPECODE = jobjGOODS.optString("GOODSTYPECODE").substring(0, 6);
						if ("001001".equals(GOODSTYPECODE)) {
							// These setters change, in place, the entry that gotoSpin holds as its
							// selected item, so this step relies on an entry being selected. Any
							// other prefix keeps the operator's choice.
							reworkProcedureInfo.setReworkProcedureID("138");
							reworkProcedureInfo.setReworkProcedureName("重烧接收");
						} else if ("001002".equals(GOODSTYPECODE)) {
							reworkProcedureInfo.setReworkProcedureID("57");
							reworkProcedureInfo.setReworkProcedureName("4-5重烧交接");
						}
					}

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", checkCollectModify_userCode);
					jsonObject.put("userPassword", password);
					jsonObject.put("sessionKey", sessionkey);
					jsonObject.put("procedureID", proId);
					JSONArray productionDataEntitys = new JSONArray();
					JSONObject productionData = new JSONObject();
					// The single entry in productionDataEntitys takes Barcode from productionInfo
					// as filled by the lookup, not from the barcode field, which has already been
					// emptied for the next scan.
					productionData.put("CheckFlag", checkFlag);
					productionData.put("Barcode", productionInfo.getBarCode());
					productionData.put("UserID", userID);
					productionData.put("UserCode", worknouserCode);
					productionData.put("OPTimeStampPDA", timestamp);
					productionData.put("UserName", workNoName);
					productionData.put("GoodsLevelTypeID", GoodsLevelTypeID);
					productionData.put("IsPDA", 1);
					// Remarks carry the weight after a comma: "scratch" with weight 12.5 gives
					// "scratch,12.5", and an empty memo gives ",12.5".
					productionData.put("Remarks", remarks + "," + weight);
					productionData.put("GoodsLevelID", GoodsLevelID);
					productionData.put("PLCWeight", weight + "");
					// DataKey is the current repeatFlag, which changes only in onCreate and
					// ResultHandler case 4.
					productionData.put("DataKey", repeatFlag);
					// operationFlag must have been set by a lookup; calling equals on a null flag
					// throws and ends in SaveValidHandler case 0.
					if (operationFlag.equals("modify")) {
						productionData.put("PDACheckTime", productionInfo.getCheckTime());
						productionData.put("ProductionDataID", productionDataId);
						productionData.put("OrgGoodsLevelTypeID", productionInfo.getGoodsLevelTypeId());
					}
					// An add carries ProductionDataID only on the dry-repair path, where
					// BarcodeRunnable found the barcode completed at this procedure but currently
					// at another one.
					if (operationFlag.equals("add")) {
						if (dryRepairFlag) {
							productionData.put("ProductionDataID", productionDataId);
						}
					}
					if (reworkProcedureInfo != null) {
						// The id text is parsed as a double, so "138" and "57.0" become 138.0 and
						// 57.0.
						productionData.put("ReworkProcedureID", Double.parseDouble(reworkProcedureInfo.getReworkProcedureID()));
						productionData.put("ReworkProcedureName", reworkProcedureInfo.getReworkProcedureName());
					}
					productionDataEntitys.put(productionData);
					jsonObject.put("productionDataEntitys", productionDataEntitys);
					WebClient client = new WebClient();
					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.SAVE_CHECK_INFO,
							jsonObject.toString(), "application/json");
					Bundle b = new Bundle();
					b.putString("result", result);
					Message m = new Message();
					m.setData(b);
					m.what = 4;
					handler.sendMessage(m);
				} catch (JSONException e) {
					e.printStackTrace();
					Message m3 = new Message();
					m3.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m3.setData(b);
					saveValidHandler.sendMessage(m3);
				} catch (Exception e) {
					e.printStackTrace();
					Message m3 = new Message();
					m3.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m3.setData(b);
					saveValidHandler.sendMessage(m3);
				}
			}
		}
	}

	/**
	 * Looks up a barcode through several dependent requests. It either leaves the product, flags
	 * and grade list ready for ResultHandler case 1, or sends one failure message to
	 * ExceptionHandler and returns.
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
			// Runs under the shared lock, so a save cannot read fields that this lookup is halfway
			// through replacing.
			synchronized (obj) {

				try {
					// 条码验证
					JSONObject barcodeJson = new JSONObject();
					barcodeJson.put("accountCode", accountCode);
					barcodeJson.put("userCode", checkCollectModify_userCode);
					barcodeJson.put("userPassword", password);
					barcodeJson.put("sessionKey", sessionkey);
					barcodeJson.put("procedureID", proId);
					barcodeJson.put("barcode", barcode);

					WebClient validClient = new WebClient();
					// First validity check. It needs a non-empty Result array, because element 0
					// is read before the status is looked at.
					String barcodeResult = validClient.doPost(
							"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.BAR_CODE_VALID,
							barcodeJson.toString(), "application/json");

					JSONObject barcodeJson1 = new JSONObject(barcodeResult);

					JSONObject barcodeJson2 = barcodeJson1.getJSONObject("d");
					int barcodeStatus = barcodeJson2.getInt("Status");
					String barcodeMessage = barcodeJson2.getString("Message");
					String barcodeResult2 = barcodeJson2.getString("Result");

					JSONArray barcodeJson3 = new JSONArray(barcodeResult2);

					JSONObject barcodeJson4 = (JSONObject) barcodeJson3.get(0);
					String barcodeOutErrMsg = barcodeJson4.getString("out_errMsg");
					String missingFlag = barcodeJson4.optString("out_missFlag");

					// Only Status 0 is examined here. A nonzero status does not stop the lookup,
					// which goes on to GetCompleteProcedureIDPDA below.
					if (barcodeStatus == 0) {
						if (!TextUtils.isEmpty(barcodeOutErrMsg)) {
							// With out_missFlag equal to "0", the message goes to the alert in
							// ExceptionHandler case 0. Any other flag, including an absent one
							// read as "", goes to case 6.
							if (missingFlag.equals("0")) {
								Message m = new Message();
								Bundle b = new Bundle();
								b.putInt("status", barcodeStatus);
								b.putString("errorMsg", barcodeOutErrMsg);
								m.what = 0;
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							} else {
								Message m1 = new Message();
								Bundle b1 = new Bundle();
								b1.putString("errmsg", barcodeOutErrMsg);
								b1.putString("flag", missingFlag);
								m1.what = 6;
								m1.setData(b1);
								exceptionHandler.sendMessage(m1);
								return;
							}
						} else {
							JSONArray json = new JSONArray(barcodeResult2);

							JSONObject json1 = (JSONObject) json.get(0);
							// Uses the server's model marker when present; a blank or "null"
							// marker is replaced by one derived from the type code fetched on port
							// 9100.
							GOODSMODELforCheck = json1.optString("GOODSMODELforCheck");
							if(GOODSMODELforCheck==null||"".equals(GOODSMODELforCheck)||"null".equals(GOODSMODELforCheck)) {
								HashMap<String, String> params = new LinkedHashMap<>();
								params.put("barcode", barcode);
								String resultGOODS = mClient
										.requestGetBySyn("http://" + ServerAddress_ip + ":" + "9100"
												+ "/main/login/api/GetCheckBarcode.ashx", params);
								JSONObject jGOODS = new JSONObject(resultGOODS);
								String msgGOODSresult = jGOODS.optString("rows");
								JSONArray jarrayGOODS = new JSONArray(msgGOODSresult);
								JSONObject jobjGOODS = jarrayGOODS.optJSONObject(0);
								GOODSMODELforCheck = jobjGOODS.optString("GOODSTYPECODE");
								// Prefix "001001" maps to "CT" and "001002" to "11". Any other
								// prefix leaves the full type code, whose first two characters
								// ResultHandler case 3 then compares with "CT".
								String GOODSTYPECODE = jobjGOODS.optString("GOODSTYPECODE").substring(0, 6);
								if ("001001".equals(GOODSTYPECODE)) {
									GOODSMODELforCheck="CT";
								} else if ("001002".equals(GOODSTYPECODE)) {
									GOODSMODELforCheck="11";
								}
							}
						}
					}
					// Asks which procedure the barcode is at and which one it last completed;
					// these two ids choose among the modify, dry-repair and add paths below.
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", checkCollectModify_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					String result = client.doPost(
							"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetCompleteProcedureIDPDA",
							js.toString(), "application/json");
					JSONObject j = new JSONObject(result);
					JSONObject jo = (JSONObject) j.opt("d");
					int status = jo.optInt("Status");

					String msg = jo.optString("Message");

					if (status == 0) {

						String msgresult = jo.optString("Result");

						JSONArray jarray1 = new JSONArray(msgresult);
						// With an empty Result array, the lookup takes the else branch, which
						// validates the barcode as a new add.
						if (jarray1 != null && jarray1.length() > 0) {

							JSONObject jobj1 = jarray1.optJSONObject(0);
							// optDouble gives NaN for a missing key, and NaN casts to 0. A missing
							// PROCEDUREID therefore matches neither -1 nor a positive id, and the
							// lookup falls through to the grade list.
							int procedureID2 = (int) jobj1.optDouble("COMPLETEPROCEDUREID");
							int procedureID1 = (int) jobj1.optDouble("PROCEDUREID");
							timestamp = jobj1.optString("CONVERTOPTIMESTAMP");

							// A PROCEDUREID of -1 refuses the barcode through case 2, so the
							// operator must scan another.
							if (procedureID1 == -1) {// 条码不可编辑
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putString("message", "条码" + barcode + "不可编辑");
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							} else if (procedureID1 > 0) {

								// For any positive PROCEDUREID, the record id and a fresh scale
								// reading are fetched before choosing between modify and
								// dry-repair.
								client = null;
								client = new WebClient();
								JSONObject js1 = new JSONObject();
								js1.put("accountCode", accountCode);
								js1.put("userCode", checkCollectModify_userCode);
								js1.put("userPassword", password);
								js1.put("sessionKey", sessionkey);
								js1.put("BarCode", barcode);
								js1.put("ProcedureID", proId);
								String productionDataResult = client.doPost(
										"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetProductionData",
										js1.toString(), "application/json");
								JSONObject json = new JSONObject(productionDataResult);
								JSONObject jb = (JSONObject) json.opt("d");
								// If this request fails, productionDataId keeps the previous
								// barcode's value.
								if (jb.optInt("Status") == 0) {
									String result1 = jb.optString("Result");
									JSONArray ja = new JSONArray(result1);
									JSONObject jsonobj = (JSONObject) ja.get(0);
									productionDataId = (int) jsonobj.optDouble("PRODUCTIONDATAID");
								}

								// 获取称重
								WebClient client0 = new WebClient();
								JSONObject js0 = new JSONObject();
								js0.put("accountCode", accountCode);
								js0.put("userCode", checkCollectModify_userCode);
								js0.put("userPassword", password);
								js0.put("sessionKey", sessionkey);
								js0.put("module", "GetPLCWeight");
								js0.put("action", "GetPLCWeight");
								String result0 = client0.doPost(
										"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/DoAction",
										js0.toString(), "application/json");
								JSONObject jobj0 = new JSONObject(result0);
								JSONObject weightJson = jobj0.getJSONObject("d");
								// The weight is only replaced on Status 0; otherwise the previous
								// reading stays and is copied into productionInfo.
								if (weightJson.getInt("Status") == 0) {
									weight = weightJson.optDouble("Result");
								}

								// This branch always ends with a return, so it never reaches the
								// common grade-list request below.
								if (proId == procedureID2) {// 当前工序即完成工序
									// When the completed and the current procedure are both this
									// one, the stored record is modified. A scrap check, the
									// record fetch, a substandard check for grade type 7 and an
									// expiry check come first.
									if (proId == procedureID1) {
										client = null;
										client = new WebClient();
										JSONObject jsonhead = new JSONObject();
										jsonhead.put("accountCode", accountCode);
										jsonhead.put("userCode", checkCollectModify_userCode);
										jsonhead.put("userPassword", password);
										jsonhead.put("sessionKey", sessionkey);
										jsonhead.put("barcode", barcode);
										String results = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.CHECK_SCRAP_PRODUCT,
												jsonhead.toString(), "application/json");
										JSONObject jobject = new JSONObject(results);
										JSONObject jheadTwo = jobject.getJSONObject("d");
										int statusTwo = jheadTwo.getInt("Status");
										String messageTwo = jheadTwo.getString("Message");
										// A nonzero scrap-check status ends the lookup with
										// ExceptionHandler case 0.
										if (statusTwo == 0) {
											client = null;
											client = new WebClient();
											JSONObject jsonhead1 = new JSONObject();
											jsonhead1.put("accountCode", accountCode);
											jsonhead1.put("userCode", checkCollectModify_userCode);
											jsonhead1.put("userPassword", password);
											jsonhead1.put("sessionKey", sessionkey);
											jsonhead1.put("productionDataID", productionDataId);
											String Result = client.doPost(
													"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetProductionDataByID",
													jsonhead1.toString(), "application/json");

											JSONObject jobj = new JSONObject(Result);
											JSONObject jso = (JSONObject) jobj.opt("d");

											int status1 = jso.optInt("Status");
											String Message1 = jso.optString("Message");

											if (status1 == 0) {
												String res = jso.optString("Result");
												JSONObject je = new JSONObject(res);
												JSONArray jarray = je.optJSONArray("PDAProductionData");
												JSONObject jo1 = (JSONObject) jarray.get(0);
												int goodsId = jo1.optInt("GoodsID");
												String goodsCode = jo1.optString("GoodsCode");
												String goodsName = jo1.optString("GoodsName");
												int DefectFlagID = jo1.optInt("DefectFlagID");
												int ReworkProcedureID = jo1.optInt("ReworkProcedureID");
												int userID = jo1.optInt("UserID");
												String userCode = jo1.optString("UserCode");
												String userName = jo1.optString("UserName");

												String trademarkName = jo1.optString("LogoName");
												// The repair and refire fields are read with optInt
												// and optString, so missing keys give 0 and "".
												specialRepairFlag = String.valueOf(jo1.optInt("SpecialRepairflag"));
												specialRepairFlagName = jo1.optString("SpecialRepairFlagName");
												refire = jo1.optInt("IsReFire");
												refireName = jo1.optString("IsReFireName");
												int GoodsLevelTypeID1 = jo1.optInt("GoodsLevelTypeID");
												// 产品性能
												String LEAKFLAG1NAME = jo1.optString("LeakFlag1Name");
												String LEAKFLAG2NAME = jo1.optString("LeakFlag2Name");
												String LEAKFLAG3NAME = jo1.optString("LeakFlag3Name");

												String CreateTime = jo1.optString("CreateTime");
												CreateTime = CommonUtil.commonDateConverter(CreateTime);

												// 最近一次质量登记时间
												checkTime = jo1.optString("CheckTime");
												// The stored remark carries the weight after a
												// comma, and keeping part 0 restores what the
												// operator typed; for example "scratch,12.5" becomes
												// "scratch".
												remarks = jo1.optString("Remarks");
												if (!TextUtils.isEmpty(remarks)) {
													String remark[] = remarks.split(",");
													remarks = remark[0];
												}

												// Marks a modification at the completed procedure,
												// which ResultHandler case 1 and SaveRunnable read
												// later.
												operationFlag = "modify";
												checkFlag = "2";

												// Grade type 7 needs GetSubstandardInfo. A nonzero
												// status shows its message, and a Result of "0"
												// refuses the modification with the 次品不能修改 message.
												if (GoodsLevelTypeID1 == 7) {
													JSONObject json1 = new JSONObject();
													json1.put("accountCode", accountCode);
													json1.put("userCode", checkCollectModify_userCode);
													json1.put("userPassword", password);
													json1.put("sessionKey", sessionkey);
													json1.put("barcode", barcode);
													client = new WebClient();
													String result20 = client.doPost(
															"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetSubstandardInfo",
															json1.toString(), "application/json");

													JSONObject jobj20 = new JSONObject(result20);
													JSONObject jobj21 = (JSONObject) jobj20.opt("d");
													int status20 = Integer.valueOf(jobj21.optInt("Status"));
													String message20 = jobj21.optString("Message");

													if (status20 != 0) {
														Message m = new Message();
														m.what = 0;
														Bundle b = new Bundle();
														b.putInt("status", status20);
														b.putString("errorMsg", message20);
														m.setData(b);
														exceptionHandler.sendMessage(m);
														return;
													} else {
														String result21 = jobj21.optString("Result");
														if (result21.equals("0")) {
															Message m = new Message();
															m.what = 2;
															Bundle b = new Bundle();
															b.putString("message", "次品不能修改");
															m.setData(b);
															exceptionHandler.sendMessage(m);
															return;
														}
													}
												}

												// productionInfo is replaced only after the
												// substandard check passes, so a refused item leaves
												// the previous product's data in place.
												productionInfo = new ProductionInfo();
												productionInfo.setBarCode(barcode);
												productionInfo.setGoodsId(goodsId);
												productionInfo.setGoodsCode(goodsCode);
												productionInfo.setGoodsName(goodsName);
												productionInfo.setLeak(LEAKFLAG1NAME);
												productionInfo.setWeight(weight + "");
												productionInfo.setInternalLeak(LEAKFLAG2NAME);
												productionInfo.setPassBall(LEAKFLAG3NAME);
												productionInfo.setDefectFlagId(DefectFlagID);
												productionInfo.setReworkProcedureId(ReworkProcedureID);
												productionInfo.setCheckTime(checkTime);
												productionInfo.setRemarks(remarks);
												productionInfo.setUserId(userID);
												productionInfo.setUserCode(userCode);
												productionInfo.setUserName(userName);
												productionInfo.setGoodsLevelTypeId(GoodsLevelTypeID1);
												productionInfo.setTrademarkName(trademarkName);

												client = null;
												client = new WebClient();
												JSONObject js6 = new JSONObject();
												js6.put("accountCode", accountCode);
												js6.put("userCode", checkCollectModify_userCode);
												js6.put("userPassword", password);
												js6.put("sessionKey", sessionkey);
												// Reads setting S_PM_009. A positive integer value
												// is sent as days, with the record's CreateTime, to
												// BarcodeAllowCancel; an empty or non-positive value
												// skips that check, and a non-integer value throws
												// into case 2.
												js6.put("settingcode", "S_PM_009");
												String result6 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction
														+ "/GetSystemSettingDataByCode", js6.toString(), "application/json");
												// 判断是否超过有效期
												JSONObject js10 = new JSONObject(result6);
												JSONObject js11 = js10.optJSONObject("d");
												int status11 = js11.optInt("Status");
												String message11 = js11.optString("Message");
												if (status11 == 0) {
													String result11 = js11.optString("Result");
													JSONArray jarray11 = new JSONArray(result11);
													if (jarray11 != null && jarray11.length() > 0) {
														JSONObject js12 = jarray11.optJSONObject(0);
														String SETTINGVALUE = js12.optString("SETTINGVALUE");
														if (!TextUtils.isEmpty(SETTINGVALUE)) {
															int value = Integer.parseInt(SETTINGVALUE);
															if (value > 0) {
																client = null;
																client = new WebClient();
																JSONObject js13 = new JSONObject();
																js13.put("accountCode", accountCode);
																js13.put("userCode", checkCollectModify_userCode);
																js13.put("userPassword", password);
																js13.put("sessionKey", sessionkey);
																js13.put("orgTime", CreateTime);
																js13.put("days", value);
																js13.put("settingCode", "S_PM_009");
																String result13 = client.doPost(
																		"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/BarcodeAllowCancel",
																		js13.toString(), "application/json");
																JSONObject jobj13 = new JSONObject(result13);
																JSONObject jobj14 = jobj13.optJSONObject("d");
																int status14 = jobj14.optInt("Status");
																String message14 = jobj14.optString("Message");
																// A refusal sets overdueFlag and hides the save
																// button through ExceptionHandler case 3. The lookup
																// still continues, and the product is still shown.
																if (status14 != 0) {
																	overdueFlag = true;
																	// 不允许操作
																	Bundle b = new Bundle();
																	b.putString("message", message14);
																	b.putInt("status", status14);
																	Message m = new Message();
																	m.what = 3;
																	m.setData(b);
																	exceptionHandler.sendMessage(m);
																}
															}
														}
													}
												} else {
													// On this path, a failed setting lookup is also
													// reported through case 3.
													Bundle b = new Bundle();
													b.putString("message", message11);
													b.putInt("status", status11);
													Message m = new Message();
													m.what = 3;
													m.setData(b);
													exceptionHandler.sendMessage(m);
												}

												// Grade list request; success hands the list to
												// ResultHandler case 1 and returns.
												WebClient client1 = new WebClient();
												JSONObject jsonObject = new JSONObject();
												jsonObject.put("accountCode", accountCode);
												jsonObject.put("userCode", checkCollectModify_userCode);
												jsonObject.put("userPassword", password);
												jsonObject.put("sessionKey", sessionkey);

												String result2 = client1.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.GET_GOODS_GRADE,
														jsonObject.toString(), "application/json");

												JSONObject jsonObject2 = new JSONObject(result2);

												jsonObject2 = jsonObject2.getJSONObject("d");
												int status2 = jsonObject2.getInt("Status");
												String message2 = jsonObject2.getString("Message");

												if (status2 == 0) {

													String Result2 = jsonObject2.getString("Result");

													JSONArray jsonArray = new JSONArray(Result2);
													listProductClassify = new ArrayList<>();
													for (int i = 0; i < jsonArray.length(); i++) {
														classifyInfo = new ProductClassifyInfo();
														JSONObject obj = (JSONObject) jsonArray.get(i);
														classifyInfo.setGoodsLevelTypeID((int) obj.getDouble("GOODSLEVELTYPEID"));
														classifyInfo.setDefectFlagName(obj.getString("DEFECTFLAGNAME"));
														classifyInfo.setDefectFlagId(obj.getInt("DEFECTFLAGID"));
														listProductClassify.add(i, classifyInfo);
													}

													Message m = new Message();
													m.what = 1;
													Bundle b = new Bundle();
													b.putSerializable("productclassifylist", (Serializable) listProductClassify);
													m.setData(b);
													handler.sendMessage(m);
													return;
												} else {

													Message m = new Message();
													m.what = 0;
													Bundle b = new Bundle();
													b.putInt("status", status2);
													b.putString("errorMsg", message2);
													m.setData(b);
													exceptionHandler.sendMessage(m);
													return;
												}
											} else {
												Message m = new Message();
												m.what = 0;
												Bundle b = new Bundle();
												b.putInt("status", status1);
												b.putString("errorMsg", Message1);
												m.setData(b);
												exceptionHandler.sendMessage(m);
												return;
											}

										} else {
											Message m = new Message();
											m.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", statusTwo);
											b.putString("errorMsg", messageTwo);
											m.setData(b);
											exceptionHandler.sendMessage(m);
											return;
										}
									} else {

										// This procedure is the completed one, but the barcode is
										// now at another: an add with dry-repair handling, checked
										// through DRY_REPAIR_BARCODE_CHECK.
										operationFlag = "add";
										dryRepairFlag = true;
										checkFlag = "1";
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("accountCode", accountCode);
										jsonObject.put("userCode", checkCollectModify_userCode);
										jsonObject.put("userPassword", password);
										jsonObject.put("sessionKey", sessionkey);
										jsonObject.put("procedureID", proId);
										jsonObject.put("barcode", barcode);
										client = new WebClient();
										String Result = client.doPost(
												"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.DRY_REPAIR_BARCODE_CHECK,
												jsonObject.toString(), "application/json");

										JSONObject jsonObject1 = new JSONObject(Result);
										jsonObject1 = jsonObject1.getJSONObject("d");
										int Status = jsonObject1.getInt("Status");
										String Message = jsonObject1.getString("Message");

										if (Status == 0) {
											String Result1 = jsonObject1.getString("Result");
											JSONArray jsonArray = new JSONArray(Result1);
											JSONObject obj = (JSONObject) jsonArray.get(0);
											// Lookups only start after the worker check, so
											// worknovalid is normally true here, and
											// productionInfo is then replaced with the worker's
											// data.
											if (worknovalid) {
												productionInfo = new ProductionInfo();
												productionInfo.setUserId(Integer.parseInt(userID));
												productionInfo.setUserCode(worknouserCode);
												productionInfo.setUserName(workNoName);
											}

											out_goodsID = obj.optInt("GOODSID") + "";
											out_goodsCode = obj.getString("GOODSCODE");
											out_goodsName = obj.getString("GOODSNAME");
											specialRepairFlag = obj.optString("SPECIALREPAIRFLAG");
											// ISREFIRE is read as a string and parsed, so a
											// missing key ("") throws and ends in ExceptionHandler
											// case 2; the display names are blanked on this path.
											refire = Integer.parseInt(obj.optString("ISREFIRE"));
											specialRepairFlagName = "";
											refireName = "";
											String trademarkName = obj.optString("LOGONAME");
											productionInfo.setTrademarkName(trademarkName);
											productionInfo.setBarCode(barcode);
											productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
											productionInfo.setGoodsCode(out_goodsCode);
											productionInfo.setGoodsName(out_goodsName);

											WebClient client1 = new WebClient();
											JSONObject jsonObject2 = new JSONObject();
											jsonObject2.put("accountCode", accountCode);
											jsonObject2.put("userCode", checkCollectModify_userCode);
											jsonObject2.put("userPassword", password);
											jsonObject2.put("sessionKey", sessionkey);

											String result2 = client1.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.GET_GOODS_GRADE,
													jsonObject2.toString(), "application/json");

											JSONObject jsonObject12 = new JSONObject(result2);

											jsonObject12 = jsonObject12.getJSONObject("d");
											int status2 = jsonObject12.getInt("Status");
											String message2 = jsonObject12.getString("Message");

											if (status2 == 0) {

												String Result2 = jsonObject12.getString("Result");

												JSONArray jsonArray1 = new JSONArray(Result2);
												listProductClassify = new ArrayList<>();
												for (int i = 0; i < jsonArray1.length(); i++) {
													classifyInfo = new ProductClassifyInfo();
													JSONObject obj1 = (JSONObject) jsonArray1.get(i);
													classifyInfo.setGoodsLevelTypeID((int) obj1.getDouble("GOODSLEVELTYPEID"));
													classifyInfo.setDefectFlagName(obj1.getString("DEFECTFLAGNAME"));
													classifyInfo.setDefectFlagId(obj1.getInt("DEFECTFLAGID"));
													listProductClassify.add(i, classifyInfo);
												}

												Message m = new Message();
												m.what = 1;
												Bundle b = new Bundle();
												b.putSerializable("productclassifylist", (Serializable) listProductClassify);
												m.setData(b);
												handler.sendMessage(m);
												return;
											} else {
												Message m = new Message();
												m.what = 0;
												Bundle b = new Bundle();
												b.putInt("status", status2);
												b.putString("errorMsg", message2);
												m.setData(b);
												exceptionHandler.sendMessage(m);
												return;
											}
										} else {
											Message m = new Message();
											m.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", Status);
											b.putString("errorMsg", Message);
											m.setData(b);
											exceptionHandler.sendMessage(m);
											return;
										}

									}
								} else {

									// This procedure is not the completed one, so
									// GetProductionDataCheckID decides between modifying a checked
									// record and adding a new one.
									client = null;
									client = new WebClient();
									JSONObject jsonhead = new JSONObject();
									jsonhead.put("accountCode", accountCode);
									jsonhead.put("userCode", checkCollectModify_userCode);
									jsonhead.put("userPassword", password);
									jsonhead.put("sessionKey", sessionkey);
									jsonhead.put("BarCode", barcode);
									String result11 = client.doPost(
											"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetProductionDataCheckID",
											jsonhead.toString(), "application/json");

									JSONObject jobj = new JSONObject(result11);
									JSONObject jso = (JSONObject) jobj.opt("d");

									int status11 = jso.optInt("Status");

									String res = jso.optString("Result");

									// Status 0 with a non-empty Result modifies the checked
									// record. Status 0 with an empty Result goes straight to the
									// grade list, with productionInfo left as it was.
									if (status11 == 0) {

										if (!TextUtils.isEmpty(res)) {
											JSONArray ja = new JSONArray(res);
											JSONObject jsonobj = (JSONObject) ja.get(0);
											int procedureID = jsonobj.optInt("PROCEDUREID");
											// The checked record must belong to this procedure;
											// otherwise the barcode is refused with the 该工序不可到达
											// message.
											if (procedureID != proId) {

												Message m = new Message();
												m.what = 2;
												Bundle b = new Bundle();
												b.putString("message", "该工序不可到达！请确认质量登记工序");
												m.setData(b);
												exceptionHandler.sendMessage(m);
												return;
											}


											client = null;
											client = new WebClient();
											JSONObject jsonhead12 = new JSONObject();
											jsonhead12.put("accountCode", accountCode);
											jsonhead12.put("userCode", checkCollectModify_userCode);
											jsonhead12.put("userPassword", password);
											jsonhead12.put("sessionKey", sessionkey);
											jsonhead12.put("productionDataID", productionDataId);
											String Result = client.doPost(
													"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetProductionDataByID",
													jsonhead12.toString(), "application/json");

											JSONObject jobj12 = new JSONObject(Result);
											JSONObject jso12 = (JSONObject) jobj12.opt("d");

											int status12 = jso12.optInt("Status");
											String message12 = jso12.optString("Message");

											if (status12 == 0) {
												// A modification through the check id, sent with
												// CheckFlag "3".
												operationFlag = "modify";
												checkFlag = "3";

												String res1 = jso12.optString("Result");
												JSONObject je = new JSONObject(res1);
												JSONArray jarray = je.optJSONArray("PDAProductionData");
												JSONObject jo1 = (JSONObject) jarray.get(0);
												int goodsId = jo1.optInt("GoodsID");
												String goodsCode = jo1.optString("GoodsCode");
												String goodsName = jo1.optString("GoodsName");
												int DefectFlagID = jo1.optInt("DefectFlagID");
												int ReworkProcedureID = jo1.optInt("ReworkProcedureID");
												int userID = jo1.optInt("UserID");
												String userCode = jo1.optString("UserCode");
												String userName = jo1.optString("UserName");
												String LeakFlag1Name = jo1.optString("LeakFlag1Name");
												String LeakFlag2Name = jo1.optString("LeakFlag2Name");
												String LeakFlag3Name = jo1.optString("LeakFlag3Name");
												specialRepairFlag = String.valueOf(jo1.optInt("SpecialRepairflag"));
												refire = jo1.optInt("IsReFire");
												specialRepairFlagName = jo1.optString("SpecialRepairFlagName");

												refireName = jo1.optString("IsReFireName");
												int goodsLevelTypeId = jo1.optInt("GoodsLevelTypeID");
												String trademarkName = jo1.optString("LogoName");

												String CreateTime = jo1.optString("CreateTime");
												CreateTime = CommonUtil.commonDateConverter(CreateTime);
												checkTime = jo1.optString("CheckTime");

												remarks = jo1.optString("Remarks");
												if (!TextUtils.isEmpty(remarks)) {
													String remark[] = remarks.split(",");
													remarks = remark[0];
												}

												productionInfo = new ProductionInfo();
												productionInfo.setBarCode(barcode);
												productionInfo.setWeight(weight + "");
												productionInfo.setGoodsId(goodsId);
												productionInfo.setGoodsCode(goodsCode);
												productionInfo.setGoodsName(goodsName);
												productionInfo.setLeak(LeakFlag1Name);
												productionInfo.setInternalLeak(LeakFlag2Name);
												productionInfo.setPassBall(LeakFlag3Name);
												productionInfo.setDefectFlagId(DefectFlagID);
												productionInfo.setReworkProcedureId(ReworkProcedureID);
												productionInfo.setCheckTime(checkTime);
												productionInfo.setRemarks(remarks);
												productionInfo.setUserId(userID);
												productionInfo.setUserCode(userCode);
												productionInfo.setUserName(userName);
												productionInfo.setGoodsLevelTypeId(goodsLevelTypeId);
												productionInfo.setTrademarkName(trademarkName);

												client = null;
												client = new WebClient();
												JSONObject js6 = new JSONObject();
												js6.put("accountCode", accountCode);
												js6.put("userCode", checkCollectModify_userCode);
												js6.put("userPassword", password);
												js6.put("sessionKey", sessionkey);
												js6.put("settingcode", "S_PM_009");
												String result6 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction
														+ "/GetSystemSettingDataByCode", js6.toString(), "application/json");
												// 判断是否超过有效期
												JSONObject js10 = new JSONObject(result6);
												JSONObject js11 = js10.optJSONObject("d");
												int status13 = js11.optInt("Status");
												String message13 = js11.optString("Message");
												if (status13 == 0) {
													String result13 = js11.optString("Result");
													JSONArray jarray13 = new JSONArray(result13);
													if (jarray13 != null && jarray13.length() > 0) {
														JSONObject js12 = jarray13.optJSONObject(0);
														String SETTINGVALUE = js12.optString("SETTINGVALUE");
														if (!TextUtils.isEmpty(SETTINGVALUE)) {
															int value = Integer.parseInt(SETTINGVALUE);
															if (value > 0) {
																client = null;
																client = new WebClient();
																JSONObject js13 = new JSONObject();
																js13.put("accountCode", accountCode);
																js13.put("userCode", checkCollectModify_userCode);
																js13.put("userPassword", password);
																js13.put("sessionKey", sessionkey);
																js13.put("orgTime", CreateTime);
																js13.put("days", value);
																js13.put("settingCode", "S_PM_009");
																String result14 = client.doPost(
																		"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/BarcodeAllowCancel",
																		js13.toString(), "application/json");
																JSONObject jobj13 = new JSONObject(result14);
																JSONObject jobj14 = jobj13.optJSONObject("d");
																int status14 = jobj14.optInt("Status");
																String message14 = jobj14.optString("Message");
																if (status14 != 0) {
																	overdueFlag = true;
																	// 不允许操作
																	Bundle b = new Bundle();
																	b.putString("message", message14);
																	b.putInt("status", status14);
																	Message m = new Message();
																	m.what = 3;
																	m.setData(b);
																	exceptionHandler.sendMessage(m);
																}
															}
														}
													}
												} else {
													Bundle b = new Bundle();
													b.putString("message", message13);
													b.putInt("status", status13);
													Message m = new Message();
													// On this path, a failed setting lookup uses case 5,
													// which only shows a toast and keeps the save button
													// visible.
													m.what = 5;
													m.setData(b);
													exceptionHandler.sendMessage(m);
												}

											} else {
												Message m = new Message();
												m.what = 2;
												Bundle b = new Bundle();
												b.putInt("status", status12);
												b.putString("message", message12);
												m.setData(b);
												exceptionHandler.sendMessage(m);
												return;
											}

										}

									} else {
										// With no checked record, the barcode is validated again
										// as a new add, with the same out_errMsg and out_missFlag
										// handling as the first check.
										operationFlag = "add";
										checkFlag = "1";

										JSONObject jsonObject = new JSONObject();
										jsonObject.put("accountCode", accountCode);
										jsonObject.put("userCode", checkCollectModify_userCode);
										jsonObject.put("userPassword", password);
										jsonObject.put("sessionKey", sessionkey);
										jsonObject.put("procedureID", proId);
										jsonObject.put("barcode", barcode);

										client = new WebClient();
										String result2 = client.doPost(
												"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.BAR_CODE_VALID,
												jsonObject.toString(), "application/json");

										JSONObject json2 = new JSONObject(result2);

										json2 = json2.getJSONObject("d");
										int status2 = json2.getInt("Status");
										String message2 = json2.getString("Message");

										if (status2 == 0) {

											String Result2 = json2.getString("Result");

											JSONArray jsonArray1 = new JSONArray(Result2);

											JSONObject obj1 = (JSONObject) jsonArray1.get(0);
											String outErrMsg = obj1.getString("out_errMsg");
											String missingFlag1 = obj1.optString("out_missFlag");
											if (!TextUtils.isEmpty(outErrMsg)) {

												if (missingFlag1.equals("0")) {
													Message m = new Message();
													Bundle b = new Bundle();
													b.putInt("status", status2);
													b.putString("errorMsg", outErrMsg);
													m.what = 0;
													m.setData(b);
													exceptionHandler.sendMessage(m);
													return;
												} else {
													Message m1 = new Message();
													Bundle b1 = new Bundle();
													b1.putString("errmsg", outErrMsg);
													b1.putString("flag", missingFlag1);
													m1.what = 6;
													m1.setData(b1);
													exceptionHandler.sendMessage(m1);
													return;
												}

											} else {
												produceCodeIsValid = true;
												// Only a validated worker gets a new productionInfo,
												// and its user fields come from the worker check,
												// not from the barcode record.
												if (worknovalid) {
													productionInfo = new ProductionInfo();
													productionInfo.setUserId(Integer.parseInt(userID));
													productionInfo.setUserCode(worknouserCode);
													productionInfo.setUserName(workNoName);

												}
												out_goodsID = obj1.getString("out_goodsID");
												out_goodsCode = obj1.getString("out_goodsCode");
												out_goodsName = obj1.getString("out_goodsName");
												out_groutingUserCode = obj1.getString("out_groutingUserCode");
												String LEAKFLAG1NAME = obj1.getString("out_LeakFlag1Name");
												String LEAKFLAG2NAME = obj1.getString("out_LeakFlag2Name");
												String LEAKFLAG3NAME = obj1.getString("out_LeakFlag3Name");

												productionInfo.setBarCode(barcode);
												productionInfo.setWeight(weight + "");
												productionInfo.setLeak(LEAKFLAG1NAME);
												productionInfo.setInternalLeak(LEAKFLAG2NAME);
												productionInfo.setPassBall(LEAKFLAG3NAME);

												productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
												productionInfo.setGoodsCode(out_goodsCode);
												productionInfo.setGoodsName(out_goodsName);

												specialRepairFlag = obj1.optString("out_specialRepairFlag");
												refire = Integer.parseInt(obj1.optString("out_isReFire"));
												specialRepairFlagName = obj1.optString("out_specialRepairFlagName");
												refireName = obj1.optString("out_isReFireName");

												String trademarkName = obj1.optString("out_logoName");
												productionInfo.setTrademarkName(trademarkName);
											}

										} else {
											Message m = new Message();
											m.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", status2);
											b.putString("errorMsg", message2);
											m.setData(b);
											exceptionHandler.sendMessage(m);
											return;
										}

									}

								}
							}

						} else {
							// With no completion record, the barcode is validated as a new add;
							// here a nonzero status stops the lookup with ExceptionHandler case 0.
							client = null;
							client = new WebClient();
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("accountCode", accountCode);
							jsonObject.put("userCode", checkCollectModify_userCode);
							jsonObject.put("userPassword", password);
							jsonObject.put("sessionKey", sessionkey);
							jsonObject.put("procedureID", proId);
							jsonObject.put("barcode", barcode);

							String result2 = client.doPost(
									"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.BAR_CODE_VALID,
									jsonObject.toString(), "application/json");

							JSONObject json2 = new JSONObject(result2);

							json2 = json2.getJSONObject("d");
							int status2 = json2.getInt("Status");
							String message2 = json2.getString("Message");

							if (status2 != 0) {
								Message m = new Message();
								m.what = 0;
								Bundle b = new Bundle();
								b.putInt("status", status2);
								b.putString("errorMsg", message2);
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							}

							String Result2 = json2.getString("Result");

							JSONArray jsonArray1 = new JSONArray(Result2);

							JSONObject obj1 = (JSONObject) jsonArray1.get(0);
							String outErrMsg = obj1.getString("out_errMsg");
							String missingFlag1 = obj1.optString("out_missFlag");
							if (!TextUtils.isEmpty(outErrMsg)) {

								produceCodeIsValid = false;
								if (missingFlag1.equals("0")) {
									Message m = new Message();
									Bundle b = new Bundle();
									b.putInt("status", status2);
									b.putString("errorMsg", outErrMsg);
									m.what = 0;
									m.setData(b);
									exceptionHandler.sendMessage(m);
									return;
								} else {// 条码缺失，跳转到条码缺失界面
									Message m1 = new Message();
									Bundle b1 = new Bundle();
									b1.putString("errmsg", outErrMsg);
									b1.putString("flag", missingFlag1);
									m1.what = 6;
									m1.setData(b1);
									exceptionHandler.sendMessage(m1);
									return;
								}
							}
							operationFlag = "add";
							checkFlag = "1";
							produceCodeIsValid = true;
							productionInfo = new ProductionInfo();
							// Unlike the other add paths, this one always replaces productionInfo,
							// and fills the worker fields only when the worker is validated.
							if (worknovalid) {
								productionInfo.setUserId(Integer.parseInt(userID));
								productionInfo.setUserCode(worknouserCode);
								productionInfo.setUserName(workNoName);
							}
							out_goodsID = obj1.getString("out_goodsID");
							out_goodsCode = obj1.getString("out_goodsCode");
							out_goodsName = obj1.getString("out_goodsName");
							productionInfo.setBarCode(barcode);
							productionInfo.setWeight(weight + "");
							productionInfo.setLeak(obj1.getString("out_LeakFlag1Name"));
							productionInfo.setInternalLeak(obj1.getString("out_LeakFlag2Name"));
							productionInfo.setPassBall(obj1.getString("out_LeakFlag3Name"));
							productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
							productionInfo.setGoodsCode(out_goodsCode);
							productionInfo.setGoodsName(out_goodsName);
							specialRepairFlagName = obj1.optString("out_specialRepairFlagName");
							refireName = obj1.optString("out_isReFireName");
							productionInfo.setTrademarkName(obj1.optString("out_logoName"));
						}

						// Common grade-list request, reached by the check-id paths, the
						// empty-completion add path and a PROCEDUREID of 0; it hands the list to
						// ResultHandler case 1.
						WebClient client1 = new WebClient();
						JSONObject jsonObject11 = new JSONObject();
						jsonObject11.put("accountCode", accountCode);
						jsonObject11.put("userCode", checkCollectModify_userCode);
						jsonObject11.put("userPassword", password);
						jsonObject11.put("sessionKey", sessionkey);

						String result20 = client1.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.GET_GOODS_GRADE,
								jsonObject11.toString(), "application/json");

						JSONObject jsonObject21 = new JSONObject(result20);

						jsonObject21 = jsonObject21.getJSONObject("d");
						int status20 = jsonObject21.getInt("Status");
						String message20 = jsonObject21.getString("Message");

						if (status20 == 0) {
							String Result20 = jsonObject21.getString("Result");

							JSONArray jsonArray20 = new JSONArray(Result20);
							listProductClassify = new ArrayList<>();
							for (int i = 0; i < jsonArray20.length(); i++) {
								classifyInfo = new ProductClassifyInfo();
								JSONObject obj = (JSONObject) jsonArray20.get(i);
								classifyInfo.setGoodsLevelTypeID((int) obj.getDouble("GOODSLEVELTYPEID"));
								classifyInfo.setDefectFlagName(obj.getString("DEFECTFLAGNAME"));
								classifyInfo.setDefectFlagId(obj.getInt("DEFECTFLAGID"));
								listProductClassify.add(i, classifyInfo);
							}

							Message m = new Message();
							m.what = 1;
							Bundle b = new Bundle();
							b.putSerializable("productclassifylist", (Serializable) listProductClassify);
							m.setData(b);
							handler.sendMessage(m);

						} else {

							Message m = new Message();
							m.what = 0;
							Bundle b = new Bundle();
							b.putInt("status", status20);
							b.putString("errorMsg", message20);
							m.setData(b);
							exceptionHandler.sendMessage(m);

						}

					} else {
						// A nonzero status from GetCompleteProcedureIDPDA ends the lookup with
						// ExceptionHandler case 0.
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putInt("status", status);
						b.putString("errorMsg", msg);
						m.setData(b);
						exceptionHandler.sendMessage(m);
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including parse errors and missing array elements, is
					// reported as a network error through case 2, which reopens the barcode field.
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);

				}
			}
		}
	}

}
