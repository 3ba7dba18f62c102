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
import com.braritra.utils.PopupWindowCheckChoose;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.DefectCommonPopMenu;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for adding or modifying the inspection record of one product. It checks the production
 * work number, looks the product up by barcode, checks the defect number and location, collects
 * the test results and the product grade, and posts the save to a worker thread.
 */
public class CheckCollectModifyActivity extends Activity {
	private TextView title, tvLeak, tvInternalLeak, tvPassBall;
	private EditText worknoEdt, barcode, bugnotxt,
					 loctxt, memoEdt;
	private ImageButton backBtn;
	TextView check_repair_crack_position;
	private TextView trademarkNameTxt;
	private TextView back;
	private Spinner check_grinding_test, check_water_test_position,
					check_offline_identificatio, check_cold_repair_category, classifySpin,
					gotoSpin, check_leak, check_nourishing_water,
					check_nourishing_water_position, check_water_test;
	private LinearLayout lay_check_repair_crack_position;
	private ProductClassifyInfo classifyInfo,check_offline_identificatioInfo;
	private ReworkProcedureInfo reworkProcedureInfo;
	private RelativeLayout parent;
	private TextView productNumber, productCode, productName, repairEdt,refineEdt;
	private TextView bugnametxt;

	private ImageView productRecord;
	private PopupWindow mPopupWindow;
	Button save;
	private Button recordBug;
	private ReworkProcedureSpinnerAdapter adapterReWorkProcedure;
	private ProductClassifyAdapter adapterCheckNourishingWaterPosition,
								adapterCheckWaterTestPosition;
	private List<ReworkProcedureInfo> listReWorkProcedure = null;

	private int proId; // 工序ID
	private int modelType;
	private String operationFlag,password, accountCode;
	private int originalGoodsLevelTypeId;

	PopupWindowCheckChoose mPopup;
	private List<ProductClassifyInfo> listCheckNourishingWaterPosition = null;
	private List<ProductClassifyInfo> listCheckWaterTestPosition = null;

	private HandlerThread thread;
	private Handler mHandler;
	private String sessionkey, user, barcodeUpper, defectno, defectLocation,
					remarks, specialRepairFlag;
	private DefectLocation dl;
	private DefectNo defectNo;
	private int collectType;
	private List<ProductClassifyInfo> listProductClassify = null;
	/**
	 * Never filled. It is the empty data bound to a position spinner when no position applies.
	 */
	private List<ProductClassifyInfo> list_null = new ArrayList<ProductClassifyInfo>();
	private ProductClassifyAdapter adapterProductClassify;

	private ProductionInfo productionInfo;
	public Object obj = new Object();
	/**
	 * Each flag is cleared when its field is edited. Recording defects or saving proceeds only
	 * while the matching flag is true.
	 */
	private boolean defectlocationvalid, defectnovalid, worknovalid;
	boolean overdueFlag = false;
	private Handler h = new Handler();
	private Handler barcodeUpperH = new Handler();

	/**
	 * Defects recorded for the current product. It is sent to ProductBugActivity and emptied on a
	 * new barcode and when leaving.
	 */
	List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();
	boolean deleteFlag;
	private static String checkCollectModify_userCode;

	/**
	 * Empty by default. It is passed to ProductBugActivity as recyclingFlag.
	 */
	private String RECYCLINGFLAG = ""; // 回收产品标识

	SwipeAdapter mAdapter;

	/**
	 * Sets up every listener and starts the first load on a worker thread. Fields are read on the
	 * main thread before a Runnable is posted to a HandlerThread.
	 */
	private void AllListeners() {
		thread = new HandlerThread("trademarkThread",Thread.NORM_PRIORITY);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		CheckCollectModifyActivity.LoadRunnable loadRunnable = new CheckCollectModifyActivity.LoadRunnable();
		mHandler.post(loadRunnable);

		switch (collectType) {
		case 1:
			worknoEdt
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							EditText e = (EditText) v;
							String workno = e.getText().toString();
							// A value containing a newline is checked by afterTextChanged below.
							// Skipping it here keeps a focus change from sending a second check
							// for the same entry.
							if(workno.contains("\n")){

							}else{
								workno = workno.trim();
								// The check runs only when focus leaves the field with non-blank
								// text. All record inputs are locked first, so nothing changes
								// while the request is pending.
								if (!hasFocus && !TextUtils.isEmpty(workno)) {
									ProcessDialogUtils
											.showProcessDialog(CheckCollectModifyActivity.this);
									worknoEdt.setEnabled(false);
									worknoEdt.setFocusable(false);
									worknoEdt
											.setFilters(new InputFilter[] { new InputFilter() {
												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {
													// An empty source means a deletion, and returning
													// the replaced span from dest puts the deleted text
													// back. Returning "" drops any insertion. Together
													// they stop typing from changing the field, even if
													// it is enabled again.
													if (source.length() < 1)
														return dest.subSequence(
																dstart, dend);
													return "";
												}
											} });

									// 设置测试文本框为不可操作
									barcode.setEnabled(false);
									barcode.setFocusable(false);
									barcode.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											if (source.length() < 1)
												return dest.subSequence(dstart,
														dend);
											return "";
										}
									} });

