/*
 * Loads and shows production statistics for one procedure. onCreate reads the server address and
 * login fields from the "user" preferences and the extras of the launching intent, shows a
 * progress dialog, and posts one request runnable to a private HandlerThread. That runnable POSTs
 * a JSON body and reports back to the main-thread handler, with what 0 carrying the raw reply or
 * what 1 carrying an error text. The handler parses the reply into kilncarlist, shows how many
 * distinct kiln cars there are and the summed count, binds the adapter, and quits the worker
 * looper once a reply or error is handled.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.adapter.KilnCarStatisticsListAdapter;
import com.braritra.model.KilnCarStatisticsModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KilnCarStatisticsActivity extends Activity {
    private SharedPreferences preferences;
    private TextView backtext;
    private ListView kilncarlistview;
    private TextView workno;
    private TextView proceduretxt;
    private String accountCode;
    private String kilncarStatistics_userCode;
    private String password;
    private String sessionkey;
    private int proId;
    private String ServerAddress_ip;
    private String ServerAddress_duankou;
    private TextView title;
    private ImageButton back;
    private TextView kilncarcounttxt;
    private TextView productcount;
    /**
     * Rows parsed from the reply are appended here and the list is never cleared. The adapter is
     * built over this same list object.
     */
    private List<KilnCarStatisticsModel> kilncarlist = new ArrayList<>();
    /**
     * Stays null until the first non-empty result, so the adapter is created and attached once.
     */
    private KilnCarStatisticsListAdapter adapter = null;
    private HandlerThread thread;
    /**
     * Handler on the worker thread's looper. The response handler checks it for null and uses it
     * to quit that looper.
     */
    private Handler mHandler;
    private TextView kilntitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiln_car_statistics);
        initView();
        AllListeners();
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        kilncarStatistics_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");

        workno.setText(kilncarStatistics_userCode);
        title.setText("产量统计");
        //获取传递过来的数据
        Bundle b = getIntent().getExtras();
        int modelType = b.getInt("modeltype");
        proId = b.getInt("proId");
        if (modelType == 1) {
            kilntitle.setText("装车时间");
        } else if (modelType == 2) {
            kilntitle.setText("入窑时间");
        } else if (modelType == 4) {
            kilntitle.setText("卸车时间");
        }
        String procedureName = b.getString("procedureName");
        proceduretxt.setText(procedureName);

        // The dialog stays up until the main handler receives a reply or an error message.
        ProcessDialogUtils.showProcessDialog(this);
        // Request body with five fields. A failing put is only logged, so the body is still sent
        // with the fields added before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountCode", accountCode);
            jsonObject.put("userCode", kilncarStatistics_userCode);
            jsonObject.put("userPassword", password);
            jsonObject.put("sessionKey", sessionkey);
            jsonObject.put("procedureID", proId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The blocking POST runs off the main thread. Each onCreate starts its own thread, and the
        // handler quits its looper after the one reply.
        thread = new HandlerThread("kilncarStatisticsThread", Thread.NORM_PRIORITY);
        thread.start();
        mHandler = new Handler(thread.getLooper());
        KilncarStatisticsRunnable statisticsRunnable = new KilncarStatisticsRunnable(jsonObject);
        mHandler.post(statisticsRunnable);


    }

    private void initView() {
        backtext = (TextView) findViewById(R.id.back);
        kilncarlistview = (ListView) findViewById(R.id.listvw_count);
        workno = (TextView) findViewById(R.id.worknotxt);
        proceduretxt = (TextView) findViewById(R.id.proceduretxt);
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.left_img);
        kilncarcounttxt = (TextView) findViewById(R.id.kilncarstatisticstxt);
        productcount = (TextView) findViewById(R.id.productcount);
        kilntitle = (TextView) findViewById(R.id.kilntitle);
    }

    private void AllListeners() {
        backtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KilnCarStatisticsActivity.this.finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KilnCarStatisticsActivity.this.finish();
            }
        });
    }

    // Resets the configuration to defaults so system settings such as font scale do not affect the layout
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Does the single network call on the worker thread and hands the outcome to the main-thread
     * handler; it never touches views itself.
     */
    private class KilncarStatisticsRunnable implements Runnable {
        private JSONObject jsonObject;

        public KilncarStatisticsRunnable(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        public void run() {
            WebClient client = new WebClient();
            try {
                Message message = Message.obtain();
                String d = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/StatisticsKilnCar",
                        jsonObject.toString(), "application/json");
                message.obj = d;
                message.what = 0;
                handler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
                Message message = Message.obtain();
                message.what = 1;
                message.obj = "json数据异常";
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = Message.obtain();
                message.what = 1;
                message.obj = "网络连接异常";
                handler.sendMessage(message);
            }

        }
    }

    /**
     * Built with the no-argument constructor during field initialisation, so it runs on the thread
     * that creates the activity, the main thread. This is why it can update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A null reply is skipped. The dialog is closed only inside this check.
                    if (null != msg.obj) {
                        ProcessDialogUtils.closeProgressDilog();
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // The reply wraps everything in "d", which holds Status and Message.
                            // When Status is 0 it also holds Result, a JSON array encoded as a
                            // string, which is why it is parsed again below.
                            jsonObject = jsonObject.getJSONObject("d");
                            int status = jsonObject.getInt("Status");
                            String message = jsonObject.getString("Message");
                            if (status == 0) {
                                String Result = jsonObject.getString("Result");
                                JSONArray ja = new JSONArray(Result);
                                if (ja.length() > 0) {
                                    for (int i = 0; i < ja.length(); i++) {
                                        // An element that is not a JSON object makes this cast
                                        // throw, and the outer catch turns that into a toast.
                                        JSONObject jo = (JSONObject) ja.opt(i);
                                        String kilncarCode = jo.optString("KILNCARCODE");
                                        String createTime = jo.optString("CREATETIME");
                                        String goodsCode = jo.optString("GOODSCODE");
                                        // optDouble yields NaN when COUNT is missing, and the int
                                        // cast below turns NaN into 0. The cast truncates, so 12.7
                                        // becomes 12.
                                        double count = jo.optDouble("COUNT");

                                        KilnCarStatisticsModel kss = new KilnCarStatisticsModel();
                                        kss.setGoodsCode(goodsCode);
                                        kss.setKilncarCode(kilncarCode);
                                        kss.setCreateTime(createTime);
                                        kss.setCount((int) count);
                                        kilncarlist.add(kss);
                                    }
                                    int total = 0;
                                    // Kiln cars are counted by distinct code, while counts are
                                    // summed over every row. For example, rows A:5, A:3, B:4 show
                                    // 2 kiln cars and a total of 12.
                                    Set<String> kilncarset = new HashSet<String>();
                                    for (KilnCarStatisticsModel k : kilncarlist) {
                                        String kilncarcode = k.getKilncarCode();
                                        kilncarset.add(kilncarcode);
                                    }
                                    kilncarcounttxt.setText(kilncarset.size() + "");
                                    for (KilnCarStatisticsModel k : kilncarlist) {
                                        total += k.getCount();
                                    }
                                    productcount.setText(total + "");

                                    // Only the first successful reply attaches the adapter. Later
                                    // rows would go into the same list but no notify call is made
                                    // here.
                                    if (adapter == null) {
                                        adapter = new KilnCarStatisticsListAdapter(KilnCarStatisticsActivity.this, kilncarlist);
                                        kilncarlistview.setAdapter(adapter);
                                    }
                                } else {
                                    // An empty Result array shows the placeholder text through the
                                    // ListView's empty view instead of building an adapter.
                                    TextView emptyView = (TextView) findViewById(R.id.empty);
                                    emptyView.setText("暂无数据");
                                    kilncarlistview.setEmptyView(emptyView);
                                }
                                // The worker has finished its one request. Queued work is dropped
                                // first, then the looper is quit so the HandlerThread can end.
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                            } else {
                                // A non-zero Status is passed with the server's Message to
                                // CommonUtil for display. No rows are added.
                                CommonUtil.showAlertDialog(status, message, KilnCarStatisticsActivity.this);
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse failure ends here, including a missing "d", Status or
                            // Result key. The worker is stopped the same way as on success.
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                            CustomToast.showToast(getApplicationContext(), "json数据异常", 2000);
                        }
                    }
                    break;
                case 1:
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    // For what 1 the runnable always sets obj to one of its two error strings, so
                    // toString here has a value to show.
                    String message = msg.obj.toString();
                    CustomToast.showToast(getApplicationContext(), message, 2000);
                    break;
            }
        }
    };
}
