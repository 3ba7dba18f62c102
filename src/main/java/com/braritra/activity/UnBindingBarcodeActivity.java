/*
 * Runs a screen that unbinds barcodes from grouting records, either one entered barcode at a time
 * or every barcode of a grouting line for a chosen date and batch. Login values read from shared
 * preferences go into every JSON POST. Each request runs on a new HandlerThread through one of the
 * Runnable inner classes, which posts the raw response to the main-thread handler under a what
 * code (0 batch numbers, 1 no-grouting reasons, 2 line details, 3 single unbind, 4 whole-line
 * unbind), or posts a failure to exceptionHandler. Entering a line code loads its batch numbers,
 * picking a batch loads the line's details, and the save button then unbinds the whole line. A
 * barcode entry looks up its record and unbinds it. Inputs are locked while a request is out and
 * unlocked again by the response handlers.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.GroutingBatchNoSpinnerAdapter;
import com.braritra.adapter.UnBindBarcodeAdapter;
import com.braritra.model.BatchNoModel;
import com.braritra.model.GroutingLineDetailModel;
import com.braritra.model.NoGroutingReasonModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.TimePickerInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: UnBindingBarcodeActivity
 * @Description: 解绑条码
 * 
 */
public class UnBindingBarcodeActivity extends Activity {
  /**
   * The text shown in tvGroutingDate, not mSelectedDate, is what every listener reads as the
   * grouting day, so validation checks this view.
   */
  private TextView tvTitle,tvGroutingDate;
  private ImageButton btnBack;
  private TextView tvBack;
  /**
   * A line code entered in edtGroutingLine starts the batch lookup, and a barcode entered in
   * edtBarCode starts a single unbind; each field is locked with a reject-all input filter while
   * its request runs.
   */
  private EditText edtGroutingLine,edtBarCode;
  /**
   * The list header is inflated once. llHead stays hidden until a response supplies a line
   * summary, which the five text views show from the first GroutingLine row.
   */
  private View headerView;
  private LinearLayout llHead;
  private TextView tvGroutedDate,tvGroutedBatchNo,tvGrouteWorkNo,tvGrouteMonitor,tvMouldQuantity;
  
  /**
   * Spinner of batch numbers; index 0 of batchNoList is always a prompt entry, followed by the
   * server's batches, as built in handler case 0.
   */
  private Spinner groutingBatchSp;
  private GroutingBatchNoSpinnerAdapter batchNoAdapter;
  private List<BatchNoModel> batchNoList;
  
  private ListView unBindBarcodeLst;
  /**
   * The list the row adapter shows. Handler case 3 replaces it with the list carried in its
   * message, so the field and the adapter keep referring to the same list after each rebuild.
   */
  private List<GroutingLineDetailModel> groutingLineDetailList;
  private UnBindBarcodeAdapter adapter;
  
  /**
   * Snapshots of the field text taken in onTextChanged; the delayed runnables write these back in
   * upper case, so they use the text as of the last change.
   */
  private String groutingLineUpper,barcodeUpper;
  /**
   * Created in field initialisers, so bound to the thread that constructs the activity, the main
   * thread; the delayed uppercase runnables may therefore touch views.
   */
  private Handler groutingLineUpperH = new Handler();
  private Handler barcodeUpperH = new Handler();
  /**
   * Rewrites the line field in upper case and moves the caret to the end. The setText call fires
   * onTextChanged again, but the text then has no lowercase a to z letters, so no further post
   * follows.
   */
  Runnable GroutingLineUpperCase = new Runnable() {
    
    @Override
    public void run() {
      edtGroutingLine.setText(groutingLineUpper.toUpperCase());
      edtGroutingLine.setSelection(groutingLineUpper.length());
    }
  };
  /**
   * Same rewrite for the barcode field, using the snapshot taken by its text watcher.
   */
  Runnable BarCodeUpperCase = new Runnable() {
    
    @Override
    public void run() {
      edtBarCode.setText(barcodeUpper.toUpperCase());
      edtBarCode.setSelection(barcodeUpper.length());
    }
  };
  
  private Button btnClear,btnSave;
  private ImageView dateSelector;
  /**
   * Null until the user picks a date; the picker then reopens on the last picked date instead of
   * timeMillis.
   */
  private Date mSelectedDate;
  /**
   * Captured once in initDate; it is the picker's starting date before any pick.
   */
  private long timeMillis;
  private TimePickerInfo mTimePickerInfo;
  /**
   * Mirrors the shown date; onCreate and clearData reset it to CommonUtil.getCurrentDate.
   */
  private String selectedDate;
  
  private WebClient client;
  private String serverAddress_ip,serverAddress_port;
  /**
   * Account, user, password and session key go into every request body. They are read once in
   * onCreate, so later preference changes are seen only by a new activity instance.
   */
  private String accountCode,unbind_barcode_userCode,password,sessionkey;
  
  /**
   * Handler and thread of the most recently started request. Each new request overwrites both, and
   * the response handlers quit the looper behind mHandler as it stands when they run, which ends
   * that worker thread.
   */
  private Handler mHandler;
  private HandlerThread thread;
  
  /**
   * Reasons loaded once at startup, led by a prompt entry with id -1. It stays null until that
   * response succeeds and is attached to every row built in handler case 2.
   */
  private List<NoGroutingReasonModel> noGroutingReasonList;
  
  private SharedPreferences preferences;
  
  /**
   * Lock shared by every BarCodeRunnable, so barcode lookups started on separate threads run their
   * two requests one at a time.
   */
  private Object obj=new Object();
  
