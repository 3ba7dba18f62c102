/*
 * Lets a user filter spot-check records by barcode, goods code, result text and a date range, then
 * queries a server and lists the rows it returns. Credentials and the server address are read from
 * the "user" SharedPreferences in onCreate. The search button copies the form into fields, starts
 * a fresh HandlerThread and posts SearchRunnable to it. The runnable posts a JSON request and
 * hands the response to handler, or an error text to exceptionHandler; both close the progress
 * dialog and quit the worker looper. handler parses the rows into models and appends them to the
 * list the adapter displays.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.R;
import com.braritra.adapter.SpotCheckRecordListAdapter;
import com.braritra.model.SpotCheckRecordModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.TimePickerInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 抽查记录
 */
public class SpotCheckRecordActivity extends Activity {

    /**
     * The edit texts, date views, image selectors and search button live in the list header view
     * inflated in initview, not in the activity layout itself.
     */
    private EditText edtBarcode;
    private EditText edtGoodsCode;
    private EditText edtSpotCheckResult;
    private ImageView ivStartDate;
    private ImageView ivEndDate;
    private TextView tvStartDate;
    private TextView tvEndDate;
    private Button btnSearch;
    private TextView tvTitle;
    private ListView spotCheckRecordLst;
    private TextView tvBack;
    private TimePickerInfo mTimePickerInfo;
    /**
     * Set once in initDate; the picker opens at this instant until the user has picked a date.
     */
    private long timeMillis;

    /**
     * Null until the first pick; once set, the picker reopens at the previous choice for that
     * field.
     */
    private Date mSelectedStartDate;
    private Date mSelectedEndDate;
    /**
     * Date strings sent as checktimebegin and checktimeend; selectedEndDate is overwritten on each
     * search with a value computed from the tvEndDate text.
     */
    private String selectedStartDate;
    private String selectedEndDate;
    /**
     * Tell onTimeSelect which field the next pick fills; each selector click sets one flag true
     * and the other false.
     */
    private boolean startDateFlag;
    private boolean endDateFlag;
    private SharedPreferences sp;
    /**
     * The same instance is held by the adapter, so rows added here appear after
     * notifyDataSetChanged; it is cleared before each search and filled on the main thread.
     */
    private List<SpotCheckRecordModel> spotCheckRecordList;
    private SpotCheckRecordListAdapter adapter;

    private String accountCode = "";
    private String userCode;
    private String userPassword = "";
    private String sessionKey = "";
    // ip地址
    private String serverAddress_ip;
    // 端口号
    private String serverAddress_port;
    private String FILE = "user";
    /**
     * Snapshot of the form taken on the search click on the main thread and read by SearchRunnable
     * on the worker thread; the post to mHandler orders the writes before the reads.
     */
    private String barcode;
    private String goodsCode;
    private String remarks;

    private WebClient client;

    /**
     * Worker thread and its handler for one search; both are replaced on every search click, and
     * the result handlers quit the looper once a reply or error arrives.
     */
    private Handler mHandler = null;
    private HandlerThread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_check_record);

//        初始化数据集合
        spotCheckRecordList = new ArrayList<SpotCheckRecordModel>();
        // Missing keys default to empty strings; the port is stored under the key
        // "ServerAddress_duankou".
        sp = getSharedPreferences(FILE, MODE_PRIVATE);
        accountCode = sp.getString("AccountCode", "");
        userCode = sp.getString("UserCode", "");
        userPassword = sp.getString("UserPassword", "");
        sessionKey = sp.getString("SessionKey", "");
//        获取ip和端口
        serverAddress_ip = sp.getString("ServerAddress_ip", "");
        serverAddress_port = sp.getString("ServerAddress_duankou", "");

//        基本控件
        initview();
//        条码框获取焦点
        edtBarcode.setFocusable(true);
        edtBarcode.requestFocus();
//        标题
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("抽查记录");
//        开窗选择年月日
        initDate();
//        开始日期 结束日期 默认为当前日期
        selectedStartDate = CommonUtil.getCurrentDate();
        selectedEndDate = CommonUtil.getCurrentDate();
        tvStartDate.setText(selectedStartDate);
        tvEndDate.setText(selectedEndDate);
