/*
 * Lets a user pick a grouting line from a list fetched from the server and, after confirming in a
 * dialog, send a restart request for that line. onCreate reads the connection and login values
 * from the "user" preferences. It then starts a background HandlerThread that posts a
 * GetGroutingLine3 request, and the raw reply reaches the main-thread handler as what 0, which
 * fills the spinner. Confirming the start button starts another thread that posts
 * SaveGroutingLine3 and reports back as what 1. Network errors go to exceptionHandler instead, and
 * every reply path closes the progress dialog and quits the worker looper.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.HighPressureGroutingSpinnerAdapter;
import com.braritra.model.GroutingLine;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.ExitAppDialog;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//重启高压注浆线
public class ResetHighPressureGroutingActivity extends Activity {
	
	private ImageButton btnBack;
	private TextView title,tvBack;
	private ImageButton back;
	
	/**
	 * Values read once in onCreate; the credentials among them are sent in the body of every
	 * request.
	 */
	private SharedPreferences preferences;
	private String ServerAddress_ip;
    private String ServerAddress_port;
    private String accountCode;
    /**
     * Being static, this user code is shared by all instances of the activity and holds the last
     * value loaded.
     */
    private static String resetHighPressureGrouting_userCode;
    private String password;
    private String sessionkey;
    private String functionName;
    /**
     * Each runnable replaces this with a new WebClient at the start of its run.
     */
    private WebClient client = null;
    
    private Spinner hLineCodeSp;//注浆线代号
    private TextView hBatchNoTv;//注浆批次号
    public Button saveBtn;//启动
    
    //异常处理
    private Handler exceptionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 0 is handled: it clears pending worker tasks, quits the worker looper so
			// that thread ends, and shows the bundle's "message" text.
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();// 关闭加载条
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
    	
    };
    
    //线程获取对象
    private Handler mHandler;
    /**
     * Reassigned for each request, so mHandler always points at the looper of the most recently
     * started worker.
     */
    private HandlerThread thread;//开启线程获取数据
    /**
     * Index 0 holds a placeholder entry with id 0 and an empty batch number, and the server's
     * lines follow in reply order.
     */
    private List<GroutingLine> groutingLineList;
    private HighPressureGroutingSpinnerAdapter adapter;//spinner适配器
 
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_high_pressure_grouting);
		// Missing keys give empty strings; the port is stored under the key
		// "ServerAddress_duankou".
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_port = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        resetHighPressureGrouting_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");
        // The launching intent must carry extras with "functionName", which becomes the screen
        // title.
        functionName = getIntent().getExtras().getString("functionName");
        	
        initView();
        title.setText(functionName);
        //初始化数据
        initHighPressureGroutingDataSoure();
        allListeners();  
	}
	 /** 初始化控件 */
    private void initView() {
    	title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.left_img);
		tvBack = (TextView) findViewById(R.id.back);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		hLineCodeSp = (Spinner) findViewById(R.id.h_linecodesp);
		hBatchNoTv = (TextView) findViewById(R.id.hbatchnoTv);	
	}
    
    /** 初始化数据 */
    private void initHighPressureGroutingDataSoure() {
    		    	
			 //开启一个线程获取高压注浆线的数据
	        thread = new HandlerThread("userThread", 5);
			thread.start();
			// Bound to the worker looper, so the posted runnable and its blocking doPost run off
			// the main thread.
			mHandler = new Handler(thread.getLooper());
			
			// 设置运行的线程
			HighPressureGrouting  highPressureRunnable = new HighPressureGrouting();
			mHandler.post(highPressureRunnable);
	 }
    
    private void allListeners() {
    	//注浆线代号选择事件,注意这里是注浆线代号改变，注浆批次号也要跟着改变
    	hLineCodeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting an item copies its batch number into hBatchNoTv; the placeholder
				// clears the field to empty.
				GroutingLine gl = (GroutingLine) parent.getItemAtPosition(position);
				String hBatchNo = gl.gethBatchNo();
				hBatchNoTv.setText(hBatchNo);		
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
    		
    	});
    	
    	back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
    	tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	//启动
    	saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GroutingLine gl = (GroutingLine) hLineCodeSp.getSelectedItem();
				// A null selection (no adapter yet) or the placeholder, recognised by its label
				// text, shows a toast instead of the dialog.
				if(gl != null && !gl.gethLineCode().equals("请选择注浆线代号")) {
					//弹出窗口让用户选择是否确定重启注浆线
					dialog = new ExitAppDialog(ResetHighPressureGroutingActivity.this,R.style.MyDialog);
					dialog.setDialog(R.layout.exit_layout,ResetHighPressureGroutingActivity.this);
					dialog.showDialog();
					// The prompt names the chosen line code and warns that the batch number will
					// increase and the batch sequence will reset.
					dialog.title.setText("请确认是否重启高压注浆线【" + gl.gethLineCode() + "】?确定后注浆批次号将增加，注浆批次序号将重置。");
					dialog.ok.setText("是");
					dialog.cancel.setText("否");
					dialog.ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.Closedialog();
							ProcessDialogUtils.showProcessDialog(ResetHighPressureGroutingActivity.this);
							// Each confirmation starts a new worker thread and repoints mHandler;
							// the load thread is quit once its reply is handled.
							thread = new HandlerThread("saveThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							// The batch number sent is the one received when the list was loaded;
							// the id is sent as a string.
							SaveRunnble saveRunnable = new SaveRunnble(String.valueOf(gl.getGroutingLineId()),gl.gethBatchNo());
							mHandler.post(saveRunnable);
						}
					});
					
					dialog.cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.Closedialog();
						}
					});
				} else {
					Toast.makeText(getApplicationContext(), "请选择注浆线代号", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    
    
    /**
     * 获取高压注浆线
     * 
     */
    private class HighPressureGrouting implements Runnable{

		

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", resetHighPressureGrouting_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "F_PM_0107");
				js.put("action", "GetGroutingLine3");
			    String result = client.doPost("http://" + ServerAddress_ip+":"+ServerAddress_port + Constants.serverAction +  "/" +
			    		"DoAction", js.toString(),
			            "application/json");
			    // Only the raw response string is passed on; parsing happens on the main thread in
			    // handler case 0.
			    Message m = new Message();
			    m.what = 0;
			    Bundle b = new Bundle();
			    b.putString("result", result);
			    m.setData(b);
			    handler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);		
			}
		}
    	
    }
     
    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may update views.
     */
    Handler handler =  new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0 :
				Bundle b = msg.getData();
				String json1 = b.getString("result");
				try {
					// The reply must look like {"d":{"Status":..,"Message":..,"Result":"..."}}.
					// Result is itself JSON array text and is parsed a second time below.
					JSONObject obj  = new JSONObject(json1);
					JSONObject jobj = (JSONObject) obj.opt("d");
					int status = jobj.optInt("Status");
					String message = jobj.optString("Message");
					ProcessDialogUtils.closeProgressDilog();// 关闭加载条
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					if(status == 0) {					
						String result = jobj.optString("Result");
						
						// Example: Result [{"GROUTINGLINEID":3,"H_LINECODE":"A1","H_BATCHNO":12}]
						// gives two spinner items, the placeholder and A1 with batch "12".
						JSONArray jarray = new JSONArray(result);
						// An empty array installs no adapter, so the start button keeps showing
						// the selection toast.
						if(jarray !=null && jarray.length() > 0) {						
							groutingLineList = new ArrayList<GroutingLine>();	
							GroutingLine gl0 = new GroutingLine();
							gl0.setGroutingLineId(0);
							gl0.sethLineCode("请选择注浆线代号");
							gl0.sethBatchNo("");
							groutingLineList.add(gl0);
							for( int i = 0 ; i < jarray.length() ; i++) {						
								JSONObject jobj1 = jarray.optJSONObject(i);
								int gGroutingLineId = jobj1.optInt("GROUTINGLINEID");
								String hLineCode = jobj1.optString("H_LINECODE");
								int hBatchNo = jobj1.optInt("H_BATCHNO");
								GroutingLine gl = new GroutingLine();
								gl.setGroutingLineId(gGroutingLineId);
								gl.sethLineCode(hLineCode);
								gl.sethBatchNo(String.valueOf(hBatchNo));
								groutingLineList.add(gl);
								}
							adapter = new HighPressureGroutingSpinnerAdapter(ResetHighPressureGroutingActivity.this,groutingLineList);
							hLineCodeSp.setAdapter(adapter);
						}
					} else {	
					// For a nonzero status, the server's message is shown in an alert together
					// with the status.
					CommonUtil.setDefault(2, getApplicationContext());
	
					CommonUtil.showAlertDialog(status, message, ResetHighPressureGroutingActivity.this);
					}
				} catch (Exception e) {
					// A reply without "d", or a Result that is not an array, lands here. The
					// progress dialog may still be open, so exceptionHandler closes it.
					e.printStackTrace();
					Message m = exceptionHandler.obtainMessage(0);
					m.getData().putString("message", "服务器返回数据异常");
					exceptionHandler.sendMessage(m);
				}				
				break;
			// Reply to the save request: status 0 plays a sound, shows the upload-success toast
			// and finishes the activity.
			case 1:
				Bundle b2 = msg.getData();
				String json2 = b2.getString("result");
				try {
					JSONObject obj  = new JSONObject(json2);
					JSONObject jobj = (JSONObject) obj.opt("d");
					int status = jobj.optInt("Status");
					String message = jobj.optString("Message");
					ProcessDialogUtils.closeProgressDilog();// 关闭加载条
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					if(status == 0) {
						CommonUtil.playSound(getApplicationContext());
						Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
						finish();					
					} else {
					CommonUtil.setDefault(2, getApplicationContext());
					CommonUtil.showAlertDialog(status, message, ResetHighPressureGroutingActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message m = exceptionHandler.obtainMessage(0);
					m.getData().putString("message", "服务器返回数据异常");
					exceptionHandler.sendMessage(m);
				}				
				break;			
			default:
				break;
			}
		}
    	
    };
    
    private ExitAppDialog dialog;
	/**
     * 点击启动之后保存注浆线
     * 
     */
    private class SaveRunnble implements Runnable{

    	/**
    	 * Captured when the user confirms, so the request uses the line selected at that moment.
    	 */
    	String groutingLineId;
    	String hBatchNo;
		public SaveRunnble(String groutingLineId, String hBatchNo) {
			super();
			this.groutingLineId = groutingLineId;
			this.hBatchNo = hBatchNo;
		}

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", resetHighPressureGrouting_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "F_PM_0107");
				js.put("action", "SaveGroutingLine3");
				JSONObject jsonData = new JSONObject();
				jsonData.put("GroutingLineID", groutingLineId);
				jsonData.put("H_BatchNo", hBatchNo);
				// jsonData is nested as a string rather than an object, so the server receives it
				// as text inside the envelope.
				js.put("jsonData", jsonData.toString());
			    String result = client.doPost("http://" + ServerAddress_ip+":"+ServerAddress_port + Constants.serverAction +  "/" +
			    		"DoAction", js.toString(),
			            "application/json");
			    Message m = new Message();
			    // what 1 routes this reply to the save branch. The failure path uses what 0
			    // because exceptionHandler handles only that value.
			    m.what = 1;
			    Bundle b = new Bundle();
			    b.putString("result", result);
			    m.setData(b);
			    handler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);	
				e.printStackTrace();
			}
	
		}
    }
    
    
}