									bugnotxt.setEnabled(false);
									bugnotxt
											.setFocusable(false);
									bugnotxt
											.setFilters(new InputFilter[] { new InputFilter() {
												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {
													if (source.length() < 1)
														return dest.subSequence(
																dstart, dend);
													return "";
												}
											} });

									loctxt.setEnabled(false);
									loctxt.setFocusable(false);
									loctxt.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											if (source.length() < 1)
												return dest.subSequence(dstart,
														dend);
											return "";
										}
									} });

									memoEdt
											.setEnabled(false);
									memoEdt.setFocusable(false);
									memoEdt
											.setFilters(new InputFilter[] { new InputFilter() {
												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {
													if (source.length() < 1)
														return dest.subSequence(
																dstart, dend);
													return "";
												}
											} });

									// 验证生产工号
									try {
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("accountCode",
												accountCode);
										jsonObject.put("userCode",
												checkCollectModify_userCode);
										jsonObject.put("userPassword",
												password);
										jsonObject
												.put("sessionKey", sessionkey);
										jsonObject.put("procedureID", proId);
										jsonObject
												.put("procedureUserCode", workno);

										// Each request starts a new HandlerThread. thread and
										// mHandler are overwritten, so they only refer to the
										// latest request's thread.
										thread = new HandlerThread(
												"userThread", Thread.NORM_PRIORITY);
										thread.start();
										mHandler = new Handler(
												thread.getLooper());
										CheckCollectModifyActivity.UserRunnable userRunnable = new CheckCollectModifyActivity.UserRunnable(
												jsonObject);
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
				public void afterTextChanged(Editable arg0) {
					// A newline marks the end of an entry. trim drops the newlines at the ends and
					// replaceAll removes any left inside, e.g. "ab12\n" becomes "ab12".
					if(worknoEdt.getText().toString().contains("\n")){
						String workno = worknoEdt.getText().toString().trim()
								.replaceAll("\\n", "");
						if (!TextUtils.isEmpty(workno)) {
							ProcessDialogUtils
									.showProcessDialog(CheckCollectModifyActivity.this);
							worknoEdt.setEnabled(false);
							worknoEdt.setFocusable(false);
							worknoEdt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source,
												int start, int end,
												Spanned dest,
												int dstart, int dend) {
											if (source.length() < 1)
												return dest.subSequence(
														dstart, dend);
											return "";
										}
									} });

							// 设置测试文本框为不可操作
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(
										CharSequence source, int start,
										int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart,
												dend);
									return "";
								}
							} });

							bugnotxt.setEnabled(false);
							bugnotxt
									.setFocusable(false);
							bugnotxt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source,
												int start, int end,
												Spanned dest,
												int dstart, int dend) {
											if (source.length() < 1)
												return dest.subSequence(
														dstart, dend);
											return "";
										}
									} });

							loctxt.setEnabled(false);
							loctxt.setFocusable(false);
							loctxt.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(
										CharSequence source, int start,
										int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart,
												dend);
									return "";
								}
							} });

							memoEdt
									.setEnabled(false);
							memoEdt.setFocusable(false);
							memoEdt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source,
												int start, int end,
												Spanned dest,
												int dstart, int dend) {
											if (source.length() < 1)
												return dest.subSequence(
														dstart, dend);
											return "";
										}
									} });

							// 验证生产工号
							JSONObject sendJsonHead = new JSONObject();
							try {
								sendJsonHead.put("accountCode",
										accountCode);
								sendJsonHead.put("userCode",
										checkCollectModify_userCode);
								sendJsonHead.put("userPassword",
										password);
								sendJsonHead.put("sessionKey",
										sessionkey);
								sendJsonHead.put("procedureID",
										proId);
								sendJsonHead.put("procedureUserCode",
										workno);

								thread = new HandlerThread(
										"userThread", Thread.NORM_PRIORITY);
								thread.start();
								mHandler = new Handler(
										thread.getLooper());
								CheckCollectModifyActivity.UserRunnable userRunnable = new CheckCollectModifyActivity.UserRunnable(
										sendJsonHead);
								mHandler.post(userRunnable);

							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					user = worknoEdt.getText().toString();
					char u;
					for (int i = 0; i < user.length(); i++) {
						// 判断从外部获取的字符是否为小写（小写ASCII码97~122）
						u = user.charAt(i);
						// 97–122 are the code points of 'a'–'z'. UpperCase is posted 300 ms later
						// once per lowercase character found, so several runs may be queued. Each
						// run writes the current user value upper-cased.
						if ((int) u + 0 >= 97 && (int) u + 0 <= 122)
							h.postDelayed(UpperCase, 300);
					}
				}
			});

			break;
		case 2:
			// collectType 2 uses the logged-in userCode as the work number, locks the field and
			// checks it at once. collectType 1 waits for the user to enter a number.
			worknoEdt.setText(checkCollectModify_userCode);
			worknoEdt.setEnabled(false);
			worknoEdt.setFocusable(false);
			worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source,
						int start, int end, Spanned dest, int dstart,
						int dend) {
					if (source.length() < 1)
						return dest.subSequence(dstart, dend);
					return "";
				}
			} });

			// 验证生产工号
			JSONObject sendJsonHead = new JSONObject();
			try {
				sendJsonHead.put("accountCode", accountCode);
				sendJsonHead.put("userCode", checkCollectModify_userCode);
				sendJsonHead.put("userPassword", password);
				sendJsonHead.put("sessionKey", sessionkey);
				sendJsonHead.put("procedureID", proId);
				// In this mode procedureUserCode is the same value as userCode.
				sendJsonHead.put("procedureUserCode", checkCollectModify_userCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ProcessDialogUtils.showProcessDialog(CheckCollectModifyActivity.this);
			thread = new HandlerThread("userThread",Thread.NORM_PRIORITY);
			thread.start();
			mHandler = new Handler(thread.getLooper());
			CheckCollectModifyActivity.UserRunnable userRunnable = new CheckCollectModifyActivity.UserRunnable(sendJsonHead);
			mHandler.post(userRunnable);
			break;
		}

		// 修复开裂
		lay_check_repair_crack_position
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopup.showPop(check_repair_crack_position);
					}
				});

		// 验证缺陷号
		bugnotxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_NEXT starts the defect-number check. Returning true for every
				// action consumes it, so focus does not move on by itself.
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					ProcessDialogUtils
							.showProcessDialog(CheckCollectModifyActivity.this);
					defectno = bugnotxt.getText().toString()
							.trim();
					if (!TextUtils.isEmpty(defectno)) {
						thread = null;
						thread = new HandlerThread("bugnoThread",
								Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugnoRunnable);
					} else {
						Toast.makeText(getApplicationContext(),
								"缺陷号不能为空", Toast.LENGTH_SHORT)
								.show();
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
				// Any edit clears the earlier check. recordBug refuses to continue until the
				// number is checked again with the IME action.
				defectnovalid = false;
			}
		});

		// 扫一扫
		productRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup height is the parent height minus the tapped view's height, e.g. 1200
				// − 80 = 1120 px.
				int popupheight = parent.getHeight() - v.getHeight();

				DefectCommonPopMenu recordPopMenu = new DefectCommonPopMenu(
						CheckCollectModifyActivity.this, popupheight);
				mPopupWindow = recordPopMenu.getMenu();

				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {

						mPopupWindow
								.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
						LinearLayout scanLay = (LinearLayout) recordPopMenu.menu
								.findViewById(R.id.scanlay);
						ImageView scanImg = (ImageView) recordPopMenu.menu
								.findViewById(R.id.scanimg);

						TextView scanTitle = (TextView) recordPopMenu.menu
								.findViewById(R.id.scantitle);
						scanTitle.setText("扫一扫");

						scanImg.setBackgroundResource(R.drawable.scan);

						scanLay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent openCameraIntent = new Intent(
										CheckCollectModifyActivity.this,
										CaptureActivity.class);
								// The scan result comes back under request code 102.
								startActivityForResult(openCameraIntent, 102);
								if (mPopupWindow.isShowing())
									mPopupWindow.dismiss();
							}
						});

					}
				}
			}
		});

		loctxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_GO starts the location check. The progress dialog is shown only
				// for non-blank input.
				if(actionId == EditorInfo.IME_ACTION_GO){
					defectLocation = loctxt.getText().toString()
							.trim();
					if (!TextUtils.isEmpty(defectLocation)) {
						ProcessDialogUtils
								.showProcessDialog(CheckCollectModifyActivity.this);
						thread = null;
						thread = new HandlerThread(
								"buglocationThread", Thread.NORM_PRIORITY);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugLocationRunnable);
					} else {
						ProcessDialogUtils.closeProgressDilog();
						Toast.makeText(getApplicationContext(),
								"缺陷位置不能为空", Toast.LENGTH_SHORT)
								.show();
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
				// Any edit clears the earlier location check, which must be repeated with the IME
				// action.
				defectlocationvalid = false;
			}
		});

			// 跳转到缺陷记录页面
			recordBug.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductClassifyInfo classifyInfo = (ProductClassifyInfo) classifySpin
							.getSelectedItem();

					if (classifyInfo == null) {
						Toast.makeText(getApplicationContext(),
								"产品分级不能为空", Toast.LENGTH_SHORT).show();
						return;
					} else if (classifyInfo.getGoodsLevelTypeID() == 4) {
						Toast.makeText(getApplicationContext(),
								"正品不能记录缺陷", Toast.LENGTH_SHORT)
								.show();
						return;
					}

					String code = productNumber.getText().toString();
					if(TextUtils.isEmpty(code)){
						Toast.makeText(getApplicationContext(),
								"产品条码信息不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					String productIsbn = productCode.getText().toString();
					if(TextUtils.isEmpty(productIsbn)){
						Toast.makeText(getApplicationContext(),
								"产品编码不能为空", Toast.LENGTH_SHORT).show();
						return;
					}

					defectno = bugnotxt.getText().toString().trim();
					if (TextUtils.isEmpty(defectno)) {
						Toast.makeText(getApplicationContext(),
								"缺陷号不能为空", Toast.LENGTH_SHORT).show();

						bugnotxt.setFocusable(true);
						bugnotxt.requestFocus();
						return;
					}
					// A filled-in number is not enough. defectnovalid must have been set since the
					// last edit.
					if(!defectnovalid) {
						Toast.makeText(
								getApplicationContext(),
								"请在缺陷号输入框内按回车键验证缺陷号",
								Toast.LENGTH_SHORT).show();

						bugnotxt.setFocusable(true);
						bugnotxt.requestFocus();
						return;
					}

					defectLocation = loctxt.getText().toString()
							.trim();
					if (TextUtils.isEmpty(defectLocation)) {
						Toast.makeText(getApplicationContext(),
								"缺陷位置不能为空", Toast.LENGTH_SHORT)
								.show();

						loctxt.setFocusable(true);
						loctxt.requestFocus();
						return;
					}
					// Likewise the location must have been checked since its last edit.
					if(!defectlocationvalid) {
						Toast.makeText(
								getApplicationContext(),
								"请在缺陷位置输入框内按回车键验证缺陷位置",
								Toast.LENGTH_SHORT).show();

						loctxt.setFocusable(true);
						loctxt.requestFocus();
						return;
					}

					Bundle bundle = new Bundle();

					try {
						Intent intent = new Intent();
						// The defect screen always gets operationFlag "add", whatever this
						// screen's own flag is. Its result comes back under request code 100.
						bundle.putString("out_goodsID", String
								.valueOf(productionInfo.getGoodsId()));
						bundle.putString("out_goodsCode",
								productionInfo.getGoodsCode());
						bundle.putInt("proId", proId);
						bundle.putInt("modeltype", modelType);
						bundle.putString("repairFlag", specialRepairFlag);
						bundle.putString("barCode",
								productionInfo.getBarCode());
						bundle.putString("operationFlag", "add");
						bundle.putSerializable("defectNo", defectNo);
						bundle.putSerializable("defectLocation", dl);
						// 回收产品标识
						bundle.putSerializable("recyclingFlag", RECYCLINGFLAG);
						bundle.putSerializable("productBugList",
								(Serializable) productBugList);

						intent.putExtras(bundle);
						intent.setClass(CheckCollectModifyActivity.this,
								ProductBugActivity.class);
						startActivityForResult(intent, 100);
					} catch (Exception e) {
					}
				}
			});

			// 条码扫描
			barcode.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable arg0) {
					// A barcode is looked up only after the work number is filled in and checked.
					// Otherwise focus returns to worknoEdt with an accepting filter, so it can be
					// corrected.
					if (barcode.getText().toString().contains("\n")) {
						String code = barcode.getText().toString().trim()
								.replaceAll("\\n", "");
						String workno = worknoEdt.getText().toString();
						if (TextUtils.isEmpty(workno)) {
							Toast.makeText(getApplicationContext(),
									"生产工号不能为空", Toast.LENGTH_SHORT)
									.show();
							worknoEdt.setEnabled(true);
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							worknoEdt.findFocus();

							worknoEdt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											// Returning null accepts every change unchanged. It
											// replaces the locking filter, so the work number can
											// be typed again.
											return null;
										}
									} });
						} else if (!worknovalid) {
							Toast.makeText(getApplicationContext(),
									"请先验证生产工号", Toast.LENGTH_SHORT)
									.show();
							worknoEdt.setEnabled(true);
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							worknoEdt.findFocus();

							worknoEdt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
						} else {
							ProcessDialogUtils
									.showProcessDialog(CheckCollectModifyActivity.this);
							// Every product, defect and test field is cleared before the lookup,
							// so no value from the previous barcode stays on screen with the new
							// one.
							recordBug.setEnabled(true);
							overdueFlag = false;

							productNumber.setText("");
							memoEdt.setText("");
							productCode.setText("");
							productName.setText("");
							refineEdt.setText("");
							bugnotxt.setText("");
							bugnametxt.setText("");
							trademarkNameTxt.setText("");
							loctxt.setText("");
							repairEdt.setText("");
							tvLeak.setText("");
							tvInternalLeak.setText("");
							tvPassBall.setText("");
							if (classifySpin.getSelectedItem() != null) {
								listProductClassify.removeAll(listProductClassify); // 清除列表缓存
								if (adapterProductClassify != null) {
									adapterProductClassify.notifyDataSetChanged();
								}
							}
							if (gotoSpin.getSelectedItem() != null) {
								listReWorkProcedure.clear();
								if (adapterReWorkProcedure != null)
									adapterReWorkProcedure.notifyDataSetChanged();
							}
							save.setVisibility(View.VISIBLE);
							// The save label is rewritten only when there were defects to drop. It
							// then reads "保存(0)".
							if (productBugList != null && productBugList.size() > 0) {
								// removeAll on itself empties the list in place. Every holder of
								// this same list object then sees it empty.
								productBugList.removeAll(productBugList); // 清除列表缓存
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								save.setText("保存(" + productBugList.size()
										+ ")");
							}

							// 设置缺陷记录项为不可操作
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart, dend);
									return "";
								}
							} });

							bugnotxt.setEnabled(false);
							bugnotxt.setFocusable(false);
							bugnotxt.setFocusableInTouchMode(false);
							bugnotxt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											if (source.length() < 1)
												return dest.subSequence(dstart,
														dend);
											return "";
										}
									} });

							loctxt.setEnabled(false);
							loctxt.setFocusable(false);
							loctxt.setFocusableInTouchMode(false);
							loctxt.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(
										CharSequence source, int start,
										int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart,
												dend);
									return "";
								}
							} });

							// 查询条码对应的产品信息
							thread = new HandlerThread("barcodeThread",
									Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							CheckCollectModifyActivity.BarcodeRunnable barcodeRunnable = new CheckCollectModifyActivity.BarcodeRunnable(
									code, obj);
							mHandler.post(barcodeRunnable);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					barcodeUpper = barcode.getText().toString();
					char u;
					for (int i = 0; i < barcodeUpper.length(); i++) {
						// 判断从外部获取的字符是否为小写（小写ASCII码97~122）
						u = barcodeUpper.charAt(i);
						if ((int) u + 0 >= 97 && (int) u + 0 <= 122)
							barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			});

			// 回车键事件
			barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				// Same steps as the newline path above, but the text is only trimmed.
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_GO){
						String workno = worknoEdt.getText().toString();
						if (TextUtils.isEmpty(workno)) {
							Toast.makeText(getApplicationContext(),
									"生产工号不能为空", Toast.LENGTH_SHORT)
									.show();
							worknoEdt.setEnabled(true);
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							worknoEdt.findFocus();

							worknoEdt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							return true;
						} else if (!worknovalid) {
							Toast.makeText(getApplicationContext(),
									"请先验证生产工号", Toast.LENGTH_SHORT)
									.show();
							worknoEdt.setEnabled(true);
							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							worknoEdt.findFocus();

							worknoEdt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							return true;
						}

						String code = barcode.getText().toString().trim();
						if (TextUtils.isEmpty(code)) {
							// GO on a blank barcode is consumed and does nothing.
							return true;
						} else {
							recordBug.setEnabled(true);
							overdueFlag = false;
							productNumber.setText("");
							productCode.setText("");
							productName.setText("");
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
							if (classifySpin.getSelectedItem() != null) {
								listProductClassify.removeAll(listProductClassify); // 清除列表缓存
								if (adapterProductClassify != null) {
									adapterProductClassify.notifyDataSetChanged();
								}
							}
							if (gotoSpin.getSelectedItem() != null) {
								listReWorkProcedure.clear();
								if (adapterReWorkProcedure != null)
									adapterReWorkProcedure.notifyDataSetChanged();
							}
							save.setVisibility(View.VISIBLE);
							if (productBugList != null && productBugList.size() > 0) {
								productBugList.removeAll(productBugList); // 清除列表缓存
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								save.setText("保存(" + productBugList.size()
										+ ")");
							}

							ProcessDialogUtils.showProcessDialog(CheckCollectModifyActivity.this);
							// 设置缺陷记录项为不可操作
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart, dend);
									return "";
								}
							} });

							bugnotxt.setEnabled(false);
							bugnotxt.setFocusable(false);
							bugnotxt.setFocusableInTouchMode(false);
							bugnotxt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											if (source.length() < 1)
												return dest.subSequence(dstart,
														dend);
											return "";
										}
									} });

							loctxt.setEnabled(false);
							loctxt.setFocusable(false);
							loctxt.setFocusableInTouchMode(false);
							loctxt.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(
										CharSequence source, int start,
										int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart,
												dend);
									return "";
								}
							} });

							// 查询条码对应的产品信息
							thread = new HandlerThread("barcodeThread",
									Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							CheckCollectModifyActivity.BarcodeRunnable barcodeRunnable = new CheckCollectModifyActivity.BarcodeRunnable(
									code, obj);
							mHandler.post(barcodeRunnable);
						}
					}
					// Returning true for every action stops the keyboard from moving focus or
					// closing.
					return true;
				}
			});

		// 返回按钮的点击事件
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出前清理缓存的缺陷列表
				if (productBugList != null && productBugList.size() > 0) {
					productBugList.removeAll(productBugList);
				}
				finish();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出前清理缓存的缺陷列表
				if (productBugList != null && productBugList.size() > 0) {
					productBugList.removeAll(productBugList);
				}
				finish();
			}
		});

		// 提交测试结果
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						Toast.makeText(getApplicationContext(),
								"生产工号不能为空", Toast.LENGTH_SHORT)
								.show();
						worknoEdt.setEnabled(true);
						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						worknoEdt.findFocus();

						worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return null;
									}
								} });
					} else if (!worknovalid) {
						Toast.makeText(getApplicationContext(), "请先验证生产工号",
								Toast.LENGTH_SHORT).show();
						worknoEdt.setEnabled(true);
						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						worknoEdt.findFocus();

						worknoEdt.setFilters(new InputFilter[] { new InputFilter() {
									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return null;
									}
								} });
					} else {
						String code = productNumber.getText().toString();
						if (TextUtils.isEmpty(code)) {
							Toast.makeText(getApplicationContext(),
									"产品条码信息不能为空",
									Toast.LENGTH_SHORT).show();
							return;
						}
						String productIsbn = productCode.getText()
								.toString();
						if (TextUtils.isEmpty(productIsbn)) {
							Toast.makeText(getApplicationContext(),
									"产品编码不能为空", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						ProductClassifyInfo classifyInfo = (ProductClassifyInfo) classifySpin
								.getSelectedItem();
						if (classifyInfo == null) {
							Toast.makeText(getApplicationContext(),
									"产品分级不能为空", Toast.LENGTH_SHORT).show();
							return;
						}

						else {
							ProductClassifyInfo check_leakInfo = (ProductClassifyInfo) check_leak.getSelectedItem();
							ProductClassifyInfo check_nourishing_waterInfo = (ProductClassifyInfo) check_nourishing_water.getSelectedItem();
							ProductClassifyInfo check_nourishing_water_positionInfo = (ProductClassifyInfo) check_nourishing_water_position.getSelectedItem();

							// A 不合格 nourishing-water result needs a position. When the spinner is
							// bound to list_null, its selection is null and the save stops here.
							if ("不合格".equals(check_nourishing_waterInfo.getDefectFlagName())){
								if(check_nourishing_water_positionInfo ==null){
									Toast.makeText(getApplicationContext(),
											"养水不合格位置不能为空", Toast.LENGTH_SHORT).show();
									return;
								}
							}

							ProductClassifyInfo check_water_testInfo = (ProductClassifyInfo) check_water_test.getSelectedItem();
							ProductClassifyInfo check_water_test_positionInfo = (ProductClassifyInfo) check_water_test_position.getSelectedItem();

							// The offline choice is read only for proId 125. Below it is used only
							// under the same condition, so other procedures never depend on its
							// stale value.
							if(proId ==125 ){
								check_offline_identificatioInfo = (ProductClassifyInfo) check_offline_identificatio.getSelectedItem();
							}

							// Same rule for the water test and its position spinner.
							if ("不合格".equals(check_water_testInfo.getDefectFlagName())){
								if(check_water_test_positionInfo ==null){
									Toast.makeText(getApplicationContext(),
											"试水不合格位置不能为空", Toast.LENGTH_SHORT).show();
									return;
								}
							}

							int GoodsLevelTypeID = classifyInfo.getGoodsLevelTypeID();
							int GoodsLevelID = classifyInfo.getDefectFlagId();

							// 有缺陷的产品不能记录为正品，非正品需要记录缺陷
							if (proId != 123 && proId != 157) {
								if (productBugList != null && productBugList.size() > 0) {
									if (classifyInfo.getGoodsLevelTypeID() == 4) {
										Toast.makeText(getApplicationContext(), "缺陷产品不能为正品",
												Toast.LENGTH_SHORT).show();
										return;
									} else if (gotoSpin.getSelectedItem() == null&& classifyInfo.getGoodsLevelTypeID() == 6 ) {
										Toast.makeText(getApplicationContext(), "返工工序不能为空",
												Toast.LENGTH_SHORT).show();
										return;
									}
								} else {

									if (classifyInfo.getGoodsLevelTypeID() > 4) {
										Toast.makeText(getApplicationContext(), "非正品需要选择缺陷",
												Toast.LENGTH_SHORT).show();
										return;
									}
								}
							}

							// In modify mode a save with no change is refused. Any one of these
							// counts as a change: a defect whose deleteFlag is "local"; leak,
							// nourishing water or water test set to 不合格; for proId 125, an offline
							// choice differing from productionInfo; deleteFlag; or a level type
							// other than originalGoodsLevelTypeId. proId 157 and level type 16
							// skip this check.
							if (operationFlag.equals("modify")) {
								boolean isModify = false;
								if (productBugList != null && productBugList.size() > 0) {
										for (int i = 0; i < productBugList.size(); i++) {
											ProductDefectInfo defectInfo = productBugList.get(i);
											if (defectInfo.getDeleteFlag().equals("local")) {
												isModify = true;
											}
										}
								}

								if ("不合格".equals(check_leakInfo.getDefectFlagName()) || "不合格".equals(check_nourishing_waterInfo.getDefectFlagName())
										|| "不合格".equals(check_water_testInfo.getDefectFlagName())) {
									isModify = true;
								}
								// The id is compared as text: id 1 becomes "1" and must equal
								// getOfflineFlag() exactly.
								if (proId ==125&& !(check_offline_identificatioInfo.getDefectFlagId()+"").equals(productionInfo.getOfflineFlag())) {
									isModify = true;
								}
								if(proId != 157 && classifyInfo.getGoodsLevelTypeID() !=16){
									if (isModify == false && deleteFlag == false&& GoodsLevelTypeID == originalGoodsLevelTypeId) {
										CustomToast.showToast(getApplicationContext(), "数据没有修改不能保存", 2000);
										return;
									}
								}

							}
							reworkProcedureInfo = (ReworkProcedureInfo) gotoSpin.getSelectedItem();
							remarks = memoEdt.getText().toString();
							// In add mode, createTime is cleared on every defect before saving.
							if (productBugList != null && productBugList.size() > 0 && operationFlag.equals("add")) {
								for (int i = 0; i < productBugList.size(); i++) {
									ProductDefectInfo pdf = productBugList.get(i);
									pdf.setCreateTime(null);
								}
							}

							ProcessDialogUtils.showProcessDialog(CheckCollectModifyActivity.this);
							// save is disabled before SaveRunnable is posted, so a repeated tap
							// while it is disabled posts nothing.
							if (save.isEnabled()) {
									save.setEnabled(false);
									thread = null;
									thread = new HandlerThread("SaveThread", Thread.NORM_PRIORITY);
									thread.start();
									mHandler = null;
									mHandler = new Handler(thread.getLooper());

									CheckCollectModifyActivity.SaveRunnable saveRunnable =
											new CheckCollectModifyActivity.SaveRunnable(obj, GoodsLevelTypeID, GoodsLevelID);
									mHandler.post(saveRunnable);
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 切换产品分级
		classifySpin.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Android also calls onItemSelected for the initial selection once an adapter is
				// set, so this can run without a tap. Every spinner listener here overwrites the
				// same classifyInfo field.
				classifyInfo = (ProductClassifyInfo) arg0.getItemAtPosition(arg2);
				int GoodsLevelTypeID = classifyInfo.getGoodsLevelTypeID();
				// 重新赋值与校验是否需要返工
				if(GoodsLevelTypeID != 6 )
					gotoSpin.setEnabled(false);

				if (GoodsLevelTypeID == 4) {
					if (listReWorkProcedure != null) {
						listReWorkProcedure.clear();
						if (adapterReWorkProcedure != null)
							adapterReWorkProcedure.notifyDataSetChanged();
					}
				} else {
					// Rework procedures are queried only for level types 6 and 16. Level type 4
					// only clears the list.
					if(GoodsLevelTypeID==6 || GoodsLevelTypeID==16){
					// 查询返工工序
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("accountCode", accountCode);
						jsonObject.put("userCode", checkCollectModify_userCode);
						jsonObject.put("userPassword", password);
						jsonObject.put("sessionKey", sessionkey);
						jsonObject.put("procedureID", proId);
						thread = new HandlerThread("reworkProcedureThread",Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
							CheckCollectModifyActivity.ReworkProcedureRunnable reworkProcedureRunnable = new CheckCollectModifyActivity.ReworkProcedureRunnable(
									jsonObject);
						mHandler.post(reworkProcedureRunnable);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
					// recordBug is enabled for any level other than 4 unless overdueFlag is set.
					if (!overdueFlag)
						recordBug.setEnabled(true);
					if (listReWorkProcedure != null) {
						listReWorkProcedure.clear();
						if (adapterReWorkProcedure != null)
							adapterReWorkProcedure.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 养水不合格选择
		check_nourishing_water.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				classifyInfo = (ProductClassifyInfo) arg0.getItemAtPosition(arg2);
				String DefectFlagName = classifyInfo.getDefectFlagName();
				// The position spinner changes only when the title contains 养水. On other screens
				// its adapter is left as it was.
				if(title.getText().toString().indexOf("养水") != -1){
					if ("不合格".equals(DefectFlagName)) {
						check_nourishing_water_position.setEnabled(true);
						adapterCheckNourishingWaterPosition = new ProductClassifyAdapter(
								listCheckNourishingWaterPosition,
								getApplicationContext());
						check_nourishing_water_position
								.setAdapter(adapterCheckNourishingWaterPosition);
						check_nourishing_water_position.setPrompt("请选择");
					} else {
						check_nourishing_water_position.setEnabled(false);
						// Binding list_null empties the spinner, so getSelectedItem returns null.
						// That null is what save checks.
						adapterCheckNourishingWaterPosition = new ProductClassifyAdapter(
								list_null, getApplicationContext());
						check_nourishing_water_position
								.setAdapter(adapterCheckNourishingWaterPosition);
						check_nourishing_water_position.setPrompt("请选择");
					}
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 磨头试验
		check_grinding_test.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				classifyInfo = (ProductClassifyInfo) arg0.getItemAtPosition(arg2);
				// The selected name is read but not used. Only classifyInfo is updated.
				classifyInfo.getDefectFlagName();

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 试水不合格选择
		check_water_test.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				classifyInfo = (ProductClassifyInfo) arg0.getItemAtPosition(arg2);
				String DefectFlagName = classifyInfo.getDefectFlagName();
				// Only screens whose title contains 试水 switch the water-test position spinner.
				if(title.getText().toString().indexOf("试水") != -1){
					if ("不合格".equals(DefectFlagName)) {
						check_water_test_position.setEnabled(true);
						adapterCheckWaterTestPosition = new ProductClassifyAdapter(
								listCheckWaterTestPosition,
								CheckCollectModifyActivity.this);
						check_water_test_position
								.setAdapter(adapterCheckWaterTestPosition);
						check_nourishing_water_position.setPrompt("请选择");
					} else {
						check_water_test_position.setEnabled(false);
						adapterCheckWaterTestPosition = new ProductClassifyAdapter(
								list_null, CheckCollectModifyActivity.this);
						check_water_test_position
								.setAdapter(adapterCheckWaterTestPosition);
						check_nourishing_water_position.setPrompt("请选择");
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		/**
		 * 冷补类别 按类别选中对应的返工工序
		 */
		check_cold_repair_category.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				classifyInfo = (ProductClassifyInfo) arg0
						.getItemAtPosition(arg2);
				String DefectFlagName = classifyInfo.getDefectFlagName();
				int position = 0;
				ProductClassifyInfo check_cold_repair_categoryInfo = (ProductClassifyInfo) check_cold_repair_category
						.getSelectedItem();
				// 外观 selects the first procedure whose name contains 冷补确认. 功能 selects the first
				// one containing 冷补交接. With no match, or any other category, position 0 is
				// selected.
				if (listReWorkProcedure != null
						&& check_cold_repair_categoryInfo != null) {
					for (int i = 0; i < listReWorkProcedure.size(); i++) {
						if ("外观".equals(DefectFlagName)
								&& listReWorkProcedure.get(i)
										.getReworkProcedureName()
										.contains("冷补确认")) {// 如果工序名称包含了
							position = i;
							break;
						} else if ("功能".equals(DefectFlagName)
								&& listReWorkProcedure.get(i)
										.getReworkProcedureName()
										.contains("冷补交接")) {
							position = i;
							break;
						}
					}
					gotoSpin.setSelection(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}


	/**
	 * Posted from the barcode TextWatcher to replace lowercase letters with uppercase.
	 */
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			// Same as UpperCase, for the barcode field, using barcodeUpper.
			barcode.setText(barcodeUpper.toUpperCase());
			barcode.setSelection(barcodeUpper.length());
		}
	};

	/**
	 * Posted from the work-number TextWatcher to replace lowercase letters with uppercase.
	 */
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			// setText calls onTextChanged again, but the upper-cased text has no a–z, so nothing
			// more is posted. setSelection puts the caret after the last character.
			worknoEdt.setText(user.toUpperCase());
			worknoEdt.setSelection(user.length());
		}
	};
}
