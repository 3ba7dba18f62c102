/*
 * Records the unloading of a kiln car. An operator first gets a production job number confirmed by
 * the server, then enters a kiln code and a car number, and the server returns the products on
 * that car for display. A save then posts the car code together with the confirmed user. Every
 * network request runs on its own HandlerThread, reached through mHandler or a local Handler, and
 * reports back to the main thread with a Message. Results go to handler, and failures go to
 * exceptionHandler or saveValidHandler, which close the progress dialog and quit the worker
 * looper. Two flags enforce the order of steps. worknovalid must be true before a car check, and
 * kilnCodeIsValid must be true before a save. Each successful save, and each reply to a save,
 * clears both flags for collectType 1 and clears kilnCodeIsValid in every case.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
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
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.UnloadKilnCarAdapter;
import com.braritra.model.KilnCarInfo;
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
 * Every Handler field below is created during instance initialization with the no-argument
 * constructor, so it binds to the looper of the thread that constructs the activity, which is the
 * main thread, and its callbacks may touch views.
 */
public class OutKilnActivity extends Activity{
	private TextView title;
	/** 生产工号 **/
	private EditText tvUserCode;
	/** 窑车号 **/
	private EditText etKilnCarCode;
	/** 窑炉号 **/
	private EditText kilnEdt;
	/** 确定 **/
	private Button btnAck;
	/** 保存 **/
	private Button btnSave;
	/** 返回 **/
	private TextView backtext;
	/** 卸窑车信息列表 **/
	private ListView listoutcar;
	private JSONArray jsonArray;
	/** 卸窑车信息列表适配器 **/
	private UnloadKilnCarAdapter adapter;
	/**
	 * Holds the products of the last checked car, which the list adapter displays. Each car check
	 * and each successful save empties it, and rows from a server reply are inserted at index 0.
	 */
	private List<KilnCarInfo> list;
	/** 左上角的返回键 **/
	private ImageView lv_left;
	/**
	 * Name of the private preferences file that holds the server host, port, account code, user
	 * code, password and session key read in onCreate.
	 */
	private String FILE = "user";
	/**
	 * sp reads the "user" file. kilnshare is the "kiln" file, where kilnIsbnRunnable stores the
	 * last kiln code that matched the server list under the key "kilncode".
	 */
	private SharedPreferences sp, kilnshare;
	/**
	 * user is a snapshot of the job-number text that the UpperCase runnable writes back in upper
	 * case. kiln is the stored kiln code, upper-cased once in onCreate to prefill the kiln field.
	 */
	private String user, kiln;
	/**
	 * Read from the intent. The listeners branch on it: the value 1 adds the job-number watchers
	 * and reopens that field after errors, and the value 2 validates the login code once at start.
	 */
	private int collectType;
	/**
	 * Passed in the intent extras and sent unchanged as "modelType" in the car-check request.
	 */
	private int modelType;
	/**
	 * Procedure id from the intent. It is sent as "procedureID" in the job-number and save
	 * requests and as "pProcedureId" in the car check.
	 */
	private int proId;
	/**
	 * Snapshot of the kiln field taken in onTextChanged. KilnCodeUpperCase writes it back in upper
	 * case after a delay.
	 */
	private String kilnCodeUpper;
	/** 是否为有效窑车号(true)否(false) */
	private Boolean kilnCodeIsValid = false;

	/**
	 * The four login values below are copied from preferences and put into the body of every
	 * request. They stay empty strings if the preference keys are missing.
	 */
	private String accountCode = "";
	private String userPassword = "";
	private String sessionKey = "";
	/**
	 * Combined code: the kiln code followed by at most the last three characters of the car
	 * number. It is built by the GO action or the confirm button and read later by
	 * kincarNoRunnable and SaveRunnable.
	 */
	private String kilnCarCode = "";
	
	/**
	 * Filled from the job-number validation reply. SaveRunnable sends these three values as the
	 * user of the saved entity.
	 */
	private String userID = "";
	private String userCode = "";
	private String userName = "";
	private String out_goodsID ="";
	private String out_goodsCode ="";
	private String out_goodsName ="";
	private String out_groutingUserCode ="";

	private String ServerAddress_ip;
	private String ServerAddress_duankou;
	/**
	 * Code of the logged-in user. It is sent as "userCode" in every request, and as
	 * "procedureUserCode" when collectType is 2.
	 */
	private String outKiln_userCode;
	/**
	 * Shared by UserRunnable and SaveRunnable, which run on worker threads, and by handler case 2
	 * on the main thread. Each of them overwrites it before use.
	 */
	private JSONObject jsonObject;
	private WebClient client;
	private Message message;

	/** 窑炉号 */
	private String kilnCode;
	/**
	 * Kiln text captured when the kiln field loses focus or on the GO action. kilnIsbnRunnable
	 * checks it, and the GO path prefixes it to the car number.
	 */
	private String kilncode1;
	/**
	 * Receives every KILNCODE returned by the kiln list request. Entries are appended on each kiln
	 * check and never removed in this class.
	 */
	private List<String> kilncodeList = new ArrayList<String>();
	private String memo = "";
	private LinearLayout memoLay;
	private EditText memoEdt;
	/** 验证生产工号是true  验证失败为false */
	private boolean worknovalid = false;
	/**
	 * h and h1 are main-thread handlers. They delay the upper-casing runnables by 300 ms so the
	 * text is not rewritten while a watcher callback is still running.
	 */
	private Handler h = new Handler();

	private Handler h1 = new Handler();

	/**
	 * Latest worker thread. Each request replaces the reference, and the result handlers end the
	 * thread by quitting mHandler's looper.
	 */
	private HandlerThread thread;
	
	/**
	 * Single lock passed to every SaveRunnable. Save bodies therefore run one at a time even when
	 * two save threads exist.
	 */
	private Object obj = new Object();
	/**
	 * Handler on the most recent worker thread. Result and error handlers clear its queue and quit
	 * its looper once a reply arrives.
	 */
	public Handler mHandler;
	
	/**
	 * Set true or false by kilnIsbnRunnable according to whether the kiln code was found in the
	 * server list.
	 */
	private boolean kilnvalid;
	
	// 输入大写字母
	Runnable KilnCodeUpperCase = new Runnable() {
		
		// Rewrites the whole kiln field, which fires its text watchers again. The second pass
		// finds no lowercase letters, so the posting stops.
		public void run() {
			// Example: a snapshot "k3" becomes "K3" and the cursor is put at index 2. Upper-casing
			// keeps the length, so that index is always valid.
			kilnEdt.setText(kilnCodeUpper.toUpperCase());
			// 设置新的光标所在位置
			kilnEdt.setSelection(kilnCodeUpper.length());
		} 
		
	};
	
