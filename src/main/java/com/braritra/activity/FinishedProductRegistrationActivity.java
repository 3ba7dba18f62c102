package com.braritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.ProductClassifyAdapter;
import com.braritra.adapter.ReworkProcedureSpinnerAdapter;
import com.braritra.adapter.SwipeAdapter;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.model.WorkNo;
import com.braritra.net.OkAsyncHttpClient;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.widget.SwipeListView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class FinishedProductRegistrationActivity extends Activity{
	/** 服务器网络编程客户端 */
	private WebClient client = null;
	private  HandlerThread thread;
	
	/** 工序名称 */
	private TextView tvProcedureName;
	/** 工序id */
	private int proId;
	/** 型号id */
	private int modelType;
	private int collectType;
	/** 工序对应的的子工序id */
	private int nodeType;
	/** 返企标志 */
	private int refire;
	/** 维修特采标志位 */
	private boolean repairFlag;
	/** 条码输入 */
	private EditText barcode;
	/** 工号输入 */
	private EditText worknoEdt;
	/** 保存 */
	Button save;
	/** 退出编辑 */
	private TextView back;
	/** 标题 */
	private TextView title;
	/** 工序跳转／返企 的选择 */
	private Spinner gotoSpin;
	private TextView repairEdt, refineEdt;
	/** 维修重工下拉框 */
	private List<ReworkProcedureInfo> listReWorkProcedure = null;
	/** 维修重工操作 */
	private ReworkProcedureSpinnerAdapter adapterReWorkProcedure = null;
	private int defectflag = 1;
	/** 成品的各种信息 */
	private ProductionInfo productionInfo;
	private ReworkProcedureInfo reworkProcedureInfo;

	/** 最近报工记录 */
	private ImageView productRecord;
	private RelativeLayout parent;

	private SharedPreferences preferences;
	private OkAsyncHttpClient mClient;
	private Handler mHandler;
	private PopupWindow mPopupWindow;
	private String webServerAddress_port;
	/** service_ip地址 */
	private String ServerAddress_ip;
	/** 车间端口地址 */
	private String ServerAddress_duankou;
	private String accountCode;
	private String password;
	private String checkTime;
	private String user;
	private String sessionkey;
	public Object obj = new Object();
	/** 当前用户编码 */
	private static String checkCollectModify_userCode;
	private String defectno;
	private String defectName;
	private int defectId;
	private String defectLocation;
	private DefectLocation dl;
	private int originalGoodsLevelTypeId;
	private boolean dryRepairFlag = false;
	int productionDataId;
	private static String repeatFlag = "";
	private String operationFlag;
	private String remarks;
	private String out_goodsID,out_goodsCode,out_goodsName,out_groutingUserCode;
	/** 产品型号 */
	private TextView trademarkNameTxt;

	/** 返企工序 */
	private String refireName;
	/** 缺陷编码判断有效标志 */
	private boolean defectnovalid;
	/** 缺陷位置描述判断有效标志 */
	private boolean defectlocationvalid;
	/** 工号判断有效标志 */
	private boolean worknovalid;

	boolean deleteFlag;
	/** 逾期标志 */
	boolean overdueFlag = false;
	/** 缺陷编码输入框 */
	private EditText bugnotxt;
	/** 缺陷描述显示框 */
	private TextView bugnametxt;
	/** 缺陷位置输入框 */
	private EditText loctxt;
	/** 记录/删除 缺陷按钮 */
	private Button recordBug;
	private Spinner classifySpin;
	private ProductClassifyAdapter adapterProductClassify;

	/** 列表显示缺陷记录 */
	SwipeListView mListView;
	public View footerdivider;

	/** 缺陷记录适配器 */
	SwipeAdapter mAdapter;

	private static ProductClassifyInfo classifyInfo = null;

	private List<ProductClassifyInfo> listProductClassify = null;

	private Handler h = new Handler();
	private ExceptionHandler exceptionHandler = new ExceptionHandler(this);
	private SaveValidHandler saveValidHandler = new SaveValidHandler(this);
	private ResultHandler handler = new ResultHandler(this);
	private String userID = "";
	private boolean produceCodeIsValid = false;
	private ImageView checkCollectModify;
	private boolean refineflag;
	/** 条码字符串 */
	private String barcodeUpper;
	/** 产品型号（企标） */
	private TextView productNumber;
	/** 产品编号（客户） */
	private TextView productCode;
	private Handler barcodeUpperH = new Handler();
	private LinearLayout repairLay;
	private String checkFlag = "1";
	private String workNoName;
	List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();
	private Button btnComponentList;
	private List<WorkNo> worknolist = null;
	private TextView tvInternalLeak;
	private TextView tvLocName;
	private TextView tvPassBall;
	private TextView tvLeak;
	private String specialRepairFlag;
	private List<ProductDefectInfo> componenList = new ArrayList<ProductDefectInfo>();
	private String CheckBarcode = "";//上传条码
	private String GOODSMODELforCheck = "";//上传的条码所对应的型号
	private String timestamp;
	private String worknouserCode;
	private String specialRepairFlagName;
	private DefectNo defectNo;
	
	Runnable BarcodeUpperCase = new Runnable() {//将条码里的字母更改为大写显示
		@Override
		public void run() {
			barcode.setText(barcodeUpper.toUpperCase());
			barcode.setSelection(barcodeUpper.length());
		}
	};

	/** 按产品和位置编码查询缺陷位置 */
	private Runnable bugLocationRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", checkCollectModify_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("goodsID", productionInfo.getGoodsId());
				js.put("positionCode", defectLocation);
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
						+ Constants.serverAction + "/GetDefectPositionByGoodsIDAndPositionCode",
						js.toString(), "application/json");
				Message m = new Message();
				m.what = 7;
				Bundle b = new Bundle();
				b.putString("buglocResult", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 3;
				Bundle b = new Bundle();
				b.putString("message", "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				m.setData(b);
				saveValidHandler.sendMessage(m);
			}
		}
	};

	/** 按工序和缺陷编码查询缺陷 */
	private Runnable bugnoRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", checkCollectModify_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("procedureID", proId);
				js.put("defectCode", defectno);
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
						+ Constants.serverAction + "/GetDefectByProcedureIDAndDefectCode",
						js.toString(), "application/json");
				Message m = new Message();
				m.what = 6;
				Bundle b = new Bundle();
				b.putString("bugnoResult", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				m.what = 4;
				Bundle b = new Bundle();
				b.putString("message", "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	};

	Runnable UpperCase = new Runnable() {//将工号里的字母更改为大写显示
		@Override
		public void run() {
			worknoEdt.setText(user.toUpperCase());
			worknoEdt.setSelection(user.length());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finished_product_registration);

		initView();
		Bundle b = getIntent().getExtras();
		b.getString("ProcedureName");
		proId = b.getInt("procedureId");
		modelType = b.getInt("modelType");
		collectType = b.getInt("collectType");//判断是不是从采集页面跳转过来的  1：是     0：不是
		String procedureName = b.getString("procedureName");// 工序名称
		nodeType = b.getInt("nodeType");

		title.setText(procedureName);
		// 设置下拉列表控件为不可点击
		gotoSpin.setEnabled(false);

		preferences = this.getSharedPreferences("user", MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip","");
		mClient = OkAsyncHttpClient.getInstance(this);
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");

		webServerAddress_port = "9001";

		// 定义accountCode
		accountCode = preferences.getString("AccountCode", "");
		// 定义user
		checkCollectModify_userCode = preferences.getString("UserCode", "");
		// 定义password
		password = preferences.getString("UserPassword", "");
		// 定义sessionKey
		sessionkey = preferences.getString("SessionKey", "");

		//限制条码长度
		CommonUtil.BarcodeMaxLength(barcode,50);

		if(collectType==1){
			//将焦点定位到工号
			worknoEdt.setSelectAllOnFocus(true);
			worknoEdt.setFocusable(true);
			worknoEdt.requestFocus();
			worknoEdt.findFocus();
		}

		repeatFlag = System.currentTimeMillis() + "-" + checkCollectModify_userCode;
		// 所有监听器
		AllListeners();
	}

	private void initView() {
		barcode = (EditText) findViewById(R.id.bar_code);
		tvProcedureName = (TextView) findViewById(R.id.procedure_name);
		barcode.setRawInputType(2);//数字输入类型

		footerdivider = (View) this.findViewById(R.id.footerdivider);
		repairEdt = (TextView) findViewById(R.id.repairtxt);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		checkCollectModify = (ImageView) findViewById(R.id.modifyid);

		recordBug = (Button) findViewById(R.id.check_record_bug);
		save = (Button) findViewById(R.id.check_save);
		btnComponentList = (Button) findViewById(R.id.component_list);
		back = (TextView) findViewById(R.id.back);
		classifySpin = (Spinner) findViewById(R.id.check_classify);
		productNumber = (TextView) findViewById(R.id.check_product_number);
		productCode = (TextView) findViewById(R.id.check_product_code);
		tvLeak = (TextView)findViewById(R.id.tvLeak);
		tvInternalLeak = (TextView)findViewById(R.id.tvInternalLeak);
		tvLocName = (TextView)findViewById(R.id.tvLocName);
		tvPassBall = (TextView)findViewById(R.id.tvPassBall);
		mListView = (SwipeListView) findViewById(R.id.listview);
		trademarkNameTxt = (TextView) findViewById(R.id.trademarkName);
		memoEdt = (EditText) findViewById(R.id.memoEdt);
		memoEdt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.memoEdt) {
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
		title = (TextView) findViewById(R.id.title);
		gotoSpin = (Spinner) findViewById(R.id.check_goto_job);
		worknoEdt = (EditText) findViewById(R.id.user_code);
		bugnotxt = (EditText) findViewById(R.id.bugnotxt);
		bugnotxt.setRawInputType(2);
		bugnametxt = (TextView) findViewById(R.id.bugnametxt);
		loctxt = (EditText) findViewById(R.id.loctxt);
		loctxt.setRawInputType(2);
		refineEdt = (TextView) findViewById(R.id.refinetxt);
		repairLay = (LinearLayout) findViewById(R.id.repairlay);
		productRecord = (ImageView) findViewById(R.id.search);
		productRecord.setVisibility(View.VISIBLE);
		parent = (RelativeLayout) findViewById(R.id.parentRel);
	}


	/** 退出功能界面按钮*/
	private ImageButton backBtn;
	private EditText memoEdt;

}
