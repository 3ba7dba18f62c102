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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import java.util.Iterator;
import java.util.List;

/**
 * Screen for adding or editing one product defect entry: defect number, location, fine,
 * responsible procedure, work number, work type, duty persons and photos. The confirm, collect and
 * modify buttons return the whole productDefectList under "productBugList" with result code 101;
 * the add button keeps the screen open for the next entry.
 */
public class SemiCheckProductBugActivity extends Activity {
	private ProductDefectInfo defectInfo;
	
	private EditText bugno;// 缺陷编号
	private EditText bugname;// 缺陷名称
	private EditText bugloc;// 缺陷位置
	private String defectLocation;// 缺陷位置
	private Spinner defectfinespinner;// 缺陷扣罚
	private EditText worknoauto;
	private Spinner worktype;// 工种
	private Button addBtn;
	private String defectno;
	private DefectNo defectNo;
	
	private String workno;
	
	private String operationFlag;// 操作标志
	
	private ResponsibilityProcedure w;
	private DefectLocation dl;// 缺陷地点
	private WorkNo w1;
	private WorkType w2;
	
	private DefectFines defectFine;// 缺陷罚款
	// 确认
	private Button sendbtn;
	private WorkTypeSpinnerAdapter worktypeAdapter;
	private Spinner bugProcedure;// 责任工序
	
	private List<ProcedureJobs> procedureJobsList;
	
	private List<WorkType> worktypeList;
	
	// 返回按钮
	private ImageButton backbtn;
	// 返回
	private TextView back;
	// 是否废品的勾选框
	private ImageView bugProductCheck;
	// 修改按钮
	private Button modifyBtn;
	
	private Button checkCollectBtn;
	
	private boolean IsBugProduct;
	// 修改的缺陷在列表中的位置
	private int position;
	//判断工序是否被选中
	private boolean flag;
	private boolean worktypeflag;
	private boolean worknoflag;
	// 操作编辑图片的Adapter
	private ImageAdapter adapter;
	
	// 显示图片的gridview
	private ImageGridView gridView;
	
	// 保存图片路径的集合
	private List<ImagePath> imagepathList;
	
	private ImagePath imagepath;
	
	private File imageFile;
	
	private String userUpper;
	private Handler upperH;
	// 手动输入工号使小写转为大写
	Runnable UpperCase;
	
	private Runnable dutyWorkTypeRunnable;
	private Runnable bugnoRunnable;
	private Runnable bugLocationRunnable;
	private Runnable responsibilityWorkNoRunnable;
	private Runnable dutyPersonRunnable;
	private Runnable defectDutyPersonRunnable;
	
	private int modeltype;
	private int nodeType;
	private int ProcedureId;
	
	private int compareJobsId;
	//工种对应的ID
	private int jobsId;
	
	//模板工序的标志
	private int procedureflag;
	//模板工序关联的生产数据Id
	private int procedureProductionDataId;
	
	private Spinner defectDeductionSpinner;
	
	private List<ResponsibilityProcedure> dutyprocedurelist;
	private DutySpinnerAdapter dutySpinnerAdapter;
		
	private boolean worknovalid = false;// 责任工号是否验证
	private boolean dutyPersonValid = false;// 责任人是否验证
	private boolean defectFinesValid = false;// 缺陷扣罚是否验证
	private boolean procedurevalid = false;// 责任工序是否验证
	private boolean worktypevalid = false; // 工种是否验证
	private boolean defectlocationvalid = false;
	private boolean defectnovalid = false;// 缺陷号是否验证
	
	private HandlerThread thread;
	private Handler mHandler;
	
	private MultiChoicePopWindow mMultiChoicePopWindow;
	//是否属于特殊缺陷
	private boolean IsSpecialDefect;
	// 显示特殊缺陷的ImageView
	private ImageView specialDefectImg;
	
	// 选择人员
	private ImageView btnselectWorker;
	private TextView workername;
	
