/*
 * Lets a user scan barcodes of suspended products, look each one up on the server, and then send
 * the ticked rows back to revoke their suspension. A scan ends with either a newline in the
 * barcode field or the keyboard's Go action. Both paths lock the field, reject duplicates and
 * start a one-off HandlerThread that runs BarcodeRunnable, and the Save button starts SaveRunnable
 * the same way. Worker threads never touch views: they send results to handler (what 0 is a
 * lookup, 1 is a save) or failures to exceptionHandler, and both handlers run on the main thread,
 * close the progress dialog, quit the worker's looper and unlock the field. barcodeList is the
 * shared row list behind the adapter.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.CancelSuspendListMessageAdapter;
import com.braritra.model.BarcodeInfo;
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
 * 说明：挂起撤销页面
 */

public class CancelSuspendActivity extends Activity {

	private TextView title;
	private ImageButton backbtn;
	private EditText barcodeEdt;
	private ListView messageLst;
	private WebClient client;

	/**标题返回**/
	private TextView backtext;
	/**记录注册界面 用户的唯一编码和相关数据(ip,端口)*/
	private SharedPreferences preferences;
	/***user cancel_suspend_userCode*/
	private String cancel_suspend_userCode;
	private String accountCode;
	private String serverAddress_ip;
	private String serverAddress_port;
	/**user password*/
	private String password;

	private CancelSuspendListMessageAdapter adapter;

	/**
	 * Rows shown in the list, appended by each lookup result. The adapter is built on this same
	 * list object, so the list is changed in place and followed by notifyDataSetChanged rather
	 * than replaced.
	 */
	private List<BarcodeInfo> barcodeList;
	/**
	 * Rows picked when Save is pressed. SaveRunnable reads it on the worker thread, and the
	 * save-success branch removes these rows from barcodeList.
	 */
	private List<BarcodeInfo> checkedBarcodeList;

	public Button saveBtn;
	/**全选按钮**/
	public CheckBox btnCheckAll;

	/**
	 * Worker thread for the current request. A new one is created for each scan or save, and its
	 * looper is quit when the result or error arrives.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Latest field text, captured by the watcher and read by BarcodeUpperCase about 300 ms later.
	 */
	private String barcodeUpper;
	/**
	 * Created while the activity is constructed, so it posts to the main thread, where setText is
	 * allowed.
	 */
	private Handler barcodeUpperH = new Handler();

	/**key*/
	private String sessionkey;

