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
 * An Activity subclass is created by Android through its no-argument constructor, so that
 * constructor must assign the two final int fields declared at the end of the class.
 */
public class ProductBugActivity extends Activity {
    private DutySpinnerAdapter dutySpinnerAdapter;
    private WorkTypeSpinnerAdapter worktypeAdapter;
    private DutyWorknoSpinnerAdapter worknoAdapter;
    /**
     * Java names are case-sensitive, so worknoadapter (AutoCompleteAdapter) and worknoAdapter
     * (DutyWorknoSpinnerAdapter) are separate fields of different types.
     */
    private AutoCompleteAdapter worknoadapter;
    /**
     * Likewise separate from missingworknoAdapter on the next line, which has a different type.
     */
    private AutoCompleteAdapter missingworknoadapter;
    private DutyWorknoSpinnerAdapter missingworknoAdapter;
    private ImageAdapter adapter;
    private DefectFinesSpinnerAdapter defectFinesAdapter;
    private DefectDeductionAdapter deductionAdapter;

    private DefectNo dn;
    private DefectNo defectNo;
    private DefectLocation dl;
    private DefectFines defectFine;
    private DefectDeduction defectDeduction;
    private Context mContext;
    private View mRootView;


    private ImageView specialDefectImg,bugImg;

    private  TextView bugProductTitle;
    private  ImageView bugProductCheck;
    private ImageView btnselectWorker;//增加责任人
    private ImageView btnselectMissingDefectWorker;//增加缺陷产品未施工缺陷责任人
    private Button modifyBtn;
    private Button addBtn;
    private Spinner bugProcedure;
    private EditText bugname;//产品缺陷名称
    private EditText bugno;//产品缺陷编号
    private EditText bugloc;//产品缺陷位置
    private Spinner defectfinespinner;//产品缺陷罚款
    private Spinner defectDeductionSpinner;//产品缺陷扣款
    private EditText worknoauto;//添加缺陷产品工号
    private EditText missingDefectWorker;

    private Spinner worktype;//工种
    private Spinner missingworkno;
    private Button sendbtn;
    private ImageButton backbtn;
    private TextView back;
    private TextView title;
    private ImageGridView gridView;

    private Button checkCollectBtn;
    private WebClient client;
    private File imageFile;
    private PhotoSelectDialog photodialog;

    /**
     * Instance ints start at 0, so until assigned, 0 cannot be told apart from a real value of 0.
     */
    private int procedureflag;
    private int scrapflag;
    private TextView workername;
    private AdvancedAutoCompleteTextView missingdefectworkno;

    private int procId;
    private String defectName;
    private String defectno;
    private String defectLocation;
    private String defectCode;
    private String defectPositionCode;
    private String defectPositionName;
    private int defectPositionId;
    /**
     * 多选管理器
     */
    private MultiChoicePopWindow mMultiChoicePopWindow;
    private MultiChoicDialog mMultiChoicDialog;
    private MultiChoicePopWindow mMultiChoiceDutyPersonPopWindow;
    private MultiChoicDialog mMultiChoiceDutyPersonDialog;
    /**
     * Both arrays are null until allocated and must exist before any element is read or written.
     */
    boolean[] booleans;
    boolean[] missingbooleans;

    private String productionCode;
    private String productionId;
    private String repairFlag;
    private ProductDefectInfo defectInfo;//产品缺陷详细信息
    private String ServerAddress_ip;
    private String ServerAddress_duankou;
    private String sessionkey;
    private String accountCode;
    private String password;
    private String productBug_userCode;
    private int userId;
    private String workno;
    /**
     * picPath (String), picpath (ImagePath) and picturePath (String) are three independent fields;
     * assigning one leaves the others unchanged.
     */
    private String picPath;
    private ImagePath picpath;
    private ImagePath imagepath;
    private String recyclingFlag;
    /**
     * Package-private like the handlers below.
     */
    Handler bugLocationHandler;
    private String picturePath;
    private int modeltype;
    /**
     * ProcedureId, procId and updateProcedureId are separate ints, each starting at 0 until
     * assigned.
     */
    private int ProcedureId;
    private int defectId;
    private List<ImagePath> imagepathList;



    private int id;
    private int jobsId;
    private int compareJobsId;
    private int procedureProductionDataId;
    private SharedPreferences preferences;
    private String userUpper;
    /**
     * A double holds whole numbers exactly only up to 2^53 (9,007,199,254,740,992).
     */
    private double productionDataId;
    private Handler upperH;
    Runnable UpperCase;


