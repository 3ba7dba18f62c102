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
import com.braritra.model.ImagePath;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.DefectCommonPopMenu;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one check record: work number, product barcode, grade, defects and memo. Each check
 * runs on its own background thread, and inputs are locked while one is pending.
 */
public class CheckCollectAddActivity extends Activity {

	private Handler mHandler;
	private HandlerThread thread;
	private List<ReworkProcedureInfo> listReWorkProcedure = null;
	private List<ProductClassifyInfo> listProductClassify = null;
	/**
	 * Static, so all instances of this activity share the same user code.
	 */
	private static String checkCollectAdd_userCode;

	private String accountCode;
	private String password;

	private String sessionkey;

	private int proId;
	private ProductionInfo productionInfo;

	private ReworkProcedureInfo reworkProcedureInfo;
	private ProductClassifyInfo classifyInfo = null;
	private List<ProductDefectInfo> productBugList = new ArrayList<>();
	private DefectLocation dl;
	private String remarks;
	private int modelType;
	private boolean defectnovalid = false;
	private boolean worknovalid;
	private boolean defectlocationvalid = false;
	private String operationFlag;
	private int collectType;
	private int originalGoodsLevelTypeId;
	private String specialRepairFlag;
	private ImageView productRecord;
	private RelativeLayout parent;
	private PopupWindow mPopupWindow;

	private Spinner gotoSpin;
	private ReworkProcedureSpinnerAdapter adapterReWorkProcedure;
	private ProductClassifyAdapter adapterProductClassify;
	private Spinner classifySpin;
	private TextView trademarkNameTxt;
	private EditText memoEdt;
	private EditText bugnotxt;
	private TextView bugnametxt;
	private EditText loctxt;
	private Button save;

	private TextView tvLeak;
	private TextView tvInternalLeak;
	private TextView tvPassBall;
	private Button recordBug;
	private DefectNo defectNo;
	private EditText worknoEdt;
	private String user;
	private TextView repairEdt;
	private EditText barcode;
	private TextView productNumber;
	private TextView productCode;
	private TextView productIsbn;
	private TextView refineEdt;
	private String defectno, defectLocation;
	private String barcodeUpper;
	/**
	 * Both handlers are created with the activity on the main thread, so the delayed uppercase
	 * runnables change the views on that thread.
	 */
	private Handler h = new Handler();
	private Handler barcodeUpperH = new Handler();
	private SwipeAdapter mAdapter;
	private TextView back;
	private ImageButton backBtn;

	Runnable BarcodeUpperCase = new Runnable() {

		@Override
		public void run() {
			// setText runs the barcode TextWatcher again. The uppercased text has no 'a' to 'z'
			// left, so no further post follows.
			barcode.setText(barcodeUpper.toUpperCase());
			barcode.setSelection(barcodeUpper.length());
		}
	};