	private PhotoSelectDialog photodialog;
	
	
	private List<ProductDefectInfo> productDefectList;
	private List<DutyPerson> checkedDutyPersonList;
	private List<DutyPerson> dutyPersonList;
	
	public List<ProductDefectInfo> productBugLocalList;//保存产品缺陷信息
	
	// 设置监听事件
	private void AllListeners() {
		worknoauto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
					// Both flags are set right before use. Setting worktypeflag lets the next work
					// type selection load duty persons, even if no selection has happened yet.
					worknoflag=true;
					worktypeflag=true;
					if (worknoflag) {
						ProcessDialogUtils.showProcessDialog(SemiCheckProductBugActivity.this);
						workno = worknoauto.getText().toString(); // 获取工号文本框的内容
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
							// Each lookup starts a new HandlerThread at priority 5 and runs its
							// runnable on that thread's looper, off the UI thread. thread and
							// mHandler always point to the most recent lookup.
							thread = null;
							thread = new HandlerThread("dutyWorkTypeThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							mHandler.post(dutyWorkTypeRunnable);
						}
					}
				}
				return true;
			}
		});
		// 手动输入工号
		worknoauto.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each lowercase ASCII letter (97..122, 'a'..'z') posts UpperCase 300 ms later,
				// once per letter. For example, "ab1" posts it twice. upperH must be set before
				// the first keystroke.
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
				// A newline in the field is treated as submit, for input that ends with Enter. The
				// text is trimmed and newlines are removed before the lookup, so "A123\n" is
				// looked up as "A123".
				if (worknoauto.getText().toString().contains("\n")) {
					w = (ResponsibilityProcedure) bugProcedure
							.getSelectedItem();
					worknoflag=true;
					worktypeflag=true;
					if (worknoflag) {
						ProcessDialogUtils.showProcessDialog(SemiCheckProductBugActivity.this);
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
		modifyBtn.setOnClickListener(new  OnClickListener() {

			public void onClick(View arg0) {
				if(modeltype != -1 || modeltype != -3){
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
				// For modeltype 0 and -2 a real responsible procedure is required. Any procedure
				// with an id above 0 must also have been verified.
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
				// The work number is required, the work type spinner must have an item, and the
				// work number must have been verified.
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
				
				if (TextUtils.isEmpty(workername.getText().toString())) {
					CustomToast.showToast(getApplicationContext(), "责任人不能为空", 2000);
					return;
				}else {
					if (!dutyPersonValid) {
						CustomToast.showToast(getApplicationContext(),"请先验证责任人",2000);
						return;
					}
				}
				
				// A real fine must have been verified. The placeholder is rejected below, before
				// saving.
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
				 // Keeps the delete flag of the entry being edited. defectInfo must be set
				 // whenever this button is used.
				 p.setDeleteFlag(defectInfo.getDeleteFlag());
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
				 
				 if (bugProcedure.getSelectedItem() != null){
					 w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
					 p.setResponsibilityProcedure(w);
				 }
				 p.setWorkno(w1);
				 
				 // Drops the "add" tile (local path containing "add.jpg") so only real photos are
				 // stored with the entry.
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
				 System.gc();
				 System.runFinalization();
				 p.setDefectImgPath(imagepathList);
				 p.setWorkType(w2);
				 p.setDutyPersonList(checkedDutyPersonList);
				 p.setDefectflag(IsBugProduct);
				
				 // Replaces the edited entry in place. position must be a valid index in
				 // productDefectList.
				 productDefectList.set(position, p);
				 Bundle bundle = new Bundle();
				 bundle.putSerializable("productBugList", (Serializable) productDefectList);  
				 resultIntent.putExtras(bundle);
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
		gridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tile flagged "add" opens the photo chooser; any other tile is shown
				// enlarged. Request code 100 is a gallery pick and 101 is a camera capture.
				ImagePath imgPath=imagepathList.get(position);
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
						Intent i = new Intent(Intent.ACTION_PICK);
						i.setType("image/*");
						startActivityForResult(i, 100);
					}
					});

					photodialog.takephoto.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Intent openCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							String pPath = CommonUtil.getRootFilePath();
							String fileDir = pPath + "/fanjiajuPicture/";

							File file = new File(fileDir);
							// mkdir creates only the last directory, so the root path must already
							// exist.
							if(!file.exists())
							{
								file.mkdir();				//如果fanjiajuPicture文件夹不存在就先新建一个文件夹
							}
							String fileName = Constants.getRandomFilename()+".jpg";//把照片存到自己建立的fanjiajuPicture文件夹中

							// Kept in a field because with EXTRA_OUTPUT the camera writes the
							// picture to this file instead of returning it in the result data.
							imageFile = new File(fileDir, fileName);

							Uri imageUri = Uri.fromFile(imageFile);
							
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									imageUri);
							startActivityForResult(openCameraIntent, 101);
					 }
					});
				}else {
					String imagepath = imagepathList.get(position).getLocalPath();
					ViewUtil.EnlargeImage(imagepath, position, null, SemiCheckProductBugActivity.this);
				}
			}
		});
		bugno.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the defect number field always starts the lookup, even when the field is
				// empty.
				if (!hasFocus) {
					ProcessDialogUtils.showProcessDialog(SemiCheckProductBugActivity.this);
					defectno = bugno.getText().toString();
					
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

			public void afterTextChanged(Editable s) {
				// Same newline-as-submit rule for the defect number. Here newlines are removed but
				// the text is not trimmed.
				if (bugno.getText().toString().contains("\n")) {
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
				// The location is looked up only on the Go action and only when the field is
				// non-empty. Returning false leaves the editor's default handling of the action in
				// place.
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
				return false;
			}
		});
		
		//控制是否是特殊缺陷
		specialDefectImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the special defect mark. It is stored only on entries that get a
				// deduction, which happens only in template modes.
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
				
				// At most one entry per product may be marked as scrap. Turning the mark on is
				// refused if any listed entry already has it: productDefectList is checked in
				// "add" mode and productBugLocalList in "modify" mode. Turning it off is always
				// allowed. For any other operationFlag the click does nothing, and operationFlag
				// must not be null.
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
				showMultiChoiceWindow();
			}
		});
		
		// 选择缺陷扣罚
		defectfinespinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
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
				if (arg0 != null) {
					// A Spinner reports its initial selection once it is laid out. flag is false
					// for that first callback, so it only records w and procedureflag below; only
					// later, user-driven selections show the progress dialog and start the work
					// number lookup.
					if (flag) {
						w = (ResponsibilityProcedure) (arg0
								.getItemAtPosition(arg2));
						ProcessDialogUtils.showProcessDialog(SemiCheckProductBugActivity.this);
						// Non-template modes: the work number field is disabled because it is
						// filled from the procedure. Choosing the placeholder procedure clears the
						// work number, duty person name, work type list and duty person list.
						if (modeltype != -1 && modeltype != -3) {// 非模板
							worknoauto.setEnabled(false);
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
								procedureflag = 2;
								procedureProductionDataId = w
										.getProductionDataId();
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
						}else if (w.getDutyProcedureName().equals("请选择责任工序")) {// 模板选择了责任工序下的请选择责任工序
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
							// Template with a real procedure: the work number again comes from the
							// procedure lookup, so typing is disabled.
							worknoauto.setEnabled(false);

							procedureflag = 2;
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
					// Runs on every callback, including the first. In template modes (-1, -3),
					// procedureflag is 1 when the placeholder "请选择责任工序" is selected and 2 for a
					// real procedure. Outside template modes it is always 2. The work type
					// listener uses this value to choose which duty person lookup to run.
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
					// worktypeflag skips the spinner's initial automatic selection in the same
					// way. After that, procedureflag 1 loads duty persons through
					// defectDutyPersonRunnable and 2 through dutyPersonRunnable. Any other value,
					// or a modeltype outside -1, 0, -2 and -3, loads nothing.
					if (worktypeflag) {
						ProcessDialogUtils.showProcessDialog(SemiCheckProductBugActivity.this);
						w2 = (WorkType) (arg0.getItemAtPosition(arg2));
						jobsId = w2.getJobsID();
						//选择工种时加载责任人
						if (modeltype == -1 || modeltype == 0 || modeltype == -2 || modeltype == -3) {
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
					worktypeflag = true;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 添加按钮
		addBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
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
				
				ProductDefectInfo p = new ProductDefectInfo();
				// nodeType 1 skips every responsibility check. Procedure, work number, work type
				// and duty persons may then all be empty.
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
				// Focus returns to the defect number so the next entry can be entered right away.
				bugno.setFocusable(true);
				bugno.requestFocus();
				if (defectfinespinner.getSelectedItem() != null) {
					defectFine = (DefectFines) defectfinespinner.getSelectedItem();
					if (defectFine.getDefectFinesName().equals("请选择缺陷扣罚")) {
						// On add, the placeholder fine is stored as null. The other buttons reject
						// it instead.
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
				for (Iterator<ImagePath> iterator = imagepathList.iterator(); iterator.hasNext();) {
					ImagePath s = iterator.next();
					if(s.getLocalPath().contains("add.jpg"))
					{
						iterator.remove();
					}
				}
				p.setDefectImgPath(imagepathList);
				
				// New entries go to the front of the list. The form is then reset for the next
				// entry.
				productDefectList.add(0,p);
				bugno.setText("");
				bugname.setText("");
				bugloc.setText("");
				worknoauto.setText("");
				// A new list replaces the old one instead of clearing it, so the list already
				// passed to p keeps its photos.
				imagepathList=null;
				imagepathList=new ArrayList<ImagePath>();
				copyToSD(SemiCheckProductBugActivity.this);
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
				IsBugProduct=false;
				// The add button stays disabled here after each added entry.
				addBtn.setEnabled(false);
				bugProductCheck.setBackgroundResource(R.drawable.check);

			}
		});
		checkCollectBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();  
				 ProductDefectInfo p = new ProductDefectInfo();
				 // Entries created by this button are marked "local".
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
				 p.setWorkno(w1);
				 for (Iterator<ImagePath> iterator = imagepathList.iterator(); iterator.hasNext();) {
					 ImagePath s = iterator.next();
					 if(s.getLocalPath().contains("add.jpg"))
					 {
						 iterator.remove();
					 }
				 }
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
				 
				 // Frees the cached bitmaps before the screen closes. The gc calls are only a hint
				 // to reclaim them.
				 if (adapter != null && adapter.bitmapCache.size() > 0) {
					 ViewUtil.FreeBitmap(adapter.bitmapCache);
				 }
				 System.gc();
				 System.runFinalization();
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
				 
				// The duplicate check runs only when the list has entries. On a duplicate, a
				// dialog is shown, setDefault(2, ...) is called, and the screen stays open. This
				// button uses compareCheckCollectDefectInfoList; confirm uses
				// compareProductDefectInfoList.
				if (productDefectList != null && productDefectList.size() > 0) {
					boolean isRepeat = CommonUtil.compareCheckCollectDefectInfoList(productDefectList, p);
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
		sendbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// The defect number, name and location must be filled in, and both the location
				// and the defect number must have been verified. Modify does not require the
				// defect number to be verified.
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
				// The defect deduction applies only in template modes. A real deduction must be
				// selected whenever the spinner has an item.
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
	        		// The work number is attached only when responsibility data is required
	        		// (nodeType not 1).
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
				if (adapter != null && adapter.bitmapCache.size() > 0) {
					 ViewUtil.FreeBitmap(adapter.bitmapCache);
				 }
				 System.gc();
				 System.runFinalization();
				 p.setDefectImgPath(imagepathList);
				 p.setWorkType(w2);
				 p.setDutyPersonList(checkedDutyPersonList);
				 p.setDefectflag(IsBugProduct);
				 // Marks the entry as newly added, for the caller's handling of the returned list.
				 p.setEditFlag("add");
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

}
