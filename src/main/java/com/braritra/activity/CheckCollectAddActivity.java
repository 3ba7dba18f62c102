package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.InputType;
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

public class CheckCollectAddActivity extends Activity {

	private TextView title;
	private TextView back;
	private ImageButton backBtn;
	private ImageView productRecord;//产品记录
	private SharedPreferences preferences;
	private EditText barcode;
	private Spinner classifySpin;//机型分类
	private TextView productNumber;//机编
	private TextView productCode;//货号
	private TextView tvLeak;//漏次数
	private TextView tvInternalLeak;//内次数
	private TextView tvPassBall;
	private EditText worknoEdt;//工号
	private Spinner gotoSpin;//转至工序
	private EditText bugnotxt;//缺陷编码
	private TextView bugnametxt;//缺陷编码名称
	private EditText loctxt;//部位
	private TextView repairEdt;//是否维修
	private TextView refineEdt;//是否精修
	private LinearLayout repairLay;//维修布局或者修补布局
	private EditText memoEdt;//非结构性缺陷备注
	private RelativeLayout parent;//最外层布局
	private WebClient client = null;
	private List<ReworkProcedureInfo> listReWorkProcedure = null;//返修工序的所有集合
	private int defectflag = 1;
	private ReworkProcedureSpinnerAdapter adapterReWorkProcedure;//返修工序spinner适配器
	private List<ProductClassifyInfo> listProductClassify = null;//机型分类集合
	private ProductClassifyInfo classifyInfo = null;//选中的机型分类实体类
	private ProductClassifyAdapter adapterProductClassify;//机型分类spinner的适配器
	private String out_goodsCode;
	private String out_groutingUserCode;
	private String out_goodsID;
	private String out_goodsName;
	private boolean defectnovalid = false;
	private String userID = "";
	private boolean produceCodeIsValid = false;
	private boolean defectlocationvalid = false;
	private List<WorkNo> worknolist = null;
	private String reworkProcedureID;
	private String reworkProcedureCode;
	private String reworkProcedureName;
	private ReworkProcedureInfo reworkProcedureInfo;
	private String remarks;
	private String defectno;//缺陷编码
	private String defectName;//缺陷名称
	private String defectLocation;//部位
	private int defectId;
	private DefectNo defectNo;
	private DefectLocation dl;
	private Object obj = new Object();
	private boolean dryRepairFlag = false;
	private boolean refineflag;
	private boolean repairFlag;
	private ProductionInfo productionInfo;

