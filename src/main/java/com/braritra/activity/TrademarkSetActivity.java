/*
 * Lets a user look up a product barcode on a server, see its current trademark, pick a new
 * trademark from a spinner and save the pairing. Every server call runs as a Runnable on a newly
 * started HandlerThread kept in thread and mHandler. Each call posts a JSON body built from
 * credentials read from the "user" preferences. It reports back to the main-thread handler with a
 * message code (0 barcode lookup, 1 full logo list, 2 save, 3 logos for a goods id), or to
 * exceptionHandler when anything throws. The screen first loads the full logo list. A barcode
 * entered by newline, by the IME Go action or by camera scan locks the barcode field and starts
 * the lookup. A successful lookup loads the goods-specific logo list and sets barcodevalid, which
 * the save button requires. The result cases quit the worker looper that answered, and all
 * runnables synchronize on the shared obj lock.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.LogoSpinnerAdapter;
import com.braritra.model.Logo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.BarcodeChangePopMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker runnables only read the credential fields and write client. Widgets, lists and flags are
 * changed only in main-thread callbacks and handlers.
 */
public class TrademarkSetActivity extends Activity {
	/**
	 * Barcode input. A lookup locks it with a blocking filter and disables it. The result or error
	 * handlers unlock and clear it again.
	 */
	private EditText barcodeEdt;
	/** 原始商标 */
	private TextView originalTrademarkTxt;
	/** 新商标下拉列表 */
	private Spinner trademarkSpinner;
	private Button saveBtn;
	/** title bar */
	private TextView title;
	/** 左上角返回 箭头 */
	private ImageButton backBtn;
	/** 左上角文字 返回 */
	private TextView backtext;
	/**
	 * Search icon, made visible in initView. Tapping it opens the popup menu that offers a camera
	 * scan.
	 */
	private ImageView productRecord;
	private RelativeLayout parent;
	/**
	 * Rebuilt on every icon tap. It is kept in a field so that the scan entry's click listener can
	 * dismiss it.
	 */
	private PopupWindow mPopupWindow;
	private String logocode;
	/**
	 * The server address, port and credential fields below are copied from this file once in
	 * onCreate. Each defaults to an empty string when its key is missing.
	 */
	private SharedPreferences preferences;
	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	private String accountCode;
	private String trademark_usercode;
	private String password;
	private String sessionkey;

	/**
	 * Replaced by every runnable while it holds the obj lock.
	 */
	private WebClient client;
	/**
	 * Monitor shared by all four runnables. Each runnable runs on its own HandlerThread, so this
	 * lock keeps two request bodies from running at the same time.
	 */
	private Object obj = new Object();

	/**
	 * Last captured barcode with newlines removed. Written by the barcode text watcher and by the
	 * save click.
	 */
	private String barcode;

	/**
	 * Logos behind the spinner. Result cases 1 and 3 rebuild it, and it is cleared just before a
	 * lookup from the newline or Go path.
	 */
	private List<Logo> logoList = null;

	private LogoSpinnerAdapter adapter;

	/** 输入商标EditText */
	private EditText newTrademarkEdt;
	/**
	 * Main-thread handlers used only to delay the uppercase rewrites by 300 ms.
	 */
	private Handler upperH = new Handler();

	private Handler barcodeUpperH = new Handler();
	/**
	 * Text snapshots taken in onTextChanged and read later by the delayed uppercase runnables.
	 */
	private String barcodeUpper;
	private String trademarkUpper;
	/** 当前条码是否已查到商标信息 */
	private boolean barcodevalid;
	/**
	 * Holds the code of the spinner selection taken before a lookup. Result case 0 then overwrites
	 * it with the LOGOCODE of the looked-up barcode.
	 */
	private String logoCode;
	/**
	 * Each request replaces both of these. The result and error handlers quit this looper once a
	 * reply arrives.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	/** 商标来源checkbox */
	private CheckBox ckb_trademarksource;
	/**
	 * Mirrors the checkbox. While it is set, the logo id saved last is reselected after the next
	 * barcode's logo list loads.
	 */
	private boolean ckb_trademarksourceFlag = false;
	/** 获取当前商标的id,如果没有则默认0 */
	private String mtrademarksourceID = "0";

