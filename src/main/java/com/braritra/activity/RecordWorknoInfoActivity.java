/*
 * Lets the user pick a work type and look up a staff member by code, then adds a DutyPerson that
 * combines the two to FrequencyAllocationActivity.dutypersonList and finishes with result code
 * 103. onCreate reads the server address and credentials from the "user" preferences and posts
 * worknoWorktypeRunnable to a background HandlerThread, which signals handler (what 0) to fill the
 * spinner, or exceptionHandler on failure. Confirming a staff code locks the code field, starts a
 * fresh HandlerThread and posts WorknoInfoRunnable, whose raw response handler parses on the main
 * thread (what 1). The first row it parses becomes dutyperson, the only source of the staff fields
 * that the add button copies.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.WorkTypeSpinnerAdapter;
import com.braritra.model.DutyPerson;
import com.braritra.model.WorkType;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 记录工号的相关信息，比如选择工种，输入员工编号，显示员工信息等
 */
public class RecordWorknoInfoActivity extends Activity {
	private Spinner worknoWorkTypeSpinner;
	private EditText staffCodeEdt,memoEdt;
	private TextView staffNameView,staffWorkTypeView,organizationView,staffStatusView;
	private Button addBtn;
	private ImageButton backbtn;
	private TextView backtext,title;
	/**
	 * Read from the launching intent's "userId" extra and sent only with the work type request.
	 */
	private int userId;
	
	/**
	 * Both are replaced at each staff lookup, so after one they refer to the lookup thread, whose
	 * looper handler quits on reply.
	 */
	private HandlerThread thread;
	private Handler mHandler;

	private String accountCode, sessionkey, password, recordWorkno_userCode, staffCode,
			ServerAddress_ip, ServerAddress_duankou, userUpper,operationFlag,
			memo,staffName,staffWorkType,organizationName,staffStatus;
	/**
	 * Private "user" preferences, read once in onCreate; a missing key yields an empty string in
	 * the request URL or body.
	 */
	private SharedPreferences preferences;

