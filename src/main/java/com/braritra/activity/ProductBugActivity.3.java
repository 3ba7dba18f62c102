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
 * Records a new product defect or edits an existing one. modeltype 0/-2 are normal defects and
 * -1/-3 are special defects with deductions; operationFlag decides between add and modify.
 */
public class ProductBugActivity extends Activity {
	private LinearLayout bugnamelay, bugnoLay, buglocLay;
	private String operationFlag; //操作标识：add新建，modify修改
	private Button sendbtn, addBtn, modifyBtn;
	private Button checkCollectBtn;
	private Spinner defectfinespinner;//缺陷罚金的下拉框
	private Spinner defectDeductionSpinner;//缺陷扣款的下拉框
	private LinearLayout buglay;
	private HandlerThread thread;
	private ImageView btnselectWorker, bugProductCheck, btnselectMissingDefectWorker;//选择责任人的按钮
	private ImageView specialDefectImg;//特殊缺陷、扣款的勾选框
	private Handler mHandler;
	private EditText bugno, bugname, bugloc, worknoauto, missingDefectWorker;
	private TextView workername, title, back;
	private Spinner worktype, bugProcedure;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String accountCode;
	private String productBug_userCode;
	private String password;
	private String sessionkey;
	private Context mContext;
	private String productionId;//产品ID
	private String productionCode;//产品编号
	private String barcode;//产品条码
	private int procId;//工序ID
	private int defectId;
	private String repairFlag;
	
	private boolean defectlocationvalid;//缺陷部位是否有效
	private boolean defectnovalid;//缺陷编号是否有效
	
	private AdvancedAutoCompleteTextView missingdefectworkno;
	private int nodeType;
	private int modeltype;
	private ImageGridView gridView;//图片显示控件
	
