package com.braritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.ProductClassifyAdapter;
import com.braritra.adapter.ReworkProcedureSpinnerAdapter;
import com.braritra.adapter.SwipeAdapter;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.ImagePath;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.MultiChoiceOverListener;
import com.braritra.utils.PopupWindowCheckChoose;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.SwipeListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for collecting or modifying a check record: worker number, barcode, defect code and
 * location, classification, rework procedure, leak-check spinners and defect images. Results of
 * background requests arrive through ResultHandler.
 */
public class CheckCollectModifyActivity extends Activity {

	private ProductClassifyAdapter adapterProductClassify;
	private Spinner check_leak; // 验漏(漏洞)
	private Spinner check_nourishing_water; // 补注一水
	private Spinner check_nourishing_water_position; // 补注一水（位置）
	private Spinner check_water_test; // 一试(试水)
	private Spinner check_water_test_position;  // 试水(位置)
	private Spinner check_grinding_test; // 对研
	TextView check_repair_crack_position; // 补裂位置
	private Spinner check_offline_identificatio; // 线下判别

	private TextView title; // 标题
	private TextView productNumber; // 产品条码
	private TextView productCode; // 产品编码
	private TextView productName; // 产品名称
	private TextView trademarkNameTxt; // 店铺名称
	private TextView refineEdt; // 磨底
	private TextView repairEdt; // 是否特返
	private EditText worknoEdt; // 工号
	private EditText barcode; // 条码
	private EditText bugnotxt; // 缺陷代码
	private TextView bugnametxt; // 缺陷名称
	private EditText loctxt; // 缺陷位置
	private TextView tvLocName; // 缺陷位置名称
	private EditText memoEdt; // 备注
	// 验漏
	private TextView tvLeak; // 漏洞
	private TextView tvPassBall; // 过球

	private TextView tvInternalLeak; // 内漏
	private Spinner classifySpin; // 产品分级选择框
	private Spinner gotoSpin; // 跳转工序下拉框

	private String workNoName; // 工号姓名(保存用)
	private String refireName; // 磨底(保存用)
	private String specialRepairFlagName; // 是否特返(保存用)
	private String defectName; // 缺陷名称(保存用)

	private List<ReworkProcedureInfo> listReWorkProcedure = null;
	private ReworkProcedureSpinnerAdapter adapterReWorkProcedure;

	private List<ProductClassifyInfo> listProductClassify = null;
	private List<ProductClassifyInfo> listCheckLeak = null;  // 验漏(漏洞)
	private List<ProductClassifyInfo> listCheckNourishingWater = null; // 补注一水
	private List<ProductClassifyInfo> listCheckNourishingWaterPosition = null; // 补注一水（位置）
	private List<ProductClassifyInfo> listCheckWaterTest = null; // 一试(试水)
	private List<ProductClassifyInfo> listCheckWaterTestPosition = null; // 试水(位置)
	private List<ProductClassifyInfo> listCheckRepairCrackPosition = null; //补裂位置
	private List<ProductClassifyInfo> listCheckOfflineIdentificatio = null; // 线下判别

	/**
	 * Always empty; used as the data of the position spinners to blank them after a save.
	 */
	private List<ProductClassifyInfo> list_null = new ArrayList<ProductClassifyInfo>();
	private ProductClassifyInfo classifyInfo = null;
	private ProductionInfo productionInfo; // 产品信息
	private int collectType;
	private DefectNo defectNo; // 缺陷实体类
	private DefectLocation dl; // 缺陷位置实体类
	private boolean worknovalid; // 工号是否有效
	private boolean defectnovalid; // 缺陷代码是否有效
	private boolean defectlocationvalid; // 缺陷位置是否有效
	/**
	 * Compared with "modify" without a null check when product info arrives, so it must be set
	 * before then.
	 */
	private String operationFlag; // modify:修改判断
	boolean deleteFlag;
	private String worknouserCode;
	private String userID = "";
	private String defectno;
	private String defectLocation;
	private int proId;
	private int defectId;
	Button save;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String accountCode;
	/**
	 * Static, so this user code, repeatFlag and Mout_ReworkProcedureId outlive a single activity
	 * instance and are shared by all instances.
	 */
	private static String checkCollectModify_userCode;
	private String password;
	private String sessionkey;
	private int originalGoodsLevelTypeId;
	private int defectflag = 1; // 1：合格，0：不合格
	private static String repeatFlag = "";
	private static String Mout_ReworkProcedureId = "";
	private boolean dryRepairFlag = false; // 是否需要干燥补,true：需要，false：不需要
	private ProductClassifyAdapter adapterCheckLeak;  // 验漏(漏洞)
	private ProductClassifyAdapter adapterCheckNourishingWater; // 补注一水
	private ProductClassifyAdapter adapterCheckNourishingWaterPosition; // 补注一水（位置）
	private ProductClassifyAdapter adapterCheckWaterTest; // 一试(试水)
	private ProductClassifyAdapter adapterCheckWaterTestPosition; // 试水(位置)
	private ProductClassifyAdapter adapterCheckOfflineIdentificatio; // 线下判别
	List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();
	private String GOODSMODELforCheck = "";
	SwipeListView mListView;
	SwipeAdapter mAdapter;
	PopupWindowCheckChoose mPopup;
	private ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Selected repair-crack positions, each followed by a comma; an empty string means none are
	 * selected.
	 */
	String mCheckRepairCrackPositionDate = "";

