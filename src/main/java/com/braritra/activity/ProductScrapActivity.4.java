package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.braritra.adapter.DefectFinesSpinnerAdapter;
import com.braritra.adapter.DutyPersonAdapter;
import com.braritra.adapter.DutySpinnerAdapter;
import com.braritra.adapter.ScrapReasonSpinnerAdapter;
import com.braritra.model.DefectFines;
import com.braritra.model.DutyPerson;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.ScrapReason;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.DefectCommonPopMenu;
import java.util.List;

/**
 * Screen for recording a scrapped product. A barcode from a scanner or the input method loads the
 * product. The user then picks the responsible procedure, duty persons, scrap reason, audit state
 * and optional fines, and submits through either the send or the update button. Lookups and
 * submits run on background HandlerThreads.
 */
public class ProductScrapActivity extends Activity {
	private ImageButton back_btn;
	private ImageView productRecord;
	private TextView back;
	/**
	 * 扫码popWindow
	 */
	private PopupWindow mPopupWindow;
	/**
	 * 选择责任工序对象集合
	 */
	private List<ResponsibilityProcedure> scrapProcedurelist = null;
	private DutySpinnerAdapter dutySpinnerAdapter = null;
	/**
	 * 检查状态责任人集合
	 */
	private List<DutyPerson> checkedDutyPersonList = null;
	/**
	 * 责任人集合
	 */
	private List<DutyPerson> dutypersonList = null;
	private DutyPersonAdapter dutypersonAdapter = null;
	/**
	 * 报损原因集合
	 */
	private List<ScrapReason> scrapReasonList = null;
	/**
	 * Holds only the handler of the most recently started worker; every lookup or submit starts a
	 * new HandlerThread and replaces it.
	 */
	private Handler mHandler;
	/**
	 * 责任类型，默认为0
	 */
	private int ResponType = 0;
	/**
	 * 实体临时变量
	 */
	private ResponsibilityProcedure procedure = null;
	/**
	 * 首次选中责任工序时不处理
	 */
	private boolean flag = false;
	/**
	 * 用户主动选择的责任工序id
	 */
	private int procedureProductionDataId;
	/**
	 * 布局文件变量
	 */
	private TextView completeProcedureTxt, productLine, groutingLineView,
			productCode, mouldCodeView, groutingUserCodeView, barcodeTxt;
	private EditText scrapFinesEdt, worknoEdt, memoEdt;
	private Spinner auditSpinner, scrapReasonSpinner, scrapProcedureSpinner;
	private ScrapReasonSpinnerAdapter scrapReasonAdapter;
	private DefectFinesSpinnerAdapter auditadapter;
	private RelativeLayout parent;
	private TextView dateEdt;
	private Button updateBtn, send;
	private String memo;
	private String scrapFines;
	private EditText barcodeEdt;
	private String barcode;
	private List<DefectFines> auditList = null;
	private String scrapDate;
	/**
	 * The same instance is handed to every BarcodeRunnable, UpdateRunnable and SaveRunnable.
	 */
	private Object obj = new Object();
	private View listlin;
	/**
	 * Created when the activity is constructed on the main thread, so the uppercase runnables
	 * posted to these handlers may touch the views.
	 */
	private Handler upperH = new Handler();
	private Handler barcodeUpperH = new Handler();
	private String userUpper;
	private DefectFines df;
	private ScrapReason sr;
	private String barcodeUpper;
	/**
	 * Dereferences every view field, so it must run after all of them are assigned.
	 */
	private void AllListeners() {

		/**
		 * 输入责任工号后查询责任人
		 */
		worknoEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String workno = worknoEdt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(),
								"责任工号不能为空", 2000);
					} else {
						// Each confirmed work number starts its own thread for the duty person
						// lookup.
						HandlerThread thread = new HandlerThread(
								"dutyPersonThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						DutyPersonRunnable dutyPersonRunnable = new DutyPersonRunnable(
								workno);
						mHandler.post(dutyPersonRunnable);
					}
				}
				// Returning true consumes every editor action on this field, not only GO.
				return true;
			}
		});

		/**
		 * 工号自动转换为大写
		 */
		worknoEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				userUpper = worknoEdt.getText().toString();
				for (int i = 0; i < userUpper.length(); i++) {
					if (userUpper.charAt(i) + 0 >= 97
							&& userUpper.charAt(i) + 0 <= 122) {
						// Only ASCII 'a' to 'z' (97 to 122) trigger the conversion. The runnable
						// is queued once per lowercase letter, so it may run several times. Each
						// run reads the latest text, so the repeats give the same result.
						upperH.postDelayed(UpperCase, 300);
					}
				}
			}
		});

		/**
		 * 扫码弹出框
		 */
		productRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int popupHeight = parent.getHeight() - v.getHeight();// 选择框在按钮上面
				DefectCommonPopMenu recordPopMenu = new DefectCommonPopMenu(
						ProductScrapActivity.this,
						popupHeight);
				mPopupWindow = recordPopMenu.getMenu();
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0,
								0);
						// These views are looked up after showAtLocation, once the popup's menu is
						// on screen.
						LinearLayout scanLay = (LinearLayout) recordPopMenu.menu
								.findViewById(R.id.scanlay);
						ImageView scanImg = (ImageView) recordPopMenu.menu
								.findViewById(R.id.scanimg);
						TextView title = (TextView) recordPopMenu.menu
								.findViewById(R.id.scantitle);
						title.setText("扫一扫");
						scanImg.setBackgroundResource(R.drawable.scan);
						scanLay.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent openCameraIntent = new Intent(
										ProductScrapActivity.this,
										CaptureActivity.class);
								// 102 is the request code that the scan result comes back with in
								// onActivityResult.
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

		/**
		 * 选择责任工序事件
		 */
		scrapProcedureSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// A Spinner reports its initial selection once after layout. flag lets
						// that first call through without a lookup, so work starts only on a later
						// selection. Every call sets flag, even when the parent is null.
						if (arg0 != null && flag == true) {
							procedure = (ResponsibilityProcedure) arg0
									.getItemAtPosition(arg2);
							// Choosing a real procedure locks the work number field and empties
							// the duty person list before posting the lookup by procedure.
							// Choosing the placeholder item unlocks the field and clears it
							// instead.
							if (!procedure.getDutyProcedureName().equals("请选择责任工序")) {
								worknoEdt.setEnabled(false);
								// 设置不可获得焦点
								worknoEdt.setFocusable(false);
								worknoEdt.setFocusableInTouchMode(false);
								if (dutypersonList != null
										&& dutypersonList.size() > 0) {
									// removeAll with the list itself as argument empties it, the
									// same as clear().
									dutypersonList.removeAll(dutypersonList);
									if (dutypersonAdapter != null) {
										dutypersonAdapter
												.notifyDataSetChanged();
									}
								}
								// Set before posting, so it already holds this pick when the
								// posted work runs.
								procedureProductionDataId = procedure
										.getProductionDataId();
								HandlerThread thread = new HandlerThread(
										"worknoThread", 5);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								mHandler.post(responsibilityWorkNoRunnable);
							} else {
								worknoEdt.setEnabled(true);
								worknoEdt.setText("");
								worknoEdt.setFocusable(true);
								worknoEdt.setFocusableInTouchMode(true);
								if (dutypersonList != null
										&& dutypersonList.size() > 0) {
									dutypersonList.removeAll(dutypersonList);
									if (dutypersonAdapter != null) {
										dutypersonAdapter
												.notifyDataSetChanged();
									}
									// The person list view is hidden only when there were entries
									// to remove.
									listlin.setVisibility(View.GONE);
								}
							}
						}
						flag = true;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		/**
		 * 完善按钮保存数据
		 */
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both update and send read the barcode from barcodeTxt, not from the input field.
				barcode = barcodeTxt.getText().toString().trim();
						if (TextUtils.isEmpty(barcode)) {
							CustomToast.showToast(getApplicationContext(),
									"产品条码信息不能为空", 2000);
						} else {
							scrapDate = dateEdt.getText().toString().trim();
							df = (DefectFines) auditSpinner
									.getSelectedItem();
							// Id -1 is the unselected audit entry. A null selection, as on an
							// empty spinner, passes this check.
							if (df != null && df.getDefectFinesId() == -1) {
								CustomToast.showToast(getApplicationContext(),
										"审核状态不能为空", 2000);
							} else {
								scrapFines = scrapFinesEdt.getText().toString()
										.trim();
								// Fines are optional: an empty field skips the format check. An
								// invalid value is cleared and focused, and the submit stops
								// there.
								if (!TextUtils.isEmpty(scrapFines)) {
									boolean b = CommonUtil
											.isCurrency(scrapFines);
									/**
									 * 判断是否是数字
									 */
									if (!b) {
										CustomToast.showToast(
												getApplicationContext(),
												"数字格式不正确", 2000);
										scrapFinesEdt.setText("");
										// 设置可以获得焦点
										scrapFinesEdt.setFocusable(true);
										scrapFinesEdt.requestFocus();
										return;
									}
								}
								memo = memoEdt.getText().toString().trim();
								String workno = worknoEdt.getText().toString();
								// Only emptiness is checked; this text is not trimmed, so a work
								// number of spaces passes.
								if (TextUtils.isEmpty(workno)) {
									CustomToast.showToast(
											getApplicationContext(), "责任工号不能为空",
											2000);
								} else {
									procedure = (ResponsibilityProcedure) scrapProcedureSpinner
											.getSelectedItem();

									// The final else is reached only when dutypersonList is
									// non-empty and CheckedDutyPersonStatus accepts it; every
									// other case stops with the same toast. A ResponType of 1 set
									// in these branches stays in the field for the next attempt.
									if (procedure != null
											&& procedure.getDutyProcedureId() >= 0
											&& dutypersonList == null) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (dutypersonList == null
											|| (dutypersonList != null && dutypersonList
													.size() == 0)) {
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);

									} else if (dutypersonList != null
											&& dutypersonList.size() > 0
											&& !CommonUtil
													.CheckedDutyPersonStatus(dutypersonList)) {
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (procedure == null
											&& dutypersonList == null) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (dutypersonList != null
											&& dutypersonList.size() > 0
											&& !CommonUtil
													.CheckedDutyPersonStatus(dutypersonList)
											&& procedure != null
											&& procedure.getDutyProcedureId() == 0) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (dutypersonList != null
											&& dutypersonList.size() > 0
											&& !CommonUtil
													.CheckedDutyPersonStatus(dutypersonList)
											&& procedure == null) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else {
										// ResponType becomes 2 when no procedure or procedure id 0
										// is selected, and 3 for a positive id. A negative id
										// matches none of these and leaves ResponType and
										// checkedDutyPersonList as they were.
										if (procedure != null
												&& procedure
														.getDutyProcedureId() == 0
												&& dutypersonList != null
												&& dutypersonList.size() > 0
												&& CommonUtil
														.CheckedDutyPersonStatus(dutypersonList)) {
											// 责任工序id为0并且选中了责任人
											ResponType = 2;
											checkedDutyPersonList = CommonUtil
													.getCheckedDutyPersonList(dutypersonList);
										} else if (procedure == null
												&& dutypersonList != null
												&& dutypersonList.size() > 0
												&& CommonUtil
														.CheckedDutyPersonStatus(dutypersonList)) {
											// 只选择责任人
											ResponType = 2;
											checkedDutyPersonList = CommonUtil
													.getCheckedDutyPersonList(dutypersonList);
										} else if (procedure != null
												&& procedure
														.getDutyProcedureId() > 0
												&& dutypersonList != null
												&& dutypersonList.size() > 0
												&& CommonUtil
														.CheckedDutyPersonStatus(dutypersonList)) {
											// 选择责任工序
											ResponType = 3;
											checkedDutyPersonList = CommonUtil
													.getCheckedDutyPersonList(dutypersonList);
										}
										
										// A null selection and a reason whose dictionary id is 0
										// both count as no reason given.
										if (scrapReasonSpinner.getSelectedItem() == null ) {
											CustomToast.showToast(
													getApplicationContext(),
													"损坯原因不能为空", 2000);
										} else {
											if (scrapReasonSpinner
													.getSelectedItem() != null) {
												sr = (ScrapReason) scrapReasonSpinner
														.getSelectedItem();
												if (sr != null
														&& sr.getDictionaryId() == 0) {
													CustomToast.showToast(
															getApplicationContext(),
															"损坯原因不能为空", 2000);
													return;
												}
											}

											// Disabling before the post makes further taps do
											// nothing while the update runs; nothing in this
											// listener enables the button again.
											if (updateBtn.isEnabled()) {
												updateBtn.setEnabled(false);
												ProcessDialogUtils
														.showProcessDialog(ProductScrapActivity.this);
												HandlerThread thread = new HandlerThread(
														"BarCoderThread", 5);
												thread.start();
												mHandler = new Handler(
														thread.getLooper());
												UpdateRunnable updateRunnable = new UpdateRunnable(
														obj);
												mHandler.post(updateRunnable);
											}
										}
									}
								}
							}
						}
					}
		});

		/**
		 * 报损主页面发送按钮事件
		 */
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrapDate = dateEdt.getText().toString().trim();
				barcode = barcodeTxt.getText().toString().trim();
						if (TextUtils.isEmpty(barcode)) {
							CustomToast.showToast(getApplicationContext(),
									"产品条码信息不能为空", 2000);
						} else {
							df = (DefectFines) auditSpinner
									.getSelectedItem();
							if (df != null && df.getDefectFinesId() == -1) {
								CustomToast.showToast(getApplicationContext(),
										"审核状态不能为空", 2000);
							} else {
								scrapFines = scrapFinesEdt.getText().toString()
										.trim();
								if (!TextUtils.isEmpty(scrapFines)) {
									boolean b = CommonUtil
											.isCurrency(scrapFines);
									/**
									 * 判断是否是数字
									 */
									if (!b) {
										CustomToast.showToast(
												getApplicationContext(),
												"数字格式不正确", 2000);
										scrapFinesEdt.setText("");
										// 设置可以获得焦点
										scrapFinesEdt.setFocusable(true);
										scrapFinesEdt.requestFocus();
										return;
									}
								}
								memo = memoEdt.getText().toString().trim();
								String workno = worknoEdt.getText().toString();
								if (TextUtils.isEmpty(workno)) {
									CustomToast.showToast(
											getApplicationContext(), "责任工号不能为空",
											2000);
								} else {
									procedure = (ResponsibilityProcedure) scrapProcedureSpinner
											.getSelectedItem();

									// Same chain as in the update listener; only the final else
									// goes on to the reason check and the save.
									if (procedure != null
											&& procedure.getDutyProcedureId() >= 0
											&& dutypersonList == null) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (dutypersonList == null
											|| (dutypersonList != null && dutypersonList
													.size() == 0)) {
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);

									} else if (dutypersonList != null
											&& dutypersonList.size() > 0
											&& !CommonUtil
													.CheckedDutyPersonStatus(dutypersonList)) {
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (procedure == null
											&& dutypersonList == null) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (dutypersonList != null
											&& dutypersonList.size() > 0
											&& !CommonUtil
													.CheckedDutyPersonStatus(dutypersonList)
											&& procedure != null
											&& procedure.getDutyProcedureId() == 0) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else if (dutypersonList != null
											&& dutypersonList.size() > 0
											&& !CommonUtil
													.CheckedDutyPersonStatus(dutypersonList)
											&& procedure == null) {
										ResponType = 1;
										CustomToast
												.showToast(
														getApplicationContext(),
														"必须选中一个责任人", 2000);
									} else {
										// Same mapping as in the update listener: 2 for no
										// procedure or id 0, 3 for a positive id.
										if (procedure != null
												&& procedure
														.getDutyProcedureId() == 0
												&& dutypersonList != null
												&& dutypersonList.size() > 0
												&& CommonUtil
														.CheckedDutyPersonStatus(dutypersonList)) {
											// 责任工序id为0并且选中了责任人
											ResponType = 2;
											checkedDutyPersonList = CommonUtil
													.getCheckedDutyPersonList(dutypersonList);
										} else if (procedure == null
												&& dutypersonList != null
												&& dutypersonList.size() > 0
												&& CommonUtil
														.CheckedDutyPersonStatus(dutypersonList)) {
											// 只选择责任人
											ResponType = 2;
											checkedDutyPersonList = CommonUtil
													.getCheckedDutyPersonList(dutypersonList);
										} else if (procedure != null
												&& procedure
														.getDutyProcedureId() > 0
												&& dutypersonList != null
												&& dutypersonList.size() > 0
												&& CommonUtil
														.CheckedDutyPersonStatus(dutypersonList)) {
											// 选择责任工序
											ResponType = 3;
											checkedDutyPersonList = CommonUtil
													.getCheckedDutyPersonList(dutypersonList);
										}
										
										if (scrapReasonSpinner.getSelectedItem() == null ) {
											CustomToast.showToast(
													getApplicationContext(),
													"损坯原因不能为空", 2000);
										} else {
											if (scrapReasonSpinner
													.getSelectedItem() != null) {
												sr = (ScrapReason) scrapReasonSpinner
														.getSelectedItem();
												if (sr != null
														&& sr.getDictionaryId() == 0) {
													CustomToast.showToast(
															getApplicationContext(),
															"损坯原因不能为空", 2000);
													return;
												}
											}

											ProcessDialogUtils
													.showProcessDialog(ProductScrapActivity.this);
											// Disabled before the post so a second tap cannot
											// queue another save. ResponType is passed by value,
											// so later changes to the field do not reach this
											// SaveRunnable.
											if (send.isEnabled()) {
												send.setEnabled(false);
												HandlerThread thread = new HandlerThread(
														"BarCoderThread", 5);
												thread.start();
												mHandler = new Handler(
														thread.getLooper());
												SaveRunnable saveRunnable = new SaveRunnable(
														obj, ResponType);
												mHandler.post(saveRunnable);
											}
										}
									}
								}
							}
						}
					}
		});

		/**
		 * 返回按钮
		 */
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						finish();
					}
		});

		/**
		 * 返回按钮
		 */
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						finish();
					}
		});

		/**
		 * 处理通过优盘枪或者pad进行条形码扫描
		 */
		barcodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 条码自动转换为大写
				barcodeUpper = barcodeEdt.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if (barcodeUpper.charAt(i) + 0 >= 97
							&& barcodeUpper.charAt(i) + 0 <= 122) {
						// Same rule as the work number: one queued conversion per lowercase ASCII
						// letter, run after 300 ms.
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
				
				// A hardware scanner ends its code with a newline, so the newline marks a finished
				// scan; typed text without one never starts a lookup here. The regex removes every
				// newline, not only the trailing one.
				if (barcodeEdt.getText().toString().contains("\n")) {
					barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
					ProcessDialogUtils.showProcessDialog(ProductScrapActivity.this);
					// Clearing barcodeTxt makes update and send refuse with the empty-barcode
					// toast until it is filled again.
					barcodeTxt.setText("");
					productCode.setText("");
					productLine.setText("");
					groutingLineView.setText("");
					mouldCodeView.setText("");
					completeProcedureTxt.setText("");
					groutingUserCodeView.setText("");
					if (dutySpinnerAdapter != null) {
						if (scrapProcedurelist != null
								&& scrapProcedurelist.size() > 0) {
							scrapProcedurelist.clear();
						}
						dutySpinnerAdapter.notifyDataSetChanged();
					}
					if (auditadapter != null) {
						if (auditList != null && auditList.size() > 0) {
							auditList.clear();
						}
						auditadapter.notifyDataSetChanged();
					}
					dateEdt.setText("");
					scrapFinesEdt.setText("");
					scrapFinesEdt.setEnabled(false);
					scrapFinesEdt.setFocusable(false);
					// 设置不可获得焦点
					scrapFinesEdt.setFocusableInTouchMode(false);
					// Each branch returns either nothing or the text already in place, so typing
					// and deleting are both discarded and the field acts read-only until its
					// filters are replaced. setFilters also drops any filters set on it before.
					scrapFinesEdt.setFilters(new InputFilter[] { new InputFilter() {

						public CharSequence filter(CharSequence source, int ss,
								int se, Spanned dd, int ds, int de) {
							// 判断若字符长度为0
							if (source.length() < 1) // 删除字符
								return dd.subSequence(ds, de);
							// 其他情况返回空，不做任何操作
							return "";
						}
					} });
					worknoEdt.setText("");
					worknoEdt.setEnabled(false);
					// 设置不可获得焦点
					worknoEdt.setFocusable(false);
					worknoEdt.setFocusableInTouchMode(false);
					if (dutypersonAdapter != null) {
						if (dutypersonList != null && dutypersonList.size() > 0) {
							dutypersonList.clear();
						}
						if (checkedDutyPersonList != null
								&& checkedDutyPersonList.size() > 0) {
							checkedDutyPersonList.clear();
						}
						dutypersonAdapter.notifyDataSetChanged();
					}
					if (scrapReasonAdapter != null) {
						if (scrapReasonList != null && scrapReasonList.size() > 0) {
							scrapReasonList.clear();
						}
						scrapReasonAdapter.notifyDataSetChanged();
					}
					memoEdt.setText("");
					memoEdt.setEnabled(false);
					// 设置不可获得焦点
					memoEdt.setFocusable(false);
					memoEdt.setFocusableInTouchMode(false);
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);
					// Same read-only filter as the fines field. Together with disabling the field,
					// it keeps the rest of a scanner burst or a second newline from changing the
					// text and starting another lookup while this one runs.
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

						public CharSequence filter(CharSequence source, int ss,
								int se, Spanned dd, int ds, int de) {
							// 判断若字符长度为0
							if (source.length() < 1) // 删除字符
								return dd.subSequence(ds, de);
							// 其他情况返回空，不做任何操作
							return "";
						}
					} });
					HandlerThread thread = new HandlerThread("BarCoderThread",
							5);				
					thread.start();
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable barcoderunnable = new BarcodeRunnable(obj);
					mHandler.post(barcoderunnable);
				}
			}
		});

		/**
		 * 处理通过输入法进行数据输入
		 */
		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The input method path resets the same fields and starts the same lookup as the
				// scanner newline path, using the trimmed field text.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					barcode = barcodeEdt.getText().toString().trim();
					if (TextUtils.isEmpty(barcode)) {
						CustomToast.showToast(getApplicationContext(),
								"产品条码不能为空", 2000);
						return false;
					} else {
						ProcessDialogUtils.showProcessDialog(ProductScrapActivity.this);
						completeProcedureTxt.setText("");
						barcodeTxt.setText("");
						productCode.setText("");
						productLine.setText("");
						groutingLineView.setText("");
						mouldCodeView.setText("");
						groutingUserCodeView.setText("");
						if (dutySpinnerAdapter != null) {
							if (scrapProcedurelist != null
									&& scrapProcedurelist.size() > 0) {
								scrapProcedurelist.clear();
							}
							dutySpinnerAdapter.notifyDataSetChanged();
						}
						if (auditadapter != null) {
							if (auditList != null && auditList.size() > 0) {
								auditList.clear();
							}
							auditadapter.notifyDataSetChanged();
						}
						dateEdt.setText("");
						scrapFinesEdt.setText("");
						scrapFinesEdt.setEnabled(false);
						scrapFinesEdt.setFocusable(false);
						// 设置不可获得焦点
						scrapFinesEdt.setFocusableInTouchMode(false);
						scrapFinesEdt.setFilters(new InputFilter[] { new InputFilter() {

							public CharSequence filter(CharSequence source,
									int ss, int se, Spanned dd, int ds, int de) {
								// 判断若字符长度为0
								if (source.length() < 1) // 删除字符
									return dd.subSequence(ds, de);
								// 其他情况返回空，不做任何操作
								return "";
							}
						} });
						worknoEdt.setText("");
						worknoEdt.setEnabled(false);
						// 设置不可获得焦点
						worknoEdt.setFocusable(false);
						worknoEdt.setFocusableInTouchMode(false);
						if (dutypersonAdapter != null) {
							if (dutypersonList != null
									&& dutypersonList.size() > 0) {
								dutypersonList.clear();
							}
							if (checkedDutyPersonList != null
									&& checkedDutyPersonList.size() > 0) {
								checkedDutyPersonList.clear();
							}
							dutypersonAdapter.notifyDataSetChanged();
						}
						if (scrapReasonAdapter != null) {
							if (scrapReasonList != null && scrapReasonList.size() > 0) {
								scrapReasonList.clear();
							}
							scrapReasonAdapter.notifyDataSetChanged();
						}
						memoEdt.setText("");
						memoEdt.setEnabled(false);
						// 设置不可获得焦点
						memoEdt.setFocusable(false);
						memoEdt.setFocusableInTouchMode(false);
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

							public CharSequence filter(CharSequence source,
									int ss, int se, Spanned dd, int ds, int de) {
								// 判断若字符长度为0
								if (source.length() < 1) // 删除字符
									return dd.subSequence(ds, de);
								// 其他情况返回空，不做任何操作
								return "";
							}
						} });

						HandlerThread thread = new HandlerThread(
								"BarCoderThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcoderunnable = new BarcodeRunnable(
								obj);
						mHandler.post(barcoderunnable);
					}
				}
				return true;
			}
		});
	}

	/**
	 * Its setText fires onTextChanged again, but the text then holds no 'a' to 'z', so nothing
	 * more is queued. The cursor is moved to the end because setText resets it.
	 */
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			worknoEdt.setText(userUpper.toUpperCase());
			worknoEdt.setSelection(userUpper.length());
		}
	};
	/**
	 * Its setText runs this watcher again, including the newline check in afterTextChanged, so a
	 * converted scan that still holds its newline starts the lookup from there.
	 */
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};
}
