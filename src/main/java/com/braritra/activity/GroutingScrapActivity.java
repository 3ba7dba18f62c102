/*
 * Records a scrapped grouting product: a scanned or typed barcode is looked up on the server, a
 * responsible work number is resolved to a user and then to staff rows, a scrap reason and audit
 * status are picked, and everything is posted back in one save request. Each network call is a
 * Runnable posted to a freshly started HandlerThread kept in thread and mHandler. Each reports
 * back by sending a Message to one of three main-thread handlers, which parse the reply's "d"
 * object, treat Status 0 as success and update the widgets. The barcode reply fills the product
 * fields that clearData resets and SaveRunnable sends, while barcodeValid and worknoValid gate the
 * save checks. Text watchers on both inputs drop the matching flag on every edit and schedule
 * upper-casing of lowercase letters.
 */
package com.braritra.activity;

import android.app.Activity;
import android.app.Service;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.braritra.adapter.AuditStatusAdapter;
import com.braritra.adapter.DutyPersonAdapter;
import com.braritra.adapter.ScrapReasonSpinnerAdapter;
import com.braritra.model.AuditStatus;
import com.braritra.model.DutyPerson;
import com.braritra.model.ScrapReason;
import com.braritra.model.WorkNo;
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

public class GroutingScrapActivity extends Activity{
	private SharedPreferences preferences;
	/**
	 * Server address and account fields read from the "user" preferences in onCreate; every
	 * request body built below carries the same four account fields.
	 */
	private String serverAddress_ip,serverAddress_port,groutingScrap_userCode,accountCode,password,sessionkey;
	private TextView title,back,barcodeTv,goodsCodeTv,groutingLineTv,mouldCodeTv,groutingUserCodeTv,scrapDateTv;
	private ImageButton back_btn;
	private EditText barcodeEdt,worknoEdt,remarksEdt;
	private Spinner scrapReasonSpinner,auditSpinner;
	private ListView dutyPersonLstView;
	/**
	 * Product fields copied from the first row of the barcode reply in handler case 1, blanked by
	 * clearData and sent as-is by SaveRunnable.
	 */
	private String barcode,goodsCode,goodsName,groutingDate,groutingLineCode,groutingLineName,groutingMouldCode
			,mouldCode,groutingUserCode,groutingNum,workno,remarks,scrapDate;
	/**
	 * scrapType is set to 0 or 1 by the open-mould toggle and clearData; scrapReasonId and
	 * auditStatusId are copied from the spinners only when save passes validation.
	 */
	private int goodsId,groutingDailyDetailId,groutingDailyId,groutingLineId,groutingLineDetailId,gMouldTypeId,
			groutingUserId,scrapReasonId,scrapType,auditStatusId;
	private ImageView openMoldImg;
	private View dutyPersonLine;
	/**
	 * True while the spinner lists open-mould reasons (type "0"); clearData puts it back to false.
	 */
	private boolean openMoldFlag=false;
	/**
	 * Handler of the current background thread; each new request replaces it, and the result
	 * handlers quit its looper once a reply arrives so the worker thread ends.
	 */
	private Handler mHandler;
	private HandlerThread thread;
	private WebClient client=null;
	private Button saveBtn;
	/**
	 * Built in saveHandler case 0 with every entry checked; checkedDutyPersonList is the subset
	 * taken from it at save time and read by SaveRunnable.
	 */
	private List<DutyPerson> dutyPersonList;
	private List<DutyPerson> checkedDutyPersonList;
	/**
	 * scrapReasonList keeps every reason from the server, while moldScrapReasonList is the
	 * filtered list the spinner shows; the same list object is cleared and refilled in place.
	 */
	private List<ScrapReason> moldScrapReasonList;
	private List<ScrapReason> scrapReasonList;
	private DutyPersonAdapter dutypersonAdapter;
	/**
	 * Delays UpperCase on the main thread so upper-casing happens after typing pauses.
	 */
	private Handler upperH=new Handler();
	private String userUpper,barcodeUpper;
	private List<AuditStatus> auditList = null;
	private AuditStatusAdapter auditStatusAdapter;
	private ScrapReasonSpinnerAdapter scrapReasonAdapter;
	private WorkNo wn;
	/**
	 * Set true inside DutyPersonRunnable once the work number resolves; any edit of the work
	 * number field sets it back to false.
	 */
	private boolean worknoValid=false;
	/**
	 * Set true in handler case 1 only when the barcode lookup returns at least one row; any edit
	 * of the barcode field clears it.
	 */
	private boolean barcodeValid=false;
	private Handler barcodeUpperH=new Handler();
	
