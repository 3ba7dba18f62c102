package com.braritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import com.braritra.model.DutyPerson;
import com.braritra.model.ImagePath;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.ViewUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：验货采集
 */
public class CheckCollectAddActivity extends Activity {

	private EditText bugnotxt;

	private ProductionInfo productionInfo;

	int productionDataId;

	// 返修工序
	private ReworkProcedureInfo reworkProcedureInfo;

	private int proId;

	private String workNoName;

	private String remarks;

	private Button save;

	private String operationFlag;

	private String sessionkey;

	private EditText loctxt;

	private int defectflag = 1;

	// 服务器地址
	private String ServerAddress_ip;

	// 端口号;
	private String ServerAddress_duankou;

	// 当前系统时间
	private String timestamp;

	private Handler mHandler;

	// 用户账号
	private String accountCode;

	// 用户密码
	private String password;

	private WebClient client = null;

	// 用户Id
	private String userID = "";

	// 验货采集的用户代码
	private static String checkCollectAdd_userCode;

	private static String repeatFlag = "";

	private Object obj = new Object();

	private boolean dryRepairFlag = false;

	private String worknouserCode;

	private ExceptionHandler exceptionHandler = new ExceptionHandler(this);

	private SaveValidHandler saveValidHandler = new SaveValidHandler(this);

	private ResultHandler handler = new ResultHandler(this);

	private String checkFlag = "1";

	// 验货采集的缺陷信息
	private List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();