	private Handler mHandler;
	public View footerdivider;

	// 处理后台请求返回的结果
	static class ResultHandler extends Handler {
		/**
		 * Holds the activity only through a WeakReference, so a pending message does not keep a
		 * finished activity in memory.
		 */
		private final WeakReference mActivity;

		public ResultHandler(CheckCollectModifyActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CheckCollectModifyActivity activity = (CheckCollectModifyActivity) mActivity
					.get();
			// msg.what selects the request: 0 worker number, 1 product info, 2 classification, 3
			// rework procedures, 4 save, 6 defect code, 7 defect location, 8 leak-check lists, 9
			// water-test positions, 10 defect images, 11 repair-crack positions.
			switch (msg.what) {
			case 0: // 扫描返回人员信息
				String rest = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject j = new JSONObject(rest);
					JSONObject jre = null;
					JSONObject jo = j.getJSONObject("d");
					int statues = jo.getInt("Status");
					String msgerr = jo.getString("Message");
					String result = jo.getString("Result");
					if (statues == 0) {
						jre = new JSONObject(result);
						String errmsg = jre.optString("ErrMsg");
						// Here a successful lookup is marked by ErrMsg being the text "null". The
						// defect code and location lookups instead treat an empty ErrMsg as
						// success.
						if (errmsg.equals("null")) {
							activity.userID = jre.getString("UserID");
							activity.worknouserCode = jre.getString("UserCode");
							activity.workNoName = jre.getString("UserName");
							activity.worknovalid = true;
							activity.barcode.setEnabled(true);
							activity.barcode.setFocusable(true);
							activity.barcode.setFocusableInTouchMode(true);
							activity.barcode.requestFocus();
							activity.barcode.findFocus();
							// Only an insertion equal to a single space is dropped, because
							// returning "" replaces it with nothing. Returning null keeps the
							// input unchanged. setFilters replaces any filters set on the field
							// before.
							activity.barcode.setFilters(new InputFilter[] { // 屏蔽空格输入
												new InputFilter() {
													@Override
													public CharSequence filter(
															CharSequence source,
															int start, int end,
															Spanned dest, int dstart,
															int dend) {
														if (source.equals(" ")) {
															return "";
														}
														return null;
													} 
												}});
							CommonUtil.BarcodeMaxLength(activity.barcode, 50);
							// Defect code, defect location and memo are opened for input only when
							// collectType is 1. Other collect types leave them as they are.
							if (activity.collectType == 1) {
								activity.bugnotxt.setEnabled(true);
								activity.bugnotxt.setFocusable(true);
								activity.bugnotxt.setFocusableInTouchMode(true);
								activity.bugnotxt.setFilters(new InputFilter[]{  //屏蔽空格输入
										new InputFilter(){
											@Override
											public CharSequence filter(CharSequence source, int start, int end,
													Spanned dest, int dstart, int dend) {									
												if(source.equals(" ")){
													return "";
												}
												return null;
											}
										}});
								activity.loctxt.setEnabled(true);
								activity.loctxt.setFocusable(true);
								activity.loctxt
										.setFocusableInTouchMode(true);
								activity.loctxt
										.setFilters(new InputFilter[]{  //屏蔽空格输入
												new InputFilter(){
													@Override
													public CharSequence filter(CharSequence source, int start, int end,
															Spanned dest, int dstart, int dend) {									
														if(source.equals(" ")){
															return "";
														}
														return null;
													}
												}});
								activity.memoEdt.setEnabled(true);
								activity.memoEdt.setFocusable(true);
								activity.memoEdt
										.setFocusableInTouchMode(true);
								activity.memoEdt
										.setFilters(new InputFilter[]{  //屏蔽空格输入
												new InputFilter(){
													@Override
													public CharSequence filter(CharSequence source, int start, int end,
															Spanned dest, int dstart, int dend) {									
														if(source.equals(" ")){
															return "";
														}
														return null;
													}
												}});	
							}
							// Each result ends its request: pending callbacks on mHandler are
							// dropped and its looper is quit, so the thread running that looper
							// finishes. The same pair of calls repeats on the success and error
							// paths below.
							if(activity.mHandler != null){
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
						} else {
							if(activity.mHandler != null){
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
							activity.worknovalid = false;
							CommonUtil.setDefault(2,
									activity.getApplicationContext());
							CommonUtil.showWorkNoAlertDialog(statues, errmsg,
									activity, activity.worknoEdt, activity.barcode,
									 activity.bugnotxt, activity.loctxt,
									activity.collectType);
						}
					} else {
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
						activity.worknovalid = false;
						CommonUtil.setDefault(2,
								activity.getApplicationContext());
						CommonUtil.showWorkNoAlertDialog(statues, msgerr, activity,
								activity.worknoEdt, activity.barcode,
								 activity.bugnotxt, activity.loctxt,
								activity.collectType);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 1: { //扫描获取产品分级结果并返回产品信息,若为修改,则查询产品图片信息
				ProcessDialogUtils.closeProgressDilog();
				// The label shows the count of defect entries, e.g. three entries give "保存(3)". It
				// is set here from the list held before this message, and set again below once the
				// modify list is loaded.
				activity.save.setText("保存("+activity.productBugList.size()+")");
				if(activity.mHandler != null){
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				Bundle b1 = msg.getData();
				 
				activity.listProductClassify = (List<ProductClassifyInfo>) b1.getSerializable("productclassifylist");
				
				activity.productNumber.setText(activity.productionInfo
						.getBarCode());
				activity.productCode.setText(activity.productionInfo
						.getGoodsCode());
				activity.productName.setText(activity.productionInfo
						.getGoodsName());
				
				String trademarkName = activity.productionInfo.getTrademarkName();

				// The server sends a missing shop name as the text "null", which is shown as
				// blank.
				if (trademarkName.equals("null")) {
					activity.trademarkNameTxt.setText("");
				} else {
					activity.trademarkNameTxt.setText(trademarkName);
				}
				activity.refineEdt.setText(activity.refireName);
				activity.repairEdt.setText(activity.specialRepairFlagName);
				
				activity.tvLeak.setText(activity.productionInfo.getLeak());
				// 验漏(漏洞)
				if ("不合格".equals(activity.productionInfo.getOut_LeakFlag1Name())){
					// Index 1 is "不合格" in the lists built by case 8, where index 0 is "合格". This
					// case therefore relies on case 8's adapters already being set on these
					// spinners.
					activity.check_leak.setSelection(1, true);
				}
				
				// 补注一水
				if ("不合格".equals(activity.productionInfo.getOut_LeakFlag4Name())){
					activity.check_nourishing_water.setSelection(1, true);
				}
				
				// 一试(试水)
				if ("不合格".equals(activity.productionInfo.getOut_LeakFlag5Name())){			
					activity.check_water_test.setSelection(1, true);
				}
				
				// 对研
				if ("不合格".equals(activity.productionInfo.getOut_LeakFlag7Name())){			
					activity.check_grinding_test.setSelection(1, true);
				}
				// 补裂位置(验货修改显示)
				if(!"".equals(activity.mCheckRepairCrackPositionDate)){
					activity.check_repair_crack_position.setText(activity.mCheckRepairCrackPositionDate);
				}
				// 补注一水(位置)
				int i;
				// Needs listCheckNourishingWaterPosition from case 8; a null list throws here, and
				// this case has no catch. A new adapter is built for each matching name, so with
				// several matches the last one ends up selected.
				for(i=0;i<activity.listCheckNourishingWaterPosition.size();i++){
					if(activity.listCheckNourishingWaterPosition.get(i).getDefectFlagName().equals(activity.productionInfo.getLeakFlag4TablePOSITION())){
						activity.adapterCheckNourishingWaterPosition = new ProductClassifyAdapter(activity.listCheckNourishingWaterPosition,activity.getApplicationContext());
						activity.check_nourishing_water_position.setAdapter(activity.adapterCheckNourishingWaterPosition);
						activity.check_nourishing_water_position.setPrompt("请选择");
						activity.check_nourishing_water_position.setSelection(i, true);
					}
				}

				
				int indexTestLeak = activity.title.getText().toString().indexOf("试水");
				// The offline identification spinner is restored only for process 125, matching
				// DefectFlagId as text against OfflineFlag.
				if (activity.proId == 125){
					for(i=0;i<activity.listCheckOfflineIdentificatio.size();i++){
						if(new StringBuilder().append(activity.listCheckOfflineIdentificatio.get(i).getDefectFlagId()).toString().equals(activity.productionInfo.getOfflineFlag())){
							activity.adapterCheckOfflineIdentificatio = new ProductClassifyAdapter(activity.listCheckOfflineIdentificatio,activity.getApplicationContext());
							activity.check_offline_identificatio.setAdapter(activity.adapterCheckOfflineIdentificatio);
							activity.check_offline_identificatio.setPrompt("请选择");
							activity.check_offline_identificatio.setSelection(i, true);
						}
					}
				}
				
				activity.tvInternalLeak.setText(activity.productionInfo.getInternalLeak());
				activity.tvPassBall.setText(activity.productionInfo.getPassBall());
				
				activity.barcode.setEnabled(true);
				activity.barcode.setText("");
				activity.barcode.setFocusable(true);
				activity.barcode.setFocusableInTouchMode(true);
				activity.barcode.requestFocus();
				activity.barcode.findFocus();
				activity.barcode.setFilters(new InputFilter[] { // 屏蔽空格输入
									new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											if (source.equals(" ")) {
												return "";
											}
											return null;
										}
									} });
				CommonUtil.BarcodeMaxLength(activity.barcode, 50);
				activity.bugnotxt.setEnabled(true);
				activity.bugnotxt.setText("");
				activity.bugnotxt.setFocusable(true);
				activity.bugnotxt.setFocusableInTouchMode(true);
				activity.bugnotxt.setFilters(new InputFilter[]{ // 屏蔽空格输入
						new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.equals(" ")) {
									return "";
								}
								return null;
							}
						} });
				activity.loctxt.setEnabled(true);
				activity.loctxt.setText("");
				activity.loctxt.setFocusable(true);
				activity.loctxt.setFocusableInTouchMode(true);
				activity.loctxt.setFilters(new InputFilter[] {// 屏蔽空格输入
						new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.equals(" ")) {
									return "";
								}
								return null;
							}
						} });
				