//        所有监听
        allListeners();
    }

    //    初始化试图
    private void initview() {

        tvTitle = (TextView) findViewById(R.id.title);
        // Inflated without a parent, so its widgets must be looked up through head rather than the
        // activity until addHeaderView attaches it.
        View head = View.inflate(this,R.layout.spot_check_record_head_view,null);

        edtBarcode = (EditText) head.findViewById(R.id.edt_barcode);
//        设置条码框为数字输入类型
        edtBarcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        edtGoodsCode = (EditText) head.findViewById(R.id.edt_goodscode);
        tvBack = (TextView) findViewById(R.id.back);
        tvStartDate = (TextView) head.findViewById(R.id.tvBeginTime);
        tvEndDate = (TextView) head.findViewById(R.id.tvEndTime);
        edtSpotCheckResult = (EditText) head.findViewById(R.id.edtSpotCheckResult);
        ivStartDate = (ImageView) head.findViewById(R.id.beginTimeSelector);
        ivEndDate = (ImageView) head.findViewById(R.id.endTimeSelector);
        btnSearch = (Button) head.findViewById(R.id.btnSearch);
        spotCheckRecordLst = (ListView) findViewById(R.id.spot_check_record_listview);
        // The header is added before setAdapter, which older ListView versions require.
        spotCheckRecordLst.addHeaderView(head);
        adapter = new SpotCheckRecordListAdapter(this,spotCheckRecordList);
        spotCheckRecordLst.setAdapter(adapter);
    }

    //    所有监听
    private void allListeners() {

//        选择开始日期
        ivStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateFlag = true;
                endDateFlag = false;
                // Before any pick, the picker opens at the screen-creation time captured in
                // initDate.
                if (mSelectedStartDate == null) {
                    mTimePickerInfo.show(new Date(timeMillis));
                } else {
                    mTimePickerInfo.show(mSelectedStartDate);
                }
            }
        });

//        返回
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
//        选择结束日期
        ivEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDateFlag = true;
                startDateFlag = false;
                if (mSelectedEndDate == null) {
                    mTimePickerInfo.show(new Date(timeMillis));
                } else {
                    mTimePickerInfo.show(mSelectedEndDate);
                }
            }
        });

//        搜索
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start and end dates are checked in turn, and only the first empty one is
                // reported.
                if (TextUtils.isEmpty(selectedStartDate)){

                    CustomToast.showToast(getApplicationContext(), "开始日期不能为空", 2000);

                }else{
                    if (TextUtils.isEmpty(selectedEndDate)){

                        CustomToast.showToast(getApplicationContext(), "结束日期不能为空", 2000);

                    }else{
                        barcode = edtBarcode.getText().toString();//条码
                        goodsCode = edtGoodsCode.getText().toString();//货号
                        remarks = edtSpotCheckResult.getText().toString();//抽查结果
//                        结束时间默认+1天 比选择时间多一天
                        selectedEndDate = CommonUtil.addSpecifiedDay(tvEndDate.getText().toString(), 1);

//                        如果不等于空 则先清空
                        if (spotCheckRecordList != null && spotCheckRecordList.size() > 0){

                            spotCheckRecordList.clear();
//                            刷新
                            if (adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                        }
//                        加载效果
                        ProcessDialogUtils.showProcessDialog(SpotCheckRecordActivity.this);
                        thread = null;
                        // A new thread is created per search; the previous reference is dropped,
                        // and its looper has already been quit by whichever result handler ran.
                        thread = new HandlerThread("userHandlerThread", 5);
                        thread.start();
                        mHandler = null;
                        // Binding the handler to the worker looper makes SearchRunnable run off
                        // the main thread, so the blocking network call does not run on the UI
                        // thread.
                        mHandler = new Handler(thread.getLooper());
                        SearchRunnable searchRunnable = new SearchRunnable();
                        mHandler.post(searchRunnable);
                    }
                }
            }
        });
    }
    //    初始化选择年月日
    private void initDate() {
        timeMillis = System.currentTimeMillis();
        mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
        mTimePickerInfo.setCyclic(true);
        mTimePickerInfo.setCancelable(true);

        mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void onTimeSelect(Date date) {
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
                // Two independent checks, but the click listeners leave only one flag true, so one
                // field is updated per pick.
                if (startDateFlag) {
                    mSelectedStartDate = date;
                    selectedStartDate = dateFormater.format(mSelectedStartDate);
                    tvStartDate.setText(selectedStartDate);
                }
                if (endDateFlag) {
                    mSelectedEndDate = date;
                    selectedEndDate = dateFormater.format(mSelectedEndDate);
                    tvEndDate.setText(selectedEndDate);
                }
            }
        });

    }
    //查询
    private class SearchRunnable implements Runnable{

        @Override
        public void run() {

            client = new WebClient();
            try {
                // The outer envelope carries the credentials and the module/action pair; the
                // filters go under jsonData as a JSON-encoded string (data.toString()), not as a
                // nested object.
                JSONObject js = new JSONObject();
                js.put("accountCode", accountCode);
                js.put("userCode", userCode);
                js.put("userPassword", userPassword);
                js.put("sessionKey", sessionKey);
                js.put("module", "QASpotCheck");
                js.put("action", "GetAllQASpotCheck");
                JSONObject data = new JSONObject();
                data.put("barcode", barcode);
                data.put("goodscode", goodsCode);
                data.put("usercode", userCode);
                data.put("checktimebegin", selectedStartDate);
                data.put("checktimeend", selectedEndDate);
                data.put("remarks", remarks);
                js.put("jsonData", data.toString());
                String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction", js.toString(), "application/json");
                Message m = new Message();
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                // Success and failure both use what = 0; they are told apart by which handler
                // receives the message.
                handler.sendMessage(m);

            }catch (Exception e){
                Message m = new Message();
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("message", "网络连接异常");
                m.setData(b);
                exceptionHandler.sendMessage(m);
                e.printStackTrace();
            }
        }
    }

