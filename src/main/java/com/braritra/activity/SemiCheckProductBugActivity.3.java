package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.braritra.model.DefectDeduction;
import com.braritra.model.DefectFines;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.ImagePath;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.WorkType;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.AdvancedAutoCompleteTextView;
import com.braritra.widget.ImageGridView;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for recording a product defect or editing one from a passed-in list. The "modeltype" and
 * "operationFlag" extras choose which fields, buttons and background load apply.
 */
public class SemiCheckProductBugActivity extends Activity {

	private Context mContext;
	private LinearLayout buglay; // 缺陷商品

	private LinearLayout bugnamelay; // 缺陷名称布局
	private LinearLayout bugnoLay; // 缺陷编号布局
	private LinearLayout buglocLay; // 缺陷位置布局
	private EditText bugno; // 缺陷编号文本框
	private EditText bugname; // 缺陷名称文本框
	private AdvancedAutoCompleteTextView missingdefectworkno;
	private Spinner bugProcedure; // 制程下拉列表

	private Spinner worktype; // 工种
	private Spinner defectfinespinner; // 缺陷罚金
	private Spinner defectDeductionSpinner; // 缺陷扣款

	private LinearLayout workerLay; // 工人姓名布局
	private LinearLayout worknoLay; // 工号布局
	private LinearLayout worktypeLay; // 工种布局
	private LinearLayout procedureLay; // 缺陷制程布局
	private Button sendbtn, checkCollectBtn;
	private TextView workername;
	private EditText missingDefectWorker;
	private EditText worknoauto; // 工号文本框
	private EditText bugloc; // 缺陷位置文本框
	private ImageGridView gridView; // 缺陷图片
	private View mRootView;

	private TextView title, back;
	private ImageButton backbtn;
	private String productBug_userCode;
	private String password, sessionkey;
	private HandlerThread thread;
	private Handler mHandler;
	private ImageView btnselectWorker, btnselectMissingDefectWorker, bugProductCheck;

	private LinearLayout missingDefectWorkNoLay,
			missingDefectDutyPersonLay, specialDefectLay, defectFinesLay,
			defectDeductionLay;
	private int defectId;

	private Button addBtn;
	private SharedPreferences preferences;

	private String ServerAddress_ip;
	private String ServerAddress_duankou;

	private List<WorkType> worktypeList;
	private String accountCode;
	private int procedureflag;
	private DefectLocation dl;
	private int modeltype;
	private List<ImagePath> imagepathList;

	private int procId;
	private int nodeType;
	private String productionCode;
	private String productionId;
	private String barcode;

	private Button modifyBtn;
	private String operationFlag, repairFlag;
	private int position;
	public List<ProductDefectInfo> productBugLocalList;
	private List<ProductDefectInfo> productDefectList;
	private DefectNo defectNo;
	private DefectFines updateDefectFines;
	private List<ImagePath> updateImagePathList;
	private ProductDefectInfo defectInfo;
	private boolean defectnovalid;
	private boolean defectlocationvalid;

	private ImageView specialDefectImg;// 特殊缺陷选中

	private LinearLayout llDefectFines;// 缺陷罚金布局
	private LinearLayout llDefectDeduction;// 缺陷扣款布局
	private LinearLayout llSpecialDefect;// 特殊缺陷布局
	private LinearLayout llBugImg; // 缺陷图片布局

