/*
 * Records production pieces by barcode against one procedure. An operator work number is checked
 * by the server first, then each barcode is checked and added to a pending list that is saved as a
 * batch. In collectType 2, each barcode is instead submitted on its own as soon as it is entered.
 * Every server call runs in a UserRunnable, BarcodeRunnable or SaveRunnable on a newly started
 * HandlerThread, and the shared lock obj serialises them. Each runnable reports to one of the
 * main-thread handlers h, handler, handler1, saveValidHandler or exceptionHandler. Those handlers
 * close the progress dialog, quit the worker looper held in mHandler and unlock the input fields,
 * which stay locked by a rejecting InputFilter while a request is in flight.
 */
package com.braritra.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.braritra.adapter.ListMessageAdapter;
import com.braritra.model.Billet;
import com.braritra.model.ProductionDataEntity;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;
import com.braritra.widget.CommonPopMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two intent extras drive the behaviour. With deliveryType 0 the operator's own work number must
 * be validated before any barcode is taken. With deliveryType 1 the work number field is locked
 * and each record's user comes from the barcode's forming data. collectType 1 gathers barcodes
 * into data for a later save, while collectType 2 hides the save button and sends each barcode
 * straight to AddWorkPiece.
 */
public class MakeBilletActivity extends BaseActivity {
	private TextView title;
	private ImageButton backbtn;
	private TextView backtext;
	public Button save;
	private MediaPlayer mp;
	private ListView mListView = null;
	private ListMessageAdapter adapter = null;
	/**
	 * Holds the latest barcode text, read by BarcodeUpperCase when its delayed post finally runs
	 * rather than when it was posted.
	 */
	private String barcodeUpper;
	private List<Billet> data = null;
	private Dialog alertDialog;
	private String userUpper;
	private EditText barcodeEdt = null;
	private EditText worknotxt = null;
	private List<Billet> billetlist = null;
	/**
	 * Only a successful CheckProcedureUser reply in h sets this flag. For deliveryType 0, every
	 * barcode and save path refuses to continue while it is false. A successful batch save in
	 * collectType 1 clears it again, so the next batch needs a fresh check.
	 */
	private boolean worknovalid = false;
	private boolean barcodevalid = false;
	private ImageView productRecord;
	/**
	 * All three runnables lock this one monitor. Each request gets its own HandlerThread, yet only
	 * one network exchange and its writes to client, billet and the user fields run at a time.
	 */
	private Object obj = new Object();
	private String billetflag;// 是否公共体
	private String usercode;// 工号编码
	private String username;// 工号名称
	private String goodscode;// 生产件

	private String groutingId;// 成型人ID
	private String groutingcode;// 成型人code
	private String groutingName;// 成型人姓名
	private WebClient client;
	private int userId;// id
	/**
	 * Filled from the work number check. A value of 0 means a barcode is accepted only when its
	 * forming user code matches the typed work number. For deliveryType 0 the value is also sent
	 * as IsPublicBody on save.
	 */
	private int publicBilletFlag;// 是否公共体
	private SharedPreferences preferences;