	private ImageView checkCollectModify;//修改图标
	public View footerdivider;
	private TextView trademarkNameTxt;
	private TextView tvLocName;
	private SwipeListView mListView;
	private SwipeAdapter mAdapter;
	private String checkTime;
	private Button recordBug;
	private Button save;
	private PopupWindow mPopupWindow;
	int productionDataId;
	private Handler h = new Handler();
	private Handler mHandler;
	private String ServerAddress_ip,ServerAddress_duankou,accountCode,password,sessionkey,user,timestamp;
	private static String checkCollectAdd_userCode;
	private static String repeatFlag = "";
	private boolean overdueFlag = false;
	private String workNoName;//工号名称
	private String worknouserCode;
	private String operationFlag;
	private Handler barcodeUpperH = new Handler();
	private String barcodeUpper;//将barcode转大写的字符串
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			barcode.setText(barcodeUpper.toUpperCase());
			barcode.setSelection(barcodeUpper.length());
		}
	};
	//将工号转为大写
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			worknoEdt.setText(user.toUpperCase());
			worknoEdt.setSelection(user.length());
		}
	};
	private HandlerThread thread;//特殊返修专用
	private String specialRepairFlagName;//特殊返修名称
	private String specialRepairFlag;//特殊返修标记
	private boolean worknovalid;//验证员工账户判断的回调值
	private OkAsyncHttpClient mClient;

	private int refire;
	private String refireName;

	private int modelType;//0：引用主工序   1：创建工序
	private int collectType;//0:按机号采集  1：按员工采集
	private int proId;//工序ID
	private int nodeType;//0:过磅转岗   1：不过磅转岗  2：终检
	private String checkFlag = "1";//采集违章记录的标志  1：违章  2:点检
	private List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();
	private int originalGoodsLevelTypeId;//源产品等级
	private TextView productBarcode;//二维码显示
	private TextView productIsbn;//国际条形码显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_check_collect);
		initView();

		Bundle b = getIntent().getExtras();
		b.getString("ProcedureName");
		proId = b.getInt("procedureId");
		modelType = b.getInt("modelType");
		collectType = b.getInt("collectType");
		String procedureName = b.getString("procedureName");
		nodeType = b.getInt("nodeType");

		title.setText(procedureName);
		gotoSpin.setEnabled(false);//默认不可以选中

		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		checkCollectAdd_userCode = preferences.getString("UserCode", "");
		mClient = OkAsyncHttpClient.getInstance(this);
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		//采集类型为按员工采集时光标放到工号上
		if(collectType == 1){
			worknoEdt.setSelectAllOnFocus(true);
			worknoEdt.setFocusable(true);
			worknoEdt.requestFocus();
			worknoEdt.findFocus();
		}
		repeatFlag = String.valueOf(System.currentTimeMillis()) + "-" + checkCollectAdd_userCode;
		CommonUtil.BarcodeMaxLength(barcode, 50);//以防扫入超长的码
		AllListeners();
	}

	private ExceptionHandler exceptionHandler = new ExceptionHandler(this);

	private SaveValidHandler saveValidHandler = new SaveValidHandler(this);

	private ResultHandler handler = new ResultHandler(this);


	private void initView() {
		barcode = (EditText) findViewById(R.id.bar_code);
		barcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		footerdivider = findViewById(R.id.footerdivider);
		repairEdt = (TextView) findViewById(R.id.repairtxt);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		checkCollectModify = (ImageView) findViewById(R.id.modifyid);
		recordBug = (Button) findViewById(R.id.check_record_bug);
		save = (Button) findViewById(R.id.check_save);
		back = (TextView) findViewById(R.id.back);
		classifySpin = (Spinner) findViewById(R.id.check_classify);
		productNumber = (TextView) findViewById(R.id.check_product_number);
		productCode = (TextView) findViewById(R.id.check_product_code);
		tvLeak = (TextView) findViewById(R.id.tvLeak);
		tvInternalLeak = (TextView) findViewById(R.id.tvInternalLeak);
		tvPassBall = (TextView) findViewById(R.id.tvPassBall);
		mListView = (SwipeListView) findViewById(R.id.listview);
		tvLocName = (TextView) findViewById(R.id.tvLocName);
		trademarkNameTxt = (TextView) findViewById(R.id.trademarkName);
		title = (TextView) findViewById(R.id.title);
		gotoSpin = (Spinner) findViewById(R.id.check_goto_job);
		worknoEdt = (EditText) findViewById(R.id.user_code);
		bugnotxt = (EditText) findViewById(R.id.bugnotxt);
		bugnotxt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		bugnametxt = (TextView) findViewById(R.id.bugnametxt);
		loctxt = (EditText) findViewById(R.id.loctxt);
		loctxt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		refineEdt = (TextView) findViewById(R.id.refinetxt);
		repairLay = (LinearLayout) findViewById(R.id.repairlay);
		productRecord = (ImageView) findViewById(R.id.search);
		productRecord.setVisibility(View.VISIBLE);
		memoEdt = (EditText) findViewById(R.id.memoEdt);
		memoEdt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.memoEdt) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK){
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
					}
				}
				return false;
			}
		});
		parent = (RelativeLayout) findViewById(R.id.parentRel);

	}

	private Runnable bugLocationRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", checkCollectAdd_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("goodsID", productionInfo.getGoodsId());
				js.put("positionCode", defectLocation);
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDefectPositionByGoodsIDAndPositionCode", js.toString(), "application/json");
				//解析返回的信息
				Message m = new Message();
				m.what = 7;
				Bundle b = new Bundle();
				b.putString("buglocResult", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				saveValidHandler.sendMessage(m);
			}
		}
	};

	private Runnable bugnoRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", checkCollectAdd_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("procedureID", proId);
				js.put("defectCode", defectno);
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDefectByProcedureIDAndDefectCode", js.toString(), "application/json");
				//解析返回的信息
				Message m = new Message();
				m.what = 6;
				Bundle b = new Bundle();
				b.putString("bugnoResult", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				m.what = 2;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				saveValidHandler.sendMessage(m);
			}
		}
	};



}
