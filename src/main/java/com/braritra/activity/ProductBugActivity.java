/*
 * Records defect entries for one product barcode and returns the edited ProductDefectInfo list to
 * the caller with result code 101. Each server lookup is a Runnable posted to a new HandlerThread
 * held in mHandler. It posts JSON to a URL built from the saved server address, then sends a
 * Message to a main-thread Handler, which fills the spinners and quits that thread's looper. The
 * intent's modeltype selects the ordinary form (0, -2: defect code, location, fine) or the
 * deduction form (-1, -3: deduction and special-defect mark), and operationFlag selects add or
 * modify. Shared fields such as w1, w2, dutyPersonList and the valid flags carry state from the
 * lookups to the submit buttons.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.Spinner;
import android.widget.TextView.OnEditorActionListener;
import android.widget.TextView;
import com.braritra.R;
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
import com.braritra.model.RemoteParam;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.WorkNo;
import com.braritra.model.WorkType;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.MultiChoicDialog;
import com.braritra.utils.MultiChoicePopWindow;
import com.braritra.utils.PhotoSelectDialog;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.ViewUtil;
import com.braritra.widget.AdvancedAutoCompleteTextView;
import com.braritra.widget.ImageGridView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;




/**
 * Runnables write form values and lookup results into these instance fields on background threads,
 * and Handlers read them on the main thread. There is no synchronization between the two sides; a
 * handler reads what a runnable wrote only after that runnable's message has arrived.
 */
public class ProductBugActivity extends Activity {
    /**
     * Spinner adapters are rebuilt as new instances whenever their backing list is replaced. The
     * one exception is deductionAdapter in updateHandler, which is created only while it is still
     * null.
     */
    private DutySpinnerAdapter dutySpinnerAdapter;
    private WorkTypeSpinnerAdapter worktypeAdapter;
    private DutyWorknoSpinnerAdapter worknoAdapter;
    private AutoCompleteAdapter worknoadapter;
    /**
     * Filled by missingDefectWorkNoHandler from a SearchUserData reply and attached to
     * missingdefectworkno, but only when that reply contains at least one user.
     */
    private AutoCompleteAdapter missingworknoadapter;
    private DutyWorknoSpinnerAdapter missingworknoAdapter;
    /**
     * Image grid adapter. copyToSD replaces it each time it rebuilds the add tile, while
     * onActivityResult only notifies it, so copyToSD must have run before any photo result
     * arrives; onCreate guarantees this.
     */
    private ImageAdapter adapter;
    private DefectFinesSpinnerAdapter defectFinesAdapter;
    private DefectDeductionAdapter deductionAdapter;

    private DefectNo dn;
    /**
     * The chosen defect. It comes from the intent, from the saved entry in modify mode, or from
     * handler after GetDefectByProcedureIDAndDefectCode accepts the typed code. Its id is copied
     * into defectId, which every procedure lookup sends.
     */
    private DefectNo defectNo;
    /**
     * Defect location. bugLocationHandler builds it from the typed position code plus the id and
     * name the server returns; in modify mode it is taken from the saved entry.
     */
    private DefectLocation dl;
    /**
     * Last fine picked in defectfinespinner. addBtn sets it back to null when the placeholder row
     * is selected, so a placeholder fine is never stored in an entry.
     */
    private DefectFines defectFine;
    /**
     * Deduction saved in the entry being modified. updateHandler uses it only to preselect the
     * matching row of the deduction spinner.
     */
    private DefectDeduction defectDeduction;
    private Context mContext;
    /**
     * Root view of the layout, used as the anchor when the staff multi-choice pop-up windows are
     * created.
     */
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
    /**
     * Target file for the camera capture. It is kept in a field because the result for request 101
     * reports only success; onActivityResult reads the photo path from this file.
     */
    private File imageFile;
    private PhotoSelectDialog photodialog;

    /**
     * 1 means no responsible procedure is chosen, so the worker number is typed by hand and staff
     * come from defectDutyPersonRunnable. 2 means a procedure is chosen, so staff come from
     * dutyPersonRunnable. It starts at 0 in the ordinary modes until bugProcedure reports its
     * first selection.
     */
    private int procedureflag;
    private int scrapflag;
    private TextView workername;
    /**
     * Auto-complete field for the worker number of a missed defect. Its inner tv view is refocused
     * when the network lookup for it fails.
     */
    private AdvancedAutoCompleteTextView missingdefectworkno;

    /**
     * Procedure id from the intent extra proId. It is sent as procedureID together with the typed
     * defect code, so the code is resolved within this procedure.
     */
    private int procId;
    private String defectName;
    private String defectno;
    private String defectLocation;
    private String defectCode;
    private String defectPositionCode;
    private String defectPositionName;
    /**
     * Position id returned for the typed location code. The same value is also copied into dl.
     */
    private int defectPositionId;
    /**
     * 多选管理器
     */
    private MultiChoicePopWindow mMultiChoicePopWindow;
    private MultiChoicDialog mMultiChoicDialog;
    private MultiChoicePopWindow mMultiChoiceDutyPersonPopWindow;
    private MultiChoicDialog mMultiChoiceDutyPersonDialog;
    /**
     * Tick state per index of dutyPersonList. It is rebuilt whenever that list is reloaded, and
     * its length must equal the list size because the multi-choice window and its OK listener
     * index both arrays by the same position.
     */
    boolean[] booleans;
    /**
     * Tick state per index of missingDefectPersonList. missingDefectDutyHandler sizes it to that
     * list before building the missed-staff window and dialog.
     */
    boolean[] missingbooleans;

    private String productionCode;
    private String productionId;
    /**
     * Intent extra. When it is "1", procedure lists drop the first entry whose model type is 5, in
     * both updateHandler and responsibilityProcedureHandler.
     */
    private String repairFlag;
    /**
     * The saved entry at position in modify mode. UpdateRunnable reads its procedure, worker
     * number and work type to rebuild the lookups, and updateHandler reads its staff and flags.
     */
    private ProductDefectInfo defectInfo;//产品缺陷详细信息
    private String ServerAddress_ip;
    private String ServerAddress_duankou;
    /**
     * Session and login values from preferences. Every request body repeats them as sessionKey,
     * accountCode, userPassword and userCode.
     */
    private String sessionkey;
    private String accountCode;
    private String password;
    private String productBug_userCode;
    private int userId;
    /**
     * Worker number typed into worknoauto, with newlines stripped. dutyWorkTypeRunnable sends it
     * to GetUserCode.
     */
    private String workno;
    private String picPath;
    /**
     * The add-tile ImagePath. onActivityResult removes and re-adds this exact object so the tile
     * stays after the newest photo.
     */
    private ImagePath picpath;
    private ImagePath imagepath;
    /**
     * Intent extra. When it is "1", responsibilityProcedureRunnable keeps only the procedure whose
     * DUTYPROCEDUREID equals 80.
     */
    private String recyclingFlag;
    Handler bugLocationHandler;
    private String picturePath;
    /**
     * Form mode from the intent. 0 and -2 use the defect code, location and fine; -1 and -3 hide
     * those fields and use deduction and the special-defect mark. The worker-number listeners
     * reject any other value.
     */
    private int modeltype;
    private int ProcedureId;
    /**
     * Int id of the chosen defect, 0 until a defect is known. It is sent as defectid to
     * GetDutyProcedureByBarCode and used, as a string, to look up fine and deduction relations.
     */
    private int defectId;
    /**
     * Photos of the current entry, followed by the add tile as the last element. Before the list
     * is stored in an entry, the tile is removed by matching add.jpg in its path.
     */
    private List<ImagePath> imagepathList;



    private int id;
    /**
     * Work type id picked in the worktype spinner, or the first real type in worknoRunnable.
     * dutyPersonRunnable and defectDutyPersonRunnable send it.
     */
    private int jobsId;
    /**
     * Job id linked to the chosen procedure through procedureJobsList. 0 means no link, and the
     * first real work type (index 1) is preselected instead.
     */
    private int compareJobsId;
    private int procedureProductionDataId;
    private SharedPreferences preferences;
    private String userUpper;
    /**
     * PRODUCTIONDATAID of the last worker row parsed. It is kept as a double, like the other ids
     * read with optDouble.
     */
    private double productionDataId;
    /**
     * Created in the constructor on the main thread, so the UpperCase runnable it posts also runs
     * on the main thread and may change worknoauto.
     */
    private Handler upperH;
    Runnable UpperCase;


    /**
     * 相关责任工序
     */
    private ResponsibilityProcedure w;
    /**
     * Responsibility procedure of the entry being modified. The update runnables take it from
     * defectInfo, and updateHandler selects it again in bugProcedure.
     */
    private ResponsibilityProcedure procedure;
    /**
     * 责任人工号
     */
    private WorkNo w1;
    /**
     * 工种
     */
    private WorkType w2;
    private WorkNo missingWorkNo; // 缺陷扣罚列表
	private List<ResponsibilityProcedure> dutyprocedurelist = null;//责任工序工号列表
    /**
     * Workers from the last SearchUserData or GetDutyProcedureCodeByProductionDataID reply. The
     * runnables take w1 from this list.
     */
    private List<WorkNo> worknolist;
    /// <summary>
    /// 职员信息
    /// </summary>
    private List<DutyPerson> dutyPersonList;
    /// <summary>
    /// 产品缺陷未施工缺陷责任人列表
    /// </summary>
    private List<DutyPerson> missingDefectPersonList;
    /**
     * The list passed in as productBugList. Submit buttons insert new entries at index 0 or
     * replace the edited one, then send the same list back in the result Intent.
     */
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
    /**
     * Pairs of procedure id and job id from TP_PC_DefectProcedureJobs. When a procedure is picked,
     * these map it to the work type to preselect through compareJobsId.
     */
    private List<ProcedureJobs> procedureJobsList;
    private List<ImagePath> pathlist;
    /**
     * Photos saved in the entry being modified. onCreate copies them into imagepathList before
     * copyToSD appends the add tile.
     */
    private List<ImagePath> updateImagePathList;
    private List<WorkNo> missingWorkNoList;

    /**
     * Staff currently ticked, or null when none are. It is stored in the entry as its duty person
     * list, and workername shows the same names joined with "|".
     */
    private List<DutyPerson> checkedDutyPersonList;
    private List<DutyPerson> missingDefectCheckedDutyPersonList;

    /**
     * Staff saved in the entry being modified. updateHandler ticks them in the reloaded
     * dutyPersonList by matching staff ids.
     */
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
     * Each flag is set true by the lookup that confirmed the value and checked by the submit
     * buttons. Editing a field does not clear its flag; only a later failed lookup sets it false.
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
     * False until bugProcedure reports its first selection. That first callback only sets
     * procedureflag, so filling or restoring the procedure spinner does not start a worker lookup.
     */
    private boolean flag;
    private boolean worknoflag;
    /**
     * A worktype selection starts a staff lookup only while this is true. Handlers clear it before
     * their own setSelection, and the listener sets it true afterwards, so only later user picks
     * trigger lookups.
     */
    private boolean worktypeflag;


    /**
     * Indexes into dutyPersonList of the staff saved in the edited entry. updateHandler builds it
     * and then marks those positions in booleans.
     */
    private List<Integer> checkedIndexList;
    private List<Integer> MissedCheckedIndexList;

    /**
     * Copy of productDefectList without the entry being edited. In modify mode it is used to
     * enforce that at most one other entry carries the scrap mark.
     */
    public List<ProductDefectInfo> productBugLocalList;

    /**
     * Background thread of the current lookup. A new one is created for every lookup, so only the
     * latest thread can be reached through this field and mHandler.
     */
    private HandlerThread thread;
    /**
     * Handler on the current background thread. Each main-thread handler clears its queue and
     * quits its looper once a result arrives, which ends that thread.
     */
    private Handler mHandler;

    /**
     * "add" or "modify", taken from the intent. It decides which buttons are shown and which list
     * the scrap-mark check scans.
     */
    private String operationFlag;

    /**
     * Product barcode from the intent. The procedure and work type lookups send it.
     */
    private String barcode;

    /**
     * Index in productDefectList of the entry being modified. modifyBtn writes the rebuilt entry
     * back to this index.
     */
    private int position;
    private WorkType updateWorkType;

    /**
     * This Handler is private; the handlers below have no access modifier, so other classes in
     * com.braritra.activity can read or replace them.
     */
    private Handler exceptionHandler;
    /**
     * Receives the results of responsibilityWorkNoRunnable. what 1 means success; 2 and 5 carry a
     * server status and message; 3 carries a message to toast; 4 carries a message and a flag
     * naming which field to clear.
     */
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