	private String password;
	private String sessionkey;
	private int procedureId;
	private String procedureName;
	private int collectType;
	private int deliveryType;
	/**
	 * Both handlers are bound to the main looper at construction and are used only for the delayed
	 * upper-casing posts.
	 */
	private Handler upperH = new Handler();
	private Handler barcodeUpperH = new Handler();
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String accountCode;
	private String billet_userCode;
	/**
	 * Runs 300 ms after a lowercase letter appears. Setting the upper-cased text fires the watcher
	 * again, but with no code points between 97 and 122 left it posts nothing more. The cursor is
	 * moved to the end because setText resets it.
	 */
	Runnable BarcodeUpperCase = new Runnable() {

		@Override
		public void run() {
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};
	/**
	 * Same delayed upper-casing for the work number field, reading userUpper at run time.
	 */
	Runnable UpperCase = new Runnable() {

		@Override
		public void run() {
			worknotxt.setText(userUpper.toUpperCase());
			worknotxt.setSelection(userUpper.length());

		}
	};
	private ProductionDataEntity pde;
	/**
	 * Acts as both a template and the current record. h seeds it with the validated user, then
	 * BarcodeRunnable or handler case 4 fills in the barcode details before it goes into data.
	 */
	private Billet billet;
	private RelativeLayout parent;
	private PopupWindow mPopupWindow;
	/**
	 * Holds the worker of the most recent request. Each new request overwrites both fields, and
	 * the result handlers quit mHandler's looper so its thread ends once the single posted
	 * runnable has reported.
	 */
	private HandlerThread thread;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_billet);
		initView();
		// The credentials and server address all come from the "user" preferences. A missing key
		// becomes an empty string, and the requests are still built from it.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou",
				"");
		accountCode = preferences.getString("AccountCode", "");
		billet_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// getExtras is used without a null check, so the launching intent must carry procedureId,
		// collectType, deliveryType and procedureName.
		Bundle b = this.getIntent().getExtras();
		procedureId = b.getInt("procedureId");
		collectType = b.getInt("collectType");
		deliveryType = b.getInt("deliveryType");
		procedureName = b.getString("procedureName");
		title.setText(procedureName);
		// 设置条码输入框最大长度
		CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
		// With deliveryType 1 the work number is never typed, so the field is disabled and locked.
		// The filter returns the replaced text on deletions and an empty string on insertions, so
		// no edit can change the field's content.
		if (deliveryType == 1) {
			worknotxt.setFocusable(false);
			worknotxt.setEnabled(false);
			worknotxt.setFilters(new InputFilter[] { new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return source.length() < 1 ? dest.subSequence(dstart, dend)
							: "";
				}
			} });
			barcodeEdt.setFocusable(true);
			barcodeEdt.requestFocus();
			barcodeEdt.findFocus();
		} else if (deliveryType == 0) {
			if (collectType == 1) {
				worknotxt.setSelectAllOnFocus(true);
				worknotxt.setFocusable(true);
				worknotxt.requestFocus();
				worknotxt.findFocus();
			} else {
				barcodeEdt.setFocusable(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
			}
		}
		// collectType 2 submits each barcode at once, so there is no batch to save.
		if (collectType == 2) {
			save.setVisibility(View.GONE);
		}
		// Listeners are attached only after the mode extras are read. AllListeners branches on
		// deliveryType and collectType, and for collectType 2 it starts the work number check
		// immediately.
		AllListeners();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
		// Both input fields live in a header view added to the list, so they scroll with the
		// collected records. They must be looked up through head, not through the activity.
		View head = View.inflate(this, R.layout.make_billet_head_view, null);
		worknotxt = (EditText) head.findViewById(R.id.worknotxt);
		save = (Button) findViewById(R.id.saveBtn);
		barcodeEdt = (EditText) head.findViewById(R.id.barcodetxt);
		// setRawInputType only switches the soft keyboard to its number layout and leaves the key
		// listener as is, so other characters can still be entered.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);// 条码输入框使用数字输入
		mListView = (ListView) findViewById(R.id.message_listview);
		// addHeaderView is called before setAdapter, which older platform versions require.
		mListView.addHeaderView(head);
		if (data == null) {
			data = new ArrayList<Billet>();
		}
		adapter = new ListMessageAdapter(this, data);
		mListView.setAdapter(adapter);
		productRecord = (ImageView) findViewById(R.id.search);
		productRecord.setVisibility(View.VISIBLE);
		parent = (RelativeLayout) findViewById(R.id.parentRel);
	}

	private void AllListeners() {
		backtext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A new CommonPopMenu is built on every tap of the search icon. It offers scanning and
		// statistics entries shown from the bottom of the parent layout.
		productRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu gets the parent's height minus the icon's height. For example, a
				// 1200-pixel parent and a 96-pixel icon give a 1104-pixel menu.
				int height = parent.getHeight() - v.getHeight();
				CommonPopMenu recordPopMenu = new CommonPopMenu(
						MakeBilletActivity.this, height);
				mPopupWindow = recordPopMenu.getMenu();
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0,
								0);

						LinearLayout barcodeLay = (LinearLayout) recordPopMenu.menu
								.findViewById(R.id.barcodechangelay);
						ImageView scanImg = (ImageView) recordPopMenu.menu
								.findViewById(R.id.scanimg);
						TextView scantitle = (TextView) recordPopMenu.menu
								.findViewById(R.id.scantitle);
						scantitle.setText("扫一扫");
						scanImg.setBackgroundResource(R.drawable.scan);
						// 交坯统计
						LinearLayout statisticsLay = (LinearLayout) recordPopMenu.menu
								.findViewById(R.id.statisticslay);
						statisticsLay.setVisibility(View.VISIBLE);
						ImageView statisticsimg = (ImageView) recordPopMenu.menu
								.findViewById(R.id.statisticsimg);
						TextView statisticstitle = (TextView) recordPopMenu.menu
								.findViewById(R.id.statisticstitle);
						statisticsimg.setBackgroundResource(R.drawable.tongji9);
						statisticstitle.setText("交坯统计");

						// Opens CollectionActivity with procedureId, collectType and
						// procedureName. deliveryType is not passed on.
						statisticsLay.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(MakeBilletActivity.this,
										CollectionActivity.class);

								Bundle bundle = new Bundle();
								bundle.putInt("procedureId", procedureId);
								bundle.putInt("collectType", collectType);
								bundle.putString("procedureName", procedureName);
								intent.putExtras(bundle);
								startActivity(intent);
								if (mPopupWindow.isShowing()) {
									mPopupWindow.dismiss();
								}
							}
						});
						// The camera scan uses request code 102, and onActivityResult puts its
						// text into whichever field has focus.
						barcodeLay.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 打开扫描界面扫描条形码或二维码
								Intent openCameraIntent = new Intent(
										MakeBilletActivity.this,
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
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Batch saving applies only to collectType 1. In collectType 2 the button is hidden, and a
		// click would do nothing.
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (collectType == 1) {
					if (deliveryType == 0) {
						String workno = worknotxt.getText().toString();
						if (TextUtils.isEmpty(workno)) {
							CustomToast.showToast(getApplicationContext(),
									"生产工号不能为空", 2000);
							worknotxt.setEnabled(true);
							worknotxt.setFocusable(true);
							worknotxt.requestFocus();
							worknotxt.findFocus();
							// A filter that returns null accepts every edit, so installing it
							// undoes an earlier lock on the field.
							worknotxt
									.setFilters(new InputFilter[] { new InputFilter() {

										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							return;
						}
						if (!worknovalid) {
							CustomToast.showToast(
									getApplicationContext(),
									"请在生产工号输入框内按回车键验证生产工号",
									2000);
							worknotxt.setEnabled(true);
							worknotxt.setFocusable(true);
							worknotxt.setFocusableInTouchMode(true);
							worknotxt.requestFocus();
							worknotxt.findFocus();
							worknotxt
									.setFilters(new InputFilter[] { new InputFilter() {

										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							return;
						}
					}
					// The progress dialog is shown before the list check and closed again on the
					// empty branch. The button stays disabled until handler1 or saveValidHandler
					// re-enables it, so a second tap or volume press cannot start a parallel save.
					ProcessDialogUtils.showProcessDialog(MakeBilletActivity.this);
					if (data != null && data.size() > 0) {
						if (save.isEnabled()) {
							save.setEnabled(false);
							// The save runs on its own HandlerThread. The field keeps that thread
							// and mHandler keeps its handler, so the result handler can quit that
							// looper.
							thread = new HandlerThread("saveThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler=new Handler(thread.getLooper());
							SaveRunnable saveRunnable=new SaveRunnable(obj);
							mHandler.post(saveRunnable);
						}
					} else {
						ProcessDialogUtils.closeProgressDilog();
						CustomToast.showToast(getApplicationContext(),
								"没有可提交的交坯信息", 2000);
					}
				}
			}
		});
		// 条码输入监听事件
		barcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String workno = worknotxt.getText().toString();
					if (deliveryType == 0) {
						if (TextUtils.isEmpty(workno)) {
							CustomToast.showToast(getApplicationContext(),
									"生产工号不能为空", 2000);
							worknotxt.setEnabled(true);
							worknotxt.setFocusable(true);
							worknotxt.setFocusableInTouchMode(true);
							worknotxt.requestFocus();
							worknotxt.findFocus();
							worknotxt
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
						if (!worknovalid) {
							worknotxt.setEnabled(true);
							worknotxt.setFocusable(true);
							worknotxt.setFocusableInTouchMode(true);
							worknotxt.requestFocus();// 请求获取焦点
							worknotxt.findFocus();
							worknotxt
									.setFilters(new InputFilter[] { new InputFilter() {

										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							CustomToast.showToast(
									getApplicationContext(),
									"请在生产工号输入框内按回车键验证生产工号",
									2000);
							return true;
						}
						// A work number ending in a line break is trimmed before being sent with
						// the barcode. For example, "A01\n" becomes "A01".
						if (workno.contains("\n")) {
							workno = workno.trim().replaceAll("\\n", "");
						}
					}
						String code = barcodeEdt.getText().toString().trim();
						// The barcode field is locked for the whole request. Every outcome path
						// (handler case 5, the exceptionHandler cases or the duplicate branch)
						// reopens it with an accepting filter.
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt
								.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });
						ProcessDialogUtils.showProcessDialog(MakeBilletActivity.this);
						// An empty barcode is rejected locally. The field is cleared, reopened and
						// limited to 50 characters again, because setFilters replaced the whole
						// filter array.
						if (TextUtils.isEmpty(code)) {
							ProcessDialogUtils.closeProgressDilog();
							barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();// 请求获取焦点
						barcodeEdt.findFocus();
						barcodeEdt
								.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return null;
									}
								} });
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						CustomToast.showToast(getApplicationContext(),
								"条码不能为空", 2000);
					} else {
						if (data == null) {
							data = new ArrayList<Billet>();
						}
						// In collectType 2 only the latest barcode is shown, so the list is
						// emptied before each scan. With the list empty, the duplicate check below
						// does not run in this mode.
						if (collectType == 2) {
							if (data != null && data.size() > 0) {
								data.removeAll(data);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						// 扫描条码之前，先比较列表中是否已经存在要扫描的条码,避免重复提交
						if (data != null && data.size() > 0) {
							boolean b = Removeduplicate
									.removeBarCode(code, data);
							if (b) {
								ProcessDialogUtils.closeProgressDilog();
								barcodeEdt.setEnabled(true);
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();// 请求获取焦点
								barcodeEdt.findFocus();
								barcodeEdt
										.setFilters(new InputFilter[] { new InputFilter() {

											@Override
											public CharSequence filter(
													CharSequence source,
													int start, int end,
													Spanned dest, int dstart,
													int dend) {
												return null;
											}
										} });
								CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
								CommonUtil
								.setDefault(
										2,
										getApplicationContext());
								if (collectType == 2) {
									CommonUtil.showRepeatDialog(
											"条码" + code + "重复", MakeBilletActivity.this);
									return true;
								}
								if (collectType == 1) {
									CustomToast.showToast(
											getApplicationContext(), "条码" + code
													+ "重复", 2000);
								}
								return true;
							}
						}
						//将要执行的任务封装到子线程中
						thread = new HandlerThread(
								"BarCodeThread", Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable runnable = new BarcodeRunnable(code, workno,
								obj);
						mHandler.post(runnable);
					}
				}
				return true;
			}
		});
		if (deliveryType == 0) {
			if (collectType == 1) {
				// Leaving the work number field submits it for validation, but only when the text
				// has no line break. Text with a line break is already handled by
				// afterTextChanged, so the same number is not checked twice.
				worknotxt.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText e = (EditText) v;
						String workno = e.getText().toString();
						 if (!workno.contains("\n")) {
						if (!hasFocus) {
							workno = workno.trim();
							if (!TextUtils.isEmpty(workno)) {
								// Both fields are locked until h or exceptionHandler reports. This
								// keeps a barcode from being entered against a number still being
								// checked.
								worknotxt.setFocusable(false);
								worknotxt.setEnabled(false);
								worknotxt.setFilters(new InputFilter[] { new InputFilter() {
									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });
								barcodeEdt.setEnabled(false);
								barcodeEdt.setFocusable(false);
								barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return source.length() < 1 ? dest
												.subSequence(dstart, dend) : "";
									}
								} });
								ProcessDialogUtils.showProcessDialog(MakeBilletActivity.this);
								thread = new HandlerThread(
										"userThread", Thread.NORM_PRIORITY);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								UserRunnable r=new UserRunnable(workno,obj);
								mHandler.post(r);
							}
						}
					}
					}
				});
				worknotxt.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// 把输入的字母都转换为大写
						userUpper = worknotxt.getText().toString();

						// Every lowercase ASCII letter posts UpperCase again. For example, "ab1"
						// queues two runs 300 ms out; the first turns the text into "AB1", and the
						// second writes the same text again.
						for (int i = 0; i < userUpper.length(); i++) {
							if (userUpper.charAt(i) + 0 >= 97
									&& userUpper.charAt(i) + 0 <= 122) {

								upperH.postDelayed(UpperCase, 300);
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
						// 获取工号
						if (worknotxt.getText().toString().contains("\n")) {// 判断是否包含换行符
							String workno = worknotxt.getText().toString()
									.trim().replaceAll("\\n", "");

							worknotxt.setFocusable(false);
							worknotxt.setEnabled(false);
							worknotxt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
											return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
										}
									} });
							barcodeEdt.setEnabled(false);
							barcodeEdt.setFocusable(false);
							barcodeEdt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
											return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
										}
									} });
							ProcessDialogUtils.showProcessDialog(MakeBilletActivity.this);
							thread = new HandlerThread(
									"userThread", Thread.NORM_PRIORITY);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							UserRunnable r=new UserRunnable(workno,obj);
							mHandler.post(r);
						}
					}
				});
			} else if (collectType == 2) {
				// In collectType 2 the work number is the logged-in UserCode from preferences. It
				// is locked and validated at once, without a progress dialog.
				worknotxt.setText(billet_userCode);
				worknotxt.setFocusable(false);
				worknotxt.setEnabled(false);
				// 获取工号
				String workno = worknotxt.getText().toString();
				worknotxt.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return source.length() < 1 ? dest.subSequence(dstart,
								dend) : "";
					}
				} });
				thread = new HandlerThread(
						"userThread", Thread.NORM_PRIORITY);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				UserRunnable ur = new UserRunnable(workno, obj);
				mHandler.post(ur);
			}
		}

		// The barcode watcher applies the same delayed upper-casing as the work number field, and
		// it also submits the barcode when a line break arrives.
		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				barcodeUpper = barcodeEdt.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if (barcodeUpper.charAt(i) + 0 >= 97
							&& barcodeUpper.charAt(i) + 0 <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// A barcode containing a line break is taken as complete. This path mirrors the Go
				// action, with plain returns in place of return true.
				if (barcodeEdt.getText().toString().contains("\n")) {// 判断是否包含换行符
					String code = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
					String workno = worknotxt.getText().toString();
					// Only deliveryType 0 needs a validated operator. With deliveryType 1 the user
					// comes from the barcode's own forming record.
					if (deliveryType == 0) {
						if (TextUtils.isEmpty(workno)) {
							CustomToast.showToast(getApplicationContext(),
									"生产工号不能为空", 2000);
							worknotxt.setEnabled(true);
							worknotxt.setFocusable(true);
							worknotxt.setFocusableInTouchMode(true);
							worknotxt.requestFocus();// 请求获取焦点
							worknotxt.findFocus();
							worknotxt
									.setFilters(new InputFilter[] { new InputFilter() {

										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							// The barcode text is cleared so the rejected entry, which still holds
							// its line break, cannot trigger this path again on the next edit.
							barcodeEdt.setText("");
							return;
						}
						if (!worknovalid) {
							worknotxt.setEnabled(true);
							worknotxt.setFocusable(true);
							worknotxt.setFocusableInTouchMode(true);
							worknotxt.requestFocus();// 请求获取焦点
							worknotxt.findFocus();
							worknotxt
									.setFilters(new InputFilter[] { new InputFilter() {

										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							barcodeEdt.setText("");
							CustomToast.showToast(getApplicationContext(),
									"请先验证生产工号", 2000);
							return;
						}
						if (workno.contains("\n")) {
							workno = workno.trim().replaceAll("\\n", "");
						}
						}
						// The field is locked before the request starts, so it cannot change while
						// the barcode is in flight.
						barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);
					barcodeEdt
							.setFilters(new InputFilter[] { new InputFilter() {

								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									return source.length() < 1 ? dest
											.subSequence(dstart, dend) : "";
								}
							} });
					ProcessDialogUtils.showProcessDialog(MakeBilletActivity.this);
					if (data == null) {
						data = new ArrayList<Billet>();
					}
					if (collectType == 2) {
						if (data != null && data.size() > 0) {
							data.removeAll(data);
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					// 扫描条码之前，先比较列表中是否已经存在要扫描的条码
					if (data != null && data.size() > 0) {
						boolean b = Removeduplicate.removeBarCode(code, data);
						if (b) {
							// 取消进度条
							ProcessDialogUtils.closeProgressDilog();
							// 清空条码输入框
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();// 请求获取焦点
							barcodeEdt.findFocus();
							barcodeEdt
									.setFilters(new InputFilter[] { new InputFilter() {

										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
							CommonUtil.setDefault(
									2,
									getApplicationContext());
							if (collectType == 2) {
								CommonUtil.showRepeatDialog("条码" + code + "重复",
										MakeBilletActivity.this);
								return;
							}
							if (collectType == 1) {
								CustomToast.showToast(getApplicationContext(),
										"条码" + code + "重复", 2000);
								return;
							}
						}
					}
					// Each barcode gets its own worker thread. The shared lock obj makes a second
					// scan wait for the first request to finish.
					thread = new HandlerThread(
							"BarCodeThread", Thread.NORM_PRIORITY);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable r=new BarcodeRunnable(code,workno,obj);
					mHandler.post(r);
				}
			}

		});
	}

	@Override
	public void onBackPressed() {
		if (data != null && data.size() > 0) {
			data.removeAll(data);
		}
		super.onBackPressed();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 音量键提交交坯信息
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (event.getRepeatCount() == 0 && collectType == 1) {
				if (deliveryType == 0) {
					String workno = worknotxt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(),
								"生产工号不能为空", 2000);
						worknotxt.setEnabled(true);
						worknotxt.setFocusable(true);
						worknotxt.setFocusableInTouchMode(true);
						worknotxt.requestFocus();// 请求获取焦点
						worknotxt.findFocus();
						worknotxt
								.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return null;
									}
								} });
						return true;
					}
					if (!worknovalid) {
						CustomToast.showToast(
								getApplicationContext(),
								"请在生产工号输入框内按回车键验证生产工号",
								2000);
						worknotxt.setEnabled(true);
						worknotxt.setFocusable(true);
						worknotxt.setFocusableInTouchMode(true);
						worknotxt.requestFocus();// 请求获取焦点
						worknotxt.findFocus();
						worknotxt
								.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return null;
									}
								} });
						return true;
					}
				}
				ProcessDialogUtils.showProcessDialog(this);
				if (data != null && data.size() > 0) {
					if (save.isEnabled()) {
						save.setEnabled(false);
						// The worker thread is kept in a local here, so the thread field still
						// points at the previous worker. Only mHandler is updated, and it is what
						// the result handlers use to quit the looper.
						final HandlerThread thread = new HandlerThread("saveThread", Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						SaveRunnable saveRunnable=new SaveRunnable(obj);
						mHandler.post(saveRunnable);
					}
				} else {
					ProcessDialogUtils.closeProgressDilog();
					CustomToast.showToast(getApplicationContext(), "交坯信息不能为空",
							2000);
				}
			}
			// Both volume keys return true in every mode, so they never change the volume on this
			// screen.
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.getRepeatCount() == 0 && collectType == 1) {
				if (deliveryType == 0) {
					String workno = worknotxt.getText().toString();
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(),
								"生产工号不能为空", 2000);
						worknotxt.setEnabled(true);
						worknotxt.setFocusable(true);
						worknotxt.setFocusableInTouchMode(true);
						worknotxt.requestFocus();// 请求获取焦点
						worknotxt.findFocus();
						worknotxt
								.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return null;
									}
								} });
						return true;
					}
					if (!worknovalid) {
						CustomToast.showToast(
								getApplicationContext(),
								"请在生产工号输入框内按回车键验证生产工号",
								2000);
						worknotxt.setEnabled(true);
						worknotxt.setFocusable(true);
						worknotxt.setFocusableInTouchMode(true);
						worknotxt.requestFocus();// 请求获取焦点
						worknotxt.findFocus();
						worknotxt
								.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return null;
									}
								} });
						return true;
					}
				}
				ProcessDialogUtils.showProcessDialog(this);
				if (data != null && data.size() > 0) {
					if (save.isEnabled()) {
						save.setEnabled(false);
						final HandlerThread thread = new HandlerThread("MyHandlerThread", Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						SaveRunnable saveRunnable=new SaveRunnable(obj);
						mHandler.post(saveRunnable);
					}
				} else {
					ProcessDialogUtils.closeProgressDilog();
					CustomToast.showToast(getApplicationContext(), "交坯信息不能为空",
							2000);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View v = getCurrentFocus();
			CommonUtil.hideKeyboard(ev, v, MakeBilletActivity.this);
		// ACTION_DOWN falls through to this break, so every action ends in the same dispatch.
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Receives only the network-failure report of SaveRunnable. It quits the worker, shows the
	 * message and re-enables the save button so the batch can be sent again.
	 */
	Handler saveValidHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if(MakeBilletActivity.this.mHandler!=null){
					MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
					MakeBilletActivity.this.mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				save.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	/** 生产工号验证的异步回调通知 */
	Handler h = new Handler() {
		// Handles the CheckProcedureUser reply on the main thread. The body is a JSON object whose
		// d member holds Status, Message and a Result string that must be parsed again as JSON.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String json = msg.getData().getString("worknoResult");
				JSONObject jo;
				try {
					jo = new JSONObject(json).getJSONObject("d");
					int status = (Integer) jo.optInt("Status");
					String message = jo.optString("Message");
					// 取消进度条
					ProcessDialogUtils.closeProgressDilog();
					if ((Integer) status == 0) {
						// 获取JSON字符串中得各种属性值
						String result = jo.optString("Result");
						JSONObject jresult = new JSONObject(result);
						String m = jresult.optString("ErrMsg");
						// Success inside Result is marked by ErrMsg reading the literal text
						// "null". Any other text, including an empty one, counts as a refusal and
						// is passed to showWorkNoAlertDialog.
						if (m.equals("null")) {
							userId = (Integer) jresult.optInt("UserID");
							usercode = jresult.optString("UserCode");
							username = jresult.optString("UserName");
							publicBilletFlag = (Integer) jresult
									.optInt("Ispublicbody");
							// The validated user is stored in a fresh billet. Later barcode checks
							// reuse it as the owner of each record when worknovalid is set.
							billet = new Billet();
							billet.setUserId(userId);
							billet.setUserCode(usercode);
							billet.setUserName(username);
							// Setting the flag and unlocking the barcode field opens the barcode
							// paths. They all test worknovalid before sending anything.
							worknovalid = true;
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();// 请求获取焦点
							barcodeEdt.findFocus();
							barcodeEdt
									.setFilters(new InputFilter[] { new InputFilter() {

										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
							// 关闭子线程
							if(MakeBilletActivity.this.mHandler!=null){
								MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
								MakeBilletActivity.this.mHandler.getLooper().quit();
							}
						} else {
							worknovalid = false;
							// Only collectType 1 clears and reopens the work number field. In
							// collectType 2 the number came from preferences and is not typed.
							if (collectType == 1) {
								worknotxt.setEnabled(true);
								worknotxt.setText("");
								worknotxt.setFocusable(true);
								worknotxt.setFocusableInTouchMode(true);
								worknotxt.requestFocus();// 请求获取焦点
								worknotxt.findFocus();
								// An empty filter array removes both the lock and any length limit
								// from the work number field.
								worknotxt.setFilters(new InputFilter[0]);
							}
							CommonUtil.showWorkNoAlertDialog(
									status,
									m,
									MakeBilletActivity.this,
									worknotxt,
									barcodeEdt,
									null, null,
									collectType);
							// 关闭子线程
							if(MakeBilletActivity.this.mHandler!=null){
								MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
								MakeBilletActivity.this.mHandler.getLooper().quit();
							}
							CommonUtil.setDefault(
									2,
									getApplicationContext());
						}
					} else {
						// 关闭子线程
						if(MakeBilletActivity.this.mHandler!=null){
							MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
							MakeBilletActivity.this.mHandler.getLooper().quit();
						}
						CommonUtil.setDefault(2,
								getApplicationContext());
						CommonUtil.showWorkNoAlertDialog(status, message,
								MakeBilletActivity.this, worknotxt, barcodeEdt, null, null,
								collectType);
					}
				} catch (JSONException e) {
					// 关闭子线程
					if(MakeBilletActivity.this.mHandler!=null){
						MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
						MakeBilletActivity.this.mHandler.getLooper().quit();
					}
					e.printStackTrace();
					Message em = new Message();
					em.what = 1;
					Bundle eb = new Bundle();
					eb.putString("message", "数据解析异常");
					em.setData(eb);
					exceptionHandler.sendMessage(em);
				}
				break;
			default:
				break;
			}
		};

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 101 is MissingScanActivity. Result code 103 reopens the barcode field so
		// scanning can continue after that screen.
		if (requestCode == 101) {
			if (resultCode == 103) {
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
							int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
			}
		}
		// Request 102 is the camera scan, and its text arrives in the "result" extra.
		if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = intent.getExtras();
				String scanResult = bundle.getString("result");
				View rootview = getWindow().getDecorView();
				View focusView = rootview.findFocus();
				// A scan lands only if an EditText has focus. The focused field's id decides
				// whether the text is treated as a barcode or a work number; otherwise the result
				// is dropped.
				if (!(focusView instanceof EditText)) {
					return;
				}
				EditText v = (EditText) focusView;
				int id = v.getId();
				v.setText(scanResult);
				v.setSelection(scanResult.length());
				switch (id) {
				case R.id.barcodetxt:
					String code = v.getText().toString().trim();
					// The work number is read as typed. Only a line break is stripped, and only
					// when one is present.
					String worknocode = worknotxt.getText().toString();
					if (deliveryType == 0) {
						if (TextUtils.isEmpty(worknocode)) {
							CustomToast.showToast(
									getApplicationContext(),
									"生产工号不能为空", 2000);
							worknotxt.setEnabled(true);
							worknotxt.setFocusable(true);
							worknotxt.setFocusableInTouchMode(true);
							worknotxt.requestFocus();// 请求获取焦点
							worknotxt.findFocus();
							worknotxt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							return;
						}
						if (!worknovalid) {
							CustomToast.showToast(getApplicationContext(),
									"请先验证生产工号", 2000);
							worknotxt.setEnabled(true);
							worknotxt.setFocusable(true);
							worknotxt.setFocusableInTouchMode(true);
							worknotxt.requestFocus();// 请求获取焦点
							worknotxt.findFocus();
							worknotxt
									.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							return;
						}
						if (worknocode.contains("\n")) {
							worknocode = worknocode.trim().replaceAll("\\n", "");
						}
					}
					// From here the scanned barcode follows the same steps as a typed one: lock
					// the field, handle the collectType 2 list, check for duplicates, then start
					// BarcodeRunnable.
					ProcessDialogUtils.showProcessDialog(this);
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);
					barcodeEdt
							.setFilters(new InputFilter[] { new InputFilter() {

								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									return source.length() < 1 ? dest
											.subSequence(dstart, dend) : "";
								}
							} });
					if (data == null) {
						data = new ArrayList<Billet>();
					}
					if (collectType == 2) {
						if (data != null && data.size() > 0) {
							data.removeAll(data);
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					// 扫描条码之前，先比较列表中是否已经存在要扫描的条码,避免重复提交
					if (data != null && data.size() > 0) {
						boolean b = Removeduplicate
								.removeBarCode(code, data);
						if (b) {
							ProcessDialogUtils.closeProgressDilog();
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();// 请求获取焦点
							barcodeEdt.findFocus();
							barcodeEdt
									.setFilters(new InputFilter[] { new InputFilter() {

										@Override
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
											return null;
										}
									} });
							CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
							CommonUtil.setDefault(
									2,
									getApplicationContext());
							if (collectType == 2) {
								CommonUtil.showRepeatDialog("条码" + code
										+ "重复", MakeBilletActivity.this);
								return;
							}
							if (collectType == 1) {
								CustomToast.showToast(getApplicationContext(),
										"条码" + code + "重复", 2000);
								return;
							}
						}
					}
					thread = new HandlerThread(
							"BarCoderThread", Thread.NORM_PRIORITY);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable r = new BarcodeRunnable(code, worknocode,obj);
					mHandler.post(r);
					break;
				// A scan landing in the work number field is validated at once, with both fields
				// locked, just like a typed entry ending in a line break. The text is sent without
				// trimming.
				case R.id.worknotxt:
					String workno = v.getText().toString();
					worknotxt.setFocusable(false);
					worknotxt.setEnabled(false);
					worknotxt
							.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									return source.length() < 1 ? dest
											.subSequence(dstart, dend) : "";
								}
							} });
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);
					barcodeEdt
							.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									return source.length() < 1 ? dest
											.subSequence(dstart, dend) : "";
								}
							} });
					ProcessDialogUtils.showProcessDialog(MakeBilletActivity.this);
					thread = new HandlerThread(
							"userThread", Thread.NORM_PRIORITY);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					UserRunnable userRunnable = new UserRunnable(
							workno, obj);
					mHandler.post(userRunnable);
					break;
				}
			}
		}
	}

	/**
	 * Main-thread results of barcode requests. Case 4 is the raw collectType 2 AddWorkPiece reply,
	 * case 5 a record accepted by BarcodeRunnable, and case 2 opens MissingScanActivity.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Closes the progress dialog and worker, then opens MissingScanActivity with the msg
			// and missingFlag from the message under request 101.
			case 2: {
				ProcessDialogUtils.closeProgressDilog();
				if(MakeBilletActivity.this.mHandler!=null){
					MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
					MakeBilletActivity.this.mHandler.getLooper().quit();
				}
				Bundle msgBundle = msg.getData();
				String errmsg = msgBundle.getString("msg");
				String missingFlag = msgBundle.getString("missingFlag");
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putString("msg", errmsg);
				extras.putString("missingFlag", missingFlag);
				intent.putExtras(extras);
				intent.setClass(MakeBilletActivity.this,
						MissingScanActivity.class);
				MakeBilletActivity.this.startActivityForResult(intent, 101);
				break;
			}
			// Handles the collectType 2 AddWorkPiece reply. Status 0 and an empty out_errMsg in
			// the first Result entry mean the piece was recorded, and it is then shown at the top
			// of the list.
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				try {
					Bundle bu = msg.getData();
					String barcode = bu.getString("barcode");
					String result = bu.getString("result");
					JSONObject jo = new JSONObject(result);
					JSONObject d = jo.getJSONObject("d");
					int status = (Integer) d.optInt("Status");
					String message = d.optString("Message");
					if ((Integer) status == 0) {
						// 获取JSON字符串中得各种属性值
						String result1 = d.optString("Result");
						JSONArray jarray = new JSONArray(result1);
						if (jarray != null && jarray.length() > 0) {
							JSONObject item = jarray.optJSONObject(0);
							String outerrmsg = item.optString("out_errMsg");
							String missFlag = item.optString("out_missFlag");
							if (TextUtils.isEmpty(outerrmsg)) {
								goodscode = item
										.optString("out_goodsCode");
								groutingcode = item
										.optString("out_groutingUserCode");
								// When a work number has been validated, the record carries that
								// user. Otherwise it starts empty and holds only the barcode
								// details.
								if (worknovalid) {
									
									billet = new Billet();
									billet.setUserId(userId);
									billet.setUserCode(usercode);
									billet.setUserName(username);
								} else {
									billet = new Billet();
								}
								// deliveryType 0 records the operator's public-body flag, while
								// deliveryType 1 always records "0".
								if (deliveryType == 0) {
									billet.setBilletflag(String.valueOf(publicBilletFlag));
								} else if (deliveryType == 1) {
									billet.setBilletflag("0");
								}
								billet.setBarcode(barcode);
								billet.setProductionCode(goodscode);
								billet.setGroutingUserCode(groutingcode);
								String groutingNum = item
										.optString("out_groutingNum");
								String mouldCode = item
										.optString("out_mouldCode");
								String groutingDate = item.optString("out_groutingdate");
								String trademarkname = item.optString("out_logoName");
								billet.setTrademarkName(trademarkname);
								billet.setGroutingNum(groutingNum);
								billet.setMouldCode(mouldCode);
								billet.setGroutingDate(groutingDate);
								// Inserting at index 0 keeps the newest record at the top of the
								// list.
								data.add(0, billet);
								if (adapter == null) {
									adapter = new ListMessageAdapter(
											MakeBilletActivity.this, data);
									mListView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								CustomToast.showToast(getApplicationContext(),
										"上传成功", 2000);
								CommonUtil.playSound(getApplicationContext());

								barcodevalid = true;
								barcodeEdt.setEnabled(true);
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();// 请求获取焦点
								barcodeEdt.findFocus();
								barcodeEdt
										.setFilters(new InputFilter[] { new InputFilter() {

											@Override
											public CharSequence filter(
													CharSequence source,
													int start, int end,
													Spanned dest, int dstart,
													int dend) {
												return null;
											}
										} });
								CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
								// After a successful upload the soft keyboard is hidden from the
								// focused window, so the next entry is expected from a scanner.
								InputMethodManager imm = (InputMethodManager) barcodeEdt
										.getContext().getSystemService
											(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
							} else {
								barcodevalid = false;
								// missFlag "0" means the error is shown in place and scanning
								// continues. Any other flag opens MissingScanActivity under
								// request 101, and its result 103 reopens the barcode field.
								if (missFlag.equals("0")) {
									barcodeEdt.setEnabled(true);
									barcodeEdt.setText("");
									barcodeEdt.setFocusable(true);
									barcodeEdt.setFocusableInTouchMode(true);
									barcodeEdt.requestFocus();// 请求获取焦点
									barcodeEdt.findFocus();
									CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
									CommonUtil.setDefault(
											2,
											getApplicationContext());
									CommonUtil.showBarCodeAlertDialog(status,
											outerrmsg, MakeBilletActivity.this,
											barcodeEdt, null, null);
								} else {
									Intent intent = new Intent();
									Bundle extras = new Bundle();
									extras.putString("msg", outerrmsg);
									extras.putString("missingFlag", missFlag);
									intent.putExtras(extras);
									intent.setClass(MakeBilletActivity.this,
											MissingScanActivity.class);
									startActivityForResult(intent, 101);
								}
							}
						}
						// 关闭子线程
						if(MakeBilletActivity.this.mHandler!=null){
							MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
							MakeBilletActivity.this.mHandler.getLooper().quit();
						}
					} else {
						// 关闭子线程
						if(MakeBilletActivity.this.mHandler!=null){
							MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
							MakeBilletActivity.this.mHandler.getLooper().quit();
						}
						barcodevalid = false;
						CommonUtil
								.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message,
								MakeBilletActivity.this, barcodeEdt, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message em = new Message();
					Bundle eb = new Bundle();
					eb.putString("message", "数据解析异常");
					em.setData(eb);
					em.what = 0;
					exceptionHandler.sendMessage(em);
				}
				break;
			// Receives a Billet built by BarcodeRunnable, adds it to the top of the pending list
			// and reopens the barcode field for the next scan.
			case 5:
				Bundle b = msg.getData();
				Billet billet = (Billet) b.getSerializable("billet");
				data.add(0, billet);
				if (adapter == null) {
					adapter = new ListMessageAdapter(MakeBilletActivity.this,
							data);
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// The button label shows the pending count. For example, three accepted barcodes
				// give a label ending in "(3)".
				save.setText("保存(" + data.size() + ")");
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();// 请求获取焦点
				barcodeEdt.findFocus();
				barcodeEdt
						.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(
									CharSequence source,
									int start, int end,
									Spanned dest, int dstart,
									int dend) {
								return null;
							}
						} });
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler!=null){
					// 关闭子线程
					if(MakeBilletActivity.this.mHandler!=null){
						MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
						MakeBilletActivity.this.mHandler.getLooper().quit();
					}
				}
				break;
			}
		};
	};

	/**
	 * Failure reports from the worker threads. Every case closes the progress dialog and quits the
	 * current worker before showing anything, so a new request can start afterwards.
	 */
	private Handler exceptionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			// Network or parse failure on a barcode request. The message is toasted, and the
			// barcode field is cleared, reopened and limited to 50 characters again.
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if(MakeBilletActivity.this.mHandler!=null){
					MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
					MakeBilletActivity.this.mHandler.getLooper().quit();
				}
				Bundle b = msg.getData();
				String message = b.getString("message");
				CommonUtil.setDefault(2,
						getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();// 请求获取焦点
				barcodeEdt.findFocus();
				barcodeEdt
						.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(
									CharSequence source,
									int start, int end,
									Spanned dest, int dstart,
									int dend) {
								return null;
							}
						} });
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				break;
			// Failure of the work number request. The toast is shorter (1000 ms) and nothing here
			// changes worknovalid.
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if(MakeBilletActivity.this.mHandler!=null){
					MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
					MakeBilletActivity.this.mHandler.getLooper().quit();
				}
				Bundle bundle1 = msg.getData();
				String message1 = bundle1.getString("message");
				CommonUtil.setDefault(2,
						getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message1, 1000);
				// Only the typed mode reopens the fields. With deliveryType 1 or collectType 2 the
				// work number is not user-entered, and the fields are left as they were.
				if (collectType == 1 && deliveryType==0) {
					worknotxt.setEnabled(true);
					worknotxt.setText("");
					worknotxt.setFocusable(true);
					worknotxt.setFocusableInTouchMode(true);
					worknotxt.requestFocus();// 请求获取焦点
					worknotxt.findFocus();
					worknotxt
							.setFilters(new InputFilter[] { new InputFilter() {

								@Override
								public CharSequence filter(
										CharSequence source,
										int start, int end,
										Spanned dest, int dstart,
										int dend) {
									return null;
								}
							} });
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt
							.setFilters(new InputFilter[] { new InputFilter() {

								@Override
								public CharSequence filter(
										CharSequence source,
										int start, int end,
										Spanned dest, int dstart,
										int dend) {
									return null;
								}
							} });
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				} 
				break;
			// Sent when BarcodeAllowCancel refuses the barcode. This case reads capitalised Status
			// and Message keys, whereas cases 5 and 6 read lower-case status and message, so
			// senders must match.
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if(MakeBilletActivity.this.mHandler!=null){
					MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
					MakeBilletActivity.this.mHandler.getLooper().quit();
				}
				Bundle bundle = msg.getData();
				int status = bundle.getInt("Status");
				String message2 = bundle.getString("Message");
				CommonUtil.setDefault(2,
						getApplicationContext());
				CommonUtil.showBarCodeAlertDialog(status, message2,
						MakeBilletActivity.this, barcodeEdt, null, null);
				break;
			// Cases 3 and 4 show the same dialog about the delivering and forming work numbers not
			// matching. BarcodeRunnable sends case 4 when the codes differ.
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				if(MakeBilletActivity.this.mHandler!=null){
					MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
					MakeBilletActivity.this.mHandler.getLooper().quit();
				}
				CommonUtil.setDefault(2,
						getApplicationContext());
				alertDialog = null;
				alertDialog = new AlertDialog.Builder(MakeBilletActivity.this)
						.setTitle("提示信息")
						.setMessage("交坯工号与成型工号不一致不允许交坯")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										barcodeEdt.setEnabled(true);
										barcodeEdt.setText("");
										barcodeEdt.setFocusable(true);
										barcodeEdt.setFocusableInTouchMode(true);
										barcodeEdt.requestFocus();// 请求获取焦点
										barcodeEdt.findFocus();
										barcodeEdt
												.setFilters(new InputFilter[] { new InputFilter() {

													@Override
													public CharSequence filter(
															CharSequence source,
															int start, int end,
															Spanned dest,
															int dstart,
															int dend) {
														return null;
													}
												} });
										CommonUtil.BarcodeMaxLength(barcodeEdt,
												50);// 输入条码的最大长度
									}
								}).create();
				// The dialog cannot be dismissed by an outside touch. Its OK button is the only
				// way to reopen the barcode field in this case.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				break;
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				if(MakeBilletActivity.this.mHandler!=null){
					MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
					MakeBilletActivity.this.mHandler.getLooper().quit();
				}
				CommonUtil.setDefault(2,
						getApplicationContext());
				alertDialog = null;
				alertDialog = new AlertDialog.Builder(MakeBilletActivity.this)
						.setTitle("提示信息")
						.setMessage("交坯工号与成型工号不一致不允许交坯")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										barcodeEdt.setEnabled(true);
										barcodeEdt.setText("");
										barcodeEdt.setFocusable(true);
										barcodeEdt.setFocusableInTouchMode(true);
										barcodeEdt.requestFocus();// 请求获取焦点
										barcodeEdt.findFocus();
										barcodeEdt
												.setFilters(new InputFilter[] { new InputFilter() {

													@Override
													public CharSequence filter(
															CharSequence source,
															int start, int end,
															Spanned dest,
															int dstart,
															int dend) {
														return null;
													}
												} });
										CommonUtil.BarcodeMaxLength(barcodeEdt,
												50);// 输入条码的最大长度
									}
								}).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				break;
			// CheckBarcodeDeliverMud returned an out_errMsg. missFlag "0" shows it in place, and
			// any other flag hands over to MissingScanActivity.
			case 5:
				ProcessDialogUtils.closeProgressDilog();
				if(MakeBilletActivity.this.mHandler!=null){
					MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
					MakeBilletActivity.this.mHandler.getLooper().quit();
				}
				Bundle bundle2 = msg.getData();
				String missFlag = bundle2.getString("missFlag");
				String message3 = bundle2.getString("message");
				int status2 = bundle2.getInt("status");
				barcodevalid = false;
				if (missFlag.equals("0")) {
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();// 请求获取焦点
					barcodeEdt.findFocus();
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
					CommonUtil
							.setDefault(2, getApplicationContext());
					CommonUtil.showBarCodeAlertDialog(status2, message3,
							MakeBilletActivity.this, barcodeEdt, null, null);
				} else {
					Intent intent = new Intent();
					Bundle extras = new Bundle();
					extras.putString("msg", message3);
					extras.putString("missingFlag", missFlag);
					intent.putExtras(extras);
					intent.setClass(MakeBilletActivity.this,
							MissingScanActivity.class);
					startActivityForResult(intent, 101);
				}
				break;
			// CheckBarcodeDeliverMud returned a non-zero Status. The outer message and status are
			// shown through showBarCodeAlertDialog.
			case 6:
				ProcessDialogUtils.closeProgressDilog();
				if(MakeBilletActivity.this.mHandler!=null){
					MakeBilletActivity.this.mHandler.removeCallbacksAndMessages(null);
					MakeBilletActivity.this.mHandler.getLooper().quit();
				}
				barcodevalid = false;
				Bundle bundle3 = msg.getData();
				int status3 = bundle3.getInt("status");
				String message4 = bundle3.getString("message");
				CommonUtil.setDefault(2,
						getApplicationContext());
				CommonUtil.showBarCodeAlertDialog(status3, message4,
						MakeBilletActivity.this, barcodeEdt, null, null);
				break;
			}
		}
	};

	/**
	 * Handles the batch-save reply from SaveRunnable on the main thread.
	 */
	Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = msg.getData().getString("saveBilletResult");
				// The save button is re-enabled before parsing, so a malformed or refused reply
				// never leaves it disabled.
				save.setEnabled(true);
				System.gc();
				// 取消进度条
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject jobj = new JSONObject(result)
							.getJSONObject("d");
					// getInt and getString throw when Status or Message is missing. The reply then
					// lands in the catch below and shows the parse-error toast.
					int status = jobj.getInt("Status");
					String message = jobj.getString("Message");

					if (status == 0) {
						String result1 = jobj.optString("Result");
						JSONArray jarray = new JSONArray(result1);
						JSONObject item = jarray.optJSONObject(0);
						String errmsg = item.optString("out_errMsg");
						barcodevalid = false;
						// Any Status 0 reply resets the work number in collectType 1, so even a
						// refused batch needs the operator to be validated again.
						if (collectType == 1) {
							worknovalid = false;
						}
						// An empty out_errMsg in the first Result entry means every record was
						// stored. The list is cleared, and the count in the label drops to 0.
						if (errmsg.equals("")) {
							data.removeAll(data);
							adapter.notifyDataSetChanged();
							save.setText("保存(" + data.size() + ")");
							if(mHandler!=null){
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							// After a good save, collectType 1 with deliveryType 0 goes back to
							// the work number field. Every other mode goes straight back to the
							// barcode field.
							if (deliveryType == 0) {
								if (collectType == 1) {
									worknotxt.setEnabled(true);
									worknotxt.setText("");
									worknotxt.setEnabled(true);
									worknotxt.setFocusable(true);
									worknotxt.setFocusableInTouchMode(true);
									worknotxt.requestFocus();// 请求获取焦点
									worknotxt.findFocus();
									worknotxt
											.setFilters(new InputFilter[] { new InputFilter() {
												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {
													return null;
												}
											} });
								} else {
									barcodeEdt.setEnabled(true);
									barcodeEdt.setText("");
									barcodeEdt.setFocusable(true);
									barcodeEdt.setFocusableInTouchMode(true);
									barcodeEdt.requestFocus();// 请求获取焦点
									barcodeEdt.findFocus();
									barcodeEdt
											.setFilters(new InputFilter[] { new InputFilter() {

												@Override
												public CharSequence filter(
														CharSequence source,
														int start, int end,
														Spanned dest,
														int dstart, int dend) {
													return null;
												}
											} });
									CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
								}
							} else if (deliveryType == 1) {
								barcodeEdt.setEnabled(true);
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();// 请求获取焦点
								barcodeEdt.findFocus();
								barcodeEdt
										.setFilters(new InputFilter[] { new InputFilter() {

											@Override
											public CharSequence filter(
													CharSequence source,
													int start, int end,
													Spanned dest, int dstart,
													int dend) {
												return null;
											}
										} });
								CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
							}
							CommonUtil.playSound(getApplicationContext());
							CustomToast.showToast(getApplicationContext(),
									"上传成功", 2000);
							// Dropping data and adapter after the list was emptied makes the next
							// accepted barcode rebuild both. The null checks in the scan paths
							// create a new list, and handler cases 4 and 5 bind a new adapter to
							// it.
							data = null;
							adapter = null;
							System.gc();
						} else {
							if(mHandler!=null){
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							CommonUtil
									.setDefault(2, getApplicationContext());
							CommonUtil.showSaveBilletAlertDialog(deliveryType,
									status,
									errmsg,
									MakeBilletActivity.this,
									worknotxt,
									barcodeEdt,
									collectType);
						}
					} else {
						if(mHandler!=null){
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showSaveBilletAlertDialog(deliveryType,
								status, message, MakeBilletActivity.this,
								worknotxt, barcodeEdt,
								collectType);
					}
				} catch (JSONException e) {
					if(mHandler!=null){
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}
				break;
			}
		}
	};
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	/**
	 * Runs one barcode check on a worker thread under the shared lock. It reads the screen's mode
	 * and user fields and reports only through handler and exceptionHandler messages.
	 */
	public class BarcodeRunnable implements Runnable{
		private String barcode;
		private String workno;
		private Object object;
		public BarcodeRunnable(String barcode, String workno, Object obj) {
			this.barcode = barcode;
			this.workno = workno;
			this.object = obj;
		}

		@Override
		public void run() {
			synchronized (object) {
		try {
			// collectType 1 only checks the barcode and builds a local record. collectType 2
			// stores the piece right away with AddWorkPiece.
			if (collectType == 1) {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", billet_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("procedureID", procedureId);
				js.put("barcode", barcode);
				String result = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_duankou + Constants.serverAction
						+ "/CheckBarcodeDeliverMud", js.toString(),
						"application/json");
				JSONObject jo = new JSONObject(result);
				JSONObject d = jo.optJSONObject("d");
				int status = (Integer) d.optInt("Status");
				String message = d.optString("Message");
				// Status 0 means the request was accepted. The outcome for the barcode itself is
				// in the first entry of the Result array, which is a JSON string parsed a second
				// time.
				if ((Integer) status == 0) {
					// 获取JSON字符串中得各种属性值
					String result1 = d.optString("Result");
					JSONArray jarray = new JSONArray(result1);
					if (jarray != null) {
						JSONObject item = jarray.optJSONObject(0);
						String errMsg = item.optString("out_errMsg");
						String missFlag = item.optString("out_missFlag");
						if (errMsg.equals("")) {
							String days = item
									.optString("out_deliverLimitCycle");
							String groutingdate = item.optString("out_groutingdate");
							if (!TextUtils.isEmpty(groutingdate)) {
								// Dates containing "/" and dates containing "-" go through
								// different CommonUtil converters. Any other text is sent
								// unchanged.
								if (groutingdate.contains("/")) {
									groutingdate = CommonUtil.dateStringConverter(groutingdate);
								} else if (groutingdate.contains("-")) {
									groutingdate = CommonUtil.commonDateConverter(groutingdate);
								}
							}
							// A limit such as "3" triggers a second request, BarcodeAllowCancel,
							// with the converted forming date and that day count. "0" or an empty
							// value skips it, and text that is not a number throws into the catch
							// below.
							if (!TextUtils.isEmpty(days)) {
								int Day = Integer.parseInt(days);
								if (Day > 0) {
									client = null;
									client = new WebClient();
									JSONObject jsonobject = new JSONObject();
									jsonobject
											.put("accountCode", accountCode);
									jsonobject.put("userCode", billet_userCode);
									jsonobject.put("userPassword", password);
									jsonobject.put("sessionKey", sessionkey);
									jsonobject.put("orgTime",groutingdate);
									jsonobject.put("days", Day);
									jsonobject.put("settingCode", "S_PM_002");
									String dataStr = client.doPost(
											"http://" + ServerAddress_ip
													+ ":"
													+ ServerAddress_duankou
													+ Constants.serverAction
													+ "/BarcodeAllowCancel",
											jsonobject.toString(),
											"application/json");
									JSONObject obj = new JSONObject(dataStr);
									JSONObject j = obj.optJSONObject("d");
									int stus = j.optInt("Status");
									String msg = j.optString("Message");
									// A non-zero Status from BarcodeAllowCancel rejects the
									// barcode through exceptionHandler case 2, and nothing is
									// added.
									if (stus != 0) {
										Bundle b = new Bundle();
										b.putString("Message", msg);
										b.putInt("Status", stus);
										Message m = new Message();
										m.what = 2;
										m.setData(b);
										exceptionHandler.sendMessage(m);
										return;
									}
								}
							}
							barcodevalid = true;
							groutingId = item.optString("out_groutingUserID");
							groutingcode = item
									.optString("out_groutingUserCode");
							groutingName = item
									.optString("out_groutingUserName");
							goodscode = item.optString("out_goodsCode");
							String trademarkName = item.optString("out_logoName");
							String groutingNum = item.optString("out_groutingNum");
							String mouldCode = item.optString("out_mouldCode");
							if (deliveryType == 0) {
								if (publicBilletFlag == 0) {
									if (!TextUtils.isEmpty(workno)) {
										// With publicBilletFlag 0, a barcode is accepted only when
										// its forming user code equals the entered work number,
										// ignoring case. For example, work number "a01" matches
										// forming code "A01"; a mismatch raises exceptionHandler
										// case 4.
										if (workno
												.equalsIgnoreCase(groutingcode)) {
											// The template is refreshed with the validated user
											// only when worknovalid is set. Otherwise the existing
											// billet object is reused, and only its barcode fields
											// are overwritten.
											if (worknovalid) {
												billet = new Billet();
												billet.setUserId(userId);
												billet.setUserCode(usercode);
												billet.setUserName(username);
												billet.setBilletflag(String.valueOf(publicBilletFlag));
											}
											billet.setBarcode(barcode);
											billet.setProductionCode(goodscode);
											billet.setGroutingUserCode(groutingcode);
											billet.setGroutingNum(groutingNum);
											billet.setMouldCode(mouldCode);
											billet.setTrademarkName(trademarkName);
											billet.setGroutingDate(groutingdate);
											billet.setCheckstate(false);
											Bundle b = new Bundle();
											// The record travels in the message bundle to handler
											// case 5. There it is inserted into data on the main
											// thread.
											b.putSerializable("billet", billet);
											Message m = new Message();
											m.what = 5;
											m.setData(b);
											handler.sendMessage(m);
										} else {
											exceptionHandler
													.sendEmptyMessage(4);
										}
									}
								} else {
									if (worknovalid) {
										billet = new Billet();
										billet.setUserId(userId);
										billet.setUserCode(usercode);
										billet.setUserName(username);
										billet.setBilletflag(String.valueOf(publicBilletFlag));
									}
									billet.setBarcode(barcode);
									billet.setProductionCode(goodscode);
									billet.setGroutingUserCode(groutingcode);
									billet.setGroutingNum(groutingNum);
									billet.setTrademarkName(trademarkName);
									billet.setMouldCode(mouldCode);
									billet.setGroutingDate(groutingdate);
									billet.setCheckstate(false);
									Bundle b = new Bundle();
									b.putSerializable("billet", billet);
									Message m = new Message();
									m.what = 5;
									m.setData(b);

									handler.sendMessage(m);
								}
							} else if (deliveryType == 1) {
								billet = new Billet();
								billet.setUserId(Integer
										.parseInt(groutingId));
								billet.setUserCode(groutingcode);
								billet.setUserName(groutingName);
								billet.setBilletflag("0");
								billet.setBarcode(barcode);
								billet.setProductionCode(goodscode);
								billet.setGroutingUserCode(groutingcode);
								billet.setGroutingNum(groutingNum);
								billet.setMouldCode(mouldCode);
								billet.setTrademarkName(trademarkName);
								billet.setGroutingDate(groutingdate);
								billet.setCheckstate(false);
								Bundle b = new Bundle();
								b.putSerializable("billet", billet);
								Message m = new Message();
								m.what = 5;
								m.setData(b);

								handler.sendMessage(m);
							}
						} else {
							Bundle b = new Bundle();
							b.putString("missFlag", missFlag);
							b.putString("message", errMsg);
							b.putInt("status", status);
							Message m = new Message();
							m.what = 5;
							m.setData(b);
							exceptionHandler.sendMessage(m);
						}
					}
					
				} else {
					Bundle b = new Bundle();
					b.putString("message", message);
					b.putInt("status", status);
					Message m = new Message();
					m.what = 6;
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
			} else if (collectType == 2) {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", billet_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("procedureID", procedureId);
				JSONArray jarray = new JSONArray();
				JSONObject jo = new JSONObject();
				jo.put("Barcode", barcode);
				jo.put("UserID", userId);
				jo.put("UserCode", usercode);
				jo.put("UserName", username);
				// In this mode GroutingUserCode is sent as the validated work number, because no
				// CheckBarcodeDeliverMud call supplies a forming code first.
				jo.put("GroutingUserCode", usercode);
				if (deliveryType == 0) {
					jo.put("IsPublicBody", String.valueOf(publicBilletFlag));
				} else if (deliveryType == 1) {
					jo.put("IsPublicBody", "0");
				}
				jarray.put(jo);
				js.put("productionDataEntitys", jarray);
				String result = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_duankou + Constants.serverAction
						+ "/AddWorkPiece", js.toString(), "application/json");
				// The raw reply and the barcode go to handler case 4. That case parses the reply
				// on the main thread and builds the displayed record.
				Message m = new Message();
				m.what = 4;
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString("barcode", barcode);
				m.setData(bundle);
				handler.sendMessage(m);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Message m = new Message();
			Bundle b1 = new Bundle();
			b1.putString("message", "网络连接异常");
			m.setData(b1);
			m.what = 0;
			exceptionHandler.sendMessage(m);
		}
			}
		}
	}
	/**
	 * Sends every pending record in one AddWorkPiece request. The reply goes to handler1, and any
	 * exception goes to saveValidHandler.
	 */
	private class SaveRunnable implements Runnable{
		private Object object;
		public SaveRunnable(Object object) {
			this.object = object;
		}

		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", billet_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("procedureID", procedureId);

					JSONArray ja = new JSONArray();
					// Walks the pending list on the worker thread, one JSON entry per billet, in
					// list order (newest first).
					for (Billet entity : data) {
						JSONObject jo = new JSONObject();
						jo.put("Barcode", entity.getBarcode());
						jo.put("UserID", entity.getUserId());
						jo.put("UserCode", entity.getUserCode());
						jo.put("UserName", entity.getUserName());
						jo.put("GroutingUserCode",
								entity.getGroutingUserCode());
						// IsPublicBody comes from the current publicBilletFlag, not from each
						// billet's stored flag, so every entry in one save carries the same value.
						if (deliveryType == 0) {
							jo.put("IsPublicBody",
									String.valueOf(publicBilletFlag));
						} else if (deliveryType == 1) {
							jo.put("IsPublicBody", "0");
						}
						ja.put(jo);
					}
					js.put("productionDataEntitys", ja);
					String result = client.doPost("http://" + ServerAddress_ip
							+ ":" + ServerAddress_duankou
							+ Constants.serverAction + "/AddWorkPiece",
							js.toString(), "application/json");
					// The raw reply is handed to handler1 unparsed. Status and out_errMsg are only
					// read on the main thread.
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("saveBilletResult", result);
					m.setData(b);
					handler1.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					Bundle b1 = new Bundle();
					b1.putString("message", "网络连接异常");
					m.setData(b1);
					m.what = 0;
					saveValidHandler.sendMessage(m);
				}
			}

		}
	}
	/**
	 * Checks a work number with CheckProcedureUser under the shared lock. The reply goes to h, and
	 * a failure goes to exceptionHandler case 1.
	 */
	public class UserRunnable implements Runnable{
		String workno;
		Object obj;
		public UserRunnable(String workno, Object obj) {
			this.workno=workno;
			this.obj=obj;
		}

		@Override
		public void run() {
				synchronized (obj) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					// 组装参数
					js.put("accountCode", accountCode);
					js.put("userCode", billet_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("procedureID", procedureId);
					// The operator being checked is sent as procedureUserCode. userCode stays the
					// logged-in account from preferences.
					js.put("procedureUserCode", workno);
					String result = client.doPost("http://" + ServerAddress_ip
							+ ":" + ServerAddress_duankou
							+ Constants.serverAction + "/CheckProcedureUser",
							js.toString(), "application/json");
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("worknoResult", result);
					m.setData(b);
					h.sendMessage(m);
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
	}
}
