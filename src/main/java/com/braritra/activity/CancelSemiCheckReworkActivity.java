/*
 * Lets the user scan or type a product barcode, looks up the rework record for it on the server,
 * shows that record's header and defect rows, and submits a cancellation of that rework. A newline
 * in the barcode field, or the keyboard's GO action, locks the field, starts a fresh HandlerThread
 * and posts a BarcodeRunnable. That runnable makes two POSTs: the first turns the barcode into a
 * rework id kept in dataId, and the second fetches the record by that id. Responses come back to
 * the main thread through handler h (what 0 for the lookup, what 1 for the save), and errors come
 * back through exceptionHandler; each of these unlocks the field and quits the worker looper. The
 * save button sends the header's barcode and the current dataId, so it relies on a lookup having
 * filled both.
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.CancelSemiCheckReworkAdapter;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.DutyPerson;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.model.SemiCheckDefectInfo;
import com.braritra.model.WorkNo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 半成品返修撤销
 */
public class CancelSemiCheckReworkActivity extends Activity {

    /**
     * Barcode input; while a request is running it is disabled and given a filter that rejects
     * every edit, and each result handler restores it.
     */
    private EditText barcodeEdt ;
    /**
     * These views belong to the header layout inflated in initView, not to the activity layout, so
     * they are looked up through head.
     */
    private TextView barcodeTv,goodscodeTv,groutingWorkNoTv,mouldCodeTv,groutingDateTv,reworkProcedureTv;
    /**
     * Hidden until a lookup returns a header row; hidden again when a new scan starts or a cancel
     * succeeds.
     */
    private LinearLayout head;
    /**
     * Its enabled flag also serves as the guard against double submission; exceptionHandler case 1
     * turns it off when the barcode has no rework.
     */
    private Button saveBtn;//保存按钮
    private ListView cancellstview;
    /**
     * Inflated separately and added as a list header, so the record header scrolls together with
     * the defect rows.
     */
    private View headParent;
    private CancelSemiCheckReworkAdapter adapter;

    /**
     * Read from the "user" preferences in onCreate, with "" as the default for any missing key;
     * every request body carries the account, user code, password and session key from here.
     */
    private String ServerAddress_ip,ServerAddress_duankou,accountCode,sessionkey,
    		cancel_SemiCheck_Rework_UserCode,password;
    /**
     * Replaced with a new WebClient for each request, and written from worker threads.
     */
    private WebClient client=null;
    /**
     * Bound to the looper of the most recent HandlerThread; each new request overwrites it, and
     * the UI handlers quit its looper once a result arrives, which ends that worker thread.
     */
    private Handler mHandler;
    private HandlerThread thread;
    /**
     * Lock handed to both runnables, so the body of a lookup and the body of a save never run at
     * the same time, even though each runs on its own thread.
     */
    private Object obj=new Object();
    private SharedPreferences preferences;
    private ImageButton backbtn; // 返回上一个页面
    private TextView back; // 返回上一个页面
    private TextView title;

    /**
     * Created once and given to the adapter; it is always emptied in place rather than replaced,
     * so the adapter keeps seeing the same list object.
     */
    public List<SemiCheckDefectInfo> productBugList; //产品缺陷信息

    /**
     * initView must run before anything else because later steps use the views, and listeners are
     * attached last, after the credentials and the list exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_semicheck_rework);//设置视图

        initView();

        preferences = getSharedPreferences("user",MODE_PRIVATE);

        ServerAddress_ip = preferences.getString("ServerAddress_ip","");
        ServerAddress_duankou = preferences.getString("ServerAddress_duankou","");
        accountCode = preferences.getString("AccountCode","");
        cancel_SemiCheck_Rework_UserCode = preferences.getString("UserCode","");
        password = preferences.getString("UserPassword","");
        sessionkey = preferences.getString("SessionKey","");

        //设置条码文本框可输入的最大长度
        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

        // Created before allListeners so that no listener or handler ever finds it null.
        productBugList = new ArrayList<SemiCheckDefectInfo>();

        title.setText("撤销返修");

        allListeners();
    }

    /**
     * Rework id parsed from the first lookup call on a worker thread. A parse failure leaves the
     * previous value in place, and the save click sends whatever the field holds at that moment.
     */
    private int dataId;


