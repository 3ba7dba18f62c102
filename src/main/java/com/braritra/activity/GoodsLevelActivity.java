/*
 * Lets the user scan or type a product barcode, look up that product's grading details on a
 * server, and save a chosen grade for it. At startup a worker thread fetches the list of grades,
 * and the spinner is filled from it. A scan (the keyboard GO action, or a newline in the text)
 * freezes the barcode box and starts a lookup thread. A successful lookup fills the detail labels
 * and preselects the product's current grade. The save button posts the spinner's grade with the
 * looked-up barcode. Each worker sends its result to a main-thread Handler (handler, h or
 * exceptionHandler), which closes the progress dialog and stops the worker's looper.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.ProductClassifyAdapter;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.net.OkAsyncHttpClient;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsLevelActivity extends Activity {
	private TextView tvTrademark, tvLeak, tvInternalLeak, tvPassBall, tvRefire,
			tvDryRepair, tvGoodsCode, tvBarcode;
	/**
	 * Login values read from the "user" preferences in initView and copied into every request
	 * body.
	 */
	private String sessionkey;
	private ImageButton backBtn;
	private TextView tvTitle, back;
	private Spinner goodsLevelSpin;
	/**
	 * Written on the list-loading worker thread; read on the main thread to build the spinner
	 * adapter and to map a looked-up grade id to a spinner position.
	 */
	private ArrayList<ProductClassifyInfo> listProductClassify;
	private ProductClassifyAdapter adapterProductClassify;
	private SharedPreferences preferences;
	/**
	 * Static, but initView overwrites it each time an instance is created.
	 */
	private static String goodsLevel_userCode;
	private Button btnSave;
	/**
	 * Detail values from the most recent successful lookup, copied into the labels by h.
	 */
	private String trademarkName, leak, internalLeak, passBall, refireFlag,
			dryRepairFlag, goodsCode;
	/**
	 * Hold the most recently started worker. Each new request replaces both fields, and the
	 * response handlers quit mHandler's looper, so they stop whichever worker was started last.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	private EditText barcodeEdt;
	/**
	 * Latest barcode text captured by the TextWatcher; BarcodeUpperCase reads it when it runs, not
	 * when it is posted.
	 */
	private String barcodeUpper;
	private String accountCode, serverAddress_port, serverAddress_ip, password;
	private WebClient client = null;
	private OkAsyncHttpClient mClient;
	/**
	 * Created on the main thread, so the delayed uppercase runnable touches the EditText on the UI
	 * thread.
	 */
	private Handler barcodeUpperH = new Handler();
	/**
	 * Receives what == 1 from GoodsLevelRunnable once the grade list has been parsed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				// Builds the adapter from the listProductClassify field rather than from the
				// Bundle the message carries.
				adapterProductClassify = new ProductClassifyAdapter(listProductClassify,GoodsLevelActivity.this);
				goodsLevelSpin.setAdapter(adapterProductClassify);
				goodsLevelSpin.setPrompt("请选择产品分级");

				break;

			default:
				break;
			}
		}
	};
	Runnable BarcodeUpperCase = new Runnable() {

		@Override
		public void run() {
			// setText fires the TextWatcher again, but the text is now uppercase, so no further
			// runnable is posted.
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			// 将编辑框里面的光标设置在最后
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};

	/**
	 * what == 0 means any worker threw, usually a network failure, and the barcode box and save
	 * button are reset. what == 1 means the grade-list request returned a non-zero Status, which
	 * is shown in an alert.
	 */
	private Handler exceptionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				btnSave.setEnabled(true);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b = msg.getData();
				String message = b.getString("message");

				CustomToast.showToast(getApplicationContext(),
						message, 2000);
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");

				barcodeEdt.setFocusable(true);
                barcodeEdt.setFocusableInTouchMode(true);
                barcodeEdt.requestFocus();
                barcodeEdt.findFocus();
                // A filter that returns null accepts input unchanged. This replaces the blocking
                // filter that was installed when the scan began.
                barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
					
					@Override
					public CharSequence filter(CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
						return null;
					}
				}});
                CommonUtil.BarcodeMaxLength(barcodeEdt, 13);
				break;
			

			case 1:
				ProcessDialogUtils.closeProgressDilog();
				Bundle b1 = msg.getData();
				int status = b1.getInt("status");
				String errorMsg = b1.getString("errorMsg");
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showAlertDialog(status, errorMsg,
						GoodsLevelActivity.this);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			}
		}
	};

	/**
	 * Expects intent extras holding "title". If getExtras() returns null, the next lines throw.
	 * The progress dialog shown here is closed by handler or exceptionHandler once the grade list
	 * request ends.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_goods_level);
		initView();
		Bundle b = getIntent().getExtras();
		String title = b.getString("title");
		tvTitle.setText(title);
		ProcessDialogUtils.showProcessDialog(this);
		initGoodsLevel();
		allListeners();

	}

	private void initView() {
		barcodeEdt = (EditText) findViewById(R.id.bar_code);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		// Server address, account and session values all come from the private "user" preferences.
		// Missing keys become empty strings, which then go straight into the URL and request
		// bodies.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		goodsLevel_userCode = preferences.getString("UserCode", "");
		mClient = OkAsyncHttpClient.getInstance(GoodsLevelActivity.this);
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		btnSave = (Button) findViewById(R.id.check_save);
		tvTitle = (TextView) findViewById(R.id.title);
		tvBarcode = (TextView) findViewById(R.id.tv_barcode);
		tvGoodsCode = (TextView) findViewById(R.id.check_product_code);
		tvTrademark = (TextView) findViewById(R.id.trademarkName);
		tvLeak = (TextView) findViewById(R.id.tvLeak);
		tvInternalLeak = (TextView) findViewById(R.id.tvInternalLeak);
		tvPassBall = (TextView) findViewById(R.id.tvPassBall);
		tvRefire = (TextView) findViewById(R.id.refinetxt);
		tvDryRepair = (TextView) findViewById(R.id.repairtxt);
		goodsLevelSpin = (Spinner) findViewById(R.id.check_classify);
		back=(TextView)findViewById(R.id.back);
	}

	/**
	 * Starts a one-shot worker thread that loads the grade list. GoodsLevelRunnable quits this
	 * looper itself when it finishes.
	 */
	private void initGoodsLevel() {
		thread = new HandlerThread("goodsLevelThread", 5);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		Runnable h = new GoodsLevelRunnable();
		mHandler.post(h);

	}

	/**
	 * 监听器
	 */
	private void allListeners() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// 返回上一个页面
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GoodsLevelActivity.this.finish();

			}
		});

		// 保存
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads the label, not the EditText. The label is only filled by a successful
				// lookup and is cleared after a successful save, so each save needs a fresh scan.
				String barcode = tvBarcode.getText().toString();
				if (TextUtils.isEmpty(barcode)) {
					CustomToast.showToast(getApplicationContext(),
							"产品条码不能为空", 2000);
				} else {
					ProductClassifyInfo classifyInfo = (ProductClassifyInfo) goodsLevelSpin
							.getSelectedItem();
					if (classifyInfo == null) {
						CustomToast.showToast(
								getApplicationContext(), "产品分级不能为空", 2000);

					} else {

						// The id is sent as a string, so 7 becomes "7" in LevelTypeID.
						int GoodsLevelTypeID = classifyInfo
								.getGoodsLevelTypeID();

						ProcessDialogUtils.showProcessDialog(GoodsLevelActivity.this);
						// A new thread is started for every save. Because mHandler is then
						// reassigned, h case 1 quits this save thread's looper.
						thread=null;
						thread = new HandlerThread("SaveThread", 5);// 保存
						thread.start();
						mHandler=null;
						mHandler = new Handler(thread.getLooper());
						Runnable save = new SaveRunnable(GoodsLevelTypeID + "",
								barcode);
						mHandler.post(save);

					}

				}
			}
		});
		// 键盘监听事件
		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the GO action starts a lookup. Returning true for every action also
				// consumes the others.
				if (actionId == EditorInfo.IME_ACTION_GO) {

					String barcode = barcodeEdt.getText().toString();
					if (!TextUtils.isEmpty(barcode)) {

						// 展示等待界面
						ProcessDialogUtils.showProcessDialog(GoodsLevelActivity.this);
						// 设置禁止输入
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						// Freezes the box while a lookup runs. On a deletion the source is empty,
						// so the filter returns the span being replaced and the text stays. Any
						// insertion returns "" and is dropped. For example, deleting "2" from "12"
						// returns "2", and typing "5" returns "".
						barcodeEdt
								.setFilters(new InputFilter[] { new InputFilter() {
									// 拦截用户输入的消息
									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										if (source.length() < 1)
											return dest.subSequence(dstart,
													dend);
										return "";
									}
								} });

						// 开启一个线程发送条码
						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						Runnable h1 = new BarcodeRunnable(barcode);
						mHandler.post(h1);

					} else {
						CustomToast.showToast(getApplicationContext(), "产品条码不能为空", 2000);
					}
				}
				return true;
			}
		});

		// 手动输入  输入完毕  添加回车
		barcodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// For each lowercase ASCII letter ('a' is 97, 'z' is 122), one BarcodeUpperCase is
				// queued 300 ms later. For example, "ab1" queues two, and both apply the text that
				// is current when they run.
				barcodeUpper = barcodeEdt.getText().toString();
				for (int x = 0; x < barcodeUpper.length(); x++) {
					if (barcodeUpper.charAt(x) + 0 >= 97
							&& barcodeUpper.charAt(x) + 0 <= 122) {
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
				// 判断是否包含回车符 ：包含回车
				if (barcodeEdt.getText().toString().contains("\n")) {
				
					ProcessDialogUtils.showProcessDialog(GoodsLevelActivity.this);
					String code = barcodeEdt.getText().toString().trim();

					// trim only removes edge whitespace, so this also strips newlines inside the
					// text: "690\n123\n" becomes "690123".
					code = code.replaceAll("\\n", "");
					
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);
					barcodeEdt
							.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									if (source.length() < 1)
										return dest.subSequence(dstart, dend);
									return "";
								}
							} });
					thread=null;
					thread = new HandlerThread("barCodeThread", 5);
					thread.start();
					mHandler=null;
					mHandler = new Handler(thread.getLooper());
					Runnable h1 = new BarcodeRunnable(code);
					mHandler.post(h1);
				}
			}
		});

	}

	/**
	 * Runs on the barcode worker thread. It asks the server for the product's current grade and
	 * forwards the raw reply, or a network error, to the main thread.
	 */
	private class BarcodeRunnable implements Runnable {
		String barcode;

		public BarcodeRunnable(String barcode) {
			this.barcode = barcode;
		}

		@Override
		public void run() {
			try {

				client = new WebClient();
				JSONObject js = new JSONObject();
				js.put("accountCode", accountCode);
				js.put("userCode", goodsLevel_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "0628");
				js.put("action", "CheckOneLevelType");
				JSONObject jsonData = new JSONObject();
				jsonData.put("Barcode", barcode);
				// The inner payload is sent as a JSON string nested inside the outer object, not
				// as a nested object.
				js.put("jsonData", jsonData.toString());
				String result = client.doPost("http://" + serverAddress_ip + ":"
						+ serverAddress_port
						+ Constants.serverAction
						+ "/DoAction", js.toString(), "application/json");
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("barcodeResult", result);
				// The barcode travels with the reply so h can show the exact code that was looked
				// up.
				b.putString("barcode", barcode);
				m.setData(b);
				h.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}

		}
	}

	/**
	 * Handles server replies on the main thread: what == 0 for a barcode lookup from
	 * BarcodeRunnable, and what == 1 for a save from SaveRunnable.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 得到产品条码的返回
				Bundle b1 = msg.getData();
				String json1 = b1.getString("barcodeResult");
				String barcode = b1.getString("barcode");
				ProcessDialogUtils.closeProgressDilog();
				// 关闭子线程
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}

				try {
					// The reply is expected as {"d":{"Status":..,"Message":..,"Result":..}}. A
					// missing or non-object "d" raises JSONException and falls to the catch block.
					JSONObject jo2 = new JSONObject(json1);
					JSONObject jo3 = jo2.getJSONObject("d");
					int status = jo3.optInt("Status");
					String message = jo3.optString("Message");
					if (status == 0) {
						String result = jo3.optString("Result");
						// Result holds the array as a JSON-encoded string, so it is parsed a
						// second time. Only the first element is used.
						JSONArray jarray = new JSONArray(result);
						if (jarray != null && jarray.length() > 0) {
							JSONObject jo = jarray.optJSONObject(0);

							goodsCode = jo.optString("GOODSCODE");
							trademarkName = jo.optString("LOGONAME");
							leak = jo.optString("LEAKFLAG1NAME");
							internalLeak = jo.optString("LEAKFLAG2NAME");
							passBall = jo.optString("LEAKFLAG3NAME");
							refireFlag = jo.optString("ISREFIRENAME");
							dryRepairFlag = jo
									.optString("SPECIALREPAIRFLAGNAME");
							int oneLevelTypeId = jo.optInt("ONELEVELTYPEID");
							// The grade is preselected only if the grade list has already loaded.
							// Otherwise the spinner keeps its current choice.
							if (listProductClassify != null
									&& listProductClassify.size() > 0) {
								int position = CommonUtil
										.getProductClassifyIndex(oneLevelTypeId,
												listProductClassify);
								goodsLevelSpin.setSelection(position);
							}

							tvBarcode.setText(barcode);
							tvGoodsCode.setText(goodsCode);
							tvTrademark.setText(trademarkName);
							tvLeak.setText(leak);
							tvInternalLeak.setText(internalLeak);
							tvPassBall.setText(passBall);
							tvRefire.setText(refireFlag);
							tvDryRepair.setText(dryRepairFlag);

						} else {
							
							CustomToast.showToast(
									getApplicationContext(), "此条码不存在", 2000);
						}
						// In both the found and not-found cases, the box is reopened and emptied
						// for the next scan.
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");

						barcodeEdt.setFocusable(true);
		                barcodeEdt.setFocusableInTouchMode(true);
		                barcodeEdt.requestFocus();
		                barcodeEdt.findFocus();
		                barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								return null;
							}
						}});
		                CommonUtil.BarcodeMaxLength(barcodeEdt, 13);
		                // Hides the soft keyboard using the window token of whichever view now has
		                // focus.
		                InputMethodManager im1 = ((InputMethodManager) barcodeEdt.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE));
				im1.hideSoftInputFromWindow(
				        getCurrentFocus().getWindowToken(),
				        InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						// A non-zero Status still restores the box, and the server message is
						// shown through showBarCodeAlertDialog.
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						CommonUtil.BarcodeMaxLength(barcodeEdt, 13);
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, GoodsLevelActivity.this, barcodeEdt,null,null);
					}	

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "json数据异常",
							Toast.LENGTH_SHORT).show();
					// An empty filter array removes the blocking filter before the length limit is
					// applied again.
					barcodeEdt.setFilters(new InputFilter[0]);
					CommonUtil.BarcodeMaxLength(barcodeEdt, 13);
					barcodeEdt.setEnabled(true);
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.setText("");
				}
				break;

			case 1:
				// 得到保存的返回
				Bundle b2 = msg.getData();
				// Unlike case 0, this branch does not touch the barcode EditText's enabled state
				// or filters.
				String json = b2.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject jo1 = new JSONObject(json);
					JSONObject jo2 = jo1.getJSONObject("d");
					int status = jo2.optInt("Status");
					String message = jo2.optString("Message");
					if (status == 0) {
						// Clearing the labels empties tvBarcode, so the save button refuses until
						// another lookup succeeds.
						tvBarcode.setText("");
						tvGoodsCode.setText("");
						tvTrademark.setText("");
						tvLeak.setText("");
						tvInternalLeak.setText("");
						tvPassBall.setText("");
						tvRefire.setText("");
						tvDryRepair.setText("");

						Toast.makeText(getApplicationContext(), "上传成功",
								Toast.LENGTH_SHORT).show();
						
						CommonUtil.playSound(getApplicationContext());

						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}

					} else {
						CommonUtil.showBarCodeAlertDialog(status, message, GoodsLevelActivity.this, barcodeEdt,null,null);
						CommonUtil.setDefault(2, getApplicationContext());
					
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(),
							"json数据异常", 2000);
				}

				break;
			}
		}
	};

	/**
	 * Runs once on goodsLevelThread. It fetches the grade list, parses each entry into a
	 * ProductClassifyInfo, and hands the result to handler, or the server status to
	 * exceptionHandler.
	 */
	private class GoodsLevelRunnable implements Runnable {
		@Override
		public void run() {

			WebClient client = new WebClient();
			try {
				JSONObject jsonObject50 = new JSONObject();
				jsonObject50.put("accountCode", accountCode);
				jsonObject50.put("userCode", goodsLevel_userCode);
				jsonObject50.put("userPassword", password);
				jsonObject50.put("sessionKey", sessionkey);
				String result50 = client.doPost("http://" + serverAddress_ip
						+ ":" + serverAddress_port+ Constants.GET_GOODS_GRADE, jsonObject50
						.toString(), "application/json");
				JSONObject jsonObject51 = new JSONObject(result50);
				JSONObject jsonobject52 = jsonObject51.getJSONObject("d");
				// getInt and getString throw if "Status" or "Message" is absent, so a malformed
				// reply is reported as a network error through the catch block.
				int status52 = jsonobject52.getInt("Status");
				String message52 = jsonobject52.getString("Message");
				if (status52 == 0) {
					String json53 = jsonobject52.getString("Result");
					JSONArray jsonArray54 = new JSONArray(json53);

					listProductClassify = new ArrayList<ProductClassifyInfo>();

					for (int i = 0; i < jsonArray54.length(); i++) {

						ProductClassifyInfo classifyInfo = new ProductClassifyInfo();

						JSONObject jsonObject55 = (JSONObject) jsonArray54
								.get(i);
						// The id is read as a double and truncated, so 3.0 or 3.7 both become 3.
						classifyInfo.setGoodsLevelTypeID((int) jsonObject55
								.getDouble("GOODSLEVELTYPEID"));
						classifyInfo.setDefectFlagName(jsonObject55
								.getString("DEFECTFLAGNAME"));

						classifyInfo.setDefectFlagId(jsonObject55
								.getInt("DEFECTFLAGID"));

						// Inserting at index i appends, because i always equals the list's current
						// size here.
						listProductClassify.add(i, classifyInfo);
					}

					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putSerializable("productclassifylist",
							listProductClassify);
					m.setData(b);
					handler.sendMessage(m);
					
				}else{
					// Shares what == 1 with the success path but goes to exceptionHandler, where
					// it means a server-reported failure.
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putInt("status",status52);
					b.putString("errorMsg",message52);
					m.setData(b);
					exceptionHandler.sendMessage(m);
					
				}
				
				

			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
				
			} finally {
				// Runs on this worker's own looper, so the thread ends after this single request
				// whether it succeeded or threw.
				Looper.myLooper().quit();
			}

		}

	}

	/**
	 * Runs on the save worker thread. It submits the chosen grade id for the barcode and forwards
	 * the raw reply to h as what == 1.
	 */
	private class SaveRunnable implements Runnable {
		String goodsLevelTypeId;
		String barcode;

		public SaveRunnable(String goodsLevelTypeId, String barcode) {
			this.goodsLevelTypeId = goodsLevelTypeId;
			this.barcode = barcode;
		}

		@Override
		public void run() {

			client = new WebClient();
			JSONObject js = new JSONObject();
			try {
				js.put("accountCode", accountCode);
				js.put("userCode", goodsLevel_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "0628");
				js.put("action", "SaveOneLevelType");
				JSONObject jsonData = new JSONObject();
				jsonData.put("LevelTypeID", goodsLevelTypeId);
				jsonData.put("Barcode", barcode);
				js.put("jsonData", jsonData.toString());
				String result = client.doPost("http://" + serverAddress_ip + ":"
						+ serverAddress_port 
						+ Constants.serverAction
						+ "/DoAction", js.toString(), "application/json");
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("result", result);
				m.setData(b);
				h.sendMessage(m);

			} catch (Exception e) {
				e.printStackTrace();
				// what == 0 on exceptionHandler re-enables the save button and resets the barcode
				// box, the same as a failed lookup.
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);

			}

		}

	}

}
