/*
 * Shows the production quantity and quality statistics for a production work code on a chosen date
 * and data source. onCreate reads the server address and login fields from the "user" preferences,
 * then posts sourceRunnable to a background HandlerThread to fetch the report sources that fill
 * the spinner. The search button checks the inputs, clears old results and posts a
 * ProductSearchRunnable to a new HandlerThread. Both runnables hand their raw reply to the
 * main-thread handler, which parses it into list adapters and quits the worker looper. A network
 * failure goes to exceptionHandler, which closes the progress dialog and enables search again.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.DataSourceSpinnerAdapter;
import com.braritra.adapter.ProductQualityListAdapter;
import com.braritra.adapter.ProductQuantityListAdapter;
import com.braritra.model.ProductQuality;
import com.braritra.model.ProductionQuantity;
import com.braritra.model.ReportSource;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.TimePickerInfo;
import com.braritra.widget.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工号产量质量统计
 */
public class WorkNoProductionQuantityAndQualityStatisticsActivity extends Activity {

    /**
     * Opened in onCreate; it supplies the server ip and port, account, user code, password and
     * session key that every request body carries.
     */
    private SharedPreferences preferences = null;
    private String ServerAddress_ip = null;
    private String ServerAddress_duankou = null;
    private String accountCode = null;
    private String qualityAnalysis_userCode = null;
    private String password = null;
    private String sessionkey = null;
    private TextView dateTxt = null;
    private ImageView dateSelector = null;
    private TimePickerInfo mTimePickerInfo = null;
    /**
     * Set when initDate runs and used as the picker's starting date until the user picks one.
     */
    private long timeMillis = 0; //系统时间
    private ImageButton backbtn = null;
    private TextView backtext = null;
    private TextView title = null;
    private Button search = null;
    private MyListView productionQuantityList = null;
    private MyListView productlist = null;
    private Spinner sourcespinner = null;
    private String selectedDate = null; // 选择查看的生产日期
    private EditText worknoEdt = null;
    /**
     * Replaced with a fresh HandlerThread for each background request; the handler below quits its
     * looper once the reply arrives.
     */
    private HandlerThread thread = null;
    /**
     * Posts work onto the current background thread; the reply handlers read this field to stop
     * that thread.
     */
    private Handler mHandler = null;
    private String workno = null;
    private String goodsCode = "";
    private ReportSource source = null;
    private List<ReportSource> reportSourceList = null;
    private DataSourceSpinnerAdapter adapter = null;
    private EditText goodscodeEdt = null; // 货品条码
    /**
     * Lock passed to every ProductSearchRunnable, so search requests that hold it run one at a
     * time.
     */
    private Object obj = new Object();
    private List<ProductionQuantity> quantityList = null; // 产量统计
    private List<ProductQuality> qualityList = null; // 质量统计
    private ProductQuantityListAdapter quantityAdapter = null; // 产量适配器
    private ProductQualityListAdapter qualityAdapter = null; // 质量统计适配器
    private String userUpper = null; // 生产工号
    /**
     * Main-thread handler that delays the uppercase rewrite of the work code field.
     */
    private Handler upperH = new Handler(); // 大写字母转换
    private String goodsCodeUpper = null; // 货品编号
    private Handler goodsCodeUpperH = new Handler(); // 大写字母转换
    /**
     * Stays null until the first pick; the date icon then reopens the picker at this date rather
     * than at timeMillis.
     */
    private Date mSelectedDate; // 选择的日期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workno_production_quantity_and_quality_statistics);
        initView();
        // getString returns "" for any key that is absent, so later string building and
        // setSelection calls never see null.
        preferences = getSharedPreferences("user",MODE_PRIVATE);
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        qualityAnalysis_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");
        selectedDate = CommonUtil.getCurrentDate();
        title.setText("工号产量质量统计");
        worknoEdt.setText(qualityAnalysis_userCode);
        // Moves the cursor to the end of the prefilled user code, so typing continues after it.
        worknoEdt.setSelection(qualityAnalysis_userCode.length());
        dateTxt.setText(selectedDate);
        // Must run before allListeners, because the date icon's click handler calls
        // mTimePickerInfo.show.
        initDate();
        thread = null;
        // The source list loads off the main thread because WebClient.doPost blocks until the
        // server replies.
        thread = new HandlerThread("sourceThread", 5);
        thread.start();
        mHandler = null;
        mHandler = new Handler(thread.getLooper());
        // Fetches the data sources at once, so the spinner fills without any user action.
        mHandler.post(sourceRunnable);
        allListeners();
        }


    /**
     *
     * 与用户交互的界面组件初始化
     */
    private void initView(){
    title = (TextView)findViewById(R.id.title);
    productionQuantityList = (MyListView)findViewById(R.id.productquantitylist);
    productlist = (MyListView)findViewById(R.id.productlist);
    dateTxt = (TextView) findViewById(R.id.datetxt);
    dateSelector = (ImageView) findViewById(R.id.dateselector);
    search = (Button)findViewById(R.id.productSearch);
    backbtn = (ImageButton)findViewById(R.id.left_img);
    backtext = (TextView)findViewById(R.id.back);
    sourcespinner = (Spinner)findViewById(R.id.sourcetxt);
    worknoEdt = (EditText)findViewById(R.id.worknotxt);
    goodscodeEdt = (EditText)findViewById(R.id.goodscodeEdt);

        }

    /**
     启动时间选择器
     */
    private void initDate() {
        // Captures the current time once; a picker that has seen no selection opens at this
        // instant.
        timeMillis = System.currentTimeMillis();
        mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
        mTimePickerInfo.setCyclic(true); // 设置是否循环
        mTimePickerInfo.setCancelable(true); // 设置点击外部是否可取消
        mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onTimeSelect(Date date) {
                // Formats the date as a four-digit year, two-digit month and two-digit day joined
                // by hyphens, the form the search sends as "date".
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
                mSelectedDate = date;
                selectedDate = dateFormater.format(mSelectedDate);
                dateTxt.setText(selectedDate); // 显示选择的时间
            }
        });
    }


    private void allListeners() {
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dateSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the time from initDate until a date is chosen, and at the last chosen
                // date after that.
                if (mSelectedDate == null){
                    mTimePickerInfo.show(new Date(timeMillis));
                }else {
                    mTimePickerInfo.show(mSelectedDate);
                }
            }
        });

        //工号输入监听
        worknoEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s, so the delayed rewrite gets the latest
                // text.
                userUpper = worknoEdt.getText().toString();
                for (int i = 0; i < userUpper.length(); i++){
                    // Characters with codes 97 to 122 are ASCII 'a' to 'z'. Each lowercase letter
                    // posts one rewrite, so "ab1" schedules two. When the rewrite sets "AB1", this
                    // watcher runs again, finds no lowercase letters and posts nothing more.
                    if (userUpper.charAt(i)+0 >= 97 && userUpper.charAt(i)+0 <= 122){
                        upperH.postDelayed(UpperCase, 300);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //货品条码监听
        goodscodeEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                goodsCodeUpper = goodscodeEdt.getText().toString();
                for (int i = 0; i < goodsCodeUpper.length(); i++){
                    // Works the same way as the work code watcher, for the goods code field and
                    // its own handler.
                    if (goodsCodeUpper.charAt(i)+0 >= 97 && goodsCodeUpper.charAt(i)+0 <= 122){
                        goodsCodeUpperH.postDelayed(GoodsCodeUpperCase, 300);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //查询按钮监听
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                workno = worknoEdt.getText().toString();

                // A blank work code stops the search before any dialog or thread is started.
                if(TextUtils.isEmpty(workno)){
                    CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
                    return;
                }
                if (workno.contains("\n")){
                    // Removes a newline left by the input. "A12\n" becomes "A12" after trim, and
                    // "A1\n2" becomes "A12" after replaceAll.
                    workno = workno.trim().replaceAll("\\n", "");
                }
                source = (ReportSource) sourcespinner.getSelectedItem();
                // A null item means the spinner has no adapter, which happens when the source list
                // failed or came back empty.
                if (source == null){
                    CustomToast.showToast(getApplicationContext(), "数据来源名称不能为空", 2000);
                    return;
                }else if (source.getReportSourceName().equals("请选择数据来源")){
                    CustomToast.showToast(getApplicationContext(), "请选择数据来源", 2000);
                    return;
                }

                // Reads the date back from the label, which shows either the current date or the
                // last picked date.
                selectedDate = dateTxt.getText().toString();

                if(TextUtils.isEmpty(selectedDate)){
                    CustomToast.showToast(getApplicationContext(), "请选择生产日期", 2000);
                    return;
                }

                goodsCode = goodscodeEdt.getText().toString();

                // Empties the old rows and refreshes the adapters, so stale results vanish while
                // the new request runs. An empty reply leaves these cleared lists bound.
                if(quantityList != null && quantityList.size() > 0){
                    quantityList.clear();
                    if(quantityAdapter != null){
                        quantityAdapter.notifyDataSetChanged();
                    }
                }
                if(qualityList != null && qualityList.size() > 0){
                    qualityList.clear();
                    if(qualityAdapter != null){
                        qualityAdapter.notifyDataSetChanged();
                    }
                }

                ProcessDialogUtils.showProcessDialog(WorkNoProductionQuantityAndQualityStatisticsActivity.this);
                // While a search runs the button stays disabled, so only one search thread is
                // created. handler or exceptionHandler enables it again.
                if (search.isEnabled()){
                    search.setEnabled(false);
                    thread = null;
                    thread = new HandlerThread("productSearchThread", 5);
                    thread.start();
                    mHandler = null;
                    mHandler = new Handler(thread.getLooper());
                    // The runnable reads selectedDate, source, workno and goodsCode from the
                    // activity fields when it runs, not from copies made here.
                    ProductSearchRunnable productSearchRunnable = new ProductSearchRunnable(obj);
                    mHandler.post(productSearchRunnable);
                }
            }
        });

    }

    /**
     * 禁止根据系统语言改变应用语言
     */
    @Override
    public Resources getResources() {
        // A default Configuration carries no locale, so applying it on every call keeps the
        // resources from following the system language.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.production_quantity_and_quality_statistics, menu);
        return true;
    }

    private Runnable sourceRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                WebClient client = new WebClient();
                JSONObject js = new JSONObject();
                js.put("accountCode", accountCode);
                js.put("userCode", qualityAnalysis_userCode);
                js.put("userPassword", password);
                js.put("sessionKey", sessionkey);

                String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetRptProcedureModule",
                        js.toString(), "application/json");
                // what 0 tells handler to parse the reply as the report source list.
                Message m = new Message();
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                handler.sendMessage(m);
            } catch (Exception e) {
                e.printStackTrace();
                // Failures in either runnable send what 1 to exceptionHandler, which reads the
                // "message" key and not "result".
                Message m = new Message();
                m.what = 1;
                Bundle b = new Bundle();
                b.putString("message", "网络连接异常");
                m.setData(b);
                exceptionHandler.sendMessage(m);
            }

        }
    };

    Handler exceptionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is handled; both background runnables send that code on failure.
            switch (msg.what) {
                case 1:
                    ProcessDialogUtils.closeProgressDilog();
                    if(mHandler != null){
                        // Drops pending work and quits the looper, ending the background thread
                        // that failed.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    search.setEnabled(true);
                    Bundle b = msg.getData();
                    String message = b.getString("message");
                    CommonUtil.showRepeatDialog(message, WorkNoProductionQuantityAndQualityStatisticsActivity.this);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main thread after the delay. Setting the text fires the work code watcher again,
     * and setSelection puts the cursor back at the end.
     */
    Runnable UpperCase = new Runnable() {

        @Override
        public void run() {
            worknoEdt.setText(userUpper.toUpperCase());
            worknoEdt.setSelection(userUpper.length());
        }
    };

    /**
     * Uppercases the goods code field on the main thread in the same way.
     */
    Runnable GoodsCodeUpperCase = new Runnable() {

        @Override
        public void run() {
            goodscodeEdt.setText(goodsCodeUpper.toUpperCase());
            goodscodeEdt.setSelection(goodsCodeUpper.length());
        }
    };

    /**
     * Runs on the main thread because it is built on that thread with no looper given, so it may
     * touch the views. what 0 carries the source list and what 1 carries the search result.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The source reply also stops the background thread; search stays enabled here
                    // because only a search disables it.
                    ProcessDialogUtils.closeProgressDilog();
                    if(mHandler != null){
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    Bundle b = msg.getData();
                    String result = b.getString("result");
                    try {
                        JSONObject response = new JSONObject(result);
                        // The reply wraps its payload in "d" holding Status, Message and Result.
                        // Result is itself a JSON string, which is why it is parsed a second time
                        // below.
                        JSONObject data = response.getJSONObject("d");
                        int status = data.optInt("Status");
                        String message = data.optString("Message");
                        if (status == 0) {
                            String resultText = data.optString("Result");
                            JSONObject resultObject = new JSONObject(resultText);
                            JSONArray jarray = resultObject.optJSONArray("Table1");
                            // Starts with the placeholder at index 0, so the search check can
                            // recognise an unchosen source.
                            reportSourceList = new ArrayList<ReportSource>();
                            ReportSource rs1 = new ReportSource();
                            rs1.setReportSourceId(0);
                            rs1.setReportSourceCode("0");
                            rs1.setReportSourceName("请选择数据来源");
                            reportSourceList.add(rs1);
                            if (jarray != null && jarray.length() > 0) {
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject item = jarray.optJSONObject(i);
                                    // The id is read as a double and cast to int, so a value of
                                    // 12.0 becomes 12.
                                    int rptProcedureId = (int) item.optDouble("SPROCEDUREID");
                                    String rptProcedureCode = item.optString("RPTPROCEDURECODE");
                                    String rptProcedureName = item.optString("RPTPROCEDURENAME");
                                    ReportSource rs = new ReportSource();
                                    rs.setReportSourceId(rptProcedureId);
                                    rs.setReportSourceCode(rptProcedureCode);
                                    rs.setReportSourceName(rptProcedureName);
                                    reportSourceList.add(rs);
                                }
                                adapter = new DataSourceSpinnerAdapter(WorkNoProductionQuantityAndQualityStatisticsActivity.this, reportSourceList);
                                sourcespinner.setAdapter(adapter);
                                // With at least one server row the list has two or more entries,
                                // so index 1 preselects the first real source instead of the
                                // placeholder.
                                if(reportSourceList.size() > 1){
                                    sourcespinner.setSelection(1);
                                }
                            }else{
                                // No adapter is set in this case, so the spinner stays empty and a
                                // later search reports a missing source.
                                CustomToast.showToast(getApplicationContext(), "数据来源不存在", 2000);
                            }
                        }else {
                            // A non-zero status passes the server's status and message to the
                            // shared alert dialog.
                            CommonUtil.showAlertDialog(status, message,
                                    WorkNoProductionQuantityAndQualityStatisticsActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CustomToast.showToast(getApplicationContext(), "数据来源解析异常", 2000);
                    }
                    break;
                case 1:
                    ProcessDialogUtils.closeProgressDilog();
                    if(mHandler != null){
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    // A search reply, good or bad, enables the button again.
                    search.setEnabled(true);
                    Bundle b1 = msg.getData();
                    String result1 = b1.getString("result");
                    try {
                        JSONObject response = new JSONObject(result1);
                        JSONObject data = response.getJSONObject("d");
                        int status = data.optInt("Status");
                        String message = data.optString("Message");
                        if (status == 0) {
                            String resultText = data.optString("Result");
                            JSONObject resultObject = new JSONObject(resultText);
                            JSONArray quantityArray = resultObject.optJSONArray("Table1");
                            // A fresh list and adapter are built only when Table1 has rows. A
                            // missing or empty table leaves the cleared list from the click.
                            if (quantityArray != null && quantityArray.length() > 0){
                                quantityList = new ArrayList<ProductionQuantity>();
                                for(int i = 0; i < quantityArray.length(); i++){
                                    JSONObject item = quantityArray.optJSONObject(i);
                                    String procedureName = item.optString("PROCEDURENAME");
                                    String goodsType = item.optString("GOODSCODE");
                                    // optLong gives 0 for an absent field, so a row without
                                    // PRODUCTION shows "0".
                                    long productQuantity = item.optLong("PRODUCTION");
                                    ProductionQuantity quantity = new ProductionQuantity();
                                    quantity.setProcedureName(procedureName);
                                    quantity.setProductType(goodsType);
                                    quantity.setProductQuantity(String.valueOf(productQuantity));
                                    quantityList.add(quantity);
                                }
                                quantityAdapter = new ProductQuantityListAdapter(WorkNoProductionQuantityAndQualityStatisticsActivity.this, quantityList);
                                productionQuantityList.setAdapter(quantityAdapter);
                            }

                            // Quality rows come from Table2 of the same Result object, so one
                            // request fills both lists.
                            JSONArray qualityArray = resultObject.optJSONArray("Table2");

                            if(qualityArray != null && qualityArray.length() > 0){
                                qualityList = new ArrayList<ProductQuality>();
                                for(int j=0; j < qualityArray.length(); j++){
                                    JSONObject item = qualityArray.optJSONObject(j);
                                    String procedureName = item.optString("PROCEDURENAME");
                                    String kilnCode = item.optString("KILNCODE");
                                    String goodsCode = item.optString("GOODSCODE");
                                    long outKilnCount = item.optLong("OUTKILNCOUNT");
                                    // The good percentage is kept as the server sends it and is
                                    // not parsed as a number.
                                    String goodsPercent = item.optString("GOODPERCENT");
                                    ProductQuality quality = new ProductQuality();
                                    quality.setProcedureName(procedureName);
                                    quality.setGoodsType(goodsCode);
                                    quality.setKilnCode(kilnCode);
                                    quality.setOutKilnCount(String.valueOf(outKilnCount));
                                    quality.setGoodsPercent(goodsPercent);
                                    qualityList.add(quality);
                                }
                                qualityAdapter = new ProductQualityListAdapter(WorkNoProductionQuantityAndQualityStatisticsActivity.this, qualityList);
                                productlist.setAdapter(qualityAdapter);
                            }
                        }else {
                            CommonUtil.showAlertDialog(status, message,
                                    WorkNoProductionQuantityAndQualityStatisticsActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs one search request on the background thread under the shared lock. It sends the reply
     * to handler with what 1, or sends a failure to exceptionHandler.
     */
    private class ProductSearchRunnable implements Runnable {

        private Object obj;

        public ProductSearchRunnable (Object obj) {
            this.obj = obj;
        }

        @Override
        public void run() {
            // Holding the shared lock keeps a second search from sending its request while one is
            // still in progress.
            synchronized (obj) {

                try {
                    WebClient client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", qualityAnalysis_userCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    js.put("date", selectedDate);
                    // Sends the numeric id of the chosen source, not its code or name.
                    js.put("rptSProcedureID", source.getReportSourceId());
                    js.put("workcode", workno);
                    js.put("goodscode", goodsCode);

                    // Uses the same address form as the source request, with the GetFP00002_1Data
                    // method. The body adds the date, source id, work code and goods code, and the
                    // goods code may be empty.
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetFP00002_1Data",
                            js.toString(), "application/json");

                    Message m = new Message();
                    // what 1 tells handler to parse Table1 as quantity rows and Table2 as quality
                    // rows.
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putString("result", result);
                    m.setData(b);
                    handler.sendMessage(m);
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
    }

}