	private DefectNo defectNo;
	private List<WorkType> worktypeList;
	private LinearLayout procedureLay,missingDefectWorkNoLay, missingDefectDutyPersonLay;
	private LinearLayout workerLay, worknoLay, worktypeLay;
	private LinearLayout defectFinesLay, specialDefectLay, defectDeductionLay;//特殊缺陷、扣款
	private List<ProductDefectInfo> productDefectList ;
	public List<ProductDefectInfo> productBugLocalList;
	private View mRootView;
	private List<ImagePath> imagepathList;
	private  DefectLocation dl ;//缺陷部位
	private int procedureflag;
	private int position;
	private ProductDefectInfo defectInfo;//保存选中的缺陷记录
	private DefectFines updateDefectFines;//更新缺陷小票时保存缺陷罚金
	private DefectDeduction defectDeduction;//缺陷扣款
	private List<ImagePath> updateImagePathList;
	private String recyclingFlag;
	private Runnable defectFinesRunnable;
	private Runnable responsibilityProcedureRunnable;
	private ImageButton backbtn;
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_bug);
		imagepathList = new ArrayList<ImagePath>();
		mContext = this;
		// Server address and user credentials come from the "user" preferences; any missing key
		// yields an empty string.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");

		//获取属于用户的基本信息
		accountCode = preferences.getString("AccountCode", "");
		productBug_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
	
		// Must run before any view field is used below; until then they are all null.
		initView();
		productBugLocalList = new ArrayList<ProductDefectInfo>();

		title.setText("记录缺陷");
		// The worker picker stays disabled until the listeners enable it.
		btnselectWorker.setEnabled(false);
		worktypeList = new ArrayList<WorkType>();
		Bundle bugBundle = this.getIntent().getExtras();
		if (bugBundle != null) {
			operationFlag = bugBundle.getString("operationFlag");
			defectNo = (DefectNo) bugBundle.getSerializable("defectNo");
			if (defectNo != null) {
				defectId = defectNo.getDefectId();
			}
			productDefectList = (List<ProductDefectInfo>) bugBundle.getSerializable("productBugList");
			repairFlag = bugBundle.getString("repairFlag");
			dl = (DefectLocation) bugBundle.getSerializable("defectLocation");
			productionId = bugBundle.getString("out_goodsID");
			productionCode = bugBundle.getString("out_goodsCode");
			procId = bugBundle.getInt("proId");
			nodeType = bugBundle.getInt("nodeType");
			barcode = bugBundle.getString("barCode");
			recyclingFlag = bugBundle.getString("recyclingFlag");
			// getInt returns 0 when the key is absent, so a missing modeltype falls into the
			// normal-defect (0/-2) branches, and a missing nodeType is treated as 0.
			modeltype = bugBundle.getInt("modeltype");
			// In normal-defect modes the work number cannot be typed.
			if(modeltype==0 || modeltype==-2) {
				worknoauto.setEnabled(false);
			}

			// The four modeltype/operationFlag branches are mutually exclusive, so at most one
			// background HandlerThread is started per launch.
			if((modeltype==0 || modeltype==-2) && operationFlag.equals("add")){
				thread = null;
				thread = new HandlerThread("defectFinesThread",5);
				thread.start();
				mHandler = null;
				mHandler = new Handler(thread.getLooper());
				mHandler.post(defectFinesRunnable);
			}
			// Special-defect/deduction add mode: the normal defect rows and send/continue buttons
			// are hidden, and only the collect-check button remains.
			if((modeltype==-1 || modeltype==-3) && operationFlag.equals("add")) {
				buglay.setVisibility(View.GONE);
				specialDefectLay.setVisibility(View.VISIBLE);
				defectDeductionLay.setVisibility(View.VISIBLE);
				procedureflag = 1;
				bugnoLay.setVisibility(View.GONE);
				bugnamelay.setVisibility(View.GONE);
				buglocLay.setVisibility(View.GONE);
				addBtn.setVisibility(View.GONE);
				sendbtn.setVisibility(View.GONE);
				checkCollectBtn.setVisibility(View.VISIBLE);
				ProcessDialogUtils.showProcessDialog(this);
				thread = null;
				thread = new HandlerThread("responsibilityProcedureThread", 5);
				thread.start();
				mHandler = null;
				mHandler = new Handler(thread.getLooper());
				mHandler.post(responsibilityProcedureRunnable);
			}
			// Special-defect modify mode: same rows hidden as in add mode, but modify replaces the
			// collect-check button.
			if((modeltype==-1 || modeltype==-3) && operationFlag.equals("modify")){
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
				if(productDefectList != null && productDefectList.size()>0) {
					productBugLocalList.addAll(productDefectList);
					// remove(int) drops by index, so the local list keeps every other record and
					// leaves out the one being edited; position must be a valid index into
					// productDefectList.
					productBugLocalList.remove(position);
					// Reads from productDefectList rather than the local copy, because the local
					// copy no longer holds this entry at that index.
					defectInfo = productDefectList.get(position);
					if(defectInfo != null) {
						defectNo = defectInfo.getDefectNo();
						if(defectNo !=null){
							defectId= defectNo.getDefectId();
						}
						dl = defectInfo.getDefectLocation();
						defectDeduction = defectInfo.getDefectDeduction();
						updateDefectFines = defectInfo.getDefectFines();
						updateImagePathList = defectInfo.getDefectImgPath();
						// Starts the image list with the record's existing pictures, so the grid
						// shows them while editing.
						imagepathList.addAll(updateImagePathList);

						thread = null;
						thread = new HandlerThread("updateThread", 5);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						// The progress dialog is shown before the load is posted, so it is already
						// up while the background thread fetches the record's data.
						ProcessDialogUtils.showProcessDialog(this);
						UpdateRunnable updateRunnable = new UpdateRunnable();
						mHandler.post(updateRunnable);
					}
				}
			}
//普通缺陷登记
			if( (modeltype==0 || modeltype==-2)  && operationFlag.equals("modify")){


				position = bugBundle.getInt("position"); //缺陷在productDefectList中的位置编号
				checkCollectBtn.setVisibility(View.GONE);
				sendbtn.setVisibility(View.GONE);
				addBtn.setVisibility(View.GONE);
				modifyBtn.setVisibility(View.VISIBLE);
				if (productDefectList != null && productDefectList.size() > 0) {
					productBugLocalList.addAll(productDefectList);
					// Same as the special-defect branch: the local list excludes the edited
					// record, and the record itself is read from the original list below.
					productBugLocalList.remove(position);
					defectInfo = productDefectList.get(position);
					if (defectInfo != null) {
						defectNo = defectInfo.getDefectNo();
						if (defectNo != null) {
							defectId = defectNo.getDefectId();
						}
						dl = defectInfo.getDefectLocation();
						// A record being modified already carries its defect number and location,
						// so these count as valid without being entered again.
						if (defectNo != null) {
							defectnovalid = true;
						}
						if (dl != null) {
							defectlocationvalid = true;
						}
						updateDefectFines = defectInfo.getDefectFines();
						updateImagePathList = defectInfo.getDefectImgPath();
						imagepathList.addAll(updateImagePathList);

						thread = null;
						thread = new HandlerThread("updateThread", 5);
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

		copyToSD(this);

		AllListeners();
		// Runs after the mode branches, so for nodeType 1 it hides the procedure, worker and fines
		// rows whatever those branches set.
		if (nodeType == 1) {
			procedureLay.setVisibility(View.GONE);
			worknoLay.setVisibility(View.GONE);
			worktypeLay.setVisibility(View.GONE);
			workerLay.setVisibility(View.GONE);

			defectFinesLay.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Binds every view field. The mode-dependent visibility set in onCreate depends on these
	 * references.
	 */
	private void initView(){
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
		// Lets a long worker name scroll, and marquee it with a repeat limit of 6, instead of
		// being cut off.
		workername.setMovementMethod(ScrollingMovementMethod.getInstance());
		workername.setEllipsize(TextUtils.TruncateAt.MARQUEE);//跑马灯效果
		workername.setMarqueeRepeatLimit(6);//跑马灯重复次数
		
		// These are LinearLayout params, so they only apply if the grid sits inside a
		// LinearLayout. They replace the XML size with wrap-content and centre the grid.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		gridView = (ImageGridView)findViewById(R.id.bugimg);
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
		modifyBtn = (Button)findViewById(R.id.modifybtn);
		defectFinesLay = (LinearLayout)findViewById(R.id.defectfinelay);
		specialDefectLay = (LinearLayout)findViewById(R.id.specialdefectlay);
		defectDeductionLay = (LinearLayout)findViewById(R.id.defectdeductionlay);
		specialDefectImg = (ImageView)findViewById(R.id.specialdefectcheck);
	}
	
}
