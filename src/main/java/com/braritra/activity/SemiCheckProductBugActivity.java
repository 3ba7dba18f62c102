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
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.inputmethod.InputMethodManager;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import com.braritra.utils.ViewUtil;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.MotionEvent;
import com.braritra.model.RemoteParam;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Activity that collects one defect entry; every Handler field below is created on the thread that
 * builds the activity, so their handleMessage bodies run on the main thread and may touch views,
 * while the Runnable fields run on background HandlerThreads and only write fields and send
 * messages.
 */
public class SemiCheckProductBugActivity extends Activity{
	
	private TextView title,back;
	private ImageButton backbtn;
	/**
	 * Which of these buttons is visible is decided in onCreate: addBtn and sendbtn for plain
	 * adding, checkCollectBtn for adding when modeltype is -1 or -3, modifyBtn whenever
	 * operationFlag is "modify".
	 */
	private Button checkCollectBtn,addBtn,modifyBtn,sendbtn;
	
	/**
	 * Request codes for the gallery pick and the camera capture; the same values 100 and 101 are
	 * written as literals in startActivityForResult and onActivityResult.
	 */
	private final int RESULT_LOAD_IMAGE = 100;
	private final int RESULT_CAPTURE_IMAGE = 101;
	/**
	 * @Filed Context 
	 */
	private Context mContext;
	/**
	 * @Filed mRootView 
	 */
	private View mRootView;
	/**
	 * Product barcode from the intent extra "barCode"; sent with the procedure, work type and
	 * update lookups so the server can resolve data for this product.
	 */
	private String barcode = null;

	/**
	 * Scrap flag for the entry being edited; toggled by bugProductCheck, restored from defectInfo
	 * in modify mode, saved with setDefectflag and reset to false after addBtn stores an entry.
	 */
	@SuppressWarnings("unused")
	private boolean IsBugProduct = false;
	/**
	 * Special-defect flag toggled by specialDefectImg; it is written into the entry only together
	 * with a chosen deduction, so it has no effect when no deduction spinner item is selected.
	 */
	private boolean IsSpecialDefect = false;
	private boolean loc = false;
	
	private Spinner worktype,defectDeductionSpinner,defectfinespinner,bugProcedure;
	private EditText bugname,bugno,bugloc,worknoauto,missingDefectWorker;
	private LinearLayout bugnamelay,bugnoLay,buglocLay,worktypeLay,llSpecialDefect,procedureLay,missingDefectWorkNoLay,missingDefectDutyPersonLay;
	/**
	 * llDefectFines, llDefectDeduction and llSpecialDefect are bound in initView to the same view
	 * ids as defectFinesLay, defectDeductionLay and specialDefectLay, so hiding one hides the
	 * other.
	 */
	private LinearLayout worknoLay,defectDeductionLay,defectFinesLay,llDefectDeduction,llDefectFines,buglay,llBugImg,specialDefectLay,workerLay;
	/**
	 * mMultiChoicDialog lists the responsible people from dutyPersonList, while
	 * mMultiChoiceDutyPersonDialog lists the missed-check people from missingDefectPersonList.
	 */
	private MultiChoicDialog mMultiChoicDialog,mMultiChoiceDutyPersonDialog;
	private ImageView btnselectWorker, bugImg,bugProductCheck,specialDefectImg,btnselectMissingDefectWorker;
	private TextView bugProductTitle;
	/**
	 * Shared client instance; each runnable replaces it with a new WebClient before every request,
	 * so it is written from whichever background thread is running at the time.
	 */
	private WebClient client;
	/**
	 * 工序的岗位
	 */
	private ResponsibilityProcedure procedure;
	/**
	 * Shows the chosen responsible people joined with "|", for example "A|B"; the save buttons
	 * treat an empty text here as "no responsible person".
	 */
	private TextView workername;
	/**
	 * 当前登录人的工号
	 */
	private String workno;
	/**
	 * 当前登录人的账套code
	 */
	private String accountCode ;
	/**
	 * Procedure currently selected in the bugProcedure spinner; it is captured on selection, on
	 * the Go action and on save, and responsibilityWorkNoRunnable and dutyPersonRunnable read its
	 * user, class setting and procedure id.
	 */
	private ResponsibilityProcedure w = null;
	/**
	 * Work types for the work-type spinner; every loader puts a placeholder with jobs id -1 at
	 * index 0, so the first real work type sits at index 1, which is why handlers default to
	 * setSelection(1).
	 */
	private List<WorkType> worktypeList = null;
	/**
	 * Work number whose missed-check people are looked up; missingDefectDutyPersonRunnable sends
	 * its user id and missingDefectDutyHandler copies its id and code into each person built.
	 */
	private WorkNo missingWorkNo = null;
	/**
	 * Candidate missed-check work numbers parsed by missingDefectWorkNoHandler from
	 * SearchUserData; when non-empty they back the autocomplete adapter of missingdefectworkno.
	 */
	private List<WorkNo> missingWorkNoList = null;
	private DutySpinnerAdapter dutySpinnerAdapter = null;
	private DutyWorknoSpinnerAdapter worknoAdapter = null;
	private WorkTypeSpinnerAdapter worktypeAdapter = null;
	/**
	 * Work type currently chosen; set from the spinner listener, from index 1 of a freshly loaded
	 * list, or from defectInfo during an update, and its jobs id is sent to the duty-staff lookups
	 * and copied into every DutyPerson built.
	 */
	private WorkType w2 = null;
	/**
	 * modeltype comes from the intent extra "modeltype"; onCreate, the listeners and every save
	 * button branch on it, with -1 and -3 taking one set of paths and 0 and -2 another.
	 */
	private int id,modeltype;
	/**
	 * 二维码
	 */
	private String productionCode,productionId;
	private String defectCode;
	/**
	 * Target file of the last camera request; onActivityResult adds it to the photo list only if
	 * the camera actually wrote it.
	 */
	private File imageFile;
	/**
	 * 1 means no real responsible procedure is chosen and work numbers are entered by hand, 2
	 * means a procedure is chosen; the work-type listener starts defectDutyPersonRunnable for 1
	 * and dutyPersonRunnable for 2.
	 */
	private int procedureflag;
	/**
	 * Defect location from the intent, from the edited entry, or rebuilt by bugLocationHandler
	 * once the server accepts a position code.
	 */
	private DefectLocation dl;
	private DefectNo dn = null;
	/**
	 * Work numbers returned by the latest user lookup; several runnables refill it and w1 is then
	 * taken from index 0 or located with CommonUtil.getWorkNoIndex.
	 */
	private List<WorkNo> worknolist = null;
	private SharedPreferences preferences;
	/**
	 * Missed-check people ticked in the missed-check popup; rebuilt on every OK press.
	 */
	private List<DutyPerson> missingDefectCheckedDutyPersonList = null;
	/**工序的id*/
	private int ProcedureId,defectId,jobsId;
	/**
	 * Overwritten for every row while a work-number list is parsed, so after the loop it holds the
	 * last row's value.
	 */
	private double productionDataId;
	/**
	 * Responsible procedures for the procedure spinner; every loader puts a placeholder with id 0
	 * and model type -99 at index 0.
	 */
	private List<ResponsibilityProcedure> dutyprocedurelist = null;
	private List<ImagePath> pathlist = new ArrayList<ImagePath>();
	private ImagePath imagepath;
	 /**
	  * Photo list shown in the grid; copyToSD appends an "add" tile whose path ends in add.jpg and
	  * keeps it last, picked photos are inserted before it, and every save button strips entries
	  * containing add.jpg before storing the list.
	  */
	 private List<ImagePath> imagepathList;
	//添加图片		
	private ImageAdapter adapter;
	private ImageGridView gridView;
	/**
	 * The "add" tile item built by copyToSD; onActivityResult removes and re-appends this same
	 * object so it stays at the end after a new photo.
	 */
	private ImagePath picpath;
	/**
	 * Text captured from the defect-code and location boxes at the moment a lookup starts;
	 * bugnoRunnable and bugLocationRunnable send these values, not the live box text.
	 */
	private String defectName,defectLocation,defectno;
	 //原图路径
		private String picturePath,picPath;
		/** 添加图片dialog */
		private PhotoSelectDialog photodialog;
		
	// 手动选择工序 岗位  权责
		private MultiChoicePopWindow mMultiChoicePopWindow,mMultiChoiceDutyPersonPopWindow;
		/**
		 * Entry being edited in modify mode, taken from productDefectList at the intent's
		 * position; the update runnables read its procedure, work number and work type, and
		 * modifyBtn copies its delete flag.
		 */
		private ProductDefectInfo defectInfo;
		/**@remark 缺陷的岗位*/
		private int defectPositionId;
		/**@remark 缺陷的 岗位 的名称*/
		private String defectPositionName,defectPositionCode;
		/**@remark 用户名*/
		private String userUpper;
	/**
	 * Set once any fines list is loaded into the spinner; modifyBtn refuses to save a real fine
	 * while this is still false.
	 */
	private boolean defectFinesValid = false;
		/**
		 * In modify mode a copy of productDefectList without the edited entry, so the scrap check
		 * only looks at the other entries.
		 */
		public  List<ProductDefectInfo> productBugLocalList;
		/**
		 * Checked state for the responsible-person popup and dialog, one flag per dutyPersonList
		 * entry; every handler that replaces dutyPersonList also recreates this array with the new
		 * size.
		 */
		boolean[] booleans;
		/**@remark 相同的修补工序*/
		private List<ProcedureJobs>  procedureJobsList;
		private List<ProductDefectInfo> productDefectList;
	/**
	 * Indexes in missingDefectPersonList of the missed-check people already stored on the edited
	 * entry; initPopWindow fills it and ticks those rows.
	 */
	private List<Integer> MissedCheckedIndexList = null;

		/**@remark 采用线程的方式处理数据*/
		private Handler mHandler;

	/**
	 * Receives the results of UpdateRunnable and UpdateCheckCollectRunnable: what 1 fills the
	 * whole form from the loaded lists, what 2 shows the server status alert and what 3 shows a
	 * toast.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				
				// drop the first responsibility procedure with model type 5
				if ((modeltype != 0) && repairFlag.equals("1") && dutyprocedurelist != null && dutyprocedurelist.size() > 0) {
					for (Iterator iterator = dutyprocedurelist.iterator(); iterator.hasNext();) {
						ResponsibilityProcedure rp = (ResponsibilityProcedure) iterator.next();
						if (rp.getModelType() == 5) {
							dutyprocedurelist.remove(rp);
							break;
						}
					}
				}
				
				// defectFinesList and defectDeductionList are the relation-filtered results built
				// for modeltype -1 and -3, and are null otherwise; defectFinesUpdateList is the
				// full fines list with its placeholder.
				Bundle b6 = msg.getData();
				List<DefectFines> defectFinesList = (List<DefectFines>) b6.getSerializable("defectFinesList");
				List<DefectDeduction> defectDeductionList = (List<DefectDeduction>)b6.getSerializable("defectDeductionList");
				List<DefectFines> defectFinesUpdateList = (List<DefectFines>)b6.getSerializable("defectFinesUpdateList");
				
				// Fills the defect code, name and location from the defectNo and dl captured in
				// onCreate; the cursor is moved to the end of the code so further typing appends.
				bugno.setText(defectNo.getDefectCode());
				bugno.setSelection(defectNo.getDefectCode().length());
				bugname.setText(defectNo.getDefectName());
				bugloc.setText(dl.getDefectPositionCode());
				
				// Rebuilds the procedure spinner and selects the index
				// CommonUtil.getResponsibilityProcedureIndex reports for the stored procedure.
				if (dutyprocedurelist != null && dutyprocedurelist.size() > 0) {
					dutySpinnerAdapter = null;
					dutySpinnerAdapter = new DutySpinnerAdapter(SemiCheckProductBugActivity.this, dutyprocedurelist);
					bugProcedure.setAdapter(dutySpinnerAdapter);
					if (procedure != null) {
						int position = CommonUtil.getResponsibilityProcedureIndex(procedure, dutyprocedurelist);
						bugProcedure.setSelection(position);
						
						int responsiblieProcedureId = (int) procedure.getDutyProcedureId();
						// With modeltype -1 or -3 and a stored procedure id of 0 the entry was
						// keyed in by hand, so the work-number box stays editable; in every other
						// case it shows the stored number read-only.
						if (modeltype == -1 || modeltype == -3) {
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

				// The work-type spinner selects the index CommonUtil.getWorkTypeIndex reports for
				// the stored work type w2 rather than the default index 1.
				if (worktypeList != null && worktypeList.size() > 0) {
					worktypeAdapter = new WorkTypeSpinnerAdapter(SemiCheckProductBugActivity.this, worktypeList);
					worktype.setAdapter(worktypeAdapter);
					if (w2 != null) {
						int position = CommonUtil.getWorkTypeIndex(w2, worktypeList);
						worktype.setSelection(position);
					}
				}
				
				// Both arrays are rebuilt before matching, so booleans has one slot per loaded
				// duty person and all start unchecked.
				booleans = new boolean[dutyPersonList.size()];
				checkedIndexList = new ArrayList<Integer>();
				
				// Stored responsible people become the current selection, and their names are
				// joined with "|" for the label.
				updateDutyPersonList = defectInfo.getDutyPersonList();
				if (updateDutyPersonList != null && updateDutyPersonList.size() > 0) {
					btnselectWorker.setEnabled(true);
					checkedDutyPersonList = new ArrayList<DutyPerson>();
					checkedDutyPersonList.addAll(updateDutyPersonList);

					StringBuffer sb = new StringBuffer();
					for (DutyPerson dp : updateDutyPersonList) {
						String staffName = dp.getStaffName();
						sb.append(staffName + "|");
					}

					String dutyperson = sb.toString();
					// Drops the trailing "|"; the list is non-empty in this branch, so for names A
					// and B "A|B|" becomes "A|B".
					dutyperson = dutyperson.substring(0, dutyperson.length() - 1);

					workername.setText(dutyperson);

					// Matches stored people to loaded ones by staff id; for example stored ids 7
					// and 9 against loaded ids 5, 7, 9 give indexes 1 and 2, so booleans becomes
					// false, true, true.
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

					if (checkedIndexList != null && checkedIndexList.size() > 0) {

						for (int k = 0; k < checkedIndexList.size(); k++) {
							int position = checkedIndexList.get(k);
							booleans[position] = true;
						}

					}

				}

					// The popup and dialog are built only after booleans is final, so the stored
					// people appear ticked when the picker opens.
					initDutyPersonPopWindow(booleans);
					initDutyPersonDialog(booleans);

					// For modeltype other than -1 and -3 the full fines list is shown and the
					// stored fine is reselected by id, falling back to index 0, the placeholder,
					// when no id matches.
					if ((modeltype != -1) && (modeltype != -3)) {
						if (defectFinesUpdateList != null && defectFinesUpdateList.size() > 0) {
							defectFinesAdapter = null;
							defectFinesAdapter = new DefectFinesSpinnerAdapter(SemiCheckProductBugActivity.this, defectFinesUpdateList);
							defectfinespinner.setAdapter(defectFinesAdapter);
							defectFinesValid = true;

							if (updateDefectFines != null) {
								int updateDefectFinesId = updateDefectFines.getDefectFinesId();
								boolean defectFinesFlag = false;

								int position = 0;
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
						// Deductions are matched by numeric value so "2" and "2.0" compare equal;
						// the placeholder text is skipped on both sides because it cannot be
						// parsed as a number.
						if (defectDeductionList != null && defectDeductionList.size() > 0) {
							if (deductionAdapter == null) {
									deductionAdapter = new DefectDeductionAdapter(SemiCheckProductBugActivity.this, defectDeductionList);
									defectDeductionSpinner.setAdapter(deductionAdapter);
							}
							
							// The deduction adapter is only created here when none exists yet; the
							// selection below falls back to index 0 when no stored value matches.
							if (defectDeduction != null) {
								boolean defectDeductionFlag = false;
								
								String defectDeductionNum = defectDeduction.getDefectDeductionNum();
								int position = 0;
								for (position = 0; position < defectDeductionList.size(); position++) {
									if(!defectDeductionNum.equals("请选择缺陷扣除数")&&!defectDeductionList.get(position).getDefectDeductionNum().equals("请选择缺陷扣除数"))
                                    {
										if (Double.parseDouble(defectDeductionNum) == Double.parseDouble(defectDeductionList.get(position).getDefectDeductionNum())) {
											defectDeductionFlag = true;
											break;
										}
                                    }
								}
								if (defectDeductionFlag) {
									defectDeductionSpinner.setSelection(position);
								}else {
									defectDeductionSpinner.setSelection(0);
								}

							}

						}
						
						// Check the 'Special Defect' variable here
						IsSpecialDefect = defectInfo.isSpecialDefectFlag();
						if (IsSpecialDefect) {
							specialDefectImg.setBackgroundResource(R.drawable.check_pressed);
						} else {
							specialDefectImg.setBackgroundResource(R.drawable.check);
						}
						
						// For modeltype -1 and -3 the relation-filtered fines are shown and the
						// stored fine is reselected by id in the same way as above.
						if (defectFinesList != null && defectFinesList.size() > 0) {
							defectFinesAdapter = null;
							defectFinesAdapter = new DefectFinesSpinnerAdapter(SemiCheckProductBugActivity.this, defectFinesList);
							defectfinespinner.setAdapter(defectFinesAdapter);
							defectFinesValid = true;

							if (updateDefectFines != null) {
								int updateDefectFinesId = updateDefectFines.getDefectFinesId();
								boolean defectFinesFlag = false;

								int position = 0;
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



					// Restores the scrap checkbox image and flag from the edited entry.
					if(defectInfo.isDefectflag())
	    			{
	    				IsBugProduct=true;
	    				bugProductCheck.setBackgroundResource(R.drawable.check_pressed);
	    			}
	    			else
	    			{
	    				IsBugProduct =false;
	    				bugProductCheck.setBackgroundResource(R.drawable.check);
	    			}

				// Clearing queued callbacks and quitting the looper lets the finished background
				// HandlerThread end; a new thread is created for the next request.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				
				break;
			// Sent when a server call returns a non-zero Status; the status and server message go
			// to CommonUtil.showAlertDialog.
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				Bundle b = msg.getData();
				int status = b.getInt("status");
				String message = b.getString("message");
				CommonUtil.showAlertDialog(status, message, SemiCheckProductBugActivity.this);
				break;
				
			// Also sent for notices such as "no matching procedure" after which the runnable keeps
			// running and later sends what 1; quitting the looper does not stop the Runnable
			// already executing.
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message3=msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(),message3,2000);
				break;
			}
		}
	};

	/**
	 * Rewrites the work-number box in upper case and moves the cursor to the end; the text watcher
	 * posts it 300 ms after a change, and since the rewritten text has no lower-case letters it
	 * does not post again.
	 */
	Runnable UpperCase = new Runnable() {

		@Override
		public void run() {
			worknoauto.setText(userUpper.toUpperCase());
			worknoauto.setSelection(userUpper.length());
		}
	};

	/**
	 * Looks up worker accounts, takes the first as w1, loads that user's work types, picks the
	 * first real one as w2 and loads its duty staff; success is reported as what 2 and failures as
	 * what 3 or 4 to missingDefectWorkNoHandler.
	 */
	private Runnable worknoRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				
				JSONObject js2=new JSONObject();

				js2.put("accountCode", accountCode);
				js2.put("userCode", productBug_userCode);
				js2.put("userPassword", password);
				js2.put("sessionKey", sessionkey);
				// IsWorker 1 is sent as an extra filter with the user search; the same request
				// shape is used by missingWorkNoRunnable.
				js2.put("IsWorker", 1);

				String result2 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/SearchUserData", js2.toString(), "application/json");
				JSONObject jobj1 = new JSONObject(result2);
				JSONObject ob1 = (JSONObject) jobj1.opt("d");
    			int status1 = ob1.optInt("Status");
    			String message1 = ob1.optString("Message");
    			
