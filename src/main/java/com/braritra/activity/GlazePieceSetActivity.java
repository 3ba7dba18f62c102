/*
 * Lets the user choose a trademark (logo) and a glaze type for the pieces in
 * PieceActivity.piecelist and save that choice to the server, inside a window sized to 80% of the
 * display height and 90% of its width. onCreate reads the credentials and server address from the
 * "user" preferences and posts LoadRunnable to a background HandlerThread. LoadRunnable fetches
 * the logo list, the glaze list and the first barcode's current values, then hands them to
 * `handler`, which fills the two spinners on the main thread. Typed text in the two fields is
 * uppercased and matched against the loaded lists to pick a spinner row. The save button posts
 * SaveRunnable on a new HandlerThread, and its reply comes back through `handler`. Both runnables
 * lock the shared `obj`, and failures are routed through `exceptionHandler`.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.braritra.adapter.GlazeSpinnerAdapter;
import com.braritra.adapter.LogoSpinnerAdapter;
import com.braritra.model.GlazeModel;
import com.braritra.model.Logo;
import com.braritra.model.Piece;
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

/**
 * 釉料设置
 */
public class GlazePieceSetActivity extends Activity {
	private TextView title;
	private Spinner trademarkSpinner;
	private EditText newTrademarkEdt;
	private EditText glazeEdt;
	private Spinner glazeSpinner;
	private ImageButton backBtn;
	private Button saveBtn;
	private TextView backtext;
	/**
	 * The account, user, password and session key are read once in onCreate and sent with every
	 * request that both runnables make.
	 */
	private String accountCode;
	private SharedPreferences preferences;
	private String glaze_usercode;
	private String password;
	private String serverAddress_ip;
	private String serverAddress_port;
	private String sessionkey;
	/**
	 * Both LoadRunnable and SaveRunnable synchronize on this lock, so a save request cannot start
	 * while the load is still running on the other worker thread.
	 */
	private Object obj = new Object();
	/**
	 * A fresh WebClient is assigned before each request, and the field is written from the worker
	 * threads.
	 */
	private WebClient client;
	/**
	 * Filled on the worker thread and read on the main thread; it stays null if the server returns
	 * no logos or a non-zero Status, and in that case the trademark spinner gets no adapter.
	 */
	private List<Logo> logoList = null;
	private LogoSpinnerAdapter adapter;
	private List<GlazeModel> glazeList;
	private GlazeSpinnerAdapter glazeAdapter;
	/**
	 * The first piece's barcode, which SaveRunnable sends as the main barcode.
	 */
	private String barcode;
	/**
	 * onCreate creates a worker thread and handler for loading, and the save button replaces both;
	 * the UI handlers quit the looper of whichever handler is current when a result arrives.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	/**
	 * Sent as procedureID on save; getInt returns 0 if the extra is absent.
	 */
	private int procedureId;
	/**
	 * Snapshot of the trademark field taken in onTextChanged; UpperCase uppercases it 300 ms later
	 * on the main thread.
	 */
	private String trademarkUpper;
	private Handler upperH = new Handler();
	private String glazeUpper;
	private Handler glazeUpperH = new Handler();