	/**
	 * Rewrites the field in upper case and moves the cursor to the end. The setText call fires the
	 * watcher again, but the new text has no lowercase letters, so no further task is posted.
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
		setContentView(R.layout.activity_cancel_suspend);

		// Each value falls back to an empty string when its key is absent, and that empty value
		// then goes into the request URL or body unchanged.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		cancel_suspend_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword",  "");
		sessionkey = preferences.getString("SessionKey", "");

		// Created before the listeners are attached, because the select-all, save and duplicate
		// checks all read it.
		barcodeList = new ArrayList<>();

		initView();
		allListeners();
	}


	/**
	 * Wires back navigation, select-all, save and the two scan triggers.
	 */
	private void allListeners() {

		//标题返回
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnCheckAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every row takes the checkbox's new state. Nothing happens before the first
				// lookup has created the adapter.
				boolean checkflag = btnCheckAll.isChecked();
				if (adapter != null) {
					if (barcodeList != null && barcodeList.size() > 0) {
						for (BarcodeInfo infoModel : barcodeList) {
							infoModel.setCheckedFlag(checkflag);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

		//标题返回
		backtext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/**保存按钮**/
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save needs at least one row and at least one ticked row. Each failed check shows
				// a toast and sends nothing.
				if (barcodeList == null || barcodeList.size() == 0) {
					Toast.makeText(getApplicationContext(), "产品信息不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// A new list is built on each press, so the ticked rows are fixed at this moment
				// and later ticks do not change what SaveRunnable sends.
				checkedBarcodeList = new ArrayList<BarcodeInfo>();

				int checkedGoodsCount = 0;
				for (int i = 0; i < barcodeList.size(); i++) {
					BarcodeInfo barcodeInfo = barcodeList.get(i);
					if (barcodeInfo.isCheckedFlag()) {
						checkedGoodsCount++;
						checkedBarcodeList.add(barcodeInfo);
					}
				}

				if (checkedGoodsCount == 0) {
					Toast.makeText(getApplicationContext(), "请选择产品", Toast.LENGTH_SHORT).show();
					return;
				}

				// The dialog stays up until handler or exceptionHandler closes it, and the worker
				// thread is ended there as well.
				ProcessDialogUtils.showProcessDialog(CancelSuspendActivity.this);
				thread = new HandlerThread("SaveThread", 5);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				SaveRunnable saveRunnable = new SaveRunnable();
				mHandler.post(saveRunnable);
			}
		});

		barcodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
						  int count) {
				// Each lowercase a–z character found posts the same task once more, so for "ab12"
				// two posts are queued. Both run about 300 ms later and write the latest text in
				// upper case, "AB12".
				barcodeUpper = barcodeEdt.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					//有小写字母时延迟转成大写，数字不受影响
					if (barcodeUpper.charAt(i) + 0 >= 97
							&& barcodeUpper.charAt(i) + 0 <= 122) {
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
				// A scanner that ends its output with a newline triggers the lookup here. Typed
				// text without a newline is left alone.
				if (barcodeEdt.getText().toString().contains("\n"))// 判断是否有换行符
				{
					// Trimming removes outer whitespace and replaceAll removes inner newlines, so
					// "AB\n12\n" becomes "AB12".
					String barcode = barcodeEdt.getText().toString().trim().replaceAll(
							"\\n", "");// 去掉换行符
					// Locks the field while this barcode is handled, so another scan cannot start
					// a second request.
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);

					// This filter keeps the existing text on deletions (empty source) and discards
					// any inserted text. The field therefore cannot be edited until a later step
					// swaps in the pass-through filter that returns null.
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source, int start,
									   int end, Spanned dest, int dstart, int dend) {
							if (source.length() < 1)
								return dest.subSequence(dstart, dend);
							return "";
						}
					} });

