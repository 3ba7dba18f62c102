/*
 * Registers a semi-finished product check. A barcode scanned into the field (ending in a newline,
 * or confirmed with the Go action) locks the field and starts BarcodeRunnable on a fresh
 * HandlerThread. That runnable chains blocking JSON POSTs, fills productionInfo, editRight,
 * editFlag and four option lists, then posts to handler, which binds the spinners and restores a
 * saved record's choices. Defects live in the static RecordSemiCheckBugActivity.productBugList,
 * which is shared with the editor started for request 100. Save checks the chosen status's rules
 * and runs SaveRunnable, whose reply returns to handler case 2. Worker failures go to
 * exceptionHandler, and each reply path quits the worker's looper.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.R;
import com.braritra.adapter.BugLocationSpinnerAdapter;
import com.braritra.adapter.BugNoSpinnerAdapter;
import com.braritra.adapter.SemiCheckAdapter;
import com.braritra.adapter.SemiCheckAdapter.onRightItemClickListener;
import com.braritra.adapter.SemiCheckReworkProcedureSpinnerAdapter;
import com.braritra.adapter.SemiCheckStatusAdapter;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.model.SemiCheckDefectInfo;
import com.braritra.model.SemiCheckStatus;
import com.braritra.model.WorkNo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields (productionInfo, editRight, editFlag, w1, loadedBugList and the option lists) are
 * written on a worker thread and read on the main thread after a message arrives. So each runnable
 * finishes writing them before it sends its message.
 */
public class SemiCheckRegisterActivity extends Activity {
	
	private Spinner semiCheckStatusSpinner;
	private Spinner reworkProcedureSpinner;
	private Spinner bugnoSpinner;
	private Spinner bugLocationSpinner;
	private EditText barcodeEdt;
	private EditText reworkWorkNoEdt;
	
	private Button recordBugBtn;
	private Button saveBtn;
	
	private TextView worknoTxtView;
	private TextView back;
	private TextView titleTxtView;
	private TextView productCodeTxtView;
	private TextView refireFlagTxtView;
	private TextView dryRepairFlagTxtView;
	private TextView logoNameTxtView;
	private TextView groutingCodeTxtView;
	private TextView mouldCodeTxtView;
	private TextView groutingNumTxtView;
	private TextView groutingDateTxtView;

	private SwipeListView lstView;
	private SemiCheckAdapter adapter;

	private Handler mHandler;
	private HandlerThread thread;
	
	private List<SemiCheckDefectInfo> defectInfoList;
	private ProductionInfo productionInfo;
	
	private DefectNo defectNo;
	private List<DefectNo> defectnolist;
	private BugNoSpinnerAdapter bugnoSpinnerAdpater;
	private DefectLocation location;
	private List<DefectLocation> defectLocationList;
	private BugLocationSpinnerAdapter bugLocSpinnerAdapter;
	private ReworkProcedureInfo reworkProcedureInfo;
	private List<ReworkProcedureInfo> reworkProcedureList;
	private SemiCheckReworkProcedureSpinnerAdapter reworkProcedureAdapter;
	/**
	 * Rework worker sent with a save. It is set from a chosen rework procedure's user, from a
	 * confirmed worker number, or from a loaded record. It is cleared whenever the status becomes
	 * 合格 or 不合格 or the worker field is emptied, and SaveRunnable adds ReworkUserID/ReworkUserCode
	 * only while it is non-null.
	 */
	private WorkNo w1;
	private List<SemiCheckStatus> semiCheckStatusList;
	private SemiCheckStatusAdapter semiCheckStatusAdapter;
	
	private SharedPreferences preferences;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String accountCode;
	private String semicheckRegister_userCode;
	private String password;
	private String sessionkey;
	/**
	 * True only for a barcode with no saved record. While set, each selection automatically opens
	 * the next dropdown (status, then rework procedure, then defect number). The rework procedure
	 * listener clears it, so this guided chain runs once per scan.
	 */
	private boolean autoClickFlag;
	
	private String bugno;
	private boolean defectnovalid;
	private boolean defectlocationvalid;
	
	private String semicheckRegister_userId;
	/**
	 * Holds "new" or "update" once BarcodeRunnable has classified the scanned barcode. The spinner
	 * listeners, handler case 0 and SaveRunnable all branch on it with equals, so it must be set
	 * before any of them runs.
	 */
	private String editFlag;
	private String userId;
	private String userCode;
	private String userUpper;
	private String barcodeUpper;
	/**
	 * Raw Result of GetSemiCheckStatusFuntion, parsed with Integer.parseInt wherever it is used. A
	 * value of 0 blocks opening or deleting defects marked "remote". In update mode it also hides
	 * the statuses listed before the saved one.
	 */
	private String editRight;
	/**
	 * Name of the last status picked by the user. The rework procedure listener reads it to decide
	 * whether the worker field should reopen for manual entry.
	 */
	private String statusName;
	
	private WebClient client;
	
	/**
	 * True only after GetUserCode confirmed the typed worker number or a rework procedure supplied
	 * its user. Any edit of the worker field resets it. Saving with status 返工 refuses to proceed
	 * while it is false.
	 */
	private boolean reworkWorkNoValid;
	
