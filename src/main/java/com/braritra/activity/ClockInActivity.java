/*
 * Lets a user clock staff in at a workstation through a chain of HTTP GET requests. Each request
 * runs on a short-lived HandlerThread, and its result returns to a main-thread handler keyed by
 * message code. Startup loads the procedure list and the user's job types; picking a procedure
 * loads its workstations, picking a workstation loads that station's staff with already registered
 * people pre-checked, and the button posts the checked staff ids with their job ids. The
 * listeners, runnables and handlers share the selected item in wsm, the staff list, the job-type
 * list and the current background handler mHandlerPost. The user code, server host and port come
 * from the "user" preferences file.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.R;
import com.braritra.adapter.StaffAdapter;
import com.braritra.adapter.WorkStationSpinnerAdapter;
import com.braritra.model.DutyPerson;
import com.braritra.model.WorkStationModel;
import com.braritra.model.WorkType;
import com.braritra.net.OkAsyncHttpClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockInActivity extends Activity {
	private ImageView backImg;//返回按钮
	private TextView title,backText;//标题，返回键
	private Spinner stationSp,procedureSpin; //工位、工序下拉列表
	private Button btnClockIn;//打卡按钮
	private WorkStationSpinnerAdapter adapter,workprocedureAdapter;//工位、工序显示适配器
	private List<WorkStationModel> workStationList,workprocedureList;//工位、工序列表
	/**
	 * Name of the preferences file that onCreate reads for the user code and the server address.
	 */
	private String FILE="user";
	private SharedPreferences sp;//用户信息
	private OkAsyncHttpClient mClient;//http访问客户端
	private String clockin_userCode;//用户号
	private SharedPreferences preferences;
	private String serverAddress_ip,serverAddress_port;//当前服务器ip和端口号
	private HandlerThread mThread;//后台请求线程
	/**
	 * Handler for the most recent background thread started by initWorkJobs, initWorkStation, the
	 * station listener or the clock-in button; the result and error handlers quit its looper.
	 */
	private Handler mHandlerPost;//后台线程的消息处理
	private ListView staffLst;//员工列表
	private StaffAdapter staffAdapter;
	/**
	 * Empty list given to the station spinner when the server returns no stations, so the spinner
	 * shows no rows.
	 */
	private List<WorkStationModel> mListNull=new ArrayList<WorkStationModel>();
	/**
	 * Staff for the current station, rebuilt on each staff response; the clock-in button reads
	 * each person's check status and work type back from it.
	 */
	private List<DutyPerson> staffList;
	private List<DutyPerson> checkedStaffList=null;//选择的员工
	/**
	 * Last item picked in either spinner; both spinner listeners overwrite it, so the clock-in
	 * button re-reads it from the station spinner before saving.
	 */
	private WorkStationModel wsm;//选中的工位
	String [] staffArray,jobsArray;//已经打卡员工数组
	String staffIdStr,workTypeStr;//提交的员工Id和工种Id
	/**
	 * Job types with a placeholder of id 0 at index 0, filled by WorkTypeRunnable on its
	 * background thread; stays null until that request succeeds.
	 */
	private List<WorkType> workTypeList;
	/**
	 * For each staff row, the index in workTypeList of that person's registered job, passed to
	 * StaffAdapter; 0 is the placeholder slot.
	 */
	private int [] selectedIDs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_in);
		initView();
		title.setText("工位打卡");
		sp=getSharedPreferences(FILE, Context.MODE_PRIVATE);
		clockin_userCode=sp.getString("UserCode", "");
		serverAddress_ip=sp.getString("WebServerAddress_ip", "");
		serverAddress_port=sp.getString("WebServerAddress_port", "");
		mClient=OkAsyncHttpClient.getInstance(this);
		workStationList=new ArrayList<WorkStationModel>();
		workprocedureList=new ArrayList<WorkStationModel>();
		// Shows a wait dialog before the request; the code-3 result or the exception handler
		// closes it.
		initWorkProcedure();//工序
		// Both requests are started here; only the work-type request sets mThread and
		// mHandlerPost, and the procedure thread quits itself once its request has run.
		initWorkJobs();//工种
		allListeners();//所有监听
	}
	
	private void initView(){
		title=(TextView)findViewById(R.id.title);
		stationSp=(Spinner)findViewById(R.id.stationSpin);
		procedureSpin=(Spinner)findViewById(R.id.procedureSpin);
		btnClockIn=(Button)findViewById(R.id.btnSure);
		backImg=(ImageView)findViewById(R.id.left_img);
		backText=(TextView)findViewById(R.id.back);
		staffLst=(ListView)findViewById(R.id.staffLst);
	}
	/**
	 * Wires the back controls, the clock-in button and both spinners; must run after initView so
	 * the views exist.
	 */
	private void allListeners(){
		//返回键
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
		//工位打卡
		btnClockIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the station from the spinner itself rather than from wsm, which the
				// procedure listener may have replaced.
				wsm=(WorkStationModel) stationSp.getSelectedItem();
				if(wsm==null){
					Toast.makeText(getApplicationContext(), "请选择工位", Toast.LENGTH_SHORT).show();
				}else{
					String sName=wsm.getWorkStationName();
					if(sName.equals("请选择工位")){
						Toast.makeText(getApplicationContext(), "请选择工位", Toast.LENGTH_SHORT).show();
					}else{
			        	// Collects the rows whose check status is set; with no staff list loaded
			        	// it stays empty and the user is asked to pick staff.
			        	checkedStaffList=new ArrayList<DutyPerson>();
			        	if(staffList!=null){
				        	for(int i=0;i<staffList.size();i++){
				        		DutyPerson dp =staffList.get(i);
				        		boolean content=dp.isCheckStatus();
				        		if(content){
				        			checkedStaffList.add(dp);
				        		}
				        	}
			        	}
						if(checkedStaffList==null||checkedStaffList.size()==0){		
							CustomToast.showToast(getApplicationContext(), "请选择员工", 2000);
						}else{
							// Every checked person needs a real job type; one missing or
							// placeholder job stops the whole submission.
							for(int i=0;i<checkedStaffList.size();i++){
			        			DutyPerson dp =checkedStaffList.get(i);
			        			WorkType workType=dp.getWorkType();
			        			if (workType==null||workType.getJobsName().equals("请选择工种")) {
			        				CustomToast.showToast(getApplicationContext(), "请选择工种", 2000);
									return;
								}
			        		}
							// Builds two comma lists in the same order; e.g. staff 12 with job 3
							// and staff 15 with job 7 give "12,15" and "3,7" once the trailing
							// comma is cut.
							StringBuilder sb=new StringBuilder();
							StringBuilder worktypeSb=new StringBuilder();
							if(checkedStaffList!=null&&checkedStaffList.size()>0){
								for(int i=0;i<checkedStaffList.size();i++){
									DutyPerson dp=checkedStaffList.get(i);
									sb.append(dp.getStaffId());
									sb.append(",");
									worktypeSb.append(dp.getWorkType().getJobsID());
									worktypeSb.append(",");
								}
								staffIdStr=sb.toString();
								// The checked list is non-empty here, so there is always exactly
								// one trailing comma to drop.
								staffIdStr=staffIdStr.substring(0, staffIdStr.length()-1);
								workTypeStr=worktypeSb.toString();
								workTypeStr=workTypeStr.substring(0, workTypeStr.length()-1);
							}
							ProcessDialogUtils.showProcessDialog(ClockInActivity.this);
							// A new thread for each submission; the code-2 result quits its looper
							// through mHandlerPost.
							mThread=new HandlerThread("saveThread", 5);
							mThread.start();
							mHandlerPost=new Handler(mThread.getLooper());
							SaveRunnable saveRunnable=new SaveRunnable();
							// SaveRunnable reads wsm when it runs, not when it is posted, so the
							// station id sent is whatever wsm holds at that moment.
							mHandlerPost.post(saveRunnable);
						}
					
					}
				}
				
			}
		});
		//工序下拉列表监听
		procedureSpin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Passes the chosen procedure's id on to load its workstations; only an item named
				// 请选择工位 is skipped, so the procedure placeholder with id 0 is also passed on.
				wsm=(WorkStationModel)parent.getItemAtPosition(position);		
				String Name=wsm.getWorkStationName();
				if(!"请选择工位".equals(Name)){
					initWorkStation(wsm.getWorkStationId());
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		//工位下拉列表监听事件
		stationSp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				wsm=(WorkStationModel)parent.getItemAtPosition(position);
				// The placeholder empties the staff list in place, so the existing adapter
				// refreshes to show no rows.
				if(wsm.getWorkStationName().equals("请选择工位")){
					if(staffList!=null){
						staffList.clear();
						if(staffAdapter!=null){
							staffAdapter.notifyDataSetChanged();
						}
					}
				}else{
					//显示等待框
					ProcessDialogUtils.showProcessDialog(ClockInActivity.this);
					//请求员工数据
					mThread=new HandlerThread("staffThread", 5);
					mThread.start();
					mHandlerPost=new Handler(mThread.getLooper());
					StaffRunnable staffRunnable = new StaffRunnable();
					mHandlerPost.post(staffRunnable);
				}				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	//打卡保存服务
	private class SaveRunnable implements Runnable{
		@Override
		public void run() {
			// Sends the station, the joined staff ids and job ids, and JobReg 1; the raw response
			// goes unparsed to the main handler as code 2.
			HashMap<String, String> params =new LinkedHashMap<String, String>();
			params.put("UserCode", clockin_userCode);
			params.put("WorkstationId", wsm.getWorkStationId());
			params.put("StaffId", staffIdStr);
			params.put("JobId",workTypeStr);
			params.put("JobReg", "1");
			
			String url="http://"+serverAddress_ip+":"+serverAddress_port+"/main/login/api/GetWorkStationUserReg.ashx";
			String result=mClient.requestGetBySyn(url, params);
			Bundle bundle=new Bundle();
			bundle.putString("result", result);
			Message m=new Message();
			m.setData(bundle);
			m.what=2;
			handler.sendMessage(m);
		}
		
	}
	//获取工序
	private class WorkProcedureRunnable implements Runnable{
		@Override
		public void run() {
			// Any exception, including one from the request itself, goes to exceptionHandler
			// instead of the main handler.
			try {
				HashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("userCode", clockin_userCode);
				String url = "http://" + serverAddress_ip + ":" + serverAddress_port
						+ "/main/login/api/GetProcedure.ashx";
				String result = mClient.requestGetBySyn(url, params);

				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				Message m = new Message();
				m.setData(bundle);
				// Code 3 makes the main handler fill the procedure spinner.
				m.what = 3;
				handler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络连接异常");
				m.what = 0;
				m.setData(bundle);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads staff for one station in two requests: first the user's registered staff and job ids,
	 * then the list of staff at the station.
	 */
	private class StaffRunnable implements Runnable {
		private final String stationId = wsm.getWorkStationId();

		@Override
		public void run() {
			HashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("UserCode", clockin_userCode);
			String url = "http://" + serverAddress_ip + ":" + serverAddress_port + "/main/login/api/GetClassesUser.ashx";
			String result = mClient.requestGetBySyn(url, params);
			try {
				JSONObject jobj = new JSONObject(result);
				boolean successFlag = jobj.optBoolean("success");
				if (successFlag) {
					// Only the first row is read; its STAFFID and UJOBSID are comma lists paired
					// by index, e.g. "12,15" and "3,7" pair staff 12 with job 3.
					JSONArray rowArray = (JSONArray) jobj.opt("rows");
					if (rowArray != null && rowArray.length() > 0) {
						JSONObject rowObj = (JSONObject) rowArray.opt(0);
						String staffIdStr = rowObj.optString("STAFFID");
						String jobsIdStr = rowObj.optString("UJOBSID");
						// The arrays are only ever reassigned, never cleared, so an empty value
						// here leaves the arrays from an earlier response in place.
						if (!TextUtils.isEmpty(staffIdStr)) {
							staffArray = staffIdStr.split(",");
						}
						if (!TextUtils.isEmpty(jobsIdStr)) {
							jobsArray = jobsIdStr.split(",");
						}
					}
				}
				// The station request is sent even when the first request reports no success; only
				// a JSON parse error skips it.
				HashMap<String, String> params1 = new LinkedHashMap<String, String>();
				params1.put("USERCODE", clockin_userCode);
				// stationId is taken when this runnable is created, so it is the station selected
				// when the request was posted.
				params1.put("WORKSTATIONID", stationId);
				String url1 = "http://" + serverAddress_ip + ":" + serverAddress_port
						+ "/main/login/api/GetWorkStationUser.ashx";
				String result1 = mClient.requestGetBySyn(url1, params1);

				Bundle bundle = new Bundle();
				bundle.putString("result", result1);
				Message m = new Message();
				m.setData(bundle);
				// Code 1 makes the main handler build the staff rows.
				m.what = 1;
				handler.sendMessage(m);
			} catch (JSONException e) {
				Message m = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络连接异常");
				m.what = 0;
				m.setData(bundle);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}

		}

	}

	/**
	 * Fetches the user's job types into workTypeList; it sends no message on success, so the staff
	 * handler uses whatever list exists when staff arrive.
	 */
	private class WorkTypeRunnable implements Runnable {
		@Override
		public void run() {
			HashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("userCode", clockin_userCode);
			String url = "http://" + serverAddress_ip + ":" + serverAddress_port + "/main/login/api/GetUserJobs.ashx";
			String result = mClient.requestGetBySyn(url, params);
			try {
				JSONObject jobj = new JSONObject(result);
				boolean successFlag = jobj.optBoolean("success");
				if (successFlag) {
					JSONArray workJobsArray = (JSONArray) jobj.opt("rows");
					if (workJobsArray != null && workJobsArray.length() > 0) {
						// The list is built only when rows come back, so an empty or failed
						// response leaves workTypeList unchanged.
						workTypeList = new ArrayList<WorkType>();
						// Placeholder with id 0 at index 0; the clock-in check rejects it by name,
						// and getWorkTypePosition falls back to its index.
						WorkType wt = new WorkType();
						wt.setJobsID(0);
						wt.setJobsName("请选择工种");
						workTypeList.add(wt);
						for (int i = 0; i < workJobsArray.length(); i++) {
							JSONObject workJobsObj = workJobsArray.optJSONObject(i);
							int jobsId = workJobsObj.optInt("JOBSID");
							String jobsName = workJobsObj.optString("JOBSNAME");
							WorkType workType = new WorkType();
							workType.setJobsID(jobsId);
							workType.setJobsName(jobsName);
							workTypeList.add(workType);
						}
					}
				}
			} catch (Exception e) {
				Message m = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络连接异常");
				m.what = 0;
				m.setData(bundle);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}

		}

	}

	// 处理各请求返回的结果
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 请求工位列表
				Bundle b = msg.getData();
				String json = b.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				// This quits whichever thread mHandlerPost points at when the message is handled,
				// which is the latest one started and not necessarily the sender of this result.
				if (mHandlerPost != null) {
					mHandlerPost.removeCallbacksAndMessages(null);
					mHandlerPost.getLooper().quit();
				}
				try {
					// Cleared first so a new response fully replaces the earlier stations.
					workStationList.clear();
					JSONObject resultObj = new JSONObject(json);
					boolean status = resultObj.optBoolean("success");
					int statusValue = resultObj.optInt("status");
					String message = resultObj.optString("message");
					if (status) {
						JSONArray resultArray = (JSONArray) resultObj.opt("rows");
						if (resultArray != null && resultArray.length() > 0) {
							// The placeholder goes first, so index 0 never holds a real station.
							WorkStationModel workStationModel1 = new WorkStationModel();
							workStationModel1.setWorkStationId(String.valueOf(0));
							workStationModel1.setWorkStationName("请选择工位");
							workStationList.add(workStationModel1);
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject resultObj1 = (JSONObject) resultArray.opt(i);
								int workStationId = resultObj1.optInt("ID");
								String workStationName = resultObj1.optString("NAME");
								WorkStationModel workStationModel = new WorkStationModel();
								workStationModel.setWorkStationId(String.valueOf(workStationId));
								workStationModel.setWorkStationName(workStationName);
								workStationList.add(workStationModel);
							}
							adapter = new WorkStationSpinnerAdapter(ClockInActivity.this, workStationList);
							stationSp.setAdapter(adapter);
							// Selecting index 1, the first real station, fires the station
							// listener and so starts the staff request.
							stationSp.setSelection(1);

						} else {
							adapter = new WorkStationSpinnerAdapter(ClockInActivity.this, mListNull);
							stationSp.setAdapter(adapter);
						}
					} else {
						// A failed response shows the server's status and message; every failure
						// path in this activity also calls setDefault(2, ...).
						CommonUtil.showAlertDialog(statusValue, message, ClockInActivity.this);
						CommonUtil.setDefault(2, getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:// 请求到员工列表
				Bundle b1 = msg.getData();
				String json1 = b1.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandlerPost != null) {
					mHandlerPost.removeCallbacksAndMessages(null);
					mHandlerPost.getLooper().quit();
				}
				try {
					JSONObject resultObj = new JSONObject(json1);
					boolean successFlag = resultObj.optBoolean("success");
					int status = resultObj.optInt("status");
					String message = resultObj.optString("message");
					if (successFlag) {
						JSONArray resultArray = (JSONArray) resultObj.opt("rows");
						if (resultArray != null && resultArray.length() > 0) {
							staffList = new ArrayList<DutyPerson>();
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject staffObj = resultArray.optJSONObject(i);
								int staffId = staffObj.optInt("STAFFID");
								String staffCode = staffObj.optString("STAFFCODE");
								String staffName = staffObj.optString("STAFFNAME");
								DutyPerson staffModel = new DutyPerson();
								staffModel.setStaffId(staffId);
								staffModel.setStaffCode(staffCode);
								staffModel.setStaffName(staffName);
								staffList.add(staffModel);
							}
							// The local array and the field refer to the same positions array.
							int[] selectedIDs = new int[staffList.size()];
							ClockInActivity.this.selectedIDs = selectedIDs;
							if (staffList != null && staffList.size() > 0) {
								// For each registered id, every row with that staff id is checked
								// and gets the job at the same index, so jobsArray needs at least
								// as many entries as staffArray.
								if (staffArray != null && staffArray.length > 0) {
									for (int i = 0; i < staffArray.length; i++) {
										// 判断两个列表相同元素的位置
										for (int j = 0; j < staffList.size(); j++) {
											String updateStaffId = staffArray[i];
											String ujobsId = jobsArray[i];
											DutyPerson dutyp = staffList.get(j);
											int dutyId = dutyp.getStaffId();
											// 相同
											if (Integer.parseInt(updateStaffId) == dutyId) {
												dutyp.setCheckStatus(true);
												dutyp.setuJobsId(Integer.parseInt(ujobsId));
											}
										}
									}
								} else {
									// With no registered staff, every row starts out checked.
									for (int j = 0; j < staffList.size(); j++) {
										DutyPerson dutyp = staffList.get(j);
										dutyp.setCheckStatus(true);
									}
								}
								// Turns each person's registered job id into a spinner position;
								// e.g. with job ids [0, 3, 7], a uJobsId of 7 gives 2, and with no
								// job list every position is 0.
								for (int i = 0; i < staffList.size(); i++) {
									int ujobsId = staffList.get(i).getuJobsId();
									int workTypePos=workTypeList==null?0:getWorkTypePosition(ujobsId,workTypeList);
									selectedIDs[i]=workTypePos;
								}
								staffAdapter = new StaffAdapter(ClockInActivity.this, staffList, workTypeList,
										selectedIDs);
								staffLst.setAdapter(staffAdapter);
							}

						} else if (staffList != null) {
							staffList.clear();
							if (staffAdapter != null) {
								staffAdapter.notifyDataSetChanged();
							}
						}
					} else {
						CommonUtil.showAlertDialog(status, message, ClockInActivity.this);
						CommonUtil.setDefault(2, getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:// 打卡结果
				Bundle b2 = msg.getData();
				String json2 = b2.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandlerPost != null) {
					mHandlerPost.removeCallbacksAndMessages(null);
					mHandlerPost.getLooper().quit();
				}
				try {
					JSONObject resultObj = new JSONObject(json2);
					boolean successFlag = resultObj.optBoolean("success");
					int status = resultObj.optInt("status");
					String message = resultObj.optString("message");
					// On success the screen confirms with a toast and a sound, then closes.
					if (successFlag) {
						Toast.makeText(getApplicationContext(), "打卡成功", Toast.LENGTH_SHORT).show();
						CommonUtil.playSound(getApplicationContext());
						finish();
					} else {
						CommonUtil.showAlertDialog(status, message, ClockInActivity.this);
						CommonUtil.setDefault(2, getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:// 请求工序列表

				Bundle b3 = msg.getData();
				String json3 = b3.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandlerPost != null) {
					mHandlerPost.removeCallbacksAndMessages(null);
					mHandlerPost.getLooper().quit();
				}
				try {
					// Cleared first so a new response fully replaces the earlier procedures.
					workprocedureList.clear();
					JSONObject resultObj3 = new JSONObject(json3);
					boolean status = resultObj3.optBoolean("success");
					int statusValue = resultObj3.optInt("status");
					String message = resultObj3.optString("message");
					if (status) {
						JSONArray resultArray3 = (JSONArray) resultObj3.opt("rows");
						if (resultArray3 != null && resultArray3.length() > 0) {
							WorkStationModel workStationModel1 = new WorkStationModel();
							workStationModel1.setWorkStationId(String.valueOf(0));
							workStationModel1.setWorkStationName("请选择工序");
							workprocedureList.add(workStationModel1);
							for (int i = 0; i < resultArray3.length(); i++) {
								JSONObject resultObj1 = (JSONObject) resultArray3.opt(i);
								WorkStationModel workStationModel = new WorkStationModel();
								workStationModel.setWorkStationId(String.valueOf(resultObj1.optInt("PROCEDUREID")));
								workStationModel.setWorkStationName(resultObj1.optString("PROCEDURENAME"));
								workprocedureList.add(workStationModel);
							}
							workprocedureAdapter = new WorkStationSpinnerAdapter(ClockInActivity.this,
									workprocedureList);
							procedureSpin.setAdapter(workprocedureAdapter);
							// Selecting index 1 fires the procedure listener, which loads that
							// procedure's stations.
							procedureSpin.setSelection(1);

						} else {
							// With no procedures, stations are requested with procedure id 0.
							initWorkStation("0");

						}
					} else {
						CommonUtil.showAlertDialog(statusValue, message, ClockInActivity.this);
						CommonUtil.setDefault(2, getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		};
	};

	/**
	 * Reports background failures: closes the dialog, quits the current background thread as the
	 * result handler does, and shows the message sent with code 0.
	 */
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 出现异常
				ProcessDialogUtils.closeProgressDilog();
				if (mHandlerPost != null) {
					mHandlerPost.removeCallbacksAndMessages(null);
					mHandlerPost.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	/**
	 * Loads workstations for one procedure id in two steps: GetWorkStationSetting must report
	 * success before GetWorkStation is asked with that id, otherwise the user is told the code has
	 * no station.
	 */
	private class WorkStationRunnable implements Runnable {
		String PROCEDUREID = "";

		public WorkStationRunnable(String id) {
			PROCEDUREID = id;
		}

		@Override
		public void run() {
			try {
				HashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("userCode", clockin_userCode);
				String url1 = "http://" + serverAddress_ip + ":" + serverAddress_port
						+ "/main/login/api/GetWorkStationSetting.ashx";

				String url1_result = mClient.requestGetBySyn(url1, params);

				// A non-JSON response throws here and is reported as a network error.
				JSONObject resultObj = new JSONObject(url1_result);
				boolean successFlag = resultObj.optBoolean("success");
				if (!successFlag) {
					Message m = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("message", "当前工号没有对应工位");
					m.what = 0;
					m.setData(bundle);
					exceptionHandler.sendMessage(m);
				} else {
					HashMap<String, String> params1 = new LinkedHashMap<String, String>();
					params1.put("userCode", clockin_userCode);
					params1.put("PROCEDUREID", PROCEDUREID);
					String url = "http://" + serverAddress_ip + ":" + serverAddress_port
							+ "/main/login/api/GetWorkStation.ashx";
					String result = mClient.requestGetBySyn(url, params1);

					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					Message m = new Message();
					m.setData(bundle);
					// Code 0 on the main handler fills the station spinner, while code 0 on
					// exceptionHandler reports a failure.
					m.what = 0;
					handler.sendMessage(m);
				}
			} catch (Exception e) {
				Message m = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("message", "网络连接异常");
				m.what = 0;
				m.setData(bundle);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}

		}

	}

	private void initWorkProcedure() {
		ProcessDialogUtils.showProcessDialog(this);
		final HandlerThread procedureThread = new HandlerThread("workStationThread", 5);
		procedureThread.start();
		Handler procedureHandler = new Handler(procedureThread.getLooper());
		WorkProcedureRunnable workProcedureRunnable = new WorkProcedureRunnable();
		procedureHandler.post(workProcedureRunnable);
		// Posted second, so the thread quits only after WorkProcedureRunnable has returned.
		procedureHandler.post(new Runnable() {
			@Override
			public void run() {
				procedureThread.quit();
			}
		});

	}

	/**
	 * Replaces mThread and mHandlerPost with a new thread for the station request; called by the
	 * procedure listener, or with "0" when no procedures come back.
	 */
	private void initWorkStation(String Id) {

		ProcessDialogUtils.showProcessDialog(this);
		mThread = new HandlerThread("workStationThread", 5);
		mThread.start();
		mHandlerPost = new Handler(mThread.getLooper());
		WorkStationRunnable workStationRunnable = new WorkStationRunnable(Id);
		mHandlerPost.post(workStationRunnable);

	}

	/**
	 * WorkTypeRunnable sends no result message, so this thread is quit only if a result or error
	 * handler runs while mHandlerPost still points at it.
	 */
	private void initWorkJobs() {
		//显示等待框
		ProcessDialogUtils.showProcessDialog(this);
		//后台线程处理请求
		mThread = new HandlerThread("workJobsThread", 5);
		mThread.start();
		mHandlerPost = new Handler(mThread.getLooper());
		WorkTypeRunnable worktTypeRunnable = new WorkTypeRunnable();
		mHandlerPost.post(worktTypeRunnable);
	}

	/**
	 * Linear search that returns the index of the last entry whose id equals ujobsId, or 0 when
	 * none matches; e.g. id 9 in [0, 3, 7] gives 0, the placeholder slot.
	 */
	private int getWorkTypePosition(int ujobsId,List<WorkType> workTypeList){
		int position = 0;
		for(int i=0;i<workTypeList.size();i++){
			WorkType wt = workTypeList.get(i);
			if(ujobsId == wt.getJobsID()){
				position = i;
			}
		}
		return position;
	}
}