    			if( status1 == 0)
    			{
				
					String result3 = ob1.optString("Result");
					JSONArray jarray1 = new JSONArray(result3);

					worknolist = new ArrayList<WorkNo>();

					for (int i = 0; i < jarray1.length(); i++) {
						JSONObject j1 = (JSONObject) jarray1.opt(i);

						// The user id is truncated to int before being stored back as a double, so
						// any fractional part from the server is dropped.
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
					
					// The first returned user becomes the responsible work number; an empty result
					// makes get(0) throw, which lands in the catch block and is reported as a
					// network error.
					w1 = worknolist.get(0);
					
					client = null;
					client = new WebClient();
					
					JSONObject js3=new JSONObject();

					js3.put("accountCode", accountCode);
					js3.put("userCode", productBug_userCode);
					js3.put("userPassword", password);
					js3.put("sessionKey", sessionkey);
					js3.put("UserID", (int)w1.getUserId());

					String result4 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllJobsByUserID", js3.toString(), "application/json");

					// worktypeList is cleared and refilled in place rather than replaced, so it
					// depends on the empty list created in onCreate; the placeholder goes first.
					if (worktypeList != null && worktypeList.size() > 0) {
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
        			
					if(status4 == 0)
					{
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

						// Index 1 is the first real work type because index 0 is the placeholder;
						// with only the placeholder no duty-staff request is made.
						if (worktypeList != null) {
							if (worktypeList.size() > 1) {
								w2 = worktypeList.get(1);
								if (w2 != null) {
									jobsId = w2.getJobsID();
                                    double userId = w1.getUserId();

									client = null;
									client = new WebClient();
									
									JSONObject js5=new JSONObject();

									js5.put("accountCode", accountCode);
									js5.put("userCode", productBug_userCode);
									js5.put("userPassword", password);
									js5.put("sessionKey", sessionkey);
									js5.put("jobs", jobsId);
									js5.put("userid", userId);

									String result10 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyStaffByUserJobsID", js5.toString(), "application/json");
									JSONObject j5 = new JSONObject(result10);
					    			JSONObject j6 = (JSONObject)j5.opt("d");
					    			int status5 = j6.optInt("Status");
					    			String message5 = j6.optString("Message");
					    			
				    				if(status5 == 0)
				    				{
				    					String result11 = j6.optString("Result");
				    					dutyPersonList=null;
				    					dutyPersonList = new ArrayList<DutyPerson>();
				    					JSONArray j2 = new JSONArray(result11);

				    					for (int i = 0; i < j2.length(); i++) {
											JSONObject j3 = (JSONObject) j2.opt(i);

											double staffId = j3.optDouble("STAFFID");

											String staffCode = j3.optString("STAFFCODE");
											String staffName = j3.optString("STAFFNAME");

											double staffStatus = j3.optDouble("STAFFSTATUS");
				    						// SJOBSID is read with optInt and widened to double
				    						// before being cast back to int for the DutyPerson.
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
				    					// The checked array is resized to the new staff list with
				    					// all entries false; missingDefectWorkNoHandler builds the
				    					// pickers from it.
				    					booleans = new boolean[dutyPersonList.size()];
			    					}
				    				else
				    				{
			    						// A failed duty-staff lookup is reported as what 3 with
			    						// the server status and ends the runnable before the
			    						// success message.
			    						Message m=new Message();
			                        	m.what = 3;
			                        	Bundle b=new Bundle();
			                        	b.putInt("status", status5);
					    				b.putString("message", message5);
			                        	m.setData(b);
			                        	missingDefectWorkNoHandler.sendMessage(m);
			                        	return;
				    				}
				    				
								}

							}
						}
						
						// Reached after a successful work-type lookup whether or not a duty-staff
						// request was made.
						missingDefectWorkNoHandler.sendEmptyMessage(2);
					}
					else
					{
						Message m=new Message();
						m.what = 3;
						Bundle b=new Bundle();
						b.putInt("status", status4);
						b.putString("message", message4);
						m.setData(b);
						missingDefectWorkNoHandler.sendMessage(m);
						return;
					}
		
				}else
				{
					Message m=new Message();
					m.what = 3;
					Bundle b=new Bundle();
					b.putInt("status", status1);
					b.putString("message", message1);
					m.setData(b);
					missingDefectWorkNoHandler.sendMessage(m);
					return;

				}

			} catch (Exception e) {
				// Any exception, including JSON parse errors and empty-list index errors, is
				// reported as what 4 with the network-error text.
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
		/**
		 * Built in the constructor and posted by the defect-code handler once a code is accepted;
		 * it loads procedures and fines for the barcode and defect id.
		 */
		private Runnable BeforeInKilnDefectResponsibilityProcedureRunnable;
		private HandlerThread thread;
		/**
		 * Login user code from the "UserCode" preference; it is sent as "userCode" in every
		 * request, separate from the responsible work number being looked up.
		 */
		private String productBug_userCode; 
		/**
		 * Procedure id from the intent extra "proId"; sent with the defect-code lookup and the
		 * procedure DoAction request.
		 */
		private int procId;
		private int scrapflag;
		private String ServerAddress_ip,ServerAddress_duankou;


	/**
	 * Receives the results of responsibilityWorkNoRunnable: what 1 loads work types and
	 * responsible people, what 2 and 5 show server alerts, what 3 and 4 show toasts, with what 4
	 * and 5 also clearing dependent fields.
	 */
	Handler worknotypeHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				Bundle b1 = msg.getData();
				worktypeList = (List<WorkType>) b1.getSerializable("worktypeList");

				// w1 was copied from the selected procedure by responsibilityWorkNoRunnable before
				// this message was sent.
				worknoauto.setText(w1.getUserCode());

				if (worktypeList != null && worktypeList.size() > 0) {
					worktypeAdapter = new WorkTypeSpinnerAdapter(SemiCheckProductBugActivity.this, worktypeList);
					worktype.setAdapter(worktypeAdapter);
					worktype.setEnabled(true);
                    if (worktypeList.size() > 1) {
                          // compareJobsId is the jobs id paired with the chosen procedure; when it
                          // is found in the list that work type is selected, index 0 falls back to
                          // index 1, and a negative index leaves the selection unchanged.
                          if(compareJobsId > 0)
                          {
                        	  int w2index = CommonUtil.getWorktypeIndexByJobsId(compareJobsId,worktypeList);
                        	  if(w2index > 0)
                        	  {
                        		  worktype.setSelection(w2index);
                        	  }
                        	  else if(w2index == 0)
                        	  {
                        		  worktype.setSelection(1);
                        	  }
                          }
                          else
                          {
                        	  worktype.setSelection(1);
                          }
					}
				}

				// Clearing worktypeflag makes the work-type listener skip the duty-person reload
				// when it fires for the selection made above, because the people for w2 were
				// already loaded by the runnable.
				worknoflag = false;
				worktypeflag = false;
				// Sized to the new staff list, then set all true below so the picker matches the
				// label that shows every person.
				booleans = new boolean[dutyPersonList.size()];
				
				if (dutyPersonList != null && dutyPersonList.size() > 0) {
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
					
					workername.setText("");
					workername.setText(dutyperson);

					// Every loaded person starts selected, matching checkedDutyPersonList which
					// was filled with the whole list.
					for (int i = 0; i < booleans.length; i++) {
						booleans[i] = true;
					}
					
					initDutyPersonPopWindow(booleans);
					initDutyPersonDialog(booleans);
				}
				else
				{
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

			// Server status failure: the alert is shown and focus returns to the work-number box
			// so the user can retype.
			case 2:
				ProcessDialogUtils.closeProgressDilog();

				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				Bundle b2 = msg.getData();
				int status2 = b2.getInt("status");
				String message2 = b2.getString("message");
				CommonUtil.showAlertDialog(status2, message2, SemiCheckProductBugActivity.this);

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

				Bundle b3 = msg.getData();
				String message3 = b3.getString("message");
				CustomToast.showToast(getApplicationContext(), message3, 2000);

				worknoauto.setFocusable(true);
				worknoauto.requestFocus();
				break;
			// Flag "工号" (work number) clears the number, work types and people; "工种" (work type)
			// clears work types and people; "责任人" (responsible person) clears only people; without
			// a flag only the toast is shown.
			case 4:
				
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b4 = msg.getData();
				// the network-error message carries no flag
				String flag = b4.getString("flag");
				// Literal first in equals so a missing flag yields false instead of throwing.
				if("工号".equals(flag))
				{
					worknoauto.setText("");
					if (worktypeList != null && worktypeList.size() > 0) {
						worktypeList.clear();
						
						if(worktypeAdapter!=null)
						{
							worktypeAdapter.notifyDataSetChanged();
						}
						
						worktype.setEnabled(false);
					}
					
					if (dutyPersonList != null && dutyPersonList.size() > 0) {
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}
				else if("工种".equals(flag))
				{
					if (worktypeList != null && worktypeList.size() > 0) {
						worktypeList.clear();
						
						if(worktypeAdapter!=null)
						{
							worktypeAdapter.notifyDataSetChanged();
						}
						
						worktype.setEnabled(false);
					}
					
					if (dutyPersonList != null && dutyPersonList.size() > 0) {
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}
				else if("责任人".equals(flag))
				{
					if (dutyPersonList != null && dutyPersonList.size() > 0) {
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}
				
				String message4 = b4.getString("message");
				CustomToast.showToast(getApplicationContext(), message4,2000);
				break;
			// A server error on the work-type or staff request clears the number, work types and
			// people before showing the alert.
			case 5:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				worknoauto.setText("");
				if (worktypeList != null && worktypeList.size() > 0) {
					worktypeList.clear();
					
					if(worktypeAdapter!=null)
					{
						worktypeAdapter.notifyDataSetChanged();
					}
					
					worktype.setEnabled(false);
				}
				
				if (dutyPersonList != null && dutyPersonList.size() > 0) {
					dutyPersonList.clear();
					mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
				}
				workername.setText("");
				btnselectWorker.setEnabled(false);

				Bundle b5 = msg.getData();
				int status5 = b5.getInt("status");
				String message5 = b5.getString("message");
				CommonUtil.showAlertDialog(status5, message5, SemiCheckProductBugActivity.this);
				break;
			}

		}
	};
		/**
		 * deductionAdapter is reused by updateHandler when it already exists, so an update only
		 * replaces it when none was set.
		 */
		private DefectDeductionAdapter deductionAdapter;
		private DefectFinesSpinnerAdapter defectFinesAdapter;
		private AutoCompleteAdapter worknoadapter,missingworknoadapter;
		/**
		 * Fine picked in the fines spinner; addBtn resets it to null when the placeholder is
		 * selected, so the entry then carries no fine.
		 */
		private DefectFines defectFine;
		/**
		 * Deduction stored on the edited entry; updateHandler reselects it by numeric value.
		 */
		private DefectDeduction defectDeduction;
	/**
	 * Fine stored on the edited entry; updateHandler reselects it by id.
	 */
	private DefectFines updateDefectFines = null;
	private List<DefectAndDefectFinesRelation> defectFinesRelationList = null;
	private List<DefectAndDefectDeductionRelation> defectDeductionRelationList = null;
	
	private WorkType updateWorkType = null;
	/**
	 * Missed-check people of the edited entry that initPopWindow pre-ticks; when null nothing is
	 * pre-ticked.
	 */
	private List<DutyPerson> updateMissedDutyPersonList = null;
		private AdvancedAutoCompleteTextView missingdefectworkno;
	private List<DefectFines> defectFinesList = null;
	private List<DefectDeduction> defectDeductionList = null;
		/**
		 * Index in productDefectList of the entry being edited, from the intent extra "position";
		 * modifyBtn writes the new entry back to the same index.
		 */
		private int position;
		/**
		 * With nodeType 1 onCreate hides the procedure, work number, work type, worker and fines
		 * rows, and addBtn, checkCollectBtn and sendbtn skip their responsible-party checks.
		 */
		private int nodeType;//操作节点
		private String operationFlag;//操作标示符
		private int procedureProductionDataId;//产线记录id 
		/**
		 * When "1", the first procedure with model type 5 is dropped from the loaded procedure
		 * list before it is shown.
		 */
		private String repairFlag;

	private List<ImagePath> updateImagePathList = null;
		private int updateProcedureId;//修补工序Id
		/**
		 * Checked state for the missed-check picker, sized to missingDefectPersonList by
		 * missingDefectDutyHandler.
		 */
		boolean []missingbooleans;
		private String sessionkey;
		/**
		 * worknoflag and worktypeflag gate work-number lookups and work-type reloads; flag is
		 * false until the procedure spinner reports its first selection, so that initial callback
		 * does not start a lookup.
		 */
		private boolean worknoflag,worktypeflag,flag;
		private String password;
		private int userId;

	private Spinner missingworkno = null;
	/**
	 * Responsible work number saved into each entry with setWorkno; the lookup runnables replace
	 * it and updates take it from the edited entry.
	 */
	private WorkNo w1 = null;
	private DutyWorknoSpinnerAdapter missingworknoAdapter = null;
	/**
	 * Defect number saved into the entry; it comes from the intent, from the edited entry, or from
	 * a successful defect-code lookup.
	 */
	private DefectNo defectNo = null;
	/**
	 * Candidate responsible people for the selected work number and work type; the pickers index
	 * into this list, so booleans must match its size.
	 */
	private List<DutyPerson> dutyPersonList = null;
	/**
	 * People saved into the entry; handlers set it to the whole dutyPersonList and the popup OK
	 * button narrows it, or sets it to null when nothing is ticked.
	 */
	private List<DutyPerson> checkedDutyPersonList = null;
	private List<DutyPerson> missingDefectPersonList = null;
	private List<DutyPerson> updateDutyPersonList = null;
	/**
	 * These flags record whether the matching lookup last succeeded; modifyBtn checks several of
	 * them before allowing a save.
	 */
	private boolean dutyPersonValid = false;
	private boolean missedDutyPersonValid = false;
	private boolean missedWorknoValid = false;
	private boolean procedurevalid = false;
	private boolean worknovalid = false;
	private boolean worktypevalid = false;
	private List<Integer> checkedIndexList = null;
	/**
	 * Jobs id paired with the chosen procedure through procedureJobsList; 0 means no pairing, and
	 * the loaders then take the first real work type.
	 */
	private int compareJobsId = 0;

	/**
	 * Main-thread handler used only to post the delayed upper-case rewrite.
	 */
	private Handler upperH = new Handler();

	/**
	 * Runs after the user confirms a typed work number: GetUserCode finds the user,
	 * GetAllJobsByUserID lists work types, the first real one becomes w2 and
	 * GetDutyStaffByUserJobsID lists people; success goes to WorkTypeHandler as what 2, problems
	 * to exceptionHandler.
	 */
	private Runnable dutyWorkTypeRunnable = new Runnable() {

		@Override
		public void run() {
            try
            {
                client = null;
                client = new WebClient();
                
    			JSONObject js1=new JSONObject();

    			js1.put("accountCode", accountCode);
    			js1.put("userCode", productBug_userCode);
    			js1.put("userPassword", password);
    			js1.put("sessionKey", sessionkey);
    			// The typed work number is sent as "usercode", next to the login "userCode", which
    			// is what identifies the session.
    			js1.put("usercode", workno);


	                String result1 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
	                        + Constants.serverAction + "/GetUserCode", js1.toString(), "application/json");
	                
	                JSONObject j1 = new JSONObject(result1);
	    			JSONObject j2 = j1.optJSONObject("d");
	    			int status2 = j2.optInt("Status");
	    			String message2 = j2.optString("Message");
	    			if(status2 == 0)
	    			{
	    				String result2= j2.optString("Result");
	    				JSONObject jo3 = new JSONObject(result2);
	    				
	    				// Result is an object whose "TUser" array holds the matching users; only
	    				// the first row is used.
	    				JSONArray jarray3 = jo3.optJSONArray("TUser");
	    				if (jarray3 != null && jarray3.length() > 0) {
	    					JSONObject j4 = jarray3.optJSONObject(0);
	    					double userId = j4.optDouble("USERID");
	    					String userCode = j4.optString("USERCODE");
	    					String userName = j4.optString("USERNAME");
	    					
	    					w1 = new WorkNo();
							w1.setUserId(userId);
							w1.setUserCode(userCode);
							w1.setUserName(userName);

							// w1 was just created, so this branch always runs once a TUser row
							// exists.
							if (w1 != null) {
								client = null;
								client = new WebClient();
								
								JSONObject js=new JSONObject();

								js.put("accountCode", accountCode);
								js.put("userCode", productBug_userCode);
								js.put("userPassword", password);
								js.put("sessionKey", sessionkey);
								js.put("UserID", (int)w1.getUserId());


								String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllJobsByUserID", js.toString(), "application/json");
								// A new list is built here, replacing the one the spinner adapter
								// currently holds; WorkTypeHandler builds a new adapter from it.
								worktypeList = new ArrayList<WorkType>();

								// placeholder entry at index 0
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
			        			
								if(status4 == 0)
		        				{
			        					String result4 = jobj4.optString("Result");
			        					JSONArray jarray4 = new JSONArray(result4);
			        					// An empty jobs array falls to the else branch, which
			        					// sends the "work type" flag so the handler clears work
			        					// types and people.
			        					if (jarray4 != null && jarray4.length() > 0) {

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
				        					
				        					worktypevalid = true;

				        					if (worktypeList != null) {
												if (worktypeList.size() > 1) {
													// Index 1 is the first real work type; it becomes
													// the default and its jobs id keys the staff lookup.
													w2 = worktypeList.get(1);
													if (w2 != null) {
														client = null;
														client = new WebClient();
														
														JSONObject js5=new JSONObject();

														js5.put("accountCode", accountCode);
														js5.put("userCode", productBug_userCode);
														js5.put("userPassword", password);
														js5.put("sessionKey", sessionkey);
														js5.put("jobs", w2.getJobsID());
														js5.put("userid", w1.getUserId());

														String result5 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyStaffByUserJobsID", js5.toString(), "application/json");
														JSONObject j6 = new JSONObject(result5);
										    			JSONObject j7 = (JSONObject)j6.opt("d");
										    			int status7 = j7.optInt("Status");
										    			String message7 = j7.optString("Message");
										    			
										    			if(status7 == 0)
										    			{
										    				String result7= j7.optString("Result");
									    					dutyPersonList=null;
									    					dutyPersonList = new ArrayList<DutyPerson>();
									    					JSONArray j8 = new JSONArray(result7);
									    					
									    					// With no staff rows the "responsible person" flag
									    					// message is sent, and the work-type message below
									    					// is still sent afterwards.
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
									    					}
									    					else
									    					{
									    						dutyPersonValid = false;
									    						Message m = new Message();
									    						m.what = 5;
																Bundle b = new Bundle();
																b.putString("message", "责任人不存在");
																b.putString("flag", "责任人");
																m.setData(b);
																exceptionHandler.sendMessage(m);
									    					}
									    					
										    				// Carries the finished work-type list;
										    				// WorkTypeHandler also reads dutyPersonList and w2
										    				// directly from the fields.
										    				Message m = new Message();
															m.what = 2;
															Bundle b = new Bundle();
															b.putSerializable("worktypeList", (Serializable) worktypeList);
															m.setData(b);
															WorkTypeHandler.sendMessage(m);
															
										    				
										    			}
										    			else
										    			{
										    				// Staff lookup failed on the server: what 4 shows
										    				// the status alert.
										    				Message m = new Message();
															m.what = 4;
															Bundle b = new Bundle();
															b.putInt("status", status7);
															b.putString("message", message7);
															m.setData(b);
															exceptionHandler.sendMessage(m);
														}

													}

												}
											}

			        				}
			        				else
			        				{
			        					// The user has no work types: clears worktypevalid and
			        					// asks exceptionHandler to reset work types and people.
			        					worktypevalid = false;
			        					
			        					Message m = new Message();
										m.what = 5;
										Bundle b = new Bundle();
										b.putString("message", "此工种不存在");
										b.putString("flag", "工种");
										m.setData(b);
										exceptionHandler.sendMessage(m);
			        					
			        				}

								}
								else 
								{
									// The work-type request returned a non-zero status.
									Message m = new Message();
				        			m.what = 4;
				        			Bundle b = new Bundle();
				        			b.putInt("status", status4);
				        			b.putString("message", message4);
				        			m.setData(b);
				        			exceptionHandler.sendMessage(m);
								}

							}

						}
						else
						{
							// GetUserCode returned no users: the "work number" flag makes
							// exceptionHandler clear the typed number and everything that depends
							// on it.
							Message m = new Message();
		        			m.what = 5;
		        			Bundle b = new Bundle();
		        			b.putString("message", "此工号不存在");
		        			b.putString("flag", "工号");
		        			m.setData(b);
		        			exceptionHandler.sendMessage(m);
						}
	    				
	    			}
	    			else
	    			{
	    				// GetUserCode itself failed on the server.
	    				Message m = new Message();
	        			m.what = 4;
	        			Bundle b = new Bundle();
	        			b.putInt("status", status2);
	        			b.putString("message", message2);
	        			m.setData(b);
	        			exceptionHandler.sendMessage(m);
	    			}
                

            }
            catch (Exception e)
            {
            	// Any exception becomes what 0, which only closes the progress dialog, stops the
            	// looper and shows the network-error toast.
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

	/**
	 * Validates the typed defect code against the current procedure: posts
	 * GetDefectByProcedureIDAndDefectCode and hands the raw response text to handler as what 1,
	 * which does the parsing.
	 */
	private Runnable bugnoRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Uses a local client rather than the shared field.
				WebClient client = new WebClient();
				
				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("procedureID", procId);
				js.put("defectCode", defectno);

				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDefectByProcedureIDAndDefectCode", js.toString(), "application/json");

				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("bugnoResult", result);
				m.setData(b);
				handler.sendMessage(m);

			}
			catch (Exception e) {
				// On failure exceptionHandler what 1 shows the toast and puts focus back on the
				// defect-code box.
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);

			}

		}
	};

	/**
	 * Loads every defect fine for modeltype 0 and -2 when adding; defectFinesHandler then selects
	 * index 1, the first real fine.
	 */
	private Runnable defectFinesRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				
				JSONObject js3 = new JSONObject();

				js3.put("accountCode", accountCode);
				js3.put("userCode", productBug_userCode);
				js3.put("userPassword", password);
				js3.put("sessionKey", sessionkey);

				String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllDefectFine", js3.toString(), "application/json");
				
				// The list is replaced even on a non-zero status, in which case it is sent empty
				// and without the placeholder.
				defectFinesList = null;
				defectFinesList = new ArrayList<DefectFines>();
	    		JSONObject jo = new JSONObject(result3);
    			JSONObject obj = (JSONObject) jo.opt("d");
    			int status = obj.optInt("Status");
    			
    			if(status == 0)
    			{
    				String result = obj.optString("Result");
					JSONArray jarray = new JSONArray(result);
					
					// Placeholder with id 0 at index 0; save buttons compare against its name to
					// detect "nothing chosen".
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
				
				Message msg = new Message();
				msg.what = 1;
				Bundle b3 = new Bundle();
				b3.putSerializable("defectFinesList", (Serializable) defectFinesList);
				msg.setData(b3);
				defectFinesHandler.sendMessage(msg);

			} catch (JSONException e) {
				// JSON parse errors and other failures share what 0 on exceptionHandler and differ
				// only in the toast text.
				e.printStackTrace();
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "数据解析异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
			catch (Exception e) {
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
	/**
	 * Fetches worker accounts for the missed-check work-number autocomplete;
	 * missingDefectWorkNoHandler parses the raw response.
	 */
	private Runnable missingWorkNoRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				
				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("IsWorker", 1);

				// Same request as the first call in worknoRunnable, but here the response is
				// parsed on the main thread.
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/SearchUserData", js.toString(), "application/json");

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

	/**
	 * Validates the typed defect location for this product: sends the product id and position code
	 * and passes the raw response to bugLocationHandler.
	 */
	private Runnable bugLocationRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				
				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				// A non-numeric product id throws here and is reported as the network-error toast
				// with focus returned to the location box.
				js.put("goodsID", Integer.parseInt(productionId));
				js.put("positionCode", defectLocation);

				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDefectPositionByGoodsIDAndPositionCode", js.toString(), "application/json");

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

	/**
	 * Runs when a real responsible procedure is picked: copies that procedure's user into w1,
	 * loads the user's jobs for that class setting, procedure and defect, chooses w2, then loads
	 * staff for the class setting and jobs; results go to worknotypeHandler.
	 */
	private Runnable responsibilityWorkNoRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// With no procedure selected the lookups are skipped and what 1 is sent with the
				// current work-type list.
				if (w!=null) {
				
					// A procedure whose user id is 0 has no responsible user, so the "work number"
					// flag message clears the dependent fields and ends the runnable.
					if( w.getUserId() == 0 )
                    {
                    	Message m=new Message();
                    	m.what = 4;
                    	Bundle b=new Bundle();
                    	b.putString("message", "此工号不存在");
                    	b.putString("flag", "工号");
                    	m.setData(b);
                    	worknovalid=false;
                    	worknotypeHandler.sendMessage(m);
                    	return;
                    }
                  
                  // The work number is marked valid because it comes from the server's procedure
                  // row rather than from typing.
                  worknovalid = true;
                  w1 = null;
                  w1 = new WorkNo();
                  w1.setUserId(w.getUserId());
                  w1.setUserCode(w.getUserCode());
                  w1.setUserName(w.getUserName());
                  w1.setProductionDataId(w.getProductionDataId());
                  
                  client = null;
                  client = new WebClient();
                  
                  JSONObject js1=new JSONObject();

  				  js1.put("accountCode", accountCode);
  				  js1.put("userCode", productBug_userCode);
  				  js1.put("userPassword", password);
  				  js1.put("sessionKey", sessionkey);
  				  // The jobs lookup is keyed by the procedure's class setting, the defect id and
  				  // the procedure id.
  				  js1.put("classesSettingID", w.getClassSettingId());
  				  js1.put("defectid", defectId);
  				  js1.put("procedureID", (int)w.getDutyProcedureId());
					
					String result2 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyJobsByUserIDAndProductionID", js1.toString(), "application/json");
					JSONObject j3 = new JSONObject(result2);
	    			JSONObject jo3 = (JSONObject)j3.opt("d");
	    			int status3 = jo3.optInt("Status");
	    			String message3 = jo3.optString("Message");
	    			
	    			if(status3 == 0)
	    			{
	    				String result3= jo3.optString("Result");
	    				JSONArray jarray3 = new JSONArray(result3);

						// No jobs for this user and procedure: the "work type" flag message is
						// sent and the runnable ends.
						if (jarray3 != null && jarray3.length() > 0) {

						worktypeList = null;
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

						worktypevalid = true;
						
						if (worktypeList != null) {
						    // The list has at least one real row here; w2 is the work type paired
						    // with the procedure when compareJobsId finds one, otherwise the first
						    // real row.
						    if (worktypeList.size() > 1) {
                                if(compareJobsId > 0)
                                  {
                                	  // A null result means the paired jobs id is not among this
                                	  // user's work types.
                                	  w2 = CommonUtil.getWorktypeByJobsId(compareJobsId, worktypeList);
                                	  if(w2 == null)
                                	  {
                                		  w2 = worktypeList.get(1);
                                	  }
                                  }
                                  else
                                  {
                                	  w2 = worktypeList.get(1);
                                  }
							}
                          
                            // Staff are looked up by class setting and the chosen w2, and each
                            // DutyPerson carries w1's user and w2's jobs id.
                            client = null;
                            client = new WebClient();
                            
                            JSONObject js4=new JSONObject();

            				js4.put("accountCode", accountCode);
            				js4.put("userCode", productBug_userCode);
            				js4.put("userPassword", password);
            				js4.put("sessionKey", sessionkey);
            				js4.put("classesSettingID", w.getClassSettingId());
            				js4.put("jobsID", w2.getJobsID());

							String result4 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyStaffByUserIDAndJobs", js4.toString(), "application/json");
							JSONObject j4 = new JSONObject(result4);
			    			JSONObject j5 = (JSONObject)j4.opt("d");
			    			int status5 = j5.optInt("Status");
			    			String message5 = j5.optString("Message");
			    			
			    			if(status5 == 0)
			    			{
			    				String result5= j5.optString("Result");
		    					dutyPersonList=null;
		    					dutyPersonList = new ArrayList<DutyPerson>();
		    					JSONArray j6 = new JSONArray(result5);
		    					
		    					// When no staff rows come back the "responsible person" flag
		    					// message is sent, and what 1 is still sent afterwards with the
		    					// work-type list.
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

		    					}else
		    					{
		    						Message m=new Message();
		                        	m.what = 4;
		                        	Bundle b=new Bundle();
		                        	b.putString("message", "责任人不存在");
		                        	b.putString("flag", "责任人");
		                        	m.setData(b);
		                        	worknotypeHandler.sendMessage(m);
		    					}
		    				}
			    			else
			    			{
                                  // Staff lookup failed on the server: what 5 clears the form and
                                  // shows the alert, and the runnable ends.
                                  Message m=new Message();
                            	  m.what = 5;
                            	  Bundle b=new Bundle();
                            	  b.putInt("status", status5);
      				              b.putString("message", message5);
                            	  m.setData(b);
                            	  worknotypeHandler.sendMessage(m);
                            	  return;

			    			}

							}
						}
						else
						{
							// This else belongs to the empty jobs check, not to the status check.
							Message m=new Message();
  				        	m.what = 4;
  				        	Bundle b=new Bundle();
  				        	b.putString("message", "此工种不存在");
  				        	b.putString("flag", "工种");
  				        	m.setData(b);
  				        	worknotypeHandler.sendMessage(m);
  				        	return;

						}

				    }
	    			else
	    			{
	    				// Jobs lookup failed on the server: what 5 clears the form and shows the
	    				// alert.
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

				// Success message; the handler reads w1, dutyPersonList and compareJobsId from the
				// fields as well as the list in the bundle.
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
	/**
	 * Loads the people who can be blamed for a missed check for missingWorkNo;
	 * missingDefectDutyHandler parses the raw response.
	 */
	private Runnable missingDefectDutyPersonRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();

				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("userid", (int)missingWorkNo.getUserId());


				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetMissedStaffByUserID", js.toString(), "application/json");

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

	/**
	 * Loads work types for w1 on the product's production record; WorkTypeHandler parses the raw
	 * response as what 1.
	 */
	private Runnable workTypeRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				client = null;
				client = new WebClient();
				
				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("barcode", barcode);
				// w1 must already carry the production data id, which only the lists parsed with
				// PRODUCTIONDATAID provide; otherwise 0 is sent.
				js.put("productionDataID", (int)w1.getProductionDataId());
				js.put("userID", (int)w1.getUserId());

				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyJobsByUserIDAndProductionID", js.toString(), "application/json");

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

	/**
	 * Reloads responsible people when a work type is picked while a real procedure is chosen; it
	 * keys by the procedure's class setting and the picked jobs id.
	 */
	private Runnable dutyPersonRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				client = null;
				client = new WebClient();
				
				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				// w is the selected procedure; with no procedure selected this throws and
				// DutyHandler shows the network-error toast.
				js.put("classesSettingID", w.getClassSettingId());
				js.put("jobsID", jobsId);

				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyStaffByUserIDAndJobs", js.toString(), "application/json");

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

	/**
	 * Reloads responsible people when a work type is picked with no procedure chosen; it keys by
	 * the picked jobs id and w1's user id.
	 */
	private Runnable defectDutyPersonRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				client = null;
				client = new WebClient();
				
				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				// jobsId was set by the work-type listener just before this runnable was posted.
				js.put("jobs", jobsId);
				js.put("userid", w1.getUserId());
				
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyStaffByUserJobsID", js.toString(), "application/json");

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

	/**
	 * First load for modeltype -1 and -3 when adding: builds the fines and deduction choices
	 * allowed for this defect, then the responsible procedures and procedure-to-jobs pairs through
	 * DoAction, and sends everything to responsibilityProcedureHandler as what 1.
	 */
	private Runnable responsibilityProcedureRunnable = new Runnable() {

		@Override
		public void run() {
			try {				
				client = null;
				client = new WebClient();
				
				JSONObject js5=new JSONObject();

				js5.put("accountCode", accountCode);
				js5.put("userCode", productBug_userCode);
				js5.put("userPassword", password);
				js5.put("sessionKey", sessionkey);

				String result5 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllDefectFineRelation", js5.toString(), "application/json");
				JSONObject j5 = new JSONObject(result5);

				JSONObject jo5 = (JSONObject) j5.opt("d");
				int status5 = jo5.optInt("Status");
				// On a non-zero status the relation list keeps its earlier value, which is null on
				// a first load.
				if (status5 == 0) {
					String result6 = jo5.optString("Result");

					JSONArray jarray6 = new JSONArray(result6);

					if (jarray6 != null && jarray6.length() > 0) {

						defectFinesRelationList = null;
						defectFinesRelationList = new ArrayList<DefectAndDefectFinesRelation>();

						for (int i = 0; i < jarray6.length(); i++) {
							JSONObject jobj = jarray6.optJSONObject(i);

							String defectId = jobj.optString("DefectID");
							String defectFineId = jobj.optString("DefectFineID");

							DefectAndDefectFinesRelation defectFinesRelation = new DefectAndDefectFinesRelation();
							defectFinesRelation.setDefectId(defectId);

							// entries are "id-name" pairs separated by commas
							String[] defectFineArray = defectFineId.split(",");
							// Each relation row holds a DefectID and a comma-separated
							// DefectFineID string that becomes a list of DefectFines.
							if (defectFineArray != null && defectFineArray.length > 0) {
								List<DefectFines> defectFinesList = new ArrayList<DefectFines>();
								for (int j = 0; j < defectFineArray.length; j++) {
									String defectFineStr = defectFineArray[j];
									// Example: "12-Minor" gives id 12 and name "Minor"; a part
									// without "-" sets only the id, and a non-numeric id throws,
									// which ends the whole load in the network-error toast.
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

				// Stays null when no relations were loaded, in which case CompareDefectFinesResult
				// is called with a null subset.
				List<DefectFines> compareDefectFinesList = null;
				if (defectFinesRelationList != null && defectFinesRelationList.size() > 0) {
					// defectId is converted to text because the relation rows store DefectID as a
					// string.
					compareDefectFinesList = CommonUtil.getDefectFinesListByDefectId(String.valueOf(defectId), defectFinesRelationList);
				}

				client = null;
				client = new WebClient();
				
				JSONObject js3=new JSONObject();

				js3.put("accountCode", accountCode);
				js3.put("userCode", productBug_userCode);
				js3.put("userPassword", password);
				js3.put("sessionKey", sessionkey);

				String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllDefectFine", js3.toString(), "application/json");

				defectFinesList = null;
				defectFinesList = new ArrayList<DefectFines>();
				
				int status3;
	    		JSONObject jo = new JSONObject(result3);
    			JSONObject obj = (JSONObject) jo.opt("d");
    			status3 = obj.optInt("Status");
    			
    			if(status3 == 0)
    			{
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
				
				// The spinner later receives whatever CommonUtil.CompareDefectFinesResult returns
				// for the relation subset and the full list.
				List<DefectFines> defectFinesFinalResult = null;
				if (defectFinesList != null && defectFinesList.size() > 0) {
					defectFinesFinalResult = CommonUtil.CompareDefectFinesResult(compareDefectFinesList,defectFinesList);
				}

				client = null;
				client = new WebClient();
				
				JSONObject js8=new JSONObject();

				js8.put("accountCode", accountCode);
				js8.put("userCode", productBug_userCode);
				js8.put("userPassword", password);
				js8.put("sessionKey", sessionkey);

				// Deduction relations use the same "id-value,id-value" format as the fine
				// relations above.
				String result8 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllDefectDeductionRelation", js8.toString(), "application/json");
				JSONObject j8 = new JSONObject(result8);

				JSONObject jo8 = (JSONObject) j8.opt("d");
				int status8 = jo8.optInt("Status");
				if (status8 == 0) {
					String result9 = jo8.optString("Result");

					JSONArray jarray9 = new JSONArray(result9);

					if (jarray9 != null && jarray9.length() > 0) {

						defectDeductionRelationList = null;
						defectDeductionRelationList = new ArrayList<DefectAndDefectDeductionRelation>();

						for (int i = 0; i < jarray9.length(); i++) {
							JSONObject j10 = jarray9.optJSONObject(i);

							String defectId = j10.optString("DefectID");
							String defectDeductionNum = j10.optString("DefectDeductionNum");

							DefectAndDefectDeductionRelation defectDeductionRelation = new DefectAndDefectDeductionRelation();
							defectDeductionRelation.setDefectId(defectId);

							// Example: "3-2" gives a deduction with id 3 and value "2".
							String[] defectDeductionArray = defectDeductionNum.split(",");
							if (defectDeductionArray != null && defectDeductionArray.length > 0) {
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

				// Stays null when no deduction relations were loaded.
				List<DefectDeduction> compareDefectDeductionList = null;
				if (defectDeductionRelationList != null && defectDeductionRelationList.size() > 0) {
					compareDefectDeductionList = CommonUtil.getDefectDeductionListByDefectId(String.valueOf(defectId), defectDeductionRelationList);
				}

				client = null;
				client = new WebClient();
				
				JSONObject js7=new JSONObject();

				js7.put("accountCode", accountCode);
				js7.put("userCode", productBug_userCode);
				js7.put("userPassword", password);
				js7.put("sessionKey", sessionkey);

				String result7 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllDefectDeduction", js7.toString(), "application/json");

				defectDeductionList = null;
				defectDeductionList = new ArrayList<DefectDeduction>();

				int status7;
	    		JSONObject jo7 = new JSONObject(result7);
	    		JSONObject obj7 = (JSONObject) jo7.opt("d");
    			status7 = obj7.optInt("Status");
    			
    			if(status7 == 0)
    			{
    				String result9 = obj7.optString("Result");
					JSONArray jarray = new JSONArray(result9);
					
					DefectDeduction df1 = new DefectDeduction();
					df1.setDefectDeductionId(0);
					// Placeholder at index 0; save buttons refuse to store this text as a
					// deduction.
					df1.setDefectDeductionNum("请选择缺陷扣除数");
					defectDeductionList.add(df1);

					if (jarray != null && jarray.length() > 0) {

						for (int i = 0; i < jarray.length(); i++) {
							DefectDeduction deduction = new DefectDeduction();
							JSONObject j10 = (JSONObject) jarray.opt(i);

							// The value is stored as the text of a double, so a server value of 2
							// becomes "2.0"; updateHandler compares values numerically for this
							// reason.
							int defectDeductionId = (int) j10.optDouble("DEFECTDEDUCTIONID");
							double defectDeductionNum = j10.optDouble("DEFECTDEDUCTIONNUM");

							deduction.setDefectDeductionId(defectDeductionId);
							deduction.setDefectDeductionNum(String.valueOf(defectDeductionNum));

							defectDeductionList.add(deduction);
						}
					}

    			}
				
				List<DefectDeduction> defectDeductionFinalResultList = null;
				if (defectDeductionList != null && defectDeductionList.size() > 0) {
					defectDeductionFinalResultList = CommonUtil.CompareDefectDeductionResult(compareDefectDeductionList,defectDeductionList);
				}

				client = null;
				client = new WebClient();

				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				// DoAction carries the action name twice and the real parameters as a JSON string
				// in "jsonData".
				js.put("module", "GetDutyProcedureByBarCode3");
				js.put("action", "GetDutyProcedureByBarCode3");

				JSONObject jsonData = new JSONObject();
				jsonData.put("barcode", barcode);
				jsonData.put("defectid", defectId);
				jsonData.put("procedureid", procId);

				js.put("jsonData", jsonData.toString());
				
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/DoAction", js.toString(), "application/json");
				
					JSONObject j = new JSONObject(result);
	                JSONObject jo1 = (JSONObject) j.opt("d");
	                int status6 = jo1.optInt("Status");
	    			String message6 = jo1.optString("Message");
	    			
	    			if(status6 == 0)
	    			{
	    				String result1= jo1.optString("Result");
	    				JSONObject jo2 = new JSONObject(result1);
	    				
	    				JSONArray procedureArray = jo2.optJSONArray("TProcedure");
	    				dutyprocedurelist = null;
	    				dutyprocedurelist = new ArrayList<ResponsibilityProcedure>();

	    				// Placeholder procedure with id 0 and model type -99 at index 0; choosing
	    				// it means "no responsible procedure".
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

	    						// Model type 5 rows are the ones the handlers drop when repairFlag
	    						// is "1".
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

	    						dutyprocedurelist.add(rp);

	    					}

	    					// procedurevalid becomes true only when at least one real procedure
	    					// came back.
	    					procedurevalid = true;

	    				} else {
	    					// With no procedures the notice goes to updateHandler as a toast, and
	    					// the load continues with only the placeholder in the list.
	    					procedurevalid = false;
	    					Message m = new Message();
	    					m.what = 3;
	    					Bundle b = new Bundle();
	    					b.putString("message", "此缺陷无对应工序,请直接输入责任工号");
	    					m.setData(b);
	    					updateHandler.sendMessage(m);
	    				}

	    				// Pairs of procedure and jobs ids; when the array is empty the previous
	    				// procedureJobsList is kept.
	    				JSONArray procedureJobsArray = jo2.optJSONArray("TP_PC_DefectProcedureJobs");
	    				if (procedureJobsArray != null && procedureJobsArray.length() > 0) {
	    					procedureJobsList = null;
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

	    				// Both results may be null when the corresponding list could not be built;
	    				// the handler skips a null list.
	    				Message m = new Message();
	    				m.what = 1;
	    				Bundle b6 = new Bundle();
	    				b6.putSerializable("defectFinesList", (Serializable) defectFinesFinalResult);
	    				b6.putSerializable("defectDeductionList", (Serializable) defectDeductionFinalResultList);
	    				m.setData(b6);
	    				responsibilityProcedureHandler.sendMessage(m);
	    			}
	    			else
	    			{
    					// A failed DoAction call reports its status as what 2 and sends no data.
    					Message m=new Message();
                    	Bundle b=new Bundle();
                    	b.putInt("status", status6);
    				    b.putString("message", message6);
                    	m.what = 2;
                    	m.setData(b);
                    	responsibilityProcedureHandler.sendMessage(m);
	    			}
			

			} catch (Exception e) {
				// Any exception, including relation parse errors, is reported as what 3, a toast.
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

	/**
	 * The constructor only builds BeforeInKilnDefectResponsibilityProcedureRunnable; the field
	 * initializers above have already run when this body executes.
	 */
	public SemiCheckProductBugActivity() {
		// Loads procedures and fines for the barcode and a just-validated defect id through
		// GetDutyProcedureByBarCode; fines come from the "TDataDictionary" table in the same
		// response.
		BeforeInKilnDefectResponsibilityProcedureRunnable = new Runnable() {

			@Override
			public void run() {
				try {				
					client = null;
					client = new WebClient();
					
					JSONObject js=new JSONObject();

					js.put("accountCode", accountCode);
					js.put("userCode", productBug_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					js.put("defectid", defectId);


					// Unlike responsibilityProcedureRunnable this request returns procedures and
					// fines together, and no deductions.
					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyProcedureByBarCode", js.toString(), "application/json");

					JSONObject j = new JSONObject(result);
	                JSONObject jo = (JSONObject) j.opt("d");
	                int status = jo.optInt("Status");
	    			String message = jo.optString("Message");
	    			
	    			if(status == 0)
	    			{
	    				String result1= jo.optString("Result");
	    				JSONObject jo1 = new JSONObject(result1);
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

	    				// The null check sits in the loop condition, so a missing "TProcedure"
	    				// array leaves only the placeholder while procedurevalid is still set to
	    				// true.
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
	    					rp.setClassSettingId((int) jobj.optDouble("CLASSESSETTINGID"));
	    					rp.setUserId((int) jobj.optDouble("USERID"));
	    					rp.setUserCode(jobj.optString("USERCODE"));
	    					rp.setUserName(jobj.optString("USERNAME"));

	    					dutyprocedurelist.add(rp);
	    				}

	    				procedurevalid = true;

						// Fines here use DICTIONARYID and DICTIONARYVALUE; the list is only
						// replaced when the table has rows.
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
						// Without fines the key is left out, so the handler reads null and keeps
						// the current fines spinner; no deduction list is ever sent from here.
						if (finesArray != null && finesArray.length() > 0) {
							b6.putSerializable("defectFinesList", (Serializable) defectFinesList);
						}
						m.setData(b6);
						responsibilityProcedureHandler.sendMessage(m);
	    			}
					else
					{
						Message m=new Message();
	                	Bundle b=new Bundle();
	                	b.putInt("status", status);
					    b.putString("message", message);
	                	m.what = 2;
	                	m.setData(b);
	                	responsibilityProcedureHandler.sendMessage(m);
					}
				
				} catch (Exception e) {
					// Failures are reported as what 3, a toast, on responsibilityProcedureHandler.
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
	 * Shared failure handler; each what value decides where focus returns after the message: 0
	 * nowhere, 1 the defect-code box, 2 the missed-check work number, 3 the location box, 4 shows
	 * a status alert, 5 clears fields according to a flag.
	 */
	private Handler exceptionHandler	=	new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Used for network and parse errors from several runnables; only closes the progress
			// dialog, stops the looper and shows the toast.
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String errorMsg = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), errorMsg, 2000);
				break;
			
			// Sent when the defect-code lookup fails, so the user can correct the code.
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String errMsg = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), errMsg, 2000);
				bugno.setFocusable(true);
				bugno.requestFocus();
				break;
				
			// Sent when the missed-check work-number lookup fails.
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String errorMsg1 = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), errorMsg1, 2000);
				missingdefectworkno.tv.setFocusable(true);
				missingdefectworkno.tv.requestFocus();
				break;
				
			// Sent when the location lookup fails.
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String errorMsg3 = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), errorMsg3, 2000);
				bugloc.setFocusable(true);
				bugloc.requestFocus();
				break;
			
			// Server returned a non-zero status; the alert shows that status with the server
			// message.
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
				CommonUtil.showAlertDialog(status4,message4,SemiCheckProductBugActivity.this);
				break;
				
			// Every what 5 sender in this class puts a "flag" into the bundle, which this case
			// dereferences.
			case 5:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				
				Bundle b5=msg.getData();
				String message5=b5.getString("message");
				String flag =b5.getString("flag");
				// The flags mean work number, work type and responsible person; the broader the
				// flag, the more dependent fields are cleared.
				if(flag.equals("工号"))
				{
					worknoauto.setText("");
					if (worktypeList != null && worktypeList.size() > 0) {
						worktypeList.clear();
						
						if(worktypeAdapter!=null)
						{
							worktypeAdapter.notifyDataSetChanged();
						}
						
						worktype.setEnabled(false);
					}
					
					if (dutyPersonList != null && dutyPersonList.size() > 0) {
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					btnselectWorker.setEnabled(false);

				}
				else if(flag.equals("工种"))
				{
					if (worktypeList != null && worktypeList.size() > 0) {
						worktypeList.clear();
						
						if(worktypeAdapter!=null)
						{
							worktypeAdapter.notifyDataSetChanged();
						}
						
						worktype.setEnabled(false);
					}
					
					if (dutyPersonList != null && dutyPersonList.size() > 0) {
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}
				else if(flag.equals("责任人"))
				{
					if (dutyPersonList != null && dutyPersonList.size() > 0) {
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
	
	/**
	 * Shows the fines loaded by defectFinesRunnable; index 1, the first real fine, is preselected
	 * when any exist.
	 */
	Handler defectFinesHandler	=	new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				try {
					Bundle b=msg.getData();
					// The field is replaced by the received list, which may be empty when the
					// server reported an error.
					defectFinesList = (List<DefectFines>)b.getSerializable("defectFinesList");
					ProcessDialogUtils.closeProgressDilog();
					
					defectFinesAdapter = null;				
					defectFinesAdapter = new DefectFinesSpinnerAdapter(SemiCheckProductBugActivity.this, defectFinesList);
					defectfinespinner.setAdapter(defectFinesAdapter);
					// With only the placeholder, or an empty list, no selection is made.
					if (defectFinesList != null && defectFinesList.size() > 1) {
						defectfinespinner.setSelection(1);
					}
					defectFinesValid = true;
					
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					
				} catch (Exception e) {
					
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
	 * Parses the missed-check staff for missingWorkNo, builds the missed-check popup and dialog,
	 * and enables their button when at least one person came back.
	 */
	Handler missingDefectDutyHandler	=	new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				try {
					Bundle b=msg.getData();
					String json=b.getString("missingDefectDutyResult");
					
					ProcessDialogUtils.closeProgressDilog();				
					// The list is replaced before parsing so a failure leaves an empty list rather
					// than stale people.
					missingDefectPersonList = null;
					missingDefectPersonList = new ArrayList<DutyPerson>();
					
					JSONObject js= new JSONObject(json);
					
					JSONObject jobj = (JSONObject) js.opt("d");
					int status = jobj.optInt("Status");
					String message = jobj.optString("Message");
					
					if(status == 0)
					{
						String Result = jobj.optString("Result");
						JSONArray array = new JSONArray(Result);
						
						for (int i = 0; i < array.length(); i++) {

							JSONObject obj =(JSONObject) array.opt(i);

							DutyPerson person = new DutyPerson();
							
							double staffId = obj.optDouble("STAFFID");
							person.setStaffId((int) staffId);

							String staffcode = obj.optString("STAFFCODE");
							person.setStaffCode(staffcode);

							String staffname = obj.optString("STAFFNAME");
							person.setStaffName(staffname);

							double staffStatus = obj.optDouble("STAFFSTATUS");
							person.setStaffStatus((int) staffStatus);

							double sjobsId = obj.optInt("SJOBSID");
							person.setsJobsId((int) sjobsId);

							// UJOBSID becomes the person's jobs id, while SJOBSID is kept
							// separately.
							double ujobsId = obj.optDouble("UJOBSID");

							person.setUserId((int) missingWorkNo.getUserId());
							person.setUserCode(missingWorkNo.getUserCode());
							// Missed-check people carry the missed-check work number's user, not
							// w1.
							person.setJobsId((int) ujobsId);

							missingDefectPersonList.add(person);

						}
						
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						
						missedDutyPersonValid = true;
						
						// All entries start unchecked; initPopWindow then ticks the stored people
						// when editing.
						missingbooleans = new boolean[missingDefectPersonList.size()];
						
						if (missingDefectPersonList.size() > 0) {
							btnselectMissingDefectWorker.setEnabled(true);
						}
						
						// The popup is rebuilt with the new list so its rows line up with
						// missingbooleans.
						initPopWindow(missingbooleans);
						initDialog(missingbooleans);
					}
					else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status,message,SemiCheckProductBugActivity.this);
					}	
					
				} catch (Exception e) {
					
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
				CustomToast.showToast(getApplicationContext(),message,2000);
				break;
			}
		}
	};
	
	/**
	 * Receives two flows: what 1 is the raw missed-check work-number list from
	 * missingWorkNoRunnable, what 2 to 4 are results of worknoRunnable.
	 */
	Handler missingDefectWorkNoHandler	=	new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				try {
					Bundle b=msg.getData();
					
					// The old list is emptied first because the previous autocomplete adapter may
					// still reference it.
					if(missingWorkNoList!=null)
					{
						missingWorkNoList.clear();
						missingWorkNoList=null;
					}
					
					ProcessDialogUtils.closeProgressDilog();
					missingWorkNoList = new ArrayList<WorkNo>();
					String json=b.getString("missingDefectWorkNoResult");
					JSONObject jobj = new JSONObject(json);

					JSONObject ob = (JSONObject) jobj.opt("d");
					int status = ob.optInt("Status");
					String message = ob.optString("Message");
					if(status == 0)
					{
						String result = ob.optString("Result");
						JSONArray jarray = new JSONArray(result);

						for (int i = 0; i < jarray.length(); i++) {
							JSONObject j = (JSONObject) jarray.opt(i);
							
							// The user id is truncated to int before being stored back as a
							// double.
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
						
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						
						// With no users the previous autocomplete adapter stays attached.
						if (missingWorkNoList.size() > 0) {

							missingworknoadapter=new AutoCompleteAdapter(SemiCheckProductBugActivity.this, missingWorkNoList);
							missingdefectworkno.setAdapter(missingworknoadapter);

						}
					
					}
					else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status,message,SemiCheckProductBugActivity.this);
					}

				} catch (Exception e) {
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;
			// worknoRunnable succeeded; w1, worktypeList, w2, dutyPersonList and booleans were
			// filled by it.
			case 2:
                  ProcessDialogUtils.closeProgressDilog();
					// worknolist was filled by worknoRunnable, and its first row is shown as the
					// responsible work number.
					if(worknolist.size() > 0)
					{
						w1 = worknolist.get(0);
						worknoauto.setText(w1.getUserCode());
					}

						if (worktypeList != null && worktypeList.size() > 0) {
							worktypeAdapter = new WorkTypeSpinnerAdapter(SemiCheckProductBugActivity.this, worktypeList);
							worktype.setAdapter(worktypeAdapter);
                            if (worktypeList.size() > 1) {
                                worktype.setSelection(1);
                            }
						}

						// The worker button is enabled only when staff were found; the pickers are
						// rebuilt with the unchecked booleans from the runnable.
						if (dutyPersonList.size() > 0) {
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
			// Server status failure from worknoRunnable: alert, then focus back on the work-number
			// box.
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b3=msg.getData();
				int status3=b3.getInt("status");
				String message3=b3.getString("message");
				CommonUtil.showAlertDialog(status3,message3,SemiCheckProductBugActivity.this);
				worknoauto.setFocusable(true);
				worknoauto.requestFocus();
				break;
				
			// Network failure from worknoRunnable: toast, then focus back on the work-number box.
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b4=msg.getData();
				String message4=b4.getString("message");
				CustomToast.showToast(getApplicationContext(),message4,2000);
				worknoauto.setFocusable(true);
				worknoauto.requestFocus();
				break;
			
			}
		}
	};

	/**
	 * Parses the responsible people sent by dutyPersonRunnable or defectDutyPersonRunnable and
	 * makes all of them the current selection.
	 */
	Handler DutyHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					Bundle b = msg.getData();
					String json = b.getString("dutyResult");
					ProcessDialogUtils.closeProgressDilog();

					JSONObject j = new JSONObject(json);
					JSONObject j1 = (JSONObject) j.opt("d");
					int status = j1.optInt("Status");
					String message = j1.optString("Message");
					
					if(status == 0)
					{
						String result = j1.optString("Result");
						// The list is replaced before parsing, so the pickers built below index
						// into the new list.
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

						// Sized to the new list; every slot is set true below when the list is
						// non-empty.
						booleans = new boolean[dutyPersonList.size()];

						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}

						// All loaded people become selected, and the label shows their names
						// joined with "|".
						if (dutyPersonList != null && dutyPersonList.size() > 0) {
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

							// Every person starts ticked so the picker matches
							// checkedDutyPersonList and the label.
							for (int i = 0; i < booleans.length; i++) {
								booleans[i] = true;
							}
							
							initDutyPersonPopWindow(booleans);
							initDutyPersonDialog(booleans);
						}
						else
						{
							checkedDutyPersonList = null;
							workername.setText("");
							initDutyPersonPopWindow(booleans);
							initDutyPersonDialog(booleans);
						}
					}
					else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status,message,SemiCheckProductBugActivity.this);
					}

				} catch (Exception e) {
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;
			// Network failure of either staff runnable: only the toast is shown, the current
			// people stay.
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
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

	/**
	 * Parses a work-number lookup result; when exactly one work number matches it becomes w1 and
	 * the work-type lookup starts at once.
	 */
	Handler dutyWorknoHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Bundle b = msg.getData();
				String json = b.getString("dutyWorknoResult");

				ProcessDialogUtils.closeProgressDilog();

				try {

					JSONObject j = new JSONObject(json);
					// getJSONObject throws JSONException when "d" is missing, which the catch
					// below turns into a stopped looper without a message.
					JSONObject jo = j.getJSONObject("d");
					int status = jo.optInt("Status");
					String message = jo.optString("Message");
					
					if(status == 0)
					{
						String result = jo.optString("Result");

						// The old list is cleared only when an adapter exists, so the adapter sees
						// the empty list before the field is replaced.
						if (worknolist != null) {
							if (worknoadapter != null) {
								worknolist.clear();
								worknoadapter.notifyDataSetChanged();

								worknoadapter.notifyDataSetChanged();
							}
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

							// productionDataId is overwritten per row; each WorkNo keeps its own
							// value, which workTypeRunnable later sends.
							productionDataId = jobj.optDouble("PRODUCTIONDATAID");
							w.setProductionDataId(productionDataId);

							worknolist.add(w);
						}
						
						worknovalid = true;

						// stop the finished request thread before starting the work type request
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						
						// Equivalent to exactly one match; with several matches nothing is chosen
						// automatically.
						if (worknolist != null && worknolist.size() > 0 && worknolist.size() == 1) {
							w1 = worknolist.get(0);
							worknoauto.setText(w1.getUserCode());
							
							// The previous looper was quit above, so a new HandlerThread carries
							// the work-type request.
							thread = null;
							thread = new HandlerThread("workTypeThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							mHandler.post(workTypeRunnable);
						}
					}
					else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status,message,SemiCheckProductBugActivity.this);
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
	 * Receives the first load for modeltype -1 and -3 and the procedures and fines loaded after a
	 * defect code is validated: what 1 fills the spinners, what 2 shows the server status, what 3
	 * shows a toast.
	 */
	Handler responsibilityProcedureHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				Bundle b6 = msg.getData();
				
				// Either list may be null: the barcode runnable sends no deduction list and omits
				// fines when none exist.
				List<DefectFines> defectFinesResultList = (List<DefectFines>) b6.getSerializable("defectFinesList");
				List<DefectDeduction> defectDeductionResultList = (List<DefectDeduction>)b6.getSerializable("defectDeductionList");
				// drop the first responsibility procedure with model type 5
				if (modeltype == -1 || modeltype == -2 || modeltype == -3) {
					// Only when repairFlag is "1" is the first procedure with model type 5
					// removed; the break stops iteration right after removal.
					if (repairFlag.equals("1")) {
						if (dutyprocedurelist != null && dutyprocedurelist.size() > 0) {
							for (Iterator iterator = dutyprocedurelist.iterator(); iterator.hasNext();) {
								ResponsibilityProcedure rp = (ResponsibilityProcedure) iterator.next();
								if (rp.getModelType() == 5) {
									dutyprocedurelist.remove(rp);
									break;
								}
							}
						}
					}
				}

				// The procedure spinner is rebuilt; the procedure listener reacts when the spinner
				// reports the new selection.
				if (dutyprocedurelist != null && dutyprocedurelist.size() > 0) {
					dutySpinnerAdapter = null;
					dutySpinnerAdapter = new DutySpinnerAdapter(SemiCheckProductBugActivity.this, dutyprocedurelist);
					bugProcedure.setAdapter(dutySpinnerAdapter);
					
					
				}
				
				// With nodeType 1 the fines row is hidden, so neither the fines nor the deduction
				// spinner is filled.
				if(nodeType!=1)
				{
					if (defectFinesResultList != null && defectFinesResultList.size() > 0) {
						defectFinesAdapter = null;
						defectFinesAdapter = new DefectFinesSpinnerAdapter(SemiCheckProductBugActivity.this, defectFinesResultList);
						defectfinespinner.setAdapter(defectFinesAdapter);
						if (defectFinesResultList != null && defectFinesResultList.size() > 1) {
							// Index 1 is the first real fine after the placeholder.
							defectfinespinner.setSelection(1);
						}
						defectFinesValid = true;
					}
					
					if(defectDeductionResultList!=null&&defectDeductionResultList.size() > 0)
					{
						deductionAdapter = null;
						deductionAdapter = new DefectDeductionAdapter(SemiCheckProductBugActivity.this, defectDeductionResultList);
						defectDeductionSpinner.setAdapter(deductionAdapter);
						if (defectDeductionResultList != null && defectDeductionResultList.size() > 1) {
							defectDeductionSpinner.setSelection(1);
						}
					}
				}
									
				
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				
				break;
			// Server status failure of a procedure load.
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				Bundle b = msg.getData();
				int status = b.getInt("status");
				String message = b.getString("message");
				CommonUtil.showAlertDialog(status, message, SemiCheckProductBugActivity.this);
				break;
				
			// Network or parse failure of a procedure load, or a runnable exception.
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b3 = msg.getData();
				String message3 = b3.getString("message");
				CustomToast.showToast(getApplicationContext(), message3,2000);
				break;
			}

		}
	};

	/**
	 * what 1 parses the jobs list from workTypeRunnable; what 2 receives the list built by
	 * dutyWorkTypeRunnable together with its staff; what 3 is a network failure.
	 */
	Handler WorkTypeHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// workTypeRunnable posts the raw response; jobs ids come from JOBSID here, while the
			// GetAllJobsByUserID parsers use JOBS.
			case 1:
				try {
					ProcessDialogUtils.closeProgressDilog();
					Bundle b = msg.getData();
					String json = b.getString("worktypeResult");

					JSONObject j = new JSONObject(json);
					JSONObject jo = j.getJSONObject("d");
					int status = jo.optInt("Status");
					String message = jo.optString("Message");
					
					if(status == 0)
	    			{
						String result = jo.optString("Result");

						JSONArray jarray = new JSONArray(result);

						// The old list is cleared before being replaced, which also empties the
						// adapter that still references it.
						if (worktypeList != null && worktypeList.size() > 0) {
							worktypeList.clear();
						}
						worktypeList = new ArrayList<WorkType>();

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

						if (worktypeList != null && worktypeList.size() > 0) {
							worktypeAdapter = new WorkTypeSpinnerAdapter(SemiCheckProductBugActivity.this, worktypeList);
							worktype.setAdapter(worktypeAdapter);
							// Index 1, the first real work type, is preselected when the user has
							// any.
							if (worktypeList.size() > 1) {
								worktype.setSelection(1);
							}
						}
						
						
						
						worktypevalid = true;
						
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					}
					else
					{
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status,message,SemiCheckProductBugActivity.this);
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
			// Result of a typed work-number lookup; the keyboard is hidden first so the refreshed
			// spinners are visible.
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				InputMethodManager im = (InputMethodManager) worknoauto.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

				// The window token of the currently focused view is used to close the soft
				// keyboard.
				im.hideSoftInputFromWindow(SemiCheckProductBugActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				Bundle b2 = msg.getData();
				// The list and people were built by dutyWorkTypeRunnable on the background thread;
				// only the list travels in the bundle.
				worktypeList = (List<WorkType>) b2.getSerializable("worktypeList");

				if (worktypeList != null && worktypeList.size() > 0) {
					worktypeAdapter = null;
					worktypeAdapter = new WorkTypeSpinnerAdapter(SemiCheckProductBugActivity.this, worktypeList);
					worktype.setAdapter(worktypeAdapter);
					worktype.setEnabled(true);
					if (worktypeList.size() > 1) {
						worktype.setSelection(1);
					}
				}

				// dutyPersonList was replaced by the runnable, so the checked array is rebuilt to
				// its size.
				if (dutyPersonList.size() > 0) {
					btnselectWorker.setEnabled(true);
				}
				
				booleans = new boolean[dutyPersonList.size()];

				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				// Clearing worktypeflag stops the work-type listener from reloading people when it
				// fires for the selection just made.
				worktypeflag = false;

				if (dutyPersonList != null && dutyPersonList.size() > 0) {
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

					// All loaded people start ticked to match checkedDutyPersonList and the label.
					for (int i = 0; i < booleans.length; i++) {
						booleans[i] = true;
					}

					initDutyPersonPopWindow(booleans);
					initDutyPersonDialog(booleans);
				}
				else
				{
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
			// Network failure of workTypeRunnable.
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				Bundle b5 = msg.getData();
				String message = b5.getString("message");
				CustomToast.showToast(getApplicationContext(), message,2000);
				break;
			}
		}
	};

	/**
	 * Handles the defect-code lookup: an empty ErrMsg means the code is valid, so the defect id
	 * and name are stored and the procedure load for the barcode starts; otherwise the server's
	 * error is shown.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				String json = msg.getData().getString("bugnoResult");

				ProcessDialogUtils.closeProgressDilog();

				try {
					// getJSONObject throws JSONException when "d" is missing, which the catch
					// below handles by stopping the looper.
					JSONObject jo = new JSONObject(json).getJSONObject("d");
					int status = jo.optInt("Status");
					String message = jo.optString("Message");
					
					if(status == 0)
					{
						String result = jo.optString("Result");

						JSONObject jre = new JSONObject(result);
						// ErrMsg inside Result carries the reason a code was rejected even when
						// Status is 0.
						String errmsg = jre.optString("ErrMsg");
						InputMethodManager im1 = (InputMethodManager) bugno.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

						im1.hideSoftInputFromWindow(SemiCheckProductBugActivity.this.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						if (errmsg.equals("")) {
							defectnovalid = true;

							defectNo = null;
							defectNo = new DefectNo();

							// Stored in the shared field so the following procedure and fines
							// requests use this defect.
							defectId = jre.optInt("DefectID");
							defectNo.setDefectId(defectId);

							defectName = jre.optString("DefectName");
							defectNo.setDefectName(defectName);

							defectNo.setDefectCode(defectno);

							bugname.setText(defectName);
							bugloc.setFocusable(true);
							bugloc.requestFocus();

							if(mHandler!=null)
							{
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}

							// A new HandlerThread replaces the one just quit, and the barcode
							// procedure runnable is posted to it.
							thread = null;
							thread = new HandlerThread("responsibilityProcedureThread", 5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							mHandler.post(BeforeInKilnDefectResponsibilityProcedureRunnable);

						} else {
							// The rejection text comes from ErrMsg, shown with the Status value,
							// which is 0 on this path.
							defectnovalid = false;
							if(mHandler!=null)
							{
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							CommonUtil.showAlertDialog(status,errmsg,SemiCheckProductBugActivity.this);
						}
					}
					else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status,message,SemiCheckProductBugActivity.this);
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
	 * Handles the location lookup: an empty ErrMsg means the position code is valid for this
	 * product and dl is rebuilt from it, otherwise the error is shown.
	 */
	Handler bugLocationHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String json = msg.getData().getString("buglocResult");

				try {
					ProcessDialogUtils.closeProgressDilog();
					JSONObject jo = new JSONObject(json).getJSONObject("d");

					int status = jo.optInt("Status");
					String message = jo.optString("Message");
					
					// The keyboard is hidden before any alert so the dialog is not covered.
					InputMethodManager im1 = (InputMethodManager) bugloc.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					im1.hideSoftInputFromWindow(SemiCheckProductBugActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					
					if (status == 0) {

						String result = jo.optString("Result");

						JSONObject jre = new JSONObject(result);
						String errmsg = jre.optString("ErrMsg");

						// defectlocationvalid gates addBtn, sendbtn and modifyBtn for the
						// modeltypes that show the defect fields.
						if (errmsg.equals("")) {
							defectlocationvalid = true;

							defectPositionId = jre.optInt("DefectPositionID");
							defectPositionName = jre.optString("DefectPositionName");
							
							dl = null;
							dl = new DefectLocation();							
							dl.setDefectPositionId(defectPositionId);
							// The code is read from the box when the answer arrives, so text typed
							// after the request started ends up in dl.
							dl.setDefectPositionCode(bugloc.getText().toString());
							dl.setDefectPositionName(defectPositionName);
							
							if(mHandler!=null)
							{
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
						} else {
							// A rejected code clears the valid flag so the save buttons refuse to
							// continue.
							defectlocationvalid = false;
							if(mHandler!=null)
							{
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							CommonUtil.showAlertDialog(status,errmsg,SemiCheckProductBugActivity.this);
						}

					}
					else
					{
						
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status,message,SemiCheckProductBugActivity.this);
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
	 * Sets up the screen: loads connection data from preferences, binds views, reads the intent,
	 * shows the rows and buttons for modeltype and operationFlag, starts the matching first load,
	 * prepares the photo grid and registers listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// activity_product_bug supplies every view id bound in initView.
		setContentView(R.layout.activity_product_bug);

		// Created before copyToSD runs, which appends the "add" tile to it.
		imagepathList = new ArrayList<ImagePath>();
		mContext = SemiCheckProductBugActivity.this;
		// Server address, account, user code, password and session key are read once here and sent
		// with every request.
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

		// Filled only in modify mode, where it holds the other entries for the scrap check.
		productBugLocalList = new ArrayList<ProductDefectInfo>();

		title.setText("记录缺陷");

		// The responsible-person button stays disabled until some handler loads at least one
		// person.
		btnselectWorker.setEnabled(false);
		// The loaders that clear and refill worktypeList in place depend on this empty list
		// existing.
		worktypeList = new ArrayList<WorkType>();

		// With no extras none of the mode-specific setup runs, and operationFlag and
		// productDefectList stay null.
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

			// Kept as text; bugLocationRunnable parses it when validating a location.
			productionId = bugBundle.getString("out_goodsID");
			productionCode = bugBundle.getString("out_goodsCode");
			procId = bugBundle.getInt("proId");
			nodeType = bugBundle.getInt("nodeType");
			barcode = bugBundle.getString("barCode");

			// modeltype为-1或-3时，不显示缺陷编号、缺陷名称、缺陷位置等控件
			modeltype = bugBundle.getInt("modeltype");
			// For modeltype 0 and -2 the work number always comes from the chosen procedure, so
			// the box is read-only.
			if (modeltype == 0 || modeltype == -2) {
				worknoauto.setEnabled(false);
			}
			// Adding with modeltype 0 or -2 starts by loading all fines into the fines spinner.
			if ((modeltype == 0 || modeltype == -2)
					&& operationFlag.equals("add")) {
				thread = new HandlerThread("defectFinesThread",
						Thread.NORM_PRIORITY);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				mHandler.post(defectFinesRunnable);
			}
			// Adding with modeltype -1 or -3 hides the defect fields and starts with procedureflag
			// 1, so a work number can be typed before any procedure is chosen.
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
				// The progress dialog stays up until responsibilityProcedureHandler or a failure
				// handler closes it.
				ProcessDialogUtils.showProcessDialog(this);
				// 请求责任制程信息
				thread = new HandlerThread("responsibilityProcedureThread",
						Thread.NORM_PRIORITY);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				mHandler.post(responsibilityProcedureRunnable);

			}
			// Editing with modeltype -1 or -3 hides the defect fields and reloads everything
			// stored on the entry through UpdateRunnable.
			if ((modeltype == -1 || modeltype == -3)
					&& operationFlag.equals("modify")) {
				// Index of the entry being edited; it is removed from the local copy and later
				// overwritten by modifyBtn.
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
						// The stored photos come first; copyToSD appends the "add" tile after them
						// once this setup is done.
						imagepathList.addAll(updateImagePathList);
						// UpdateRunnable needs defectInfo, defectId and barcode, which were all
						// set above.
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

			// Editing with modeltype 0 or -2 shows the defect fields; the stored code and location
			// are marked valid because they were validated when first entered.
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
						// These flags are set only when the stored entry has the values, so a save
						// without them still asks for validation.
						if (defectNo != null) {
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
		// nodeType 1 hides the responsibility rows after listeners are attached, so their data may
		// still load but is not shown.
		if (nodeType == 1) {
			procedureLay.setVisibility(View.GONE);
			worknoLay.setVisibility(View.GONE);
			worktypeLay.setVisibility(View.GONE);
			workerLay.setVisibility(View.GONE);
			defectFinesLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds every view and hides the fines, deduction, special-defect and photo rows until
	 * something shows them.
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

		// Lets a long "|" separated list of names scroll inside its single text view.
		workername.setMovementMethod(ScrollingMovementMethod.getInstance());
		workername.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		workername.setMarqueeRepeatLimit(6);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		// The photo grid is centred and sized to its content.
		gridView = (ImageGridView) findViewById(R.id.bugimg);
		gridView.setLayoutParams(lp);

		addBtn = (Button) findViewById(R.id.continueAddBtn);

		// Missed-check work numbers use a custom autocomplete widget whose inner text view
		// exceptionHandler focuses.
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

		// Same ids as defectFinesLay, defectDeductionLay and specialDefectLay above, so both
		// fields of each pair refer to one view.
		llDefectFines = (LinearLayout) findViewById(R.id.defectfinelay);
		llDefectDeduction = (LinearLayout) findViewById(R.id.defectdeductionlay);
		llSpecialDefect = (LinearLayout) findViewById(R.id.specialdefectlay);
		llBugImg = (LinearLayout) findViewById(R.id.llBugImg);

		// 先设置不可见
		llDefectFines.setVisibility(View.GONE);
		// Hidden at start; the fines and deduction spinners are still filled by the handlers while
		// these rows are hidden.
		llDefectDeduction.setVisibility(View.GONE);
		llSpecialDefect.setVisibility(View.GONE);
		llBugImg.setVisibility(View.GONE);

	} // 工种是否验证
	/**
	 * Whether the current location text was accepted by the server; addBtn, sendbtn and modifyBtn
	 * check it for the modeltypes that show the location.
	 */
	private boolean defectlocationvalid = false;
	/**
	 * Whether the current defect code was accepted by the server; sendbtn refuses to save until it
	 * is true.
	 */
	private boolean defectnovalid = false;//保存产品缺陷信息
	
	// 设置监听事件
	private void AllListeners() {
		// The keyboard Go action on the work-number box starts the typed-number lookup,
		// dutyWorkTypeRunnable, when the checks below pass.
		worknoauto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// The procedure captured here decides the third check: a selected procedure
					// blocks the typed lookup unless procedureflag is 1.
					w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
					// Both flags are set just before the test, so the block below runs on every Go
					// action.
					worknoflag=true;
					worktypeflag=true;
					if (worknoflag) {
						ProcessDialogUtils.showProcessDialog(SemiCheckProductBugActivity.this);
						workno = worknoauto.getText().toString(); // 获取工号文本框的内容
						// An empty box, an unexpected modeltype or a procedure-driven state stop
						// the lookup and close the progress dialog at once.
						if (TextUtils.isEmpty(workno)) {
							ProcessDialogUtils.closeProgressDilog();
							CustomToast.showToast(getApplicationContext(),"工号不能为空",2000);
						}else if(modeltype != -1  && modeltype != 0 && modeltype != -2 && modeltype != -3){
	        				//模板类型和加载数据不一致
							ProcessDialogUtils.closeProgressDilog();
	        				CustomToast.showToast(getApplicationContext(), "加载数据异常，请重新输入", 2000);
	        			}else if(procedureflag != 1 && w != null){
	        				//模板工序类型和加载数据不一致
	        				ProcessDialogUtils.closeProgressDilog();
	        				CustomToast.showToast(getApplicationContext(), "数据异常，请重新输入", 2000);
	        			}else {
							thread = null;
							thread = new HandlerThread("dutyWorkTypeThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							mHandler.post(dutyWorkTypeRunnable);
						}
					}
				}
				// Returning true consumes the action, so the keyboard does not perform its default
				// Go behaviour.
				return true;
			}
		});
		// 手动输入工号
		worknoauto.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Character codes 97 to 122 are ASCII 'a' to 'z'; one delayed upper-case rewrite
				// is posted for each lower-case letter, so "ab1" posts it twice.
				userUpper = worknoauto.getText().toString();
				for (int i = 0; i < userUpper.length(); i++) {
					if (userUpper.charAt(i) + 0 >= 97
							&& userUpper.charAt(i) + 0 <= 122) {
						upperH.postDelayed(UpperCase, 300);
					}
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// A newline arrives when a scanner or the enter key appends one; it triggers the
				// same lookup as the Go action.
				if (worknoauto.getText().toString().contains("\n")) {
					w = (ResponsibilityProcedure) bugProcedure
							.getSelectedItem();
					worknoflag=true;
					worktypeflag=true;
					if (worknoflag) {
						ProcessDialogUtils.showProcessDialog(SemiCheckProductBugActivity.this);
						// The newline is stripped and the text trimmed before it becomes the
						// lookup key.
						workno = worknoauto.getText().toString().trim().replaceAll("\\n", ""); // 获取工号文本框的内容
						if (TextUtils.isEmpty(workno)) {
							ProcessDialogUtils.closeProgressDilog();
							CustomToast.showToast(getApplicationContext(),"工号不能为空",2000);
						}else if(modeltype != -1  && modeltype != 0 && modeltype != -2 && modeltype != -3){
	        				//模板类型和加载数据不一致
							ProcessDialogUtils.closeProgressDilog();
	        				CustomToast.showToast(getApplicationContext(), "加载数据异常，请重新输入", 2000);
	        			}else if(procedureflag != 1 && w != null){
	        				//模板工序类型和加载数据不一致
	        				ProcessDialogUtils.closeProgressDilog();
	        				CustomToast.showToast(getApplicationContext(), "数据异常，请重新输入", 2000);
	        			}else {
							thread = null;
							thread = new HandlerThread("dutyWorkTypeThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							mHandler.post(dutyWorkTypeRunnable);
						}
					}
				}
			}
		});
		// Saves the edited entry: checks the defect fields for modeltypes that show them, then
		// procedure, work number, work type, people and fine, builds a new ProductDefectInfo, puts
		// it back at the same index and returns the list with result code 101.
		modifyBtn.setOnClickListener(new  OnClickListener() {

			public void onClick(View arg0) {
				// For modeltype -1 and -3 the defect fields are hidden, so their checks are
				// skipped.
				if(modeltype != -1 && modeltype != -3){
					if(TextUtils.isEmpty(bugno.getText().toString())){
						CustomToast.showToast(getApplicationContext(),"缺陷号不能为空",2000);
						return;
					}
					if(TextUtils.isEmpty(bugname.getText().toString())){
						CustomToast.showToast(getApplicationContext(),"缺陷名称不能为空",2000);
						return;
					}
					if(TextUtils.isEmpty(bugloc.getText().toString())){
						CustomToast.showToast(getApplicationContext(),"缺陷位置不能为空",2000);
						return;
					}
					if(!defectlocationvalid){
						CustomToast.showToast(getApplicationContext(),"请先验证缺陷位置",2000);
						return;
					}
				}
				// For modeltype 0 and -2 the placeholder procedure is rejected; for any real
				// procedure the procedure list must have loaded successfully.
				if (bugProcedure.getSelectedItem() != null) {
                	ResponsibilityProcedure rp = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
                	if ((modeltype == 0 || modeltype == -2) && rp.getDutyProcedureName().equals("请选择责任工序")) {
                		CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
	                	return;
                	}else if (rp.getDutyProcedureId() > 0) {
                		if (!procedurevalid) {// 如果责任工序没有验证，提示
                			CustomToast.showToast(getApplicationContext(), "请验证责任工序", 2000);
                			return;
                		}
					}
                }else if (modeltype == 0  || modeltype == -2) {
                	CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
                	return;
				}
				// A typed number must have been confirmed by a lookup, which sets worknovalid.
				if (TextUtils.isEmpty(worknoauto.getText().toString())) {
					CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 2000);
					return;
				}else {
					if (worktype.getSelectedItem() == null) {
						CustomToast.showToast(getApplicationContext(), "责任工种不能为空", 2000);
						return;
					}else if (!TextUtils.isEmpty(worknoauto.getText().toString()) && !worknovalid) {
						CustomToast.showToast(getApplicationContext(), "请先验证责任工号", 2000);
						return;
					}
				}
				// The placeholder work type is rejected, and a real one needs a successful
				// work-type load.
				if (worktype.getSelectedItem() != null) {
					WorkType workType = (WorkType) worktype.getSelectedItem();
					if (workType.getJobsName().equals("请选择工种")) {
						CustomToast.showToast(getApplicationContext(), "工种不能为空", 2000);
						return;
					}else if (!worktypevalid) {
						CustomToast.showToast(getApplicationContext(), "请先验证工种", 2000);
						return;
					}
				}	
				
				// An empty label means no person is selected; otherwise the people list must have
				// loaded.
				if (TextUtils.isEmpty(workername.getText().toString())) {
					CustomToast.showToast(getApplicationContext(), "责任人不能为空", 2000);
					return;
				}else {
					if (!dutyPersonValid) {
						CustomToast.showToast(getApplicationContext(),"请先验证责任人",2000);
						return;
					}
				}
				
				// A real fine needs the fines list to have loaded; the placeholder passes here but
				// is rejected further down.
				if(defectfinespinner.getSelectedItem() != null){
					DefectFines df = (DefectFines) defectfinespinner.getSelectedItem();
					if(!df.getDefectFinesName().equals("请选择缺陷扣罚")){
						if(!defectFinesValid){
							CustomToast.showToast(getApplicationContext(),"请先验证缺陷扣罚",2000);
							return;
						}
					}
				}
				
				 Intent resultIntent = new Intent();  
				 ProductDefectInfo p = new ProductDefectInfo();
				 // The delete flag of the original entry is carried over so the caller can tell
				 // stored entries from new ones.
				 p.setDeleteFlag(defectInfo.getDeleteFlag());
				 p.setDefectNo(defectNo);
				 p.setDefectLocation(dl);
				 
				 if(defectfinespinner.getSelectedItem() != null){
					DefectFines df = (DefectFines) defectfinespinner.getSelectedItem();
					// A visible fines spinner left on the placeholder blocks the save.
					if(df.getDefectFinesName().equals("请选择缺陷扣罚")){
						CustomToast.showToast(getApplicationContext(),"请选择缺陷扣罚",2000);
						return;
					}
					p.setDefectFines(df);
				 }
				 
				 // Only modeltype -1 stores a deduction and the special-defect flag on modify.
				 if(modeltype == -1){
		        		if(defectDeductionSpinner.getSelectedItem() != null){
							DefectDeduction dd = (DefectDeduction) defectDeductionSpinner.getSelectedItem();
							if(dd.getDefectDeductionNum().equals("请选择缺陷扣除数")){
								CustomToast.showToast(getApplicationContext(),"请选择缺陷扣除数",2000);
								return;
							}
							p.setDefectDeduction(dd);
							p.setSpecialDefectFlag(IsSpecialDefect);//设置是否是特殊缺陷
			        	}
		        }
				 
				 // The procedure is re-read so the entry holds the spinner's current choice.
				 if (bugProcedure.getSelectedItem() != null){
					 w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
					 p.setResponsibilityProcedure(w);
				 }
				 // w1 is saved as set by the last lookup or by the update load.
				 p.setWorkno(w1);
				 
				 // Removes the "add" tile so only real photos are stored.
				 for (Iterator<ImagePath> iterator = imagepathList.iterator(); iterator.hasNext();) {
					 ImagePath s = iterator.next();
					 if(s.getLocalPath().contains("add.jpg"))
					 {
						 iterator.remove();
					 }
				 }
				 for (Iterator<ImagePath> iterator = imagepathList.iterator(); iterator.hasNext();) {
					 ImagePath s = iterator.next();
					 if(s.getLocalPath().contains("add.jpg"))
					 {
						 iterator.remove();
					 }
				 }
				 // Hints the runtime to collect unused bitmaps before the screen closes.
				 System.gc();
				 System.runFinalization();
				 p.setDefectImgPath(imagepathList);
				 p.setWorkType(w2);
				 p.setDutyPersonList(checkedDutyPersonList);
				 // w2 and checkedDutyPersonList are saved as the current selections.
				 p.setDefectflag(IsBugProduct);
				
				 // The edited entry replaces the original at its index; the list is then returned
				 // to the caller.
				 productDefectList.set(position, p);
				 Bundle bundle = new Bundle();
				 bundle.putSerializable("productBugList", (Serializable) productDefectList);  
				 resultIntent.putExtras(bundle);
				 // Result code 101 is what the caller receives with the updated list in
				 // "productBugList".
				 SemiCheckProductBugActivity.this.setResult(101, resultIntent);  
				
				 SemiCheckProductBugActivity.this.finish();
			}

			});
		// 返回按钮
		backbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
					
					SemiCheckProductBugActivity.this.finish();
				
			}
		});
		// 返回按钮
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				SemiCheckProductBugActivity.this.finish();
			}
			
		});
		// Tapping the "add" tile opens the photo-source dialog; tapping any other tile opens the
		// enlarged image.
		gridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImagePath imgPath=imagepathList.get(position);
				// Only the tile built by copyToSD has flag "add"; photos have "local" or a stored
				// flag.
				if(imgPath.getFlag().equals("add")){
						photodialog=new PhotoSelectDialog(SemiCheckProductBugActivity.this, R.style.MyDialog);
						photodialog.setDialog(R.layout.photoselect);
						photodialog.showDialog();
						photodialog.cancel.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							photodialog.dismiss();
						}
					});
					

					photodialog.picture.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						// Gallery pick with request code 100, handled in onActivityResult.
						Intent i = new Intent(Intent.ACTION_PICK);
						i.setType("image/*");
						startActivityForResult(i, 100);
					}
					});

					photodialog.takephoto.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Intent openCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Camera photos are saved in a picture folder under the root path
							// returned by CommonUtil.getRootFilePath, created when missing.
							String pPath = CommonUtil.getRootFilePath();
							String fileDir = pPath + "/fanjiajuPicture/";

							File file = new File(fileDir);
							if(!file.exists())
							{
								file.mkdir();				//如果fanjiajuPicture文件夹不存在就先新建一个文件夹
							}
							// A random file name keeps each capture in its own file.
							String fileName = Constants.getRandomFilename()+".jpg";//把照片存到自己建立的fanjiajuPicture文件夹中

							imageFile = new File(fileDir, fileName);

							Uri imageUri = Uri.fromFile(imageFile);
							// From API 24 file URIs cannot be passed to another app, so a
							// FileProvider content URI with write permission is given to the
							// camera instead.
							if (android.os.Build.VERSION.SDK_INT >= 24) {
								imageUri = FileProvider.getUriForFile(SemiCheckProductBugActivity.this,
										getPackageName() + ".fileprovider", imageFile);
								openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							}
							
							// The camera writes the full-size image to imageFile; onActivityResult
							// 101 checks that the file exists.
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									imageUri);
							startActivityForResult(openCameraIntent, 101);
					 }
					});
				}else {
					// The enlarged view receives the tapped photo's local path and position.
					String imagepath = imagepathList.get(position).getLocalPath();
					ViewUtil.EnlargeImage(imagepath, position, null, SemiCheckProductBugActivity.this);
				}
			}
		});
		bugno.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the defect-code box validates its text; any running lookup thread is
				// asked to quit first.
				if (!hasFocus) {
					ProcessDialogUtils.showProcessDialog(SemiCheckProductBugActivity.this);
					defectno = bugno.getText().toString();
					
					// quitSafely lets already queued messages finish before the old thread stops.
					if (thread != null) {
						thread.quitSafely();
					}
					thread = null;
					thread = new HandlerThread("bugnoThread", 5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					mHandler.post(bugnoRunnable);
				}
			}
		});
		
		// 手动输入缺陷编号
		bugno.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// A trailing newline from a scanner or the enter key triggers the same validation as
			// losing focus.
			public void afterTextChanged(Editable s) {
				if (bugno.getText().toString().contains("\n")) {
					// Newlines are removed before the code is sent; the box itself keeps them.
					defectno = bugno.getText().toString().replaceAll("\\n", "");
					
					ProcessDialogUtils.showProcessDialog(SemiCheckProductBugActivity.this);
					thread = null;
					thread = new HandlerThread("bugnoThread", 5);
					thread.start();
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					mHandler.post(bugnoRunnable);
				}
			}
		});
		
		bugloc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The Go action validates a non-empty location; an empty one does nothing.
				if( actionId== EditorInfo.IME_ACTION_GO ) {
					defectLocation = bugloc.getText().toString();
					if (!TextUtils.isEmpty(defectLocation)) {
						ProcessDialogUtils.showProcessDialog(SemiCheckProductBugActivity.this);
						thread = null;
						thread = new HandlerThread("buglocationThread", 5);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugLocationRunnable);
					}
				}
				// Returning false lets the keyboard continue its default handling after the lookup
				// starts.
				return false;
			}
		});
		
		//控制是否是特殊缺陷
		specialDefectImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the flag and the checkbox image.
				if(IsSpecialDefect)
				{
					IsSpecialDefect=false;
					v.setBackgroundResource(R.drawable.check);
				}else {
					IsSpecialDefect=true;
					v.setBackgroundResource(R.drawable.check_pressed);
				}
			}
		});
		//控制是否是废品
		bugProductCheck.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				// At most one entry of the product may be scrap: when adding, every listed entry
				// is checked.
				if(operationFlag.equals("add")){
					if(!IsBugProduct)
					{
						//只能有一个缺陷废品
						for (ProductDefectInfo p : productDefectList) {
							if(p.isDefectflag()==true){
								CustomToast.showToast(getApplicationContext(),"缺陷产品只能有一个废品",2000);
								return;
							}
						}
						IsBugProduct=true;
						v.setBackgroundResource(R.drawable.check_pressed);
					}else {
						IsBugProduct=false;
						v.setBackgroundResource(R.drawable.check);
					}
				}else if(operationFlag.equals("modify")){
					// When modifying, the edited entry itself is excluded through
					// productBugLocalList, so unticking and re-ticking it is allowed.
					if (!IsBugProduct) {
						for (ProductDefectInfo p : productBugLocalList) {
							if(p.isDefectflag()==true){
								CustomToast.showToast(getApplicationContext(),"缺陷产品只能有一个废品",2000);
								return;
							}
						}
						IsBugProduct=true;
						v.setBackgroundResource(R.drawable.check_pressed);
					}else {
						IsBugProduct=false;
						v.setBackgroundResource(R.drawable.check);
					}
				}
			}
		});
		
		btnselectWorker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup must already exist; it is built whenever a handler loads responsible
				// people.
				showMultiChoiceWindow();
			}
		});
		
		// 选择缺陷扣罚
		defectfinespinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Keeps the last selection, including the placeholder; addBtn turns the
				// placeholder into null when saving.
				if(arg0!=null){
					defectFine=(DefectFines)(arg0.getItemAtPosition(arg2));
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// 责任工序
		bugProcedure.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The first callback only records the procedure and procedureflag and arms flag;
				// later callbacks start the lookups below.
				if (arg0 != null) {
					if (flag) {
						w = (ResponsibilityProcedure) (arg0
								.getItemAtPosition(arg2));
						ProcessDialogUtils.showProcessDialog(SemiCheckProductBugActivity.this);
						// For modeltype other than -1 and -3 the work number always follows the
						// procedure, so the box is locked.
						if (modeltype != -1 && modeltype != -3) {// 非模板
							worknoauto.setEnabled(false);
							// Choosing the placeholder clears the work number, people and work
							// types instead of starting a lookup.
							if (w.getDutyProcedureName().equals("请选择责任工序")) {
								worknoauto.setText("");

								workername.setText("");
								if (worktypeList != null && worktypeList.size() > 0) {
									worktypeList.clear();
									if (worktypeAdapter != null) {
										worktypeAdapter.notifyDataSetChanged();// 刷新适配器
									}
								}
								if (dutyPersonList != null) {
									dutyPersonList.clear();
									if (mMultiChoicePopWindow!=null && mMultiChoicePopWindow.mMultiChoicAdapter!=null) {
										mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();// 刷新适配器
									}
								}
								ProcessDialogUtils.closeProgressDilog();
							}else {
								// A real procedure: its production record and id are kept, the
								// paired jobs id is looked up and responsibilityWorkNoRunnable
								// fills work number, work types and people.
								procedureflag = 2;
								procedureProductionDataId = w
										.getProductionDataId();
								ProcedureId = (int) w.getDutyProcedureId();

								// compareJobsId keeps its earlier value when no procedure-to-jobs
								// pairs were loaded.
								if (procedureJobsList != null
										&& procedureJobsList.size() > 0) {
									compareJobsId = CommonUtil
											.getJobsIdByProcedureId(ProcedureId,
													procedureJobsList);
								}
								thread = null;
								thread = new HandlerThread(
										"responsibilityWorknoThread",
										5);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								mHandler.post(responsibilityWorkNoRunnable);
							}
						}else if (w.getDutyProcedureName().equals("请选择责任工序")) {// 模板选择了责任工序下的请选择责任工序
							// For modeltype -1 and -3, choosing the placeholder switches to typed
							// work numbers: procedureflag 1 and an editable box.
							procedureflag = 1;
							ProcessDialogUtils.closeProgressDilog();
							worknoauto.setEnabled(true);

							worknoauto.setText("");

							workername.setText("");
							if (worktypeList != null && worktypeList.size() > 0) {
								worktypeList.clear();
								if (worktypeAdapter != null) {
									worktypeAdapter.notifyDataSetChanged();// 刷新适配器
								}
							}
							if (dutyPersonList != null) {
								dutyPersonList.clear();
								if (mMultiChoicePopWindow!=null && mMultiChoicePopWindow.mMultiChoicAdapter!=null) {
									mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();// 刷新适配器
								}
							}
							ProcessDialogUtils.closeProgressDilog();
						}else {// 模板选择了责任工序
							// For modeltype -1 and -3 with a real procedure the work number comes
							// from the procedure, so the box is locked.
							worknoauto.setEnabled(false);

							procedureflag = 2;
							ProcedureId = (int) w.getDutyProcedureId();
							if (procedureJobsList != null
									&& procedureJobsList.size() > 0) {
								compareJobsId = CommonUtil
										.getJobsIdByProcedureId(ProcedureId,
												procedureJobsList);
							}

							thread = null;
							thread = new HandlerThread(
									"responsibilityWorknoThread",
									5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							mHandler.post(responsibilityWorkNoRunnable);
						}
					}
					// Runs on every callback, including the first, so w and procedureflag always
					// match the spinner's item.
					w = (ResponsibilityProcedure) (arg0
							.getItemAtPosition(arg2));
					if (modeltype == -1 || modeltype == -3) {
						if (w.getDutyProcedureName().equals("请选择责任工序")) {
							// 模板选择了请选择责任工序时标志为1
							procedureflag = 1;
						}else {
							procedureflag = 2;
						}
					}else {// 非模板，将标志改为2
						procedureflag = 2;
					}
					// Armed after the first callback; every later selection triggers the lookups
					// above.
					flag = true;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 工种spinner
		worktype.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (arg0 != null) {
					// worktypeflag is false right after a handler preselected a work type, so that
					// programmatic selection does not reload people.
					if (worktypeflag) {
						ProcessDialogUtils.showProcessDialog(SemiCheckProductBugActivity.this);
						// The picked work type becomes w2 and its jobs id the key of the people
						// lookup.
						w2 = (WorkType) (arg0.getItemAtPosition(arg2));
						jobsId = w2.getJobsID();
						//选择工种时加载责任人
						if (modeltype == -1 || modeltype == 0 || modeltype == -2 || modeltype == -3) {
							// procedureflag 1 keys people by the typed work number, 2 by the
							// chosen procedure's class setting.
							if (procedureflag == 1) {
								thread = null;
								thread = new HandlerThread("defectDutyPersonThread", 5);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								mHandler.post(defectDutyPersonRunnable);
							}
							if (procedureflag == 2) {
									thread = null;
									thread = new HandlerThread("dutyPersonThread", 5);
									thread.start();
									mHandler = new Handler(thread.getLooper());
									mHandler.post(dutyPersonRunnable);
							}
						}
					}
					// Set after every callback so the next user selection reloads people.
					worktypeflag = true;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 添加按钮
		addBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Adds the entry and stays on the screen: checks defect fields and, unless
				// nodeType is 1, procedure, work number, work type and people, then inserts the
				// entry at index 0 and clears the form for the next one.
				if(TextUtils.isEmpty(bugno.getText().toString())){
					CustomToast.showToast(getApplicationContext(),"缺陷号不能为空",2000);
					return;
				}
				
				if(TextUtils.isEmpty(bugname.getText().toString())){
					CustomToast.showToast(getApplicationContext(),"缺陷名称不能为空",2000);
					return;
				}
				
				if(TextUtils.isEmpty(bugloc.getText().toString())){
					CustomToast.showToast(getApplicationContext(),"缺陷位置不能为空",2000);
					return;
				}
						
				if(!defectlocationvalid){
					CustomToast.showToast(getApplicationContext(),"请先验证缺陷位置",2000);
					return;
				}
				
				// The entry is built while the checks run, so the procedure is stored before the
				// later checks.
				ProductDefectInfo p = new ProductDefectInfo();
				// With nodeType 1 the responsibility rows are hidden and their checks are skipped.
				if (nodeType != 1) {
					if (bugProcedure.getSelectedItem() != null) {
						w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
						
						if((modeltype == 0 || modeltype == -2) && w.getDutyProcedureName().equals("请选择责任工序")){
							CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
							return;
						}
						
						p.setResponsibilityProcedure(w);
					}else {
						if (modeltype == 0  || modeltype == -2) {
							CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
		                	return;
						}
					}
					// Only emptiness is checked here; addBtn does not require worknovalid.
					if(TextUtils.isEmpty(worknoauto.getText().toString())){
						CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 2000);
			        	return;
					}
	        			
	        		if(worktype.getSelectedItem() == null){
	        			CustomToast.showToast(getApplicationContext(), "责任工种不能为空", 2000);
	        			return;
	        		}
	        			
					if (worktype.getSelectedItem() != null) {
						WorkType workType = (WorkType) worktype.getSelectedItem();
						if (workType.getJobsName().equals("请选择工种")) {
							CustomToast.showToast(getApplicationContext(),"工种不能为空",2000);
							return;
						}
					}

					if(TextUtils.isEmpty(workername.getText().toString())){
	        			CustomToast.showToast(getApplicationContext(), "责任人不能为空", 2000);
	        			return;
	        		}
				}
				// Focus returns to the defect-code box for the next entry.
				bugno.setFocusable(true);
				bugno.requestFocus();
				// The placeholder is stored as no fine rather than as a fine named after the
				// placeholder.
				if (defectfinespinner.getSelectedItem() != null) {
					defectFine = (DefectFines) defectfinespinner.getSelectedItem();
					if (defectFine.getDefectFinesName().equals("请选择缺陷扣罚")) {
						defectFine = null;
					}
				}
				// The fine, defect, location, work number, work type and people are the current
				// field values.
				p.setDefectFines(defectFine);
				p.setDefectNo(defectNo);
				p.setDefectLocation(dl);

				p.setWorkno(w1);
				p.setWorkType(w2);
				p.setDutyPersonList(checkedDutyPersonList);
				p.setDefectflag(IsBugProduct);
				// The "add" tile is removed from the list this entry keeps.
				for (Iterator<ImagePath> iterator = imagepathList.iterator(); iterator.hasNext();) {
					ImagePath s = iterator.next();
					if(s.getLocalPath().contains("add.jpg"))
					{
						iterator.remove();
					}
				}
				p.setDefectImgPath(imagepathList);
				
				// New entries go first, matching the order used by sendbtn and checkCollectBtn.
				productDefectList.add(0,p);
				bugno.setText("");
				bugname.setText("");
				bugloc.setText("");
				worknoauto.setText("");
				// A new list is created so later photo additions do not change the list stored in
				// the saved entry.
				imagepathList=null;
				imagepathList=new ArrayList<ImagePath>();
				// Re-creates the "add" tile and the grid adapter for the empty list.
				copyToSD(SemiCheckProductBugActivity.this);
				// Clearing the lists also empties their spinners, so the next entry needs a new
				// defect code to reload procedures.
				if(bugProcedure.getSelectedItem() != null){//如果责任工序的前面不为空，清空dutyprocedurelist的内容
					dutyprocedurelist.clear();
					dutySpinnerAdapter.notifyDataSetChanged();
				}
				if(worktype.getSelectedItem() != null){//如果工种前面不为空，清空workTypeList的内容
					worktypeList.clear();
					worktypeAdapter.notifyDataSetChanged();
				}
				//责任人为空
				if (dutyPersonList != null) {
					dutyPersonList.clear();
					mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();// 刷新适配器
				}
				workername.setText("");
				// The scrap flag does not carry over to the next entry.
				IsBugProduct=false;
				bugProductCheck.setBackgroundResource(R.drawable.check);

			}
		});
		// Finishes adding for modeltype -1 and -3: builds a local entry, checks the responsible
		// fields unless nodeType is 1, rejects duplicates and returns the list with result code
		// 101.
		checkCollectBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();  
				 ProductDefectInfo p = new ProductDefectInfo();
				 // "local" marks the entry as created on this device rather than loaded from the
				 // server.
				 p.setDeleteFlag("local");
				 p.setDefectNo(defectNo);
				 p.setDefectLocation(dl);
				 if(defectfinespinner.getSelectedItem() != null){
					DefectFines df = (DefectFines) defectfinespinner.getSelectedItem();
					if(df.getDefectFinesName().equals("请选择缺陷扣罚")){
						CustomToast.showToast(getApplicationContext(),"请选择缺陷扣罚",2000);
						return;
					}
					p.setDefectFines(df);
				 }
				 
				 // For modeltype 0 and -2 the placeholder procedure is rejected; otherwise any
				 // selection is stored.
				 if (bugProcedure.getSelectedItem() != null){
					 w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
					 if((modeltype == 0 || modeltype == -2) && w.getDutyProcedureName().equals("请选择责任工序")){
						 CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
						 return;
					 }
					 p.setResponsibilityProcedure(w);
				 }else {
					if (modeltype == 0  || modeltype == -2) {
						CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
	                	return;
					}
				 }
				 // w1 is stored even when the work-number box is empty; the nodeType check below
				 // rejects that case unless nodeType is 1.
				 p.setWorkno(w1);
				 for (Iterator<ImagePath> iterator = imagepathList.iterator(); iterator.hasNext();) {
					 ImagePath s = iterator.next();
					 if(s.getLocalPath().contains("add.jpg"))
					 {
						 iterator.remove();
					 }
				 }
				 // The fine check above runs before these, so an unchosen fine is reported first.
				 if (nodeType != 1) {
					 if(TextUtils.isEmpty(worknoauto.getText().toString())){
						CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 2000);
						return;
					 }
					 if(worktype.getSelectedItem() == null){
						 CustomToast.showToast(getApplicationContext(), "责任工种不能为空", 2000);
						 return;
					 }
					 
					 if (worktype.getSelectedItem() != null) {
						 w2 = (WorkType) worktype.getSelectedItem();
						 if (w2.getJobsName().equals("请选择工种")) {
							CustomToast.showToast(getApplicationContext(),"工种不能为空",2000);
							return;
						 }
					 }
					 
					 if(TextUtils.isEmpty(workername.getText().toString())){
		        			CustomToast.showToast(getApplicationContext(), "责任人不能为空", 2000);
		        			return;
		        		}
				 }
				 
				 // Bitmaps cached by the grid adapter are freed before the screen closes.
				 if (adapter != null && adapter.bitmapCache.size() > 0) {
					 ViewUtil.FreeBitmap(adapter.bitmapCache);
				 }
				 System.gc();
				 System.runFinalization();
				 // A deduction must be chosen when its spinner has items; the special-defect flag
				 // is saved only with it.
				 if(modeltype == -1 || modeltype == -3){
						if(defectDeductionSpinner.getSelectedItem() != null){
							DefectDeduction dd = (DefectDeduction) defectDeductionSpinner.getSelectedItem();
							if(dd.getDefectDeductionNum().equals("请选择缺陷扣除数")){
								CustomToast.showToast(getApplicationContext(),"请选择缺陷扣除数",2000);
								return;
							}
							p.setDefectDeduction(dd);
							p.setSpecialDefectFlag(IsSpecialDefect);//设置是否是特殊缺陷
						}
				 }
				 p.setDefectImgPath(imagepathList);
				 p.setWorkType(w2);
				 p.setDutyPersonList(checkedDutyPersonList);
				 p.setDefectflag(IsBugProduct);
				 
				// CommonUtil.compareCheckCollectDefectInfoList decides whether the new entry
				// repeats an existing one; on a repeat a dialog is shown and the screen stays
				// open.
				if (productDefectList != null && productDefectList.size() > 0) {
					boolean isRepeat = CommonUtil.compareCheckCollectDefectInfoList(productDefectList, p);
					if (isRepeat) {
						CommonUtil.showRepeatDialog("产品缺陷信息重复，请重新输入", SemiCheckProductBugActivity.this);
						CommonUtil.setDefault(2, getApplicationContext());
						return;
					}
				} 
				
				 // The new entry goes first; the whole list is returned to the caller.
				 productDefectList.add(0, p);
				
				 Bundle bundle = new Bundle();  
				 bundle.putSerializable("productBugList", (Serializable)productDefectList);    
				 resultIntent.putExtras(bundle);
				 SemiCheckProductBugActivity.this.setResult(101, resultIntent);
				 SemiCheckProductBugActivity.this.finish();
			}

		});
		// Saves a new entry and closes: checks the defect fields and the responsible fields unless
		// nodeType is 1, rejects duplicates with compareProductDefectInfoList and returns the list
		// with result code 101.
		sendbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// This condition holds for every modeltype except -1, so the defect checks run for
				// 0, -2 and -3.
				if(modeltype != -1 || modeltype == -3){
					if(TextUtils.isEmpty(bugno.getText().toString())){
						CustomToast.showToast(getApplicationContext(),"缺陷号不能为空",2000);
						return;
					}
					if(TextUtils.isEmpty(bugname.getText().toString())){
						CustomToast.showToast(getApplicationContext(),"缺陷名称不能为空",2000);
						return;
					}
					if(TextUtils.isEmpty(bugloc.getText().toString())){
						CustomToast.showToast(getApplicationContext(),"缺陷位置不能为空",2000);
						return;
					}
					if(!defectlocationvalid){
						CustomToast.showToast(getApplicationContext(),"请先验证缺陷位置",2000);
						return;
					}
					if(!defectnovalid){
						CustomToast.showToast(getApplicationContext(),"请先验证缺陷号",2000);
						return;
					}
				}
				
				// The entry is assembled in the same order as the checks, so a failing check
				// leaves nothing stored.
				Intent resultIntent = new Intent();  
				ProductDefectInfo p = new ProductDefectInfo();
				p.setDefectNo(defectNo);
				p.setDefectLocation(dl);
				if(defectfinespinner.getSelectedItem() != null){
					DefectFines df = (DefectFines) defectfinespinner.getSelectedItem();
					if(df.getDefectFinesName().equals("请选择缺陷扣罚")){
						CustomToast.showToast(getApplicationContext(),"请选择缺陷扣罚",2000);
						return;
					}
					p.setDefectFines(df);
				}	
				if(modeltype == -1 || modeltype == -3){
		        	if(defectDeductionSpinner.getSelectedItem() != null){
		        		DefectDeduction dd = (DefectDeduction) defectDeductionSpinner.getSelectedItem();
		        		if(dd.getDefectDeductionNum().equals("请选择缺陷扣除数")){
		        			CustomToast.showToast(getApplicationContext(),"请选择缺陷扣除数",2000);
		        			return;
		        		}
		        		p.setDefectDeduction(dd);
		        		p.setSpecialDefectFlag(IsSpecialDefect);//设置是否是特殊缺陷
		        	}
		        }
				
				for (Iterator<ImagePath> iterator = imagepathList.iterator(); iterator.hasNext();) {
					 ImagePath s = iterator.next();
					 if(s.getLocalPath().contains("add.jpg"))
					 {
						 iterator.remove();
					 }
				 }
				// When nodeType is 1 no procedure, work number, work type or people are stored.
				if (nodeType != 1) {//非手工的情况
					if (bugProcedure.getSelectedItem() != null) {
						w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
						
						if((modeltype == 0 || modeltype == -2) && w.getDutyProcedureName().equals("请选择责任工序")){
							CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
							return;
						}
						
						p.setResponsibilityProcedure(w);
					}else {
						if (modeltype == 0  || modeltype == -2) {
							CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
		                	return;
						}
					}
					
					if(TextUtils.isEmpty(worknoauto.getText().toString())){
						CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 2000);
			        	return;
					}
					
					if(worktype.getSelectedItem() == null){
	        			CustomToast.showToast(getApplicationContext(), "责任工种不能为空", 2000);
	        			return;
	        		}
	        		// w1 is stored only on this path; with nodeType 1 the entry has no work
	        		// number.
	        		p.setWorkno(w1);
	        		
					if (worktype.getSelectedItem() != null) {
						w2 = (WorkType) worktype.getSelectedItem();
						if (w2.getJobsName().equals("请选择工种")) {
							CustomToast.showToast(getApplicationContext(),"工种不能为空",2000);
							return;
						}
					}
					if(TextUtils.isEmpty(workername.getText().toString())){
	        			CustomToast.showToast(getApplicationContext(), "责任人不能为空", 2000);
	        			return;
	        		}
				}
				// Cached bitmaps are released before closing, as in checkCollectBtn.
				if (adapter != null && adapter.bitmapCache.size() > 0) {
					 ViewUtil.FreeBitmap(adapter.bitmapCache);
				 }
				 System.gc();
				 System.runFinalization();
				 p.setDefectImgPath(imagepathList);
				 p.setWorkType(w2);
				 p.setDutyPersonList(checkedDutyPersonList);
				 p.setDefectflag(IsBugProduct);
				 // "add" marks the entry as newly created on this screen.
				 p.setEditFlag("add");
				// Duplicates are checked only when the list already has entries; a repeat shows a
				// dialog and the screen stays open.
				if (productDefectList != null && productDefectList.size() > 0) {
					boolean isRepeat = CommonUtil.compareProductDefectInfoList(productDefectList, p);
					if (isRepeat) {
						CommonUtil.showRepeatDialog("产品缺陷信息重复，请重新输入", SemiCheckProductBugActivity.this);
						CommonUtil.setDefault(2, getApplicationContext());
						return;
					}
				} 
				productDefectList.add(0, p);
				
				Bundle bundle = new Bundle();  
		        bundle.putSerializable("productBugList", (Serializable)productDefectList);    
		        resultIntent.putExtras(bundle);
				SemiCheckProductBugActivity.this.setResult(101, resultIntent);
				SemiCheckProductBugActivity.this.finish();

			}

		});

	}
	
	/**
	 * Builds the missed-check popup over missingDefectPersonList; stored missed-check people of
	 * the edited entry are ticked first, and OK turns the ticks into
	 * missingDefectCheckedDutyPersonList and the "|" joined names.
	 */
	public void initPopWindow(boolean[] booleans) {
		mMultiChoiceDutyPersonPopWindow = null;// gc之
		//找到所有的漏检责任人的到修改前的下标
		MissedCheckedIndexList = new ArrayList<Integer>();
		// Matches stored people to loaded ones by staff id, the same way updateHandler matches
		// responsible people.
		if(updateMissedDutyPersonList!=null&&updateMissedDutyPersonList.size()>0){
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
		// The ticks are written into the passed array, so the caller's array changes too.
		if(MissedCheckedIndexList!=null&&MissedCheckedIndexList.size()>0){
			for (int k = 0; k < MissedCheckedIndexList.size(); k++) {
				int position = MissedCheckedIndexList.get(k);
				booleans[position]=true;
			}
		}
		// The popup receives the list and the array; getSelectItem returns its checked state on
		// OK.
		mMultiChoiceDutyPersonPopWindow = new MultiChoicePopWindow(this,
				mRootView, missingDefectPersonList, booleans);
		mMultiChoiceDutyPersonPopWindow.setTitle("漏检责任人列表");
		mMultiChoiceDutyPersonPopWindow
				.setOnOKButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The result list is rebuilt on each OK, so unticked people drop out.
						boolean[] selItems = mMultiChoiceDutyPersonPopWindow
								.getSelectItem();
						missingDefectCheckedDutyPersonList = null;
						missingDefectCheckedDutyPersonList = new ArrayList<DutyPerson>();
						StringBuffer stringBuffer = new StringBuffer();
						if (selItems != null && selItems.length > 0) {
							for (int i = 0, size = selItems.length; i < size; i++) {
								if (selItems[i]) {
									stringBuffer
											.append(missingDefectPersonList.get(
													i).getStaffName());
									stringBuffer.append("|");
									missingDefectCheckedDutyPersonList
											.add(missingDefectPersonList.get(i));
								}
							}
							String missingdutyperson = stringBuffer.toString();
							// With nothing ticked the label keeps its previous text.
							if (missingdutyperson.length() > 0) {
								missingdutyperson = missingdutyperson
										.substring(0,
												missingdutyperson.length() - 1);
								missingDefectWorker.setText(missingdutyperson);
							}
						}

					}
				});
	}

	/**
	 * Builds the dialog form of the missed-check picker; its OK listener collects the checked
	 * indexes into a text such as "0 2 " for rows 0 and 2.
	 */
	public void initDialog(boolean[] booleans) {
		mMultiChoiceDutyPersonDialog = null;
		mMultiChoiceDutyPersonDialog = new MultiChoicDialog(this,
				missingDefectPersonList, booleans);
		mMultiChoiceDutyPersonDialog.setTitle("漏检责任人列表");
		mMultiChoiceDutyPersonDialog
				.setOnOKButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog reports one flag per person in missingDefectPersonList.
						boolean[] selItems = mMultiChoiceDutyPersonDialog
								.getSelectItem();
						StringBuffer stringBuffer = new StringBuffer();
						if (selItems != null && selItems.length > 0) {
							for (int i = 0, size = selItems.length; i < size; i++) {
								if (selItems[i]) {
									stringBuffer.append(i + " ");
								}
							}
						}

					}
				});
	}

	/**
	 * Builds the responsible-person popup; on OK the ticked rows of dutyPersonList become
	 * checkedDutyPersonList and the label shows their names joined with "|".
	 */
	public void initDutyPersonPopWindow(boolean[] booleans) {
		mMultiChoicePopWindow = null;// gc之
		mMultiChoicePopWindow = new MultiChoicePopWindow(this, mRootView,
				dutyPersonList, booleans);
		mMultiChoicePopWindow.setTitle("责任人列表");
		mMultiChoicePopWindow.setOnOKButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flags index dutyPersonList, so they are only meaningful while that list is
				// the one the popup was built with.
				boolean[] selItems = mMultiChoicePopWindow.getSelectItem();
				checkedDutyPersonList = null;
				checkedDutyPersonList = new ArrayList<DutyPerson>();
				StringBuffer stringBuffer = new StringBuffer();
				if (selItems != null && selItems.length > 0) {
					for (int i = 0, size = selItems.length; i < size; i++) {
						if (selItems[i]) {
							stringBuffer.append(dutyPersonList.get(i)
									.getStaffName());
							stringBuffer.append("|");
							checkedDutyPersonList.add(dutyPersonList.get(i));
						}
					}
					// Example: ticks on rows 0 and 2 of A, B, C give "A|C".
					if (checkedDutyPersonList != null
							&& checkedDutyPersonList.size() > 0) {
						String dutyperson = stringBuffer.toString();
						if (dutyperson.length() > 0) {
							dutyperson = dutyperson.substring(0,
									dutyperson.length() - 1);
							workername.setText(dutyperson);
						}
					} else {
						// With nothing ticked the selection becomes null and the label empty,
						// which makes the save buttons report that no responsible person is
						// chosen.
						checkedDutyPersonList = null;
						workername.setText("");
					}
				}

			}
		});
	}

	/**
	 * Builds the dialog form of the responsible-person picker; its OK listener collects checked
	 * indexes as text and shows a toast when it receives no selection array.
	 */
	public void initDutyPersonDialog(boolean[] booleans) {
		mMultiChoicDialog = null;
		mMultiChoicDialog = new MultiChoicDialog(this, dutyPersonList,
				booleans);
		mMultiChoicDialog.setTitle("责任人列表");
		mMultiChoicDialog
				.setOnOKButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// One flag per person in dutyPersonList.
						boolean[] selItems = mMultiChoicDialog
								.getSelectItem();
						StringBuffer stringBuffer = new StringBuffer();
						if (selItems != null && selItems.length > 0) {
							for (int i = 0, size = selItems.length; i < size; i++) {
								if (selItems[i]) {
									stringBuffer.append(i + " ");
								}
							}
						} else {
							CustomToast.showToast(
									getApplicationContext(), "请选择责任人",
									2000);
						}

					}
				});

	}

	/**
	 * 展示多选列表
	 */
	public void showMultiChoiceWindow() {
		// Shows the responsible-person popup built by the last initDutyPersonPopWindow call.
		mMultiChoicePopWindow.show(true);
	}

	/**
	 * Copies the add drawable to add.jpg in a folder under the root path, appends an "add" tile
	 * for it to imagepathList and attaches a new ImageAdapter to the grid.
	 */
	public void copyToSD(Context context) {
		String fil = "add.jpg";
		InputStream is = null;
		FileOutputStream out = null;
		File f = null;
		try {
			String pPath = CommonUtil.getRootFilePath();
			// 创建我的文件夹
			String fileDir = pPath + "/fanjiaju/";
			// The folder is created when missing; mkdir creates only the last level.
			File file = new File(fileDir);
			if (!file.exists()) {
				file.mkdir();
			}
			// The same file name is reused, so every call overwrites the previous copy.
			f = new File(file.getAbsolutePath(), fil);
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			is = context.getResources().openRawResource(R.drawable.add);
			out = new FileOutputStream(f.getAbsolutePath());
			// Copies in 8192-byte chunks until read returns 0 or -1.
			byte buffer[] = new byte[8192];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			out.flush();
		} catch (Exception e) {
			// 复制失败时忽略，只关闭流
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
		// The tile is built even if the copy failed, so the grid still shows an "add" item.
		picPath = f.getAbsolutePath();
		picpath = new ImagePath();
		picpath.setLocalPath(picPath);
		picpath.setFlag("add");
		imagepathList.add(picpath);

		// With stored photos already in the list the tile is moved to the end and the adapter gets
		// server connection data, which it may need for photos that are not on the device.
		if (imagepathList != null && imagepathList.size() > 1) {
			imagepathList.remove(picpath);
			imagepathList.add(picpath);
			// RemoteParam carries the same server address and credentials used by the requests in
			// this class.
			RemoteParam param = new RemoteParam();
			param.setServerIp(ServerAddress_ip);
			param.setServerPort(ServerAddress_duankou);
			param.setAccountCode(accountCode);
			param.setUserName(productBug_userCode);
			param.setPassword(password);
			param.setSessionKey(sessionkey);
			adapter = new ImageAdapter(SemiCheckProductBugActivity.this, param,
					imagepathList);
			gridView.setAdapter(adapter);
			picturePath = null;
		} else {
			adapter = null;
			adapter = new ImageAdapter(SemiCheckProductBugActivity.this, null,
					imagepathList);
			gridView.setAdapter(adapter);
		}

	}

	/**
	 * 点击空白处时隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch-down passes the event and focused view to CommonUtil.hideKeyboard, which
		// decides whether to close the keyboard.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获得当前获得焦点的View
			View v = getCurrentFocus();
			CommonUtil.hideKeyboard(ev, v, this);// 调用方法判断是否需要隐藏键盘
			break;

		default:
			break;
		}
		// The event continues to normal dispatch after the keyboard check.
		return super.dispatchTouchEvent(ev);// 这里必须注意，需要把触屏事件返回值销毁，否者不好用。。
	}

	/**
	 * Handles the gallery pick (100), the camera capture (101), and a result 101 on request 100
	 * that removes a photo at the returned position.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked item's file path is read from the MediaStore DATA column; a missing row
		// leaves picturePath unchanged.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK
				&& data != null) {
			Uri selectedImage = data.getData();
			// The cursor is closed right after the path is read.
			Cursor c = getContentResolver().query(selectedImage, null, null,
					null, null);
			if (c != null && c.moveToNext()) {
				picturePath = c.getString(c
						.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			if (c != null) {
				c.close();
			}

			// The grid holds at most six items including the "add" tile, so at most five photos: a
			// list of 5 photos plus the tile has size 6 and the new photo is ignored.
			if (picturePath != null && !CommonUtil.isBlank(picturePath)
					&& !TextUtils.isEmpty(picturePath)) {
				photodialog.dismiss();
				// The new photo is appended and the tile removed and re-added, so the order is
				// photos first, tile last.
				if (imagepathList.size() != 6) {
					imagepath = new ImagePath();
					imagepath.setLocalPath(picturePath);
					imagepath.setFlag("local");
					imagepathList.add(imagepath);
					imagepathList.remove(picpath);
					imagepathList.add(picpath);
					adapter.notifyDataSetChanged();
				}

			}
		} else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			// The camera path adds the file only when it was written; the same six-item limit
			// applies.
			if (imageFile != null) {
				if (imageFile.exists()) {
					picturePath = imageFile.getAbsolutePath();
					if (!TextUtils.isEmpty(picturePath)) {
						photodialog.dismiss();
						if (imagepathList.size() != 6) {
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
			}
		} else if (requestCode == 100 && resultCode == 101) {
			// 获取请求数据
			Bundle bundle = data.getExtras();
			// The position to remove comes from the result's extras and indexes imagepathList
			// directly.
			int position = bundle.getInt("position");

			// The grid is refreshed through notifyDataSetChanged after the removal.
			imagepathList.remove(position);
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Hints the runtime to collect before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		System.gc();
		System.runFinalization();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 禁止改变字体大小 等其他配置
	 */
	@Override
	public Resources getResources() {
		// Resets the configuration to defaults on every call, so the system font scale and similar
		// settings do not change this screen's layout.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	
	/**
	 * Reloads a saved entry for editing like UpdateRunnable, but fines come from the barcode
	 * response's "TDataDictionary" table and no deductions are loaded; it reports to
	 * updateHandler.
	 */
	private class UpdateCheckCollectRunnable implements Runnable {

		@Override
		public void run() {
			// The first request loads procedures, fines and procedure-to-jobs pairs for the
			// barcode and defect.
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
				String result2 = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetDutyProcedureByBarCode", js2.toString(),
						"application/json");
				JSONObject j3 = new JSONObject(result2);
				JSONObject jo3 = (JSONObject) j3.opt("d");
				int status3 = jo3.optInt("Status");
				String message3 = jo3.optString("Message");
				// The later branches rely on defectInfo holding the entry being edited.
				if (status3 == 0) {

					String result3 = jo3.optString("Result");

					JSONObject jo1 = new JSONObject(result3);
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
					// Without procedures a toast notice is sent and the load continues with only
					// the placeholder.
					if (procedureArray == null || procedureArray.length() <= 0) {
						procedurevalid = false;
						Message m = new Message();
						m.what = 3;
						Bundle b = new Bundle();
						b.putString("message", "此缺陷无对应工序,请直接输入责任工号");
						m.setData(b);
						updateHandler.sendMessage(m);
					} else {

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
						procedurevalid = true;
					}

					// Fines are replaced only when the table has rows; then defectFinesValid is
					// set here on the background thread.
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
					
					
					JSONArray procedureJobsArray = jo1.optJSONArray("TP_PC_DefectProcedureJobs");
				
						// procedureJobsList is replaced only when pairs came back.
						if(procedureJobsArray!=null&&procedureJobsArray.length()>0){
							procedureJobsList = new ArrayList<ProcedureJobs>();
							for(int i = 0;i<procedureJobsArray.length();i++){
								JSONObject jo2 = procedureJobsArray.optJSONObject(i);
							    int procedureId =	(int)jo2.optDouble("PROCEDUREID");
							    int jobsId =   (int) jo2.optDouble("JOBSID");
							     ProcedureJobs pj = new ProcedureJobs();
							     pj.setJobsId(jobsId);
							     pj.setProcedureId(procedureId);
							     procedureJobsList.add(pj);
							}
						}
					
					
					

					// The stored procedure's id chooses the branch: 0 means the work number was
					// typed, a positive id means it came from a procedure.
					procedure = defectInfo.getResponsibilityProcedure();
					
					// The id is stored as a double and cast to int for the comparison and later
					// lookups.
					int responsiblieProcedureId = (int) procedure.getDutyProcedureId();
					// 手工输入的工序
					if (responsiblieProcedureId == 0) {

						// The stored work number is looked up again by its code to confirm it
						// still exists.
						w1 = defectInfo.getWorkno();

						client = null;
						client = new WebClient();
						JSONObject js4 = new JSONObject();
						js4.put("accountCode", accountCode);
						js4.put("userCode", productBug_userCode);
						js4.put("userPassword", password);
						js4.put("sessionKey", sessionkey);
						js4.put("usercode", w1.getUserCode());
						String result4 = client.doPost("http://"
								+ ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.serverAction + "/SearchUserData",
								js4.toString(), "application/json");
						worknolist = null;
						worknolist = new ArrayList<WorkNo>();
						JSONObject jobj = new JSONObject(result4);

						JSONObject ob = (JSONObject) jobj.opt("d");
						int status5 = ob.optInt("Status");
						String message5 = ob.optString("Message");
						// A failed user lookup reports the status and ends the runnable before the
						// final what 1.
						if (status5 != 0) {

							Message m = new Message();
							m.what = 2;
							Bundle b = new Bundle();
							b.putInt("status", status5);
							b.putString("message", message5);
							m.setData(b);
							updateHandler.sendMessage(m);
							return;

						} else {

							String result5 = ob.optString("Result");
							JSONArray jarray5 = new JSONArray(result5);
							if (jarray5 != null && jarray5.length() > 0) {

								for (int i = 0; i < jarray5.length(); i++) {
									JSONObject j5 = (JSONObject) jarray5
											.opt(i);
									// The user id is truncated to int before being stored back as
									// a double.
									double userId = (int) j5
											.optDouble("USERID");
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
						}

						client = null;
						client = new WebClient();
						JSONObject js6 = new JSONObject();
						js6.put("accountCode", accountCode);
						js6.put("userCode", productBug_userCode);
						js6.put("userPassword", password);
						js6.put("sessionKey", sessionkey);
						js6.put("UserID", (int) w1.getUserId());
						String result6 = client
								.doPost("http://" + ServerAddress_ip + ":"
										+ ServerAddress_duankou
										+ Constants.serverAction
										+ "/GetAllJobsByUserID", js6.toString(),
										"application/json");

						// worktypeList is refilled in place, placeholder first.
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
						// A failed jobs lookup ends the runnable with a status alert.
						if (status6 != 0) {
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

						// An empty jobs list sends "work type not found" and ends the runnable.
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

						// The stored work type keys the staff lookup; its jobs id is copied into
						// every person.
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
						String result8 = client
								.doPost("http://" + ServerAddress_ip + ":"
										+ ServerAddress_duankou
										+ Constants.serverAction
										+ "/GetDutyStaffByUserJobsID",
										js7.toString(), "application/json");

						JSONObject j9 = new JSONObject(result8);
						JSONObject j10 = (JSONObject) j9.opt("d");
						int status10 = j10.optInt("Status");
						String message10 = j10.optString("Message");

						// A failed staff lookup ends the runnable with a status alert.
						if (status10 != 0) {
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
						// An empty staff list only sends a toast notice; the runnable still sends
						// what 1 at the end.
						if (j11 != null && j11.length() > 0) {
							for (int i = 0; i < j11.length(); i++) {
								JSONObject j12 = (JSONObject) j11.opt(i);
								double staffId = j12.optDouble("STAFFID");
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

					}
					else if(responsiblieProcedureId>0) {
						
					
						// The stored procedure is located in the freshly loaded list to get its
						// production record id.
						ResponsibilityProcedure procedure = CommonUtil
								.getResponsibilityProcedureByProcedureId(
										dutyprocedurelist, responsiblieProcedureId);
						// The stored work number is matched against the work numbers of that
						// production record.
						w1 = defectInfo.getWorkno();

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
								+ ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.serverAction
								+ "/GetDutyProcedureCodeByProductionDataID",
								js11.toString(), "application/json");
						JSONObject j12 = new JSONObject(result9);
						JSONObject jo12 = (JSONObject) j12.opt("d");
						int status12 = jo12.optInt("Status");
						String message12 = jo12.optString("Message");
						// On success the work numbers of the production record are parsed, each
						// keeping its PRODUCTIONDATAID.
						if (status12 == 0) {

							String result13 = jo12.optString("Result");
							worknolist = null;
							worknolist = new ArrayList<WorkNo>();
							JSONArray jarray13 = new JSONArray(result13);

							if (jarray13 != null && jarray13.length() > 0) {
								for (int i = 0; i < jarray13.length(); i++) {
									JSONObject jobj = (JSONObject) jarray13
											.opt(i);
									WorkNo item = new WorkNo();
									double userId = jobj.optDouble("USERID");
									item.setUserId(userId);
									String userCode = jobj.optString("USERCODE");
									item.setUserCode(userCode);
									String userName1 = jobj.optString("USERNAME");
									item.setUserName(userName1);
									productionDataId = jobj
											.optDouble("PRODUCTIONDATAID");
									item.setProductionDataId(productionDataId);
									worknolist.add(item);
								}
								worknovalid = true;
							} else {
								// An empty list sends a notice and the code continues to
								// getWorkNoIndex with the empty list.
								worknovalid = false;
								dutyPersonValid = false;
								Message m = new Message();
								m.what = 3;
								Bundle b = new Bundle();
								b.putString("message", "此工号不存在");
								m.setData(b);
								updateHandler.sendMessage(m);
							}

							// CommonUtil.getWorkNoIndex gives the position of the stored work
							// number in the new list, and the list's entry replaces w1 so it
							// carries a production data id.
							int position = CommonUtil.getWorkNoIndex(w1,
									worknolist);
							w1 = worknolist.get(position);

							client = null;
							client = new WebClient();
							JSONObject js14 = new JSONObject();
							js14.put("accountCode", accountCode);
							js14.put("userCode", productBug_userCode);
							js14.put("userPassword", password);
							js14.put("sessionKey", sessionkey);
							js14.put("barcode", barcode);
							// The jobs are looked up for w1's production record and user.
							js14.put("productionDataID",
									(int) w1.getProductionDataId());
							js14.put("userID", (int) w1.getUserId());
							String result14 = client
									.doPost("http://"
											+ ServerAddress_ip
											+ ":"
											+ ServerAddress_duankou
											+ Constants.serverAction
											+ "/GetDutyJobsByUserIDAndProductionID",
											js14.toString(),
											"application/json");

							JSONObject j14 = new JSONObject(result14);
							JSONObject jo14 = (JSONObject) j14.opt("d");
							int status14 = jo14.optInt("Status");
							String message14 = jo14.optString("Message");
							// A failed jobs lookup ends the runnable with a status alert.
							if (status14 != 0) {
								Message m14 = new Message();
								m14.what = 2;
								Bundle b14 = new Bundle();
								b14.putInt("status", status14);
								b14.putString("message", message14);
								m14.setData(b14);
								updateHandler.sendMessage(m14);
								return;
							}

							String result15 = jo14.optString("Result");
							JSONArray jarray15 = new JSONArray(result15);

							// worktypeList is refilled in place, placeholder first.
							if (worktypeList != null && worktypeList.size() > 0) {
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

									double userId = jobj15.optDouble("USERID");

									double worktypeId = jobj15.optDouble("JOBSID");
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

							client = null;
							client = new WebClient();
							JSONObject js16 = new JSONObject();
							js16.put("accountCode", accountCode);
							js16.put("userCode", productBug_userCode);
							js16.put("userPassword", password);
							js16.put("sessionKey", sessionkey);
							js16.put("productionDataID",
									(int) w1.getProductionDataId());
							js16.put("userID", w1.getUserId());
							// The stored work type keys the staff lookup together with w1's
							// production record and user.
							w2 = defectInfo.getWorkType();
							int jobId = w2.getJobsID();
							js16.put("jobsID", jobId);
							String result16 = client
									.doPost("http://"
											+ ServerAddress_ip
											+ ":"
											+ ServerAddress_duankou
											+ Constants.serverAction
											+ "/GetDutyStaffByUserIDAndJobs",
											js16.toString(), "application/json");

							JSONObject j16 = new JSONObject(result16);
							JSONObject j17 = (JSONObject) j16.opt("d");
							int status17 = j17.optInt("Status");
							String message17 = j17.optString("Message");
							// A failed staff lookup ends the runnable with a status alert.
							if (status17 != 0) {
								Message m17 = new Message();
								m17.what = 2;
								Bundle b17 = new Bundle();
								b17.putInt("status", status17);
								b17.putString("message", message17);
								m17.setData(b17);
								updateHandler.sendMessage(m17);
								return;
							}
							String result18 = j17.optString("Result");
							dutyPersonList = null;
							dutyPersonList = new ArrayList<DutyPerson>();
							JSONArray j19 = new JSONArray(result18);
							// An empty staff list only sends a notice; the runnable continues.
							if (j19 != null && j19.length() > 0) {
								for (int i = 0; i < j19.length(); i++) {
									JSONObject j20 = (JSONObject) j19.opt(i);
									double staffId = j20.optDouble("STAFFID");
									String staffCode = j20
											.optString("STAFFCODE");
									String staffName = j20
											.optString("STAFFNAME");
									double staffStatus = j20
											.optDouble("STAFFSTATUS");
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
							// A failed production-record lookup reports its status; the final what
							// 1 is still sent afterwards.
							Message m = new Message();
							m.what = 2;
							Bundle b = new Bundle();
							b.putInt("status", status12);
							b.putString("message", message12);
							m.setData(b);
							updateHandler.sendMessage(m);
						}
					}

				} else {
					// A failed first request reports its status; the final what 1 is still sent
					// afterwards.
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putInt("status", status3);
					b.putString("message", message3);
					m.setData(b);
					updateHandler.sendMessage(m);
				}

				// Sent with no data, so updateHandler reads null for all three fines and deduction
				// lists and skips them.
				Message m = new Message();
				m.what = 1;
				updateHandler.sendMessage(m);

			} catch (Exception e) {
				// Any exception becomes the network-error toast.
				Message m = new Message();
				m.what = 3;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				updateHandler.sendMessage(m);
			}
		}

	}

	// 后台加载缺陷对应的责任工序、工号、工种、责任人及扣罚数据
	private class UpdateRunnable implements Runnable {
		/**
		 * Reloads everything an edited entry needs: procedures for the barcode and defect, the
		 * stored work number, its work types and people by the same two branches as above, then
		 * fines and, for modeltype -1 and -3, allowed fines and deductions; success goes to
		 * updateHandler as what 1.
		 */
		@Override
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
				String result2 = client.doPost("http://"
						+ ServerAddress_ip
						+ ":"
						+ ServerAddress_duankou
						+ Constants.serverAction
						+ "/GetDutyProcedureByBarCode", js2.toString(),
						"application/json");
				JSONObject j3 = new JSONObject(result2);
				JSONObject jo3 = (JSONObject) j3.opt("d");
				int status3 = jo3.optInt("Status");
				String message3 = jo3.optString("Message");
				if (status3 == 0) {// 获取责任工序成功
					String result3 = jo3.optString("Result");

					JSONObject jo1 = new JSONObject(result3);
					// 获取责任工序
					JSONArray procedureArray = jo1
							.optJSONArray("TProcedure");
					// The procedure list is rebuilt with its placeholder at index 0.
					dutyprocedurelist = null;
					dutyprocedurelist = new ArrayList<ResponsibilityProcedure>();
					// 责任工序列表中插入第一个工序
					ResponsibilityProcedure r = new ResponsibilityProcedure();
					r.setDutyProcedureId(0);
					r.setDutyProcedureCode("");
					r.setDutyProcedureName("请选择责任工序");
					r.setModelType(-99);
					r.setProductionDataId(0);
					dutyprocedurelist.add(r);

					// Procedures keep class setting and user fields so the procedure listener can
					// start responsibilityWorkNoRunnable from them.
					if (procedureArray != null && procedureArray.length() > 0) {
						for (int i = 0; i < procedureArray.length(); i++) {
							JSONObject jobj = (JSONObject) procedureArray
									.opt(i);

							ResponsibilityProcedure rp = new ResponsibilityProcedure();

							double procedureId = jobj
									.optDouble("DUTYPROCEDUREID");
							rp.setDutyProcedureId(procedureId);

							String procedureCode = jobj
									.optString("DUTYPROCEDURECODE");
							rp.setDutyProcedureCode(procedureCode);

							String procedureName = jobj
									.optString("DUTYPROCEDURENAME");
							rp.setDutyProcedureName(procedureName);

							int modelType = (int) jobj.optDouble("MODELTYPE");
							rp.setModelType(modelType);

							int procdureProductionDataId = (int) jobj
									.optDouble("PRODUCTIONDATAID");
							rp.setProductionDataId(procdureProductionDataId);
							rp.setClassSettingId((int) jobj.optDouble("CLASSESSETTINGID"));
							rp.setUserId((int) jobj.optDouble("USERID"));
							rp.setUserCode(jobj.optString("USERCODE"));
							rp.setUserName(jobj.optString("USERNAME"));

							dutyprocedurelist.add(rp);
						}
						procedurevalid = true;
					} else {
						// With no procedures a toast notice is sent and the load continues, so
						// only a typed work number can be used.
						procedurevalid = false;
						Message m = new Message();
						m.what = 3;
						Bundle b = new Bundle();
						b.putString("message", "此缺陷无对应工序,请直接输入责任工号");
						m.setData(b);
						updateHandler.sendMessage(m);
					}

					// 获取工序与工作的对应关系
					JSONArray procedureJobsArray = jo1
							.optJSONArray("TP_PC_DefectProcedureJobs");
					// procedureJobsList is replaced only when pairs came back.
					if (procedureJobsArray != null
							&& procedureJobsArray.length() > 0) {
						procedureJobsList = new ArrayList<ProcedureJobs>();
						for (int i = 0; i < procedureJobsArray.length(); i++) {
							JSONObject jo2 = procedureJobsArray
									.optJSONObject(i);
							int procedureId = (int) jo2.optDouble("PROCEDUREID");
							int jobsId = (int) jo2.optDouble("JOBSID");
							ProcedureJobs pj = new ProcedureJobs();
							pj.setJobsId(jobsId);
							pj.setProcedureId(procedureId);
							procedureJobsList.add(pj);
						}
					}

					// 验证已经选择的责任工序
					procedure = defectInfo.getResponsibilityProcedure();
					// The stored procedure's id chooses the branch below; a stored procedure must
					// be present.
					int responsiblieProcedureId = (int) procedure
							.getDutyProcedureId();
					if (responsiblieProcedureId == 0) {// 没有对应工序

						w1 = defectInfo.getWorkno();// 设置缺陷对应的工号
						// worknolist和worktypelist获取
						// 首先获取工号列表
						client = null;
						client = new WebClient();
						JSONObject js4 = new JSONObject();
						js4.put("accountCode", accountCode);
						js4.put("userCode", productBug_userCode);
						js4.put("userPassword", password);
						js4.put("sessionKey", sessionkey);
						js4.put("usercode", w1.getUserCode());
						String result4 = client
								.doPost("http://"
										+ ServerAddress_ip
										+ ":"
										+ ServerAddress_duankou
										+ Constants.serverAction
										+ "/SearchUserData", js4.toString(),
										"application/json");
						// The list is replaced before the lookup is parsed.
						worknolist = null;
						worknolist = new ArrayList<WorkNo>();
						JSONObject jobj = new JSONObject(result4);
						JSONObject ob = (JSONObject) jobj.opt("d");
						int status5 = ob.optInt("Status");
						String message5 = ob.optString("Message");
						// A failed user lookup ends the runnable with a status alert and no form
						// fill.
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
						if (jarray5 == null || jarray5.length() <= 0) {// 没有找到工号
							worknovalid = false;
							Message m = new Message();
							m.what = 3;
							Bundle b = new Bundle();
							b.putString("message", "此工号不存在");
							m.setData(b);
							updateHandler.sendMessage(m);
							return;
						} else {
							for (int i = 0; i < jarray5.length(); i++) {
								JSONObject j5 = (JSONObject) jarray5.opt(i);
								// The user id is truncated to int before being stored back as a
								// double.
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

							// 获取工种列表
							client = null;
							// The work types are loaded for the stored work number's user id.
							client = new WebClient();
							JSONObject js6 = new JSONObject();
							js6.put("accountCode", accountCode);
							js6.put("userCode", productBug_userCode);
							js6.put("userPassword", password);
							js6.put("sessionKey", sessionkey);
							js6.put("UserID", (int) w1.getUserId());
							String result6 = client
									.doPost("http://"
											+ ServerAddress_ip
											+ ":"
											+ ServerAddress_duankou
											+ Constants.serverAction
											+ "/GetAllJobsByUserID",
											js6.toString(), "application/json");

							// worktypeList is refilled in place, placeholder first.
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
							if (status6 != 0) {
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
							// An empty jobs list ends the runnable with a "work type not found"
							// toast.
							if (jarray7 == null || jarray7.length() <= 0) {
								worktypevalid = false;
								Message m = new Message();
								m.what = 3;
								Bundle b = new Bundle();
								b.putString("message", "此工种不存在");
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							} else {
								for (int i = 0; i < jarray7.length(); i++) {
									JSONObject obj = (JSONObject) jarray7
											.opt(i);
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

								// 获取责任人列表
								w2 = defectInfo.getWorkType();
								client = null;
								client = new WebClient();
								JSONObject js7 = new JSONObject();
								js7.put("accountCode", accountCode);
								js7.put("userCode", productBug_userCode);
								js7.put("userPassword", password);
								js7.put("sessionKey", sessionkey);
								js7.put("jobs", w2.getJobsID());
								// People are keyed by the stored work type's jobs id and the
								// stored user id.
								js7.put("userid", w1.getUserId());
								String result8 = client
										.doPost("http://" + ServerAddress_ip
												+ ":" + ServerAddress_duankou
												+ Constants.serverAction
												+ "/GetDutyStaffByUserJobsID",
												js7.toString(),
												"application/json");
								JSONObject j9 = new JSONObject(result8);
								JSONObject j10 = (JSONObject) j9.opt("d");
								int status10 = j10.optInt("Status");
								String message10 = j10.optString("Message");
								if (status10 != 0) {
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
								// People carry the stored work number's user and the stored work
								// type's jobs id.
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
										dp.setUserCode(w1
												.getUserCode());
										dp.setUserId((int) w1
												.getUserId());
										dp.setStaffStatus((int) staffStatus);
										dp.setJobsId(w2
												.getJobsID());
										dp.setsJobsId((int) sjobsId);
										dutyPersonList.add(dp);
									}
									dutyPersonValid = true;
								} else {
									// An empty staff list sends a toast notice; the load continues
									// with an empty people list.
									dutyPersonValid = false;
									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message", "此责任人不存在");
									m.setData(b);
									updateHandler.sendMessage(m);
								}

							}

						}

					} else if (responsiblieProcedureId > 0) {// 找到对应的责任工序
						// 在责任工序列表中找到该工序，取出productiondata供后续使用
						ResponsibilityProcedure procedure = CommonUtil
								.getResponsibilityProcedureByProcedureId(
										dutyprocedurelist,
										responsiblieProcedureId);
						// 获取工号列表
						w1 = defectInfo.getWorkno();
						// The work numbers of the stored procedure's production record are loaded
						// next.
						client = null;
						client = new WebClient();
						JSONObject js11 = new JSONObject();
						js11.put("accountCode", accountCode);
						js11.put("userCode", productBug_userCode);
						js11.put("userPassword", password);
						js11.put("sessionKey", sessionkey);
						js11.put("ProductionDataID",
								procedure.getProductionDataId());
						String result9 = client.doPost(
								"http://" + ServerAddress_ip + ":"
										+ ServerAddress_duankou
										+ Constants.serverAction
										+ "/GetDutyProcedureCodeByProductionDataID",
								js11.toString(), "application/json");
						JSONObject j12 = new JSONObject(result9);
						JSONObject jo12 = (JSONObject) j12.opt("d");
						int status12 = jo12.optInt("Status");
						String message12 = jo12.optString("Message");
						// Each work number keeps its own production data id for the jobs and staff
						// requests that follow.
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
									double userId = jobj.optDouble("USERID");
									w.setUserId(userId);
									String userCode = jobj.optString("USERCODE");
									w.setUserCode(userCode);
									String userName1 = jobj.optString("USERNAME");
									w.setUserName(userName1);
									productionDataId = jobj
											.optDouble("PRODUCTIONDATAID");
									w.setProductionDataId(productionDataId);
									worknolist.add(w);
								}
								worknovalid = true;

							} else {
								// An empty list sends a notice and the code continues to
								// getWorkNoIndex with the empty list.
								worknovalid = false;
								dutyPersonValid = false;
								Message m = new Message();
								m.what = 3;
								Bundle b = new Bundle();
								b.putString("message", "此工号不存在");
								m.setData(b);
								updateHandler.sendMessage(m);
							}

							// 在工号列表中定位缺陷对应的工号
							int p = CommonUtil.getWorkNoIndex(w1,
									worknolist);
							// The matching list entry replaces w1, so later requests get its
							// production data id.
							w1 = worknolist.get(p);

							client = null;
							client = new WebClient();
							JSONObject js14 = new JSONObject();
							js14.put("accountCode", accountCode);
							js14.put("userCode", productBug_userCode);
							js14.put("userPassword", password);
							js14.put("sessionKey", sessionkey);
							js14.put("barcode", barcode);
							js14.put("productionDataID",
									(int) w1.getProductionDataId());
							// Jobs are requested for w1's production record and user with the
							// barcode.
							js14.put("userID", (int) w1.getUserId());
							String result14 = client
									.doPost(
											"http://" + ServerAddress_ip + ":"
													+ ServerAddress_duankou
													+ Constants.serverAction
													+ "/GetDutyJobsByUserIDAndProductionID",
											js14.toString(),
											"application/json");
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
							// worktypeList is refilled in place, placeholder first.
							if (worktypeList != null && worktypeList.size() > 0) {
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
									double userId = jobj15.optDouble("USERID");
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

							// 获取责任人列表
							client = null;
							client = new WebClient();
							JSONObject js16 = new JSONObject();
							js16.put("accountCode", accountCode);
							js16.put("userCode", productBug_userCode);
							js16.put("userPassword", password);
							js16.put("sessionKey", sessionkey);
							js16.put("productionDataID",
									(int) w1.getProductionDataId());
							js16.put("userID", w1.getUserId());
							// The stored work type is used for the staff lookup even if the
							// reloaded list differs.
							w2 = defectInfo.getWorkType();
							int jobId = w2.getJobsID();
							js16.put("jobsID", jobId);
							String result16 = client
									.doPost(
											"http://" + ServerAddress_ip + ":"
													+ ServerAddress_duankou
													+ Constants.serverAction
													+ "/GetDutyStaffByUserIDAndJobs",
											js16.toString(),
											"application/json");
							JSONObject j16 = new JSONObject(result16);
							JSONObject j17 = (JSONObject) j16.opt("d");
							int status17 = j17.optInt("Status");
							String message17 = j17.optString("Message");
							// A failed staff lookup ends the runnable with a status alert.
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
									String staffCode = j20
											.optString("STAFFCODE");
									String staffName = j20
											.optString("STAFFNAME");
									double staffStatus = j20
											.optDouble("STAFFSTATUS");
									double sjobsId = j20.optInt("SJOBSID");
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
							// A failed production-record lookup ends the runnable with a status
							// alert.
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

					// 第一步首先更新defectFines的数据
					List<DefectFines> defectFinesFinalResult = null;
					// Both stay null for modeltype other than -1 and -3, which updateHandler
					// treats as "no filtered list".
					List<DefectDeduction> defectDeductionFinalResultList = null;
					// modeltype -1 and -3 load the fine and deduction relations and filter the
					// full lists by this defect; other modeltypes load only the full fines list.
					if (modeltype == -1 || modeltype == -3) {
						client = null;
						client = new WebClient();
						JSONObject js5 = new JSONObject();
						js5.put("accountCode", accountCode);
						js5.put("userCode", productBug_userCode);
						js5.put("userPassword", password);
						js5.put("sessionKey", sessionkey);
						String result5 = client.doPost("http://"
								+ ServerAddress_ip
								+ ":"
								+ ServerAddress_duankou
								+ Constants.serverAction
								+ "/GetAllDefectFineRelation", js5
								.toString(), "application/json");
						JSONObject j5 = new JSONObject(result5);
						JSONObject jo5 = (JSONObject) j5.opt("d");
						int status5 = jo5.optInt("Status");
						if (status5 == 0) {// 获取缺陷与缺陷扣罚的对应关系成功
							String result6 = jo5.optString("Result");
							JSONArray jarray6 = new JSONArray(result6);
							if (jarray6 != null && jarray6.length() > 0) {
								// Relations use the "id-name,id-name" format; a non-numeric id
								// throws and ends the load in the network-error toast.
								defectFinesRelationList = new ArrayList<DefectAndDefectFinesRelation>();
								for (int i = 0; i < jarray6.length(); i++) {
									JSONObject jobj = jarray6
											.optJSONObject(i);
									String defectId = jobj
											.optString("DefectID");
									String defectFineId = jobj
											.optString("DefectFineID");

									DefectAndDefectFinesRelation defectFinesRelation = new DefectAndDefectFinesRelation();
									defectFinesRelation.setDefectId(defectId);
									// 格式为 "id-名称,id-名称"
									String[] defectFineArray = defectFineId
											.split(",");
									if (defectFineArray != null
											&& defectFineArray.length > 0) {
										// Each relation gets its own list; this local list hides
										// the field of the same name only inside the loop.
										List<DefectFines> defectFinesList = new ArrayList<DefectFines>();
										for (int j = 0; j < defectFineArray.length; j++) {
											String defectFineStr = defectFineArray[j];
											String[] arry = defectFineStr
													.split("-");
											DefectFines defectFines = new DefectFines();
											for (int k = 0; k < arry.length; k++) {
												if (k == 0) {
													defectFines
															.setDefectFinesId(Integer
																	.parseInt(arry[k]));
												} else if (k == 1) {
													defectFines
															.setDefectFinesName(arry[k]);
												}
											}
											defectFinesList.add(defectFines);
										}
										defectFinesRelation
												.setDefectFinesList(defectFinesList);
									}
									defectFinesRelationList
											.add(defectFinesRelation);
								}
							}

						}

						// Stays null when no relations were loaded.
						List<DefectFines> compareDefectFinesList = null;
						if (defectFinesRelationList != null
								&& defectFinesRelationList.size() > 0) {
							compareDefectFinesList = CommonUtil
									.getDefectFinesListByDefectId(
											String.valueOf(defectId),
											defectFinesRelationList);
						}

						client = null;
						client = new WebClient();
						JSONObject js3 = new JSONObject();
						js3.put("accountCode", accountCode);
						js3.put("userCode", productBug_userCode);
						js3.put("userPassword", password);
						js3.put("sessionKey", sessionkey);
						String result13 = client.doPost("http://"
								+ ServerAddress_ip
								+ ":"
								+ ServerAddress_duankou
								+ Constants.serverAction
								+ "/GetAllDefectFine", js3
								.toString(), "application/json");
						// The full fines list is rebuilt with its placeholder; with a non-zero
						// status it stays empty.
						defectFinesList = null;
						defectFinesList = new ArrayList<DefectFines>();
						JSONObject jo = new JSONObject(result13);
						JSONObject obj = (JSONObject) jo.opt("d");
						if (obj.optInt("Status") == 0) {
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
									double dictionaryId = j
											.optDouble("DEFECTFINEID");
									String dictionaryValue = j
											.optString("DEFECTFINECODE");
									df.setDefectFinesId((int) dictionaryId);
									df.setDefectFinesName(dictionaryValue);
									defectFinesList.add(df);
								}
							}

						}

						// The filtered result comes from CommonUtil.CompareDefectFinesResult over
						// the relation subset and the full list.
						if (defectFinesList != null
								&& defectFinesList.size() > 0) {
							defectFinesFinalResult = CommonUtil
									.CompareDefectFinesResult(
											compareDefectFinesList,
											defectFinesList);
						}

						// 更新缺陷对应的扣除次数
						client = null;
						client = new WebClient();
						JSONObject js8 = new JSONObject();
						js8.put("accountCode", accountCode);
						js8.put("userCode", productBug_userCode);
						js8.put("userPassword", password);
						js8.put("sessionKey", sessionkey);
						String result8 = client.doPost(
								"http://" + ServerAddress_ip + ":"
										+ ServerAddress_duankou
										+ Constants.serverAction
										+ "/GetAllDefectDeductionRelation",
								js8.toString(), "application/json");
						JSONObject j8 = new JSONObject(result8);
						JSONObject jo8 = (JSONObject) j8.opt("d");
						int status8 = jo8.optInt("Status");
						if (status8 == 0) {
							String result9 = jo8.optString("Result");
							JSONArray jarray9 = new JSONArray(result9);
							if (jarray9 != null && jarray9.length() > 0) {
								// Deduction relations use the "id-value,id-value" format, for
								// example "3-2" for id 3 with value "2".
								defectDeductionRelationList = new ArrayList<DefectAndDefectDeductionRelation>();
								for (int i = 0; i < jarray9.length(); i++) {
									JSONObject j10 = jarray9.optJSONObject(i);
									String defectId = j10
											.optString("DefectID");
									String defectDeductionNum = j10
											.optString("DefectDeductionNum");

									DefectAndDefectDeductionRelation defectDeductionRelation = new DefectAndDefectDeductionRelation();
									defectDeductionRelation
											.setDefectId(defectId);
									String[] defectDeductionArray = defectDeductionNum
											.split(",");
									if (defectDeductionArray != null
											&& defectDeductionArray.length > 0) {
										List<DefectDeduction> defectDeductionList = new ArrayList<DefectDeduction>();
										for (int j = 0; j < defectDeductionArray.length; j++) {
											String defectDeductionStr = defectDeductionArray[j];
											String[] arry = defectDeductionStr
													.split("-");
											DefectDeduction defectDeduction = new DefectDeduction();
											for (int k = 0; k < arry.length; k++) {
												if (k == 0) {
													defectDeduction
															.setDefectDeductionId(Integer
																	.parseInt(arry[k]));
												} else if (k == 1) {
													defectDeduction
															.setDefectDeductionNum(arry[k]);
												}
											}
											defectDeductionList
													.add(defectDeduction);
										}
										defectDeductionRelation
												.setDefectDeductionList(defectDeductionList);
									}
									defectDeductionRelationList
											.add(defectDeductionRelation);
								}
							}
						}

						// Stays null when no deduction relations were loaded.
						List<DefectDeduction> compareDefectDeductionList = null;
						if (defectDeductionRelationList != null
								&& defectDeductionRelationList.size() > 0) {
							compareDefectDeductionList = CommonUtil
									.getDefectDeductionListByDefectId(
											String.valueOf(defectId),
											defectDeductionRelationList);
						}
						client = null;
						client = new WebClient();
						JSONObject js7 = new JSONObject();
						js7.put("accountCode", accountCode);
						js7.put("userCode", productBug_userCode);
						js7.put("userPassword", password);
						js7.put("sessionKey", sessionkey);
						String result7 = client.doPost("http://"
								+ ServerAddress_ip
								+ ":"
								+ ServerAddress_duankou
								+ Constants.serverAction
								+ "/GetAllDefectDeduction", js7
								.toString(), "application/json");
						// Values are stored as double text, so 2 becomes "2.0"; updateHandler
						// compares them numerically for this reason.
						defectDeductionList = new ArrayList<DefectDeduction>();
						JSONObject jo7 = new JSONObject(result7);
						JSONObject obj7 = (JSONObject) jo7.opt("d");
						// With a non-zero status the deduction list stays empty and the filtered
						// result is built from it.
						if (obj7.optInt("Status") == 0) {
							String result9 = obj7.optString("Result");
							JSONArray jarray = new JSONArray(result9);

							DefectDeduction df3 = new DefectDeduction();
							df3.setDefectDeductionId(0);
							df3.setDefectDeductionNum("请选择缺陷扣除数");
							defectDeductionList.add(df3);

							if (jarray != null && jarray.length() > 0) {
								for (int i = 0; i < jarray.length(); i++) {
									DefectDeduction deduction = new DefectDeduction();
									JSONObject j10 = (JSONObject) jarray
											.opt(i);
									int defectDeductionId = (int) j10
											.optDouble("DEFECTDEDUCTIONID");
									double defectDeductionNum = j10
											.optDouble("DEFECTDEDUCTIONNUM");
									deduction.setDefectDeductionId(defectDeductionId);
									deduction
											.setDefectDeductionNum(String.valueOf(defectDeductionNum));

									defectDeductionList.add(deduction);
								}
							}
						}

						if (defectDeductionList != null
								&& defectDeductionList.size() > 0) {
							// The filtered deductions come from
							// CommonUtil.CompareDefectDeductionResult.
							defectDeductionFinalResultList = CommonUtil
									.CompareDefectDeductionResult(
											compareDefectDeductionList,
											defectDeductionList);
						}
					} else {
						// Other modeltypes only need the full fines list, sent as
						// defectFinesUpdateList.
						client = null;
						client = new WebClient();
						JSONObject js3 = new JSONObject();
						js3.put("accountCode", accountCode);
						js3.put("userCode", productBug_userCode);
						js3.put("userPassword", password);
						js3.put("sessionKey", sessionkey);
						String result13 = client.doPost("http://"
								+ ServerAddress_ip
								+ ":"
								+ ServerAddress_duankou
								+ Constants.serverAction
								+ "/GetAllDefectFine", js3
								.toString(), "application/json");
						defectFinesList = null;
						defectFinesList = new ArrayList<DefectFines>();
						JSONObject jo = new JSONObject(result13);
						JSONObject obj = (JSONObject) jo.opt("d");
						if (obj.optInt("Status") == 0) {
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
									double dictionaryId = j
											.optDouble("DEFECTFINEID");
									String dictionaryValue = j
											.optString("DEFECTFINECODE");
									df.setDefectFinesId((int) dictionaryId);
									df.setDefectFinesName(dictionaryValue);
									defectFinesList.add(df);
								}
							}
						}
					}// 更新其他数据完成

					// One message carries the filtered fines, filtered deductions and full fines;
					// updateHandler picks the lists that apply to modeltype.
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putSerializable("defectFinesList",
							(Serializable) defectFinesFinalResult);
					b.putSerializable("defectDeductionList",
							(Serializable) defectDeductionFinalResultList);
					// The full fines list is the one updateHandler uses for modeltype other than
					// -1 and -3.
					b.putSerializable("defectFinesUpdateList",
							(Serializable) defectFinesList);
					m.setData(b);
					updateHandler.sendMessage(m);

				} else {
					// A failed procedure lookup reports its status and nothing else is loaded.
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putInt("status", status3);
					b.putString("message", message3);
					m.setData(b);
					updateHandler.sendMessage(m);
				}

			} catch (Exception e) {
				// Any exception, including a missing stored procedure or work type, becomes the
				// network-error toast.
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
