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
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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

public class ProductBugActivity extends Activity {
	
	private PhotoSelectDialog photodialog;
	private EditText bugno;
	private EditText bugname;
	private EditText bugloc;
	private Button addBtn;
	private Button sendbtn;
	private Spinner defectfinespinner;
	private DutySpinnerAdapter dutySpinnerAdapter;
	private WorkTypeSpinnerAdapter worktypeAdapter;
	private Spinner defectDeductionSpinner;
	private Spinner bugProcedure;
	private EditText worknoauto;
	private Spinner worktype;
	private TextView workername;
	private TextView back;
	private ImageView bugProductCheck;
	private ImageButton backbtn;
	private ImageView btnselectWorker;
	private DefectFines defectFine;
	private ProductDefectInfo defectInfo;
	private Button checkCollectBtn;
	private ImageView specialDefectImg;
	public List<ProductDefectInfo> productBugLocalList;
	/**
	 * 节点类型
	 */
	private int nodeType;
	private String operationFlag;
	private int modeltype;
	private List<ImagePath> imagepathList;
	private ImagePath imagepath;
	private List<ProductDefectInfo> productDefectList ;
	private int position;
	private File imageFile;
	private String defectno;
	private boolean defectnovalid;
	private boolean IsBugProduct;
	private String defectLocation;
	private boolean defectlocationvalid;
	private DefectLocation dl;
	private String workno;
	private ResponsibilityProcedure w;
	private WorkNo w1; 
	private WorkType w2;
	private int procedureProductionDataId;
	private List<ProcedureJobs>  procedureJobsList;
	private DefectNo defectNo;
	private Handler mHandler;
	private HandlerThread thread;
	private List<DutyPerson> dutyPersonList;
	private boolean dutyPersonValid;
	private ImageGridView gridView;
	private ImageAdapter adapter;
	private int procedureflag;
	private int ProcedureId;
	private boolean procedurevalid;
	private int jobsId;
	private Button modifyBtn;
	private int compareJobsId;
	private List<WorkType> worktypeList;
	private MultiChoicePopWindow mMultiChoicePopWindow;
	private List<DutyPerson> checkedDutyPersonList;
	private boolean worktypevalid;
	private boolean worknovalid;
	private List<ResponsibilityProcedure> dutyprocedurelist;
	private boolean IsSpecialDefect;
	private String userUpper;
	private boolean defectFinesValid;
	private boolean flag;
	private boolean worknoflag;
	private boolean worktypeflag;
	private Handler upperH;
	Runnable UpperCase;
	private Runnable dutyWorkTypeRunnable;
	private Runnable bugnoRunnable;
	private Runnable bugLocationRunnable;
	private Runnable responsibilityWorkNoRunnable;
	private Runnable dutyPersonRunnable;
	private Runnable defectDutyPersonRunnable;
	
	
	private void AllListeners(){
		
		//工号调用接口
		worknoauto.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if(actionId == EditorInfo.IME_ACTION_GO){
					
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
							 // Each lookup starts a new HandlerThread at priority 5, and thread
							 // and mHandler are replaced by the newest one. The progress dialog is
							 // left open here.
							 thread = null;
							 thread = new HandlerThread("dutyWorkTypeThread",5);
							 thread.start();
							 mHandler = new Handler(thread.getLooper());
							 mHandler.post(dutyWorkTypeRunnable);
						 }
					 }
				}
				// Returns true for every action id, so the editor action is always consumed.
				return true;
			}
		});
		
		//键盘的监听
		worknoauto.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				userUpper = worknoauto.getText().toString();
				for(int i=0;i<userUpper.length();i++){
					// Fires for each lowercase ASCII letter (codes 97 to 122), so "ab1" posts
					// UpperCase twice with a 300 ms delay each.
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
				
				// A newline in the text starts the same lookup as the GO key.
				if (worknoauto.getText().toString().contains("\n")) {
					
					w = (ResponsibilityProcedure) bugProcedure.getSelectedItem();
			        worknoflag = true;
			        worktypeflag = true;
			        
					 if (worknoflag) {
							ProcessDialogUtils.showProcessDialog(ProductBugActivity.this);
						 // trim() removes a trailing newline and replaceAll removes any others, so
						 // "A123\n" becomes "A123".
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
				if (modeltype != -1 || modeltype != -3) {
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
				
				if(bugProcedure.getSelectedItem()!=null){
					ResponsibilityProcedure rp=(ResponsibilityProcedure) bugProcedure.getSelectedItem();
					if ((modeltype==0 || modeltype==-2)) {
						if (rp.getDutyProcedureName().equals("请选择责任工序")) {
							CustomToast.showToast(getApplicationContext(), "责任工序不能为空", 2000);
							return;
						}
					}
					// A procedure with a positive id must be validated first. An id of 0 or below
					// skips this check.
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
				if (defectfinespinner.getSelectedItem()!=null) {
					DefectFines df=(DefectFines) defectfinespinner.getSelectedItem();
					// This check lets the fines placeholder through, but it is rejected further
					// down before the result is built.
					if (!df.getDefectFinesName().equals("请选择缺陷扣罚") && !defectFinesValid) {
						CustomToast.showToast(getApplicationContext(), "请先验证缺陷扣罚", 2000);
						return;
					}
				}
				Intent resultIntent = new Intent();
				ProductDefectInfo p = new ProductDefectInfo();
				// Modify keeps the delete flag of the entry being edited.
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
				System.gc();
				System.runFinalization();
				
				p.setDefectImgPath(imagepathList);
				p.setWorkType(w2);
				p.setDutyPersonList(checkedDutyPersonList);
				p.setDefectflag(IsBugProduct);
				// Modify replaces the entry at the index it was opened with, and the list size
				// stays the same.
				productDefectList.set(position, p);
				Bundle bundle = new Bundle();
				bundle.putSerializable("productBugList",(Serializable)productDefectList);
				resultIntent.putExtras(bundle);
				// All three save paths return result code 101 with the whole list under
				// "productBugList".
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
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// An item flagged "add" opens the photo source dialog. Any other item opens an
				// enlarged view of its local file.
				ImagePath imgPath = imagepathList.get(position);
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
							Intent i = new Intent(Intent.ACTION_PICK);
							i.setType("image/*");
							// Request code 100 picks an image from the gallery.
							startActivityForResult(i, 100);
						}
					});
					photodialog.takephoto.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent openCameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            String pPath = CommonUtil.getRootFilePath();
                            String fileDir = pPath + "/fanjiajuPicture/";
                            File file = new File(fileDir);
                            if (!file.exists()) {
                                // mkdir creates only the last folder level, so the root path must
                                // already exist.
                                file.mkdir();
                            }
                            String fileName = Constants.getRandomFilename() + ".jpg";
                            // The camera writes to EXTRA_OUTPUT, so imageFile is kept in a field
                            // for the result handling of request 101.
                            imageFile = new File(fileDir, fileName);
                            Uri imageUri = Uri.fromFile(imageFile);
                            // 指定照片保存路径
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(openCameraIntent, 101);
						}
					});
				} else {
					String imagepath = imagepathList.get(position).getLocalPath();
					ViewUtil.EnlargeImage(imagepath, position, null,ProductBugActivity.this);
				}
			}
		});
		bugno.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the field validates the defect number on a background thread.
				if (!hasFocus) {
					ProcessDialogUtils.showProcessDialog(ProductBugActivity.this);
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
			public void onTextChanged(CharSequence charSequence, int i, int i2,int i3) {
				}
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,int i2, int i3) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				if (bugno.getText().toString().contains("\n")) {
					// Here the newline is removed but the text is not trimmed, so spaces stay in
					// defectno.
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
				// Returns false so the editor still runs its default handling after the lookup is
				// posted.
				return false;
			}
			
		});
		
		specialDefectImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
				// At most one entry in the list may carry the defect flag. Add mode checks
				// productDefectList, modify mode checks productBugLocalList, and clearing the flag
				// is always allowed.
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
				showMultiChoiceWindow();
			}
		});
		
		defectfinespinner.setOnItemSelectedListener(new OnItemSelectedListener() {

		      @Override
		      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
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
						// flag is false until one selection has been handled, so the first
						// callback sends no request.
						if (flag) {
							w = (ResponsibilityProcedure) arg0.getItemAtPosition(arg2);
							ProcessDialogUtils.showProcessDialog(ProductBugActivity.this);
							// Under modeltype -1 or -3, the placeholder item lets the work number
							// be typed by hand (procedureflag 1) and clears the dependent work
							// number, name, work types and duty persons. A real procedure disables
							// manual entry and fetches the work number.
							if (modeltype==-1||modeltype==-3) {
								if (w.getDutyProcedureName().equals("请选择责任工序")) {
									procedureflag = 1;
									ProcessDialogUtils.closeProgressDilog();
									worknoauto.setEnabled(true);
									worknoauto.setText("");
									workername.setText("");
									if (worktypeList != null) {
										if (worktypeList.size() > 0) {
											// The lists are cleared in place so the adapters that
											// hold them can refresh with notifyDataSetChanged.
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
									worknoauto.setEnabled(false);
									procedureflag = 2;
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
								// Under other modeltype values the work number can never be typed
								// by hand.
								worknoauto.setEnabled(false);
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
									// Only this branch copies the production data id and procedure
									// id from the selected item before the jobs id is looked up.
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
						// Runs on every selection, including the first callback when flag is still
						// false, so procedureflag always matches the selected item: 1 for the
						// placeholder under modeltype -1 or -3, otherwise 2.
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
						// The first selection callback only records procedureflag; lookups start
						// from the second selection onward.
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
						// worktypeflag is false until the first callback has run, so that callback
						// sends no request. It is also set to true before a work-number lookup
						// starts.
						if (worktypeflag) {
							ProcessDialogUtils.showProcessDialog(ProductBugActivity.this);
							w2 = (WorkType) arg0.getItemAtPosition(arg2);
							jobsId = w2.getJobsID();
							if (modeltype==-1 ||modeltype==0 ||modeltype==-2 ||modeltype==-3) {
								// procedureflag 1 loads duty persons through
								// defectDutyPersonRunnable and procedureflag 2 through
								// dutyPersonRunnable. Any other value posts nothing.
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
						// From here on, every work-type selection sends a duty-person request.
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
					// nodeType 1 skips every responsibility check (procedure, work number, work
					// type and person).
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
					// Focus goes back to the defect-number field for the next entry. Leaving that
					// field later triggers its validation.
					bugno.setFocusable(true);
					bugno.requestFocus();
					if (defectfinespinner.getSelectedItem()!=null) {
						defectFine = (DefectFines) defectfinespinner.getSelectedItem();
						// In the add path, the fines placeholder is stored as null rather than
						// rejected.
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
					// New entries go to index 0, so the list is newest first.
					productDefectList.add(0, p);
					bugno.setText("");
					bugname.setText("");
					bugloc.setText("");
					worknoauto.setText("");
					// A new list is created because the old one now belongs to p. Reusing it would
					// change the saved defect's images.
					imagepathList = null;
					imagepathList = new ArrayList<ImagePath>();
					copyToSD(ProductBugActivity.this);
					if (bugProcedure.getSelectedItem()!=null) {
						// The shared lists are cleared in place so the spinners show empty for the
						// next entry.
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
					IsBugProduct = false;
					addBtn.setEnabled(false);
					bugProductCheck.setBackgroundResource(R.drawable.check);
				}
			}
		});
		
		checkCollectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent resultIntent = new Intent();
				ProductDefectInfo p = new ProductDefectInfo();
				// Entries saved through this button are marked with delete flag "local".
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
				Iterator<ImagePath> it = imagepathList.iterator();
				while (it.hasNext()) {
					if (it.next().getLocalPath().contains("add.jpg")) {
						it.remove();
					}
				}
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
				// Cached bitmaps are freed before the activity finishes.
				if (adapter!=null) {
					if (adapter.bitmapCache.size()>0) {
						ViewUtil.FreeBitmap(adapter.bitmapCache);
					}
				}
				System.gc();
				System.runFinalization();
				// The deduction is read under modeltype -1 or -3. Modify reads it only under -1.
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
				// A repeated entry shows a dialog and keeps the activity open. The list is not
				// changed.
				if (productDefectList!=null) {
					if (productDefectList.size()>0) {
						boolean isRepeat = CommonUtil.compareCheckCollectDefectInfoList(productDefectList, p);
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
		
		sendbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Defect-number validation is enforced only in this path. Modify and check-collect
				// do not test defectnovalid.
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
					// The work number is set only when nodeType is not 1. The other paths always
					// set it.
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
				// Entries from this button carry edit flag "add". The repeat check here uses
				// compareProductDefectInfoList, not the check-collect comparison.
				p.setEditFlag("add");
				if (productDefectList!=null) {
					if (productDefectList.size()>0) {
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

}