	/**
	 * 获取返修工序
	 * 
	 */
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
				String result = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_duankou + Constants.GET_ENDPRODUCT_REWORK_PROCEDURE,
						jsonObject.toString(), "application/json");
				b.putString("result", result);
				message.what = 3;
				message.setData(b);
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 3;
				Bundle b3 = new Bundle();
				b3.putString("message", "json数据异常");
				m.setData(b3);
				saveValidHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 3;
				Bundle b3 = new Bundle();
				b3.putString("message", "网络连接异常");
				m.setData(b3);
				saveValidHandler.sendMessage(m);
			}
		}
	}

	/**
	 * 验货采集保存
	 * 
	 */
	private class SaveRunnable implements Runnable {

		Object obj;

		int GoodsLevelTypeID;

		int GoodsLevelID;

		public SaveRunnable(Object obj, int GoodsLevelTypeID, int GoodsLevelID) {
			this.obj = obj;
			this.GoodsLevelTypeID = GoodsLevelTypeID;
			this.GoodsLevelID = GoodsLevelID;
		}

		@Override
		public void run() {
			synchronized (obj) {
				try {
					JSONObject jsonObject = new JSONObject();
					if (productBugList != null && productBugList.size() > 0) {
						defectflag = 2;
					}
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", checkCollectAdd_userCode);
					jsonObject.put("userPassword", password);
					jsonObject.put("sessionKey", sessionkey);
					jsonObject.put("procedureID", proId);
					JSONArray productionDataEntitys = new JSONArray();
					JSONObject productionData = new JSONObject();
					productionData.put("CheckFlag", checkFlag);
					productionData.put("Barcode", productionInfo.getBarCode());
					productionData.put("UserID", userID);
					productionData.put("UserCode", worknouserCode);
					productionData.put("UserName", workNoName);
					productionData.put("GoodsLevelTypeID", GoodsLevelTypeID);
					productionData.put("GoodsLevelID", GoodsLevelID);
					productionData.put("IsPDA", 1);
					productionData.put("OPTimeStampPDA", timestamp);
					productionData.put("DataKey", repeatFlag);
					productionData.put("DefectFlag", defectflag);
					productionData.put("Remarks", remarks);
					if (operationFlag.equals("modify")) {
						productionData.put("PDACheckTime",
								productionInfo.getCheckTime());
						productionData.put("ProductionDataID", productionDataId);
						productionData
								.put("OrgGoodsLevelTypeID",
										productionInfo.getGoodsLevelTypeId());
					}
					if (operationFlag.equals("add") && dryRepairFlag) {
						productionData.put("ProductionDataID", productionDataId);
					}
					if (productBugList != null && productBugList.size() > 0) {
						if (reworkProcedureInfo != null) {
							productionData.put("ReworkProcedureID", Double
									.parseDouble(reworkProcedureInfo
											.getReworkProcedureID()));
							productionData.put("ReworkProcedureName",
									reworkProcedureInfo.getReworkProcedureName());
						}
						JSONArray productionDefects = new JSONArray();
						for (int j = 0; j < productBugList.size(); j++) {
							ProductDefectInfo productDefectInfo = productBugList
									.get(j);
							JSONObject jsonObject2 = new JSONObject();
							jsonObject2.put("IsPDA", "1");
							jsonObject2.put("PDACheckTime",
									productDefectInfo.getCreateTime());
							jsonObject2.put("DefectID", productDefectInfo
									.getDefectNo().getDefectId());
							jsonObject2.put("DefectCode", productDefectInfo
									.getDefectNo().getDefectCode());
							jsonObject2.put("DefectName", productDefectInfo
									.getDefectNo().getDefectName());
							if (productDefectInfo.getDefectLocation() != null) {
								jsonObject2
										.put("DefectPositionID",
												productDefectInfo
														.getDefectLocation()
														.getDefectPositionId());
								jsonObject2
										.put("DefectPositionCode",
												productDefectInfo
														.getDefectLocation()
														.getDefectPositionCode());
								jsonObject2
										.put("DefectPositionName",
												productDefectInfo
														.getDefectLocation()
														.getDefectPositionName());
							}
							if (productDefectInfo.getResponsibilityProcedure() != null) {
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
												productDefectInfo.getWorkno()
														.getUserId());
										jsonObject2.put("DefectUserCode",
												productDefectInfo.getWorkno()
														.getUserCode());
										jsonObject2.put("DefectUserName",
												productDefectInfo.getWorkno()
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
												productDefectInfo.getWorkno()
														.getUserId());
										jsonObject2.put("DefectUserCode",
												productDefectInfo.getWorkno()
														.getUserCode());
										jsonObject2.put("DefectUserName",
												productDefectInfo.getWorkno()
														.getUserName());
									}
								}
							}
							if (productDefectInfo.getResponsibilityProcedure() == null) {
								if (productDefectInfo.getWorkno() != null) {
									jsonObject2.put("DefectUserID",
											productDefectInfo.getWorkno()
													.getUserId());
									jsonObject2.put("DefectUserCode",
											productDefectInfo.getWorkno()
													.getUserCode());
									jsonObject2.put("DefectUserName",
											productDefectInfo.getWorkno()
													.getUserName());
								}
							}
							if (productDefectInfo.getWorkType() != null) {
								jsonObject2.put("DefectJobs", productDefectInfo
										.getWorkType().getJobsID());
							}
							if (productDefectInfo.getDefectFines() != null
									&& productDefectInfo.getDefectFines().getDefectFinesId() > 0) {
								jsonObject2.put("DefectFine", productDefectInfo
										.getDefectFines().getDefectFinesId());
							}
							if (productDefectInfo.getDefectDeduction() != null) {
								jsonObject2
										.put("DefectDeductionNum",
												productDefectInfo
														.getDefectDeduction()
														.getDefectDeductionNum());
							}
							if (productDefectInfo.isSpecialDefectFlag()) {
								jsonObject2.put("SpecialDefect", 1);
							} else {
								jsonObject2.put("SpecialDefect", 0);
							}
							// 漏检工号
							if (productDefectInfo.getMissingDefectWorkNo() != null
									&& productDefectInfo
											.getMissingDefectWorkNo()
											.getUserId() > 0) {
								jsonObject2.put("MissedUserID", productDefectInfo.getMissingDefectWorkNo().getUserId());
								jsonObject2.put("MissedUserCode",
										productDefectInfo.getMissingDefectWorkNo().getUserCode());
								jsonObject2.put("MissedUserName",
										productDefectInfo.getMissingDefectWorkNo().getUserName());
							}
							JSONArray DefectResponsibles = new JSONArray();
							List<DutyPerson> dutyPersonList = productBugList.get(j).getDutyPersonList();
							if (dutyPersonList != null && dutyPersonList.size() > 0) {
								for (int k = 0; k < dutyPersonList.size(); k++) {
									JSONObject dutyPerson = new JSONObject();
									dutyPerson.put("StaffID", dutyPersonList
											.get(k).getStaffId());
									dutyPerson.put("UserID", dutyPersonList
											.get(k).getUserId());
									dutyPerson.put("UserCode", dutyPersonList
											.get(k).getUserCode());
									dutyPerson.put("UJobsID", dutyPersonList
											.get(k).getJobsId());
									dutyPerson.put("StaffStatus",
											dutyPersonList.get(k)
													.getStaffStatus());
									dutyPerson.put("SJobsID", dutyPersonList
											.get(k).getsJobsId());
									DefectResponsibles.put(dutyPerson);
								}
								jsonObject2.put("DefectResponsibles",
										DefectResponsibles);
							}
							// 漏检追责人
							JSONArray missingDefectDutyPersonArray = new JSONArray();
							List<DutyPerson> missingDefectDutyPersonList = productBugList.get(j).getMissingDefectDutyPersonList();
							if (missingDefectDutyPersonList != null
									&& missingDefectDutyPersonList.size() > 0) {
								for (int m = 0; m < missingDefectDutyPersonList
										.size(); m++) {
									JSONObject missingdefectdutyPerson = new JSONObject();
									missingdefectdutyPerson.put("StaffID",
											missingDefectDutyPersonList.get(m)
													.getStaffId());
									missingdefectdutyPerson.put("UserID",
											missingDefectDutyPersonList.get(m)
													.getUserId());
									missingdefectdutyPerson.put("UserCode",
											missingDefectDutyPersonList.get(m)
													.getUserCode());
									missingdefectdutyPerson.put("UJobsID",
											missingDefectDutyPersonList.get(m)
													.getJobsId());
									missingdefectdutyPerson.put("SJobsID",
											missingDefectDutyPersonList.get(m)
													.getsJobsId());
									missingdefectdutyPerson.put("StaffStatus",
											missingDefectDutyPersonList.get(m)
													.getStaffStatus());
									missingDefectDutyPersonArray
											.put(missingdefectdutyPerson);
								}
								jsonObject2.put("DefectMissedResponsibles",
										missingDefectDutyPersonArray);
							}

							JSONArray DefectImages = new JSONArray();
							List<ImagePath> imgPathList = productBugList.get(j).getDefectImgPath();
							if (imgPathList != null && imgPathList.size() > 0) {
								for (int m = 0; m < imgPathList.size(); m++) {
									String imagePath = imgPathList.get(m).getLocalPath();
									// 上传图片
									File file = new File(imagePath);
									if (file.exists() && file.length() > 0
											&& ViewUtil.compressImage(imagePath).length() > 0) {
										WebClient client = new WebClient();
										String json = client
												.uploadStream(
														imagePath,
														new StringBuilder()
																.append("http://")
																.append(ServerAddress_ip)
																.append(":")
																.append(ServerAddress_duankou)
																.append(Constants.serverAction)
																.append("/SaveImg")
																.toString(),
														CheckCollectAddActivity.this);
										if (json == null) {
											Message m3 = new Message();
											Bundle b = new Bundle();
											b.putString("message", "附件上传失败");
											m3.what = 0;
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
								}
								if (DefectImages != null
										&& DefectImages.length() > 0) {
									jsonObject2.put("DefectImages",
											DefectImages);
								}
							}
							productionDefects.put(jsonObject2);
						}
						productionData.put("ProductionDefects",
								productionDefects);
					}
					productionDataEntitys.put(productionData);
					jsonObject.put("productionDataEntitys", productionDataEntitys);
					WebClient client = new WebClient();
					String result = client.doPost(new StringBuilder()
							.append("http://").append(ServerAddress_ip)
							.append(":").append(ServerAddress_duankou)
							.append(Constants.SAVE_CHECK_INFO).toString(),
							jsonObject.toString(), "application/json");
					Bundle b = new Bundle();
					b.putString("result", result);
					Message m = new Message();
					m.setData(b);
					m.what = 4;
					handler.sendMessage(m);
				} catch (JSONException e) {
					e.printStackTrace();
					Message m3 = new Message();
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m3.what = 0;
					m3.setData(b);
					saveValidHandler.sendMessage(m3);
				} catch (Exception e) {
					e.printStackTrace();
					Message m3 = new Message();
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m3.what = 0;
					m3.setData(b);
					saveValidHandler.sendMessage(m3);
				}
			}
		}
	}

	/**
	 * 校验生产工号
	 * 
	 */
	private class UserRunnable implements Runnable {

		JSONObject jsonObject;

		public UserRunnable(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		@Override
		public void run() {
			Message message = new Message();
			client = new WebClient();
			try {
				Bundle b = new Bundle();
				String result = client.doPost(
						"http://" + ServerAddress_ip + ":"
								+ ServerAddress_duankou
								+ Constants.PRODUCER_NO_VALID,
						jsonObject.toString(), "application/json");
				b.putString("result", result);
				message.what = 0;
				message.setData(b);
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "json数据异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
	}

	private static class SaveValidHandler extends Handler {

		private final WeakReference mActivity;

		public SaveValidHandler(CheckCollectAddActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final CheckCollectAddActivity activity = (CheckCollectAddActivity) mActivity.get();
			String msg1;
			String msg2;
			String msg3;
			String msg4;
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				msg1 = msg.getData().getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(), msg1,
						2000);
				activity.save.setEnabled(true);
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				msg2 = msg.getData().getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(), msg2,
						2000);
				activity.loctxt.setFocusable(true);
				activity.loctxt.requestFocus();
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				msg3 = msg.getData().getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(), msg3,
						2000);
				activity.bugnotxt.setFocusable(true);
				activity.bugnotxt.requestFocus();
				break;
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if (activity.mHandler != null) {
					activity.mHandler.removeCallbacksAndMessages(null);
					activity.mHandler.getLooper().quit();
				}
				msg4 = msg.getData().getString("message");
				CommonUtil.setDefault(2, activity.getApplicationContext());
				CustomToast.showToast(activity.getApplicationContext(), msg4,
						2000);
				break;
			default:
				break;
			}
		}
	}
}
