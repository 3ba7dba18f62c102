/*
 * Runs a finished-product check screen. A worker number is verified, a product barcode is looked
 * up, defects with a code and a location are gathered, a classification and an optional rework
 * procedure are chosen, and the whole record is posted to the server. Each server call is a
 * Runnable posted to a newly started HandlerThread, kept in thread and mHandler. Its outcome comes
 * back as a numbered Message to one of three main-thread handlers: ResultHandler for answers, and
 * ExceptionHandler or SaveValidHandler for errors and blocking results; these update the views,
 * close the progress dialog and quit mHandler's looper. While a request runs, the input fields
 * carry an InputFilter that rejects every change, and most answer branches put back a filter that
 * accepts input. Steps go work number, barcode, defect number and location, then save, and
 * worknovalid, defectnovalid and defectlocationvalid record which checks passed.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.ProductClassifyAdapter;
import com.braritra.adapter.ReworkProcedureSpinnerAdapter;
import com.braritra.adapter.SwipeAdapter;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.model.WorkNo;
import com.braritra.net.OkAsyncHttpClient;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.widget.SwipeListView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.DefectCommonPopMenu;
import java.io.Serializable;
import org.json.JSONException;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import com.braritra.model.DefectDeduction;
import com.braritra.model.DefectFines;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.WorkType;
import java.util.HashMap;
import java.util.LinkedHashMap;
import org.json.JSONArray;
import java.lang.ref.WeakReference;
import com.braritra.model.ImagePath;
import java.io.File;
import java.util.Iterator;
import com.braritra.model.DutyPerson;
import com.braritra.utils.ViewUtil;

/**
 * 成品登记界面
 * 成品登记
 *
 * 完工登记
 * 成品登记Activity
 */
public class FinishedProductRegistrationActivity extends Activity{
	/** 服务器网络编程客户端 */
	/** 网络连接客户端 **/
	private WebClient client = null;
	/**
	 * Background looper for server requests; it is replaced for every new request.
	 */
	private  HandlerThread thread;
	
	/** 工序名称 */
	private TextView tvProcedureName;
	/** 工序id */
	private int proId;
	/** 型号id */
	private int modelType;
	/**
	 * Read from the launching intent's "collectType". With 1, the worker types or scans a work
	 * number that is checked against the procedure. With 2, the logged-in user code is the work
	 * number and is checked once in AllListeners. It also decides where focus goes after a
	 * successful save, and whether the work number answer and rejectWorkNo unlock the defect,
	 * location and memo fields.
	 */
	private int collectType;
	/** 工序对应的的子工序id */
	private int nodeType;
	/** 返企标志 */
	private int refire;
	/** 维修特采标志位 */
	private boolean repairFlag;
	/** 条码输入 */
	/**条形码*/
	private EditText barcode;
	/** 工号输入 */
	/**请输入员工代码*/
	private EditText worknoEdt;
	/** 保存 */
	//按钮
	Button save;
	/** 退出编辑 */
	private TextView back;
	/** 标题 */
	private TextView title;
	/** 工序跳转／返企 的选择 */
	/**跳转工序*/
	private Spinner gotoSpin;
	/**
	 * Read-only displays. repairEdt shows specialRepairFlagName and refineEdt shows refireName;
	 * both are filled by ResultHandler case 1 from the barcode lookup and emptied when a new
	 * barcode is typed or after a successful save.
	 */
	private TextView repairEdt, refineEdt;
	/** 维修重工下拉框 */
	/**跳转工序集合*/
	private List<ReworkProcedureInfo> listReWorkProcedure = null;
	/** 维修重工操作 */
	private ReworkProcedureSpinnerAdapter adapterReWorkProcedure = null;
	/**
	 * Reset to 1 after each successful save.
	 */
	private int defectflag = 1;
	/** 成品的各种信息 */
	private ProductionInfo productionInfo;
	/**
	 * Copied from gotoSpin's selection on the UI thread when save is tapped, because SaveRunnable
	 * reads it later on its own thread. For level type 6, SaveRunnable may replace its id and name
	 * using the product's type code. It is sent only when the defect list is not empty.
	 */
	private ReworkProcedureInfo reworkProcedureInfo;

	/** 最近报工记录 */
	private ImageView productRecord;
	/**
	 * Root layout of the screen. The record popup is anchored to its bottom, and its height feeds
	 * the popup offset.
	 */
	private RelativeLayout parent;

	/**
	 * The private "user" preferences, read once in onCreate, that hold the server address, the
	 * port and the login values.
	 */
	private SharedPreferences preferences;
	/**
	 * Shared client from OkAsyncHttpClient.getInstance. BarcodeRunnable and SaveRunnable use its
	 * requestGetBySyn for the extra type-code lookups; the other requests use WebClient.doPost.
	 */
	private OkAsyncHttpClient mClient;
	/**
	 * Handler on the looper of the request thread started last. The handlers call
	 * removeCallbacksAndMessages(null) and quit its looper when an answer arrives, so each thread
	 * ends after its one request. Starting a new request simply overwrites this field and thread.
	 */
	private Handler mHandler;
	/**
	 * Record popup from the last tap on productRecord. The click listener of its scan entry
	 * dismisses it after starting the scanner.
	 */
	private PopupWindow mPopupWindow;
	private String webServerAddress_port;
	/** service_ip地址 */
    //地址信息
	/**服务器地址*/
	/** 服务器ip地址 **/
	private String ServerAddress_ip;
	/** 车间端口地址 */
	/** 服务器端口 **/
	private String ServerAddress_duankou;
	/**
	 * Like checkCollectModify_userCode, accountCode, password and sessionkey are loaded from
	 * preferences in onCreate and copied into the body of every request in this class. Missing
	 * keys give empty strings, which are sent as they are.
	 */
	private String accountCode;
    //商户密码
	/**密码*/
	private String password;
	private String checkTime;
	/**
	 * Latest text of worknoEdt, written by the work number watcher on each change. UpperCase reads
	 * it when its delayed post runs.
	 */
	private String user;
    //会话密钥
	private String sessionkey;
	/**
	 * Handed to both BarcodeRunnable and SaveRunnable.
	 */
	public Object obj = new Object();
	/** 当前用户编码 */
	/**
	 * Also static. It is the userCode of every request here and, with collectType 2, the work
	 * number itself.
	 * Static user code passed to SwipeAdapter and appended to repeatFlag.
	 */
	private static String checkCollectModify_userCode;
	/**
	 * Trimmed bugnotxt text, captured on the UI thread before bugnoRunnable is posted, because the
	 * runnable reads this field and not the view from its request thread. ResultHandler case 6
	 * stores it in defectNo as the defect code.
	 */
	private String defectno;
	private String defectName;
	private int defectId;
	/**
	 * Trimmed loctxt text, captured before bugLocationRunnable is posted and again by recordBug.
	 * ResultHandler case 7 stores it in dl as the position code.
	 */
	private String defectLocation;
	/**
	 * Location accepted by the last successful location check. It holds the returned id and name
	 * together with the entered code, and recordBug passes it to ProductBugActivity under
	 * "defectLocation".
	 */
	private DefectLocation dl;
	/**
	 * Compared with the chosen level type when operationFlag is "modify". A successful save resets
	 * it to 0.
	 */
	private int originalGoodsLevelTypeId;
	/**
	 * When true in add mode, SaveRunnable also sends ProductionDataID. ResultHandler case 4 clears
	 * it as soon as any save answer arrives.
	 */
	private boolean dryRepairFlag = false;
	/**
	 * Sent by SaveRunnable as ProductionDataID in modify mode, and in add mode when dryRepairFlag
	 * is set.
	 */
	int productionDataId;
	/**
	 * Static, so the value is shared by every instance of this activity.
	 */
	private static String repeatFlag = "";
	/**
	 * Compared against "add" and "modify" by the save click and by SaveRunnable; the add-mode
	 * barcode lookup sets "add". The save click calls equals on it, so a barcode lookup must have
	 * set it before save is tapped.
	 */
	private String operationFlag;
	/**
	 * Memo text copied in the save click on the UI thread and sent by SaveRunnable as Remarks.
	 */
	private String remarks;
	/**
	 * Goods id, code and name from the barcode check. out_goodsID goes through Integer.parseInt
	 * into productionInfo, so it must be numeric text.
	 */
	private String out_goodsID,out_goodsCode,out_goodsName,out_groutingUserCode;
	/** 产品型号 */
	private TextView trademarkNameTxt;

	/** 返企工序 */
	private String refireName;
	/** 缺陷编码判断有效标志 */
	/**
	 * Validity flags set by the server checks in cases 0, 6 and 7.
	 */
	private boolean defectnovalid;
	/** 缺陷位置描述判断有效标志 */
	private boolean defectlocationvalid;
	/** 工号判断有效标志 */
	private boolean worknovalid;

	/**
	 * Set when a defect marked "server" is swiped away in the list built by onActivityResult, so a
	 * modify-mode save counts that deletion as a change. A successful save sets it back to false.
	 */
	boolean deleteFlag;
	/** 逾期标志 */
	boolean overdueFlag = false;
	/** 缺陷编码输入框 */
	/**缺陷代码*/
	private EditText bugnotxt;
	/** 缺陷描述显示框 */
	/**缺陷名称*/
	private TextView bugnametxt;
	/** 缺陷位置输入框 */
    //工单录入
	/**缺陷位置*/
	private EditText loctxt;
	/** 记录/删除 缺陷按钮 */
	private Button recordBug;
	/**产品分级*/
	private Spinner classifySpin;
	/**产品分级适配器*/
	private ProductClassifyAdapter adapterProductClassify;

	/** 列表显示缺陷记录 */
	SwipeListView mListView;
	/**
	 * Divider below the defect list, hidden by ResultHandler case 4 after a successful save.
	 */
	public View footerdivider;

	/** 缺陷记录适配器 */
	SwipeAdapter mAdapter;

	/**产品分级实体类*/
	/**
	 * Static, so it is shared by all instances of this activity and outlives them. The spinner
	 * listener writes it, while recordBug and save read their own local copy from the spinner.
	 */
	private static ProductClassifyInfo classifyInfo = null;

	/**产品分级集合*/
	private List<ProductClassifyInfo> listProductClassify = null;

	/**
	 * Both handlers are created with the activity, so the posted case conversions run on the main
	 * thread, where the views may be changed.
	 */
	private Handler h = new Handler();
	/** 网络异常 **/
	private ExceptionHandler exceptionHandler = new ExceptionHandler(this);
	/**
	 * Receives what 0 when SaveRunnable fails and what 3 when bugLocationRunnable throws. Both
	 * close the dialog, show a toast and quit the request looper.
	 */
	private SaveValidHandler saveValidHandler = new SaveValidHandler(this);
	/** 服务端发送结果 **/
	private ResultHandler handler = new ResultHandler(this);
	/**
	 * Worker id from the work number answer, kept as text. The barcode lookup parses it with
	 * Integer.parseInt when it builds productionInfo, and SaveRunnable sends it as UserID.
	 */
	private String userID = "";
	/**
	 * Set true when the add-mode barcode check passes, and false when the fallback barcode check
	 * reports an error message.
	 */
	private boolean produceCodeIsValid = false;
	private ImageView checkCollectModify;
	private boolean refineflag;
	/** 条码字符串 */
	private String barcodeUpper;
	/** 产品型号（企标） */
	private TextView productNumber;
	/** 产品编号（客户） */
	/**产品代码*/
	private TextView productCode;
	/**
	 * Main-thread handler used only to post BarcodeUpperCase.
	 */
	private Handler barcodeUpperH = new Handler();
	private LinearLayout repairLay;
	/**
	 * Sent as CheckFlag on save. It starts as "1", and the add-mode barcode lookup sets it to "1"
	 * again.
	 */
	private String checkFlag = "1";
	/**
	 * Worker name from the work number answer, copied into productionInfo and sent as UserName.
	 */
	private String workNoName;
	/** 缺陷信息 */
	List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();
	private Button btnComponentList;
	private List<WorkNo> worknolist = null;
	private TextView tvInternalLeak;
	private TextView tvLocName;
	private TextView tvPassBall;
	private TextView tvLeak;
	/**
	 * Special repair flag from the barcode lookup, passed to ProductBugActivity as "repairFlag".
	 * specialRepairFlagName is the text shown in repairEdt.
	 */
	private String specialRepairFlag;
	/**
	 * Components of the current product. The barcode lookup fills it from DetailTable, the list
	 * returned by ComponentListActivity replaces it, and every entry is sent as bomDetailTable on
	 * each save.
	 */
	private List<ProductDefectInfo> componenList = new ArrayList<ProductDefectInfo>();
	/**
	 * procedureID value from the barcode check row. SaveRunnable puts it into the jsonData text as
	 * procedureID.
	 */
	private String CheckBarcode = "";//上传条码
	/**
	 * Starts empty; case 3 needs a value of at least two characters for level 6.
	 */
	private String GOODSMODELforCheck = "";//上传的条码所对应的型号
	/**
	 * CONVERTOPTIMESTAMP of the product's procedure row, sent on save as OPTimeStampPDA.
	 */
	private String timestamp;
	/**工号*/
	private String worknouserCode;
	/**特修*/
	private String specialRepairFlagName;
	/**
	 * Defect accepted by the last successful number check, holding its id, its name and the
	 * entered code. recordBug passes it to ProductBugActivity.
	 */
	private DefectNo defectNo;
	
	/**
	 * Rewrites the barcode in upper case and puts the cursor at the end. It reads barcodeUpper
	 * when the post runs 300 ms later, so a burst of posts all write the newest text.
	 */
	Runnable BarcodeUpperCase = new Runnable() {//将条码里的字母更改为大写显示
		@Override
		public void run() {
			barcode.setText(barcodeUpper.toUpperCase());
			barcode.setSelection(barcodeUpper.length());
		}
	};

