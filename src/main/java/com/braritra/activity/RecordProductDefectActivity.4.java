package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.braritra.adapter.DutySpinnerAdapter;
import com.braritra.adapter.ImageAdapter;
import com.braritra.adapter.WorkTypeSpinnerAdapter;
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
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.MultiChoicePopWindow;
import com.braritra.utils.PhotoSelectDialog;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.ViewUtil;
import com.braritra.widget.ImageGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecordProductDefectActivity extends Activity {

	private DefectFines defectFine;
	private EditText bugno;
	private EditText bugname;
	private EditText bugloc;
	private EditText worknoauto;
	private TextView workername;
	private Spinner worktype;
	private Spinner defectfinespinner;
	private Spinner defectDeductionSpinner;
	private Spinner bugProcedure;
	private Button addBtn;
	private Button modifyBtn,checkCollectBtn;
	private Button sendbtn;
	private TextView back;
	private ImageButton backbtn;
	private PhotoSelectDialog photodialog;
	private File imageFile;
	private ImageGridView gridView;
	private ImageAdapter adapter;
	private List<ImagePath> imagepathList;
	private ImagePath imagepath;
	private List<WorkType> worktypeList;
	private ProductDefectInfo defectInfo;
	private int position;
	private boolean flag = false;
	private String defectno;
	private String defectLocation;
	private String operationFlag;
	private String workno;
	private WorkNo w1;
	private WorkType w2;
	private HandlerThread thread;
	private Handler mHandler;
	private List<DutyPerson> dutyPersonList;
	private boolean dutyPersonValid;
	private boolean procedurevalid;
	private boolean worknovalid;
	private boolean worktypevalid;
	private boolean defectFinesValid;
	private boolean defectlocationvalid;
	private boolean defectnovalid;
	private ResponsibilityProcedure w;
	private int modeltype;
	private List<ProductDefectInfo> productDefectList;
	private int jobsId;
	private boolean IsSpecialDefect;
	private ImageView specialDefectImg,btnselectWorker;
	private int procedureflag;
	private int ProcedureId;
	private int procedureProductionDataId;
	private List<ProcedureJobs> procedureJobsList;
	private boolean IsBugProduct;
	private ImageView bugProductCheck;
	private boolean worknoflag;
	private boolean worktypeflag;
	public List<ProductDefectInfo> productBugLocalList;
	private int compareJobsId;
	private List<DutyPerson> checkedDutyPersonList;
	private MultiChoicePopWindow mMultiChoicePopWindow;
	private WorkTypeSpinnerAdapter worktypeAdapter;
	private List<ResponsibilityProcedure> dutyprocedurelist;
	private DutySpinnerAdapter dutySpinnerAdapter;
	private DefectNo defectNo;
	private DefectLocation dl;
	private String userUpper;
	private Handler upperH;
	private int nodeType;
	Runnable UpperCase;
	private Runnable dutyWorkTypeRunnable;
	private Runnable bugnoRunnable;
	private Runnable bugLocationRunnable;
	private Runnable responsibilityWorkNoRunnable;
	private Runnable dutyPersonRunnable;
	private Runnable defectDutyPersonRunnable;

	/**
	 * Wires up every listener on the form. Lookups run on HandlerThreads, and the *valid flags
	 * they leave behind gate the modify button, plus the defect number check on send.
	 */
	private void AllListeners(){
		
		worknoauto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_GO){
					w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
					worknoflag = true;
					// Arms the work-type spinner listener, so the next work-type selection
					// triggers a duty-person lookup.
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
							// Each lookup starts a fresh HandlerThread at priority 5 and posts its
							// Runnable to that thread's looper, so the work runs off the UI
							// thread. The progress dialog shown above is closed on every rejecting
							// branch but is left open here.
							thread = null;
							thread = new HandlerThread("dutyWorkTypeThread",5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							mHandler.post(dutyWorkTypeRunnable);
						}
					}
					
				}
				// Returning true consumes every editor action on this field, not only GO.
				return true;
			}
		});
		
		worknoauto.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				userUpper = worknoauto.getText().toString();
				// Each lowercase a–z character posts UpperCase once, 300 ms later. "a1b" posts it
				// twice; text with no lowercase letters posts nothing.
				for (int i = 0; i < userUpper.length(); i++) {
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
		modifyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// In modeltype -1 the defect number, name and location checks are skipped
				// entirely.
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
					// "请选择责任工序" is the placeholder item. Only modeltype 0 and -2 require a real
					// procedure. A positive procedure id must also have been verified before
					// saving.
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
							
							// Leaving the fine at its placeholder is allowed when modifying; only
							// a real choice has to be verified.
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
						// Keeps the delete flag of the record being edited, so the replaced entry
						// keeps its origin.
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
						// Strips the "add.jpg" tile, which only opens the photo dialog, before the
						// paths are stored with the record.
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
						// Replaces the edited entry in place. The whole list goes back under
						// "productBugList" with result code 101.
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
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImagePath imgPath = imagepathList.get(position);
				// A tile flagged "add" opens the photo source dialog; any other tile is shown
				// enlarged.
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
						Intent i = new Intent(Intent.ACTION_PICK);
						i.setType("image/*");
						// Request code 100 is the gallery pick; 101 below is the camera.
						startActivityForResult(i, 100);
					}
				});
				photodialog.takephoto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent openCameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						String pPath = CommonUtil.getRootFilePath();

						// mkdir creates only the last directory level, so the root path must
						// already exist.
						String fileDir = pPath + "/" + "fanjiajuPicture" + "/";
						File file = new File(fileDir);
						if (!file.exists()) {
							file.mkdir();
						}
						String fileName = Constants.getRandomFilename()
								+ ".jpg";
						// The file is kept in imageFile because, with EXTRA_OUTPUT set, the camera
						// writes the full image to this URI and the result intent need not carry
						// it.
						imageFile = new File(fileDir, fileName);
						Uri imageUri = Uri.fromFile(imageFile);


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
		bugno.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Looks up the defect number when the field loses focus, including when it is
				// empty.
				if(!arg1){
					ProcessDialogUtils.showProcessDialog(RecordProductDefectActivity.this);
					defectno = bugno.getText().toString();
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
				// A newline in the field triggers the same lookup as losing focus. defectno is the
				// text with every newline removed, so "A12\n" becomes "A12", while the field
				// itself keeps the newline.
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
				// Returning false lets the IME's default handling continue. An empty location
				// starts no lookup and shows no message.
				return false;
			}
		});
		specialDefectImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
				// At most one defect may be marked as scrap. In add mode the check runs over
				// productDefectList, in modify mode over productBugLocalList. Unchecking is always
				// allowed.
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
					defectFine = (DefectFines) arg0.getItemAtPosition(arg2);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		bugProcedure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				if (arg0 != null) {
					
					// Spinners report a selection once when first laid out, and flag is still
					// false then, so that first callback only sets procedureflag below and starts
					// no lookup. Every later pick by the user runs the lookup branch.
					if (flag) {
						
						w = (ResponsibilityProcedure) arg0.getItemAtPosition(arg2);
						ProcessDialogUtils.showProcessDialog(RecordProductDefectActivity.this);
						// In modeltype -1, choosing the placeholder re-enables manual work number
						// entry and clears the work number, name, work types and duty persons. A
						// real choice locks the field and looks the work number up from the
						// procedure.
						if(modeltype == -1){
							if(w.getDutyProcedureName().equals("请选择责任工序")){
								
								// procedureflag 1 means no responsibility procedure is chosen, so
								// the work number is typed by hand and the field stays enabled. 2
								// means a procedure is chosen; the field is disabled and filled by
								// responsibilityWorkNoRunnable.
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
								
								if(procedureJobsList != null && procedureJobsList.size() > 0){
									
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
							// Outside modeltype -1, the work number is never typed by hand. The
							// placeholder only clears the dependent fields, and a real procedure
							// records its production data id and procedure id before the lookup.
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
								// The procedure id is narrowed to int here.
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
					// Runs on every selection, including the first. It re-derives procedureflag
					// from the current item: outside modeltype -1 it is always 2, and in -1 the
					// placeholder gives 1.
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

		worktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				if (arg0 != null) {
					
					// worktypeflag starts false, so the first automatic selection starts no
					// lookup. After that, or once armed by the GO action on the work number, each
					// pick looks up duty persons: procedureflag 1 uses defectDutyPersonRunnable, 2
					// uses dutyPersonRunnable, and any other value starts neither.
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
					worktypeflag = true;
				}
			}


			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// Adds a defect to the front of the list and resets the form for the next entry. nodeType
		// 1 skips every responsibility check; unlike modify, the fine must be a real choice.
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
					
						// When nodeType is not 1, these checks require a work number, a
						// non-placeholder work type and a duty person. A responsibility procedure
						// is required only in modeltype 0 and -2.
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
						// Returns focus to the defect number so the next defect can be entered
						// straight away.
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
								productDefectList.add(0,p);   //存储到缺陷列表中
								bugno.setText("");
								bugname.setText("");
								bugloc.setText("");
								worknoauto.setText("");
								// A new list is created so the record just added keeps the image
								// list it was given, and the next entry starts empty.
								imagepathList = null;
								imagepathList = new ArrayList<ImagePath>();
								copyToSD(RecordProductDefectActivity.this);
								// Clears the procedure, work type and duty person choices so
								// nothing carries over into the next defect.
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
								// After one add the button stays disabled.
								addBtn.setEnabled(false);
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
		
		// Saves a single defect marked "local" and "add", then returns the whole list with result
		// code 101. In modeltype -1 the deduction must be a real choice.
		checkCollectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						
						Intent resultIntent = new Intent();
						ProductDefectInfo p = new ProductDefectInfo();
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
								
								// Frees the adapter's cached bitmaps before the activity finishes.
								if(adapter != null && adapter.bitmapCache.size() > 0){
									ViewUtil.FreeBitmap(adapter.bitmapCache);
								}
								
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
								// The duplicate check runs only when the list already has entries.
								// On a repeat, the dialog is shown and nothing is added or
								// returned.
								if(productDefectList != null && productDefectList.size() > 0){
									boolean isRepeat = CommonUtil.compareCheckCollectDefectInfoList(productDefectList, p);
									if(isRepeat){
										CommonUtil.showRepeatDialog("产品缺陷信息重复，请重新输入", RecordProductDefectActivity.this);
										CommonUtil.setDefault(2, RecordProductDefectActivity.this.getApplicationContext());
										return;
									}
								}
								
								// New records go in at index 0, so the newest record comes first
								// in the returned list.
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

		// Like the collect button, except that outside modeltype -1 the defect number must also be
		// verified. Duplicates are tested with compareProductDefectInfoList, and no delete flag is
		// set.
		sendbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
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
								// The work number is attached only on this path; with nodeType 1
								// the record goes out without one.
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
}