   @Override
   protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.activity_cancel_binding_barcode);

     // Keys missing from preferences fall back to an empty string, which then goes as-is into URLs
     // and request bodies.
     preferences = getSharedPreferences("user", MODE_PRIVATE);
     serverAddress_ip = preferences.getString("ServerAddress_ip", "");
     serverAddress_port = preferences.getString("ServerAddress_duankou", "");
     accountCode = preferences.getString("AccountCode", "");
     unbind_barcode_userCode = preferences.getString("UserCode", "");
     password = preferences.getString("UserPassword", "");
     sessionkey = preferences.getString("SessionKey", "");

     // Created before any listener runs, so handler case 2 has a list to append to on the first
     // line lookup.
     groutingLineDetailList = new ArrayList<GroutingLineDetailModel>();
     
     // Views must be found before initDate and allListeners attach callbacks to them;
     // initNoGroutingReason comes last and opens the progress dialog for the reason request.
     initView();
     initDate();
     allListeners();
     initNoGroutingReason();
     
     tvTitle.setVisibility(View.VISIBLE);
     tvTitle.setText("解绑条码");
     
     // The date view starts with today's date; the picker callback and clearData overwrite it.
     selectedDate = CommonUtil.getCurrentDate();
     tvGroutingDate.setText(selectedDate);
   }
   
   /**
    * Looks up the views. The header's text views are found through llHead, because they live in a
    * separately inflated layout, not in the activity's own content view.
    */
   private void initView(){
     tvTitle = (TextView) findViewById(R.id.title);
     btnBack = (ImageButton) findViewById(R.id.left_img);
     tvBack = (TextView) findViewById(R.id.back);
     tvGroutingDate = (TextView) findViewById(R.id.tvGroutingDate);
     edtGroutingLine = (EditText) findViewById(R.id.edtGroutingLineCode);
     dateSelector = (ImageView) findViewById(R.id.dateselector);
     groutingBatchSp = (Spinner) findViewById(R.id.grouting_batchSp);
     edtBarCode = (EditText) findViewById(R.id.edtBarCode);
     unBindBarcodeLst = (ListView) findViewById(R.id.unbind_barcode_lst);
     headerView = View.inflate(UnBindingBarcodeActivity.this, R.layout.edit_grouting_register_head_view,null);
     llHead = (LinearLayout) headerView.findViewById(R.id.ll_Head);
     tvGroutedDate = (TextView) llHead.findViewById(R.id.tvGroutingDate);
     tvGroutedBatchNo = (TextView) llHead.findViewById(R.id.tvGroutingBatch);
     tvGrouteWorkNo = (TextView) llHead.findViewById(R.id.tvGroutingWorkNo);
     tvGrouteMonitor = (TextView) llHead.findViewById(R.id.tvGroutingMonitor);
     tvMouldQuantity = (TextView) llHead.findViewById(R.id.tvMouldQuantity);
     llHead.setVisibility(View.GONE);
     // Added here, before any setAdapter call on the list, which older Android versions require
     // for header views.
     unBindBarcodeLst.addHeaderView(headerView);
     btnSave = (Button) findViewById(R.id.saveBtn);
     btnClear = (Button) findViewById(R.id.clearBtn);
   }
   
   /**
    * Fetches the no-grouting reasons in the background; handler case 1 closes the dialog, quits
    * this thread's looper and fills noGroutingReasonList.
    */
   private void initNoGroutingReason(){
     ProcessDialogUtils.showProcessDialog(UnBindingBarcodeActivity.this);   
     // 开启线程处理任务
     thread = new HandlerThread("noGroutingReasonThread", 5);
     // The thread must be started before getLooper, which waits until the looper exists; the
     // Handler then runs posted work on that worker thread, off the main thread, where Android
     // does not allow network calls.
     thread.start();
     mHandler = new Handler(thread.getLooper());
     NoGroutingReasonRunnable noGroutingReasonRunnable=new NoGroutingReasonRunnable();
     mHandler.post(noGroutingReasonRunnable);
   }
   
   /**
    * Sets up a day-only date picker; its callback formats the chosen date, stores both forms and
    * shows the text.
    */
   private void initDate(){
     timeMillis = System.currentTimeMillis();
     mTimePickerInfo = new TimePickerInfo(UnBindingBarcodeActivity.this, TimePickerInfo.Type.YEAR_MONTH_DAY);
     mTimePickerInfo.setCyclic(true);
     mTimePickerInfo.setCancelable(true);
     // 时间选择后回调
     mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
       @SuppressLint("SimpleDateFormat") 
       @Override
       public void onTimeSelect(Date date) {
         // The yyyy-MM-dd pattern pads month and day to two digits, giving fixed-width text such
         // as yyyy-03-05 for a third-month fifth day.
         SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
         mSelectedDate = date;
         selectedDate = dateFormater.format(mSelectedDate);
         tvGroutingDate.setText(selectedDate);
       }
     });
   }
   
   /**
    * Wires every control. The three entry paths share one scheme: clear any shown rows, lock the
    * input with a filter, start a new HandlerThread and post a Runnable whose result reaches
    * handler or exceptionHandler.
    */
   private void allListeners(){
     // Opens the picker on the start time until a date has been chosen, then on the last chosen
     // date.
     dateSelector.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
         if (mSelectedDate == null) {
           mTimePickerInfo.show(new Date(timeMillis));
         } else {
           mTimePickerInfo.show(mSelectedDate);
         } 
       }
     });
     
     btnClear.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
         clearData();
       }
     });
     
     // Save unbinds the whole line for the chosen date and batch after three checks, each ending
     // in a toast when it fails.
     btnSave.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
         // getSelectedItem is null when the spinner has no items, such as before any line code was
         // entered or after clearData; that case shares the prompt-entry check below.
         BatchNoModel batchNoModel=(BatchNoModel) groutingBatchSp.getSelectedItem();
         String groutingLineCode=edtGroutingLine.getText().toString().trim();
         String groutingDate=tvGroutingDate.getText().toString();
         if(TextUtils.isEmpty(groutingDate)){
           CustomToast.showToast(getApplicationContext(), "请选择注浆日期", 2000);
         }else if(TextUtils.isEmpty(groutingLineCode)){
           CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
         }else if(batchNoModel == null || batchNoModel.getBatchNo().equals("请选择注浆批次号")){
           CustomToast.showToast(getApplicationContext(), "请选择注浆批次号", 2000);
         }else{
           // Handler case 4, or exceptionHandler case 0 on an exception, closes this dialog.
           ProcessDialogUtils.showProcessDialog(UnBindingBarcodeActivity.this);
           // 开启线程处理任务
           thread = new HandlerThread("groutingLineThread", 5);
           thread.start();
           mHandler = new Handler(thread.getLooper());
           // The batch number is passed as the spinner text, which for real entries is the decimal
           // form of the number the server sent.
           SaveRunnable saveRunnable=new SaveRunnable(groutingLineCode, groutingDate, batchNoModel.getBatchNo());
           mHandler.post(saveRunnable);
         }
       }
     });
     
     // Choosing a batch loads that line's details. Selecting the prompt entry at index 0 does
     // nothing; handler case 0 selects index 1 itself, so this fires for the first real batch as
     // soon as the batch list arrives.
     groutingBatchSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The item is a BatchNoModel because the spinner's adapter is built from batchNoList.
        BatchNoModel batchNoModel=(BatchNoModel) parent.getItemAtPosition(position);
        String groutingLineCode=edtGroutingLine.getText().toString().trim();
        String groutingDate=tvGroutingDate.getText().toString();
        if(TextUtils.isEmpty(groutingDate)){
          CustomToast.showToast(getApplicationContext(), "请选择注浆日期", 2000);
        }else if(TextUtils.isEmpty(groutingLineCode)){
          CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
        }else if(!batchNoModel.getBatchNo().equals("请选择注浆批次号")){
          if (groutingLineDetailList != null && groutingLineDetailList.size() > 0){
            groutingLineDetailList.clear();
            if (adapter != null){
              adapter.notifyDataSetChanged();
              
            }
          }
          // 开启线程处理任务
          thread = new HandlerThread("groutingLineThread", 5);
          thread.start();
          mHandler = new Handler(thread.getLooper());
          // The response arrives as handler case 2, or exceptionHandler case 0 if the request
          // throws.
          GroutingLineRunnable groutingLineRunnable = new GroutingLineRunnable(groutingLineCode, groutingDate, batchNoModel.getBatchNo());
          mHandler.post(groutingLineRunnable);
        }
        
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        
      }
       
     });
     
     tvBack.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
         finish();
       }
     });
     
     btnBack.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
         finish();
       }
     });
     
     edtBarCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The editor action submits the barcode. After starting the lookup the method returns
        // false so normal handling continues; an empty barcode returns true, consuming the action
        // with nothing else done.
        String barCode=edtBarCode.getText().toString().trim();
        if(!TextUtils.isEmpty(barCode)){
          // Rows and header from an earlier line or barcode are cleared, since case 3 rebuilds
          // both from the new lookup.
          if (groutingLineDetailList != null && groutingLineDetailList.size() > 0){
            llHead.setVisibility(View.GONE);
            groutingLineDetailList.clear();
            if (adapter != null){
              adapter.notifyDataSetChanged();
            }
          }
          
          edtBarCode.setEnabled(false);
          edtBarCode.setFocusable(false);
          // Replaces every filter on the field with one that rejects all edits, so the text cannot
          // change while the lookup runs; the response handlers later install a pass-through
          // filter.
          edtBarCode.setFilters(new InputFilter[] {
              new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start,
                    int end, Spanned dest, int dstart, int dend) {
                  // Source is empty only for a deletion; returning the replaced span of dest puts
                  // it back, so deleting "C" from "ABC" leaves "ABC". Any insertion returns an
                  // empty string and adds nothing.
                  if (source.length() < 1)
                    return dest.subSequence(dstart, dend);
                  return "";
                }
              } });
          // 开启线程处理任务
          thread = new HandlerThread("BarCodeThread", 5);
          thread.start();
          mHandler = new Handler(thread.getLooper());
          // Each barcode gets its own thread; the result reaches handler case 3, or
          // exceptionHandler when the record is missing, the lookup reports an error or anything
          // throws.
          BarCodeRunnable barCodeRunnable = new BarCodeRunnable(barCode, obj);
          mHandler.post(barCodeRunnable);
          return false;
        }
        return true;
      }
       
     });
     
     edtBarCode.addTextChangedListener(new TextWatcher() {
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field rather than s, then posts one uppercase rewrite per lowercase
        // letter found: for "ab1" two posts run 300 ms later and both write "AB1".
        barcodeUpper = edtBarCode.getText().toString();
        for (int i = 0; i < barcodeUpper.length(); i++) {
          // Adding 0 widens the char to int; 97 to 122 are the codes of 'a' to 'z', so digits,
          // capitals and non-ASCII letters never trigger the rewrite.
          if ((barcodeUpper.charAt(i) + 0) >= 97
              && (barcodeUpper.charAt(i) + 0) <= 122) {
            barcodeUpperH.postDelayed(BarCodeUpperCase, 300);
          }
        } 
        
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
      }
      
      @Override
      public void afterTextChanged(Editable arg0) {
        // A newline anywhere in the text submits the barcode in the same way as the editor action.
        if(edtBarCode.getText().toString().contains("\n")) {   
          // trim strips leading and trailing whitespace, including a trailing newline, and
          // replaceAll drops any newline left inside, so "AB\n12" becomes "AB12".
          String barcode=edtBarCode.getText().toString().trim().replaceAll("\\n","");
          if(!TextUtils.isEmpty(barcode)){
            if (groutingLineDetailList != null && groutingLineDetailList.size() > 0){
              llHead.setVisibility(View.GONE);
              groutingLineDetailList.clear();
              if (adapter != null){
                adapter.notifyDataSetChanged();
              }
            }
            
            edtBarCode.setEnabled(false);
            edtBarCode.setFocusable(false);
            edtBarCode.setFilters(new InputFilter[] {
                new InputFilter() {
                  @Override
                  public CharSequence filter(CharSequence source, int start,
                      int end, Spanned dest, int dstart, int dend) {
                    if (source.length() < 1)
                      return dest.subSequence(dstart, dend);
                    return "";
                  }
                } });
           
            // 开启线程处理任务
            thread = new HandlerThread("BarCodeThread", 5);
            thread.start();
            mHandler = new Handler(thread.getLooper());
            BarCodeRunnable barcodeRunnable = new BarCodeRunnable(barcode, obj);
            mHandler.post(barcodeRunnable);
          }
        } 
      }
    });
    
    edtGroutingLine.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A line code can only be submitted with a date present; otherwise a toast is shown and
        // true is returned, consuming the action.
        String groutingDate=tvGroutingDate.getText().toString();
        if(TextUtils.isEmpty(groutingDate)){
          CustomToast.showToast(getApplicationContext(), "请选择注浆日期", 2000);
        }else{
          String groutingLineCode=edtGroutingLine.getText().toString().trim();
          if(!TextUtils.isEmpty(groutingLineCode)){
            if (groutingLineDetailList != null && groutingLineDetailList.size() > 0){
              llHead.setVisibility(View.GONE);
              groutingLineDetailList.clear();
              if (adapter != null){
                adapter.notifyDataSetChanged();
              }
            }
            // The date picker stays disabled until clearData; the line field is also unlocked by a
            // failed batch response in handler case 0 or by exceptionHandler case 0.
            dateSelector.setEnabled(false);
            edtGroutingLine.setEnabled(false);
            edtGroutingLine.setFocusable(false);
            edtGroutingLine.setFilters(new InputFilter[] {
                new InputFilter() {
                  @Override
                  public CharSequence filter(CharSequence source, int start,
                      int end, Spanned dest, int dstart, int dend) {
                    if (source.length() < 1)
                      return dest.subSequence(dstart, dend);
                    return "";
                  }
                } });
            // 开启线程处理任务
            thread = new HandlerThread("batchNoThread", 5);
            thread.start();
            mHandler = new Handler(thread.getLooper());
            // The response arrives as handler case 0, which rebuilds the batch spinner.
            GroutingBatchRunnable batchNoRunnable=new GroutingBatchRunnable(groutingLineCode, groutingDate);
            mHandler.post(batchNoRunnable);
            return false;
          }
        }
        return true;
      }
       
     });
    
    edtGroutingLine.addTextChangedListener(new TextWatcher() {
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Same uppercase scheme as the barcode field, one delayed post per lowercase letter.
        groutingLineUpper= edtGroutingLine.getText().toString();
        for (int i = 0; i < groutingLineUpper.length(); i++) {
          if ((groutingLineUpper.charAt(i) + 0) >= 97
              && (groutingLineUpper.charAt(i) + 0) <= 122) {
            groutingLineUpperH.postDelayed(GroutingLineUpperCase, 300);
            
          }
        } 
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
      }
      
      @Override
      public void afterTextChanged(Editable arg0) {
        // Newline submit for the line field: the date check comes first, then the newline-stripped
        // code starts the same batch request as the editor action.
        if(edtGroutingLine.getText().toString().contains("\n")) {   
          String groutingDate=tvGroutingDate.getText().toString();
          if(TextUtils.isEmpty(groutingDate)){
            CustomToast.showToast(getApplicationContext(), "请选择注浆日期", 2000);
          }else{
            String groutingLineCode=edtGroutingLine.getText().toString().trim().replaceAll("\\n","");
            if(!TextUtils.isEmpty(groutingLineCode)){
              if (groutingLineDetailList != null && groutingLineDetailList.size() > 0){
                llHead.setVisibility(View.GONE);
                groutingLineDetailList.clear();
                if (adapter != null){
                  adapter.notifyDataSetChanged();
                }
              }
              dateSelector.setEnabled(false);
              edtGroutingLine.setEnabled(false);
              edtGroutingLine.setFocusable(false);
              edtGroutingLine.setFilters(new InputFilter[] {
                  new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start,
                        int end, Spanned dest, int dstart, int dend) {
                      if (source.length() < 1)
                        return dest.subSequence(dstart, dend);
                      return "";
                    }
                  } });
              // 开启线程处理任务
              thread = new HandlerThread("batchNoThread", 5);
              thread.start();
              mHandler = new Handler(thread.getLooper());
              GroutingBatchRunnable batchNoRunnable=new GroutingBatchRunnable(groutingLineCode, groutingDate);
              mHandler.post(batchNoRunnable);
            }
          }
        } 
      }
    });
     
   }
   
   /**
    * Posts the raw reason response as what 1; any exception, network errors included, goes to
    * exceptionHandler case 0 with a connection message.
    */
   public class NoGroutingReasonRunnable implements Runnable{

    @Override
    public void run() {
      try{
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("accountCode", accountCode);
        jsonObject.put("userCode", unbind_barcode_userCode);
        jsonObject.put("userPassword", password);
        jsonObject.put("sessionKey", sessionkey);
        
        WebClient client = new WebClient();
        // The body is the JSON object's text, sent with content type application/json.
        String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/GetGroutingNoGroutingReason", jsonObject.toString(), "application/json");
        
        Message m=new Message();
        m.what=1;
        Bundle b=new Bundle();
        // Only the raw text crosses to the main thread under "result"; parsing is done in handler.
        b.putString("result", result);
        m.setData(b);
        handler.sendMessage(m);
      }catch(Exception e){
        e.printStackTrace();
        Message m=new Message();
        m.what=0;
        Bundle b=new Bundle();
        b.putString("Message", "网络连接异常");
        m.setData(b);
        exceptionHandler.sendMessage(m);
      }
    }

   }
   
   /**
    * Fetches batch numbers for a line code and day. Both success and server-reported errors go to
    * handler case 0, which reads Status itself; exceptions go to exceptionHandler case 0.
    */
   public class GroutingBatchRunnable implements Runnable{
     private String groutingLineCode;
     private String groutingDate;
     
     public GroutingBatchRunnable(String groutingLineCode,String groutingDate){
       this.groutingLineCode=groutingLineCode;
       this.groutingDate=groutingDate;
     }

    @Override
    public void run() {
      try{
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("accountCode", accountCode);
        jsonObject.put("userCode", unbind_barcode_userCode);
        jsonObject.put("userPassword", password);
        jsonObject.put("sessionKey", sessionkey);
        jsonObject.put("groutingLineCode", groutingLineCode);
        jsonObject.put("groutingDay", groutingDate);
        
        WebClient client = new WebClient();
        String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/GetGroutingLineBatchNo", jsonObject.toString(), "application/json");
        
        Message m=new Message();
        m.what=0;
        Bundle b=new Bundle();
        b.putString("result", result);
        m.setData(b);
        handler.sendMessage(m);
      }catch(Exception e){
        e.printStackTrace();
        Message m=new Message();
        m.what=0;
        Bundle b=new Bundle();
        b.putString("Message", "网络连接异常");
        m.setData(b);
        exceptionHandler.sendMessage(m);
      }
    }

   }
   
   /**
    * Fetches the header summary and per-row details for a line, day and batch; the raw result goes
    * to handler case 2.
    */
   public class GroutingLineRunnable implements Runnable{
     private String groutingLineCode;
     private String groutingDate;
     private String groutingBatchNo;
     
     public GroutingLineRunnable(String groutingLineCode,String groutingDate,String groutingBatchNo){
       this.groutingLineCode=groutingLineCode;
       this.groutingDate=groutingDate;
       this.groutingBatchNo=groutingBatchNo;
     }

    @Override
    public void run() {
      try{
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("accountCode", accountCode);
        jsonObject.put("userCode", unbind_barcode_userCode);
        jsonObject.put("userPassword", password);
        jsonObject.put("sessionKey", sessionkey);
        jsonObject.put("groutingLineCode", groutingLineCode);
        jsonObject.put("groutingDay", groutingDate);
        jsonObject.put("groutingBatchNo", groutingBatchNo);
        
        WebClient client = new WebClient();
        String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/GetGroutingLineGrouting", jsonObject.toString(), "application/json");
        
        Message m=new Message();
        m.what=2;
        Bundle b=new Bundle();
        b.putString("result", result);
        m.setData(b);
        handler.sendMessage(m);
      }catch(Exception e){
        e.printStackTrace();
        Message m=new Message();
        m.what=0;
        Bundle b=new Bundle();
        b.putString("Message", "网络连接异常");
        m.setData(b);
        exceptionHandler.sendMessage(m);
      }
    }

   }
   
   /**
    * Looks up the grouting record for one barcode and, when found, unbinds it with a second
    * request. Outcomes: what 3 to handler with the unbind response plus the looked-up row and
    * header values; exceptionHandler case 0 when no record is found or anything throws;
    * exceptionHandler case 1 when the lookup returns a non-zero Status.
    */
   public class BarCodeRunnable implements Runnable{
     private String barcode;
       private Object object;
     
     public BarCodeRunnable(String barcode,Object object){
       this.barcode=barcode;
       this.object=object;
     }

    @Override
    public void run() {
      
        // Holding the lock across both requests keeps another scan from starting its lookup until
        // this unbind has returned.
        synchronized (object) {
          try{
          JSONObject jsonObject=new JSONObject();
          jsonObject.put("accountCode", accountCode);
          jsonObject.put("userCode", unbind_barcode_userCode);
          jsonObject.put("userPassword", password);
          jsonObject.put("sessionKey", sessionkey);
          jsonObject.put("barCode", barcode);
          
          WebClient client = new WebClient();
          String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/GetGroutingDailyDetail", jsonObject.toString(), "application/json");
          // Responses wrap their payload in "d", which holds Status, Message and Result; Result is
          // itself JSON text and is parsed a second time below.
          JSONObject jobj=new JSONObject(result);
          JSONObject dobj=(JSONObject) jobj.opt("d");
          int status=dobj.optInt("Status");
          String message=dobj.optString("Message");
          
          // Status 0 means the lookup succeeded; any other value goes with its Message to
          // exceptionHandler case 1.
          if(status==0){
            String resultStr=dobj.optString("Result");
            JSONObject resultObj=new JSONObject(resultStr);
            JSONArray jarray=(JSONArray) resultObj.opt("GroutingDailyDetail");
            
            JSONArray groutingLineArray=resultObj.optJSONArray("GroutingLine");
            // Header defaults: empty text and zero are sent when the response has no GroutingLine
            // row, and case 3 then shows them as they are.
            String groutedDate="";
            int groutedBatchNo=0;
            String groutingWorkNo="";
            String groutingMonitor="";
            int mouldQuantity=0;
            if(groutingLineArray != null && groutingLineArray.length() > 0){
              JSONObject groutingLineObj=groutingLineArray.getJSONObject(0);
              // Only the first GroutingLine row is used, and its date text goes through
              // CommonUtil.commonDateConverter before display.
              groutedDate=CommonUtil.commonDateConverter(groutingLineObj.optString("LASTGROUTINGDATE"));
              groutedBatchNo=groutingLineObj.optInt("LASTGROUTINGBATCHNO");
              groutingWorkNo=groutingLineObj.optString("USERCODE");
              groutingMonitor=groutingLineObj.optString("MONITORUSERCODE");
              mouldQuantity=groutingLineObj.optInt("MOULDQUANTITY");
              
            }
            
            // Only the first detail row is used, both for the row shown and for the id sent in the
            // unbind request; further rows are ignored.
            if(jarray != null && jarray.length() > 0){
              List<GroutingLineDetailModel> groutingDetailList =new ArrayList<GroutingLineDetailModel>();
              // This local obj hides the activity's lock field of the same name within this block.
              JSONObject obj=(JSONObject) jarray.opt(0);
              int groutingDailyDetailId=obj.optInt("GROUTINGDAILYDETAILID");
              String groutingLineCode=obj.optString("GROUTINGLINECODE");
              String groutingLineMouldCode=obj.optString("GROUTINGMOULDCODE");
              String goodsCode=obj.optString("GOODSCODE");
              String logoName=obj.optString("LOGONAME");
              String groutingFlag=obj.optString("GROUTINGFLAG");
              int noGroutingReasonId=obj.optInt("NOGROUTINGRREASONID");
              String noGroutingReason=obj.optString("NOGROUTINGRREASON");
              String bindBarcode=obj.optString("BARCODE");
              int scrapFlag=obj.optInt("SCRAPFLAG");
              
              GroutingLineDetailModel detailModel=new GroutingLineDetailModel();
              // The numeric id is stored as its decimal string, so an id of 42 becomes "42", the
              // form later sent as groutingDailyDetailId.
              detailModel.setGroutingDailyId(String.valueOf(groutingDailyDetailId));
              detailModel.setGroutingLineCode(groutingLineCode);
              detailModel.setGroutingMouldCode(groutingLineMouldCode);
              detailModel.setGoodsCode(goodsCode);
              detailModel.setLogoName(logoName);
              detailModel.setGroutingFlag(groutingFlag);
              detailModel.setBarcode(bindBarcode);
              detailModel.setScrapFlag(scrapFlag);
              // The row gets only its own reason model here; no reason list is attached, unlike
              // rows built in handler case 2.
              NoGroutingReasonModel reasonModel=new NoGroutingReasonModel();
              reasonModel.setReasonId(String.valueOf(noGroutingReasonId));
              reasonModel.setReasonValue(noGroutingReason);
              detailModel.setNoGroutingReasonModel(reasonModel);
              groutingDetailList.add(detailModel);
              
              GroutingLineDetailModel groutingLineDetailModel=groutingDetailList.get(0);
              // The unbind request sends the barcode as entered, not the BARCODE value read from
              // the record.
              JSONObject unbindJson=new JSONObject();
              unbindJson.put("accountCode", accountCode);
              unbindJson.put("userCode", unbind_barcode_userCode);
              unbindJson.put("userPassword", password);
              unbindJson.put("sessionKey", sessionkey);
              unbindJson.put("groutingDailyDetailId", groutingLineDetailModel.getGroutingDailyId());
              unbindJson.put("barCode", barcode); 
              
              // Reassigns the local client declared above, so the second POST uses a new
              // WebClient.
              client = null;
              client = new WebClient();
              String unbindResult = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/UnBindGroutingBarCode", unbindJson.toString(), "application/json");
              
              Message m=new Message();
              m.what=3;
              Bundle b=new Bundle();
              b.putString("result", unbindResult);
              // The list crosses to the main thread in the Bundle; handler case 3 reads it back
              // with getSerializable and uses it as the new adapter data.
              b.putSerializable("detailList",(Serializable)groutingDetailList);
              b.putString("groutedDate", groutedDate);
              b.putInt("groutedBatchNo", groutedBatchNo);
              b.putString("groutingWorkNo", groutingWorkNo);
              b.putString("groutingMonitor", groutingMonitor);
              b.putInt("mouldQuantity", mouldQuantity);
              m.setData(b);
              handler.sendMessage(m);
            }else{
              Message m=new Message();
              m.what=0;
              Bundle b=new Bundle();
              b.putString("Message", "未查询到该条码的注浆信息");
              m.setData(b);
              exceptionHandler.sendMessage(m);
            }
          }else{
            Message m=new Message();
            m.what=1;
            Bundle b=new Bundle();
            b.putInt("Status", status);
            b.putString("Message", message);
            m.setData(b);
            exceptionHandler.sendMessage(m);
          }
          }catch(Exception e){
            e.printStackTrace();
            Message m=new Message();
            m.what=0;
            Bundle b=new Bundle();
            b.putString("Message", "网络连接异常");
            m.setData(b);
            exceptionHandler.sendMessage(m);
          }
        }
      
    }
   }
   
   /**
    * Unbinds every barcode of a line for a day and batch in one request; the raw response goes to
    * handler case 4.
    */
   public class SaveRunnable implements Runnable{
     private String groutingLineCode;
     private String groutingDate;
     private String groutingBatchNo;
     
     public SaveRunnable(String groutingLineCode,String groutingDate,String groutingBatchNo){
       this.groutingLineCode=groutingLineCode;
       this.groutingDate=groutingDate;
       this.groutingBatchNo=groutingBatchNo;
     }

    @Override
    public void run() {
      try{
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("accountCode", accountCode);
        jsonObject.put("userCode", unbind_barcode_userCode);
        jsonObject.put("userPassword", password);
        jsonObject.put("sessionKey", sessionkey);
        jsonObject.put("groutingLineCode", groutingLineCode);
        jsonObject.put("groutingDay", groutingDate);
        jsonObject.put("groutingBatchNo", groutingBatchNo);
        
        WebClient client = new WebClient();
        String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/UnBindGroutingLineBarCode", jsonObject.toString(), "application/json");
        
        Message m=new Message();
        m.what=4;
        Bundle b=new Bundle();
        b.putString("result", result);
        m.setData(b);
        handler.sendMessage(m);
      }catch(Exception e){
        e.printStackTrace();
        Message m=new Message();
        m.what=0;
        Bundle b=new Bundle();
        b.putString("Message", "网络连接异常");
        m.setData(b);
        exceptionHandler.sendMessage(m);
      }
    }

   }
   
   /**
    * Runs on the main thread, where the Runnables' responses are parsed and applied to views. Each
    * case closes the progress dialog and quits the worker looper behind mHandler; case 1 does so
    * only after the response has parsed, the others do so first.
    */
   Handler handler = new Handler() {
     @Override
     public void handleMessage(Message msg) {
       switch (msg.what) {
         case 0:
           // Case 0: batch numbers from GroutingBatchRunnable.
           String json = msg.getData().getString("result");
           ProcessDialogUtils.closeProgressDilog();
           if (mHandler != null) {
             // removeCallbacksAndMessages(null) drops anything still queued on the worker, and
             // quit ends its loop so the HandlerThread finishes.
             mHandler.removeCallbacksAndMessages(null);
             mHandler.getLooper().quit();
           }
           try {
            JSONObject obj = new JSONObject(json);
            JSONObject jobj=(JSONObject) obj.opt("d");
            int status=jobj.optInt("Status");
            String message=jobj.optString("Message");
            // On success with at least one batch the spinner list is rebuilt; an empty array
            // changes nothing, so any earlier list stays in place.
            if(status==0){
              String result=jobj.optString("Result");
              JSONObject resultObj=new JSONObject(result);
              JSONArray batchNoArray=(JSONArray) resultObj.opt("GroutingLineBatchNo");
              if (batchNoArray != null && batchNoArray.length() > 0){
                // Each batch number arrives as an int and is stored as its string: an array [3, 4]
                // gives the list prompt, "3", "4".
                batchNoList = new ArrayList<BatchNoModel>();
                BatchNoModel batchNoModel=new BatchNoModel();
                batchNoModel.setBatchNo("请选择注浆批次号");
                batchNoList.add(batchNoModel);
                
                for (int i = 0; i < batchNoArray.length(); i++) {
                  JSONObject batchNoObj = (JSONObject) batchNoArray.opt(i);
                  int batchNo = batchNoObj.optInt("GROUTINGBATCHNO");
                  BatchNoModel batchNoItem=new BatchNoModel();
                  batchNoItem.setBatchNo(String.valueOf(batchNo));
                  batchNoList.add(batchNoItem);
                }
                
                batchNoAdapter = new GroutingBatchNoSpinnerAdapter(UnBindingBarcodeActivity.this, batchNoList);
                groutingBatchSp.setAdapter(batchNoAdapter);
                // Index 1 is the first real batch; selecting it fires the spinner listener, which
                // requests that batch's line details.
                groutingBatchSp.setSelection(1);
              }
            }else{
              // On a server error the line field is emptied, unlocked and focused; an empty filter
              // array removes every filter, the locking one included.
              edtGroutingLine.setEnabled(true);
              edtGroutingLine.setText("");
              edtGroutingLine.setFocusable(true);
              edtGroutingLine.setFocusableInTouchMode(true);
              edtGroutingLine.requestFocus();
              edtGroutingLine.findFocus();
              edtGroutingLine.setFilters(new InputFilter[0]);
              CommonUtil.setDefault(2,getApplicationContext());
              CommonUtil.showBarCodeAlertDialog(status, message,UnBindingBarcodeActivity.this,edtGroutingLine,null,null);
            }
          } catch (Exception e) {
              e.printStackTrace();
          }
          break;
        // Case 1: no-grouting reasons from NoGroutingReasonRunnable; getJSONObject throws if "d"
        // is missing, where the other cases use opt.
        case 1:
          String result = msg.getData().getString("result");
          try {
            JSONObject resultObj=new JSONObject(result);
            JSONObject jobj=resultObj.getJSONObject("d");
            int status=jobj.optInt("Status");
            String message=jobj.optString("Message");
            ProcessDialogUtils.closeProgressDilog();
            if (mHandler != null) {
              mHandler.removeCallbacksAndMessages(null);
              mHandler.getLooper().quit();
            }
            if(status==0){
              String resultStr=jobj.optString("Result");
              JSONObject reasonObj=new JSONObject(resultStr);
              JSONArray jarray = (JSONArray) reasonObj.opt("GroutingNoGroutingReason");
              // A prompt entry with id -1 leads the list, followed by the server's entries in
              // response order.
              if (jarray != null && jarray.length() > 0){
                noGroutingReasonList = new ArrayList<NoGroutingReasonModel>();
                NoGroutingReasonModel reasonModel=new NoGroutingReasonModel();
                reasonModel.setReasonId("-1");
                reasonModel.setReasonValue("请选择未注浆原因");
                noGroutingReasonList.add(reasonModel);
                
                for (int i = 0; i < jarray.length(); i++) {
                  JSONObject jobj1 = jarray.optJSONObject(i);
                  int reasonId = jobj1.optInt("DICTIONARYID");
                  String reasonValue = jobj1.optString("DICTIONARYVALUE");
                  NoGroutingReasonModel reasonItem=new NoGroutingReasonModel();
                  reasonItem.setReasonId(String.valueOf(reasonId));
                  reasonItem.setReasonValue(reasonValue);
                  noGroutingReasonList.add(reasonItem);
                }
              }
            }else{
              CommonUtil.showAlertDialog(status, message, UnBindingBarcodeActivity.this);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          
          break;
         // Case 2: line details from GroutingLineRunnable; the header shows when the response has
         // a GroutingLine row and is hidden otherwise.
         case 2:
           ProcessDialogUtils.closeProgressDilog();
           if (mHandler != null) {
             mHandler.removeCallbacksAndMessages(null);
             mHandler.getLooper().quit();
           }
           String json2 = msg.getData().getString("result");
           ProcessDialogUtils.closeProgressDilog();
           if (mHandler != null) {
             mHandler.removeCallbacksAndMessages(null);
             mHandler.getLooper().quit();
           }
           try {
            JSONObject obj = new JSONObject(json2);
            JSONObject jobj=(JSONObject) obj.opt("d");
            int status=jobj.optInt("Status");
            String message=jobj.optString("Message");
            if(status==0){
              String resultStr=jobj.optString("Result");
              JSONObject resultObj=new JSONObject(resultStr);
              JSONArray groutingLineArray=(JSONArray) resultObj.opt("GroutingLine");
              JSONArray groutingLineDetailArray=resultObj.optJSONArray("GroutingLineDetail");
              
              if (groutingLineArray != null && groutingLineArray.length() > 0){
                llHead.setVisibility(View.VISIBLE);
                JSONObject groutingLineObj=(JSONObject) groutingLineArray.opt(0);
                String groutedDate=CommonUtil.commonDateConverter(groutingLineObj.optString("LASTGROUTINGDATE"));
                int groutedBatchNo=groutingLineObj.optInt("LASTGROUTINGBATCHNO");
                String groutingWorkNo=groutingLineObj.optString("USERCODE");
                String groutingMonitor=groutingLineObj.optString("MONITORUSERCODE");
                int mouldQuantity=groutingLineObj.optInt("MOULDQUANTITY");
                
                tvGroutedDate.setText(groutedDate);
                tvGroutedBatchNo.setText(String.valueOf(groutedBatchNo));
                tvGrouteWorkNo.setText(groutingWorkNo);
                tvGrouteMonitor.setText(groutingMonitor);
                tvMouldQuantity.setText(String.valueOf(mouldQuantity));
              }else{
                llHead.setVisibility(View.GONE);
              }
              
              // Rows are appended to groutingLineDetailList, which the batch listener emptied
              // before the request, and a new adapter is set over it; with no rows the list and
              // any existing adapter stay as they are.
              if (groutingLineDetailArray != null && groutingLineDetailArray.length() > 0){
                for (int i = 0; i < groutingLineDetailArray.length(); i++) {
                  JSONObject groutinglineDetailObj = groutingLineDetailArray.optJSONObject(i);
                  String groutingDailyId=groutinglineDetailObj.optString("GROUTINGDAILYDETAILID");
                  String groutingLineCode=groutinglineDetailObj.optString("GROUTINGLINECODE");
                  String groutingLineMouldCode=groutinglineDetailObj.optString("GROUTINGMOULDCODE");
                  String goodsCode=groutinglineDetailObj.optString("GOODSCODE");
                  String logoName=groutinglineDetailObj.optString("LOGONAME");
                  String groutingFlag=groutinglineDetailObj.optString("GROUTINGFLAG");
                  String barcode=groutinglineDetailObj.optString("BARCODE");
                  int scrapFlag=groutinglineDetailObj.optInt("SCRAPFLAG");
                  int noGroutingReasonId=groutinglineDetailObj.optInt("NOGROUTINGRREASONID");
                  String noGroutingReasonValue=groutinglineDetailObj.optString("NOGROUTINGRREASON");
                  
                  GroutingLineDetailModel detailModel=new GroutingLineDetailModel();
                  detailModel.setGroutingDailyId(groutingDailyId);
                  detailModel.setGroutingLineCode(groutingLineCode);
                  detailModel.setGroutingMouldCode(groutingLineMouldCode);
                  detailModel.setGoodsCode(goodsCode);
                  detailModel.setLogoName(logoName);
                  detailModel.setGroutingFlag(groutingFlag);
                  detailModel.setBarcode(barcode);
                  detailModel.setScrapFlag(scrapFlag);
                  NoGroutingReasonModel reasonModel=new NoGroutingReasonModel();
                  reasonModel.setReasonId(String.valueOf(noGroutingReasonId));
                  reasonModel.setReasonValue(noGroutingReasonValue);
                  detailModel.setNoGroutingReasonModel(reasonModel);
                  // Every row shares the same reason list object, whatever noGroutingReasonList
                  // holds at this moment, null if the reason request has not succeeded.
                  detailModel.setNoGroutingReasonList(noGroutingReasonList);
                  groutingLineDetailList.add(detailModel);
                }
                adapter = new UnBindBarcodeAdapter(UnBindingBarcodeActivity.this, groutingLineDetailList);
                unBindBarcodeLst.setAdapter(adapter);
              }
              
            }else{
              CommonUtil.showAlertDialog(status, message, UnBindingBarcodeActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        break;
         // Case 3: result of the single-barcode unbind from BarCodeRunnable, with the lookup's row
         // and header values carried in the same Bundle.
         case 3:
           ProcessDialogUtils.closeProgressDilog();
           if (mHandler != null) {
             mHandler.removeCallbacksAndMessages(null);
             mHandler.getLooper().quit();
           }
           
           Bundle bundle=msg.getData();
           String json3 = bundle.getString("result");
           try {
             JSONObject obj = new JSONObject(json3);
             JSONObject jobj=(JSONObject) obj.opt("d");
             int status=jobj.optInt("Status");
             String message=jobj.optString("Message");
             // The header and row come from the lookup, but they are shown only when the unbind
             // itself returns Status 0.
             if(status == 0){
               String groutedDate = bundle.getString("groutedDate");
               int groutedBatchNo = bundle.getInt("groutedBatchNo");
               String groutingWorkNo = bundle.getString("groutingWorkNo");
               String groutingMonitor = bundle.getString("groutingMonitor");
               int mouldQuantity = bundle.getInt("mouldQuantity");
               
               llHead.setVisibility(View.VISIBLE);
               tvGroutedDate.setText(groutedDate);
               tvGroutedBatchNo.setText(String.valueOf(groutedBatchNo));
               tvGrouteWorkNo.setText(groutingWorkNo);
               tvGrouteMonitor.setText(groutingMonitor);
               tvMouldQuantity.setText(String.valueOf(mouldQuantity));
               
               // The field now points at the list from the message and the new adapter uses it, so
               // later clears act on what is displayed.
               groutingLineDetailList= (List<GroutingLineDetailModel>) bundle.getSerializable("detailList");
               adapter = new UnBindBarcodeAdapter(UnBindingBarcodeActivity.this, groutingLineDetailList);
               unBindBarcodeLst.setAdapter(adapter);
               
               edtBarCode.setEnabled(true);
               edtBarCode.setText("");
               edtBarCode.setFocusable(true);
               edtBarCode.setFocusableInTouchMode(true);
               edtBarCode.requestFocus();
               edtBarCode.findFocus();
               // A filter returning null accepts every edit unchanged; it replaces the locking
               // filter so the next barcode can be entered, after which
               // CommonUtil.BarcodeMaxLength is applied with 50.
               edtBarCode.setFilters(new InputFilter[] {
                   new InputFilter() {
                     @Override
                     public CharSequence filter(CharSequence source, int start,
                         int end, Spanned dest, int dstart, int dend) {
                       return null;
                     }
                   }});
               CommonUtil.BarcodeMaxLength(edtBarCode,50);
               CommonUtil.playSound(getApplicationContext());
               CustomToast.showToast(getApplicationContext(), "条码解绑成功", 1000);
             }else{
               // On failure the field is emptied and refocused before the alert is shown; the rows
               // cleared before the request stay cleared.
               edtBarCode.setEnabled(true);
               edtBarCode.setText("");
               edtBarCode.setFocusable(true);
               edtBarCode.setFocusableInTouchMode(true);
               edtBarCode.requestFocus();
               edtBarCode.findFocus();
               CommonUtil.BarcodeMaxLength(edtBarCode,50);
               CommonUtil.setDefault(2,getApplicationContext());
               CommonUtil.showBarCodeAlertDialog(status, message,UnBindingBarcodeActivity.this,edtBarCode,null,null);
             }
           } catch (Exception e) {
             e.printStackTrace();
           }
           
          break;
         // Case 4: whole-line unbind; on success the screen returns to its starting state through
         // clearData.
         case 4:
           String json4 = msg.getData().getString("result");
           ProcessDialogUtils.closeProgressDilog();
           if (mHandler != null) {
             mHandler.removeCallbacksAndMessages(null);
             mHandler.getLooper().quit();
           }
           try {
            JSONObject obj = new JSONObject(json4);
            JSONObject jobj=(JSONObject) obj.opt("d");
            int status=jobj.optInt("Status");
            String message=jobj.optString("Message");
            if(status == 0){
              CommonUtil.playSound(getApplicationContext());
              CustomToast.showToast(getApplicationContext(), "整线解绑成功", 1000);
              clearData();
            }else{
              CommonUtil.setDefault(2,getApplicationContext());
              CommonUtil.showBarCodeAlertDialog(status, message,UnBindingBarcodeActivity.this,edtBarCode,null,null);
            }
          } catch (Exception e) {
              e.printStackTrace();
          }
          break;
      }
    }
  };
  
  /**
   * Failure path for every Runnable, on the main thread. Case 0 carries a message for exceptions
   * and for a barcode with no record; case 1 carries a non-zero Status and Message from the
   * barcode lookup.
   */
  private Handler exceptionHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch(msg.what){
      case 0:
        ProcessDialogUtils.closeProgressDilog();
        if (mHandler != null) {
          mHandler.removeCallbacksAndMessages(null);
          mHandler.getLooper().quit();
        }
        // Whichever request failed, both input fields are unlocked with pass-through filters; the
        // barcode text is cleared while the line code is kept.
        String message=msg.getData().getString("Message");
        CommonUtil.setDefault(2,getApplicationContext());
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        edtGroutingLine.setEnabled(true);
        edtGroutingLine.setFocusable(true);
        edtGroutingLine.setFocusableInTouchMode(true);
        edtGroutingLine.requestFocus();
        edtGroutingLine.findFocus();
        edtGroutingLine.setFilters(new InputFilter[] {
            new InputFilter() {
              @Override
              public CharSequence filter(CharSequence source, int start,
                  int end, Spanned dest, int dstart, int dend) {
                return null;
              }
            }});
        CommonUtil.BarcodeMaxLength(edtGroutingLine,100);
        edtBarCode.setEnabled(true);
        edtBarCode.setText("");
        edtBarCode.setFocusable(true);
        edtBarCode.setFocusableInTouchMode(true);
        edtBarCode.setFilters(new InputFilter[] {
            new InputFilter() {
              @Override
              public CharSequence filter(CharSequence source, int start,
                  int end, Spanned dest, int dstart, int dend) {
                return null;
              }
            }});
        CommonUtil.BarcodeMaxLength(edtBarCode,50);
        break;
      // Case 1 resets only the barcode field, the one its lookup locked, then shows the server's
      // status and message in the barcode alert dialog.
      case 1:
        ProcessDialogUtils.closeProgressDilog();
        if (mHandler != null) {
          mHandler.removeCallbacksAndMessages(null);
          mHandler.getLooper().quit();
        }
        Bundle b = msg.getData();
        int status=b.getInt("Status");
        String exceptionMessage=b.getString("Message");
        edtBarCode.setEnabled(true);
        edtBarCode.setText("");
        edtBarCode.setFocusable(true);
        edtBarCode.setFocusableInTouchMode(true);
        CommonUtil.BarcodeMaxLength(edtBarCode,50);
        CommonUtil.setDefault(2,getApplicationContext());
        CommonUtil.showBarCodeAlertDialog(status,exceptionMessage, UnBindingBarcodeActivity.this, edtBarCode, null, null);
        break;
      }   
    }
  };
  
  /**
   * Returns the screen to its start: today's date, unlocked and empty line and barcode fields, an
   * emptied batch spinner, a hidden header and no rows. The clear button and a successful
   * whole-line unbind both call it.
   */
  private void clearData(){
    dateSelector.setEnabled(true);
    selectedDate = CommonUtil.getCurrentDate();
    tvGroutingDate.setText(selectedDate);
    
    edtGroutingLine.setEnabled(true);
    edtGroutingLine.setText("");
    edtGroutingLine.setFocusable(true);
    edtGroutingLine.setFocusableInTouchMode(true);
    edtGroutingLine.requestFocus();
    edtGroutingLine.findFocus();
    // Pass-through filter replacing any locking filter, so the line code can be typed again.
    edtGroutingLine.setFilters(new InputFilter[] {
        new InputFilter() {
          @Override
          public CharSequence filter(CharSequence source, int start,
              int end, Spanned dest, int dstart, int dend) {
            return null;
          }
        }});
    
    edtBarCode.setEnabled(true);
    edtBarCode.setText("");
    edtBarCode.setFocusable(true);
    edtBarCode.setFocusableInTouchMode(true);
    edtBarCode.setFilters(new InputFilter[] {
        new InputFilter() {
          @Override
          public CharSequence filter(CharSequence source, int start,
              int end, Spanned dest, int dstart, int dend) {
            return null;
          }
        }});
    CommonUtil.BarcodeMaxLength(edtBarCode,50);
    
    // Emptying the list the spinner adapter holds and notifying it leaves nothing to select, so
    // save asks for a batch again until a new line code is entered.
    if (batchNoList != null && batchNoList.size() > 0){
      batchNoList.clear();
      if (batchNoAdapter != null){
        batchNoAdapter.notifyDataSetChanged();
      }
    } 
    
    // Emptying the list the row adapter holds and notifying it clears the displayed rows.
    if (groutingLineDetailList != null && groutingLineDetailList.size() > 0){
      llHead.setVisibility(View.GONE);
      groutingLineDetailList.clear();
      if (adapter != null){
        adapter.notifyDataSetChanged();
      }
    }
  }
  
}
