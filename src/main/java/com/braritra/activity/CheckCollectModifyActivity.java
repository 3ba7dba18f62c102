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
import android.view.View.OnTouchListener;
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
import com.braritra.utils.PopupWindowCheckChoose;
import com.braritra.widget.SwipeListView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class CheckCollectModifyActivity extends Activity {
	private static String checkCollectModify_userCode;
	private static String Mout_ReworkProcedureId = "";
	private TextView bugnametxt, repairEdt, back, refineEdt;
	private EditText loctxt, bugnotxt, worknoEdt;
	private RelativeLayout parent;
	private LinearLayout repairLay;
	private ImageView checkCollectModify;
	private TextView title;
	private Spinner gotoSpin;
	private EditText memoEdt;
	private TextView productName, productCode, productNumber, trademarkNameTxt;
	private int modelType;
	private Spinner classifySpin;
	private int proId, refire,defectId,originalGoodsLevelTypeId;
	public View footerdivider;
	private String defectName, defectno, workNoName, refireName, remarks,
			timestamp,out_groutingUserCode,out_goodsID,out_goodsName,out_goodsCode,defectLocation,ServerAddress_ip,ServerAddress_duankou,webServerAddress_port,checkTime;
	private ImageButton backBtn;
	private Button recordBug;
	Button save;

	private ImageView productRecord;
	private WebClient client = null;
	private static String repeatFlag = "";
	private List<ReworkProcedureInfo> listReWorkProcedure = null;
	private ReworkProcedureSpinnerAdapter adapterReWorkProcedure;
	private ReworkProcedureInfo reworkProcedureInfo;
	private DefectLocation dl;
	
	private DefectNo defectNo;
	private int defectflag =1;
	private List<ProductClassifyInfo> listProductClassify = null;
	private List<ProductClassifyInfo> listCheckLeak = null;
	private List<ProductClassifyInfo> listCheckNourishingWater = null;
	private List<ProductClassifyInfo> listCheckNourishingWaterPosition = null;
	private List<ProductClassifyInfo> listCheckWaterTest = null;
	private List<ProductClassifyInfo> listCheckWaterTestPosition = null;
	private List<ProductClassifyInfo> listCheckRepairCrackPosition = null;
	private List<ProductClassifyInfo> listCheckOfflineIdentificatio = null;
	private List<ProductClassifyInfo> list_null = new ArrayList<ProductClassifyInfo>();

	private ProductClassifyAdapter adapterProductClassify;
	private ProductClassifyAdapter adapterCheckLeak;
	private ProductClassifyAdapter adapterCheckNourishingWater;
	private ProductClassifyAdapter adapterCheckNourishingWaterPosition;
	private ProductClassifyAdapter adapterCheckWaterTest;
	private ProductClassifyAdapter adapterCheckWaterTestPosition;
	private ProductClassifyAdapter adapterCheckRepairCrackPositionPosition;
	private ProductClassifyAdapter adapterCheckOfflineIdentificatio;
	private ProductClassifyAdapter adapterCheckGrinding;
	
	private ProductClassifyInfo classifyInfo = null;
	private ProductClassifyInfo check_offline_identificatioInfo;
	private String password;
	private String accountCode;
	private String user;
	private String sessionkey;
	private String userID ="";
	private String operationFlag;
	private String specialRepairFlag;
	private String specialRepairFlagName;
	private String worknouserCode;
	private boolean produceCodeIsValid = false;
	private int nodeType;
	int productionDataId;
	boolean deleteFlag;
	private List<WorkNo> worknolist = null;
	public Object obj = new Object();
	private boolean dryRepairFlag = false;
	boolean overdueFlag = false;
	private ProductionInfo productionInfo;
	private PopupWindow mPopupWindow;
	private SharedPreferences preferences;
	private OkAsyncHttpClient mClient;
	private Handler mHandler;
	private HandlerThread thread;
	private EditText barcode;// 条码
	private String barcodeUpper;// 扫码后自动转换成大写
	private boolean defectlocationvalid, worknovalid,
			defectnovalid, refineflag, repairFlag;
	private Handler h = new Handler();
	private ExceptionHandler exceptionHandler= new ExceptionHandler(this);
	private SaveValidHandler saveValidHandler= new SaveValidHandler(this);
	private ResultHandler handler = new ResultHandler(this);
	private Spinner  check_leak,check_nourishing_water,check_nourishing_water_position,check_water_test,check_grinding_test,check_offline_identificatio,check_water_test_position;
	private LinearLayout lay_check_repair_crack_position;//补裂位置layout
	TextView check_repair_crack_position;
	private Handler barcodeUpperH= new Handler();;
	
	private String checkFlag = "1";
	
	List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();

	private String  GOODSMODELforCheck="",RECYCLINGFLAG="";
	/**
	 * @Fields：mList 漏气内漏过球位置
	 */
	private ArrayList<String> mList = new ArrayList<String>();;
	PopupWindowCheckChoose mPopup;
	private int collectType;
	private TextView tvLeak,tvInternalLeak,tvPassBall,tvLocName;//漏气、内漏、过球、维修部位
	SwipeListView mListView;
	SwipeAdapter mAdapter;
	String mCheckRepairCrackPositionDate="";
	private Spinner  check_cold_repair_category;
	private LinearLayout llay_cold_repair_category;
	private List<ProductClassifyInfo> listCheckColdRepairCategory = null;
	private ProductClassifyAdapter adapterCheckColdRepairCategory;
	private List<ProductClassifyInfo> listCheckGrinding = null;

	// 条码转换成大写并把光标移到末尾
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			barcode.setText(barcodeUpper.toUpperCase());
			barcode.setSelection(barcodeUpper.length());
		}
	};

	// 按产品和位置编码查询缺陷位置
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
				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetDefectPositionByGoodsIDAndPositionCode", js.toString(), "application/json");
				Message m = new Message();
				m.what = 7;
				Bundle b = new Bundle();
				b.putString("buglocResult", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m3 = new Message();
				m3.what = 3;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m3.setData(b);
				saveValidHandler.sendMessage(m3);
			}
		}
	};

	// 按工序和缺陷编码查询缺陷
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
				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction
						+ "/GetDefectByProcedureIDAndDefectCode", js.toString(), "application/json");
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
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	};

	// 工号转换成大写并把光标移到末尾
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			worknoEdt.setText(user.toUpperCase());
			worknoEdt.setSelection(user.length());
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_check_collect);
		initView();
		Bundle bundle = this.getIntent().getExtras();
		bundle.getString("ProcedureName");
		proId = bundle.getInt("procedureId");
		modelType = bundle.getInt("modelType");
		collectType = bundle.getInt("collectType");
		String procedureName = bundle.getString("procedureName");
		nodeType = bundle.getInt("nodeType");
		title.setText(procedureName);
		gotoSpin.setEnabled(false);
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		mClient= OkAsyncHttpClient.getInstance(CheckCollectModifyActivity.this);
		
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		webServerAddress_port = "9001";
		accountCode = preferences.getString("AccountCode", "");
		checkCollectModify_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		CommonUtil.BarcodeMaxLength(barcode, 50);
		if(collectType==1) {
			worknoEdt.setSelectAllOnFocus(true);
			worknoEdt.setFocusable(true);
			worknoEdt.requestFocus();
			worknoEdt.findFocus();
		}
		repeatFlag = System.currentTimeMillis() + "-"
				+ checkCollectModify_userCode;

		//默认全部关闭
		check_leak.setEnabled(false);
		check_nourishing_water.setEnabled(false);
		check_water_test.setEnabled(false);
		lay_check_repair_crack_position.setEnabled(false);
		
		if(title.getText().toString().indexOf("漏气")!=-1){
			check_leak.setEnabled(true);
		}else if(title.getText().toString().indexOf("养水")!=-1){
			check_nourishing_water.setEnabled(true);
		}else if(title.getText().toString().indexOf("试水")!=-1){
			check_water_test.setEnabled(true);
		}else if(title.getText().toString().indexOf("补裂")!=-1){
			lay_check_repair_crack_position.setEnabled(true);
		} else if (proId==125) {
			check_offline_identificatio.setEnabled(true);
		}
		if(proId!=125){
			
		}
		
		if(proId==157){
			check_leak.setEnabled(true);
		}
		
		if(proId==123||proId==157){
			classifySpin.setEnabled(false);
		}
		
		check_nourishing_water_position.setEnabled(false);
		check_water_test_position.setEnabled(false);
		
		AllListeners();
	};
	
	private void initView(){
		barcode = (EditText) findViewById(R.id.bar_code);
		barcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		footerdivider = findViewById(R.id.footerdivider);
		repairEdt = (TextView) findViewById(R.id.repairtxt);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		checkCollectModify = (ImageView)findViewById(R.id.modifyid);
		recordBug = (Button) findViewById(R.id.check_record_bug);
		save = (Button) findViewById(R.id.check_save);
		back = (TextView) findViewById(R.id.back);
		classifySpin = (Spinner) findViewById(R.id.check_classify);
		productNumber = (TextView) findViewById(R.id.check_product_number);
		productCode = (TextView) findViewById(R.id.check_product_code);
		productName = (TextView) findViewById(R.id.check_product_name);
		tvLeak = (TextView) findViewById(R.id.tvLeak);
        tvInternalLeak = (TextView) findViewById(R.id.tvInternalLeak);
        tvLocName = (TextView) findViewById(R.id.tvLocName);
        tvPassBall = (TextView) findViewById(R.id.tvPassBall);
        
        mListView= (SwipeListView) findViewById(R.id.listview);
		trademarkNameTxt = (TextView) findViewById(R.id.trademarkName);
		memoEdt = (EditText) findViewById(R.id.memoEdt);
		memoEdt.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (v.getId() == R.id.memoEdt)
				{
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK)
					{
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
		check_leak = (Spinner) findViewById(R.id.check_leak);
		check_nourishing_water = (Spinner) findViewById(R.id.check_nourishing_water);
		check_nourishing_water_position = (Spinner) findViewById(R.id.check_nourishing_water_position);
		check_water_test = (Spinner) findViewById(R.id.check_water_test);
		check_grinding_test = (Spinner) findViewById(R.id.check_grinding_test);
		check_offline_identificatio = (Spinner) findViewById(R.id.check_offline_identificatio);
		check_water_test_position=(Spinner) findViewById(R.id.check_water_test_position);
		lay_check_repair_crack_position = (LinearLayout) findViewById(R.id.lay_check_repair_crack_position);
		check_repair_crack_position = (TextView)  findViewById(R.id.tv_check_repair_crack_position);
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
		parent = (RelativeLayout) findViewById(R.id.parentRel);
		llay_cold_repair_category  = (LinearLayout) findViewById(R.id.llay_cold_repair_category);
		check_cold_repair_category = (Spinner) findViewById(R.id.check_cold_repair_category);
		mPopup = new PopupWindowCheckChoose(this,mList);
	};

}