				activity.adapterProductClassify = new ProductClassifyAdapter(
						activity.listProductClassify, activity);
				activity.classifySpin.setAdapter(activity.adapterProductClassify);
				activity.classifySpin.setPrompt("请选择产品分级");
				if(activity.productionInfo != null){
					// Selects the entry whose DefectFlagId equals Out_Grade. With several matches
					// the last one wins; with none, the spinner keeps its default position.
					for ( i = 0; i < activity.listProductClassify.size(); i++) {
						String defectFlagId = new StringBuilder().append(activity.listProductClassify.get(i).getDefectFlagId()).toString();
						String out_Grade = new StringBuilder().append(activity.productionInfo.getOut_Grade()).toString();
						if (activity.listProductClassify.get(i).getDefectFlagId() == activity.productionInfo.getOut_Grade()) {
							activity.classifySpin.setSelection(i, true);
						}
					}
					// For processes 123 and 157 the classification spinner is not enabled here, so
					// it stays in whatever state it already had.
					if(activity.proId == 123 || activity.proId == 157){
						
					}else{
						activity.classifySpin.setEnabled(true);
					}
					
				}
				// operationFlag must be non-null by now. In modify mode the bundle's defect list
				// replaces the current one and becomes the swipe list's data. A right-swipe delete
				// removes the entry at that position and refreshes the save count.
				if (activity.operationFlag.equals("modify")) {  //如果是修改,显示产品缺陷图片
					activity.productBugList = (List<ProductDefectInfo>)b1.getSerializable("productbuglist");                          
					activity.mAdapter = new SwipeAdapter(activity, activity.mListView.getRightViewWidth(), activity.ServerAddress_ip,
							activity.ServerAddress_duankou,activity.accountCode,checkCollectModify_userCode,
							activity.password, activity.sessionkey,activity.productBugList);
					activity.mListView.setAdapter(activity.mAdapter);
					activity.save.setText("保存("+activity.productBugList.size()+")");
					activity.memoEdt.setText(activity.productionInfo
							.getRemarks());
					activity.mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
                        @Override
                        public void onRightItemClick(View v, int position) {      	                        	                         
                            activity.productBugList.remove(position);
                            activity.mAdapter.notifyDataSetChanged();
                            activity.mListView.closeOpenedItems();
                            activity.save.setText("保存("+activity.productBugList.size()+")");
                        }
                    });
				}  
				break;
			}
				
			case 2: // 扫描获取产品分级结果
				try {
					Bundle b = msg.getData();
					String res = b.getString("result");
					String result = null;
					JSONObject j = new JSONObject(res);
					JSONObject jo = j.getJSONObject("d");
					int statues = jo.getInt("Status");
					String msgerr = jo.getString("Message");
					if (statues == 0) {
						result = jo.getString("Result");
						JSONArray jreClassify = new JSONArray(result);
						activity.listProductClassify = new ArrayList<ProductClassifyInfo>();
						
						for (int i = 0; i < jreClassify.length(); i++) {
							activity.classifyInfo = new ProductClassifyInfo();
							JSONObject jsonObject = (JSONObject) jreClassify.get(i);

							// GOODSLEVELTYPEID is read as a double and cast, so a number sent as
							// 6.0 still becomes 6.
							activity.classifyInfo.setGoodsLevelTypeID((int) jsonObject.getDouble("GOODSLEVELTYPEID"));
							activity.classifyInfo.setDefectFlagName(jsonObject.getString("DEFECTFLAGNAME"));
							activity.classifyInfo.setDefectFlagId(jsonObject.getInt("DEFECTFLAGID"));		
							
							activity.listProductClassify.add(i, activity.classifyInfo);
							
						}
						activity.adapterProductClassify = new ProductClassifyAdapter(
								activity.listProductClassify, activity);
						activity.classifySpin.setAdapter(activity.adapterProductClassify);
						activity.classifySpin.setPrompt("请选择产品分级");
						// The earlier-submitted classification is preselected only when product
						// info is loaded.
						if(activity.productionInfo != null){ // 修改需要显示选中已经提交的产品分级
							int postion = CommonUtil.getProductClassifyIndex(activity.productionInfo.getGoodsLevelTypeId(), activity.listProductClassify);
							activity.classifySpin.setSelection(postion);
						}  
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
					} else {
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
						CommonUtil.setDefault(2,
								activity.getApplicationContext());
						CommonUtil.showAlertDialog(statues, msgerr, activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
			case 3: // 扫描获取跳转工序结果
				try {
					Bundle b = msg.getData();
					String res = b.getString("result");
					String result = null;
					JSONObject j = new JSONObject(res);
					JSONArray jre = null;
					JSONObject jo = j.getJSONObject("d");
					int statues = jo.getInt("Status");
					String msgerr = jo.getString("Message");
					if (statues == 0) {
						result = jo.getString("Result");
						jre = new JSONArray(result);
						// Reads the shared classifyInfo field as it stands now. Cases 2, 8 and 9
						// also reassign that field while parsing, so the value depends on which of
						// those messages was handled last.
						int curClassifyId = activity.classifyInfo
								.getGoodsLevelTypeID();
						activity.listReWorkProcedure = new ArrayList<ReworkProcedureInfo>();
						for (int i = 0; i < jre.length(); i++) {
							ReworkProcedureInfo reworkProcedureInfo = new ReworkProcedureInfo();
							JSONObject jsonObject = (JSONObject) jre.get(i);
							// The ID is stored as the text of a double, so 153 arrives as "153.0".
							// Every comparison below parses it back with Double.parseDouble and
							// casts to int rather than comparing strings.
							reworkProcedureInfo.setReworkProcedureID(String.valueOf(jsonObject
									.getDouble("REWORKPROCEDUREID")));
							reworkProcedureInfo.setReworkProcedureName(jsonObject
									.getString("REWORKPROCEDURENAME"));
							// Only classification 6 keeps procedures whose names contain 重烧, and
							// only 16 keeps those containing 冷补. For any other classification the
							// list stays empty and the spinner shows no procedures.
							if (curClassifyId == 6
									&& jsonObject.getString(
											"REWORKPROCEDURENAME").contains("重烧")) {
								activity.listReWorkProcedure.add(reworkProcedureInfo);
							}
							if (curClassifyId == 16
									&& jsonObject.getString(
											"REWORKPROCEDURENAME").contains("冷补")) {
								activity.listReWorkProcedure.add(reworkProcedureInfo);
							}
						}
						activity.adapterReWorkProcedure = new ReworkProcedureSpinnerAdapter(
								activity, activity.listReWorkProcedure);
						activity.gotoSpin.setPrompt("请选择跳转工序");
						activity.gotoSpin.setAdapter(activity.adapterReWorkProcedure);
						
						int reworkId = 0;
						if (curClassifyId == 6) {
							// 根据机型判断特殊工序，给出默认工序
							if (null != activity.listReWorkProcedure
									&& activity.listReWorkProcedure.size() > 0) {
								// GOODSMODELforCheck must hold at least two characters. A shorter
								// value throws inside substring, and the outer catch then skips
								// the rest of this case, including the selection and the looper
								// shutdown.
								String mrmodelcode = activity.GOODSMODELforCheck
										.substring(0, 2);
								for (int i = 0; i < activity.listReWorkProcedure
										.size(); i++) {
									// Model codes starting with "CT" default to the first 重烧接收
									// entry and all others to the first 重烧交接 entry. If neither is
									// found, reworkId stays 0 and the first entry is selected.
									if ("CT".equals(mrmodelcode)) {
										if (activity.listReWorkProcedure.get(i)
												.getReworkProcedureName().contains("重烧接收")) {
											reworkId = i;
											break;
										}
									} else {
										if (activity.listReWorkProcedure.get(i)
												.getReworkProcedureName().contains("重烧交接")) {
											reworkId = i;
											break;
										}
									}
								}
							}
						} else if (curClassifyId == 16) {
							if (null != activity.listReWorkProcedure
									&& activity.listReWorkProcedure.size() > 0) {
								// 原跳转工序不是136时，默认选中工序153
								if (!"136".equals(Mout_ReworkProcedureId)) {
									for (int i = 0; i < activity.listReWorkProcedure
											.size(); i++) {
										if ((int) Double
												.parseDouble(activity.listReWorkProcedure
														.get(i)
														.getReworkProcedureID()) == 153) {
											reworkId = i;
											break;
										}
									}
								}
							}
						} else {
							if (activity.productionInfo.getReworkProcedureId() > 0) {
								if (activity.listReWorkProcedure != null
										&& activity.listReWorkProcedure.size() > 0) {
									for (int i = 0; i < activity.listReWorkProcedure
											.size(); i++) {
										if ((int) Double
												.parseDouble(activity.listReWorkProcedure
														.get(i)
														.getReworkProcedureID()) == activity.productionInfo
														.getReworkProcedureId()) {
											reworkId = i;
											break;
										}
									}
								}
							}
						}

						activity.gotoSpin.setSelection(reworkId);
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
						// With classification 6 the spinner's enabled state is left untouched, so
						// the default chosen above is not made editable here. Every other
						// classification enables it.
						if (curClassifyId == 6) {

						} else {
							activity.gotoSpin.setEnabled(true);
						}
					} else {
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
						CommonUtil.setDefault(2,
								activity.getApplicationContext());
						CommonUtil.showAlertDialog(statues, msgerr, activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:  //保存产品信息结果
				
				String res4 = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				// A new repeatFlag of the form "<current millis>-<user code>" is built on every
				// save response, before the status is checked, so each later save carries a new
				// value. The field is static and shared by all instances.
				repeatFlag = System.currentTimeMillis() + "-"
						+ checkCollectModify_userCode; // 生成唯一标识
				try {
					JSONObject j = new JSONObject(res4);
					JSONObject jo = j.getJSONObject("d");
					int statues = jo.getInt("Status");
					String msgerr = jo.getString("Message");
					// The dry-repair flag is cleared after every save response. In collectType 1
					// the worker number must also be scanned again before the next save.
					activity.dryRepairFlag = false; // 重置干燥补标识
					if (activity.collectType == 1) {
						activity.worknovalid = false;
					}
					// The check spinners are reset whenever Status is 0, even if Result then
					// carries a message and the save is handled as failed below.
					if (statues == 0) {  //保存成功后清空验漏
						activity.check_leak.setSelection(0, true);
						activity.check_nourishing_water.setSelection(0, true);
						activity.check_water_test.setSelection(0, true);
						// list_null is always empty, so these adapters blank the two position
						// spinners.
						activity.adapterCheckNourishingWaterPosition = new ProductClassifyAdapter(activity.list_null,activity.getApplicationContext());
						activity.check_nourishing_water_position.setAdapter(activity.adapterCheckNourishingWaterPosition);
						activity.check_nourishing_water_position.setPrompt("请选择");
						activity.adapterCheckWaterTestPosition = new ProductClassifyAdapter(activity.list_null,activity.getApplicationContext());
						activity.check_water_test_position.setAdapter(activity.adapterCheckWaterTestPosition);
						activity.check_water_test_position.setPrompt("请选择");
						activity.adapterCheckOfflineIdentificatio = new ProductClassifyAdapter(activity.listCheckOfflineIdentificatio,activity.getApplicationContext());
						activity.check_offline_identificatio.setAdapter(activity.adapterCheckOfflineIdentificatio);
						
						
						
						String res = jo.getString("Result");

						// Status 0 with an empty Result is full success. A non-empty Result is
						// shown as the error text through showSaveAlertDialog.
						if (res.equals("")) { 
							activity.save.setEnabled(true);
							activity.deleteFlag = false;
							activity.originalGoodsLevelTypeId = 0; // 保存成功后，重置上次分级Id
							activity.productNumber.setText("");
							activity.productCode.setText("");
							activity.productName.setText("");
							activity.defectflag = 1;
							activity.refineEdt.setText("");
							activity.repairEdt.setText("");
							activity.tvLeak.setText("");
							activity.tvInternalLeak.setText("");
							activity.tvPassBall.setText("");
							
							activity.bugnotxt.setText("");
							activity.bugnametxt.setText("");
							activity.loctxt.setText("");
							activity.tvLocName.setText("");
							activity.check_repair_crack_position.setText("");
							activity.mCheckRepairCrackPositionDate = "";
							activity.memoEdt.setText("");
							activity.trademarkNameTxt.setText("");
							activity.mCheckRepairCrackPositionDate = "";
							
							// After a successful save, collectType 1 starts the next record from
							// the worker number. Other types go straight back to the barcode.
							if (activity.collectType == 1) {
								activity.worknovalid = false;
								activity.worknoEdt.setEnabled(true);
								activity.worknoEdt.setText("");
								activity.worknoEdt.setFocusable(true);
								activity.worknoEdt.setFocusableInTouchMode(true);
								activity.worknoEdt.requestFocus();
								activity.worknoEdt.findFocus();
								activity.worknoEdt.setFilters(new InputFilter[]{ //屏蔽空格输入
										new InputFilter(){
											@Override
											public CharSequence filter(CharSequence source,
													int start, int end, Spanned dest,
													int dstart, int dend) {									
												if(source.equals(" ")){
													return "";
												}
												return null; 
											}
										}});
								
							} else {
								activity.barcode.setEnabled(true);
								activity.barcode.setText("");
								activity.barcode.setFocusable(true);
								activity.barcode.setFocusableInTouchMode(true);
								activity.barcode.requestFocus();
								activity.barcode.findFocus();
								activity.barcode
										.setFilters(new InputFilter[]{  //屏蔽空格输入
												new InputFilter(){
													@Override
													public CharSequence filter(CharSequence source,
															int start, int end, Spanned dest,
															int dstart, int dend) {									
														if(source.equals(" ")){
															return "";
														}
														return null;
													}
												}});
								CommonUtil.BarcodeMaxLength(activity.barcode, 50);
							}
							activity.footerdivider.setVisibility(View.GONE);
							CommonUtil.playSound(activity
									.getApplicationContext());
							CustomToast.showToast(activity
									.getApplicationContext(), "上传成功", 2000);
							// 清空产品分级下拉框值
							if (activity.classifySpin.getSelectedItem() != null) {
								activity.listProductClassify.removeAll(activity.listProductClassify);
								if(activity.adapterProductClassify != null){
									activity.adapterProductClassify.notifyDataSetChanged();
								}
								
								activity.classifySpin.setEnabled(false);
							}
							// 清空跳转工序下拉框值
							if (activity.gotoSpin.getSelectedItem() != null) {
								activity.listReWorkProcedure.clear();
								if(activity.adapterReWorkProcedure != null){
									activity.adapterReWorkProcedure.notifyDataSetChanged();
								}
								activity.gotoSpin.setEnabled(false);
							}
							// 删除本地所有添加图片
							if (activity.productBugList != null
									&& activity.productBugList.size() > 0) {
								for (ProductDefectInfo product : activity.productBugList) {
									List<ImagePath> product_path = product
											.getDefectImgPath();
									for (ImagePath imagePath : product_path) {
										String path = imagePath
												.getLocalPath();
										File file = new File(path);
										if (file.exists()) {
											file.delete();
										}
									}
								}
								activity.productBugList.removeAll(activity.productBugList);
								activity.mAdapter.notifyDataSetChanged();
								activity.save.setText("保存("+activity.productBugList.size()+")");
							}
							if(activity.mHandler != null){
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}

						} else {
							if(activity.mHandler != null){
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
							activity.save.setEnabled(true);
							CommonUtil.setDefault(2,
									activity.getApplicationContext());
							CommonUtil.showSaveAlertDialog(statues, res,
									activity, activity.worknoEdt, activity.barcode,
									activity.collectType);
						}
					} else if (statues == 2) {
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
					} else {
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
						// Any other status re-enables saving and shows the server Message.
						activity.save.setEnabled(true);
						CommonUtil.setDefault(2,
								activity.getApplicationContext());
						CommonUtil.showSaveAlertDialog(statues, msgerr,
								activity, activity.worknoEdt, activity.barcode,
								activity.collectType);
					}
				} catch (JSONException e) {
					if(activity.mHandler != null){
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;

			case 6: // 扫描获取缺陷代码结果
				try {
					Bundle b = msg.getData();
					String bug = b.getString("bugnoResult");
					ProcessDialogUtils.closeProgressDilog();
					JSONObject j = new JSONObject(bug);
					JSONObject jo = (JSONObject) j.opt("d");
					int statues = jo.optInt("Status");
					String msgerr = jo.optString("Message");
					if (statues == 0) {
						String result = jo.optString("Result");
						JSONObject jre = new JSONObject(result);
						String errmsg = jre.optString("ErrMsg");
						// Success here is an empty ErrMsg. The recorded defect code comes from the
						// defectno field, not from the response. Failure clears the code and name
						// and returns focus to the code field. Exceptions in this case are ignored
						// without a trace.
						if (errmsg.equals("")) {
							activity.defectnovalid = true;
							activity.defectNo = new DefectNo();
							activity.defectId = jre.optInt("DefectID");
							activity.defectNo.setDefectId(activity.defectId);
							 activity.defectName = jre.optString("DefectName");
							activity.defectNo.setDefectName(activity.defectName);
							activity.defectNo.setDefectCode(activity.defectno);
							activity.bugnametxt.setText(activity.defectName);
							activity.loctxt.setFocusable(true);
							activity.loctxt.requestFocus();
							if(activity.mHandler != null){
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
						} else {
							activity.bugnotxt.setText("");
							activity.bugnametxt.setText("");
							activity.bugnotxt.setFocusable(true);
							activity.bugnotxt.requestFocus();
							CommonUtil.setDefault(2,
									activity.getApplicationContext());
							CommonUtil
									.showAlertDialog(statues, errmsg, activity);
						}
					} else {
						CommonUtil.setDefault(2,
								activity.getApplicationContext());
						CommonUtil.showAlertDialog(statues, msgerr, activity);
					}

				} catch (Exception e) {
				}
				break;
			case 7: // 扫描获取缺陷位置结果
				Bundle b2 = msg.getData();
				String res2 = b2.getString("buglocResult");

				try {
					ProcessDialogUtils.closeProgressDilog();
					JSONObject j = new JSONObject(res2);
					JSONObject jo = (JSONObject) j.opt("d");

					int statues = jo.optInt("Status");
					String msgerr = jo.optString("Message");
					// The soft keyboard is hidden before the status is checked, so it closes on
					// success and failure alike.
					activity.hintKb(activity.loctxt); // 隐藏软键盘

					if (statues == 0) {
						String result = jo.optString("Result");
						JSONObject jre = new JSONObject(result);
						String errmsg = jre.optString("ErrMsg");
						if (errmsg.equals("")) {
							activity.defectlocationvalid = true;
							int defectPositionId = jre
									.optInt("DefectPositionID");
							 String defectPositionName = jre.optString("DefectPositionName");
							activity.dl = new DefectLocation();
							activity.dl.setDefectPositionId(defectPositionId);
							// The position code comes from the defectLocation field; only the ID
							// and name come from the response.
							activity.dl.setDefectPositionCode(activity.defectLocation);
							activity.dl.setDefectPositionName(defectPositionName);
							if(activity.mHandler != null){
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
							activity.tvLocName.setText(defectPositionName);
						} else {
							activity.defectlocationvalid = false;
							activity.loctxt.setText("");
							activity.loctxt.setFocusable(true);
							activity.loctxt.requestFocus();
							activity.tvLocName.setText("");
							CommonUtil.setDefault(2,
									activity.getApplicationContext());
							CommonUtil
									.showAlertDialog(statues, errmsg, activity);
							if(activity.mHandler != null){
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
						}
					} else {
						if(activity.mHandler != null){
							activity.mHandler.removeCallbacksAndMessages(null);
							activity.mHandler.getLooper().quit();
						}
						CommonUtil.setDefault(2,
								activity.getApplicationContext());
						CommonUtil.showAlertDialog(statues, msgerr, activity);
					}
				} catch (JSONException e) {
					if(activity.mHandler != null){
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;
			case 8:  // 获取验漏
				String res8 = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					
					// Only the nourishing-water position list comes from the server response. The
					// leak, nourishing-water and water-test lists get two fixed entries added
					// below.
					activity.listCheckLeak = new ArrayList<ProductClassifyInfo>();
					
					activity.listCheckNourishingWater = new ArrayList<ProductClassifyInfo>();
					activity.listCheckNourishingWaterPosition = new ArrayList<ProductClassifyInfo>();
					activity.listCheckWaterTest = new ArrayList<ProductClassifyInfo>();
					
					JSONArray jarray = new JSONArray(res8);
					
					if(jarray != null && jarray.length() > 0){
						for (int i = 0; i < jarray.length(); i++) {
							activity.classifyInfo = new ProductClassifyInfo();
							JSONObject jsonObject = (JSONObject) jarray.get(i);
							activity.classifyInfo.setDefectFlagType(jsonObject.optString("DICTIONARYTYPE"));
							activity.classifyInfo.setDefectFlagName(jsonObject.optString("DICTIONARYVALUE"));
							activity.classifyInfo.setDefectFlagId(jsonObject.getInt("DICTIONARYID"));
							activity.listCheckNourishingWaterPosition.add(i,activity.classifyInfo);						
						}		
					}
					

					
					// The fixed entries are "合格" with id 1 at index 0 and "不合格" with id 0 at index
					// 1, the same 1/0 convention as defectflag. The same two objects are shared by
					// all three lists, and cases 1 and 4 select by these indexes.
					activity.classifyInfo = new ProductClassifyInfo();
					activity.classifyInfo.setDefectFlagType("");
					activity.classifyInfo.setDefectFlagName("合格");
					activity.classifyInfo.setDefectFlagId(1);
					
					activity.listCheckLeak.add(0, activity.classifyInfo);			
					activity.listCheckNourishingWater.add(0, activity.classifyInfo);
					activity.listCheckWaterTest.add(0, activity.classifyInfo);
					
					activity.classifyInfo = new ProductClassifyInfo();
					activity.classifyInfo.setDefectFlagType("");
					activity.classifyInfo.setDefectFlagName("不合格");
					activity.classifyInfo.setDefectFlagId(0);
					
					activity.listCheckLeak.add(1, activity.classifyInfo);			
					activity.listCheckNourishingWater.add(1, activity.classifyInfo);
					activity.listCheckWaterTest.add(1, activity.classifyInfo);
					

					
					activity.adapterCheckLeak = new ProductClassifyAdapter(activity.listCheckLeak,activity.getApplicationContext());
					activity.adapterCheckNourishingWater = new ProductClassifyAdapter(activity.listCheckNourishingWater,activity.getApplicationContext());
					activity.adapterCheckWaterTest = new ProductClassifyAdapter(activity.listCheckWaterTest,activity.getApplicationContext());
	
					activity.check_leak.setAdapter(activity.adapterCheckLeak);
					activity.check_nourishing_water.setAdapter(activity.adapterCheckNourishingWater);
					activity.check_water_test.setAdapter(activity.adapterCheckWaterTest);
					
					activity.check_leak.setPrompt("请选择是否合格");
					activity.check_nourishing_water.setPrompt("请选择是否合格");
					activity.check_water_test.setPrompt("请选择是否合格");
				} catch (JSONException e) {
					if(activity.mHandler != null){
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}						
				break;
			case 9:  // 获取试水(位置)
				String res9 = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					// Only the list is rebuilt here; no adapter is attached to the water-test
					// position spinner in this case.
					activity.listCheckWaterTestPosition = new ArrayList<ProductClassifyInfo>();				
					JSONArray jarray = new JSONArray(res9);
					if(jarray != null && jarray.length() > 0){
						for (int i = 0; i < jarray.length(); i++) {
							activity.classifyInfo = new ProductClassifyInfo();
							JSONObject jsonObject = (JSONObject) jarray.get(i);
							activity.classifyInfo.setDefectFlagType(jsonObject.optString("DICTIONARYTYPE"));
							activity.classifyInfo.setDefectFlagName(jsonObject.optString("DICTIONARYVALUE"));
							activity.classifyInfo.setDefectFlagId(jsonObject.getInt("DICTIONARYID"));
							activity.listCheckWaterTestPosition.add(i,activity.classifyInfo);						
						}		
					}	
				} catch (JSONException e) {
					if(activity.mHandler != null){
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}						
				break;
				
			case 10: //获取缺陷图片
				Bundle bproductbuglist = msg.getData();

				activity.productBugList = (List<ProductDefectInfo>)bproductbuglist.getSerializable("productbuglist");      
				
				activity.mAdapter = new SwipeAdapter(activity, activity.mListView.getRightViewWidth(),
						activity.ServerAddress_ip, activity.ServerAddress_duankou,activity.accountCode,
						checkCollectModify_userCode, activity.password, activity.sessionkey,
						activity.productBugList);
				activity.mListView.setAdapter(activity.mAdapter);
				activity.mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v, int position) {
                        activity.productBugList.remove(position);
                        activity.mAdapter.notifyDataSetChanged();
                        activity.mListView.closeOpenedItems();
					
                    }
                });
				break;
				
			case 11:  // 获取补裂位置
				String res11 = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					activity.listCheckRepairCrackPosition = new ArrayList<ProductClassifyInfo>();				
					JSONArray jarray = new JSONArray(res11);
					if(jarray != null && jarray.length() > 0){
						// The popup is built only when the server returned at least one position.
						// Otherwise mList and mPopup keep their earlier values.
						activity.mList = new ArrayList<String>();
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jarray.get(i);
							activity.mList.add(jsonObject.optString("DICTIONARYVALUE"));	   
						}
						activity.mPopup = new PopupWindowCheckChoose(
								activity, activity.mList);
						activity.mPopup
								.setTagTxt("补裂位置").setButtomTxt("确认")
								.setChoiceMode(2);
						activity.mPopup.setOnEventLisenter(new MultiChoiceOverListener() {
							@Override
							public void onOverClick(List<Integer> postions) {
								// 拼接所选的补裂位置并显示
								activity.mCheckRepairCrackPositionDate = "";
								for (int p : postions) {
									activity.mCheckRepairCrackPositionDate += activity.mList.get(p) + ",";
								}
								activity.check_repair_crack_position.setText(activity.mCheckRepairCrackPositionDate);
							}
						});
					}

				} catch (JSONException e) {
					if(activity.mHandler != null){
						activity.mHandler.removeCallbacksAndMessages(null);
						activity.mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}						
				break;
			default:
				break;
			}
		}
	}
}
