/*
 * Cancels a semi-check recheck by product barcode. A barcode that ends in a newline, or a Go
 * action on the keyboard, starts BarcodeRunnable on a new HandlerThread. It chains up to four JSON
 * POSTs: look up the barcode, load the semi-check record and its defects, read setting S_PM_008,
 * and, when that setting holds a positive day count, ask BarcodeAllowCancel. Replies reach the
 * main thread as messages on handler or exceptionHandler, which fill the views and the static
 * RecordSemiCheckBugActivity.productBugList. The save button posts SaveRunnable the same way, and
 * each reply handler quits the looper of the worker that sent it.
 */
package com.braritra.activity;

import android.app.Activity;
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
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braritra.adapter.SemiCheckAdapter;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.model.SemiCheckDefectInfo;
import com.braritra.model.WorkNo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network work runs only on worker threads, and every view update happens in the two main-thread
 * handlers; the fields below carry state between them.
 */
public class CancelRecheckActivity extends Activity{

	private TextView titleTxtView,backtext,worknoTxtView,productCodeTxtView,logoNameTxtView,dryRepairFlagTxtView,
	reworkProcedureTxtView,reworkWorknoTxtView,recheckWorkNoTxtView,recheckStatusTxtView,
	groutingCodeTxtView,mouldCodeTxtView,groutingNumTxtView,groutingDateTxtView;
	private ImageButton backBtn;
	private Button saveBtn;
	private ScrollView scrollView;
	private MyListView lstView;
	private EditText barcodeEdt;
	
	/**
	 * Server address, port and login values are read once from preferences in onCreate and sent in
	 * every request body. recheckStatus is overwritten by the worker with the Message of the
	 * barcode lookup reply.
	 */
	private String sessionkey, ServerAddress_ip, ServerAddress_duankou, accountCode,cancelRecheck_userCode,recheckStatus,
	cancelRecheck_userId,password;
	private SharedPreferences preferences;
	private WebClient client;
	/**
	 * Written by BarcodeRunnable on the worker thread and read by handler case 0 and by the save
	 * path. It is reset to null at the start of each lookup, so it stays null when the barcode has
	 * no record.
	 */
	private ProductionInfo productionInfo;
	private SemiCheckAdapter adapter;
	/**
	 * Latest text of the barcode field, captured in onTextChanged for BarcodeUpperCase to rewrite.
	 */
	private String barcodeUpper;
	/**
	 * Each request creates a new HandlerThread here and a Handler on its looper in mHandler. The
	 * reply handlers quit that looper, which ends the thread. Because the fields are reassigned,
	 * only the most recent request's thread is reachable through them.
	 */
	private HandlerThread thread;
	private Handler mHandler;
	