	Runnable BarcodeUpperCase=new Runnable() {
		
		// Rewrites the barcode field in upper case with the caret at the end; the rewrite fires
		// the watcher again, which clears barcodeValid and finds no lowercase letter, so nothing
		// is posted again.
		@Override
		public void run() {
			barcodeEdt.setText(barcodeUpper.toUpperCase());
			barcodeEdt.setSelection(barcodeUpper.length());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before allListeners, which attaches listeners to the views it finds.
		setContentView(R.layout.activity_grouting_scrap);
		initView();
		// Preferences are read before the scrap reason request is posted because
		// ScrapReasonRunnable builds its URL and body from these fields.
		preferences=getSharedPreferences("user", MODE_PRIVATE);
		serverAddress_ip=preferences.getString("ServerAddress_ip", "");
		serverAddress_port=preferences.getString("ServerAddress_duankou", "");
		accountCode=preferences.getString("AccountCode", "");
		groutingScrap_userCode=preferences.getString("UserCode", "");
		password=preferences.getString("UserPassword", "");
		sessionkey=preferences.getString("SessionKey", "");
		title.setText("成型报损");
		allListeners();
		// Closed by handler case 0 when the reasons arrive, or by barcodeHandler case 0 when the
		// request fails.
		ProcessDialogUtils.showProcessDialog(GroutingScrapActivity.this);
		thread=null;
		thread=new HandlerThread("scrapReasonHandlerThread",5);
		thread.start();
		mHandler=null;
		mHandler=new Handler(thread.getLooper());
		ScrapReasonRunnable scrapReasonRunnable=new ScrapReasonRunnable();
		// The reply comes back as what 0 to handler, which fills both reason lists and the
		// spinner.
		mHandler.post(scrapReasonRunnable);
	}
	
	private void initView(){
		barcodeEdt=(EditText) findViewById(R.id.barcode_txt);
		// Sets the input type without changing the key listener, so the numeric keyboard shows
		// while scanner letters still arrive.
		barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		barcodeEdt.setFocusable(true);
		barcodeEdt.requestFocus();
		title=(TextView) findViewById(R.id.title);
		back=(TextView) findViewById(R.id.back);
		back_btn=(ImageButton) findViewById(R.id.left_img);
		worknoEdt=(EditText) findViewById(R.id.worknoEdt);
		scrapReasonSpinner=(Spinner) findViewById(R.id.scrapReasonSpin);
		dutyPersonLstView=(ListView) findViewById(R.id.lstview);
		barcodeTv=(TextView) findViewById(R.id.barcodeTv);
		goodsCodeTv=(TextView) findViewById(R.id.productcodetxt);
		groutingLineTv=(TextView) findViewById(R.id.groutingLineTxt);
		mouldCodeTv=(TextView) findViewById(R.id.mouldCodeTxt);
		groutingUserCodeTv=(TextView) findViewById(R.id.groutingWorkNoTxt);
		scrapDateTv=(TextView) findViewById(R.id.scrapDatetxt);
		// The scrap date is taken once when the screen opens and sent unchanged with every save.
		scrapDate=CommonUtil.getCurrentDate();
		scrapDateTv.setText(scrapDate);
		auditSpinner=(Spinner) findViewById(R.id.auditStatusSpinner);
		saveBtn=(Button) findViewById(R.id.saveBtn);
		remarksEdt=(EditText) findViewById(R.id.memoEdt);
		openMoldImg=(ImageView) findViewById(R.id.scrapTypeCheck);
		dutyPersonLine=findViewById(R.id.listlin);
	}
	
	private void allListeners(){
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Checks run in a fixed order and stop at the first failure with a toast: barcode, its
		// validation, audit status, work number, its validation, duty persons, a checked person,
		// scrap reason.
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reads the barcode from the label filled by the lookup, not from the input field,
				// which handler case 1 empties after every lookup.
				barcode=barcodeTv.getText().toString();
				if(TextUtils.isEmpty(barcode)){
					CustomToast.showToast(getApplicationContext(), "产品条码不能为空", 1000);
				}else if(barcodeValid == false){
					CustomToast.showToast(getApplicationContext(), "请验证产品条码", 1000);
				}else{
					// The audit spinner has its single entry only after a successful barcode
					// lookup; before that getSelectedItem returns null.
					AuditStatus as=(AuditStatus) auditSpinner.getSelectedItem();
					if(as == null){
						CustomToast.showToast(getApplicationContext(), "审核状态不能为空", 2000);
					}else{
						auditStatusId=as.getAuditStatusId();
						workno=worknoEdt.getText().toString();
						if(TextUtils.isEmpty(workno)){
							CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 1000);
						}else if(worknoValid == false){
							CustomToast.showToast(getApplicationContext(), "请验证责任工号", 1000);
						}else if(dutyPersonList==null || dutyPersonList.size()==0){
							CustomToast.showToast(getApplicationContext(), "责任人不能为空", 1000);
						}else if(dutyPersonList!=null && dutyPersonList.size()>0 && CommonUtil.CheckedDutyPersonStatus(dutyPersonList) == false){
							CustomToast.showToast(getApplicationContext(), "必须选中一个责任人", 2000);
						}else{
							checkedDutyPersonList=CommonUtil.getCheckedDutyPersonList(dutyPersonList);
							ScrapReason sr=(ScrapReason) scrapReasonSpinner.getSelectedItem();
							if(sr == null){
								CustomToast.showToast(getApplicationContext(), "损坯原因不能为空", 2000);
							}else{
								scrapReasonId=sr.getDictionaryId();
								remarks=remarksEdt.getText().toString();
								// Disabled to stop a second submit; saveHandler case 1 or
								// barcodeHandler case 0 enables it again.
								saveBtn.setEnabled(false);
								thread=new HandlerThread("saveThread",5);
								thread.start();
								mHandler=new Handler(thread.getLooper());
								SaveRunnable saveRunnable=new SaveRunnable();
								mHandler.post(saveRunnable);
							}
						}
					}
				}
			}
		});
		
		// Toggles between open-mould scrap reasons (type "0") and regular ones (type "1")
		openMoldImg.setOnClickListener(new OnClickListener() {
			
			// The reason list is emptied first so a tap always rebuilds it from scrapReasonList;
			// if that full list is missing or empty, the flag and scrapType stay as they were.
			@Override
			public void onClick(View arg0) {
				if(moldScrapReasonList != null && moldScrapReasonList.size() > 0){
					moldScrapReasonList.clear();
					if(scrapReasonAdapter != null){
						scrapReasonAdapter.notifyDataSetChanged();
					}
				}
				if(scrapReasonList != null && scrapReasonList.size() > 0){
					// Example: reasons typed "0","1","1" give one open-mould reason and scrapType
					// 0 on the first tap, then two regular reasons and scrapType 1 on the next.
					if(openMoldFlag==false){
						openMoldFlag=true;
						scrapType=0;
						for(ScrapReason sr:scrapReasonList){
							if(sr.getScrapType().equals("0")){
								moldScrapReasonList.add(sr);
							}
						}
						openMoldImg.setBackgroundResource(R.drawable.check_pressed);
					}else{
						openMoldFlag=false;
						scrapType=1;
						for(ScrapReason sr:scrapReasonList){
							if(sr.getScrapType().equals("1")){
								moldScrapReasonList.add(sr);
							}
						}
						openMoldImg.setBackgroundResource(R.drawable.check);
					}
					// A new adapter resets the spinner's selection to the first reason of the new
					// subset.
					scrapReasonAdapter=new ScrapReasonSpinnerAdapter(GroutingScrapActivity.this,moldScrapReasonList);
					scrapReasonSpinner.setAdapter(scrapReasonAdapter);
				}
			}
		});
		
		worknoEdt.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
				// Only the Go action starts a lookup; returning true consumes every editor action,
				// including the ones ignored here.
				if(actionId==EditorInfo.IME_ACTION_GO){
					workno=worknoEdt.getText().toString();
					if(TextUtils.isEmpty(workno)){
						CustomToast.showToast(getApplicationContext(), "责任工号不能为空", 2000);
					}else{
						// Quitting the old looper drops any request still queued on it before
						// mHandler is replaced.
						if(mHandler != null){
							mHandler.getLooper().quit();
						}
						thread=new HandlerThread("dutyPersonThread", 5);
						thread.start();
						mHandler=new Handler(thread.getLooper());
						// The result goes to saveHandler case 0 on success and to barcodeHandler
						// otherwise.
						DutyPersonRunnable dutyPersonRunnable=new DutyPersonRunnable(workno);
						mHandler.post(dutyPersonRunnable);
					}
				}
				return true;
			}
		});
		
		worknoEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				worknoValid=false;
				userUpper=worknoEdt.getText().toString();
				// Schedule upper-casing when a lowercase ASCII letter is present
				for(int i=0;i<userUpper.length();i++){
					// Codes 97 to 122 are ASCII 'a' to 'z'; one post is made per lowercase letter,
					// so "ab1" queues two runs, each writing "AB1" because UpperCase reads
					// userUpper when it runs.
					if(userUpper.charAt(i) + 0 >= 97 
							&& userUpper.charAt(i) + 0 <=122){
						upperH.postDelayed(UpperCase, 300);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		barcodeEdt.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// Go submits whatever is in the field; clearData first blanks the previous product
				// so stale data is not shown during the lookup.
				if(arg1==EditorInfo.IME_ACTION_GO){
					clearData();
					String barcode=barcodeEdt.getText().toString().trim();
					if(!TextUtils.isEmpty(barcode)){
						ProcessDialogUtils.showProcessDialog(GroutingScrapActivity.this);
						// The field is disabled and locked by the filter below until handler case
						// 1 or barcodeHandler case 0 restores it.
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						// Block further input while the barcode is being looked up
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								// Insertions (non-empty source) are replaced by an empty string
								// and deletions (empty source) get back the original dest slice,
								// so the text cannot change either way.
								return source.length()<1?dest.subSequence(dstart, dend):"";
							}
						}});
						// Any earlier request's looper is quit so only this lookup's reply is
						// pending.
						if(mHandler != null){
							mHandler.getLooper().quit();
						}
						thread=null;
						thread=new HandlerThread("BarCodeThread", 5);
						thread.start();
						mHandler=null;
						mHandler=new Handler(thread.getLooper());
						// The reply comes back as what 1 to handler.
						BarcodeRunnable barcodeRunnable=new BarcodeRunnable(barcode);
						mHandler.post(barcodeRunnable);
					}
				}
				return true;
			}
		});
		
		barcodeEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Editing invalidates the barcode; BarcodeUpperCase's rewrite also passes through
				// here.
				barcodeValid = false;
				barcodeUpper=barcodeEdt.getText().toString();
				for(int i=0;i<barcodeUpper.length();i++){
					if(barcodeUpper.charAt(i) + 0 >= 97 
							&& barcodeUpper.charAt(i) + 0 <=122){
						barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// A scanner terminates the barcode with a newline
				if(barcodeEdt.getText().toString().contains("\n")){
					clearData();
					// Example: a scan of "ab12\n" gives "ab12", since trim strips a trailing
					// newline and replaceAll removes any inside.
					barcode=barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
					if(!TextUtils.isEmpty(barcode)){
						// Same steps as the Go path: show progress, lock the field, replace the
						// worker thread and post the lookup.
						ProcessDialogUtils.showProcessDialog(GroutingScrapActivity.this);
						barcodeEdt.setEnabled(false);
						barcodeEdt.setFocusable(false);
						barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
							
							@Override
							public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
								return source.length()<1?dest.subSequence(dstart, dend):"";
							}
						}});
						if(mHandler != null){
							mHandler.getLooper().quit();
						}
						thread=null;
						thread=new HandlerThread("BarCoderThread", 5);
						thread.start();
						mHandler=null;
						mHandler=new Handler(thread.getLooper());
						BarcodeRunnable barcodeRunnable=new BarcodeRunnable(barcode);
						mHandler.post(barcodeRunnable);
					}
				}
			}
		});
	}
	
	/**
	 * Resets the product labels and fields, empties the audit list and rebuilds the spinner with
	 * regular (type "1") reasons; barcodeValid, worknoValid, the work number field and the duty
	 * person list are left for callers to reset.
	 */
	private void clearData(){
		barcodeTv.setText("");
		goodsCodeTv.setText("");
		groutingLineTv.setText("");
		mouldCodeTv.setText("");
		groutingUserCodeTv.setText("");
		if(auditList != null && auditList.size() > 0){
			auditList.clear();
			if(auditStatusAdapter != null){
				auditStatusAdapter.notifyDataSetChanged();
			}
		}
		// Cleared in place so an adapter already bound to this list sees the change.
		if(moldScrapReasonList != null && moldScrapReasonList.size() > 0){
			moldScrapReasonList.clear();
			if(scrapReasonAdapter != null){
				scrapReasonAdapter.notifyDataSetChanged();
			}
		}
		openMoldFlag=false;
		scrapType=1;
		// moldScrapReasonList is non-null here because handler case 0 creates both lists together.
		if(scrapReasonList != null && scrapReasonList.size() > 0){
			for(ScrapReason sr:scrapReasonList){
				if(sr.getScrapType().equals("1")){
					moldScrapReasonList.add(sr);
				}
			}
			openMoldImg.setBackgroundResource(R.drawable.check);
			scrapReasonAdapter=new ScrapReasonSpinnerAdapter(GroutingScrapActivity.this,moldScrapReasonList);
			scrapReasonSpinner.setAdapter(scrapReasonAdapter);
		}
		// Numeric ids go back to 0 and text fields to "", the values SaveRunnable would send if
		// called now.
		goodsId=0;goodsCode="";goodsName="";groutingDailyDetailId=0;groutingDailyId=0;
		groutingLineId=0;groutingLineCode="";groutingLineName="";groutingLineDetailId=0;
		groutingMouldCode="";mouldCode="";gMouldTypeId=0;groutingUserId=0;
		groutingUserCode="";groutingNum="";barcode="";
	}
	
	Runnable UpperCase=new Runnable() {
		
		// Same delayed upper-casing as BarcodeUpperCase, for the work number field.
		@Override
		public void run() {
			worknoEdt.setText(userUpper.toUpperCase());
			worknoEdt.setSelection(userUpper.length());
		}
	};
	
	/**
	 * Created on the main thread with the no-argument constructor, so its messages run on the main
	 * looper; what 0 carries scrap reasons and what 1 the barcode lookup.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				// Clears pending work and quits the worker looper so its thread ends; a later
				// request starts a new one.
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String result1 = msg.getData().getString("result");
				try {
					JSONObject jo2 = new JSONObject(result1);
					JSONObject jo3 = jo2.getJSONObject("d");
					int status = jo3.optInt("Status");
					String message = jo3.optString("Message");
					JSONArray jArray;
					// Status 0 marks success; any other value shows the server's message in a
					// dialog.
					if(status == 0){
						String result = jo3.optString("Result");
						// Result holds the array as a JSON string, so it is parsed a second time.
						jArray = new JSONArray(result);
						if(jArray != null && jArray.length() > 0){
							// Both lists are replaced only when the array has entries; an empty
							// array leaves earlier lists in place and shows a toast.
							moldScrapReasonList = new ArrayList<ScrapReason>();
							scrapReasonList = new ArrayList<ScrapReason>();
							for(int i=0;i<jArray.length();i++){
								JSONObject jObject = jArray.optJSONObject(i);
								int scrapReasonId = jObject.optInt("SCRAPREASONID");
								String scrapReason = jObject.optString("SCRAPREASON");
								String scrapType = jObject.optString("SCRAPTYPE");
								ScrapReason sr = new ScrapReason();
								sr.setDictionaryId(scrapReasonId);
								sr.setDictionaryValue(scrapReason);
								sr.setScrapType(scrapType);
								scrapReasonList.add(sr);
								// Only type "1" reasons go into the initial spinner list, matching
								// openMoldFlag false.
								if(scrapType.equals("1")){
									moldScrapReasonList.add(sr);
								}
							}
						}else{
							Toast.makeText(getApplicationContext(), "损坯原因不存在", Toast.LENGTH_SHORT).show();
						}
					}else{
						CommonUtil.setDefault(2,getApplicationContext());
						CommonUtil.showAlertDialog(status, message, GroutingScrapActivity.this);
					}
					// The spinner gets an adapter only when there is at least one reason to show.
					if(moldScrapReasonList != null && moldScrapReasonList.size() > 0){
						scrapReasonAdapter = new ScrapReasonSpinnerAdapter(GroutingScrapActivity.this, moldScrapReasonList);
						scrapReasonSpinner.setAdapter(scrapReasonAdapter);
						scrapReasonSpinner.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				String result2=msg.getData().getString("result");
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result2);
					JSONObject jObject=jsonObject.getJSONObject("d");
					int status=jObject.optInt("Status");
					String message=jObject.optString("Message");
					// Whatever the outcome, the input field is emptied, re-enabled and focused for
					// the next scan.
					barcodeEdt.setEnabled(true);
					barcodeEdt.setText("");
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.requestFocus();
					barcodeEdt.findFocus();
					// A filter returning null keeps input unchanged, replacing the blocking filter
					// set before the lookup.
					barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
						
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
							return null;
						}
					}});
					CommonUtil.BarcodeMaxLength(barcodeEdt,50);
					JSONArray jArray;
					JSONObject jObject2;
					if(status == 0){
						String result = jObject.optString("Result");
						jArray = new JSONArray(result);
						// Only the first row of the reply is used.
						if(jArray != null && jArray.length() > 0){
							barcodeValid = true;
							jObject2 = (JSONObject) jArray.get(0);
							goodsId = jObject2.optInt("GOODSID");
							goodsCode = jObject2.optString("GOODSCODE");
							goodsName = jObject2.optString("GOODSNAME");
							groutingDailyDetailId = jObject2.optInt("GROUTINGDAILYDETAILID");
							groutingDailyId = jObject2.optInt("GROUTINGDAILYID");
							groutingLineId = jObject2.optInt("GROUTINGLINEID");
							groutingLineCode = jObject2.optString("GROUTINGLINECODE");
							groutingLineName = jObject2.optString("GROUTINGLINENAME");
							groutingLineDetailId = jObject2.optInt("GROUTINGLINEDETAILID");
							// The date is converted before it is kept, and SaveRunnable sends the
							// converted value.
							groutingDate = CommonUtil.commonDateConverter(jObject2.optString("GROUTINGDATE"));
							groutingMouldCode = jObject2.optString("GROUTINGMOULDCODE");
							mouldCode = jObject2.optString("MOULDCODE");
							gMouldTypeId = jObject2.optInt("GMOULDTYPEID");
							groutingUserId = jObject2.optInt("GROUTINGUSERID");
							groutingUserCode = jObject2.optString("GROUTINGUSERCODE");
							groutingNum = String.valueOf(jObject2.optInt("GROUTINGNUM"));
							barcode = jObject2.optString("BARCODE");
							barcodeTv.setText(barcode);
							goodsCodeTv.setText(goodsCode);
							groutingLineTv.setText(groutingLineCode);
							mouldCodeTv.setText(groutingMouldCode);
							groutingUserCodeTv.setText(groutingUserCode);
							// Prefilling the work number fires its watcher, which clears
							// worknoValid; the lookup posted below sets it again once the code
							// resolves.
							worknoEdt.setText(groutingUserCode);
							
							// The audit spinner gets one fixed entry with id 1, so a successful
							// lookup is what makes an audit status selectable.
							AuditStatus as = new AuditStatus();
							as.setAuditStatusId(1);
							as.setAuditStatusName("审核通过");
							auditList = new ArrayList<AuditStatus>();
							auditList.add(as);
							auditStatusAdapter = new AuditStatusAdapter(GroutingScrapActivity.this, auditList);
							auditSpinner.setAdapter(auditStatusAdapter);
							
							// The worker looper was quit above, so a new thread is started to
							// fetch the responsible staff for the grouting user code.
							thread = new HandlerThread("dutyPersonThread", 5);
							thread.start();
							mHandler = new Handler(thread.getLooper());
							DutyPersonRunnable dutyPersonRunnable = new DutyPersonRunnable(groutingUserCode);
							mHandler.post(dutyPersonRunnable);
						}else{
							// An empty result array counts as an unknown barcode.
							barcodeValid=false;
							CommonUtil.showBarCodeAlertDialog(status, "此条码不存在", GroutingScrapActivity.this, barcodeEdt, null, null);
							CommonUtil.setDefault(2,getApplicationContext());
						}
					}else{
						CommonUtil.setDefault(2,getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, GroutingScrapActivity.this, barcodeEdt, null, null);
					}
				} catch (JSONException e) {
					// On a parse error the field is unlocked with an empty filter array before the
					// length call.
					e.printStackTrace();
					barcodeEdt.setEnabled(true);
					barcodeEdt.setFocusable(true);
					barcodeEdt.setFocusableInTouchMode(true);
					barcodeEdt.setFilters(new InputFilter[0]);
					CommonUtil.BarcodeMaxLength(barcodeEdt,50);
				}
				break;
			}
		}
	};
	
	private class ScrapReasonRunnable implements Runnable{

		/**
		 * Runs on the worker thread; sends the account fields with the GetScrapReasonData action
		 * and posts the raw reply to handler as what 0.
		 */
		@Override
		public void run() {
			client=null;
			client=new WebClient();
			JSONObject js=new JSONObject();
			try {
				js.put("accountCode", accountCode);
				js.put("userCode", groutingScrap_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("action", "GetScrapReasonData");
				js.put("module", "GroutingScrapProduct");
				// The URL is built from the stored address, port and Constants.serverAction,
				// ending in DoAction.
				String result=client.doPost("http://"+serverAddress_ip+":"+serverAddress_port+Constants.serverAction+"/DoAction", js.toString(), "application/json");
				Bundle b=new Bundle();
				Message m=new Message();
				m.what=0;
				b.putString("result", result);
				m.setData(b);
				handler.sendMessage(m);
			} catch (Exception e) {
				Bundle b=new Bundle();
				Message m=new Message();
				m.what=0;
				b.putString("message", "网络连接异常");
				m.setData(b);
				barcodeHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
		
	}
	
	private class BarcodeRunnable implements Runnable{
		String barcode;
		public BarcodeRunnable(String barcode){
			this.barcode=barcode;
		}
		/**
		 * Runs on the worker thread; sends the barcode under GetGroutingDailyDetail and posts the
		 * reply to handler as what 1.
		 */
		@Override
		public void run() {
			client=null;
			client=new WebClient();
			JSONObject js=new JSONObject();
			try {
				js.put("accountCode", accountCode);
				js.put("userCode", groutingScrap_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("action", "GetGroutingDailyDetail");
				js.put("module", "GroutingScrapProduct");
				JSONObject data=new JSONObject();
				data.put("BarCode", barcode);
				// jsonData is sent as a JSON string nested inside the outer object, not as an
				// object.
				js.put("jsonData", data.toString());
				String result=client.doPost("http://"+serverAddress_ip+":"+serverAddress_port+Constants.serverAction+"/DoAction", js.toString(), "application/json");
				
				Bundle bundle=new Bundle();
				bundle.putString("result", result);
				Message message=new Message();
				message.what=1;
				message.setData(bundle);
				handler.sendMessage(message);
			} catch (Exception e) {
				// A failure goes to barcodeHandler case 0, which closes the dialog and unlocks the
				// barcode field.
				Bundle b=new Bundle();
				Message m=new Message();
				m.what=0;
				b.putString("message", "网络连接异常");
				m.setData(b);
				barcodeHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
		
	}
	
	private class DutyPersonRunnable implements Runnable{
		String workno;
		
		public DutyPersonRunnable(String workno){
			this.workno=workno;
		}
		/**
		 * Makes two calls in sequence on the worker thread: GetUserCode resolves the work number,
		 * then SearchHrStaffInfo fetches staff for the resolved user id.
		 */
		@Override
		public void run() {
			try {
				client=null;
				client=new WebClient();
				JSONObject js1 = new JSONObject();
				js1.put("accountCode", accountCode);
				js1.put("userCode", groutingScrap_userCode);
				js1.put("userPassword", password);
				js1.put("sessionKey", sessionkey);
				js1.put("usercode", workno);
				String result1 = client.doPost("http://"+serverAddress_ip+":"+serverAddress_port+Constants.serverAction+"/GetUserCode", js1.toString(), "application/json");
				
				JSONObject j1 = new JSONObject(result1);
				// If "d" is missing, j2 is null and the next call throws into the catch below,
				// which reports the network message.
				JSONObject j2 = j1.optJSONObject("d");
				int status2 = j2.optInt("Status");
				String message2 = j2.optString("Message");
				if(status2 == 0){
					String result2 = j2.optString("Result");
					JSONObject jo3 = new JSONObject(result2);
					JSONArray jarray3 = jo3.optJSONArray("TUser");
					if(jarray3 != null && jarray3.length() > 0){
						JSONObject j4 = jarray3.optJSONObject(0);
						// The user id is read as a double and sent back the same way in the staff
						// request.
						double userId = j4.optDouble("USERID");
						String userCode = j4.optString("USERCODE");
						String userName1 = j4.optString("USERNAME");
						wn = new WorkNo();
						wn.setUserId(userId);
						wn.setUserCode(userCode);
						wn.setUserName(userName1);
						// Set before the staff lookup, so a failure in that second call does not
						// reset it here.
						worknoValid=true;
						
						// Work number is valid; fetch the staff who share responsibility
						client = new WebClient();
						JSONObject js2 = new JSONObject();
						js2.put("accountCode", accountCode);
						js2.put("userCode", groutingScrap_userCode);
						js2.put("userPassword", password);
						js2.put("sessionKey", sessionkey);
						js2.put("userId", wn.getUserId());
						String result3 = client.doPost("http://"+serverAddress_ip+":"+serverAddress_port+Constants.serverAction+"/SearchHrStaffInfo", js2.toString(), "application/json");
						Bundle b = new Bundle();
						Message m = new Message();
						m.what = 0;
						b.putString("result", result3);
						m.setData(b);
						// The staff reply goes to saveHandler as what 0, which builds the duty
						// person list.
						saveHandler.sendMessage(m);
					}else{
						worknoValid=false;
						Message m = new Message();
						m.what = 0;
						Bundle b = new Bundle();
						b.putString("message", "此工号不存在");
						m.setData(b);
						// An empty TUser array sends the not-found message to barcodeHandler case
						// 0.
						barcodeHandler.sendMessage(m);
					}
				}else{
					worknoValid=false;
					Message m1 = new Message();
					m1.what = 1;
					Bundle b = new Bundle();
					b.putInt("status", status2);
					b.putString("message", message2);
					m1.setData(b);
					// A non-zero status passes the server's status and message to barcodeHandler
					// case 1 for a dialog.
					barcodeHandler.sendMessage(m1);
				}
			} catch (Exception e) {
				// Any exception in either call ends here with the network message.
				e.printStackTrace();
				Message m = new Message();
				m.what = 0;
				Bundle b = new Bundle();
				b.putString("message", "网络连接异常");
				m.setData(b);
				barcodeHandler.sendMessage(m);
			}
		}
		
	}
	
	Handler saveHandler = new Handler(){
		// What 0 carries the staff reply from DutyPersonRunnable and what 1 the save reply from
		// SaveRunnable; both run on the main thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String result1 = msg.getData().getString("result");
				ProcessDialogUtils.closeProgressDilog();
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				try {
					JSONObject j1 = new JSONObject(result1);
					JSONObject j11 = j1.getJSONObject("d");
					int status = j11.optInt("Status");
					String message = j11.optString("Message");
					InputMethodManager im = (InputMethodManager) worknoEdt.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
					// Hides the keyboard using the window token of whichever view currently has
					// focus.
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					JSONArray jarray1;
					if (status == 0) {
						// A new list replaces the old one each time; with an empty array it stays
						// empty and save later refuses with a toast.
						dutyPersonList = new ArrayList<DutyPerson>();
						String result2 = j11.optString("Result");
						jarray1 = new JSONArray(result2);
						if(jarray1 != null && jarray1.length() > 0){
							for(int i=0;i<jarray1.length();i++){
								JSONObject jo = (JSONObject) jarray1.opt(i);
								DutyPerson dp = new DutyPerson();
								// Ids come back as numbers and are read as doubles, then truncated
								// to int, so 12.0 becomes 12.
								int staffId = (int) jo.optDouble("STAFFID");
								dp.setStaffId(staffId);
								String staffName = jo.optString("STAFFNAME");
								dp.setStaffName(staffName);
								String staffCode = jo.optString("STAFFCODE");
								dp.setStaffCode(staffCode);
								// Every person starts checked, so all of them are sent unless the
								// user unchecks some in the list.
								dp.setCheckStatus(true);
								int uJobsId = (int) jo.optDouble("UJOBSID");
								dp.setuJobsId(uJobsId);
								String uJobsName = jo.optString("UJOBSNAME");
								dp.setuJobsName(uJobsName);
								int staffStatus = (int) jo.optDouble("STAFFSTATUS");
								dp.setStaffStatus(staffStatus);
								int jobsId = (int) jo.optDouble("JOBS");
								dp.setsJobsId(jobsId);
								String jobsName = jo.optString("JOBSNAME");
								dp.setJobsName(jobsName);
								dp.setCheckStatus(true);
								
								dutyPersonList.add(dp);
							}
							dutypersonAdapter = new DutyPersonAdapter(GroutingScrapActivity.this,dutyPersonList);
							dutyPersonLstView.setAdapter(dutypersonAdapter);
							dutyPersonLstView.requestFocus();
							dutyPersonLstView.findFocus();
							
							// The list container becomes visible only when at least one person was
							// returned.
							dutyPersonLine.setVisibility(View.VISIBLE);
						}
					} else {
						CommonUtil.setDefault(2,getApplicationContext());
						CommonUtil.showAlertDialog(status, message, GroutingScrapActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Save is re-enabled after any save reply, success or not.
				saveBtn.setEnabled(true);
				String result = msg.getData().getString("result");
				try {
					JSONObject j1 = new JSONObject(result);
					JSONObject j11 = j1.getJSONObject("d");
					int status = j11.optInt("Status");
					String message = j11.optString("Message");
					// On success both flags, the product fields, the work number, the duty persons
					// and the remarks are reset, ready for the next barcode.
					if(status == 0){
						worknoValid = false;
						barcodeValid=false;
						barcodeEdt.requestFocus();
						barcodeEdt.findFocus();
						CustomToast.showToast(getApplicationContext(), "保存成功", 2000);
						CommonUtil.playSound(getApplicationContext());
						clearData();
						wn=null;
						workno="";
						// Emptying the field fires its watcher, which also clears worknoValid.
						worknoEdt.setText("");
						if(dutyPersonList != null && dutyPersonList.size() > 0){
							dutyPersonList.clear();
							if(checkedDutyPersonList != null && checkedDutyPersonList.size() > 0){
								checkedDutyPersonList.clear();
							}
							if(dutypersonAdapter != null){
								dutypersonAdapter.notifyDataSetChanged();
							}
							dutyPersonLine.setVisibility(View.GONE);
						}
						// The spinner returns to its first reason after clearData rebuilt it with
						// regular reasons.
						scrapReasonSpinner.setSelection(0);
						remarksEdt.setText("");
						remarks="";
					}else{
						CommonUtil.setDefault(2,getApplicationContext());
						CommonUtil.showBarCodeAlertDialog(status, message, GroutingScrapActivity.this, barcodeEdt, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	
	private Handler barcodeHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				// Re-enables save and unlocks the barcode field in case the failing request was a
				// save or a barcode lookup.
				saveBtn.setEnabled(true);
				barcodeEdt.setEnabled(true);
				barcodeEdt.setText("");
				barcodeEdt.setFocusable(true);
				barcodeEdt.setFocusableInTouchMode(true);
				barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
					
					@Override
					public CharSequence filter(CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
						return null;
					}
				}});
				CommonUtil.BarcodeMaxLength(barcodeEdt,50);
				String message7 = msg.getData().getString("message");
				CommonUtil.setDefault(2,getApplicationContext());
				CustomToast.showToast(getApplicationContext(), message7, 2000);
				// The work number is cleared on every failure, and its watcher then sets
				// worknoValid to false.
				worknoEdt.setText("");
				InputMethodManager im1 = (InputMethodManager) worknoEdt.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
				im1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case 1:
				ProcessDialogUtils.closeProgressDilog();
				if(mHandler != null){
					mHandler.removeCallbacksAndMessages(null);
					mHandler.getLooper().quit();
				}
				Bundle b10 = msg.getData();
				String message10 = b10.getString("message");
				int status10 = b10.getInt("status");
				// Case 1 leaves the input fields as they are and only shows the dialog.
				CommonUtil.setDefault(2,getApplicationContext());
				CommonUtil.showAlertDialog(status10, message10, GroutingScrapActivity.this);
				break;
			}
		}
	};
	
	private class SaveRunnable implements Runnable{

		/**
		 * Runs on the worker thread; sends one product row as Table and the checked staff as
		 * Table1, each a JSON string inside jsonData, which is itself sent as a string.
		 */
		@Override
		public void run() {
			client=null;
			client=new WebClient();
			JSONObject js=new JSONObject();
			try {
				js.put("accountCode", accountCode);
				js.put("userCode", groutingScrap_userCode);
				js.put("userPassword", password);
				js.put("sessionKey", sessionkey);
				js.put("module", "GroutingScrapProduct");
				js.put("action", "SaveGroutingScrapProduct");
				JSONObject jsonData=new JSONObject();
				JSONObject jData=new JSONObject();
				JSONArray jDetailArray=new JSONArray();
				jData.put("BarCode", barcode);
				jData.put("GoodsID", goodsId);
				jData.put("GoodsCode", goodsCode);
				jData.put("GoodsName", goodsName);
				jData.put("GroutingDailyID", groutingDailyId);
				jData.put("GroutingDailyDetailID", groutingDailyDetailId);
				jData.put("GroutingDate", groutingDate);
				jData.put("GroutingLineID", groutingLineId);
				jData.put("GroutingLineCode", groutingLineCode);
				jData.put("GroutingLineName", groutingLineName);
				jData.put("GMouldTypeID", gMouldTypeId);
				jData.put("GroutingLineDetailID", groutingLineDetailId);
				jData.put("GroutingMouldCode", groutingMouldCode);
				jData.put("MouldCode", mouldCode);
				jData.put("GroutingUserID", groutingUserId);
				jData.put("GroutingUserCode", groutingUserCode);
				jData.put("GroutingNum", groutingNum);
				jData.put("ScrapType", scrapType);
				jData.put("ScrapDate", scrapDate);
				jData.put("ScrapRreasonID", scrapReasonId);
				// wn is set in DutyPersonRunnable just before worknoValid becomes true, and save
				// is posted only when worknoValid is true.
				jData.put("ResponUserID", wn.getUserId());
				jData.put("ResponUserCode", wn.getUserCode());
				jData.put("Remarks", remarks);
				jData.put("AuditStatus", auditStatusId);
				jDetailArray.put(jData);
				jsonData.put("Table", jDetailArray.toString());
				JSONArray staffArray=new JSONArray();
				// Table1 is left out when no duty person was checked.
				if(checkedDutyPersonList != null && checkedDutyPersonList.size() > 0){
					for(DutyPerson dp:checkedDutyPersonList){
						JSONObject js5=new JSONObject();
						js5.put("BarCode", barcode);
						js5.put("StaffID", dp.getStaffId());
						js5.put("StaffStatus", dp.getStaffStatus());
						js5.put("UserID", wn.getUserId());
						js5.put("UserCode", wn.getUserCode());
						js5.put("UJobsId", dp.getuJobsId());
						js5.put("Jobs", dp.getsJobsId());
						staffArray.put(js5);
					}
					jsonData.put("Table1",staffArray.toString());
				}
				js.put("jsonData", jsonData.toString());
				String result=client.doPost("http://"+serverAddress_ip+":"+serverAddress_port+Constants.serverAction+"/DoAction", js.toString(), "application/json");
				Bundle b=new Bundle();
				Message m=new Message();
				// The reply goes to saveHandler case 1, which re-enables save and resets the form
				// on success.
				m.what=1;
				b.putString("result", result);
				m.setData(b);
				saveHandler.sendMessage(m);
			} catch (Exception e) {
				// A failure goes to barcodeHandler case 0, which re-enables the save button and
				// clears the inputs.
				Bundle b=new Bundle();
				Message m=new Message();
				m.what=0;
				b.putString("message", "网络连接异常");
				m.setData(b);
				barcodeHandler.sendMessage(m);
				e.printStackTrace();
			}
		}
		
	}
	
}
