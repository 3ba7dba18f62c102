package com.braritra.activity;

import android.app.Activity;
import android.content.ContentResolver;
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;




public class RecordProductDefectActivity extends Activity {

	/**
	 * Defect number, defect name and defect location inputs. bugname is filled from the server
	 * reply once the defect number checks out, and bugloc is checked when the keyboard's Go action
	 * fires.
	 */
	private EditText bugname, bugno, bugloc;
	private TextView title, back;
	private View mRootView;
	private String ServerAddress_ip, ServerAddress_duankou;
	/**
	 * Login values read from preferences in onCreate; accountCode and password go into every
	 * request body, next to productBug_userCode and sessionkey. productionCode comes from the
	 * out_goodsCode extra.
	 */
	private String accountCode, password, productionCode;

	private int updateProcedureId;

	/**
	 * Node type from the intent. When it is 1, onCreate hides the procedure, work number, job
	 * type, duty person and fine rows, the add and send buttons skip the responsibility checks,
	 * and responsibilityProcedureHandler leaves the fine and deduction spinners alone.
	 */
	private int nodeType;

	/**
	 * Photo entry built in onActivityResult for each picked or captured image before it is added
	 * to imagepathList.
	 */
	private ImagePath imagepath;

	/**
	 * bugProductCheck is the scrap checkbox image; its background swaps between check and
	 * check_pressed to show IsBugProduct.
	 */
	private ImageView bugImg, bugProductCheck;
	/**
	 * Spinner of responsibility procedures; its listener starts the work number lookup for a real
	 * procedure and clears the dependent fields for the placeholder.
	 */
	private Spinner bugProcedure;
	
	private TextView bugProductTitle;
	private LinearLayout bugnoLay, buglocLay, bugnamelay, buglay, procedureLay;
	private Button modifyBtn, addBtn;

	/**
	 * Request codes for the gallery pick and the camera capture; the photo dialog and
	 * onActivityResult use the literals 100 and 101, which equal these values.
	 */
	private final int RESULT_LOAD_IMAGE = 100;
	private final int RESULT_CAPTURE_IMAGE = 101;

	/**
	 * File the camera is told to write into; set just before the capture intent starts and read
	 * back in onActivityResult for request 101.
	 */
	private File imageFile;
	private ImageView btnselectWorker;
	/**
	 * Validity flags set by the server lookups. The modify, add, check-collect and send buttons
	 * refuse to build a result while the flags they test are false; the edit runnables also set
	 * them when they reload a saved entry.
	 */
	private boolean worknovalid = false;
	private boolean loc = false;
	private boolean defectlocationvalid = false;
	private boolean defectnovalid = false;
	private boolean procedurevalid = false;
	/**
	 * True when this defect marks the product as scrap; bugProductCheck toggles it and allows it
	 * only when no other defect in the list already has the scrap flag.
	 */
	private boolean IsBugProduct = false;
	private TextView workername;
	/**
	 * Path of the last picked or captured image; onActivityResult sets it, and copyToSD resets it
	 * to null when it rebuilds the grid adapter with server parameters.
	 */
	private String picturePath;

	private ImageView btnselectMissingDefectWorker;
	private LinearLayout missingDefectDutyPersonLay;
	private EditText missingDefectWorker;

	/**
	 * "add" or "modify" from the intent extras. onCreate and the scrap checkbox branch on it with
	 * equals, so they need the extra to be present.
	 */
	private String operationFlag;
	/**
	 * Id of the defect being recorded. It comes from the DefectNo extra, from the edited
	 * ProductDefectInfo, or from the DefectID the server returns for a typed defect number, and is
	 * sent as defectid to the procedure lookups.
	 */
	private int defectId;
	private String picPath;
	/**
	 * Special-defect checkbox state; specialDefectImg toggles it, and it is stored in a result
	 * only when modeltype is -1.
	 */
	private boolean IsSpecialDefect = false;
	
	private LinearLayout specialDefectLay;
	
	private LinearLayout workerLay;
	
	private int userId;
	private String sessionkey;
	/**
	 * The caller's defect list from the productBugList extra. New entries are inserted at index 0,
	 * an edit replaces the entry at position, and the list is handed back in the result intent.
	 */
	private List<ProductDefectInfo> productDefectList;
	private EditText worknoauto;
	/** 提示文本数据适配器 */
	private AutoCompleteAdapter worknoadapter;
	/**
	 * Handler on the looper of the current worker HandlerThread. Each lookup replaces it, and the
	 * result handlers call removeCallbacksAndMessages and getLooper().quit() on it, so the worker
	 * thread ends once its reply has been handled.
	 */
	private Handler mHandler;
	
	/**
	 * HandlerThread behind mHandler; a new one is started for every lookup rather than reused.
	 */
	private HandlerThread thread;
			
	private LinearLayout worktypeLay;
	private Spinner worktype;
	
	/** 照片选择窗口 */
	private PhotoSelectDialog photodialog;
	
	private ImagePath picpath;
	
	/**
	 * Checked states for the duty person and missed duty person pickers. Each array has one slot
	 * per entry in dutyPersonList or missingDefectPersonList and is passed to the pop window and
	 * dialog whenever they are rebuilt.
	 */
	boolean[] booleans = null,missingbooleans = null;
	private List<ImagePath> pathlist=new ArrayList<ImagePath>();
	
	/** 整改负责人数据集合 */
	private List<DutyPerson> dutyPersonList,checkedDutyPersonList,missingDefectPersonList,missingDefectCheckedDutyPersonList;
	/**
	 * Job types for the worktype spinner. When this class fills it, index 0 is a placeholder with
	 * JobsID -1 and the "choose a job type" prompt as its name, so the first real job type is at
	 * index 1.
	 */
	private List<WorkType> worktypeList=null;
	
	/**
	 * Fine last selected in defectfinespinner; its listener and the add button both update it.
	 */
	private DefectFines defectFine;
	/**
	 * Deduction saved on the edited entry; updateHandler matches it by numeric value to restore
	 * the deduction spinner.
	 */
	private DefectDeduction defectDeduction;
	private DefectDeductionAdapter deductionAdapter;
	
	/**
	 * Photo grid. initView hides it together with its caption row, and copyToSD sets its adapter.
	 */
	private ImageGridView gridView;
		
	private String productionId;
	
	private AutoCompleteAdapter missingworknoadapter;
	private AdvancedAutoCompleteTextView missingdefectworkno;
	private List<WorkNo> missingWorkNoList=null;
	/**
	 * PRODUCTIONDATAID of the last work number entry parsed from a procedure-based lookup; each
	 * parsed row overwrites it.
	 */
	private double productionDataId;

	/**
	 * Procedure taken from bugProcedure. responsibilityWorkNoRunnable reads its user, class
	 * setting and procedure ids, and dutyPersonRunnable reads its class setting id.
	 */
	private ResponsibilityProcedure w=null;
	
	/**
	 * Job id chosen in the worktype spinner, or the first real job type found by worknoRunnable;
	 * the duty person runnables send it as jobs or jobsID.
	 */
	private int	jobsId;
	
	/**
	 * Text of worknoauto captured on each change, for the upper-casing runnable to rewrite.
	 */
	private String userUpper;
	 
	/**
	 * productBug_userCode is the logged-in user code sent as userCode in every request. repairFlag
	 * comes from the intent; when it is "1", the procedure handlers drop the first procedure whose
	 * model type is 5.
	 */
	private String productBug_userCode,repairFlag;
	/**
	 * Copy of productDefectList without the entry being edited; in modify mode the scrap checkbox
	 * scans it, so the edited entry cannot block itself from being marked scrap.
	 */
	public List<ProductDefectInfo> productBugLocalList;
	
	/**
	 * proId extra, sent as procedureID when the defect number is checked.
	 */
	private int procId;
	
	private List<ImagePath> updateImagePathList=null;
	
	/**
	 * position is the index of the edited entry in productDefectList. procedureflag is 1 when,
	 * under modeltype -1, the placeholder procedure is selected (and at the start of modeltype -1
	 * add), and 2 for a real procedure; it decides which duty person runnable the worktype
	 * listener starts and whether a typed work number may be looked up.
	 */
	private int position;
	private int procedureflag;

	/**
	 * Id of the selected real procedure, used to find its job id in procedureJobsList.
	 */
	private int ProcedureId;
	/**
	 * Grid adapter for the defect photos; the check-collect and send buttons free its bitmapCache
	 * before they return a result.
	 */
	private ImageAdapter adapter;
	private ImageButton backbtn;
	private Button checkCollectBtn;
	/**
	 * Web client for the current request; each runnable replaces it before each call.
	 */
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
	/**
	 * Defect number text read for the defect number lookup, with newlines removed when the text
	 * watcher starts the lookup.
	 */
	private String defectno;
	/**
	 * Verified defect location, built by bugLocationHandler or taken from the intent or from the
	 * edited entry.
	 */
	private DefectLocation dl;
	private int id;
	/**
	 * Photo entries for the grid. The entry with flag "add" and a path containing add.jpg is the
	 * add-photo tile; it is kept last and removed before the list is stored in a result.
	 */
	private List<ImagePath> imagepathList;
	private Context mContext;
	private MultiChoicDialog mMultiChoicDialog;
	private MultiChoicDialog mMultiChoiceDutyPersonDialog;
	private MultiChoicePopWindow mMultiChoiceDutyPersonPopWindow;
	private MultiChoicePopWindow mMultiChoicePopWindow;
	private LinearLayout missingDefectWorkNoLay;
	/**
	 * Mode from the modeltype extra; the shown code handles -1, 0 and -2, and the work number Go
	 * action rejects any other value with a toast.
	 */
	private int modeltype;
	private SharedPreferences preferences;
	/**
	 * Responsibility procedure saved on the entry being edited; the edit runnables set it and
	 * updateHandler uses it to restore the procedure spinner.
	 */
	private ResponsibilityProcedure procedure;
	/**
	 * Procedure-to-job pairs from the TP_PC_DefectProcedureJobs array, used to preselect the job
	 * type that belongs to a chosen procedure.
	 */
	private List<ProcedureJobs> procedureJobsList;
	private int procedureProductionDataId;
	private int scrapflag;
	private Button sendbtn;
	private ImageView specialDefectImg;
	private String workno;
	private LinearLayout worknoLay;
	/**
	 * Product barcode from the barCode extra, sent with the procedure, job type and edit lookups.
	 */
	private String barcode=null;
	/**
	 * Work number currently responsible; the lookups set it and every result stores it as the
	 * entry's work number.
	 */
	private WorkNo w1;
	private WorkNo missingWorkNo;
	private DutySpinnerAdapter dutySpinnerAdapter=null;
	private DutyWorknoSpinnerAdapter missingworknoAdapter;
	private DutyWorknoSpinnerAdapter worknoAdapter;
	private WorkTypeSpinnerAdapter worktypeAdapter=null;
	/**
	 * Job type currently responsible; set when a job type is chosen or defaulted, and stored as
	 * the entry's job type.
	 */
	private WorkType w2=null;
	/**
	 * Verified defect number; the handler for the defect number lookup creates it, or it comes
	 * from the intent or the edited entry.
	 */
	private DefectNo defectNo=null;
	/**
	 * Work numbers from the last work number lookup.
	 */
	private List<WorkNo> worknolist=null;
	/**
	 * Procedures for bugProcedure. Index 0 is a placeholder with id 0, model type -99 and the
	 * "choose a responsibility procedure" prompt, followed by the server's entries.
	 */
	private List<ResponsibilityProcedure> dutyprocedurelist=null;
	private Spinner missingworkno=null;
	
	private List<DefectFines> defectFinesList=null;
	private List<DefectDeduction> defectDeductionList=null;
	private List<DefectAndDefectFinesRelation> defectFinesRelationList=null;
	private List<DefectAndDefectDeductionRelation> defectDeductionRelationList=null;
	
	private WorkType updateWorkType=null;
	/**
	 * Duty persons saved on the edited entry; they are matched by staff id against dutyPersonList
	 * to pre-check them in the picker.
	 */
	private List<DutyPerson> updateDutyPersonList;
	private List<DutyPerson> updateMissedDutyPersonList;
	/**
	 * Fine saved on the edited entry; updateHandler matches it by id to restore the fine spinner.
	 */
	private DefectFines updateDefectFines=null;
	
	private DefectNo dn=null;
	private boolean dutyPersonValid;
	private boolean missedDutyPersonValid;
	private boolean missedWorknoValid;
	private boolean worktypevalid;
	private boolean defectFinesValid;
	/**
	 * Indexes in dutyPersonList of the duty persons saved on the edited entry. A staff id found
	 * twice in dutyPersonList adds both indexes.
	 */
	private List<Integer> checkedIndexList;
	private List<Integer> MissedCheckedIndexList;
	/**
	 * False until bugProcedure's listener has run once. The first callback, which the spinner
	 * fires after its adapter is set, only records the selection, so it does not start a lookup.
	 */
	private boolean flag = false;
	/**
	 * worktypeflag keeps the worktype listener from starting a duty person lookup for selections
	 * that handlers make themselves: handlers clear it, and the listener sets it back to true
	 * after skipping.
	 */
	private boolean worknoflag;
	private boolean worktypeflag;
	/**
	 * Job id that procedureJobsList pairs with the selected procedure; 0 or less means no
	 * preference, and the first real job type is used.
	 */
	private int compareJobsId;
	

	
	/**
	 * Runs UpperCase on the main thread after a 300 ms delay.
	 */
	private Handler upperH=new Handler();
	/**
	 * Rewrites worknoauto in upper case and moves the cursor to the end. setText fires the text
	 * watcher again, but the new text has no lowercase letters, so nothing more is posted.
	 */
	Runnable UpperCase=new Runnable() {
		@Override
		public void run() {
			worknoauto.setText(userUpper.toUpperCase());
			worknoauto.setSelection(userUpper.length());
		}
	};


