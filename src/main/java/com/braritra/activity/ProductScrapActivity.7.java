package com.braritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import com.braritra.utils.Constants;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductScrapActivity extends Activity {
	private String IsPublicBody;
	private String IsRefire;
	private String ServerAddress_duankou;
	private String ServerAddress_ip;
	private String accountCode;
	private String barcode;
	private ResponsibilityProcedure completeProcedure;
	private DefectFines df;
	private GroutingDaily gd;
	private int goodslevelId;
	private GroutingLine groutingLine;
	private String groutingMouldCode;
	private String memo;
	private String mouldCode;
	private String password;
	private ResponsibilityProcedure procedure;
	private String productScrap_userCode;
	private String repairFlag;
	private String scrapDate;
	private String scrapFines;
	private String sessionkey;
	private ScrapReason sr;
	private int trademarkId;
	private WorkNo wn;
	private ScrapProductionLine spl = null;
	private Goods goods = null;
	private List<DutyPerson> checkedDutyPersonList = null;
	private GroutingUser groutingUser = null;
	private WebClient client = null;
	private int ResponType = 0;
	private Object obj = new Object();
    
	private class DutyPersonRunnable implements Runnable{
		String workno;
		
		public DutyPersonRunnable(String workno){
			this.workno = workno;
		}

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js1 = new JSONObject();
				js1.put("accountCode", accountCode);
				js1.put("userCode", productScrap_userCode);
				js1.put("userPassword", password);
				js1.put("sessionKey", sessionkey);
				js1.put("usercode", workno);
				String result1 = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetUserCode", js1.toString(),
						"application/json");
				JSONObject j1 = new JSONObject(result1);
				JSONObject j2 = j1.optJSONObject("d");
				int status2 = j2.optInt("Status");
				String message2 = j2.optString("Message");
				if(status2 == 0){
					String result2 = j2.optString("Result");
					JSONObject jo3 = new JSONObject(result2);
					JSONArray jarray3 = jo3.optJSONArray("TUser");
					if(jarray3 != null && jarray3.length() >0){
						JSONObject j4 = jarray3.optJSONObject(0);
						double userId = j4.optDouble("USERID");
						String userCode = j4.optString("USERCODE");
						String userName = j4.optString("USERNAME");
						
						wn = new WorkNo();
						wn.setUserId(userId);
						wn.setUserCode(userCode);
						wn.setUserName(userName);
						
						//获取此员工所有信息
						client = new WebClient();
						JSONObject js2 = new JSONObject();
						js2.put("accountCode", accountCode);
						js2.put("userCode", productScrap_userCode);
						js2.put("userPassword", password);
						js2.put("sessionKey", sessionkey);
						js2.put("userId", wn.getUserId());
						String result3 = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/SearchHrStaffInfo", js2.toString(),
								"application/json");
						Bundle b = new Bundle();
						Message m = new Message();
						m.what = 3;
						b.putString("result", result3);
						m.setData(b);
						saveHandler.sendMessage(m);
					}else {
						Message m = new Message();
						m.what = 10;
						Bundle b = new Bundle();
						b.putString("message", "此工号不存在");
						m.setData(b);
						barcodeHandler.sendMessage(m);
					}

				}else {
					Message m = new Message();
					m.what = 8;
					Bundle b = new Bundle();
					b.putInt("status", status2);
					b.putString("message", message2);
					m.setData(b);
					barcodeHandler.sendMessage(m);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 5;
				Bundle b = new Bundle();
				b.putString("message", "json数据异常");
				m.setData(b);
				barcodeHandler.sendMessage(m);
			}catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 5;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				barcodeHandler.sendMessage(m);
			}
			
		}

		
		
	}
	
	private class SaveRunnable implements Runnable{
		
		Object obj = null;
		int responType = 0;
		
		public SaveRunnable(Object obj, int ResponType){
			this.obj = obj;
			this.responType = ResponType;
		}

		@Override
		public void run() {
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", productScrap_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					//此处写死
					js.put("GoodsLevelTypeID", 8);
					String result = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetGoodsLevelDataById", js.toString(), "application/json");
					JSONObject jo = new JSONObject(result);
					JSONObject jo1 = (JSONObject)jo.opt("d");
					int status = jo1.optInt("Status");//0成功
					String message = jo1.optString("Message");
					if(status == 0){
						String rest = jo1.optString("Result");
						JSONArray jarray = new JSONArray(rest);
						JSONObject js1 = (JSONObject)jarray.opt(0);
						goodslevelId = (int) js1.optDouble("GOODSLEVELID");
						
						//获取登录信息
						client = new WebClient();
						JSONObject js2 = new JSONObject();
						js2.put("accountCode", accountCode);
						js2.put("userCode", productScrap_userCode);
						js2.put("userPassword", password);
						js2.put("sessionKey", sessionkey);
						
						//报废信息
						JSONObject js3 = new JSONObject();
						js3.put("BarCode", barcode);
						//生产线
						if(spl != null){
							js3.put("ProductionLineID", spl.getProductLineId());
							js3.put("ProductionLineCode", spl.getProductLineCode());
							js3.put("ProductionLineName", spl.getProductLineName());
						}
						//商品
						if(goods != null){
							js3.put("GoodsID", goods.getGoodsId());
							js3.put("GoodsCode", goods.getGoodsCode());
							js3.put("GoodsName", goods.getGoodsName());
						}
						//注浆日报
						if(gd != null){
							js3.put("GroutingDailyID", gd.getGroutingDailyId());
							js3.put("GroutingDailyDetailID", gd.getGroutingDailyDetailId());
							js3.put("GroutingDatePDA", gd.getGroutingDate());
						}
						//注浆线
						if(groutingLine != null){
							js3.put("GroutingLineID", groutingLine.getGroutingLineId());
							js3.put("GroutingLineCode", groutingLine.getGroutingLineCode());
							js3.put("GroutingLineName", groutingLine.getGroutingLineName());
							js3.put("GMouldTypeID", groutingLine.getgMouldTypeId());
							js3.put("GroutingLineDetailID", groutingLine.getGroutingLineDetailId());
						}
						//工位
						js3.put("GroutingMouldCode", groutingMouldCode);
						//层次ID
						js3.put("GoodsLevelTypeID", 8);
						js3.put("GoodsLevelID", goodslevelId);
						js3.put("MouldCode", mouldCode);
						//废品日期
						if(!TextUtils.isEmpty(scrapDate)){
							js3.put("ScrapDatePDA", scrapDate);
						}
						//报废原因
						if(sr != null){
							js3.put("Rreason", sr.getDictionaryValue());
						}
						//责任人
						if(wn != null){
							js3.put("ResponUserID", wn.getUserId());
							js3.put("ResponUserCode", wn.getUserCode());
							js3.put("ResponUserName", wn.getUserName());
						}
						//备注
						if(!TextUtils.isEmpty(memo)){
							js3.put("Remarks", memo);
						}
						//处置方式
						if(df.getDefectFinesId() != -1){
							js3.put("AuditStatus", df.getDefectFinesId());
						}
						//是否已结算 默认0 未结算
						js3.put("SettlementFlag", 0);
						//责任类型
						js3.put("ResponType", responType);
						//注浆工号
						if(groutingUser != null){
							js3.put("GroutingUserID", groutingUser.getGroutingUserId());
							js3.put("GroutingUserCode", groutingUser.getGroutingUserCode());
							js3.put("GroutingNum", groutingUser.getGroutingNum());
						}
						js3.put("IsPublicBody", Integer.parseInt(IsPublicBody));
						js3.put("IsReFire", IsRefire);
						//工序
						if(completeProcedure != null){
							js3.put("ProcedureID", completeProcedure.getDutyProcedureId());
							js3.put("ProcedureCode", completeProcedure.getDutyProcedureCode());
							js3.put("ProcedureName", completeProcedure.getDutyProcedureName());
						}
						js3.put("SpecialRepairflag", repairFlag);
						//罚款
						if(!TextUtils.isEmpty(scrapFines)){
							js3.put("ScrapFine", scrapFines);
						}
						//品牌
						js3.put("LogoID", trademarkId);
						
						js2.put("SProductEntity", js3);
						
						//责任工序
						if(responType == 3){
							JSONObject js4 = new JSONObject();
							js4.put("BarCode", barcode);
							if(spl != null){
								js4.put("ProductionLineID", spl.getProductLineId());
								js4.put("ProductionLineCode", spl.getProductLineCode());
								js4.put("ProductionLineName", spl.getProductLineName());
							}
							if(procedure != null && procedure.getDutyProcedureId() > 0){
								js4.put("ProductionDataID", procedure.getProductionDataId());
								js4.put("ProcedureID", procedure.getDutyProcedureId());
								js4.put("ProcedureCode", procedure.getDutyProcedureCode());
								js4.put("ProcedureName", procedure.getDutyProcedureName());
							}
							if(wn != null){
								js4.put("UserID", wn.getUserId());
								js4.put("UserCode", wn.getUserCode());
								js4.put("UserName", wn.getUserName());
							}
							
							js2.put("RProcedureEntity", js4);
						}
						
						//牵连责任人
						JSONArray staffArray = new JSONArray();
						if(checkedDutyPersonList != null && checkedDutyPersonList.size() > 0){
							for(DutyPerson dp : checkedDutyPersonList){
								JSONObject js5 = new JSONObject();
								js5.put("BarCode", barcode);
								js5.put("StaffID", dp.getStaffId());
								js5.put("StaffStatus", dp.getStaffStatus());
								js5.put("UserID", wn.getUserId());
								js5.put("UserCode", wn.getUserCode());
								js5.put("UJobsID", dp.getuJobsId());
								js5.put("SJobsID", dp.getsJobsId());
								
								staffArray.put(js5);
							}
							
							js2.put("SResponsibleList", staffArray);
						}
						
						
						
						String result2 = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/AddScrapProduct", js2.toString(),
								"application/json");
						
						Message m = new Message();
						Bundle b = new Bundle();
						b.putString("result", result2);
						m.setData(b);
						m.what = 4;
						saveHandler.sendMessage(m);
						
					}else {
						Message m = new Message();
						m.what = 3;
						Bundle b5 = new Bundle();
						b5.putInt("status", status);
						b5.putString("message", message);
						m.setData(b5);
						barcodeHandler.sendMessage(m);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m.setData(b);
					barcodeHandler.sendMessage(m);
				}catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					barcodeHandler.sendMessage(m);
				}
				
			}
			
		}
		
	}
	

}
