/*
 * Looks up a scanned or typed product barcode on the server and shows the result: a product
 * summary in a list header, then one list row per procedure record with its defects. Submitting a
 * barcode (the IME "Go" action or a trailing newline) clears the screen, locks the input and posts
 * a BarcodeRunnable to a new HandlerThread. The runnable sends the JSON reply, or a fixed error
 * text, to the main-thread handler. That handler stops the worker looper, unlocks the input and
 * parses the reply into editModel and detailList. Tapping a row opens
 * FinishedProductCheckCollectActivity, and a return with result 101 queries the last barcode
 * again.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.adapter.FinishedProductEditListAdapter;
import com.braritra.model.DefectDataDetailModel;
import com.braritra.model.DefectDeduction;
import com.braritra.model.DefectFines;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.FinishedProductEditModel;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.WorkNo;
import com.braritra.model.WorkType;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishedProductEditActivity extends Activity {

	private TextView titleTxt;
	// 返回按钮
	private ImageButton backBtn;
	// 条码
	private EditText barcodeEdt;
	/**
	 * Last submitted barcode, trimmed and with newlines removed; onActivityResult reuses it to
	 * repeat the query.
	 */
	private String barcode;

	/**
	 * Snapshot of the field text taken on every change; BarcodeUpperCase writes its upper-case
	 * form back into the field.
	 */
	private String barcodeUpper;
	/**
	 * Created when the activity is constructed, so the delayed upper-casing runs on the main
	 * thread, where the view may be touched.
	 */
	private Handler barcodeUpperH = new Handler();

	/**
	 * Shows the barcode returned by the server, not the text that was typed.
	 */
	private TextView barcodeTxt;
	// 商品类型名称
	private TextView goodsTypeTxt;
	// 商品编号
	private TextView goodsCodeTxt;
	// LOGO款式
	private TextView logoTxt;
	// 注浆日期
	private TextView groutingDateTxt;
	// 操作工号
	private TextView userCodeTxt;
	// 注浆模号
	private TextView groutingMouldCodeTxt;
	/**
	 * Holds the inflated header at position 0, so item positions are one greater than detailList
	 * indexes.
	 */
	private ListView lstView;

	private SharedPreferences preferences;
	private String finished_product_edit_userCode;
	private String serverAddress_ip;
	private String serverAddress_port;
	/**
	 * Replaced with a new instance on every BarcodeRunnable run.
	 */
	private WebClient client = null;
	private String accountCode;
	private String password;
	/**
	 * Sent together with the account, user code and password in every request envelope.
	 */
	private String sessionkey;

	/**
	 * A new HandlerThread is made for each query; the handler quits its looper once a reply or
	 * failure arrives.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	private TextView backTxt;

	private FinishedProductEditListAdapter adapter = null;

	/**
	 * Rebuilt on every successful reply; its goodsId and barcode are copied into each detail row
	 * built from the same reply.
	 */
	private FinishedProductEditModel editModel;

	/**
	 * Handed to the adapter at construction; the code clears and refills this same list and then
	 * calls notifyDataSetChanged.
	 */
	private List<DefectDataDetailModel> detailList = new ArrayList<DefectDataDetailModel>();

	/**
	 * Replaces the field text with its upper-case form and moves the cursor to the end. The
	 * resulting text change fires the TextWatcher again, but upper-case text contains no
	 * characters 'a' to 'z', so no further post is queued.
	 */
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finished_product_edit);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		finished_product_edit_userCode = preferences.getString("UserCode", "");
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		initview();
		barcodeEdt.setFocusable(true);
		barcodeEdt.requestFocus();
		allListeners();
	}

	/**
	 * The summary text views live in an inflated header, not in the activity layout, so they are
	 * looked up through head. The header is added before setAdapter, the order older Android
	 * versions require.
	 */
	private void initview() {
		titleTxt = (TextView) findViewById(R.id.title);
		View head = View.inflate(this, R.layout.finished_product_edit_head_view, null);
		backBtn = (ImageButton) findViewById(R.id.left_img);

		barcodeEdt = (EditText) head.findViewById(R.id.barcodeEdt);
		// Only the content type changes, so a numeric keyboard is shown while the accepted
		// characters stay unrestricted.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		barcodeTxt = (TextView) head.findViewById(R.id.check_barcode);
		goodsTypeTxt = (TextView) head.findViewById(R.id.check_goods_type);
		goodsCodeTxt = (TextView) head.findViewById(R.id.check_goods_code);
		logoTxt = (TextView) head.findViewById(R.id.check_logo_name);
		groutingDateTxt = (TextView) head.findViewById(R.id.check_grouting_date);
		userCodeTxt = (TextView) head.findViewById(R.id.check_user_code);
		groutingMouldCodeTxt = (TextView) head.findViewById(R.id.check_mould_code);

		backTxt = (TextView) findViewById(R.id.back);
		lstView = (ListView) findViewById(R.id.message_listview);
		lstView.addHeaderView(head);

		adapter = new FinishedProductEditListAdapter(FinishedProductEditActivity.this, detailList);
		lstView.setAdapter(adapter);
		titleTxt.setText("成品改判");

	}

	private void allListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Selecting a record opens it with request code 100, which onActivityResult checks.
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 位置 0 是头部视图
				if (position < 1) {
					return;
				}
				DefectDataDetailModel detailModel = detailList.get(position - 1);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("detailModel", detailModel);
				intent.putExtras(bundle);
				intent.setClass(FinishedProductEditActivity.this, FinishedProductCheckCollectActivity.class);
				startActivityForResult(intent, 100);
			}
		});

		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Go action starts a query, and an empty barcode is ignored. Returning
				// true consumes every editor action, including ones that do nothing here.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					barcode = barcodeEdt.getText().toString().trim();
					if (!TextUtils.isEmpty(barcode)) {
						clearData();
						// The field stays disabled until the handler replies, so a second submit
						// cannot start another query while one is running.
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFocusableInTouchMode(false);
						ProcessDialogUtils.showProcessDialog(FinishedProductEditActivity.this);
						// Each query gets its own worker thread, started with priority 5, and a
						// Handler bound to its looper.
						thread = new HandlerThread("BarCodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						FinishedProductEditActivity.BarcodeRunnable barcodeRunnable = new FinishedProductEditActivity.BarcodeRunnable(barcode);
						mHandler.post(barcodeRunnable);
					}
				}
				return true;
			}

		});

		barcodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// One delayed post of BarcodeUpperCase is queued for each lowercase ASCII letter
				// (codes 97 to 122). For example, "ab1" queues two posts, both 300 ms later, and
				// each writes the same "AB1".
				barcodeUpper = barcodeEdt.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if (barcodeUpper.charAt(i) + 0 >= 97 && barcodeUpper.charAt(i) + 0 <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Covers scanners that end their input with a newline instead of sending an IME
				// action. trim removes a trailing newline, and replaceAll removes any newline
				// inside the text.
				if (barcodeEdt.getText().toString().contains("\n")) {
					barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.showProcessDialog(FinishedProductEditActivity.this);
						clearData();
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						// While the query runs, an empty replacement (a deletion) returns the
						// existing span of dest, so the old text is kept. Any insertion returns ""
						// and is dropped, so the text cannot change. setFilters replaces every
						// filter already on the field.
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence arg0, int arg1, int arg2, Spanned arg3, int arg4,
									int arg5) {
								if (arg0.length() < 1)
									return arg3.subSequence(arg4, arg5);
								return "";
							}
						} });
						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						FinishedProductEditActivity.BarcodeRunnable barcodeRunnable = new FinishedProductEditActivity.BarcodeRunnable(barcode);
						mHandler.post(barcodeRunnable);
					}
				}
			}
		});
	}

	/**
	 * Created on the main thread as a field initializer, so handleMessage runs there and may
	 * update views. what 0 carries the raw server reply and what 1 carries a failure message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Clears pending work and quits the worker looper so that its thread ends; the
				// next query creates a new one.
				if (FinishedProductEditActivity.this.mHandler != null) {
					FinishedProductEditActivity.this.mHandler.removeCallbacksAndMessages(null);
					FinishedProductEditActivity.this.mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				String result = msg.getData().getString("result");
				// The input is reset before parsing, so another barcode can be scanned even if the
				// reply fails to parse.
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				// Returning null accepts every edit unchanged. This replaces the blocking filter
				// installed in afterTextChanged, and it does so before CommonUtil.BarcodeMaxLength
				// is applied with 50.
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence arg0, int arg1, int arg2, Spanned arg3, int arg4, int arg5) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

				JSONObject object;
				try {
					// Expected shape: {"d":{"Status","Message","Result"}}. Result is itself a JSON
					// string and is parsed a second time.
					object = new JSONObject(result);
					JSONObject objd = object.getJSONObject("d");
					int status = objd.optInt("Status");
					String message = objd.optString("Message");
					// 成功
					if (status == 0) {
						String result1 = objd.optString("Result");
						JSONObject resultObj = new JSONObject(result1);
						JSONArray totalArray = resultObj.optJSONArray("PDAGoodsDataTotal");
						FinishedProductEditActivity.this.editModel = new FinishedProductEditModel();
						// Only the first element of PDAGoodsDataTotal is used. If the array is
						// missing or empty, editModel keeps its unset values and the header texts
						// stay empty, because clearData emptied them before the request.
						if (totalArray != null && totalArray.length() > 0) {
							JSONObject totalObj = totalArray.optJSONObject(0);

							String barcode = totalObj.optString("BARCODE");
							String goodsTypeName = totalObj.optString("GOODSTYPENAME");
							// optInt gives 0 when GOODSID is missing, so the stored id becomes
							// "0".
							int goodsId = totalObj.optInt("GOODSID");
							String goodsCode = totalObj.optString("GOODSCODE");
							String logoName = totalObj.optString("LOGONAME");
							String groutingDate = totalObj.optString("GROUTINGDATE");
							String userCode = totalObj.optString("USERCODE");
							String groutingMouldCode = totalObj.optString("GROUTINGMOULDCODE");
							editModel.setBarcode(barcode);
							editModel.setGoodsTypeName(goodsTypeName);
							editModel.setGoodsCode(goodsCode);
							editModel.setGoodsId(String.valueOf(goodsId));
							editModel.setLogoName(logoName);
							editModel.setGroutingDate(groutingDate);
							editModel.setUserCode(userCode);
							editModel.setGroutingMouldCode(groutingMouldCode);

							barcodeTxt.setText(barcode);
							goodsTypeTxt.setText(goodsTypeName);
							goodsCodeTxt.setText(goodsCode);
							logoTxt.setText(logoName);
							groutingDateTxt.setText(groutingDate);
							userCodeTxt.setText(userCode);
							groutingMouldCodeTxt.setText(groutingMouldCode);

						}
						// Each element becomes one DefectDataDetailModel, appended to detailList,
						// which clearData emptied before the request. The casts assume every
						// element is a JSON object.
						JSONArray defectDataDetailArray = resultObj.optJSONArray("PDADefectDataDetailList");
						if (defectDataDetailArray != null && defectDataDetailArray.length() > 0) {
							for (int i = 0; i < defectDataDetailArray.length(); i++) {
								JSONObject detailObj = (JSONObject) defectDataDetailArray.opt(i);
								String productionDataId = detailObj.optString("ProductionDataID");
								String procedureId = detailObj.optString("ProcedureID");
								String specialRepairFlag = detailObj.optString("SpecialRepairFlag");
								String procedureName = detailObj.optString("ProcedureName");
								String procedureUserCode = detailObj.optString("ProcedureUserCode");
								String procedureTime = detailObj.optString("ProcedureTime");
								String goodsLevelType = detailObj.optString("GoodsLevelTypeName");

								JSONArray defectArray = detailObj.optJSONArray("ProductionDefects");
								List<ProductDefectInfo> productDefectList = new ArrayList<ProductDefectInfo>();
								if (defectArray != null && defectArray.length() > 0) {
									for (int j = 0; j < defectArray.length(); j++) {
										JSONObject defectObj = (JSONObject) defectArray.opt(j);
										int productionDefectId = defectObj.optInt("ProductionDefectID");
										int defectId = defectObj.optInt("DefectID");
										String defectCode = defectObj.optString("DefectCode");
										String defectName = defectObj.optString("DefectName");
										int defectPositionId = defectObj.optInt("DefectPositionID");
										String defectPositionCode = defectObj.optString("DefectPositionCode");
										String defectPositionName = defectObj.optString("DefectPositionName");
										int defectProcedureId = defectObj.optInt("DefectProcedureID");
										String defectProcedureCode = defectObj.optString("DefectProcedureCode");
										String defectProcedureName = defectObj.optString("DefectProcedureName");
										int defectUserId = defectObj.optInt("DefectUserID");
										String defectUserCode = defectObj.optString("DefectUserCode");
										String defectUserName = defectObj.optString("DefectUserName");
										// optDouble gives NaN when the key is missing, so the
										// stored deduction text becomes "NaN"; a value of 2 is
										// stored as "2.0".
										double defectDeductionNum = defectObj.optDouble("DefectDeductionNum");
										// DefectFine supplies the fines id, and DefectFineCode is
										// stored as the fines name.
										int defectFinesId = defectObj.optInt("DefectFine");
										String defectFinesCode = defectObj.optString("DefectFineCode");
										// 缺陷信息对象
										ProductDefectInfo defectInfo = new ProductDefectInfo();
										// DefectNo
										DefectNo defectNo = new DefectNo();
										defectNo.setDefectId(defectId);
										defectNo.setDefectCode(defectCode);
										defectNo.setDefectName(defectName);
										// DefectLocation
										DefectLocation loc = new DefectLocation();
										loc.setDefectPositionCode(defectPositionCode);
										loc.setDefectPositionId(defectPositionId);
										loc.setDefectPositionName(defectPositionName);
										// ResponsibilityProcedure
										ResponsibilityProcedure procedure = new ResponsibilityProcedure();
										procedure.setDutyProcedureId(defectProcedureId);
										procedure.setDutyProcedureCode(defectProcedureCode);
										procedure.setDutyProcedureName(defectProcedureName);
										// WorkNo
										WorkNo workNo = new WorkNo();
										workNo.setUserId(defectUserId);
										workNo.setUserCode(defectUserCode);
										workNo.setUserName(defectUserName);
										// WorkType
										WorkType workType = new WorkType();
										int defectJobs = defectObj.optInt("DefectJobs");
										String defectJobsName = defectObj.optString("DefectJobsName");
										workType.setJobsID(defectJobs);
										workType.setJobsName(defectJobsName);
										JSONArray dutyPersonArray = defectObj.optJSONArray("DefectResponsibles");
										// The duty-person list is set only when DefectResponsibles
										// has entries; otherwise defectInfo keeps whatever list it
										// was created with.
										if (dutyPersonArray != null && dutyPersonArray.length() > 0) {
											List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
											for (int k2 = 0; k2 < dutyPersonArray.length(); k2++) {
												JSONObject jObject = (JSONObject) dutyPersonArray.opt(k2);
												int productDefectId = jObject.optInt("ProductionDefectID");
												int staffId = jObject.optInt("StaffID");
												String staffName = jObject.optString("StaffName");
												int userId = jObject.optInt("UserID");
												String userCode = jObject.optString("UserCode");
												int uJobsId = jObject.optInt("UJobsID");
												int sJobsId = jObject.optInt("SJobsID");
												int staffStatus = jObject.optInt("StaffStatus");

												DutyPerson dPerson = new DutyPerson();
												dPerson.setProductDefectId(productDefectId);
												dPerson.setStaffId(staffId);
												dPerson.setStaffName(staffName);
												dPerson.setUserId(userId);
												dPerson.setUserCode(userCode);
												// UJobsID goes into jobsId and SJobsID into sJobsId.
												dPerson.setJobsId(uJobsId);
												dPerson.setsJobsId(sJobsId);
												dPerson.setStaffStatus(staffStatus);
												dutyPersonList.add(dPerson);
											}
											defectInfo.setDutyPersonList(dutyPersonList);
										}

										// DefectFines

										DefectFines defectFines = new DefectFines();
										defectFines.setDefectFinesId(defectFinesId);
										defectFines.setDefectFinesName(defectFinesCode);

										// DefectDeduction
										DefectDeduction defectDeduction = new DefectDeduction();
										defectDeduction.setDefectDeductionNum(String.valueOf(defectDeductionNum));

										String specialDefect = defectObj.optString("SpecialDefect");

										defectInfo.setDefectFines(defectFines);
										defectInfo.setDefectDeduction(defectDeduction);

										defectInfo.setEditFlag("edit");
										// A missing ProductionDefectID reads as 0 and is stored as
										// "0".
										defectInfo.setProductionDefectId(String.valueOf(productionDefectId));

										defectInfo.setDefectNo(defectNo);
										defectInfo.setDefectLocation(loc);
										defectInfo.setResponsibilityProcedure(procedure);
										defectInfo.setWorkno(workNo);
										defectInfo.setWorkType(workType);
										// "是" (yes) gives true. "否" (no), any other text, and a
										// missing key (optString returns "") all give false.
										boolean specialDefectFlag = false;
										if (specialDefect.equals("否")) {
											specialDefectFlag = false;
										} else if (specialDefect.equals("是")) {
											specialDefectFlag = true;
										}
										defectInfo.setSpecialDefectFlag(specialDefectFlag);
										productDefectList.add(defectInfo);
									}
								}
								DefectDataDetailModel detailModel = new DefectDataDetailModel();
								detailModel.setProcedureId(procedureId);
								detailModel.setSpecialRepairFlag(specialRepairFlag);
								// These values come from editModel, which the totals block above
								// filled from the same reply, so that block must run first.
								detailModel.setGoodsId(editModel.getGoodsId());
								detailModel.setGoodsLevelTypeName(goodsLevelType);
								detailModel.setBarcode(editModel.getBarcode());
								detailModel.setProductionDataId(productionDataId);
								detailModel.setProcedureName(procedureName);
								detailModel.setProcedureTime(procedureTime);
								detailModel.setProcedureUserCode(procedureUserCode);
								detailModel.setProductDefectList(productDefectList);
								detailList.add(detailModel);
							}
							// The adapter is notified only when rows were added; an empty reply
							// leaves the list that clearData already emptied.
							adapter.notifyDataSetChanged();
						}

					} else {
						CommonUtil.showBarCodeAlertDialog(status, message, FinishedProductEditActivity.this,
								FinishedProductEditActivity.this.barcodeEdt, null, null);
						CommonUtil.setDefault(2, getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					clearData();
					CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
				}
				break;
			// Failure path: closes the dialog, stops the worker looper, resets the input and shows
			// the message carried in the bundle for 2000 ms.
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (FinishedProductEditActivity.this.mHandler != null) {
					FinishedProductEditActivity.this.mHandler.removeCallbacksAndMessages(null);
					FinishedProductEditActivity.this.mHandler.getLooper().quit();
				}
				String message1 = msg.getData().getString("message");
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message1, 2000);
				break;
			default:
				break;
			}
		}
	};

	/** 按条码查询缺陷数据的线程处理 */
	private class BarcodeRunnable implements Runnable {
		private String barCode;

		public BarcodeRunnable(String code) {
			barCode = code;
		}

		/**
		 * Runs on the worker thread. It builds the envelope from the stored credentials, with
		 * module "FinishedProductTamper" and action "GetDefectData". jsonData carries the inner
		 * object serialized to a string, not as a nested object. It posts the envelope to ip:port
		 * plus Constants.serverAction plus "/DoAction".
		 */
		@Override
		public void run() {
			try {
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", finished_product_edit_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "FinishedProductTamper");
				js.put("action", "GetDefectData");
				JSONObject data = new JSONObject();
				data.put("barcode", barCode);
				js.put("jsonData", data.toString());
				String result = client.doPost(
						"http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction",
						js.toString(), "application/json");
				// The reply is passed on unparsed, and all parsing and view updates happen in the
				// handler on the main thread.
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				FinishedProductEditActivity.this.handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				FinishedProductEditActivity.this.handler.sendMessage(m);
			}
		}
	}

	/**
	 * Empties the header texts and the list. The adapter is notified only if the list held items,
	 * since an empty list has nothing to redraw.
	 */
	private void clearData() {
		barcodeTxt.setText("");
		goodsTypeTxt.setText("");
		goodsCodeTxt.setText("");
		logoTxt.setText("");
		groutingDateTxt.setText("");
		userCodeTxt.setText("");
		groutingMouldCodeTxt.setText("");
		if (detailList != null && detailList.size() > 0) {
			detailList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Only request code 100 returning result code 101 repeats the query for the last barcode,
	 * using the same worker-thread setup as a scan; any other result leaves the screen as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		if (requestCode == 100 && resultCode == 101) {
			clearData();
			ProcessDialogUtils.showProcessDialog(FinishedProductEditActivity.this);
			thread = new HandlerThread("barcodeThread", 5);
			thread.start();
			mHandler = new Handler(thread.getLooper());
			FinishedProductEditActivity.BarcodeRunnable barcodeRunnable = new FinishedProductEditActivity.BarcodeRunnable(barcode);
			mHandler.post(barcodeRunnable);
		}
	}
}
