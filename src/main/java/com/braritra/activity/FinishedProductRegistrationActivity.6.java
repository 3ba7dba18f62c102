package com.braritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.ProductClassifyAdapter;
import com.braritra.adapter.ReworkProcedureSpinnerAdapter;
import com.braritra.adapter.SwipeAdapter;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.ImagePath;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.SwipeListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishedProductRegistrationActivity extends Activity{
	private Handler mHandler;
	private String sessionkey;
	private String accountCode;
	/**请输入员工代码*/
	private EditText worknoEdt;
	private TextView tvLeak,tvProcedureName,tvInternalLeak,tvPassBall;
	/**条形码*/
	private EditText barcode;
	/**缺陷代码*/
	private EditText bugnotxt;
	/**缺陷名称*/
	private TextView bugnametxt;
	/**产品分级*/
	private Spinner classifySpin;
	/**产品分级集合*/
	private List<ProductClassifyInfo> listProductClassify;
	/**产品分级实体类*/
	private static ProductClassifyInfo classifyInfo=null;
	/**产品分级适配器*/
	private ProductClassifyAdapter adapterProductClassify;
	/**跳转工序*/
	private Spinner gotoSpin;
	
	/**跳转工序集合*/
	private List<ReworkProcedureInfo> listReWorkProcedure=null;
	private ReworkProcedureSpinnerAdapter adapterReWorkProcedure;
	/**
	 * Reset to 1 after each successful save.
	 */
	private int defectflag=1;
	/**条形码*/
	private TextView productNumber;
	/**产品代码*/
	private TextView productCode;
	/**缺陷位置*/
	private EditText loctxt;
	private TextView tvLocName;
	/**备注*/
	private EditText memoEdt;
	/**
	 * Static, so the value is shared by every instance of this activity.
	 */
	private static String repeatFlag ="";
	private ProductionInfo productionInfo;
	/**服务器地址*/
	private String ServerAddress_ip,ServerAddress_duankou;
	private DefectNo defectNo;
	private DefectLocation dl;
	private String defectName;
	private String defectno,defectLocation;
	/**
	 * Validity flags set by the server checks in cases 0, 6 and 7.
	 */
	private boolean defectnovalid=false,defectlocationvalid=false,worknovalid=false;
	private String userID="";
	private int originalGoodsLevelTypeId;
	private int defectId;
	private TextView trademarkNameTxt;
	boolean deleteFlag;
	private TextView repairEdt;
	private TextView refineEdt;
	/**特修*/
	private String specialRepairFlagName;
	private boolean dryRepairFlag=false;
	private int collectType;
	/**工号*/
	private String worknouserCode;
	/**密码*/
	private String password;
	/**
	 * Static user code passed to SwipeAdapter and appended to repeatFlag.
	 */
	private static String checkCollectModify_userCode;
	List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();
	SwipeAdapter mAdapter;
	SwipeListView mListView;
	public View footerdivider;
	Button save;
	private String workNoName;
	private String refireName;
	/**
	 * Starts empty; case 3 needs a value of at least two characters for level 6.
	 */
	private String GOODSMODELforCheck = "";
	/**
	 * Static nested handler that holds the activity only through a WeakReference, so queued
	 * messages do not keep a finished screen alive. Message codes: 0 work-number check, 1 product
	 * data loaded, 2 classification list, 3 rework procedures, 4 save result, 6 defect code check,
	 * 7 defect location check.
	 */
	static class ResultHandler extends Handler {
        private final WeakReference mActivity;

        public ResultHandler(FinishedProductRegistrationActivity activity) {
        	  mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	FinishedProductRegistrationActivity activity = (FinishedProductRegistrationActivity) mActivity.get();
        	// 此处可以更新UI
			switch (msg.what) {
			case 0:
					String rest = msg.getData().getString("result");
					ProcessDialogUtils.closeProgressDilog();
					try {						
						JSONObject jsonObject = new JSONObject(rest);
						JSONObject jo = jsonObject.getJSONObject("d");
						int Status = jo.getInt("Status");
						String Message = jo.getString("Message");
						String Result = jo.getString("Result");
						if (Status == 0) {
							JSONObject JsonData = new JSONObject(Result);
							String checkUserResult = JsonData.optString("ErrMsg");
							// Success is the ErrMsg text "null". A missing ErrMsg gives "" and
							// goes to the else branch, which still stores the user but leaves the
							// input fields untouched.
							if (checkUserResult.equals("null")) {
								 String UserID = JsonData.getString("UserID");
								 String UserCode = JsonData.getString("UserCode");
								 String UserName = JsonData.getString("UserName");
								activity.userID = UserID;
								activity.worknouserCode = UserCode;
								activity.workNoName = UserName;
								activity.worknovalid=true;
								activity.barcode.setEnabled(true);
								activity.barcode.setFocusable(true);
								activity.barcode.setFocusableInTouchMode(true);
								activity.barcode.requestFocus();
								activity.barcode.findFocus();

								// Returning null from filter accepts input unchanged. setFilters
								// replaces the whole filter array, which lifts any earlier filter
								// on the field.
								activity.barcode.setFilters(new InputFilter[]{
										new InputFilter() {
											@Override
											public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
												return null;
											}
										}
								});
								// Comes after setFilters so that setFilters cannot overwrite what
								// this call applies.
								CommonUtil.BarcodeMaxLength(activity.barcode,50);
								// Only collect type 1 also unlocks the defect code, location and
								// memo fields.
								if(activity.collectType==1){
									activity.bugnotxt.setEnabled(true);
									activity.bugnotxt.setFocusable(true);
									activity.bugnotxt.setFocusableInTouchMode(true);
									activity.bugnotxt.setFilters(new InputFilter[]{
											new InputFilter() {
												@Override
												public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
													return null;
												}
											}
									});
									activity.loctxt.setEnabled(true);
									activity.loctxt.setFocusable(true);
									activity.loctxt.setFocusableInTouchMode(true);
									activity.loctxt.setFilters(new InputFilter[]{
											new InputFilter() {
												@Override
												public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
													return null;
												}
											}
									});
									activity.memoEdt.setEnabled(true);
									activity.memoEdt.setFocusable(true);
									activity.memoEdt.setFocusableInTouchMode(true);
									activity.memoEdt.setFilters(new InputFilter[]{
											new InputFilter() {
												@Override
												public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
													return null;
												}
											}
									});
				                }
								// removeCallbacksAndMessages(null) drops every pending message,
								// and quit() stops mHandler's looper. That looper must be one that
								// may quit, because the main looper throws when asked to. The same
								// pair closes every finished request below.
								if(activity.mHandler!=null){	
						          activity.mHandler.removeCallbacksAndMessages(null);
						          activity.mHandler.getLooper().quit();
								}
							} else {
								if(activity.mHandler!=null){	
						          activity.mHandler.removeCallbacksAndMessages(null);
						          activity.mHandler.getLooper().quit();
								}
								String UserID = JsonData.getString("UserID");
								String UserCode = JsonData.getString("UserCode");
								String UserName = JsonData.getString("UserName");
								activity.userID = UserID;
								activity.worknouserCode = UserCode;
								activity.workNoName = UserName;
								activity.worknovalid=true;
							}
						}else{
							if(activity.mHandler!=null){	
								activity.mHandler.removeCallbacksAndMessages(null);
								activity.mHandler.getLooper().quit();
							}
							String UserID = jo.getString("UserID");
							String UserCode = jo.getString("UserCode");
							String UserName = jo.getString("UserName");
							activity. userID = UserID;
							activity.worknouserCode = UserCode;
							activity.workNoName = UserName;
							activity.worknovalid=true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;

			// Product data comes from the bundle as Serializable lists. productionInfo must
			// already be set, because it is dereferenced before the null check further down.
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if(activity.mHandler!=null){	
		          activity.mHandler.removeCallbacksAndMessages(null);
		          activity.mHandler.getLooper().quit();
				}
				Bundle b1 = msg.getData();
				activity.listProductClassify=(List<ProductClassifyInfo>) b1.getSerializable("productclassifylist");
				activity.productNumber.setText(activity.productionInfo.getBarCode());
				activity.productCode.setText(activity.productionInfo.getGoodsCode());
				String trademarkName=activity.productionInfo.getTrademarkName();
				// A trademark that arrives as the text "null" is shown as empty.
				if(trademarkName.equals("null")){
					activity.trademarkNameTxt.setText("");
				}else{
					activity.trademarkNameTxt.setText(trademarkName);
				}
				activity.refineEdt.setText(activity.refireName);
				activity.repairEdt.setText(activity.specialRepairFlagName);
				activity.tvLeak.setText(activity.productionInfo.getLeak());
				activity.tvProcedureName.setText(activity.productionInfo.getProcedureName());
				activity.tvInternalLeak.setText(activity.productionInfo.getInternalLeak());
				activity.tvPassBall.setText(activity.productionInfo.getPassBall());
				activity.barcode.setEnabled(true);
				activity.barcode.setText("");
				activity.barcode.setFocusable(true);
				activity.barcode.setFocusableInTouchMode(true);
				activity.barcode.requestFocus();
				activity.barcode.findFocus();

				activity.barcode.setFilters(new InputFilter[]{
						new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}
				});
				CommonUtil.BarcodeMaxLength(activity.barcode,50);
				activity.bugnotxt.setEnabled(true);
				activity.bugnotxt.setText("");
				activity.bugnotxt.setFocusable(true);
				activity.bugnotxt.setFocusableInTouchMode(true);
				activity.bugnotxt.setFilters(new InputFilter[]{
						new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}
				});
				activity.loctxt.setEnabled(true);
				activity.loctxt.setText("");
				activity.loctxt.setFocusable(true);
				activity.loctxt.setFocusableInTouchMode(true);
				activity.loctxt.setFilters(new InputFilter[]{
						new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return null;
							}
						}
				});
				activity.adapterProductClassify= new ProductClassifyAdapter(activity.listProductClassify, activity);
				activity.classifySpin.setAdapter(activity.adapterProductClassify);
				activity.classifySpin.setPrompt("请选择产品分级");
				if (activity.productionInfo != null) {
					int position = CommonUtil.getProductClassifyIndex(
							activity.productionInfo.getGoodsLevelTypeId(),
							activity.listProductClassify);
					activity.classifySpin.setSelection(position);
					activity.classifySpin.setEnabled(true);
				}
				// The adapter, the delete callback and the save-button count all share this list.
				activity.productBugList = (List<ProductDefectInfo>) b1.getSerializable("productbuglist");
		    	activity.mAdapter = new SwipeAdapter(activity,activity.mListView.getRightViewWidth(),
		    			activity.ServerAddress_ip,activity.ServerAddress_duankou,
		    			activity.accountCode,checkCollectModify_userCode,activity.password,activity.sessionkey, activity.productBugList);
		    	activity.mListView.setAdapter(activity.mAdapter);
		        activity.save.setText("保存("+ activity.productBugList.size()+")");
				activity.memoEdt.setText(activity.productionInfo.getRemarks());
                // Swipe-delete removes the defect and deletes its local image files, then
                // refreshes the count, e.g. "保存(3)" becomes "保存(2)".
                activity.mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v, int position) {
            	    	ProductDefectInfo productDefectInfo = activity.productBugList.get(position);
            	      	activity.productBugList.remove(productDefectInfo);
            			List<ImagePath> imagepathlist = productDefectInfo.getDefectImgPath();
            			for (ImagePath  imagepth : imagepathlist) {
							 String localpath = imagepth.getLocalPath();
							 File f = new File(localpath);
							 if(f.exists()){
								 f.delete();
							 }
						}
            			activity.mAdapter.notifyDataSetChanged();
            		    activity.save.setText("保存("+ activity.productBugList.size()+")");
                    }
                });
				break;
			case 2:
				 try {						
		   		      String rest2 = msg.getData().getString("result");
		   		      JSONObject jsonObject = new JSONObject(rest2);
		   		      JSONObject jo = jsonObject.getJSONObject("d");
		   		      int Status = jo.getInt("Status");
		   		      String Message = jo.getString("Message");
		   		    if (Status == 0) {
		   		    	String Result1 = jo.getString("Result");
		   		    	JSONArray jsonArray = new JSONArray(Result1);
		   		      	activity.listProductClassify= new ArrayList<ProductClassifyInfo>();
    		 			for (int i = 0; i < jsonArray.length(); i++) {
							// classifyInfo is static and is left pointing at the last parsed
							// entry; case 3 reads its level id.
							classifyInfo=new ProductClassifyInfo();
			 				JSONObject jsonobj = (JSONObject) jsonArray.get(i);	
			 				// The level id arrives as a number and is truncated, e.g. 6.0 becomes
			 				// 6.
			 				classifyInfo.setGoodsLevelTypeID((int)jsonobj.getDouble("GOODSLEVELTYPEID"));
			 				classifyInfo.setDefectFlagName(jsonobj.getString("DEFECTFLAGNAME"));
			 				classifyInfo.setDefectFlagId(jsonobj.getInt("DEFECTFLAGID"));
			    			activity.listProductClassify.add(i,classifyInfo);
			 			}
		    			activity.adapterProductClassify= new ProductClassifyAdapter(activity.listProductClassify, activity);
		    			activity.classifySpin.setAdapter(activity.adapterProductClassify);
		    			activity.classifySpin.setPrompt("请选择产品分级");
	    			if (activity.productionInfo != null) {
						int position = CommonUtil.getProductClassifyIndex(
								activity.productionInfo.getGoodsLevelTypeId(),
								activity.listProductClassify);
						activity.classifySpin.setSelection(position);
					}
				if(activity.mHandler!=null){
		          activity.mHandler.removeCallbacksAndMessages(null);
		          activity.mHandler.getLooper().quit();
				}
			}else{
				if(activity.mHandler!=null){
		          activity.mHandler.removeCallbacksAndMessages(null);
		          activity.mHandler.getLooper().quit();
				}
			  CommonUtil.setDefault(2,activity.getApplicationContext());
		      CommonUtil.showAlertDialog(Status, Message,activity);
			}
   		   } catch (Exception e) {
   			e.printStackTrace();
   			} 	
			break;
			// Rework procedures are filtered by the level in the static classifyInfo. Level 6
			// keeps only names containing 重烧, level 16 keeps only 冷补, and every other level gets
			// an empty list.
			case 3:
				try {
   		      String rest3 = msg.getData().getString("result");
   		      JSONObject jsonObject = new JSONObject(rest3);
   		      JSONObject jo = jsonObject.getJSONObject("d");
   		      int Status = jo.getInt("Status");
   		      String Message = jo.getString("Message");
		    if (Status == 0) {
    		 String result_rw = jo.getString("Result");
    		 JSONArray jsonArray_rw = new JSONArray(result_rw);
    		 activity.listReWorkProcedure= new ArrayList<ReworkProcedureInfo>();
    		 int GoodsLevelTypeID = classifyInfo.getGoodsLevelTypeID();
 			for (int i = 0; i < jsonArray_rw.length(); i++) {
 				
 				ReworkProcedureInfo reworkProcedureInfo = new ReworkProcedureInfo();
 				JSONObject jsonobj = (JSONObject) jsonArray_rw.get(i);	
 				// The id is stored as the text of a double, e.g. 12 becomes "12.0". That is why
 				// the comparison further down parses it back with Double.parseDouble before
 				// casting to int.
 				reworkProcedureInfo.setReworkProcedureID(String.valueOf(jsonobj.getDouble("REWORKPROCEDUREID")));
 				reworkProcedureInfo.setReworkProcedureName(jsonobj.getString("REWORKPROCEDURENAME"));
 				
 				// 分级 6 只保留重烧工序，分级 16 只保留冷补工序
 				if(GoodsLevelTypeID==6){
 				   if(jsonobj.getString("REWORKPROCEDURENAME").contains("重烧"))
 				   {
 					   activity.listReWorkProcedure.add(reworkProcedureInfo);
 				   }
 				}
 				if(GoodsLevelTypeID==16){
 				   if(jsonobj.getString("REWORKPROCEDURENAME").contains("冷补"))
 				   {
 					   activity.listReWorkProcedure.add(reworkProcedureInfo);
 				   }
 				}
 			
 			}
    		 activity.adapterReWorkProcedure= new ReworkProcedureSpinnerAdapter(activity,activity.listReWorkProcedure);
    		 activity.gotoSpin.setPrompt("请选择跳转工序");
    		 activity.gotoSpin.setAdapter(activity.adapterReWorkProcedure);
    		 // Falls back to the first entry when nothing matches.
    		 int dIndex=0;
    		 if(GoodsLevelTypeID==6){
    			 if(activity.listReWorkProcedure!=null && activity.listReWorkProcedure.size()>0){
    				 // Takes the first two characters of GOODSMODELforCheck, so it needs at least
    				 // two of them; a shorter value makes substring throw, and the catch below
    				 // only logs it. A "CT" prefix preselects the first 重烧接收 entry, any other
    				 // prefix the first 重烧交接 entry.
    				 String tempStr = activity.GOODSMODELforCheck.substring(0, 2);
    				 for (int i = 0; i < activity.listReWorkProcedure.size(); i++) {
    					 if("CT".equals(tempStr))
    					 {
    						if(activity.listReWorkProcedure.get(i).getReworkProcedureName().contains("重烧接收"))
    						{
    							dIndex=i;
    							break;
    						}
    					 }else{
    						if(activity.listReWorkProcedure.get(i).getReworkProcedureName().contains("重烧交接"))
    						{
    							dIndex=i;
    							break;
    						}
    					 }
    				 }
    			 }
    		 }else{
    			 // For other levels the product's current rework procedure is preselected, but
    			 // only when its id is positive.
    			 if (activity.productionInfo.getReworkProcedureId() > 0) {
    				 if (activity.listReWorkProcedure != null && activity.listReWorkProcedure.size() > 0) {
    					 for (int i = 0; i < activity.listReWorkProcedure.size(); i++) {
    						 int reworkProcedureID = (int) Double.parseDouble(activity.listReWorkProcedure.get(i).getReworkProcedureID());
    						 if (reworkProcedureID == activity.productionInfo.getReworkProcedureId()) {
    							 dIndex = i;
    							 break;
    						 }
    					 }
    				 }
    			 }
			}
 			activity.gotoSpin.setSelection(dIndex);
 			if(activity.mHandler!=null){
		          activity.mHandler.removeCallbacksAndMessages(null);
		          activity.mHandler.getLooper().quit();
				}
 			// For level 6 the spinner stays disabled, so the preselected procedure cannot be
 			// changed.
 			if(GoodsLevelTypeID!=6){
 				activity.gotoSpin.setEnabled(true);
 			}
			}else{
				if(activity.mHandler!=null){
		          activity.mHandler.removeCallbacksAndMessages(null);
		          activity.mHandler.getLooper().quit();
				}
			  CommonUtil.setDefault(2,activity.getApplicationContext());
			  CommonUtil.showAlertDialog(Status, Message,activity);
			}
   		   } catch (Exception e) {
   			e.printStackTrace();
   			}
				break;
				
			case 4:
				 String rest4 = msg.getData().getString("result");
				 ProcessDialogUtils.closeProgressDilog();
				 
				 // Stamped as "<millis>-<userCode>" before parsing, so it changes on every save
				 // response, whether the save succeeded or failed.
				 FinishedProductRegistrationActivity.repeatFlag = System.currentTimeMillis() +"-"+ checkCollectModify_userCode;				
				try {						
					JSONObject jsonObject = new JSONObject(rest4);
					JSONObject jo = jsonObject.getJSONObject("d");
					int Status = jo.getInt("Status");
					String Message = jo.getString("Message");
					// After any save response, collect type 1 must verify the work number again.
					activity.dryRepairFlag=false;
					if(activity.collectType==1){
					activity.worknovalid=false;
					}
					if (Status == 0) {
                     // Every "null" substring is removed and an empty remainder means success. For
                     // example "null" becomes "", but "nullX" leaves "X" and counts as an error.
                     String Result = jo.getString("Result").replace("null", "");
                     //根据Result判断后台是否有错误
                     if(Result.equals("")){
                    	activity.save.setEnabled(true);
                    	activity.deleteFlag = false;
						//更新成功，清空界面
						activity.originalGoodsLevelTypeId = 0;
						activity.productNumber.setText("");
				        activity.productCode.setText("");
						activity.defectflag=1;
						activity.refineEdt.setText("");
						activity.repairEdt.setText("");
						activity.tvLeak.setText("");
						activity.tvInternalLeak.setText("");
						activity.tvPassBall.setText("");
					    activity.bugnotxt.setText("");
					    activity.bugnametxt.setText("");
						activity.loctxt.setText("");
						activity.tvLocName.setText("");
						activity.tvProcedureName.setText("");
					    activity.memoEdt.setText("");
						activity.trademarkNameTxt.setText("");
                        // After a successful save, collect type 1 returns focus to the work number
                        // field; other types return it to the barcode field.
                        if(activity.collectType==1){
                        	activity.worknovalid=false;
                        	activity.worknoEdt.setEnabled(true);
							activity.worknoEdt.setText("");
							activity.worknoEdt.setFocusable(true);
							activity.worknoEdt.setFocusableInTouchMode(true);
							activity.worknoEdt.requestFocus();
							activity.worknoEdt.findFocus();
							
							activity.worknoEdt.setFilters(new InputFilter[]{
									new InputFilter() {
										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
											return null;
										}
									}
							});
				    	}else{
							activity.barcode.setEnabled(true);
							activity.barcode.setText("");
							activity.barcode.setFocusable(true);
							activity.barcode.setFocusableInTouchMode(true);
							activity.barcode.requestFocus();
							activity.barcode.findFocus();
							activity.barcode.setFilters(new InputFilter[]{
									new InputFilter() {
										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
											return null;
										}
									}
							});
						CommonUtil.BarcodeMaxLength(activity.barcode,50);
				    	}
						activity.footerdivider.setVisibility(View.GONE);
						CommonUtil.playSound(activity.getApplicationContext());
						CustomToast.showToast(activity.getApplicationContext(), "上传成功", 2000);
						if (activity.classifySpin.getSelectedItem() != null) {
							// Lists are emptied in place, so adapters that hold them see the empty
							// state after notifyDataSetChanged.
							activity.listProductClassify.removeAll(activity.listProductClassify);
							if(activity.adapterProductClassify!=null)
							activity.adapterProductClassify.notifyDataSetChanged();
							activity.classifySpin.setEnabled(false);
						}
						if (activity.gotoSpin.getSelectedItem() != null) {
							activity.listReWorkProcedure.clear();
							if(activity.adapterReWorkProcedure!=null)
								activity.adapterReWorkProcedure.notifyDataSetChanged();
							activity.gotoSpin.setEnabled(false);
						}
						// Local images of every saved defect are deleted before the list is
						// emptied; afterwards the button reads "保存(0)".
						if(activity.productBugList!=null&&activity.productBugList.size()>0){
							for (Iterator iterator = activity.productBugList.iterator(); iterator
									.hasNext();) {
								ProductDefectInfo productDefectInfo = (ProductDefectInfo) iterator
										.next();
								List<ImagePath> imagepathlist = productDefectInfo.getDefectImgPath();
								if(imagepathlist!=null){
									for (Iterator iterator2 = imagepathlist.iterator(); iterator2
											.hasNext();) {
										ImagePath imagePath = (ImagePath) iterator2.next();
										String localpath = imagePath.getLocalPath();
										File f = new File(localpath);
										if(f.exists()){
											f.delete();
										}
									}
								}
							}
							activity.productBugList.removeAll(activity.productBugList);
							activity.mAdapter.notifyDataSetChanged();
					           activity.save.setText("保存("+ activity.productBugList.size()+")");
						}
						if(activity.mHandler!=null){
				          activity.mHandler.removeCallbacksAndMessages(null);
				          activity.mHandler.getLooper().quit();
						}
                     }else{	
                    	 if(activity.mHandler!=null){
    				          activity.mHandler.removeCallbacksAndMessages(null);
    				          activity.mHandler.getLooper().quit();
                    	 }
                    	 activity.save.setEnabled(true);
						CommonUtil.setDefault(2,activity.getApplicationContext());
						CommonUtil.showSaveAlertDialog(Status, Result, activity,activity.worknoEdt,activity.barcode,activity.collectType);
					    }
                    }else if(Status == 2){
                    	if(activity.mHandler!=null){
        				          activity.mHandler.removeCallbacksAndMessages(null);
        				          activity.mHandler.getLooper().quit();
                        	 }
                     }else{
						//上传失败		
						if(activity.mHandler!=null){
					          activity.mHandler.removeCallbacksAndMessages(null);
					          activity.mHandler.getLooper().quit();
						}
						activity.save.setEnabled(true);
						CommonUtil.setDefault(2,activity.getApplicationContext());
						CommonUtil.showSaveAlertDialog(Status, Message, activity,activity.worknoEdt,activity.barcode,activity.collectType);
					}
				} catch (JSONException e) {
					if(activity.mHandler!=null){
				          activity.mHandler.removeCallbacksAndMessages(null);
				          activity.mHandler.getLooper().quit();
					}
					e.printStackTrace();
   				}
				break;
		 
		// Defect code check. The opt* getters turn missing keys into 0 or "", so a missing Status
		// counts as success. Here ErrMsg must be "" to succeed, unlike the "null" text used in
		// case 0.
		case 6:{
			Bundle data = msg.getData();
			try {
			  String rest6 = data.getString("bugnoResult");
			  ProcessDialogUtils.closeProgressDilog();
			  JSONObject j = new JSONObject(rest6);
			  JSONObject jo = (JSONObject)j.opt("d");
			  int status = jo.optInt("Status");
			  String message = jo.optString("Message");
			  if(status == 0 ){
				  String result = jo.optString("Result");
				  JSONObject jre = new JSONObject(result);
				  String errmsg = jre.optString("ErrMsg");
				  if(errmsg.equals("")){
					   activity.defectnovalid=true;
				  	   activity.defectNo = new DefectNo();
					   activity.defectId = jre.optInt("DefectID");
					   activity.defectNo.setDefectId(activity.defectId);
					   activity.defectName = jre.optString("DefectName");
					   activity.defectNo.setDefectName(activity.defectName);
					   activity.defectNo.setDefectCode(activity.defectno);
					   activity.bugnametxt.setText(activity.defectName);
					   activity.loctxt.setFocusable(true);
					   activity.loctxt.requestFocus();
					   if(activity.mHandler!=null){
				          activity.mHandler.removeCallbacksAndMessages(null);
				          activity.mHandler.getLooper().quit();
						}
				  }else{
					  activity.bugnotxt.setText("");
					  activity.bugnametxt.setText("");
					  activity.bugnotxt.setFocusable(true);
					  activity.bugnotxt.requestFocus();
					  CommonUtil.setDefault(2,activity.getApplicationContext());
					  CommonUtil.showAlertDialog(status, errmsg, activity);
				  }
			  }else{
				  CommonUtil.setDefault(2,activity.getApplicationContext());
				  CommonUtil.showAlertDialog(status, message, activity);
			  }
				} 
		      catch (Exception e) {
				}
			break;
		}
		  // Defect location check. The keyboard is hidden before the result is shown.
		  case 7:{
			  Bundle data_raw = msg.getData();
				try {
			     String temp = data_raw.getString("buglocResult");
			     ProcessDialogUtils.closeProgressDilog();
			     JSONObject j = new JSONObject(temp);
				 JSONObject jo = (JSONObject)j.opt("d");
				 int status = jo.optInt("Status");
				 String message = jo.optString("Message");
				 activity.hintKb(activity.loctxt);
				 if(status==0){
				  String result2 = jo.optString("Result");
				  JSONObject jre = new JSONObject(result2);
				  String errmsg = jre.optString("ErrMsg");
				  // On success the position id, the code that was entered and the name are kept
				  // together in dl for the defect record.
				  if(errmsg.equals("")){
					   activity.defectlocationvalid = true;
					   int defectPositionId = jre.optInt("DefectPositionID");
					   String defectPositionName = jre.optString("DefectPositionName");
					   activity.dl = new DefectLocation();
					   activity.dl.setDefectPositionId(defectPositionId);
					   activity.dl.setDefectPositionCode(activity.defectLocation);
					   activity.dl.setDefectPositionName(defectPositionName);
					   if(activity.mHandler!=null){
				          activity.mHandler.removeCallbacksAndMessages(null);
				          activity.mHandler.getLooper().quit();
						}
					   activity.tvLocName.setText(defectPositionName);
				}else{
					    // On a rejected location the flag is cleared, so a location that was
					    // accepted earlier no longer counts.
					    activity.defectlocationvalid = false;
					    activity.loctxt.setText("");
					    activity.loctxt.setFocusable(true);
	                    activity.loctxt.requestFocus();
	                    activity.tvLocName.setText("");
	                    CommonUtil.setDefault(2,activity.getApplicationContext());
						CommonUtil.showAlertDialog(status, errmsg, activity);
						if(activity.mHandler!=null){
					          activity.mHandler.removeCallbacksAndMessages(null);
					          activity.mHandler.getLooper().quit();
							}
				  }
			  }else{
				  if(activity.mHandler!=null){
			          activity.mHandler.removeCallbacksAndMessages(null);
			          activity.mHandler.getLooper().quit();
					}
				  CommonUtil.setDefault(2,activity.getApplicationContext());
				  CommonUtil.showAlertDialog(status, message, activity);
			  }
				} 
		      catch (JSONException e) {
		    	  if(activity.mHandler!=null){
			          activity.mHandler.removeCallbacksAndMessages(null);
			          activity.mHandler.getLooper().quit();
					}
				  e.printStackTrace();
				}
			  break;
		  }
		  default:
			  break;
		 }
     }
}
}