	private Object obj = new Object();
	private boolean overdueFlag = false;
Runnable UpperCase=new Runnable() {
		
		@Override
		public void run() {
			// setText runs the work-number TextWatcher again. The uppercased text has no 'a' to
			// 'z' left, so no further post follows.
			worknoEdt.setText(user.toUpperCase());
			worknoEdt.setSelection(user.length());
		}
	};
	/**
	 * 设置所有控件的监听
	 */
	private void AllListeners() {

		// collectType 1 lets the work number be typed and checked. 2 fixes it to the user code.
		// Any other value installs no work-number handling.
		switch (collectType) {
		case 1:

			worknoEdt
					.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							EditText e = (EditText) v;
							String workno = e.getText().toString();
							// Text holding a newline is handled by the TextWatcher below. This
							// listener only checks text without one, when focus leaves the field,
							// so the two paths do not both send the same number.
							if (!workno.contains("\n")) {
								if (!hasFocus) {
									workno = workno.trim();
									if (!TextUtils.isEmpty(workno)) {
										ProcessDialogUtils
												.showProcessDialog(CheckCollectAddActivity.this);
										try {
											JSONObject jsonObject = new JSONObject();
											jsonObject.put("accountCode",
													accountCode);
											jsonObject.put("userCode",
													checkCollectAdd_userCode);
											jsonObject.put("userPassword",
													password);
											jsonObject.put("sessionKey",
													sessionkey);
											jsonObject.put("procedureID", proId);
											jsonObject.put("procedureUserCode",
													workno);

											// Work number, barcode, defect number, location and
											// memo are locked before the check is posted, so none
											// can be edited while UserRunnable runs.
											worknoEdt.setEnabled(false);
											worknoEdt.setFocusable(false);
											worknoEdt
													.setFilters(new InputFilter[] { new InputFilter() {

														@Override
														public CharSequence filter(
																CharSequence source,
																int start,
																int end,
																Spanned dest,
																int dstart,
																int dend) {

															// Read-only filter. A deletion arrives as an empty
															// source, so the removed span of dest is returned
															// and stays in place; any insertion is replaced by
															// "". Deleting "A" from "A12" leaves "A12", and
															// typing "3" also leaves "A12".
															return source
																	.length() < 1 ? dest
																	.subSequence(
																			dstart,
																			dend)
																	: "";
														}
													} });

											barcode.setEnabled(false);
											barcode.setFocusable(false);
											barcode.setFilters(new InputFilter[] { new InputFilter() {

												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {

													return source.length() < 1 ? dest
															.subSequence(
																	dstart,
																	dend) : "";
												}
											} });
											bugnotxt.setEnabled(false);
											bugnotxt.setFocusable(false);
											bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {

													return source.length() < 1 ? dest
															.subSequence(
																	dstart,
																	dend) : "";
												}
											} });
											loctxt.setEnabled(false);
											loctxt.setFocusable(false);
											loctxt.setFilters(new InputFilter[] { new InputFilter() {

												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {

													return source.length() < 1 ? dest
															.subSequence(
																	dstart,
																	dend) : "";
												}
											} });
											memoEdt.setEnabled(false);
											memoEdt.setFocusable(false);
											memoEdt.setFilters(new InputFilter[] { new InputFilter() {

												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {

													return source.length() < 1 ? dest
															.subSequence(
																	dstart,
																	dend) : "";
												}
											} });

											// Each request gets its own HandlerThread at priority
											// 5. thread and mHandler are overwritten every time,
											// so they refer only to the latest request.
											thread = new HandlerThread(
													"userThread",
													5);
											thread.start();
											mHandler = new Handler(
													thread.getLooper());
											UserRunnable userRunnable = new UserRunnable(
													jsonObject);
											mHandler.post(userRunnable);

										} catch (JSONException e1) {
											e1.printStackTrace();
										}

									}

								}
							}

						}
					});
			worknoEdt.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable arg0) {
					// A newline in the text marks the end of input. It is stripped, and the rest
					// is checked at once without waiting for focus to leave.
					if (worknoEdt.getText().toString().contains("\n")) {
						String workno = worknoEdt.getText().toString().trim()
								.replaceAll("\\n", "");
						if (!TextUtils.isEmpty(workno)) {
							ProcessDialogUtils
									.showProcessDialog(CheckCollectAddActivity.this);
							JSONObject sendJsonHead = new JSONObject();
							try {
								sendJsonHead.put("accountCode", accountCode);
								sendJsonHead.put("userCode",
										checkCollectAdd_userCode);
								sendJsonHead.put("userPassword", password);
								sendJsonHead.put("sessionKey", sessionkey);
								sendJsonHead.put("procedureID", proId);
								sendJsonHead.put("procedureUserCode", workno);

								worknoEdt.setEnabled(false);
								worknoEdt.setFocusable(false);
								worknoEdt
										.setFilters(new InputFilter[] { new InputFilter() {

											@Override
											public CharSequence filter(
													CharSequence source,
													int start, int end,
													Spanned dest, int dstart,
													int dend) {

												return source.length() < 1 ? dest
														.subSequence(dstart,
																dend) : "";
											}
										} });

								barcode.setEnabled(false);
								barcode.setFocusable(false);
								barcode.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });
								bugnotxt.setEnabled(false);
								bugnotxt.setFocusable(false);
								bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });
								loctxt.setEnabled(false);
								loctxt.setFocusable(false);
								loctxt.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });
								memoEdt.setEnabled(false);
								memoEdt.setFocusable(false);
								memoEdt.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });

								thread = new HandlerThread("userThread",
										5);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								UserRunnable userRunnable = new UserRunnable(
										sendJsonHead);
								mHandler.post(userRunnable);

							} catch (JSONException e1) {
								e1.printStackTrace();
							}

						}

					}

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					// 含有小写字母时延时转为大写
					user=worknoEdt.getText().toString();
					for(int i=0;i<user.length();i++){
					// 97 to 122 are the ASCII codes of 'a' to 'z', and only those letters start
					// the conversion. The runnable is posted once per lowercase letter, so it may
					// run several times, each time with the text last stored in user.
					if(((int)user.charAt(i)+0)>=97&&((int)user.charAt(i)+0)<=122)
					{
						h.postDelayed(UpperCase, 300);
					}
					}
				}

			});
			break;

		case 2:
			// In mode 2 the work number is the logged-in user code. It is filled in, locked and
			// checked right away.
			worknoEdt.setText(checkCollectAdd_userCode);
			worknoEdt.setEnabled(false);
			worknoEdt.setFocusable(false);
			worknoEdt
					.setFilters(new InputFilter[] { new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {

							return source.length() < 1 ? dest.subSequence(
									dstart, dend) : "";
						}
					} });
			// Focus goes to the barcode, since the work number needs no input in this mode.
			barcode.setFocusable(true);
			barcode.requestFocus();
			barcode.findFocus();
			JSONObject sendJsonHead = new JSONObject();
			try {
				sendJsonHead.put("accountCode", accountCode);
				sendJsonHead.put("userCode", checkCollectAdd_userCode);
				sendJsonHead.put("userPassword", password);
				sendJsonHead.put("sessionKey", sessionkey);
				sendJsonHead.put("procedureID", proId);
				sendJsonHead.put("procedureUserCode", checkCollectAdd_userCode);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			ProcessDialogUtils.showProcessDialog(this);
			thread = new HandlerThread("userThread", 5);
			thread.start();
			mHandler = new Handler(thread.getLooper());
			UserRunnable userRunnable = new UserRunnable(sendJsonHead);
			mHandler.post(userRunnable);

			break;

		}

		productRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is given the height of parent minus the tapped view.
				int height = parent.getHeight() - v.getHeight();
				DefectCommonPopMenu recordPopMenu = new DefectCommonPopMenu(
						CheckCollectAddActivity.this, height);
				mPopupWindow = recordPopMenu.getMenu();
				if (mPopupWindow != null) {

					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {

						mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0,
								0);

						LinearLayout scanLay = (LinearLayout) recordPopMenu.menu
								.findViewById(R.id.scanlay);
						ImageView scanImg = (ImageView) recordPopMenu.menu
								.findViewById(R.id.scanimg);
						TextView scanTitle = (TextView) recordPopMenu.menu
								.findViewById(R.id.scantitle);
						scanTitle.setText("扫一扫");
						scanImg.setBackgroundResource(R.drawable.scan);
						scanLay.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent openCameraIntent = new Intent(
										CheckCollectAddActivity.this,
										CaptureActivity.class);
								// Request code 102 marks the scan result. 100 marks the return
								// from the defect screen below.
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

		bugnotxt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {

					ProcessDialogUtils
							.showProcessDialog(CheckCollectAddActivity.this);

					defectno = bugnotxt.getText().toString().trim();
					if (TextUtils.isEmpty(defectno)) {
						Toast.makeText(getApplicationContext(), "缺陷号不能为空",
								0).show();
						ProcessDialogUtils.closeProgressDilog();
						bugnotxt.setFocusable(true);
						bugnotxt.requestFocus();

					} else {

						thread = null;
						thread = new HandlerThread("bugnoThread",
								5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugnoRunnable);

					}

				}
				// Returning true consumes the action, including the empty case, so the keyboard
				// does not move focus onward.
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
				// Any edit of the defect number drops its verified state. Next must be pressed
				// again before a defect can be recorded.
				defectnovalid = false;
			}
		});

		loctxt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					defectLocation = loctxt.getText().toString().trim();
					if (TextUtils.isEmpty(defectLocation)) {
						// The dialog is closed even though it was not shown on this path.
						ProcessDialogUtils.closeProgressDilog();
						CustomToast.showToast(getApplicationContext(),
								"缺陷位置不能为空", 2000);
						loctxt.setFocusable(true);
						loctxt.requestFocus();

					} else {
						ProcessDialogUtils
								.showProcessDialog(CheckCollectAddActivity.this);
						thread = null;
						thread = new HandlerThread("buglocationThread",
								5);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugLocationRunnable);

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

				// Any edit of the location drops its verified state. Go must be pressed again
				// before a defect can be recorded.
				defectlocationvalid = false;
			}
		});
		recordBug.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ProductClassifyInfo classifyInfo = (ProductClassifyInfo) classifySpin
						.getSelectedItem();
				if (classifyInfo == null) {
					CustomToast.showToast(getApplicationContext(), "产品分级不能为空",
							2000);

				} else {
					// Level type 4 is the grade the message calls genuine product, and it may not
					// carry defects.
					if (classifyInfo.getGoodsLevelTypeID() == 4) {
						CustomToast.showToast(getApplicationContext(),
								"正品不能记录缺陷", 2000);

					} else {
						String code = productNumber.getText().toString();
						if (TextUtils.isEmpty(code)) {
							CustomToast.showToast(getApplicationContext(),
									"产品条码信息不能为空", 2000);
						} else {
							String productIsbn = productCode.getText()
									.toString();
							if (TextUtils.isEmpty(productIsbn)) {
								CustomToast.showToast(getApplicationContext(),
										"产品编码不能为空", 2000);
							} else {

								defectno = bugnotxt.getText().toString().trim();
								if (TextUtils.isEmpty(defectno)) {
									CustomToast.showToast(
											getApplicationContext(), "缺陷号不能为空",
											2000);
									bugnotxt.setFocusable(true);
									bugnotxt.requestFocus();

								} else {
									// A defect can only be recorded once both the defect number
									// and the location were verified through their editor actions.
									if (!defectnovalid) {
										CustomToast
												.showToast(
														getApplicationContext(),
														"请在缺陷号输入框内按回车键验证缺陷号",
														2000);
										bugnotxt.setFocusable(true);
										bugnotxt.requestFocus();
									} else {
										defectLocation = loctxt.getText()
												.toString().trim();
										if (TextUtils
												.isEmpty(defectLocation)) {
											CustomToast
													.showToast(
															getApplicationContext(),
															"缺陷位置不能为空", 2000);
											loctxt.setFocusable(true);
											loctxt.requestFocus();

										} else {
											if (!defectlocationvalid) {
												CustomToast
														.showToast(
																getApplicationContext(),
																"请在缺陷位置输入框内按回车键验证缺陷位置",
																2000);
												loctxt.setFocusable(true);
												loctxt.requestFocus();
											} else {
												Bundle bundle = new Bundle();
												try {
													Intent intent = new Intent();
													bundle.putString(
															"out_goodsID",
															String.valueOf(productionInfo
																	.getGoodsId()));
													bundle.putString(
															"out_goodsCode",
															productionInfo
																	.getGoodsCode());
													bundle.putInt("proId",
															proId);
													bundle.putInt("modeltype",
															modelType);
													bundle.putString(
															"repairFlag",
															specialRepairFlag);
													bundle.putString("barCode",
															productionInfo
																	.getBarCode());
													bundle.putString(
															"operationFlag",
															"add");
													bundle.putSerializable(
															"defectNo",
															defectNo);
													bundle.putSerializable(
															"defectLocation",
															dl);
													// The list goes into the bundle as Serializable.
													// productBugList is created as an ArrayList, which
													// allows this.
													bundle.putSerializable(
															"productBugList",
															(Serializable) productBugList);
													intent.putExtras(bundle);
													intent.setClass(
															CheckCollectAddActivity.this,
															ProductBugActivity.class);
													startActivityForResult(
															intent, 100);

												} catch (Exception e) {
												}

											}
										}
									}

								}

							}
						}
					}

				}
			}
		});

		barcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// 含有小写字母时延时转为大写
				barcodeUpper=barcode.getText().toString();
				for(int i=0;i<barcodeUpper.length();i++){
				if(((int)barcodeUpper.charAt(i)+0)>=97&&((int)barcodeUpper.charAt(i)+0)<=122)
				{
					barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
				}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

				if (barcode.getText().toString().contains("\n")) {

					String code = barcode.getText().toString().trim()
							.replaceAll("\\n", "");
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
						worknoEdt.setEnabled(true);

						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						// 获取焦点 光标出现
						worknoEdt.findFocus();

						worknoEdt
								.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										// Returning null accepts every edit unchanged, which lifts
										// the read-only filter, so the work number can be typed
										// again.
										return null;
									}
								} });

					} else {

						// A barcode is looked up only after the work number was verified.
						// Otherwise the work number field is unlocked for entry.
						if (!worknovalid) {
							CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
							worknoEdt.setEnabled(true);

							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							// 获取焦点 光标出现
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
									.showProcessDialog(CheckCollectAddActivity.this);
							// Everything shown for the previous barcode is cleared before the new
							// lookup starts.
							productNumber.setText("");
							productCode.setText("");
							trademarkNameTxt.setText("");
							refineEdt.setText("");
							bugnotxt.setText("");
							bugnametxt.setText("");
							tvLeak.setText("");
							tvInternalLeak.setText("");
							tvPassBall.setText("");
							loctxt.setText("");
							memoEdt.setText("");
							repairEdt.setText("");

							if (classifySpin.getSelectedItem() != null) {

								// removeAll with the list itself empties it.
								listProductClassify
										.removeAll(listProductClassify);
								if (adapterProductClassify != null)
									adapterProductClassify
											.notifyDataSetChanged();

							}

							if (gotoSpin.getSelectedItem() != null) {

								listReWorkProcedure.clear();

								if (adapterReWorkProcedure != null)
									adapterReWorkProcedure
											.notifyDataSetChanged();

							}
							// Local image files of recorded defects are deleted before the list is
							// cleared, since their paths are only reachable through its entries.
							if (productBugList != null
									&& productBugList.size() > 0) {
								for (ProductDefectInfo p1 : productBugList) {
									List<ImagePath> imagepathlist = p1
											.getDefectImgPath();
									for (ImagePath path : imagepathlist) {
										String localpath = path.getLocalPath();
										File f = new File(localpath);
										if (f.exists()) {
											f.delete();
										}
									}
								}
							}

							save.setVisibility(View.VISIBLE);
							recordBug.setEnabled(true);
							if (productBugList != null
									&& productBugList.size() > 0) {

								productBugList
										.removeAll(productBugList);
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								// The label drops back to "保存(0)". It is left as it is when there
								// were no defects.
								save.setText("保存("
										+ productBugList.size() + ")");
							}

							// Barcode, defect number and location stay locked until the lookup is
							// handled.
							barcode.setEnabled(false);

							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[] { new InputFilter() {

								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {

									return source.length() < 1 ? dest
											.subSequence(dstart, dend) : "";
								}
							} });
							bugnotxt.setEnabled(false);

							bugnotxt.setFocusable(false);
							bugnotxt.setFocusableInTouchMode(false);
							bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {

									return source.length() < 1 ? dest
											.subSequence(dstart, dend) : "";
								}
							} });

							loctxt.setEnabled(false);
							loctxt.setFocusable(false);
							loctxt.setFocusableInTouchMode(false);
							loctxt.setFilters(new InputFilter[] { new InputFilter() {

								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {

									return source.length() < 1 ? dest
											.subSequence(dstart, dend) : "";
								}
							} });
							thread = new HandlerThread("barcodeThread",
									5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							// The same obj is handed to BarcodeRunnable and SaveRunnable.
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
									code, obj);
							mHandler.post(barcodeRunnable);

						}

					}

				}
			}
		});

		barcode.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String code = barcode.getText().toString().trim();
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
						worknoEdt.setEnabled(true);

						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						// 获取焦点 光标出现
						worknoEdt.findFocus();

						worknoEdt
								.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return null;
									}
								} });

					} else {

						if (!worknovalid) {
							CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
							worknoEdt.setEnabled(true);

							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							// 获取焦点 光标出现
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
									.showProcessDialog(CheckCollectAddActivity.this);
							// An empty barcode only closes the dialog shown above.
							if (!TextUtils.isEmpty(code)) {
								productNumber.setText("");
								productCode.setText("");
								// Unlike the newline path, this path does not clear
								// trademarkNameTxt.
								refineEdt.setText("");
								recordBug.setEnabled(true);
								bugnotxt.setText("");
								bugnametxt.setText("");
								tvLeak.setText("");
								tvInternalLeak.setText("");
								tvPassBall.setText("");
								memoEdt.setText("");
								 loctxt.setText("");
								repairEdt.setText("");
								if (classifySpin.getSelectedItem() != null) {

									listProductClassify
											.removeAll(listProductClassify);
									if (adapterProductClassify != null)
										adapterProductClassify
												.notifyDataSetChanged();

								}

								if (gotoSpin.getSelectedItem() != null) {

									listReWorkProcedure.clear();

									if (adapterReWorkProcedure != null)
										adapterReWorkProcedure
												.notifyDataSetChanged();

								}
								if (productBugList != null
										&& productBugList.size() > 0) {
									for (ProductDefectInfo p1 : productBugList) {
										List<ImagePath> imagepathlist = p1
												.getDefectImgPath();
										for (ImagePath path : imagepathlist) {
											String localpath = path
													.getLocalPath();
											File f = new File(localpath);
											if (f.exists()) {
												f.delete();
											}
										}
									}
								}

								save.setVisibility(View.VISIBLE);
								if (productBugList != null
										&& productBugList.size() > 0) {

									productBugList
											.removeAll(productBugList);
									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged();
									}
									save.setText("保存("
											+ productBugList.size() + ")");
								}

								barcode.setEnabled(false);

								barcode.setFocusable(false);
								barcode.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });
								bugnotxt.setEnabled(false);

								bugnotxt.setFocusable(false);
								bugnotxt.setFocusableInTouchMode(false);
								bugnotxt.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });

								loctxt.setEnabled(false);
								loctxt.setFocusable(false);
								loctxt.setFocusableInTouchMode(false);
								loctxt.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });
								thread = new HandlerThread("barcodeThread",
										5);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
										code, obj);
								mHandler.post(barcodeRunnable);

							} else {
								ProcessDialogUtils.closeProgressDilog();
							}

						}
					}

				}
				return true;
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recorded defects are dropped on leaving. Their image files are not deleted on
				// this path.
				if (productBugList != null && productBugList.size() > 0) {
					productBugList.removeAll(productBugList);
				}
				finish();

			}
		});
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (productBugList != null && productBugList.size() > 0) {
					productBugList.removeAll(productBugList);
				}
				finish();

			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
						worknoEdt.setEnabled(true);

						worknoEdt.setFocusable(true);
						worknoEdt.setFocusableInTouchMode(true);
						worknoEdt.requestFocus();
						// 获取焦点 光标出现
						worknoEdt.findFocus();

						worknoEdt
								.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {

										return null;
									}
								} });

					} else {

						if (!worknovalid) {
							CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
							worknoEdt.setEnabled(true);

							worknoEdt.setFocusable(true);
							worknoEdt.setFocusableInTouchMode(true);
							worknoEdt.requestFocus();
							// 获取焦点 光标出现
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
							String code = productNumber.getText().toString();
							if (TextUtils.isEmpty(code)) {
								CustomToast.showToast(getApplicationContext(),
										"产品条码信息不能为空", 2000);
							} else {
								String productIsbn = productCode.getText()
										.toString();
								if (TextUtils.isEmpty(productIsbn)) {
									CustomToast.showToast(
											getApplicationContext(), "产品编码不能为空",
											2000);
								} else {

									ProductClassifyInfo classifyInfo = (ProductClassifyInfo) classifySpin
											.getSelectedItem();
									if (classifyInfo == null) {
										CustomToast.showToast(getApplicationContext(), "产品分级不能为空",
												2000);

									} else {

										int GoodsLevelTypeID, GoodsLevelID;

										GoodsLevelTypeID = classifyInfo
												.getGoodsLevelTypeID();
										// GoodsLevelID is taken from the defect flag id of the
										// chosen grade.
										GoodsLevelID = classifyInfo
												.getDefectFlagId();
										// With defects, level 4 is refused, and level 6 also needs
										// a rework procedure. Without defects, any level above 4
										// is refused.
										if (productBugList != null
												&& productBugList.size() > 0) {
											if (classifyInfo
													.getGoodsLevelTypeID() == 4) {
												CustomToast.showToast(getApplicationContext(), "缺陷产品不能为正品",
														2000);
												return;
											} else {

												if (gotoSpin.getSelectedItem() == null&&classifyInfo.getGoodsLevelTypeID()==6) {
													CustomToast.showToast(getApplicationContext(), "返工工序不能为空",
															2000);
													return;

												}
											}
										} else {
											if (classifyInfo
													.getGoodsLevelTypeID() > 4) {
												CustomToast.showToast(getApplicationContext(), "产品必须为正品",
														2000);
												return;
											}
										}

										// In modify mode a save needs a change: at least one
										// defect with delete flag "local", or a level other than
										// originalGoodsLevelTypeId.
										if (operationFlag
												.equals("modify")) {
											boolean isModify = false;
											if (productBugList != null
													&& productBugList.size() > 0) {

												for (int i = 0; i < productBugList
														.size(); i++) {

													ProductDefectInfo defectInfo = productBugList
															.get(i);
													if (defectInfo.getDeleteFlag()
															.equals("local")) {
														isModify = true;
													}

												}

											}

											if (!isModify
													&& GoodsLevelTypeID == originalGoodsLevelTypeId) {
												CustomToast
														.showToast(
																getApplicationContext(),
																"数据没有修改不能保存",	2000);
												return;

											}

										}

										reworkProcedureInfo = (ReworkProcedureInfo) gotoSpin
												.getSelectedItem();
										remarks = memoEdt.getText()
												.toString();

										// When adding, createTime is cleared on every defect
										// before saving.
										if (productBugList != null
												&& productBugList.size() > 0
												&& operationFlag
														.equals("add")) {
											for (int i = 0; i < productBugList
													.size(); i++) {
												productBugList.get(i)
														.setCreateTime(null);
											}
										}

										ProcessDialogUtils
												.showProcessDialog(CheckCollectAddActivity.this);

										// save is disabled before SaveRunnable is posted, so a
										// second tap while saving posts nothing. The dialog is
										// still shown on that tap.
										if (save.isEnabled()) {
											save.setEnabled(false);
											thread = null;
											thread = new HandlerThread(
													"SaveThread",
													5);
											thread.start();
											mHandler = null;
											mHandler = new Handler(thread.getLooper());
											SaveRunnable saveRunnable = new SaveRunnable(
													obj, GoodsLevelTypeID,
													GoodsLevelID);
											mHandler.post(saveRunnable);

										}

									}

								}
							}

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		classifySpin
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						classifyInfo = (ProductClassifyInfo) arg0
								.getItemAtPosition(arg2);

						int GoodsLevelTypeID = classifyInfo
								.getGoodsLevelTypeID();

						// The rework procedure spinner is only used for level 6 and is disabled
						// for every other level. This listener never enables it again.
						if (GoodsLevelTypeID != 6) {
							gotoSpin.setEnabled(false);

						}

						if (GoodsLevelTypeID == 4) {

							if (listReWorkProcedure != null) {
								listReWorkProcedure.clear();
								if (adapterReWorkProcedure != null)
									adapterReWorkProcedure
											.notifyDataSetChanged();

							}
						} else {

							// Level 6 fetches the rework procedures for proId on a new thread.
							if (GoodsLevelTypeID == 6) {
								try {
									JSONObject jsonObject = new JSONObject();
									jsonObject
											.put("accountCode", accountCode);
									jsonObject.put("userCode",
											checkCollectAdd_userCode);

									jsonObject.put("userPassword", password);
									jsonObject.put("sessionKey", sessionkey);
									jsonObject.put("procedureID", proId);
									thread = new HandlerThread(
											"reworkProcedureThread",
											5);
									thread.start();
									mHandler = new Handler(thread.getLooper());
									ReworkProcedureRunnable reworkProcedureRunnable = new ReworkProcedureRunnable(
											jsonObject);
									mHandler.post(reworkProcedureRunnable);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// For every level but 4, recording defects is enabled again unless
							// overdueFlag is set.
							if (!overdueFlag) {
								recordBug.setEnabled(true);
							}
							// The rework list is cleared right after the request is posted, for
							// every level other than 4.
							if (listReWorkProcedure != null) {
								listReWorkProcedure.clear();
								if (adapterReWorkProcedure != null)
									adapterReWorkProcedure
											.notifyDataSetChanged();

							}

						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

	}

}