	Runnable UpperCase = new Runnable() {
		
		// Posted once per lowercase letter found, so "ab1" posts it twice. Every run writes the
		// same upper-cased snapshot.
		public void run() {
			tvUserCode.setText(user.toUpperCase());
			// 设置新的光标所在位置
			tvUserCode.setSelection(user.length());
		} 
		
	};
	
	/**
	 * Setup order matters here. initView must run before memoLay is touched, and allListener runs
	 * last because it needs collectType. getIntent().getExtras() must not be null, since the first
	 * getInt would then throw.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_kiln);
		// 获取存放xml数据
		sp = this.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		ServerAddress_ip = sp.getString("ServerAddress_ip", "");
		ServerAddress_duankou = sp.getString("ServerAddress_duankou", "");
		accountCode = sp.getString("AccountCode", "");
		outKiln_userCode = sp.getString("UserCode", "");
		userPassword = sp.getString("UserPassword", "");
		sessionKey = sp.getString("SessionKey", "");
		list = new ArrayList<KilnCarInfo>();
		initView();
		/* 隐藏备注栏 */
		memoLay.setVisibility(View.GONE);
		// The caller must supply modelType, procedureId, collectType and procedureName. Any
		// missing int reads as 0.
		Bundle b = getIntent().getExtras();
		modelType = b.getInt("modelType");
		proId = b.getInt("procedureId");
		// 采集方式：
		// 值为1表示需要输入生产工号并验证
		// 值为2表示使用当前登录的工号，不可修改
		collectType = b.getInt("collectType");
		title.setText(b.getString("procedureName"));
		// 读取上次的窑号
		kilnshare = getSharedPreferences("kiln", Context.MODE_PRIVATE);
		// Defaults to the empty string when no kiln code has been stored yet, so the field starts
		// empty.
		kiln = kilnshare.getString("kilncode", "").toUpperCase(); // 大写
		kilnEdt.setText(kiln);
		switch (collectType) {
		case 1:
			tvUserCode.setSelectAllOnFocus(true);
			tvUserCode.setFocusable(true);
			tvUserCode.requestFocus();
			tvUserCode.findFocus();
			break;
		case 2:
			// 不可输入
			tvUserCode.setEnabled(false);
			tvUserCode.setFocusable(false);
			tvUserCode.setText(outKiln_userCode);
			// Makes the field read-only while it keeps its text. An insertion has a non-empty
			// source and is replaced by "". A deletion has an empty source and gets back the
			// deleted range of dest. Example: deleting the last character of "A12" returns "2", so
			// the text stays "A12".
			tvUserCode.setFilters(new InputFilter[] { new InputFilter() {
				
				@Override
				public CharSequence filter(CharSequence source, int start, int end,
						Spanned dest, int dstart, int dend) {
					if (source.length() < 1) {
						return dest.subSequence(dstart, dend);
					}
					return "";
				}
			} });
			// 焦点
			if (TextUtils.isEmpty(kiln)) {
				kilnEdt.setFocusable(true);
				kilnEdt.requestFocus();
			} else {
				etKilnCarCode.setFocusable(true);
				etKilnCarCode.requestFocus();
			}
			// In this mode the login code is validated as soon as the screen opens. The dialog
			// stays up until handler or exceptionHandler case 0 closes it.
			ProcessDialogUtils.showProcessDialog(OutKilnActivity.this);
			thread = null;
			thread = new HandlerThread("userHandlerThread", 5);
			thread.start();
			mHandler = null;
			mHandler = new Handler(thread.getLooper());
			// The no-argument constructor leaves workno null. That is harmless here because the
			// collectType 2 branch of run sends outKiln_userCode instead.
			UserRunnable userRunnable = new UserRunnable();
			mHandler.post(userRunnable);
			break;

		default:
			break;
		}
		allListener();
	}

	/**
	 * 实例化UI
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		// The input fields come from a separately inflated layout that is added as a list header,
		// so they scroll together with the product rows. The header is added before setAdapter is
		// called.
		title = (TextView) findViewById(R.id.title);
		View head = View.inflate(OutKilnActivity.this,
				R.layout.in_kiln_head_view, null);
		tvUserCode = (EditText) head.findViewById(R.id.user_code);
		etKilnCarCode = (EditText) head.findViewById(R.id.kiln_car_code);
		// Raw input type only selects a numeric keyboard. It does not stop other characters from
		// being entered.
		etKilnCarCode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		btnAck = (Button) head.findViewById(R.id.kiln_car_ack);
		lv_left = (ImageView) findViewById(R.id.left_img);
		btnSave = (Button) findViewById(R.id.in_kiln_save);
		listoutcar = (ListView) findViewById(R.id.listv1);
		// 加载head部分
		listoutcar.addHeaderView(head);
		adapter = new UnloadKilnCarAdapter(OutKilnActivity.this, list);
		listoutcar.setAdapter(adapter);
		backtext = (TextView) findViewById(R.id.back);
		memoEdt = (EditText) head.findViewById(R.id.memotxt);
		kilnEdt = (EditText) head.findViewById(R.id.kiln_code);
		memoLay = (LinearLayout) head.findViewById(R.id.lin3);
	}
	/**
	 * 各个监听器
	 */
	@SuppressLint("HandlerLeak")
	private void allListener() {
		// Registers all listeners. The job-number watcher and the focus listener are added only
		// when collectType is 1, because in mode 2 the field is locked.
		backtext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		// 扫码获取生产工号
		if (collectType == 1) {
			tvUserCode.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// 输入大写
					user = tvUserCode.getText().toString();
					// Scans every character and schedules an upper-case rewrite for each one in
					// a..z. The rewrite re-fires this watcher, which then finds nothing to change.
					for (int k = 0; k < user.length(); k++) {
						if (user.charAt(k) + 0 >= 'a'
								&& user.charAt(k) + 0 <= 'z') {
							h.postDelayed(UpperCase, 300);
						}
					}
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					// A newline in the text marks a completed entry. The code is trimmed and any
					// remaining newlines are removed, so "W12\n" becomes "W12".
					if (tvUserCode.getText().toString().contains("\n")) {
						
						String collectWorknoCode = tvUserCode.getText()
								.toString().trim()
								.replaceAll("\\n", "");
						
						// All three inputs are locked before the request so they cannot change
						// while validation runs. Handler case 0 unlocks the kiln and car fields
						// again on success.
						tvUserCode.setEnabled(false);
						tvUserCode.setFocusable(false);
						// 不可输入
						tvUserCode.setFilters(new InputFilter[] { new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });
						kilnEdt.setEnabled(false);
						kilnEdt.setFocusable(false);
						etKilnCarCode.setEnabled(false);
						etKilnCarCode.setFocusable(false);
						
						
						etKilnCarCode.setFilters(new InputFilter[] { new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								if (source.length() < 1) {
									return dest.subSequence(dstart, dend);
								}
								return "";
							}
						} });

						// Each validation gets a fresh HandlerThread. The previous reference is
						// simply replaced, and its looper has normally already been quit by a
						// result handler.
						thread = null;
						thread = new HandlerThread("userHandlerThread", 5);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						UserRunnable userRunnable = new UserRunnable(collectWorknoCode);
						mHandler.post(userRunnable);
					}
				}
			});
			
			// Validates a typed job number when focus leaves the field. An empty value does
			// nothing, so tabbing through an empty field starts no request.
			tvUserCode.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					EditText e = (EditText)v;
					String collectWorknoCode = e.getText().toString();
					// When the text still contains a newline, the text watcher has already started
					// validation. Skipping it here stops the focus loss caused by disabling the
					// field from sending a second request.
					if (!collectWorknoCode.contains("\n")) {
						if (!hasFocus) {
							collectWorknoCode = e.getText().toString().trim();
							if (TextUtils.isEmpty(collectWorknoCode)) {
								
							} else {
								tvUserCode.setEnabled(false);
								tvUserCode.setFocusable(false);
								
								kilnEdt.setEnabled(false);
								kilnEdt.setFocusable(false);
								
								etKilnCarCode.setEnabled(false);
								etKilnCarCode.setFocusable(false);
								// 不可输入
								etKilnCarCode.setFilters(new InputFilter[] { new InputFilter() {
									
									@Override
									public CharSequence filter(CharSequence source, int start, int end,
											Spanned dest, int dstart, int dend) {
										if (source.length() < 1) {
											return dest.subSequence(dstart, dend);
										}
										return "";
									}
								} });

								thread = null;
								thread = new HandlerThread("userHandlerThread", 5);
								thread.start();
								mHandler = null;
								mHandler = new Handler(thread.getLooper());
								UserRunnable userRunnable = new UserRunnable(collectWorknoCode);
								mHandler.post(userRunnable);
							}
						}
					}
				}
			});
		}

		// 窑号
		kilnEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			// When focus leaves, the kiln code is checked on its own thread through a local
			// Handler rather than mHandler. The runnable quits that thread's looper itself, and a
			// running job-number or car request is not affected.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText e = (EditText)v;
				kilncode1 = e.getText().toString().trim();
				
				if (!hasFocus) {
					/** 验证窑炉号 */
					HandlerThread kilnThread = new HandlerThread("kilncarnoThread", 5);
					kilnThread.start();
					new Handler(kilnThread.getLooper()).post(kilnIsbnRunnable);
				}
			}
		});

		// Two upper-casing paths run here. afterTextChanged converts at once, while onTextChanged
		// posts a delayed rewrite from the snapshot taken before that conversion.
		kilnEdt.addTextChangedListener(new TextWatcher() {
			int index;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				kilnCodeUpper = kilnEdt.getText().toString();
				for (int k = 0; k < kilnCodeUpper.length(); k++) {
					if (kilnCodeUpper.charAt(k) + 0 >= 'a'
							&& kilnCodeUpper.charAt(k) + 0 <= 'z') {
						h1.postDelayed(KilnCodeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The listener is removed around setText, because setText would otherwise call
				// afterTextChanged again without end.
				kilnEdt.removeTextChangedListener(this);
				// The cursor index is read before setText, which moves the cursor. Upper-casing
				// keeps the length, so the same index can be restored. Example: typing "k" at the
				// end of "K1" gives "K1k", cursor 3, which becomes "K1K", cursor 3.
				index = kilnEdt.getSelectionStart();
				kilnEdt.setText(s.toString().toUpperCase());
				kilnEdt.setSelection(index);
				kilnEdt.addTextChangedListener(this);
			}
		});

		// 窑车号输入完成
		etKilnCarCode
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					// Runs the same checks as the confirm button, in the same order: job number
					// present, job number validated, kiln code present, car number present. Only
					// IME_ACTION_GO acts, and the first failing check shows a message and moves
					// focus.
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_GO) {
							String workno = tvUserCode.getText().toString();
							if (TextUtils.isEmpty(workno)) {
								CustomToast.showToast(getApplicationContext(), "请先输入生产工号", 2000);
								tvUserCode.setEnabled(true);
								tvUserCode.setFocusable(true);
								tvUserCode.setFocusableInTouchMode(true);
								tvUserCode.requestFocus();
								tvUserCode.findFocus();
								// 可输入
								tvUserCode.setFilters(new InputFilter[] { new InputFilter() {
									
									@Override
									public CharSequence filter(CharSequence source, int start, int end,
											Spanned dest, int dstart, int dend) {
										return null;
									}
								} });
								
							} else {
								if (worknovalid == false) {
									CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
									tvUserCode.setEnabled(true);
									tvUserCode.setFocusable(true);
									tvUserCode.setFocusableInTouchMode(true);
									tvUserCode.requestFocus();
									tvUserCode.findFocus();
									// 可输入
									tvUserCode.setFilters(new InputFilter[] { new InputFilter() {
										
										@Override
										public CharSequence filter(CharSequence source, int start, int end,
												Spanned dest, int dstart, int dend) {
											return null;
										}
									} });
								} else {
									kilncode1 = kilnEdt.getText().toString()
											.trim();
									if (TextUtils.isEmpty(kilncode1)) {
										// 窑号为空
										CustomToast.showToast(getApplicationContext(), "窑炉不能为空", 2000);
										kilnEdt.setFocusable(true);
										kilnEdt.requestFocus();
									} else {
										kilnCarCode = etKilnCarCode.getText()
												.toString().trim();
										if (TextUtils.isEmpty(kilnCarCode)) {
											// 车号为空
											CustomToast.showToast(getApplicationContext(), "车号不能为空", 2000);
											etKilnCarCode.setFocusable(true);
											etKilnCarCode.requestFocus();
										} else {
											// 验证窑车号
											ProcessDialogUtils
													.showProcessDialog(OutKilnActivity.this);
											// 只取车号的后三位
											if (kilnCarCode.length() > 3) {
													kilnCarCode = kilnCarCode.substring(kilnCarCode.length() - 3, kilnCarCode.length());
											}
											kilnCarCode = kilncode1 +kilnCarCode;
											
											// Rows of the previous car are removed before the new
											// request, so rows from two cars are never shown
											// together.
											if (list != null &&list.size() > 0) {
												list.removeAll(list);
												if (adapter != null) {
													adapter.notifyDataSetChanged();
												}
												btnSave.setText("保存" + "(" + list.size() + ")");
											}
											
											thread = null;
											thread = new HandlerThread("kincarNoThread", 5);
											thread.start();
											mHandler = null;
											mHandler = new Handler(thread.getLooper());
											mHandler.post(kincarNoRunnable);
										}
									}
								}
							}
						}
						// Returns true for every editor action, including those other than GO, so
						// the default handling of the action never runs.
						return true;
					}
				});

		// 确定：验证窑车号
		btnAck.setOnClickListener(new OnClickListener() {

			// Does the same as the GO action but reads the kiln code into kilnCode. Both fields
			// are trimmed before the empty checks, so text made only of spaces counts as empty.
			@Override
			public void onClick(View arg0) {
				
				kilnCarCode = etKilnCarCode.getText().toString().trim();
				kilnCode = kilnEdt.getText().toString().trim();
				
				String workno = tvUserCode.getText().toString().trim();
				
				if (TextUtils.isEmpty(workno)) {
					CustomToast.showToast(getApplicationContext(), "请先输入生产工号", 2000);
					tvUserCode.setEnabled(true);
					tvUserCode.setFocusable(true);
					tvUserCode.setFocusableInTouchMode(true);
					tvUserCode.requestFocus();
					tvUserCode.findFocus();
					// 可输入
					tvUserCode.setFilters(new InputFilter[] { new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
					
				} else if (worknovalid == false) {
					CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
					tvUserCode.setEnabled(true);
					tvUserCode.setFocusable(true);
					tvUserCode.setFocusableInTouchMode(true);
					tvUserCode.requestFocus();
					tvUserCode.findFocus();
					// 可输入
					tvUserCode.setFilters(new InputFilter[] { new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
				} else {
					if (TextUtils.isEmpty(kilnCode)) {
						CustomToast.showToast(getApplicationContext(), "窑炉 不能为空", 2000);
						kilnEdt.setFocusable(true);
						kilnEdt.requestFocus();
					} else {
						kilnCarCode = etKilnCarCode.getText().toString().trim();
						
						btnAck.setText("确定");
						
						if (TextUtils.isEmpty(kilnCarCode)) {
							CustomToast.showToast(getApplicationContext(), "窑车号不能为空", 2000);
							etKilnCarCode.setFocusable(true);
							etKilnCarCode.requestFocus();
						} else {
							if (list !=null && list.size() > 0) {
								list.removeAll(list);
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								btnSave.setText("保存" + "(" + list.size() + ")");
							}
							// 卸窑车信息展示UI
							ProcessDialogUtils.showProcessDialog(OutKilnActivity.this);
							// 只取车号的后三位
							if (kilnCarCode.length() > 3) {
											kilnCarCode = kilnCarCode.substring(
											kilnCarCode.length() - 3, kilnCarCode.length());
									}
							
							// Example: kiln "K5" and car "12" give kilnCarCode "K512". This value
							// is what the save later sends, even if the fields are edited
							// afterwards.
							kilnCarCode = kilnCode
									+ kilnCarCode;
							
							thread = null;
							thread = new HandlerThread("kincarNoThread", 5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							mHandler.post(kincarNoRunnable);
						}
					}
				}
				
			}
		});

		// 保存
		btnSave.setOnClickListener(new OnClickListener() {

			// Save also requires kilnCodeIsValid, which only a successful car check (handler case
			// 1) sets.
			@Override
			public void onClick(View v) {
				String workno = tvUserCode.getText().toString().trim();
				if (TextUtils.isEmpty(workno)) {
					CustomToast.showToast(getApplicationContext(), "请先输入生产工号", 2000);
					tvUserCode.setEnabled(true);
					tvUserCode.setFocusable(true);
					tvUserCode.setFocusableInTouchMode(true);
					tvUserCode.requestFocus();
					tvUserCode.findFocus();
					// 可输入
					tvUserCode.setFilters(new InputFilter[] { new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
					
				} else if (worknovalid == false) {
					CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
					tvUserCode.setEnabled(true);
					tvUserCode.setFocusable(true);
					tvUserCode.setFocusableInTouchMode(true);
					tvUserCode.requestFocus();
					tvUserCode.findFocus();
					// 可输入
					tvUserCode.setFilters(new InputFilter[] { new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
				} else {
					// Here the kiln text is read without trim, so only a truly empty field is
					// rejected.
					kilnCode = kilnEdt.getText().toString();
					if (TextUtils.isEmpty(kilnCode)) {
						CustomToast.showToast(getApplicationContext(), "窑炉 不能为空", 2000);
						kilnEdt.setFocusable(true);
						kilnEdt.requestFocus();
					} else {
						String CarCode = etKilnCarCode.getText().toString()
								.trim();
						if (TextUtils.isEmpty(CarCode)) {
							CustomToast.showToast(getApplicationContext(), "车号不能为空", 2000);
							etKilnCarCode.setFocusable(true);
							etKilnCarCode.requestFocus();
						} else if (!kilnCodeIsValid) {
							CustomToast.showToast(getApplicationContext(), "请先点击确定按钮验证窑车号", 2000);
							etKilnCarCode.setFocusable(true);
							etKilnCarCode.requestFocus();
						} else {
							ProcessDialogUtils
									.showProcessDialog(OutKilnActivity.this);
							// The enabled state of the save button guards against a double submit.
							// It stays disabled until handler case 2, saveValidHandler or
							// exceptionHandler case 2 re-enables it. The dialog is shown even when
							// no request is started.
							if (btnSave.isEnabled()) {
								btnSave.setEnabled(false);
								thread = null;
								thread = new HandlerThread("SaveThread", 5);
								thread.start();
								mHandler = null;
								mHandler = new Handler(thread.getLooper());
								// All SaveRunnables share obj, so a second save thread waits until
								// the first request has finished.
								SaveRunnable saveRunnable = new SaveRunnable(obj);
								mHandler.post(saveRunnable);
							}
						}
					}
				}
			}
		});

		// 返回
		lv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * 提交
	 */
	Handler saveValidHandler = new Handler() {
		// Receives save failures from SaveRunnable, always with what 0. It closes the dialog, ends
		// the worker thread, shows the message and makes the save button usable again.
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
					Bundle b = msg.getData();
					String message = b.getString("message");
					CommonUtil.setDefault(2,getApplicationContext());
					CustomToast.showToast(getApplicationContext(), message, 2000);
					btnSave.setEnabled(true);
					break;

				default:
					break;
				}
			}
	};

	/**
	 * handler
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		// Main-thread dispatcher for replies: 0 is job-number validation, 1 is the car check, 2 is
		// the save, and 3 and 4 are kiln-code errors. Replies are read as
		// {"d":{Status,Message,Result}}, and Result is itself a JSON string that is parsed a
		// second time.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// 生产工号验证结果
			case 0:
				Bundle b1 = msg.getData();
				String json = b1.getString("worknoResult");
				// 隐藏转圈
				ProcessDialogUtils.closeProgressDilog();

				try {
					JSONObject j = new JSONObject(json);
					// If the reply has no "d" object, jobj is null. The next line then throws, and
					// control reaches the catch, which reports through exceptionHandler case 0.
					JSONObject jobj = (JSONObject) j.opt("d");
					int status = jobj.getInt("Status");
					String message = jobj.getString("Message");
					if (status == 0) {
						String Result = jobj.getString("Result");
						JSONObject object = new JSONObject(Result);
						String outErrMsg = object.getString("ErrMsg");
						// Success means ErrMsg came back as JSON null, which org.json's getString
						// returns as the text "null". Any other text is an error message.
						if (outErrMsg.equals("null")) {
							userID = object.getString("UserID");
							userCode = object.getString("UserCode");
							userName = object.getString("UserName");
							worknovalid = true;
						// The reply has arrived, so the worker thread is ended here. Every other
						// branch below also quits it.
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
							etKilnCarCode.setEnabled(true);
							etKilnCarCode.setFocusable(true);
							etKilnCarCode.setFocusableInTouchMode(true);
							
							// Removes the read-only filter so that the car number can be typed
							// again.
							etKilnCarCode.setFilters(new InputFilter[] { new InputFilter() {
								
								@Override
								public CharSequence filter(CharSequence source, int start, int end,
										Spanned dest, int dstart, int dend) {
									return null;
								}
							} });
							
							kilnEdt.setEnabled(true);
							kilnEdt.setFocusable(true);
							kilnEdt.setFocusableInTouchMode(true);
							// Focus goes to the kiln field while it is empty, otherwise to the car
							// number.
							if (TextUtils.isEmpty(kilnEdt.getText().toString())) {
								kilnEdt.requestFocus();
								kilnEdt.findFocus();
							} else {
								etKilnCarCode.requestFocus();
								etKilnCarCode.findFocus();
							}
						} else {
							// For collectType 1 the job-number field is cleared and reopened. An
							// empty filter array removes all filters, which undoes the read-only
							// filter.
							worknovalid = false;
							if (collectType == 1) {
								tvUserCode.setEnabled(true);
								tvUserCode.setText("");
								tvUserCode.setFocusable(true);
								tvUserCode.setFocusableInTouchMode(true);
								tvUserCode.requestFocus();
								tvUserCode.findFocus();
								tvUserCode.setFilters(new InputFilter[0]);
							}
							CommonUtil.setDefault(2,getApplicationContext());

							// The dialog receives the three input views and collectType. It is
							// given the server error text from ErrMsg, whereas the non-zero-status
							// branch below passes Message instead.
							CommonUtil.showKilncarWorkNoAlertDialog(status,outErrMsg,OutKilnActivity.this,tvUserCode,null,kilnEdt,etKilnCarCode,collectType);
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
						}
					} else {
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						worknovalid = false;
						CommonUtil.setDefault(2,getApplicationContext());
						
						
						CommonUtil.showKilncarWorkNoAlertDialog(status,message,OutKilnActivity.this,tvUserCode,null,kilnEdt,etKilnCarCode,collectType);
					}
				} catch (Exception e) {
					// A parse or field error leads to exceptionHandler case 0, which in mode 1
					// clears the job number and reopens all three inputs.
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					
					
					
					e.printStackTrace();
					worknovalid = false;
					Message em = new Message();
					em.what = 0;
					Bundle eb = new Bundle();
					eb.putString("message", "json数据异常");
					em.setData(eb);
					exceptionHandler.sendMessage(em);
				}

				break;

			// 卸窑车验证结果
			case 1:
				Bundle b2 = msg.getData();
				String json1 = b2.getString("kincarResult");
				// 隐藏转圈
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject j = new JSONObject(json1);
					JSONObject jobj = (JSONObject) j.opt("d");
					int status = jobj.getInt("Status");
					String message = jobj.getString("Message");
					if (status == 0) {
						String Result = jobj.getString("Result");
						JSONObject object = new JSONObject(Result);
						String outErrMsg = object.getString("ErrMsg");
						// In this reply a non-empty ErrMsg means the car was rejected. The car
						// field is then cleared and focused for another number.
						if (!TextUtils.isEmpty(outErrMsg)) {
							kilnCodeIsValid = false;
							etKilnCarCode.setText("");
							etKilnCarCode.setFocusable(true);
							etKilnCarCode.requestFocus();
							
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							
							CommonUtil.setDefault(2,getApplicationContext());
							
							CommonUtil.showAlertDialog(status,outErrMsg,OutKilnActivity.this);
							
						} else {
							// KilnCarInfos is a JSON-array string. Each element's BarCode,
							// GoodsCode, KilnCarPositionName and LogoName fill one row, and every
							// row starts unmarked for deletion.
							String kilncarInfo = object.getString("KilnCarInfos");
							JSONArray jsonArray = new JSONArray(kilncarInfo);
							for (int i = 0; i < jsonArray.length(); i++) {
								KilnCarInfo info = new KilnCarInfo();
								info.setDelete(false);
								JSONObject object2 = (JSONObject) jsonArray.get(i);
								String barcode = object2.getString("BarCode");
								info.setProductBarCode(barcode);
								String goodscode = object2.getString("GoodsCode");
								info.setProductCode(goodscode);
								String kilncarposition = object2.getString("KilnCarPositionName");
								info.setKilnCarLocation(kilncarposition);
								String trademarkName = object2.getString("LogoName");
								info.setTrademarkName(trademarkName);
								// Inserting at index 0 reverses the server order: items A, B, C
								// appear as C, B, A.
								list.add(0, info);
							}
							// A new adapter is built over the same list, and the save button text
							// shows the row count, for example "保存(3)" for three rows.
							adapter = new UnloadKilnCarAdapter(OutKilnActivity.this, list);
							listoutcar.setAdapter(adapter);
							btnSave.setText("保存" + "(" + list.size() + ")");
							// The kiln and car inputs are locked after a good check. The displayed
							// rows and kilnCarCode therefore cannot drift apart before the save.
							kilnCodeIsValid = true;
							if (kilnCodeIsValid) {
								kilnEdt.setEnabled(false);
								kilnEdt.setFocusable(false);
								etKilnCarCode.setEnabled(false);
								etKilnCarCode.setFocusable(false);
							}
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
						}
					} else {
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						
						
						CommonUtil.setDefault(2,getApplicationContext());
						CommonUtil.showAlertDialog(status,message,OutKilnActivity.this);
					}
				} catch (Exception e) {
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
					kilnCodeIsValid = false;
					// On failure the rows are cleared and kilnCodeIsValid is set false, so a save
					// is refused until a new check succeeds.
					if (list != null && list.size() > 0) {
						list.removeAll(list);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						btnSave.setText("保存" + "(" + list.size() + ")");
					}
					Message em = new Message();
					em.what = 1;
					Bundle eb = new Bundle();
					eb.putString("message", "json数据异常");
					em.setData(eb);
					exceptionHandler.sendMessage(em);
				}
				break;

			// 保存
			case 2:
				// The save button is re-enabled before parsing, so even a malformed reply frees
				// it.
				Bundle b = msg.getData();
				String result = b.getString("Saveresult");
				ProcessDialogUtils.closeProgressDilog();
				btnSave.setEnabled(true);
				try {
					jsonObject = new JSONObject(result);
					// status、Message、Result
					jsonObject = jsonObject.getJSONObject("d");
					int status = jsonObject.getInt("Status");
					String message = jsonObject.getString("Message");
					// Before the outcome is looked at, the job number (mode 1) and the car check
					// are both invalidated and the inputs reopened. Every save therefore has to be
					// preceded by fresh checks.
					if (collectType == 1) {
						// 生产工号暂时置无效
						worknovalid = false;
						tvUserCode.setEnabled(true);
						tvUserCode.setText("");
						tvUserCode.setFocusable(true);
						tvUserCode.setFocusableInTouchMode(true);
						tvUserCode.requestFocus();
						tvUserCode.findFocus();
						tvUserCode.setFilters(new InputFilter[0]);
					}
					// 窑车号置无效，窑炉和窑车号可重新输入（保存被拒后也可换车）
					kilnCodeIsValid = false;
					kilnEdt.setEnabled(true);
					kilnEdt.setFocusable(true);
					kilnEdt.setFocusableInTouchMode(true);
					etKilnCarCode.setEnabled(true);
					etKilnCarCode.setFocusable(true);
					etKilnCarCode.setFocusableInTouchMode(true);
					if (status == 0) {
						String Result = jsonObject.getString("Result");
						JSONArray jsonArray = new JSONArray(Result);
						// Result is an array, and only its first element's out_errMsg is read. An
						// empty array makes get(0) throw, which goes to the catch and then to
						// exceptionHandler case 2.
						JSONObject perObject = (JSONObject) jsonArray.get(0);
						String out_errMsg = perObject.getString("out_errMsg");
						if (!TextUtils.isEmpty(out_errMsg)) {
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
				
							CommonUtil.showSaveKilncarAlertDialog(status,out_errMsg,OutKilnActivity.this,tvUserCode,kilnEdt,etKilnCarCode,collectType);
						} else {
							// On success, mode 1 clears the job number and car number and reopens
							// input for the next operator. Mode 2 keeps the login code and moves
							// focus to the car number.
							if (collectType == 1) {
								tvUserCode.setEnabled(true);
								tvUserCode.setText("");
								tvUserCode.setFocusable(true);
								tvUserCode.requestFocus();
								
								tvUserCode.setFilters(new InputFilter[] { new InputFilter() {
									
									@Override
									public CharSequence filter(CharSequence source, int start, int end,
											Spanned dest, int dstart, int dend) {
										return null;
									}
								} });
								
								kilnEdt.setEnabled(true);
								kilnEdt.setFocusable(true);
								kilnEdt.setFocusableInTouchMode(true);
								etKilnCarCode.setEnabled(true);
								etKilnCarCode.setText("");
								etKilnCarCode.setFocusable(true);
								etKilnCarCode.setFocusableInTouchMode(true);
							} else {
								kilnEdt.setEnabled(true);
								kilnEdt.setFocusable(true);
								kilnEdt.setFocusableInTouchMode(true);
								etKilnCarCode.setEnabled(true);
								etKilnCarCode.setText("");
								etKilnCarCode.setFocusable(true);
								etKilnCarCode.setFocusableInTouchMode(true);
								etKilnCarCode.requestFocus();
								etKilnCarCode.findFocus();
							}
							//保存成功
							CommonUtil.playSound(getApplicationContext());
							CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
							btnAck.setText("确定");
							// Empties the rows and resets the count shown on the button to "(0)".
							if (list != null && list.size() > 0) {
								list.removeAll(list);
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								btnSave.setText("保存" + "(" + list.size() + ")");
							}
							kilnCodeIsValid = false;
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							
						}
					} else {
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						
						CommonUtil.showSaveKilncarAlertDialog(status,message,OutKilnActivity.this,tvUserCode,kilnEdt,etKilnCarCode,collectType);
					}
				} catch (Exception e) {
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					
					
					e.printStackTrace();
					Message em = new Message();
					em.what = 2;
					Bundle eb = new Bundle();
					eb.putString("message", "json数据异常");
					em.setData(eb);
					exceptionHandler.sendMessage(em);
				}

				break;
				
			// 错误提示信息
			case 3:
				// Sent by kilnIsbnRunnable when the code is not in the server list or the request
				// failed. The kiln field is cleared for a new entry.
				ProcessDialogUtils.closeProgressDilog();
				Bundle bundle = msg.getData();
				String message = bundle.getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				kilnEdt.setText("");
				kilnEdt.setFocusable(true);
				kilnEdt.requestFocus();
				break;
				
			// Sent by kilnIsbnRunnable when the kiln list request returns a non-zero Status. The
			// kiln text is kept.
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				Bundle bundle2 = msg.getData();
				int status = bundle2.getInt("status");
				String message2 = bundle2.getString("message");
				CommonUtil.showAlertDialog(status, message2, OutKilnActivity.this);
				kilnEdt.setFocusable(true);
				kilnEdt.requestFocus();
				break;
			}
		}
	};


	/**
	 * Validates a production job number on a worker thread and posts the raw reply to handler as
	 * what 0 under "worknoResult".
	 */
	private class UserRunnable implements Runnable {
		String workno;
		
		public UserRunnable(){
			
		}
		
		
		public UserRunnable(String workno) {
			this.workno = workno;
		}

		@Override
		public void run() {
			try {
				jsonObject = new JSONObject();
				// Mode 1 sends the scanned or typed workno as procedureUserCode, and mode 2 sends
				// the login code. Any other collectType leaves the body as an empty object.
				switch (collectType) {
				case 1:
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", outKiln_userCode);
					jsonObject.put("userPassword", userPassword);
					jsonObject.put("sessionKey", sessionKey);
					jsonObject.put("procedureID", proId);
					jsonObject.put("procedureUserCode", workno);
					break;
				case 2:
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", outKiln_userCode);
					jsonObject.put("userPassword", userPassword);
					jsonObject.put("sessionKey", sessionKey);
					jsonObject.put("procedureID", proId);
					jsonObject.put("procedureUserCode", outKiln_userCode);
					break;
	
				default:
					break;
				}
				client = new WebClient();
				String result = client.doPost("http://"
						+ ServerAddress_ip + ":" + ServerAddress_duankou
						+ Constants.PRODUCER_NO_VALID,
						jsonObject.toString(), "application/json");
				message = new Message();
				message.what = 0;
				Bundle b = new Bundle();
				b.putString("worknoResult", result);
				message.setData(b);
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "json数据异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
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
	
	
	// 卸窑车验证
	private class KilnCarNoRunnable implements Runnable {

		JSONObject jsonObject;

		public KilnCarNoRunnable(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		@Override
		public void run() {
			
			message = new Message();
			client = new WebClient();
			try {
				String result = client.doPost("http://"
						+ ServerAddress_ip + ":" + ServerAddress_duankou
						+ Constants.KILN_CAR_NO_VALID,
						jsonObject.toString(), "application/json");
				Bundle b = new Bundle();
				b.putString("result", result);
				message.setData(b);
				message.what = 1;
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "json数据异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			} catch (Exception e) {
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Main-thread error handler: what 0 is job-number failures, 1 is car-check failures and 2 is
	 * save failures. Each case closes the dialog, ends the worker thread and shows the message.
	 */
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Only mode 1 resets the screen: the job number and car number are cleared and all
				// three inputs are reopened without filters.
				if (collectType == 1) {
					tvUserCode.setEnabled(true);
					tvUserCode.setText("");
					tvUserCode.setFocusable(true);
					tvUserCode.setFocusableInTouchMode(true);

					tvUserCode.requestFocus();
					tvUserCode.findFocus();
					
					
					tvUserCode.setFilters(new InputFilter[] { new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
					
					// The soft keyboard is hidden even though the job field has just taken focus.
					// The field is focused, but the keyboard is not shown.
					InputMethodManager im = (InputMethodManager) tvUserCode.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					im.hideSoftInputFromWindow(tvUserCode.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					kilnEdt.setEnabled(true);
					kilnEdt.setFocusable(true);
					kilnEdt.setFocusableInTouchMode(true);
					
					etKilnCarCode.setEnabled(true);
					etKilnCarCode.setText("");
					etKilnCarCode.setFocusable(true);
					etKilnCarCode.setFocusableInTouchMode(true);
					
					etKilnCarCode.setFilters(new InputFilter[] { new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
				}
				Bundle pBundle = msg.getData();
				String message = pBundle.getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				break;

			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle kBundle = msg.getData();
				String kMessage = kBundle.getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				CustomToast.showToast(getApplicationContext(), kMessage, 2000);
				etKilnCarCode.setFocusable(true);
				etKilnCarCode.requestFocus();
				break;
				
			// Frees the save button that the save path disabled.
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle bundle = msg.getData();
				String message2 = bundle.getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message2, 2000);
				btnSave.setEnabled(true);
				break;
			}
		}
	};
	
	/**
	 * Volume up and volume down both run the same save checks as the save button. Only the first
	 * key-down event of a press acts, because its repeat count is 0, so holding the key saves
	 * once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 音量键保存
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (event.getRepeatCount() == 0) {
				// 保存
				String workno = tvUserCode.getText().toString().trim();
				if (TextUtils.isEmpty(workno)) {
					// The volume-up branch shows platform Toasts, while volume-down uses
					// CustomToast with a 2000 ms duration.
					Toast.makeText(getApplicationContext(), "请先输入生产工号", Toast.LENGTH_SHORT).show();
					tvUserCode.setEnabled(true);
					tvUserCode.setFocusable(true);
					tvUserCode.setFocusableInTouchMode(true);
					tvUserCode.requestFocus();
					tvUserCode.findFocus();
					// 可输入
					tvUserCode.setFilters(new InputFilter[] { new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
					
				} else if (worknovalid == false) {
					Toast.makeText(getApplicationContext(), "请先验证生产工号", Toast.LENGTH_SHORT).show();
					tvUserCode.setEnabled(true);
					tvUserCode.setFocusable(true);
					tvUserCode.setFocusableInTouchMode(true);
					tvUserCode.requestFocus();
					tvUserCode.findFocus();
					// 可输入
					tvUserCode.setFilters(new InputFilter[] { new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
				} else {
					kilnCode = kilnEdt.getText().toString();
					if (TextUtils.isEmpty(kilnCode)) {
						Toast.makeText(getApplicationContext(), "窑炉 不能为空", Toast.LENGTH_SHORT).show();
						kilnEdt.setFocusable(true);
						kilnEdt.requestFocus();
					} else {
						String CarCode = etKilnCarCode.getText().toString()
								.trim();
						if (TextUtils.isEmpty(CarCode)) {
							Toast.makeText(getApplicationContext(), "车号不能为空", Toast.LENGTH_SHORT).show();
							etKilnCarCode.setFocusable(true);
							etKilnCarCode.requestFocus();
						} else if (!kilnCodeIsValid) {
							Toast.makeText(getApplicationContext(), "请先点击确定按钮验证窑车号", Toast.LENGTH_SHORT).show();
							etKilnCarCode.setFocusable(true);
							etKilnCarCode.requestFocus();
						} else {
							ProcessDialogUtils.showProcessDialog(this);
							if (btnSave.isEnabled()) {
								btnSave.setEnabled(false);
								thread = null;
								thread = new HandlerThread("SaveThread", 5);
								thread.start();
								mHandler = null;
								mHandler = new Handler(thread.getLooper());
								SaveRunnable saveRunnable = new SaveRunnable(obj);
								mHandler.post(saveRunnable);
							}
						}
					}
				}
			}
			// Both volume keys are consumed by the return of true below, even when a check fails,
			// so they never change the volume on this screen.
			break;
			
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.getRepeatCount() == 0) {
				// 保存
				String workno = tvUserCode.getText().toString().trim();
				if (TextUtils.isEmpty(workno)) {
					CustomToast.showToast(getApplicationContext(), "请先输入生产工号", 2000);
					tvUserCode.setEnabled(true);
					tvUserCode.setFocusable(true);
					tvUserCode.setFocusableInTouchMode(true);
					tvUserCode.requestFocus();
					tvUserCode.findFocus();
					// 可输入
					tvUserCode.setFilters(new InputFilter[] { new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
					
				} else if (worknovalid == false) {
					CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
					tvUserCode.setEnabled(true);
					tvUserCode.setFocusable(true);
					tvUserCode.setFocusableInTouchMode(true);
					tvUserCode.requestFocus();
					tvUserCode.findFocus();
					// 可输入
					tvUserCode.setFilters(new InputFilter[] { new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					} });
				} else {
					kilnCode = kilnEdt.getText().toString();
					if (TextUtils.isEmpty(kilnCode)) {
						CustomToast.showToast(getApplicationContext(), "窑炉 不能为空", 2000);
						kilnEdt.setFocusable(true);
						kilnEdt.requestFocus();
					} else {
						String CarCode = etKilnCarCode.getText().toString()
								.trim();
						if (TextUtils.isEmpty(CarCode)) {
							CustomToast.showToast(getApplicationContext(), "车号不能为空", 2000);
							etKilnCarCode.setFocusable(true);
							etKilnCarCode.requestFocus();
						} else if (!kilnCodeIsValid) {
							CustomToast.showToast(getApplicationContext(), "请先点击确定按钮验证窑车号", 2000);
							etKilnCarCode.setFocusable(true);
							etKilnCarCode.requestFocus();
						} else {
							ProcessDialogUtils.showProcessDialog(this);
							if (btnSave.isEnabled()) {
								btnSave.setEnabled(false);
								thread = null;
								thread = new HandlerThread("SaveThread", 5);
								thread.start();
								mHandler = null;
								mHandler = new Handler(thread.getLooper());
								SaveRunnable saveRunnable = new SaveRunnable(obj);
								mHandler.post(saveRunnable);
							}
						}
					}
				}
			}
			break;
			
		
		default:
			// Every other key keeps its normal handling.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every call applies a Configuration reset to its defaults, such as font scale 1.0, to the
	 * activity's resources before returning them. Views are therefore laid out without the
	 * device's font scaling.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config=new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}

	/**
	 * Sends the save on a worker thread. The body has the login values, the procedure id and one
	 * entity made of the validated user and kilnCarCode from the last car check.
	 */
	private class SaveRunnable implements Runnable {
		private Object obj;
		
		public SaveRunnable(Object obj) {
			this.obj = obj;
		}

		@Override
		public void run() {
			// Holding obj makes saves from different threads run strictly one after another.
			synchronized (obj) {
				try {
					jsonObject = new JSONObject();
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", outKiln_userCode);
					jsonObject.put("userPassword", userPassword);
					jsonObject.put("sessionKey", sessionKey);
					jsonObject.put("procedureID", proId);
		
					JSONArray productionDataEntitys = new JSONArray();
					JSONObject object5 = new JSONObject();
					object5.put("UserID", userID);
					object5.put("UserCode", userCode);
					object5.put("UserName", userName);
					object5.put("KilnCarCode", kilnCarCode);
					productionDataEntitys.put(object5);
					jsonObject.put("productionDataEntitys", productionDataEntitys);
					client = new WebClient();
					String Saveresult = client.doPost("http://"
							+ ServerAddress_ip + ":"
							+ ServerAddress_duankou
							+ Constants.ADD_WORK_PIECE, jsonObject.toString(),
									"application/json");
					message = new Message();
					message.what = 2;
					Bundle b = new Bundle();
					b.putString("Saveresult", Saveresult);
					message.setData(b);
					// A successful HTTP reply goes to handler case 2, which parses it and decides
					// success or failure. Exceptions go to saveValidHandler instead.
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m.setData(b);
					saveValidHandler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					saveValidHandler.sendMessage(m);
				}
			}
		}
	}
	
	
	/**
	 * Fetches the list of all kilns and checks that kilncode1 appears in it, using
	 * CommonUtil.CompareKilncode. It runs on the thread created by the kiln focus listener.
	 */
	private Runnable kilnIsbnRunnable = new Runnable() {
		
		@Override
		public void run() {
			JSONObject jsonObject = null;
			client = new WebClient();
			try {
				jsonObject = new JSONObject();
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", outKiln_userCode);
				jsonObject.put("userPassword", userPassword);
				jsonObject.put("sessionKey", sessionKey);
				String result = client.doPost("http://" + ServerAddress_ip
						+ ":" + ServerAddress_duankou + Constants.serverAction
						+ "/GetAllKilntInfo", jsonObject.toString(),
						"application/json");
				JSONObject j = new JSONObject(result);
				JSONObject j1 = (JSONObject) j.opt("d");
				// optInt and optString give 0 and "" for missing fields, so a reply without Status
				// takes the success branch. A reply without "d" throws a NullPointerException,
				// which the catch reports with the network message.
				int status = j1.optInt("Status");
				String message = j1.optString("Message");
				if (status == 0) {
					String result1 = j1.optString("Result");
					JSONArray jarray = new JSONArray(result1);

					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jo = (JSONObject) jarray.opt(i);
						String kilncode = jo.optString("KILNCODE");
						kilncodeList.add(kilncode);
					}
					
					boolean b = CommonUtil.CompareKilncode(kilncode1, kilncodeList);
					if (b == true) {
						// A match becomes the default kiln code for the next visit. It is written
						// to the "kiln" preferences as the trimmed text exactly as entered.
						kilnvalid = true;
						// 保存
						SharedPreferences.Editor editor = kilnshare.edit();
						editor.putString("kilncode", kilncode1);
						editor.commit();
					} else {
						kilnvalid = false;
						
						Message m = new Message();
						m.what = 3;
						Bundle b2 = new Bundle();
						b2.putString("message", "窑炉编码不正确");
						m.setData(b2);
						handler.sendMessage(m);
					}
				} else {
					Message m = new Message();
					m.what = 4;
					Bundle b = new Bundle();
					b.putInt("status", status);
					b.putString("message", message);
					m.setData(b);
					handler.sendMessage(m);
				}
			} catch (Exception e) {
				Message m = new Message();
				m.what = 3;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				handler.sendMessage(m);
			} finally {
				// Looper.myLooper() is the looper of the thread running this runnable, so the
				// thread ends after this single request.
				Looper.myLooper().quit();
			}
		}
	};
	
	
	/**
	 * Sends the car-check request for kilnCarCode together with the procedure id and modelType.
	 * The raw reply goes to handler case 1 under "kincarResult", and any network failure goes to
	 * exceptionHandler case 1.
	 */
	private Runnable kincarNoRunnable = new Runnable() {
		
		@Override
		public void run() {
			JSONObject jsonObject1;
			try {
				jsonObject1 = new JSONObject();
				jsonObject1.put("accountCode", accountCode);
				jsonObject1.put("userCode", outKiln_userCode);
				jsonObject1.put("userPassword", userPassword);
				jsonObject1.put("sessionKey", sessionKey);
				jsonObject1.put("pProcedureId", proId);
				jsonObject1.put("modelType", modelType);
				jsonObject1.put("kilnCarCode", kilnCarCode);
				client = new WebClient();
				String result = client.doPost("http://"
						+ ServerAddress_ip + ":" + ServerAddress_duankou
						+ Constants.KILN_CAR_NO_VALID,
						jsonObject1.toString(), "application/json");
				message = new Message();
				message.what = 1;
				Bundle b = new Bundle();
				b.putString("kincarResult", result);
				message.setData(b);
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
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
	};

}
