package com.braritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.braritra.model.DefectAndDefectDeductionRelation;
import com.braritra.model.DefectAndDefectFinesRelation;
import com.braritra.model.DefectDeduction;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SemiCheckProductBugActivity extends Activity {
	private WebClient client;

	private String barcode;
	private String sessionkey;
	private String accountCode;
	private String productBug_userCode;
	private String password;
	private List<ResponsibilityProcedure> dutyprocedurelist;
	private List<WorkType> worktypeList;
	private List<WorkNo> worknolist;
	private List<DutyPerson> dutyPersonList;
	private List<DefectFines> defectFinesList;
	private List<DefectDeduction> defectDeductionList;
	private List<DefectAndDefectFinesRelation> defectFinesRelationList;
	private List<DefectAndDefectDeductionRelation> defectDeductionRelationList;
	private boolean procedurevalid;
	private boolean worktypevalid;
	private boolean worknovalid;// 判断工号是否存在
	private boolean dutyPersonValid;
	private int defectId;
	private ResponsibilityProcedure w;
	private WorkType w2;
	private WorkNo w1;
	private int userId;
	private int position;
	private int jobsId;
	private DefectDeduction defectDeduction;
	private int modeltype;
	private double productionDataId;
	private ProductDefectInfo defectInfo;
	private ResponsibilityProcedure procedure;
	private List<ProcedureJobs> procedureJobsList;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;

	Handler updateHandler;

	// 后台加载缺陷对应的责任工序、工号、工种、责任人及扣罚数据
	private class UpdateRunnable implements Runnable {
		@Override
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
				String result2 = client.doPost("http://"
						+ ServerAddress_ip
						+ ":"
						+ ServerAddress_duankou
						+ Constants.serverAction
						+ "/GetDutyProcedureByBarCode", js2.toString(),
						"application/json");
				JSONObject j3 = new JSONObject(result2);
				JSONObject jo3 = (JSONObject) j3.opt("d");
				int status3 = jo3.optInt("Status");
				String message3 = jo3.optString("Message");
				if (status3 == 0) {// 获取责任工序成功
					String result3 = jo3.optString("Result");

					JSONObject jo1 = new JSONObject(result3);
					// 获取责任工序
					JSONArray procedureArray = jo1
							.optJSONArray("TProcedure");
					dutyprocedurelist = null;
					dutyprocedurelist = new ArrayList<ResponsibilityProcedure>();
					// 责任工序列表中插入第一个工序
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

							double procedureId = jobj
									.optDouble("DUTYPROCEDUREID");
							rp.setDutyProcedureId(procedureId);

							String procedureCode = jobj
									.optString("DUTYPROCEDURECODE");
							rp.setDutyProcedureCode(procedureCode);

							String procedureName = jobj
									.optString("DUTYPROCEDURENAME");
							rp.setDutyProcedureName(procedureName);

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

					// 获取工序与工作的对应关系
					JSONArray procedureJobsArray = jo1
							.optJSONArray("TP_PC_DefectProcedureJobs");
					if (procedureJobsArray != null
							&& procedureJobsArray.length() > 0) {
						procedureJobsList = new ArrayList<ProcedureJobs>();
						for (int i = 0; i < procedureJobsArray.length(); i++) {
							JSONObject jo2 = procedureJobsArray
									.optJSONObject(i);
							int procedureId = (int) jo2.optDouble("PROCEDUREID");
							int jobsId = (int) jo2.optDouble("JOBSID");
							ProcedureJobs pj = new ProcedureJobs();
							pj.setJobsId(jobsId);
							pj.setProcedureId(procedureId);
							procedureJobsList.add(pj);
						}
					}

					// 验证已经选择的责任工序
					procedure = defectInfo.getResponsibilityProcedure();
					int responsiblieProcedureId = (int) procedure
							.getDutyProcedureId();
					if (responsiblieProcedureId == 0) {// 没有对应工序

						w1 = defectInfo.getWorkno();// 设置缺陷对应的工号
						// worknolist和worktypelist获取
						// 首先获取工号列表
						client = null;
						client = new WebClient();
						JSONObject js4 = new JSONObject();
						js4.put("accountCode", accountCode);
						js4.put("userCode", productBug_userCode);
						js4.put("userPassword", password);
						js4.put("sessionKey", sessionkey);
						js4.put("usercode", w1.getUserCode());
						String result4 = client
								.doPost("http://"
										+ ServerAddress_ip
										+ ":"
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
						if (status5 != 0) {
							Message m = new Message();
							m.what = 2;
							Bundle b = new Bundle();
							b.putInt("status", status5);
							b.putString("message", message5);
							m.setData(b);
							updateHandler.sendMessage(m);
							return;
						}
						String result5 = ob.optString("Result");
						JSONArray jarray5 = new JSONArray(result5);
						if (jarray5 == null || jarray5.length() <= 0) {// 没有找到工号
							worknovalid = false;
							Message m = new Message();
							m.what = 3;
							Bundle b = new Bundle();
							b.putString("message", "此工号不存在");
							m.setData(b);
							updateHandler.sendMessage(m);
							return;
						} else {
							for (int i = 0; i < jarray5.length(); i++) {
								JSONObject j5 = (JSONObject) jarray5.opt(i);
								double userId = (int) j5.optDouble("USERID");
								String userCode = j5.optString("USERCODE");
								String userName1 = j5.optString("USERNAME");

								WorkNo workNo = new WorkNo();
								workNo.setUserId(userId);
								workNo.setUserCode(userCode);
								workNo.setUserName(userName1);
								worknolist.add(workNo);
							}
							worknovalid = true;

							// 获取工种列表
							client = null;
							client = new WebClient();
							JSONObject js6 = new JSONObject();
							js6.put("accountCode", accountCode);
							js6.put("userCode", productBug_userCode);
							js6.put("userPassword", password);
							js6.put("sessionKey", sessionkey);
							js6.put("UserID", (int) w1.getUserId());
							String result6 = client
									.doPost("http://"
											+ ServerAddress_ip
											+ ":"
											+ ServerAddress_duankou
											+ Constants.serverAction
											+ "/GetAllJobsByUserID",
											js6.toString(), "application/json");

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
							if (status6 != 0) {
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status", status6);
								b.putString("message", message6);
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							}
							String result7 = jobj6.optString("Result");

							JSONArray jarray7 = new JSONArray(result7);
							if (jarray7 == null || jarray7.length() <= 0) {
								worktypevalid = false;
								Message m = new Message();
								m.what = 3;
								Bundle b = new Bundle();
								b.putString("message", "此工种不存在");
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							} else {
								for (int i = 0; i < jarray7.length(); i++) {
									JSONObject obj = (JSONObject) jarray7
											.opt(i);
									WorkType wt = new WorkType();
									double userId = obj.optDouble("USERID");
									wt.setUserId((int) userId);

									double worktypeId = obj.optDouble("JOBS");
									wt.setJobsID((int) worktypeId);

									String jobsName = obj.optString("JOBSNAME");
									wt.setJobsName(jobsName);

									String jobsCode = obj.optString("JOBSCODE");
									wt.setJobsCode(jobsCode);

									worktypeList.add(wt);
								}
								worktypevalid = true;

								// 获取责任人列表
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
								String result8 = client
										.doPost("http://" + ServerAddress_ip
												+ ":" + ServerAddress_duankou
												+ Constants.serverAction
												+ "/GetDutyStaffByUserJobsID",
												js7.toString(),
												"application/json");
								JSONObject j9 = new JSONObject(result8);
								JSONObject j10 = (JSONObject) j9.opt("d");
								int status10 = j10.optInt("Status");
								String message10 = j10.optString("Message");
								if (status10 != 0) {
									Message m = new Message();
									m.what = 2;
									Bundle b = new Bundle();
									b.putInt("status", status10);
									b.putString("message", message10);
									m.setData(b);
									updateHandler.sendMessage(m);
									return;
								}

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
										dp.setUserCode(w1
												.getUserCode());
										dp.setUserId((int) w1
												.getUserId());
										dp.setStaffStatus((int) staffStatus);
										dp.setJobsId(w2
												.getJobsID());
										dp.setsJobsId((int) sjobsId);
										dutyPersonList.add(dp);
									}
									dutyPersonValid = true;
								} else {
									dutyPersonValid = false;
									Message m = new Message();
									m.what = 3;
									Bundle b = new Bundle();
									b.putString("message", "此责任人不存在");
									m.setData(b);
									updateHandler.sendMessage(m);
								}

							}

						}

					} else if (responsiblieProcedureId > 0) {// 找到对应的责任工序
						// 在责任工序列表中找到该工序，取出productiondata供后续使用
						ResponsibilityProcedure procedure = CommonUtil
								.getResponsibilityProcedureByProcedureId(
										dutyprocedurelist,
										responsiblieProcedureId);
						// 获取工号列表
						w1 = defectInfo.getWorkno();
						client = null;
						client = new WebClient();
						JSONObject js11 = new JSONObject();
						js11.put("accountCode", accountCode);
						js11.put("userCode", productBug_userCode);
						js11.put("userPassword", password);
						js11.put("sessionKey", sessionkey);
						js11.put("ProductionDataID",
								procedure.getProductionDataId());
						String result9 = client.doPost(
								"http://" + ServerAddress_ip + ":"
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
									double userId = jobj.optDouble("USERID");
									w.setUserId(userId);
									String userCode = jobj.optString("USERCODE");
									w.setUserCode(userCode);
									String userName1 = jobj.optString("USERNAME");
									w.setUserName(userName1);
									productionDataId = jobj
											.optDouble("PRODUCTIONDATAID");
									w.setProductionDataId(productionDataId);
									worknolist.add(w);
								}
								worknovalid = true;

							} else {
								worknovalid = false;
								dutyPersonValid = false;
								Message m = new Message();
								m.what = 3;
								Bundle b = new Bundle();
								b.putString("message", "此工号不存在");
								m.setData(b);
								updateHandler.sendMessage(m);
							}

							// 在工号列表中定位缺陷对应的工号
							int p = CommonUtil.getWorkNoIndex(w1,
									worknolist);
							w1 = worknolist.get(p);

							client = null;
							client = new WebClient();
							JSONObject js14 = new JSONObject();
							js14.put("accountCode", accountCode);
							js14.put("userCode", productBug_userCode);
							js14.put("userPassword", password);
							js14.put("sessionKey", sessionkey);
							js14.put("barcode", barcode);
							js14.put("productionDataID",
									(int) w1.getProductionDataId());
							js14.put("userID", (int) w1.getUserId());
							String result14 = client
									.doPost(
											"http://" + ServerAddress_ip + ":"
													+ ServerAddress_duankou
													+ Constants.serverAction
													+ "/GetDutyJobsByUserIDAndProductionID",
											js14.toString(),
											"application/json");
							JSONObject j14 = new JSONObject(result14);
							JSONObject jo14 = (JSONObject) j14.opt("d");
							int status14 = jo14.optInt("Status");
							String message14 = jo14.optString("Message");
							if (status14 != 0) {
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status", status14);
								b.putString("message", message14);
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							}
							String result15 = jo14.optString("Result");
							JSONArray jarray15 = new JSONArray(result15);
							if (worktypeList != null && worktypeList.size() > 0) {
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
									double userId = jobj15.optDouble("USERID");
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
								worktypevalid = true;
							} else {
								worktypevalid = false;
								Message m = new Message();
								m.what = 3;
								Bundle b = new Bundle();
								b.putString("message", "此工种不存在");
								m.setData(b);
								updateHandler.sendMessage(m);
							}

							// 获取责任人列表
							client = null;
							client = new WebClient();
							JSONObject js16 = new JSONObject();
							js16.put("accountCode", accountCode);
							js16.put("userCode", productBug_userCode);
							js16.put("userPassword", password);
							js16.put("sessionKey", sessionkey);
							js16.put("productionDataID",
									(int) w1.getProductionDataId());
							js16.put("userID", w1.getUserId());
							w2 = defectInfo.getWorkType();
							int jobId = w2.getJobsID();
							js16.put("jobsID", jobId);
							String result16 = client
									.doPost(
											"http://" + ServerAddress_ip + ":"
													+ ServerAddress_duankou
													+ Constants.serverAction
													+ "/GetDutyStaffByUserIDAndJobs",
											js16.toString(),
											"application/json");
							JSONObject j16 = new JSONObject(result16);
							JSONObject j17 = (JSONObject) j16.opt("d");
							int status17 = j17.optInt("Status");
							String message17 = j17.optString("Message");
							if (status17 != 0) {
								Message m = new Message();
								m.what = 2;
								Bundle b = new Bundle();
								b.putInt("status", status17);
								b.putString("message", message17);
								m.setData(b);
								updateHandler.sendMessage(m);
								return;
							}
							String result18 = j17.optString("Result");
							dutyPersonList = null;
							dutyPersonList = new ArrayList<DutyPerson>();

							JSONArray j19 = new JSONArray(result18);
							if (j19 != null && j19.length() > 0) {
								for (int i = 0; i < j19.length(); i++) {
									JSONObject j20 = (JSONObject) j19.opt(i);
									double staffId = j20.optDouble("STAFFID");
									String staffCode = j20
											.optString("STAFFCODE");
									String staffName = j20
											.optString("STAFFNAME");
									double staffStatus = j20
											.optDouble("STAFFSTATUS");
									double sjobsId = j20.optInt("SJOBSID");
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
								dutyPersonValid = true;
							} else {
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
							b.putInt("status", status12);
							b.putString("message", message12);
							m.setData(b);
							updateHandler.sendMessage(m);
						}
					}

					// 第一步首先更新defectFines的数据
					List<DefectFines> defectFinesFinalResult = null;
					List<DefectDeduction> defectDeductionFinalResultList = null;
					if (modeltype == -1) {
						client = null;
						client = new WebClient();
						JSONObject js5 = new JSONObject();
						js5.put("accountCode", accountCode);
						js5.put("userCode", productBug_userCode);
						js5.put("userPassword", password);
						js5.put("sessionKey", sessionkey);
						String result5 = client.doPost("http://"
								+ ServerAddress_ip
								+ ":"
								+ ServerAddress_duankou
								+ Constants.serverAction
								+ "/GetAllDefectFineRelation", js5
								.toString(), "application/json");
						JSONObject j5 = new JSONObject(result5);
						JSONObject jo5 = (JSONObject) j5.opt("d");
						int status5 = jo5.optInt("Status");
						if (status5 == 0) {// 获取缺陷与缺陷扣罚的对应关系成功
							String result6 = jo5.optString("Result");
							JSONArray jarray6 = new JSONArray(result6);
							if (jarray6 != null && jarray6.length() > 0) {
								defectFinesRelationList = new ArrayList<DefectAndDefectFinesRelation>();
								for (int i = 0; i < jarray6.length(); i++) {
									JSONObject jobj = (JSONObject) jarray6
											.optJSONObject(i);
									String defectId = jobj
											.optString("DefectID");
									String defectFineId = jobj
											.optString("DefectFineID");

									DefectAndDefectFinesRelation defectFinesRelation = new DefectAndDefectFinesRelation();
									defectFinesRelation.setDefectId(defectId);
									// 格式为 "id-名称,id-名称"
									String[] defectFineArray = defectFineId
											.split(",");
									if (defectFineArray != null
											&& defectFineArray.length > 0) {
										List<DefectFines> defectFinesList = new ArrayList<DefectFines>();
										for (int j = 0; j < defectFineArray.length; j++) {
											String defectFineStr = defectFineArray[j];
											String[] arry = defectFineStr
													.split("-");
											DefectFines defectFines = new DefectFines();
											for (int k = 0; k < arry.length; k++) {
												if (k == 0) {
													defectFines
															.setDefectFinesId(Integer
																	.parseInt(arry[k]));
												} else if (k == 1) {
													defectFines
															.setDefectFinesName(arry[k]);
												}
											}
											defectFinesList.add(defectFines);
										}
										defectFinesRelation
												.setDefectFinesList(defectFinesList);
									}
									defectFinesRelationList
											.add(defectFinesRelation);
								}
							}

						}

						List<DefectFines> compareDefectFinesList = null;
						if (defectFinesRelationList != null
								&& defectFinesRelationList.size() > 0) {
							compareDefectFinesList = CommonUtil
									.getDefectFinesListByDefectId(
											String.valueOf(defectId),
											defectFinesRelationList);
						}

						client = null;
						client = new WebClient();
						JSONObject js3 = new JSONObject();
						js3.put("accountCode", accountCode);
						js3.put("userCode", productBug_userCode);
						js3.put("userPassword", password);
						js3.put("sessionKey", sessionkey);
						String result13 = client.doPost("http://"
								+ ServerAddress_ip
								+ ":"
								+ ServerAddress_duankou
								+ Constants.serverAction
								+ "/GetAllDefectFine", js3
								.toString(), "application/json");
						defectFinesList = null;
						defectFinesList = new ArrayList<DefectFines>();
						JSONObject jo = new JSONObject(result13);
						JSONObject obj = (JSONObject) jo.opt("d");
						if (obj.optInt("Status") == 0) {
							String result = obj.optString("Result");
							JSONArray jarray = new JSONArray(result);

							DefectFines df1 = new DefectFines();
							df1.setDefectFinesId(0);
							df1.setDefectFinesName("请选择缺陷扣罚");
							defectFinesList.add(df1);

							if (jarray != null && jarray.length() > 0) {
								for (int i = 0; i < jarray.length(); i++) {
									DefectFines df = new DefectFines();
									JSONObject j = (JSONObject) jarray.opt(i);
									double dictionaryId = j
											.optDouble("DEFECTFINEID");
									String dictionaryValue = j
											.optString("DEFECTFINECODE");
									df.setDefectFinesId((int) dictionaryId);
									df.setDefectFinesName(dictionaryValue);
									defectFinesList.add(df);
								}
							}

						}

						if (defectFinesList != null
								&& defectFinesList.size() > 0) {
							defectFinesFinalResult = CommonUtil
									.CompareDefectFinesResult(
											compareDefectFinesList,
											defectFinesList);
						}

						// 更新缺陷对应的扣除次数
						client = null;
						client = new WebClient();
						JSONObject js8 = new JSONObject();
						js8.put("accountCode", accountCode);
						js8.put("userCode", productBug_userCode);
						js8.put("userPassword", password);
						js8.put("sessionKey", sessionkey);
						String result8 = client.doPost(
								"http://" + ServerAddress_ip + ":"
										+ ServerAddress_duankou
										+ Constants.serverAction
										+ "/GetAllDefectDeductionRelation",
								js8.toString(), "application/json");
						JSONObject j8 = new JSONObject(result8);
						JSONObject jo8 = (JSONObject) j8.opt("d");
						int status8 = jo8.optInt("Status");
						if (status8 == 0) {
							String result9 = jo8.optString("Result");
							JSONArray jarray9 = new JSONArray(result9);
							if (jarray9 != null && jarray9.length() > 0) {
								defectDeductionRelationList = new ArrayList<DefectAndDefectDeductionRelation>();
								for (int i = 0; i < jarray9.length(); i++) {
									JSONObject j10 = jarray9.optJSONObject(i);
									String defectId = j10
											.optString("DefectID");
									String defectDeductionNum = j10
											.optString("DefectDeductionNum");

									DefectAndDefectDeductionRelation defectDeductionRelation = new DefectAndDefectDeductionRelation();
									defectDeductionRelation
											.setDefectId(defectId);
									String[] defectDeductionArray = defectDeductionNum
											.split(",");
									if (defectDeductionArray != null
											&& defectDeductionArray.length > 0) {
										List<DefectDeduction> defectDeductionList = new ArrayList<DefectDeduction>();
										for (int j = 0; j < defectDeductionArray.length; j++) {
											String defectDeductionStr = defectDeductionArray[j];
											String[] arry = defectDeductionStr
													.split("-");
											DefectDeduction defectDeduction = new DefectDeduction();
											for (int k = 0; k < arry.length; k++) {
												if (k == 0) {
													defectDeduction
															.setDefectDeductionId(Integer
																	.parseInt(arry[k]));
												} else if (k == 1) {
													defectDeduction
															.setDefectDeductionNum(arry[k]);
												}
											}
											defectDeductionList
													.add(defectDeduction);
										}
										defectDeductionRelation
												.setDefectDeductionList(defectDeductionList);
									}
									defectDeductionRelationList
											.add(defectDeductionRelation);
								}
							}
						}

						List<DefectDeduction> compareDefectDeductionList = null;
						if (defectDeductionRelationList != null
								&& defectDeductionRelationList.size() > 0) {
							compareDefectDeductionList = CommonUtil
									.getDefectDeductionListByDefectId(
											String.valueOf(defectId),
											defectDeductionRelationList);
						}
						client = null;
						client = new WebClient();
						JSONObject js7 = new JSONObject();
						js7.put("accountCode", accountCode);
						js7.put("userCode", productBug_userCode);
						js7.put("userPassword", password);
						js7.put("sessionKey", sessionkey);
						String result7 = client.doPost("http://"
								+ ServerAddress_ip
								+ ":"
								+ ServerAddress_duankou
								+ Constants.serverAction
								+ "/GetAllDefectDeduction", js7
								.toString(), "application/json");
						defectDeductionList = new ArrayList<DefectDeduction>();
						JSONObject jo7 = new JSONObject(result7);
						JSONObject obj7 = (JSONObject) jo7.opt("d");
						if (obj7.optInt("Status") == 0) {
							String result9 = obj7.optString("Result");
							JSONArray jarray = new JSONArray(result9);

							DefectDeduction df3 = new DefectDeduction();
							df3.setDefectDeductionId(0);
							df3.setDefectDeductionNum("请选择缺陷扣除数");
							defectDeductionList.add(df3);

							if (jarray != null && jarray.length() > 0) {
								for (int i = 0; i < jarray.length(); i++) {
									DefectDeduction deduction = new DefectDeduction();
									JSONObject j10 = (JSONObject) jarray
											.opt(i);
									int defectDeductionId = (int) j10
											.optDouble("DEFECTDEDUCTIONID");
									double defectDeductionNum = j10
											.optDouble("DEFECTDEDUCTIONNUM");
									deduction.setDefectDeductionId(defectDeductionId);
									deduction
											.setDefectDeductionNum(String.valueOf(defectDeductionNum));

									defectDeductionList.add(deduction);
								}
							}
						}

						if (defectDeductionList != null
								&& defectDeductionList.size() > 0) {
							defectDeductionFinalResultList = CommonUtil
									.CompareDefectDeductionResult(
											compareDefectDeductionList,
											defectDeductionList);
						}
					} else {
						client = null;
						client = new WebClient();
						JSONObject js3 = new JSONObject();
						js3.put("accountCode", accountCode);
						js3.put("userCode", productBug_userCode);
						js3.put("userPassword", password);
						js3.put("sessionKey", sessionkey);
						String result13 = client.doPost("http://"
								+ ServerAddress_ip
								+ ":"
								+ ServerAddress_duankou
								+ Constants.serverAction
								+ "/GetAllDefectFine", js3
								.toString(), "application/json");
						defectFinesList = null;
						defectFinesList = new ArrayList<DefectFines>();
						JSONObject jo = new JSONObject(result13);
						JSONObject obj = (JSONObject) jo.opt("d");
						if (obj.optInt("Status") == 0) {
							String result = obj.optString("Result");
							JSONArray jarray = new JSONArray(result);

							DefectFines df1 = new DefectFines();
							df1.setDefectFinesId(0);
							df1.setDefectFinesName("请选择缺陷扣罚");
							defectFinesList.add(df1);

							if (jarray != null && jarray.length() > 0) {
								for (int i = 0; i < jarray.length(); i++) {
									DefectFines df = new DefectFines();
									JSONObject j = (JSONObject) jarray.opt(i);
									double dictionaryId = j
											.optDouble("DEFECTFINEID");
									String dictionaryValue = j
											.optString("DEFECTFINECODE");
									df.setDefectFinesId((int) dictionaryId);
									df.setDefectFinesName(dictionaryValue);
									defectFinesList.add(df);
								}
							}
						}
					}// 更新其他数据完成

					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putSerializable("defectFinesList",
							(Serializable) defectFinesFinalResult);
					b.putSerializable("defectDeductionList",
							(Serializable) defectDeductionFinalResultList);
					b.putSerializable("defectFinesUpdateList",
							(Serializable) defectFinesList);
					m.setData(b);
					updateHandler.sendMessage(m);

				} else {
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putInt("status", status3);
					b.putString("message", message3);
					m.setData(b);
					updateHandler.sendMessage(m);
				}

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