	/**
	 * Main-thread receiver for UpdateRunnable and UpdateCheckCollectRunnable. what=1 restores
	 * every field of the edited entry from the loaded lists, what=2 shows a server status alert,
	 * and what=3 shows a toast; each closes the progress dialog.
	 */
	Handler updateHandler=new Handler()
	{

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				// In modes other than 0 with repairFlag "1", the first procedure whose model type
				// is 5 is removed; the break leaves the loop right after the removal, so at most
				// one entry goes.
				if(modeltype!=0)
				{
					if(repairFlag.equals("1")&&dutyprocedurelist!=null&&dutyprocedurelist.size()>0)
					{
						for(ResponsibilityProcedure rp:dutyprocedurelist)
						{
							if(rp.getModelType()==5)
							{
								dutyprocedurelist.remove(rp);
								break;
							}
						}
					}
				}
				Bundle b6=msg.getData();
				// defectFinesList and defectDeductionList are the compared lists built for
				// modeltype -1, and defectFinesUpdateList is the full fine list used for the other
				// modes. Each may be null when the runnable did not fill it.
				List<DefectFines> defectFinesList=(List<DefectFines>)b6.getSerializable("defectFinesList");
				List<DefectDeduction> defectDeductionList=(List<DefectDeduction>)b6.getSerializable("defectDeductionList");
				List<DefectFines> defectFinesUpdateList=(List<DefectFines>)b6.getSerializable("defectFinesUpdateList");
				// Restores the defect number, name and location code from the edited entry;
				// defectNo and dl must be set, as onCreate does in modify mode.
				bugno.setText(defectNo.getDefectCode());
				bugno.setSelection(defectNo.getDefectCode().length());
				bugname.setText(defectNo.getDefectName());
				bugloc.setText(dl.getDefectPositionCode());
				
				if(dutyprocedurelist!=null&&dutyprocedurelist.size()>0)
				{
					dutySpinnerAdapter=null;
					dutySpinnerAdapter=new DutySpinnerAdapter(RecordProductDefectActivity.this,dutyprocedurelist);
					bugProcedure.setAdapter(dutySpinnerAdapter);
					// Selects the saved procedure at the index CommonUtil finds for it in the
					// freshly loaded list.
					if(procedure!=null)
					{
						int position=CommonUtil.getResponsibilityProcedureIndex(procedure, dutyprocedurelist);
						bugProcedure.setSelection(position);
						int responsiblieProcedureId=(int)procedure.getDutyProcedureId();
						
						// The work number stays editable only for modeltype -1 with a saved
						// procedure id of 0 (the placeholder), since that work number was typed
						// rather than taken from a procedure; otherwise the field shows it locked.
						if(modeltype==-1)
						{
							if(responsiblieProcedureId==0)
							{
								worknoauto.setEnabled(true);
								worknoauto.setText(w1.getUserCode());
								worknoauto.setSelection(w1.getUserCode().length());
							}else
							{
								worknoauto.setEnabled(false);
								worknoauto.setText(w1.getUserCode());
							}
						}else
						{
							worknoauto.setEnabled(false);
							worknoauto.setText(w1.getUserCode());
						}
						

					}
				}
				
				if(worktypeList!=null&&worktypeList.size()>0)
				{
					worktypeAdapter=new WorkTypeSpinnerAdapter(RecordProductDefectActivity.this,worktypeList);
					worktype.setAdapter(worktypeAdapter);
					// Selects the saved job type at the index CommonUtil finds for it in the
					// loaded job types.
					if(w2!=null)
					{
						int position=CommonUtil.getWorkTypeIndex(w2, worktypeList);
						worktype.setSelection(position);
					}
				}
				
				// One slot per loaded duty person. For every saved duty person, checkedIndexList
				// gets each index in dutyPersonList with the same staff id: saved staff 7 and 9
				// against loaded staff [9, 3, 7] give indexes 2 and 0, so slots 0 and 2 are
				// checked.
				booleans=new boolean[dutyPersonList.size()];
				checkedIndexList=new ArrayList<Integer>();
				updateDutyPersonList=defectInfo.getDutyPersonList();
				int position;
				if(updateDutyPersonList!=null&&updateDutyPersonList.size()>0)
				{
					btnselectWorker.setEnabled(true);
					checkedDutyPersonList=new ArrayList<DutyPerson>();
					checkedDutyPersonList.addAll(updateDutyPersonList);
					// Joins the saved names with "|" and drops the trailing separator, so ["A",
					// "B"] shows as "A|B"; the list was checked to be non-empty, so the substring
					// never goes below zero.
					StringBuffer sb=new StringBuffer();
					for(DutyPerson dp:updateDutyPersonList)
					{
						String staffName=dp.getStaffName();
						sb.append(staffName+"|");
					}
					String dutyperson=sb.toString();
					dutyperson=dutyperson.substring(0, dutyperson.length()-1);
					workername.setText(dutyperson);
					for(int i=0;i<updateDutyPersonList.size();i++)
					{
						for(int j=0;j<dutyPersonList.size();j++)
						{
							DutyPerson dp=updateDutyPersonList.get(i);
							int updatestaffId=dp.getStaffId();
							DutyPerson dutyp=dutyPersonList.get(j);
							int dutyId=dutyp.getStaffId();
							if(updatestaffId==dutyId)
							{
								checkedIndexList.add(j);
							}
						}
					}
					
					
					if(checkedIndexList!=null&&checkedIndexList.size()>0)
					{
						for(int k=0;k<checkedIndexList.size();k++)
						{
							position=checkedIndexList.get(k);
							booleans[position]=true;
						}
					}

				}
				// Rebuilds the pop window and dialog with the restored checked states, or all
				// unchecked when the entry had no duty persons.
				initDutyPersonPopWindow(booleans);
				initDutyPersonDialog(booleans);
				if(modeltype==-1)
				{
					if(defectDeductionList!=null&&defectDeductionList.size()>0)
					{
						// The deduction adapter is created only once; a later message keeps the
						// existing adapter.
						if(deductionAdapter==null)
						{
							deductionAdapter=new DefectDeductionAdapter(RecordProductDefectActivity.this, defectDeductionList);
							defectDeductionSpinner.setAdapter(deductionAdapter);
						}
						// Finds the saved deduction by numeric value and skips the placeholder.
						// Comparing with Double.parseDouble makes "3" match "3.0", the form
						// String.valueOf produces for deductions loaded from the server. Without a
						// match the loop leaves position equal to the list size, so the flag
						// decides to select index 0 instead.
						if(defectDeduction!=null)
						{
							boolean defectDeductionFlag=false;
							String defectDeductionNum=defectDeduction.getDefectDeductionNum();
							for(position=0;position<defectDeductionList.size();position++)
							{
								if(!defectDeductionNum.equals("请选择缺陷扣除数"))
								{
									if(!defectDeductionList.get(position).getDefectDeductionNum().equals("请选择缺陷扣除数"))
									{
										if(Double.parseDouble(defectDeductionNum)==Double.parseDouble(defectDeductionList.get(position).getDefectDeductionNum()))
										{
											defectDeductionFlag=true;
											break;
										}
									}

								}
							}

							if(defectDeductionFlag)
							{
								defectDeductionSpinner.setSelection(position);
							}else
							{
								defectDeductionSpinner.setSelection(0);
							}
						}
					}
					// Restores the special-defect checkbox from the saved entry.
					IsSpecialDefect=defectInfo.isSpecialDefectFlag();
					if(IsSpecialDefect)
					{
						specialDefectImg.setBackgroundResource(R.drawable.check_pressed);
					}else
					{
						specialDefectImg.setBackgroundResource(R.drawable.check);
					}
					
					// For modeltype -1 the fine spinner shows the compared list; the saved fine is
					// found by id, and index 0 is selected when it is missing.
					if(defectFinesList!=null&&defectFinesList.size()>0)
					{
						defectFinesAdapter=null;
						defectFinesAdapter=new DefectFinesSpinnerAdapter(RecordProductDefectActivity.this, defectFinesList);
						defectfinespinner.setAdapter(defectFinesAdapter);
						defectFinesValid=true;

						if(updateDefectFines!=null)
						{
							int updateDefectFinesId=updateDefectFines.getDefectFinesId();
							boolean defectFinesFlag=false;
							for(position=0;position<defectFinesList.size();position++)
							{
								if(updateDefectFinesId==defectFinesList.get(position).getDefectFinesId())
								{
									defectFinesFlag=true;
									break;
								}
							}
							
							if(defectFinesFlag)
							{
								defectfinespinner.setSelection(position);
							}else
							{
								defectfinespinner.setSelection(0);
							}
						}
					}
				}else
				{
					// Other modes show the full fine list the runnable sent as
					// defectFinesUpdateList, with the same id match and fallback to index 0.
					if(defectFinesUpdateList!=null&&defectFinesUpdateList.size()>0)
					{
						defectFinesAdapter=null;
						defectFinesAdapter=new DefectFinesSpinnerAdapter(RecordProductDefectActivity.this, defectFinesUpdateList);
						defectfinespinner.setAdapter(defectFinesAdapter);
						defectFinesValid=true;

						if(updateDefectFines!=null)
						{
							int updateDefectFinesId=updateDefectFines.getDefectFinesId();
							boolean defectFinesFlag=false;
							for(position=0;position<defectFinesUpdateList.size();position++)
							{
								if(updateDefectFinesId==defectFinesUpdateList.get(position).getDefectFinesId())
								{
									defectFinesFlag=true;
									break;
								}
							}
							
							if(defectFinesFlag)
							{
								defectfinespinner.setSelection(position);
							}else
							{
								defectfinespinner.setSelection(0);
							}
						}
					}
				}
				
				
				// Restores the scrap checkbox from the saved entry's defect flag.
				if(defectInfo.isDefectflag())
				{
					IsBugProduct=true;
					bugProductCheck.setBackgroundResource(R.drawable.check_pressed);
				}else
				{
					IsBugProduct=false;
					bugProductCheck.setBackgroundResource(R.drawable.check);
				}
					
				// Ends the worker thread now that its reply has been applied.
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
					break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b=msg.getData();
				int status=b.getInt("status");
				String message=b.getString("message");
				CommonUtil.showAlertDialog(status, message, RecordProductDefectActivity.this);
				break;
			// what=3 also arrives mid-run for notices such as a missing procedure or duty person,
			// while the runnable keeps going. Quitting the looper does not stop the run method
			// already executing; the thread ends once it returns.
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b1=msg.getData();
				message=b1.getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			}
		}
	};


	/**
	 * Main-thread receiver for responsibilityWorkNoRunnable. what=1 shows the job types and duty
	 * persons loaded for the selected procedure, what=2 and what=5 show a server alert, what=3 a
	 * toast, and what=4 clears fields according to the bundle's flag before a toast.
	 */
	Handler worknotypeHandler=new Handler()
	{

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				Bundle b1=msg.getData();
				worktypeList=(List<WorkType>)b1.getSerializable("worktypeList");
				// Shows the work number copied from the selected procedure.
				worknoauto.setText(w1.getUserCode());
				if(worktypeList!=null&&worktypeList.size()>0)
				{
					worktypeAdapter=new WorkTypeSpinnerAdapter(RecordProductDefectActivity.this,worktypeList);
					worktype.setAdapter(worktypeAdapter);
					worktype.setEnabled(true);
					// With real job types present, selects the one whose JobsID matches
					// compareJobsId. An index of 0 would be the placeholder, so index 1 is
					// selected instead, and a negative index leaves the current selection; without
					// compareJobsId it selects index 1, the first real entry.
					if(worktypeList.size()>1)
					{
						if(compareJobsId>0)
						{
							int position=CommonUtil.getWorktypeIndexByJobsId(compareJobsId, worktypeList);
							if(position>0)
							{
								worktype.setSelection(position);

							}else if(position==0)
							{
								worktype.setSelection(1);

							}
						}else
						{
							worktype.setSelection(1);
						}

					}
				}
				// Cleared after the selection above. The spinner reports its selection during
				// layout, after this message returns, so the worktype listener sees false, skips a
				// second duty person lookup, and then sets the flag back.
				worknoflag=false;
				worktypeflag=false;

				// Every loaded duty person starts checked: booleans is filled with true and all
				// names fill workername. An empty list leaves checkedDutyPersonList null and
				// workername blank.
				booleans=new boolean[dutyPersonList.size()];
				
				if(dutyPersonList!=null&&dutyPersonList.size()>0)
				{
					dutyPersonValid=true;
					btnselectWorker.setEnabled(true);
					checkedDutyPersonList=new ArrayList<DutyPerson>();
					checkedDutyPersonList.addAll(dutyPersonList);
					StringBuffer sb=new StringBuffer();
					for(DutyPerson dp:checkedDutyPersonList)
					{
						String staffName=dp.getStaffName();
						sb.append(staffName+"|");
					}
					String dutyperson=sb.toString();
					dutyperson=dutyperson.substring(0, dutyperson.length()-1);
					workername.setText("");
					workername.setText(dutyperson);
					for(int i=0;i<booleans.length;i++)
					{
						booleans[i]=true;
					}
					initDutyPersonPopWindow(booleans);
					initDutyPersonDialog(booleans);
				}else
				{
					checkedDutyPersonList=null;
					workername.setText("");
					initDutyPersonPopWindow(booleans);
					initDutyPersonDialog(booleans);
				}
				
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b=msg.getData();
				int status=b.getInt("status");
				String message=b.getString("message");
				CommonUtil.showAlertDialog(status, message, RecordProductDefectActivity.this);
				worknoauto.setFocusable(true);
				worknoauto.requestFocus();
				break;
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b3=msg.getData();
				message=b3.getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				worknoauto.setFocusable(true);
				worknoauto.requestFocus();
				break;
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b4=msg.getData();
				// The flag names the level that failed and clears it and everything below it. "工号"
				// (work number) clears the work number, job types and duty persons; "工种" (job
				// type) clears job types and duty persons; "责任人" (duty person) clears only the
				// duty persons.
				String flag=b4.getString("flag");
				if(flag.equals("工号"))
				{

					worknoauto.setText("");
					if(worktypeList!=null&&worktypeList.size()>0)
					{
						worktypeList.clear();
						if(worktypeAdapter!=null)
						{
							worktypeAdapter.notifyDataSetChanged();
						}
						worktype.setEnabled(false);
					}

					if(dutyPersonList!=null&&dutyPersonList.size()>0)
					{
						dutyPersonList.clear();
						// The duty person pop window must already exist, because its adapter is
						// refreshed after the shared list is emptied.
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}else if(flag.equals("工种"))
				{
					if(worktypeList!=null&&worktypeList.size()>0)
					{
						worktypeList.clear();
						if(worktypeAdapter!=null)
						{
							worktypeAdapter.notifyDataSetChanged();
						}
						worktype.setEnabled(false);
					}
					if(dutyPersonList!=null&&dutyPersonList.size()>0)
					{
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}else if(flag.equals("责任人"))
				{
					if(dutyPersonList!=null&&dutyPersonList.size()>0)
					{
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}
				message=b4.getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			// A non-zero server status from the job type or duty person call: clears the work
			// number, job types and duty persons, then shows the status alert.
			case 5:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				worknoauto.setText("");
				if(worktypeList!=null&&worktypeList.size()>0)
				{
					worktypeList.clear();
					if(worktypeAdapter!=null)
					{
						worktypeAdapter.notifyDataSetChanged();
					}
					worktype.setEnabled(false);
				}

				if(dutyPersonList!=null&&dutyPersonList.size()>0)
				{
					dutyPersonList.clear();
					mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
				}
				workername.setText("");
				btnselectWorker.setEnabled(false);
				b=msg.getData();
				status=b.getInt("status");
				message=b.getString("message");
				CommonUtil.showAlertDialog(status, message, RecordProductDefectActivity.this);
				break;
			}
		}
	};

	/**
	 * Receives the fine list from defectFinesRunnable. It selects index 1, the first real fine
	 * after the placeholder, when there is one, and marks fines valid even when the list is empty.
	 */
	Handler defectFinesHandler=new Handler()
	{

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				try
				{
					Bundle b=msg.getData();
					defectFinesList=(List<DefectFines>)b.getSerializable("defectFinesList");
					ProcessDialogUtils.closeProgressDilog();
					defectFinesAdapter=null;
					defectFinesAdapter=new DefectFinesSpinnerAdapter(RecordProductDefectActivity.this, defectFinesList);
					defectfinespinner.setAdapter(defectFinesAdapter);
					if(defectFinesList!=null&&defectFinesList.size()>1)
					{
						defectfinespinner.setSelection(1);
					}
					defectFinesValid=true;
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					
				}catch(Exception e)
				{
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;
			
			}
		}
	};
	
	/**
	 * Parses GetMissedStaffByUserID replies into missingDefectPersonList, stamps each person with
	 * missingWorkNo's user id and code, and rebuilds the missed-person pickers; what=2 carries the
	 * network error toast.
	 */
	Handler missingDefectDutyHandler=new Handler()
	{

		@SuppressWarnings("unused")
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				try
				{
					Bundle b=msg.getData();
					String json=b.getString("missingDefectDutyResult");
					ProcessDialogUtils.closeProgressDilog();
					missingDefectPersonList=null;
					missingDefectPersonList=new ArrayList<DutyPerson>();
					// Replies are wrapped as {"d": {"Status", "Message", "Result"}}, where Status
					// 0 means success and Result is a JSON string that is parsed a second time.
					JSONObject js=new JSONObject(json);
					JSONObject jobj=(JSONObject)js.opt("d");
					int status=jobj.optInt("Status");
					String message=jobj.optString("Message");
					if(status==0)
					{
						String result=jobj.optString("Result");
						JSONArray array=new JSONArray(result);
						for(int i=0;i<array.length();i++)
						{
							JSONObject obj=(JSONObject)array.opt(i);
							DutyPerson person=new DutyPerson();
							// Ids arrive as JSON numbers, read with optDouble and cast to int;
							// SJOBSID is read with optInt.
							int staffId=(int)obj.optDouble("STAFFID");
							person.setStaffId(staffId);
							String staffcode=obj.optString("STAFFCODE");
							person.setStaffCode(staffcode);
							String staffname=obj.optString("STAFFNAME");
							person.setStaffName(staffname);
							double staffStatus = obj.optDouble("STAFFSTATUS");
							person.setStaffStatus((int)staffStatus);
							double sjobsId=obj.optInt("SJOBSID");
							person.setsJobsId((int)sjobsId);
							double ujobsId=obj.optDouble("UJOBSID");
							person.setUserId((int)missingWorkNo.getUserId());
							person.setUserCode(missingWorkNo.getUserCode());
							person.setJobsId((int)ujobsId);
							missingDefectPersonList.add(person);
						}
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						missedDutyPersonValid=true;
						// The missed-person picker starts with nothing checked; initPopWindow then
						// checks the entries that match updateMissedDutyPersonList.
						missingbooleans = new boolean[missingDefectPersonList.size()];
						if(missingDefectPersonList.size()>0)
						{
							btnselectMissingDefectWorker.setEnabled(true);
						}
						initPopWindow(missingbooleans);
						initDialog(missingbooleans);
					}else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status, message, RecordProductDefectActivity.this);
					}
				}catch(Exception e)
				{
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b=msg.getData();
				String message=b.getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			}
		}
	};
	
	/**
	 * what=1 comes from missingWorkNoRunnable and fills the missed-defect work number
	 * autocomplete. what=2, 3 and 4 come from worknoRunnable: loaded work number data, a server
	 * status alert, and a network toast.
	 */
	Handler missingDefectWorkNoHandler=new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				try
				{
					Bundle b=msg.getData();
					// The old list is emptied before the reference is replaced, so an adapter
					// still holding it sees no stale entries.
					if(missingWorkNoList!=null)
					{
						missingWorkNoList.clear();
						missingWorkNoList=null;
					}
					ProcessDialogUtils.closeProgressDilog();
					missingWorkNoList=new ArrayList<WorkNo>();
					String json=b.getString("missingDefectWorkNoResult");
					JSONObject jobj=new JSONObject(json);
					JSONObject ob=(JSONObject)jobj.opt("d");
					int status=ob.optInt("Status");
					String message=ob.optString("Message");
					if(status==0)
					{
						String result=ob.optString("Result");
						JSONArray jarray=new JSONArray(result);
						for(int i=0;i<jarray.length();i++)
						{
							JSONObject j=(JSONObject)jarray.opt(i);
							// USERID is truncated to an int and then widened back to a double for
							// WorkNo.
							double userId=(int)j.optDouble("USERID");
							String userCode=j.optString("USERCODE");
							String userName=j.optString("USERNAME");
							WorkNo workNo=new WorkNo();
							workNo.setUserId(userId);
							workNo.setUserCode(userCode);
							workNo.setUserName(userName);
							missingWorkNoList.add(workNo);
						}
						missedWorknoValid=true;
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						
						// The autocomplete adapter is replaced only when users came back; an empty
						// reply keeps the previous adapter.
						if(missingWorkNoList.size()>0)
						{
							missingworknoadapter=new AutoCompleteAdapter(RecordProductDefectActivity.this,missingWorkNoList);
							missingdefectworkno.setAdapter(missingworknoadapter);
						}

					}else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status, message, RecordProductDefectActivity.this);
					}
				}catch(Exception e)
				{
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				// worknoRunnable has already filled worknolist, worktypeList, dutyPersonList and
				// booleans. This shows the first work number, selects the first real job type, and
				// rebuilds the pickers with booleans as the runnable left it, all unchecked.
				if(worknolist.size()>0)
				{
					w1=worknolist.get(0);
					worknoauto.setText(w1.getUserCode());
				}
				if(worktypeList!=null&&worktypeList.size()>0)
				{
					worktypeAdapter=new WorkTypeSpinnerAdapter(RecordProductDefectActivity.this,worktypeList);
					worktype.setAdapter(worktypeAdapter);
					
					if(worktypeList.size()>1)
					{
						worktype.setSelection(1);
					}
				}
				if(dutyPersonList.size()>0)
				{
					btnselectWorker.setEnabled(true);
				}
				initDutyPersonPopWindow(booleans);
				initDutyPersonDialog(booleans);
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b=msg.getData();
				int status=b.getInt("status");
				String message=b.getString("message");
				CommonUtil.showAlertDialog(status, message, RecordProductDefectActivity.this);
				worknoauto.setFocusable(true);
				worknoauto.requestFocus();
				break;
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b1=msg.getData();
				String message1=b1.getString("message");
				CustomToast.showToast(getApplicationContext(), message1, 2000);
				worknoauto.setFocusable(true);
				worknoauto.requestFocus();
				break;
			}
		}
	};
	
	/**
	 * Receives duty persons for a chosen job type from dutyPersonRunnable or
	 * defectDutyPersonRunnable. Each person is stamped with w1's user and w2's job id, and all of
	 * them start checked.
	 */
	Handler DutyHandler=new Handler()
	{

		@SuppressWarnings("unused")
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				try
				{
					Bundle b=msg.getData();
					String json=b.getString("dutyResult");
					ProcessDialogUtils.closeProgressDilog();
					JSONObject j=new JSONObject(json);
					JSONObject j1=(JSONObject)j.opt("d");
					int status=j1.optInt("Status");
					String message=j1.optString("Message");
					// On Status 0 the previous duty persons are dropped and replaced by the reply;
					// any other status leaves them and shows an alert.
					if(status==0)
					{
						String result=j1.optString("Result");
						dutyPersonList=null;
						dutyPersonList=new ArrayList<DutyPerson>();
						JSONArray j2=new JSONArray(result);
						for(int i=0;i<j2.length();i++)
						{
							JSONObject j3=(JSONObject)j2.opt(i);
							double staffId=j3.optDouble("STAFFID");
							String staffCode=j3.optString("STAFFCODE");
							String staffName=j3.optString("STAFFNAME");
							double staffStatus=j3.optDouble("STAFFSTATUS");
							double sjobsId=j3.optInt("SJOBSID");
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
						if(dutyPersonList.size()>0)
						{
							btnselectWorker.setEnabled(true);
						}
						dutyPersonValid=true;
						// One slot per person, then all set true below so every loaded duty person
						// is preselected.
						booleans=new boolean[dutyPersonList.size()];
						
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						
						if(dutyPersonList!=null&&dutyPersonList.size()>0)
						{
							btnselectWorker.setEnabled(true);
							checkedDutyPersonList=new ArrayList<DutyPerson>();
							checkedDutyPersonList.addAll(dutyPersonList);
							StringBuffer sb=new StringBuffer();
							for(DutyPerson dp:checkedDutyPersonList)
							{
								String staffName=dp.getStaffName();
								sb.append(staffName+"|");
							}
							String dutyperson=sb.toString();
							dutyperson=dutyperson.substring(0, dutyperson.length()-1);
							workername.setText("");
							workername.setText(dutyperson);
							for(int i=0;i<booleans.length;i++)
							{
								booleans[i]=true;
							}
							initDutyPersonPopWindow(booleans);
							initDutyPersonDialog(booleans);
						}else
						{
							checkedDutyPersonList=null;
							workername.setText("");
							initDutyPersonPopWindow(booleans);
							initDutyPersonDialog(booleans);
						}

					}else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status, message, RecordProductDefectActivity.this);
					}
				}catch(Exception e)
				{
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b=msg.getData();
				String message=b.getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			}
		}
	};
	
	/**
	 * Parses a work number list from a "dutyWorknoResult" reply; with exactly one entry it shows
	 * that work number and starts workTypeRunnable for it on a new thread.
	 */
	Handler dutyWorknoHandler=new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				Bundle b=msg.getData();
				String json=b.getString("dutyWorknoResult");
				ProcessDialogUtils.closeProgressDilog();
				try
				{
					JSONObject j=new JSONObject(json);
					JSONObject jo=j.getJSONObject("d");
					int status=jo.optInt("Status");
					String message=jo.optString("Message");
					if(status==0)
					{
						String result=jo.optString("Result");
						// The old list is emptied and the adapter notified before the reference is
						// replaced.
						if(worknolist!=null&&worknoadapter!=null)
						{
							worknolist.clear();
							worknoadapter.notifyDataSetChanged();
							worknoadapter.notifyDataSetChanged();
						}
						worknolist=null;
						worknolist=new ArrayList<WorkNo>();
						JSONArray jarray=new JSONArray(result);
						for(int i=0;i<jarray.length();i++)
						{
							JSONObject jobj=(JSONObject)jarray.opt(i);
							WorkNo w=new WorkNo();
							double userId=jobj.optDouble("USERID");
							w.setUserId(userId);
							String userCode=jobj.optString("USERCODE");
							w.setUserCode(userCode);
							String userName=jobj.optString("USERNAME");
							w.setUserName(userName);
							// productionDataId keeps the value from the last row parsed.
							productionDataId=jobj.optDouble("PRODUCTIONDATAID");
							w.setProductionDataId(productionDataId);
							worknolist.add(w);
						}
						worknovalid=true;

						// size() > 0 together with size() == 1 means exactly one work number.
						if(worknolist.size()>0&&worknolist.size()==1)
						{
							w1=worknolist.get(0);
							worknoauto.setText(w1.getUserCode());
							thread=null;
							thread = new HandlerThread("workTypeThread", 5);
							thread.start();
							mHandler=new Handler(thread.getLooper());
							mHandler.post(workTypeRunnable);
						}

						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					}else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status, message, RecordProductDefectActivity.this);

					}
				} catch (JSONException e) {
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();

				}
				break;
			}
		}
	};
	
	/**
	 * Receives the procedure list, and optionally fines and deductions, from
	 * responsibilityProcedureRunnable and BeforeInKilnDefectResponsibilityProcedureRunnable.
	 * what=1 fills the spinners, what=2 shows a server status alert, and what=3 a network toast.
	 */
	Handler responsibilityProcedureHandler=new Handler()
	{

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{

			case 1:
				ProcessDialogUtils.closeProgressDilog();
				Bundle b6=msg.getData();
				List<DefectFines> defectFinesResultList=(List<DefectFines>)b6.getSerializable("defectFinesList");
				List<DefectDeduction> defectDeductionResultList=(List<DefectDeduction>)b6.getSerializable("defectDeductionList");
				
				// For modeltype -1 and -2 with repairFlag "1", the first procedure whose model
				// type is 5 is removed before the spinner sees the list.
				if(modeltype==-1||modeltype==-2)
				{
					if(repairFlag.equals("1")&&dutyprocedurelist!=null&&dutyprocedurelist.size()>0)
					{
						for(ResponsibilityProcedure rp:dutyprocedurelist)
						{
							if(rp.getModelType()==5)
							{
								dutyprocedurelist.remove(rp);
								break;
							}
						}
					}
				}
				
				if(dutyprocedurelist!=null&&dutyprocedurelist.size()>0)
				{
					dutySpinnerAdapter=null;
					dutySpinnerAdapter=new DutySpinnerAdapter(RecordProductDefectActivity.this,dutyprocedurelist);
					bugProcedure.setAdapter(dutySpinnerAdapter);
				}
				
				 // The fine and deduction spinners are filled only when nodeType is not 1, each
				 // selecting index 1, the first real entry after its placeholder, when one exists.
				 // BeforeInKilnDefectResponsibilityProcedureRunnable sends no deductions and sends
				 // fines only when the server returned some, so a null list leaves that spinner as
				 // it was.
				 if(nodeType!=1)
				{
					if(defectFinesResultList!=null&&defectFinesResultList.size()>0)
					{
						defectFinesAdapter=null;
						defectFinesAdapter=new DefectFinesSpinnerAdapter(RecordProductDefectActivity.this, defectFinesResultList);
						defectfinespinner.setAdapter(defectFinesAdapter);
						if(defectFinesResultList.size()>1)
						{
							defectfinespinner.setSelection(1);	
						}
						defectFinesValid=true;
					}
					
					if(defectDeductionResultList!=null&&defectDeductionResultList.size()>0)
					{
						deductionAdapter=new DefectDeductionAdapter(RecordProductDefectActivity.this, defectDeductionResultList); 
						defectDeductionSpinner.setAdapter(deductionAdapter);
						if(defectDeductionResultList.size()>1)
						{
							defectDeductionSpinner.setSelection(1);
						}
					}
				}
				
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b=msg.getData();
				int status=b.getInt("status");
				String message=b.getString("message");
				CommonUtil.showAlertDialog(status, message, RecordProductDefectActivity.this);
				break;
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b1=msg.getData();
				message=b1.getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			}
		}
	};

	/**
	 * Job type results. what=1 carries the raw reply from workTypeRunnable; what=2 comes from
	 * dutyWorkTypeRunnable, which has already filled worktypeList and dutyPersonList; what=3 is a
	 * network toast.
	 */
	Handler WorkTypeHandler=new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				try
				{
					ProcessDialogUtils.closeProgressDilog();
					Bundle b=msg.getData();
					String json=b.getString("worktypeResult");
					JSONObject j=new JSONObject(json);
					JSONObject jo=j.getJSONObject("d");
					int status=jo.optInt("Status");
					String message=jo.optString("Message");
					if(status==0)
					{
						String result=jo.optString("Result");
						JSONArray jarray=new JSONArray(result);
						if(worktypeList!=null&&worktypeList.size()>0)
						{
							worktypeList.clear();
						}
						worktypeList=new ArrayList<WorkType>();


						// Placeholder at index 0, so the first real job type is index 1 and is
						// selected below.
						WorkType wt1=new WorkType();
						wt1.setUserId(-1);
						wt1.setJobsID(-1);
						wt1.setJobsCode("-1");
						wt1.setJobsName("请选择工种");
						worktypeList.add(wt1);
						for(int i=0;i<jarray.length();i++)
						{
							JSONObject jobj=(JSONObject)jarray.opt(i);
							// This reply names the job id JOBSID, while GetAllJobsByUserID replies
							// use JOBS.
							double userId=jobj.optDouble("USERID");
							double worktypeId=jobj.optDouble("JOBSID");
							String worktypecode=jobj.optString("JOBSCODE");
							String worktypeName=jobj.optString("JOBSNAME");
							WorkType wt=new WorkType();
							wt.setUserId((int)userId);
							wt.setJobsID((int)worktypeId);
							wt.setJobsCode(worktypecode);
							wt.setJobsName(worktypeName);
							worktypeList.add(wt);
						}
						if(worktypeList!=null&&worktypeList.size()>0)
						{
							worktypeAdapter=new WorkTypeSpinnerAdapter(RecordProductDefectActivity.this,worktypeList);
							worktype.setAdapter(worktypeAdapter);
							if(worktypeList.size()>1)
							{
								worktype.setSelection(1);
							}
						}
						worktypevalid=true;
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					}else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status, message, RecordProductDefectActivity.this);
					}
				} catch (JSONException e) {
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();

				}
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				// Hides the soft keyboard opened for the typed work number, using the window token
				// of the focused view.
				InputMethodManager im=(InputMethodManager)worknoauto.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				Bundle b2=msg.getData();
				worktypeList=(List<WorkType>)b2.getSerializable("worktypeList");
				if(worktypeList!=null&&worktypeList.size()>0)
				{
					worktypeAdapter=null;
					worktypeAdapter=new WorkTypeSpinnerAdapter(RecordProductDefectActivity.this,worktypeList);
					worktype.setAdapter(worktypeAdapter);
					worktype.setEnabled(true);
					if(worktypeList.size()>1)
					{
						worktype.setSelection(1);
					}
				}
				// booleans is resized to the new duty person list, then filled with true below so
				// all of them start checked.
				if(dutyPersonList.size()>0)
				{
					btnselectWorker.setEnabled(true);
				}
				booleans=new boolean[dutyPersonList.size()];
				
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Cleared so the worktype listener skips the selection made above, as in
				// worknotypeHandler.
				worktypeflag=false;
				if(dutyPersonList!=null&&dutyPersonList.size()>0)
				{
					btnselectWorker.setEnabled(true);
					checkedDutyPersonList=new ArrayList<DutyPerson>();
					checkedDutyPersonList.addAll(dutyPersonList);
					StringBuffer sb=new StringBuffer();
					for(DutyPerson dp:checkedDutyPersonList)
					{
						String staffName=dp.getStaffName();
						sb.append(staffName+"|");
					}
					String dutyperson=sb.toString();
					dutyperson=dutyperson.substring(0, dutyperson.length()-1);
					workername.setText("");
					workername.setText(dutyperson);
					for(int i=0;i<booleans.length;i++)
					{
						booleans[i]=true;
					}
					initDutyPersonPopWindow(booleans);
					initDutyPersonDialog(booleans);
				}else
				{
					checkedDutyPersonList=null;
					workername.setText("");
					initDutyPersonPopWindow(booleans);
					initDutyPersonDialog(booleans);
				}
				
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				break;
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b=msg.getData();
				String message=b.getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			}
		}
	};

	/**
	 * Receives the reply for the typed defect number. On success it stores the DefectNo, shows the
	 * defect name, moves focus to the location field and starts the responsibility procedure
	 * lookup.
	 */
	Handler handler=new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				String json=msg.getData().getString("bugnoResult");
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject jo=new JSONObject(json).getJSONObject("d");
					int status=jo.optInt("Status");
					String message=jo.optString("Message");
					if(status==0)
					{
						String result=jo.optString("Result");
						JSONObject jre=new JSONObject(result);
						String errmsg=jre.optString("ErrMsg");
						InputMethodManager im1=(InputMethodManager)bugno.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
						im1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						// An empty ErrMsg means the server accepted the defect number for this
						// procedure; otherwise ErrMsg is shown as an alert and defectnovalid turns
						// false.
						if(errmsg.equals(""))
						{
							defectnovalid=true;
							defectNo=new DefectNo();
							defectId=jre.optInt("DefectID");
							defectNo.setDefectId(defectId);
							defectName=jre.optString("DefectName");
							defectNo.setDefectName(defectName);
							// The stored code is the text that was sent, not a value from the
							// reply.
							defectNo.setDefectCode(defectno);
							bugname.setText(defectName);
							bugloc.setFocusable(true);
							bugloc.requestFocus();
							
							// Ends the defect number worker before a new thread runs
							// BeforeInKilnDefectResponsibilityProcedureRunnable, which reports to
							// responsibilityProcedureHandler.
							if(mHandler!=null)
							{
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							
							thread=null;
							thread= new HandlerThread("responsibilityProcedureThread", 5);
							thread.start();
							mHandler=null;
							mHandler=new Handler(thread.getLooper());
							mHandler.post(BeforeInKilnDefectResponsibilityProcedureRunnable);
							
							
						}else
						{
							defectnovalid=false;
							if(mHandler!=null)
							{
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							CommonUtil.showAlertDialog(status, errmsg, RecordProductDefectActivity.this);
						}
					}else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status, message, RecordProductDefectActivity.this);
					}
				} catch (JSONException e) {
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();

				}
				break;
			}
		}
	};

	/**
	 * Receives the reply for the typed defect location. An empty ErrMsg builds the DefectLocation
	 * and sets defectlocationvalid; otherwise an alert shows and the flag turns false.
	 */
	Handler bugLocationHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				String json=msg.getData().getString("buglocResult");
				try {
					ProcessDialogUtils.closeProgressDilog();
					JSONObject jo=new JSONObject(json).getJSONObject("d");
					int status=jo.optInt("Status");
					String message=jo.optString("Message");
					InputMethodManager im1=(InputMethodManager)bugloc.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
					im1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					if(status==0)
					{
						String result=jo.optString("Result");
						JSONObject jre=new JSONObject(result);
						String errmsg=jre.optString("ErrMsg");
						if(errmsg.equals(""))
						{
							defectlocationvalid=true;
							defectPositionId=jre.optInt("DefectPositionID");
							defectPositionName=jre.optString("DefectPositionName");
							dl=new DefectLocation();
							dl.setDefectPositionId(defectPositionId);
							// The code stored is the text in bugloc, with the id and name taken
							// from the reply.
							dl.setDefectPositionCode(bugloc.getText().toString());
							dl.setDefectPositionName(defectPositionName);

							if(mHandler!=null)
							{
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
						}else
						{
							defectlocationvalid=false;
							if(mHandler!=null)
							{
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							CommonUtil.showAlertDialog(status, errmsg, RecordProductDefectActivity.this);
						}
					}else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status, message, RecordProductDefectActivity.this);
					}
				} catch (JSONException e) {
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();

				}
				break;
			}
		}
	};

	/**
	 * Shared failure receiver. what=0 shows a toast; 1, 2 and 3 show a toast and put focus back on
	 * the defect number, the missed-defect work number or the location field; 4 shows a server
	 * status alert; 5 clears fields by flag like worknotypeHandler what=4.
	 */
	private Handler exceptionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message=msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				message=msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				bugno.setFocusable(true);
				bugno.requestFocus();
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				message=msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				missingdefectworkno.tv.setFocusable(true);
				missingdefectworkno.tv.requestFocus();
				break;
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				message=msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				bugloc.setFocusable(true);
				bugloc.requestFocus();
				break;
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b4=msg.getData();
				int status4=b4.getInt("status");
				String message4=b4.getString("message");
				CommonUtil.showAlertDialog(status4, message4, RecordProductDefectActivity.this);
				break;
			case 5:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b5=msg.getData();
				message=b5.getString("message");
				String flag=b5.getString("flag");
				// Same cascading clear as worknotypeHandler what=4, here for failures reported by
				// dutyWorkTypeRunnable.
				if(flag.equals("工号"))
				{

					worknoauto.setText("");
					if(worktypeList!=null&&worktypeList.size()>0)
					{
						worktypeList.clear();
						if(worktypeAdapter!=null)
						{
							worktypeAdapter.notifyDataSetChanged();
						}
						worktype.setEnabled(false);
					}

					if(dutyPersonList!=null&&dutyPersonList.size()>0)
					{
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}else if(flag.equals("工种"))
				{
					if(worktypeList!=null&&worktypeList.size()>0)
					{
						worktypeList.clear();
						if(worktypeAdapter!=null)
						{
							worktypeAdapter.notifyDataSetChanged();
						}
						worktype.setEnabled(false);
					}
					if(dutyPersonList!=null&&dutyPersonList.size()>0)
					{
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}else if(flag.equals("责任人"))
				{
					if(dutyPersonList!=null&&dutyPersonList.size()>0)
					{
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			}
		}
	};


	/**
	 * Runs when a work number is typed and Go is pressed. It calls GetUserCode and takes the first
	 * TUser as w1, loads that user's job types with GetAllJobsByUserID, takes the first real one
	 * as w2, loads its duty persons with GetDutyStaffByUserJobsID, and then sends WorkTypeHandler
	 * what=2. A missing user, job type or duty person goes to exceptionHandler as what=5 with a
	 * flag for that level, a non-zero Status as what=4, and an exception as what=0.
	 */
	private Runnable dutyWorkTypeRunnable=new Runnable()
	{
		@Override
		public void run() {
			try
			{
				client=null;
				client=new WebClient();
				JSONObject js1=new JSONObject();
				js1.put("accountCode", accountCode);
				js1.put("userCode", productBug_userCode);
				js1.put("userPassword", password);
				js1.put("sessionKey",sessionkey);
				// The typed work number travels under the lower-case key usercode, next to
				// userCode, which carries the logged-in user.
				js1.put("usercode", workno);
				String result1=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetUserCode",js1.toString(),"application/json");
				JSONObject j1=new JSONObject(result1);
				JSONObject j2=j1.optJSONObject("d");
				int status2=j2.optInt("Status");
				String message2=j2.optString("Message");
				if(status2==0)
				{
					String result2=j2.optString("Result");
					JSONObject jo3=new JSONObject(result2);
					// Result is a JSON string holding an object whose TUser array lists matching
					// users; only the first one is used.
					JSONArray jarray3=jo3.optJSONArray("TUser");
					if(jarray3!=null&&jarray3.length()>0)
					{
						JSONObject j4=jarray3.optJSONObject(0);
						double userId=j4.optDouble("USERID");
						String userCode=j4.optString("USERCODE");
						String userName=j4.optString("USERNAME");
						w1=new WorkNo();
						w1.setUserId(userId);
						w1.setUserCode(userCode);
						w1.setUserName(userName);

						if(w1!=null)
						{
							client=null;
							client=new WebClient();
							JSONObject js=new JSONObject();
							js.put("accountCode", accountCode);
							js.put("userCode", productBug_userCode);
							js.put("userPassword", password);
							js.put("sessionKey",sessionkey);
							js.put("UserID", (int)w1.getUserId());
							String result3 = client.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.serverAction
									+ "/GetAllJobsByUserID", js.toString(),
									"application/json");
							// The job type list is replaced here, placeholder first, before the
							// reply is parsed.
							worktypeList=new ArrayList<WorkType>();
							WorkType wt1=new WorkType();
							wt1.setUserId(-1);
							wt1.setJobsID(-1);
							wt1.setJobsCode("-1");
							wt1.setJobsName("请选择工种");
							worktypeList.add(wt1);
							JSONObject jo4=new JSONObject(result3);
							JSONObject jobj4=(JSONObject)jo4.opt("d");
							int status4=jobj4.optInt("Status");
							String message4=jobj4.optString("Message");
							if(status4==0)
							{
								String result4=jobj4.optString("Result");
								JSONArray jarray4=new JSONArray(result4);

								if(jarray4!=null&&jarray4.length()>0)
								{
									for(int i=0;i<jarray4.length();i++)
									{
										JSONObject obj4=(JSONObject)jarray4.opt(i);
										WorkType wt=new WorkType();
										double userId1=obj4.optDouble("USERID");
										wt.setUserId((int)userId1);
										// GetAllJobsByUserID names the job id JOBS, while other
										// job replies use JOBSID.
										double worktypeId=obj4.optDouble("JOBS");
										wt.setJobsID((int)worktypeId);
										String jobsName=obj4.optString("JOBSNAME");
										wt.setJobsName(jobsName);
										String jobsCode=obj4.optString("JOBSCODE");
										wt.setJobsCode(jobsCode);
										worktypeList.add(wt);
									}

									worktypevalid=true;
									//工种默认选择第一个
									if(worktypeList!=null&&worktypeList.size()>1)
									{
										// The first real job type, index 1, becomes the default.
										w2=worktypeList.get(1);

										client=null;
										client=new WebClient();
										JSONObject js5=new JSONObject();
										js5.put("accountCode", accountCode);
										js5.put("userCode", productBug_userCode);
										js5.put("userPassword", password);
										js5.put("sessionKey", sessionkey);
										js5.put("jobs", w2.getJobsID());
										// The user id goes into the body as the raw double.
										js5.put("userid", w1.getUserId());
										String result5=client.doPost("http://"+ServerAddress_ip+":" +ServerAddress_duankou+Constants.serverAction+"/GetDutyStaffByUserJobsID",js5.toString(),"application/json");
										JSONObject j6=new JSONObject(result5);
										JSONObject j7=(JSONObject)j6.opt("d");
										int status7=j7.optInt("Status");
										String message7=j7.optString("Message");
										if(status7==0)
										{
											String result7=j7.optString("Result");
											dutyPersonList=null;
											dutyPersonList=new ArrayList<DutyPerson>();
											JSONArray j8=new JSONArray(result7);
											// An empty staff list marks duty persons invalid and
											// sends what=5 with the duty person flag; the code
											// after this block still sends the job types to
											// WorkTypeHandler.
											if(j8!=null&&j8.length()>0)
											{
												for(int i=0;i<j8.length();i++)
												{
													JSONObject j9=(JSONObject)j8.opt(i);
													double staffId=j9.optDouble("STAFFID");
													String staffCode=j9.optString("STAFFCODE");
													String staffName=j9.optString("STAFFNAME");
													double staffStatus=j9.optDouble("STAFFSTATUS");
													double sjobsId=j9.optInt("SJOBSID");
													DutyPerson dp=new DutyPerson();
													dp.setProductDefectId(0);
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
											}else
											{
												dutyPersonValid=false;
												Message m=new Message();
												m.what=5;
												Bundle b=new Bundle();
												b.putString("message", "责任人不存在");
												b.putString("flag", "责任人");
												m.setData(b);
												exceptionHandler.sendMessage(m);

											}
											Message m=new Message();
											m.what=2;
											Bundle b=new Bundle();
											b.putSerializable("worktypeList", (Serializable)worktypeList);
											m.setData(b);
											WorkTypeHandler.sendMessage(m);
										}else
										{
											Message m=new Message();
											m.what=4;
											Bundle b=new Bundle();
											b.putInt("status", status7);
											b.putString("message", message7);
											m.setData(b);
											exceptionHandler.sendMessage(m);
										}
									}

								}else
								{
									worktypevalid=false;
									Message m=new Message();
									m.what=5;
									Bundle b=new Bundle();
									b.putString("message", "此工种不存在");
									b.putString("flag", "工种");
									m.setData(b);
									exceptionHandler.sendMessage(m);

								}
							}else
							{
								Message m=new Message();
								m.what=4;
								Bundle b=new Bundle();
								b.putInt("status", status4);
								b.putString("message", message4);
								m.setData(b);
								exceptionHandler.sendMessage(m);
							}

						}
					}else
					{
						Message m=new Message();
						m.what=5;
						Bundle b=new Bundle();
						b.putString("message", "此工号不存在");
						b.putString("flag", "工号");
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}

				}else
				{
					Message m=new Message();
					m.what=4;
					Bundle b=new Bundle();
					b.putInt("status", status2);
					b.putString("message", message2);
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}

			}catch(Exception e)
			{
				Message m=new Message();
				m.what=0;
				Bundle b=new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	};


	/**
	 * Checks the typed defect number against procedure procId with
	 * GetDefectByProcedureIDAndDefectCode and hands the raw reply to handler. A failure goes to
	 * exceptionHandler what=1, which puts focus back on the defect number.
	 */
	private Runnable bugnoRunnable=new Runnable()
	{
		public void run() {
			try
			{
				WebClient client=new WebClient();
				JSONObject js=new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey",sessionkey);
				js.put("procedureID", procId);
				js.put("defectCode", defectno);
				String result=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetDefectByProcedureIDAndDefectCode",js.toString(),"application/json");							
				Message m=new Message();
				m.what=1;
				Bundle b=new Bundle();
				b.putString("bugnoResult", result);
				m.setData(b);
				handler.sendMessage(m);

			}catch(Exception e)
			{
				Message m=new Message();
				m.what=1;
				Bundle b=new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	};

	/**
	 * Loads all fines with GetAllDefectFine for add mode with modeltype 0 or -2. With Status 0 the
	 * list starts with a placeholder whose id is 0; otherwise it stays empty but is still sent to
	 * defectFinesHandler. JSON errors and other failures send different messages through
	 * exceptionHandler what=0, and the JSONException catch has to come first because it is the
	 * narrower type.
	 */
	private Runnable defectFinesRunnable=new Runnable()
	{

		public void run() {

			try {
				client=null;
				client = new WebClient();
				JSONObject js3 = new JSONObject();
				js3.put("accountCode", accountCode);
				js3.put("userCode", productBug_userCode);
				js3.put("userPassword", password);
				js3.put("sessionKey", sessionkey);
				String result3 = client.doPost("http://"
						+ ServerAddress_ip + ":"
						+ ServerAddress_duankou
						+ Constants.serverAction
						+ "/GetAllDefectFine", js3.toString(),
						"application/json");
				defectFinesList=null;
				defectFinesList=new ArrayList<DefectFines>();
				JSONObject jo=new JSONObject(result3);
				JSONObject obj=(JSONObject)jo.opt("d");
				int status=obj.optInt("Status");
				if(status==0)
				{
					String result=obj.optString("Result");
					JSONArray jarray=new JSONArray(result);
					DefectFines df1=new DefectFines();
					df1.setDefectFinesId(0);
					df1.setDefectFinesName("请选择缺陷扣罚");
					defectFinesList.add(df1);
					if(jarray!=null&&jarray.length()>0)
					{
						for(int i=0;i<jarray.length();i++)
						{
							DefectFines df=new DefectFines();
							JSONObject j=(JSONObject)jarray.opt(i);
							// DEFECTFINEID becomes the fine id and DEFECTFINECODE its display
							// name.
							double dictionaryId=j.optDouble("DEFECTFINEID");
							String dictionaryValue=j.optString("DEFECTFINECODE");
							df.setDefectFinesId((int)dictionaryId);
							df.setDefectFinesName(dictionaryValue);
							defectFinesList.add(df);
						}
					}
				}

				Message msg=new Message();
				msg.what=1;
				Bundle b3=new Bundle();
				b3.putSerializable("defectFinesList", (Serializable)defectFinesList);
				msg.setData(b3);
				defectFinesHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				Message m=new Message();
				m.what=0;
				Bundle b=new Bundle();
				b.putString("message", "数据解析异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}catch(Exception e)
			{
				e.printStackTrace();
				Message m=new Message();
				m.what=0;
				Bundle b=new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	};
	
	/**
	 * Lists worker accounts (IsWorker 1) with SearchUserData for the missed-defect work number
	 * autocomplete; failures go to exceptionHandler what=2, which refocuses that field.
	 */
	private Runnable missingWorkNoRunnable=new Runnable()
	{

		@Override
		public void run() {
			try
			{
				client=null;
				client=new WebClient();
				JSONObject js=new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey",sessionkey);
				js.put("IsWorker",1);
				String result=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/SearchUserData",js.toString(),"application/json");
				Message m=new Message();
				m.what=1;
				Bundle b=new Bundle();
				b.putString("missingDefectWorkNoResult", result);
				m.setData(b);
				missingDefectWorkNoHandler.sendMessage(m);
			}catch(Exception e)
			{
				e.printStackTrace();
				Message m=new Message();
				m.what=2;
				Bundle b=new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
		
	};

	/**
	 * Checks the typed location code against the product whose id is in productionId, which must
	 * parse as an int, using GetDefectPositionByGoodsIDAndPositionCode. Failures go to
	 * exceptionHandler what=3, which refocuses the location field.
	 */
	private Runnable bugLocationRunnable=new Runnable()
	{

		public void run() {
			try
			{
				client=null;
				client=new WebClient();
				JSONObject js=new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey",sessionkey);
				js.put("goodsID", Integer.parseInt(productionId));
				js.put("positionCode", defectLocation);
				String result=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetDefectPositionByGoodsIDAndPositionCode",js.toString(),"application/json");
				Message m=new Message();
				m.what=1;
				Bundle b=new Bundle();
				b.putString("buglocResult", result);
				m.setData(b);
				bugLocationHandler.sendMessage(m);

			}catch(Exception e)
			{
				e.printStackTrace();
				Message m=new Message();
				m.what=3;
				Bundle b=new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	};

	/**
	 * Runs after a real procedure is chosen. It copies the procedure's user into w1, loads the job
	 * types tied to the procedure's class setting and the defect, picks one, loads its duty
	 * persons, and ends with worknotypeHandler what=1. A null w skips straight to that final
	 * message with the current job types.
	 */
	private Runnable responsibilityWorkNoRunnable=new Runnable()
	{

		public void run() {
            try
            {
            	if(w!=null)
        		{
                    // A user id of 0 means the procedure carries no responsible user; the work
                    // number is flagged as missing and the run stops.
                    if(w.getUserId() == 0){
                        Message m = new Message();
                        m.what=4;
                        Bundle b=new Bundle();
                        b.putString("message", "此工号不存在");
                        b.putString("flag", "工号");
                        m.setData(b);
                        worknovalid = false;
                        worknotypeHandler.sendMessage(m);
                        return;
                    } else{
                        worknovalid=true;
                        w1=new WorkNo();
                        w1.setUserId(w.getUserId());
                        w1.setUserCode(w.getUserCode());
                        w1.setUserName(w.getUserName());
                        w1.setProductionDataId(w.getProductionDataId());

                        client=null;
                        client=new WebClient();
                        JSONObject js1=new JSONObject();
                        js1.put("accountCode", accountCode);
                        js1.put("userCode", productBug_userCode);
                        js1.put("userPassword", password);
                        js1.put("sessionKey",sessionkey);
                        // This lookup is keyed by the procedure's class setting id, the defect id
                        // and the procedure id, not by the user id.
                        js1.put("classesSettingID",w.getClassSettingId());
                        js1.put("defectid", defectId);
                        js1.put("procedureID", (int)w.getDutyProcedureId());
                        String result2=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetDutyJobsByUserIDAndProductionID",js1.toString(),"application/json");
                        JSONObject j3=new JSONObject(result2);
                        JSONObject jo3=(JSONObject)j3.opt("d");
                        int status3=jo3.optInt("Status");
                        String message3=jo3.optString("Message");
                        if(status3==0)
                        {
                            String result3=jo3.optString("Result");
                            JSONArray jarray3=new JSONArray(result3);
                            if(jarray3!=null&&jarray3.length()>0)
                            {
                                // The job type list is replaced only when the reply has rows; an
                                // empty reply sends what=4 with the job type flag and stops.
                                worktypeList=new ArrayList<WorkType>();
                                WorkType wt1=new WorkType();
                                wt1.setUserId(-1);
                                wt1.setJobsID(-1);
                                wt1.setJobsCode("-1");
                                wt1.setJobsName("请选择工种");
                                worktypeList.add(wt1);
                                for(int i=0;i<jarray3.length();i++){
                                    JSONObject jobj3=(JSONObject)jarray3.opt(i);
                                    double userId=jobj3.optDouble("USERID");
                                    double worktypeId=jobj3.optDouble("JOBSID");
                                    String worktypecode=jobj3.optString("JOBSCODE");
                                    String worktypeName=jobj3.optString("JOBSNAME");
                                    WorkType wt=new WorkType();
                                    wt.setUserId((int)userId);
                                    wt.setJobsID((int)worktypeId);
                                    wt.setJobsCode(worktypecode);
                                    wt.setJobsName(worktypeName);
                                    worktypeList.add(wt);
                                }
                                worktypevalid = true;
                                if(worktypeList!=null&&worktypeList.size()>1)
                                {
                                    // prefer the job type matching compareJobsId, otherwise the first one
                                    if(compareJobsId>0)
                                    {
                                        w2=CommonUtil.getWorktypeByJobsId(compareJobsId, worktypeList);
                                        if(w2==null)
                                        {
                                            w2=worktypeList.get(1);
                                        }
                                    }else
                                    {
                                        w2=worktypeList.get(1);
                                    }
                                    client=null;
                                    client=new WebClient();
                                    JSONObject js4=new JSONObject();
                                    js4.put("accountCode", accountCode);
                                    js4.put("userCode", productBug_userCode);
                                    js4.put("userPassword", password);
                                    js4.put("sessionKey",sessionkey);
                                    js4.put("classesSettingID", w.getClassSettingId());
                                    js4.put("jobsID", w2.getJobsID());
                                    String result4=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetDutyStaffByUserIDAndJobs",js4.toString(),"application/json");
                                    JSONObject j4=new JSONObject(result4);
                                    JSONObject j5=(JSONObject)j4.opt("d");
                                    int status5=j5.optInt("Status");
                                    String message5=j5.optString("Message");
                                    if(status5==0)
                                    {
                                        String result5=j5.optString("Result");
                                        dutyPersonList=null;
                                        dutyPersonList=new ArrayList<DutyPerson>();
                                        JSONArray j6=new JSONArray(result5);
                                        // An empty staff list sends what=4 with the duty person
                                        // flag, and the run still reaches the final what=1 below.
                                        if(j6!=null&&j6.length()>0)
                                        {
                                            for(int i=0;i<j6.length();i++)
                                            {
                                                JSONObject j7=(JSONObject)j6.opt(i);
                                                double staffId=j7.optDouble("STAFFID");
                                                String staffCode=j7.optString("STAFFCODE");
                                                String staffName=j7.optString("STAFFNAME");
                                                double staffStatus=j7.optDouble("STAFFSTATUS");
                                                double sjobsId=j7.optInt("SJOBSID");
                                                DutyPerson dp=new DutyPerson();
                                                dp.setProductDefectId(0);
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

                                        }else
                                        {
                                            Message m=new Message();
                                            m.what=4;
                                            Bundle b=new Bundle();
                                            b.putString("message", "责任人不存在");
                                            b.putString("flag", "责任人");
                                            m.setData(b);
                                            worknotypeHandler.sendMessage(m);
                                        }
                                    }else
                                    {
                                        Message m=new Message();
                                        m.what=5;
                                        Bundle b=new Bundle();
                                        b.putInt("status", status5);
                                        b.putString("message", message5);
                                        m.setData(b);
                                        worknotypeHandler.sendMessage(m);
                                        return;
                                    }
                                }

                            }else
                            {
                                Message m=new Message();
                                m.what=4;
                                Bundle b=new Bundle();
                                b.putString("message", "此工种不存在");
                                b.putString("flag", "工种");
                                m.setData(b);
                                worknotypeHandler.sendMessage(m);
                                return;
                            }
                        }else
                        {
                            Message m=new Message();
                            m.what=5;
                            Bundle b=new Bundle();
                            b.putInt("status", status3);
                            b.putString("message", message3);
                            m.setData(b);
                            worknotypeHandler.sendMessage(m);
                            return;
                        }
                    }
        		}
                // Sends the job types to worknotypeHandler; duty persons travel through the
                // dutyPersonList field, not the bundle.
                Message m=new Message();
                m.what=1;
                Bundle b=new Bundle();
                b.putSerializable("worktypeList", (Serializable)worktypeList);
                m.setData(b);
                worknotypeHandler.sendMessage(m);
            }catch(Exception e)
            {
                e.printStackTrace();
                Message m=new Message();
                m.what=4;
                Bundle b=new Bundle();
                b.putString("message", "网络连接异常");
                m.setData(b);
                worknotypeHandler.sendMessage(m);
            }
		}
	};


	/**
	 * Lists worker accounts, takes the first as w1, loads its job types with GetAllJobsByUserID,
	 * defaults to the first real one, and loads its duty persons with GetDutyStaffByUserJobsID
	 * before sending missingDefectWorkNoHandler what=2. Non-zero Status values go there as what=3
	 * and exceptions as what=4.
	 */
	private Runnable worknoRunnable=new Runnable()
	{

		public void run() {
			try
			{
				client=null;
				client=new WebClient();
				JSONObject js2=new JSONObject();
				js2.put("accountCode", accountCode);
				js2.put("userCode", productBug_userCode);
				js2.put("userPassword", password);
				js2.put("sessionKey",sessionkey);
				js2.put("IsWorker",1);
				String result2=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/SearchUserData",js2.toString(),"application/json");
				JSONObject jobj1=new JSONObject(result2);
				JSONObject ob1=(JSONObject)jobj1.opt("d");
				int status1=ob1.optInt("Status");
				String message1=ob1.optString("Message");
				if(status1==0)
				{
					String result3=ob1.optString("Result");
					JSONArray jarray1=new JSONArray(result3);
					worknolist=new ArrayList<WorkNo>();
					for(int i=0;i<jarray1.length();i++)
					{
						JSONObject j1=(JSONObject)jarray1.opt(i);		
						double userId=(int)j1.optDouble("USERID");
						String userCode=j1.optString("USERCODE");
						String userName=j1.optString("USERNAME");
						WorkNo workNo=new WorkNo();
						workNo.setUserId(userId);
						workNo.setUserCode(userCode);
						workNo.setUserName(userName);
						worknolist.add(workNo);
					}
					worknovalid=true;
					w1=worknolist.get(0);
					//已经选择工号->选择工种
					client=null;
					client=new WebClient();
					JSONObject js3=new JSONObject();
					js3.put("accountCode", accountCode);
					js3.put("userCode", productBug_userCode);
					js3.put("userPassword", password);
					js3.put("sessionKey",sessionkey);
					js3.put("UserID", (int)w1.getUserId());

					String result4=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetAllJobsByUserID",js3.toString(),"application/json");

					// worktypeList is cleared and refilled in place, so it must not be null;
					// onCreate creates it before any lookup.
					if(worktypeList!=null&&worktypeList.size()>0)
					{
						worktypeList.clear();
					}
					WorkType wt1=new WorkType();
					wt1.setUserId(-1);
					wt1.setJobsID(-1);
					wt1.setJobsCode("-1");
					wt1.setJobsName("请选择工种");
					worktypeList.add(wt1);
					JSONObject jo4=new JSONObject(result4);
					JSONObject jobj4=(JSONObject)jo4.opt("d");
					int status4=jobj4.optInt("Status");
					String message4=jobj4.optString("Message");
					if(status4==0)
					{
						String result5=jobj4.optString("Result");
						JSONArray jarray4=new JSONArray(result5);
						for(int i=0;i<jarray4.length();i++)
						{
							JSONObject obj4=(JSONObject)jarray4.opt(i);
							WorkType wt=new WorkType();
							double userId=obj4.optDouble("USERID");
							wt.setUserId((int)userId);
							double worktypeId=obj4.optDouble("JOBS");
							wt.setJobsID((int)worktypeId);
							String jobsName=obj4.optString("JOBSNAME");
							wt.setJobsName(jobsName);
							String jobsCode=obj4.optString("JOBSCODE");
							wt.setJobsCode(jobsCode);
							worktypeList.add(wt);

						}
						if(worktypeList!=null&&worktypeList.size()>1)
						{
							//工种默认选择第一个
							w2=worktypeList.get(1);
							// jobsId keeps the defaulted job so a later duty person lookup can
							// reuse it.
							jobsId=w2.getJobsID();
							double userId=w1.getUserId();
							
							//已经选择工种->查询责任人
							client=null;
							client=new WebClient();
							JSONObject js5=new JSONObject();
							js5.put("accountCode", accountCode);
							js5.put("userCode", productBug_userCode);
							js5.put("userPassword", password);
							js5.put("sessionKey",sessionkey);
							js5.put("jobs", jobsId);
							js5.put("userid", userId);
							String result10=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetDutyStaffByUserJobsID",js5.toString(),"application/json");
							JSONObject j5=new JSONObject(result10);
							JSONObject j6=(JSONObject)j5.opt("d");
							int status5=j6.optInt("Status");
							String message5=j6.optString("Message");
							if(status5==0)
							{
								String result11=j6.optString("Result");
								dutyPersonList=null;
								dutyPersonList=new ArrayList<DutyPerson>();
								JSONArray j2=new JSONArray(result11);
								for(int i=0;i<j2.length();i++)
								{
									JSONObject j3=(JSONObject)j2.opt(i);
									double staffId=j3.optDouble("STAFFID");
									String staffCode=j3.optString("STAFFCODE");
									String staffName=j3.optString("STAFFNAME");
									double staffStatus=j3.optDouble("STAFFSTATUS");
									double sjobsId=j3.optInt("SJOBSID");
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
								// booleans is resized to the new duty person list, all unchecked.
								booleans=new boolean[dutyPersonList.size()];
							}else
							{
								Message m=new Message();
								m.what=3;
								Bundle b=new Bundle();
								b.putInt("status", status5);
								b.putString("message", message5);
								m.setData(b);
								missingDefectWorkNoHandler.sendMessage(m);
								return;
							}


						}
						// Sent whenever the job reply had Status 0, even when it listed no real
						// job types and no duty persons were loaded.
						missingDefectWorkNoHandler.sendEmptyMessage(2);
					}else
					{
						Message m=new Message();
						m.what=3;
						Bundle b=new Bundle();
						b.putInt("status", status4);
						b.putString("message", message4);
						m.setData(b);
						missingDefectWorkNoHandler.sendMessage(m);
					}

				}else
				{
					Message m=new Message();
					m.what=3;
					Bundle b=new Bundle();
					b.putInt("status", status1);
					b.putString("message", message1);
					m.setData(b);
					missingDefectWorkNoHandler.sendMessage(m);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				Message m=new Message();
				m.what=4;
				Bundle b=new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				missingDefectWorkNoHandler.sendMessage(m);
			}
		}
	};

	/**
	 * Loads the missed-defect staff for missingWorkNo's user id with GetMissedStaffByUserID and
	 * hands the raw reply to missingDefectDutyHandler; failures come back to that handler as
	 * what=2.
	 */
	private Runnable missingDefectDutyPersonRunnable=new Runnable()
	{

		public void run() {
			try
			{
				client=null;
				client=new WebClient();
				JSONObject js=new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey",sessionkey);	
				js.put("userid", (int)missingWorkNo.getUserId());
				String result=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetMissedStaffByUserID",js.toString(),"application/json");
				Message m=new Message();
				m.what=1;
				Bundle b=new Bundle();
				b.putString("missingDefectDutyResult", result);
				m.setData(b);
				missingDefectDutyHandler.sendMessage(m);
			}catch(Exception e)
			{
				e.printStackTrace();
				Message m=new Message();
				m.what=2;
				Bundle b=new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				missingDefectDutyHandler.sendMessage(m);
			}
		}
	};
	
	/**
	 * Loads the job types for w1 on this barcode and production data with
	 * GetDutyJobsByUserIDAndProductionID, passing the raw reply to WorkTypeHandler what=1;
	 * failures arrive as what=3.
	 */
	private Runnable workTypeRunnable=new Runnable()
	{
		public void run() {
			try
			{
				client=null;
				client=new WebClient();
				JSONObject js=new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey",sessionkey);
				js.put("barcode", barcode);
				js.put("productionDataID", (int)w1.getProductionDataId());
				js.put("userID", (int)w1.getUserId());
				String result=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetDutyJobsByUserIDAndProductionID",js.toString(),"application/json");
				Message m=new Message();
				m.what=1;
				Bundle b=new Bundle();
				b.putString("worktypeResult", result);
				m.setData(b);
				WorkTypeHandler.sendMessage(m);

			}catch(Exception e)
			{
				e.printStackTrace();
				Message m=new Message();
				m.what=3;
				Bundle b=new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				WorkTypeHandler.sendMessage(m);
			}
		}
	};

	/**
	 * Used when a real procedure is selected (procedureflag 2): loads duty staff for the
	 * procedure's class setting id and the chosen jobsId with GetDutyStaffByUserIDAndJobs.
	 */
	private Runnable dutyPersonRunnable=new Runnable()
	{
		public void run() {
			try
			{
				client=null;
				client=new WebClient();
				JSONObject js=new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey",sessionkey);
				js.put("classesSettingID", w.getClassSettingId());
				js.put("jobsID", jobsId);
				String result=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetDutyStaffByUserIDAndJobs",js.toString(),"application/json");
				Message m=new Message();
				m.what=1;
				Bundle b=new Bundle();
				b.putString("dutyResult", result);
				m.setData(b);
				DutyHandler.sendMessage(m);

			}catch(Exception e)
			{
				e.printStackTrace();
				Message m=new Message();
				m.what=2;
				Bundle b=new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				DutyHandler.sendMessage(m);
			}
		}
	};
	
	/**
	 * Used when the work number was typed (procedureflag 1): loads duty staff for the chosen
	 * jobsId and w1's user id with GetDutyStaffByUserJobsID.
	 */
	private Runnable defectDutyPersonRunnable=new Runnable()
	{

		public void run() {
			try
			{
				client=null;
				client=new WebClient();
				JSONObject js=new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey",sessionkey);
				js.put("jobs", jobsId);
				js.put("userid", w1.getUserId());
				String result=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetDutyStaffByUserJobsID",js.toString(),"application/json");
				Message m=new Message();
				m.what=1;
				Bundle b=new Bundle();
				b.putString("dutyResult", result);
				m.setData(b);
				DutyHandler.sendMessage(m);

			}catch(Exception e)
			{
				e.printStackTrace();
				Message m=new Message();
				m.what=2;
				Bundle b=new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				DutyHandler.sendMessage(m);
			}
		}
	};
	
	/**
	 * Start-up lookup for modeltype -1 add mode. It reads the fine and deduction relation tables
	 * to find the options tied to this defect, loads the full fine and deduction lists, narrows
	 * each through CommonUtil, and then loads the responsibility procedures and procedure-job
	 * pairs for the barcode. The lists go to responsibilityProcedureHandler what=1, a non-zero
	 * procedure Status goes as what=2, and any exception as what=3.
	 */
	private Runnable responsibilityProcedureRunnable=new Runnable()
	{

		public void run() {
			try
			{
				client=null;
				client=new WebClient();
				JSONObject js5=new JSONObject();
				js5.put("accountCode", accountCode);
				js5.put("userCode", productBug_userCode);
				js5.put("userPassword", password);
				js5.put("sessionKey", sessionkey);

				String result5=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetAllDefectFineRelation",js5.toString(),"application/json");
				JSONObject j5=new JSONObject(result5);
				JSONObject jo5=(JSONObject)j5.opt("d");
				int status5=jo5.optInt("Status");
				if(status5==0)
				{
					String result6=jo5.optString("Result");
					JSONArray jarray6=new JSONArray(result6);
					if(jarray6!=null&&jarray6.length()>0)
					{
						defectFinesRelationList=new ArrayList<DefectAndDefectFinesRelation>();
						for(int i=0;i<jarray6.length();i++)
						{
							JSONObject jobj=jarray6.optJSONObject(i);
							// This defectId is a local String from the reply and hides the int
							// field only inside the loop; the lookup after the loop uses the
							// field.
							String defectId=jobj.optString("DefectID");
							String defectFineId=jobj.optString("DefectFineID");
							DefectAndDefectFinesRelation defectFinesRelation=new DefectAndDefectFinesRelation();
							

							defectFinesRelation.setDefectId(defectId);
							// DefectFineID packs id-name pairs. "1-30,2-30" splits on commas into
							// "1-30" and "2-30", and each splits on "-" into id 1 with name "30"
							// and id 2 with name "30"; parts after the second are ignored, and a
							// non-numeric id throws NumberFormatException, which ends the run in
							// the catch.
							String[] defectFineArray=defectFineId.split(",");
							if(defectFineArray!=null&&defectFineArray.length>0)
							{
								List<DefectFines> defectFinesList=new ArrayList<DefectFines>();
								for(int j=0;j<defectFineArray.length;j++)
								{
									String defectFineStr=defectFineArray[j];
									String[] arry=defectFineStr.split("-");
									DefectFines defectFines=new DefectFines();

									for(int k=0;k<arry.length;k++)
									{
										if(k==0)
										{
											defectFines.setDefectFinesId(Integer.parseInt(arry[k]));
										}else if(k==1)
										{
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
				
				// Stays null when no relation rows arrived, and is then passed as null to
				// CommonUtil.CompareDefectFinesResult.
				List<DefectFines> compareDefectFinesList=null;
				
				if(defectFinesRelationList!=null&&defectFinesRelationList.size()>0)
				{
					compareDefectFinesList=CommonUtil.getDefectFinesListByDefectId(String.valueOf(defectId), defectFinesRelationList);
				}
				
				client=null;
				client=new WebClient();
				JSONObject js3=new JSONObject();
				js3.put("accountCode", accountCode);
				js3.put("userCode", productBug_userCode);
				js3.put("userPassword", password);
				js3.put("sessionKey",sessionkey);
				String result3=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetAllDefectFine",js3.toString(),"application/json");
				defectFinesList=null;
				defectFinesList=new ArrayList<DefectFines>();
				JSONObject jo=new JSONObject(result3);
				JSONObject obj=(JSONObject)jo.opt("d");
				int status=obj.optInt("Status");
				if(status==0)
				{
					String result=obj.optString("Result");
					JSONArray jarray=new JSONArray(result);
					DefectFines df1=new DefectFines();
					df1.setDefectFinesId(0);
					df1.setDefectFinesName("请选择缺陷扣罚");
					defectFinesList.add(df1);
					if(jarray!=null&&jarray.length()>0)
					{
						for(int i=0;i<jarray.length();i++)
						{
							DefectFines df=new DefectFines();
							JSONObject j=(JSONObject)jarray.opt(i);
							double dictionaryId=j.optDouble("DEFECTFINEID");
							String dictionaryValue=j.optString("DEFECTFINECODE");
							df.setDefectFinesId((int)dictionaryId);
							df.setDefectFinesName(dictionaryValue);
							defectFinesList.add(df);
						}
					}
				}
				
				//和对比结果进行核对
				List<DefectFines> defectFinesFinalResult=null;
				if(defectFinesList!=null&&defectFinesList.size()>0)
				{
					// The fine spinner later shows whatever CommonUtil.CompareDefectFinesResult
					// returns for this defect's related fines and the full list.
					defectFinesFinalResult=CommonUtil.CompareDefectFinesResult(compareDefectFinesList, defectFinesList);
				}
				
				client=null;
				client=new WebClient();
				JSONObject js8=new JSONObject();
				js8.put("accountCode", accountCode);
				js8.put("userCode", productBug_userCode);
				js8.put("userPassword", password);
				js8.put("sessionKey", sessionkey);

				String result8=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetAllDefectDeductionRelation",js8.toString(),"application/json");
				JSONObject j8=new JSONObject(result8);
				JSONObject jo8=(JSONObject)j8.opt("d");
				int status8=jo8.optInt("Status");
				if(status8==0)
				{
					String result9=jo8.optString("Result");
					JSONArray jarray9=new JSONArray(result9);
					if(jarray9!=null&&jarray9.length()>0)
					{
						defectDeductionRelationList=new ArrayList<DefectAndDefectDeductionRelation>();
						for(int i=0;i<jarray9.length();i++)
						{
							JSONObject j10=jarray9.optJSONObject(i);
							String defectId=j10.optString("DefectID");
							String defectDeductionNum=j10.optString("DefectDeductionNum");
							DefectAndDefectDeductionRelation defectDeductionRelation=new DefectAndDefectDeductionRelation();
                            defectDeductionRelation.setDefectId(defectId);
                            // DefectDeductionNum uses the same "id-value,id-value" packing as the
                            // fines, with the value kept as text.
                            String[] defectDeductionArray=defectDeductionNum.split(",");
                            if(defectDeductionArray!=null&&defectDeductionArray.length>0)
                            {
                            	List<DefectDeduction> defectDeductionList=new ArrayList<DefectDeduction>();
                            	for(int j=0;j<defectDeductionArray.length;j++)
                            	{
                            		String defectDeductionStr=defectDeductionArray[j];
                            		String[] arry=defectDeductionStr.split("-");

                            		DefectDeduction defectDeduction=new DefectDeduction();
                            		for(int k=0;k<arry.length;k++)
                            		{
                            			if(k==0)
                            			{
                            				defectDeduction.setDefectDeductionId(Integer.parseInt(arry[k]));
                            			}else if(k==1)
                            			{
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
				
                List<DefectDeduction> compareDefectDeductionList=null; 
				if(defectDeductionRelationList!=null&&defectDeductionRelationList.size()>0)
				{
					compareDefectDeductionList=CommonUtil.getDefectDeductionListByDefectId(String.valueOf(defectId), defectDeductionRelationList);
				}
				
                client=null;
                client=new WebClient();
                JSONObject js7=new JSONObject();
                js7.put("accountCode", accountCode);
                js7.put("userCode", productBug_userCode);
                js7.put("userPassword", password);
                js7.put("sessionKey",sessionkey);
                String result7=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetAllDefectDeduction",js7.toString(),"application/json");
                defectDeductionList=new ArrayList<DefectDeduction>();
                JSONObject jo7=new JSONObject(result7);
                JSONObject obj7=(JSONObject)jo7.opt("d");
                int status7=obj7.optInt("Status");
                if(status7==0)
                {
                	String result9=obj7.optString("Result");
                	JSONArray jarray=new JSONArray(result9);
                	DefectDeduction df1=new DefectDeduction();
                	df1.setDefectDeductionId(0);
                	df1.setDefectDeductionNum("请选择缺陷扣除数");
                	defectDeductionList.add(df1);
                	if(jarray!=null&&jarray.length()>0)
                	{
                		for(int i=0;i<jarray.length();i++)
                		{
                			DefectDeduction deduction=new DefectDeduction();
                			JSONObject j10=(JSONObject)jarray.opt(i);
                			// DEFECTDEDUCTIONNUM is read as a double and stored as text, so 3
                			// becomes "3.0"; updateHandler compares deductions numerically for
                			// that reason.
                			int defectDeductionId=(int)j10.optDouble("DEFECTDEDUCTIONID");
                			double defectDeductionNum=j10.optDouble("DEFECTDEDUCTIONNUM");
                			deduction.setDefectDeductionId(defectDeductionId);
                			deduction.setDefectDeductionNum(String.valueOf(defectDeductionNum));
                			defectDeductionList.add(deduction);
                		}
                	}
                }
                
                //和对比结果进行核对
                List<DefectDeduction> defectDeductionFinalResultList=null;
                if(defectDeductionList!=null&&defectDeductionList.size()>0)
                {
                	defectDeductionFinalResultList=CommonUtil.CompareDefectDeductionResult(compareDefectDeductionList, defectDeductionList);
                }
                
                
				client=null;
				client=new WebClient();
				JSONObject js=new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey",sessionkey);
				// Procedures come from the generic DoAction endpoint: module and action name the
				// server routine, and its arguments travel as a JSON string in jsonData.
				js.put("module", "FinishedProductTamper");
				js.put("action", "GetDutyProcedureByBarCodeForTamper");

				JSONObject data=new JSONObject();
				data.put("barcode", barcode);
				data.put("defectid", defectId);

				js.put("jsonData", data.toString());
				String result=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/DoAction",js.toString(),"application/json");	
				
				JSONObject j=new JSONObject(result);
				JSONObject jo1=(JSONObject)j.opt("d");
				int status6=jo1.optInt("Status");
				String message6=jo1.optString("Message");
				if(status6==0)
				{
					String result1=jo1.optString("Result");
					JSONObject jo2=new JSONObject(result1);
					//流程
					JSONArray procedureArray=jo2.optJSONArray("TProcedure");

					dutyprocedurelist=null;
					dutyprocedurelist=new ArrayList<ResponsibilityProcedure>();
					// Placeholder procedure with id 0 and model type -99; a saved procedure id of
					// 0 elsewhere means this entry was chosen.
					ResponsibilityProcedure r=new ResponsibilityProcedure();
					r.setDutyProcedureId(0);
					r.setDutyProcedureCode("");
					r.setDutyProcedureName("请选择责任工序");
					r.setModelType(-99);
					r.setProductionDataId(0);
					dutyprocedurelist.add(r);
					if(procedureArray!=null&&procedureArray.length()>0)
					{
						for(int i=0;i<procedureArray.length();i++)
						{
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

							int productionDataId=(int)jobj.optDouble("PRODUCTIONDATAID");
							rp.setProductionDataId(productionDataId);
							int classSettingsId=(int)jobj.optDouble("CLASSESSETTINGID");
							int userId=(int)jobj.optDouble("USERID");
							String userCode=jobj.optString("USERCODE");
							String userName=jobj.optString("USERNAME");
							rp.setClassSettingId(classSettingsId);
							rp.setUserId(userId);
							rp.setUserCode(userCode);
							rp.setUserName(userName);

							dutyprocedurelist.add(rp);
						}
						procedurevalid=true;
					}else
					{
						// Without procedures the notice goes to updateHandler what=3 as a toast,
						// and the run still continues to send what=1 to
						// responsibilityProcedureHandler.
						procedurevalid=false;
						Message m=new Message();
						m.what=3;
						Bundle b=new Bundle();
						b.putString("message", "此缺陷无对应工序,请直接输入责任工号");
						m.setData(b);
						updateHandler.sendMessage(m);
					}
					
					//流程对应的工种
					JSONArray procedureJobsArray=jo2.optJSONArray("TP_PC_DefectProcedureJobs");
					// Each row pairs a procedure id with a job id; bugProcedure's listener uses
					// these pairs to set compareJobsId.
					if(procedureJobsArray!=null&&procedureJobsArray.length()>0)
					{
						procedureJobsList=new ArrayList<ProcedureJobs>();
						for(int i=0;i<procedureJobsArray.length();i++)
						{
							JSONObject jo3=procedureJobsArray.optJSONObject(i);
							int procedureId=(int)jo3.optDouble("PROCEDUREID");
							int jobsId=(int)jo3.optDouble("JOBSID");
							ProcedureJobs pj=new ProcedureJobs();
							pj.setJobsId(jobsId);
							pj.setProcedureId(procedureId);
							procedureJobsList.add(pj);
						}
					}
					
					// Only the compared fine and deduction lists travel in the bundle; the
					// procedures are read from dutyprocedurelist by the handler.
					Message m=new Message();
					m.what=1;
					Bundle b6=new Bundle();
					b6.putSerializable("defectFinesList", (Serializable)defectFinesFinalResult);
					b6.putSerializable("defectDeductionList", (Serializable)defectDeductionFinalResultList);
					m.setData(b6);
					responsibilityProcedureHandler.sendMessage(m);

				}else
				{
					Message m=new Message();
					Bundle b=new Bundle();
					b.putInt("status", status6);
					b.putString("message", message6);
					m.what=2;
					m.setData(b);
					responsibilityProcedureHandler.sendMessage(m);
				}
			}catch(Exception e)
			{
				Message m=new Message();
				Bundle b=new Bundle();
				b.putString("message", "网络连接异常");
				m.what=3;
				m.setData(b);
				responsibilityProcedureHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Assigned in the constructor below, so it exists before onCreate runs.
	 */
	private Runnable BeforeInKilnDefectResponsibilityProcedureRunnable;

	/**
	 * Builds the Runnable that loads the responsibility procedures for the barcode and verified
	 * defect with GetDutyProcedureByBarCode. It reads the fields only when it runs, after the
	 * defect number check succeeds.
	 */
	public RecordProductDefectActivity()
	{
		BeforeInKilnDefectResponsibilityProcedureRunnable=new Runnable()
		{

			public void run() {
				try
				{
					client=null;
					client=new WebClient();
					JSONObject js=new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", productBug_userCode);
					js.put("userPassword", password);
					js.put("sessionKey",sessionkey);
					js.put("barcode", barcode);
					js.put("defectid", defectId);
					String result=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetDutyProcedureByBarCode",js.toString(),"application/json");	
					JSONObject j=new JSONObject(result);
					JSONObject jo=(JSONObject)j.opt("d");
					int status=jo.optInt("Status");
					String message=jo.optString("Message");
					if(status==0)
					{
						String result1=jo.optString("Result");
						JSONObject jo1=new JSONObject(result1);
						JSONArray procedureArray=jo1.optJSONArray("TProcedure");

						dutyprocedurelist=null;
						dutyprocedurelist=new ArrayList<ResponsibilityProcedure>();
						ResponsibilityProcedure r=new ResponsibilityProcedure();
						r.setDutyProcedureId(0);
						r.setDutyProcedureCode("");
						r.setDutyProcedureName("请选择责任工序");
						r.setModelType(-99);
						r.setProductionDataId(0);
						dutyprocedurelist.add(r);
						// The loop condition also guards a missing TProcedure array, leaving only
						// the placeholder; procedurevalid is set true either way.
						for(int i=0;procedureArray!=null&&i<procedureArray.length();i++)
						{
							JSONObject jobj=(JSONObject)procedureArray.opt(i);
							ResponsibilityProcedure rp=new ResponsibilityProcedure();
							double dutyprocedureId=jobj.optDouble("DUTYPROCEDUREID");
							rp.setDutyProcedureId(dutyprocedureId);
							String dutyProcedureCode=jobj.optString("DUTYPROCEDURECODE");
							rp.setDutyProcedureCode(dutyProcedureCode);
							String dutyProcedureName=jobj.optString("DUTYPROCEDURENAME");
							rp.setDutyProcedureName(dutyProcedureName);

							int modelType=(int)jobj.optDouble("MODELTYPE");
							int productionDataId=(int)jobj.optDouble("PRODUCTIONDATAID");
							rp.setProductionDataId(productionDataId);
							rp.setModelType(modelType);
							rp.setClassSettingId((int)jobj.optDouble("CLASSESSETTINGID"));
							rp.setUserId((int)jobj.optDouble("USERID"));
							rp.setUserCode(jobj.optString("USERCODE"));
							rp.setUserName(jobj.optString("USERNAME"));
							dutyprocedurelist.add(rp);
						}
						procedurevalid=true;

						// Fines here come from the TDataDictionary array, keyed DICTIONARYID and
						// DICTIONARYVALUE rather than the GetAllDefectFine keys.
						JSONArray finesArray=jo1.optJSONArray("TDataDictionary");
						if(finesArray!=null&&finesArray.length()>0)
						{
							defectFinesList=null;
							defectFinesList=new ArrayList<DefectFines>();
							DefectFines df1=new DefectFines();
							df1.setDefectFinesId(0);
							df1.setDefectFinesName("请选择缺陷扣罚");
							defectFinesList.add(df1);
							for(int i=0;i<finesArray.length();i++)
							{
								JSONObject j5=finesArray.optJSONObject(i);
								double dictionaryId=j5.optDouble("DICTIONARYID");
								String dictionaryValue=j5.optString("DICTIONARYVALUE");
								DefectFines df=new DefectFines();
								df.setDefectFinesId((int)dictionaryId);
								df.setDefectFinesName(dictionaryValue);
								defectFinesList.add(df);
							}
						}

						Message m=new Message();
						m.what=1;
						Bundle b6=new Bundle();
						// Fines are added to the bundle only when some came back, so
						// responsibilityProcedureHandler reads null and keeps its current fine
						// spinner.
						if(finesArray!=null&&finesArray.length()>0)
						{
							b6.putSerializable("defectFinesList", (Serializable)defectFinesList);
						}
						m.setData(b6);
						responsibilityProcedureHandler.sendMessage(m);
					}else
					{
						Message m=new Message();
						Bundle b=new Bundle();
						b.putInt("status", status);
						b.putString("message", message);
						m.what=2;
						m.setData(b);
						responsibilityProcedureHandler.sendMessage(m);
					}
				}catch(Exception e)
				{
					Message m=new Message();
					Bundle b=new Bundle();
					b.putString("message", "网络连接异常");
					m.what=3;
					m.setData(b);
					responsibilityProcedureHandler.sendMessage(m);
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read order matters: the views must exist before the extras are applied, since the mode
		// branches below change visibility and enable state.
		setContentView(R.layout.activity_product_bug);
		imagepathList = new ArrayList<ImagePath>();
		mContext = this;
		// Server address, port and login values saved under the "user" preferences; missing keys
		// fall back to empty strings.
		preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);

		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		productBug_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		initView();
		productBugLocalList = new ArrayList<ProductDefectInfo>();
		title.setText("记录缺陷");
		// Stays disabled until a duty person list arrives and a handler enables it.
		btnselectWorker.setEnabled(false);
		// Created here because the lookups clear and refill worktypeList in place.
		worktypeList = new ArrayList<WorkType>();

		Bundle bugBundle = this.getIntent().getExtras();

		if (bugBundle != null) {

			// 判断是新增还是修改

			operationFlag = bugBundle.getString("operationFlag");
			// 拿到原始的bug对象
			defectNo = (DefectNo) bugBundle.getSerializable("defectNo");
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

			modeltype = bugBundle.getInt("modeltype");// -2 没有责任环节和责任验收员
														// 0：可以缺陷条码而已 -1
														// 无条码也可编码缺陷。

			if (modeltype == 0 || modeltype == -2) {
				worknoauto.setEnabled(false);
			}

			// Add mode with modeltype 0 or -2 first loads the fine list; the defect number and
			// location are then checked as the user types them.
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

			// Add mode with modeltype -1 hides the defect number, name and location rows and the
			// add and send buttons, shows the special-defect, deduction and check-collect
			// controls, sets procedureflag 1 so a typed work number is allowed, and loads
			// procedures, fines and deductions in one lookup.
			if (modeltype == -1 && operationFlag.equals("add")) {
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

				// 获取缺陷责任环节和责任验收员
				thread = null;
				thread = new HandlerThread("responsibilityProcedureThread",
						Thread.NORM_PRIORITY);
				thread.start();
				mHandler = null;
				mHandler = new Handler(thread.getLooper());
				mHandler.post(responsibilityProcedureRunnable);

			}

			// Both modify branches copy the list without the edited entry into
			// productBugLocalList, keep the edited entry in defectInfo, add its photos to
			// imagepathList, and reload its procedures, job types and duty persons through
			// UpdateRunnable.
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
						// The saved photo list must be non-null, since addAll is called on it
						// directly.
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

		// Listeners are attached after the mode setup, so views hidden above still get their
		// listeners.
		AllListeners();
	
		// 首件检验 只记录缺陷 不记录工序
		if (nodeType == 1) {
			// Node type 1 records only the defect: the procedure, work number, job type, duty
			// person and fine rows are hidden.
			procedureLay.setVisibility(View.GONE);
			worknoLay.setVisibility(View.GONE);
			worktypeLay.setVisibility(View.GONE);
			workerLay.setVisibility(View.GONE);
			defectFinesLay.setVisibility(View.GONE);
		} 

	}

	/**
	 * Looks up every view the listeners and handlers use; it must run before any field access to
	 * these views.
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

		// The image grid is centered at its content size and stays hidden, with its caption (llBugImg),
		// until something makes it visible.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		gridView = (ImageGridView) findViewById(R.id.bugimg);
		gridView.setLayoutParams(lp);
		gridView.setVisibility(View.GONE);
		// The caption row of the photo grid is hidden with the grid.
		findViewById(R.id.llBugImg).setVisibility(View.GONE);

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

	/**
	 * Attaches every input, spinner and button listener; most of them start a lookup on a new
	 * HandlerThread or validate the collected fields and return a result.
	 */
	private void AllListeners(){
		
		// Pressing Go in the work number field looks up the typed work number and loads its job
		// types and duty persons through dutyWorkTypeRunnable.
		worknoauto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_GO){
					w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
					// Both flags are set so the job type selections made after this lookup start
					// duty person lookups again.
					worknoflag = true;
					worktypeflag = true;
					if(worknoflag){
						ProcessDialogUtils.showProcessDialog(RecordProductDefectActivity.this);
						workno = worknoauto.getText().toString();
						if(TextUtils.isEmpty(workno)){
							ProcessDialogUtils.closeProgressDilog();
							CustomToast.showToast(getApplicationContext(), "工号不能为空", 2000);
							
						}else if(modeltype != -1 && modeltype != 0 && modeltype != -2){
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
				// Returning true consumes the Go action, so the editor does not also run its
				// default handling.
				return true;
			}
		});
		
		worknoauto.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				userUpper = worknoauto.getText().toString();
				for (int i = 0; i < userUpper.length(); i++) {
					// Posts one upper-case pass per lowercase ASCII letter found: "ab1" posts
					// UpperCase twice, and each pass writes "AB1".
					if(userUpper.charAt(i)+0 >= 'a' && userUpper.charAt(i)+0 <= 'z'){
						upperH.postDelayed(UpperCase, 300);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		// Saves changes to the edited entry. It checks the defect fields (outside modeltype -1),
		// the procedure, work number, job type, duty persons and fine, builds a new
		// ProductDefectInfo, puts it at position, and returns the list with result 101.
		modifyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// Defect number, name and location are checked only outside modeltype -1, where
				// those rows are hidden.
				if(modeltype != -1){
					if (TextUtils.isEmpty(bugno.getText().toString())) {
						CustomToast.showToast(getApplicationContext(), "缺陷号不能为空",
								2000);
						return;
					} else if (TextUtils.isEmpty(bugname.getText().toString())) {
						CustomToast.showToast(getApplicationContext(), "缺陷名称不能为空",
								2000);
						return;
					} else if (TextUtils.isEmpty(bugloc.getText().toString())) {
						CustomToast.showToast(getApplicationContext(), "缺陷位置不能为空",
								2000);
						return;
					} else if(!defectlocationvalid){
						CustomToast.showToast(getApplicationContext(), "请先验证缺陷位置", 2000);
						return;
					}
				}
				if(bugProcedure.getSelectedItem() != null){
					ResponsibilityProcedure rp = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
					// In modes 0 and -2 the placeholder procedure is refused; in any mode a real
					// procedure needs procedurevalid.
					if( (modeltype == 0 || modeltype == -2) && rp.getDutyProcedureName().equals("请选择责任工序")){
						CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
						return;
					}else if(rp.getDutyProcedureId() > 0){
						if(!procedurevalid){
							CustomToast.showToast(getApplicationContext(), "请验证责任工序", 2000);
							return;
						}
					}
				}else{
					if( (modeltype == 0 || modeltype == -2) ){
						CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
						return;
					}
				}
				if(TextUtils.isEmpty(worknoauto.getText().toString())){
					CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 2000);
				}else if(worktype.getSelectedItem() == null){
					CustomToast.showToast(getApplicationContext(), "责任工种不能为空", 2000);
				}else if(!TextUtils.isEmpty(worknoauto.getText().toString()) && !worknovalid){
					// A typed work number must have passed a lookup before it can be saved.
					CustomToast.showToast(getApplicationContext(), "请先验证责任工号", 2000);
				}else{
					
					if(worktype.getSelectedItem() != null){
						WorkType workType = (WorkType) worktype.getSelectedItem();
						if(workType.getJobsName().equals("请选择工种")){
							CustomToast.showToast(getApplicationContext(), "工种不能为空", 2000);
							return;
						}else{
							if(!worktypevalid){
								CustomToast.showToast(getApplicationContext(), "请先验证工种", 2000);
								return;
							}
						}
					}
					
					if(TextUtils.isEmpty(workername.getText().toString())){
						CustomToast.showToast(getApplicationContext(), "责任人不能为空", 2000);
					}else if(!dutyPersonValid){
						CustomToast.showToast(getApplicationContext(), "请先验证责任人", 2000);
					
					}else{
						
						if(defectfinespinner.getSelectedItem()!=null){
							
							DefectFines df = (DefectFines) defectfinespinner.getSelectedItem();	
							
							// A chosen fine, other than the placeholder, needs defectFinesValid;
							// the placeholder is saved as null below.
							if(!df.getDefectFinesName().equals("请选择缺陷扣罚") && !defectFinesValid){
								CustomToast.showToast(getApplicationContext(), "请先验证缺陷扣罚", 2000);
								return;
							}
						}
						
						ProductDefectInfo p = new ProductDefectInfo();
						Intent resultIntent = new Intent();
						
						if(modeltype == -1 && defectDeductionSpinner.getSelectedItem() != null){
							
							DefectDeduction dd = (DefectDeduction) defectDeductionSpinner.getSelectedItem();
							
							if(dd.getDefectDeductionNum().equals("请选择缺陷扣除数")){
								
								dd = null;  //设置缺陷扣除数为null，将其置空
								
							}
							p.setDefectDeduction(dd);
							
							p.setSpecialDefectFlag(IsSpecialDefect);
						}
						// The delete flag is carried over from the entry being edited.
						p.setDeleteFlag(defectInfo.getDeleteFlag());   //设置删除标志
						p.setDefectNo(defectNo);  //设置 缺陷号 对象
						p.setDefectLocation(dl);   //设置 缺陷位置 对象
						if(defectfinespinner.getSelectedItem() != null){
							DefectFines df = (DefectFines) defectfinespinner.getSelectedItem();
							if(df.getDefectFinesName().equals("请选择缺陷扣罚")){
								df = null;
							}
							p.setDefectFines(df);
						}
						if(modeltype == -1 && defectDeductionSpinner.getSelectedItem() != null){
							DefectDeduction dd = (DefectDeduction) defectDeductionSpinner.getSelectedItem();
							if(dd.getDefectDeductionNum().equals("请选择缺陷扣除数")){
								dd = null;  //设置缺陷扣除数为null，将其置空
							}
							p.setDefectDeduction(dd);  //设置缺陷扣除数
							p.setSpecialDefectFlag(IsSpecialDefect);
						}
						if(bugProcedure.getSelectedItem() != null){
							w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
							p.setResponsibilityProcedure(w); //设置责任工序对象
						}
						p.setWorkno(w1);   //设置工号对象
						// Drops the add-photo tile, whose path contains add.jpg, so only real
						// photos are saved with the entry.
						for (ImagePath s : imagepathList) {
							if(s.getLocalPath().contains("add.jpg")){
								imagepathList.remove(s);
							}
						}
						for (ImagePath s : imagepathList) {
							
							if(s.getLocalPath().contains("add.jpg")){
								imagepathList.remove(s);
							}
						}
						System.gc();
						System.runFinalization();
						p.setDefectImgPath(imagepathList);   //设置缺陷图片集合
						p.setWorkType(w2);   //设置 工种 对象
						p.setDutyPersonList(checkedDutyPersonList);   //设置责任人 集合
						p.setDefectflag(IsBugProduct);
						// Replaces the edited entry in place and returns the whole list with
						// result code 101.
						productDefectList.set(position,p);
						Bundle bundle = new Bundle();
						bundle.putSerializable("productBugList", (Serializable)productDefectList);
						resultIntent.putExtras(bundle);
						setResult(101,resultIntent);
						finish();
					}
				}
			}

			
		});
		backbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				RecordProductDefectActivity.this.finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				RecordProductDefectActivity.this.finish();
			}
		});
		// Tapping the add tile opens the photo source dialog; tapping a photo opens it enlarged
		// through ViewUtil.EnlargeImage.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImagePath imgPath = imagepathList.get(position);
				if(imgPath.getFlag().equals("add")){
				photodialog = new PhotoSelectDialog(RecordProductDefectActivity.this,
						R.style.MyDialog);
				photodialog.setDialog(R.layout.photoselect);
				photodialog.showDialog();
				photodialog.cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						photodialog.dismiss();
					}
				});
				photodialog.picture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Gallery pick; onActivityResult reads the chosen file path for request
						// 100.
						Intent i = new Intent(Intent.ACTION_PICK);
						i.setType("image/*");
						startActivityForResult(i, 100);
					}
				});
				photodialog.takephoto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent openCameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The capture goes into a new randomly named .jpg under a folder below
						// CommonUtil.getRootFilePath(), created when missing.
						String pPath = CommonUtil.getRootFilePath();

						String fileDir = pPath + "/" + "fanjiajuPicture" + "/";
						File file = new File(fileDir);
						if (!file.exists()) {
							file.mkdir();
						}
						String fileName = Constants.getRandomFilename()
								+ ".jpg";
						imageFile = new File(fileDir, fileName);
						Uri imageUri = Uri.fromFile(imageFile);
						if (android.os.Build.VERSION.SDK_INT >= 24) {
							imageUri = FileProvider.getUriForFile(RecordProductDefectActivity.this,
									getPackageName() + ".fileprovider", imageFile);
							openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						}


						// 指定存储路径，这样就可以保存原图了
						openCameraIntent
								.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(openCameraIntent, 101);

					}
				});
				}else{
					//点击图片放大查看
					String imagepath = imagepathList.get(position).getLocalPath();
					
					ViewUtil.EnlargeImage(imagepath,position,null,RecordProductDefectActivity.this);
				}
			}
		});
		// Leaving the defect number field starts its server check with the current text.
		bugno.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(!arg1){
					ProcessDialogUtils.showProcessDialog(RecordProductDefectActivity.this);
					defectno = bugno.getText().toString();
					// Quits the previous worker, if any, after its queued work finishes before
					// starting a new thread for this check.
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
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// A newline in the text starts the same check with the newline removed from the
				// number that is sent.
				if(bugno.getText().toString().contains("\n")){
					defectno = bugno.getText().toString().replaceAll("\\n", "");
					ProcessDialogUtils.showProcessDialog(RecordProductDefectActivity.this);
					thread = null;
					thread = new HandlerThread("bugnoThread",5);
					thread.start();
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					mHandler.post(bugnoRunnable);
				}
			}
		});
		bugloc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_GO){
					defectLocation = bugloc.getText().toString();
					// An empty location is ignored, and no lookup starts.
					if(!TextUtils.isEmpty(defectLocation)){
						ProcessDialogUtils.showProcessDialog(RecordProductDefectActivity.this);
						thread = null;
						thread = new HandlerThread("buglocationThread",5);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugLocationRunnable);
					}
				}
				// Returning false lets the editor also run its default Go handling.
				return false;
			}
		});
		specialDefectImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the special-defect flag and swaps the checkbox image to match.
				if(IsSpecialDefect){
					IsSpecialDefect = false;
					v.setBackgroundResource(R.drawable.check);
				}else{
					IsSpecialDefect = true;
					v.setBackgroundResource(R.drawable.check_pressed);
				}
			}
		});
		bugProductCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only one scrap defect is allowed. In add mode every entry in productDefectList
				// is checked; in modify mode productBugLocalList is checked, since it leaves out
				// the entry being edited.
				if(operationFlag.equals("add")){
					if(!IsBugProduct){
						for (ProductDefectInfo p : productDefectList) {
							if(p.isDefectflag()){
								CustomToast.showToast(getApplicationContext(), "缺陷产品只能有一个废品", 2000);
								return;
							}
						}
						IsBugProduct = true;
						arg0.setBackgroundResource(R.drawable.check_pressed);
					}else{
						IsBugProduct = false;
						arg0.setBackgroundResource(R.drawable.check);
					}
				}else if(operationFlag.equals("modify")){
					
					if(!IsBugProduct){
						for (ProductDefectInfo p : productBugLocalList) {
							if(p.isDefectflag()){
								CustomToast.showToast(getApplicationContext(), "缺陷产品只能有一个废品", 2000);
								return;
							}
						}
						IsBugProduct = true;
						arg0.setBackgroundResource(R.drawable.check_pressed);
					}else{
						IsBugProduct = false;
						arg0.setBackgroundResource(R.drawable.check);
					}
				}
			}
		});
		btnselectWorker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				showMultiChoiceWindow();
			}
		});
		defectfinespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (arg0 != null) {
					// Keeps defectFine in step with the fine spinner.
					defectFine = (DefectFines) arg0.getItemAtPosition(arg2);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// A real procedure locks the work number field, looks up compareJobsId, and starts
		// responsibilityWorkNoRunnable. Under modeltype -1 the placeholder unlocks the field for
		// typing and clears the work number, job types and duty persons; in other modes the
		// placeholder clears them and keeps the field locked.
		bugProcedure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				if (arg0 != null) {
					
					// Skipped on the first callback, which the spinner fires after its adapter is
					// set.
					if (flag) {
						
						w = (ResponsibilityProcedure) arg0.getItemAtPosition(arg2);
						ProcessDialogUtils.showProcessDialog(RecordProductDefectActivity.this);
						if(modeltype == -1){
							if(w.getDutyProcedureName().equals("请选择责任工序")){
								
								// procedureflag 1 makes the worktype listener use
								// defectDutyPersonRunnable and lets the Go action look up a typed
								// work number.
								procedureflag = 1;
								
								ProcessDialogUtils.closeProgressDilog();
								worknoauto.setEnabled(true);
								worknoauto.setText("");
								workername.setText("");
								if(worktypeList != null && worktypeList.size() > 0){
									worktypeList.clear();
									if(worktypeAdapter != null){
										worktypeAdapter.notifyDataSetChanged();
									}
								}
								if(dutyPersonList != null){
									dutyPersonList.clear();
									if(mMultiChoicePopWindow != null && mMultiChoicePopWindow.mMultiChoicAdapter != null){
										mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
									}
								}
								ProcessDialogUtils.closeProgressDilog();
								
							}else{
								worknoauto.setEnabled(false);
								procedureflag = 2;
								ProcedureId = (int)w.getDutyProcedureId();
								
								if(procedureJobsList != null && procedureJobsList.size() > 0){
									
									// compareJobsId is the job id paired with this procedure;
									// responsibilityWorkNoRunnable uses it to preselect the job
									// type.
									compareJobsId = CommonUtil.getJobsIdByProcedureId(ProcedureId, procedureJobsList);

								}
								thread = null;
								thread = new HandlerThread("responsibilityWorknoThread",5);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								mHandler.post(responsibilityWorkNoRunnable);
								
							}
						}else{

							worknoauto.setEnabled(false);
							if(w.getDutyProcedureName().equals("请选择责任工序")){
								worknoauto.setText("");
								workername.setText("");
								if(worktypeList != null && worktypeList.size() > 0){
									worktypeList.clear();
									if(worktypeAdapter != null){
										worktypeAdapter.notifyDataSetChanged();
									}
								}
								if(dutyPersonList != null){
									dutyPersonList.clear();
									if(mMultiChoicePopWindow != null && mMultiChoicePopWindow.mMultiChoicAdapter != null){
										mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
									}
								}
								ProcessDialogUtils.closeProgressDilog();
							}else{
								procedureflag = 2;
								procedureProductionDataId = w.getProductionDataId();
								ProcedureId = (int)w.getDutyProcedureId();
								if(procedureJobsList != null && procedureJobsList.size() > 0){
									
									compareJobsId = CommonUtil.getJobsIdByProcedureId(ProcedureId, procedureJobsList);

								}
								thread = null;
								thread = new HandlerThread("responsibilityWorknoThread",5);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								mHandler.post(responsibilityWorkNoRunnable);
							}
						}
						
					}
					// Runs on every callback, including the first, so w and procedureflag always
					// match the current selection.
					w = (ResponsibilityProcedure) arg0.getItemAtPosition(arg2);
					if(modeltype == -1){
						if(w.getDutyProcedureName().equals("请选择责任工序")){
							procedureflag = 1;
						}else{
							procedureflag = 2;
						}
					}else{
						procedureflag = 2;
					}
					
					flag = true;
			
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});

		// A job type chosen by the user loads its duty persons: procedureflag 1 uses the typed
		// work number's user, procedureflag 2 the selected procedure's class setting. Selections
		// made by handlers are skipped through worktypeflag.
		worktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				if (arg0 != null) {
					
					if(worktypeflag){
						ProcessDialogUtils.showProcessDialog(RecordProductDefectActivity.this);
						w2 = (WorkType) arg0.getItemAtPosition(arg2);
							
								jobsId = w2.getJobsID();


								if(modeltype == -1 || modeltype == 0 || modeltype == -2){
									if(procedureflag == 1){
										thread = null;
										thread = new HandlerThread("defectDutyPersonThread",5);
										thread.start();
										mHandler = new Handler(thread.getLooper());
										mHandler.post(defectDutyPersonRunnable);
										
									}
									
									if(procedureflag == 2){
										thread = null;
										thread = new HandlerThread("dutyPersonThread",5);
										thread.start();
										mHandler = new Handler(thread.getLooper());
										mHandler.post(dutyPersonRunnable);
									}
								}
							
					}
					// Set back to true after each callback, so only the one selection following a
					// handler's reset is skipped.
					worktypeflag = true;
				}
			}


			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// Adds the current defect to the top of the list and clears the form for another entry
		// without closing the screen. It checks the defect fields, then the procedure, work
		// number, job type and duty persons unless nodeType is 1, and requires a real fine.
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
						if (TextUtils.isEmpty(bugno.getText().toString())) {
							CustomToast.showToast(getApplicationContext(), "缺陷号不能为空",
									2000);
						} else if (TextUtils.isEmpty(bugname.getText().toString())) {
							CustomToast.showToast(getApplicationContext(), "缺陷名称不能为空",
									2000);
						}else if (TextUtils.isEmpty(bugloc.getText().toString())) {
							CustomToast.showToast(getApplicationContext(), "缺陷位置不能为空",
									2000);
						} else if(!defectlocationvalid){
							CustomToast.showToast(getApplicationContext(), "请先验证缺陷位置", 2000);
						}else{
						
						ProductDefectInfo p = new ProductDefectInfo();
					
						// Node type 1 skips every responsibility check.
						if(nodeType != 1){
							if(bugProcedure.getSelectedItem() != null){
								w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
								if( (modeltype == 0 || modeltype == -2) && w.getDutyProcedureName().equals("请选择责任工序")){
									
									CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
									return;
								}else{
									p.setResponsibilityProcedure(w); //设置责任工序对象
								}
							}else{
								if( (modeltype == 0 || modeltype == -2) ){
									CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
									return;
								}
							}
							if(TextUtils.isEmpty(worknoauto.getText().toString())){
								CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 2000);
								return;
							}else if(worktype.getSelectedItem() == null){
								CustomToast.showToast(getApplicationContext(), "责任工种不能为空", 2000);
								return;
								
							}else{
								if(worktype.getSelectedItem() != null){
									WorkType workType = (WorkType) worktype.getSelectedItem();
									if(workType.getJobsName().equals("请选择工种")){
										CustomToast.showToast(getApplicationContext(), "工种不能为空", 2000);
										return;
									}
								}
								if(TextUtils.isEmpty(workername.getText().toString())){
									CustomToast.showToast(getApplicationContext(), "责任人不能为空", 2000);
									return;
								}
							
							}
						
						}
						// Focus returns to the defect number, ready for the next entry.
						bugno.setFocusable(true);
						bugno.requestFocus();	
						if(defectfinespinner.getSelectedItem()!=null){
							defectFine = (DefectFines) defectfinespinner.getSelectedItem();	
							if(!defectFine.getDefectFinesName().equals("请选择缺陷扣罚")){
								p.setDefectFines(defectFine);  //设置 缺陷扣罚 对象
								p.setDefectNo(defectNo);   //设置 缺陷号 对象
								p.setDefectLocation(dl);    //设置 缺陷位置 对象
								
								p.setWorkno(w1);   //设置 工号 对象
								p.setWorkType(w2);   //设置 工种 对象
								p.setDutyPersonList(checkedDutyPersonList);   //设置 责任人 集合
								p.setDefectflag(IsBugProduct);        //设置为true的时候 为 废品
								for (ImagePath s : imagepathList) {
									if(s.getLocalPath().contains("add.jpg")){
										imagepathList.remove(s);
									}
								}
								
								p.setDefectImgPath(imagepathList);   //设置 缺陷图片集合
								// The new entry goes to index 0, and the inputs are cleared below
								// for the next one.
								productDefectList.add(0,p);   //存储到缺陷列表中
								bugno.setText("");
								bugname.setText("");
								bugloc.setText("");
								worknoauto.setText("");
								imagepathList = null;
								imagepathList = new ArrayList<ImagePath>();
								// Starts a fresh photo list containing only the add tile.
								copyToSD(RecordProductDefectActivity.this);
								// The procedure, job type and duty person lists are emptied in
								// place so their spinners and picker show nothing until new
								// lookups fill them.
								if(bugProcedure.getSelectedItem() != null){
									dutyprocedurelist.clear();
									dutySpinnerAdapter.notifyDataSetChanged();
								}
								if(worktype.getSelectedItem() != null){
									worktypeList.clear();
									worktypeAdapter.notifyDataSetChanged();
								}
								
								if(dutyPersonList != null){
									dutyPersonList.clear();
									mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
								}
								workername.setText("");
								IsBugProduct = false;
								bugProductCheck.setBackgroundResource(R.drawable.check);
								
							}else{
								CustomToast.showToast(getApplicationContext(), "请选择缺陷扣罚", 2000);
							}
						}else{
							CustomToast.showToast(getApplicationContext(), "请选择缺陷扣罚", 2000);
						}
					
				}
				
			}
		});
		
		// Saves a modeltype -1 entry and closes. It needs a real fine and, unless nodeType is 1,
		// the procedure, work number, job type and duty persons, plus a chosen deduction; a
		// duplicate of an existing entry is refused through
		// CommonUtil.compareCheckCollectDefectInfoList.
		checkCollectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						
						Intent resultIntent = new Intent();
						ProductDefectInfo p = new ProductDefectInfo();
						// Marked "local" as its delete flag; the modify button carries an existing
						// entry's flag forward instead.
						p.setDeleteFlag("local");   //设置删除标志
						p.setDefectNo(defectNo);  //设置 缺陷号 对象
						p.setDefectLocation(dl);   //设置 缺陷位置 对象
						if(defectfinespinner.getSelectedItem() != null){
							DefectFines df = (DefectFines) defectfinespinner.getSelectedItem();
							if(!df.getDefectFinesName().equals("请选择缺陷扣罚")){
								p.setDefectFines(df);  //设置缺陷扣罚
								if(bugProcedure.getSelectedItem() != null){
									w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
									if( (modeltype == 0 || modeltype == -2) && w.getDutyProcedureName().equals("请选择责任工序")){
										
										CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
										return;
									}else{
										p.setResponsibilityProcedure(w); //设置责任工序对象
									}
								}else{
									if( (modeltype == 0 || modeltype == -2) ){
										
										CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
										return;
									}
								}
								
								
								p.setWorkno(w1);   //设置工号对象
								
								for (ImagePath s : imagepathList) {
									if(s.getLocalPath().contains("add.jpg")){
										imagepathList.remove(s);
									}
								}
								
							
								if(nodeType != 1){
									if(TextUtils.isEmpty(worknoauto.getText().toString())){
										CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 2000);
										return;
									}else if(worktype.getSelectedItem() == null){
										CustomToast.showToast(getApplicationContext(), "责任工种不能为空", 2000);
										return;
									}else{
										if(worktype.getSelectedItem() != null){
											w2 = (WorkType) worktype.getSelectedItem();
											if(w2.getJobsName().equals("请选择工种")){
												CustomToast.showToast(getApplicationContext(), "工种不能为空", 2000);
												return;
											}
										}
										if(TextUtils.isEmpty(workername.getText().toString())){
											CustomToast.showToast(getApplicationContext(), "责任人不能为空", 2000);
											return;
										}
									
									}
								}
								
								// Frees the grid's cached bitmaps before the screen closes.
								if(adapter != null && adapter.bitmapCache.size() > 0){
									ViewUtil.FreeBitmap(adapter.bitmapCache);
								}
								
								// modeltype -1 also needs a deduction other than the placeholder.
								if(modeltype == -1){
									if(defectDeductionSpinner.getSelectedItem() != null){
										
										DefectDeduction dd = (DefectDeduction) defectDeductionSpinner.getSelectedItem();
										if(dd.getDefectDeductionNum().equals("请选择缺陷扣除数")){
											
											CustomToast.showToast(getApplicationContext(), "请选择缺陷扣除数", 2000);
											return;
										}else{
											p.setDefectDeduction(dd);  //设置缺陷扣除数
										}
									}
									p.setSpecialDefectFlag(IsSpecialDefect);
								}
								p.setDefectImgPath(imagepathList);   //设置缺陷图片集
								p.setWorkType(w2);   //设置工种
								p.setEditFlag("add");
								p.setDutyPersonList(checkedDutyPersonList);
								p.setDefectflag(IsBugProduct);
								if(productDefectList != null && productDefectList.size() > 0){
									// A repeated entry shows a dialog and calls
									// CommonUtil.setDefault(2, ...) instead of saving.
									boolean isRepeat = CommonUtil.compareCheckCollectDefectInfoList(productDefectList, p);
									if(isRepeat){
										CommonUtil.showRepeatDialog("产品缺陷信息重复，请重新输入", RecordProductDefectActivity.this);
										CommonUtil.setDefault(2, RecordProductDefectActivity.this.getApplicationContext());
										return;
									}
								}
								
								// The new entry goes to index 0 before the list is returned with
								// result 101.
								productDefectList.add(0,p);  //将缺陷对象存到 集合中
								
								
								Bundle bundle = new Bundle();
								bundle.putSerializable("productBugList", (Serializable)productDefectList);
								resultIntent.putExtras(bundle);
								setResult(101,resultIntent);
								finish();
								
							}else{
								CustomToast.showToast(getApplicationContext(), "请选择缺陷扣罚", 2000);
							}
						}else{
							CustomToast.showToast(getApplicationContext(), "请选择缺陷扣罚", 2000);
						}
			}
		});

		// Saves a new entry and closes. Outside modeltype -1 the defect number and location must
		// be filled and verified; a real fine is required, along with a deduction for modeltype -1
		// and, unless nodeType is 1, the procedure, work number, job type and duty persons.
		// Duplicates are refused through CommonUtil.compareProductDefectInfoList.
		sendbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Outside modeltype -1 the defect number must also have passed its server check,
				// which the add button does not test.
				if(modeltype != -1){
					if (TextUtils.isEmpty(bugno.getText().toString())) {
						CustomToast.showToast(getApplicationContext(), "缺陷号不能为空",
								2000);
					
						return;
					} else if (TextUtils.isEmpty(bugname.getText().toString())) {
						CustomToast.showToast(getApplicationContext(), "缺陷名称不能为空",
								2000);
						
						return;
					}else if (TextUtils.isEmpty(bugloc.getText().toString())) {
						CustomToast.showToast(getApplicationContext(), "缺陷位置不能为空",
								2000);
						
						return;
					} else if(!defectlocationvalid){
						CustomToast.showToast(getApplicationContext(), "请先验证缺陷位置", 2000);
						return;
					}else if(!defectnovalid){
						CustomToast.showToast(getApplicationContext(), "请先验证缺陷号",2000);
						return;
					}
				}
			
				Intent resultIntent = new Intent();
				ProductDefectInfo p = new ProductDefectInfo();
				p.setDefectNo(defectNo);  //设置 缺陷号 对象
				p.setDefectLocation(dl);   //设置 缺陷位置 对象
				if(defectfinespinner.getSelectedItem() != null){
					DefectFines df = (DefectFines) defectfinespinner.getSelectedItem();
					if(!df.getDefectFinesName().equals("请选择缺陷扣罚")){
						p.setDefectFines(df);  //设置缺陷扣罚
						if(modeltype == -1){
							if(defectDeductionSpinner.getSelectedItem() != null){
								
								DefectDeduction dd = (DefectDeduction) defectDeductionSpinner.getSelectedItem();
								if(dd.getDefectDeductionNum().equals("请选择缺陷扣除数")){
									
									CustomToast.showToast(getApplicationContext(), "请选择缺陷扣除数", 2000);
									return;
								}else{
									p.setDefectDeduction(dd);  //设置缺陷扣除数
								}
							}
							p.setSpecialDefectFlag(IsSpecialDefect);
						}
						
						for (ImagePath s : imagepathList) {
							if(s.getLocalPath().contains("add.jpg")){
								imagepathList.remove(s);
							}
						}
						if(nodeType != 1){
							if(bugProcedure.getSelectedItem() != null){
								w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
								if( (modeltype == 0 || modeltype == -2) && w.getDutyProcedureName().equals("请选择责任工序")){
									
									CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
									return;
								}else{
									p.setResponsibilityProcedure(w); //设置责任工序对象
								}
							}else{
								if( (modeltype == 0 || modeltype == -2) ){
									
									CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
									return;
								}
							}
							if(TextUtils.isEmpty(worknoauto.getText().toString())){
								CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 2000);
								return;
							}else if(worktype.getSelectedItem() == null){
								CustomToast.showToast(getApplicationContext(), "责任工种不能为空", 2000);
								return;
							}else{
								p.setWorkno(w1);   //设置工号对象
								if(worktype.getSelectedItem() != null){
									w2 = (WorkType) worktype.getSelectedItem();
									if(w2.getJobsName().equals("请选择工种")){
										CustomToast.showToast(getApplicationContext(), "工种不能为空", 2000);
										return;
									}
								}
								if(TextUtils.isEmpty(workername.getText().toString())){
									CustomToast.showToast(getApplicationContext(), "责任人不能为空", 2000);
									return;
								}
							
							}
						}
						if(adapter != null && adapter.bitmapCache.size() > 0){
							ViewUtil.FreeBitmap(adapter.bitmapCache);
						}
						p.setDefectImgPath(imagepathList);   //设置缺陷图片集
						p.setWorkType(w2);   //设置工种
						p.setDutyPersonList(checkedDutyPersonList);
						p.setDefectflag(IsBugProduct);
						p.setEditFlag("add");
						
						// An empty list skips the duplicate check.
						if(productDefectList != null && productDefectList.size() > 0){
							boolean isRepeat = CommonUtil.compareProductDefectInfoList(productDefectList, p);
							if(isRepeat){
								CommonUtil.showRepeatDialog("产品缺陷信息重复，请重新输入", RecordProductDefectActivity.this);
								CommonUtil.setDefault(2, RecordProductDefectActivity.this.getApplicationContext());
								return;
							}
						}
						productDefectList.add(0,p);
						Bundle bundle = new Bundle();
						bundle.putSerializable("productBugList", (Serializable)productDefectList);
						resultIntent.putExtras(bundle);
						setResult(101,resultIntent);
						finish();
						
					}else{
						CustomToast.showToast(getApplicationContext(), "请选择缺陷扣罚", 2000);
					}
				}else{
					CustomToast.showToast(getApplicationContext(), "请选择缺陷扣罚", 2000);
				}
				
			}
		});
	}
	
	//初始化漏检责任人
	public void initPopWindow(boolean[] booleans){
		
		// Rebuilds the missed duty person pop window over missingDefectPersonList. It checks the
		// entries whose staff ids match updateMissedDutyPersonList, and on OK builds
		// missingDefectCheckedDutyPersonList and the "|"-joined names from the checked slots.
		mMultiChoiceDutyPersonPopWindow = null;
		MissedCheckedIndexList = new ArrayList<Integer>();
		if(updateMissedDutyPersonList != null && updateMissedDutyPersonList.size()>0){
			for(int i=0;i<updateMissedDutyPersonList.size();i++){
				for(int j=0;j<missingDefectPersonList.size();j++){
					DutyPerson dp = updateMissedDutyPersonList.get(i);
					int updatestaffId = dp.getStaffId();
					DutyPerson dutyp = missingDefectPersonList.get(j);
					int dutyId = dutyp.getStaffId();
					if(updatestaffId == dutyId){
						MissedCheckedIndexList.add(j);
					}
				}
			}
		}
		//勾选出选中的漏检责任人
		if(MissedCheckedIndexList!=null && MissedCheckedIndexList.size()>0){
			for(int k=0;k<MissedCheckedIndexList.size();k++){
			int position  =	MissedCheckedIndexList.get(k);
				// Marks each matched index in the array the caller passed, so the caller's array
				// holds these states too.
				booleans[position] = true;
			}
		}
		mMultiChoiceDutyPersonPopWindow = new MultiChoicePopWindow(this,mRootView,missingDefectPersonList,booleans);  
		mMultiChoiceDutyPersonPopWindow.setTitle("漏检责任人列表");
		mMultiChoiceDutyPersonPopWindow.setOnOKButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 boolean[] selItems = mMultiChoiceDutyPersonPopWindow.getSelectItem();
				 missingDefectCheckedDutyPersonList = null;
				 missingDefectCheckedDutyPersonList = new ArrayList<DutyPerson>();
				 StringBuffer stringBuffer = new StringBuffer();
		            if (selItems != null && selItems.length > 0) 
		            {
		                int size = selItems.length;
		                for (int i = 0; i < size; i++) 
		                {
		                    if (selItems[i]) 
		                    {
		                    	stringBuffer.append(missingDefectPersonList.get(i).getStaffName());
		                    	stringBuffer.append("|");
		                    	missingDefectCheckedDutyPersonList.add(missingDefectPersonList.get(i));
		                    }
		                }
		                String missingdutyperson = stringBuffer.toString();
				          // With nothing checked the name field keeps its previous text, while the
				          // checked list is left empty.
				          if (missingdutyperson.length() > 0)
				          {
				        	  missingdutyperson = missingdutyperson.substring(0, missingdutyperson.length() - 1);
				        	  missingDefectWorker.setText(missingdutyperson);
				          }
				          return;
		            }
			}
		});
	}
	//初始化Dialog
	public void initDialog(boolean[] booleans)
	{
		// Builds the missed duty person dialog over missingDefectPersonList with the given checked
		// states; its OK listener reads the selected indexes into a local buffer and changes no
		// field.
		mMultiChoiceDutyPersonDialog=null;
		mMultiChoiceDutyPersonDialog=new MultiChoicDialog(this,missingDefectPersonList,booleans);	
		mMultiChoiceDutyPersonDialog.setTitle("漏检责任人列表");
		mMultiChoiceDutyPersonDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() 
		{
		
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
					boolean[] selItems = mMultiChoiceDutyPersonDialog.getSelectItem();
		            StringBuffer stringBuffer = new StringBuffer();
		            if (selItems != null && selItems.length > 0) 
		            {
		                int size = selItems.length;
		                for (int i = 0; i < size; i++) 
		                {
		                    if (selItems[i]) 
		                    {
		                       stringBuffer.append(i).append(" ");
		                    }
		                }
		                return;
		            }
			
		}
		});
	}
	

	//初始化选择责任人
	public void initDutyPersonPopWindow(boolean[] booleans){
		// Rebuilds the duty person pop window over dutyPersonList with the given checked states;
		// its OK listener replaces checkedDutyPersonList and workername with the checked persons.
		mMultiChoicePopWindow = null;
		mMultiChoicePopWindow = new MultiChoicePopWindow(this,mRootView,dutyPersonList,booleans);  
		mMultiChoicePopWindow.setTitle("责任人列表");
		mMultiChoicePopWindow.setOnOKButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean[] selItems = mMultiChoicePopWindow.getSelectItem();
				checkedDutyPersonList = null;
				checkedDutyPersonList = new ArrayList<DutyPerson>();
				 StringBuffer stringBuffer = new StringBuffer();
		            if (selItems != null && selItems.length > 0) 
		            {
		                int size = selItems.length;
		                for (int i = 0; i < size; i++) 
		                {
		                    if (selItems[i]) 
		                    {
		                    	stringBuffer.append(dutyPersonList.get(i).getStaffName());
		                    	stringBuffer.append("|");
		                    	checkedDutyPersonList.add(dutyPersonList.get(i));
		                    }
		                }
		                if(checkedDutyPersonList != null && checkedDutyPersonList.size()>0){
		                String dutyperson = stringBuffer.toString();
				          if (dutyperson.length() > 0)
				          {
				        	  dutyperson = dutyperson.substring(0, dutyperson.length() - 1);
				        	  workername.setText(dutyperson);
				          }
				          return;
						}
		                // With nothing checked the selection becomes null and the name field
		                // blank, so the buttons report the duty person as missing.
		                checkedDutyPersonList = null;
		                workername.setText("");
		                return;
		            }
			}
		});
	}
	//初始化Dialog
	public  void initDutyPersonDialog(boolean[] booleans){
		// Builds the duty person dialog over dutyPersonList. Its OK listener reads the selected
		// indexes into a local buffer and shows the "choose a duty person" toast only when the
		// selection array is null or empty.
		mMultiChoicDialog=null;
		mMultiChoicDialog = new MultiChoicDialog(this,dutyPersonList,booleans);
		mMultiChoicDialog.setTitle("责任人列表");
		mMultiChoicDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean[] selItems = mMultiChoicDialog.getSelectItem();
	            StringBuffer stringBuffer = new StringBuffer();
	            if (selItems != null && selItems.length > 0) 
	            {
	                int size = selItems.length;
	                for (int i = 0; i < size; i++) 
	                {
	                    if (selItems[i]) 
	                    {
	                       stringBuffer.append(i).append(" ");
	                    }
	                }
	                return;
	            }
	            CustomToast.showToast(getApplicationContext(), "请选择责任人", 2000);
			}
		});
	}
	//弹出Dialog
	public void showMultiChoiceWindow() 
	{
		// Opens the duty person pop window; the button that calls this stays disabled until a
		// handler has built the window.
		mMultiChoicePopWindow.show(true);
	}
	
	//复制添加图片的图标到SD卡上
	public void copyToSD(Context ctx){
		// Writes the add drawable to add.jpg in a folder under CommonUtil.getRootFilePath(),
		// appends an "add" tile pointing at it to imagepathList, and attaches a new ImageAdapter
		// to the grid. When real photos are already in the list, the tile is moved to the end and
		// the adapter gets server parameters; with only the tile it gets none.
		InputStream in = null;
		FileOutputStream out = null;
		File f = null;
		try
		{
			String fil = "add"+".jpg";
			String pPath=CommonUtil.getRootFilePath();
			String fileDir = pPath+"/fanjiaju/";
			File file = new File(fileDir);
			if(!file.exists()){
				file.mkdir();
			}
			f = new File(file.getAbsolutePath()  , fil);
			 // An existing add.jpg is reused and overwritten with the drawable's bytes below.
			 if(!f.exists())
			 {
				    try 
				    {
				        f.createNewFile();
				    } catch (IOException e) 
				    {
				    	 e.printStackTrace();
				    }
			  }
			in = ctx.getResources().openRawResource(R.drawable.add); //拿到InputStream
			out = new FileOutputStream(f.getAbsolutePath()); //二进制数据
			// Copies in 8192-byte chunks until read returns no more data.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) 
			{
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (Exception e) 
		{
			 
		} finally  
		{
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			} 
		}
		// f stays null only if building the path threw; the tile is created from its path either
		// way.
		picPath=f.getAbsolutePath();
		picpath=new ImagePath();											//图片+，这样才有地址
		picpath.setLocalPath(picPath);
		picpath.setFlag("add");
		imagepathList.add(picpath);
		// Removing and re-adding the tile keeps it last: [tile, photoA] becomes [photoA, tile].
		if(imagepathList!=null&&imagepathList.size()>1){//添加照片项保持在列表末尾
			
			imagepathList.remove(picpath);
			imagepathList.add(picpath);
		
			RemoteParam param = new RemoteParam();
			param.setServerIp(ServerAddress_ip);
			param.setServerPort(ServerAddress_duankou);
			param.setAccountCode(accountCode);
			param.setUserName(productBug_userCode);
			param.setPassword(password);
			param.setSessionKey(sessionkey);
			adapter = new ImageAdapter(this,param,imagepathList);										
			gridView.setAdapter(adapter);
			picturePath=null;
		 }else{
			adapter=null;
			adapter = new ImageAdapter(this,null,imagepathList);
			gridView.setAdapter(adapter);
		}
		
	}
	
	//重写拦截触碰应用进程中的任何一个事件view
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
	     // On each touch-down CommonUtil.hideKeyboard decides whether to hide the keyboard for the
	     // focused view; the event is then dispatched as usual.
	     switch (ev.getAction()) {
	     case MotionEvent.ACTION_DOWN:
	    	 View view = getCurrentFocus();
				CommonUtil.hideKeyboard(ev, view, RecordProductDefectActivity.this);//调用方法判断是否需要隐藏键盘
	       break;
	     }
	     return super.dispatchTouchEvent(ev);
	  }
	
	//处理选图、拍照和删除图片的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		// Request 100 with RESULT_OK is a gallery pick; the file path is read from the "_data"
		// column of the returned Uri.
		if(requestCode==100&&resultCode==Activity.RESULT_OK&&data!=null){
			
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
				Cursor c = cr.query(uri, null, null, null, null);
				if(c!=null&&c.moveToNext()){
					picturePath = c.getString(c.getColumnIndex("_data"));
				}
				if(c!=null){
					c.close();
				}
			if(picturePath!=null&&!CommonUtil.isBlank(picturePath)){
				if (!TextUtils.isEmpty(picturePath)) {
					photodialog.dismiss();
					// Photos are added only while the list is not at 6 entries, so 5 photos plus
					// the add tile stop further additions. The tile is moved back to the end after
					// each addition.
					if(imagepathList.size()!=6){
						imagepath=new ImagePath();	
						imagepath.setLocalPath(picturePath);
						imagepath.setFlag("local");
						imagepathList.add(imagepath);
						imagepathList.remove(picpath);
						imagepathList.add(picpath);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}else if(requestCode==101&&resultCode==Activity.RESULT_OK){ 
			//相机
			if(imageFile!=null && imageFile.exists()){
				picturePath=imageFile.getAbsolutePath();
				if (!TextUtils.isEmpty(picturePath)) {
					photodialog.dismiss();
					if(imagepathList.size()!=6){
						imagepath=new ImagePath();	
						imagepath.setLocalPath(picturePath);
						imagepath.setFlag("local");
						imagepathList.add(imagepath);
						imagepathList.remove(picpath);
						imagepathList.add(picpath);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}else if(requestCode == 100 && resultCode == 101){
			 // Request 100 returning result 101 removes the photo at the "position" extra.
			 Bundle bundle = data.getExtras();
			 int position = bundle.getInt("position");
			imagepathList.remove(position);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Adds nothing to the default lifecycle; worker threads are ended by the result handlers, not
	 * here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Returns resources reset to a default Configuration, so a system font scale change does not
	 * resize this screen's text.
	 */
	@Override
	public Resources getResources()               //禁止改变字体的大小
	{
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Loads the responsibility procedures, defect fines, procedure jobs, work numbers,
	 * work types and duty persons for the current barcode and defect, and reports the
	 * outcome through updateHandler.
	 */
	private class UpdateCheckCollectRunnable implements Runnable{
		/**
		 * Same chain as UpdateRunnable, but the procedures carry no class setting or user fields
		 * and the fines come from TDataDictionary. It ends with updateHandler what=1 and an empty
		 * bundle, so the handler finds no fine or deduction lists.
		 */
		public void run() {
			try {

				client=null;
				client = new WebClient();
				JSONObject js2 = new JSONObject();
				js2.put("accountCode",accountCode);
				js2.put("userCode", productBug_userCode);
				js2.put("userPassword", password);
				js2.put("sessionKey",sessionkey);
				js2.put("barcode", barcode);
				js2.put("defectid", defectId);



				String result2 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.serverAction +"/GetDutyProcedureByBarCode",js2.toString(),
						"application/json");

				JSONObject j3 = new JSONObject(result2);
				JSONObject jo3 = (JSONObject)j3.opt("d");
				int status3 = jo3.optInt("Status");
				String message3 = jo3.optString("Message");

				if (status3 == 0)
				{
						String result3 = jo3.optString("Result");
						JSONObject jo1 = new JSONObject(result3);
						// The placeholder procedure is added first, followed by the server's
						// procedures.
						JSONArray procedureArray = jo1.optJSONArray("TProcedure");
						dutyprocedurelist = null;
						dutyprocedurelist = new ArrayList<ResponsibilityProcedure>();
						ResponsibilityProcedure r =new ResponsibilityProcedure();
						r.setDutyProcedureId(0);
						r.setDutyProcedureCode("");
						r.setDutyProcedureName("请选择责任工序");
						r.setModelType(-99);
						r.setProductionDataId(0);
						dutyprocedurelist.add(r);
						if (procedureArray != null && procedureArray.length() > 0) {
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
								int procdureProductionDataId = (int) jobj.optDouble("PRODUCTIONDATAID");
								rp.setProductionDataId(procdureProductionDataId);
								dutyprocedurelist.add(rp);
							}
							procedurevalid = true;
						}
						else {
							procedurevalid = false;
							Message m = new Message();
							m.what = 3;
							Bundle b = new Bundle();
							b.putString("message","此缺陷无对应工序,请直接输入责任工号");
							m.setData(b);
							updateHandler.sendMessage(m);
						}
						JSONArray finesArray = jo1.optJSONArray("TDataDictionary");
						// Fines are replaced only when TDataDictionary has rows, and then
						// defectFinesValid is set.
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
								String dictionaryValue = j5.optString("DICTIONARYVALUE");
								DefectFines df = new DefectFines();
								df.setDefectFinesId((int) dictionaryId);
								df.setDefectFinesName(dictionaryValue);

								defectFinesList.add(df);

							}

							defectFinesValid = true;
						}
						JSONArray procedureJobsArray = jo1.optJSONArray("TP_PC_DefectProcedureJobs");
						if (procedureJobsArray != null && procedureJobsArray.length() > 0) {
							procedureJobsList = new ArrayList<ProcedureJobs>();
							for (int i = 0; i < procedureJobsArray.length(); i++) {
								JSONObject jo2 = procedureJobsArray.optJSONObject(i);
								int procedureId = (int) jo2.optDouble("PROCEDUREID");
								int jobsId = (int) jo2.optDouble("JOBSID");

								ProcedureJobs pj = new ProcedureJobs();
								pj.setJobsId(jobsId);
								pj.setProcedureId(procedureId);

								procedureJobsList.add(pj);
							}
						}

						// The saved procedure must be present; a saved id of 0 means the
						// placeholder was chosen and the work number was typed.
						procedure = defectInfo.getResponsibilityProcedure();

						int responsiblieProcedureId = (int) procedure.getDutyProcedureId();

						// With the placeholder procedure the work number is looked up by its code,
						// job types by user id, and duty persons by user and the saved job id.
						if (responsiblieProcedureId==0)
						{
							w1 = defectInfo.getWorkno();
							client=null;
							client = new WebClient();
							JSONObject js4 = new JSONObject();
							js4.put("accountCode",accountCode);
							js4.put("userCode", productBug_userCode);
							js4.put("userPassword", password);
							js4.put("sessionKey",sessionkey);
							js4.put("usercode",w1.getUserCode());

							String result4 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
											+ Constants.serverAction + "/SearchUserData",js4.toString(),
									"application/json");
							worknolist = null;
							worknolist = new ArrayList<WorkNo>();

							JSONObject jobj = new JSONObject(result4);
							JSONObject ob = (JSONObject) jobj.opt("d");
							int status5 = ob.optInt("Status");
							String message5 = ob.optString("Message");
							if (status5 != 0) {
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
							JSONArray jarray5 = new JSONArray(result5);

							if (jarray5 != null && jarray5.length() > 0) {
								for (int i = 0; i < jarray5.length(); i++) {
									JSONObject j5 = (JSONObject) jarray5.opt(i);
									double userId =  (int) j5.optDouble("USERID");
									String userCode = j5.optString("USERCODE");

									String userName = j5.optString("USERNAME");
									WorkNo workNo = new WorkNo();
									workNo.setUserId(userId);
									workNo.setUserCode(userCode);
									workNo.setUserName(userName);

									worknolist.add(workNo);

								}
								worknovalid = true;

								client=null;
								client = new WebClient();
								JSONObject js6 = new JSONObject();
								js6.put("accountCode",accountCode);
								js6.put("userCode", productBug_userCode);
								js6.put("userPassword", password);
								js6.put("sessionKey",sessionkey);
								js6.put("UserID", (int) w1.getUserId());

								String result6 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
												+ Constants.serverAction + "/GetAllJobsByUserID",js6.toString(),
										"application/json");
								// worktypeList is cleared and refilled in place, placeholder
								// first.
								if (worktypeList != null && worktypeList.size() > 0)
									worktypeList.clear();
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
								if (status6!= 0) {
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

								JSONArray jarray7 = new JSONArray(result7);
								if (jarray7 != null && jarray7.length() > 0) {
									for (int i = 0; i < jarray7.length(); i++) {
										JSONObject obj = (JSONObject) jarray7.opt(i);
										WorkType wt = new WorkType();
										double userId = obj.optDouble("USERID");
										wt.setUserId((int)userId);
										double worktypeId = obj.optDouble("JOBS");
										wt.setJobsID((int)worktypeId);
										String jobsName = obj.optString("JOBSNAME");
										wt.setJobsName(jobsName);
										String jobsCode = obj.optString("JOBSCODE");
										wt.setJobsCode(jobsCode);
										worktypeList.add(wt);
									}
									worktypevalid = true;
									// The saved job type is reused, not a default from the list.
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

									String result8 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
													+ Constants.serverAction + "/GetDutyStaffByUserJobsID", js7.toString(),
											"application/json");

									JSONObject j9 = new JSONObject(result8);
									JSONObject j10 = (JSONObject) j9.opt("d");
									int status10 = j10.optInt("Status");
									String message10 = j10.optString("Message");
									if (status10!= 0) {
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
									dutyPersonList = null;
									dutyPersonList = new ArrayList<DutyPerson>();
									JSONArray j11 = new JSONArray(result10);
									if (j11 != null && j11.length() > 0) {
										for (int i = 0; i < j11.length(); i++) {
											JSONObject j12 = (JSONObject) j11.opt(i);
											double staffId = j12.optDouble("STAFFID");
											String staffCode = j12.optString("STAFFCODE");
											String staffName = j12.optString("STAFFNAME");
											double staffStatus = j12.optDouble("STAFFSTATUS");
											double sjobsId = j12.optInt("SJOBSID");
											DutyPerson dp = new DutyPerson();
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
										dutyPersonValid = true;
									}
									else {
										dutyPersonValid = false;
										Message m = new Message();
										m.what = 3;
										Bundle b = new Bundle();
										b.putString("message","此责任人不存在");
										m.setData(b);
										updateHandler.sendMessage(m);
									}

								}
								else {
									worktypevalid = false;
									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message","此工种不存在");
									m.setData(b);
									updateHandler.sendMessage(m);
									return;
								}
							}
							else {
								worknovalid = false;
								Message m = new Message();
								m.what = 3;
								Bundle b = new Bundle();
								b.putString("message","此工号不存在");
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							}
						}
						else if (responsiblieProcedureId>0){
							ResponsibilityProcedure procedure = CommonUtil.getResponsibilityProcedureByProcedureId(
									dutyprocedurelist, responsiblieProcedureId);
							w1 = defectInfo.getWorkno();
							client=null;
							client = new WebClient();
							final JSONObject js11 = new JSONObject();
							js11.put("accountCode",accountCode);
							js11.put("userCode", productBug_userCode);
							js11.put("userPassword", password);
							js11.put("sessionKey",sessionkey);
							js11.put("ProductionDataID", procedure.getProductionDataId());
							String result9 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
											+ Constants.serverAction + "/GetDutyProcedureCodeByProductionDataID",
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
										JSONObject jobj = (JSONObject) jarray13.opt(i);
										WorkNo w = new WorkNo();
										double userId = jobj.optDouble("USERID");
										w.setUserId(userId);
										String userCode = jobj.optString("USERCODE");
										w.setUserCode(userCode);
										String userName = jobj.optString("USERNAME");
										w.setUserName(userName);
										productionDataId = jobj.optDouble("PRODUCTIONDATAID");
										w.setProductionDataId(productionDataId);
										worknolist.add(w);
									}
									worknovalid = true;
								}
								else {
									worknovalid = false;
									dutyPersonValid = false;
									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message","此工号不存在");
									m.setData(b);
									updateHandler.sendMessage(m);

								}
								// Finds the saved work number's index in the reloaded list and
								// takes that entry, which carries the production data id for the
								// next calls.
								int position = CommonUtil.getWorkNoIndex(w1, worknolist);
								w1 = worknolist.get(position);
								client=null;
								client = new WebClient();
								JSONObject js14 = new JSONObject();
								js14.put("accountCode",accountCode);
								js14.put("userCode", productBug_userCode);
								js14.put("userPassword", password);
								js14.put("sessionKey",sessionkey);
								js14.put("barcode",barcode);
								js14.put("productionDataID", (int) w1.getProductionDataId());
								js14.put("userID",  (int)w1.getUserId());

								String result14 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
												+ Constants.serverAction + "/GetDutyJobsByUserIDAndProductionID",
										js14.toString(), "application/json");

								JSONObject j14 = new JSONObject(result14);
								JSONObject jo14 = (JSONObject) j14.opt("d");
								int status14 = jo14.optInt("Status");
								String message14 = jo14.optString("Message");

								if (status14 != 0) {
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
								JSONArray jarray15 = new JSONArray(result15);
								if (worktypeList != null && worktypeList.size() > 0)
									worktypeList.clear();
								WorkType wt1 = new WorkType();
								wt1.setUserId(-1);
								wt1.setJobsID(-1);
								wt1.setJobsCode("-1");
								wt1.setJobsName("请选择工种");
								worktypeList.add(wt1);

								if (jarray15 != null && jarray15.length() > 0) {
									for (int i = 0; i < jarray15.length(); i++) {
										JSONObject jobj15 = (JSONObject) jarray15.opt(i);
										double userId = jobj15.optDouble("USERID");
										double worktypeId = jobj15.optDouble("JOBSID");
										String worktypecode = jobj15.optString("JOBSCODE");
										String worktypeName = jobj15.optString("JOBSNAME");
										WorkType wt = new WorkType();
										wt.setUserId((int)userId);
										wt.setJobsID((int)worktypeId);
										wt.setJobsCode(worktypecode);
										wt.setJobsName(worktypeName);

										worktypeList.add(wt);
									}
									worktypevalid = true;
								}
								else {
									worktypevalid = false;
									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message","此工种不存在");
									m.setData(b);
									updateHandler.sendMessage(m);
								}
								client=null;
								client = new WebClient();
								JSONObject js16 = new JSONObject();
								js16.put("accountCode",accountCode);
								js16.put("userCode", productBug_userCode);
								js16.put("userPassword", password);
								js16.put("sessionKey",sessionkey);
								js16.put("productionDataID", (int)w1.getProductionDataId());
								// userID goes into this body as the raw double.
								js16.put("userID", w1.getUserId());

								w2 = defectInfo.getWorkType();
								int jobId = w2.getJobsID();
								js16.put("jobsID", jobId);
								String result16 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
										+ Constants.serverAction + "/GetDutyStaffByUserIDAndJobs",
										js16.toString(), "application/json");

								JSONObject j16 = new JSONObject(result16);
								JSONObject j17 = (JSONObject) j16.opt("d");
								int status17 = j17.optInt("Status");
								String message17 = j17.optString("Message");
								if (status17 != 0) {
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
								dutyPersonList = null;
								dutyPersonList = new ArrayList<DutyPerson>();
								JSONArray j19 = new JSONArray(result18);
								if (j19 != null && j19.length() > 0) {
									for (int i = 0; i < j19.length(); i++) {
										JSONObject j20 = (JSONObject) j19.opt(i);
										double staffId = j20.optDouble("STAFFID");
										String staffCode = j20.optString("STAFFCODE");
										String staffName = j20.optString("STAFFNAME");
										double staffStatus = j20.optDouble("STAFFSTATUS");
										double sjobsId = j20.optInt("SJOBSID");
										DutyPerson dp = new DutyPerson();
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
									dutyPersonValid = true;
								}
								else {
									dutyPersonValid = false;
									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message","此责任人不存在");
									m.setData(b);
									updateHandler.sendMessage(m);
								}
							} else {
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status",status12);
								b.putString("message",message12);
								m.setData(b);
								updateHandler.sendMessage(m);
							}
						}
				}
				else {
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putInt("status",status3);
					b.putString("message",message3);
					m.setData(b);
					updateHandler.sendMessage(m);
				}
				// Sends what=1 without a bundle once the chain completes.
				Message m = new Message();
				m.what = 1;
				updateHandler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				m.what = 3;
				Bundle b = new Bundle();
				b.putString("message","网络连接异常");
				m.setData(b);
				updateHandler.sendMessage(m);
			}
		}
	}
        
    /**
     * Reloads what the entry being edited needs: procedures and procedure-job pairs for the
     * barcode, then work numbers, job types and duty persons along the same path the entry was
     * first recorded by, and finally the fine lists (plus deductions for modeltype -1). Everything
     * arrives at updateHandler what=1; a non-zero Status ends the run with what=2 and an exception
     * with what=3.
     */
    private class UpdateRunnable implements Runnable
    {
		@Override
        public void run()
        {
            try
            {
            	client = null;
    			client = new WebClient();
			
    			JSONObject js2 = new JSONObject();
    			js2.put("accountCode", accountCode);
    			js2.put("userCode", productBug_userCode);
    			js2.put("userPassword", password);
    			js2.put("sessionKey", sessionkey);
    			js2.put("barcode", barcode);
    			js2.put("defectid", defectId);
    			String result2 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
    					+ Constants.serverAction + "/GetDutyProcedureByBarCode", js2.toString(), "application/json");

    			JSONObject j3 = new JSONObject(result2);
    			JSONObject jo3 = (JSONObject) j3.opt("d");
    			int status3 = jo3.optInt("Status");
    			String message3 = jo3.optString("Message");

    			// Status 0 from GetDutyProcedureByBarCode continues the chain; any other value
    			// goes straight to what=2.
    			if (status3 == 0) {
    				String result3 = jo3.optString("Result");
					JSONObject jo1 = new JSONObject(result3);					
					JSONArray procedureArray = jo1.optJSONArray("TProcedure");
					
					dutyprocedurelist = null;
					/**
					 * 获得此时的可操作的责任工序列表
					 * 即在这个条码中，对该条码可操作的责任工序可能存在多个
					 */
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
							JSONObject jobj = (JSONObject) procedureArray.opt(i);
							
							ResponsibilityProcedure rp = new ResponsibilityProcedure();
							double dutyprocedureId = jobj.optDouble("DUTYPROCEDUREID");
							rp.setDutyProcedureId(dutyprocedureId);
							
							String dutyProcedureCode = jobj.optString("DUTYPROCEDURECODE");
							rp.setDutyProcedureCode(dutyProcedureCode);

							String dutyProcedureName = jobj.optString("DUTYPROCEDURENAME");
							rp.setDutyProcedureName(dutyProcedureName);
							
							int modelType = (int)jobj.optDouble("MODELTYPE");
							rp.setModelType(modelType);
							
							int procdureProductionDataId = (int)jobj.optDouble("PRODUCTIONDATAID");
							rp.setProductionDataId(procdureProductionDataId);
							rp.setClassSettingId((int)jobj.optDouble("CLASSESSETTINGID"));
							rp.setUserId((int)jobj.optDouble("USERID"));
							rp.setUserCode(jobj.optString("USERCODE"));
							rp.setUserName(jobj.optString("USERNAME"));
							
							dutyprocedurelist.add(rp);
						}
						
						// procedurevalid is set only when the server listed procedures; otherwise
						// a toast notice is sent and the run continues.
						procedurevalid = true;
					}
					else {
						procedurevalid = false;
						
						Message m = new Message();
						m.what = 3;
						Bundle b = new Bundle();
						b.putString("message", "此缺陷无对应工序,请直接输入责任工号");
						m.setData(b);
						updateHandler.sendMessage(m);
					}
				
					JSONArray procedureJobsArray=jo1.optJSONArray("TP_PC_DefectProcedureJobs");	
					if(procedureJobsArray!=null&&procedureJobsArray.length()>0)
					{
						procedureJobsList=new ArrayList<ProcedureJobs>();
						for(int i=0;i<procedureJobsArray.length();i++)
						{
							JSONObject jo2=procedureJobsArray.optJSONObject(i);
							int procedureId=(int)jo2.optDouble("PROCEDUREID");
							int jobsId=(int)jo2.optDouble("JOBSID");
							
							ProcedureJobs pj=new ProcedureJobs();
							
							pj.setJobsId(jobsId);
							pj.setProcedureId(procedureId);
							
							procedureJobsList.add(pj);
						}
					}
			
	    			/**
	    			 * 1、根据条码获取对应的工序以及责任工号
	    			 * 2、通过工号获取对应的工种
	    			 * 3、获取对应的责任人信息
	    			 * 4、获取缺陷罚款以及缺陷扣点
	    			 */
	    			procedure = defectInfo.getResponsibilityProcedure();
	    			// The saved procedure's id decides the path: 0 means the placeholder and a
	    			// typed work number, and a positive id means a real procedure.
	    			final int responsiblieProcedureId = (int)procedure.getDutyProcedureId();
	    			
					// Typed work number path: SearchUserData by user code, GetAllJobsByUserID,
					// then GetDutyStaffByUserJobsID for the saved job type.
					if (responsiblieProcedureId == 0) {
						/**
						 * 通过责任工号找到对应责任人信息
						 */
						w1 = defectInfo.getWorkno();
						client = null;
						client = new WebClient();

						JSONObject js4 = new JSONObject();
						js4.put("accountCode", accountCode);
						js4.put("userCode", productBug_userCode);
						js4.put("userPassword", password);
						js4.put("sessionKey", sessionkey);
						js4.put("usercode", w1.getUserCode());

						String result4 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.serverAction + "/SearchUserData", js4.toString(), "application/json");

						worknolist = null;
						worknolist = new ArrayList<WorkNo>();

						JSONObject jobj = new JSONObject(result4);
						JSONObject ob = (JSONObject) jobj.opt("d");
						int status5 = ob.optInt("Status");
						String message5 = ob.optString("Message");
						// An empty user list or a non-zero Status ends the run here with what=3 or
						// what=2.
						if (status5 == 0) {
							String result5 = ob.optString("Result");
							JSONArray jarray5 = new JSONArray(result5);

							if (jarray5 != null && jarray5.length() > 0) {
								for (int i = 0; i < jarray5.length(); i++) {
									JSONObject j5 = (JSONObject) jarray5.opt(i);
									double userId = (int) j5.optDouble("USERID");
									String userCode = j5.optString("USERCODE");
									String userName1 = j5.optString("USERNAME");

									WorkNo workNo = new WorkNo();
									workNo.setUserId(userId);
									workNo.setUserCode(userCode);
									workNo.setUserName(userName1);

									worknolist.add(workNo);
								}

								worknovalid = true;
							} else {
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

						client = null;
						client = new WebClient();

						JSONObject js6 = new JSONObject();
						js6.put("accountCode", accountCode);
						js6.put("userCode", productBug_userCode);
						js6.put("userPassword", password);
						js6.put("sessionKey", sessionkey);
						js6.put("UserID", (int) w1.getUserId());
						
						String result6 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.serverAction + "/GetAllJobsByUserID", js6.toString(), "application/json");

						/**
						 * 通过userId获取对应的工种
						 */
						if (worktypeList != null && worktypeList.size() > 0) {
							worktypeList.clear();
						}

						// 在worktype列表中添加默认的指示信息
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
									JSONObject obj = (JSONObject) jarray7.opt(i);
									WorkType wt = new WorkType();

									double userId = obj.optDouble("USERID");
									wt.setUserId((int) userId);

									double worktypeId = obj.optDouble("JOBS");
									wt.setJobsID((int) worktypeId);

									String jobsName = obj.optString("JOBSNAME");
									wt.setJobsName(jobsName);

									String jobsCode = obj.optString("JOBSCODE");
									wt.setJobsCode(jobsCode);

									worktypeList.add(wt);
								}

								worktypevalid = true;
							} else {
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

						// The saved job type is reused for the duty person lookup, not a default
						// from the list.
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

						String result7 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.serverAction + "/GetDutyStaffByUserJobsID", js7.toString(), "application/json");

						JSONObject j9 = new JSONObject(result7);
						JSONObject j10 = (JSONObject) j9.opt("d");
						int status10 = j10.optInt("Status");
						String message10 = j10.optString("Message");
						if (status10 == 0) {
							String result10 = j10.optString("Result");

							dutyPersonList = null;
							dutyPersonList = new ArrayList<DutyPerson>();

							JSONArray j11 = new JSONArray(result10);
							// An empty staff list only sends a notice; the run continues to the
							// fines.
							if (j11 != null && j11.length() > 0) {
								for (int k = 0; k < j11.length(); k++) {
									JSONObject j12 = (JSONObject) j11.opt(k);
									double staffId = j12.optDouble("STAFFID");
									String staffCode = j12.optString("STAFFCODE");
									String staffName = j12.optString("STAFFNAME");
									double staffStatus = j12.optDouble("STAFFSTATUS");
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

								dutyPersonValid = true;
							} else {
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

					} else if (responsiblieProcedureId > 0) {
						ResponsibilityProcedure procedure = CommonUtil.getResponsibilityProcedureByProcedureId(dutyprocedurelist, responsiblieProcedureId);
						w1 = defectInfo.getWorkno();
						
						/**
						 * 通过工序id获取其对应的工号
						 */
						client = null;
						client = new WebClient();

						JSONObject js11 = new JSONObject();
						js11.put("accountCode", accountCode);
						js11.put("userCode", productBug_userCode);
						js11.put("userPassword", password);
						js11.put("sessionKey", sessionkey);
						js11.put("ProductionDataID", procedure.getProductionDataId());

						String result30 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.serverAction + "/GetDutyProcedureCodeByProductionDataID", js11.toString(),
								"application/json");

						JSONObject j12 = new JSONObject(result30);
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
									JSONObject jobj = (JSONObject) jarray13.opt(i);

									WorkNo w = new WorkNo();

									double userId = jobj.optDouble("USERID");
									w.setUserId(userId);

									String userCode = jobj.optString("USERCODE");
									w.setUserCode(userCode);

									String userName1 = jobj.optString("USERNAME");
									w.setUserName(userName1);

									productionDataId = jobj.optDouble("PRODUCTIONDATAID");
									w.setProductionDataId(productionDataId);

									worknolist.add(w);
								}

								worknovalid = true;
							} else {
								worknovalid = false;
								dutyPersonValid = false;

								Message m = new Message();
								m.what = 3;
								Bundle b = new Bundle();
								b.putString("message", "此工号不存在");
								m.setData(b);
								updateHandler.sendMessage(m);
							}

							/**
							 * 在工号列表中找到对应的责任工号
							 */
							int position = CommonUtil.getWorkNoIndex(w1, worknolist);
							w1 = worknolist.get(position);
							
							/**
							 * 通过当前选取的工号获取其对应的工种
							 */
							client = null;
							client = new WebClient();

							JSONObject js14 = new JSONObject();
							js14.put("accountCode", accountCode);
							js14.put("userCode", productBug_userCode);
							js14.put("userPassword", password);
							js14.put("sessionKey", sessionkey);
							js14.put("barcode", barcode);
							js14.put("productionDataID", (int) w1.getProductionDataId());
							js14.put("userID", (int) w1.getUserId());

							String result14 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
									+ Constants.serverAction + "/GetDutyJobsByUserIDAndProductionID", js14.toString(),
									"application/json");

							JSONObject j14 = new JSONObject(result14);
							JSONObject jo14 = (JSONObject) j14.opt("d");
							int status14 = jo14.optInt("Status");
							String message14 = jo14.optString("Message");
							if (status14 == 0) {
								String result15 = jo14.optString("Result");
								JSONArray jarray15 = new JSONArray(result15);
								
								/**
								 *  通过userId获取对应的工种
								 */
								if (worktypeList != null && worktypeList.size() > 0) {
									worktypeList.clear();
								}

								// 在worktype列表中添加默认的指示信息
								WorkType wt1 = new WorkType();
								wt1.setUserId(-1);
								wt1.setJobsID(-1);
								wt1.setJobsCode("-1");
								wt1.setJobsName("请选择工种");

								worktypeList.add(wt1);
								
								if (jarray15 != null && jarray15.length() > 0) {
									for (int i = 0; i < jarray15.length(); i++) {
										JSONObject jobj15 = (JSONObject) jarray15.opt(i);

										double userId = jobj15.optDouble("USERID");
										double worktypeId = jobj15.optDouble("JOBSID");
										String worktypecode = jobj15.optString("JOBSCODE");
										String worktypeName = jobj15.optString("JOBSNAME");

										WorkType wt = new WorkType();
										wt.setUserId((int) userId);
										wt.setJobsID((int) worktypeId);
										wt.setJobsCode(worktypecode);
										wt.setJobsName(worktypeName);

										worktypeList.add(wt);
									}

									worktypevalid = true;
								} else {
									worktypevalid = false;

									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message", "此工种不存在");
									m.setData(b);
									updateHandler.sendMessage(m);
								}
							}
							else {
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status", status14);
								b.putString("message", message14);
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							}
							
							client = null;
							client = new WebClient();

							JSONObject js16 = new JSONObject();
							js16.put("accountCode", accountCode);
							js16.put("userCode", productBug_userCode);
							js16.put("userPassword", password);
							js16.put("sessionKey", sessionkey);
							js16.put("productionDataID", (int) w1.getProductionDataId());
							js16.put("userID", w1.getUserId());

							w2 = defectInfo.getWorkType();
							
							int jobId = w2.getJobsID();

							js16.put("jobsID", jobId);

							String result16 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
									+ Constants.serverAction + "/GetDutyStaffByUserIDAndJobs", js16.toString(), "application/json");

							JSONObject j16 = new JSONObject(result16);
							JSONObject j17 = (JSONObject) j16.opt("d");
							int status17 = j17.optInt("Status");
							String message17 = j17.optString("Message");
							if (status17 == 0) {
								String result18 = j17.optString("Result");
								
								dutyPersonList = null;
								dutyPersonList = new ArrayList<DutyPerson>();
								
								JSONArray j19 = new JSONArray(result18);
								if (j19 != null && j19.length() > 0) {
									for (int k = 0; k < j19.length(); k++) {
										JSONObject j20 = (JSONObject) j19.opt(k);
										double staffId = j20.optDouble("STAFFID");
										String staffCode = j20.optString("STAFFCODE");
										String staffName = j20.optString("STAFFNAME");
										double staffStatus = j20.optDouble("STAFFSTATUS");
										double sjobsId = j20.optInt("SJOBSID");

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
						else {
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
	    			
					List<DefectFines> defectFinesFinalResult = null;
	    			List<DefectDeduction> defectDeductionFinalResultList = null;

	    			List<DefectFines> compareDefectFinesList = null;
					// modeltype -1 narrows fines and deductions through the relation tables
					// exactly as responsibilityProcedureRunnable does; other modes load only the
					// full fine list.
					if(modeltype == -1){
						client = null;
	    				client = new WebClient();
						
						JSONObject js6 = new JSONObject();
						js6.put("accountCode", accountCode);
						js6.put("userCode", productBug_userCode);
						js6.put("userPassword", password);
						js6.put("sessionKey", sessionkey);

						String result6 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.serverAction + "/GetAllDefectFineRelation", js6.toString(), "application/json");

						JSONObject j6 = new JSONObject(result6);
						JSONObject jo6 = (JSONObject) j6.opt("d");
						int status6 = jo6.optInt("Status");
						
						if (status6 == 0) {
							String result7 = jo6.optString("Result");
							JSONArray jarray = new JSONArray(result7);
							if(jarray!=null && jarray.length()> 0){
								defectFinesRelationList = new ArrayList<DefectAndDefectFinesRelation>();							
								/**
								 * 设置缺陷和缺陷罚款的关系
								 */
								for(int i = 0;i <jarray.length();i++){
									JSONObject jobj = jarray.optJSONObject(i);
									
									String defectId = jobj.optString("DefectID");
									String defectFineId = jobj.optString("DefectFineID");
									
									/**
									 * 通过defectId和defectFineId创建对象
									 */
									DefectAndDefectFinesRelation defectFinesRelation = new DefectAndDefectFinesRelation();
									defectFinesRelation.setDefectId(defectId);
									
									/**
									 * 通过定义的规则"1-30,2-30"
									 * 列表中的缺陷ID以及罚款
									 */
									String[] defectFineArray = defectFineId.split(",");
									if(defectFineArray!= null && defectFineArray.length > 0){
										List<DefectFines> defectFinesList = new ArrayList<DefectFines>();
										for(int j = 0;j <defectFineArray.length;j++){
											String defectFineStr = defectFineArray[j];
											
											String[] arry = defectFineStr.split("-");
											
											DefectFines defectFines = new DefectFines();
											
											for(int k = 0; k<arry.length;k++){
												if(k == 0){
													defectFines.setDefectFinesId(Integer.parseInt(arry[k]));
												}
												else if(k == 1){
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

						/**
						 * 获取默认显示的缺陷扣罚列表
						 */
	                    if(defectFinesRelationList != null && defectFinesRelationList.size() > 0){
	                    	compareDefectFinesList = CommonUtil.getDefectFinesListByDefectId(String.valueOf(defectId), defectFinesRelationList);
	                    }
	                    
	                    client = null;
	    				client = new WebClient();
						
						JSONObject js3 = new JSONObject();
						js3.put("accountCode", accountCode);
						js3.put("userCode", productBug_userCode);
						js3.put("userPassword", password);
						js3.put("sessionKey", sessionkey);

						String result13 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.serverAction + "/GetAllDefectFine", js3.toString(), "application/json");

						defectFinesList = null;
						defectFinesList = new ArrayList<DefectFines>();

						JSONObject jo = new JSONObject(result13);
						JSONObject obj = (JSONObject) jo.opt("d");
						int status = obj.optInt("Status");
						
						if (status == 0) {
							String result = obj.optString("Result");
							JSONArray jarray = new JSONArray(result);

							DefectFines df1 = new DefectFines();
							df1.setDefectFinesId(0);
							df1.setDefectFinesName("请选择缺陷扣罚");
							defectFinesList.add(df1);

							if (jarray != null && jarray.length() > 0) {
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
						
						if(defectFinesList != null && defectFinesList.size() > 0){
							defectFinesFinalResult = CommonUtil.CompareDefectFinesResult(compareDefectFinesList,defectFinesList);
						}

						client = null;
	    				client = new WebClient();
						
						JSONObject js8 = new JSONObject();
						js8.put("accountCode", accountCode);
						js8.put("userCode", productBug_userCode);
						js8.put("userPassword", password);
						js8.put("sessionKey", sessionkey);

						String result8 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.serverAction + "/GetAllDefectDeductionRelation", js8.toString(), "application/json");

						JSONObject j8 = new JSONObject(result8);
						JSONObject jo8 = (JSONObject) j8.opt("d");
						int status8 = jo8.optInt("Status");
						
						if (status8 == 0) {
							String result9 = jo8.optString("Result");
							JSONArray jarray9 = new JSONArray(result9);
							
							if(jarray9!=null && jarray9.length()> 0){
								defectDeductionRelationList = new ArrayList<DefectAndDefectDeductionRelation>();							
								/**
								 * 设置缺陷和缺陷扣点的关系
								 */
								for(int i = 0;i <jarray9.length();i++){
									JSONObject j10 = jarray9.optJSONObject(i);
									
									String defectId = j10.optString("DefectID");
									String defectDeductionNum = j10.optString("DefectDeductionNum");
									
									/**
									 * 通过defectId和defectDeductionNum创建对象
									 */
									DefectAndDefectDeductionRelation defectDeductionRelation = new DefectAndDefectDeductionRelation();
									defectDeductionRelation.setDefectId(defectId);
									
									/**
									 * 通过定义的规则"1-3,2-3"
									 * 列表中的缺陷ID以及扣点
									 */
									String[] defectDeductionArray = defectDeductionNum.split(",");
									if(defectDeductionArray!= null && defectDeductionArray.length > 0){
										List<DefectDeduction> defectDeductionList = new ArrayList<DefectDeduction>();
										for(int j = 0;j <defectDeductionArray.length;j++){
											String defectDeductionStr = defectDeductionArray[j];
											
											String[] arry = defectDeductionStr.split("-");
											
											DefectDeduction defectDeduction = new DefectDeduction();
											
											for(int k = 0; k<arry.length;k++){
												if(k == 0){
													defectDeduction.setDefectDeductionId(Integer.parseInt(arry[k]));
												}
												else if(k == 1){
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
						/**
						 * 获取默认显示的缺陷扣点列表
						 */
	                    if(defectDeductionRelationList != null && defectDeductionRelationList.size() > 0){
	                    	compareDefectDeductionList = CommonUtil.getDefectDeductionListByDefectId(String.valueOf(defectId), defectDeductionRelationList);
	                    }
						
	                    client = null;
	    				client = new WebClient();
						
						JSONObject js7 = new JSONObject();
						js7.put("accountCode", accountCode);
						js7.put("userCode", productBug_userCode);
						js7.put("userPassword", password);
						js7.put("sessionKey", sessionkey);

						String result11 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.serverAction + "/GetAllDefectDeduction", js7.toString(), "application/json");
						
						defectDeductionList = new ArrayList<DefectDeduction>();
						
						JSONObject jo7 = new JSONObject(result11);
						JSONObject obj7 = (JSONObject) jo7.opt("d");
						int status7 = obj7.optInt("Status");
						
						if (status7 == 0) {
							String result12 = obj7.optString("Result");
							JSONArray jarray = new JSONArray(result12);
							
							DefectDeduction df3 = new DefectDeduction();
							df3.setDefectDeductionId(0);
							df3.setDefectDeductionNum("请选择缺陷扣除数");
							defectDeductionList.add(df3);
							
							if (jarray != null && jarray.length() > 0) {
								for (int i = 0; i < jarray.length(); i++) {
									DefectDeduction deduction = new DefectDeduction();
									JSONObject j10 = (JSONObject) jarray.opt(i);
									int defectDeductionId = (int)j10.optDouble("DEFECTDEDUCTIONID");
									// The number is stored as String.valueOf of a double, so 3
									// becomes "3.0".
									double defectDeductionNum = j10.optDouble("DEFECTDEDUCTIONNUM");
									deduction.setDefectDeductionId(defectDeductionId);
									deduction.setDefectDeductionNum(String.valueOf(defectDeductionNum));
									defectDeductionList.add(deduction);
								}
							}
						}
						
						if(defectDeductionList != null && defectDeductionList.size() > 0){
							defectDeductionFinalResultList = CommonUtil.CompareDefectDeductionResult(compareDefectDeductionList,defectDeductionList);
						}
					}
					else{
						client = null;
	    				client = new WebClient();
						
						JSONObject js3 = new JSONObject();
						js3.put("accountCode", accountCode);
						js3.put("userCode", productBug_userCode);
						js3.put("userPassword", password);
						js3.put("sessionKey", sessionkey);

						String result13 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.serverAction + "/GetAllDefectFine", js3.toString(), "application/json");

						defectFinesList = null;
						defectFinesList = new ArrayList<DefectFines>();

						JSONObject jo = new JSONObject(result13);
						JSONObject obj = (JSONObject) jo.opt("d");
						int status = obj.optInt("Status");
						
						if (status == 0) {
							String result = obj.optString("Result");
							JSONArray jarray = new JSONArray(result);

							DefectFines df1 = new DefectFines();
							df1.setDefectFinesId(0);
							df1.setDefectFinesName("请选择缺陷扣罚");
							defectFinesList.add(df1);

							if (jarray != null && jarray.length() > 0) {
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
					}

					// Sends all three lists; those not built for this mode are null, and
					// updateHandler picks the ones that match modeltype.
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putSerializable("defectFinesList", (Serializable) defectFinesFinalResult);
					b.putSerializable("defectDeductionList", (Serializable) defectDeductionFinalResultList);
					b.putSerializable("defectFinesUpdateList", (Serializable) defectFinesList);
					
					m.setData(b);
					updateHandler.sendMessage(m);
				} else {
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putInt("status", status3);
					b.putString("message", message3);
					m.setData(b);
					updateHandler.sendMessage(m);
				}
			}
			catch(Exception e){
				Message m = new Message();
				m.what = 3;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				updateHandler.sendMessage(m);
			}
		}
	}

}