	/** 按产品和位置编码查询缺陷位置 */
	private Runnable bugLocationRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Replaces the shared client field for this request. The body needs productionInfo
				// from a barcode lookup, and needs the trimmed location stored in defectLocation
				// before the post. positionCode is that location and goodsID is the product's
				// goods id.
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", checkCollectModify_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("goodsID", productionInfo.getGoodsId());
				js.put("positionCode", defectLocation);
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
						+ Constants.serverAction + "/GetDefectPositionByGoodsIDAndPositionCode",
						js.toString(), "application/json");
				// The raw reply goes to ResultHandler as what 7 under "buglocResult". Any
				// exception, including a missing productionInfo, is caught below and goes to
				// SaveValidHandler as what 3, which moves focus back to the location field.
				Message m = new Message();
				m.what = 7;
				Bundle b = new Bundle();
				b.putString("buglocResult", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 3;
				Bundle b = new Bundle();
				b.putString("message", "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				m.setData(b);
				saveValidHandler.sendMessage(m);
			}
		}
	};

	/** 按工序和缺陷编码查询缺陷 */
	private Runnable bugnoRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Checks the defect number against the current procedure proId, using defectno as
				// it was captured on the UI thread before the post.
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", checkCollectModify_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("procedureID", proId);
				js.put("defectCode", defectno);
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
						+ Constants.serverAction + "/GetDefectByProcedureIDAndDefectCode",
						js.toString(), "application/json");
				// The raw reply goes to ResultHandler as what 6 under "bugnoResult". Any exception
				// goes to ExceptionHandler as what 4, with its text under "message".
				Message m = new Message();
				m.what = 6;
				Bundle b = new Bundle();
				b.putString("bugnoResult", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				m.what = 4;
				Bundle b = new Bundle();
				b.putString("message", "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	};

	// Converts the entered work number to upper case
	Runnable UpperCase = new Runnable() {//将工号里的字母更改为大写显示
		@Override
		public void run() {
			// Reads user when the delayed post runs, so it writes the newest field text; the
			// selection then moves to the end of that text.
			worknoEdt.setText(user.toUpperCase());
			worknoEdt.setSelection(user.length());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finished_product_registration);

		// initView must come first, because every later line here and AllListeners use the views
		// it looks up.
		initView();
		// The launching intent must carry extras. It supplies procedureId, modelType, collectType,
		// procedureName and nodeType.
		Bundle b = getIntent().getExtras();
		b.getString("ProcedureName");
		proId = b.getInt("procedureId");
		modelType = b.getInt("modelType");
		collectType = b.getInt("collectType");//判断是不是从采集页面跳转过来的  1：是     0：不是
		String procedureName = b.getString("procedureName");// 工序名称
		nodeType = b.getInt("nodeType");

		title.setText(procedureName);
		// 设置下拉列表控件为不可点击
		gotoSpin.setEnabled(false);

		preferences = this.getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip","");
		mClient = OkAsyncHttpClient.getInstance(this);
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");

		webServerAddress_port = "9001";

		// 定义accountCode
		accountCode = preferences.getString("AccountCode", "");
		// 定义user
		checkCollectModify_userCode = preferences.getString("UserCode", "");
		// 定义password
		password = preferences.getString("UserPassword", "");
		// 定义sessionKey
		sessionkey = preferences.getString("SessionKey", "");

		//限制条码长度
		CommonUtil.BarcodeMaxLength(barcode,50);

		// Only collect type 1 starts with focus on the work number, and its text is selected on
		// focus so that a scan replaces it.
		if(collectType==1){
			//将焦点定位到工号
			worknoEdt.setSelectAllOnFocus(true);
			worknoEdt.setFocusable(true);
			worknoEdt.requestFocus();
			worknoEdt.findFocus();
		}

		// First DataKey for saves, in the form "<millis>-<userCode>", for example "12345-A01" for
		// user A01. It is built after the user code is loaded, so the suffix is the logged-in
		// user.
		repeatFlag = System.currentTimeMillis() + "-" + checkCollectModify_userCode;
		// 所有监听器
		AllListeners();
	}

	/**
	 * Looks up every view by id. The numeric raw input type on the barcode, defect number and
	 * location fields only chooses the number keypad. It adds no filter, so text with letters can
	 * still arrive from a scanner, and the upper-case watchers handle that text.
	 */
	private void initView() {
		barcode = (EditText) findViewById(R.id.bar_code);
		tvProcedureName = (TextView) findViewById(R.id.procedure_name);
		barcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);//数字输入类型

		footerdivider = this.findViewById(R.id.footerdivider);
		repairEdt = (TextView) findViewById(R.id.repairtxt);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		checkCollectModify = (ImageView) findViewById(R.id.modifyid);

		recordBug = (Button) findViewById(R.id.check_record_bug);
		save = (Button) findViewById(R.id.check_save);
		btnComponentList = (Button) findViewById(R.id.component_list);
		back = (TextView) findViewById(R.id.back);
		classifySpin = (Spinner) findViewById(R.id.check_classify);
		productNumber = (TextView) findViewById(R.id.check_product_number);
		productCode = (TextView) findViewById(R.id.check_product_code);
		tvLeak = (TextView)findViewById(R.id.tvLeak);
		tvInternalLeak = (TextView)findViewById(R.id.tvInternalLeak);
		tvLocName = (TextView)findViewById(R.id.tvLocName);
		tvPassBall = (TextView)findViewById(R.id.tvPassBall);
		mListView = (SwipeListView) findViewById(R.id.listview);
		trademarkNameTxt = (TextView) findViewById(R.id.trademarkName);
		memoEdt = (EditText) findViewById(R.id.memoEdt);
		// While the memo box is touched, its parent is told not to intercept, so a drag scrolls
		// the memo's own text instead of the outer layout. On ACTION_UP interception is allowed
		// again, and returning false keeps the EditText's normal touch handling.
		memoEdt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.memoEdt) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});
		title = (TextView) findViewById(R.id.title);
		gotoSpin = (Spinner) findViewById(R.id.check_goto_job);
		worknoEdt = (EditText) findViewById(R.id.user_code);
		bugnotxt = (EditText) findViewById(R.id.bugnotxt);
		bugnotxt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		bugnametxt = (TextView) findViewById(R.id.bugnametxt);
		loctxt = (EditText) findViewById(R.id.loctxt);
		loctxt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		refineEdt = (TextView) findViewById(R.id.refinetxt);
		repairLay = (LinearLayout) findViewById(R.id.repairlay);
		productRecord = (ImageView) findViewById(R.id.search);
		productRecord.setVisibility(View.VISIBLE);
		parent = (RelativeLayout) findViewById(R.id.parentRel);
	}


	/** 退出功能界面按钮*/
	private ImageButton backBtn;
    //输入框
	/**备注*/
	private EditText memoEdt;
	
	/**
	 * Wires all input handling. It must run after the views, collectType and login fields are set,
	 * because it reads collectType once and, for type 2, sends the work number lookup immediately.
	 */
	private void AllListeners() {

		// 1: the work number is typed or scanned and looked up when focus leaves or a newline
		// arrives. 2: the field is fixed to checkCollectModify_userCode, locked, and looked up at
		// once. Any other value adds no work number handling here.
		switch (collectType) {
		// Case 1 has two triggers for the same lookup: focus leaving the field for typed input,
		// and a newline seen in afterTextChanged for scanned input.
		case 1:
		
		worknoEdt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText e =(EditText) v;
				String workno = e.getText().toString();
				// A newline means the number came from a scanner, and afterTextChanged below sends
				// that lookup. Returning here stops a later loss of focus from sending it a second
				// time.
				if (workno.contains("\n")) {
					return;

				}
				workno = workno.trim();
				// Gaining focus or an empty trimmed number does nothing. A non-empty number on
				// loss of focus locks the form and sends the check.
				if (!hasFocus) {

					if (!TextUtils.isEmpty(workno)) {
						// The dialog stays up until a handler answers: ResultHandler what 0 on a
						// reply, or ExceptionHandler what 1 when the request throws.
						ProcessDialogUtils.showProcessDialog(FinishedProductRegistrationActivity.this);
						// While the work number is looked up, all five inputs are disabled and
						// frozen, so none can change under the pending request.
						worknoEdt.setEnabled(false);
						worknoEdt.setFocusable(false);
						worknoEdt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,int dstart, int dend) {
								// This filter freezes the field. Typed or scanned text is replaced
								// by "", and a deletion (empty source) gets the removed range put
								// back, so the content cannot change while the lookup runs. Every
								// locked field below uses the same filter.
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						barcode.setEnabled(false);
						barcode.setFocusable(false);
						barcode.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						bugnotxt.setEnabled(false);
						bugnotxt.setFocusable(false);
						bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						loctxt.setEnabled(false);
						loctxt.setFocusable(false);
						loctxt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						memoEdt.setEnabled(false);
						memoEdt.setFocusable(false);
						memoEdt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						
						try {
							// procedureUserCode carries the worker number to check for proId,
							// while userCode stays the logged-in user.
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("accountCode", accountCode);
							jsonObject.put("userCode", checkCollectModify_userCode);
							jsonObject.put("userPassword", password);
							jsonObject.put("sessionKey", sessionkey);
							jsonObject.put("procedureID", proId);
							jsonObject.put("procedureUserCode", workno);
							
							// Each lookup gets its own HandlerThread. thread and mHandler are
							// overwritten, so they refer to the most recently started request; the
							// runnable carries its own request body.
							thread = new HandlerThread("userThread",Thread.NORM_PRIORITY);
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

		});
		worknoEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is kept in user because UpperCase runs 300 ms later and reads that
				// field.
				user = worknoEdt.getText().toString();
				for (int i = 0; i < user.length(); i++) {
			         // Codes 97..122 are ASCII 'a'..'z'. The conversion is posted once per
			         // lower-case letter, so "ab1" queues it twice and every run writes the same
			         // text. Its setText comes back through this watcher with no lower-case
			         // letters left, so the posting stops there.
			         if(user.charAt(i)+0 >= 97 && user.charAt(i)+0 <= 122 ){          
			        	 h.postDelayed(UpperCase, 300);
					    }
					}
	
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The newline check runs after every edit. Typed text without a newline does
				// nothing here and is sent by the focus listener instead.
				if (worknoEdt.getText().toString().contains("\n")) {
					// trim drops the scanner's trailing newline and replaceAll removes any inner
					// ones, e.g. "a1\nb2\n" becomes "a1b2".
					String workno  = worknoEdt.getText().toString().trim().replaceAll("\\n", "");
					// A scan made only of newlines trims to empty and sends nothing, so the field
					// stays editable.
					if (!TextUtils.isEmpty(workno)) {
						ProcessDialogUtils.showProcessDialog(FinishedProductRegistrationActivity.this);		
						worknoEdt.setEnabled(false);
						worknoEdt.setFocusable(false);
						worknoEdt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						barcode.setEnabled(false);
						barcode.setFocusable(false);
						barcode.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						bugnotxt.setEnabled(false);
						bugnotxt.setFocusable(false);
						bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						loctxt.setEnabled(false);
						loctxt.setFocusable(false);
						loctxt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						memoEdt.setEnabled(false);
						memoEdt.setFocusable(false);
						memoEdt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
					
						JSONObject sendJsonHead = new JSONObject();
						
						try {
							sendJsonHead.put("accountCode", accountCode);
							sendJsonHead.put("userCode", checkCollectModify_userCode);
							sendJsonHead.put("userPassword", password);
							sendJsonHead.put("sessionKey", sessionkey);
							sendJsonHead.put("procedureID", proId);
							sendJsonHead.put("procedureUserCode", workno);
							
							thread = new HandlerThread("userThread",Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							UserRunnable userRunnable = new UserRunnable(sendJsonHead);
							mHandler.post(userRunnable);
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
							
					}					
				}
			}	
		});
		break;
		// The user code is written before the locking filter is installed. setText passes through
		// the field's filters, and this filter would turn the inserted text into an empty string.
		case 2:
			
			worknoEdt.setText(checkCollectModify_userCode);
			worknoEdt.setEnabled(false);
			worknoEdt.setFocusable(false);
			worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					if (source.length() < 1) {
						return dest.subSequence(dstart, dend);
					}
					return "";
				}
	
			} });
			// Unlike case 1, a JSON error here is only logged, and the request is still posted
			// with whatever fields had been added.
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
			// The dialog opens during onCreate and stays until the work number answer or an error
			// arrives.
			ProcessDialogUtils.showProcessDialog(this);
			thread = new HandlerThread("userThread",Thread.NORM_PRIORITY);
			thread.start();
			mHandler = new Handler(thread.getLooper());
			UserRunnable userRunnable = new UserRunnable(sendJsonHead);
			mHandler.post(userRunnable);
			break;
			
		default:
			break;
		}

		bugnotxt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the "next" action starts the defect number check. Returning true consumes
				// every editor action, so the keyboard's default handling never runs.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					// The dialog is shown before the empty check, so the empty branch closes it
					// again right away.
					ProcessDialogUtils.showProcessDialog(FinishedProductRegistrationActivity.this);
					defectno = bugnotxt.getText().toString().trim();
					if (!TextUtils.isEmpty(defectno)) {
						// The new thread replaces thread and mHandler. bugnoRunnable then reads
						// defectno and proId from the activity fields.
						thread = null;
						thread  = new HandlerThread("bugnoThread",Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugnoRunnable);
					} else {
						Toast.makeText(getApplicationContext(), "缺陷号不能为空",
								Toast.LENGTH_SHORT).show();
						ProcessDialogUtils.closeProgressDilog();
						bugnotxt.setFocusable(true);
						bugnotxt.requestFocus();
					}
				}
				return true;
			}
		});
		bugnotxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
	
				// Any edit marks the defect number as unchecked, including the setText("") done
				// when a new barcode is entered. recordBug then refuses to go on until enter is
				// pressed in this field again.
				defectnovalid=false;

			}
		});
		productRecord.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Offset passed to the popup is the parent height minus the tapped view's
						// height, e.g. 1280 - 96 = 1184.
						int offsetY = parent.getHeight() - v.getHeight();
						DefectCommonPopMenu recordPopMenu = new DefectCommonPopMenu(
								FinishedProductRegistrationActivity.this, offsetY);

						// A new menu is built on each tap and its window is stored in
						// mPopupWindow, which the scan entry uses to dismiss it.
						mPopupWindow = recordPopMenu.getMenu();

						if (mPopupWindow != null) {

							if (mPopupWindow.isShowing()) {

								mPopupWindow.dismiss();
							} else {
								mPopupWindow.showAtLocation(parent,
										Gravity.BOTTOM, 0, 0);
								
								// The popup's scan entry gets its label, its icon and its click
								// listener each time the menu is shown.
								LinearLayout scanLay = (LinearLayout)recordPopMenu.menu.findViewById(R.id.scanlay);
								ImageView scanImg = (ImageView)recordPopMenu.menu.findViewById(R.id.scanimg);
								TextView scanTxt = (TextView)recordPopMenu.menu.findViewById(R.id.scantitle);
								 
								scanTxt.setText("扫一扫");
								scanImg.setBackgroundResource(R.drawable.scan);
								scanLay.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Scan results return with request code 102; the popup is
										// closed once the scanner starts.
										Intent openCameraIntent = new Intent(FinishedProductRegistrationActivity.this,
												CaptureActivity.class);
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
		
		loctxt.setOnEditorActionListener(new OnEditorActionListener() {//缺陷位置  回车验证

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the "go" action starts the location check. Returning true consumes
						// every editor action from this field.
						if (actionId == EditorInfo.IME_ACTION_GO) {
							// Stored in the field before the post, because bugLocationRunnable
							// reads defectLocation and not the view.
							defectLocation = loctxt.getText().toString().trim();
							if (!TextUtils.isEmpty(defectLocation)) {
								ProcessDialogUtils.showProcessDialog(FinishedProductRegistrationActivity.this);
								thread = null;
								thread = new HandlerThread("buglocationThread",Thread.NORM_PRIORITY);
								thread.start();
								mHandler = null;
								mHandler = new Handler(thread.getLooper());
								mHandler.post(bugLocationRunnable);
							} else {
								ProcessDialogUtils.closeProgressDilog();
								Toast.makeText(getApplicationContext(), "缺陷位置不能为空", Toast.LENGTH_SHORT).show();
								loctxt.setFocusable(true);
								loctxt.requestFocus();
							}
						}
						return true;
					}
				});
		loctxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
	
				// Any edit, including the reset on a new barcode, marks the location as unchecked.
				// recordBug then asks for the enter-key check again.
				defectlocationvalid=false;

			}
		});
		recordBug.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProductClassifyInfo classifyInfo =(ProductClassifyInfo)classifySpin.getSelectedItem();
				
				// Defects can be recorded only with a classification chosen, a level type other
				// than 4, and the number and code fields filled by the barcode lookup. Number and
				// location must each pass their enter-key check.
				if(classifyInfo==null){
					Toast.makeText(getApplicationContext(), "产品分级不能为空", Toast.LENGTH_SHORT).show();
					return ;
				}
				else if(classifyInfo.getGoodsLevelTypeID()==4){
					Toast.makeText(getApplicationContext(), "正品不能记录缺陷", Toast.LENGTH_SHORT).show();
					return ;
				}
				// The product number and code fields are filled only by ResultHandler case 1, so
				// passing these checks means a barcode lookup has completed for the current
				// product.
				String productNum = productNumber.getText().toString();			
				if(TextUtils.isEmpty(productNum)){
					Toast.makeText(getApplicationContext(), "产品条码信息不能为空", Toast.LENGTH_SHORT).show();
					return ;
				}			
				String productIsbn = productCode.getText().toString();
				if(TextUtils.isEmpty(productIsbn)){
					Toast.makeText(getApplicationContext(), "产品编码不能为空", Toast.LENGTH_SHORT).show();
					return ;
				}			
				// The number is trimmed again from the view. Any edit clears the valid flag, so
				// the flag tells whether this exact text passed its check.
				defectno = bugnotxt.getText().toString().trim();
				if(TextUtils.isEmpty(defectno)){
					Toast.makeText(getApplicationContext(), "缺陷号不能为空", Toast.LENGTH_SHORT).show();
					bugnotxt.setFocusable(true);
					bugnotxt.requestFocus();
					return;
				}else if(!defectnovalid){
					Toast.makeText(getApplicationContext(), "请在缺陷号输入框内按回车键验证缺陷号", Toast.LENGTH_SHORT).show();
					bugnotxt.setFocusable(true);
					bugnotxt.requestFocus();
					return ;
				}
				defectLocation = loctxt.getText().toString().trim();
				if(TextUtils.isEmpty(defectLocation)){
					Toast.makeText(getApplicationContext(), "缺陷位置不能为空", Toast.LENGTH_SHORT).show();
					loctxt.setFocusable(true);
					loctxt.requestFocus();
					return;
				}else if(!defectlocationvalid){
					Toast.makeText(getApplicationContext(), "请在缺陷位置输入框内按回车键验证缺陷位置", Toast.LENGTH_SHORT).show();
					loctxt.setFocusable(true);
					loctxt.requestFocus();
					return ;
				}
				Bundle bundle = null;
				try {
					Intent intent = new Intent();
					bundle = new Bundle();
					// This request uses code 100; the scanner uses 102 and the component list uses
					// 105, so results can be told apart when they come back.
					bundle.putString("out_goodsID",String.valueOf(productionInfo.getGoodsId()));
					bundle.putString("out_goodsCode", productionInfo.getGoodsCode());
					bundle.putInt("proId", proId);
					bundle.putInt("modeltype", modelType);
					bundle.putString("repairFlag", specialRepairFlag);
					bundle.putString("barCode", productionInfo.getBarCode());
					bundle.putString("operationFlag", "add");
					// defectNo and dl are the objects from the last successful checks, and the
					// valid flags above confirm that neither field has been edited since.
					bundle.putSerializable("defectNo", defectNo);
					bundle.putSerializable("defectLocation", dl);
					
					// onActivityResult expects result code 101 with the whole list under this same
					// key, and replaces productBugList with it.
					bundle.putSerializable("productBugList", (Serializable)productBugList);
					intent.putExtras(bundle);
					intent.setClass(FinishedProductRegistrationActivity.this, ProductBugActivity.class);
					FinishedProductRegistrationActivity.this.startActivityForResult(intent, 100);
				} catch (Exception e) {
				}
			}
		});
		
		barcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// barcodeUpper is kept for BarcodeUpperCase, which reads it when it runs.
				barcodeUpper = barcode.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
			         // Same 97..122 lower-case test as the work number watcher: each lower-case
			         // letter posts one more delayed conversion.
			         if(barcodeUpper.charAt(i)+0 >= 97 && barcodeUpper.charAt(i)+0 <= 122 ){          
			        	 barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					    }
					}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A newline here comes from a scanner. The IME "go" action below does the same
				// reset and lookup for keyboard entry. In both paths a barcode is only sent once a
				// work number is present.
				if (barcode.getText().toString().contains("\n")) {
					// A barcode is sent only once the work number field has text. When it is
					// empty, the work number field is unlocked and focused instead, and the
					// barcode text stays.
					String workno = FinishedProductRegistrationActivity.this.worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						Toast.makeText(getApplicationContext(), "生产工号不能为空", Toast.LENGTH_SHORT).show();
						FinishedProductRegistrationActivity.this.worknoEdt.setEnabled(true);
						FinishedProductRegistrationActivity.this.worknoEdt.setFocusable(true);
						FinishedProductRegistrationActivity.this.worknoEdt.setFocusableInTouchMode(true);
						FinishedProductRegistrationActivity.this.worknoEdt.requestFocus();
						FinishedProductRegistrationActivity.this.worknoEdt.findFocus();
						FinishedProductRegistrationActivity.this.worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart,
									int dend) {
								// Returning null accepts input unchanged. Because setFilters
								// replaces the whole array, this drops the locking filter and
								// makes the work number editable again.
								return null;
							}
						} });
					}else {//发服务器
						ProcessDialogUtils.showProcessDialog(FinishedProductRegistrationActivity.this);
						// Every field filled for the previous product is emptied before the new
						// lookup, so nothing from it can be saved with the new barcode.
						String code = barcode.getText().toString().trim().replaceAll("\\n", "");
						// recordBug and the save button are turned back on, because
						// ExceptionHandler what 3 disables recordBug and hides save; a new barcode
						// starts from a clean state.
						recordBug.setEnabled(true);
						overdueFlag = false;
						productNumber.setText("");
						memoEdt.setText("");
						productCode.setText("");
						refineEdt.setText("");
						bugnotxt.setText("");
						bugnametxt.setText("");
						trademarkNameTxt.setText("");
						loctxt.setText("");
						repairEdt.setText("");
						tvLeak.setText("");
						tvInternalLeak.setText("");
						tvPassBall.setText("");
						if(classifySpin.getSelectedItem()!=null){
							// removeAll with the list itself empties it, the same as clear().
							listProductClassify.removeAll(listProductClassify);
							if(adapterProductClassify!=null){
								adapterProductClassify.notifyDataSetChanged();
							}
						}
						if(gotoSpin.getSelectedItem()!=null){
							listReWorkProcedure.clear();
							if(adapterReWorkProcedure!=null)
							adapterReWorkProcedure.notifyDataSetChanged();
						}
						
						save.setVisibility(View.VISIBLE);

						if((productBugList!=null)&&(productBugList.size()>0)){
							productBugList.removeAll(productBugList);
							if(mAdapter!=null){
							mAdapter.notifyDataSetChanged();
							}
							// After the list is emptied the label reads "保存(0)".
							save.setText("保存("+productBugList.size()+")");
						}
					// Barcode, defect number and location stay frozen until the barcode answer
					// arrives, while worknoEdt and memoEdt keep their state.
					barcode.setEnabled(false);
					barcode.setFocusable(false);
					barcode.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart, int dend) {
							if (source.length() < 1) {
								return dest.subSequence(dstart, dend);
							}
							return "";
						}

					} });						
						
					bugnotxt.setEnabled(false);
					bugnotxt.setFocusable(false);
					bugnotxt.setFocusableInTouchMode(false);
					bugnotxt.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart, int dend) {
							if (source.length() < 1) {
								return dest.subSequence(dstart, dend);
							}
							return "";
						}

					} });
					
					loctxt.setEnabled(false);
					loctxt.setFocusable(false);
					loctxt.setFocusableInTouchMode(false);
					loctxt.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart, int dend) {
							if (source.length() < 1) {
								return dest.subSequence(dstart, dend);
							}
							return "";
						}

					} });					
						
							// BarcodeRunnable gets the cleaned code and the shared obj. Both it
							// and SaveRunnable synchronize on obj, so a lookup waits while a save
							// on another thread is still running.
							thread = new HandlerThread("barcodeThread",Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(code, obj);
							mHandler.post(barcodeRunnable);

					}					

				}
			}	
		});
		barcode.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Keyboard path: the code is only trimmed, since typed input carries no newline.
				if(actionId == EditorInfo.IME_ACTION_GO){
					String workno = FinishedProductRegistrationActivity.this.worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						Toast.makeText(getApplicationContext(), "生产工号不能为空", Toast.LENGTH_SHORT).show();
						FinishedProductRegistrationActivity.this.worknoEdt.setEnabled(true);
						FinishedProductRegistrationActivity.this.worknoEdt.setFocusable(true);
						FinishedProductRegistrationActivity.this.worknoEdt.setFocusableInTouchMode(true);
						FinishedProductRegistrationActivity.this.worknoEdt.requestFocus();
						FinishedProductRegistrationActivity.this.worknoEdt.findFocus();
						FinishedProductRegistrationActivity.this.worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart,
									int dend) {
								return null;
							}
						} });
					}else {//发服务器
						String code = barcode.getText().toString().trim();		
						// Unlike the scanner path, an empty barcode here sends nothing and leaves
						// the form as it is.
						if(!TextUtils.isEmpty(code)){
							recordBug.setEnabled(true);
							overdueFlag = false;
							productNumber.setText("");
							productCode.setText("");
							trademarkNameTxt.setText("");
							refineEdt.setText("");
							bugnotxt.setText("");
							memoEdt.setText("");
							bugnametxt.setText("");
							trademarkNameTxt.setText("");
							tvLeak.setText("");
							tvInternalLeak.setText("");
							tvPassBall.setText("");
							loctxt.setText("");
							repairEdt.setText("");
							if(classifySpin.getSelectedItem()!=null){
								listProductClassify.removeAll(listProductClassify);
								if(adapterProductClassify!=null){
									adapterProductClassify.notifyDataSetChanged();
								}
							}
							if(gotoSpin.getSelectedItem()!=null){
							listReWorkProcedure.clear();
							if(adapterReWorkProcedure!=null)
							adapterReWorkProcedure.notifyDataSetChanged();						
							}
							save.setVisibility(View.VISIBLE);

							if((productBugList!=null)&&(productBugList.size()>0)){
							
							productBugList.removeAll(productBugList);
							if(mAdapter!=null){
							mAdapter.notifyDataSetChanged();
							}
							save.setText("保存("+productBugList.size()+")");
							}
							
							ProcessDialogUtils.showProcessDialog(FinishedProductRegistrationActivity.this);
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest, int dstart, int dend) {
									if (source.length() < 1) {
										return dest.subSequence(dstart, dend);
									}
									return "";
								}

							} });
							

						bugnotxt.setEnabled(false);
						bugnotxt.setFocusable(false);
						bugnotxt.setFocusableInTouchMode(false);
						bugnotxt.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}

						} });							

						loctxt.setEnabled(false);
						loctxt.setFocusable(false);
						loctxt.setFocusableInTouchMode(false);
						loctxt.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}

						} });							
							
							thread = new HandlerThread("barcodeThread",Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(code, obj);
							mHandler.post(barcodeRunnable);
						}

					}
				}
				// true is returned for every action, including ones other than go, so the IME's
				// default behaviour never runs for this field.
				return true;
			}		
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pending defects are discarded, not saved, when leaving by either back control.
				if((productBugList!=null)&&(productBugList.size()>0)){
				productBugList.removeAll(productBugList);
				}
				finish();
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if((productBugList!=null)&&(productBugList.size()>0)){
				productBugList.removeAll(productBugList);
				}
				finish();
			}
		});
		btnComponentList.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The component list opens only when a classification is chosen and there is at
				// least one component; otherwise the tap does nothing.
				if((classifySpin.getSelectedItem()!=null) && (componenList!=null) && (componenList.size()!=0)){
				Intent i = new Intent();
				ProductClassifyInfo classifyInfo =(ProductClassifyInfo)classifySpin.getSelectedItem();
				Bundle bun = new Bundle();
				bun.putSerializable("componenList", (Serializable)componenList);
				// The chosen classification's name goes with the list to ComponentListActivity.
				// The edited list comes back with request code 105 and result 200.
				bun.putString("DefectFlagName", classifyInfo.getDefectFlagName());
				i.putExtras(bun);
				i.setClass(FinishedProductRegistrationActivity.this, ComponentListActivity.class);//部件缺陷列表
				FinishedProductRegistrationActivity.this.startActivityForResult(i, 105);
				}
			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// The checks run in this order: work number, product barcode and code,
					// classification, level rules, then modify-mode change detection. The first
					// failure shows a toast and sends nothing.
					String workno = FinishedProductRegistrationActivity.this.worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						Toast.makeText(getApplicationContext(), "生产工号不能为空", Toast.LENGTH_SHORT).show();
						FinishedProductRegistrationActivity.this.worknoEdt.setEnabled(true);
						FinishedProductRegistrationActivity.this.worknoEdt.setFocusable(true);
						FinishedProductRegistrationActivity.this.worknoEdt.setFocusableInTouchMode(true);
						FinishedProductRegistrationActivity.this.worknoEdt.requestFocus();
						FinishedProductRegistrationActivity.this.worknoEdt.findFocus();
						FinishedProductRegistrationActivity.this.worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart,
									int dend) {
								return null;
							}
						} });
					}else {//发服务器
					String productNun = productNumber.getText().toString();			
					if(TextUtils.isEmpty(productNun)){
						Toast.makeText(getApplicationContext(), "产品条码信息不能为空", Toast.LENGTH_SHORT).show();
						return ;
					}			
					String productiso = productCode.getText().toString();
					if(TextUtils.isEmpty(productiso)){
						Toast.makeText(getApplicationContext(), "产品编码不能为空", Toast.LENGTH_SHORT).show();
						return ;
					}						
					ProductClassifyInfo classifyInfo = (ProductClassifyInfo)classifySpin.getSelectedItem();
					if(classifyInfo==null){
						Toast.makeText(getApplicationContext(), "产品分级不能为空", Toast.LENGTH_SHORT).show();
						return ;
					}else {
						// GoodsLevelTypeID drives the rules below: the tests against 4 and 6 and
						// the comparison with originalGoodsLevelTypeId. GoodsLevelID is only
						// passed on to SaveRunnable.
						int GoodsLevelTypeID = classifyInfo.getGoodsLevelTypeID();
						int GoodsLevelID = classifyInfo.getDefectFlagId();
						if(productBugList!=null && productBugList.size()>0){
							if(classifyInfo.getGoodsLevelTypeID()==4){
								Toast.makeText(getApplicationContext(), "缺陷产品不能为正品", Toast.LENGTH_SHORT).show();
								return ;
							}
							// With defects recorded, level type 4 is refused and level type 6
							// needs a rework procedure. Without defects, any level type above 4 is
							// refused.
							if((gotoSpin.getSelectedItem()==null)&&(classifyInfo.getGoodsLevelTypeID()==6)){
								Toast.makeText(getApplicationContext(), "返工工序不能为空", Toast.LENGTH_SHORT).show();
								return ;
							}
							
						}else{
							// For example, level type 6 with no defects is refused here, while
							// level type 4 with no defects is accepted.
							if(classifyInfo.getGoodsLevelTypeID()>4){
							Toast.makeText(getApplicationContext(), "产品必须为正品", Toast.LENGTH_SHORT).show();
								return ;
							}							
						}
						
						
						// In modify mode a save needs a change: a defect flagged "local",
						// deleteFlag set, or a level type different from originalGoodsLevelTypeId.
						if(operationFlag.equals("modify")){
							boolean isModify = false;
							if (productBugList != null&& productBugList.size() > 0) {
									for (int i = 0; i < productBugList.size(); i++) {
										ProductDefectInfo pdi = productBugList.get(i);
										if(pdi.getDeleteFlag().equals("local")){
											isModify= true;
										}
									}
							}
						if((isModify==false)&&(!deleteFlag)&&(GoodsLevelTypeID==originalGoodsLevelTypeId)){
							CustomToast.showToast(getApplicationContext(), "数据没有修改不能保存", 2000);
							return ;
						}}
						// reworkProcedureInfo and remarks are read from the views here on the UI
						// thread, because SaveRunnable uses the fields from its own thread. The
						// selection is null when no rework procedure is listed.
						reworkProcedureInfo = (ReworkProcedureInfo)gotoSpin.getSelectedItem();
						remarks = memoEdt.getText().toString();
						if((productBugList!=null) && (productBugList.size()>0)){
							// In add mode the create time of each defect is cleared before
							// sending.
							if(operationFlag.equals("add")){
								for (int i = 0; i < productBugList.size(); i++) {
									ProductDefectInfo pdi = productBugList.get(i);
									pdi.setCreateTime(null);
								}						
							}
						}
						ProcessDialogUtils.showProcessDialog(FinishedProductRegistrationActivity.this);
						// save is disabled before posting, so a second tap during a save cannot
						// start another SaveRunnable.
						if(save.isEnabled()){
							save.setEnabled(false);

							thread = null;
							thread = new HandlerThread("SaveThread",Thread.NORM_PRIORITY);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							// GoodsLevelID holds the classification's getDefectFlagId().
							SaveRunnable saveRunnable = new SaveRunnable(obj,GoodsLevelTypeID,GoodsLevelID);
							mHandler.post(saveRunnable);
						}						
					}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		classifySpin.setOnItemSelectedListener(new OnItemSelectedListener() {//产品分级	

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// This assignment sets the static classifyInfo that ResultHandler case 3
						// reads to filter rework procedures, so it has to happen before the
						// request below is posted.
						classifyInfo = (ProductClassifyInfo)arg0.getItemAtPosition(arg2);											
						int GoodsLevelTypeID = classifyInfo.getGoodsLevelTypeID();
						// The rework spinner is only used for level types 6 and 16. This listener
						// disables it for the others and does not enable it again.
						if ((GoodsLevelTypeID != 6)&&(GoodsLevelTypeID != 16)) {
							gotoSpin.setEnabled(false);
						}
						// Level type 4 drops any loaded rework procedures and sends no request.
						if (GoodsLevelTypeID == 4) {
							if (listReWorkProcedure != null){
								listReWorkProcedure.clear();
								if(adapterReWorkProcedure!=null){
								adapterReWorkProcedure.notifyDataSetChanged();
								}
							}
						} else {
							// The rework list is cleared on the UI thread right after the request
							// is posted, so old procedures are dropped while the new ones load.
							if ((GoodsLevelTypeID == 6)||(GoodsLevelTypeID == 16)) {
									try {
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("accountCode", accountCode);
										jsonObject.put("userCode", checkCollectModify_userCode);
										jsonObject.put("userPassword", FinishedProductRegistrationActivity.this.password);
										jsonObject.put("sessionKey", FinishedProductRegistrationActivity.this.sessionkey);
										jsonObject.put("procedureID", proId);
										
										// The rework list request runs on a new thread. Its answer
										// comes back as ResultHandler what 3, or as
										// ExceptionHandler what 5 on failure.
										thread = new HandlerThread("reworkProcedureThread",Thread.NORM_PRIORITY);
										thread.start();
										mHandler = new Handler(thread.getLooper());
										ReworkProcedureRunnable reworkProcedureRunnable = new ReworkProcedureRunnable(jsonObject);
										mHandler.post(reworkProcedureRunnable);
										
									} catch (JSONException e) {
										e.printStackTrace();
									}																								
							}
							// recordBug stays disabled while overdueFlag is set. A new barcode
							// resets the flag to false.
							if(!(overdueFlag)){
								recordBug.setEnabled(true);
							}
							if (listReWorkProcedure != null) {
								listReWorkProcedure.clear();
								if(adapterReWorkProcedure!=null){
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

	private void hintKb(View v) {
		InputMethodManager im = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so v must be attached to a window.
		im.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** Shows why the work number was not accepted and, for collect type 1, unlocks the inputs again. */
	private void rejectWorkNo(int status, String msg) {
		// worknovalid is cleared first, so a barcode lookup run later does not rebuild
		// productionInfo with this rejected worker.
		worknovalid = false;
		CommonUtil.setDefault(2, getApplicationContext());
		CommonUtil.showAlertDialog(status, msg, this);
		if (collectType != 1) {
			return;
		}
		// An empty filter array removes the locking filter from each field. The barcode's length
		// limit is put back right after the loop.
		EditText[] fields = { worknoEdt, barcode, bugnotxt, loctxt, memoEdt };
		for (EditText f : fields) {
			f.setEnabled(true);
			f.setFocusable(true);
			f.setFocusableInTouchMode(true);
			f.setFilters(new InputFilter[0]);
		}
		CommonUtil.BarcodeMaxLength(barcode, 50);
		worknoEdt.requestFocus();
	}

	/**
	 * Handles four request/result pairs: 101/103 unlocks the input fields, 100/101 brings back the
	 * defect list, 102/RESULT_OK delivers a scan, 105/200 brings back the component list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 重新启用条码、不良编号和位置输入
		if (requestCode == 101 && resultCode == 103) {
			// Code 101 is the MissingScanActivity launch from ExceptionHandler what 6. With result
			// 103, the three inputs are unlocked and emptied for a new scan.
			barcode.setEnabled(true);
			barcode.setText("");
			barcode.setFocusable(true);
			barcode.setFocusableInTouchMode(true);
			barcode.requestFocus();
			barcode.findFocus();
			// A filter returning null accepts every edit unchanged, so this undoes the locking
			// filter set while a lookup runs.
			barcode.setFilters(new InputFilter[] { new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			} });
			// setFilters replaces the whole filter array, so anything this call installs on the
			// field has to come after it.
			CommonUtil.BarcodeMaxLength(barcode, 50);
			bugnotxt.setEnabled(true);
			bugnotxt.setText("");
			bugnotxt.setFocusable(true);
			bugnotxt.setFocusableInTouchMode(true);
			bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			} });
			loctxt.setEnabled(true);
			loctxt.setText("");
			loctxt.setFocusable(true);
			loctxt.setFocusableInTouchMode(true);
			loctxt.setFilters(new InputFilter[] { new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			} });
		}
		// 不良信息返回值
		if (requestCode == 100 && resultCode == 101) {
			try {
				// The returned list replaces the field, and the click listener below reads the
				// field at click time, so deletions act on this new list.
				productBugList = (List<ProductDefectInfo>) data.getExtras()
						.getSerializable("productBugList");
				// Only a non-empty list updates the label, clears the defect inputs and rebuilds
				// the adapter.
				if (productBugList != null && productBugList.size() > 0) {
					save.setText("保存(" + productBugList.size() + ")");
					bugnotxt.setText("");
					bugnotxt.requestFocus();
					loctxt.setText("");
					bugnametxt.setText("");

					// A new SwipeAdapter is built on the returned list with the server address and
					// login values, and attached to the list view.
					mAdapter = new SwipeAdapter(
							FinishedProductRegistrationActivity.this,
							mListView.getRightViewWidth(), ServerAddress_ip,
							ServerAddress_duankou, accountCode,
							checkCollectModify_userCode, password, sessionkey,
							productBugList);
					mListView.setAdapter(mAdapter);
					mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {

						@Override
						public void onRightItemClick(View v, int position) {
							// Deletion is ignored while overdueFlag is set.
							if (!overdueFlag) {
								ProductDefectInfo defect = productBugList.get(position);
								//判断删除的是是否是服务器取过来的
								if(defect.getDeleteFlag().equals("server")){
									deleteFlag = true;
								}
								// deleteItem needs the on-screen child, so the first visible
								// position is subtracted. For example, adapter position 7 with
								// position 5 first on screen gives child 2.
								mListView.deleteItem(mListView
										.getChildAt(position - mListView.getFirstVisiblePosition()));
								// The list must shrink before the count in the save button is
								// rebuilt, so the label shows the remaining size.
								productBugList.remove(position);
								save.setText("保存("
										+ productBugList.size() + ")");
								mAdapter.notifyDataSetChanged();
							}

						}
					});
				}
			} catch (Exception e) {
			}

		}
		// 扫描的结果以及位置
		if (requestCode == 102 && resultCode == RESULT_OK) {
			// 取得条码
			String scanResult = data.getExtras().getString("result");
			// 取得条码在哪个控件
			View rootview = this.getWindow().getDecorView();
			// The scan result goes into whichever EditText has focus, and its id decides which
			// lookup follows. Without a focused EditText the scan is not used.
			View focused = rootview.findFocus();
			if (!(focused instanceof EditText)) {
				return;
			}
			EditText v = (EditText) focused;
			int id = v.getId();
			// 设置条码为当前控件条码
			v.setText(scanResult);
			v.setSelection(scanResult.length());
			// 根据控件的id判断哪个控件
			switch (id) {
			// 生产工号
			case R.id.user_code:
				final String workno = v.getText().toString();
					// The scanned text was just written, so this is empty only when the scan
					// itself returned nothing.
					if(TextUtils.isEmpty(workno)){
						CustomToast.showToast(getApplicationContext(),
								"生产工号不能为空", 2000);
						v.setFocusable(true);
						v.requestFocus();
						return ;
					}
					// Same lock and check as the typed work number, except that memoEdt stays
					// editable on this path.
					ProcessDialogUtils.showProcessDialog(this);
					JSONObject sendJsonHead = new JSONObject();
					try {
						sendJsonHead.put("accountCode", accountCode);
						sendJsonHead.put("userCode", checkCollectModify_userCode);
						sendJsonHead.put("userPassword", password);
						sendJsonHead.put("sessionKey", sessionkey);
						sendJsonHead.put("procedureID", proId);// ID
						sendJsonHead.put("procedureUserCode", workno);// 工号
						worknoEdt.setEnabled(false);
						worknoEdt.setFocusable(false);
						// The locking filter turns every insertion into "" and answers a deletion
						// with the text being removed, so the field's content cannot change until
						// the filter is replaced.
						worknoEdt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {


							  if (source.length() < 1) return dest.subSequence(dstart, dend);
							  return "";
							}
						} });
						barcode.setEnabled(false);
						barcode.setFocusable(false);
						barcode.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {


							  if (source.length() < 1) return dest.subSequence(dstart, dend);
							  return "";
							}
						} });
						
						bugnotxt.setEnabled(false);
						bugnotxt.setFocusable(false);
						bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {


							  if (source.length() < 1) return dest.subSequence(dstart, dend);
							  return "";
							}
						} });
						loctxt.setEnabled(false);
						loctxt.setFocusable(false);
						loctxt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {


							  if (source.length() < 1) return dest.subSequence(dstart, dend);
							  return "";
							}
						} });
						
						// Each scan starts a new HandlerThread with priority 5, so the request
						// runs off the UI thread.
						thread = new HandlerThread("userThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						UserRunnable userRunnable = new UserRunnable(sendJsonHead);
						mHandler.post(userRunnable);
						
						
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					
				break;

			case R.id.bar_code:
				// 判断之前生产工号是否为空
				if(TextUtils.isEmpty(worknoEdt.getText().toString())){
					CustomToast.showToast(getApplicationContext(),
							"生产工号不能为空", 2000);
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
					return ;
				}
				String code = v.getText().toString().trim();
				ProcessDialogUtils.showProcessDialog(this);
				//判断格式
				if (!CommonUtil.isNumber(code)) {
					ProcessDialogUtils.closeProgressDilog();
					CustomToast.showToast(getApplicationContext(), code
							+ "格式不匹配", 2000);
					barcode.setEnabled(true);

					barcode.setText("");
					barcode.setFocusable(true);
					barcode.setFocusableInTouchMode(true);
					barcode.requestFocus();
					barcode.findFocus();
					barcode.setFilters(new InputFilter[] { new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}
					} });
					CommonUtil.BarcodeMaxLength(barcode, 50);
					return ;
				}
				// 清空其它控件数据
				productNumber.setText("");
				productCode.setText("");
				refineEdt.setText("");
				bugnotxt.setText("");
				bugnametxt.setText("");
				loctxt.setText("");
				trademarkNameTxt.setText("");

				if (classifySpin.getSelectedItem() != null) {
					// removeAll with the list itself empties it. Both lists are only emptied when
					// their spinner has a selection.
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

				if (productBugList != null && productBugList.size() > 0) {
					// Old defects are dropped so they are not saved with the new barcode, and the
					// save count goes back to 0.
					productBugList.removeAll(productBugList);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					save.setText("保存("
							+ productBugList.size() + ")");
				}
				barcode.setEnabled(false);
				barcode.setFocusable(false);
				barcode.setFilters(new InputFilter[] { new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest,
							int dstart, int dend) {


					  if (source.length() < 1) return dest.subSequence(dstart, dend);
					  return "";
					}
				} });
				bugnotxt.setEnabled(false);
				bugnotxt.setFocusable(false);
				bugnotxt.setFocusableInTouchMode(false);
				bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest,
							int dstart, int dend) {
					  if (source.length() < 1) return dest.subSequence(dstart, dend);
					  return "";
					}
				} });
				loctxt.setEnabled(false);
				loctxt.setFocusable(false);
				loctxt.setFocusableInTouchMode(false);
				loctxt.setFilters(new InputFilter[] { new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest,
							int dstart, int dend) {


					  if (source.length() < 1) return dest.subSequence(dstart, dend);
					  return "";
					}
				} });
				

				thread = new HandlerThread("barcodeThread", 5);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				// obj is the activity's shared lock object and goes along with the code.
				BarcodeRunnable barcodeRunnable = new BarcodeRunnable(code,
						obj);
				mHandler.post(barcodeRunnable);
				

				break;
			default:
				break;
			}
		}
		if (requestCode == 105 && resultCode == 200) {
			// Only the list is stored here. The fields stay as they are.
			componenList = (List<ProductDefectInfo>) data.getExtras()
					.getSerializable("componenList");
		}

	}

	@Override
	public void onBackPressed() {
		// Defects gathered on this screen are discarded when leaving with back.
		if(productBugList!=null && productBugList.size()>0){
			productBugList.removeAll(productBugList);
		}
		super.onBackPressed();
	}
	
	// 条码查询任务
	private class BarcodeRunnable implements Runnable{
		/**
		 * This field shadows the activity's barcode EditText, so inside this class barcode is the
		 * code text being checked, not the view.
		 */
		String barcode;
		Object obj;

		public BarcodeRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.obj = obj;
		}

		@Override
		public void run() {
			// The whole lookup holds obj, and each early return leaves the synchronized block and
			// releases the lock.
			synchronized (obj) {
				try {
					// First request: BAR_CODE_VALID with the code and proId.
					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("accountCode", accountCode);
					jsonObject1.put("userCode", checkCollectModify_userCode);
					jsonObject1.put("userPassword", password);
					jsonObject1.put("sessionKey", sessionkey);
					jsonObject1.put("procedureID", proId);
					jsonObject1.put("barcode", barcode);
					WebClient validClient = new WebClient();
					String result1 = validClient.doPost("http://"+ ServerAddress_ip + ":"+ ServerAddress_duankou + Constants.BAR_CODE_VALID, jsonObject1.toString(), "application/json");
					// Replies wrap their data in "d" with Status, Message and Result. Result is
					// itself JSON text and is parsed a second time.
					JSONObject jsonResponse1 = new JSONObject(result1);
					JSONObject jsonObject2 = jsonResponse1.getJSONObject("d");
					int status1 = jsonObject2.getInt("Status");
					jsonObject2.getString("Message");
					String result2 = jsonObject2.getString("Result");
					JSONArray resultArray1 = new JSONArray(result2);
					// Only the first row is read. An empty array throws in get(0) and ends in the
					// catch as what 2.
					JSONObject resultObj1 = (JSONObject) resultArray1.get(0);
					String outErrMsg = resultObj1.getString("out_errMsg");
					String missFlag = resultObj1.optString("out_missFlag");
					// With Status 0, a non-empty out_errMsg ends the lookup. missFlag "0" gives an
					// alert through ExceptionHandler what 0, and any other flag opens the
					// missing-scan screen through what 6. A non-zero Status skips these checks and
					// goes on to the procedure lookup.
					if (status1 == 0) {
						if (!TextUtils.isEmpty(outErrMsg)) {
							if (missFlag.equals("0")) {			
								Message m = new Message();
								Bundle b = new Bundle();
								b.putInt("status", status1);
								b.putString("errorMsg", outErrMsg);
								m.what = 0;
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							} else {
								Message m1 = new Message();
								Bundle b1 = new Bundle();
								b1.putString("errmsg", outErrMsg);
								b1.putString("flag", missFlag);
								m1.what = 6; 
								m1.setData(b1);
								exceptionHandler.sendMessage(m1);
								return;
							}
						}else{
							JSONArray jsonArray = new JSONArray(result2);
							JSONObject job = (JSONObject) jsonArray.get(0);
							// GOODSMODELforCheck feeds the rework preselection in ResultHandler
							// case 3. When the check returns none, or the text "null", it is
							// fetched through mClient.requestGetBySyn from a second service with
							// the same barcode.
							GOODSMODELforCheck = job.optString("GOODSMODELforCheck");
							if (TextUtils.isEmpty(GOODSMODELforCheck) || "null".equals(GOODSMODELforCheck)) {
								HashMap<String, String> params = new LinkedHashMap<String, String>();
								params.put("barcode", barcode);
								String resultGOODS = mClient.requestGetBySyn("http://"+ ServerAddress_ip + ":"+ "9100/main/login/api/GetCheckBarcode.ashx",params);
								JSONObject jGOODS = new JSONObject(resultGOODS);
								String msgGOODSresult = jGOODS.optString("rows");
								JSONArray jarrayGOODS = new JSONArray(msgGOODSresult);
								JSONObject jobjGOODS = jarrayGOODS.optJSONObject(0);
								GOODSMODELforCheck=jobjGOODS.optString("GOODSTYPECODE");
								// substring(0, 6) needs at least six characters, and a shorter
								// code throws into the catch as what 2. The two listed codes are
								// replaced by fixed two-character values, and any other code keeps
								// its full text.
								String GOODSTYPECODE = jobjGOODS.optString("GOODSTYPECODE").substring(0, 6);
								if ("001001".equals(GOODSTYPECODE)) {
									GOODSMODELforCheck="CT";
								}else if ("001002".equals(GOODSTYPECODE)) {
									GOODSMODELforCheck="11";
								}
							}
						}
					}
					// Second request: the procedure rows for this barcode, whose PROCEDUREID picks
					// the branch below.
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", checkCollectModify_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					String result = client.doPost("http://" + ServerAddress_ip+ ":" + ServerAddress_duankou+ Constants.serverAction+ "/GetCompleteProcedureIDPDA",js.toString(), "application/json");
					JSONObject j = new JSONObject(result);
					JSONObject jo = (JSONObject) j.opt("d");
					int status = jo.optInt("Status");
					String msg = jo.optString("Message");
					if (status == 0) {
						String msgresult = jo.optString("Result");
						JSONArray jarray1 = new JSONArray(msgresult);
						String result30;
						if (jarray1!= null && jarray1.length() > 0) {
							JSONObject jobj1 = jarray1.optJSONObject(0);
							int i = (int) jobj1.optDouble("COMPLETEPROCEDUREID");
							int rest = (int) jobj1.optDouble("PROCEDUREID");
							timestamp = jobj1.optString("CONVERTOPTIMESTAMP");
							// PROCEDUREID -1 stops with a "not editable" message through what 2. A
							// positive value runs the add-mode check, and 0 or another negative
							// value goes straight to the classification request.
							if (rest==-1) {
								Message m = new Message();
								m.what=2;
								Bundle b = new Bundle();
								b.putString("message", "条码" + barcode + "不可编辑");
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							}else if (rest > 0) {
								// is 恒为 false，下面的返修校验分支不会执行
								boolean is = false;
								if (is) {
									if (proId != rest) {
										operationFlag = "add";
										dryRepairFlag = true;
										checkFlag = "1";
										JSONObject jsonObject3 = new JSONObject();
										jsonObject3.put("accountCode", accountCode);
										jsonObject3.put("userCode", checkCollectModify_userCode);
										jsonObject3.put("userPassword", password);
										jsonObject3.put("sessionKey", sessionkey);
										jsonObject3.put("procedureID", proId);
										jsonObject3.put("barcode", barcode);
										client = new WebClient();
										String result3 = client.doPost("http://" + ServerAddress_ip	+ ":" + ServerAddress_duankou+ Constants.DRY_REPAIR_BARCODE_CHECK,jsonObject3.toString(), "application/json");
										JSONObject jsonResponse = new JSONObject(result3);
										JSONObject jsonObject4 = jsonResponse.getJSONObject("d");
										int status3 = jsonObject4.getInt("Status");
										String message3 = jsonObject4.getString("Message");
										if (status3 == 0) {
											String result4 = jsonObject4.getString("Result");
											JSONArray jsonArray4 = new JSONArray(result4);
											JSONObject jsonObject5 = (JSONObject) jsonArray4.get(0);
											if (worknovalid) {
												productionInfo = new ProductionInfo();
												productionInfo.setUserId(Integer.parseInt(userID));
												productionInfo.setUserCode(worknouserCode);
												productionInfo.setUserName(workNoName);
											}
											out_goodsID = String.valueOf(jsonObject5.optInt("GOODSID"));
											out_goodsCode = jsonObject5.getString("GOODSCODE");
											out_goodsName = jsonObject5.getString("GOODSNAME");
											specialRepairFlag = jsonObject5.optString("SPECIALREPAIRFLAG");
											refire = Integer.parseInt(jsonObject5.optString("ISREFIRE"));
											String trademarkName = jsonObject5.optString("LOGONAME");
											productionInfo.setTrademarkName(trademarkName);
											productionInfo.setBarCode(barcode);
											productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
											productionInfo.setGoodsCode(out_goodsCode);
											productionInfo.setGoodsName(out_goodsName);
											// 获取相应的商品等级
											JSONObject jsonObject6 = new JSONObject();
											jsonObject6.put("accountCode", accountCode);
											jsonObject6.put("userCode", checkCollectModify_userCode);
											jsonObject6.put("userPassword", password);
											jsonObject6.put("sessionKey", sessionkey);
											jsonObject6.put("barCode", barcode);
											client = new WebClient();
											String result31 = client.doPost("http://"+ ServerAddress_ip + ":"+ ServerAddress_duankou+ Constants.CHECK_COLLECT_HAND_OVER_URL,jsonObject6.toString(), "application/json");
											JSONObject jsonResponse31 = new JSONObject(result31);
											JSONObject result31o = jsonResponse31.getJSONObject("d");
											int status31 = result31o.getInt("Status");
											if (status31 == 0) {
												String result31Result = result31o.getString("Result");
												JSONObject resultObj32 = new JSONObject(result31Result);
												JSONArray resultArray32 = (JSONArray) resultObj32.opt("PreProductCheck");
												if (resultArray32 != null && resultArray32.length() > 0) {
													JSONObject jobj32 = (JSONObject) resultArray32.opt(0);
													int goodsLevelTypeId = jobj32.optInt("GOODSLEVELTYPEID");
													int reworkProcedureId = jobj32.optInt("REWORKPROCEDUREID");
													productionInfo.setGoodsLevelTypeId(goodsLevelTypeId);
													productionInfo.setReworkProcedureId(reworkProcedureId);
												}
											}
											// 获取相应的商品等级
											WebClient client1 = new WebClient();
											JSONObject jsonObject7 = new JSONObject();
											jsonObject7.put("accountCode", accountCode);
											jsonObject7.put("userCode", checkCollectModify_userCode);
											jsonObject7.put("userPassword", password);
											jsonObject7.put("sessionKey", sessionkey);
											String result4s = client1.doPost("http://" + ServerAddress_ip+ ":" + ServerAddress_duankou+ Constants.GET_GOODS_GRADE,jsonObject7.toString(), "application/json");
											JSONObject jsonResponse7 = new JSONObject(result4s);
											JSONObject jsonobject = jsonResponse7.getJSONObject("d");
											int status7 = jsonobject.getInt("Status");
											String message7 = jsonobject.getString("Message");
											if (status7 == 0) {
												String json = jsonobject.getString("Result");
												JSONArray jsonArray343 = new JSONArray(json);
												listProductClassify = new ArrayList<ProductClassifyInfo>();
												for (int i1 = 0; i1 < jsonArray343.length(); i1++) {
													classifyInfo = new ProductClassifyInfo();
													JSONObject jsonObject77 = (JSONObject) jsonArray343.get(i1);
													classifyInfo.setGoodsLevelTypeID((int) jsonObject77.getDouble("GOODSLEVELTYPEID"));
													classifyInfo.setDefectFlagName(jsonObject77.getString("DEFECTFLAGNAME"));
													classifyInfo.setDefectFlagId(jsonObject77.getInt("DEFECTFLAGID"));
													listProductClassify.add(i1,classifyInfo);
												}
												Message m = new Message();
												m.what = 1;
												Bundle b = new Bundle();
												b.putSerializable("productclassifylist",(Serializable) listProductClassify);
												m.setData(b);
												handler.sendMessage(m);
											} else {
												Message m = new Message();
												m.what = 0;
												Bundle b = new Bundle();
												b.putInt("status", status7);
												b.putString("errorMsg", message7);
												m.setData(b);
												exceptionHandler.sendMessage(m);
											}
										} else {
											Message m = new Message();
											m.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", status3);
											b.putString("errorMsg", message3);
											m.setData(b);
											exceptionHandler.sendMessage(m);
											return;
										}
										return;
									}
								} else {
									// Add mode: a DoAction CheckBarcode call returns a single
									// Result object that holds InproductionTable, DetailTable and
									// DefectTable.
									operationFlag = "add";
									checkFlag = "1";
									JSONObject jsonObject3 = new JSONObject();
									jsonObject3.put("accountCode", accountCode);
									jsonObject3.put("userCode", checkCollectModify_userCode);
									jsonObject3.put("userPassword", password);
									jsonObject3.put("sessionKey", sessionkey);
									jsonObject3.put("procedureID", proId);
									jsonObject3.put("barcode", barcode);
									jsonObject3.put("module", "ProductionData");
									jsonObject3.put("action", "CheckBarcode");
									JSONObject jsonjsonData= new JSONObject();
									jsonjsonData.put("barcode", barcode);
									// jsonData repeats the barcode as nested JSON text, next to
									// the flat fields.
									jsonObject3.put("jsonData", jsonjsonData.toString());
									client = null;
									client = new WebClient();
									String result3 = client.doPost("http://"+ ServerAddress_ip + ":"+ ServerAddress_duankou+ Constants.serverAction+  "/DoAction",jsonObject3.toString(), "application/json");
									JSONObject jsonResponse = new JSONObject(result3);
									JSONObject jsonObject4 = jsonResponse.getJSONObject("d");
									int status3 = jsonObject4.getInt("Status");
									String message3 = jsonObject4.getString("Message");
									if (status3 != 0) {
										Message m = new Message();
										m.what = 0;
										Bundle b = new Bundle();
										b.putInt("status", status3);
										b.putString("errorMsg", message3);
										m.setData(b);
										exceptionHandler.sendMessage(m);
										return;
									} else {
										// Each ":null," in the raw text becomes ":""," before
										// parsing, so such values read as empty strings; for
										// example {"a":null,"b":1} becomes {"a":"","b":1}. A null
										// that is the last member, followed by }, stays null.
										String result3Result = jsonObject4.getString("Result").replace(":null,", ":\"\",");
										JSONObject jsonObject5 = new JSONObject(result3Result);
										// An empty or missing table is read as the empty array
										// "[]", so the loops below simply do not run.
										if (jsonObject5.optString("InproductionTable").length() == 0){
											result30 = "[]";
										} else {
											result30 = jsonObject5.optString("InproductionTable");
										}
										JSONArray jsonArray = new JSONArray(result30);
										if (jsonArray != null && jsonArray.length() > 0) {
											JSONObject job = (JSONObject) jsonArray.get(0);
											String flag = job.optString("out_errMsg");
											String missFlag3 = job.optString("out_missFlag");
											if (!TextUtils.isEmpty(flag)) {
												if (missFlag3.equals("0")) {
													Message m = new Message();
													Bundle b = new Bundle();
													b.putInt("status", status3);
													b.putString("errorMsg", flag);
													m.what = 0;
													m.setData(b);
													exceptionHandler.sendMessage(m);	
													return;
												} else {
													Message m1 = new Message();
													Bundle b1 = new Bundle();
													b1.putString("errmsg", flag);
													b1.putString("flag", missFlag3);
													m1.what = 6;
													m1.setData(b1);
													exceptionHandler.sendMessage(m1);
													return;
												}
											}
											produceCodeIsValid = true;
											// productionInfo is rebuilt only when the worker was
											// accepted, and it starts with the worker's id, code
											// and name. Integer.parseInt needs userID to be
											// numeric text.
											if (worknovalid) {
												productionInfo = new ProductionInfo();
												productionInfo.setUserId(Integer.parseInt(userID));
												productionInfo.setUserCode(worknouserCode);
												productionInfo.setUserName(workNoName);
											}
											CheckBarcode = job.getString("procedureID");
											out_goodsID = job.getString("out_goodsID");
											out_goodsCode = job.getString("out_goodsCode");
											out_goodsName = job.getString("out_goodsName");
											out_groutingUserCode = job.getString("out_groutingUserCode");
											productionInfo.setBarCode(barcode);
											productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
											productionInfo.setGoodsCode(out_goodsCode);
											productionInfo.setGoodsName(out_goodsName);
											specialRepairFlag = job.optString("out_specialRepairFlag");
											specialRepairFlagName = job.optString("out_specialRepairFlagName");
											// out_isReFire must be integer text; an empty value
											// throws into the catch as what 2.
											refire = Integer.parseInt(job.optString("out_isReFire"));
											refireName = job.optString("out_isReFireName");
											String trademarkName = job.optString("out_logoName");
											productionInfo.setTrademarkName(trademarkName);
											// A non-zero DefectFlagID becomes the product's level
											// type, and the hand-over check below can overwrite
											// it.
											if (job.optInt("DefectFlagID") != 0) {
												int goodsLevelTypeId = job.optInt("DefectFlagID");
												productionInfo.setGoodsLevelTypeId(goodsLevelTypeId);
											}
											String procedureName = job.optString("ProcedureName");
											productionInfo.setProcedureName(procedureName);
											String leakName = job.optString("out_LeakFlag1Name");
											productionInfo.setLeak(leakName);
											String internalLeak = job.optString("out_LeakFlag2Name");
											productionInfo.setInternalLeak(internalLeak);
											String passBall = job.optString("out_LeakFlag3Name");
											productionInfo.setPassBall(passBall);
											// 获取相应的商品等级
											JSONObject jsonObject31 = new JSONObject();
											jsonObject31.put("accountCode", accountCode);
											jsonObject31.put("userCode", checkCollectModify_userCode);
											jsonObject31.put("userPassword", password);
											jsonObject31.put("sessionKey", sessionkey);
											jsonObject31.put("barCode", barcode);
											client = new WebClient();
											// Third request for this barcode. A PreProductCheck
											// row, when present, sets the level type and the
											// rework procedure that preselect the two spinners.
											String result31 = client.doPost("http://"+ ServerAddress_ip + ":"+ ServerAddress_duankou+ Constants.CHECK_COLLECT_HAND_OVER_URL,jsonObject31.toString(), "application/json");
											JSONObject jsonResponse31 = new JSONObject(result31);
											JSONObject result31o = jsonResponse31.getJSONObject("d");
											int status31 = result31o.getInt("Status");
											if (status31 == 0) {
												String result31Result = result31o.getString("Result");
												JSONObject resultObj32 = new JSONObject(result31Result);
												JSONArray resultArray32 = (JSONArray) resultObj32.opt("PreProductCheck");
												if (resultArray32 != null && resultArray32.length() > 0) {
													JSONObject jobj32 = (JSONObject) resultArray32.opt(0);
													int goodsLevelTypeId = jobj32.optInt("GOODSLEVELTYPEID");
													int reworkProcedureId = jobj32.optInt("REWORKPROCEDUREID");
													productionInfo.setGoodsLevelTypeId(goodsLevelTypeId);
													productionInfo.setReworkProcedureId(reworkProcedureId);
												}
											}
										}
										// 条码对应的组件明细
										String result3DetailTable;
										// DetailTable is read with getString, so the key must be
										// present; an empty value is treated as "[]".
										if (jsonObject5.getString("DetailTable").length() == 0) {
											result3DetailTable = "[]";
										} else {
											result3DetailTable = jsonObject5.optString("DetailTable");
										}
										JSONArray jsonArray3= new JSONArray(result3DetailTable);
										if (jsonArray3 != null && jsonArray3.length() > 0) {
											// componenList is emptied in place and then refilled
											// with one entry per component row.
											if (componenList!= null && componenList.size() > 0) {
												componenList.removeAll(componenList);
											}
											for (int j1 = 0; j1 < jsonArray3.length(); j1++) {
												ProductDefectInfo pdfDetail = new ProductDefectInfo();
												JSONObject jobDetail = (JSONObject) jsonArray3.get(j1);
												int relationId = jobDetail.optInt("RELATIONID");
												pdfDetail.setRelationid(relationId);
												String newCheckFlag = jobDetail.optString("FRMLOSSCHECK");
												pdfDetail.setFrmLossCheck(newCheckFlag);
												String antagonismFlag = jobDetail.optString("RECOVERCHECK");
												pdfDetail.setRecoverCheck(antagonismFlag);
												String newFlag = jobDetail.optString("NEWCHECK");
												pdfDetail.setNewCheck(newFlag);
												String nEWIDNRKONLYCODE = jobDetail.optString("NEWIDNRKONLYCODE");
												pdfDetail.setNEWIDNRKONLYCODE(nEWIDNRKONLYCODE);
												String mATNR = jobDetail.optString("MATNR");
												pdfDetail.setMATNR(mATNR);
												String iDNRK = jobDetail.optString("IDNRK");
												pdfDetail.setIdnrk(iDNRK);
												String iDNRKONLYCODE = jobDetail.optString("IDNRKONLYCODE");
												pdfDetail.setIDNRKONLYCODE(iDNRKONLYCODE);
												String mENGE = jobDetail.optString("MENGE");
												pdfDetail.setMenge(mENGE);
												// 产品单位
												String mEINS = new StringBuilder(String.valueOf(jobDetail.optString("MEINS"))).toString();
												pdfDetail.setMeins(mEINS);
												pdfDetail.setDetailName(jobDetail.optString("DETAILNAME"));
												String cHARG = jobDetail.optString("CHARG");
												pdfDetail.setCHARG(cHARG);
												String lGORT = jobDetail.optString("LGORT");
												pdfDetail.setLGORT(lGORT);
												componenList.add(pdfDetail);
											}
										}
										// 条码对应的缺陷记录
										String strDefect;
										if (jsonObject5.optString("DefectTable").length() == 0) {
											strDefect = "[]";
										} else {
											strDefect = jsonObject5.optString("DefectTable");
										}
										JSONArray jsonArrayDefect = new JSONArray(strDefect);
										if (jsonArrayDefect != null && jsonArrayDefect.length() > 0) {
											// A new list is built for the defects the server
											// already holds. Each one is marked "server", so
											// swiping one away later sets deleteFlag.
											productBugList = new ArrayList<ProductDefectInfo>();
											for (int j1 = 0; j1 < jsonArrayDefect.length(); j1++) {
												ProductDefectInfo pdf = new ProductDefectInfo();
												JSONObject job = (JSONObject) jsonArrayDefect.get(j1);
												// 缺陷名称
												int defectId = job.optInt("DEFECTID");
												String defectCode = job.optString("DEFECTCODE");
												String defectName = job.optString("DEFECTNAME");
												DefectNo dn = new DefectNo();
												dn.setDefectId(defectId);
												dn.setDefectCode(defectCode);
												dn.setDefectName(defectName);
												pdf.setDefectNo(dn);
												pdf.setDeleteFlag("server");  //设置是服务器的缺陷
												// 缺陷位置
												int defectPositionId = job.optInt("DEFECTPOSITIONID");
												String defectPositionCode = job.optString("DEFECTPOSITIONCODE");
												String defectPositionName = job.optString("DEFECTPOSITIONNAME");
												DefectLocation dl = new DefectLocation();
												dl.setDefectPositionId(defectPositionId);
												dl.setDefectPositionCode(defectPositionCode);
												dl.setDefectPositionName(defectPositionName);
												pdf.setDefectLocation(dl);
												// 责任工序
												int defectProcedureId = job.optInt("DEFECTPROCEDUREID");
												String defectProcedureCode = job.optString("DefectProcedureCode");
												String defectProcedureName = job.optString("DEFECTPROCEDURECODE");
												ResponsibilityProcedure rp = new ResponsibilityProcedure();
												rp.setDutyProcedureId(defectProcedureId);
												rp.setDutyProcedureCode(defectProcedureCode);
												rp.setDutyProcedureName(defectProcedureName);
												pdf.setResponsibilityProcedure(rp);
												// 缺陷扣分
												DefectDeduction defectDeduction = new DefectDeduction();
												// The deduction is stored as the text of a double,
												// so 2 becomes "2.0"; a missing key gives "NaN".
												defectDeduction.setDefectDeductionNum(String.valueOf(job.optDouble("DEFECTDEDUCTIONNUM")));
												pdf.setDefectDeduction(defectDeduction);
												String specialDefect = job.optString("SPECIALDEFECT");
												// Only "0" clears the special flag; any other text,
												// including "", sets it.
												if (specialDefect.equals("0")) {
													pdf.setSpecialDefectFlag(false);
												} else {
													pdf.setSpecialDefectFlag(true);
												}
												// 工号
												int defectUserId = job.optInt("DEFECTUSERID");
												String defectUserCode = job.optString("DEFECTUSERCODE");
												String defectUserName = job.optString("DEFECTUSERNAME");
												int ProductionDataId = job.optInt("DEFECTPRODUCTIONDATAID");
												// Only defects with a positive responsible procedure
												// keep the production data id, and SaveRunnable
												// makes the same split when it sends them.
												if (defectProcedureId > 0) {
													WorkNo wn = new WorkNo();
													wn.setUserId(defectUserId);
													wn.setUserCode(defectUserCode);
													wn.setUserName(defectUserName);
													wn.setProductionDataId(ProductionDataId);
													pdf.setWorkno(wn);
												} else {
													WorkNo wn = new WorkNo();
													wn.setUserId(defectUserId);
													wn.setUserCode(defectUserCode);
													wn.setUserName(defectUserName);
													pdf.setWorkno(wn);
												}
												int jobs = job.optInt("JOBS");
												String jobsText = job.optString("JOBSTEXT");
												WorkType wt = new WorkType();
												wt.setJobsID(jobs);
												wt.setJobsName(jobsText);
												pdf.setWorkType(wt);
												// 罚款值
												int defectFineId = job.optInt("DEFECTFINEID");
												String defectFinesValue = job.optString("DEFECTFINEVALUE");
												DefectFines df = new DefectFines();
												df.setDefectFinesId(defectFineId);
												df.setDefectFinesName(defectFinesValue);
												pdf.setDefectFines(df);
												// 扣分时间
												String checkTime = job.optString("CHECKTIME");
												pdf.setCreateTime(checkTime);

												productBugList.add(pdf);
											}
											// The adapter is built here but attached through
											// runOnUiThread, since the list view may only be
											// changed on the main thread.
											mAdapter = new SwipeAdapter(FinishedProductRegistrationActivity.this, mListView.getRightViewWidth(), ServerAddress_ip,ServerAddress_duankou,accountCode,checkCollectModify_userCode,password,sessionkey,productBugList);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
												    mListView.setAdapter(mAdapter);
												}
											});
										}
									}
								}
							}
						} else {
							// With no procedure rows, the barcode is checked once more at
							// BAR_CODE_VALID, this time reading BarCodeTable from a Result object.
							JSONObject jsonObject10 = new JSONObject();
							jsonObject10.put("accountCode", accountCode);
							jsonObject10.put("userCode", checkCollectModify_userCode);
							jsonObject10.put("userPassword", password);
							jsonObject10.put("sessionKey", sessionkey);
							jsonObject10.put("procedureID", proId);
							jsonObject10.put("barcode", barcode);
							client = new WebClient();
							String result10 = client.doPost("http://"+ ServerAddress_ip + ":"+ ServerAddress_duankou + Constants.BAR_CODE_VALID,jsonObject10.toString(), "application/json");
							JSONObject jsonResponse10 = new JSONObject(result10);
							JSONObject jsonObject11 = jsonResponse10.getJSONObject("d");
							int status2 = jsonObject11.getInt("Status");
							String message2 = jsonObject11.getString("Message");
							if (status2 != 0) {
								Message m = new Message();
								m.what = 0;
								Bundle b = new Bundle();
								b.putInt("status", status2);
								b.putString("errorMsg", message2);
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							}else{
								String result11 = jsonObject11.getString("Result");
								JSONObject resultObjBarCodeTable = new JSONObject(result11);
								JSONArray resultArray10 = (JSONArray) resultObjBarCodeTable.opt("BarCodeTable");
								JSONObject resultObj10 = (JSONObject) resultArray10.get(0);
								String outErrMsg10 = resultObj10.getString("out_errMsg");
								String missFlag10 = resultObj10.optString("out_missFlag");
								// A non-empty out_errMsg ends the lookup as above: missFlag "0"
								// gives an alert, and any other flag opens the missing-scan
								// screen.
								if (!TextUtils.isEmpty(outErrMsg10)) {
									produceCodeIsValid = false;
									if (missFlag10.equals("0")) {			
										Message m = new Message();
										Bundle b = new Bundle();
										b.putInt("status", status2);
										b.putString("errorMsg", outErrMsg10);
										m.what = 0;
										m.setData(b);
										exceptionHandler.sendMessage(m);
										return;
									} else {
										Message m1 = new Message();
										Bundle b1 = new Bundle();
										b1.putString("errmsg", outErrMsg10);
										b1.putString("flag", missFlag10);
										m1.what = 6;
										m1.setData(b1);
										exceptionHandler.sendMessage(m1);
										return;
									}
								}
							}
						}
			
						// 获取相应的商品等级
						WebClient client1 = new WebClient();
						JSONObject jsonObject31 = new JSONObject();
						jsonObject31.put("accountCode", accountCode);
						jsonObject31.put("userCode", checkCollectModify_userCode);
						jsonObject31.put("userPassword", password);
						jsonObject31.put("sessionKey", sessionkey);
						String result31 = client1.doPost("http://" + ServerAddress_ip + ":"
								+ ServerAddress_duankou + Constants.GET_GOODS_GRADE,
								jsonObject31.toString(), "application/json");
						JSONObject jsonObject32 = new JSONObject(result31);
						JSONObject result31obj = jsonObject32.getJSONObject("d");
						int status31 = result31obj.getInt("Status");
						String message31 = result31obj.getString("Message");
						if (status31 == 0) {
							String result31Result = result31obj.getString("Result");
							JSONArray resultArray31 = new JSONArray(result31Result);
							listProductClassify = new ArrayList<ProductClassifyInfo>();
							for (int i1 = 0; i1 < resultArray31.length(); i1++) {
								// Each parsed entry also overwrites the static classifyInfo.
								classifyInfo = new ProductClassifyInfo();
								JSONObject jsonObject33 = (JSONObject) resultArray31.get(i1);
								classifyInfo.setGoodsLevelTypeID((int) jsonObject33.getDouble("GOODSLEVELTYPEID"));
								classifyInfo.setDefectFlagName(jsonObject33.getString("DEFECTFLAGNAME"));
								classifyInfo.setDefectFlagId(jsonObject33.getInt("DEFECTFLAGID"));
								listProductClassify.add(i1, classifyInfo);
							}
							Message m = new Message();
							m.what = 1;
							Bundle b = new Bundle();
							// 保存服务器数据
							b.putSerializable("productbuglist",(Serializable) productBugList);
							b.putSerializable("productclassifylist",(Serializable) listProductClassify);
							m.setData(b);
							handler.sendMessage(m);
							return;
						} else {
							Message m = new Message();
							m.what = 0;
							Bundle b = new Bundle();
							b.putInt("status", status31);
							b.putString("errorMsg", message31);
							m.setData(b);
							exceptionHandler.sendMessage(m);
						}
					} else {
						// A non-zero Status from the procedure lookup shows its Message in an
						// alert through ExceptionHandler what 0.
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putInt("status", status);
						b.putString("errorMsg", msg);
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including missing keys and parse errors, is reported as what
					// 2, which clears and unlocks the barcode, defect and location fields.
					Message m = new Message();
					m.what = 2; //网络连接异常
					Bundle b4 = new Bundle();
					b4.putString("message", "网络连接异常");
					m.setData(b4);
					exceptionHandler.sendMessage(m);
				}
				return;
			}
		}
	}

	// 禁止字库大小改变
	@Override
	public Resources getResources() {
		// Each call resets the configuration to defaults, including fontScale, so the system font
		// size setting does not change the text size here. Other configuration fields are reset as
		// well.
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
	 * Holds the activity only through a weak reference, so a message still queued after the screen
	 * closes does not keep the activity in memory.
	 */
	static class ExceptionHandler extends Handler {

		/**
		 * Raw WeakReference, so get() must be cast back to FinishedProductRegistrationActivity
		 * before use.
		 */
		private final WeakReference mActivity;   			 
        public ExceptionHandler(FinishedProductRegistrationActivity activity) {	 mActivity = new WeakReference(activity);	 }		 
        
        @Override
        public void handleMessage(Message msg)
        {  
            super.handleMessage(msg);
            FinishedProductRegistrationActivity activity = (FinishedProductRegistrationActivity) mActivity.get();
            // 界面已被回收时不再处理
            if (activity == null) return;
            // what codes 0 to 7 are handled. Any other code is silently ignored, and in that case
            // the progress dialog stays open and mHandler keeps running.
            switch (msg.what) {
                // Reads "status" and "errorMsg". Case 3 reads the same kind of alert data under
                // "message", so senders must use the key that matches the code.
                case 0:// 异常   
           		ProcessDialogUtils.closeProgressDilog();
                // Sent by BarcodeRunnable for rejected barcodes. The fields stay as they are, and
                // the three inputs go to the alert helper together with the status and message.
                Bundle data = msg.getData();
                int status = data.getInt("status");
                String errorMsg=data.getString("errorMsg");
                CommonUtil.setDefault(2,activity.getApplicationContext());
                CommonUtil.showBarCodeAlertDialog(status, errorMsg, activity, activity.barcode, activity.bugnotxt, activity.loctxt);
                // Every handled branch clears mHandler's pending work and quits its looper, so no
                // further queued request results reach this screen after one answer arrives.
                if(activity.mHandler !=null) {
                	activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}             
                break;
                case 1:// 成功
				   // Sent by UserRunnable when the work number request throws; the text arrives
				   // under "message".
				   ProcessDialogUtils.closeProgressDilog();
				    Bundle success = msg.getData();
                    String str = success.getString("message");

                    CommonUtil.setDefault(2,activity);
                    CustomToast.showToast(activity.getApplicationContext(), str, 2000);
                   // Fields are reset for a new entry only when collectType is 1. Otherwise the
                   // toast is the only feedback and every field keeps its text.
                   if(activity.collectType==1){
                	   activity.worknoEdt.setEnabled(true);
					   activity.worknoEdt.setText("");
					   activity.worknoEdt.setFocusable(true);
					   activity.worknoEdt.setFocusableInTouchMode(true);
					   activity.worknoEdt.requestFocus();
					   activity.worknoEdt.findFocus();
					   // setFilters replaces every filter already on the field. The filter below
					   // rejects any single insertion longer than 20 characters in one piece, for
					   // example a 25 character paste. Typing one character at a time always
					   // passes, so this does not cap the total length.
					   activity.worknoEdt.setFilters(new InputFilter[] {
							   new InputFilter()
							   {
								   @Override
								   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
								   {                                                                                               // 返回null表示接收输入的字符
									   // Empty source means a deletion. Letting it through keeps
									   // backspace working.
									   if (TextUtils.isEmpty(source)) return null;                 
									   // 返回空字符""表示不接受输入的字符
									   if (source.length() > 20) return "";                                                                    return null;
								   }
							   }});
					   // Unlike the other fields, the barcode is re-enabled here but not cleared,
					   // and focus goes to worknoEdt.
					   activity.barcode.setEnabled(true);
					   activity.barcode.setFocusable(true);
					   activity.barcode.setFocusableInTouchMode(true);
					   activity.barcode.setFilters(new InputFilter[] {
							   new InputFilter()
							   {
								   @Override
								   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
								   {                                                                                               // 返回null表示接收输入的字符
									   if (TextUtils.isEmpty(source)) return null;                 
									   // 返回空字符""表示不接受输入的字符   
									   if (source.length() > 20) return "";                                                                    return null;
								   }
							   } });
					   // Runs after setFilters, so the barcode keeps whatever limit this call
					   // applies on top of the 20 character chunk filter.
					   CommonUtil.BarcodeMaxLength(activity.barcode,50);
					   activity.bugnotxt.setEnabled(true);
					   activity.bugnotxt.setText("");
					   activity.bugnotxt.setFocusable(true);
					   activity.bugnotxt.setFocusableInTouchMode(true);
					   activity.bugnotxt.setFilters(new InputFilter[] {
							   new InputFilter()
							   {
								   @Override
								   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
								   {                                                                                               // 返回null表示接收输入的字符
									   if (TextUtils.isEmpty(source)) return null;                 
									   // 返回空字符""表示不接受输入的字符   
									   if (source.length() > 20) return "";                                                                    return null;
								   }
							   } });
					   activity.loctxt.setEnabled(true);
					   activity.loctxt.setText("");
					   activity.loctxt.setFocusable(true);
					   activity.loctxt.setFocusableInTouchMode(true);
					   activity.loctxt.setFilters(new InputFilter[] {
							   new InputFilter()
							   {
								   @Override
								   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
								   {                                                                                               // 返回null表示接收输入的字符
									   if (TextUtils.isEmpty(source)) return null;                 
									   // 返回空字符""表示不接受输入的字符  
									   if (source.length() > 20) return "";                                                                    return null;
								   }
							   } });
                   }               
                if(activity.mHandler !=null) {
                	activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}   
                break;
                case 2:// 显示错误
            	 // Sent by BarcodeRunnable for PROCEDUREID -1 and for any exception during the
            	 // lookup.
            	 ProcessDialogUtils.closeProgressDilog();
            	// In this branch the looper is stopped before the message is read, unlike cases 0,
            	// 1 and 3. The order does not affect the UI work that follows.
            	if(activity.mHandler !=null) {
            		activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}   
				   Bundle showerror =  msg.getData();
	                String state = showerror.getString("message");
	                CommonUtil.setDefault(2,activity.getApplicationContext());
	                CustomToast.showToast(activity.getApplicationContext(), state, 2000);  
	               
	                // Clears the barcode, defect and location fields and moves focus to the
	                // barcode so the next item can be scanned at once.
	                activity.barcode.setEnabled(true);
	                activity.barcode.setText("");
	                activity.barcode.setFocusable(true);
	                activity.barcode.setFocusableInTouchMode(true);
	                activity.barcode.requestFocus();
	                activity.barcode.findFocus();
	                activity.barcode.setFilters(new InputFilter[] { 
	                        new InputFilter()
	                        {
	                            @Override
	                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	                            {
	                                    // 返回null表示接收输入的字符
	                                    if (TextUtils.isEmpty(source)) return null;                 
	                                    // 返回空字符""表示不接受输入的字符   
	                                    if (source.length() > 20) return "";
	                                          return null;
	                            }
	                        } });
	                CommonUtil.BarcodeMaxLength(activity.barcode,50);
	                
	                activity.bugnotxt.setEnabled(true);
	                activity.bugnotxt.setText("");
	                activity.bugnotxt.setFocusable(true);
	                activity.bugnotxt.setFocusableInTouchMode(true);
	                activity.bugnotxt.setFilters(new InputFilter[] { 
	                        new InputFilter()
	                        {
	                            @Override
	                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	                            {
	                                    // 返回null表示接收输入的字符
	                                    if (TextUtils.isEmpty(source)) return null;                 
	                                    // 返回空字符""表示不接受输入的字符  
	                                    if (source.length() > 20) return "";
	                                          return null;
	                            }
	                        } });
	                
	                activity.loctxt.setEnabled(true);
	                activity.loctxt.setText("");
	                activity.loctxt.setFocusable(true);
	                activity.loctxt.setFocusableInTouchMode(true);
	                activity.loctxt.setFilters(new InputFilter[] { 
	                        new InputFilter()
	                        {
	                            @Override
	                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	                            {
	                                    // 返回null表示接收输入的字符
	                                    if (TextUtils.isEmpty(source)) return null;                 
	                                    // 返回空字符""表示不接受输入的字符   
	                                    if (source.length() > 20) return "";
	                                          return null;
	                            }
	                        } });
				   
                break;
              // Blocking outcome: the save button is hidden and the defect button disabled.
              // Nothing in this handler turns them back on, so the screen stays locked for saving
              // afterwards.
              case 3:
                ProcessDialogUtils.closeProgressDilog();
                Bundle error = msg.getData();
                int errorStatus = error.getInt("status");
                String errMsg = error.getString("message");
                //保存
                activity.save.setVisibility(View.GONE);
                //记次品
                activity.recordBug.setEnabled(false);
                CommonUtil.setDefault(2,activity.getApplicationContext());
                CommonUtil.showBarCodeAlertDialog(errorStatus, errMsg,activity, activity.barcode, activity.bugnotxt, activity.loctxt);
                if(activity.mHandler !=null) {
                	activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}
                break;
              case 4:// 失败
            	// Failure keeps every field's text and only moves focus to bugnotxt, so the defect
            	// number can be corrected and sent again.
            	if(activity.mHandler !=null) {
            		activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}
                ProcessDialogUtils.closeProgressDilog();
				// Sent by bugnoRunnable when its request throws. The text is read under "message",
				// falling back to "errmsg".
				Bundle fail = msg.getData();
                String objresult = fail.getString("message", fail.getString("errmsg"));
                CommonUtil.setDefault(2,activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(), objresult,2000);
				activity.bugnotxt.setFocusable(true);
				activity.bugnotxt.requestFocus();
				break;
              // Shows the message and nothing else. Field contents and enabled states are left as
              // they were.
              case 5:
            	// Sent by ReworkProcedureRunnable when its request throws.
            	if(activity.mHandler !=null) {
            		activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}   
                ProcessDialogUtils.closeProgressDilog();
				Bundle postError = msg.getData();
                String result = postError.getString("message");
                CommonUtil.setDefault(2,activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(), result,2000);	    
				break;
              case 6:// 跳转漏扫页面
              // Sent by BarcodeRunnable when out_missFlag is anything other than "0".
              if(activity.mHandler !=null) {
            		activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}   
               ProcessDialogUtils.closeProgressDilog();
 				Bundle missingError = msg.getData();
                 String errmsg=missingError.getString("errmsg");             
                 String flag=missingError.getString("flag");
                 // Passes the server's "errmsg" and "flag" to MissingScanActivity under the keys
                 // "msg" and "missingFlag". Those are the keys that screen reads.
                 Intent intent=new Intent();
                 Bundle bundle=new Bundle();
                 bundle.putString("msg", errmsg);
                 bundle.putString("missingFlag", flag);
                 intent.putExtras(bundle);
                 intent.setClass(activity, MissingScanActivity.class);
                 // Request code 101 identifies this launch when the result comes back to the
                 // activity.
                 activity.startActivityForResult(intent, 101);
 				break;
              case 7:// 重复登记
              ProcessDialogUtils.closeProgressDilog();
              if(activity.mHandler !=null) {
            		activity.mHandler.removeCallbacksAndMessages(null);
                	activity.mHandler.getLooper().quit();
        		}   
				Bundle repetation = msg.getData();
                String repetationerror = repetation.getString("message");
                CommonUtil.setDefault(2,activity.getApplicationContext());
                // The repeat dialog is shown before the fields are cleared, so it still relates to
                // the barcode that was just entered.
                CommonUtil.showRepeatDialog(repetationerror, activity);
                
                
                // Same reset as case 2: barcode, defect and location are cleared and focus returns
                // to the barcode.
                activity.barcode.setEnabled(true);
                activity.barcode.setText("");
                activity.barcode.setFocusable(true);
                activity.barcode.setFocusableInTouchMode(true);
                activity.barcode.requestFocus();
                activity.barcode.findFocus();
                activity.barcode.setFilters(new InputFilter[] { 
                        new InputFilter()
                        {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                            {                                                                                               // 返回null表示接收输入的字符
                                    if (TextUtils.isEmpty(source)) return null;                 
                                    // 返回空字符""表示不接受输入的字符   
                                    if (source.length() > 20) return "";
                                          return null;
                            }
                        } });
                CommonUtil.BarcodeMaxLength(activity.barcode,50);
                
                activity.bugnotxt.setEnabled(true);
                activity.bugnotxt.setText("");
                activity.bugnotxt.setFocusable(true);
                activity.bugnotxt.setFocusableInTouchMode(true);
                activity.bugnotxt.setFilters(new InputFilter[] { 
                        new InputFilter()
                        {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                            {                                                                                               // 返回null表示接收输入的字符
                                    if (TextUtils.isEmpty(source)) return null;                 
                                    // 返回空字符""表示不接受输入的字符   
                                    if (source.length() > 20) return "";
                                          return null;
                            }
                        } });
                activity.loctxt.setEnabled(true);
                activity.loctxt.setText("");
                activity.loctxt.setFocusable(true);
                activity.loctxt.setFocusableInTouchMode(true);
                activity.loctxt.setFilters(new InputFilter[] { 
                        new InputFilter()
                        {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                            {                                                                                               // 返回null表示接收输入的字符
                                    if (TextUtils.isEmpty(source)) return null;                 
                                    // 返回空字符""表示不接受输入的字符
                                    if (source.length() > 20) return "";
                                          return null;
                            }
                        } });
				 break;
               
            } 
        }    
	}
	/**
	 * Static nested handler that holds the activity only through a WeakReference, so queued
	 * messages do not keep a finished screen alive. Message codes: 0 work-number check, 1 product
	 * data loaded, 2 classification list, 3 rework procedures, 4 save result, 6 defect code check,
	 * 7 defect location check.
	 */
	static class ResultHandler extends Handler {
        private final WeakReference mActivity;

        public ResultHandler(FinishedProductRegistrationActivity activity) {
        	  mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	FinishedProductRegistrationActivity activity = (FinishedProductRegistrationActivity) mActivity.get();
        	// 此处可以更新UI
			switch (msg.what) {
			case 0:
					// Answer to UserRunnable, carried under "result".
					String rest = msg.getData().getString("result");
					ProcessDialogUtils.closeProgressDilog();
					try {						
						JSONObject jsonObject = new JSONObject(rest);
						JSONObject jo = jsonObject.getJSONObject("d");
						int Status = jo.getInt("Status");
						String Message = jo.getString("Message");
						String Result = jo.getString("Result");
						if (Status == 0) {
							JSONObject JsonData = new JSONObject(Result);
							String checkUserResult = JsonData.optString("ErrMsg");
							// Success is the ErrMsg text "null". A missing ErrMsg gives "" and
							// goes to the else branch, which reports the work number as rejected
							// and unlocks the input fields.
							if (checkUserResult.equals("null")) {
								 // The server's UserID, UserCode and UserName become the worker
								 // data that the barcode lookup copies into productionInfo and
								 // that the save sends.
								 String UserID = JsonData.getString("UserID");
								 String UserCode = JsonData.getString("UserCode");
								 String UserName = JsonData.getString("UserName");
								activity.userID = UserID;
								activity.worknouserCode = UserCode;
								activity.workNoName = UserName;
								activity.worknovalid=true;
								activity.barcode.setEnabled(true);
								activity.barcode.setFocusable(true);
								activity.barcode.setFocusableInTouchMode(true);
								activity.barcode.requestFocus();
								activity.barcode.findFocus();

								// Returning null from filter accepts input unchanged. setFilters
								// replaces the whole filter array, which lifts any earlier filter
								// on the field.
								activity.barcode.setFilters(new InputFilter[]{
										new InputFilter() {
											@Override
											public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
												return null;
											}
										}
								});
								// Comes after setFilters so that setFilters cannot overwrite what
								// this call applies.
								CommonUtil.BarcodeMaxLength(activity.barcode,50);
								// Only collect type 1 also unlocks the defect code, location and
								// memo fields.
								if(activity.collectType==1){
									activity.bugnotxt.setEnabled(true);
									activity.bugnotxt.setFocusable(true);
									activity.bugnotxt.setFocusableInTouchMode(true);
									activity.bugnotxt.setFilters(new InputFilter[]{
											new InputFilter() {
												@Override
												public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
													return null;
												}
											}
									});
									activity.loctxt.setEnabled(true);
									activity.loctxt.setFocusable(true);
									activity.loctxt.setFocusableInTouchMode(true);
									activity.loctxt.setFilters(new InputFilter[]{
											new InputFilter() {
												@Override
												public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
													return null;
												}
											}
									});
									activity.memoEdt.setEnabled(true);
									activity.memoEdt.setFocusable(true);
									activity.memoEdt.setFocusableInTouchMode(true);
									activity.memoEdt.setFilters(new InputFilter[]{
											new InputFilter() {
												@Override
												public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
													return null;
												}
											}
									});
				                }
								// removeCallbacksAndMessages(null) drops every pending message,
								// and quit() stops mHandler's looper. That looper must be one that
								// may quit, because the main looper throws when asked to. The same
								// pair closes every finished request below.
								if(activity.mHandler!=null){	
						          activity.mHandler.removeCallbacksAndMessages(null);
						          activity.mHandler.getLooper().quit();
								}
							} else {
								if(activity.mHandler!=null){	
						          activity.mHandler.removeCallbacksAndMessages(null);
						          activity.mHandler.getLooper().quit();
								}
								// rejectWorkNo shows the alert and unlocks the fields, and the
								// user data from the reply is still stored.
								activity.rejectWorkNo(Status, checkUserResult);
								String UserID = JsonData.getString("UserID");
								String UserCode = JsonData.getString("UserCode");
								String UserName = JsonData.getString("UserName");
								activity.userID = UserID;
								activity.worknouserCode = UserCode;
								activity.workNoName = UserName;
								activity.worknovalid=false;
							}
						}else{
							if(activity.mHandler!=null){	
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
							// With a non-zero Status, the user data is read from "d" itself rather
							// than from Result.
							activity.rejectWorkNo(Status, Message);
							String UserID = jo.getString("UserID");
							String UserCode = jo.getString("UserCode");
							String UserName = jo.getString("UserName");
							activity. userID = UserID;
							activity.worknouserCode = UserCode;
							activity.workNoName = UserName;
							activity.worknovalid=false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;

			// Product data comes from the bundle as Serializable lists. productionInfo must
			// already be set, because it is dereferenced before the null check further down.
			case 1:
				// Answer to BarcodeRunnable.
				ProcessDialogUtils.closeProgressDilog();
				if(activity.mHandler!=null){	
		          activity.mHandler.removeCallbacksAndMessages(null);
		          activity.mHandler.getLooper().quit();
				}
				Bundle b1 = msg.getData();
				activity.listProductClassify=(List<ProductClassifyInfo>) b1.getSerializable("productclassifylist");
				activity.productNumber.setText(activity.productionInfo.getBarCode());
				activity.productCode.setText(activity.productionInfo.getGoodsCode());
				String trademarkName=activity.productionInfo.getTrademarkName();
				// A trademark that arrives as the text "null" is shown as empty.
				if(trademarkName.equals("null")){
					activity.trademarkNameTxt.setText("");
				}else{
					activity.trademarkNameTxt.setText(trademarkName);
				}
				activity.refineEdt.setText(activity.refireName);
				activity.repairEdt.setText(activity.specialRepairFlagName);
				activity.tvLeak.setText(activity.productionInfo.getLeak());
				activity.tvProcedureName.setText(activity.productionInfo.getProcedureName());
				activity.tvInternalLeak.setText(activity.productionInfo.getInternalLeak());
				activity.tvPassBall.setText(activity.productionInfo.getPassBall());
				// The barcode field is emptied and refocused for the next product, while the
				// product data above stays on screen.
				activity.barcode.setEnabled(true);
				activity.barcode.setText("");
				activity.barcode.setFocusable(true);
				activity.barcode.setFocusableInTouchMode(true);
				activity.barcode.requestFocus();
				activity.barcode.findFocus();

				activity.barcode.setFilters(new InputFilter[]{
						new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}
				});
				CommonUtil.BarcodeMaxLength(activity.barcode,50);
				activity.bugnotxt.setEnabled(true);
				activity.bugnotxt.setText("");
				activity.bugnotxt.setFocusable(true);
				activity.bugnotxt.setFocusableInTouchMode(true);
				activity.bugnotxt.setFilters(new InputFilter[]{
						new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}
				});
				activity.loctxt.setEnabled(true);
				activity.loctxt.setText("");
				activity.loctxt.setFocusable(true);
				activity.loctxt.setFocusableInTouchMode(true);
				activity.loctxt.setFilters(new InputFilter[]{
						new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}
				});
				activity.adapterProductClassify= new ProductClassifyAdapter(activity.listProductClassify, activity);
				activity.classifySpin.setAdapter(activity.adapterProductClassify);
				activity.classifySpin.setPrompt("请选择产品分级");
				// getProductClassifyIndex turns the product's level type into a spinner position.
				// The selection then reaches the classify listener, which may request rework
				// procedures.
				if (activity.productionInfo != null) {
					int position = CommonUtil.getProductClassifyIndex(
							activity.productionInfo.getGoodsLevelTypeId(),
							activity.listProductClassify);
					activity.classifySpin.setSelection(position);
					activity.classifySpin.setEnabled(true);
				}
				// The adapter, the delete callback and the save-button count all share this list.
				activity.productBugList = (List<ProductDefectInfo>) b1.getSerializable("productbuglist");
		    	activity.mAdapter = new SwipeAdapter(activity,activity.mListView.getRightViewWidth(),
		    			activity.ServerAddress_ip,activity.ServerAddress_duankou,
		    			activity.accountCode,checkCollectModify_userCode,activity.password,activity.sessionkey, activity.productBugList);
		    	activity.mListView.setAdapter(activity.mAdapter);
		        // The label counts server and local defects together; for example, two server
		        // defects give "保存(2)".
		        activity.save.setText("保存("+ activity.productBugList.size()+")");
				activity.memoEdt.setText(activity.productionInfo.getRemarks());
                // Swipe-delete removes the defect and deletes its local image files, then
                // refreshes the count, e.g. "保存(3)" becomes "保存(2)".
                activity.mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v, int position) {
            	    	ProductDefectInfo productDefectInfo = activity.productBugList.get(position);
            	      	activity.productBugList.remove(productDefectInfo);
            			List<ImagePath> imagepathlist = productDefectInfo.getDefectImgPath();
            			for (ImagePath  imagepth : imagepathlist) {
							 String localpath = imagepth.getLocalPath();
							 File f = new File(localpath);
							 if(f.exists()){
								 f.delete();
							 }
						}
            			activity.mAdapter.notifyDataSetChanged();
            		    activity.save.setText("保存("+ activity.productBugList.size()+")");
                    }
                });
				break;
			case 2:
				 try {						
		   		      // Classification list under "result". It rebuilds the list and the adapter,
		   		      // and preselects the product's level when productionInfo exists.
		   		      String rest2 = msg.getData().getString("result");
		   		      JSONObject jsonObject = new JSONObject(rest2);
		   		      JSONObject jo = jsonObject.getJSONObject("d");
		   		      int Status = jo.getInt("Status");
		   		      String Message = jo.getString("Message");
		   		    if (Status == 0) {
		   		    	String Result1 = jo.getString("Result");
		   		    	JSONArray jsonArray = new JSONArray(Result1);
		   		      	activity.listProductClassify= new ArrayList<ProductClassifyInfo>();
    		 			for (int i = 0; i < jsonArray.length(); i++) {
							// classifyInfo is static and is left pointing at the last parsed
							// entry; case 3 reads its level id.
							classifyInfo=new ProductClassifyInfo();
			 				JSONObject jsonobj = (JSONObject) jsonArray.get(i);	
			 				// The level id arrives as a number and is truncated, e.g. 6.0 becomes
			 				// 6.
			 				classifyInfo.setGoodsLevelTypeID((int)jsonobj.getDouble("GOODSLEVELTYPEID"));
			 				classifyInfo.setDefectFlagName(jsonobj.getString("DEFECTFLAGNAME"));
			 				classifyInfo.setDefectFlagId(jsonobj.getInt("DEFECTFLAGID"));
			    			activity.listProductClassify.add(i,classifyInfo);
			 			}
		    			activity.adapterProductClassify= new ProductClassifyAdapter(activity.listProductClassify, activity);
		    			activity.classifySpin.setAdapter(activity.adapterProductClassify);
		    			activity.classifySpin.setPrompt("请选择产品分级");
	    			if (activity.productionInfo != null) {
						int position = CommonUtil.getProductClassifyIndex(
								activity.productionInfo.getGoodsLevelTypeId(),
								activity.listProductClassify);
						activity.classifySpin.setSelection(position);
					}
				if(activity.mHandler!=null){
		          activity.mHandler.removeCallbacksAndMessages(null);
		          activity.mHandler.getLooper().quit();
				}
			}else{
				if(activity.mHandler!=null){
		          activity.mHandler.removeCallbacksAndMessages(null);
		          activity.mHandler.getLooper().quit();
				}
			  CommonUtil.setDefault(2,activity.getApplicationContext());
		      CommonUtil.showAlertDialog(Status, Message,activity);
			}
   		   } catch (Exception e) {
   			e.printStackTrace();
   			} 	
			break;
			// Rework procedures are filtered by the level in the static classifyInfo. Level 6
			// keeps only names containing 重烧, level 16 keeps only 冷补, and every other level gets
			// an empty list.
			case 3:
				try {
   		      // Answer to ReworkProcedureRunnable.
   		      String rest3 = msg.getData().getString("result");
   		      JSONObject jsonObject = new JSONObject(rest3);
   		      JSONObject jo = jsonObject.getJSONObject("d");
   		      int Status = jo.getInt("Status");
   		      String Message = jo.getString("Message");
		    if (Status == 0) {
    		 String result_rw = jo.getString("Result");
    		 JSONArray jsonArray_rw = new JSONArray(result_rw);
    		 activity.listReWorkProcedure= new ArrayList<ReworkProcedureInfo>();
    		 // classifyInfo is the static field, last written by the classify listener or by a
    		 // list parse.
    		 int GoodsLevelTypeID = classifyInfo.getGoodsLevelTypeID();
 			for (int i = 0; i < jsonArray_rw.length(); i++) {
 				
 				ReworkProcedureInfo reworkProcedureInfo = new ReworkProcedureInfo();
 				JSONObject jsonobj = (JSONObject) jsonArray_rw.get(i);	
 				// The id is stored as the text of a double, e.g. 12 becomes "12.0". That is why
 				// the comparison further down parses it back with Double.parseDouble before
 				// casting to int.
 				reworkProcedureInfo.setReworkProcedureID(String.valueOf(jsonobj.getDouble("REWORKPROCEDUREID")));
 				reworkProcedureInfo.setReworkProcedureName(jsonobj.getString("REWORKPROCEDURENAME"));
 				
 				// 分级 6 只保留重烧工序，分级 16 只保留冷补工序
 				if(GoodsLevelTypeID==6){
 				   if(jsonobj.getString("REWORKPROCEDURENAME").contains("重烧"))
 				   {
 					   activity.listReWorkProcedure.add(reworkProcedureInfo);
 				   }
 				}
 				if(GoodsLevelTypeID==16){
 				   if(jsonobj.getString("REWORKPROCEDURENAME").contains("冷补"))
 				   {
 					   activity.listReWorkProcedure.add(reworkProcedureInfo);
 				   }
 				}
 			
 			}
    		 activity.adapterReWorkProcedure= new ReworkProcedureSpinnerAdapter(activity,activity.listReWorkProcedure);
    		 activity.gotoSpin.setPrompt("请选择跳转工序");
    		 activity.gotoSpin.setAdapter(activity.adapterReWorkProcedure);
    		 // Falls back to the first entry when nothing matches.
    		 int dIndex=0;
    		 if(GoodsLevelTypeID==6){
    			 if(activity.listReWorkProcedure!=null && activity.listReWorkProcedure.size()>0){
    				 // Takes the first two characters of GOODSMODELforCheck, so it needs at least
    				 // two of them; a shorter value makes substring throw, and the catch below
    				 // only logs it. A "CT" prefix preselects the first 重烧接收 entry, any other
    				 // prefix the first 重烧交接 entry.
    				 String tempStr = activity.GOODSMODELforCheck.substring(0, 2);
    				 for (int i = 0; i < activity.listReWorkProcedure.size(); i++) {
    					 if("CT".equals(tempStr))
    					 {
    						if(activity.listReWorkProcedure.get(i).getReworkProcedureName().contains("重烧接收"))
    						{
    							dIndex=i;
    							break;
    						}
    					 }else{
    						if(activity.listReWorkProcedure.get(i).getReworkProcedureName().contains("重烧交接"))
    						{
    							dIndex=i;
    							break;
    						}
    					 }
    				 }
    			 }
    		 }else{
    			 // For other levels the product's current rework procedure is preselected, but
    			 // only when its id is positive.
    			 if (activity.productionInfo.getReworkProcedureId() > 0) {
    				 if (activity.listReWorkProcedure != null && activity.listReWorkProcedure.size() > 0) {
    					 for (int i = 0; i < activity.listReWorkProcedure.size(); i++) {
    						 int reworkProcedureID = (int) Double.parseDouble(activity.listReWorkProcedure.get(i).getReworkProcedureID());
    						 if (reworkProcedureID == activity.productionInfo.getReworkProcedureId()) {
    							 dIndex = i;
    							 break;
    						 }
    					 }
    				 }
    			 }
			}
 			activity.gotoSpin.setSelection(dIndex);
 			if(activity.mHandler!=null){
		          activity.mHandler.removeCallbacksAndMessages(null);
		          activity.mHandler.getLooper().quit();
				}
 			// For level 6 the spinner stays disabled, so the preselected procedure cannot be
 			// changed.
 			if(GoodsLevelTypeID!=6){
 				activity.gotoSpin.setEnabled(true);
 			}
			}else{
				if(activity.mHandler!=null){
		          activity.mHandler.removeCallbacksAndMessages(null);
		          activity.mHandler.getLooper().quit();
				}
			  CommonUtil.setDefault(2,activity.getApplicationContext());
			  CommonUtil.showAlertDialog(Status, Message,activity);
			}
   		   } catch (Exception e) {
   			e.printStackTrace();
   			}
				break;
				
			case 4:
				 // Answer to SaveRunnable.
				 String rest4 = msg.getData().getString("result");
				 ProcessDialogUtils.closeProgressDilog();
				 
				 // Stamped as "<millis>-<userCode>" before parsing, so it changes on every save
				 // response, whether the save succeeded or failed.
				 FinishedProductRegistrationActivity.repeatFlag = System.currentTimeMillis() +"-"+ checkCollectModify_userCode;				
				try {						
					JSONObject jsonObject = new JSONObject(rest4);
					JSONObject jo = jsonObject.getJSONObject("d");
					int Status = jo.getInt("Status");
					String Message = jo.getString("Message");
					// After any save response, collect type 1 must verify the work number again.
					activity.dryRepairFlag=false;
					if(activity.collectType==1){
					activity.worknovalid=false;
					}
					if (Status == 0) {
                     // Every "null" substring is removed and an empty remainder means success. For
                     // example "null" becomes "", but "nullX" leaves "X" and counts as an error.
                     String Result = jo.getString("Result").replace("null", "");
                     //根据Result判断后台是否有错误
                     if(Result.equals("")){
                    	// A clean Result clears the form. Every outcome below, success or not,
                    	// turns save back on, so another attempt is possible.
                    	activity.save.setEnabled(true);
                    	activity.deleteFlag = false;
						//更新成功，清空界面
						activity.originalGoodsLevelTypeId = 0;
						activity.productNumber.setText("");
				        activity.productCode.setText("");
						activity.defectflag=1;
						activity.refineEdt.setText("");
						activity.repairEdt.setText("");
						activity.tvLeak.setText("");
						activity.tvInternalLeak.setText("");
						activity.tvPassBall.setText("");
					    activity.bugnotxt.setText("");
					    activity.bugnametxt.setText("");
						activity.loctxt.setText("");
						activity.tvLocName.setText("");
						activity.tvProcedureName.setText("");
					    activity.memoEdt.setText("");
						activity.trademarkNameTxt.setText("");
                        // After a successful save, collect type 1 returns focus to the work number
                        // field; other types return it to the barcode field.
                        if(activity.collectType==1){
                        	activity.worknovalid=false;
                        	activity.worknoEdt.setEnabled(true);
							activity.worknoEdt.setText("");
							activity.worknoEdt.setFocusable(true);
							activity.worknoEdt.setFocusableInTouchMode(true);
							activity.worknoEdt.requestFocus();
							activity.worknoEdt.findFocus();
							
							activity.worknoEdt.setFilters(new InputFilter[]{
									new InputFilter() {
										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
											return null;
										}
									}
							});
				    	}else{
							activity.barcode.setEnabled(true);
							activity.barcode.setText("");
							activity.barcode.setFocusable(true);
							activity.barcode.setFocusableInTouchMode(true);
							activity.barcode.requestFocus();
							activity.barcode.findFocus();
							activity.barcode.setFilters(new InputFilter[]{
									new InputFilter() {
										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
											return null;
										}
									}
							});
						CommonUtil.BarcodeMaxLength(activity.barcode,50);
				    	}
						activity.footerdivider.setVisibility(View.GONE);
						CommonUtil.playSound(activity.getApplicationContext());
						CustomToast.showToast(activity.getApplicationContext(), "上传成功", 2000);
						if (activity.classifySpin.getSelectedItem() != null) {
							// Lists are emptied in place, so adapters that hold them see the empty
							// state after notifyDataSetChanged.
							activity.listProductClassify.removeAll(activity.listProductClassify);
							if(activity.adapterProductClassify!=null)
							activity.adapterProductClassify.notifyDataSetChanged();
							activity.classifySpin.setEnabled(false);
						}
						if (activity.gotoSpin.getSelectedItem() != null) {
							activity.listReWorkProcedure.clear();
							if(activity.adapterReWorkProcedure!=null)
								activity.adapterReWorkProcedure.notifyDataSetChanged();
							activity.gotoSpin.setEnabled(false);
						}
						// Local images of every saved defect are deleted before the list is
						// emptied; afterwards the button reads "保存(0)".
						if(activity.productBugList!=null&&activity.productBugList.size()>0){
							for (Iterator iterator = activity.productBugList.iterator(); iterator
									.hasNext();) {
								ProductDefectInfo productDefectInfo = (ProductDefectInfo) iterator
										.next();
								List<ImagePath> imagepathlist = productDefectInfo.getDefectImgPath();
								if(imagepathlist!=null){
									for (Iterator iterator2 = imagepathlist.iterator(); iterator2
											.hasNext();) {
										ImagePath imagePath = (ImagePath) iterator2.next();
										String localpath = imagePath.getLocalPath();
										File f = new File(localpath);
										if(f.exists()){
											f.delete();
										}
									}
								}
							}
							activity.productBugList.removeAll(activity.productBugList);
							activity.mAdapter.notifyDataSetChanged();
					           activity.save.setText("保存("+ activity.productBugList.size()+")");
						}
						if(activity.mHandler!=null){
				          activity.mHandler.removeCallbacksAndMessages(null);
				          activity.mHandler.getLooper().quit();
						}
                     }else{	
                    	 if(activity.mHandler!=null){
    				          activity.mHandler.removeCallbacksAndMessages(null);
    				          activity.mHandler.getLooper().quit();
                    	 }
                    	 activity.save.setEnabled(true);
						CommonUtil.setDefault(2,activity.getApplicationContext());
						CommonUtil.showSaveAlertDialog(Status, Result, activity,activity.worknoEdt,activity.barcode,activity.collectType);
					    }
                    }else if(Status == 2){
                    	activity.save.setEnabled(true);
                    	CommonUtil.setDefault(2,activity.getApplicationContext());
                    	CommonUtil.showSaveAlertDialog(Status, Message, activity,activity.worknoEdt,activity.barcode,activity.collectType);
                    	if(activity.mHandler!=null){
        				          activity.mHandler.removeCallbacksAndMessages(null);
        				          activity.mHandler.getLooper().quit();
                        	 }
                     }else{
						//上传失败		
						if(activity.mHandler!=null){
					          activity.mHandler.removeCallbacksAndMessages(null);
					          activity.mHandler.getLooper().quit();
						}
						activity.save.setEnabled(true);
						CommonUtil.setDefault(2,activity.getApplicationContext());
						CommonUtil.showSaveAlertDialog(Status, Message, activity,activity.worknoEdt,activity.barcode,activity.collectType);
					}
				} catch (JSONException e) {
					if(activity.mHandler!=null){
				          activity.mHandler.removeCallbacksAndMessages(null);
				          activity.mHandler.getLooper().quit();
					}
					e.printStackTrace();
   				}
				break;
		 
		// Defect code check. The opt* getters turn missing keys into 0 or "", so a missing Status
		// counts as success. Here ErrMsg must be "" to succeed, unlike the "null" text used in
		// case 0.
		case 6:{
			Bundle data = msg.getData();
			try {
			  String rest6 = data.getString("bugnoResult");
			  ProcessDialogUtils.closeProgressDilog();
			  JSONObject j = new JSONObject(rest6);
			  JSONObject jo = (JSONObject)j.opt("d");
			  int status = jo.optInt("Status");
			  String message = jo.optString("Message");
			  if(status == 0 ){
				  String result = jo.optString("Result");
				  JSONObject jre = new JSONObject(result);
				  String errmsg = jre.optString("ErrMsg");
				  if(errmsg.equals("")){
					   activity.defectnovalid=true;
				  	   activity.defectNo = new DefectNo();
					   activity.defectId = jre.optInt("DefectID");
					   activity.defectNo.setDefectId(activity.defectId);
					   activity.defectName = jre.optString("DefectName");
					   activity.defectNo.setDefectName(activity.defectName);
					   activity.defectNo.setDefectCode(activity.defectno);
					   activity.bugnametxt.setText(activity.defectName);
					   activity.loctxt.setFocusable(true);
					   activity.loctxt.requestFocus();
					   if(activity.mHandler!=null){
				          activity.mHandler.removeCallbacksAndMessages(null);
				          activity.mHandler.getLooper().quit();
						}
				  }else{
					  // Emptying bugnotxt runs its watcher, which clears defectnovalid as well.
					  activity.bugnotxt.setText("");
					  activity.bugnametxt.setText("");
					  activity.bugnotxt.setFocusable(true);
					  activity.bugnotxt.requestFocus();
					  CommonUtil.setDefault(2,activity.getApplicationContext());
					  CommonUtil.showAlertDialog(status, errmsg, activity);
					  if(activity.mHandler!=null){
				          activity.mHandler.removeCallbacksAndMessages(null);
				          activity.mHandler.getLooper().quit();
					  }
				  }
			  }else{
				  if(activity.mHandler!=null){
			          activity.mHandler.removeCallbacksAndMessages(null);
			          activity.mHandler.getLooper().quit();
				  }
				  CommonUtil.setDefault(2,activity.getApplicationContext());
				  CommonUtil.showAlertDialog(status, message, activity);
			  }
				} 
		      catch (Exception e) {
		    	  e.printStackTrace();
		    	  ProcessDialogUtils.closeProgressDilog();
		    	  if(activity.mHandler!=null){
			          activity.mHandler.removeCallbacksAndMessages(null);
			          activity.mHandler.getLooper().quit();
		    	  }
		    	  CommonUtil.setDefault(2,activity.getApplicationContext());
		    	  CustomToast.showToast(activity.getApplicationContext(), "json数据异常", 2000);
				}
			break;
		}
		  // Defect location check. The keyboard is hidden before the result is shown.
		  case 7:{
			  Bundle data_raw = msg.getData();
				try {
			     String temp = data_raw.getString("buglocResult");
			     ProcessDialogUtils.closeProgressDilog();
			     JSONObject j = new JSONObject(temp);
				 JSONObject jo = j.getJSONObject("d");
				 int status = jo.optInt("Status");
				 String message = jo.optString("Message");
				 activity.hintKb(activity.loctxt);
				 if(status==0){
				  String result2 = jo.optString("Result");
				  JSONObject jre = new JSONObject(result2);
				  String errmsg = jre.optString("ErrMsg");
				  // On success the position id, the code that was entered and the name are kept
				  // together in dl for the defect record.
				  if(errmsg.equals("")){
					   activity.defectlocationvalid = true;
					   int defectPositionId = jre.optInt("DefectPositionID");
					   String defectPositionName = jre.optString("DefectPositionName");
					   activity.dl = new DefectLocation();
					   activity.dl.setDefectPositionId(defectPositionId);
					   activity.dl.setDefectPositionCode(activity.defectLocation);
					   activity.dl.setDefectPositionName(defectPositionName);
					   if(activity.mHandler!=null){
				          activity.mHandler.removeCallbacksAndMessages(null);
				          activity.mHandler.getLooper().quit();
						}
					   activity.tvLocName.setText(defectPositionName);
				}else{
					    // On a rejected location the flag is cleared, so a location that was
					    // accepted earlier no longer counts.
					    activity.defectlocationvalid = false;
					    // Emptying loctxt also runs its watcher, which sets defectlocationvalid to
					    // false once more.
					    activity.loctxt.setText("");
					    activity.loctxt.setFocusable(true);
	                    activity.loctxt.requestFocus();
	                    activity.tvLocName.setText("");
	                    CommonUtil.setDefault(2,activity.getApplicationContext());
						CommonUtil.showAlertDialog(status, errmsg, activity);
						if(activity.mHandler!=null){
					          activity.mHandler.removeCallbacksAndMessages(null);
					          activity.mHandler.getLooper().quit();
							}
				  }
			  }else{
				  if(activity.mHandler!=null){
			          activity.mHandler.removeCallbacksAndMessages(null);
			          activity.mHandler.getLooper().quit();
					}
				  CommonUtil.setDefault(2,activity.getApplicationContext());
				  CommonUtil.showAlertDialog(status, message, activity);
			  }
				} 
		      catch (JSONException e) {
		    	  if(activity.mHandler!=null){
			          activity.mHandler.removeCallbacksAndMessages(null);
			          activity.mHandler.getLooper().quit();
					}
				  e.printStackTrace();
				}
			  break;
		  }
		  default:
			  break;
		 }
     }
}

	/**
	 * 获取成品返工工序线程
	 */
	private class ReworkProcedureRunnable implements Runnable {

		/** 请求参数json **/
		JSONObject jsonObject;

		public ReworkProcedureRunnable(JSONObject jsonObject) {
			super();
			this.jsonObject = jsonObject;
		}

		@Override
		public void run() {
			Message message = new Message();
			// Each run replaces the activity's shared client field, so the field holds whichever
			// request started last.
			client = new WebClient();
			Bundle data = new Bundle();
			String result = null;
			try {
				// The address is built from the ip and port fields as read at send time; if either
				// is null, the text "null" ends up in the URL.
				result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.GET_ENDPRODUCT_REWORK_PROCEDURE,
						jsonObject.toString(), "application/json");

				data.putString("result", result);
				// Success goes to the result handler as code 3, with the response text, possibly
				// null, under "result".
				message.what = 3;
				message.setData(data);
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				Message exceptionMessage = new Message();
				// Both kinds of failure go to ExceptionHandler what 5 and differ only in the text
				// under "message".
				exceptionMessage.what = 5;
				Bundle exceptionData = new Bundle();
				exceptionData.putString("message", "json数据异常");
				exceptionMessage.setData(exceptionData);
				exceptionHandler.sendMessage(exceptionMessage);
			} catch (Exception e) {
				Message exceptionMessage = new Message();
				exceptionMessage.what = 5;
				Bundle exceptionData = new Bundle();
				exceptionData.putString("message", "网络连接异常");
				exceptionMessage.setData(exceptionData);
				exceptionHandler.sendMessage(exceptionMessage);
				e.printStackTrace();
			}
		}

	}
	/**
	 * Builds the whole record for one product and posts it with module ProductionData and action
	 * AddCheckBarcode. It runs under obj, so it cannot overlap a barcode lookup. It reads the
	 * views and the fields the save click set on the UI thread, and uploads each defect image
	 * before the record. The answer goes to ResultHandler what 4, and failures go to
	 * SaveValidHandler what 0.
	 */
	private class SaveRunnable implements Runnable {
		Object obj;
		int GoodsLevelTypeID;
		int GoodsLevelID;
		public SaveRunnable(Object obj, int GoodsLevelTypeID,int GoodsLevelID) {
			this.obj = obj;
			this.GoodsLevelTypeID = GoodsLevelTypeID;
			this.GoodsLevelID=GoodsLevelID;
		}

		@Override
		public void run() {
			synchronized (obj) {
				try {
					// For level type 6, the rework procedure is looked up again from the product's
					// type code, through requestGetBySyn with the barcode text shown in
					// productNumber, and written into reworkProcedureInfo for the two listed
					// codes.
					ProductClassifyInfo saveClassifyInfo = (ProductClassifyInfo) classifySpin
							.getSelectedItem();
					if (saveClassifyInfo.getGoodsLevelTypeID() == 6) {
						//调用UpdateReworkProduce接口，按返回值rows中的GOODSTYPECODE确定返修工序
						HashMap<String,String> params=new LinkedHashMap<String,String>();
						params.put("barcode",productNumber.getText().toString().trim().replaceAll("\\n",""));
						String resultGOODS=mClient.requestGetBySyn("http://"+ ServerAddress_ip + ":9100/main/login/api/UpdateReworkProduce.ashx",params);
						JSONObject jGOODS=new JSONObject(resultGOODS);
						String msgGOODSresult=jGOODS .optString("rows");

						JSONArray jarrayGOODS=new JSONArray(msgGOODSresult);
						JSONObject jobjGOODS=jarrayGOODS.optJSONObject(0);
						GOODSMODELforCheck = jobjGOODS.optString("GOODSTYPECODE");
						// substring(0, 6) needs six characters. Any other code leaves
						// reworkProcedureInfo as it was chosen in the spinner.
						String GOODSTYPECODE=jobjGOODS.optString("GOODSTYPECODE").substring(0,6);
						if("001001".equals(GOODSTYPECODE)){

							reworkProcedureInfo.setReworkProcedureID("138"); //返修工序id
							reworkProcedureInfo.setReworkProcedureName("重烧接收");//返修工序name
						}else if("001002".equals(GOODSTYPECODE)){

							reworkProcedureInfo.setReworkProcedureID("57"); //返修工序id
							reworkProcedureInfo.setReworkProcedureName("4-5重烧交接");//返修工序name
						}
					}


					JSONObject jsonObject =new JSONObject();


					// DefectFlag is sent as 2 when defects are listed. ResultHandler case 4 sets
					// it back to 1 after a successful save.
					if (productBugList != null && productBugList.size() > 0) {
						defectflag = 2;
					}

					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", checkCollectModify_userCode);
					jsonObject.put("userPassword", password);
					jsonObject.put("sessionKey", sessionkey);
					jsonObject.put("procedureID", proId);

					JSONArray productionDataEntitys = new JSONArray();
					JSONObject productionData = new JSONObject();

					// One productionData object describes the product. It goes into
					// productionDataEntitys, which is sent twice: flat in the body and inside the
					// jsonData text.
					productionData.put("CheckFlag", checkFlag);
					productionData.put("Barcode", productionInfo
							.getBarCode());
					productionData.put("UserID", userID);
					productionData.put("UserCode", worknouserCode);
					productionData.put("OPTimeStampPDA", timestamp);
					productionData.put("UserName", workNoName);
					productionData.put("GoodsLevelTypeID",GoodsLevelTypeID);
					productionData.put("IsPDA",1);
					productionData.put("Remarks",remarks);
					productionData.put("GoodsLevelID",GoodsLevelID);
					productionData.put("DefectFlag",defectflag);
					// DataKey is repeatFlag, which ResultHandler case 4 restamps whenever a save
					// answer arrives.
					productionData.put("DataKey",repeatFlag);
					if (operationFlag.equals("modify")) {
						productionData.put("PDACheckTime", productionInfo
								.getCheckTime());
						productionData.put("ProductionDataID", productionDataId);
						productionData.put("OrgGoodsLevelTypeID",productionInfo.getGoodsLevelTypeId());
					}
					if(operationFlag.equals("add")&&dryRepairFlag){
						productionData.put("ProductionDataID",productionDataId);
					}
					if (productBugList != null && productBugList.size() > 0) {
						if(reworkProcedureInfo != null){
							// The id text is parsed back to a number, so "138" and "138.0" both
							// send 138.0.
							productionData.put("ReworkProcedureID",Double.parseDouble(reworkProcedureInfo.getReworkProcedureID()));


							productionData.put("ReworkProcedureName", reworkProcedureInfo.getReworkProcedureName());
						}
						JSONArray productionDefects = new JSONArray();

							for (int j = 0; j < productBugList.size(); j++) {
								ProductDefectInfo productDefectInfo = productBugList
										.get(j);
								JSONObject jsonObject2 = new JSONObject();
								// IsPDA is the number 1 on the product but the text "1" on each
								// defect.
								jsonObject2.put("IsPDA", "1");
								// In add mode the save click set every create time to null, and
								// JSONObject.put with a null value removes the key, so
								// PDACheckTime is absent for those defects.
								jsonObject2.put("PDACheckTime", productDefectInfo
										.getCreateTime());


								jsonObject2.put("DefectID", productDefectInfo
										.getDefectNo().getDefectId());
								jsonObject2.put("DefectCode", productDefectInfo
										.getDefectNo().getDefectCode());
								jsonObject2.put("DefectName", productDefectInfo
										.getDefectNo().getDefectName());

								if (productDefectInfo.getDefectLocation()!=null) {
									jsonObject2.put("DefectPositionID",productDefectInfo.getDefectLocation().getDefectPositionId());
									jsonObject2.put("DefectPositionCode",productDefectInfo.getDefectLocation().getDefectPositionCode());
									jsonObject2.put("DefectPositionName",productDefectInfo.getDefectLocation().getDefectPositionName());

								}


								if (productDefectInfo.isSpecialDefectFlag()) {
									jsonObject2.put("SpecialDefect", 1);
								} else {
									jsonObject2.put("SpecialDefect", 0);
								}



								// A responsible procedure id above 0 sends the procedure and, when
								// a worker is set, the production data id as well. Id 0 sends only
								// the worker, and with no responsible procedure at all the worker
								// is sent by the block further down.
								if (productDefectInfo
										.getResponsibilityProcedure() != null) {

									if (productDefectInfo
											.getResponsibilityProcedure()
											.getDutyProcedureId() > 0) {
										jsonObject2
												.put("DefectProcedureID",
														productDefectInfo
																.getResponsibilityProcedure()
																.getDutyProcedureId());
										jsonObject2
												.put("DefectProcedureCode",
														productDefectInfo
																.getResponsibilityProcedure()
																.getDutyProcedureCode());
										jsonObject2
												.put("DefectProcedureName",
														productDefectInfo
																.getResponsibilityProcedure()
																.getDutyProcedureName());
									}

									if (productDefectInfo
											.getResponsibilityProcedure()
											.getDutyProcedureId() == 0) {
										if (productDefectInfo.getWorkno() != null) {
											jsonObject2.put("DefectUserID",
													productDefectInfo
															.getWorkno().getUserId());
											jsonObject2
													.put("DefectUserCode",
															productDefectInfo
																	.getWorkno()
																	.getUserCode());
											jsonObject2
													.put("DefectUserName",
															productDefectInfo
																	.getWorkno()
																	.getUserName());
										}
									} else {
										if (productDefectInfo.getWorkno() != null) {
											jsonObject2
													.put("DefectProductionDataID",
															productDefectInfo
																	.getWorkno()
																	.getProductionDataId());
											jsonObject2.put("DefectUserID",
													productDefectInfo
															.getWorkno().getUserId());
											jsonObject2
													.put("DefectUserCode",
															productDefectInfo
																	.getWorkno()
																	.getUserCode());
											jsonObject2
													.put("DefectUserName",
															productDefectInfo
																	.getWorkno()
																	.getUserName());
										}
									}

								}


								if (productDefectInfo.getResponsibilityProcedure() == null&& productDefectInfo.getWorkno() != null) {
									jsonObject2.put("DefectUserID", productDefectInfo
											.getWorkno().getUserId());
									jsonObject2
											.put("DefectUserCode",
													productDefectInfo.getWorkno()
															.getUserCode());
									jsonObject2
											.put("DefectUserName",
													productDefectInfo.getWorkno()
															.getUserName());

								}


								if (productDefectInfo.getWorkType() != null){
									jsonObject2.put("DefectJobs", productDefectInfo.getWorkType().getJobsID());
								}

								// A fine is sent only with a positive id, and the missed-check
								// worker only with a positive user id.
								if (productDefectInfo.getDefectFines() != null
										&& productDefectInfo.getDefectFines()
										.getDefectFinesId() > 0) {
									jsonObject2.put("DefectFine",
											productDefectInfo.getDefectFines()
													.getDefectFinesId());
								}

								if (productDefectInfo.getDefectDeduction() != null) {
									jsonObject2
											.put("DefectDeductionNum",
													productDefectInfo
															.getDefectDeduction()
															.getDefectDeductionNum());
								}


								//#region 漏检责任人
								if (productDefectInfo.getMissingDefectWorkNo() != null
										&& productDefectInfo.getMissingDefectWorkNo()
										.getUserId() > 0) {
									jsonObject2.put("MissedUserID",
											productDefectInfo
													.getMissingDefectWorkNo().getUserId());
									jsonObject2.put("MissedUserCode",
											productDefectInfo
													.getMissingDefectWorkNo()
													.getUserCode());
									jsonObject2.put("MissedUserName",
											productDefectInfo
													.getMissingDefectWorkNo()
													.getUserName());
								}


								//#region 缺陷责任人
								JSONArray DefectResponsibles = new JSONArray();


								// Each duty person becomes an object with staff, user, job and
								// status fields. An empty or missing list leaves out
								// DefectResponsibles.
								List<DutyPerson> dutyPersonList = productBugList.get(j).getDutyPersonList();
								if (dutyPersonList!=null&&dutyPersonList.size() > 0) {
									JSONObject dutyPerson=null;
									for (int i = 0; i < dutyPersonList.size(); i++) {
										dutyPerson = new JSONObject();
										dutyPerson.put("StaffID", dutyPersonList.get(i).getStaffId());
										dutyPerson.put("UserID", dutyPersonList.get(i).getUserId());
										dutyPerson.put("UserCode",	dutyPersonList.get(i).getUserCode());
										dutyPerson.put("UJobsID", dutyPersonList.get(i).getJobsId());
										dutyPerson.put("StaffStatus",	dutyPersonList.get(i).getStaffStatus());
										dutyPerson.put("SJobsID", dutyPersonList.get(i).getsJobsId());
										DefectResponsibles.put(dutyPerson);
									}
									jsonObject2.put("DefectResponsibles", DefectResponsibles);

								}
								//#endregion

								//#region 漏检责任人

								JSONArray missingDefectDutyPersonArray = new JSONArray();
								List<DutyPerson> missingDefectDutyPersonList = productBugList
										.get(j).getMissingDefectDutyPersonList();
								if (missingDefectDutyPersonList!=null&&missingDefectDutyPersonList.size() > 0) {
									JSONObject missingdefectdutyPerson=null;
									for (int i = 0; i < missingDefectDutyPersonList.size(); i++) {
										missingdefectdutyPerson = new JSONObject();
										missingdefectdutyPerson.put("StaffID",	missingDefectDutyPersonList.get(i).getStaffId());
										missingdefectdutyPerson.put("UserID",	missingDefectDutyPersonList.get(i).getUserId());
										missingdefectdutyPerson.put("UserCode",	missingDefectDutyPersonList.get(i).getUserCode());
										missingdefectdutyPerson.put("UJobsID",	missingDefectDutyPersonList.get(i).getJobsId());
										missingdefectdutyPerson.put("SJobsID",	missingDefectDutyPersonList.get(i).getsJobsId());
										missingdefectdutyPerson.put("StaffStatus", missingDefectDutyPersonList.get(i).getStaffStatus());
										missingDefectDutyPersonArray
												.put(missingdefectdutyPerson);
									}
									jsonObject2.put("DefectMissedResponsibles",	missingDefectDutyPersonArray);

								}
								//#endregion

								//#region 新增文件
								WebClient client=null;
								JSONArray DefectImages = new JSONArray();
								List<ImagePath> imgPathList = productBugList.get(j)
										.getDefectImgPath();
								JSONObject imgUrl=null;
								if (imgPathList!= null &&  imgPathList.size() > 0) {
									for (int i = 0; i < imgPathList.size(); i++) {
										String imagePath=imgPathList.get(i).getLocalPath();
										File file=new File(imagePath);
										// Only existing, non-empty files are considered. The
										// compressed file's size decides whether to upload, and
										// uploadStream is given imagePath.
										if (file.exists()&&file.length()>0) {
											File newPicFile=ViewUtil.compressImage(imagePath);
											if (newPicFile.length()>0) {
												client = new WebClient();
												String json = client.uploadStream(
														imagePath,
														"http://" + ServerAddress_ip
																+ ":" + ServerAddress_duankou
																+ Constants.serverAction + "/SaveImg",FinishedProductRegistrationActivity.this);
												// A null reply or a non-zero Status ends the whole
												// save with SaveValidHandler what 0, which turns
												// save back on.
												if (json==null) {
													Message msg = new Message();
													msg.what = 0;
													Bundle data = new Bundle();
													data.putString("message", "附件上传失败");
													msg.setData(data);
													saveValidHandler.sendMessage(msg);
													return;
												}
												JSONObject jo1=new JSONObject(json);
												JSONObject joImg=(JSONObject)jo1.opt("d");
												int status = joImg.optInt("Status");
												String message = joImg.optString("Message");

												if (status == 0) {
													String imgpath = joImg.optString("Result");

													if (imgpath !=null) {
														imgUrl = new JSONObject();
														imgUrl.put("ImagePath", imgpath);
														// put(i, ...) places each image at its list index,
														// and JSONArray fills skipped indexes with null. For
														// example, index 0 skipped and index 1 uploaded
														// gives [null, {...}].
														DefectImages.put(i, imgUrl);
													}

												} else {
													Message msg = new Message();
													msg.what = 0;
													Bundle data = new Bundle();
													data.putString("message", message);
													msg.setData(data);
													saveValidHandler.sendMessage(msg);
													return;
												}
											}
										}
									}
									if(DefectImages!=null&&DefectImages.length() > 0)
										jsonObject2.put("DefectImages",DefectImages);
								}
								//#endregion

								productionDefects.put(jsonObject2);
							}

						productionData.put("ProductionDefects",productionDefects);
					}

					productionDataEntitys.put(productionData);

					jsonObject.put("productionDataEntitys", productionDataEntitys);

					//新增部位表
					JSONArray componenListArray = new JSONArray();
					// Every component goes into bomDetailTable whether or not defects exist, and
					// SCRAPREASON comes from getReason.
					if(componenList!=null&&componenList.size()>0){
						for(int i=0;i<componenList.size();i++){
							JSONObject componenListobj = new JSONObject();
							componenListobj.put("FrmLossCheck",componenList.get(i).getFrmLossCheck());
							componenListobj.put("RecoverCheck",componenList.get(i).getRecoverCheck());
							componenListobj.put("NewCheck",componenList.get(i).getNewCheck());
							componenListobj.put("NEWIDNRKONLYCODE",componenList.get(i).getNEWIDNRKONLYCODE());
							componenListobj.put("MATNR",componenList.get(i).getMATNR());
							componenListobj.put("idnrk",componenList.get(i).getIdnrk());
							componenListobj.put("IDNRKONLYCODE",componenList.get(i).getIDNRKONLYCODE());
							componenListobj.put("menge",componenList.get(i).getMenge());
							componenListobj.put("meins",componenList.get(i).getMeins());
							componenListobj.put("DetailName",componenList.get(i).getDetailName());
							componenListobj.put("CHARG",componenList.get(i).getCHARG());
							componenListobj.put("LGORT",componenList.get(i).getLGORT());
							componenListobj.put("SCRAPREASON",componenList.get(i).getReason());
							componenListobj.put("RELATIONID",componenList.get(i).getRelationid());
							componenListArray.put(componenListobj);
						}
					}
					jsonObject.put("bomDetailTable",componenListArray);
					jsonObject.put("module", "ProductionData");
					jsonObject.put("action", "AddCheckBarcode");
					JSONObject data =new JSONObject();
					// jsonData repeats the entities and components as JSON text, with procedureID
					// set to CheckBarcode from the barcode lookup rather than to proId.
					data.put("procedureID",CheckBarcode);
					data.put("productionDataEntitys", productionDataEntitys);
					data.put("bomDetailTable",componenListArray);
					jsonObject.put("jsonData",data.toString());

					WebClient client = new WebClient();
					String result = client
							.doPost(
									"http://" + ServerAddress_ip
											+ ":" + ServerAddress_duankou
									+ Constants.serverAction + "/DoAction",
									jsonObject.toString(),
									"application/json");

					Bundle data1 = new Bundle();
					// The raw reply goes to ResultHandler what 4 under "result".
					data1.putString("result",result);
					Message msg1 = new Message();
					msg1.setData(data1);
					msg1.what = 4;
					handler.sendMessage(msg1);
				} catch (JSONException e) {
					e.printStackTrace();

					// JSON errors and other exceptions both go to SaveValidHandler what 0, each
					// with its own text.
					Message msg = new Message();
					msg.what = 0;
					Bundle data2 = new Bundle();
					data2.putString("message", "json数据异常");
					msg.setData(data2);
					saveValidHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 0;
					Bundle data2 = new Bundle();
					data2.putString("message", "网络连接异常");
					msg.setData(data2);
					saveValidHandler.sendMessage(msg);
				}


			}
		}
	}

    /**
     * 向服务器校验工序用户
     */
    private class UserRunnable implements Runnable {
        JSONObject jsonObject;

        public UserRunnable(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public void run() {
            Message message = new Message();
            client = new WebClient();
            try {
                Bundle b = new Bundle();
                // The caller's body is changed in place: it gets a jsonData text with module
                // ProductionData and action CheckProcedureUser. userCode and UserCode inside it
                // are both the logged-in user, while the number being checked travels as
                // procedureUserCode in the outer body.
                JSONObject jsonObjectContent = new JSONObject();
                jsonObjectContent.put("accountCode", accountCode);
                // 校验用户编码
                jsonObjectContent.put("userCode", checkCollectModify_userCode);
                jsonObjectContent.put("userPassword", password);
                jsonObjectContent.put("sessionKey", sessionkey);
                jsonObjectContent.put("module", "ProductionData");
                jsonObjectContent.put("action", "CheckProcedureUser");
                // 校验用户编码
                jsonObjectContent.put("UserCode", checkCollectModify_userCode);
                jsonObject.put("jsonData", jsonObjectContent.toString());
                //服务器反馈结果
                String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/DoAction", jsonObject.toString(), "application/json");
                b.putString("result", result);
                // The reply goes to ResultHandler what 0, and any exception goes to
                // ExceptionHandler what 1.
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
     * 保存校验消息处理
     */
    private static class SaveValidHandler extends Handler {
        private final WeakReference mActivity;

        public SaveValidHandler(FinishedProductRegistrationActivity activity) {

            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FinishedProductRegistrationActivity activity = (FinishedProductRegistrationActivity) mActivity.get();
            switch (msg.what) {
                // From SaveRunnable failures. The toast shows the text, and save is enabled again
                // so the user can retry.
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
                    // From bugLocationRunnable when its request throws. Focus returns to the
                    // location field.
                    ProcessDialogUtils.closeProgressDilog();
                    final String message = msg.getData().getString("message");
                    CommonUtil.setDefault(2, activity.getApplicationContext());
                    Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    activity.loctxt.setFocusable(true);
                    activity.loctxt.requestFocus();
                    if (activity.mHandler != null) {
                        activity.mHandler.removeCallbacksAndMessages(null);
                        activity.mHandler.getLooper().quit();
                    }
                    break;
            }
        }
    }

}
