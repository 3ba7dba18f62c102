/*
 * Lets the user pick a day and an optional goods code, asks a server for the finished-product
 * handover summary for them, and lists each returned row's order number, goods code and formatted
 * quantity. Server address and credentials are read once from the "user" preferences at creation.
 * A search click starts a fresh HandlerThread whose runnable posts a JSON request and sends the
 * raw reply, or a network error, to one of two main-thread handlers. Each handler closes the
 * progress dialog and quits that worker looper; the success handler parses the rows into the list
 * the adapter shows. The worker reads selectedDate and model, and only the main thread changes the
 * list.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.R;
import com.braritra.adapter.FinishedProductHandOverReportListAdapter;
import com.braritra.model.FinishedProductHandOverSumModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.TimePickerInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinishedProductHandOverSumReportActivity extends Activity {

    private TextView tvTitle;
    private ImageButton ivBack;
    private TextView tvBack;
    private ListView productLst;
    private TextView dateTv;
    private ImageView dateIv;
    private EditText modelEdt;
    private Button searchBtn;

    /**
     * Stays null until the picker returns a date; while null, the picker opens at timeMillis
     * instead.
     */
    private Date mSelectedDate;
    /**
     * Date text in yyyy-MM-dd form that is sent as "date"; set from the picker and read back from
     * dateTv on each search.
     */
    private String selectedDate;
    private FinishedProductHandOverReportListAdapter adapter;
    /**
     * The adapter holds this same list, so searches clear it and results append to it, followed by
     * a notify, rather than replacing it.
     */
    private List<FinishedProductHandOverSumModel> handOverSumList;
    /**
     * Goods-code filter sent as "goodscode"; an empty field sends an empty string.
     */
    private String model = "";
    private WebClient client;
    /**
     * Snapshot of the field taken on each text change and read later by UpperCase.
     */
    private String modelUpper;
    private SharedPreferences preferences;
    private String ServerAddress_ip;
    private String ServerAddress_port;
    private String accountCode;
    private String handover_sum_report_usercode;
    private String password;
    private String sessionkey;
    /**
     * Creation time, used only as the picker's starting date before any selection.
     */
    private long timeMillis;
    private TimePickerInfo mTimePickerInfo;
    /**
     * Created with the activity, so on the main thread; it runs the delayed uppercase conversion
     * there.
     */
    private Handler upperH = new Handler();
    private HandlerThread thread;
    /**
     * Replaced on every search; the result handlers use it to stop the current worker looper.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finished_product_hand_over_sum_report);

        // Values are read only here, so preference changes made later are not seen by this screen.
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_port = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        handover_sum_report_usercode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");
        selectedDate = CommonUtil.getCurrentDate();
        handOverSumList = new ArrayList<>();

        // initView must come first because the date text, title and listeners all need the views
        // it finds.
        initView();
        initDate();
        dateTv.setText(selectedDate);
        tvTitle.setText("产成品交接汇总表");
        allListeners();
    }

    private void initDate() {
        timeMillis = System.currentTimeMillis();
        mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
        mTimePickerInfo.setCyclic(true);
        mTimePickerInfo.setCancelable(true);
        mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onTimeSelect(Date date) {
                // Same pattern as the date string sent to the server, e.g. a pick on 5 March 2024
                // gives "2024-03-05".
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
                mSelectedDate = date;
                selectedDate = dateFormater.format(mSelectedDate);
                dateTv.setText(selectedDate);
            }
        });
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.title);
        ivBack = (ImageButton) findViewById(R.id.left_img);
        tvBack = (TextView) findViewById(R.id.back);
        // The search bar is a list header, so its views are looked up in the inflated header
        // rather than the activity layout.
        View head = View.inflate(this, R.layout.activity_finished_product_handover_sum_head_view, null);
        dateTv = (TextView) head.findViewById(R.id.dateTv);
        dateIv = (ImageView) head.findViewById(R.id.dateIv);
        modelEdt = (EditText) head.findViewById(R.id.modelEdt);
        searchBtn = (Button) head.findViewById(R.id.productSearchBtn);
        productLst = (ListView) findViewById(R.id.handover_listview);
        // Added before setAdapter and marked not selectable; the header takes list position 0,
        // ahead of the data rows.
        productLst.addHeaderView(head, null, false);
        adapter = new FinishedProductHandOverReportListAdapter(this, handOverSumList);
        productLst.setAdapter(adapter);
    }

    private void allListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model = modelEdt.getText().toString();
                selectedDate = dateTv.getText().toString();
                if(TextUtils.isEmpty(selectedDate)){
                    CustomToast.showToast(getApplicationContext(), "请选择日期", 2000);
                    return ;
                }
                // Clearing first keeps a new search from appending to the previous results.
                if (handOverSumList != null && handOverSumList.size() > 0) {
                    handOverSumList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                ProcessDialogUtils.showProcessDialog(FinishedProductHandOverSumReportActivity.this);
                // Each search gets its own thread and looper; that looper is quit once its reply
                // or error reaches a main-thread handler.
                thread = null;
                thread = new HandlerThread("productSearchThread", Thread.NORM_PRIORITY);
                thread.start();
                mHandler = null;
                mHandler = new Handler(thread.getLooper());
                FinishedProductHandoverRunnable productSearchRunnable = new FinishedProductHandoverRunnable();
                mHandler.post(productSearchRunnable);
            }
        });

        dateIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedDate == null) {
                    mTimePickerInfo.show(new Date(timeMillis));
                } else {
                    mTimePickerInfo.show(mSelectedDate);
                }
            }
        });

        modelEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 含小写字母时延迟转为大写
                modelUpper = modelEdt.getText().toString();
                // Codes 97 to 122 are 'a' to 'z'. Each lowercase character posts one more delayed
                // conversion, so "ab" posts two. The conversion's own setText fires this callback
                // again, but the text then has no lowercase letters, so nothing more is posted.
                for (int i = 0; i < modelUpper.length(); i++) {
                    if (modelUpper.charAt(i) + 0 >= 97) {
                        if (modelUpper.charAt(i) + 0 <= 122) {
                            upperH.postDelayed(UpperCase, 300);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Writes the uppercase snapshot back and puts the cursor at its end, since setText would
     * otherwise reset the selection.
     */
    Runnable UpperCase = new Runnable() {
        @Override
        public void run() {
            modelEdt.setText(modelUpper.toUpperCase());
            modelEdt.setSelection(modelUpper.length());
        }
    };

    /**
     * Runs on the search thread and builds an envelope of credentials plus module and action, with
     * the query itself nested as a serialized string.
     */
    private class FinishedProductHandoverRunnable implements Runnable {
        @Override
        public void run() {
            client = new WebClient();
            try {
                JSONObject js = new JSONObject();
                // 公用的参数
                js.put("accountCode", accountCode);
                js.put("userCode", handover_sum_report_usercode);
                js.put("userPassword", password);
                js.put("sessionKey", sessionkey);
                js.put("module", "Report");
                js.put("action", "GetFinishedProductHandoverSum");

                // 专用参数
                JSONObject data = new JSONObject();
                data.put("date", selectedDate);
                data.put("goodscode",model);
                // jsonData is stored as a JSON string, not as a nested object.
                js.put("jsonData", data.toString());

                String result = client.doPost("http://" + ServerAddress_ip
                        + ":" + ServerAddress_port
                        + Constants.serverAction + "/DoAction", js.toString(),
                        "application/json");

                // Only the raw reply text is passed; it is parsed on the main thread.
                Message m = new Message();
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                handler.sendMessage(m);

            } catch (Exception e) {
                // Any failure while building or posting the request lands here and is reported
                // with a fixed network-error message.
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

    Handler exceptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        // Dropping pending work and quitting the looper lets the HandlerThread for
                        // this search end.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    String message = msg.getData().getString("message");
                    CommonUtil
                            .showRepeatDialog(
                                    message,
                                    FinishedProductHandOverSumReportActivity.this);
                    break;

                default:
                    break;
            }
        }
    };

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    final Bundle b = msg.getData();
                    final String result = b.getString("result");
                    try {
                        // Expected shape is {"d":{"Status":..,"Message":..,"Result":"<JSON text
                        // with a Table1 array>"}}. A null reply, or a missing "d", throws here or
                        // on the next calls and ends in the parse-error toast.
                        final JSONObject jo = new JSONObject(result);
                        JSONObject jo1 = jo.optJSONObject("d");
                        final int status = jo1.optInt("Status");
                        final String message = jo1.optString("Message");
                        if (status == 0) {
                            final String result1 = jo1.optString("Result");
                            // Android's optString returns the text "null" for a JSON null, and
                            // that case is shown as no data.
                            if (!result1.equals("null")) {
                                JSONObject jObject = new JSONObject(result1);
                                JSONArray jArray = jObject.optJSONArray("Table1");
                                // An empty or missing Table1 leaves the list empty and shows no
                                // message.
                                if (jArray != null && jArray.length() > 0) {
                                    for (int i = 0; i < jArray.length(); i++) {
                                        final JSONObject jObject2 = jArray.optJSONObject(i);
                                        final String orderNo = jObject2.optString("ORDERNO");// 单号
                                        final String goodsCode = jObject2.optString("GOODSCODE");// 商品编码
                                        // Missing counts become 0. "#,##0" groups thousands, so
                                        // 1234567 shows as "1,234,567" and 0 as "0".
                                        final long quantity = jObject2.optLong("GOODSCOUNT");// 数量
                                        FinishedProductHandOverSumModel model = new FinishedProductHandOverSumModel();
                                        model.setInvoiceNo(orderNo);
                                        model.setModel(goodsCode);
                                        DecimalFormat df = new DecimalFormat("#,##0");
                                        String quantityStr = df.format(quantity);
                                        model.setQuantity(quantityStr);
                                        handOverSumList.add(model);
                                    }

                                    // The adapter is already built in initView, so the notify
                                    // branch is the one normally taken.
                                    if(adapter==null){
                                        adapter = new FinishedProductHandOverReportListAdapter(FinishedProductHandOverSumReportActivity.this, handOverSumList);
                                        productLst.setAdapter(adapter);
                                    }else{
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A non-zero status is passed on with the server's message for
                            // display.
                            CommonUtil.showAlertDialog(status, message,
                                    FinishedProductHandOverSumReportActivity.this);
                        }


                    } catch (Exception e) {
                        // Covers malformed JSON, a null reply and a missing "d" object.
                        CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
                        e.printStackTrace();
                    }


                    break;

                default:
                    break;

            }
        }

    };

}
