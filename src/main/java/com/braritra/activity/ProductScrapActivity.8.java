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

public class ProductScrapActivity extends Activity
{
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String accountCode;
	private String productScrap_userCode;
	private String password;
	private String sessionkey;
	private String barcode;
	private ScrapProductionLine spl = null;
	private Goods goods = null;
	private int productId;
	private String mouldCode;
	private GroutingDaily gd;
	int goodsLevelTypeId;
	private int goodslevelId;
	private ScrapReason sr;
	private String scrapDate;
	private WorkNo wn;
	private String memo;
	private DefectFines df;
	private String settlementFlag;
	private String IsPublicBody;
	private List<DutyPerson> checkedDutyPersonList = null;
	private List<DutyPerson> originalDutyPersonList = null;
	private GroutingUser groutingUser = null;
	private String groutingMouldCode;
	private String IsRefire;
	private WebClient client = null;
	private ResponsibilityProcedure procedure;
	private int ResponType = 0;
	int mainResponProcedureId;
	int responProcedureId;
	private String scrapFines;
	private GroutingLine groutingLine;
	private Object obj = new Object();

	/**
	 * Builds the scrap product update request, posts it to the server and
	 * reports the result through the handlers.
	 */
	private class UpdateRunnable implements Runnable
	{
		Object obj = null;

		public UpdateRunnable(Object obj)
		{
			this.obj = obj;
		}

		@SuppressWarnings({ })
		@Override
		public void run()
		{
			synchronized (obj)
			{
				JSONObject js2 = null;
				try
				{
					client = new WebClient();
					js2 = new JSONObject();
					js2.put("accountCode", accountCode);
					js2.put("userCode", productScrap_userCode);
					js2.put("userPassword", password);
					js2.put("sessionKey", sessionkey);

					// UpdateSProductEntity
					JSONObject js3 = new JSONObject();
					js3.put("BarCode", barcode);
					if (spl != null)
					{
						js3.put("ProductionLineID", spl.getProductLineId());
						js3.put("ProductionLineCode", spl.getProductLineCode());
						js3.put("ProductionLineName", spl.getProductLineName());
					}

					js3.put("GoodsID", goods.getGoodsId());
					js3.put("GoodsCode", goods.getGoodsCode());
					js3.put("GoodsName", goods.getGoodsName());
					js3.put("GroutingDailyID", gd.getGroutingDailyId());
					js3.put("GroutingDailyDetailID", gd.getGroutingDailyDetailId());
					js3.put("GroutingDatePDA", gd.getGroutingDate());

					js3.put("GroutingLineID", groutingLine.getGroutingLineId());
					js3.put("GroutingLineCode", groutingLine.getGroutingLineCode());
					js3.put("GroutingLineName", groutingLine.getGroutingLineName());
					js3.put("GMouldTypeID", groutingLine.getgMouldTypeId());
					js3.put("GroutingMouldCode", groutingMouldCode);
					js3.put("GroutingLineDetailID", groutingLine.getGroutingLineDetailId());

					js3.put("GoodsLevelTypeID", goodsLevelTypeId);
					js3.put("GoodsLevelID", goodslevelId);
					js3.put("MouldCode", mouldCode);
					js3.put("ScrapProductID", productId);
					if (!TextUtils.isEmpty(scrapDate))
					{
						js3.put("ScrapDatePDA", scrapDate);
					}
					js3.put("Rreason", sr.getDictionaryValue());
					if (wn != null)
					{
						js3.put("ResponUserID", wn.getUserId());
						js3.put("ResponUserCode", wn.getUserCode());
						js3.put("ResponUserName", wn.getUserName());
					}
					if (!TextUtils.isEmpty(memo))
					{
						js3.put("Remarks", memo);
					}
					if (df.getDefectFinesId() != -1)
					{
						js3.put("AuditStatus", df.getDefectFinesId());
					}

					js3.put("SettlementFlag", Integer.parseInt(settlementFlag));
					js3.put("ResponType", ResponType);
					js3.put("GroutingUserID", groutingUser.getGroutingUserId());
					js3.put("GroutingUserCode", groutingUser.getGroutingUserCode());
					js3.put("GroutingNum", groutingUser.getGroutingNum());
					js3.put("IsPublicBody", Integer.parseInt(IsPublicBody));
					js3.put("IsReFire", IsRefire);
					if (!TextUtils.isEmpty(scrapFines))
					{
						js3.put("ScrapFine", scrapFines);
					}

					js2.put("UpdateSProductEntity", js3);

					// UpdateRProcedureEntity
					JSONObject js4 = new JSONObject();
					if (responProcedureId > 0)
					{
						js4.put("ResponProcedureID", mainResponProcedureId);
						js4.put("ValueFlag", 0);
						js2.put("UpdateRProcedureEntity", js4);
					}

					if (ResponType == 3)
					{
						js4.put("BarCode", barcode);
						js4.put("ProductionLineID", spl.getProductLineId());
						js4.put("ProductionLineCode", spl.getProductLineCode());
						js4.put("ProductionLineName", spl.getProductLineName());
						if (procedure.getDutyProcedureId() > 0)
						{
							js4.put("ProductionDataID", procedure.getProductionDataId());
							js4.put("ProcedureID", procedure.getDutyProcedureId());
							js4.put("ProcedureCode", procedure.getDutyProcedureCode());
							js4.put("ProcedureName", procedure.getDutyProcedureName());
						}
						js4.put("UserID", wn.getUserId());
						js4.put("UserCode", wn.getUserCode());
						js4.put("UserName", wn.getUserName());
						js2.put("UpdateRProcedureEntity", js4);
					}

					// UpdateSResponsibleList
					JSONArray staffArray = new JSONArray();
					if (checkedDutyPersonList != null && checkedDutyPersonList.size() > 0)
					{
						for (DutyPerson dp : checkedDutyPersonList)
						{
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
						js2.put("UpdateSResponsibleList", staffArray);
					}

					// YSResponsibleList
					JSONArray originalStaffArray = new JSONArray();
					if (originalDutyPersonList != null && originalDutyPersonList.size() > 0)
					{
						for (DutyPerson dp : originalDutyPersonList)
						{
							JSONObject js6 = new JSONObject();
							js6.put("ResponsibleID", dp.getResponsibleId());
							js6.put("ScrapProductID", dp.getScrapProductID());
							js6.put("BarCode", dp.getBarCode());
							js6.put("ResponType", dp.getResponseType());
							js6.put("ResponProcedureID", dp.getResponsibilityProcedureId());
							js6.put("StaffID", dp.getStaffId());
							js6.put("UserID", dp.getUserId());
							js6.put("UserCode", dp.getUserCode());
							js6.put("UJobsID", dp.getuJobsId());
							js6.put("SJobsID", dp.getsJobsId());
							js6.put("StaffStatus", dp.getStaffStatus());
							js6.put("UserName", dp.getUserName());
							originalStaffArray.put(js6);
						}
						js2.put("YSResponsibleList", originalStaffArray);
					}

					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/UpdateScrapProduct",
							js2.toString(), "application/json");

					Message m = new Message();
					Bundle b = new Bundle();
					b.putString("result", result);
					m.setData(b);
					m.what = 5;
					saveHandler.sendMessage(m);

				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m.setData(b);
					barcodeHandler.sendMessage(m);

				}
				catch (Exception e)
				{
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
