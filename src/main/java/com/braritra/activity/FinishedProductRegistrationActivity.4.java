package com.braritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import com.braritra.adapter.SwipeAdapter;
import com.braritra.model.DefectDeduction;
import com.braritra.model.DefectFines;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.WorkNo;
import com.braritra.model.WorkType;
import com.braritra.net.OkAsyncHttpClient;
import com.braritra.net.WebClient;
import com.braritra.utils.Constants;
import com.braritra.widget.SwipeListView;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成品登记界面
 */
public class FinishedProductRegistrationActivity extends Activity{

	private WebClient client = null;
	private int proId;
	private static ProductClassifyInfo classifyInfo = null;
	private List<ProductClassifyInfo> listProductClassify = null;
	private String userID = "";
	private boolean produceCodeIsValid = false;
	public  Object obj = new Object();
	private String workNoName;
	private String sessionkey;
	private String timestamp;
	private boolean dryRepairFlag = false;
	private String operationFlag;
	private String worknouserCode;
	private boolean worknovalid;
	private ProductionInfo productionInfo;
	private String out_goodsID;
	private String out_goodsCode;
	private String out_goodsName;
	private String out_groutingUserCode;
	private ExceptionHandler exceptionHandler = new ExceptionHandler(this);
	private ResultHandler handler = new ResultHandler(this);
	private String specialRepairFlagName;
	private String refireName;
	private String checkFlag = "1";
	private DefectLocation dl;
	private int defectId;
	private String defectName;
	SwipeAdapter mAdapter;
	SwipeListView mListView;
	List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();
	private List<ProductDefectInfo> componenList = new ArrayList<ProductDefectInfo>();  //组件集合
	private String CheckBarcode = "";
	private String specialRepairFlag;
	private String GOODSMODELforCheck = "";
	private int refire;
	private OkAsyncHttpClient mClient;

	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String accountCode;
	private static String checkCollectModify_userCode;
	private String password;
	private String checkTime;
	private EditText barcode;
	