    /**
     * 相关责任工序
     */
    private ResponsibilityProcedure w;
    private ResponsibilityProcedure procedure;
    /**
     * 责任人工号
     */
    private WorkNo w1;
    /**
     * 工种
     */
    private WorkType w2;
    private WorkNo missingWorkNo;
    private List<ResponsibilityProcedure> dutyprocedurelist;//责任工序工号列表
    private List<WorkNo> worknolist;
    /// <summary>
    /// 职员信息
    /// </summary>
    private List<DutyPerson> dutyPersonList;
    /// <summary>
    /// 产品缺陷未施工缺陷责任人列表
    /// </summary>
    private List<DutyPerson> missingDefectPersonList;
    private List<ProductDefectInfo> productDefectList;
    /// <summary>
    /// 工种列表
    /// </summary>
    private List<WorkType> worktypeList;

    /**
     * 产品缺陷罚款列表
     */
    private List<DefectFines> defectFinesList;

    /**
     * 产品缺陷扣款列表
     */
    private List<DefectDeduction> defectDeductionList;

    /**
     * 产品缺陷与罚款关联列表
     */
    private List<DefectAndDefectFinesRelation> defectFinesRelationList;

    /**
     * 产品缺陷与扣款关联列表
     */
    private List<DefectAndDefectDeductionRelation> defectDeductionRelationList;
    private List<ProcedureJobs> procedureJobsList;
    private List<ImagePath> pathlist;
    private List<ImagePath> updateImagePathList;
    private List<WorkNo> missingWorkNoList;

    private List<DutyPerson> checkedDutyPersonList;
    private List<DutyPerson> missingDefectCheckedDutyPersonList;

    private List<DutyPerson> updateDutyPersonList;
    private List<DutyPerson> updateMissedDutyPersonList;
    private DefectFines updateDefectFines;

    private boolean loc;
    private LinearLayout buglay;
    private LinearLayout bugnoLay;//产品缺陷编号
    private LinearLayout buglocLay;//产品缺陷位置
    private LinearLayout defectFinesLay;//产品缺陷罚款
    private LinearLayout defectDeductionLay;//产品缺陷扣款
    private LinearLayout workerLay;//责任人
    private LinearLayout worknoLay;//工号
    private LinearLayout missingDefectDutyPersonLay;//产品缺陷未施工缺陷责任人
    private LinearLayout missingDefectWorkNoLay;//产品缺陷未施工缺陷责任人工号
    private LinearLayout bugnamelay;//产品缺陷名称
    private LinearLayout worktypeLay;//工种
    private LinearLayout procedureLay;//工序
    private LinearLayout specialDefectLay;

    /**
     * Boolean fields start false, so each check counts as failed until code sets it true.
     */
    private boolean defectnovalid;
    private boolean defectlocationvalid;
    private boolean defectFinesValid;
    private boolean procedurevalid;

    private boolean dutyPersonValid;
    private boolean missedDutyPersonValid;
    private boolean missedWorknoValid;
    private boolean worknovalid;
    private boolean worktypevalid;

    /**
     * These flags also start false until set.
     */
    private boolean flag;
    private boolean worknoflag;
    private boolean worktypeflag;


    private List<Integer> checkedIndexList;
    private List<Integer> MissedCheckedIndexList;

    /**
     * Public, so code outside this class can replace or modify this list.
     */
    public List<ProductDefectInfo> productBugLocalList;

    private HandlerThread thread;
    private Handler mHandler;

    private String operationFlag;

    private String barcode;

    private int position;
    private WorkType updateWorkType;

    /**
     * This Handler is private; the handlers below have no access modifier, so other classes in
     * com.braritra.activity can read or replace them.
     */
    private Handler exceptionHandler;
    Handler worknotypeHandler;
    Handler dutyWorknoHandler;
    Handler DutyHandler;
    Handler WorkTypeHandler;
    Handler updateHandler;
    Handler responsibilityProcedureHandler;
    Handler defectFinesHandler;
    Handler missingDefectDutyHandler;
    Handler missingDefectWorkNoHandler;
    Handler handler;
    private int nodeType;//工序类型

    private int updateProcedureId;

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
    /**
     * A blank final: Java requires every constructor to assign it exactly once, or the class does
     * not compile, and it cannot change afterwards.
     */
    private final int RESULT_CAPTURE_IMAGE;

    /**
     * Assigned under the same rule as the field above; if the two are used as request codes, they
     * need different values to be told apart.
     */
    private final int RESULT_LOAD_IMAGE;
    private boolean IsBugProduct;
    private boolean IsSpecialDefect;

}
