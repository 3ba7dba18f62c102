/*
 * Drives a screen that looks up one scanned barcode on a server and then sends a request to
 * reverse its grouting scrap. A scan ends when a newline arrives or the keyboard GO action fires.
 * That clears the single-row list, freezes the input box and runs BarcodeRunnable on a new
 * HandlerThread. The reply comes back through handler h, which fills the list and the
 * product-barcode label. The save button sends that label's barcode through SaveRunnable, and
 * network failures from either runnable go to exceptionHandler. Each handler quits the worker
 * looper and unfreezes the input box.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.adapter.CancelPackingAdapter;
import com.braritra.model.BarcodeInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消灌浆报废
 */
public class CancelGroutingScrapActivity extends Activity {

	private TextView title, barcodetxt;
	private EditText barcodeEdt;
	private ImageButton backbtn;
	private TextView backtext;
	private ListView cancellstview;
	private Button saveBtn;
	private SharedPreferences preferences;
	/**
	 * Login and server values are read once in onCreate, with "" as the default, and are sent with
	 * every request.
	 */
	private String ServerAddress_ip, ServerAddress_duankou, accountCode, cancel_Grouting_Scrap_UserCode, password,
			sessionkey;
	private WebClient client = null;
	/**
	 * One lock object shared by both runnables, so a lookup and a save never run their network
	 * calls at the same time even though each runs on its own thread.
	 */
	private Object obj = new Object();
	/**
	 * Rebuilt after each successful lookup and only notified when the list is cleared.
	 */
	private CancelPackingAdapter adapter = null;
	/**
	 * Holds at most one record, because it is emptied before every lookup and gets one row on
	 * success.
	 */
	private List<BarcodeInfo> barcodeList;
	/**
	 * Snapshot of the box text taken on each change and used later by BarcodeUpperCase.
	 */
	private String barcodeUpper, procedureName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_packing);
		initView();

		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		cancel_Grouting_Scrap_UserCode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");

		// Caps the barcode box at 50 characters; the same call is repeated wherever the input
		// filters are reset.
		CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
		barcodeList = new ArrayList<BarcodeInfo>();
		// Requires the launching intent to carry extras with a "procedureName" string, which
		// becomes the screen title.
		procedureName = this.getIntent().getExtras().getString("procedureName");
		title.setText(procedureName);// 显示工序名称
		allListeners();

	}

	/**
	 * Must run before allListeners and the handlers, which all dereference these views.
	 */
	public void initView() {
		title = (TextView) findViewById(R.id.title);
		barcodeEdt = (EditText) findViewById(R.id.barcodetxt); // 条码文本框
		// Only changes which soft keyboard is shown, without changing any other state, so scanned
		// letters can still be entered.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		backbtn = (ImageButton) this.findViewById(R.id.left_img);// 退出
		backtext = (TextView) this.findViewById(R.id.back);// 退出
		cancellstview = (ListView) this.findViewById(R.id.cancel_listview); // 列表
		saveBtn = (Button) this.findViewById(R.id.saveBtn);// 保存按钮
		barcodetxt = (TextView) this.findViewById(R.id.codetxt);// 产品条码
	}

	public void allListeners() {
		// 保存按钮点击事件
		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 表格列表记录为空
				if (barcodeList == null) {
					Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (barcodeList.size() == 0) {
						Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The label, not the input box, holds the barcode to save; it is set only when a
				// lookup succeeds.
				String strBarCode = barcodetxt.getText().toString();
				ProcessDialogUtils.showProcessDialog(CancelGroutingScrapActivity.this);
				// The button is disabled here and re-enabled only by the save result or by
				// exceptionHandler, which blocks a second concurrent save.
				if (saveBtn.isEnabled()) {
					//设置保存按钮不可用，防止多次点击
					saveBtn.setEnabled(false);
					// 保存线程
					thread = new HandlerThread("saveThread", 5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					SaveRunnable saveRunnable = new SaveRunnable(strBarCode, obj);
					mHandler.post(saveRunnable);
				}
			}
		});

		// 退出文本点击事件
		backtext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 退出图片点击事件
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 输入框改变监听
		barcodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				barcodeUpper = barcodeEdt.getText().toString();
				for (int w = 0; w < barcodeUpper.length(); w++) {
					if (barcodeUpper.charAt(w) + 0 >= 'a' && barcodeUpper.charAt(w) + 0 <= 'z') {
						// Posts once per lowercase character; the resulting setText triggers this
						// watcher again, but the upper-cased text has no lowercase left, so the
						// posting stops.
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0){
				// Scanner input is only processed once a newline arrives, so partial text typed or
				// scanned so far is ignored.
				if (!barcodeEdt.getText().toString().contains("\n") == true) {
					// 扫描输入的时候没有换行，直接返回
					return;
				}
				// For example, " 12345\n" becomes "12345"; newlines anywhere in the text are
				// removed, not just the trailing one.
				String barcodeStr = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
				// 判断条码是否为空
				if (TextUtils.isEmpty(barcodeStr)) {
					return;
				} else {
					if (barcodeList.size() > 0) {
						// 表格列表有记录,先判断条码是否重复
						boolean dupBarcode = Removeduplicate.removeBarCode(barcodeStr, barcodeList);
						if (dupBarcode == true) {
							// 条码已经重复，直接返回
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.requestFocus();
							CommonUtil.setDefault(2, getApplicationContext());
							Toast.makeText(getApplicationContext(), "条码" + barcodeStr + "重复", Toast.LENGTH_SHORT)
									.show();
							return;
						}
					}
					// The old record is dropped before the new lookup, so a failed lookup leaves
					// the list empty.
					if (barcodeList != null) {
						if (barcodeList.size() > 0) {
							barcodeList.removeAll(barcodeList);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					barcodetxt.setText("");
					// 查询条码线程
					ProcessDialogUtils.showProcessDialog(CancelGroutingScrapActivity.this);
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);
					// Freezes the text while the lookup runs: an insertion is replaced by "", and
					// a deletion (empty source) returns the text being removed, so it stays.
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
								int dend) {
							if (source.length() < 1)
								return dest.subSequence(dstart, dend);
							return "";
						}
					} });

					thread = new HandlerThread("barcodeThread", 5);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcodeStr, obj);
					mHandler.post(barcodeRunnable);
				}
			}
		});

		// 绑定键盘回车事件
		barcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the GO action starts a lookup; the steps below repeat the newline path
				// without trimming the text.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// 按键事件
					String BarCodeStr = barcodeEdt.getText().toString();
					if (!TextUtils.isEmpty(BarCodeStr)) {
						if (barcodeList.size() > 0) {
							// 先判断是否重复
							boolean dupBarCode = Removeduplicate.removeBarCode(BarCodeStr,barcodeList);
							//重复
							if (dupBarCode) {
								// 该条码号已经使用，直接返回
								barcodeEdt.setText("");
								barcodeEdt.setFocusable(true);
								barcodeEdt.requestFocus();
								CommonUtil.setDefault(2, getApplicationContext());
								Toast.makeText(getApplicationContext(), "条码" + BarCodeStr + "重复", Toast.LENGTH_SHORT)
										.show();
								return true;
							}
						}
						if (barcodeList != null) {
							if (barcodeList.size() > 0) {
								barcodeList.removeAll(barcodeList);
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
						barcodetxt.setText("");

						ProcessDialogUtils.showProcessDialog(CancelGroutingScrapActivity.this);
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1)
									return dest.subSequence(dstart, dend);
								return "";
							}
						} });

						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(BarCodeStr, obj);
						mHandler.post(barcodeRunnable);

					} else {
						Toast.makeText(getApplicationContext(), "产品条码不能为空", Toast.LENGTH_SHORT).show();
					}
				}
				// The action is always reported as consumed, even when it is not GO or the box is
				// empty.
				return true;
			}
		});
	}

	/**
	 * Overwritten by each new request; the handlers quit whichever looper was created last.
	 */
	private HandlerThread thread;
	private Handler mHandler;

	/**
	 * Runs on the worker thread, fetches the record for one barcode and passes the raw reply to h
	 * with what = 0.
	 */
	public class BarcodeRunnable implements Runnable {
		String barcode;
		Object obj;

		public BarcodeRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.obj = obj;
		}

		@Override
		public void run() {
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", cancel_Grouting_Scrap_UserCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					JSONObject d = new JSONObject();
					d.put("BarCode", barcode);
					// The payload travels as a JSON string inside the outer object, for example
					// {"BarCode":"12345"}.
					js.put("jsonData", d.toString());
					js.put("action", "GetGroutingScrap");
					js.put("module", "GroutingScrapProduct");
					String result = client.doPost(
							"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/DoAction",
							js.toString(), "application/json");

					// 做完网络访问之后发信息给主线程，把结果传递过去
					Message m = new Message();
					m.what = 0;
					Bundle data = new Bundle();
					data.putString("barcodeResult", result);
					data.putString("barcode", barcode);
					m.setData(data);
					// Both the reply and the barcode go to h, which was created on the main
					// thread, so the UI is only touched there.
					h.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 0;
					Bundle data = new Bundle();
					data.putString("message", "网络连接异常");
					m.setData(data);
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}

	/**
	 * Created with the activity, so the upper-casing runs on the main thread after a 300 ms delay.
	 */
	private Handler barcodeUpperH = new Handler();

	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			// 大写转换
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			// Puts the cursor back at the end, since setText would otherwise reset the cursor
			// position.
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};

	/**
	 * Main-thread handler for worker results: what 0 is a lookup reply and what 1 is a save reply.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			// 查询条码信息
			case 0:
				Bundle data1 = m.getData();
				String json1 = data1.getString("barcodeResult");
				String barcode = data1.getString("barcode");
				// 关闭对话框
				ProcessDialogUtils.closeProgressDilog();
				// Stops the lookup thread's looper now that its single job has finished.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					// The reply must be an object with a "d" member holding Status, Message and
					// Result; a missing "d" throws and lands in the catch below.
					JSONObject jo2 = new JSONObject(json1);
					JSONObject jo3 = jo2.getJSONObject("d");
					int status = jo3.optInt("Status");
					String msg = jo3.optString("Message");
					// Status 0 means success; any other value is shown through
					// showBarCodeAlertDialog with the server message.
					if (status == 0) {
						String resultStr = jo3.optString("Result");
						// Result is itself a string that must parse as a JSON array, for example
						// "[{\"GOODSCODE\":\"A1\"}]".
						JSONArray ja = new JSONArray(resultStr);
						if (ja != null) {
							if (ja.length() > 0) {
								barcodetxt.setText(barcode);
								// Only the first element is used, even if the server returns
								// several.
								JSONObject jObject = ja.optJSONObject(0);
								String goodsCode = jObject.optString("GOODSCODE");// 货品代码
								String userCode = jObject.optString("USERCODE");// 施工工人
								String groutingDate = jObject.optString("GROUTINGDATE");// 灌浆日期
								String mouldCode = jObject.optString("GROUTINGMOULDCODE");// 模具编号

								BarcodeInfo bf = new BarcodeInfo();
								bf.setBarcode(barcode);
								bf.setGoodsCode(goodsCode);//货品代码
								// 处理日期格式
								if (!TextUtils.isEmpty(groutingDate)) {
									// 判断日期数据是以"/"还是以"-"分隔
									if (groutingDate.contains("/")) {
										// 以"/"分隔，调用对应的转换方法
										groutingDate = CommonUtil.dateStringConverter(groutingDate);
									} else if (groutingDate.contains("-")) {
										// 以"-"分隔，调用对应的转换方法
										groutingDate = CommonUtil.commonDateConverter(groutingDate);
									}
									bf.setGroutingDate(groutingDate);
								} else {
									bf.setGroutingDate("");
								}
								bf.setUserCode(userCode);//施工人
								bf.setMouldCode(mouldCode);//模具编号
								
								barcodeList.add(bf);
								// A new adapter is set on each successful lookup instead of
								// notifying the existing one.
								adapter = new CancelPackingAdapter(CancelGroutingScrapActivity.this, barcodeList);
								cancellstview.setAdapter(adapter);
							} else {
								Toast.makeText(getApplicationContext(), "此条码不存在", Toast.LENGTH_SHORT).show();
							}
						}

						// Runs for any status-0 reply, including an empty array, so the box is
						// unfrozen whether or not the barcode was found.
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);

						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						// A filter that returns null accepts every edit unchanged, which removes
						// the freezing filter set before the lookup.
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}

						} });
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

					} else {
						// Error path: unfreezes the box after calling setDefault with 2, the same
						// call used for duplicate scans.
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						//显示提示信息对话框
						CommonUtil.showBarCodeAlertDialog(status, msg, CancelGroutingScrapActivity.this,
								barcodeEdt, null,null);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
					// Clears every filter before the length limit is applied again, so the box
					// accepts input after a malformed reply.
					barcodeEdt.setFilters(new InputFilter[0]);
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
				}

				break;
			// 保存结果
			case 1:
				Bundle data3 = m.getData();
				String json = data3.getString("saveResult");
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				try {
					JSONObject jo = new JSONObject(json);
					JSONObject jo1 = jo.getJSONObject("d");
					int status = jo1.optInt("Status");
					String msg = jo1.optString("Message");
					if (status == 0) {
						barcodetxt.setText("");// 产品条码
					}
					// On success the record is removed from the list, so the same row cannot be
					// saved twice.
					if (status == 0 && barcodeList != null) {
						if (barcodeList.size() > 0) {
							barcodeList.removeAll(barcodeList);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					if (status == 0) {
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);

						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}

						} });
						CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
						// getCurrentFocus() is expected to return a view here, since requestFocus
						// was just called on the barcode box.
						InputMethodManager im = (InputMethodManager) barcodeEdt.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
						CommonUtil.playSound(getApplicationContext());
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					} else {
						// On failure, the list, the label and the box text are all left as they
						// were, so the user can press save again.
						CommonUtil.showBarCodeAlertDialog(status, msg, CancelGroutingScrapActivity.this,
								barcodeEdt, null,null);
						CommonUtil.setDefault(2, getApplicationContext());
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
					// The save thread is stopped on a parse failure too, so no looper stays
					// running.
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
				}
				break;
			}
		}
	};

	/**
	 * 提交数据运行类
	 */
	public class SaveRunnable implements Runnable {
		String barcode;
		Object obj;

		public SaveRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.obj = obj;
		}

		/**
		 * Runs on the worker thread and sends the barcode shown in the label with the reverse
		 * action, then passes the reply to h with what = 1.
		 */
		@Override
		public void run() {
			synchronized (obj) {
				try {
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", cancel_Grouting_Scrap_UserCode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					JSONObject d = new JSONObject();
					d.put("BarCode", barcode);
					js.put("jsonData", d.toString());
					js.put("module", "GroutingScrapProduct");
					// The same module as the lookup, but this action asks the server to reverse
					// the grouting scrap.
					js.put("action", "ReverseGroutingScrapProduct");
					String result = client.doPost(
							"http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/DoAction",
							js.toString(), "application/json");

					// 做完网络访问之后发信息给主线程，把结果传递过去
					Message m = new Message();
					m.what = 1;
					Bundle data = new Bundle();
					data.putString("saveResult", result);
					m.setData(data);
					h.sendMessage(m);

				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					// Failures use what = 0 because exceptionHandler handles only that case; any
					// other value would reach its default branch and do nothing.
					m.what = 0;
					Bundle data = new Bundle();
					data.putString("message", "网络连接异常");
					m.setData(data);
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}

	/**
	 * 异常消息处理
	 */
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			switch (m.what) {
			case 0:
				// Shared recovery for failed lookups and saves: closes the dialog, re-enables
				// save, stops the worker looper and unfreezes the box.
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle data = m.getData();
				String message = data.getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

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
				break;
			default:
				break;
			}
		}
	};

}
