/*
 * Records inspection results for one procedure. The user checks a production worker number, then a
 * product barcode, then collects defects in a child screen, and the result is uploaded. Each
 * server call runs on a new HandlerThread whose Handler is held in mHandler. The worker sends its
 * reply as a Message to a main-thread handler (handler, exceptionHandler or saveValidHandler),
 * which updates the views and quits that worker's looper. Order matters: worknovaild must be set
 * before defects can be recorded or saved, and produceCodeIsValid must be set before defects can
 * be recorded. productBugList drives the list rows, the count on the save button and the
 * defectflag and goodsLevelTypeId values sent with a save.
 */
package com.braritra.activity;

import android.app.Activity;
import android.app.NotificationManager;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.adapter.ReworkProcedureSpinnerAdapter;
import com.braritra.adapter.SwipeAdapter;
import com.braritra.model.DefectFines;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.ImagePath;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ResponsibilityProcedure;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.model.WorkNo;
import com.braritra.model.WorkType;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ExitAppDialog;
import com.braritra.utils.Md5Utils;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.SwipeListView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验货采集工序界面
 */
public class CheckCollectPartialActivity extends Activity {
	/**IP地址和端口号*/
	private String ServerAddress_ip, ServerAddress_duankou;
	
	/**工序名称*/
	private TextView title;
	
	private RelativeLayout parent;
	
	/**采集不良按钮和Save按钮*/
	private Button recordBug;
	/**
	 * Turned off while a save is in flight and turned back on by the result handlers. Its label
	 * also carries the current defect count, for example 保存(3) for three defects.
	 */
	public Button save;// CheckCollectAdapter updates its count
	
	/**工号控件*/
	private EditText tvUserCode;
	
	/**条码信息,产品编号,商标名称*/
	public TextView productNumber = null;
	/**
	 * Shows the goods code from a barcode lookup. The save button and both volume keys refuse to
	 * upload while it is empty.
	 */
	public TextView productCode;
	private TextView trademarkNameTxt;
	
	/**验证生产工号和产品条码时候使用*/
	private ProductionInfo productionInfo;
	
	/**向服务端发送json请求头*/
	private JSONObject sendJsonHead;
	
	/**listview控件*/
	private SwipeListView mListView;
	
	/**listview数据源*/
	public SwipeAdapter adapter = null;
	
	/**产品不良列表*/
	public List<ProductDefectInfo> listProductBug = null;
	
	/**工序列表*/
	private List<ReworkProcedureInfo> listBack = null;
	
	/**左上角退回图片*/
	private ImageView lv_left;
	
	/**条码控件*/
	public EditText etBarCode;
	
	/**activity所需参数*/
	private int proId, nodeType, collectType, permitEdit, modelType;
	
	/**
	 * BarcodeRunnable sets this to "modify" when the barcode already has production data and to
	 * "add" otherwise. SaveRunnable sends ProductionDataID only in "modify". In "add" the save
	 * paths clear every defect's create time first.
	 */
	private String operationFlag;
	
	/**返修标志位*/
	private String repairFlag;
	
	/**
	 * Case 2 shows 是 for re-fire "6" and 否 for "0". Case 4 shows 是 only when refire is 6 and 否 for
	 * any other value.
	 */
	private TextView refineTxtView;
	
	private String refineFlag;
	
	/**
	 * Shows 是 for repair flag "1" and 否 for "0". Any other value leaves the text it had before.
	 */
	private TextView repairTxtView;
	
	/**
	 * Filled from SpecialRepairflag on the modify path of BarcodeRunnable. Handler case 4 reads it
	 * on the main thread.
	 */
	private String specialRepairFlag;
	
	/**
	 * IsReFire from the modify path. Handler case 4 compares it with 6.
	 */
	private int refire;
	
	/**线程中使用*/
	public Handler mHandler;
	
	private Boolean flag = false;
	
	/**工序下拉列表适配器*/
	private ReworkProcedureSpinnerAdapter procedureadapter;
	
	/**自定义对话框*/
	private ExitAppDialog dialog;
	
	/**
	 * Name of the SharedPreferences file that onCreate reads for the server address and the login
	 * values.
	 */
	private String FILE = "user";
	
	/**产品条码是否验证通过*/
	private Boolean produceCodeIsValid = false;
	
	/**
	 * Set to true only by handler case 0 after a valid reply. When collectType is 1, handler case
	 * 3 resets it after every save, so a worker number must be checked again for each product.
	 */
	private boolean worknovaild = false;
	
	/**
	 * Request body shared by BarcodeRunnable's calls. Handler case 3 reassigns it to the parsed
	 * save reply.
	 */
	private JSONObject jsonObject;
	
	private JSONArray checkData;
	
	/**
	 * Replaced before each request by the worker runnables. The image uploads in SaveRunnable use
	 * their own local WebClient instead.
	 */
	private WebClient client;
	
	/**返回按钮*/
	private TextView backtext;
	
	/**SharePreferences*/
	private SharedPreferences sp;
	
	/**accountCode,userCode,userPassword,sessionKey*/
	private String accountCode = "", userPassword = "", sessionKey = "", 
			userID = "", checkCollectPartial_userCode = "", userName = "";
	
	/**
	 * User code returned by the worker-number check. SaveRunnable sends it as UserCode, together
	 * with userID and userName.
	 */
	private String worknoUserCode;
	
	/**产品ID,产品编码,产品名称以及注浆工号*/
	private String out_goodsID = "", out_goodsCode = "", out_goodsName = "",
			out_groutingUserCode = "";
	
	private String code;
	
	private String goodsGrade;
	
	private String model;
	
	private Message message;
	
	HashMap<String, Object> params;
	
	/**不良标志位，有不良记录时为2，否则为1*/
	public int defectflag = 1;
	
	/**产品等级1表示一等品2表示二等品3表示三等品*/
	public int goodsLevelTypeId = 1;
	
	/**通知栏*/
	private NotificationManager mNotificationManager;
	
	/**
	 * Lock shared by BarcodeRunnable and SaveRunnable. Each runs on its own HandlerThread, yet
	 * their bodies never run at the same time.
	 */
	private Object obj = new Object();
	
	/**
	 * Main-thread handler that runs UpperCase 300 ms after a lowercase letter is typed.
	 */
	private Handler h = new Handler();
	
	/**
	 * The newest worker thread. It is replaced for every request and ends when a result handler
	 * quits mHandler's looper.
	 */
	private HandlerThread thread;
	
	/**
	 * Main-thread handler that runs BarcodeUpperCase after the same 300 ms delay.
	 */
	private Handler barcodeUpperH = new Handler();
	
	/**
	 * Copy of the barcode text taken in onTextChanged, which BarcodeUpperCase later rewrites in
	 * upper case.
	 */
	private String barcodeUpper;
	
	/**
	 * Defects for the current product. It is filled from ProductBugActivity's result or from
	 * server data in handler case 4. It is emptied after a save and when the user presses back.
	 * Its size and flags set defectflag and goodsLevelTypeId.
	 */
	private List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();

	/**
	 * Reads the server address and login values from preferences and binds the views. It then
	 * reads the procedure parameters from the intent extras. allListener runs last because it
	 * branches on collectType.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partial_check);
		sp = getSharedPreferences(FILE, MODE_PRIVATE);
		ServerAddress_ip = sp.getString("ServerAddress_ip", "");
		ServerAddress_duankou = sp.getString("ServerAddress_duankou", "");
		accountCode = sp.getString("AccountCode", "");
		checkCollectPartial_userCode = sp.getString("UserCode", "");
		userPassword = sp.getString("UserPassword", "");
		sessionKey = sp.getString("SessionKey", "");
		//接收值
		initView();
		// getInt returns 0 for a missing key. A missing collectType therefore matches neither case
		// in allListener, and a missing permitEditFlag sends every barcode down the add path.
		Bundle b = getIntent().getExtras();
		proId = b.getInt("procedureId");		
		nodeType = b.getInt("nodeType");
		collectType = b.getInt("collectType");
		permitEdit = b.getInt("permitEditFlag");
		//模块类型
		modelType = b.getInt("modelType");

		title.setText(b.getString("procedureName"));
		// In typed mode, focusing the worker-number field selects all of its text, so a new scan
		// replaces the old number.
		if (collectType == 1) {
			tvUserCode.setSelectAllOnFocus(true);
		}
		allListener();
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		parent = (RelativeLayout) findViewById(R.id.wholelay);
		recordBug = (Button) findViewById(R.id.check_record_bug);
		save = (Button) findViewById(R.id.check_save);
		tvUserCode = (EditText) findViewById(R.id.user_code);
		productNumber = (TextView) findViewById(R.id.check_product_number);
		productCode = (TextView) findViewById(R.id.check_product_code);
		trademarkNameTxt = (TextView) findViewById(R.id.trademarkNameTxt);
		mListView = (SwipeListView) findViewById(R.id.message_listview);
		lv_left = (ImageView) findViewById(R.id.left_img);
		etBarCode = (EditText) findViewById(R.id.bar_code);
		// setRawInputType only chooses the keyboard shown. It installs no digit-only key listener,
		// so letters from a scanner still get through.
		etBarCode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		// Called here with 50 and again after every setFilters on this field, because setFilters
		// replaces the whole filter array.
		CommonUtil.BarcodeMaxLength(etBarCode, 50);
		backtext = (TextView) findViewById(R.id.back);
		refineTxtView = (TextView) findViewById(R.id.refinetxt);
		repairTxtView = (TextView) findViewById(R.id.repairtxt);
	}
	
	/**
	 * Worker-number text captured by the text watcher for UpperCase to rewrite.
	 */
	private String user;
	