	/**
	 * Rewrites the barcode in uppercase and puts the caret at the end. The onTextChanged this
	 * triggers finds no lowercase letters, so it does not schedule the runnable again.
	 */
	Runnable BarcodeUpperCase = new Runnable() {

		@Override
		public void run() {
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};

	/**
	 * Same rewrite for the new-trademark field, fed by trademarkUpper.
	 */
	Runnable UpperCase = new Runnable() {

		@Override
		public void run() {
			newTrademarkEdt.setText(trademarkUpper.toUpperCase());
			newTrademarkEdt.setSelection(trademarkUpper.length());
		}
	};

	/**
	 * Created on the main thread as a field initializer, so handleMessage runs there and may touch
	 * views. msg.what names the request that replied, and each request puts its raw JSON text
	 * under its own bundle key.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply to GetBarCodeLogoID. The worker looper is quit first because every request
			// starts its own thread.
			case 0:
				String json = msg.getData().getString("barcodeResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject j = new JSONObject(json);
					JSONObject j1 = j.getJSONObject("d");
					int status = j1.optInt("Status");
					String message = j1.optString("Message");
					// Status 0 means success. Any other status is shown in a dialog with the
					// server Message, and the full logo list is requested again through case 1,
					// because the spinner list was cleared before the lookup.
					if (status == 0) {
						String result = j1.optString("Result");
						// Android's optString returns the text "null" for a JSON null Result, and
						// that text marks an unknown barcode here.
						if (!result.equals("null")) {

							JSONArray jarray = new JSONArray(result);
							// Only the first array element is read. Its GOODSID becomes the
							// parameter of the GetLogoInfoForChange request below.
							JSONObject jobj = jarray.optJSONObject(0);
							logoCode = jobj.optString("LOGOCODE");
							String logoName = jobj.optString("LOGONAME");
							int goodsId = jobj.optInt("GOODSID");

							originalTrademarkTxt.setText(logoName + "[" + logoCode + "]");
							// This is the only place that sets barcodevalid, which the save click
							// checks.
							barcodevalid = true;
							CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
							InputMethodManager im = (InputMethodManager) barcodeEdt.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							// The barcode field is not re-enabled on this path; it stays disabled
							// until the save result or an error handler resets it. The new
							// worker's reply arrives as case 3.
							thread = new HandlerThread("trademarkThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							TrademarkRunnable trademarkRunnable = new TrademarkRunnable(obj, goodsId);
							mHandler.post(trademarkRunnable);
						} else {

							// Unknown barcode. The field is cleared, enabled and focused. The
							// locking filter is replaced by one that returns null, which Android
							// treats as accepting the input unchanged.
							barcodeEdt.setEnabled(true);
							barcodeEdt.setText("");
							barcodeEdt.setFocusable(true);
							barcodeEdt.setFocusableInTouchMode(true);
							barcodeEdt.requestFocus();
							barcodeEdt.findFocus();
							InputFilter inputFilter = new InputFilter() {

								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
										int dstart, int dend) {
									return null;
								}
							};
							barcodeEdt.setFilters(new InputFilter[] { inputFilter });
							CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
							InputMethodManager im = (InputMethodManager) barcodeEdt.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							// Clears the match state and reloads the full logo list, answered in
							// case 1.
							logocode = null;
							barcodevalid = false;
							CustomToast.showToast(getApplicationContext(), "此条码不存在", 2000);

							thread = new HandlerThread("trademarkThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							TrademarkSetRunnable trademarkRunnable = new TrademarkSetRunnable(obj);
							mHandler.post(trademarkRunnable);
						}
					} else {
						CommonUtil.showBarCodeAlertDialog(status, message, TrademarkSetActivity.this, barcodeEdt, null,
								null);
						CommonUtil.setDefault(2, getApplicationContext());

						thread = new HandlerThread("trademarkThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						TrademarkSetRunnable trademarkRunnable = new TrademarkSetRunnable(obj);
						mHandler.post(trademarkRunnable);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					barcodevalid = false;
					barcodeEdt.setFilters(new InputFilter[0]);
					CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					CustomToast.showToast(getApplicationContext(), "网络连接异常", 2000);
				}
				break;
			// Reply to GetAllLogoInfo. Each element becomes a Logo: LOGOID is stored as text and
			// LOGONAMECODE becomes the display name. An empty array leaves logoList and the
			// spinner as they were, and parse errors are only logged.
			case 1:
				String json1 = msg.getData().getString("trademarkResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject j = new JSONObject(json1);
					JSONObject j1 = j.getJSONObject("d");
					int status = j1.optInt("Status");
					if (status == 0) {
						String result = j1.optString("Result");
						JSONArray jarray = new JSONArray(result);
						if (jarray != null && jarray.length() > 0) {
							logoList = new ArrayList<Logo>();
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject j2 = jarray.optJSONObject(i);
								int logoId = j2.optInt("LOGOID");
								String logoCode = j2.optString("LOGOCODE");
								String logoName = j2.optString("LOGONAMECODE");
								Logo logo = new Logo();
								logo.setLogoId(String.valueOf(logoId));
								logo.setLogoCode(logoCode);
								logo.setLogoName(logoName);
								logoList.add(logo);
							}
							adapter = new LogoSpinnerAdapter(TrademarkSetActivity.this, logoList);
							trademarkSpinner.setAdapter(adapter);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Reply to SaveBarCodeLogo. The save button is re-enabled whatever the outcome. Both
			// status branches clear barcodevalid and both trademark texts, so the next barcode
			// starts from an empty state.
			case 2:
				String result = msg.getData().getString("saveResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				saveBtn.setEnabled(true);
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject jo = new JSONObject(result);
					JSONObject jo1 = jo.getJSONObject("d");
					int status = jo1.optInt("Status");
					String message = jo1.optString("Message");
					// On success a sound is played and the field is unlocked with an accept-all
					// filter. The spinner keeps its current list and selection.
					if (status == 0) {
						CustomToast.showToast(getApplicationContext(), "保存成功", 2000);
						barcodevalid = false;

						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();

						InputFilter inputFilter = new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						};
						barcodeEdt.setFilters(new InputFilter[] { inputFilter });
						newTrademarkEdt.setText("");
						originalTrademarkTxt.setText("");
						CommonUtil.playSound(getApplicationContext());
					} else {
						barcodevalid = false;
						barcodeEdt.setEnabled(true);
						barcodeEdt.setText("");
						barcodeEdt.setFocusable(true);
						barcodeEdt.setFocusableInTouchMode(true);
						barcodeEdt.requestFocus();
						CommonUtil.setDefault(2, getApplicationContext());
						newTrademarkEdt.setText("");
						originalTrademarkTxt.setText("");
						CommonUtil.showBarCodeAlertDialog(status, message, TrademarkSetActivity.this, barcodeEdt, null,
								null);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Reply to GetLogoInfoForChange. It builds the list the same way as case 1. Then, if
			// the checkbox is set and a positive logo id was saved earlier, it selects that logo.
			case 3:
				String json3 = msg.getData().getString("trademarkResult");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject j = new JSONObject(json3);
					JSONObject j1 = j.getJSONObject("d");
					int status = j1.optInt("Status");
					if (status == 0) {
						String result3 = j1.optString("Result");
						JSONArray jarray = new JSONArray(result3);
						if (jarray != null && jarray.length() > 0) {
							logoList = new ArrayList<Logo>();
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject j2 = jarray.optJSONObject(i);
								int logoId = j2.optInt("LOGOID");
								String logoCode = j2.optString("LOGOCODE");
								String logoName = j2.optString("LOGONAMECODE");
								Logo logo = new Logo();
								logo.setLogoId(String.valueOf(logoId));
								logo.setLogoCode(logoCode);
								logo.setLogoName(logoName);
								logoList.add(logo);
							}
							adapter = new LogoSpinnerAdapter(TrademarkSetActivity.this, logoList);
							trademarkSpinner.setAdapter(adapter);
							// Ids are compared as whole numbers. With mtrademarksourceID "12" and
							// logos with ids "3" and "12", the loop stops at i = 1 and selects
							// that item. An id of "0" skips the search, and an id with no match
							// leaves position 0 selected.
							if (ckb_trademarksourceFlag && (int) Double.parseDouble(mtrademarksourceID) > 0) {
								int position = 0;
								for (int i = 0; i < logoList.size(); i++) {
									if ((int) Double.parseDouble(logoList.get(i).getLogoId()) == (int) Double
											.parseDouble(mtrademarksourceID)) {
										position = i;
										break;
									}
								}
								trademarkSpinner.setSelection(position);

							}
						}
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
	/** 错误信息 **/
	private Handler exceptionHandler = new Handler() {
		// Receives what 0 from any runnable that threw, whether from the network or from building
		// the JSON. It closes the progress dialog, re-enables save, quits the worker looper and
		// shows the bundled message. It then unlocks and clears the barcode field so a new barcode
		// can be entered.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				saveBtn.setEnabled(true);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");

				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);

				barcodevalid = false;
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				barcodeEdt.findFocus();
				CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
				break;

			default:
				break;
			}

		};
	};

	/**
	 * Server address and credentials are read before the first request is posted, because the
	 * runnables read those fields. The launching intent is expected to carry extras with a "title"
	 * string. The first request is posted before the listeners are attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trademark_set);
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
		accountCode = preferences.getString("AccountCode", "");
		trademark_usercode = preferences.getString("UserCode", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		String titleName = getIntent().getExtras().getString("title");

		initView();
		title.setText(titleName);

		// First worker. It loads all logos into the spinner via result case 1.
		thread = new HandlerThread("trademarkThread", 5);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		TrademarkSetRunnable trademarkRunnable = new TrademarkSetRunnable(obj);
		mHandler.post(trademarkRunnable);

		allListeners();

	}

	/**
	 * Binds the views. setRawInputType only sets the input type reported to the soft keyboard for
	 * barcodeEdt.
	 */
	private void initView() {

		title = (TextView) findViewById(R.id.title);
		barcodeEdt = (EditText) findViewById(R.id.barcodeEdt);
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);// 数字输入类型
		originalTrademarkTxt = (TextView) findViewById(R.id.originaltrademarktxt);
		trademarkSpinner = (Spinner) findViewById(R.id.trademarksource);
		newTrademarkEdt = (EditText) findViewById(R.id.trademarkEdt);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		backtext = (TextView) findViewById(R.id.back);
		productRecord = (ImageView) findViewById(R.id.search);
		productRecord.setVisibility(View.VISIBLE);
		parent = (RelativeLayout) findViewById(R.id.parentRel);
		ckb_trademarksource = (CheckBox) findViewById(R.id.ckb_trademarksource);
	}

	/**
	 * Wires all user actions. A barcode lookup starts from three places: a newline in the text,
	 * the Go action, and a camera scan in onActivityResult. Each repeats the same lock, dialog and
	 * thread steps, so a change to one usually belongs in the others too.
	 */
	private void allListeners() {
		ckb_trademarksource.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ckb_trademarksourceFlag = isChecked;
			}
		});
		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Schedules the uppercase rewrite once for each lowercase ASCII letter (codes 97
				// to 122, 'a' to 'z'). For "ab1" it posts twice, and each post runs 300 ms later.
				barcodeUpper = barcodeEdt.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if ((barcodeUpper.charAt(i) + 0 >= 97) && (barcodeUpper.charAt(i) + 0 <= 122)) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// A newline in the text marks the barcode as complete.
				if (barcodeEdt.getText().toString().contains("\n")) {

					// Example: "12\n34\n" trims to "12\n34" and then becomes "1234". The pending
					// uppercase rewrite is cancelled so it does not rewrite the field after
					// capture.
					barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
					barcodeUpperH.removeCallbacks(BarcodeUpperCase);

					originalTrademarkTxt.setText("");
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);

					// Lock filter. A deletion (empty source) returns the removed text so it stays
					// in place, and any insertion returns an empty string. The field therefore
					// cannot change until a handler replaces the filters.
					InputFilter inputFilter = new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
								int dend) {
							if (source.length() < 1)
								return dest.subSequence(dstart, dend);
							return "";
						}
					};
					barcodeEdt.setFilters(new InputFilter[] { inputFilter });
					if (!TextUtils.isEmpty(barcode)) {

						ProcessDialogUtils.showProcessDialog(TrademarkSetActivity.this);
						// Takes the selected logo's code and empties the spinner list before the
						// lookup. The result cases fill it again.
						if (trademarkSpinner.getSelectedItem() != null) {
							Logo logo = (Logo) trademarkSpinner.getSelectedItem();
							logoCode = logo.getLogoCode();
							if (logoList != null && logoList.size() > 0) {
								logoList.clear();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}

						// The previous worker's looper stops after its queued work. A fresh thread
						// carries the lookup, which is answered in result case 0.
						if (mHandler != null) {
							mHandler.getLooper().quitSafely();
						}
						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());

						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj, barcode);
						mHandler.post(barcodeRunnable);

					}

				}
			}
		});

		// Same lookup for the keyboard Go action, using the raw text without removing newlines.
		// Empty text gives a toast instead of a request. Every action returns true, so the event
		// is always consumed.
		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {

					String barcode = barcodeEdt.getText().toString();
					originalTrademarkTxt.setText("");
					if (!TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.showProcessDialog(TrademarkSetActivity.this);

						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);

						InputFilter inputFilter = new InputFilter() {

							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									int dstart, int dend) {
								if (source.length() < 1)
									return dest.subSequence(dstart, dend);
								return "";
							}
						};

						barcodeEdt.setFilters(new InputFilter[] { inputFilter });
						if (trademarkSpinner.getSelectedItem() != null) {
							Logo logo = (Logo) trademarkSpinner.getSelectedItem();
							logoCode = logo.getLogoCode();
							if (logoList != null && logoList.size() > 0) {
								logoList.clear();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
						if (mHandler != null) {
							mHandler.getLooper().quitSafely();
						}
						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());

						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj, barcode);
						mHandler.post(barcodeRunnable);
					} else {
						Toast.makeText(getApplicationContext(), "产品条码不能为空", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		});

		productRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// bottom is the parent's height minus the tapped view's height, and it is passed
				// to the popup menu. The menu's scan entry starts the camera activity with request
				// code 101, which onActivityResult matches.
				int bottom = parent.getHeight() - v.getHeight();
				BarcodeChangePopMenu recordPopMenu = new BarcodeChangePopMenu(TrademarkSetActivity.this, bottom);
				mPopupWindow = recordPopMenu.getMenu();

				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
						LinearLayout barcodeLay = (LinearLayout) recordPopMenu.menu.findViewById(R.id.barcodechangelay);
						ImageView scanImg = (ImageView) recordPopMenu.menu.findViewById(R.id.scanimg);
						TextView scanTitle = (TextView) recordPopMenu.menu.findViewById(R.id.scantitle);
						scanTitle.setText("扫一扫");
						scanImg.setBackgroundResource(R.drawable.scan);
						barcodeLay.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent openCameraIntent = new Intent(TrademarkSetActivity.this, CaptureActivity.class);
								startActivityForResult(openCameraIntent, 101);
								if (mPopupWindow.isShowing()) {
									mPopupWindow.dismiss();
								}
							}
						});
					}
				}

			}
		});
		// Matches the typed trademark against logoList. Index -1 (not found) puts the spinner back
		// on its first item and clears the text. Nothing happens while logoList is empty.
		newTrademarkEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String newTrademark = newTrademarkEdt.getText().toString();

					if (!TextUtils.isEmpty(newTrademark)) {
						if (logoList != null && logoList.size() > 0) {
							int trademarkIndex = CommonUtil.getTrademarkIndex(newTrademark, logoList);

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
				return true;
			}
		});

		newTrademarkEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same delayed uppercasing as the barcode field, done through upperH and
				// UpperCase.
				trademarkUpper = newTrademarkEdt.getText().toString();
				for (int i = 0; i < trademarkUpper.length(); i++) {
					if ((trademarkUpper.charAt(i) + 0 >= 97) && (trademarkUpper.charAt(i) + 0 <= 122)) {
						upperH.postDelayed(UpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// A newline completes the trademark entry, which is then matched the same way as
				// the Go action above.
				if (newTrademarkEdt.getText().toString().contains("\n")) {
					String newTrademark = newTrademarkEdt.getText().toString().trim().replaceAll("\\n", "");

					if (!TextUtils.isEmpty(newTrademark)) {
						if (logoList != null && logoList.size() > 0) {
							int trademarkIndex = CommonUtil.getTrademarkIndex(newTrademark, logoList);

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

		// Checks run in order: a non-empty barcode, then barcodevalid from a successful lookup,
		// then a spinner selection. The button stays disabled until result case 2 or
		// exceptionHandler re-enables it, so it cannot start a second save meanwhile.
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				barcode = barcodeEdt.getText().toString();
				if (barcode.contains("\n")) {
					barcode = barcode.trim().replaceAll("\\n", "");
				}
				if (TextUtils.isEmpty(barcode)) {
					CustomToast.showToast(getApplicationContext(), "条码不能为空", 2000);
				} else {
					if (!barcodevalid) {
						CustomToast.showToast(getApplicationContext(), "此条码不存在", 2000);
					} else {
						Logo logo = (Logo) trademarkSpinner.getSelectedItem();
						if (logo == null) {
							CustomToast.showToast(getApplicationContext(), "商标不能为空", 2000);
						} else {
							saveBtn.setEnabled(false);
							String logoId = logo.getLogoId();
							// 点击后设置当前选择的商标
							if (ckb_trademarksourceFlag) {
								// Remembered for result case 3. With the checkbox set, this logo
								// id is reselected after the next lookup; otherwise "0" turns that
								// off.
								mtrademarksourceID = logo.getLogoId();
							} else {
								mtrademarksourceID = "0";
							}
							// Save worker. Its reply arrives as case 2, or at exceptionHandler on
							// failure.
							thread = new HandlerThread("saveThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());

							SaveRunnable saveRunnable = new SaveRunnable(obj, barcode, logoId);
							mHandler.post(saveRunnable);// 保存

						}
					}
				}

			}
		});

		// The back text and the back arrow both just finish the activity.
		backtext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrademarkSetActivity.this.finish();

			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrademarkSetActivity.this.finish();
			}
		});

	}

	/**
	 * Sends the barcode and logo id with the session credentials to SaveBarCodeLogo while holding
	 * the shared lock. The raw reply text goes to the handler as case 2, and any exception goes to
	 * exceptionHandler as code 0.
	 */
	private class SaveRunnable implements Runnable {
		private Object object;
		private String barcode;
		private String logoId;

		public SaveRunnable(Object object, String barcode, String logoId) {
			this.object = object;
			this.barcode = barcode;
			this.logoId = logoId;
		}

		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();

					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", trademark_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);
					js.put("logoid", logoId);

					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction
							+ "/SaveBarCodeLogo", js.toString(), "application/json");
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putString("saveResult", result);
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
	 * Same request shape plus the barcode, sent to GetBarCodeLogoID. It replies as case 0 under
	 * the key barcodeResult.
	 */
	private class BarcodeRunnable implements Runnable {
		private Object object;
		private String barcode;

		public BarcodeRunnable(Object object, String barcode) {
			this.object = object;
			this.barcode = barcode;
		}

		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", trademark_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("barcode", barcode);

					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction
							+ "/GetBarCodeLogoID", js.toString(), "application/json");
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("barcodeResult", result);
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
	 * Sends only the credentials, to GetAllLogoInfo. It replies as case 1.
	 */
	private class TrademarkSetRunnable implements Runnable {
		private Object object;

		public TrademarkSetRunnable(Object object) {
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
					js.put("userCode", trademark_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);

					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction
							+ "/GetAllLogoInfo", js.toString(), "application/json");
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("trademarkResult", result);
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
	 * Sends goodsid as a string built from the int, so 57 becomes "57", to GetLogoInfoForChange.
	 * It replies as case 3, which uses the same trademarkResult key as case 1.
	 */
	private class TrademarkRunnable implements Runnable {
		private Object object;
		private int goodsId;

		public TrademarkRunnable(Object object, int goodsid) {
			this.object = object;
			this.goodsId = goodsid;
		}

		@Override
		public void run() {
			synchronized (object) {
				try {
					client = null;
					client = new WebClient();
					JSONObject js = new JSONObject();
					js.put("accountCode", accountCode);
					js.put("userCode", trademark_usercode);
					js.put("userPassword", password);
					js.put("sessionKey", sessionkey);
					js.put("goodsid", goodsId + "");

					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction
							+ "/GetLogoInfoForChange", js.toString(), "application/json");
					Message m = new Message();
					m.what = 3;
					Bundle b = new Bundle();
					b.putString("trademarkResult", result);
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
	 * Handles the camera scan started with code 101. With RESULT_OK the returned intent is
	 * expected to carry extras holding "result". The scanned text goes into whichever EditText has
	 * focus, and nothing happens if the focused view is not an EditText.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理扫描结果（在界面上显示）
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				// 得到焦点的view
				View rootview = getWindow().getDecorView();
				View focusView = rootview.findFocus();
				if (!(focusView instanceof EditText)) {
					return;
				}
				EditText v = (EditText) focusView;
				v.setText(scanResult);
				v.setSelection(scanResult.length());
				// Only the barcode field goes on to a lookup. A scan into the trademark field just
				// sets its text, and that text then goes through its text watcher.
				int id = v.getId();
				switch (id) {
				case R.id.barcodeEdt:
					// Locks the field and starts the lookup as in afterTextChanged, using the
					// trimmed scan result.
					String barcode = v.getText().toString().trim();

					originalTrademarkTxt.setText("");
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);

					InputFilter inputFilter = new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
								int dend) {
							if (source.length() < 1)
								return dest.subSequence(dstart, dend);
							return "";
						}
					};
					barcodeEdt.setFilters(new InputFilter[] { inputFilter });

					if (!TextUtils.isEmpty(barcode)) {

						ProcessDialogUtils.showProcessDialog(TrademarkSetActivity.this);

						if (mHandler != null) {
							mHandler.getLooper().quitSafely();
						}
						thread = new HandlerThread("barcodeThread", 5);
						thread.start();
						mHandler = new Handler(thread.getLooper());

						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj, barcode);
						mHandler.post(barcodeRunnable);

					}
					break;
				default:
					break;
				}
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.trademark_set, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Stops the current worker's looper after its queued work. A runnable that is already
		// running still finishes its request.
		if (mHandler != null) {
			mHandler.getLooper().quitSafely();
		}
		super.onDestroy();
	}
}
