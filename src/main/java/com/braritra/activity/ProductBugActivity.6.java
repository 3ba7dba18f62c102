package com.braritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.braritra.model.DefectFines;
import com.braritra.model.DutyPerson;
import com.braritra.model.ProcedureJobs;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.WorkNo;
import com.braritra.model.WorkType;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductBugActivity extends Activity {

	private WebClient client;
	private List<DutyPerson> dutyPersonList; // 责任人列表
	private List<ProcedureJobs> procedureJobsList; // 工序对应的工种列表
	private List<WorkType> worktypeList; // 工种列表
	private List<WorkNo> worknolist; // 工号列表
	private List<DefectFines> defectFinesList; // 缺陷扣罚列表
	private List<ResponsibilityProcedure> dutyprocedurelist = null; // 工序列表
	private String productBug_userCode, accountCode, sessionkey, password; // 当前登陆人信息
	private WorkNo w1; // 保存选择的工号
	private WorkType w2; // 保存选择的工种
	private ResponsibilityProcedure w; // 保存选择的工序
	private ResponsibilityProcedure procedure;// 缺陷的责任工序
	private double productionDataId;// 工号对应的productionDataId
	private int defectId;// 缺陷id
	private int userId, jobsId, position;

	private boolean dutyPersonValid, worknovalid, worktypevalid, defectFinesValid,
			procedurevalid;// 判断相应的责任人,工号,工种,缺陷扣罚,工序列表 是否有效
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String barcode;
	private ProductDefectInfo defectInfo;


    Handler updateHandler;

    // 查询缺陷及责任人信息
	private class UpdateCheckCollectRunnable implements Runnable {
		public void run() {
            try {
				client = null;
				client = new WebClient();
				JSONObject js2 = new JSONObject();
				js2.put("accountCode", accountCode);
				js2.put("userCode", productBug_userCode);
				js2.put("userPassword", password);
				js2.put("sessionKey", sessionkey);
				js2.put("barcode", barcode);
				js2.put("defectid", defectId);
				String result2 = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_duankou
						+ Constants.serverAction
						+ "/GetDutyProcedureByBarCode", js2.toString(),
						"application/json");

				JSONObject j3 = new JSONObject(result2);
				JSONObject jo3 = (JSONObject) j3.opt("d");

				int status3 = jo3.optInt("Status");
				String message3 = jo3.optString("Message");

				// 如果有更新返回
				if (status3 == 0) {
					String result3 = jo3.optString("Result");
					JSONObject jo1 = new JSONObject(result3);
					// 保存责任工序
					JSONArray procedureArray = jo1.optJSONArray("TProcedure");
					dutyprocedurelist = null;
					dutyprocedurelist = new ArrayList<ResponsibilityProcedure>();
					ResponsibilityProcedure r = new ResponsibilityProcedure();
					r.setDutyProcedureId(0);
					r.setDutyProcedureCode("");
					r.setDutyProcedureName("请选择责任工序");
					r.setModelType(-99);
					r.setProductionDataId(0);
					dutyprocedurelist.add(r);
					if (procedureArray != null && procedureArray.length() > 0) {

						for (int i = 0; i < procedureArray.length(); i++) {
							JSONObject jobj = (JSONObject) procedureArray
									.opt(i);
							ResponsibilityProcedure rp = new ResponsibilityProcedure();

							double dutyprocedureId = jobj
									.optDouble("DUTYPROCEDUREID");
							rp.setDutyProcedureId(dutyprocedureId);

							String dutyProcedureCode = jobj
									.optString("DUTYPROCEDURECODE");
							rp.setDutyProcedureCode(dutyProcedureCode);

							String dutyProcedureName = jobj
									.optString("DUTYPROCEDURENAME");
							rp.setDutyProcedureName(dutyProcedureName);

							int modelType = (int) jobj.optDouble("MODELTYPE");
							rp.setModelType(modelType);

							int procdureProductionDataId = (int) jobj
									.optDouble("PRODUCTIONDATAID");
							rp.setProductionDataId(procdureProductionDataId);
							dutyprocedurelist.add(rp);
						}
						procedurevalid = true;
					} else {
						procedurevalid = false;
						Message m = new Message();
						m.what = 3;
						Bundle b = new Bundle();
						b.putString("message", "此缺陷无对应工序,请直接输入责任工号");
						m.setData(b);
						updateHandler.sendMessage(m);
					}
					// 保存缺陷扣罚信息
					JSONArray finesArray = jo1.optJSONArray("TDataDictionary");
					if (finesArray != null && finesArray.length() > 0) {
						defectFinesList = null;
						defectFinesList = new ArrayList<DefectFines>();
						DefectFines df1 = new DefectFines();
						df1.setDefectFinesId(0);
						df1.setDefectFinesName("请选择缺陷扣罚");
						defectFinesList.add(df1);
						for (int i = 0; i < finesArray.length(); i++) {
							JSONObject j5 = finesArray.optJSONObject(i);
							double dictionaryId = j5.optDouble("DICTIONARYID");
							String dictionaryValue = j5
									.optString("DICTIONARYVALUE");
							DefectFines df = new DefectFines();
							df.setDefectFinesId((int) dictionaryId);
							df.setDefectFinesName(dictionaryValue);
							defectFinesList.add(df);
						}
						defectFinesValid = true;
					}
					// 保存工序对应工种信息
					JSONArray procedureJobsArray = jo1
							.optJSONArray("TP_PC_DefectProcedureJobs");
					if (procedureJobsArray != null && procedureJobsArray.length() > 0) {
						procedureJobsList = new ArrayList<ProcedureJobs>();
						for (int i = 0; i < procedureJobsArray.length(); i++) {
							JSONObject jo2 = procedureJobsArray.optJSONObject(i);
							int procedureId = (int)jo2.optDouble("PROCEDUREID");
							int jobsId = (int)jo2.optDouble("JOBSID");
							ProcedureJobs pj = new ProcedureJobs();
							pj.setJobsId(jobsId);
							pj.setProcedureId(procedureId);
							procedureJobsList.add(pj);
						}
					}
					
					// 根据ResponsibilityProcedureID 查询工号数据集合

					procedure = defectInfo.getResponsibilityProcedure();
					int responsiblieProcedureId = (int) procedure
							.getDutyProcedureId();
					if (responsiblieProcedureId == 0) {
						// 如果此缺陷没有责任工序
						w1 = defectInfo.getWorkno();
						{
							client = null;
							client = new WebClient();
							JSONObject js4 = new JSONObject();
							js4.put("accountCode", accountCode);
							js4.put("userCode", productBug_userCode);
							js4.put("userPassword", password);
							js4.put("sessionKey", sessionkey);
							js4.put("usercode", w1.getUserCode());
							String result4 = client.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.serverAction
									+ "/SearchUserData", js4.toString(),
									"application/json");
							worknolist = null;
							worknolist = new ArrayList<WorkNo>();
							JSONObject jobj = new JSONObject(result4);
							JSONObject ob = (JSONObject) jobj.opt("d");
							int status5 = ob.optInt("Status");
							String message5 = ob.optString("Message");
							if (status5 == 0) {
								String result5 = ob.optString("Result");
								JSONArray jarray5 = new JSONArray(result5);
								if (jarray5 != null && jarray5.length() > 0) {
									for (int i = 0; i < jarray5.length(); i++) {
										JSONObject j5 = (JSONObject) jarray5
												.opt(i);
										double userId = (int) j5
												.optDouble("USERID");
										String userCode = j5
												.optString("USERCODE");
										String userName = j5
												.optString("USERNAME");
										WorkNo workNo = new WorkNo();
										workNo.setUserId(userId);
										workNo.setUserCode(userCode);
										workNo.setUserName(userName);
										worknolist.add(workNo);
									}
									// 如果工号合法
									worknovalid = true;
								} else {
									// 工号不存在
									worknovalid = false;
									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message", "此工号不存在");
									m.setData(b);
									updateHandler.sendMessage(m);
									return;
								}

							} else {
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status", status5);
								b.putString("message", message5);
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							}

						}
						// 3.根据工号信息查询工种信息

						{
							client = null;
							client = new WebClient();
							JSONObject js6 = new JSONObject();
							js6.put("accountCode", accountCode);
							js6.put("userCode", productBug_userCode);
							js6.put("userPassword", password);
							js6.put("sessionKey", sessionkey);
							js6.put("UserID", (int) w1.getUserId());
							String result6 = client.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.serverAction
									+ "/GetAllJobsByUserID", js6.toString(),
									"application/json");
							if (worktypeList != null && worktypeList.size() > 0) {
								worktypeList.clear();
							}

							WorkType wt1 = new WorkType();
							wt1.setUserId(-1);
							wt1.setJobsID(-1);
							wt1.setJobsCode("-1");
							wt1.setJobsName("请选择工种");
							worktypeList.add(wt1);

							JSONObject jo6 = new JSONObject(result6);
							JSONObject jobj6 = (JSONObject) jo6.opt("d");
							int status6 = jobj6.optInt("Status");
							String message6 = jobj6.optString("Message");
							if (status6 == 0) {
								String result7 = jobj6.optString("Result");
								JSONArray jarray7 = new JSONArray(result7);
								if (jarray7 != null && jarray7.length() > 0) {
									for (int i = 0; i < jarray7.length(); i++) {
										JSONObject obj = (JSONObject) jarray7
												.opt(i);
										WorkType wt = new WorkType();

										double userId = obj.optDouble("USERID");
										wt.setUserId((int) userId);

										double worktypeId = obj
												.optDouble("JOBS");
										wt.setJobsID((int) worktypeId);

										String jobsName = obj
												.optString("JOBSNAME");
										wt.setJobsName(jobsName);

										String jobsCode = obj
												.optString("JOBSCODE");
										wt.setJobsCode(jobsCode);
										worktypeList.add(wt);
									}
									// 如果工种合法
									worktypevalid = true;
								} else {
									// 工种不存在
									worktypevalid = false;
									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message", "此工种不存在");
									m.setData(b);
									updateHandler.sendMessage(m);
									return;
								}
							} else {
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status", status6);
								b.putString("message", message6);
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							}
						}

						// 4.根据工种ID查询责任人
						{
							w2 = defectInfo.getWorkType();
							client = null;
							client = new WebClient();
							JSONObject js7 = new JSONObject();
							js7.put("accountCode", accountCode);
							js7.put("userCode", productBug_userCode);
							js7.put("userPassword", password);
							js7.put("sessionKey", sessionkey);
							js7.put("jobs", w2.getJobsID());
							js7.put("userid", w1.getUserId());
							String result8 = client.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.serverAction
									+ "/GetDutyStaffByUserJobsID", js7
									.toString(), "application/json");
							JSONObject j9 = new JSONObject(result8);
							JSONObject j10 = (JSONObject) j9.opt("d");
							int status10 = j10.optInt("Status");
							String message10 = j10.optString("Message");
							if (status10 == 0) {
								String result10 = j10.optString("Result");
								dutyPersonList = null;
								dutyPersonList = new ArrayList<DutyPerson>();
								JSONArray j11 = new JSONArray(result10);
								if (j11 != null && j11.length() > 0) {
									for (int i = 0; i < j11.length(); i++) {
										JSONObject j12 = (JSONObject) j11
												.opt(i);
										double staffId = j12
												.optDouble("STAFFID");
										String staffCode = j12
												.optString("STAFFCODE");
										String staffName = j12
												.optString("STAFFNAME");
										double staffStatus = j12
												.optDouble("STAFFSTATUS");
										double sjobsId = j12.optInt("SJOBSID");
										DutyPerson dp = new DutyPerson();
										dp.setStaffId((int) staffId);
										dp.setStaffCode(staffCode);
										dp.setStaffName(staffName);
										dp.setUserCode(w1.getUserCode());
										dp.setUserId((int) w1.getUserId());

										dp.setStaffStatus((int) staffStatus);
										dp.setJobsId(w2.getJobsID());
										dp.setsJobsId((int) sjobsId);
										dutyPersonList.add(dp);
									}
									// 责任人合法
									dutyPersonValid = true;
								} else {
									// 责任人不存在
									dutyPersonValid = false;
									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message", "此责任人不存在");
									m.setData(b);
									updateHandler.sendMessage(m);
								}

							} else {
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status", status10);
								b.putString("message", message10);
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							}
						}
					} else if(responsiblieProcedureId > 0){
						// 如果此缺陷有责任工序
						// 1.1找到当前责任工序对应的productionDataId
						ResponsibilityProcedure procedure = CommonUtil
								.getResponsibilityProcedureByProcedureId(
										dutyprocedurelist,
										responsiblieProcedureId);

						// 1.2找到当前责任工序对应的工号
						// 3.1通过productionDataID查询工号
						w1 = defectInfo.getWorkno();
						{
							client = null;
							client = new WebClient();
							JSONObject js11 = new JSONObject();
							js11.put("accountCode", accountCode);
							js11.put("userCode", productBug_userCode);
							js11.put("userPassword", password);
							js11.put("sessionKey", sessionkey);
							js11.put("ProductionDataID",
									procedure.getProductionDataId());
							String result9 = client.doPost("http://"
									+ ServerAddress_ip + ":"
									+ ServerAddress_duankou
									+ Constants.serverAction
									+ "/GetDutyProcedureCodeByProductionDataID",
									js11.toString(), "application/json");
							JSONObject j12 = new JSONObject(result9);
							JSONObject jo12 = (JSONObject) j12.opt("d");
							int status12 = jo12.optInt("Status");
							String message12 = jo12.optString("Message");
							if (status12 == 0) {
								String result13 = jo12.optString("Result");
								worknolist = null;
								worknolist = new ArrayList<WorkNo>();
								JSONArray jarray13 = new JSONArray(result13);
								if (jarray13 != null && jarray13.length() > 0) {
									for (int i = 0; i < jarray13.length(); i++) {
										JSONObject jobj = (JSONObject) jarray13
												.opt(i);
										WorkNo w = new WorkNo();
										double userId = jobj
												.optDouble("USERID");
										w.setUserId(userId);
										String userCode = jobj
												.optString("USERCODE");
										w.setUserCode(userCode);
										String userName = jobj
												.optString("USERNAME");
										w.setUserName(userName);
										productionDataId = jobj
												.optDouble("PRODUCTIONDATAID");
										w.setProductionDataId(productionDataId);

										worknolist.add(w);
									}
									// 工号合法
									worknovalid = true;
								} else {
									// 工号不存在
									worknovalid = false;
									// 工号不合法的话,责任人自然也不合法
									dutyPersonValid = false;
									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message", "此工号不存在");
									m.setData(b);
									updateHandler.sendMessage(m);
								}
								// 获取上次保存的工号
								// 从工号集合中获取上次保存的工号位置
								int position = CommonUtil.getWorkNoIndex(w1, worknolist);
								w1 = worknolist.get(position);

								// 2.根据productionDataID和userID查询工种信息
								{
									client = null;
									client = new WebClient();
									JSONObject js14 = new JSONObject();
									js14.put("accountCode", accountCode);
									js14.put("userCode", productBug_userCode);
									js14.put("userPassword", password);
									js14.put("sessionKey", sessionkey);
									js14.put("barcode", barcode);
									js14.put("productionDataID", (int) w1
											.getProductionDataId());
									js14.put("userID", (int) w1.getUserId());
									String result14 = client
											.doPost(
													"http://" + ServerAddress_ip + ":"
															+ ServerAddress_duankou
															+ Constants.serverAction
															+ "/GetDutyJobsByUserIDAndProductionID",
													js14.toString(), "application/json");
									JSONObject j14 = new JSONObject(result14);
									JSONObject jo14 = (JSONObject) j14.opt("d");
									int status14 = jo14.optInt("Status");
									String message14 = jo14.optString("Message");
									if (status14 == 0) {
										String result15 = jo14.optString("Result");
										JSONArray jarray15 = new JSONArray(result15);
										if (worktypeList != null
												&& worktypeList.size() > 0) {
											worktypeList.clear();
										}
										WorkType wt1 = new WorkType();
										wt1.setUserId(-1);
										wt1.setJobsID(-1);
										wt1.setJobsCode("-1");
										wt1.setJobsName("请选择工种");
										worktypeList.add(wt1);
										if (jarray15 != null && jarray15.length() > 0) {
											for (int i = 0; i < jarray15.length(); i++) {
												JSONObject jobj15 = (JSONObject) jarray15
														.opt(i);
												double userId = jobj15
														.optDouble("USERID");
												double worktypeId = jobj15
														.optDouble("JOBSID");
												String worktypecode = jobj15
														.optString("JOBSCODE");
												String worktypeName = jobj15
														.optString("JOBSNAME");
												WorkType wt = new WorkType();
												wt.setUserId((int) userId);
												wt.setJobsID((int) worktypeId);
												wt.setJobsCode(worktypecode);
												wt.setJobsName(worktypeName);
												worktypeList.add(wt);
											}

											// 工种合法
											worktypevalid = true;
										} else {
											// 工种不存在
											worktypevalid = false;
											Message m = new Message();
											m.what = 3;
											Bundle b = new Bundle();
											b.putString("message", "此工种不存在");
											m.setData(b);
											updateHandler.sendMessage(m);
										}
										// ----根据工号和工种查询责任人---
										{
											client = null;
											client = new WebClient();
											JSONObject js16 = new JSONObject();
											js16.put("accountCode", accountCode);
											js16.put("userCode", productBug_userCode);
											js16.put("userPassword", password);
											js16.put("sessionKey", sessionkey);
											js16.put("productionDataID", (int) w1
													.getProductionDataId());
											js16.put("userID", w1.getUserId());
											w2 = defectInfo.getWorkType();
											int jobId = w2.getJobsID();
											js16.put("jobsID", jobId);
											String result16 = client
													.doPost(
															"http://"
																	+ ServerAddress_ip
																	+ ":"
																	+ ServerAddress_duankou
																	+ Constants.serverAction
																	+ "/GetDutyStaffByUserIDAndJobs",
															js16.toString(),
															"application/json");
											JSONObject j16 = new JSONObject(result16);
											JSONObject j17 = (JSONObject) j16.opt("d");
											int status17 = j17.optInt("Status");
											String message17 = j17.optString("Message");
											if (status17 == 0) {
												String result18 = j17
														.optString("Result");
												dutyPersonList = null;
												dutyPersonList = new ArrayList<DutyPerson>();
												JSONArray j19 = new JSONArray(result18);
												if (j19 != null && j19.length() > 0) {
													for (int i = 0; i < j19.length(); i++) {
														JSONObject j20 = (JSONObject) j19
																.opt(i);
														double staffId = j20
																.optDouble("STAFFID");
														String staffCode = j20
																.optString("STAFFCODE");
														String staffName = j20
																.optString("STAFFNAME");
														double staffStatus = j20
																.optDouble("STAFFSTATUS");
														double sjobsId = j20
																.optInt("SJOBSID");

														DutyPerson dp = new DutyPerson();
														dp.setStaffId((int) staffId);
														dp.setStaffCode(staffCode);
														dp.setStaffName(staffName);
														dp.setUserCode(w1.getUserCode());
														dp.setUserId((int) w1
																.getUserId());
														dp.setStaffStatus((int) staffStatus);
														dp.setJobsId(w2.getJobsID());
														dp.setsJobsId((int) sjobsId);
														dutyPersonList.add(dp);
													}
													// 责任人合法
													dutyPersonValid = true;
												} else {
													// 责任人不存在
													dutyPersonValid = false;
													Message m = new Message();
													m.what = 3;
													Bundle b = new Bundle();
													b.putString("message", "此责任人不存在");
													m.setData(b);
													updateHandler.sendMessage(m);
												}

											} else {
												Message m = new Message();
												m.what = 2;
												Bundle b = new Bundle();
												b.putInt("status", status17);
												b.putString("message", message17);
												m.setData(b);
												updateHandler.sendMessage(m);
												return;
											}
										}
									} else {
										Message m = new Message();
										m.what = 2;
										Bundle b = new Bundle();
										b.putInt("status", status14);
										b.putString("message", message14);
										m.setData(b);
										updateHandler.sendMessage(m);
										return;
									}
								}
							} else {
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status", status12);
								b.putString("message", message12);
								m.setData(b);
								updateHandler.sendMessage(m);
							}
						}
					}

				} else {
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putInt("status", status3);
					b.putString("message", message3);
					m.setData(b);
					updateHandler.sendMessage(m);
				}
				Message m = new Message();
				m.what = 1;
				updateHandler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				m.what = 3;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				updateHandler.sendMessage(m);
			}
		}
	}
}