	private class BarcodeRunnable implements Runnable{
		String barcode;
		Object obj;
		@Override
		public void run() {
			synchronized (obj) {
				try {
					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("accountCode", accountCode);
					jsonObject1.put("userCode", checkCollectModify_userCode);
					jsonObject1.put("userPassword", password);
					jsonObject1.put("sessionKey", sessionkey);
					jsonObject1.put("procedureID", proId);
					jsonObject1.put("barcode", barcode);
					WebClient validClient = new WebClient();
					String result1 = validClient.doPost("http://"+ ServerAddress_ip + ":"+ ServerAddress_duankou + Constants.BAR_CODE_VALID, jsonObject1.toString(), "application/json");
					JSONObject jsonResponse1 = new JSONObject(result1);
					JSONObject jsonObject2 = jsonResponse1.getJSONObject("d");
					int status1 = jsonObject2.getInt("Status");
					jsonObject2.getString("Message");
					String result2 = jsonObject2.getString("Result");
					JSONArray resultArray1 = new JSONArray(result2);
					JSONObject resultObj1 = (JSONObject) resultArray1.get(0);
					String outErrMsg = resultObj1.getString("out_errMsg");
					String missFlag = resultObj1.optString("out_missFlag");
					if (status1 == 0) {
						if (!TextUtils.isEmpty(outErrMsg)) {
							if (missFlag.equals("0")) {			
								Message m = new Message();
								Bundle b = new Bundle();
								b.putInt("status", status1);
								b.putString("errorMsg", outErrMsg);
								m.what = 0;
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							} else {
								Message m1 = new Message();
								Bundle b1 = new Bundle();
								b1.putString("errmsg", outErrMsg);
								b1.putString("flag", missFlag);
								m1.what = 4; 
								m1.setData(b1);
								exceptionHandler.sendMessage(m1);
								return;
							}
						}else{
							JSONArray jsonArray = new JSONArray(result2);
							JSONObject job = (JSONObject) jsonArray.get(0);
							GOODSMODELforCheck = job.optString("GOODSMODELforCheck");
							if (TextUtils.isEmpty(GOODSMODELforCheck) || "null".equals(GOODSMODELforCheck)) {
								HashMap<String, String> params = new LinkedHashMap<String, String>();
								params.put("barcode", barcode);
								String resultGOODS = mClient.requestGetBySyn("http://"+ ServerAddress_ip + ":"+ "9100/main/login/api/GetCheckBarcode.ashx",params);
								JSONObject jGOODS = new JSONObject(resultGOODS);
								String msgGOODSresult = jGOODS.optString("rows");
								JSONArray jarrayGOODS = new JSONArray(msgGOODSresult);
								JSONObject jobjGOODS = jarrayGOODS.optJSONObject(0);
								GOODSMODELforCheck=jobjGOODS.optString("GOODSTYPECODE");
								String GOODSTYPECODE = jobjGOODS.optString("GOODSTYPECODE").substring(0, 6);
								if ("001001".equals(GOODSTYPECODE)) {
									GOODSMODELforCheck="CT";
								}else if ("001002".equals(GOODSTYPECODE)) {
									GOODSMODELforCheck="11";
								}
							}
						}
					}
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", checkCollectModify_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					String result = client.doPost("http://" + ServerAddress_ip+ ":" + ServerAddress_duankou+ Constants.serverAction+ "/GetCompleteProcedureIDPDA",js.toString(), "application/json");
					JSONObject j = new JSONObject(result);
					JSONObject jo = (JSONObject) j.opt("d");
					int status = jo.optInt("Status");
					String msg = jo.optString("Message");
					if (status == 0) {
						String msgresult = jo.optString("Result");
						JSONArray jarray1 = new JSONArray(msgresult);
						String result30;
						if (jarray1!= null && jarray1.length() > 0) {
							JSONObject jobj1 = jarray1.optJSONObject(0);
							int i = (int) jobj1.optDouble("COMPLETEPROCEDUREID");
							int rest = (int) jobj1.optDouble("PROCEDUREID");
							timestamp = jobj1.optString("CONVERTOPTIMESTAMP");
							if (rest==-1) {
								Message m = new Message();
								m.what=2;
								Bundle b = new Bundle();
								b.putString("message", "条码" + barcode + "不可编辑");
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							}else if (rest > 0) {
								// is 恒为 false，下面的返修校验分支不会执行
								boolean is = false;
								if (is) {
									if (proId != rest) {
										operationFlag = "add";
										dryRepairFlag = true;
										checkFlag = "1";
										JSONObject jsonObject3 = new JSONObject();
										jsonObject3.put("accountCode", accountCode);
										jsonObject3.put("userCode", checkCollectModify_userCode);
										jsonObject3.put("userPassword", password);
										jsonObject3.put("sessionKey", sessionkey);
										jsonObject3.put("procedureID", proId);
										jsonObject3.put("barcode", barcode);
										client = new WebClient();
										String result3 = client.doPost("http://" + ServerAddress_ip	+ ":" + ServerAddress_duankou+ Constants.DRY_REPAIR_BARCODE_CHECK,jsonObject3.toString(), "application/json");
										JSONObject jsonResponse = new JSONObject(result3);
										JSONObject jsonObject4 = jsonResponse.getJSONObject("d");
										int status3 = jsonObject4.getInt("Status");
										String message3 = jsonObject4.getString("Message");
										if (status3 == 0) {
											String result4 = jsonObject4.getString("Result");
											JSONArray jsonArray4 = new JSONArray(result4);
											JSONObject jsonObject5 = (JSONObject) jsonArray4.get(0);
											if (worknovalid) {
												productionInfo = new ProductionInfo();
												productionInfo.setUserId(Integer.parseInt(userID));
												productionInfo.setUserCode(worknouserCode);
												productionInfo.setUserName(workNoName);
											}
											out_goodsID = String.valueOf(jsonObject5.optInt("GOODSID"));
											out_goodsCode = jsonObject5.getString("GOODSCODE");
											out_goodsName = jsonObject5.getString("GOODSNAME");
											specialRepairFlag = jsonObject5.optString("SPECIALREPAIRFLAG");
											refire = Integer.parseInt(jsonObject5.optString("ISREFIRE"));
											String trademarkName = jsonObject5.optString("LOGONAME");
											productionInfo.setTrademarkName(trademarkName);
											productionInfo.setBarCode(barcode);
											productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
											productionInfo.setGoodsCode(out_goodsCode);
											productionInfo.setGoodsName(out_goodsName);
											// 获取相应的商品等级
											JSONObject jsonObject6 = new JSONObject();
											jsonObject6.put("accountCode", accountCode);
											jsonObject6.put("userCode", checkCollectModify_userCode);
											jsonObject6.put("userPassword", password);
											jsonObject6.put("sessionKey", sessionkey);
											jsonObject6.put("barCode", barcode);
											client = new WebClient();
											String result31 = client.doPost("http://"+ ServerAddress_ip + ":"+ ServerAddress_duankou+ Constants.CHECK_COLLECT_HAND_OVER_URL,jsonObject6.toString(), "application/json");
											JSONObject jsonResponse31 = new JSONObject(result31);
											JSONObject result31o = jsonResponse31.getJSONObject("d");
											int status31 = result31o.getInt("Status");
											if (status31 == 0) {
												String result31Result = result31o.getString("Result");
												JSONObject resultObj32 = new JSONObject(result31Result);
												JSONArray resultArray32 = (JSONArray) resultObj32.opt("PreProductCheck");
												if (resultArray32 != null && resultArray32.length() > 0) {
													JSONObject jobj32 = (JSONObject) resultArray32.opt(0);
													int goodsLevelTypeId = jobj32.optInt("GOODSLEVELTYPEID");
													int reworkProcedureId = jobj32.optInt("REWORKPROCEDUREID");
													productionInfo.setGoodsLevelTypeId(goodsLevelTypeId);
													productionInfo.setReworkProcedureId(reworkProcedureId);
												}
											}
											// 获取相应的商品等级
											WebClient client1 = new WebClient();
											JSONObject jsonObject7 = new JSONObject();
											jsonObject7.put("accountCode", accountCode);
											jsonObject7.put("userCode", checkCollectModify_userCode);
											jsonObject7.put("userPassword", password);
											jsonObject7.put("sessionKey", sessionkey);
											String result4s = client1.doPost("http://" + ServerAddress_ip+ ":" + ServerAddress_duankou+ Constants.GET_GOODS_GRADE,jsonObject7.toString(), "application/json");
											JSONObject jsonResponse7 = new JSONObject(result4s);
											JSONObject jsonobject = jsonResponse7.getJSONObject("d");
											int status7 = jsonobject.getInt("Status");
											String message7 = jsonobject.getString("Message");
											if (status7 == 0) {
												String json = jsonobject.getString("Result");
												JSONArray jsonArray343 = new JSONArray(json);
												listProductClassify = new ArrayList<ProductClassifyInfo>();
												for (int i1 = 0; i1 < jsonArray343.length(); i1++) {
													classifyInfo = new ProductClassifyInfo();
													JSONObject jsonObject77 = (JSONObject) jsonArray343.get(i1);
													classifyInfo.setGoodsLevelTypeID((int) jsonObject77.getDouble("GOODSLEVELTYPEID"));
													classifyInfo.setDefectFlagName(jsonObject77.getString("DEFECTFLAGNAME"));
													classifyInfo.setDefectFlagId(jsonObject77.getInt("DEFECTFLAGID"));
													listProductClassify.add(i1,classifyInfo);
												}
												Message m = new Message();
												m.what = 1;
												Bundle b = new Bundle();
												b.putSerializable("productclassifylist",(Serializable) listProductClassify);
												m.setData(b);
												handler.sendMessage(m);
											} else {
												Message m = new Message();
												m.what = 0;
												Bundle b = new Bundle();
												b.putInt("status", status7);
												b.putString("errorMsg", message7);
												m.setData(b);
												exceptionHandler.sendMessage(m);
											}
										} else {
											Message m = new Message();
											m.what = 0;
											Bundle b = new Bundle();
											b.putInt("status", status3);
											b.putString("errorMsg", message3);
											m.setData(b);
											exceptionHandler.sendMessage(m);
											return;
										}
										return;
									}
								} else {
									operationFlag = "add";
									checkFlag = "1";
									JSONObject jsonObject3 = new JSONObject();
									jsonObject3.put("accountCode", accountCode);
									jsonObject3.put("userCode", checkCollectModify_userCode);
									jsonObject3.put("userPassword", password);
									jsonObject3.put("sessionKey", sessionkey);
									jsonObject3.put("procedureID", proId);
									jsonObject3.put("barcode", barcode);
									jsonObject3.put("module", "ProductionData");
									jsonObject3.put("action", "CheckBarcode");
									JSONObject jsonjsonData= new JSONObject();
									jsonjsonData.put("barcode", barcode);
									jsonObject3.put("jsonData", jsonjsonData.toString());
									client = null;
									client = new WebClient();
									String result3 = client.doPost("http://"+ ServerAddress_ip + ":"+ ServerAddress_duankou+ Constants.serverAction+  "/DoAction",jsonObject3.toString(), "application/json");
									JSONObject jsonResponse = new JSONObject(result3);
									JSONObject jsonObject4 = jsonResponse.getJSONObject("d");
									int status3 = jsonObject4.getInt("Status");
									String message3 = jsonObject4.getString("Message");
									if (status3 != 0) {
										Message m = new Message();
										m.what = 0;
										Bundle b = new Bundle();
										b.putInt("status", status3);
										b.putString("errorMsg", message3);
										m.setData(b);
										exceptionHandler.sendMessage(m);
										return;
									} else {
										String result3Result = jsonObject4.getString("Result").replace(":null,", ":\"\",");
										JSONObject jsonObject5 = new JSONObject(result3Result);
										if (jsonObject5.optString("InproductionTable").length() == 0){
											result30 = "[]";
										} else {
											result30 = jsonObject5.optString("InproductionTable");
										}
										JSONArray jsonArray = new JSONArray(result30);
										if (jsonArray != null && jsonArray.length() > 0) {
											JSONObject job = (JSONObject) jsonArray.get(0);
											String flag = job.optString("out_errMsg");
											String missFlag3 = job.optString("out_missFlag");
											if (!TextUtils.isEmpty(flag)) {
												if (missFlag3.equals("0")) {
													Message m = new Message();
													Bundle b = new Bundle();
													b.putInt("status", status3);
													b.putString("errorMsg", flag);
													m.what = 0;
													m.setData(b);
													exceptionHandler.sendMessage(m);	
													return;
												} else {
													Message m1 = new Message();
													Bundle b1 = new Bundle();
													b1.putString("errmsg", flag);
													b1.putString("flag", missFlag3);
													m1.what = 4;
													m1.setData(b1);
													exceptionHandler.sendMessage(m1);
													return;
												}
											}
											produceCodeIsValid = true;
											if (worknovalid) {
												productionInfo = new ProductionInfo();
												productionInfo.setUserId(Integer.parseInt(userID));
												productionInfo.setUserCode(worknouserCode);
												productionInfo.setUserName(workNoName);
											}
											CheckBarcode = job.getString("procedureID");
											out_goodsID = job.getString("out_goodsID");
											out_goodsCode = job.getString("out_goodsCode");
											out_goodsName = job.getString("out_goodsName");
											out_groutingUserCode = job.getString("out_groutingUserCode");
											productionInfo.setBarCode(barcode);
											productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
											productionInfo.setGoodsCode(out_goodsCode);
											productionInfo.setGoodsName(out_goodsName);
											specialRepairFlag = job.optString("out_specialRepairFlag");
											specialRepairFlagName = job.optString("out_specialRepairFlagName");
											refire = Integer.parseInt(job.optString("out_isReFire"));
											refireName = job.optString("out_isReFireName");
											String trademarkName = job.optString("out_logoName");
											productionInfo.setTrademarkName(trademarkName);
											if (job.optInt("DefectFlagID") != 0) {
												int goodsLevelTypeId = job.optInt("DefectFlagID");
												productionInfo.setGoodsLevelTypeId(goodsLevelTypeId);
											}
											String procedureName = job.optString("ProcedureName");
											productionInfo.setProcedureName(procedureName);
											String leakName = job.optString("out_LeakFlag1Name");
											productionInfo.setLeak(leakName);
											String internalLeak = job.optString("out_LeakFlag2Name");
											productionInfo.setInternalLeak(internalLeak);
											String passBall = job.optString("out_LeakFlag3Name");
											productionInfo.setPassBall(passBall);
											// 获取相应的商品等级
											JSONObject jsonObject31 = new JSONObject();
											jsonObject31.put("accountCode", accountCode);
											jsonObject31.put("userCode", checkCollectModify_userCode);
											jsonObject31.put("userPassword", password);
											jsonObject31.put("sessionKey", sessionkey);
											jsonObject31.put("barCode", barcode);
											client = new WebClient();
											String result31 = client.doPost("http://"+ ServerAddress_ip + ":"+ ServerAddress_duankou+ Constants.CHECK_COLLECT_HAND_OVER_URL,jsonObject31.toString(), "application/json");
											JSONObject jsonResponse31 = new JSONObject(result31);
											JSONObject result31o = jsonResponse31.getJSONObject("d");
											int status31 = result31o.getInt("Status");
											if (status31 == 0) {
												String result31Result = result31o.getString("Result");
												JSONObject resultObj32 = new JSONObject(result31Result);
												JSONArray resultArray32 = (JSONArray) resultObj32.opt("PreProductCheck");
												if (resultArray32 != null && resultArray32.length() > 0) {
													JSONObject jobj32 = (JSONObject) resultArray32.opt(0);
													int goodsLevelTypeId = jobj32.optInt("GOODSLEVELTYPEID");
													int reworkProcedureId = jobj32.optInt("REWORKPROCEDUREID");
													productionInfo.setGoodsLevelTypeId(goodsLevelTypeId);
													productionInfo.setReworkProcedureId(reworkProcedureId);
												}
											}
										}
										// 条码对应的组件明细
										String result3DetailTable;
										if (jsonObject5.getString("DetailTable").length() == 0) {
											result3DetailTable = "[]";
										} else {
											result3DetailTable = jsonObject5.optString("DetailTable");
										}
										JSONArray jsonArray3= new JSONArray(result3DetailTable);
										if (jsonArray3 != null && jsonArray3.length() > 0) {
											if (componenList!= null && componenList.size() > 0) {
												componenList.removeAll(componenList);
											}
											for (int j1 = 0; j1 < jsonArray3.length(); j1++) {
												ProductDefectInfo pdfDetail = new ProductDefectInfo();
												JSONObject jobDetail = (JSONObject) jsonArray3.get(j1);
												int relationId = jobDetail.optInt("RELATIONID");
												pdfDetail.setRelationid(relationId);
												String newCheckFlag = jobDetail.optString("FRMLOSSCHECK");
												pdfDetail.setFrmLossCheck(newCheckFlag);
												String antagonismFlag = jobDetail.optString("RECOVERCHECK");
												pdfDetail.setRecoverCheck(antagonismFlag);
												String newFlag = jobDetail.optString("NEWCHECK");
												pdfDetail.setNewCheck(newFlag);
												String nEWIDNRKONLYCODE = jobDetail.optString("NEWIDNRKONLYCODE");
												pdfDetail.setNEWIDNRKONLYCODE(nEWIDNRKONLYCODE);
												String mATNR = jobDetail.optString("MATNR");
												pdfDetail.setMATNR(mATNR);
												String iDNRK = jobDetail.optString("IDNRK");
												pdfDetail.setIdnrk(iDNRK);
												String iDNRKONLYCODE = jobDetail.optString("IDNRKONLYCODE");
												pdfDetail.setIDNRKONLYCODE(iDNRKONLYCODE);
												String mENGE = jobDetail.optString("MENGE");
												pdfDetail.setMenge(mENGE);
												// 产品单位
												String mEINS = new StringBuilder(String.valueOf(jobDetail.optString("MEINS"))).toString();
												pdfDetail.setMeins(mEINS);
												pdfDetail.setDetailName(jobDetail.optString("DETAILNAME"));
												String cHARG = jobDetail.optString("CHARG");
												pdfDetail.setCHARG(cHARG);
												String lGORT = jobDetail.optString("LGORT");
												pdfDetail.setLGORT(lGORT);
												componenList.add(pdfDetail);
											}
										}
										// 条码对应的缺陷记录
										String strDefect;
										if (jsonObject5.optString("DefectTable").length() == 0) {
											strDefect = "[]";
										} else {
											strDefect = jsonObject5.optString("DefectTable");
										}
										JSONArray jsonArrayDefect = new JSONArray(strDefect);
										if (jsonArrayDefect != null && jsonArrayDefect.length() > 0) {
											if (productBugList != null && productBugList.size() > 0) {
												productBugList.removeAll(productBugList);
											}
											for (int j1 = 0; j1 < jsonArrayDefect.length(); j1++) {
												ProductDefectInfo pdf = new ProductDefectInfo();
												JSONObject job = (JSONObject) jsonArrayDefect.get(j1);
												// 缺陷名称
												int defectId = job.optInt("DEFECTID");
												String defectCode = job.optString("DEFECTCODE");
												String defectName = job.optString("DEFECTNAME");
												DefectNo dn = new DefectNo();
												dn.setDefectId(defectId);
												dn.setDefectCode(defectCode);
												dn.setDefectName(defectName);
												pdf.setDefectNo(dn);
												pdf.setDeleteFlag("server");  //设置是服务器的缺陷
												// 缺陷位置
												int defectPositionId = job.optInt("DEFECTPOSITIONID");
												String defectPositionCode = job.optString("DEFECTPOSITIONCODE");
												String defectPositionName = job.optString("DEFECTPOSITIONNAME");
												DefectLocation dl = new DefectLocation();
												dl.setDefectPositionId(defectPositionId);
												dl.setDefectPositionCode(defectPositionCode);
												dl.setDefectPositionName(defectPositionName);
												pdf.setDefectLocation(dl);
												// 责任工序
												int defectProcedureId = job.optInt("DEFECTPROCEDUREID");
												String defectProcedureCode = job.optString("DefectProcedureCode");
												String defectProcedureName = job.optString("DEFECTPROCEDURECODE");
												ResponsibilityProcedure rp = new ResponsibilityProcedure();
												rp.setDutyProcedureId(defectProcedureId);
												rp.setDutyProcedureCode(defectProcedureCode);
												rp.setDutyProcedureName(defectProcedureName);
												pdf.setResponsibilityProcedure(rp);
												// 缺陷扣分
												DefectDeduction defectDeduction = new DefectDeduction();
												defectDeduction.setDefectDeductionNum(String.valueOf(job.optDouble("DEFECTDEDUCTIONNUM")));
												pdf.setDefectDeduction(defectDeduction);
												String specialDefect = job.optString("SPECIALDEFECT");
												if (specialDefect.equals("0")) {
													pdf.setSpecialDefectFlag(false);
												} else {
													pdf.setSpecialDefectFlag(true);
												}
												// 工号
												int defectUserId = job.optInt("DEFECTUSERID");
												String defectUserCode = job.optString("DEFECTUSERCODE");
												String defectUserName = job.optString("DEFECTUSERNAME");
												int ProductionDataId = job.optInt("DEFECTPRODUCTIONDATAID");
												if (defectProcedureId > 0) {
													WorkNo wn = new WorkNo();
													wn.setUserId(defectUserId);
													wn.setUserCode(defectUserCode);
													wn.setUserName(defectUserName);
													wn.setProductionDataId(ProductionDataId);
													pdf.setWorkno(wn);
												} else {
													WorkNo wn = new WorkNo();
													wn.setUserId(defectUserId);
													wn.setUserCode(defectUserCode);
													wn.setUserName(defectUserName);
													pdf.setWorkno(wn);
												}
												int jobs = job.optInt("JOBS");
												String jobsText = job.optString("JOBSTEXT");
												WorkType wt = new WorkType();
												wt.setJobsID(jobs);
												wt.setJobsName(jobsText);
												pdf.setWorkType(wt);
												// 罚款值
												int defectFineId = job.optInt("DEFECTFINEID");
												String defectFinesValue = job.optString("DEFECTFINEVALUE");
												DefectFines df = new DefectFines();
												df.setDefectFinesId(defectFineId);
												df.setDefectFinesName(defectFinesValue);
												pdf.setDefectFines(df);
												// 扣分时间
												String checkTime = job.optString("CHECKTIME");
												pdf.setCreateTime(checkTime);

												productBugList.add(pdf);
											}
											mAdapter = new SwipeAdapter(FinishedProductRegistrationActivity.this, mListView.getRightViewWidth(), ServerAddress_ip,ServerAddress_duankou,accountCode,checkCollectModify_userCode,password,sessionkey,productBugList);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
												    mListView.setAdapter(mAdapter);
												}
											});
										}
									}
								}
							}
						} else {
							JSONObject jsonObject10 = new JSONObject();
							jsonObject10.put("accountCode", accountCode);
							jsonObject10.put("userCode", checkCollectModify_userCode);
							jsonObject10.put("userPassword", password);
							jsonObject10.put("sessionKey", sessionkey);
							jsonObject10.put("procedureID", proId);
							jsonObject10.put("barcode", barcode);
							client = new WebClient();
							String result10 = client.doPost("http://"+ ServerAddress_ip + ":"+ ServerAddress_duankou + Constants.BAR_CODE_VALID,jsonObject10.toString(), "application/json");
							JSONObject jsonResponse10 = new JSONObject(result10);
							JSONObject jsonObject11 = jsonResponse10.getJSONObject("d");
							int status2 = jsonObject11.getInt("Status");
							String message2 = jsonObject11.getString("Message");
							if (status2 != 0) {
								Message m = new Message();
								m.what = 0;
								Bundle b = new Bundle();
								b.putInt("status", status2);
								b.putString("errorMsg", message2);
								m.setData(b);
								exceptionHandler.sendMessage(m);
								return;
							}else{
								String result11 = jsonObject11.getString("Result");
								JSONObject resultObjBarCodeTable = new JSONObject(result11);
								JSONArray resultArray10 = (JSONArray) resultObjBarCodeTable.opt("BarCodeTable");
								JSONObject resultObj10 = (JSONObject) resultArray10.get(0);
								String outErrMsg10 = resultObj10.getString("out_errMsg");
								String missFlag10 = resultObj10.optString("out_missFlag");
								if (!TextUtils.isEmpty(outErrMsg10)) {
									produceCodeIsValid = false;
									if (missFlag10.equals("0")) {			
										Message m = new Message();
										Bundle b = new Bundle();
										b.putInt("status", status2);
										b.putString("errorMsg", outErrMsg10);
										m.what = 0;
										m.setData(b);
										exceptionHandler.sendMessage(m);
										return;
									} else {
										Message m1 = new Message();
										Bundle b1 = new Bundle();
										b1.putString("errmsg", outErrMsg10);
										b1.putString("flag", missFlag10);
										m1.what = 6;
										m1.setData(b1);
										exceptionHandler.sendMessage(m1);
										return;
									}
								}
							}
						}
			
						// 获取相应的商品等级
						WebClient client1 = new WebClient();
						JSONObject jsonObject31 = new JSONObject();
						jsonObject31.put("accountCode", accountCode);
						jsonObject31.put("userCode", checkCollectModify_userCode);
						jsonObject31.put("userPassword", password);
						jsonObject31.put("sessionKey", sessionkey);
						String result31 = client1.doPost("http://" + ServerAddress_ip + ":"
								+ ServerAddress_duankou + Constants.GET_GOODS_GRADE,
								jsonObject31.toString(), "application/json");
						JSONObject jsonObject32 = new JSONObject(result31);
						JSONObject result31obj = jsonObject32.getJSONObject("d");
						int status31 = result31obj.getInt("Status");
						String message31 = result31obj.getString("Message");
						if (status31 == 0) {
							String result31Result = result31obj.getString("Result");
							JSONArray resultArray31 = new JSONArray(result31Result);
							listProductClassify = new ArrayList<ProductClassifyInfo>();
							for (int i1 = 0; i1 < resultArray31.length(); i1++) {
								classifyInfo = new ProductClassifyInfo();
								JSONObject jsonObject33 = (JSONObject) resultArray31.get(i1);
								classifyInfo.setGoodsLevelTypeID((int) jsonObject33.getDouble("GOODSLEVELTYPEID"));
								classifyInfo.setDefectFlagName(jsonObject33.getString("DEFECTFLAGNAME"));
								classifyInfo.setDefectFlagId(jsonObject33.getInt("DEFECTFLAGID"));
								listProductClassify.add(i1, classifyInfo);
							}
							Message m = new Message();
							m.what = 1;
							Bundle b = new Bundle();
							// 保存服务器数据
							b.putSerializable("productbuglist",(Serializable) productBugList);
							b.putSerializable("productclassifylist",(Serializable) listProductClassify);
							m.setData(b);
							handler.sendMessage(m);
							return;
						} else {
							Message m = new Message();
							m.what = 0;
							Bundle b = new Bundle();
							b.putInt("status", status31);
							b.putString("errorMsg", message31);
							m.setData(b);
							exceptionHandler.sendMessage(m);
						}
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
					m.what = 2; //网络连接异常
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
