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

public class RecordProductDefectActivity extends Activity {

	/**
	 * Stays 0 unless a DefectNo arrives in the extras or in the edited record.
	 */
	private int defectId;
	private String barcode;
	// controls
	private EditText missingDefectWorker;
	private AdvancedAutoCompleteTextView missingdefectworkno;
	private EditText bugname;
	private EditText bugloc;
	private EditText bugno;
	private EditText worknoauto;
	private Spinner bugProcedure;
	private Spinner worktype;
	private TextView workername;
	private Spinner defectfinespinner;
	private Spinner defectDeductionSpinner;
	private Button addBtn;
	private Button sendbtn;
	private Button checkCollectBtn;
	private Button modifyBtn;
	private int nodeType;
	private String repairFlag;
	private String accountCode;
	private String productBug_userCode;
	private String password;
	private String sessionkey;
	private ProductDefectInfo defectInfo;
	private DefectNo defectNo;
	private DefectLocation dl;
	private LinearLayout procedureLay;
	private LinearLayout worknoLay;
	private LinearLayout worktypeLay;
	private LinearLayout workerLay;
	private LinearLayout defectFinesLay; // 缺陷罚款行
	private LinearLayout specialDefectLay;
	private LinearLayout defectDeductionLay; // 缺陷扣款行
	private LinearLayout buglay;
	private LinearLayout bugnoLay;
	private LinearLayout bugnamelay;
	private LinearLayout buglocLay;
	private LinearLayout missingDefectWorkNoLay;
	private LinearLayout missingDefectDutyPersonLay;
	private TextView back;
	private ImageButton backbtn;
	private TextView title;
	private ImageGridView gridView;
	private View mRootView;// 整个布局
	private ImageView bugProductCheck;
	private ImageView specialDefectImg;
	private ImageView btnselectWorker;
	private ImageView btnselectMissingDefectWorker;
	// data
	private List<ProductDefectInfo> productDefectList;
	public List<ProductDefectInfo> productBugLocalList;
	private List<WorkType> worktypeList;
	private List<ImagePath> imagepathList; // 图片
	private int procId;
	private int modeltype;
	private String productionId;
	private String productionCode;
	private boolean defectnovalid;
	private boolean defectlocationvalid;
	/**
	 * 1 marks the add path for defects without a barcode, and 0 covers every other path.
	 */
	private int procedureflag; // 记录哪个环节缺陷 区分结果扣款和扣款范围
	private String operationFlag;
	/**
	 * Index of the edited entry in productBugList. It is used only in modify mode.
	 */
	private int position;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private SharedPreferences preferences;
	private Context mContext;
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Images of the record being modified. They are copied into imagepathList, which also collects
	 * new images.
	 */
	private List<ImagePath> updateImagePathList;
	private DefectFines updateDefectFines;
	private DefectDeduction defectDeduction;
	private Runnable defectFinesRunnable;
	private Runnable responsibilityProcedureRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_bug);
		imagepathList = new ArrayList<ImagePath>();
		mContext = this;
		preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);

		// Missing preference keys come back as empty strings, not null.
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		productBug_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		// initView must run before any use of the views below, including the title and the
		// mode-dependent visibility changes.
		initView();
		productBugLocalList = new ArrayList<ProductDefectInfo>();
		title.setText("记录缺陷");
		// Worker selection starts disabled in every mode.
		btnselectWorker.setEnabled(false);
		worktypeList = new ArrayList<WorkType>();

		Bundle bugBundle = this.getIntent().getExtras();

		// Without extras, no mode branch runs. operationFlag stays null, and modeltype and
		// nodeType stay 0.
		if (bugBundle != null) {

			// 判断是新增还是修改

			operationFlag = bugBundle.getString("operationFlag");
			// 拿到原始的bug对象
			defectNo = (DefectNo) bugBundle.getSerializable("defectNo");
			// defectId stays 0 when no DefectNo is passed.
			if (defectNo != null)
				defectId = defectNo.getDefectId();
			productDefectList = (List<ProductDefectInfo>) bugBundle
					.getSerializable("productBugList");
			// 返修检验走的哪个逻辑;
			repairFlag = bugBundle.getString("repairFlag");

			// 记录坐标
			dl = (DefectLocation) bugBundle.getSerializable("defectLocation");

			// 生产编码
			productionId = bugBundle.getString("out_goodsID");
			productionCode = bugBundle.getString("out_goodsCode");

			// 进度逻辑id
			procId = bugBundle.getInt("proId");

			// 节点类型
			nodeType = bugBundle.getInt("nodeType");

			// 获取条码 需要
			barcode = bugBundle.getString("barCode");

			// Bundle.getInt returns 0 for a missing key, so an Intent without "modeltype" behaves
			// like the barcode mode 0.
			modeltype = bugBundle.getInt("modeltype");// -2 没有责任环节和责任验收员
														// 0：可以缺陷条码而已 -1
														// 无条码也可编码缺陷。

			if (modeltype == 0 || modeltype == -2) {
				worknoauto.setEnabled(false);
			}

			// The fines lookup runs on its own HandlerThread, because a Handler built on that
			// looper runs posted work off the UI thread.
			if ((modeltype == 0 || modeltype == -2)
					&& operationFlag.equals("add")) {
				// 有条码新增缺陷走这里
				thread = null;
				thread = new HandlerThread("defectFinesThread",
						Thread.NORM_PRIORITY);
				thread.start();
				mHandler = null;
				mHandler = new Handler(thread.getLooper());
				mHandler.post(defectFinesRunnable);
			}

			if (modeltype == -1 && operationFlag.equals("add")) {
				buglay.setVisibility(View.GONE);

				specialDefectLay.setVisibility(View.VISIBLE);
				defectDeductionLay.setVisibility(View.VISIBLE);
				// Only the -1 add path sets procedureflag to 1. The other paths keep 0, which
				// separates result deduction from deduction range.
				procedureflag = 1;
				bugnoLay.setVisibility(View.GONE);
				bugnamelay.setVisibility(View.GONE);
				buglocLay.setVisibility(View.GONE);
				addBtn.setVisibility(View.GONE);
				sendbtn.setVisibility(View.GONE);
				checkCollectBtn.setVisibility(View.VISIBLE);

				ProcessDialogUtils.showProcessDialog(this);

				// 获取缺陷责任环节和责任验收员
				thread = null;
				// Same pattern as the fines thread. The progress dialog is shown first, so the
				// user sees it while the responsibility procedure and inspector are fetched.
				thread = new HandlerThread("responsibilityProcedureThread",
						Thread.NORM_PRIORITY);
				thread.start();
				mHandler = null;
				mHandler = new Handler(thread.getLooper());
				mHandler.post(responsibilityProcedureRunnable);

			}

			// Modify for defects without a barcode swaps the add, send and collect buttons for the
			// modify button. It shows the special defect and deduction rows instead of the number,
			// name and location rows.
			if (modeltype == -1 && operationFlag.equals("modify")) {// 修改无条码存在缺陷
				position = bugBundle.getInt("position");
				modifyBtn.setVisibility(View.VISIBLE);
				checkCollectBtn.setVisibility(View.GONE);
				buglay.setVisibility(View.GONE);
				addBtn.setVisibility(View.GONE);
				sendbtn.setVisibility(View.GONE);
				bugnoLay.setVisibility(View.GONE);
				bugnamelay.setVisibility(View.GONE);
				buglocLay.setVisibility(View.GONE);
				specialDefectLay.setVisibility(View.VISIBLE);
				defectDeductionLay.setVisibility(View.VISIBLE);
				// In both modify branches, "position" must index productDefectList. The local list
				// gets every entry except the one being edited: with 3 entries and position 1, it
				// holds entries 0 and 2. defectInfo is read from the source list, which still has
				// it.
				if (productDefectList != null && productDefectList.size() > 0) {
					productBugLocalList.addAll(productDefectList);
					// 修改我们给删掉
					productBugLocalList.remove(position);
					// 需要放进去验证的
					defectInfo = productDefectList.get(position);
					if (defectInfo != null) {
						defectNo = defectInfo.getDefectNo();
						if (defectNo != null)
							defectId = defectNo.getDefectId();
						dl = defectInfo.getDefectLocation();
						defectDeduction = defectInfo.getDefectDeduction();

						updateDefectFines = defectInfo.getDefectFines();
						updateImagePathList = defectInfo.getDefectImgPath();
						// updateImagePathList must be non-null here, since ArrayList.addAll throws
						// on a null collection.
						imagepathList.addAll(updateImagePathList);

						// The edited record is reloaded on a background looper. The dialog goes up
						// before the post, so it is visible before the runnable can start.
						thread = null;
						thread = new HandlerThread("updateThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());

						ProcessDialogUtils.showProcessDialog(this);

						UpdateRunnable updateRunnable = new UpdateRunnable();
						mHandler.post(updateRunnable);
					}
				}

			} else if ((modeltype == 0 || modeltype == -2)
					&& operationFlag.equals("modify")) {// 有编码的修改
				position = bugBundle.getInt("position");
				checkCollectBtn.setVisibility(View.GONE);
				// 底部三个button隐藏改为
				sendbtn.setVisibility(View.GONE);
				addBtn.setVisibility(View.GONE);
				modifyBtn.setVisibility(View.VISIBLE);

				if (productDefectList != null && productDefectList.size() > 0) {
					productBugLocalList.addAll(productDefectList);
					// 修改我们给删掉
					productBugLocalList.remove(position);
					// 需要放进去验证的
					defectInfo = productDefectList.get(position);
					if (defectInfo != null) {
						defectNo = defectInfo.getDefectNo();
						if (defectNo != null)
							defectId = defectNo.getDefectId();
						dl = defectInfo.getDefectLocation();

						// In the barcode modify path, a stored number or location counts as
						// already valid. The -1 modify branch leaves both flags false.
						if (defectNo != null)
							defectnovalid = true;
						if (dl != null)
							defectlocationvalid = true;

						updateDefectFines = defectInfo.getDefectFines();
						updateImagePathList = defectInfo.getDefectImgPath();
						imagepathList.addAll(updateImagePathList);

						thread = null;
						thread = new HandlerThread("updateThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());

						ProcessDialogUtils.showProcessDialog(this);

						UpdateRunnable updateRunnable = new UpdateRunnable();
						mHandler.post(updateRunnable);

					}
				}

			}

		}

		// Listeners are attached only after the extras have set the mode fields and row
		// visibility.
		AllListeners();
	
		// 首件检验 只记录缺陷 不记录工序
		if (nodeType == 1) {
			procedureLay.setVisibility(View.GONE);
			worknoLay.setVisibility(View.GONE);
			worktypeLay.setVisibility(View.GONE);
			workerLay.setVisibility(View.GONE);
			defectFinesLay.setVisibility(View.GONE);
		} 

	}

	/**
	 * Binds every view field from activity_product_bug. Any id absent from that layout leaves its
	 * field null.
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
		workername.setMovementMethod(ScrollingMovementMethod.getInstance()); // 设置可以滚动
		workername.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		workername.setMarqueeRepeatLimit(6);// 设置循环滚动六次

		// The image grid is centered at its content size and stays hidden until something makes it
		// visible.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		gridView = (ImageGridView) findViewById(R.id.bugimg);
		gridView.setLayoutParams(lp);
		gridView.setVisibility(View.GONE);

		addBtn = (Button) findViewById(R.id.continueAddBtn);
		missingdefectworkno = (AdvancedAutoCompleteTextView) findViewById(R.id.missingdefectworknotxt); // 缺陷工号
		missingDefectWorker = (EditText) findViewById(R.id.missingdefectworkernametxt); // 缺陷责任人姓名
		defectfinespinner = (Spinner) findViewById(R.id.defectfinetxt); // 罚款条件
																		// 下拉框
		defectDeductionSpinner = (Spinner) findViewById(R.id.defectdeductionspinner);
		missingDefectWorkNoLay = (LinearLayout) findViewById(R.id.missingdefectworknolay); // 缺陷工号
																							// 布局
		missingDefectDutyPersonLay = (LinearLayout) findViewById(R.id.missingdefectworkernamelay); // 缺陷责任人姓名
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
	}

}
