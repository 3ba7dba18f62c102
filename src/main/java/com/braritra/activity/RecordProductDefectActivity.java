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
 * Activity for recording a product defect. Every field here is instance state. When the system
 * creates a new instance of the activity, each field starts again at its Java default (null, 0 or
 * false).
 */
public class RecordProductDefectActivity extends Activity {

	private EditText bugname, bugno, bugloc;
	private TextView title, back;
	private View mRootView;
	private String ServerAddress_ip, ServerAddress_duankou;
	private String accountCode, password, productionCode;

	private int updateProcedureId;

	private int nodeType;

	private ImagePath imagepath;

	private ImageView bugImg, bugProductCheck;
	private Spinner bugProcedure;
	
	private TextView bugProductTitle;
	private LinearLayout bugnoLay, buglocLay, bugnamelay, buglay, procedureLay;
	private Button modifyBtn, addBtn;

	/** 常量——打开系统图片 */
	private final int RESULT_LOAD_IMAGE;

	/** 常量——打开系统相机 */
	private final int RESULT_CAPTURE_IMAGE;

	private File imageFile;
	private ImageView btnselectWorker;
	/**
	 * These validity flags start as false, so input counts as invalid until a check sets them to
	 * true. The explicit false is the same as Java's default for fields.
	 */
	private boolean worknovalid = false;
	private boolean loc;
	private boolean defectlocationvalid = false;
	private boolean defectnovalid = false;
	private boolean procedurevalid = false;
	private boolean IsBugProduct = false;
	private TextView workername;
	private String picturePath;

	private ImageView btnselectMissingDefectWorker;
	private LinearLayout missingDefectDutyPersonLay;
	private EditText missingDefectWorker;

	private String operationFlag;
	private int defectId;
	private String picPath;
	private boolean IsSpecialDefect = false;
	
	private LinearLayout specialDefectLay;
	
	private LinearLayout workerLay;
	
	private int userId;
	private String sessionkey;
	private List<ProductDefectInfo> productDefectList;
	private EditText worknoauto;
	/** 提示文本数据适配器 */
	private AutoCompleteAdapter worknoadapter;
	/**
	 * If this handler is built on the HandlerThread's Looper, its runnables run off the main
	 * thread and must not touch views directly.
	 */
	private Handler mHandler;
	
	/**
	 * A HandlerThread has no Looper until start() is called, and its thread keeps running until
	 * quit() or quitSafely() is called, so it has to be stopped when the activity goes away.
	 */
	private HandlerThread thread;
			
	private LinearLayout worktypeLay;
	private Spinner worktype;
	
	/** 照片选择窗口 */
	private PhotoSelectDialog photodialog;
	
	private ImagePath picpath;
	
	/**
	 * Both selection arrays start as null, so any code that indexes them before they are assigned
	 * throws a NullPointerException.
	 */
	boolean[] booleans = null,missingbooleans = null;
	
	private List<ImagePath> pathlist;
	
	/** 整改负责人数据集合 */
	private List<DutyPerson> dutyPersonList,checkedDutyPersonList,missingDefectPersonList,missingDefectCheckedDutyPersonList;
	
	private List<WorkType> worktypeList;
	
	private DefectFines defectFine;
	private DefectDeduction defectDeduction;
	private DefectDeductionAdapter deductionAdapter;
	
	private ImageGridView gridView;
		
	private String productionId;
	
	private AutoCompleteAdapter missingworknoadapter;
	private AdvancedAutoCompleteTextView missingdefectworkno;
	
	private List<WorkNo> missingWorkNoList;
	private double productionDataId;
	private ResponsibilityProcedure w;
	
	private int	jobsId;
	
	private String userUpper;
	 
	private String productBug_userCode,repairFlag;
	public List<ProductDefectInfo> productBugLocalList;
	
	private int procId;
	private List<ImagePath> updateImagePathList;
	
	private int position;
	private int procedureflag;

