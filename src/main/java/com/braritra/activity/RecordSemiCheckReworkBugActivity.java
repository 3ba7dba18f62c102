/*
 * Records one defect for a semi-finished product during rework. It loads the rework procedures for
 * the scanned barcode, settles a responsible work number and its staff, and on send puts the new
 * defect at the front of the shared static productBugList before finishing with result code 101.
 * Network calls run as runnables on a HandlerThread kept in mHandler, and their replies reach the
 * UI thread through handler (what 0 means procedures loaded, what 1 means staff JSON) or
 * exceptionHandler (what 0 shows a toast, what 1 shows a status alert). Each new lookup quits the
 * previous worker looper first, and each UI reply quits it again. Validation state lives in
 * dutyWorkNoValid and w1, which the text watcher, the Go action, the spinner listener and the
 * worker runnables all read and write.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.ReworkProcedureSpinnerAdapter;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.model.SemiCheckDefectInfo;
import com.braritra.model.WorkNo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.MultiChoicDialog;
import com.braritra.utils.MultiChoicePopWindow;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordSemiCheckReworkBugActivity extends Activity
{
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	/**
	 * Login values copied into the body of every request, together with the module, action and
	 * jsonData of each call.
	 */
	private String accountCode;
	private String semicheckRegister_userCode;
	private String password;
    private String sessionkey;
    /**
     * Static, so it outlives this activity and is shared with the caller; the send button inserts
     * at index 0, and the caller is told only by result code 101, since the result Intent carries
     * no extras.
     */
    public static List<SemiCheckDefectInfo> productBugList = new ArrayList();
    
    /**
     * Replaced at the start of each runnable; whichever worker thread runs last owns it.
     */
    private WebClient client;
    
    /**
     * Last procedure taken from the spinner, written both by the selection listener and by the
     * send button.
     */
    private ReworkProcedureInfo dutyProcedureInfo;
    /**
     * Built by ProcedureRunnable on the worker thread; index 0 is the placeholder prompt row and
     * server rows follow in response order.
     */
    private List<ReworkProcedureInfo> dutyProcedureList;
    private ReworkProcedureSpinnerAdapter dutyProcedureAdapter;
    private SharedPreferences preferences;
	private TextView titleTxtView;
	private ImageButton backbtn;
	private Spinner dutyProcedureSpinner;
	private EditText dutyWorkNoEdt;

	private ImageView btnSelectWorker;
	private TextView workerNameTxtView;
	private Button sendBtn;
	private EditText memoEdt;
	private View mRootView;
	private MultiChoicePopWindow mMultiChoicePopWindow;
	private MultiChoicDialog mMultiChoicDialog;
	/**
	 * Staff for the current procedure or work number; its order matches the boolean selection
	 * arrays, so flag i in a selection always refers to dutyPersonList.get(i).
	 */
	private List<DutyPerson> dutyPersonList;
	

	/**
	 * True only while the field text matches a work number confirmed by the server or taken from
	 * the selected procedure; the send button stops with a toast while it is false.
	 */
	private boolean dutyWorkNoValid =false;
	private boolean dutyPersonValid;
	
	private String barcode;
	private DefectNo defectNo;
	private DefectLocation location;
	private ReworkProcedureInfo reworkProcedureInfo;
    /**
     * WorkNo attached to the defect on send; set from the selected procedure's user or from the
     * GetUserCode lookup, and its user id is the third key in the duplicate check.
     */
    private WorkNo w1;
    private SemiCheckDefectInfo defectInfo;
    private String operationFlag;
    private Button modifyBtn;
    private List<Integer> checkedIndexList;
    /**
     * Staff attached to the defect; starts as a copy of the whole staff list, is rebuilt by the
     * pop window's OK button, and is null when nobody is chosen.
     */
    private List<DutyPerson> checkedDutyPersonList;
    private String memo;
    
    private TextView backtext;
	/**
	 * Only one worker is tracked at a time; starting a lookup quits the previous looper so its
	 * queued runnables are dropped.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Latest raw text of the work number field, read later by UpperCase.
	 */
	private String userUpper;
	/**
	 * Created on the UI thread, so UpperCase runs there and may change the EditText.
	 */
	private Handler upperH = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_semi_check_rework_bug);
		
     	preferences = getSharedPreferences("user",MODE_PRIVATE);
        ServerAddress_ip=preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou=preferences.getString("ServerAddress_duankou", "");
        accountCode=preferences.getString("AccountCode", "");
        semicheckRegister_userCode=preferences.getString("UserCode", "");
        password=preferences.getString("UserPassword", "");
        sessionkey=preferences.getString("SessionKey", "");
        initView();
        // The barcode becomes jsonData of the procedure lookup, and defectNo and location are
        // copied into each new defect; without extras no lookup starts and the spinner stays
        // empty.
        Bundle b = this.getIntent().getExtras();
        if (b!=null) 
        {
        	barcode = b.getString("barcode");
        	defectNo = (DefectNo) b.getSerializable("defectNo");
        	location = (DefectLocation) b.getSerializable("defectLocation");
        	// Closed by handler case 0 or by exceptionHandler once ProcedureRunnable replies.
        	ProcessDialogUtils.showProcessDialog(this);
        	initData();
        }
        // The staff selector stays disabled until a non-empty staff list arrives in handler case
        // 1.
        btnSelectWorker.setEnabled(false);
        titleTxtView.setText("记录缺陷");
        
        AllListeners();
	}
	private void initView()
	{
	    titleTxtView = (TextView) findViewById(R.id.title);
	    backbtn = (ImageButton) findViewById(R.id.left_img);
	    dutyProcedureSpinner = (Spinner) findViewById(R.id.procedurespinner);
	    dutyWorkNoEdt = (EditText) findViewById(R.id.worknoEdt);
	    btnSelectWorker = (ImageView) findViewById(R.id.btnselectWorker);
	    workerNameTxtView = (TextView) findViewById(R.id.workernametxt);
	    // Scrolling and marquee let a long "|"-joined list of names stay readable in one field.
	    workerNameTxtView.setMovementMethod(ScrollingMovementMethod.getInstance());
	    workerNameTxtView.setEllipsize(TruncateAt.MARQUEE);
	    workerNameTxtView.setMarqueeRepeatLimit(6);
	    
	    mRootView = findViewById(R.id.rootView);
	    sendBtn = (Button) findViewById(R.id.sendbtn);
	    modifyBtn = (Button) findViewById(R.id.modifybtn);
		memoEdt = (EditText) findViewById(R.id.memoEdt);
		backtext = (TextView) findViewById(R.id.back);
	}

	private void AllListeners()
	{
		backbtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		backtext.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		/**
		 *发送
		 */
		sendBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// No extras are put here; result code 101 alone tells the caller that
				// productBugList gained an entry.
				final Intent resultIntent = new Intent();
				SemiCheckDefectInfo p = new SemiCheckDefectInfo();	
				 memo = memoEdt.getText().toString();
                p.setValueFlag(1);
                p.setDefectNo(defectNo);
                p.setRemarks(memo);
                p.setDefectLocation(location);
                /**
                 * 选择责任工序
                 */
                if (dutyProcedureSpinner.getSelectedItem()!=null) {
					dutyProcedureInfo = (ReworkProcedureInfo) dutyProcedureSpinner.getSelectedItem();
					p.setResponsibilityProcedure(dutyProcedureInfo);
				}
                // Checks run in order: a work number is present, it was validated by Go or by a
                // procedure, then the names label is non-empty; each failure shows a toast and
                // leaves the activity open.
                String dutyWorkNo = dutyWorkNoEdt.getText().toString();
                if (TextUtils.isEmpty(dutyWorkNo)) {
                	CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 2000);
				}
                else {
                	if (!dutyWorkNoValid) {
                		CustomToast.showToast(getApplicationContext(), "请按回车键验证责任工号", 2000);
					}
                	else {
                		p.setWorkno(w1);
                		// The label is tested rather than checkedDutyPersonList; the pop window's
                		// OK button clears both together when nobody is picked.
                		if (TextUtils.isEmpty(workerNameTxtView.getText().toString())) {
                			CustomToast.showToast(getApplicationContext(), "责任人不能为空", 2000);
						}
                		else {
                			p.setDutyPersonList(checkedDutyPersonList);
							//检查新输入的产品缺陷信息是否已经存在
                			boolean isEquals = compareProductDefectInfoList(productBugList, p);
                			if (isEquals) {
                				CommonUtil.showRepeatDialog("产品缺陷信息重复，请重新输入", RecordSemiCheckReworkBugActivity.this);
                				CommonUtil.setDefault(2, getApplicationContext());
                			}
                			else {                			
                				// Index 0 keeps the newest defect first.
                				productBugList.add(0, p);
                				setResult(101, resultIntent);
                				finish();
							}
						}
					}
				}
			}
		});
		/**
		 * 显示多选列表
		 */
		btnSelectWorker.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMultiChoiceWindow();
			}
		});
		dutyWorkNoEdt.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Any edit that no longer matches w1's user code, ignoring case, clears validity,
				// so the user must press Go again; "ab12" still matches a validated "AB12".
				userUpper = dutyWorkNoEdt.getText().toString();
				if (w1 == null || !userUpper.equalsIgnoreCase(w1.getUserCode())) {
					dutyWorkNoValid = false;
				}
				// One delayed UpperCase is posted per lowercase letter, so "ab1" posts two. The
				// rewrite fires this watcher again, but upper-case text posts nothing, which ends
				// the cycle.
				for (int i = 0; i < userUpper.length(); i++) {
					if (((userUpper.charAt(i)) + 0) >= 'a' && ((userUpper.charAt(i)) + 0) <= 'z') {
						upperH.postDelayed(UpperCase, 300);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		dutyWorkNoEdt.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only IME_ACTION_GO starts a lookup; returning true consumes every editor action,
				// including the others.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String workno = dutyWorkNoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(), "工号不能为空", 2000);
					}
					// 选择责任人
					else {
						ProcessDialogUtils.showProcessDialog(RecordSemiCheckReworkBugActivity.this);
						// Queued runnables of the old worker are removed and its looper quit; a
						// runnable that is already running still finishes.
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						thread=null;
						thread = new HandlerThread("dutyWorkTypeThread", Thread.NORM_PRIORITY);
						thread.start();
						mHandler=new Handler(thread.getLooper());
						WorkNoDutyPersonRunnable workNoRunnable = new WorkNoDutyPersonRunnable(workno);
						// Resolves the typed code to a user and then loads that user's staff; the
						// reply goes to handler case 1 or to exceptionHandler.
						mHandler.post(workNoRunnable);
					}

				}
				return true;
			}
		});
		dutyProcedureSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (parent != null) {

					dutyProcedureInfo = (ReworkProcedureInfo) parent.getItemAtPosition(position);
					/**
					 * 请选择责任工序
					 */
					if (dutyProcedureInfo.getReworkProcedureName().equals("请选择责任工序")){
						dutyWorkNoEdt.setEnabled(true);
						dutyWorkNoEdt.setText("");
						btnSelectWorker.setEnabled(false);
						workerNameTxtView.setText("");
						dutyPersonList = null;
						checkedDutyPersonList = null;
					}
					else {
						// Editing is locked and send disabled until the staff reply arrives;
						// handler case 1 and exceptionHandler case 0 re-enable send.
						dutyWorkNoEdt.setEnabled(false);
						sendBtn.setEnabled(false);
						final String userId = dutyProcedureInfo.getUserId();
						final String userCode = dutyProcedureInfo.getUserCode();
						final String productionDataId = dutyProcedureInfo.getDefectProductionDataId();
						final String userName = dutyProcedureInfo.getUserName();
						/**
						 * 判断责任工序是否包含责任人
						 */
						if (!TextUtils.isEmpty(dutyProcedureInfo.getUserCode())) {
							
							dutyWorkNoValid = true;
							w1 = new WorkNo();
							w1.setUserId(Double.parseDouble(userId));
							w1.setUserCode(userCode);
							w1.setUserName(userName);
							w1.setProductionDataId(Double.parseDouble(productionDataId));
						}
						// This fires the text watcher; because the text equals w1's user code,
						// validity set just above survives.
						dutyWorkNoEdt.setText(userCode);

						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						thread=null;
						thread = new HandlerThread("dutyPersonThread", Thread.NORM_PRIORITY);
						thread.start();
						mHandler=new Handler(thread.getLooper());
						// Staff are looked up by the procedure's production data id, not by the
						// user.
						DutyPersonRunnable dutyPersonRunnable = new DutyPersonRunnable(productionDataId);
						mHandler.post(dutyPersonRunnable);
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});

	}
	private void initData()
	{
		// First worker of the screen; later lookups replace it through mHandler.
		thread=null;
		thread = new HandlerThread("dutyProcedureThread", Thread.NORM_PRIORITY);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		ProcedureRunnable procedureRunnable = new ProcedureRunnable();
		mHandler.post(procedureRunnable);
	}
	private class ProcedureRunnable implements Runnable{
		
		@Override
		public void run()
		{
			client = null;
			client = new WebClient();
			JSONObject js1 = new JSONObject();
			try
			{
				js1.put("accountCode", accountCode);
				js1.put("userCode", semicheckRegister_userCode);
				js1.put("userPassword", password);
				js1.put("sessionKey", sessionkey);
				js1.put("jsonData", barcode);
				js1.put("module", "SemiRework");
				js1.put("action", "GetSemiReworkPassProcedure");
				String result2 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "DoAction", js1.toString(), "application/json");
				JSONObject jobj4 = new JSONObject(result2);
				// A missing "d" object or unparsable body ends in the catch below and is reported
				// as a network error.
				JSONObject jobj5 = jobj4.optJSONObject("d");
				int status5 = jobj5.optInt("Status");
				String message5 = jobj5.optString("Message");
				if (status5 == 0)
				{
					String result5 = jobj5.optString("Result");
					JSONObject jobj6 = new JSONObject(result5);
					JSONArray jarray6 = jobj6.optJSONArray("Table");
					dutyProcedureList = new ArrayList<ReworkProcedureInfo>();
					// The placeholder row always comes first, so the list is never empty even when
					// Table is absent.
					ReworkProcedureInfo reworkProcedure1 = new ReworkProcedureInfo();
					reworkProcedure1.setReworkProcedureID("0");
					reworkProcedure1.setReworkProcedureCode("0");
					reworkProcedure1.setReworkProcedureName("请选择责任工序");
					reworkProcedure1.setUserId("0");
					reworkProcedure1.setUserCode("0");
					dutyProcedureList.add(reworkProcedure1);
					if (jarray6 != null && jarray6.length() > 0)
					{
						String procedureCode, procedureName;
						String userName;
						int procedureId, userId, defectPoductionDataId;
						String userCode;
						for (int i = 0; i < jarray6.length(); i++)
						{
							JSONObject jobj7 = jarray6.optJSONObject(i);
							// Numbers are read as double and cut to int, so 12.0 becomes "12"; a
							// missing field gives NaN, which casts to 0.
							procedureId = (int) jobj7.optDouble("PROCEDUREID");
							procedureCode = jobj7.optString("PROCEDURECODE");
							procedureName = jobj7.optString("PROCEDURENAME");
							userId = (int) jobj7.optDouble("USERID");
							userCode = jobj7.optString("USERCODE");
							userName = jobj7.optString("USERNAME");
							defectPoductionDataId = (int) jobj7.optDouble("PRODUCTIONDATAID");
							/***
							 * 解析赋值
							 */
							ReworkProcedureInfo dutyProcedure = new ReworkProcedureInfo();
							dutyProcedure.setReworkProcedureID(String.valueOf(procedureId));
							dutyProcedure.setReworkProcedureCode(procedureCode);
							dutyProcedure.setReworkProcedureName(procedureName);
							dutyProcedure.setUserId(String.valueOf(userId));
							dutyProcedure.setUserCode(userCode);
							dutyProcedure.setUserName(userName);
							dutyProcedure.setDefectProductionDataId(String.valueOf(defectPoductionDataId));
							dutyProcedureList.add(dutyProcedure);
						}
					}
					// The list is handed to the UI thread by message, because the adapter must be
					// set there.
					handler.sendEmptyMessage(0);
				}
		        else{
		        	Message m=new Message();
		  	        m.what=1;
		  	        Bundle b=new Bundle();
		  	        b.putString("message", message5);
		  	        b.putInt("status", status5);
		  	        m.setData(b);
		  	        exceptionHandler.sendMessage(m);
		        }
			} catch (Exception e)
			{
				e.printStackTrace();
    			Message m=new Message();
    	        m.what=0;
    	        Bundle b=new Bundle();
    	        b.putString("message", "网络异常");
    	        m.setData(b);
    	        exceptionHandler.sendMessage(m);
			}
		}

	}
	private class DutyPersonRunnable implements Runnable{
		
		String productionDataId;
		
		public DutyPersonRunnable(String productionDataId){
			this.productionDataId = productionDataId;
		}
		
		@Override
		public void run()
		{
			try {
		        client = null;
                client = new WebClient();
                JSONObject js1=new JSONObject();
                js1.put("accountCode", accountCode);
                js1.put("userCode", semicheckRegister_userCode);
                js1.put("userPassword", password);
                js1.put("sessionKey", sessionkey);
                js1.put("module", "SemiRework");
                js1.put("action", "GetSemiReworkDefectStaffByProductionDataID");
                js1.put("jsonData", productionDataId);  
                String result2=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/DoAction", js1.toString(), "application/json");          
                Bundle b=new Bundle();
                b.putString("result", result2);
                Message m=new Message();
      	        m.what=1;
      	        m.setData(b);
      	        handler.sendMessage(m);
				
			} catch (Exception e)
			{
				e.printStackTrace();
    			Message mm=new Message();
    	        mm.what=0;
    	        Bundle b=new Bundle();
    	        b.putString("message", "网络异常");
    	        mm.setData(b);
    	        exceptionHandler.sendMessage(mm);
			}
		}

	}
	
	/**
	 * Built with the no-argument constructor while the activity is created, so it runs on the main
	 * looper.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what){
				// Case 0 quits the worker and installs the adapter; with at least one server row
				// it selects index 1, which fires the selection listener and starts that
				// procedure's staff lookup.
				case 0:
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
				        mHandler.getLooper().quit();	
					}
					dutyProcedureAdapter = new ReworkProcedureSpinnerAdapter(RecordSemiCheckReworkBugActivity.this, dutyProcedureList);
					dutyProcedureSpinner.setAdapter(dutyProcedureAdapter);
					if (dutyProcedureList != null && dutyProcedureList.size() > 1) {
						dutyProcedureSpinner.setSelection(1);
					}
					break;
				// Shared by the procedure-based and the work-number-based staff lookups, which
				// both send the raw response as "result".
				case 1:
		        	String result;
					String message;
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
				        mHandler.getLooper().quit();	
					}
		        	Bundle b=msg.getData();
		        	result=b.getString("result");
					try
					{
						JSONObject obj = new JSONObject(result);
						JSONObject obj1 = obj.getJSONObject("d");
						int status = obj1.optInt("Status");
						// Send is re-enabled as soon as "d" parses, before Status is checked.
						sendBtn.setEnabled(true);
						message = obj1.optString("Message");
						if (status == 0)
						{
							String result1 = obj1.optString("Result");
							JSONObject resultObj = new JSONObject(result1);
							JSONArray jarray = resultObj.optJSONArray("Table");
							if (jarray != null && jarray.length() > 0)
							{
								// Each person also carries w1's user id and code when w1 is set.
								dutyPersonList = new ArrayList<DutyPerson>();							
								for (int i = 0; i < jarray.length(); i++)
								{
									JSONObject obj2 = jarray.optJSONObject(i);
									int staffId = (int)obj2.optDouble("STAFFID");
									String staffCode = obj2.optString("STAFFCODE");
									String staffName = obj2.optString("STAFFNAME");
									int staffStatus = (int) obj2.optDouble("STAFFSTATUS");
									int sJobsId = (int) obj2.optDouble("SJOBSID");
									int uJobsId = (int) obj2.optDouble("UJOBSID");
									DutyPerson dp = new DutyPerson();
									dp.setStaffId(staffId);
									dp.setStaffCode(staffCode);
									dp.setStaffName(staffName);
									dp.setStaffStatus(staffStatus);
									dp.setsJobsId(sJobsId);
									dp.setuJobsId(uJobsId);
									/*
									 * 责任工号user
									 */
									if (w1 != null) {
										dp.setUserId((int) w1.getUserId());
										dp.setUserCode(w1.getUserCode());
									}
									dutyPersonList.add(dp);
								}
								/**
								 * MultiChoiceDialog
								 */
								if (dutyPersonList!=null) {
									
									// All flags start true, so every returned person is
									// preselected both in the label and in the pop window.
									booleans=new boolean[dutyPersonList.size()];
									if (dutyPersonList.size()>0) {
										
										dutyPersonValid = true;
										btnSelectWorker.setEnabled(true);
										checkedDutyPersonList = new ArrayList<DutyPerson>();
										checkedDutyPersonList.addAll(dutyPersonList);
										StringBuffer sb = new StringBuffer();
										for (Iterator iterator = checkedDutyPersonList.iterator(); iterator
												.hasNext();)
										{
											DutyPerson person = (DutyPerson) iterator.next();
											String staffName = person.getStaffName();
											sb.append(staffName+"|");
										}
										String dutyperson = sb.toString();
										// The trailing separator is removed, so "A|B|" becomes
										// "A|B".
										dutyperson = dutyperson.substring(0, dutyperson.length() - 1);
										workerNameTxtView.setText("");
								    	workerNameTxtView.setText(dutyperson);
								    	for (int i = 0; i < booleans.length; i++)
										{
											booleans[i] = true;
										}
										initDutyPersonPopWindow(booleans);
										initDutyPersonDialog(booleans);
									}
									else {
										checkedDutyPersonList = null;
										workerNameTxtView.setText("");
										initDutyPersonPopWindow(booleans);
										initDutyPersonDialog(booleans);
									}
								}								
							}
							else{
					        	Message m=new Message();
					  	        m.what=0;
					  	        Bundle b1=new Bundle();
					  	        b1.putString("message", "此责任人不存在");
					  	        checkedDutyPersonList = null;
					  	        workerNameTxtView.setText("");
					  	        btnSelectWorker.setEnabled(false);
					  	        m.setData(b1);
					  	        exceptionHandler.sendMessage(m);
							}
						}
				        else{
				        	Message m=new Message();
				  	        m.what=1;
				  	        Bundle b1=new Bundle();
				  	        b1.putString("message", message);
				  	        b1.putInt("status", status);
				  	        m.setData(b1);
				  	        exceptionHandler.sendMessage(m);
				        }
					} catch (JSONException e)
					{
						e.printStackTrace();
						Message m=new Message();
						m.what=0;
						Bundle b1=new Bundle();
						b1.putString("message", "网络异常");
						m.setData(b1);
						exceptionHandler.sendMessage(m);
					}
					break;
			}
		}
	};
	/*
	 * 	异常处理
	 */
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b;
			String message;
			int status;
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
			        mHandler.getLooper().quit();	
				}
				sendBtn.setEnabled(true);
				b = msg.getData();
				message = b.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				b=msg.getData();
		        status=b.getInt("status");
		        message=b.getString("message");
		        CommonUtil.setDefault(2, getApplicationContext());
		        CommonUtil.showBarCodeAlertDialog(status, message, RecordSemiCheckReworkBugActivity.this,null,null,null);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
			        mHandler.getLooper().quit();	
				}
				break;
				default:
					break;
			}
		}
	};
	
	private class WorkNoDutyPersonRunnable implements Runnable{
		
		String workno;
		
		public WorkNoDutyPersonRunnable(String workno){
			this.workno = workno;
		}
		
		@Override
		public void run()
		{
			 
			try
			{
				client = null;
	   			client = new WebClient();
	   			JSONObject js1 = new JSONObject();
				js1.put("accountCode", accountCode);
				js1.put("userCode", semicheckRegister_userCode);
				js1.put("userPassword", password);
				js1.put("sessionKey", sessionkey);
				js1.put("usercode", workno);
				String result1 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "GetUserCode", js1.toString(), "application/json");
				JSONObject j1 = new JSONObject(result1);
				JSONObject j2 = j1.optJSONObject("d");
				int status2 = j2.optInt("Status");
				String message2 = j2.optString("Message");
				if (status2 == 0)
				{
					String result2 = j2.optString("Result");
					JSONObject jo3 = new JSONObject(result2);
					JSONArray jarray3 = jo3.optJSONArray("TUser");
					if (jarray3 != null && jarray3.length() > 0)
					{
						JSONObject j4 = jarray3.optJSONObject(0);
						double userId = j4.optDouble("USERID");
						String userCode = j4.optString("USERCODE");
						String userName = j4.optString("USERNAME");

						// Validity and w1 are set before the staff request, so they stay set even
						// if that request throws; this w1 has no production data id.
						dutyWorkNoValid = true;
						w1 = new WorkNo();
						w1.setUserId(userId);
						w1.setUserCode(userCode);
						w1.setUserName(userName);

						client = null;
						client = new WebClient();
						JSONObject js3 = new JSONObject();
						js3.put("accountCode", accountCode);
						js3.put("userCode", semicheckRegister_userCode);
						js3.put("userPassword", password);
						js3.put("sessionKey", sessionkey);
						js3.put("module", "SemiRework");
						js3.put("action", "GetSemiReworkDefectStaffByUserID");
						// The user id is a double, so jsonData goes out as a number rather than a
						// string.
						js3.put("jsonData", w1.getUserId());
						String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/" + "DoAction", js3.toString(), "application/json");
						Bundle b = new Bundle();
						b.putString("result", result3);
						Message m = new Message();
						m.what = 1;
						m.setData(b);
						handler.sendMessage(m);
					}
					else {
						// An unknown work number and a non-zero Status both clear validity before
						// the error is reported.
						dutyWorkNoValid=false;
			        	Message m=new Message();
			  	        m.what=0;
			  	        Bundle b=new Bundle();
			  	        b.putString("message", "此工号不存在");
			  	        m.setData(b);
			  	        exceptionHandler.sendMessage(m);
					}
				}
				else{
					dutyWorkNoValid=false;
		        	Message m=new Message();
		  	        m.what=1;
		  	        Bundle b=new Bundle();
		  	        b.putString("message", message2);
		  	        b.putInt("status", status2);
		  	        m.setData(b);
		  	        exceptionHandler.sendMessage(m);
				}
				
			} catch (Exception e)
			{
				e.printStackTrace();
    			Message mm=new Message();
    	        mm.what=0;
    	        Bundle b=new Bundle();
    	        b.putString("message", "网络异常");
    	        mm.setData(b);
    	        exceptionHandler.sendMessage(mm);
			} 
		}
	}
	
	public void showMultiChoiceWindow()
	{
		// The button is enabled only in the branch that also builds this window, so the window
		// exists whenever a click can reach this line.
		mMultiChoicePopWindow.show(true);
	}
	
	/**
	 * The OK button rebuilds checked staff from the selection flags, whose indexes map directly
	 * onto dutyPersonList.
	 */
	public void initDutyPersonPopWindow(boolean[] booleans){

		mMultiChoicePopWindow = new MultiChoicePopWindow(this, mRootView, dutyPersonList, booleans);
		mMultiChoicePopWindow.setTitle("责任人列表");
		mMultiChoicePopWindow.setOnOKButtonListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean[] selItems = mMultiChoicePopWindow.getSelectItem();
				// The list is replaced before the early return, so an absent selection leaves it
				// empty while the label keeps its old text.
				checkedDutyPersonList = null;
				checkedDutyPersonList = new ArrayList<DutyPerson>();
				StringBuffer stringBuffer = new StringBuffer();
				if (selItems == null || selItems.length <= 0)
				{
					return;
				}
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
				// With nobody chosen the list becomes null and the label is cleared, so the send
				// button stops at its empty-name check.
				if (checkedDutyPersonList == null || checkedDutyPersonList.size() <= 0)
				{
					checkedDutyPersonList = null;
					workerNameTxtView.setText("");
					return;
				}
				String dutyperson = stringBuffer.toString();
				if (dutyperson.length() > 0)
				{
					dutyperson = dutyperson.substring(0, dutyperson.length() - 1);
					workerNameTxtView.setText(dutyperson);
				}
				
			}
		});
	}
	
	/**
	 * Selection flags that handler case 1 builds and passes to both the pop window and the dialog.
	 */
	boolean[] booleans;
	public void initDutyPersonDialog(boolean[] booleans){
		// Dialog over the same staff list and flags as the pop window; its OK button shows a toast
		// when no selection array is available.
		mMultiChoicDialog = new MultiChoicDialog(this, dutyPersonList,booleans);
		mMultiChoicDialog.setTitle("责任人列表");
		mMultiChoicDialog.setOnOKButtonListener(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				boolean[] selItems = mMultiChoicDialog.getSelectItem();
				StringBuffer stringBuffer = new StringBuffer();
				if (selItems == null || selItems.length <= 0)
				{
					CustomToast.showToast(getApplicationContext(), "请选择责任人", 2000);
					return;
				}
				int size = selItems.length;
				for (int i = 0; i < size; i++)
				{
					if (selItems[i])
					{
						stringBuffer.append(i + " ");
					}
				}
			}
		});
	}
	/**
	 * 判断当前产品缺陷信息是否已经存在
	 * @param originalProductDefectInfoList
	 * @param newProductDefectInfo
	 * @return true if an entry with the same defect, location and user already exists
	 */
	public static boolean compareProductDefectInfoList(List<SemiCheckDefectInfo> originalProductDefectInfoList, SemiCheckDefectInfo newProductDefectInfo) {
		// Every entry is checked with no early exit; any match across all three ids makes the
		// result true, and an empty list gives false.
		boolean isEquals = false;
		for (SemiCheckDefectInfo original : originalProductDefectInfoList) {
			if (newProductDefectInfo.getDefectNo().getDefectId() == original.getDefectNo().getDefectId()) {
				if (newProductDefectInfo.getDefectLocation().getDefectPositionId() == original.getDefectLocation().getDefectPositionId()) {
					if (newProductDefectInfo.getWorkno().getUserId() == original.getWorkno().getUserId()) {
						isEquals = true;
					}
				}
			}
			
		}
		return isEquals;
	}
	
	Runnable UpperCase = new Runnable() {
		public void run() {
			// Rewrites the field in upper case and moves the cursor to the end; a-z letters keep
			// the same length, so the saved length fits the new text.
			dutyWorkNoEdt.setText(userUpper.toUpperCase());
			dutyWorkNoEdt.setSelection(userUpper.length());
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.record_semi_check_rework_bug, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The settings item is consumed without doing anything; other items go to the default
		// handling.
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
