package com.braritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import com.braritra.model.DefectDeduction;
import com.braritra.model.DefectFines;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.ImagePath;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.WorkNo;
import com.braritra.model.WorkType;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckCollectAddActivity extends Activity {
	private List<ProductClassifyInfo> listProductClassify = null;
	private ProductClassifyInfo classifyInfo = null;
	private EditText barcode;
	private int proId;// 工序ID
	private String userID = "";// 员工ID
	
	private boolean produceCodeIsValid = false;// 流程编号是否合法
	private boolean worknovalid;// 员工编号是否合法
	private WebClient client = null;
	
	private Object obj = new Object();
	
	private ProductionInfo productionInfo;
	private DefectLocation dl;
	
	
	private List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();
	private boolean dryRepairFlag = false;
	
	
	// 是否超出返修期标识
	private boolean overdueFlag = false;

	private ExceptionHandler exceptionHandler = new ExceptionHandler(this);
	private ResultHandler handler = new ResultHandler(this);
	
	
	private String accountCode ;
	private static String checkCollectAdd_userCode ;
	private String password ;
	private String sessionkey ;
	private String ServerAddress_ip ;
	private String ServerAddress_duankou ;
	private String out_goodsID;
	private String out_goodsCode;
	private String out_goodsName;

	private String out_groutingUserCode;
	private String workNoName;
	private String worknouserCode;
	private String checkFlag = "1";
	private String defectName;
	private int defectId;
	private String checkTime;
	private String operationFlag;
	private int originalGoodsLevelTypeId;
	int productionDataId;
	private int refire;
	private String refireName;
	private String remarks;
	private String specialRepairFlag;
	private String specialRepairFlagName;
	private String timestamp;
	


	/**
	 * 根据条码查询报工及品质登记数据的Runnable
	 * 
	 */
	private class BarcodeRunnable implements Runnable{
		String barcode;
		Object obj ;
		@Override
		public void run() {
			synchronized (obj) {
				
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", checkCollectAdd_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					
					
					
					String result = client.doPost("http://" +ServerAddress_ip + ":" +
							ServerAddress_duankou + Constants.serverAction +
							"/GetCompleteProcedureIDPDA", js.toString(),
							"application/json");
					JSONObject j = new JSONObject(result);
					JSONObject jo = (JSONObject) j.opt("d");
					int status = jo.optInt("Status");
					String msg = jo.optString("Message");
					if (status == 0) {
						String msgresult = jo.optString("Result");
						JSONArray jarray1 = new JSONArray(msgresult);
						if (jarray1 != null && jarray1.length() > 0) {
							JSONObject jobj1 = (JSONObject) jarray1
									.optJSONObject(0);
							int procId = (int) jobj1
									.optDouble("COMPLETEPROCEDUREID");
						
							int rest = (int) jobj1.optDouble("PROCEDUREID");
							
								timestamp= jobj1
									.optString("CONVERTOPTIMESTAMP");
							
							
							
							if (rest == -1) {
								
								// 不可编辑该条码
								Message m = new Message();
								m.what = 3;
								Bundle b = new Bundle();
								b.putString("message", "条码" + barcode
										+ "不可编辑");
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							} else if (rest > 0) {
								client = null;
								client = new WebClient();
								JSONObject js1 = new JSONObject();
								js1.put("accountCode", accountCode);
								js1.put("userCode", checkCollectAdd_userCode);
								js1.put("userPassword", password);
								js1.put("sessionKey", sessionkey);
								js1.put("BarCode", barcode);
								js1.put("ProcedureID", proId);

								String productionDataResult = client
										.doPost("http://" + ServerAddress_ip
												+ ":" + ServerAddress_duankou
												+ Constants.serverAction
												+ "/GetProductionData", js1
												.toString(),
												"application/json");
								JSONObject json = new JSONObject(
										productionDataResult);
								JSONObject jb = (JSONObject) json.opt("d");
								if (jb.optInt("Status") == 0) {
									String result1 = jb.optString("Result");
									JSONArray ja = new JSONArray(result1);
									JSONObject jsonobj = (JSONObject) ja.get(0);
									productionDataId = (int) jsonobj
											.optDouble("PRODUCTIONDATAID");
								}

								if (proId == procId) {// 若当前报工的条码对应的当前工序已报工
									if (proId == rest) {
										JSONObject jsonObject69 = new JSONObject();
										jsonObject69.put("accountCode",
												accountCode);
										jsonObject69.put("userCode",
												checkCollectAdd_userCode);
										jsonObject69
												.put("userPassword", password);
										jsonObject69.put("sessionKey",
												sessionkey);
										jsonObject69.put("barcode",
												barcode);
										client = new WebClient();
										String result69 = client.doPost(
												"http://"
														+ ServerAddress_ip
														+ ":"
														+ ServerAddress_duankou
														+ Constants.CHECK_SCRAP_PRODUCT,
												jsonObject69.toString(),
												"application/json");
										JSONObject jsonObject70 = new JSONObject(
												result69);
										JSONObject jsonObject71 = jsonObject70
												.getJSONObject("d");
										int status70 = jsonObject71
												.getInt("Status");
										String message70 = jsonObject71
												.getString("Message");
										if (status70 == 0) {
											
											
											client = null;
											client = new WebClient();
											JSONObject jsonhead = new JSONObject();
											jsonhead.put("accountCode", accountCode);
											jsonhead.put("userCode", checkCollectAdd_userCode);
											jsonhead.put("userPassword", password);
											jsonhead.put("sessionKey", sessionkey);
											jsonhead.put("productionDataID", productionDataId);
											
					
											String Result = client.doPost("http://" + ServerAddress_ip
													+ ":" + ServerAddress_duankou
													+ Constants.serverAction
													+ "/GetProductionDataByID", jsonhead
													.toString(), "application/json");

									
											JSONObject jobj = new JSONObject(
													Result);
									
											JSONObject jso = (JSONObject) jobj.opt("d");
									
											 int status2 = jso.optInt("Status");
											// 结果
											String Message1 = jso.optString("Message");
									
											if(status2==0)
											{

												if (productBugList != null
														&& productBugList.size() > 0) {
													productBugList.removeAll(productBugList);
												}
												
												String res = jso.optString("Result");
												JSONObject je = new JSONObject(res);
												JSONArray jarray = je.optJSONArray("PDAProductionData");
												
												JSONObject jo1 = (JSONObject) jarray
														.get(0);
												
												int goodsId =jo1.optInt("GoodsID");
												String goodsCode =
														jo1.optString("GoodsCode");
												String goodsName = jo1.optString("GoodsName");
											int defectFlagId=jo1.optInt("DefectFlagID");
												int reworkProcedureId=jo1.optInt("ReworkProcedureID");
												
													int userId = jo1.optInt("UserID");
												
													String userCode =
															jo1.optString("UserCode");
													String userName1 = jo1.optString("UserName");
												
												
											String	leakName=jo1.optString("LeakFlag1Name");
											
												
												String internalLeakName=jo1.optString("LeakFlag2Name");
												
												
												String passBall=jo1.optString("LeakFlag3Name");
												
												
												specialRepairFlag =String.valueOf(
												jo1.optInt("SpecialRepairflag"));
												
												specialRepairFlagName =jo1.optString("SpecialRepairFlagName");
												
												refire = jo1.optInt("IsReFire");
												
												
												refireName =jo1.optString("IsReFireName");
												
												
												int  goodsLevelTypeId= jo1
														.optInt("GoodsLevelTypeID");
									
												originalGoodsLevelTypeId = jo1
														.optInt("GoodsLevelTypeID");
												
											String	trademarkName = jo1.optString("LogoName");
											
												String createTime = CommonUtil
														.commonDateConverter(jo1
																.optString("CreateTime"));
												
												checkTime =jo1
														.optString("CheckTime");
												
												remarks = jo1
														.optString("Remarks");
												
												operationFlag = "modify";// 编辑标识

												checkFlag = "2";

												if (goodsLevelTypeId  == 7) {// 等次为次品

													JSONObject jsonObject20 = new JSONObject();
													jsonObject20.put("accountCode",
															accountCode);
													jsonObject20
															.put("userCode",
																	checkCollectAdd_userCode);
													jsonObject20.put("userPassword",
															password);
													jsonObject20.put("sessionKey",
															sessionkey);
													jsonObject20.put("barcode",
															barcode);
													client = new WebClient();
													String result20 = client
															.doPost("http://"
																	+ ServerAddress_ip
																	+ ":"
																	+ ServerAddress_duankou
																	+ Constants.serverAction
																	+ "/GetSubstandardInfo",
																	jsonObject20
																			.toString(),
																	"application/json");
													JSONObject jo20 = new JSONObject(
															result20);
													JSONObject jo21 = (JSONObject) jo20
															.opt("d");
													int status21 = Integer
															.valueOf(jo21
																	.optInt(
																			"Status")
																	);
													String message21 = jo21
															.optString("Message");
													if (status21 == 0) {
														String result21 = jo21
																.optString("Result");
														if (result21
																.equals("0")) {
															// 该次品不可修改
						
															Message m = new Message();
															m.what = 3;
															Bundle b = new Bundle();
															b.putString(
																	"message",
																	"次品不能修改");
															m.setData(b);
															exceptionHandler
																	.sendMessage(m);
															return;
														}
													} else {

														Message m = new Message();
														m.what = 0;
														Bundle b = new Bundle();
														b.putInt("status", status21);
														b.putString("errorMsg",
																message21);
														m.setData(b);
														exceptionHandler
																.sendMessage(m);
														return;
													}
												}

												productionInfo = new ProductionInfo();

												productionInfo.setBarCode(barcode);
												productionInfo.setGoodsId(goodsId);

												productionInfo
														.setGoodsCode(goodsCode);
												productionInfo
														.setGoodsName(goodsName);

												productionInfo
														.setLeak(leakName);
												productionInfo
														.setInternalLeak(internalLeakName);
												productionInfo.setPassBall(passBall);

												productionInfo.setDefectFlagId(defectFlagId);
												productionInfo
														.setReworkProcedureId(reworkProcedureId);
												productionInfo.setCheckTime(checkTime);
												productionInfo.setRemarks(remarks);
												productionInfo.setUserId(userId);
												productionInfo.setUserCode(userCode);
												productionInfo.setUserName(userName1);
												productionInfo
														.setGoodsLevelTypeId(goodsLevelTypeId);

												productionInfo
														.setTrademarkName(trademarkName);


												JSONArray defectArray = jo1.optJSONArray("PDADefects");
												if (defectArray != null
														&& defectArray.length() > 0) {

													for (int i = 0; i < defectArray.length(); i++) {
														ProductDefectInfo pdf = new ProductDefectInfo();
														
														JSONObject job = (JSONObject) defectArray
																.get(i);
												
													int defectId =job.optInt("DefectID");
													String defectCode =
															job.optString("DefectCode");
												String defectName =job.optString("DefectName");
													
														DefectNo dn = new DefectNo();
														dn.setDefectId(defectId);
														dn.setDefectCode(defectCode);
														dn.setDefectName(defectName);

														pdf.setDefectNo(dn);	// 设置不良				
														pdf.setDeleteFlag("server");
														
														int defectPositionId = job
																.optInt("DefectPositionID");
														String defectPositionCode =
																job.optString("DefectPositionCode");
														String defectPositionName = job.optString("DefectPositionName");
														
														DefectLocation dl = new DefectLocation();
														dl.setDefectPositionId(defectPositionId);
														dl.setDefectPositionCode(defectPositionCode);
														dl.setDefectPositionName(defectPositionName);
														
														
														pdf.setDefectLocation(dl);

														int defectProcedureId = job.
																optInt("DefectProcedureID");
														
														String defectProcedureCode = 
																job.optString("DefectProcedureCode");
														
														String defectProcedureName =
																job.optString("DefectProcedureName");
														
														ResponsibilityProcedure rp = new ResponsibilityProcedure();
														rp
																.setDutyProcedureId(defectProcedureId);
														rp
																.setDutyProcedureCode(defectProcedureCode);
														rp
																.setDutyProcedureName(defectProcedureName);
														pdf.setResponsibilityProcedure(rp);

														

														DefectDeduction defectDeduction = new DefectDeduction();
														defectDeduction
																.setDefectDeductionNum(String.valueOf(job.optDouble(
																		"DefectDeductionNum")));
														pdf.setDefectDeduction(defectDeduction);

														String specialDefect = job
																.optString("SpecialDefect");
														
														if (specialDefect.equals("0")) {
															pdf.setSpecialDefectFlag(false);
														} else {
															pdf.setSpecialDefectFlag(true);
														}

														int defectUserId = job.optInt("DefectUserID");
														
														String defectUserCode = 
																job.optString("DefectUserCode");
														
														String defectUserName = 
																job.optString("DefectUserName");
														
														int ProductionDataId = job.
																optInt("DefectProductionDataID");
														
														if (defectProcedureId > 0) {

															WorkNo wn = new WorkNo();
															wn.setUserId(defectUserId);
															wn.setUserCode(defectUserCode);
															wn.setUserName(defectUserName);
															wn.setProductionDataId(ProductionDataId);

															pdf.setWorkno(wn);
														} else {
															WorkNo wn = new WorkNo();
															wn
																	.setUserId(defectUserId);
															wn
																	.setUserCode(defectUserCode);
															wn
																	.setUserName(defectUserName);

															pdf.setWorkno(wn);
														}

														int jobs =  job.optInt("Jobs");
														
														String jobsText = job.optString("JobsText");
														
														WorkType wt = new WorkType();
														wt.setJobsID(jobs);
														wt.setJobsName(jobsText);
														pdf.setWorkType(wt);// 工种

														int defectFineId =  job.optInt("DefectFineID");
														
														String defectFinesValue = job.optString("DefectFineValue");
														
														DefectFines df = new DefectFines();
														df.setDefectFinesId(defectFineId);
														df.setDefectFinesName(defectFinesValue);
														pdf.setDefectFines(df);

														JSONArray defectResponsibles = job
																.optJSONArray("PDADefectResponsibles");

														List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
														if (defectResponsibles != null
																&& defectResponsibles
																		.length() > 0) {

															for (int k = 0; k < defectResponsibles
																	.length(); k++) {
																JSONObject jo2 = (JSONObject) defectResponsibles.get(k);
																int staffId =
																		jo2.optInt("StaffID");
																
																String staffCode =
																		jo2.optString("StaffCode");
																
																String staffName = 
																		jo2.optString("StaffName");
																
																int staffStatus = 
																		jo2.optInt("StaffStatus");
																
																int uJobsId = 
																		jo2.optInt("UJobsID");
																
																int sJobsId = 
																		jo2.optInt("SJobsID");

																DutyPerson dp = new DutyPerson();
																
																dp.setStaffId(staffId);
																dp.setStaffCode(staffCode);
																dp.setStaffName(staffName);
																dp.setStaffStatus(staffStatus);
																dp.setJobsId(uJobsId);
																dp.setsJobsId(sJobsId);
																dp
																		.setUserId(defectUserId);
																dp
																		.setUserCode(defectUserCode);

																dutyPersonList
																		.add(dp);
															}
														}
														pdf.setDutyPersonList(dutyPersonList);

														List<ImagePath> imagePathList = new ArrayList<ImagePath>();

														JSONArray imageJsonArray = job
																.optJSONArray("PDADefectImageResults");

														if (imageJsonArray != null
																&& imageJsonArray.length() > 0) {
															for (int n = 0; n < imageJsonArray
																	.length(); n++) {
																JSONObject imageJo = (JSONObject) imageJsonArray
																		.get(n);
																String path = 
																		imageJo.optString("Imagepath");
																ImagePath ip = new ImagePath();
																ip.setServerPath(path);
																ip.setFlag("remote");
																String pPath1 = CommonUtil
																		.getRootFilePath();
																
																String fileDir1 = pPath1
																		+ "/fanjiaju/";
																File file1 = new File(
																		fileDir1);
																if (!file1.exists()) {
																	file1.mkdir();
																}
																String s = Md5Utils
																		.encode(path);
																String imgName = s 
																		+ ".jpg";
																File f1 = new File(
																		file1
																				.getAbsolutePath(),
																		imgName);
																if (!f1.exists()) {
																	try {
																		f1.createNewFile();
																	} catch (IOException e) {
																		e.printStackTrace();
																	}
																}
																ip
																		.setLocalPath(
																				f1
																						.getAbsolutePath());
																imagePathList
																		.add(ip);
															}
														}
														String checkTime =job
																.optString("CheckTime");
														pdf.setCreateTime(checkTime);
														pdf.setDefectImgPath(imagePathList);
														productBugList.add(pdf);
													}
												}
												client = null;
												client = new WebClient();
												JSONObject js6 = new JSONObject();
												js6
														.put(
																"accountCode",
																accountCode);
												js6
														.put(
																"userCode",
																checkCollectAdd_userCode);
												js6
														.put(
																"userPassword",
																password);
												js6
														.put(
																"sessionKey",
																sessionkey);
												js6
														.put(
																"settingcode",
																"S_PM_009");// 获取返修期限
												String result6 = client
														.doPost(
																"http://"
																		+ ServerAddress_ip
																		+ ":"
																		+ ServerAddress_duankou
																		+ Constants.serverAction
																		+ "/GetSystemSettingDataByCode",
																js6
																		.toString(),
																"application/json");
												JSONObject js10 = new JSONObject(
														result6);
												JSONObject js11 = js10
														.optJSONObject("d");
												int status11 = js11
														.optInt("Status");
												String message11 = js11
														.optString("Message");
												if (status11 == 0) {
													String result11 = js11
															.optString("Result");
													JSONArray jarray11 = new JSONArray(
															result11);
													if (jarray11 != null
															&& jarray11
																	.length() > 0) {
														JSONObject js12 = jarray11
																.optJSONObject(0);
														String settingValueStr = js12
																.optString("SETTINGVALUE");
														if (!TextUtils
																.isEmpty(settingValueStr)) {
															int settingValue = Integer
																	.parseInt(settingValueStr);

															// 返修期限大于0时的处理
															if (settingValue > 0) {
																client = null;
																client = new WebClient();
																JSONObject js13 = new JSONObject();
																js13
																		.put(
																				"accountCode",
																				accountCode);
																js13
																		.put(
																				"userCode",
																				checkCollectAdd_userCode);
																js13
																		.put(
																				"userPassword",
																				password);
																js13
																		.put(
																				"sessionKey",
																				sessionkey);
																js13
																		.put(
																				"orgTime",
																				createTime);
																js13
																		.put(
																				"days",
																				settingValue);
																js13
																		.put(
																				"settingCode",
																				"S_PM_009");
																String result13 = client
																		.doPost(
																				"http://"
																						+ ServerAddress_ip
																						+ ":"
																						+ ServerAddress_duankou
																						+ Constants.serverAction
																						+ "/BarcodeAllowCancel",
																				js13
																						.toString(),
																				"application/json");
																JSONObject jobj13 = new JSONObject(
																		result13);
																JSONObject jobj14 = jobj13
																		.optJSONObject("d");
																int status14 = jobj14
																		.optInt("Status");
																String message14 = jobj14
																		.optString("Message");
																if (status14 != 0) {
																	overdueFlag = true;
																	Bundle b = new Bundle();
																	b
																			.putString(
																					"message",
																					message14);
																	b
																			.putInt(
																					"status",
																					status14);
																	Message m = new Message();
																	m.what = 5;
																	m.setData(b);
																	exceptionHandler
																			.sendMessage(m);
																}
															}
														}
													}
												} else {
													Bundle b = new Bundle();
													b.putString("message",
															message11);
													b.putInt("status", status11);
													Message m = new Message();
													m.what = 5;
													m.setData(b);
													exceptionHandler
															.sendMessage(m);
												}

										

												
												// 获取货品等次和货品不良原因
												WebClient client = new WebClient();
												JSONObject jsonObject90 = new JSONObject();
												jsonObject90.put("accountCode",
														accountCode);
												jsonObject90.put("userCode",
														checkCollectAdd_userCode);
												jsonObject90.put("userPassword",
														password);
												jsonObject90.put("sessionKey",
														sessionkey);

												String result90 = client.doPost(
														"http://"
																+ ServerAddress_ip
																+ ":"
																+ ServerAddress_duankou
																+ Constants.GET_GOODS_GRADE,
														jsonObject90.toString(),
														"application/json");

												JSONObject jsonObject91 = new JSONObject(
														result90);
												JSONObject jsonobject92 = jsonObject91
														.getJSONObject("d");

												int status92 = jsonobject92
														.getInt("Status");
												String message92 = jsonobject92
														.getString("Message");

												if (status92 == 0) {
													String json93 = jsonobject92
															.getString("Result");
													JSONArray jsonArray94 = new JSONArray(
															json93);

													// 货品等次数据
													listProductClassify = new ArrayList<ProductClassifyInfo>();
													for (int i1 = 0; i1 < jsonArray94
															.length(); i1++) {
														classifyInfo = new ProductClassifyInfo();
														JSONObject jsonObject95 = (JSONObject) jsonArray94
																.get(i1);
														classifyInfo
																.setGoodsLevelTypeID((int) jsonObject95
																		.getDouble("GOODSLEVELTYPEID"));
														classifyInfo
																.setDefectFlagName(jsonObject95
																		.getString("DEFECTFLAGNAME"));
														classifyInfo
																.setDefectFlagId(jsonObject95
																		.getInt("DEFECTFLAGID"));
														listProductClassify.add(
																i1,
																classifyInfo);
													}
													
													
													Message m = new Message();
													m.what = 1;
													Bundle b = new Bundle();
													b.putSerializable(
															"productbuglist",
															(Serializable) productBugList);
													b.putSerializable(
															"productclassifylist",
															(Serializable) listProductClassify);
													m.setData(b);
													handler.sendMessage(m);
												} else {
													Message m = new Message();
													m.what = 0;
													Bundle b = new Bundle();
													b.putInt("status", status92);
													b
															.putString(
																	"errorMsg",
																	message92);
													m.setData(b);
													exceptionHandler
															.sendMessage(m);
												}
												return;
											} else {

												Message m = new Message();
												m.what = 0;
												Bundle b = new Bundle();
												b.putInt("status", status2);
												b
														.putString(
																"errorMsg",
																Message1);
												m.setData(b);
												exceptionHandler
														.sendMessage(m);
												return;
											}
										} else {
											Message m = new Message();
											m.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", status70);
											b.putString("errorMsg", message70);
											m.setData(b);
											exceptionHandler.sendMessage(m);
											return;
										}
									} else {
										operationFlag = "add";
										checkFlag = "1";
										dryRepairFlag = true;// 干修
										JSONObject jsonObject36 = new JSONObject();

										jsonObject36
												.put("accountCode", accountCode);
										jsonObject36
												.put("userCode",
														checkCollectAdd_userCode);
										jsonObject36.put("userPassword",
												password);
										jsonObject36.put("sessionKey",
												sessionkey);

										jsonObject36.put("procedureID", proId);
										jsonObject36.put("barcode", barcode);
										client = new WebClient();
										String result36 = client
												.doPost(
														"http://"
																+ ServerAddress_ip
																+ ":"
																+ ServerAddress_duankou
																+ Constants.DRY_REPAIR_BARCODE_CHECK,
														jsonObject36.toString(),
														"application/json");

										JSONObject jsonObject37 = new JSONObject(
												result36);
										JSONObject jsonObject38 = jsonObject37
												.getJSONObject("d");
										int status38 = jsonObject38
												.getInt("Status");
										String message38 = jsonObject38
												.getString("Message");

										if (status38 == 0) {
											String result39 = jsonObject38
													.getString("Result");
											JSONArray jsonArray39 = new JSONArray(
													result39);
											JSONObject jsonObject40 = (JSONObject) jsonArray39
													.get(0);
											
											// 员工信息
											if (worknovalid) {
												productionInfo = new ProductionInfo();
												productionInfo
														.setUserId(Integer
																.parseInt(userID));
												productionInfo
														.setUserCode(worknouserCode);
												productionInfo
														.setUserName(workNoName);
											}
											out_goodsID = String
													.valueOf(jsonObject40.optInt("GOODSID"));
											
											out_goodsCode = jsonObject40
													.getString("GOODSCODE");
											out_goodsName = jsonObject40
													.getString("GOODSNAME");
											specialRepairFlag = jsonObject40
													.optString("SPECIALREPAIRFLAG");

											// 品牌
											String trademarkName = jsonObject40
													.optString("LOGONAME");
											refire =Integer.parseInt(jsonObject40
													.optString("ISREFIRE"));
											
											productionInfo.setBarCode(barcode);
											productionInfo.setGoodsId(Integer
													.parseInt(out_goodsID));
											productionInfo
													.setGoodsCode(out_goodsCode);
											productionInfo
													.setGoodsName(out_goodsName);
											productionInfo
													.setTrademarkName(trademarkName);// 设置品牌

											// 车间条码交货
											JSONObject jsonObject45 = new JSONObject();
											jsonObject45
													.put("accountCode", accountCode);
											jsonObject45
													.put("userCode", checkCollectAdd_userCode);
											jsonObject45.put("userPassword",
													password);
											jsonObject45.put("sessionKey",
													sessionkey);
											jsonObject45.put("barCode",
													barcode);
											client = new WebClient();
											String result45 = client
													.doPost(
															"http://"
																	+ ServerAddress_ip
																	+ ":"
																	+ ServerAddress_duankou
																	+ Constants.CHECK_COLLECT_HAND_OVER_URL,
															jsonObject45
																	.toString(),
															"application/json");
											JSONObject jsonObject46 = new JSONObject(
													result45);
											JSONObject jsonObject47 = jsonObject46
													.getJSONObject("d");
											int status47 = jsonObject47.getInt("Status");
											
											if (status47 ==  0) {
												String result47 = jsonObject47.getString("Result");
												
												JSONObject resultObj48 = new JSONObject(result47);
												
												JSONArray resultArray48 = (JSONArray) resultObj48.opt("PreProductCheck");
												
												if (resultArray48 != null && resultArray48.length() > 0) {
													
													JSONObject jobj49 = (JSONObject) resultArray48.opt(0);
													
													int goodsLevelTypeId = jobj49.optInt("GOODSLEVELTYPEID");
													
													int reworkProcedureId = jobj49.optInt("REWORKPROCEDUREID");
													
													productionInfo.setGoodsLevelTypeId(goodsLevelTypeId);
													
													productionInfo.setReworkProcedureId(reworkProcedureId);
												}
											} 
											
											// 获取货品等次和货品不良原因
											WebClient client = new WebClient();
											JSONObject jsonObject50 = new JSONObject();
											jsonObject50.put(
													"accountCode",
													accountCode);
											jsonObject50.put(
													"userCode",
													checkCollectAdd_userCode);
											jsonObject50.put(
													"userPassword",
													password);
											jsonObject50
													.put(
															"sessionKey",
															sessionkey);
											String result50 = client
													.doPost(
															"http://"
																	+ ServerAddress_ip
																 
																	+ ":"
																	+ ServerAddress_duankou
																	+ Constants.GET_GOODS_GRADE,
															jsonObject50
																	.toString(),
															"application/json");
									
										
			JSONObject jsonObject51 = new JSONObject(result50);
			JSONObject jsonobject52 = jsonObject51.getJSONObject("d");
							
		
				int status52 = jsonobject52.getInt("Status");
		String message52 = jsonobject52.getString("Message");
			if (status52 == 0) {
			String json53 = jsonobject52.getString("Result");
					JSONArray jsonArray54 = new JSONArray(json53);
					
	
				// 货品等次数据
	listProductClassify = new ArrayList<ProductClassifyInfo>();
					for (int i1 = 0; i1 < jsonArray54.length(); i1++) {
					classifyInfo = new ProductClassifyInfo();
			JSONObject jsonObject55 = (JSONObject) jsonArray54.get(i1);
					classifyInfo
														.setGoodsLevelTypeID((int) jsonObject55
																		.getDouble("GOODSLEVELTYPEID"));
												classifyInfo
														.setDefectFlagName(jsonObject55
																		.getString("DEFECTFLAGNAME"));
												classifyInfo
														.setDefectFlagId(jsonObject55
																		.getInt("DEFECTFLAGID"));
												listProductClassify.add(
																i1,
																classifyInfo);
											}
											Message m = new Message();
							m.what = 1;
										Bundle b = new Bundle();
												b.putSerializable(
																"productclassifylist",
																(Serializable) listProductClassify);
												m.setData(b);
											handler.sendMessage(m);
									} else {
															Message m = new Message();
										m.what = 0;
																Bundle b = new Bundle();
											b.putInt("status", status52);
														b.putString(
																"errorMsg",
														message52);
											m.setData(b);
											exceptionHandler
																	.sendMessage(m);
											}
														return;
									} else {

										Message m = new Message();
														m.what = 0;
														Bundle b = new Bundle();
														b.putInt("status", status38);
														b.putString("errorMsg",
																message38);
														m.setData(b);
														exceptionHandler
																.sendMessage(m);
														return;
										}
									}
								} else {// 若当前报工的条码当前工序未报工
									
									client = null;
									client = new WebClient();
									JSONObject jsonhead = new JSONObject();
									jsonhead.put("accountCode", accountCode);
									jsonhead.put("userCode", checkCollectAdd_userCode);
									jsonhead.put("userPassword", password);
									jsonhead.put("sessionKey", sessionkey);
								jsonhead.put("BarCode", barcode);
									String result11 = client.doPost("http://" + ServerAddress_ip
											+ ":" + ServerAddress_duankou
											+ Constants.serverAction
											+ "/GetProductionDataCheckID", jsonhead
											.toString(), "application/json");

									
									JSONObject jobj = new JSONObject(
											result11);
									JSONObject jso = (JSONObject) jobj.opt("d");
									
									//  状态
									int status11 = jso.optInt("Status");
									// 结果
									String result1 = jso.optString("Result");
									
									if (status11 == 0) {

										if (!TextUtils.isEmpty(result1)) {
											//有数据
											JSONArray ja = new JSONArray(result1);
											JSONObject jsonobj = (JSONObject) ja
													.get(0);

											int procedureId = jsonobj.optInt("PROCEDUREID");
											
											if (procedureId != proId) {

												Message m = new Message();
												m.what = 7;
												Bundle b = new Bundle();
												b.putString("message", "该工序不可到达！请确认质量登记工序");
												m.setData(b);
												exceptionHandler.sendMessage(m);
												return;
											} else {
												
												client = null;
												client = new WebClient();
												JSONObject jsonhead12 = new JSONObject();
												jsonhead12.put("accountCode", accountCode);
												jsonhead12.put("userCode", checkCollectAdd_userCode);
												jsonhead12.put("userPassword", password);
												jsonhead12.put("sessionKey", sessionkey);
												jsonhead12.put("productionDataID", productionDataId);
												
						
												String Result = client.doPost("http://" + ServerAddress_ip
														+ ":" + ServerAddress_duankou
														+ Constants.serverAction
														+ "/GetProductionDataByID", jsonhead12
														.toString(), "application/json");

												
												JSONObject jobj12 = new JSONObject(
														Result);
												
												JSONObject jso12 = (JSONObject) jobj12.opt("d");
												
												int status12 = jso12
														.optInt("Status");
												
												// 结果
												String message12 = jso12.optString("Message");

												if (status12 != 0) {
													Message m = new Message();
													m.what = 5;
													Bundle b = new Bundle();
													b.putInt("status", status12);
													b.putString("message", message12);
													m.setData(b);
													
													exceptionHandler
															.sendMessage(m);
													return;
												}
												
												if (productBugList != null
														&& productBugList.size() > 0) {
													productBugList.removeAll(productBugList);
												}
												
												operationFlag = "modify";
												
												checkFlag = "3";
												String res = jso12.optString("Result");
												JSONObject je = new JSONObject(res);
												JSONArray jarray = je.optJSONArray("PDAProductionData");
												
												JSONObject jo1 = (JSONObject) jarray
														.get(0);
												
												int goodsId =jo1.optInt("GoodsID");
												
												String goodsCode =
														jo1.optString("GoodsCode");
												
												String goodsName = jo1.optString("GoodsName");
												
											int defectFlagId=jo1.optInt("DefectFlagID");
												int reworkProcedureId=jo1.optInt("ReworkProcedureID");
											
												
													int userId = jo1.optInt("UserID");
												
													String userCode =
															jo1.optString("UserCode");
													String userName1 = jo1.optString("UserName");
												
												
											String	leakName=jo1.optString("LeakFlag1Name");
											
												
															String internalLeakName=jo1.optString("LeakFlag2Name");
												
												
												String passBall=jo1.optString("LeakFlag3Name");
												
												
												specialRepairFlag =String.valueOf(
												jo1.optInt("SpecialRepairflag"));
												
												specialRepairFlagName =jo1.optString("SpecialRepairFlagName");
												refire = jo1.optInt("IsReFire");
												
												refireName =  jo1.optString("IsReFireName");
												
												int  goodsLevelTypeId= jo1
														.optInt("GoodsLevelTypeID");
												
										
											String	trademarkName =jo1.optString("LogoName");
											
												String createTime =  CommonUtil.commonDateConverter(jo1.optString("CreateTime"));
												
												
												checkTime =  jo1.optString("CheckTime");
												
												remarks = jo1.optString("Remarks");

												productionInfo = new ProductionInfo();

												productionInfo.setBarCode(barcode);
												productionInfo.setGoodsId(goodsId);

												productionInfo
														.setGoodsCode(goodsCode);
												productionInfo
														.setGoodsName(goodsName);

												productionInfo
														.setLeak(leakName);
												productionInfo
														.setInternalLeak(internalLeakName);

												productionInfo.setPassBall(passBall);

												
												productionInfo.setDefectFlagId(defectFlagId);
												productionInfo
														.setReworkProcedureId(reworkProcedureId);
												productionInfo.setCheckTime(checkTime);
												productionInfo.setRemarks(remarks);
												productionInfo.setUserId(userId);
												productionInfo.setUserCode(userCode);
												productionInfo.setUserName(userName1);
												productionInfo
														.setGoodsLevelTypeId(goodsLevelTypeId);

												productionInfo
														.setTrademarkName(trademarkName);

												
												JSONArray defectArray = jo1.optJSONArray("PDADefects");
												if (defectArray != null
														&& defectArray.length() > 0) {

													for (int i = 0; i < defectArray
															.length(); i++) {
														ProductDefectInfo pdf = new ProductDefectInfo();
														
														
														JSONObject job = (JSONObject) defectArray
																.get(i);
												
												int defectId =job.optInt("DefectID");
																
													String defectCode =job.optString("DefectCode");
												String defectName =job.optString("DefectName");
												
														
														DefectNo dn = new DefectNo();
														dn.setDefectId(defectId);
														dn.setDefectCode(defectCode);
														dn.setDefectName(defectName);

														pdf.setDefectNo(dn);		
														
														pdf.setDeleteFlag("server");
														

														int defectPositionId = job.optInt("DefectPositionID");
														
														String defectPositionCode =job.optString("DefectPositionCode");
														
														String defectPositionName = 
																job.optString("DefectPositionName");
														
														DefectLocation dl = new DefectLocation();
														
														dl
																.setDefectPositionId(defectPositionId);
														
														dl
																.setDefectPositionCode(defectPositionCode);
														
														dl
																.setDefectPositionName(defectPositionName);

														pdf
																.setDefectLocation(dl);

														int defectProcedureId = 
																job
																		.optInt("DefectProcedureID");
												
														String defectProcedureCode = job.optString("DefectProcedureCode");
														
														String defectProcedureName =job.optString("DefectProcedureName");

														
														ResponsibilityProcedure rp = new ResponsibilityProcedure();
														rp
																.setDutyProcedureId(defectProcedureId);
														rp
																.setDutyProcedureCode(defectProcedureCode);
														rp
																.setDutyProcedureName(defectProcedureName);
														pdf
																.setResponsibilityProcedure(rp);

														DefectDeduction defectDeduction = new DefectDeduction();
														defectDeduction
																.setDefectDeductionNum(String.valueOf(job.optDouble(
																		"DefectDeductionNum")));
														pdf
																.setDefectDeduction(defectDeduction);

														String specialDefect = job.optString("SpecialDefect");
												
														if (specialDefect.equals("0")) {
															
															pdf
																	.setSpecialDefectFlag(false);
														} else {
															pdf
																	.setSpecialDefectFlag(true);
														}

														int defectUserId = job
																		.optInt("DefectUserID");
															
														String defectUserCode =job
																		.optString("DefectUserCode");
														
														String defectUserName = job
																		.optString("DefectUserName");

														
														int ProductionDataId = job.optInt("DefectProductionDataID");
														
														if (defectProcedureId > 0) {
															
															WorkNo wn = new WorkNo();
															wn.setUserId(defectUserId);
															wn.setUserCode(defectUserCode);
															wn.setUserName(defectUserName);
															wn.setProductionDataId(ProductionDataId);

															pdf
																	.setWorkno(wn);
														} else {
															
															WorkNo wn = new WorkNo();
															wn
																	.setUserId(defectUserId);
															wn
																	.setUserCode(defectUserCode);
															wn
																	.setUserName(defectUserName);

														pdf
																	.setWorkno(wn);
														}

													int jobs =
														job.optInt("Jobs");
													
														String jobsText =job.optString("JobsText");
														
														WorkType wt = new WorkType();
														wt
																.setJobsID(jobs);
														wt
																.setJobsName(jobsText);
														pdf
																.setWorkType(wt);// 工种

														int defectFineId = job.optInt("DefectFineID");
														
														String defectFinesValue = job.optString("DefectFineValue");
														
														DefectFines df = new DefectFines();
														df
																.setDefectFinesId(defectFineId);
														df
																.setDefectFinesName(defectFinesValue);
														pdf
																.setDefectFines(df);

														JSONArray defectResponsibles =
																job
																		.optJSONArray("PDADefectResponsibles");
											
														List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
														if (defectResponsibles != null
																&& defectResponsibles
																		.length() > 0) {
															for (int k = 0; k < defectResponsibles
																	.length(); k++) {
																JSONObject jo2 = (JSONObject) defectResponsibles.get(k);
																int staffId =
																		jo2
																				.optInt("StaffID");
																
																String staffCode =jo2
																				.optString("StaffCode");
																
																String staffName = jo2
																				.optString("StaffName");
																
																int staffStatus =jo2
																				.optInt("StaffStatus");
																
																int uJobsId = jo2
																				.optInt("UJobsID");
																
																int sJobsId = jo2
																				.optInt("SJobsID");
																
																DutyPerson dp = new DutyPerson();
																dp
																		.setStaffId(staffId);
																dp
																		.setStaffCode(staffCode);
																dp
																		.setStaffName(staffName);
																dp
																		.setStaffStatus(staffStatus);
																dp
																		.setJobsId(uJobsId);
																dp
																		.setsJobsId(sJobsId);
																dp
																		.setUserId(defectUserId);
																dp
																		.setUserCode(defectUserCode);

																dutyPersonList
																		.add(dp);
															}
														}
														pdf
																.setDutyPersonList(dutyPersonList);

														List<ImagePath> imagePathList = new ArrayList<ImagePath>();
														JSONArray imageJsonArray = job.optJSONArray("PDADefectImageResults");
														if (imageJsonArray != null
																&& imageJsonArray
																		.length() > 0) {
															for (int n = 0; n < imageJsonArray
																	.length(); n++) {
																JSONObject imageJo = (JSONObject) imageJsonArray.get(n);
																String path =
																		imageJo
																				.optString("Imagepath");
																ImagePath ip = new ImagePath();
																ip
																		.setServerPath(path);
																ip
																		.setFlag("remote");
																String pPath1 = CommonUtil
																		.getRootFilePath();
																String fileDir1 = pPath1
																		+ "/fanjiaju/";
																File file1 = new File(
																		fileDir1);
																if (!file1.exists()) {
																	file1
																			.mkdir();
																}
																String s =Md5Utils.encode(path);
																String imgName = s + ".jpg";
																File f1 = new File(
																		file1
																				.getAbsolutePath(),
																		imgName);
																if (!f1.exists()) {
																	try {
																		f1
																				.createNewFile();
																	} catch (IOException e) {
																		e
																				.printStackTrace();
																	}
																}
																ip
																		.setLocalPath(
																				f1
																						.getAbsolutePath());
																imagePathList
																		.add(ip);
															}
														}
														String checkTime = job.optString("CheckTime");
														
														pdf
																.setCreateTime(checkTime);
														pdf
																.setDefectImgPath(imagePathList);
														productBugList
																.add(pdf);
													}
												}
												
												client = null;
												client = new WebClient();
												JSONObject js6 = new JSONObject();
												js6.put("accountCode",accountCode);
												js6.put("userCode",checkCollectAdd_userCode);
												js6.put("userPassword",password);
												js6.put("sessionKey",sessionkey);
												js6.put("settingcode","S_PM_009");// 获取返修期限
												String result6 = client.doPost("http://"
																		+ ServerAddress_ip
																		+ ":"
																		+ ServerAddress_duankou
																		+ Constants.serverAction
																		+ "/GetSystemSettingDataByCode",
																js6
																		.toString(),
																"application/json");
												JSONObject js10 = new JSONObject(result6);
												JSONObject js11 = js10.optJSONObject("d");
												int status13 = js11.optInt("Status");
												String message13 = js11.optString("Message");
												if (status13 == 0) {
													String result13 = js11.optString("Result");
													JSONArray jarray13 = new JSONArray(result13);
													if (jarray13 != null && jarray13.length() > 0) {
														JSONObject js12 = jarray13.optJSONObject(0);
														String settingValueStr = js12.optString("SETTINGVALUE");
														if (!TextUtils.isEmpty(settingValueStr)) {
															int settingValue = Integer.parseInt(settingValueStr);

															// 返修期限大于0时的处理
															if (settingValue > 0) {
																client = null;
																client = new WebClient();
																JSONObject js13 = new JSONObject();
																js13.put("accountCode",accountCode);
																js13.put("userCode",checkCollectAdd_userCode);
																js13.put("userPassword",password);
																js13.put("sessionKey",sessionkey);
																js13.put("orgTime", createTime);
																js13.put("days", settingValue);
																js13.put("settingCode", "S_PM_009");
																String result14 = client.doPost("http://"
																						+ ServerAddress_ip
																						+ ":"
																						+ ServerAddress_duankou
																						+ Constants.serverAction
																						+ "/BarcodeAllowCancel",
																				js13.toString(),
																				"application/json");
																JSONObject jobj13 = new JSONObject(result14);
																JSONObject jobj14 = jobj13
																		.optJSONObject("d");
																int status14 = jobj14.optInt("Status");
																String message14 = jobj14.optString("Message");
																if (status14 != 0) {
																	overdueFlag = true;
																	Bundle b = new Bundle();
																	b.putString("message",message14);
																	b.putInt("status",status14);
																	Message m = new Message();
																	m.what = 5;
																	m.setData(b);
																	exceptionHandler.sendMessage(m);
																}
															}
														}
													}
												} else {
													Bundle b = new Bundle();
													b.putString("message",message13);
													b.putInt("status", status13);
													Message m = new Message();
													m.what = 5;
													m.setData(b);
													exceptionHandler.sendMessage(m);
												}
											}
										}
									} else {

										operationFlag = "add";
										checkFlag = "1";
										JSONObject jsonObject28 = new JSONObject();
										jsonObject28.put("accountCode", accountCode);
										jsonObject28.put("userCode",
												checkCollectAdd_userCode);
										jsonObject28.put("userPassword", password);
										jsonObject28.put("sessionKey", sessionkey);
										jsonObject28.put("procedureID", proId);
										jsonObject28.put("barcode", barcode);
										client = new WebClient();
										String result28 = client.doPost("http://"
												+ ServerAddress_ip + ":"
												+ ServerAddress_duankou
												+ Constants.BAR_CODE_VALID, jsonObject28
												.toString(), "application/json");

										JSONObject jsonObject29 = new JSONObject(result28);
										JSONObject jsonObject30 = jsonObject29
												.getJSONObject("d");
										int status30 = jsonObject30.getInt("Status");
										String message30 = jsonObject30.getString("Message");

										if (status30 != 0) {
											Message m = new Message();
											m.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", status30);
											b.putString("errorMsg", message30);
											m.setData(b);
											exceptionHandler.sendMessage(m);
											return;
										}
										String result30 = jsonObject30.getString("Result");
										JSONArray jsonArray30 = new JSONArray(result30);
										JSONObject jsonObject31 = (JSONObject) jsonArray30
												.get(0);
										String outErrMsg30 = jsonObject31
												.getString("out_errMsg");
										String missFlag = jsonObject31
												.optString("out_missFlag");
										if (!TextUtils.isEmpty(outErrMsg30)) {
											if (missFlag.equals("0")) {
												Message m = new Message();
												Bundle b = new Bundle();
												b.putInt("status", status30);
												b.putString("errorMsg", outErrMsg30);
												m.what = 0;
												m.setData(b);
												exceptionHandler.sendMessage(m);
												return;
											} else {
												Message m1 = new Message();
												Bundle b1 = new Bundle();
												b1.putString("errmsg", outErrMsg30);
												b1.putString("flag", missFlag);
												m1.what = 4;
												m1.setData(b1);
												exceptionHandler.sendMessage(m1);
												return;
											}
										} else {
											produceCodeIsValid = true;
											// 员工信息
											if (worknovalid) {
												productionInfo = new ProductionInfo();
												productionInfo.setUserId(Integer
														.parseInt(userID));
												productionInfo.setUserCode(worknouserCode);
												productionInfo.setUserName(workNoName);
											}
											out_goodsID = jsonObject31.getString("out_goodsID");
											out_goodsCode = jsonObject31
													.getString("out_goodsCode");
											out_goodsName = jsonObject31
													.getString("out_goodsName");

											out_groutingUserCode = jsonObject31
													.getString("out_groutingUserCode");

											// 漏气
											String leakName = jsonObject31
													.optString("out_LeakFlag1Name");
											productionInfo.setLeak(leakName);
											// 内漏
											String internalLeak = jsonObject31
													.optString("out_LeakFlag2Name");
											productionInfo.setInternalLeak(internalLeak);
											// 过球
											String passBall = jsonObject31
													.optString("out_LeakFlag3Name");
											productionInfo.setPassBall(passBall);

											productionInfo.setBarCode(barcode);
											productionInfo.setGoodsId(Integer
													.parseInt(out_goodsID));
											productionInfo.setGoodsCode(out_goodsCode);
											productionInfo.setGoodsName(out_goodsName);

											specialRepairFlag = jsonObject31
													.optString("out_specialRepairFlag");
											specialRepairFlagName = jsonObject31
													.optString("out_specialRepairFlagName");

											refire = Integer.parseInt(jsonObject31.optString("out_isReFire"));
											refireName = jsonObject31
													.optString("out_isReFireName");

											// 品牌
											String trademarkName = jsonObject31
													.optString("out_logoName");
											productionInfo.setTrademarkName(trademarkName);

											// 车间条码交货
											JSONObject jsonObject45 = new JSONObject();
											jsonObject45.put("accountCode", accountCode);
											jsonObject45.put("userCode",
													checkCollectAdd_userCode);
											jsonObject45.put("userPassword", password);
											jsonObject45.put("sessionKey", sessionkey);
											jsonObject45.put("barCode", barcode);
											client = new WebClient();
											String result45 = client.doPost("http://"
													+ ServerAddress_ip + ":"
													+ ServerAddress_duankou
													+ Constants.CHECK_COLLECT_HAND_OVER_URL,
													jsonObject45.toString(),
													"application/json");
											
											JSONObject jsonObject46 = new JSONObject(result45);
											JSONObject jsonObject47 = jsonObject46
													.getJSONObject("d");
											int status47 = jsonObject47.getInt("Status");
											
											if (status47 ==  0) {
												String result47 = jsonObject47.getString("Result");
												
												JSONObject resultObj48 = new JSONObject(result47);
												
												JSONArray resultArray48 = (JSONArray) resultObj48.opt("PreProductCheck");
												
												if (resultArray48 != null && resultArray48.length() > 0) {
													
													JSONObject jobj49 = (JSONObject) resultArray48.opt(0);
													
													int goodsLevelTypeId = jobj49.optInt("GOODSLEVELTYPEID");
													
													int reworkProcedureId = jobj49.optInt("REWORKPROCEDUREID");
													
													productionInfo.setGoodsLevelTypeId(goodsLevelTypeId);
													
													productionInfo.setReworkProcedureId(reworkProcedureId);
												}
											} 
										}
									}
								}
							}
						} else {// 若当前报工的条码未被报工

							JSONObject jsonObject30 = new JSONObject();
							jsonObject30.put("accountCode", accountCode);
							jsonObject30.put("userCode",
									checkCollectAdd_userCode);
							jsonObject30.put("userPassword", password);
							jsonObject30.put("sessionKey", sessionkey);
							jsonObject30.put("procedureID", proId);
							jsonObject30.put("barcode", barcode);
							client = new WebClient();
							String result30 = client.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.BAR_CODE_VALID, jsonObject30
									.toString(), "application/json");

							JSONObject jsonObject31 = new JSONObject(result30);
							JSONObject jsonObject32 = jsonObject31
									.getJSONObject("d");
							int status32 = jsonObject32.getInt("Status");
							String message32 = jsonObject32.getString("Message");

							if (status32 != 0) {
								Message m = new Message();
								m.what = 0;
								Bundle b = new Bundle();
								b.putInt("status", status32);
								b.putString("errorMsg", message32);
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							}
							String result32 = jsonObject32.getString("Result");
							JSONArray jsonArray32 = new JSONArray(result32);
							JSONObject jsonObject33 = (JSONObject) jsonArray32
									.get(0);
							String outErrMsg33 = jsonObject33
									.getString("out_errMsg");
							String missFlag = jsonObject33
									.optString("out_missFlag");
							if (!TextUtils.isEmpty(outErrMsg33)) {
								produceCodeIsValid = false;
								if (missFlag.equals("0")) {
									Message m = new Message();
									Bundle b = new Bundle();
									b.putInt("status", status32);
									b.putString("errorMsg", outErrMsg33);
									m.what = 0;
									m.setData(b);
									exceptionHandler.sendMessage(m);
									return;
								} else {
									Message m1 = new Message();
									Bundle b1 = new Bundle();
									b1.putString("errmsg", outErrMsg33);
									b1.putString("flag", missFlag);
									m1.what = 4;
									m1.setData(b1);
									exceptionHandler.sendMessage(m1);
									return;
								}
							}
						}
						//  获取货品等次和货品不良原因
						WebClient client = new WebClient();
						JSONObject jsonObject0 = new JSONObject();
						jsonObject0.put("accountCode",
								accountCode);
						jsonObject0.put("userCode",
								checkCollectAdd_userCode);
						jsonObject0.put("userPassword",
								password);
						jsonObject0.put("sessionKey",
								sessionkey);
						String result0 = client
								.doPost(
										"http://"
												+ ServerAddress_ip
												 
												+ ":"
												+ ServerAddress_duankou
												+ Constants.GET_GOODS_GRADE,
										jsonObject0
												.toString(),
										"application/json");

					
		JSONObject jsonObject1 = new JSONObject(result0);
		JSONObject jsonobject2 = jsonObject1.getJSONObject("d");
	
		int status2 = jsonobject2.getInt("Status");
String message2 = jsonobject2.getString("Message");
if (status2 == 0) {
String json3 = jsonobject2.getString("Result");
		JSONArray jsonArray4 = new JSONArray(json3);
		

	// 货品等次数据
listProductClassify = new ArrayList<ProductClassifyInfo>();
		for (int i1 = 0; i1 < jsonArray4.length(); i1++) {
		classifyInfo = new ProductClassifyInfo();
JSONObject jsonObject5 = (JSONObject) jsonArray4.get(i1);
		classifyInfo
											.setGoodsLevelTypeID((int) jsonObject5
															.getDouble("GOODSLEVELTYPEID"));
									classifyInfo
											.setDefectFlagName(jsonObject5
															.getString("DEFECTFLAGNAME"));
									classifyInfo
											.setDefectFlagId(jsonObject5
															.getInt("DEFECTFLAGID"));
									listProductClassify.add(
															i1,
															classifyInfo);
								}
								Message m = new Message();
				m.what = 1;
							Bundle b = new Bundle();
									b.putSerializable(
													"productbuglist",
													(Serializable) productBugList);
									b.putSerializable(
													"productclassifylist",
													(Serializable) listProductClassify);
									m.setData(b);
								handler.sendMessage(m);
						} else {
												Message m = new Message();
							m.what = 0;
													Bundle b = new Bundle();
								b.putInt("status", status2);
											b.putString(
													"errorMsg",
											message2);
								m.setData(b);
								exceptionHandler
														.sendMessage(m);
								}
							return;
					} else {
						Message m = new Message();
							m.what = 0;
								Bundle b = new Bundle();
							b.putInt("status", status);
								b.putString("errorMsg", msg);
									m.setData(b);
								exceptionHandler.sendMessage(m);
								}
						} catch (Exception e) {
					e.printStackTrace();
									Message m = new Message();
				m.what = 3;
							Bundle b4 = new Bundle();
								b4.putString("message", "网络连接异常");
						m.setData(b4);
						exceptionHandler.sendMessage(m);
					}
					return;
			}
		}
	}
}