//    查看接口 自定义Handler
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    Bundle b = msg.getData();
                    String result = b.getString("result");
                    ProcessDialogUtils.closeProgressDilog();
                    // Pending work on the worker is dropped and its looper quit, which ends the
                    // thread started for this search.
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    // The barcode box is cleared and refocused for every response, whatever the
                    // parse outcome below.
                    edtBarcode.setText("");
                    edtBarcode.setFocusable(true);
                    edtBarcode.requestFocus();
                    edtBarcode.findFocus();
                    try {
                        // Expected shape: {"d":{"Status":int,"Message":text,"Result":text holding
                        // a JSON array}}. If "d" is absent, jo1 is null and the resulting
                        // exception shows the parse-error toast.
                        JSONObject jo = new JSONObject(result);
                        JSONObject jo1 = jo.optJSONObject("d");
                        int status = jo1.optInt("Status");
                        String message = jo1.optString("Message");

                        // Status 0 means success; any other status goes to
                        // CommonUtil.showAlertDialog with the server's Message.
                        if (status == 0) {
                            String result1 = jo1.optString("Result");
                            // A JSON null Result comes back from optString as the text "null" and
                            // is skipped with no toast; a missing Result yields "" and new
                            // JSONArray("") throws, showing the parse-error toast.
                            if (!result1.equals("null")) {
                                JSONArray jarray1 = new JSONArray(result1);
                                // The array cannot be null here, so an empty array shows the
                                // no-data toast.
                                if (jarray1 != null && jarray1.length() > 0) {
                                    for (int i = 0; i < jarray1.length(); i++) {
                                        JSONObject jobj2 = jarray1.optJSONObject(i);

                                        //                                    条码
                                        String barcode = jobj2.optString("BARCODE");
//                                    货号
                                        String goodsCode = jobj2.optString("GOODSCODE");

//                                    解绑日期
                                        String groutingDate = jobj2.optString("GROUTINGDATE");
//                                        日期转换
                                        groutingDate = CommonUtil.commonDateConverter(groutingDate);

//                                    解绑人员
                                        String groutingUserCode = jobj2.optString("GROUTINGUSERCODE");
//                                    解绑模具
                                        String groutingMouldCode = jobj2.optString("GROUTINGMOULDCODE");
//                                    单件工序
                                        String procedureName = jobj2.optString("PROCEDURENAME");
                                        //                                    抽查时间
                                        String checkTime = jobj2.optString("CHECKTIME");
//                                    抽查人员
                                        String checkUserCode = jobj2.optString("CHECKUSERCODE");
//                                    抽查结果
                                        String remarks = jobj2.optString("REMARKS");

                                        // A JSON null REMARKS arrives as the text "null" and is
                                        // blanked; the other fields keep that text as is.
                                        if (remarks.equals("null")) {

                                            remarks = "";
                                        }

                                        SpotCheckRecordModel recordModel = new SpotCheckRecordModel();
                                        recordModel.setBarcode(barcode);
                                        recordModel.setGoodsCode(goodsCode);
                                        recordModel.setGroutingDate(groutingDate);
                                        recordModel.setGroutingUserCode(groutingUserCode);
                                        recordModel.setGroutingMouldCode(groutingMouldCode);
                                        recordModel.setProcedureName(procedureName);
                                        recordModel.setCheckTime(checkTime);
                                        recordModel.setCheckUserCode(checkUserCode);
                                        recordModel.setRemarks(remarks);

                                        spotCheckRecordList.add(recordModel);

                                    }

                                    // The adapter is created in initview, so normally only the
                                    // else branch runs; the null branch rebuilds it on the same
                                    // list.
                                    if (adapter == null) {
                                        adapter = new SpotCheckRecordListAdapter(SpotCheckRecordActivity.this, spotCheckRecordList);
                                        spotCheckRecordLst.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }

                                } else {
                                    CustomToast.showToast(getApplicationContext(), "无数据", 1000);
                                }
                            }
                        } else {

                            CommonUtil.showAlertDialog(status, message, SpotCheckRecordActivity.this);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
                    }

                    break;
                default:
                    break;

            }

        }

    };

    //    捕获异常的handler
    private Handler exceptionHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case 0:
                    // Mirrors the success path: the dialog is closed and the worker looper quit
                    // before the message is shown.
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {

                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }

                    String message = msg.getData().getString("message");


                    CommonUtil.setDefault(2, getApplicationContext());

                    // The text is read from the "message" key, which SearchRunnable always fills
                    // with its fixed network-error string.
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;

            }

        }
    };

}
