/*
 * Shows one user's shift-configuration record, lets the user edit its detail rows and uploads the
 * result. onCreate reads the server address and credentials from the "user" preferences. It then
 * runs a GetClassesSetting request on a background HandlerThread, which fills workNoInfo and the
 * static dutypersonList and posts to handler (success) or exceptionHandler (errors) on the main
 * thread. New rows come from RecordWorknoInfoActivity (request 102, result 103). Save posts
 * SaveClassesSetting on a fresh HandlerThread, and the reply returns through handler case 1. Each
 * reply handler quits the background looper, ending that request's thread.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braritra.adapter.WorknoInfoAdapter;
import com.braritra.adapter.WorknoInfoAdapter.onRightItemClickListener;
import com.braritra.model.DutyPerson;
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

public class FrequencyAllocationActivity extends Activity {

	private TextView title;
	private ImageButton backbtn;
	private TextView backtext;
	private EditText memoEdt;//备注
	private Button addBtn;//新增按钮
	private Button saveBtn;
	private TextView frequencyClearBtn;
	/**
	 * Static, so the rows outlive any one instance; onCreate, both back paths, the clear link and
	 * a successful save empty it. The adapter wraps this same list object, so removing entries and
	 * calling notifyDataSetChanged is enough to refresh the view.
	 */
	public static List<DutyPerson> dutypersonList=new ArrayList<DutyPerson>();
	private WorknoInfoAdapter adapter=null;
	/**
	 * Read from the work-number view on save only to check that it is not empty; the upload itself
	 * takes user fields from workNoInfo.
	 */
	private String workno;
	/**
	 * Written by the lookup thread from the server reply and again from the date view on save;
	 * handler case 0 and SaveRunnable read it.
	 */
	private String selectedDate;//选择的日期
	/**
	 * Holds the header remarks: set by the lookup (possibly the text "null") and by save from the
	 * trimmed memo field.
	 */
	private String memo;
	private SharedPreferences preferences;
	private String ServerAddress_ip;//服务器ip地址
	private String ServerAddress_duankou;//服务器端口
	private String accountCode;//企业账号
	private String frequencyAllocation_userCode;//工号
	private String password;//密码
	private String sessionkey;
	/**
	 * Replaced by a new WebClient at the start of every request.
	 */
	private WebClient client=null;
	private TextView configdateEdt;//配置日期
	private TextView worknoEdt;
	private Button search;
	/**
	 * Set only when the lookup reply has a Table1 row; the add button and SaveRunnable read its
	 * user id, code and name.
	 */
	private WorkNo workNoInfo;
	private SwipeListView worknolstview;
	/**
	 * Gate for the add button: true once the lookup finds a header row, false when it finds none
	 * or after a successful save or a case 4 error.
	 */
	private boolean worknovalid=false;
	/**
	 * Each request starts a new HandlerThread and points these fields at it, so the reply handlers
	 * can only quit the most recent background looper.
	 */
	private Handler mHandler;
	private HandlerThread thread;
	/**
	 * One lock shared by every SaveRunnable of this instance, so overlapping saves run one after
	 * another instead of concurrently.
	 */
	private Object obj=new Object();
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frequency_allocation);
		initview();
		title.setText("班次配置");
		// All connection and login values come from the private "user" preferences, read once here
		// and reused for every request.
		preferences=getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip=preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou=preferences.getString("ServerAddress_duankou", "");
		accountCode=preferences.getString("AccountCode","");
		frequencyAllocation_userCode=preferences.getString("UserCode","");
		password=preferences.getString("UserPassword","");
		sessionkey=preferences.getString("SessionKey", "");
		// Rows left in the static list by an earlier instance would otherwise show up and be
		// uploaded again.
		dutypersonList.clear();
		// Stays up until a handler case closes it when the lookup reply or error arrives.
		ProcessDialogUtils.showProcessDialog(this);
		// Only displays the code; the lookup request sends the preference value, not this view's
		// text.
		worknoEdt.setText(frequencyAllocation_userCode);
		//工号查询
		thread=null;
		thread=new HandlerThread("worknoThread",Thread.NORM_PRIORITY);
		thread.start();
		mHandler=null;
		mHandler=new Handler(thread.getLooper());
		// Lookup runs off the main thread; its Looper keeps the thread alive until a reply handler
		// calls quit.
		mHandler.post(worknoRunnable);
		// Must run after initview, because it attaches listeners to the views found there.
		allListener();
	}
	
	
	public void initview()
	{
		title=(TextView)findViewById(R.id.title);
		configdateEdt=(TextView)findViewById(R.id.configdatetxt);
		worknoEdt=(TextView)findViewById(R.id.worknotxt);
		worknolstview=(SwipeListView)findViewById(R.id.worknolist);
		backbtn=(ImageButton)findViewById(R.id.left_img);
		backtext=(TextView)findViewById(R.id.back);
		addBtn=(Button)findViewById(R.id.recordDutyPerson);
		saveBtn=(Button)findViewById(R.id.btnsave);
		memoEdt=(EditText)findViewById(R.id.memotxt);
		
		// While a finger is on the memo field the parent is told not to intercept, so the field
		// can scroll its own text; ACTION_UP gives control back. Returning false lets the EditText
		// still handle the event normally.
		memoEdt.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.memotxt) {
                    // 允许父控件,和孙子控件同时滑动
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                return false;
            }
        });
		frequencyClearBtn=(TextView)findViewById(R.id.frequencyclearid);
		frequencyClearBtn.setText("清除");//清除
		frequencyClearBtn.setVisibility(View.VISIBLE);
		
	}
	
	
	private void allListener()
	{
		// Opens the row editor only when the work number is non-empty and the lookup has validated
		// it, which also guarantees workNoInfo is set.
		addBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String workno=worknoEdt.getText().toString();
				if(TextUtils.isEmpty(workno))
				{
					CustomToast.showToast(getApplicationContext(), "工号不能为空", 2000);
				}
				else
				{
					if(worknovalid==false)//工号验证无效
					{
						CustomToast.showToast(getApplicationContext(), "请验证工号", 2000);
					}
					else
					{
						Intent intent=new Intent();
						intent.setClass(FrequencyAllocationActivity.this, RecordWorknoInfoActivity.class);
						Bundle bundle=new Bundle();
						bundle.putInt("userId", (int)workNoInfo.getUserId());
						bundle.putString("operationFlag", "add");
						intent.putExtras(bundle);
						// Request code 102 is the one onActivityResult checks.
						startActivityForResult(intent, 102);
					}
				}
			}
		});
		
		backbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// removeAll with the list itself as argument empties it.
				if(dutypersonList!=null&&dutypersonList.size()>0)
				{
					dutypersonList.removeAll(dutypersonList);
				}
				finish();
			}
		});
		
		backtext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dutypersonList!=null&&dutypersonList.size()>0)
				{
					dutypersonList.removeAll(dutypersonList);
				}
				finish();
			}
		});
		
		frequencyClearBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count label is only rewritten when there was something to remove; the
				// adapter is refreshed either way.
				if(dutypersonList!=null&&dutypersonList.size()>0)
				{
					dutypersonList.removeAll(dutypersonList);
					saveBtn.setText("保存("+dutypersonList.size()+")");
				}
				if(adapter!=null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: work number, at least one detail row, configuration date.
				// The first failure shows a toast and stops.
				workno=worknoEdt.getText().toString();
				if(TextUtils.isEmpty(workno.toString()))
				{
					CustomToast.showToast(getApplicationContext(), "工号不能为空", 2000);
				}
				else 
				{
					if(dutypersonList!=null&&dutypersonList.size()==0)
					{
						CustomToast.showToast(getApplicationContext(), "班次配置明细信息不能为空", 2000);
					}
					else
					{
						selectedDate=configdateEdt.getText().toString();
						if(TextUtils.isEmpty(selectedDate))
						{
							CustomToast.showToast(getApplicationContext(), "配置日期不能为空", 2000);
						}
						else
						{
							memo=memoEdt.getText().toString().trim();//备注
							ProcessDialogUtils.showProcessDialog(FrequencyAllocationActivity.this);
							//保存点击相应一次
							if(saveBtn.isEnabled())
							{
								saveBtn.setEnabled(false);
								thread=null;
								// A new thread per save, since the lookup thread's looper was
								// already quit by its reply handler.
								thread=new HandlerThread("saveThread",Thread.NORM_PRIORITY);
								thread.start();
								mHandler=null;
								mHandler=new Handler(thread.getLooper());
								SaveRunnable saveRunnable=new SaveRunnable(obj);
								mHandler.post(saveRunnable);
							}
						}
					}
				}
				
			}
		});

	}
	

	/**
	 * 保存线程
	 */
	private class SaveRunnable implements Runnable
	{
		/**
		 * Lock object passed in from the activity so all saves synchronize on the same instance.
		 */
		private Object obj;
		public SaveRunnable(Object obj)
		{
			this.obj=obj;
		}
		@Override
		public void run() {
			// Serializes this whole request and reply hand-off with any other SaveRunnable holding
			// the same lock.
			synchronized (obj) {
				try
				{
					client=new WebClient();
					//通过接口上传数据
					String SAVE_URL="http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/SaveClassesSetting";
					// Credentials block, identical to the one the lookup sends.
					JSONObject jsonObject2=new JSONObject();
					jsonObject2.put("accountCode",accountCode );
					jsonObject2.put("userCode", frequencyAllocation_userCode);
					jsonObject2.put("userPassword", password);
					jsonObject2.put("sessionKey", sessionkey);
					
					//新增单据表数据记录
					JSONObject jsonObjectEntity=new JSONObject();
					// Header entity taken from the looked-up user plus the date and memo captured
					// on the save click.
					jsonObjectEntity.put("UserID",(int)workNoInfo.getUserId());
					jsonObjectEntity.put("UserCode",workNoInfo.getUserCode());
					jsonObjectEntity.put("UserName", workNoInfo.getUserName());
					jsonObjectEntity.put("AccountDatePDA",selectedDate);//配置时间
					// Remarks is omitted entirely when the memo is empty.
					if(!TextUtils.isEmpty(memo))
					{
						jsonObjectEntity.put("Remarks",memo);//备注
					}
					jsonObject2.put("setEntity", jsonObjectEntity);
					
					//新增子单据类型记录
					if(dutypersonList!=null&&dutypersonList.size()>0)
					{
						// One detail object per list row; each also repeats the header user id,
						// user code and date.
						JSONArray jsonarray=new JSONArray();
						for(int i=0;i<dutypersonList.size();i++)
						{
							JSONObject jsonObjectdetail=new JSONObject();
							jsonObjectdetail.put("UJobsId", dutypersonList.get(i).getuJobsId());
						    jsonObjectdetail.put("StaffCode",dutypersonList.get(i).getStaffCode());
						    jsonObjectdetail.put("Userid",workNoInfo.getUserId());
						    jsonObjectdetail.put("Usercode",workNoInfo.getUserCode());
						    jsonObjectdetail.put("Staffid",dutypersonList.get(i).getStaffId());
						    // The row's sJobsId goes out as Jobs, while uJobsId above goes out as
						    // UJobsId.
						    jsonObjectdetail.put("Jobs",dutypersonList.get(i).getsJobsId());
						    jsonObjectdetail.put("Staffstatus",dutypersonList.get(i).getStaffStatus());
						    // Row remarks are skipped when empty or equal to the text "null",
						    // which is what optString yields for a JSON null during the lookup.
						    if(!TextUtils.isEmpty(dutypersonList.get(i).getMemo())&&(!dutypersonList.get(i).getMemo().equals("null")))
						    {
						    	jsonObjectdetail.put("Remarks",dutypersonList.get(i).getMemo());//备注
						    }
						    jsonObjectdetail.put("AccountDatePDA",selectedDate);//配置时间
							jsonarray.put(jsonObjectdetail);
						}
						jsonObject2.put("setDetailEntity", jsonarray);
					}
					// doPost's returned text is handed unparsed to handler case 1, which does the
					// JSON parsing on the main thread.
					String checkVersion=client.doPost(SAVE_URL,(jsonObject2.toString()),"application/json");
					
					Message  msg=new Message();
					msg.what=1;
					Bundle bundle=new Bundle();
					bundle.putString("result", checkVersion);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}catch(Exception e)
				{
					// 异常处理
					e.printStackTrace();
					// Any exception here, from building the JSON or from the network, becomes what
					// 3 with a generic network-error message; that case re-enables the save
					// button.
					Message msg = new Message();
					msg.what = 3;
					Bundle bundle = new Bundle();
					bundle.putString("Message", "网络连接异常");
					msg.setData(bundle);
					exceptionHandler.sendMessage(msg);
				}
			}
		}
	}
	
	
	/**
	 * 工号查询异步线程
	 */
	private Runnable worknoRunnable=new Runnable() {
		
		@Override
		public void run() {
			try
			{
				//工号查询
				client=new WebClient();
				String WORKNO_SEARCH_URL="";
				JSONObject jsonObject2;
				// Same host, port and action prefix as the save URL, with the lookup endpoint
				// instead.
				WORKNO_SEARCH_URL="http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetClassesSetting";
				jsonObject2=new JSONObject();
				jsonObject2.put("accountCode",accountCode );
				jsonObject2.put("userCode", frequencyAllocation_userCode);
				jsonObject2.put("userPassword", password);
				jsonObject2.put("sessionKey", sessionkey);
				// uCode is the logged-in user's own code, so the screen always loads that user's
				// configuration.
				jsonObject2.put("uCode", frequencyAllocation_userCode);
				String checkVersion=client.doPost(WORKNO_SEARCH_URL,jsonObject2.toString(),"application/json");
				// Expected reply shape is {"d":{"Status","Message","Result"}}, where Result is
				// itself a JSON string parsed again below. A missing "d" leaves object null, and
				// the resulting exception goes to the catch block.
				JSONObject jsonObject=new JSONObject(checkVersion);
				JSONObject object=(JSONObject)jsonObject.opt("d");
				int status=object.optInt("Status");
				String message=object.optString("Message");
				// Status 0 means success; any other status is passed with its message to
				// exceptionHandler case 0.
				if(0==status)
				{
					String results=object.optString("Result");
					JSONObject object2=new JSONObject(results);
					JSONArray groupArray1=object2.optJSONArray("Table1");
					if(groupArray1!=null&&groupArray1.length()>0)
					{
						JSONObject ob=groupArray1.optJSONObject(0);
						// Numbers are read as doubles and truncated, e.g. 15.0 becomes 15. A
						// missing key gives NaN, which an int cast turns into 0.
						int userId=(int)ob.optDouble("USERID");//主单据userid
						String userCodeString=ob.optString("USERCODE");//主单据用户编码
						String userName=ob.optString("USERNAME");//主单据用户名称
						selectedDate=ob.optString("ACCOUNTDATE");
						// Keeps the first ten characters, so a value of the form yyyy-MM-dd
						// HH:mm:ss becomes yyyy-MM-dd. A shorter string throws and ends in the
						// network-error toast.
						selectedDate=selectedDate.substring(0, 10);
						memo=ob.optString("REMARKS");
						workNoInfo=new WorkNo();
						workNoInfo.setUserId(userId);
						workNoInfo.setUserCode(userCodeString);
						workNoInfo.setUserName(userName);
						//配置ID:classSettingId,人员ID:staffId,人员代码:staffCode,人员名称:staffName,人员状态:staffStatus,状态名称:statusName,班次配置岗位ID:uJobsId,班次配置岗位名称:uJobsName,岗位ID:jobsId,岗位名称:jobsName,组织ID:orgNizationId,组织名称:organizationName,员工备注:memo
						worknovalid=true;
						JSONArray groupArray2=object2.optJSONArray("Table2");
						if(groupArray2!=null&&groupArray2.length()>0)
						{
							for(int i=0;i<groupArray2.length();i++)
							{
								// This local obj shadows the activity's lock field of the same
								// name inside the loop.
								JSONObject obj=groupArray2.optJSONObject(i);
								int classSettingId=(int)obj.optDouble("CLASSESSETTINGID");
								int staffId=(int)obj.optDouble("STAFFID");
								String staffCode=obj.optString("STAFFCODE");
								String staffName=obj.optString("STAFFNAME");
								int staffStatus=(int)obj.optDouble("STAFFSTATUS");
								String statusName=obj.optString("STAFFSTATUSNAME");
								int uJobsId=(int)obj.optDouble("UJOBSID");
								String uJobsName=obj.optString("UJOBSNAME");
								int jobsId=(int)obj.optDouble("JOBS");
								String jobsName=obj.optString("JOBSNAME");
								int orgNizationId=(int)obj.optDouble("ORGANIZATIONID");
								String organizationName=obj.optString("ORGANIZATIONNAME");
								// The local memo shadows the field, so the field keeps the header
								// remarks while each row keeps its own.
								String memo=obj.optString("REMARKS");
								DutyPerson dutyperson=new DutyPerson();
								dutyperson.setClassSetId(classSettingId);
								dutyperson.setStaffId(staffId);
								dutyperson.setStaffCode(staffCode);
								dutyperson.setStaffName(staffName);
								dutyperson.setStaffStatus(staffStatus);
								dutyperson.setStatusName(statusName);
								dutyperson.setuJobsId(uJobsId);
								dutyperson.setuJobsName(uJobsName);
								dutyperson.setsJobsId(jobsId);
								dutyperson.setJobsName(jobsName);
								dutyperson.setOrganizationId(orgNizationId);
								dutyperson.setOrganizationName(organizationName);
								dutyperson.setMemo(memo);//备注信息
								// Rows are appended to the static list from this background
								// thread; the main thread only binds it after message 0 arrives.
								dutypersonList.add(dutyperson);
							}
							 Message msg2=new Message();
							 msg2.what=0;
							 // Handler case 0 binds the list, fills the date and memo, and closes
							 // the dialog.
							 handler.sendEmptyMessage(0);
						}
						else
						{
							// With a header but no detail rows, the list stays empty and a toast
							// is shown, but worknovalid stays true so rows can still be added.
							Message msg=new Message();
							msg.what=3;
							Bundle bundle=new Bundle();
							bundle.putString("Message", "班次配置不存在");
							msg.setData(bundle);
							exceptionHandler.sendMessage(msg);
						}
					}
					else
					{
						// No header row means the user code is not recognised, so adding rows
						// stays blocked.
						worknovalid=false;
						Message msg=new Message();
						msg.what=3;
						Bundle bundle=new Bundle();
						bundle.putString("Message", "此工号不存在");
						msg.setData(bundle);
						exceptionHandler.sendMessage(msg);
					}
				}
				else
				{
					Message msg2=new Message();
					msg2.what=0;
					Bundle bundle2=new Bundle();
					bundle2.putInt("Status", status);
					bundle2.putString("Message", message);
					msg2.setData(bundle2);
					exceptionHandler.sendMessage(msg2);
				}
			}catch(Exception e)
			{
				// 异常处理
						e.printStackTrace();
						// Network or parse failures in the lookup end here with the generic
						// network-error toast.
						Message msg = new Message();
						msg.what = 3;
						Bundle bundle = new Bundle();
						bundle.putString("Message", "网络连接异常");
						msg.setData(bundle);
						exceptionHandler.sendMessage(msg);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 103 from request 102 refreshes the list; any other result leaves it
		// unchanged.
		if (requestCode == 102 && resultCode == 103)
		{
			// No adapter exists yet when the lookup returned no detail rows or failed, so one is
			// created over the shared list.
			if (adapter == null)
			{
				adapter=new WorknoInfoAdapter(worknolstview.getRightViewWidth(),FrequencyAllocationActivity.this, dutypersonList);
				worknolstview.setAdapter(adapter);
			}
			if (adapter!= null)
			{
				adapter.notifyDataSetChanged();
				//记录保存数量
				saveBtn.setText("保存("+dutypersonList.size()+")");
				// Re-attached on every return; a new listener replaces the one set before on the
				// same adapter.
				adapter.setOnRightItemClickListener(new onRightItemClickListener() {

					@Override
					public void onRightItemClick(View v, int position) {
						// The swipe view needs a child index rather than an adapter position:
						// position 7 with first visible 5 gives child 2.
						worknolstview.deleteItem(worknolstview
								.getChildAt(position - worknolstview.getFirstVisiblePosition()));
						// The row is removed from the list only after the view is told to delete
						// it, then the count label is refreshed.
						dutypersonList.remove(position);
						adapter.notifyDataSetChanged();
						saveBtn.setText("保存("+dutypersonList.size()+")");
					}
				});
			}
		}
	}
	
	/**
	 * Created on the main thread without a Looper argument, so it delivers on the main thread.
	 * Case 0 is a successful lookup and case 1 is a save reply.
	 */
	Handler handler=new Handler()
	{ 
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					// Drops anything still queued and quits the looper, which lets the background
					// HandlerThread finish.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Rebuilt over the same static list that the lookup thread filled.
				adapter=new WorknoInfoAdapter(worknolstview.getRightViewWidth(),FrequencyAllocationActivity.this, dutypersonList);
				worknolstview.setAdapter(adapter);
				saveBtn.setText("保存("+dutypersonList.size()+")");
				//时间记录
				configdateEdt.setText(selectedDate);
				// The header remarks arrive as the text "null" when the server sent JSON null, and
				// that text is not shown.
				if(memo.equals("null"))
				{
					memoEdt.setText("");
				}
				else
				{
					memoEdt.setText(memo);
				}
				//模拟键盘失去焦点
        		InputMethodManager imm = (InputMethodManager) worknoEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            // Hides the soft keyboard using the window token of whichever view currently has
	            // focus.
	            imm.hideSoftInputFromWindow(FrequencyAllocationActivity.this.getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				adapter.setOnRightItemClickListener(new onRightItemClickListener() {

					@Override
					public void onRightItemClick(View v, int position) {
						worknolstview.deleteItem(worknolstview
								.getChildAt(position - worknolstview.getFirstVisiblePosition()));
						dutypersonList.remove(position);
						adapter.notifyDataSetChanged();
						saveBtn.setText("保存("+dutypersonList.size()+")");
					}
				});
				break;
			case 1:
					String result=msg.getData().getString("result");
					ProcessDialogUtils.closeProgressDilog();
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					try
					{
						JSONObject jsonObject=new JSONObject(result);
						// getJSONObject throws when "d" is missing, which lands in the
						// JSONException branch below.
						JSONObject object=jsonObject.getJSONObject("d");
						int status=object.optInt("Status");
						String message=object.optString("Message");
						// Re-enabled before checking the status, so a failed save can be retried.
						saveBtn.setEnabled(true);
						if(status==0)
						{
							//初始化清空
							worknoEdt.setText("");
							memoEdt.setText("");
							configdateEdt.setText("");
							if(dutypersonList!=null&&dutypersonList.size()>0)
							{
								dutypersonList.removeAll(dutypersonList);
								if(adapter!=null)
								{
									adapter.notifyDataSetChanged();
								}
							}
							saveBtn.setText("保存"+"("+dutypersonList.size()+")");
							worknovalid=false;
							// On success the fields and list are reset and the screen closes; the
							// toast uses the application context so it still shows after finish.
							finish();
							CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
							CommonUtil.playSound(getApplicationContext());
						}
						else
						{
						// Non-zero save status: the server's status and message are shown in a
						// dialog and the screen stays open.
						CommonUtil.showAlertDialog(status, message, FrequencyAllocationActivity.this);
						}
					}
					catch(JSONException e)
					{
						e.printStackTrace();
						saveBtn.setEnabled(true);
						CustomToast.showToast(getApplicationContext(), "网络连接异常", 2000);
					}
				
				break;
			}
		}
	};
	
	/**
	 * Error paths on the main thread. Every case closes the progress dialog and quits the current
	 * background looper; case 0 carries a server status, and cases 2 to 4 carry a message.
	 */
	Handler exceptionHandler=new Handler()
	{ 
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			
			case 0:		//服务器异常	
				ProcessDialogUtils.closeProgressDilog();
				Bundle bundle = msg.getData();
				int status = bundle.getInt("Status");
				String message = bundle.getString("Message");
				CommonUtil.showAlertDialog(status, message, FrequencyAllocationActivity.this);
				CommonUtil.setDefault(2, getApplicationContext());
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			case 2://重复登录异常
				ProcessDialogUtils.closeProgressDilog();
				String messageString = msg.getData().getString("Message");
				CommonUtil.showRepeatDialog(messageString,
						FrequencyAllocationActivity.this);
				CommonUtil.setDefault(2, getApplicationContext());
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			case 3://错误异常
				ProcessDialogUtils.closeProgressDilog();
				String mess = msg.getData().getString("Message");
				CustomToast.showToast(getApplicationContext(), mess, 2000);
				CommonUtil.setDefault(2, getApplicationContext());
				// Only this case re-enables the save button, matching the what 3 that SaveRunnable
				// sends on failure.
				saveBtn.setEnabled(true);
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				String mess1 = msg.getData().getString("Message");
				CustomToast.showToast(getApplicationContext(), mess1, 2000);
				CommonUtil.setDefault(2, getApplicationContext());
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Case 4 also clears the work number and its validation, so the add button is
				// blocked until a new lookup.
				worknoEdt.setText("");
				worknovalid=false;
				//模拟键盘失去焦点
        		InputMethodManager imm = (InputMethodManager) worknoEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(FrequencyAllocationActivity.this.getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.frequency_allocation, menu);
		// Returning true shows the inflated menu.
		return true;
	}


	@Override
	public Resources getResources() {
		// Applies a default Configuration, whose fontScale is 1, on every call, so system
		// font-size settings do not scale this screen's text.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	
	//监听返回键
	@Override
	public void onBackPressed() {
		// Empties the static list before the normal back handling closes the screen, the same as
		// the on-screen back controls.
		if(dutypersonList!=null&&dutypersonList.size()>0)
		{
			dutypersonList.removeAll(dutypersonList);
		}
		super.onBackPressed();
	}
}
