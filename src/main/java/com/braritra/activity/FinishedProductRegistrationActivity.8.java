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

public class FinishedProductRegistrationActivity extends Activity{


	private String worknouserCode;
	private String workNoName;
	private Spinner classifySpin;
	private WebClient client = null;
	private ReworkProcedureInfo reworkProcedureInfo;
	private static String checkCollectModify_userCode;
	private String password;
	private String timestamp;

	private int defectflag = 1;
	private String userID = "";

	public Object obj = new Object();

	private int proId;
	private String accountCode;
	private String sessionkey;
	private ProductionInfo productionInfo;
	private String operationFlag;
	private TextView productNumber;

	private String ServerAddress_ip;
	private String ServerAddress_duankou;

	private String remarks;

	private boolean dryRepairFlag = false;


	private SaveValidHandler saveValidHandler = new SaveValidHandler(this);

	private ResultHandler handler = new ResultHandler(this);
	private String checkFlag = "1";

	/** 缺陷信息 */
	List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();
	private List<ProductDefectInfo> componenList=new ArrayList<ProductDefectInfo>();
	private OkAsyncHttpClient mClient;
	private  String CheckBarcode="";
	private  String GOODSMODELforCheck="";


	private static String repeatFlag = "";

	int productionDataId;
	private class SaveRunnable implements Runnable {
		Object obj;
		int GoodsLevelTypeID;
		int GoodsLevelID;
		public SaveRunnable(Object obj, int GoodsLevelTypeID,int GoodsLevelID) {
			this.obj = obj;
			this.GoodsLevelTypeID = GoodsLevelTypeID;
			this.GoodsLevelID=GoodsLevelID;
		}

