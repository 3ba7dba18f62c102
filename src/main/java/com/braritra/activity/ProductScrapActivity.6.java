package com.braritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import com.braritra.model.DefectFines;
import com.braritra.model.DutyPerson;
import com.braritra.model.Goods;
import com.braritra.model.GroutingDaily;
import com.braritra.model.GroutingLine;
import com.braritra.model.GroutingUser;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.ScrapProductionLine;
import com.braritra.model.ScrapReason;
import com.braritra.model.WorkNo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductScrapActivity extends Activity {
	private Object obj = new Object();
	private ScrapProductionLine spl = null;
	private Goods goods = null;
	private String memo;
	private String selectedDate;
	private List<ScrapReason> scrapReasonList = null;
	private ScrapReason sr;
	private String scrapReason;
	private String settlementFlag;
	private int goodslevelId;
	int goodsLevelTypeId;
	int responProcedureId;
	int procedureId;
	private String scrapFines;
	private List<ResponsibilityProcedure> scrapProcedurelist = null;
	private GroutingUser groutingUser = null;
	private WebClient client = null;
	private List<DefectFines> auditList = null;
	private int auditStatus = -1;
	private List<DutyPerson> originalDutyPersonList = null;
	private int trademarkId;
	private List<WorkNo> worknolist = null;
	private GroutingDaily gd;
	private String productScrap_userCode;
	private String IsPublicBody;
	private List<DutyPerson> dutypersonList;
	private String IsRefire;
	private WorkNo wn;
	int mainResponProcedureId;
	private String barcode;
	private int productionDataId;
	private String repairFlag;
	private String mouldCode;
	private GroutingLine groutingLine;
	private String groutingMouldCode;
	private ResponsibilityProcedure completeProcedure;
	private int productId = 0;
	private String operationFlag;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String sessionkey;
	private String password;
	private String accountCode;

	// 后台校验条码并加载报损所需数据，结果发给 barcodeHandler / saveHandler
	private class BarcodeRunnable implements Runnable {
		Object obj = null;

		@Override
		public void run() {
			synchronized (obj) {
				try {
					String url;
					int responType = 0;
					WebClient client = new WebClient();
					try {
						// 请求是否在产
						JSONObject paramerter = new JSONObject();
						paramerter.put("accountCode", accountCode);
						paramerter.put("userCode", productScrap_userCode);
						paramerter.put("userPassword", password);
						paramerter.put("sessionKey", sessionkey);
						paramerter.put("barCode", barcode);
						String result = client.doPost(
								"http://"
										+ ServerAddress_ip
										+ ":"
										+ ServerAddress_duankou
										+ Constants.serverAction
										+ "/ScrapProductChack",
								paramerter.toString(), "application/json");
						JSONObject jo = new JSONObject(result);
						JSONObject jobj = (JSONObject) jo.opt("d");
						int status = jobj.optInt("Status");
						String message = jobj.optString("Message");
						String rest = jobj.optString("Result");

						if (status != 0) {
							Message m = new Message();
							m.what = 1;
							Bundle b = new Bundle();
							b.putInt("status", status);
							b.putString("message", message);
							m.setData(b);
							barcodeHandler.sendMessage(m);
							return;
						}
						// 确定是否是在产状态，是在产就返回Result为1,不是在产状态的话就返回Result == 2
						if (rest.equals("1")) {
							// 在产，继续后续校验
						} else if (rest.equals("2")) {
							Message m = new Message();
							m.what = 0;
							Bundle b = new Bundle();
							b.putString("message", "不是在产产品不能报损");
							m.setData(b);
							barcodeHandler.sendMessage(m);
							return;
						} else if (rest.equals("3")) {
							Message m = new Message();
							m.what = 0;
							Bundle b = new Bundle();
							b.putString("message", "当前工号没有此产品所在工序[" + message
									+ "]的操作权限，不能报损!");
							m.setData(b);
							barcodeHandler.sendMessage(m);
							return;
						} else if (rest.equals("4")) {
							Message m = new Message();
							m.what = 0;
							Bundle b = new Bundle();
							b.putString("message", message);
							m.setData(b);
							barcodeHandler.sendMessage(m);
							return;
						} else {
							return;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putString("message", "网络连接异常");
						m.setData(b);
						barcodeHandler.sendMessage(m);
						return;
					}
					try {
						// 获取在产产品和注浆数据信息
						client = new WebClient();
						JSONObject paramerter = new JSONObject();
						paramerter.put("accountCode", accountCode);
						paramerter.put("userCode", productScrap_userCode);
						paramerter.put("userPassword", password);
						paramerter.put("sessionKey", sessionkey);
						paramerter.put("barCode", barcode);
						String result = client.doPost("http://"	+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.serverAction+ "/GetInProductionAndProductionData", paramerter.toString(), "application/json");
						JSONObject jo = new JSONObject(result);
						JSONObject jobj = (JSONObject) jo.opt("d");
						int status = jobj.optInt("Status");
						String message = jobj.optString("Message");
						if (status == 0) {
							String rest = jobj.optString("Result");
							JSONObject jrest = new JSONObject(rest);
							if (jrest.length() == 0) {
								Message m = new Message();
								m.what = 0;
								Bundle b = new Bundle();
								b.putString("message", "此日期已存在注浆登记，请重新选择注浆日期");
								m.setData(b);
								barcodeHandler.sendMessage(m);
								return;
							} 
							
							JSONArray jarry1 = jrest.optJSONArray("Table1");
							JSONArray jarry2 = jrest.optJSONArray("Table2");
							if ((jarry1 != null && jarry1.length() == 0)
									&& (jarry2 != null && jarry2.length() == 0)) {
								// 两表都为空时，查询条码的注浆登记
								client = new WebClient();
								JSONObject paramerter20 = new JSONObject();
								paramerter20.put("accountCode", accountCode);
								paramerter20.put("userCode", productScrap_userCode);
								paramerter20.put("userPassword", password);
								paramerter20.put("sessionKey", sessionkey);
								paramerter20.put("barcode", barcode);
								String result20 = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.serverAction+ "/GetBarCodeInGroutingDailyDetail", paramerter20.toString(), "application/json");
								JSONObject jo20 = new JSONObject(result20);
								JSONObject jobj20 = jo20.optJSONObject("d");
								int status20 = jobj20.optInt("Status");
								String message20 = jobj20.optString("Message");
								if (status20 == 0) {
									Message m = new Message();
									m.what = 0;
									Bundle b = new Bundle();
									b.putString("message", "不是在产产品不能报损");
									m.setData(b);
									barcodeHandler.sendMessage(m);
									return;
								}
								Message m = new Message();
								m.what = 1;
								Bundle b = new Bundle();
								b.putInt("status", status20);
								b.putString("message", message20);
								m.setData(b);
								barcodeHandler.sendMessage(m);
								return;
							} else {
								if (jarry1 != null && jarry1.length() > 0) {
									JSONObject jo1 = (JSONObject) jarry1.optJSONObject(0);
									int procedureModelTypeId = (int) jo1 .optDouble("PROCEDUREMODELTYPEID");
									if (procedureModelTypeId == 1
											|| procedureModelTypeId == 2 || procedureModelTypeId == 3) {
										Message m = new Message();
										Bundle b = new Bundle();
										b.putString("message", "该产品处于无法报损的特殊工序中");
										m.setData(b);
										m.what = 0;
										barcodeHandler.sendMessage(m);
										return;
									}
									int endmode = jo1.optInt("ENDMODE");
									int reworkFlag = Integer.parseInt(jo1.optString("ISREWORKFLAG")+ "");
									if (endmode==2) {
										Message m = new Message();
										Bundle b = new Bundle();
										b.putString("message", "包装后不可以报损");
										m.setData(b);
										m.what = 0;
										barcodeHandler.sendMessage(m);
										return;
									}
									if (reworkFlag == 1) {
										Message m = new Message();
										Bundle b = new Bundle();
										b.putString("message", "该产品条码已经是返工状态，无法报损!");
										m.setData(b);
										m.what = 0;
										barcodeHandler.sendMessage(m);
										return;
									}
									spl = new ScrapProductionLine();
									int productionLineId = (int) jo1.optDouble("PRODUCTIONLINEID");
									spl.setProductLineId(productionLineId);
									String productionLineCode = jo1.optString("PRODUCTIONLINECODE");
									spl.setProductLineCode(productionLineCode);
									String productionLineName = jo1.optString("PRODUCTIONLINENAME");
									spl.setProductLineName(productionLineName);
									completeProcedure = new ResponsibilityProcedure();
									int completeProcedureId = (int) jo1.optDouble("PROCEDUREID");
									String completeProcedureCode = jo1
											.optString("PROCEDURECODE");
									String completeProcedureName = jo1
											.optString("PROCEDURENAME");
									completeProcedure
											.setDutyProcedureId(completeProcedureId);
									completeProcedure
											.setDutyProcedureCode(completeProcedureCode);
									completeProcedure
											.setDutyProcedureName(completeProcedureName);
									goods = new Goods();
									int goodsId = (int) jo1.optDouble("GOODSID");
									String goodsCode = jo1.optString("GOODSCODE");
									String goodsName = jo1.optString("GOODSNAME");
									goods.setGoodsId(goodsId);
									goods.setGoodsCode(goodsCode);
									goods.setGoodsName(goodsName);
									mouldCode = jo1.optString("MOULDCODE");
									groutingLine = new GroutingLine();
									int groutingLineId = (int) jo1.optDouble("GROUTINGLINEID");
									String groutingLineCode = jo1
											.optString("GROUTINGLINECODE");
									String groutingLineName = jo1
											.optString("GROUTINGLINENAME");
									int gMouldTypeId = (int) jo1.optDouble("GMOULDTYPEID");
									int groutingLineDetailId = (int) jo1
											.optDouble("GROUTINGLINEDETAILID");
									trademarkId = jo1.optInt("LOGOID");
									groutingLine.setgMouldTypeId(gMouldTypeId);
									groutingLine.setGroutingLineDetailId(groutingLineDetailId);
									groutingLine.setGroutingLineId(groutingLineId);
									groutingLine.setGroutingLineCode(groutingLineCode);
									groutingLine.setGroutingLineName(groutingLineName);
									groutingMouldCode = jo1.optString("GROUTINGMOULDCODE");
									groutingUser = new GroutingUser();
									int groutingUserId = (int) jo1.optDouble("GROUTINGUSERID");
									String groutingUserCode = jo1.optString("GROUTINGUSERCODE");
									int groutingNum = jo1.optInt("GROUTINGNUM");
									groutingUser.setGroutingNum(groutingNum);
									groutingUser.setGroutingUserId(groutingUserId);
									groutingUser.setGroutingUserCode(groutingUserCode);
									gd = new GroutingDaily();
									int groutingDailyId = (int) jo1.optDouble("GROUTINGDAILYID");
									int groutingDailyDetailId = (int) jo1.optDouble("GROUTINGDAILYDETAILID");
									String groutingDate = jo1.optString("GROUTINGDATE");
									gd.setGroutingDailyId(groutingDailyId);
									gd.setGroutingDailyDetailId(groutingDailyDetailId);
									gd.setGroutingDate(groutingDate);
									IsPublicBody = jo1.optString("ISPUBLICBODY");
									IsRefire = jo1.optString("ISREFIRE");
									repairFlag = jo1.optString("SPECIALREPAIRFLAG");
								}
								if (jarry2 != null && jarry2.length() > 0) {
									scrapProcedurelist = new ArrayList<ResponsibilityProcedure>();
									ResponsibilityProcedure responsibilityProcedure0 = new ResponsibilityProcedure();
									responsibilityProcedure0
											.setDutyProcedureId(0.0);
									responsibilityProcedure0
											.setDutyProcedureCode("0");
									responsibilityProcedure0
											.setDutyProcedureName("请选择责任工序");
									scrapProcedurelist
											.add(responsibilityProcedure0);
									for (int i = 0; i < jarry2.length(); i++) {
										JSONObject jobj2 = (JSONObject) jarry2
												.optJSONObject(i);
										int procedureId = (int) jobj2
												.optDouble("PROCEDUREID");
										String procedureCode = jobj2
												.optString("PROCEDURECODE");
										String procedureName = jobj2
												.optString("PROCEDURENAME");
										int productionDataId = (int) jobj2
												.optDouble("PRODUCTIONDATAID");
										ResponsibilityProcedure sp = new ResponsibilityProcedure();
										sp.setDutyProcedureId(procedureId);
										sp.setDutyProcedureCode(procedureCode);
										sp.setDutyProcedureName(procedureName);
										sp.setProductionDataId(productionDataId);
										scrapProcedurelist.add(sp);
									}

								}
								try {
									// 产品报损时是否已经存在数据登记
									client = new WebClient();
									JSONObject paramerter2 = new JSONObject();
									paramerter2.put("accountCode", accountCode);
									paramerter2.put("userCode", productScrap_userCode);
									paramerter2.put("userPassword", password);
									paramerter2.put("sessionKey", sessionkey);
									paramerter2.put("barCode", barcode);
									String result2 = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.serverAction+ "/GetScrapProductAuditStatus", paramerter2.toString(), "application/json");
									JSONObject jo2 = new JSONObject(result2);
									JSONObject jobj2 = (JSONObject) jo2.opt("d");
									int status2 = jobj2.optInt("Status");
									String message2 = jobj2.optString("Message");
									if (status2 == 0) {
										String rest2 = jobj2.optString("Result");
										productId = Integer.parseInt(rest2);
										if (productId > 0) {	
											try {
												client = new WebClient();
												JSONObject paramerter3 = new JSONObject();
												paramerter3.put("accountCode", accountCode);
												paramerter3.put("userCode", productScrap_userCode);
												paramerter3.put("userPassword",password);
												paramerter3.put("sessionKey", sessionkey);
												paramerter3.put("barCode", barcode);
												paramerter3.put("scrapProductID", productId);

												String result3 = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+ Constants.serverAction+ "/GetScrapProduct", paramerter3.toString(), "application/json");
												JSONObject jo3 = new JSONObject(result3);
												JSONObject json = (JSONObject) jo3.opt("d");
												int status3 = json.optInt("Status");
												String message3 = json.optString("Message");
												if (status3 == 0) {
													String rest3 = json.optString("Result");
													JSONArray jarry3 = new JSONArray(rest3);
													if (jarry3 != null && jarry3.length() > 0) {
														JSONObject jobj3 = jarry3.optJSONObject(0);
														int auditStatus = jobj3.optInt("AUDITSTATUS");
														ProductScrapActivity.this.auditStatus = auditStatus;
														if (auditStatus == 2) {
															operationFlag = "add";
														} else {
															operationFlag = "update";
															String scrapDate = jobj3.optString("SCRAPDATE");
															selectedDate = scrapDate;
															String remarks = jobj3.optString("REMARKS");
															memo = remarks;
															String rreason = jobj3.optString("RREASON");
															scrapReason = rreason;
															String settlementFlag1 = jobj3.optString("SETTLEMENTFLAG");
															settlementFlag = settlementFlag1;
															responType = Integer.parseInt((String) jobj3.optString("RESPONTYPE"));
															int goodslevelId1 = jobj3.optInt("GOODSLEVELID");
															goodslevelId = goodslevelId1;
															int goodsLevelTypeId = jobj3.optInt("GOODSLEVELTYPEID");
															ProductScrapActivity.this.goodsLevelTypeId = goodsLevelTypeId;
															String scrapFines = String.valueOf(jobj3.optDouble("SCRAPFINE"));
															ProductScrapActivity.this.scrapFines = scrapFines;
															int procedureId = jobj3.optInt("PROCEDUREID");
															ProductScrapActivity.this.procedureId = procedureId;
															int responProcedureId = jobj3.optInt("RESPONPROCEDUREID");
															ProductScrapActivity.this.responProcedureId = responProcedureId;
															if (responType == 3) {
																try {
																	// 获取报损记录的责任工序
																	client = new WebClient();
																	JSONObject paramerter10 = new JSONObject();
																	paramerter10.put("accountCode",
																			accountCode);
																	paramerter10.put("userCode",
																			productScrap_userCode);
																	paramerter10.put("userPassword",
																			password);
																	paramerter10.put("sessionKey",
																			sessionkey);
																	paramerter10.put("scrapProductID",
																			productId);
																	String result10 = client
																			.doPost(
																					"http://"
																							+ ServerAddress_ip
																							+ ":"
																							+ ServerAddress_duankou
																							+ Constants.serverAction
																							+ "/GetResponProcedureBySPId",
																					paramerter10
																							.toString(),
																					"application/json");
																	JSONObject jo10 = new JSONObject(
																			result10);
																	JSONObject jobj10 = (JSONObject) jo10
																			.opt("d");
																	int status10 = jobj10
																			.optInt("Status");
																	String message10 = jobj10
																			.optString("Message");
																	if (status10 == 0) {
																		String rest10 = jobj10
																				.optString("Result");
																		JSONArray jarry10 = new JSONArray(
																				rest10);
																		JSONObject jobj21 = (JSONObject) jarry10
																				.opt(0);
																		int mainResponProcedureId1 = (int) jobj21
																				.optDouble("RESPONPROCEDUREID");
																		mainResponProcedureId = mainResponProcedureId1;

																	} else {
																		Message m = new Message();
																		m.what = 1;
																		Bundle b = new Bundle();
																		b.putInt("status", status10);
																		b.putString("message", message10);
																		m.setData(b);
																		barcodeHandler
																				.sendMessage(m);
																		return;
																	}
																} catch (Exception e) {
																	e.printStackTrace();
																	Message m = new Message();
																	m.what = 0;
																	Bundle b = new Bundle();
																	b.putString("message",
																			"网络连接异常");
																	m.setData(b);
																	barcodeHandler.sendMessage(m);
																	return;
																}
															}

															if (responType > 1) {
																try {
																	// 获取报损记录的责任人
																	client = new WebClient();
																	JSONObject pa5 = new JSONObject();
																	pa5.put("accountCode",
																			accountCode);
																	pa5.put("userCode",
																			productScrap_userCode);
																	pa5.put("userPassword",
																			password);
																	pa5.put("sessionKey",
																			sessionkey);
																	pa5.put("scrapProductID",
																			productId);
																	String result5 = client
																			.doPost(
																					"http://"
																							+ ServerAddress_ip
																							+ ":"
																							+ ServerAddress_duankou
																							+ Constants.serverAction
																							+ "/GetScrapResponsibleBySPId",
																					pa5.toString(),
																					"application/json");
																	JSONObject jo5 = new JSONObject(
																			result5);
																	JSONObject jobj5 = (JSONObject) jo5
																			.opt("d");
																	int status5 = jobj5
																			.optInt("Status");
																	String message5 = jobj5
																			.optString("Message");
																	if (status5 == 0) {
																		originalDutyPersonList = new ArrayList<DutyPerson>();
																		String rest5 = jobj5
																				.optString("Result");
																		JSONArray jarry5 = new JSONArray(
																				rest5);
																		if (jarry5 != null
																				&& jarry5
																						.length() > 0) {
																			for (int i = 0; i < jarry5
																					.length(); i++) {
																				JSONObject jobj6 = (JSONObject) jarry5
																						.opt(i);
																				String barcodef = jobj6
																						.optString("BARCODE");
																				int staffId = (int) jobj6
																						.optDouble("STAFFID");
																				int userId = (int) jobj6
																						.optDouble("USERID");
																				String userCode = jobj6
																						.optString("USERCODE");
																				int staffstatus = (int) jobj6
																						.optDouble("STAFFSTATUS");
																				int responsibleProcedureid = (int) jobj6
																						.optDouble("RESPONPROCEDUREID");
																				int responsibleId = (int) jobj6
																						.optDouble("RESPONSIBLEID");
																				String responseTypef = jobj6
																						.optString("RESPONTYPE");
																				int ujobsId = (int) jobj6
																						.optDouble("UJOBSID");
																				int sJobsId = (int) jobj6
																						.optDouble("SJOBSID");
																				int scrapProductId = (int) jobj6
																						.optDouble("SCRAPPRODUCTID");
																				String userName = jobj6
																						.optString("USERNAME");
																				DutyPerson dp1 = new DutyPerson();
																				dp1.setCheckStatus(true);
																				dp1.setBarCode(barcodef);
																				dp1.setResponsibilityProcedureId(responsibleProcedureid);
																				dp1.setResponsibleId(responsibleId);
																				dp1.setResponseType(Integer.parseInt(responseTypef));
																				dp1.setScrapProductID(scrapProductId);
																				dp1.setsJobsId(sJobsId);
																				dp1.setStaffId(staffId);
																				dp1.setStaffStatus(staffstatus);
																				dp1.setuJobsId(ujobsId);
																				dp1.setsJobsId(sJobsId);
																				dp1.setUserId(userId);
																				dp1.setUserCode(userCode);
																				dp1.setUserName(userName);
																				originalDutyPersonList
																						.add(dp1);
																			}
																			DutyPerson dutyperson = originalDutyPersonList
																					.get(0);
																			wn = new WorkNo();
																			wn.setUserId(dutyperson
																					.getUserId());
																			wn.setUserCode(dutyperson
																					.getUserCode());
																			wn.setUserName(dutyperson
																					.getUserName());

																			// 通过责任工序ID找到责任工序
																			if (responProcedureId != 0) {
																				ResponsibilityProcedure pres = CommonUtil
																						.getResponsibilityProcedureById(
																								responProcedureId,
																								scrapProcedurelist);
																				{
																					// 通过责任工序ID找到责任工号
																					JSONObject paramerter18 = new JSONObject();
																					url = "/GetScrapProductUserCodeByProductionDataID";
																					paramerter18
																							.put("accountCode",
																									accountCode);
																					paramerter18
																							.put("userCode",
																									productScrap_userCode);
																					paramerter18
																							.put("userPassword",
																									password);
																					paramerter18
																							.put("sessionKey",
																									sessionkey);
																					paramerter18
																							.put("ProductionDataID",
																									pres.getProductionDataId());
																					try {
																						client = new WebClient();
																						String result18 = client
																								.doPost(
																										"http://"
																												+ ServerAddress_ip
																												+ ":"
																												+ ServerAddress_duankou
																												+ Constants.serverAction
																												+ url,
																										paramerter18
																												.toString(),
																										"application/json");
																						JSONObject jo18 = new JSONObject(
																								result18);
																						JSONObject jobj18 = (JSONObject) jo18
																								.opt("d");
																						int status18 = jobj18
																								.optInt("Status");
																						String message18 = jobj18
																								.optString("Message");
																						if (status18 != 0) {
																							Message m = new Message();
																							m.what = 4;
																							Bundle b = new Bundle();
																							b.putInt(
																									"status",
																									status18);
																							b.putString(
																									"message",
																									message18);
																							m.setData(b);
																							barcodeHandler
																									.sendMessage(m);
																							return;
																						} else {

																							String rest18 = jobj18
																									.optString("Result");
																							worknolist = null;
																							worknolist = new ArrayList<WorkNo>();
																							JSONArray jarry18 = new JSONArray(
																									rest18);
																							for (int i = 0; i < jarry18
																									.length(); i++) {
																								JSONObject jobj16 = (JSONObject) jarry18
																										.opt(i);
																								WorkNo w = new WorkNo();
																								double userId = jobj16
																										.optDouble("USERID");
																								w.setUserId(userId);
																								String userCode = jobj16
																										.optString("USERCODE");
																								w.setUserCode(userCode);
																								String userName = jobj16
																										.optString("USERNAME");
																								w.setUserName(userName);
																								worknolist
																										.add(w);
																							}
																							if (worknolist
																									.size() > 0) {
																								WorkNo w = worknolist
																										.get(0);
																								// 找到工号对应的员工信息
																								try {
																									client = new WebClient();
																									JSONObject paramerter19 = new JSONObject();
																									paramerter19
																											.put("accountCode",
																													accountCode);
																									paramerter19
																											.put("userCode",
																													productScrap_userCode);
																									paramerter19
																											.put("userPassword",
																													password);
																									paramerter19
																											.put("sessionKey",
																													sessionkey);
																									paramerter19
																											.put("userId",
																													w.getUserId());
																									String result19 = client
																											.doPost(
																													"http://"
																															+ ServerAddress_ip
																															+ ":"
																															+ ServerAddress_duankou
																															+ Constants.serverAction
																															+ "/SearchHrStaffInfo",
																													paramerter19
																															.toString(),
																													"application/json");
																									JSONObject jo19 = new JSONObject(
																											result19);
																									JSONObject jobj19 = (JSONObject) jo19
																											.opt("d");
																									int status19 = jobj19
																											.optInt("Status");
																									String message19 = jobj19
																											.optString("Message");
																									if (status19 == 0) {
																										dutypersonList = new ArrayList<DutyPerson>();
																										String rest19 = jobj19
																												.optString("Result");
																										JSONArray jarry19 = new JSONArray(
																												rest19);
																										for (int i = 0; i < jarry19
																												.length(); i++) {
																											JSONObject jobj110 = (JSONObject) jarry19
																													.opt(i);
																											DutyPerson dp2 = new DutyPerson();
																											int staffId = (int) jobj110
																													.optDouble("STAFFID");
																											dp2.setStaffId(staffId);
																											String staffName = jobj110
																													.optString("STAFFNAME");
																											dp2.setStaffName(staffName);
																											String staffCode = jobj110
																													.optString("STAFFCODE");
																											dp2.setStaffCode(staffCode);
																											int uJobsId = (int) jobj110
																													.optDouble("UJOBSID");
																											dp2.setuJobsId(uJobsId);
																											String uJobsName = jobj110
																													.optString("UJOBSNAME");
																											dp2.setuJobsName(uJobsName);
																											int staffStatus = (int) jobj110
																													.optDouble("STAFFSTATUS");
																											dp2.setStaffStatus(staffStatus);
																											int jobsId = (int) jobj110
																													.optDouble("JOBS");
																											dp2.setsJobsId(jobsId);
																											String jobsName = jobj110
																													.optString("JOBSNAME");
																											dp2.setJobsName(jobsName);
																											dp2.setCheckStatus(false);
																											dutypersonList
																													.add(dp2);
																										}
																										if (originalDutyPersonList != null
																												&& originalDutyPersonList
																														.size() > 0) {
																											dutypersonList = CommonUtil
																													.CompareDutyPersonList(
																															originalDutyPersonList,
																															dutypersonList);
																										}

																									} else {
																										Message m = new Message();
																										m.what = 4;
																										Bundle b = new Bundle();
																										b.putInt(
																												"status",
																												status19);
																										b.putString(
																												"message",
																												message19);
																										m.setData(b);
																										barcodeHandler
																												.sendMessage(m);
																										return;
																									}
																								} catch (Exception e) {
																									e.printStackTrace();
																									Message m = new Message();
																									m.what = 0;
																									Bundle b = new Bundle();
																									b.putString(
																											"message",
																											"网络连接异常");
																									m.setData(b);
																									barcodeHandler
																											.sendMessage(m);
																									return;
																								}
																							}

																						}
																					} catch (Exception e) {
																						e.printStackTrace();
																						Message m = new Message();
																						m.what = 0;
																						Bundle b = new Bundle();
																						b.putString(
																								"message",
																								"网络连接异常");
																						m.setData(b);
																						barcodeHandler
																								.sendMessage(m);
																						return;
																					}
																				}
																			} else {
																				{
																					// 通过工号找到员工
																					JSONObject paramerter17 = new JSONObject();
																					url = "/GetUserCode";
																					paramerter17
																							.put("accountCode",
																									accountCode);
																					paramerter17
																							.put("userCode",
																									productScrap_userCode);
																					paramerter17
																							.put("userPassword",
																									password);
																					paramerter17
																							.put("sessionKey",
																									sessionkey);
																					paramerter17
																							.put("usercode",
																									wn.getUserCode());
																					try {
																						client = new WebClient();
																						String result17 = client
																								.doPost(
																										"http://"
																												+ ServerAddress_ip
																												+ ":"
																												+ ServerAddress_duankou
																												+ Constants.serverAction
																												+ url,
																										paramerter17
																												.toString(),
																										"application/json");
																						JSONObject jo17 = new JSONObject(
																								result17);
																						JSONObject jobj17 = jo17
																								.optJSONObject("d");
																						int status17 = jobj17
																								.optInt("Status");
																						String message17 = jobj17
																								.optString("Message");
																						if (status17 != 0) {
																							Message m = new Message();
																							m.what = 1;
																							Bundle b = new Bundle();
																							b.putInt(
																									"status",
																									status17);
																							b.putString(
																									"message",
																									message17);
																							m.setData(b);
																							barcodeHandler
																									.sendMessage(m);
																							return;
																						} else {
																							String rest17 = jobj17
																									.optString("Result");
																							JSONObject jobj18 = new JSONObject(
																									rest17);
																							JSONArray TUser = jobj18
																									.optJSONArray("TUser");
																							if (TUser != null
																									&& TUser.length() > 0) {
																								JSONObject u = TUser
																										.optJSONObject(0);
																								double userId = u
																										.optDouble("USERID");
																								String userCode = u
																										.optString("USERCODE");
																								String userName = u
																										.optString("USERNAME");
																								WorkNo w = new WorkNo();
																								w.setUserId(userId);
																								w.setUserCode(userCode);
																								w.setUserName(userName);
																								// 找到工号对应的员工信息
																								try {
																									client = new WebClient();
																									JSONObject paramerter1 = new JSONObject();
																									paramerter1
																											.put("accountCode",
																													accountCode);
																									paramerter1
																											.put("userCode",
																													productScrap_userCode);
																									paramerter1
																											.put("userPassword",
																													password);
																									paramerter1
																											.put("sessionKey",
																													sessionkey);
																									paramerter1
																											.put("userId",
																													w.getUserId());
																									String result1 = client
																											.doPost(
																													"http://"
																															+ ServerAddress_ip
																															+ ":"
																															+ ServerAddress_duankou
																															+ Constants.serverAction
																															+ "/SearchHrStaffInfo",
																													paramerter1
																															.toString(),
																													"application/json");
																									JSONObject jo1 = new JSONObject(
																											result1);
																									JSONObject jobj1 = (JSONObject) jo1
																											.opt("d");
																									int status1 = jobj1
																											.optInt("Status");
																									String message1 = jobj1
																											.optString("Message");
																									if (status1 == 0) {
																										dutypersonList = new ArrayList<DutyPerson>();
																										String rest1 = jobj1
																												.optString("Result");
																										JSONArray jarry11 = new JSONArray(
																												rest1);
																										for (int i = 0; i < jarry11
																												.length(); i++) {
																											JSONObject jobj11 = (JSONObject) jarry11
																													.opt(i);
																											DutyPerson dp = new DutyPerson();
																											int staffId = (int) jobj11
																													.optDouble("STAFFID");
																											dp.setStaffId(staffId);
																											String staffName = jobj11
																													.optString("STAFFNAME");
																											dp.setStaffName(staffName);
																											String staffCode = jobj11
																													.optString("STAFFCODE");
																											dp.setStaffCode(staffCode);
																											int uJobsId = (int) jobj11
																													.optDouble("UJOBSID");
																											dp.setuJobsId(uJobsId);
																											String uJobsName = jobj11
																													.optString("UJOBSNAME");
																											dp.setuJobsName(uJobsName);
																											int staffStatus = (int) jobj11
																													.optDouble("STAFFSTATUS");
																											dp.setStaffStatus(staffStatus);
																											int jobsId = (int) jobj11
																													.optDouble("JOBS");
																											dp.setsJobsId(jobsId);
																											String jobsName = jobj11
																													.optString("JOBSNAME");
																											dp.setJobsName(jobsName);
																											dp.setCheckStatus(false);
																											dutypersonList
																													.add(dp);
																										}
																										if (originalDutyPersonList != null
																												&& originalDutyPersonList
																														.size() > 0) {
																											dutypersonList = CommonUtil
																													.CompareDutyPersonList(
																															originalDutyPersonList,
																															dutypersonList);
																										}

																									} else {
																										Message m = new Message();
																										m.what = 6;
																										Bundle b = new Bundle();
																										b.putInt(
																												"status",
																												status1);
																										b.putString(
																												"message",
																												message1);
																										m.setData(b);
																										barcodeHandler
																												.sendMessage(m);
																										return;
																									}
																								} catch (Exception e) {
																									e.printStackTrace();
																									Message m = new Message();
																									m.what = 0;
																									Bundle b = new Bundle();
																									b.putString(
																											"message",
																											"网络连接异常");
																									m.setData(b);
																									barcodeHandler
																											.sendMessage(m);
																									return;
																								}
																							} else {
																								Message m = new Message();
																								m.what = 7;
																								Bundle b = new Bundle();
																								b.putString(
																										"message",
																										"此工号不存在");
																								m.setData(b);
																								barcodeHandler
																										.sendMessage(m);
																								return;
																							}
																						}
																					} catch (Exception e) {
																						e.printStackTrace();
																						Message m = new Message();
																						m.what = 0;
																						Bundle b = new Bundle();
																						b.putString(
																								"message",
																								"网络连接异常");
																						m.setData(b);
																						barcodeHandler
																								.sendMessage(m);
																						return;
																					}
																				}

																			}

																		}

																	} else {
																		Message m = new Message();
																		m.what = 1;
																		Bundle b = new Bundle();
																		b.putInt("status", status5);
																		b.putString("message", message5);
																		m.setData(b);
																		barcodeHandler
																				.sendMessage(m);
																		return;
																	}
																} catch (Exception e) {
																	e.printStackTrace();
																	Message m = new Message();
																	m.what = 0;
																	Bundle b = new Bundle();
																	b.putString("message", "网络连接异常");
																	m.setData(b);
																	barcodeHandler.sendMessage(m);
																	return;
																}
															}

														}
													} else {
														Message m = new Message();
														m.what = 0;
														Bundle b = new Bundle();
														b.putString("message",	"该产品编辑数据信息不存在");
														m.setData(b);
														barcodeHandler
																.sendMessage(m);
														return;
													}
												} else {
													Message m = new Message();
													m.what = 1;
													Bundle b = new Bundle();
													b.putInt("status", status3);
													b.putString("message", message3);
													m.setData(b);
													barcodeHandler.sendMessage(m);
													return;
												}
											} catch (Exception e) {
												e.printStackTrace();
												Message m = new Message();
												m.what = 0;
												Bundle b = new Bundle();
												b.putString("message", "网络连接异常");
												m.setData(b);
												barcodeHandler.sendMessage(m);
												return;
											}
										}
										else {
											operationFlag = "add";
										}
										try {
											// 获取损坏原因
											client = new WebClient();
											JSONObject paramerter8 = new JSONObject();
											paramerter8.put("accountCode",
													accountCode);
											paramerter8.put("userCode",
													productScrap_userCode);
											paramerter8.put("userPassword",
													password);
											paramerter8.put("sessionKey",
													sessionkey);
											paramerter8.put("Pvalue", 0);
											paramerter8.put("dictionaryType",
													"TPC008");
											String result8 = client
													.doPost(
															"http://"
																	+ ServerAddress_ip
																	+ ":"
																	+ ServerAddress_duankou
																	+ Constants.serverAction
																	+ "/GetDictionaryData",
															paramerter8
																	.toString(),
															"application/json");
											JSONObject jo8 = new JSONObject(
													result8);
											JSONObject jobj8 = (JSONObject) jo8
													.opt("d");
											int status8 = jobj8
													.optInt("Status");
											String message8 = jobj8
													.optString("Message");
											String rest8 = jobj8
													.optString("Result");
											scrapReasonList = new ArrayList<ScrapReason>();
											if (status8 == 0) {

												JSONArray jarry8 = new JSONArray(
														rest8);
												ScrapReason df1 = new ScrapReason();
												df1.setDictionaryId(0);
												df1.setDictionaryValue("请选择损坏原因");
												scrapReasonList.add(df1);
												if (jarry8 != null
														&& jarry8.length() > 0) {
													for (int i = 0; i < jarry8
															.length(); i++) {
														JSONObject jobj81 = (JSONObject) jarry8
																.opt(i);
														int dictionaryId = (int) jobj81
																.optDouble("DICTIONARYID");
														String dictionaryValue = jobj81
																.optString("DICTIONARYVALUE");
														ScrapReason sr = new ScrapReason();
														sr.setDictionaryId(dictionaryId);
														sr.setDictionaryValue(dictionaryValue);
														scrapReasonList.add(sr);
													}
												} else {
													Message m = new Message();
													m.what = 0;
													Bundle b = new Bundle();
													b.putString("message",
															"损坯原因不存在");
													m.setData(b);
													barcodeHandler
															.sendMessage(m);
													return;
												}
											} else {
												Message m = new Message();
												m.what = 1;
												Bundle b = new Bundle();
												b.putInt("status", status8);
												b.putString("message",
														message8);
												m.setData(b);
												barcodeHandler.sendMessage(m);
												return;
											}
										} catch (Exception e) {
											e.printStackTrace();
											Message m = new Message();
											m.what = 0;
											Bundle b = new Bundle();
											b.putString("message",
													"网络连接异常");
											m.setData(b);
											barcodeHandler.sendMessage(m);
											return;
										}
										try {
											// 其他功能权限
											client = new WebClient();
											JSONObject paramerter9 = new JSONObject();
											paramerter9.put("accountCode",
													accountCode);
											paramerter9.put("userCode",
													productScrap_userCode);
											paramerter9.put("userPassword",
													password);
											paramerter9.put("sessionKey",
													sessionkey);
											String result9 = client.doPost(
													"http://" + ServerAddress_ip
															+ ":"
															+ ServerAddress_duankou
															+ Constants.serverAction
															+ "/GetScrapProductFuntion",
													paramerter9.toString(),
													"application/json");
											JSONObject jo9 = new JSONObject(
													result9);
											JSONObject jobj9 = (JSONObject) jo9
													.opt("d");
											int status9 = jobj9
													.optInt("Status");
											String message9 = jobj9
													.optString("Message");
											if (status9 == 0) {
												String rest9 = jobj9
														.optString("Result");
												int funtionValue = Integer
														.parseInt(rest9);
												if (funtionValue > 0) {
													auditList = new ArrayList<DefectFines>();
													DefectFines df1 = new DefectFines();
													df1.setDefectFinesId(-1);
													df1.setDefectFinesName("请选择审核状态");
													auditList.add(df1);
													DefectFines df2 = new DefectFines();
													df2.setDefectFinesId(0);
													df2.setDefectFinesName("待审核");
													auditList.add(df2);
													DefectFines df3 = new DefectFines();
													df3.setDefectFinesId(1);
													df3.setDefectFinesName("审核通过");
													auditList.add(df3);
													DefectFines df4 = new DefectFines();
													df4.setDefectFinesId(2);
													df4.setDefectFinesName("审核驳回");
													auditList.add(df4);
												} else {
													if (funtionValue == 0) {
														auditList = new ArrayList<DefectFines>();
														DefectFines df1 = new DefectFines();
														df1.setDefectFinesId(-1);
														df1.setDefectFinesName("请选择审核状态");
														auditList.add(df1);
														DefectFines df2 = new DefectFines();
														df2.setDefectFinesId(0);
														df2.setDefectFinesName("待审核");
														auditList.add(df2);
													}
												}
											} else {
												Message m = new Message();
												m.what = 1;
												Bundle b = new Bundle();
												b.putInt("status", status9);
												b.putString("message",
														message9);
												m.setData(b);
												barcodeHandler.sendMessage(m);
												return;
											}
										} catch (Exception e) {
											e.printStackTrace();
											Message m = new Message();
											m.what = 0;
											Bundle b = new Bundle();
											b.putString("message", "网络连接异常");
											m.setData(b);
											barcodeHandler.sendMessage(m);
											return;
										}
										Message m = new Message();
										m.what = 1;
										Bundle b = new Bundle();
										b.putString("barcode", barcode);
										b.putInt("ResponType", responType);
										m.setData(b);
										saveHandler.sendMessage(m);
										return;

									} else {
										Message m = new Message();
										m.what = 1;
										Bundle b = new Bundle();
										b.putInt("status", status2);
										b.putString("message", message2);
										m.setData(b);
										barcodeHandler.sendMessage(m);
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
									Message m = new Message();
									m.what = 0;
									Bundle b = new Bundle();
									b.putString("message", "网络连接异常");
									m.setData(b);
									barcodeHandler.sendMessage(m);
									return;
								}
							}
						} else {
							Message m = new Message();
							m.what = 1;
							Bundle b = new Bundle();
							b.putInt("status", status);
							b.putString("message", message);
							m.setData(b);
							barcodeHandler.sendMessage(m);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putString("message", "网络连接异常");
						m.setData(b);
						barcodeHandler.sendMessage(m);
						return;
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					barcodeHandler.sendMessage(m);
					return;
				}
			}
		}
	}

}
