/*
 * Builds the signed-in user's home menu of work functions and shows it as an expandable list.
 * onCreate reads the server address and credentials from the "user" preferences, wires the
 * settings and product-record buttons, then posts productRunnable to a background HandlerThread.
 * That runnable calls GetProductionLineMenu and then GetUserAllFunction, and turns the JSON into
 * ProductLineModel groups, each holding ProcedureModel entries, inside productLineList. It reports
 * back through handler h with what 1 on success, 2 on a non-zero server status, or 3 on any
 * exception. h then builds the list view or shows the error, and it quits the background looper in
 * every case.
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
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braritra.adapter.ProductLineExpandableListView;
import com.braritra.model.ProcedureModel;
import com.braritra.model.ProductLineModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ExitAppDialog;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.ProductRecordPopMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HomeActivity extends Activity {

	/**
	 * Recreated for each request inside productRunnable, so only the background thread uses it.
	 */
	private WebClient client;

	private String result = null;
	private HandlerThread thread;
	private Handler mHandler;
	private SharedPreferences preferences;
	/**
	 * The list given to the adapter when what 1 arrives. productRunnable fills it completely
	 * before sending that message, and h only reads it afterwards.
	 */
	private List<ProductLineModel> productLineList = new ArrayList<ProductLineModel>();
	/**
	 * Collects GetUserAllFunction rows that match none of the known names or codes. They are
	 * appended to productLineList as childless groups after the loop.
	 */
	private List<ProductLineModel> otherProductLineList = new ArrayList<ProductLineModel>();
	/**
	 * Groups parsed from GetProductionLineMenu. They are copied into productLineList first, so
	 * they lead the menu.
	 */
	private List<ProductLineModel> originalProductLineList = new ArrayList<ProductLineModel>();

	private ImageButton back;
	private ImageView imagepath2;
	private LinearLayout expandablelay;
	private TextView title;
	private TextView backb;
	private SharedPreferences.Editor editor;
	private ExpandableListView listView;
	private String home_userCode;
	private String password;
	private String accountCode;
	private String sessionkey;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	/**
	 * These header fields are set by the function loop when their row appears, but each is added
	 * to productLineList only after the loop, and only if its child list is non-empty. If a header
	 * row appears more than once, only the last one is kept.
	 */
	private ProductLineModel pm;
	private ProductLineModel groutingPm;
	private ProductLineModel InvoicePm;
	private ProductLineModel barcodeprintpm;
	private ProductLineModel handoverpm;
	private ProductLineModel mouldManagement;
	private ProductLineModel semiCheckReworkPm;
	/** 是否是注浆手, 根据IsGroutingWorker判断，为1是注浆手 */
	private String isGroutingWorker;
	private ProductLineModel securityCodePm;
	private ProductLineModel clockInPm;

	private ImageView setting;

	private LinearLayout parent;

	private ImageView productRecord;
	private PopupWindow mPopupWindow;
	private ProductRecordPopMenu productRecordPopMenu;
	/**
	 * Like the headers above, these three are added only when their child lists (06200301/02,
	 * SAP0110xx, 900601) are non-empty.
	 */
	private ProductLineModel finishedProductPm;

	/** 挂起实体 */
	private ProductLineModel productSuspend;
	private ProductLineModel compBreakagetPm;
	private ProductLineModel ptsPm;

	private ExitAppDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// Every value is read with an empty-string default, so a missing key gives "" and never
		// null. For example, isGroutingWorker.equals("1") is simply false when the key is absent.
		preferences = getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		// Kept as a field because the background loop writes some function codes and names through
		// it.
		editor = preferences.edit();
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString(
				"ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		home_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		isGroutingWorker = preferences.getString("IsGroutingWorker", "");

		// Registers this activity with SysApplication, whose exit() is called from the back-press
		// dialog.
		SysApplication.getInstance().addActivity(this);

		title = (TextView) findViewById(R.id.title);
		backb = (TextView) findViewById(R.id.back);
		// Sets up the shared title bar for the home screen: the back text is hidden, the
		// product-record and setting icons are shown, and the title shows the user code.
		backb.setVisibility(View.GONE);
		productRecord = (ImageView) findViewById(R.id.productRecord);
		productRecord.setVisibility(View.VISIBLE);
		title.setText(home_userCode);
		back = (ImageButton) findViewById(R.id.left_img);
		parent = (LinearLayout) findViewById(R.id.parentRel);

		// imagepath2 and back are both bound to R.id.left_img, and both are hidden.
		imagepath2 = (ImageView) findViewById(R.id.left_img);
		imagepath2.setVisibility(View.GONE);
		back.setVisibility(View.GONE);

		setting = (ImageView) findViewById(R.id.setting);
		setting.setVisibility(View.VISIBLE);

		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(HomeActivity.this, MainSettingActivity.class);
				startActivity(i);
			}
		});

		// 弹出pop
		productRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup gets the screen area above the icon. For example, a parent 1280 px
				// tall and an icon 96 px tall give a height of 1184.
				int productRecordHeight = parent.getHeight()-v.getHeight();
				// The menu is built for the height just measured, and its window is anchored to
				// the bottom of parent with no offset.
				productRecordPopMenu = new ProductRecordPopMenu(HomeActivity.this,productRecordHeight);
				mPopupWindow = productRecordPopMenu.getMenu();
				if(mPopupWindow!=null){
					if(mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}else{
						mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
					}
				} 
			}
		});

		thread = null;
		// The network work runs on this HandlerThread at normal priority. mHandler is bound to its
		// looper, so productRunnable runs off the main thread.
		thread = new HandlerThread("MyHandlerThread", Thread.NORM_PRIORITY);
		thread.start();
		mHandler = null;
		mHandler = new Handler(thread.getLooper());
		// Posted once per onCreate. h later removes pending work and quits this looper, which ends
		// the thread.
		mHandler.post(productRunnable);

	}

	/**
	 * Runs on the background looper. It makes two requests in sequence, where the second runs only
	 * if the first returns Status 0, then builds productLineList and signals h. Every path ends in
	 * exactly one message to h.
	 */
	public Runnable productRunnable = new Runnable() {
		public void run() {

			try {
				client = new WebClient();
				// The same four credentials make up the JSON body of both requests.
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", home_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);

				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction +"/GetProductionLineMenu", js.toString(),
						"application/json");

				JSONObject j = new JSONObject(result);

				// The payload is wrapped in "d". If it is missing, jo is null, the next line
				// throws, and the catch reports it as what 3.
				JSONObject jo = j.optJSONObject("d");

				int status = jo.optInt("Status");

				String message = jo.optString("Message");

				// Status 0 means success. Any other value skips the second request and sends what
				// 2 with the server's status and message.
				if (status == 0) {
					// "Result" holds a JSON string, so it is parsed a second time.
					String r = jo.optString("Result");
					JSONObject jobj = new JSONObject(r);
					JSONArray jarray = jobj.optJSONArray("PDAFunctions");
					// Each PDAFunctions entry becomes one group, with its own nested PDAFunctions
					// as children. getString throws when MenuCode or MenuName is missing, and that
					// aborts the whole build into what 3. The children use opt calls, which
					// default to an empty string or 0.
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject job = jarray.optJSONObject(i);
						ProductLineModel pm = new ProductLineModel();

						pm.setProductLineMenuCode(job.getString("MenuCode"));
						pm.setProductionMenuName(job.getString("MenuName"));

						List<ProcedureModel> procedurelist1 = new ArrayList<ProcedureModel>();
						JSONArray jarry = job.optJSONArray("PDAFunctions");
						for (int j1 = 0; j1 < jarry.length(); j1++) {
							JSONObject ja = jarry.optJSONObject(j1);
							ProcedureModel pm0 = new ProcedureModel();
							pm0.setProcedureMenuCode(ja.optString("MenuCode"));
							pm0.setProcedureMenuName(ja.optString("MenuName"));
							pm0.setProcedureModel(ja
									.optString("ProcedureModel"));
							pm0.setModelType(ja.optInt("ModelType"));
							pm0.setIsGlazeChange(ja.optInt("IsGlazeChange"));
							pm0.setProcedureId(ja.optInt("ProcedureID"));
							procedurelist1.add(pm0);

						}
						pm.setProcedureList(procedurelist1);
						originalProductLineList.add(pm);

					}
					// These server groups come first. Everything built below is appended after
					// them.
					productLineList.addAll(originalProductLineList);

					// The second request uses the same credentials to fetch every function the
					// user may run.
					client = null;
					client = new WebClient();
					JSONObject js1 = new JSONObject();
					js1.put("accountCode", accountCode);
					js1.put("userCode", home_userCode);
					js1.put("userPassword", password);
					js1.put("sessionKey", sessionkey);
					String result1 = client.doPost("http://"
							+ ServerAddress_ip + ":" + ServerAddress_duankou
							+ Constants.serverAction +"/GetUserAllFunction", js1.toString(),
							"application/json");

					JSONObject j2 = new JSONObject(result1);
					// This is an opt plus a cast, so a missing "d" gives null, and the status read
					// below throws into the catch.
					JSONObject jo1 = (JSONObject) j2.opt("d");

					int status1 = jo1.optInt("Status");

					String message1 = jo1.optString("Message");

					// These three lists are declared outside the Table check. reportlist and
					// spotCheckProcedureList are still used after it, even when Table is missing
					// or empty.
					List<ProcedureModel> reportlist = new ArrayList<ProcedureModel>();
					List<ProcedureModel> mouldManageProcedureList = new ArrayList<ProcedureModel>();
					List<ProcedureModel> spotCheckProcedureList = new ArrayList<ProcedureModel>();
					if (status1 == 0) {

					
						// If Table is null or empty, the whole loop is skipped, and only the
						// report group and the fixed entries below are added.
						String result10 = jo1.optString("Result");

						JSONObject jo2 = new JSONObject(result10);
						jarray = jo2.optJSONArray("Table");
						if (jarray != null && jarray.length() > 0) {

							// Child lists for this pass only. Each one is attached to its header
							// after the loop.
							List<ProcedureModel> procedurelist = new ArrayList<ProcedureModel>();
							List<ProcedureModel> semichecklist = new ArrayList<ProcedureModel>();
							List<ProcedureModel> handoverlist = new ArrayList<ProcedureModel>();
							List<ProcedureModel> groutinglist = new ArrayList<ProcedureModel>();
							List<ProcedureModel> Invoicelist = new ArrayList<ProcedureModel>();
							List<ProcedureModel> suspendProcedurelList = new ArrayList<ProcedureModel>();
							List<ProcedureModel> semiCheckReworkList = new ArrayList<ProcedureModel>();
							List<ProcedureModel> barcodePrintList = new ArrayList<ProcedureModel>();
							List<ProcedureModel> securityCodeProcedureList = new ArrayList<ProcedureModel>();
							List<ProcedureModel> ptsList = new ArrayList<ProcedureModel>();
							List<ProcedureModel> finishedProductList = new ArrayList<ProcedureModel>();
							List<ProcedureModel> comBreakageList = new ArrayList<ProcedureModel>();

							// The first matching branch wins. Tests mix the name (FUNCTIONNAME)
							// and the code (FUNCTIONCODE), so branch order matters. optString
							// returns "" for a missing field, which means equals never throws, and
							// such a row falls through to the final else.
							for (int i = 0; i < jarray.length(); i++) {

								JSONObject jo3 = jarray.optJSONObject(i);
								String functionname = jo3
										.optString("FUNCTIONNAME");
								String functionCode = jo3
										.optString("FUNCTIONCODE");

								// In the revoke entries, the menu code and model are "00" + row
								// index, so i=3 gives "003" and i=12 gives "0012". add(0, …)
								// reverses their order: rows at i=2 and i=7 end up listed 7, then
								// 2.
								if (functionname.equals("交坯撤销")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode("00" + i);
									pm1.setProcedureMenuName("交坯撤销");
									pm1.setProcedureModel("00" + i);
									pm1.setModelType(i);
									pm1.setProcedureId(i);
									procedurelist.add(0, pm1);

								} else if (functionname.equals("成品撤销")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode("00" + i);
									pm1.setProcedureMenuName("成品撤销");
									pm1.setProcedureModel("00" + i);
									pm1.setModelType(i);
									pm1.setProcedureId(i);
									procedurelist.add(0, pm1);

								} else if (functionname.equals("损坯撤销")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode("00" + i);
									pm1.setProcedureMenuName("损坯撤销");
									pm1.setProcedureModel("00" + i);
									pm1.setModelType(i);
									pm1.setProcedureId(i);
									procedurelist.add(0, pm1);
								} else if (functionname.equals("改洗撤销")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode("00" + i);
									pm1.setProcedureMenuName("改洗撤销");
									pm1.setProcedureModel("00" + i);
									pm1.setModelType(i);
									pm1.setProcedureId(i);
									procedurelist.add(0, pm1);
								} else if (functionname.equals("计件撤销")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode("00" + i);
									pm1.setProcedureMenuName("计件撤销");
									pm1.setProcedureModel("00" + i);
									pm1.setModelType(i);
									pm1.setProcedureId(i);
									procedurelist.add(0, pm1);
								} else if (functionCode.equals("060107")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName("成型报损撤销");
									pm1.setProcedureModel("00" + i);
									pm1.setModelType(i);
									pm1.setProcedureId(i);
									procedurelist.add(0, pm1);
								} else if (functionCode.equals("062401")) {
									ProcedureModel pm2 = new ProcedureModel();
									pm2.setProcedureMenuCode(functionCode);
									pm2.setProcedureMenuName("挂起");
									pm2.setProcedureModel("0040");
									pm2.setModelType(40);
									pm2.setProcedureId(40);
									suspendProcedurelList.add(pm2);
								} else if (functionCode.equals("062402")) {
									ProcedureModel pm3 = new ProcedureModel();
									pm3.setProcedureMenuCode(functionCode);
									pm3.setProcedureMenuName("撤销");
									pm3.setProcedureModel("0041");
									pm3.setModelType(41);
									pm3.setProcedureId(41);
									suspendProcedurelList.add(pm3);
								} else if (functionCode.equals("060301")) {
									editor.putString("functionCode",
											functionCode);
									editor.putString("functionName",
											functionname);

									editor.commit();
								} else if (functionCode.equals("060302")) {
									editor.putString(
											"shuttlefunctionCode",
											functionCode);
									editor.putString(
											"shuttlefunctionName",
											functionname);

									editor.commit();
								} else if (functionCode.equals("0624")) {
									productSuspend = new ProductLineModel();
									productSuspend
											.setProductLineMenuCode(functionCode);
									productSuspend.setProductionMenuName("产品挂起");
									productSuspend.setProcedureList(null);
									
									productLineList.add(productSuspend);
								} else if (functionCode.equals("062002")) {
									semiCheckReworkPm = new ProductLineModel();
									semiCheckReworkPm
									.setProductLineMenuCode("-1");
									semiCheckReworkPm
											.setProductionMenuName(functionname);
									
								} else if (functionCode.equals("010708")) {
									// 条码打印
									barcodeprintpm = new ProductLineModel();
									barcodeprintpm
											.setProductLineMenuCode(functionCode);
									barcodeprintpm
											.setProductionMenuName(functionname);
								} else if (functionCode.equals("06200201")) {
									ProcedureModel pm4 = new ProcedureModel();
									pm4.setProcedureMenuCode(functionCode);
									pm4.setProcedureMenuName("返修登记");
									pm4.setProcedureModel("00" + i);
									pm4.setModelType(i);
									pm4.setProcedureId(i);
									semiCheckReworkList.add(pm4);
								} else if (functionCode.equals("06200203")) {
									ProcedureModel pm5 = new ProcedureModel();
									pm5.setProcedureMenuCode(functionCode);
									pm5.setProcedureMenuName("撤销返修");
									pm5.setProcedureModel("00" + i);
									pm5.setModelType(i);
									pm5.setProcedureId(i);
									semiCheckReworkList.add(pm5);
								} else if (functionname.equals("产成品质量分析表")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode("00" + i);
									pm1.setProcedureMenuName("产成品质量分析表");
									pm1.setProcedureModel("00" + i);
									pm1.setModelType(i);
									pm1.setProcedureId(i);
									reportlist.add(0, pm1);
								} else if (functionCode.equals("070713")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName("产成品交接汇总表");
									pm1.setProcedureModel("00" + i);
									pm1.setModelType(i);
									pm1.setProcedureId(i);
									reportlist.add(0, pm1);
								} else if (functionname.equals("半检登记")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode("00" + i);
									pm1.setProcedureMenuName("半检登记");
									pm1.setProcedureModel("00" + i);
									pm1.setModelType(i);
									pm1.setProcedureId(i);
									semichecklist.add(pm1);

								} else if (functionname.equals("复检登记")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode("00" + i);
									pm1.setProcedureMenuName("复检登记");
									pm1.setProcedureModel("00" + i);
									pm1.setModelType(i);
									pm1.setProcedureId(i);
									semichecklist.add(pm1);

								} else if (functionname.equals("撤销复检")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode("00" + i);
									pm1.setProcedureMenuName("撤销复检");
									pm1.setProcedureModel("00" + i);
									pm1.setModelType(i);
									pm1.setProcedureId(i);
									semichecklist.add(pm1);

								} else if (functionCode.equals("062201")) {
									ProcedureModel pm2 = new ProcedureModel();
									pm2.setProcedureMenuCode(functionCode);
									pm2.setProcedureMenuName("交接");
									pm2.setProcedureModel("00" + i);
									pm2.setModelType(i);
									pm2.setProcedureId(i);
									handoverlist.add(pm2);

								} else if (functionCode.equals("062202")) {
									ProcedureModel pm3 = new ProcedureModel();
									pm3.setProcedureMenuCode(functionCode);
									pm3.setProcedureMenuName("撤销");
									pm3.setProcedureModel("00" + i);
									pm3.setModelType(i);
									pm3.setProcedureId(i);
									handoverlist.add(pm3);
								} else if (functionCode.equals("062203")
										|| functionCode.equals("M0401")) {
									// 不生成菜单项
								} else if (functionCode.equals("M040103")) {
									ProcedureModel pm3 = new ProcedureModel();
									pm3.setProcedureMenuCode("M040103");
									pm3.setProcedureMenuName("模具报损");
									pm3.setProcedureModel("0006");
									pm3.setModelType(3);
									pm3.setProcedureId(102);
									mouldManageProcedureList.add(pm3);
								} else if (functionCode.equals("M040104")) {
									ProcedureModel pm3 = new ProcedureModel();
									pm3.setProcedureMenuCode("M040104");
									pm3.setProcedureMenuName("报损撤销");
									pm3.setProcedureModel("0009");
									pm3.setModelType(4);
									pm3.setProcedureId(103);
									mouldManageProcedureList.add(pm3);
								} else if (functionCode.equals("M040105")) {
									ProcedureModel pm3 = new ProcedureModel();
									pm3.setProcedureMenuCode("M040105");
									pm3.setProcedureMenuName("模具领用");
									pm3.setProcedureModel("0011");
									pm3.setModelType(5);
									pm3.setProcedureId(104);
									mouldManageProcedureList.add(pm3);
								} else if (functionCode.equals("M040106")) {
									ProcedureModel pm3 = new ProcedureModel();
									pm3.setProcedureMenuCode("M040106");
									pm3.setProcedureMenuName("模具回收");
									pm3.setProcedureModel("0013");
									pm3.setModelType(6);
									pm3.setProcedureId(105);
									mouldManageProcedureList.add(pm3);
								} else if (functionCode.equals("M040107")) {
									// 不生成菜单项
								} else if (functionCode.equals("M040108")) {
									ProcedureModel pm3 = new ProcedureModel();
									pm3.setProcedureMenuCode("M040108");
									pm3.setProcedureMenuName("变更型号");
									pm3.setProcedureModel("0015");
									pm3.setModelType(7);
									pm3.setProcedureId(106);
									mouldManageProcedureList.add(pm3);
								} else if (functionCode.equals("070303")) {
									ProcedureModel pm3 = new ProcedureModel();
									pm3.setProcedureMenuCode("070303");
									pm3.setProcedureMenuName("模具跟踪表");
									pm3.setProcedureModel("0006");
									pm3.setModelType(3);
									pm3.setProcedureId(101);
									mouldManageProcedureList.add(pm3);
								} else if (functionname.equals("半成品检验")) {

									pm = new ProductLineModel();
									pm.setProductLineMenuCode("-1");
									pm.setProductionMenuName("半成品检验");

								} else if (functionCode.equals("0622")) {

									handoverpm = new ProductLineModel();
									handoverpm
											.setProductLineMenuCode(functionCode);
									handoverpm.setProductionMenuName("产成品交接");

								} else if (functionCode.equals("M04")) {
									// 模具管理整体
									mouldManagement = new ProductLineModel();
									mouldManagement
											.setProductLineMenuCode("M04");
									mouldManagement.setProductionMenuName("模具管理");
									mouldManagement.setProcedureList(null);
									productLineList.add(mouldManagement);
								} else if (functionCode.equals("M0402")) {
									// 模具盘点
									ProductLineModel mouldInventory = new ProductLineModel();
									mouldInventory
											.setProductLineMenuCode("M0402");
									mouldInventory.setProductionMenuName("模具盘点");
									mouldInventory.setProcedureList(null);
									productLineList.add(mouldInventory);
								} else if (functionCode.equals("060206")) {
									ProductLineModel mouldInventory = new ProductLineModel();
									mouldInventory
											.setProductLineMenuCode(functionCode);
									mouldInventory
											.setProductionMenuName(functionname);
									mouldInventory.setProcedureList(null);
									productLineList.add(mouldInventory);
								} else if (functionCode.equals("0402")) {
									// 成型模具管理
									ProductLineModel pm1 = new ProductLineModel();
									pm1.setProductLineMenuCode("0402");
									pm1.setProductionMenuName("成型模具管理");
									pm1.setProcedureList(null);
									productLineList.add(pm1);
								} else if (functionCode.equals("062601")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName("抽查");
									pm1.setProcedureModel("00103");
									pm1.setModelType(102);
									pm1.setProcedureId(102);
									spotCheckProcedureList.add(pm1);
								} else if (functionCode.equals("0626")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00102");
									pm1.setModelType(102);
									pm1.setProcedureId(102);
									spotCheckProcedureList.add(pm1);
								} else if (functionCode.equals("9002")) {
									ProductLineModel pm1 = new ProductLineModel();
									pm1.setProductLineMenuCode(functionCode);
									pm1.setProductionMenuName(functionname);
									pm1.setProcedureList(null);
									productLineList.add(pm1);
									if (functionCode.equals("PDA9003")) {

										ProductLineModel pm2 = new ProductLineModel();
										pm2.setProductLineMenuCode(functionCode);
										pm2.setProductionMenuName(functionname);
										pm2.setProcedureList(null);
										productLineList.add(pm2);
									}

								} else if (functionCode.equals("0601")) {
									// 注浆
									groutingPm = new ProductLineModel();
									groutingPm.setProductLineMenuCode(functionCode);
									groutingPm.setProductionMenuName(functionname);
									groutingPm.setProcedureList(null);
									
									
								} else if (functionCode.equals("9527")) {// 发货单

									InvoicePm = new ProductLineModel();

									
									InvoicePm.setProductLineMenuCode(functionCode);
									InvoicePm.setProductionMenuName(functionname);
									InvoicePm.setProcedureList(null);
									
								} else if (functionCode.equals("01070801")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00105");
									pm1.setModelType(103);
									pm1.setProcedureId(103);
									barcodePrintList.add(pm1);
								} else if (functionCode.equals("01070802")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00106");
									pm1.setModelType(104);
									pm1.setProcedureId(104);
									barcodePrintList.add(pm1);
								} else if (functionCode.equals("060204")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00107");
									pm1.setModelType(105);
									pm1.setProcedureId(105);
									barcodePrintList.add(pm1);
								} else if (functionCode.equals("01070804")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00108");
									pm1.setModelType(106);
									pm1.setProcedureId(106);
									barcodePrintList.add(pm1);
								} else if (functionCode.equals("01070806")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00109");
									pm1.setModelType(107);
									pm1.setProcedureId(107);
									barcodePrintList.add(pm1);
								} else if (functionCode.equals("01070805")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00110");
									pm1.setModelType(108);
									pm1.setProcedureId(108);
									barcodePrintList.add(pm1);
								} else if (functionCode.equals("06010105")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName("成型工号");
									pm1.setProcedureModel("00103");
									pm1.setModelType(102);
									pm1.setProcedureId(102);
									groutinglist.add(pm1);

								} else if (functionCode.equals("06010101")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName("注浆登记");
									pm1.setProcedureModel("00104");
									pm1.setModelType(103);
									pm1.setProcedureId(103);
									groutinglist.add(pm1);

								} else if (functionCode.equals("06010102")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName("修改注浆");
									pm1.setProcedureModel("00105");
									pm1.setModelType(104);
									pm1.setProcedureId(104);
									groutinglist.add(pm1);

								} else if (functionCode.equals("06010107")) {

									editor.putString(
											"resetGroutingFunctionCode",
											functionCode);
									editor.putString(
											"resetGroutingFunctionName",
											functionname);

									editor.commit();

								} else if (functionCode.equals("06010103")) {

									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName("绑定条码");
									pm1.setProcedureModel("00106");
									pm1.setModelType(105);
									pm1.setProcedureId(105);
									groutinglist.add(pm1);

								} else if (functionCode.equals("06010104")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName("解绑条码");
									pm1.setProcedureModel("00107");
									pm1.setModelType(106);
									pm1.setProcedureId(106);
									groutinglist.add(pm1);
								} else if (functionCode.equals("9005")) {
									securityCodePm = new ProductLineModel();
									securityCodePm.setProductLineMenuCode(functionCode);
									securityCodePm.setProductionMenuName(functionname);
									securityCodePm.setProcedureList(null);
									
								} else if (functionCode.equals("900501")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00117");
									pm1.setModelType(116);
									pm1.setProcedureId(116);
									securityCodeProcedureList.add(pm1);
								} else if (functionCode.equals("900502")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00117");
									pm1.setModelType(116);
									pm1.setProcedureId(116);
									securityCodeProcedureList.add(pm1);
								}

								else if (functionCode.equals("062003")) {
									finishedProductPm = new ProductLineModel();
									finishedProductPm.setProductLineMenuCode(functionCode);
									finishedProductPm.setProductionMenuName(functionname);
									finishedProductPm.setProcedureList(null);
									
								} else if (functionCode.equals("06200301")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00117");
									pm1.setModelType(116);
									pm1.setProcedureId(116);
									finishedProductList.add(pm1);
								} else if (functionCode.equals("06200302")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00117");
									pm1.setModelType(116);
									pm1.setProcedureId(116);
									finishedProductList.add(pm1);
								} else if (functionCode.equals("SAP0110")) {
									compBreakagetPm = new ProductLineModel();
									compBreakagetPm.setProductLineMenuCode(functionCode);
									compBreakagetPm.setProductionMenuName(functionname);
									compBreakagetPm.setProcedureList(null);
									
								} else if (functionCode.equals("SAP011001")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00117");
									pm1.setModelType(116);
									pm1.setProcedureId(116);
									comBreakageList.add(pm1);
								} else if (functionCode.equals("SAP011002")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00117");
									pm1.setModelType(116);
									pm1.setProcedureId(116);
									comBreakageList.add(pm1);
								} else if (functionCode.equals("SAP011003")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00117");
									pm1.setModelType(116);
									pm1.setProcedureId(116);
									comBreakageList.add(pm1);
								} else if (functionCode.equals("9006")) {
									ptsPm = new ProductLineModel();
									ptsPm.setProductLineMenuCode(functionCode);
									ptsPm.setProductionMenuName(functionname);
									ptsPm.setProcedureList(null);
									
								} else if (functionCode.equals("900601")) {
									ProcedureModel pm1 = new ProcedureModel();
									pm1.setProcedureMenuCode(functionCode);
									pm1.setProcedureMenuName(functionname);
									pm1.setProcedureModel("00117");
									pm1.setModelType(116);
									pm1.setProcedureId(116);
									ptsList.add(pm1);
								} else if (functionCode.equals("952701")) {
									// 发货单
									ProcedureModel pm2 = new ProcedureModel();
									pm2.setProcedureMenuCode(functionCode);
									pm2.setProcedureMenuName("新建发货单");
									pm2.setProcedureModel("00104");
									pm2.setModelType(103);
									pm2.setProcedureId(103);
									Invoicelist.add(pm2);

								}
							
								else {
									ProductLineModel pm1 = new ProductLineModel();
									pm1.setProductLineMenuCode(functionCode);
									pm1.setProductionMenuName(functionname);
									pm1.setProcedureList(null);
									otherProductLineList.add(pm1);
								}

							}
							
							
							// Every group in productLineList whose code is "M04" receives the same
							// mould list, including groups from the first request. If there is no
							// such group, the list is never shown.
							if (mouldManageProcedureList != null
									&& mouldManageProcedureList.size() > 0) {

								for (ProductLineModel model : productLineList) {
									if (model.getProductLineMenuCode().equals(
											"M04")) {
										model.setProcedureList(mouldManageProcedureList);
									}
								}

							}
							
							// The suspend children are attached the same way to every "0624"
							// group.
							if (suspendProcedurelList != null
									&& suspendProcedurelList.size() > 0) {
								for (ProductLineModel model : productLineList) {
									if (model.getProductLineMenuCode().equals(
											"0624")) {
										model.setProcedureList(suspendProcedurelList);
									}
								}

							}
							// The other groups go after the immediately added headers and before
							// the header-with-children groups below.
							if (otherProductLineList != null && otherProductLineList.size() > 0) {

								productLineList.addAll(otherProductLineList);
								
							}
							
							// The order of these blocks sets the menu order: barcode, handover,
							// grouting, invoice, semi-check, rework, security code, finished
							// product, breakage, pts, then the revoke group.
							if (barcodePrintList != null
									&& barcodePrintList.size() > 0
									&& barcodeprintpm != null) {

								barcodeprintpm
										.setProcedureList(barcodePrintList);
								productLineList.add(barcodeprintpm);
							}
							if (handoverlist != null && handoverlist.size() > 0
									&& handoverpm != null) {

								handoverpm.setProcedureList(handoverlist);
								productLineList.add(handoverpm);
							}
							if (groutinglist != null && groutinglist.size() > 0
									&& groutingPm != null) {

								groutingPm.setProcedureList(groutinglist);
								productLineList.add(groutingPm);
							}
							if (Invoicelist != null && Invoicelist.size() > 0
									&& InvoicePm != null) {

								InvoicePm.setProcedureList(Invoicelist);
								productLineList.add(InvoicePm);
							}
							if (semichecklist != null
									&& semichecklist.size() > 0 && pm != null) {

								pm.setProcedureList(semichecklist);
								productLineList.add(pm);
							}
							if (semiCheckReworkList != null
									&& semiCheckReworkList.size() > 0
									&& semiCheckReworkPm != null) {

								semiCheckReworkPm
										.setProcedureList(semiCheckReworkList);
								productLineList.add(semiCheckReworkPm);
							}

							if (securityCodeProcedureList != null
									&& securityCodeProcedureList.size() > 0
									&& securityCodePm != null) {
								securityCodePm
										.setProcedureList(securityCodeProcedureList);
								productLineList.add(securityCodePm);
							}

							if (finishedProductList != null && finishedProductList.size() > 0
									&& finishedProductPm != null) {
								finishedProductPm.setProcedureList(finishedProductList);
								productLineList.add(finishedProductPm);
							}
							if (comBreakageList != null && comBreakageList.size() > 0
									&& compBreakagetPm != null) {
								compBreakagetPm.setProcedureList(comBreakageList);
								productLineList.add(compBreakagetPm);
							}
							if (ptsList != null && ptsList.size() > 0
									&& ptsPm != null) {
								ptsPm.setProcedureList(ptsList);
								productLineList.add(ptsPm);
							}
							
							// The revoke group is created only here, with code "-1", once at least
							// one revoke entry exists.
							if (procedurelist != null
									&& procedurelist.size() > 0) {
								ProductLineModel pm40 = new ProductLineModel();
								pm40.setProductLineMenuCode("-1");
								pm40.setProductionMenuName("产品撤销");
								pm40.setProcedureList(procedurelist);
								productLineList.add(pm40);
							}

						}

						// The fixed report entries are added whenever GetUserAllFunction returns
						// Status 0, even without a Table. For example, with one matched report R
						// the order becomes 00100, R, 00101, 00102, 00103, and then 00104 if
						// applicable.
						ProcedureModel pm2 = new ProcedureModel();
						pm2.setProcedureMenuCode("00100");
						pm2.setProcedureMenuName("产量&质量统计表");
						pm2.setProcedureModel("00100");
						pm2.setModelType(100);
						pm2.setProcedureId(100);
						reportlist.add(0, pm2);

						ProcedureModel pm3 = new ProcedureModel();
						pm3.setProcedureMenuCode("00101");
						pm3.setProcedureMenuName("工号产量质量统计");
						pm3.setProcedureModel("00101");
						pm3.setModelType(101);
						pm3.setProcedureId(101);
						reportlist.add(pm3);

						ProcedureModel pm4 = new ProcedureModel();
						pm4.setProcedureMenuCode("00102");
						pm4.setProcedureMenuName("半检数据统计表");
						pm4.setProcedureModel("00102");
						pm4.setModelType(102);
						pm4.setProcedureId(102);
						reportlist.add(pm4);

						ProcedureModel pm5 = new ProcedureModel();
						pm5.setProcedureMenuCode("00103");
						pm5.setProcedureMenuName("损坯数据统计表");
						pm5.setProcedureModel("00103");
						pm5.setModelType(103);
						pm5.setProcedureId(103);
						reportlist.add(pm5);
						
						// This entry is added only when IsGroutingWorker is "1". Its type is 104,
						// while its procedure id is 103.
						if (isGroutingWorker.equals("1")) {
							ProcedureModel pm6 = new ProcedureModel();
							pm6.setProcedureMenuCode("00104");
							pm6.setProcedureMenuName("成型月度结算表");
							pm6.setProcedureModel("00104");
							pm6.setModelType(104);
							pm6.setProcedureId(103);
							reportlist.add(pm6);
						}

						// The report group has code "-2" and is always added on this path, after
						// every group above.
						ProductLineModel pm1 = new ProductLineModel();
						pm1.setProductLineMenuCode("-2");
						pm1.setProductionMenuName("综合报表");
						pm1.setProcedureList(reportlist);
						productLineList.add(pm1);

						// The spot-check group is created with the fixed code "0626" and comes
						// after the report group.
						if (spotCheckProcedureList != null
								&& spotCheckProcedureList.size() > 0) {
							ProductLineModel pm10 = new ProductLineModel();
							pm10.setProductLineMenuCode("0626");
							pm10.setProductionMenuName("品保抽查");
							pm10.setProcedureList(spotCheckProcedureList);
							productLineList.add(pm10);

						}

						// 将PDA9004菜单移到列表最前
						for (int i = productLineList.size() - 1; i >= 0; i--) {

							// The loop walks backwards, so removing index i never skips an
							// element. A single PDA9004 group ends up at index 0, and the rest
							// keep their order.
							if (productLineList.get(i).getProductLineMenuCode()
									.equals("PDA9004")) {
								ProductLineModel productset = productLineList
										.remove(i);
								productLineList.add(0, productset);
							}
						}

						// what 1 carries no data, because h reads productLineList directly.
						Message m = new Message();
						m.what = 1;
						h.sendMessage(m);

					} else {

						// A non-zero status from the second request is reported with that
						// request's status and message.
						Message m = new Message();
						m.what = 2;
						Bundle b = new Bundle();
						b.putInt("status", status1);
						b.putString("message", message1);

						m.setData(b);
						h.sendMessage(m);

					}

				} else {

					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putInt("status", status);
					b.putString("message", message);
					m.setData(b);
					h.sendMessage(m);

				}

			} catch (Exception e) {
				// Network failures, JSON errors and null payloads all arrive here, and the user
				// sees the same fixed message.
				e.printStackTrace();
				Message m = new Message();
				m.what = 3;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				h.sendMessage(m);
			}
		}
	};

	/**
	 * Created in a field initializer while the activity is being constructed, so it is bound to
	 * the main looper. All view work below therefore runs on the UI thread.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case 1:

					// A new list view is built from productLineList at wrap-content size and added
					// to expandablelay. A cache color hint of 0 keeps its background transparent
					// while scrolling.
					expandablelay = (LinearLayout) findViewById(R.id.expandablelay);

					ProductLineExpandableListView lv = new ProductLineExpandableListView(
							HomeActivity.this, productLineList);

					ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lv.setLayoutParams(param);
					lv.setCacheColorHint(0);
					expandablelay.addView(lv);
					
					View v=new View(HomeActivity.this);
					// A 1-pixel gray divider is placed under the list.
					v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
					v.setBackgroundResource(R.color.text_gray);
					expandablelay.addView(v);
					
					// Queued work is cleared and the background looper is quit, so the
					// HandlerThread started in onCreate ends. Posts made to mHandler after this
					// are not run.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
					break;
				case 2:
					// Cases 2 and 3 close the progress dialog first. The null check guards the
					// looper shutdown.
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					Bundle b = msg.getData();
					int status = b.getInt("status");
					String message = b.getString("message");
					// Shows the server's status and message in an alert dialog owned by this
					// activity.
					CommonUtil
							.showAlertDialog(status, message, HomeActivity.this);
					break;
				case 3:
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					String message3 = msg.getData().getString("message");
					// Shows the fixed network-error text as a toast, passing 2000 as its last
					// argument.
					CustomToast.showToast(getApplicationContext(), message3,
							2000);
					break;
				}
			} catch (Exception e) {
				// A failure while building the view is caught here, so it only prints a stack
				// trace.
				e.printStackTrace();

			}
		}

	};

	@Override
	public void onBackPressed() {

		// Back does not finish this screen. It builds a new exit dialog on each press: ok closes
		// the dialog and calls SysApplication's exit, and cancel only closes it.
		dialog = new ExitAppDialog(HomeActivity.this, R.style.MyDialog);
		dialog.setDialog(R.layout.exit_layout, this);
		dialog.showDialog();
		dialog.ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.Closedialog();
				SysApplication.getInstance().exit();
			}
		});
		dialog.cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.Closedialog();
			}
		});

	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// On every call, a fresh default Configuration is applied to the resources before they are
		// returned. This resets values such as font scale to 1.0, so this screen ignores the
		// system's font-size setting.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	
}