	/**
	 * Writes the uppercased text back and moves the cursor to its end. setText fires the text
	 * watcher again, but after uppercasing no a–z letters remain, so no further post follows.
	 */
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			newTrademarkEdt.setText(trademarkUpper.toUpperCase());
			newTrademarkEdt.setSelection(trademarkUpper.length());
		}
	};

	Runnable GlazeUpperCase = new Runnable() {
		@Override
		public void run() {
			glazeEdt.setText(glazeUpper.toUpperCase());
			glazeEdt.setSelection(glazeUpper.length());
		}
	};
	
	/**
	 * Window feature and size must be set up before initView and allListeners. The load starts
	 * last, once the views it fills exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_glaze_piece_set);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		serverAddress_ip = preferences.getString("ServerAddress_ip", "");
		serverAddress_port = preferences
				.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		glaze_usercode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		procedureId = this.getIntent().getExtras().getInt("procedureId");
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		LayoutParams p = getWindow().getAttributes();
		// For example, a 1280x720 display gives a window 1024 pixels high and 648 wide; dimAmount
		// 0 leaves the screen behind undimmed.
		p.height = (int) (d.getHeight() * 0.8);
		p.width = (int) (d.getWidth() * 0.9);
		p.alpha = 1.0f;
		p.dimAmount = 0.0f;
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);
		initView();
		allListeners();
		title.setText("釉料设置");
		// start() must come before getLooper(), which waits until the thread's looper exists.
		thread = new HandlerThread("trademarkThread", 5);
		thread.start();
		// Only the first piece drives the load, so piecelist must be non-empty or get(0) throws.
		final Piece piece = PieceActivity.piecelist.get(0);
		barcode = piece.getBarCode();
		mHandler = new Handler(thread.getLooper());
		LoadRunnable loadRunnable = this.new LoadRunnable(obj,
				piece.getBarCode(), piece.getGoodsId());
		mHandler.post(loadRunnable);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		trademarkSpinner = (Spinner) findViewById(R.id.trademarksource);
		newTrademarkEdt = (EditText) findViewById(R.id.trademarkEdt);
		glazeEdt = (EditText) findViewById(R.id.newGlazeEdt);
		glazeSpinner = (Spinner) findViewById(R.id.glazesource);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
	}

	private void allListeners() {

		// On the GO key, CommonUtil.getGlazeIndex looks the trimmed text up in glazeList. A match
		// selects that spinner row; no match resets the spinner to row 0 and clears the field. The
		// event counts as consumed only when the field is non-empty.
		glazeEdt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String glaze = glazeEdt.getText().toString().trim();
					if (!TextUtils.isEmpty(glaze)) {
						if (glazeList != null && glazeList.size() > 0) {
							int glazeIndex = CommonUtil.getGlazeIndex(
									glaze,
									glazeList);
							if (glazeSpinner != null) {
								if (glazeIndex == -1) {
									glazeSpinner.setSelection(0);
									glazeEdt.setText("");
								} else {
									glazeSpinner.setSelection(glazeIndex);
								}
							}
						}
						result = true;
					}
				}
				return result;
			}

		});

		glazeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Uppercase the text shortly after a lowercase letter is typed
				glazeUpper = glazeEdt.getText().toString();
				// The uppercase task is posted once for each character with code 97 to 122 (a–z),
				// so "ab" posts it twice; each run reads the latest glazeUpper.
				for (int i = 0; i < glazeUpper.length(); i++) {
					if ((int) glazeUpper.charAt(i) >= 97
							&& (int) glazeUpper.charAt(i) <= 122) {
						glazeUpperH.postDelayed(GlazeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Text containing a newline is handled like the GO key: the newline is removed and
				// the rest is matched against glazeList.
				if (glazeEdt.getText().toString().contains("\n")) {
					String glaze = glazeEdt.getText().toString()
							.trim().replaceAll("\\n", "");
					if (!TextUtils.isEmpty(glaze)) {
						if (glazeList != null && glazeList.size() > 0) {
							int glazeIndex = CommonUtil.getGlazeIndex(
									glaze,
									glazeList);
							if (glazeSpinner != null) {
								if (glazeIndex == -1) {
									glazeSpinner.setSelection(0);
									glazeEdt.setText("");
								} else {
									glazeSpinner.setSelection(glazeIndex);
								}
							}
						}
					}
				}
			}
		});

		// Unlike the glaze field, this listener returns true for every action and matches the
		// untrimmed text with CommonUtil.getTrademarkIndex.
		newTrademarkEdt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = true;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String newTrademark = newTrademarkEdt.getText().toString();
					if (!TextUtils.isEmpty(newTrademark)) {
						if (logoList != null && logoList.size() > 0) {
							int trademarkIndex = CommonUtil
									.getTrademarkIndex(newTrademark, logoList);
							if (trademarkSpinner != null) {
								if (trademarkIndex == -1) {
									trademarkSpinner.setSelection(0);
									newTrademarkEdt.setText("");
								} else {
									trademarkSpinner.setSelection(trademarkIndex);
								}
							}
						}
					}
				}
				return result;
			}
		});

		newTrademarkEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Uppercase the text shortly after a lowercase letter is typed
				trademarkUpper = newTrademarkEdt.getText().toString();
				// The same per-character a–z check as in the glaze field, posting UpperCase after
				// 300 ms.
				for (int i = 0; i < trademarkUpper.length(); i++) {
					if ((int) trademarkUpper.charAt(i) >= 97
							&& (int) trademarkUpper.charAt(i) <= 122) {
						upperH.postDelayed(UpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

				// A newline triggers the same lookup as the GO key, after the newline is stripped
				// and the text trimmed.
				if (newTrademarkEdt.getText().toString().contains("\n")) {
					String newTrademark = newTrademarkEdt.getText().toString()
							.trim().replaceAll("\\n", "");
					if (!TextUtils.isEmpty(newTrademark)) {
						if (logoList != null && logoList.size() > 0) {
							int trademarkIndex = CommonUtil
									.getTrademarkIndex(newTrademark, logoList);
							if (trademarkSpinner != null) {
								if (trademarkIndex == -1) {
									trademarkSpinner.setSelection(0);
									newTrademarkEdt.setText("");
								} else {
									trademarkSpinner.setSelection(trademarkIndex);
								}
							}
						}
					}
				}
			}
		});

		// The selections are read straight from the spinners, so a save needs the adapters that
		// handler case 0 installs after loading.
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logo logo = (Logo) trademarkSpinner.getSelectedItem();
				if (logo == null) {
					CustomToast
							.showToast(getApplicationContext(), "商标不能为空", 2000);
				} else {
					GlazeModel glaze = (GlazeModel) glazeSpinner
							.getSelectedItem();
					if (glaze == null) {
						CustomToast.showToast(getApplicationContext(),
								"釉料不能为空", 2000);
					} else {
						// Stays disabled until handler case 1 or exceptionHandler case 0
						// re-enables it, so a second save cannot start while one is in progress.
						saveBtn.setEnabled(false);
						String logoId = logo.getLogoId();
						String glazeTypeId = glaze.getGlazeId();
						// A fresh HandlerThread and Handler replace the fields, so the UI handlers
						// quit this save thread's looper when its reply arrives.
						thread = new HandlerThread("saveThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						SaveRunnable saveRunnable = GlazePieceSetActivity.this.new SaveRunnable(
								obj, barcode, logoId, glazeTypeId);
						mHandler.post(saveRunnable);
					}
				}

			}
		});

		backtext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Makes three requests in order on the worker thread: the logos for the goods, the glaze types
	 * from dictionary type TPC002, and the logo code and glaze name currently on the barcode. Only
	 * the third step posts handler what 0, which builds both spinners, so it relies on the first
	 * two lists already being set. A non-zero Status at any step posts exceptionHandler what 1 but
	 * does not stop the later steps.
	 */
	private class LoadRunnable implements Runnable {

		private Object object;
		private String barcode;
		private String goodsId;

		public LoadRunnable(Object object, String barcode, String goodsId) {
			this.object = object;
			this.barcode = barcode;
			this.goodsId = goodsId;
		}

		@Override
		public void run() {
			// Holding the shared lock keeps this sequence from overlapping with a SaveRunnable
			// request.
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", glaze_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("goodsid", goodsId);
					String result = client.doPost("http://" + serverAddress_ip
							+ ":" + serverAddress_port + Constants.serverAction
							+ "/GetLogoInfoForChange", js.toString(),
							"application/json");
					// Each reply wraps its payload in a "d" object holding Status, Message and a
					// Result string that itself contains JSON; Status 0 means success.
					JSONObject j2 = new JSONObject(result);
					JSONObject j3 = j2.optJSONObject("d");
					int status3 = j3.optInt("Status");
					String message3 = j3.optString("Message");
					if (status3 == 0) {
						String result1 = j3.optString("Result");
						JSONArray jarray = new JSONArray(result1);
						// An empty array leaves logoList as it was, which is null on the first
						// load.
						if (jarray != null && jarray.length() > 0) {
							logoList = new ArrayList<Logo>();
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject j4 = jarray.optJSONObject(i);
								int logoId = j4.optInt("LOGOID");
								String logoCode = j4.optString("LOGOCODE");
								String logoName = j4.optString("LOGONAMECODE");
								Logo logo = new Logo();
								// LOGOID arrives as a number and is stored as a string; optInt
								// gives 0 if it is missing.
								logo.setLogoId(String.valueOf(logoId));
								logo.setLogoCode(logoCode);
								logo.setLogoName(logoName);
								logoList.add(logo);
							}
						}
					} else {
						Message m = new Message();
						m.what = 1;
						Bundle b = new Bundle();
						b.putInt("status", status3);
						b.putString("message", message3);
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}

					client = null;
					client = new WebClient();
					JSONObject js1 = new JSONObject();
					js1.put("accountCode", accountCode);
					js1.put("userCode", glaze_usercode);
					js1.put("userPassword", password);
					js1.put("sessionKey", sessionkey);
					js1.put("dicType", "TPC002");
					String result2 = client.doPost("http://" + serverAddress_ip
							+ ":" + serverAddress_port + Constants.serverAction
							+ "/GetDataDictionaryByType", js1.toString(),
							"application/json");
					JSONObject j4 = new JSONObject(result2);
					JSONObject j5 = j4.optJSONObject("d");
					int status5 = j5.optInt("Status");
					String message5 = j5.optString("Message");
					if (status5 == 0) {
						String result5 = j5.optString("Result");
						JSONArray resultArray = new JSONArray(result5);
						if (resultArray != null && resultArray.length() > 0) {
							// Built the same way as logoList, with DICTIONARYID as the id and
							// DICTIONARYVALUE as the name.
							glazeList = new ArrayList<GlazeModel>();
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject resultObj = (JSONObject) resultArray
										.opt(i);
								int dictionaryId = resultObj.optInt("DICTIONARYID");
								String dictionaryValue = resultObj.optString("DICTIONARYVALUE");
								GlazeModel glazeModel = new GlazeModel();
								glazeModel.setGlazeId(String.valueOf(dictionaryId));
								glazeModel.setGlazeName(dictionaryValue);
								glazeList.add(glazeModel);
							}
						}
					} else {
						Message m = new Message();
						m.what = 1;
						Bundle b = new Bundle();
						b.putInt("status", status5);
						b.putString("message", message5);
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}
					client = null;
					client = new WebClient();
					JSONObject js6 = new JSONObject();
					js6.put("accountCode", accountCode);
					js6.put("userCode", glaze_usercode);
					js6.put("userPassword", password);
					js6.put("sessionKey", sessionkey);
					js6.put("barcode", barcode);
					String result6 = client.doPost("http://" + serverAddress_ip
							+ ":" + serverAddress_port + Constants.serverAction
							+ "/GetBarCodeLogoID", js6.toString(),
							"application/json");

					JSONObject j7 = new JSONObject(result6);
					JSONObject j8 = j7.optJSONObject("d");
					int status7 = j8.optInt("Status");
					String message7 = j8.optString("Message");
					if (status7 == 0) {
						String result8 = j8.optString("Result");
						// A Result holding the literal text "null" marks an unknown barcode and
						// goes to exceptionHandler what 0, which shows a toast. Otherwise only the
						// first record of the array is used.
						if (!result8.equals("null")) {
							JSONArray jarray8 = new JSONArray(result8);
							JSONObject jobj = jarray8.optJSONObject(0);
							String logocode = jobj.optString("LOGOCODE");
							String glazeName = jobj.optString("GLAZETYPENAME");
							Bundle b5 = new Bundle();
							b5.putString("logoCode", logocode);
							b5.putString("glazeName", glazeName);
							Message m5 = new Message();
							m5.what = 0;
							m5.setData(b5);
							handler.sendMessage(m5);
						} else {
							Message m5 = new Message();
							m5.what = 0;
							Bundle b5 = new Bundle();
							b5.putString("message", "此条码不存在");
							m5.setData(b5);
							exceptionHandler.sendMessage(m5);
						}
					} else {
						Message m7 = new Message();
						m7.what = 1;
						Bundle b7 = new Bundle();
						b7.putInt("status", status7);
						b7.putString("message", message7);
						m7.setData(b7);
						exceptionHandler.sendMessage(m7);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					m.what = 0;
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}

	/**
	 * Sends the chosen logo and glaze type for `barcode` together with every barcode in piecelist.
	 * The raw reply text goes to handler what 1 and is parsed on the main thread.
	 */
	private class SaveRunnable implements Runnable {

		private Object object;
		private String barcode;
		private String logoId;
		private String glazeTypeId;

		public SaveRunnable(Object object, String barcode, String logoId,
				String glazeTypeId) {
			this.object = object;
			this.barcode = barcode;
			this.logoId = logoId;
			this.glazeTypeId = glazeTypeId;
		}

		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", glaze_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					js.put("logoid", logoId);
					js.put("glazetypeid", glazeTypeId);
					js.put("procedureID", procedureId);
					// Joins the barcodes with commas and then drops the trailing one, so pieces A1
					// and B2 give "A1,B2". An empty list makes substring(0, -1) throw, which the
					// catch below reports.
					StringBuilder sb = new StringBuilder();
					for(int i = 0;i < PieceActivity.piecelist.size();i++){
						Piece p = PieceActivity.piecelist.get(i);
						sb.append(p.getBarCode());
						sb.append(",");
					}
					String barcodes = sb.toString();
					barcodes = barcodes.substring(0, barcodes.length()-1);
					js.put("barcodes",barcodes);
					String result = client.doPost("http://"
							+ serverAddress_ip + ":" + serverAddress_port
							+ Constants.serverAction + "/SaveBarCodesLogoAndGlazetype",
							js.toString(), "application/json");
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("saveResult",result);
					m.setData(b);
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					m.what = 0;
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}

	/**
	 * Runs on the main thread. what 0 brings the barcode's current logo code and glaze name from
	 * LoadRunnable, and what 1 brings the raw save reply from SaveRunnable. Each case first stops
	 * the worker looper and calls closeProgressDilog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String logoCode = b.getString("logoCode");
				String glazeName = b.getString("glazeName");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				// Adapters are created only here, after loading. The current logo code preselects
				// its row, or row 0 when it is not found.
				if (logoList != null && logoList.size() > 0) {
					adapter = new LogoSpinnerAdapter(GlazePieceSetActivity.this,
							logoList);
					trademarkSpinner.setAdapter(adapter);
					int trademarkIndex = CommonUtil.getTrademarkIndex(
							logoCode, logoList);
					if (trademarkIndex == -1) {
						trademarkSpinner.setSelection(0);
					} else {
						trademarkSpinner.setSelection(trademarkIndex);
					}
				}
				if (glazeList != null && glazeList.size() > 0) {
					glazeAdapter = new GlazeSpinnerAdapter(
							GlazePieceSetActivity.this, glazeList);
					glazeSpinner.setAdapter(glazeAdapter);
					int glazeIndex = CommonUtil.getGlazeIndex(
							glazeName, glazeList);
					// An unknown glaze name falls back to row 0 and also clears the glaze field.
					if (glazeIndex == -1) {
						glazeSpinner.setSelection(0);
						glazeEdt.setText("");
					} else {
						glazeSpinner.setSelection(glazeIndex);
					}
				}
				break;
			case 1:
				String result = msg.getData().getString("saveResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				saveBtn.setEnabled(true);
				ProcessDialogUtils.closeProgressDilog();
				try {
					// Status 0 plays a sound and finishes with result code 101 for the caller. Any
					// other status clears both fields and shows the server's message in an alert
					// dialog. A reply without "d" raises JSONException, which ends in a toast.
					JSONObject jo1 = new JSONObject(result);
					JSONObject jo2 = jo1.getJSONObject("d");
					int status = jo2.optInt("Status");
					String message = jo2.optString("Message");
					if (status == 0) {
						CustomToast.showToast(getApplicationContext(), "保存成功",
								2000);
						newTrademarkEdt.setText("");
						glazeEdt.setText("");
						CommonUtil.playSound(getApplicationContext());
						Intent intent = new Intent();
						setResult(101,intent);
						finish();
					} else {
						CommonUtil.setDefault(2,getApplicationContext());
						newTrademarkEdt.setText("");
						glazeEdt.setText("");
						CommonUtil.showAlertDialog(status, message,
								GlazePieceSetActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showToast(getApplicationContext(), "网络连接异常", 2000);
				}
				break;
			}
		}
	};

	/**
	 * what 0 covers exceptions and an unknown barcode: it re-enables the save button and shows the
	 * message as a toast. what 1 comes only from LoadRunnable and shows the server's Status and
	 * Message in an alert dialog, without touching the save button.
	 */
	private Handler exceptionHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b1 = msg.getData();
				int status1 = b1.getInt("status");
				String message1 = b1.getString("message");
				CommonUtil.showAlertDialog(status1, message1,
						GlazePieceSetActivity.this);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
