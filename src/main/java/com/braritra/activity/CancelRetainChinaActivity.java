/*
 * Runs a barcode-scanning screen that validates each scanned barcode against a server and
 * batch-uploads the collected list. The scanned text enters through either a trailing newline or
 * the keyboard Go action, is checked for blanks and duplicates, then sent by BarcodeRunnable on a
 * fresh HandlerThread. Results come back as Messages to the main-thread handler, which appends
 * rows to barcodeList and refreshes the list view. Saving sends every collected barcode through
 * SaveRunnable and clears the list on success. While a request is in flight the edit box is
 * locked, and every outcome path unlocks and clears it again.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.adapter.CancelRetainChinaListMessageAdapter;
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
 * Credentials and server address are read once in onCreate, so preference changes made while this
 * screen is open are not seen until it is recreated.
 */
public class CancelRetainChinaActivity extends Activity {

	// 初始化变量
	private TextView title;
	private ImageButton backbtn;
	private TextView backtext;// 返回按钮
	private String cancel_retain_china_userCode;

	private EditText barcodeEdt;
	private ListView messageLst;// 条码列表
	private WebClient client;
	/**
	 * Appended to on the main thread by the result handler and read by SaveRunnable on its worker
	 * thread; it is created in onCreate so it is never null afterwards.
	 */
	private List<BarcodeInfo> barcodeList;
	private List<BarcodeInfo> checkedBarcodeList;
	private CancelRetainChinaListMessageAdapter adapter;
	public Button saveBtn;