	private int ProcedureId;
	private ImageAdapter adapter;
	private ImageButton backbtn;
	private Button checkCollectBtn;
	private WebClient client;
	private String defectCode;
	private LinearLayout defectDeductionLay;
	private Spinner defectDeductionSpinner;
	private DefectFinesSpinnerAdapter defectFinesAdapter;
	private LinearLayout defectFinesLay;
	private ProductDefectInfo defectInfo;
	private String defectLocation;
	private String defectName;
	private String defectPositionCode;
	private int defectPositionId;
	private String defectPositionName;
	private Spinner defectfinespinner;
	private String defectno;
	private DefectLocation dl;
	private int id;
	private List<ImagePath> imagepathList;
	private Context mContext;
	private MultiChoicDialog mMultiChoicDialog;
	private MultiChoicDialog mMultiChoiceDutyPersonDialog;
	private MultiChoicePopWindow mMultiChoiceDutyPersonPopWindow;
	private MultiChoicePopWindow mMultiChoicePopWindow;
	private LinearLayout missingDefectWorkNoLay;
	private int modeltype;
	private SharedPreferences preferences;
	private ResponsibilityProcedure procedure;
	private List<ProcedureJobs> procedureJobsList;
	private int procedureProductionDataId;
	private int scrapflag;
	private Button sendbtn;
	private ImageView specialDefectImg;
	private String workno;
	private LinearLayout worknoLay;
	private String barcode;
	private WorkNo w1;
	private WorkNo missingWorkNo;
	private DutySpinnerAdapter dutySpinnerAdapter;
	private DutyWorknoSpinnerAdapter missingworknoAdapter;
	private DutyWorknoSpinnerAdapter worknoAdapter;
	private WorkTypeSpinnerAdapter worktypeAdapter;
	private WorkType w2;
	private DefectNo defectNo;
	private List<WorkNo> worknolist;
	private List<ResponsibilityProcedure> dutyprocedurelist;
	private Spinner missingworkno;
	private List<DefectFines> defectFinesList;
	private List<DefectDeduction> defectDeductionList;
	private List<DefectAndDefectFinesRelation> defectFinesRelationList;
	private List<DefectAndDefectDeductionRelation> defectDeductionRelationList;
	private WorkType updateWorkType;
	private List<DutyPerson> updateDutyPersonList;
	private List<DutyPerson> updateMissedDutyPersonList;
	private DefectFines updateDefectFines;
	private DefectNo dn;
	/**
	 * These flags have no initializer and also start as false, so the same rule applies to them as
	 * to the validity flags above.
	 */
	private boolean dutyPersonValid;
	private boolean missedDutyPersonValid;
	private boolean missedWorknoValid;
	private boolean worktypevalid;
	private boolean defectFinesValid;
	private List<Integer> checkedIndexList;
	private List<Integer> MissedCheckedIndexList;
	private boolean flag;
	private boolean worknoflag;
	private boolean worktypeflag;
	private int compareJobsId;
	/**
	 * Runnables still queued on these handlers run even after the activity finishes, unless they
	 * are removed with removeCallbacks or removeCallbacksAndMessages. Until then they keep the
	 * activity reachable.
	 */
	private Handler upperH;
	Runnable UpperCase;
	Handler updateHandler;
	Handler worknotypeHandler;
	Handler defectFinesHandler;
	Handler missingDefectDutyHandler;
	Handler missingDefectWorkNoHandler;
	Handler DutyHandler;
	Handler dutyWorknoHandler;
	Handler responsibilityProcedureHandler;
	Handler WorkTypeHandler;
	Handler handler;
	Handler bugLocationHandler;
	private Handler exceptionHandler;
	private Runnable dutyWorkTypeRunnable;
	private Runnable bugnoRunnable;
	private Runnable defectFinesRunnable;
	private Runnable missingWorkNoRunnable;
	private Runnable bugLocationRunnable;
	private Runnable responsibilityWorkNoRunnable;
	private Runnable worknoRunnable;
	private Runnable missingDefectDutyPersonRunnable;
	private Runnable workTypeRunnable;
	private Runnable dutyPersonRunnable;
	private Runnable defectDutyPersonRunnable;
	private Runnable responsibilityProcedureRunnable;
	private Runnable BeforeInKilnDefectResponsibilityProcedureRunnable;

}
