/*
 * Records production defects against a scanned product barcode and uploads them to a server. The
 * operator's work number is validated first, then the barcode is looked up. When edit is permitted
 * and the scrap check returns 0, the existing record and its defects are loaded; otherwise the
 * barcode is validated as a new record and its kiln car is fetched. Each request runs as a
 * Runnable on a freshly started HandlerThread reached through mHandler, and the result comes back
 * to the main thread as a Message code on handler, exceptionHandler or saveValidHandler, which
 * re-enable the inputs and quit that worker's looper. The flags worknovalid and barcodevalid gate
 * the steps in that order, while operationFlag, productionInfo, productBugList, goodsLevelTypeId
 * and defectFlag carry the lookup and defect results into SaveRunnable.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.SwipeAdapter;
import com.braritra.model.DefectFines;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.ImagePath;
import com.braritra.model.KilnCarNo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.WorkNo;
import com.braritra.model.WorkType;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.Md5Utils;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.SwipeListView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defects are added in ProductBugActivity (request 100), and a missed-scan prompt is shown in
 * MissingScanActivity (request 101). The save is started by the save button or by either volume
 * key, and all three paths check the same preconditions before posting SaveRunnable.
 */
public class BeforeInKilnDefectActivity extends Activity{
	private TextView title;
	private ImageButton back;
	private WebClient client;
	/**
	 * Reused as scratch space for both request bodies and parsed responses, on the main thread and
	 * on worker threads alike, so its contents only matter right after the line that assigns it.
	 */
	private JSONObject jsonObject;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	/**
	 * The account code, login user code, password and session key (read in onCreate) are put into
	 * the body of every request this screen sends.
	 */
	private String accountCode;
	/**
	 * userID and userName come from a successful work number check. SaveRunnable parses userID
	 * with Long.parseLong, so the work number must be validated before a save can build its
	 * request.
	 */
	private String userID,userName;
	private String sessionKey;
	private String userPassword;
	/**
	 * The user code returned by the work number check, sent as UserCode in the save; it can differ
	 * in case or spacing from the text typed into workno.
	 */
	private String worknoUserCode;
	/**
	 * Holds "add" or "modify" and is set only by BarcodeRunnable. It stays null until the first
	 * barcode lookup, and the save paths call equals on it.
	 */
	private String operationFlag;
	private EditText workno;
	private String out_goodsID;
	private String out_goodsCode;
	private String out_goodsName;
	private String out_groutingUserCode;
	/**
	 * These hold snapshots of the workno and barcode text, taken in onTextChanged and read later
	 * by the Upper and UpperCase runnables.
	 */
	private String user,barcodeUpper;
	/**
	 * Taken from the intent extras. 1 means the operator types and validates a work number; 2
	 * fills in the logged-in user code and validates it at once in onCreate.
	 */
	private int collectType;
	public EditText barcode;
	public TextView productNumber;
	public TextView productCode;
	/**
	 * repairFlag is shown as yes for "1" and no for "0"; refineFlag is shown as yes for "6" and no
	 * for "0". Any other value leaves the label unchanged.
	 */
	private String repairFlag;
	private String refineFlag;
	private String procedureName;
	public TextView kilncarno;
	private int proId;
	private Button recordBug;
	private SwipeListView listView;
	private SwipeAdapter adapter;
	public Button save;
	private String beforeInKilnDefect_userCode;
	private String trademarkName;
	private TextView trademarkNameTxt;
	private SharedPreferences sp;
	private String FILE="user";
	private ProductionInfo productionInfo;
	public List<ProductDefectInfo> listProductBug=null;
	/**
	 * Sent as GoodsLevelTypeID. It starts at 1, becomes 2 when defects exist but none is flagged,
	 * and 3 when any defect has isDefectflag() true; the swipe-delete and activity-result code
	 * recompute it.
	 */
	private int goodsLevelTypeId=1;
	/**
	 * Sent as DefectFlag. It starts at 1 and becomes 2 once defects are loaded from the server or
	 * returned from ProductBugActivity with a non-empty list.
	 */
	private int defectFlag=1;
	/**
	 * worknovalid is set only by a successful work number response and barcodevalid only by a
	 * successful barcode lookup. The barcode lookup requires the first, and recording defects
	 * requires the second.
	 */
	private boolean worknovalid=false;
	private boolean barcodevalid=false;
	private int nodeType;
	/**
	 * A value above 0 makes BarcodeRunnable call the scrap-check endpoint first, so an existing
	 * record can be reopened for editing.
	 */
	private int permitEdit;
	private int modelType;
	private KilnCarNo no;
	private TextView refineTxtView;
	private TextView repairTxtView;
	/**
	 * Both are replaced on every request. Only the newest worker is reachable here, and the result
	 * handlers quit its looper so that worker thread ends.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Lock shared by BarcodeRunnable and SaveRunnable, so a barcode lookup and a save running on
	 * different worker threads never execute their bodies at the same time.
	 */
	private Object obj=new Object();
	private TextView backtext;
	/**
	 * Both run on the main thread; they delay the uppercase rewrite of workno and barcode by 300
	 * ms after a lowercase character is typed.
	 */
	private Handler h=new Handler();
	private Handler barcodeUpperH=new Handler();
	/**
	 * The defects shown in the swipe list and sent by SaveRunnable. ProductBugActivity's result
	 * replaces it, and so does BarcodeRunnable on a worker thread when an existing record is
	 * loaded.
	 */
	private List<ProductDefectInfo> productBugList=new ArrayList<ProductDefectInfo>();
	/**
	 * Rewrites the barcode in uppercase and moves the cursor to the end. The setText call fires
	 * the text watchers again, but the new text has no lowercase letters, so no further rewrite is
	 * posted.
	 */
	Runnable UpperCase=new Runnable() {
		
		@Override
		public void run() {
			barcode.setText(barcodeUpper.toUpperCase());
			barcode.setSelection(barcodeUpper.length());
		}
	};
	
	
	Runnable Upper=new Runnable() {
		
		@Override
		public void run() {
			workno.setText(user.toUpperCase());
			workno.setSelection(user.length());
		}
	};
	//定义异常handler
	private Handler exceptionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent by BarcodeRunnable's catch blocks with a "message" text. The toast is shown and
			// the barcode field is reopened, empty, for a new scan.
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler!=null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message,2000);
				CommonUtil.setDefault(2,getApplicationContext());
				barcode.setEnabled(true);
				barcode.setText("");
				barcode.setFocusable(true);
				barcode.setFocusableInTouchMode(true);
				barcode.requestFocus();
				barcode.findFocus();
				// A filter that returns null accepts every edit unchanged. It replaces the
				// read-only filter installed before the request was sent.
				barcode.setFilters(new InputFilter[]{
						new InputFilter() {  
					        @Override  
					        public CharSequence filter(CharSequence source,  
					                int start, int end, Spanned dest,  
					                int dstart, int dend) {  
					            return null;   
					        }  
					    }  
				});
				// Applied after setFilters, since setFilters replaces every filter the field had.
				CommonUtil.BarcodeMaxLength(barcode, 50);
				break;
			// Sent by WorknoRunnable when the request throws. Only in collectType 1 are the work
			// number and barcode fields cleared and made editable again; in mode 2 they stay as
			// they are.
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler!=null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				if (collectType==1) {
					workno.setEnabled(true);
					workno.setText("");
					workno.setFocusable(true);
					workno.setFocusableInTouchMode(true);
					workno.requestFocus();
					workno.findFocus();
					workno.setFilters(new InputFilter[]{
							new InputFilter() {  
						        @Override  
						        public CharSequence filter(CharSequence source,  
						                int start, int end, Spanned dest,  
						                int dstart, int dend) {  
						            return null;   
						        }  
						    }  
					});
					barcode.setEnabled(true);
					barcode.setText("");
					barcode.setFocusable(true);
					barcode.setFocusableInTouchMode(true);
					barcode.setFilters(new InputFilter[]{
							new InputFilter() {  
						        @Override  
						        public CharSequence filter(CharSequence source,  
						                int start, int end, Spanned dest,  
						                int dstart, int dend) {  
						            return null;   
						        }  
						    }  
					});
					CommonUtil.BarcodeMaxLength(barcode, 50);
				}
				break;
			// Sent by sendBarcodeError and BarcodeRunnable with the server's Status and Message.
			// The product, code and kiln car labels are cleared, so no save can pass its non-empty
			// checks until a new lookup succeeds.
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler!=null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle data = msg.getData();
				int status = data.getInt("Status");
				String message2 = data.getString("Message");
				barcode.setEnabled(true);
				barcode.setText("");
				barcode.setFocusable(true);
				barcode.setFocusableInTouchMode(true);
				barcode.requestFocus();
				barcode.findFocus();
				CommonUtil.BarcodeMaxLength(barcode, 50);
				CommonUtil.setDefault(2,getApplicationContext());
				CommonUtil.showBarCodeAlertDialog(status, message2, BeforeInKilnDefectActivity.this, barcode, null, null);
				productNumber.setText("");// 条码
				productCode.setText("");// 产品编码
				kilncarno.setText("");
				break;
			default:
				break;
			}
		};
	};
	
	//工号验证、条码查询及保存结果Handler
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// If the Result text is empty the message is ignored and nothing else runs.
				if (!TextUtils.isEmpty(msg.getData().getString("Result"))){
					try {
						String result = msg.getData().getString("Result");
						jsonObject = new JSONObject(result);
						// The server wraps each reply as {"d":{Status, Message, Result}}. Result
						// is itself a JSON string and is parsed a second time below.
						jsonObject = jsonObject.getJSONObject("d");
						int status = jsonObject.getInt("Status");
						String message = jsonObject.getString("Message");
						ProcessDialogUtils.closeProgressDilog();
						if (status==0) {
							String Result = jsonObject.getString("Result");
							JSONObject object=new JSONObject(Result);
							String outErrMsg = object.getString("ErrMsg");
							// getString on a JSON null yields the text "null", so the work number
							// counts as valid when ErrMsg is null or the literal string "null".
							if(outErrMsg.equals("null")){
								userID=object.getString("UserID");
								worknoUserCode=object.getString("UserCode");
								userName=object.getString("UserName");
								// Setting this flag is what allows the barcode watcher, the editor
								// action and the save paths to proceed.
								worknovalid=true;
								//工号验证成功之后判断 
								ProcessDialogUtils.closeProgressDilog();
								barcode.setEnabled(true);
								barcode.setText("");
								barcode.setFocusable(true);
								barcode.setFocusableInTouchMode(true);
								barcode.requestFocus();
								barcode.findFocus();
								barcode.setFilters(new InputFilter[] { new InputFilter() {
									@Override
									public CharSequence filter(CharSequence source,
											int start, int end, Spanned dest,
											int dstart, int dend) {
										return null;
									}
								} });
								CommonUtil.BarcodeMaxLength(barcode, 50);
								if (mHandler!=null) {
									mHandler.removeCallbacksAndMessages(null);
									mHandler.getLooper().quit();
								}
							}else{
								if (mHandler!=null) {
									mHandler.removeCallbacksAndMessages(null);
									mHandler.getLooper().quit();
								}
								worknovalid=false;
								if (collectType==1) {
									workno.setEnabled(true);
									workno.setText("");
									workno.setFocusable(true);
									workno.setFocusableInTouchMode(true);
									workno.requestFocus();
									workno.findFocus();
									// An empty array removes every filter, including the read-only
									// one installed while the request was running.
									workno.setFilters(new InputFilter[0]);
								}
								CommonUtil.setDefault(2,getApplicationContext());
								CommonUtil.showWorkNoAlertDialog(status, outErrMsg, BeforeInKilnDefectActivity.this, workno, barcode, null, null,collectType);
							}
						}else {
							if (mHandler!=null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							worknovalid=false;
							CommonUtil.setDefault(2,getApplicationContext());
							CommonUtil.showWorkNoAlertDialog(status, message, BeforeInKilnDefectActivity.this, workno, barcode, null, null,collectType);
						}
					} catch (Exception e) {
						if (mHandler!=null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						ProcessDialogUtils.closeProgressDilog();
						if (collectType==1) {
							worknovalid=false;
							workno.setEnabled(true);
							workno.setText("");
							workno.setFocusable(true);
							workno.setFocusableInTouchMode(true);
							workno.requestFocus();
							workno.findFocus();
							workno.setFilters(new InputFilter[]{
									new InputFilter() {  
								        @Override  
								        public CharSequence filter(CharSequence source,  
								                int start, int end, Spanned dest,  
								                int dstart, int dend) {  
								            return null;   
								        }  
								    }  
							});
						}
						CustomToast.showToast(getApplicationContext(), "网络连接异常",2000);
					}
				}
				break;
			// The save button is re-enabled first, so a retry is possible whatever the reply
			// holds. In collectType 1 worknovalid is cleared, so every save needs the work number
			// to be validated again.
			case 3:   
				Bundle b = msg.getData();
				String result = b.getString("result");
				ProcessDialogUtils.closeProgressDilog();  
				save.setEnabled(true);
				try {
					jsonObject = new JSONObject(result);
					jsonObject = jsonObject.getJSONObject("d");
					int status = jsonObject.getInt("Status");
					String message = jsonObject.getString("Message");
					if(collectType==1){
						worknovalid=false;
					}
		        	if(status==0){
		        		String Result = jsonObject.getString("Result");
		        		// Success is when Result is a JSON-encoded empty string, i.e. the two
		        		// characters "" including the quotes. Any other Result text is shown as
		        		// the error message.
		        		if(Result.equals("\"\"")){
		        			//提示上传成功
		        			CommonUtil.playSound(getApplicationContext());
		        			CustomToast.showToast(getApplicationContext(), "上传成功",1000);
		        			if(collectType==1){
		        				workno.setEnabled(true);
		        				workno.setText("");
		        				workno.setFocusable(true);
		        				workno.setFocusableInTouchMode(true);
		        				workno.requestFocus();
		        				workno.findFocus();
		        				workno.setFilters(new InputFilter[]{
		        						new InputFilter() {  
		        					        @Override  
		        					        public CharSequence filter(CharSequence source,  
		        					                int start, int end, Spanned dest,  
		        					                int dstart, int dend) {  
		        					            return null;   
		        					        }  
		        					    }  
		        				});
		        			}else{
		        				barcode.setEnabled(true);
		        				barcode.setText("");
		        				barcode.setFocusable(true);
		        				barcode.setFocusableInTouchMode(true);
		        				barcode.requestFocus();
		        				barcode.findFocus();
		        				barcode.setFilters(new InputFilter[]{
		        						new InputFilter() {  
		        					        @Override  
		        					        public CharSequence filter(CharSequence source,  
		        					                int start, int end, Spanned dest,  
		        					                int dstart, int dend) {  
		        					            return null;   
		        					        }  
		        					    }  
		        				});
		        				CommonUtil.BarcodeMaxLength(barcode, 50);
		        			}
		        			productNumber.setText("");// 条码
		        			productCode.setText("");// 产品编码
		        			kilncarno.setText("");
		        			trademarkNameTxt.setText("");
		        			refineTxtView.setText("");
		        			repairTxtView.setText("");
		        			// removeAll on itself empties the list. The button label shows the
		        			// count, e.g. "保存(0)" after a successful upload.
		        			if(productBugList!=null){
		        				productBugList.removeAll(productBugList);
			        			adapter.notifyDataSetChanged();
			        			save.setText("保存("+productBugList.size()+")");
		        			}
							if (mHandler!=null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
		        			System.gc();
			    			System.runFinalization();
			    		}else{
			    			if (mHandler!=null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
			    			// A status of 0 with a non-empty Result reaches here, and the Result
			    			// text is passed to the dialog as the message.
			    			CommonUtil.showSaveAlertDialog(status, Result,	BeforeInKilnDefectActivity.this, workno, barcode,collectType);
						}
		        	}else{
		        		if (mHandler!=null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
		        		CommonUtil.showSaveAlertDialog(status, message, BeforeInKilnDefectActivity.this,workno,barcode,collectType);
		        	}
				} catch (JSONException e) {
					if (mHandler!=null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "json数据异常",2000);
				}
				break;
			// Sent when the barcode check returns an error message and a missing-scan flag other
			// than "0". MissingScanActivity opens with request code 101, and a result of 103
			// reopens the barcode field in onActivityResult.
			case 5: 
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler!=null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				productNumber.setText("");// 条码
				productCode.setText("");// 产品编码
				kilncarno.setText("");
				//进入提示是否漏打填写窗口
				Bundle data = msg.getData();
				String errmsg = data.getString("msg");
				String missFlag = data.getString("missingFlag");
				Intent intent=new Intent();
				Bundle extras=new Bundle();
				extras.putString("msg", errmsg);
				extras.putString("missingFlag", missFlag);
				intent.putExtras(extras);
				intent.setClass(BeforeInKilnDefectActivity.this, MissingScanActivity.class);
				BeforeInKilnDefectActivity.this.startActivityForResult(intent, 101);
				break;
			// New-record path, sent after BAR_CODE_VALID and the kiln car lookup both succeed.
			// Leftover defects from a previous barcode are cleared, the labels are filled from
			// productionInfo, and the flags are rendered as yes or no.
			case 6:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler!=null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				barcode.setEnabled(true);
				barcode.setText("");
				barcode.setFocusable(true);
				barcode.setFocusableInTouchMode(true);
				barcode.requestFocus();
				barcode.findFocus();
				barcode.setFilters(new InputFilter[]{
						new InputFilter() {  
					        @Override  
					        public CharSequence filter(CharSequence source,  
					                int start, int end, Spanned dest,  
					                int dstart, int dend) {  
					            return null;   
					        }  
					    }  
				});
				CommonUtil.BarcodeMaxLength(barcode, 50);
				Bundle data2 = msg.getData();
				String kilncarcode = data2.getString("kilncarcode");
				repairFlag = data2.getString("repairFlag");
				refineFlag = data2.getString("refineFlag");
				if(productBugList!=null){
					productBugList.clear();
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					save.setText("保存("+productBugList.size()+")");
				}
				productNumber.setText(productionInfo.getBarCode());// 条码
				productCode.setText(productionInfo.getGoodsCode());// 产品编码
				trademarkNameTxt.setText(productionInfo.getTrademarkName());
				kilncarno.setText(kilncarcode);
				// repairFlag and refineFlag must be non-null here; BarcodeRunnable sets both
				// before it sends code 6.
				if (repairFlag.equals("1")) {
					repairTxtView.setText("是");
				} else if(repairFlag.equals("0")) {
					repairTxtView.setText("否");
				}
				if (refineFlag.equals("6")) {
					refineTxtView.setText("是");
				} else if(refineFlag.equals("0")) {
					refineTxtView.setText("否");
				}
				// getCurrentFocus must return a view, or the call below throws. The keyboard is
				// hidden so the result labels are not covered.
				InputMethodManager im = ((InputMethodManager) barcode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE ));
				im.hideSoftInputFromWindow(BeforeInKilnDefectActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			// Edit path. By now BarcodeRunnable has replaced productBugList with the defects
			// stored on the server, so a new adapter is bound to that list. goodsLevelTypeId and
			// defectFlag are set to 2 because the record already has defects.
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler!=null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				barcode.setEnabled(true);
				barcode.setText("");
				barcode.setFocusable(true);
				barcode.setFocusableInTouchMode(true);
				barcode.requestFocus();
				barcode.findFocus();
				barcode.setFilters(new InputFilter[]{
						new InputFilter() {  
					        @Override  
					        public CharSequence filter(CharSequence source,  
					                int start, int end, Spanned dest,  
					                int dstart, int dend) {  
					            return null;   
					        }  
					    }  
				});
				CommonUtil.BarcodeMaxLength(barcode, 50);
				Bundle data1 = msg.getData();
				String kilncarcode1 = data1.getString("kilncarcode");
				productNumber.setText(productionInfo.getBarCode());// 条码
				productCode.setText(productionInfo.getGoodsCode());// 产品编码
				trademarkNameTxt.setText(productionInfo.getTrademarkName());
				kilncarno.setText(kilncarcode1);
				if(repairFlag.equals("1")){
					repairTxtView.setText("是");
				}else if(repairFlag.equals("0")){
					repairTxtView.setText("否");
				}
				if(refineFlag.equals("6")){
					refineTxtView.setText("是");
				}else if(refineFlag.equals("0")){
					refineTxtView.setText("否");
				}
				goodsLevelTypeId=2;
				defectFlag=2;
				adapter=new SwipeAdapter(BeforeInKilnDefectActivity.this, listView.getRightViewWidth(),ServerAddress_ip,ServerAddress_duankou,accountCode,beforeInKilnDefect_userCode,userPassword,sessionKey,productBugList);
				listView.setAdapter(adapter);
				if(productBugList!=null&&productBugList.size()>0){
					save.setText("保存("+productBugList.size()+")");
				}
				// Deleting a row recomputes the grade from what remains: it resets to 2 and
				// becomes 3 if any remaining defect is flagged. For example, removing the only
				// flagged defect out of three leaves a grade of 2.
				adapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
					@Override
					public void onRightItemClick(View v, int position) {
						// The child index is relative to the first visible row. With adapter
						// position 7 and first visible position 5, the child at index 2 is the one
						// closed.
						listView.deleteItem(listView.getChildAt(position - listView.getFirstVisiblePosition()));//删除滑动菜单
						productBugList.remove(position);
						save.setText("保存("+productBugList.size()+")");
						goodsLevelTypeId=2;
						for(int i=0;i<productBugList.size();i++){
							if(productBugList.get(i).isDefectflag()){
								goodsLevelTypeId=3;
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
				InputMethodManager im1 = ((InputMethodManager) barcode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE ));
				im1.hideSoftInputFromWindow(BeforeInKilnDefectActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			    break;
			}
		}
	};
	
	
	/**
	 * Receives SaveRunnable failures: image upload errors, an empty defect list, a failed post or
	 * an exception. It shows the text and re-enables save, so the user can retry.
	 */
	Handler saveValidHandler=new Handler(){
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			ProcessDialogUtils.closeProgressDilog();
			if (mHandler!=null) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler.getLooper().quit();
			}
			String message = msg.getData().getString("message");
			CustomToast.showToast(getApplicationContext(), message,2000);
			save.setEnabled(true);
			break;
			default:
				break;
		}
		};
	};
	
	/**
	 * The intent must carry extras, because getExtras() is dereferenced right away. The preference
	 * values are read before initView and AllListener, since the listeners read them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.before_in_kiln_defect);
		Bundle b=this.getIntent().getExtras();
		procedureName = b.getString("procedureName");
		proId=b.getInt("procedureId");
		collectType=b.getInt("collectType");
		nodeType=b.getInt("nodeType");
		modelType=b.getInt("modelType");
		permitEdit=b.getInt("permitEditFlag");
		sp = getSharedPreferences(FILE, Activity.MODE_PRIVATE);
		ServerAddress_ip = sp.getString("ServerAddress_ip", "");
		ServerAddress_duankou = sp.getString("ServerAddress_duankou", "");
		accountCode = sp.getString("AccountCode", "");
		beforeInKilnDefect_userCode = sp.getString("UserCode", "");
		userPassword=sp.getString("UserPassword", "");
		sessionKey=sp.getString("SessionKey", "");
		initView();//初始化界面
		AllListener();
		// In mode 1 a work number is validated in two ways: by a newline arriving in the text,
		// handled in afterTextChanged, or by the field losing focus with non-empty text.
		if(collectType==1){
			workno.setSelectAllOnFocus(true);
			workno.setFocusable(true);
			workno.requestFocus();
			workno.setEnabled(true);
			workno.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					EditText e=(EditText) v;
					String worknocode = e.getText().toString();
					// Text that contains a newline is left to afterTextChanged, so the same input
					// does not start two validation requests.
					if (!worknocode.contains("\n")) {
						worknocode=worknocode.trim();
						if(!hasFocus&&!TextUtils.isEmpty(worknocode)){
							ProcessDialogUtils.showProcessDialog(BeforeInKilnDefectActivity.this);
							sendJsonHead=new JSONObject();
							try {
								sendJsonHead.put("accountCode", accountCode);
								sendJsonHead.put("userCode", beforeInKilnDefect_userCode);
								sendJsonHead.put("userPassword", userPassword);
								sendJsonHead.put("sessionKey", sessionKey);
								sendJsonHead.put("procedureID", proId);
								sendJsonHead.put("procedureUserCode", worknocode);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// This filter rejects insertions (it returns "") and reverts deletions
							// (it returns the replaced text), so both fields stay read-only while
							// the request is in flight.
							workno.setEnabled(false);
							workno.setFocusable(false);
							workno.setFilters(new InputFilter[]{
									new InputFilter() {  
								        @Override  
								        public CharSequence filter(CharSequence source,  
								                int start, int end, Spanned dest,  
								                int dstart, int dend) {  
								            return source.length()<1?dest.subSequence(dstart, dend):"";  
								        }  
								    }  
							});
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[]{
									new InputFilter() {  
								        @Override  
								        public CharSequence filter(CharSequence source,  
								                int start, int end, Spanned dest,  
								                int dstart, int dend) {  
								            return source.length()<1?dest.subSequence(dstart, dend):"";  
								        }  
								    }  
							});
							// start() must come before getLooper(), which waits until the thread's
							// looper exists. The handler built on that looper runs WorknoRunnable
							// off the main thread.
							thread = new HandlerThread("userThread", 5);  
						    thread.start();//创建一个HandlerThread并启动 
						    mHandler = new Handler(thread.getLooper());//使用HandlerThread的looper对象创建Handler
							WorknoRunnable worknoRunnable=new WorknoRunnable(sendJsonHead);
							mHandler.post(worknoRunnable);
						}
					}
				  } 
				});
			workno.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					// Codes 97 to 122 are ASCII a to z. One delayed Upper is posted per lowercase
					// character, and each of them writes the same uppercase snapshot, e.g. "ab1"
					// posts two.
					user=workno.getText().toString();
					for(int i=0;i<user.length();i++){
						if(user.charAt(i)+0>=97&&user.charAt(i)+0<=122){
							h.postDelayed(Upper, 300);
							
						}
					}
					
					
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {
					String worknocode = workno.getText().toString();
					// A newline in the text triggers validation. The newlines are removed and the
					// result is trimmed, e.g. "A123 \n" becomes "A123".
					if (worknocode.contains("\n")) {
						worknocode=worknocode.replaceAll("\\n", "").trim();
						ProcessDialogUtils.showProcessDialog(BeforeInKilnDefectActivity.this);
						try {
							sendJsonHead=new JSONObject();
							sendJsonHead.put("accountCode", accountCode);
							sendJsonHead.put("userCode", beforeInKilnDefect_userCode);
							sendJsonHead.put("userPassword", userPassword);
							sendJsonHead.put("sessionKey", sessionKey);
							sendJsonHead.put("procedureID", proId);
							sendJsonHead.put("procedureUserCode", worknocode);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						workno.setEnabled(false);
						workno.setFocusable(false);
						workno.setFilters(new InputFilter[]{
								new InputFilter() {  
							        @Override  
							        public CharSequence filter(CharSequence source,  
							                int start, int end, Spanned dest,  
							                int dstart, int dend) {  
							            return source.length()<1?dest.subSequence(dstart, dend):"";  
							        }  
							    }  
						});
						barcode.setEnabled(false);
						barcode.setFocusable(false);
						barcode.setFilters(new InputFilter[]{
								new InputFilter() {  
							        @Override  
							        public CharSequence filter(CharSequence source,  
							                int start, int end, Spanned dest,  
							                int dstart, int dend) {  
							            return source.length()<1?dest.subSequence(dstart, dend):"";  
							        }  
							    }  
						});
						thread = new HandlerThread("userThread", 5);  
					    thread.start();//创建一个HandlerThread并启动 
					    mHandler = new Handler(thread.getLooper());//使用HandlerThread的looper对象创建Handler
						WorknoRunnable worknoRunnable=new WorknoRunnable(sendJsonHead);
						mHandler.post(worknoRunnable);
					}
				}
			});
		}
		// Mode 2 locks the work number to the logged-in user code and validates it immediately.
		// The request body is a copy of sendJsonHead, made via toString, with procedureID and
		// procedureUserCode added.
		if(collectType==2){
			barcode.setFocusable(true);
			barcode.requestFocus();
			workno.setText(beforeInKilnDefect_userCode);
			workno.setEnabled(false);
			workno.setFocusable(false);
			workno.setFilters(new InputFilter[]{
					new InputFilter() {  
				        @Override  
				        public CharSequence filter(CharSequence source,  
				                int start, int end, Spanned dest,  
				                int dstart, int dend) {  
				            return source.length()<1?dest.subSequence(dstart, dend):"";  
				        }  
				    }  
			});
			ProcessDialogUtils.showProcessDialog(this);
			sendJsonHead=new JSONObject();
			try {
				sendJsonHead.put("accountCode", accountCode);
				sendJsonHead.put("userCode", beforeInKilnDefect_userCode);
				sendJsonHead.put("userPassword", userPassword);
				sendJsonHead.put("sessionKey", sessionKey);
				jsonObject= new JSONObject(sendJsonHead.toString());
				jsonObject.put("procedureID", proId);
				jsonObject.put("procedureUserCode", beforeInKilnDefect_userCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			thread = new HandlerThread("userThread", 5);  
		    thread.start();//创建一个HandlerThread并启动 
		    mHandler = new Handler(thread.getLooper());//使用HandlerThread的looper对象创建Handler
			WorknoRunnable worknoRunnable=new WorknoRunnable(jsonObject);
			mHandler.post(worknoRunnable);
		}
	}
	
	private void initView() {
		title = (TextView) this.findViewById(R.id.title);
		back = (ImageButton) this.findViewById(R.id.left_img);
		barcode = (EditText) this.findViewById(R.id.bar_code);
		barcode.setRawInputType(InputType.TYPE_CLASS_NUMBER); //弹出数字键盘
		CommonUtil.BarcodeMaxLength(barcode, 50);
		title.setText(procedureName);
		workno = (EditText) this.findViewById(R.id.user_code);
		productNumber = (TextView) this.findViewById(R.id.check_product_number);
		productCode = (TextView) this.findViewById(R.id.check_product_code);
		kilncarno = (TextView) this.findViewById(R.id.kilncarno);
		trademarkNameTxt = (TextView) this.findViewById(R.id.trademarkNameTxt);
		recordBug = (Button) this.findViewById(R.id.check_record_bug);
		listView = (SwipeListView) this.findViewById(R.id.message_listview);
		save = (Button) this.findViewById(R.id.check_save);
		backtext = (TextView) this.findViewById(R.id.back);
		refineTxtView = (TextView) this.findViewById(R.id.refinetxt);
		repairTxtView = (TextView) this.findViewById(R.id.repairtxt);
	}

	/**
	 * Wires the back controls, the barcode watcher, the defect button, the save button and the
	 * keyboard GO action. The barcode watcher and the GO action share the same gate of a non-empty
	 * work number followed by worknovalid.
	 */
	private void AllListener() {
		backtext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		barcode.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same uppercase scheme as for workno: one delayed UpperCase is posted per
				// lowercase character typed into the barcode.
				barcodeUpper=barcode.getText().toString();
				for(int i=0;i<barcodeUpper.length();i++){
					if(barcodeUpper.charAt(i)+0>=97&&barcodeUpper.charAt(i)+0<=122){
						barcodeUpperH.postDelayed(UpperCase, 300);
						
					}
				}
				
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				String code = barcode.getText().toString();
				// A newline finishes a barcode entry. The lookup is refused, and focus moved to
				// workno, until the work number is non-empty and validated.
				if (code.contains("\n")) {
					code=code.replaceAll("\\n", "").trim();
					String usercode = workno.getText().toString();
					if (TextUtils.isEmpty(usercode)) {
						CustomToast.showToast(getApplicationContext(), "生产工号不能为空",2000);
						workno.setEnabled(true);
						workno.setFocusable(true);
						workno.setFocusableInTouchMode(true);
						workno.requestFocus();
						workno.findFocus();
						workno.setFilters(new InputFilter[]{
								new InputFilter() {  
							        @Override  
							        public CharSequence filter(CharSequence source,  
							                int start, int end, Spanned dest,  
							                int dstart, int dend) {  
							            return null;   
							        }  
							    }  
						});
					}else if(!worknovalid){
						CustomToast.showToast(getApplicationContext(), "请验证生产工号", 1000);
						workno.setEnabled(true);
						workno.setFocusable(true);
						workno.setFocusableInTouchMode(true);
						workno.requestFocus();
						workno.findFocus();
						workno.setFilters(new InputFilter[]{
								new InputFilter() {  
							        @Override  
							        public CharSequence filter(CharSequence source,  
							                int start, int end, Spanned dest,  
							                int dstart, int dend) {  
							            return null;   
							        }  
							    }  
						});
					}else{
						ProcessDialogUtils.showProcessDialog(BeforeInKilnDefectActivity.this);
						barcode.setEnabled(false);
						barcode.setFocusable(false);
						barcode.setFilters(new InputFilter[]{
								new InputFilter() {  
							        @Override  
							        public CharSequence filter(CharSequence source,  
							                int start, int end, Spanned dest,  
							                int dstart, int dend) {  
							            return source.length()<1?dest.subSequence(dstart, dend):"";  
							        }  
							    }  
						});
						thread = new HandlerThread("barcodeThread", 5);  
					    thread.start();//创建一个HandlerThread并启动 
					    mHandler = new Handler(thread.getLooper());//使用HandlerThread的looper对象创建Handler
						// The cleaned code, with newlines removed and trimmed, is passed in.
						// BarcodeRunnable builds its own request bodies from it.
						BarcodeRunnable barcodeRunnable=new BarcodeRunnable(code,obj);
						mHandler.post(barcodeRunnable);
					}
				}
			}

		});
		// Defects can only be recorded after a successful lookup. The current list goes out as a
		// Serializable extra, and ProductBugActivity returns the edited list with result code 101
		// for request 100.
		recordBug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (barcodevalid) {
					Bundle bundle = new Bundle();
					String code = productNumber.getText().toString();
					bundle.putString("out_goodsID", String.valueOf(productionInfo.getGoodsId()));
					bundle.putString("out_goodsCode", productionInfo.getGoodsCode());
					bundle.putInt("proId", proId);
					bundle.putString("barCode", code);
					bundle.putString("operationFlag", "add");
					bundle.putInt("nodeType", nodeType);
					bundle.putInt("modeltype", modelType);
					bundle.putString("repairFlag", repairFlag);
					bundle.putSerializable("productBugList", (Serializable)productBugList);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(BeforeInKilnDefectActivity.this,
							ProductBugActivity.class);
					BeforeInKilnDefectActivity.this.startActivityForResult(intent, 100);
				} else {
					CustomToast.showToast(getApplicationContext(), "请在产品条码输入框内按回车键验证产品条码",2000);
				}

			}
		});
		// The checks run in this order: work number present, work number validated, barcode label,
		// product code label, kiln car label, then a non-empty defect list. Only then is
		// SaveRunnable posted.
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String usercode = workno.getText().toString();
					if (TextUtils.isEmpty(usercode)) {
						CustomToast.showToast(getApplicationContext(), "生产工号不能为空",2000);
						workno.setEnabled(true);
						workno.setFocusable(true);
						workno.setFocusableInTouchMode(true);
						workno.requestFocus();
						workno.findFocus();
						workno.setFilters(new InputFilter[]{
								new InputFilter() {  
							        @Override  
							        public CharSequence filter(CharSequence source,  
							                int start, int end, Spanned dest,  
							                int dstart, int dend) {  
							            return null;   
							        }  
							    }  
						});
						
					}else if(!worknovalid){
						CustomToast.showToast(getApplicationContext(), "请验证生产工号", 1000);
						workno.setEnabled(true);
						workno.setFocusable(true);
						workno.setFocusableInTouchMode(true);
						workno.requestFocus();
						workno.findFocus();
						workno.setFilters(new InputFilter[]{
								new InputFilter() {  
							        @Override  
							        public CharSequence filter(CharSequence source,  
							                int start, int end, Spanned dest,  
							                int dstart, int dend) {  
							            return null;   
							        }  
							    }  
						});
						
					}else{
						String code = productNumber.getText().toString();
						if (TextUtils.isEmpty(code)) {
							CustomToast.showToast(getApplicationContext(), "条码信息不能为空",1000);
						} else {
							String productIsbn = productCode.getText().toString();
							if (TextUtils.isEmpty(productIsbn)) {
								CustomToast.showToast(getApplicationContext(), "产品编码不能为空",1000);
							}else{
								String kilnCarNo = kilncarno.getText().toString();
								if (TextUtils.isEmpty(kilnCarNo)){
									CustomToast.showToast(getApplicationContext(), "窑车号不能为空",1000);
								}else{
									if(productBugList!=null&&productBugList.size()>0){
										ProcessDialogUtils.showProcessDialog(BeforeInKilnDefectActivity.this);
											if(productBugList!=null&&productBugList.size()>0){
												// operationFlag must already be set, which any
												// successful lookup guarantees. For a new record
												// each defect's create time is cleared before it is
												// sent as PDACheckTime.
												if(operationFlag.equals("add")){
													//添加操作的话create_time要赋值空
													for(int i=0;i<productBugList.size();i++){
														productBugList.get(i).setCreateTime(null);
													}
												}
											}
			
										// The button is disabled while the save runs, so only one
										// SaveRunnable is posted. It is re-enabled by handler code
										// 3 or by saveValidHandler.
										if (save.isEnabled() == true) {
											save.setEnabled(false);
										    thread=null;
										    thread = new HandlerThread("SaveThread", 5);  
										    thread.start();//创建一个HandlerThread并启动 
										    mHandler=null;
										    mHandler = new Handler(thread.getLooper());//使用HandlerThread的looper对象创建Handler
										    SaveRunnable saveRunnable=new SaveRunnable(code,obj);
										    mHandler.post(saveRunnable);
										}
									}else{
										CustomToast.showToast(getApplicationContext(), "产品必须是有缺陷的", 1000);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception in this click path is only printed; the progress dialog opened
					// above may already be showing at that point.
					System.out.println("----------->"+e.toString());
				}
			}
		});
		// The keyboard GO action starts the same lookup as the newline path but uses the trimmed
		// text. It returns true for every action, so the editor never runs its default handling.
		barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String usercode = workno.getText().toString();
					if (TextUtils.isEmpty(usercode)) {
						CustomToast.showToast(getApplicationContext(), "生产工号不能为空",2000);
						workno.setEnabled(true);
						workno.setFocusable(true);
						workno.setFocusableInTouchMode(true);
						workno.requestFocus();
						workno.findFocus();
						workno.setFilters(new InputFilter[]{
								new InputFilter() {  
							        @Override  
							        public CharSequence filter(CharSequence source,  
							                int start, int end, Spanned dest,  
							                int dstart, int dend) {  
							            return null;   
							        }  
							    }  
						});
					}else if(!worknovalid){
						CustomToast.showToast(getApplicationContext(), "请验证生产工号",1000);
						workno.setEnabled(true);
						workno.setFocusable(true);
						workno.setFocusableInTouchMode(true);
						workno.requestFocus();
						workno.findFocus();
						workno.setFilters(new InputFilter[]{
								new InputFilter() {  
							        @Override  
							        public CharSequence filter(CharSequence source,  
							                int start, int end, Spanned dest,  
							                int dstart, int dend) {  
							            return null;   
							        }  
							    }  
						});
					}else {
						String code = barcode.getText().toString().trim();
						ProcessDialogUtils.showProcessDialog(BeforeInKilnDefectActivity.this);
						// An empty barcode closes the dialog at once and reopens the field with a
						// message, without starting a worker.
						if (!TextUtils.isEmpty(code)) {
							try {
								jsonObject = new JSONObject();
								jsonObject.put("accountCode", accountCode);
								jsonObject.put("userCode", beforeInKilnDefect_userCode);
								jsonObject.put("userPassword", userPassword);
								jsonObject.put("sessionKey", sessionKey);
								jsonObject.put("procedureID", proId);
								jsonObject.put("barcode", code);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[]{
									new InputFilter() {  
								        @Override  
								        public CharSequence filter(CharSequence source,  
								                int start, int end, Spanned dest,  
								                int dstart, int dend) {  
								            return source.length()<1?dest.subSequence(dstart, dend):"";  
								        }  
								    }  
							});
							thread = new HandlerThread("barcodeThread", 5);  
						    thread.start();//创建一个HandlerThread并启动 
						    mHandler = new Handler(thread.getLooper());//使用HandlerThread的looper对象创建Handler
						    BarcodeRunnable barcodeRunnable=new BarcodeRunnable(code,obj);
						    mHandler.post(barcodeRunnable);
						}else {
							ProcessDialogUtils.closeProgressDilog();
							barcode.setEnabled(true);
							barcode.setFocusable(true);
							barcode.setFocusableInTouchMode(true);
							barcode.requestFocus();
							barcode.findFocus();
							barcode.setFilters(new InputFilter[]{
									new InputFilter() {  
								        @Override  
								        public CharSequence filter(CharSequence source,  
								                int start, int end, Spanned dest,  
								                int dstart, int dend) {  
								            return null;   
								        }  
								    }  
							});
							CommonUtil.BarcodeMaxLength(barcode, 50);
							CustomToast.showToast(getApplicationContext(), "条码不能为空",1000);
						}
					}
				}
				return true;
			}
		});
	}
	private JSONObject sendJsonHead;
	/**
	 * The barcode field here is the scanned code and shadows the activity's EditText of the same
	 * name inside this class. The whole run holds the shared lock, and every outcome ends in one
	 * message to handler or exceptionHandler.
	 */
	private class BarcodeRunnable implements Runnable{

		String barcode;
		Object obj;
		public BarcodeRunnable(String barcode,Object obj) {
			this.barcode=barcode;
			this.obj=obj;
		}
		@Override
		public void run() {
			synchronized (obj) {
				try {
					// When editing is permitted, the scrap-check status decides the path: 0 loads
					// the existing production data for editing, and any other status falls through
					// to the new-record validation.
					if(permitEdit>0){
						//调用服务查询该产品是否报废处理
						client=new WebClient();
						jsonObject = new JSONObject();
						jsonObject.put("accountCode",accountCode);
						jsonObject.put("userCode",beforeInKilnDefect_userCode);
						jsonObject.put("userPassword",userPassword);
						jsonObject.put("sessionKey",sessionKey);
						jsonObject.put("barcode",barcode);
						String scrapResult=client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.CheckWasteScrapProduct, jsonObject.toString(), "application/json");
						JSONObject json=new JSONObject(scrapResult);
						JSONObject d=json.optJSONObject("d");
						int scrapStatus=d.optInt("Status");
						if(scrapStatus==0){
							operationFlag="modify";
							client=null;
							client=new WebClient();
							JSONObject productionDataRequest=new JSONObject();
							productionDataRequest.put("accountCode",accountCode);
							productionDataRequest.put("userCode",beforeInKilnDefect_userCode);
							productionDataRequest.put("userPassword",userPassword);
							productionDataRequest.put("sessionKey",sessionKey);
							productionDataRequest.put("BarCode",barcode);
							productionDataRequest.put("ProcedureID",proId);
							String productionDataResult = client.doPost("http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/GetProductionData", productionDataRequest.toString(), "application/json");
							JSONObject productionJson=new JSONObject(productionDataResult);
							JSONObject jsonD=(JSONObject) productionJson.opt("d");
							int productionStatus=jsonD.optInt("Status");
							if(productionStatus==0){
								String productionResult=jsonD.optString("Result");
								JSONArray ja=new JSONArray(productionResult);
								// Only the first production record for the barcode is used, and
								// its PRODUCTIONDATAID is read as a double and cast to int.
								JSONObject job=(JSONObject) ja.get(0);
								int out_productionDataID=(int) job.optDouble("PRODUCTIONDATAID");
								//查询条码生产数据明细接口
								client=new WebClient();
								JSONObject jsonhead=new JSONObject();
								jsonhead.put("accountCode", accountCode);
								jsonhead.put("userCode", beforeInKilnDefect_userCode);
								jsonhead.put("userPassword", userPassword);
								jsonhead.put("sessionKey", sessionKey);
								jsonhead.put("productionDataID", out_productionDataID);
								String Result = client.doPost("http://"
										+ ServerAddress_ip + ":"
										+ ServerAddress_duankou+Constants.serverAction+"/GetProductionDataByID", jsonhead
										.toString(), "application/json");
								JSONObject jobj=new JSONObject(Result);
								JSONObject jso=(JSONObject) jobj.opt("d");
								int sts=jso.optInt("Status");
								if(sts==0){
									//解析返回字段
									productBugList=new ArrayList<ProductDefectInfo>();
									String res=jso.optString("Result");
									JSONObject je=new JSONObject(res);
									JSONArray jarray=je.optJSONArray("PDAProductionData");
									JSONObject jo=(JSONObject) jarray.get(0);
									int	out_goodsID=jo.optInt("GoodsID");
									String	out_goodsCode=jo.optString("GoodsCode");
									String	out_goodsName=jo.optString("GoodsName");
									int out_defectFlagID=jo.optInt("DefectFlagID");
									int out_reworkProcedureID=jo.optInt("ReworkProcedureID");
									int out_UserID=jo.optInt("UserID");
									String out_UserCode=jo.optString("UserCode");
									String out_UserName=jo.optString("UserName");
									String out_logoName=jo.optString("LogoName");
									String kilncarcode=jo.optString("KilnCarCode");
									String kilncode=jo.optString("KilnCode");
									no=new KilnCarNo();
									no.setKilncarCode(kilncarcode);
									no.setKilnCode(kilncode);
									repairFlag=String.valueOf(jo.optInt("SpecialRepairflag"));
									refineFlag=String.valueOf(jo.optInt("IsReFire"));
									// This local shadows the activity field, so the server grade
									// is stored only in productionInfo; the field itself is set to
									// 2 by the code 4 handler.
									int goodsLevelTypeId=jo.optInt("GoodsLevelTypeID");
									productionInfo=new ProductionInfo();
									productionInfo.setProductionDataId(out_productionDataID);
									productionInfo.setBarCode(barcode);
									barcodevalid = true;
									productionInfo.setGoodsId(out_goodsID);
									productionInfo.setGoodsCode(out_goodsCode);
									productionInfo.setGoodsName(out_goodsName);
									productionInfo.setDefectFlagId(out_defectFlagID);
									productionInfo.setReworkProcedureId(out_reworkProcedureID);
									productionInfo.setUserId(out_UserID);
									productionInfo.setUserCode(out_UserCode);
									productionInfo.setUserName(out_UserName);
									productionInfo.setGoodsLevelTypeId(goodsLevelTypeId);
									productionInfo.setTrademarkName(out_logoName);
									//解析Pdadefects参数数据
									JSONArray defectArray=jo.optJSONArray("PDADefects");
									if(defectArray!=null&&defectArray.length()>0){
										for(int i=0;i<defectArray.length();i++){
											ProductDefectInfo pdf = new ProductDefectInfo();
											JSONObject job1=(JSONObject) defectArray.get(i);
											String out_checkTime=job1.optString("CheckTime");//质检时间
											pdf.setCreateTime(out_checkTime);
											int out_defectID=job1.optInt("DefectID");
											String out_defectCode=job1.optString("DefectCode");
											String out_defectName=job1.optString("DefectName");
											DefectNo dn=new DefectNo();
											dn.setDefectId(out_defectID);
											dn.setDefectCode(out_defectCode);
											dn.setDefectName(out_defectName);
											pdf.setDefectNo(dn);
											// Loaded defects are marked as coming from the server
											// and start unflagged, so the grade is recomputed as 2
											// unless the user flags one.
											pdf.setDeleteFlag("server");
											
											int out_defectPositionID=job1.optInt("DefectPositionID");
											String out_defectPositionCode=job1.optString("DefectPositionCode");
											String out_defectPositionName=job1.optString("DefectPositionName");
											DefectLocation dl=new DefectLocation();
											dl.setDefectPositionId(out_defectPositionID);
											dl.setDefectPositionCode(out_defectPositionCode);
											dl.setDefectPositionName(out_defectPositionName);
											pdf.setDefectLocation(dl);
											pdf.setDefectflag(false);
											int out_defectProcedureID=job1.optInt("DefectProcedureID");
											String out_defectProcedureCode=job1.optString("DefectProcedureCode");
											String out_defectProcedureName=job1.optString("DefectProcedureName");
											ResponsibilityProcedure rp=new ResponsibilityProcedure();
											rp.setDutyProcedureId(out_defectProcedureID);
											rp.setDutyProcedureCode(out_defectProcedureCode);
											rp.setDutyProcedureName(out_defectProcedureName);
											pdf.setResponsibilityProcedure(rp);
											
											int out_defectuserID=job1.optInt("DefectUserID");
											String out_defectuserCode=job1.optString("DefectUserCode");
											String out_defectuserName=job1.optString("DefectUserName");
											int out_defectProductionDataID=job1.optInt("DefectProductionDataID");
											// The production data id of the responsible worker is
											// kept only when a responsible procedure is set, i.e.
											// its id is above 0.
											if(out_defectProcedureID>0){
												WorkNo wn=new WorkNo();
												wn.setUserId(out_defectuserID);
												wn.setUserCode(out_defectuserCode);
												wn.setUserName(out_defectuserName);
												wn.setProductionDataId(out_defectProductionDataID);
												pdf.setWorkno(wn);
											}else{
												WorkNo wn=new WorkNo();
												wn.setUserId(out_defectuserID);
												wn.setUserCode(out_defectuserCode);
												wn.setUserName(out_defectuserName);
												pdf.setWorkno(wn);
											}
											
											int out_jobsID=job1.optInt("Jobs");
											String out_jobsName=job1.optString("JobsText");
											WorkType wt=new WorkType();
											wt.setJobsID(out_jobsID);
											wt.setJobsName(out_jobsName);
											pdf.setWorkType(wt);
											
											int out_defectFineID=job1.optInt("DefectFineID");
											String out_defectFineName=job1.optString("DefectFineValue");
											DefectFines df=new DefectFines();
											df.setDefectFinesId(out_defectFineID);
											df.setDefectFinesName(out_defectFineName);
											pdf.setDefectFines(df);
											//解析责任人参数
											JSONArray defectResponsibles= job1.optJSONArray("PDADefectResponsibles");
											List<DutyPerson> dutyPersonList=new ArrayList<DutyPerson>();
											if(defectResponsibles!=null&&defectResponsibles.length()>0){
												for(int j=0;j<defectResponsibles.length();j++){
													JSONObject dos=(JSONObject) defectResponsibles.get(j);
													int out_staffID=dos.optInt("StaffID");
													String out_staffCode=dos.optString("StaffCode");
													String out_staffName=dos.optString("StaffName");
													int out_staffStatus=dos.optInt("StaffStatus");
													int out_UJobsID=dos.optInt("UJobsID");
													int out_SJobsID=dos.optInt("SJobsID");
													DutyPerson dp=new DutyPerson();
													dp.setStaffId(out_staffID);
													dp.setStaffCode(out_staffCode);
													dp.setStaffName(out_staffName);
													dp.setStaffStatus(out_staffStatus);
													dp.setJobsId(out_UJobsID);
													dp.setsJobsId(out_SJobsID);
													dp.setUserId(out_defectuserID);
													dp.setUserCode(out_defectuserCode);
													dutyPersonList.add(dp);
												}
											}
											pdf.setDutyPersonList(dutyPersonList);
											//解析缺陷图片
											List<ImagePath> imagePathList=new ArrayList<ImagePath>();
											JSONArray imageJsonArray=job1.optJSONArray("PDADefectImageResults");
											if(imageJsonArray!=null&&imageJsonArray.length()>0){
												for(int k=0;k<imageJsonArray.length();k++){
													JSONObject joo=(JSONObject) imageJsonArray.get(k);
													String path=joo.optString("Imagepath");
													ImagePath ip=new ImagePath();
													ip.setServerPath(path);
													ip.setFlag("remote");
													// Each server image maps to a fixed local file,
													// root/fanjiaju/<MD5 of server path>.jpg, so the
													// same server path always gives the same file name.
													// mkdir creates only the last directory, and a
													// missing file is created empty.
													String rootPath=CommonUtil.getRootFilePath();
													String fileDir=rootPath+"/fanjiaju/";
													File dir=new File(fileDir);
													if (!dir.exists()) {
														dir.mkdir();
													}
													String s=Md5Utils.encode(path);
													String imgName=s+".jpg";
													File imageFile=new File(dir.getAbsolutePath(), imgName);
													if(!imageFile.exists()){
														try {
															imageFile.createNewFile();
														} catch (IOException e) {
															e.printStackTrace();
														}
													}
													ip.setLocalPath(imageFile.getAbsolutePath());
													imagePathList.add(ip);
												}
											}
											pdf.setDefectImgPath(imagePathList);
											productBugList.add(pdf);
										}
									}
								}else{
									sendBarcodeError(sts, jso.optString("Message"));
									return;
								}
							}else{
								sendBarcodeError(productionStatus, jsonD.optString("Message"));
								return;
							}
							// Sent after every defect is parsed. If PDADefects is absent or empty
							// the list stays empty, and no is always set by this point.
							Message m = new Message();
							m.what=4;
							Bundle b=new Bundle();
							b.putString("kilncarcode", no.getKilncarCode());
							m.setData(b);
							handler.sendMessage(m);
						}else{
							// New-record path. The barcode is validated against the procedure, and
							// on success a second request fetches its kiln car; both replies must
							// have Status 0 for code 6 to be sent.
							operationFlag="add";
							jsonObject = new JSONObject();
							jsonObject.put("accountCode", accountCode);
							jsonObject.put("userCode", beforeInKilnDefect_userCode);
							jsonObject.put("userPassword", userPassword);
							jsonObject.put("sessionKey", sessionKey);
							jsonObject.put("procedureID", proId);
							jsonObject.put("barcode", barcode);
							client = new WebClient();
							String result = client.doPost("http://"+ ServerAddress_ip + ":" + ServerAddress_duankou + Constants.BAR_CODE_VALID,jsonObject.toString(), "application/json");
							jsonObject = new JSONObject(result);
							jsonObject = jsonObject.getJSONObject("d");
							int status = jsonObject.getInt("Status");
							String message = jsonObject.getString("Message");
							if (status == 0) {
								String Result = jsonObject.getString("Result");
								JSONArray jsonArray = new JSONArray(Result);
								// This JSONObject named obj shadows the lock field within this
								// block; the synchronized statement above already holds the lock.
								JSONObject obj = (JSONObject) jsonArray.get(0);
								String outErrMsg = obj.getString("out_errMsg");
								String missFlag = obj.optString("out_missFlag");
								// An empty out_errMsg means the barcode is accepted. out_goodsID
								// must parse as an int; if it does not, the NumberFormatException
								// falls to the generic catch and produces the network error
								// message.
								if (outErrMsg.equals("")) {
									barcodevalid = true;
									out_goodsID = obj.getString("out_goodsID");
									out_goodsCode = obj.getString("out_goodsCode");
									out_goodsName = obj.getString("out_goodsName");
									//定义ProductionInfo bean
									productionInfo=new ProductionInfo();
									productionInfo.setBarCode(barcode);
									productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
									productionInfo.setGoodsCode(out_goodsCode);
									productionInfo.setGoodsName(out_goodsName);
									out_groutingUserCode = obj.getString("out_groutingUserCode");
									repairFlag = obj.optString("out_specialRepairFlag");
									trademarkName = obj.optString("out_logoName");
									productionInfo.setTrademarkName(trademarkName);
									refineFlag = obj.optString("out_isReFire");
									//通过条码获取窑车号
									jsonObject = new JSONObject();
									jsonObject.put("accountCode", accountCode);
									jsonObject.put("userCode", beforeInKilnDefect_userCode);
									jsonObject.put("userPassword", userPassword);
									jsonObject.put("sessionKey", sessionKey);
									jsonObject.put("barcode", barcode);
									client = new WebClient();
									String kilnCarResultText = client.doPost("http://"
											+ ServerAddress_ip + ":"
											+ ServerAddress_duankou + Constants.GET_KILNCAR_NO, jsonObject.toString(),
											"application/json");
									jsonObject = new JSONObject(kilnCarResultText);
									
									JSONObject kilnCarJson = jsonObject.getJSONObject("d");
									int kilnCarStatus = kilnCarJson.getInt("Status");
									String kilnCarMessage = kilnCarJson.getString("Message");
									if (kilnCarStatus == 0) {
										String kilnCarResult = kilnCarJson.getString("Result");
										JSONArray kilnCarArray = new JSONArray(kilnCarResult);
										JSONObject kilnCar = (JSONObject) kilnCarArray.get(0);
										String kilncarCode = kilnCar.getString("KILNCARCODE");
										String kilncode = kilnCar.getString("KILNCODE");
										String dictionaryValue = kilnCar.getString("DICTIONARYVALUE");
										no = new KilnCarNo();
										no.setKilncarCode(kilncarCode);
										no.setKilnCode(kilncode);
										no.setDictionaryValue(dictionaryValue);
										Message m = new Message();
										m.what=6;
										Bundle b=new Bundle();
										b.putString("kilncarcode", kilncarCode);
										b.putString("repairFlag", repairFlag);
										b.putString("refineFlag", refineFlag);
										m.setData(b);
										handler.sendMessage(m);
									} else {
										Message msg=new Message();
										msg.what=2;
										Bundle errorBundle=new Bundle();
										errorBundle.putInt("Status", kilnCarStatus);
										errorBundle.putString("Message", kilnCarMessage);
										msg.setData(errorBundle);
										exceptionHandler.sendMessage(msg);
									}
								} else {
									barcodevalid = false;
									// optString returns "" when out_missFlag is absent, so only an
									// explicit "0" shows the error dialog. A missing flag or any
									// other value opens the missed-scan screen through code 5.
									if(missFlag.equals("0")){
										Message msg=new Message();
										msg.what=2;
										Bundle errorBundle=new Bundle();
										errorBundle.putInt("Status", status);
										errorBundle.putString("Message", outErrMsg);
										msg.setData(errorBundle);
										exceptionHandler.sendMessage(msg);
									}else{
										//漏扫提示
										Message m = new Message();
										m.what=5;
										Bundle b=new Bundle();
										b.putString("msg", outErrMsg);
										b.putString("missingFlag", missFlag);
										m.setData(b);
										handler.sendMessage(m);
									}
								}
							} else {
								barcodevalid = false;
								Message msg=new Message();
								msg.what=2;
								Bundle errorBundle=new Bundle();
								errorBundle.putInt("Status", status);
								errorBundle.putString("Message", message);
								msg.setData(errorBundle);
								exceptionHandler.sendMessage(msg);
							}
						}
					}else{
						// With edit not permitted, the scrap check is skipped and every barcode is
						// treated as a new record, using the same validation and kiln car steps as
						// above.
						operationFlag="add";
						client = new WebClient();
						jsonObject = new JSONObject();
						jsonObject.put("accountCode", accountCode);
						jsonObject.put("userCode", beforeInKilnDefect_userCode);
						jsonObject.put("userPassword", userPassword);
						jsonObject.put("sessionKey", sessionKey);
						jsonObject.put("procedureID", proId);
						jsonObject.put("barcode", barcode);
						String result = client.doPost("http://"
								+ ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.BAR_CODE_VALID, jsonObject
								.toString(), "application/json");
						jsonObject = new JSONObject(result);
						jsonObject = jsonObject.getJSONObject("d");
						int status = jsonObject.getInt("Status");
						String message = jsonObject.getString("Message");
						if (status == 0) {
							String Result = jsonObject.getString("Result");
							JSONArray jsonArray = new JSONArray(Result);
							JSONObject obj = (JSONObject) jsonArray.get(0);
							String outErrMsg = obj.getString("out_errMsg");
							String missFlag = obj.optString("out_missFlag");
							if (outErrMsg.equals("")) {
								barcodevalid = true;
								out_goodsID = obj.getString("out_goodsID");
								out_goodsCode = obj.getString("out_goodsCode");
								out_goodsName = obj.getString("out_goodsName");
								//定义ProductionInfo bean
								productionInfo=new ProductionInfo();
								productionInfo.setBarCode(barcode);
								productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
								productionInfo.setGoodsCode(out_goodsCode);
								productionInfo.setGoodsName(out_goodsName);
								out_groutingUserCode = obj.getString("out_groutingUserCode");
								repairFlag = obj.optString("out_specialRepairFlag");
								trademarkName = obj.optString("out_logoName");
								productionInfo.setTrademarkName(trademarkName);
								refineFlag = obj.optString("out_isReFire");
								//通过条码获取窑车号
								jsonObject = new JSONObject();
								jsonObject.put("accountCode", accountCode);
								jsonObject.put("userCode", beforeInKilnDefect_userCode);
								jsonObject.put("userPassword", userPassword);
								jsonObject.put("sessionKey", sessionKey);
								jsonObject.put("barcode", barcode);
								client = new WebClient();
								String kilnCarResultText = client.doPost("http://"
										+ ServerAddress_ip + ":"
										+ ServerAddress_duankou + Constants.GET_KILNCAR_NO, jsonObject.toString(),
										"application/json");
								jsonObject = new JSONObject(kilnCarResultText);
								
								JSONObject kilnCarJson = jsonObject.getJSONObject("d");
								int kilnCarStatus = kilnCarJson.getInt("Status");
								String kilnCarMessage = kilnCarJson.getString("Message");
								if (kilnCarStatus == 0) {
									String kilnCarResult = kilnCarJson.getString("Result");
									JSONArray kilnCarArray = new JSONArray(kilnCarResult);
									JSONObject kilnCar = (JSONObject) kilnCarArray.get(0);
									String kilncarCode = kilnCar.getString("KILNCARCODE");
									String kilncode = kilnCar.getString("KILNCODE");
									String dictionaryValue = kilnCar.getString("DICTIONARYVALUE");
									no = new KilnCarNo();
									no.setKilncarCode(kilncarCode);
									no.setKilnCode(kilncode);
									no.setDictionaryValue(dictionaryValue);
									Message m = new Message();
									m.what=6;
									Bundle b=new Bundle();
									b.putString("kilncarcode", kilncarCode);
									b.putString("repairFlag", repairFlag);
									b.putString("refineFlag", refineFlag);
									m.setData(b);
									handler.sendMessage(m);
								} else {
									Message msg=new Message();
									msg.what=2;
									Bundle errorBundle=new Bundle();
									errorBundle.putInt("Status", kilnCarStatus);
									errorBundle.putString("Message", kilnCarMessage);
									msg.setData(errorBundle);
									exceptionHandler.sendMessage(msg);
								}
							} else {
								barcodevalid = false;
								if(missFlag.equals("0")){
									Message msg=new Message();
									msg.what=2;
									Bundle errorBundle=new Bundle();
									errorBundle.putInt("Status", status);
									errorBundle.putString("Message", outErrMsg);
									msg.setData(errorBundle);
									exceptionHandler.sendMessage(msg);
								}else{
									//漏扫提示
									Message m = new Message();
									m.what=5;
									Bundle b=new Bundle();
									b.putString("msg", outErrMsg);
									b.putString("missingFlag", missFlag);
									m.setData(b);
									handler.sendMessage(m);
								}
							}
						} else {
							barcodevalid = false;
							Message msg=new Message();
							msg.what=2;
							Bundle errorBundle=new Bundle();
							errorBundle.putInt("Status", status);
							errorBundle.putString("Message", message);
							msg.setData(errorBundle);
							exceptionHandler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					// JSON parse failures report "json数据异常". Any other exception, including I/O, a
					// null reply or a number format error, reports "网络连接异常"; both go to
					// exceptionHandler code 0.
					e.printStackTrace();
					Message msg=new Message();
					msg.what=0;
					Bundle errorBundle=new Bundle();
					errorBundle.putString("message", "json数据异常");
					msg.setData(errorBundle);
					exceptionHandler.sendMessage(msg);
				}catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=0;
					Bundle errorBundle=new Bundle();
					errorBundle.putString("message", "网络连接异常");
					msg.setData(errorBundle);
					exceptionHandler.sendMessage(msg);
				}
			}
			
		}
	}
	/**
	 * Builds one production record with all its defects, uploads every defect image first, then
	 * posts the record. Failures go to saveValidHandler and success goes to handler code 3; the
	 * body holds the same lock as the barcode lookup.
	 */
	private class SaveRunnable implements Runnable{

		String barcode;
		Object obj;
		public SaveRunnable(String barcode,Object obj) {
			this.barcode=barcode;
			this.obj=obj;
		}
		@Override
		public void run() {
			synchronized (obj) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", beforeInKilnDefect_userCode);
					jsonObject.put("userPassword", userPassword);
					jsonObject.put("sessionKey", sessionKey);
					jsonObject.put("procedureID", proId);
					JSONObject productionData=new JSONObject();
					JSONArray productionDataEntitys=new JSONArray();
					// Only an edited record carries ProductionDataID, taken from the lookup; a new
					// record is identified by Barcode alone.
					if(operationFlag.equals("modify")){
						productionData.put("ProductionDataID", productionInfo.getProductionDataId());
					}
					productionData.put("Barcode", barcode);
					// userID must hold a numeric string from the work number check; null or
					// non-numeric text throws and is reported as "网络连接异常".
					productionData.put("UserID", Long.parseLong(userID));
					productionData.put("UserCode", worknoUserCode);
					productionData.put("UserName", userName);
					productionData.put("GoodsLevelTypeID", goodsLevelTypeId);
					productionData.put("DefectFlag", defectFlag);
					if(productBugList!=null&&productBugList.size()>0){
						JSONArray productionDefects=new JSONArray();
						for(int j=0;j<productBugList.size();j++){
							ProductDefectInfo productDefectInfo = productBugList.get(j);
							JSONObject defectJson=new JSONObject();
							defectJson.put("IsPDA", "1");
							defectJson.put("PDACheckTime", productDefectInfo.getCreateTime());
							defectJson.put("DefectID", productDefectInfo.getDefectNo().getDefectId());
							defectJson.put("DefectCode", productDefectInfo.getDefectNo().getDefectCode());
							defectJson.put("DefectName", productDefectInfo.getDefectNo().getDefectName());
							defectJson.put("DefectPositionID", productDefectInfo.getDefectLocation().getDefectPositionId());
							defectJson.put("DefectPositionCode", productDefectInfo.getDefectLocation().getDefectPositionCode());
							defectJson.put("DefectPositionName", productDefectInfo.getDefectLocation().getDefectPositionName());
							//只有责任工序有效时才提交责任工序及其工号
							if(productDefectInfo.getResponsibilityProcedure()!=null&&productDefectInfo.getResponsibilityProcedure().getDutyProcedureId()>0){
								defectJson.put("DefectProcedureID", productDefectInfo.getResponsibilityProcedure().getDutyProcedureId());
								defectJson.put("DefectProcedureCode", productDefectInfo.getResponsibilityProcedure().getDutyProcedureCode());
								defectJson.put("DefectProcedureName", productDefectInfo.getResponsibilityProcedure().getDutyProcedureName());
								if(productDefectInfo.getWorkno()!=null){
									defectJson.put("DefectProductionDataID",productDefectInfo.getWorkno().getProductionDataId());
									defectJson.put("DefectUserID", productDefectInfo.getWorkno().getUserId());
									defectJson.put("DefectUserCode", productDefectInfo.getWorkno().getUserCode());
									defectJson.put("DefectUserName", productDefectInfo.getWorkno().getUserName());
								}
							}
							if(productDefectInfo.getWorkType()!=null){
								defectJson.put("DefectJobs", productDefectInfo.getWorkType().getJobsID());
							}
							if(productDefectInfo.getDefectFines()!=null&&productDefectInfo.getDefectFines().getDefectFinesId()>0){
								defectJson.put("DefectFine", productDefectInfo.getDefectFines().getDefectFinesId());
							}
							// The defect's flag is sent as the string "1" or "0", the same flag
							// that raises goodsLevelTypeId to 3.
							if(productDefectInfo.isDefectflag()){
								defectJson.put("ScrapResponFlag", "1");
							}else{
								defectJson.put("ScrapResponFlag", "0");
							}
							//增加责任人参数
							JSONArray DefectResponsibles=new JSONArray();
							List<DutyPerson> dutyPersonList = productBugList.get(j).getDutyPersonList();
							if(dutyPersonList!=null&&dutyPersonList.size()>0){
								for(int k=0;k<dutyPersonList.size();k++){
									JSONObject dutyPerson=new JSONObject();
									dutyPerson.put("StaffID", dutyPersonList.get(k).getStaffId());
									dutyPerson.put("UserID", dutyPersonList.get(k).getUserId());
									dutyPerson.put("UserCode", dutyPersonList.get(k).getUserCode());
									dutyPerson.put("UJobsID", dutyPersonList.get(k).getJobsId());
									dutyPerson.put("StaffStatus", dutyPersonList.get(k).getStaffStatus());
									dutyPerson.put("SJobsID", dutyPersonList.get(k).getsJobsId());
									DefectResponsibles.put(dutyPerson);
								}
								defectJson.put("DefectResponsibles", DefectResponsibles);
							}
							//增加缺陷图片参数
							JSONArray DefectImages=new JSONArray();
							List<ImagePath> imgPathList = productBugList.get(j).getDefectImgPath();
							if(imgPathList!=null&&imgPathList.size()>0){
								// Images are uploaded one at a time from their local paths, and
								// each returned server path is stored at index k. The first failed
								// upload aborts the whole save, so a retry uploads every image
								// again.
								for(int k=0;k<imgPathList.size();k++){
									String imagePath = imgPathList.get(k).getLocalPath();
									WebClient client=new WebClient();
									String json=client.uploadStream(imagePath, "http://"+ServerAddress_ip+":"+ServerAddress_duankou+Constants.serverAction+"/SaveImg", BeforeInKilnDefectActivity.this);
									if(json!=null){
										JSONObject jo=new JSONObject(json);
										JSONObject js=(JSONObject) jo.opt("d");
										int status=js.optInt("Status");
										String message = js.optString("Message");
										if(status==0){
											String imgpath = js.optString("Result");
											if(imgpath!=null){
												JSONObject Path=new JSONObject();
												Path.put("ImagePath", imgpath);
												DefectImages.put(k, Path);
											}
										}else{
											Message msg=new Message();
											msg.what=0;
											Bundle errorBundle=new Bundle();
											errorBundle.putString("message", message);
											msg.setData(errorBundle);
											saveValidHandler.sendMessage(msg);
											return;
										}
									}else{
										Message msg=new Message();
										msg.what=0;
										Bundle errorBundle=new Bundle();
										errorBundle.putString("message", "附件上传失败");
										msg.setData(errorBundle);
										saveValidHandler.sendMessage(msg);
										return;
									}
								}
								defectJson.put("DefectImages", DefectImages);
							}
							productionDefects.put(defectJson);
						}
						// The record goes inside a one-element productionDataEntitys array
						// alongside the credentials and procedureID.
						productionData.put("ProductionDefects", productionDefects);
						productionDataEntitys.put(productionData);
						jsonObject.put("productionDataEntitys", productionDataEntitys);
						WebClient client=new WebClient();
						try {
							// The raw reply is handed to the main thread unparsed; handler case 3
							// decides success from its d.Status and d.Result.
							String result = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+Constants.SAVE_CHECK_INFO, jsonObject.toString(), "application/json");
							Bundle b = new Bundle();
							b.putString("result", result);
							Message m = new Message();
							m.setData(b);
							m.what = 3;
							handler.sendMessage(m);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg=new Message();
							msg.what=0;
							Bundle errorBundle=new Bundle();
							errorBundle.putString("message", "网络连接失败");
							msg.setData(errorBundle);
							saveValidHandler.sendMessage(msg);
						}
					}else{
						Message msg=new Message();
						msg.what=0;
						Bundle errorBundle=new Bundle();
						errorBundle.putString("message", "产品必须是有缺陷的");
						msg.setData(errorBundle);
						saveValidHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=0;
					Bundle errorBundle=new Bundle();
					errorBundle.putString("message", "网络连接异常");
					msg.setData(errorBundle);
					saveValidHandler.sendMessage(msg);
				}
			}
			
		}
	}
	/**
	 * Posts the prepared body to PRODUCER_NO_VALID and forwards the raw reply to handler code 0.
	 * Failures go to exceptionHandler code 1. Unlike the barcode and save runnables, it does not
	 * take the shared lock.
	 */
	private class WorknoRunnable implements Runnable{
		JSONObject jsonObject;
		public WorknoRunnable(JSONObject jsonObject) {
			this.jsonObject=jsonObject;
		}
		@Override
		public void run() {
			Message message=new Message();
			client = new WebClient();
			try {
				String result = client.doPost("http://"+ ServerAddress_ip+ ":"+ ServerAddress_duankou+Constants.PRODUCER_NO_VALID, jsonObject.toString(), "application/json");
				message.what=0;
				Bundle b = new Bundle();
				b.putString("Result", result);
				message.setData(b);
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				Message m=new Message();
				m.what=1;
				Bundle b=new Bundle();
				b.putString("message", "json数据异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}catch (Exception e) {
				e.printStackTrace();
				Message m=new Message();
				m.what=1;
				Bundle b=new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}
		
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Clears barcodevalid and routes the server status and message to exceptionHandler code 2,
	 * which clears the product labels and shows the barcode alert.
	 */
	private void sendBarcodeError(int status, String message) {
		barcodevalid = false;
		Message msg=new Message();
		msg.what=2;
		Bundle errorBundle=new Bundle();
		errorBundle.putInt("Status", status);
		errorBundle.putString("Message", message);
		msg.setData(errorBundle);
		exceptionHandler.sendMessage(msg);
	}
	
	/**
	 * Request 101 with result 103 comes back from the missed-scan screen and reopens the barcode
	 * field. Request 100 with result 101 comes back from ProductBugActivity with an edited defect
	 * list.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==101&&resultCode==103){
			barcode.setEnabled(true);
			barcode.setText("");
			barcode.setFocusable(true);
			barcode.setFocusableInTouchMode(true);
			barcode.requestFocus();
			barcode.findFocus();
			barcode.setFilters(new InputFilter[]{
					new InputFilter() {  
				        @Override  
				        public CharSequence filter(CharSequence source,  
				                int start, int end, Spanned dest,  
				                int dstart, int dend) {  
				            return null;   
				        }  
				    }  
			});
			CommonUtil.BarcodeMaxLength(barcode, 50);
		}
		if(requestCode == 100 && resultCode == 101){
			int flag=0;
			// The returned list replaces the current one. data must carry extras, and the list
			// must be non-null for the size comparison below.
			productBugList=(List) data.getExtras().getSerializable("productBugList");
			if(productBugList!=null&&productBugList.size()>0){
				save.setText("保存("+productBugList.size()+")");
				defectFlag=2;
				for(int i=0;i<productBugList.size();i++){
					if(!productBugList.get(i).isDefectflag()){
						flag++;
					}else{
						goodsLevelTypeId=3;
					}
				}
			}
			// flag counts the unflagged defects, so the grade drops to 2 only when none is
			// flagged. With 3 defects and 1 flagged, flag is 2 and the grade stays 3; an empty
			// list gives 0 == 0 and a grade of 2.
			if(flag==productBugList.size()){
				goodsLevelTypeId=2;
			}
			adapter=new SwipeAdapter(BeforeInKilnDefectActivity.this, listView.getRightViewWidth(),ServerAddress_ip,ServerAddress_duankou,accountCode,beforeInKilnDefect_userCode,userPassword,sessionKey,productBugList);
			listView.setAdapter(adapter);
			adapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
				@Override
				public void onRightItemClick(View v, int position) {
					listView.deleteItem(listView.getChildAt(position - listView.getFirstVisiblePosition()));//删除滑动菜单
					productBugList.remove(position);
					save.setText("保存("+productBugList.size()+")");
					goodsLevelTypeId=2;
					for(int i=0;i<productBugList.size();i++){
						if(productBugList.get(i).isDefectflag()){
							goodsLevelTypeId=3;
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Both volume keys save, and returning true keeps the system volume unchanged. The repeat
	 * count of 0 means holding a key starts only one save. Every other key goes to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			int repeatCount = event.getRepeatCount();
			try {
				if (repeatCount == 0) {
					String usercode = workno.getText().toString();
					if (TextUtils.isEmpty(usercode)) {
						CustomToast.showToast(getApplicationContext(), "生产工号不能为空",2000);
						workno.setEnabled(true);
						workno.setFocusable(true);
						workno.setFocusableInTouchMode(true);
						workno.requestFocus();
						workno.findFocus();
						workno.setFilters(new InputFilter[]{
								new InputFilter() {  
							        @Override  
							        public CharSequence filter(CharSequence source,  
							                int start, int end, Spanned dest,  
							                int dstart, int dend) {  
							            return null;   
							        }  
							    }  
						});
						return true;
					}else if(!worknovalid){
						CustomToast.showToast(getApplicationContext(), "请验证生产工号", 2000);
						workno.setEnabled(true);
						workno.setFocusable(true);
						workno.setFocusableInTouchMode(true);
						workno.requestFocus();
						workno.findFocus();
						workno.setFilters(new InputFilter[]{
								new InputFilter() {  
							        @Override  
							        public CharSequence filter(CharSequence source,  
							                int start, int end, Spanned dest,  
							                int dstart, int dend) {  
							            return null;   
							        }  
							    }  
						});
						return true;
					}else if(!barcodevalid){
						CustomToast.showToast(getApplicationContext(), "请在产品条码输入框内按回车键验证产品条码",2000);
						barcode.setEnabled(true);
						barcode.setFocusable(true);
						barcode.setFocusableInTouchMode(true);
						barcode.requestFocus();
						barcode.findFocus();
						barcode.setFilters(new InputFilter[]{
								new InputFilter() {  
							        @Override  
							        public CharSequence filter(CharSequence source,  
							                int start, int end, Spanned dest,  
							                int dstart, int dend) {  
							            return null;   
							        }  
							    }  
						});
						CommonUtil.BarcodeMaxLength(barcode, 50);
						return true;
					}
					// This local barcode shadows the EditText field for the rest of the block, and
					// its value is the product number label.
					String barcode = productNumber.getText().toString();
					if (TextUtils.isEmpty(barcode)) {
						CustomToast.showToast(getApplicationContext(),
								"条码信息不能为空",1000);
						return true;
					}
					String productIsbn = productCode.getText().toString();
					if (TextUtils.isEmpty(productIsbn)) {
						CustomToast.showToast(getApplicationContext(),
								"产品编码不能为空",2000);
						return true;
					}
					String kilnCarNo = kilncarno.getText().toString();
					if (TextUtils.isEmpty(kilnCarNo)) {
						CustomToast.showToast(getApplicationContext(), "窑车号不能为空",2000);
						return true;
					}
					// This path rejects only a null list. An empty list passes here and reaches
					// SaveRunnable, which reports that the product must have defects.
					if (productBugList==null) {
						CustomToast.showToast(getApplicationContext(),
								"没有可保存的缺陷信息", 2000);
						return true;
					}
					ProcessDialogUtils.showProcessDialog(this);
					if(productBugList!=null&&productBugList.size()>0){
						if(operationFlag.equals("add")){
							//添加操作的话create_time要赋值空
							for(int i=0;i<productBugList.size();i++){
								productBugList.get(i).setCreateTime(null);
							}
						}
					}
					if (save.isEnabled() == true) {
						save.setEnabled(false);
					    thread=null;
					    thread = new HandlerThread("SaveThread", 5);  
					    thread.start();//创建一个HandlerThread并启动 
					    mHandler=null;
					    mHandler = new Handler(thread.getLooper());//使用HandlerThread的looper对象创建Handler
					    SaveRunnable saveRunnable=new SaveRunnable(barcode,obj);
					    mHandler.post(saveRunnable);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			//音量加键完成保存操作
			try {
			int enterRepeatCount = event.getRepeatCount();
			if (enterRepeatCount == 0) {
				String usercode = workno.getText().toString();
				if (TextUtils.isEmpty(usercode)) {
					Toast.makeText(getApplicationContext(), "生产工号不能为空", Toast.LENGTH_SHORT).show();
					workno.setEnabled(true);
					workno.setFocusable(true);
					workno.setFocusableInTouchMode(true);
					workno.requestFocus();
					workno.findFocus();
					workno.setFilters(new InputFilter[]{
							new InputFilter() {  
						        @Override  
						        public CharSequence filter(CharSequence source,  
						                int start, int end, Spanned dest,  
						                int dstart, int dend) {  
						            return null;   
						        }  
						    }  
					});
					return true;
				}else if(!worknovalid){
					Toast.makeText(getApplicationContext(), "请验证生产工号", Toast.LENGTH_SHORT).show();
					workno.setEnabled(true);
					workno.setFocusable(true);
					workno.setFocusableInTouchMode(true);
					workno.requestFocus();
					workno.findFocus();
					workno.setFilters(new InputFilter[]{
							new InputFilter() {  
						        @Override  
						        public CharSequence filter(CharSequence source,  
						                int start, int end, Spanned dest,  
						                int dstart, int dend) {  
						            return null;   
						        }  
						    }  
					});
					return true;
				}else if(!barcodevalid){
					Toast.makeText(getApplicationContext(), "请在产品条码输入框内按回车键验证产品条码", Toast.LENGTH_SHORT).show();
					barcode.setEnabled(true);
					barcode.setFocusable(true);
					barcode.setFocusableInTouchMode(true);
					barcode.requestFocus();
					barcode.findFocus();
					barcode.setFilters(new InputFilter[]{
							new InputFilter() {  
						        @Override  
						        public CharSequence filter(CharSequence source,  
						                int start, int end, Spanned dest,  
						                int dstart, int dend) {  
						            return null;   
						        }  
						    }  
					});
					CommonUtil.BarcodeMaxLength(barcode, 50);
					return true;
				}
				String barcode = productNumber.getText().toString();
				if (TextUtils.isEmpty(barcode)) {
					Toast.makeText(getApplicationContext(),
							"条码信息不能为空", Toast.LENGTH_SHORT).show();
					return true;
				}
				String productIsbn = productCode.getText().toString();
				if (TextUtils.isEmpty(productIsbn)) {
					Toast.makeText(getApplicationContext(),
							"产品编码不能为空", Toast.LENGTH_SHORT).show();
					return true;
				}
				String kilnCarNo = kilncarno.getText().toString();
				if (TextUtils.isEmpty(kilnCarNo)) {
					Toast.makeText(getApplicationContext(), "窑车号不能为空", Toast.LENGTH_SHORT).show();
					return true;
				}
				// This path rejects both a null and an empty list before opening the progress
				// dialog.
				if (productBugList==null||productBugList.size()<=0) {
					Toast.makeText(getApplicationContext(),
							"产品必须是有缺陷的", Toast.LENGTH_LONG).show();
					return true;
				}
				ProcessDialogUtils.showProcessDialog(this);
				if(productBugList!=null&&productBugList.size()>0){
					if(operationFlag.equals("add")){
						//添加操作的话create_time要赋值空
						for(int i=0;i<productBugList.size();i++){
							productBugList.get(i).setCreateTime(null);
						}
					}
				}
				if (save.isEnabled() == true) {
					save.setEnabled(false);
				    thread=null;
				    thread = new HandlerThread("SaveThread", 5);  
				    thread.start();//创建一个HandlerThread并启动 
				    mHandler=null;
				    mHandler = new Handler(thread.getLooper());//使用HandlerThread的looper对象创建Handler
				    SaveRunnable saveRunnable=new SaveRunnable(barcode,obj);
				    mHandler.post(saveRunnable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		  }
		  return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The defect list is emptied before the screen closes.
	 */
	@Override
	public void onBackPressed() {
		if(productBugList!=null&&productBugList.size()>0){
			productBugList.removeAll(productBugList);
		}
		super.onBackPressed();
	}
	
	/**
	 * Every call resets the configuration to defaults (for example font scale 1) before returning,
	 * so text sizing on this screen ignores the device font size setting.
	 */
	public Resources getResources() {
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return resources;
	}
	
}
