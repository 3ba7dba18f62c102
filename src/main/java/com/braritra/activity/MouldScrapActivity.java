/*
 * Lets a user scan mould barcodes, look each one up on the server, collect the results in a list
 * and then submit one mould operation for all of them. The kind of operation comes from the
 * intent's mouldOperationType: 2 scraps with a reason and responsibility, -1 changes the product
 * model, -2 replaces a barcode, and 3, 4 and 5 send ids with remarks. Each request is a Runnable
 * posted to a newly started HandlerThread. It sends the raw reply to handler with what 0 (scrap
 * reasons), 1 (mould lookup), 2 (save) or 3 (product model), or sends a network error to
 * exceptionHandler. Those main-thread handlers close the progress dialog, quit the worker looper,
 * parse the {"d":{Status,Message,Result}} reply and update the list, spinner and inputs. A
 * successful save clears the list and the product model state.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.braritra.R;
import com.braritra.adapter.MouldScrapAdapter;
import com.braritra.adapter.ScrapReasonSpinnerAdapter;
import com.braritra.model.MouldBarcodeInfo;
import com.braritra.model.ScrapReason;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 模具报废Activity
 * 
 */
public class MouldScrapActivity extends Activity {

	/**
	 * Worker thread of the most recent request; every request start replaces this reference, so it
	 * only ever points at the newest one.
	 */
	private HandlerThread thread;
	/**
	 * Handler on the newest worker thread's looper; whichever handler receives the reply quits
	 * this looper, which ends that thread.
	 */
	private Handler mHandler;
	/**
	 * Moulds returned by barcode lookups, shown through scrapAdapter and sent as ids on save. The
	 * adapter holds this same list, so it is changed in place with add and clear and never
	 * reassigned.
	 */
	public List<MouldBarcodeInfo> barcodeInfoList;
	private WebClient client;
	private ImageButton backBtn;
	private TextView backText;
	private String title;
	private TextView titleTxt;
	private Spinner scrapReasonSpinner;// 报废原因
	private EditText mouldBarcodeEdt; // 模具条码
	private EditText operationDescEdt;// 备注
	private EditText scrapResponsibilityEdt; // 责任明细
	private EditText productModelEdt;// 产品型号
	private EditText newBarcodeEdt;// 新条码
	private ListView scrapListView;
	public Button saveBtn;
	private List<ScrapReason> scrapReasonList;
	private ScrapReasonSpinnerAdapter scrapReasonAdapter;
	/**
	 * Created while the activity is constructed on the main thread, so the 300 ms uppercase
	 * rewrites posted here run on the UI thread.
	 */
	private Handler barcodeUpperH = new Handler();
	private Handler goodsModelUpperH=new Handler();
	/**
	 * Latest text captured by either barcode watcher; BarcodeUpperCase and NewBarcodeUpperCase
	 * both read it when they run.
	 */
	private String barcodeUpper; // 接收输入的模具条码
	private String goodsModelUpper;// 接收输入的产品型号
	private MouldScrapAdapter scrapAdapter;
	private LinearLayout scrapReasonLin; // 报废原因的布局
	private LinearLayout scrapResonsibilityLin;// 责任明细的布局
	private LinearLayout productModelLin;// 产品型号的布局
	private LinearLayout newBarcodeLin;// 新条码布局
	private SharedPreferences preferences;
	private String serverAddress_ip;
	private String serverAddress_port;
	private String accountCode;
	private String password;
	private String sessionkey;
	private String mould_scrap_userCode;
	/**
	 * Set true only by a product model reply with at least one match; productModelWatcher clears
	 * it on any edit, so saving in model-change mode needs a fresh check after each change.
	 */
	private boolean productModelValid;// 输入产品型号是否验证成功
	/**
	 * Comes from the intent extras and is sent unchanged with lookups and saves.
	 */
	private int mouldStatus;
	private int mouldOperationType;
	/**
	 * Shared lock for BarcodeRunnable, so lookups started on separate threads run their requests
	 * one at a time.
	 */
	private Object obj = new Object();
	/**
	 * Stays 0 until a product model check succeeds, and is reset to 0 after a successful save.
	 */
	private int goodsId;// 货品ID
	private String goodsCode; // 产品型号
	/**
	 * Bound to the main looper because it is created during construction; every runnable sends
	 * what 0 here when anything in its request throws.
	 */
	private Handler exceptionHandler = new Handler() {// 错误消息

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:

				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					// Drops pending work and quits the worker looper so the failed request's
					// thread ends instead of idling.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Re-enables both controls that a lookup or save had disabled, so the user can
				// retry.
				mouldBarcodeEdt.setEnabled(true);
				saveBtn.setEnabled(true);
				String message = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mould_scrap);
		initView();
		// Extras are read with no null check, so the launching intent must carry them; a missing
		// int extra reads as 0 and selects none of the mode branches.
		Bundle b = getIntent().getExtras();
		title = b.getString("title");
		mouldStatus = b.getInt("mouldStatus");
		mouldOperationType = b.getInt("mouldOperationType");
		titleTxt.setText(title);
		// Server address and credentials saved elsewhere under the "user" preferences; missing
		// keys become empty strings and end up in the request URL and body as they are.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		mould_scrap_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		// Only scrap mode fetches the reason list up front; in other modes the spinner gets no
		// adapter.
		if (mouldOperationType == 2) {// 模具报废，则需要显示报废原因及责任明细
			scrapReasonLin.setVisibility(View.VISIBLE);
			scrapResonsibilityLin.setVisibility(View.VISIBLE);
			thread = new HandlerThread("mouldScrapThread", 5);
			thread.start();
			mHandler = new Handler(thread.getLooper());
			ScrapReasonRunnable scrapReasonRunnable = new ScrapReasonRunnable();
			mHandler.post(scrapReasonRunnable);
		} else if (mouldOperationType == -1) {// 改型，则需要显示产品型号输入框
			productModelLin.setVisibility(View.VISIBLE);
		} else if (mouldOperationType == -2) {// 条码变更，新的条码输入框
			newBarcodeLin.setVisibility(View.VISIBLE);
		}
		// Created before the listeners are attached, so the listeners and the save handler can
		// call size() on it.
		barcodeInfoList = new ArrayList<MouldBarcodeInfo>();
		allListeners();
	}

	private void allListeners() {// 页面监听事件
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		backText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// 当点击键盘的前往键时
		productModelEdt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String productModel = productModelEdt.getText().toString()
							.trim();
					if (!TextUtils.isEmpty(productModel)) {
						ProcessDialogUtils
								.showProcessDialog(MouldScrapActivity.this);
						thread = new HandlerThread("productModelThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						ProductModelRunnable productModelRunnable = new ProductModelRunnable(
								productModel);
						mHandler.post(productModelRunnable);
						return true;
					}

				}
				return false;
			}
		});
		mouldBarcodeEdt
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_GO) {
							String mouldBarcode = mouldBarcodeEdt.getText()
									.toString().trim();
							if (!TextUtils.isEmpty(mouldBarcode)) {
								// A true result from Removeduplicate is treated as a duplicate:
								// the box is cleared and refocused and no request is sent.
								if (barcodeInfoList.size() > 0) {
									boolean b = Removeduplicate
											.removeBarCode(mouldBarcode,
													barcodeInfoList);
									if (b) {
										mouldBarcodeEdt.setEnabled(true);
										mouldBarcodeEdt.setText("");
										mouldBarcodeEdt.setFocusable(true);
										mouldBarcodeEdt
												.setFocusableInTouchMode(true);
										mouldBarcodeEdt.requestFocus();
										mouldBarcodeEdt.findFocus();
										CommonUtil
												.setDefault(
														2,
														getApplicationContext());
										CustomToast.showToast(
												getApplicationContext(), "条码"
														+ mouldBarcode + "重复",
												2000);
										return true;
									}
								}
								// Barcode change works on a single mould, so the earlier result is
								// dropped before the next lookup; scanning A and then B leaves
								// only B in the list.
								if (mouldOperationType == -2
										&& barcodeInfoList != null
										&& barcodeInfoList.size() > 0) { // 条码变更只扫一条记录
									barcodeInfoList.clear();
									if (scrapAdapter != null) {
										scrapAdapter.notifyDataSetChanged();
									}
								}
								ProcessDialogUtils
										.showProcessDialog(MouldScrapActivity.this);
								// Disabled until the reply is handled, so a second scan cannot
								// start another lookup on top of this one.
								mouldBarcodeEdt.setEnabled(false);
								thread = new HandlerThread("barcodeThread", 5);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
										mouldBarcode, obj);
								mHandler.post(barcodeRunnable);
								return true;
							} else {// 条码为空时提示
								CustomToast
										.showToast(getApplicationContext(),
												"条码不能为空", 2000);
							}

						}
						return false;
					}
				});
		// Schedules an uppercase rewrite 300 ms after typing; once the text is all capitals the
		// rewrite's own setText finds no lowercase letter and stops scheduling.
		newBarcodeEdt.addTextChangedListener(new TextWatcher() { // 新条码编辑框监听事件

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						barcodeUpper = newBarcodeEdt.getText().toString()
								.trim();
						// Posts one run per lowercase ASCII letter (only a to z are checked); "ab"
						// queues the same runnable twice and both runs write the same capitals.
						for (int i = 0; i < barcodeUpper.length(); i++) {
							if (barcodeUpper.charAt(i) + 0 >= 'a'
									&& barcodeUpper.charAt(i) + 0 <= 'z') {
								barcodeUpperH.postDelayed(
										NewBarcodeUpperCase, 300);
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
		mouldBarcodeEdt.addTextChangedListener(new TextWatcher() { // 模具编辑框监听事件

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Not trimmed, so a trailing newline from a scanner stays in the text for
						// afterTextChanged to detect.
						barcodeUpper = mouldBarcodeEdt.getText()
								.toString();
						for (int i = 0; i < barcodeUpper.length(); i++) {
							if (barcodeUpper.charAt(i) + 0 >= 'a'
									&& barcodeUpper.charAt(i) + 0 <= 'z') {
								barcodeUpperH.postDelayed(BarcodeUpperCase,
										300);
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						String mouldBarcode = mouldBarcodeEdt.getText()
								.toString();
						// Scanners that end input with a newline trigger the lookup here instead
						// of through the Go action; the branch runs the same checks as the editor
						// listener.
						if (mouldBarcode.endsWith("\n")) {// 输入以换行结束时查询条码
							mouldBarcode = mouldBarcode.trim();
							if (!TextUtils.isEmpty(mouldBarcode)) {
								if (barcodeInfoList.size() > 0) {
									boolean b = Removeduplicate
											.removeBarCode(mouldBarcode,
													barcodeInfoList);
									if (b) {
										mouldBarcodeEdt.setEnabled(true);
										mouldBarcodeEdt.setText("");
										mouldBarcodeEdt.setFocusable(true);
										mouldBarcodeEdt
												.setFocusableInTouchMode(true);
										mouldBarcodeEdt.requestFocus();
										mouldBarcodeEdt.findFocus();
										CommonUtil.setDefault(2,
												getApplicationContext());
										CustomToast.showToast(
												getApplicationContext(), "条码"
														+ mouldBarcode + "重复",
												2000);
										return;
									}
								}
								if (mouldOperationType == -2
										&& barcodeInfoList != null
										&& barcodeInfoList.size() > 0) { // 条码变更只扫一条记录
									barcodeInfoList.clear();
									if (scrapAdapter != null) {
										scrapAdapter.notifyDataSetChanged();
									}
								}
								ProcessDialogUtils
										.showProcessDialog(MouldScrapActivity.this);
								mouldBarcodeEdt.setEnabled(false);
								thread = new HandlerThread("barcodeThread", 5);
								thread.start();
								mHandler = new Handler(thread.getLooper());
								BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
										mouldBarcode, obj);
								mHandler.post(barcodeRunnable);
								// A pending rewrite would write the old text back, still ending in
								// a newline, and afterTextChanged would then start a second
								// lookup.
								barcodeUpperH.removeCallbacks(BarcodeUpperCase);
							} else {
								CustomToast.showToast(getApplicationContext(),
										"条码不能为空", 2000);
							}
						}
					}
				});
		productModelEdt.addTextChangedListener(productModelWatcher);
		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {// 保存事件
				// Stays 0 except in scrap mode; newBarCode stays null except in barcode change
				// mode.
				int scrapReasonId = 0;
				String newBarCode = null;
				if (mouldOperationType == 2) {
					ScrapReason reason = (ScrapReason) scrapReasonSpinner
							.getSelectedItem();
					if (reason == null) {
						CustomToast.showToast(getApplicationContext(),
								"报废原因不能为空", 2000);
						return;
					} else {
						// The placeholder row added when reasons are loaded carries this text and
						// id -1; leaving it selected blocks the save.
						if (reason.getDictionaryValue().equals("请选择报废原因")) {
							CustomToast.showToast(getApplicationContext(),
									"请选择报废原因", 2000);
							return;
						} else {
							scrapReasonId = reason.getDictionaryId();
						}
					}
				} else if (mouldOperationType == -1) {// 产品改型
					String productModel = productModelEdt.getText().toString();

					if (TextUtils.isEmpty(productModel)) { // 产品型号控制为非空
						CustomToast.showToast(getApplicationContext(),
								"产品型号不能为空", 2000);
						return;
					} else {
						// Non-empty text is not enough: a server check must have succeeded after
						// the last edit.
						if (!productModelValid) {
							CustomToast.showToast(getApplicationContext(),
									"请验证产品型号", 2000);
							return;
						}
					}
				} else if (mouldOperationType == -2) {
					newBarCode = newBarcodeEdt.getText().toString().trim();
					if (TextUtils.isEmpty(newBarCode)) {
						CustomToast.showToast(getApplicationContext(),
								"新条码不能为空", 2000);
						return;
					}
				}
				if (barcodeInfoList == null) {
					CustomToast.showToast(getApplicationContext(), "模具信息不能为空",
							2000);
				} else if (barcodeInfoList.size() == 0) {
					CustomToast.showToast(getApplicationContext(), "模具信息不能为空",
							2000);
				} else {
					String operationDesc = operationDescEdt.getText()
							.toString();
					String scrapResponsibility = scrapResponsibilityEdt
							.getText().toString();
					// Disabled until the save reply or exceptionHandler re-enables it, which
					// prevents double submission.
					saveBtn.setEnabled(false);
					thread = new HandlerThread("saveThread", 5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					// SaveRunnable copies barcodeInfoList when it is constructed here, so scans
					// made during the request do not change the submitted ids.
					SaveRunnable saveRunnable = new SaveRunnable(operationDesc,
							scrapResponsibility, scrapReasonId, goodsId,
							goodsCode, newBarCode);
					mHandler.post(saveRunnable);
				}

			}
		});
	}

	/**
	 * Must run right after setContentView and before any listener or handler touches these views.
	 */
	private void initView() {// 初始化页面控件
		titleTxt= (TextView) findViewById(R.id.title);
		scrapReasonSpinner = (Spinner) findViewById(R.id.scrap_reason_spinner);
		mouldBarcodeEdt = (EditText) findViewById(R.id.mould_barcode_edt);
		scrapListView = (ListView) findViewById(R.id.scrap_listview);
		saveBtn = (Button) findViewById(R.id.scrap_save);
		operationDescEdt = (EditText) findViewById(R.id.operationDescEdt);
		scrapResponsibilityEdt = (EditText) findViewById(R.id.scrapResponsibilityEdt);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		backText = (TextView) findViewById(R.id.back);
		scrapReasonLin = (LinearLayout) findViewById(R.id.scrapReasonLin);
		scrapResonsibilityLin = (LinearLayout) findViewById(R.id.scrapResponsibilityLin);
		productModelEdt = (EditText) findViewById(R.id.model_edt);
		productModelLin = (LinearLayout) findViewById(R.id.ll_model);
		newBarcodeLin = (LinearLayout) findViewById(R.id.ll_new_barcode);
		newBarcodeEdt = (EditText) findViewById(R.id.new_barcode_edt);
	}

	Runnable BarcodeUpperCase = new Runnable() {

		@Override
		public void run() {
			// Uses the original length for the cursor, which matches for ASCII input; for "ab1"
			// the text becomes "AB1" with the cursor at 3.
			mouldBarcodeEdt.setText(barcodeUpper.toUpperCase());
			mouldBarcodeEdt.setSelection(barcodeUpper.length());

		}
	};
	Runnable GoodsModelUpperCase = new Runnable() {

		@Override
		public void run() {
			productModelEdt.setText(goodsModelUpper.toUpperCase());
			productModelEdt.setSelection(goodsModelUpper.length());

		}
	};
	Runnable NewBarcodeUpperCase = new Runnable() {

		@Override
		public void run() {

			newBarcodeEdt.setText(barcodeUpper.toUpperCase());
			newBarcodeEdt.setSelection(barcodeUpper.length());
		}
	};
	/**
	 * Main-thread receiver for every successful HTTP reply; the what code tells which request
	 * produced it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				String result = msg.getData().getString("result");

				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject jObject = new JSONObject(result);
					// getJSONObject throws if "d" is missing; the catch below only prints, leaving
					// the spinner unchanged.
					JSONObject object = jObject.getJSONObject("d");

					int status = object.optInt("Status");
					String message = object.optString("Message");
					if (status == 0) {
						String result2 = object.optString("Result");
						// Result holds a JSON array encoded as a string, so it is parsed a second
						// time.
						JSONArray jArray = new JSONArray(result2);

						// An empty array sets no adapter, so getSelectedItem returns null and
						// saving reports the missing reason.
						if (jArray != null && jArray.length() > 0) {
							scrapReasonList = new ArrayList<ScrapReason>();
							// Placeholder at index 0 with id -1 so the spinner starts on a
							// non-choice; a successful save returns the selection here with
							// setSelection(0).
							ScrapReason reasonTitle = new ScrapReason();
							reasonTitle.setDictionaryId(-1);
							reasonTitle.setDictionaryValue("请选择报废原因");

							scrapReasonList.add(reasonTitle);
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject object2 = (JSONObject) jArray.opt(i);
								int dictionaryId = object2
										.optInt("DICTIONARYID");
								String dictionaryValue = object2
										.optString("DICTIONARYVALUE");
								ScrapReason reason = new ScrapReason();
								reason.setDictionaryId(dictionaryId);
								reason.setDictionaryValue(dictionaryValue);
								scrapReasonList.add(reason);
							}
							scrapReasonAdapter = new ScrapReasonSpinnerAdapter(
									MouldScrapActivity.this, scrapReasonList);

							scrapReasonSpinner.setAdapter(scrapReasonAdapter);

						}
					} else {
						CommonUtil.setDefault(2,
								getApplicationContext());
						
						CommonUtil.showBarCodeAlertDialog(status, message,
								MouldScrapActivity.this, null, null, null);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 1:// 模具信息
				result = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// In barcode change mode focus moves to the new barcode box for the next scan;
				// otherwise the mould box is cleared and reopened for another scan.
				if (mouldOperationType == -2) {
					newBarcodeEdt.setFocusable(true);
					newBarcodeEdt.requestFocus();
					newBarcodeEdt.findFocus();
				} else {
					mouldBarcodeEdt.setEnabled(true);
					mouldBarcodeEdt.setText("");
					mouldBarcodeEdt.setFocusable(true);
					mouldBarcodeEdt.requestFocus();
					mouldBarcodeEdt.findFocus();
				}

				try {
					JSONObject j1 = new JSONObject(result);
					// opt returns null for a missing "d", and the resulting NullPointerException
					// is caught by the broad catch below.
					JSONObject j2 = (JSONObject) j1.opt("d");
					int status = j2.optInt("Status");
					String message = j2.optString("Message");
					if (status == 0) {
						String result2 = j2.optString("Result");
						JSONArray jArray = new JSONArray(result2);

						if (jArray != null && jArray.length() > 0) {
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jObject2 = jArray.optJSONObject(i);
								int mouldId = jObject2.optInt("MOULDID");
								String mouldBarcode = jObject2
										.optString("MOULDBARCODE");
								String mouldStatusName = jObject2
										.optString("MOULDSTATUSNAME");
								String goodsCode = jObject2
										.optString("GOODSCODE");

								int standardGroutingNum = jObject2
										.optInt("STANDARDGROUTINGNUM");
								int groutingNum = jObject2
										.optInt("GROUTINGNUM");
								String groutingLineCode = jObject2
										.optString("GROUTINGLINECODE");
								// org.json's optString turns a JSON null into the text "null", so
								// it is mapped to an empty string for display.
								if (groutingLineCode.equals("null")) {
									groutingLineCode = "";
								}
								String groutingMouldCode = jObject2
										.optString("GROUTINGMOULDCODE");
								if (groutingMouldCode.equals("null")) {
									groutingMouldCode = "";
								}
								String userCode = jObject2
										.optString("USERCODE");
								String productionDate = CommonUtil.commonDateConverter(jObject2
										.optString("PRODUCTIONDATE"));
								MouldBarcodeInfo barcodeInfo = new MouldBarcodeInfo();
								barcodeInfo.setMouldId(mouldId);
								barcodeInfo.setMouldBarcode(mouldBarcode);
								barcodeInfo.setMouldStatusName(mouldStatusName);
								barcodeInfo.setGoodsCode(goodsCode);
								barcodeInfo
										.setStandardGroutingNum(standardGroutingNum);
								barcodeInfo.setGroutingNum(groutingNum);
								barcodeInfo.setGroutingLineCode(groutingLineCode);
								barcodeInfo
										.setGroutingMouldCode(groutingMouldCode);
								barcodeInfo.setUserCode(userCode);
								barcodeInfo
										.setProductionDate(productionDate);
								// Replies are appended, so repeated scans build up the list; only
								// barcode change mode clears it before a lookup.
								barcodeInfoList.add(barcodeInfo);
							}
							// The adapter is created once around the shared list and afterwards
							// only notified of changes.
							if (scrapAdapter == null) {
								scrapAdapter = new MouldScrapAdapter(
										MouldScrapActivity.this,
										barcodeInfoList);
								scrapListView.setAdapter(scrapAdapter);
							} else {
								scrapAdapter.notifyDataSetChanged();
							}
							// The label shows how many moulds are queued, for example three scans
							// give "保存(3)".
							saveBtn.setText("保存(" + barcodeInfoList.size() + ")");
						}
					} else {
						// Status other than 0 rejects the scan: the box is reopened and the server
						// message is shown.
						mouldBarcodeEdt.setEnabled(true);
						mouldBarcodeEdt.setText("");
						mouldBarcodeEdt.requestFocus();
						CommonUtil.setDefault(2,
								getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message,
								MouldScrapActivity.this, mouldBarcodeEdt, null, null);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2:// 保存
				// Re-enabled before parsing so the button works again whatever the outcome.
				saveBtn.setEnabled(true);

				result = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				try {
					JSONObject obj = new JSONObject(result);
					JSONObject d = obj.getJSONObject("d");
					int status = d.optInt("Status");
					String message = d.optString("Message");
					String resultStr = d.optString("Result");

					// Success resets every input and the product model state, ready for a new
					// batch.
					if (status == 0) {
						mouldBarcodeEdt.setEnabled(true);
						mouldBarcodeEdt.setText("");
						mouldBarcodeEdt.setFocusable(true);
						mouldBarcodeEdt.setFocusableInTouchMode(true);
						mouldBarcodeEdt.requestFocus();
						mouldBarcodeEdt.findFocus();
						CustomToast.showToast(getApplicationContext(), "保存成功",
								2000);
						// 保存成功，播放声音提示
						CommonUtil.playSound(getApplicationContext());
						operationDescEdt.setText("");
						productModelEdt.setText("");
						newBarcodeEdt.setText("");
						productModelValid = false;
						goodsId = 0;
						goodsCode = "";
						scrapResponsibilityEdt.setText("");

						if (barcodeInfoList != null
								&& barcodeInfoList.size() > 0) {
							// Cleared in place because the adapter shares this list; the label
							// then reads "保存(0)".
							barcodeInfoList.clear();
						}
						if (scrapAdapter != null) {
							scrapAdapter.notifyDataSetChanged();
						}
						saveBtn.setText("保存(" + barcodeInfoList.size() + ")");
						scrapReasonSpinner.setSelection(0);
					} else {
						// A failure whose Result is "0" asks for the new barcode to be scanned
						// again, so that box is emptied and focused.
						if (resultStr.equals("0")) { // 需要重新扫描新条码
							mouldBarcodeEdt.setEnabled(true);
							mouldBarcodeEdt.setText("");
							mouldBarcodeEdt.setFocusable(true);
							mouldBarcodeEdt.setFocusableInTouchMode(true);
							newBarcodeEdt.setText("");
							newBarcodeEdt.requestFocus();
							newBarcodeEdt.findFocus();
							CommonUtil.showBarCodeAlertDialog(status, message,
									MouldScrapActivity.this, null, null, null);
						} else {
							CommonUtil.showBarCodeAlertDialog(status, message,
									MouldScrapActivity.this, mouldBarcodeEdt,
									null, null);
						}
						CommonUtil.setDefault(2,
								getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case 3:// 产品型号
				result = msg.getData().getString("result");
				try {
					ProcessDialogUtils.closeProgressDilog();
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					JSONObject j3 = new JSONObject(result);
					JSONObject jobj = j3.getJSONObject("d");
					// getInt and getString throw when a key is missing, unlike the opt calls used
					// elsewhere; the JSONException is caught and only printed.
					int status = jobj.getInt("Status");
					String message = jobj.getString("Message");
					if (status == 0) {
						String result2 = jobj.optString("Result");
						JSONArray jArray = new JSONArray(result2);
						if (jArray != null && jArray.length() > 0) {
							InputMethodManager im = (InputMethodManager) productModelEdt
									.getContext().getSystemService(
											INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							// Only the first match is kept; goodsId and goodsCode are what the
							// save request sends in model-change mode.
							JSONObject jObject = (JSONObject) jArray.opt(0);
							goodsId = jObject.optInt("GOODSID");
							goodsCode = jObject.optString("GOODSCODE");
							productModelValid = true;
						} else {
							// No match counts as a failed check and empties the box for another
							// try.
							productModelValid = false;
							productModelEdt.setText("");
						}

					} else {
						productModelValid = false;
						productModelEdt.setText("");
						CommonUtil.setDefault(2,
								getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message,
								MouldScrapActivity.this, null, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;

			}
		}
	};

	/**
	 * Watches the product model box: it uppercases input and starts a check when the text ends
	 * with a newline.
	 */
	private TextWatcher productModelWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			goodsModelUpper=productModelEdt.getText().toString();
			for (int i = 0; i < goodsModelUpper.length(); i++) {
				if (goodsModelUpper.charAt(i) + 0 >= 'a'
						&& goodsModelUpper.charAt(i) + 0 <= 'z') {
					goodsModelUpperH.postDelayed(GoodsModelUpperCase, 300);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any text change clears a previous check, including setText("") and the delayed
			// uppercase rewrite.
			productModelValid = false;
			String productModel = productModelEdt.getText().toString();

			if (productModel.endsWith("\n")) {
				productModel = productModel.trim();
				if (!TextUtils.isEmpty(productModel)) {
					ProcessDialogUtils
							.showProcessDialog(MouldScrapActivity.this);
					thread = new HandlerThread("productModelThread", 5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					ProductModelRunnable productModelRunnable = new ProductModelRunnable(
							productModel);
					mHandler.post(productModelRunnable);
					// Drops the pending uppercase rewrite, which would otherwise put the
					// newline-ended text back and start a second check.
					goodsModelUpperH.removeCallbacks(GoodsModelUpperCase);
				}

			}
		}

	};

	/**
	 * Looks up one scanned barcode with the current status and operation type and sends the reply
	 * to handler as what 1.
	 */
	private class BarcodeRunnable implements Runnable { // 扫码线程

		String barcode;
		Object object;

		public BarcodeRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.object = obj;
		}

		@Override
		public void run() {
			// Each lookup has its own thread, so this lock makes overlapping lookups wait for each
			// other.
			synchronized (object) {
				client = new WebClient();
				try {
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", mould_scrap_userCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					// Every request uses the same envelope: credentials, module, action, and
					// jsonData carried as a JSON string inside the body.
					js.put("module", "PC_Mould");
					js.put("action", "CheckMouldBarcode");

					JSONObject data = new JSONObject();
					data.put("MouldBarcode", barcode);
					data.put("MouldStatus", mouldStatus);
					data.put("MouldOperationType", mouldOperationType);
					js.put("jsonData", data.toString());

					// URL is assembled from the saved ip and port plus Constants.serverAction and
					// "/DoAction".
					String result = client.doPost("http://" + serverAddress_ip
							+ ":" + serverAddress_port + Constants.serverAction
							+ "/DoAction", js.toString(),
							"application/json");

					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("result", result);
					m.setData(b);
					handler.sendMessage(m);
				} catch (Exception e) {
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Sends the queued moulds with the inputs captured when Save was pressed; the reply goes to
	 * handler as what 2.
	 */
	private class SaveRunnable implements Runnable {
		private String operationDesc;// 备注
		private String scrapResonsibility;// 责任明细
		private int scrapReasonId;// 报废原因ID
		private int goodsId;
		private String goodsCode;
		private String newBarCode;
		/**
		 * Shallow copy made during construction on the UI thread, before the worker thread reads
		 * it.
		 */
		private List<MouldBarcodeInfo> infoList = new ArrayList<MouldBarcodeInfo>(
				barcodeInfoList);

		public SaveRunnable(String operationDesc, String scrapResponsibility,
				int scrapReasonId, int goodsId, String goodsCode,
				String newBarCode) {
			this.operationDesc = operationDesc;
			this.scrapResonsibility = scrapResponsibility;
			this.scrapReasonId = scrapReasonId;
			this.goodsId = goodsId;
			this.goodsCode = goodsCode;
			this.newBarCode = newBarCode;
		}

		@Override
		public void run() {
			client = new WebClient();
			try {
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", mould_scrap_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_Mould");
				// Barcode change has its own server action; every other type goes through
				// SetMouldOperation.
				if (mouldOperationType == -2) {
					js.put("action", "ChangedMouldBarcode");
				} else {
					js.put("action", "SetMouldOperation");
				}
				// The ids are sent as a JSON array string; for example moulds 7 and 9 with reason
				// 4 give MouldIDs "[7,9]" and ScrapReason 4.
				JSONArray mouldIdArray = new JSONArray();
				for (MouldBarcodeInfo info : infoList) { // 所有模具ID
					mouldIdArray.put(info.getMouldId());
				}
				JSONObject data = new JSONObject();
				if (mouldOperationType == 2) { // 模具报废
					data.put("MouldIDs", mouldIdArray.toString());
					data.put("MouldStatus", mouldStatus);
					data.put("MouldOperationType", mouldOperationType);
					data.put("ScrapReason", scrapReasonId);
					data.put("ScrapRemarks", scrapResonsibility);
					data.put("Remarks", operationDesc);
				} else if (mouldOperationType == 3
						|| mouldOperationType == 4
						|| mouldOperationType == 5) {
					data.put("MouldIDs", mouldIdArray.toString());
					data.put("MouldStatus", mouldStatus);
					data.put("MouldOperationType", mouldOperationType);
					data.put("Remarks", operationDesc);
				} else if (mouldOperationType == -1) { // 改型
					data.put("MouldIDs", mouldIdArray.toString());
					data.put("MouldStatus", mouldStatus);
					data.put("MouldOperationType", mouldOperationType);
					data.put("Remarks", operationDesc);
					data.put("GoodsID", goodsId);
					data.put("GoodsCode", goodsCode);
				} else if (mouldOperationType == -2) { // 条码变更
					// Uses only the first queued mould; the old barcode and the new one are sent
					// together.
					MouldBarcodeInfo info = infoList.get(0);
					data.put("MouldID", info.getMouldId());
					data.put("MouldBarcode", info.getMouldBarcode());
					data.put("Remarks", operationDesc);
					data.put("NewMouldBarcode", newBarCode);
				}

				js.put("jsonData", data.toString());
				String result = client.doPost(
						"http://" + serverAddress_ip + ":" + serverAddress_port
								+ Constants.serverAction + "/DoAction",
						js.toString(), "application/json");
				Message m = new Message();
				m.what = 2;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Checks a typed product model on the server and sends the reply to handler as what 3; unlike
	 * barcode lookups it takes no lock.
	 */
	private class ProductModelRunnable implements Runnable { // 产品型号线程

		String productModel;

		public ProductModelRunnable(String productModel) {

			this.productModel = productModel;
		}

		@Override
		public void run() {
			client = new WebClient();
			try {

				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", mould_scrap_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_Mould");
				js.put("action", "CheckGoodsCodeOnMould");

				JSONObject data = new JSONObject();
				data.put("GoodsCode", productModel);
				js.put("jsonData", data.toString());
				String result = client.doPost("http://" + serverAddress_ip
						+ ":" + serverAddress_port + Constants.serverAction
						+ "/DoAction", js.toString(),
						"application/json");
				Message m = new Message();
				m.what = 3;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);

			} catch (Exception e) {
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Started only from onCreate in scrap mode; it loads the reason dictionary for that operation
	 * type.
	 */
	private class ScrapReasonRunnable implements Runnable { // 查询报废原因线程

		public ScrapReasonRunnable() {

		}

		@Override
		public void run() {
			client = new WebClient();
			try {

				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", mould_scrap_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "PC_Mould");
				js.put("action", "GetMouldOperationInit");

				JSONObject data = new JSONObject();
				data.put("MouldOperationType", mouldOperationType);
				js.put("jsonData", data.toString());
				String result = client.doPost("http://" + serverAddress_ip
						+ ":" + serverAddress_port + Constants.serverAction
						+ "/DoAction", js.toString(),
						"application/json");
				Message m = new Message();
				// what 0 here reaches handler's reason branch; the same code on exceptionHandler
				// means an error, and the two do not clash because they are separate handlers.
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);

			} catch (Exception e) {
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}

	}
}
