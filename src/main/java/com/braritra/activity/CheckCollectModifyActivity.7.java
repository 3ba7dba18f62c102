package com.braritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.widget.Spinner;
import android.widget.TextView;
import com.braritra.model.DutyPerson;
import com.braritra.model.ImagePath;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.net.OkAsyncHttpClient;
import com.braritra.net.WebClient;
import com.braritra.utils.Constants;
import com.braritra.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckCollectModifyActivity extends Activity {

	private Spinner check_leak, check_nourishing_water, check_nourishing_water_position, check_water_test, check_water_test_position, check_grinding_test, check_offline_identificatio, check_cold_repair_category, classifySpin;
	private String ServerAddress_ip, ServerAddress_duankou;

	private TextView productNumber;
	private String password, sessionkey, timestamp, remarks, workNoName, worknouserCode, accountCode, operationFlag;
	private int proId;
	int productionDataId;
	private static String checkCollectModify_userCode;
	private static String repeatFlag = "";     //DataKey

	private ProductionInfo productionInfo;
	private ReworkProcedureInfo reworkProcedureInfo;
	private ProductClassifyInfo check_offline_identificatioInfo;
	String mCheckRepairCrackPositionDate = "";//裂纹冷补部位
	private boolean dryRepairFlag = false;//是否是补画和修整

	private WebClient client = null;
	private int defectflag = 1;
	private String userID = "";
	public Object obj = new Object();
	private ExceptionHandler exceptionHandler = new ExceptionHandler(this);
	private SaveValidHandler saveValidHandler = new SaveValidHandler(this);
	private ResultHandler handler = new ResultHandler(this);
	private String checkFlag = "1";
	List<ProductDefectInfo> productBugList = new ArrayList<>();

	/**
	 * 更新barcode 状态
	 */
	private OkAsyncHttpClient mClient;

	private class ReworkProcedureRunnable implements Runnable {

		JSONObject jsonObject;

		public ReworkProcedureRunnable(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		@Override
		public void run() {
			Message message = new Message();
			client = new WebClient();
			Bundle b = new Bundle();
			try {
				String result=client.doPost("http://" + ServerAddress_ip +":" +ServerAddress_duankou+Constants.GET_ENDPRODUCT_REWORK_PROCEDURE,jsonObject.toString(), "application/json");
				b.putString("result", result);
				message.what = 3;
				message.setData(b);
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 5;
				Bundle b5 = new Bundle();
				b5.putString("message", "json数据异常");
				m.setData(b5);
				exceptionHandler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				m.what = 5;
				Bundle b5 = new Bundle();
				b5.putString("message", "网络连接异常");
				m.setData(b5);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}

	private class SaveRunnable implements Runnable {

		Object obj;//用于线程锁的标识
		int GoodsLevelTypeID;
		int GoodsLevelID;

		public SaveRunnable(Object obj, int GoodsLevelTypeID, int GoodsLevelID) {
			this.obj = obj;
			this.GoodsLevelTypeID = GoodsLevelTypeID;
			this.GoodsLevelID = GoodsLevelID;
		}

		@Override
		public void run() {
			synchronized (obj) {//同时只执行一个run方法
				try {
					ProductClassifyInfo saveClassifyInfo = (ProductClassifyInfo) classifySpin.getSelectedItem();
					if (saveClassifyInfo.getGoodsLevelTypeID() == 6) {//修整和和画
						HashMap<String,String> params = new LinkedHashMap<>();
						params.put("barcode",productNumber.getText().toString().trim().replaceAll("\\n",""));
						mClient.requestGetBySyn("http://" + ServerAddress_ip + ":9100/main/login/api/UpdateReworkProduce.ashx",params);
					}
					JSONObject jsonObject = new JSONObject();

					//只要有次品就有班组长审核
					if (productBugList != null && productBugList.size() > 0) {
						defectflag = 2;
					}

					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", checkCollectModify_userCode);
					jsonObject.put("userPassword", password);
					jsonObject.put("sessionKey", sessionkey);
					jsonObject.put("procedureID", proId);
					JSONArray productionDataEntitys = new JSONArray();
					JSONObject productionData = new JSONObject();
					productionData.put("CheckFlag",checkFlag);
					productionData.put("Barcode", productionInfo.getBarCode());
					productionData.put("UserID", userID);
					productionData.put("UserCode", worknouserCode);
					productionData.put("OPTimeStampPDA", timestamp);
					productionData.put("UserName", workNoName);
					productionData.put("GoodsLevelTypeID", GoodsLevelTypeID);
					productionData.put("IsPDA", 1);
					productionData.put("Remarks", remarks);
					productionData.put("GoodsLevelID", GoodsLevelID);
					productionData.put("DefectFlag", defectflag);
					productionData.put("DataKey", repeatFlag);
					if (operationFlag.equals("modify")) {
						productionData.put("PDACheckTime", productionInfo.getCheckTime());
						productionData.put("ProductionDataID", productionDataId);
						productionData.put("OrgGoodsLevelTypeID", productionInfo.getGoodsLevelTypeId());
					}
					if (operationFlag.equals("add") && dryRepairFlag) {
						productionData.put("ProductionDataID", productionDataId);
					}
					//有维修工序的才回传维修工序
					if (productBugList != null && productBugList.size() > 0) {
						if (reworkProcedureInfo != null) {
							productionData.put("ReworkProcedureID", Double.parseDouble(reworkProcedureInfo.getReworkProcedureID()));
							productionData.put("ReworkProcedureName", reworkProcedureInfo.getReworkProcedureName());
						}
						JSONArray productionDefects = new JSONArray();
						for (int j = 0; j < productBugList.size(); j++) {//不合格品责任人
							ProductDefectInfo productDefectInfo = productBugList.get(j);
							JSONObject jsonObject2 = new JSONObject();
							jsonObject2.put("IsPDA", "1");
							jsonObject2.put("PDACheckTime", productDefectInfo.getCreateTime());
							jsonObject2.put("DefectID", productDefectInfo.getDefectNo().getDefectId());
							jsonObject2.put("DefectCode", productDefectInfo.getDefectNo().getDefectCode());
							jsonObject2.put("DefectName", productDefectInfo.getDefectNo().getDefectName());
							if (productDefectInfo.getDefectLocation() != null) {//定位
								jsonObject2.put("DefectPositionID", productDefectInfo.getDefectLocation().getDefectPositionId());
								jsonObject2.put("DefectPositionCode", productDefectInfo.getDefectLocation().getDefectPositionCode());
								jsonObject2.put("DefectPositionName", productDefectInfo.getDefectLocation().getDefectPositionName());
							}

							if (productDefectInfo.isSpecialDefectFlag()) {
								jsonObject2.put("SpecialDefect", 1);//严重不合格品标识（true 1,  false 0）
							} else {
								jsonObject2.put("SpecialDefect", 0);
							}

							//有责任工序的回传工序
							if (productDefectInfo.getResponsibilityProcedure() != null) {
								//责任工序
								if (productDefectInfo.getResponsibilityProcedure().getDutyProcedureId() > 0) {
									jsonObject2.put("DefectProcedureID", productDefectInfo.getResponsibilityProcedure().getDutyProcedureId());
									jsonObject2.put("DefectProcedureCode", productDefectInfo.getResponsibilityProcedure().getDutyProcedureCode());
									jsonObject2.put("DefectProcedureName", productDefectInfo.getResponsibilityProcedure().getDutyProcedureName());
								}
								//责任人
								if (productDefectInfo.getResponsibilityProcedure().getDutyProcedureId() == 0) {
									if (productDefectInfo.getWorkno() != null) {
										jsonObject2.put("DefectUserID", productDefectInfo.getWorkno().getUserId());
										jsonObject2.put("DefectUserCode", productDefectInfo.getWorkno().getUserCode());
										jsonObject2.put("DefectUserName", productDefectInfo.getWorkno().getUserName());
									}
								} else {
									if (productDefectInfo.getWorkno() != null) {
										//返回原结点生产号
										jsonObject2.put("DefectProductionDataID", productDefectInfo.getWorkno().getProductionDataId());
										jsonObject2.put("DefectUserID", productDefectInfo.getWorkno().getUserId());
										jsonObject2.put("DefectUserCode", productDefectInfo.getWorkno().getUserCode());
										jsonObject2.put("DefectUserName", productDefectInfo.getWorkno().getUserName());
									}
								}
							}
							//没选择责任工序的回传责任人
							if (productDefectInfo.getResponsibilityProcedure() == null && productDefectInfo.getWorkno() != null) {
								jsonObject2.put("DefectUserID", productDefectInfo.getWorkno().getUserId());
								jsonObject2.put("DefectUserCode", productDefectInfo.getWorkno().getUserCode());
								jsonObject2.put("DefectUserName", productDefectInfo.getWorkno().getUserName());
							}
							//责任岗位
							if (productDefectInfo.getWorkType() != null) {
								jsonObject2.put("DefectJobs", productDefectInfo.getWorkType().getJobsID());
							}
							//扣罚id
							if (productDefectInfo.getDefectFines() != null && productDefectInfo.getDefectFines().getDefectFinesId() > 0) {
								jsonObject2.put("DefectFine", productDefectInfo.getDefectFines().getDefectFinesId());
							}
							//扣罚数量
							if (productDefectInfo.getDefectDeduction() != null) {
								jsonObject2.put("DefectDeductionNum", productDefectInfo.getDefectDeduction().getDefectDeductionNum());
							}

							//漏录责任人
							if (productDefectInfo.getMissingDefectWorkNo() != null && productDefectInfo.getMissingDefectWorkNo().getUserId() > 0) {
								jsonObject2.put("MissedUserID", productDefectInfo.getMissingDefectWorkNo().getUserId());
								jsonObject2.put("MissedUserCode", productDefectInfo.getMissingDefectWorkNo().getUserCode());
								jsonObject2.put("MissedUserName", productDefectInfo.getMissingDefectWorkNo().getUserName());
							}

							//选择责任人
							JSONArray DefectResponsibles = new JSONArray();
							List<DutyPerson> dutyPersonList = productBugList.get(j).getDutyPersonList();
							if (dutyPersonList != null && dutyPersonList.size() > 0) {
								for (int k = 0; k < dutyPersonList.size(); k++) {
									JSONObject dutyPerson = new JSONObject();
									dutyPerson.put("StaffID", dutyPersonList.get(k).getStaffId());
									dutyPerson.put("UserID", dutyPersonList.get(k).getUserId());
									dutyPerson.put("UserCode", dutyPersonList.get(k).getUserCode());
									dutyPerson.put("UJobsID", dutyPersonList.get(k).getJobsId());
									dutyPerson.put("StaffStatus", dutyPersonList.get(k).getStaffStatus());
									dutyPerson.put("SJobsID", dutyPersonList.get(k).getsJobsId());
									DefectResponsibles.put(dutyPerson);
								}
								jsonObject2.put("DefectResponsibles", DefectResponsibles);
							}
							//漏录责任人
							JSONArray missingDefectDutyPersonArray = new JSONArray();
							List<DutyPerson> missingDefectDutyPersonList = productBugList.get(j).getMissingDefectDutyPersonList();
							if(missingDefectDutyPersonList != null && missingDefectDutyPersonList.size() > 0) {
								for (int k = 0; k < missingDefectDutyPersonList.size(); k++) {
									JSONObject missingdefectdutyPerson = new JSONObject();
									missingdefectdutyPerson.put("StaffID",missingDefectDutyPersonList.get(k).getStaffId());
									missingdefectdutyPerson.put("UserID",missingDefectDutyPersonList.get(k).getUserId());
									missingdefectdutyPerson.put("UserCode",missingDefectDutyPersonList.get(k).getUserCode());
									missingdefectdutyPerson.put("UJobsID",missingDefectDutyPersonList.get(k).getJobsId());
									missingdefectdutyPerson.put("SJobsID", missingDefectDutyPersonList.get(k).getsJobsId());
									missingdefectdutyPerson.put("StaffStatus",missingDefectDutyPersonList.get(k).getStaffStatus());
									missingDefectDutyPersonArray.put(missingdefectdutyPerson);
								}
								jsonObject2.put("DefectMissedResponsibles",missingDefectDutyPersonArray);
							}

							//附件
							JSONArray DefectImages = new JSONArray();
							List<ImagePath> imgPathList = productBugList.get(j).getDefectImgPath();

							if (imgPathList != null && imgPathList.size() > 0) {
								//上传附件
								for (int m = 0; m < imgPathList.size(); m++) {
									String imagePath = imgPathList.get(m).getLocalPath();
									File file = new File(imagePath);
									if (!file.exists() || file.length() <= 0 || ViewUtil.compressImage(imagePath).length() <= 0) {
										continue;
									}
									WebClient client = new WebClient();
									String json = client.uploadStream(imagePath, "http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/SaveImg",CheckCollectModifyActivity.this);
									if (json == null) {
										Message m3 = new Message();
										m3.what = 0;
										Bundle b = new Bundle();
										b.putString("message", "附件上传失败");
										m3.setData(b);
										saveValidHandler.sendMessage(m3);
										return;
									}
									JSONObject jo = new JSONObject(json);
									JSONObject js = (JSONObject) jo.opt("d");
									int status = js.optInt("Status");
									String message = js.optString("Message");
									if (status != 0) {
										Message msg = new Message();
										msg.what = 0;
										Bundle b1 = new Bundle();
										b1.putString("message", message);
										msg.setData(b1);
										saveValidHandler.sendMessage(msg);
										return;
									}

									String imgpath = js.optString("Result");
									if (imgpath != null) {
										JSONObject Path = new JSONObject();
										Path.put("ImagePath", imgpath);
										DefectImages.put(m, Path);
									}
								}

								if (DefectImages != null && DefectImages.length() > 0) {
									jsonObject2.put("DefectImages", DefectImages);
								}
							}
							productionDefects.put(jsonObject2);
						}
						productionData.put("ProductionDefects", productionDefects);
					}

					ProductClassifyInfo check_leakInfo = (ProductClassifyInfo) check_leak.getSelectedItem();
					ProductClassifyInfo check_nourishing_waterInfo = (ProductClassifyInfo) check_nourishing_water.getSelectedItem();
					ProductClassifyInfo check_nourishing_water_positionInfo = (ProductClassifyInfo) check_nourishing_water_position.getSelectedItem();
					ProductClassifyInfo check_water_testInfo = (ProductClassifyInfo) check_water_test.getSelectedItem();
					ProductClassifyInfo check_water_test_positionInfo = (ProductClassifyInfo) check_water_test_position.getSelectedItem();
					ProductClassifyInfo check_grinding_info = (ProductClassifyInfo) check_grinding_test.getSelectedItem();
					ProductClassifyInfo check_offline_identificatioInfo = (ProductClassifyInfo) check_offline_identificatio.getSelectedItem();
					ProductClassifyInfo check_cold_repair_categoryInfo = (ProductClassifyInfo) check_cold_repair_category.getSelectedItem();

					productionData.put("LENGBUTYPE", check_cold_repair_categoryInfo == null ? "" : check_cold_repair_categoryInfo.getDefectFlagName());
					productionData.put("LeakFlag1", check_leakInfo.getDefectFlagId());
					productionData.put("LeakFlag4", check_nourishing_waterInfo.getDefectFlagId());//养水
					productionData.put("LeakFlag4Position", check_nourishing_water_positionInfo != null ? check_nourishing_water_positionInfo.getDefectFlagName() : "");
					productionData.put("LeakFlag5", check_water_testInfo.getDefectFlagId());//渗水
					productionData.put("LeakFlag5Position", check_water_test_positionInfo != null ? check_water_test_positionInfo.getDefectFlagName() : "");//渗水部位
					productionData.put("LeakFlag7", check_grinding_info != null ? check_grinding_info.getDefectFlagId() : "");//磨光
					productionData.put("LeakFlag6Position", mCheckRepairCrackPositionDate);//裂纹部位
					productionData.put("OfflineFlag", check_offline_identificatioInfo != null ? check_offline_identificatioInfo.getDefectFlagId() : "");
					productionDataEntitys.put(productionData);

					jsonObject.put("productionDataEntitys", productionDataEntitys);
					WebClient client = new WebClient();
					String result = client.doPost("http://" + ServerAddress_ip + ":" +ServerAddress_duankou + Constants.SAVE_CHECK_INFO, jsonObject.toString(), "application/json");
					Bundle b = new Bundle();
					b.putString("result", result);
					Message m = new Message();
					m.setData(b);
					m.what = 4;
					handler.sendMessage(m);
				} catch (JSONException e) {
					e.printStackTrace();
					Message m3 = new Message();
					m3.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m3.setData(b);
					saveValidHandler.sendMessage(m3);
				} catch (Exception e) {
					e.printStackTrace();
					Message m3 = new Message();
					m3.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m3.setData(b);
					saveValidHandler.sendMessage(m3);
				}
			}
		}
	}
}