    /**
     * Each runnable below makes blocking network calls, so it is posted only to mHandler on a
     * background HandlerThread. Android rejects network calls made on the main thread.
     */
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
     * Request codes for startActivityForResult. The listeners and onActivityResult use the same
     * values written as the literals 101 and 100.
     */
    private final int RESULT_CAPTURE_IMAGE = 101;
    // 本地图片的请求码
    private final int RESULT_LOAD_IMAGE = 100;
    /**
     * Scrap mark of the current entry, toggled by bugProductCheck. At most one entry in the list
     * may carry it.
     */
    private boolean IsBugProduct;
    /**
     * Special-defect mark, shown and stored only in the deduction modes (-1, -3), together with
     * the chosen deduction.
     */
    private boolean IsSpecialDefect;
    /**
     * Sets the field defaults and builds every Handler and Runnable as an inner class. Handlers
     * made with the no-argument constructor bind to the looper of the creating thread; that is the
     * main thread, where the system creates the Activity.
     */
    public ProductBugActivity() {
        super();
        this.IsBugProduct = false;
        this.IsSpecialDefect = false;
        this.loc = false;
        this.barcode = null;
        this.recyclingFlag = "";
        this.w = null;
        this.worktypeList = null;
        this.w1 = null;
        this.missingWorkNo = null;
        this.dutySpinnerAdapter = null;
        this.missingworknoAdapter = null;
        this.worknoAdapter = null;
        this.worktypeAdapter = null;
        this.w2 = null;
        this.defectNo = null;
        this.worknolist = null;
        this.dutyPersonList = null;
        this.checkedDutyPersonList = null;
        this.missingDefectPersonList = null;
        this.missingDefectCheckedDutyPersonList = null;
        this.dutyprocedurelist = null;
        this.pathlist = new ArrayList<ImagePath>();
        this.missingworkno = null;
        this.missingWorkNoList = null;
        this.defectFinesList = null;
        this.defectDeductionList = null;
        this.defectFinesRelationList = null;
        this.defectDeductionRelationList = null;
        this.updateWorkType = null;
        this.updateDutyPersonList = null;
        this.updateMissedDutyPersonList = null;
        this.updateDefectFines = null;
        this.dn = null;
        this.dutyPersonValid = false;
        this.missedDutyPersonValid = false;
        this.missedWorknoValid = false;
        this.procedurevalid = false;
        this.worknovalid = false;
        this.worktypevalid = false;
        this.defectFinesValid = false;
        this.checkedIndexList = null;
        this.MissedCheckedIndexList = null;
        this.updateImagePathList = null;
        this.flag = false;
        this.worknoflag = false;
        this.worktypeflag = false;
        this.compareJobsId = 0;
        this.upperH = new Handler();
        // Replaces the worker number with its upper-case form and puts the cursor at the end. The
        // setText call fires the TextWatcher again, but with no lowercase a–z letters left,
        // nothing is posted again.
        this.UpperCase = new Runnable() {
            @Override
            public void run() {
                worknoauto.setText(userUpper.toUpperCase());
                worknoauto.setSelection(userUpper.length());
            }
        };
        // Receives what UpdateRunnable and UpdateCheckCollectRunnable send. what 1 fills the form
        // from the saved entry, what 2 shows a server status alert, and what 3 toasts a message;
        // every case also closes the progress dialog and ends the background thread.
        this.updateHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        ProcessDialogUtils.closeProgressDilog();
                        // In every mode except 0, when repairFlag is "1", the first procedure with
                        // model type 5 is removed. The break right after remove stops the for-each
                        // loop, which would otherwise fail on its next step over the changed list.
                        if ((modeltype != 0) && (repairFlag.equals("1"))) {
                            if ((dutyprocedurelist != null) && (dutyprocedurelist.size() > 0)) {
                                for (ResponsibilityProcedure rp : dutyprocedurelist) {
                                    if (rp.getModelType() == 5) {
                                        dutyprocedurelist.remove(rp);
                                        break;
                                    }
                                }
                            }
                        }
                        // The bundle holds three lists: fines and deductions filtered for this
                        // defect (filled only in modes -1 and -3), and the full fine list used by
                        // the other modes.
                        Bundle b6 = msg.getData();
                        List<DefectFines> defectFinesList = (List<DefectFines>) b6.getSerializable("defectFinesList");
                        List<DefectDeduction> defectDeductionList = (List<DefectDeduction>) b6.getSerializable("defectDeductionList");
                        List<DefectFines> defectFinesUpdateList = (List<DefectFines>) b6.getSerializable("defectFinesUpdateList");
                        // Setting the selection after setText puts the cursor at the end of the
                        // restored defect code.
                        bugno.setText(defectNo.getDefectCode());
                        bugno.setSelection(defectNo.getDefectCode().length());
                        bugname.setText(defectNo.getDefectName());
                        bugloc.setText(dl.getDefectPositionCode());
                        if ((dutyprocedurelist != null) && (dutyprocedurelist.size() > 0)) {
                            dutySpinnerAdapter = null;
                            // A fresh adapter over the reloaded procedures. Because flag is still
                            // false, the selection reported for it does not start a worker lookup.
                            dutySpinnerAdapter = new DutySpinnerAdapter(ProductBugActivity.this, dutyprocedurelist);
                            bugProcedure.setAdapter(dutySpinnerAdapter);
                            if (procedure != null) {
                                // Index of the saved procedure in the reloaded list, found by
                                // CommonUtil.getResponsibilityProcedureIndex and then selected.
                                int position = CommonUtil.getResponsibilityProcedureIndex(procedure, dutyprocedurelist);
                                bugProcedure.setSelection(position);
                                int responsiblieProcedureId = (int) procedure.getDutyProcedureId();
                                // In the deduction modes the worker number stays editable only
                                // when the saved procedure id is 0, meaning it was typed by hand.
                                // Every other case shows the saved number read-only.
                                if ((modeltype == -1) || (modeltype == -3)) {
                                    if (responsiblieProcedureId == 0) {
                                        worknoauto.setEnabled(true);
                                        worknoauto.setText(w1.getUserCode());
                                        worknoauto.setSelection(w1.getUserCode().length());
                                    } else {
                                        worknoauto.setEnabled(false);
                                        worknoauto.setText(w1.getUserCode());
                                    }
                                } else {
                                    worknoauto.setEnabled(false);
                                    worknoauto.setText(w1.getUserCode());
                                }
                            }
                        }
                        // Work types reloaded by UpdateRunnable. The saved w2 is selected by its
                        // index in that list.
                        if ((worktypeList != null) && (worktypeList.size() > 0)) {
                            worktypeAdapter = new WorkTypeSpinnerAdapter(ProductBugActivity.this, worktypeList);
                            worktype.setAdapter(worktypeAdapter);
                            if (w2 != null) {
                                int position = CommonUtil.getWorkTypeIndex(w2, worktypeList);
                                worktype.setSelection(position);
                            }
                        }
                        // Staff saved in the entry are ticked by matching staff ids. For example,
                        // saved ids [12, 40] against list ids [40, 7, 12] give checkedIndexList
                        // [2, 0] and booleans [true, false, true].
                        booleans = new boolean[dutyPersonList.size()];
                        checkedIndexList = new ArrayList<Integer>();
                        updateDutyPersonList = defectInfo.getDutyPersonList();
                        // Without saved staff, booleans stays all false and the windows open with
                        // nothing ticked.
                        if ((updateDutyPersonList != null) && (updateDutyPersonList.size() > 0)) {
                            btnselectWorker.setEnabled(true);
                            checkedDutyPersonList = new ArrayList<DutyPerson>();
                            checkedDutyPersonList.addAll(updateDutyPersonList);
                            StringBuffer sb = new StringBuffer();
                            for (DutyPerson person : updateDutyPersonList) {
                                String staffName = person.getStaffName();
                                sb.append(staffName + "|");
                            }
                            String dutyperson = sb.toString();
                            // Removes the trailing separator, so names A and B become "A|B". This
                            // runs only when the list is non-empty, so the string has at least one
                            // character.
                            dutyperson = dutyperson.substring(0, dutyperson.length() - 1);
                            workername.setText(dutyperson);
                            for (int i = 0; i < updateDutyPersonList.size(); i++) {
                                for (int j = 0; j < dutyPersonList.size(); j++) {
                                    DutyPerson dp = updateDutyPersonList.get(i);
                                    int updatestaffId = dp.getStaffId();
                                    DutyPerson dutyp = dutyPersonList.get(j);
                                    int dutyId = dutyp.getStaffId();
                                    if (updatestaffId == dutyId) {
                                        checkedIndexList.add(j);
                                    }
                                }
                            }
                            if ((checkedIndexList != null) && (checkedIndexList.size() > 0)) {
                                for (int k = 0; k < checkedIndexList.size(); k++) {
                                    int position = checkedIndexList.get(k);
                                    booleans[position] = true;
                                }
                            }
                        }
                        // Rebuilt after booleans is filled, so the window and dialog open with the
                        // saved staff ticked.
                        initDutyPersonPopWindow(booleans);
                        initDutyPersonDialog(booleans);
                        // Ordinary modes get the full fine list. The deduction modes further down
                        // get the fine list filtered for this defect, plus the deduction spinner
                        // and the special-defect mark.
                        if ((modeltype != -1) && (modeltype != -3)) {
                            if ((defectFinesUpdateList != null) && (defectFinesUpdateList.size() > 0)) {
                                defectFinesAdapter = null;
                                defectFinesAdapter = new DefectFinesSpinnerAdapter(ProductBugActivity.this, defectFinesUpdateList);
                                defectfinespinner.setAdapter(defectFinesAdapter);
                                defectFinesValid = true;
                                if (updateDefectFines != null) {
                                    // Searches the fine list for the saved fine's id. The loop
                                    // leaves position on the match; with no match, the placeholder
                                    // at index 0 is selected.
                                    int updateDefectFinesId = updateDefectFines.getDefectFinesId();
                                    int position = 0;
                                    boolean defectFinesFlag = false;
                                    for (position = 0; position < defectFinesUpdateList.size(); position++) {
                                        if (updateDefectFinesId == defectFinesUpdateList.get(position).getDefectFinesId()) {
                                            defectFinesFlag = true;
                                            break;
                                        }
                                    }
                                    if (defectFinesFlag) {
                                        defectfinespinner.setSelection(position);
                                    } else {
                                        defectfinespinner.setSelection(0);
                                    }
                                }
                            }
                        } else {
                            if ((defectDeductionList != null) && (defectDeductionList.size() > 0)) {
                                // Created only while null, so a later reload keeps the existing
                                // adapter and only the selection below changes.
                                if (deductionAdapter == null) {
                                    deductionAdapter = new DefectDeductionAdapter(ProductBugActivity.this, defectDeductionList);
                                    defectDeductionSpinner.setAdapter(deductionAdapter);
                                }
                                if (defectDeduction != null) {
                                    boolean defectDeductionFlag = false;
                                    int position = 0;
                                    String defectDeductionNum = defectDeduction.getDefectDeductionNum();
                                    for (position = 0; position < defectDeductionList.size(); position++) {
                                        // Placeholder rows are skipped because Double.parseDouble
                                        // would throw on their text. Values are compared as
                                        // numbers, so a saved "5" matches a listed "5.0".
                                        if (!(defectDeductionNum.equals("请选择缺陷扣除数")) && !(defectDeductionList.get(position).getDefectDeductionNum().equals("请选择缺陷扣除数"))) {
                                            if (Double.parseDouble(defectDeductionNum) == Double.parseDouble(defectDeductionList.get(position).getDefectDeductionNum())) {
                                                defectDeductionFlag = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (defectDeductionFlag) {
                                        defectDeductionSpinner.setSelection(position);
                                    } else {
                                        defectDeductionSpinner.setSelection(0);
                                    }
                                }
                            }
                            // Restores the special-defect mark and its check image from the saved
                            // entry.
                            IsSpecialDefect = defectInfo.isSpecialDefectFlag();
                            if (IsSpecialDefect) {
                                specialDefectImg.setBackgroundResource(R.drawable.check_pressed);
                            } else {
                                specialDefectImg.setBackgroundResource(R.drawable.check);
                            }
                            if ((defectFinesList != null) && (defectFinesList.size() > 0)) {
                                defectFinesAdapter = null;
                                defectFinesAdapter = new DefectFinesSpinnerAdapter(ProductBugActivity.this, defectFinesList);
                                defectfinespinner.setAdapter(defectFinesAdapter);
                                defectFinesValid = true;
                                if (updateDefectFines != null) {
                                    int updateDefectFinesId = updateDefectFines.getDefectFinesId();
                                    int position = 0;
                                    boolean defectFinesFlag = false;
                                    for (position = 0; position < defectFinesList.size(); position++) {
                                        if (updateDefectFinesId == defectFinesList.get(position).getDefectFinesId()) {
                                            defectFinesFlag = true;
                                            break;
                                        }
                                    }
                                    if (defectFinesFlag) {
                                        defectfinespinner.setSelection(position);
                                    } else {
                                        defectfinespinner.setSelection(0);
                                    }
                                }
                            }
                        }
                        // Restores the scrap mark and its check image from the saved entry.
                        if ((defectInfo.isDefectflag())) {
                            IsBugProduct = true;
                            bugProductCheck.setBackgroundResource(R.drawable.check_pressed);
                        } else {
                            IsBugProduct = false;
                            bugProductCheck.setBackgroundResource(R.drawable.check);
                        }
                        // Clears any pending runnables, then quits the looper, which ends the
                        // background thread that produced this message.
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        break;
                    // A non-zero server status: shows the server's status and message in an alert.
                    case 2:
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        Bundle b = msg.getData();
                        int status = b.getInt("status");
                        String message = b.getString("message");
                        CommonUtil.showAlertDialog(status, message, ProductBugActivity.this);
                        break;
                /*网络连接异常*/
                    case 3:
                        // Network or parse failure, or a not-found notice: shows the message as a
                        // two-second toast.
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        Bundle b1 = msg.getData();
                        String message1 = b1.getString("message");
                        CustomToast.showToast(getApplicationContext(), message1, 2000);
                        break;
                }

            }

            ;
        };
        // Handles the results of responsibilityWorkNoRunnable, which reads the worker, work types
        // and staff for the selected procedure.
        this.worknotypeHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        ProcessDialogUtils.closeProgressDilog();
                        Bundle b1 = msg.getData();
                        // The runnable already built this list; it arrives through the bundle
                        // rather than being read from the shared field.
                        worktypeList = (List<WorkType>) b1.getSerializable("worktypeList");
                        // w1 was set by responsibilityWorkNoRunnable from the selected procedure's
                        // worker.
                        worknoauto.setText(w1.getUserCode());
                        if ((worktypeList != null) && (worktypeList.size() > 0)) {
                            worktypeAdapter = new WorkTypeSpinnerAdapter(ProductBugActivity.this, worktypeList);
                            worktype.setAdapter(worktypeAdapter);
                            worktype.setEnabled(true);
                            // With at least one real work type, the type linked to the procedure
                            // is selected. A result of 0 falls back to index 1, the first real
                            // type; a negative result leaves the selection unchanged.
                            if (worktypeList.size() > 1) {
                                if (compareJobsId > 0) {
                                    int position = CommonUtil.getWorktypeIndexByJobsId(compareJobsId, worktypeList);
                                    if (position > 0) {
                                        worktype.setSelection(position);
                                    } else if (position == 0) {
                                        worktype.setSelection(1);
                                    }

                                } else {
                                    worktype.setSelection(1);
                                }
                            }
                        }
                        // The spinner reports the selection later, during its layout. Clearing
                        // worktypeflag here stops that report from fetching the staff again, since
                        // the runnable has already loaded them.
                        worknoflag = false;
                        worktypeflag = false;
                        // All loaded staff start out ticked: booleans is all true and
                        // checkedDutyPersonList holds the whole list.
                        booleans = new boolean[dutyPersonList.size()];
                        if ((dutyPersonList != null) && (dutyPersonList.size() > 0)) {
                            dutyPersonValid = true;
                            btnselectWorker.setEnabled(true);
                            checkedDutyPersonList = new ArrayList<DutyPerson>();
                            checkedDutyPersonList.addAll(dutyPersonList);
                            StringBuffer sb = new StringBuffer();
                            for (DutyPerson dp : checkedDutyPersonList) {
                                String staffName = dp.getStaffName();
                                sb.append(staffName + "|");
                            }
                            String dutyperson = sb.toString();
                            dutyperson = dutyperson.substring(0, dutyperson.length() - 1);
                            // Cleared first and then set, so a shorter name list never shows
                            // leftover text.
                            workername.setText("");
                            workername.setText(dutyperson);
                            for (int i = 0; i < booleans.length; i++) {
                                booleans[i] = true;
                            }
                            initDutyPersonPopWindow(booleans);
                            initDutyPersonDialog(booleans);
                        } else {

                            checkedDutyPersonList = null;
                            workername.setText("");
                            initDutyPersonPopWindow(booleans);
                            initDutyPersonDialog(booleans);
                        }
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        break;

                    // A non-zero server status: shows an alert and returns focus to the worker
                    // number so it can be entered again.
                    case 2:
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        Bundle b = msg.getData();
                        int status = b.getInt("status");
                        String message = b.getString("message");
                        CommonUtil.showAlertDialog(status, message, ProductBugActivity.this);
                        worknoauto.setFocusable(true);
                        worknoauto.requestFocus();
                        break;
                    case 3:
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        Bundle b3 = msg.getData();
                        String message3 = b3.getString("message");
                        CustomToast.showToast(getApplicationContext(), message3, 2000);
                        worknoauto.setFocusable(true);
                        worknoauto.requestFocus();
                        break;
                    // A lookup failed. The flag names the field that failed, and everything that
                    // depends on it is cleared, so a stale work type or staff list cannot be
                    // submitted.
                    case 4:
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        Bundle b4 = msg.getData();
                        String flag = b4.getString("flag");
                        // A worker-number failure clears the number, work types and staff. A
                        // work-type failure clears types and staff. A staff failure clears only
                        // the staff.
                        if (flag.equals("工号")) {
                            worknoauto.setText("");

                            if ((worktypeList != null) && (worktypeList.size() > 0)) {
                                worktypeList.clear();
                                if (worktypeAdapter != null) {
                                    worktypeAdapter.notifyDataSetChanged();
                                }
                                worktype.setEnabled(false);
                            }
                            if ((dutyPersonList != null) && (dutyPersonList.size() > 0)) {
                                dutyPersonList.clear();
                                mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
                            }
                            workername.setText("");
                            btnselectWorker.setEnabled(false);
                        } else if (flag.equals("工种")) {
                            if ((worktypeList != null) && (worktypeList.size() > 0)) {
                                worktypeList.clear();
                                if (worktypeAdapter != null) {
                                    worktypeAdapter.notifyDataSetChanged();
                                }
                                worktype.setEnabled(false);
                            }
                            if ((dutyPersonList != null) && (dutyPersonList.size() > 0)) {
                                dutyPersonList.clear();
                                mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
                            }
                            workername.setText("");
                            btnselectWorker.setEnabled(false);
                        } else if (flag.equals("责任人")) {
                            if ((dutyPersonList != null) && (dutyPersonList.size() > 0)) {
                                dutyPersonList.clear();
                                mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
                            }
                            workername.setText("");
                            btnselectWorker.setEnabled(false);
                        }
                        String message4 = b4.getString("message");
                        CustomToast.showToast(getApplicationContext(), message4, 2000);
                        break;
                    // A non-zero staff-service status: clears the number, work types and staff,
                    // then shows the server's status and message.
                    case 5:
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        worknoauto.setText("");
                        if ((worktypeList != null) && (worktypeList.size() > 0)) {
                            worktypeList.clear();
                            if (worktypeAdapter != null) {
                                worktypeAdapter.notifyDataSetChanged();
                            }
                            worktype.setEnabled(false);
                        }
                        if ((dutyPersonList != null) && (dutyPersonList.size() > 0)) {
                            dutyPersonList.clear();
                            mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
                        }
                        workername.setText("");
                        btnselectWorker.setEnabled(false);
                        Bundle b5 = msg.getData();
                        int status5 = b5.getInt("status");
                        String message5 = b5.getString("message");
                        CommonUtil.showAlertDialog(status5, message5, ProductBugActivity.this);
                        break;

                }

            }
        };
        // Receives the full fine list from defectFinesRunnable. The first real fine (index 1) is
        // preselected when the list holds more than the placeholder.
        this.defectFinesHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            Bundle b = msg.getData();
                            // The runnable's own list arrives through the bundle and replaces the
                            // shared field on the main thread.
                            defectFinesList = (List<DefectFines>) b.getSerializable("defectFinesList");
                            ProcessDialogUtils.closeProgressDilog();
                            defectFinesAdapter = null;
                            defectFinesAdapter = new DefectFinesSpinnerAdapter(ProductBugActivity.this, defectFinesList);
                            defectfinespinner.setAdapter(defectFinesAdapter);
                            if ((defectFinesList != null) && (defectFinesList.size() > 1)) {
                                defectfinespinner.setSelection(1);
                            }
                            defectFinesValid = true;
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                        } catch (Exception e) {
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                            e.printStackTrace();
                        }
                        break;

                }
            }
        };
        // Parses the GetMissedStaffByUserID reply into missingDefectPersonList and rebuilds the
        // missed-staff window and dialog.
        this.missingDefectDutyHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            Bundle b = msg.getData();
                            String json = b.getString("missingDefectDutyResult");
                            ProcessDialogUtils.closeProgressDilog();
                            missingDefectPersonList = null;
                            missingDefectPersonList = new ArrayList<DutyPerson>();
                            // Each reply wraps its data in a "d" object. Status 0 means success,
                            // and Result holds a second JSON text that has to be parsed again,
                            // here as an array of staff rows.
                            JSONObject js = new JSONObject(json);
                            JSONObject jobj = (JSONObject) js.opt("d");
                            int status = jobj.optInt("Status");
                            String message = jobj.optString("Message");
                            if (status == 0) {
                                String result = jobj.optString("Result");
                                JSONArray array = new JSONArray(result);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = (JSONObject) array.opt(i);
                                    DutyPerson person = new DutyPerson();
                                    // Ids arrive as numbers read with optDouble. A missing key
                                    // gives NaN, and casting NaN to int in Java yields 0.
                                    int staffId = (int) obj.optDouble("STAFFID");
                                    person.setStaffId(staffId);
                                    String staffcode = obj.optString("STAFFCODE");
                                    person.setStaffCode(staffcode);
                                    String staffname = obj.optString("STAFFNAME");
                                    person.setStaffName(staffname);
                                    double staffStatus = obj.optDouble("STAFFSTATUS");
                                    person.setStaffStatus((int) staffStatus);
                                    double sjobsId = obj.optInt("SJOBSID");
                                    person.setsJobsId((int) sjobsId);
                                    double ujobsId = obj.optDouble("UJOBSID");
                                    // Each missed staff row gets the user id and code of
                                    // missingWorkNo, the worker chosen for the missed defect.
                                    person.setUserId((int) missingWorkNo.getUserId());
                                    person.setUserCode(missingWorkNo.getUserCode());
                                    person.setJobsId((int) ujobsId);
                                    missingDefectPersonList.add(person);
                                }
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                missedDutyPersonValid = true;
                                // Sized to the new list; all entries are false, so no missed staff
                                // start out ticked.
                                missingbooleans = new boolean[missingDefectPersonList.size()];
                                if (missingDefectPersonList.size() > 0) {
                                    btnselectMissingDefectWorker.setEnabled(true);
                                }
                                initPopWindow(missingbooleans);
                                initDialog(missingbooleans);
                            } else {
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                CommonUtil.showAlertDialog(status, message, ProductBugActivity.this);
                            }
                        } catch (Exception e) {
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        Bundle b = msg.getData();
                        String message = b.getString("message");
                        CustomToast.showToast(getApplicationContext(), message, 2000);
                        break;
                }
            }
        };
        // Case 1 turns the missingWorkNoRunnable reply into the missed-defect worker list. Cases 2
        // to 4 report the end of worknoRunnable: success, server status, and network failure.
        this.missingDefectWorkNoHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {

                    case 1:
                        try {
                            Bundle b = msg.getData();
                            // The previous list is cleared before being dropped, so an adapter
                            // that still refers to it shows no stale workers.
                            if (missingWorkNoList != null) {
                                missingWorkNoList.clear();
                                missingWorkNoList = null;
                            }
                            ProcessDialogUtils.closeProgressDilog();
                            missingWorkNoList = new ArrayList<WorkNo>();
                            String json = b.getString("missingDefectWorkNoResult");
                            JSONObject jobj = new JSONObject(json);
                            JSONObject ob = (JSONObject) jobj.opt("d");
                            int status = ob.optInt("Status");
                            String message = ob.optString("Message");
                            if (status == 0) {
                                String result = ob.optString("Result");
                                JSONArray jarray = new JSONArray(result);
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject j = (JSONObject) jarray.opt(i);
                                    // The id is truncated to int and widened back to double, the
                                    // type WorkNo stores.
                                    double userId = (int) j.optDouble("USERID");
                                    String userCode = j.optString("USERCODE");
                                    String userName = j.optString("USERNAME");
                                    WorkNo workNo = new WorkNo();
                                    workNo.setUserId(userId);
                                    workNo.setUserCode(userCode);
                                    workNo.setUserName(userName);
                                    missingWorkNoList.add(workNo);
                                }
                                missedWorknoValid = true;
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                // An empty reply leaves the previous adapter on the field.
                                if (missingWorkNoList.size() > 0) {

                                    missingworknoadapter = new AutoCompleteAdapter(ProductBugActivity.this, missingWorkNoList);
                                    missingdefectworkno.setAdapter(missingworknoadapter);
                                }
                            } else {
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                CommonUtil.showAlertDialog(status, message, ProductBugActivity.this);
                            }
                        } catch (Exception e) {
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                            e.printStackTrace();
                        }
                        break;
                    // worknoRunnable succeeded. The first worker and the first real work type are
                    // shown, and the staff windows are rebuilt with the current booleans.
                    case 2:
                        ProcessDialogUtils.closeProgressDilog();
                        if (worknolist.size() > 0) {
                            w1 = worknolist.get(0);
                            worknoauto.setText(w1.getUserCode());
                        }
                        if ((worktypeList != null) && (worktypeList.size() > 0)) {
                            worktypeAdapter = new WorkTypeSpinnerAdapter(ProductBugActivity.this, worktypeList);
                            worktype.setAdapter(worktypeAdapter);
                            if (worktypeList.size() > 1) {
                                worktype.setSelection(1);
                            }
                        }
                        // Enables the staff picker only if worknoRunnable found staff for the
                        // first work type.
                        if (dutyPersonList.size() > 0) {
                            btnselectWorker.setEnabled(true);
                        }
                        initDutyPersonPopWindow(booleans);
                        initDutyPersonDialog(booleans);
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        break;
                    // A non-zero status from a worknoRunnable step: alert, then focus back on the
                    // worker number.
                    case 3:
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        Bundle b = msg.getData();
                        int status = b.getInt("status");
                        String message = b.getString("message");
                        CommonUtil.showAlertDialog(status, message, ProductBugActivity.this);
                        worknoauto.setFocusable(true);
                        worknoauto.requestFocus();
                        break;
                    // worknoRunnable threw, usually from the network: the message is toasted and
                    // focus returns to the worker number.
                    case 4:
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        Bundle b1 = msg.getData();
                        String message1 = b1.getString("message");
                        CustomToast.showToast(getApplicationContext(), message1, 2000);
                        worknoauto.setFocusable(true);
                        worknoauto.requestFocus();
                        break;
                }
            }
        };

        // Parses staff replies from both dutyPersonRunnable and defectDutyPersonRunnable, which
        // use the same bundle key, dutyResult.
        this.DutyHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            Bundle b = msg.getData();
                            String json = b.getString("dutyResult");
                            ProcessDialogUtils.closeProgressDilog();
                            // The reply string is null when the bundle lacks the key; the
                            // JSONObject constructor then throws, and the catch below ends the
                            // background thread.
                            JSONObject j = new JSONObject(json);
                            JSONObject j1 = (JSONObject) j.opt("d");
                            int status = j1.optInt("Status");
                            String message = j1.optString("Message");
                            if (status == 0) {
                                String result = j1.optString("Result");

                                dutyPersonList = null;
                                dutyPersonList = new ArrayList<DutyPerson>();
                                JSONArray j2 = new JSONArray(result);
                                for (int i = 0; i < j2.length(); i++) {
                                    JSONObject j3 = (JSONObject) j2.opt(i);
                                    double staffId = j3.optDouble("STAFFID");
                                    String staffCode = j3.optString("STAFFCODE");
                                    String staffName = j3.optString("STAFFNAME");
                                    double staffStatus = j3.optDouble("STAFFSTATUS");
                                    double sjobsId = j3.optInt("SJOBSID");
                                    DutyPerson dp = new DutyPerson();
                                    dp.setStaffId((int) staffId);
                                    dp.setStaffCode(staffCode);
                                    dp.setStaffName(staffName);
                                    // Each staff row carries the current worker w1 and the current
                                    // work type w2. The worktype listener sets w2 before posting
                                    // the lookup.
                                    dp.setUserCode(w1.getUserCode());
                                    dp.setUserId((int) w1.getUserId());
                                    dp.setStaffStatus((int) staffStatus);
                                    dp.setJobsId(w2.getJobsID());
                                    dp.setsJobsId((int) sjobsId);
                                    dutyPersonList.add(dp);
                                }
                                if (dutyPersonList.size() > 0) {
                                    btnselectWorker.setEnabled(true);
                                }
                                dutyPersonValid = true;
                                // Resized to the new list before everything is ticked below.
                                booleans = new boolean[dutyPersonList.size()];
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                // All staff returned are ticked and listed by name. An empty reply
                                // clears both the selection and the name field.
                                if ((dutyPersonList != null) && (dutyPersonList.size() > 0)) {
                                    btnselectWorker.setEnabled(true);
                                    checkedDutyPersonList = new ArrayList<DutyPerson>();
                                    checkedDutyPersonList.addAll(dutyPersonList);
                                    StringBuffer sb = new StringBuffer();
                                    for (DutyPerson dp : checkedDutyPersonList) {
                                        String staffName = dp.getStaffName();
                                        sb.append(staffName + "|");
                                    }
                                    String dutyperson = sb.toString();
                                    // Strips the trailing "|" from the joined names.
                                    dutyperson = dutyperson.substring(0, dutyperson.length() - 1);
                                    workername.setText("");
                                    workername.setText(dutyperson);
                                    for (int i = 0; i < booleans.length; i++) {
                                        booleans[i] = true;
                                    }
                                    initDutyPersonPopWindow(booleans);
                                    initDutyPersonDialog(booleans);
                                } else {

                                    checkedDutyPersonList = null;
                                    workername.setText("");
                                    initDutyPersonPopWindow(booleans);
                                    initDutyPersonDialog(booleans);
                                }

                            } else {
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                CommonUtil.showAlertDialog(status, message,
                                        ProductBugActivity.this);
                            }
                        } catch (Exception e) {
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        Bundle b3 = msg.getData();
                        String message = b3.getString("message");
                        CustomToast.showToast(getApplicationContext(), message, 2000);
                        break;
                }
            }
        };
        // Parses a worker list that includes production data ids. When exactly one worker comes
        // back, it is chosen and its work types are requested at once.
        this.dutyWorknoHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Bundle b = msg.getData();
                        String json = b.getString("dutyWorknoResult");
                        ProcessDialogUtils.closeProgressDilog();
                        try {
                            JSONObject j = new JSONObject(json);
                            // Unlike opt, getJSONObject throws JSONException when "d" is missing;
                            // that exception is caught below.
                            JSONObject jo = j.getJSONObject("d");
                            int status = jo.optInt("Status");
                            String message = jo.optString("Message");
                            if (status == 0) {
                                String result = jo.optString("Result");
                                if ((worknolist != null) && (worknoadapter != null)) {
                                    worknolist.clear();
                                    worknoadapter.notifyDataSetChanged();
                                    worknoadapter.notifyDataSetChanged();
                                }
                                worknolist = null;
                                worknolist = new ArrayList<WorkNo>();
                                JSONArray jarray = new JSONArray(result);
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject jobj = (JSONObject) jarray.opt(i);
                                    WorkNo w = new WorkNo();
                                    double userId = jobj.optDouble("USERID");
                                    w.setUserId(userId);
                                    String userCode = jobj.optString("USERCODE");
                                    w.setUserCode(userCode);
                                    String userName = jobj.optString("USERNAME");
                                    w.setUserName(userName);
                                    // Stored on each worker and also left in the shared field,
                                    // which ends up holding the last row's value.
                                    productionDataId = jobj.optDouble("PRODUCTIONDATAID");
                                    w.setProductionDataId(productionDataId);
                                    worknolist.add(w);
                                }
                                worknovalid = true;
                                // Exactly one worker: it becomes w1, and workTypeRunnable is
                                // started on a new thread with that worker's production data id.
                                if ((worknolist.size() > 0) && (worknolist.size() == 1)) {
                                    w1 = worknolist.get(0);
                                    worknoauto.setText(w1.getUserCode());
                                    thread = null;
                                    thread = new HandlerThread("workTypeThread",
                                            Thread.NORM_PRIORITY);
                                    thread.start();
                                    mHandler = new Handler(thread.getLooper());
                                    mHandler.post(workTypeRunnable);
                                }
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }

                            } else {
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                CommonUtil.showAlertDialog(status, message,
                                        ProductBugActivity.this);
                            }
                        } catch (JSONException e) {
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // Receives the procedure lists from responsibilityProcedureRunnable and
        // BeforeInKilnDefectResponsibilityProcedureRunnable and fills the procedure, fine and
        // deduction spinners.
        this.responsibilityProcedureHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    /*根据条形码获取责任工序成功*/
                    case 1:
                        ProcessDialogUtils.closeProgressDilog();
                        Bundle b6 = msg.getData();
                        List<DefectFines> defectFinesResultList = (List<DefectFines>) b6.getSerializable("defectFinesList");
                        List<DefectDeduction> defectDeductionResultList = (List<DefectDeduction>) b6.getSerializable("defectDeductionList");
                        // In modes -1, -2 and -3 with repairFlag "1", the first procedure with
                        // model type 5 is removed. The break right after remove stops the for-each
                        // loop, which would otherwise fail on its next step over the changed list.
                        if (((modeltype == -1) || (modeltype == -2) || (modeltype == -3)) && (repairFlag.equals("1"))) {
                            if ((dutyprocedurelist != null) && (dutyprocedurelist.size() > 0)) {
                                for (ResponsibilityProcedure rp : dutyprocedurelist) {
                                    if (rp.getModelType() == 5) {
                                        dutyprocedurelist.remove(rp);
                                        break;
                                    }
                                }
                            }
                        }
                        // A new adapter makes bugProcedure report a selection. If flag is already
                        // true, that report starts a worker lookup for the selected row.
                        if ((dutyprocedurelist != null) && (dutyprocedurelist.size() > 0)) {
                            dutySpinnerAdapter = null;
                            dutySpinnerAdapter = new DutySpinnerAdapter(ProductBugActivity.this, dutyprocedurelist);
                            bugProcedure.setAdapter(dutySpinnerAdapter);
                        }
                        // When nodeType is 1, the fine fields are hidden in onCreate, so their
                        // spinners are not filled.
                        if (nodeType != 1) {
                            if ((defectFinesResultList != null) && (defectFinesResultList.size() > 0)) {
                                defectFinesAdapter = null;
                                defectFinesAdapter = new DefectFinesSpinnerAdapter(ProductBugActivity.this, defectFinesResultList);
                                defectfinespinner.setAdapter(defectFinesAdapter);
                                // Index 0 is the placeholder, so the first real fine is
                                // preselected whenever one exists.
                                if (defectFinesResultList.size() > 1) {
                                    defectfinespinner.setSelection(1);
                                }
                                defectFinesValid = true;
                            }
                            // Only responsibilityProcedureRunnable sends a deduction list. For the
                            // other sender this is null and the deduction spinner keeps its
                            // adapter.
                            if ((defectDeductionResultList != null) && (defectDeductionResultList.size() > 0)) {
                                deductionAdapter = new DefectDeductionAdapter(ProductBugActivity.this, defectDeductionResultList);
                                defectDeductionSpinner.setAdapter(deductionAdapter);
                                if (defectDeductionResultList.size() > 1) {
                                    defectDeductionSpinner.setSelection(1);
                                }
                            }
                        }

                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        break;
                    /*根据条形码获取责任工序失败*/
                    case 2:
                        // A non-zero status from GetDutyProcedureByBarCode: shows an alert with
                        // the server's status and message.
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        Bundle b = msg.getData();
                        int status = b.getInt("status");
                        String message = b.getString("message");
                        CommonUtil.showAlertDialog(status, message, ProductBugActivity.this);
                        break;
                    /*网络连接异常*/
                    case 3:
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        String message1 = msg.getData().getString("message");
                        CustomToast.showToast(getApplicationContext(), message1, 2000);
                        break;
                }
            }
        };
        // Case 1 parses the workTypeRunnable reply; case 2 takes the lists that
        // dutyWorkTypeRunnable already built; case 3 reports a network failure.
        this.WorkTypeHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            ProcessDialogUtils.closeProgressDilog();
                            Bundle b = msg.getData();
                            String json = b.getString("worktypeResult");
                            // getJSONObject throws when "d" is missing; that exception is handled
                            // by the JSONException catch below.
                            JSONObject j = new JSONObject(json);
                            JSONObject jo = j.getJSONObject("d");
                            int status = jo.optInt("Status");
                            String message = jo.optString("Message");
                            if (status == 0) {
                                String result = jo.optString("Result");
                                JSONArray jarray = new JSONArray(result);
                                // The old list is cleared first, so an adapter still bound to it
                                // shows no stale rows.
                                if ((worktypeList != null) && (worktypeList.size() > 0)) {
                                    worktypeList.clear();
                                }
                                worktypeList = new ArrayList<WorkType>();
                                // A placeholder row with id -1 is always first, so index 1 is the
                                // first real work type.
                                WorkType wt1 = new WorkType();
                                wt1.setUserId(-1);
                                wt1.setJobsID(-1);
                                wt1.setJobsCode("-1");
                                wt1.setJobsName("请选择工种");
                                worktypeList.add(wt1);
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject jobj = (JSONObject) jarray.opt(i);

                                    double userId = jobj.optDouble("USERID");
                                    double worktypeId = jobj.optDouble("JOBSID");
                                    String worktypecode = jobj.optString("JOBSCODE");
                                    String worktypeName = jobj.optString("JOBSNAME");
                                    WorkType wt = new WorkType();

                                    wt.setUserId((int) userId);
                                    wt.setJobsID((int) worktypeId);
                                    wt.setJobsCode(worktypecode);
                                    wt.setJobsName(worktypeName);
                                    worktypeList.add(wt);

                                }

                                // Preselects the first real work type when there is one.
                                if ((worktypeList != null) && (worktypeList.size() > 0)) {
                                    worktypeAdapter = new WorkTypeSpinnerAdapter(ProductBugActivity.this, worktypeList);
                                    worktype.setAdapter(worktypeAdapter);
                                    if (worktypeList.size() > 1) {
                                        worktype.setSelection(1);
                                    }
                                }
                                worktypevalid = true;
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }

                            } else {
                                //show error
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                CommonUtil.showAlertDialog(status, message,
                                        ProductBugActivity.this);
                            }

                        } catch (JSONException e) {
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                            e.printStackTrace();
                        }
                        break;
                    // dutyWorkTypeRunnable resolved the typed worker number. It hides the
                    // keyboard, then shows that worker's work types and ticks all the staff it
                    // found.
                    case 2:
                        ProcessDialogUtils.closeProgressDilog();
                        // Hides the soft keyboard through the window of the view that currently
                        // has focus.
                        InputMethodManager im = (InputMethodManager) worknoauto.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        Bundle b2 = msg.getData();
                        worktypeList = (List<WorkType>) b2.getSerializable("worktypeList");
                        if ((worktypeList != null) && (worktypeList.size() > 0)) {
                            worktypeAdapter = null;
                            worktypeAdapter = new WorkTypeSpinnerAdapter(ProductBugActivity.this, worktypeList);
                            worktype.setAdapter(worktypeAdapter);
                            worktype.setEnabled(true);
                            if (worktypeList.size() > 1) {
                                worktype.setSelection(1);
                            }
                        }
                        // dutyPersonList was filled by the same runnable for the first real work
                        // type; its size decides whether the staff picker is enabled.
                        if (dutyPersonList.size() > 0) {
                            btnselectWorker.setEnabled(true);
                        }
                        booleans = new boolean[dutyPersonList.size()];
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }

                        // Clearing the flag keeps the spinner's later selection report from
                        // fetching the same staff again.
                        worktypeflag = false;
                        if ((dutyPersonList != null) && (dutyPersonList.size() > 0)) {
                            btnselectWorker.setEnabled(true);
                            checkedDutyPersonList = new ArrayList<DutyPerson>();
                            checkedDutyPersonList.addAll(dutyPersonList);
                            StringBuffer sb = new StringBuffer();
                            for (DutyPerson dp : checkedDutyPersonList) {
                                String staffName = dp.getStaffName();
                                sb.append(staffName + "|");
                            }
                            String dutyperson = sb.toString();
                            dutyperson = dutyperson.substring(0, dutyperson.length() - 1);
                            workername.setText("");
                            workername.setText(dutyperson);
                            for (int i = 0; i < booleans.length; i++) {
                                booleans[i] = true;
                            }
                            initDutyPersonPopWindow(booleans);
                            initDutyPersonDialog(booleans);
                        } else {
                            checkedDutyPersonList = null;
                            workername.setText("");
                            initDutyPersonPopWindow(booleans);
                            initDutyPersonDialog(booleans);
                        }


                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        break;
                    case 3:
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        Bundle b = msg.getData();
                        String message = b.getString("message");
                        CustomToast.showToast(getApplicationContext(), message, 2000);
                        break;
                }
            }
        };
        // Handles the reply for a typed defect code. An empty ErrMsg inside Result means the code
        // exists for procId; any other ErrMsg is shown as an alert.
        this.handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        String json = msg.getData().getString("bugnoResult");
                        ProcessDialogUtils.closeProgressDilog();
                        try {
                            JSONObject jo = new JSONObject(json);
                            jo = jo.getJSONObject("d");
                            int status = jo.optInt("Status");
                            String message = jo.optString("Message");
                            if (status == 0) {
                                String result = jo.optString("Result");
                                // Result is itself a JSON object text holding ErrMsg, DefectID and
                                // DefectName.
                                JSONObject jre = new JSONObject(result);
                                String errmsg = jre.optString("ErrMsg");
                                // Hides the keyboard before the form moves focus on to the
                                // location field.
                                InputMethodManager im = (InputMethodManager) bugno.getContext().getSystemService(INPUT_METHOD_SERVICE);
                                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                // The defect is accepted. The current thread is ended first, then
                                // a new thread asks for the responsible procedures, because that
                                // lookup needs the defectId set here.
                                if (errmsg.equals("")) {
                                    defectnovalid = true;
                                    defectNo = new DefectNo();
                                    defectId = jre.optInt("DefectID");
                                    defectNo.setDefectId(defectId);
                                    defectName = jre.optString("DefectName");
                                    defectNo.setDefectName(defectName);
                                    defectNo.setDefectCode(defectno);
                                    bugname.setText(defectName);
                                    bugloc.setFocusable(true);
                                    bugloc.requestFocus();
                                    if (mHandler != null) {
                                        mHandler.removeCallbacksAndMessages(null);
                                        mHandler.getLooper().quit();
                                    }
                                    thread = null;
                                    thread = new HandlerThread(
                                            "responsibilityProcedureThread",
                                            Thread.NORM_PRIORITY);
                                    thread.start();
                                    mHandler = null;
                                    mHandler = new Handler(thread.getLooper());
                                    mHandler.post(BeforeInKilnDefectResponsibilityProcedureRunnable);
                                } else {
                                    // A rejected code clears defectnovalid, so sendbtn refuses to
                                    // submit until a valid code is entered.
                                    defectnovalid = false;
                                    if (mHandler != null) {
                                        mHandler.removeCallbacksAndMessages(null);
                                        mHandler.getLooper().quit();
                                    }
                                    CommonUtil.showAlertDialog(status, errmsg, ProductBugActivity.this);

                                }
                            } else {
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                CommonUtil.showAlertDialog(status, message, ProductBugActivity.this);
                            }
                        } catch (JSONException e) {
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // Handles the reply for a typed location code. It builds dl from the typed code and the
        // returned position id and name when ErrMsg is empty.
        this.bugLocationHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        String json = msg.getData().getString("buglocResult");
                        try {
                            ProcessDialogUtils.closeProgressDilog();
                            JSONObject jo = new JSONObject(json);
                            jo = jo.getJSONObject("d");
                            int status = jo.optInt("Status");
                            String message = jo.optString("Message");
                            InputMethodManager im = (InputMethodManager) bugloc.getContext().getSystemService(INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            if (status == 0) {
                                String result = jo.optString("Result");
                                JSONObject jre = new JSONObject(result);
                                String errmsg = jre.optString("ErrMsg");
                                // An empty ErrMsg means the location exists for this product's
                                // goods id.
                                if (errmsg.equals("")) {
                                    defectlocationvalid = true;
                                    defectPositionId = jre.optInt("DefectPositionID");
                                    defectPositionName = jre.optString("DefectPositionName");
                                    dl = new DefectLocation();
                                    dl.setDefectPositionId(defectPositionId);
                                    // Stores the text as typed, not a server value, as the
                                    // position code.
                                    dl.setDefectPositionCode(bugloc.getText().toString());
                                    dl.setDefectPositionName(defectPositionName);

                                    if (mHandler != null) {
                                        mHandler.removeCallbacksAndMessages(null);
                                        mHandler.getLooper().quit();
                                    }
                                } else {
                                    defectlocationvalid = false;
                                    if (mHandler != null) {
                                        mHandler.removeCallbacksAndMessages(null);
                                        mHandler.getLooper().quit();
                                    }
                                    CommonUtil.showAlertDialog(status, errmsg, ProductBugActivity.this);
                                }
                            } else {
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                CommonUtil.showAlertDialog(status, message, ProductBugActivity.this);
                            }
                        } catch (JSONException e) {
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // Shared error sink for several runnables. Cases 0 to 3 toast a message, and cases 1 to 3
        // also refocus the field that failed. Case 4 shows a server status alert, and case 5
        // clears the fields named by its flag.
        this.exceptionHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    /*网络连接异常*/
                    case 0:
                        // Generic network or parse failure: the message is only toasted.
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        String message = msg.getData().getString("message");
                        CustomToast.showToast(getApplicationContext(), message, 2000);
                        break;
                   /*缺陷代码网络连接异常*/
                    case 1:
                        // Defect-code lookup failed: after the toast, focus returns to the defect
                        // code so it can be retyped.
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        String message1 = msg.getData().getString("message");
                        CustomToast.showToast(getApplicationContext(), message1, 2000);
                        bugno.setFocusable(true);
                        bugno.requestFocus();
                        break;
                    case 2:
                        // Missed-defect worker lookup failed: focus returns to that auto-complete
                        // field.
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        String message2 = msg.getData().getString("message");
                        CustomToast.showToast(getApplicationContext(), message2, 2000);
                        missingdefectworkno.tv.setFocusable(true);
                        missingdefectworkno.tv.requestFocus();
                        break;
                    case 3:
                        // Location lookup failed: focus returns to the location field.
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        String message3 = msg.getData().getString("message");
                        CustomToast.showToast(getApplicationContext(), message3, 2000);
                        bugloc.setFocusable(true);
                        bugloc.requestFocus();
                        break;
                    case 4:
                        // A service returned a non-zero status: shows its status and message.
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        Bundle b4 = msg.getData();
                        int status4 = b4.getInt("status");
                        String message4 = b4.getString("message");
                        CommonUtil.showAlertDialog(status4, message4, ProductBugActivity.this);
                        break;
                    case 5:
                        // Something was not found. The flag names the failed field, and it and
                        // everything derived from it are cleared, as in worknotypeHandler case 4.
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        Bundle b5 = msg.getData();
                        String message5 = b5.getString("message");
                        String flag = b5.getString("flag");
                        if (flag.equals("工号")) {
                            worknoauto.setText("");
                            if ((worktypeList != null) && (worktypeList.size() > 0)) {
                                worktypeList.clear();
                                if (worktypeAdapter != null) {
                                    worktypeAdapter.notifyDataSetChanged();
                                }
                                worktype.setEnabled(false);
                            }
                            if ((dutyPersonList != null) && (dutyPersonList.size() > 0)) {
                                dutyPersonList.clear();
                                mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
                            }
                            workername.setText("");
                            btnselectWorker.setEnabled(false);
                        } else if (flag.equals("工种")) {
                            if ((worktypeList != null) && (worktypeList.size() > 0)) {
                                worktypeList.clear();
                                if (worktypeAdapter != null) {
                                    worktypeAdapter.notifyDataSetChanged();
                                }
                                worktype.setEnabled(false);
                            }
                            if ((dutyPersonList != null) && (dutyPersonList.size() > 0)) {
                                dutyPersonList.clear();
                                mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
                            }
                            workername.setText("");
                            btnselectWorker.setEnabled(false);
                        } else if (flag.equals("责任人")) {
                            if ((dutyPersonList != null) && (dutyPersonList.size() > 0)) {
                                dutyPersonList.clear();
                                mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
                            }
                            workername.setText("");
                            btnselectWorker.setEnabled(false);
                        }
                        CustomToast.showToast(getApplicationContext(), message5, 2000);
                        break;
                }

            }
        };
        // Resolves a hand-typed worker number in three calls: GetUserCode gives the user,
        // GetAllJobsByUserID gives the work types, and GetDutyStaffByUserJobsID gives the staff of
        // the first real work type. A full success ends with what 2 to WorkTypeHandler.
        this.dutyWorkTypeRunnable = new Runnable() {
            public void run() {
                try {
                    client = null;
                    client = new WebClient();
                    JSONObject js1 = new JSONObject();
                    js1.put("accountCode", accountCode);
                    js1.put("userCode", productBug_userCode);
                    js1.put("userPassword", password);
                    js1.put("sessionKey", sessionkey);
                    js1.put("usercode", workno);
                    String result1 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetUserCode", js1.toString(), "application/json");
                    JSONObject j1 = new JSONObject(result1);
                    JSONObject j2 = j1.optJSONObject("d");
                    int status2 = j2.optInt("Status");
                    String message2 = j2.optString("Message");
                    if (status2 == 0) {
                        String result2 = j2.optString("Result");
                        JSONObject jo3 = new JSONObject(result2);
                        // Result is a JSON object whose TUser array holds the matching users. Only
                        // the first match is used.
                        JSONArray jarray3 = jo3.optJSONArray("TUser");
                        if ((jarray3 != null) && (jarray3.length() > 0)) {
                            JSONObject j4 = jarray3.optJSONObject(0);
                            double userId = j4.optDouble("USERID");
                            String userCode = j4.optString("USERCODE");
                            String userName1 = j4.optString("USERNAME");
                            w1 = new WorkNo();
                            w1.setUserId(userId);
                            w1.setUserCode(userCode);
                            w1.setUserName(userName1);
                            if (w1 != null) {
                                client = null;
                                client = new WebClient();
                                JSONObject js = new JSONObject();
                                js.put("accountCode", accountCode);
                                js.put("userCode", productBug_userCode);
                                js.put("userPassword", password);
                                js.put("sessionKey", sessionkey);
                                // The user id is stored as a double and sent as an int.
                                js.put("UserID", (int) w1.getUserId());
                                String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetAllJobsByUserID", js.toString(), "application/json");
                                // A fresh list starting with the placeholder row (id -1), so index
                                // 1 is the first real work type.
                                worktypeList = new ArrayList<WorkType>();
                                WorkType wt1 = new WorkType();
                                wt1.setUserId(-1);
                                wt1.setJobsID(-1);
                                wt1.setJobsCode("-1");
                                wt1.setJobsName("请选择工种");
                                worktypeList.add(wt1);
                                JSONObject jo4 = new JSONObject(result3);
                                JSONObject jobj4 = (JSONObject) jo4.opt("d");

                                int status4 = jobj4.optInt("Status");
                                String message4 = jobj4.optString("Message");
                                if (status4 == 0) {
                                    String result4 = jobj4.optString("Result");
                                    JSONArray jarray4 = new JSONArray(result4);
                                    if ((jarray4 != null) && (jarray4.length() > 0)) {
                                        for (int i = 0; i < jarray4.length(); i++) {
                                            JSONObject obj4 = (JSONObject) jarray4.opt(i);
                                            WorkType wt = new WorkType();
                                            double userId1 = obj4.optDouble("USERID");
                                            wt.setUserId((int) userId1);
                                            double worktypeId = obj4.optDouble("JOBS");
                                            wt.setJobsID((int) worktypeId);
                                            String jobsName = obj4.optString("JOBSNAME");
                                            wt.setJobsName(jobsName);
                                            String jobsCode = obj4.optString("JOBSCODE");
                                            wt.setJobsCode(jobsCode);
                                            worktypeList.add(wt);
                                        }
                                        // The first real work type is chosen as w2, and its staff
                                        // are fetched right away.
                                        worktypevalid = true;
                                        if ((worktypeList != null) && (worktypeList.size() > 1)) {
                                            w2 = worktypeList.get(1);
                                            client = null;
                                            client = new WebClient();
                                            JSONObject js5 = new JSONObject();
                                            js5.put("accountCode", accountCode);
                                            js5.put("userCode", productBug_userCode);
                                            js5.put("userPassword", password);
                                            js5.put("sessionKey", sessionkey);
                                            js5.put("jobs", w2.getJobsID());
                                            js5.put("userid", w1.getUserId());
                                            String result5 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetDutyStaffByUserJobsID", js5.toString(), "application/json");
                                            JSONObject j6 = new JSONObject(result5);
                                            JSONObject j7 = (JSONObject) j6.opt("d");
                                            int status7 = j7.optInt("Status");
                                            String message7 = j7.optString("Message");
                                            if (status7 == 0) {
                                                String result7 = j7.optString("Result");
                                                dutyPersonList = null;
                                                dutyPersonList = new ArrayList<DutyPerson>();
                                                JSONArray j8 = new JSONArray(result7);
                                                // Staff rows carry the resolved worker and work
                                                // type, so they can be matched to them later.
                                                if ((j8 != null) && (j8.length() > 0)) {
                                                    for (int i = 0; i < j8.length(); i++) {
                                                        JSONObject j9 = (JSONObject) j8.opt(i);
                                                        double staffId = j9.optDouble("STAFFID");
                                                        String staffCode = j9.optString("STAFFCODE");
                                                        String staffName = j9.optString("STAFFNAME");
                                                        double staffStatus = j9.optDouble("STAFFSTATUS");
                                                        double sjobsId = j9.optInt("SJOBSID");
                                                        DutyPerson dp = new DutyPerson();
                                                        dp.setStaffId((int) staffId);
                                                        dp.setStaffCode(staffCode);
                                                        dp.setStaffName(staffName);
                                                        dp.setUserCode(w1.getUserCode());
                                                        dp.setUserId((int) w1.getUserId());
                                                        dp.setStaffStatus((int) staffStatus);
                                                        dp.setJobsId(w2.getJobsID());
                                                        dp.setsJobsId((int) sjobsId);
                                                        dutyPersonList.add(dp);
                                                    }
                                                    dutyPersonValid = true;
                                                } else {
                                                    // No staff: exceptionHandler clears the staff
                                                    // fields. Message 2 below is still sent, so the work
                                                    // types are shown with an empty staff list.
                                                    dutyPersonValid = false;
                                                    Message m = new Message();
                                                    m.what = 5;
                                                    Bundle b = new Bundle();
                                                    b.putString("message", "责任人不存在");
                                                    b.putString("flag", "责任人");
                                                    m.setData(b);
                                                    exceptionHandler.sendMessage(m);
                                                }
                                                // The main thread handles the messages in the order
                                                // they were sent, so the clear from message 5 runs
                                                // before the lists are shown.
                                                Message m = new Message();
                                                m.what = 2;
                                                Bundle b = new Bundle();
                                                b.putSerializable("worktypeList", (Serializable) worktypeList);
                                                m.setData(b);
                                                WorkTypeHandler.sendMessage(m);

                                            } else {
                                                Message m = new Message();
                                                m.what = 4;
                                                Bundle b = new Bundle();
                                                b.putInt("status", status7);
                                                b.putString("message", message7);
                                                m.setData(b);
                                                exceptionHandler.sendMessage(m);
                                            }
                                        }
                                    } else {
                                        // The user has no work types: the work types and staff are
                                        // cleared and a notice is toasted.
                                        worktypevalid = false;
                                        Message m = new Message();
                                        m.what = 5;
                                        Bundle b = new Bundle();
                                        b.putString("message", "此工种不存在");
                                        b.putString("flag", "工种");
                                        m.setData(b);
                                        exceptionHandler.sendMessage(m);
                                    }
                                } else {
                                    Message m = new Message();
                                    m.what = 4;
                                    Bundle b = new Bundle();
                                    b.putInt("status", status4);
                                    b.putString("message", message4);
                                    m.setData(b);
                                    exceptionHandler.sendMessage(m);
                                }

                            }
                        } else {
                            // No user matches the typed code: the number, work types and staff are
                            // cleared.
                            Message m = new Message();
                            m.what = 5;
                            Bundle b = new Bundle();
                            b.putString("message", "此工号不存在");
                            b.putString("flag", "工号");
                            m.setData(b);
                            exceptionHandler.sendMessage(m);
                        }
                    } else {
                        Message m = new Message();
                        m.what = 4;
                        Bundle b = new Bundle();
                        b.putInt("status", status2);
                        b.putString("message", message2);
                        m.setData(b);
                        exceptionHandler.sendMessage(m);
                    }
                } catch (Exception e) {
                    Message m = new Message();
                    m.what = 0;
                    Bundle b = new Bundle();
                    b.putString("message", "网络连接异常");
                    m.setData(b);
                    exceptionHandler.sendMessage(m);
                    e.printStackTrace();
                }
            }
        };
        // Checks the typed defect code within procId and hands the raw reply to handler. A failure
        // goes to exceptionHandler case 1, which refocuses the code field.
        this.bugnoRunnable = new Runnable() {
            public void run() {
                try {
                    // Uses a local client, so this lookup does not replace the shared client
                    // field.
                    WebClient client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", productBug_userCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    js.put("procedureID", procId);
                    js.put("defectCode", defectno);
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetDefectByProcedureIDAndDefectCode", js.toString(), "application/json");
                    Message m = new Message();
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putString("bugnoResult", result);
                    m.setData(b);
                    handler.sendMessage(m);
                } catch (Exception e) {
                    Message m = new Message();
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putString("message", "网络连接异常");
                    m.setData(b);
                    exceptionHandler.sendMessage(m);
                }
            }
        };
        // Fetches every fine for the ordinary add form and hands the list to defectFinesHandler.
        this.defectFinesRunnable = new Runnable() {
            public void run() {
                try {
                    client = null;
                    client = new WebClient();
                    JSONObject js3 = new JSONObject();
                    js3.put("accountCode", accountCode);
                    js3.put("userCode", productBug_userCode);
                    js3.put("userPassword", password);
                    js3.put("sessionKey", sessionkey);
                    String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetAllDefectFine", js3.toString(), "application/json");
                    defectFinesList = null;
                    defectFinesList = new ArrayList<DefectFines>();
                    JSONObject jo = new JSONObject(result3);
                    JSONObject obj = (JSONObject) jo.opt("d");

                    int status = obj.optInt("Status");
                    // With a non-zero status the list stays empty, and the empty list is still
                    // sent.
                    if (status == 0) {
                        String result = obj.optString("Result");
                        JSONArray jarray = new JSONArray(result);
                        DefectFines df1 = new DefectFines();
                        df1.setDefectFinesId(0);
                        df1.setDefectFinesName("请选择缺陷扣罚");
                        defectFinesList.add(df1);
                        if ((jarray != null) && (jarray.length() > 0)) {
                            for (int i = 0; i < jarray.length(); i++) {
                                DefectFines df = new DefectFines();
                                JSONObject j = (JSONObject) jarray.opt(i);
                                double dictionaryId = j.optDouble("DEFECTFINEID");
                                String dictionaryValue = j.optString("DEFECTFINECODE");
                                df.setDefectFinesId((int) dictionaryId);
                                df.setDefectFinesName(dictionaryValue);
                                defectFinesList.add(df);
                            }
                        }
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle b3 = new Bundle();
                    b3.putSerializable("defectFinesList", (Serializable) defectFinesList);
                    msg.setData(b3);
                    defectFinesHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 0;
                    Bundle b = new Bundle();
                    b.putString("message", "数据解析异常");
                    m.setData(b);
                    exceptionHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 0;
                    Bundle b = new Bundle();
                    b.putString("message", "网络连接异常");
                    m.setData(b);
                    exceptionHandler.sendMessage(m);
                }
            }
        };
        // Fetches every worker (IsWorker 1) for the missed-defect worker auto-complete and hands
        // the raw reply to missingDefectWorkNoHandler.
        this.missingWorkNoRunnable = new Runnable() {
            public void run() {
                try {
                    client = null;
                    client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", productBug_userCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    js.put("IsWorker", 1);
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "SearchUserData", js.toString(), "application/json");
                    Message m = new Message();
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putString("missingDefectWorkNoResult", result);
                    m.setData(b);
                    missingDefectWorkNoHandler.sendMessage(m);
                } catch (Exception e) {

                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 2;
                    Bundle b = new Bundle();
                    b.putString("message", "网络连接异常");
                    m.setData(b);
                    exceptionHandler.sendMessage(m);
                }
            }
        };
        // Checks the typed location code against the product's goods id and hands the raw reply to
        // bugLocationHandler. Failures go to exceptionHandler case 3, which refocuses the location
        // field.
        this.bugLocationRunnable = new Runnable() {
            public void run() {
                try {
                    client = null;
                    client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", productBug_userCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    // A productionId that is not a number throws here, inside the try, and is
                    // reported as a network error.
                    js.put("goodsID", Integer.parseInt(productionId));
                    js.put("positionCode", defectLocation);
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetDefectPositionByGoodsIDAndPositionCode", js.toString(), "application/json");
                    Message m = new Message();
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putString("buglocResult", result);
                    m.setData(b);
                    bugLocationHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 3;
                    Bundle b = new Bundle();
                    b.putString("message", "网络连接异常");
                    m.setData(b);
                    exceptionHandler.sendMessage(m);
                }
            }
        };
        // Uses the worker recorded on the selected procedure w, then loads that worker's work
        // types and staff for this procedure and defect. The outcome goes to worknotypeHandler.
        this.responsibilityWorkNoRunnable = new Runnable() {
            public void run() {
                try {
                    if (w != null) {
                        // A user id of 0 (also what a missing USERID parses to) means the
                        // procedure has no worker, so the worker number is reported as not found.
                        if (w.getUserId() == 0) {
                            Message m = new Message();
                            m.what = 4;
                            Bundle b = new Bundle();
                            b.putString("message", "此工号不存在");
                            b.putString("flag", "工号");
                            m.setData(b);
                            worknovalid = false;
                            worknotypeHandler.sendMessage(m);
                            return;
                        } else {
                            // w1 is copied from the procedure row, including its production data
                            // id, which workTypeRunnable would need.
                            worknovalid = true;
                            w1 = new WorkNo();
                            w1.setUserId(w.getUserId());
                            w1.setUserCode(w.getUserCode());
                            w1.setUserName(w.getUserName());
                            w1.setProductionDataId(w.getProductionDataId());
                            client = null;
                            client = new WebClient();
                            JSONObject js1 = new JSONObject();
                            js1.put("accountCode", accountCode);
                            js1.put("userCode", productBug_userCode);
                            js1.put("userPassword", password);
                            js1.put("sessionKey", sessionkey);
                            // This lookup is keyed by the procedure's class setting id, the defect
                            // id and the procedure id.
                            js1.put("classesSettingID", w.getClassSettingId());
                            js1.put("defectid", defectId);
                            js1.put("procedureID", (int) w.getDutyProcedureId());
                            String result2 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetDutyJobsByUserIDAndProductionID", js1.toString(), "application/json");
                            JSONObject j3 = new JSONObject(result2);
                            JSONObject jo3 = (JSONObject) j3.opt("d");

                            int status3 = jo3.optInt("Status");
                            String message3 = jo3.optString("Message");
                            if (status3 == 0) {
                                String result3 = jo3.optString("Result");
                                JSONArray jarray3 = new JSONArray(result3);
                                if ((jarray3 != null) && (jarray3.length() > 0)) {
                                    worktypeList = new ArrayList<WorkType>();
                                    WorkType wt1 = new WorkType();
                                    wt1.setUserId(-1);
                                    wt1.setJobsID(-1);
                                    wt1.setJobsCode("-1");
                                    wt1.setJobsName("请选择工种");
                                    worktypeList.add(wt1);
                                    for (int i = 0; i < jarray3.length(); i++) {
                                        JSONObject jobj3 = (JSONObject) jarray3.opt(i);
                                        double userId = jobj3.optDouble("USERID");
                                        double worktypeId = jobj3.optDouble("JOBSID");
                                        String worktypecode = jobj3.optString("JOBSCODE");
                                        String worktypeName = jobj3.optString("JOBSNAME");
                                        WorkType wt = new WorkType();
                                        wt.setUserId((int) userId);
                                        wt.setJobsID((int) worktypeId);
                                        wt.setJobsCode(worktypecode);
                                        wt.setJobsName(worktypeName);
                                        worktypeList.add(wt);

                                    }
                                    // The selected type is the one linked to the procedure,
                                    // otherwise the first real type. For example, with
                                    // compareJobsId 7 and types [placeholder, 3, 7], w2 becomes 7;
                                    // if 7 is missing and the lookup gives null, w2 becomes 3.
                                    worktypevalid = true;
                                    if (worktypeList.size() > 1) {
                                        if (compareJobsId > 0) {
                                            w2 = CommonUtil.getWorktypeByJobsId(compareJobsId, worktypeList);
                                            if (w2 == null) {
                                                w2 = worktypeList.get(1);
                                            }
                                        } else {
                                            w2 = worktypeList.get(1);
                                        }
                                    }
                                    // Staff are fetched by class setting id and work type.
                                    client = null;
                                    client = new WebClient();
                                    JSONObject js4 = new JSONObject();
                                    js4.put("accountCode", accountCode);
                                    js4.put("userCode", productBug_userCode);
                                    js4.put("userPassword", password);
                                    js4.put("sessionKey", sessionkey);
                                    js4.put("classesSettingID", w.getClassSettingId());
                                    js4.put("jobsID", w2.getJobsID());
                                    String result4 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetDutyStaffByUserIDAndJobs", js4.toString(), "application/json");
                                    JSONObject j4 = new JSONObject(result4);
                                    JSONObject j5 = (JSONObject) j4.opt("d");

                                    int status5 = j5.optInt("Status");
                                    String message5 = j5.optString("Message");
                                    if (status5 == 0) {
                                        String result5 = j5.optString("Result");
                                        dutyPersonList = null;
                                        dutyPersonList = new ArrayList<DutyPerson>();
                                        JSONArray j6 = new JSONArray(result5);
                                        if ((j6 != null) && (j6.length() > 0)) {
                                            for (int i = 0; i < j6.length(); i++) {
                                                JSONObject j7 = (JSONObject) j6.opt(i);
                                                double staffId = j7.optDouble("STAFFID");
                                                String staffCode = j7.optString("STAFFCODE");
                                                String staffName = j7.optString("STAFFNAME");
                                                double staffStatus = j7.optDouble("STAFFSTATUS");
                                                double sjobsId = j7.optInt("SJOBSID");
                                                DutyPerson dp = new DutyPerson();
                                                dp.setStaffId((int) staffId);
                                                dp.setStaffCode(staffCode);
                                                dp.setStaffName(staffName);
                                                dp.setUserCode(w1.getUserCode());
                                                dp.setUserId((int) w1.getUserId());
                                                dp.setStaffStatus((int) staffStatus);
                                                dp.setJobsId(w2.getJobsID());
                                                dp.setsJobsId((int) sjobsId);
                                                dutyPersonList.add(dp);
                                            }
                                        } else {
                                            // No staff: case 4 clears the staff fields. The run
                                            // goes on to send what 1, which shows the work types.
                                            Message m = new Message();
                                            m.what = 4;
                                            Bundle b = new Bundle();
                                            b.putString("message", "责任人不存在");
                                            b.putString("flag", "责任人");
                                            m.setData(b);
                                            worknotypeHandler.sendMessage(m);
                                        }
                                    } else {
                                        // A non-zero status from the staff service ends the run
                                        // with case 5, so what 1 is not sent.
                                        Message m = new Message();
                                        m.what = 5;
                                        Bundle b = new Bundle();
                                        b.putInt("status", status5);
                                        b.putString("message", message5);
                                        m.setData(b);
                                        worknotypeHandler.sendMessage(m);
                                        return;
                                    }
                                } else {
                                    Message m = new Message();
                                    m.what = 4;
                                    Bundle b = new Bundle();
                                    b.putString("message", "此工种不存在");
                                    b.putString("flag", "工种");
                                    m.setData(b);
                                    worknotypeHandler.sendMessage(m);
                                    return;
                                }
                            } else {
                                Message m = new Message();
                                m.what = 5;
                                Bundle b = new Bundle();
                                b.putInt("status", status3);
                                b.putString("message", message3);
                                m.setData(b);
                                worknotypeHandler.sendMessage(m);
                                return;
                            }
                        }
                    }
                    // Also reached when w is null; the current worktypeList is then sent without
                    // any lookup.
                    Message m = new Message();
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putSerializable("worktypeList", (Serializable) worktypeList);
                    m.setData(b);
                    worknotypeHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 4;
                    Bundle b = new Bundle();
                    b.putString("message", "网络连接异常");
                    m.setData(b);
                    worknotypeHandler.sendMessage(m);
                }
            }
        };
        // Loads all workers (IsWorker 1), takes the first as w1, then loads its work types and the
        // staff of the first real type. The outcome goes to missingDefectWorkNoHandler cases 2 to
        // 4.
        this.worknoRunnable = new Runnable() {
            public void run() {
                try {
                    client = null;
                    client = new WebClient();
                    JSONObject js2 = new JSONObject();
                    js2.put("accountCode", accountCode);
                    js2.put("userCode", productBug_userCode);
                    js2.put("userPassword", password);
                    js2.put("sessionKey", sessionkey);
                    js2.put("IsWorker", 1);
                    String result2 = client.doPost("http://" + ServerAddress_ip + ":" +
                            ServerAddress_duankou + Constants.serverAction + "/"
                            + "SearchUserData", js2.toString(), "application/json");
                    JSONObject jobj1 = new JSONObject(result2);
                    JSONObject ob1 = (JSONObject) jobj1.opt("d");

                    int status1 = ob1.optInt("Status");
                    String message1 = ob1.optString("Message");
                    if (status1 == 0) {

                        String result3 = ob1.optString("Result");
                        JSONArray jarray1 = new JSONArray(result3);
                        // Assigned to the shared field before any check. If the reply holds no
                        // users, get(0) below throws and the catch reports what 4.
                        worknolist = new ArrayList<WorkNo>();
                        for (int i = 0; i < jarray1.length(); i++) {
                            JSONObject j1 = (JSONObject) jarray1.opt(i);
                            double userId = (int) j1.optDouble("USERID");
                            String userCode = j1.optString("USERCODE");
                            String userName = j1.optString("USERNAME");
                            WorkNo workNo = new WorkNo();
                            workNo.setUserId(userId);
                            workNo.setUserCode(userCode);
                            workNo.setUserName(userName);
                            worknolist.add(workNo);
                        }
                        worknovalid = true;
                        w1 = worknolist.get(0);
                        client = null;
                        client = new WebClient();
                        JSONObject js3 = new JSONObject();
                        js3.put("accountCode", accountCode);
                        js3.put("userCode", productBug_userCode);
                        js3.put("userPassword", password);
                        js3.put("sessionKey", sessionkey);
                        js3.put("UserID", (int) w1.getUserId());
                        String result4 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetAllJobsByUserID", js3.toString(), "application/json");
                        // The list is cleared in place rather than replaced, so adapters bound to
                        // it see the new rows.
                        if ((worktypeList != null) && (worktypeList.size() > 0)) {
                            worktypeList.clear();
                        }
                        WorkType wt1 = new WorkType();
                        wt1.setUserId(-1);
                        wt1.setJobsID(-1);
                        wt1.setJobsCode("-1");
                        wt1.setJobsName("请选择工种");
                        worktypeList.add(wt1);
                        JSONObject jo4 = new JSONObject(result4);
                        JSONObject jobj4 = (JSONObject) jo4.opt("d");

                        int status4 = jobj4.optInt("Status");
                        String message4 = jobj4.optString("Message");
                        if (status4 == 0) {
                            String result5 = jobj4.optString("Result");
                            JSONArray jarray4 = new JSONArray(result5);
                            for (int i = 0; i < jarray4.length(); i++) {
                                JSONObject obj4 = (JSONObject) jarray4.opt(i);
                                WorkType wt = new WorkType();

                                double userId = obj4.optDouble("USERID");
                                wt.setUserId((int) userId);
                                double worktypeId = obj4.optDouble("JOBS");
                                wt.setJobsID((int) worktypeId);
                                String jobsName = obj4.optString("JOBSNAME");
                                wt.setJobsName(jobsName);
                                String jobsCode = obj4.optString("JOBSCODE");
                                wt.setJobsCode(jobsCode);
                                worktypeList.add(wt);

                            }
                            // Staff are fetched only when at least one real work type exists.
                            // Without one, what 2 still follows, with the previous staff.
                            if (worktypeList.size() > 1) {
                                w2 = worktypeList.get(1);
                                jobsId = w2.getJobsID();
                                double userId = w1.getUserId();
                                client = null;
                                client = new WebClient();
                                JSONObject js5 = new JSONObject();
                                js5.put("accountCode", accountCode);
                                js5.put("userCode", productBug_userCode);
                                js5.put("userPassword", password);
                                js5.put("sessionKey", sessionkey);
                                js5.put("jobs", jobsId);
                                js5.put("userid", userId);
                                String result10 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetDutyStaffByUserJobsID", js5.toString(), "application/json");
                                JSONObject j5 = new JSONObject(result10);
                                JSONObject j6 = (JSONObject) j5.opt("d");
                                int status5 = j6.optInt("Status");
                                String message5 = j6.optString("Message");
                                if (status5 == 0) {
                                    String result11 = j6.optString("Result");
                                    dutyPersonList = null;
                                    dutyPersonList = new ArrayList<DutyPerson>();
                                    JSONArray j2 = new JSONArray(result11);
                                    for (int i = 0; i < j2.length(); i++) {
                                        JSONObject j3 = (JSONObject) j2.opt(i);
                                        double staffId = j3.optDouble("STAFFID");
                                        String staffCode = j3.optString("STAFFCODE");
                                        String staffName = j3.optString("STAFFNAME");
                                        double staffStatus = j3.optDouble("STAFFSTATUS");
                                        double sjobsId = j3.optInt("SJOBSID");
                                        DutyPerson dp = new DutyPerson();
                                        dp.setStaffId((int) staffId);
                                        dp.setStaffCode(staffCode);
                                        dp.setStaffName(staffName);
                                        dp.setUserCode(w1.getUserCode());
                                        dp.setUserId((int) w1.getUserId());
                                        dp.setStaffStatus((int) staffStatus);
                                        dp.setJobsId(w2.getJobsID());
                                        dp.setsJobsId((int) sjobsId);
                                        dutyPersonList.add(dp);
                                    }
                                    dutyPersonValid = true;
                                    // booleans is sized to the new staff list before the main
                                    // thread rebuilds the windows.
                                    booleans = new boolean[dutyPersonList.size()];
                                } else {
                                    // A non-zero staff status stops the run before what 2 is sent.
                                    Message m = new Message();
                                    m.what = 3;
                                    Bundle b = new Bundle();
                                    b.putInt("status", status5);
                                    b.putString("message", message5);
                                    m.setData(b);
                                    missingDefectWorkNoHandler.sendMessage(m);
                                    return;
                                }

                            }
                            missingDefectWorkNoHandler.sendEmptyMessage(2);
                        } else {
                            Message m = new Message();
                            m.what = 3;
                            Bundle b = new Bundle();
                            b.putInt("status", status4);
                            b.putString("message", message4);
                            m.setData(b);
                            missingDefectWorkNoHandler.sendMessage(m);
                        }
                    } else {
                        Message m = new Message();
                        m.what = 3;
                        Bundle b = new Bundle();
                        b.putInt("status", status1);
                        b.putString("message", message1);
                        m.setData(b);
                        missingDefectWorkNoHandler.sendMessage(m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 4;
                    Bundle b = new Bundle();
                    b.putString("message", "网络连接异常");
                    m.setData(b);
                    missingDefectWorkNoHandler.sendMessage(m);
                }
            }
        };
        // Fetches the missed-defect staff of missingWorkNo, which must already be set, and hands
        // the raw reply to missingDefectDutyHandler.
        this.missingDefectDutyPersonRunnable = new Runnable() {
            public void run() {
                try {
                    client = null;
                    client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", productBug_userCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    js.put("userid", (int) missingWorkNo.getUserId());
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetMissedStaffByUserID", js.toString(), "application/json");
                    Message m = new Message();
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putString("missingDefectDutyResult", result);
                    m.setData(b);
                    missingDefectDutyHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 2;
                    Bundle b = new Bundle();
                    b.putString("message", "网络连接异常");
                    m.setData(b);
                    missingDefectDutyHandler.sendMessage(m);
                }
            }
        };
        // Fetches the work types of w1 for this barcode and its production data. The raw reply
        // goes to WorkTypeHandler case 1, and failures go to case 3.
        this.workTypeRunnable = new Runnable() {
            public void run() {
                try {
                    client = null;
                    client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", productBug_userCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    js.put("barcode", barcode);
                    // Both ids are stored as doubles and sent as ints; w1 must come from a worker
                    // row that carries PRODUCTIONDATAID.
                    js.put("productionDataID", (int) w1.getProductionDataId());
                    js.put("userID", (int) w1.getUserId());
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetDutyJobsByUserIDAndProductionID", js.toString(), "application/json");
                    Message m = new Message();
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putString("worktypeResult", result);
                    m.setData(b);
                    WorkTypeHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 3;
                    Bundle b = new Bundle();
                    b.putString("message", "网络连接异常");
                    m.setData(b);
                    WorkTypeHandler.sendMessage(m);
                }
            }
        };
        // Fetches staff for a chosen procedure: its class setting id together with the picked work
        // type jobsId. The raw reply goes to DutyHandler.
        this.dutyPersonRunnable = new Runnable() {
            public void run() {
                try {
                    client = null;
                    client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", productBug_userCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    js.put("classesSettingID", w.getClassSettingId());
                    js.put("jobsID", jobsId);
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetDutyStaffByUserIDAndJobs", js.toString(), "application/json");
                    Message m = new Message();
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putString("dutyResult", result);
                    m.setData(b);
                    DutyHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 2;
                    Bundle b = new Bundle();
                    b.putString("message", "网络连接异常");
                    m.setData(b);
                    DutyHandler.sendMessage(m);
                }
            }
        };
        // Fetches staff for a hand-typed worker: w1's user id together with the picked work type
        // jobsId. The reply goes to DutyHandler under the same key as dutyPersonRunnable.
        this.defectDutyPersonRunnable = new Runnable() {
            public void run() {
                try {

                    client = null;
                    client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", productBug_userCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    js.put("jobs", jobsId);
                    js.put("userid", w1.getUserId());
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetDutyStaffByUserJobsID", js.toString(), "application/json");
                    Message m = new Message();
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putString("dutyResult", result);
                    m.setData(b);
                    DutyHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 2;
                    Bundle b = new Bundle();
                    b.putString("message", "网络连接异常");
                    m.setData(b);
                    DutyHandler.sendMessage(m);
                }
            }
        };
        // Loads everything the deduction add form needs, in order: fine relations, all fines and
        // the subset allowed for this defect, deduction relations, all deductions and their
        // subset, then the barcode's responsible procedures. Everything goes to
        // responsibilityProcedureHandler in one message.
        this.responsibilityProcedureRunnable = new Runnable() {
            public void run() {
                try {
                    client = null;
                    client = new WebClient();
                    JSONObject js5 = new JSONObject();
                    js5.put("accountCode", accountCode);
                    js5.put("userCode", productBug_userCode);
                    js5.put("userPassword", password);
                    js5.put("sessionKey", sessionkey);
                    String result5 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetAllDefectFineRelation", js5.toString(), "application/json");
                    JSONObject j5 = new JSONObject(result5);
                    JSONObject jo5 = (JSONObject) j5.opt("d");
                    int status5 = jo5.optInt("Status");
                    if (status5 == 0) {
                        String result6 = jo5.optString("Result");
                        JSONArray jarray6 = new JSONArray(result6);
                        // Each relation row maps one DefectID to the list of fines packed into its
                        // DefectFineID text.
                        if ((jarray6 != null) && (jarray6.length() > 0)) {
                            defectFinesRelationList = new ArrayList<DefectAndDefectFinesRelation>();
                            for (int i = 0; i < jarray6.length(); i++) {
                                JSONObject jobj = jarray6.optJSONObject(i);
                                String defectId = jobj.optString("DefectID");
                                String defectFineId = jobj.optString("DefectFineID");
                                DefectAndDefectFinesRelation defectFinesRelation = new DefectAndDefectFinesRelation();
                                defectFinesRelation.setDefectId(defectId);
                                // Unpacks text such as "3-A,5-B": splitting on "," gives "3-A" and
                                // "5-B", and splitting each on "-" gives id 3 with name A. A piece
                                // without "-" gets only an id; a non-numeric id throws and ends
                                // the run as a network error.
                                String[] defectFineArray = defectFineId.split(",");
                                if ((defectFineArray != null) && (defectFineArray.length > 0)) {
                                    List<DefectFines> defectFinesList = new ArrayList<DefectFines>();
                                    for (int j = 0; j < defectFineArray.length; j++) {
                                        String defectFineStr = defectFineArray[j];
                                        String[] arry = defectFineStr.split("-");
                                        DefectFines defectFines = new DefectFines();
                                        for (int k = 0; k < arry.length; k++) {
                                            if (k == 0) {
                                                defectFines.setDefectFinesId(Integer.parseInt(arry[k]));
                                            } else if (k == 1) {
                                                defectFines.setDefectFinesName(arry[k]);
                                            }
                                        }
                                        defectFinesList.add(defectFines);
                                    }
                                    defectFinesRelation.setDefectFinesList(defectFinesList);
                                }
                                defectFinesRelationList.add(defectFinesRelation);
                            }
                        }
                    }
                    List<DefectFines> compareDefectFinesList = null;
                    if ((defectFinesRelationList != null) && (defectFinesRelationList.size() > 0)) {
                        // Inside the loop above, a local String defectId hides the field. Here the
                        // int field is meant, the current defect, turned into a string to match
                        // the relation ids.
                        compareDefectFinesList = CommonUtil.getDefectFinesListByDefectId(String.valueOf(defectId), defectFinesRelationList);
                    }
                    client = null;
                    client = new WebClient();
                    JSONObject js3 = new JSONObject();
                    js3.put("accountCode", accountCode);
                    js3.put("userCode", productBug_userCode);
                    js3.put("userPassword", password);
                    js3.put("sessionKey", sessionkey);
                    String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetAllDefectFine", js3.toString(), "application/json");
                    defectFinesList = null;
                    defectFinesList = new ArrayList<DefectFines>();
                    JSONObject jo = new JSONObject(result3);
                    JSONObject obj = (JSONObject) jo.opt("d");
                    // The placeholder fine is added only when the status is 0; otherwise the list
                    // stays empty.
                    if (obj.optInt("Status") == 0) {
                        String result = obj.optString("Result");
                        JSONArray jarray = new JSONArray(result);
                        DefectFines df1 = new DefectFines();
                        df1.setDefectFinesId(0);
                        df1.setDefectFinesName("请选择缺陷扣罚");
                        defectFinesList.add(df1);
                        if ((jarray != null) && (jarray.length() > 0)) {
                            for (int i = 0; i < jarray.length(); i++) {
                                DefectFines df = new DefectFines();
                                JSONObject j = (JSONObject) jarray.opt(i);
                                double dictionaryId = j.optDouble("DEFECTFINEID");
                                String dictionaryValue = j.optString("DEFECTFINECODE");
                                df.setDefectFinesId((int) dictionaryId);
                                df.setDefectFinesName(dictionaryValue);
                                defectFinesList.add(df);
                            }
                        }
                    }
                    List<DefectFines> defectFinesFinalResult = null;
                    if ((defectFinesList != null) && (defectFinesList.size() > 0)) {
                        // CommonUtil.CompareDefectFinesResult combines the defect's allowed fines
                        // with the full list; its result fills the fine spinner.
                        defectFinesFinalResult = CommonUtil.CompareDefectFinesResult(compareDefectFinesList, defectFinesList);
                    }
                    client = null;
                    client = new WebClient();
                    JSONObject js8 = new JSONObject();
                    js8.put("accountCode", accountCode);
                    js8.put("userCode", productBug_userCode);
                    js8.put("userPassword", password);
                    js8.put("sessionKey", sessionkey);
                    String result8 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetAllDefectDeductionRelation", js8.toString(), "application/json");
                    JSONObject j8 = new JSONObject(result8);
                    JSONObject jo8 = (JSONObject) j8.opt("d");
                    if (jo8.optInt("Status") == 0) {
                        String result9 = jo8.optString("Result");
                        JSONArray jarray9 = new JSONArray(result9);
                        if ((jarray9 != null) && (jarray9.length() > 0)) {
                            defectDeductionRelationList = new ArrayList<DefectAndDefectDeductionRelation>();
                            for (int i = 0; i < jarray9.length(); i++) {
                                JSONObject j10 = jarray9.optJSONObject(i);
                                String defectId = j10.optString("DefectID");
                                String defectDeductionNum = j10.optString("DefectDeductionNum");
                                DefectAndDefectDeductionRelation defectDeductionRelation = new DefectAndDefectDeductionRelation();
                                defectDeductionRelation.setDefectId(defectId);
                                // Same packed format as the fines, with "id-amount" pieces such as
                                // "2-1.5".
                                String[] defectDeductionArray = defectDeductionNum.split(",");
                                if ((defectDeductionArray != null) && (defectDeductionArray.length > 0)) {
                                    List<DefectDeduction> defectDeductionList = new ArrayList<DefectDeduction>();
                                    for (int j = 0; j < defectDeductionArray.length; j++) {
                                        String defectDeductionStr = defectDeductionArray[j];
                                        String[] arry = defectDeductionStr.split("-");
                                        DefectDeduction defectDeduction = new DefectDeduction();
                                        for (int k = 0; k < arry.length; k++) {
                                            if (k == 0) {
                                                defectDeduction.setDefectDeductionId(Integer.parseInt(arry[k]));
                                            } else if (k == 1) {
                                                defectDeduction.setDefectDeductionNum(arry[k]);
                                            }
                                        }
                                        defectDeductionList.add(defectDeduction);
                                    }
                                    defectDeductionRelation.setDefectDeductionList(defectDeductionList);
                                }
                                defectDeductionRelationList.add(defectDeductionRelation);
                            }
                        }
                    }
                    List<DefectDeduction> compareDefectDeductionList = null;
                    if ((defectDeductionRelationList != null) && (defectDeductionRelationList.size() > 0)) {
                        compareDefectDeductionList = CommonUtil.getDefectDeductionListByDefectId(String.valueOf(defectId), defectDeductionRelationList);
                    }
                    client = null;
                    client = new WebClient();
                    JSONObject js7 = new JSONObject();
                    js7.put("accountCode", accountCode);
                    js7.put("userCode", productBug_userCode);
                    js7.put("userPassword", password);
                    js7.put("sessionKey", sessionkey);
                    String result7 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetAllDefectDeduction", js7.toString(), "application/json");
                    // Replaces the shared list on this background thread; the main thread sees
                    // only the compared result sent below.
                    defectDeductionList = new ArrayList<DefectDeduction>();
                    JSONObject jo7 = new JSONObject(result7);
                    JSONObject obj7 = (JSONObject) jo7.opt("d");
                    if (obj7.optInt("Status") == 0) {
                        String result9 = obj7.optString("Result");
                        JSONArray jarray = new JSONArray(result9);
                        DefectDeduction df1 = new DefectDeduction();
                        df1.setDefectDeductionId(0);
                        df1.setDefectDeductionNum("请选择缺陷扣除数");
                        defectDeductionList.add(df1);
                        if ((jarray != null) && (jarray.length() > 0)) {
                            for (int i = 0; i < jarray.length(); i++) {
                                DefectDeduction deduction = new DefectDeduction();
                                JSONObject j10 = (JSONObject) jarray.opt(i);
                                int defectDeductionId = (int) j10.optDouble("DEFECTDEDUCTIONID");
                                double defectDeductionNum = j10.optDouble("DEFECTDEDUCTIONNUM");
                                deduction.setDefectDeductionId(defectDeductionId);
                                // String.valueOf(double) turns an amount of 5 into "5.0", which is
                                // why updateHandler compares deduction amounts as numbers.
                                deduction.setDefectDeductionNum(String.valueOf(defectDeductionNum));
                                defectDeductionList.add(deduction);
                            }
                        }
                    }
                    List<DefectDeduction> defectDeductionFinalResultList = null;
                    if ((defectDeductionList != null) && (defectDeductionList.size() > 0)) {
                        // The compared deduction list fills the deduction spinner.
                        defectDeductionFinalResultList = CommonUtil.CompareDefectDeductionResult(compareDefectDeductionList, defectDeductionList);
                    }
                    client = null;
                    client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", productBug_userCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    js.put("barcode", barcode);
                    js.put("defectid", defectId);
                    // Asks for the procedures that can be responsible for this defect on this
                    // barcode.
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetDutyProcedureByBarCode", js.toString(), "application/json");
                    JSONObject j = new JSONObject(result);
                    JSONObject jo1 = (JSONObject) j.opt("d");

                    int status6 = jo1.optInt("Status");
                    String message6 = jo1.optString("Message");
                    if (status6 == 0) {
                        String result1 = jo1.optString("Result");
                        JSONObject jo2 = new JSONObject(result1);
                        JSONArray procedureArray = jo2.optJSONArray("TProcedure");
                        dutyprocedurelist = null;
                        dutyprocedurelist = new ArrayList<ResponsibilityProcedure>();
                        // A placeholder procedure with id 0 and model type -99 goes first.
                        // Selecting it means that no procedure is responsible.
                        ResponsibilityProcedure r = new ResponsibilityProcedure();
                        r.setDutyProcedureId(0);
                        r.setDutyProcedureCode("");
                        r.setDutyProcedureName("请选择责任工序");
                        r.setModelType(-99);
                        r.setProductionDataId(0);
                        dutyprocedurelist.add(r);
                        if ((procedureArray != null) && (procedureArray.length() > 0)) {
                            for (int i = 0; i < procedureArray.length(); i++) {
                                JSONObject jobj = (JSONObject) procedureArray.opt(i);
                                ResponsibilityProcedure rp = new ResponsibilityProcedure();
                                double dutyprocedureId = jobj.optDouble("DUTYPROCEDUREID");
                                rp.setDutyProcedureId(dutyprocedureId);
                                String dutyProcedureCode = jobj.optString("DUTYPROCEDURECODE");
                                rp.setDutyProcedureCode(dutyProcedureCode);
                                String dutyProcedureName = jobj.optString("DUTYPROCEDURENAME");
                                rp.setDutyProcedureName(dutyProcedureName);
                                int modelType = (int) jobj.optDouble("MODELTYPE");
                                rp.setModelType(modelType);
                                int productionDataId = (int) jobj.optDouble("PRODUCTIONDATAID");
                                rp.setProductionDataId(productionDataId);
                                int classSettingsId = (int) jobj.optDouble("CLASSESSETTINGID");
                                int userId = (int) jobj.optDouble("USERID");
                                String userCode = jobj.optString("USERCODE");
                                String userName = jobj.optString("USERNAME");
                                rp.setClassSettingId(classSettingsId);
                                rp.setUserId(userId);
                                rp.setUserCode(userCode);
                                rp.setUserName(userName);
                                // With recyclingFlag "1", only the procedure whose id is exactly
                                // 80 joins the list; otherwise every returned procedure does.
                                if (("1".equals(recyclingFlag))) {
                                    if (80 == dutyprocedureId) {
                                        dutyprocedurelist.add(rp);
                                    }
                                } else {
                                    dutyprocedurelist.add(rp);
                                }


                            }
                            procedurevalid = true;
                        } else {
                            procedurevalid = false;
                            // No procedures: the notice goes through updateHandler as a toast, and
                            // the run continues, so the spinners still receive message 1.
                            Message m = new Message();
                            m.what = 3;
                            Bundle b = new Bundle();
                            b.putString("message", "此缺陷无对应工序,请直接输入责任工号");
                            m.setData(b);
                            updateHandler.sendMessage(m);
                        }
                        // Links between procedures and job ids, used later to preselect the work
                        // type when a procedure is picked.
                        JSONArray procedureJobsArray = jo2.optJSONArray("TP_PC_DefectProcedureJobs");
                        if ((procedureJobsArray != null) && (procedureJobsArray.length() > 0)) {
                            procedureJobsList = new ArrayList<ProcedureJobs>();
                            for (int i = 0; i < procedureJobsArray.length(); i++) {
                                JSONObject jo3 = procedureJobsArray.optJSONObject(i);
                                int procedureId = (int) jo3.optDouble("PROCEDUREID");
                                int jobsId = (int) jo3.optDouble("JOBSID");
                                ProcedureJobs pj = new ProcedureJobs();
                                pj.setJobsId(jobsId);
                                pj.setProcedureId(procedureId);
                                procedureJobsList.add(pj);
                            }

                        }
                        // Both compared lists travel in the bundle, while the procedure list stays
                        // in the shared field.
                        Message m = new Message();
                        m.what = 1;
                        Bundle b6 = new Bundle();
                        b6.putSerializable("defectFinesList", (Serializable) defectFinesFinalResult);
                        b6.putSerializable("defectDeductionList", (Serializable) defectDeductionFinalResultList);
                        m.setData(b6);
                        responsibilityProcedureHandler.sendMessage(m);
                    } else {
                        Message m = new Message();
                        Bundle b = new Bundle();
                        b.putInt("status", status6);
                        b.putString("message", message6);
                        m.what = 2;
                        m.setData(b);
                        responsibilityProcedureHandler.sendMessage(m);
                    }
                } catch (Exception e) {
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("message", "网络连接异常");
                    m.what = 3;
                    m.setData(b);
                    responsibilityProcedureHandler.sendMessage(m);
                    e.printStackTrace();
                }

            }
        };
        // Loads the responsible procedures once a typed defect code is accepted (ordinary modes).
        // It also builds a fine list from TDataDictionary when the reply contains one.
        this.BeforeInKilnDefectResponsibilityProcedureRunnable = new Runnable() {
            public void run() {
                try {
                    client = null;
                    client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", productBug_userCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    js.put("barcode", barcode);
                    js.put("defectid", defectId);
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetDutyProcedureByBarCode", js.toString(), "application/json");
                    JSONObject j = new JSONObject(result);
                    JSONObject jo = (JSONObject) j.opt("d");

                    int status = jo.optInt("Status");
                    String message = jo.optString("Message");
                    if (status == 0) {
                        String result1 = jo.optString("Result");
                        JSONObject jo1 = new JSONObject(result1);
                        JSONArray procedureArray = jo1.optJSONArray("TProcedure");
                        // Placeholder first, with id 0 and model type -99, as in the other
                        // procedure loaders.
                        dutyprocedurelist = null;
                        dutyprocedurelist = new ArrayList<ResponsibilityProcedure>();
                        ResponsibilityProcedure r = new ResponsibilityProcedure();
                        r.setDutyProcedureId(0);
                        r.setDutyProcedureCode("");
                        r.setDutyProcedureName("请选择责任工序");
                        r.setModelType(-99);
                        r.setProductionDataId(0);
                        dutyprocedurelist.add(r);
                        // The null check inside the loop condition makes a missing TProcedure
                        // array give a list holding only the placeholder.
                        for (int i = 0; procedureArray != null && i < procedureArray.length(); i++) {
                            JSONObject jobj = (JSONObject) procedureArray.opt(i);
                            ResponsibilityProcedure rp = new ResponsibilityProcedure();
                            double dutyprocedureId = jobj.optDouble("DUTYPROCEDUREID");
                            rp.setDutyProcedureId(dutyprocedureId);
                            String dutyProcedureCode = jobj.optString("DUTYPROCEDURECODE");
                            rp.setDutyProcedureCode(dutyProcedureCode);
                            String dutyProcedureName = jobj.optString("DUTYPROCEDURENAME");
                            rp.setDutyProcedureName(dutyProcedureName);
                            int modelType = (int) jobj.optDouble("MODELTYPE");
                            int productionDataId = (int) jobj.optDouble("PRODUCTIONDATAID");
                            rp.setProductionDataId(productionDataId);
                            rp.setModelType(modelType);
                            // The procedure's worker: choosing the procedure looks up his work types and staff.
                            rp.setClassSettingId((int) jobj.optDouble("CLASSESSETTINGID"));
                            rp.setUserId((int) jobj.optDouble("USERID"));
                            rp.setUserCode(jobj.optString("USERCODE"));
                            rp.setUserName(jobj.optString("USERNAME"));
                            dutyprocedurelist.add(rp);
                        }
                        procedurevalid = true;
                        // Fines here come from dictionary rows (DICTIONARYID, DICTIONARYVALUE),
                        // not from GetAllDefectFine.
                        JSONArray finesArray = jo1.optJSONArray("TDataDictionary");
                        if ((finesArray != null) && (finesArray.length() > 0)) {
                            defectFinesList = null;
                            defectFinesList = new ArrayList<DefectFines>();
                            DefectFines df1 = new DefectFines();
                            df1.setDefectFinesId(0);
                            df1.setDefectFinesName("请选择缺陷扣罚");
                            defectFinesList.add(df1);
                            for (int i = 0; i < finesArray.length(); i++) {
                                JSONObject j5 = finesArray.optJSONObject(i);
                                double dictionaryId = j5.optDouble("DICTIONARYID");
                                String dictionaryValue = j5.optString("DICTIONARYVALUE");
                                DefectFines df = new DefectFines();
                                df.setDefectFinesId((int) dictionaryId);
                                df.setDefectFinesName(dictionaryValue);
                                defectFinesList.add(df);
                            }
                        }
                        Message m = new Message();
                        m.what = 1;
                        Bundle b6 = new Bundle();
                        // Without dictionary rows no fine list is sent. The handler then receives
                        // null and leaves the fine spinner as it was.
                        if ((finesArray != null) && (finesArray.length() > 0)) {
                            b6.putSerializable("defectFinesList", (Serializable) defectFinesList);
                        }
                        m.setData(b6);
                        responsibilityProcedureHandler.sendMessage(m);
                    } else {
                        Message m = new Message();
                        Bundle b = new Bundle();
                        b.putInt("status", status);
                        b.putString("message", message);
                        m.what = 2;
                        m.setData(b);
                        responsibilityProcedureHandler.sendMessage(m);
                    }
                } catch (Exception e) {
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("message", "网络连接异常");
                    m.what = 3;
                    m.setData(b);
                    responsibilityProcedureHandler.sendMessage(m);
                    e.printStackTrace();
                }
            }
        };
    }
	
	/**
	 * Reads login and server settings and the intent extras, then shapes the form for the mode and
	 * starts the first lookup for that mode. copyToSD must run before the listeners, because the
	 * image grid and the add tile depend on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_bug);
		imagepathList = new ArrayList<ImagePath>();
		mContext = this;
		// Server address, port and credentials were stored in the "user" preferences, which this
		// screen only reads.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");

		//获取属于用户的基本信息
		accountCode = preferences.getString("AccountCode", "");
		productBug_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
	
		initView();
		productBugLocalList = new ArrayList<ProductDefectInfo>();

		title.setText("记录缺陷");
		btnselectWorker.setEnabled(false);
		worktypeList = new ArrayList<WorkType>();
		// Without extras, none of the mode branches run, and only the add tile and listeners are
		// set up.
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
			modeltype = bugBundle.getInt("modeltype");
			// In the ordinary modes the worker number is never typed; it comes from the chosen
			// procedure.
			if(modeltype==0 || modeltype==-2) {
				worknoauto.setEnabled(false);
			}

			// Ordinary add: only the full fine list is needed up front; procedures are loaded once
			// a defect code is accepted.
			if((modeltype==0 || modeltype==-2) && operationFlag.equals("add")){
				thread = null;
				thread = new HandlerThread("defectFinesThread",5);
				thread.start();
				mHandler = null;
				mHandler = new Handler(thread.getLooper());
				mHandler.post(defectFinesRunnable);
			}
			// Deduction add: the defect code, name and location are hidden, and checkCollectBtn
			// replaces the add and send buttons. The procedures, fines and deductions are loaded
			// at once.
			if((modeltype==-1 || modeltype==-3) && operationFlag.equals("add")) {
				buglay.setVisibility(View.GONE);
				specialDefectLay.setVisibility(View.VISIBLE);
				defectDeductionLay.setVisibility(View.VISIBLE);
				// Starts at 1, so the worker number can be typed until a procedure is picked.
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
			// Deduction modify: the same hidden fields as deduction add, with modifyBtn as the
			// only submit button. UpdateRunnable restores the saved entry.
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
					// remove(int) removes by index, so this copy lacks exactly the entry being
					// edited.
					productBugLocalList.remove(position);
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
						// Saved photos are copied first; copyToSD later appends the add tile after
						// them.
						imagepathList.addAll(updateImagePathList);

						// A new background thread runs UpdateRunnable while the progress dialog is
						// shown.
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
//普通缺陷登记
			if( (modeltype==0 || modeltype==-2)  && operationFlag.equals("modify")){


				position = bugBundle.getInt("position"); //缺陷在productDefectList中的位置编号
				checkCollectBtn.setVisibility(View.GONE);
				sendbtn.setVisibility(View.GONE);
				addBtn.setVisibility(View.GONE);
				modifyBtn.setVisibility(View.VISIBLE);
				if (productDefectList != null && productDefectList.size() > 0) {
					productBugLocalList.addAll(productDefectList);
					productBugLocalList.remove(position);
					defectInfo = productDefectList.get(position);
					if (defectInfo != null) {
						defectNo = defectInfo.getDefectNo();
						if (defectNo != null) {
							defectId = defectNo.getDefectId();
						}
						dl = defectInfo.getDefectLocation();
						// A saved defect and location count as already validated, so modifyBtn
						// does not ask to check them again.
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

		// Appends the add tile to imagepathList and builds the grid adapter.
		copyToSD(this);

		AllListeners();
		// nodeType 1 hides the procedure, worker, work type, staff and fine rows, and the submit
		// buttons skip those checks.
		if (nodeType == 1) {
			procedureLay.setVisibility(View.GONE);
			worknoLay.setVisibility(View.GONE);
			worktypeLay.setVisibility(View.GONE);
			workerLay.setVisibility(View.GONE);

			defectFinesLay.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Binds each widget field to its view in activity_product_bug; this must run before any field
	 * is used.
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
		// Lets a long staff name list scroll, and marquee it when it does not fit.
		workername.setMovementMethod(ScrollingMovementMethod.getInstance());
		workername.setEllipsize(TextUtils.TruncateAt.MARQUEE);//跑马灯效果
		workername.setMarqueeRepeatLimit(6);//跑马灯重复次数
		
		// Centers the image grid within its parent.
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
	
	
	/**
	 * Wires every input. Worker number, defect code, location, procedure and work type each start
	 * a lookup; the picture grid opens the photo dialog; the three submit buttons validate the
	 * form and return the list.
	 */
	private void AllListeners(){
		
		//工号调用接口
		worknoauto.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// The keyboard's Go action resolves a hand-typed worker number through
				// dutyWorkTypeRunnable.
				if(actionId == EditorInfo.IME_ACTION_GO){
					
					// The current procedure selection decides whether typing a number is allowed.
					w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
			        worknoflag = true;
			        worktypeflag = true;
			        
					 if (worknoflag) {
							ProcessDialogUtils.showProcessDialog(ProductBugActivity.this);
						 workno = worknoauto.getText().toString();
						 if(TextUtils.isEmpty(workno)){
						 	ProcessDialogUtils.closeProgressDilog();
							CustomToast.showToast(getApplicationContext(), "工号不能为空", 2000);
						 }else if(modeltype != -1 && modeltype != 0 && modeltype != -2 && modeltype != -3){
							 	ProcessDialogUtils.closeProgressDilog();
								CustomToast.showToast(getApplicationContext(), "加载数据异常，请重新输入", 2000);
						 }else if(procedureflag != 1 && w != null){
							 ProcessDialogUtils.closeProgressDilog();
								CustomToast.showToast(getApplicationContext(), "数据异常，请重新输入", 2000);
						 }else{
							 // Lookups run on a new thread; WorkTypeHandler and exceptionHandler
							 // end it.
							 thread = null;
							 thread = new HandlerThread("dutyWorkTypeThread",5);
							 thread.start();
							 mHandler = new Handler(thread.getLooper());
							 mHandler.post(dutyWorkTypeRunnable);
						 }
					 }
				}
				return true;
			}
		});
		
		//键盘的监听
		worknoauto.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A lowercase letter is a char code from 97 to 122 (a–z). For each one found,
				// UpperCase is posted 300 ms later; for "ab1" it is posted twice, and both runs
				// set "AB1".
				userUpper = worknoauto.getText().toString();
				for(int i=0;i<userUpper.length();i++){
					if((userUpper.charAt(i)+0)>=97&&(userUpper.charAt(i)+0<=122)){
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
				
				// A newline means the number ended with Enter, as from a scanner. It is stripped
				// and the number is looked up the same way as on the Go action.
				if (worknoauto.getText().toString().contains("\n")) {
					
					w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
			        worknoflag = true;
			        worktypeflag = true;
			        
					 if (worknoflag) {
							ProcessDialogUtils.showProcessDialog(ProductBugActivity.this);
						 workno = worknoauto.getText().toString().trim().replaceAll("\\n", "");
						 if(TextUtils.isEmpty(workno)){
						 	ProcessDialogUtils.closeProgressDilog();
							CustomToast.showToast(getApplicationContext(), "工号不能为空", 2000);
						 }else if(modeltype != -1 && modeltype != 0 && modeltype != -2 && modeltype != -3){
							 	ProcessDialogUtils.closeProgressDilog();
								CustomToast.showToast(getApplicationContext(), "加载数据异常，请重新输入", 2000);
						 }else if(procedureflag != 1 && w != null){
							 ProcessDialogUtils.closeProgressDilog();
								CustomToast.showToast(getApplicationContext(), "数据异常，请重新输入", 2000);
						 }else{
							 thread = null;
							 thread = new HandlerThread("dutyWorkTypeThread",5);
							 thread.start();
							 mHandler = new Handler(thread.getLooper());
							 mHandler.post(dutyWorkTypeRunnable);
						 }
					 }
					}
			}
		});
			
		modifyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In the ordinary modes the defect code, name and location must be filled, and the
				// location must have been validated.
				if (modeltype != -1 && modeltype != -3) {
					if (TextUtils.isEmpty(bugno.getText().toString())) {
						CustomToast.showToast(getApplicationContext(), "缺陷号不能为空", 2000);
						return;
					}
					if (TextUtils.isEmpty(bugname.getText().toString())) {
						CustomToast.showToast(getApplicationContext(), "缺陷名称不能为空", 2000);
						return;
					}
					if (TextUtils.isEmpty(bugloc.getText().toString())) {
						CustomToast.showToast(getApplicationContext(), "缺陷位置不能为空", 2000);
						return;
					}
					if (!defectlocationvalid) {
						CustomToast.showToast(getApplicationContext(), "请先验证缺陷位置", 2000);
						return;
					}
				}
				
				// Modes 0 and -2 require a real procedure. In any mode, a procedure with a
				// positive id counts only after the procedure list was loaded successfully.
				if(bugProcedure.getSelectedItem()!=null){
					ResponsibilityProcedure rp=(ResponsibilityProcedure) bugProcedure.getSelectedItem();
					if ((modeltype==0 || modeltype==-2)) {
						if (rp.getDutyProcedureName().equals("请选择责任工序")) {
							CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
							return;
						}
					}
					if (rp.getDutyProcedureId() > 0 && !procedurevalid) {
						CustomToast.showToast(getApplicationContext(), "请验证责任工序", 2000);
						return;
					}
				}else{
					if (modeltype==0 || modeltype==-2) {
						CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
						return;
					}
				}
				// Worker number, a real work type, and staff are all required, each confirmed by
				// its lookup flag.
				if (TextUtils.isEmpty(worknoauto.getText().toString())) {
					CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 2000);
					return;
				}else if(worktype.getSelectedItem()==null){
					CustomToast.showToast(getApplicationContext(), "责任工种不能为空", 2000);
					return;
				}
				if (!TextUtils.isEmpty(worknoauto.getText().toString()) && !worknovalid){
					CustomToast.showToast(getApplicationContext(), "请先验证责任工号", 2000);
					return;
				}
				if (worktype.getSelectedItem()!=null) {
					WorkType workType=(WorkType) worktype.getSelectedItem();
					if (workType.getJobsName().equals("请选择工种")) {
						CustomToast.showToast(getApplicationContext(), "工种不能为空", 2000);
						return;
					}
					if (!worktypevalid) {
						CustomToast.showToast(getApplicationContext(), "请先验证工种", 2000);
						return;
					}
				}
				if (TextUtils.isEmpty(workername.getText().toString())) {
					CustomToast.showToast(getApplicationContext(), "责任人不能为空", 2000);
					return;
				}
				if (!dutyPersonValid) {
					CustomToast.showToast(getApplicationContext(), "请先验证责任人", 2000);
					return;
				}
				// A fine other than the placeholder needs defectFinesValid, which is set when a
				// fine list is loaded.
				if (defectfinespinner.getSelectedItem()!=null) {
					DefectFines df=(DefectFines) defectfinespinner.getSelectedItem();
					if (!df.getDefectFinesName().equals("请选择缺陷扣罚") && !defectFinesValid) {
						CustomToast.showToast(getApplicationContext(), "请先验证缺陷扣罚", 2000);
						return;
					}
				}
				Intent resultIntent = new Intent();
				ProductDefectInfo p = new ProductDefectInfo();
				// Keeps the delete flag of the entry being replaced.
				p.setDeleteFlag(defectInfo.getDeleteFlag());
				p.setDefectNo(defectNo);
				p.setDefectLocation(dl);
				if (defectfinespinner.getSelectedItem()!=null) {
					DefectFines df = (DefectFines) defectfinespinner.getSelectedItem();
					if (df.getDefectFinesName().equals("请选择缺陷扣罚")) {
						CustomToast.showToast(getApplicationContext(), "请选择缺陷扣罚", 2000);
						return;
					} else {
						p.setDefectFines(df);
					}
				}
				// Only modeltype -1 reads the deduction spinner and the special-defect mark here.
				if (modeltype==-1 && defectDeductionSpinner.getSelectedItem()!=null) {
					DefectDeduction dd = (DefectDeduction)defectDeductionSpinner.getSelectedItem();
					if (dd.getDefectDeductionNum().equals("请选择缺陷扣除数")) {
						CustomToast.showToast(getApplicationContext(), "请选择缺陷扣除数", 2000);
						return;
					} else {
						p.setDefectDeduction(dd);
						p.setSpecialDefectFlag(IsSpecialDefect);
					}
				}
				if (bugProcedure.getSelectedItem() != null) {
					w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
					p.setResponsibilityProcedure(w);
				}
				p.setWorkno(w1);
				// 去掉“添加”占位图片
				Iterator<ImagePath> it = imagepathList.iterator();
				while (it.hasNext()) {
					if (it.next().getLocalPath().contains("add.jpg")) {
						it.remove();
					}
				}
				it = imagepathList.iterator();
				while (it.hasNext()) {
					if (it.next().getLocalPath().contains("add.jpg")) {
						it.remove();
					}
				}
				// Only a request for the garbage collector to run; it may run later or not at all.
				System.gc();
				System.runFinalization();
				
				p.setDefectImgPath(imagepathList);
				p.setWorkType(w2);
				p.setDutyPersonList(checkedDutyPersonList);
				p.setDefectflag(IsBugProduct);
				// Replaces the entry at its original index, so the list order does not change.
				productDefectList.set(position, p);
				Bundle bundle = new Bundle();
				bundle.putSerializable("productBugList",(Serializable)productDefectList);
				resultIntent.putExtras(bundle);
				// Result code 101 tells the caller the list in the extras is the edited one.
				setResult(101, resultIntent);
				finish();
			}
		});
		backbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the add tile opens the photo source dialog; tapping a photo shows it enlarged.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				ImagePath imgPath = imagepathList.get(position);
				// The add tile carries the flag "add"; photos carry "local".
				if (imgPath.getFlag().equals("add")) {
					photodialog = new PhotoSelectDialog(ProductBugActivity.this,R.style.MyDialog);
					photodialog.setDialog(R.layout.photoselect);
					photodialog.showDialog();
					photodialog.cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							photodialog.dismiss();
						}
					});
					photodialog.picture.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Request 100 picks an existing image from the gallery.
							Intent i = new Intent(Intent.ACTION_PICK);
							i.setType("image/*");
							startActivityForResult(i, 100);
						}
					});
					photodialog.takephoto.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent openCameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // Photos are saved to a fixed folder under
                            // CommonUtil.getRootFilePath(), using a random file name from
                            // Constants.
                            String pPath = CommonUtil.getRootFilePath();
                            String fileDir = pPath + "/fanjiajuPicture/";
                            File file = new File(fileDir);
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            String fileName = Constants.getRandomFilename() + ".jpg";
                            imageFile = new File(fileDir, fileName);
                            Uri imageUri = Uri.fromFile(imageFile);
                            if (android.os.Build.VERSION.SDK_INT >= 24) {
                                imageUri = FileProvider.getUriForFile(ProductBugActivity.this,
                                        getPackageName() + ".fileprovider", imageFile);
                                openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            // 指定照片保存路径
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            // Request 101 captures a new photo into imageFile.
                            startActivityForResult(openCameraIntent, 101);
						}
					});
				} else {
					// Shows the photo enlarged; the grid position is passed along with the path.
					String imagepath = imagepathList.get(position).getLocalPath();
					ViewUtil.EnlargeImage(imagepath, position, null,ProductBugActivity.this);
				}
			}
		});
		bugno.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the defect code field validates the code.
				if (!hasFocus) {
					ProcessDialogUtils.showProcessDialog(ProductBugActivity.this);
					defectno = bugno.getText().toString();
					// quitSafely lets the old thread finish work already due before it stops,
					// instead of dropping it.
					if (thread != null) {
						thread.quitSafely();
					}
					thread = null;
					thread = new HandlerThread("bugnoThread",5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					mHandler.post(bugnoRunnable);
				}
			}
		});
		
		bugno.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2,int i3) {
				}
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,int i2, int i3) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				// A newline means the code ended with Enter, as from a scanner; it is stripped
				// before the lookup.
				if (bugno.getText().toString().contains("\n")) {
					defectno = bugno.getText().toString().replaceAll("\\n", "");
					ProcessDialogUtils.showProcessDialog(ProductBugActivity.this);
					thread = null;
					thread = new HandlerThread("bugnoThread",5);
					thread.start();
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					mHandler.post(bugnoRunnable);
				}
			}
		});
		
		bugloc.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Go action validates a non-empty location code; an empty one is
				// ignored.
				if(actionId == EditorInfo.IME_ACTION_GO){
					defectLocation = bugloc.getText().toString();
					if (!TextUtils.isEmpty(defectLocation)) {
                        ProcessDialogUtils.showProcessDialog(ProductBugActivity.this);
                        thread = null;
                        thread = new HandlerThread("buglocationThread",5);
                        thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugLocationRunnable);
					}
				
				}
				// Returning false leaves the normal editor action handling in place.
				return false;
			}
			
		});
		
		specialDefectImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the special-defect mark and its check image.
				if(IsSpecialDefect){
					IsSpecialDefect = false;
					v.setBackgroundResource(R.drawable.check);
				}else {
					IsSpecialDefect = true;
					v.setBackgroundResource(R.drawable.check_pressed);
				}
			
				
			}
		});
		
		bugProductCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Scrap marks are limited to one entry. Add mode checks the whole list; modify
				// mode checks the list without the edited entry, so that entry's own mark does not
				// block it.
				if (operationFlag.equals("add")) {
					if (!IsBugProduct) {
						for (ProductDefectInfo p: productDefectList) {
							if (p.isDefectflag()) {
								CustomToast.showToast(getApplicationContext(), "缺陷产品只能有一个废品", 2000);
								return;
							}
						}
						IsBugProduct = true;
						v.setBackgroundResource(R.drawable.check_pressed);
					} else {
						IsBugProduct = false;
						v.setBackgroundResource(R.drawable.check);
					}
				} else if (operationFlag.equals("modify"))  {
					if (!IsBugProduct) {
						for (ProductDefectInfo p : productBugLocalList) {
							if (p.isDefectflag()) {
								CustomToast.showToast(getApplicationContext(), "缺陷产品只能有一个废品", 2000);
								return;
							}
						}
						IsBugProduct = true;
						v.setBackgroundResource(R.drawable.check_pressed);
					} else {
						IsBugProduct = false;
						v.setBackgroundResource(R.drawable.check);
					}
				}
			}
		});
		
		btnselectWorker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mMultiChoicePopWindow exists only after a staff list has loaded. The button
				// stays disabled (from onCreate) until then.
				showMultiChoiceWindow();
			}
		});
		
		defectfinespinner.setOnItemSelectedListener(new OnItemSelectedListener() {

		      @Override
		      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Records the chosen fine, including the placeholder; addBtn replaces the
					// placeholder with null.
					if (arg0 != null) {
						defectFine = (DefectFines) arg0.getItemAtPosition(arg2);
					}
		      }

		      @Override
		      public void onNothingSelected(AdapterView<?> arg0) {
		    
		    	  
		      }
		    });
		
		bugProcedure.setOnItemSelectedListener(new OnItemSelectedListener() {

		      @Override
		      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (arg0 != null) {
						// The first callback, when the spinner is filled, skips this block, so
						// restoring or loading procedures does not start a worker lookup.
						if (flag) {
							w = (ResponsibilityProcedure) arg0.getItemAtPosition(arg2);
							ProcessDialogUtils.showProcessDialog(ProductBugActivity.this);
							if (modeltype==-1||modeltype==-3) {
								// In the deduction modes, picking the placeholder unlocks the
								// worker number for typing and clears the work types and staff.
								if (w.getDutyProcedureName().equals("请选择责任工序")) {
									procedureflag = 1;
									ProcessDialogUtils.closeProgressDilog();
									worknoauto.setEnabled(true);
									worknoauto.setText("");
									workername.setText("");
									if (worktypeList != null) {
										if (worktypeList.size() > 0) {
											worktypeList.clear();
											if (worktypeAdapter != null) {
												worktypeAdapter.notifyDataSetChanged();
											}
										}
									}
									if (dutyPersonList != null) {
										dutyPersonList.clear();
										if (mMultiChoicePopWindow != null) {
											if (mMultiChoicePopWindow.mMultiChoicAdapter != null) {
												mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
											}
										}
									}
									ProcessDialogUtils.closeProgressDilog();
								} else {
									// A real procedure locks the worker number and loads its
									// worker, work types and staff through
									// responsibilityWorkNoRunnable.
									worknoauto.setEnabled(false);
									procedureflag = 2;
									ProcedureId = (int) w.getDutyProcedureId();
									// When there is a procedure-to-job link, it picks the work
									// type to preselect.
									if (procedureJobsList != null && procedureJobsList.size()>0) {
										compareJobsId = CommonUtil.getJobsIdByProcedureId(ProcedureId,procedureJobsList);
									}
									thread = null;
		                            thread = new HandlerThread("responsibilityWorknoThread",5);
		                            thread.start();
									mHandler = new Handler(thread.getLooper());
									mHandler.post(responsibilityWorkNoRunnable);
								}
							} else {
								worknoauto.setEnabled(false);
								// In the ordinary modes the worker number is never typed. Picking
								// the placeholder only clears the dependent fields.
								if (w.getDutyProcedureName().equals("请选择责任工序")) {
									worknoauto.setText("");
									workername.setText("");
									if (worktypeList != null) {
										if (worktypeList.size() > 0) {
											worktypeList.clear();
											if (worktypeAdapter != null) {
												worktypeAdapter.notifyDataSetChanged();
											}
										}
									}
									if (dutyPersonList!=null) {
										dutyPersonList.clear();
										if (mMultiChoicePopWindow != null) {
											if (mMultiChoicePopWindow.mMultiChoicAdapter != null) {
												mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
											}
										}
									}
									ProcessDialogUtils.closeProgressDilog();
								} else {
									procedureflag = 2;
									// Stored for this procedure, next to the id used to look up
									// the linked job.
									procedureProductionDataId = w.getProductionDataId();
									ProcedureId = (int) w.getDutyProcedureId();
									if (procedureJobsList != null && procedureJobsList.size()>0) {
										compareJobsId = CommonUtil.getJobsIdByProcedureId(ProcedureId,procedureJobsList);
									}
									thread = null;
		                            thread = new HandlerThread("responsibilityWorknoThread",5);
		                            thread.start();
									mHandler = new Handler(thread.getLooper());
									mHandler.post(responsibilityWorkNoRunnable);
								}
							}
						} 
						// Runs on every callback, including the first. It keeps w and
						// procedureflag in line with the selection, then sets flag so later picks
						// start lookups.
						w = (ResponsibilityProcedure) arg0.getItemAtPosition(arg2);
						if (modeltype==-1||modeltype==-3) {
							if (w.getDutyProcedureName().equals("请选择责任工序")) {
								procedureflag = 1;
							} else {
								procedureflag = 2;
							}
						} else {
							procedureflag = 2;
						}
						flag = true;
					}	
		      }

		      @Override
		      public void onNothingSelected(AdapterView<?> arg0) {
		      }
		    });
		
		worktype.setOnItemSelectedListener(new OnItemSelectedListener() {

		      @Override
		      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (arg0 != null) {
						// Only user picks start a staff lookup (see worktypeflag); picks made by
						// the handlers are skipped.
						if (worktypeflag) {
							ProcessDialogUtils.showProcessDialog(ProductBugActivity.this);
							w2 = (WorkType) arg0.getItemAtPosition(arg2);
							jobsId = w2.getJobsID();
							if (modeltype==-1 ||modeltype==0 ||modeltype==-2 ||modeltype==-3) {
								// Typed worker number: staff are looked up by user id and work
								// type. Chosen procedure: by the procedure's class setting and
								// work type.
								if (procedureflag==1) {
									thread = null;
									thread = new HandlerThread("defectDutyPersonThread",5);
									thread.start();
									mHandler = new Handler(thread.getLooper());
									mHandler.post(defectDutyPersonRunnable);
								} 
								if (procedureflag==2) {
									thread = null;
	                                thread = new HandlerThread("dutyPersonThread",5);
	                                thread.start();
									mHandler = new Handler(thread.getLooper());
									mHandler.post(dutyPersonRunnable);
								}
							} 
						}
						// Set after every callback, so the first pick after a programmatic
						// selection does start a lookup.
						worktypeflag = true;
					}
		      }

		      @Override
		      public void onNothingSelected(AdapterView<?> arg0) {
		    	  
		    	 
		      }
		    });
		
		addBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Continue-adding: validates the current defect, inserts it at the front of the
				// list, then clears the form for the next defect without leaving the screen.
				if (TextUtils.isEmpty(bugno.getText().toString())) {
					CustomToast.showToast(getApplicationContext(), "缺陷号不能为空", 2000);
				} else if (TextUtils.isEmpty(bugname.getText().toString())){
					CustomToast.showToast(getApplicationContext(), "缺陷名称不能为空", 2000);
				} else if (TextUtils.isEmpty(bugloc.getText().toString())) {
					CustomToast.showToast(getApplicationContext(), "缺陷位置不能为空", 2000);
				} else if (!defectlocationvalid) {
					CustomToast.showToast(getApplicationContext(), "请先验证缺陷位置", 2000);
				} else {
					ProductDefectInfo p = new ProductDefectInfo();
					// When nodeType is 1, the procedure, worker, work type and staff rows are
					// hidden and not checked.
					if (nodeType != 1) {
						if (bugProcedure.getSelectedItem()!=null) {
							w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
							if ((modeltype==0 ||modeltype==-2)) {
								if (w.getDutyProcedureName().equals("请选择责任工序")) {
									CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
									return;
								}
							}
							p.setResponsibilityProcedure(w);
						}else{
							if (modeltype==0 ||modeltype==-2) {
								CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
								return;
							}
						}
						if (TextUtils.isEmpty(worknoauto.getText().toString())) {
							CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 2000);
							return;
						}else if(worktype.getSelectedItem()==null){
							CustomToast.showToast(getApplicationContext(), "责任工种不能为空", 2000);
							return;
						} 
						if (worktype.getSelectedItem()!=null) {
							WorkType workType=(WorkType) worktype.getSelectedItem();
							if (workType.getJobsName().equals("请选择工种")) {
								CustomToast.showToast(getApplicationContext(), "工种不能为空", 2000);
								return;
							}
						}
						if (TextUtils.isEmpty(workername.getText().toString())) {
							CustomToast.showToast(getApplicationContext(), "责任人不能为空", 2000);
							return;
						}
					}
					// Focus goes back to the defect code for the next entry.
					bugno.setFocusable(true);
					bugno.requestFocus();
					// A placeholder fine is stored as null.
					if (defectfinespinner.getSelectedItem()!=null) {
						defectFine = (DefectFines) defectfinespinner.getSelectedItem();
						if (defectFine.getDefectFinesName().equals("请选择缺陷扣罚")) {
							defectFine = null;
						}
					}
					p.setDefectFines(defectFine);
					p.setDefectNo(defectNo);
					p.setDefectLocation(dl);
					p.setWorkno(w1);
					p.setWorkType(w2);
					p.setDutyPersonList(checkedDutyPersonList);
					p.setDefectflag(IsBugProduct);
					Iterator<ImagePath> it = imagepathList.iterator();
					while (it.hasNext()) {
						if (it.next().getLocalPath().contains("add.jpg")) {
							it.remove();
						}
					}
					p.setDefectImgPath(imagepathList);
					// New entries go first, so the newest defect is at index 0.
					productDefectList.add(0, p);
					bugno.setText("");
					bugname.setText("");
					bugloc.setText("");
					worknoauto.setText("");
					// A new photo list for the next entry; the stored entry keeps the old list
					// object.
					imagepathList = null;
					imagepathList = new ArrayList<ImagePath>();
					copyToSD(ProductBugActivity.this);
					// The procedure, work type and staff lists are emptied in place so their
					// adapters show nothing until the next defect code is accepted.
					if (bugProcedure.getSelectedItem()!=null) {
						dutyprocedurelist.clear();
						dutySpinnerAdapter.notifyDataSetChanged();
					}
					if (worktype.getSelectedItem()!=null) {
						worktypeList.clear();
						worktypeAdapter.notifyDataSetChanged();
					}
					if (dutyPersonList!=null) {
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					// The scrap mark is reset for the next entry.
					IsBugProduct = false;
					bugProductCheck.setBackgroundResource(R.drawable.check);
				}
			}
		});
		
		checkCollectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent resultIntent = new Intent();
				ProductDefectInfo p = new ProductDefectInfo();
				// Deduction add entries are marked "local".
				p.setDeleteFlag("local");
				p.setDefectNo(defectNo);
				p.setDefectLocation(dl);
				if (defectfinespinner.getSelectedItem()!=null) {
					DefectFines df = (DefectFines) defectfinespinner.getSelectedItem();
					if (df.getDefectFinesName().equals("请选择缺陷扣罚")) {
						CustomToast.showToast(getApplicationContext(), "请选择缺陷扣罚", 2000);
						return;
					} else {
						p.setDefectFines(df);
					}
				}
				if (bugProcedure.getSelectedItem() != null) {
					w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
					if ((modeltype==0 ||modeltype==-2)) {
						if (w.getDutyProcedureName().equals("请选择责任工序")) {
							CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
							return;
						}
					}
					p.setResponsibilityProcedure(w);
				}else{
					if (modeltype==0 ||modeltype==-2) {
						CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
						return;
					}
				}
				
				p.setWorkno(w1);
				// The add tile is removed before the photos are stored in the entry.
				Iterator<ImagePath> it = imagepathList.iterator();
				while (it.hasNext()) {
					if (it.next().getLocalPath().contains("add.jpg")) {
						it.remove();
					}
				}
				// When nodeType is not 1, worker number, a real work type and staff names are
				// required.
				if (nodeType != 1) {
					if(TextUtils.isEmpty(worknoauto.getText().toString())){
						CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 2000);
						return;
					}else if(worktype.getSelectedItem()==null){
						CustomToast.showToast(getApplicationContext(), "责任工种不能为空", 2000);
					 	return;
					} 
					if (worktype.getSelectedItem()!=null) {
						w2 = (WorkType) worktype.getSelectedItem();
						if (w2.getJobsName().equals("请选择工种")) {
							CustomToast.showToast(getApplicationContext(), "工种不能为空", 2000);
							return;
						}
					}
					if( TextUtils.isEmpty(workername.getText().toString())){
						CustomToast.showToast(getApplicationContext(), "责任人不能为空", 2000);
						return;
					}
				}
				// Frees the bitmaps cached by the image adapter before the screen closes.
				if (adapter!=null) {
					if (adapter.bitmapCache.size()>0) {
						ViewUtil.FreeBitmap(adapter.bitmapCache);
					}
				}
				System.gc();
				System.runFinalization();
				if ((modeltype==-1 ||modeltype==-3)&& defectDeductionSpinner.getSelectedItem()!=null) {
					DefectDeduction dd = (DefectDeduction)defectDeductionSpinner.getSelectedItem();
					if (dd.getDefectDeductionNum().equals("请选择缺陷扣除数")) {
						CustomToast.showToast(getApplicationContext(), "请选择缺陷扣除数", 2000);
						return;
					} else {
						p.setDefectDeduction(dd);
						p.setSpecialDefectFlag(IsSpecialDefect);
					}
				}
				p.setDefectImgPath(imagepathList);
				p.setWorkType(w2);
				p.setDutyPersonList(checkedDutyPersonList);
				p.setDefectflag(IsBugProduct);
				if (productDefectList!=null) {
					if (productDefectList.size()>0) {
						// CommonUtil.compareCheckCollectDefectInfoList decides whether p repeats
						// an entry already in the list. If it does, a dialog is shown and nothing
						// is added.
						boolean isRepeat = CommonUtil.compareCheckCollectDefectInfoList(productDefectList, p);
						if (isRepeat) {
							CommonUtil.showRepeatDialog("产品缺陷信息重复，请重新输入", ProductBugActivity.this);
							CommonUtil.setDefault(2, getApplicationContext());
							return;
						}
					}
				}
				// New entries go first, and the whole list is returned to the caller with result
				// code 101.
				productDefectList.add(0, p);
				Bundle bundle = new Bundle();
				bundle.putSerializable("productBugList",(Serializable)productDefectList);
				resultIntent.putExtras(bundle);
				setResult(101, resultIntent);
				finish();
			}
		});
		
		sendbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (modeltype != -1 || modeltype == -3) {
					if (TextUtils.isEmpty(bugno.getText().toString())) {
						CustomToast.showToast(getApplicationContext(), "缺陷号不能为空", 2000);
						return;
					}
					if (TextUtils.isEmpty(bugname.getText().toString())) {
						CustomToast.showToast(getApplicationContext(), "缺陷名称不能为空", 2000);
						return;
					}
					if (TextUtils.isEmpty(bugloc.getText().toString())) {
						CustomToast.showToast(getApplicationContext(), "缺陷位置不能为空", 2000);
						return;
					}
					if (!defectlocationvalid) {
						CustomToast.showToast(getApplicationContext(), "请先验证缺陷位置", 2000);
						return;
					}
					if (!defectnovalid) {
						CustomToast.showToast(getApplicationContext(), "请先验证缺陷号", 2000);
						return;
					}
				}
				// Ordinary add: builds the entry from the validated defect, location and fine,
				// then the procedure, worker, work type and staff.
				Intent resultIntent = new Intent();
				ProductDefectInfo p = new ProductDefectInfo();
				p.setDefectNo(defectNo);
				p.setDefectLocation(dl);
				if (defectfinespinner.getSelectedItem()!=null) {
					DefectFines df = (DefectFines) defectfinespinner.getSelectedItem();
					if (df.getDefectFinesName().equals("请选择缺陷扣罚")) {
						CustomToast.showToast(getApplicationContext(), "请选择缺陷扣罚", 2000);
						return;
					} else {
						p.setDefectFines(df);
					}
				}
				if ((modeltype==-1 ||modeltype==-3)&& defectDeductionSpinner.getSelectedItem()!=null) {
					DefectDeduction dd = (DefectDeduction)defectDeductionSpinner.getSelectedItem();
					if (dd.getDefectDeductionNum().equals("请选择缺陷扣除数")) {
						CustomToast.showToast(getApplicationContext(), "请选择缺陷扣除数", 2000);
						return;
					} else {
						p.setDefectDeduction(dd);
						p.setSpecialDefectFlag(IsSpecialDefect);
					}
				}
				// The add tile is removed before the photos are stored in the entry.
				Iterator<ImagePath> it = imagepathList.iterator();
				while (it.hasNext()) {
					if (it.next().getLocalPath().contains("add.jpg")) {
						it.remove();
					}
				}
				if (nodeType != 1) {
					if (bugProcedure.getSelectedItem()!=null) {
						w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
						if ((modeltype==0 ||modeltype==-2)) {
							if (w.getDutyProcedureName().equals("请选择责任工序")) {
								CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
								return;
							}
						}
						p.setResponsibilityProcedure(w);
					}else{
						if (modeltype==0 ||modeltype==-2) {
							CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
							return;
						}
					}
					if(TextUtils.isEmpty(worknoauto.getText().toString())){
						CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 2000);
						return;
					}else if(worktype.getSelectedItem()==null){
					 	CustomToast.showToast(getApplicationContext(), "责任工种不能为空", 2000);
					 	return;
					} 
					p.setWorkno(w1);
					if (worktype.getSelectedItem()!=null) {
						w2 = (WorkType) worktype.getSelectedItem();
						if (w2.getJobsName().equals("请选择工种")) {
							CustomToast.showToast(getApplicationContext(), "工种不能为空", 2000);
							return;
						}
					}
					if( TextUtils.isEmpty(workername.getText().toString())){
						CustomToast.showToast(getApplicationContext(), "责任人不能为空", 2000);
						return;
					}
				}
				if (adapter!=null) {
					if (adapter.bitmapCache.size()>0) {
						ViewUtil.FreeBitmap(adapter.bitmapCache);
					}
				}
				System.gc();
				System.runFinalization();
				p.setDefectImgPath(imagepathList);
				p.setWorkType(w2);
				p.setDutyPersonList(checkedDutyPersonList);
				p.setDefectflag(IsBugProduct);
				// Entries created here are marked with the edit flag "add".
				p.setEditFlag("add");
				if (productDefectList!=null) {
					if (productDefectList.size()>0) {
						// Duplicates are checked with CommonUtil.compareProductDefectInfoList,
						// unlike checkCollectBtn, which uses the check-collect comparison.
						boolean isRepeat = CommonUtil.compareProductDefectInfoList(productDefectList, p);
						if (isRepeat) {
							CommonUtil.showRepeatDialog("产品缺陷信息重复，请重新输入", ProductBugActivity.this);
							CommonUtil.setDefault(2, getApplicationContext());
							return;
						}
					}
				}
				productDefectList.add(0, p);
				Bundle bundle = new Bundle();
				bundle.putSerializable("productBugList",(Serializable)productDefectList);
				resultIntent.putExtras(bundle);
				setResult(101, resultIntent);
				finish();
			}
		});
	
	
	}
	
	//初始化漏检责任窗口
	public void initPopWindow(boolean[] booleans) {
		
		// Builds the missed-defect staff window over missingDefectPersonList. Saved missed staff
		// are ticked by matching staff ids, the same way updateHandler does for ordinary staff.
		mMultiChoiceDutyPersonPopWindow = null;
		
		MissedCheckedIndexList = new ArrayList<Integer>();

		// Each saved staff id is compared with every row, so a staff id found twice ticks both
		// rows.
		if (updateMissedDutyPersonList != null && updateMissedDutyPersonList.size() > 0) {
			for (int i = 0; i < updateMissedDutyPersonList.size(); i++) {
				for (int j = 0; j < missingDefectPersonList.size(); j++) {
					DutyPerson dp = updateMissedDutyPersonList.get(i);
					int updatestaffId = dp.getStaffId();
					DutyPerson dutyp = missingDefectPersonList.get(j);
					int dutyId = dutyp.getStaffId();
					if (updatestaffId == dutyId) {
						MissedCheckedIndexList.add(j);
					}
				}
			}
		}
		
		
		// Writes into the array the caller passed, so the caller's missingbooleans changes as
		// well.
		if (MissedCheckedIndexList != null && MissedCheckedIndexList.size() > 0) {
			for (int k = 0; k < MissedCheckedIndexList.size(); k++) {
				int position = MissedCheckedIndexList.get(k);
				booleans[position] = true;
			}
		}
		
		//显示列表多选窗口
		mMultiChoiceDutyPersonPopWindow = new MultiChoicePopWindow(this, mRootView, missingDefectPersonList, booleans);
		mMultiChoiceDutyPersonPopWindow.setTitle("漏检责任人列表");

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK rebuilds the chosen missed staff from the window's tick state, in list order.
				boolean[] selItems = mMultiChoiceDutyPersonPopWindow.getSelectItem();
				

				missingDefectCheckedDutyPersonList = null;
				missingDefectCheckedDutyPersonList = new ArrayList<DutyPerson>();
				
				StringBuffer stringBuffer = new StringBuffer();
				// Names are joined with "|" and the trailing separator is removed.
				if (selItems != null && selItems.length > 0) {
					int size = selItems.length;
					for (int i = 0; i < size; i++) {
						if (selItems[i]) {
							stringBuffer.append(missingDefectPersonList.get(i).getStaffName());
							stringBuffer.append("|");
							
							missingDefectCheckedDutyPersonList.add(missingDefectPersonList.get(i));
						}
					}
	
					String missingdutyperson = stringBuffer.toString();
					// With nothing ticked the string is empty and the name field keeps its old
					// text.
					if (missingdutyperson.length() > 0) {
						missingdutyperson = missingdutyperson.substring(0, missingdutyperson.length() - 1);
						missingDefectWorker.setText(missingdutyperson);
					} 
				}
			}
		};
		mMultiChoiceDutyPersonPopWindow.setOnOKButtonListener(listener);
		
	}// end InitPopWindow
	
	
	// 初始化漏检责任人对话框 显示Dialog列表多选窗口
	public void initDialog(boolean[] booleans) {
		mMultiChoiceDutyPersonDialog = null;
		// Dialog form of the missed-staff choice, over the same list and tick array.
		mMultiChoiceDutyPersonDialog = new MultiChoicDialog(this, missingDefectPersonList, booleans);
		mMultiChoiceDutyPersonDialog.setTitle("漏检责任人列表");

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				boolean[] selItems = mMultiChoiceDutyPersonDialog.getSelectItem();

				StringBuffer stringBuffer = new StringBuffer();

				if (selItems != null && selItems.length > 0) {
					int size = selItems.length;

					for (int i = 0; i < size; i++) {
						if (selItems[i]) {
							stringBuffer.append(i + "" + " ");
						}
					}
				}
			}
		};

		mMultiChoiceDutyPersonDialog.setOnOKButtonListener(listener);
	}// end initDialog

	

	// 初始化责任人窗口
	public void initDutyPersonPopWindow(boolean[] booleans) {
		
		// Builds the staff window over the current dutyPersonList. Handlers call this after every
		// staff reload, so the window and its OK listener always index the current list.
		mMultiChoicePopWindow = null;
		
	  //显示列表多选窗口
		
		mMultiChoicePopWindow = new MultiChoicePopWindow(this, mRootView, dutyPersonList, booleans);
		mMultiChoicePopWindow.setTitle("责任人列表");

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK replaces checkedDutyPersonList with the ticked staff, in list order, and
				// shows their names.
				boolean[] selItems = mMultiChoicePopWindow.getSelectItem();
				

				checkedDutyPersonList = null;
				checkedDutyPersonList = new ArrayList<DutyPerson>();
				
				StringBuffer stringBuffer = new StringBuffer();
				if (selItems != null && selItems.length > 0) {
					int size = selItems.length;
					for (int i = 0; i < size; i++) {
						if (selItems[i]) {
							stringBuffer.append(dutyPersonList.get(i).getStaffName());
							stringBuffer.append("|");
							
							checkedDutyPersonList.add(dutyPersonList.get(i));
						}
					}
					
					// With nothing ticked, the selection becomes null and the name field is
					// cleared, so the submit buttons report missing staff.
					if(checkedDutyPersonList != null && checkedDutyPersonList.size() > 0){
						String dutyperson = stringBuffer.toString();
						if (dutyperson.length() > 0) {
							dutyperson = dutyperson.substring(0, dutyperson.length() - 1);
							workername.setText(dutyperson);
						} 
					}else{
						checkedDutyPersonList = null;
						workername.setText("");
					}
				}
			}
		};

		mMultiChoicePopWindow.setOnOKButtonListener(listener);

	}// end initDutyPersonPopWindow

	// 显示Dialog列表多选窗口
	public void initDutyPersonDialog(boolean[] booleans) {

		mMultiChoicDialog = null;

		// Dialog form of the staff choice, over dutyPersonList and the same tick array.
		mMultiChoicDialog = new MultiChoicDialog(this, dutyPersonList, booleans);
		mMultiChoicDialog.setTitle("责任人列表");

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				boolean[] selItems = mMultiChoicDialog.getSelectItem();

				StringBuffer stringBuffer = new StringBuffer();

				if (selItems != null && selItems.length > 0) {
					int size = selItems.length;

					for (int i = 0; i < size; i++) {
						if (selItems[i]) {
							stringBuffer.append(i + "" + " ");
						}
					}
					
				} else {
					CustomToast.showToast(getApplicationContext(), "请选择责任人", 2000);
				
				}
			}
		};

		mMultiChoicDialog.setOnOKButtonListener(listener);
	} // end initDutyPersonDialog
	
	
	//显示popwindow列表对话框
	public void showMultiChoiceWindow(){

		// Opens the staff window built by initDutyPersonPopWindow. That window must exist, which
		// is why btnselectWorker is enabled only after a staff list loads.
		mMultiChoicePopWindow.show(true);

	}
	
	
	 /**
     * 	copy图片到sd卡
     * @param context 
     */
	public void copyToSD(Context  context){
		 	// Writes the add drawable to add.jpg in a fixed folder, appends a tile for it as the
		 	// last item of imagepathList, and builds a new grid adapter.
		 	InputStream    is = null;
 			FileOutputStream    out = null;
		  	File  f = null;
		  	try {
		  		// The tile's file is named add.jpg; the submit buttons use that name to find and
		  		// remove the tile.
		  		String   fil = "add.jpg"; //文件名字 
		  	    String   pPath = CommonUtil.getRootFilePath(); //获得根目录
		  	  String fileDir = pPath + "/fanjiaju/"; 
		  		
		  		File  file = new File(fileDir);
		  		if(!file.exists()){
		  			file.mkdir();
		  		}
		  		
    		    f = new File(file.getAbsolutePath(), fil);
			     // The file is rewritten on each call, even when it already exists.
			     if(!f.exists()){
					try {
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				 }
			     
			     is = context.getResources().openRawResource(R.drawable.add);
				 out = new FileOutputStream(f.getAbsolutePath());
				 // Copies in chunks of 8192 bytes (128 × 64) until read returns no more data.
				 byte[] buffer = new byte[128 * 64];
				 int len;
					while ((len = is.read(buffer)) > 0) {
						out.write(buffer, 0, len);
			     }
					out.flush();
				} catch (Exception e) {
			
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		    // Creates a new tile object each time. onActivityResult moves this exact object to
		    // keep it last.
		    picPath = f.getAbsolutePath();
			//+号图片移到集合末尾
			picpath = new ImagePath();
			picpath.setLocalPath(picPath);
			picpath.setFlag("add");
			imagepathList.add(picpath);
			// With saved photos present, the adapter gets a RemoteParam holding the server address
			// and credentials, so it can reach the server for those photos. With only the tile, no
			// RemoteParam is passed.
			if(imagepathList != null && imagepathList.size() > 1){
				imagepathList.remove(picpath);
				imagepathList.add(picpath);
				
				RemoteParam  param = new RemoteParam();
				param.setServerIp(ServerAddress_ip);
				param.setServerPort(ServerAddress_duankou);
				param.setAccountCode(accountCode);
				param.setUserName(productBug_userCode);
				param.setPassword(password);
				param.setSessionKey(sessionkey);
				adapter = new  ImageAdapter(this, param, imagepathList);
				gridView.setAdapter(adapter);
				picturePath = null;
			}else{
				adapter = null;
				// Only the add tile: the adapter gets no server parameters.
				adapter = new  ImageAdapter(this,null, imagepathList);
				gridView.setAdapter(adapter);
			}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch-down hides the soft keyboard when the touch is outside the focused input, as
		// CommonUtil.hideKeyboard decides. The event is then passed on unchanged.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View view = getCurrentFocus();
			/* 消失输入法 */
			CommonUtil.hideKeyboard(ev, view, this);
			break;
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery pick: the chosen image's file path is read from the "_data" column of its
		// content Uri.
		if (requestCode == 100	&& resultCode == Activity.RESULT_OK) {
			if (data != null){
			Uri     uri =  data.getData();
			// Queries the picked Uri for its media row; the cursor is closed whether or not a row
			// was read.
			Cursor c = getContentResolver().query(uri, null, null, null, null);
		        if (c != null && c.moveToNext()) {
                 //路径
		        	picturePath = c.getString(c.getColumnIndex("_data"));
		        }
		        if (c != null) {
		        	c.close();
		        }
		        
			// Without a path nothing is added and the dialog stays open.
			if(picturePath != null && !CommonUtil.isBlank(picturePath) && !TextUtils.isEmpty(picturePath)){
				photodialog.dismiss();
				//集合已有6项时不再添加
				if(imagepathList.size() != 6){
					imagepath = new ImagePath();
					imagepath.setLocalPath(picturePath);
					imagepath.setFlag("local");
					imagepathList.add(imagepath);
					// Removing and re-adding the tile keeps it last: [p1, add] plus p2 gives [p1,
					// add, p2], then [p1, p2], then [p1, p2, add].
					imagepathList.remove(picpath);
					imagepathList.add(picpath);
					adapter.notifyDataSetChanged();
				}
			}
			}
		} else if(requestCode == 101 && resultCode == RESULT_OK){
			
			// Camera capture: the photo is read from imageFile, which was set before the camera
			// started.
			if(imageFile != null && imageFile.exists()){
				picturePath = imageFile.getAbsolutePath();
			if(!TextUtils.isEmpty(picturePath)){
				photodialog.dismiss();
				//集合已有6项时不再添加
				if(imagepathList.size() != 6){
					imagepath = new ImagePath();
					imagepath.setLocalPath(picturePath);
					imagepath.setFlag("local");
					imagepathList.add(imagepath);
					imagepathList.remove(picpath);
					imagepathList.add(picpath);
					adapter.notifyDataSetChanged();
				}
			}
			}
		}else if(requestCode == 100	&& resultCode == 101){
			int  position = data.getExtras().getInt("position");
			imagepathList.remove(position);
			adapter.notifyDataSetChanged();	
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Requests garbage collection and finalization before the Activity is destroyed. The
		// system may ignore both.
		System.gc();  
		System.runFinalization();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override 
	public Resources getResources() {
		// Each call resets the configuration to defaults, including a font scale of 1, so the
		// system font size setting does not enlarge text on this screen.
		Resources res = super.getResources();    
		        Configuration config=new Configuration();    
		        config.setToDefaults();    
		        res.updateConfiguration(config,res.getDisplayMetrics() );
		        return res;    
		    }

    // 查询缺陷及责任人信息
	private class UpdateCheckCollectRunnable implements Runnable {
		/**
		 * Restores a saved entry for editing, as UpdateRunnable does, but without reloading fine
		 * and deduction relations. It fetches procedures, procedure-to-job links and dictionary
		 * fines, then the worker, work types and staff for the saved procedure, and finishes with
		 * updateHandler what 1.
		 */
		public void run() {
            try {
				client = null;
				client = new WebClient();
				JSONObject js2 = new JSONObject();
				js2.put("accountCode", accountCode);
				js2.put("userCode", productBug_userCode);
				js2.put("userPassword", password);
				js2.put("sessionKey", sessionkey);
				js2.put("barcode", barcode);
				js2.put("defectid", defectId);
				String result2 = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_duankou
						+ Constants.serverAction
						+ "/GetDutyProcedureByBarCode", js2.toString(),
						"application/json");

				JSONObject j3 = new JSONObject(result2);
				JSONObject jo3 = (JSONObject) j3.opt("d");

				int status3 = jo3.optInt("Status");
				String message3 = jo3.optString("Message");

				// 如果有更新返回
				if (status3 == 0) {
					// Result is a JSON object text holding the arrays TProcedure, TDataDictionary
					// and TP_PC_DefectProcedureJobs.
					String result3 = jo3.optString("Result");
					JSONObject jo1 = new JSONObject(result3);
					// 保存责任工序
					JSONArray procedureArray = jo1.optJSONArray("TProcedure");
					dutyprocedurelist = null;
					dutyprocedurelist = new ArrayList<ResponsibilityProcedure>();
					ResponsibilityProcedure r = new ResponsibilityProcedure();
					r.setDutyProcedureId(0);
					r.setDutyProcedureCode("");
					r.setDutyProcedureName("请选择责任工序");
					r.setModelType(-99);
					r.setProductionDataId(0);
					dutyprocedurelist.add(r);
					if (procedureArray != null && procedureArray.length() > 0) {

						for (int i = 0; i < procedureArray.length(); i++) {
							JSONObject jobj = (JSONObject) procedureArray
									.opt(i);
							ResponsibilityProcedure rp = new ResponsibilityProcedure();

							double dutyprocedureId = jobj
									.optDouble("DUTYPROCEDUREID");
							rp.setDutyProcedureId(dutyprocedureId);

							String dutyProcedureCode = jobj
									.optString("DUTYPROCEDURECODE");
							rp.setDutyProcedureCode(dutyProcedureCode);

							String dutyProcedureName = jobj
									.optString("DUTYPROCEDURENAME");
							rp.setDutyProcedureName(dutyProcedureName);

							int modelType = (int) jobj.optDouble("MODELTYPE");
							rp.setModelType(modelType);

							int procdureProductionDataId = (int) jobj
									.optDouble("PRODUCTIONDATAID");
							rp.setProductionDataId(procdureProductionDataId);
							dutyprocedurelist.add(rp);
						}
						// Procedures loaded; otherwise a toast says the worker number must be
						// typed.
						procedurevalid = true;
					} else {
						procedurevalid = false;
						Message m = new Message();
						m.what = 3;
						Bundle b = new Bundle();
						b.putString("message", "此缺陷无对应工序,请直接输入责任工号");
						m.setData(b);
						updateHandler.sendMessage(m);
					}
					// 保存缺陷扣罚信息
					JSONArray finesArray = jo1.optJSONArray("TDataDictionary");
					if (finesArray != null && finesArray.length() > 0) {
						defectFinesList = null;
						defectFinesList = new ArrayList<DefectFines>();
						DefectFines df1 = new DefectFines();
						df1.setDefectFinesId(0);
						df1.setDefectFinesName("请选择缺陷扣罚");
						defectFinesList.add(df1);
						for (int i = 0; i < finesArray.length(); i++) {
							JSONObject j5 = finesArray.optJSONObject(i);
							double dictionaryId = j5.optDouble("DICTIONARYID");
							String dictionaryValue = j5
									.optString("DICTIONARYVALUE");
							DefectFines df = new DefectFines();
							df.setDefectFinesId((int) dictionaryId);
							df.setDefectFinesName(dictionaryValue);
							defectFinesList.add(df);
						}
						defectFinesValid = true;
					}
					// 保存工序对应工种信息
					JSONArray procedureJobsArray = jo1
							.optJSONArray("TP_PC_DefectProcedureJobs");
					if (procedureJobsArray != null && procedureJobsArray.length() > 0) {
						procedureJobsList = new ArrayList<ProcedureJobs>();
						for (int i = 0; i < procedureJobsArray.length(); i++) {
							JSONObject jo2 = procedureJobsArray.optJSONObject(i);
							int procedureId = (int)jo2.optDouble("PROCEDUREID");
							int jobsId = (int)jo2.optDouble("JOBSID");
							ProcedureJobs pj = new ProcedureJobs();
							pj.setJobsId(jobsId);
							pj.setProcedureId(procedureId);
							procedureJobsList.add(pj);
						}
					}
					
					// 根据ResponsibilityProcedureID 查询工号数据集合

					procedure = defectInfo.getResponsibilityProcedure();
					// The saved procedure decides the path: id 0 means the worker number was typed
					// by hand, and a positive id means the worker came from that procedure.
					int responsiblieProcedureId = (int) procedure
							.getDutyProcedureId();
					// Without a procedure, the saved worker code is searched again to confirm it
					// exists, then its work types and staff are loaded.
					if (responsiblieProcedureId == 0) {
						// 如果此缺陷没有责任工序
						w1 = defectInfo.getWorkno();
						{
							client = null;
							client = new WebClient();
							JSONObject js4 = new JSONObject();
							js4.put("accountCode", accountCode);
							js4.put("userCode", productBug_userCode);
							js4.put("userPassword", password);
							js4.put("sessionKey", sessionkey);
							js4.put("usercode", w1.getUserCode());
							String result4 = client.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.serverAction
									+ "/SearchUserData", js4.toString(),
									"application/json");
							// A new list replaces the old one, so rows from a previous lookup
							// never remain.
							worknolist = null;
							worknolist = new ArrayList<WorkNo>();
							JSONObject jobj = new JSONObject(result4);
							JSONObject ob = (JSONObject) jobj.opt("d");
							int status5 = ob.optInt("Status");
							String message5 = ob.optString("Message");
							if (status5 == 0) {
								String result5 = ob.optString("Result");
								JSONArray jarray5 = new JSONArray(result5);
								if (jarray5 != null && jarray5.length() > 0) {
									for (int i = 0; i < jarray5.length(); i++) {
										JSONObject j5 = (JSONObject) jarray5
												.opt(i);
										double userId = (int) j5
												.optDouble("USERID");
										String userCode = j5
												.optString("USERCODE");
										String userName = j5
												.optString("USERNAME");
										WorkNo workNo = new WorkNo();
										workNo.setUserId(userId);
										workNo.setUserCode(userCode);
										workNo.setUserName(userName);
										worknolist.add(workNo);
									}
									// 如果工号合法
									worknovalid = true;
								} else {
									// 工号不存在
									worknovalid = false;
									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message", "此工号不存在");
									m.setData(b);
									updateHandler.sendMessage(m);
									return;
								}

							} else {
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status", status5);
								b.putString("message", message5);
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							}

						}
						// 3.根据工号信息查询工种信息

						{
							client = null;
							client = new WebClient();
							JSONObject js6 = new JSONObject();
							js6.put("accountCode", accountCode);
							js6.put("userCode", productBug_userCode);
							js6.put("userPassword", password);
							js6.put("sessionKey", sessionkey);
							js6.put("UserID", (int) w1.getUserId());
							String result6 = client.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.serverAction
									+ "/GetAllJobsByUserID", js6.toString(),
									"application/json");
							// Cleared in place and refilled behind a placeholder row, so index 1
							// is the first real work type.
							if (worktypeList != null && worktypeList.size() > 0) {
								worktypeList.clear();
							}

							WorkType wt1 = new WorkType();
							wt1.setUserId(-1);
							wt1.setJobsID(-1);
							wt1.setJobsCode("-1");
							wt1.setJobsName("请选择工种");
							worktypeList.add(wt1);

							JSONObject jo6 = new JSONObject(result6);
							JSONObject jobj6 = (JSONObject) jo6.opt("d");
							int status6 = jobj6.optInt("Status");
							String message6 = jobj6.optString("Message");
							if (status6 == 0) {
								String result7 = jobj6.optString("Result");
								JSONArray jarray7 = new JSONArray(result7);
								if (jarray7 != null && jarray7.length() > 0) {
									for (int i = 0; i < jarray7.length(); i++) {
										JSONObject obj = (JSONObject) jarray7
												.opt(i);
										WorkType wt = new WorkType();

										double userId = obj.optDouble("USERID");
										wt.setUserId((int) userId);

										double worktypeId = obj
												.optDouble("JOBS");
										wt.setJobsID((int) worktypeId);

										String jobsName = obj
												.optString("JOBSNAME");
										wt.setJobsName(jobsName);

										String jobsCode = obj
												.optString("JOBSCODE");
										wt.setJobsCode(jobsCode);
										worktypeList.add(wt);
									}
									// 如果工种合法
									worktypevalid = true;
								} else {
									// 工种不存在
									worktypevalid = false;
									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message", "此工种不存在");
									m.setData(b);
									updateHandler.sendMessage(m);
									return;
								}
							} else {
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status", status6);
								b.putString("message", message6);
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							}
						}

						// 4.根据工种ID查询责任人
						{
							// The saved work type, not one chosen from the reloaded list, is used
							// to fetch the staff.
							w2 = defectInfo.getWorkType();
							client = null;
							client = new WebClient();
							JSONObject js7 = new JSONObject();
							js7.put("accountCode", accountCode);
							js7.put("userCode", productBug_userCode);
							js7.put("userPassword", password);
							js7.put("sessionKey", sessionkey);
							js7.put("jobs", w2.getJobsID());
							js7.put("userid", w1.getUserId());
							String result8 = client.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.serverAction
									+ "/GetDutyStaffByUserJobsID", js7
									.toString(), "application/json");
							JSONObject j9 = new JSONObject(result8);
							JSONObject j10 = (JSONObject) j9.opt("d");
							int status10 = j10.optInt("Status");
							String message10 = j10.optString("Message");
							if (status10 == 0) {
								String result10 = j10.optString("Result");
								dutyPersonList = null;
								dutyPersonList = new ArrayList<DutyPerson>();
								JSONArray j11 = new JSONArray(result10);
								if (j11 != null && j11.length() > 0) {
									for (int i = 0; i < j11.length(); i++) {
										JSONObject j12 = (JSONObject) j11
												.opt(i);
										double staffId = j12
												.optDouble("STAFFID");
										String staffCode = j12
												.optString("STAFFCODE");
										String staffName = j12
												.optString("STAFFNAME");
										double staffStatus = j12
												.optDouble("STAFFSTATUS");
										double sjobsId = j12.optInt("SJOBSID");
										DutyPerson dp = new DutyPerson();
										dp.setStaffId((int) staffId);
										dp.setStaffCode(staffCode);
										dp.setStaffName(staffName);
										dp.setUserCode(w1.getUserCode());
										dp.setUserId((int) w1.getUserId());

										dp.setStaffStatus((int) staffStatus);
										dp.setJobsId(w2.getJobsID());
										dp.setsJobsId((int) sjobsId);
										dutyPersonList.add(dp);
									}
									// 责任人合法
									dutyPersonValid = true;
								} else {
									// 责任人不存在
									dutyPersonValid = false;
									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message", "此责任人不存在");
									m.setData(b);
									updateHandler.sendMessage(m);
								}

							} else {
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status", status10);
								b.putString("message", message10);
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							}
						}
					} else if(responsiblieProcedureId > 0){
						// 如果此缺陷有责任工序
						// 1.1找到当前责任工序对应的productionDataId
						ResponsibilityProcedure procedure = CommonUtil
								.getResponsibilityProcedureByProcedureId(
										dutyprocedurelist,
										responsiblieProcedureId);

						// 1.2找到当前责任工序对应的工号
						// 3.1通过productionDataID查询工号
						w1 = defectInfo.getWorkno();
						{
							// The worker list comes from the procedure's production data id; each
							// row also carries its own production data id.
							client = null;
							client = new WebClient();
							JSONObject js11 = new JSONObject();
							js11.put("accountCode", accountCode);
							js11.put("userCode", productBug_userCode);
							js11.put("userPassword", password);
							js11.put("sessionKey", sessionkey);
							js11.put("ProductionDataID",
									procedure.getProductionDataId());
							String result9 = client.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.serverAction
									+ "/GetDutyProcedureCodeByProductionDataID",
									js11.toString(), "application/json");
							JSONObject j12 = new JSONObject(result9);
							JSONObject jo12 = (JSONObject) j12.opt("d");
							int status12 = jo12.optInt("Status");
							String message12 = jo12.optString("Message");
							if (status12 == 0) {
								String result13 = jo12.optString("Result");
								worknolist = null;
								worknolist = new ArrayList<WorkNo>();
								JSONArray jarray13 = new JSONArray(result13);
								if (jarray13 != null && jarray13.length() > 0) {
									for (int i = 0; i < jarray13.length(); i++) {
										JSONObject jobj = (JSONObject) jarray13
												.opt(i);
										WorkNo w = new WorkNo();
										double userId = jobj
												.optDouble("USERID");
										w.setUserId(userId);
										String userCode = jobj
												.optString("USERCODE");
										w.setUserCode(userCode);
										String userName = jobj
												.optString("USERNAME");
										w.setUserName(userName);
										productionDataId = jobj
												.optDouble("PRODUCTIONDATAID");
										w.setProductionDataId(productionDataId);

										worknolist.add(w);
									}
									// 工号合法
									worknovalid = true;
								} else {
									// 工号不存在
									worknovalid = false;
									// 工号不合法的话,责任人自然也不合法
									dutyPersonValid = false;
									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message", "此工号不存在");
									m.setData(b);
									updateHandler.sendMessage(m);
								}
								// 获取上次保存的工号
								// 从工号集合中获取上次保存的工号位置
								int position = CommonUtil.getWorkNoIndex(w1, worknolist);
								// The saved worker is located in the reloaded list with
								// CommonUtil.getWorkNoIndex, and that row replaces w1, so w1
								// carries the production data id the next two requests send.
								w1 = worknolist.get(position);

								// 2.根据productionDataID和userID查询工种信息
								{
									client = null;
									client = new WebClient();
									JSONObject js14 = new JSONObject();
									js14.put("accountCode", accountCode);
									js14.put("userCode", productBug_userCode);
									js14.put("userPassword", password);
									js14.put("sessionKey", sessionkey);
									js14.put("barcode", barcode);
									js14.put("productionDataID", (int) w1
											.getProductionDataId());
									js14.put("userID", (int) w1.getUserId());
									String result14 = client
											.doPost(
													"http://" + ServerAddress_ip + ":"
															+ ServerAddress_duankou
															+ Constants.serverAction
															+ "/GetDutyJobsByUserIDAndProductionID",
													js14.toString(), "application/json");
									JSONObject j14 = new JSONObject(result14);
									JSONObject jo14 = (JSONObject) j14.opt("d");
									int status14 = jo14.optInt("Status");
									String message14 = jo14.optString("Message");
									if (status14 == 0) {
										String result15 = jo14.optString("Result");
										JSONArray jarray15 = new JSONArray(result15);
										if (worktypeList != null
												&& worktypeList.size() > 0) {
											worktypeList.clear();
										}
										WorkType wt1 = new WorkType();
										wt1.setUserId(-1);
										wt1.setJobsID(-1);
										wt1.setJobsCode("-1");
										wt1.setJobsName("请选择工种");
										worktypeList.add(wt1);
										if (jarray15 != null && jarray15.length() > 0) {
											for (int i = 0; i < jarray15.length(); i++) {
												JSONObject jobj15 = (JSONObject) jarray15
														.opt(i);
												double userId = jobj15
														.optDouble("USERID");
												double worktypeId = jobj15
														.optDouble("JOBSID");
												String worktypecode = jobj15
														.optString("JOBSCODE");
												String worktypeName = jobj15
														.optString("JOBSNAME");
												WorkType wt = new WorkType();
												wt.setUserId((int) userId);
												wt.setJobsID((int) worktypeId);
												wt.setJobsCode(worktypecode);
												wt.setJobsName(worktypeName);
												worktypeList.add(wt);
											}

											// 工种合法
											worktypevalid = true;
										} else {
											// 工种不存在
											worktypevalid = false;
											Message m = new Message();
											m.what = 3;
											Bundle b = new Bundle();
											b.putString("message", "此工种不存在");
											m.setData(b);
											updateHandler.sendMessage(m);
										}
										// ----根据工号和工种查询责任人---
										{
											client = null;
											client = new WebClient();
											JSONObject js16 = new JSONObject();
											js16.put("accountCode", accountCode);
											js16.put("userCode", productBug_userCode);
											js16.put("userPassword", password);
											js16.put("sessionKey", sessionkey);
											js16.put("productionDataID", (int) w1
													.getProductionDataId());
											js16.put("userID", w1.getUserId());
											// Staff are fetched with the saved work type's job id.
											w2 = defectInfo.getWorkType();
											int jobId = w2.getJobsID();
											js16.put("jobsID", jobId);
											String result16 = client
													.doPost(
															"http://"
																	+ ServerAddress_ip
																	+ ":"
																	+ ServerAddress_duankou
																	+ Constants.serverAction
																	+ "/GetDutyStaffByUserIDAndJobs",
															js16.toString(),
															"application/json");
											JSONObject j16 = new JSONObject(result16);
											JSONObject j17 = (JSONObject) j16.opt("d");
											int status17 = j17.optInt("Status");
											String message17 = j17.optString("Message");
											if (status17 == 0) {
												String result18 = j17
														.optString("Result");
												dutyPersonList = null;
												dutyPersonList = new ArrayList<DutyPerson>();
												JSONArray j19 = new JSONArray(result18);
												if (j19 != null && j19.length() > 0) {
													for (int i = 0; i < j19.length(); i++) {
														JSONObject j20 = (JSONObject) j19
																.opt(i);
														double staffId = j20
																.optDouble("STAFFID");
														String staffCode = j20
																.optString("STAFFCODE");
														String staffName = j20
																.optString("STAFFNAME");
														double staffStatus = j20
																.optDouble("STAFFSTATUS");
														double sjobsId = j20
																.optInt("SJOBSID");

														DutyPerson dp = new DutyPerson();
														dp.setStaffId((int) staffId);
														dp.setStaffCode(staffCode);
														dp.setStaffName(staffName);
														dp.setUserCode(w1.getUserCode());
														dp.setUserId((int) w1
																.getUserId());
														dp.setStaffStatus((int) staffStatus);
														dp.setJobsId(w2.getJobsID());
														dp.setsJobsId((int) sjobsId);
														dutyPersonList.add(dp);
													}
													// 责任人合法
													dutyPersonValid = true;
												} else {
													// 责任人不存在
													dutyPersonValid = false;
													Message m = new Message();
													m.what = 3;
													Bundle b = new Bundle();
													b.putString("message", "此责任人不存在");
													m.setData(b);
													updateHandler.sendMessage(m);
												}

											} else {
												Message m = new Message();
												m.what = 2;
												Bundle b = new Bundle();
												b.putInt("status", status17);
												b.putString("message", message17);
												m.setData(b);
												updateHandler.sendMessage(m);
												return;
											}
										}
									} else {
										Message m = new Message();
										m.what = 2;
										Bundle b = new Bundle();
										b.putInt("status", status14);
										b.putString("message", message14);
										m.setData(b);
										updateHandler.sendMessage(m);
										return;
									}
								}
							} else {
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status", status12);
								b.putString("message", message12);
								m.setData(b);
								updateHandler.sendMessage(m);
							}
						}
					}

				} else {
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putInt("status", status3);
					b.putString("message", message3);
					m.setData(b);
					updateHandler.sendMessage(m);
				}
				// Reached after each branch that does not return early, so the form is filled with
				// whatever was loaded; updateHandler reads the lists from the shared fields.
				Message m = new Message();
				m.what = 1;
				updateHandler.sendMessage(m);
			} catch (Exception e) {
				// Any exception, including malformed JSON or a failed request, becomes what 3 with
				// a network error message.
				Message m = new Message();
				m.what = 3;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				updateHandler.sendMessage(m);
			}
		}
	}
	
	private class UpdateRunnable implements Runnable{
		/**
		 * Restores the entry being modified. It reloads the procedures and their job links, then
		 * the worker, work types and staff around the saved values; the fines, and in modes -1 and
		 * -3 the deductions, follow. Everything ends in one updateHandler what 1, or what 2 or 3
		 * on failure.
		 */
		public void run() {
			
			try {
				client=null;
				client=new WebClient();
				//获取产品待修工序
				JSONObject js2 = new JSONObject();
				js2.put("accountCode", accountCode);
				js2.put("userCode", productBug_userCode);
				js2.put("userPassword",password);
				js2.put("sessionKey", sessionkey);
				js2.put("barcode", barcode);
				js2.put("defectid",defectId);
				String result2 = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetDutyProcedureByBarCode", js2.toString(),
						"application/json");
				JSONObject j3 = new JSONObject(result2);
				JSONObject jo3 = (JSONObject) j3.opt("d");

				int status3= jo3.optInt("Status");
				String message3= jo3.optString("Message");
				// A non-zero status from GetDutyProcedureByBarCode skips every later step and goes
				// straight to what 2.
				if(status3==0){
					String result3 = jo3.optString("Result");
					JSONObject jo1=new JSONObject(result3);
					JSONArray procedureArray = jo1.optJSONArray("TProcedure");
					dutyprocedurelist=null;
					dutyprocedurelist=new ArrayList<ResponsibilityProcedure>();
					ResponsibilityProcedure r=new ResponsibilityProcedure();
					r.setDutyProcedureId(0);
					r.setDutyProcedureCode("");
					r.setDutyProcedureName("请选择责任工序");
					r.setModelType(-99);
					r.setProductionDataId(0);
					dutyprocedurelist.add(r);
					// Every procedure returned is kept, with its worker fields, so picking one
					// later can load that worker's data.
					if(procedureArray!=null&&procedureArray.length()>0){
						//将一个产品对应的多个责任工序放入集合
						for(int i=0;i<procedureArray.length();i++){
							JSONObject jobj=(JSONObject)procedureArray.opt(i);
							ResponsibilityProcedure rp=new ResponsibilityProcedure();
							double dutyprocedureId=jobj.optDouble("DUTYPROCEDUREID");
							rp.setDutyProcedureId(dutyprocedureId);
							String dutyProcedureCode=jobj.optString("DUTYPROCEDURECODE");
							rp.setDutyProcedureCode(dutyProcedureCode);
							String dutyProcedureName=jobj.optString("DUTYPROCEDURENAME");
							rp.setDutyProcedureName(dutyProcedureName);
							int modelType=(int)jobj.optDouble("MODELTYPE");
							rp.setModelType(modelType);
							int procdureProductionDataId=(int)jobj.optDouble("PRODUCTIONDATAID");
							rp.setProductionDataId(procdureProductionDataId);
							rp.setClassSettingId((int)jobj.optDouble("CLASSESSETTINGID"));
							rp.setUserId((int)jobj.optDouble("USERID"));
							rp.setUserCode(jobj.optString("USERCODE"));
							rp.setUserName(jobj.optString("USERNAME"));
							
							dutyprocedurelist.add(rp);
						}
						procedurevalid=true;//责任工序读取有效
						
					}else{//序列号对应没有责任工序
						procedurevalid=false;
						Message m = new Message();
						m.what = 3;
						Bundle b = new Bundle();
						b.putString("message", "此缺陷无对应工序,请直接输入责任工号");
						m.setData(b);
						updateHandler.sendMessage(m);
					}
					//责任工序对应工种添加
					JSONArray procedureJobsArray = jo1.optJSONArray("TP_PC_DefectProcedureJobs");
					// Links between procedures and job ids, used later to preselect a work type
					// when a procedure is picked.
					if(procedureJobsArray!=null&&procedureJobsArray.length()>0){
						procedureJobsList=new ArrayList<ProcedureJobs>();
						for(int i=0;i<procedureJobsArray.length();i++){
							JSONObject jo2 = procedureJobsArray.optJSONObject(i);
							int procedureId=(int)jo2.optDouble("PROCEDUREID");
							int jobsId=(int)jo2.optDouble("JOBSID");
							ProcedureJobs pj=new ProcedureJobs();
							pj.setJobsId(jobsId);
							pj.setProcedureId(procedureId);
							procedureJobsList.add(pj);
						}
					}
					//有责任工序数据回显
					procedure=defectInfo.getResponsibilityProcedure();//获得当前缺陷信息里面的责任工序
					// The saved procedure id picks the branch: 0 means a hand-typed worker, and a
					// positive id means a worker from that procedure.
					int responsiblieProcedureId= (int)procedure.getDutyProcedureId();
					if(responsiblieProcedureId==0){
						//未选择责任工序
						w1=defectInfo.getWorkno();	
						//通过当前缺陷的责任工号 获得工号列表
						client=null;
						client=new WebClient();
						JSONObject js4 = new JSONObject();
						js4.put("accountCode", accountCode);
						js4.put("userCode", productBug_userCode);
						js4.put("userPassword",password);
						js4.put("sessionKey", sessionkey);
						js4.put("usercode", w1.getUserCode());
						String result4 = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/SearchUserData", js4.toString(),
						"application/json");
						worknolist=null;
						worknolist=new ArrayList<WorkNo>();
						JSONObject jobj=new JSONObject(result4);
						JSONObject ob=(JSONObject) jobj.opt("d");

						int status5= ob.optInt("Status");
						String message5= ob.optString("Message");
						// Each step returns early on a non-zero status, so updateHandler what 1 is
						// never sent with half-loaded lists.
						if(status5!=0){
							Message m = new Message();
							m.what = 2;
							Bundle b = new Bundle();
							b.putInt("status", status5);
							b.putString("message", message5);
							m.setData(b);
							updateHandler.sendMessage(m);
							return;
						}
						String result5 = ob.optString("Result");
						JSONArray jarray5 =new JSONArray(result5);
						// Without a user matching the saved code, the run stops with a toast.
						if(jarray5==null||jarray5.length()<=0){//工号不存在
							worknovalid=false;
							Message m = new Message();
							m.what = 3;
							Bundle b = new Bundle();
							b.putString("message", "此工号不存在");
							m.setData(b);
							updateHandler.sendMessage(m);
							return;
						}
						for(int i=0;i<jarray5.length();i++){
							JSONObject j5= (JSONObject) jarray5.opt(i);
							double userId=(int) j5.optDouble("USERID");
							String userCode=j5.optString("USERCODE");
							String userName1=j5.optString("USERNAME");
							WorkNo workNo=new WorkNo();
							workNo.setUserId(userId);
							workNo.setUserCode(userCode);
							workNo.setUserName(userName1);
							worknolist.add(workNo);
						}
						worknovalid=true;
						
						//根据责任工号查询工种
						client=null;
						client=new WebClient();
						JSONObject js6 = new JSONObject();
						js6.put("accountCode", accountCode);
						js6.put("userCode", productBug_userCode);
						js6.put("userPassword",password);
						js6.put("sessionKey", sessionkey);
						js6.put("UserID", (int)w1.getUserId());
						String result6 = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetAllJobsByUserID", js6.toString(),
						"application/json");
						// Cleared in place and refilled behind a placeholder row, so
						// updateHandler's index lookup skips row 0.
						if(worktypeList!=null&&worktypeList.size()>0){
							worktypeList.clear();
						}
						WorkType wt1=new WorkType();
						wt1.setUserId(-1);
						wt1.setJobsID(-1);
						wt1.setJobsCode("-1");
						wt1.setJobsName("请选择工种");
						worktypeList.add(wt1);	
						
						JSONObject jo6=new JSONObject(result6);
						JSONObject jobj6=(JSONObject) jo6.opt("d");
						
						int status6= jobj6.optInt("Status");
						String message6= jobj6.optString("Message");
						if(status6!=0){
							Message m = new Message();
							m.what = 2;
							Bundle b = new Bundle();
							b.putInt("status", status6);
							b.putString("message", message6);
							m.setData(b);
							updateHandler.sendMessage(m);
							return;
						}
						String result7 = jobj6.optString("Result");
						JSONArray jarray7 =new JSONArray(result7);
						if(jarray7==null||jarray7.length()<=0){//工种不存在
							worktypevalid=false;
							Message m = new Message();
							m.what = 3;
							Bundle b = new Bundle();
							b.putString("message", "此工种不存在");
							m.setData(b);
							updateHandler.sendMessage(m);
							return;
						}
						for(int i=0;i<jarray7.length();i++){
							JSONObject obj=(JSONObject) jarray7.opt(i);
							WorkType wt=new WorkType();
							double userId=obj.optDouble("USERID");
							wt.setUserId((int)userId);
							double worktypeId=obj.optDouble("JOBS");
							wt.setJobsID((int)worktypeId);
							String jobsName=obj.optString("JOBSNAME");
							wt.setJobsName(jobsName);
							String jobsCode=obj.optString("JOBSCODE");
							wt.setJobsCode(jobsCode);
							
							worktypeList.add(wt);
						} 
						worktypevalid=true;
						// The saved work type is kept as w2, and staff are fetched for it even if
						// the reloaded types differ.
						w2=defectInfo.getWorkType();//获得当前缺陷信息的工种
						
						//根据责任工号与工种查询责任人
						client=null;
						client=new WebClient();
						JSONObject js7 = new JSONObject();
						js7.put("accountCode", accountCode);
						js7.put("userCode", productBug_userCode);
						js7.put("userPassword",password);
						js7.put("sessionKey", sessionkey);
						js7.put("jobs", w2.getJobsID());
						js7.put("userid", w1.getUserId());
						String result8 = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetDutyStaffByUserJobsID", js7.toString(),
						"application/json");
						JSONObject j9=new JSONObject(result8);
						JSONObject j10=(JSONObject) j9.opt("d");
						
						int status10= j10.optInt("Status");
						String message10= j10.optString("Message");
						if(status10!=0){
							Message m = new Message();
							m.what = 2;
							Bundle b = new Bundle();
							b.putInt("status", status10);
							b.putString("message", message10);
							m.setData(b);
							updateHandler.sendMessage(m);
							return;
						}
						String result10 = j10.optString("Result");
						// A new staff list; updateHandler later ticks the saved staff in it by
						// staff id.
						dutyPersonList=null;
						dutyPersonList=new ArrayList<DutyPerson>();
						JSONArray j11=new JSONArray(result10);
						if(j11!=null&&j11.length()>0){
							for(int i=0;i<j11.length();i++){
								JSONObject j12=(JSONObject) j11.opt(i);
								double staffId=j12.optDouble("STAFFID");
								String staffCode=j12.optString("STAFFCODE");
								String staffName=j12.optString("STAFFNAME");
								double staffStatus=j12.optDouble("STAFFSTATUS");
								double sjobsId=j12.optInt("SJOBSID");
								
								DutyPerson dp=new DutyPerson();
								dp.setStaffId((int)staffId);
								dp.setStaffCode(staffCode);
								dp.setStaffName(staffName);
								dp.setUserCode(w1.getUserCode());
								dp.setUserId((int)w1.getUserId());
								dp.setStaffStatus((int)staffStatus);
								dp.setJobsId(w2.getJobsID());
								dp.setsJobsId((int)sjobsId);
								dutyPersonList.add(dp);
							}
							dutyPersonValid=true;
						}else{//责任人不存在
							dutyPersonValid=false;
							Message m = new Message();
							m.what = 3;
							Bundle b = new Bundle();
							b.putString("message", "此责任人不存在");
							m.setData(b);
							updateHandler.sendMessage(m);
						}
						
					}else if(responsiblieProcedureId>0){//有责任工序
						// Finds the reloaded procedure row with the saved id; its production data
						// id selects the workers.
						ResponsibilityProcedure  procedure=CommonUtil.getResponsibilityProcedureByProcedureId(dutyprocedurelist,responsiblieProcedureId);
						w1=defectInfo.getWorkno();							
						//根据责任工序查询对应的责任工号
						client=null;
						client=new WebClient();
						JSONObject js11 = new JSONObject();
						js11.put("accountCode", accountCode);
						js11.put("userCode", productBug_userCode);
						js11.put("userPassword",password);
						js11.put("sessionKey", sessionkey);
						js11.put("ProductionDataID", procedure.getProductionDataId());
						String result9 = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetDutyProcedureCodeByProductionDataID", js11.toString(),
						"application/json");
						JSONObject j12=new JSONObject(result9);
						JSONObject jo12=(JSONObject) j12.opt("d");
						
						int status12= jo12.optInt("Status");
						String message12= jo12.optString("Message");
						// A positive status check: on success, workers, work types and staff are
						// loaded in turn; any failure returns with what 2.
						if(status12==0){
							String result13 = jo12.optString("Result");
							worknolist=null;
							worknolist=new ArrayList<WorkNo>();
							JSONArray jarray13 =new JSONArray(result13);
							if(jarray13!=null&&jarray13.length()>0){
								for(int i=0;i<jarray13.length();i++){
									JSONObject jobj=(JSONObject)jarray13.opt(i);
									WorkNo w=new WorkNo();
									double userId=jobj.optDouble("USERID");
									w.setUserId(userId);
									String userCode=jobj.optString("USERCODE");
									w.setUserCode(userCode);
									String userName1=jobj.optString("USERNAME");
									w.setUserName(userName1);
									productionDataId=jobj.optDouble("PRODUCTIONDATAID");
									w.setProductionDataId(productionDataId);
									worknolist.add(w);
								}
								worknovalid=true;
							}else{//无责任工号
								worknovalid=false;
								dutyPersonValid=false;
								Message m = new Message();
								m.what = 3;
								Bundle b = new Bundle();
								b.putString("message", "此工号不存在");
								m.setData(b);
								updateHandler.sendMessage(m);  
							}
							// Matches the saved worker in the reloaded list, so w1 gains the
							// production data id parsed from this reply.
							int position = CommonUtil.getWorkNoIndex(w1,worknolist);
							w1=worknolist.get(position);
							//根据责任工号查询对应责任工种
							client=null;
							client=new WebClient();
							JSONObject js15 = new JSONObject();
							js15.put("accountCode", accountCode);
							js15.put("userCode", productBug_userCode);
							js15.put("userPassword",password);
							js15.put("sessionKey", sessionkey);
							js15.put("barcode", barcode);							
							js15.put("productionDataID", (int)w1.getProductionDataId());
							js15.put("userID",  (int)w1.getUserId());
							String result14 = client.doPost("http://" + ServerAddress_ip + ":"
									+ ServerAddress_duankou + Constants.serverAction
									+ "/GetDutyJobsByUserIDAndProductionID", js15.toString(),
									"application/json");
							JSONObject j14 = new JSONObject(result14);
							JSONObject jo14 = (JSONObject) j14.opt("d");

							int status14= jo14.optInt("Status");
							String message14= jo14.optString("Message");
							if(status14!=0){
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status", status14);
								b.putString("message", message14);
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							}
							String result15 = jo14.optString("Result");
							JSONArray jarray15 =new JSONArray(result15);
							//工种列表创建 下拉框数据添加
							if(worktypeList!=null&&worktypeList.size()>0){
								worktypeList.clear();
							}
							// Placeholder first, with id -1, so a real work type starts at index
							// 1.
							WorkType wt1=new WorkType();
							wt1.setUserId(-1);
							wt1.setJobsID(-1);
							wt1.setJobsCode("-1");
							wt1.setJobsName("请选择工种");
							worktypeList.add(wt1);
							if(jarray15!=null&&jarray15.length()>0){
								for(int i=0;i<jarray15.length();i++){
									JSONObject jobj15=(JSONObject) jarray15.opt(i);
									double userId=jobj15.optDouble("USERID");
									double worktypeId=jobj15.optDouble("JOBSID");
									String worktypecode=jobj15.optString("JOBSCODE");
									String worktypeName=jobj15.optString("JOBSNAME");
									WorkType wt=new WorkType();
									wt.setUserId((int)userId);
									wt.setJobsID((int)worktypeId);
									wt.setJobsCode(worktypecode);
									wt.setJobsName(worktypeName);
									worktypeList.add(wt);
								}
								worktypevalid=true;
							}else{//工种不存在
								worktypevalid=false;
								Message m = new Message();
								m.what = 3;
								Bundle b = new Bundle();
								b.putString("message", "此工种不存在");
								m.setData(b);
								updateHandler.sendMessage(m);	
							}
								
							//构建完工种列表
									 
							//通过责任工号与责任工序的回显添加 对应的责任人
							client=null;
							client=new WebClient();
							JSONObject js16 = new JSONObject();
							js16.put("accountCode", accountCode);
							js16.put("userCode", productBug_userCode);
							js16.put("userPassword",password);
							js16.put("sessionKey", sessionkey);
							js16.put("productionDataID",(int)w1.getProductionDataId());
							js16.put("userID",w1.getUserId());
							// The saved work type supplies the job id for the staff lookup.
							w2=defectInfo.getWorkType();
							int jobId=w2.getJobsID();
							js16.put("jobsID",jobId);
							String result16 = client.doPost("http://" + ServerAddress_ip + ":"
							+ ServerAddress_duankou + Constants.serverAction
							+ "/GetDutyStaffByUserIDAndJobs", js16.toString(),
							"application/json");
							JSONObject j16=new JSONObject(result16);
							JSONObject j17=(JSONObject) j16.opt("d");
							
							int status17= j17.optInt("Status");
							String message17= j17.optString("Message");
							if(status17!=0){
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status", status17);
								b.putString("message", message17);
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							}
							String result18 = j17.optString("Result");
							dutyPersonList=null;
							dutyPersonList=new ArrayList<DutyPerson>();
							JSONArray j19=new JSONArray(result18);
							if(j19!=null&&j19.length()>0){
								for(int i=0;i<j19.length();i++){
									JSONObject j20=(JSONObject) j19.opt(i);
									double staffId=j20.optDouble("STAFFID");
									String staffCode=j20.optString("STAFFCODE");
									String staffName=j20.optString("STAFFNAME");
									double staffStatus=j20.optDouble("STAFFSTATUS");
									double sjobsId=j20.optInt("SJOBSID");
									
									DutyPerson dp=new DutyPerson();
									dp.setStaffId((int)staffId);
									dp.setStaffCode(staffCode);
									dp.setStaffName(staffName);
									dp.setUserCode(w1.getUserCode());
									dp.setUserId((int)w1.getUserId());
									dp.setStaffStatus((int)staffStatus);
									dp.setJobsId(w2.getJobsID());
									dp.setsJobsId((int)sjobsId);
									dutyPersonList.add(dp);
								}
								dutyPersonValid=true;
							}else{//无责任人
								dutyPersonValid=false;
								Message m = new Message();
								m.what = 3;
								Bundle b = new Bundle();
								b.putString("message", "此责任人不存在");
								m.setData(b);
								updateHandler.sendMessage(m);
							}
						}else{
							Message m = new Message();
							m.what = 2;
							Bundle b = new Bundle();
							b.putInt("status", status12);
							b.putString("message", message12);
							m.setData(b);
							updateHandler.sendMessage(m);
							return;
						}
					}
					
					//产生待修品一对多的缺陷信息存入List
					List<DefectFines> defectFinesFinalResult = null;
					List<DefectDeduction> defectDeductionFinalResultList = null;
					// The deduction modes need the defect's allowed fines and deductions; the
					// other modes use only the full fine list sent as defectFinesUpdateList.
					if(modeltype==-1 || modeltype==-3){
						//获取缺陷与缺陷扣罚的对应关系
						client=null;
						client=new WebClient();
						JSONObject js5 = new JSONObject();
						js5.put("accountCode", accountCode);
						js5.put("userCode", productBug_userCode);
						js5.put("userPassword",password);
						js5.put("sessionKey", sessionkey);
						String result5 = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetAllDefectFineRelation", js5.toString(),
						"application/json");
						// Fine relations use the packed "id-name,id-name" format described in
						// responsibilityProcedureRunnable.
						JSONObject j5=new JSONObject(result5);
						JSONObject jo5=(JSONObject) j5.opt("d");
						if(jo5.optInt("Status")==0){
							String result6 = jo5.optString("Result");
							JSONArray jarray6 =new JSONArray(result6);
							if(jarray6!=null&&jarray6.length()>0){
								defectFinesRelationList = new ArrayList<DefectAndDefectFinesRelation>();
								for(int i=0;i<jarray6.length();i++){
									JSONObject jobj=jarray6.optJSONObject(i);
									String defectId=jobj.optString("DefectID");
									String defectFineId=jobj.optString("DefectFineID");
									DefectAndDefectFinesRelation defectFinesRelation=new DefectAndDefectFinesRelation();
									defectFinesRelation.setDefectId(defectId);
									String[] defectFineArray=defectFineId.split(",");
									if(defectFineArray!=null&&defectFineArray.length>0){
										List<DefectFines> defectFinesList=new ArrayList<DefectFines>();
										for(int j=0;j<defectFineArray.length;j++){
											String defectFineStr = defectFineArray[j];
											String[] arry = defectFineStr.split("-");
											DefectFines defectFines=new DefectFines();
											for(int k=0;k<arry.length;k++){
												if(k==0){
													defectFines.setDefectFinesId(Integer.parseInt(arry[k]));
												}else if(k==1){
													defectFines.setDefectFinesName(arry[k]);
												}
											}
											defectFinesList.add(defectFines);
										}
										defectFinesRelation.setDefectFinesList(defectFinesList);
									}
									defectFinesRelationList.add(defectFinesRelation);
								}
							}
						}
						//根据id获取已选择的缺陷对应的缺陷扣罚列表
						List<DefectFines> compareDefectFinesList = null;
						if(defectFinesRelationList!=null&&defectFinesRelationList.size()>0){
							compareDefectFinesList = CommonUtil.getDefectFinesListByDefectId(String.valueOf(defectId),defectFinesRelationList);
						}
						//获取所有缺陷扣罚（下拉框数据）
						client=null;
						client=new WebClient();
						JSONObject  js3= new JSONObject();
						js3.put("accountCode", accountCode);
						js3.put("userCode", productBug_userCode);
						js3.put("userPassword",password);
						js3.put("sessionKey", sessionkey);
						String result13 = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetAllDefectFine", js3.toString(),
						"application/json");
						defectFinesList=null;
						defectFinesList=new ArrayList<DefectFines>();
						JSONObject jo=new JSONObject(result13);
						JSONObject obj=(JSONObject) jo.opt("d");
						
						// The full fine list gets its placeholder row only when the status is 0.
						if(obj.optInt("Status")==0){
							String result = obj.optString("Result");
							JSONArray jarray =new JSONArray(result);
							DefectFines df1=new DefectFines();
							df1.setDefectFinesId(0);
							df1.setDefectFinesName("请选择缺陷扣罚");
							defectFinesList.add(df1);
							if(jarray!=null&&jarray.length()>0){
								for(int i=0;i<jarray.length();i++){
									DefectFines df=new DefectFines();
									JSONObject j=(JSONObject) jarray.opt(i);
									double dictionaryId =j.optDouble("DEFECTFINEID");
									String dictionaryValue = j.optString("DEFECTFINECODE");
									df.setDefectFinesId((int)dictionaryId);
									df.setDefectFinesName(dictionaryValue);
									defectFinesList.add(df);
								}
							}
						}
						
						// Combines the defect's allowed fines with the full list through
						// CommonUtil.CompareDefectFinesResult.
						if(defectFinesList!=null&&defectFinesList.size()>0){
							defectFinesFinalResult = CommonUtil.CompareDefectFinesResult(compareDefectFinesList,defectFinesList);
						}
						//获取缺陷与扣除数的对应关系
						client=null;
						client=new WebClient();
						JSONObject js8 = new JSONObject();
						js8.put("accountCode", accountCode);
						js8.put("userCode", productBug_userCode);
						js8.put("userPassword",password);
						js8.put("sessionKey", sessionkey);
						String result8 = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetAllDefectDeductionRelation", js8.toString(),
						"application/json");
						JSONObject j8=new JSONObject(result8);
						JSONObject jo8=(JSONObject) j8.opt("d");
						if(jo8.optInt("Status")==0){					
							String result9 = jo8.optString("Result");		
							JSONArray jarray9 =new JSONArray(result9);
							if(jarray9!=null&&jarray9.length()>0){
								defectDeductionRelationList = new ArrayList<DefectAndDefectDeductionRelation>();
								for(int i=0;i<jarray9.length();i++){
									JSONObject j10=jarray9.optJSONObject(i);
									String defectId=j10.optString("DefectID");
									String defectDeductionNum=j10.optString("DefectDeductionNum");
									DefectAndDefectDeductionRelation defectDeductionRelation=new DefectAndDefectDeductionRelation();
									defectDeductionRelation.setDefectId(defectId);
									String[] defectDeductionArray=defectDeductionNum.split(",");
									if(defectDeductionArray!=null&&defectDeductionArray.length>0){
										List<DefectDeduction> defectDeductionList=new ArrayList<DefectDeduction>();
										for(int j=0;j<defectDeductionArray.length;j++){
											String defectDeductionStr = defectDeductionArray[j];
											String[] arry = defectDeductionStr.split("-");
											DefectDeduction defectDeduction=new DefectDeduction();
											for(int k=0;k<arry.length;k++){
												if(k==0){
													defectDeduction.setDefectDeductionId(Integer.parseInt(arry[k]));
												}else if(k==1){
													defectDeduction.setDefectDeductionNum(arry[k]);
												}
											}
											defectDeductionList.add(defectDeduction);
										}
										defectDeductionRelation.setDefectDeductionList(defectDeductionList);
									}
									defectDeductionRelationList.add(defectDeductionRelation);
								}
							}
						}
						List<DefectDeduction> compareDefectDeductionList = null;
						if(defectDeductionRelationList!=null&&defectDeductionRelationList.size()>0){
							compareDefectDeductionList=CommonUtil.getDefectDeductionListByDefectId(String.valueOf(defectId),defectDeductionRelationList);		
						}
						//所有缺陷扣除数
						client=null;
						client=new WebClient();
						JSONObject js7 = new JSONObject();
						js7.put("accountCode", accountCode);
						js7.put("userCode", productBug_userCode);
						js7.put("userPassword",password);
						js7.put("sessionKey", sessionkey);
						String result7 = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetAllDefectDeduction", js7.toString(),
						"application/json");
						// Amounts come as numbers and are stored as text, such as "5.0".
						// updateHandler compares them numerically against the saved deduction.
						defectDeductionList=new ArrayList<DefectDeduction>();
						JSONObject jo7=new JSONObject(result7);
						JSONObject obj7=(JSONObject) jo7.opt("d");
						if(obj7.optInt("Status")==0){
							String result9 = obj7.optString("Result");
							JSONArray jarray =new JSONArray(result9);
							DefectDeduction df3=new DefectDeduction();
							df3.setDefectDeductionId(0);
							df3.setDefectDeductionNum("请选择缺陷扣除数");
							defectDeductionList.add(df3);
							if(jarray!=null&&jarray.length()>0){
								for(int i=0;i<jarray.length();i++){
									DefectDeduction deduction=new DefectDeduction();
									JSONObject j10=(JSONObject) jarray.opt(i);
									int defectDeductionId =(int)j10.optDouble("DEFECTDEDUCTIONID");
									double defectDeductionNum = j10.optDouble("DEFECTDEDUCTIONNUM");
									deduction.setDefectDeductionId(defectDeductionId);
									deduction.setDefectDeductionNum(String.valueOf(defectDeductionNum));
									defectDeductionList.add(deduction);
								}
							}
						}
						// Combines the defect's allowed deductions with the full list through
						// CommonUtil.CompareDefectDeductionResult.
						if(defectDeductionList!=null&&defectDeductionList.size()>0){
							defectDeductionFinalResultList = CommonUtil.CompareDefectDeductionResult(compareDefectDeductionList, defectDeductionList);
						}
					}else{
						//所有缺陷扣罚
						client=null;
						// Ordinary modes: only the full fine list is loaded; the filtered lists
						// stay null.
						client=new WebClient();
						JSONObject  js3= new JSONObject();
						js3.put("accountCode", accountCode);
						js3.put("userCode", productBug_userCode);
						js3.put("userPassword",password);
						js3.put("sessionKey", sessionkey);
						String result13 = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetAllDefectFine", js3.toString(),
						"application/json");
						defectFinesList=null;
						defectFinesList=new ArrayList<DefectFines>();
						JSONObject jo=new JSONObject(result13);
						JSONObject obj=(JSONObject) jo.opt("d");
						
						if(obj.optInt("Status")==0){
							String result = obj.optString("Result");
							JSONArray jarray =new JSONArray(result);
							DefectFines df1=new DefectFines();
							df1.setDefectFinesId(0);
							df1.setDefectFinesName("请选择缺陷扣罚");
							defectFinesList.add(df1);
							if(jarray!=null&&jarray.length()>0){
								for(int i=0;i<jarray.length();i++){
									DefectFines df=new DefectFines();
									JSONObject j=(JSONObject) jarray.opt(i);
									double dictionaryId =j.optDouble("DEFECTFINEID");
									String dictionaryValue = j.optString("DEFECTFINECODE");
									df.setDefectFinesId((int)dictionaryId);
									df.setDefectFinesName(dictionaryValue);
									defectFinesList.add(df);
								}
							}
						}
					}
					// All three lists travel in one bundle. Those that were not loaded for this
					// mode are null, and updateHandler checks each before use.
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putSerializable("defectFinesList", (Serializable)defectFinesFinalResult);
					b.putSerializable("defectDeductionList",(Serializable)defectDeductionFinalResultList);
					b.putSerializable("defectFinesUpdateList", (Serializable)defectFinesList);
					m.setData(b);
					updateHandler.sendMessage(m);
			
				}else{
					// A non-zero status from the first request skips everything and shows the
					// server's status and message.
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putInt("status", status3);
					b.putString("message", message3);
					m.setData(b);
					updateHandler.sendMessage(m);
				}
			} catch (Exception e) {
				// Any exception ends the restore with a network error toast; the form keeps what
				// was shown before.
				Message m = new Message();
				m.what = 3;
				Bundle b = new Bundle();
				b.putString("message","网络连接异常");
				m.setData(b);
				updateHandler.sendMessage(m);
			}
		}

	}

}