	/**
	 * Swallows the first selection callback of the rework procedure spinner, which a Spinner fires
	 * when it gets its adapter, so binding does not count as a user choice. It is reset to false
	 * on each scan and after a save reply.
	 */
	private boolean flag=false;
	/**
	 * Same first-callback guard for the status spinner; reset on a save reply so the next binding
	 * is skipped again.
	 */
	private boolean semicheckStatusFlag=false;
	/**
	 * Set by BarcodeRunnable when BarcodeAllowCancel rejects the saved record's age. While true,
	 * list item clicks and swipe deletes do nothing. A new scan clears it.
	 */
	private boolean overdueFlag=false;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_semi_check_register);
		// The launching intent must carry extras; its "title" string becomes the header text.
		Bundle b=this.getIntent().getExtras();
		String title=b.getString("title");
		// Server host, port, account and session values come from the "user" preferences, falling
		// back to empty strings. Every request URL and body is built from them.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		semicheckRegister_userCode = preferences.getString("UserCode", "");
		semicheckRegister_userId = preferences.getString("UserID", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		
		initView();
		titleTxtView.setText(title);
		worknoTxtView.setText(semicheckRegister_userCode);
		// The defect list is static and outlives this screen, so it is emptied here to keep an
		// earlier session's defects from being shown or saved.
		RecordSemiCheckBugActivity.productBugList.clear();
		AllListeners();
	}

	private void initView() {
		titleTxtView=(TextView) findViewById(R.id.title);
		back=(TextView) findViewById(R.id.back);
		worknoTxtView=(TextView) findViewById(R.id.user_code);
		barcodeEdt=(EditText) findViewById(R.id.barcode);
		// Sets only the keyboard type; it does not stop other characters from being entered, such
		// as a scanner's letters.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		reworkProcedureSpinner=(Spinner) findViewById(R.id.reworkProcedure);
		reworkWorkNoEdt=(EditText) findViewById(R.id.reworkworknoEdt);
		productCodeTxtView=(TextView) findViewById(R.id.check_product_code);
		logoNameTxtView=(TextView) findViewById(R.id.trademarkName);
		refireFlagTxtView=(TextView) findViewById(R.id.refinetxt);
		dryRepairFlagTxtView=(TextView) findViewById(R.id.repairtxt);
		semiCheckStatusSpinner=(Spinner) findViewById(R.id.semicheckStatus);
		bugnoSpinner=(Spinner) findViewById(R.id.bugnoSpinner);
		recordBugBtn=(Button) findViewById(R.id.check_record_bug);
		saveBtn=(Button) findViewById(R.id.check_save);
		lstView=(SwipeListView) findViewById(R.id.listview);
		groutingCodeTxtView=(TextView) findViewById(R.id.grouting_code);
		mouldCodeTxtView=(TextView) findViewById(R.id.mould_code);
		groutingNumTxtView=(TextView) findViewById(R.id.grouting_num);
		groutingDateTxtView=(TextView) findViewById(R.id.grouting_date);
		bugLocationSpinner=(Spinner) findViewById(R.id.bugLocSpinner);
	}

	@SuppressLint("HandlerLeak")
	private void AllListeners() {
		// Opens the defect editor in "modify" mode for the tapped entry. The position lets the
		// editor find the entry in the shared list, and the result comes back through
		// onActivityResult with request code 100.
		lstView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (parent != null) {
					if(!overdueFlag)
					{
						SemiCheckDefectInfo pf = RecordSemiCheckBugActivity.productBugList.get(position);
						String deleteFlag=pf.getDeleteFlag();
						// editRight is set by the barcode lookup, and the list only has rows after
						// a lookup, so it is parsed here without a null check.
						int right=Integer.parseInt(editRight);
						// Defects loaded from a saved record are marked "remote". Without edit
						// right (0), tapping them is ignored; entries added on this screen stay
						// editable.
						if(right==0&&deleteFlag.equals("remote"))
						{
						
						}
						else{
					    Intent intent = new Intent(SemiCheckRegisterActivity.this,
					    		RecordSemiCheckBugActivity.class);
						Bundle b = new Bundle();
						String code=barcodeEdt.getText().toString();
						
						// A hardware scanner ends the code with a newline, which is stripped
						// before the barcode is passed on.
						if(code.contains("\n"))
						{
							code=code.trim().replaceAll("\\n", "");
						}					
						b.putInt("position",position);
						b.putString("barcode",code );
						b.putSerializable("defectNo", pf.getDefectNo());
						b.putSerializable("defectLocation", pf.getDefectLocation());
						b.putString("operationFlag","modify");
						intent.putExtras(b);
						startActivityForResult(intent,100);
						}
					}
				}
			}			
		});
		// Checks the rules for the chosen status before anything is sent. 合格 needs no rework
		// procedure, no worker number and no defects. 返工 needs a confirmed worker number and at
		// least one defect. 不合格 needs no procedure and no worker but at least one defect. Any
		// other status name goes straight to saving.
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String barcode=barcodeEdt.getText().toString();
				
				if(barcode.contains("\n"))
				{
					barcode=barcode.trim().replaceAll("\\n", "");
				}
				if(TextUtils.isEmpty(barcode))
				{
					CustomToast.showToast(getApplicationContext(), "产品条码不能为空", 2000);
				}
		
				else
				{
					// A selection is null once a new scan has emptied the status list, so the save
					// is refused until new options arrive.
					SemiCheckStatus sd=(SemiCheckStatus) semiCheckStatusSpinner.getSelectedItem();
					ReworkProcedureInfo procedure=(ReworkProcedureInfo) reworkProcedureSpinner.getSelectedItem();
					if(sd==null){
						CustomToast.showToast(getApplicationContext(), "半检状态不能为空", 2000);
					}
					else{
						String semiCheckStatusName=sd.getSemiCheckTypeName();
						// The placeholder inserted as the first option by the lookup is treated as
						// no choice.
						if(semiCheckStatusName.equals("请选择半检状态"))
						{
							
							CustomToast.showToast(getApplicationContext(), "请选择半检状态", 2000);
						}
						else{
							if(semiCheckStatusName.equals("合格"))
							{
								
								String reworkWorkNo = reworkWorkNoEdt.getText().toString();
								// The placeholder procedure counts as empty; only a real procedure
								// is rejected here.
								if(procedure!=null&&!procedure.getReworkProcedureName().equals("请选择返工工序"))
								{
									CustomToast.showToast(getApplicationContext(), "返工工序必须为空", 2000);
									return;
								}
								if(!TextUtils.isEmpty(reworkWorkNo))
								{
									CustomToast.showToast(getApplicationContext(), "返工工号必须为空", 2000);
									// Clearing w1 stops a leftover worker from being sent if the
									// user empties the field and saves again.
									w1=null;
									return;
								}
								if(RecordSemiCheckBugActivity.productBugList!=null&&RecordSemiCheckBugActivity.productBugList.size()>0)
								{
									CustomToast.showToast(getApplicationContext(), "缺陷记录必须为空", 2000);
									return;
								}
							}
							else if(semiCheckStatusName.equals("返工"))
							{								
								String reworkWorkNo = reworkWorkNoEdt.getText().toString();
								if(TextUtils.isEmpty(reworkWorkNo))
								{
									CustomToast.showToast(getApplicationContext(), "返工工号不能为空", 2000);
									return;
								}
								// Typing a worker number is not enough; the Go action must have
								// run ReworkWorkNoRunnable, or a procedure must have supplied the
								// worker.
								if(!reworkWorkNoValid)
								{
									CustomToast.showToast(getApplicationContext(), "请按回车键验证返工工号", 2000);
									return;
								}
								
								if(RecordSemiCheckBugActivity.productBugList==null||RecordSemiCheckBugActivity.productBugList.size()==0)
								{
									CustomToast.showToast(getApplicationContext(), "缺陷记录不能为空", 2000);
									return;
								}								
							}
							else if(semiCheckStatusName.equals("不合格"))
							{
								
								if(procedure!=null&&!procedure.getReworkProcedureName().equals("请选择返工工序"))
								{
									CustomToast.showToast(getApplicationContext(), "返工工序必须为空", 2000);
									return;
								}
								String reworkWorkNo = reworkWorkNoEdt.getText().toString();							
								if(!TextUtils.isEmpty(reworkWorkNo))
								{
									CustomToast.showToast(getApplicationContext(), "返工工号必须为空", 2000);
									w1=null;
									return;
								}
								if(RecordSemiCheckBugActivity.productBugList==null||RecordSemiCheckBugActivity.productBugList.size()==0)
								{
									CustomToast.showToast(getApplicationContext(), "缺陷记录不能为空", 2000);
									return;
								}
							}
							 
							ProcessDialogUtils.showProcessDialog(SemiCheckRegisterActivity.this);
							String semiCheckTypeId=sd.getSemiCheckTypeId();
							// Disabled until handler case 2 or exceptionHandler re-enables it, so
							// a second tap cannot start a parallel save.
							saveBtn.setEnabled(false);
							thread = null;
							// Each request gets a new worker thread; its looper is quit by
							// whichever handler receives the reply.
							thread = new HandlerThread("saveThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							// The selections and barcode are captured now, so later changes to the
							// spinners during the request do not alter what is saved.
							SaveRunnable saveRunnable = new SaveRunnable(semiCheckTypeId,procedure,barcode);
							mHandler.post(saveRunnable);						
						}
					}
				}
			}
		});
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Emptying the shared list on exit keeps these defects from appearing the next
				// time the screen or editor opens.
				if(RecordSemiCheckBugActivity.productBugList!=null&&RecordSemiCheckBugActivity.productBugList.size()>0)
				{
					RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
				}
				finish();
			}
		});		
		recordBugBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// productionInfo is only created by a barcode lookup, so defects can only be
				// recorded after a scan.
				if(productionInfo==null)
				{
					Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
				}
				else{
					// The rework procedure may be the placeholder; it only has to exist, which
					// means the option lists have been loaded.
					ReworkProcedureInfo procedure=(ReworkProcedureInfo) reworkProcedureSpinner.getSelectedItem();
					if(procedure==null)
					{
						Toast.makeText(getApplicationContext(), "返工工序不能为空", Toast.LENGTH_SHORT).show();
					}
					else{
						SemiCheckStatus sd=(SemiCheckStatus) semiCheckStatusSpinner.getSelectedItem();
						
						if(sd==null)
						{
							Toast.makeText(getApplicationContext(), "半检状态不能为空", Toast.LENGTH_SHORT).show();
							
						}					
						else{
							DefectNo dNo=(DefectNo) bugnoSpinner.getSelectedItem();
							if(dNo==null)
							{
								Toast.makeText(getApplicationContext(), "缺陷号不能为空", Toast.LENGTH_SHORT).show();
							}
							else{
								// Both the defect number and the defect position must be real
								// choices, not their placeholder first entries.
								if(dNo.getDefectName().equals("请选择缺陷号"))
								{
									Toast.makeText(getApplicationContext(), "缺陷号不能为空", Toast.LENGTH_SHORT).show();
								}
								else{
									DefectLocation dp=(DefectLocation) bugLocationSpinner.getSelectedItem();
									if(dp==null)
									{
										Toast.makeText(getApplicationContext(), "缺陷位置不能为空", Toast.LENGTH_SHORT).show();
									}
									else{
										if(dp.getDefectPositionName().equals("请选择缺陷位置"))
										{
											Toast.makeText(getApplicationContext(), "缺陷位置不能为空", Toast.LENGTH_SHORT).show();
										}
										else{
											String barcode=barcodeEdt.getText().toString();
											
											if(barcode.contains("\n"))
											{
												barcode=barcode.trim().replaceAll("\\n", "");
											}						
											Intent intent = new Intent();
											intent.setClass(SemiCheckRegisterActivity.this,RecordSemiCheckBugActivity.class);
											Bundle b = new Bundle();
											b.putString("barcode",barcode);
											b.putSerializable("defectNo", dNo);
											b.putSerializable("defectLocation", dp);
											b.putSerializable("semiCheckStatus", sd);
											b.putSerializable("reworkProcedureInfo", procedure);
											// The chosen defect, position, status and procedure
											// are handed to the editor as a new entry. The result
											// returns through onActivityResult with request code
											// 100.
											b.putString("operationFlag", "new");
											intent.putExtras(b);
											startActivityForResult(intent, 100);
										}
									}
								}
							}
						}		
					}
				}
			}
		});
		
		reworkWorkNoEdt.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable arg0) {
				// Any edit, including the automatic uppercasing and a programmatic clear,
				// invalidates an earlier confirmation of the worker number.
				reworkWorkNoValid = false;
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
	
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				userUpper = reworkWorkNoEdt.getText().toString();
				for(int i=0;i<userUpper.length();i++)
				{
					// Codes 97 to 122 are the ASCII letters a to z. A rewrite is posted once per
					// lowercase letter, so "ab1" schedules two runs that both write "AB1". Once
					// the text is uppercase, the rewrite's own change schedules nothing more.
					if(userUpper.charAt(i)+0>=97 && userUpper.charAt(i)+0<=122)
					{
						upperH.postDelayed(UpperCase, 300);
					}
				}
				
			}			
		});
		reworkWorkNoEdt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent event) {
				// Only the Go action starts a lookup, but true is returned for every action, so
				// the keyboard never handles them itself.
				if(arg1 == EditorInfo.IME_ACTION_GO)
				{
				  String workno=reworkWorkNoEdt.getText().toString();
				  if(TextUtils.isEmpty(workno))
				  {
					  ProcessDialogUtils.closeProgressDilog();
					  CustomToast.showToast(getApplicationContext(), "工号不能为空", 2000); 
				  }
				  else{
					  ProcessDialogUtils.showProcessDialog(SemiCheckRegisterActivity.this);
					  thread = null;
					  thread = new HandlerThread("dutyWorkTypeThread", 5);
					  thread.start();
					  mHandler = new Handler(thread.getLooper());
					  // The worker number is confirmed on a worker thread. Its result comes back
					  // through w1 and reworkWorkNoValid, and the dialog closes via handler case 1
					  // or exceptionHandler.
					  ReworkWorkNoRunnable reworkWorkNoRunnable = new ReworkWorkNoRunnable(workno);
					  mHandler.post(reworkWorkNoRunnable);
				  }
				}
				return true;
			}
		});		
		semiCheckStatusSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(arg0!=null)
				{
					// The first callback after each binding is skipped, so only a user's choice
					// reconfigures the rework inputs.
					if(semicheckStatusFlag)
					{
						SemiCheckStatus semicheckstatus=(SemiCheckStatus) arg0.getItemAtPosition(arg2);
						if(semicheckstatus!=null)
						{
							statusName=semicheckstatus.getSemiCheckTypeName();
							// 合格 and 不合格 take no rework data. The procedure spinner returns to its
							// placeholder and both rework inputs are disabled. Focus then moves to
							// the defect number, whose dropdown opens by itself for a new record.
							if(statusName.equals("不合格")||statusName.equals("合格"))
							{
								ReworkProcedureInfo procedure=(ReworkProcedureInfo) reworkProcedureSpinner.getSelectedItem();
								// A null procedure means the options are not loaded (the list is
								// emptied on each scan), so nothing is changed then.
								if(procedure!=null)
								{
								 // Resetting to index 0 also fires the rework procedure listener,
								 // which sees the placeholder and leaves the worker field alone
								 // for these statuses.
								 reworkProcedureSpinner.setSelection(0);
								 reworkProcedureSpinner.setEnabled(false);
								 reworkWorkNoEdt.setText("");
								 w1=null;
								 reworkWorkNoEdt.setEnabled(false);
								 bugnoSpinner.setFocusable(true);
								 bugnoSpinner.requestFocus();
								 bugnoSpinner.findFocus();
								 if(editFlag.equals("new")&&autoClickFlag)
								 {
									 bugnoSpinner.performClick();
								 }
								}
							}
							else{
								// Any other status reopens manual worker entry and clears the
								// previous worker. For 返工 the procedure dropdown opens next.
								ReworkProcedureInfo procedure=(ReworkProcedureInfo) reworkProcedureSpinner.getSelectedItem();
								if(procedure!=null)
								{
								  reworkProcedureSpinner.setEnabled(true);
								  reworkWorkNoEdt.setText("");
								  reworkWorkNoEdt.setEnabled(true);
								  reworkWorkNoEdt.setFocusable(true);
								  reworkWorkNoEdt.requestFocus();
								  reworkWorkNoEdt.findFocus();
								  w1=null;
								  if(statusName.equals("返工"))
								  {
									  reworkProcedureSpinner.performClick();
								  }
								}
							}
						}
					}
					semicheckStatusFlag=true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

				
			}
		});
		bugnoSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(arg0!=null)
				{
					DefectNo defectNo=(DefectNo) arg0.getItemAtPosition(arg2);
					if(defectNo!=null&&!defectNo.getDefectName().equals("请选择缺陷号"))
					{
						bugLocationSpinner.performClick();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		reworkProcedureSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(arg0!=null)
				{
					// Skips the callback fired when the adapter is set. The flag is then set to
					// true for all later selections.
					if(flag)
					{
						reworkProcedureInfo=(ReworkProcedureInfo) arg0.getItemAtPosition(arg2);
					    String reworkProcedureName=reworkProcedureInfo.getReworkProcedureName();
					    // Before any status has been picked, statusName is null and a procedure
					    // choice has no effect on the worker field.
					    if(statusName!=null)
					    {
					    	if(reworkProcedureName.equals("请选择返工工序"))
						    {
					    		// The placeholder procedure means the worker is typed by hand, but
					    		// only while the status still allows rework data.
					    		if(statusName.equals("返工")||statusName.equals("请选择半检状态"))
					    		{
					    			reworkWorkNoEdt.setEnabled(true);
						    	 	reworkWorkNoEdt.requestFocus();
						    	 	reworkWorkNoEdt.findFocus();
						    	 	reworkWorkNoEdt.setText("");
						    	 	w1=null;
					    		}
					    	}
						    else{
						    	// A real procedure brings its own responsible user. That user
						    	// becomes the rework worker, the field is locked, and the field
						    	// shows the user's code.
						    	reworkWorkNoEdt.setEnabled(false);
						    	userId=reworkProcedureInfo.getUserId();
							    userCode=reworkProcedureInfo.getUserCode();
							    w1=new WorkNo();
							    w1.setUserId(Double.parseDouble(userId));
							    w1.setUserCode(userCode);
							    reworkWorkNoEdt.setText(userCode);
							    // Must come after setText: setText runs the worker field's
							    // watcher, which resets the flag to false.
							    reworkWorkNoValid=true;
						    }
					    	// Clearing autoClickFlag here ends the guided chain after the defect
					    	// number dropdown has opened once.
					    	if(editFlag.equals("new")&&autoClickFlag)
					    	{
					    		autoClickFlag=false;
					    		bugnoSpinner.performClick();
					    	}
					    }
					    
					}
					flag=true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		barcodeEdt.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0) {
				// A scanner's trailing newline is the signal to look the barcode up. Manual entry
				// uses the Go action handled below.
				if(barcodeEdt.getText().toString().contains("\n"))
				{
				
					// Cancels a pending uppercase rewrite, so it cannot rewrite the field after
					// the lookup has started.
					barcodeUpperH.removeCallbacks(BarcodeUpperCase);
					String code=barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
					ProcessDialogUtils.showProcessDialog(SemiCheckRegisterActivity.this);
					saveBtn.setVisibility(View.VISIBLE);
					recordBugBtn.setEnabled(true);
					productCodeTxtView.setText("");
					overdueFlag=false;
					logoNameTxtView.setText("");
					dryRepairFlagTxtView.setText("");
					groutingCodeTxtView.setText("");
					mouldCodeTxtView.setText("");
					groutingNumTxtView.setText("");
					groutingDateTxtView.setText("");
					// Each option list is emptied in place, and its spinner is disabled until the
					// lookup supplies new lists. The check on a current selection means this only
					// runs once a list has been bound.
					if(reworkProcedureSpinner.getSelectedItem()!=null)
					{
						reworkProcedureList.removeAll(reworkProcedureList);
						if(reworkProcedureAdapter!=null)
						{
							reworkProcedureAdapter.notifyDataSetChanged();
						}
						reworkProcedureSpinner.setEnabled(false);
					}
				
					if(semiCheckStatusSpinner.getSelectedItem()!=null)
					{
						semiCheckStatusList.removeAll(semiCheckStatusList);
						if(semiCheckStatusAdapter!=null)
						{
							semiCheckStatusAdapter.notifyDataSetChanged();
						}
						semiCheckStatusSpinner.setEnabled(false);
					}
					if(bugnoSpinner.getSelectedItem()!=null)
					{
						defectnolist.removeAll(defectnolist);
						if(bugnoSpinnerAdpater!=null)
						{
							bugnoSpinnerAdpater.notifyDataSetChanged();
						}
						bugnoSpinner.setEnabled(false);
					}
					if(bugLocationSpinner.getSelectedItem()!=null)
					{
						defectLocationList.removeAll(defectLocationList);
						if(bugLocSpinnerAdapter!=null)
						{
							bugLocSpinnerAdapter.notifyDataSetChanged();
						}
						bugLocationSpinner.setEnabled(false);
					}
					// Clearing the worker field runs its watcher, which also drops any earlier
					// worker confirmation.
					reworkWorkNoEdt.setText("");
					// The adapter only exists after defects were shown. Emptying the shared list
					// then removes the previous barcode's defects and resets the save count to 0.
					if(adapter!=null)
					{
						RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
						saveBtn.setText("保存"+"("+RecordSemiCheckBugActivity.productBugList.size()+")");
						adapter.notifyDataSetChanged();
					}
					flag=false;
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);					
					// Locks the field during the lookup. An empty source, as in a delete or
					// setText(""), keeps the current text, and any insertion is replaced by
					// nothing, so further scans are ignored. A reply handler later replaces this
					// filter.
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							if (source.length() < 1) {
								// 删除等特殊字符，直接返回
								return dest.subSequence(dstart, dend);
							}
							return "";
						}

					} });
									
					thread = new HandlerThread("barcodeThread", 5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable barcodeRunnable = new BarcodeRunnable(code);
					mHandler.post(barcodeRunnable);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Uppercases typed or scanned letters after 300 ms, like the worker field. A
				// rewrite of text that still holds the newline triggers the lookup again, which
				// the cancel in afterTextChanged prevents.
				barcodeUpper = barcodeEdt.getText().toString();
				for(int i=0;i<barcodeUpper.length();i++)
				{
					if(barcodeUpper.charAt(i)+0>=97 && barcodeUpper.charAt(i)+0<=122)
					{
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}			
		});

		barcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int eid, KeyEvent event) {
				if (eid == EditorInfo.IME_ACTION_GO)
				{
					// Same reset and lookup as the newline path, but for text entered by hand.
					// Only surrounding whitespace is trimmed.
					String code = barcodeEdt.getText().toString().trim();
					if (TextUtils.isEmpty(code)) 
					{} 
					else
					{
						ProcessDialogUtils.showProcessDialog(SemiCheckRegisterActivity.this);
						saveBtn.setVisibility(View.VISIBLE);
						flag=false;
						overdueFlag=false;
						recordBugBtn.setEnabled(true);
						productCodeTxtView.setText("");
						logoNameTxtView.setText("");
						dryRepairFlagTxtView.setText("");
						groutingCodeTxtView.setText("");
						mouldCodeTxtView.setText("");
						groutingNumTxtView.setText("");
						groutingDateTxtView.setText("");
						if(reworkProcedureSpinner.getSelectedItem()!=null)
						{
							reworkProcedureList.removeAll(reworkProcedureList);
							if(reworkProcedureAdapter!=null)
							{
								reworkProcedureAdapter.notifyDataSetChanged();
							}
							reworkProcedureSpinner.setEnabled(false);
						}
					
						if(semiCheckStatusSpinner.getSelectedItem()!=null)
						{
							semiCheckStatusList.removeAll(semiCheckStatusList);
							if(semiCheckStatusAdapter!=null)
							{
								semiCheckStatusAdapter.notifyDataSetChanged();
							}
							semiCheckStatusSpinner.setEnabled(false);
						}
						if(bugnoSpinner.getSelectedItem()!=null)
						{
							defectnolist.removeAll(defectnolist);
							if(bugnoSpinnerAdpater!=null)
							{
								bugnoSpinnerAdpater.notifyDataSetChanged();
							}
							bugnoSpinner.setEnabled(false);
						}
						if(bugLocationSpinner.getSelectedItem()!=null)
						{
							defectLocationList.removeAll(defectLocationList);
							if(bugLocSpinnerAdapter!=null)
							{
								bugLocSpinnerAdapter.notifyDataSetChanged();
							}
							bugLocationSpinner.setEnabled(false);
						}
						reworkWorkNoEdt.setText("");
						if(adapter!=null)
						{
							RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
							saveBtn.setText("保存"+"("+RecordSemiCheckBugActivity.productBugList.size()+")");
							adapter.notifyDataSetChanged();
						}
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);						
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart,
									int dend) {
								if (source.length() < 1) {
									// 删除等特殊字符，直接返回
									return dest.subSequence(dstart, dend);
								}
								return "";
							}

						} });						
						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(code);
						mHandler.post(barcodeRunnable);
					}

				}
				return true;
			}
		});
	}

	/**
	 * Runs on the main thread through upperH. It writes the text captured at the last change in
	 * uppercase and puts the cursor at its end.
	 */
	@SuppressLint({"HandlerLeak", "DefaultLocale"})
	Runnable UpperCase = new Runnable() {  
	    public void run() {
	        reworkWorkNoEdt.setText(userUpper.toUpperCase());
	        reworkWorkNoEdt.setSelection(userUpper.length());
	    }  
	};  
	
	/**
	 * Same rewrite for the barcode field, posted through barcodeUpperH.
	 */
	@SuppressLint({"HandlerLeak", "DefaultLocale"})
	Runnable BarcodeUpperCase = new Runnable() {  
	    public void run() {
	        barcodeEdt.setText(barcodeUpper.toUpperCase());
	        barcodeEdt.setSelection(barcodeUpper.length());
	    }  
	};  
	
	/**
	 * Both handlers are created while the activity is constructed on the main thread, so their
	 * posted runnables touch views on that thread.
	 */
	private Handler upperH = new Handler();
	private Handler barcodeUpperH = new Handler();
	/**
	 * Defects of a saved record, built on the worker. handler case 0 copies them into the shared
	 * list and then nulls this field. Each lookup resets it to null, so a new barcode never
	 * receives an earlier record's defects.
	 */
	private List<SemiCheckDefectInfo> loadedBugList;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) 
			{
				case 0:
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) 
					{
						// Drops anything still queued for the worker, then quits its looper so the
						// thread ends.
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					if (loadedBugList != null)
					{
						RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
						RecordSemiCheckBugActivity.productBugList.addAll(loadedBugList);
						loadedBugList = null;
					}
					// The defect spinners are re-enabled here even when productionInfo is null;
					// the other spinners are re-enabled below only if their lists have entries.
					bugnoSpinner.setEnabled(true);
					bugLocationSpinner.setEnabled(true);
					if (productionInfo != null) 
					{
						productCodeTxtView.setText(productionInfo.getGoodsCode());
						logoNameTxtView.setText(productionInfo.getTrademarkName());
						groutingCodeTxtView.setText(productionInfo.getGroutingCode());
						mouldCodeTxtView.setText(productionInfo.getMouldCode());
						groutingNumTxtView.setText(productionInfo.getGroutingNum());
						groutingDateTxtView.setText(productionInfo.getGroutingDate());
						// 0 shows 否 and 1 shows 是. Any other value leaves specialStr null, and the
						// field shows nothing.
						int speicaldryRepairFlag=productionInfo.getSpecialDryRepairFlag();
						String specialStr=null;
						if(speicaldryRepairFlag==0)
					    {
					    	specialStr="否";
					    }
						else if(speicaldryRepairFlag==1)
						{
							specialStr="是";
						}
						dryRepairFlagTxtView.setText(specialStr);
						// New adapters are bound only to non-empty lists. An empty reply leaves
						// the spinner on its old, already emptied adapter.
						if (defectnolist != null&& defectnolist.size() > 0) 
						{
							bugnoSpinnerAdpater = new BugNoSpinnerAdapter(SemiCheckRegisterActivity.this,defectnolist);
							bugnoSpinner.setAdapter(bugnoSpinnerAdpater);
						}
						if (defectLocationList != null&& defectLocationList.size() > 0) 
						{
							bugLocSpinnerAdapter = new BugLocationSpinnerAdapter(SemiCheckRegisterActivity.this,defectLocationList);
							bugLocationSpinner.setAdapter(bugLocSpinnerAdapter);
						}
						if (reworkProcedureList != null&& reworkProcedureList.size() > 0) 
						{
							reworkProcedureAdapter=new SemiCheckReworkProcedureSpinnerAdapter(SemiCheckRegisterActivity.this,reworkProcedureList);
							reworkProcedureSpinner.setEnabled(true);
							reworkProcedureSpinner.setAdapter(reworkProcedureAdapter);
						}
						if(semiCheckStatusList!=null&&semiCheckStatusList.size()>0)
						{
							semiCheckStatusAdapter=new SemiCheckStatusAdapter(semiCheckStatusList,SemiCheckRegisterActivity.this);
							semiCheckStatusSpinner.setAdapter(semiCheckStatusAdapter);
							semiCheckStatusSpinner.setEnabled(true);
						}
						// For a new record, the status dropdown opens at once to start the guided
						// chain of status, procedure and defect choices.
						if(editFlag.equals("new")&&autoClickFlag)
						{
							reworkWorkNoEdt.setEnabled(true);
							semiCheckStatusSpinner.performClick();
						}
						// For a saved record, the stored status, procedure and worker are restored
						// into the controls.
						if(editFlag.equals("update"))
						{					
							int right=Integer.parseInt(editRight);
							
							if(semiCheckStatusList!=null&&semiCheckStatusList.size()>0)
							{
								
								int position=CommonUtil.getSemiCheckStatusIndex(productionInfo.getSemiCheckStatusId(),semiCheckStatusList);
								// Without edit right, every status listed before the saved one is
								// removed, then the placeholder is put back in front. For example,
								// if the helper returns 2 for the saved status B in [placeholder,
								// A, B, C], two entries are removed, the list becomes
								// [placeholder, B, C], and the index is looked up again.
								if (right==0) 
								{
									for(int i=0;i<position;i++)
									{
										semiCheckStatusList.remove(0);
									}
									
									SemiCheckStatus sd=new SemiCheckStatus();
									sd.setSemiCheckType(-1);
									sd.setSemiCheckTypeName("请选择半检状态");
									sd.setSemiCheckTypeId(String.valueOf(-1));
									semiCheckStatusList.add(0, sd);
									position=CommonUtil.getSemiCheckStatusIndex(productionInfo.getSemiCheckStatusId(),semiCheckStatusList);
								} 								
								
							    semiCheckStatusSpinner.setSelection(position);
							    SemiCheckStatus sd=(SemiCheckStatus) semiCheckStatusSpinner.getSelectedItem();				    
								
							    if(reworkProcedureList!=null&&reworkProcedureList.size()>0)
							    {
								   int index=CommonUtil.getReworkProcedureId(productionInfo.getReworkProcedureId(),reworkProcedureList);
								   reworkProcedureSpinner.setSelection(index);							
								   String reworkWorkNoCode=productionInfo.getReworkWorkNoCode();								
								   reworkWorkNoEdt.setText(reworkWorkNoCode);
								   
								   // Only a rework-type status keeps the procedure spinner
								   // enabled. A real procedure (index above 0) supplies the
								   // worker, so the field is locked; with the placeholder the
								   // saved worker stays editable, with the cursor at its end.
								   if(!sd.getSemiCheckTypeName().equals("不合格")&&!sd.getSemiCheckTypeName().equals("合格"))
								   {
									   reworkProcedureSpinner.setEnabled(true);
									   if(index>0){
										   reworkWorkNoEdt.setEnabled(false);
									   }else{
											reworkWorkNoEdt.setEnabled(true);
											reworkWorkNoEdt.setSelection(reworkWorkNoCode.length());
										}
								   }
								   else{
									   reworkProcedureSpinner.setEnabled(false);
									   reworkWorkNoEdt.setEnabled(false);
								   }
							    }		
							}
							// Rebuilding w1 from the saved worker means a save without changes
							// still sends ReworkUserID and ReworkUserCode.
							if(!TextUtils.isEmpty(productionInfo.getReworkWorkNoCode()))
							{
								w1=new WorkNo();
								w1.setUserId(productionInfo.getReworkWorkNoId());
								w1.setUserCode(productionInfo.getReworkWorkNoCode());
								reworkWorkNoValid=true;
							}
                            
							// New defects can be started from this button only while the shared
							// list is empty. Loaded entries are opened through the list instead.
							if(RecordSemiCheckBugActivity.productBugList.size()>0)
							{
								recordBugBtn.setEnabled(false);
							}
							if(adapter==null)
							{
								adapter = new SemiCheckAdapter(SemiCheckRegisterActivity.this, lstView.getRightViewWidth());
								lstView.setAdapter(adapter);
							}
							else{
								adapter.notifyDataSetChanged();
							}
							saveBtn.setText("保存"+"("+RecordSemiCheckBugActivity.productBugList.size()+")");
							
							// Swipe delete follows the same guards as a tap. The child view index
							// is the adapter position minus the first visible position, so
							// position 5 with 3 visible first gives child 2. The view is removed
							// before the entry.
							adapter.setOnRightItemClickListener(new onRightItemClickListener() {					
								@Override
								public void onRightItemClick(View v, int position) {
									if(!overdueFlag)
									{
										SemiCheckDefectInfo pf = RecordSemiCheckBugActivity.productBugList.get(position);
										String deleteFlag=pf.getDeleteFlag();
										int right=Integer.parseInt(editRight);
										if(right==0&&deleteFlag.equals("remote"))
										{
											//删除按钮不可用
										}
										else{
											lstView.deleteItem(lstView.getChildAt(position - lstView.getFirstVisiblePosition()));
											RecordSemiCheckBugActivity.productBugList.remove(position);//删除该条数据
											if(RecordSemiCheckBugActivity.productBugList.size()==0)
											{
												recordBugBtn.setEnabled(true);
											}
											saveBtn.setText("保存"+"("+RecordSemiCheckBugActivity.productBugList.size()+")");
											adapter.notifyDataSetChanged();
										}
									}							
								}
							});
						}
					}
					break;
				case 1:
					// Only cleanup here. The worker number result already sits in w1 and
					// reworkWorkNoValid, and errors arrive via exceptionHandler.
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) 
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					break;
				case 2:
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) 
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					// The reply has the form {"d":{"Status","Message","Result"}}. Status 0 with an
					// empty Result is a success; a non-empty Result or a non-zero Status is shown
					// in the barcode alert dialog.
					String result = msg.getData().getString("result");
					try {
						JSONObject obj = new JSONObject(result);
						JSONObject obj1 = obj.getJSONObject("d");
						int status = obj1.optInt("Status");
						String message = obj1.optString("Message");

						// Reset on every reply, so the first selection callbacks after the next
						// scan's binding are skipped again.
						flag = false;
						semicheckStatusFlag = false;
						reworkWorkNoValid = false;
						if (status == 0) 
						{
							String result1 = obj1.optString("Result");
							if (result1.equals("")) 
							{
								CustomToast.showToast(getApplicationContext(), "上传成功", 2000);		
								CommonUtil.playSound(getApplicationContext());
								reworkWorkNoValid = false;
								productCodeTxtView.setText("");
								logoNameTxtView.setText("");
								dryRepairFlagTxtView.setText("");
								groutingCodeTxtView.setText("");
								mouldCodeTxtView.setText("");
								groutingNumTxtView.setText("");
								groutingDateTxtView.setText("");
								// Same form reset as a new scan, done only after a success, so
								// after a failure the choices stay for another attempt.
								if (reworkProcedureSpinner.getSelectedItem() != null) 
								{
									reworkProcedureList.removeAll(reworkProcedureList);
									if (reworkProcedureAdapter != null) 
									{
										reworkProcedureAdapter.notifyDataSetChanged();
									}
									reworkProcedureSpinner.setEnabled(false);
								}
								if (semiCheckStatusSpinner.getSelectedItem() != null) 
								{
									semiCheckStatusList.removeAll(semiCheckStatusList);
									if (semiCheckStatusAdapter != null) 
									{
										semiCheckStatusAdapter.notifyDataSetChanged();
									}
									semiCheckStatusSpinner.setEnabled(false);
								}
								if (bugnoSpinner.getSelectedItem() != null) 
								{
									defectnolist.removeAll(defectnolist);
									if (bugnoSpinnerAdpater != null) 
									{
										bugnoSpinnerAdpater.notifyDataSetChanged();
									}
									bugnoSpinner.setEnabled(false);
								}
								if (bugLocationSpinner.getSelectedItem() != null) 
								{
									defectLocationList.removeAll(defectLocationList);
									if (bugLocSpinnerAdapter != null) 
									{
										bugLocSpinnerAdapter.notifyDataSetChanged();
									}
									bugLocationSpinner.setEnabled(false);
								}
								reworkWorkNoEdt.setText("");
								if(adapter!=null)
								{
									RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
									saveBtn.setText("保存"+"("+RecordSemiCheckBugActivity.productBugList.size()+")");
									adapter.notifyDataSetChanged();
								}
							} 
							else 
							{
								CommonUtil.setDefault(2, getApplicationContext());
								CommonUtil.showBarCodeAlertDialog(status,result1,SemiCheckRegisterActivity.this,barcodeEdt,null,null);
							}

						} 
						else 
						{
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showBarCodeAlertDialog(status,message,SemiCheckRegisterActivity.this,barcodeEdt,null,null);
						}
						// On every reply the barcode field is unlocked. setText("") gets past the
						// locking filter because an empty source passes it. The pass-through
						// filter (returning null keeps the input) then replaces the lock, and the
						// length limit of 50 is applied.
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();		
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart,
									int dend) {
								return null;
							}

						} });
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						saveBtn.setEnabled(true);
					} catch (JSONException e) {
						e.printStackTrace();
						CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
						saveBtn.setEnabled(true);
						barcodeEdt.setEnabled(true);
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
					}
				default:
					break;
			}
		}
	};

	/**
	 * 异常处理函数
	 */
	@SuppressLint("HandlerLeak")
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				// Re-enables the defect spinners and the save button, since a failure can end
				// either a lookup or a save.
				bugnoSpinner.setEnabled(true);
				saveBtn.setEnabled(true);
				bugLocationSpinner.setEnabled(true);
				// A failed save or worker number check leaves arg1 at 0, so the barcode field
				// stays as it is.
				if (msg.arg1 == 1) {
					barcodeEdt.setEnabled(true);
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
				}
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				Bundle b1 = msg.getData();
				int status1 = b1.getInt("status");
				String message1 = b1.getString("message");
				if (msg.arg1 == 1) {
					barcodeEdt.setEnabled(true);
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
				}
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showBarCodeAlertDialog(status1,message1,SemiCheckRegisterActivity.this,barcodeEdt,null,null);	
				if (mHandler != null) 
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				Bundle b2= msg.getData();
				int status2 = b2.getInt("status");
				String message2 = b2.getString("message");
				// Hides saving and blocks new defects. BarcodeRunnable keeps running after sending
				// this, because quitting the looper does not stop the runnable already executing,
				// and it still fills the form via handler case 0 in read-only form.
				saveBtn.setVisibility(View.GONE);
				recordBugBtn.setEnabled(false);
				barcodeEdt.setEnabled(true);
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showBarCodeAlertDialog(status2,message2,SemiCheckRegisterActivity.this,barcodeEdt,null,null);	
				if (mHandler != null) 
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The editor returns 101 after changing the shared list. Only a non-empty list refreshes
		// the screen here; an empty one leaves the previous display.
		if (requestCode == 100 && resultCode == 101) 
		{
			if (RecordSemiCheckBugActivity.productBugList != null&& RecordSemiCheckBugActivity.productBugList.size() > 0) 
			{
				recordBugBtn.setEnabled(false);
				saveBtn.setText("保存"+"("+RecordSemiCheckBugActivity.productBugList.size()+")");
				if(adapter==null)
				{
					adapter = new SemiCheckAdapter(SemiCheckRegisterActivity.this, lstView.getRightViewWidth());
					lstView.setAdapter(adapter);
				}
				else{
					adapter.notifyDataSetChanged();
				}
				
				// The swipe listener is set again on each return, replacing the one registered
				// earlier on the same adapter.
				adapter.setOnRightItemClickListener(new onRightItemClickListener() {					
					@Override
					public void onRightItemClick(View v, int position) {
						if(!overdueFlag)
						{
							SemiCheckDefectInfo pf = RecordSemiCheckBugActivity.productBugList.get(position);
							String deleteFlag=pf.getDeleteFlag();
							int right=Integer.parseInt(editRight);
							if(right==0&&deleteFlag.equals("remote"))
							{
								//删除按钮不可用
							}
							else{
								lstView.deleteItem(lstView.getChildAt(position - lstView.getFirstVisiblePosition()));
								RecordSemiCheckBugActivity.productBugList.remove(position);//删除该条数据
								if(RecordSemiCheckBugActivity.productBugList.size()==0)
								{
									recordBugBtn.setEnabled(true);
								}
								saveBtn.setText("保存"+"("+RecordSemiCheckBugActivity.productBugList.size()+")");
								adapter.notifyDataSetChanged();
							}
						}							
					}
				});
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the shared defect list on the system back key, the same as the on-screen back
		// button.
		if(RecordSemiCheckBugActivity.productBugList!=null&&RecordSemiCheckBugActivity.productBugList.size()>0)
		{
			RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
		}
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.semi_check_register, menu);
		return true;
	}
	
	/**
	 * Runs on the worker thread. It chains requests for edit right, barcode status, product or
	 * saved record, rework procedures, statuses, defect numbers and defect positions. Each reply
	 * is parsed as {"d":{"Status","Message","Result"}}, and the first non-zero Status stops the
	 * chain with exceptionHandler what 1. Any exception, including bad JSON or a non-numeric
	 * value, is reported as what 0 with the generic network message.
	 */
	private class BarcodeRunnable implements Runnable
	{
		String barcode;

		public BarcodeRunnable(String barcode) 
		{
			super();
			this.barcode = barcode;
		}
			
		@Override
		public void run() 
		{
			loadedBugList = null;
			try {
				client = null;
				client = new WebClient();
				JSONObject js7 = new JSONObject();
				js7.put("accountCode", accountCode);
				js7.put("userCode", semicheckRegister_userCode);
				js7.put("userPassword", password);
				js7.put("sessionKey", sessionkey);
				// The Result string is kept as editRight for the edit and delete guards and the
				// status trimming.
				String result8 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetSemiCheckStatusFuntion", js7.toString(),"application/json");
				JSONObject jobj9 = new JSONObject(result8);
				JSONObject jobj10 = jobj9.optJSONObject("d");
				int status10 = jobj10.optInt("Status");
				String message10 = jobj10.optString("Message");
				
				if(status10==0)
				{
					editRight = jobj10.optString("Result");
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", semicheckRegister_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/SemiCheckBarcode", js.toString(),"application/json");
					JSONObject jobj = new JSONObject(result);
					JSONObject obj1 = jobj.optJSONObject("d");
					int status = obj1.optInt("Status");
					String message = obj1.optString("Message");
	
					if (status == 0) 
					{
						String result1 = obj1.optString("Result");
						// 0 means the barcode has no saved check yet; a positive value is the id
						// of the saved check to load.
						int dataId = Integer.parseInt(result1);
						if (dataId == 0) // 说明是新增的
						{
							editFlag = "new";
							autoClickFlag=true;
							// productionInfo is replaced before the product request, so it is
							// non-null even if the reply has no rows.
							productionInfo = new ProductionInfo();
							
							client = null;
							client = new WebClient();
							JSONObject js16 = new JSONObject();
							js16.put("accountCode", accountCode);
							js16.put("userCode", semicheckRegister_userCode);
							js16.put("userPassword", password);
							js16.put("sessionKey", sessionkey);
							js16.put("barcode", barcode);
							String result16 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetGoodsInfoBybarcode", js16.toString(),"application/json");
							JSONObject jo18 = new JSONObject(result16);
							JSONObject jo19 = jo18.optJSONObject("d");
							int status19 = jo19.optInt("Status");
							String message19 = jo19.optString("Message");
							if (status19 == 0) 
							{
								String result19 = jo19.optString("Result");
								JSONArray jarray19 = new JSONArray(result19);
								if (jarray19 != null && jarray19.length() > 0) 
								{
									JSONObject jobj20 = jarray19.optJSONObject(0);
									// Numeric columns are read with optDouble and cast, so a value
									// sent as a decimal still yields an int.
									int goodsId = (int) jobj20.optDouble("GOODSID");
									String goodsCode = jobj20.optString("GOODSCODE");
									String goodsName = jobj20.optString("GOODSNAME");
									String specialRepairFlag = jobj20.optString("SPECIALREPAIRFLAG");
									String IsRefire = jobj20.optString("ISREFIRE");
									String logoName = jobj20.optString("LOGONAME");
									String groutingCode = jobj20.optString("USERCODE");
									String mouldCode = jobj20.optString("MOULDCODE");
									String groutingNum = jobj20.optString("GROUTINGCOUNT");
									String groutingDate = CommonUtil.commonDateConverter(jobj20.optString("GROUTINGDATE"));
									productionInfo.setBarCode(barcode);
									productionInfo.setGoodsId(goodsId);
									productionInfo.setGoodsCode(goodsCode);
									productionInfo.setGoodsName(goodsName);
									// Both flags must be numeric strings. An empty value throws
									// and ends the lookup through the catch.
									productionInfo.setSpecialDryRepairFlag(Integer.parseInt(specialRepairFlag));
									productionInfo.setRefireFlag(Integer.parseInt(IsRefire));
									productionInfo.setTrademarkName(logoName);
									productionInfo.setGroutingCode(groutingCode);
									productionInfo.setMouldCode(mouldCode);
									productionInfo.setGroutingNum(groutingNum);
									productionInfo.setGroutingDate(groutingDate);
								}
							} 
							else 
							{
								Message m = new Message();
								m.what = 1;
								m.arg1 = 1;
								Bundle b = new Bundle();
								b.putString("message", message19);
								b.putInt("status", status19);
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							}
						}
						else if (dataId > 0) 
						{
							
							loadedBugList = new ArrayList<SemiCheckDefectInfo>();
							productionInfo = new ProductionInfo();
							
							// An existing record turns off the guided dropdown chain and later
							// restores its saved choices instead.
							editFlag = "update";
							autoClickFlag=false;
							client = null;
							client = new WebClient();
							JSONObject js17 = new JSONObject();
							js17.put("accountCode", accountCode);
							js17.put("userCode", semicheckRegister_userCode);
							js17.put("userPassword", password);
							js17.put("sessionKey", sessionkey);
							js17.put("semiCheckID", dataId);
							String result17 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetSemiCheckByID", js17.toString(),"application/json");
							JSONObject jobj18 = new JSONObject(result17);
							JSONObject jobj19 = jobj18.optJSONObject("d");
							int status19 = jobj19.optInt("Status");
							String message19 = jobj19.optString("Message");
							if (status19 == 0) 
							{
								String result19 = jobj19.optString("Result");
								JSONArray jobj20 = new JSONArray(result19);
								// 产品基本信息
								JSONObject objHead = jobj20.optJSONObject(0);
								int goodsId = objHead.optInt("GoodsID");
								String goodsCode = objHead.optString("GoodsCode");
								String goodsName = objHead.optString("GoodsName");
								String groutingUserCode = objHead.optString("GroutingUserCode");
								String mouldCode = objHead.optString("MouldCode");
								String groutingNum = String.valueOf(objHead.optInt("GroutingNum"));
								String groutingDate = objHead.optString("GroutingDate");
								String semiCheckTime=CommonUtil.commonDateConverter(objHead.optString("SemiCheckTime"));
								groutingDate = CommonUtil.commonDateConverter(groutingDate);
								productionInfo.setBarCode(barcode);
								productionInfo.setGoodsId(goodsId);
								productionInfo.setGoodsCode(goodsCode);
								productionInfo.setGoodsName(goodsName);
								productionInfo.setGroutingCode(groutingUserCode);
								productionInfo.setMouldCode(mouldCode);
								productionInfo.setGroutingNum(groutingNum);
								productionInfo.setGroutingDate(groutingDate);
								String dryRepairFlag = objHead.optString("SpecialRepairFlag");
								productionInfo.setSpecialDryRepairFlag(Integer.parseInt(dryRepairFlag));
								int refine = objHead.optInt("ReFine");
								productionInfo.setRefireFlag(refine);
								String logoName = objHead.optString("LogoName");
								productionInfo.setTrademarkName(logoName);
							    
								int reworkProcedureId = objHead.optInt("ReworkProcedureID");
								String reworkProcedureCode = objHead.optString("ReworkProcedureCode");
								productionInfo.setReworkProcedureId(reworkProcedureId);
								productionInfo.setReworkProcedureCode(reworkProcedureCode);
								int semicheckType = (int) objHead.optDouble("SemiCheckType");
								productionInfo.setSemiCheckStatusId(semicheckType);
								int reworkWorkNoId = objHead.optInt("ReworkUserID");
								String reworkWorkNoCode = objHead.optString("ReworkUserCode");
								productionInfo.setReworkWorkNoId(reworkWorkNoId);
								// A rework user id of 0 stores an empty code, so the update branch
								// of handler case 0 leaves w1 unset.
								if(reworkWorkNoId==0)
								{
									productionInfo.setReworkWorkNoCode("");
								}
								else{
									productionInfo.setReworkWorkNoCode(reworkWorkNoCode);
								}
								
								int semiCheckId=objHead.optInt("SemiCheckID");
								productionInfo.setSemiCheckId(semiCheckId);
								
								JSONArray jarrayBody = objHead.optJSONArray("SemiCheckDefects");
								if (jarrayBody != null && jarrayBody.length() > 0) 
								{
									for (int i = 0; i < jarrayBody.length(); i++) 
									{
										JSONObject jobj21 = jarrayBody.optJSONObject(i);
										int defectId = jobj21.optInt("DefectID");
										String defectCode = jobj21.optString("DefectCode");
										String defectName = jobj21.optString("DefectName");
										SemiCheckDefectInfo info = new SemiCheckDefectInfo();
										// Marks each loaded defect as coming from the server. The
										// tap and swipe guards use this mark to protect such
										// entries when editRight is 0.
										info.setDeleteFlag("remote");
										DefectNo defectNo = new DefectNo();
										defectNo.setDefectId(defectId);
										defectNo.setDefectCode(defectCode);
										defectNo.setDefectName(defectName);
										info.setDefectNo(defectNo);
										int defectPositionId = jobj21.optInt("DefectPositionID");
										String defectPositionCode = jobj21.optString("DefectPositionCode");
										String defectPositionName = jobj21.optString("DefectPositionName");
										DefectLocation dp = new DefectLocation();
										dp.setDefectPositionId(defectPositionId);
										dp.setDefectPositionCode(defectPositionCode);
										dp.setDefectPositionName(defectPositionName);
										info.setDefectLocation(dp);
										String remarks = jobj21.optString("Remarks");
										info.setRemarks(remarks);
										int dutyProcedureId = jobj21.optInt("DefectProcedureID");
										String dutyProcedureCode = jobj21.optString("DefectProcedureCode");
										String dutyProcedureName = jobj21.optString("DefectProcedureName");
										ReworkProcedureInfo procedureInfo = new ReworkProcedureInfo();
										procedureInfo.setReworkProcedureID(String.valueOf(dutyProcedureId));
										procedureInfo.setReworkProcedureCode(dutyProcedureCode);
										procedureInfo.setReworkProcedureName(dutyProcedureName);
										info.setResponsibilityProcedure(procedureInfo);
										int defectUserId = jobj21.optInt("DefectUserID");
										String defectUserCode = jobj21.optString("DefectUserCode");
										String defectUserName = jobj21.optString("DefectUserName");
										int defectProductionDataId = jobj21.optInt("DefectProductionDataID");
										WorkNo workno = new WorkNo();
										workno.setUserId(defectUserId);
										workno.setUserCode(defectUserCode);
										workno.setUserName(defectUserName);
										workno.setProductionDataId(defectProductionDataId);
										info.setWorkno(workno);
										
										JSONArray responsibleArray = jobj21.optJSONArray("DefectResponsibles");
										if (responsibleArray != null && responsibleArray.length() > 0) 
										{
											List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
											for (int k = 0; k < responsibleArray.length(); k++) 
											{
												JSONObject resObj = responsibleArray.optJSONObject(k);
												int staffId = resObj.optInt("StaffID");
												String staffCode = resObj.optString("StaffCode");
												String staffName = resObj.optString("StaffName");
												int staffStatus = resObj.optInt("StaffStatus");
												int uJobsId = resObj.optInt("UJobsID");
												int sJobsId = resObj.optInt("SJobsID");
												
												DutyPerson dutyPerson = new DutyPerson();
												dutyPerson.setStaffId(staffId);
												dutyPerson.setStaffCode(staffCode);
												dutyPerson.setStaffName(staffName);
												dutyPerson.setStaffStatus(staffStatus);
												dutyPerson.setuJobsId(uJobsId);
												dutyPerson.setsJobsId(sJobsId);
												// Each responsible person takes the defect's user id
												// and code, which SaveRunnable later sends as UserID
												// and UserCode.
												dutyPerson.setUserId((int)workno.getUserId());
												dutyPerson.setUserCode(workno.getUserCode());
												dutyPersonList.add(dutyPerson);
											}
											info.setDutyPersonList(dutyPersonList);
										}
										loadedBugList.add(info);
									}
								}
								
								client = null;
								client = new WebClient();
								JSONObject js6 = new JSONObject();
								js6.put("accountCode", accountCode);
								js6.put("userCode", semicheckRegister_userCode);
								js6.put("userPassword", password);
								js6.put("sessionKey", sessionkey);
								// The setting value is read as a number of days. Only a value
								// above 0 triggers the age check by BarcodeAllowCancel. An empty
								// value, or 0 or less, applies no limit, and a failed settings
								// request also hides saving.
								js6.put("settingcode","S_PM_007");
								String result6 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetSystemSettingDataByCode", js6.toString(), "application/json");
								JSONObject js10 = new JSONObject(result6);
								JSONObject js11 = js10.optJSONObject("d");
								int status11 = js11.optInt("Status");
								String message11 = js11.optString("Message");
								if (status11 == 0) 
								{
									String result11 = js11.optString("Result");
									JSONArray jarray11 = new JSONArray(result11);
									if (jarray11 != null && jarray11.length() > 0) 
									{
										JSONObject js12 = jarray11.optJSONObject(0);
										String settingValueStr = js12.optString("SETTINGVALUE");
										if (!TextUtils.isEmpty(settingValueStr)) 
										{
											int settingValue = Integer.parseInt(settingValueStr);
											if (settingValue > 0) 
											{
												client = null;
												client = new WebClient();
												JSONObject js13 = new JSONObject();
												js13.put("accountCode", accountCode);
												js13.put("userCode", semicheckRegister_userCode);
												js13.put("userPassword", password); 
												js13.put("sessionKey", sessionkey); 
												js13.put("orgTime",semiCheckTime);
												js13.put("days",settingValue);
					                            js13.put("settingCode","S_PM_007");
												String result13 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/BarcodeAllowCancel", js13.toString(), "application/json");
												JSONObject jobj13 = new JSONObject(result13);
												JSONObject jobj14 = jobj13.optJSONObject("d");
												int status14 = jobj14.optInt("Status");
												String message14 = jobj14.optString("Message");
												// A non-zero status marks the record as overdue. The
												// message goes to exceptionHandler what 2, and the
												// lookup continues so the record is still shown.
												if (status14 != 0) 
												{
													// 已超出允许修改的天数，禁止保存和编辑
													overdueFlag=true;
													Bundle b =new Bundle();
													b.putString("message",message14);
													b.putInt("status",status14);
													Message m =new Message();
													m.what=2;
													m.setData(b);
													exceptionHandler.sendMessage(m);	
												}						
											}							
										}				
									}	
								}
								else{
									
									Bundle b =new Bundle();
									b.putString("message",message11);
									b.putInt("status",status11);
									Message m =new Message();
									m.what=2;
									m.setData(b);
									exceptionHandler.sendMessage(m);	
								}												
							} 
							else 
							{
								Message m = new Message();
								m.what = 1;
								m.arg1 = 1;
								Bundle b = new Bundle();
								b.putString("message", message19);
								b.putInt("status", status19);
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							}
						}

						// Reached for both new and saved barcodes: the option lists are loaded the
						// same way in both cases.
						client = null;
						client = new WebClient();
						JSONObject js1 = new JSONObject();
						js1.put("accountCode", accountCode);
						js1.put("userCode", semicheckRegister_userCode);
						js1.put("userPassword", password);
						js1.put("sessionKey", sessionkey);
						js1.put("barcode", barcode);
						String result2 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetSemiCheckPassProcedure", js1.toString(),"application/json");
						JSONObject jobj4 = new JSONObject(result2);
						JSONObject jobj5 = jobj4.optJSONObject("d");
						int status5 = jobj5.optInt("Status");
						String message5 = jobj5.optString("Message"); 
						if (status5 == 0) 
						{
							String result5 = jobj5.optString("Result");
							JSONObject jobj6 = new JSONObject(result5);
							JSONArray jarray6 = jobj6.optJSONArray("Table");
							reworkProcedureList = new ArrayList<ReworkProcedureInfo>();
							// The placeholder has id and user "0". SaveRunnable leaves out a
							// procedure whose id is not above 0, so picking it sends no procedure.
							ReworkProcedureInfo reworkProcedure1 = new ReworkProcedureInfo();
							reworkProcedure1.setReworkProcedureID("0");
							reworkProcedure1.setReworkProcedureCode("0");
							reworkProcedure1.setReworkProcedureName("请选择返工工序");
							reworkProcedure1.setUserId("0");
							reworkProcedure1.setUserCode("0");
							reworkProcedureList.add(reworkProcedure1);
							if (jarray6 != null && jarray6.length() > 0) 
							{
								for (int i = 0; i < jarray6.length(); i++) 
								{
									JSONObject jobj7 = jarray6.optJSONObject(i);
									int procedureId = (int) jobj7.optDouble("PROCEDUREID");
									String procedureCode = jobj7.optString("PROCEDURECODE");
									String procedureName = jobj7.optString("PROCEDURENAME");
									int userId = (int) jobj7.optDouble("USERID");
									String userCode = jobj7.optString("USERCODE");
									ReworkProcedureInfo reworkProcedure = new ReworkProcedureInfo();
									reworkProcedure.setReworkProcedureID(String.valueOf(procedureId));
									reworkProcedure.setReworkProcedureCode(procedureCode);
									reworkProcedure.setReworkProcedureName(procedureName);
									reworkProcedure.setUserId(String.valueOf(userId));
									reworkProcedure.setUserCode(userCode);
									reworkProcedureList.add(reworkProcedure);
								}
							}
							client = null;
							client = new WebClient();
							JSONObject js11 = new JSONObject();
							js11.put("accountCode", accountCode);
							js11.put("userCode", semicheckRegister_userCode);
							js11.put("userPassword", password);
							js11.put("sessionKey", sessionkey);
							String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetSemiCheckType", js11.toString(),"application/json");
							JSONObject js12 = new JSONObject(result3);
							JSONObject js13 = js12.optJSONObject("d");
							int status13 = js13.optInt("Status");
							String message13 = js13.optString("Message");
							if (status13 == 0) 
							{
								String result13 = js13.optString("Result");
								JSONArray jarray13 = new JSONArray(result13);
								semiCheckStatusList = new ArrayList<SemiCheckStatus>();
								
								// Placeholder status with id -1. Only server rows with
								// SEMICHECKTYPE 1 are offered.
								SemiCheckStatus semiCheckStatus1 = new SemiCheckStatus();
								semiCheckStatus1.setSemiCheckType(-1);
								semiCheckStatus1.setSemiCheckTypeName("请选择半检状态");
								semiCheckStatus1.setSemiCheckTypeId(String.valueOf(-1));
								semiCheckStatusList.add(semiCheckStatus1);
								if (jarray13 != null && jarray13.length() > 0) 
								{
									for (int i = 0; i < jarray13.length(); i++) 
									{
										JSONObject jobj13 = jarray13.optJSONObject(i);
										int semiCheckType = (int) jobj13.optDouble("SEMICHECKTYPE");
										if(semiCheckType==1)
										{
											int semiCheckTypeId = (int) jobj13.optDouble("SEMICHECKTYPEID");
											String semiCheckTypeName = jobj13.optString("SEMICHECKTYPENAME");	
											
											// A new record is never offered the status named 合格;
											// it appears only when editing a saved record.
											if(editFlag.equals("new")&&semiCheckTypeName.equals("合格"))
											{
												//不作处理
											}
											else{
												SemiCheckStatus semiCheckStatus=new SemiCheckStatus();
												semiCheckStatus.setSemiCheckType(1);
												semiCheckStatus.setSemiCheckTypeName(semiCheckTypeName);
												semiCheckStatus.setSemiCheckTypeId(String.valueOf(semiCheckTypeId));
												semiCheckStatusList.add(semiCheckStatus);
											}
										}						
									}
								}
								
								client = null;
								client = new WebClient();
								JSONObject js14 = new JSONObject();
								js14.put("accountCode", accountCode);
								js14.put("userCode", semicheckRegister_userCode);
								js14.put("userPassword", password);
								js14.put("sessionKey", sessionkey);
								String result14 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllSemicheckDefect", js14.toString(),"application/json");
								JSONObject jobj14 = new JSONObject(result14);
								JSONObject obj14 = jobj14.optJSONObject("d");
								int status14 = obj14.optInt("Status");
								String message14 = obj14.optString("Message");
								if (status14 == 0) 
								{
									String result15 = obj14.optString("Result");
									JSONArray jarray = new JSONArray(result15);
									// Only rows with VALUEFLAG "1" are kept. An empty reply leaves
									// the previous, already emptied list, so handler case 0 does
									// not re-bind the spinner.
									if (jarray != null && jarray.length() > 0) 
									{
										defectnolist = new ArrayList<DefectNo>();
										DefectNo defectNo = new DefectNo();
										defectNo.setDefectId(0);
										defectNo.setDefectCode("0");
										defectNo.setDefectName("请选择缺陷号");
										defectnolist.add(defectNo);
										for (int i = 0; i < jarray.length(); i++) 
										{
											JSONObject obj = jarray.optJSONObject(i);
											String valueFlag = obj.optString("VALUEFLAG");
											if (valueFlag.equals("1")) 
											{
												int defectId = (int) obj.optDouble("DEFECTID");
												String defectCode = obj.optString("DEFECTCODE");
												String defectName = obj.optString("DEFECTNAME");
												DefectNo defectNo1 = new DefectNo();
												defectNo1.setDefectId(defectId);
												defectNo1.setDefectCode(defectCode);
												defectNo1.setDefectName(defectName);
												defectnolist.add(defectNo1);
											}
										}
									}
									client=null;
									client=new WebClient();
									JSONObject js15=new JSONObject();
									js15.put("accountCode", accountCode);
									js15.put("userCode", semicheckRegister_userCode);
									js15.put("userPassword", password);
									js15.put("sessionKey", sessionkey);
									String result16=client.doPost("http://"
											+ ServerAddress_ip + ":"+ ServerAddress_duankou + Constants.serverAction + "/GetAllScdefectPosition", js15.toString(),"application/json");
									JSONObject jobj16 = new JSONObject(result16);
									JSONObject jobj17=(JSONObject) jobj16.opt("d");
									int status15 = jobj17.optInt("Status");
									String message15 = jobj17.optString("Message");	
									if(status15 == 0) 
									{
										String result17 = jobj17.optString("Result");
										JSONArray jarray3 = new JSONArray(result17);
										
										if (jarray3 != null && jarray3.length() > 0) 
										{
											defectLocationList = new ArrayList<DefectLocation>();
											DefectLocation location1 = new DefectLocation();
											location1.setDefectPositionId(0);
											location1.setDefectPositionCode("0");
											location1.setDefectPositionName("请选择缺陷位置");
											defectLocationList.add(location1);
											for (int i = 0; i < jarray3.length(); i++) 
											{
												JSONObject jobj18 = jarray3.optJSONObject(i);
												String valueFlag=jobj18.optString("VALUEFLAG");
												if(valueFlag.equals("1"))
												{
													int defectPositionId = (int) jobj18.optDouble("DEFECTPOSITIONID");
													String defectPositionCode = jobj18.optString("DEFECTPOSITIONCODE");
													String defectPositionName = jobj18.optString("DEFECTPOSITIONNAME");
													DefectLocation location = new DefectLocation();
													location.setDefectPositionId(defectPositionId);
													location.setDefectPositionCode(defectPositionCode);
													location.setDefectPositionName(defectPositionName);
													defectLocationList.add(location);
												}										
											}
										}
										// handler case 0 is sent only after every option request
										// succeeded, so the UI binds a complete set of lists.
										handler.sendEmptyMessage(0);										
									} 
									else 
									{
										Message m=new Message();
										m.what=1;
										m.arg1=1;
										Bundle b=new Bundle();
										b.putInt("status", status15);
										b.putString("message",message15);
										m.setData(b);
										exceptionHandler.sendMessage(m);
									}
								} 
								else 
								{
									Message m=new Message();
									m.what=1;
									m.arg1=1;
									Bundle b=new Bundle();
									b.putInt("status", status14);
									b.putString("message",message14);
									m.setData(b);
									exceptionHandler.sendMessage(m);
								}
							} 
							else 
							{
								Message m=new Message();
								m.what=1;
								m.arg1=1;
								Bundle b=new Bundle();
								b.putString("message",message13);
								b.putInt("status", status13);
								m.setData(b);
								exceptionHandler.sendMessage(m);
							}
						} 
						else 
						{
							Message m=new Message();
							m.what=1;
							m.arg1=1;
							Bundle b=new Bundle();
							b.putString("message",message5);
							b.putInt("status", status5);
							m.setData(b);
							exceptionHandler.sendMessage(m);
						}
					}
					else{
						Message m=new Message();
						m.what=1;
						m.arg1=1;
						Bundle b=new Bundle();
						b.putString("message",message);
						b.putInt("status", status);
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}
				}
				else{
					Message m=new Message();
					m.what=1;
					m.arg1=1;
					Bundle b=new Bundle();
					b.putString("message",message10);
					b.putInt("status", status10);
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}			
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				Message m=new Message();
				m.what=0;
				Bundle b=new Bundle();
				b.putString("message","网络异常");
				m.setData(b);
				m.arg1=1;
				exceptionHandler.sendMessage(m);
			}
		}
	}
	
	/**
	 * Runs on the worker thread. It sends the typed number as "usercode" to GetUserCode, whose
	 * Result is a JSON object with a "TUser" array. The first row becomes w1, and
	 * reworkWorkNoValid is set to true; no rows means the number is unknown.
	 */
	private class ReworkWorkNoRunnable implements Runnable
	{
		String workno;

		public ReworkWorkNoRunnable(String workno) 
		{
			super();
			this.workno = workno;
		}
			
		@Override
		public void run() 
		{
			client = null;
			client = new WebClient();
			
			try {
				JSONObject js = new JSONObject();
				js.put("accountCode",accountCode);
				js.put("userCode",semicheckRegister_userCode);
				js.put("userPassword",password);
				js.put("sessionKey",sessionkey);
				js.put("usercode",workno);
				String result1 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetUserCode", js.toString(),"application/json");
				JSONObject j1 = new JSONObject(result1);
				JSONObject j2 = j1.optJSONObject("d");
				int status2 = j2.optInt("Status");
				String message2 = j2.optString("Message");
				
				if (status2 == 0) 
				{
					String result2 = j2.optString("Result");
					JSONObject jo3 = new JSONObject(result2);
					JSONArray jarray3 = jo3.optJSONArray("TUser");
			
					// An unknown number is reported as what 0 without arg1, so the barcode field
					// is untouched. Returning early skips handler case 1, because exceptionHandler
					// already closes the dialog.
					if (jarray3 == null || jarray3.length() <= 0) 
					{
						reworkWorkNoValid = false;
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putString("message", "此工号不存在");
						m.setData(b);
						exceptionHandler.sendMessage(m);
						return;
					}
					else{
						
						reworkWorkNoValid = true;
						JSONObject j4 = jarray3.optJSONObject(0);
						double userId = j4.optDouble("USERID");
						String userCode = j4.optString("USERCODE");
						String userName1 = j4.optString("USERNAME");
						w1=new WorkNo();
						w1.setUserId(userId);
						w1.setUserCode(userCode);
						w1.setUserName(userName1);
					}
				}
				else{
					// A server error is reported to exceptionHandler and still falls through to
					// handler case 1; both messages close the dialog and quit the looper.
					reworkWorkNoValid = false;
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putInt("status", status2);
					b.putString("message", message2);
					m.setData(b);
					exceptionHandler.sendMessage(m);	
				}					
				handler.sendEmptyMessage(1);
			}catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	}
	
	/**
	 * Runs on the worker thread. It sends the credentials plus "entityobj", an array holding one
	 * check with its status, edit type, rework data, checker, barcode and defects. The raw reply
	 * goes to handler case 2. An exception is reported as what 0 without arg1, so the barcode
	 * field stays locked until the next reply path unlocks it.
	 */
	private class SaveRunnable implements Runnable
	{	
		String semiCheckTypeId;
		ReworkProcedureInfo reworkProcedureInfo;
		String barcode;
		public SaveRunnable(String semiCheckTypeId,ReworkProcedureInfo reworkProcedureInfo,String barcode)
		{
			this.semiCheckTypeId=semiCheckTypeId;
			this.reworkProcedureInfo=reworkProcedureInfo;
			this.barcode=barcode;
		}
		
		
		@Override
		public void run() 
		{
			try 
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", semicheckRegister_userCode);
				jsonObject.put("userPassword", password);
				jsonObject.put("sessionKey", sessionkey);
				JSONArray productionDataEntitys = new JSONArray();
				JSONObject productionData = new JSONObject();
				productionData.put("SemiCheckCategory", "1");
				productionData.put("SemiCheckType", semiCheckTypeId);
				if (editFlag.equals("new")) 
				{
					productionData.put("SemiCheckEditType", "1"); // 1新增
				} 
				else if (editFlag.equals("update"))
				{
					// For a saved record the edit type is the saved status id plus 1, so a saved
					// status id of 3 sends 4, together with the record's SemiCheckID.
					productionData.put("SemiCheckEditType",productionInfo.getSemiCheckStatusId() + 1);
					productionData.put("SemiCheckID",productionInfo.getSemiCheckId());
				}
				if(reworkProcedureInfo!=null)
				{
				  int proId = Integer.parseInt(reworkProcedureInfo.getReworkProcedureID());
				  // The placeholder procedure has id "0" and is left out, so the request carries
				  // no rework procedure.
				  if(proId > 0) 
				  {
					 productionData.put("ReworkProcedureID",reworkProcedureInfo.getReworkProcedureID());
					 productionData.put("ReworkProcedureCode",reworkProcedureInfo.getReworkProcedureCode());
				  }			
				}
				if(w1!=null)
				{
					productionData.put("ReworkUserID",String.valueOf(w1.getUserId()));
					productionData.put("ReworkUserCode",w1.getUserCode());
				}
				productionData.put("SemiCheckUserID",semicheckRegister_userId);
				productionData.put("SemiCheckUserCode",semicheckRegister_userCode);
				productionData.put("BarCode",barcode);
				JSONArray productionDefects = new JSONArray();
				if(RecordSemiCheckBugActivity.productBugList != null|| RecordSemiCheckBugActivity.productBugList.size() > 0) 
				{
					// Each defect sends its number, remarks and, when present, its position. A
					// responsibility procedure with an id above 0 also sends its procedure and
					// production data id. Otherwise only the defect user is sent. Responsible
					// persons are added only when there are any.
					for (int j = 0; j < RecordSemiCheckBugActivity.productBugList.size(); j++) 
					{
						SemiCheckDefectInfo info = RecordSemiCheckBugActivity.productBugList.get(j);
						JSONObject jsonObject2 = new JSONObject();
						jsonObject2.put("DefectID",info.getDefectNo().getDefectId());
						jsonObject2.put("DefectCode",info.getDefectNo().getDefectCode());
						jsonObject2.put("DefectName",info.getDefectNo().getDefectName());
						jsonObject2.put("Remarks", info.getRemarks());
						if(info.getDefectLocation()!=null)
						{
							jsonObject2.put("DefectPositionID",info.getDefectLocation().getDefectPositionId());
							jsonObject2.put("DefectPositionCode",info.getDefectLocation().getDefectPositionCode());
							jsonObject2.put("DefectPositionName",info.getDefectLocation().getDefectPositionName());
						}
						ReworkProcedureInfo procedure=info.getResponsibilityProcedure();
					
						if(procedure!=null)
						{
							String dutyProcedureId = procedure.getReworkProcedureID();
							// The id is parsed as a double, so both "0" and "0.0" count as no
							// procedure.
							if (Double.parseDouble(dutyProcedureId) > 0) 
							{
								jsonObject2.put("DefectProcedureID", procedure.getReworkProcedureID());
								jsonObject2.put("DefectProcedureCode", procedure.getReworkProcedureCode());
								jsonObject2.put("DefectProcedureName", procedure.getReworkProcedureName());
								jsonObject2.put("DefectProductionDataID", info.getWorkno().getProductionDataId());
								jsonObject2.put("DefectUserID", info.getWorkno().getUserId());
								jsonObject2.put("DefectUserCode", info.getWorkno().getUserCode());
							    jsonObject2.put("DefectUserName", info.getWorkno().getUserName());
							} 
							else 
							{
								jsonObject2.put("DefectUserID", info.getWorkno().getUserId());
								jsonObject2.put("DefectUserCode",info.getWorkno().getUserCode());
								jsonObject2.put("DefectUserName",info.getWorkno().getUserName());	
							}
						}
						else{
							jsonObject2.put("DefectUserID", info.getWorkno().getUserId());
							jsonObject2.put("DefectUserCode",info.getWorkno().getUserCode());
							jsonObject2.put("DefectUserName",info.getWorkno().getUserName());	
						}
						
						JSONArray DefectResponsibles = new JSONArray();
						
						List<DutyPerson> dutyPersonList=RecordSemiCheckBugActivity.productBugList.get(j).getDutyPersonList();
						
						if(dutyPersonList!=null&&dutyPersonList.size()>0)
						{
							for(int k=0;k<dutyPersonList.size();k++)
							{
								JSONObject dutyPerson=new JSONObject();
								dutyPerson.put("StaffID",dutyPersonList.get(k).getStaffId());
								dutyPerson.put("UserID", dutyPersonList.get(k).getUserId());
								dutyPerson.put("UserCode", dutyPersonList.get(k).getUserCode());
								dutyPerson.put("UJobsID", dutyPersonList.get(k).getuJobsId());
								dutyPerson.put("StaffStatus",dutyPersonList.get(k).getStaffStatus());
								dutyPerson.put("SJobsID",dutyPersonList.get(k).getsJobsId());
								DefectResponsibles.put(dutyPerson);
							}
							jsonObject2.put("DefectResponsibles",DefectResponsibles);
						}
						productionDefects.put(jsonObject2);
					}
					// Defects are added only inside this branch; the check itself travels as the
					// single element of entityobj.
					productionData.put("SemiCheckDefects", productionDefects);
				}				
				productionDataEntitys.put(productionData);
				jsonObject.put("entityobj", productionDataEntitys);
				
				client = new WebClient();
				// The save endpoint path comes from Constants.SAVE_SEMI_CHECK_INFO rather than
				// serverAction plus a method name.
				String result = client.doPost("http://" + ServerAddress_ip+ ":" + ServerAddress_duankou +Constants.SAVE_SEMI_CHECK_INFO, jsonObject.toString(),"application/json");
	
				Bundle b=new Bundle();
				b.putString("result", result);
				Message m=new Message();
				m.what=2;
				m.setData(b);
				handler.sendMessage(m);
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				Message m=new Message();
				m.what=0;
				Bundle b=new Bundle();
				b.putString("message","网络异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	}

}