    /**
     * 发送子线程通知界面主线程UI变化
     */
    Handler h = new Handler(){
        // h is built on the main thread with the no-argument constructor, so handleMessage runs on
        // the UI thread; the workers send it raw response text, and all JSON parsing of results
        // happens here.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Lookup result. The dialog is closed and the worker looper quit first, so the
                // thread ends whichever branch follows.
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    // Expects {"d":{"Status","Message","Result"}}; getJSONObject throws
                    // JSONException when "d" is missing, and the catch below then re-enables the
                    // field.
                    String result = msg.getData().getString("result");
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        JSONObject dObj = resultObj.getJSONObject("d");
                        // optInt returns 0 when Status is absent, so a reply without Status takes
                        // the success branch.
                        int status = dObj.optInt("Status");
                        String message = dObj.optString("Message");

                        if(status == 0){
                            String result1 = dObj.optString("Result");
                            // On success, Message must hold a JSON array of header rows and Result
                            // a JSON object of defects; a non-JSON string in either throws and
                            // lands in the catch.
                            JSONArray messageArray = new JSONArray(message);
                            JSONObject resultObj1 = new JSONObject(result1);
                            // Only the first header row is shown, even when the array holds more
                            // than one.
                            if(null!=messageArray && messageArray.length() >0){
                                head.setVisibility(View.VISIBLE);
                                JSONObject messageObj = (JSONObject) messageArray.opt(0);
                                String barcode = messageObj.optString("BARCODE");
                                String goodscode = messageObj.optString("GOODSCODE");
                                String groutingWorkNo = messageObj.optString("GROUTINGUSERCODE");
                                String mouldCode = messageObj.optString("GROUTINGMOULDCODE");
                                // The raw GROUTINGDATE string is passed through the shared
                                // converter before display.
                                String groutingDate = CommonUtil.commonDateConverter(messageObj.optString("GROUTINGDATE"));	
                                String reworkProcedureName = messageObj.optString("REWORKPROCEDURENAME");

                                barcodeTv.setText(barcode);
                                goodscodeTv.setText(goodscode);
                                groutingWorkNoTv.setText(groutingWorkNo);
                                mouldCodeTv.setText(mouldCode);
                                groutingDateTv.setText(groutingDate);
                                reworkProcedureTv.setText(reworkProcedureName);

                            }

                            // length() here counts keys, so an empty object {} skips building the
                            // defect list.
                            if(null != resultObj1 && resultObj1.length() > 0){

                                // Each element becomes one SemiCheckDefectInfo that carries the
                                // defect, its position, the responsible procedure, remarks, the
                                // recording user and any duty persons.
                                JSONArray semiCheckDefectsArray = resultObj1.optJSONArray("SemiReworkDefects");
                                if(null != semiCheckDefectsArray && semiCheckDefectsArray.length() > 0 ){
                                    for(int i =0;i < semiCheckDefectsArray.length();i++){ //缺陷条目
                                        JSONObject semiCheckDefectsObj = semiCheckDefectsArray.optJSONObject(i);
                                        // Missing int fields come back as 0 and missing string
                                        // fields as "", so a sparse entry still produces a row.
                                        int defectId = semiCheckDefectsObj.optInt("DefectID");
                                        String defectCode = semiCheckDefectsObj.optString("DefectCode");
                                        String defectName = semiCheckDefectsObj.optString("DefectName");
                                        SemiCheckDefectInfo defectInfo = new SemiCheckDefectInfo();
                                        DefectNo defectNo = new DefectNo();
                                        defectNo.setDefectId(defectId);
                                        defectNo.setDefectCode(defectCode);
                                        defectNo.setDefectName(defectName);
                                        defectInfo.setDefectNo(defectNo);

                                        int defectPositionId = semiCheckDefectsObj.optInt("DefectPositionID");
                                        String defectPositionCode = semiCheckDefectsObj.optString("DefectPositionCode");
                                        String defectPositionName = semiCheckDefectsObj.optString("DefectPositionName");
                                        DefectLocation defectLocation = new DefectLocation();
                                        defectLocation.setDefectPositionId(defectPositionId);
                                        defectLocation.setDefectPositionCode(defectPositionCode);
                                        defectLocation.setDefectPositionName(defectPositionName);
                                        defectInfo.setDefectLocation(defectLocation);

                                        // The procedure id is read as a string, unlike the other
                                        // ids, because the ReworkProcedureInfo setter takes a
                                        // String.
                                        String defectProcedureId = semiCheckDefectsObj.optString("DefectProcedureID");
                                        String defectProcedureCode = semiCheckDefectsObj.optString("DefectProcedureCode");
                                        String defectProcedureName = semiCheckDefectsObj.optString("DefectProcedureName");
                                        ReworkProcedureInfo responsibleProcedure = new ReworkProcedureInfo();
                                        responsibleProcedure.setReworkProcedureID(defectProcedureId);
                                        responsibleProcedure.setReworkProcedureCode(defectProcedureCode);
                                        responsibleProcedure.setReworkProcedureName(defectProcedureName);
                                        defectInfo.setResponsibilityProcedure(responsibleProcedure);

                                        String remarks = semiCheckDefectsObj.optString("Remarks");
                                        defectInfo.setRemarks(remarks);



                                        // The user who recorded the defect goes into a WorkNo
                                        // object.
                                        int defectUserId = semiCheckDefectsObj.optInt("DefectUserID");
                                        String defectUserCode = semiCheckDefectsObj.optString("DefectUserCode");
                                        String defectUserName = semiCheckDefectsObj.optString("DefectUserName");
                                        WorkNo workNo  = new WorkNo();
                                        workNo.setUserId(defectUserId);
                                        workNo.setUserCode(defectUserCode);
                                        workNo.setUserName(defectUserName);
                                        defectInfo.setWorkno(workNo);
                                        // A duty-person list is set only when the array exists and
                                        // is non-empty; otherwise the model is left without one.
                                        JSONArray defectResponsiblesArray = (JSONArray) semiCheckDefectsObj.opt("DefectResponsibles");
                                        if(null!= defectResponsiblesArray && defectResponsiblesArray.length() > 0){
                                            List<DutyPerson> dutyPersonList = new ArrayList<DutyPerson>();
                                            for(int j = 0;j <defectResponsiblesArray.length();j++ ){
                                                JSONObject defectResponsiblesObj = (JSONObject) defectResponsiblesArray.opt(j);
                                                int staffId =  defectResponsiblesObj.optInt("StaffID");
                                                String staffCode = defectResponsiblesObj.optString("StaffCode");
                                                String staffName = defectResponsiblesObj.optString("StaffName");
                                                DutyPerson dutyPerson = new DutyPerson();
                                                dutyPerson.setStaffId(staffId);
                                                dutyPerson.setStaffCode(staffCode);
                                                dutyPerson.setStaffName(staffName);
                                                dutyPersonList.add(dutyPerson);
                                            }
                                            defectInfo.setDutyPersonList(dutyPersonList);
                                        }
                                        // Appended to the shared list, which was emptied when the
                                        // scan started, so rows from earlier lookups do not pile
                                        // up.
                                        productBugList.add(defectInfo);
                                    }
                                    // The adapter is created on the first non-empty result and
                                    // reused afterwards; since it holds the same list, a change
                                    // notice is enough to refresh it.
                                    if(adapter == null){
                                        adapter = new CancelSemiCheckReworkAdapter(CancelSemiCheckReworkActivity.this,productBugList);
                                        cancellstview.setAdapter(adapter); 
                                    }else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            // 恢复条码文本输入框可用并获取焦点
                            barcodeEdt.setEnabled(true);
                            // The field is cleared and refocused so the next scan starts empty;
                            // with no newline in the text, the watcher does not start another
                            // lookup.
                            barcodeEdt.setText("");
                            barcodeEdt.setFocusable(true);
                            barcodeEdt.setFocusableInTouchMode(true);
                            barcodeEdt.requestFocus();
                            barcodeEdt.findFocus();
                            // 恢复正常输入
                            barcodeEdt.setFilters(new InputFilter[]{
                                    new InputFilter() {
                                        @Override
                                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                            // Returning null accepts every edit unchanged.
                                            // setFilters replaces the whole filter array, so the
                                            // length limit has to be applied again on the next
                                            // line.
                                            return null;
                                        }
                                    }
                            });
                            // 设置最大长度，超过长度不被保存在textView中
                            CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                            // Allows the cancel to be submitted for the record now on screen.
                            saveBtn.setEnabled(true);
                        } else{
                            // On a non-zero status, the code-2 helper call and the barcode alert
                            // helper (which receives barcodeEdt) take over; this branch does not
                            // re-enable the field itself.
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showBarCodeAlertDialog(status, message, CancelSemiCheckReworkActivity.this, barcodeEdt, null, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failure: the field is unlocked, but the header and list keep
                        // whatever the clearing at scan time left in them.
                        Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
                        barcodeEdt.setEnabled(true);
                        barcodeEdt.setText("");
                        barcodeEdt.setFocusable(true);
                        barcodeEdt.setFocusableInTouchMode(true);
                        barcodeEdt.requestFocus();
                        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                    }

                    break;
                // Result of the cancel request, which SaveRunnable sends unparsed.
                case 1: // 保存
                    String json = msg.getData().getString("saveResult");
                    ProcessDialogUtils.closeProgressDilog();
                    // Re-enabled before parsing, so the user can retry after either outcome.
                    saveBtn.setEnabled(true);

                    try {
                        JSONObject jo = new JSONObject(json);
                        JSONObject jo1 = jo.getJSONObject("d");
                        int status = jo1.optInt("Status");
                        String message = jo1.optString("Message");

                        // On success, the header and rows are cleared so that a cancelled record
                        // no longer appears cancellable.
                        if(status == 0){  
                            
                            head.setVisibility(View.GONE);
                            if(null != productBugList && productBugList.size() > 0 ){
                                // Removing the list from itself empties it in place, which keeps
                                // the adapter's reference valid.
                                productBugList.removeAll(productBugList);
                                if(adapter != null ){
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            
                            barcodeEdt.setEnabled(true);
                            barcodeEdt.setText("");
                            barcodeEdt.setFocusable(true);
                            barcodeEdt.setFocusableInTouchMode(true);
                            barcodeEdt.requestFocus();
                            barcodeEdt.findFocus();
                            // 恢复正常输入
                            barcodeEdt.setFilters(new InputFilter[] {
                                    new InputFilter() {
                                        @Override
                                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                                                   int dstart, int dend) {
                                            return null;
                                        }
                                    }
                            });
                            // 设置最大长度，超过长度不被保存在textView中
                            CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                            // 输入法消失
                            InputMethodManager im =  ((InputMethodManager)barcodeEdt.getContext().getSystemService(INPUT_METHOD_SERVICE));
                            // Hides the soft keyboard using the window token of the view that
                            // currently has focus.
                            im.hideSoftInputFromWindow(CancelSemiCheckReworkActivity.this.getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);

                            Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                            // 播放保存成功提示音
                            CommonUtil.playSound(getApplicationContext());

                            // Ends the save worker thread; the failure branch below does the same.
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                        } else{
                            // The server's status and message are shown through the shared barcode
                            // alert.
                            CommonUtil.showBarCodeAlertDialog(status, message, CancelSemiCheckReworkActivity.this, barcodeEdt, null, null);
                            CommonUtil.setDefault(2, getApplicationContext());
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                        }
                    } catch (JSONException e) {
                        // On a parse error, only a toast is shown; the save button was already
                        // re-enabled above.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };


    /**
     * Error handler, also bound to the main looper. what 0 covers network errors, parse errors and
     * non-zero statuses, and leaves save enabled; what 1 means the barcode has no rework, and it
     * disables save.
     */
    private Handler exceptionHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 恢复提交按钮，显示提示信息，再让所有的控件恢复到可用状态
                    ProcessDialogUtils.closeProgressDilog();
                    saveBtn.setEnabled(true);

                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }

                    // Text supplied by the worker under the key "message".
                    String message = msg.getData().getString("message");
                    // 播放缺陷提示音
                    CommonUtil.setDefault(2, getApplicationContext());
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    // 恢复条码文本输入框可用并获取焦点
                    barcodeEdt.setEnabled(true);
                    barcodeEdt.setText("");
                    barcodeEdt.setFocusable(true);
                    barcodeEdt.setFocusableInTouchMode(true);
                    barcodeEdt.requestFocus();
                    barcodeEdt.findFocus();
                    // 恢复正常输入
                    barcodeEdt.setFilters(new InputFilter[]{
                            new InputFilter() {
                                @Override
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                    return null;
                                }
                            }
                    });
                    // 设置最大长度，超过长度不被保存在textView中
                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                    break;
                case 1: // 将提交按钮置灰，并且显示提示信息，再让所有的控件恢复到可用状态
                    ProcessDialogUtils.closeProgressDilog();
                    // Disabled because the scanned barcode has no rework record to cancel.
                    saveBtn.setEnabled(false);

                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }

                    String message1 = msg.getData().getString("message");
                    // 播放缺陷提示音
                    CommonUtil.setDefault(2, getApplicationContext());
                    Toast.makeText(getApplicationContext(), message1, Toast.LENGTH_SHORT).show();
                    // 恢复条码文本输入框可用并获取焦点
                    barcodeEdt.setEnabled(true);
                    barcodeEdt.setText("");
                    barcodeEdt.setFocusable(true);
                    barcodeEdt.setFocusableInTouchMode(true);
                    barcodeEdt.requestFocus();
                    barcodeEdt.findFocus();
                    // 恢复正常输入
                    barcodeEdt.setFilters(new InputFilter[]{
                            new InputFilter() {
                                @Override
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                    return null;
                                }
                            }
                    });
                    // 设置最大长度，超过长度不被保存在textView中
                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                    break;
            }
        };
    };

    /**
     * 往handler上加载要执行的子线程
     */
    public class BarcodeRunnable implements Runnable{
        /**
         * Barcode as entered, after trimming and newline removal when it comes from the text
         * watcher.
         */
        String barcode;
        /**
         * Lock shared with SaveRunnable; it is the activity's obj field.
         */
        Object obj;

        public BarcodeRunnable(String barcode, Object obj) {
            super();
            this.barcode = barcode;
            this.obj = obj;
        }

        /**
         * Two-step lookup: CheckSemiReworkBarcode maps the barcode to a rework id, then
         * GetSemiReworkByID fetches the record for that id.
         */
        @Override
        public void run() {
            // The lock is held across both network calls, so a save posted meanwhile waits until
            // the lookup finishes.
            synchronized (obj) {
                try {
                    client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", cancel_SemiCheck_Rework_UserCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    // The server chooses its handler by module and action; jsonData is the bare
                    // barcode string.
                    js.put("module", "SemiRework");
                    js.put("action", "CheckSemiReworkBarcode");
                    js.put("jsonData", barcode);
                    String result = client.doPost("http://"+ServerAddress_ip+":"+ ServerAddress_duankou+ Constants.serverAction+"/DoAction", js.toString(), "application/json");

                    // This local obj hides the lock field only inside the try; the monitor taken
                    // above is unaffected.
                    JSONObject obj = new JSONObject(result);
                    // If "d" is missing, optJSONObject returns null and the next line throws;
                    // every such failure reaches catch (Exception) and is reported as a network
                    // error.
                    JSONObject obj1 = obj.optJSONObject("d");
                    int status = obj1.optInt("Status");
                    String message = obj1.optString("Message");
                    // SemiReworkId
                    String result1 = obj1.optString("Result");

                    if(status == 0){
                        //dataId    值的正负或者不存在情况
                        dataId=Integer.parseInt(result1);
                        // For example, a Result of "0" stores 0 and sends what=1, which disables
                        // save; a Result of "57" goes on to fetch record 57.
                        if (dataId < 1) {
                            Message m = new Message();
                            m.what=1;
                            Bundle b=new Bundle();
                            b.putString("message", "条码["+barcode+"]没有返修");
                            m.setData(b);
                            exceptionHandler.sendMessage(m);
                        }else{
                            client = new WebClient();
                            JSONObject js1 = new JSONObject();
                            js1.put("accountCode", accountCode);
                            js1.put("userCode", cancel_SemiCheck_Rework_UserCode);
                            js1.put("userPassword", password);
                            js1.put("sessionKey", sessionkey);
                            js1.put("module", "SemiRework");
                            js1.put("action", "GetSemiReworkByID");
                            // The id is sent back as a decimal string.
                            js1.put("jsonData", String.valueOf(dataId));
                            String result2 = client.doPost("http://"+ServerAddress_ip+":"+ ServerAddress_duankou+ Constants.serverAction+"/DoAction", js1.toString(), "application/json");
                            //将json数据发送到主线程做处理
                            Message m = new Message();
                            m.what=0;//子线程用消息机制反向调用主线程的数据，刷新查询的结果
                            Bundle b=new Bundle();
                            b.putString("result", result2);
                            m.setData(b);
                            // The raw body goes to h, where it is parsed on the main thread.
                            h.sendMessage(m);


                        }

                    }else{
                        // A non-zero status from the first call is reported with the server's
                        // message, and save stays enabled.
                        Message m = new Message();
                        m.what=0;//子线程用消息机制反向调用主线程的数据，刷新查询的结果
                        Bundle b=new Bundle();
                        b.putString("message", message);
                        m.setData(b);
                        exceptionHandler.sendMessage(m);
                    }
                } catch (Exception e) {
                    // Any failure, including bad JSON or a bad id, ends up here with the same
                    // network error text.
                    e.printStackTrace();
                    Message m = new Message();
                    m.what=0;//子线程用消息机制反向调用主线程的数据，刷新查询的结果
                    Bundle b=new Bundle();
                    b.putString("message", "网络连接异常");
                    m.setData(b);
                    exceptionHandler.sendMessage(m);
                }
            }
        }
    }

    /**
     * 撤销请求提交
     */
    public class SaveRunnable implements Runnable{
        /**
         * The barcode shown in the header and the rework id to cancel, both fixed when the save is
         * clicked.
         */
        String barcode;
        Object obj;
        int semiReworkID;
        /**
         * Arguments are taken in the order barcode, rework id, lock, which differs from the field
         * order.
         */
        public SaveRunnable(String barcode,int semiReworkID,Object obj) {
            super();
            this.barcode = barcode;
            this.obj = obj;
            this.semiReworkID = semiReworkID;
        }

        @Override
        public void run() {
            synchronized (obj) {
                try {
                    client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", cancel_SemiCheck_Rework_UserCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);


                    // jsonData is an object serialized to a string, so the outer body holds JSON
                    // as text, for example
                    // "{\"SemiReworkEntity\":{\"BarCode\":\"A1\",\"SemiReworkID\":\"57\"}}".
                    JSONObject productionData = new JSONObject();
                    JSONObject data = new JSONObject();
                    productionData.put("BarCode", barcode);
                    productionData.put("SemiReworkID",String.valueOf(semiReworkID));

                    data.put("SemiReworkEntity", productionData);
                    js.put("jsonData", data.toString());
                    js.put("module", "SemiRework");
                    js.put("action", "CancelSemiRework");

                    // The raw response goes to h with what=1, and h re-enables save whatever the
                    // outcome.
                    String result = client.doPost("http://"+ServerAddress_ip+":"+ ServerAddress_duankou+ Constants.serverAction+"/DoAction", js.toString(), "application/json");
                    //将json数据发送到主线程做处理
                    Message m = new Message();
                    m.what=1;//子线程用消息机制反向调用主线程的数据，刷新查询的结果
                    Bundle b=new Bundle();
                    b.putString("saveResult", result);
                    m.setData(b);
                    h.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network failure goes to exceptionHandler case 0, which re-enables save and
                    // unlocks the field.
                    Message m = new Message();
                    m.what=0;//子线程用消息机制反向调用主线程的数据，刷新查询的结果
                    Bundle b=new Bundle();
                    b.putString("message", "网络连接异常");
                    m.setData(b);
                    exceptionHandler.sendMessage(m);
                }
            }
        }
    }

    /**
     * Created on the main thread, so the uppercase runnable it posts runs on the UI thread.
     */
    private Handler barcodeUpperH=new Handler();
    /**
     * Snapshot of the field text taken by the watcher and read later by BarcodeUpperCase.
     */
    private String barcodeUpper;
    /**
     * 全部控件的监听事件
     */
    public void allListeners() {

        // 保存按钮的监听事件
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the barcode the server returned into the header, not the edit field, which
                // was cleared after the lookup.
                String barcode = barcodeTv.getText().toString();

                // 弹出对话框
                ProcessDialogUtils.showProcessDialog(CancelSemiCheckReworkActivity.this);

                // The enabled flag is the guard: it is cleared here and set again only by h case 1
                // or by exceptionHandler case 0.
                if (saveBtn.isEnabled()) {
                    saveBtn.setEnabled(false);
                    // A new thread for each request; its looper is quit by whichever UI handler
                    // receives the result.
                    thread = new HandlerThread("saveThread", 5);
                    thread.start();
                    mHandler = new Handler(thread.getLooper());

                    // dataId is read at click time, so it belongs to the last lookup that parsed
                    // an id.
                    SaveRunnable saveRunnable = new SaveRunnable(barcode, dataId, obj);
                    // 将线程post到Handler中
                    mHandler.post(saveRunnable);
                }
            }
        });

        // 返回上一个界面
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the previous one.
                CancelSemiCheckReworkActivity.this.finish(); // 本页面 finish 掉
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the text back control.
                CancelSemiCheckReworkActivity.this.finish();

            }
        });

        // 文本输入框输入完成时事件
        barcodeEdt.addTextChangedListener(new TextWatcher() {

            // Uppercases typed letters. For every lowercase character in 'a'..'z' (codes 97 to
            // 122), one delayed post is made; "ab1" posts twice, and both posts set the same
            // uppercase text 300 ms later.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //在输入的同时会出现大写
                barcodeUpper=barcodeEdt.getText().toString();
                for(int i=0;i<barcodeUpper.length();i++){
                    // Adding 0 promotes the char to its int code for the range check.
                    if((barcodeUpper.charAt(i)+0)>=97&&(barcodeUpper.charAt(i)+0)<=122){
                        barcodeUpperH.postDelayed(BarcodeUpperCase,300);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // A scanner that ends its input with a newline triggers the lookup here. trim and
                // the removal of "\n" turn "ab12\n" into "ab12".
                if (barcodeEdt.getText().toString().contains("\n")) {
                    String barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");

                    // When only whitespace was entered, nothing happens and the text stays in the
                    // field.
                    if (!TextUtils.isEmpty(barcode)) {

                        //判断list中是否存在数据
                        head.setVisibility(View.GONE);
                        // The previous record is cleared before the new lookup, so a failed lookup
                        // never leaves old rows on screen.
                        if(null != productBugList && productBugList.size() > 0 ){
                            productBugList.removeAll(productBugList);
                            if(adapter != null ){
                                adapter.notifyDataSetChanged();
                            }
                        }

                        ProcessDialogUtils.showProcessDialog(CancelSemiCheckReworkActivity.this);

                        // 让条码文本输入框不可用
                        barcodeEdt.setEnabled(false);
                        // Together with the disable above and the filter below, this stops any
                        // edits until a handler unlocks the field.
                        barcodeEdt.setFocusable(false);
                        // 让键盘不能输入或者复制等事件
                        barcodeEdt.setFilters(new InputFilter[] {
                                new InputFilter() {
                                    @Override
                                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                                               int dstart, int dend) {
                                        // Blocks every edit: an insertion (non-empty source)
                                        // becomes "", and a deletion (empty source) returns the
                                        // replaced text, so it is kept; typing "7" adds nothing,
                                        // and backspacing over "5" keeps "5".
                                        return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                                    }
                                }
                        });

                        // A new thread per scan; mHandler is overwritten with a handler bound to
                        // it.
                        thread = new HandlerThread("barcodeThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        // 初始化BarcodeRunnable对象
                        BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, obj);
                        // 将线程post到Handler中
                        mHandler.post(barcodeRunnable);

                    }
                }

            }

        });
        // 输入法动作事件
        barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Same lookup as the newline path, but started by the GO key; the text is not trimmed
            // here, and empty input shows a toast instead.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 获取条码信息
                if(actionId == EditorInfo.IME_ACTION_GO){
                    String barcode = barcodeEdt.getText().toString();

                    if (!TextUtils.isEmpty(barcode)) {

                        //判断list中是否存在数据
                        if(null != productBugList && productBugList.size() > 0 ){
                            productBugList.removeAll(productBugList);
                            if(adapter != null ){
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // The header is hidden before the request, as in the newline path.
                        head.setVisibility(View.GONE);
                        ProcessDialogUtils.showProcessDialog(CancelSemiCheckReworkActivity.this);
                        // 让条码文本输入框不可用
                        barcodeEdt.setEnabled(false);
                        barcodeEdt.setFocusable(false);
                        // 让键盘不能输入或者复制等事件
                        barcodeEdt.setFilters(new InputFilter[] {
                                new InputFilter() {
                                    @Override
                                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                                               int dstart, int dend) {
                                        return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                                    }
                                }
                        });

                        thread = new HandlerThread("barcodeThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        // 初始化BarcodeRunnable对象
                        BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, obj);
                        // 将线程post到Handler中
                        mHandler.post(barcodeRunnable);
                    } else {
                        // Shown only on GO with an empty field.
                        Toast.makeText(getApplicationContext(), "产品条码不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returns true for every action id, so the editor action is always consumed.
                return true;
            }
        });
    }


    /**
     * 注册控件
     */
    public void initView() {
        // Title view from the activity layout; its text is set in onCreate.
        title=(TextView)findViewById(R.id.title);
        // Inflated without a parent; it is attached below as the list header.
        headParent = View.inflate(this, R.layout.activity_cancel_semicheck_rework_head_view, null);
        head = (LinearLayout) headParent.findViewById(R.id.ll_Head);
        head.setVisibility(View.GONE);
        barcodeEdt = (EditText) findViewById(R.id.edtbarcode);
        // setRawInputType changes only the keyboard shown, not the key listener, so letters from a
        // scanner are still accepted.
        barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        //添加 head
        barcodeTv = (TextView) head.findViewById(R.id.tvBarcode);
        goodscodeTv = (TextView) head.findViewById(R.id.tvGoodsCode);
        groutingWorkNoTv= (TextView) head.findViewById(R.id.tvGroutingWorkNo);
        mouldCodeTv= (TextView) head.findViewById(R.id.tvMouldCode);
        groutingDateTv = (TextView) head.findViewById(R.id.tvGroutingDate);
        reworkProcedureTv = (TextView) head.findViewById(R.id.tvReworkProcedure);

        backbtn=(ImageButton)findViewById(R.id.left_img);
        back = (TextView) findViewById(R.id.back);
        cancellstview = (ListView) findViewById(R.id.cancel_listview);
        // The header is added here, before any adapter is set in h, which older Android versions
        // require for header views.
        cancellstview.addHeaderView(headParent);
        // Starts enabled; from then on only the handlers and the click listener change its state.
        saveBtn  = (Button) findViewById(R.id.saveBtn);
    }


    /*
     * 将条码文本转换成大写
     */
    Runnable BarcodeUpperCase = new Runnable() {
        // Runs on the main thread after a 300 ms delay and writes the uppercase form of the last
        // snapshot back into the field.
        public void run() {

            barcodeEdt.setText(barcodeUpper.toUpperCase());
            // Puts the cursor at the end, because setText would otherwise move it to the start.
            barcodeEdt.setSelection(barcodeUpper.length());
        }
    };


}
