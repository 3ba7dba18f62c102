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
import com.braritra.net.OkAsyncHttpClient;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckCollectModifyActivity extends Activity {
	
	private String			accountCode;

	/**
	 * 当前登陆用户 
	 */
	private static String	checkCollectModify_userCode;

	/**
	 * 登陆密码
	 */
	private String			password;

	/**
	 * 会话标志
	 */
	private String			sessionkey;

	/**
	 * 服务器ip地址
	 */
	private String			ServerAddress_ip;

	/**
	 * 端口号
	 */
	private String			ServerAddress_duankou;

	/**
	 * 工序Id
	 */
	private int				proId;

	private WebClient		client				= null;

	private ProductionInfo	productionInfo;

	/**
	 * 分类：等级
	 */
	private List<ProductClassifyInfo>	listProductClassify	= null;

	private ProductClassifyInfo			classifyInfo		= null;

	private String	timestamp;

	private String userID = "";

	private boolean produceCodeIsValid = false;


	/**
	 * 产品条码
	 */
	private EditText		barcode;

	public Object obj = new Object	();

	/**
	 * 生产数据表(PDAProductionData)  中的ProductionDataid
	 */
	int productionDataId;

	private boolean dryRepairFlag = false;

	private int defectId;
	private String defectName;

	private DefectLocation dl;

	boolean overdueFlag = false;

	private ExceptionHandler		exceptionHandler	= new ExceptionHandler(this);

	private ResultHandler			handler				= new ResultHandler(this);

	/**
	 * 提交类型标识："1"为新增，"2"、"3"为修改
	 */
	private String checkFlag = "1";

	List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();

	/**
	 * 网络请求
	 */
	private OkAsyncHttpClient mClient;

	/**
	 * 保存条码所存的缺陷等级id
	 */
	private int originalGoodsLevelTypeId;

	private String operationFlag;

	private String out_goodsID;

	private String out_goodsCode;

	private String out_goodsName;

	private String out_groutingUserCode;

	private String specialRepairFlag;
	/**
	 * 检测机型
	 */
	private String GOODSMODELforCheck = ""; 

	private String RECYCLINGFLAG = "";

	private String specialRepairFlagName;

	private int refire;

	private String refireName;

	private String remarks;

	private String workNoName;

	private String worknouserCode;

	private boolean worknovalid;

	private String checkTime;

	String mCheckRepairCrackPositionDate = "";

	private static String Mout_ReworkProcedureId = "";

	private class BarcodeRunnable implements Runnable{

		String barcode;
		Object obj;

		@Override
		public void run() {
			synchronized (obj) {
				try {
					//校验条码，获取回收标识与检测机型
					JSONObject checkbarcodecompanyjson = new JSONObject();

					checkbarcodecompanyjson.put("accountCode", accountCode);
					checkbarcodecompanyjson.put("userCode", checkCollectModify_userCode);
					checkbarcodecompanyjson.put("userPassword", password);
					checkbarcodecompanyjson.put("sessionKey", sessionkey);
					checkbarcodecompanyjson.put("procedureID", proId);
					checkbarcodecompanyjson.put("barcode", barcode);

					WebClient companyclient = new WebClient();

					String urlcompany = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.BAR_CODE_VALID;

					String cc = companyclient.doPost(urlcompany, checkbarcodecompanyjson.toString() , "application/json");

					JSONObject lc = new JSONObject(cc);
					JSONObject companyjson = lc.getJSONObject("d");
					int companystatus = companyjson.getInt("Status");
					companyjson.getString("Message");
					String companyobj = companyjson.getString("Result");
					JSONArray companyArray = new JSONArray(companyobj);
					JSONObject companyRow = (JSONObject) companyArray.get(0);

					String companyErrMsg = companyRow.getString("out_errMsg");

					String companyMissFlag = companyRow.optString("out_missFlag");
					Mout_ReworkProcedureId = companyRow.optString("out_ReworkProcedureId");

					if (companystatus == 0) {
						if (!TextUtils.isEmpty(companyErrMsg)) {
							if (companyMissFlag.equals("0")) {

								Message me = new Message();
								Bundle b = new Bundle();
								b.putInt("status", companystatus);
								b.putString("errorMsg", companyErrMsg);

								me.what = 0;
								me.setData(b);
								exceptionHandler.sendMessage(me);
								return;
							} else {
								Message me = new Message();
								Bundle b = new Bundle();
								b.putString("errmsg", companyErrMsg);
								b.putString("flag", companyMissFlag);
								me.what = 4;
								me.setData(b);
								exceptionHandler.sendMessage(me);
								return;
							}
						}
						else
						{

							JSONArray jarrayCompany = new JSONArray(companyobj);

							JSONObject joCompany = (JSONObject) jarrayCompany.get(0);

							RECYCLINGFLAG= joCompany.optString("recyclingFlag");

							GOODSMODELforCheck = joCompany.optString("GOODSMODELforCheck");

							//未返回检测机型时按条码查询商品类型
							if (TextUtils.isEmpty(GOODSMODELforCheck) || "null".equals(GOODSMODELforCheck)) {
								HashMap<String, String> paramsGOODS = new LinkedHashMap<String, String>();
								paramsGOODS.put("barcode", barcode);

								String objResultGOODS = mClient.requestGetBySyn("http://" + ServerAddress_ip + ":" + "9100" + "/main/login/api/GetCheckBarcode.ashx", paramsGOODS);
								if (!"".equals(objResultGOODS) && objResultGOODS != null) {
									JSONObject jGOODS = new JSONObject(objResultGOODS);
									String msgGOODSresult = jGOODS.optString("rows");

									JSONArray jarrayGOODS = new JSONArray(msgGOODSresult);
									JSONObject jobjGOODS = jarrayGOODS.optJSONObject(0);
									GOODSMODELforCheck = jobjGOODS.optString("GOODSTYPECODE");
									String GOODSTYPECODE = jobjGOODS.optString("GOODSTYPECODE").substring(0, 6);
									if ("001001".equals(GOODSTYPECODE)) {
										GOODSMODELforCheck = "CT";
									} else if ("001002".equals(GOODSTYPECODE)) {
										GOODSMODELforCheck = "11";
									}
								}
							}
						}
					}
					//获取条码的完成工序
					client = null;
					client = new WebClient();
					JSONObject json = new JSONObject();
					json.put("accountCode", accountCode);
					json.put("userCode", checkCollectModify_userCode);
					json.put("userPassword", password);
					json.put("sessionKey", sessionkey);
					json.put("barcode", barcode);
					String url1 = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetCompleteProcedureIDPDA";
					String result2 = client.doPost(url1, json.toString(),"application/json");
					JSONObject procedureResult = new JSONObject(result2);
					JSONObject Result = (JSONObject) procedureResult.opt("d");
					int status1 = Result.optInt("Status");
					String message1 = Result.optString("Message");
					if (status1 == 0) {
						String result4 = Result.optString("Result");
						JSONArray jarray1 = new JSONArray(result4);
						if (jarray1 != null && jarray1.length() > 0) {
							JSONObject procedureRow = jarray1.optJSONObject(0);
							int completeProcedureID = (int) procedureRow.optDouble("COMPLETEPROCEDUREID");
							int procedureId = (int) procedureRow.optDouble("PROCEDUREID");
							timestamp = procedureRow.optString("CONVERTOPTIMESTAMP");
							if (procedureId == -1) {
								Message me = new Message();
								me.what = 2;
								Bundle b1 = new Bundle();
								b1.putString("message", "条码" + barcode + "不可编辑");
								me.setData(b1);
								exceptionHandler.sendMessage(me);
								return;
							}
							if (procedureId > 0) {

								//得到生产数据id
								client = null;
								client = new WebClient();
								JSONObject productionDataJson = new JSONObject();
								productionDataJson.put("accountCode", accountCode);
								productionDataJson.put("userCode", checkCollectModify_userCode);
								productionDataJson.put("userPassword", password);
								productionDataJson.put("sessionKey", sessionkey);
								productionDataJson.put("BarCode", barcode);
								productionDataJson.put("ProcedureID", proId);
								String productionDataUrl = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetProductionData";
								String productionDataResult = client.doPost(productionDataUrl, productionDataJson.toString(),"application/json");
								JSONObject productionDataObj = new JSONObject(productionDataResult);
								JSONObject productionDataD = (JSONObject) productionDataObj.opt("d");
								if (productionDataD.optInt("Status") == 0) {
									String result5 = productionDataD.optString("Result");
									JSONArray jarray5 = new JSONArray(result5);
									JSONObject jo5 = (JSONObject) jarray5.get(0);
									productionDataId = (int) jo5.optDouble("PRODUCTIONDATAID");
								}
								if (proId == completeProcedureID) {

									if (proId == procedureId) {

										JSONObject json3 = new JSONObject();
										json3.put("accountCode", accountCode);
										json3.put("userCode", checkCollectModify_userCode);
										json3.put("userPassword", password);
										json3.put("sessionKey", sessionkey);
										json3.put("barcode", barcode);
										client = new WebClient();
										String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.CHECK_SCRAP_PRODUCT, json3.toString(), "application/json");
										JSONObject obj4 = new JSONObject(result3);
										JSONObject Result5 = obj4.getJSONObject("d");

										int Status = Result5.getInt("Status");
										String msg2 = Result5.getString("Message");

										if (Status == 0) {
											client = null;
											client = new WebClient();

											JSONObject json22 = new JSONObject();
											json22.put("accountCode", accountCode);
											json22.put("userCode", checkCollectModify_userCode);
											json22.put("userPassword", password);
											json22.put("sessionKey", sessionkey);
											json22.put("productionDataID", productionDataId);

											String result20 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetProductionDataByID", json22.toString(), "application/json");

											JSONObject obj1 = new JSONObject(result20);
											JSONObject Result1 = (JSONObject) obj1.opt("d");
											int status3 = Result1.optInt("Status");
											String msg1 = Result1.optString("Message");
											if (status3 == 0) {
												//清空缺陷列表
												if (productBugList != null && productBugList.size() > 0) {
													productBugList.removeAll(productBugList);
												}
												String productionResult = Result1.optString("Result");

												JSONObject je = new JSONObject(productionResult);

												JSONArray jarray = je.optJSONArray("PDAProductionData");

												JSONObject jo1 = (JSONObject) jarray.get(0);

												int goodsID = jo1.optInt("GoodsID");
												String goodsCode = jo1.optString("GoodsCode");
												String goodsName = jo1.optString("GoodsName");
												int defectFlagID = jo1.optInt("DefectFlagID");
												int reworkProcedureID = jo1.optInt("ReworkProcedureID");
												int userId = jo1.optInt("UserID");
												String userCode = jo1.optString("UserCode");
												String userName = jo1.optString("UserName");
												String trademarkName = jo1.optString("LogoName");

												//漏洞
												String leak = jo1.optString("LeakFlag1Name");
												String internalLeak = jo1.optString("LeakFlag2Name");
												String passBall = jo1.optString("LeakFlag3Name");

												specialRepairFlag = String.valueOf(jo1.optInt("SpecialRepairflag"));
												specialRepairFlagName = jo1.optString("SpecialRepairFlagName");
												refire = jo1.optInt("IsReFire");
												refireName = jo1.optString("IsReFireName");
												//保存传入缺陷等级
												int sevegoodsLevelTypeId = jo1.optInt("GoodsLevelTypeID");
												originalGoodsLevelTypeId = jo1.optInt("GoodsLevelTypeID");

												String signinTime = CommonUtil.commonDateConverter(jo1.optString("CreateTime"));

												checkTime = jo1.optString("CheckTime");

												remarks = jo1.optString("Remarks");

												//操作类型为修改
												operationFlag = "modify";
												checkFlag = "2";

												//次品等级时检查是否允许修改
												if (sevegoodsLevelTypeId == 7) {
													JSONObject json23 = new JSONObject();
													json23.put("accountCode", accountCode);
													json23.put("userCode", checkCollectModify_userCode);
													json23.put("userPassword", password);
													json23.put("sessionKey", sessionkey);
													json23.put("barcode", barcode);

													client = new WebClient();

													String result21 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetSubstandardInfo", json23.toString(), "application/json");

													JSONObject obj11 = new JSONObject(result21);
													JSONObject Result11 = (JSONObject) obj11.opt("d");
													int status11 = Integer.valueOf(Result11.optInt("Status"));
													String msg11 = Result11.optString("Message");
													if (status11 == 0) {
														String res2 = Result11.optString("Result");
														if (res2.equals("0")) {
															Message me = new Message();
															me.what = 2;
															Bundle b = new Bundle();
															b.putString("message", "次品不能修改");
															me.setData(b);
															exceptionHandler.sendMessage(me);
															return;
														}

													} else {
														Message me = new Message();
														me.what = 0;
														Bundle b = new Bundle();

														b.putInt("status", status11);
														b.putString("errorMsg", msg11);
														me.setData(b);
														exceptionHandler.sendMessage(me);
														return;

													}
												}

												productionInfo = new ProductionInfo();
												productionInfo.setBarCode(barcode);
												productionInfo.setGoodsId(goodsID);
												productionInfo.setGoodsCode(goodsCode);
												productionInfo.setGoodsName(goodsName);
												productionInfo.setLeak(leak);
												productionInfo.setInternalLeak(internalLeak);
												productionInfo.setPassBall(passBall);
												productionInfo.setDefectFlagId(defectFlagID);
												productionInfo.setReworkProcedureId(reworkProcedureID);
												productionInfo.setCheckTime(checkTime);
												productionInfo.setRemarks(remarks);
												productionInfo.setUserId(userId);
												productionInfo.setUserCode(userCode);
												productionInfo.setUserName(userName);
												productionInfo.setGoodsLevelTypeId(sevegoodsLevelTypeId);
												productionInfo.setTrademarkName(trademarkName);

												/**
												 * 获得上一次提交的缺陷列表
												 */
												JSONArray ja = jo1.optJSONArray("PDADefects");
												if (ja != null && ja.length() > 0) {
													for (int i = 0; i < ja.length(); i++) {
														ProductDefectInfo pdf = new ProductDefectInfo();
														JSONObject job = (JSONObject) ja.get(i);
														int defectId = job.optInt("DefectID");
														String defectCode = job.optString("DefectCode");
														String defectName = job.optString("DefectName");

														DefectNo dn = new DefectNo();
														dn.setDefectId(defectId);
														dn.setDefectCode(defectCode);
														dn.setDefectName(defectName);
														pdf.setDefectNo(dn);
														pdf.setDeleteFlag("server");

														int defectPositionId = job.optInt("DefectPositionID");
														String defectPositionCode = job.optString("DefectPositionCode");
														String defectPositionName = job.optString("DefectPositionName");

														DefectLocation dl = new DefectLocation();
														dl.setDefectPositionId(defectPositionId);
														dl.setDefectPositionCode(defectPositionCode);
														dl.setDefectPositionName(defectPositionName);

														pdf.setDefectLocation(dl);

														int dutyProcedureId = job.optInt("DefectProcedureID");
														String dutyProcedureCode = job.optString("DefectProcedureCode");
														String dutyProcedureName = job.optString("DefectProcedureName");

														ResponsibilityProcedure rp = new ResponsibilityProcedure();
														rp.setDutyProcedureId(dutyProcedureId);
														rp.setDutyProcedureCode(dutyProcedureCode);
														rp.setDutyProcedureName(dutyProcedureName);

														pdf.setResponsibilityProcedure(rp);

														DefectDeduction dd = new DefectDeduction();
														dd.setDefectDeductionNum(String.valueOf(job.optDouble("DefectDeductionNum")));
														pdf.setDefectDeduction(dd);

														String specialDefect = job.optString("SpecialDefect");
														if (specialDefect.equals("0")) {
															pdf.setSpecialDefectFlag(false);
														} else {
															pdf.setSpecialDefectFlag(true);
														}

														int dutyUserId = job.optInt("DefectUserID");
														String dutyUserCode = job.optString("DefectUserCode");
														String dutyUserName = job.optString("DefectUserName");
														//生产数据ID为上一次提交的缺陷数据的生产数据ID
														int productionId = job.optInt("DefectProductionDataID");
														if (dutyProcedureId > 0) {
															WorkNo wn = new WorkNo();
															wn.setUserId(dutyUserId);
															wn.setUserCode(dutyUserCode);
															wn.setUserName(dutyUserName);
															wn.setProductionDataId(productionId);
															pdf.setWorkno(wn);
														} else {
															WorkNo wn = new WorkNo();
															wn.setUserId(dutyUserId);
															wn.setUserCode(dutyUserCode);
															wn.setUserName(dutyUserName);
															pdf.setWorkno(wn);
														}

														//责任工种
														int jobsID = job.optInt("Jobs");
														String jobsName = job.optString("JobsText");
														WorkType wt = new WorkType();
														wt.setJobsID(jobsID);
														wt.setJobsName(jobsName);

														pdf.setWorkType(wt);

														//缺陷罚金
														int defectFinesID = job.optInt("DefectFineID");
														String defectFinesValue = job.optString("DefectFineValue");
														DefectFines df = new DefectFines();
														df.setDefectFinesId(defectFinesID);
														df.setDefectFinesName(defectFinesValue);

														pdf.setDefectFines(df);

														JSONArray jaDutyPerson = job.optJSONArray("PDADefectResponsibles");
														List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
														if (jaDutyPerson != null && jaDutyPerson.length() > 0) {
															for (int j = 0; j < jaDutyPerson.length(); j++) {
																JSONObject jo = (JSONObject) jaDutyPerson.get(j);
																int staffId = jo.optInt("StaffID");
																String staffCode = jo.optString("StaffCode");
																String staffName = jo.optString("StaffName");
																int staffStatus = jo.optInt("StaffStatus");
																int ujobsId = jo.optInt("UJobsID");
																int sjobsId = jo.optInt("SJobsID");

																DutyPerson dp = new DutyPerson();
																dp.setStaffId(staffId);
																dp.setStaffCode(staffCode);
																dp.setStaffName(staffName);
																dp.setStaffStatus(staffStatus);
																dp.setJobsId(ujobsId);
																dp.setsJobsId(sjobsId);
																dp.setUserId(dutyUserId);
																dp.setUserCode(dutyUserCode);
																dutyPersonList.add(dp);
															}
														}

														pdf.setDutyPersonList(dutyPersonList);
														List<ImagePath> imgList = new ArrayList<ImagePath>();
														JSONArray jaImg = job.optJSONArray("PDADefectImageResults");
														if (jaImg != null && jaImg.length() > 0) {
															for (int j = 0; j < jaImg.length(); j++) {
																JSONObject js = (JSONObject) jaImg.get(j);
																String url2 = js.optString("Imagepath");
																ImagePath ip = new ImagePath();
																ip.setServerPath(url2);
																ip.setFlag("remote");
																//个人图片路径
																String path = CommonUtil.getRootFilePath() + "/fanjiaju/";
																File f = new File(path);
																if (!f.exists()) {
																	f.mkdir();
																}
																//加密图名
																String md5 = Md5Utils.encode(url2);
																String fileImgName = md5 + ".jpg";
																final File imgFile = new File(f.getAbsolutePath(), fileImgName);
																if (!imgFile.exists()) {
																	try {
																		imgFile.createNewFile();
																	} catch (IOException e) {
																		e.printStackTrace();
																	}
																}
																ip.setLocalPath(imgFile.getAbsolutePath());
																imgList.add(ip);
															}
														}

														String checktime = job.optString("CheckTime");
														pdf.setCreateTime(checktime);

														pdf.setDefectImgPath(imgList);
														productBugList.add(pdf);
													}
												}

												//次品检测
												json3 = new JSONObject();
												json3.put("accountCode", accountCode);
												json3.put("userCode", checkCollectModify_userCode);
												json3.put("userPassword", password);
												json3.put("sessionKey", sessionkey);
												json3.put("procedureID", proId);
												json3.put("barcode", barcode);
												json3.put("isNewCheck", true);
												client = new WebClient();

												String result22 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.BAR_CODE_VALID, json3.toString(), "application/json");

												JSONObject obj15 = new JSONObject(result22);
												JSONObject Result15 = obj15.getJSONObject("d");
												int status15 = Result15.getInt("Status");
												String msg15 = Result15.getString("Message");

												if (status15 == 0) {
													String result25 = Result15.getString("Result");
													JSONObject jo2 = new JSONObject(result25);
													JSONArray jarray2 = (JSONArray) jo2.opt("BarCodeTable");

													JSONArray jarrayleakFlag4Table = (JSONArray) jo2.opt("leakFlag4Table");
													JSONArray jarrayleakFlag5Table = (JSONArray) jo2.opt("leakFlag5Table");
													JSONArray jarrayleakFlag6Table = (JSONArray) jo2.opt("leakFlag6Table");

													JSONArray ja7 = (JSONArray) jo2.opt("DefectTable");
													JSONObject barcodeRow = (JSONObject) jarray2.get(0);

													String errMsg = barcodeRow.getString("out_errMsg");
													String Mout_missFlag = barcodeRow.optString("out_missFlag");

													if (!TextUtils.isEmpty(errMsg)) {
														if (Mout_missFlag.equals("0")) {

															Message me = new Message();
															Bundle b = new Bundle();
															b.putInt("status", status15);
															b.putString("errorMsg", errMsg);

															me.what = 0;
															me.setData(b);
															exceptionHandler.sendMessage(me);
															return;
														} else {
															Message me = new Message();
															Bundle b = new Bundle();
															b.putString("errmsg", errMsg);
															b.putString("flag", Mout_missFlag);
															me.what = 4;
															me.setData(b);
															exceptionHandler.sendMessage(me);
															return;
														}
													}
													//条码有效
													productionInfo.setOut_Grade(barcodeRow.optInt("DefectFlagID"));
													productionInfo.setOfflineFlag(barcodeRow.optString("offlineFlag"));
													productionInfo.setOut_LeakFlag1Name(barcodeRow.optString("out_LeakFlag1Name"));
													productionInfo.setOut_LeakFlag4Name(barcodeRow.optString("out_LeakFlag4Name"));
													productionInfo.setOut_LeakFlag5Name(barcodeRow.optString("out_LeakFlag5Name"));
													productionInfo.setOut_LeakFlag7Name(barcodeRow.optString("out_LeakFlag7Name"));
													if (jarrayleakFlag4Table != null && jarrayleakFlag4Table.length() > 0) {
														JSONObject js5 = (JSONObject) jarrayleakFlag4Table.get(0);
														productionInfo.setLeakFlag4TablePOSITION(js5.optString("POSITION").toString());
													}
													if (jarrayleakFlag5Table != null && jarrayleakFlag5Table.length() > 0) {
														JSONObject js5 = (JSONObject) jarrayleakFlag5Table.get(0);
														productionInfo.setLeakFlag5TablePOSITION(js5.optString("POSITION").toString());
													}

													if (jarrayleakFlag6Table != null && jarrayleakFlag6Table.length() > 0) {
														JSONObject js5 = (JSONObject) jarrayleakFlag6Table.get(0);
														productionInfo.setLeakFlag6TablePOSITION(js5.optString("POSITION").toString());
														mCheckRepairCrackPositionDate = js5.optString("POSITION").toString();
													}
													//判断是否过期
													client = null;
													client = new WebClient();
													json3 = new JSONObject();
													json3.put("accountCode", accountCode);
													json3.put("userCode", checkCollectModify_userCode);
													json3.put("userPassword", password);
													json3.put("sessionKey", sessionkey);
													json3.put("settingcode", "S_PM_009");
													String url1s = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetSystemSettingDataByCode";
													String results2 = client.doPost(url1s, json3.toString(), "application/json");
													JSONObject objs2 = new JSONObject(results2);
													JSONObject Results2 = objs2.optJSONObject("d");
													int statuss2 = Results2.optInt("Status");
													String msgs1 = Results2.optString("Message");
													if (statuss2 == 0) {

														String ress = Results2.optString("Result");
														JSONArray RRR = new JSONArray(ress);
														if (RRR != null && RRR.length() > 0) {
															JSONObject jsj = RRR.optJSONObject(0);
															String setvalue = jsj.optString("SETTINGVALUE");
															if (!TextUtils.isEmpty(setvalue)) {
																int d = Integer.parseInt(setvalue);
																if (d > 0) {
																	client = null;
																	client = new WebClient();
																	json3 = new JSONObject();
																	json3.put("accountCode", accountCode);
																	json3.put("userCode", checkCollectModify_userCode);
																	json3.put("userPassword", password);
																	json3.put("sessionKey", sessionkey);
																	json3.put("orgTime", signinTime);
																	json3.put("days", d);
																	json3.put("settingCode", "S_PM_009");
																	String urls1 = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/BarcodeAllowCancel";
																	String results1 = client.doPost(urls1, json3.toString(), "application/json");
																	JSONObject objs1 = new JSONObject(results1);
																	JSONObject Results1 = objs1.optJSONObject("d");
																	int statuss1 = Results1.optInt("Status");
																	String msgs = Results1.optString("Message");
																	if (statuss1 != 0) {
																		overdueFlag = true;
																		Bundle b = new Bundle();
																		b.putString("message", msgs);
																		b.putInt("status", statuss1);
																		Message me = new Message();
																		me.what = 3;
																		me.setData(b);
																		exceptionHandler.sendMessage(me);
																	}
																}
															}
														}
													} else {
														Bundle b = new Bundle();
														b.putString("message", msgs1);
														b.putInt("status", statuss2);
														Message me = new Message();
														me.what = 3;
														me.setData(b);
														exceptionHandler.sendMessage(me);
													}

													//获取缺陷等级
													WebClient c1 = new WebClient();
													JSONObject jo7 = new JSONObject();
													jo7.put("accountCode", accountCode);
													jo7.put("userCode", checkCollectModify_userCode);
													jo7.put("userPassword", password);
													jo7.put("sessionKey", sessionkey);
													String result7 = c1.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.GET_GOODS_GRADE, jo7.toString(), "application/json");
													JSONObject ob7 = new JSONObject(result7);
													JSONObject Result7 = ob7.getJSONObject("d");
													int status7 = Result7.getInt("Status");
													String msg7 = Result7.getString("Message");
													if (status7 == 0) {
														String rs = Result7.getString("Result");
														JSONArray jr = new JSONArray(rs);

														listProductClassify = new ArrayList<ProductClassifyInfo>();

														for (int i = 0; i < jr.length(); i++) {

															classifyInfo = new ProductClassifyInfo();
															JSONObject jo = (JSONObject) jr.get(i);
															classifyInfo.setGoodsLevelTypeID((int) jo.getDouble("GOODSLEVELTYPEID"));
															classifyInfo.setDefectFlagName(jo.getString("DEFECTFLAGNAME"));
															classifyInfo.setDefectFlagId(jo.getInt("DEFECTFLAGID"));
															listProductClassify.add(i, classifyInfo);
														}
														Message me = new Message();
														me.what = 1;
														Bundle b = new Bundle();
														b.putSerializable("productbuglist", (Serializable) productBugList);
														b.putSerializable("productclassifylist", (Serializable) listProductClassify);
														me.setData(b);
														handler.sendMessage(me);
														return;
													} else {
														Message me = new Message();
														me.what = 0;
														Bundle b = new Bundle();
														b.putInt("status", status7);
														b.putString("errorMsg", msg7);

														me.setData(b);
														exceptionHandler.sendMessage(me);
														return;
													}
												} else {
													Message me = new Message();
													me.what = 0;
													Bundle b = new Bundle();
													b.putInt("status", status15);
													b.putString("errorMsg", msg15);
													me.setData(b);
													exceptionHandler.sendMessage(me);
													return;
												}
											} else {
												Message me = new Message();
												me.what = 0;
												Bundle b = new Bundle();
												b.putInt("status", status3);
												b.putString("errorMsg", msg1);
												me.setData(b);
												exceptionHandler.sendMessage(me);
												return;
											}
										} else {
											Message me = new Message();
											me.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", Status);
											b.putString("errorMsg", msg2);
											me.setData(b);
											exceptionHandler.sendMessage(me);
											return;
										}
									} else {
										//检测为干修品
										operationFlag = "add";
										dryRepairFlag = true;
										checkFlag = "1";
										json = new JSONObject();
										json.put("accountCode", accountCode);
										json.put("userCode", checkCollectModify_userCode);
										json.put("userPassword", password);
										json.put("sessionKey", sessionkey);
										json.put("procedureID", proId);
										json.put("barcode", barcode);
										client = new WebClient();
										String result1 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.DRY_REPAIR_BARCODE_CHECK, json.toString(), "application/json");
										JSONObject obj1 = new JSONObject(result1);
										JSONObject Result1 = obj1.getJSONObject("d");
										int status17 = Result1.getInt("Status");
										String msg17 = Result1.getString("Message");
										if (status17 == 0) {
											String result17 = Result1.getString("Result");
											JSONArray jarray17 = new JSONArray(result17);

											JSONObject jo17 = (JSONObject) jarray17.get(0);

											if (worknovalid) {
												productionInfo = new ProductionInfo();
												productionInfo.setUserId(Integer.parseInt(userID));
												productionInfo.setUserCode(worknouserCode);
												productionInfo.setUserName(workNoName);
											}

											out_goodsID = jo17.optInt("GOODSID") + "";
											out_goodsCode = jo17.getString("GOODSCODE");
											out_goodsName = jo17.getString("GOODSNAME");
											specialRepairFlag = jo17.optString("SPECIALREPAIRFLAG");
											refire = Integer.parseInt(jo17.optString("ISREFIRE"));
											String trademarkName = jo17.optString("LOGONAME");

											productionInfo.setTrademarkName(trademarkName);
											productionInfo.setBarCode(barcode);
											productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
											productionInfo.setGoodsCode(out_goodsCode);
											productionInfo.setGoodsName(out_goodsName);

											//获取交接信息中的缺陷等级与返工工序
											JSONObject json23 = new JSONObject();
											json23.put("accountCode", accountCode);
											json23.put("userCode", checkCollectModify_userCode);
											json23.put("userPassword", password);
											json23.put("sessionKey", sessionkey);
											json23.put("barCode", barcode);

											client = new WebClient();
											String result21 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.CHECK_COLLECT_HAND_OVER_URL, json23.toString(), "application/json");
											JSONObject obj11 = new JSONObject(result21);
											JSONObject Result11 = obj11.getJSONObject("d");
											if (Result11.getInt("Status") == 0) {
												String result51 = Result11.getString("Result");
												JSONObject jo51 = new JSONObject(result51);
												JSONArray jarray51 = (JSONArray) jo51.opt("PreProductCheck");
												if (jarray51 != null && jarray51.length() > 0) {
													JSONObject jo21 = (JSONObject) jarray51.opt(0);
													int GOODSLEVELTYPEID = jo21.optInt("GOODSLEVELTYPEID");
													int REWORKPROCEDUREID = jo21.optInt("REWORKPROCEDUREID");
													productionInfo.setGoodsLevelTypeId(GOODSLEVELTYPEID);
													productionInfo.setReworkProcedureId(REWORKPROCEDUREID);
												}
											}

											//获取缺陷等级
											WebClient c1 = new WebClient();
											JSONObject jo7 = new JSONObject();
											jo7.put("accountCode", accountCode);
											jo7.put("userCode", checkCollectModify_userCode);
											jo7.put("userPassword", password);
											jo7.put("sessionKey", sessionkey);
											String result7 = c1.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.GET_GOODS_GRADE, jo7.toString(), "application/json");
											JSONObject ob7 = new JSONObject(result7);
											JSONObject Result7 = ob7.getJSONObject("d");
											int status7 = Result7.getInt("Status");
											String msg7 = Result7.getString("Message");
											if (status7 == 0) {
												String rs = Result7.getString("Result");
												JSONArray jr = new JSONArray(rs);

												listProductClassify = new ArrayList<ProductClassifyInfo>();

												for (int i = 0; i < jr.length(); i++) {

													classifyInfo = new ProductClassifyInfo();
													JSONObject jo = (JSONObject) jr.get(i);
													classifyInfo.setGoodsLevelTypeID((int) jo.getDouble("GOODSLEVELTYPEID"));
													classifyInfo.setDefectFlagName(jo.getString("DEFECTFLAGNAME"));
													classifyInfo.setDefectFlagId(jo.getInt("DEFECTFLAGID"));
													listProductClassify.add(i, classifyInfo);
												}
												Message me = new Message();
												me.what = 1;
												Bundle b = new Bundle();
												b.putSerializable("productclassifylist", (Serializable) listProductClassify);
												me.setData(b);
												handler.sendMessage(me);
												return;
											} else {
												Message me = new Message();
												me.what = 0;
												Bundle b = new Bundle();
												b.putInt("status", status7);
												b.putString("errorMsg", msg7);

												me.setData(b);
												exceptionHandler.sendMessage(me);
												return;
											}
										} else {
											Message me = new Message();
											me.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", status17);
											b.putString("errorMsg", msg17);
											me.setData(b);
											exceptionHandler.sendMessage(me);
											return;
										}
									}
								} else {
									client = null;
									client = new WebClient();
									JSONObject json24 = new JSONObject();
									json24.put("accountCode", accountCode);
									json24.put("userCode", checkCollectModify_userCode);
									json24.put("userPassword", password);
									json24.put("sessionKey", sessionkey);
									json24.put("BarCode", barcode);

									String url11 = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetProductionDataCheckID";
									String result21 = client.doPost(url11, json24.toString(), "application/json");
									JSONObject obj34 = new JSONObject(result21);

									JSONObject Result35 = (JSONObject) obj34.opt("d");

									int status31 = Result35.optInt("Status");
									String result31 = Result35.optString("Result");
									if (status31 == 0) {
										if (!TextUtils.isEmpty(result31)) {
											JSONArray jarray8 = new JSONArray(result31);
											JSONObject jo9 = (JSONObject) jarray8.get(0);
											int procedureID = jo9.optInt("PROCEDUREID");
											if (procedureID == proId) {
												client = null;
												client = new WebClient();
												JSONObject json22 = new JSONObject();
												json22.put("accountCode", accountCode);
												json22.put("userCode", checkCollectModify_userCode);
												json22.put("userPassword", password);
												json22.put("sessionKey", sessionkey);
												json22.put("productionDataID", productionDataId);

												String result20 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetProductionDataByID", json22.toString(), "application/json");

												JSONObject obj1 = new JSONObject(result20);
												JSONObject Result1 = (JSONObject) obj1.opt("d");
												int status3 = Result1.optInt("Status");
												String msg1 = Result1.optString("Message");
												if (status3 == 0) {
													//清空缺陷列表
													if (productBugList != null && productBugList.size() > 0) {
														productBugList.removeAll(productBugList);
													}
													operationFlag = "modify";
													checkFlag = "3";
													String productionResult = Result1.optString("Result");

													JSONObject je = new JSONObject(productionResult);

													JSONArray jarray = je.optJSONArray("PDAProductionData");

													JSONObject jo1 = (JSONObject) jarray.get(0);

													int goodsID = jo1.optInt("GoodsID");
													String goodsCode = jo1.optString("GoodsCode");
													String goodsName = jo1.optString("GoodsName");
													int defectFlagID = jo1.optInt("DefectFlagID");
													int reworkProcedureID = jo1.optInt("ReworkProcedureID");
													int userId = jo1.optInt("UserID");
													String userCode = jo1.optString("UserCode");
													String userName = jo1.optString("UserName");

													specialRepairFlag = String.valueOf(jo1.optInt("SpecialRepairflag"));
													specialRepairFlagName = jo1.optString("SpecialRepairFlagName");
													refire = jo1.optInt("IsReFire");
													refireName = jo1.optString("IsReFireName");
													//保存传入缺陷等级
													int sevegoodsLevelTypeId = jo1.optInt("GoodsLevelTypeID");
													String trademarkName = jo1.optString("LogoName");
													String signinTime = CommonUtil.commonDateConverter(jo1.optString("CreateTime"));

													checkTime = jo1.optString("CheckTime");

													remarks = jo1.optString("Remarks");

													//漏洞
													String leak = jo1.optString("LeakFlag1Name");
													String internalLeak = jo1.optString("LeakFlag2Name");
													String passBallName = jo1.optString("LeakFlag3Name");
													productionInfo = new ProductionInfo();
													productionInfo.setBarCode(barcode);
													productionInfo.setGoodsId(goodsID);
													productionInfo.setGoodsCode(goodsCode);
													productionInfo.setGoodsName(goodsName);
													productionInfo.setLeak(leak);
													productionInfo.setInternalLeak(internalLeak);
													productionInfo.setPassBall(passBallName);
													productionInfo.setDefectFlagId(defectFlagID);
													productionInfo.setOut_Grade(defectFlagID);
													productionInfo.setReworkProcedureId(reworkProcedureID);
													productionInfo.setCheckTime(checkTime);
													productionInfo.setRemarks(remarks);
													productionInfo.setUserId(userId);
													productionInfo.setUserCode(userCode);
													productionInfo.setUserName(userName);
													productionInfo.setGoodsLevelTypeId(sevegoodsLevelTypeId);
													productionInfo.setTrademarkName(trademarkName);

													/**
													 * 获得上一次提交的缺陷列表
													 */
													JSONArray ja = jo1.optJSONArray("PDADefects");
													if (ja != null && ja.length() > 0) {
														for (int i = 0; i < ja.length(); i++) {
															ProductDefectInfo pdf = new ProductDefectInfo();
															JSONObject job = (JSONObject) ja.get(i);
															int defectId = job.optInt("DefectID");
															String defectCode = job.optString("DefectCode");
															String defectName = job.optString("DefectName");

															DefectNo dn = new DefectNo();
															dn.setDefectId(defectId);
															dn.setDefectCode(defectCode);
															dn.setDefectName(defectName);
															pdf.setDefectNo(dn);
															pdf.setDeleteFlag("server");

															int defectPositionId = job.optInt("DefectPositionID");
															String defectPositionCode = job.optString("DefectPositionCode");
															String defectPositionName = job.optString("DefectPositionName");

															DefectLocation dl = new DefectLocation();
															dl.setDefectPositionId(defectPositionId);
															dl.setDefectPositionCode(defectPositionCode);
															dl.setDefectPositionName(defectPositionName);

															pdf.setDefectLocation(dl);

															int dutyProcedureId = job.optInt("DefectProcedureID");
															String dutyProcedureCode = job.optString("DefectProcedureCode");
															String dutyProcedureName = job.optString("DefectProcedureName");

															ResponsibilityProcedure rp = new ResponsibilityProcedure();
															rp.setDutyProcedureId(dutyProcedureId);
															rp.setDutyProcedureCode(dutyProcedureCode);
															rp.setDutyProcedureName(dutyProcedureName);

															pdf.setResponsibilityProcedure(rp);

															DefectDeduction dd = new DefectDeduction();
															dd.setDefectDeductionNum(String.valueOf(job.optDouble("DefectDeductionNum")));
															pdf.setDefectDeduction(dd);

															String specialDefect = job.optString("SpecialDefect");
															if (specialDefect.equals("0")) {
																pdf.setSpecialDefectFlag(false);
															} else {
																pdf.setSpecialDefectFlag(true);
															}

															int dutyUserId = job.optInt("DefectUserID");
															String dutyUserCode = job.optString("DefectUserCode");
															String dutyUserName = job.optString("DefectUserName");
															//生产数据ID为上一次提交的缺陷数据的生产数据ID
															int productionId = job.optInt("DefectProductionDataID");
															if (dutyProcedureId > 0) {
																WorkNo wn = new WorkNo();
																wn.setUserId(dutyUserId);
																wn.setUserCode(dutyUserCode);
																wn.setUserName(dutyUserName);
																wn.setProductionDataId(productionId);
																pdf.setWorkno(wn);
															} else {
																WorkNo wn = new WorkNo();
																wn.setUserId(dutyUserId);
																wn.setUserCode(dutyUserCode);
																wn.setUserName(dutyUserName);
																pdf.setWorkno(wn);
															}

															//责任工种
															int jobsID = job.optInt("Jobs");
															String jobsName = job.optString("JobsText");
															WorkType wt = new WorkType();
															wt.setJobsID(jobsID);
															wt.setJobsName(jobsName);

															pdf.setWorkType(wt);

															//缺陷罚金
															int defectFinesID = job.optInt("DefectFineID");
															String defectFinesValue = job.optString("DefectFineValue");
															DefectFines df = new DefectFines();
															df.setDefectFinesId(defectFinesID);
															df.setDefectFinesName(defectFinesValue);

															pdf.setDefectFines(df);

															JSONArray jaDutyPerson = job.optJSONArray("PDADefectResponsibles");
															List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
															if (jaDutyPerson != null && jaDutyPerson.length() > 0) {
																for (int j = 0; j < jaDutyPerson.length(); j++) {
																	JSONObject jo = (JSONObject) jaDutyPerson.get(j);
																	int staffId = jo.optInt("StaffID");
																	String staffCode = jo.optString("StaffCode");
																	String staffName = jo.optString("StaffName");
																	int staffStatus = jo.optInt("StaffStatus");
																	int ujobsId = jo.optInt("UJobsID");
																	int sjobsId = jo.optInt("SJobsID");

																	DutyPerson dp = new DutyPerson();
																	dp.setStaffId(staffId);
																	dp.setStaffCode(staffCode);
																	dp.setStaffName(staffName);
																	dp.setStaffStatus(staffStatus);
																	dp.setJobsId(ujobsId);
																	dp.setsJobsId(sjobsId);
																	dp.setUserId(dutyUserId);
																	dp.setUserCode(dutyUserCode);
																	dutyPersonList.add(dp);
																}
															}

															pdf.setDutyPersonList(dutyPersonList);
															List<ImagePath> imgList = new ArrayList<ImagePath>();
															JSONArray jaImg = job.optJSONArray("PDADefectImageResults");
															if (jaImg != null && jaImg.length() > 0) {
																for (int j = 0; j < jaImg.length(); j++) {
																	JSONObject js = (JSONObject) jaImg.get(j);
																	String url2 = js.optString("Imagepath");
																	ImagePath ip = new ImagePath();
																	ip.setServerPath(url2);
																	ip.setFlag("remote");
																	//个人图片路径
																	String path = CommonUtil.getRootFilePath() + "/fanjiaju/";
																	File f = new File(path);
																	if (!f.exists()) {
																		f.mkdir();
																	}
																	//加密图名
																	String md5 = Md5Utils.encode(url2);
																	String fileImgName = md5 + ".jpg";
																	final File imgFile = new File(f.getAbsolutePath(), fileImgName);
																	if (!imgFile.exists()) {
																		try {
																			imgFile.createNewFile();
																		} catch (IOException e) {
																			e.printStackTrace();
																		}
																	}
																	ip.setLocalPath(imgFile.getAbsolutePath());
																	imgList.add(ip);
																}
															}

															String checktime = job.optString("CheckTime");
															pdf.setCreateTime(checktime);

															pdf.setDefectImgPath(imgList);
															productBugList.add(pdf);
														}
													}

													//判断是否过期
													client = null;
													client = new WebClient();
													json = new JSONObject();
													json.put("accountCode", accountCode);
													json.put("userCode", checkCollectModify_userCode);
													json.put("userPassword", password);
													json.put("sessionKey", sessionkey);
													json.put("settingcode", "S_PM_009");
													String url1try = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetSystemSettingDataByCode";
													String results2 = client.doPost(url1try, json.toString(), "application/json");
													JSONObject objs2 = new JSONObject(results2);
													JSONObject Results2 = objs2.optJSONObject("d");
													int statuss2 = Results2.optInt("Status");
													String msgs1 = Results2.optString("Message");
													if (statuss2 == 0) {

														String ress = Results2.optString("Result");
														JSONArray RRR = new JSONArray(ress);
														if (RRR != null && RRR.length() > 0) {
															JSONObject jsj = RRR.optJSONObject(0);
															String setvalue = jsj.optString("SETTINGVALUE");
															if (!TextUtils.isEmpty(setvalue)) {
																int d = Integer.parseInt(setvalue);
																if (d > 0) {
																	client = null;
																	client = new WebClient();
																	json = new JSONObject();
																	json.put("accountCode", accountCode);
																	json.put("userCode", checkCollectModify_userCode);
																	json.put("userPassword", password);
																	json.put("sessionKey", sessionkey);
																	json.put("orgTime", signinTime);
																	json.put("days", d);
																	json.put("settingCode", "S_PM_009");
																	String urls1 = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/BarcodeAllowCancel";
																	String results1 = client.doPost(urls1, json.toString(), "application/json");
																	JSONObject objs1 = new JSONObject(results1);
																	JSONObject Results1 = objs1.optJSONObject("d");
																	int statuss1 = Results1.optInt("Status");
																	String msgs = Results1.optString("Message");
																	if (statuss1 != 0) {
																		overdueFlag = true;
																		Bundle b = new Bundle();
																		b.putString("message", msgs);
																		b.putInt("status", statuss1);
																		Message me = new Message();
																		me.what = 5;
																		me.setData(b);
																		exceptionHandler.sendMessage(me);
																	}
																}
															}
														}
													} else {
														Bundle b = new Bundle();
														b.putString("message", msgs1);
														b.putInt("status", statuss2);
														Message me = new Message();
														me.what = 5;
														me.setData(b);
														exceptionHandler.sendMessage(me);
													}
												} else {
													Message me = new Message();
													me.what = 5;
													Bundle b = new Bundle();
													b.putInt("status", status3);
													b.putString("message", msg1);
													me.setData(b);
													exceptionHandler.sendMessage(me);
													return;
												}
											} else {
												operationFlag = "add";
												checkFlag = "1";
												JSONObject json2w = new JSONObject();
												json2w.put("accountCode", accountCode);
												json2w.put("userCode", checkCollectModify_userCode);
												json2w.put("userPassword", password);
												json2w.put("sessionKey", sessionkey);
												json2w.put("procedureID", proId);
												json2w.put("barcode", barcode);
												json2w.put("isNewCheck", true);
												client = new WebClient();
												String result22 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.BAR_CODE_VALID, json2w.toString(), "application/json");

												JSONObject obj15 = new JSONObject(result22);
												JSONObject Result15 = obj15.getJSONObject("d");
												int status15 = Result15.getInt("Status");
												Result15.getString("Message");

												if (status15 == 0) {
													String result25 = Result15.getString("Result");
													JSONObject jo2 = new JSONObject(result25);
													JSONArray jarray2 = (JSONArray) jo2.opt("BarCodeTable");

													JSONArray jarrayleakFlag4Table = (JSONArray) jo2.opt("leakFlag4Table");
													JSONArray jarrayleakFlag5Table = (JSONArray) jo2.opt("leakFlag5Table");
													JSONArray jarrayleakFlag6Table = (JSONArray) jo2.opt("leakFlag6Table");
													JSONArray ja7 = (JSONArray) jo2.opt("DefectTable");

													JSONObject jo1 = (JSONObject) jarray2.get(0);

													String errMsg = jo1.getString("out_errMsg");
													String Mout_missFlag = jo1.optString("out_missFlag");
													if (!TextUtils.isEmpty(errMsg)) {
														if (Mout_missFlag.equals("0")) {

															Message me = new Message();
															Bundle b = new Bundle();
															b.putInt("status", status15);
															b.putString("errorMsg", errMsg);

															me.what = 0;
															me.setData(b);
															exceptionHandler.sendMessage(me);
															return;
														} else {
															Message me = new Message();
															Bundle b = new Bundle();
															b.putString("errmsg", errMsg);
															b.putString("flag", Mout_missFlag);
															me.what = 4;
															me.setData(b);
															exceptionHandler.sendMessage(me);
															return;
														}
													} else {
														produceCodeIsValid = true;
														if (worknovalid) {
															productionInfo = new ProductionInfo();
															productionInfo.setUserId(Integer.parseInt(userID));
															productionInfo.setUserCode(worknouserCode);
															productionInfo.setUserName(workNoName);
														}
														if (ja7 != null && ja7.length() > 0) {
															for (int i = 0; i < ja7.length(); i++) {
																ProductDefectInfo pdf = new ProductDefectInfo();
																JSONObject job = (JSONObject) ja7.get(i);
																int defectId = job.optInt("DEFECTID");
																String defectCode = job.optString("DEFECTCODE");
																String defectName = job.optString("DEFECTNAME");

																DefectNo dn = new DefectNo();
																dn.setDefectId(defectId);
																dn.setDefectCode(defectCode);
																dn.setDefectName(defectName);
																pdf.setDefectNo(dn);
																pdf.setDeleteFlag("server");

																int defectPositionId = job.optInt("DEFECTPOSITIONID");
																String defectPositionCode = job.optString("DEFECTPOSITIONCODE");
																String defectPositionName = job.optString("DEFECTPOSITIONNAME");

																DefectLocation dl = new DefectLocation();
																dl.setDefectPositionId(defectPositionId);
																dl.setDefectPositionCode(defectPositionCode);
																dl.setDefectPositionName(defectPositionName);

																pdf.setDefectLocation(dl);

																int dutyProcedureId = job.optInt("DEFECTPROCEDUREID");
																String dutyProcedureCode = job.optString("DEFECTPROCEDURECODE");
																String dutyProcedureName = job.optString("DEFECTPROCEDURENAME");

																ResponsibilityProcedure rp = new ResponsibilityProcedure();
																rp.setDutyProcedureId(dutyProcedureId);
																rp.setDutyProcedureCode(dutyProcedureCode);
																rp.setDutyProcedureName(dutyProcedureName);

																pdf.setResponsibilityProcedure(rp);

																DefectDeduction dd = new DefectDeduction();
																dd.setDefectDeductionNum(String.valueOf(job.optDouble("DEFECTDEDUCTIONNUM")));
																pdf.setDefectDeduction(dd);

																String specialDefect = job.optString("SPECIALDEFECT");
																if (specialDefect.equals("0")) {
																	pdf.setSpecialDefectFlag(false);
																} else {
																	pdf.setSpecialDefectFlag(true);
																}

																int dutyUserId = job.optInt("DEFECTUSERID");
																String dutyUserCode = job.optString("DEFECTUSERCODE");
																String dutyUserName = job.optString("DEFECTUSERNAME");

																if (dutyProcedureId > 0) {
																	WorkNo wn = new WorkNo();
																	wn.setUserId(dutyUserId);
																	wn.setUserCode(dutyUserCode);
																	wn.setUserName(dutyUserName);

																	int productionId = job.optInt("DEFECTPRODUCTIONDATAID");
																	wn.setProductionDataId(productionId);
																	pdf.setWorkno(wn);
																} else {
																	WorkNo wn = new WorkNo();
																	wn.setUserId(dutyUserId);
																	wn.setUserCode(dutyUserCode);
																	wn.setUserName(dutyUserName);
																	pdf.setWorkno(wn);
																}

																//责任工种
																int jobsID = job.optInt("JOBS");
																String jobsName = job.optString("JOBSTEXT");
																WorkType wt = new WorkType();
																wt.setJobsID(jobsID);
																wt.setJobsName(jobsName);

																pdf.setWorkType(wt);

																//缺陷罚金
																int defectFinesID = job.optInt("DEFECTFINEID");
																String defectFinesValue = job.optString("DEFECTFINEVALUE");
																DefectFines df = new DefectFines();
																df.setDefectFinesId(defectFinesID);
																df.setDefectFinesName(defectFinesValue);

																pdf.setDefectFines(df);

																JSONArray jaDutyPerson = job.optJSONArray("PDADefectResponsibles");
																List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
																if (jaDutyPerson != null && jaDutyPerson.length() > 0) {
																	for (int j = 0; j < jaDutyPerson.length(); j++) {
																		JSONObject jo = (JSONObject) jaDutyPerson.get(j);
																		int staffId = jo.optInt("StaffID");
																		String staffCode = jo.optString("StaffCode");
																		String staffName = jo.optString("StaffName");
																		int staffStatus = jo.optInt("StaffStatus");
																		int ujobsId = jo.optInt("UJobsID");
																		int sjobsId = jo.optInt("SJobsID");

																		DutyPerson dp = new DutyPerson();
																		dp.setStaffId(staffId);
																		dp.setStaffCode(staffCode);
																		dp.setStaffName(staffName);
																		dp.setStaffStatus(staffStatus);
																		dp.setJobsId(ujobsId);
																		dp.setsJobsId(sjobsId);
																		dp.setUserId(dutyUserId);
																		dp.setUserCode(dutyUserCode);

																		dutyPersonList.add(dp);
																	}
																}

																pdf.setDutyPersonList(dutyPersonList);
																List<ImagePath> imgList = new ArrayList<ImagePath>();
																JSONArray jaImg = job.optJSONArray("PDADefectImageResults");
																if (jaImg != null && jaImg.length() > 0) {
																	for (int j = 0; j < jaImg.length(); j++) {
																		JSONObject js = (JSONObject) jaImg.get(j);
																		String url2 = js.optString("Imagepath");
																		ImagePath ip = new ImagePath();
																		ip.setServerPath(url2);
																		ip.setFlag("remote");
																		//个人图片路径
																		String path = CommonUtil.getRootFilePath() + "/fanjiaju/";
																		File f = new File(path);
																		if (!f.exists()) {
																			f.mkdir();
																		}
																		//加密图名
																		String md5 = Md5Utils.encode(url2);
																		String fileImgName = md5 + ".jpg";
																		final File imgFile = new File(f.getAbsolutePath(), fileImgName);
																		if (!imgFile.exists()) {
																			try {
																				imgFile.createNewFile();
																			} catch (IOException e) {
																				e.printStackTrace();
																			}
																		}
																		ip.setLocalPath(imgFile.getAbsolutePath());
																		imgList.add(ip);
																	}
																}

																String checktime = job.optString("CHECKTIME");
																pdf.setCreateTime(checktime);

																pdf.setDefectImgPath(imgList);
																productBugList.add(pdf);
															}

															Message productBugListMessage = new Message();
															Bundle productBugListBundle = new Bundle();
															productBugListBundle.putSerializable("productbuglist", (Serializable) productBugList);
															productBugListMessage.what = 10;
															productBugListMessage.setData(productBugListBundle);
															handler.sendMessage(productBugListMessage);

														}

														if (jarrayleakFlag4Table != null && jarrayleakFlag4Table.length() > 0) {
															JSONObject js5 = (JSONObject) jarrayleakFlag4Table.get(0);
															productionInfo.setLeakFlag4TablePOSITION(js5.optString("POSITION").toString());
														}

														if (jarrayleakFlag5Table != null && jarrayleakFlag5Table.length() > 0) {
															JSONObject js5 = (JSONObject) jarrayleakFlag5Table.get(0);
															productionInfo.setLeakFlag5TablePOSITION(js5.optString("POSITION").toString());
														}
														if (jarrayleakFlag6Table != null && jarrayleakFlag6Table.length() > 0) {
															JSONObject js5 = (JSONObject) jarrayleakFlag6Table.get(0);
															productionInfo.setLeakFlag6TablePOSITION(js5.optString("POSITION").toString());
															mCheckRepairCrackPositionDate = js5.optString("POSITION").toString();
														}

														out_goodsID = jo1.getString("out_goodsID");
														out_goodsCode = jo1.getString("out_goodsCode");
														out_goodsName = jo1.getString("out_goodsName");

														out_groutingUserCode = jo1.getString("out_groutingUserCode");

														productionInfo.setBarCode(jo1 == null ? barcode : barcode);
														productionInfo.setOut_Grade(jo1.optInt("DefectFlagID"));
														productionInfo.setOfflineFlag(jo1.optString("offlineFlag"));
														productionInfo.setOut_LeakFlag1Name(jo1.optString("out_LeakFlag1Name"));
														productionInfo.setOut_LeakFlag4Name(jo1.optString("out_LeakFlag4Name"));
														productionInfo.setOut_LeakFlag5Name(jo1.optString("out_LeakFlag5Name"));
														productionInfo.setOut_LeakFlag7Name(jo1.optString("out_LeakFlag7Name"));
														productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
														productionInfo.setGoodsCode(out_goodsCode);
														productionInfo.setGoodsName(out_goodsName);

														specialRepairFlag = jo1.optString("out_specialRepairFlag");

														specialRepairFlagName = jo1.optString("out_specialRepairFlagName");

														refire = Integer.parseInt(jo1.optString("out_isReFire"));

														refireName = jo1.optString("out_isReFireName");

														String trademarkName = jo1.optString("out_logoName");

														productionInfo.setTrademarkName(trademarkName);

														//产品的检测品级ID
														productionInfo.setOut_Grade(jo1.optInt("DefectFlagID"));
														productionInfo.setOfflineFlag(jo1.optString("offlineFlag"));
														String leak = jo1.optString("out_LeakFlag1Name");
														productionInfo.setLeak(leak);
														//保存条码内部漏水flag内容
														String internalLeak = jo1.optString("out_LeakFlag2Name");
														productionInfo.setInternalLeak(internalLeak);
														//保存条码PassBall内容
														String passBall = jo1.optString("out_LeakFlag3Name");
														productionInfo.setPassBall(passBall);

														//获取交接信息中的缺陷等级与返工工序
														client = new WebClient();
														json = new JSONObject();
														json.put("accountCode", accountCode);
														json.put("userCode", checkCollectModify_userCode);
														json.put("userPassword", password);
														json.put("sessionKey", sessionkey);
														json.put("barCode", barcode);
														String url = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.CHECK_COLLECT_HAND_OVER_URL;
														String result1 = client.doPost(url, json.toString(),"application/json");
														JSONObject obj1 = new JSONObject(result1);
														JSONObject Result1 = obj1.getJSONObject("d");
														if (Result1.getInt("Status") == 0) {
															String result5 = Result1.getString("Result");
															JSONObject jo5 = new JSONObject(result5);
															JSONArray jarray5 = (JSONArray) jo5.opt("PreProductCheck");
															if (jarray5 != null && jarray5.length() > 0) {
																JSONObject preRow = (JSONObject) jarray5.opt(0);
																int GOODSLEVELTYPEID = preRow.optInt("GOODSLEVELTYPEID");
																int REWORKPROCEDUREID = preRow.optInt("REWORKPROCEDUREID");
																productionInfo.setGoodsLevelTypeId(GOODSLEVELTYPEID);
																productionInfo.setReworkProcedureId(REWORKPROCEDUREID);
															}
														}

													}
												}
											}
										}
									} else {
										operationFlag = "add";
										checkFlag = "1";

										JSONObject json2w = new JSONObject();

										json2w.put("accountCode", accountCode);
										json2w.put("userCode", checkCollectModify_userCode);
										json2w.put("userPassword", password);
										json2w.put("sessionKey", sessionkey);
										json2w.put("procedureID", proId);
										json2w.put("barcode", barcode);
										json2w.put("isNewCheck", true);

										client = new WebClient();

										String result25 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.BAR_CODE_VALID, json2w.toString(), "application/json");

										JSONObject obj22 = new JSONObject(result25);
										JSONObject Result12 = obj22.getJSONObject("d");
										int status22 = Result12.getInt("Status");
										String msg22 = Result12.getString("Message");

										if (status22 != 0) {
											Message me = new Message();
											me.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", status22);
											b.putString("errorMsg", msg22);
											me.setData(b);
											exceptionHandler.sendMessage(me);
											return;
										}
										String result23 = Result12.getString("Result");
										JSONObject j2 = new JSONObject(result23);
										JSONArray ja2 = (JSONArray) j2.opt("BarCodeTable");

										JSONArray jarrayleakFlag4Table = (JSONArray) j2.opt("leakFlag4Table");
										JSONArray jarrayleakFlag5Table = (JSONArray) j2.opt("leakFlag5Table");
										JSONArray jarrayleakFlag6Table = (JSONArray) j2.opt("leakFlag6Table");

										JSONArray ja3 = (JSONArray) j2.opt("DefectTable");

										JSONObject jo3 = (JSONObject) ja2.get(0);

										String errMsg = jo3.getString("out_errMsg");
										String Mout_missFlag = jo3.optString("out_missFlag");
										if (!TextUtils.isEmpty(errMsg)) {
											if (Mout_missFlag.equals("0")) {

												Message me = new Message();
												Bundle b = new Bundle();
												b.putInt("status", status22);
												b.putString("errorMsg", errMsg);

												me.what = 0;
												me.setData(b);
												exceptionHandler.sendMessage(me);
												return;
											} else {
												Message me = new Message();
												Bundle b = new Bundle();
												b.putString("errmsg", errMsg);
												b.putString("flag", Mout_missFlag);
												me.what = 4;
												me.setData(b);
												exceptionHandler.sendMessage(me);
												return;
											}
										} else {
											produceCodeIsValid = true;
											if (worknovalid) {
												productionInfo = new ProductionInfo();
												productionInfo.setUserId(Integer.parseInt(userID));
												productionInfo.setUserCode(worknouserCode);
												productionInfo.setUserName(workNoName);
											}

											if (ja3 != null && ja3.length() > 0) {
												for (int i = 0; i < ja3.length(); i++) {
													ProductDefectInfo pdf = new ProductDefectInfo();
													JSONObject job = (JSONObject) ja3.get(i);
													int defectId = job.optInt("DEFECTID");
													String defectCode = job.optString("DEFECTCODE");
													String defectName = job.optString("DEFECTNAME");

													DefectNo dn = new DefectNo();
													dn.setDefectId(defectId);
													dn.setDefectCode(defectCode);
													dn.setDefectName(defectName);
													pdf.setDefectNo(dn);
													pdf.setDeleteFlag("server");

													int defectPositionId = job.optInt("DEFECTPOSITIONID");
													String defectPositionCode = job.optString("DEFECTPOSITIONCODE");
													String defectPositionName = job.optString("DEFECTPOSITIONNAME");

													DefectLocation dl = new DefectLocation();
													dl.setDefectPositionId(defectPositionId);
													dl.setDefectPositionCode(defectPositionCode);
													dl.setDefectPositionName(defectPositionName);

													pdf.setDefectLocation(dl);

													int dutyProcedureId = job.optInt("DEFECTPROCEDUREID");
													String dutyProcedureCode = job.optString("DEFECTPROCEDURECODE");
													String dutyProcedureName = job.optString("DEFECTPROCEDURENAME");

													ResponsibilityProcedure rp = new ResponsibilityProcedure();
													rp.setDutyProcedureId(dutyProcedureId);
													rp.setDutyProcedureCode(dutyProcedureCode);
													rp.setDutyProcedureName(dutyProcedureName);

													pdf.setResponsibilityProcedure(rp);

													DefectDeduction dd = new DefectDeduction();
													dd.setDefectDeductionNum(String.valueOf(job.optDouble("DEFECTDEDUCTIONNUM")));
													pdf.setDefectDeduction(dd);

													String specialDefect = job.optString("SPECIALDEFECT");
													if (specialDefect.equals("0")) {
														pdf.setSpecialDefectFlag(false);
													} else {
														pdf.setSpecialDefectFlag(true);
													}

													int dutyUserId = job.optInt("DEFECTUSERID");
													String dutyUserCode = job.optString("DEFECTUSERCODE");
													String dutyUserName = job.optString("DEFECTUSERNAME");

													if (dutyProcedureId > 0) {
														WorkNo wn = new WorkNo();
														wn.setUserId(dutyUserId);
														wn.setUserCode(dutyUserCode);
														wn.setUserName(dutyUserName);

														int productionId = job.optInt("DEFECTPRODUCTIONDATAID");
														wn.setProductionDataId(productionId);
														pdf.setWorkno(wn);
													} else {
														WorkNo wn = new WorkNo();
														wn.setUserId(dutyUserId);
														wn.setUserCode(dutyUserCode);
														wn.setUserName(dutyUserName);
														pdf.setWorkno(wn);
													}

													//责任工种
													int jobsID = job.optInt("JOBS");
													String jobsName = job.optString("JOBSTEXT");
													WorkType wt = new WorkType();
													wt.setJobsID(jobsID);
													wt.setJobsName(jobsName);

													pdf.setWorkType(wt);

													//缺陷罚金
													int defectFinesID = job.optInt("DEFECTFINEID");
													String defectFinesValue = job.optString("DEFECTFINEVALUE");
													DefectFines df = new DefectFines();
													df.setDefectFinesId(defectFinesID);
													df.setDefectFinesName(defectFinesValue);

													pdf.setDefectFines(df);

													JSONArray jaDutyPerson = job.optJSONArray("PDADefectResponsibles");
													List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
													if (jaDutyPerson != null && jaDutyPerson.length() > 0) {
														for (int j = 0; j < jaDutyPerson.length(); j++) {
															JSONObject jo = (JSONObject) jaDutyPerson.get(j);
															int staffId = jo.optInt("StaffID");
															String staffCode = jo.optString("StaffCode");
															String staffName = jo.optString("StaffName");
															int staffStatus = jo.optInt("StaffStatus");
															int ujobsId = jo.optInt("UJobsID");
															int sjobsId = jo.optInt("SJobsID");

															DutyPerson dp = new DutyPerson();
															dp.setStaffId(staffId);
															dp.setStaffCode(staffCode);
															dp.setStaffName(staffName);
															dp.setStaffStatus(staffStatus);
															dp.setJobsId(ujobsId);
															dp.setsJobsId(sjobsId);
															dp.setUserId(dutyUserId);
															dp.setUserCode(dutyUserCode);

															dutyPersonList.add(dp);
														}
													}

													pdf.setDutyPersonList(dutyPersonList);
													List<ImagePath> imgList = new ArrayList<ImagePath>();
													JSONArray jaImg = job.optJSONArray("PDADefectImageResults");
													if (jaImg != null && jaImg.length() > 0) {
														for (int j = 0; j < jaImg.length(); j++) {
															JSONObject js = (JSONObject) jaImg.get(j);
															String url2 = js.optString("Imagepath");
															ImagePath ip = new ImagePath();
															ip.setServerPath(url2);
															ip.setFlag("remote");
															//个人图片路径
															String path = CommonUtil.getRootFilePath() + "/fanjiaju/";
															File f = new File(path);
															if (!f.exists()) {
																f.mkdir();
															}
															//加密图名
															String md5 = Md5Utils.encode(url2);
															String fileImgName = md5 + ".jpg";
															final File imgFile = new File(f.getAbsolutePath(), fileImgName);
															if (!imgFile.exists()) {
																try {
																	imgFile.createNewFile();
																} catch (IOException e) {
																	e.printStackTrace();
																}
															}
															ip.setLocalPath(imgFile.getAbsolutePath());
															imgList.add(ip);
														}
													}

													String checktime = job.optString("CHECKTIME");
													pdf.setCreateTime(checktime);

													pdf.setDefectImgPath(imgList);
													productBugList.add(pdf);
												}

												Message productBugListMessage = new Message();
												Bundle productBugListBundle = new Bundle();
												productBugListBundle.putSerializable("productbuglist", (Serializable) productBugList);
												productBugListMessage.what = 10;
												productBugListMessage.setData(productBugListBundle);
												handler.sendMessage(productBugListMessage);
											}

											out_goodsID = jo3.getString("out_goodsID");
											out_goodsCode = jo3.getString("out_goodsCode");
											out_goodsName = jo3.getString("out_goodsName");

											out_groutingUserCode = jo3.getString("out_groutingUserCode");

											productionInfo.setOut_Grade(jo3.optInt("DefectFlagID"));
											productionInfo.setBarCode(barcode);
											productionInfo.setOfflineFlag(jo3.optString("offlineFlag"));
											productionInfo.setOut_LeakFlag1Name(jo3.optString("out_LeakFlag1Name"));
											productionInfo.setOut_LeakFlag4Name(jo3.optString("out_LeakFlag4Name"));
											productionInfo.setOut_LeakFlag5Name(jo3.optString("out_LeakFlag5Name"));
											productionInfo.setOut_LeakFlag7Name(jo3.optString("out_LeakFlag7Name"));
											if (jarrayleakFlag4Table != null && jarrayleakFlag4Table.length() > 0) {
												JSONObject js5 = (JSONObject) jarrayleakFlag4Table.get(0);
												productionInfo.setLeakFlag4TablePOSITION(js5.optString("POSITION").toString());
											}
											if (jarrayleakFlag5Table != null && jarrayleakFlag5Table.length() > 0) {
												JSONObject js5 = (JSONObject) jarrayleakFlag5Table.get(0);
												productionInfo.setLeakFlag5TablePOSITION(js5.optString("POSITION").toString());
											}
											if (jarrayleakFlag6Table != null && jarrayleakFlag6Table.length() > 0) {
												JSONObject js5 = (JSONObject) jarrayleakFlag6Table.get(0);
												productionInfo.setLeakFlag6TablePOSITION(js5.optString("POSITION").toString());
												mCheckRepairCrackPositionDate = js5.optString("POSITION").toString();
											}

											productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
											productionInfo.setGoodsCode(out_goodsCode);
											productionInfo.setGoodsName(out_goodsName);

											specialRepairFlag = jo3.optString("out_specialRepairFlag");

											specialRepairFlagName = jo3.optString("out_specialRepairFlagName");

											if (jo3.has("out_isReFire")) {
												String isReFire = jo3.optString("out_isReFire");
												if (!jo3.isNull("out_isReFire")) {
													refire = Integer.parseInt(jo3.optString("out_isReFire"));
												}
											}
											refireName = jo3.optString("out_isReFireName");

											String trademarkName = jo3.optString("out_logoName");

											productionInfo.setTrademarkName(trademarkName);

											productionInfo.setOut_Grade(jo3.optInt("DefectFlagID"));
											productionInfo.setOfflineFlag(jo3.optString("offlineFlag"));
											String leak = jo3.optString("out_LeakFlag1Name");
											productionInfo.setLeak(leak);
											//保存条码内部漏水flag内容
											String internalLeak = jo3.optString("out_LeakFlag2Name");
											productionInfo.setInternalLeak(internalLeak);
											//保存条码PassBall内容
											String passBall = jo3.optString("out_LeakFlag3Name");
											productionInfo.setPassBall(passBall);

											//获取交接信息中的缺陷等级与返工工序
											client = new WebClient();
											json = new JSONObject();
											json.put("accountCode", accountCode);
											json.put("userCode", checkCollectModify_userCode);
											json.put("userPassword", password);
											json.put("sessionKey", sessionkey);
											json.put("barCode", barcode);
											String url = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.CHECK_COLLECT_HAND_OVER_URL;
											String result1 = client.doPost(url, json.toString(),"application/json");
											JSONObject obj1 = new JSONObject(result1);
											JSONObject Result1 = obj1.getJSONObject("d");
											if (Result1.getInt("Status") == 0) {
												String result5 = Result1.getString("Result");
												JSONObject jo5 = new JSONObject(result5);
												JSONArray jarray5 = (JSONArray) jo5.opt("PreProductCheck");
												if (jarray5 != null && jarray5.length() > 0) {
													JSONObject preRow = (JSONObject) jarray5.opt(0);
													int GOODSLEVELTYPEID = preRow.optInt("GOODSLEVELTYPEID");
													int REWORKPROCEDUREID = preRow.optInt("REWORKPROCEDUREID");
													productionInfo.setGoodsLevelTypeId(GOODSLEVELTYPEID);
													productionInfo.setReworkProcedureId(REWORKPROCEDUREID);
												}
											}
										}
									}
								}
							}
						} else {
							//无完成工序记录时校验条码
							client = new WebClient();
							json = new JSONObject();
							json.put("accountCode", accountCode);
							json.put("userCode", checkCollectModify_userCode);
							json.put("userPassword", password);
							json.put("sessionKey", sessionkey);
							json.put("procedureID", proId);
							json.put("barcode", barcode);
							json.put("isNewCheck", true);
							String url2 = "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.BAR_CODE_VALID;

							String result3 = client.doPost(url2, json.toString(),"application/json");

							JSONObject obj3 = new JSONObject(result3);
							JSONObject Result3 = obj3.getJSONObject("d");
							int status2 = Result3.getInt("Status");
							String msg2 = Result3.getString("Message");

							if (status2 != 0) {
								Message me = new Message();
								me.what = 0;
								Bundle b = new Bundle();
								b.putInt("status", status2);
								b.putString("errorMsg", msg2);
								me.setData(b);
								exceptionHandler.sendMessage(me);
								return;
							}
							String res1 = Result3.getString("Result");
							JSONObject j2 = new JSONObject(res1);
							JSONArray ja2 = (JSONArray) j2.opt("BarCodeTable");

							JSONArray jarrayleakFlag4Table = (JSONArray) new JSONObject(result3).opt("leakFlag4Table");
							JSONArray jarrayleakFlag5Table = (JSONArray) new JSONObject(result3).opt("leakFlag5Table");
							JSONArray jarrayleakFlag6Table = (JSONArray) j2.opt("leakFlag6Table");

							JSONObject jo1 = (JSONObject) ja2.get(0);

							String errMsg = jo1.getString("out_errMsg");
							String Mout_missFlag = jo1.optString("out_missFlag");
							if (!TextUtils.isEmpty(errMsg)) {
								produceCodeIsValid = false;

								if (Mout_missFlag.equals("0")) {
									Message me = new Message();
									Bundle b = new Bundle();
									b.putInt("status", status2);
									b.putString("errorMsg", errMsg);

									me.what = 0;
									me.setData(b);
									exceptionHandler.sendMessage(me);
									return;
								} else {
									Message me = new Message();
									Bundle b = new Bundle();
									b.putString("errmsg", errMsg);
									b.putString("flag", Mout_missFlag);
									me.what = 6;
									me.setData(b);
									exceptionHandler.sendMessage(me);
									return;
								}
							}
						}

						//获取缺陷等级
						WebClient client1 = new WebClient();
						JSONObject jsonGrade = new JSONObject();
						jsonGrade.put("accountCode", accountCode);
						jsonGrade.put("userCode", checkCollectModify_userCode);
						jsonGrade.put("userPassword", password);
						jsonGrade.put("sessionKey", sessionkey);
						String resultGrade = client1.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.GET_GOODS_GRADE, jsonGrade.toString(), "application/json");
						JSONObject obGrade = new JSONObject(resultGrade);
						JSONObject ResultGrade = obGrade.getJSONObject("d");
						int statusGrade = ResultGrade.getInt("Status");
						String msgGrade = ResultGrade.getString("Message");
						if (statusGrade == 0) {
							String rs = ResultGrade.getString("Result");
							JSONArray jr = new JSONArray(rs);
							listProductClassify = new ArrayList<ProductClassifyInfo>();
							for (int i = 0; i < jr.length(); i++) {
								classifyInfo = new ProductClassifyInfo();
								JSONObject jo = (JSONObject) jr.get(i);
								classifyInfo.setGoodsLevelTypeID((int) jo.getDouble("GOODSLEVELTYPEID"));
								classifyInfo.setDefectFlagName(jo.getString("DEFECTFLAGNAME"));
								classifyInfo.setDefectFlagId(jo.getInt("DEFECTFLAGID"));
								listProductClassify.add(i, classifyInfo);
							}
							Message me = new Message();
							me.what = 1;
							Bundle b = new Bundle();
							b.putSerializable("productbuglist", (Serializable) productBugList);
							b.putSerializable("productclassifylist", (Serializable) listProductClassify);
							me.setData(b);
							handler.sendMessage(me);
							return;
						}
						Message me = new Message();
						me.what = 0;
						Bundle b = new Bundle();
						b.putInt("status", statusGrade);
						b.putString("errorMsg", msgGrade);
						me.setData(b);
						exceptionHandler.sendMessage(me);
					}
					else
					{
						Message me = new Message();
						me.what = 0;
						Bundle b = new Bundle();
						b.putInt("status", status1);
						b.putString("errorMsg", message1);
						me.setData(b);
						exceptionHandler.sendMessage(me);
					}

				} catch (Exception e) {
					e.printStackTrace();

					Message me = new Message();
					me.what = 2;
					Bundle b4 = new Bundle();
					b4.putString("message", "网络连接异常");
					me.setData(b4);
					exceptionHandler.sendMessage(me);
					
				}
			}
		}
	}

}
