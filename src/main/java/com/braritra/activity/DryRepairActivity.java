/*
 * Collects product barcodes against one production procedure, first checking a worker number and
 * then checking each scanned or typed barcode with the server before recording it. Every network
 * call runs on a fresh HandlerThread that mHandler posts to, and its reply comes back to one of
 * the main-thread handlers (worknoHandler, exceptionHandler, saveValidHandler, saveResultHandler);
 * those handlers quit that looper again. The worker check must succeed first: it sets
 * userCodeIsValid, and every barcode and save path tests that flag before it does anything. With
 * collectType 1, validated barcodes pile up in piecelist and go to the server as one batch from
 * the save button or a volume key. With collectType 2, the worker number is the login user code,
 * the list is emptied before each barcode, and each valid barcode is uploaded on its own.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braritra.adapter.PieceListMessageAdapter;
import com.braritra.model.Piece;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;
import com.braritra.widget.CommonPopMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function  : 修补工序采集界面
 */

public class DryRepairActivity extends Activity {
	/**
	 * Lives in the list header view, not the activity layout, so it is found through the inflated
	 * header. Its text is checked when a newline arrives, on the soft keyboard GO action, or when
	 * a scan result lands in it.
	 */
	private EditText barcode; // 产品条码
	/**
	 * Worker-number input, also in the list header. A read-only filter locks it while a check is
	 * running; with collectType 2 it is filled with the login user code and stays locked.
	 */
	private EditText met;
	private TextView title;
	private ListView list1;// 展示采集明细列表
	/**
	 * Save button. A click turns it off before the batch request starts, and it comes back on in
	 * saveResultHandler case 2 or saveValidHandler, so a second request can't start while one is
	 * still in flight.
	 */
	public Button bt2;
	private ImageButton btnCancle;
	private TextView backtext;
	private SharedPreferences sp;
	/**
	 * Name of the SharedPreferences file that onCreate reads for the login values and the server
	 * address.
	 */
	private String FILE = "user";
	// 查询参数
	private String accountCode = "";
	/**
	 * Login user code, sent as userCode in every request; with collectType 2 it is also the worker
	 * number that gets checked.
	 */
	private String piece_userCode;
	private String userPassword = "";
	private String sessionKey = "";
	private PieceListMessageAdapter pieceAdapter = null;
	/**
	 * Collected rows, newest first, passed to the adapter through setData. saveResultHandler cases
	 * 3 and 4 swap in the list object taken from the message Bundle.
	 */
	public List<Piece> piecelist = null;
	private String code = "";
	/**
	 * Set to true once a barcode passes the server check, and back to false after a batch save
	 * reply with status 0.
	 */
	private Boolean produceCodeIsValid = false;// 产品条码是否合法
	/**
	 * Gate for every barcode and save path. It becomes true only when the worker check returns a
	 * null ErrMsg, and false after any failed check or a successful type-1 save.
	 */
	private Boolean userCodeIsValid = false;// 生产工号是否合法
	/**
	 * Replaced with a new instance before each request, on whichever worker thread sends it.
	 */
	private WebClient client;// 提供网络访问基础类
	/**
	 * Request body, rebuilt from scratch by each runnable before it posts.
	 */
	private JSONObject jsonObject;// json类型数据
	private String user, barcodeUpper;
	/**
	 * Worker identity from the last successful worker check. It is copied into each new Piece and
	 * into the type-2 single upload.
	 */
	private String userID1 = "", userCode1 = "", userName1 = "";
	private String outErrMsg = "";// 接口返回的错误信息
	private String ServerAddress_ip;
	private String ServerAddress_duankou;// ip和端口号
	private String out_goodsID = ""; // 拿到产品id
	private String out_goodsCode = ""; // 拿到产品编码
	private String out_goodsName = ""; // 拿到产品名称
	/**
	 * 1 means batch collection with a manually checked worker number and a save step; 2 means the
	 * login user is the worker and each barcode is uploaded at once. Other values only set the
	 * title.
	 */
	private int collectType;
	private int proId;
	private String procedureName;
	/**
	 * Replaced for every request; mHandler is bound to its looper, and the reply handlers quit
	 * that looper once the result has been handled.
	 */
	private HandlerThread thread;
	private LinearLayout parent;
	private PopupWindow mPopupWindow;
	private ImageView productRecord;
	private String model;
	private Handler mHandler = null;
	/**
	 * Lock shared by BarcodeRunnable and SavePieceRunnable. Although each runs on its own thread,
	 * a barcode check and a batch save never run their request code at the same time.
	 */
	private Object obj = new Object();
	private Handler h = new Handler();
	private Handler barcodeUpperH = new Handler();// 条码输入转大写
	/**
	 * 300 ms after lowercase letters are typed, rewrites the worker number in upper case and moves
	 * the cursor to the end; for example "ab7" becomes "AB7". The setText call runs the watcher
	 * again, but the new text has no a–z letters, so nothing more is queued.
	 */
	Runnable UpperCase = new Runnable() {
		@Override
		public void run() {
			met.setText(user.toUpperCase());
			met.setSelection(user.length());
		}
	};
	/**
	 * Same upper-casing for the barcode field, driven by barcodeUpperH; for example "x12" becomes
	 * "X12" after 300 ms.
	 */
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			barcode.setText(barcodeUpper.toUpperCase());
			barcode.setSelection(barcodeUpper.length());
		}
	};
	private SharedPreferences preferences;
	/**
	 * The row being built by the latest barcode check; the handlers read it only through the copy
	 * captured for the list insert.
	 */
	private Piece piece = null;// 存放扫描到的码返回的信息
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	public static boolean isSlide = false;

	/**
	 * Expects the extras procedureId, collectType and procedureName from the launching screen.
	 * Bundle.getInt returns 0 when a key is absent, which leaves the collect-type switch doing
	 * nothing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pieces);
		piecelist = new ArrayList<Piece>();
		initview();
		// Every path below that replaces the barcode filters with setFilters repeats this call
		// right afterwards.
		CommonUtil.BarcodeMaxLength(barcode, 50);
		alllistener();
		// 接受前一界面传过来的值
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		proId = bundle.getInt("procedureId");
		collectType = bundle.getInt("collectType");
		sp = getSharedPreferences(FILE, MODE_PRIVATE);
		procedureName = bundle.getString("procedureName");
		title.setText(bundle.getString("procedureName"));
		// 拿到查询所带参数
		accountCode = sp.getString("AccountCode", "");
		piece_userCode = sp.getString("UserCode", "");
		userPassword = sp.getString("UserPassword", "");
		sessionKey = sp.getString("SessionKey", "");
		ServerAddress_ip = sp.getString("ServerAddress_ip", "");
		ServerAddress_duankou = sp.getString("ServerAddress_duankou", "");
		// 按采集类型初始化
		switch (collectType) {
		case 1:
			met.setEnabled(true);
			met.setSelectAllOnFocus(true);
			met.setFocusable(true);
			met.requestFocus();
			met.findFocus();
			break;
		case 2:
			met.setEnabled(false);
			met.setFocusable(false);
			met.setText(piece_userCode);
			// Makes the field read-only. An insertion (source not empty) is replaced by "", and a
			// deletion (empty source) returns the text being removed, so it stays. For example,
			// backspace on "A12" keeps "A12", and typing "5" adds nothing. The same filter is used
			// wherever a field is locked below.
			met.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return source.length() < 1 ? dest
							.subSequence(dstart, dend) : "";
				}
			} });
			bt2.setVisibility(View.INVISIBLE);
			barcode.setFocusable(true);
			barcode.requestFocus();
			// The progress dialog stays up until worknoHandler or exceptionHandler closes it.
			ProcessDialogUtils.showProcessDialog(this);
			thread = null;
			thread = new HandlerThread("userHandlerThread", 5);
			thread.start();
			mHandler = null;
			mHandler = new Handler(thread.getLooper());
			// The no-argument constructor leaves workno null; that is fine here because the type-2
			// branch of UserRunnable sends piece_userCode instead.
			UserRunnable userRunnable = new UserRunnable();
			mHandler.post(userRunnable);
			break;
		default:
			break;
		}
	}
	// 初始化控件
	private void initview() {
		title = (TextView) findViewById(R.id.title);
		View head = View.inflate(this, R.layout.piece_head_view, null);
		btnCancle = (ImageButton) findViewById(R.id.left_img);
		barcode = (EditText) head.findViewById(R.id.good_tm);
		// Asks for a numeric soft keyboard without changing the key listener, so scanners and the
		// scan screen can still put letters in the field.
		barcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		met = (EditText) head.findViewById(R.id.good_code);
		bt2 = (Button) findViewById(R.id.btnsure);
		backtext = (TextView) findViewById(R.id.back);
		list1 = (ListView) findViewById(R.id.message_listview);
		list1.addHeaderView(head);
		pieceAdapter = new PieceListMessageAdapter(this);
		pieceAdapter.setData(piecelist);
		list1.setAdapter(pieceAdapter);
		parent = (LinearLayout) findViewById(R.id.parentRel);
		productRecord = (ImageView) findViewById(R.id.search);
		productRecord.setVisibility(View.VISIBLE);
	}
	private void alllistener() {
		productRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 底部菜单高度
				int h = parent.getHeight() - v.getHeight();
				CommonPopMenu recordPopMenu = new CommonPopMenu(
						DryRepairActivity.this, h);
				mPopupWindow = recordPopMenu.getMenu();
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						// Shows the popup first, then fills in the scan and statistics entries
						// that the popup's own menu view holds.
						mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0,
								0);
						LinearLayout barcodeLay = (LinearLayout) recordPopMenu.menu
								.findViewById(R.id.barcodechangelay);
						ImageView scanImg = (ImageView) recordPopMenu.menu
								.findViewById(R.id.scanimg);
						TextView scanTitle = (TextView) recordPopMenu.menu
								.findViewById(R.id.scantitle);
						scanTitle.setText("扫一扫");
						scanImg.setBackgroundResource(R.drawable.scan);
						LinearLayout statisticsLay = (LinearLayout) recordPopMenu.menu
								.findViewById(R.id.statisticslay);
						statisticsLay.setVisibility(View.VISIBLE);
						ImageView statisticsImg = (ImageView) recordPopMenu.menu
								.findViewById(R.id.statisticsimg);
						statisticsImg
								.setBackgroundResource(R.drawable.tongji9);
						TextView statisticsTitle = (TextView) recordPopMenu.menu
								.findViewById(R.id.statisticstitle);
						statisticsTitle.setText("采集统计");
						// Opens CollectionActivity with the same procedure id, collect type and
						// name this screen was given.
						statisticsLay.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 采集统计页面跳转
								Intent intent = new Intent();
								Bundle b = new Bundle();
								b.putInt("procedureId", proId);
								b.putInt("collectType", collectType);
								b.putString("procedureName", procedureName);
								intent.putExtras(b);
								intent.setClass(DryRepairActivity.this,
										CollectionActivity.class);
								startActivity(intent);
								if (mPopupWindow.isShowing()) {
									mPopupWindow.dismiss();
								}
							}
						});
						// Opens CaptureActivity with request code 102; onActivityResult puts the
						// result into whichever EditText has focus.
						barcodeLay.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent openCameraIntent = new Intent(
										DryRepairActivity.this,
										CaptureActivity.class);
								DryRepairActivity.this.startActivityForResult(
										openCameraIntent, 102);
								if (mPopupWindow.isShowing()) {
									mPopupWindow.dismiss();
								}
							}
						});
					}
				}
			}
		});
		// 返回监听
		backtext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 保存按钮
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (collectType == 1) {
					String workno = met.getText().toString();// 拿到生产工号
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(),
								"生产工号不能为空", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						// A filter that returns null accepts every edit, so this puts back normal
						// typing in place of the read-only filter.
						met.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
					} else if (!userCodeIsValid) {
						CustomToast.showToast(getApplicationContext(),
								"请在生产工号输入框内按回车键验证生产工号", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
					} else if (piecelist.size() == 0) {
						CustomToast.showToast(getApplicationContext(),
								"没有可提交的明细信息", 2000);
					} else {
						ProcessDialogUtils.showProcessDialog(DryRepairActivity.this);
						// The isEnabled check together with setEnabled(false) lets only one save
						// request start until a reply turns the button back on.
						if (bt2.isEnabled()) {
							bt2.setEnabled(false);
							getDataSaveBarCode();
						}
					}
				}
			}
		});
		// 生产工号显示框焦点变化
		met.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText e = (EditText) v;
				String woCode = e.getText().toString();
				if (!woCode.contains("\n") && !hasFocus
						&& !TextUtils.isEmpty(woCode)) {
					woCode = woCode.trim();
					met.setFocusable(false);
					met.setEnabled(false);
					met.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return source.length() < 1 ? dest.subSequence(
									dstart, dend) : "";
						}
					} });
					barcode.setEnabled(false);
					barcode.setFocusable(false);
					barcode.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return source.length() < 1 ? dest.subSequence(
									dstart, dend) : "";
						}
					} });
					ProcessDialogUtils.showProcessDialog(DryRepairActivity.this);
					thread = null;
					thread = new HandlerThread("userHandlerThread", 5);
					thread.start();
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					UserRunnable userRunnable = new UserRunnable(woCode);
					mHandler.post(userRunnable);
				}
			}
		});
		// 监视输入框内容变化
		met.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				user = met.getText().toString();
				// 97–122 are the ASCII codes of a–z. One delayed run is queued for each lowercase
				// character, so "abc" queues three; after the first run the later ones set the
				// same upper-case text again.
				for (int i = 0; i < user.length(); i++) {
					if ((user.charAt(i) + 0) >= 97
							&& (user.charAt(i) + 0) <= 122) {
						h.postDelayed(UpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// A newline, such as the one a scanner sends with Enter, marks the end of input.
				// It is removed and the trimmed text is checked as the worker number.
				if (met.getText().toString().contains("\n")) {
					String woCode = met.getText().toString().trim()
							.replaceAll("\\n", "");
					met.setFocusable(false);
					met.setEnabled(false);
					met.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return source.length() < 1 ? dest.subSequence(
									dstart, dend) : "";
						}
					} });
					barcode.setEnabled(false);
					barcode.setFocusable(false);
					barcode.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return source.length() < 1 ? dest.subSequence(
									dstart, dend) : "";
						}
					} });
					ProcessDialogUtils.showProcessDialog(DryRepairActivity.this);
					thread = null;
					thread = new HandlerThread("userHandlerThread", 5);
					thread.start();
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					UserRunnable userRunnable = new UserRunnable(woCode);
					mHandler.post(userRunnable);
				}
			}
		});
		// 监听条码输入框，遇到回车后校验条码
		barcode.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				barcodeUpper = barcode.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if ((barcodeUpper.charAt(i) + 0) >= 97
							&& (barcodeUpper.charAt(i) + 0) <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// A newline ends barcode input. The worker number must be present and already
				// checked before the barcode is sent for checking.
				if (barcode.getText().toString().contains("\n")) {
					String etcode = barcode.getText().toString().trim()
							.replaceAll("\\n", "");
					String workno = met.getText().toString();// 拿到生产工号
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(),
								"生产工号不能为空", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
					} else {
						ProcessDialogUtils.showProcessDialog(DryRepairActivity.this);
						// The dialog is shown before the check and closed at once if the worker
						// number has not been checked yet.
						if (!userCodeIsValid) {
							ProcessDialogUtils.closeProgressDilog();
							CustomToast.showToast(getApplicationContext(),
									"请在生产工号输入框内按回车键验证生产工号", 2000);
							met.setEnabled(true);
							met.setFocusable(true);
							met.setFocusableInTouchMode(true);
							met.requestFocus();
							met.findFocus();
							met.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									return null;
								}
							} });
						} else {
							barcode.setEnabled(false);
							barcode.setFocusable(false);
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(
										CharSequence source, int start,
										int end, Spanned dest, int dstart,
										int dend) {
									return source.length() < 1 ? dest
											.subSequence(dstart, dend) : "";
								}
							} });
							// 采集类型为2时，判断列表是否为空，如否，清空列表
							if (collectType == 2) {
								if (piecelist != null
										&& piecelist.size() > 0) {
									piecelist.removeAll(piecelist);
									if (pieceAdapter != null) {
										pieceAdapter.notifyDataSetChanged();
									}
								}
							}
							// A true result from Removeduplicate.removeBarCode is treated as a
							// repeat: the field is reset and a toast or dialog names the barcode,
							// and no request is sent.
							if (piecelist.size() > 0) {

								boolean b = Removeduplicate.removeBarCode(
										etcode, piecelist);
								if (b) {
									ProcessDialogUtils.closeProgressDilog();
									barcode.setEnabled(true);
									barcode.setText("");
									barcode.setFocusable(true);
									barcode.setFocusableInTouchMode(true);
									barcode.requestFocus();
									barcode.findFocus();
									barcode.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source,
												int start, int end,
												Spanned dest, int dstart,
												int dend) {
											return null;
										}
									} });
									CommonUtil.BarcodeMaxLength(barcode, 50);
									CommonUtil.setDefault(2,
											getApplicationContext());
									if (collectType == 2) {
										CommonUtil.showRepeatDialog("条码"
												+ etcode + "重复",
												DryRepairActivity.this);
										return;
									} else if (collectType == 1) {
										CustomToast.showToast(
												getApplicationContext(),
												"条码" + etcode + "重复", 2000);
									}
									return;
								}
							}
							// Each barcode check gets its own thread. BarcodeRunnable then takes
							// the shared lock, so it waits while a batch save is running.
							thread = null;
							thread = new HandlerThread("BarCoderThread", 5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
									etcode, obj);
							mHandler.post(barcodeRunnable);
						}
					}
				}
			}
		});
		// 监听软键盘的确认动作
		barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// Only IME_ACTION_GO starts a check. The method returns true for every action, so
				// no other editor action reaches the default handling.
				if (arg1 == EditorInfo.IME_ACTION_GO) {
					String workno = met.getText().toString();// 拿到生产工号
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(),
								"生产工号不能为空", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
					} else if (!userCodeIsValid) {
						CustomToast.showToast(getApplicationContext(),
								"请在生产工号输入框内按回车键验证生产工号", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
					} else {
						// Trimmed text can't contain the newline that the text watcher reacts to,
						// so this path handles a GO press on text typed by hand.
						String etcode = barcode.getText().toString().trim();
						ProcessDialogUtils.showProcessDialog(DryRepairActivity.this);
						barcode.setEnabled(false);
						barcode.setFocusable(false);
						barcode.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return source.length() < 1 ? dest.subSequence(
										dstart, dend) : "";
							}
						} });
						// Empty text puts the field back to editable and asks for a barcode
						// instead of sending a request.
						if (!TextUtils.isEmpty(etcode)) {
							if (collectType == 2) {
								if (piecelist != null && piecelist.size() > 0) {
									piecelist.removeAll(piecelist);
								}
								if (pieceAdapter != null) {
									pieceAdapter.notifyDataSetChanged();
								}
							}
							// 采集列表中有重复判断
							if (piecelist.size() > 0) {
								boolean b = Removeduplicate.removeBarCode(
										etcode, piecelist);
								if (b) {
									barcode.setEnabled(true);
									barcode.setText("");
									barcode.setFocusable(true);
									barcode.setFocusableInTouchMode(true);
									barcode.requestFocus();
									barcode.findFocus();
									barcode.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source,
												int start, int end,
												Spanned dest, int dstart,
												int dend) {
											return null;
										}
									} });
									CommonUtil.BarcodeMaxLength(barcode, 50);
									ProcessDialogUtils.closeProgressDilog();
									CommonUtil.setDefault(2,
											getApplicationContext());
									if (collectType == 2) {
										CommonUtil.showRepeatDialog("条码"
												+ etcode + "重复",
												DryRepairActivity.this);
										return true;
									} else if (collectType == 1) {
										CustomToast.showToast(
												getApplicationContext(),
												"条码" + etcode + "重复", 2000);
									}
									return true;
								}
							}
							thread = null;
							thread = new HandlerThread("BarCoderThread", 5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(
									etcode, obj);
							mHandler.post(barcodeRunnable);
						} else {
							ProcessDialogUtils.closeProgressDilog();
							CustomToast.showToast(getApplicationContext(),
									"请输入产品条码", 2000);
							barcode.setEnabled(true);
							barcode.setText("");
							barcode.setFocusable(true);
							barcode.setFocusableInTouchMode(true);
							barcode.requestFocus();
							barcode.findFocus();
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									return null;
								}
							} });
							CommonUtil.BarcodeMaxLength(barcode, 50);
						}
					}
				}
				return true;
			}
		});
	}
	// 保存按钮的触发事件
	private void getDataSaveBarCode() {
		thread = null;
		thread = new HandlerThread("SavePieceThread", 5);
		thread.start();
		mHandler = new Handler(thread.getLooper());
		SavePieceRunnable savePieceRunnable = new SavePieceRunnable(obj);
		mHandler.post(savePieceRunnable);
	}
	/**
	 * Clears the collected rows before the activity is finished, so unsaved rows are dropped.
	 */
	@Override
	public void onBackPressed() {
		if (piecelist != null && piecelist.size() > 0) {
			piecelist.clear();
		}
		super.onBackPressed();
	}
	// 处理漏扫页面和扫码页面返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Code 101 belongs to MissingScanActivity; when it returns 103, the barcode field is made
		// editable and empty again.
		if (requestCode == 101 && resultCode == 103) {
			barcode.setEnabled(true);
			barcode.setText("");
			barcode.setFocusable(true);
			barcode.setFocusableInTouchMode(true);
			barcode.requestFocus();
			barcode.findFocus();
			barcode.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			} });
			CommonUtil.BarcodeMaxLength(barcode, 50);
		}
		// A scan result is written into whichever EditText has focus; with no focused EditText it
		// is dropped. The field id then decides whether it is checked as a worker number or as a
		// barcode.
		if (requestCode == 102 && resultCode == RESULT_OK) {
			String scanResult = intent.getExtras().getString("result");
			View rootview = getWindow().getDecorView();
			View focused = rootview.findFocus();
			if (!(focused instanceof EditText)) {
				return;
			}
			EditText v = (EditText) focused;
			int id = v.getId();
			v.setText(scanResult);
			v.setSelection(scanResult.length());
			switch (id) {
			// A scanned worker number is checked without trimming, and both fields stay locked
			// until worknoHandler or exceptionHandler replies.
			case R.id.good_code:
				String woCode = v.getText().toString();
				met.setEnabled(false);
				met.setFocusable(false);
				met.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return source.length() < 1 ? dest.subSequence(dstart,
								dend) : "";
					}
				} });
				barcode.setEnabled(false);
				barcode.setFocusable(false);
				barcode.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return source.length() < 1 ? dest.subSequence(dstart,
								dend) : "";
					}
				} });
				ProcessDialogUtils.showProcessDialog(this);
				thread = new HandlerThread("userThread", 5);
				thread.start();
				mHandler = new Handler(thread.getLooper());
				UserRunnable userRunnable = new UserRunnable(woCode);
				mHandler.post(userRunnable);
				break;
			// Scanned barcodes must also pass CommonUtil.isNumber; text that fails it gets a toast
			// saying the format does not match, and the field is cleared.
			case R.id.good_tm:
				String etcode = v.getText().toString().trim();
				String workno = met.getText().toString();
				if (TextUtils.isEmpty(workno)) {
					CustomToast.showToast(getApplicationContext(),
							"生产工号不能为空", 2000);
					met.setEnabled(true);
					met.setFocusable(true);
					met.setFocusableInTouchMode(true);
					met.requestFocus();
					met.findFocus();
					met.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}
					} });
				} else if (!userCodeIsValid) {
					CustomToast.showToast(getApplicationContext(),
							"请在生产工号输入框内按回车键验证生产工号", 2000);
					met.setEnabled(true);
					met.setFocusable(true);
					met.setFocusableInTouchMode(true);
					met.requestFocus();
					met.findFocus();
					met.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}
					} });
				} else {
					barcode.setEnabled(false);
					barcode.setFocusable(false);
					barcode.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return source.length() < 1 ? dest.subSequence(
									dstart, dend) : "";
						}
					} });
					ProcessDialogUtils.showProcessDialog(this);
					if (!TextUtils.isEmpty(etcode)) {
						boolean b = CommonUtil.isNumber(etcode);
						if (b) {
							if (collectType == 2) {
								if (piecelist != null && piecelist.size() > 0) {
									piecelist.removeAll(piecelist);
								}
								if (pieceAdapter != null) {
									pieceAdapter.notifyDataSetChanged();
								}
							}
							if (piecelist.size() > 0) {
								boolean b2 = Removeduplicate.removeBarCode(
										etcode, piecelist);
								if (b2) {
									barcode.setEnabled(true);
									barcode.setText("");
									barcode.setFocusable(true);
									barcode.setFocusableInTouchMode(true);
									barcode.requestFocus();
									barcode.findFocus();
									barcode.setFilters(new InputFilter[] { new InputFilter() {
										@Override
										public CharSequence filter(
												CharSequence source,
												int start, int end,
												Spanned dest, int dstart,
												int dend) {
											return null;
										}
									} });
									CommonUtil.BarcodeMaxLength(barcode, 50);
									ProcessDialogUtils.closeProgressDilog();
									CommonUtil.setDefault(2,
											getApplicationContext());
									if (collectType == 2) {
										CommonUtil.showRepeatDialog("条码"
												+ etcode + "重复",
												DryRepairActivity.this);
										return;
									} else if (collectType == 1) {
										CustomToast.showToast(
												getApplicationContext(),
												"条码" + etcode + "重复", 2000);
									}
									return;
								}
							}
							thread = null;
							thread = new HandlerThread("BarCoderThread", 5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							BarcodeRunnable barcodeRunnable = new BarcodeRunnable(etcode, obj);
							mHandler.post(barcodeRunnable);
						} else {
							ProcessDialogUtils.closeProgressDilog();
							CommonUtil.setDefault(2, getApplicationContext());
							CustomToast.showToast(getApplicationContext(),
									etcode + "格式不匹配", 2000);
							barcode.setEnabled(true);
							barcode.setText("");
							barcode.setFocusable(true);
							barcode.setFocusableInTouchMode(true);
							barcode.requestFocus();
							barcode.findFocus();
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									return null;
								}
							} });
							CommonUtil.BarcodeMaxLength(barcode, 50);
						}
					} else {
						ProcessDialogUtils.closeProgressDilog();
						CustomToast.showToast(getApplicationContext(),
								"请输入产品条码", 2000);
						barcode.setEnabled(true);
						barcode.setText("");
						barcode.setFocusable(true);
						barcode.setFocusableInTouchMode(true);
						barcode.requestFocus();
						barcode.findFocus();
						barcode.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
						CommonUtil.BarcodeMaxLength(barcode, 50);
					}
				}
				break;
			}
		}
	}
	/**
	 * Both volume keys act as the save button for type 1. A repeat count of 0 means holding the
	 * key does not send again. Both keys are consumed in every collect type, so they do not change
	 * the volume on this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP: // 音量+
			if (event.getRepeatCount() == 0) {
				if (collectType == 1) {
					String workno = met.getText().toString();// 拿到生产工号
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(),
								"生产工号不能为空", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
					} else if (!userCodeIsValid) {
						CustomToast.showToast(getApplicationContext(),
								"请在生产工号输入框内按回车键验证生产工号", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
					} else if (piecelist.size() == 0) {
						ProcessDialogUtils.closeProgressDilog();
						CustomToast.showToast(getApplicationContext(),
								"没有可提交的明细信息", 2000);
					} else {
						ProcessDialogUtils.showProcessDialog(DryRepairActivity.this);
						if (bt2.isEnabled()) {
							bt2.setEnabled(false);
							getDataSaveBarCode();
						}
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:// 音量-
			if (event.getRepeatCount() == 0) {
				if (collectType == 1) {
					String workno = met.getText().toString();// 拿到生产工号
					if (TextUtils.isEmpty(workno)) {
						CustomToast.showToast(getApplicationContext(),
								"生产工号不能为空", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
					} else if (!userCodeIsValid) {
						CustomToast.showToast(getApplicationContext(),
								"请在生产工号输入框内按回车键验证生产工号", 2000);
						met.setEnabled(true);
						met.setFocusable(true);
						met.setFocusableInTouchMode(true);
						met.requestFocus();
						met.findFocus();
						met.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
					} else if (piecelist.size() == 0) {
						CustomToast.showToast(getApplicationContext(),
								"没有可提交的明细信息", 2000);
					} else {
						ProcessDialogUtils.showProcessDialog(DryRepairActivity.this);
						if (bt2.isEnabled()) {
							bt2.setEnabled(false);
							getDataSaveBarCode();
						}
					}
				}
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	// 按下时判断是否隐藏键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View view = getCurrentFocus();
			CommonUtil.hideKeyboard(ev, view, this);// 调用方法判断是否需要隐藏键盘
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Every call resets the configuration to defaults before returning resources; setToDefaults
	 * puts fontScale at 1, so the system font size does not change this screen's layout.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	/**
	 * Created on the main thread, so replies sent from UserRunnable's worker thread are handled
	 * here. Case 0 expects {"d":{"Status","Message","Result"}}, where Result is a JSON string
	 * holding ErrMsg, UserID, UserCode and UserName.
	 */
	private Handler worknoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String json = msg.getData().getString("worknoResult");
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject o1 = new JSONObject(json);
					JSONObject jsonResult = (JSONObject) o1.opt("d");
					int status = jsonResult.getInt("Status");
					String message = jsonResult.getString("Message");
					if (status == 0) {
						String result = jsonResult.optString("Result");
						JSONObject o2 = new JSONObject(result);
						outErrMsg = o2.optString("ErrMsg");
						// With org.json, optString turns a JSON null into the text "null", so a
						// null ErrMsg counts as success. Any other text, even an empty string, is
						// treated as an error.
						if (outErrMsg.equals("null")) {
							barcode.setEnabled(true);
							barcode.setText("");
							barcode.setFocusable(true);
							barcode.setFocusableInTouchMode(true);
							barcode.requestFocus();
							barcode.findFocus();
							barcode.setFilters(new InputFilter[] { new InputFilter() {
								@Override
								public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend) {
									return null;
								}
							} });
							CommonUtil.BarcodeMaxLength(barcode, 50);
							userID1 = o2.getString("UserID");
							userCode1 = o2.getString("UserCode");
							userName1 = o2.getString("UserName");
							userCodeIsValid = true;
							// Quitting the looper ends the worker thread that sent this request.
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							InputMethodManager im = (InputMethodManager) met
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						} else {
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							userCodeIsValid = false;
							// Only type 1 clears the worker number for another try; type 2 keeps
							// the login code.
							if (collectType == 1) {
								met.setEnabled(true);
								met.setText("");
								met.setFocusable(true);
								met.setFocusableInTouchMode(true);
								met.requestFocus();
								met.findFocus();
								met.setFilters(new InputFilter[0]);
							}
							CommonUtil
									.setDefault(2, getApplicationContext());
							CommonUtil.showWorkNoAlertDialog(status,
									outErrMsg, DryRepairActivity.this,
									met, barcode, null, null, collectType); // 提示错误信息
						}
					} else {
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						userCodeIsValid = false;
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil
								.showWorkNoAlertDialog(status, message,
										DryRepairActivity.this, met, barcode,
										null, null, collectType);
					}
				} catch (Exception e) {
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
					userCodeIsValid = false;
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
				break;
			default:
				break;
			}
		}
	};
	// 跳转到漏扫页面
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle mdata = msg.getData();
				String errmsg = mdata.getString("msg");
				String missFlag = mdata.getString("missingFlag");
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("msg", errmsg);
				b.putString("missingFlag", missFlag);
				intent.putExtras(b);
				intent.setClass(DryRepairActivity.this,
						MissingScanActivity.class);
				startActivityForResult(intent, 101);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Case 0 shows a message and resets the barcode field after a JSON or network failure in a
	 * barcode check. Case 1 does the same for worker-check failures and resets the worker field
	 * for type 1. Case 2 shows the server's rejection of a barcode in a dialog.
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
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				barcode.setEnabled(true);
				barcode.setText("");
				barcode.setFocusable(true);
				barcode.setFocusableInTouchMode(true);
				barcode.requestFocus();
				barcode.findFocus();
				barcode.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(barcode, 50);
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message1 = msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message1, 2000);
				if (collectType == 1) {
					met.setEnabled(true);
					met.setText("");
					met.setFocusable(true);
					met.setFocusableInTouchMode(true);
					met.requestFocus();
					met.findFocus();
					met.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}
					} });
				}
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle mdata2 = msg.getData();
				int errorStatus = mdata2.getInt("Status");
				String errorMessage = mdata2.getString("Message");
				barcode.setEnabled(true);
				barcode.setText("");
				barcode.setFocusable(true);
				barcode.setFocusableInTouchMode(true);
				barcode.requestFocus();
				barcode.findFocus();
				CommonUtil.BarcodeMaxLength(barcode, 50);
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showBarCodeAlertDialog(errorStatus, errorMessage,
						DryRepairActivity.this, barcode, null, null);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles failures before a batch save reply arrives: it shows the message and turns the save
	 * button back on, leaving the list as it was.
	 */
	Handler saveValidHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CommonUtil.setDefault(2, getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message, 2000);
				bt2.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Sends the worker check to PRODUCER_NO_VALID and passes the raw reply text to worknoHandler,
	 * which parses it on the main thread. Any exception, network errors included, goes to
	 * exceptionHandler case 1.
	 */
	private class UserRunnable implements Runnable {
		String workno;
		public UserRunnable(String workno) {
			this.workno = workno;
		}
		public UserRunnable() {
		}
		public void run() {
			try {
				jsonObject = new JSONObject();
				// Type 1 sends the typed worker number; type 2 sends the login code. Any other
				// type sends an empty body.
				switch (collectType) {
				case 1:
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", piece_userCode);
					jsonObject.put("userPassword", userPassword);
					jsonObject.put("sessionKey", sessionKey);
					jsonObject.put("procedureID", proId);
					jsonObject.put("procedureUserCode", workno);
					break;
				case 2:
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", piece_userCode);
					jsonObject.put("userPassword", userPassword);
					jsonObject.put("sessionKey", sessionKey);
					jsonObject.put("procedureID", proId);
					jsonObject.put("procedureUserCode", piece_userCode);
					break;
				default:
					break;
				}
				client = new WebClient();
				String result = client.doPost("http://" + ServerAddress_ip + ":"
				+ ServerAddress_duankou + Constants.PRODUCER_NO_VALID, jsonObject.toString(),"application/json");
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("worknoResult", result);
				m.setData(b);
				worknoHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				m.what = 1;
				exceptionHandler.sendMessage(m);
			}
		}
	}
	// 校验条码
	private class BarcodeRunnable implements Runnable {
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
					jsonObject = new JSONObject();
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", piece_userCode);
					jsonObject.put("userPassword", userPassword);
					jsonObject.put("sessionKey", sessionKey);
					jsonObject.put("procedureID", proId);
					jsonObject.put("barcode", barcode);
					client = null;
					client = new WebClient();
					String result = client.doPost("http://"
							+ ServerAddress_ip
							+ ":"
							+ ServerAddress_duankou
							+ Constants.DRY_REPAIR_BAR_CODE_VALID,
							jsonObject.toString(), "application/json");
					JSONObject o1 = new JSONObject(result);
					JSONObject jsonResult = (JSONObject) o1.opt("d");
					int status = jsonResult.optInt("Status");
					String message = jsonResult.optString("Message");
					if (status == 0) {
						String result2 = jsonResult.optString("Result");
						// Result is a JSON array in string form, and only its first element is
						// read; an empty array throws and ends in exceptionHandler case 0.
						JSONArray o2 = new JSONArray(result2);
						JSONObject out_goodsInfo = (JSONObject) o2.get(0);
						outErrMsg = out_goodsInfo.getString("out_errMsg");
						// A non-empty out_errMsg means the server rejected the barcode; it is
						// shown through exceptionHandler case 2 and no row is added.
						if (!TextUtils.isEmpty(outErrMsg)) {
							Message m = new Message();
							m.what = 2;
							Bundle b = new Bundle();
							b.putInt("Status", status);
							b.putString("Message", outErrMsg);
							m.setData(b);
							exceptionHandler.sendMessage(m);
						} else {
							// Each accepted barcode gets a new Piece that carries the identity
							// from the last successful worker check.
							if (userCodeIsValid) {
								piece = null;
								piece = new Piece();
								piece.setUserId(userID1);
								piece.setUserCode(userCode1);
								piece.setUserName(userName1);
							}
							produceCodeIsValid = true;
							// 产品信息
							out_goodsID = out_goodsInfo.getString("out_goodsID");
							piece.setGoodsId(out_goodsID);
							out_goodsCode = out_goodsInfo
									.getString("out_goodsCode");
							piece.setGoodsCode(out_goodsCode);
							out_goodsName = out_goodsInfo
									.getString("out_goodsName");
							piece.setGoodsName(out_goodsName);
							piece.setBarCode(barcode);
							String trademarkName = out_goodsInfo
									.getString("out_logoName");
							piece.setTrademarkName(trademarkName);
							String groutingNum = out_goodsInfo
									.optString("out_groutingNum");
							String mouldCode = out_goodsInfo
									.optString("out_mouldCode");
							String groutingDate = out_goodsInfo
									.optString("out_groutingdate");
							String groutingcode = out_goodsInfo
									.optString("out_groutingUserCode");
							String publicBodyFlag = out_goodsInfo
									.optString("out_ispublicbody");
							piece.setGroutingUserCode(groutingcode);
							piece.setMouldNo(mouldCode);
							// optInt gives 0 when out_groutingNum is missing or not a number.
							piece.setGroutingNum(out_goodsInfo.optInt("out_groutingNum"));
							// Dates with "/" go through dateStringConverter and dates with "-"
							// through commonDateConverter; any other text is stored unchanged, and
							// an empty date is stored as "".
							if (!TextUtils.isEmpty(groutingDate)) {
								if (groutingDate.contains("/")) {
									groutingDate = CommonUtil
											.dateStringConverter(groutingDate);
								} else if (groutingDate.contains("-")) {
									groutingDate = CommonUtil
											.commonDateConverter(groutingDate);
								}
								piece.setGroutingDate(groutingDate);
							} else {
								piece.setGroutingDate("");
							}
							piece.setPublicBilletFlag(publicBodyFlag);
							// The insert is posted to the main thread, so piecelist and the
							// adapter change only there. The row goes in at index 0, so the newest
							// is shown first.
							final Piece added = piece;
							saveResultHandler.post(new Runnable() {
								@Override
								public void run() {
									piecelist.add(0, added);
									pieceAdapter.notifyDataSetChanged();
								}
							});
							// For type 1, message 4 is queued on the same looper after the insert
							// runnable, so case 4 runs after the row has been added.
							if (collectType == 1) {
								Message m = new Message();
								m.what = 4;
								Bundle b = new Bundle();
								b.putSerializable("pieceList",
										(Serializable) piecelist);
								m.setData(b);
								saveResultHandler.sendMessage(m);
							} else if (collectType == 2) {
								// Type 2 uploads the single validated row right away to
								// ADD_WORK_PIECE. If userID1 is not numeric, Long.parseLong
								// throws, and the general catch below reports a network error.
								jsonObject = new JSONObject();
								jsonObject.put("accountCode", accountCode);
								jsonObject.put("userCode", piece_userCode);
								jsonObject.put("userPassword", userPassword);
								jsonObject.put("sessionKey", sessionKey);
								jsonObject.put("procedureID", proId);
								JSONArray productionDataEntitys = new JSONArray();
								JSONObject obj = new JSONObject();
								obj.put("UserID", Long.parseLong(userID1));
								obj.put("UserCode", userCode1);
								obj.put("UserName", userName1);
								obj.put("Barcode", barcode);
								productionDataEntitys.put(obj);
								jsonObject.put("productionDataEntitys",
										productionDataEntitys);
								client = null;
								client = new WebClient();
								// 上传明细
								String addResult = client.doPost(
										"http://"
												+ ServerAddress_ip
												+ ":"
												+ ServerAddress_duankou
												+ Constants.ADD_WORK_PIECE, jsonObject.toString(),
												"application/json");
								Message m = new Message();
								m.what = 3;
								Bundle b2 = new Bundle();
								b2.putString("result", addResult);
								b2.putSerializable("pieceList", (Serializable) piecelist);
								m.setData(b2);
								saveResultHandler.sendMessage(m);
							}
						}
					} else {
						Message m = new Message();
						m.what = 2;
						Bundle b = new Bundle();
						b.putInt("Status", status);
						b.putString("Message", message);
						m.setData(b);
						exceptionHandler.sendMessage(m);
					}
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
					Bundle b = new Bundle();
					b.putString("message", "网络连接异常");
					m.setData(b);
					m.what = 0;
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}
	// 保存采集明细
	private class SavePieceRunnable implements Runnable {
		Object obj;
		public SavePieceRunnable(Object obj) {
			this.obj = obj;
		}
		@Override
		public void run() {
			synchronized (this.obj) {
				try {
					jsonObject = new JSONObject();
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", piece_userCode);
					jsonObject.put("userPassword", userPassword);
					jsonObject.put("sessionKey", sessionKey);
					jsonObject.put("procedureID", proId);
					JSONArray productionDataEntitys = new JSONArray();
					for (Piece p : piecelist) {
						JSONObject pieceJson = new JSONObject();
						// UserID is sent as a number; a non-numeric id throws
						// NumberFormatException, which reaches the general catch below.
						pieceJson.put("UserID", Long.parseLong(p.getUserId()));
						String userCode = p.getUserCode();
						pieceJson.put("UserCode", userCode);
						String userName = p.getUserName();
						pieceJson.put("UserName", userName);
						String pieceBarcode = p.getBarCode();
						pieceJson.put("Barcode", pieceBarcode);
						productionDataEntitys.put(pieceJson);
					}
					jsonObject.put("productionDataEntitys",
							productionDataEntitys);
					client = null;
					client = new WebClient();
					String result = client.doPost("http://"
							+ ServerAddress_ip
							+ ":"
							+ ServerAddress_duankou
							+ Constants.ADD_WORK_PIECE,
							jsonObject.toString(), "application/json");
					Message m = new Message();
					m.what = 2;
					Bundle b = new Bundle();
					b.putString("saveResult", result);
					m.setData(b);
					saveResultHandler.sendMessage(m);
				} catch (JSONException e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m.setData(b);
					saveValidHandler.sendMessage(m);
					ProcessDialogUtils.closeProgressDilog();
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
	 * Case 2 handles the batch save reply, case 3 the type-2 single upload reply, and case 4 the
	 * list refresh after a type-1 barcode is accepted.
	 */
	private Handler saveResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				String json = msg.getData().getString("saveResult");
				bt2.setEnabled(true);
				ProcessDialogUtils.closeProgressDilog();
				JSONObject o1;
				try {
					o1 = new JSONObject(json);
					JSONObject jsonResult = (JSONObject) o1.opt("d");
					int status = jsonResult.optInt("Status");
					String message = jsonResult.optString("Message");
					if (status == 0) {
						String result2 = jsonResult.optString("Result");
						if (collectType == 1) {
							// After a reply with status 0, type 1 needs the worker number checked
							// again before the next batch.
							userCodeIsValid = false;
						}
						produceCodeIsValid = false;
						JSONArray o2 = new JSONArray(result2);
						JSONObject json2 = (JSONObject) o2.get(0);
						String outErrMsg1 = json2.getString("out_errMsg");
						// An empty out_errMsg means the batch was stored. The list is emptied, the
						// label becomes "保存(0)", and focus goes to the worker field (type 1) or
						// the barcode field.
						if (TextUtils.isEmpty(outErrMsg1)) {
							// 保存成功
							piecelist.removeAll(piecelist);
							pieceAdapter.notifyDataSetChanged();
							bt2.setText("保存(" + piecelist.size() + ")");
							if (collectType == 1) {
								met.setEnabled(true);
								met.setText("");
								met.setFocusable(true);
								met.setFocusableInTouchMode(true);
								met.requestFocus();
								met.findFocus();
								met.setFilters(new InputFilter[] { new InputFilter() {
									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return null;
									}
								} });
							} else {
								barcode.setEnabled(true);
								barcode.setText("");
								barcode.setFocusable(true);
								barcode.setFocusableInTouchMode(true);
								barcode.requestFocus();
								barcode.findFocus();
								barcode.setFilters(new InputFilter[] { new InputFilter() {
									@Override
									public CharSequence filter(
											CharSequence source, int start,
											int end, Spanned dest, int dstart,
											int dend) {
										return null;
									}
								} });
								CommonUtil.BarcodeMaxLength(barcode, 50);
							}
							CustomToast.showToast(getApplicationContext(),
									"上传成功", 2000);
							CommonUtil.playSound(getApplicationContext());
						} else {
							// On a reported error the collected rows are kept, so the same batch
							// can be sent again.
							CommonUtil.showSaveAlertDialog(status, outErrMsg1,
									DryRepairActivity.this, met, barcode,
									collectType);
						}
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
					} else {
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showSaveAlertDialog(status, message,
								DryRepairActivity.this, met, barcode,
								collectType);
						System.gc();
					}
				} catch (Exception e1) {
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e1.printStackTrace();
				}
				break;
			// On status 0, the list from the message replaces piecelist and gets a new adapter,
			// and the barcode field is reopened for the next scan. A parse failure goes to
			// exceptionHandler case 0.
			case 3:
				ProcessDialogUtils.closeProgressDilog();
				Bundle mdata2 = msg.getData();
				String result2 = mdata2.getString("result");
				JSONObject o2 = null;
				try {
					o2 = new JSONObject(result2);
					JSONObject o4 = o2.getJSONObject("d");
					int status = o4.optInt("Status");
					String message = o4.optString("Message");
					if (status == 0) {
						CustomToast.showToast(getApplicationContext(), "上传成功",
								2000);
						piecelist = (List<Piece>) mdata2
								.getSerializable("pieceList");
						pieceAdapter = null;
						pieceAdapter = new PieceListMessageAdapter(
								DryRepairActivity.this);
						pieceAdapter.setData(piecelist);
						list1.setAdapter(pieceAdapter);
						barcode.setEnabled(true);
						barcode.setText("");
						barcode.setFocusable(true);
						barcode.setFocusableInTouchMode(true);
						barcode.requestFocus();
						barcode.findFocus();
						barcode.setFilters(new InputFilter[] { new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						} });
						CommonUtil.BarcodeMaxLength(barcode, 50);
						CommonUtil.playSound(getApplicationContext());
					} else {
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message,
								DryRepairActivity.this, barcode, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message m = new Message();
					m.what = 0;
					Bundle b = new Bundle();
					b.putString("message", "json数据异常");
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			// Takes the list from the message, quits the worker looper, refreshes the adapter and
			// shows the row count on the save button; with three rows the label reads "保存(3)". The
			// barcode field is then reopened and the soft keyboard hidden.
			case 4:
				// 条码校验成功后刷新列表
				ProcessDialogUtils.closeProgressDilog();
				Bundle mdata = msg.getData();
				piecelist = (List<Piece>) mdata.getSerializable("pieceList");
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				if (pieceAdapter == null) {
					pieceAdapter = new PieceListMessageAdapter(
							DryRepairActivity.this);
					pieceAdapter.setData(piecelist);
					pieceAdapter.notifyDataSetChanged();
					list1.setAdapter(pieceAdapter);
				} else {
					pieceAdapter.notifyDataSetChanged();
				}
				bt2.setText("保存(" + piecelist.size() + ")");
				barcode.setEnabled(true);
				barcode.setText("");
				barcode.setFocusable(true);
				barcode.setFocusableInTouchMode(true);
				barcode.requestFocus();
				barcode.findFocus();
				barcode.setFilters(new InputFilter[] { new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				CommonUtil.BarcodeMaxLength(barcode, 50);
				InputMethodManager im = (InputMethodManager) barcode
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				ProcessDialogUtils.closeProgressDilog();
				break;
			default:
				break;
			}
		}
	};
}
