package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.AutoCompleteAdapter;
import com.braritra.adapter.DefectDeductionAdapter;
import com.braritra.adapter.DefectFinesSpinnerAdapter;
import com.braritra.adapter.DutySpinnerAdapter;
import com.braritra.adapter.DutyWorknoSpinnerAdapter;
import com.braritra.adapter.ImageAdapter;
import com.braritra.adapter.WorkTypeSpinnerAdapter;
import com.braritra.model.DefectAndDefectDeductionRelation;
import com.braritra.model.DefectAndDefectFinesRelation;
import com.braritra.model.DefectDeduction;
import com.braritra.model.DefectFines;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.ImagePath;
import com.braritra.model.ProcedureJobs;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.WorkNo;
import com.braritra.model.WorkType;
import com.braritra.net.WebClient;
import com.braritra.utils.MultiChoicDialog;
import com.braritra.utils.MultiChoicePopWindow;
import com.braritra.utils.PhotoSelectDialog;
import com.braritra.widget.AdvancedAutoCompleteTextView;
import com.braritra.widget.ImageGridView;

import java.io.File;
import java.util.List;

/**
 * Activity holding the state for checking a product's defects: views, spinner and auto-complete
 * adapters, the selected values, and the handlers and runnables that load their lists.
 */
public class SemiCheckProductBugActivity extends Activity{
	
	private TextView title,back;
	private ImageButton backbtn;
	private Button checkCollectBtn,addBtn,modifyBtn,sendbtn;
	
	// 常量
	private final int RESULT_LOAD_IMAGE;
	private final int RESULT_CAPTURE_IMAGE;
	/**
	 * @Filed Context 
	 */
	private Context mContext;
	/**
	 * @Filed mRootView 
	 */
	private View mRootView;
	/**
	 * 条形码
	 */
	private String barcode;
	/**
	 * @Filed  IsBugProduct 
	 */
	private boolean IsBugProduct;//   是否是有瑕疵的产品
	/**
	 * @Filed  IsSpecialDefect 
	 */
	private boolean IsSpecialDefect;//    是否是特殊的瑕疵
	/**
	 * Starts false until assigned, like the other boolean fields.
	 */
	private boolean loc;
	
	private Spinner worktype,defectDeductionSpinner,defectfinespinner,missingworkno,bugProcedure;
	private EditText bugname,bugno,bugloc,worknoauto,missingDefectWorker;
	private LinearLayout bugnamelay,bugnoLay,buglocLay,worktypeLay,llSpecialDefect,procedureLay,missingDefectWorkNoLay,missingDefectDutyPersonLay;
	private LinearLayout worknoLay,defectDeductionLay,defectFinesLay,llDefectDeduction,llDefectFines,buglay,llBugImg,specialDefectLay,workerLay;
	private MultiChoicDialog mMultiChoicDialog,mMultiChoiceDutyPersonDialog;
	private ImageView btnselectWorker, bugImg,bugProductCheck,specialDefectImg,btnselectMissingDefectWorker;
	private TextView bugProductTitle;
	private WebClient client;
	/**
	 * 工序的岗位
	 */
	private ResponsibilityProcedure procedure;
	private TextView workername;
	/**
	 * 当前登录人的工号
	 */
	private String workno;
	/**
	 * 当前登录人的账套code
	 */
	private String accountCode ;
	private ResponsibilityProcedure w;
	/**
	 * @Filed  worktypeList 工序
	 */
	private List<WorkType> worktypeList;
	
	/**
	 * 岗位
	 */
	private WorkNo w1,missingWorkNo;
	private List<WorkNo> missingWorkNoList;
	/**
	 * @remark 职责
	 */
	private DutySpinnerAdapter dutySpinnerAdapter;
	/**
	 * 缺陷人
	 */
	private DutyWorknoSpinnerAdapter missingworknoAdapter,worknoAdapter;
	private WorkTypeSpinnerAdapter worktypeAdapter;
	/**
	 * @Filed  w2 工序
	 */
	private WorkType w2;
	/**
	 * Unset int fields start at 0, so an id of 0 cannot be told apart from one never assigned.
	 */
	private int id,modeltype;
	/**
	 * 二维码
	 */
	private String productionCode,productionId;
	private String defectCode;
	private File imageFile;
	private int procedureflag;
	private DefectLocation dl;
	private DefectNo defectNo,dn;
	private List<WorkNo> worknolist;
	private SharedPreferences preferences;
	/**职责人员list*/
	private List<DutyPerson> dutyPersonList,checkedDutyPersonList,missingDefectPersonList,missingDefectCheckedDutyPersonList;
	/**工序的id*/
	private int ProcedureId,defectId,jobsId;
	/**
	 * This id is a double, while procedureProductionDataId is an int; putting it into an int field
	 * needs an explicit cast, which drops any fraction.
	 */
	private double productionDataId;
	/**生产工序*/
	private List<ResponsibilityProcedure> dutyprocedurelist;
	
