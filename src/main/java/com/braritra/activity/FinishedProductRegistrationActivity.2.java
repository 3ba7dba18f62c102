package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.adapter.ProductClassifyAdapter;
import com.braritra.adapter.ReworkProcedureSpinnerAdapter;
import com.braritra.adapter.SwipeAdapter;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.DefectCommonPopMenu;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishedProductRegistrationActivity extends Activity{
	private RelativeLayout parent;
	private TextView back;
	private EditText barcode;
	private EditText bugnotxt;
	private EditText worknoEdt;
	private EditText memoEdt;
	private ImageView productRecord;
	private Button recordBug;
	private EditText loctxt;
	private TextView productCode;
	private TextView tvLeak;
	private TextView tvInternalLeak;
	private TextView tvPassBall;
	private TextView repairEdt;
	private TextView refineEdt;
	private TextView bugnametxt;
	private TextView trademarkNameTxt;
	private ImageButton backBtn;
	Button save;
	private TextView productNumber;
	private PopupWindow mPopupWindow;
	/**
	 * Static, so it is shared by all instances of this activity and outlives them. The spinner
	 * listener writes it, while recordBug and save read their own local copy from the spinner.
	 */
	private static ProductClassifyInfo classifyInfo = null;
	private Spinner classifySpin;
	private Spinner gotoSpin;
	private Button btnComponentList;
	
	private ReworkProcedureSpinnerAdapter adapterReWorkProcedure;
	private List<ReworkProcedureInfo> listReWorkProcedure = null;
	
	private ProductClassifyAdapter adapterProductClassify;
	private List<ProductClassifyInfo> listProductClassify = null;

	/**
	 * Background looper for server requests; it is replaced for every new request.
	 */
	private HandlerThread thread;
	/**
	 * Handed to both BarcodeRunnable and SaveRunnable.
	 */
	public Object obj = new Object();
	private Handler mHandler;
	private String defectno;
	boolean overdueFlag = false;
	private String defectLocation;
	boolean deleteFlag;
	
	private boolean defectlocationvalid;
	private boolean defectnovalid;
	private int collectType;
	/**
	 * Also static. It is the userCode of every request here and, with collectType 2, the work
	 * number itself.
	 */
	private static String checkCollectModify_userCode;
	private int originalGoodsLevelTypeId;
	private ProductionInfo productionInfo;
	private ReworkProcedureInfo reworkProcedureInfo;
	private String remarks;
	private int proId;
	private String operationFlag;
	private DefectNo defectNo;
	private DefectLocation dl;
	private int modelType;
	private String barcodeUpper;
	private String specialRepairFlag;
	private String user;
	/**
	 * Both handlers are created with the activity, so the posted case conversions run on the main
	 * thread, where the views may be changed.
	 */
	private Handler h = new Handler();
	private Handler barcodeUpperH = new Handler();
	
	List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();
	private String accountCode;
	private String password;
	private String sessionkey;
	private List<ProductDefectInfo> componenList = new ArrayList<ProductDefectInfo>();
	SwipeAdapter mAdapter;

	// Converts the entered work number to upper case
	Runnable UpperCase = new Runnable() {

		@Override
		public void run() {
			worknoEdt.setText(user.toUpperCase());
			worknoEdt.setSelection(user.length());
		}
	};
	
	/**
	 * Wires all input handling. It must run after the views, collectType and login fields are set,
	 * because it reads collectType once and, for type 2, sends the work number lookup immediately.
	 */
	private void AllListeners() {

		// 1: the work number is typed or scanned and looked up when focus leaves or a newline
		// arrives. 2: the field is fixed to checkCollectModify_userCode, locked, and looked up at
		// once. Any other value adds no work number handling here.
		switch (collectType) {
		case 1:
		
		worknoEdt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText e =(EditText) v;
				String workno = e.getText().toString();
				// A newline means the number came from a scanner, and afterTextChanged below sends
				// that lookup. Returning here stops a later loss of focus from sending it a second
				// time.
				if (workno.contains("\n")) {
					return;

				}
				workno = workno.trim();
				if (!hasFocus) {

					if (!TextUtils.isEmpty(workno)) {
						ProcessDialogUtils.showProcessDialog(FinishedProductRegistrationActivity.this);
						// While the work number is looked up, all five inputs are disabled and
						// frozen, so none can change under the pending request.
						worknoEdt.setEnabled(false);
						worknoEdt.setFocusable(false);
						worknoEdt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,int dstart, int dend) {
								// This filter freezes the field. Typed or scanned text is replaced
								// by "", and a deletion (empty source) gets the removed range put
								// back, so the content cannot change while the lookup runs. Every
								// locked field below uses the same filter.
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						barcode.setEnabled(false);
						barcode.setFocusable(false);
						barcode.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						bugnotxt.setEnabled(false);
						bugnotxt.setFocusable(false);
						bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						loctxt.setEnabled(false);
						loctxt.setFocusable(false);
						loctxt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						memoEdt.setEnabled(false);
						memoEdt.setFocusable(false);
						memoEdt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("accountCode", accountCode);
							jsonObject.put("userCode", checkCollectModify_userCode);
							jsonObject.put("userPassword", password);
							jsonObject.put("sessionKey", sessionkey);
							jsonObject.put("procedureID", proId);
							jsonObject.put("procedureUserCode", workno);
							
							// Each lookup gets its own HandlerThread. thread and mHandler are
							// overwritten, so they refer to the most recently started request; the
							// runnable carries its own request body.
							thread = new HandlerThread("userThread",Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							UserRunnable userRunnable = new UserRunnable(jsonObject);
							mHandler.post(userRunnable);
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
					}

				}
			}

		});
		worknoEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				user = worknoEdt.getText().toString();
				for (int i = 0; i < user.length(); i++) {
			         // Codes 97..122 are ASCII 'a'..'z'. The conversion is posted once per
			         // lower-case letter, so "ab1" queues it twice and every run writes the same
			         // text. Its setText comes back through this watcher with no lower-case
			         // letters left, so the posting stops there.
			         if(user.charAt(i)+0 >= 97 && user.charAt(i)+0 <= 122 ){          
			        	 h.postDelayed(UpperCase, 300);
					    }
					}
	
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (worknoEdt.getText().toString().contains("\n")) {
					// trim drops the scanner's trailing newline and replaceAll removes any inner
					// ones, e.g. "a1\nb2\n" becomes "a1b2".
					String workno  = worknoEdt.getText().toString().trim().replaceAll("\\n", "");
					if (!TextUtils.isEmpty(workno)) {
						ProcessDialogUtils.showProcessDialog(FinishedProductRegistrationActivity.this);		
						worknoEdt.setEnabled(false);
						worknoEdt.setFocusable(false);
						worknoEdt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						barcode.setEnabled(false);
						barcode.setFocusable(false);
						barcode.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						bugnotxt.setEnabled(false);
						bugnotxt.setFocusable(false);
						bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						loctxt.setEnabled(false);
						loctxt.setFocusable(false);
						loctxt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						memoEdt.setEnabled(false);
						memoEdt.setFocusable(false);
						memoEdt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
					
						JSONObject sendJsonHead = new JSONObject();
						
						try {
							sendJsonHead.put("accountCode", accountCode);
							sendJsonHead.put("userCode", checkCollectModify_userCode);
							sendJsonHead.put("userPassword", password);
							sendJsonHead.put("sessionKey", sessionkey);
							sendJsonHead.put("procedureID", proId);
							sendJsonHead.put("procedureUserCode", workno);
							
							thread = new HandlerThread("userThread",Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							UserRunnable userRunnable = new UserRunnable(sendJsonHead);
							mHandler.post(userRunnable);
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
							
					}					
				}
			}	
		});
		break;
		case 2:
			
			worknoEdt.setText(checkCollectModify_userCode);
			worknoEdt.setEnabled(false);
			worknoEdt.setFocusable(false);
			worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					if (source.length() < 1) {
						return dest.subSequence(dstart, dend);
					}
					return "";
				}
	
			} });
			JSONObject sendJsonHead = new JSONObject();

			try {
				sendJsonHead.put("accountCode", accountCode);
				sendJsonHead.put("userCode", checkCollectModify_userCode);
				sendJsonHead.put("userPassword", password);
				sendJsonHead.put("sessionKey", sessionkey);
				sendJsonHead.put("procedureID", proId);
				sendJsonHead.put("procedureUserCode", checkCollectModify_userCode);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ProcessDialogUtils.showProcessDialog(this);
			thread = new HandlerThread("userThread",Thread.NORM_PRIORITY);
			thread.start();
			mHandler = new Handler(thread.getLooper());
			UserRunnable userRunnable = new UserRunnable(sendJsonHead);
			mHandler.post(userRunnable);
			break;
			
		default:
			break;
		}

		bugnotxt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the "next" action starts the defect number check. Returning true consumes
				// every editor action, so the keyboard's default handling never runs.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					ProcessDialogUtils.showProcessDialog(FinishedProductRegistrationActivity.this);
					defectno = bugnotxt.getText().toString().trim();
					if (!TextUtils.isEmpty(defectno)) {
						thread = null;
						thread  = new HandlerThread("bugnoThread",Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugnoRunnable);
					} else {
						Toast.makeText(getApplicationContext(), "缺陷号不能为空",
								Toast.LENGTH_SHORT).show();
						ProcessDialogUtils.closeProgressDilog();
						bugnotxt.setFocusable(true);
						bugnotxt.requestFocus();
					}
				}
				return true;
			}
		});
		bugnotxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
	
				// Any edit marks the defect number as unchecked, including the setText("") done
				// when a new barcode is entered. recordBug then refuses to go on until enter is
				// pressed in this field again.
				defectnovalid=false;

			}
		});
		productRecord.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Offset passed to the popup is the parent height minus the tapped view's
						// height, e.g. 1280 - 96 = 1184.
						int offsetY = parent.getHeight() - v.getHeight();
						DefectCommonPopMenu recordPopMenu = new DefectCommonPopMenu(
								FinishedProductRegistrationActivity.this, offsetY);

						mPopupWindow = recordPopMenu.getMenu();

						if (mPopupWindow != null) {

							if (mPopupWindow.isShowing()) {

								mPopupWindow.dismiss();
							} else {
								mPopupWindow.showAtLocation(parent,
										Gravity.BOTTOM, 0, 0);
								
								LinearLayout scanLay = (LinearLayout)recordPopMenu.menu.findViewById(R.id.scanlay);
								ImageView scanImg = (ImageView)recordPopMenu.menu.findViewById(R.id.scanimg);
								TextView scanTxt = (TextView)recordPopMenu.menu.findViewById(R.id.scantitle);
								 
								scanTxt.setText("扫一扫");
								scanImg.setBackgroundResource(R.drawable.scan);
								scanLay.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Scan results return with request code 102; the popup is
										// closed once the scanner starts.
										Intent openCameraIntent = new Intent(FinishedProductRegistrationActivity.this,
												CaptureActivity.class);
										startActivityForResult(openCameraIntent, 102);
										if (mPopupWindow.isShowing()) {
											mPopupWindow.dismiss();
										}
										
									}
								});
								
							}
						}
						
					}
				});
		
		loctxt.setOnEditorActionListener(new OnEditorActionListener() {//缺陷位置  回车验证

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the "go" action starts the location check. Returning true consumes
						// every editor action from this field.
						if (actionId == EditorInfo.IME_ACTION_GO) {
							defectLocation = loctxt.getText().toString().trim();
							if (!TextUtils.isEmpty(defectLocation)) {
								ProcessDialogUtils.showProcessDialog(FinishedProductRegistrationActivity.this);
								thread = null;
								thread = new HandlerThread("buglocationThread",Thread.NORM_PRIORITY);
								thread.start();
								mHandler = null;
								mHandler = new Handler(thread.getLooper());
								mHandler.post(bugLocationRunnable);
							} else {
								ProcessDialogUtils.closeProgressDilog();
								Toast.makeText(getApplicationContext(), "缺陷位置不能为空", Toast.LENGTH_SHORT).show();
								loctxt.setFocusable(true);
								loctxt.requestFocus();
							}
						}
						return true;
					}
				});
		loctxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
	
				// Any edit, including the reset on a new barcode, marks the location as unchecked.
				// recordBug then asks for the enter-key check again.
				defectlocationvalid=false;

			}
		});
		recordBug.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProductClassifyInfo classifyInfo =(ProductClassifyInfo)classifySpin.getSelectedItem();
				
				// Defects can be recorded only with a classification chosen, a level type other
				// than 4, and the number and code fields filled by the barcode lookup. Number and
				// location must each pass their enter-key check.
				if(classifyInfo==null){
					Toast.makeText(getApplicationContext(), "产品分级不能为空", Toast.LENGTH_SHORT).show();
					return ;
				}
				else if(classifyInfo.getGoodsLevelTypeID()==4){
					Toast.makeText(getApplicationContext(), "正品不能记录缺陷", Toast.LENGTH_SHORT).show();
					return ;
				}
				String productNum = productNumber.getText().toString();			
				if(TextUtils.isEmpty(productNum)){
					Toast.makeText(getApplicationContext(), "产品条码信息不能为空", Toast.LENGTH_SHORT).show();
					return ;
				}			
				String productIsbn = productCode.getText().toString();
				if(TextUtils.isEmpty(productIsbn)){
					Toast.makeText(getApplicationContext(), "产品编码不能为空", Toast.LENGTH_SHORT).show();
					return ;
				}			
				defectno = bugnotxt.getText().toString().trim();
				if(TextUtils.isEmpty(defectno)){
					Toast.makeText(getApplicationContext(), "缺陷号不能为空", Toast.LENGTH_SHORT).show();
					bugnotxt.setFocusable(true);
					bugnotxt.requestFocus();
					return;
				}else if(!defectnovalid){
					Toast.makeText(getApplicationContext(), "请在缺陷号输入框内按回车键验证缺陷号", Toast.LENGTH_SHORT).show();
					bugnotxt.setFocusable(true);
					bugnotxt.requestFocus();
					return ;
				}
				defectLocation = loctxt.getText().toString().trim();
				if(TextUtils.isEmpty(defectLocation)){
					Toast.makeText(getApplicationContext(), "缺陷位置不能为空", Toast.LENGTH_SHORT).show();
					loctxt.setFocusable(true);
					loctxt.requestFocus();
					return;
				}else if(!defectlocationvalid){
					Toast.makeText(getApplicationContext(), "请在缺陷位置输入框内按回车键验证缺陷位置", Toast.LENGTH_SHORT).show();
					loctxt.setFocusable(true);
					loctxt.requestFocus();
					return ;
				}
				Bundle bundle = null;
				try {
					Intent intent = new Intent();
					bundle = new Bundle();
					// This request uses code 100; the scanner uses 102 and the component list uses
					// 105, so results can be told apart when they come back.
					bundle.putString("out_goodsID",String.valueOf(productionInfo.getGoodsId()));
					bundle.putString("out_goodsCode", productionInfo.getGoodsCode());
					bundle.putInt("proId", proId);
					bundle.putInt("modeltype", modelType);
					bundle.putString("repairFlag", specialRepairFlag);
					bundle.putString("barCode", productionInfo.getBarCode());
					bundle.putString("operationFlag", "add");
					bundle.putSerializable("defectNo", defectNo);
					bundle.putSerializable("defectLocation", dl);
					
					bundle.putSerializable("productBugList", (Serializable)productBugList);
					intent.putExtras(bundle);
					intent.setClass(FinishedProductRegistrationActivity.this, ProductBugActivity.class);
					FinishedProductRegistrationActivity.this.startActivityForResult(intent, 100);
				} catch (Exception e) {
				}
			}
		});
		
		barcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				barcodeUpper = barcode.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
			         if(barcodeUpper.charAt(i)+0 >= 97 && barcodeUpper.charAt(i)+0 <= 122 ){          
			        	 barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					    }
					}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A newline here comes from a scanner. The IME "go" action below does the same
				// reset and lookup for keyboard entry. In both paths a barcode is only sent once a
				// work number is present.
				if (barcode.getText().toString().contains("\n")) {
					String workno = FinishedProductRegistrationActivity.this.worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						Toast.makeText(getApplicationContext(), "生产工号不能为空", Toast.LENGTH_SHORT).show();
						FinishedProductRegistrationActivity.this.worknoEdt.setEnabled(true);
						FinishedProductRegistrationActivity.this.worknoEdt.setFocusable(true);
						FinishedProductRegistrationActivity.this.worknoEdt.setFocusableInTouchMode(true);
						FinishedProductRegistrationActivity.this.worknoEdt.requestFocus();
						FinishedProductRegistrationActivity.this.worknoEdt.findFocus();
						FinishedProductRegistrationActivity.this.worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart,
									int dend) {
								// Returning null accepts input unchanged. Because setFilters
								// replaces the whole array, this drops the locking filter and
								// makes the work number editable again.
								return null;
							}
						} });
					}else {//发服务器
						ProcessDialogUtils.showProcessDialog(FinishedProductRegistrationActivity.this);
						// Every field filled for the previous product is emptied before the new
						// lookup, so nothing from it can be saved with the new barcode.
						String code = barcode.getText().toString().trim().replaceAll("\\n", "");
						recordBug.setEnabled(true);
						overdueFlag = false;
						productNumber.setText("");
						memoEdt.setText("");
						productCode.setText("");
						refineEdt.setText("");
						bugnotxt.setText("");
						bugnametxt.setText("");
						trademarkNameTxt.setText("");
						loctxt.setText("");
						repairEdt.setText("");
						tvLeak.setText("");
						tvInternalLeak.setText("");
						tvPassBall.setText("");
						if(classifySpin.getSelectedItem()!=null){
							// removeAll with the list itself empties it, the same as clear().
							listProductClassify.removeAll(listProductClassify);
							if(adapterProductClassify!=null){
								adapterProductClassify.notifyDataSetChanged();
							}
						}
						if(gotoSpin.getSelectedItem()!=null){
							listReWorkProcedure.clear();
							if(adapterReWorkProcedure!=null)
							adapterReWorkProcedure.notifyDataSetChanged();
						}
						
						save.setVisibility(View.VISIBLE);

						if((productBugList!=null)&&(productBugList.size()>0)){
							productBugList.removeAll(productBugList);
							if(mAdapter!=null){
							mAdapter.notifyDataSetChanged();
							}
							// After the list is emptied the label reads "保存(0)".
							save.setText("保存("+productBugList.size()+")");
						}
					barcode.setEnabled(false);
					barcode.setFocusable(false);
					barcode.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart, int dend) {
							if (source.length() < 1) {
								return dest.subSequence(dstart, dend);
							}
							return "";
						}

					} });						
						
					bugnotxt.setEnabled(false);
					bugnotxt.setFocusable(false);
					bugnotxt.setFocusableInTouchMode(false);
					bugnotxt.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart, int dend) {
							if (source.length() < 1) {
								return dest.subSequence(dstart, dend);
							}
							return "";
						}

					} });
					
					loctxt.setEnabled(false);
					loctxt.setFocusable(false);
					loctxt.setFocusableInTouchMode(false);
					loctxt.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart, int dend) {
							if (source.length() < 1) {
								return dest.subSequence(dstart, dend);
							}
							return "";
						}

					} });					
						
							thread = new HandlerThread("barcodeThread",Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(code, obj);
							mHandler.post(barcodeRunnable);

					}					

				}
			}	
		});
		barcode.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if(actionId == EditorInfo.IME_ACTION_GO){
					String workno = FinishedProductRegistrationActivity.this.worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						Toast.makeText(getApplicationContext(), "生产工号不能为空", Toast.LENGTH_SHORT).show();
						FinishedProductRegistrationActivity.this.worknoEdt.setEnabled(true);
						FinishedProductRegistrationActivity.this.worknoEdt.setFocusable(true);
						FinishedProductRegistrationActivity.this.worknoEdt.setFocusableInTouchMode(true);
						FinishedProductRegistrationActivity.this.worknoEdt.requestFocus();
						FinishedProductRegistrationActivity.this.worknoEdt.findFocus();
						FinishedProductRegistrationActivity.this.worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart,
									int dend) {
								return null;
							}
						} });
					}else {//发服务器
						String code = barcode.getText().toString().trim();		
						// Unlike the scanner path, an empty barcode here sends nothing and leaves
						// the form as it is.
						if(!TextUtils.isEmpty(code)){
							recordBug.setEnabled(true);
							overdueFlag = false;
							productNumber.setText("");
							productCode.setText("");
							trademarkNameTxt.setText("");
							refineEdt.setText("");
							bugnotxt.setText("");
							memoEdt.setText("");
							bugnametxt.setText("");
							trademarkNameTxt.setText("");
							tvLeak.setText("");
							tvInternalLeak.setText("");
							tvPassBall.setText("");
							loctxt.setText("");
							repairEdt.setText("");
							if(classifySpin.getSelectedItem()!=null){
								listProductClassify.removeAll(listProductClassify);
								if(adapterProductClassify!=null){
									adapterProductClassify.notifyDataSetChanged();
								}
							}
							if(gotoSpin.getSelectedItem()!=null){
							listReWorkProcedure.clear();
							if(adapterReWorkProcedure!=null)
							adapterReWorkProcedure.notifyDataSetChanged();						
							}
							save.setVisibility(View.VISIBLE);

							if((productBugList!=null)&&(productBugList.size()>0)){
							
							productBugList.removeAll(productBugList);
							if(mAdapter!=null){
							mAdapter.notifyDataSetChanged();
							}
							save.setText("保存("+productBugList.size()+")");
							}
							
							ProcessDialogUtils.showProcessDialog(FinishedProductRegistrationActivity.this);
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest, int dstart, int dend) {
									if (source.length() < 1) {
										return dest.subSequence(dstart, dend);
									}
									return "";
								}

							} });
							

						bugnotxt.setEnabled(false);
						bugnotxt.setFocusable(false);
						bugnotxt.setFocusableInTouchMode(false);
						bugnotxt.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}

						} });							

						loctxt.setEnabled(false);
						loctxt.setFocusable(false);
						loctxt.setFocusableInTouchMode(false);
						loctxt.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}

						} });							
							
							thread = new HandlerThread("barcodeThread",Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(code, obj);
							mHandler.post(barcodeRunnable);
						}

					}
				}
				return true;
			}		
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pending defects are discarded, not saved, when leaving by either back control.
				if((productBugList!=null)&&(productBugList.size()>0)){
				productBugList.removeAll(productBugList);
				}
				finish();
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if((productBugList!=null)&&(productBugList.size()>0)){
				productBugList.removeAll(productBugList);
				}
				finish();
			}
		});
		btnComponentList.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The component list opens only when a classification is chosen and there is at
				// least one component; otherwise the tap does nothing.
				if((classifySpin.getSelectedItem()!=null) && (componenList!=null) && (componenList.size()!=0)){
				Intent i = new Intent();
				ProductClassifyInfo classifyInfo =(ProductClassifyInfo)classifySpin.getSelectedItem();
				Bundle bun = new Bundle();
				bun.putSerializable("componenList", (Serializable)componenList);
				bun.putString("DefectFlagName", classifyInfo.getDefectFlagName());
				i.putExtras(bun);
				i.setClass(FinishedProductRegistrationActivity.this, ComponentListActivity.class);//部件缺陷列表
				FinishedProductRegistrationActivity.this.startActivityForResult(i, 105);
				}
			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					String workno = FinishedProductRegistrationActivity.this.worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						Toast.makeText(getApplicationContext(), "生产工号不能为空", Toast.LENGTH_SHORT).show();
						FinishedProductRegistrationActivity.this.worknoEdt.setEnabled(true);
						FinishedProductRegistrationActivity.this.worknoEdt.setFocusable(true);
						FinishedProductRegistrationActivity.this.worknoEdt.setFocusableInTouchMode(true);
						FinishedProductRegistrationActivity.this.worknoEdt.requestFocus();
						FinishedProductRegistrationActivity.this.worknoEdt.findFocus();
						FinishedProductRegistrationActivity.this.worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest, int dstart,
									int dend) {
								return null;
							}
						} });
					}else {//发服务器
					String productNun = productNumber.getText().toString();			
					if(TextUtils.isEmpty(productNun)){
						Toast.makeText(getApplicationContext(), "产品条码信息不能为空", Toast.LENGTH_SHORT).show();
						return ;
					}			
					String productiso = productCode.getText().toString();
					if(TextUtils.isEmpty(productiso)){
						Toast.makeText(getApplicationContext(), "产品编码不能为空", Toast.LENGTH_SHORT).show();
						return ;
					}						
					ProductClassifyInfo classifyInfo = (ProductClassifyInfo)classifySpin.getSelectedItem();
					if(classifyInfo==null){
						Toast.makeText(getApplicationContext(), "产品分级不能为空", Toast.LENGTH_SHORT).show();
						return ;
					}else {
						int GoodsLevelTypeID = classifyInfo.getGoodsLevelTypeID();
						int GoodsLevelID = classifyInfo.getDefectFlagId();
						if(productBugList!=null && productBugList.size()>0){
							if(classifyInfo.getGoodsLevelTypeID()==4){
								Toast.makeText(getApplicationContext(), "缺陷产品不能为正品", Toast.LENGTH_SHORT).show();
								return ;
							}
							// With defects recorded, level type 4 is refused and level type 6
							// needs a rework procedure. Without defects, any level type above 4 is
							// refused.
							if((gotoSpin.getSelectedItem()==null)&&(classifyInfo.getGoodsLevelTypeID()==6)){
								Toast.makeText(getApplicationContext(), "返工工序不能为空", Toast.LENGTH_SHORT).show();
								return ;
							}
							
						}else{
							if(classifyInfo.getGoodsLevelTypeID()>4){
							Toast.makeText(getApplicationContext(), "产品必须为正品", Toast.LENGTH_SHORT).show();
								return ;
							}							
						}
						
						
						// In modify mode a save needs a change: a defect flagged "local",
						// deleteFlag set, or a level type different from originalGoodsLevelTypeId.
						if(operationFlag.equals("modify")){
							boolean isModify = false;
							if (productBugList != null&& productBugList.size() > 0) {
									for (int i = 0; i < productBugList.size(); i++) {
										ProductDefectInfo pdi = productBugList.get(i);
										if(pdi.getDeleteFlag().equals("local")){
											isModify= true;
										}
									}
							}
						if((isModify==false)&&(!deleteFlag)&&(GoodsLevelTypeID==originalGoodsLevelTypeId)){
							CustomToast.showToast(getApplicationContext(), "数据没有修改不能保存", 2000);
							return ;
						}}
						reworkProcedureInfo = (ReworkProcedureInfo)gotoSpin.getSelectedItem();
						remarks = memoEdt.getText().toString();
						if((productBugList!=null) && (productBugList.size()>0)){
							// In add mode the create time of each defect is cleared before
							// sending.
							if(operationFlag.equals("add")){
								for (int i = 0; i < productBugList.size(); i++) {
									ProductDefectInfo pdi = productBugList.get(i);
									pdi.setCreateTime(null);
								}						
							}
						}
						ProcessDialogUtils.showProcessDialog(FinishedProductRegistrationActivity.this);
						// save is disabled before posting, so a second tap during a save cannot
						// start another SaveRunnable.
						if(save.isEnabled()){
							save.setEnabled(false);

							thread = null;
							thread = new HandlerThread("SaveThread",Thread.NORM_PRIORITY);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							// GoodsLevelID holds the classification's getDefectFlagId().
							SaveRunnable saveRunnable = new SaveRunnable(obj,GoodsLevelTypeID,GoodsLevelID);
							mHandler.post(saveRunnable);
						}						
					}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		classifySpin.setOnItemSelectedListener(new OnItemSelectedListener() {//产品分级	

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						classifyInfo = (ProductClassifyInfo)arg0.getItemAtPosition(arg2);											
						int GoodsLevelTypeID = classifyInfo.getGoodsLevelTypeID();
						// The rework spinner is only used for level types 6 and 16. This listener
						// disables it for the others and does not enable it again.
						if ((GoodsLevelTypeID != 6)&&(GoodsLevelTypeID != 16)) {
							gotoSpin.setEnabled(false);
						}
						if (GoodsLevelTypeID == 4) {
							if (listReWorkProcedure != null){
								listReWorkProcedure.clear();
								if(adapterReWorkProcedure!=null){
								adapterReWorkProcedure.notifyDataSetChanged();
								}
							}
						} else {
							// The rework list is cleared on the UI thread right after the request
							// is posted, so old procedures are dropped while the new ones load.
							if ((GoodsLevelTypeID == 6)||(GoodsLevelTypeID == 16)) {
									try {
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("accountCode", accountCode);
										jsonObject.put("userCode", checkCollectModify_userCode);
										jsonObject.put("userPassword", FinishedProductRegistrationActivity.this.password);
										jsonObject.put("sessionKey", FinishedProductRegistrationActivity.this.sessionkey);
										jsonObject.put("procedureID", proId);
										
										thread = new HandlerThread("reworkProcedureThread",Thread.NORM_PRIORITY);
										thread.start();
										mHandler = new Handler(thread.getLooper());
										ReworkProcedureRunnable reworkProcedureRunnable = new ReworkProcedureRunnable(jsonObject);
										mHandler.post(reworkProcedureRunnable);
										
									} catch (JSONException e) {
										e.printStackTrace();
									}																								
							}
							// recordBug stays disabled while overdueFlag is set. A new barcode
							// resets the flag to false.
							if(!(overdueFlag)){
								recordBug.setEnabled(true);
							}
							if (listReWorkProcedure != null) {
								listReWorkProcedure.clear();
								if(adapterReWorkProcedure!=null){
								adapterReWorkProcedure.notifyDataSetChanged();
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
		
	}

}