	/**
	 * Main-thread handler used only to delay BarcodeUpperCase, so pending rewrites can be
	 * cancelled with removeCallbacks.
	 */
	private Handler barcodeUpperH = new Handler();
	/**
	 * Defects parsed by the worker. Handler case 0 copies them into the shared list and then sets
	 * this field to null, so the same list is not applied twice.
	 */
	private List<SemiCheckDefectInfo> loadedBugList;
	/**
	 * Replaces the field text with its upper-case form and moves the cursor to the end. For ASCII
	 * letters the length does not change: "ab12" becomes "AB12" with the cursor at 4. The new text
	 * has no lower-case letters, so onTextChanged schedules no further run.
	 */
	Runnable BarcodeUpperCase = new Runnable() {
		@Override
		public void run() {
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};
	
	/**
	 * Main-thread receiver for successful replies: what 0 ends a barcode lookup, and what 1
	 * carries the raw save reply.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Closes the progress dialog and stops the worker looper. Queued callbacks are
				// removed first so nothing still posted to that looper runs.
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				
				// productionInfo is null when the lookup returned an id of 0 or less, or an empty
				// record array. The views then keep the blanks set when the scan started.
				if(productionInfo != null) {
					worknoTxtView.setText(productionInfo.getSemiCheckUserCode());
					productCodeTxtView.setText(productionInfo.getGoodsCode());
					logoNameTxtView.setText(productionInfo.getTrademarkName());
					
					// Only 0 and 1 map to a label. Any other value leaves repairStr null, which
					// TextView shows as empty text.
					int repaitId = productionInfo.getSpecialDryRepairFlag();
					String repairStr = null;
					if(repaitId == 0){
						repairStr = "否";
					}else if (repaitId == 1) {
						repairStr = "是";
					}
					dryRepairFlagTxtView.setText(repairStr);
					
					groutingCodeTxtView.setText(productionInfo.getGroutingCode());
					mouldCodeTxtView.setText(productionInfo.getMouldCode());
					groutingNumTxtView.setText(productionInfo.getGroutingNum());
					groutingDateTxtView.setText(productionInfo.getGroutingDate());
					// A rework procedure id of 0 means none is set, so the name is not shown even
					// if the reply had one.
					int reworkProcedureId = productionInfo.getReworkProcedureId();
					String reworkPocedureName = productionInfo.getReworkPocedureName();
					if (reworkProcedureId == 0) {
						reworkProcedureTxtView.setText("");
					} else {
						reworkProcedureTxtView.setText(reworkPocedureName);
					}
					reworkWorknoTxtView.setText(productionInfo.getReworkWorkNoCode());
					recheckWorkNoTxtView.setText(productionInfo.getRecheckUserCode());
					recheckStatusTxtView.setText(productionInfo.getRecheckTypeName());
				}
				
				// The static list is emptied and refilled in place rather than replaced. When no
				// defects were loaded it keeps what it held; the scan listeners have already
				// cleared it if an adapter existed.
				if (loadedBugList != null) {
					RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
					RecordSemiCheckBugActivity.productBugList.addAll(loadedBugList);
					loadedBugList = null;
				}
				// The adapter is created on the first completed lookup and is only notified on
				// later ones.
				if (adapter == null) {
					adapter = new SemiCheckAdapter(CancelRecheckActivity.this);
					lstView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}		
				// The scroll is posted so it runs after layout has taken in the new rows.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_UP);
					}
				});
				
				// The button text shows the defect count, so three loaded defects give 保存(3).
				saveBtn.setText("保存(" + RecordSemiCheckBugActivity.productBugList.size()+ ")");
				
				break;

			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// The worker passes the raw reply text and it is parsed here, so a malformed reply
				// ends in the JSONException branch below.
				String result = msg.getData().getString("result");
				JSONObject jobj = null;
				JSONObject object = null;
				int status;
				String message = null;
				try {
					jobj = new JSONObject(result);
					object = jobj.getJSONObject("d");
					status = object.optInt("Status");
					message = object.optString("Message");
					// With Status 0, the save counts as done only when Result is the two-character
					// text of a quoted empty string. Any other Result is shown in the alert dialog
					// instead.
					if (status == 0) {
						String Result = object.optString("Result");
						if(Result.equals("\"\"")){
							CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
							CommonUtil.playSound(getApplicationContext());
							// Clears every detail view and the shared defect list so the next scan
							// starts empty.
							worknoTxtView.setText("");
							productCodeTxtView.setText("");
							logoNameTxtView.setText("");
							dryRepairFlagTxtView.setText("");
							reworkProcedureTxtView.setText("");
							recheckWorkNoTxtView.setText("");
							reworkWorknoTxtView.setText("");
							recheckStatusTxtView.setText("");
							
							groutingCodeTxtView.setText("");
							mouldCodeTxtView.setText("");
							groutingNumTxtView.setText("");
							groutingDateTxtView.setText("");
							
							if (adapter != null) {
								RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
								saveBtn.setText("保存("+RecordSemiCheckBugActivity.productBugList.size()+")");
								adapter.notifyDataSetChanged();
							}
						}else{
							CommonUtil.setDefault(2, getApplicationContext());
							CommonUtil.showBarCodeAlertDialog(status, Result, CancelRecheckActivity.this, barcodeEdt, null, null);
						}
						
					} else {
						CommonUtil.setDefault(2, getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message,
								CancelRecheckActivity.this, barcodeEdt, null, null);
					}
					
					
					// Reopens the barcode field for the next scan. Setting its text to empty fires
					// the text watcher, but the text has no newline, so no lookup starts.
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					barcodeEdt.findFocus();
					// Replaces the lock filter added when the scan began. A filter that returns
					// null accepts every edit unchanged.
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}
					} });
					// Runs after setFilters because setFilters replaces the whole filter array.
					CommonUtil.BarcodeMaxLength(barcodeEdt,50);

				} catch (JSONException e) {
					// A reply that is not JSON with a d object is reported with the fixed toast,
					// and the field is reopened.
					e.printStackTrace();
					CommonUtil.setDefault(2, getApplicationContext());
					CustomToast.showToast(getApplicationContext(), "网络异常", 2000);
					barcodeEdt.setEnabled(true);
					CommonUtil.BarcodeMaxLength(barcodeEdt,50);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
				}
				break;
			}
		}

	};
	
	/**
	 * Main-thread receiver for failures: what 0 is an exception in a worker, what 1 is a non-zero
	 * Status from a lookup step, and what 2 is a refusal from the setting or allow-cancel step.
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
				// The field is reset only if a scan disabled it. The save button never disables
				// it, so a save exception leaves the field as it is.
				if (!barcodeEdt.isEnabled()) {
					barcodeEdt.setEnabled(true);
					// An empty filter array drops the lock filter so typing works again.
					barcodeEdt.setFilters(new InputFilter[0]);
					CommonUtil.BarcodeMaxLength(barcodeEdt,50);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
				}
				break;
				
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				Bundle bundle = msg.getData();
				// Status and message from the server reply are shown in the alert dialog.
				int status = bundle.getInt("status");
				String message2 = bundle.getString("message");
				barcodeEdt.setEnabled(true);
				CommonUtil.BarcodeMaxLength(barcodeEdt,50);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showBarCodeAlertDialog(status, message2, CancelRecheckActivity.this, barcodeEdt, null, null);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			case 2:
				ProcessDialogUtils.closeProgressDilog();
				Bundle bd = msg.getData();
				int status1 = bd.getInt("status");
				String message1 = bd.getString("message");
				// Hides the save button so this barcode cannot be submitted. BarcodeRunnable still
				// sends handler message 0 after this one, so the record details and defects are
				// shown anyway.
				saveBtn.setVisibility(View.GONE);
				barcodeEdt.setEnabled(true);
				CommonUtil.BarcodeMaxLength(barcodeEdt,50);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.requestFocus();
				CommonUtil.setDefault(2, getApplicationContext());
				CommonUtil.showBarCodeAlertDialog(status1, message1, CancelRecheckActivity.this, barcodeEdt, null, null);
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				break;
			
			}
		}
	};
	
	/**
	 * The views are bound before preferences are read because the optional title from the intent
	 * extras is set on one of them. Listeners are attached last.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_recheck);
		initView();
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		// Missing keys default to empty strings, and those values are sent as they are.
		ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
		ServerAddress_duankou = preferences.getString("ServerAddress_duankou",
				"");
		accountCode = preferences.getString("AccountCode", "");
		cancelRecheck_userCode = preferences.getString("UserCode", "");
		cancelRecheck_userId = preferences.getString("UserID", "");
		password = preferences.getString("UserPassword", "");
		sessionkey = preferences.getString("SessionKey", "");
		Bundle b = this.getIntent().getExtras();
		// Without extras, the layout's own title text stays.
		if(b != null) {
			String title = b.getString("title");
			titleTxtView.setText(title);
		}
		
		AllListeners();
		
	}
	
	private void initView() {
		
		titleTxtView = (TextView) findViewById(R.id.title);
		scrollView = (ScrollView) findViewById(R.id.scrolllay);
		barcodeEdt = (EditText) findViewById(R.id.barcodeEdt);
		// Requests a numeric soft keyboard without changing the key listener, so letters from a
		// scanner or hardware keys are still accepted.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
	
		productCodeTxtView = (TextView) findViewById(R.id.check_product_code);
		logoNameTxtView = (TextView) findViewById(R.id.trademarkName);
		dryRepairFlagTxtView = (TextView) findViewById(R.id.repairtxt);
		reworkProcedureTxtView = (TextView) findViewById(R.id.reworkProcedureTxt);
		reworkWorknoTxtView = (TextView) findViewById(R.id.reworkWorknoTxt);
		recheckWorkNoTxtView = (TextView) findViewById(R.id.recheckWorknoTxt);
		recheckStatusTxtView = (TextView) findViewById(R.id.recheckStatusTxt);
		worknoTxtView = (TextView) findViewById(R.id.semicheckWorknoTxt);
		lstView = (MyListView) findViewById(R.id.listview);
		saveBtn = (Button) findViewById(R.id.cancelrecheck_save);

		backtext = (TextView) findViewById(R.id.back);
		backBtn = (ImageButton) findViewById(R.id.left_img);
		
		groutingCodeTxtView = (TextView) findViewById(R.id.grouting_code);
		mouldCodeTxtView = (TextView) findViewById(R.id.mould_code);
		groutingNumTxtView = (TextView) findViewById(R.id.grouting_num);
		groutingDateTxtView = (TextView) findViewById(R.id.grouting_date);
	}
	
	/**
	 * Wires the back controls, the save button and both lookup triggers. Scanner input is
	 * recognised by a newline in the text; keyboard input is recognised by the Go action.
	 */
	private void AllListeners() {
		// Both back controls and the system back key empty the shared defect list before
		// finishing, so it is empty once this screen is left.
		backtext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击 返回按钮时候同时释放掉上个界面的集合对象
				if(RecordSemiCheckBugActivity.productBugList != null && RecordSemiCheckBugActivity.productBugList.size() > 0) {
					RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
				}
				finish();
			}
		});
		
		// 返回按钮
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击 返回按钮时候同时释放掉上个界面的集合对象
				if(RecordSemiCheckBugActivity.productBugList != null && RecordSemiCheckBugActivity.productBugList.size() > 0) {
					RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
				}
				finish();
			}
		});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Newlines are stripped before the empty check, so "AB12\n" becomes "AB12".
				String barcode = barcodeEdt.getText().toString();
				if (barcode.contains("\n")) {
					barcode = barcode.trim().replaceAll("\\n", "");
				}
				
				if(TextUtils.isEmpty(barcode)) {
					CustomToast.showToast(getApplicationContext(), "产品条码不能为空", 2000);
				} else {  // 复检状态不能为空的判断
					// Only a completed lookup fills the recheck status view. This check therefore
					// blocks saving before any barcode has been looked up, and after a successful
					// save has cleared it.
					String recheckStatus = recheckStatusTxtView.getText().toString();
					if(TextUtils.isEmpty(recheckStatus)) {
						CustomToast.showToast(getApplicationContext(), "复检状态不能为空", 2000);
					} else {
						
						ProcessDialogUtils.showProcessDialog(CancelRecheckActivity.this);
						// A new worker thread is started for each save. Its looper is quit by
						// whichever handler receives the reply.
						thread = null;
						thread = new HandlerThread("saveThread",Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						// recheckType stays null when no record was loaded.
						String recheckType = null;
						if (productionInfo != null) {
							recheckType = productionInfo.getRecheckTypeId();
						}
						SaveRunnable saveRunnable = new SaveRunnable(recheckType,barcode);
						mHandler.post(saveRunnable);
					}
				}
			}
		});
		
		barcodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// A scanner that ends its input with a newline starts the lookup here.
				if(barcodeEdt.getText().toString().contains("\n")){
					// Cancels any pending upper-casing so it cannot rewrite the field while the
					// lookup runs.
					barcodeUpperH.removeCallbacks(BarcodeUpperCase);
					// "ab12\n" yields "ab12": the barcode is sent as typed, and upper-casing
					// applies only if its 300 ms delay ran before the newline arrived. A lone
					// newline yields an empty barcode, and this path has no empty check.
					String barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
					ProcessDialogUtils.showProcessDialog(CancelRecheckActivity.this);
					// The save button is shown again in case a refusal hid it. The shared list is
					// emptied here only once an adapter exists.
					saveBtn.setVisibility(View.VISIBLE);
					worknoTxtView.setText("");
					productCodeTxtView.setText("");
					logoNameTxtView.setText("");
					dryRepairFlagTxtView.setText("");
					reworkProcedureTxtView.setText("");
					recheckWorkNoTxtView.setText("");
					reworkWorknoTxtView.setText("");
					recheckStatusTxtView.setText("");
					if (adapter != null) {
						RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
						saveBtn.setText("保存("+RecordSemiCheckBugActivity.productBugList.size()+")");
						adapter.notifyDataSetChanged();
					}
					// Locks the field during the request so another scan cannot start a second
					// lookup.
					barcodeEdt.setEnabled(false);
					barcodeEdt.setFocusable(false);
					// Lock filter: an edit with empty source (a deletion) returns the deleted
					// span, so the deletion is undone. Any insertion, such as typing "5", is
					// replaced by "". Net effect: the text cannot change.
					barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
						public CharSequence filter(CharSequence source, int start,
								int end, Spanned dest, int dstart, int dend) {
		                    if (source.length() < 1) {
		                         return dest.subSequence(dstart, dend);
		                    }
		                         return "";
		                    }
		
		            } });
					
					// A fresh HandlerThread is started for every scan. mHandler now points to it,
					// so the reply quits this thread's looper.
					thread = new HandlerThread("barcodeThread",Thread.NORM_PRIORITY);
					thread.start();
					mHandler = new Handler(thread.getLooper());
					BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode);
					mHandler.post(barcodeRunnable);
				}
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each lower-case ASCII letter (codes 97 to 122) posts BarcodeUpperCase again, so
				// "ab1" queues two runs 300 ms later. The second run sets the already upper-case
				// text again.
				barcodeUpper = barcodeEdt.getText().toString();
				for (int i = 0; i < barcodeUpper.length(); i++) {
					if (barcodeUpper.charAt(i) + 0 >= 97 && barcodeUpper.charAt(i) + 0 <= 122) {
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			
				
			}

		});
		
		barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Only the Go action starts a lookup, and a blank field does nothing. The method
				// returns true for every action, so the editor treats each one as handled.
				if(actionId == EditorInfo.IME_ACTION_GO){
					String barcode = barcodeEdt.getText().toString().trim();
					if(TextUtils.isEmpty(barcode)) {
						
					} else {
						ProcessDialogUtils.showProcessDialog(CancelRecheckActivity.this);
						saveBtn.setVisibility(View.VISIBLE);
						worknoTxtView.setText("");
						productCodeTxtView.setText("");
						logoNameTxtView.setText("");
						dryRepairFlagTxtView.setText("");
						reworkProcedureTxtView.setText("");
						recheckWorkNoTxtView.setText("");
						reworkWorknoTxtView.setText("");
						recheckStatusTxtView.setText("");
						if (adapter != null) {
							RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
							saveBtn.setText("保存("+RecordSemiCheckBugActivity.productBugList.size()+")");
							adapter.notifyDataSetChanged();
						}
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[] { new InputFilter() {
							public CharSequence filter(CharSequence source, int start,
									int end, Spanned dest, int dstart, int dend) {
			                    if (source.length() < 1) {
			                         return dest.subSequence(dstart, dend);
			                    }
			                         return "";
			                    }
			
			            } });
						
						thread = new HandlerThread("barcodeThread",Thread.NORM_PRIORITY);
						thread.start();
						mHandler = new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode);
						mHandler.post(barcodeRunnable);
					}
				}
				return true;
			}
			
		});
	
	}
	/**
	 * Applies the same list clearing as the on-screen back controls.
	 */
	@Override
	public void onBackPressed() {
		//点击 返回按钮时候同时释放掉上个界面的集合对象
		if(RecordSemiCheckBugActivity.productBugList != null && RecordSemiCheckBugActivity.productBugList.size() > 0) {
			RecordSemiCheckBugActivity.productBugList.removeAll(RecordSemiCheckBugActivity.productBugList);
		}
		super.onBackPressed();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cancel_recheck, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}
	/**
	 * Runs on a worker thread and writes productionInfo, loadedBugList, recheckStatus and client
	 * on the activity for the main handler to read. Every run ends with either a single
	 * exceptionHandler message (what 0 or 1) or handler message 0. Message 0 may be preceded by
	 * exceptionHandler message 2.
	 */
	private class BarcodeRunnable implements Runnable {
		String barcode;
		public BarcodeRunnable(String barcode) {
			super();
			this.barcode = barcode;
		}

		@Override
		public void run() {
			// Shared results are reset first so a lookup that finds no record does not show the
			// previous barcode's data.
			loadedBugList = null;
			productionInfo = null;
			client = null;
			client = new WebClient();
			JSONObject js = new JSONObject();
			try {
				js.put("accountCode", accountCode);
				js.put("userCode", cancelRecheck_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("barcode", barcode);
				
				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.serverAction + "/CancelSemiCheckBarcode", 
						js.toString(),"application/json");

				JSONObject jobj = new JSONObject(result);

				// Each reply wraps Status, Message and Result in a d object. If d is missing,
				// optJSONObject returns null and the next call throws, which ends in the catch
				// block.
				JSONObject object = jobj.optJSONObject("d");
				int status = object.optInt("Status");
				// The lookup's Message is kept and later shown as the recheck status text.
				recheckStatus = object.optString("Message");
				if(status == 0) {
					String Result = object.optString("Result");
					
					// Result must be integer text; anything else throws NumberFormatException and
					// is reported through the catch block. An id of 0 or less skips the record
					// load, and message 0 is sent with nothing loaded.
					int dataId = Integer.parseInt(Result); //semiCheckId;
					if(dataId > 0) {
	
						client = null;
						client = new WebClient();
						JSONObject js1 = new JSONObject();
						
						
						js1.put("accountCode", accountCode);
						js1.put("userCode", cancelRecheck_userCode);
						js1.put("userPassword", password);
						js1.put("sessionKey", sessionkey);
						js1.put("semiCheckID", dataId);
						String result1 = client.doPost("http://" + ServerAddress_ip
								+ ":" + ServerAddress_duankou
								+ Constants.serverAction + "/GetSemiCheckByID",
								js1.toString(), "application/json");

						JSONObject jobj2 = new JSONObject(result1);
						JSONObject object2 = jobj2.optJSONObject("d");
						int status2 = object2.optInt("Status");
						String message2 = object2.optString("Message");
						if (status2 == 0) {
							String Result1 = object2.optString("Result");
	
							// Result is itself a JSON array in text form. Only its first record is
							// used, and an empty array leaves productionInfo null.
							JSONArray jsonArray1 = new JSONArray(Result1);
							if (jsonArray1 != null && jsonArray1.length() > 0) {
								JSONObject object3 = jsonArray1.optJSONObject(0);
								
								productionInfo = new ProductionInfo();
								
								int goodsId = object3.optInt("GoodsID");
								String goodsCode = object3.optString("GoodsCode");
								String goodsName = object3.optString("GoodsName");
								
								String specialSRepairFlag = object3.optString("SpecialRepairFlag");
								String trademarkName = object3.optString("LogoName");
								
								String groutingUserCode = object3.optString("GroutingUserCode");
								String mouldCode = object3.optString("MouldCode");
								// GroutingNum is read as an int and stored as text; it becomes "0"
								// when the key is absent.
								String groutingNum = String.valueOf(object3.optInt("GroutingNum"));
								String groutingDate = CommonUtil.commonDateConverter(object3.optString("GroutingDate"));
								
								String reSemiCheckDateTimeStart = CommonUtil.commonDateConverter(object3.optString("ReSemiCheckDateTimeStart"));
								
								productionInfo.setBarCode(barcode);
								productionInfo.setGoodsId(goodsId);
								productionInfo.setGoodsCode(goodsCode);
								productionInfo.setGoodsName(goodsName);
								
								// The repair flag and SemiCheckType are parsed with parseInt, so a
								// missing or non-numeric value throws and aborts the whole lookup.
								productionInfo.setSpecialDryRepairFlag(Integer.parseInt(specialSRepairFlag));
								productionInfo.setTrademarkName(trademarkName);
								
								productionInfo.setGroutingCode(groutingUserCode);
								productionInfo.setMouldCode(mouldCode);
								productionInfo.setGroutingNum(groutingNum);
								productionInfo.setGroutingDate(groutingDate);
								
								int reworkProcedureId = object3.optInt("ReworkProcedureID");
								String reworkProcedureCode = object3.optString("ReworkProcedureCode");
								String reworkPocedureName = object3.optString("ReworkProcedureName");
								int reworkWorknoId = object3.optInt("ReworkUserID");
								String reworkWorknoCode = object3.optString("ReworkUserCode");
								
								String Type = object3.optString("SemiCheckType");//semiCheckStatusId
								String recheckTypeId = object3.optString("ReSemiCheckType");
								
								productionInfo.setReworkProcedureId(reworkProcedureId);
								productionInfo.setReworkProcedureCode(reworkProcedureCode);
								productionInfo.setReworkPocedureName(reworkPocedureName);
								productionInfo.setReworkWorkNoId(reworkWorknoId);
								productionInfo.setReworkWorkNoCode(reworkWorknoCode);
							
								productionInfo.setSemiCheckStatusId(Integer.parseInt(Type));
								// The recheck type name comes from the first reply's Message, not
								// from this record.
								productionInfo.setRecheckTypeName(recheckStatus);
								productionInfo.setRecheckTypeId(recheckTypeId);
								
								int semiCheckId = object3.optInt("SemiCheckID");
								productionInfo.setSemiCheckId(semiCheckId);
								
								
								int recheckUserId = object3.optInt("ReSemiCheckUserID");
								String recheckUserCode = object3.optString("ReSemiCheckUserCode");
								productionInfo.setRecheckUserId(String.valueOf(recheckUserId));
								productionInfo.setRecheckUserCode(recheckUserCode);
								
								int semiCheckWorknoId = object3.optInt("SemiCheckUserID");
								String semiCheckWorknoCode = object3.optString("SemiCheckUserCode");
								productionInfo.setSemiCheckUserId(String.valueOf(semiCheckWorknoId));
								productionInfo.setSemiCheckUserCode(semiCheckWorknoCode);
								
								
								// Defects are collected only when the array is present and
								// non-empty. Otherwise loadedBugList stays null and handler case 0
								// leaves the shared list unchanged.
								JSONArray SemiCheckDefects = object3.optJSONArray("SemiCheckDefects");
								if (SemiCheckDefects != null && SemiCheckDefects.length() > 0) {
									loadedBugList = new ArrayList<SemiCheckDefectInfo>();
									for (int i = 0; i < SemiCheckDefects.length(); i++) {
										SemiCheckDefectInfo defectInfo = new SemiCheckDefectInfo();
										JSONObject object4 = SemiCheckDefects.optJSONObject(i);
										int defectId = object4.optInt("DefectID");
										String defectCode = object4.optString("DefectCode");
										String defectName = object4.optString("DefectName");
										DefectNo defectNo = new DefectNo();
										defectNo.setDefectId(defectId);
										defectNo.setDefectCode(defectCode);
										defectNo.setDefectName(defectName);
										defectInfo.setDefectNo(defectNo);
										
										int defectLocationId = object4.optInt("DefectPositionID");
										String defectLocationCode = object4.optString("DefectPositionCode");
										String defectLocationName = object4.optString("DefectPositionName");
										
										DefectLocation dp = new DefectLocation();
										dp.setDefectPositionId(defectLocationId);
										dp.setDefectPositionCode(defectLocationCode);
										dp.setDefectPositionName(defectLocationName);
										
										defectInfo.setDefectLocation(dp);
										
										String remakes = object4.optString("Remarks");
										
										defectInfo.setRemarks(remakes);
										
										int defectProcedureId = object4.optInt("DefectProcedureID");
										String defectProcedureCode = object4.optString("DefectProcedureCode");
										String defectProcedureName = object4.optString("DefectProcedureName");
										
										ReworkProcedureInfo rProcedureInfo = new ReworkProcedureInfo();
										
										rProcedureInfo.setReworkProcedureID(String.valueOf(defectProcedureId));
										rProcedureInfo.setReworkProcedureCode(defectProcedureCode);
										rProcedureInfo.setReworkProcedureName(defectProcedureName);
										
										defectInfo.setResponsibilityProcedure(rProcedureInfo);
										
										int userId = object4.optInt("DefectUserID");
										String userCode = object4.optString("DefectUserCode");
										String userName = object4.optString("DefectUserName");
										int productionDataId = object4.optInt("DefectProductionDataID");
										
										WorkNo w = new WorkNo();
										w.setUserId(userId);
										w.setUserCode(userCode);
										w.setUserName(userName);
										w.setProductionDataId(productionDataId);
										defectInfo.setWorkno(w);
										
										JSONArray DefectResponsibles = object4.optJSONArray("DefectResponsibles");
										if (DefectResponsibles != null && DefectResponsibles.length() > 0) {
											List<DutyPerson> dutyPersons = new ArrayList<DutyPerson>(); 
											for (int k = 0; k < DefectResponsibles.length(); k++) {
												JSONObject responsibleObj = DefectResponsibles.optJSONObject(k);
												int staffId = responsibleObj.optInt("StaffID");
												String staffCode = responsibleObj.optString("StaffCode");
												String staffName = responsibleObj.optString("StaffName");
												int staffStatus = responsibleObj.optInt("StaffStatus");
												int uJobsID = responsibleObj.optInt("UJobsID");
												int sJobsID = responsibleObj.optInt("SJobsID");
												DutyPerson person = new DutyPerson();
												person.setStaffId(staffId);
												person.setStaffCode(staffCode);
												person.setStaffName(staffName);
												person.setStaffStatus(staffStatus);
												person.setuJobsId(uJobsID);
												person.setsJobsId(sJobsID);
												
												// Each responsible staff entry is stamped with the
												// defect's user id and code taken from w.
												person.setUserId((int)w.getUserId());
												person.setUserCode(w.getUserCode());
												dutyPersons.add(person);
											}
											defectInfo.setDutyPersonList(dutyPersons);
										}
										loadedBugList.add(defectInfo);
									}
								} 
								
								/**获取允许取消复检的天数**/
								client = null;
								// This setting check runs only after a record was parsed. Its
								// outcome never stops message 0; it only decides whether save is
								// hidden.
								client = new WebClient();
								JSONObject js2 = new JSONObject();
								js2.put("accountCode", accountCode);
								js2.put("userCode", cancelRecheck_userCode);
								js2.put("userPassword", password);
								js2.put("sessionKey", sessionkey);
								js2.put("settingcode", "S_PM_008");
								
								String result2 = client.doPost("http://" + ServerAddress_ip + ":"
										+ ServerAddress_duankou + Constants.serverAction + 
										"/GetSystemSettingDataByCode", js2.toString(),"application/json");
								JSONObject jobj3 = new JSONObject(result2);
								JSONObject object5 = jobj3.optJSONObject("d");
								int status3 = object5.optInt("Status");
								String message3 = object5.optString("Message");
								if(status3 == 0) {
									
									String Result2 = object5.optString("Result");
									
									JSONArray jsonArray2 = new JSONArray(Result2);
									if(jsonArray2 != null && jsonArray2.length() > 0) {
										JSONObject object6 = jsonArray2.optJSONObject(0);
										String settingvalue = object6.optString("SETTINGVALUE");
										// An empty setting, or a day count of 0 or less, skips the
										// allow-cancel check, so save stays available. A
										// non-numeric value throws into the catch block.
										if(!TextUtils.isEmpty(settingvalue)) {
											int days = Integer.parseInt(settingvalue);
											if(days > 0) {
												client = null;
												client = new WebClient();
												JSONObject js3 = new JSONObject();
												js3.put("accountCode", accountCode);
												js3.put("userCode", cancelRecheck_userCode);
												js3.put("userPassword", password);
												js3.put("sessionKey", sessionkey);
												// orgTime is the record's recheck start time after
												// CommonUtil.commonDateConverter, and it is sent
												// with the day count and the setting code.
												js3.put("orgTime", reSemiCheckDateTimeStart);
												js3.put("days", days);
												js3.put("settingCode", "S_PM_008");
												
												String result3 = client.doPost("http://" + ServerAddress_ip + ":"
														+ ServerAddress_duankou + Constants.serverAction + 
														"/BarcodeAllowCancel", js3.toString(),"application/json");
												JSONObject jobj4 = new JSONObject(result3);
												JSONObject object7 = jobj4.optJSONObject("d");
												int status4 = object7.optInt("Status");
												String message4 = object7.optString("Message");
												
												// A non-zero Status here sends message 2, which
												// hides save. Processing then continues to message
												// 0, so the details still show.
												if(status4 != 0) {
													
													Bundle b = new Bundle();
													b.putString("message", message4);
													b.putInt("status", status4);
													Message m = new Message();
													m.what = 2;
													m.setData(b);
													exceptionHandler.sendMessage(m);
													
												}
											} 
										}
									}
								} else {
			
									// A failed setting read is handled like a refusal: save is
									// hidden and the message is shown.
									Bundle b = new Bundle();
									b.putString("message", message3);
									b.putInt("status", status3);
									Message m = new Message();
									m.what = 2;
									m.setData(b);
									exceptionHandler.sendMessage(m);
									
								}
								
								 
								
							}
						} else {
							// A failed record load stops here without message 0, so the views keep
							// the blanks set at scan start.
							Message m = new Message();
							m.what = 1;
							Bundle b = new Bundle();
							b.putInt("status", status2);
							b.putString("message", message2);
							m.setData(b);
							exceptionHandler.sendMessage(m);
							return;
						}
					}
					
					// Reached by every lookup whose first Status was 0, including an id of 0 or
					// less and refusals already reported with message 2.
					handler.sendEmptyMessage(0);
				
				} else {
					
					Message m = new Message();
					m.what = 1;
					Bundle b = new Bundle();
					b.putInt("status", status);
					b.putString("message", recheckStatus);
					m.setData(b);
					exceptionHandler.sendMessage(m);
				}
					
			} catch (Exception e) {
				// Network, JSON and number-format errors all end here and are reported as
				// exceptionHandler message 0 with a fixed text.
				e.printStackTrace();
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络异常");
				m.setData(b);
				exceptionHandler.sendMessage(m);
			}
		}

	}
	
	
	/**
	 * Posts the cancel-recheck entry for the looked-up record from a worker thread and hands the
	 * raw reply to handler message 1, which parses it on the main thread.
	 */
	private class SaveRunnable implements Runnable {

		String type;
		String barcode;
		
		public SaveRunnable(String type,String barcode) {
			super();
			this.type = type;
			this.barcode = barcode;
		}

		@Override
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("accountCode", accountCode);
				jsonObject.put("userCode", cancelRecheck_userCode);
				jsonObject.put("userPassword", password);
				jsonObject.put("sessionKey", sessionkey);
				
				JSONArray entityobj = new JSONArray();
				JSONObject js1 = new JSONObject();
				
				js1.put("SemiCheckCategory", "3");  // semiCheckCategory = 3  取消复检
				// When type is null, JSONObject.put removes the key, so ReSemiCheckType is left
				// out of the entry.
				js1.put("ReSemiCheckType", type);   // recheckType 类型的id
				js1.put("BarCode", barcode);
				// productionInfo must be set here. If it is null, getSemiCheckId throws and the
				// save is reported through exceptionHandler message 0.
				js1.put("SemiCheckID", productionInfo.getSemiCheckId()); 
				entityobj.put(js1);
				
				jsonObject.put("entityobj", entityobj);
				
				client = new WebClient();
			
				
				// This URL puts Constants.SAVE_SEMI_CHECK_INFO directly after the port, without
				// Constants.serverAction.
				String result = client.doPost("http://" + ServerAddress_ip + ":"
						+ ServerAddress_duankou + Constants.SAVE_SEMI_CHECK_INFO,
						jsonObject.toString(),"application/json");
				
				// The reply is passed unparsed; handler case 1 decides whether the save succeeded.
				Bundle b = new Bundle();
				b.putString("result",result);
				Message message = new Message();
				message.what = 1;
				message.setData(b);
				handler.sendMessage(message);
			} catch (Exception e) {
				// Any failure while building or sending the request is reported with the same
				// fixed text as a lookup exception.
				e.printStackTrace();
				Message messageE = new Message();
				messageE.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络异常");
				messageE.setData(b);
				exceptionHandler.sendMessage(messageE);
			}
		}
	}
	
}