	/**@remark 缺陷的图片*/
	private List<ImagePath> pathlist;
	private ImagePath imagepath;
	 private List<ImagePath> imagepathList;
	//添加图片		
	private ImageAdapter adapter;
	private ImageGridView gridView;
	private ImagePath picpath;
	private String defectName,defectLocation,defectno;
	 //原图路径
		private String picturePath,picPath;
		/** 添加图片dialog */
		private PhotoSelectDialog photodialog;
		
	// 手动选择工序 岗位  权责
		private MultiChoicePopWindow mMultiChoicePopWindow,mMultiChoiceDutyPersonPopWindow;
		private ProductDefectInfo defectInfo;
		/**@remark 缺陷的岗位*/
		private int defectPositionId;
		/**@remark 缺陷的 岗位 的名称*/
		private String defectPositionName,defectPositionCode;
		/**@remark 用户名*/
		private String userUpper;
		/**
		 * Primitive boolean fields start false, so each of these validity flags reads as not yet
		 * valid until it is set.
		 */
		private boolean dutyPersonValid,missedDutyPersonValid,missedWorknoValid,procedurevalid,worknovalid,worktypevalid,defectFinesValid;
		/**
		 * This list is public, so any class can replace it, and it is null until assigned.
		 */
		public  List<ProductDefectInfo> productBugLocalList;
		/**
		 * This checked-state array and missingbooleans are null until assigned, so no element may
		 * be read before then.
		 */
		boolean[] booleans;
		/**@remark 相同的修补工序*/
		private List<ProcedureJobs>  procedureJobsList;
		private List<ProductDefectInfo> productDefectList;		
		/**@remark 记录选择了哪几个权责人员*/
		private List<Integer> checkedIndexList,MissedCheckedIndexList;

		/**@remark 采用线程的方式处理数据*/
		private Handler mHandler,exceptionHandler,upperH;
		/**
		 * These handlers have package access rather than private, so other classes in
		 * com.braritra.activity can read or replace them.
		 */
		Handler responsibilityProcedureHandler,updateHandler,missingDefectDutyHandler,missingDefectWorkNoHandler,DutyHandler,dutyWorknoHandler,WorkTypeHandler,handler,bugLocationHandler;
		Runnable UpperCase;
		private Runnable dutyWorkTypeRunnable,bugnoRunnable,defectFinesRunnable,missingWorkNoRunnable,bugLocationRunnable,responsibilityWorkNoRunnable,worknoRunnable;
		private Runnable missingDefectDutyPersonRunnable,workTypeRunnable,dutyPersonRunnable,defectDutyPersonRunnable,responsibilityProcedureRunnable,BeforeInKilnDefectResponsibilityProcedureRunnable;
		/**
		 * A HandlerThread has no looper until start() is called, so any Handler built on it must
		 * be created after that, and the thread keeps running until quit() or quitSafely() is
		 * called.
		 */
		private HandlerThread thread;
		private String productBug_userCode; 
		private int procId,compareJobsId;
		private int scrapflag;
		private String ServerAddress_ip,ServerAddress_duankou;
		Handler defectFinesHandler,worknotypeHandler;
		private DefectDeductionAdapter deductionAdapter;
		private DefectFinesSpinnerAdapter defectFinesAdapter;
		private AutoCompleteAdapter worknoadapter,missingworknoadapter;
		private DefectFines defectFine;
		private DefectDeduction defectDeduction;
		private DefectFines updateDefectFines;
		private List<DefectAndDefectFinesRelation> defectFinesRelationList;
		private List<DefectAndDefectDeductionRelation> defectDeductionRelationList;
		private WorkType updateWorkType;
		/**	@remark 修改权责定额时使用 */
		private List<DutyPerson> updateDutyPersonList,updateMissedDutyPersonList;
		private AdvancedAutoCompleteTextView missingdefectworkno;
		private List<DefectFines> defectFinesList;
		private List<DefectDeduction> defectDeductionList;
		private int position;
		private int nodeType;//操作节点
		private String operationFlag;//操作标示符
		private int procedureProductionDataId;//产线记录id 
		private String repairFlag;
		private List<ImagePath> updateImagePathList;
		private int updateProcedureId;//修补工序Id
		boolean []missingbooleans;
		private String sessionkey;
		/**
		 * These flags also start false until assigned.
		 */
		private boolean worknoflag,worktypeflag,flag,defectlocationvalid,defectnovalid;
		private String password;
		private int userId;
	
		
}
