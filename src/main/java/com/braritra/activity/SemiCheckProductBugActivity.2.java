package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.AutoCompleteAdapter;
import com.braritra.adapter.DefectDeductionAdapter;
import com.braritra.adapter.DefectFinesSpinnerAdapter;
import com.braritra.adapter.DutySpinnerAdapter;
import com.braritra.adapter.DutyWorknoSpinnerAdapter;
import com.braritra.adapter.WorkTypeSpinnerAdapter;
import com.braritra.model.DefectAndDefectDeductionRelation;
import com.braritra.model.DefectAndDefectFinesRelation;
import com.braritra.model.DefectDeduction;
import com.braritra.model.DefectFines;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.ImagePath;
import com.braritra.model.ProcedureJobs;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.WorkNo;
import com.braritra.model.WorkType;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.MultiChoicePopWindow;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.AdvancedAutoCompleteTextView;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SemiCheckProductBugActivity extends Activity{
	private String ServerAddress_duankou;
	private String ServerAddress_ip;
    private boolean defectnovalid, defectlocationvalid;
	private String productionId;
	private EditText bugloc;
	private EditText bugname;
	private ProductDefectInfo defectInfo;
	private String workno;
	private List<WorkType> worktypeList = null;
	private double productionDataId;
	private int nodeType;
	private int defectId;
	private int defectPositionId;

	private int userId;
	private int jobsId;


	private ImageView btnselectWorker;

	private String accountCode;
	private String password;
	private String sessionkey;
	private String productBug_userCode;
	private Handler mHandler;
	private WebClient client;
	private ImageView btnselectMissingDefectWorker;
	private String userUpper;
	private HandlerThread thread;
	private int procId;
	private String defectno;
	private String defectName;
	private String defectLocation;
	private String defectPositionName;

	private Spinner bugProcedure;
	private EditText bugno;
	private Spinner worktype;
	private int position;
	private MultiChoicePopWindow mMultiChoicePopWindow;
	private TextView workername;

	private EditText worknoauto;
	private AutoCompleteAdapter worknoadapter;
	private AdvancedAutoCompleteTextView missingdefectworkno;
	private AutoCompleteAdapter missingworknoadapter;
	private ResponsibilityProcedure procedure;

	private Spinner missingworkno = null;
	private Spinner defectfinespinner;

	private ImageView bugProductCheck;
	private ImageView specialDefectImg;
	
	private final int RESULT_LOAD_IMAGE = 100;
	private final int RESULT_CAPTURE_IMAGE = 101;

	private String repairFlag;

	private int modeltype;
	private Spinner defectDeductionSpinner;

	@SuppressWarnings("unused")
	private boolean IsBugProduct = false;
	private boolean IsSpecialDefect = false;
	private boolean loc = false;
	private String barcode = null;
	private ResponsibilityProcedure w = null;
	private WorkNo w1 = null;
	private WorkNo missingWorkNo = null;
	private DutySpinnerAdapter dutySpinnerAdapter = null;
	private DutyWorknoSpinnerAdapter missingworknoAdapter = null;
	private DutyWorknoSpinnerAdapter worknoAdapter = null;
	private WorkTypeSpinnerAdapter worktypeAdapter = null;
	private WorkType w2 = null;
	private DefectNo defectNo = null;
	private List<WorkNo> worknolist = null;
	private List<DutyPerson> dutyPersonList = null;
	private List<DutyPerson> checkedDutyPersonList = null;
	private List<DutyPerson> missingDefectPersonList = null;
	private List<DutyPerson> missingDefectCheckedDutyPersonList = null;
	private List<ResponsibilityProcedure> dutyprocedurelist = null;
	private List<ImagePath> pathlist = new ArrayList<ImagePath>();
	private List<WorkNo> missingWorkNoList = null;
	private List<DefectFines> defectFinesList = null;
	private List<DefectDeduction> defectDeductionList = null;
	private List<DefectAndDefectFinesRelation> defectFinesRelationList = null;
	private List<DefectAndDefectDeductionRelation> defectDeductionRelationList = null;

	private DefectFinesSpinnerAdapter defectFinesAdapter;
	private DefectDeductionAdapter deductionAdapter;
	
	private WorkType updateWorkType = null;
	private List<DutyPerson> updateDutyPersonList = null;
	private List<DutyPerson> updateMissedDutyPersonList = null;
	private DefectFines updateDefectFines = null;
	private DefectDeduction defectDeduction;
	private DefectNo dn = null;
	private boolean dutyPersonValid = false;
	private boolean missedDutyPersonValid = false;
	private boolean missedWorknoValid = false;
	boolean[] booleans;
	boolean[] missingbooleans;
	private boolean procedurevalid = false;
	private boolean worknovalid = false;
	private boolean worktypevalid = false;
	private boolean defectFinesValid = false;
	private List<Integer> checkedIndexList = null;
	private List<Integer> MissedCheckedIndexList = null;

	private List<ImagePath> updateImagePathList = null;
	private DefectLocation dl;
	private boolean flag = false, worknoflag = false, worktypeflag = false;
	private List<ProcedureJobs> procedureJobsList;
	private int compareJobsId = 0;

	private Handler upperH = new Handler();

	Runnable UpperCase = new Runnable() {

		@Override
		public void run() {
			worknoauto.setText(userUpper.toUpperCase());
			worknoauto.setSelection(userUpper.length());
		}
	};

	private Runnable dutyWorkTypeRunnable = new Runnable() {

		@Override
		public void run() {
            try
            {
                client = null;
                client = new WebClient();
                
    			JSONObject js1=new JSONObject();

    			js1.put("accountCode", accountCode);
    			js1.put("userCode", productBug_userCode);
    			js1.put("userPassword", password);
    			js1.put("sessionKey", sessionkey);
    			js1.put("usercode", workno);


	                String result1 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
	                        + Constants.serverAction + "/GetUserCode", js1.toString(), "application/json");
	                
	                JSONObject j1 = new JSONObject(result1);
	    			JSONObject j2 = j1.optJSONObject("d");
	    			int status2 = j2.optInt("Status");
	    			String message2 = j2.optString("Message");
	    			if(status2 == 0)
	    			{
	    				String result2= j2.optString("Result");
	    				JSONObject jo3 = new JSONObject(result2);
	    				
	    				JSONArray jarray3 = jo3.optJSONArray("TUser");
	    				if (jarray3 != null && jarray3.length() > 0) {
	    					JSONObject j4 = jarray3.optJSONObject(0);
	    					double userId = j4.optDouble("USERID");
	    					String userCode = j4.optString("USERCODE");
	    					String userName = j4.optString("USERNAME");
	    					
	    					w1 = new WorkNo();
							w1.setUserId(userId);
							w1.setUserCode(userCode);
							w1.setUserName(userName);

							if (w1 != null) {
								client = null;
								client = new WebClient();
								
								JSONObject js=new JSONObject();

								js.put("accountCode", accountCode);
								js.put("userCode", productBug_userCode);
								js.put("userPassword", password);
								js.put("sessionKey", sessionkey);
								js.put("UserID", (int)w1.getUserId());


								String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllJobsByUserID", js.toString(), "application/json");
								worktypeList = new ArrayList<WorkType>();

								// placeholder entry at index 0
								WorkType wt1 = new WorkType();
								wt1.setUserId(-1);
								wt1.setJobsID(-1);
								wt1.setJobsCode("-1");
								wt1.setJobsName("请选择工种");
								worktypeList.add(wt1);

								JSONObject jo4 = new JSONObject(result3);
								JSONObject jobj4 = (JSONObject) jo4.opt("d");
			        			int status4 = jobj4.optInt("Status");
			        			String message4 = jobj4.optString("Message");
			        			
								if(status4 == 0)
		        				{
			        					String result4 = jobj4.optString("Result");
			        					JSONArray jarray4 = new JSONArray(result4);
			        					if (jarray4 != null && jarray4.length() > 0) {

				        					for (int i = 0; i < jarray4.length(); i++) {
												JSONObject obj4 = (JSONObject) jarray4.opt(i);
												WorkType wt = new WorkType();
												
												double userId1 = obj4.optDouble("USERID");
												wt.setUserId((int) userId1);
												
												double worktypeId = obj4.optDouble("JOBS");
												wt.setJobsID((int) worktypeId);
												
												String jobsName = obj4.optString("JOBSNAME");
												wt.setJobsName(jobsName);
												
												String jobsCode = obj4.optString("JOBSCODE");
												wt.setJobsCode(jobsCode);

												worktypeList.add(wt);
											}
				        					
				        					worktypevalid = true;

				        					if (worktypeList != null) {
												if (worktypeList.size() > 1) {
													w2 = worktypeList.get(1);
													if (w2 != null) {
														client = null;
														client = new WebClient();
														
														JSONObject js5=new JSONObject();

														js5.put("accountCode", accountCode);
														js5.put("userCode", productBug_userCode);
														js5.put("userPassword", password);
														js5.put("sessionKey", sessionkey);
														js5.put("jobs", w2.getJobsID());
														js5.put("userid", w1.getUserId());

														String result5 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyStaffByUserJobsID", js5.toString(), "application/json");
														JSONObject j6 = new JSONObject(result5);
										    			JSONObject j7 = (JSONObject)j6.opt("d");
										    			int status7 = j7.optInt("Status");
										    			String message7 = j7.optString("Message");
										    			
										    			if(status7 == 0)
										    			{
										    				String result7= j7.optString("Result");
									    					dutyPersonList=null;
									    					dutyPersonList = new ArrayList<DutyPerson>();
									    					JSONArray j8 = new JSONArray(result7);
									    					
									    					if ((j8 != null) && (j8.length() > 0)) {

											    					for (int i = 0; i < j8.length(); i++) {
																		JSONObject j9 = (JSONObject) j8.opt(i);
																		
																		double staffId = j9.optDouble("STAFFID");
																		
																		String staffCode = j9.optString("STAFFCODE");
																		String staffName = j9.optString("STAFFNAME");
																		
																		double staffStatus = j9.optDouble("STAFFSTATUS");
											    						double sjobsId = j9.optInt("SJOBSID");
											    						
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
											    					dutyPersonValid = true;
									    					}
									    					else
									    					{
									    						dutyPersonValid = false;
									    						Message m = new Message();
									    						m.what = 5;
																Bundle b = new Bundle();
																b.putString("message", "责任人不存在");
																b.putString("flag", "责任人");
																m.setData(b);
																exceptionHandler.sendMessage(m);
									    					}
									    					
										    				Message m = new Message();
															m.what = 2;
															Bundle b = new Bundle();
															b.putSerializable("worktypeList", (Serializable) worktypeList);
															m.setData(b);
															WorkTypeHandler.sendMessage(m);
															
										    				
										    			}
										    			else
										    			{
										    				Message m = new Message();
															m.what = 4;
															Bundle b = new Bundle();
															b.putInt("status", status7);
															b.putString("message", message7);
															m.setData(b);
															exceptionHandler.sendMessage(m);
														}

													}

												}
											}

			        				}
			        				else
			        				{
			        					worktypevalid = false;
			        					
			        					Message m = new Message();
										m.what = 5;
										Bundle b = new Bundle();
										b.putString("message", "此工种不存在");
										b.putString("flag", "工种");
										m.setData(b);
										exceptionHandler.sendMessage(m);
			        					
			        				}

								}
								else 
								{
									Message m = new Message();
				        			m.what = 4;
				        			Bundle b = new Bundle();
				        			b.putInt("status", status4);
				        			b.putString("message", message4);
				        			m.setData(b);
				        			exceptionHandler.sendMessage(m);
								}

							}

						}
						else
						{
							Message m = new Message();
		        			m.what = 5;
		        			Bundle b = new Bundle();
		        			b.putString("message", "此工号不存在");
		        			b.putString("flag", "工号");
		        			m.setData(b);
		        			exceptionHandler.sendMessage(m);
						}
	    				
	    			}
	    			else
	    			{
	    				Message m = new Message();
	        			m.what = 4;
	        			Bundle b = new Bundle();
	        			b.putInt("status", status2);
	        			b.putString("message", message2);
	        			m.setData(b);
	        			exceptionHandler.sendMessage(m);
	    			}
                

            }
            catch (Exception e)
            {
            	Message m = new Message();
    			m.what = 0;
    			Bundle b = new Bundle();
    			b.putString("message", "网络连接异常");
    			m.setData(b);
    			exceptionHandler.sendMessage(m);
                e.printStackTrace();
            }

		}
	};

	private Runnable bugnoRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				
				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("procedureID", procId);
				js.put("defectCode", defectno);

				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDefectByProcedureIDAndDefectCode", js.toString(), "application/json");

				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("bugnoResult", result);
				m.setData(b);
				handler.sendMessage(m);

			}
			catch (Exception e) {
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);

			}

		}
	};

	private Runnable defectFinesRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				
				JSONObject js3 = new JSONObject();

				js3.put("accountCode", accountCode);
				js3.put("userCode", productBug_userCode);
				js3.put("userPassword", password);
				js3.put("sessionKey", sessionkey);

				String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllDefectFine", js3.toString(), "application/json");
				
				defectFinesList = null;
				defectFinesList = new ArrayList<DefectFines>();
	    		JSONObject jo = new JSONObject(result3);
    			JSONObject obj = (JSONObject) jo.opt("d");
    			int status = obj.optInt("Status");
    			
    			if(status == 0)
    			{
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

							double dictionaryId = j.optDouble("DEFECTFINEID");
							String dictionaryValue = j.optString("DEFECTFINECODE");

							df.setDefectFinesId((int) dictionaryId);
							df.setDefectFinesName(dictionaryValue);

							defectFinesList.add(df);
						}
					}
    			}
				
				Message msg = new Message();
				msg.what = 1;
				Bundle b3 = new Bundle();
				b3.putSerializable("defectFinesList", (Serializable) defectFinesList);
				msg.setData(b3);
				defectFinesHandler.sendMessage(msg);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}

		}
	};
	private Runnable missingWorkNoRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				
				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("IsWorker", 1);

				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/SearchUserData", js.toString(), "application/json");

				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("missingDefectWorkNoResult", result);
				m.setData(b);
				missingDefectWorkNoHandler.sendMessage(m);

			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 2;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}

		}
	};

	private Runnable bugLocationRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				
				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("goodsID", Integer.parseInt(productionId));
				js.put("positionCode", defectLocation);

				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDefectPositionByGoodsIDAndPositionCode", js.toString(), "application/json");

				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("buglocResult", result);
				m.setData(b);
				bugLocationHandler.sendMessage(m);

			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 3;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}

		}
	};

	private Runnable responsibilityWorkNoRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				if (w!=null) {
				
					if( w.getUserId() == 0 )
                    {
                    	Message m=new Message();
                    	m.what = 4;
                    	Bundle b=new Bundle();
                    	b.putString("message", "此工号不存在");
                    	b.putString("flag", "工号");
                    	m.setData(b);
                    	worknovalid=false;
                    	worknotypeHandler.sendMessage(m);
                    	return;
                    }
                  
                  worknovalid = true;
                  w1 = null;
                  w1 = new WorkNo();
                  w1.setUserId(w.getUserId());
                  w1.setUserCode(w.getUserCode());
                  w1.setUserName(w.getUserName());
                  w1.setProductionDataId(w.getProductionDataId());
                  
                  client = null;
                  client = new WebClient();
                  
                  JSONObject js1=new JSONObject();

  				  js1.put("accountCode", accountCode);
  				  js1.put("userCode", productBug_userCode);
  				  js1.put("userPassword", password);
  				  js1.put("sessionKey", sessionkey);
  				  js1.put("classesSettingID", w.getClassSettingId());
  				  js1.put("defectid", defectId);
  				  js1.put("procedureID", (int)w.getDutyProcedureId());
					
					String result2 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyJobsByUserIDAndProductionID", js1.toString(), "application/json");
					JSONObject j3 = new JSONObject(result2);
	    			JSONObject jo3 = (JSONObject)j3.opt("d");
	    			int status3 = jo3.optInt("Status");
	    			String message3 = jo3.optString("Message");
	    			
	    			if(status3 == 0)
	    			{
	    				String result3= jo3.optString("Result");
	    				JSONArray jarray3 = new JSONArray(result3);

						if (jarray3 != null && jarray3.length() > 0) {

						worktypeList = null;
						worktypeList = new ArrayList<WorkType>();

						WorkType wt1 = new WorkType();
						wt1.setUserId(-1);
						wt1.setJobsID(-1);
						wt1.setJobsCode("-1");
						wt1.setJobsName("请选择工种");
						worktypeList.add(wt1);

						for (int i = 0; i < jarray3.length(); i++) {
							JSONObject jobj3 = (JSONObject) jarray3.opt(i);

							double userId = jobj3.optDouble("USERID");
							double worktypeId = jobj3.optDouble("JOBSID");

							String worktypecode = jobj3.optString("JOBSCODE");
							String worktypeName = jobj3.optString("JOBSNAME");

							WorkType wt = new WorkType();
							wt.setUserId((int) userId);
							wt.setJobsID((int) worktypeId);
							wt.setJobsCode(worktypecode);
							wt.setJobsName(worktypeName);

							worktypeList.add(wt);
						}

						worktypevalid = true;
						
						if (worktypeList != null) {
						    if (worktypeList.size() > 1) {
                                if(compareJobsId > 0)
                                  {
                                	  w2 = CommonUtil.getWorktypeByJobsId(compareJobsId, worktypeList);
                                	  if(w2 == null)
                                	  {
                                		  w2 = worktypeList.get(1);
                                	  }
                                  }
                                  else
                                  {
                                	  w2 = worktypeList.get(1);
                                  }
							}
                          
                            client = null;
                            client = new WebClient();
                            
                            JSONObject js4=new JSONObject();

            				js4.put("accountCode", accountCode);
            				js4.put("userCode", productBug_userCode);
            				js4.put("userPassword", password);
            				js4.put("sessionKey", sessionkey);
            				js4.put("classesSettingID", w.getClassSettingId());
            				js4.put("jobsID", w2.getJobsID());

							String result4 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyStaffByUserIDAndJobs", js4.toString(), "application/json");
							JSONObject j4 = new JSONObject(result4);
			    			JSONObject j5 = (JSONObject)j4.opt("d");
			    			int status5 = j5.optInt("Status");
			    			String message5 = j5.optString("Message");
			    			
			    			if(status5 == 0)
			    			{
			    				String result5= j5.optString("Result");
		    					dutyPersonList=null;
		    					dutyPersonList = new ArrayList<DutyPerson>();
		    					JSONArray j6 = new JSONArray(result5);
		    					
		    					if ((j6 != null) && (j6.length() > 0)) {
		    						
				    					for (int i = 0; i < j6.length(); i++) {
											JSONObject j7 = (JSONObject) j6.opt(i);

											double staffId = j7.optDouble("STAFFID");

											String staffCode = j7.optString("STAFFCODE");
											String staffName = j7.optString("STAFFNAME");

											double staffStatus = j7.optDouble("STAFFSTATUS");
				    						double sjobsId = j7.optInt("SJOBSID");
				    						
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

		    					}else
		    					{
		    						Message m=new Message();
		                        	m.what = 4;
		                        	Bundle b=new Bundle();
		                        	b.putString("message", "责任人不存在");
		                        	b.putString("flag", "责任人");
		                        	m.setData(b);
		                        	worknotypeHandler.sendMessage(m);
		    					}
		    				}
			    			else
			    			{
                                  Message m=new Message();
                            	  m.what = 5;
                            	  Bundle b=new Bundle();
                            	  b.putInt("status", status5);
      				              b.putString("message", message5);
                            	  m.setData(b);
                            	  worknotypeHandler.sendMessage(m);
                            	  return;

			    			}

							}
						}
						else
						{
							Message m=new Message();
  				        	m.what = 4;
  				        	Bundle b=new Bundle();
  				        	b.putString("message", "此工种不存在");
  				        	b.putString("flag", "工种");
  				        	m.setData(b);
  				        	worknotypeHandler.sendMessage(m);
  				        	return;

						}

				    }
	    			else
	    			{
	    				Message m=new Message();
                        m.what=5;
                        Bundle b=new Bundle();
                        b.putInt("status", status3);
			            b.putString("message", message3);
                        m.setData(b);
                        worknotypeHandler.sendMessage(m);
                        return;
	    			}
    				
    			}

				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putSerializable("worktypeList", (Serializable) worktypeList);
				m.setData(b);
				worknotypeHandler.sendMessage(m);

			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 4;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				worknotypeHandler.sendMessage(m);
			}

		}
	};

	private Runnable worknoRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				
				JSONObject js2=new JSONObject();

				js2.put("accountCode", accountCode);
				js2.put("userCode", productBug_userCode);
				js2.put("userPassword", password);
				js2.put("sessionKey", sessionkey);
				js2.put("IsWorker", 1);

				String result2 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/SearchUserData", js2.toString(), "application/json");
				JSONObject jobj1 = new JSONObject(result2);
				JSONObject ob1 = (JSONObject) jobj1.opt("d");
    			int status1 = ob1.optInt("Status");
    			String message1 = ob1.optString("Message");
    			
    			if( status1 == 0)
    			{
				
					String result3 = ob1.optString("Result");
					JSONArray jarray1 = new JSONArray(result3);

					worknolist = new ArrayList<WorkNo>();

					for (int i = 0; i < jarray1.length(); i++) {
						JSONObject j1 = (JSONObject) jarray1.opt(i);

						double userId = (int) j1.optDouble("USERID");
						String userCode = j1.optString("USERCODE");
						String userName = j1.optString("USERNAME");

						WorkNo workNo = new WorkNo();

						workNo.setUserId(userId);
						workNo.setUserCode(userCode);
						workNo.setUserName(userName);

						worknolist.add(workNo);
					}

					worknovalid = true;
					
					w1 = worknolist.get(0);
					
					client = null;
					client = new WebClient();
					
					JSONObject js3=new JSONObject();

					js3.put("accountCode", accountCode);
					js3.put("userCode", productBug_userCode);
					js3.put("userPassword", password);
					js3.put("sessionKey", sessionkey);
					js3.put("UserID", (int)w1.getUserId());

					String result4 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllJobsByUserID", js3.toString(), "application/json");

					if (worktypeList != null && worktypeList.size() > 0) {
							worktypeList.clear();
					}

					WorkType wt1 = new WorkType();
					wt1.setUserId(-1);
					wt1.setJobsID(-1);
					wt1.setJobsCode("-1");
					wt1.setJobsName("请选择工种");
					worktypeList.add(wt1);

					JSONObject jo4 = new JSONObject(result4);
					JSONObject jobj4 = (JSONObject) jo4.opt("d");
        			int status4 = jobj4.optInt("Status");
        			String message4 = jobj4.optString("Message");
        			
					if(status4 == 0)
					{
						String result5 = jobj4.optString("Result");
						JSONArray jarray4 = new JSONArray(result5);

						for (int i = 0; i < jarray4.length(); i++) {
							JSONObject obj4 = (JSONObject) jarray4.opt(i);
							WorkType wt = new WorkType();

							double userId = obj4.optDouble("USERID");
							wt.setUserId((int) userId);

							double worktypeId = obj4.optDouble("JOBS");
							wt.setJobsID((int) worktypeId);

							String jobsName = obj4.optString("JOBSNAME");
							wt.setJobsName(jobsName);

							String jobsCode = obj4.optString("JOBSCODE");
							wt.setJobsCode(jobsCode);

							worktypeList.add(wt);
						}

						if (worktypeList != null) {
							if (worktypeList.size() > 1) {
								w2 = worktypeList.get(1);
								if (w2 != null) {
									jobsId = w2.getJobsID();
                                    double userId = w1.getUserId();

									client = null;
									client = new WebClient();
									
									JSONObject js5=new JSONObject();

									js5.put("accountCode", accountCode);
									js5.put("userCode", productBug_userCode);
									js5.put("userPassword", password);
									js5.put("sessionKey", sessionkey);
									js5.put("jobs", jobsId);
									js5.put("userid", userId);

									String result10 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyStaffByUserJobsID", js5.toString(), "application/json");
									JSONObject j5 = new JSONObject(result10);
					    			JSONObject j6 = (JSONObject)j5.opt("d");
					    			int status5 = j6.optInt("Status");
					    			String message5 = j6.optString("Message");
					    			
				    				if(status5 == 0)
				    				{
				    					String result11 = j6.optString("Result");
				    					dutyPersonList=null;
				    					dutyPersonList = new ArrayList<DutyPerson>();
				    					JSONArray j2 = new JSONArray(result11);

				    					for (int i = 0; i < j2.length(); i++) {
											JSONObject j3 = (JSONObject) j2.opt(i);

											double staffId = j3.optDouble("STAFFID");

											String staffCode = j3.optString("STAFFCODE");
											String staffName = j3.optString("STAFFNAME");

											double staffStatus = j3.optDouble("STAFFSTATUS");
				    						double sjobsId = j3.optInt("SJOBSID");
				    						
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
				    					
				    					dutyPersonValid = true;
				    					booleans = new boolean[dutyPersonList.size()];
			    					}
				    				else
				    				{
			    						Message m=new Message();
			                        	m.what = 3;
			                        	Bundle b=new Bundle();
			                        	b.putInt("status", status5);
					    				b.putString("message", message5);
			                        	m.setData(b);
			                        	missingDefectWorkNoHandler.sendMessage(m);
			                        	return;
				    				}
				    				
								}

							}
						}
						
						missingDefectWorkNoHandler.sendEmptyMessage(2);
					}
					else
					{
						Message m=new Message();
						m.what = 3;
						Bundle b=new Bundle();
						b.putInt("status", status4);
						b.putString("message", message4);
						m.setData(b);
						missingDefectWorkNoHandler.sendMessage(m);
						return;
					}
		
				}else
				{
					Message m=new Message();
					m.what = 3;
					Bundle b=new Bundle();
					b.putInt("status", status1);
					b.putString("message", message1);
					m.setData(b);
					missingDefectWorkNoHandler.sendMessage(m);
					return;

				}

			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 4;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				missingDefectWorkNoHandler.sendMessage(m);

			}

		}
	};
	private Runnable missingDefectDutyPersonRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();

				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("userid", (int)missingWorkNo.getUserId());


				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetMissedStaffByUserID", js.toString(), "application/json");

				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("missingDefectDutyResult", result);
				m.setData(b);
				missingDefectDutyHandler.sendMessage(m);

			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 2;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				missingDefectDutyHandler.sendMessage(m);
			}

		}

	};

	private Runnable workTypeRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				client = null;
				client = new WebClient();
				
				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("barcode", barcode);
				js.put("productionDataID", (int)w1.getProductionDataId());
				js.put("userID", (int)w1.getUserId());

				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyJobsByUserIDAndProductionID", js.toString(), "application/json");

				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("worktypeResult", result);
				m.setData(b);
				WorkTypeHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 3;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				WorkTypeHandler.sendMessage(m);
			}

		}
	};

	private Runnable dutyPersonRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				client = null;
				client = new WebClient();
				
				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("classesSettingID", w.getClassSettingId());
				js.put("jobsID", jobsId);

				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyStaffByUserIDAndJobs", js.toString(), "application/json");

				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("dutyResult", result);
				m.setData(b);
				DutyHandler.sendMessage(m);

			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 2;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				DutyHandler.sendMessage(m);
			}

		}
	};

	private Runnable defectDutyPersonRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				client = null;
				client = new WebClient();
				
				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("jobs", jobsId);
				js.put("userid", w1.getUserId());
				
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyStaffByUserJobsID", js.toString(), "application/json");

				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("dutyResult", result);
				m.setData(b);
				DutyHandler.sendMessage(m);

			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 2;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				DutyHandler.sendMessage(m);
			}

		}
	};

	private Runnable responsibilityProcedureRunnable = new Runnable() {

		@Override
		public void run() {
			try {				
				client = null;
				client = new WebClient();
				
				JSONObject js5=new JSONObject();

				js5.put("accountCode", accountCode);
				js5.put("userCode", productBug_userCode);
				js5.put("userPassword", password);
				js5.put("sessionKey", sessionkey);

				String result5 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllDefectFineRelation", js5.toString(), "application/json");
				JSONObject j5 = new JSONObject(result5);

				JSONObject jo5 = (JSONObject) j5.opt("d");
				int status5 = jo5.optInt("Status");
				if (status5 == 0) {
					String result6 = jo5.optString("Result");

					JSONArray jarray6 = new JSONArray(result6);

					if (jarray6 != null && jarray6.length() > 0) {

						defectFinesRelationList = null;
						defectFinesRelationList = new ArrayList<DefectAndDefectFinesRelation>();

						for (int i = 0; i < jarray6.length(); i++) {
							JSONObject jobj = jarray6.optJSONObject(i);

							String defectId = jobj.optString("DefectID");
							String defectFineId = jobj.optString("DefectFineID");

							DefectAndDefectFinesRelation defectFinesRelation = new DefectAndDefectFinesRelation();
							defectFinesRelation.setDefectId(defectId);

							// entries are "id-name" pairs separated by commas
							String[] defectFineArray = defectFineId.split(",");
							if (defectFineArray != null && defectFineArray.length > 0) {
								List<DefectFines> defectFinesList = new ArrayList<DefectFines>();
								for (int j = 0; j < defectFineArray.length; j++) {
									String defectFineStr = defectFineArray[j];
									String[] arry = defectFineStr.split("-");
									DefectFines defectFines = new DefectFines();
									for (int k = 0; k < arry.length; k++) {
										if (k == 0) {
											defectFines.setDefectFinesId(Integer.parseInt(arry[k]));
										} else if (k == 1) {
											defectFines.setDefectFinesName(arry[k]);
										}

									}

									defectFinesList.add(defectFines);

								}

								defectFinesRelation.setDefectFinesList(defectFinesList);
							}

							defectFinesRelationList.add(defectFinesRelation);

						}
					}

				}

				List<DefectFines> compareDefectFinesList = null;
				if (defectFinesRelationList != null && defectFinesRelationList.size() > 0) {
					compareDefectFinesList = CommonUtil.getDefectFinesListByDefectId(String.valueOf(defectId), defectFinesRelationList);
				}

				client = null;
				client = new WebClient();
				
				JSONObject js3=new JSONObject();

				js3.put("accountCode", accountCode);
				js3.put("userCode", productBug_userCode);
				js3.put("userPassword", password);
				js3.put("sessionKey", sessionkey);

				String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllDefectFine", js3.toString(), "application/json");

				defectFinesList = null;
				defectFinesList = new ArrayList<DefectFines>();
				
				int status3;
	    		JSONObject jo = new JSONObject(result3);
    			JSONObject obj = (JSONObject) jo.opt("d");
    			status3 = obj.optInt("Status");
    			
    			if(status3 == 0)
    			{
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

							double dictionaryId = j.optDouble("DEFECTFINEID");
							String dictionaryValue = j.optString("DEFECTFINECODE");

							df.setDefectFinesId((int) dictionaryId);
							df.setDefectFinesName(dictionaryValue);

							defectFinesList.add(df);
						}
					}
    			}
				
				List<DefectFines> defectFinesFinalResult = null;
				if (defectFinesList != null && defectFinesList.size() > 0) {
					defectFinesFinalResult = CommonUtil.CompareDefectFinesResult(compareDefectFinesList,defectFinesList);
				}

				client = null;
				client = new WebClient();
				
				JSONObject js8=new JSONObject();

				js8.put("accountCode", accountCode);
				js8.put("userCode", productBug_userCode);
				js8.put("userPassword", password);
				js8.put("sessionKey", sessionkey);

				String result8 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllDefectDeductionRelation", js8.toString(), "application/json");
				JSONObject j8 = new JSONObject(result8);

				JSONObject jo8 = (JSONObject) j8.opt("d");
				int status8 = jo8.optInt("Status");
				if (status8 == 0) {
					String result9 = jo8.optString("Result");

					JSONArray jarray9 = new JSONArray(result9);

					if (jarray9 != null && jarray9.length() > 0) {

						defectDeductionRelationList = null;
						defectDeductionRelationList = new ArrayList<DefectAndDefectDeductionRelation>();

						for (int i = 0; i < jarray9.length(); i++) {
							JSONObject j10 = jarray9.optJSONObject(i);

							String defectId = j10.optString("DefectID");
							String defectDeductionNum = j10.optString("DefectDeductionNum");

							DefectAndDefectDeductionRelation defectDeductionRelation = new DefectAndDefectDeductionRelation();
							defectDeductionRelation.setDefectId(defectId);

							String[] defectDeductionArray = defectDeductionNum.split(",");
							if (defectDeductionArray != null && defectDeductionArray.length > 0) {
								List<DefectDeduction> defectDeductionList = new ArrayList<DefectDeduction>();
								for (int j = 0; j < defectDeductionArray.length; j++) {
									String defectDeductionStr = defectDeductionArray[j];
									String[] arry = defectDeductionStr.split("-");
									DefectDeduction defectDeduction = new DefectDeduction();
									for (int k = 0; k < arry.length; k++) {
										if (k == 0) {
											defectDeduction.setDefectDeductionId(Integer.parseInt(arry[k]));
										} else if (k == 1) {
											defectDeduction.setDefectDeductionNum(arry[k]);
										}

									}

									defectDeductionList.add(defectDeduction);

								}

								defectDeductionRelation.setDefectDeductionList(defectDeductionList);
							}

							defectDeductionRelationList.add(defectDeductionRelation);

						}
					}

				}

				List<DefectDeduction> compareDefectDeductionList = null;
				if (defectDeductionRelationList != null && defectDeductionRelationList.size() > 0) {
					compareDefectDeductionList = CommonUtil.getDefectDeductionListByDefectId(String.valueOf(defectId), defectDeductionRelationList);
				}

				client = null;
				client = new WebClient();
				
				JSONObject js7=new JSONObject();

				js7.put("accountCode", accountCode);
				js7.put("userCode", productBug_userCode);
				js7.put("userPassword", password);
				js7.put("sessionKey", sessionkey);

				String result7 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetAllDefectDeduction", js7.toString(), "application/json");

				defectDeductionList = null;
				defectDeductionList = new ArrayList<DefectDeduction>();

				int status7;
	    		JSONObject jo7 = new JSONObject(result7);
	    		JSONObject obj7 = (JSONObject) jo7.opt("d");
    			status7 = obj7.optInt("Status");
    			
    			if(status7 == 0)
    			{
    				String result9 = obj7.optString("Result");
					JSONArray jarray = new JSONArray(result9);
					
					DefectDeduction df1 = new DefectDeduction();
					df1.setDefectDeductionId(0);
					df1.setDefectDeductionNum("请选择缺陷扣除数");
					defectDeductionList.add(df1);

					if (jarray != null && jarray.length() > 0) {

						for (int i = 0; i < jarray.length(); i++) {
							DefectDeduction deduction = new DefectDeduction();
							JSONObject j10 = (JSONObject) jarray.opt(i);

							int defectDeductionId = (int) j10.optDouble("DEFECTDEDUCTIONID");
							double defectDeductionNum = j10.optDouble("DEFECTDEDUCTIONNUM");

							deduction.setDefectDeductionId(defectDeductionId);
							deduction.setDefectDeductionNum(String.valueOf(defectDeductionNum));

							defectDeductionList.add(deduction);
						}
					}

    			}
				
				List<DefectDeduction> defectDeductionFinalResultList = null;
				if (defectDeductionList != null && defectDeductionList.size() > 0) {
					defectDeductionFinalResultList = CommonUtil.CompareDefectDeductionResult(compareDefectDeductionList,defectDeductionList);
				}

				client = null;
				client = new WebClient();

				JSONObject js=new JSONObject();

				js.put("accountCode", accountCode);
				js.put("userCode", productBug_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "GetDutyProcedureByBarCode3");
				js.put("action", "GetDutyProcedureByBarCode3");

				JSONObject jsonData = new JSONObject();
				jsonData.put("barcode", barcode);
				jsonData.put("defectid", defectId);
				jsonData.put("procedureid", procId);

				js.put("jsonData", jsonData.toString());
				
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/DoAction", js.toString(), "application/json");
				
					JSONObject j = new JSONObject(result);
	                JSONObject jo1 = (JSONObject) j.opt("d");
	                int status6 = jo1.optInt("Status");
	    			String message6 = jo1.optString("Message");
	    			
	    			if(status6 == 0)
	    			{
	    				String result1= jo1.optString("Result");
	    				JSONObject jo2 = new JSONObject(result1);
	    				
	    				JSONArray procedureArray = jo2.optJSONArray("TProcedure");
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
	    						JSONObject jobj = (JSONObject) procedureArray.opt(i);

	    						ResponsibilityProcedure rp = new ResponsibilityProcedure();
	    						double dutyprocedureId = jobj.optDouble("DUTYPROCEDUREID");
	    						rp.setDutyProcedureId(dutyprocedureId);

	    						String dutyProcedureCode = jobj.optString("DUTYPROCEDURECODE");
	    						rp.setDutyProcedureCode(dutyProcedureCode);

	    						String dutyProcedureName = jobj.optString("DUTYPROCEDURENAME");
	    						rp.setDutyProcedureName(dutyProcedureName);

	    						int modelType = (int) jobj.optDouble("MODELTYPE");
	    						rp.setModelType(modelType);

	    						int productionDataId = (int) jobj.optDouble("PRODUCTIONDATAID");
	    						rp.setProductionDataId(productionDataId);

	    						int classSettingsId = (int) jobj.optDouble("CLASSESSETTINGID");
	    						int userId = (int) jobj.optDouble("USERID");
	    						String userCode = jobj.optString("USERCODE");
	    						String userName = jobj.optString("USERNAME");

	    						rp.setClassSettingId(classSettingsId);
	    						rp.setUserId(userId);
	    						rp.setUserCode(userCode);
	    						rp.setUserName(userName);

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

	    				JSONArray procedureJobsArray = jo2.optJSONArray("TP_PC_DefectProcedureJobs");
	    				if (procedureJobsArray != null && procedureJobsArray.length() > 0) {
	    					procedureJobsList = null;
	    					procedureJobsList = new ArrayList<ProcedureJobs>();

	    					for (int i = 0; i < procedureJobsArray.length(); i++) {

	    						JSONObject jo3 = procedureJobsArray.optJSONObject(i);

	    						int procedureId = (int) jo3.optDouble("PROCEDUREID");
	    						int jobsId = (int) jo3.optDouble("JOBSID");

	    						ProcedureJobs pj = new ProcedureJobs();
	    						pj.setJobsId(jobsId);
	    						pj.setProcedureId(procedureId);

	    						procedureJobsList.add(pj);

	    					}

	    				}

	    				Message m = new Message();
	    				m.what = 1;
	    				Bundle b6 = new Bundle();
	    				b6.putSerializable("defectFinesList", (Serializable) defectFinesFinalResult);
	    				b6.putSerializable("defectDeductionList", (Serializable) defectDeductionFinalResultList);
	    				m.setData(b6);
	    				responsibilityProcedureHandler.sendMessage(m);
	    			}
	    			else
	    			{
    					Message m=new Message();
                    	Bundle b=new Bundle();
                    	b.putInt("status", status6);
    				    b.putString("message", message6);
                    	m.what = 2;
                    	m.setData(b);
                    	responsibilityProcedureHandler.sendMessage(m);
	    			}
			

			} catch (Exception e) {
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.what = 3;
				m.setData(b);
				responsibilityProcedureHandler.sendMessage(m);
				e.printStackTrace();

			}
		}
	};

	public SemiCheckProductBugActivity() {
		BeforeInKilnDefectResponsibilityProcedureRunnable = new Runnable() {

			@Override
			public void run() {
				try {				
					client = null;
					client = new WebClient();
					
					JSONObject js=new JSONObject();

					js.put("accountCode", accountCode);
					js.put("userCode", productBug_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					js.put("defectid", defectId);


					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDutyProcedureByBarCode", js.toString(), "application/json");

					JSONObject j = new JSONObject(result);
	                JSONObject jo = (JSONObject) j.opt("d");
	                int status = jo.optInt("Status");
	    			String message = jo.optString("Message");
	    			
	    			if(status == 0)
	    			{
	    				String result1= jo.optString("Result");
	    				JSONObject jo1 = new JSONObject(result1);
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

	    				for (int i = 0; i < procedureArray.length(); i++) {
	    					JSONObject jobj = (JSONObject) procedureArray.opt(i);

	    					ResponsibilityProcedure rp = new ResponsibilityProcedure();
	    					double dutyprocedureId = jobj.optDouble("DUTYPROCEDUREID");
	    					rp.setDutyProcedureId(dutyprocedureId);

	    					String dutyProcedureCode = jobj.optString("DUTYPROCEDURECODE");
	    					rp.setDutyProcedureCode(dutyProcedureCode);

	    					String dutyProcedureName = jobj.optString("DUTYPROCEDURENAME");
	    					rp.setDutyProcedureName(dutyProcedureName);

	    					int modelType = (int) jobj.optDouble("MODELTYPE");
	    					int productionDataId = (int) jobj.optDouble("PRODUCTIONDATAID");
	    					rp.setProductionDataId(productionDataId);
	    					rp.setModelType(modelType);

	    					dutyprocedurelist.add(rp);
	    				}

	    				procedurevalid = true;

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
								String dictionaryValue = j5.optString("DICTIONARYVALUE");

								DefectFines df = new DefectFines();
								df.setDefectFinesId((int) dictionaryId);
								df.setDefectFinesName(dictionaryValue);

								defectFinesList.add(df);
							}
						}
					
						responsibilityProcedureHandler.sendEmptyMessage(1);
	    			}
					else
					{
						Message m=new Message();
	                	Bundle b=new Bundle();
	                	b.putInt("status", status);
					    b.putString("message", message);
	                	m.what = 2;
	                	m.setData(b);
	                	responsibilityProcedureHandler.sendMessage(m);
					}
				
				} catch (Exception e) {
					Message m = new Message();
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.what = 3;
					m.setData(b);
					responsibilityProcedureHandler.sendMessage(m);
					e.printStackTrace();

				}
			}
		};
	}
	
	private Handler exceptionHandler	=	new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String errorMsg = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), errorMsg, 2000);
				break;
			
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String errMsg = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), errMsg, 2000);
				bugno.setFocusable(true);
				bugno.requestFocus();
				break;
				
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String errorMsg1 = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), errorMsg1, 2000);
				missingdefectworkno.tv.setFocusable(true);
				missingdefectworkno.tv.requestFocus();
				break;
				
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String errorMsg3 = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), errorMsg3, 2000);
				bugloc.setFocusable(true);
				bugloc.requestFocus();
				break;
			
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b4=msg.getData();
				int status4=b4.getInt("status");
				String message4=b4.getString("message");
				CommonUtil.showAlertDialog(status4,message4,SemiCheckProductBugActivity.this);
				break;
				
			case 5:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				
				Bundle b5=msg.getData();
				String message5=b5.getString("message");
				String flag =b5.getString("flag");
				if(flag.equals("工号"))
				{
					worknoauto.setText("");
					if (worktypeList != null && worktypeList.size() > 0) {
						worktypeList.clear();
						
						if(worktypeAdapter!=null)
						{
							worktypeAdapter.notifyDataSetChanged();
						}
						
						worktype.setEnabled(false);
					}
					
					if (dutyPersonList != null && dutyPersonList.size() > 0) {
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					btnselectWorker.setEnabled(false);

				}
				else if(flag.equals("工种"))
				{
					if (worktypeList != null && worktypeList.size() > 0) {
						worktypeList.clear();
						
						if(worktypeAdapter!=null)
						{
							worktypeAdapter.notifyDataSetChanged();
						}
						
						worktype.setEnabled(false);
					}
					
					if (dutyPersonList != null && dutyPersonList.size() > 0) {
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}
				else if(flag.equals("责任人"))
				{
					if (dutyPersonList != null && dutyPersonList.size() > 0) {
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}
				
				CustomToast.showToast(getApplicationContext(), message5, 2000);
				break;
				
			
			}
		}
	};
	
	Handler defectFinesHandler	=	new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				try {
					Bundle b=msg.getData();
					defectFinesList = (List<DefectFines>)b.getSerializable("defectFinesList");
					ProcessDialogUtils.closeProgressDilog();
					
					defectFinesAdapter = null;				
					defectFinesAdapter = new DefectFinesSpinnerAdapter(SemiCheckProductBugActivity.this, defectFinesList);
					defectfinespinner.setAdapter(defectFinesAdapter);
					if (defectFinesList != null && defectFinesList.size() > 1) {
						defectfinespinner.setSelection(1);
					}
					defectFinesValid = true;
					
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					
				} catch (Exception e) {
					
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	Handler missingDefectDutyHandler	=	new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				try {
					Bundle b=msg.getData();
					String json=b.getString("missingDefectDutyResult");
					
					ProcessDialogUtils.closeProgressDilog();				
					missingDefectPersonList = null;
					missingDefectPersonList = new ArrayList<DutyPerson>();
					
					JSONObject js= new JSONObject(json);
					
					JSONObject jobj = (JSONObject) js.opt("d");
					int status = jobj.optInt("Status");
					String message = jobj.optString("Message");
					
					if(status == 0)
					{
						String Result = jobj.optString("Result");
						JSONArray array = new JSONArray(Result);
						
						for (int i = 0; i < array.length(); i++) {

							JSONObject obj =(JSONObject) array.opt(i);

							DutyPerson person = new DutyPerson();
							
							double staffId = obj.optDouble("STAFFID");
							person.setStaffId((int) staffId);

							String staffcode = obj.optString("STAFFCODE");
							person.setStaffCode(staffcode);

							String staffname = obj.optString("STAFFNAME");
							person.setStaffName(staffname);

							double staffStatus = obj.optDouble("STAFFSTATUS");
							person.setStaffStatus((int) staffStatus);

							double sjobsId = obj.optInt("SJOBSID");
							person.setsJobsId((int) sjobsId);

							double ujobsId = obj.optDouble("UJOBSID");

							person.setUserId((int) missingWorkNo.getUserId());
							person.setUserCode(missingWorkNo.getUserCode());
							person.setJobsId((int) ujobsId);

							missingDefectPersonList.add(person);

						}
						
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						
						missedDutyPersonValid = true;
						
						missingbooleans = new boolean[missingDefectPersonList.size()];
						
						if (missingDefectPersonList.size() > 0) {
							btnselectMissingDefectWorker.setEnabled(true);
						}
						
						initPopWindow(missingbooleans);
						initDialog(missingbooleans);
					}
					else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status,message,SemiCheckProductBugActivity.this);
					}	
					
				} catch (Exception e) {
					
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;
				
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b=msg.getData();
				String message=b.getString("message");
				CustomToast.showToast(getApplicationContext(),message,2000);
				break;
			}
		}
	};
	
	Handler missingDefectWorkNoHandler	=	new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				try {
					Bundle b=msg.getData();
					
					if(missingWorkNoList!=null)
					{
						missingWorkNoList.clear();
						missingWorkNoList=null;
					}
					
					ProcessDialogUtils.closeProgressDilog();
					missingWorkNoList = new ArrayList<WorkNo>();
					String json=b.getString("missingDefectWorkNoResult");
					JSONObject jobj = new JSONObject(json);

					JSONObject ob = (JSONObject) jobj.opt("d");
					int status = ob.optInt("Status");
					String message = ob.optString("Message");
					if(status == 0)
					{
						String result = ob.optString("Result");
						JSONArray jarray = new JSONArray(result);

						for (int i = 0; i < jarray.length(); i++) {
							JSONObject j = (JSONObject) jarray.opt(i);
							
							double userId = (int) j.optDouble("USERID");
							
							String userCode = j.optString("USERCODE");
							String userName = j.optString("USERNAME");

							WorkNo workNo = new WorkNo();
							workNo.setUserId(userId);
							workNo.setUserCode(userCode);
							workNo.setUserName(userName);

							missingWorkNoList.add(workNo);
						}
						
						missedWorknoValid = true;
						
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						
						if (missingWorkNoList.size() > 0) {

							missingworknoadapter=new AutoCompleteAdapter(SemiCheckProductBugActivity.this, missingWorkNoList);
							missingdefectworkno.setAdapter(missingworknoadapter);

						}
					
					}
					else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status,message,SemiCheckProductBugActivity.this);
					}

				} catch (Exception e) {
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;
			case 2:
                  ProcessDialogUtils.closeProgressDilog();
					if(worknolist.size() > 0)
					{
						w1 = worknolist.get(0);
						worknoauto.setText(w1.getUserCode());
					}

						if (worktypeList != null && worktypeList.size() > 0) {
							worktypeAdapter = new WorkTypeSpinnerAdapter(SemiCheckProductBugActivity.this, worktypeList);
							worktype.setAdapter(worktypeAdapter);
                            if (worktypeList.size() > 1) {
                                worktype.setSelection(1);
                            }
						}

						if (dutyPersonList.size() > 0) {
							btnselectWorker.setEnabled(true);
						}

						
						initDutyPersonPopWindow(booleans);
						initDutyPersonDialog(booleans);
						
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						break;
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b3=msg.getData();
				int status3=b3.getInt("status");
				String message3=b3.getString("message");
				CommonUtil.showAlertDialog(status3,message3,SemiCheckProductBugActivity.this);
				worknoauto.setFocusable(true);
				worknoauto.requestFocus();
				break;
				
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b4=msg.getData();
				String message4=b4.getString("message");
				CustomToast.showToast(getApplicationContext(),message4,2000);
				worknoauto.setFocusable(true);
				worknoauto.requestFocus();
				break;
			
			}
		}
	};


	Handler worknotypeHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				Bundle b1 = msg.getData();
				worktypeList = (List<WorkType>) b1.getSerializable("worktypeList");

				worknoauto.setText(w1.getUserCode());

				if (worktypeList != null && worktypeList.size() > 0) {
					worktypeAdapter = new WorkTypeSpinnerAdapter(SemiCheckProductBugActivity.this, worktypeList);
					worktype.setAdapter(worktypeAdapter);
					worktype.setEnabled(true);
                    if (worktypeList.size() > 1) {
                          if(compareJobsId > 0)
                          {
                        	  int w2index = CommonUtil.getWorktypeIndexByJobsId(compareJobsId,worktypeList);
                        	  if(w2index > 0)
                        	  {
                        		  worktype.setSelection(w2index);
                        	  }
                        	  else if(w2index == 0)
                        	  {
                        		  worktype.setSelection(1);
                        	  }
                          }
                          else
                          {
                        	  worktype.setSelection(1);
                          }
					}
				}

				worknoflag = false;
				worktypeflag = false;
				booleans = new boolean[dutyPersonList.size()];
				
				if (dutyPersonList != null && dutyPersonList.size() > 0) {
					dutyPersonValid = true;
					btnselectWorker.setEnabled(true);

					checkedDutyPersonList = new ArrayList<DutyPerson>();
					checkedDutyPersonList.addAll(dutyPersonList);

					StringBuffer sb = new StringBuffer();
					for (DutyPerson dp : checkedDutyPersonList) {
						String staffName = dp.getStaffName();
						sb.append(staffName + "|");
					}

					String dutyperson = sb.toString();
					dutyperson = dutyperson.substring(0, dutyperson.length() - 1);
					
					workername.setText("");
					workername.setText(dutyperson);

					for (int i = 0; i < booleans.length; i++) {
						booleans[i] = true;
					}
					
					initDutyPersonPopWindow(booleans);
					initDutyPersonDialog(booleans);
				}
				else
				{
					checkedDutyPersonList = null;
					workername.setText("");
					initDutyPersonPopWindow(booleans);
					initDutyPersonDialog(booleans);
				}

				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;

			case 2:
				ProcessDialogUtils.closeProgressDilog();

				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				Bundle b2 = msg.getData();
				int status2 = b2.getInt("status");
				String message2 = b2.getString("message");
				CommonUtil.showAlertDialog(status2, message2, SemiCheckProductBugActivity.this);

				worknoauto.setFocusable(true);
				worknoauto.requestFocus();
				break;
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				Bundle b3 = msg.getData();
				String message3 = b3.getString("message");
				CustomToast.showToast(getApplicationContext(), message3, 2000);

				worknoauto.setFocusable(true);
				worknoauto.requestFocus();
				break;
			case 4:
				
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b4 = msg.getData();
				// the network-error message carries no flag
				String flag = b4.getString("flag");
				if("工号".equals(flag))
				{
					worknoauto.setText("");
					if (worktypeList != null && worktypeList.size() > 0) {
						worktypeList.clear();
						
						if(worktypeAdapter!=null)
						{
							worktypeAdapter.notifyDataSetChanged();
						}
						
						worktype.setEnabled(false);
					}
					
					if (dutyPersonList != null && dutyPersonList.size() > 0) {
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}
				else if("工种".equals(flag))
				{
					if (worktypeList != null && worktypeList.size() > 0) {
						worktypeList.clear();
						
						if(worktypeAdapter!=null)
						{
							worktypeAdapter.notifyDataSetChanged();
						}
						
						worktype.setEnabled(false);
					}
					
					if (dutyPersonList != null && dutyPersonList.size() > 0) {
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}
				else if("责任人".equals(flag))
				{
					if (dutyPersonList != null && dutyPersonList.size() > 0) {
						dutyPersonList.clear();
						mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
					}
					
					workername.setText("");
					btnselectWorker.setEnabled(false);
				}
				
				String message4 = b4.getString("message");
				CustomToast.showToast(getApplicationContext(), message4,2000);
				break;
			case 5:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				worknoauto.setText("");
				if (worktypeList != null && worktypeList.size() > 0) {
					worktypeList.clear();
					
					if(worktypeAdapter!=null)
					{
						worktypeAdapter.notifyDataSetChanged();
					}
					
					worktype.setEnabled(false);
				}
				
				if (dutyPersonList != null && dutyPersonList.size() > 0) {
					dutyPersonList.clear();
					mMultiChoicePopWindow.mMultiChoicAdapter.notifyDataSetChanged();
				}
				workername.setText("");
				btnselectWorker.setEnabled(false);

				Bundle b5 = msg.getData();
				int status5 = b5.getInt("status");
				String message5 = b5.getString("message");
				CommonUtil.showAlertDialog(status5, message5, SemiCheckProductBugActivity.this);
				break;
			}

		}
	};

	Handler DutyHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					Bundle b = msg.getData();
					String json = b.getString("dutyResult");
					ProcessDialogUtils.closeProgressDilog();

					JSONObject j = new JSONObject(json);
					JSONObject j1 = (JSONObject) j.opt("d");
					int status = j1.optInt("Status");
					String message = j1.optString("Message");
					
					if(status == 0)
					{
						String result = j1.optString("Result");
						dutyPersonList = null;
						dutyPersonList = new ArrayList<DutyPerson>();

						JSONArray j2 = new JSONArray(result);

						for (int i = 0; i < j2.length(); i++) {
							JSONObject j3 = (JSONObject) j2.opt(i);
							double staffId = j3.optDouble("STAFFID");

							String staffCode = j3.optString("STAFFCODE");
							String staffName = j3.optString("STAFFNAME");

							double staffStatus = j3.optDouble("STAFFSTATUS");
							double sjobsId = j3.optInt("SJOBSID");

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

						if (dutyPersonList.size() > 0) {
                            btnselectWorker.setEnabled(true);
                        }

						dutyPersonValid = true;

						booleans = new boolean[dutyPersonList.size()];

						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}

						if (dutyPersonList != null && dutyPersonList.size() > 0) {
							btnselectWorker.setEnabled(true);

							checkedDutyPersonList = new ArrayList<DutyPerson>();
							checkedDutyPersonList.addAll(dutyPersonList);

							StringBuffer sb = new StringBuffer();
							for (DutyPerson dp : checkedDutyPersonList) {
								String staffName = dp.getStaffName();
								sb.append(staffName + "|");
							}

							String dutyperson = sb.toString();
							dutyperson = dutyperson.substring(0, dutyperson.length() - 1);
							workername.setText("");
							workername.setText(dutyperson);

							for (int i = 0; i < booleans.length; i++) {
								booleans[i] = true;
							}
							
							initDutyPersonPopWindow(booleans);
							initDutyPersonDialog(booleans);
						}
						else
						{
							checkedDutyPersonList = null;
							workername.setText("");
							initDutyPersonPopWindow(booleans);
							initDutyPersonDialog(booleans);
						}
					}
					else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status,message,SemiCheckProductBugActivity.this);
					}

				} catch (Exception e) {
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				
				Bundle b3 = msg.getData();
				String message = b3.getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			}

		}
	};

	Handler dutyWorknoHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Bundle b = msg.getData();
				String json = b.getString("dutyWorknoResult");

				ProcessDialogUtils.closeProgressDilog();

				try {

					JSONObject j = new JSONObject(json);
					JSONObject jo = (JSONObject) j.opt("d");
					int status = jo.optInt("Status");
					String message = jo.optString("Message");
					
					if(status == 0)
					{
						String result = jo.optString("Result");

						if (worknolist != null) {
							if (worknoadapter != null) {
								worknolist.clear();
								worknoadapter.notifyDataSetChanged();

								worknoadapter.notifyDataSetChanged();
							}
						}

						worknolist = null;
						worknolist = new ArrayList<WorkNo>();

						JSONArray jarray = new JSONArray(result);

						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jobj = (JSONObject) jarray.opt(i);

							WorkNo w = new WorkNo();

							double userId = jobj.optDouble("USERID");
							w.setUserId(userId);

							String userCode = jobj.optString("USERCODE");
							w.setUserCode(userCode);

							String userName = jobj.optString("USERNAME");
							w.setUserName(userName);

							productionDataId = jobj.optDouble("PRODUCTIONDATAID");
							w.setProductionDataId(productionDataId);

							worknolist.add(w);
						}
						
						worknovalid = true;

						// stop the finished request thread before starting the work type request
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						
						if (worknolist != null && worknolist.size() > 0 && worknolist.size() == 1) {
							w1 = worknolist.get(0);
							worknoauto.setText(w1.getUserCode());
							
							thread = null;
							thread = new HandlerThread("workTypeThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							mHandler.post(workTypeRunnable);
						}
					}
					else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status,message,SemiCheckProductBugActivity.this);
					}
					
				} catch (JSONException e) {
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}

				break;

			}
		}
	};

	Handler responsibilityProcedureHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				Bundle b6 = msg.getData();
				
				List<DefectFines> defectFinesResultList = (List<DefectFines>) b6.getSerializable("defectFinesList");
				List<DefectDeduction> defectDeductionResultList = (List<DefectDeduction>)b6.getSerializable("defectDeductionList");
				// drop the first responsibility procedure with model type 5
				if (modeltype == -1 || modeltype == -2 || modeltype == -3) {
					if (repairFlag.equals("1")) {
						if (dutyprocedurelist != null && dutyprocedurelist.size() > 0) {
							for (Iterator iterator = dutyprocedurelist.iterator(); iterator.hasNext();) {
								ResponsibilityProcedure rp = (ResponsibilityProcedure) iterator.next();
								if (rp.getModelType() == 5) {
									dutyprocedurelist.remove(rp);
									break;
								}
							}
						}
					}
				}

				if (dutyprocedurelist != null && dutyprocedurelist.size() > 0) {
					dutySpinnerAdapter = null;
					dutySpinnerAdapter = new DutySpinnerAdapter(SemiCheckProductBugActivity.this, dutyprocedurelist);
					bugProcedure.setAdapter(dutySpinnerAdapter);
					
					
				}
				
				if(nodeType!=1)
				{
					if (defectFinesResultList != null && defectFinesResultList.size() > 0) {
						defectFinesAdapter = null;
						defectFinesAdapter = new DefectFinesSpinnerAdapter(SemiCheckProductBugActivity.this, defectFinesResultList);
						defectfinespinner.setAdapter(defectFinesAdapter);
						if (defectFinesResultList != null && defectFinesResultList.size() > 1) {
							defectfinespinner.setSelection(1);
						}
						defectFinesValid = true;
					}
					
					if(defectDeductionResultList!=null&&defectDeductionResultList.size() > 0)
					{
						deductionAdapter = null;
						deductionAdapter = new DefectDeductionAdapter(SemiCheckProductBugActivity.this, defectDeductionResultList);
						defectDeductionSpinner.setAdapter(deductionAdapter);
						if (defectDeductionResultList != null && defectDeductionResultList.size() > 1) {
							defectDeductionSpinner.setSelection(1);
						}
					}
				}
									
				
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				Bundle b = msg.getData();
				int status = b.getInt("status");
				String message = b.getString("message");
				CommonUtil.showAlertDialog(status, message, SemiCheckProductBugActivity.this);
				break;
				
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b3 = msg.getData();
				String message3 = b3.getString("message");
				CustomToast.showToast(getApplicationContext(), message3,2000);
				break;
			}

		}
	};

	Handler WorkTypeHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				try {
					ProcessDialogUtils.closeProgressDilog();
					Bundle b = msg.getData();
					String json = b.getString("worktypeResult");

					JSONObject j = new JSONObject(json);
					JSONObject jo = (JSONObject) j.opt("d");
					int status = jo.optInt("Status");
					String message = jo.optString("Message");
					
					if(status == 0)
	    			{
						String result = jo.optString("Result");

						JSONArray jarray = new JSONArray(result);

						if (worktypeList != null && worktypeList.size() > 0) {
							worktypeList.clear();
						}
						worktypeList = new ArrayList<WorkType>();

						WorkType wt1 = new WorkType();
						wt1.setUserId(-1);
						wt1.setJobsID(-1);
						wt1.setJobsCode("-1");
						wt1.setJobsName("请选择工种");
						worktypeList.add(wt1);

						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jobj = (JSONObject) jarray.opt(i);

							double userId = jobj.optDouble("USERID");
							double worktypeId = jobj.optDouble("JOBSID");

							String worktypecode = jobj.optString("JOBSCODE");
							String worktypeName = jobj.optString("JOBSNAME");

							WorkType wt = new WorkType();
							wt.setUserId((int) userId);
							wt.setJobsID((int) worktypeId);
							wt.setJobsCode(worktypecode);
							wt.setJobsName(worktypeName);

							worktypeList.add(wt);
						}

						if (worktypeList != null && worktypeList.size() > 0) {
							worktypeAdapter = new WorkTypeSpinnerAdapter(SemiCheckProductBugActivity.this, worktypeList);
							worktype.setAdapter(worktypeAdapter);
							if (worktypeList.size() > 1) {
								worktype.setSelection(1);
							}
						}
						
						
						
						worktypevalid = true;
						
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					}
					else
					{
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status,message,SemiCheckProductBugActivity.this);
					}

				} catch (JSONException e) {
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}

				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				InputMethodManager im = (InputMethodManager) worknoauto.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

				im.hideSoftInputFromWindow(SemiCheckProductBugActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				Bundle b2 = msg.getData();
				worktypeList = (List<WorkType>) b2.getSerializable("worktypeList");

				if (worktypeList != null && worktypeList.size() > 0) {
					worktypeAdapter = null;
					worktypeAdapter = new WorkTypeSpinnerAdapter(SemiCheckProductBugActivity.this, worktypeList);
					worktype.setAdapter(worktypeAdapter);
					worktype.setEnabled(true);
					if (worktypeList.size() > 1) {
						worktype.setSelection(1);
					}
				}

				if (dutyPersonList.size() > 0) {
					btnselectWorker.setEnabled(true);
				}
				
				booleans = new boolean[dutyPersonList.size()];

				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				worktypeflag = false;

				if (dutyPersonList != null && dutyPersonList.size() > 0) {
					btnselectWorker.setEnabled(true);

					checkedDutyPersonList = new ArrayList<DutyPerson>();
					checkedDutyPersonList.addAll(dutyPersonList);

					StringBuffer sb = new StringBuffer();
					for (DutyPerson dp : checkedDutyPersonList) {
						String staffName = dp.getStaffName();
						sb.append(staffName + "|");
					}

					String dutyperson = sb.toString();
					dutyperson = dutyperson.substring(0, dutyperson.length() - 1);
					
					workername.setText("");
					workername.setText(dutyperson);

					for (int i = 0; i < booleans.length; i++) {
						booleans[i] = true;
					}

					initDutyPersonPopWindow(booleans);
					initDutyPersonDialog(booleans);
				}
				else
				{
					checkedDutyPersonList = null;
					workername.setText("");
					initDutyPersonPopWindow(booleans);
					initDutyPersonDialog(booleans);
				}

				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				
				break;
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				Bundle b5 = msg.getData();
				String message = b5.getString("message");
				CustomToast.showToast(getApplicationContext(), message,2000);
				break;
			}
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				String json = msg.getData().getString("bugnoResult");

				ProcessDialogUtils.closeProgressDilog();

				try {
					JSONObject jo = (JSONObject) new JSONObject(json).opt("d");
					int status = jo.optInt("Status");
					String message = jo.optString("Message");
					
					if(status == 0)
					{
						String result = jo.optString("Result");

						JSONObject jre = new JSONObject(result);
						String errmsg = jre.optString("ErrMsg");
						InputMethodManager im1 = (InputMethodManager) bugno.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

						im1.hideSoftInputFromWindow(SemiCheckProductBugActivity.this.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						if (errmsg.equals("")) {
							defectnovalid = true;

							defectNo = null;
							defectNo = new DefectNo();

							defectId = jre.optInt("DefectID");
							defectNo.setDefectId(defectId);

							defectName = jre.optString("DefectName");
							defectNo.setDefectName(defectName);

							defectNo.setDefectCode(defectno);

							bugname.setText(defectName);
							bugloc.setFocusable(true);
							bugloc.requestFocus();

							if(mHandler!=null)
							{
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}

							thread = null;
							thread = new HandlerThread("responsibilityProcedureThread", 5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							mHandler.post(BeforeInKilnDefectResponsibilityProcedureRunnable);

						} else {
							defectnovalid = false;
							if(mHandler!=null)
							{
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							CommonUtil.showAlertDialog(status,errmsg,SemiCheckProductBugActivity.this);
						}
					}
					else
					{
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status,message,SemiCheckProductBugActivity.this);
					}
				} catch (JSONException e) {
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}

				break;
			}

		}
	};

	Handler bugLocationHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String json = msg.getData().getString("buglocResult");

				try {
					ProcessDialogUtils.closeProgressDilog();
					JSONObject jo = (JSONObject) new JSONObject(json).opt("d");

					int status = jo.optInt("Status");
					String message = jo.optString("Message");
					
					InputMethodManager im1 = (InputMethodManager) bugloc.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					im1.hideSoftInputFromWindow(SemiCheckProductBugActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					
					if (status == 0) {

						String result = jo.optString("Result");

						JSONObject jre = new JSONObject(result);
						String errmsg = jre.optString("ErrMsg");

						if (errmsg.equals("")) {
							defectlocationvalid = true;

							defectPositionId = jre.optInt("DefectPositionID");
							defectPositionName = jre.optString("DefectPositionName");
							
							dl = null;
							dl = new DefectLocation();							
							dl.setDefectPositionId(defectPositionId);
							dl.setDefectPositionCode(bugloc.getText().toString());
							dl.setDefectPositionName(defectPositionName);
							
							if(mHandler!=null)
							{
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
						} else {
							defectlocationvalid = false;
							if(mHandler!=null)
							{
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							CommonUtil.showAlertDialog(status,errmsg,SemiCheckProductBugActivity.this);
						}

					}
					else
					{
						
						if(mHandler!=null)
						{
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.showAlertDialog(status,message,SemiCheckProductBugActivity.this);
					}
				} catch (JSONException e) {
					if(mHandler!=null)
					{
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}

				break;

			}
		}
	};

	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				
				// drop the first responsibility procedure with model type 5
				if ((modeltype != 0) && repairFlag.equals("1") && dutyprocedurelist != null && dutyprocedurelist.size() > 0) {
					for (Iterator iterator = dutyprocedurelist.iterator(); iterator.hasNext();) {
						ResponsibilityProcedure rp = (ResponsibilityProcedure) iterator.next();
						if (rp.getModelType() == 5) {
							dutyprocedurelist.remove(rp);
							break;
						}
					}
				}
				
				Bundle b6 = msg.getData();
				List<DefectFines> defectFinesList = (List<DefectFines>) b6.getSerializable("defectFinesList");
				List<DefectDeduction> defectDeductionList = (List<DefectDeduction>)b6.getSerializable("defectDeductionList");
				List<DefectFines> defectFinesUpdateList = (List<DefectFines>)b6.getSerializable("defectFinesUpdateList");
				
				bugno.setText(defectNo.getDefectCode());
				bugno.setSelection(defectNo.getDefectCode().length());
				bugname.setText(defectNo.getDefectName());
				bugloc.setText(dl.getDefectPositionCode());
				
				if (dutyprocedurelist != null && dutyprocedurelist.size() > 0) {
					dutySpinnerAdapter = null;
					dutySpinnerAdapter = new DutySpinnerAdapter(SemiCheckProductBugActivity.this, dutyprocedurelist);
					bugProcedure.setAdapter(dutySpinnerAdapter);
					if (procedure != null) {
						int position = CommonUtil.getResponsibilityProcedureIndex(procedure, dutyprocedurelist);
						bugProcedure.setSelection(position);
						
						int responsiblieProcedureId = (int) procedure.getDutyProcedureId();
						if (modeltype == -1 || modeltype == -3) {
							if (responsiblieProcedureId == 0) {
								worknoauto.setEnabled(true);
								worknoauto.setText(w1.getUserCode());
								worknoauto.setSelection(w1.getUserCode().length());
							} else {
								worknoauto.setEnabled(false);
								worknoauto.setText(w1.getUserCode());
							}

						} else {
							worknoauto.setEnabled(false);
							worknoauto.setText(w1.getUserCode());
						}
					}
				}

				if (worktypeList != null && worktypeList.size() > 0) {
					worktypeAdapter = new WorkTypeSpinnerAdapter(SemiCheckProductBugActivity.this, worktypeList);
					worktype.setAdapter(worktypeAdapter);
					if (w2 != null) {
						int position = CommonUtil.getWorkTypeIndex(w2, worktypeList);
						worktype.setSelection(position);
					}
				}
				
				booleans = new boolean[dutyPersonList.size()];
				checkedIndexList = new ArrayList<Integer>();
				
				updateDutyPersonList = defectInfo.getDutyPersonList();
				if (updateDutyPersonList != null && updateDutyPersonList.size() > 0) {
					btnselectWorker.setEnabled(true);
					checkedDutyPersonList = new ArrayList<DutyPerson>();
					checkedDutyPersonList.addAll(updateDutyPersonList);

					StringBuffer sb = new StringBuffer();
					for (DutyPerson dp : updateDutyPersonList) {
						String staffName = dp.getStaffName();
						sb.append(staffName + "|");
					}

					String dutyperson = sb.toString();
					dutyperson = dutyperson.substring(0, dutyperson.length() - 1);

					workername.setText(dutyperson);

					for (int i = 0; i < updateDutyPersonList.size(); i++) {
						for (int j = 0; j < dutyPersonList.size(); j++) {
							DutyPerson dp = updateDutyPersonList.get(i);
							int updatestaffId = dp.getStaffId();

							DutyPerson dutyp = dutyPersonList.get(j);
							int dutyId = dutyp.getStaffId();

							if (updatestaffId == dutyId) {
								checkedIndexList.add(j);
							}
						}

					}

					if (checkedIndexList != null && checkedIndexList.size() > 0) {

						for (int k = 0; k < checkedIndexList.size(); k++) {
							int position = checkedIndexList.get(k);
							booleans[position] = true;
						}

					}

				}

					initDutyPersonPopWindow(booleans);
					initDutyPersonDialog(booleans);

					if ((modeltype != -1) && (modeltype != -3)) {
						if (defectFinesUpdateList != null && defectFinesUpdateList.size() > 0) {
							defectFinesAdapter = null;
							defectFinesAdapter = new DefectFinesSpinnerAdapter(SemiCheckProductBugActivity.this, defectFinesUpdateList);
							defectfinespinner.setAdapter(defectFinesAdapter);
							defectFinesValid = true;

							if (updateDefectFines != null) {
								int updateDefectFinesId = updateDefectFines.getDefectFinesId();
								boolean defectFinesFlag = false;

								int position = 0;
								for (position = 0; position < defectFinesUpdateList.size(); position++) {
									if (updateDefectFinesId == defectFinesUpdateList.get(position).getDefectFinesId()) {
										defectFinesFlag = true;
										break;
									}
								}
								if (defectFinesFlag) {
									defectfinespinner.setSelection(position);
								} else {
									defectfinespinner.setSelection(0);
								}

							}
						}
					} else {
						if (defectDeductionList != null && defectDeductionList.size() > 0) {
							if (deductionAdapter == null) {
									deductionAdapter = new DefectDeductionAdapter(SemiCheckProductBugActivity.this, defectDeductionList);
									defectDeductionSpinner.setAdapter(deductionAdapter);
							}
							
							if (defectDeduction != null) {
								boolean defectDeductionFlag = false;
								
								String defectDeductionNum = defectDeduction.getDefectDeductionNum();
								int position = 0;
								for (position = 0; position < defectDeductionList.size(); position++) {
									if(!defectDeductionNum.equals("请选择缺陷扣除数")&&!defectDeductionList.get(position).getDefectDeductionNum().equals("请选择缺陷扣除数"))
                                    {
										if (Double.parseDouble(defectDeductionNum) == Double.parseDouble(defectDeductionList.get(position).getDefectDeductionNum())) {
											defectDeductionFlag = true;
											break;
										}
                                    }
								}
								if (defectDeductionFlag) {
									defectDeductionSpinner.setSelection(position);
								}else {
									defectDeductionSpinner.setSelection(0);
								}

							}

						}
						
						// Check the 'Special Defect' variable here
						IsSpecialDefect = defectInfo.isSpecialDefectFlag();
						if (IsSpecialDefect) {
							specialDefectImg.setBackgroundResource(R.drawable.check_pressed);
						} else {
							specialDefectImg.setBackgroundResource(R.drawable.check);
						}
						
						if (defectFinesList != null && defectFinesList.size() > 0) {
							defectFinesAdapter = null;
							defectFinesAdapter = new DefectFinesSpinnerAdapter(SemiCheckProductBugActivity.this, defectFinesList);
							defectfinespinner.setAdapter(defectFinesAdapter);
							defectFinesValid = true;

							if (updateDefectFines != null) {
								int updateDefectFinesId = updateDefectFines.getDefectFinesId();
								boolean defectFinesFlag = false;

								int position = 0;
								for (position = 0; position < defectFinesList.size(); position++) {
									if (updateDefectFinesId == defectFinesList.get(position).getDefectFinesId()) {
										defectFinesFlag = true;
										break;
									}
								}
								if (defectFinesFlag) {
									defectfinespinner.setSelection(position);
								} else {
									defectfinespinner.setSelection(0);
								}

							}
						}
					}



					if(defectInfo.isDefectflag())
	    			{
	    				IsBugProduct=true;
	    				bugProductCheck.setBackgroundResource(R.drawable.check_pressed);
	    			}
	    			else
	    			{
	    				IsBugProduct =false;
	    				bugProductCheck.setBackgroundResource(R.drawable.check);
	    			}

				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				Bundle b = msg.getData();
				int status = b.getInt("status");
				String message = b.getString("message");
				CommonUtil.showAlertDialog(status, message, SemiCheckProductBugActivity.this);
				break;
				
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null)
				{
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message3=msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(),message3,2000);
				break;
			}
		}
	};
	
}