					// Blank input unlocks the field at once. setFilters replaces the whole filter
					// array, which is why the 50-character cap is applied again afterwards.
					if (TextUtils.isEmpty(barcode)) {
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
										   int start, int end, Spanned dest, int dstart,
										   int dend) {
								return null;
							}
						} });
						CommonUtil.BarcodeMaxLength(barcodeEdt,50);//barcodeEdt输入最大值
						CustomToast.showToast(getApplicationContext(), "条码不能为空",
								2000);
						return;
					} else {
						// The duplicate check runs only when rows already exist. A true result
						// from Removeduplicate is handled as a repeat: the field is cleared and
						// unlocked, a toast names the barcode, and no request is made.
						if (barcodeList != null && barcodeList.size() > 0) {
							boolean b = Removeduplicate.removeBarCode(barcode,
									barcodeList);
							if (b) {
								barcodeEdt.setEnabled(true);
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();
								barcodeEdt.findFocus();
								barcodeEdt
										.setFilters(new InputFilter[]{new InputFilter() {
											@Override
											public CharSequence filter(
													CharSequence source, int start, int end,
													Spanned dest, int dstart,
													int dend) {
												return null;
											}
										}});
								CommonUtil.BarcodeMaxLength(barcodeEdt,50);//barcodeEdt输入最大值
								CommonUtil.setDefault(2, getApplicationContext());
								CustomToast.showToast(getApplicationContext(),
										"条码" + barcode + "重复", 2000);
								return;
							}
						}

						// A fresh HandlerThread is started for each lookup. Its looper is quit in
						// handler or exceptionHandler once the reply has been handled.
						ProcessDialogUtils.showProcessDialog(CancelSuspendActivity.this);

						thread = new HandlerThread("BarCodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode);
						mHandler.post(barcodeRunnable);
					}
				}
			}
		});


		// Same flow as the newline path, for keyboards that send the Go action instead of a
		// newline.
		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// Only a trim is applied here, so inner newlines are not removed on this path.
					String barcode = barcodeEdt.getText().toString().trim();
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);

					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source, int start,
									   int end, Spanned dest, int dstart, int dend) {
							if (source.length() < 1)
								return dest.subSequence(dstart, dend);
							return "";
						}
					} });

					if (TextUtils.isEmpty(barcode)) {
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
										   int start, int end, Spanned dest, int dstart,
										   int dend) {
								return null;
							}
						} });
						CommonUtil.BarcodeMaxLength(barcodeEdt,50);//barcodeEdt输入最大值
						CustomToast.showToast(getApplicationContext(), "条码不能为空",
								2000);
						return true;
					} else {
						if (barcodeList != null && barcodeList.size() > 0) {
							boolean b = Removeduplicate.removeBarCode(barcode,
									barcodeList);
							if (b) {
								barcodeEdt.setEnabled(true);
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();
								barcodeEdt.findFocus();
								barcodeEdt
										.setFilters(new InputFilter[]{new InputFilter() {
											@Override
											public CharSequence filter(
													CharSequence source, int start, int end,
													Spanned dest, int dstart,
													int dend) {
												return null;
											}
										}});
								CommonUtil.BarcodeMaxLength(barcodeEdt,50);//barcodeEdt输入最大值
								CommonUtil.setDefault(2, getApplicationContext());
								CustomToast.showToast(getApplicationContext(),
										"条码" + barcode + "重复", 2000);
								return true;
							}
						}

						ProcessDialogUtils.showProcessDialog(CancelSuspendActivity.this);

						thread = new HandlerThread("BarCodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode);
						mHandler.post(barcodeRunnable);
					}
				}
				// Every editor action is reported as consumed, including actions other than Go.
				return true;
			}
		});
	}


	private void initView() {
		title = (TextView)findViewById(R.id.title);
		backbtn = (ImageButton)findViewById(R.id.left_img);
		backtext = (TextView)findViewById(R.id.back);

		title.setText("挂起撤销");

		barcodeEdt=(EditText)this.findViewById(R.id.barcodeEdt);
		// Sets only the raw input type, so the keyboard opens in number mode while letters can
		// still be entered, which the upper-case watcher handles.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);

		btnCheckAll = (CheckBox) findViewById(R.id.btnCheckAll);

		// Caps barcode length at 50 characters. Later code applies this again after every
		// setFilters call.
		CommonUtil.BarcodeMaxLength(barcodeEdt,50);//barcodeEdt输入最大值
		messageLst = (ListView) findViewById(R.id.message_listview);
		saveBtn = (Button)findViewById(R.id.btnSave);
	}


	/**
	 * Looks up one barcode on the server from the worker thread and hands the raw reply to
	 * handler.
	 */
	private class BarcodeRunnable implements Runnable {

		String barcode;
		public BarcodeRunnable(String barcode) {
			this.barcode = barcode;
		}

		@Override
		public void run() {
			client = new WebClient();
			try {
				// Request envelope shared with SaveRunnable: credentials and session key, then
				// module and action naming the server operation.
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);//账户码
				js.put("userCode", cancel_suspend_userCode);//用户码
				js.put("userPassword", password);//用户密码
				js.put("sessionKey", sessionkey);//重要，服务器返回来的key
				js.put("module", "ProductSuspend");//控制器类名
				js.put("action", "GetSuspendProduct");
				JSONObject data = new JSONObject();
				data.put("barcode", barcode);
				// jsonData carries the inner object as a string, so the body holds nested JSON
				// text such as "{\"barcode\":\"AB12\"}".
				js.put("jsonData", data.toString());
				// Blocking network call, which is why this runs on the worker thread rather than
				// the main thread.
				String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction", js.toString(), "application/json");
				// what 0 tells handler this is a lookup reply.
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				// Any failure while building or sending goes to exceptionHandler with what 0,
				// which closes the dialog and unlocks the field.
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
	 * Created on the main thread, so reply handling and view updates run there. what 0 is a lookup
	 * reply and 1 is a save reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 0 查询条码结果 1 撤销保存结果
				case 0:
					String json = msg.getData().getString("result");
					ProcessDialogUtils.closeProgressDilog();

					// Quitting the worker's looper ends its thread, and the next request creates a
					// new one.
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					try {
						JSONObject jObject = new JSONObject(json);
						// The reply is wrapped in a "d" object whose Status 0 means success. If
						// "d" is absent, object is null and the next call throws, which lands in
						// the catch below.
						JSONObject object = (JSONObject) jObject.opt("d");
						int status = object.optInt("Status");
						String message = object.optString("Message");

						if (status == 0) {

							String result = object.optString("Result");

							// Result holds the rows as a JSON array string. An empty array adds no
							// rows but still unlocks the field.
							JSONArray jArray = new JSONArray(result);

							if (jArray != null && jArray.length() > 0) {
								for (int i = 0; i < jArray.length(); i++) {

									JSONObject jObject2 = jArray.getJSONObject(i);
									String barcode = jObject2.optString("BARCODE");

									// optInt yields 0 when the key is missing or not numeric. The
									// ids are stored as strings and later read back by
									// SaveRunnable.
									int groutingDetailId = jObject2.optInt("GROUTINGDAILYDETAILID");
									String groutingMouldCode = jObject2.optString("GROUTINGMOULDCODE");
									String goodsCode = jObject2.optString("GOODSCODE");
									String userCode = jObject2.optString("USERCODE");
									int suspendProcedureId = jObject2.optInt("SUSPENDPROCEDUREID");
									String suspendProcedureName = jObject2.optString("SUSPENDPROCEDURENAME");
									String procedureName = jObject2.optString("PROCEDURENAME");
									String groutingDate = jObject2.optString("GROUTINGDATE");
									groutingDate = CommonUtil.commonDateConverter(groutingDate);

									String remarks = jObject2.optString("REMARKS");
									// optString turns a JSON null into the text "null", which is
									// blanked here so the list shows nothing for it.
									if (remarks.equals("null")) {
										remarks = "";
									}

									BarcodeInfo barcodeInfo = new BarcodeInfo();
									barcodeInfo.setBarcode(barcode);

									barcodeInfo.setGroutingDailyDetailId(String.valueOf(groutingDetailId));
									barcodeInfo.setMouldCode(groutingMouldCode);
									barcodeInfo.setGoodsCode(goodsCode);
									barcodeInfo.setUserCode(userCode);
									barcodeInfo.setSuspendProcedureId(String.valueOf(suspendProcedureId));
									barcodeInfo.setSuspendProcedureName(suspendProcedureName);
									barcodeInfo.setProcedureName(procedureName);
									barcodeInfo.setGroutingDate(groutingDate);
									barcodeInfo.setRemarks(remarks);

									barcodeList.add(barcodeInfo);
								}
								// The adapter is created on the first non-empty result and then
								// reused, since it holds barcodeList itself.
								if (adapter == null) {
									adapter = new CancelSuspendListMessageAdapter(CancelSuspendActivity.this,barcodeList);
									messageLst.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							}

								// Runs after every successful reply, with or without rows: unlock,
								// clear, refocus, then restore the length cap.
								barcodeEdt.setEnabled(true);
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.setFocusableInTouchMode(true);
								barcodeEdt.requestFocus();
								barcodeEdt.findFocus();
								barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
									@Override
									public CharSequence filter(CharSequence source,
											   int start, int end, Spanned dest, int dstart,
											   int dend) {
										return null;
									}
								} });
								CommonUtil.BarcodeMaxLength(barcodeEdt,50);//barcodeEdt输入最大值
						}
						else {
							// On a non-zero Status the field is cleared and refocused, and the
							// server's status and message are passed to a dialog.
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							CommonUtil.BarcodeMaxLength(barcodeEdt,50);//barcodeEdt输入最大值
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showBarCodeAlertDialog(status, message, CancelSuspendActivity.this, barcodeEdt, null, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A reply that cannot be parsed is reported through exceptionHandler like
						// a network failure, but with its own message.
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putString("message", "数据解析异常");
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}
					break;
				// Save reply, sent by SaveRunnable.
				case 1:
					String result = msg.getData().getString("result");
					ProcessDialogUtils.closeProgressDilog();

					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject object = jsonObject.getJSONObject("d");
						int status = object.optInt("Status");
						String message = object.optString("Message");
						if (status == 0) {
							// On success the ticked rows leave the list, the saved selection is
							// cleared and select-all is unticked. On a non-zero Status the rows
							// stay in the list and a dialog shows the message.
							barcodeList.removeAll(checkedBarcodeList);
							adapter.notifyDataSetChanged();

							CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
							CommonUtil.playSound(getApplicationContext());

							checkedBarcodeList.clear();
							btnCheckAll.setChecked(false);
						}
						else {
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showSaveAlertDialog(status, message, CancelSuspendActivity.this, null, barcodeEdt, 2);
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putString("message", "数据解析异常");
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}
					break;
			}
		}

	};

	/**
	 * Sends the ticked rows' suspend-procedure ids and grouting detail ids to the server to revoke
	 * the suspension, then hands the reply to handler with what 1.
	 */
	private class SaveRunnable implements Runnable {

		@Override
		public void run() {
			client = new WebClient();
			try {
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);//账户码
				js.put("userCode", cancel_suspend_userCode);//用户码
				js.put("userPassword", password);//用户密码
				js.put("sessionKey", sessionkey);//重要，服务器返回来的key
				js.put("module", "ProductSuspend");//控制器类名
				js.put("action", "DeleteSuspendProduct");

				JSONObject data = new JSONObject();
				// Two parallel arrays are filled in the same order, so index i in each belongs to
				// the same row. With two ticked rows, both arrays get two entries.
				JSONArray procedureArray = new JSONArray();
				JSONArray detailIdArray = new JSONArray();
				for (int i = 0; i < checkedBarcodeList.size();i++){
					BarcodeInfo barcodeInfo = checkedBarcodeList.get(i);
					procedureArray.put(barcodeInfo.getSuspendProcedureId());
					detailIdArray.put(barcodeInfo.getGroutingDailyDetailId());
				}

				// Each array is stored as a string inside data, which is then itself stringified
				// into jsonData.
				data.put("procedureids",procedureArray.toString());
				data.put("groutingdailydetailids",detailIdArray.toString());

				js.put("jsonData", data.toString());
				String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction", js.toString(), "application/json");
				Message m = new Message();
				// what 1 routes the reply to the save branch of handler.
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				// Failures use what 0, the only case exceptionHandler handles.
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
	 * Main-thread handler for failures from either worker. It closes the dialog, stops the worker
	 * looper, shows the message as a long toast and unlocks the barcode field.
	 */
	private Handler exceptionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					ProcessDialogUtils.closeProgressDilog();

					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					// Carries either the network-error text from a runnable or the parse-error
					// text from handler.
					String message = msg.getData().getString("message");
					CommonUtil.setDefault(2, getApplicationContext());
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					barcodeEdt.findFocus();
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								   int start, int end, Spanned dest, int dstart,
								   int dend) {
							return null;
						}
					} });
					CommonUtil.BarcodeMaxLength(barcodeEdt,50);//barcodeEdt输入最大值
					break;
			}
		}

	};
}
