/*
 * Lets a user record a new semi-check defect or edit one already in a shared list, then returns to
 * the caller. Server host, port and login values come from the "user" preferences, while the
 * barcode, defect number, location and mode arrive as intent extras. Each server lookup runs as a
 * Runnable on a new HandlerThread, posting JSON to GetSemiCheckPassProcedure, GetUserCode or
 * GetSemiCheckDefectStaffByUserID. Results go back to the main thread through `handler` (what 0 to
 * 3) on success or `exceptionHandler` (what 0 or 1) on failure. Those branches fill the
 * duty-procedure spinner, the duty work-number field, the joined duty-person names and the
 * multi-choice popup, and quit the worker's looper. On send the form is validated and written into
 * the static productBugList, and the activity finishes with result code 101.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.ReworkProcedureSpinnerAdapter;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.model.SemiCheckDefectInfo;
import com.braritra.model.SemiCheckStatus;
import com.braritra.model.WorkNo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.MultiChoicDialog;
import com.braritra.utils.MultiChoicePopWindow;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录半检缺陷
 * 
 */
public class RecordSemiCheckBugActivity extends Activity {

	private String ServerAddress_ip, ServerAddress_duankou, accountCode,
			semicheckRegister_userCode, password, sessionkey;
	/**
	 * Shared by all runnables, and each runnable replaces it with a new WebClient before each
	 * post.
	 */
	private WebClient client;
	private SemiCheckStatus semiCheckStatus;
	/**
	 * Sent as the "barcode" key to GetSemiCheckPassProcedure to list the procedures that can be
	 * held responsible.
	 */
	private String barcode;
	private String memo;
	/**
	 * Taken from the extras and copied unchanged into the saved record, together with location.
	 */
	private DefectNo defectNo;
	private DefectLocation location;
	/**
	 * Index into productBugList of the record being edited; only read when operationFlag is
	 * "modify".
	 */
	private int position;
	/**
	 * Only "new" and "modify" select a loading path in onCreate and a list operation on send.
	 */
	private String operationFlag; // 操作标识符(修改/新建)
	/**
	 * In new mode, its procedure name chooses whether a rework procedure is looked up and
	 * preselected in the spinner.
	 */
	private ReworkProcedureInfo reworkProcedureInfo;
	private ReworkProcedureSpinnerAdapter dutyProcedureAdapter;
	/**
	 * Worker thread and handler of the most recently started background job; every job start
	 * replaces both, and the main-thread handlers quit this looper when a job reports back.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	private TextView workerNameTxtView;
	private Spinner dutyProcedureSpinner;
	private EditText dutyWorkNoEdt;
	private Button sendBtn, modifyBtn;
	private ImageView btnSelectWorker;
	/**
	 * The stored record in modify mode; its delete flag is kept on send and its remarks refill the
	 * memo field once loading ends.
	 */
	private SemiCheckDefectInfo defectInfo;
	/**
	 * The chosen duty procedure; in modify mode it starts as the stored one, and its ID picks the
	 * spinner row in handler case 2.
	 */
	private ReworkProcedureInfo dutyProcedureInfo;
	/**
	 * The confirmed duty user, set by a spinner choice, the rework lookup or GetUserCode; send
	 * needs its user code to equal the field text, ignoring case.
	 */
	private WorkNo workNo;
	/**
	 * The duty persons that go into the saved record; null means none are chosen.
	 */
	private List<DutyPerson> checkedDutyPersonList;
	private EditText memoEdt;
	private View mRootView;
	/**
	 * Staff returned for the duty user; its indices line up with booleans and with the popup's
	 * selection array.
	 */
	private List<DutyPerson> dutyPersonList;
	/**
	 * Rows of the duty-procedure spinner; after a successful load index 0 is the prompt row whose
	 * ID, code, user id and user code are "0".
	 */
	private List<ReworkProcedureInfo> dutyProcedureList;
	/**
	 * Initial checked state per dutyPersonList index, handed to both the popup and the dialog when
	 * they are built.
	 */
	boolean[] booleans;
	private MultiChoicePopWindow mMultiChoicePopWindow;
	private MultiChoicDialog mMultiChoicDialog;
	/**
	 * Indices in dutyPersonList whose staff id matches a stored checked person, used only when
	 * restoring a record in modify mode.
	 */
	private List<Integer> checkedIndexList;
	private boolean dutyPersonValid; // 判断责任人信息是否合法
	private SharedPreferences preferences;
	/**
	 * Static, so it outlives this activity; the saved record is written here rather than into the
	 * result Intent, which carries no extras.
	 */
	public static List<SemiCheckDefectInfo> productBugList = new ArrayList<SemiCheckDefectInfo>();
	private TextView titleTxtView, backtext;
	private ImageButton backbtn;
	/**
	 * Snapshot of the work-number field taken on every text change and upper-cased by UpperCase.
	 */
	private String userUpper; // 将输入的小写字母转变成大写
	/**
	 * Created on the main thread, so UpperCase runs there 300 ms after being posted.
	 */
	private Handler upperH = new Handler();
	/**
	 * False until the spinner's first selection callback has passed; that first callback is
	 * ignored so the row selected when an adapter is first set does not clear or overwrite the
	 * loaded values.
	 */
	private boolean flag = false;
	/**
	 * Set true once a duty user has been confirmed and false when GetUserCode finds none; send
	 * refuses to save while it is false.
	 */
	private boolean dutyWorkNoValid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_semi_check_bug);
		// The login and server values are read before anything else, because every runnable builds
		// its request from them.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou",
				"");
		accountCode = preferences.getString("AccountCode", "");
		semicheckRegister_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// Views must be bound first, since the loading branches and AllListeners touch them.
		initView();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			barcode = bundle.getString("barcode");
			defectNo = (DefectNo) bundle.getSerializable("defectNo");
			location = (DefectLocation) bundle
					.getSerializable("defectLocation");
			position = bundle.getInt("position");
			operationFlag = bundle.getString("operationFlag");
			// When extras exist, the "operationFlag" extra must be present, because equals is
			// called on it directly.
			if (operationFlag.equals("modify")) {
				// The form is prefilled from the stored record at position, which must be a valid
				// index into productBugList.
				defectInfo = productBugList.get(position);
				dutyProcedureInfo = defectInfo.getResponsibilityProcedure();
				workNo = defectInfo.getWorkno();
				checkedDutyPersonList = defectInfo.getDutyPersonList();
				// This progress dialog stays open until a handler branch for the posted job closes
				// it.
				ProcessDialogUtils.showProcessDialog(this);
				thread = null;
				thread = new HandlerThread("updateThread", 5);
				thread.start();
				// Bound to the new thread's looper, so the posted runnable does its network work
				// off the main thread.
				mHandler = new Handler(thread.getLooper());
				UpdateRunnable updateRunnable = new UpdateRunnable();
				mHandler.post(updateRunnable);
			} else if (operationFlag.equals("new")) {
				semiCheckStatus = (SemiCheckStatus) bundle
						.getSerializable("semiCheckStatus");
				reworkProcedureInfo = (ReworkProcedureInfo) bundle
						.getSerializable("reworkProcedureInfo");
				// A rework check with a real rework procedure selected runs the lookup that also
				// preselects that procedure and its staff. A rework check still on the prompt row,
				// or any other check type, only loads the procedure list.
				if (semiCheckStatus.getSemiCheckTypeName().equals("返工")) {
					String reworkProcedureName = reworkProcedureInfo
							.getReworkProcedureName();
					if (reworkProcedureName.equals("请选择返工工序")) {
						ProcessDialogUtils.showProcessDialog(this);
						initData();
					} else {
						ProcessDialogUtils.showProcessDialog(this);
						initReworkProcedureData(reworkProcedureName);
					}
				} else {
					ProcessDialogUtils.showProcessDialog(this);
					initData();
				}

			}
		}
		// Person selection stays disabled until a staff list arrives; every branch that enables it
		// also builds the popup it opens.
		btnSelectWorker.setEnabled(false);
		titleTxtView.setText("记录缺陷");
		// The handlers run on the main thread only after onCreate returns, so the spinner listener
		// is already set when any result installs an adapter.
		AllListeners();
	}

	/**
	 * Binds the views; the worker-name text gets scrolling and a marquee because it can hold many
	 * names joined by "|".
	 */
	private void initView() {
		titleTxtView = (TextView) findViewById(R.id.title);
		backbtn = (ImageButton) findViewById(R.id.left_img);
		dutyProcedureSpinner = (Spinner) findViewById(R.id.procedurespinner);
		dutyWorkNoEdt = (EditText) findViewById(R.id.worknoEdt);
		btnSelectWorker = (ImageView) findViewById(R.id.btnselectWorker);
		workerNameTxtView = (TextView) findViewById(R.id.workernametxt);
		workerNameTxtView.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		workerNameTxtView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		workerNameTxtView.setMarqueeRepeatLimit(6);
		mRootView = findViewById(R.id.rootView);
		sendBtn = (Button) findViewById(R.id.sendbtn);
		modifyBtn = (Button) findViewById(R.id.modifybtn);
		memoEdt = (EditText) findViewById(R.id.memoEdt);
		backtext = (TextView) findViewById(R.id.back);
	}

	/**
	 * Wires back navigation, saving, person selection, work-number upper-casing and verification,
	 * and the spinner choice.
	 */
	private void AllListeners() {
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
		// Builds a fresh SemiCheckDefectInfo from the form and checks, in order, a non-empty work
		// number, a verified and matching duty user, and a non-empty person text; any failure
		// shows a toast and keeps the screen open.
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				SemiCheckDefectInfo p = new SemiCheckDefectInfo();
				// New records get the delete flag "local"; edited records keep the flag of the
				// stored record.
				if (operationFlag.equals("new")) {
					p.setDeleteFlag("local");
				} else {
					p.setDeleteFlag(defectInfo.getDeleteFlag());
				}
				memo = memoEdt.getText().toString();
				p.setDefectNo(defectNo);
				p.setRemarks(memo);
				p.setDefectLocation(location);
				// No procedure is set when the spinner has no adapter yet, so such a record has no
				// responsible procedure.
				if (dutyProcedureSpinner.getSelectedItem() != null) {
					dutyProcedureInfo = (ReworkProcedureInfo) dutyProcedureSpinner
							.getSelectedItem();
					p.setResponsibilityProcedure(dutyProcedureInfo);
				}
				String dutyWorkNo = dutyWorkNoEdt.getText().toString();
				if (TextUtils.isEmpty(dutyWorkNo)) {
					CustomToast.showToast(getApplicationContext(), "责任工号不能为空",
							2000);
					return;
				}
				// For example, "ab12" verified by the enter key gives workNo user code "AB12";
				// changing the field to "ab13" no longer matches, so enter must be pressed again.
				if (dutyWorkNoValid == false || workNo == null
						|| !dutyWorkNo.equalsIgnoreCase(workNo.getUserCode())) {
					CustomToast.showToast(getApplicationContext(), "请按回车键验证责任工号",
							2000);
					return;
				}
				p.setWorkno(workNo);
				// The text is the "|"-joined selection, so an empty text means no person is
				// chosen.
				if (TextUtils.isEmpty(workerNameTxtView.getText().toString())) {
					CustomToast
							.showToast(getApplicationContext(), "责任人不能为空", 2000);
					return;
				}
				p.setDutyPersonList(checkedDutyPersonList);
				// New records go to index 0 so the newest is first; edited records replace the
				// entry at their original position.
				if (operationFlag.equals("new")) {
					productBugList.add(0, p);
				} else if (operationFlag.equals("modify")) {
					productBugList.set(position, p);
				}
				// Result code 101 with an empty Intent; the data itself travels through
				// productBugList.
				setResult(101, resultIntent);
				finish();
			}
		});
		btnSelectWorker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMultiChoiceWindow();
			}
		});
		// For each character from 97 to 122 ('a' to 'z') one UpperCase run is posted after 300 ms.
		// For example, "ab1" posts two runs, each setting "AB1". The setText inside UpperCase
		// calls this watcher again, but no lowercase letters remain, so nothing more is posted.
		dutyWorkNoEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				userUpper = dutyWorkNoEdt.getText().toString();
				for (int i = 0; i < userUpper.length(); i++) {
					if (userUpper.charAt(i) + 0 >= 97
							&& userUpper.charAt(i) + 0 <= 122) {
						upperH.postDelayed(UpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The IME "go" action verifies the typed code through GetUserCode and then loads its
		// staff, with the result parsed in handler case 1. True is returned for every action, so
		// the editor event is consumed.
		dutyWorkNoEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String workno = dutyWorkNoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(), "工号不能为空",
								2000);
					} else {
						ProcessDialogUtils.showProcessDialog(RecordSemiCheckBugActivity.this);
						thread = null;
						// A new worker thread and handler replace the previous references before
						// the lookup is posted.
						thread = new HandlerThread("dutyWorkTypeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						WorkNoDutyPersonRunnable workNoRunnable = new WorkNoDutyPersonRunnable(
								workno);
						mHandler.post(workNoRunnable);
					}
				}
				return true;
			}
		});
		// Choosing a spinner row either clears the duty fields for manual entry or takes the duty
		// user from that procedure row and loads its staff.
		dutyProcedureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (parent != null) {
					// The first callback, fired when an adapter is set, is skipped so the
					// preloaded selection is not treated as a user choice.
					if (flag == true) {
						dutyProcedureInfo = (ReworkProcedureInfo) parent
								.getItemAtPosition(position);
						// The prompt row unlocks the work-number field and clears the user, the
						// staff lists and the names.
						if (dutyProcedureInfo.getReworkProcedureName().equals(
								"请选择责任工序")) {
							dutyWorkNoEdt.setEnabled(true);
							dutyWorkNoEdt.setText("");
							btnSelectWorker.setEnabled(false);
							workerNameTxtView.setText("");
							dutyPersonList = null;
							checkedDutyPersonList = null;
						} else {
							// A real procedure locks the field, because the duty user comes from
							// the row and not from typing.
							dutyWorkNoEdt.setEnabled(false);
							String userId = dutyProcedureInfo.getUserId();
							String userCode = dutyProcedureInfo.getUserCode();
							String productionDataId = dutyProcedureInfo
									.getDefectProductionDataId();
							String userName = dutyProcedureInfo.getUserName();
							// workNo is rebuilt only when the row has a user code; the ids were
							// stored as String.valueOf(int), so for example "15" parses to 15.0.
							if (!TextUtils.isEmpty(dutyProcedureInfo
									.getUserCode())) {
								dutyWorkNoValid = true;
								workNo = new WorkNo();
								workNo.setUserId(Double.parseDouble(userId));
								workNo.setUserCode(userCode);
								workNo.setUserName(userName);
								workNo.setProductionDataId(Double
										.parseDouble(productionDataId));
							}
							// Setting the text also triggers the upper-casing watcher.
							dutyWorkNoEdt.setText(userCode);
							if (thread != null) {
								// The previous worker thread is quit before a new one starts the
								// staff lookup for this row's user id.
								thread.quit();
							}
							thread = null;
							thread = new HandlerThread("dutyPersonThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							DutyPersonRunnable dutyPersonRunnable = new DutyPersonRunnable(
									userId);
							mHandler.post(dutyPersonRunnable);
						}
					}
					flag = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Starts ReworkProcedureRunnable on a new worker thread; its outcome reaches handler case 3 or
	 * exceptionHandler.
	 */
	private void initReworkProcedureData(String reworkProcedureName) {
		thread = null;
		thread = new HandlerThread("reworkProcedureThread", 5);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		ReworkProcedureRunnable reworkProcedureRunnable = new ReworkProcedureRunnable(
				reworkProcedureName);
		mHandler.post(reworkProcedureRunnable);
	}

	/**
	 * Starts ProcedureRunnable on a new worker thread; on success handler case 0 installs the
	 * spinner adapter.
	 */
	private void initData() {
		thread = null;
		thread = new HandlerThread("dutyProcedureThread", 5);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		ProcedureRunnable procedureRunnable = new ProcedureRunnable();
		mHandler.post(procedureRunnable);
	}

	/**
	 * The popup exists only after initDutyPersonPopWindow, which every branch enabling this button
	 * calls.
	 */
	public void showMultiChoiceWindow() {
		mMultiChoicePopWindow.show(true);
	}

	/**
	 * Builds the popup over dutyPersonList with the given initial checks. On OK, the checked list
	 * and the "|"-joined names are rebuilt from the selection array, whose indices match
	 * dutyPersonList.
	 */
	public void initDutyPersonPopWindow(boolean[] booleans) {
		mMultiChoicePopWindow = new MultiChoicePopWindow(this, mRootView,
				dutyPersonList, booleans);
		// 设置对话框标题
		mMultiChoicePopWindow.setTitle("责任人列表");
		mMultiChoicePopWindow.setOnOKButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean[] selItems = mMultiChoicePopWindow.getSelectItem();
				checkedDutyPersonList = null;
				checkedDutyPersonList = new ArrayList<DutyPerson>();
				StringBuffer stringBuffer = new StringBuffer();
				// An empty or missing selection array leaves the current choice unchanged.
				if (selItems != null && selItems.length > 0) {
					int size = selItems.length;
					for (int i = 0; i < size; i++) {
						if (selItems[i]) {
							stringBuffer.append(dutyPersonList.get(i)
									.getStaffName());
							stringBuffer.append("|");
							checkedDutyPersonList.add(dutyPersonList.get(i));
						}
					}
					if (checkedDutyPersonList != null
							&& checkedDutyPersonList.size() > 0) {
						String dutyperson = stringBuffer.toString();
						if (dutyperson.length() > 0) {
							// Drops the trailing separator, so "A|B|" becomes "A|B".
							dutyperson = dutyperson.substring(0,
									dutyperson.length() - 1);
							workerNameTxtView.setText(dutyperson);
						}
					} else {
						// When no box is ticked the choice becomes null and the text empty, so
						// send will refuse to save.
						checkedDutyPersonList = null;
						workerNameTxtView.setText("");
					}
				} else {
					return;
				}

			}
		});
	}

	/**
	 * Builds a dialog over the same list and initial checks. Its OK listener only shows a toast
	 * when the selection array is empty and does not change checkedDutyPersonList.
	 */
	public void initDutyPersonDialog(boolean[] booleans) {
		// 多选对话框的初始化
		mMultiChoicDialog = new MultiChoicDialog(this, dutyPersonList, booleans);
		// 设置对话框标题
		mMultiChoicDialog.setTitle("责任人列表");
		// 设置确定按钮的监听
		mMultiChoicDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean[] selItems = mMultiChoicDialog.getSelectItem();
				StringBuffer stringBuffer = new StringBuffer();
				if (selItems != null && selItems.length > 0) {
					int size = selItems.length;
					for (int i = 0; i < size; i++) {
						if (selItems[i]) {
							stringBuffer.append(i + " ");
						}
					}
					return;
				} else {
					CustomToast.showToast(getApplicationContext(), "请选择责任人",
							2000);
					return;
				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.record_semi_check_bug, menu);
		return true;
	}

	/**
	 * Quits the most recent worker thread, if any, before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		if (thread != null) {
			thread.quit();
		}
		super.onDestroy();
	}

	/**
	 * Modify-mode loader. It fetches the passable procedures for the barcode into
	 * dutyProcedureList behind a prompt row, then fetches the staff for the stored workNo's user
	 * id into dutyPersonList. It ends with handler case 2. workNo must be non-null, since its user
	 * id is read for the second request.
	 */
	private class UpdateRunnable implements Runnable {

		@Override
		public void run() {
			client = null;
			client = new WebClient();
			JSONObject jp = new JSONObject();
			try {
				jp.put("accountCode", accountCode);
				jp.put("userCode", semicheckRegister_userCode);
				jp.put("userPassword", password);
				jp.put("sessionKey", sessionkey);
				jp.put("barcode", barcode);
				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetSemiCheckPassProcedure", jp.toString(),
						"application/json");
				JSONObject root = new JSONObject(result);
				JSONObject d = root.optJSONObject("d");
				int status = d.optInt("Status");
				String message = d.optString("Message");
				if (status == 0) {
					String json = d.optString("Result");
					JSONObject json_root = new JSONObject(json);
					JSONArray json_array = json_root.optJSONArray("Table");
					dutyProcedureList = new ArrayList<ReworkProcedureInfo>();
					// The prompt row always comes first, so spinner positions of real procedures
					// start at 1.
					ReworkProcedureInfo dutyProcedureInfo = new ReworkProcedureInfo();
					dutyProcedureInfo.setReworkProcedureID("0");
					dutyProcedureInfo.setReworkProcedureCode("0");
					dutyProcedureInfo.setReworkProcedureName("请选择责任工序");
					dutyProcedureInfo.setUserId("0");
					dutyProcedureInfo.setUserCode("0");
					dutyProcedureList.add(dutyProcedureInfo);
					if (json_array != null && json_array.length() > 0) {
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject json_jsonobject = json_array
									.optJSONObject(i);
							// A missing key makes optDouble return NaN, and casting NaN to int
							// gives 0, so such a row gets ID "0".
							int procedureId = (int) json_jsonobject
									.optDouble("PROCEDUREID");
							String procedureCode = json_jsonobject
									.optString("PROCEDURECODE");
							String procedureName = json_jsonobject
									.optString("PROCEDURENAME");
							int userId = (int) json_jsonobject
									.optDouble("USERID");
							String userCode = json_jsonobject
									.optString("USERCODE");
							String userName = json_jsonobject
									.optString("USERNAME");
							int defectPoductionDataId = (int) json_jsonobject
									.optDouble("PRODUCTIONDATAID");
							ReworkProcedureInfo info = new ReworkProcedureInfo();
							info.setReworkProcedureID(String
									.valueOf(procedureId));
							info.setReworkProcedureCode(procedureCode);
							info.setReworkProcedureName(procedureName);
							info.setUserId(String.valueOf(userId));
							info.setUserCode(userCode);
							info.setUserName(userName);
							info.setDefectProductionDataId(String
									.valueOf(defectPoductionDataId));
							dutyProcedureList.add(info);
						}
					}
				} else {
					// A non-zero status shows the server message in a dialog, but the run
					// continues to the staff request.
					Message message1 = new Message();
					message1.what = 1;
					Bundle bundle1 = new Bundle();
					bundle1.putString("message", message);
					bundle1.putInt("status", status);
					message1.setData(bundle1);
					exceptionHandler.sendMessage(message1);
				}
				client = null;
				client = new WebClient();
				JSONObject jp2 = new JSONObject();
				jp2.put("accountCode", accountCode);
				jp2.put("userCode", semicheckRegister_userCode);
				jp2.put("userPassword", password);
				jp2.put("sessionKey", sessionkey);
				jp2.put("userid", workNo.getUserId());
				String result2 = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_duankou + Constants.serverAction
						+ "/GetSemiCheckDefectStaffByUserID", jp2.toString(),
						"application/json");
				JSONObject root2 = new JSONObject(result2);
				JSONObject d2 = root2.optJSONObject("d");
				int status2 = d2.optInt("Status");
				String message2 = d2.optString("Message");
				if (status2 == 0) {
					String json2 = d2.optString("Result");
					JSONArray json2_array = new JSONArray(json2);
					if (json2_array != null && json2_array.length() > 0) {
						dutyPersonList = new ArrayList<DutyPerson>();
						for (int m = 0; m < json2_array.length(); m++) {
							JSONObject jsonobject2 = json2_array
									.optJSONObject(m);
							int staffId = (int) jsonobject2
									.optDouble("STAFFID");
							String staffCode = jsonobject2
									.optString("STAFFCODE");
							String staffName = jsonobject2
									.optString("STAFFNAME");
							int staffStatus = (int) jsonobject2
									.optDouble("STAFFSTATUS");
							int ujobsid = (int) jsonobject2.optDouble("UJOBSID");
							int sjobsid = (int) jsonobject2.optDouble("SJOBSID");
							DutyPerson dutyPerson = new DutyPerson();
							dutyPerson.setStaffId(staffId);
							dutyPerson.setStaffCode(staffCode);
							dutyPerson.setStaffName(staffName);
							dutyPerson.setStaffStatus(staffStatus);
							dutyPerson.setsJobsId(sjobsid);
							dutyPerson.setuJobsId(ujobsid);
							// Each loaded person is tagged with the duty user's id and code.
							dutyPerson.setUserId((int) workNo.getUserId());
							dutyPerson.setUserCode(workNo.getUserCode());
							dutyPersonList.add(dutyPerson);
						}
					}

				} else {
					Message message1 = new Message();
					message1.what = 1;
					Bundle bundle1 = new Bundle();
					bundle1.putString("message", message2);
					bundle1.putInt("status", status2);
					message1.setData(bundle1);
					exceptionHandler.sendMessage(message1);
				}
				// Sent after both requests whatever their status values, as long as no exception
				// was thrown.
				handler.sendEmptyMessage(2);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络异常");
				message.setData(bundle);
				exceptionHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Loads the passable procedures for the barcode behind a prompt row; handler case 0 is sent
	 * only on status 0, otherwise the server message goes to exceptionHandler case 1.
	 */
	private class ProcedureRunnable implements Runnable {

		@Override
		public void run() {
			client = null;
			client = new WebClient();
			JSONObject jp = new JSONObject();
			try {
				jp.put("accountCode", accountCode);
				jp.put("userCode", semicheckRegister_userCode);
				jp.put("userPassword", password);
				jp.put("sessionKey", sessionkey);
				jp.put("barcode", barcode);
				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetSemiCheckPassProcedure", jp.toString(),
						"application/json");
				JSONObject root = new JSONObject(result);
				JSONObject d = root.optJSONObject("d");
				int status = d.optInt("Status");
				String message = d.optString("Message");
				if (status == 0) {
					String json = d.optString("Result");
					JSONObject json_root = new JSONObject(json);
					JSONArray json_array = json_root.optJSONArray("Table");
					dutyProcedureList = new ArrayList<ReworkProcedureInfo>();
					ReworkProcedureInfo dutyProcedureInfo = new ReworkProcedureInfo();
					dutyProcedureInfo.setReworkProcedureID("0");
					dutyProcedureInfo.setReworkProcedureCode("0");
					dutyProcedureInfo.setReworkProcedureName("请选择责任工序");
					dutyProcedureInfo.setUserId("0");
					dutyProcedureInfo.setUserCode("0");
					dutyProcedureList.add(dutyProcedureInfo);
					if (json_array != null && json_array.length() > 0) {
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject json_jsonobject = json_array
									.optJSONObject(i);
							int procedureId = (int) json_jsonobject
									.optDouble("PROCEDUREID");
							String procedureCode = json_jsonobject
									.optString("PROCEDURECODE");
							String procedureName = json_jsonobject
									.optString("PROCEDURENAME");
							int userId = (int) json_jsonobject
									.optDouble("USERID");
							String userCode = json_jsonobject
									.optString("USERCODE");
							String userName = json_jsonobject
									.optString("USERNAME");
							int defectPoductionDataId = (int) json_jsonobject
									.optDouble("PRODUCTIONDATAID");
							ReworkProcedureInfo info = new ReworkProcedureInfo();
							info.setReworkProcedureID(String
									.valueOf(procedureId));
							info.setReworkProcedureCode(procedureCode);
							info.setReworkProcedureName(procedureName);
							info.setUserId(String.valueOf(userId));
							info.setUserCode(userCode);
							info.setUserName(userName);
							info.setDefectProductionDataId(String
									.valueOf(defectPoductionDataId));
							dutyProcedureList.add(info);
						}
					}
					handler.sendEmptyMessage(0);
				} else {
					Message message1 = new Message();
					message1.what = 1;
					Bundle bundle1 = new Bundle();
					bundle1.putString("message", message);
					bundle1.putInt("status", status);
					message1.setData(bundle1);
					exceptionHandler.sendMessage(message1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络异常");
				message.setData(bundle);
				exceptionHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Loader for a new rework record. It builds the procedure list, finds the named rework
	 * procedure in it and, if that row has a user code, sets workNo and loads its staff. It then
	 * sends the found row to handler case 3.
	 */
	private class ReworkProcedureRunnable implements Runnable {

		String reworkProcedureName;

		public ReworkProcedureRunnable(String reworkProcedureName) {
			this.reworkProcedureName = reworkProcedureName;
		}

		@Override
		public void run() {
			client = null;
			client = new WebClient();
			JSONObject jp = new JSONObject();
			try {
				jp.put("accountCode", accountCode);
				jp.put("userCode", semicheckRegister_userCode);
				jp.put("userPassword", password);
				jp.put("sessionKey", sessionkey);
				jp.put("barcode", barcode);
				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetSemiCheckPassProcedure", jp.toString(),
						"application/json");
				JSONObject root = new JSONObject(result);
				JSONObject d = root.optJSONObject("d");
				int status = d.optInt("Status");
				String message = d.optString("Message");
				if (status == 0) {
					String json = d.optString("Result");
					JSONObject json_root = new JSONObject(json);
					JSONArray json_array = json_root.optJSONArray("Table");
					dutyProcedureList = new ArrayList<ReworkProcedureInfo>();
					ReworkProcedureInfo dutyProcedureInfo = new ReworkProcedureInfo();
					dutyProcedureInfo.setReworkProcedureID("0");
					dutyProcedureInfo.setReworkProcedureCode("0");
					dutyProcedureInfo.setReworkProcedureName("请选择责任工序");
					dutyProcedureInfo.setUserId("0");
					dutyProcedureInfo.setUserCode("0");
					dutyProcedureList.add(dutyProcedureInfo);
					// Stays null when the table is empty, in which case handler case 3 selects no
					// specific row.
					ReworkProcedureInfo reworkProcedureInfo = null;
					if (json_array != null && json_array.length() > 0) {
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject json_jsonobject = json_array
									.optJSONObject(i);
							int procedureId = (int) json_jsonobject
									.optDouble("PROCEDUREID");
							String procedureCode = json_jsonobject
									.optString("PROCEDURECODE");
							String procedureName = json_jsonobject
									.optString("PROCEDURENAME");
							int userId = (int) json_jsonobject
									.optDouble("USERID");
							String userCode = json_jsonobject
									.optString("USERCODE");
							String userName = json_jsonobject
									.optString("USERNAME");
							int defectPoductionDataId = (int) json_jsonobject
									.optDouble("PRODUCTIONDATAID");
							ReworkProcedureInfo info = new ReworkProcedureInfo();
							info.setReworkProcedureID(String
									.valueOf(procedureId));
							info.setReworkProcedureCode(procedureCode);
							info.setReworkProcedureName(procedureName);
							info.setUserId(String.valueOf(userId));
							info.setUserCode(userCode);
							info.setUserName(userName);
							info.setDefectProductionDataId(String
									.valueOf(defectPoductionDataId));
							dutyProcedureList.add(info);
						}
						// The found row is used directly, so its id, code, production data id and
						// name feed workNo.
						reworkProcedureInfo = CommonUtil
								.getReworkProcedureInfoByName(
										reworkProcedureName, dutyProcedureList);
						String userId = reworkProcedureInfo.getUserId();
						String userCode = reworkProcedureInfo.getUserCode();
						String productionDataId = reworkProcedureInfo
								.getDefectProductionDataId();
						String userName = reworkProcedureInfo.getUserName();
						if (!TextUtils.isEmpty(reworkProcedureInfo
								.getUserCode())) {
							dutyWorkNoValid = true;
							workNo = new WorkNo();
							workNo.setUserId(Double.parseDouble(userId));
							workNo.setUserCode(userCode);
							workNo.setUserName(userName);
							workNo.setProductionDataId(Double
									.parseDouble(productionDataId));
							client = null;
							client = new WebClient();
							JSONObject jp2 = new JSONObject();
							jp2.put("accountCode", accountCode);
							jp2.put("userCode", semicheckRegister_userCode);
							jp2.put("userPassword", password);
							jp2.put("sessionKey", sessionkey);
							// Here the user id is sent as the row's string, while the modify path
							// sends workNo's double.
							jp2.put("userid", userId);
							String result2 = client.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.serverAction
									+ "/GetSemiCheckDefectStaffByUserID",
									jp2.toString(), "application/json");
							JSONObject root2 = new JSONObject(result2);
							JSONObject d2 = root2.optJSONObject("d");
							int status2 = d2.optInt("Status");
							String message2 = d2.optString("Message");
							if (status2 == 0) {
								String json2 = d2.optString("Result");
								JSONArray json2_array = new JSONArray(json2);
								if (json2_array != null
										&& json2_array.length() > 0) {
									dutyPersonList = new ArrayList<DutyPerson>();
									for (int m = 0; m < json2_array.length(); m++) {
										JSONObject jsonobject2 = json2_array
												.optJSONObject(m);
										int staffId = (int) jsonobject2
												.optDouble("STAFFID");
										String staffCode = jsonobject2
												.optString("STAFFCODE");
										String staffName = jsonobject2
												.optString("STAFFNAME");
										int staffStatus = (int) jsonobject2
												.optDouble("STAFFSTATUS");
										int ujobsid = (int) jsonobject2
												.optDouble("UJOBSID");
										int sjobsid = (int) jsonobject2
												.optDouble("SJOBSID");
										DutyPerson dutyPerson = new DutyPerson();
										dutyPerson.setStaffId(staffId);
										dutyPerson.setStaffCode(staffCode);
										dutyPerson.setStaffName(staffName);
										dutyPerson.setStaffStatus(staffStatus);
										dutyPerson.setsJobsId(sjobsid);
										dutyPerson.setuJobsId(ujobsid);
										dutyPerson.setUserId((int) workNo
												.getUserId());
										dutyPerson.setUserCode(workNo
												.getUserCode());
										dutyPersonList.add(dutyPerson);
									}
								} else {
									// An empty staff array stops the run with a "no such person"
									// toast, so handler case 3 is not sent and the spinner stays
									// without an adapter.
									Message message3 = new Message();
									message3.what = 0;
									Bundle bundle3 = new Bundle();
									bundle3.putString("message", "此责任人不存在");
									message3.setData(bundle3);
									exceptionHandler.sendMessage(message3);
									return;
								}

							} else {
								// A non-zero staff status also stops the run before handler case
								// 3, after showing the server message.
								Message message1 = new Message();
								message1.what = 1;
								Bundle bundle1 = new Bundle();
								bundle1.putString("message", message2);
								bundle1.putInt("status", status2);
								message1.setData(bundle1);
								exceptionHandler.sendMessage(message1);
								return;
							}
						}

					}
					// The found row travels in the message bundle as a Serializable for handler
					// case 3 to select.
					Bundle bundle = new Bundle();
					bundle.putSerializable("reworkProcedureInfo",
							reworkProcedureInfo);
					Message message1 = new Message();
					message1.what = 3;
					message1.setData(bundle);
					handler.sendMessage(message1);

				} else {
					Message message1 = new Message();
					message1.what = 1;
					Bundle bundle1 = new Bundle();
					bundle1.putString("message", message);
					bundle1.putInt("status", status);
					message1.setData(bundle1);
					exceptionHandler.sendMessage(message1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络异常");
				message.setData(bundle);
				exceptionHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Posts the staff request for a spinner row's user id and hands the raw response string to
	 * handler case 1, which parses it on the main thread.
	 */
	private class DutyPersonRunnable implements Runnable {

		String userId;

		public DutyPersonRunnable(String usId) {
			this.userId = usId;
		}

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject jp = new JSONObject();
				jp.put("accountCode", accountCode);
				jp.put("userCode", semicheckRegister_userCode);
				jp.put("userPassword", password);
				jp.put("sessionKey", sessionkey);
				jp.put("userid", userId);
				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetSemiCheckDefectStaffByUserID", jp.toString(),
						"application/json");
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				Message message = new Message();
				message.what = 1;
				message.setData(bundle);
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络异常");
				message.setData(bundle);
				exceptionHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Looks up the typed work number through GetUserCode and takes the first TUser row as the duty
	 * user. It then requests that user's staff and passes the raw response to handler case 1.
	 */
	private class WorkNoDutyPersonRunnable implements Runnable {

		String workno;

		public WorkNoDutyPersonRunnable(String workno) {
			this.workno = workno;
		}

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject jp = new JSONObject();
				jp.put("accountCode", accountCode);
				jp.put("userCode", semicheckRegister_userCode);
				jp.put("userPassword", password);
				jp.put("sessionKey", sessionkey);
				jp.put("usercode", workno);
				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetUserCode", jp.toString(), "application/json");
				JSONObject root = new JSONObject(result);
				JSONObject d = root.optJSONObject("d");
				int status = d.optInt("Status");
				String message = d.optString("Message");
				if (status == 0) {
					String json = d.optString("Result");
					JSONObject json_object = new JSONObject(json);
					JSONArray json_array = json_object.optJSONArray("TUser");
					if (json_array != null && json_array.length() > 0) {
						JSONObject json_jsonObject = json_array
								.optJSONObject(0);
						double userId = json_jsonObject.optDouble("USERID");
						String userCode = json_jsonObject.optString("USERCODE");
						String userName = json_jsonObject.optString("USERNAME");
						// The verified flag and workNo are set on the worker thread before the
						// staff request finishes.
						dutyWorkNoValid = true;
						workNo = new WorkNo();
						workNo.setUserId(userId);
						workNo.setUserCode(userCode);
						workNo.setUserName(userName);
						client = null;
						client = new WebClient();
						JSONObject jp2 = new JSONObject();
						jp2.put("accountCode", accountCode);
						jp2.put("userCode", semicheckRegister_userCode);
						jp2.put("userPassword", password);
						jp2.put("sessionKey", sessionkey);
						jp2.put("userid", workNo.getUserId());
						String result2 = client.doPost("http://"
								+ ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.serverAction
								+ "/GetSemiCheckDefectStaffByUserID",
								jp2.toString(), "application/json");
						Bundle bundle = new Bundle();
						bundle.putString("result", result2);
						Message message2 = new Message();
						message2.what = 1;
						message2.setData(bundle);
						handler.sendMessage(message2);
					} else {
						// No matching user clears the verified flag and shows a "no such work
						// number" toast.
						dutyWorkNoValid = false;
						Message message2 = new Message();
						message2.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("message", "此工号不存在");
						message2.setData(bundle);
						exceptionHandler.sendMessage(message2);
					}
				} else {
					// A non-zero status also clears the verified flag and shows the server's
					// status and message in a dialog.
					dutyWorkNoValid = false;
					Message message1 = new Message();
					message1.what = 1;
					Bundle bundle1 = new Bundle();
					bundle1.putString("message", message);
					bundle1.putInt("status", status);
					message1.setData(bundle1);
					exceptionHandler.sendMessage(message1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络异常");
				message.setData(bundle);
				exceptionHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Main-thread receiver for successful jobs: 0 means the procedure list is loaded, 1 carries a
	 * raw staff response, 2 means modify-mode loading is done, and 3 carries the found rework
	 * procedure. Each branch closes the progress dialog and stops the worker looper.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					// Drops any work still queued for the worker, then quit ends its loop so the
					// thread can exit.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Installing the adapter selects row 0, the prompt row, and that first selection
				// callback is skipped by flag.
				dutyProcedureAdapter = new ReworkProcedureSpinnerAdapter(
						RecordSemiCheckBugActivity.this, dutyProcedureList);
				dutyProcedureSpinner.setAdapter(dutyProcedureAdapter);
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle bundle = msg.getData();
				String result = bundle.getString("result");
				try {
					JSONObject root = new JSONObject(result);
					// getJSONObject throws when "d" is missing, which lands in the catch below and
					// shows the network-error toast.
					JSONObject d = root.getJSONObject("d");
					int status = d.optInt("Status");
					String message = d.optString("Message");
					if (status == 0) {
						String json = d.optString("Result");
						JSONArray json_array = new JSONArray(json);
						if (json_array != null && json_array.length() > 0) {
							dutyPersonList = new ArrayList<DutyPerson>();
							for (int i = 0; i < json_array.length(); i++) {
								JSONObject json_jsonobject = json_array
										.optJSONObject(i);
								int staffId = (int) json_jsonobject
										.optDouble("STAFFID");
								String staffCode = json_jsonobject
										.optString("STAFFCODE");
								String staffName = json_jsonobject
										.optString("STAFFNAME");
								int staffStatus = (int) json_jsonobject
										.optDouble("STAFFSTATUS");
								int ujobsid = (int) json_jsonobject
										.optDouble("UJOBSID");
								int sjobsid = (int) json_jsonobject
										.optDouble("SJOBSID");
								DutyPerson dutyPerson = new DutyPerson();
								dutyPerson.setStaffId(staffId);
								dutyPerson.setStaffCode(staffCode);
								dutyPerson.setStaffName(staffName);
								dutyPerson.setStaffStatus(staffStatus);
								dutyPerson.setsJobsId(sjobsid);
								dutyPerson.setuJobsId(ujobsid);
								// workNo can be null here when a spinner row without a user code
								// triggered the lookup, so the user tag is skipped in that case.
								if (workNo != null) {
									dutyPerson.setUserId((int) workNo.getUserId());
									dutyPerson.setUserCode(workNo.getUserCode());
								}
								dutyPersonList.add(dutyPerson);
							}
							if (dutyPersonList != null) {
								// Every loaded person starts out selected. For example, staff A
								// and B give the text "A|B", booleans {true, true}, and a checked
								// list holding both.
								booleans = new boolean[dutyPersonList.size()];
								if (dutyPersonList.size() > 0) {
									dutyPersonValid = true;
									btnSelectWorker.setEnabled(true);
									checkedDutyPersonList = new ArrayList<DutyPerson>();
									checkedDutyPersonList
											.addAll(dutyPersonList);
									StringBuffer stringBuffer = new StringBuffer();
									for (DutyPerson dutyPerson : checkedDutyPersonList) {
										String staffName = dutyPerson
												.getStaffName();
										stringBuffer.append(staffName + "|");
									}
									String dutyperson = stringBuffer.toString();
									dutyperson = dutyperson.substring(0,
											dutyperson.length() - 1);
									workerNameTxtView.setText("");
									workerNameTxtView.setText(dutyperson);
									for (int i = 0; i < booleans.length; i++) {
										booleans[i] = true;
									}
									initDutyPersonPopWindow(booleans);
									initDutyPersonDialog(booleans);
								} else {
									checkedDutyPersonList = null;
									workerNameTxtView.setText("");
									initDutyPersonPopWindow(booleans);
									initDutyPersonDialog(booleans);
								}
							}
						} else {
							// An empty staff array clears the selection, disables person selection
							// and shows a "no such person" toast through exceptionHandler case 0.
							Message message2 = new Message();
							message2.what = 0;
							Bundle bundle2 = new Bundle();
							bundle2.putString("message", "此责任人不存在");
							checkedDutyPersonList = null;
							workerNameTxtView.setText("");
							btnSelectWorker.setEnabled(false);
							message2.setData(bundle2);
							exceptionHandler.sendMessage(message2);
						}
					} else {
						// A non-zero status shows the server's status and message in a dialog.
						Message message1 = new Message();
						message1.what = 1;
						Bundle bundle1 = new Bundle();
						bundle1.putString("message", message);
						bundle1.putInt("status", status);
						message1.setData(bundle1);
						exceptionHandler.sendMessage(message1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "网络异常", 2000);
				}
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				dutyProcedureAdapter = new ReworkProcedureSpinnerAdapter(
						RecordSemiCheckBugActivity.this, dutyProcedureList);
				dutyProcedureSpinner.setAdapter(dutyProcedureAdapter);
				// The stored procedure ID is mapped to a spinner position through CommonUtil. ID
				// 0, the prompt row, unlocks manual entry, and any positive ID locks it.
				int dutyProcedureId = Integer.parseInt(dutyProcedureInfo
						.getReworkProcedureID());
				int position = CommonUtil.getReworkProcedureId(
						dutyProcedureId, dutyProcedureList);
				dutyProcedureSpinner.setSelection(position);
				if (dutyProcedureId > 0) {
					dutyWorkNoEdt.setEnabled(false);
				} else {
					dutyWorkNoEdt.setEnabled(true);
				}
				// The stored duty user refills the field, counts as verified and puts the cursor
				// at the end.
				if (workNo != null) {
					dutyWorkNoValid = true;
					dutyWorkNoEdt.setText(workNo.getUserCode());
					dutyWorkNoEdt.setSelection(workNo.getUserCode().length());
				}
				// An empty list is used when the staff lookup yielded nothing, so booleans has
				// length zero.
				if (dutyPersonList == null) {
					dutyPersonList = new ArrayList<DutyPerson>();
				}
				booleans = new boolean[dutyPersonList.size()];
				checkedIndexList = new ArrayList<Integer>();
				if (checkedDutyPersonList != null
						&& checkedDutyPersonList.size() > 0) {
					btnSelectWorker.setEnabled(true);
					StringBuffer stringBuffer = new StringBuffer();
					for (DutyPerson dutyPerson : checkedDutyPersonList) {
						String staffName = dutyPerson.getStaffName();
						stringBuffer.append(staffName + "|");
					}
					String dutyperson = stringBuffer.toString();
					dutyperson = dutyperson.substring(0,
							dutyperson.length() - 1);
					workerNameTxtView.setText(dutyperson);
					// Stored persons are matched to the fresh list by staff id. For example,
					// stored id 7 against loaded ids 3, 7 and 9 adds index 1, giving booleans
					// {false, true, false}. Stored persons missing from the fresh list keep their
					// names in the text but get no box.
					for (int i = 0; i < checkedDutyPersonList.size(); i++) {
						for (int j = 0; j < dutyPersonList.size(); j++) {
							int updatestaffId = checkedDutyPersonList.get(i)
									.getStaffId();
							int dutyId = dutyPersonList.get(j).getStaffId();
							if (updatestaffId == dutyId) {
								checkedIndexList.add(j);
							}
						}
					}
					if (checkedIndexList != null && checkedIndexList.size() > 0) {
						for (int k = 0; k < checkedIndexList.size(); k++) {
							int boolIndex = checkedIndexList.get(k);
							booleans[boolIndex] = true;
						}
					}
				}
				initDutyPersonPopWindow(booleans);
				initDutyPersonDialog(booleans);
				// Runs last because defectInfo is only set in modify mode, the only mode that
				// sends case 2.
				memoEdt.setText(defectInfo.getRemarks());
				break;
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle bundle3 = msg.getData();
				ReworkProcedureInfo reworkProcedureInfo = (ReworkProcedureInfo) bundle3
						.getSerializable("reworkProcedureInfo");
				// On status 0 the list holds at least the prompt row, so the adapter is installed
				// and the found rework row, if any, is selected by its ID.
				if (dutyProcedureList != null && dutyProcedureList.size() > 0) {
					dutyProcedureAdapter = new ReworkProcedureSpinnerAdapter(
							RecordSemiCheckBugActivity.this, dutyProcedureList);
					dutyProcedureSpinner.setAdapter(dutyProcedureAdapter);
					if (reworkProcedureInfo != null) {
						int position2 = CommonUtil.getReworkProcedureId(
								Integer.parseInt(reworkProcedureInfo
										.getReworkProcedureID()),
								dutyProcedureList);
						dutyProcedureSpinner.setSelection(position2);
					}
				}
				// The field stays locked because the duty user comes from the rework procedure.
				dutyWorkNoEdt.setEnabled(false);
				if (workNo != null) {
					dutyWorkNoEdt.setText(workNo.getUserCode());
				}
				// As in case 1, every loaded person starts out selected and the popup and dialog
				// are built with all boxes checked.
				if (dutyPersonList != null) {
					booleans = new boolean[dutyPersonList.size()];
					if (dutyPersonList.size() > 0) {
						dutyPersonValid = true;
						btnSelectWorker.setEnabled(true);
						checkedDutyPersonList = new ArrayList<DutyPerson>();
						checkedDutyPersonList.addAll(dutyPersonList);
						StringBuffer stringBuffer = new StringBuffer();
						for (DutyPerson dutyPerson : checkedDutyPersonList) {
							String staffName = dutyPerson.getStaffName();
							stringBuffer.append(staffName + "|");
						}
						String dutyperson = stringBuffer.toString();
						dutyperson = dutyperson.substring(0,
								dutyperson.length() - 1);
						workerNameTxtView.setText("");
						workerNameTxtView.setText(dutyperson);
						for (int i = 0; i < booleans.length; i++) {
							booleans[i] = true;
						}
						initDutyPersonPopWindow(booleans);
						initDutyPersonDialog(booleans);
					} else {
						checkedDutyPersonList = null;
						workerNameTxtView.setText("");
						initDutyPersonPopWindow(booleans);
						initDutyPersonDialog(booleans);
					}
				}
				break;

			}
		}
	};

	/**
	 * Main-thread receiver for failures. Case 0 shows the message as a toast and stops the worker.
	 * Case 1 shows the server status and message through CommonUtil.showBarCodeAlertDialog and
	 * then stops the worker.
	 */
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
				Bundle bundle = msg.getData();
				String message = bundle.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				Bundle bundle1 = msg.getData();
				int status = bundle1.getInt("status");
				String message1 = bundle1.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil
						.showBarCodeAlertDialog(status, message1,
								RecordSemiCheckBugActivity.this, null, null,
								null);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			}
		}
	};
	/**
	 * Writes the upper-cased snapshot back and moves the cursor to its end. The setText fires the
	 * watcher again, which finds no lowercase letters and posts nothing.
	 */
	Runnable UpperCase = new Runnable() {

		@Override
		public void run() {
			dutyWorkNoEdt.setText(userUpper.toUpperCase());
			dutyWorkNoEdt.setSelection(userUpper.length());
		}
	};
}