	/**
	 * Replaces the worker number with its upper-case form and moves the cursor to the end. The new
	 * text has no letters a to z, so the watcher posts nothing further for it.
	 */
	Runnable UpperCase = new Runnable() {
		
		@Override
		public void run() {
			tvUserCode.setText(user.toUpperCase());
			tvUserCode.setSelection(user.length());
		}
	};
	
	/**
	 * Same rewrite for the barcode field, using the copy held in barcodeUpper.
	 */
	Runnable BarcodeUpperCase = new Runnable() {
		
		@Override
		public void run() {
			etBarCode.setText(barcodeUpper.toUpperCase());
			etBarCode.setSelection(barcodeUpper.length());
		}
	};
	
	/**
	 * 所有事件监听
	 */
	private void allListener() {
		// With collectType 1 the user types or scans a worker number, which is checked when focus
		// leaves or when a newline arrives. With collectType 2 the logged-in user code is filled
		// in, locked and checked at once.
		switch (collectType){
		case 1:
			tvUserCode.setEnabled(true);
			tvUserCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
					EditText e = (EditText) v;
					String workno = e.getText().toString();
					// Text that holds a newline is handled by the text watcher below, so this path
					// only checks plain text when focus leaves the field.
					if (!workno.contains("\n")) {
						workno = workno.trim();
						if (!hasFocus) {							
							if (TextUtils.isEmpty(workno)) {
								CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
							} else {
								// Both fields stay locked while the check runs. The result
								// handlers unlock them.
								tvUserCode.setEnabled(false);
								tvUserCode.setFocusable(false);
								tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
									
									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
											int dstart, int dend) {
										// Lock filter: an insert (non-empty source) is replaced by
										// "", and a deletion (empty source) gets back the removed
										// slice of dest. Every edit is therefore undone.
										return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
									}
								}});
								etBarCode.setEnabled(false);
								etBarCode.setFocusable(false);
								etBarCode.setFilters(new InputFilter[]{new InputFilter() {
									
									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
											int dstart, int dend) {
										return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
									}
								}});
								ProcessDialogUtils.showProcessDialog(CheckCollectPartialActivity.this);
								thread = null;
								// The Handler is bound to the new thread's looper, so UserRunnable
								// runs off the main thread. The handler that receives the reply
								// quits this looper.
								thread = new HandlerThread("userHandlerThread", 5);
								thread.start();
								mHandler = null;
								mHandler = new Handler(thread.getLooper());
								UserRunnable userRunnable = new UserRunnable(workno);
								mHandler.post(userRunnable);
							}
						}
					}
				}
			});
			tvUserCode.addTextChangedListener(new TextWatcher() {
				
				public void afterTextChanged(Editable arg0) {
					// A scanner ends its input with a newline, and that newline starts the check.
					// The text is trimmed and stripped of newlines, so A12 followed by a newline
					// is sent as A12.
					if (tvUserCode.getText().toString().contains("\n")) {
						String workno = tvUserCode.getText().toString().trim().replaceAll("\\n", "");
						ProcessDialogUtils.showProcessDialog(CheckCollectPartialActivity.this);
						tvUserCode.setEnabled(false);
						tvUserCode.setFocusable(false);
						tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									int dstart, int dend) {
								return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
							}
						}});
						etBarCode.setEnabled(false);
						etBarCode.setFocusable(false);
						etBarCode.setFilters(new InputFilter[]{new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									int dstart, int dend) {
								return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
							}
						}});
						thread = null;
						thread = new HandlerThread("userHandlerThread", 5);
						thread.start();
						mHandler = null;
						mHandler = new Handler(thread.getLooper());
						UserRunnable userRunnable = new UserRunnable(workno);
						mHandler.post(userRunnable);
					}
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					user = tvUserCode.getText().toString();
					for (int i = 0; i < user.length(); i++) {
						// Adding 00 (an int zero) turns the char into its code, and 97 to 122 are
						// a to z. One UpperCase is posted for each lowercase letter, each after
						// 300 ms.
						if ((user.charAt(i) + 00 >= 97 && user.charAt(i) + 00 <= 122)) {
							h.postDelayed(UpperCase, 300);
						}
					}
				}
			});
			break;
		case 2:
			etBarCode.setFocusable(true);
			etBarCode.requestFocus();
			// The worker number is the UserCode stored in preferences at login.
			tvUserCode.setText(checkCollectPartial_userCode);
			tvUserCode.setEnabled(false);
			tvUserCode.setFocusable(false);
			tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
				
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
						int dend) {
					return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
				}
			}});
			// Read back after setText, so the value checked is the stored code with spaces
			// trimmed.
			String workno = tvUserCode.getText().toString().trim();
			ProcessDialogUtils.showProcessDialog(CheckCollectPartialActivity.this);
			thread = null;
			thread = new HandlerThread("userHandlerThread", 5);
			thread.start();
			mHandler = null;
			mHandler = new Handler(thread.getLooper());
			UserRunnable userRunnable = new UserRunnable(workno);
			mHandler.post(userRunnable);
			break;
		default:
			break;		
		}	
		backtext.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		//记录不良按钮
		recordBug.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Defects can only be recorded once both checks have passed. The first unmet
					// check gets its field unlocked and focused.
					if (!worknovaild) {
						CustomToast.showToast(getApplicationContext(), "请在生产工号输入框内按回车键验证生产工号", 2000);
						tvUserCode.setEnabled(true);
						tvUserCode.setFocusable(true);
						tvUserCode.setFocusableInTouchMode(true);
						tvUserCode.requestFocus();
						tvUserCode.findFocus();
						// A filter that returns null accepts every edit, which lifts the lock
						// filter.
						tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						}});
					} else if (!produceCodeIsValid) {
						CustomToast.showToast(getApplicationContext(), "请在产品条码输入框内按回车键验证产品条码", 2000);
						etBarCode.setEnabled(true);
						etBarCode.setText("");
						etBarCode.setFocusable(true);
						etBarCode.setFocusableInTouchMode(true);
						etBarCode.requestFocus();
						etBarCode.findFocus();
						etBarCode.setFilters(new InputFilter[]{new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						}});
						CommonUtil.BarcodeMaxLength(etBarCode, 50);
					} else {
						Bundle bundle = new Bundle();
						// The barcode comes from the label filled by a successful lookup, not from
						// the input field, which is cleared after each lookup.
						String barcode = productNumber.getText().toString();
						bundle.putString("out_goodsID", String.valueOf(productionInfo.getGoodsId()));
						bundle.putString("out_goodsCode", productionInfo.getGoodsCode());
						bundle.putInt("proId", proId);
						bundle.putString("barCode", barcode);
						bundle.putString("repairFlag", repairFlag);
						bundle.putInt("nodeType", nodeType);
						bundle.putInt("modeltype", modelType);
						// The defect screen always opens in "add" mode with the current list.
						// ProductBugActivity answers request 100 with result 101, which
						// onActivityResult handles.
						bundle.putString("operationFlag", "add");
						bundle.putSerializable("productBugList", (Serializable) productBugList);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(CheckCollectPartialActivity.this, ProductBugActivity.class);
						startActivityForResult(intent, 100);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//保存按钮添加监听器
		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//生产工号
				String userCode = tvUserCode.getText().toString();
				// Checks run in this order: worker number typed, worker number checked, barcode
				// label filled, goods code filled. Only when all pass does an upload start.
				if (TextUtils.isEmpty(userCode)) {
					tvUserCode.setEnabled(true);
					tvUserCode.setFocusable(true);
					tvUserCode.setFocusableInTouchMode(true);
					tvUserCode.requestFocus();
					tvUserCode.findFocus();
					tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
								int dstart, int dend) {
							return null;
						}
					}});
					CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
				} else if (!worknovaild) {
					CustomToast.showToast(getApplicationContext(),
							"请在生产工号输入框内按回车键验证生产工号", 2000);
					tvUserCode.setEnabled(true);
					tvUserCode.setFocusable(true);
					tvUserCode.setFocusableInTouchMode(true);
					tvUserCode.requestFocus();
					tvUserCode.findFocus();
					tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
								int dstart, int dend) {
							return null;
						}
					}});
				} else {
					// The progress dialog opens before the barcode checks, and every early exit
					// below closes it again.
					ProcessDialogUtils.showProcessDialog(CheckCollectPartialActivity.this);
					//验证产品条码,获取条码
					String barcode = productNumber.getText().toString();
					if (TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.closeProgressDilog();
						CustomToast.showToast(getApplicationContext(), "条码信息不能为空", 2000);
					} else {
						String code = productCode.getText().toString();
						if (TextUtils.isEmpty(code)) {
							ProcessDialogUtils.closeProgressDilog();
							CustomToast.showToast(getApplicationContext(), "产品编码不能为空", 2000);
						} else {
							// operationFlag is already set at this point. productNumber only gets
							// text in handler cases 2 and 4, and both come after BarcodeRunnable
							// has set the flag. Clearing the create time matters because
							// JSONObject.put with a null value removes the key, so PDACheckTime is
							// left out of the request.
							if (productBugList != null && productBugList.size() > 0 && operationFlag.equals("add")) {
								for (int i = 0; i< productBugList.size(); i++) {
									ProductDefectInfo pdf = productBugList.get(i);
									pdf.setCreateTime(null);
								}
							}
							//保存数据上传服务端
							if (save.isEnabled()) {
								// The disabled button blocks a second save. It is turned back on
								// by handler case 3, by saveValidHandler, or by the next
								// successful barcode lookup.
								save.setEnabled(false);
								thread = null;
								thread = new HandlerThread("SaveThread", 5);
								thread.start();
								mHandler = null;
								mHandler = new Handler(thread.getLooper());
								SaveRunnable saveRunnable = new SaveRunnable(barcode, obj);
								mHandler.post(saveRunnable);
								
							}
						}
					}
				}
			}
		});
		//退回按钮添加监听器
		lv_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		//条码监听
		etBarCode.addTextChangedListener(new TextWatcher() {
			
			public void afterTextChanged(Editable arg0) {
				String barcode = etBarCode.getText().toString();
				// A newline from a scanner starts the lookup; for example, 123 followed by a
				// newline is looked up as 123. The field stays locked until a result handler
				// reopens it.
				if (barcode.contains("\n")) {
					barcode = barcode.replaceAll("\\n", "").trim();
					ProcessDialogUtils.showProcessDialog(CheckCollectPartialActivity.this);
					etBarCode.setEnabled(false);
					etBarCode.setFocusable(false);
					etBarCode.setFilters(new InputFilter[]{new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
								int dstart, int dend) {
							return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
						}
					}});
					thread = null;
					thread = new HandlerThread("barcodeThread", 5);
					thread.start();
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, obj);
					mHandler.post(barcodeRunnable);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				barcodeUpper = etBarCode.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					// Same upper-casing as for the worker number, posted on barcodeUpperH.
					if ((barcodeUpper.charAt(i) + 00 >= 97 && barcodeUpper.charAt(i) + 00 <= 122)) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}
		});
		etBarCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME Done, Next and Go actions also start a lookup. An empty barcode reopens
				// the field and returns false. Every other case returns true, including other
				// action ids.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
					String barcode = etBarCode.getText().toString().trim();
					ProcessDialogUtils.showProcessDialog(CheckCollectPartialActivity.this);
					if (TextUtils.isEmpty(barcode)) {
						ProcessDialogUtils.closeProgressDilog();
						etBarCode.setEnabled(true);
						etBarCode.setText("");
						etBarCode.setFocusable(true);
						etBarCode.setFocusableInTouchMode(true);
						etBarCode.requestFocus();
						etBarCode.findFocus();
						etBarCode.setFilters(new InputFilter[]{new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									int dstart, int dend) {
								return null;
							}
						}});
						CommonUtil.BarcodeMaxLength(etBarCode, 50);
						CustomToast.showToast(getApplicationContext(), "条码不能为空", 2000);
						return false;
					}
					etBarCode.setEnabled(false);
					etBarCode.setFocusable(false);
					etBarCode.setFilters(new InputFilter[]{new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
								int dstart, int dend) {
							return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
						}
					}});
					thread = null;
					thread = new HandlerThread("BarcodeThread", 5);
					thread.start();
					mHandler = null;
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, obj);
					mHandler.post(barcodeRunnable);
				}
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request 101 with result 103 comes back from MissingScanActivity and reopens the barcode
		// field.
		if (requestCode == 101 && resultCode == 103) {
			etBarCode.setEnabled(true);
			etBarCode.setText("");
			etBarCode.setFocusable(true);
			etBarCode.setFocusableInTouchMode(true);
			etBarCode.requestFocus();
			etBarCode.findFocus();
			etBarCode.setFilters(new InputFilter[]{new InputFilter() {
				
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			}});
			CommonUtil.BarcodeMaxLength(etBarCode, 50);
		}
		
		try {
			if (requestCode == 100 && resultCode == 101) {
				// The list returned by ProductBugActivity replaces the current one.
				productBugList = (List<ProductDefectInfo>) data.getExtras().getSerializable("productBugList");
				
				if (productBugList != null && productBugList.size() > 0) {
					save.setText("保存(" + productBugList.size() + ")");
					defectflag = 2;
					// flag counts the defects whose isDefectflag is false. Any defect with the
					// flag set raises the grade to 3, and grade 2 is used when none is set.
					// Example: three defects, one flagged, gives flag 2, which is not 3, so the
					// grade stays 3.
					int flag = 0;
					for (int i = 0; i < productBugList.size(); i++) {
						if (productBugList.get(i).isDefectflag() == false) {
							flag++;
						} else {
							goodsLevelTypeId = 3;
						}
					}
					if (flag == productBugList.size()) {
						goodsLevelTypeId = 2;
					}
				}				
				// A new adapter is built on the returned list, so swiping a row away edits
				// productBugList directly.
				adapter = new SwipeAdapter(CheckCollectPartialActivity.this,
						mListView.getRightViewWidth(), ServerAddress_ip, ServerAddress_duankou, accountCode, 
						checkCollectPartial_userCode, userPassword, sessionKey, productBugList);
				mListView.setAdapter(adapter);
				adapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
					public void onRightItemClick(View v, int position) {
						// getChildAt takes an index among the visible rows, so the adapter
						// position is shifted by the first visible row. Position 7 with row 5
						// first visible gives child 2. The flags are then recomputed from what is
						// left.
						mListView.deleteItem(mListView.getChildAt(position - mListView.getFirstVisiblePosition()));
						productBugList.remove(position);
						//设置保存按钮动态的加载数量
						save.setText("保存(" + productBugList.size() + ")");
						adapter.notifyDataSetChanged();
						updateDefectFlags();
					}
				});
			}
		} catch (Exception e) {}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		if (productBugList != null && productBugList.size() > 0) {
			// The list is cleared in place, so any adapter still holding it shows no rows.
			productBugList.clear();
		}
		super.onBackPressed();
	}
	
	/**
	 * 拦截android设备上物理音量键点击事件，使其发挥快捷模块信息保存功能
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both volume keys run the save button's barcode and goods-code checks and then start
		// SaveRunnable. Returning true consumes the key, so the volume does not change.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Only the first event of a press has repeat count 0, so holding a key down starts a
			// single save.
			if (event.getRepeatCount() == 0) {
				//验证产品条码,获取条码
				String barcode = productNumber.getText().toString();
				if (TextUtils.isEmpty(barcode)) {
					CustomToast.showToast(getApplicationContext(), "条码不能为空", 2000);
				} else {
					String code = productCode.getText().toString();
					if (TextUtils.isEmpty(code)) {
						CustomToast.showToast(getApplicationContext(), "产品编码不能为空", 2000);
					} else {
						ProcessDialogUtils.showProcessDialog(CheckCollectPartialActivity.this);
						if (productBugList != null && productBugList.size() > 0 && operationFlag.equals("add")) {
							for (int i = 0; i< productBugList.size(); i++) {
								ProductDefectInfo pdf = productBugList.get(i);
								pdf.setCreateTime(null);
							}
						}
						if (save.isEnabled()) {
							save.setEnabled(false);
							thread = null;
							thread = new HandlerThread("SaveThread", 5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							SaveRunnable saveRunnable = new SaveRunnable(barcode, obj);
							mHandler.post(saveRunnable);
							
						}
					}
				}
			}			
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.getRepeatCount() == 0) {
				//验证产品条码,获取条码
				String barcode = productNumber.getText().toString();
				if (TextUtils.isEmpty(barcode)) {
					CustomToast.showToast(getApplicationContext(), "条码不能为空", 2000);
				} else {
					String code = productCode.getText().toString();
					if (TextUtils.isEmpty(code)) {
						CustomToast.showToast(getApplicationContext(), "产品编码不能为空", 2000);
					} else {
						ProcessDialogUtils.showProcessDialog(CheckCollectPartialActivity.this);
						if (productBugList != null && productBugList.size() > 0 && operationFlag.equals("add")) {
							for (int i = 0; i< productBugList.size(); i++) {
								ProductDefectInfo pdf = productBugList.get(i);
								pdf.setCreateTime(null);
							}
						}
						if (save.isEnabled()) {
							save.setEnabled(false);
							thread = null;
							thread = new HandlerThread("SaveThread", 5);
							thread.start();
							mHandler = null;
							mHandler = new Handler(thread.getLooper());
							SaveRunnable saveRunnable = new SaveRunnable(barcode, obj);
							mHandler.post(saveRunnable);
							
						}
						
					}
				}
			}
			break;
		default:
			// Other keys keep their normal handling.
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * 根据当前不良列表计算不良标志位和产品等级
	 */
	private void updateDefectFlags() {
		// Recomputes from scratch. A null or empty list gives 1 and 1. Any defects give defectflag
		// 2 and grade 2, and the grade rises to 3 if a defect has isDefectflag true. Two defects,
		// both false, give 2 and 2.
		defectflag = 1;
		goodsLevelTypeId = 1;
		if (productBugList != null && productBugList.size() > 0) {
			defectflag = 2;
			goodsLevelTypeId = 2;
			for (ProductDefectInfo pdf : productBugList) {
				if (pdf.isDefectflag()) {
					goodsLevelTypeId = 3;
				}
			}
		}
	}

	@Override
	public Resources getResources() {
		// Every call resets the configuration to its defaults, for example font scale 1, so this
		// screen ignores the system settings it would otherwise pick up.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration( config, res.getDisplayMetrics() );
		return res;
	}
	
	/**
	 * 生产工号验证线程
	 */
	private class UserRunnable implements Runnable {
		
		/**
		 * Worker number to check, already trimmed by the caller.
		 */
		String workno;
		
		public UserRunnable(String workno) {
			this.workno = workno;
		}
		
		public void run() {
			// Sends the login values, procedure id and worker number to PRODUCER_NO_VALID and
			// forwards the raw reply to handler case 0. A JSON error or any other failure goes to
			// exceptionHandler case 1, which resets the worker-number field in typed mode.
			sendJsonHead = null;
			sendJsonHead = new JSONObject();
			try {
				sendJsonHead.put("accountCode", accountCode);
				sendJsonHead.put("userCode", checkCollectPartial_userCode);
				sendJsonHead.put("userPassword", userPassword);
				sendJsonHead.put("sessionKey", sessionKey);
				sendJsonHead.put("procedureID", proId);
				sendJsonHead.put("procedureUserCode", workno);
				client = null;
				client = new WebClient();
				String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.PRODUCER_NO_VALID, 
						sendJsonHead.toString(), "application/json");
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("worknoResult", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = 1;
				Bundle b = new Bundle();
				b.putString("message", "json数据异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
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
		
	}
	
	/**
	 * 验证条码线程
	 */
	private class BarcodeRunnable implements Runnable {
		
		String barcode;
		
		Object obj;
		
		public BarcodeRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.obj = obj;
		}
		
		/**
		 * Runs under the shared lock. With permitEdit above 0 it first asks
		 * CheckWasteScrapProduct: Status 0 takes the modify path and any other Status takes the
		 * add path. With permitEdit of 0 or less it goes straight to the add path.
		 */
		public void run() {
			synchronized (obj) {
				try {
					if (permitEdit > 0) {
						client = new WebClient();
						jsonObject = new JSONObject();
						jsonObject.put("accountCode", accountCode);
						jsonObject.put("userCode", checkCollectPartial_userCode);
						jsonObject.put("userPassword", userPassword);
						jsonObject.put("sessionKey", sessionKey);
						jsonObject.put("barcode", barcode);
						String result1 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou 
								+ Constants.CheckWasteScrapProduct, jsonObject.toString(), "application/json");
						JSONObject jo = new JSONObject(result1);
						JSONObject j1 = jo.optJSONObject("d");
						// A reply without "d" leaves j1 null. The exception that follows is caught
						// at the end and reported as a network error.
						int status = j1.optInt("Status");
						String message = j1.optString("Message");
						if (status==0) {
							// The modify path makes two more calls. GetProductionData gives the
							// first row's PRODUCTIONDATAID. GetProductionDataByID then gives the
							// goods, flags and defects that fill productionInfo and serverBugList.
							operationFlag = "modify";
							List<ProductDefectInfo> serverBugList = null;
							client = null;
							client = new WebClient();
							JSONObject js1 = new JSONObject();
							js1.put("accountCode", accountCode);
							js1.put("userCode", checkCollectPartial_userCode);
							js1.put("userPassword", userPassword);
							js1.put("sessionKey", sessionKey);
							js1.put("BarCode", barcode);
							js1.put("ProcedureID", proId);
							String productionDataResult = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou 
									+ Constants.serverAction + "/GetProductionData", js1.toString(), "application/json");
							JSONObject json = new JSONObject(productionDataResult);
							JSONObject jb = (JSONObject) json.opt("d");
							int status1 = jb.optInt("Status");
							if (status1 == 0) {
								String result2 = jb.optString("Result");
								JSONArray ja = new JSONArray(result2);
								JSONObject jsonobj = (JSONObject) ja.get(0);
								// The id is read as a double and cast, so 1234.0 becomes 1234.
								int productionDataId = (int) jsonobj.optDouble("PRODUCTIONDATAID");
								client = new WebClient();
								JSONObject jsonhead = new JSONObject();
								jsonhead.put("accountCode", accountCode);
								jsonhead.put("userCode", checkCollectPartial_userCode);
								jsonhead.put("userPassword", userPassword);
								jsonhead.put("sessionKey", sessionKey);
								jsonhead.put("productionDataID", productionDataId);
								String Result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou 
										+ Constants.serverAction + "/GetProductionDataByID", jsonhead.toString(), "application/json");
								JSONObject jobj = new JSONObject(Result);
								JSONObject jso = (JSONObject) jobj.opt("d");
								int status2 = jso.optInt("Status");
								String Message = jso.optString("Message");
								if (status2 == 0) {
									serverBugList = new ArrayList<ProductDefectInfo>();
									String res = jso.optString("Result");
									JSONObject je = new JSONObject(res);
									JSONArray jarray = je.optJSONArray("PDAProductionData");
									JSONObject jo1 = (JSONObject) jarray.get(0);
									int goodsId = jo1.optInt("GoodsID");
									String goodsCode = jo1.optString("GoodsCode");
									String goodsName = jo1.optString("GoodsName");
									int defectFlagId = jo1.optInt("DefectFlagID");
									int reworkProcedureId = jo1.optInt("ReworkProcedureID");
									int userId = jo1.optInt("UserID");
									String userCode = jo1.optString("UserCode");
									String userName = jo1.optString("UserName");
									String trademarkName = jo1.optString("LogoName");	
									// Kept in activity fields that handler case 4 reads on the
									// main thread.
									specialRepairFlag = String.valueOf(jo1.optInt("SpecialRepairflag"));
									refire = jo1.optInt("IsReFire");
									// This local hides the goodsLevelTypeId field, so the grade
									// sent on save is not changed here.
									int goodsLevelTypeId = jo1.optInt("GoodsLevelTypeID");
									productionInfo = new ProductionInfo();
									productionInfo.setProductionDataId(productionDataId);
									productionInfo.setBarCode(barcode);
									productionInfo.setGoodsId(goodsId);
									productionInfo.setGoodsCode(goodsCode);
									productionInfo.setGoodsName(goodsName);
									productionInfo.setDefectFlagId(defectFlagId);
									productionInfo.setReworkProcedureId(reworkProcedureId);
									productionInfo.setUserId(userId);
									productionInfo.setUserCode(userCode);
									productionInfo.setUserName(userName);
									productionInfo.setGoodsLevelTypeId(goodsLevelTypeId);
									productionInfo.setTrademarkName(trademarkName);
									JSONArray defectArray = jo1.optJSONArray("PDADefects");
									if (defectArray != null && defectArray.length() > 0) {
										for (int i = 0; i < defectArray.length(); i++) {
											ProductDefectInfo pdf = new ProductDefectInfo();
											JSONObject job = (JSONObject) defectArray.get(i);
											String checkTime = job.optString("CheckTime");
											pdf.setCreateTime(checkTime);
											int defectId = job.optInt("DefectID");
											String defectCode = job.optString("DefectCode");
											String defectName = job.optString("DefectName");
											DefectNo dn = new DefectNo();
											dn.setDefectId(defectId);
											dn.setDefectCode(defectCode);
											dn.setDefectName(defectName);
											pdf.setDefectNo(dn);
											// Defects loaded from the server start with
											// isDefectflag false and deleteFlag "server", so they
											// count toward grade 2, not 3.
											pdf.setDefectflag(false);
											pdf.setDeleteFlag("server");
											int defectPositionId = job.optInt("DefectPositionID");
											String defectPositionCode = job.optString("DefectPositionCode");
											String defectPositionName = job.optString("DefectPositionName");
											DefectLocation dl = new DefectLocation();
											dl.setDefectPositionId(defectPositionId);
											dl.setDefectPositionCode(defectPositionCode);
											dl.setDefectPositionName(defectPositionName);
											pdf.setDefectLocation(dl);
											int defectProcedureId = job.optInt("DefectProcedureID");
											String defectProcedureCode = job.optString("DefectProcedureCode");
											String defectProcedureName = job.optString("DefectProcedureName");
											ResponsibilityProcedure rp = new ResponsibilityProcedure();
											rp.setDutyProcedureId(defectProcedureId);
											rp.setDutyProcedureCode(defectProcedureCode);
											rp.setDutyProcedureName(defectProcedureName);
											pdf.setResponsibilityProcedure(rp);
											int defectUserId = job.optInt("DefectUserID");
											String defectUserCode = job.optString("DefectUserCode");
											String defectUserName = job.optString("DefectUserName");
											// Only defects with a responsible procedure get
											// DefectProductionDataID in their WorkNo. SaveRunnable
											// likewise sends WorkNo values only when that
											// procedure id is above 0.
											if (defectProcedureId > 0) {
												int ProductionDataId = job.optInt("DefectProductionDataID");
												WorkNo wn = new WorkNo();
												wn.setUserId(defectUserId);
												wn.setUserCode(defectUserCode);
												wn.setUserName(defectUserName);
												wn.setProductionDataId(ProductionDataId);
												pdf.setWorkno(wn);
											} else {
												WorkNo wn = new WorkNo();
												wn.setUserId(defectUserId);
												wn.setUserCode(defectUserCode);
												wn.setUserName(defectUserName);
												pdf.setWorkno(wn);
											}
											int jobs = job.optInt("Jobs");
											String jobsText = job.optString("JobsText");
											WorkType wt = new WorkType();
											wt.setJobsID(jobs);
											wt.setJobsName(jobsText);
											pdf.setWorkType(wt);
											int defectFineId = job.optInt("DefectFineID");
											String defectFinesValue = job.optString("DefectFineValue");
											DefectFines df = new DefectFines();
											df.setDefectFinesId(defectFineId);
											df.setDefectFinesName(defectFinesValue);
											pdf.setDefectFines(df);
											JSONArray defectResponsibles = job.optJSONArray("PDADefectResponsibles");
											List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
											if (defectResponsibles != null && defectResponsibles.length() >0) {
												for (int k = 0; k < defectResponsibles.length(); k++) {
													JSONObject jo2 = (JSONObject) defectResponsibles.get(k);
													int staffId = jo2.optInt("StaffID");
													String staffCode = jo2.optString("StaffCode");
													String staffName = jo2.optString("StaffName");
													int staffStatus = jo2.optInt("StaffStatus");
													int uJobsId = jo2.optInt("UJobsID");
													int sJobsId = jo2.optInt("SJobsID");
													DutyPerson dp = new DutyPerson();
													dp.setStaffId(staffId);
													dp.setStaffCode(staffCode);
													dp.setStaffName(staffName);
													dp.setStaffStatus(staffStatus);
													dp.setJobsId(uJobsId);
													dp.setsJobsId(sJobsId);
													// Each responsible person is given the defect's user
													// id and code, not values from the person entry.
													dp.setUserId(defectUserId);
													dp.setUserCode(defectUserCode);
													dutyPersonList.add(dp);
												}
											}
											pdf.setDutyPersonList(dutyPersonList);
											List<ImagePath> imagePathList = new ArrayList<ImagePath>();
											JSONArray imageJsonArray = job.optJSONArray("PDADefectImageResults");
											if (imageJsonArray != null && imageJsonArray.length() > 0) {
												for (int n = 0; n < imageJsonArray.length(); n++) {
													JSONObject imageJo = (JSONObject) imageJsonArray.get(n);
													String path = imageJo.optString("Imagepath");
													ImagePath ip = new ImagePath();
													ip.setServerPath(path);
													ip.setFlag("remote");
													// Each image gets a local path in fanjiaju under the
													// root path. The file name is the MD5 of the server
													// path plus .jpg, so the same server path always
													// maps to the same file. An empty file is created
													// when none exists.
													String pPath1 = CommonUtil.getRootFilePath();
													String fileDir1 =  pPath1 + "/fanjiaju/";
													File file1 = new File(fileDir1);
													if (!file1.exists()) {
														file1.mkdir();
													}
													String s2 = Md5Utils.encode(path);
													String imgName = s2 + ".jpg";
													File f1 = new File(file1.getAbsolutePath(), imgName);
													if (!f1.exists()) {
														try {
															f1.createNewFile();
														} catch (IOException e) {
															e.printStackTrace();
														}
													}
													ip.setLocalPath(f1.getAbsolutePath());
													imagePathList.add(ip);
												}
											}
											pdf.setDefectImgPath(imagePathList);
											serverBugList.add(pdf);
										}
									}
								}
							}
							// Sent even when a lookup returns a non-zero Status. serverBugList
							// then stays null, and handler case 4 keeps the current list.
							Message m = new Message();
							m.what = 4;
							m.obj = serverBugList;
							Bundle b = new Bundle();
							b.putString("barcode", barcode);
							m.setData(b);
							handler.sendMessage(m);
						} else {
							// The BAR_CODE_VALID reply and the barcode go to handler case 2.
							operationFlag = "add";
							client = new WebClient();						
							jsonObject = new JSONObject();
							jsonObject.put("accountCode", accountCode);
							jsonObject.put("userCode", checkCollectPartial_userCode);
							jsonObject.put("userPassword", userPassword);
							jsonObject.put("sessionKey", sessionKey);
							jsonObject.put("procedureID", proId);
							jsonObject.put("barcode", barcode);
							String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
									+ Constants.BAR_CODE_VALID, jsonObject.toString(), "application/json");
							Message m = new Message();
							m.what = 2;
							Bundle b = new Bundle();
							b.putString("barcodeResult", result);
							b.putString("barcode", barcode);
							m.setData(b);
							handler.sendMessage(m);
						}
					} else {
						operationFlag = "add";
						client = new WebClient();						
						jsonObject = new JSONObject();
						jsonObject.put("accountCode", accountCode);
						jsonObject.put("userCode", checkCollectPartial_userCode);
						jsonObject.put("userPassword", userPassword);
						jsonObject.put("sessionKey", sessionKey);
						jsonObject.put("procedureID", proId);
						jsonObject.put("barcode", barcode);
						String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
								+ Constants.BAR_CODE_VALID, jsonObject.toString(), "application/json");
						Message m = new Message();
						m.what = 2;
						Bundle b = new Bundle();
						b.putString("barcodeResult", result);
						b.putString("barcode", barcode);
						m.setData(b);
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					// Any failure, including a reply that does not parse, goes to exceptionHandler
					// case 0, which shows a network error and reopens the barcode field.
					e.printStackTrace();
					Message m = new Message();
					m.what = 0;
					Bundle b2 = new Bundle();
					b2.putString("message", "网络连接异常");
					m.setData(b2);
					exceptionHandler.sendMessage(m);
				}
			}
		}
	}
	
	/**
	 * 保存数据
	 */
	private class SaveRunnable implements Runnable {
		
		String barcode;
		
		Object obj;
		
		public SaveRunnable(String barcode, Object obj) {
			this.barcode = barcode;
			this.obj = obj;
		}
		
		/**
		 * Builds one productionData entry holding the worker, defectflag, grade and every defect.
		 * Each defect's images are uploaded first. The whole request is then posted to
		 * SAVE_CHECK_INFO and the reply goes to handler case 3.
		 */
		public void run() {
			synchronized(obj) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("accountCode", accountCode);
					jsonObject.put("userCode", checkCollectPartial_userCode);
					jsonObject.put("userPassword", userPassword);
					jsonObject.put("sessionKey", sessionKey);
					jsonObject.put("procedureID", proId);
					JSONArray productionDataEntitys = new JSONArray();
					JSONObject productionData = new JSONObject();
					productionData.put("Barcode", barcode);
					// userID comes from the worker-number check. A value that is not numeric makes
					// parseLong throw, and the generic catch reports it as a network error.
					productionData.put("UserID", Long.parseLong(userID));
					productionData.put("UserCode", worknoUserCode);
					productionData.put("UserName", userName);			
					productionData.put("DefectFlag", defectflag);
					// Only modify mode sends the existing ProductionDataID, taken from the
					// productionInfo built by BarcodeRunnable's modify path. Add mode sends none.
					if (operationFlag.equals("modify")) {
						productionData.put("ProductionDataID", productionInfo.getProductionDataId());
					}
					productionData.put("GoodsLevelTypeID", goodsLevelTypeId);
					if (productBugList != null && productBugList.size() > 0) {
						JSONArray productionDefects = new JSONArray();
						for (int j = 0; j < productBugList.size(); j++) {			
							ProductDefectInfo productDefectInfo = productBugList.get(j);
							JSONObject jsonObject2 = new JSONObject();
							jsonObject2.put("IsPDA", "1");
							jsonObject2.put("PDACheckTime", productDefectInfo.getCreateTime());
							jsonObject2.put("DefectID", productDefectInfo.getDefectNo().getDefectId());
							jsonObject2.put("DefectCode", productDefectInfo.getDefectNo().getDefectCode());
							jsonObject2.put("DefectName", productDefectInfo.getDefectNo().getDefectName());
							jsonObject2.put("DefectPositionID", productDefectInfo.getDefectLocation().getDefectPositionId());
							jsonObject2.put("DefectPositionCode", productDefectInfo.getDefectLocation().getDefectPositionCode());
							jsonObject2.put("DefectPositionName", productDefectInfo.getDefectLocation().getDefectPositionName());
							// Procedure and worker fields are sent only when a responsible
							// procedure with an id above 0 is set.
							if (productDefectInfo.getResponsibilityProcedure()!= null 
									&& productDefectInfo.getResponsibilityProcedure().getDutyProcedureId() > 0) {
								jsonObject2.put("DefectProcedureID", productDefectInfo.getResponsibilityProcedure().getDutyProcedureId());
								jsonObject2.put("DefectProcedureCode", productDefectInfo.getResponsibilityProcedure().getDutyProcedureCode());
								jsonObject2.put("DefectProcedureName", productDefectInfo.getResponsibilityProcedure().getDutyProcedureName());
								if (productDefectInfo.getWorkno() != null) {
									jsonObject2.put("DefectProductionDataID", productDefectInfo.getWorkno().getProductionDataId());
									jsonObject2.put("DefectUserID", productDefectInfo.getWorkno().getUserId());
									jsonObject2.put("DefectUserCode", productDefectInfo.getWorkno().getUserCode());
									jsonObject2.put("DefectUserName", productDefectInfo.getWorkno().getUserName());
								}
							}
							if (productDefectInfo.getWorkType() != null) {
								jsonObject2.put("DefectJobs", productDefectInfo.getWorkType().getJobsID());
							}
							// DefectFine is sent only for an id above 0. DefectJobs goes out
							// whenever a work type is set.
							if (productDefectInfo.getDefectFines() != null 
									&& productDefectInfo.getDefectFines().getDefectFinesId() > 0) {
								jsonObject2.put("DefectFine", productDefectInfo.getDefectFines().getDefectFinesId());
							}
							// ScrapResponFlag mirrors isDefectflag as "1" or "0". The same flag
							// decides grade 3.
							boolean b = productDefectInfo.isDefectflag();
							if (b) {
								jsonObject2.put("ScrapResponFlag", "1");
							} else {
								jsonObject2.put("ScrapResponFlag", "0");
							}
							JSONArray DefectResponsibles = new JSONArray();
							List<DutyPerson> dutyPersonList = productBugList.get(j).getDutyPersonList();
							if (dutyPersonList != null && dutyPersonList.size() > 0) {
								JSONObject dutyPerson;
								for (int k = 0; k < dutyPersonList.size(); k++) {
									dutyPerson = new JSONObject();
									dutyPerson.put("StaffID", dutyPersonList.get(k).getStaffId()); 
									dutyPerson.put("UserID", dutyPersonList.get(k).getUserId()); 
									dutyPerson.put("UserCode", dutyPersonList.get(k).getUserCode()); 
									dutyPerson.put("UJobsID", dutyPersonList.get(k).getJobsId()); 
									dutyPerson.put("StaffStatus", dutyPersonList.get(k).getStaffStatus()); 
									dutyPerson.put("SJobsID", dutyPersonList.get(k).getsJobsId()); 
									DefectResponsibles.put(dutyPerson);
								}
								jsonObject2.put("DefectResponsibles", DefectResponsibles);
							}
							JSONArray DefectImages = new JSONArray();	
							List<ImagePath> imgPathList = productBugList.get(j).getDefectImgPath();
							if (imgPathList != null && imgPathList.size() > 0) {
								// Images are uploaded one at a time before the save request, and
								// each path returned in Result is placed at index m. Any failed
								// upload reports through saveValidHandler and returns, so the save
								// request is not posted even though earlier images already went
								// up.
								for (int m = 0; m< imgPathList.size(); m++) {
									String imagePath = imgPathList.get(m).getLocalPath();							
									WebClient client = new WebClient();
									String json = client.uploadStream(imagePath, "http://" + ServerAddress_ip + ":" 
											+ ServerAddress_duankou + Constants.serverAction + "/SaveImg",CheckCollectPartialActivity.this);
									if (json != null) {
										JSONObject jo = new JSONObject(json);
										JSONObject js = (JSONObject) jo.opt("d");
										int status = js.optInt("Status");	
										String message = js.optString("Message");
										if (status==0) {
											String imgpath = js.optString("Result");
											if (imgpath != null) {
												JSONObject Path = new JSONObject();
												Path.put("ImagePath", imgpath);
												DefectImages.put(m, Path);
											}
										} else {
											Message msg = new Message();
											msg.what = 0;
											Bundle b1 = new Bundle();
											b1.putString("message", message);
											msg.setData(b1);
											saveValidHandler.sendMessage(msg);
											return;
										}
									} else {
										Message msg = new Message();
										msg.what = 0;
										Bundle b1 = new Bundle();
										b1.putString("message", "附件上传失败");
										msg.setData(b1);
										saveValidHandler.sendMessage(msg);
										return;
									}
								} 
								jsonObject2.put("DefectImages", DefectImages);
							}
							productionDefects.put(jsonObject2);
						}
						productionData.put("ProductionDefects", productionDefects);
					}
					// productionDataEntitys always holds exactly this one entry.
					productionDataEntitys.put(productionData);		
					jsonObject.put("productionDataEntitys", productionDataEntitys);
					client = null;
					client = new WebClient();
					String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou 
							+ Constants.SAVE_CHECK_INFO, jsonObject.toString(), "application/json");
					Bundle b = new Bundle();
					b.putString("result", result);
					Message m = new Message();
					m.setData(b);
					m.what = 3;
					handler.sendMessage(m);	
				} catch (JSONException e) {
					// JSON build errors and any other exception both end in saveValidHandler case
					// 0 with a message.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 0;
					Bundle b1 = new Bundle();
					b1.putString("message", "json数据异常");
					msg.setData(b1);
					saveValidHandler.sendMessage(msg);
				}catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 0;
					Bundle b1 = new Bundle();
					b1.putString("message", "网络连接异常");
					msg.setData(b1);
					saveValidHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Handles failed saves on the main thread. It closes the dialog, stops the worker looper,
	 * recomputes the flags from the list, shows the message and re-enables save so the user can
	 * retry with the same defects.
	 */
	Handler saveValidHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				updateDefectFlags();
				Bundle b = msg.getData();
				String message = b.getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				save.setEnabled(true);
				break;
			}
		}
	};
	
	Handler barcodeValidHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b = msg.getData();
				String message = b.getString("Message");
				int status = b.getInt("Status");
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showBarCodeAlertDialog(status, message, CheckCollectPartialActivity.this, etBarCode, null, null);
				break;
			}
		}
	};
	
	/**
	 * Case 0 follows a failed barcode lookup, save-time parse or handler case 2 parse, and reopens
	 * the barcode field. Case 1 follows a failed worker-number request.
	 */
	private Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Clears and reopens the barcode field with the lock lifted and the 50-length call
			// reapplied.
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message2 = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message2, 2000);
				etBarCode.setEnabled(true);
				etBarCode.setText("");
				etBarCode.setFocusable(true);
				etBarCode.setFocusableInTouchMode(true);
				etBarCode.requestFocus();
				etBarCode.findFocus();
				etBarCode.setFilters(new InputFilter[]{new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
							int dstart, int dend) {
						return null;
					}
				}});
				CommonUtil.BarcodeMaxLength(etBarCode, 50);
				break;		
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String message = msg.getData().getString("message");
				CustomToast.showToast(getApplicationContext(), message, 2000);
				// Only typed mode clears and reopens both fields. With collectType 2 the worker
				// number is fixed, so nothing is reset.
				if (collectType == 1) {
					tvUserCode.setEnabled(true);
					tvUserCode.setText("");
					tvUserCode.setFocusable(true);
					tvUserCode.setFocusableInTouchMode(true);
					tvUserCode.requestFocus();
					tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
								int dstart, int dend) {
							return null;
						}
					}});
					etBarCode.setEnabled(true);
					etBarCode.setText("");
					etBarCode.setFocusable(true);
					etBarCode.setFocusableInTouchMode(true);
					etBarCode.setFilters(new InputFilter[]{new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
								int dstart, int dend) {
							return null;
						}
					}});
					CommonUtil.BarcodeMaxLength(etBarCode, 50);
				}
				break;
			}
		}
		
	};
	
	/**
	 * Receives the worker replies. It is built with the no-argument constructor while the activity
	 * is created on the main thread, so its messages run there. Cases: 0 worker number, 2 new
	 * barcode, 3 save result, 4 existing record.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String json = b.getString("worknoResult");
				ProcessDialogUtils.closeProgressDilog();
				try {
					final JSONObject j = new JSONObject(json);
					JSONObject jobj = (JSONObject) j.opt("d");
					int status = jobj.getInt("Status");
					String message = jobj.getString("Message");
					if (status == 0) {
						String result = jobj.optString("Result");
						JSONObject object = new JSONObject(result);
						final String outErrMsg = object.getString("ErrMsg");
						// ErrMsg "null" means the worker number is valid. org.json's getString
						// turns a JSON null into the text "null".
						if (outErrMsg.equals("null")) {
							// 回填生产工号
							 userID = object.getString("UserID");
							 // userID, worknoUserCode and userName are sent later by SaveRunnable.
							 worknoUserCode = object.getString("UserCode");
							 userName = object.getString("UserName");
							worknovaild = true;
							etBarCode.setEnabled(true);
							etBarCode.setText("");
							etBarCode.setFocusable(true);
							etBarCode.setFocusableInTouchMode(true);
							etBarCode.requestFocus();
							etBarCode.findFocus();
							etBarCode.setFilters(new InputFilter[]{new InputFilter() {
								
								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
										int dstart, int dend) {
									return null;
								}
							}});
							CommonUtil.BarcodeMaxLength(etBarCode, 50);
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							InputMethodManager im = (InputMethodManager) tvUserCode.getContext().getSystemService(INPUT_METHOD_SERVICE); 
							im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
							       InputMethodManager.HIDE_NOT_ALWAYS);
						} else {
							// Any other ErrMsg clears the check and, in typed mode, clears the
							// field. An empty filter array also removes the lock filter.
							worknovaild = false;
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							if (collectType == 1) {
								tvUserCode.setEnabled(true);
								tvUserCode.setText("");
								tvUserCode.setFocusable(true);
								tvUserCode.setFocusableInTouchMode(true);
								tvUserCode.requestFocus();
								tvUserCode.setFilters(new InputFilter[0]);
							}
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showWorkNoAlertDialog(status, outErrMsg, CheckCollectPartialActivity.this, tvUserCode, etBarCode, null, null, collectType);
						}
					} else {
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						if (collectType == 1) {
							tvUserCode.setEnabled(true);
							tvUserCode.setText("");
							tvUserCode.setFocusable(true);
							tvUserCode.setFocusableInTouchMode(true);
							tvUserCode.requestFocus();
							tvUserCode.setFilters(new InputFilter[0]);
						}
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showWorkNoAlertDialog(status, message, CheckCollectPartialActivity.this, tvUserCode, etBarCode, null, null, collectType);
					}
				} catch (Exception e) {
					// A reply that does not parse only stops the worker. The progress dialog has
					// already been closed above.
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
				}
				break;
			// Status 0 with an empty out_errMsg accepts the barcode. A non-empty one shows an
			// alert when out_missFlag is "0" and opens MissingScanActivity otherwise.
			case 2:
				Bundle b2 =  msg.getData();
				String json2 = b2.getString("barcodeResult");
				final String barcode = b2.getString("barcode");
				ProcessDialogUtils.closeProgressDilog();
				try {
					final JSONObject j = new JSONObject(json2);
					final JSONObject jobj = (JSONObject) j.opt("d");
					// getInt and getString throw when Status or Message is missing. The catch
					// below then sends a network error to exceptionHandler case 0.
					int status = jobj.getInt("Status");
					String message = jobj.getString("Message");
					if (status == 0) {
						String result2 = jobj.optString("Result");
						JSONArray jsonArray = new JSONArray(result2);
						JSONObject object = (JSONObject) jsonArray.get(0);
						final String outErrMsg = object.getString("out_errMsg");
						String missFlag = object.optString("out_missFlag");
						if (!TextUtils.isEmpty(outErrMsg)) {
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							if (missFlag.equals("0")) {
								etBarCode.setEnabled(true);
								etBarCode.setText("");
								etBarCode.setFocusable(true);
								etBarCode.setFocusableInTouchMode(true);
								etBarCode.requestFocus();
								CommonUtil.BarcodeMaxLength(etBarCode, 50);
								CommonUtil.showBarCodeAlertDialog(status, outErrMsg, CheckCollectPartialActivity.this, etBarCode, null, null);
								CommonUtil.setDefault(2, getApplicationContext());
							} else {
								Intent intent = new Intent();
								Bundle b1 = new Bundle();
								b1.putString("msg", outErrMsg);
								b1.putString("missingFlag", missFlag);
								intent.putExtras(b1);
								intent.setClass(CheckCollectPartialActivity.this, MissingScanActivity.class);
								// The barcode field stays locked while MissingScanActivity is
								// shown. onActivityResult reopens it when request 101 returns
								// result 103.
								startActivityForResult(intent, 101);
							}
						} else {
							recordBug.setEnabled(true);
							save.setEnabled(true);
							etBarCode.setEnabled(true);
							etBarCode.setText("");
							etBarCode.setFocusable(true);
							etBarCode.setFocusableInTouchMode(true);
							etBarCode.requestFocus();
							etBarCode.findFocus();
							etBarCode.setFilters(new InputFilter[]{new InputFilter() {
								
								@Override
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
										int dstart, int dend) {
									return null;
								}
							}});
							CommonUtil.BarcodeMaxLength(etBarCode, 50);
							InputMethodManager im = (InputMethodManager) etBarCode.getContext().getSystemService(INPUT_METHOD_SERVICE); 
							im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
							       InputMethodManager.HIDE_NOT_ALWAYS);
							out_goodsID = object.optString("out_goodsID");
							out_goodsCode = object.optString("out_goodsCode");
							out_goodsName = object.optString("out_goodsName");
							productionInfo = new ProductionInfo();
							// out_goodsID must parse as an int. If it does not, the catch below
							// reports a network error.
							productionInfo.setGoodsId(Integer.parseInt(out_goodsID));
							productionInfo.setGoodsCode(out_goodsCode);
							productionInfo.setGoodsName(out_goodsName);
							String trademarkName = object.optString("out_logoName");
							trademarkNameTxt.setText(trademarkName);
							out_groutingUserCode = object.optString("out_groutingUserCode");
							productNumber.setText(barcode);
							productCode.setText(out_goodsCode);
							repairFlag = object.optString("out_specialRepairFlag");
							if (repairFlag.equals("1")) {
								repairTxtView.setText("是");
							} else if (repairFlag.equals("0")) {
								repairTxtView.setText("否");
							}
							refineFlag = object.optString("out_isReFire");
							// Re-fire "6" shows 是 and "0" shows 否. Other values leave the previous
							// text.
							if (refineFlag.equals("6")) {
								refineTxtView.setText("是");
							} else if (refineFlag.equals("0")) {
								refineTxtView.setText("否");
							}
							produceCodeIsValid = true;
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
						etBarCode.setEnabled(true);
						etBarCode.setText("");
						etBarCode.setFocusable(true);
						etBarCode.setFocusableInTouchMode(true);
						etBarCode.requestFocus();
						CommonUtil.BarcodeMaxLength(etBarCode, 50);
						CommonUtil.showBarCodeAlertDialog(status, message, CheckCollectPartialActivity.this, etBarCode, null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message em = new Message();
					em.what = 0;
					Bundle eb = new Bundle();
					eb.putString("message", "网络连接异常");
					em.setData(eb);
					exceptionHandler.sendMessage(em);
				}
				break;
			// Whatever the outcome, both checks are reset and save is enabled again. A new
			// barcode, and in typed mode a new worker number, must be checked before the next
			// save.
			case 3:
				Bundle b4 = msg.getData(); 
				String result = b4.getString("result");
				ProcessDialogUtils.closeProgressDilog();
				try {
					jsonObject = new JSONObject(result);
					jsonObject = jsonObject.getJSONObject("d");
					int status = jsonObject.getInt("Status");
					String message = jsonObject.getString("Message");
					if (collectType == 1) {
						worknovaild = false;
					}
					produceCodeIsValid = false;
					save.setEnabled(true);
					if (status==0) {
						String Result = jsonObject.getString("Result");
						// 服务端返回空字符串表示保存成功
						if (Result.equals("\"\"")) {
							// On success it clears the flags, the product labels and the list. It
							// then reopens the worker-number field in typed mode, or the barcode
							// field otherwise.
							CommonUtil.playSound(getApplicationContext());
							CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
							defectflag = 1;
							goodsLevelTypeId = 1;							
							if (collectType == 1) {
								tvUserCode.setEnabled(true);
								tvUserCode.setText("");
								tvUserCode.setFocusable(true);
								tvUserCode.setFocusableInTouchMode(true);
								tvUserCode.requestFocus();
								tvUserCode.findFocus();
								tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
									
									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
											int dstart, int dend) {
										return null;
									}
								}});
							} else {
								etBarCode.setEnabled(true);
								etBarCode.setText("");
								etBarCode.setFocusable(true);
								etBarCode.setFocusableInTouchMode(true);
								etBarCode.requestFocus();
								etBarCode.findFocus();
								etBarCode.setFilters(new InputFilter[]{new InputFilter() {
									
									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
											int dstart, int dend) {
										return null;
									}
								}});
								CommonUtil.BarcodeMaxLength(etBarCode, 50);
							}
							productNumber.setText("");
							productCode.setText("");
							trademarkNameTxt.setText("");
							refineTxtView.setText("");
							repairTxtView.setText("");
							if (productBugList != null && productBugList.size() > 0) {
								// removeAll with the list itself empties it in place, so the
								// adapter keeps the same object.
								productBugList.removeAll(productBugList);
								adapter.notifyDataSetChanged();
								save.setText("保存("+ productBugList.size() + ")");								
							}
							System.gc();
							System.runFinalization();
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
						}else {
							// Status 0 with any other Result shows that Result as the alert text.
							// The defect list is dropped as well.
							defectflag = 1;
							goodsLevelTypeId = 1;
							save.setEnabled(true);
							if (mHandler != null) {
								mHandler.removeCallbacksAndMessages(null);
								mHandler.getLooper().quit();
							}
							if (productBugList != null && productBugList.size() > 0) {
								productBugList.removeAll(productBugList);
								adapter.notifyDataSetChanged();
								save.setText("保存("+ productBugList.size() + ")");
							}
							CommonUtil.showSaveAlertDialog(status, Result, CheckCollectPartialActivity.this, tvUserCode, etBarCode, collectType);
						}
					}else {
						if (mHandler != null) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.getLooper().quit();
						}
						// A non-zero Status keeps the defects and recomputes the flags, so the
						// user can save again.
						updateDefectFlags();
						CommonUtil.showSaveAlertDialog(status, message, CheckCollectPartialActivity.this, tvUserCode, etBarCode, collectType);
					}
				} catch (Exception e) {
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.getLooper().quit();
					}
					e.printStackTrace();
				}
				break;
			// Fills the labels from productionInfo and from the fields set by the modify path,
			// then rebuilds the adapter on the server defect list.
			case 4:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				produceCodeIsValid = true;
				productNumber.setText(productionInfo.getBarCode());
				productCode.setText(productionInfo.getGoodsCode());
				String trademarkName = productionInfo.getTrademarkName();
				// optString gives "null" for a JSON null, which is shown as a blank.
				if(trademarkName.equals("null")){
					trademarkNameTxt.setText("");
				}else{
					trademarkNameTxt.setText(trademarkName);
				}
				if(refire==6){
					refineTxtView.setText("是");
				}else{
					refineTxtView.setText("否");
				}
				if (specialRepairFlag.equals("1")) {
					repairTxtView.setText("是");
				} else if (specialRepairFlag.equals("0")) {
					repairTxtView.setText("否");
				}
			
			    recordBug.setEnabled(true);
				save.setEnabled(true);
				if (msg.obj != null) {
					productBugList = (List<ProductDefectInfo>) msg.obj;
				}
				// Server defects are loaded with isDefectflag false, so grade 2 here matches what
				// updateDefectFlags would give for them.
				if (productBugList != null && productBugList.size() > 0) {
					save.setText("保存(" + productBugList.size() + ")");
					defectflag = 2;
					goodsLevelTypeId = 2;
				}
				adapter = new SwipeAdapter(CheckCollectPartialActivity.this,
						mListView.getRightViewWidth(), ServerAddress_ip, ServerAddress_duankou, accountCode, 
						checkCollectPartial_userCode, userPassword, sessionKey, productBugList);
				mListView.setAdapter(adapter);
				adapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
					public void onRightItemClick(View v, int position) {
						// Same delete handling as in onActivityResult: the visible index, the
						// list, the button count and the flags are updated together.
						mListView.deleteItem(mListView.getChildAt(position - mListView.getFirstVisiblePosition()));
						productBugList.remove(position);
						//设置保存按钮动态的加载数量
						save.setText("保存(" + productBugList.size() + ")");
						adapter.notifyDataSetChanged();
						updateDefectFlags();
					}
				});
				etBarCode.setEnabled(true);
				etBarCode.setText("");
				etBarCode.setFocusable(true);
				etBarCode.setFocusableInTouchMode(true);
				etBarCode.requestFocus();
				etBarCode.findFocus();
				etBarCode.setFilters(new InputFilter[]{new InputFilter() {
					
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
							int dstart, int dend) {
						return null;
					}
				}});
				CommonUtil.BarcodeMaxLength(etBarCode, 50);
				InputMethodManager im = (InputMethodManager) etBarCode.getContext().getSystemService(INPUT_METHOD_SERVICE); 
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
				       InputMethodManager.HIDE_NOT_ALWAYS);
				break;
				
			}
		}
		
	};

}
