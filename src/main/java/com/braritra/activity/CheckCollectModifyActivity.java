/*
 * Records one quality check per scanned product for the procedure named in the launching intent.
 * The operator's work number is verified, a barcode is looked up, defects are entered or edited,
 * and the result is posted together with the test spinner choices. Every server call runs in a
 * Runnable posted to a newly started HandlerThread through mHandler. Each Runnable reports back as
 * a Message to ResultHandler for data, ExceptionHandler for errors, or SaveValidHandler for save
 * and location failures; these run on the main thread and quit the looper behind mHandler.
 * BarcodeRunnable decides whether the record is added or modified, setting operationFlag,
 * checkFlag, productionInfo and productBugList, which the save click and SaveRunnable then read.
 * worknovalid gates the barcode lookup and the save, defectnovalid and defectlocationvalid gate
 * the defect screen, and inputs stay frozen by InputFilters while their request is pending.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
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
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AdapterView;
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
import com.braritra.adapter.SwipeAdapter;
import com.braritra.model.DefectDeduction;
import com.braritra.model.DefectFines;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.ImagePath;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.model.WorkNo;
import com.braritra.model.WorkType;
import com.braritra.net.OkAsyncHttpClient;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.Md5Utils;
import com.braritra.utils.MultiChoiceOverListener;
import com.braritra.utils.PopupWindowCheckChoose;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.ViewUtil;
import com.braritra.widget.DefectCommonPopMenu;
import com.braritra.widget.SwipeListView;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckCollectModifyActivity extends Activity {
	/**
	 * Login user code, read from the "UserCode" preference in onCreate. Every request body sends
	 * it as userCode next to the password and session key. It is static, so the static handler
	 * classes can pass it straight to SwipeAdapter without going through the activity. repeatFlag
	 * is built from it, so devices logged in under different codes produce different DataKey
	 * strings even within the same millisecond.
	 */
	private static String checkCollectModify_userCode;
	/**
	 * Holds out_ReworkProcedureId from the first barcode validation in BarcodeRunnable.
	 * ResultHandler case 3 compares it with "136" to decide whether level type 16 defaults to
	 * procedure 153. Because it is static it outlives the activity instance, so onDestroy resets
	 * it to the empty string. An empty value counts as "not 136", so the 153 default then applies.
	 */
	private static String Mout_ReworkProcedureId = "";
	private TextView bugnametxt, repairEdt, back, refineEdt;
	private EditText loctxt, bugnotxt, worknoEdt;
	private RelativeLayout parent;
	private LinearLayout repairLay;
	private ImageView checkCollectModify;
	private TextView title;
	private Spinner gotoSpin;
	private EditText memoEdt;
	private TextView productName, productCode, productNumber, trademarkNameTxt;
	/**
	 * Read from the "modelType" extra and only forwarded to ProductBugActivity under the key
	 * "modeltype". Nothing on this screen branches on it.
	 */
	private int modelType;
	private Spinner classifySpin;
	/**
	 * proId is the procedure id from the "procedureId" extra, or 0 if that extra is absent. Most
	 * requests send it as procedureID. BarcodeRunnable compares it with COMPLETEPROCEDUREID and
	 * PROCEDUREID to choose add or modify, and several places check it against 123, 125 and 157 to
	 * switch individual controls. originalGoodsLevelTypeId is the level type loaded for a modified
	 * record. The save click compares the chosen type with it to refuse an unchanged record, and a
	 * successful save resets it to 0.
	 */
	private int proId, refire,defectId,originalGoodsLevelTypeId;
	public View footerdivider;
	private String defectName, defectno, workNoName, refireName, remarks,
			timestamp,out_groutingUserCode,out_goodsID,out_goodsName,out_goodsCode,defectLocation,ServerAddress_ip,ServerAddress_duankou,webServerAddress_port,checkTime;
	private ImageButton backBtn;
	private Button recordBug;
	Button save;

	private ImageView productRecord;
	/**
	 * Shared WebClient slot. Most Runnables assign a fresh instance here before their request, so
	 * it belongs to whichever worker assigned it last. Several paths use a local WebClient
	 * instead.
	 */
	private WebClient client = null;
	/**
	 * Static duplicate-submission key of the form "<millis>-<userCode>"; for a user code A01 it
	 * reads "<millis>-A01". SaveRunnable sends it as DataKey. It is rebuilt in onCreate and
	 * whenever ResultHandler case 4 receives a save reply. A save that fails in upload or with an
	 * exception never reaches case 4, so its retry sends the same key.
	 */
	private static String repeatFlag = "";
	/**
	 * Rework procedures shown in gotoSpin. ResultHandler case 3 replaces the list object. Level
	 * type changes, new barcodes and a successful save empty it in place and notify the adapter.
	 * The cold-repair category listener searches it by procedure name.
	 */
	private List<ReworkProcedureInfo> listReWorkProcedure = null;
	private ReworkProcedureSpinnerAdapter adapterReWorkProcedure;
	/**
	 * Rework procedure selected in gotoSpin when save was tapped. SaveRunnable sends its ID and
	 * name only when there are defects and this field is non-null.
	 */
	private ReworkProcedureInfo reworkProcedureInfo;
	/**
	 * Location confirmed by the last successful location check in ResultHandler case 7; recordBug
	 * passes it to ProductBugActivity as "defectLocation". Editing loctxt does not clear this
	 * object but does clear defectlocationvalid, which is what stops recordBug from passing a
	 * location that no longer matches the field.
	 */
	private DefectLocation dl;
	
	/**
	 * Defect confirmed by the last successful defect code check in ResultHandler case 6, passed to
	 * ProductBugActivity as "defectNo". Like dl it survives edits; defectnovalid is what prevents
	 * its reuse after one.
	 */
	private DefectNo defectNo;
	/**
	 * DefectFlag sent by SaveRunnable. It starts at 1, SaveRunnable sets it to 2 whenever
	 * productBugList has entries, and only a fully successful save in ResultHandler case 4 returns
	 * it to 1. After a save with defects that did not fully succeed, it therefore stays 2 for the
	 * next attempt.
	 */
	private int defectflag =1;
	private List<ProductClassifyInfo> listProductClassify = null;
	private List<ProductClassifyInfo> listCheckLeak = null;
	private List<ProductClassifyInfo> listCheckNourishingWater = null;
	private List<ProductClassifyInfo> listCheckNourishingWaterPosition = null;
	private List<ProductClassifyInfo> listCheckWaterTest = null;
	private List<ProductClassifyInfo> listCheckWaterTestPosition = null;
	private List<ProductClassifyInfo> listCheckRepairCrackPosition = null;
	private List<ProductClassifyInfo> listCheckOfflineIdentificatio = null;
	/**
	 * No code here adds entries to this list. Binding it to a position spinner leaves that spinner
	 * with no entries. Several adapters share this one instance.
	 */
	private List<ProductClassifyInfo> list_null = new ArrayList<ProductClassifyInfo>();

	private ProductClassifyAdapter adapterProductClassify;
	private ProductClassifyAdapter adapterCheckLeak;
	private ProductClassifyAdapter adapterCheckNourishingWater;
	private ProductClassifyAdapter adapterCheckNourishingWaterPosition;
	private ProductClassifyAdapter adapterCheckWaterTest;
	private ProductClassifyAdapter adapterCheckWaterTestPosition;
	private ProductClassifyAdapter adapterCheckRepairCrackPositionPosition;
	private ProductClassifyAdapter adapterCheckOfflineIdentificatio;
	private ProductClassifyAdapter adapterCheckGrinding;
	
	/**
	 * Scratch ProductClassifyInfo shared by every spinner listener and by the parse loops in
	 * BarcodeRunnable and ResultHandler, which reassign it once per parsed row. After a loop it
	 * holds the last row. After a tap it holds the tapped entry of whichever spinner fired.
	 * BarcodeRunnable writes it on its worker thread, while the listeners and handlers write it on
	 * the main thread.
	 */
	private ProductClassifyInfo classifyInfo = null;
	private ProductClassifyInfo check_offline_identificatioInfo;
	private String password;
	private String accountCode;
	private String user;
	private String sessionkey;
	private String userID ="";
	/**
	 * Either "add" or "modify", assigned inside BarcodeRunnable according to the branch the
	 * barcode takes. The save click, SaveRunnable and ResultHandler case 1 all call equals on it,
	 * so a lookup must have assigned it before any of them runs.
	 */
	private String operationFlag;
	/**
	 * specialRepairFlag is numeric text from the lookup and is forwarded to ProductBugActivity as
	 * "repairFlag". specialRepairFlagName is only displayed, in repairEdt, by ResultHandler case
	 * 1.
	 */
	private String specialRepairFlag;
	private String specialRepairFlagName;
	/**
	 * UserCode returned by the work-number check in ResultHandler case 0, stored together with
	 * userID and workNoName. SaveRunnable sends these three as the operator of the record. The add
	 * and dry-repair paths of BarcodeRunnable parse userID with Integer.parseInt, so a non-numeric
	 * UserID from the server throws there and ends that lookup in the network-error message.
	 */
	private String worknouserCode;
	private boolean produceCodeIsValid = false;
	private int nodeType;
	/**
	 * PRODUCTIONDATAID from GetProductionData in BarcodeRunnable. It keys the
	 * GetProductionDataByID requests, and SaveRunnable sends it as ProductionDataID in modify mode
	 * and for dry-repair adds. A non-zero GetProductionData status does not assign it.
	 */
	int productionDataId;
	/**
	 * Set when a defect loaded from the server, tagged deleteFlag "server", is swiped away in the
	 * list built after ProductBugActivity returns. The modify save counts it as a change. Only a
	 * fully successful save in ResultHandler case 4 clears it.
	 */
	boolean deleteFlag;
	private List<WorkNo> worknolist = null;
	/**
	 * Lock object shared by BarcodeRunnable and SaveRunnable; each wraps its whole body in
	 * synchronized(obj). Each request runs on its own HandlerThread, so this lock is what keeps a
	 * barcode lookup and a save from running their bodies at the same time while both read and
	 * write productBugList, productionInfo and the other shared fields.
	 */
	public Object obj = new Object();
	/**
	 * Set by the dry-repair branch of BarcodeRunnable, which is taken when proId equals
	 * COMPLETEPROCEDUREID but not PROCEDUREID. Together with operationFlag "add" it makes
	 * SaveRunnable send ProductionDataID. Every save reply handled in ResultHandler case 4 clears
	 * it.
	 */
	private boolean dryRepairFlag = false;
	/**
	 * Becomes true when BarcodeAllowCancel returns a non-zero status during a lookup. While it is
	 * true, the level-type listener no longer re-enables recordBug, and swipe deletes in the list
	 * built by onActivityResult are ignored. Each new barcode lookup sets it back to false before
	 * its request starts.
	 */
	boolean overdueFlag = false;
	/**
	 * Product record assembled by BarcodeRunnable from the lookup replies. ResultHandler case 1
	 * copies it into the labels and spinners, and the save click, SaveRunnable and
	 * bugLocationRunnable read its goods id, barcode, check time, level type and offline flag.
	 */
	private ProductionInfo productionInfo;
	private PopupWindow mPopupWindow;
	private SharedPreferences preferences;
	private OkAsyncHttpClient mClient;
	private Handler mHandler;
	private HandlerThread thread;
	private EditText barcode;// 条码
	private String barcodeUpper;// 扫码后自动转换成大写
	/**
	 * worknovalid is set true only by ResultHandler case 0 after a successful work-number check.
	 * defectnovalid and defectlocationvalid are set true only by cases 6 and 7 after their lookups
	 * succeed.
	 */
	private boolean defectlocationvalid, worknovalid,
			defectnovalid, refineflag, repairFlag;
	/**
	 * Main-thread Handler created with the activity. The onTextChanged of worknoEdt posts
	 * UpperCase on it with a 300 ms delay.
	 */
	private Handler h = new Handler();
	/**
	 * These three handlers are built during field initialisation, which runs on the main thread,
	 * so Handler() binds each one to the main looper and its handleMessage runs there. Worker
	 * Runnables send them Messages carrying raw replies or error texts in a Bundle. Each handler
	 * holds the activity only through a WeakReference.
	 */
	private ExceptionHandler exceptionHandler= new ExceptionHandler(this);
	private SaveValidHandler saveValidHandler= new SaveValidHandler(this);
	private ResultHandler handler = new ResultHandler(this);
	/**
	 * Test-result spinners. ResultHandler case 8 gives check_leak, check_nourishing_water and
	 * check_water_test their fixed 合格/不合格 lists. LoadRunnable gives check_grinding_test its list,
	 * and gives check_offline_identificatio an adapter only when proId is 125. onCreate enables
	 * some of them according to the title text and proId.
	 */
	private Spinner  check_leak,check_nourishing_water,check_nourishing_water_position,check_water_test,check_grinding_test,check_offline_identificatio,check_water_test_position;
	private LinearLayout lay_check_repair_crack_position;//补裂位置layout
	TextView check_repair_crack_position;
	private Handler barcodeUpperH= new Handler();;
	
	/**
	 * CheckFlag sent by SaveRunnable. BarcodeRunnable sets "2" for a record modified at this
	 * procedure, "3" for a record found through GetProductionDataCheckID, and "1" for adds,
	 * including the dry-repair add.
	 */
	private String checkFlag = "1";
	
	/**
	 * Defects of the current product. Whole lists replace it when they arrive from
	 * ProductBugActivity, from ResultHandler case 1 in modify mode, and from case 10. It is
	 * emptied in place with removeAll on new barcodes, on leaving the screen and after successful
	 * saves. Entries loaded from the server carry deleteFlag "server"; the modify save check looks
	 * for entries tagged "local" to detect a change.
	 */
	List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();

	/**
	 * GOODSMODELforCheck is the model code from the first barcode validation, or a fallback
	 * derived from GOODSTYPECODE. ResultHandler case 3 uses its first two characters to choose a
	 * default rework procedure for level type 6. RECYCLINGFLAG is forwarded to ProductBugActivity
	 * as "recyclingFlag".
	 */
	private String  GOODSMODELforCheck="",RECYCLINGFLAG="";
	/**
	 * @Fields：mList 漏气内漏过球位置
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Multi-choice popup for the repair-crack position text. initView builds it over the
	 * still-empty mList. ResultHandler case 11 replaces both the list and the popup once TPC017
	 * entries arrive. The click listener reads this field at tap time, so it shows the newer
	 * popup.
	 */
	PopupWindowCheckChoose mPopup;
	/**
	 * Read from the "collectType" extra. With 1, the work number is typed or scanned for each
	 * record and must be verified again after every save. With 2, the login user code is used. Any
	 * other value installs no work-number handling at all.
	 */
	private int collectType;
	private TextView tvLeak,tvInternalLeak,tvPassBall,tvLocName;//漏气、内漏、过球、维修部位
	SwipeListView mListView;
	SwipeAdapter mAdapter;
	/**
	 * Comma-joined repair-crack positions, sent by SaveRunnable as LeakFlag6Position. It is filled
	 * from leakFlag6Table's POSITION during a lookup, or from the popup selection, and a
	 * successful save empties it.
	 */
	String mCheckRepairCrackPositionDate="";
	private Spinner  check_cold_repair_category;
	private LinearLayout llay_cold_repair_category;
	private List<ProductClassifyInfo> listCheckColdRepairCategory = null;
	private ProductClassifyAdapter adapterCheckColdRepairCategory;
	/**
	 * Fixed list of 合格 (id 1) and 不合格 (id 0) for check_grinding_test, built in LoadRunnable.
	 * SaveRunnable sends the selected id as LeakFlag7.
	 */
	private List<ProductClassifyInfo> listCheckGrinding = null;

	// 条码转换成大写并把光标移到末尾
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			barcode.setText(barcodeUpper.toUpperCase());
			barcode.setSelection(barcodeUpper.length());
		}
	};

	// 按产品和位置编码查询缺陷位置
	private Runnable bugLocationRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", checkCollectModify_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("goodsID", productionInfo.getGoodsId());
				js.put("positionCode", defectLocation);
				// The path is Constants.serverAction followed by the method name; the other
				// dictionary and lookup calls build their URLs the same way.
				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetDefectPositionByGoodsIDAndPositionCode", js.toString(), "application/json");
				Message m = new Message();
				m.what = 7;
				Bundle b = new Bundle();
				b.putString("buglocResult", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m3 = new Message();
				m3.what = 3;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m3.setData(b);
				saveValidHandler.sendMessage(m3);
			}
		}
	};

	// 按工序和缺陷编码查询缺陷
	private Runnable bugnoRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", checkCollectModify_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("procedureID", proId);
				js.put("defectCode", defectno);
				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetDefectByProcedureIDAndDefectCode", js.toString(), "application/json");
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
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	};

	// 工号转换成大写并把光标移到末尾
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			worknoEdt.setText(user.toUpperCase());
			worknoEdt.setSelection(user.length());
		}
	};

	/**
	 * Reads the procedure, mode and login data, then decides which test spinners are usable before
	 * AllListeners attaches listeners and starts the first requests. The launching intent must
	 * carry extras, since getExtras is dereferenced. Missing int extras read as 0.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_check_collect);
		initView();
		Bundle bundle = this.getIntent().getExtras();
		bundle.getString("ProcedureName");
		proId = bundle.getInt("procedureId");
		modelType = bundle.getInt("modelType");
		collectType = bundle.getInt("collectType");
		String procedureName = bundle.getString("procedureName");
		nodeType = bundle.getInt("nodeType");
		// The title must be set before the 漏气/养水/试水/补裂 checks below and before LoadRunnable runs,
		// because both search the title text.
		title.setText(procedureName);
		// gotoSpin starts locked. ResultHandler case 3 unlocks it once rework procedures arrive
		// for a level type other than 6.
		gotoSpin.setEnabled(false);
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		mClient= OkAsyncHttpClient.getInstance(CheckCollectModifyActivity.this);
		
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		webServerAddress_port = "9001";
		accountCode = preferences.getString("AccountCode", "");
		checkCollectModify_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		CommonUtil.BarcodeMaxLength(barcode, 50);
		// In typed-number mode focus starts on the work number. Select-all-on-focus lets the next
		// scan overwrite the previous number instead of appending to it.
		if(collectType==1) {
			worknoEdt.setSelectAllOnFocus(true);
			worknoEdt.setFocusable(true);
			worknoEdt.requestFocus();
			worknoEdt.findFocus();
		}
		// The first DataKey is built here, so a save made before any save reply already carries a
		// key.
		repeatFlag = System.currentTimeMillis() + "-"
				+ checkCollectModify_userCode;

		//默认全部关闭
		check_leak.setEnabled(false);
		check_nourishing_water.setEnabled(false);
		check_water_test.setEnabled(false);
		lay_check_repair_crack_position.setEnabled(false);
		
		// The title chain stops at the first match, in the order 漏气, 养水, 试水, 补裂. A title
		// containing both 养水 and 试水 enables only check_nourishing_water. proId 125 enables the
		// offline spinner only when none of the title words matched.
		if(title.getText().toString().indexOf("漏气")!=-1){
			check_leak.setEnabled(true);
		}else if(title.getText().toString().indexOf("养水")!=-1){
			check_nourishing_water.setEnabled(true);
		}else if(title.getText().toString().indexOf("试水")!=-1){
			check_water_test.setEnabled(true);
		}else if(title.getText().toString().indexOf("补裂")!=-1){
			lay_check_repair_crack_position.setEnabled(true);
		} else if (proId==125) {
			check_offline_identificatio.setEnabled(true);
		}
		if(proId!=125){
			
		}
		
		// proId 157 enables check_leak in addition to whatever the title already enabled.
		if(proId==157){
			check_leak.setEnabled(true);
		}
		
		// Procedures 123 and 157 keep the level-type spinner locked. The save click also skips its
		// defect and level-type rules for these two.
		if(proId==123||proId==157){
			classifySpin.setEnabled(false);
		}
		
		// Both position spinners start locked. The nourishing-water and water-test listeners
		// unlock them when 不合格 is picked on a screen whose title matches.
		check_nourishing_water_position.setEnabled(false);
		check_water_test_position.setEnabled(false);
		
		// Listeners are attached last, after every control has its initial state, because
		// AllListeners also starts LoadRunnable and, in mode 2, the work-number check.
		AllListeners();
	}
	
	/**
	 * Binds every view field and builds the initial popup over the empty mList. It runs before
	 * onCreate touches any view field. The barcode, defect and location fields ask for a number
	 * keyboard through setRawInputType.
	 */
	private void initView(){
		barcode = (EditText) findViewById(R.id.bar_code);
		barcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		footerdivider = findViewById(R.id.footerdivider);
		repairEdt = (TextView) findViewById(R.id.repairtxt);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		checkCollectModify = (ImageView)findViewById(R.id.modifyid);
		recordBug = (Button) findViewById(R.id.check_record_bug);
		save = (Button) findViewById(R.id.check_save);
		back = (TextView) findViewById(R.id.back);
		classifySpin = (Spinner) findViewById(R.id.check_classify);
		productNumber = (TextView) findViewById(R.id.check_product_number);
		productCode = (TextView) findViewById(R.id.check_product_code);
		productName = (TextView) findViewById(R.id.check_product_name);
		tvLeak = (TextView) findViewById(R.id.tvLeak);
        tvInternalLeak = (TextView) findViewById(R.id.tvInternalLeak);
        tvLocName = (TextView) findViewById(R.id.tvLocName);
        tvPassBall = (TextView) findViewById(R.id.tvPassBall);
        
        mListView= (SwipeListView) findViewById(R.id.listview);
		trademarkNameTxt = (TextView) findViewById(R.id.trademarkName);
		memoEdt = (EditText) findViewById(R.id.memoEdt);
		// The memo field sits inside a scrolling parent. While a finger is down, the parent is
		// told not to intercept, so drags scroll the memo instead of the page. ACTION_UP allows
		// interception again. ACTION_MASK strips the pointer index bits, so multi-touch actions
		// still compare correctly. Returning false lets the EditText handle the touch as usual.
		memoEdt.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (v.getId() == R.id.memoEdt)
				{
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK)
					{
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
		check_leak = (Spinner) findViewById(R.id.check_leak);
		check_nourishing_water = (Spinner) findViewById(R.id.check_nourishing_water);
		check_nourishing_water_position = (Spinner) findViewById(R.id.check_nourishing_water_position);
		check_water_test = (Spinner) findViewById(R.id.check_water_test);
		check_grinding_test = (Spinner) findViewById(R.id.check_grinding_test);
		check_offline_identificatio = (Spinner) findViewById(R.id.check_offline_identificatio);
		check_water_test_position=(Spinner) findViewById(R.id.check_water_test_position);
		lay_check_repair_crack_position = (LinearLayout) findViewById(R.id.lay_check_repair_crack_position);
		check_repair_crack_position = (TextView)  findViewById(R.id.tv_check_repair_crack_position);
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
		llay_cold_repair_category  = (LinearLayout) findViewById(R.id.llay_cold_repair_category);
		check_cold_repair_category = (Spinner) findViewById(R.id.check_cold_repair_category);
		// mList is still empty at this point, so the popup has no options until ResultHandler case
		// 11 replaces it.
		mPopup = new PopupWindowCheckChoose(this,mList);
	}

	/**
	 * Sets up every listener and starts the first load on a worker thread. Fields are read on the
	 * main thread before a Runnable is posted to a HandlerThread.
	 */
	private void AllListeners() {
		// LoadRunnable runs once, on a thread named trademarkThread, before any listener is
		// attached. Its dictionary results reach ResultHandler cases 8, 9 and 11.
		thread = new HandlerThread("trademarkThread",Thread.NORM_PRIORITY);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		CheckCollectModifyActivity.LoadRunnable loadRunnable = new CheckCollectModifyActivity.LoadRunnable();
		mHandler.post(loadRunnable);

		// Work-number handling depends on collectType: 1 verifies the number when focus leaves the
		// field or a newline arrives, and 2 verifies the login code at once. Any other value
		// leaves worknoEdt without listeners and sends no check.
		switch (collectType) {
		case 1:
			worknoEdt
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							EditText e = (EditText) v;
							String workno = e.getText().toString();
							// A value containing a newline is checked by afterTextChanged below.
							// Skipping it here keeps a focus change from sending a second check
							// for the same entry.
							if(workno.contains("\n")){

							}else{
								workno = workno.trim();
								// The check runs only when focus leaves the field with non-blank
								// text. All record inputs are locked first, so nothing changes
								// while the request is pending.
								if (!hasFocus && !TextUtils.isEmpty(workno)) {
									ProcessDialogUtils
											.showProcessDialog(CheckCollectModifyActivity.this);
									worknoEdt.setEnabled(false);
									worknoEdt.setFocusable(false);
									worknoEdt
											.setFilters(new InputFilter[] { new InputFilter() {
												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {
													// An empty source means a deletion, and returning
													// the replaced span from dest puts the deleted text
													// back. Returning "" drops any insertion. Together
													// they stop typing from changing the field, even if
													// it is enabled again.
													if (source.length() < 1)
														return dest.subSequence(
																dstart, dend);
													return "";
												}
											} });

									// 设置测试文本框为不可操作
									barcode.setEnabled(false);
									barcode.setFocusable(false);
									barcode.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											if (source.length() < 1)
												return dest.subSequence(dstart,
														dend);
											return "";
										}
									} });

									bugnotxt.setEnabled(false);
									bugnotxt
											.setFocusable(false);
									bugnotxt
											.setFilters(new InputFilter[] { new InputFilter() {
												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {
													if (source.length() < 1)
														return dest.subSequence(
																dstart, dend);
													return "";
												}
											} });

									loctxt.setEnabled(false);
									loctxt.setFocusable(false);
									loctxt.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											if (source.length() < 1)
												return dest.subSequence(dstart,
														dend);
											return "";
										}
									} });

									memoEdt
											.setEnabled(false);
									memoEdt.setFocusable(false);
									memoEdt
											.setFilters(new InputFilter[] { new InputFilter() {
												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {
													if (source.length() < 1)
														return dest.subSequence(
																dstart, dend);
													return "";
												}
											} });

									// 验证生产工号
									try {
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("accountCode",
												accountCode);
										jsonObject.put("userCode",
												checkCollectModify_userCode);
										jsonObject.put("userPassword",
												password);
										jsonObject
												.put("sessionKey", sessionkey);
										// procedureID ties the check to this procedure, and
										// procedureUserCode is the number being verified.
										// UserRunnable posts this body to PRODUCER_NO_VALID, and
										// the reply arrives in ResultHandler case 0.
										jsonObject.put("procedureID", proId);
										jsonObject
												.put("procedureUserCode", workno);

										// Each request starts a new HandlerThread. thread and
										// mHandler are overwritten, so they only refer to the
										// latest request's thread.
										thread = new HandlerThread(
												"userThread", Thread.NORM_PRIORITY);
										thread.start();
										mHandler = new Handler(
												thread.getLooper());
										CheckCollectModifyActivity.UserRunnable userRunnable = new CheckCollectModifyActivity.UserRunnable(
												jsonObject);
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
				public void afterTextChanged(Editable arg0) {
					// A newline marks the end of an entry. trim drops the newlines at the ends and
					// replaceAll removes any left inside, e.g. "ab12\n" becomes "ab12".
					if(worknoEdt.getText().toString().contains("\n")){
						String workno = worknoEdt.getText().toString().trim()
								.replaceAll("\\n", "");
						// The focus path and this newline path freeze the same inputs, so
						// whichever fires first blocks further typing until a result handler
						// reopens the fields.
						if (!TextUtils.isEmpty(workno)) {
							ProcessDialogUtils
									.showProcessDialog(CheckCollectModifyActivity.this);
							worknoEdt.setEnabled(false);
							worknoEdt.setFocusable(false);
							worknoEdt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source,
												int start, int end,
												Spanned dest,
												int dstart, int dend) {
											if (source.length() < 1)
												return dest.subSequence(
														dstart, dend);
											return "";
										}
									} });

							// 设置测试文本框为不可操作
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(
										CharSequence source, int start,
										int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart,
												dend);
									return "";
								}
							} });

							bugnotxt.setEnabled(false);
							bugnotxt
									.setFocusable(false);
							bugnotxt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source,
												int start, int end,
												Spanned dest,
												int dstart, int dend) {
											if (source.length() < 1)
												return dest.subSequence(
														dstart, dend);
											return "";
										}
									} });

							loctxt.setEnabled(false);
							loctxt.setFocusable(false);
							loctxt.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(
										CharSequence source, int start,
										int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart,
												dend);
									return "";
								}
							} });

							memoEdt
									.setEnabled(false);
							memoEdt.setFocusable(false);
							memoEdt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source,
												int start, int end,
												Spanned dest,
												int dstart, int dend) {
											if (source.length() < 1)
												return dest.subSequence(
														dstart, dend);
											return "";
										}
									} });

							// 验证生产工号
							JSONObject sendJsonHead = new JSONObject();
							try {
								sendJsonHead.put("accountCode",
										accountCode);
								sendJsonHead.put("userCode",
										checkCollectModify_userCode);
								sendJsonHead.put("userPassword",
										password);
								sendJsonHead.put("sessionKey",
										sessionkey);
								sendJsonHead.put("procedureID",
										proId);
								sendJsonHead.put("procedureUserCode",
										workno);

								thread = new HandlerThread(
										"userThread", Thread.NORM_PRIORITY);
								thread.start();
								mHandler = new Handler(
										thread.getLooper());
								CheckCollectModifyActivity.UserRunnable userRunnable = new CheckCollectModifyActivity.UserRunnable(
										sendJsonHead);
								mHandler.post(userRunnable);

							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// user holds the full current text. UpperCase later writes this captured
					// value, not whatever the field contains when it runs.
					user = worknoEdt.getText().toString();
					char u;
					for (int i = 0; i < user.length(); i++) {
						// 判断从外部获取的字符是否为小写（小写ASCII码97~122）
						u = user.charAt(i);
						// 97–122 are the code points of 'a'–'z'. UpperCase is posted 300 ms later
						// once per lowercase character found, so several runs may be queued. Each
						// run writes the current user value upper-cased.
						if ((int) u + 0 >= 97 && (int) u + 0 <= 122)
							h.postDelayed(UpperCase, 300);
					}
				}
			});

			break;
		case 2:
			// collectType 2 uses the logged-in userCode as the work number, locks the field and
			// checks it at once. collectType 1 waits for the user to enter a number.
			worknoEdt.setText(checkCollectModify_userCode);
			worknoEdt.setEnabled(false);
			worknoEdt.setFocusable(false);
			worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source,
						int start, int end, Spanned dest, int dstart,
						int dend) {
					if (source.length() < 1)
						return dest.subSequence(dstart, dend);
					return "";
				}
			} });

			// 验证生产工号
			JSONObject sendJsonHead = new JSONObject();
			try {
				sendJsonHead.put("accountCode", accountCode);
				sendJsonHead.put("userCode", checkCollectModify_userCode);
				sendJsonHead.put("userPassword", password);
				sendJsonHead.put("sessionKey", sessionkey);
				sendJsonHead.put("procedureID", proId);
				// In this mode procedureUserCode is the same value as userCode.
				sendJsonHead.put("procedureUserCode", checkCollectModify_userCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The dialog opens before the thread starts, so the screen shows progress while the
			// login code is checked; ResultHandler case 0 closes it.
			ProcessDialogUtils.showProcessDialog(CheckCollectModifyActivity.this);
			thread = new HandlerThread("userThread",Thread.NORM_PRIORITY);
			thread.start();
			mHandler = new Handler(thread.getLooper());
			CheckCollectModifyActivity.UserRunnable userRunnable = new CheckCollectModifyActivity.UserRunnable(sendJsonHead);
			mHandler.post(userRunnable);
			break;
		}

		// 修复开裂
		lay_check_repair_crack_position
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mPopup is read at tap time. After ResultHandler case 11 replaces it, the
						// server options are shown; before that the popup lists the empty initial
						// mList.
						mPopup.showPop(check_repair_crack_position);
					}
				});

		// 验证缺陷号
		bugnotxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_NEXT starts the defect-number check. Returning true for every
				// action consumes it, so focus does not move on by itself.
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					// The dialog opens before the empty check, which is why the empty branch has
					// to close it again.
					ProcessDialogUtils
							.showProcessDialog(CheckCollectModifyActivity.this);
					// defectno is the shared field that bugnoRunnable reads on its worker thread
					// and that ResultHandler case 6 later stores as the confirmed code.
					defectno = bugnotxt.getText().toString()
							.trim();
					if (!TextUtils.isEmpty(defectno)) {
						thread = null;
						thread = new HandlerThread("bugnoThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugnoRunnable);
					} else {
						Toast.makeText(getApplicationContext(),
								"缺陷号不能为空", Toast.LENGTH_SHORT)
								.show();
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
				// Any edit clears the earlier check. recordBug refuses to continue until the
				// number is checked again with the IME action.
				defectnovalid = false;
			}
		});

		// 扫一扫
		productRecord.setOnClickListener(new View.OnClickListener() {
			// Scan menu: a bottom popup whose one action opens CaptureActivity. The scanned text
			// returns to onActivityResult under request 102 and is written into whichever field
			// has focus.
			@Override
			public void onClick(View v) {
				// The popup height is the parent height minus the tapped view's height, e.g. 1200
				// − 80 = 1120 px.
				int popupheight = parent.getHeight() - v.getHeight();

				DefectCommonPopMenu recordPopMenu = new DefectCommonPopMenu(
						CheckCollectModifyActivity.this, popupheight);
				mPopupWindow = recordPopMenu.getMenu();

				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {

						mPopupWindow
								.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
						LinearLayout scanLay = (LinearLayout) recordPopMenu.menu
								.findViewById(R.id.scanlay);
						ImageView scanImg = (ImageView) recordPopMenu.menu
								.findViewById(R.id.scanimg);

						TextView scanTitle = (TextView) recordPopMenu.menu
								.findViewById(R.id.scantitle);
						scanTitle.setText("扫一扫");

						scanImg.setBackgroundResource(R.drawable.scan);

						scanLay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent openCameraIntent = new Intent(
										CheckCollectModifyActivity.this,
										CaptureActivity.class);
								// The scan result comes back under request code 102.
								startActivityForResult(openCameraIntent, 102);
								if (mPopupWindow.isShowing())
									mPopupWindow.dismiss();
							}
						});

					}
				}
			}
		});

		loctxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_GO starts the location check. The progress dialog is shown only
				// for non-blank input.
				if(actionId == EditorInfo.IME_ACTION_GO){
					// defectLocation is shared with bugLocationRunnable and with ResultHandler
					// case 7, which stores it as the position code of dl.
					defectLocation = loctxt.getText().toString()
							.trim();
					if (!TextUtils.isEmpty(defectLocation)) {
						ProcessDialogUtils
								.showProcessDialog(CheckCollectModifyActivity.this);
						thread = null;
						thread = new HandlerThread(
								"buglocationThread", Thread.NORM_PRIORITY);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugLocationRunnable);
					} else {
						ProcessDialogUtils.closeProgressDilog();
						Toast.makeText(getApplicationContext(),
								"缺陷位置不能为空", Toast.LENGTH_SHORT)
								.show();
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
				// Any edit clears the earlier location check, which must be repeated with the IME
				// action.
				defectlocationvalid = false;
			}
		});

			// 跳转到缺陷记录页面
			recordBug.setOnClickListener(new View.OnClickListener() {
				// Opens ProductBugActivity to add one more defect. The checks run in a fixed order
				// and stop at the first failure: a level type selected and not 4, barcode and
				// product code on screen, defect code entered and verified, location entered and
				// verified.
				@Override
				public void onClick(View v) {
					// This local classifyInfo shadows the shared field, so the check here leaves
					// the value the spinner listeners stored untouched.
					ProductClassifyInfo classifyInfo = (ProductClassifyInfo) classifySpin
							.getSelectedItem();

					if (classifyInfo == null) {
						Toast.makeText(getApplicationContext(),
								"产品分级不能为空", Toast.LENGTH_SHORT).show();
						return;
					} else if (classifyInfo.getGoodsLevelTypeID() == 4) {
						Toast.makeText(getApplicationContext(),
								"正品不能记录缺陷", Toast.LENGTH_SHORT)
								.show();
						return;
					}

					// productNumber and productCode are filled only by ResultHandler case 1, so an
					// empty one means no barcode lookup has completed for the current product.
					String code = productNumber.getText().toString();
					if(TextUtils.isEmpty(code)){
						Toast.makeText(getApplicationContext(),
								"产品条码信息不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					String productIsbn = productCode.getText().toString();
					if(TextUtils.isEmpty(productIsbn)){
						Toast.makeText(getApplicationContext(),
								"产品编码不能为空", Toast.LENGTH_SHORT).show();
						return;
					}

					defectno = bugnotxt.getText().toString().trim();
					if (TextUtils.isEmpty(defectno)) {
						Toast.makeText(getApplicationContext(),
								"缺陷号不能为空", Toast.LENGTH_SHORT).show();

						bugnotxt.setFocusable(true);
						bugnotxt.requestFocus();
						return;
					}
					// A filled-in number is not enough. defectnovalid must have been set since the
					// last edit.
					if(!defectnovalid) {
						Toast.makeText(
								getApplicationContext(),
								"请在缺陷号输入框内按回车键验证缺陷号",
								Toast.LENGTH_SHORT).show();

						bugnotxt.setFocusable(true);
						bugnotxt.requestFocus();
						return;
					}

					defectLocation = loctxt.getText().toString()
							.trim();
					if (TextUtils.isEmpty(defectLocation)) {
						Toast.makeText(getApplicationContext(),
								"缺陷位置不能为空", Toast.LENGTH_SHORT)
								.show();

						loctxt.setFocusable(true);
						loctxt.requestFocus();
						return;
					}
					// Likewise the location must have been checked since its last edit.
					if(!defectlocationvalid) {
						Toast.makeText(
								getApplicationContext(),
								"请在缺陷位置输入框内按回车键验证缺陷位置",
								Toast.LENGTH_SHORT).show();

						loctxt.setFocusable(true);
						loctxt.requestFocus();
						return;
					}

					Bundle bundle = new Bundle();

					try {
						Intent intent = new Intent();
						// The defect screen always gets operationFlag "add", whatever this
						// screen's own flag is. Its result comes back under request code 100.
						bundle.putString("out_goodsID", String
								.valueOf(productionInfo.getGoodsId()));
						bundle.putString("out_goodsCode",
								productionInfo.getGoodsCode());
						bundle.putInt("proId", proId);
						bundle.putInt("modeltype", modelType);
						bundle.putString("repairFlag", specialRepairFlag);
						bundle.putString("barCode",
								productionInfo.getBarCode());
						bundle.putString("operationFlag", "add");
						// defectNo and dl are the objects built by the last successful checks. The
						// two validity flags above ensure the codes on screen have not been edited
						// since then.
						bundle.putSerializable("defectNo", defectNo);
						bundle.putSerializable("defectLocation", dl);
						// 回收产品标识
						bundle.putSerializable("recyclingFlag", RECYCLINGFLAG);
						// The whole list is handed over. ProductBugActivity returns the updated
						// list under request 100 with result 101, and onActivityResult replaces
						// productBugList with it.
						bundle.putSerializable("productBugList",
								(Serializable) productBugList);

						intent.putExtras(bundle);
						intent.setClass(CheckCollectModifyActivity.this,
								ProductBugActivity.class);
						startActivityForResult(intent, 100);
					} catch (Exception e) {
					}
				}
			});

			// 条码扫描
			barcode.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable arg0) {
					// A barcode is looked up only after the work number is filled in and checked.
					// Otherwise focus returns to worknoEdt with an accepting filter, so it can be
					// corrected.
					if (barcode.getText().toString().contains("\n")) {
						// Every newline is removed from the code, so a scanner text of "12345\n"
						// is looked up as "12345".
						String code = barcode.getText().toString().trim()
								.replaceAll("\\n", "");
						String workno = worknoEdt.getText().toString();
						if (TextUtils.isEmpty(workno)) {
							Toast.makeText(getApplicationContext(),
									"生产工号不能为空", Toast.LENGTH_SHORT)
									.show();
							worknoEdt.setEnabled(true);
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							worknoEdt.findFocus();

							worknoEdt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											// Returning null accepts every change unchanged. It
											// replaces the locking filter, so the work number can
											// be typed again.
											return null;
										}
									} });
						} else if (!worknovalid) {
							Toast.makeText(getApplicationContext(),
									"请先验证生产工号", Toast.LENGTH_SHORT)
									.show();
							worknoEdt.setEnabled(true);
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							worknoEdt.findFocus();

							worknoEdt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
						} else {
							ProcessDialogUtils
									.showProcessDialog(CheckCollectModifyActivity.this);
							// Every product, defect and test field is cleared before the lookup,
							// so no value from the previous barcode stays on screen with the new
							// one.
							recordBug.setEnabled(true);
							overdueFlag = false;

							productNumber.setText("");
							memoEdt.setText("");
							productCode.setText("");
							productName.setText("");
							refineEdt.setText("");
							bugnotxt.setText("");
							bugnametxt.setText("");
							trademarkNameTxt.setText("");
							loctxt.setText("");
							repairEdt.setText("");
							tvLeak.setText("");
							tvInternalLeak.setText("");
							tvPassBall.setText("");
							// The level-type list is emptied only when its spinner has a
							// selection, which also means the list is non-null. ResultHandler case
							// 1 later binds a new list.
							if (classifySpin.getSelectedItem() != null) {
								listProductClassify.removeAll(listProductClassify); // 清除列表缓存
								if (adapterProductClassify != null) {
									adapterProductClassify.notifyDataSetChanged();
								}
							}
							// The same rule applies to the rework list: it is emptied only when
							// gotoSpin has a selection.
							if (gotoSpin.getSelectedItem() != null) {
								listReWorkProcedure.clear();
								if (adapterReWorkProcedure != null)
									adapterReWorkProcedure.notifyDataSetChanged();
							}
							// ExceptionHandler case 3 hides save for an overdue barcode, so each
							// new lookup shows it again.
							save.setVisibility(View.VISIBLE);
							// The save label is rewritten only when there were defects to drop. It
							// then reads "保存(0)".
							if (productBugList != null && productBugList.size() > 0) {
								// removeAll on itself empties the list in place. Every holder of
								// this same list object then sees it empty.
								productBugList.removeAll(productBugList); // 清除列表缓存
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								save.setText("保存(" + productBugList.size()
										+ ")");
							}

							// 设置缺陷记录项为不可操作
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart, dend);
									return "";
								}
							} });

							bugnotxt.setEnabled(false);
							bugnotxt.setFocusable(false);
							bugnotxt.setFocusableInTouchMode(false);
							bugnotxt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											if (source.length() < 1)
												return dest.subSequence(dstart,
														dend);
											return "";
										}
									} });

							loctxt.setEnabled(false);
							loctxt.setFocusable(false);
							loctxt.setFocusableInTouchMode(false);
							loctxt.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(
										CharSequence source, int start,
										int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart,
												dend);
									return "";
								}
							} });

							// 查询条码对应的产品信息
							thread = new HandlerThread("barcodeThread",
									Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							// obj is passed in so the lookup body and SaveRunnable exclude each
							// other.
							CheckCollectModifyActivity.BarcodeRunnable barcodeRunnable = new CheckCollectModifyActivity.BarcodeRunnable(
									code, obj);
							mHandler.post(barcodeRunnable);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					barcodeUpper = barcode.getText().toString();
					char u;
					for (int i = 0; i < barcodeUpper.length(); i++) {
						// 判断从外部获取的字符是否为小写（小写ASCII码97~122）
						u = barcodeUpper.charAt(i);
						if ((int) u + 0 >= 97 && (int) u + 0 <= 122)
							barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			});

			// 回车键事件
			barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				// Same steps as the newline path above, but the text is only trimmed.
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only IME_ACTION_GO starts the lookup here. The newline path in
					// afterTextChanged covers scanners that end their text with a line feed.
					if(actionId == EditorInfo.IME_ACTION_GO){
						String workno = worknoEdt.getText().toString();
						if (TextUtils.isEmpty(workno)) {
							Toast.makeText(getApplicationContext(),
									"生产工号不能为空", Toast.LENGTH_SHORT)
									.show();
							worknoEdt.setEnabled(true);
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							worknoEdt.findFocus();

							worknoEdt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							return true;
						} else if (!worknovalid) {
							Toast.makeText(getApplicationContext(),
									"请先验证生产工号", Toast.LENGTH_SHORT)
									.show();
							worknoEdt.setEnabled(true);
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							worknoEdt.findFocus();

							worknoEdt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							return true;
						}

						String code = barcode.getText().toString().trim();
						if (TextUtils.isEmpty(code)) {
							// GO on a blank barcode is consumed and does nothing.
							return true;
						} else {
							recordBug.setEnabled(true);
							overdueFlag = false;
							productNumber.setText("");
							productCode.setText("");
							productName.setText("");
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
							if (classifySpin.getSelectedItem() != null) {
								listProductClassify.removeAll(listProductClassify); // 清除列表缓存
								if (adapterProductClassify != null) {
									adapterProductClassify.notifyDataSetChanged();
								}
							}
							if (gotoSpin.getSelectedItem() != null) {
								listReWorkProcedure.clear();
								if (adapterReWorkProcedure != null)
									adapterReWorkProcedure.notifyDataSetChanged();
							}
							save.setVisibility(View.VISIBLE);
							if (productBugList != null && productBugList.size() > 0) {
								productBugList.removeAll(productBugList); // 清除列表缓存
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								save.setText("保存(" + productBugList.size()
										+ ")");
							}

							ProcessDialogUtils.showProcessDialog(CheckCollectModifyActivity.this);
							// 设置缺陷记录项为不可操作
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart, dend);
									return "";
								}
							} });

							bugnotxt.setEnabled(false);
							bugnotxt.setFocusable(false);
							bugnotxt.setFocusableInTouchMode(false);
							bugnotxt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											if (source.length() < 1)
												return dest.subSequence(dstart,
														dend);
											return "";
										}
									} });

							loctxt.setEnabled(false);
							loctxt.setFocusable(false);
							loctxt.setFocusableInTouchMode(false);
							loctxt.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(
										CharSequence source, int start,
										int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart,
												dend);
									return "";
								}
							} });

							// 查询条码对应的产品信息
							thread = new HandlerThread("barcodeThread",
									Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							CheckCollectModifyActivity.BarcodeRunnable barcodeRunnable = new CheckCollectModifyActivity.BarcodeRunnable(
									code, obj);
							mHandler.post(barcodeRunnable);
						}
					}
					// Returning true for every action stops the keyboard from moving focus or
					// closing.
					return true;
				}
			});

		// 返回按钮的点击事件
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出前清理缓存的缺陷列表
				if (productBugList != null && productBugList.size() > 0) {
					productBugList.removeAll(productBugList);
				}
				finish();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出前清理缓存的缺陷列表
				if (productBugList != null && productBugList.size() > 0) {
					productBugList.removeAll(productBugList);
				}
				finish();
			}
		});

		// 提交测试结果
		save.setOnClickListener(new View.OnClickListener() {
			// Runs the client-side rules before posting SaveRunnable: a verified work number, a
			// loaded product, a level type, positions for 不合格 tests, the defect and level-type
			// rules, and in modify mode proof of a change. An exception in any of these steps
			// lands in the outer catch, which only prints it.
			@Override
			public void onClick(View v) {
				try {
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						Toast.makeText(getApplicationContext(),
								"生产工号不能为空", Toast.LENGTH_SHORT)
								.show();
						worknoEdt.setEnabled(true);
						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						worknoEdt.findFocus();

						worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return null;
									}
								} });
					} else if (!worknovalid) {
						Toast.makeText(getApplicationContext(), "请先验证生产工号",
								Toast.LENGTH_SHORT).show();
						worknoEdt.setEnabled(true);
						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						worknoEdt.findFocus();

						worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return null;
									}
								} });
					} else {
						String code = productNumber.getText().toString();
						if (TextUtils.isEmpty(code)) {
							Toast.makeText(getApplicationContext(),
									"产品条码信息不能为空",
									Toast.LENGTH_SHORT).show();
							return;
						}
						String productIsbn = productCode.getText()
								.toString();
						if (TextUtils.isEmpty(productIsbn)) {
							Toast.makeText(getApplicationContext(),
									"产品编码不能为空", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						ProductClassifyInfo classifyInfo = (ProductClassifyInfo) classifySpin
								.getSelectedItem();
						if (classifyInfo == null) {
							Toast.makeText(getApplicationContext(),
									"产品分级不能为空", Toast.LENGTH_SHORT).show();
							return;
						}

						else {
							// These reads expect the two-entry lists that ResultHandler case 8
							// binds, so that each pass/fail spinner has a selection to
							// dereference.
							ProductClassifyInfo check_leakInfo = (ProductClassifyInfo) check_leak.getSelectedItem();
							ProductClassifyInfo check_nourishing_waterInfo = (ProductClassifyInfo) check_nourishing_water.getSelectedItem();
							ProductClassifyInfo check_nourishing_water_positionInfo = (ProductClassifyInfo) check_nourishing_water_position.getSelectedItem();

							// A 不合格 nourishing-water result needs a position. When the spinner is
							// bound to list_null, its selection is null and the save stops here.
							if ("不合格".equals(check_nourishing_waterInfo.getDefectFlagName())){
								if(check_nourishing_water_positionInfo ==null){
									Toast.makeText(getApplicationContext(),
											"养水不合格位置不能为空", Toast.LENGTH_SHORT).show();
									return;
								}
							}

							ProductClassifyInfo check_water_testInfo = (ProductClassifyInfo) check_water_test.getSelectedItem();
							ProductClassifyInfo check_water_test_positionInfo = (ProductClassifyInfo) check_water_test_position.getSelectedItem();

							// The offline choice is read only for proId 125. Below it is used only
							// under the same condition, so other procedures never depend on its
							// stale value.
							if(proId ==125 ){
								check_offline_identificatioInfo = (ProductClassifyInfo) check_offline_identificatio.getSelectedItem();
							}

							// Same rule for the water test and its position spinner.
							if ("不合格".equals(check_water_testInfo.getDefectFlagName())){
								if(check_water_test_positionInfo ==null){
									Toast.makeText(getApplicationContext(),
											"试水不合格位置不能为空", Toast.LENGTH_SHORT).show();
									return;
								}
							}

							// The level type and defect flag id are captured here and passed to
							// SaveRunnable, which sends them as GoodsLevelTypeID and GoodsLevelID.
							int GoodsLevelTypeID = classifyInfo.getGoodsLevelTypeID();
							int GoodsLevelID = classifyInfo.getDefectFlagId();

							// 有缺陷的产品不能记录为正品，非正品需要记录缺陷
							if (proId != 123 && proId != 157) {
								if (productBugList != null && productBugList.size() > 0) {
									if (classifyInfo.getGoodsLevelTypeID() == 4) {
										Toast.makeText(getApplicationContext(), "缺陷产品不能为正品",
												Toast.LENGTH_SHORT).show();
										return;
									} else if (gotoSpin.getSelectedItem() == null&& classifyInfo.getGoodsLevelTypeID() == 6 ) {
										Toast.makeText(getApplicationContext(), "返工工序不能为空",
												Toast.LENGTH_SHORT).show();
										return;
									}
								} else {

									if (classifyInfo.getGoodsLevelTypeID() > 4) {
										Toast.makeText(getApplicationContext(), "非正品需要选择缺陷",
												Toast.LENGTH_SHORT).show();
										return;
									}
								}
							}

							// In modify mode a save with no change is refused. Any one of these
							// counts as a change: a defect whose deleteFlag is "local"; leak,
							// nourishing water or water test set to 不合格; for proId 125, an offline
							// choice differing from productionInfo; deleteFlag; or a level type
							// other than originalGoodsLevelTypeId. proId 157 and level type 16
							// skip this check.
							if (operationFlag.equals("modify")) {
								boolean isModify = false;
								if (productBugList != null && productBugList.size() > 0) {
										for (int i = 0; i < productBugList.size(); i++) {
											ProductDefectInfo defectInfo = productBugList.get(i);
											if (defectInfo.getDeleteFlag().equals("local")) {
												isModify = true;
											}
										}
								}

								if ("不合格".equals(check_leakInfo.getDefectFlagName()) || "不合格".equals(check_nourishing_waterInfo.getDefectFlagName())
										|| "不合格".equals(check_water_testInfo.getDefectFlagName())) {
									isModify = true;
								}
								// The id is compared as text: id 1 becomes "1" and must equal
								// getOfflineFlag() exactly.
								if (proId ==125&& !(check_offline_identificatioInfo.getDefectFlagId()+"").equals(productionInfo.getOfflineFlag())) {
									isModify = true;
								}
								if(proId != 157 && classifyInfo.getGoodsLevelTypeID() !=16){
									if (isModify == false && deleteFlag == false&& GoodsLevelTypeID == originalGoodsLevelTypeId) {
										CustomToast.showToast(getApplicationContext(), "数据没有修改不能保存", 2000);
										return;
									}
								}

							}
							// reworkProcedureInfo and remarks are written to fields here on the
							// main thread, and SaveRunnable reads them later on its worker thread.
							reworkProcedureInfo = (ReworkProcedureInfo) gotoSpin.getSelectedItem();
							remarks = memoEdt.getText().toString();
							// In add mode, createTime is cleared on every defect before saving.
							if (productBugList != null && productBugList.size() > 0 && operationFlag.equals("add")) {
								for (int i = 0; i < productBugList.size(); i++) {
									ProductDefectInfo pdf = productBugList.get(i);
									pdf.setCreateTime(null);
								}
							}

							ProcessDialogUtils.showProcessDialog(CheckCollectModifyActivity.this);
							// save is disabled before SaveRunnable is posted, so a repeated tap
							// while it is disabled posts nothing.
							if (save.isEnabled()) {
									save.setEnabled(false);
									thread = null;
									thread = new HandlerThread("SaveThread", Thread.NORM_PRIORITY);
									thread.start();
									mHandler = null;
									mHandler = new Handler(thread.getLooper());

									CheckCollectModifyActivity.SaveRunnable saveRunnable =
											new CheckCollectModifyActivity.SaveRunnable(obj, GoodsLevelTypeID, GoodsLevelID);
									mHandler.post(saveRunnable);
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 切换产品分级
		classifySpin.setOnItemSelectedListener(new OnItemSelectedListener() {
			// The level type picked here also drives the rework spinner. Type 4 only empties it.
			// Types 6 and 16 query procedures through ReworkProcedureRunnable, which ResultHandler
			// case 3 answers. Every type other than 6 locks gotoSpin at this point.
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Android also calls onItemSelected for the initial selection once an adapter is
				// set, so this can run without a tap. Every spinner listener here overwrites the
				// same classifyInfo field.
				classifyInfo = (ProductClassifyInfo) arg0.getItemAtPosition(arg2);
				int GoodsLevelTypeID = classifyInfo.getGoodsLevelTypeID();
				// 重新赋值与校验是否需要返工
				if(GoodsLevelTypeID != 6 )
					gotoSpin.setEnabled(false);

				if (GoodsLevelTypeID == 4) {
					if (listReWorkProcedure != null) {
						listReWorkProcedure.clear();
						if (adapterReWorkProcedure != null)
							adapterReWorkProcedure.notifyDataSetChanged();
					}
				} else {
					// Rework procedures are queried only for level types 6 and 16. Level type 4
					// only clears the list.
					if(GoodsLevelTypeID==6 || GoodsLevelTypeID==16){
					// 查询返工工序
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("accountCode", accountCode);
						jsonObject.put("userCode", checkCollectModify_userCode);
						jsonObject.put("userPassword", password);
						jsonObject.put("sessionKey", sessionkey);
						jsonObject.put("procedureID", proId);
						thread = new HandlerThread("reworkProcedureThread",Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
							CheckCollectModifyActivity.ReworkProcedureRunnable reworkProcedureRunnable = new CheckCollectModifyActivity.ReworkProcedureRunnable(
									jsonObject);
						mHandler.post(reworkProcedureRunnable);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
					// recordBug is enabled for any level other than 4 unless overdueFlag is set.
					if (!overdueFlag)
						recordBug.setEnabled(true);
					// The old procedures are cleared right after the query is posted. Its reply is
					// handled later on this same main thread, so the clearing always happens
					// before case 3 installs the new list.
					if (listReWorkProcedure != null) {
						listReWorkProcedure.clear();
						if (adapterReWorkProcedure != null)
							adapterReWorkProcedure.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 养水不合格选择
		check_nourishing_water.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				classifyInfo = (ProductClassifyInfo) arg0.getItemAtPosition(arg2);
				String DefectFlagName = classifyInfo.getDefectFlagName();
				// The position spinner changes only when the title contains 养水. On other screens
				// its adapter is left as it was.
				if(title.getText().toString().indexOf("养水") != -1){
					if ("不合格".equals(DefectFlagName)) {
						// The position spinner is enabled with the server-supplied positions that
						// case 8 built from the TPC014 reply.
						check_nourishing_water_position.setEnabled(true);
						adapterCheckNourishingWaterPosition = new ProductClassifyAdapter(
								listCheckNourishingWaterPosition,
								getApplicationContext());
						check_nourishing_water_position
								.setAdapter(adapterCheckNourishingWaterPosition);
						check_nourishing_water_position.setPrompt("请选择");
					} else {
						check_nourishing_water_position.setEnabled(false);
						// Binding list_null empties the spinner, so getSelectedItem returns null.
						// That null is what save checks.
						adapterCheckNourishingWaterPosition = new ProductClassifyAdapter(
								list_null, getApplicationContext());
						check_nourishing_water_position
								.setAdapter(adapterCheckNourishingWaterPosition);
						check_nourishing_water_position.setPrompt("请选择");
					}
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 磨头试验
		check_grinding_test.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				classifyInfo = (ProductClassifyInfo) arg0.getItemAtPosition(arg2);
				// The selected name is read but not used. Only classifyInfo is updated.
				classifyInfo.getDefectFlagName();

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 试水不合格选择
		check_water_test.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				classifyInfo = (ProductClassifyInfo) arg0.getItemAtPosition(arg2);
				String DefectFlagName = classifyInfo.getDefectFlagName();
				// Only screens whose title contains 试水 switch the water-test position spinner.
				if(title.getText().toString().indexOf("试水") != -1){
					if ("不合格".equals(DefectFlagName)) {
						check_water_test_position.setEnabled(true);
						adapterCheckWaterTestPosition = new ProductClassifyAdapter(
								listCheckWaterTestPosition,
								CheckCollectModifyActivity.this);
						check_water_test_position
								.setAdapter(adapterCheckWaterTestPosition);
						check_nourishing_water_position.setPrompt("请选择");
					} else {
						check_water_test_position.setEnabled(false);
						adapterCheckWaterTestPosition = new ProductClassifyAdapter(
								list_null, CheckCollectModifyActivity.this);
						check_water_test_position
								.setAdapter(adapterCheckWaterTestPosition);
						check_nourishing_water_position.setPrompt("请选择");
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		/**
		 * 冷补类别 按类别选中对应的返工工序
		 */
		check_cold_repair_category.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				classifyInfo = (ProductClassifyInfo) arg0
						.getItemAtPosition(arg2);
				String DefectFlagName = classifyInfo.getDefectFlagName();
				int position = 0;
				// check_cold_repair_categoryInfo is the spinner's current selection, normally the
				// entry just picked. For procedures [X, 冷补交接, 冷补确认], 功能 selects index 1 and 外观
				// selects index 2.
				ProductClassifyInfo check_cold_repair_categoryInfo = (ProductClassifyInfo) check_cold_repair_category
						.getSelectedItem();
				// 外观 selects the first procedure whose name contains 冷补确认. 功能 selects the first
				// one containing 冷补交接. With no match, or any other category, position 0 is
				// selected.
				if (listReWorkProcedure != null
						&& check_cold_repair_categoryInfo != null) {
					for (int i = 0; i < listReWorkProcedure.size(); i++) {
						if ("外观".equals(DefectFlagName)
								&& listReWorkProcedure.get(i)
										.getReworkProcedureName()
										.contains("冷补确认")) {// 如果工序名称包含了
							position = i;
							break;
						} else if ("功能".equals(DefectFlagName)
								&& listReWorkProcedure.get(i)
										.getReworkProcedureName()
										.contains("冷补交接")) {
							position = i;
							break;
						}
					}
					gotoSpin.setSelection(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

    public ArrayList<String> getPopList() {
        ArrayList<String> popList = new ArrayList<String>();
        popList.add("asdasdsad1");
        popList.add("asdasdsad2");
        popList.add("asdasdsad3");
        popList.add("asdasdsad4");
        popList.add("asdasdsad5");
        popList.add("asdasdsad6");
        return popList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static rework procedure id, so a new instance of this screen starts without
        // the previous barcode's value.
        Mout_ReworkProcedureId = "";
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
     */
    private void hintKb(View v) {
        InputMethodManager im = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Handles three independent request/result pairs: 101 from MissingScanActivity with 103, 100
     * from ProductBugActivity with 101, and 102 from CaptureActivity with RESULT_OK. Any other
     * combination does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 returning 103 resets barcode, defect number and location to empty, editable
        // fields and moves focus to the barcode.
        if (requestCode == 101 && resultCode == 103) {
            barcode.setEnabled(true);
            barcode.setText("");
            barcode.setFocusable(true);
            barcode.setFocusableInTouchMode(true);
            barcode.requestFocus();
            barcode.findFocus();
            // A filter that returns null accepts every edit as typed, which undoes the locking
            // filter set during a scan.
            barcode.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                        int dend) {

                    return null;
                }

            }});

            // setFilters above replaced every filter on the field, so the 50-character limit is
            // applied afterwards. Swapping the two lines would lose it.
            CommonUtil.BarcodeMaxLength(barcode, 50);

            bugnotxt.setEnabled(true);
            bugnotxt.setText("");
            bugnotxt.setFocusable(true);
            bugnotxt.setFocusableInTouchMode(true);
            bugnotxt.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                        int dend) {

                    return null;
                }

            }});

            loctxt.setEnabled(true);
            loctxt.setText("");
            loctxt.setFocusable(true);
            loctxt.setFocusableInTouchMode(true);
            loctxt.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                        int dend) {

                    return null;
                }

            }});
        }

        // Request 100 returning 101 delivers the edited defect list under "productBugList". A null
        // or empty list leaves the screen unchanged.
        if (requestCode == 100 && resultCode == 101) {
            try {

                // data is dereferenced, so ProductBugActivity must return an Intent with extras
                // for result 101. Any exception in this block is dropped.
                Bundle extras = data.getExtras();

                productBugList = (List<ProductDefectInfo>) extras.getSerializable("productBugList");
                if (productBugList != null && productBugList.size() > 0) {
                    // The save button shows the pending count, e.g. "保存(3)" for three defects.
                    // Every change to the list rewrites it.
                    save.setText("保存(" + productBugList.size() + ")");
                    // The defect code, location and name are cleared so the next defect starts
                    // empty. These setText calls also fire the watchers, which clear defectnovalid
                    // and defectlocationvalid.
                    bugnotxt.setText("");
                    bugnotxt.requestFocus();

                    loctxt.setText("");
                    bugnametxt.setText("");

                    // A new SwipeAdapter is built on every return, over the list just received,
                    // and is given the server address and login data.
                    mAdapter = new SwipeAdapter(this,
                            mListView.getRightViewWidth(),
                            ServerAddress_ip,
                            ServerAddress_duankou,
                            accountCode,
                            checkCollectModify_userCode,
                            password,
                            sessionkey, productBugList);
                    mListView.setAdapter(mAdapter);

                    mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
                        @Override
                        public void onRightItemClick(View v, int position) {
                            if (!overdueFlag) {
                                ProductDefectInfo defectInfo = productBugList.get(position);
                                // A "server" flag marks a stored record, so its removal is
                                // remembered in deleteFlag.
                                if (defectInfo.getDeleteFlag().equals("server")) {
                                    deleteFlag = true;
                                }
                                // getChildAt takes an index among the visible rows, so the adapter
                                // position is shifted by the first visible position: position 7
                                // with first visible 5 is child 2.
                                mListView.deleteItem(mListView.getChildAt(position - mListView.getFirstVisiblePosition()));

                                // Removed from the backing list only after the row is deleted from
                                // the view, then the label and adapter are refreshed.
                                productBugList.remove(position);

                                save.setText("保存(" + productBugList.size() + ")");

                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
        // Request 102 is a scan. The result is written into whichever view holds focus, which must
        // be an EditText, and the switch on its id decides what follows.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            String scanResult = extras.getString("result");
            View rootview = getWindow().getDecorView();
            View focusView = rootview.findFocus();
            if (!(focusView instanceof EditText)) {
                return;
            }
            EditText v = (EditText) focusView;
            int id = v.getId();
            v.setText(scanResult);
            v.setSelection(scanResult.length());
            switch (id) {
                // Work number scanned: an empty value keeps focus here and sends no request.
                case R.id.user_code:
                    // The scanned value is used untrimmed for the work-number check.
                    String workno = v.getText().toString();
                    if (TextUtils.isEmpty(workno)) {
                        CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
                        v.setFocusable(true);
                        v.requestFocus();
                        return;
                    }
                    // The dialog stays open while userThread checks the work number.
                    ProcessDialogUtils.showProcessDialog(this);
                    JSONObject sendJsonHead = new JSONObject();
                    try {
                        sendJsonHead.put("accountCode", accountCode);
                        sendJsonHead.put("userCode", checkCollectModify_userCode);
                        sendJsonHead.put("userPassword", password);
                        sendJsonHead.put("sessionKey", sessionkey);
                        sendJsonHead.put("procedureID", proId);
                        sendJsonHead.put("procedureUserCode", workno);

                        // Locks all four inputs while the check runs. Deletions have an empty
                        // source and get the removed text back, and any insertion becomes "", so
                        // the text cannot change.
                        worknoEdt.setEnabled(false);
                        worknoEdt.setFocusable(false);
                        worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }

                        }});

                        barcode.setEnabled(false);
                        barcode.setFocusable(false);
                        barcode.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }

                        }});

                        bugnotxt.setEnabled(false);
                        bugnotxt.setFocusable(false);
                        bugnotxt.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }

                        }});

                        loctxt.setEnabled(false);
                        loctxt.setFocusable(false);
                        loctxt.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }

                        }});

                        // Each scan starts its own HandlerThread, and mHandler posts to that
                        // thread's looper.
                        thread = new HandlerThread("userThread", Thread.NORM_PRIORITY);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        UserRunnable userRunnable = new UserRunnable(sendJsonHead);
                        mHandler.post(userRunnable);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Barcode scanned: accepted only after a non-empty work number has been verified.
                // Otherwise focus returns to the work number field, unlocked.
                case R.id.bar_code:

                    if (TextUtils.isEmpty(worknoEdt.getText().toString())) {
                        CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);

                        worknoEdt.setEnabled(true);
                        worknoEdt.setFocusable(true);
                        worknoEdt.setFocusableInTouchMode(true);
                        worknoEdt.requestFocus();
                        worknoEdt.findFocus();

                        worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {

                                return null;
                            }

                        }});
                        return;
                    }

                    if (!worknovalid) {
                        CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);

                        worknoEdt.setEnabled(true);
                        worknoEdt.setFocusable(true);
                        worknoEdt.setFocusableInTouchMode(true);
                        worknoEdt.requestFocus();
                        worknoEdt.findFocus();

                        worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {

                                return null;
                            }

                        }});
                        return;
                    }

                    // The trimmed code is looked up only when CommonUtil.isNumber accepts it.
                    // Otherwise it is rejected with "<code>格式不匹配" and the barcode field is
                    // reopened empty.
                    String code = v.getText().toString().trim();
                    // Shown before the format check, so the non-numeric branch must close it
                    // itself.
                    ProcessDialogUtils.showProcessDialog(this);

                    // Numeric codes clear everything left from the previous product before the
                    // lookup starts.
                    if (CommonUtil.isNumber(code)) {

                        productNumber.setText("");
                        productCode.setText("");
                        productName.setText("");
                        refineEdt.setText("");
                        bugnotxt.setText("");
                        bugnametxt.setText("");
                        loctxt.setText("");
                        trademarkNameTxt.setText("");
                        // The classify and rework lists are only emptied when their spinners have
                        // a selection. removeAll on the list itself empties it.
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

                        // Pending defects belong to the previous barcode, so they are dropped and
                        // the label goes back to "保存(0)".
                        if (productBugList != null && productBugList.size() > 0) {
                            productBugList.removeAll(productBugList);

                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            save.setText("保存(" + productBugList.size() + ")");
                        }

                        // Barcode, defect number and location stay locked until the lookup result
                        // arrives.
                        barcode.setEnabled(false);
                        barcode.setFocusable(false);
                        barcode.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }

                        }});

                        bugnotxt.setEnabled(false);
                        bugnotxt.setFocusable(false);
                        bugnotxt.setFocusableInTouchMode(false);
                        bugnotxt.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }

                        }});

                        loctxt.setEnabled(false);
                        loctxt.setFocusable(false);
                        loctxt.setFocusableInTouchMode(false);
                        loctxt.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {

                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }

                        }});
                        thread = new HandlerThread("barcodeThread", Thread.NORM_PRIORITY);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        BarcodeRunnable barcodeRunnable = new BarcodeRunnable(code, obj);
                        mHandler.post(barcodeRunnable);
                    } else {
                        // The rejected code is cleared and the field unlocked. The 50-character
                        // limit is added back after the accept-all filter, in the same order used
                        // for request 101.
                        ProcessDialogUtils.closeProgressDilog();
                        CustomToast.showToast(getApplicationContext(), code + "格式不匹配", 2000);

                        barcode.setEnabled(true);
                        barcode.setText("");
                        barcode.setFocusable(true);
                        barcode.setFocusableInTouchMode(true);
                        barcode.requestFocus();
                        barcode.findFocus();

                        barcode.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {

                                return null;
                            }

                        }});

                        CommonUtil.BarcodeMaxLength(barcode, 50);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Pending defects are discarded when leaving with Back.
        if (productBugList != null && productBugList.size() > 0) {
            productBugList.removeAll(productBugList);
        }
        super.onBackPressed();
    }

    /**
     * Returns resources reset to a default Configuration on every call, so system settings such as
     * font scale do not change this screen's layout.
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
     * Carries the scanned code and the shared obj to barcodeThread.
     */
    private class BarcodeRunnable implements Runnable {

        /**
         * Inside this class, barcode is the scanned String and hides the activity's EditText of
         * the same name, so run never touches that view.
         */
        String barcode;
        Object obj;

        public BarcodeRunnable(String barcode, Object obj) {
            this.barcode = barcode;
            this.obj = obj;
        }

		@Override
		public void run() {
			// The whole lookup holds obj, so a save posted in the meantime waits until the lookup
			// returns or fails.
			synchronized (obj) {
				try {
					//校验条码，获取回收标识与检测机型
					JSONObject checkbarcodecompanyjson = new JSONObject();

					checkbarcodecompanyjson.put("accountCode", accountCode);
					checkbarcodecompanyjson.put("userCode", checkCollectModify_userCode);
					checkbarcodecompanyjson.put("userPassword", password);
					checkbarcodecompanyjson.put("sessionKey", sessionkey);
					checkbarcodecompanyjson.put("procedureID", proId);
					checkbarcodecompanyjson.put("barcode", barcode);

					WebClient companyclient = new WebClient();

					String urlcompany = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.BAR_CODE_VALID;

					// First validation, sent without isNewCheck. Its Result text is parsed as a
					// JSON array, and the first element supplies out_errMsg, out_missFlag and
					// out_ReworkProcedureId. An empty array makes get(0) throw, and the catch then
					// reports 网络连接异常.
					String cc = companyclient.doPost(urlcompany, checkbarcodecompanyjson.toString() , "application/json");

					JSONObject lc = new JSONObject(cc);
					JSONObject companyjson = lc.getJSONObject("d");
					int companystatus = companyjson.getInt("Status");
					companyjson.getString("Message");
					String companyobj = companyjson.getString("Result");
					JSONArray companyArray = new JSONArray(companyobj);
					JSONObject companyRow = (JSONObject) companyArray.get(0);

					String companyErrMsg = companyRow.getString("out_errMsg");

					String companyMissFlag = companyRow.optString("out_missFlag");
					// Stored before any status check, so even a rejected barcode updates the
					// static value that case 3 later reads.
					Mout_ReworkProcedureId = companyRow.optString("out_ReworkProcedureId");

					// A non-zero status from this first call is not reported, and the lookup
					// continues with the completed-procedure query. With status 0, a non-empty
					// out_errMsg ends the lookup: missFlag "0" shows the error dialog through
					// ExceptionHandler case 0, and any other flag opens MissingScanActivity
					// through case 6.
					if (companystatus == 0) {
						if (!TextUtils.isEmpty(companyErrMsg)) {
							if (companyMissFlag.equals("0")) {

								Message me = new Message();
								Bundle b = new Bundle();
								b.putInt("status", companystatus);
								b.putString("errorMsg", companyErrMsg);

								me.what = 0;
								me.setData(b);
								exceptionHandler.sendMessage(me);
								return;
							} else {
								Message me = new Message();
								Bundle b = new Bundle();
								b.putString("errmsg", companyErrMsg);
								b.putString("flag", companyMissFlag);
								me.what = 6;
								me.setData(b);
								exceptionHandler.sendMessage(me);
								return;
							}
						}
						else
						{

							// The same Result text is parsed again to read recyclingFlag and
							// GOODSMODELforCheck from its first row.
							JSONArray jarrayCompany = new JSONArray(companyobj);

							JSONObject joCompany = (JSONObject) jarrayCompany.get(0);

							RECYCLINGFLAG= joCompany.optString("recyclingFlag");

							GOODSMODELforCheck = joCompany.optString("GOODSMODELforCheck");

							//未返回检测机型时按条码查询商品类型
							if (TextUtils.isEmpty(GOODSMODELforCheck) || "null".equals(GOODSMODELforCheck)) {
								HashMap<String, String> paramsGOODS = new LinkedHashMap<String, String>();
								paramsGOODS.put("barcode", barcode);

								// The fallback query uses mClient.requestGetBySyn on the fixed
								// port 9100, independent of ServerAddress_duankou.
								String objResultGOODS = mClient.requestGetBySyn("http://" + ServerAddress_ip + ":" + "9100" + "/main/login/api/GetCheckBarcode.ashx", paramsGOODS);
								if (!"".equals(objResultGOODS) && objResultGOODS != null) {
									JSONObject jGOODS = new JSONObject(objResultGOODS);
									String msgGOODSresult = jGOODS.optString("rows");

									JSONArray jarrayGOODS = new JSONArray(msgGOODSresult);
									JSONObject jobjGOODS = jarrayGOODS.optJSONObject(0);
									GOODSMODELforCheck = jobjGOODS.optString("GOODSTYPECODE");
									// Only the first six characters of GOODSTYPECODE decide the
									// model: "001001…" gives "CT" and "001002…" gives "11", and
									// any other prefix keeps the full GOODSTYPECODE. A code
									// shorter than six characters throws in substring and ends in
									// the network-error message.
									String GOODSTYPECODE = jobjGOODS.optString("GOODSTYPECODE").substring(0, 6);
									if ("001001".equals(GOODSTYPECODE)) {
										GOODSMODELforCheck = "CT";
									} else if ("001002".equals(GOODSTYPECODE)) {
										GOODSMODELforCheck = "11";
									}
								}
							}
						}
					}
					//获取条码的完成工序
					client = null;
					client = new WebClient();
					JSONObject json = new JSONObject();
					json.put("accountCode", accountCode);
					json.put("userCode", checkCollectModify_userCode);
					json.put("userPassword", password);
					json.put("sessionKey", sessionkey);
					json.put("barcode", barcode);
					// GetCompleteProcedureIDPDA returns where the barcode currently stands, and
					// its first row picks the branch. With no rows, the barcode is only validated
					// before the grade list is loaded.
					String url1 = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetCompleteProcedureIDPDA";
					String result2 = client.doPost(url1, json.toString(),"application/json");
					JSONObject procedureResult = new JSONObject(result2);
					JSONObject Result = (JSONObject) procedureResult.opt("d");
					int status1 = Result.optInt("Status");
					String message1 = Result.optString("Message");
					if (status1 == 0) {
						String result4 = Result.optString("Result");
						JSONArray jarray1 = new JSONArray(result4);
						if (jarray1 != null && jarray1.length() > 0) {
							JSONObject procedureRow = jarray1.optJSONObject(0);
							// Ids arrive as numbers and are read with optDouble, then cast: 125.0
							// becomes 125, and a missing key gives NaN, which casts to 0.
							int completeProcedureID = (int) procedureRow.optDouble("COMPLETEPROCEDUREID");
							int procedureId = (int) procedureRow.optDouble("PROCEDUREID");
							timestamp = procedureRow.optString("CONVERTOPTIMESTAMP");
							// PROCEDUREID -1 marks a barcode that cannot be edited. 0 skips both
							// branches and goes straight to the grade list. Positive values choose
							// between add and modify below.
							if (procedureId == -1) {
								Message me = new Message();
								me.what = 2;
								Bundle b1 = new Bundle();
								b1.putString("message", "条码" + barcode + "不可编辑");
								me.setData(b1);
								exceptionHandler.sendMessage(me);
								return;
							}
							if (procedureId > 0) {

								//得到生产数据id
								client = null;
								// productionDataId is looked up for this procedure first, because
								// both the modify branch and the check-ID branch need it.
								client = new WebClient();
								JSONObject productionDataJson = new JSONObject();
								productionDataJson.put("accountCode", accountCode);
								productionDataJson.put("userCode", checkCollectModify_userCode);
								productionDataJson.put("userPassword", password);
								productionDataJson.put("sessionKey", sessionkey);
								productionDataJson.put("BarCode", barcode);
								productionDataJson.put("ProcedureID", proId);
								String productionDataUrl = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetProductionData";
								String productionDataResult = client.doPost(productionDataUrl, productionDataJson.toString(),"application/json");
								JSONObject productionDataObj = new JSONObject(productionDataResult);
								JSONObject productionDataD = (JSONObject) productionDataObj.opt("d");
								if (productionDataD.optInt("Status") == 0) {
									String result5 = productionDataD.optString("Result");
									JSONArray jarray5 = new JSONArray(result5);
									JSONObject jo5 = (JSONObject) jarray5.get(0);
									productionDataId = (int) jo5.optDouble("PRODUCTIONDATAID");
								}
								// Branching: proId equal to both COMPLETEPROCEDUREID and
								// PROCEDUREID modifies the existing record with checkFlag "2".
								// Equal only to COMPLETEPROCEDUREID gives a dry-repair add.
								// Otherwise GetProductionDataCheckID decides between a modify with
								// checkFlag "3" and a normal add.
								if (proId == completeProcedureID) {

									if (proId == procedureId) {

										JSONObject json3 = new JSONObject();
										json3.put("accountCode", accountCode);
										json3.put("userCode", checkCollectModify_userCode);
										json3.put("userPassword", password);
										json3.put("sessionKey", sessionkey);
										json3.put("barcode", barcode);
										client = new WebClient();
										// The scrap check must return status 0 before the existing
										// record is loaded. Otherwise its Message goes to
										// ExceptionHandler case 0.
										String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.CHECK_SCRAP_PRODUCT, json3.toString(), "application/json");
										JSONObject obj4 = new JSONObject(result3);
										JSONObject Result5 = obj4.getJSONObject("d");

										int Status = Result5.getInt("Status");
										String msg2 = Result5.getString("Message");

										if (Status == 0) {
											client = null;
											client = new WebClient();

											JSONObject json22 = new JSONObject();
											json22.put("accountCode", accountCode);
											json22.put("userCode", checkCollectModify_userCode);
											json22.put("userPassword", password);
											json22.put("sessionKey", sessionkey);
											json22.put("productionDataID", productionDataId);

											String result20 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetProductionDataByID", json22.toString(), "application/json");

											JSONObject obj1 = new JSONObject(result20);
											JSONObject Result1 = (JSONObject) obj1.opt("d");
											int status3 = Result1.optInt("Status");
											String msg1 = Result1.optString("Message");
											if (status3 == 0) {
												//清空缺陷列表
												if (productBugList != null && productBugList.size() > 0) {
													productBugList.removeAll(productBugList);
												}
												String productionResult = Result1.optString("Result");

												JSONObject je = new JSONObject(productionResult);

												JSONArray jarray = je.optJSONArray("PDAProductionData");

												JSONObject jo1 = (JSONObject) jarray.get(0);

												int goodsID = jo1.optInt("GoodsID");
												String goodsCode = jo1.optString("GoodsCode");
												String goodsName = jo1.optString("GoodsName");
												int defectFlagID = jo1.optInt("DefectFlagID");
												int reworkProcedureID = jo1.optInt("ReworkProcedureID");
												int userId = jo1.optInt("UserID");
												String userCode = jo1.optString("UserCode");
												String userName = jo1.optString("UserName");
												String trademarkName = jo1.optString("LogoName");

												//漏洞
												String leak = jo1.optString("LeakFlag1Name");
												String internalLeak = jo1.optString("LeakFlag2Name");
												String passBall = jo1.optString("LeakFlag3Name");

												specialRepairFlag = String.valueOf(jo1.optInt("SpecialRepairflag"));
												specialRepairFlagName = jo1.optString("SpecialRepairFlagName");
												refire = jo1.optInt("IsReFire");
												refireName = jo1.optString("IsReFireName");
												//保存传入缺陷等级
												int sevegoodsLevelTypeId = jo1.optInt("GoodsLevelTypeID");
												// The loaded level type is kept twice: in
												// productionInfo for OrgGoodsLevelTypeID in the
												// save, and in originalGoodsLevelTypeId for the
												// no-change check on the save click.
												originalGoodsLevelTypeId = jo1.optInt("GoodsLevelTypeID");

												// CreateTime, converted by CommonUtil, becomes
												// orgTime in the BarcodeAllowCancel request further
												// down.
												String signinTime = CommonUtil.commonDateConverter(jo1.optString("CreateTime"));

												// checkTime is sent back as PDACheckTime when this
												// record is saved in modify mode.
												checkTime = jo1.optString("CheckTime");

												remarks = jo1.optString("Remarks");

												//操作类型为修改
												operationFlag = "modify";
												checkFlag = "2";

												//次品等级时检查是否允许修改
												if (sevegoodsLevelTypeId == 7) {
													// A record with level type 7 must pass
													// GetSubstandardInfo. A Result of "0" refuses the
													// edit with 次品不能修改, and a non-zero status shows the
													// server Message through case 0.
													JSONObject json23 = new JSONObject();
													json23.put("accountCode", accountCode);
													json23.put("userCode", checkCollectModify_userCode);
													json23.put("userPassword", password);
													json23.put("sessionKey", sessionkey);
													json23.put("barcode", barcode);

													client = new WebClient();

													String result21 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetSubstandardInfo", json23.toString(), "application/json");

													JSONObject obj11 = new JSONObject(result21);
													JSONObject Result11 = (JSONObject) obj11.opt("d");
													int status11 = Integer.valueOf(Result11.optInt("Status"));
													String msg11 = Result11.optString("Message");
													if (status11 == 0) {
														String res2 = Result11.optString("Result");
														if (res2.equals("0")) {
															Message me = new Message();
															me.what = 2;
															Bundle b = new Bundle();
															b.putString("message", "次品不能修改");
															me.setData(b);
															exceptionHandler.sendMessage(me);
															return;
														}

													} else {
														Message me = new Message();
														me.what = 0;
														Bundle b = new Bundle();

														b.putInt("status", status11);
														b.putString("errorMsg", msg11);
														me.setData(b);
														exceptionHandler.sendMessage(me);
														return;

													}
												}

												// productionInfo is replaced only after the level-7
												// check, so a refused barcode leaves the previous
												// product object in place.
												productionInfo = new ProductionInfo();
												productionInfo.setBarCode(barcode);
												productionInfo.setGoodsId(goodsID);
												productionInfo.setGoodsCode(goodsCode);
												productionInfo.setGoodsName(goodsName);
												productionInfo.setLeak(leak);
												productionInfo.setInternalLeak(internalLeak);
												productionInfo.setPassBall(passBall);
												productionInfo.setDefectFlagId(defectFlagID);
												productionInfo.setReworkProcedureId(reworkProcedureID);
												productionInfo.setCheckTime(checkTime);
												productionInfo.setRemarks(remarks);
												productionInfo.setUserId(userId);
												productionInfo.setUserCode(userCode);
												productionInfo.setUserName(userName);
												productionInfo.setGoodsLevelTypeId(sevegoodsLevelTypeId);
												productionInfo.setTrademarkName(trademarkName);

												/**
												 * 获得上一次提交的缺陷列表
												 */
												JSONArray ja = jo1.optJSONArray("PDADefects");
												if (ja != null && ja.length() > 0) {
													for (int i = 0; i < ja.length(); i++) {
														ProductDefectInfo pdf = new ProductDefectInfo();
														JSONObject job = (JSONObject) ja.get(i);
														int defectId = job.optInt("DefectID");
														String defectCode = job.optString("DefectCode");
														String defectName = job.optString("DefectName");

														DefectNo dn = new DefectNo();
														dn.setDefectId(defectId);
														dn.setDefectCode(defectCode);
														dn.setDefectName(defectName);
														pdf.setDefectNo(dn);
														// Defects loaded from the server are tagged
														// "server". Swiping one away sets deleteFlag, and
														// the modify save check looks for entries tagged
														// "local" instead.
														pdf.setDeleteFlag("server");

														int defectPositionId = job.optInt("DefectPositionID");
														String defectPositionCode = job.optString("DefectPositionCode");
														String defectPositionName = job.optString("DefectPositionName");

														DefectLocation dl = new DefectLocation();
														dl.setDefectPositionId(defectPositionId);
														dl.setDefectPositionCode(defectPositionCode);
														dl.setDefectPositionName(defectPositionName);

														pdf.setDefectLocation(dl);

														int dutyProcedureId = job.optInt("DefectProcedureID");
														String dutyProcedureCode = job.optString("DefectProcedureCode");
														String dutyProcedureName = job.optString("DefectProcedureName");

														ResponsibilityProcedure rp = new ResponsibilityProcedure();
														rp.setDutyProcedureId(dutyProcedureId);
														rp.setDutyProcedureCode(dutyProcedureCode);
														rp.setDutyProcedureName(dutyProcedureName);

														pdf.setResponsibilityProcedure(rp);

														DefectDeduction dd = new DefectDeduction();
														// DefectDeductionNum goes through optDouble and
														// String.valueOf, so 2 becomes "2.0" and a missing
														// value becomes "NaN". SaveRunnable sends that text
														// back unchanged.
														dd.setDefectDeductionNum(String.valueOf(job.optDouble("DefectDeductionNum")));
														pdf.setDefectDeduction(dd);

														String specialDefect = job.optString("SpecialDefect");
														// Any SpecialDefect text other than "0" marks the
														// defect as special, including the empty string that
														// optString returns for a missing key.
														if (specialDefect.equals("0")) {
															pdf.setSpecialDefectFlag(false);
														} else {
															pdf.setSpecialDefectFlag(true);
														}

														int dutyUserId = job.optInt("DefectUserID");
														String dutyUserCode = job.optString("DefectUserCode");
														String dutyUserName = job.optString("DefectUserName");
														//生产数据ID为上一次提交的缺陷数据的生产数据ID
														int productionId = job.optInt("DefectProductionDataID");
														// Only defects with a positive responsible procedure
														// keep DefectProductionDataID. SaveRunnable sends
														// that id only when the procedure id is non-zero.
														if (dutyProcedureId > 0) {
															WorkNo wn = new WorkNo();
															wn.setUserId(dutyUserId);
															wn.setUserCode(dutyUserCode);
															wn.setUserName(dutyUserName);
															wn.setProductionDataId(productionId);
															pdf.setWorkno(wn);
														} else {
															WorkNo wn = new WorkNo();
															wn.setUserId(dutyUserId);
															wn.setUserCode(dutyUserCode);
															wn.setUserName(dutyUserName);
															pdf.setWorkno(wn);
														}

														//责任工种
														int jobsID = job.optInt("Jobs");
														String jobsName = job.optString("JobsText");
														WorkType wt = new WorkType();
														wt.setJobsID(jobsID);
														wt.setJobsName(jobsName);

														pdf.setWorkType(wt);

														//缺陷罚金
														int defectFinesID = job.optInt("DefectFineID");
														String defectFinesValue = job.optString("DefectFineValue");
														DefectFines df = new DefectFines();
														df.setDefectFinesId(defectFinesID);
														df.setDefectFinesName(defectFinesValue);

														pdf.setDefectFines(df);

														JSONArray jaDutyPerson = job.optJSONArray("PDADefectResponsibles");
														// Each responsible person of a defect also gets the
														// defect's DefectUserID and DefectUserCode copied
														// in, next to the person's own staff fields.
														List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
														if (jaDutyPerson != null && jaDutyPerson.length() > 0) {
															for (int j = 0; j < jaDutyPerson.length(); j++) {
																JSONObject jo = (JSONObject) jaDutyPerson.get(j);
																int staffId = jo.optInt("StaffID");
																String staffCode = jo.optString("StaffCode");
																String staffName = jo.optString("StaffName");
																int staffStatus = jo.optInt("StaffStatus");
																int ujobsId = jo.optInt("UJobsID");
																int sjobsId = jo.optInt("SJobsID");

																DutyPerson dp = new DutyPerson();
																dp.setStaffId(staffId);
																dp.setStaffCode(staffCode);
																dp.setStaffName(staffName);
																dp.setStaffStatus(staffStatus);
																dp.setJobsId(ujobsId);
																dp.setsJobsId(sjobsId);
																dp.setUserId(dutyUserId);
																dp.setUserCode(dutyUserCode);
																dutyPersonList.add(dp);
															}
														}

														pdf.setDutyPersonList(dutyPersonList);
														List<ImagePath> imgList = new ArrayList<ImagePath>();
														JSONArray jaImg = job.optJSONArray("PDADefectImageResults");
														if (jaImg != null && jaImg.length() > 0) {
															for (int j = 0; j < jaImg.length(); j++) {
																JSONObject js = (JSONObject) jaImg.get(j);
																String url2 = js.optString("Imagepath");
																ImagePath ip = new ImagePath();
																ip.setServerPath(url2);
																ip.setFlag("remote");
																//个人图片路径
																String path = CommonUtil.getRootFilePath() + "/fanjiaju/";
																File f = new File(path);
																if (!f.exists()) {
																	f.mkdir();
																}
																//加密图名
																String md5 = Md5Utils.encode(url2);
																String fileImgName = md5 + ".jpg";
																final File imgFile = new File(f.getAbsolutePath(), fileImgName);
																if (!imgFile.exists()) {
																	try {
																		imgFile.createNewFile();
																	} catch (IOException e) {
																		e.printStackTrace();
																	}
																}
																ip.setLocalPath(imgFile.getAbsolutePath());
																imgList.add(ip);
															}
														}

														// The stored CheckTime becomes the defect's
														// createTime, which SaveRunnable sends as
														// PDACheckTime. In add mode the save click sets it
														// to null first.
														String checktime = job.optString("CheckTime");
														pdf.setCreateTime(checktime);

														pdf.setDefectImgPath(imgList);
														productBugList.add(pdf);
													}
												}

												//次品检测
												json3 = new JSONObject();
												// Second validation, sent with isNewCheck true. Its
												// Result is an object holding BarCodeTable, the
												// leakFlag4/5/6 tables and DefectTable, and the
												// first BarCodeTable row carries the test results
												// that case 1 shows.
												json3.put("accountCode", accountCode);
												json3.put("userCode", checkCollectModify_userCode);
												json3.put("userPassword", password);
												json3.put("sessionKey", sessionkey);
												json3.put("procedureID", proId);
												json3.put("barcode", barcode);
												json3.put("isNewCheck", true);
												client = new WebClient();

												String result22 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.BAR_CODE_VALID, json3.toString(), "application/json");

												JSONObject obj15 = new JSONObject(result22);
												JSONObject Result15 = obj15.getJSONObject("d");
												int status15 = Result15.getInt("Status");
												String msg15 = Result15.getString("Message");

												if (status15 == 0) {
													String result25 = Result15.getString("Result");
													JSONObject jo2 = new JSONObject(result25);
													JSONArray jarray2 = (JSONArray) jo2.opt("BarCodeTable");

													JSONArray jarrayleakFlag4Table = (JSONArray) jo2.opt("leakFlag4Table");
													JSONArray jarrayleakFlag5Table = (JSONArray) jo2.opt("leakFlag5Table");
													JSONArray jarrayleakFlag6Table = (JSONArray) jo2.opt("leakFlag6Table");

													JSONArray ja7 = (JSONArray) jo2.opt("DefectTable");
													JSONObject barcodeRow = (JSONObject) jarray2.get(0);

													String errMsg = barcodeRow.getString("out_errMsg");
													String Mout_missFlag = barcodeRow.optString("out_missFlag");

													if (!TextUtils.isEmpty(errMsg)) {
														if (Mout_missFlag.equals("0")) {

															Message me = new Message();
															Bundle b = new Bundle();
															b.putInt("status", status15);
															b.putString("errorMsg", errMsg);

															me.what = 0;
															me.setData(b);
															exceptionHandler.sendMessage(me);
															return;
														} else {
															Message me = new Message();
															Bundle b = new Bundle();
															b.putString("errmsg", errMsg);
															b.putString("flag", Mout_missFlag);
															me.what = 6;
															me.setData(b);
															exceptionHandler.sendMessage(me);
															return;
														}
													}
													//条码有效
													productionInfo.setOut_Grade(barcodeRow.optInt("DefectFlagID"));
													productionInfo.setOfflineFlag(barcodeRow.optString("offlineFlag"));
													productionInfo.setOut_LeakFlag1Name(barcodeRow.optString("out_LeakFlag1Name"));
													productionInfo.setOut_LeakFlag4Name(barcodeRow.optString("out_LeakFlag4Name"));
													productionInfo.setOut_LeakFlag5Name(barcodeRow.optString("out_LeakFlag5Name"));
													productionInfo.setOut_LeakFlag7Name(barcodeRow.optString("out_LeakFlag7Name"));
													if (jarrayleakFlag4Table != null && jarrayleakFlag4Table.length() > 0) {
														JSONObject js5 = (JSONObject) jarrayleakFlag4Table.get(0);
														productionInfo.setLeakFlag4TablePOSITION(js5.optString("POSITION").toString());
													}
													if (jarrayleakFlag5Table != null && jarrayleakFlag5Table.length() > 0) {
														JSONObject js5 = (JSONObject) jarrayleakFlag5Table.get(0);
														productionInfo.setLeakFlag5TablePOSITION(js5.optString("POSITION").toString());
													}

													// leakFlag6Table's POSITION also fills
													// mCheckRepairCrackPositionDate, so case 1 shows it
													// and SaveRunnable sends it back unless the popup
													// changes it.
													if (jarrayleakFlag6Table != null && jarrayleakFlag6Table.length() > 0) {
														JSONObject js5 = (JSONObject) jarrayleakFlag6Table.get(0);
														productionInfo.setLeakFlag6TablePOSITION(js5.optString("POSITION").toString());
														mCheckRepairCrackPositionDate = js5.optString("POSITION").toString();
													}
													//判断是否过期
													client = null;
													// Overdue check: the S_PM_009 setting supplies a
													// number. When it is above 0, BarcodeAllowCancel
													// receives orgTime, that number as days, and the
													// setting code, and a non-zero status marks the
													// barcode overdue.
													client = new WebClient();
													json3 = new JSONObject();
													json3.put("accountCode", accountCode);
													json3.put("userCode", checkCollectModify_userCode);
													json3.put("userPassword", password);
													json3.put("sessionKey", sessionkey);
													json3.put("settingcode", "S_PM_009");
													String url1s = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetSystemSettingDataByCode";
													String results2 = client.doPost(url1s, json3.toString(), "application/json");
													JSONObject objs2 = new JSONObject(results2);
													JSONObject Results2 = objs2.optJSONObject("d");
													int statuss2 = Results2.optInt("Status");
													String msgs1 = Results2.optString("Message");
													if (statuss2 == 0) {

														String ress = Results2.optString("Result");
														JSONArray RRR = new JSONArray(ress);
														if (RRR != null && RRR.length() > 0) {
															JSONObject jsj = RRR.optJSONObject(0);
															String setvalue = jsj.optString("SETTINGVALUE");
															if (!TextUtils.isEmpty(setvalue)) {
																// A non-numeric SETTINGVALUE makes parseInt throw,
																// which ends the lookup in the network-error
																// message.
																int d = Integer.parseInt(setvalue);
																if (d > 0) {
																	client = null;
																	client = new WebClient();
																	json3 = new JSONObject();
																	json3.put("accountCode", accountCode);
																	json3.put("userCode", checkCollectModify_userCode);
																	json3.put("userPassword", password);
																	json3.put("sessionKey", sessionkey);
																	json3.put("orgTime", signinTime);
																	json3.put("days", d);
																	json3.put("settingCode", "S_PM_009");
																	String urls1 = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/BarcodeAllowCancel";
																	String results1 = client.doPost(urls1, json3.toString(), "application/json");
																	JSONObject objs1 = new JSONObject(results1);
																	JSONObject Results1 = objs1.optJSONObject("d");
																	int statuss1 = Results1.optInt("Status");
																	String msgs = Results1.optString("Message");
																	// An overdue result here goes to ExceptionHandler
																	// case 3, which hides save and disables recordBug.
																	// The lookup still continues and loads the grade
																	// list.
																	if (statuss1 != 0) {
																		overdueFlag = true;
																		Bundle b = new Bundle();
																		b.putString("message", msgs);
																		b.putInt("status", statuss1);
																		Message me = new Message();
																		me.what = 3;
																		me.setData(b);
																		exceptionHandler.sendMessage(me);
																	}
																}
															}
														}
													} else {
														Bundle b = new Bundle();
														b.putString("message", msgs1);
														b.putInt("status", statuss2);
														Message me = new Message();
														me.what = 3;
														me.setData(b);
														exceptionHandler.sendMessage(me);
													}

													//获取缺陷等级
													WebClient c1 = new WebClient();
													JSONObject jo7 = new JSONObject();
													jo7.put("accountCode", accountCode);
													jo7.put("userCode", checkCollectModify_userCode);
													jo7.put("userPassword", password);
													jo7.put("sessionKey", sessionkey);
													String result7 = c1.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.GET_GOODS_GRADE, jo7.toString(), "application/json");
													JSONObject ob7 = new JSONObject(result7);
													JSONObject Result7 = ob7.getJSONObject("d");
													int status7 = Result7.getInt("Status");
													String msg7 = Result7.getString("Message");
													if (status7 == 0) {
														String rs = Result7.getString("Result");
														JSONArray jr = new JSONArray(rs);

														listProductClassify = new ArrayList<ProductClassifyInfo>();

														for (int i = 0; i < jr.length(); i++) {

															classifyInfo = new ProductClassifyInfo();
															JSONObject jo = (JSONObject) jr.get(i);
															classifyInfo.setGoodsLevelTypeID((int) jo.getDouble("GOODSLEVELTYPEID"));
															classifyInfo.setDefectFlagName(jo.getString("DEFECTFLAGNAME"));
															classifyInfo.setDefectFlagId(jo.getInt("DEFECTFLAGID"));
															listProductClassify.add(i, classifyInfo);
														}
														Message me = new Message();
														me.what = 1;
														Bundle b = new Bundle();
														b.putSerializable("productbuglist", (Serializable) productBugList);
														b.putSerializable("productclassifylist", (Serializable) listProductClassify);
														me.setData(b);
														handler.sendMessage(me);
														return;
													} else {
														Message me = new Message();
														me.what = 0;
														Bundle b = new Bundle();
														b.putInt("status", status7);
														b.putString("errorMsg", msg7);

														me.setData(b);
														exceptionHandler.sendMessage(me);
														return;
													}
												} else {
													Message me = new Message();
													me.what = 0;
													Bundle b = new Bundle();
													b.putInt("status", status15);
													b.putString("errorMsg", msg15);
													me.setData(b);
													exceptionHandler.sendMessage(me);
													return;
												}
											} else {
												Message me = new Message();
												me.what = 0;
												Bundle b = new Bundle();
												b.putInt("status", status3);
												b.putString("errorMsg", msg1);
												me.setData(b);
												exceptionHandler.sendMessage(me);
												return;
											}
										} else {
											Message me = new Message();
											me.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", Status);
											b.putString("errorMsg", msg2);
											me.setData(b);
											exceptionHandler.sendMessage(me);
											return;
										}
									} else {
										//检测为干修品
										operationFlag = "add";
										// dryRepairFlag makes SaveRunnable send productionDataId
										// for this add.
										dryRepairFlag = true;
										checkFlag = "1";
										json = new JSONObject();
										json.put("accountCode", accountCode);
										json.put("userCode", checkCollectModify_userCode);
										json.put("userPassword", password);
										json.put("sessionKey", sessionkey);
										json.put("procedureID", proId);
										json.put("barcode", barcode);
										client = new WebClient();
										String result1 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.DRY_REPAIR_BARCODE_CHECK, json.toString(), "application/json");
										JSONObject obj1 = new JSONObject(result1);
										JSONObject Result1 = obj1.getJSONObject("d");
										int status17 = Result1.getInt("Status");
										String msg17 = Result1.getString("Message");
										if (status17 == 0) {
											String result17 = Result1.getString("Result");
											JSONArray jarray17 = new JSONArray(result17);

											JSONObject jo17 = (JSONObject) jarray17.get(0);

											// The barcode listeners and the scan result only start
											// a lookup after worknovalid is true, so this builds a
											// new product object carrying the verified operator.
											if (worknovalid) {
												productionInfo = new ProductionInfo();
												productionInfo.setUserId(Integer.parseInt(userID));
												productionInfo.setUserCode(worknouserCode);
												productionInfo.setUserName(workNoName);
											}

											out_goodsID = jo17.optInt("GOODSID") + "";
											out_goodsCode = jo17.getString("GOODSCODE");
											out_goodsName = jo17.getString("GOODSNAME");
											specialRepairFlag = jo17.optString("SPECIALREPAIRFLAG");
											// ISREFIRE is parsed with Integer.parseInt. Empty text
											// throws and ends the lookup in the network-error
											// message.
											refire = Integer.parseInt(jo17.optString("ISREFIRE"));
											String trademarkName = jo17.optString("LOGONAME");

											productionInfo.setTrademarkName(trademarkName);
											productionInfo.setBarCode(barcode);
											productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
											productionInfo.setGoodsCode(out_goodsCode);
											productionInfo.setGoodsName(out_goodsName);

											//获取交接信息中的缺陷等级与返工工序
											JSONObject json23 = new JSONObject();
											json23.put("accountCode", accountCode);
											json23.put("userCode", checkCollectModify_userCode);
											json23.put("userPassword", password);
											json23.put("sessionKey", sessionkey);
											json23.put("barCode", barcode);

											client = new WebClient();
											// The hand-over reply supplies a level type and a
											// rework procedure id when a PreProductCheck row
											// exists. Case 3 matches that procedure id in its
											// branch for level types other than 6 and 16.
											String result21 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.CHECK_COLLECT_HAND_OVER_URL, json23.toString(), "application/json");
											JSONObject obj11 = new JSONObject(result21);
											JSONObject Result11 = obj11.getJSONObject("d");
											if (Result11.getInt("Status") == 0) {
												String result51 = Result11.getString("Result");
												JSONObject jo51 = new JSONObject(result51);
												JSONArray jarray51 = (JSONArray) jo51.opt("PreProductCheck");
												if (jarray51 != null && jarray51.length() > 0) {
													JSONObject jo21 = (JSONObject) jarray51.opt(0);
													int GOODSLEVELTYPEID = jo21.optInt("GOODSLEVELTYPEID");
													int REWORKPROCEDUREID = jo21.optInt("REWORKPROCEDUREID");
													productionInfo.setGoodsLevelTypeId(GOODSLEVELTYPEID);
													productionInfo.setReworkProcedureId(REWORKPROCEDUREID);
												}
											}

											//获取缺陷等级
											WebClient c1 = new WebClient();
											JSONObject jo7 = new JSONObject();
											jo7.put("accountCode", accountCode);
											jo7.put("userCode", checkCollectModify_userCode);
											jo7.put("userPassword", password);
											jo7.put("sessionKey", sessionkey);
											String result7 = c1.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.GET_GOODS_GRADE, jo7.toString(), "application/json");
											JSONObject ob7 = new JSONObject(result7);
											JSONObject Result7 = ob7.getJSONObject("d");
											int status7 = Result7.getInt("Status");
											String msg7 = Result7.getString("Message");
											if (status7 == 0) {
												String rs = Result7.getString("Result");
												JSONArray jr = new JSONArray(rs);

												listProductClassify = new ArrayList<ProductClassifyInfo>();

												for (int i = 0; i < jr.length(); i++) {

													classifyInfo = new ProductClassifyInfo();
													JSONObject jo = (JSONObject) jr.get(i);
													classifyInfo.setGoodsLevelTypeID((int) jo.getDouble("GOODSLEVELTYPEID"));
													classifyInfo.setDefectFlagName(jo.getString("DEFECTFLAGNAME"));
													classifyInfo.setDefectFlagId(jo.getInt("DEFECTFLAGID"));
													listProductClassify.add(i, classifyInfo);
												}
												Message me = new Message();
												// Here the bundle holds only the level-type list.
												// Case 1 reads productbuglist only in modify mode,
												// and this path sets add.
												me.what = 1;
												Bundle b = new Bundle();
												b.putSerializable("productclassifylist", (Serializable) listProductClassify);
												me.setData(b);
												handler.sendMessage(me);
												return;
											} else {
												Message me = new Message();
												me.what = 0;
												Bundle b = new Bundle();
												b.putInt("status", status7);
												b.putString("errorMsg", msg7);

												me.setData(b);
												exceptionHandler.sendMessage(me);
												return;
											}
										} else {
											Message me = new Message();
											me.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", status17);
											b.putString("errorMsg", msg17);
											me.setData(b);
											exceptionHandler.sendMessage(me);
											return;
										}
									}
								} else {
									client = null;
									client = new WebClient();
									JSONObject json24 = new JSONObject();
									json24.put("accountCode", accountCode);
									json24.put("userCode", checkCollectModify_userCode);
									json24.put("userPassword", password);
									json24.put("sessionKey", sessionkey);
									json24.put("BarCode", barcode);

									// Reached when this procedure is not the completed one.
									// GetProductionDataCheckID reports the procedure of the
									// record: if it equals proId the record is modified with
									// checkFlag "3", otherwise a new record is added.
									String url11 = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetProductionDataCheckID";
									String result21 = client.doPost(url11, json24.toString(), "application/json");
									JSONObject obj34 = new JSONObject(result21);

									JSONObject Result35 = (JSONObject) obj34.opt("d");

									int status31 = Result35.optInt("Status");
									String result31 = Result35.optString("Result");
									// A non-zero status takes the add path further below. Status 0
									// with an empty Result changes nothing here and falls through
									// to the grade list.
									if (status31 == 0) {
										if (!TextUtils.isEmpty(result31)) {
											JSONArray jarray8 = new JSONArray(result31);
											JSONObject jo9 = (JSONObject) jarray8.get(0);
											int procedureID = jo9.optInt("PROCEDUREID");
											if (procedureID == proId) {
												client = null;
												client = new WebClient();
												JSONObject json22 = new JSONObject();
												json22.put("accountCode", accountCode);
												json22.put("userCode", checkCollectModify_userCode);
												json22.put("userPassword", password);
												json22.put("sessionKey", sessionkey);
												json22.put("productionDataID", productionDataId);

												String result20 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetProductionDataByID", json22.toString(), "application/json");

												JSONObject obj1 = new JSONObject(result20);
												JSONObject Result1 = (JSONObject) obj1.opt("d");
												int status3 = Result1.optInt("Status");
												String msg1 = Result1.optString("Message");
												if (status3 == 0) {
													//清空缺陷列表
													if (productBugList != null && productBugList.size() > 0) {
														productBugList.removeAll(productBugList);
													}
													operationFlag = "modify";
													checkFlag = "3";
													String productionResult = Result1.optString("Result");

													JSONObject je = new JSONObject(productionResult);

													JSONArray jarray = je.optJSONArray("PDAProductionData");

													JSONObject jo1 = (JSONObject) jarray.get(0);

													int goodsID = jo1.optInt("GoodsID");
													String goodsCode = jo1.optString("GoodsCode");
													String goodsName = jo1.optString("GoodsName");
													int defectFlagID = jo1.optInt("DefectFlagID");
													int reworkProcedureID = jo1.optInt("ReworkProcedureID");
													int userId = jo1.optInt("UserID");
													String userCode = jo1.optString("UserCode");
													String userName = jo1.optString("UserName");

													specialRepairFlag = String.valueOf(jo1.optInt("SpecialRepairflag"));
													specialRepairFlagName = jo1.optString("SpecialRepairFlagName");
													refire = jo1.optInt("IsReFire");
													refireName = jo1.optString("IsReFireName");
													//保存传入缺陷等级
													int sevegoodsLevelTypeId = jo1.optInt("GoodsLevelTypeID");
													String trademarkName = jo1.optString("LogoName");
													String signinTime = CommonUtil.commonDateConverter(jo1.optString("CreateTime"));

													checkTime = jo1.optString("CheckTime");

													remarks = jo1.optString("Remarks");

													//漏洞
													String leak = jo1.optString("LeakFlag1Name");
													String internalLeak = jo1.optString("LeakFlag2Name");
													String passBallName = jo1.optString("LeakFlag3Name");
													productionInfo = new ProductionInfo();
													productionInfo.setBarCode(barcode);
													productionInfo.setGoodsId(goodsID);
													productionInfo.setGoodsCode(goodsCode);
													productionInfo.setGoodsName(goodsName);
													productionInfo.setLeak(leak);
													productionInfo.setInternalLeak(internalLeak);
													productionInfo.setPassBall(passBallName);
													productionInfo.setDefectFlagId(defectFlagID);
													// Out_Grade is taken from DefectFlagID, because this
													// branch does not run the second validation.
													productionInfo.setOut_Grade(defectFlagID);
													productionInfo.setReworkProcedureId(reworkProcedureID);
													productionInfo.setCheckTime(checkTime);
													productionInfo.setRemarks(remarks);
													productionInfo.setUserId(userId);
													productionInfo.setUserCode(userCode);
													productionInfo.setUserName(userName);
													productionInfo.setGoodsLevelTypeId(sevegoodsLevelTypeId);
													productionInfo.setTrademarkName(trademarkName);

													/**
													 * 获得上一次提交的缺陷列表
													 */
													JSONArray ja = jo1.optJSONArray("PDADefects");
													if (ja != null && ja.length() > 0) {
														for (int i = 0; i < ja.length(); i++) {
															ProductDefectInfo pdf = new ProductDefectInfo();
															JSONObject job = (JSONObject) ja.get(i);
															int defectId = job.optInt("DefectID");
															String defectCode = job.optString("DefectCode");
															String defectName = job.optString("DefectName");

															DefectNo dn = new DefectNo();
															dn.setDefectId(defectId);
															dn.setDefectCode(defectCode);
															dn.setDefectName(defectName);
															pdf.setDefectNo(dn);
															pdf.setDeleteFlag("server");

															int defectPositionId = job.optInt("DefectPositionID");
															String defectPositionCode = job.optString("DefectPositionCode");
															String defectPositionName = job.optString("DefectPositionName");

															DefectLocation dl = new DefectLocation();
															dl.setDefectPositionId(defectPositionId);
															dl.setDefectPositionCode(defectPositionCode);
															dl.setDefectPositionName(defectPositionName);

															pdf.setDefectLocation(dl);

															int dutyProcedureId = job.optInt("DefectProcedureID");
															String dutyProcedureCode = job.optString("DefectProcedureCode");
															String dutyProcedureName = job.optString("DefectProcedureName");

															ResponsibilityProcedure rp = new ResponsibilityProcedure();
															rp.setDutyProcedureId(dutyProcedureId);
															rp.setDutyProcedureCode(dutyProcedureCode);
															rp.setDutyProcedureName(dutyProcedureName);

															pdf.setResponsibilityProcedure(rp);

															DefectDeduction dd = new DefectDeduction();
															dd.setDefectDeductionNum(String.valueOf(job.optDouble("DefectDeductionNum")));
															pdf.setDefectDeduction(dd);

															String specialDefect = job.optString("SpecialDefect");
															if (specialDefect.equals("0")) {
																pdf.setSpecialDefectFlag(false);
															} else {
																pdf.setSpecialDefectFlag(true);
															}

															int dutyUserId = job.optInt("DefectUserID");
															String dutyUserCode = job.optString("DefectUserCode");
															String dutyUserName = job.optString("DefectUserName");
															//生产数据ID为上一次提交的缺陷数据的生产数据ID
															int productionId = job.optInt("DefectProductionDataID");
															if (dutyProcedureId > 0) {
																WorkNo wn = new WorkNo();
																wn.setUserId(dutyUserId);
																wn.setUserCode(dutyUserCode);
																wn.setUserName(dutyUserName);
																wn.setProductionDataId(productionId);
																pdf.setWorkno(wn);
															} else {
																WorkNo wn = new WorkNo();
																wn.setUserId(dutyUserId);
																wn.setUserCode(dutyUserCode);
																wn.setUserName(dutyUserName);
																pdf.setWorkno(wn);
															}

															//责任工种
															int jobsID = job.optInt("Jobs");
															String jobsName = job.optString("JobsText");
															WorkType wt = new WorkType();
															wt.setJobsID(jobsID);
															wt.setJobsName(jobsName);

															pdf.setWorkType(wt);

															//缺陷罚金
															int defectFinesID = job.optInt("DefectFineID");
															String defectFinesValue = job.optString("DefectFineValue");
															DefectFines df = new DefectFines();
															df.setDefectFinesId(defectFinesID);
															df.setDefectFinesName(defectFinesValue);

															pdf.setDefectFines(df);

															JSONArray jaDutyPerson = job.optJSONArray("PDADefectResponsibles");
															List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
															if (jaDutyPerson != null && jaDutyPerson.length() > 0) {
																for (int j = 0; j < jaDutyPerson.length(); j++) {
																	JSONObject jo = (JSONObject) jaDutyPerson.get(j);
																	int staffId = jo.optInt("StaffID");
																	String staffCode = jo.optString("StaffCode");
																	String staffName = jo.optString("StaffName");
																	int staffStatus = jo.optInt("StaffStatus");
																	int ujobsId = jo.optInt("UJobsID");
																	int sjobsId = jo.optInt("SJobsID");

																	DutyPerson dp = new DutyPerson();
																	dp.setStaffId(staffId);
																	dp.setStaffCode(staffCode);
																	dp.setStaffName(staffName);
																	dp.setStaffStatus(staffStatus);
																	dp.setJobsId(ujobsId);
																	dp.setsJobsId(sjobsId);
																	dp.setUserId(dutyUserId);
																	dp.setUserCode(dutyUserCode);
																	dutyPersonList.add(dp);
																}
															}

															pdf.setDutyPersonList(dutyPersonList);
															List<ImagePath> imgList = new ArrayList<ImagePath>();
															JSONArray jaImg = job.optJSONArray("PDADefectImageResults");
															if (jaImg != null && jaImg.length() > 0) {
																for (int j = 0; j < jaImg.length(); j++) {
																	JSONObject js = (JSONObject) jaImg.get(j);
																	String url2 = js.optString("Imagepath");
																	ImagePath ip = new ImagePath();
																	ip.setServerPath(url2);
																	ip.setFlag("remote");
																	//个人图片路径
																	String path = CommonUtil.getRootFilePath() + "/fanjiaju/";
																	File f = new File(path);
																	if (!f.exists()) {
																		f.mkdir();
																	}
																	//加密图名
																	String md5 = Md5Utils.encode(url2);
																	String fileImgName = md5 + ".jpg";
																	final File imgFile = new File(f.getAbsolutePath(), fileImgName);
																	if (!imgFile.exists()) {
																		try {
																			imgFile.createNewFile();
																		} catch (IOException e) {
																			e.printStackTrace();
																		}
																	}
																	ip.setLocalPath(imgFile.getAbsolutePath());
																	imgList.add(ip);
																}
															}

															String checktime = job.optString("CheckTime");
															pdf.setCreateTime(checktime);

															pdf.setDefectImgPath(imgList);
															productBugList.add(pdf);
														}
													}

													//判断是否过期
													client = null;
													// Same overdue check as in the modify branch above,
													// but failures here go to ExceptionHandler case 5,
													// which only shows a toast and leaves save and
													// recordBug usable.
													client = new WebClient();
													json = new JSONObject();
													json.put("accountCode", accountCode);
													json.put("userCode", checkCollectModify_userCode);
													json.put("userPassword", password);
													json.put("sessionKey", sessionkey);
													json.put("settingcode", "S_PM_009");
													String url1try = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetSystemSettingDataByCode";
													String results2 = client.doPost(url1try, json.toString(), "application/json");
													JSONObject objs2 = new JSONObject(results2);
													JSONObject Results2 = objs2.optJSONObject("d");
													int statuss2 = Results2.optInt("Status");
													String msgs1 = Results2.optString("Message");
													if (statuss2 == 0) {

														String ress = Results2.optString("Result");
														JSONArray RRR = new JSONArray(ress);
														if (RRR != null && RRR.length() > 0) {
															JSONObject jsj = RRR.optJSONObject(0);
															String setvalue = jsj.optString("SETTINGVALUE");
															if (!TextUtils.isEmpty(setvalue)) {
																int d = Integer.parseInt(setvalue);
																if (d > 0) {
																	client = null;
																	client = new WebClient();
																	json = new JSONObject();
																	json.put("accountCode", accountCode);
																	json.put("userCode", checkCollectModify_userCode);
																	json.put("userPassword", password);
																	json.put("sessionKey", sessionkey);
																	json.put("orgTime", signinTime);
																	json.put("days", d);
																	json.put("settingCode", "S_PM_009");
																	String urls1 = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/BarcodeAllowCancel";
																	String results1 = client.doPost(urls1, json.toString(), "application/json");
																	JSONObject objs1 = new JSONObject(results1);
																	JSONObject Results1 = objs1.optJSONObject("d");
																	int statuss1 = Results1.optInt("Status");
																	String msgs = Results1.optString("Message");
																	if (statuss1 != 0) {
																		overdueFlag = true;
																		Bundle b = new Bundle();
																		b.putString("message", msgs);
																		b.putInt("status", statuss1);
																		Message me = new Message();
																		me.what = 5;
																		me.setData(b);
																		exceptionHandler.sendMessage(me);
																	}
																}
															}
														}
													} else {
														Bundle b = new Bundle();
														b.putString("message", msgs1);
														b.putInt("status", statuss2);
														Message me = new Message();
														me.what = 5;
														me.setData(b);
														exceptionHandler.sendMessage(me);
													}
												} else {
													Message me = new Message();
													// A failed GetProductionDataByID ends the lookup
													// through case 5, with the server text under the
													// "message" key that case 5 reads.
													me.what = 5;
													Bundle b = new Bundle();
													b.putInt("status", status3);
													b.putString("message", msg1);
													me.setData(b);
													exceptionHandler.sendMessage(me);
													return;
												}
											} else {
												// The record belongs to another procedure, so a new
												// record is added after validating the barcode with
												// isNewCheck.
												operationFlag = "add";
												checkFlag = "1";
												JSONObject json2w = new JSONObject();
												json2w.put("accountCode", accountCode);
												json2w.put("userCode", checkCollectModify_userCode);
												json2w.put("userPassword", password);
												json2w.put("sessionKey", sessionkey);
												json2w.put("procedureID", proId);
												json2w.put("barcode", barcode);
												json2w.put("isNewCheck", true);
												client = new WebClient();
												String result22 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.BAR_CODE_VALID, json2w.toString(), "application/json");

												JSONObject obj15 = new JSONObject(result22);
												JSONObject Result15 = obj15.getJSONObject("d");
												int status15 = Result15.getInt("Status");
												Result15.getString("Message");

												if (status15 == 0) {
													String result25 = Result15.getString("Result");
													JSONObject jo2 = new JSONObject(result25);
													JSONArray jarray2 = (JSONArray) jo2.opt("BarCodeTable");

													JSONArray jarrayleakFlag4Table = (JSONArray) jo2.opt("leakFlag4Table");
													JSONArray jarrayleakFlag5Table = (JSONArray) jo2.opt("leakFlag5Table");
													JSONArray jarrayleakFlag6Table = (JSONArray) jo2.opt("leakFlag6Table");
													JSONArray ja7 = (JSONArray) jo2.opt("DefectTable");

													JSONObject jo1 = (JSONObject) jarray2.get(0);

													String errMsg = jo1.getString("out_errMsg");
													String Mout_missFlag = jo1.optString("out_missFlag");
													if (!TextUtils.isEmpty(errMsg)) {
														if (Mout_missFlag.equals("0")) {

															Message me = new Message();
															Bundle b = new Bundle();
															b.putInt("status", status15);
															b.putString("errorMsg", errMsg);

															me.what = 0;
															me.setData(b);
															exceptionHandler.sendMessage(me);
															return;
														} else {
															Message me = new Message();
															Bundle b = new Bundle();
															b.putString("errmsg", errMsg);
															b.putString("flag", Mout_missFlag);
															me.what = 6;
															me.setData(b);
															exceptionHandler.sendMessage(me);
															return;
														}
													} else {
														produceCodeIsValid = true;
														if (worknovalid) {
															productionInfo = new ProductionInfo();
															productionInfo.setUserId(Integer.parseInt(userID));
															productionInfo.setUserCode(worknouserCode);
															productionInfo.setUserName(workNoName);
														}
														// DefectTable rows use upper-case keys, unlike the
														// PDADefects rows of the modify branches. When any
														// exist they are sent to ResultHandler case 10 right
														// away, before the grade list, so case 1 later
														// counts them on the save label.
														if (ja7 != null && ja7.length() > 0) {
															for (int i = 0; i < ja7.length(); i++) {
																ProductDefectInfo pdf = new ProductDefectInfo();
																JSONObject job = (JSONObject) ja7.get(i);
																int defectId = job.optInt("DEFECTID");
																String defectCode = job.optString("DEFECTCODE");
																String defectName = job.optString("DEFECTNAME");

																DefectNo dn = new DefectNo();
																dn.setDefectId(defectId);
																dn.setDefectCode(defectCode);
																dn.setDefectName(defectName);
																pdf.setDefectNo(dn);
																pdf.setDeleteFlag("server");

																int defectPositionId = job.optInt("DEFECTPOSITIONID");
																String defectPositionCode = job.optString("DEFECTPOSITIONCODE");
																String defectPositionName = job.optString("DEFECTPOSITIONNAME");

																DefectLocation dl = new DefectLocation();
																dl.setDefectPositionId(defectPositionId);
																dl.setDefectPositionCode(defectPositionCode);
																dl.setDefectPositionName(defectPositionName);

																pdf.setDefectLocation(dl);

																int dutyProcedureId = job.optInt("DEFECTPROCEDUREID");
																String dutyProcedureCode = job.optString("DEFECTPROCEDURECODE");
																String dutyProcedureName = job.optString("DEFECTPROCEDURENAME");

																ResponsibilityProcedure rp = new ResponsibilityProcedure();
																rp.setDutyProcedureId(dutyProcedureId);
																rp.setDutyProcedureCode(dutyProcedureCode);
																rp.setDutyProcedureName(dutyProcedureName);

																pdf.setResponsibilityProcedure(rp);

																DefectDeduction dd = new DefectDeduction();
																dd.setDefectDeductionNum(String.valueOf(job.optDouble("DEFECTDEDUCTIONNUM")));
																pdf.setDefectDeduction(dd);

																String specialDefect = job.optString("SPECIALDEFECT");
																if (specialDefect.equals("0")) {
																	pdf.setSpecialDefectFlag(false);
																} else {
																	pdf.setSpecialDefectFlag(true);
																}

																int dutyUserId = job.optInt("DEFECTUSERID");
																String dutyUserCode = job.optString("DEFECTUSERCODE");
																String dutyUserName = job.optString("DEFECTUSERNAME");

																if (dutyProcedureId > 0) {
																	WorkNo wn = new WorkNo();
																	wn.setUserId(dutyUserId);
																	wn.setUserCode(dutyUserCode);
																	wn.setUserName(dutyUserName);

																	int productionId = job.optInt("DEFECTPRODUCTIONDATAID");
																	wn.setProductionDataId(productionId);
																	pdf.setWorkno(wn);
																} else {
																	WorkNo wn = new WorkNo();
																	wn.setUserId(dutyUserId);
																	wn.setUserCode(dutyUserCode);
																	wn.setUserName(dutyUserName);
																	pdf.setWorkno(wn);
																}

																//责任工种
																int jobsID = job.optInt("JOBS");
																String jobsName = job.optString("JOBSTEXT");
																WorkType wt = new WorkType();
																wt.setJobsID(jobsID);
																wt.setJobsName(jobsName);

																pdf.setWorkType(wt);

																//缺陷罚金
																int defectFinesID = job.optInt("DEFECTFINEID");
																String defectFinesValue = job.optString("DEFECTFINEVALUE");
																DefectFines df = new DefectFines();
																df.setDefectFinesId(defectFinesID);
																df.setDefectFinesName(defectFinesValue);

																pdf.setDefectFines(df);

																JSONArray jaDutyPerson = job.optJSONArray("PDADefectResponsibles");
																List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
																if (jaDutyPerson != null && jaDutyPerson.length() > 0) {
																	for (int j = 0; j < jaDutyPerson.length(); j++) {
																		JSONObject jo = (JSONObject) jaDutyPerson.get(j);
																		int staffId = jo.optInt("StaffID");
																		String staffCode = jo.optString("StaffCode");
																		String staffName = jo.optString("StaffName");
																		int staffStatus = jo.optInt("StaffStatus");
																		int ujobsId = jo.optInt("UJobsID");
																		int sjobsId = jo.optInt("SJobsID");

																		DutyPerson dp = new DutyPerson();
																		dp.setStaffId(staffId);
																		dp.setStaffCode(staffCode);
																		dp.setStaffName(staffName);
																		dp.setStaffStatus(staffStatus);
																		dp.setJobsId(ujobsId);
																		dp.setsJobsId(sjobsId);
																		dp.setUserId(dutyUserId);
																		dp.setUserCode(dutyUserCode);

																		dutyPersonList.add(dp);
																	}
																}

																pdf.setDutyPersonList(dutyPersonList);
																List<ImagePath> imgList = new ArrayList<ImagePath>();
																JSONArray jaImg = job.optJSONArray("PDADefectImageResults");
																if (jaImg != null && jaImg.length() > 0) {
																	for (int j = 0; j < jaImg.length(); j++) {
																		JSONObject js = (JSONObject) jaImg.get(j);
																		String url2 = js.optString("Imagepath");
																		ImagePath ip = new ImagePath();
																		ip.setServerPath(url2);
																		ip.setFlag("remote");
																		//个人图片路径
																		String path = CommonUtil.getRootFilePath() + "/fanjiaju/";
																		File f = new File(path);
																		if (!f.exists()) {
																			f.mkdir();
																		}
																		//加密图名
																		String md5 = Md5Utils.encode(url2);
																		String fileImgName = md5 + ".jpg";
																		final File imgFile = new File(f.getAbsolutePath(), fileImgName);
																		if (!imgFile.exists()) {
																			try {
																				imgFile.createNewFile();
																			} catch (IOException e) {
																				e.printStackTrace();
																			}
																		}
																		ip.setLocalPath(imgFile.getAbsolutePath());
																		imgList.add(ip);
																	}
																}

																String checktime = job.optString("CHECKTIME");
																pdf.setCreateTime(checktime);

																pdf.setDefectImgPath(imgList);
																productBugList.add(pdf);
															}

															Message productBugListMessage = new Message();
															Bundle productBugListBundle = new Bundle();
															productBugListBundle.putSerializable("productbuglist", (Serializable) productBugList);
															productBugListMessage.what = 10;
															productBugListMessage.setData(productBugListBundle);
															handler.sendMessage(productBugListMessage);

														}

														if (jarrayleakFlag4Table != null && jarrayleakFlag4Table.length() > 0) {
															JSONObject js5 = (JSONObject) jarrayleakFlag4Table.get(0);
															productionInfo.setLeakFlag4TablePOSITION(js5.optString("POSITION").toString());
														}

														if (jarrayleakFlag5Table != null && jarrayleakFlag5Table.length() > 0) {
															JSONObject js5 = (JSONObject) jarrayleakFlag5Table.get(0);
															productionInfo.setLeakFlag5TablePOSITION(js5.optString("POSITION").toString());
														}
														if (jarrayleakFlag6Table != null && jarrayleakFlag6Table.length() > 0) {
															JSONObject js5 = (JSONObject) jarrayleakFlag6Table.get(0);
															productionInfo.setLeakFlag6TablePOSITION(js5.optString("POSITION").toString());
															mCheckRepairCrackPositionDate = js5.optString("POSITION").toString();
														}

														// out_goodsID is text here and goes through
														// Integer.parseInt for the goods id; non-numeric
														// text ends in the network-error message.
														out_goodsID = jo1.getString("out_goodsID");
														out_goodsCode = jo1.getString("out_goodsCode");
														out_goodsName = jo1.getString("out_goodsName");

														out_groutingUserCode = jo1.getString("out_groutingUserCode");

														productionInfo.setBarCode(jo1 == null ? barcode : barcode);
														productionInfo.setOut_Grade(jo1.optInt("DefectFlagID"));
														productionInfo.setOfflineFlag(jo1.optString("offlineFlag"));
														productionInfo.setOut_LeakFlag1Name(jo1.optString("out_LeakFlag1Name"));
														productionInfo.setOut_LeakFlag4Name(jo1.optString("out_LeakFlag4Name"));
														productionInfo.setOut_LeakFlag5Name(jo1.optString("out_LeakFlag5Name"));
														productionInfo.setOut_LeakFlag7Name(jo1.optString("out_LeakFlag7Name"));
														productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
														productionInfo.setGoodsCode(out_goodsCode);
														productionInfo.setGoodsName(out_goodsName);

														specialRepairFlag = jo1.optString("out_specialRepairFlag");

														specialRepairFlagName = jo1.optString("out_specialRepairFlagName");

														refire = Integer.parseInt(jo1.optString("out_isReFire"));

														refireName = jo1.optString("out_isReFireName");

														String trademarkName = jo1.optString("out_logoName");

														productionInfo.setTrademarkName(trademarkName);

														//产品的检测品级ID
														productionInfo.setOut_Grade(jo1.optInt("DefectFlagID"));
														productionInfo.setOfflineFlag(jo1.optString("offlineFlag"));
														String leak = jo1.optString("out_LeakFlag1Name");
														productionInfo.setLeak(leak);
														//保存条码内部漏水flag内容
														String internalLeak = jo1.optString("out_LeakFlag2Name");
														productionInfo.setInternalLeak(internalLeak);
														//保存条码PassBall内容
														String passBall = jo1.optString("out_LeakFlag3Name");
														productionInfo.setPassBall(passBall);

														//获取交接信息中的缺陷等级与返工工序
														client = new WebClient();
														json = new JSONObject();
														json.put("accountCode", accountCode);
														json.put("userCode", checkCollectModify_userCode);
														json.put("userPassword", password);
														json.put("sessionKey", sessionkey);
														json.put("barCode", barcode);
														String url = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.CHECK_COLLECT_HAND_OVER_URL;
														String result1 = client.doPost(url, json.toString(),"application/json");
														JSONObject obj1 = new JSONObject(result1);
														JSONObject Result1 = obj1.getJSONObject("d");
														if (Result1.getInt("Status") == 0) {
															String result5 = Result1.getString("Result");
															JSONObject jo5 = new JSONObject(result5);
															JSONArray jarray5 = (JSONArray) jo5.opt("PreProductCheck");
															if (jarray5 != null && jarray5.length() > 0) {
																JSONObject preRow = (JSONObject) jarray5.opt(0);
																int GOODSLEVELTYPEID = preRow.optInt("GOODSLEVELTYPEID");
																int REWORKPROCEDUREID = preRow.optInt("REWORKPROCEDUREID");
																productionInfo.setGoodsLevelTypeId(GOODSLEVELTYPEID);
																productionInfo.setReworkProcedureId(REWORKPROCEDUREID);
															}
														}

													}
												}
											}
										}
									} else {
										// Add path used when GetProductionDataCheckID returns a
										// non-zero status. In this path a non-zero validation
										// status is reported through ExceptionHandler case 0 and
										// stops the lookup.
										operationFlag = "add";
										checkFlag = "1";

										JSONObject json2w = new JSONObject();

										json2w.put("accountCode", accountCode);
										json2w.put("userCode", checkCollectModify_userCode);
										json2w.put("userPassword", password);
										json2w.put("sessionKey", sessionkey);
										json2w.put("procedureID", proId);
										json2w.put("barcode", barcode);
										json2w.put("isNewCheck", true);

										client = new WebClient();

										String result25 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.BAR_CODE_VALID, json2w.toString(), "application/json");

										JSONObject obj22 = new JSONObject(result25);
										JSONObject Result12 = obj22.getJSONObject("d");
										int status22 = Result12.getInt("Status");
										String msg22 = Result12.getString("Message");

										if (status22 != 0) {
											Message me = new Message();
											me.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", status22);
											b.putString("errorMsg", msg22);
											me.setData(b);
											exceptionHandler.sendMessage(me);
											return;
										}
										String result23 = Result12.getString("Result");
										JSONObject j2 = new JSONObject(result23);
										JSONArray ja2 = (JSONArray) j2.opt("BarCodeTable");

										JSONArray jarrayleakFlag4Table = (JSONArray) j2.opt("leakFlag4Table");
										JSONArray jarrayleakFlag5Table = (JSONArray) j2.opt("leakFlag5Table");
										JSONArray jarrayleakFlag6Table = (JSONArray) j2.opt("leakFlag6Table");

										JSONArray ja3 = (JSONArray) j2.opt("DefectTable");

										JSONObject jo3 = (JSONObject) ja2.get(0);

										String errMsg = jo3.getString("out_errMsg");
										String Mout_missFlag = jo3.optString("out_missFlag");
										if (!TextUtils.isEmpty(errMsg)) {
											if (Mout_missFlag.equals("0")) {

												Message me = new Message();
												Bundle b = new Bundle();
												b.putInt("status", status22);
												b.putString("errorMsg", errMsg);

												me.what = 0;
												me.setData(b);
												exceptionHandler.sendMessage(me);
												return;
											} else {
												Message me = new Message();
												Bundle b = new Bundle();
												b.putString("errmsg", errMsg);
												b.putString("flag", Mout_missFlag);
												me.what = 6;
												me.setData(b);
												exceptionHandler.sendMessage(me);
												return;
											}
										} else {
											produceCodeIsValid = true;
											if (worknovalid) {
												productionInfo = new ProductionInfo();
												productionInfo.setUserId(Integer.parseInt(userID));
												productionInfo.setUserCode(worknouserCode);
												productionInfo.setUserName(workNoName);
											}

											if (ja3 != null && ja3.length() > 0) {
												for (int i = 0; i < ja3.length(); i++) {
													ProductDefectInfo pdf = new ProductDefectInfo();
													JSONObject job = (JSONObject) ja3.get(i);
													int defectId = job.optInt("DEFECTID");
													String defectCode = job.optString("DEFECTCODE");
													String defectName = job.optString("DEFECTNAME");

													DefectNo dn = new DefectNo();
													dn.setDefectId(defectId);
													dn.setDefectCode(defectCode);
													dn.setDefectName(defectName);
													pdf.setDefectNo(dn);
													pdf.setDeleteFlag("server");

													int defectPositionId = job.optInt("DEFECTPOSITIONID");
													String defectPositionCode = job.optString("DEFECTPOSITIONCODE");
													String defectPositionName = job.optString("DEFECTPOSITIONNAME");

													DefectLocation dl = new DefectLocation();
													dl.setDefectPositionId(defectPositionId);
													dl.setDefectPositionCode(defectPositionCode);
													dl.setDefectPositionName(defectPositionName);

													pdf.setDefectLocation(dl);

													int dutyProcedureId = job.optInt("DEFECTPROCEDUREID");
													String dutyProcedureCode = job.optString("DEFECTPROCEDURECODE");
													String dutyProcedureName = job.optString("DEFECTPROCEDURENAME");

													ResponsibilityProcedure rp = new ResponsibilityProcedure();
													rp.setDutyProcedureId(dutyProcedureId);
													rp.setDutyProcedureCode(dutyProcedureCode);
													rp.setDutyProcedureName(dutyProcedureName);

													pdf.setResponsibilityProcedure(rp);

													DefectDeduction dd = new DefectDeduction();
													dd.setDefectDeductionNum(String.valueOf(job.optDouble("DEFECTDEDUCTIONNUM")));
													pdf.setDefectDeduction(dd);

													String specialDefect = job.optString("SPECIALDEFECT");
													if (specialDefect.equals("0")) {
														pdf.setSpecialDefectFlag(false);
													} else {
														pdf.setSpecialDefectFlag(true);
													}

													int dutyUserId = job.optInt("DEFECTUSERID");
													String dutyUserCode = job.optString("DEFECTUSERCODE");
													String dutyUserName = job.optString("DEFECTUSERNAME");

													if (dutyProcedureId > 0) {
														WorkNo wn = new WorkNo();
														wn.setUserId(dutyUserId);
														wn.setUserCode(dutyUserCode);
														wn.setUserName(dutyUserName);

														int productionId = job.optInt("DEFECTPRODUCTIONDATAID");
														wn.setProductionDataId(productionId);
														pdf.setWorkno(wn);
													} else {
														WorkNo wn = new WorkNo();
														wn.setUserId(dutyUserId);
														wn.setUserCode(dutyUserCode);
														wn.setUserName(dutyUserName);
														pdf.setWorkno(wn);
													}

													//责任工种
													int jobsID = job.optInt("JOBS");
													String jobsName = job.optString("JOBSTEXT");
													WorkType wt = new WorkType();
													wt.setJobsID(jobsID);
													wt.setJobsName(jobsName);

													pdf.setWorkType(wt);

													//缺陷罚金
													int defectFinesID = job.optInt("DEFECTFINEID");
													String defectFinesValue = job.optString("DEFECTFINEVALUE");
													DefectFines df = new DefectFines();
													df.setDefectFinesId(defectFinesID);
													df.setDefectFinesName(defectFinesValue);

													pdf.setDefectFines(df);

													JSONArray jaDutyPerson = job.optJSONArray("PDADefectResponsibles");
													List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
													if (jaDutyPerson != null && jaDutyPerson.length() > 0) {
														for (int j = 0; j < jaDutyPerson.length(); j++) {
															JSONObject jo = (JSONObject) jaDutyPerson.get(j);
															int staffId = jo.optInt("StaffID");
															String staffCode = jo.optString("StaffCode");
															String staffName = jo.optString("StaffName");
															int staffStatus = jo.optInt("StaffStatus");
															int ujobsId = jo.optInt("UJobsID");
															int sjobsId = jo.optInt("SJobsID");

															DutyPerson dp = new DutyPerson();
															dp.setStaffId(staffId);
															dp.setStaffCode(staffCode);
															dp.setStaffName(staffName);
															dp.setStaffStatus(staffStatus);
															dp.setJobsId(ujobsId);
															dp.setsJobsId(sjobsId);
															dp.setUserId(dutyUserId);
															dp.setUserCode(dutyUserCode);

															dutyPersonList.add(dp);
														}
													}

													pdf.setDutyPersonList(dutyPersonList);
													List<ImagePath> imgList = new ArrayList<ImagePath>();
													JSONArray jaImg = job.optJSONArray("PDADefectImageResults");
													if (jaImg != null && jaImg.length() > 0) {
														for (int j = 0; j < jaImg.length(); j++) {
															JSONObject js = (JSONObject) jaImg.get(j);
															String url2 = js.optString("Imagepath");
															ImagePath ip = new ImagePath();
															ip.setServerPath(url2);
															ip.setFlag("remote");
															//个人图片路径
															String path = CommonUtil.getRootFilePath() + "/fanjiaju/";
															File f = new File(path);
															if (!f.exists()) {
																f.mkdir();
															}
															//加密图名
															String md5 = Md5Utils.encode(url2);
															String fileImgName = md5 + ".jpg";
															final File imgFile = new File(f.getAbsolutePath(), fileImgName);
															if (!imgFile.exists()) {
																try {
																	imgFile.createNewFile();
																} catch (IOException e) {
																	e.printStackTrace();
																}
															}
															ip.setLocalPath(imgFile.getAbsolutePath());
															imgList.add(ip);
														}
													}

													String checktime = job.optString("CHECKTIME");
													pdf.setCreateTime(checktime);

													pdf.setDefectImgPath(imgList);
													productBugList.add(pdf);
												}

												Message productBugListMessage = new Message();
												Bundle productBugListBundle = new Bundle();
												productBugListBundle.putSerializable("productbuglist", (Serializable) productBugList);
												productBugListMessage.what = 10;
												productBugListMessage.setData(productBugListBundle);
												handler.sendMessage(productBugListMessage);
											}

											out_goodsID = jo3.getString("out_goodsID");
											out_goodsCode = jo3.getString("out_goodsCode");
											out_goodsName = jo3.getString("out_goodsName");

											out_groutingUserCode = jo3.getString("out_groutingUserCode");

											productionInfo.setOut_Grade(jo3.optInt("DefectFlagID"));
											productionInfo.setBarCode(barcode);
											productionInfo.setOfflineFlag(jo3.optString("offlineFlag"));
											productionInfo.setOut_LeakFlag1Name(jo3.optString("out_LeakFlag1Name"));
											productionInfo.setOut_LeakFlag4Name(jo3.optString("out_LeakFlag4Name"));
											productionInfo.setOut_LeakFlag5Name(jo3.optString("out_LeakFlag5Name"));
											productionInfo.setOut_LeakFlag7Name(jo3.optString("out_LeakFlag7Name"));
											if (jarrayleakFlag4Table != null && jarrayleakFlag4Table.length() > 0) {
												JSONObject js5 = (JSONObject) jarrayleakFlag4Table.get(0);
												productionInfo.setLeakFlag4TablePOSITION(js5.optString("POSITION").toString());
											}
											if (jarrayleakFlag5Table != null && jarrayleakFlag5Table.length() > 0) {
												JSONObject js5 = (JSONObject) jarrayleakFlag5Table.get(0);
												productionInfo.setLeakFlag5TablePOSITION(js5.optString("POSITION").toString());
											}
											if (jarrayleakFlag6Table != null && jarrayleakFlag6Table.length() > 0) {
												JSONObject js5 = (JSONObject) jarrayleakFlag6Table.get(0);
												productionInfo.setLeakFlag6TablePOSITION(js5.optString("POSITION").toString());
												mCheckRepairCrackPositionDate = js5.optString("POSITION").toString();
											}

											productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
											productionInfo.setGoodsCode(out_goodsCode);
											productionInfo.setGoodsName(out_goodsName);

											specialRepairFlag = jo3.optString("out_specialRepairFlag");

											specialRepairFlagName = jo3.optString("out_specialRepairFlagName");

											// out_isReFire is parsed only when the key is present
											// and not JSON null. Otherwise refire keeps the value
											// it had before.
											if (jo3.has("out_isReFire")) {
												String isReFire = jo3.optString("out_isReFire");
												if (!jo3.isNull("out_isReFire")) {
													refire = Integer.parseInt(jo3.optString("out_isReFire"));
												}
											}
											refireName = jo3.optString("out_isReFireName");

											String trademarkName = jo3.optString("out_logoName");

											productionInfo.setTrademarkName(trademarkName);

											productionInfo.setOut_Grade(jo3.optInt("DefectFlagID"));
											productionInfo.setOfflineFlag(jo3.optString("offlineFlag"));
											String leak = jo3.optString("out_LeakFlag1Name");
											productionInfo.setLeak(leak);
											//保存条码内部漏水flag内容
											String internalLeak = jo3.optString("out_LeakFlag2Name");
											productionInfo.setInternalLeak(internalLeak);
											//保存条码PassBall内容
											String passBall = jo3.optString("out_LeakFlag3Name");
											productionInfo.setPassBall(passBall);

											//获取交接信息中的缺陷等级与返工工序
											client = new WebClient();
											json = new JSONObject();
											json.put("accountCode", accountCode);
											json.put("userCode", checkCollectModify_userCode);
											json.put("userPassword", password);
											json.put("sessionKey", sessionkey);
											json.put("barCode", barcode);
											String url = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.CHECK_COLLECT_HAND_OVER_URL;
											String result1 = client.doPost(url, json.toString(),"application/json");
											JSONObject obj1 = new JSONObject(result1);
											JSONObject Result1 = obj1.getJSONObject("d");
											if (Result1.getInt("Status") == 0) {
												String result5 = Result1.getString("Result");
												JSONObject jo5 = new JSONObject(result5);
												JSONArray jarray5 = (JSONArray) jo5.opt("PreProductCheck");
												if (jarray5 != null && jarray5.length() > 0) {
													JSONObject preRow = (JSONObject) jarray5.opt(0);
													int GOODSLEVELTYPEID = preRow.optInt("GOODSLEVELTYPEID");
													int REWORKPROCEDUREID = preRow.optInt("REWORKPROCEDUREID");
													productionInfo.setGoodsLevelTypeId(GOODSLEVELTYPEID);
													productionInfo.setReworkProcedureId(REWORKPROCEDUREID);
												}
											}
										}
									}
								}
							}
						} else {
							//无完成工序记录时校验条码
							client = new WebClient();
							// No completed procedure is recorded yet, so the barcode is only
							// validated. A failure stops the lookup, and success falls through to
							// the grade list.
							json = new JSONObject();
							json.put("accountCode", accountCode);
							json.put("userCode", checkCollectModify_userCode);
							json.put("userPassword", password);
							json.put("sessionKey", sessionkey);
							json.put("procedureID", proId);
							json.put("barcode", barcode);
							json.put("isNewCheck", true);
							String url2 = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.BAR_CODE_VALID;

							String result3 = client.doPost(url2, json.toString(),"application/json");

							JSONObject obj3 = new JSONObject(result3);
							JSONObject Result3 = obj3.getJSONObject("d");
							int status2 = Result3.getInt("Status");
							String msg2 = Result3.getString("Message");

							if (status2 != 0) {
								Message me = new Message();
								me.what = 0;
								Bundle b = new Bundle();
								b.putInt("status", status2);
								b.putString("errorMsg", msg2);
								me.setData(b);
								exceptionHandler.sendMessage(me);
								return;
							}
							String res1 = Result3.getString("Result");
							JSONObject j2 = new JSONObject(res1);
							JSONArray ja2 = (JSONArray) j2.opt("BarCodeTable");

							JSONArray jarrayleakFlag4Table = (JSONArray) new JSONObject(result3).opt("leakFlag4Table");
							JSONArray jarrayleakFlag5Table = (JSONArray) new JSONObject(result3).opt("leakFlag5Table");
							JSONArray jarrayleakFlag6Table = (JSONArray) j2.opt("leakFlag6Table");

							JSONObject jo1 = (JSONObject) ja2.get(0);

							String errMsg = jo1.getString("out_errMsg");
							String Mout_missFlag = jo1.optString("out_missFlag");
							// A non-empty out_errMsg is handled as in the other validations:
							// missFlag "0" gives the error dialog, and any other flag opens
							// MissingScanActivity.
							if (!TextUtils.isEmpty(errMsg)) {
								produceCodeIsValid = false;

								if (Mout_missFlag.equals("0")) {
									Message me = new Message();
									Bundle b = new Bundle();
									b.putInt("status", status2);
									b.putString("errorMsg", errMsg);

									me.what = 0;
									me.setData(b);
									exceptionHandler.sendMessage(me);
									return;
								} else {
									Message me = new Message();
									Bundle b = new Bundle();
									b.putString("errmsg", errMsg);
									b.putString("flag", Mout_missFlag);
									me.what = 6;
									me.setData(b);
									exceptionHandler.sendMessage(me);
									return;
								}
							}
						}

						//获取缺陷等级
						WebClient client1 = new WebClient();
						// Shared tail for the paths that did not return earlier: the grade list is
						// loaded and sent with the current productBugList to ResultHandler case 1.
						JSONObject jsonGrade = new JSONObject();
						jsonGrade.put("accountCode", accountCode);
						jsonGrade.put("userCode", checkCollectModify_userCode);
						jsonGrade.put("userPassword", password);
						jsonGrade.put("sessionKey", sessionkey);
						String resultGrade = client1.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.GET_GOODS_GRADE, jsonGrade.toString(), "application/json");
						JSONObject obGrade = new JSONObject(resultGrade);
						JSONObject ResultGrade = obGrade.getJSONObject("d");
						int statusGrade = ResultGrade.getInt("Status");
						String msgGrade = ResultGrade.getString("Message");
						if (statusGrade == 0) {
							String rs = ResultGrade.getString("Result");
							JSONArray jr = new JSONArray(rs);
							listProductClassify = new ArrayList<ProductClassifyInfo>();
							for (int i = 0; i < jr.length(); i++) {
								classifyInfo = new ProductClassifyInfo();
								JSONObject jo = (JSONObject) jr.get(i);
								classifyInfo.setGoodsLevelTypeID((int) jo.getDouble("GOODSLEVELTYPEID"));
								classifyInfo.setDefectFlagName(jo.getString("DEFECTFLAGNAME"));
								classifyInfo.setDefectFlagId(jo.getInt("DEFECTFLAGID"));
								listProductClassify.add(i, classifyInfo);
							}
							Message me = new Message();
							me.what = 1;
							Bundle b = new Bundle();
							b.putSerializable("productbuglist", (Serializable) productBugList);
							b.putSerializable("productclassifylist", (Serializable) listProductClassify);
							me.setData(b);
							handler.sendMessage(me);
							return;
						}
						Message me = new Message();
						me.what = 0;
						Bundle b = new Bundle();
						b.putInt("status", statusGrade);
						b.putString("errorMsg", msgGrade);
						me.setData(b);
						exceptionHandler.sendMessage(me);
					}
					else
					{
						// A non-zero status from GetCompleteProcedureIDPDA is shown through
						// ExceptionHandler case 0 with the server Message.
						Message me = new Message();
						me.what = 0;
						Bundle b = new Bundle();
						b.putInt("status", status1);
						b.putString("errorMsg", message1);
						me.setData(b);
						exceptionHandler.sendMessage(me);
					}

				} catch (Exception e) {
					// Any exception, whether from JSON parsing, a missing array element or a
					// failed parseInt, is reported as 网络连接异常 through ExceptionHandler case 2. That
					// case also clears and reopens the barcode, defect code and location fields.
					e.printStackTrace();

					Message me = new Message();
					me.what = 2;
					Bundle b4 = new Bundle();
					b4.putString("message", "网络连接异常");
					me.setData(b4);
					exceptionHandler.sendMessage(me);
					
				}
			}
		}
    }
    /**
     * 工作线程*
     */
    private class LoadRunnable implements Runnable {

        public LoadRunnable() {

        }

        @Override
        public void run() {
            // Fills the fixed spinner lists, then asks GetDataDictionaryByType for three
            // dictionaries in turn: TPC014 goes to case 8, TPC015 to case 9, and TPC017, only for
            // titles containing 补裂, to case 11. Each raw Result text is passed on, and the handler
            // parses it as a JSON array.
            try {
                // Offline choices 否 with id 0 and 是 with id 1. Case 1 and the save check compare
                // the id as text with offlineFlag, so a flag of "1" matches 是.
                listCheckOfflineIdentificatio = new ArrayList<ProductClassifyInfo>();
                ProductClassifyInfo classifyInfo = new ProductClassifyInfo();
                classifyInfo.setDefectFlagType("");
                classifyInfo.setDefectFlagName("否");
                classifyInfo.setDefectFlagId(0);
                listCheckOfflineIdentificatio.add(classifyInfo);

                classifyInfo = new ProductClassifyInfo();
                classifyInfo.setDefectFlagType("");
                classifyInfo.setDefectFlagName("是");
                classifyInfo.setDefectFlagId(1);
                listCheckOfflineIdentificatio.add(classifyInfo);

                // Only procedure 125 gets an adapter here. For any other procedure the offline
                // spinner has no entries, and SaveRunnable sends "" for OfflineFlag.
                if (proId == 125) {
                    adapterCheckOfflineIdentificatio = new ProductClassifyAdapter(listCheckOfflineIdentificatio, getApplicationContext());
                    check_offline_identificatio.setAdapter(adapterCheckOfflineIdentificatio);
                }

                /**冷补类型选项
                 */
                CheckCollectModifyActivity.this.listCheckColdRepairCategory = new ArrayList<ProductClassifyInfo>();
                classifyInfo = new ProductClassifyInfo();
                classifyInfo.setDefectFlagType("");
                classifyInfo.setDefectFlagName("外观");
                classifyInfo.setDefectFlagId(0);
                listCheckColdRepairCategory.add(classifyInfo);

                classifyInfo = new ProductClassifyInfo();
                classifyInfo.setDefectFlagType("");
                classifyInfo.setDefectFlagName("功能");
                classifyInfo.setDefectFlagId(1);
                listCheckColdRepairCategory.add(classifyInfo);

                /**检验结果**/
                CheckCollectModifyActivity.this.listCheckGrinding = new ArrayList<ProductClassifyInfo>();
                // Index 0 is 合格 and index 1 is 不合格, which is what case 1's setSelection(1, true)
                // relies on for a 不合格 grinding result.
                classifyInfo = new ProductClassifyInfo();
                classifyInfo.setDefectFlagType("");
                classifyInfo.setDefectFlagName("合格");
                classifyInfo.setDefectFlagId(1);
                listCheckGrinding.add(classifyInfo);

                classifyInfo = new ProductClassifyInfo();
                classifyInfo.setDefectFlagType("");
                classifyInfo.setDefectFlagName("不合格");
                classifyInfo.setDefectFlagId(0);
                listCheckGrinding.add(classifyInfo);
                adapterCheckGrinding = new ProductClassifyAdapter(listCheckGrinding, getApplicationContext());
                check_grinding_test.setAdapter(adapterCheckGrinding);

                client = null;
                client = new WebClient();
                JSONObject json = new JSONObject();
                json.put("accountCode", accountCode);
                json.put("userCode", checkCollectModify_userCode);
                json.put("userPassword", password);
                json.put("sessionKey", sessionkey);
                json.put("dicType", "TPC014");
                String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDataDictionaryByType",
                        json.toString(), "application/json");
                JSONObject jsonobject = new JSONObject(result);
                JSONObject jresult = jsonobject.optJSONObject("d");
                int status = jresult.optInt("Status");
                String errorMsg = jresult.optString("Message");
                String list = jresult.getString("Result");

                if (status == 0) {
                    Message msg = new Message();
                    Bundle b = new Bundle();// 存放数据
                    b.putString("result", list);
                    msg.what = 8;
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    CommonUtil.showAlertDialog(status, errorMsg, CheckCollectModifyActivity.this);
                }
                /* 获取冷补类型*/
                client = null;
                client = new WebClient();
                JSONObject json2 = new JSONObject();
                json2.put("accountCode", accountCode);
                json2.put("userCode", checkCollectModify_userCode);
                json2.put("userPassword", password);
                json2.put("sessionKey", sessionkey);
                // The TPC015 rows are parsed by case 9 into listCheckWaterTestPosition.
                json2.put("dicType", "TPC015");
                String result2 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDataDictionaryByType",
                        json2.toString(), "application/json");//TPC015：冷补类型
                JSONObject jsonobject2 = new JSONObject(result2);
                JSONObject jresult2 = jsonobject2.optJSONObject("d");
                int status2 = jresult2.optInt("Status");
                String errorMsg2 = jresult2.optString("Message");
                String list2 = jresult2.getString("Result");
                if (status2 == 0) {
                    Message msg = new Message();
                    Bundle b = new Bundle();// 存放数据
                    b.putString("result", list2);
                    msg.what = 9;
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    CommonUtil.showAlertDialog(status2, errorMsg2, CheckCollectModifyActivity.this);
                }

                /** 补裂类型*/
                if (title.getText().toString().indexOf("补裂") != -1) {
                    client = null;
                    client = new WebClient();
                    JSONObject json3 = new JSONObject();
                    json3.put("accountCode", accountCode);
                    json3.put("userCode", checkCollectModify_userCode);
                    json3.put("userPassword", password);
                    json3.put("sessionKey", sessionkey);
                    json3.put("dicType", "TPC017");
                    String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDataDictionaryByType",
                            json3.toString(), "application/json");//TPC017：补裂类型
                    JSONObject jsonobject3 = new JSONObject(result3);
                    JSONObject jresult3 = jsonobject3.optJSONObject("d");
                    int status3 = jresult3.optInt("Status");
                    String errorMsg3 = jresult3.optString("Message");
                    String list3 = jresult3.getString("Result");
                    if (status3 == 0) {
                        Message msg = new Message();
                        Bundle b = new Bundle();// 存放数据
                        b.putString("result", list3);
                        msg.what = 11;
                        msg.setData(b);
                        handler.sendMessage(msg);
                    } else {
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        CommonUtil.showAlertDialog(status3, errorMsg3, CheckCollectModifyActivity.this);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("message", "网络连接异常");
                msg.setData(b);
                msg.what = 0;
                exceptionHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 主线程(UI线程)*
     */
    static class ResultHandler extends Handler {
        /**
         * Holds the activity through a WeakReference, so messages still queued do not keep it
         * alive. handleMessage casts get() back to the activity for each message.
         */
        private final WeakReference mActivity;

        public ResultHandler(CheckCollectModifyActivity activity) {
            mActivity = new WeakReference(activity);
        }

		@Override
		public void handleMessage(Message msg) {
			CheckCollectModifyActivity activity = (CheckCollectModifyActivity) mActivity
					.get();
			// msg.what selects the request: 0 worker number, 1 product info, 2 classification, 3
			// rework procedures, 4 save, 6 defect code, 7 defect location, 8 leak-check lists, 9
			// water-test positions, 10 defect images, 11 repair-crack positions.
			switch (msg.what) {
			case 0: // 扫描返回人员信息
				// Work-number reply from UserRunnable. With status 0, Result is a JSON object
				// whose ErrMsg decides success.
				String rest = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject j = new JSONObject(rest);
					JSONObject jre = null;
					JSONObject jo = j.getJSONObject("d");
					int statues = jo.getInt("Status");
					String msgerr = jo.getString("Message");
					String result = jo.getString("Result");
					if (statues == 0) {
						jre = new JSONObject(result);
						String errmsg = jre.optString("ErrMsg");
						// Here a successful lookup is marked by ErrMsg being the text "null". The
						// defect code and location lookups instead treat an empty ErrMsg as
						// success.
						if (errmsg.equals("null")) {
							// userID stays text here. The add and dry-repair lookups parse it as
							// an int, and SaveRunnable sends it as UserID.
							activity.userID = jre.getString("UserID");
							activity.worknouserCode = jre.getString("UserCode");
							activity.workNoName = jre.getString("UserName");
							activity.worknovalid = true;
							// A verified number opens the barcode field with a space-blocking
							// filter. worknoEdt itself stays frozen by the filter set before the
							// request.
							activity.barcode.setEnabled(true);
							activity.barcode.setFocusable(true);
							activity.barcode.setFocusableInTouchMode(true);
							activity.barcode.requestFocus();
							activity.barcode.findFocus();
							// Only an insertion equal to a single space is dropped, because
							// returning "" replaces it with nothing. Returning null keeps the
							// input unchanged. setFilters replaces any filters set on the field
							// before.
							activity.barcode.setFilters(new InputFilter[] { // 屏蔽空格输入
												new InputFilter() {
													@Override
													public CharSequence filter(
															CharSequence source,
															int start, int end,
															Spanned dest, int dstart,
															int dend) {
														if (source.equals(" ")) {
															return "";
														}
														return null;
													} 
												}});
							CommonUtil.BarcodeMaxLength(activity.barcode, 50);
							// Defect code, defect location and memo are opened for input only when
							// collectType is 1. Other collect types leave them as they are.
							if (activity.collectType == 1) {
								activity.bugnotxt.setEnabled(true);
								activity.bugnotxt.setFocusable(true);
								activity.bugnotxt.setFocusableInTouchMode(true);
								activity.bugnotxt.setFilters(new InputFilter[]{  //屏蔽空格输入
										new InputFilter(){
											@Override
											public CharSequence filter(CharSequence source, int start, int end,
													Spanned dest, int dstart, int dend) {									
												if(source.equals(" ")){
													return "";
												}
												return null;
											}
										}});
								activity.loctxt.setEnabled(true);
								activity.loctxt.setFocusable(true);
								activity.loctxt
										.setFocusableInTouchMode(true);
								activity.loctxt
										.setFilters(new InputFilter[]{  //屏蔽空格输入
												new InputFilter(){
													@Override
													public CharSequence filter(CharSequence source, int start, int end,
															Spanned dest, int dstart, int dend) {									
														if(source.equals(" ")){
															return "";
														}
														return null;
													}
												}});
								activity.memoEdt.setEnabled(true);
								activity.memoEdt.setFocusable(true);
								activity.memoEdt
										.setFocusableInTouchMode(true);
								activity.memoEdt
										.setFilters(new InputFilter[]{  //屏蔽空格输入
												new InputFilter(){
													@Override
													public CharSequence filter(CharSequence source, int start, int end,
															Spanned dest, int dstart, int dend) {									
														if(source.equals(" ")){
															return "";
														}
														return null;
													}
												}});	
							}
							// Each result ends its request: pending callbacks on mHandler are
							// dropped and its looper is quit, so the thread running that looper
							// finishes. The same pair of calls repeats on the success and error
							// paths below.
							if(activity.mHandler != null){
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
						} else {
							if(activity.mHandler != null){
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
							// A rejected number clears worknovalid. showWorkNoAlertDialog receives
							// the four inputs and collectType together with the status and text.
							activity.worknovalid = false;
							CommonUtil.setDefault(2,
									activity.getApplicationContext());
							CommonUtil.showWorkNoAlertDialog(statues, errmsg,
									activity, activity.worknoEdt, activity.barcode,
									 activity.bugnotxt, activity.loctxt,
									activity.collectType);
						}
					} else {
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
						activity.worknovalid = false;
						CommonUtil.setDefault(2,
								activity.getApplicationContext());
						CommonUtil.showWorkNoAlertDialog(statues, msgerr, activity,
								activity.worknoEdt, activity.barcode,
								 activity.bugnotxt, activity.loctxt,
								activity.collectType);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// Shows the product that was looked up. It fills the labels from productionInfo,
			// restores the test spinners and positions from the stored results, and reopens the
			// barcode, defect code and location fields empty. It then binds the level-type list
			// and, in modify mode, the defect list.
			case 1: { //扫描获取产品分级结果并返回产品信息,若为修改,则查询产品图片信息
				ProcessDialogUtils.closeProgressDilog();
				// The label shows the count of defect entries, e.g. three entries give "保存(3)". It
				// is set here from the list held before this message, and set again below once the
				// modify list is loaded.
				activity.save.setText("保存("+activity.productBugList.size()+")");
				if(activity.mHandler != null){
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				Bundle b1 = msg.getData();
				 
				activity.listProductClassify = (List<ProductClassifyInfo>) b1.getSerializable("productclassifylist");
				
				activity.productNumber.setText(activity.productionInfo
						.getBarCode());
				activity.productCode.setText(activity.productionInfo
						.getGoodsCode());
				activity.productName.setText(activity.productionInfo
						.getGoodsName());
				
				String trademarkName = activity.productionInfo.getTrademarkName();

				// The server sends a missing shop name as the text "null", which is shown as
				// blank.
				if (trademarkName.equals("null")) {
					activity.trademarkNameTxt.setText("");
				} else {
					activity.trademarkNameTxt.setText(trademarkName);
				}
				// refireName and specialRepairFlagName were written by BarcodeRunnable before it
				// sent this message.
				activity.refineEdt.setText(activity.refireName);
				activity.repairEdt.setText(activity.specialRepairFlagName);
				
				activity.tvLeak.setText(activity.productionInfo.getLeak());
				// 验漏(漏洞)
				if ("不合格".equals(activity.productionInfo.getOut_LeakFlag1Name())){
					// Index 1 is "不合格" in the lists built by case 8, where index 0 is "合格". This
					// case therefore relies on case 8's adapters already being set on these
					// spinners.
					activity.check_leak.setSelection(1, true);
				}
				
				// 补注一水
				if ("不合格".equals(activity.productionInfo.getOut_LeakFlag4Name())){
					activity.check_nourishing_water.setSelection(1, true);
				}
				
				// 一试(试水)
				if ("不合格".equals(activity.productionInfo.getOut_LeakFlag5Name())){			
					activity.check_water_test.setSelection(1, true);
				}
				
				// 对研
				if ("不合格".equals(activity.productionInfo.getOut_LeakFlag7Name())){			
					activity.check_grinding_test.setSelection(1, true);
				}
				// 补裂位置(验货修改显示)
				if(!"".equals(activity.mCheckRepairCrackPositionDate)){
					activity.check_repair_crack_position.setText(activity.mCheckRepairCrackPositionDate);
				}
				// 补注一水(位置)
				int i;
				// Needs listCheckNourishingWaterPosition from case 8; a null list throws here, and
				// this case has no catch. A new adapter is built for each matching name, so with
				// several matches the last one ends up selected.
				for(i=0;i<activity.listCheckNourishingWaterPosition.size();i++){
					if(activity.listCheckNourishingWaterPosition.get(i).getDefectFlagName().equals(activity.productionInfo.getLeakFlag4TablePOSITION())){
						activity.adapterCheckNourishingWaterPosition = new ProductClassifyAdapter(activity.listCheckNourishingWaterPosition,activity.getApplicationContext());
						activity.check_nourishing_water_position.setAdapter(activity.adapterCheckNourishingWaterPosition);
						activity.check_nourishing_water_position.setPrompt("请选择");
						activity.check_nourishing_water_position.setSelection(i, true);
					}
				}

				
				int indexTestLeak = activity.title.getText().toString().indexOf("试水");
				// The offline identification spinner is restored only for process 125, matching
				// DefectFlagId as text against OfflineFlag.
				if (activity.proId == 125){
					for(i=0;i<activity.listCheckOfflineIdentificatio.size();i++){
						if(new StringBuilder().append(activity.listCheckOfflineIdentificatio.get(i).getDefectFlagId()).toString().equals(activity.productionInfo.getOfflineFlag())){
							activity.adapterCheckOfflineIdentificatio = new ProductClassifyAdapter(activity.listCheckOfflineIdentificatio,activity.getApplicationContext());
							activity.check_offline_identificatio.setAdapter(activity.adapterCheckOfflineIdentificatio);
							activity.check_offline_identificatio.setPrompt("请选择");
							activity.check_offline_identificatio.setSelection(i, true);
						}
					}
				}
				
				activity.tvInternalLeak.setText(activity.productionInfo.getInternalLeak());
				activity.tvPassBall.setText(activity.productionInfo.getPassBall());
				
				// The barcode field is emptied and refocused for the next scan. The product labels
				// keep their values until the next lookup or a successful save clears them.
				activity.barcode.setEnabled(true);
				activity.barcode.setText("");
				activity.barcode.setFocusable(true);
				activity.barcode.setFocusableInTouchMode(true);
				activity.barcode.requestFocus();
				activity.barcode.findFocus();
				activity.barcode.setFilters(new InputFilter[] { // 屏蔽空格输入
									new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											if (source.equals(" ")) {
												return "";
											}
											return null;
										}
									} });
				CommonUtil.BarcodeMaxLength(activity.barcode, 50);
				activity.bugnotxt.setEnabled(true);
				activity.bugnotxt.setText("");
				activity.bugnotxt.setFocusable(true);
				activity.bugnotxt.setFocusableInTouchMode(true);
				activity.bugnotxt.setFilters(new InputFilter[]{ // 屏蔽空格输入
						new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.equals(" ")) {
									return "";
								}
								return null;
							}
						} });
				activity.loctxt.setEnabled(true);
				activity.loctxt.setText("");
				activity.loctxt.setFocusable(true);
				activity.loctxt.setFocusableInTouchMode(true);
				activity.loctxt.setFilters(new InputFilter[] {// 屏蔽空格输入
						new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.equals(" ")) {
									return "";
								}
								return null;
							}
						} });
				
				// A new adapter over the list carried by the message replaces the earlier one, so
				// the list that earlier clears emptied is no longer displayed.
				activity.adapterProductClassify = new ProductClassifyAdapter(
						activity.listProductClassify, activity);
				activity.classifySpin.setAdapter(activity.adapterProductClassify);
				activity.classifySpin.setPrompt("请选择产品分级");
				if(activity.productionInfo != null){
					// Selects the entry whose DefectFlagId equals Out_Grade. With several matches
					// the last one wins; with none, the spinner keeps its default position.
					for ( i = 0; i < activity.listProductClassify.size(); i++) {
						String defectFlagId = new StringBuilder().append(activity.listProductClassify.get(i).getDefectFlagId()).toString();
						String out_Grade = new StringBuilder().append(activity.productionInfo.getOut_Grade()).toString();
						if (activity.listProductClassify.get(i).getDefectFlagId() == activity.productionInfo.getOut_Grade()) {
							activity.classifySpin.setSelection(i, true);
						}
					}
					// For processes 123 and 157 the classification spinner is not enabled here, so
					// it stays in whatever state it already had.
					if(activity.proId == 123 || activity.proId == 157){
						
					}else{
						activity.classifySpin.setEnabled(true);
					}
					
				}
				// operationFlag must be non-null by now. In modify mode the bundle's defect list
				// replaces the current one and becomes the swipe list's data. A right-swipe delete
				// removes the entry at that position and refreshes the save count.
				if (activity.operationFlag.equals("modify")) {  //如果是修改,显示产品缺陷图片
					activity.productBugList = (List<ProductDefectInfo>)b1.getSerializable("productbuglist");                          
					activity.mAdapter = new SwipeAdapter(activity, activity.mListView.getRightViewWidth(), activity.ServerAddress_ip,
							activity.ServerAddress_duankou,activity.accountCode,checkCollectModify_userCode,
							activity.password, activity.sessionkey,activity.productBugList);
					activity.mListView.setAdapter(activity.mAdapter);
					activity.save.setText("保存("+activity.productBugList.size()+")");
					activity.memoEdt.setText(activity.productionInfo
							.getRemarks());
					// A delete through this listener only drops the entry, closes the open row and
					// updates the save label.
					activity.mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
                        @Override
                        public void onRightItemClick(View v, int position) {      	                        	                         
                            activity.productBugList.remove(position);
                            activity.mAdapter.notifyDataSetChanged();
                            activity.mListView.closeOpenedItems();
                            activity.save.setText("保存("+activity.productBugList.size()+")");
                        }
                    });
				}  
				break;
			}
				
			case 2: // 扫描获取产品分级结果
				try {
					Bundle b = msg.getData();
					String res = b.getString("result");
					String result = null;
					JSONObject j = new JSONObject(res);
					JSONObject jo = j.getJSONObject("d");
					int statues = jo.getInt("Status");
					String msgerr = jo.getString("Message");
					if (statues == 0) {
						result = jo.getString("Result");
						JSONArray jreClassify = new JSONArray(result);
						activity.listProductClassify = new ArrayList<ProductClassifyInfo>();
						
						for (int i = 0; i < jreClassify.length(); i++) {
							activity.classifyInfo = new ProductClassifyInfo();
							JSONObject jsonObject = (JSONObject) jreClassify.get(i);

							// GOODSLEVELTYPEID is read as a double and cast, so a number sent as
							// 6.0 still becomes 6.
							activity.classifyInfo.setGoodsLevelTypeID((int) jsonObject.getDouble("GOODSLEVELTYPEID"));
							activity.classifyInfo.setDefectFlagName(jsonObject.getString("DEFECTFLAGNAME"));
							activity.classifyInfo.setDefectFlagId(jsonObject.getInt("DEFECTFLAGID"));		
							
							activity.listProductClassify.add(i, activity.classifyInfo);
							
						}
						activity.adapterProductClassify = new ProductClassifyAdapter(
								activity.listProductClassify, activity);
						activity.classifySpin.setAdapter(activity.adapterProductClassify);
						activity.classifySpin.setPrompt("请选择产品分级");
						// The earlier-submitted classification is preselected only when product
						// info is loaded.
						if(activity.productionInfo != null){ // 修改需要显示选中已经提交的产品分级
							int postion = CommonUtil.getProductClassifyIndex(activity.productionInfo.getGoodsLevelTypeId(), activity.listProductClassify);
							activity.classifySpin.setSelection(postion);
						}  
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
					} else {
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
						CommonUtil.setDefault(2,
								activity.getApplicationContext());
						CommonUtil.showAlertDialog(statues, msgerr, activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
			case 3: // 扫描获取跳转工序结果
				try {
					Bundle b = msg.getData();
					String res = b.getString("result");
					String result = null;
					JSONObject j = new JSONObject(res);
					JSONArray jre = null;
					JSONObject jo = j.getJSONObject("d");
					int statues = jo.getInt("Status");
					String msgerr = jo.getString("Message");
					if (statues == 0) {
						result = jo.getString("Result");
						jre = new JSONArray(result);
						// Reads the shared classifyInfo field as it stands now. Cases 2, 8 and 9
						// also reassign that field while parsing, so the value depends on which of
						// those messages was handled last.
						int curClassifyId = activity.classifyInfo
								.getGoodsLevelTypeID();
						activity.listReWorkProcedure = new ArrayList<ReworkProcedureInfo>();
						for (int i = 0; i < jre.length(); i++) {
							ReworkProcedureInfo reworkProcedureInfo = new ReworkProcedureInfo();
							JSONObject jsonObject = (JSONObject) jre.get(i);
							// The ID is stored as the text of a double, so 153 arrives as "153.0".
							// Every comparison below parses it back with Double.parseDouble and
							// casts to int rather than comparing strings.
							reworkProcedureInfo.setReworkProcedureID(String.valueOf(jsonObject
									.getDouble("REWORKPROCEDUREID")));
							reworkProcedureInfo.setReworkProcedureName(jsonObject
									.getString("REWORKPROCEDURENAME"));
							// Only classification 6 keeps procedures whose names contain 重烧, and
							// only 16 keeps those containing 冷补. For any other classification the
							// list stays empty and the spinner shows no procedures.
							if (curClassifyId == 6
									&& jsonObject.getString(
											"REWORKPROCEDURENAME").contains("重烧")) {
								activity.listReWorkProcedure.add(reworkProcedureInfo);
							}
							if (curClassifyId == 16
									&& jsonObject.getString(
											"REWORKPROCEDURENAME").contains("冷补")) {
								activity.listReWorkProcedure.add(reworkProcedureInfo);
							}
						}
						activity.adapterReWorkProcedure = new ReworkProcedureSpinnerAdapter(
								activity, activity.listReWorkProcedure);
						activity.gotoSpin.setPrompt("请选择跳转工序");
						activity.gotoSpin.setAdapter(activity.adapterReWorkProcedure);
						
						// reworkId starts at 0, so the first procedure is selected when nothing
						// matches.
						int reworkId = 0;
						if (curClassifyId == 6) {
							// 根据机型判断特殊工序，给出默认工序
							if (null != activity.listReWorkProcedure
									&& activity.listReWorkProcedure.size() > 0) {
								// GOODSMODELforCheck must hold at least two characters. A shorter
								// value throws inside substring, and the outer catch then skips
								// the rest of this case, including the selection and the looper
								// shutdown.
								String mrmodelcode = activity.GOODSMODELforCheck
										.substring(0, 2);
								for (int i = 0; i < activity.listReWorkProcedure
										.size(); i++) {
									// Model codes starting with "CT" default to the first 重烧接收
									// entry and all others to the first 重烧交接 entry. If neither is
									// found, reworkId stays 0 and the first entry is selected.
									if ("CT".equals(mrmodelcode)) {
										if (activity.listReWorkProcedure.get(i)
												.getReworkProcedureName().contains("重烧接收")) {
											reworkId = i;
											break;
										}
									} else {
										if (activity.listReWorkProcedure.get(i)
												.getReworkProcedureName().contains("重烧交接")) {
											reworkId = i;
											break;
										}
									}
								}
							}
						} else if (curClassifyId == 16) {
							if (null != activity.listReWorkProcedure
									&& activity.listReWorkProcedure.size() > 0) {
								// 原跳转工序不是136时，默认选中工序153
								if (!"136".equals(Mout_ReworkProcedureId)) {
									for (int i = 0; i < activity.listReWorkProcedure
											.size(); i++) {
										if ((int) Double
												.parseDouble(activity.listReWorkProcedure
														.get(i)
														.getReworkProcedureID()) == 153) {
											reworkId = i;
											break;
										}
									}
								}
							}
						} else {
							if (activity.productionInfo.getReworkProcedureId() > 0) {
								if (activity.listReWorkProcedure != null
										&& activity.listReWorkProcedure.size() > 0) {
									for (int i = 0; i < activity.listReWorkProcedure
											.size(); i++) {
										if ((int) Double
												.parseDouble(activity.listReWorkProcedure
														.get(i)
														.getReworkProcedureID()) == activity.productionInfo
														.getReworkProcedureId()) {
											reworkId = i;
											break;
										}
									}
								}
							}
						}

						activity.gotoSpin.setSelection(reworkId);
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
						// With classification 6 the spinner's enabled state is left untouched, so
						// the default chosen above is not made editable here. Every other
						// classification enables it.
						if (curClassifyId == 6) {

						} else {
							activity.gotoSpin.setEnabled(true);
						}
					} else {
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
						CommonUtil.setDefault(2,
								activity.getApplicationContext());
						CommonUtil.showAlertDialog(statues, msgerr, activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:  //保存产品信息结果
				
				// Reply from SaveRunnable's POST to SAVE_CHECK_INFO.
				String res4 = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				// A new repeatFlag of the form "<current millis>-<user code>" is built on every
				// save response, before the status is checked, so each later save carries a new
				// value. The field is static and shared by all instances.
				repeatFlag = System.currentTimeMillis() + "-"
						+ checkCollectModify_userCode; // 生成唯一标识
				try {
					JSONObject j = new JSONObject(res4);
					JSONObject jo = j.getJSONObject("d");
					int statues = jo.getInt("Status");
					String msgerr = jo.getString("Message");
					// The dry-repair flag is cleared after every save response. In collectType 1
					// the worker number must also be scanned again before the next save.
					activity.dryRepairFlag = false; // 重置干燥补标识
					if (activity.collectType == 1) {
						activity.worknovalid = false;
					}
					// The check spinners are reset whenever Status is 0, even if Result then
					// carries a message and the save is handled as failed below.
					if (statues == 0) {  //保存成功后清空验漏
						// Index 0 selects 合格 in each of the three lists that case 8 built.
						activity.check_leak.setSelection(0, true);
						activity.check_nourishing_water.setSelection(0, true);
						activity.check_water_test.setSelection(0, true);
						// list_null is always empty, so these adapters blank the two position
						// spinners.
						activity.adapterCheckNourishingWaterPosition = new ProductClassifyAdapter(activity.list_null,activity.getApplicationContext());
						activity.check_nourishing_water_position.setAdapter(activity.adapterCheckNourishingWaterPosition);
						activity.check_nourishing_water_position.setPrompt("请选择");
						activity.adapterCheckWaterTestPosition = new ProductClassifyAdapter(activity.list_null,activity.getApplicationContext());
						activity.check_water_test_position.setAdapter(activity.adapterCheckWaterTestPosition);
						activity.check_water_test_position.setPrompt("请选择");
						// The offline spinner is rebound to its fixed list, which puts it back on
						// its first entry, 否.
						activity.adapterCheckOfflineIdentificatio = new ProductClassifyAdapter(activity.listCheckOfflineIdentificatio,activity.getApplicationContext());
						activity.check_offline_identificatio.setAdapter(activity.adapterCheckOfflineIdentificatio);
						
						
						
						String res = jo.getString("Result");

						// Status 0 with an empty Result is full success. A non-empty Result is
						// shown as the error text through showSaveAlertDialog.
						if (res.equals("")) { 
							activity.save.setEnabled(true);
							// deleteFlag and originalGoodsLevelTypeId belong to the record just
							// saved, so they are reset and the next modify check starts from
							// scratch.
							activity.deleteFlag = false;
							activity.originalGoodsLevelTypeId = 0; // 保存成功后，重置上次分级Id
							activity.productNumber.setText("");
							activity.productCode.setText("");
							activity.productName.setText("");
							activity.defectflag = 1;
							activity.refineEdt.setText("");
							activity.repairEdt.setText("");
							activity.tvLeak.setText("");
							activity.tvInternalLeak.setText("");
							activity.tvPassBall.setText("");
							
							activity.bugnotxt.setText("");
							activity.bugnametxt.setText("");
							activity.loctxt.setText("");
							activity.tvLocName.setText("");
							activity.check_repair_crack_position.setText("");
							activity.mCheckRepairCrackPositionDate = "";
							activity.memoEdt.setText("");
							activity.trademarkNameTxt.setText("");
							activity.mCheckRepairCrackPositionDate = "";
							
							// After a successful save, collectType 1 starts the next record from
							// the worker number. Other types go straight back to the barcode.
							if (activity.collectType == 1) {
								activity.worknovalid = false;
								activity.worknoEdt.setEnabled(true);
								activity.worknoEdt.setText("");
								activity.worknoEdt.setFocusable(true);
								activity.worknoEdt.setFocusableInTouchMode(true);
								activity.worknoEdt.requestFocus();
								activity.worknoEdt.findFocus();
								activity.worknoEdt.setFilters(new InputFilter[]{ //屏蔽空格输入
										new InputFilter(){
											@Override
											public CharSequence filter(CharSequence source,
													int start, int end, Spanned dest,
													int dstart, int dend) {									
												if(source.equals(" ")){
													return "";
												}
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
								activity.barcode
										.setFilters(new InputFilter[]{  //屏蔽空格输入
												new InputFilter(){
													@Override
													public CharSequence filter(CharSequence source,
															int start, int end, Spanned dest,
															int dstart, int dend) {									
														if(source.equals(" ")){
															return "";
														}
														return null;
													}
												}});
								CommonUtil.BarcodeMaxLength(activity.barcode, 50);
							}
							activity.footerdivider.setVisibility(View.GONE);
							// A sound and a toast confirm the upload.
							CommonUtil.playSound(activity
									.getApplicationContext());
							CustomToast.showToast(activity
									.getApplicationContext(), "上传成功", 2000);
							// 清空产品分级下拉框值
							if (activity.classifySpin.getSelectedItem() != null) {
								activity.listProductClassify.removeAll(activity.listProductClassify);
								if(activity.adapterProductClassify != null){
									activity.adapterProductClassify.notifyDataSetChanged();
								}
								
								activity.classifySpin.setEnabled(false);
							}
							// 清空跳转工序下拉框值
							if (activity.gotoSpin.getSelectedItem() != null) {
								activity.listReWorkProcedure.clear();
								if(activity.adapterReWorkProcedure != null){
									activity.adapterReWorkProcedure.notifyDataSetChanged();
								}
								activity.gotoSpin.setEnabled(false);
							}
							// 删除本地所有添加图片
							if (activity.productBugList != null
									&& activity.productBugList.size() > 0) {
								// Every local path of every defect image is deleted if the file
								// exists. The list is then emptied and the label reads "保存(0)".
								for (ProductDefectInfo product : activity.productBugList) {
									List<ImagePath> product_path = product
											.getDefectImgPath();
									for (ImagePath imagePath : product_path) {
										String path = imagePath
												.getLocalPath();
										File file = new File(path);
										if (file.exists()) {
											file.delete();
										}
									}
								}
								activity.productBugList.removeAll(activity.productBugList);
								activity.mAdapter.notifyDataSetChanged();
								activity.save.setText("保存("+activity.productBugList.size()+")");
							}
							if(activity.mHandler != null){
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}

						} else {
							if(activity.mHandler != null){
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
							// Status 0 with a Result text re-enables save and shows that text. The
							// product fields stay on screen, so the save can be retried.
							activity.save.setEnabled(true);
							CommonUtil.setDefault(2,
									activity.getApplicationContext());
							CommonUtil.showSaveAlertDialog(statues, res,
									activity, activity.worknoEdt, activity.barcode,
									activity.collectType);
						}
					} else if (statues == 2) {
						// Status 2 only quits the looper. The dialog is already closed, save stays
						// disabled and no text is shown.
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
					} else {
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
						// Any other status re-enables saving and shows the server Message.
						activity.save.setEnabled(true);
						CommonUtil.setDefault(2,
								activity.getApplicationContext());
						CommonUtil.showSaveAlertDialog(statues, msgerr,
								activity, activity.worknoEdt, activity.barcode,
								activity.collectType);
					}
				} catch (JSONException e) {
					if(activity.mHandler != null){
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;

			case 6: // 扫描获取缺陷代码结果
				try {
					Bundle b = msg.getData();
					String bug = b.getString("bugnoResult");
					ProcessDialogUtils.closeProgressDilog();
					JSONObject j = new JSONObject(bug);
					JSONObject jo = (JSONObject) j.opt("d");
					int statues = jo.optInt("Status");
					String msgerr = jo.optString("Message");
					if (statues == 0) {
						String result = jo.optString("Result");
						JSONObject jre = new JSONObject(result);
						String errmsg = jre.optString("ErrMsg");
						// Success here is an empty ErrMsg. The recorded defect code comes from the
						// defectno field, not from the response. Failure clears the code and name
						// and returns focus to the code field. Exceptions in this case are ignored
						// without a trace.
						if (errmsg.equals("")) {
							activity.defectnovalid = true;
							activity.defectNo = new DefectNo();
							activity.defectId = jre.optInt("DefectID");
							activity.defectNo.setDefectId(activity.defectId);
							 activity.defectName = jre.optString("DefectName");
							activity.defectNo.setDefectName(activity.defectName);
							activity.defectNo.setDefectCode(activity.defectno);
							activity.bugnametxt.setText(activity.defectName);
							// On success, focus moves on to the location field.
							activity.loctxt.setFocusable(true);
							activity.loctxt.requestFocus();
							if(activity.mHandler != null){
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
						} else {
							activity.bugnotxt.setText("");
							activity.bugnametxt.setText("");
							activity.bugnotxt.setFocusable(true);
							activity.bugnotxt.requestFocus();
							CommonUtil.setDefault(2,
									activity.getApplicationContext());
							CommonUtil
									.showAlertDialog(statues, errmsg, activity);
						}
					} else {
						CommonUtil.setDefault(2,
								activity.getApplicationContext());
						CommonUtil.showAlertDialog(statues, msgerr, activity);
					}

				} catch (Exception e) {
				}
				break;
			case 7: // 扫描获取缺陷位置结果
				Bundle b2 = msg.getData();
				String res2 = b2.getString("buglocResult");

				try {
					ProcessDialogUtils.closeProgressDilog();
					JSONObject j = new JSONObject(res2);
					JSONObject jo = j.getJSONObject("d");

					int statues = jo.optInt("Status");
					String msgerr = jo.optString("Message");
					// The soft keyboard is hidden before the status is checked, so it closes on
					// success and failure alike.
					activity.hintKb(activity.loctxt); // 隐藏软键盘

					if (statues == 0) {
						String result = jo.optString("Result");
						JSONObject jre = new JSONObject(result);
						String errmsg = jre.optString("ErrMsg");
						if (errmsg.equals("")) {
							// defectlocationvalid is set before the looper is quit, and the
							// position name is shown in tvLocName next to the code.
							activity.defectlocationvalid = true;
							int defectPositionId = jre
									.optInt("DefectPositionID");
							 String defectPositionName = jre.optString("DefectPositionName");
							activity.dl = new DefectLocation();
							activity.dl.setDefectPositionId(defectPositionId);
							// The position code comes from the defectLocation field; only the ID
							// and name come from the response.
							activity.dl.setDefectPositionCode(activity.defectLocation);
							activity.dl.setDefectPositionName(defectPositionName);
							if(activity.mHandler != null){
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
							activity.tvLocName.setText(defectPositionName);
						} else {
							activity.defectlocationvalid = false;
							activity.loctxt.setText("");
							activity.loctxt.setFocusable(true);
							activity.loctxt.requestFocus();
							activity.tvLocName.setText("");
							CommonUtil.setDefault(2,
									activity.getApplicationContext());
							CommonUtil
									.showAlertDialog(statues, errmsg, activity);
							if(activity.mHandler != null){
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
						}
					} else {
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
						CommonUtil.setDefault(2,
								activity.getApplicationContext());
						CommonUtil.showAlertDialog(statues, msgerr, activity);
					}
				} catch (JSONException e) {
					if(activity.mHandler != null){
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;
			case 8:  // 获取验漏
				String res8 = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					
					// Only the nourishing-water position list comes from the server response. The
					// leak, nourishing-water and water-test lists get two fixed entries added
					// below.
					activity.listCheckLeak = new ArrayList<ProductClassifyInfo>();
					
					activity.listCheckNourishingWater = new ArrayList<ProductClassifyInfo>();
					activity.listCheckNourishingWaterPosition = new ArrayList<ProductClassifyInfo>();
					activity.listCheckWaterTest = new ArrayList<ProductClassifyInfo>();
					
					// Result is parsed as a JSON array of dictionary rows. An empty array leaves
					// the position list empty, while the three pass/fail lists are still built.
					JSONArray jarray = new JSONArray(res8);
					
					if(jarray != null && jarray.length() > 0){
						for (int i = 0; i < jarray.length(); i++) {
							activity.classifyInfo = new ProductClassifyInfo();
							JSONObject jsonObject = (JSONObject) jarray.get(i);
							activity.classifyInfo.setDefectFlagType(jsonObject.optString("DICTIONARYTYPE"));
							activity.classifyInfo.setDefectFlagName(jsonObject.optString("DICTIONARYVALUE"));
							activity.classifyInfo.setDefectFlagId(jsonObject.getInt("DICTIONARYID"));
							activity.listCheckNourishingWaterPosition.add(i,activity.classifyInfo);						
						}		
					}
					

					
					// The fixed entries are "合格" with id 1 at index 0 and "不合格" with id 0 at index
					// 1, the same 1/0 convention as defectflag. The same two objects are shared by
					// all three lists, and cases 1 and 4 select by these indexes.
					activity.classifyInfo = new ProductClassifyInfo();
					activity.classifyInfo.setDefectFlagType("");
					activity.classifyInfo.setDefectFlagName("合格");
					activity.classifyInfo.setDefectFlagId(1);
					
					activity.listCheckLeak.add(0, activity.classifyInfo);			
					activity.listCheckNourishingWater.add(0, activity.classifyInfo);
					activity.listCheckWaterTest.add(0, activity.classifyInfo);
					
					activity.classifyInfo = new ProductClassifyInfo();
					activity.classifyInfo.setDefectFlagType("");
					activity.classifyInfo.setDefectFlagName("不合格");
					activity.classifyInfo.setDefectFlagId(0);
					
					activity.listCheckLeak.add(1, activity.classifyInfo);			
					activity.listCheckNourishingWater.add(1, activity.classifyInfo);
					activity.listCheckWaterTest.add(1, activity.classifyInfo);
					

					
					activity.adapterCheckLeak = new ProductClassifyAdapter(activity.listCheckLeak,activity.getApplicationContext());
					activity.adapterCheckNourishingWater = new ProductClassifyAdapter(activity.listCheckNourishingWater,activity.getApplicationContext());
					activity.adapterCheckWaterTest = new ProductClassifyAdapter(activity.listCheckWaterTest,activity.getApplicationContext());
	
					activity.check_leak.setAdapter(activity.adapterCheckLeak);
					activity.check_nourishing_water.setAdapter(activity.adapterCheckNourishingWater);
					activity.check_water_test.setAdapter(activity.adapterCheckWaterTest);
					
					activity.check_leak.setPrompt("请选择是否合格");
					activity.check_nourishing_water.setPrompt("请选择是否合格");
					activity.check_water_test.setPrompt("请选择是否合格");
				} catch (JSONException e) {
					if(activity.mHandler != null){
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}						
				break;
			case 9:  // 获取试水(位置)
				String res9 = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					// Only the list is rebuilt here; no adapter is attached to the water-test
					// position spinner in this case.
					activity.listCheckWaterTestPosition = new ArrayList<ProductClassifyInfo>();				
					JSONArray jarray = new JSONArray(res9);
					if(jarray != null && jarray.length() > 0){
						for (int i = 0; i < jarray.length(); i++) {
							activity.classifyInfo = new ProductClassifyInfo();
							JSONObject jsonObject = (JSONObject) jarray.get(i);
							activity.classifyInfo.setDefectFlagType(jsonObject.optString("DICTIONARYTYPE"));
							activity.classifyInfo.setDefectFlagName(jsonObject.optString("DICTIONARYVALUE"));
							activity.classifyInfo.setDefectFlagId(jsonObject.getInt("DICTIONARYID"));
							activity.listCheckWaterTestPosition.add(i,activity.classifyInfo);						
						}		
					}	
				} catch (JSONException e) {
					if(activity.mHandler != null){
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}						
				break;
				
			case 10: //获取缺陷图片
				Bundle bproductbuglist = msg.getData();

				// Defects found by the add-path validation replace productBugList and get their
				// own SwipeAdapter. The label is not updated here; case 1, which the same lookup
				// sends after this message when it succeeds, sets it from this list.
				activity.productBugList = (List<ProductDefectInfo>)bproductbuglist.getSerializable("productbuglist");      
				
				activity.mAdapter = new SwipeAdapter(activity, activity.mListView.getRightViewWidth(),
						activity.ServerAddress_ip, activity.ServerAddress_duankou,activity.accountCode,
						checkCollectModify_userCode, activity.password, activity.sessionkey,
						activity.productBugList);
				activity.mListView.setAdapter(activity.mAdapter);
				activity.mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v, int position) {
                        // A delete here removes the entry and closes the open row. It does not
                        // touch deleteFlag or the save label.
                        activity.productBugList.remove(position);
                        activity.mAdapter.notifyDataSetChanged();
                        activity.mListView.closeOpenedItems();
					
                    }
                });
				break;
				
			case 11:  // 获取补裂位置
				String res11 = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					activity.listCheckRepairCrackPosition = new ArrayList<ProductClassifyInfo>();				
					JSONArray jarray = new JSONArray(res11);
					if(jarray != null && jarray.length() > 0){
						// The popup is built only when the server returned at least one position.
						// Otherwise mList and mPopup keep their earlier values.
						activity.mList = new ArrayList<String>();
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jarray.get(i);
							activity.mList.add(jsonObject.optString("DICTIONARYVALUE"));	   
						}
						// A new popup is built each time positions arrive. The click listener in
						// AllListeners reads mPopup at tap time, so it uses this popup.
						activity.mPopup = new PopupWindowCheckChoose(
								activity, activity.mList);
						activity.mPopup
								.setTagTxt("补裂位置").setButtomTxt("确认")
								.setChoiceMode(2);
						activity.mPopup.setOnEventLisenter(new MultiChoiceOverListener() {
							@Override
							public void onOverClick(List<Integer> postions) {
								// 拼接所选的补裂位置并显示
								activity.mCheckRepairCrackPositionDate = "";
								for (int p : postions) {
									// Selections are joined in the order the popup reports them,
									// each followed by a comma: positions 0 and 2 of A, B, C give
									// "A,C,".
									activity.mCheckRepairCrackPositionDate += activity.mList.get(p) + ",";
								}
								activity.check_repair_crack_position.setText(activity.mCheckRepairCrackPositionDate);
							}
						});
					}

				} catch (JSONException e) {
					if(activity.mHandler != null){
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}						
				break;
			default:
				break;
			}
		}

    }

    /**
     * 主线程(UI线程)处理类，用来处理子线程消息*
     */
    static class ExceptionHandler extends Handler {
        private final WeakReference mActivity;

        public ExceptionHandler(CheckCollectModifyActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CheckCollectModifyActivity theActivity = (CheckCollectModifyActivity) mActivity.get();
            // Error messages from the workers, by what: 0 server or barcode errors with status and
            // errorMsg, 1 failed work-number requests, 2 uneditable barcodes and lookup
            // exceptions, 3 overdue barcodes, 4 failed defect-code requests, 5 toasts for rework
            // and overdue texts, 6 missing-part scans. Every case here also quits the looper
            // behind the latest mHandler.
            switch (msg.what) {
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b = msg.getData();
                    int noResultStatus = b.getInt("status");
                    String noResultMsg = b.getString("errorMsg");
                    CommonUtil.setDefault(2, theActivity.getApplicationContext());
                    // showBarCodeAlertDialog receives the barcode, defect code and location fields
                    // along with the status and text.
                    CommonUtil.showBarCodeAlertDialog(noResultStatus, noResultMsg, theActivity, theActivity.barcode, theActivity.bugnotxt, theActivity.loctxt);
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    break;
                case 1:
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b1 = msg.getData();
                    String saveMsg = b1.getString("message");
                    CommonUtil.setDefault(2, theActivity);
                    CustomToast.showToast(theActivity.getApplicationContext(), saveMsg, 2000);
                    // Only mode 1 resets the inputs after a failed work-number request. worknoEdt,
                    // bugnotxt and loctxt are emptied, the barcode is only reopened, and each gets
                    // a filter that returns null in both branches, so every edit, spaces included,
                    // is accepted.
                    if (theActivity.collectType == 1) {
                        theActivity.worknoEdt.setEnabled(true);
                        theActivity.worknoEdt.setText("");
                        theActivity.worknoEdt.setFocusable(true);
                        theActivity.worknoEdt.setFocusableInTouchMode(true);
                        theActivity.worknoEdt.requestFocus();
                        theActivity.worknoEdt.findFocus();
                        InputFilter filter = new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {
                                if (source.equals(" ")) {
                                    return null;
                                }
                                return null;
                            }
                        };
                        theActivity.worknoEdt.setFilters(new InputFilter[]{filter});
                        theActivity.barcode.setEnabled(true);
                        theActivity.barcode.setFocusable(true);
                        theActivity.barcode.setFocusableInTouchMode(true);
                        InputFilter barcodefilter = new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {
                                if (source.equals(" ")) {
                                    return null;
                                }
                                return null;
                            }
                        };
                        theActivity.barcode.setFilters(new InputFilter[]{barcodefilter});
                        CommonUtil.BarcodeMaxLength(theActivity.barcode, 50);

                        theActivity.bugnotxt.setEnabled(true);
                        theActivity.bugnotxt.setText("");
                        theActivity.bugnotxt.setFocusable(true);
                        theActivity.bugnotxt.setFocusableInTouchMode(true);
                        InputFilter bugnofilter = new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {
                                if (source.equals(" ")) {
                                    return null;
                                }
                                return null;
                            }
                        };
                        theActivity.bugnotxt.setFilters(new InputFilter[]{bugnofilter});

                        theActivity.loctxt.setEnabled(true);
                        theActivity.loctxt.setText("");
                        theActivity.loctxt.setFocusable(true);
                        theActivity.loctxt.setFocusableInTouchMode(true);
                        InputFilter locfilter = new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {
                                if (source.equals(" ")) {
                                    return null;
                                }
                                return null;
                            }
                        };
                        theActivity.loctxt.setFilters(new InputFilter[]{locfilter});
                    }
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    break;
                case 2:
                    ProcessDialogUtils.closeProgressDilog();
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    Bundle b2 = msg.getData();
                    String errormsg = b2.getString("message");
                    CommonUtil.setDefault(2, theActivity.getApplicationContext());
                    CustomToast.showToast(theActivity.getApplicationContext(), errormsg, 2000);
                    // Case 2 reopens barcode, defect code and location, empties each of them, and
                    // gives them accept-all filters. The barcode keeps its 50-character limit.
                    theActivity.barcode.setEnabled(true);
                    theActivity.barcode.setText("");
                    theActivity.barcode.setFocusable(true);
                    theActivity.barcode.setFocusableInTouchMode(true);
                    theActivity.barcode.requestFocus();
                    theActivity.barcode.findFocus();

                    InputFilter fil = new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {
                            if (source.equals(" ")) {
                                return null;
                            }
                            return null;
                        }
                    };
                    theActivity.barcode.setFilters(new InputFilter[]{fil});
                    CommonUtil.BarcodeMaxLength(theActivity.barcode, 50);

                    theActivity.bugnotxt.setEnabled(true);
                    theActivity.bugnotxt.setText("");
                    theActivity.bugnotxt.setFocusable(true);
                    theActivity.bugnotxt.setFocusableInTouchMode(true);
                    InputFilter buf = new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {
                            if (source.equals(" ")) {
                                return null;
                            }
                            return null;
                        }
                    };
                    theActivity.bugnotxt.setFilters(new InputFilter[]{buf});

                    theActivity.loctxt.setEnabled(true);
                    theActivity.loctxt.setText("");
                    theActivity.loctxt.setFocusable(true);
                    theActivity.loctxt.setFocusableInTouchMode(true);
                    InputFilter loc = new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {
                            if (source.equals(" ")) {
                                return null;
                            }
                            return null;
                        }
                    };
                    theActivity.loctxt.setFilters(new InputFilter[]{loc});
                    break;
                case 3:
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b3 = msg.getData();
                    int bugNostatus = b3.getInt("status");
                    String bugNomsg = b3.getString("message");
                    // Overdue: save is hidden and recordBug disabled. The next barcode lookup
                    // shows save and enables recordBug again.
                    theActivity.save.setVisibility(View.GONE);
                    theActivity.recordBug.setEnabled(false);
                    CommonUtil.setDefault(2, theActivity.getApplicationContext());
                    CommonUtil.showBarCodeAlertDialog(bugNostatus, bugNomsg, theActivity, theActivity.barcode, theActivity.bugnotxt, theActivity.loctxt);
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    break;
                case 4:
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b4 = msg.getData();
                    String nowarn = b4.getString("message");
                    CommonUtil.setDefault(2, theActivity.getApplicationContext());
                    CustomToast.showToast(theActivity.getApplicationContext(), nowarn, 2000);

                    // After a failed defect-code request, focus returns to bugnotxt with its text
                    // unchanged.
                    theActivity.bugnotxt.setFocusable(true);
                    theActivity.bugnotxt.requestFocus();
                    break;
                case 5:
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b5 = msg.getData();
                    // Case 5 only closes the dialog and shows the text. No input is reset.
                    String bugNoNullmsg = b5.getString("message");
                    CommonUtil.setDefault(2, theActivity.getApplicationContext());
                    CustomToast.showToast(theActivity.getApplicationContext(), bugNoNullmsg, 2000);
                    break;
                case 6:// 缺件扫描
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b6 = msg.getData();
                    String errmsg = b6.getString("errmsg");
                    String flag = b6.getString("flag");//缺件验证标识

                    // MissingScanActivity receives the server text under "msg" and the flag under
                    // "missingFlag". Its result 103 under request 101 clears and reopens the
                    // barcode, defect code and location fields in onActivityResult.
                    Intent txtIntent = new Intent();
                    Bundle txtb = new Bundle();
                    txtb.putString("msg", errmsg);
                    txtb.putString("missingFlag", flag);

                    txtIntent.putExtras(txtb);
                    txtIntent.setClass(theActivity, MissingScanActivity.class);
                    theActivity.startActivityForResult(txtIntent, 101);

                    break;
                case 7://重复扫描
                    ProcessDialogUtils.closeProgressDilog();
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    Bundle bexist = msg.getData();
                    String errorExistMsg = bexist.getString("message");
                    CommonUtil.setDefault(2, theActivity.getApplicationContext());
                    CommonUtil.showRepeatDialog(errorExistMsg, theActivity);

                    theActivity.barcode.setEnabled(true);
                    theActivity.barcode.setText("");
                    theActivity.barcode.setFocusable(true);
                    theActivity.barcode.setFocusableInTouchMode(true);
                    theActivity.barcode.requestFocus();
                    theActivity.barcode.findFocus();
                    InputFilter barcodefilter = new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {
                            if (source.equals(" ")) {
                                return null;
                            }
                            return null;
                        }
                    };
                    theActivity.barcode.setFilters(new InputFilter[]{barcodefilter});
                    CommonUtil.BarcodeMaxLength(theActivity.barcode, 50);

                    theActivity.bugnotxt.setEnabled(true);
                    theActivity.bugnotxt.setText("");
                    theActivity.bugnotxt.setFocusable(true);
                    theActivity.bugnotxt.setFocusableInTouchMode(true);
                    InputFilter bugnofilter = new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {
                            if (source.equals(" ")) {
                                return null;
                            }
                            return null;
                        }
                    };
                    theActivity.bugnotxt.setFilters(new InputFilter[]{bugnofilter});

                    theActivity.loctxt.setEnabled(true);
                    theActivity.loctxt.setText("");
                    theActivity.loctxt.setFocusable(true);
                    theActivity.loctxt.setFocusableInTouchMode(true);
                    InputFilter locfilter = new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {
                            if (source.equals(" ")) {
                                return null;
                            }
                            return null;
                        }
                    };
                    theActivity.loctxt.setFilters(new InputFilter[]{locfilter});
                    break;
                default:
                    break;
            }
        }
    }

	/**
	 * Posts the prepared body to GET_ENDPRODUCT_REWORK_PROCEDURE and sends the raw reply to
	 * ResultHandler case 3 under "result". Failures go to ExceptionHandler case 5, with a text for
	 * JSON errors and another for all other exceptions.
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
				String result=client.doPost("http://" + ServerAddress_ip +":" +ServerAddress_duankou+Constants.GET_ENDPRODUCT_REWORK_PROCEDURE,jsonObject.toString(), "application/json");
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
	 * Builds one productionDataEntitys entry from the screen and productBugList, uploads each
	 * defect image first, and posts the whole body to SAVE_CHECK_INFO. The reply goes to
	 * ResultHandler case 4; upload and exception failures go to SaveValidHandler case 0.
	 */
	private class SaveRunnable implements Runnable {

		Object obj;//用于线程锁的标识
		/**
		 * Level values captured by the save click when it posted this Runnable.
		 */
		int GoodsLevelTypeID;
		int GoodsLevelID;

		public SaveRunnable(Object obj, int GoodsLevelTypeID, int GoodsLevelID) {
			this.obj = obj;
			this.GoodsLevelTypeID = GoodsLevelTypeID;
			this.GoodsLevelID = GoodsLevelID;
		}

		@Override
		public void run() {
			synchronized (obj) {//同时只执行一个run方法
				try {
					// The level type is read from the spinner again here, on the worker thread.
					// Type 6 first triggers mClient.requestGetBySyn on the fixed port 9100 with
					// the barcode stripped of newlines, and its reply is not inspected before the
					// save continues.
					ProductClassifyInfo saveClassifyInfo = (ProductClassifyInfo) classifySpin.getSelectedItem();
					if (saveClassifyInfo.getGoodsLevelTypeID() == 6) {//修整和和画
						HashMap<String,String> params = new LinkedHashMap<>();
						params.put("barcode",productNumber.getText().toString().trim().replaceAll("\\n",""));
						mClient.requestGetBySyn("http://" + ServerAddress_ip + ":9100/main/login/api/UpdateReworkProduce.ashx",params);
					}
					JSONObject jsonObject = new JSONObject();

					//只要有次品就有班组长审核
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
					// CheckFlag, OPTimeStampPDA and the operator fields come from the last lookup
					// and the last work-number check.
					productionData.put("CheckFlag",checkFlag);
					productionData.put("Barcode", productionInfo.getBarCode());
					productionData.put("UserID", userID);
					productionData.put("UserCode", worknouserCode);
					productionData.put("OPTimeStampPDA", timestamp);
					productionData.put("UserName", workNoName);
					productionData.put("GoodsLevelTypeID", GoodsLevelTypeID);
					productionData.put("IsPDA", 1);
					productionData.put("Remarks", remarks);
					productionData.put("GoodsLevelID", GoodsLevelID);
					productionData.put("DefectFlag", defectflag);
					// DataKey is the current repeatFlag, so retries share one key until a save
					// reply reaches case 4.
					productionData.put("DataKey", repeatFlag);
					// Modify saves also send the record's check time, its ProductionDataID and the
					// level type originally stored.
					if (operationFlag.equals("modify")) {
						productionData.put("PDACheckTime", productionInfo.getCheckTime());
						productionData.put("ProductionDataID", productionDataId);
						productionData.put("OrgGoodsLevelTypeID", productionInfo.getGoodsLevelTypeId());
					}
					if (operationFlag.equals("add") && dryRepairFlag) {
						productionData.put("ProductionDataID", productionDataId);
					}
					//有维修工序的才回传维修工序
					if (productBugList != null && productBugList.size() > 0) {
						if (reworkProcedureInfo != null) {
							// The rework ID text is parsed back into a number, so "153.0" is sent
							// as 153.0.
							productionData.put("ReworkProcedureID", Double.parseDouble(reworkProcedureInfo.getReworkProcedureID()));
							productionData.put("ReworkProcedureName", reworkProcedureInfo.getReworkProcedureName());
						}
						JSONArray productionDefects = new JSONArray();
						for (int j = 0; j < productBugList.size(); j++) {//不合格品责任人
							ProductDefectInfo productDefectInfo = productBugList.get(j);
							JSONObject jsonObject2 = new JSONObject();
							jsonObject2.put("IsPDA", "1");
							// PDACheckTime is the defect's createTime: the stored CheckTime for
							// loaded defects in modify mode, and null in add mode after the save
							// click cleared it.
							jsonObject2.put("PDACheckTime", productDefectInfo.getCreateTime());
							jsonObject2.put("DefectID", productDefectInfo.getDefectNo().getDefectId());
							jsonObject2.put("DefectCode", productDefectInfo.getDefectNo().getDefectCode());
							jsonObject2.put("DefectName", productDefectInfo.getDefectNo().getDefectName());
							if (productDefectInfo.getDefectLocation() != null) {//定位
								jsonObject2.put("DefectPositionID", productDefectInfo.getDefectLocation().getDefectPositionId());
								jsonObject2.put("DefectPositionCode", productDefectInfo.getDefectLocation().getDefectPositionCode());
								jsonObject2.put("DefectPositionName", productDefectInfo.getDefectLocation().getDefectPositionName());
							}

							if (productDefectInfo.isSpecialDefectFlag()) {
								jsonObject2.put("SpecialDefect", 1);//严重不合格品标识（true 1,  false 0）
							} else {
								jsonObject2.put("SpecialDefect", 0);
							}

							//有责任工序的回传工序
							if (productDefectInfo.getResponsibilityProcedure() != null) {
								//责任工序
								if (productDefectInfo.getResponsibilityProcedure().getDutyProcedureId() > 0) {
									jsonObject2.put("DefectProcedureID", productDefectInfo.getResponsibilityProcedure().getDutyProcedureId());
									jsonObject2.put("DefectProcedureCode", productDefectInfo.getResponsibilityProcedure().getDutyProcedureCode());
									jsonObject2.put("DefectProcedureName", productDefectInfo.getResponsibilityProcedure().getDutyProcedureName());
								}
								//责任人
								if (productDefectInfo.getResponsibilityProcedure().getDutyProcedureId() == 0) {
									if (productDefectInfo.getWorkno() != null) {
										jsonObject2.put("DefectUserID", productDefectInfo.getWorkno().getUserId());
										jsonObject2.put("DefectUserCode", productDefectInfo.getWorkno().getUserCode());
										jsonObject2.put("DefectUserName", productDefectInfo.getWorkno().getUserName());
									}
								} else {
									if (productDefectInfo.getWorkno() != null) {
										//返回原结点生产号
										jsonObject2.put("DefectProductionDataID", productDefectInfo.getWorkno().getProductionDataId());
										jsonObject2.put("DefectUserID", productDefectInfo.getWorkno().getUserId());
										jsonObject2.put("DefectUserCode", productDefectInfo.getWorkno().getUserCode());
										jsonObject2.put("DefectUserName", productDefectInfo.getWorkno().getUserName());
									}
								}
							}
							//没选择责任工序的回传责任人
							if (productDefectInfo.getResponsibilityProcedure() == null && productDefectInfo.getWorkno() != null) {
								jsonObject2.put("DefectUserID", productDefectInfo.getWorkno().getUserId());
								jsonObject2.put("DefectUserCode", productDefectInfo.getWorkno().getUserCode());
								jsonObject2.put("DefectUserName", productDefectInfo.getWorkno().getUserName());
							}
							//责任岗位
							if (productDefectInfo.getWorkType() != null) {
								jsonObject2.put("DefectJobs", productDefectInfo.getWorkType().getJobsID());
							}
							//扣罚id
							if (productDefectInfo.getDefectFines() != null && productDefectInfo.getDefectFines().getDefectFinesId() > 0) {
								jsonObject2.put("DefectFine", productDefectInfo.getDefectFines().getDefectFinesId());
							}
							//扣罚数量
							if (productDefectInfo.getDefectDeduction() != null) {
								jsonObject2.put("DefectDeductionNum", productDefectInfo.getDefectDeduction().getDefectDeductionNum());
							}

							//漏录责任人
							if (productDefectInfo.getMissingDefectWorkNo() != null && productDefectInfo.getMissingDefectWorkNo().getUserId() > 0) {
								// The missed-entry user is sent only when its user id is positive.
								jsonObject2.put("MissedUserID", productDefectInfo.getMissingDefectWorkNo().getUserId());
								jsonObject2.put("MissedUserCode", productDefectInfo.getMissingDefectWorkNo().getUserCode());
								jsonObject2.put("MissedUserName", productDefectInfo.getMissingDefectWorkNo().getUserName());
							}

							//选择责任人
							JSONArray DefectResponsibles = new JSONArray();
							List<DutyPerson> dutyPersonList = productBugList.get(j).getDutyPersonList();
							if (dutyPersonList != null && dutyPersonList.size() > 0) {
								for (int k = 0; k < dutyPersonList.size(); k++) {
									JSONObject dutyPerson = new JSONObject();
									dutyPerson.put("StaffID", dutyPersonList.get(k).getStaffId());
									dutyPerson.put("UserID", dutyPersonList.get(k).getUserId());
									dutyPerson.put("UserCode", dutyPersonList.get(k).getUserCode());
									dutyPerson.put("UJobsID", dutyPersonList.get(k).getJobsId());
									dutyPerson.put("StaffStatus", dutyPersonList.get(k).getStaffStatus());
									dutyPerson.put("SJobsID", dutyPersonList.get(k).getsJobsId());
									DefectResponsibles.put(dutyPerson);
								}
								jsonObject2.put("DefectResponsibles", DefectResponsibles);
							}
							//漏录责任人
							JSONArray missingDefectDutyPersonArray = new JSONArray();
							List<DutyPerson> missingDefectDutyPersonList = productBugList.get(j).getMissingDefectDutyPersonList();
							if(missingDefectDutyPersonList != null && missingDefectDutyPersonList.size() > 0) {
								for (int k = 0; k < missingDefectDutyPersonList.size(); k++) {
									JSONObject missingdefectdutyPerson = new JSONObject();
									missingdefectdutyPerson.put("StaffID",missingDefectDutyPersonList.get(k).getStaffId());
									missingdefectdutyPerson.put("UserID",missingDefectDutyPersonList.get(k).getUserId());
									missingdefectdutyPerson.put("UserCode",missingDefectDutyPersonList.get(k).getUserCode());
									missingdefectdutyPerson.put("UJobsID",missingDefectDutyPersonList.get(k).getJobsId());
									missingdefectdutyPerson.put("SJobsID", missingDefectDutyPersonList.get(k).getsJobsId());
									missingdefectdutyPerson.put("StaffStatus",missingDefectDutyPersonList.get(k).getStaffStatus());
									missingDefectDutyPersonArray.put(missingdefectdutyPerson);
								}
								jsonObject2.put("DefectMissedResponsibles",missingDefectDutyPersonArray);
							}

							//附件
							JSONArray DefectImages = new JSONArray();
							List<ImagePath> imgPathList = productBugList.get(j).getDefectImgPath();

							if (imgPathList != null && imgPathList.size() > 0) {
								//上传附件
								for (int m = 0; m < imgPathList.size(); m++) {
									// Images are uploaded one by one before the save request. A
									// file that is missing, empty, or gives an empty result from
									// ViewUtil.compressImage is skipped, which covers the empty
									// placeholders created for server images.
									String imagePath = imgPathList.get(m).getLocalPath();
									File file = new File(imagePath);
									if (!file.exists() || file.length() <= 0 || ViewUtil.compressImage(imagePath).length() <= 0) {
										continue;
									}
									WebClient client = new WebClient();
									String json = client.uploadStream(imagePath, "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/SaveImg",CheckCollectModifyActivity.this);
									// A null upload reply, or a non-zero upload status below,
									// abandons the whole save through SaveValidHandler case 0,
									// which re-enables the save button.
									if (json == null) {
										Message m3 = new Message();
										m3.what = 0;
										Bundle b = new Bundle();
										b.putString("message", "附件上传失败");
										m3.setData(b);
										saveValidHandler.sendMessage(m3);
										return;
									}
									JSONObject jo = new JSONObject(json);
									JSONObject js = (JSONObject) jo.opt("d");
									int status = js.optInt("Status");
									String message = js.optString("Message");
									if (status != 0) {
										Message msg = new Message();
										msg.what = 0;
										Bundle b1 = new Bundle();
										b1.putString("message", message);
										msg.setData(b1);
										saveValidHandler.sendMessage(msg);
										return;
									}

									// The server path from Result is stored at index m, the
									// image's position in the defect's own list.
									String imgpath = js.optString("Result");
									if (imgpath != null) {
										JSONObject Path = new JSONObject();
										Path.put("ImagePath", imgpath);
										DefectImages.put(m, Path);
									}
								}

								if (DefectImages != null && DefectImages.length() > 0) {
									jsonObject2.put("DefectImages", DefectImages);
								}
							}
							productionDefects.put(jsonObject2);
						}
						productionData.put("ProductionDefects", productionDefects);
					}

					// The test spinners are read here on the worker thread. The optional ones fall
					// back to "" when they have no selection, while the three pass/fail spinners
					// must have one.
					ProductClassifyInfo check_leakInfo = (ProductClassifyInfo) check_leak.getSelectedItem();
					ProductClassifyInfo check_nourishing_waterInfo = (ProductClassifyInfo) check_nourishing_water.getSelectedItem();
					ProductClassifyInfo check_nourishing_water_positionInfo = (ProductClassifyInfo) check_nourishing_water_position.getSelectedItem();
					ProductClassifyInfo check_water_testInfo = (ProductClassifyInfo) check_water_test.getSelectedItem();
					ProductClassifyInfo check_water_test_positionInfo = (ProductClassifyInfo) check_water_test_position.getSelectedItem();
					ProductClassifyInfo check_grinding_info = (ProductClassifyInfo) check_grinding_test.getSelectedItem();
					ProductClassifyInfo check_offline_identificatioInfo = (ProductClassifyInfo) check_offline_identificatio.getSelectedItem();
					ProductClassifyInfo check_cold_repair_categoryInfo = (ProductClassifyInfo) check_cold_repair_category.getSelectedItem();

					// LENGBUTYPE is the name of the selected cold-repair category, or "" when that
					// spinner has no selection.
					productionData.put("LENGBUTYPE", check_cold_repair_categoryInfo == null ? "" : check_cold_repair_categoryInfo.getDefectFlagName());
					productionData.put("LeakFlag1", check_leakInfo.getDefectFlagId());
					productionData.put("LeakFlag4", check_nourishing_waterInfo.getDefectFlagId());//养水
					productionData.put("LeakFlag4Position", check_nourishing_water_positionInfo != null ? check_nourishing_water_positionInfo.getDefectFlagName() : "");
					productionData.put("LeakFlag5", check_water_testInfo.getDefectFlagId());//渗水
					productionData.put("LeakFlag5Position", check_water_test_positionInfo != null ? check_water_test_positionInfo.getDefectFlagName() : "");//渗水部位
					productionData.put("LeakFlag7", check_grinding_info != null ? check_grinding_info.getDefectFlagId() : "");//磨光
					productionData.put("LeakFlag6Position", mCheckRepairCrackPositionDate);//裂纹部位
					productionData.put("OfflineFlag", check_offline_identificatioInfo != null ? check_offline_identificatioInfo.getDefectFlagId() : "");
					productionDataEntitys.put(productionData);

					jsonObject.put("productionDataEntitys", productionDataEntitys);
					WebClient client = new WebClient();
					// The save reply goes to case 4 whether it reports success or failure.
					String result = client.doPost("http://" + ServerAddress_ip + ":" +ServerAddress_duankou + Constants.SAVE_CHECK_INFO, jsonObject.toString(), "application/json");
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
	 * Static with a WeakReference, so messages still queued do not keep the activity itself alive.
	 */
	private static class SaveValidHandler extends Handler {
		private final WeakReference mActivity;
		
		public SaveValidHandler(CheckCollectModifyActivity activity){
			mActivity = new WeakReference(activity);
		}
		
		public void handleMessage(Message msg) {
			// what 0 comes from SaveRunnable's upload and exception paths, and what 3 from
			// bugLocationRunnable's failures.
			CheckCollectModifyActivity activity = (CheckCollectModifyActivity)mActivity.get();
			// Both codes close the progress dialog and call setDefault(2, ...); 0 then re-enables
			// save, while 3 moves focus to loctxt.
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				String msg3 = msg.getData().getString("message");
				CommonUtil.setDefault(2,activity.getApplicationContext());
				Toast.makeText(activity.getApplicationContext(), msg3, Toast.LENGTH_SHORT).show();
				
				activity.save.setEnabled(true);
				break;
			case 3: 
				ProcessDialogUtils.closeProgressDilog();
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2,activity.getApplicationContext());
				Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				
				activity.loctxt.setFocusable(true);
				activity.loctxt.requestFocus();
				
				break;
			}
		}
	}

	/**
	 * Runs the POST and reports back through handler (what 0, response under "result") or
	 * exceptionHandler (what 1, text under "message").
	 */
	private class UserRunnable implements Runnable {	
		JSONObject jsonObject;
		
		public UserRunnable(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}
		
		@Override
		public void run() {
			Message message = new Message();
			// Uses the shared client field. The body comes from the caller and names the number to
			// verify under procedureUserCode; the reply is sent to PRODUCER_NO_VALID's handler
			// path in ResultHandler case 0.
			client = new WebClient();
			try {
				Bundle b = new Bundle();
				
				String result = client.doPost(
						"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.PRODUCER_NO_VALID, 
						jsonObject.toString(),
						"application/json"
				);
				b.putString("result", result);
				message.what = 0;
				message.setData(b);
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				message = new Message();
				message.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "json数据异常");
				message.setData(b);
				exceptionHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				message = new Message();
				message.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				message.setData(b);
				exceptionHandler.sendMessage(message);
			}
		}
	}

}