	// 系统初始化数据
	private SharedPreferences preferences;
	private String serverAddress_ip;
	private String serverAddress_port;
	private String accountCode;
	private String password;
	private String sessionkey;
	/**
	 * Each request replaces these with a new thread and Handler; the result handlers quit that
	 * looper once a reply or error arrives, so each worker serves one request.
	 */
	private HandlerThread thread;
	private Handler mHandler;// 多线程
	/**
	 * Snapshot of the edit box text, written by the text watcher and read later by
	 * BarcodeUpperCase.
	 */
	private String barcodeUpper;// 条码大写转换
	private Handler barcodeUpperH = new Handler();
	/**
	 * Replaces the text with its upper-case form and moves the cursor to the end; the new text has
	 * no lowercase letters left, so the watcher it triggers posts nothing further.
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
		setContentView(R.layout.activity_cancel_retain_china);

		// The server address, account and session values read here are copied into every request
		// body and URL built by the two runnables.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		cancel_retain_china_userCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		// Must exist before listeners are attached, because the save check and the duplicate check
		// both read it.
		barcodeList = new ArrayList<BarcodeInfo>();
		initView();
		allListeners();
	}

	private void allListeners() {
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backtext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 保存
		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Saving with nothing scanned only shows a toast and starts no thread.
				if (barcodeList == null || barcodeList.size() == 0) {
					Toast.makeText(getApplicationContext(), "产品信息不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 显示进度条
					ProcessDialogUtils
							.showProcessDialog(CancelRetainChinaActivity.this);
					// A new HandlerThread is started for each save, and the network call runs on
					// its looper rather than the main thread.
					thread = new HandlerThread("SaveThread", 5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					SaveRunnable saveRunnable = new SaveRunnable();
					// 将线程post到Handler中
					mHandler.post(saveRunnable);
				}
			}
		});

		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole current text, not just the changed range, so the check covers
				// every character each time.
				barcodeUpper = barcodeEdt.getText().toString();

				// 逐个判断字符是否为小写
				for (int i = 0; i < barcodeUpper.length(); i++) {
					// Character codes 97 to 122 are 'a' to 'z'; one delayed post is queued per
					// lowercase letter, so "ab1" queues two posts, and after 300 ms the box reads
					// "AB1" with the cursor at 3.
					if (((int) barcodeUpper.charAt(i) + 0) >= 97
							&& ((int) barcodeUpper.charAt(i) + 0) <= 122) {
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
				// 判断用户输入是否带回车
				if (barcodeEdt.getText().toString().contains("\n")) {
					// trim drops a trailing newline, and replaceAll removes any inside the text,
					// so "12\n3" becomes "123".
					String barcode = barcodeEdt.getText().toString().trim()
							.replaceAll("\\n", "");
					// 设置控件不可编辑
					barcodeEdt.setEnabled(false);
					// 设置不能获取焦点
					barcodeEdt.setFocusable(false);
					// 通过setFilters 禁止edittext继续输入
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							// Blocks further typing while a barcode is being handled: deletions,
							// whose source is empty, keep the existing text, and any insertion is
							// replaced by an empty string.
							return source.length() < 1 ? dest.subSequence(
									dstart, dend) : "";
						}
					} });

					// 判断输入的条码是否为空
					if (TextUtils.isEmpty(barcode)) {
						// Undoes the lock above: re-enables and refocuses the box, clears the
						// text, and installs a filter that returns null, which accepts all input
						// unchanged.
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
						// Called after setFilters because setFilters replaces the whole filter
						// array, discarding anything installed before.
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						CustomToast.showToast(getApplicationContext(),
								"条码不能为空", 2000);

					} else {
						// 判断是否重复？
						if (barcodeList != null && barcodeList.size() > 0) {
							// A true result is treated as a duplicate of a barcode already in the
							// list; the check only runs when the list is non-empty.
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
								CustomToast.showToast(getApplicationContext(),
										"条码" + barcode + "重复",
										2000);
								// Returns before starting a request, so a duplicate never reaches
								// the server.
								return;
							}
						}
						// 显示进度条
						ProcessDialogUtils
								.showProcessDialog(CancelRetainChinaActivity.this);
						// Same pattern as saving: one new worker thread per scanned barcode,
						// posted a BarcodeRunnable carrying the cleaned text.
						thread = new HandlerThread("BarCodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
								barcode);
						// 将线程post到Handler中
						mHandler.post(barcodeRunnable);
					}
				}
			}
		});

		// 键盘回车键响应
		barcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 判断actionId是否为前往键
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// Unlike the newline path, no newline removal is done here; only surrounding
					// whitespace is trimmed.
					String barcode = barcodeEdt.getText().toString().trim();
					// 设置控件不可编辑
					barcodeEdt.setEnabled(false);
					// 设置不能获取焦点
					barcodeEdt.setFocusable(false);
					// 通过setFilters 禁止edittext继续输入
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return source.length() < 1 ? dest.subSequence(
									dstart, dend) : "";
						}
					} });
					// 判断输入的条码是否为空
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
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						CustomToast.showToast(getApplicationContext(),
								"条码不能为空", 2000);

					} else {
						// 判断是否重复？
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
								CustomToast.showToast(getApplicationContext(),
										"条码" + barcode + "重复",
										2000);
								// Returning true marks the action as handled.
								return true;
							}
						}
						// 显示进度条
						ProcessDialogUtils
								.showProcessDialog(CancelRetainChinaActivity.this);
						thread = new HandlerThread("BarCodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
								barcode);
						// 将线程post到Handler中
						mHandler.post(barcodeRunnable);
					}
				}
				// The action is consumed for every actionId, including ones other than Go, which
				// are otherwise ignored.
				return true;
			}
		});
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		backbtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
		title.setText("留瓷撤销");
		barcodeEdt = (EditText) findViewById(R.id.barcodeEdt);
		// Sets the raw input type only, asking for a numeric keyboard without changing how the
		// text itself is treated.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
		messageLst = (ListView) findViewById(R.id.message_listview);
		saveBtn = (Button) findViewById(R.id.btnSave);
	}

	// 获取条码信息的线程
	private class BarcodeRunnable implements Runnable {
		String barcode;

		public BarcodeRunnable(String barcode) {
			this.barcode = barcode;
		}

		@Override
		public void run() {
			// Runs on the worker thread; the client field is overwritten by each runnable that
			// starts.
			client = new WebClient();
			try {
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", cancel_retain_china_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "RetainBarcode");
				js.put("action", "CheckBackRetainBarcode");
				JSONObject data = new JSONObject();
				data.put("Barcode", barcode);

				// jsonData is sent as a JSON string nested inside the outer object, not as a
				// nested object.
				js.put("jsonData", data.toString());

				String result = client.doPost("http://" + serverAddress_ip
						+ ":" + serverAddress_port + Constants.serverAction
						+ "/DoAction", js.toString(), "application/json");
				Message m = new Message();
				// what 0 tells the result handler this is a barcode check reply.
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
				// Any failure, including while building the JSON, goes to exceptionHandler, which
				// closes the dialog and unlocks the edit box.
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}

	// 上传条码信息的线程
	private class SaveRunnable implements Runnable {
		@Override
		public void run() {
			client = new WebClient();
			try {
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", cancel_retain_china_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "RetainBarcode");
				js.put("action", "SaveBackRetainFlag");

				JSONObject data = new JSONObject();
				JSONArray detailArray = new JSONArray();
				// Reads barcodeList from the worker thread while the main thread could still
				// append to it from a late check reply.
				for (int i = 0; i < barcodeList.size(); i++) {
					BarcodeInfo barcodeInfo = barcodeList.get(i);
					detailArray.put(barcodeInfo.getBarcode());
				}
				// The barcode array is turned into a string before being placed in data, and data
				// is then stringified again for jsonData, so the array is encoded twice.
				data.put("Barcodes", detailArray.toString());
				js.put("jsonData", data.toString());

				String result = client.doPost("http://" + serverAddress_ip
						+ ":" + serverAddress_port + Constants.serverAction
						+ "/DoAction", js.toString(), "application/json");

				Message m = new Message();
				// what 1 routes the reply to the save branch of the result handler.
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				// Errors from saving use the same what 0 as check errors, since exceptionHandler
				// handles only that case.
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
	}

	// 异常处理的Handler
	private Handler exceptionHandler = new Handler() {
		// Created on the main thread, so messages sent here from a worker are handled on the UI
		// thread where views may be touched.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					// Drops pending work and quits the worker looper, ending the one-shot
					// HandlerThread started for the failed request.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2,
						getApplicationContext());
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_LONG).show();

				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

				break;
			}
		}
	};

	// 处理请求结果的Handler
	Handler handler = new Handler() {
		// Both cases first close the progress dialog and quit the worker looper before parsing, so
		// an error during parsing still leaves no thread running.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取条码数据
				String json = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject jObject = new JSONObject(json);
					// The reply is expected to wrap its payload in a "d" object holding Status,
					// Message and Result; a missing "d" makes object null and falls into the catch
					// below.
					JSONObject object = (JSONObject) jObject.opt("d");
					int status = object.optInt("Status");
					String message = object.optString("Message");
					// Status 0 is treated as success; any other value is shown through
					// CommonUtil.showBarCodeAlertDialog with the server message.
					if (status == 0) {
						String result = object.optString("Result");
						// Result holds another JSON document as a string, whose "Table" array
						// lists one object per row.
						JSONObject jObj = new JSONObject(result);
						JSONArray jArray = jObj.optJSONArray("Table");
						if (jArray != null && jArray.length() > 0) {
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jObject2 = jArray.getJSONObject(i);
								String barcode = jObject2.optString("BARCODE");
								String groutingMouldCode = jObject2
										.optString("GROUTINGMOULDCODE");
								String goodsCode = jObject2
										.optString("GOODSCODE");
								String userCode = jObject2
										.optString("USERCODE");
								String groutingDate = jObject2
										.optString("GROUTINGDATE");
								groutingDate = CommonUtil
										.commonDateConverter(groutingDate);
								String remarks = jObject2.optString("REMARKS");
								// optString yields the text "null" for a JSON null, so that case
								// is turned into an empty remark.
								if (remarks.equals("null")) {
									remarks = "";
								}

								BarcodeInfo barcodeInfo = new BarcodeInfo();
								barcodeInfo.setBarcode(barcode);
								barcodeInfo.setMouldCode(groutingMouldCode);
								barcodeInfo.setGoodsCode(goodsCode);
								barcodeInfo.setUserCode(userCode);
								barcodeInfo.setGroutingDate(groutingDate);
								barcodeInfo.setRemarks(remarks);
								barcodeList.add(barcodeInfo);
							}

							// The adapter is created on the first successful reply and reused
							// afterwards, keeping a reference to the same barcodeList.
							if (adapter == null) {
								adapter = new CancelRetainChinaListMessageAdapter(
										CancelRetainChinaActivity.this,
										barcodeList);
								messageLst.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							// The button label shows the current count, for example "保存(3)" after
							// three rows.
							saveBtn.setText("保存(" + barcodeList.size() + ")");
						}

							// On success the box is unlocked whether or not any rows came back, so
							// an empty Table still allows the next scan.
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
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
					} else {
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						CommonUtil.setDefault(2,
								getApplicationContext());
						// The box is unlocked before the dialog is shown, and the dialog receives
						// it as an argument.
						CommonUtil.showBarCodeAlertDialog(status, message,
								CancelRetainChinaActivity.this, barcodeEdt,
								null, null);
					}

				} catch (Exception e) {
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
					e.printStackTrace();
				}
				break;
			case 1:
				String json1 = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject jObject = new JSONObject(json1);
					JSONObject object = (JSONObject) jObject.opt("d");
					int status = object.optInt("Status");
					String message = object.optString("Message");
					if (status == 0) {
						// removeAll with the list itself empties it in place, so the adapter,
						// which holds the same list, sees it empty.
						barcodeList.removeAll(barcodeList);
						// adapter is non-null here: saving needs a non-empty list, and rows are
						// only added in the branch that also creates the adapter.
						adapter.notifyDataSetChanged();
						CustomToast.showToast(getApplicationContext(), "上传成功",
								2000);
						CommonUtil.playSound(getApplicationContext());
						saveBtn.setText("保存(" + barcodeList.size() + ")");
					} else {
						CommonUtil.setDefault(2,
								getApplicationContext());
						CommonUtil.showSaveAlertDialog(status, message,
								CancelRetainChinaActivity.this, null,
								barcodeEdt, 2);
					}
				} catch (Exception e) {
					// A parse failure on the save reply only shows a toast; unlike the check path,
					// it does not go through exceptionHandler and leaves the edit box as it was.
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "网络连接异常", 2000);
				}
				break;
			}
		}
	};
}