		@Override
		public void run() {
			synchronized (obj) {
				try {
					ProductClassifyInfo saveClassifyInfo = (ProductClassifyInfo) classifySpin
							.getSelectedItem();
					if (saveClassifyInfo.getGoodsLevelTypeID() == 6) {
						//调用UpdateReworkProduce接口，按返回值rows中的GOODSTYPECODE确定返修工序
						HashMap<String,String> params=new LinkedHashMap<String,String>();
						params.put("barcode",productNumber.getText().toString().trim().replaceAll("\\n",""));
						String resultGOODS=mClient.requestGetBySyn("http://"+ ServerAddress_ip + ":9100/main/login/api/UpdateReworkProduce.ashx",params);
						JSONObject jGOODS=new JSONObject(resultGOODS);
						String msgGOODSresult=jGOODS .optString("rows");

						JSONArray jarrayGOODS=new JSONArray(msgGOODSresult);
						JSONObject jobjGOODS=jarrayGOODS.optJSONObject(0);
						GOODSMODELforCheck = jobjGOODS.optString("GOODSTYPECODE");
						String GOODSTYPECODE=jobjGOODS.optString("GOODSTYPECODE").substring(0,6);
						if("001001".equals(GOODSTYPECODE)){

							reworkProcedureInfo.setReworkProcedureID("138"); //返修工序id
							reworkProcedureInfo.setReworkProcedureName("重烧接收");//返修工序name
						}else if("001002".equals(GOODSTYPECODE)){

							reworkProcedureInfo.setReworkProcedureID("57"); //返修工序id
							reworkProcedureInfo.setReworkProcedureName("4-5重烧交接");//返修工序name
						}
					}


					JSONObject jsonObject =new JSONObject();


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

					productionData.put("CheckFlag", checkFlag);
					productionData.put("Barcode", productionInfo
							.getBarCode());
					productionData.put("UserID", userID);
					productionData.put("UserCode", worknouserCode);
					productionData.put("OPTimeStampPDA", timestamp);
					productionData.put("UserName", workNoName);
					productionData.put("GoodsLevelTypeID",GoodsLevelTypeID);
					productionData.put("IsPDA",1);
					productionData.put("Remarks",remarks);
					productionData.put("GoodsLevelID",GoodsLevelID);
					productionData.put("DefectFlag",defectflag);
					productionData.put("DataKey",repeatFlag);
					if (operationFlag.equals("modify")) {
						productionData.put("PDACheckTime", productionInfo
								.getCheckTime());
						productionData.put("ProductionDataID", productionDataId);
						productionData.put("OrgGoodsLevelTypeID",productionInfo.getGoodsLevelTypeId());
					}
					if(operationFlag.equals("add")&&dryRepairFlag){
						productionData.put("ProductionDataID",productionDataId);
					}
					if (productBugList != null && productBugList.size() > 0) {
						if(reworkProcedureInfo != null){
							productionData.put("ReworkProcedureID",Double.parseDouble(reworkProcedureInfo.getReworkProcedureID()));


							productionData.put("ReworkProcedureName", reworkProcedureInfo.getReworkProcedureName());
						}
						JSONArray productionDefects = new JSONArray();

							for (int j = 0; j < productBugList.size(); j++) {
								ProductDefectInfo productDefectInfo = productBugList
										.get(j);
								JSONObject jsonObject2 = new JSONObject();
								jsonObject2.put("IsPDA", "1");
								jsonObject2.put("PDACheckTime", productDefectInfo
										.getCreateTime());


								jsonObject2.put("DefectID", productDefectInfo
										.getDefectNo().getDefectId());
								jsonObject2.put("DefectCode", productDefectInfo
										.getDefectNo().getDefectCode());
								jsonObject2.put("DefectName", productDefectInfo
										.getDefectNo().getDefectName());

								if (productDefectInfo.getDefectLocation()!=null) {
									jsonObject2.put("DefectPositionID",productDefectInfo.getDefectLocation().getDefectPositionId());
									jsonObject2.put("DefectPositionCode",productDefectInfo.getDefectLocation().getDefectPositionCode());
									jsonObject2.put("DefectPositionName",productDefectInfo.getDefectLocation().getDefectPositionName());

								}


								if (productDefectInfo.isSpecialDefectFlag()) {
									jsonObject2.put("SpecialDefect", 1);
								} else {
									jsonObject2.put("SpecialDefect", 0);
								}



								if (productDefectInfo
										.getResponsibilityProcedure() != null) {

									if (productDefectInfo
											.getResponsibilityProcedure()
											.getDutyProcedureId() > 0) {
										jsonObject2
												.put("DefectProcedureID",
														productDefectInfo
																.getResponsibilityProcedure()
																.getDutyProcedureId());
										jsonObject2
												.put("DefectProcedureCode",
														productDefectInfo
																.getResponsibilityProcedure()
																.getDutyProcedureCode());
										jsonObject2
												.put("DefectProcedureName",
														productDefectInfo
																.getResponsibilityProcedure()
																.getDutyProcedureName());
									}

									if (productDefectInfo
											.getResponsibilityProcedure()
											.getDutyProcedureId() == 0) {
										if (productDefectInfo.getWorkno() != null) {
											jsonObject2.put("DefectUserID",
													productDefectInfo
															.getWorkno().getUserId());
											jsonObject2
													.put("DefectUserCode",
															productDefectInfo
																	.getWorkno()
																	.getUserCode());
											jsonObject2
													.put("DefectUserName",
															productDefectInfo
																	.getWorkno()
																	.getUserName());
										}
									} else {
										if (productDefectInfo.getWorkno() != null) {
											jsonObject2
													.put("DefectProductionDataID",
															productDefectInfo
																	.getWorkno()
																	.getProductionDataId());
											jsonObject2.put("DefectUserID",
													productDefectInfo
															.getWorkno().getUserId());
											jsonObject2
													.put("DefectUserCode",
															productDefectInfo
																	.getWorkno()
																	.getUserCode());
											jsonObject2
													.put("DefectUserName",
															productDefectInfo
																	.getWorkno()
																	.getUserName());
										}
									}

								}


								if (productDefectInfo.getResponsibilityProcedure() == null&& productDefectInfo.getWorkno() != null) {
									jsonObject2.put("DefectUserID", productDefectInfo
											.getWorkno().getUserId());
									jsonObject2
											.put("DefectUserCode",
													productDefectInfo.getWorkno()
															.getUserCode());
									jsonObject2
											.put("DefectUserName",
													productDefectInfo.getWorkno()
															.getUserName());

								}


								if (productDefectInfo.getWorkType() != null){
									jsonObject2.put("DefectJobs", productDefectInfo.getWorkType().getJobsID());
								}

								if (productDefectInfo.getDefectFines() != null
										&& productDefectInfo.getDefectFines()
										.getDefectFinesId() > 0) {
									jsonObject2.put("DefectFine",
											productDefectInfo.getDefectFines()
													.getDefectFinesId());
								}

								if (productDefectInfo.getDefectDeduction() != null) {
									jsonObject2
											.put("DefectDeductionNum",
													productDefectInfo
															.getDefectDeduction()
															.getDefectDeductionNum());
								}


								//#region 漏检责任人
								if (productDefectInfo.getMissingDefectWorkNo() != null
										&& productDefectInfo.getMissingDefectWorkNo()
										.getUserId() > 0) {
									jsonObject2.put("MissedUserID",
											productDefectInfo
													.getMissingDefectWorkNo().getUserId());
									jsonObject2.put("MissedUserCode",
											productDefectInfo
													.getMissingDefectWorkNo()
													.getUserCode());
									jsonObject2.put("MissedUserName",
											productDefectInfo
													.getMissingDefectWorkNo()
													.getUserName());
								}


								//#region 缺陷责任人
								JSONArray DefectResponsibles = new JSONArray();


								List<DutyPerson> dutyPersonList = productBugList.get(j).getDutyPersonList();
								if (dutyPersonList!=null&&dutyPersonList.size() > 0) {
									JSONObject dutyPerson=null;
									for (int i = 0; i < dutyPersonList.size(); i++) {
										dutyPerson = new JSONObject();
										dutyPerson.put("StaffID", dutyPersonList.get(i).getStaffId());
										dutyPerson.put("UserID", dutyPersonList.get(i).getUserId());
										dutyPerson.put("UserCode",	dutyPersonList.get(i).getUserCode());
										dutyPerson.put("UJobsID", dutyPersonList.get(i).getJobsId());
										dutyPerson.put("StaffStatus",	dutyPersonList.get(i).getStaffStatus());
										dutyPerson.put("SJobsID", dutyPersonList.get(i).getsJobsId());
										DefectResponsibles.put(dutyPerson);
									}
									jsonObject2.put("DefectResponsibles", DefectResponsibles);

								}
								//#endregion

								//#region 漏检责任人

								JSONArray missingDefectDutyPersonArray = new JSONArray();
								List<DutyPerson> missingDefectDutyPersonList = productBugList
										.get(j).getMissingDefectDutyPersonList();
								if (missingDefectDutyPersonList!=null&&missingDefectDutyPersonList.size() > 0) {
									JSONObject missingdefectdutyPerson=null;
									for (int i = 0; i < missingDefectDutyPersonList.size(); i++) {
										missingdefectdutyPerson = new JSONObject();
										missingdefectdutyPerson.put("StaffID",	missingDefectDutyPersonList.get(i).getStaffId());
										missingdefectdutyPerson.put("UserID",	missingDefectDutyPersonList.get(i).getUserId());
										missingdefectdutyPerson.put("UserCode",	missingDefectDutyPersonList.get(i).getUserCode());
										missingdefectdutyPerson.put("UJobsID",	missingDefectDutyPersonList.get(i).getJobsId());
										missingdefectdutyPerson.put("SJobsID",	missingDefectDutyPersonList.get(i).getsJobsId());
										missingdefectdutyPerson.put("StaffStatus", missingDefectDutyPersonList.get(i).getStaffStatus());
										missingDefectDutyPersonArray
												.put(missingdefectdutyPerson);
									}
									jsonObject2.put("DefectMissedResponsibles",	missingDefectDutyPersonArray);

								}
								//#endregion

								//#region 新增文件
								WebClient client=null;
								JSONArray DefectImages = new JSONArray();
								List<ImagePath> imgPathList = productBugList.get(j)
										.getDefectImgPath();
								JSONObject imgUrl=null;
								if (imgPathList!= null &&  imgPathList.size() > 0) {
									for (int i = 0; i < imgPathList.size(); i++) {
										String imagePath=imgPathList.get(i).getLocalPath();
										File file=new File(imagePath);
										if (file.exists()&&file.length()>0) {
											File newPicFile=ViewUtil.compressImage(imagePath);
											if (newPicFile.length()>0) {
												client = new WebClient();
												String json = client.uploadStream(
														imagePath,
														"http://" + ServerAddress_ip
																+ ":" + ServerAddress_duankou
																+ Constants.serverAction + "/SaveImg",FinishedProductRegistrationActivity.this);
												if (json==null) {
													Message msg = new Message();
													msg.what = 0;
													Bundle data = new Bundle();
													data.putString("message", "附件上传失败");
													msg.setData(data);
													saveValidHandler.sendMessage(msg);
													return;
												}
												JSONObject jo1=new JSONObject(json);
												JSONObject joImg=(JSONObject)jo1.opt("d");
												int status = joImg.optInt("Status");
												String message = joImg.optString("Message");

												if (status == 0) {
													String imgpath = joImg.optString("Result");

													if (imgpath !=null) {
														imgUrl = new JSONObject();
														imgUrl.put("ImagePath", imgpath);
														DefectImages.put(i, imgUrl);
													}

												} else {
													Message msg = new Message();
													msg.what = 0;
													Bundle data = new Bundle();
													data.putString("message", message);
													msg.setData(data);
													saveValidHandler.sendMessage(msg);
													return;
												}
											}
										}
									}
									if(DefectImages!=null&&DefectImages.length() > 0)
										jsonObject2.put("DefectImages",DefectImages);
								}
								//#endregion

								productionDefects.put(jsonObject2);
							}

						productionData.put("ProductionDefects",productionDefects);
					}

					productionDataEntitys.put(productionData);

					jsonObject.put("productionDataEntitys", productionDataEntitys);

					//新增部位表
					JSONArray componenListArray = new JSONArray();
					if(componenList!=null&&componenList.size()>0){
						for(int i=0;i<componenList.size();i++){
							JSONObject componenListobj = new JSONObject();
							componenListobj.put("FrmLossCheck",componenList.get(i).getFrmLossCheck());
							componenListobj.put("RecoverCheck",componenList.get(i).getRecoverCheck());
							componenListobj.put("NewCheck",componenList.get(i).getNewCheck());
							componenListobj.put("NEWIDNRKONLYCODE",componenList.get(i).getNEWIDNRKONLYCODE());
							componenListobj.put("MATNR",componenList.get(i).getMATNR());
							componenListobj.put("idnrk",componenList.get(i).getIdnrk());
							componenListobj.put("IDNRKONLYCODE",componenList.get(i).getIDNRKONLYCODE());
							componenListobj.put("menge",componenList.get(i).getMenge());
							componenListobj.put("meins",componenList.get(i).getMeins());
							componenListobj.put("DetailName",componenList.get(i).getDetailName());
							componenListobj.put("CHARG",componenList.get(i).getCHARG());
							componenListobj.put("LGORT",componenList.get(i).getLGORT());
							componenListobj.put("SCRAPREASON",componenList.get(i).getReason());
							componenListobj.put("RELATIONID",componenList.get(i).getRelationid());
							componenListArray.put(componenListobj);
						}
					}
					jsonObject.put("bomDetailTable",componenListArray);
					jsonObject.put("module", "ProductionData");
					jsonObject.put("action", "AddCheckBarcode");
					JSONObject data =new JSONObject();
					data.put("procedureID",CheckBarcode);
					data.put("productionDataEntitys", productionDataEntitys);
					data.put("bomDetailTable",componenListArray);
					jsonObject.put("jsonData",data.toString());

					WebClient client = new WebClient();
					String result = client
							.doPost(
									"http://" + ServerAddress_ip
											+ ":" + ServerAddress_duankou
									+ Constants.serverAction + "/DoAction",
									jsonObject.toString(),
									"application/json");

					Bundle data1 = new Bundle();
					data1.putString("result",result);
					Message msg1 = new Message();
					msg1.setData(data1);
					msg1.what = 4;
					handler.sendMessage(msg1);
				} catch (JSONException e) {
					e.printStackTrace();

					Message msg = new Message();
					msg.what = 0;
					Bundle data2 = new Bundle();
					data2.putString("message", "json数据异常");
					msg.setData(data2);
					saveValidHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 0;
					Bundle data2 = new Bundle();
					data2.putString("message", "网络连接异常");
					msg.setData(data2);
					saveValidHandler.sendMessage(msg);
				}


			}
		}
	}
}