	private DefectDeduction defectDeduction;
	private Runnable defectFinesRunnable;
	private Runnable responsibilityProcedureRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_bug);

		imagepathList = new ArrayList<ImagePath>();
		mContext = SemiCheckProductBugActivity.this;
		// Every missing key reads back as an empty string, so later code gets "" rather than null
		// for server address and credentials.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou",
				"");

		accountCode = preferences.getString("AccountCode", "");
		productBug_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		// 初始化控件
		this.initView();

		productBugLocalList = new ArrayList<ProductDefectInfo>();

		title.setText("记录缺陷");

		// Starts disabled whatever the mode; nothing in onCreate turns it back on.
		btnselectWorker.setEnabled(false);
		worktypeList = new ArrayList<WorkType>();

		// Without extras no branch below runs and modeltype and nodeType stay 0.
		Bundle bugBundle = this.getIntent().getExtras();
		if (bugBundle != null) {
			operationFlag = bugBundle.getString("operationFlag");
			defectNo = (DefectNo) bugBundle.getSerializable("defectNo");
			if (defectNo != null) {
				defectId = defectNo.getDefectId();
			}
			productDefectList = (List<ProductDefectInfo>) bugBundle
					.getSerializable("productBugList");
			repairFlag = bugBundle.getString("repairFlag");
			dl = (DefectLocation) bugBundle.getSerializable("defectLocation");

			productionId = bugBundle.getString("out_goodsID");
			productionCode = bugBundle.getString("out_goodsCode");
			procId = bugBundle.getInt("proId");
			nodeType = bugBundle.getInt("nodeType");
			barcode = bugBundle.getString("barCode");

			// modeltype为-1或-3时，不显示缺陷编号、缺陷名称、缺陷位置等控件
			modeltype = bugBundle.getInt("modeltype");
			if (modeltype == 0 || modeltype == -2) {
				worknoauto.setEnabled(false);
			}
			// operationFlag is compared only with "add" and "modify"; any other value keeps the
			// default layout and starts no background work.
			if ((modeltype == 0 || modeltype == -2)
					&& operationFlag.equals("add")) {
				// Only one add branch can match a given modeltype, so at most one of these threads
				// is created per launch.
				thread = new HandlerThread("defectFinesThread",
						Thread.NORM_PRIORITY);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				mHandler.post(defectFinesRunnable);
			}
			if ((modeltype == -1 || modeltype == -3)
					&& operationFlag.equals("add")) {
				buglay.setVisibility(View.GONE);
				procedureflag = 1;
				bugnoLay.setVisibility(View.GONE);
				bugnamelay.setVisibility(View.GONE);
				buglocLay.setVisibility(View.GONE);
				addBtn.setVisibility(View.GONE);
				sendbtn.setVisibility(View.GONE);
				checkCollectBtn.setVisibility(View.VISIBLE);
				// The progress dialog is shown before the post, so it is already up when the
				// background work starts.
				ProcessDialogUtils.showProcessDialog(this);
				// 请求责任制程信息
				thread = new HandlerThread("responsibilityProcedureThread",
						Thread.NORM_PRIORITY);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				mHandler.post(responsibilityProcedureRunnable);

			}
			// In modify mode the list is copied without the edited entry, so the edited entry is
			// not duplicated alongside the working copy. position must be a valid index into
			// productDefectList.
			if ((modeltype == -1 || modeltype == -3)
					&& operationFlag.equals("modify")) {
				position = bugBundle.getInt("position");
				modifyBtn.setVisibility(View.VISIBLE);
				checkCollectBtn.setVisibility(View.GONE);
				buglay.setVisibility(View.GONE);
				addBtn.setVisibility(View.GONE);
				sendbtn.setVisibility(View.GONE);
				bugnoLay.setVisibility(View.GONE);
				bugnamelay.setVisibility(View.GONE);
				buglocLay.setVisibility(View.GONE);
				if (productDefectList != null && productDefectList.size() > 0) {
					productBugLocalList.addAll(productDefectList);
					productBugLocalList.remove(position); // 编辑时缺陷列表移除选中的此项
					// This reads from productDefectList, not the local copy. After the remove, the
					// copy's indices have shifted. For example, with 3 entries and position 1, the
					// copy holds the original entries 0 and 2.
					defectInfo = productDefectList.get(position);
					if (defectInfo != null) {
						defectNo = defectInfo.getDefectNo();
						if (defectNo != null) {
							defectId = defectNo.getDefectId();
						}
						dl = defectInfo.getDefectLocation();
						defectDeduction = defectInfo.getDefectDeduction();
						updateDefectFines = defectInfo.getDefectFines();
						updateImagePathList = defectInfo.getDefectImgPath();
						// Existing images are preloaded so the edit starts from the saved set.
						imagepathList.addAll(updateImagePathList);
						thread = new HandlerThread("updateThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						ProcessDialogUtils.showProcessDialog(SemiCheckProductBugActivity.this);
						UpdateRunnable updateRunnable = new UpdateRunnable();
						mHandler.post(updateRunnable);

					}
				}
			}

			// Same steps as the -1 / -3 modify branch. The difference is that this branch keeps
			// the defect number, name and location rows visible and marks which of them already
			// have values.
			if ((modeltype == 0 || modeltype == -2)
					&& operationFlag.equals("modify")) {
				position = bugBundle.getInt("position");
				checkCollectBtn.setVisibility(View.GONE);
				sendbtn.setVisibility(View.GONE);
				addBtn.setVisibility(View.GONE);
				modifyBtn.setVisibility(View.VISIBLE);
				if (productDefectList != null && productDefectList.size() > 0) {
					productBugLocalList.addAll(productDefectList);
					productBugLocalList.remove(position); // 编辑时缺陷列表移除选中的此项
					defectInfo = productDefectList.get(position);
					if (defectInfo != null) {
						defectNo = defectInfo.getDefectNo();
						if (defectNo != null) {
							defectId = defectNo.getDefectId();
						}
						dl = defectInfo.getDefectLocation();
						if (defectNo != null) {
							// These flags are set only on this path. In every other mode they stay
							// false.
							defectnovalid = true;
						}
						if (dl != null) {
							defectlocationvalid = true;
						}
						updateDefectFines = defectInfo.getDefectFines();
						updateImagePathList = defectInfo.getDefectImgPath();
						imagepathList.addAll(updateImagePathList);
						thread = new HandlerThread("updateThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						ProcessDialogUtils.showProcessDialog(SemiCheckProductBugActivity.this);
						UpdateRunnable updateRunnable = new UpdateRunnable();
						mHandler.post(updateRunnable);
					}
				}
			}
		}
		// 向sd卡拷贝文件
		copyToSD(this);
		// 注册所有监听器
		AllListeners();
		// Applied last so that it overrides any visibility set by the mode branches above.
		// nodeType is 0 when the extra is missing.
		if (nodeType == 1) {
			procedureLay.setVisibility(View.GONE);
			worknoLay.setVisibility(View.GONE);
			worktypeLay.setVisibility(View.GONE);
			workerLay.setVisibility(View.GONE);
			defectFinesLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds views only. Visibility is decided later in onCreate, and onCreate must not touch a
	 * view before this call.
	 */
	private void initView() {

		checkCollectBtn = (Button) findViewById(R.id.checkCollectBtn);
		bugnamelay = (LinearLayout) findViewById(R.id.bugnamelay);
		bugnoLay = (LinearLayout) findViewById(R.id.bugnolay);
		buglocLay = (LinearLayout) findViewById(R.id.loclay);

		title = (TextView) findViewById(R.id.title);
		backbtn = (ImageButton) findViewById(R.id.left_img);

		buglay = (LinearLayout) findViewById(R.id.bugproductlay);
		mRootView = findViewById(R.id.rootView);

		btnselectWorker = (ImageView) findViewById(R.id.btnselectWorker);
		btnselectMissingDefectWorker = (ImageView) findViewById(R.id.missingdefectbtnselectWorker);
		bugProductCheck = (ImageView) findViewById(R.id.bugproductcheck);
		sendbtn = (Button) findViewById(R.id.sendbtn);
		bugno = (EditText) findViewById(R.id.bugnotxt);
		bugname = (EditText) findViewById(R.id.bugnametxt);

		bugloc = (EditText) findViewById(R.id.loctxt);

		bugProcedure = (Spinner) findViewById(R.id.proceduretxt);

		worknoauto = (EditText) findViewById(R.id.worknotxt);
		worktype = (Spinner) findViewById(R.id.worktypetxt);
		workername = (TextView) findViewById(R.id.workernametxt);

		// The scrolling movement method lets a long worker name be scrolled by touch. The marquee
		// scrolls the name at most 6 times, and only while the view is selected.
		workername.setMovementMethod(ScrollingMovementMethod.getInstance());
		workername.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		workername.setMarqueeRepeatLimit(6);

		// This replaces the grid's XML layout params with wrap-content centred ones. The gravity
		// applies only because the grid sits inside a LinearLayout.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		gridView = (ImageGridView) findViewById(R.id.bugimg);
		gridView.setLayoutParams(lp);

		addBtn = (Button) findViewById(R.id.continueAddBtn);

		missingdefectworkno = (AdvancedAutoCompleteTextView) findViewById(R.id.missingdefectworknotxt);
		missingDefectWorker = (EditText) findViewById(R.id.missingdefectworkernametxt);
		defectfinespinner = (Spinner) findViewById(R.id.defectfinetxt);
		defectDeductionSpinner = (Spinner) findViewById(R.id.defectdeductionspinner);
		missingDefectWorkNoLay = (LinearLayout) findViewById(R.id.missingdefectworknolay);
		missingDefectDutyPersonLay = (LinearLayout) findViewById(R.id.missingdefectworkernamelay);
		procedureLay = (LinearLayout) findViewById(R.id.procedurelay);
		worknoLay = (LinearLayout) findViewById(R.id.worknolay);
		worktypeLay = (LinearLayout) findViewById(R.id.worktypelay);
		workerLay = (LinearLayout) findViewById(R.id.workernamelay);
		back = (TextView) findViewById(R.id.back);
		modifyBtn = (Button) findViewById(R.id.modifybtn);
		defectFinesLay = (LinearLayout) findViewById(R.id.defectfinelay);
		specialDefectLay = (LinearLayout) findViewById(R.id.specialdefectlay);
		defectDeductionLay = (LinearLayout) findViewById(R.id.defectdeductionlay);
		specialDefectImg = (ImageView) findViewById(R.id.specialdefectcheck);

		// These look up the same ids as defectFinesLay, defectDeductionLay and specialDefectLay,
		// so each pair of fields points at one view. Hiding through either field hides both.
		llDefectFines = (LinearLayout) findViewById(R.id.defectfinelay);
		llDefectDeduction = (LinearLayout) findViewById(R.id.defectdeductionlay);
		llSpecialDefect = (LinearLayout) findViewById(R.id.specialdefectlay);
		llBugImg = (LinearLayout) findViewById(R.id.llBugImg);

		// 先设置不可见
		llDefectFines.setVisibility(View.GONE);
		llDefectDeduction.setVisibility(View.GONE);
		llSpecialDefect.setVisibility(View.GONE);
		llBugImg.setVisibility(View.GONE);

	}
}