	private WorkTypeSpinnerAdapter worktypeAdapter = null;
	private WebClient client = null;
	private List<WorkType> worktypeList = null;//用于存放从服务器获取的工种列表
	/**
	 * Scratch instance reused by worknoWorktypeRunnable while it builds worktypeList; the add
	 * button declares its own local wt.
	 */
	private WorkType wt = null;//工种实体类
	/**
	 * First row of the most recent successful lookup; stays at the previous value when a lookup
	 * finds nothing.
	 */
	private DutyPerson dutyperson;
	/**
	 * Emptied before every lookup and refilled on the main thread, so it holds only the rows of
	 * the last response.
	 */
	private List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_workno_info);
		initview();
		title.setText("记录工号信息");
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString(
				"ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		recordWorkno_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// 获取传递过来的值
		Bundle b = this.getIntent().getExtras();
		// getExtras() is dereferenced directly, so the launching intent must carry extras with
		// "userId" and "operationFlag".
		userId = b.getInt("userId");
		operationFlag = b.getString("operationFlag");
		// Only the "add" flag makes the add button visible; any other value leaves it as the
		// layout declares it.
		if(operationFlag.equals("add"))
			addBtn.setVisibility(View.VISIBLE);
		// Closed by handler case 0 when the spinner is filled, or by exceptionHandler on a server
		// or network error.
		ProcessDialogUtils.showProcessDialog(this);
		// 在异步线程中去获取工种信息
		thread = new HandlerThread("MyHandlerThread", 5);
		thread.start();// 启动线程
		mHandler = new Handler(thread.getLooper());// 这里指定了异步的线程
		mHandler.post(worknoWorktypeRunnable);// 用异步线程启动程序
		allListener();
	}

	/**
	 * Must run before onCreate sets the title text, since title is null until bound here.
	 */
	private void initview()
	{
		title=(TextView) findViewById(R.id.title);
		worknoWorkTypeSpinner = (Spinner) findViewById(R.id.worknoworktype);
		staffCodeEdt=(EditText) findViewById(R.id.staffcodetxt);
		staffNameView=(TextView) findViewById(R.id.staffnametxt);
		staffWorkTypeView=(TextView) findViewById(R.id.staffworktypetxt);
		organizationView=(TextView) findViewById(R.id.organizationtxt);
		staffStatusView=(TextView) findViewById(R.id.staffstatustxt);
		memoEdt=(EditText) findViewById(R.id.memotxt);
		addBtn=(Button) findViewById(R.id.AddBtn);
		backbtn=(ImageButton) findViewById(R.id.left_img);
		backtext=(TextView) findViewById(R.id.back);
	}
	
	/**
	 * Attaches every listener; called at the end of onCreate after the background fetch is posted.
	 */
	private void allListener()
	{
		// Both back controls finish without setting a result.
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backtext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// 获取员工信息编辑框的回车事件
		staffCodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME Go action starts a lookup; the listener returns true for every
				// action, so all are consumed.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String staffCode = staffCodeEdt.getText().toString();
					// removeAll with the list itself empties it, clearing rows from the previous
					// lookup.
					if (dutyPersonList != null && dutyPersonList.size() > 0)
						dutyPersonList.removeAll(dutyPersonList);
					if (!TextUtils.isEmpty(staffCode)) {
						// 弹出遮障
						ProcessDialogUtils
								.showProcessDialog(RecordWorknoInfoActivity.this);
						// 设置不可编辑
						staffCodeEdt.setFocusable(false);
						staffCodeEdt.setEnabled(false);
						// 限制输入
						staffCodeEdt
								.setFilters(new InputFilter[] { new InputFilter() {
									// Blocks edits while a lookup runs: an empty source (a
									// deletion) returns the replaced part of dest, undoing it, and
									// any insertion returns "", dropping it.
									public CharSequence filter(CharSequence source,
											int start, int end, Spanned dest,
											int dstart, int dend) {
										if (source.length() < 1)
											return dest.subSequence(dstart, dend);
										return "";
									}
								} });
						// 在子线程中去获取网络数据，通知子线程取数据
						thread = new HandlerThread("userThread", 5);
						thread.start();// 启动线程
						// 这里指定了异步的线程
						mHandler = new Handler(thread.getLooper());
						// 创建一个Runnable对象
						WorknoInfoRunnable worknoInfoRunnable = new WorknoInfoRunnable(
								staffCode);
						// 用异步线程启动程序
						mHandler.post(worknoInfoRunnable);
					} else {
						CustomToast.showToast(getApplicationContext(),
								"员工编号不能为空", 2000);
					}
				}
				return true;
			}
		});
		staffCodeEdt.addTextChangedListener(new TextWatcher() {
			// 当文本改变后
			@Override
			public void afterTextChanged(Editable arg0) {
				// 获取员工信息
				// 判断输入的字符串中是否包含换行符
				if (staffCodeEdt.getText().toString().contains("\n")) {
					String staffCode = staffCodeEdt.getText().toString().trim()
							.replaceAll("\\n", "");
					if (dutyPersonList != null && dutyPersonList.size() > 0)
						dutyPersonList.removeAll(dutyPersonList);
					if (!TextUtils.isEmpty(staffCode)) {
						// 弹出遮障
						ProcessDialogUtils
								.showProcessDialog(RecordWorknoInfoActivity.this);
						// 设置不可编辑
						staffCodeEdt.setFocusable(false);
						staffCodeEdt.setEnabled(false);
						// 限制输入
						staffCodeEdt
								.setFilters(new InputFilter[] { new InputFilter() {
									public CharSequence filter(CharSequence source,
											int start, int end, Spanned dest,
											int dstart, int dend) {
										if (source.length() < 1)
											return dest.subSequence(dstart, dend);
										return "";
									}
								} });
						// 在子线程中去获取网络数据，通知子线程取数据
						thread = new HandlerThread("userThread", 5);
						thread.start();// 启动线程
						// 这里指定了异步的线程
						mHandler = new Handler(thread.getLooper());
						// 创建一个Runnable对象
						WorknoInfoRunnable worknoInfoRunnable = new WorknoInfoRunnable(
								staffCode);
						// 用异步线程启动程序
						mHandler.post(worknoInfoRunnable);
					} else {
						CustomToast.showToast(getApplicationContext(),
								"员工编号不能为空", 2000);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里有小写字母时，转换成大写字母，并在光标处显示
				userUpper = staffCodeEdt.getText().toString();
				// Codes 97 to 122 are ASCII 'a' to 'z'; one delayed UpperCase is posted per
				// lowercase char, so "ab1" posts it twice, both writing the same text.
				for (int i = 0; i < userUpper.length(); i++) {
					if (userUpper.charAt(i) + 0 >= 97
							&& userUpper.charAt(i) + 0 <= 122) {
						// 延缓调用UpperCase
						upperH.postDelayed(UpperCase, 300);
					}
				}
			}
		});
		
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getSelectedItem is null until handler case 0 has set the adapter, so a click
				// before the list loads does nothing.
				if((WorkType)worknoWorkTypeSpinner.getSelectedItem()!=null)
				{
					WorkType wt=(WorkType)worknoWorkTypeSpinner.getSelectedItem();
					// Index 0 is the placeholder that worknoWorktypeRunnable inserts, detected by
					// its name rather than its id 0.
					if(wt.getJobsName().equals("请选择工种"))
					{
						CustomToast.showToast(
								getApplicationContext(),
								"请选择工种",
								2000);
					}else
					{
						// The checks below stop at the first empty field and show its toast; the
						// staff fields are filled only by a lookup.
						staffCode=staffCodeEdt.getText().toString();
						if(TextUtils.isEmpty(staffCode))
							CustomToast.showToast(getApplicationContext(), "员工编号不能为空", 2000);
						else
						{
							staffName=staffNameView.getText().toString();
							if(TextUtils.isEmpty(staffName))
								CustomToast.showToast(getApplicationContext(), "员工姓名不能为空", 2000);
							else
							{
								staffWorkType=staffWorkTypeView.getText().toString();
								if(TextUtils.isEmpty(staffWorkType))
									CustomToast.showToast(getApplicationContext(), "员工工种不能为空", 2000);
								else
								{
									organizationName=organizationView.getText().toString();
									if(TextUtils.isEmpty(organizationName))
										CustomToast.showToast(getApplicationContext(), "组织机构不能为空", 2000);
									else
									{
										staffStatus=staffStatusView.getText().toString();
										if(TextUtils.isEmpty(staffStatus))
											CustomToast.showToast(getApplicationContext(), "员工状态不能为空", 2000);
										else
										{
											memo=memoEdt.getText().toString().trim();
											
												// uJobs fields take the work type chosen in the
												// spinner, while sJobs and the other fields come
												// from the looked-up staff.
												DutyPerson dp = new DutyPerson();
												dp.setuJobsId(wt.getJobsID());
												dp.setuJobsName(wt.getJobsName());
												dp.setStaffId(dutyperson.getStaffId());
												dp.setStaffCode(dutyperson.getStaffCode());
												dp.setStaffName(dutyperson.getStaffName());
												dp.setsJobsId(dutyperson.getsJobsId());
												dp.setJobsName(dutyperson.getJobsName());
												dp.setOrganizationId(dutyperson.getOrganizationId());
												dp.setOrganizationName(dutyperson.getOrganizationName());
												dp.setStaffStatus(dutyperson.getStaffStatus());
												dp.setStatusName(dutyperson.getStatusName());
												dp.setMemo(memo);
												// 判断工号列表中是否已经存在dutyperson
												if (CommonUtil.compareStaffInfo(FrequencyAllocationActivity.dutypersonList,
														dp)) {
													CustomToast.showToast(
															getApplicationContext(),
															"班次配置信息重复",
															2000);
												} else {
													// New entries go to the front of the shared static
													// list; result code 103 with an empty intent tells
													// the caller to refresh.
													FrequencyAllocationActivity.dutypersonList.add(0,
															dp);
													Intent resultIntent = new Intent();
													RecordWorknoInfoActivity.this.setResult(103, resultIntent);
													finish();
												}
										}
									}
								}
							}	
						}
					}
				}
			}
		});
	}
	
	/**
	 * 处理工种列表和员工信息的handler
	 */
	Handler handler = new Handler() {
		// Created during field initialisation on the main thread, so these cases run on the UI
		// thread and may touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 关闭进度条
				ProcessDialogUtils.closeProgressDilog();
				// worktypeList was written by the background runnable before it sent this message;
				// an empty table gives an empty list with no placeholder.
				worktypeAdapter = new WorkTypeSpinnerAdapter(
						RecordWorknoInfoActivity.this, worktypeList);
				worknoWorkTypeSpinner.setAdapter(worktypeAdapter);
				break;
			case 1:
				Bundle b1 = msg.getData();
				String result = b1.getString("result");
				// Quits the lookup thread's looper, which the success path of WorknoInfoRunnable
				// leaves running.
				if (mHandler != null) {
					// 退出线程
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// 关闭进度条
				ProcessDialogUtils.closeProgressDilog();
				// 关闭键盘
				InputMethodManager im = (InputMethodManager) staffCodeEdt
						.getContext().getSystemService(
								INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				try {
					// Expected shape: {"d":{"Status":n,"Message":s,"Result":s}}, where Result is
					// itself a JSON string holding a "Table" array; status 0 means success.
					JSONObject jo = new JSONObject(result);
					JSONObject jo1 = jo.optJSONObject("d");
					int status = jo1.optInt("Status");
					String message = jo1.optString("Message");
					if (status == 0) {
						String result1 = jo1.optString("Result");
						JSONObject jo2 = new JSONObject(result1);
						JSONArray jarray = jo2.optJSONArray("Table");
						if (jarray != null && jarray.length() > 0) {
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jo3 = jarray.optJSONObject(i);
								// 创建员工实体类
								DutyPerson dp = new DutyPerson();
								// Numbers are read with optDouble and cast; a missing key gives
								// NaN, and (int) NaN is 0, so absent ids become 0.
								int staffId = (int) jo3.optDouble("STAFFID");
								dp.setStaffId(staffId);
								String staffCode = jo3.optString("STAFFCODE");
								dp.setStaffCode(staffCode);
								String staffName = jo3.optString("STAFFNAME");
								dp.setStaffName(staffName);
								int organizationId=(int) jo3.optDouble("ORGANIZATIONID");
								dp.setOrganizationId(organizationId);
								String organizationName=jo3.optString("ORGANIZATIONNAME");
								dp.setOrganizationName(organizationName);
								String organizationFullName=jo3.optString("ORGANIZATIONFULLNAME");
								dp.setOrganizationFullName(organizationFullName);
								int jobsId = (int) jo3.optDouble("JOBS");
								dp.setsJobsId(jobsId);
								String jobsName = jo3.optString("JOBSNAME");
								dp.setJobsName(jobsName);
								int postId = (int) jo3.optDouble("POST");
								dp.setPostId(postId);
								String postName = jo3.optString("POSTNAME");
								dp.setPostName(postName);
								int staffStatusId = (int) jo3.optDouble("STAFFSTATUS");
								dp.setStaffStatus(staffStatusId);
								String staffStatusName=jo3.optString("STAFFSTATUSNAME");
								dp.setStatusName(staffStatusName);
								dutyPersonList.add(dp);
							}
							// All rows are kept in dutyPersonList but only the first is displayed
							// and used by the add button.
							dutyperson = dutyPersonList.get(0);
							staffNameView.setText(dutyperson.getStaffName());
							staffWorkTypeView.setText(dutyperson.getJobsName());
							organizationView.setText(dutyperson.getOrganizationName());
							staffStatusView.setText(dutyperson.getStatusName());
							
						} else {
							CustomToast.showToast(
									getApplicationContext(),
									"此员工不存在",
									2000);
							// No matching staff: the field is cleared, re-enabled and refocused,
							// and its blocking filter is replaced by one that returns null,
							// accepting input unchanged.
							staffCodeEdt.setEnabled(true);
							staffCodeEdt.setText("");
							
							staffCodeEdt.setFocusable(true);  
							staffCodeEdt.setFocusableInTouchMode(true);    
							staffCodeEdt.requestFocus();  
							staffCodeEdt.findFocus();
							// 取消输入限制
							staffCodeEdt
									.setFilters(new InputFilter[] { new InputFilter() {
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							
						}
					} else {
						// Non-zero status: the field is unlocked before CommonUtil shows the
						// server's status and message.
						unlockStaffCodeEdt();
						CommonUtil.showStaffWorknoAlertDialog(status, message,
								RecordWorknoInfoActivity.this,
								staffCodeEdt);
					}
				} catch (Exception e) {
					// Any parse failure, including a missing "d" object, ends here with a failure
					// toast and an unlocked field.
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(),
							"获取员工信息失败", 2000);
					unlockStaffCodeEdt();
				}
				break;
			
			}
		}
	};
	
	// 这个是异常拦截的handler
	Handler exceptionHandler = new Handler() {
		// Case 0 carries a server error status from the work type fetch; case 1 is a network
		// failure from either runnable.
		public void handleMessage(Message msg) {
			String message;
			switch (msg.what) {
			case 0:// 服务器返回错误状态的异常拦截
				Bundle b = msg.getData();
				int status = b.getInt("Status");
				message = b.getString("Message");
				// 关闭遮障
				ProcessDialogUtils.closeProgressDilog();
				// 用于显示错误信息的Alert弹出框
				CommonUtil.showAlertDialog(status, message,
						RecordWorknoInfoActivity.this);
				CommonUtil.setDefault(2,
						getApplicationContext());
				break;
			case 1:// 这是网络连接异常的提示框
					// 关闭遮障
				ProcessDialogUtils.closeProgressDilog();
				message = msg.getData().getString("Message");
				CustomToast.showToast(getApplicationContext(),
						message, 2000);
				// Only the network case unlocks the code field, since a lookup may have locked it.
				unlockStaffCodeEdt();
				CommonUtil.setDefault(2,
						getApplicationContext());
				break;
			}
		}
	};
	
	/**
	 * 用于获取工种列表的Runnable
	 */
	private Runnable worknoWorktypeRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				client = new WebClient();
				JSONObject js2 = new JSONObject();
				js2.put("accountCode", accountCode);
				js2.put("userCode", recordWorkno_userCode);
				js2.put("userPassword", password);
				js2.put("sessionKey", sessionkey);
				js2.put("userId", userId);
				String result3 = client.doPost("http://"
						+ ServerAddress_ip
						+ ":"
						+ ServerAddress_duankou
						+ Constants.serverAction
						+ "/BindUserJobs", js2.toString(),
						"application/json");
				JSONObject jo = new JSONObject(result3);
				JSONObject j3 = jo.optJSONObject("d");
				int status3 = j3.optInt("Status");
				String message3 = j3.optString("Message");
				if (status3 == 0) {
					worktypeList = new ArrayList<WorkType>();
					String result = j3.optString("Result");
					JSONObject j4 = new JSONObject(result);
					JSONArray jarray = j4.optJSONArray("Table");
					// The placeholder is added only when the table has rows, so it is always at
					// index 0 of a non-empty list.
					if (jarray != null && jarray.length() > 0) {// 当工种列表不为空时
						wt = new WorkType();
						wt.setJobsID(0);
						wt.setJobsCode("0");
						wt.setJobsName("请选择工种");
						worktypeList.add(wt);
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject j5 = jarray.optJSONObject(i);
							wt = new WorkType();
							// Same cast as the staff rows: a missing USERJOBSID becomes 0, the
							// placeholder's id.
							int jobsId = (int) j5.optDouble("USERJOBSID");
							String jobsCode = j5.optString("USERJOBSCODE");
							String jobsName = j5.optString("USERJOBSNAME");
							wt.setJobsID(jobsId);
							wt.setJobsCode(jobsCode);
							wt.setJobsName(jobsName);
							worktypeList.add(wt);
						}
					}
					// what 0 tells handler to build the spinner adapter from worktypeList on the
					// UI thread.
					Message m = new Message();
					m.what = 0;
					handler.sendMessage(m);
				} else {
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putInt("Status", status3);
					b.putString("Message", message3);
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("Message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			} finally {
				// Runs in every branch, so the thread ends after this single request.
				Looper.myLooper().quit();
			}
		}
	};
	
	/**
	 * 获取员工的相关信息的Runnable
	 */
	private class WorknoInfoRunnable implements Runnable {
		/**
		 * Captured when the runnable is created, so later edits to the field do not change the
		 * query.
		 */
		String staffCode;

		public WorknoInfoRunnable(String staffCode) {
			this.staffCode = staffCode;
		}

		@Override
		public void run() {
			try {
				client=new WebClient();
				JSONObject js2 = new JSONObject();
				js2.put("accountCode", accountCode);
				js2.put("userCode", recordWorkno_userCode);
				js2.put("userPassword", password);
				js2.put("sessionKey", sessionkey);
				// 创建查询员工的json
				JSONObject js3 = new JSONObject();
				// 判断员工编号是否为空
				if (!TextUtils.isEmpty(staffCode)) {
					js3.put("StaffCode", staffCode);
				}
				js2.put("searchStaffEntity", js3);
				// The response is forwarded unparsed as "result"; parsing and its error handling
				// happen in handler case 1.
				String result3 = client.doPost("http://"
						+ ServerAddress_ip
						+ ":"
						+ ServerAddress_duankou
						+ Constants.serverAction
						+ "/SearchStaffInfo", js2.toString(),
						"application/json");
				// 发送消息通知UI线程更新UI组件
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("result", result3);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure this thread quits its own looper, since handler case 1 will not run
				// to do it; what 1 goes to exceptionHandler.
				Looper.myLooper().quit();
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("Message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	}
	
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	};
	/**
	 * 用大写的文本设置员工编号编辑框
	 */
	private Handler upperH = new Handler();
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			// Uses the snapshot taken in onTextChanged; setText fires the watcher again, but the
			// text is now uppercase, so nothing further is posted.
			staffCodeEdt.setText(userUpper.toUpperCase());
			// Puts the cursor at the end; ASCII uppercasing keeps the length, so the index stays
			// in range.
			staffCodeEdt.setSelection(userUpper.length());
		}
	};
	
	/**
	 * Reverses the lookup lock: re-enables and clears the field, and an empty filter array removes
	 * the blocking filter; unlike the no-match branch it does not request focus.
	 */
	private void unlockStaffCodeEdt() {
		staffCodeEdt.setEnabled(true);
		staffCodeEdt.setText("");
		staffCodeEdt.setFocusable(true);
		staffCodeEdt.setFocusableInTouchMode(true);
		staffCodeEdt.setFilters(new InputFilter[0]);
	}

	/**
	 * Always returns true so the inflated menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.record_workno_info, menu);
		return true;
	}

}
