/*
 * Lets an operator revise the defect list of one finished product. It shows the product record
 * passed in as extras and checks a typed defect code and defect position against the server. It
 * then hands them to RecordProductDefectActivity to add a defect, and finally uploads the whole
 * list. Each server call runs on a fresh HandlerThread whose handler is kept in mHandler, and the
 * runnable posts its JSON reply to handler (what 0, 1 or 2) or, on failure, to exceptionHandler or
 * saveValidHandler; those handlers are created on the main thread so they may touch views, quit
 * the worker's looper and close the progress dialog. The flags defectnovalid and
 * defectlocationvalid are set only by successful lookups and cleared by any edit, and recording a
 * defect requires both.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.adapter.FinishedProductDefectAdapter;
import com.braritra.adapter.FinishedProductDefectAdapter.onRightItemClickListener;
import com.braritra.model.DefectDataDetailModel;
import com.braritra.model.DefectDeduction;
import com.braritra.model.DefectFines;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.WorkNo;
import com.braritra.model.WorkType;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.SwipeListView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishedProductCheckCollectActivity extends Activity {
	private TextView title, userCodeTxt, goodsLevelTypeTxt,
			procedureNameTxt, procedureTimeTxt, barcodeTxt, repairTxt, bugnametxt, back;
	/**
	 * Working list shown in mListView and uploaded on save; it starts as the model's list, swipe
	 * deletes remove entries from it, and a list returned by RecordProductDefectActivity replaces
	 * it.
	 */
	private List<ProductDefectInfo> productBugList;
	private SwipeListView mListView;
	/**
	 * Replaced by a new WebClient at the start of each request, on whichever worker thread runs
	 * that request.
	 */
	private WebClient client = null;
	private FinishedProductDefectAdapter mAdapter;
	private EditText bugnoEdt, locEdt;
	/**
	 * Request context is read from the "user" preferences in onCreate, each defaulting to an empty
	 * string when its key is absent; defectno and defectLocation hold the last trimmed input sent
	 * for lookup.
	 */
	private String accountCode, finished_product_check_collect_userCode, password,
			sessionkey, defectno, defectLocation, serverAddress_ip,
			serverAddress_port;
	private int defectId;
	private String defectName;
	private Button recordBug, saveBtn;
	private ImageButton backBtn;
	private DefectDataDetailModel detailModel;
	/**
	 * Results of the last successful lookups, passed on to the record screen; they stay set after
	 * the inputs are edited, so only the flags below tell whether they still match the fields.
	 */
	private DefectNo defectNo;
	private DefectLocation dl;
	private SharedPreferences preferences;
	/**
	 * True only after the server accepted the current text of the matching field; the text
	 * watchers clear them on every change, including programmatic setText calls.
	 */
	private boolean defectnovalid, defectlocationvalid;
	/**
	 * Most recent worker thread and the handler on its looper; each lookup or save overwrites
	 * both, and the result handlers quit this looper once the reply arrives.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Lock shared by every SaveRunnable, so two save threads cannot build and post their payloads
	 * at the same time.
	 */
	public Object obj = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_finished_product_collect);
		// The caller must supply the product record under the "detailModel" extra; its defect list
		// becomes the working list shown below.
		detailModel = (DefectDataDetailModel) getIntent().getExtras()
				.getSerializable("detailModel");
		productBugList = detailModel.getProductDefectList();
		initView();

		// Server address, port and credentials are read once here and reused by every request URL
		// and body.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		finished_product_check_collect_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		// The title repeats the procedure name with a fixed suffix, while the other fields copy
		// the record as stored.
		title.setText(detailModel.getProcedureName() + "(改判)");
		userCodeTxt.setText(detailModel.getProcedureUserCode());
		goodsLevelTypeTxt.setText(detailModel.getGoodsLevelTypeName());
		procedureNameTxt.setText(detailModel.getProcedureName());
		procedureTimeTxt.setText(detailModel.getProcedureTime());
		barcodeTxt.setText(detailModel.getBarcode());
		// Maps the flag "0" or "1" to one of two labels; any other value leaves the label empty,
		// which later blocks recording a defect.
		String repairFlag = detailModel.getSpecialRepairFlag();
		String repair = "";
		if (repairFlag.equals("0")) {
			repair = "否";
		} else if (repairFlag.equals("1")) {
			repair = "是";
		}
		repairTxt.setText(repair);
		// The adapter receives the swipe width so each row's right-hand delete view fits the list.
		mAdapter = new FinishedProductDefectAdapter(
				FinishedProductCheckCollectActivity.this,
				mListView.getRightViewWidth(), productBugList);
		mListView.setAdapter(mAdapter);
		// The save label carries the current defect count in parentheses, so a list of 3 entries
		// shows 3; every change to the list refreshes it.
		saveBtn.setText("保存(" + productBugList.size() + ")");
		mAdapter.setOnRightItemClickListener(new onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				// getChildAt counts only visible rows, so the adapter position is shifted by the
				// first visible one: position 7 with row 5 at the top selects child 2.
				mListView.deleteItem(mListView.getChildAt(position
						- mListView.getFirstVisiblePosition()));
				productBugList.remove(position);
				saveBtn.setText("保存(" + productBugList.size() + ")");
				mAdapter.notifyDataSetChanged();
			}
		});
		AllListeners();
	}

	private void initView() {
		backBtn = (ImageButton)findViewById(R.id.left_img);
		back = (TextView) findViewById(R.id.back);
		barcodeTxt = (TextView) findViewById(R.id.check_barcode);
		repairTxt = (TextView) findViewById(R.id.repairFlagTxt);
		goodsLevelTypeTxt = (TextView) findViewById(R.id.goodsLevelTypeTxt);
		procedureNameTxt = (TextView) findViewById(R.id.check_procedure_name);
		procedureTimeTxt = (TextView) findViewById(R.id.check_procedure_time);
		mListView = (SwipeListView) findViewById(R.id.listview);
		title = (TextView) findViewById(R.id.title);
		userCodeTxt = (TextView) findViewById(R.id.check_user_code);
		bugnoEdt = (EditText) findViewById(R.id.bugnoEdt);
		// setRawInputType only changes the keyboard type requested, not the key listener of the
		// field.
		bugnoEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		bugnametxt = (TextView) findViewById(R.id.bugnametxt);
		locEdt = (EditText) findViewById(R.id.locEdt);
		locEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		recordBug = (Button) findViewById(R.id.check_record_bug);
		saveBtn = (Button) findViewById(R.id.check_save);
	}

	
	/**
	 * Wires every input handler; called once from onCreate after the adapter is set up.
	 */
	private void AllListeners(){
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProcessDialogUtils.showProcessDialog(
						FinishedProductCheckCollectActivity.this);
				// Disabling the button before posting keeps a second save from starting until the
				// reply or error handler re-enables it.
				if (saveBtn.isEnabled()) {
					saveBtn.setEnabled(false);
					//打开子线程
					thread = null;
					// A new worker thread per save; its looper is quit by the result handler,
					// which lets the thread end.
					thread = new HandlerThread("SaveThread", 5);
					thread.start();
					
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					// The runnable locks on obj, the same lock every save uses.
					SaveRunnable runnable = new SaveRunnable(obj);
					mHandler.post(runnable);
				}
			}
		});
		
		bugnoEdt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME Next action triggers a lookup, yet returning true consumes every
				// editor action for this field.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					ProcessDialogUtils.showProcessDialog(
							FinishedProductCheckCollectActivity.this);
					defectno = bugnoEdt.getText().toString().trim();
					// A non-empty code is checked on a worker thread with the reply landing in
					// handler case 0; an empty code closes the dialog shown above and refocuses
					// the field.
					if (!TextUtils.isEmpty(defectno)) {
						//打开子线程
						thread = null;
						thread = new HandlerThread("bugnoThread", 5);
						thread.start();
						
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugnoRunnable);
					} else {
						Toast.makeText(getApplicationContext(), "缺陷号不能为空",
								Toast.LENGTH_SHORT).show();
						ProcessDialogUtils.closeProgressDilog();
						bugnoEdt.setFocusable(true);
						bugnoEdt.requestFocus();
					}
				}
				return true;
			}
		});

		bugnoEdt.addTextChangedListener(new TextWatcher() {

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
				// Any edit drops the last successful lookup, so the code must be checked again
				// before recording.
				defectnovalid = false;
			}
		});

		locEdt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Position lookup runs on the IME Go action, and its reply lands in handler case
				// 1.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					defectLocation = locEdt.getText().toString().trim();
					if (!TextUtils.isEmpty(defectLocation)) {
						ProcessDialogUtils.showProcessDialog(
								FinishedProductCheckCollectActivity.this);
						//打开子线程
						thread = null;
						thread = new HandlerThread("buglocationThread", 5);
						thread.start();
						
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						mHandler.post(bugLocationRunnable);
					} else {
						ProcessDialogUtils.closeProgressDilog();
						Toast.makeText(getApplicationContext(), "缺陷位置不能为空",
								Toast.LENGTH_SHORT).show();
						locEdt.setFocusable(true);
						locEdt.requestFocus();
					}
				}
				return true;
			}
		});

		locEdt.addTextChangedListener(new TextWatcher() {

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
				// Same rule as the defect code: editing drops the validated state.
				defectlocationvalid = false;
			}
		});

		recordBug.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order: barcode, repair label, defect code present, code
				// validated, position present, position validated; the first failure shows a toast
				// and stops.
				String barcode = barcodeTxt.getText().toString();
				if (TextUtils.isEmpty(barcode)) {
					Toast.makeText(getApplicationContext(), "产品条码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					String repairFlag = repairTxt.getText().toString();
					if (TextUtils.isEmpty(repairFlag)) {
						Toast.makeText(getApplicationContext(), "干补标识不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						defectno = bugnoEdt.getText().toString().trim();
						if (TextUtils.isEmpty(defectno)) {
							Toast.makeText(getApplicationContext(), "缺陷号不能为空",
									Toast.LENGTH_SHORT).show();
							bugnoEdt.setFocusable(true);
							bugnoEdt.requestFocus();
						} else {
							if (defectnovalid == false) {
								Toast.makeText(getApplicationContext(),
										"请在缺陷号输入框内按回车键验证缺陷号",
										Toast.LENGTH_SHORT).show();
								bugnoEdt.setFocusable(true);
								bugnoEdt.requestFocus();
							} else {
								defectLocation = locEdt.getText().toString()
										.trim();
								if (TextUtils.isEmpty(defectLocation)) {
									Toast.makeText(getApplicationContext(),
											"缺陷位置不能为空",
											Toast.LENGTH_SHORT).show();
									bugnoEdt.setFocusable(true);
									bugnoEdt.requestFocus();
								} else {
									if (defectlocationvalid == false) {
										Toast.makeText(getApplicationContext(),
												"请在缺陷位置输入框内按回车键验证缺陷位置",
												Toast.LENGTH_SHORT).show();
										locEdt.setFocusable(true);
										locEdt.requestFocus();
									} else {
										// The record screen gets the procedure id, repair flag,
										// barcode, the validated DefectNo and DefectLocation, and
										// the current list; its reply is read in onActivityResult
										// under request code 100.
										Bundle bundle = new Bundle();
										try {
											Intent intent = new Intent();
											// parseInt throws if the procedure id is not a decimal
											// integer; the catch below takes it with no message
											// and no screen opens.
											bundle.putInt(
													"proId",
													Integer.parseInt(detailModel
															.getProcedureId()));
											bundle.putInt("modeltype", -1);
											bundle.putString(
													"repairFlag",
													detailModel
															.getSpecialRepairFlag());
											bundle.putString(
													"barCode",
													detailModel
															.getBarcode());
											bundle.putString("operationFlag",
													"add");
											bundle.putSerializable("defectNo",
													defectNo);
											bundle.putSerializable(
													"defectLocation", dl);
											bundle.putSerializable(
													"productBugList",
													(Serializable) productBugList);
											intent.putExtras(bundle);
											intent.setClass(
													FinishedProductCheckCollectActivity.this,
													RecordProductDefectActivity.class);
											startActivityForResult(intent, 100);
										} catch (Exception e) {
										}

									}
								}
							}
						}
					}
				}
			}
		});
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empties the working list before leaving; the icon button below finishes without
				// touching it.
				if (productBugList != null) {
					if (productBugList.size() > 0) {
						productBugList.removeAll(productBugList);
					}
				}
				finish();
			}
		});
		
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}

	/**
	 * 处理缺陷号查询、缺陷位置查询及保存结果的handler
	 */
	Handler handler = new Handler() {
		// Runs on the main thread: what 0 is a defect code reply, 1 a position reply, 2 a save
		// reply.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle data = msg.getData();
				String json;
				try {
					json = data.getString("bugnoResult");
					ProcessDialogUtils.closeProgressDilog();
					// The worker's looper is quit before parsing, so its thread ends even if the
					// reply cannot be parsed.
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}

					// The reply has the form {"d":{Status, Message, Result}} where Result is
					// itself a JSON string parsed again; Status 0 with an empty ErrMsg means the
					// code is accepted for this procedure.
					JSONObject j = new JSONObject(json);
					JSONObject jo = (JSONObject) j.opt("d");
					int status = jo.optInt("Status");
					String message = jo.optString("Message");
					if (status == 0) {
						String result = jo.optString("Result");

						JSONObject jre = new JSONObject(result);
						String errmsg = jre.optString("ErrMsg");
						if (errmsg.equals("")) {
							defectnovalid = true;
							// Builds the DefectNo handed to the record screen: server id and name
							// plus the code exactly as typed.
							defectNo = new DefectNo();
							defectId = jre.optInt("DefectID");
							defectNo.setDefectId(defectId);
							defectName = jre.optString("DefectName");
							defectNo.setDefectName(defectName);
							defectNo.setDefectCode(defectno);
							bugnametxt.setText(defectName);
							locEdt.setFocusable(true);
							locEdt.requestFocus();
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
						} else {
							defectnovalid = false;
							// Clearing the field also fires its watcher, which leaves
							// defectnovalid false.
							bugnoEdt.setText("");
							bugnametxt.setText("");
							bugnoEdt.setFocusable(true);
							bugnoEdt.requestFocus();
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showAlertDialog(status, errmsg,
									FinishedProductCheckCollectActivity.this);
						}
					} else {
						// A non-zero Status shows the top-level Message rather than ErrMsg.
						defectnovalid = false;
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showAlertDialog(status, message,
								FinishedProductCheckCollectActivity.this);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				data = msg.getData();
				json = data.getString("buglocResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					ProcessDialogUtils.closeProgressDilog();
					JSONObject j = new JSONObject(json);
					JSONObject jo = j.getJSONObject("d");
					int status = jo.optInt("Status");
					String message = jo.optString("Message");
					// Hides the soft keyboard using the window token of whatever view currently
					// has focus.
					InputMethodManager inputMethodManager = (InputMethodManager) locEdt
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							FinishedProductCheckCollectActivity.this
									.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					if (status == 0) {
						String result = jo.optString("Result");

						JSONObject jre = new JSONObject(result);
						String errmsg = jre.optString("ErrMsg");
						if (errmsg.equals("")) {
							defectlocationvalid = true;
							int defectPositionId = jre
									.optInt("DefectPositionID");
							String defectPositionName = jre
									.optString("DefectPositionName");
							// The DefectLocation keeps the server id and name together with the
							// code as typed.
							dl = new DefectLocation();
							dl.setDefectPositionId(defectPositionId);
							dl.setDefectPositionCode(defectLocation);
							dl.setDefectPositionName(defectPositionName);

							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
						} else {
							defectlocationvalid = false;
							locEdt.setText("");
							locEdt.setFocusable(true);
							locEdt.requestFocus();
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showAlertDialog(status, errmsg,
									FinishedProductCheckCollectActivity.this);
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
						}
					} else {
						defectlocationvalid = false;
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showAlertDialog(status, message,
								FinishedProductCheckCollectActivity.this);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Re-enabling save here pairs with the disable in the save click handler.
				saveBtn.setEnabled(true);
				ProcessDialogUtils.closeProgressDilog();
				String result = msg.getData().getString("result");
				try {
					JSONObject resultObj = new JSONObject(result);
					JSONObject dataObj = resultObj.getJSONObject("d");
					int status = dataObj.getInt("Status");
					String message = dataObj.getString("Message");
					
					// Status 0 means the upload was accepted: the activity returns result code 101
					// to its caller and closes; otherwise the message is shown and the screen
					// stays open for another try.
					if (status == 0) {
						CommonUtil.playSound(getApplicationContext());
						CustomToast
								.showToast(getApplicationContext(), "上传成功", 2000);
						Intent intent = new Intent();
						setResult(101, intent);
						finish();
					} else {
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message,
								FinishedProductCheckCollectActivity.this, null, bugnoEdt, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	/**
	 * Runs on the worker thread, posting the credentials, procedure id and typed code, then
	 * forwarding the raw reply string to handler; any failure goes to exceptionHandler, whose what
	 * 0 is separate from handler's.
	 */
	private Runnable bugnoRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", finished_product_check_collect_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("procedureID", detailModel.getProcedureId());
				js.put("defectCode", defectno);
				String result = client.doPost("http://" + serverAddress_ip
						+ ":" + serverAddress_port + Constants.serverAction
						+ "/GetDefectByProcedureIDAndDefectCode", js.toString(),
						"application/json");
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("bugnoResult", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
    			m.what = 0;
    			Bundle b = new Bundle();
    			b.putString("message", "网络连接异常");
    			m.setData(b);
    			exceptionHandler.sendMessage(m);
			}
		}
	};
	
	/**
	 * Error path for the defect code lookup only: quits the worker, closes the dialog, shows the
	 * message as a toast and refocuses the code field.
	 */
	private Handler exceptionHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				String errorMessage = msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), errorMessage, 2000);
				bugnoEdt.setFocusable(true);				
				bugnoEdt.requestFocus();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Same shape as the code lookup but keyed by the product's goods id and the typed position;
	 * its failures go to saveValidHandler.
	 */
	private Runnable bugLocationRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				client = null;
				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", finished_product_check_collect_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("goodsID", detailModel.getGoodsId());
				js.put("positionCode", defectLocation);
				String result = client.doPost("http://" + serverAddress_ip
						+ ":" + serverAddress_port + Constants.serverAction
						+ "/GetDefectPositionByGoodsIDAndPositionCode",
						js.toString(), "application/json");

				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("buglocResult", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message errorMsg = new Message();
				errorMsg.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				errorMsg.setData(b);
				saveValidHandler.sendMessage(errorMsg);
			}
		}
	};
	
	/**
	 * Error path shared by the position lookup and the save; besides cleanup it re-enables the
	 * save button, which the save path relies on.
	 */
	Handler saveValidHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				saveBtn.setEnabled(true);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Resets both inputs; each filter returns null, which keeps typed text unchanged, and
		// replaces any filters set earlier.
		if (requestCode == 101 && resultCode == 103) {
			bugnoEdt.setEnabled(true);
			bugnoEdt.setText("");
			bugnoEdt.setFocusable(true);
			bugnoEdt.setFocusableInTouchMode(true);
			bugnoEdt.setFilters(new InputFilter[] {
				new InputFilter()
				{
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						return null;
					}
				}
			});
			
			locEdt.setEnabled(true);
			locEdt.setText("");
			locEdt.setFocusable(true);
			locEdt.setFocusableInTouchMode(true);
			locEdt.setFilters(new InputFilter[] {
				new InputFilter()
				{
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						return null;
					}
				}
			});
			
		}

		// Result code 101 from request 100 carries the updated list under "productBugList"; only a
		// non-empty list rebuilds the adapter and clears the inputs, and any exception is taken
		// silently.
		if (requestCode == 100 && resultCode == 101) {
			try {
				productBugList = (List<ProductDefectInfo>) data.getExtras()
						.getSerializable("productBugList");
				if (productBugList != null) {
					if (productBugList.size() > 0) {
						bugnoEdt.setText("");
						bugnoEdt.requestFocus();
						locEdt.setText("");
						bugnametxt.setText("");
						mAdapter = new FinishedProductDefectAdapter(
								FinishedProductCheckCollectActivity.this,
								mListView.getRightViewWidth(), productBugList);
						mListView.setAdapter(mAdapter);
						saveBtn.setText("保存(" + productBugList.size() + ")");
						// The new adapter needs the delete listener again, with the same index
						// shift as in onCreate.
						mAdapter.setOnRightItemClickListener(new onRightItemClickListener() {
							@Override
							public void onRightItemClick(View v, int position) {
								mListView.deleteItem(mListView
										.getChildAt(position - mListView.getFirstVisiblePosition()));
								productBugList.remove(position);
								saveBtn.setText("保存(" + productBugList.size() + ")");
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds and posts the full defect list for the product under module FinishedProductTamper and
	 * action SaveDefectData.
	 */
	private class SaveRunnable implements Runnable{
		Object obj;
		
		public SaveRunnable(Object obj) {
			this.obj = obj;
		}
		
		@Override
		public void run() {
			synchronized (obj) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", finished_product_check_collect_userCode);
					jsonObject.put("userPassword", password);
					jsonObject.put("sessionKey", sessionkey);
					jsonObject.put("module", "FinishedProductTamper");
					jsonObject.put("action", "SaveDefectData");

					// Payload nesting: jsonData is a string holding
					// {"ProductionDataEntity":{ProductionDataID, ProcedureID,
					// ProductionDefects:[...]}}, so the defects travel as JSON text inside the
					// outer JSON body.
					JSONObject productionData = new JSONObject();
					JSONObject productionDataEntity = new JSONObject();
					productionData.put("ProductionDataID", detailModel.getProductionDataId());
					productionData.put("ProcedureID", detailModel.getProcedureId());

					JSONArray defectArray = new JSONArray();
					// An empty list still posts, sending ProductionDefects as an empty array.
					if (productBugList != null && productBugList.size() > 0) {
						for (int i = 0; i < productBugList.size(); i++) {
							// 缺陷明细上传
							ProductDefectInfo defectInfo = productBugList
									.get(i);
							String editFlag = defectInfo.getEditFlag();
							JSONObject defectObj = new JSONObject();
							String productDefectId = defectInfo
									.getProductionDefectId();// 编辑时上传则传productiondefectId，否则传0
							// Edited entries keep their stored id, while any other flag sends "0";
							// an entry flagged "add" goes up with ProductionDefectID "0".
							if (editFlag.equals("edit")) {
								defectObj.put("ProductionDefectID",
										productDefectId);
							} else {
								defectObj.put("ProductionDefectID", "0");
							}

							DefectNo defectNo = defectInfo.getDefectNo();
							int defectId = defectNo.getDefectId();
							String defectCode = defectNo.getDefectCode();
							String defectName = defectNo.getDefectName();
							defectObj.put("DefectID", defectId);
							defectObj.put("DefectCode", defectCode);
							defectObj.put("DefectName", defectName);

							DefectLocation dLocation = defectInfo
									.getDefectLocation();
							defectObj.put("DefectPositionID",
									dLocation.getDefectPositionId());
							defectObj
									.put("DefectPositionCode",
											dLocation.getDefectPositionCode());
							defectObj
									.put("DefectPositionName",
											dLocation.getDefectPositionName());

							ResponsibilityProcedure defectProcedure = defectInfo
									.getResponsibilityProcedure();
							// A responsible procedure id of 0 is sent as three empty strings.
							if (defectProcedure.getDutyProcedureId() == 0) {
								defectObj.put("DefectProcedureID", "");
								defectObj.put("DefectProcedureCode", "");
								defectObj.put("DefectProcedureName", "");
							} else {
								defectObj.put("DefectProcedureID",
										defectProcedure.getDutyProcedureId());
								defectObj.put("DefectProcedureCode",
										defectProcedure.getDutyProcedureCode());
								defectObj.put("DefectProcedureName",
										defectProcedure.getDutyProcedureName());
							}
							WorkNo workNo = defectInfo.getWorkno();
							defectObj.put("DefectUserID", workNo.getUserId());
							defectObj.put("DefectUserCode",
									workNo.getUserCode());
							defectObj.put("DefectUserName",
									workNo.getUserName());

							WorkType workType = defectInfo.getWorkType();
							defectObj.put("DefectJobs", workType.getJobsID());
							defectObj.put("DefectJobsName",
									workType.getJobsName());
							DefectFines fines = defectInfo.getDefectFines();
							// Fine and deduction keys are left out entirely when those objects are
							// null.
							if (fines != null) {
								defectObj
										.put("DefectFine",
												fines.getDefectFinesId());
								defectObj.put("DefectFineCode",
										fines.getDefectFinesName());
							}
							DefectDeduction defectDeduction = defectInfo
									.getDefectDeduction();
							if (defectDeduction != null) {
								defectObj
										.put("DefectDeductionNum",
												defectDeduction
														.getDefectDeductionNum());
							}
							Boolean specialDefectFlag = defectInfo
									.isSpecialDefectFlag();
							if (specialDefectFlag) {
								defectObj.put("SpecialDefect", 1);
							} else {
								defectObj.put("SpecialDefect", 0);
							}

							JSONArray dutyPersonArray = new JSONArray();
							List<DutyPerson> dutyPersonList = defectInfo
									.getDutyPersonList();
							// DefectResponsibles is present only when the entry has at least one
							// person; each person carries its own ProductionDefectID from the
							// stored data.
							if (dutyPersonList != null
									&& dutyPersonList.size() > 0) {
								for (int j = 0; j < dutyPersonList.size(); j++) {
									DutyPerson dpDutyPerson = dutyPersonList
											.get(j);
									JSONObject dpObject = new JSONObject();
									int productionDefectId = dpDutyPerson
											.getProductDefectId();
									dpObject.put("ProductionDefectID",
											productionDefectId);

									int staffId = dpDutyPerson.getStaffId();
									dpObject.put("StaffID", staffId);
									String staffName = dpDutyPerson
											.getStaffName();
									dpObject.put("StaffName", staffName);
									int userId = dpDutyPerson.getUserId();
									dpObject.put("UserID", userId);
									dpObject.put("UserCode",
											dpDutyPerson.getUserCode());
									dpObject.put("UJobsID",
											dpDutyPerson.getJobsId());
									dpObject.put("SJobsID",
											dpDutyPerson.getsJobsId());
									dpObject.put("StaffStatus",
											dpDutyPerson.getStaffStatus());
									dutyPersonArray.put(dpObject);
								}
								defectObj.put("DefectResponsibles",
										dutyPersonArray);
							}
							defectArray.put(defectObj);
						}
					}
					productionData.put("ProductionDefects", defectArray);
					productionDataEntity.put("ProductionDataEntity",
							productionData);

					jsonObject.put("jsonData",
							productionDataEntity.toString());

					// The reply goes to handler case 2; any exception while building or posting
					// goes to saveValidHandler, which re-enables the save button.
					client = new WebClient();
					String result = client.doPost("http://"
							+ serverAddress_ip + ":" + serverAddress_port
							+ Constants.serverAction + "/DoAction",
							jsonObject.toString(), "application/json");
					
					Message m = new Message();
	    			m.what = 2;
	    			Bundle b = new Bundle();
	    			b.putString("result", result);
	    			m.setData(b);
	    			handler.sendMessage(m);
				} catch (Exception e) {
					Message errorMsg = new Message();
	    			errorMsg.what = 0;
	    			Bundle b = new Bundle();
	    			b.putString("message", "网络连接异常");
	    			errorMsg.setData(b);
	    			saveValidHandler.sendMessage(errorMsg);
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Hardware back only finishes, without clearing the working list as the back label does.
		super.onBackPressed();
	}

	@Override
	public Resources getResources() {
		// Disable global font scaling
		Resources res = super.getResources();
		// Resources get a default Configuration on every call, so fontScale stays 1.0 and the
		// system font size setting does not change this screen's text.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

}
