/*
 * Records one quality check for a single procedure: a production work number is verified, a
 * barcode is looked up, a product grade is chosen, defects may be added, and the record is saved.
 * Each server call runs on a fresh HandlerThread through a Runnable, and its reply returns as a
 * Message to one of three main-thread handlers, chosen by its what value. ResultHandler applies
 * successful replies, ExceptionHandler shows failures and resets inputs, and SaveValidHandler
 * reports network or JSON errors. The work number must be valid before a barcode lookup, and that
 * lookup sets productionInfo, operationFlag and checkFlag, which defect recording and saving then
 * read.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import android.widget.TextView.OnEditorActionListener;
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
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.ViewUtil;
import com.braritra.widget.DefectCommonPopMenu;
import com.braritra.widget.SwipeListView;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckCollectAddActivity extends Activity {

	private TextView title;
	private TextView back;
	private ImageButton backBtn;
	private ImageView productRecord;//产品记录
	/**
	 * Private "user" preferences. onCreate copies the server address and port, account code, user
	 * code, password and session key out of it once, and every request afterwards uses those
	 * copies, so values written to the file while this screen is open are not seen. A missing key
	 * reads as "", which would leave a request URL without a host or a port.
	 */
	private SharedPreferences preferences;
	/**
	 * Barcode input. A lookup starts when a newline appears in its text, when the Go action fires,
	 * or when a scan result arrives while it has focus. It is locked with a read-only filter while
	 * a work-number check or a lookup runs, and the handler that receives the reply unlocks it and
	 * applies the 50-character limit again. BarcodeRunnable has a String field of the same name
	 * that hides this view inside that class.
	 */
	private EditText barcode;
	/**
	 * Grade spinner. Only ResultHandler cases 1 and 2 give it an adapter, so it is empty before
	 * the first barcode lookup. recordBug and save read its selected item directly, and its
	 * listener enables or disables gotoSpin and recordBug for the picked level type.
	 */
	private Spinner classifySpin;//机型分类
	/**
	 * Barcode and goods code of the looked-up product, written by ResultHandler case 1 and cleared
	 * when a new barcode is entered or an upload succeeds. recordBug and save stop with a toast
	 * while either is empty, so these two texts also serve as the sign that a lookup has finished.
	 */
	private TextView productNumber;//机编
	private TextView productCode;//货号
	/**
	 * Leak, internal leak and pass-ball texts of the product, copied from productionInfo by
	 * ResultHandler case 1. The typed barcode paths and a successful upload clear them, and
	 * nothing in this class reads them back, so they are for display only.
	 */
	private TextView tvLeak;//漏次数
	private TextView tvInternalLeak;//内次数
	private TextView tvPassBall;
	/**
	 * Production work number. In collectType 1 it is typed or scanned and checked through
	 * UserRunnable; in collectType 2 it holds the logged-in user code and stays locked. A
	 * successful check sets worknovalid, which every barcode path and the save button require
	 * before they do anything else.
	 */
	private EditText worknoEdt;//工号
	/**
	 * Rework procedure spinner, disabled in onCreate. Only ResultHandler case 3 enables it, after
	 * filling it for grade level 6; the grade listener disables it for every other level, and a
	 * successful upload disables it when it had a selection.
	 */
	private Spinner gotoSpin;//转至工序
	/**
	 * Defect number input. The Next action checks it with bugnoRunnable, and any edit clears
	 * defectnovalid. Once ResultHandler unlocks it, its filter copies the trimmed text into
	 * defectno when a newline is typed, which is the code later stored in defectNo.
	 */
	private EditText bugnotxt;//缺陷编码
	/**
	 * Name of the verified defect, set by ResultHandler case 6 and cleared when the number is
	 * refused, when a new barcode is entered, and when a defect comes back from
	 * ProductBugActivity.
	 */
	private TextView bugnametxt;//缺陷编码名称
	/**
	 * Defect location input, handled like bugnotxt: the Go action checks it with
	 * bugLocationRunnable, any edit clears defectlocationvalid, and the filter set by
	 * ResultHandler copies its trimmed text into defectLocation when a newline is typed.
	 */
	private EditText loctxt;//部位
	/**
	 * repairEdt shows specialRepairFlagName and refineEdt shows refireName. BarcodeRunnable sets
	 * both names on the worker thread and ResultHandler case 1 writes them here; new barcodes and
	 * successful uploads clear both views.
	 */
	private TextView repairEdt;//是否维修
	private TextView refineEdt;//是否精修
	private LinearLayout repairLay;//维修布局或者修补布局
	/**
	 * Free-text remarks. Its text becomes remarks when save is tapped, and in modify mode
	 * ResultHandler case 1 fills it with the stored remarks. The typed and focus work-number locks
	 * in AllListeners lock it as well, and only ResultHandler case 0 unlocks it again, and only
	 * for collectType 1.
	 */
	private EditText memoEdt;//非结构性缺陷备注
	/**
	 * Root layout. The record popup is shown at its bottom edge, and its height minus the tapped
	 * icon's height sizes that popup.
	 */
	private RelativeLayout parent;//最外层布局
	/**
	 * WebClient used by the Runnables. Each one stores a new instance here before its call, from
	 * whatever worker thread it runs on; BarcodeRunnable and SaveRunnable also declare local
	 * variables of the same name in some blocks, which hide this field there.
	 */
	private WebClient client = null;
	/**
	 * Rework procedures offered for grade level 6. It is null until ResultHandler case 3 first
	 * builds it; the clears guarded by gotoSpin.getSelectedItem() rely on that, since the spinner
	 * has no selection before case 3 gives it an adapter.
	 */
	private List<ReworkProcedureInfo> listReWorkProcedure = null;//返修工序的所有集合
	/**
	 * Sent as DefectFlag. SaveRunnable raises it from 1 to 2 when productBugList has entries, and
	 * only a successful upload in ResultHandler case 4 sets it back to 1, so a failed save keeps 2
	 * for the next attempt even if the defects are then removed.
	 */
	private int defectflag = 1;
	/**
	 * Built by ResultHandler case 3 over listReWorkProcedure. The clear paths call
	 * notifyDataSetChanged on it right after emptying that list, so the spinner is told its data
	 * changed.
	 */
	private ReworkProcedureSpinnerAdapter adapterReWorkProcedure;//返修工序spinner适配器
	/**
	 * Grade list. BarcodeRunnable builds it on the worker thread from the goods-grade reply,
	 * ResultHandler case 1 stores it back here from the message and wraps it in a new adapter, and
	 * in modify mode case 1 first removes the entries that come before the record's grade.
	 */
	private List<ProductClassifyInfo> listProductClassify = null;//机型分类集合
	/**
	 * Overwritten with each new entry while BarcodeRunnable and ResultHandler case 2 build grade
	 * lists, and set to the picked grade by the spinner listener. recordBug and save read the
	 * spinner directly instead of this field.
	 */
	private ProductClassifyInfo classifyInfo = null;//选中的机型分类实体类
	/**
	 * Rebuilt by ResultHandler cases 1 and 2 over the current grade list; the clear paths call
	 * notifyDataSetChanged on it after emptying that list.
	 */
	private ProductClassifyAdapter adapterProductClassify;//机型分类spinner的适配器
	/**
	 * Goods id, code and name as text from the add-path replies. out_goodsID is parsed with
	 * Integer.parseInt into productionInfo, so a value that is not an integer ends the lookup in
	 * its catch with the network-error text.
	 */
	private String out_goodsCode;
	private String out_groutingUserCode;
	private String out_goodsID;
	private String out_goodsName;
	/**
	 * True only after ResultHandler case 6 accepts the text of bugnotxt. Every edit of that field
	 * sets it back to false, and recordBug refuses to continue while it is false, so a number
	 * changed after its check must be checked again.
	 */
	private boolean defectnovalid = false;
	/**
	 * UserID from the accepted work-number reply, kept as text. BarcodeRunnable parses it with
	 * Integer.parseInt into productionInfo, and SaveRunnable sends the text as UserID; it stays ""
	 * until a number is accepted.
	 */
	private String userID = "";
	private boolean produceCodeIsValid = false;
	/**
	 * True only after ResultHandler case 7 accepts the text of loctxt. Every edit of loctxt sets
	 * it back to false, and recordBug stops while it is false.
	 */
	private boolean defectlocationvalid = false;
	private List<WorkNo> worknolist = null;
	private String reworkProcedureID;
	private String reworkProcedureCode;
	private String reworkProcedureName;
	/**
	 * Rework procedure read from gotoSpin when save is tapped, then read by SaveRunnable on its
	 * worker thread. It is null when nothing is selected, and the request then has no
	 * ReworkProcedureID or ReworkProcedureName.
	 */
	private ReworkProcedureInfo reworkProcedureInfo;
	/**
	 * Sent as Remarks. The modify lookups fill it from the stored record first, and the save click
	 * then replaces it with the current text of memoEdt.
	 */
	private String remarks;
	/**
	 * Trimmed text of bugnotxt. The Next action, recordBug and the newline filter installed by
	 * ResultHandler all set it; bugnoRunnable sends it as defectCode, and case 6 stores it as the
	 * code of defectNo.
	 */
	private String defectno;//缺陷编码
	private String defectName;//缺陷名称
	/**
	 * Trimmed text of loctxt, set by the Go action, by recordBug and by the newline filter.
	 * bugLocationRunnable sends it as positionCode, and case 7 stores it as the position code of
	 * dl.
	 */
	private String defectLocation;//部位
	private int defectId;
	/**
	 * defectNo holds the defect accepted by case 6, built from defectId and defectName, and dl
	 * holds the location accepted by case 7. recordBug passes both to ProductBugActivity as
	 * Serializable extras; each accepted check builds a new object rather than changing the old
	 * one.
	 */
	private DefectNo defectNo;
	private DefectLocation dl;
	/**
	 * Lock shared by BarcodeRunnable and SaveRunnable. Both run their bodies inside synchronized
	 * (obj), so a lookup and a save never run at the same time even though each gets its own
	 * HandlerThread; whichever comes second waits on the lock.
	 */
	private Object obj = new Object();
	/**
	 * Set by BarcodeRunnable on the path where the barcode's completed procedure equals proId but
	 * its current procedure does not. SaveRunnable then adds ProductionDataID to an "add" record,
	 * and every upload reply whose d, Status and Message parse clears it.
	 */
	private boolean dryRepairFlag = false;
	private boolean refineflag;
	private boolean repairFlag;
	/**
	 * Product record for the current barcode, replaced by BarcodeRunnable on the worker thread.
	 * ResultHandler cases 1 and 3, recordBug, bugLocationRunnable and SaveRunnable all read it, so
	 * a lookup has to have finished before any of them runs.
	 */
	private ProductionInfo productionInfo;

	private ImageView checkCollectModify;//修改图标
	/**
	 * Divider hidden by ResultHandler case 4 after a successful upload; nothing in this class
	 * shows it again.
	 */
	public View footerdivider;
	/**
	 * Brand of the product from the logo name in the lookup reply, written by case 1 and cleared
	 * when a new barcode is typed with a newline or an upload succeeds.
	 */
	private TextView trademarkNameTxt;
	/**
	 * Name of the verified location, set by ResultHandler case 7 and cleared when the location is
	 * refused or an upload succeeds.
	 */
	private TextView tvLocName;
	/**
	 * Swipe list of recorded defects. onActivityResult and ResultHandler case 1 in modify mode
	 * each set a new SwipeAdapter over productBugList, and a right-side tap removes a defect
	 * marked "local".
	 */
	private SwipeListView mListView;
	private SwipeAdapter mAdapter;
	/**
	 * CheckTime of the stored record from the modify lookups. It goes into productionInfo, and
	 * SaveRunnable sends it as PDACheckTime on modify saves.
	 */
	private String checkTime;
	private Button recordBug;
	/**
	 * Its label carries the defect count as "保存(n)". It is disabled just before SaveRunnable is
	 * posted and enabled again by the reply or error handlers, except after a reply with status 2;
	 * ExceptionHandler case 5 hides it altogether.
	 */
	private Button save;
	/**
	 * Window of the record menu most recently built by a tap on productRecord.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * PRODUCTIONDATAID of the first row of GetProductionData. It is set only when the lookup finds
	 * a PROCEDUREID above 0 and that call succeeds, and otherwise keeps its previous value. It
	 * selects the stored record for GetProductionDataByID and is sent as ProductionDataID on
	 * modify and dry-repair saves.
	 */
	int productionDataId;
	/**
	 * Main-thread handler used only to delay UpperCase by 300 ms after a work-number keystroke.
	 */
	private Handler h = new Handler();
	/**
	 * Handler on the most recently started HandlerThread. Every new request overwrites it, and the
	 * main-thread handlers clear its queue and quit its looper when a reply arrives, so that
	 * thread ends after one request.
	 */
	private Handler mHandler;
	private String ServerAddress_ip,ServerAddress_duankou,accountCode,password,sessionkey,user,timestamp;
	/**
	 * Static, so every instance of this activity shares the last logged-in user code loaded. It is
	 * sent as userCode in every request and is the fixed work number in collectType 2.
	 */
	private static String checkCollectAdd_userCode;
	/**
	 * Static DataKey sent with each save. onCreate sets the first value, and a save that fails or
	 * is sent again keeps the same key until a successful upload makes a new one.
	 */
	private static String repeatFlag = "";
	/**
	 * Set to true when BarcodeAllowCancel refuses the record. While true, picking a grade does not
	 * enable recordBug and swiped defects are not removed; nothing in this class sets it back to
	 * false.
	 */
	private boolean overdueFlag = false;
	/**
	 * workNoName, worknouserCode and userID come from the accepted work-number reply. The add
	 * lookups put them into productionInfo, and SaveRunnable sends them as UserName, UserCode and
	 * UserID.
	 */
	private String workNoName;//工号名称
	private String worknouserCode;
	/**
	 * "add" or "modify", chosen by BarcodeRunnable from the barcode's history. It picks the
	 * spinner setup in ResultHandler case 1, decides whether save demands a change and whether
	 * defect create times are cleared, and selects the extra fields SaveRunnable sends. It is null
	 * before the first lookup.
	 */
	private String operationFlag;
	/**
	 * Main-thread handler used to delay BarcodeUpperCase by 300 ms after a barcode keystroke.
	 */
	private Handler barcodeUpperH = new Handler();
	/**
	 * Barcode text copied in onTextChanged; BarcodeUpperCase reads it when it runs, so it includes
	 * keystrokes made during the delay.
	 */
	private String barcodeUpper;//将barcode转大写的字符串
	/**
	 * Replaces the barcode text with its upper-case form and puts the cursor at the end. Its own
	 * setText fires the barcode TextWatcher again, but the new text has no characters from 'a' to
	 * 'z', so no further post follows. Example: "ab12" becomes "AB12" with the cursor at 4.
	 */
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			barcode.setText(barcodeUpper.toUpperCase());
			barcode.setSelection(barcodeUpper.length());
		}
	};
	//将工号转为大写
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			// Same conversion for the work number, reading user: "u7k" becomes "U7K" with the
			// cursor after the last character.
			worknoEdt.setText(user.toUpperCase());
			worknoEdt.setSelection(user.length());
		}
	};
	/**
	 * Most recently started HandlerThread; each request replaces it, and its looper is quit
	 * through mHandler.
	 */
	private HandlerThread thread;//特殊返修专用
	/**
	 * Shown in repairEdt by case 1. The modify paths take it from SpecialRepairFlagName, the
	 * validated add path from out_specialRepairFlagName, and the dry-repair path sets it to "".
	 */
	private String specialRepairFlagName;//特殊返修名称
	/**
	 * Passed to ProductBugActivity as repairFlag. The modify paths store the SpecialRepairflag
	 * number as text, so a missing value becomes "0"; the add paths store the reply's text as
	 * given.
	 */
	private String specialRepairFlag; // 采集作业类型
    /**
     * Set back to false whenever case 1 clears the work-order field.
     */
    private boolean worknovalid = false;//验证员工账户判断的回调值
	private OkAsyncHttpClient mClient;

	/**
	 * IsReFire value of the product; only refireName is shown, in refineEdt. The add paths parse
	 * it with Integer.parseInt from text, so a missing value there, which optString returns as "",
	 * ends the lookup in its catch.
	 */
	private int refire;
	private String refireName;

	private int modelType;//0：引用主工序   1：创建工序
	private int collectType;//0:按机号采集  1：按员工采集
	private int proId;//工序ID
	private int nodeType;//0:过磅转岗   1：不过磅转岗  2：终检
	/**
	 * BarcodeRunnable sets "1" on the add paths, "2" on the modify path where both procedure ids
	 * equal proId, and "3" on the modify path reached through GetProductionDataCheckID.
	 * SaveRunnable sends the value as CheckFlag.
	 */
	private String checkFlag = "1";//采集违章记录的标志  1：违章  2:点检
	/**
	 * Defects of the current record. onActivityResult replaces it with the list returned by
	 * ProductBugActivity, and in modify mode BarcodeRunnable fills it on the worker thread before
	 * ResultHandler case 1 replaces it with the list from the message. Its size is what the save
	 * label shows.
	 */
	private List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();
	/**
	 * Grade type of the stored record, set by the modify lookups. In modify mode save refuses when
	 * neither the grade nor the defects changed, and a successful upload resets it to 0.
	 */
	private int originalGoodsLevelTypeId;//源产品等级
	private TextView productBarcode;//二维码显示
	private TextView productIsbn;//国际条形码显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_check_collect);
		// initView has to come first, since every line below writes into views it looks up.
		initView();

		// Extras from the caller: procedureId becomes proId for every request, collectType decides
		// how AllListeners handles the work number, and procedureName becomes the title. A launch
		// without extras would throw on the first getString.
		Bundle b = getIntent().getExtras();
		b.getString("ProcedureName");
		proId = b.getInt("procedureId");
		modelType = b.getInt("modelType");
		collectType = b.getInt("collectType");
		String procedureName = b.getString("procedureName");
		nodeType = b.getInt("nodeType");

		title.setText(procedureName);
		gotoSpin.setEnabled(false);//默认不可以选中

		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		checkCollectAdd_userCode = preferences.getString("UserCode", "");
		mClient = OkAsyncHttpClient.getInstance(this);
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		//采集类型为按员工采集时光标放到工号上
		if(collectType == 1){
			// For collectType 1 the work number field gets focus first and selects all of its text
			// on focus, so a new entry replaces the previous number instead of being appended to
			// it.
			worknoEdt.setSelectAllOnFocus(true);
			worknoEdt.setFocusable(true);
			worknoEdt.requestFocus();
			worknoEdt.findFocus();
		}
		repeatFlag = String.valueOf(System.currentTimeMillis()) + "-" + checkCollectAdd_userCode;
		CommonUtil.BarcodeMaxLength(barcode, 50);//以防扫入超长的码
		// Registered last, after the credentials are loaded, because in collectType 2 AllListeners
		// posts the work-number check at once using them.
		AllListeners();
	}

	/**
	 * The three handlers are field initializers, so they are built while the activity is
	 * constructed on the main thread and bind to its looper; every Message sent to them from a
	 * worker thread is handled on the UI thread, in the order sent.
	 */
	private ExceptionHandler exceptionHandler = new ExceptionHandler(this);

	private SaveValidHandler saveValidHandler = new SaveValidHandler(this);

	private ResultHandler handler = new ResultHandler(this);


	/**
	 * Looks up every view. setRawInputType gives the barcode, defect number and location fields a
	 * numeric keyboard without changing which characters they accept, so letters that are scanned
	 * or typed still go in.
	 */
	private void initView() {
		barcode = (EditText) findViewById(R.id.bar_code);
		barcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		footerdivider = findViewById(R.id.footerdivider);
		repairEdt = (TextView) findViewById(R.id.repairtxt);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		checkCollectModify = (ImageView) findViewById(R.id.modifyid);
		recordBug = (Button) findViewById(R.id.check_record_bug);
		save = (Button) findViewById(R.id.check_save);
		back = (TextView) findViewById(R.id.back);
		classifySpin = (Spinner) findViewById(R.id.check_classify);
		productNumber = (TextView) findViewById(R.id.check_product_number);
		productCode = (TextView) findViewById(R.id.check_product_code);
		tvLeak = (TextView) findViewById(R.id.tvLeak);
		tvInternalLeak = (TextView) findViewById(R.id.tvInternalLeak);
		tvPassBall = (TextView) findViewById(R.id.tvPassBall);
		mListView = (SwipeListView) findViewById(R.id.listview);
		tvLocName = (TextView) findViewById(R.id.tvLocName);
		trademarkNameTxt = (TextView) findViewById(R.id.trademarkName);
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
		memoEdt = (EditText) findViewById(R.id.memoEdt);
		// While a finger is down on memoEdt, the parent is asked not to intercept touches so the
		// memo can scroll its own text; the request is lifted on ACTION_UP, and returning false
		// leaves the normal EditText handling of the touch in place.
		memoEdt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.memoEdt) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK){
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
					}
				}
				return false;
			}
		});
		parent = (RelativeLayout) findViewById(R.id.parentRel);

	}

	/**
	 * Checks the defect location on a worker thread. It posts
	 * GetDefectPositionByGoodsIDAndPositionCode with the goods id of productionInfo and
	 * defectLocation, and hands the raw reply to ResultHandler case 7. Any exception goes to
	 * SaveValidHandler case 1, which closes the dialog, quits the looper, toasts and refocuses
	 * loctxt.
	 */
	private Runnable bugLocationRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", checkCollectAdd_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				// productionInfo must have been set by a finished lookup before Go is pressed,
				// since the location is checked against that product's goods id.
				js.put("goodsID", productionInfo.getGoodsId());
				js.put("positionCode", defectLocation);
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDefectPositionByGoodsIDAndPositionCode", js.toString(), "application/json");
				//解析返回的信息
				Message m = new Message();
				m.what = 7;
				Bundle b = new Bundle();
				b.putString("buglocResult", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				saveValidHandler.sendMessage(m);
			}
		}
	};

	/**
	 * Checks the defect number against proId on a worker thread and passes the raw reply to
	 * ResultHandler case 6. Any exception goes to SaveValidHandler case 2, which closes the
	 * dialog, quits the looper, toasts and refocuses bugnotxt.
	 */
	private Runnable bugnoRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", checkCollectAdd_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("procedureID", proId);
				js.put("defectCode", defectno);
				// Unlike the location check, this request depends only on the procedure and the
				// code, not on the looked-up product.
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDefectByProcedureIDAndDefectCode", js.toString(), "application/json");
				//解析返回的信息
				Message m = new Message();
				m.what = 6;
				Bundle b = new Bundle();
				b.putString("bugnoResult", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				m.what = 2;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				saveValidHandler.sendMessage(m);
			}
		}
	};
	/**
	 * 设置所有控件的监听
	 */
	private void AllListeners() {

		// collectType 1 lets the work number be typed and checked. 2 fixes it to the user code.
		// Any other value installs no work-number handling.
		switch (collectType) {
		// In collectType 1 a number is checked in two ways: when the field loses focus, or as soon
		// as a newline appears in it. Both build the same request and lock the same five fields
		// before posting UserRunnable.
		case 1:

			worknoEdt
					.setOnFocusChangeListener(new OnFocusChangeListener() {

						// Called on both focus gain and focus loss; only a loss with non-empty
						// trimmed text sends a request, so entering the field, or leaving it
						// blank, does nothing.
						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							EditText e = (EditText) v;
							String workno = e.getText().toString();
							// Text holding a newline is handled by the TextWatcher below. This
							// listener only checks text without one, when focus leaves the field,
							// so the two paths do not both send the same number.
							if (!workno.contains("\n")) {
								if (!hasFocus) {
									workno = workno.trim();
									if (!TextUtils.isEmpty(workno)) {
										ProcessDialogUtils
												.showProcessDialog(CheckCollectAddActivity.this);
										try {
											JSONObject jsonObject = new JSONObject();
											jsonObject.put("accountCode",
													accountCode);
											jsonObject.put("userCode",
													checkCollectAdd_userCode);
											jsonObject.put("userPassword",
													password);
											jsonObject.put("sessionKey",
													sessionkey);
											// procedureUserCode is the number under check; the
											// other four keys are the logged-in credentials that
											// every request in this class carries.
											jsonObject.put("procedureID", proId);
											jsonObject.put("procedureUserCode",
													workno);

											// Work number, barcode, defect number, location and
											// memo are locked before the check is posted, so none
											// can be edited while UserRunnable runs.
											worknoEdt.setEnabled(false);
											worknoEdt.setFocusable(false);
											worknoEdt
													.setFilters(new InputFilter[] { new InputFilter() {

														@Override
														public CharSequence filter(
																CharSequence source,
																int start,
																int end,
																Spanned dest,
																int dstart,
																int dend) {

															// Read-only filter. A deletion arrives as an empty
															// source, so the removed span of dest is returned
															// and stays in place; any insertion is replaced by
															// "". Deleting "A" from "A12" leaves "A12", and
															// typing "3" also leaves "A12".
															return source
																	.length() < 1 ? dest
																	.subSequence(
																			dstart,
																			dend)
																	: "";
														}
													} });

											// setFilters replaces the whole filter array, so this
											// lock also removes the 50-character limit on barcode;
											// the handlers that unlock the field apply the limit
											// again after their own setFilters.
											barcode.setEnabled(false);
											barcode.setFocusable(false);
											barcode.setFilters(new InputFilter[] { new InputFilter() {

												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {

													return source.length() < 1 ? dest
															.subSequence(
																	dstart,
																	dend) : "";
												}
											} });
											bugnotxt.setEnabled(false);
											bugnotxt.setFocusable(false);
											bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {

													return source.length() < 1 ? dest
															.subSequence(
																	dstart,
																	dend) : "";
												}
											} });
											loctxt.setEnabled(false);
											loctxt.setFocusable(false);
											loctxt.setFilters(new InputFilter[] { new InputFilter() {

												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {

													return source.length() < 1 ? dest
															.subSequence(
																	dstart,
																	dend) : "";
												}
											} });
											memoEdt.setEnabled(false);
											memoEdt.setFocusable(false);
											memoEdt.setFilters(new InputFilter[] { new InputFilter() {

												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {

													return source.length() < 1 ? dest
															.subSequence(
																	dstart,
																	dend) : "";
												}
											} });

											// Each request gets its own HandlerThread at priority
											// 5. thread and mHandler are overwritten every time,
											// so they refer only to the latest request.
											thread = new HandlerThread(
													"userThread",
													5);
											thread.start();
											mHandler = new Handler(
													thread.getLooper());
											UserRunnable userRunnable = new UserRunnable(
													jsonObject);
											// The reply goes to ResultHandler case 0 and a failure
											// to ExceptionHandler case 1; each closes the dialog
											// shown above and quits the looper of mHandler.
											mHandler.post(userRunnable);

										} catch (JSONException e1) {
											e1.printStackTrace();
										}

									}

								}
							}

						}
					});
			worknoEdt.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable arg0) {
					// A newline in the text marks the end of input. It is stripped, and the rest
					// is checked at once without waiting for focus to leave.
					if (worknoEdt.getText().toString().contains("\n")) {
						// trim drops leading and trailing whitespace, newlines included, and
						// replaceAll removes any newline left inside, so "A12\n" and "A1\n2" both
						// become "A12" before the check.
						String workno = worknoEdt.getText().toString().trim()
								.replaceAll("\\n", "");
						if (!TextUtils.isEmpty(workno)) {
							ProcessDialogUtils
									.showProcessDialog(CheckCollectAddActivity.this);
							// Same request and field locks as the focus path. The field keeps its
							// newline text, and the lock stops further edits until the reply
							// arrives.
							JSONObject sendJsonHead = new JSONObject();
							try {
								sendJsonHead.put("accountCode", accountCode);
								sendJsonHead.put("userCode",
										checkCollectAdd_userCode);
								sendJsonHead.put("userPassword", password);
								sendJsonHead.put("sessionKey", sessionkey);
								sendJsonHead.put("procedureID", proId);
								sendJsonHead.put("procedureUserCode", workno);

								worknoEdt.setEnabled(false);
								worknoEdt.setFocusable(false);
								worknoEdt
										.setFilters(new InputFilter[] { new InputFilter() {

											@Override
											public CharSequence filter(
													CharSequence source,
													int start, int end,
													Spanned dest, int dstart,
													int dend) {

												return source.length() < 1 ? dest
														.subSequence(dstart,
																dend) : "";
											}
										} });

								barcode.setEnabled(false);
								barcode.setFocusable(false);
								barcode.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });
								bugnotxt.setEnabled(false);
								bugnotxt.setFocusable(false);
								bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });
								loctxt.setEnabled(false);
								loctxt.setFocusable(false);
								loctxt.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });
								memoEdt.setEnabled(false);
								memoEdt.setFocusable(false);
								memoEdt.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });

								thread = new HandlerThread("userThread",
										5);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								UserRunnable userRunnable = new UserRunnable(
										sendJsonHead);
								mHandler.post(userRunnable);

							} catch (JSONException e1) {
								e1.printStackTrace();
							}

						}

					}

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					// 含有小写字母时延时转为大写
					user=worknoEdt.getText().toString();
					for(int i=0;i<user.length();i++){
					// 97 to 122 are the ASCII codes of 'a' to 'z', and only those letters start
					// the conversion. The runnable is posted once per lowercase letter, so it may
					// run several times, each time with the text last stored in user.
					if(((int)user.charAt(i)+0)>=97&&((int)user.charAt(i)+0)<=122)
					{
						h.postDelayed(UpperCase, 300);
					}
					}
				}

			});
			break;

		case 2:
			// In mode 2 the work number is the logged-in user code. It is filled in, locked and
			// checked right away.
			worknoEdt.setText(checkCollectAdd_userCode);
			worknoEdt.setEnabled(false);
			worknoEdt.setFocusable(false);
			worknoEdt
					.setFilters(new InputFilter[] { new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {

							return source.length() < 1 ? dest.subSequence(
									dstart, dend) : "";
						}
					} });
			// Focus goes to the barcode, since the work number needs no input in this mode.
			barcode.setFocusable(true);
			barcode.requestFocus();
			barcode.findFocus();
			// The reply to this immediate check reaches ResultHandler case 0, which stores the
			// user details and enables the barcode field.
			JSONObject sendJsonHead = new JSONObject();
			try {
				sendJsonHead.put("accountCode", accountCode);
				sendJsonHead.put("userCode", checkCollectAdd_userCode);
				sendJsonHead.put("userPassword", password);
				sendJsonHead.put("sessionKey", sessionkey);
				sendJsonHead.put("procedureID", proId);
				sendJsonHead.put("procedureUserCode", checkCollectAdd_userCode);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			ProcessDialogUtils.showProcessDialog(this);
			// Runs inside AllListeners, so in collectType 2 the check starts during onCreate,
			// before the user has touched anything.
			thread = new HandlerThread("userThread", 5);
			thread.start();
			mHandler = new Handler(thread.getLooper());
			UserRunnable userRunnable = new UserRunnable(sendJsonHead);
			mHandler.post(userRunnable);

			break;

		}

		// The record icon opens a menu at the bottom of the screen; its scan row starts
		// CaptureActivity, whose result fills whichever field has focus.
		productRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is given the height of parent minus the tapped view.
				int height = parent.getHeight() - v.getHeight();
				// A new menu is built on every tap, so mPopupWindow always refers to the window
				// just created when isShowing is checked.
				DefectCommonPopMenu recordPopMenu = new DefectCommonPopMenu(
						CheckCollectAddActivity.this, height);
				mPopupWindow = recordPopMenu.getMenu();
				if (mPopupWindow != null) {

					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {

						mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0,
								0);

						// The scan row of the new menu is labeled, given its icon and wired to the
						// scanner each time the menu is shown.
						LinearLayout scanLay = (LinearLayout) recordPopMenu.menu
								.findViewById(R.id.scanlay);
						ImageView scanImg = (ImageView) recordPopMenu.menu
								.findViewById(R.id.scanimg);
						TextView scanTitle = (TextView) recordPopMenu.menu
								.findViewById(R.id.scantitle);
						scanTitle.setText("扫一扫");
						scanImg.setBackgroundResource(R.drawable.scan);
						scanLay.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent openCameraIntent = new Intent(
										CheckCollectAddActivity.this,
										CaptureActivity.class);
								// Request code 102 marks the scan result. 100 marks the return
								// from the defect screen below.
								startActivityForResult(openCameraIntent, 102);

								// mPopupWindow is the field, so this dismisses the menu from which
								// the scanner was opened.
								if (mPopupWindow.isShowing()) {
									mPopupWindow.dismiss();
								}

							}
						});

					}

				}

			}
		});

		// Only IME_ACTION_NEXT starts the defect-number check. ResultHandler case 6 then sets
		// defectnovalid and moves focus to loctxt, or clears the field on refusal.
		bugnotxt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {

					// The dialog is shown before the empty check, so the empty branch closes it
					// again right away.
					ProcessDialogUtils
							.showProcessDialog(CheckCollectAddActivity.this);

					defectno = bugnotxt.getText().toString().trim();
					if (TextUtils.isEmpty(defectno)) {
						Toast.makeText(getApplicationContext(), "缺陷号不能为空",
								Toast.LENGTH_SHORT).show();
						ProcessDialogUtils.closeProgressDilog();
						bugnotxt.setFocusable(true);
						bugnotxt.requestFocus();

					} else {

						thread = null;
						thread = new HandlerThread("bugnoThread",
								5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugnoRunnable);

					}

				}
				// Returning true consumes the action, including the empty case, so the keyboard
				// does not move focus onward.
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
				// Any edit of the defect number drops its verified state. Next must be pressed
				// again before a defect can be recorded.
				defectnovalid = false;
			}
		});

		// Only IME_ACTION_GO starts the location check; ResultHandler case 7 then sets
		// defectlocationvalid and shows the position name in tvLocName, or clears the field on
		// refusal.
		loctxt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// Set here before the post because bugLocationRunnable reads the field, not
					// the view, when it runs.
					defectLocation = loctxt.getText().toString().trim();
					if (TextUtils.isEmpty(defectLocation)) {
						// The dialog is closed even though it was not shown on this path.
						ProcessDialogUtils.closeProgressDilog();
						CustomToast.showToast(getApplicationContext(),
								"缺陷位置不能为空", 2000);
						loctxt.setFocusable(true);
						loctxt.requestFocus();

					} else {
						ProcessDialogUtils
								.showProcessDialog(CheckCollectAddActivity.this);
						thread = null;
						thread = new HandlerThread("buglocationThread",
								5);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugLocationRunnable);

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

				// Any edit of the location drops its verified state. Go must be pressed again
				// before a defect can be recorded.
				defectlocationvalid = false;
			}
		});
		// Opens ProductBugActivity for one more defect. Checks run in this order and stop at the
		// first failure with a toast: grade chosen, grade type not 4, barcode and goods code
		// shown, defect number entered and verified, location entered and verified. The edited
		// list returns as request 100.
		recordBug.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A local classifyInfo read straight from the spinner; it hides the field of the
				// same name.
				ProductClassifyInfo classifyInfo = (ProductClassifyInfo) classifySpin
						.getSelectedItem();
				if (classifyInfo == null) {
					CustomToast.showToast(getApplicationContext(), "产品分级不能为空",
							2000);

				} else {
					// Level type 4 is the grade the message calls genuine product, and it may not
					// carry defects.
					if (classifyInfo.getGoodsLevelTypeID() == 4) {
						CustomToast.showToast(getApplicationContext(),
								"正品不能记录缺陷", 2000);

					} else {
						// Both texts are filled only by a finished lookup, so these checks stop
						// recording before any barcode has been looked up.
						String code = productNumber.getText().toString();
						if (TextUtils.isEmpty(code)) {
							CustomToast.showToast(getApplicationContext(),
									"产品条码信息不能为空", 2000);
						} else {
							String productIsbn = productCode.getText()
									.toString();
							if (TextUtils.isEmpty(productIsbn)) {
								CustomToast.showToast(getApplicationContext(),
										"产品编码不能为空", 2000);
							} else {

								defectno = bugnotxt.getText().toString().trim();
								if (TextUtils.isEmpty(defectno)) {
									CustomToast.showToast(
											getApplicationContext(), "缺陷号不能为空",
											2000);
									bugnotxt.setFocusable(true);
									bugnotxt.requestFocus();

								} else {
									// A defect can only be recorded once both the defect number
									// and the location were verified through their editor actions.
									if (!defectnovalid) {
										CustomToast
												.showToast(
														getApplicationContext(),
														"请在缺陷号输入框内按回车键验证缺陷号",
														2000);
										bugnotxt.setFocusable(true);
										bugnotxt.requestFocus();
									} else {
										defectLocation = loctxt.getText()
												.toString().trim();
										if (TextUtils
												.isEmpty(defectLocation)) {
											CustomToast
													.showToast(
															getApplicationContext(),
															"缺陷位置不能为空", 2000);
											loctxt.setFocusable(true);
											loctxt.requestFocus();

										} else {
											if (!defectlocationvalid) {
												CustomToast
														.showToast(
																getApplicationContext(),
																"请在缺陷位置输入框内按回车键验证缺陷位置",
																2000);
												loctxt.setFocusable(true);
												loctxt.requestFocus();
											} else {
												// Keys read by ProductBugActivity. The goods id goes
												// as text, modelType goes under the lower-case key
												// "modeltype", and the current defect list goes
												// along with the verified defect and location.
												Bundle bundle = new Bundle();
												try {
													Intent intent = new Intent();
													bundle.putString(
															"out_goodsID",
															String.valueOf(productionInfo
																	.getGoodsId()));
													bundle.putString(
															"out_goodsCode",
															productionInfo
																	.getGoodsCode());
													bundle.putInt("proId",
															proId);
													bundle.putInt("modeltype",
															modelType);
													bundle.putString(
															"repairFlag",
															specialRepairFlag);
													bundle.putString("barCode",
															productionInfo
																	.getBarCode());
													bundle.putString(
															"operationFlag",
															"add");
													bundle.putSerializable(
															"defectNo",
															defectNo);
													bundle.putSerializable(
															"defectLocation",
															dl);
													// The list goes into the bundle as Serializable.
													// productBugList is created as an ArrayList, which
													// allows this.
													bundle.putSerializable(
															"productBugList",
															(Serializable) productBugList);
													intent.putExtras(bundle);
													intent.setClass(
															CheckCollectAddActivity.this,
															ProductBugActivity.class);
													startActivityForResult(
															intent, 100);

												} catch (Exception e) {
												}

											}
										}
									}

								}

							}
						}
					}

				}
			}
		});

		barcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// 含有小写字母时延时转为大写
				barcodeUpper=barcode.getText().toString();
				for(int i=0;i<barcodeUpper.length();i++){
				if(((int)barcodeUpper.charAt(i)+0)>=97&&((int)barcodeUpper.charAt(i)+0)<=122)
				{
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

				// Only a newline starts the lookup here; text without one waits for the Go action
				// or a scan.
				if (barcode.getText().toString().contains("\n")) {

					// Same newline stripping as the work number, so "X9\n" is looked up as "X9".
					String code = barcode.getText().toString().trim()
							.replaceAll("\\n", "");
					// The work number is read untrimmed. An empty field and an unverified number
					// both unlock the work number field for entry instead of looking up the
					// barcode.
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
						worknoEdt.setEnabled(true);

						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						// 获取焦点 光标出现
						worknoEdt.findFocus();

						worknoEdt
								.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										// Returning null accepts every edit unchanged, which lifts
										// the read-only filter, so the work number can be typed
										// again.
										return null;
									}
								} });

					} else {

						// A barcode is looked up only after the work number was verified.
						// Otherwise the work number field is unlocked for entry.
						if (!worknovalid) {
							CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
							worknoEdt.setEnabled(true);

							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							// 获取焦点 光标出现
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
							// The dialog stays until ResultHandler case 1 or an ExceptionHandler
							// case closes it.
							ProcessDialogUtils
									.showProcessDialog(CheckCollectAddActivity.this);
							// Everything shown for the previous barcode is cleared before the new
							// lookup starts.
							productNumber.setText("");
							productCode.setText("");
							trademarkNameTxt.setText("");
							refineEdt.setText("");
							bugnotxt.setText("");
							bugnametxt.setText("");
							tvLeak.setText("");
							tvInternalLeak.setText("");
							tvPassBall.setText("");
							loctxt.setText("");
							memoEdt.setText("");
							repairEdt.setText("");

							// The clear is guarded by a selection because listProductClassify is
							// null until the first lookup builds it, and the spinner has no
							// selection before that.
							if (classifySpin.getSelectedItem() != null) {

								// removeAll with the list itself empties it.
								listProductClassify
										.removeAll(listProductClassify);
								if (adapterProductClassify != null)
									adapterProductClassify
											.notifyDataSetChanged();

							}

							// Same guard for rework procedures: gotoSpin has a selection only
							// after case 3 has built listReWorkProcedure.
							if (gotoSpin.getSelectedItem() != null) {

								listReWorkProcedure.clear();

								if (adapterReWorkProcedure != null)
									adapterReWorkProcedure
											.notifyDataSetChanged();

							}
							// Local image files of recorded defects are deleted before the list is
							// cleared, since their paths are only reachable through its entries.
							if (productBugList != null
									&& productBugList.size() > 0) {
								for (ProductDefectInfo p1 : productBugList) {
									List<ImagePath> imagepathlist = p1
											.getDefectImgPath();
									for (ImagePath path : imagepathlist) {
										String localpath = path.getLocalPath();
										File f = new File(localpath);
										if (f.exists()) {
											f.delete();
										}
									}
								}
							}

							// Saving is offered again for the new barcode; ExceptionHandler case 5
							// hides the button if BarcodeAllowCancel refuses the record.
							save.setVisibility(View.VISIBLE);
							recordBug.setEnabled(true);
							if (productBugList != null
									&& productBugList.size() > 0) {

								productBugList
										.removeAll(productBugList);
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								// The label drops back to "保存(0)". It is left as it is when there
								// were no defects.
								save.setText("保存("
										+ productBugList.size() + ")");
							}

							// Barcode, defect number and location stay locked until the lookup is
							// handled.
							barcode.setEnabled(false);

							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[] { new InputFilter() {

								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {

									return source.length() < 1 ? dest
											.subSequence(dstart, dend) : "";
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

									return source.length() < 1 ? dest
											.subSequence(dstart, dend) : "";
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

									return source.length() < 1 ? dest
											.subSequence(dstart, dend) : "";
								}
							} });
							// The lookup runs under the obj lock, so it waits for a SaveRunnable
							// that still holds it.
							thread = new HandlerThread("barcodeThread",
									5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							// The same obj is handed to BarcodeRunnable and SaveRunnable.
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
									code, obj);
							mHandler.post(barcodeRunnable);

						}

					}

				}
			}
		});

		// Go runs the same lookup as the newline path, for text typed without a newline.
		barcode.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// Only trimmed: without a newline there is nothing more to strip.
					String code = barcode.getText().toString().trim();
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
						worknoEdt.setEnabled(true);

						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						// 获取焦点 光标出现
						worknoEdt.findFocus();

						worknoEdt
								.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return null;
									}
								} });

					} else {

						if (!worknovalid) {
							CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
							worknoEdt.setEnabled(true);

							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							// 获取焦点 光标出现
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
									.showProcessDialog(CheckCollectAddActivity.this);
							// An empty barcode only closes the dialog shown above.
							if (!TextUtils.isEmpty(code)) {
								productNumber.setText("");
								productCode.setText("");
								// Unlike the newline path, this path does not clear
								// trademarkNameTxt.
								refineEdt.setText("");
								recordBug.setEnabled(true);
								bugnotxt.setText("");
								bugnametxt.setText("");
								tvLeak.setText("");
								tvInternalLeak.setText("");
								tvPassBall.setText("");
								memoEdt.setText("");
								 loctxt.setText("");
								repairEdt.setText("");
								if (classifySpin.getSelectedItem() != null) {

									listProductClassify
											.removeAll(listProductClassify);
									if (adapterProductClassify != null)
										adapterProductClassify
												.notifyDataSetChanged();

								}

								if (gotoSpin.getSelectedItem() != null) {

									listReWorkProcedure.clear();

									if (adapterReWorkProcedure != null)
										adapterReWorkProcedure
												.notifyDataSetChanged();

								}
								if (productBugList != null
										&& productBugList.size() > 0) {
									for (ProductDefectInfo p1 : productBugList) {
										List<ImagePath> imagepathlist = p1
												.getDefectImgPath();
										for (ImagePath path : imagepathlist) {
											String localpath = path
													.getLocalPath();
											File f = new File(localpath);
											if (f.exists()) {
												f.delete();
											}
										}
									}
								}

								save.setVisibility(View.VISIBLE);
								if (productBugList != null
										&& productBugList.size() > 0) {

									productBugList
											.removeAll(productBugList);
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
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });
								bugnotxt.setEnabled(false);

								bugnotxt.setFocusable(false);
								bugnotxt.setFocusableInTouchMode(false);
								bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });

								loctxt.setEnabled(false);
								loctxt.setFocusable(false);
								loctxt.setFocusableInTouchMode(false);
								loctxt.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });
								thread = new HandlerThread("barcodeThread",
										5);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
										code, obj);
								mHandler.post(barcodeRunnable);

							} else {
								ProcessDialogUtils.closeProgressDilog();
							}

						}
					}

				}
				return true;
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recorded defects are dropped on leaving. Their image files are not deleted on
				// this path.
				if (productBugList != null && productBugList.size() > 0) {
					productBugList.removeAll(productBugList);
				}
				finish();

			}
		});
		// Same as the back text: drops the recorded defects and finishes, leaving their image
		// files on disk.
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (productBugList != null && productBugList.size() > 0) {
					productBugList.removeAll(productBugList);
				}
				finish();

			}
		});

		// Validates before posting SaveRunnable and stops at the first failure with a toast: work
		// number entered and verified, barcode and goods code shown, grade chosen, then the grade
		// rules for the defect count and, in modify mode, that something changed. The reply goes
		// to ResultHandler case 4. The whole body sits in a try that only prints exceptions.
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Read untrimmed, so a field holding only spaces passes the empty check and is
					// then judged by worknovalid alone.
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
						worknoEdt.setEnabled(true);

						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						// 获取焦点 光标出现
						worknoEdt.findFocus();

						worknoEdt
								.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return null;
									}
								} });

					} else {

						if (!worknovalid) {
							CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
							worknoEdt.setEnabled(true);

							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							// 获取焦点 光标出现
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
							String code = productNumber.getText().toString();
							if (TextUtils.isEmpty(code)) {
								CustomToast.showToast(getApplicationContext(),
										"产品条码信息不能为空", 2000);
							} else {
								String productIsbn = productCode.getText()
										.toString();
								if (TextUtils.isEmpty(productIsbn)) {
									CustomToast.showToast(
											getApplicationContext(), "产品编码不能为空",
											2000);
								} else {

									ProductClassifyInfo classifyInfo = (ProductClassifyInfo) classifySpin
											.getSelectedItem();
									if (classifyInfo == null) {
										CustomToast.showToast(getApplicationContext(), "产品分级不能为空",
												2000);

									} else {

										int GoodsLevelTypeID, GoodsLevelID;

										// Example: a grade of type 6 with defect flag id 11 is
										// sent as GoodsLevelTypeID 6 and GoodsLevelID 11.
										GoodsLevelTypeID = classifyInfo
												.getGoodsLevelTypeID();
										// GoodsLevelID is taken from the defect flag id of the
										// chosen grade.
										GoodsLevelID = classifyInfo
												.getDefectFlagId();
										// With defects, level 4 is refused, and level 6 also needs
										// a rework procedure. Without defects, any level above 4
										// is refused.
										if (productBugList != null
												&& productBugList.size() > 0) {
											if (classifyInfo
													.getGoodsLevelTypeID() == 4) {
												CustomToast.showToast(getApplicationContext(), "缺陷产品不能为正品",
														2000);
												return;
											} else {

												// Example: two defects, a type 6 grade and nothing
												// in gotoSpin stops here, while type 5 or 7 with no
												// rework procedure passes.
												if (gotoSpin.getSelectedItem() == null&&classifyInfo.getGoodsLevelTypeID()==6) {
													CustomToast.showToast(getApplicationContext(), "返工工序不能为空",
															2000);
													return;

												}
											}
										} else {
											// Example: no defects with type 5 stops here; types 1
											// to 4 pass.
											if (classifyInfo
													.getGoodsLevelTypeID() > 4) {
												CustomToast.showToast(getApplicationContext(), "产品必须为正品",
														2000);
												return;
											}
										}

										// In modify mode a save needs a change: at least one
										// defect with delete flag "local", or a level other than
										// originalGoodsLevelTypeId.
										if (operationFlag
												.equals("modify")) {
											boolean isModify = false;
											if (productBugList != null
													&& productBugList.size() > 0) {

												for (int i = 0; i < productBugList
														.size(); i++) {

													ProductDefectInfo defectInfo = productBugList
															.get(i);
													// Defects loaded by a lookup carry "server", so an
													// untouched modify record has none marked "local".
													// The loop calls getDeleteFlag() on every entry, so
													// each needs a non-null flag.
													if (defectInfo.getDeleteFlag()
															.equals("local")) {
														isModify = true;
													}

												}

											}

											// Example: a record loaded as type 5 and saved again
											// as type 5 with only its server defects is refused.
											if (!isModify
													&& GoodsLevelTypeID == originalGoodsLevelTypeId) {
												CustomToast
														.showToast(
																getApplicationContext(),
																"数据没有修改不能保存",	2000);
												return;

											}

										}

										// Null when gotoSpin has no selection; SaveRunnable then
										// leaves out the rework fields.
										reworkProcedureInfo = (ReworkProcedureInfo) gotoSpin
												.getSelectedItem();
										// The memo text replaces remarks even in modify mode,
										// where case 1 had put the stored remarks into the field.
										remarks = memoEdt.getText()
												.toString();

										// When adding, createTime is cleared on every defect
										// before saving.
										if (productBugList != null
												&& productBugList.size() > 0
												&& operationFlag
														.equals("add")) {
											for (int i = 0; i < productBugList
													.size(); i++) {
												productBugList.get(i)
														.setCreateTime(null);
											}
										}

										ProcessDialogUtils
												.showProcessDialog(CheckCollectAddActivity.this);

										// save is disabled before SaveRunnable is posted, so a
										// second tap while saving posts nothing. The dialog is
										// still shown on that tap.
										if (save.isEnabled()) {
											save.setEnabled(false);
											thread = null;
											thread = new HandlerThread(
													"SaveThread",
													5);
											thread.start();
											mHandler = null;
											mHandler = new Handler(thread.getLooper());
											SaveRunnable saveRunnable = new SaveRunnable(
													obj, GoodsLevelTypeID,
													GoodsLevelID);
											// SaveRunnable takes the obj lock, so it waits for a
											// barcode lookup still in progress.
											mHandler.post(saveRunnable);

										}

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

		classifySpin
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// Stores the picked grade in the field; its level type then decides
						// gotoSpin, recordBug and the rework list below.
						classifyInfo = (ProductClassifyInfo) arg0
								.getItemAtPosition(arg2);

						int GoodsLevelTypeID = classifyInfo
								.getGoodsLevelTypeID();

						// The rework procedure spinner is only used for level 6 and is disabled
						// for every other level. This listener never enables it again.
						if (GoodsLevelTypeID != 6) {
							gotoSpin.setEnabled(false);

						}

						// Level 4 only clears the rework list and leaves recordBug as it is;
						// recordBug itself refuses level 4.
						if (GoodsLevelTypeID == 4) {

							if (listReWorkProcedure != null) {
								listReWorkProcedure.clear();
								if (adapterReWorkProcedure != null)
									adapterReWorkProcedure
											.notifyDataSetChanged();

							}
						} else {

							// Level 6 fetches the rework procedures for proId on a new thread.
							if (GoodsLevelTypeID == 6) {
								try {
									JSONObject jsonObject = new JSONObject();
									jsonObject
											.put("accountCode", accountCode);
									jsonObject.put("userCode",
											checkCollectAdd_userCode);

									jsonObject.put("userPassword", password);
									jsonObject.put("sessionKey", sessionkey);
									jsonObject.put("procedureID", proId);
									// ResultHandler case 3 fills listReWorkProcedure from the
									// reply, selects productionInfo's rework procedure and enables
									// gotoSpin; a failed request goes to SaveValidHandler case 3.
									thread = new HandlerThread(
											"reworkProcedureThread",
											5);
									thread.start();
									mHandler = new Handler(thread.getLooper());
									ReworkProcedureRunnable reworkProcedureRunnable = new ReworkProcedureRunnable(
											jsonObject);
									mHandler.post(reworkProcedureRunnable);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// For every level but 4, recording defects is enabled again unless
							// overdueFlag is set.
							if (!overdueFlag) {
								recordBug.setEnabled(true);
							}
							// The rework list is cleared right after the request is posted, for
							// every level other than 4.
							if (listReWorkProcedure != null) {
								listReWorkProcedure.clear();
								if (adapterReWorkProcedure != null)
									adapterReWorkProcedure
											.notifyDataSetChanged();

							}

						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

	}

	/**
	 * Handles three returns: request 101 with result 103 from MissingScanActivity, request 100
	 * with result 101 from ProductBugActivity, and request 102 with RESULT_OK from
	 * CaptureActivity. Any other pair changes nothing, so a cancelled screen leaves the fields
	 * locked or filled as they were.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 103 for request 101 unlocks the barcode, defect number and location fields and
		// clears them for the next item.
		if (requestCode == 101 && resultCode == 103)
		{
			barcode.setEnabled(true);
			barcode.setText("");
			barcode.setFocusable(true);
			barcode.setFocusableInTouchMode(true);
			barcode.requestFocus();
			barcode.findFocus();
			// setFilters replaces the whole filter array, so this pass-through filter (null keeps
			// input as typed) drops the lock a scan installed. The length limit is applied after
			// it.
			barcode.setFilters(new InputFilter[] { new InputFilter() {

				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;

				}
			} });
			// 锁定条码长度最大50
			CommonUtil.BarcodeMaxLength(barcode, 50);
			// Defect number and location are unlocked the same way, but unlike barcode they get no
			// length limit.
			bugnotxt.setEnabled(true);
			bugnotxt.setText("");
			bugnotxt.setFocusable(true);
			bugnotxt.setFocusableInTouchMode(true);
			bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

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

				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;

				}
			} });
		}
		// Result 101 for request 100 returns the edited defect list. The list is rebound only when
		// it is non-empty; an empty or missing list leaves the current one shown.
		if (requestCode == 100 && resultCode == 101)
		{
			// The field is replaced even when the extra is missing, and then becomes null; the
			// null checks in save and SaveRunnable treat that as a record with no defects.
			productBugList = (List<ProductDefectInfo>) data.getExtras()
					.getSerializable("productBugList");
			try {
				if (productBugList != null && productBugList.size() > 0) {
					save.setText("保存(" + productBugList.size() + ")");
					bugnotxt.setText("");
					bugnotxt.requestFocus();
					loctxt.setText("");
					bugnametxt.setText("");
						// A new adapter is built on every return, over productBugList and the
						// connection values.
						mAdapter = new SwipeAdapter(CheckCollectAddActivity.this,
								mListView.getRightViewWidth(),
								ServerAddress_ip, ServerAddress_duankou, accountCode,
								checkCollectAdd_userCode, password, sessionkey,
								productBugList);
					mListView.setAdapter(mAdapter);

					mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {

						@Override
						public void onRightItemClick(View v, int position) {
							if (!overdueFlag) {
								ProductDefectInfo pdi=productBugList.get(position);
								// Only defects flagged "local" can be swiped away. Other entries
								// stay in the list, and nothing is removed at all while
								// overdueFlag is set.
								if(pdi.getDeleteFlag().equals("local")){
									// getChildAt takes an index among the visible rows, so the
									// first visible position is subtracted: item 7 with item 5 at
									// the top is child 2.
									mListView.deleteItem(mListView.getChildAt(position - mListView.getFirstVisiblePosition()));
									// The list and the button count must change together, so the
									// "保存(n)" label always matches the adapter size.
									productBugList.remove(position);
									save.setText("保存(" + productBugList.size()
											+ ")");
									mAdapter.notifyDataSetChanged();
								}
							}

						}
					});
				}

			} catch (Exception e) {
			}

		}
		// Request 102 is a scan. The same handler serves both the work number and the barcode
		// field.
		if (requestCode == 102 && resultCode == RESULT_OK) {

			// The scanner's text arrives in the "result" extra of the returned intent.
			Bundle bundle = data.getExtras();
			// 显示扫描到的内容
			String scanResult = bundle.getString("result");
			View rootview = getWindow().getDecorView();
			// The scan result goes into whichever view has focus, and its id picks the lookup
			// below. An EditText must hold focus when the scanner returns.
			View focusView = rootview.findFocus();
			if (!(focusView instanceof EditText)) {
				return;
			}
			EditText v = (EditText) focusView;
			final int id = v.getId();
			v.setText(scanResult);
			v.setSelection(scanResult.length());
			// The id of the focused field picks the action: the work number field runs the same
			// check as typing, the barcode field runs the same lookup, and any other EditText just
			// keeps the scanned text.
			switch (id) {
			case R.id.user_code:
				// 获取工号
				String workno = v.getText().toString();
				// An empty work number only shows a toast and leaves every field editable.
				if (TextUtils.isEmpty(workno)) {
					CustomToast.showToast(getApplicationContext(), "生产工号不能为空",
							2000);
				} else {

					// Same request and field locks as a typed work number, except that memoEdt
					// stays editable here.
					ProcessDialogUtils.showProcessDialog( CheckCollectAddActivity.this);
					JSONObject sendJsonHead = new JSONObject();
					try {
						sendJsonHead.put("accountCode", accountCode);// 公司Code
						sendJsonHead.put("userCode", checkCollectAdd_userCode);// 工号
						sendJsonHead.put("userPassword", password);// 密码
						sendJsonHead.put("sessionKey", sessionkey);
						sendJsonHead.put("procedureID", proId);// 工序ID
						sendJsonHead.put("procedureUserCode", workno);// 生产工号
						// 锁定工号不可编辑
						worknoEdt.setEnabled(false);
						worknoEdt.setFocusable(false);
						worknoEdt
								.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										// Blocks both typing and deleting. Non-empty input is
										// replaced by "", and a deletion (empty source) returns
										// the span it would remove. For example, deleting "AB"
										// from "XABY" (dstart 1, dend 3) returns "AB", so the text
										// stays "XABY".
										return ((source.length() < 1) ? dest
												.subSequence(dstart, dend) : "");
									}
								} });
						// 锁定条码不可编辑
						barcode.setEnabled(false);
						barcode.setFocusable(false);
						barcode.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return ((source.length() < 1) ? dest
										.subSequence(dstart, dend) : "");
							}
						} });
						// 瑕疵编号
						bugnotxt.setEnabled(false);
						bugnotxt.setFocusable(false);
						bugnotxt
								.setFilters(new InputFilter[] { new InputFilter() {
									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return ((source.length() < 1) ? dest
												.subSequence(dstart, dend) : "");
									}
								} });
						// 不良位置
						loctxt.setEnabled(false);
						loctxt.setFocusable(false);
						loctxt.setFilters(new InputFilter[] { new InputFilter() {
							// 锁定位置不可编辑
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return ((source.length() < 1) ? dest
										.subSequence(dstart, dend) : "");
							}
						} });
						// 开启线程
						thread = new HandlerThread("userThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						UserRunnable userRunnable = new UserRunnable(
								sendJsonHead);
						mHandler.post(userRunnable);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}
				break;

			case R.id.bar_code:
				// 获取二维码
				String code = v.getText().toString().trim();
				// A scanned barcode needs a verified work number. Unlike the typed paths, a
				// refusal here only shows the toast and does not unlock the work number field, and
				// the scanned text stays in the barcode field.
				if (!worknovalid) {
					CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
					break;
				}

				// A new barcode clears everything tied to the previous product before the lookup
				// starts.
				ProcessDialogUtils.showProcessDialog(CheckCollectAddActivity.this);

				// This scan path clears fewer fields than the typed ones: tvLeak, tvInternalLeak,
				// tvPassBall and memoEdt keep their text, and the lookup result then overwrites
				// the first three.
				productNumber.setText("");
				productCode.setText("");
				refineEdt.setText("");

				bugnotxt.setText("");
				bugnametxt.setText("");
				loctxt.setText("");
				trademarkNameTxt.setText("");
				repairEdt.setText("");
				if (classifySpin.getSelectedItem() != null) {
					// Removing a list from itself empties it. The list is cleared only when the
					// spinner has a selection.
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
					// Same as clear(). The saved-defect count drops to 0 for the new barcode.
					productBugList.removeAll(productBugList);
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
					save.setText("保存(" + productBugList.size() + ")");
				}
				// 锁定条码不可编辑
				barcode.setEnabled(false);
				barcode.setFocusable(false);
				barcode.setFilters(new InputFilter[] { new InputFilter() {
					// 锁定条码不可编辑

					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						return ((source.length() < 1) ? dest.subSequence(
								dstart, dend) : "");
					}
				} });
				// 瑕疵编号
				bugnotxt.setEnabled(false);
				bugnotxt.setFocusable(false);
				bugnotxt.setFocusableInTouchMode(false);
				bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

					// 锁定瑕疵编号不可编辑
					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						return ((source.length() < 1) ? dest.subSequence(
								dstart, dend) : "");
					}
				} });
				// 不良位置
				loctxt.setEnabled(false);
				loctxt.setFocusable(false);
				loctxt.setFocusableInTouchMode(false);
				loctxt.setFilters(new InputFilter[] { new InputFilter() {
					// 锁定位置不可编辑
					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						return ((source.length() < 1) ? dest.subSequence(
								dstart, dend) : "");
					}
				} });

				// 开启线程
				thread = new HandlerThread("barcodeThread", 5);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				// The same BarcodeRunnable as the typed paths, waiting on obj like them.
				BarcodeRunnable barcodeRunnable = new BarcodeRunnable(code, obj);
				mHandler.post(barcodeRunnable);
				break;
			default:
				break;
			}
		}

	}
	@Override
	public void onBackPressed() {
		// Pending defects are discarded when leaving, so none carry over.
		if (productBugList != null && productBugList.size() > 0) {
			productBugList.removeAll(productBugList);
		}
		super.onBackPressed();
	}
	/**
	 * Called for every resource lookup. setToDefaults gives the new Configuration a font scale of
	 * 1, and pushing it into the Resources keeps text at its unscaled size whatever the system
	 * font setting is.
	 */
	@Override
	public Resources getResources() { // 禁止app字体大小跟随系统字体大小调节
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	/**
	 * Inflates the update_check_collect menu; returning true lets it be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.update_check_collect, menu);
		return true;
	}

	/**
	 * Carries the scanned barcode and the shared lock object into the lookup posted on the
	 * background thread.
	 */
	private class  BarcodeRunnable implements Runnable {
		/**
		 * Hides the activity's barcode EditText: inside this class barcode is the text being
		 * looked up, and the view is reached only through the handlers.
		 */
		String barcode;
		/**
		 * Lock shared with SaveRunnable; run holds it for the whole lookup, including every nested
		 * call.
		 */
		Object obj;
		// 定义构造函数，用于传入外部变量
		public BarcodeRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.obj = obj;

		}
		/**
		 * Sorts the barcode by its history and prepares the screen data, all under the obj lock.
		 * GetCompleteProcedureIDPDA yields procId (COMPLETEPROCEDUREID), rest (PROCEDUREID) and a
		 * timestamp. No rows means a barcode not yet reported, rest -1 refuses it, and a positive
		 * rest chooses a modify or add path by comparing procId and rest with proId. Paths that do
		 * not return early end at the goods-grade fetch, whose lists go to ResultHandler case 1;
		 * failures go to ExceptionHandler.
		 */
		@Override
		public void run() {
			synchronized (obj) {
				
				// Any exception inside, such as a key missing for a getX call or a failed
				// Integer.parseInt, ends in the catch at the bottom, which reports the
				// network-error text through ExceptionHandler case 3.
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", checkCollectAdd_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					
					
					
					String result = client.doPost("http://" +ServerAddress_ip + ":" +
							ServerAddress_duankou + Constants.serverAction +
							"/GetCompleteProcedureIDPDA", js.toString(),
							"application/json");
					// opt("d") gives null when the key is absent, and the optInt that follows then
					// throws into the same catch.
					JSONObject j = new JSONObject(result);
					JSONObject jo = (JSONObject) j.opt("d");
					int status = jo.optInt("Status");
					String msg = jo.optString("Message");
					// Status 0 means success in every reply here; for this first call any other
					// status is reported with its Message through ExceptionHandler case 0 at the
					// end of the method.
					if (status == 0) {
						String msgresult = jo.optString("Result");
						JSONArray jarray1 = new JSONArray(msgresult);
						if (jarray1 != null && jarray1.length() > 0) {
							JSONObject jobj1 = jarray1
									.optJSONObject(0);
							// optDouble gives NaN for a missing key, and casting NaN to int gives
							// 0, so an absent id reads as 0. Example: COMPLETEPROCEDUREID 12.0
							// becomes procId 12.
							int procId = (int) jobj1
									.optDouble("COMPLETEPROCEDUREID");
						
							int rest = (int) jobj1.optDouble("PROCEDUREID");
							
								// Stored in the timestamp field for SaveRunnable, which sends it
								// as OPTimeStampPDA.
								timestamp= jobj1
									.optString("CONVERTOPTIMESTAMP");
							
							
							
							// A PROCEDUREID that is neither -1 nor above 0, such as 0 when the key
							// is missing, skips both branches and goes straight to the goods-grade
							// fetch below.
							if (rest == -1) {
								
								// 不可编辑该条码
								Message m = new Message();
								m.what = 3;
								Bundle b = new Bundle();
								b.putString("message", "条码" + barcode
										+ "不可编辑");
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							} else if (rest > 0) {
								client = null;
								client = new WebClient();
								JSONObject js1 = new JSONObject();
								js1.put("accountCode", accountCode);
								js1.put("userCode", checkCollectAdd_userCode);
								js1.put("userPassword", password);
								js1.put("sessionKey", sessionkey);
								js1.put("BarCode", barcode);
								js1.put("ProcedureID", proId);

								String productionDataResult = client
										.doPost("http://" + ServerAddress_ip
												+ ":" + ServerAddress_duankou
												+ Constants.serverAction
												+ "/GetProductionData", js1
												.toString(),
												"application/json");
								JSONObject json = new JSONObject(
										productionDataResult);
								JSONObject jb = (JSONObject) json.opt("d");
								// If this call fails, productionDataId keeps its previous value
								// and is still used below.
								if (jb.optInt("Status") == 0) {
									String result1 = jb.optString("Result");
									JSONArray ja = new JSONArray(result1);
									JSONObject jsonobj = (JSONObject) ja.get(0);
									productionDataId = (int) jsonobj
											.optDouble("PRODUCTIONDATAID");
								}

								if (proId == procId) {// 若当前报工的条码对应的当前工序已报工
									// Both ids equal proId: the stored record is reopened for
									// editing. procId equals proId but rest does not: the
									// dry-repair add path further down.
									if (proId == rest) {
										// CHECK_SCRAP_PRODUCT must succeed before the stored
										// record is loaded; a failure shows its Status and Message
										// through ExceptionHandler case 0.
										JSONObject jsonObject69 = new JSONObject();
										jsonObject69.put("accountCode",
												accountCode);
										jsonObject69.put("userCode",
												checkCollectAdd_userCode);
										jsonObject69
												.put("userPassword", password);
										jsonObject69.put("sessionKey",
												sessionkey);
										jsonObject69.put("barcode",
												barcode);
										client = new WebClient();
										String result69 = client.doPost(
												"http://"
														+ ServerAddress_ip
														+ ":"
														+ ServerAddress_duankou
														+ Constants.CHECK_SCRAP_PRODUCT,
												jsonObject69.toString(),
												"application/json");
										JSONObject jsonObject70 = new JSONObject(
												result69);
										// getJSONObject, getInt and getString throw on a missing
										// key, unlike the opt calls above, and such a throw ends
										// in the catch.
										JSONObject jsonObject71 = jsonObject70
												.getJSONObject("d");
										int status70 = jsonObject71
												.getInt("Status");
										String message70 = jsonObject71
												.getString("Message");
										if (status70 == 0) {
											
											
											client = null;
											client = new WebClient();
											JSONObject jsonhead = new JSONObject();
											jsonhead.put("accountCode", accountCode);
											jsonhead.put("userCode", checkCollectAdd_userCode);
											jsonhead.put("userPassword", password);
											jsonhead.put("sessionKey", sessionkey);
											// GetProductionDataByID loads the stored record,
											// defects included, by the productionDataId found
											// above.
											jsonhead.put("productionDataID", productionDataId);
											
					
											String Result = client.doPost("http://" + ServerAddress_ip
													+ ":" + ServerAddress_duankou
													+ Constants.serverAction
													+ "/GetProductionDataByID", jsonhead
													.toString(), "application/json");

									
											JSONObject jobj = new JSONObject(
													Result);
									
											JSONObject jso = (JSONObject) jobj.opt("d");
									
											 int status2 = jso.optInt("Status");
											// 结果
											String Message1 = jso.optString("Message");
									
											if(status2==0)
											{

												// The previous barcode's defects are dropped before
												// this record's are added. This runs on the worker
												// thread and empties the same list object that
												// mAdapter may still be showing.
												if (productBugList != null
														&& productBugList.size() > 0) {
													productBugList.removeAll(productBugList);
												}
												
												String res = jso.optString("Result");
												JSONObject je = new JSONObject(res);
												// PDAProductionData holds the record, and only its
												// first element is read.
												JSONArray jarray = je.optJSONArray("PDAProductionData");
												
												JSONObject jo1 = (JSONObject) jarray
														.get(0);
												
												// Goods, grade, rework, user, leak and flag values
												// of the record are read with opt calls, so missing
												// keys give 0 or "" rather than throwing.
												int goodsId =jo1.optInt("GoodsID");
												String goodsCode =
														jo1.optString("GoodsCode");
												String goodsName = jo1.optString("GoodsName");
											int defectFlagId=jo1.optInt("DefectFlagID");
												int reworkProcedureId=jo1.optInt("ReworkProcedureID");
												
													int userId = jo1.optInt("UserID");
												
													String userCode =
															jo1.optString("UserCode");
													String userName1 = jo1.optString("UserName");
												
												
											String	leakName=jo1.optString("LeakFlag1Name");
											
												
												String internalLeakName=jo1.optString("LeakFlag2Name");
												
												
												String passBall=jo1.optString("LeakFlag3Name");
												
												
												// optInt gives 0 for a missing flag, so
												// specialRepairFlag then becomes "0".
												specialRepairFlag =String.valueOf(
												jo1.optInt("SpecialRepairflag"));
												
												specialRepairFlagName =jo1.optString("SpecialRepairFlagName");
												
												refire = jo1.optInt("IsReFire");
												
												
												refireName =jo1.optString("IsReFireName");
												
												
												int  goodsLevelTypeId= jo1
														.optInt("GoodsLevelTypeID");
									
												// Keeps the loaded grade so that save, in modify
												// mode, can tell whether the grade changed.
												originalGoodsLevelTypeId = jo1
														.optInt("GoodsLevelTypeID");
												
											String	trademarkName = jo1.optString("LogoName");
											
												// createTime is converted with
												// CommonUtil.commonDateConverter and used only as
												// orgTime for BarcodeAllowCancel below.
												String createTime = CommonUtil
														.commonDateConverter(jo1
																.optString("CreateTime"));
												
												// checkTime and remarks write the activity fields
												// here, which the save later reads.
												checkTime =jo1
														.optString("CheckTime");
												
												remarks = jo1
														.optString("Remarks");
												
												// With operationFlag "modify", ResultHandler case 1
												// trims the grade list and shows these defects, and
												// SaveRunnable sends the record's ids and check
												// time.
												operationFlag = "modify";// 编辑标识

												checkFlag = "2";

												// For grade type 7, GetSubstandardInfo decides
												// whether the record may be edited: Result "0"
												// refuses it through ExceptionHandler case 3, and a
												// failed call reports its status through case 0. Any
												// other Result continues.
												if (goodsLevelTypeId  == 7) {// 等次为次品

													JSONObject jsonObject20 = new JSONObject();
													jsonObject20.put("accountCode",
															accountCode);
													jsonObject20
															.put("userCode",
																	checkCollectAdd_userCode);
													jsonObject20.put("userPassword",
															password);
													jsonObject20.put("sessionKey",
															sessionkey);
													jsonObject20.put("barcode",
															barcode);
													client = new WebClient();
													String result20 = client
															.doPost("http://"
																	+ ServerAddress_ip
																	+ ":"
																	+ ServerAddress_duankou
																	+ Constants.serverAction
																	+ "/GetSubstandardInfo",
																	jsonObject20
																			.toString(),
																	"application/json");
													JSONObject jo20 = new JSONObject(
															result20);
													JSONObject jo21 = (JSONObject) jo20
															.opt("d");
													int status21 = Integer
															.valueOf(jo21
																	.optInt(
																			"Status")
																	);
													String message21 = jo21
															.optString("Message");
													if (status21 == 0) {
														String result21 = jo21
																.optString("Result");
														if (result21
																.equals("0")) {
															// 该次品不可修改
						
															Message m = new Message();
															m.what = 3;
															Bundle b = new Bundle();
															b.putString(
																	"message",
																	"次品不能修改");
															m.setData(b);
															exceptionHandler
																	.sendMessage(m);
															return;
														}
													} else {

														Message m = new Message();
														m.what = 0;
														Bundle b = new Bundle();
														b.putInt("status", status21);
														b.putString("errorMsg",
																message21);
														m.setData(b);
														exceptionHandler
																.sendMessage(m);
														return;
													}
												}

												// A new ProductionInfo replaces the previous one;
												// the screen reads it when case 1 arrives.
												productionInfo = new ProductionInfo();

												productionInfo.setBarCode(barcode);
												productionInfo.setGoodsId(goodsId);

												productionInfo
														.setGoodsCode(goodsCode);
												productionInfo
														.setGoodsName(goodsName);

												productionInfo
														.setLeak(leakName);
												productionInfo
														.setInternalLeak(internalLeakName);
												productionInfo.setPassBall(passBall);

												productionInfo.setDefectFlagId(defectFlagId);
												productionInfo
														.setReworkProcedureId(reworkProcedureId);
												productionInfo.setCheckTime(checkTime);
												productionInfo.setRemarks(remarks);
												productionInfo.setUserId(userId);
												productionInfo.setUserCode(userCode);
												productionInfo.setUserName(userName1);
												productionInfo
														.setGoodsLevelTypeId(goodsLevelTypeId);

												productionInfo
														.setTrademarkName(trademarkName);


												// Each stored defect becomes a ProductDefectInfo
												// marked "server"; the swipe list does not remove
												// such entries, and save in modify mode does not
												// count them as a change.
												JSONArray defectArray = jo1.optJSONArray("PDADefects");
												if (defectArray != null
														&& defectArray.length() > 0) {

													for (int i = 0; i < defectArray.length(); i++) {
														ProductDefectInfo pdf = new ProductDefectInfo();
														
														JSONObject job = (JSONObject) defectArray
																.get(i);
												
													int defectId =job.optInt("DefectID");
													String defectCode =
															job.optString("DefectCode");
												String defectName =job.optString("DefectName");
													
														// DefectNo, DefectLocation and
														// ResponsibilityProcedure are rebuilt from the flat
														// Defect* keys of each entry.
														DefectNo dn = new DefectNo();
														dn.setDefectId(defectId);
														dn.setDefectCode(defectCode);
														dn.setDefectName(defectName);

														pdf.setDefectNo(dn);	// 设置不良				
														pdf.setDeleteFlag("server");
														
														int defectPositionId = job
																.optInt("DefectPositionID");
														String defectPositionCode =
																job.optString("DefectPositionCode");
														String defectPositionName = job.optString("DefectPositionName");
														
														DefectLocation dl = new DefectLocation();
														dl.setDefectPositionId(defectPositionId);
														dl.setDefectPositionCode(defectPositionCode);
														dl.setDefectPositionName(defectPositionName);
														
														
														pdf.setDefectLocation(dl);

														int defectProcedureId = job.
																optInt("DefectProcedureID");
														
														String defectProcedureCode = 
																job.optString("DefectProcedureCode");
														
														String defectProcedureName =
																job.optString("DefectProcedureName");
														
														ResponsibilityProcedure rp = new ResponsibilityProcedure();
														rp
																.setDutyProcedureId(defectProcedureId);
														rp
																.setDutyProcedureCode(defectProcedureCode);
														rp
																.setDutyProcedureName(defectProcedureName);
														pdf.setResponsibilityProcedure(rp);

														

														// Kept as the text of a double: 2 becomes "2.0", and
														// a missing value becomes "NaN".
														DefectDeduction defectDeduction = new DefectDeduction();
														defectDeduction
																.setDefectDeductionNum(String.valueOf(job.optDouble(
																		"DefectDeductionNum")));
														pdf.setDefectDeduction(defectDeduction);

														String specialDefect = job
																.optString("SpecialDefect");
														
														// Only the text "0" clears the special flag; "1",
														// any other text and a missing key, which optString
														// returns as "", all set it.
														if (specialDefect.equals("0")) {
															pdf.setSpecialDefectFlag(false);
														} else {
															pdf.setSpecialDefectFlag(true);
														}

														int defectUserId = job.optInt("DefectUserID");
														
														String defectUserCode = 
																job.optString("DefectUserCode");
														
														String defectUserName = 
																job.optString("DefectUserName");
														
														int ProductionDataId = job.
																optInt("DefectProductionDataID");
														
														// The work number carries DefectProductionDataID
														// only when DefectProcedureID is above 0; both
														// branches otherwise copy the same user id, code and
														// name.
														if (defectProcedureId > 0) {

															WorkNo wn = new WorkNo();
															wn.setUserId(defectUserId);
															wn.setUserCode(defectUserCode);
															wn.setUserName(defectUserName);
															wn.setProductionDataId(ProductionDataId);

															pdf.setWorkno(wn);
														} else {
															WorkNo wn = new WorkNo();
															wn
																	.setUserId(defectUserId);
															wn
																	.setUserCode(defectUserCode);
															wn
																	.setUserName(defectUserName);

															pdf.setWorkno(wn);
														}

														int jobs =  job.optInt("Jobs");
														
														String jobsText = job.optString("JobsText");
														
														WorkType wt = new WorkType();
														wt.setJobsID(jobs);
														wt.setJobsName(jobsText);
														pdf.setWorkType(wt);// 工种

														int defectFineId =  job.optInt("DefectFineID");
														
														String defectFinesValue = job.optString("DefectFineValue");
														
														DefectFines df = new DefectFines();
														df.setDefectFinesId(defectFineId);
														df.setDefectFinesName(defectFinesValue);
														pdf.setDefectFines(df);

														JSONArray defectResponsibles = job
																.optJSONArray("PDADefectResponsibles");

														// Each responsible person keeps staff id, code,
														// name, status and both job ids, plus the user id
														// and code of the defect itself.
														List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
														if (defectResponsibles != null
																&& defectResponsibles
																		.length() > 0) {

															for (int k = 0; k < defectResponsibles
																	.length(); k++) {
																JSONObject jo2 = (JSONObject) defectResponsibles.get(k);
																int staffId =
																		jo2.optInt("StaffID");
																
																String staffCode =
																		jo2.optString("StaffCode");
																
																String staffName = 
																		jo2.optString("StaffName");
																
																int staffStatus = 
																		jo2.optInt("StaffStatus");
																
																int uJobsId = 
																		jo2.optInt("UJobsID");
																
																int sJobsId = 
																		jo2.optInt("SJobsID");

																DutyPerson dp = new DutyPerson();
																
																dp.setStaffId(staffId);
																dp.setStaffCode(staffCode);
																dp.setStaffName(staffName);
																dp.setStaffStatus(staffStatus);
																dp.setJobsId(uJobsId);
																dp.setsJobsId(sJobsId);
																dp
																		.setUserId(defectUserId);
																dp
																		.setUserCode(defectUserCode);

																dutyPersonList
																		.add(dp);
															}
														}
														pdf.setDutyPersonList(dutyPersonList);

														// Server images get a local path: the root folder
														// plus "/fanjiaju/", with a file name made from the
														// Md5Utils encoding of the server path plus ".jpg".
														// mkdir creates only the last folder level, and an
														// empty file is created when none exists yet; these
														// are the files deleted when a new barcode is
														// entered or an upload succeeds.
														List<ImagePath> imagePathList = new ArrayList<ImagePath>();

														JSONArray imageJsonArray = job
																.optJSONArray("PDADefectImageResults");

														if (imageJsonArray != null
																&& imageJsonArray.length() > 0) {
															for (int n = 0; n < imageJsonArray
																	.length(); n++) {
																JSONObject imageJo = (JSONObject) imageJsonArray
																		.get(n);
																String path = 
																		imageJo.optString("Imagepath");
																ImagePath ip = new ImagePath();
																ip.setServerPath(path);
																ip.setFlag("remote");
																String pPath1 = CommonUtil
																		.getRootFilePath();
																
																String fileDir1 = pPath1
																		+ "/fanjiaju/";
																File file1 = new File(
																		fileDir1);
																if (!file1.exists()) {
																	file1.mkdir();
																}
																String s = Md5Utils
																		.encode(path);
																String imgName = s 
																		+ ".jpg";
																File f1 = new File(
																		file1
																				.getAbsolutePath(),
																		imgName);
																if (!f1.exists()) {
																	try {
																		f1.createNewFile();
																	} catch (IOException e) {
																		e.printStackTrace();
																	}
																}
																ip
																		.setLocalPath(
																				f1
																						.getAbsolutePath());
																imagePathList
																		.add(ip);
															}
														}
														String checkTime =job
																.optString("CheckTime");
														// The defect's CheckTime is stored as its create
														// time; save in add mode clears it, while modify
														// saves send it back as PDACheckTime.
														pdf.setCreateTime(checkTime);
														pdf.setDefectImgPath(imagePathList);
														productBugList.add(pdf);
													}
												}
												// Reads setting S_PM_009 and, when its SETTINGVALUE
												// is a number above 0, sends it as days together
												// with the record's converted CreateTime to
												// BarcodeAllowCancel.
												client = null;
												client = new WebClient();
												JSONObject js6 = new JSONObject();
												js6
														.put(
																"accountCode",
																accountCode);
												js6
														.put(
																"userCode",
																checkCollectAdd_userCode);
												js6
														.put(
																"userPassword",
																password);
												js6
														.put(
																"sessionKey",
																sessionkey);
												js6
														.put(
																"settingcode",
																"S_PM_009");// 获取返修期限
												// The reply's Result is a JSON array whose first row
												// holds SETTINGVALUE; an empty array skips the
												// check.
												String result6 = client
														.doPost(
																"http://"
																		+ ServerAddress_ip
																		+ ":"
																		+ ServerAddress_duankou
																		+ Constants.serverAction
																		+ "/GetSystemSettingDataByCode",
																js6
																		.toString(),
																"application/json");
												JSONObject js10 = new JSONObject(
														result6);
												JSONObject js11 = js10
														.optJSONObject("d");
												int status11 = js11
														.optInt("Status");
												String message11 = js11
														.optString("Message");
												if (status11 == 0) {
													String result11 = js11
															.optString("Result");
													JSONArray jarray11 = new JSONArray(
															result11);
													if (jarray11 != null
															&& jarray11
																	.length() > 0) {
														JSONObject js12 = jarray11
																.optJSONObject(0);
														String settingValueStr = js12
																.optString("SETTINGVALUE");
														if (!TextUtils
																.isEmpty(settingValueStr)) {
															// Example: SETTINGVALUE "3" sends days 3; "0" or an
															// empty value skips the check; text that is not an
															// integer throws into the catch.
															int settingValue = Integer
																	.parseInt(settingValueStr);

															// 返修期限大于0时的处理
															if (settingValue > 0) {
																client = null;
																client = new WebClient();
																JSONObject js13 = new JSONObject();
																js13
																		.put(
																				"accountCode",
																				accountCode);
																js13
																		.put(
																				"userCode",
																				checkCollectAdd_userCode);
																js13
																		.put(
																				"userPassword",
																				password);
																js13
																		.put(
																				"sessionKey",
																				sessionkey);
																js13
																		.put(
																				"orgTime",
																				createTime);
																js13
																		.put(
																				"days",
																				settingValue);
																js13
																		.put(
																				"settingCode",
																				"S_PM_009");
																String result13 = client
																		.doPost(
																				"http://"
																						+ ServerAddress_ip
																						+ ":"
																						+ ServerAddress_duankou
																						+ Constants.serverAction
																						+ "/BarcodeAllowCancel",
																				js13
																						.toString(),
																				"application/json");
																JSONObject jobj13 = new JSONObject(
																		result13);
																JSONObject jobj14 = jobj13
																		.optJSONObject("d");
																int status14 = jobj14
																		.optInt("Status");
																String message14 = jobj14
																		.optString("Message");
																// A refusal sets overdueFlag and sends
																// ExceptionHandler case 5, which hides save and
																// disables recordBug. The method does not return
																// here, so the goods-grade fetch still runs and case
																// 1 still fills the screen.
																if (status14 != 0) {
																	overdueFlag = true;
																	Bundle b = new Bundle();
																	b
																			.putString(
																					"message",
																					message14);
																	b
																			.putInt(
																					"status",
																					status14);
																	Message m = new Message();
																	m.what = 5;
																	m.setData(b);
																	exceptionHandler
																			.sendMessage(m);
																}
															}
														}
													}
												} else {
													// A failed settings call also goes to case 5, but
													// without setting overdueFlag.
													Bundle b = new Bundle();
													b.putString("message",
															message11);
													b.putInt("status", status11);
													Message m = new Message();
													m.what = 5;
													m.setData(b);
													exceptionHandler
															.sendMessage(m);
												}

										

												
												// 获取货品等次和货品不良原因
												WebClient client = new WebClient();
												JSONObject jsonObject90 = new JSONObject();
												jsonObject90.put("accountCode",
														accountCode);
												jsonObject90.put("userCode",
														checkCollectAdd_userCode);
												jsonObject90.put("userPassword",
														password);
												jsonObject90.put("sessionKey",
														sessionkey);

												String result90 = client.doPost(
														"http://"
																+ ServerAddress_ip
																+ ":"
																+ ServerAddress_duankou
																+ Constants.GET_GOODS_GRADE,
														jsonObject90.toString(),
														"application/json");

												JSONObject jsonObject91 = new JSONObject(
														result90);
												JSONObject jsonobject92 = jsonObject91
														.getJSONObject("d");

												int status92 = jsonobject92
														.getInt("Status");
												String message92 = jsonobject92
														.getString("Message");

												// On success both lists go to ResultHandler case 1;
												// the defect list travels as "productbuglist", which
												// case 1 reads only in modify mode.
												if (status92 == 0) {
													String json93 = jsonobject92
															.getString("Result");
													JSONArray jsonArray94 = new JSONArray(
															json93);

													// 货品等次数据
													listProductClassify = new ArrayList<ProductClassifyInfo>();
													for (int i1 = 0; i1 < jsonArray94
															.length(); i1++) {
														// classifyInfo here is the activity field,
														// overwritten for each grade on the worker thread.
														classifyInfo = new ProductClassifyInfo();
														JSONObject jsonObject95 = (JSONObject) jsonArray94
																.get(i1);
														classifyInfo
																.setGoodsLevelTypeID((int) jsonObject95
																		.getDouble("GOODSLEVELTYPEID"));
														classifyInfo
																.setDefectFlagName(jsonObject95
																		.getString("DEFECTFLAGNAME"));
														classifyInfo
																.setDefectFlagId(jsonObject95
																		.getInt("DEFECTFLAGID"));
														listProductClassify.add(
																i1,
																classifyInfo);
													}
													
													
													Message m = new Message();
													m.what = 1;
													Bundle b = new Bundle();
													b.putSerializable(
															"productbuglist",
															(Serializable) productBugList);
													b.putSerializable(
															"productclassifylist",
															(Serializable) listProductClassify);
													m.setData(b);
													handler.sendMessage(m);
												} else {
													Message m = new Message();
													m.what = 0;
													Bundle b = new Bundle();
													b.putInt("status", status92);
													b
															.putString(
																	"errorMsg",
																	message92);
													m.setData(b);
													exceptionHandler
															.sendMessage(m);
												}
												return;
											} else {

												Message m = new Message();
												m.what = 0;
												Bundle b = new Bundle();
												b.putInt("status", status2);
												b
														.putString(
																"errorMsg",
																Message1);
												m.setData(b);
												exceptionHandler
														.sendMessage(m);
												return;
											}
										} else {
											Message m = new Message();
											m.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", status70);
											b.putString("errorMsg", message70);
											m.setData(b);
											exceptionHandler.sendMessage(m);
											return;
										}
									} else {
										// procId equals proId but rest does not: the barcode gets
										// a new "add" record marked as a dry repair, first checked
										// with DRY_REPAIR_BARCODE_CHECK.
										operationFlag = "add";
										checkFlag = "1";
										dryRepairFlag = true;// 干修
										JSONObject jsonObject36 = new JSONObject();

										jsonObject36
												.put("accountCode", accountCode);
										jsonObject36
												.put("userCode",
														checkCollectAdd_userCode);
										jsonObject36.put("userPassword",
												password);
										jsonObject36.put("sessionKey",
												sessionkey);

										jsonObject36.put("procedureID", proId);
										jsonObject36.put("barcode", barcode);
										client = new WebClient();
										String result36 = client
												.doPost(
														"http://"
																+ ServerAddress_ip
																+ ":"
																+ ServerAddress_duankou
																+ Constants.DRY_REPAIR_BARCODE_CHECK,
														jsonObject36.toString(),
														"application/json");

										JSONObject jsonObject37 = new JSONObject(
												result36);
										JSONObject jsonObject38 = jsonObject37
												.getJSONObject("d");
										int status38 = jsonObject38
												.getInt("Status");
										String message38 = jsonObject38
												.getString("Message");

										if (status38 == 0) {
											String result39 = jsonObject38
													.getString("Result");
											JSONArray jsonArray39 = new JSONArray(
													result39);
											JSONObject jsonObject40 = (JSONObject) jsonArray39
													.get(0);
											
											// 员工信息
											if (worknovalid) {
												productionInfo = new ProductionInfo();
												productionInfo
														.setUserId(Integer
																.parseInt(userID));
												productionInfo
														.setUserCode(worknouserCode);
												productionInfo
														.setUserName(workNoName);
											}
											// optInt gives 0 for a missing GOODSID, so out_goodsID
											// is then "0".
											out_goodsID = String
													.valueOf(jsonObject40.optInt("GOODSID"));
											
											out_goodsCode = jsonObject40
													.getString("GOODSCODE");
											out_goodsName = jsonObject40
													.getString("GOODSNAME");
											specialRepairFlag = jsonObject40
													.optString("SPECIALREPAIRFLAG");
											specialRepairFlagName = "";
											refireName = "";

											// 品牌
											String trademarkName = jsonObject40
													.optString("LOGONAME");
											// optString gives "" for a missing ISREFIRE, and
											// Integer.parseInt("") throws into the catch.
											refire =Integer.parseInt(jsonObject40
													.optString("ISREFIRE"));
											
											productionInfo.setBarCode(barcode);
											productionInfo.setGoodsId(Integer
													.parseInt(out_goodsID));
											productionInfo
													.setGoodsCode(out_goodsCode);
											productionInfo
													.setGoodsName(out_goodsName);
											productionInfo
													.setTrademarkName(trademarkName);// 设置品牌

											// 车间条码交货
											JSONObject jsonObject45 = new JSONObject();
											jsonObject45
													.put("accountCode", accountCode);
											jsonObject45
													.put("userCode", checkCollectAdd_userCode);
											jsonObject45.put("userPassword",
													password);
											jsonObject45.put("sessionKey",
													sessionkey);
											jsonObject45.put("barCode",
													barcode);
											client = new WebClient();
											String result45 = client
													.doPost(
															"http://"
																	+ ServerAddress_ip
																	+ ":"
																	+ ServerAddress_duankou
																	+ Constants.CHECK_COLLECT_HAND_OVER_URL,
															jsonObject45
																	.toString(),
															"application/json");
											JSONObject jsonObject46 = new JSONObject(
													result45);
											JSONObject jsonObject47 = jsonObject46
													.getJSONObject("d");
											int status47 = jsonObject47.getInt("Status");
											
											if (status47 ==  0) {
												String result47 = jsonObject47.getString("Result");
												
												JSONObject resultObj48 = new JSONObject(result47);
												
												JSONArray resultArray48 = (JSONArray) resultObj48.opt("PreProductCheck");
												
												if (resultArray48 != null && resultArray48.length() > 0) {
													
													JSONObject jobj49 = (JSONObject) resultArray48.opt(0);
													
													int goodsLevelTypeId = jobj49.optInt("GOODSLEVELTYPEID");
													
													int reworkProcedureId = jobj49.optInt("REWORKPROCEDUREID");
													
													productionInfo.setGoodsLevelTypeId(goodsLevelTypeId);
													
													productionInfo.setReworkProcedureId(reworkProcedureId);
												}
											} 
											
											// 获取货品等次和货品不良原因
											WebClient client = new WebClient();
											// The dry-repair path sends the grade list without
											// "productbuglist"; case 1 does not read it for "add".
											JSONObject jsonObject50 = new JSONObject();
											jsonObject50.put(
													"accountCode",
													accountCode);
											jsonObject50.put(
													"userCode",
													checkCollectAdd_userCode);
											jsonObject50.put(
													"userPassword",
													password);
											jsonObject50
													.put(
															"sessionKey",
															sessionkey);
											String result50 = client
													.doPost(
															"http://"
																	+ ServerAddress_ip
																 
																	+ ":"
																	+ ServerAddress_duankou
																	+ Constants.GET_GOODS_GRADE,
															jsonObject50
																	.toString(),
															"application/json");
									
										
			// Grades are parsed as on the modify path: getDouble, getString and getInt throw on
			// missing keys, and each grade is inserted at its own index, which keeps the server's
			// order.
			JSONObject jsonObject51 = new JSONObject(result50);
			JSONObject jsonobject52 = jsonObject51.getJSONObject("d");
							
		
				int status52 = jsonobject52.getInt("Status");
		String message52 = jsonobject52.getString("Message");
			if (status52 == 0) {
			String json53 = jsonobject52.getString("Result");
					JSONArray jsonArray54 = new JSONArray(json53);
					
	
				// 货品等次数据
	listProductClassify = new ArrayList<ProductClassifyInfo>();
					for (int i1 = 0; i1 < jsonArray54.length(); i1++) {
					classifyInfo = new ProductClassifyInfo();
			JSONObject jsonObject55 = (JSONObject) jsonArray54.get(i1);
					classifyInfo
														.setGoodsLevelTypeID((int) jsonObject55
																		.getDouble("GOODSLEVELTYPEID"));
												classifyInfo
														.setDefectFlagName(jsonObject55
																		.getString("DEFECTFLAGNAME"));
												classifyInfo
														.setDefectFlagId(jsonObject55
																		.getInt("DEFECTFLAGID"));
												listProductClassify.add(
																i1,
																classifyInfo);
											}
											Message m = new Message();
							m.what = 1;
										Bundle b = new Bundle();
												b.putSerializable(
																"productclassifylist",
																(Serializable) listProductClassify);
												m.setData(b);
											handler.sendMessage(m);
									} else {
															Message m = new Message();
										m.what = 0;
																Bundle b = new Bundle();
											b.putInt("status", status52);
														b.putString(
																"errorMsg",
														message52);
											m.setData(b);
											exceptionHandler
																	.sendMessage(m);
											}
														return;
									} else {

										Message m = new Message();
														m.what = 0;
														Bundle b = new Bundle();
														b.putInt("status", status38);
														b.putString("errorMsg",
																message38);
														m.setData(b);
														exceptionHandler
																.sendMessage(m);
														return;
										}
									}
								} else {// 若当前报工的条码当前工序未报工
									
									// procId differs from proId while rest is above 0.
									// GetProductionDataCheckID is asked about this barcode: a row
									// whose PROCEDUREID differs from proId is refused, a matching
									// row loads the stored record for modification, and a failed
									// status leads to the add path below.
									client = null;
									client = new WebClient();
									JSONObject jsonhead = new JSONObject();
									jsonhead.put("accountCode", accountCode);
									jsonhead.put("userCode", checkCollectAdd_userCode);
									jsonhead.put("userPassword", password);
									jsonhead.put("sessionKey", sessionkey);
								jsonhead.put("BarCode", barcode);
									String result11 = client.doPost("http://" + ServerAddress_ip
											+ ":" + ServerAddress_duankou
											+ Constants.serverAction
											+ "/GetProductionDataCheckID", jsonhead
											.toString(), "application/json");

									
									JSONObject jobj = new JSONObject(
											result11);
									JSONObject jso = (JSONObject) jobj.opt("d");
									
									//  状态
									int status11 = jso.optInt("Status");
									// 结果
									String result1 = jso.optString("Result");
									
									// Status 0 with an empty Result matches neither branch and
									// goes straight to the goods-grade fetch.
									if (status11 == 0) {

										if (!TextUtils.isEmpty(result1)) {
											//有数据
											JSONArray ja = new JSONArray(result1);
											JSONObject jsonobj = (JSONObject) ja
													.get(0);

											// optInt gives 0 for a missing PROCEDUREID, which then
											// differs from any positive proId and is refused.
											int procedureId = jsonobj.optInt("PROCEDUREID");
											
											if (procedureId != proId) {

												Message m = new Message();
												m.what = 7;
												Bundle b = new Bundle();
												b.putString("message", "该工序不可到达！请确认质量登记工序");
												m.setData(b);
												exceptionHandler.sendMessage(m);
												return;
											} else {
												
												client = null;
												client = new WebClient();
												JSONObject jsonhead12 = new JSONObject();
												jsonhead12.put("accountCode", accountCode);
												jsonhead12.put("userCode", checkCollectAdd_userCode);
												jsonhead12.put("userPassword", password);
												jsonhead12.put("sessionKey", sessionkey);
												// productionDataId is the value found by
												// GetProductionData above.
												jsonhead12.put("productionDataID", productionDataId);
												
						
												String Result = client.doPost("http://" + ServerAddress_ip
														+ ":" + ServerAddress_duankou
														+ Constants.serverAction
														+ "/GetProductionDataByID", jsonhead12
														.toString(), "application/json");

												
												JSONObject jobj12 = new JSONObject(
														Result);
												
												JSONObject jso12 = (JSONObject) jobj12.opt("d");
												
												int status12 = jso12
														.optInt("Status");
												
												// 结果
												String message12 = jso12.optString("Message");

												// A failed load goes to ExceptionHandler case 5,
												// which also hides save and disables recordBug.
												if (status12 != 0) {
													Message m = new Message();
													m.what = 5;
													Bundle b = new Bundle();
													b.putInt("status", status12);
													b.putString("message", message12);
													m.setData(b);
													
													exceptionHandler
															.sendMessage(m);
													return;
												}
												
												if (productBugList != null
														&& productBugList.size() > 0) {
													productBugList.removeAll(productBugList);
												}
												
												// Loads the record like the other modify path, but
												// with checkFlag "3" and without the scrap and
												// substandard checks.
												operationFlag = "modify";
												
												checkFlag = "3";
												String res = jso12.optString("Result");
												JSONObject je = new JSONObject(res);
												JSONArray jarray = je.optJSONArray("PDAProductionData");
												
												JSONObject jo1 = (JSONObject) jarray
														.get(0);
												
												int goodsId =jo1.optInt("GoodsID");
												
												String goodsCode =
														jo1.optString("GoodsCode");
												
												String goodsName = jo1.optString("GoodsName");
												
											int defectFlagId=jo1.optInt("DefectFlagID");
												int reworkProcedureId=jo1.optInt("ReworkProcedureID");
											
												
													int userId = jo1.optInt("UserID");
												
													String userCode =
															jo1.optString("UserCode");
													String userName1 = jo1.optString("UserName");
												
												
											String	leakName=jo1.optString("LeakFlag1Name");
											
												
															String internalLeakName=jo1.optString("LeakFlag2Name");
												
												
												String passBall=jo1.optString("LeakFlag3Name");
												
												
												specialRepairFlag =String.valueOf(
												jo1.optInt("SpecialRepairflag"));
												
												specialRepairFlagName =jo1.optString("SpecialRepairFlagName");
												refire = jo1.optInt("IsReFire");
												
												refireName =  jo1.optString("IsReFireName");
												
												int  goodsLevelTypeId= jo1
														.optInt("GoodsLevelTypeID");
												
										
											String	trademarkName =jo1.optString("LogoName");
											
												String createTime =  CommonUtil.commonDateConverter(jo1.optString("CreateTime"));
												
												
												checkTime =  jo1.optString("CheckTime");
												
												remarks = jo1.optString("Remarks");
												originalGoodsLevelTypeId = goodsLevelTypeId;

												productionInfo = new ProductionInfo();

												productionInfo.setBarCode(barcode);
												productionInfo.setGoodsId(goodsId);

												productionInfo
														.setGoodsCode(goodsCode);
												productionInfo
														.setGoodsName(goodsName);

												productionInfo
														.setLeak(leakName);
												productionInfo
														.setInternalLeak(internalLeakName);

												productionInfo.setPassBall(passBall);

												
												productionInfo.setDefectFlagId(defectFlagId);
												productionInfo
														.setReworkProcedureId(reworkProcedureId);
												productionInfo.setCheckTime(checkTime);
												productionInfo.setRemarks(remarks);
												productionInfo.setUserId(userId);
												productionInfo.setUserCode(userCode);
												productionInfo.setUserName(userName1);
												productionInfo
														.setGoodsLevelTypeId(goodsLevelTypeId);

												productionInfo
														.setTrademarkName(trademarkName);

												
												// Defects are rebuilt the same way as on the
												// checkFlag "2" path, each marked "server".
												JSONArray defectArray = jo1.optJSONArray("PDADefects");
												if (defectArray != null
														&& defectArray.length() > 0) {

													for (int i = 0; i < defectArray
															.length(); i++) {
														ProductDefectInfo pdf = new ProductDefectInfo();
														
														
														JSONObject job = (JSONObject) defectArray
																.get(i);
												
												int defectId =job.optInt("DefectID");
																
													String defectCode =job.optString("DefectCode");
												String defectName =job.optString("DefectName");
												
														
														DefectNo dn = new DefectNo();
														dn.setDefectId(defectId);
														dn.setDefectCode(defectCode);
														dn.setDefectName(defectName);

														pdf.setDefectNo(dn);		
														
														pdf.setDeleteFlag("server");
														

														int defectPositionId = job.optInt("DefectPositionID");
														
														String defectPositionCode =job.optString("DefectPositionCode");
														
														String defectPositionName = 
																job.optString("DefectPositionName");
														
														DefectLocation dl = new DefectLocation();
														
														dl
																.setDefectPositionId(defectPositionId);
														
														dl
																.setDefectPositionCode(defectPositionCode);
														
														dl
																.setDefectPositionName(defectPositionName);

														pdf
																.setDefectLocation(dl);

														int defectProcedureId = 
																job
																		.optInt("DefectProcedureID");
												
														String defectProcedureCode = job.optString("DefectProcedureCode");
														
														String defectProcedureName =job.optString("DefectProcedureName");

														
														ResponsibilityProcedure rp = new ResponsibilityProcedure();
														rp
																.setDutyProcedureId(defectProcedureId);
														rp
																.setDutyProcedureCode(defectProcedureCode);
														rp
																.setDutyProcedureName(defectProcedureName);
														pdf
																.setResponsibilityProcedure(rp);

														DefectDeduction defectDeduction = new DefectDeduction();
														defectDeduction
																.setDefectDeductionNum(String.valueOf(job.optDouble(
																		"DefectDeductionNum")));
														pdf
																.setDefectDeduction(defectDeduction);

														String specialDefect = job.optString("SpecialDefect");
												
														if (specialDefect.equals("0")) {
															
															pdf
																	.setSpecialDefectFlag(false);
														} else {
															pdf
																	.setSpecialDefectFlag(true);
														}

														int defectUserId = job
																		.optInt("DefectUserID");
															
														String defectUserCode =job
																		.optString("DefectUserCode");
														
														String defectUserName = job
																		.optString("DefectUserName");

														
														int ProductionDataId = job.optInt("DefectProductionDataID");
														
														if (defectProcedureId > 0) {
															
															WorkNo wn = new WorkNo();
															wn.setUserId(defectUserId);
															wn.setUserCode(defectUserCode);
															wn.setUserName(defectUserName);
															wn.setProductionDataId(ProductionDataId);

															pdf
																	.setWorkno(wn);
														} else {
															
															WorkNo wn = new WorkNo();
															wn
																	.setUserId(defectUserId);
															wn
																	.setUserCode(defectUserCode);
															wn
																	.setUserName(defectUserName);

														pdf
																	.setWorkno(wn);
														}

													int jobs =
														job.optInt("Jobs");
													
														String jobsText =job.optString("JobsText");
														
														WorkType wt = new WorkType();
														wt
																.setJobsID(jobs);
														wt
																.setJobsName(jobsText);
														pdf
																.setWorkType(wt);// 工种

														int defectFineId = job.optInt("DefectFineID");
														
														String defectFinesValue = job.optString("DefectFineValue");
														
														DefectFines df = new DefectFines();
														df
																.setDefectFinesId(defectFineId);
														df
																.setDefectFinesName(defectFinesValue);
														pdf
																.setDefectFines(df);

														JSONArray defectResponsibles =
																job
																		.optJSONArray("PDADefectResponsibles");
											
														List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
														if (defectResponsibles != null
																&& defectResponsibles
																		.length() > 0) {
															for (int k = 0; k < defectResponsibles
																	.length(); k++) {
																JSONObject jo2 = (JSONObject) defectResponsibles.get(k);
																int staffId =
																		jo2
																				.optInt("StaffID");
																
																String staffCode =jo2
																				.optString("StaffCode");
																
																String staffName = jo2
																				.optString("StaffName");
																
																int staffStatus =jo2
																				.optInt("StaffStatus");
																
																int uJobsId = jo2
																				.optInt("UJobsID");
																
																int sJobsId = jo2
																				.optInt("SJobsID");
																
																DutyPerson dp = new DutyPerson();
																dp
																		.setStaffId(staffId);
																dp
																		.setStaffCode(staffCode);
																dp
																		.setStaffName(staffName);
																dp
																		.setStaffStatus(staffStatus);
																dp
																		.setJobsId(uJobsId);
																dp
																		.setsJobsId(sJobsId);
																dp
																		.setUserId(defectUserId);
																dp
																		.setUserCode(defectUserCode);

																dutyPersonList
																		.add(dp);
															}
														}
														pdf
																.setDutyPersonList(dutyPersonList);

														List<ImagePath> imagePathList = new ArrayList<ImagePath>();
														JSONArray imageJsonArray = job.optJSONArray("PDADefectImageResults");
														if (imageJsonArray != null
																&& imageJsonArray
																		.length() > 0) {
															for (int n = 0; n < imageJsonArray
																	.length(); n++) {
																JSONObject imageJo = (JSONObject) imageJsonArray.get(n);
																String path =
																		imageJo
																				.optString("Imagepath");
																ImagePath ip = new ImagePath();
																ip
																		.setServerPath(path);
																ip
																		.setFlag("remote");
																String pPath1 = CommonUtil
																		.getRootFilePath();
																String fileDir1 = pPath1
																		+ "/fanjiaju/";
																File file1 = new File(
																		fileDir1);
																if (!file1.exists()) {
																	file1
																			.mkdir();
																}
																String s =Md5Utils.encode(path);
																String imgName = s + ".jpg";
																File f1 = new File(
																		file1
																				.getAbsolutePath(),
																		imgName);
																if (!f1.exists()) {
																	try {
																		f1
																				.createNewFile();
																	} catch (IOException e) {
																		e
																				.printStackTrace();
																	}
																}
																ip
																		.setLocalPath(
																				f1
																						.getAbsolutePath());
																imagePathList
																		.add(ip);
															}
														}
														String checkTime = job.optString("CheckTime");
														
														pdf
																.setCreateTime(checkTime);
														pdf
																.setDefectImgPath(imagePathList);
														productBugList
																.add(pdf);
													}
												}
												
												// Same S_PM_009 deadline check as the other modify
												// path, with its results sent the same way.
												client = null;
												client = new WebClient();
												JSONObject js6 = new JSONObject();
												js6.put("accountCode",accountCode);
												js6.put("userCode",checkCollectAdd_userCode);
												js6.put("userPassword",password);
												js6.put("sessionKey",sessionkey);
												js6.put("settingcode","S_PM_009");// 获取返修期限
												String result6 = client.doPost("http://"
																		+ ServerAddress_ip
																		+ ":"
																		+ ServerAddress_duankou
																		+ Constants.serverAction
																		+ "/GetSystemSettingDataByCode",
																js6
																		.toString(),
																"application/json");
												JSONObject js10 = new JSONObject(result6);
												JSONObject js11 = js10.optJSONObject("d");
												int status13 = js11.optInt("Status");
												String message13 = js11.optString("Message");
												if (status13 == 0) {
													String result13 = js11.optString("Result");
													JSONArray jarray13 = new JSONArray(result13);
													if (jarray13 != null && jarray13.length() > 0) {
														JSONObject js12 = jarray13.optJSONObject(0);
														String settingValueStr = js12.optString("SETTINGVALUE");
														if (!TextUtils.isEmpty(settingValueStr)) {
															int settingValue = Integer.parseInt(settingValueStr);

															// 返修期限大于0时的处理
															if (settingValue > 0) {
																client = null;
																client = new WebClient();
																JSONObject js13 = new JSONObject();
																js13.put("accountCode",accountCode);
																js13.put("userCode",checkCollectAdd_userCode);
																js13.put("userPassword",password);
																js13.put("sessionKey",sessionkey);
																js13.put("orgTime", createTime);
																js13.put("days", settingValue);
																js13.put("settingCode", "S_PM_009");
																String result14 = client.doPost("http://"
																						+ ServerAddress_ip
																						+ ":"
																						+ ServerAddress_duankou
																						+ Constants.serverAction
																						+ "/BarcodeAllowCancel",
																				js13.toString(),
																				"application/json");
																JSONObject jobj13 = new JSONObject(result14);
																JSONObject jobj14 = jobj13
																		.optJSONObject("d");
																int status14 = jobj14.optInt("Status");
																String message14 = jobj14.optString("Message");
																if (status14 != 0) {
																	overdueFlag = true;
																	Bundle b = new Bundle();
																	b.putString("message",message14);
																	b.putInt("status",status14);
																	Message m = new Message();
																	m.what = 5;
																	m.setData(b);
																	exceptionHandler.sendMessage(m);
																}
															}
														}
													}
												} else {
													Bundle b = new Bundle();
													b.putString("message",message13);
													b.putInt("status", status13);
													Message m = new Message();
													m.what = 5;
													m.setData(b);
													exceptionHandler.sendMessage(m);
												}
											}
										}
									} else {

										// Reached when GetProductionDataCheckID fails: the barcode
										// is validated with BAR_CODE_VALID for a new "add" record.
										operationFlag = "add";
										checkFlag = "1";
										JSONObject jsonObject28 = new JSONObject();
										jsonObject28.put("accountCode", accountCode);
										jsonObject28.put("userCode",
												checkCollectAdd_userCode);
										jsonObject28.put("userPassword", password);
										jsonObject28.put("sessionKey", sessionkey);
										jsonObject28.put("procedureID", proId);
										jsonObject28.put("barcode", barcode);
										client = new WebClient();
										// BAR_CODE_VALID gets proId and the barcode; the first row
										// of its Result carries out_errMsg, out_missFlag and the
										// out_ goods values.
										String result28 = client.doPost("http://"
												+ ServerAddress_ip + ":"
												+ ServerAddress_duankou
												+ Constants.BAR_CODE_VALID, jsonObject28
												.toString(), "application/json");

										JSONObject jsonObject29 = new JSONObject(result28);
										JSONObject jsonObject30 = jsonObject29
												.getJSONObject("d");
										int status30 = jsonObject30.getInt("Status");
										String message30 = jsonObject30.getString("Message");

										if (status30 != 0) {
											Message m = new Message();
											m.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", status30);
											b.putString("errorMsg", message30);
											m.setData(b);
											exceptionHandler.sendMessage(m);
											return;
										}
										String result30 = jsonObject30.getString("Result");
										JSONArray jsonArray30 = new JSONArray(result30);
										JSONObject jsonObject31 = (JSONObject) jsonArray30
												.get(0);
										String outErrMsg30 = jsonObject31
												.getString("out_errMsg");
										String missFlag = jsonObject31
												.optString("out_missFlag");
										// A non-empty out_errMsg refuses the barcode: out_missFlag
										// "0" shows the error through ExceptionHandler case 0, and
										// any other flag opens MissingScanActivity through case 4
										// with the message and flag.
										if (!TextUtils.isEmpty(outErrMsg30)) {
											if (missFlag.equals("0")) {
												Message m = new Message();
												Bundle b = new Bundle();
												b.putInt("status", status30);
												b.putString("errorMsg", outErrMsg30);
												m.what = 0;
												m.setData(b);
												exceptionHandler.sendMessage(m);
												return;
											} else {
												Message m1 = new Message();
												Bundle b1 = new Bundle();
												b1.putString("errmsg", outErrMsg30);
												b1.putString("flag", missFlag);
												m1.what = 4;
												m1.setData(b1);
												exceptionHandler.sendMessage(m1);
												return;
											}
										} else {
											// An empty out_errMsg accepts the barcode, and the
											// out_ values fill productionInfo.
											produceCodeIsValid = true;
											// 员工信息
											if (worknovalid) {
												productionInfo = new ProductionInfo();
												productionInfo.setUserId(Integer
														.parseInt(userID));
												productionInfo.setUserCode(worknouserCode);
												productionInfo.setUserName(workNoName);
											}
											// getString throws for a missing out_goodsID, and
											// Integer.parseInt below throws for text that is not
											// an integer; both end in the catch.
											out_goodsID = jsonObject31.getString("out_goodsID");
											out_goodsCode = jsonObject31
													.getString("out_goodsCode");
											out_goodsName = jsonObject31
													.getString("out_goodsName");

											out_groutingUserCode = jsonObject31
													.getString("out_groutingUserCode");

											// 漏气
											String leakName = jsonObject31
													.optString("out_LeakFlag1Name");
											productionInfo.setLeak(leakName);
											// 内漏
											String internalLeak = jsonObject31
													.optString("out_LeakFlag2Name");
											productionInfo.setInternalLeak(internalLeak);
											// 过球
											String passBall = jsonObject31
													.optString("out_LeakFlag3Name");
											productionInfo.setPassBall(passBall);

											productionInfo.setBarCode(barcode);
											productionInfo.setGoodsId(Integer
													.parseInt(out_goodsID));
											productionInfo.setGoodsCode(out_goodsCode);
											productionInfo.setGoodsName(out_goodsName);

											specialRepairFlag = jsonObject31
													.optString("out_specialRepairFlag");
											specialRepairFlagName = jsonObject31
													.optString("out_specialRepairFlagName");

											refire = Integer.parseInt(jsonObject31.optString("out_isReFire"));
											refireName = jsonObject31
													.optString("out_isReFireName");

											// 品牌
											String trademarkName = jsonObject31
													.optString("out_logoName");
											productionInfo.setTrademarkName(trademarkName);

											// 车间条码交货
											JSONObject jsonObject45 = new JSONObject();
											jsonObject45.put("accountCode", accountCode);
											jsonObject45.put("userCode",
													checkCollectAdd_userCode);
											jsonObject45.put("userPassword", password);
											jsonObject45.put("sessionKey", sessionkey);
											jsonObject45.put("barCode", barcode);
											client = new WebClient();
											String result45 = client.doPost("http://"
													+ ServerAddress_ip + ":"
													+ ServerAddress_duankou
													+ Constants.CHECK_COLLECT_HAND_OVER_URL,
													jsonObject45.toString(),
													"application/json");
											
											JSONObject jsonObject46 = new JSONObject(result45);
											JSONObject jsonObject47 = jsonObject46
													.getJSONObject("d");
											int status47 = jsonObject47.getInt("Status");
											
											// Same hand-over lookup as the dry-repair path.
											if (status47 ==  0) {
												String result47 = jsonObject47.getString("Result");
												
												JSONObject resultObj48 = new JSONObject(result47);
												
												JSONArray resultArray48 = (JSONArray) resultObj48.opt("PreProductCheck");
												
												if (resultArray48 != null && resultArray48.length() > 0) {
													
													JSONObject jobj49 = (JSONObject) resultArray48.opt(0);
													
													int goodsLevelTypeId = jobj49.optInt("GOODSLEVELTYPEID");
													
													int reworkProcedureId = jobj49.optInt("REWORKPROCEDUREID");
													
													productionInfo.setGoodsLevelTypeId(goodsLevelTypeId);
													
													productionInfo.setReworkProcedureId(reworkProcedureId);
												}
											} 
										}
									}
								}
							}
						} else {// 若当前报工的条码未被报工

							// No rows came back for the barcode. BAR_CODE_VALID failures return
							// through case 0 or case 4 like the add path above, while an empty
							// out_errMsg sets no product fields and continues to the goods-grade
							// fetch.
							JSONObject jsonObject30 = new JSONObject();
							jsonObject30.put("accountCode", accountCode);
							jsonObject30.put("userCode",
									checkCollectAdd_userCode);
							jsonObject30.put("userPassword", password);
							jsonObject30.put("sessionKey", sessionkey);
							jsonObject30.put("procedureID", proId);
							jsonObject30.put("barcode", barcode);
							client = new WebClient();
							String result30 = client.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.BAR_CODE_VALID, jsonObject30
									.toString(), "application/json");

							JSONObject jsonObject31 = new JSONObject(result30);
							JSONObject jsonObject32 = jsonObject31
									.getJSONObject("d");
							int status32 = jsonObject32.getInt("Status");
							String message32 = jsonObject32.getString("Message");

							if (status32 != 0) {
								Message m = new Message();
								m.what = 0;
								Bundle b = new Bundle();
								b.putInt("status", status32);
								b.putString("errorMsg", message32);
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							}
							String result32 = jsonObject32.getString("Result");
							JSONArray jsonArray32 = new JSONArray(result32);
							JSONObject jsonObject33 = (JSONObject) jsonArray32
									.get(0);
							String outErrMsg33 = jsonObject33
									.getString("out_errMsg");
							String missFlag = jsonObject33
									.optString("out_missFlag");
							if (!TextUtils.isEmpty(outErrMsg33)) {
								produceCodeIsValid = false;
								if (missFlag.equals("0")) {
									Message m = new Message();
									Bundle b = new Bundle();
									b.putInt("status", status32);
									b.putString("errorMsg", outErrMsg33);
									m.what = 0;
									m.setData(b);
									exceptionHandler.sendMessage(m);
									return;
								} else {
									Message m1 = new Message();
									Bundle b1 = new Bundle();
									b1.putString("errmsg", outErrMsg33);
									b1.putString("flag", missFlag);
									m1.what = 4;
									m1.setData(b1);
									exceptionHandler.sendMessage(m1);
									return;
								}
							}
						}
						//  获取货品等次和货品不良原因
						WebClient client = new WebClient();
						JSONObject jsonObject0 = new JSONObject();
						jsonObject0.put("accountCode",
								accountCode);
						jsonObject0.put("userCode",
								checkCollectAdd_userCode);
						jsonObject0.put("userPassword",
								password);
						jsonObject0.put("sessionKey",
								sessionkey);
						String result0 = client
								.doPost(
										"http://"
												+ ServerAddress_ip
												 
												+ ":"
												+ ServerAddress_duankou
												+ Constants.GET_GOODS_GRADE,
										jsonObject0
												.toString(),
										"application/json");

					
		// getJSONObject, getInt and getString throw on missing keys here; each GOODSLEVELTYPEID is
		// read as a double and cast, so 4.0 becomes 4.
		JSONObject jsonObject1 = new JSONObject(result0);
		JSONObject jsonobject2 = jsonObject1.getJSONObject("d");
	
		int status2 = jsonobject2.getInt("Status");
String message2 = jsonobject2.getString("Message");
if (status2 == 0) {
String json3 = jsonobject2.getString("Result");
		JSONArray jsonArray4 = new JSONArray(json3);
		

	// 货品等次数据
listProductClassify = new ArrayList<ProductClassifyInfo>();
		for (int i1 = 0; i1 < jsonArray4.length(); i1++) {
		classifyInfo = new ProductClassifyInfo();
JSONObject jsonObject5 = (JSONObject) jsonArray4.get(i1);
		classifyInfo
											.setGoodsLevelTypeID((int) jsonObject5
															.getDouble("GOODSLEVELTYPEID"));
									classifyInfo
											.setDefectFlagName(jsonObject5
															.getString("DEFECTFLAGNAME"));
									classifyInfo
											.setDefectFlagId(jsonObject5
															.getInt("DEFECTFLAGID"));
									listProductClassify.add(
															i1,
															classifyInfo);
								}
								// The defect list sent here is whatever productBugList holds at
								// this point: the reloaded defects on the modify path, and the
								// current list otherwise.
								Message m = new Message();
				m.what = 1;
							Bundle b = new Bundle();
									b.putSerializable(
													"productbuglist",
													(Serializable) productBugList);
									b.putSerializable(
													"productclassifylist",
													(Serializable) listProductClassify);
									m.setData(b);
								handler.sendMessage(m);
						} else {
												Message m = new Message();
							m.what = 0;
													Bundle b = new Bundle();
								b.putInt("status", status2);
											b.putString(
													"errorMsg",
											message2);
								m.setData(b);
								exceptionHandler
														.sendMessage(m);
								}
							return;
					} else {
						// A failed GetCompleteProcedureIDPDA call shows its Status and Message
						// through ExceptionHandler case 0.
						Message m = new Message();
							m.what = 0;
								Bundle b = new Bundle();
							b.putInt("status", status);
								b.putString("errorMsg", msg);
									m.setData(b);
								exceptionHandler.sendMessage(m);
								}
						} catch (Exception e) {
					// Any exception, network or parsing, is reported with the same network-error
					// text through case 3, which also unlocks the barcode, defect number and
					// location fields.
					e.printStackTrace();
									Message m = new Message();
				m.what = 3;
							Bundle b4 = new Bundle();
								b4.putString("message", "网络连接异常");
						m.setData(b4);
						exceptionHandler.sendMessage(m);
					}
					return;
			}
		}
		
	}


    /**
     * Runs on the thread that created it and holds the activity only weakly, so a queued message
     * does not keep a finished activity in memory.
     */
    static class ExceptionHandler extends Handler {
        /**
         * Raw WeakReference, so get() needs the cast in handleMessage.
         */
        private final WeakReference mActivity;

        public ExceptionHandler(CheckCollectAddActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get() returns null once the activity has been collected; every case then reads
            // fields through this reference.
            final CheckCollectAddActivity thisObj = (CheckCollectAddActivity) mActivity.get();
            // A what value outside 0 to 7 matches no case and is ignored.
            switch (msg.what) {
                // Case 0 shows a status and message in a dialog that is handed the barcode, defect
                // number and location fields; BarcodeRunnable sends it for failed statuses and
                // refused barcodes.
                case 0:// 扫描返回结果处理
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundle = msg.getData();
                    // Case 0 reads "status" and "errorMsg"; a missing key gives 0 or null, which
                    // is passed on to the dialog unchanged.
                    int fals = bundle.getInt("status");
                    String mess = bundle.getString("errorMsg");
                    CommonUtil.setDefault(2, thisObj.getApplicationContext());
                    CommonUtil.showBarCodeAlertDialog(fals, mess, thisObj,
                            thisObj.barcode, thisObj.bugnotxt, thisObj.loctxt);
                    // mHandler is null-checked because a result may arrive when no worker handler
                    // is set.
                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        // Quitting ends the looper mHandler runs on, so later requests need a new
                        // mHandler; every case does this once the result is back.
                        thisObj.mHandler.getLooper().quit();
                    }
                    break;
                // Case 1 is sent by UserRunnable when its request fails and by ResultHandler case
                // 0 when the reply cannot be parsed.
                case 1:// 提示信息
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundleAlert = msg.getData();
                    String message = bundleAlert.getString("message");
                    CommonUtil.setDefault(2, thisObj.getApplicationContext());
                    CustomToast.showToast(thisObj.getApplicationContext(), message, 2000);
                    // Only collectType 1 resets the work-order field. The barcode field is enabled
                    // here but not cleared or focused, unlike cases 2, 3, 6 and 7.
                    if (thisObj.collectType == 1) {// 清空工单输入框并聚焦于工单输入框
                        thisObj.worknoEdt.setEnabled(true);
                        thisObj.worknoEdt.setText("");
                        thisObj.worknoEdt.setFocusable(true);
                        thisObj.worknoEdt.setFocusableInTouchMode(true);
                        thisObj.worknoEdt.requestFocus();
                        thisObj.worknoEdt.findFocus();
                        // setFilters replaces the field's whole filter array, so anything that
                        // must survive it has to be set afterwards.
                        thisObj.worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart, int dend) {
                                // Drops an insertion whose source equals a single backslash;
                                // returning null keeps the typed text unchanged.
                                if (source.equals("\\")) {
                                    return "";
                                }
                                return null;
                            }
                        }});

                        // 启用扫描输入框
                        thisObj.barcode.setEnabled(true);
                        thisObj.barcode.setFocusable(true);
                        thisObj.barcode.setFocusableInTouchMode(true);
                        thisObj.barcode.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart, int dend) {
                                if (source.equals("\\")) {
                                    return "";
                                }
                                return null;
                            }
                        }});
                        // Runs after setFilters so the replacement filter array does not undo this
                        // 50 limit.
                        CommonUtil.BarcodeMaxLength(thisObj.barcode, 50);

                        thisObj.bugnotxt.setEnabled(true);
                        thisObj.bugnotxt.setText("");
                        thisObj.bugnotxt.setFocusable(true);
                        thisObj.bugnotxt.setFocusableInTouchMode(true);
                        thisObj.bugnotxt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart, int dend) {
                                if (source.equals("\\")) {
                                    return "";
                                }
                                return null;
                            }
                        }});

                        thisObj.loctxt.setEnabled(true);
                        thisObj.loctxt.setText("");
                        thisObj.loctxt.setFocusable(true);
                        thisObj.loctxt.setFocusableInTouchMode(true);
                        thisObj.loctxt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart, int dend) {
                                if (source.equals("\\")) {
                                    return "";
                                }
                                return null;
                            }
                        }});
                        // The cleared work order has not been checked yet, so it is marked invalid
                        // until checked again.
                        thisObj.worknovalid = false;

                    }

                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        thisObj.mHandler.getLooper().quit();
                    }

                    break;

                // Case 2 resets the three fields and quits the looper, then case 3 repeats the
                // same resets and adds a toast with the "message" text.
                case 2:// 重置输入框
                    ProcessDialogUtils.closeProgressDilog();

                    thisObj.barcode.setEnabled(true);
                    thisObj.barcode.setText("");
                    thisObj.barcode.setFocusable(true);
                    thisObj.barcode.setFocusableInTouchMode(true);
                    thisObj.barcode.requestFocus();
                    thisObj.barcode.findFocus();
                    thisObj.barcode.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(thisObj.barcode, 50);

                    thisObj.bugnotxt.setEnabled(true);
                    thisObj.bugnotxt.setText("");
                    thisObj.bugnotxt.setFocusable(true);
                    thisObj.bugnotxt.setFocusableInTouchMode(true);
                    thisObj.bugnotxt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});

                    thisObj.loctxt.setEnabled(true);
                    thisObj.loctxt.setText("");
                    thisObj.loctxt.setFocusable(true);
                    thisObj.loctxt.setFocusableInTouchMode(true);
                    thisObj.loctxt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});

                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        thisObj.mHandler.getLooper().quit();
                    }
                    // 没有break，继续执行case 3

                case 3:// 提示信息并重置输入框
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundle2 = msg.getData();
                    String message2 = bundle2.getString("message");
                    CommonUtil.setDefault(2, thisObj.getApplicationContext());
                    CustomToast.showToast(thisObj.getApplicationContext(), message2, 2000);
                    thisObj.barcode.setEnabled(true);
                    thisObj.barcode.setText("");
                    thisObj.barcode.setFocusable(true);
                    thisObj.barcode.setFocusableInTouchMode(true);
                    thisObj.barcode.requestFocus();
                    thisObj.barcode.findFocus();
                    thisObj.barcode.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(thisObj.barcode, 50);

                    thisObj.bugnotxt.setEnabled(true);
                    thisObj.bugnotxt.setText("");
                    thisObj.bugnotxt.setFocusable(true);
                    thisObj.bugnotxt.setFocusableInTouchMode(true);
                    thisObj.bugnotxt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});

                    thisObj.loctxt.setEnabled(true);
                    thisObj.loctxt.setText("");
                    thisObj.loctxt.setFocusable(true);
                    thisObj.loctxt.setFocusableInTouchMode(true);
                    thisObj.loctxt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});

                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        thisObj.mHandler.getLooper().quit();
                    }

                    break;
                case 4:// 跳转到缺陷扫描界面
                    // The worker looper is stopped before MissingScanActivity is opened, so
                    // nothing from it is still pending while the new screen runs.
                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        thisObj.mHandler.getLooper().quit();
                    }
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundle3 = msg.getData();
                    String message4 = bundle3.getString("errmsg");
                    // Senders of what == 4 use "errmsg" and "flag"; the new screen gets them as
                    // "msg" and "missingFlag".
                    String missingFlag = bundle3.getString("flag");
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("msg", message4);
                    mBundle.putString("missingFlag", missingFlag); // 缺陷清单标志
                    intent.putExtras(mBundle); // 使用Bundle在两个Activity之间传递数据
                    intent.setClass(thisObj, MissingScanActivity.class);
                    // Request code 101 is the value the result for this screen comes back with.
                    thisObj.startActivityForResult(intent, 101);
                    break;
                // Case 5 is sent when BarcodeAllowCancel refuses the record, when the S_PM_009
                // setting cannot be read, and when GetProductionDataByID fails on the checkFlag
                // "3" path.
                case 5:// 弹窗，隐藏保存按钮并禁用缺陷记录按钮
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundle4 = msg.getData();
                    int fals4 = bundle4.getInt("status");
                    String mess4 = bundle4.getString("message");
                    // Case 5 hides saving and disables bug recording for this screen, and leaves
                    // the input fields as they are for the dialog.
                    thisObj.save.setVisibility(View.GONE);
                    thisObj.recordBug.setEnabled(false);

                    CommonUtil.setDefault(2, thisObj.getApplicationContext());
                    CommonUtil.showBarCodeAlertDialog(fals4, mess4, thisObj,
                            thisObj.barcode, thisObj.bugnotxt, thisObj.loctxt);
                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        thisObj.mHandler.getLooper().quit();
                    }

                    break;
                case 6:// 弹窗，重复处理
                    ProcessDialogUtils.closeProgressDilog();
                    // Case 6 stops the looper before showing the repeat dialog, then clears every
                    // field for the next scan.
                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        thisObj.mHandler.getLooper().quit();
                    }
                    Bundle bundle6 = msg.getData();
                    String message6 = bundle6.getString("message");

                    CommonUtil.setDefault(2, thisObj.getApplicationContext());
                    // showRepeatDialog gets only the message; unlike cases 0 and 5, no input
                    // fields are handed to it.
                    CommonUtil.showRepeatDialog(message6, thisObj);

                    thisObj.barcode.setEnabled(true);
                    thisObj.barcode.setText("");
                    thisObj.barcode.setFocusable(true);
                    thisObj.barcode.setFocusableInTouchMode(true);
                    thisObj.barcode.requestFocus();
                    thisObj.barcode.findFocus();
                    thisObj.barcode.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(thisObj.barcode, 50);

                    thisObj.bugnotxt.setEnabled(true);
                    thisObj.bugnotxt.setText("");
                    thisObj.bugnotxt.setFocusable(true);
                    thisObj.bugnotxt.setFocusableInTouchMode(true);
                    thisObj.bugnotxt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});

                    // Cases 2, 3 and 6 limit only the barcode field to 50 characters; bugnotxt and
                    // loctxt get just the backslash filter.
                    thisObj.loctxt.setEnabled(true);
                    thisObj.loctxt.setText("");
                    thisObj.loctxt.setFocusable(true);
                    thisObj.loctxt.setFocusableInTouchMode(true);
                    thisObj.loctxt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});
                    break;
                // Case 7 is sent when GetProductionDataCheckID returns a PROCEDUREID other than
                // proId.
                case 7:// 提示信息并重置扫描输入框
                    // Case 7 resets only the barcode field. bugnotxt and loctxt keep their text,
                    // and the mHandler looper is then quit.
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundle7 = msg.getData();
                    String message7 = bundle7.getString("message");
                    CommonUtil.setDefault(2, thisObj.getApplicationContext());
                    CustomToast.showToast(thisObj.getApplicationContext(), message7, 2000);
                    thisObj.barcode.setEnabled(true);
                    thisObj.barcode.setText("");
                    thisObj.barcode.setFocusable(true);
                    thisObj.barcode.setFocusableInTouchMode(true);
                    thisObj.barcode.requestFocus();
                    thisObj.barcode.findFocus();
                    thisObj.barcode.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(thisObj.barcode, 50);
                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        thisObj.mHandler.getLooper().quit();
                    }
                    break;
            }
        }
    }

    /**
     * Has no handleMessage override, so messages sent to it get only Handler's default dispatch
     * and never touch the activity.
     */
    static class ResultHandler extends Handler {
        private final WeakReference mActivity;

        public ResultHandler(CheckCollectAddActivity activity) {
            mActivity = new WeakReference(activity);
        }

        /**
         * Applies replies by what: 0 work number from UserRunnable, 1 finished lookup from
         * BarcodeRunnable, 2 a grade list, 3 rework procedures from ReworkProcedureRunnable, 4 a
         * save from SaveRunnable, 6 a defect number from bugnoRunnable, 7 a location from
         * bugLocationRunnable. Most cases end by clearing mHandler's queue and quitting its
         * looper.
         */
        @Override
        public void handleMessage(Message msg) {
            final CheckCollectAddActivity activity = (CheckCollectAddActivity) mActivity.get();
            String json = "";
            switch (msg.what) {
                case 0: {
                    //工号有效性验证-提取返回数据处理
                    String result = msg.getData().getString("result");
                    ProcessDialogUtils.closeProgressDilog();
                    try {
                        JSONObject workNoResultJsonObj = new JSONObject(result);
                        // getJSONObject throws if "d" is missing; the catch below only prints the
                        // trace.
                        JSONObject jo = workNoResultJsonObj.getJSONObject("d");
                        int statu = jo.getInt("Status");
                        String message = jo.getString("Message");
                        json = jo.getString("Result");
                        // Status 0 only means the call itself worked; the verdict on the number is
                        // the ErrMsg inside Result.
                        if (statu == 0) {
                            // Result is JSON text nested inside the reply, so it is parsed a
                            // second time.
                            JSONObject returninformation = new JSONObject(json);
                            String errmsg = returninformation.optString("ErrMsg");
                            final String errMsg = errmsg;
                            // optString turns a JSON null into the text "null", and only that text
                            // counts as a valid work number here. An absent ErrMsg gives "" and
                            // goes to the error branch, whereas cases 6 and 7 treat an empty
                            // ErrMsg as success.
                            if (errMsg.equals("null")) {
                                // UserID is kept as text; getString throws if UserID, UserCode or
                                // UserName is missing, which ends in the catch and
                                // ExceptionHandler case 1.
                                activity.userID = returninformation.getString("UserID");
                                activity.worknouserCode = returninformation.getString("UserCode");
                                activity.workNoName=returninformation.getString("UserName");
                                activity.worknovalid = true;
                                // Once the work number is valid, the barcode field is enabled and
                                // focused. Its filters are replaced, then the 50 character limit
                                // is applied.
                                activity.barcode.setEnabled(true);
                                activity.barcode.setFocusable(true);// 设置是可获得焦点
                                activity.barcode.setFocusableInTouchMode(true);// 设置是可触摸
                                activity.barcode.requestFocus();// 获取焦点
                                activity.barcode.findFocus();// 获取焦点
                                InputFilter filterBarCode = new InputFilter() {
                                    @Override
                                    public CharSequence filter(CharSequence source, int start, int end,
                                                               Spanned dest, int dstart, int dend) {
                                        // Returning null from an InputFilter keeps the typed text
                                        // unchanged, so this filter accepts every input. Setting
                                        // it still replaces every filter the field had before.
                                        return null;
                                    }
                                };
                                InputFilter[] filters = {filterBarCode};
                                activity.barcode.setFilters(filters);
                                // Must stay after setFilters, because setFilters replaces the
                                // view's whole filter array and would discard any filter set
                                // before it.
                                CommonUtil.BarcodeMaxLength(activity.barcode,50);
                                //如果是缺陷采集,则启用缺陷输入
                                if (activity.collectType == 1) {
                                    activity.bugnotxt.setEnabled(true);
                                    activity.bugnotxt.setFocusable(true);// 设置是可获得焦点
                                    activity.bugnotxt.setFocusableInTouchMode(true);// 设置是可触摸
                                    InputFilter filterBugno = new InputFilter() {
                                        @Override
                                        public CharSequence filter(CharSequence source, int start, int end,
                                                                   Spanned dest, int dstart, int dend) {
                                            // The filter runs before the new text is applied, so
                                            // on a newline getText() still holds only the code
                                            // typed so far. Case 6 later stores that trimmed value
                                            // as the defect code.
                                            if (source.equals("\n")) {
                                                activity.defectno = activity.bugnotxt.getText().toString().trim();
                                            }
                                            return null;
                                        }
                                    };
                                    InputFilter[] bugnoFilters = { filterBugno };
                                    activity.bugnotxt.setFilters(bugnoFilters);

                                    activity.loctxt.setEnabled(true);
                                    activity.loctxt.setFocusable(true);// 设置是可获得焦点
                                    activity.loctxt.setFocusableInTouchMode(true);// 设置是可触摸
                                    InputFilter filterBugloc = new InputFilter() {
                                        @Override
                                        public CharSequence filter(CharSequence source, int start, int end,
                                                                   Spanned dest, int dstart, int dend) {
                                            if (source.equals("\n")) {
                                                activity.defectLocation = activity.loctxt.getText().toString().trim();
                                                // A newline on an empty location field keeps focus
                                                // on that field.
                                                if (activity.defectLocation.length() <= 0) {
                                                    activity.loctxt.setFocusable(true);// 设置是可获得焦点
                                                    activity.loctxt.requestFocus();// 获取焦点
                                                }
                                            }
                                            return null;
                                        }
                                    };
                                    InputFilter[] bugnocFilters = { filterBugloc };
                                    activity.loctxt.setFilters(bugnocFilters);

                                    activity.memoEdt.setEnabled(true);
                                    activity.memoEdt.setFocusable(true);// 设置是可获得焦点
                                    activity.memoEdt.setFocusableInTouchMode(true);// 设置是可触摸
                                    InputFilter filterMemo = new InputFilter() {
                                        @Override
                                        public CharSequence filter(CharSequence source, int start, int end,
                                                                   Spanned dest, int dstart, int dend) {
                                            return null;
                                        }
                                    };
                                    InputFilter[] memoFilters = { filterMemo };
                                    activity.memoEdt.setFilters(memoFilters);
                                }
                                // Clears pending messages on mHandler and quits its looper; the
                                // other branches end the same way. Once quit, that looper delivers
                                // nothing more, so every later request needs a new handler.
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
                                CommonUtil.setDefault(2,activity.getApplicationContext());
                                // The error text goes to a dialog together with the work number,
                                // barcode, defect and location fields and the collect type.
                                CommonUtil.showWorkNoAlertDialog(statu, errMsg, activity,
                                        activity.worknoEdt, activity.barcode,
                                        activity.bugnotxt, activity.loctxt,activity.collectType);

                            }
                        } else {
                            if (activity.mHandler != null) {
                                activity.mHandler.removeCallbacksAndMessages(null);
                                activity.mHandler.getLooper().quit();
                            }
                            activity.worknovalid = false;
                            CommonUtil.setDefault(2,activity.getApplicationContext());
                            CommonUtil.showWorkNoAlertDialog(statu, message, activity, activity.worknoEdt,
                                    activity.barcode, activity.bugnotxt,activity.loctxt, activity.collectType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message m = new Message();
                        m.what = 1;
                        Bundle b = new Bundle();
                        b.putString("message", "json数据异常");
                        m.setData(b);
                        // A reply that cannot be parsed is reported through ExceptionHandler case
                        // 1, which clears the work number field for collectType 1.
                        activity.exceptionHandler.sendMessage(m);
                    }
                    break;
                }
                case 1: {
                    //产品条码有效性验证-提取返回数据处理
                    // 销毁ProcessDialog
                    ProcessDialogUtils.closeProgressDilog();
                    // This case reads productionInfo and the bundle rather than JSON.
                    // productionInfo must already be set when this message arrives, since it is
                    // read here before any null check.
                    activity.productNumber.setText(activity.productionInfo.getBarCode());
                    activity.productCode.setText(activity.productionInfo.getGoodsCode());
                    activity.trademarkNameTxt.setText(activity.productionInfo.getTrademarkName());
                    //标准值
                    activity.tvLeak.setText(activity.productionInfo.getLeak());
                    activity.tvInternalLeak.setText(activity.productionInfo.getInternalLeak());
                    activity.tvPassBall.setText(activity.productionInfo.getPassBall());
                    Bundle b1 = msg.getData();
                    // The grade list arrives from the bundle as a Serializable under
                    // "productclassifylist". In modify mode the loop below edits this same list in
                    // place.
                    activity.listProductClassify=(List<ProductClassifyInfo>) b1.getSerializable("productclassifylist");
                    // refireName and specialRepairFlagName were set by the lookup on the worker
                    // thread before this message was sent.
                    activity.refineEdt.setText(activity.refireName);
                    activity.repairEdt.setText(activity.specialRepairFlagName);
                    //条码
                    activity.barcode.setEnabled(true);
                    // Cleared after the barcode's details are shown, so the next code can be
                    // entered directly.
                    activity.barcode.setText("");
                    activity.barcode.setFocusable(true);// 设置是可获得焦点
                    activity.barcode.setFocusableInTouchMode(true);// 设置是可触摸
                    activity.barcode.requestFocus();// 获取焦点
                    activity.barcode.findFocus();// 获取焦点
                    InputFilter filterBarCode = new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end,
                                                   Spanned dest, int dstart, int dend) {
                            return null;
                        }
                    };
                    InputFilter[] filters = { filterBarCode };
                    activity.barcode.setFilters(filters);
                    CommonUtil.BarcodeMaxLength(activity.barcode, 50);
                    //缺陷编号
                    activity.bugnotxt.setEnabled(true);
                    activity.bugnotxt.setText("");
                    activity.bugnotxt.setFocusable(true);// 设置是可获得焦点
                    activity.bugnotxt.setFocusableInTouchMode(true);// 设置是可触摸
                    InputFilter filterBugno = new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\n")) {
                                activity.defectno = activity.bugnotxt.getText().toString()
                                        .trim();
                            }
                            return null;
                        }
                    };
                    InputFilter[] bugnoFilters = { filterBugno };
                    activity.bugnotxt.setFilters(bugnoFilters);
                    //缺陷位置
                    activity.loctxt.setEnabled(true);
                    activity.loctxt.setText("");
                    activity.loctxt.setFocusable(true);// 设置是可获得焦点
                    activity.loctxt.setFocusableInTouchMode(true);// 设置是可触摸
                    InputFilter filterBugloc = new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\n")) {
                                activity.defectLocation = activity.loctxt.getText().toString().trim();
                                if (activity.defectLocation.length() <= 0) {
                                    activity.loctxt.setFocusable(true);// 设置是可获得焦点
                                    activity.loctxt.requestFocus();// 获取焦点
                                }
                            }
                            return null;
                        }
                    };
                    InputFilter[] bugnocFilters = { filterBugloc };
                    activity.loctxt.setFilters(bugnocFilters);
                    // "add" keeps the full grade list and preselects the record's grade, while
                    // "modify" trims the list first. Any other value leaves the grade spinner and
                    // the defect list untouched.
                    if (activity.operationFlag.equals("add")) {
                        //产品分级
                        activity.adapterProductClassify = new ProductClassifyAdapter(activity.listProductClassify, activity);
                        activity.classifySpin.setAdapter(activity.adapterProductClassify);
                        activity.classifySpin.setPrompt("请选择产品分级");
                        activity.classifySpin.setEnabled(true);

                        //生产信息
                        if (activity.productionInfo !=null) {
                            // Preselects the entry matching the record's GoodsLevelTypeId in the
                            // full, untrimmed list.
                            int index = CommonUtil.getProductClassifyIndex(activity.productionInfo.getGoodsLevelTypeId(),activity.listProductClassify);
                            activity.classifySpin.setSelection(index);
                        }
                        if (activity.mHandler != null) {
                            activity.mHandler.removeCallbacksAndMessages(null);
                            activity.mHandler.getLooper().quit();
                        }
                    }
                    if (activity.operationFlag.equals("modify")) {
                        if (activity.productionInfo !=null) {
                            int index = CommonUtil.getProductClassifyIndex(activity.productionInfo.getGoodsLevelTypeId(),activity.listProductClassify);
                            // In modify mode the entries before the record's current grade are
                            // removed, so the spinner offers only that grade and the ones after
                            // it, and setSelection(0) below lands on the current grade. Example: a
                            // list [A, B, C, D] with the current grade at index 2 drops A and B,
                            // leaving [C, D] with C selected.
                            for (int i = 0;i<index;i++) {
                                activity.listProductClassify.remove(0);
                            }
                        }
                        activity.adapterProductClassify = new ProductClassifyAdapter(activity.listProductClassify, activity);
                        activity.classifySpin.setAdapter(activity.adapterProductClassify);
                        activity.classifySpin.setPrompt("请选择产品分级");
                        activity.classifySpin.setSelection(0);
                        activity.classifySpin.setEnabled(true);
                        // Modify mode shows the stored remarks, which the save then sends again
                        // unless edited.
                        activity.memoEdt.setText(activity.productionInfo.getRemarks());
                        // In modify mode the record's existing defects replace productBugList, and
                        // the save button shows their count, e.g. "保存(3)" for three defects.
                        activity.productBugList=(List<ProductDefectInfo>) b1.getSerializable("productbuglist");
                        activity.mAdapter = new SwipeAdapter(activity, activity.mListView.getRightViewWidth(),activity.ServerAddress_ip, activity.ServerAddress_duankou, activity.accountCode, checkCollectAdd_userCode, activity.password,activity.sessionkey, activity.productBugList);
                        activity.mListView.setAdapter(activity.mAdapter);
                        activity.save.setText("保存(" + activity.productBugList.size() + ")");
                        if (activity.mHandler != null) {
                            activity.mHandler.removeCallbacksAndMessages(null);
                            activity.mHandler.getLooper().quit();
                        }
                    }
                    break;
                }
                // Case 2 parses a grade list reply itself and selects productionInfo's grade; a
                // failed status shows a dialog. Unlike cases 0, 1 and 4 it does not close the
                // progress dialog, and a parse error is only printed.
                case 2:
                    try {
                        Bundle b = msg.getData();
                        //产品分级-提取返回数据处理
                        String result2 = b.getString("result");
                        JSONObject workNoResultJsonObj2 = new JSONObject(
                                result2);

                        JSONObject jo2 = workNoResultJsonObj2.getJSONObject("d");
                        int statu2 = jo2.getInt("Status");
                        String message2 = jo2.getString("Message");
                        String json2 = "";

                        if (statu2 == 0) {
                            // 操作成功
                            json2 = jo2.getString("Result");
                            JSONArray jsonarray = new JSONArray(json2);
                            activity.listProductClassify = new ArrayList<ProductClassifyInfo>();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                activity.classifyInfo = new ProductClassifyInfo();
                                JSONObject ja = (JSONObject) jsonarray.get(i);
                                // GOODSLEVELTYPEID is read as a double and cast, so 3.0 becomes 3
                                // and any fraction is truncated.
                                activity.classifyInfo.setGoodsLevelTypeID((int) ja.getDouble("GOODSLEVELTYPEID"));
                                activity.classifyInfo.setDefectFlagName(ja.getString("DEFECTFLAGNAME"));
                                activity.classifyInfo.setDefectFlagId(ja.getInt("DEFECTFLAGID"));
                                // Inserting at index i into a fresh list is the same as appending,
                                // so the spinner keeps the server's order.
                                activity.listProductClassify.add(i, activity.classifyInfo);
                            }
                            activity.adapterProductClassify = new ProductClassifyAdapter(activity.listProductClassify, activity);
                            activity.classifySpin.setAdapter(activity.adapterProductClassify);
                            activity.classifySpin.setPrompt("请选择产品分级");
                            if (activity.productionInfo !=null) {
                                int index = CommonUtil.getProductClassifyIndex(activity.productionInfo.getGoodsLevelTypeId(),activity.listProductClassify);
                                activity.classifySpin.setSelection(index);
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
                            CommonUtil.setDefault(2,activity.getApplicationContext());
                            CommonUtil.showAlertDialog(statu2,message2, activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Case 3 rebuilds listReWorkProcedure from the reply, selects the rework procedure
                // stored in productionInfo, and only then enables gotoSpin; a failed status leaves
                // gotoSpin as it was and shows a dialog.
                case 3:
                    try {
                        Bundle b = msg.getData();
                        // 工序-提取返回数据处理
                        String result3 = b.getString("result");
                        JSONObject workNoResultJsonObj3 = new JSONObject(
                                result3);

                        JSONObject jo2 = workNoResultJsonObj3.getJSONObject("d");
                        int statu2 = jo2.getInt("Status");
                        String message2 = jo2.getString("Message");
                        String json3 = "";
                        if (statu2 == 0) {
                            // 操作成功
                            json3 = jo2.getString("Result");
                            JSONArray jsonarray = new JSONArray(json3);
                            activity.listReWorkProcedure = new ArrayList<ReworkProcedureInfo>();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                ReworkProcedureInfo reworkProcedureInfo = new ReworkProcedureInfo();
                                JSONObject ja = (JSONObject) jsonarray.get(i);
                                // The id is stored as the text of a double, so 12 becomes "12.0".
                                // The lookup below parses it with Double.parseDouble and casts to
                                // int before comparing; Integer.parseInt would throw on that text.
                                reworkProcedureInfo.setReworkProcedureID(String.valueOf(ja
                                        .getDouble("REWORKPROCEDUREID")));
                                reworkProcedureInfo.setReworkProcedureName(ja
                                        .getString("REWORKPROCEDURENAME"));
                                activity.listReWorkProcedure.add(reworkProcedureInfo);
                            }
                            //工序
                            activity.adapterReWorkProcedure =new ReworkProcedureSpinnerAdapter(activity,activity.listReWorkProcedure);
                            activity.gotoSpin.setPrompt("请选择返工工序");
                            activity.gotoSpin.setAdapter(activity.adapterReWorkProcedure);
                            //工序
                            int cunt = 0;
                            if (activity.productionInfo.getReworkProcedureId() > 0
                                    && activity.listReWorkProcedure != null
                                    && activity.listReWorkProcedure.size() > 0) {
                                for (int i = 0; i < activity.listReWorkProcedure.size(); i++) {
                                    if ((int) Double.parseDouble(activity.listReWorkProcedure
                                            .get(i).getReworkProcedureID()) == activity.productionInfo
                                            .getReworkProcedureId()) {
                                        cunt = i;
                                        break;
                                    }
                                }
                            }
                            activity.gotoSpin.setSelection(cunt);
                            if (activity.mHandler != null) {
                                activity.mHandler.removeCallbacksAndMessages(null);
                                activity.mHandler.getLooper().quit();
                            }
                            activity.gotoSpin.setEnabled(true);

                        } else {
                            if (activity.mHandler != null) {
                                activity.mHandler.removeCallbacksAndMessages(null);
                                activity.mHandler.getLooper().quit();
                            }
                            CommonUtil.setDefault(2,activity.getApplicationContext());
                            CommonUtil.showAlertDialog(statu2, message2, activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Case 4 is the save reply. Status 0 with an empty Result is success; status 0
                // with text in Result shows that text; status 2 only quits the looper and leaves
                // save disabled; any other status shows Message and enables save again.
                case 4: {
                    // 数据上传处理
                    String jsonresult = msg.getData().getString("result");
                    ProcessDialogUtils.closeProgressDilog();
                    try {
                        JSONObject workNoResultJsonObj2 = new JSONObject(
                                jsonresult);
                        JSONObject jo2 = workNoResultJsonObj2.getJSONObject("d");
                        int statu2 = jo2.getInt("Status");
                        String message2 = jo2.getString("Message");
                        // Every upload reply clears dryRepairFlag. For collectType 1 it also
                        // invalidates the work number, so the next record must pass work number
                        // validation again.
                        activity.dryRepairFlag = false;
                        if (activity.collectType == 1) {
                            activity.worknovalid = false;
                        }
                        if (statu2 == 0) {
                            // Result holds an error text when the save was refused; an empty text
                            // is the success case.
                            String Result = jo2.getString("Result");
                            // 操作成功
                            if (Result.equals("")) {
                                if (activity.collectType == 1) {
                                    activity.worknoEdt.setEnabled(true);
                                    activity.worknoEdt.setText("");
                                    activity.worknoEdt.setFocusable(true);// 设置是可获得焦点
                                    activity.worknoEdt.setFocusableInTouchMode(true);// 设置是可触摸
                                    // For collectType 1 the work number field is cleared and
                                    // focused, because every record needs a newly validated work
                                    // number. Other types go straight back to the barcode field.
                                    activity.worknoEdt.requestFocus();// 获取焦点
                                    activity.worknoEdt.findFocus();// 获取焦点
                                    InputFilter filterworkno = new InputFilter() {
                                        @Override
                                        public CharSequence filter(
                                                CharSequence source, int start,
                                                int end, Spanned dest,
                                                int dstart, int dend) {
                                            return null;
                                        }
                                    };
                                    InputFilter[] filters = { filterworkno };
                                    activity.worknoEdt.setFilters(filters);
                                } else {
                                    activity.barcode.setEnabled(true);
                                    activity.barcode.setText("");
                                    activity.barcode.setFocusable(true);// 设置是可获得焦点
                                    activity.barcode.setFocusableInTouchMode(true);// 设置是可触摸
                                    activity.barcode.requestFocus();// 获取焦点
                                    activity.barcode.findFocus();// 获取焦点
                                    InputFilter filterBarCode = new InputFilter() {
                                        @Override
                                        public CharSequence filter(
                                                CharSequence source, int start,
                                                int end, Spanned dest,
                                                int dstart, int dend) {
                                            return null;
                                        }
                                    };
                                    InputFilter[] filters = { filterBarCode };
                                    activity.barcode.setFilters(filters);
                                    CommonUtil.BarcodeMaxLength(activity.barcode,
                                            50);
                                }
                                // Save is enabled again and every product field is cleared, so the
                                // screen is ready for the next record.
                                activity.save.setEnabled(true);
                                activity.productNumber.setText("");
                                activity.trademarkNameTxt.setText("");
                                activity.productCode.setText("");
                                activity.repairEdt.setText("");
                                // The next record starts with DefectFlag 1 and no original grade.
                                activity.defectflag=1;
                                activity.originalGoodsLevelTypeId=0;
                                activity.refineEdt.setText("");
                                activity.bugnametxt.setText("");
                                activity.memoEdt.setText("");
                                activity.tvLeak.setText("");
                                activity.tvInternalLeak.setText("");
                                activity.tvPassBall.setText("");
                                activity.loctxt.setText("");
                                activity.tvLocName.setText("");
                                activity.footerdivider.setVisibility(View.GONE);
                                // 重复上传
                                repeatFlag = System.currentTimeMillis() + "-"
                                        + checkCollectAdd_userCode;
                                // The repeatFlag set just above is static, so it outlives this
                                // activity. It has the form "<milliseconds>-<user code>" and gets
                                // a new value after every successful upload.
                                CommonUtil.playSound(activity.getApplicationContext());
                                CustomToast.showToast(activity.getApplicationContext(),
                                        "上传成功", 2000);
                                // The grade list is emptied and its spinner disabled only when the
                                // spinner has a selected item; removeAll with the list itself
                                // empties it.
                                if (activity.classifySpin.getSelectedItem() != null) {
                                    activity.listProductClassify.removeAll(activity.listProductClassify);
                                    if (activity.adapterProductClassify != null) {
                                        activity.adapterProductClassify.notifyDataSetChanged();
                                    }
                                    //产品分级
                                    activity.classifySpin.setEnabled(false);
                                }
                                // The same rule applies to rework procedures: the list is cleared
                                // and the spinner disabled only if an item is selected.
                                if (activity.gotoSpin.getSelectedItem() != null) {
                                    //可返修工序
                                    activity.listReWorkProcedure.clear();
                                    if (activity.adapterReWorkProcedure != null) {
                                        activity.adapterReWorkProcedure.notifyDataSetChanged();
                                    }
                                    activity.gotoSpin.setEnabled(false);
                                }
                                // Local image files of each defect are deleted only after a
                                // successful upload; any other reply leaves the files and the
                                // defect list in place.
                                if (activity.productBugList != null && activity.productBugList.size() > 0) {
                                    for (ProductDefectInfo defectinfo : activity.productBugList) {
                                        List<ImagePath> list = defectinfo.getDefectImgPath();
                                        for (ImagePath imagepath : list) {
                                            String localpath = imagepath.getLocalPath();
                                            // Paths whose files no longer exist are skipped by the
                                            // exists check.
                                            File file = new File(localpath);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                    }
                                    // System.gc and runFinalization only request a collection
                                    // after the files are deleted.
                                    System.gc();
                                    System.runFinalization();
                                    // 缺陷
                                    activity.productBugList.removeAll(activity.productBugList);
                                    activity.mAdapter.notifyDataSetChanged();
                                    // Shows "保存(0)" once the defect list has been emptied.
                                    activity.save.setText("保存(" + activity.productBugList.size()+ ")");
                                }
                                if (activity.mHandler != null) {
                                    activity.mHandler.removeCallbacksAndMessages(null);
                                    activity.mHandler.getLooper().quit();
                                }
                                System.gc();
                                System.runFinalization();
                            } else {
                                if (activity.mHandler != null) {
                                    activity.mHandler.removeCallbacksAndMessages(null);
                                    activity.mHandler.getLooper().quit();
                                }
                                // A refused save enables save again so the record can be corrected
                                // and sent once more.
                                activity.save.setEnabled(true);
                                CommonUtil.setDefault(2,activity.getApplicationContext());
                                CommonUtil.showSaveAlertDialog(statu2, Result,
                                        activity, activity.worknoEdt, activity.barcode,
                                        activity.collectType);
                            }
                        } else if (statu2 == 2) {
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
                            CommonUtil.setDefault(2,activity.getApplicationContext());
                            CommonUtil.showSaveAlertDialog(statu2, message2,
                                    activity, activity.worknoEdt, activity.barcode,
                                    activity.collectType);
                        }
                    } catch (JSONException e) {
                        // A malformed upload reply still stops the handler; the save button keeps
                        // whatever state it had.
                        if (activity.mHandler != null) {
                            activity.mHandler.removeCallbacksAndMessages(null);
                            activity.mHandler.getLooper().quit();
                        }
                        e.printStackTrace();
                    }
                    break;
                }
                case 6: {
                    Bundle b = msg.getData();
                    try {
                        //取出缺陷编号信息相关信息
                        String bugNoInformation = b.getString("bugnoResult");
                        // 销毁ProcessDialog
                        ProcessDialogUtils.closeProgressDilog();
                        JSONObject returnJsonObj = new JSONObject(bugNoInformation);
                        // The opt methods return defaults instead of throwing, so a missing Status
                        // reads as 0 and is treated as success.
                        JSONObject jo = (JSONObject) returnJsonObj.opt("d");
                        int status = jo.optInt("Status");
                        String message = jo.optString("Message");
                        if (status == 0) {
                            // 操作成功
                            String result = jo.optString("Result");
                            JSONObject returninformation = new JSONObject(result);
                            String errmsg = returninformation.optString("ErrMsg");
                            // An empty ErrMsg marks the defect number valid. The code stored is
                            // the text captured by the bugnotxt filter, and focus then moves to
                            // the location field.
                            if (errmsg.equals("")) {
                                // 缺陷编号有效
                                activity.defectnovalid = true;
                                // A new DefectNo for each accepted number, so the object passed to
                                // ProductBugActivity is not shared with earlier defects.
                                activity.defectNo = new DefectNo();
                                activity.defectId = returninformation.optInt("DefectID");
                                activity.defectNo.setDefectId(activity.defectId);
                                activity.defectName = returninformation.optString("DefectName");
                                activity.defectNo.setDefectName(activity.defectName);
                                activity.defectNo.setDefectCode(activity.defectno);
                                activity.bugnametxt.setText(activity.defectName);
                                activity.loctxt.setFocusable(true);
                                activity.loctxt.requestFocus();
                                if (activity.mHandler != null) {
                                    activity.mHandler.removeCallbacksAndMessages(null);
                                    activity.mHandler.getLooper().quit();
                                }
                            } else {
                                // An invalid number clears both the field and the shown name, and
                                // returns focus so a new number can be entered.
                                activity.bugnotxt.setText("");
                                activity.bugnametxt.setText("");
                                activity.bugnotxt.setFocusable(true);
                                activity.bugnotxt.requestFocus();
                                CommonUtil.setDefault(2,activity.getApplicationContext());
                                CommonUtil.showAlertDialog(status, errmsg, activity);
                                if (activity.mHandler != null) {
                                    activity.mHandler.removeCallbacksAndMessages(null);
                                    activity.mHandler.getLooper().quit();
                                }
                            }
                        } else {
                            if (activity.mHandler != null) {
                                activity.mHandler.removeCallbacksAndMessages(null);
                                activity.mHandler.getLooper().quit();
                            }
                            CommonUtil.setDefault(2,activity.getApplicationContext());
                            CommonUtil.showAlertDialog(status, message, activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message m6 = new Message();
                        m6.what = 2;
                        Bundle b6 = new Bundle();
                        b6.putString("message", "json数据异常");
                        m6.setData(b6);
                        activity.saveValidHandler.sendMessage(m6);
                    }
                    break;
                }
                // Case 7 is the location reply; the soft keyboard is hidden before the result is
                // applied, whatever its status.
                case 7: {
                    Bundle b2 = msg.getData();
                    //缺陷位置信息
                    json = b2.getString("buglocResult");
                    try {
                        // 销毁ProcessDialog
                        ProcessDialogUtils.closeProgressDilog();
                        JSONObject returnJsonObj = new JSONObject(json);
                        JSONObject jo = returnJsonObj.getJSONObject("d");
                        int status = jo.optInt("Status");
                        String message = jo.optString("Message");

                        // 隐藏软键盘
                        InputMethodManager im1 = (InputMethodManager) activity.loctxt
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        im1.hideSoftInputFromWindow(
                                activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        if (status == 0) {
                            // 操作成功
                            String result = jo.optString("Result");
                            JSONObject returninformation = new JSONObject(result);
                            String errmsg = returninformation.optString("ErrMsg");
                            if (errmsg.equals("")) {
                                // 缺陷位置有效
                                activity.defectlocationvalid = true;
                                int defectPositionId = returninformation.optInt("DefectPositionID");
                                String defectPositionName =returninformation.optString("DefectPositionName");
                                // A new DefectLocation for each accepted location, like DefectNo
                                // in case 6.
                                activity.dl=new DefectLocation();
                                activity.dl.setDefectPositionId(defectPositionId);//id
                                // The code kept is the loctxt text captured when the newline was
                                // typed, not a value from the reply.
                                activity.dl.setDefectPositionCode(activity.defectLocation);//编号
                                activity.dl.setDefectPositionName(defectPositionName);//名称
                                if (activity.mHandler != null) {
                                    activity.mHandler.removeCallbacksAndMessages(null);
                                    activity.mHandler.getLooper().quit();
                                }
                                activity.tvLocName.setText(defectPositionName);
                            } else {
                                // 缺陷位置无效
                                activity.defectlocationvalid = false;
                                activity.loctxt.setText("");
                                activity.loctxt.setFocusable(true);
                                activity.loctxt.requestFocus();
                                activity.tvLocName.setText("");
                                CommonUtil.setDefault(2,activity.getApplicationContext());
                                CommonUtil.showAlertDialog(status, errmsg, activity);
                                if (activity.mHandler != null) {
                                    activity.mHandler.removeCallbacksAndMessages(null);
                                    activity.mHandler.getLooper().quit();
                                }
                            }
                        } else {
                            if (activity.mHandler != null) {
                                activity.mHandler.removeCallbacksAndMessages(null);
                                activity.mHandler.getLooper().quit();
                            }
                            CommonUtil.setDefault(2,activity.getApplicationContext());
                            CommonUtil.showAlertDialog(status, message, activity);
                        }
                    } catch (JSONException e) {
                        if (activity.mHandler != null) {
                            activity.mHandler.removeCallbacksAndMessages(null);
                            activity.mHandler.getLooper().quit();
                        }
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

	/**
	 * 获取返修工序
	 * 
	 */
	private class ReworkProcedureRunnable implements Runnable {

		/**
		 * Request body built by the grade listener: the credentials and procedureID.
		 */
		JSONObject jsonObject;

		public ReworkProcedureRunnable(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		/**
		 * Posts to GET_ENDPRODUCT_REWORK_PROCEDURE and hands the raw reply to ResultHandler case
		 * 3; failures go to SaveValidHandler case 3, which closes the dialog, quits the looper and
		 * toasts.
		 */
		@Override
		public void run() {
			// This Message is sent only on success; each catch builds its own.
			Message message = new Message();
			client = new WebClient();
			Bundle b = new Bundle();
			try {
				String result = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_duankou + Constants.GET_ENDPRODUCT_REWORK_PROCEDURE,
						jsonObject.toString(), "application/json");
				b.putString("result", result);
				message.what = 3;
				message.setData(b);
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 3;
				Bundle b3 = new Bundle();
				b3.putString("message", "json数据异常");
				m.setData(b3);
				saveValidHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 3;
				Bundle b3 = new Bundle();
				b3.putString("message", "网络连接异常");
				m.setData(b3);
				saveValidHandler.sendMessage(m);
			}
		}
	}

	/**
	 * 验货采集保存
	 * 
	 */
	private class SaveRunnable implements Runnable {

		Object obj;

		/**
		 * Grade type and defect flag id read from the spinner on the UI thread when save was
		 * tapped, so a later change of the spinner does not affect this save.
		 */
		int GoodsLevelTypeID;

		int GoodsLevelID;

		public SaveRunnable(Object obj, int GoodsLevelTypeID, int GoodsLevelID) {
			this.obj = obj;
			this.GoodsLevelTypeID = GoodsLevelTypeID;
			this.GoodsLevelID = GoodsLevelID;
		}

		/**
		 * Builds the save request under the obj lock: credentials and procedureID at the top, and
		 * productionDataEntitys holding one productionData object for this barcode. Defect images
		 * are uploaded first, one at a time, and the record is then posted to SAVE_CHECK_INFO with
		 * the reply going to ResultHandler case 4. Errors go to SaveValidHandler case 0, which
		 * enables save again.
		 */
		@Override
		public void run() {
			synchronized (obj) {
				try {
					JSONObject jsonObject = new JSONObject();
					// defectflag only rises to 2 here; case 4 sets it back to 1 after a successful
					// upload, so a failed save keeps 2 for the retry.
					if (productBugList != null && productBugList.size() > 0) {
						defectflag = 2;
					}
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", checkCollectAdd_userCode);
					jsonObject.put("userPassword", password);
					jsonObject.put("sessionKey", sessionkey);
					jsonObject.put("procedureID", proId);
					JSONArray productionDataEntitys = new JSONArray();
					JSONObject productionData = new JSONObject();
					productionData.put("CheckFlag", checkFlag);
					productionData.put("Barcode", productionInfo.getBarCode());
					// UserID, UserCode and UserName come from the accepted work number, not from
					// the stored record.
					productionData.put("UserID", userID);
					productionData.put("UserCode", worknouserCode);
					productionData.put("UserName", workNoName);
					productionData.put("GoodsLevelTypeID", GoodsLevelTypeID);
					productionData.put("GoodsLevelID", GoodsLevelID);
					productionData.put("IsPDA", 1);
					productionData.put("OPTimeStampPDA", timestamp);
					productionData.put("DataKey", repeatFlag);
					productionData.put("DefectFlag", defectflag);
					productionData.put("Remarks", remarks);
					// Modify saves name the stored record by ProductionDataID and send its check
					// time and original grade type from productionInfo.
					if (operationFlag.equals("modify")) {
						productionData.put("PDACheckTime",
								productionInfo.getCheckTime());
						productionData.put("ProductionDataID", productionDataId);
						productionData
								.put("OrgGoodsLevelTypeID",
										productionInfo.getGoodsLevelTypeId());
					}
					// A dry-repair add also names the production record found during the lookup.
					if (operationFlag.equals("add") && dryRepairFlag) {
						productionData.put("ProductionDataID", productionDataId);
					}
					if (productBugList != null && productBugList.size() > 0) {
						if (reworkProcedureInfo != null) {
							// The id is held as double text such as "12.0", so it is parsed back
							// and sent as the number 12.0.
							productionData.put("ReworkProcedureID", Double
									.parseDouble(reworkProcedureInfo
											.getReworkProcedureID()));
							productionData.put("ReworkProcedureName",
									reworkProcedureInfo.getReworkProcedureName());
						}
						JSONArray productionDefects = new JSONArray();
						// Each defect becomes one JSON object in ProductionDefects, in list order.
						for (int j = 0; j < productBugList.size(); j++) {
							ProductDefectInfo productDefectInfo = productBugList
									.get(j);
							JSONObject jsonObject2 = new JSONObject();
							// IsPDA is the text "1" on each defect but the number 1 on the record.
							jsonObject2.put("IsPDA", "1");
							// PDACheckTime is null for every defect in add mode, since the save
							// click clears createTime before posting.
							jsonObject2.put("PDACheckTime",
									productDefectInfo.getCreateTime());
							jsonObject2.put("DefectID", productDefectInfo
									.getDefectNo().getDefectId());
							jsonObject2.put("DefectCode", productDefectInfo
									.getDefectNo().getDefectCode());
							jsonObject2.put("DefectName", productDefectInfo
									.getDefectNo().getDefectName());
							// A defect without a location is sent without the position keys.
							if (productDefectInfo.getDefectLocation() != null) {
								jsonObject2
										.put("DefectPositionID",
												productDefectInfo
														.getDefectLocation()
														.getDefectPositionId());
								jsonObject2
										.put("DefectPositionCode",
												productDefectInfo
														.getDefectLocation()
														.getDefectPositionCode());
								jsonObject2
										.put("DefectPositionName",
												productDefectInfo
														.getDefectLocation()
														.getDefectPositionName());
							}
							// Responsibility: a procedure id above 0 sends the procedure fields
							// plus DefectProductionDataID and the user; id 0 sends only the user;
							// a negative id sends DefectProductionDataID and the user; with no
							// ResponsibilityProcedure only the user is sent.
							if (productDefectInfo.getResponsibilityProcedure() != null) {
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
												productDefectInfo.getWorkno()
														.getUserId());
										jsonObject2.put("DefectUserCode",
												productDefectInfo.getWorkno()
														.getUserCode());
										jsonObject2.put("DefectUserName",
												productDefectInfo.getWorkno()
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
												productDefectInfo.getWorkno()
														.getUserId());
										jsonObject2.put("DefectUserCode",
												productDefectInfo.getWorkno()
														.getUserCode());
										jsonObject2.put("DefectUserName",
												productDefectInfo.getWorkno()
														.getUserName());
									}
								}
							}
							if (productDefectInfo.getResponsibilityProcedure() == null) {
								if (productDefectInfo.getWorkno() != null) {
									jsonObject2.put("DefectUserID",
											productDefectInfo.getWorkno()
													.getUserId());
									jsonObject2.put("DefectUserCode",
											productDefectInfo.getWorkno()
													.getUserCode());
									jsonObject2.put("DefectUserName",
											productDefectInfo.getWorkno()
													.getUserName());
								}
							}
							// DefectJobs is the work type id when one is set.
							if (productDefectInfo.getWorkType() != null) {
								jsonObject2.put("DefectJobs", productDefectInfo
										.getWorkType().getJobsID());
							}
							// DefectFine is sent only for a fine id above 0.
							if (productDefectInfo.getDefectFines() != null
									&& productDefectInfo.getDefectFines().getDefectFinesId() > 0) {
								jsonObject2.put("DefectFine", productDefectInfo
										.getDefectFines().getDefectFinesId());
							}
							// DefectDeductionNum is sent as the stored text, such as "2.0" for a
							// loaded defect.
							if (productDefectInfo.getDefectDeduction() != null) {
								jsonObject2
										.put("DefectDeductionNum",
												productDefectInfo
														.getDefectDeduction()
														.getDefectDeductionNum());
							}
							if (productDefectInfo.isSpecialDefectFlag()) {
								jsonObject2.put("SpecialDefect", 1);
							} else {
								jsonObject2.put("SpecialDefect", 0);
							}
							// 漏检工号
							if (productDefectInfo.getMissingDefectWorkNo() != null
									&& productDefectInfo
											.getMissingDefectWorkNo()
											.getUserId() > 0) {
								// The missed user is sent only when its user id is above 0.
								jsonObject2.put("MissedUserID", productDefectInfo.getMissingDefectWorkNo().getUserId());
								jsonObject2.put("MissedUserCode",
										productDefectInfo.getMissingDefectWorkNo().getUserCode());
								jsonObject2.put("MissedUserName",
										productDefectInfo.getMissingDefectWorkNo().getUserName());
							}
							JSONArray DefectResponsibles = new JSONArray();
							// DefectResponsibles is added only when the list has entries; each
							// person carries staff, user and job ids and a status.
							List<DutyPerson> dutyPersonList = productBugList.get(j).getDutyPersonList();
							if (dutyPersonList != null && dutyPersonList.size() > 0) {
								for (int k = 0; k < dutyPersonList.size(); k++) {
									JSONObject dutyPerson = new JSONObject();
									dutyPerson.put("StaffID", dutyPersonList
											.get(k).getStaffId());
									dutyPerson.put("UserID", dutyPersonList
											.get(k).getUserId());
									dutyPerson.put("UserCode", dutyPersonList
											.get(k).getUserCode());
									dutyPerson.put("UJobsID", dutyPersonList
											.get(k).getJobsId());
									dutyPerson.put("StaffStatus",
											dutyPersonList.get(k)
													.getStaffStatus());
									dutyPerson.put("SJobsID", dutyPersonList
											.get(k).getsJobsId());
									DefectResponsibles.put(dutyPerson);
								}
								jsonObject2.put("DefectResponsibles",
										DefectResponsibles);
							}
							// 漏检追责人
							JSONArray missingDefectDutyPersonArray = new JSONArray();
							// Missed responsibles are sent the same way under
							// DefectMissedResponsibles.
							List<DutyPerson> missingDefectDutyPersonList = productBugList.get(j).getMissingDefectDutyPersonList();
							if (missingDefectDutyPersonList != null
									&& missingDefectDutyPersonList.size() > 0) {
								for (int m = 0; m < missingDefectDutyPersonList
										.size(); m++) {
									JSONObject missingdefectdutyPerson = new JSONObject();
									missingdefectdutyPerson.put("StaffID",
											missingDefectDutyPersonList.get(m)
													.getStaffId());
									missingdefectdutyPerson.put("UserID",
											missingDefectDutyPersonList.get(m)
													.getUserId());
									missingdefectdutyPerson.put("UserCode",
											missingDefectDutyPersonList.get(m)
													.getUserCode());
									missingdefectdutyPerson.put("UJobsID",
											missingDefectDutyPersonList.get(m)
													.getJobsId());
									missingdefectdutyPerson.put("SJobsID",
											missingDefectDutyPersonList.get(m)
													.getsJobsId());
									missingdefectdutyPerson.put("StaffStatus",
											missingDefectDutyPersonList.get(m)
													.getStaffStatus());
									missingDefectDutyPersonArray
											.put(missingdefectdutyPerson);
								}
								jsonObject2.put("DefectMissedResponsibles",
										missingDefectDutyPersonArray);
							}

							JSONArray DefectImages = new JSONArray();
							List<ImagePath> imgPathList = productBugList.get(j).getDefectImgPath();
							if (imgPathList != null && imgPathList.size() > 0) {
								for (int m = 0; m < imgPathList.size(); m++) {
									String imagePath = imgPathList.get(m).getLocalPath();
									// 上传图片
									File file = new File(imagePath);
									if (file.exists() && file.length() > 0
											&& ViewUtil.compressImage(imagePath).length() > 0) {
										WebClient client = new WebClient();
										String json = client
												.uploadStream(
														imagePath,
														new StringBuilder()
																.append("http://")
																.append(ServerAddress_ip)
																.append(":")
																.append(ServerAddress_duankou)
																.append(Constants.serverAction)
																.append("/SaveImg")
																.toString(),
														CheckCollectAddActivity.this);
										if (json == null) {
											Message m3 = new Message();
											Bundle b = new Bundle();
											b.putString("message", "附件上传失败");
											m3.what = 0;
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
										String imgpath = js.optString("Result");
										if (imgpath != null) {
											JSONObject Path = new JSONObject();
											Path.put("ImagePath", imgpath);
											DefectImages.put(m, Path);
										}
									}
								}
								if (DefectImages != null
										&& DefectImages.length() > 0) {
									jsonObject2.put("DefectImages",
											DefectImages);
								}
							}
							productionDefects.put(jsonObject2);
						}
						productionData.put("ProductionDefects",
								productionDefects);
					}
					productionDataEntitys.put(productionData);
					jsonObject.put("productionDataEntitys", productionDataEntitys);
					WebClient client = new WebClient();
					String result = client.doPost(new StringBuilder()
							.append("http://").append(ServerAddress_ip)
							.append(":").append(ServerAddress_duankou)
							.append(Constants.SAVE_CHECK_INFO).toString(),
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
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m3.what = 0;
					m3.setData(b);
					saveValidHandler.sendMessage(m3);
				} catch (Exception e) {
					e.printStackTrace();
					Message m3 = new Message();
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m3.what = 0;
					m3.setData(b);
					saveValidHandler.sendMessage(m3);
				}
			}
		}
	}

	/**
	 * 校验生产工号
	 * 
	 */
	private class UserRunnable implements Runnable {

		JSONObject jsonObject;

		public UserRunnable(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		@Override
		public void run() {
			Message message = new Message();
			client = new WebClient();
			try {
				Bundle b = new Bundle();
				String result = client.doPost(
						"http://" + ServerAddress_ip + ":"
								+ ServerAddress_duankou
								+ Constants.PRODUCER_NO_VALID,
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

	private static class SaveValidHandler extends Handler {

		private final WeakReference mActivity;

		public SaveValidHandler(CheckCollectAddActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final CheckCollectAddActivity activity = (CheckCollectAddActivity) mActivity.get();
			String msg1;
			String msg2;
			String msg3;
			String msg4;
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				msg1 = msg.getData().getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(), msg1,
						2000);
				activity.save.setEnabled(true);
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				msg2 = msg.getData().getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(), msg2,
						2000);
				activity.loctxt.setFocusable(true);
				activity.loctxt.requestFocus();
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				msg3 = msg.getData().getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(), msg3,
						2000);
				activity.bugnotxt.setFocusable(true);
				activity.bugnotxt.requestFocus();
				break;
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				msg4 = msg.getData().getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(), msg4,
						2000);
				break;
			default:
				break;
			}
		}
	}



}
