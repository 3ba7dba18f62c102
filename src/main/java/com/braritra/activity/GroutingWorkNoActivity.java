/*
 * Looks up a grouting line by a typed or scanned code, then records the logged-in user's code
 * against that line on the server. Entering a code locks the input field and posts a lookup task
 * to a new HandlerThread. The task POSTs the stored credentials plus the code and passes the reply
 * to the main-thread handler, which fills the three work-number views and enables Save. Save posts
 * a second task with the same payload to SetGroutingLineUserCode, and a successful reply resets
 * the screen. Failures are reported through exceptionHandler, and the worker looper is quit once a
 * reply has been handled.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成型工号
 */
public class GroutingWorkNoActivity extends Activity {

    //屏幕的控件
    private EditText edtGroutingLine;                    //成型线编码
    /**
     * The first view gets every user code of the line joined by commas, the second gets the first
     * current user code, and the third gets the logged-in user who will replace them.
     */
    private TextView tvGroutingWorkNo, tvCurrentWorkNo, tvReplaceWorkNo;   //成型工号,当前工号,替换工号
    private TextView tvTitle, tvBack;
    private Button btnSave;
    private ImageButton btnBack;
    //成型保存信息
    private String serverAddress_ip;
    private String serverAddress_port;
    /**
     * The account, user, password and session key are read once in onCreate and copied into the
     * body of every request.
     */
    private String accountCode;
    private String grouting_userCode;
    private String password;
    private String sessionkey;
    //xml
    private SharedPreferences preferences;
    /**
     * Both worker tasks assign a new WebClient to this field before each request.
     */
    private WebClient client;
    /**
     * Holds the field text captured in onTextChanged, which GroutingLineUpperCase writes back in
     * upper case 300 ms later.
     */
    private String groutingLineUpper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById searches the views of this
        // layout.
        setContentView(R.layout.activity_grouting_work_no);
        initView();

		/*从xml中获取用户信息*/
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Missing preference keys become empty strings and are used as they are in the request URL
        // and body.
        serverAddress_ip = preferences.getString("ServerAddress_ip", "");//获取IP
        serverAddress_port = preferences.getString("ServerAddress_duankou", "");//获取端口
        accountCode = preferences.getString("AccountCode", "");//获取账套号
        grouting_userCode = preferences.getString("UserCode", "");//获取当前登录人员
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");//获取sessionKey

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("成型工号");

        allListeners();
    }

    //所有控件的初始化
    private void initView() {
        edtGroutingLine = (EditText) findViewById(R.id.edtGroutingLine);
        tvGroutingWorkNo = (TextView) findViewById(R.id.tvGroutingWorkNo);
        tvCurrentWorkNo = (TextView) findViewById(R.id.tvCurrentWorkNo);
        tvReplaceWorkNo = (TextView) findViewById(R.id.tvReplaceWorkNo);
        tvTitle = (TextView) findViewById(R.id.title);
        btnBack = (ImageButton) findViewById(R.id.left_img);
        tvBack = (TextView) findViewById(R.id.back);
        btnSave = (Button) findViewById(R.id.saveBtn);

        //当设置为false时，Button不能使用
        btnSave.setEnabled(false);
    }

    private void allListeners() {

        /****************返回********************/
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
        /********************************保存*******************************/
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断信息是否为空
                String groutingLineCode = edtGroutingLine.getText().toString().trim();
                // The code is trimmed first, so input made only of spaces counts as empty.
                if (TextUtils.isEmpty(groutingLineCode)) {
                    CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
                } else {

                    // Quits the previous worker's looper before replacing the thread and handler
                    // fields, which the reply handlers later use to stop this new thread.
                    if (thread != null) {
                        thread.quit();
                    }
                    thread = new HandlerThread("saveThread", 5);
                    thread.start();
                    mHandler = new Handler(thread.getLooper());

                    SaveRunnable saveRunnable = new SaveRunnable(groutingLineCode);
                    mHandler.post(saveRunnable);
                }
            }
        });

        /******************************成型线编码条码扫描*****************************/
        //点击软键盘上的回车
        edtGroutingLine.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for empty input so the action is consumed, and returns false after
                // starting a lookup so the default editor action still runs.
                boolean handled = true;

                String groutingLineCode = edtGroutingLine.getText().toString().trim();
                if (TextUtils.isEmpty(groutingLineCode)) {
                    CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
                } else {
                    // The field stays locked while the lookup is in flight; it is unlocked by
                    // exceptionHandler, by the error branch of the lookup reply, or by a
                    // successful save.
                    edtGroutingLine.setEnabled(false);
                    edtGroutingLine.setFocusable(false);
                    // Rejects every edit: an insertion is replaced with an empty string, and a
                    // deletion (empty source) is undone by returning the replaced range of dest,
                    // so the text stays frozen.
                    edtGroutingLine.setFilters(new InputFilter[]{new InputFilter() {

                        @Override
                        public CharSequence filter(CharSequence source, int start, int end,
                                                   Spanned dest, int dstart, int dend) {
                            if (source.length() < 1) return dest.subSequence(dstart, dend);
                            return "";
                        }
                    }});

                    thread = new HandlerThread("groutingLineThread", 5);
                    thread.start();
                    mHandler = new Handler(thread.getLooper());
                    // obj is passed in so that lookup tasks on different worker threads run one at
                    // a time.
                    GroutingLineRunnable groutingLineRunnable = new GroutingLineRunnable(groutingLineCode, obj);
                    mHandler.post(groutingLineRunnable);

                    handled = false;
                }
                return handled;
            }
        });

        //采用addTextChangedListener实时监听输入的编码
        edtGroutingLine.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //有小写字母时延时转为大写
                groutingLineUpper = edtGroutingLine.getText().toString();
                for (int i = 0; i < groutingLineUpper.length(); i++) {
                    // Posts one delayed upper-casing for each ASCII lowercase letter (97 to 122),
                    // so "ab1" queues two runs that write the same text.
                    if (groutingLineUpper.charAt(i) + 0 >= 97 && groutingLineUpper.charAt(i) + 0 <= 122) {
                        groutingLineUpperH.postDelayed(GroutingLineUpperCase, 300);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Handles input that contains a newline, as when a scanner appends one after the
                // code.
                if (edtGroutingLine.getText().toString().contains("\n")) {
                    //当软键盘上的回车键被按下，开始数据搜索
                    String groutingLineCode = edtGroutingLine.getText().toString().trim().replaceAll("\\n", "");
                    if (TextUtils.isEmpty(groutingLineCode)) {
                        CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
                    } else {
                        edtGroutingLine.setEnabled(false);
                        edtGroutingLine.setFocusable(false);
                        edtGroutingLine.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end,
                                                       Spanned dest, int dstart, int dend) {
                                if (source.length() < 1) return dest.subSequence(dstart, dend);
                                return "";
                            }
                        }});

                        // Uses the same flow as the editor action: lock the field, then post a
                        // lookup on a new worker thread.
                        thread = new HandlerThread("BarCodeThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        GroutingLineRunnable groutingLineRunnable = new GroutingLineRunnable(groutingLineCode, obj);
                        mHandler.post(groutingLineRunnable);
                    }
                }
            }
        });
    }

    /**
     * Created during field initialisation, so it uses the main looper and the delayed runnable may
     * update views.
     */
    private Handler groutingLineUpperH = new Handler();
    Runnable GroutingLineUpperCase = new Runnable() {

        @Override
        public void run() {
            // setText fires the TextWatcher again, but the new text has no lowercase letters, so
            // nothing is posted again.
            edtGroutingLine.setText(groutingLineUpper.toUpperCase());
            // Moves the cursor to the end; for ASCII letters upper-casing keeps the length, so the
            // captured length still matches the text.
            edtGroutingLine.setSelection(groutingLineUpper.length());
        }
    };

    //************************ 网络相关的操作类 ******************************/

    private HandlerThread thread;
    private Handler mHandler;
    /**
     * Lock object shared by all GroutingLineRunnable instances.
     */
    private Object obj = new Object();

    //成型线扫码
    public class GroutingLineRunnable implements Runnable {

        private String groutingLineCode;
        private Object object;

        public GroutingLineRunnable(String groutingLineCode, Object object) {
            this.groutingLineCode = groutingLineCode;
            this.object = object;
        }

        @Override
        public void run() {
            // Holding the shared lock across the whole request keeps two lookups from running at
            // the same time, even on separate HandlerThreads.
            synchronized (object) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("accountCode", accountCode);//上行-账套号
                    jsonObject.put("userCode", grouting_userCode);//上行-用户名
                    jsonObject.put("userPassword", password);//上行-用户密码
                    jsonObject.put("sessionKey", sessionkey);//上行-SessionKey
                    jsonObject.put("groutingLineCode", groutingLineCode);//上行-成型线编码

                    client = null;
                    client = new WebClient();
                    String result = client.doPost(
                            "http://" + serverAddress_ip + ":" + serverAddress_port +
                                    Constants.GROUTINGLINE_CHECK, jsonObject.toString(), "application/json");
                    Message m = new Message();
                    // what = 0 sends the reply to the lookup branch of handler.
                    m.what = 0;
                    Bundle b = new Bundle();
                    b.putString("result", result);
                    m.setData(b);
                    handler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 0;
                    Bundle b = new Bundle();
                    b.putString("Message", "网络连接异常");
                    m.setData(b);
                    exceptionHandler.sendMessage(m);
                }
            }
        }
    }

    //保存当前登录工号到服务器
    public class SaveRunnable implements Runnable {

        private String groutingLineCode;

        public SaveRunnable(String groutingLineCode) {
            this.groutingLineCode = groutingLineCode;
        }

        @Override
        public void run() {
            // Unlike the lookup, this task takes no lock; it sends the same five fields to a
            // different endpoint.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("accountCode", accountCode);//上行-账套号
                jsonObject.put("userCode", grouting_userCode);//上行-用户名
                jsonObject.put("userPassword", password);//上行-用户密码
                jsonObject.put("sessionKey", sessionkey);//上行-SessionKey
                jsonObject.put("groutingLineCode", groutingLineCode);//上行-成型线编码

                client = null;
                client = new WebClient();
                String result = client.doPost(
                        "http://" + serverAddress_ip + ":" + serverAddress_port +
                                Constants.serverAction + "/SetGroutingLineUserCode", jsonObject.toString(), "application/json");
                Message m = new Message();
                // what = 1 sends the reply to the save branch of handler.
                m.what = 1;
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                handler.sendMessage(m);
            } catch (Exception e) {
                e.printStackTrace();
                Message m = new Message();
                // what = 0 is the only case exceptionHandler acts on; any other value is ignored.
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("Message", "网络连接异常");
                m.setData(b);
                exceptionHandler.sendMessage(m);
            }
        }

    }

    /*------------------------Handler处理------------------------*/
    private Handler exceptionHandler = new Handler() {

        // Runs on the main thread and undoes the lookup lock: it stops the worker, shows the
        // message from the Bundle and makes the field editable and focused again.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        // Clears pending tasks and quits the looper, which ends the worker
                        // HandlerThread started for this request.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    String message = msg.getData().getString("Message");
                    CommonUtil.setDefault(2, getApplicationContext());
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                    edtGroutingLine.setEnabled(true);
                    edtGroutingLine.setFocusable(true);
                    edtGroutingLine.setFocusableInTouchMode(true);
                    edtGroutingLine.requestFocus();
                    edtGroutingLine.findFocus();
                    // A filter that returns null accepts every edit, replacing the freezing
                    // filter. setFilters replaces the whole array, so BarcodeMaxLength is called
                    // after it.
                    edtGroutingLine.setFilters(new InputFilter[]{new InputFilter() {

                        @Override
                        public CharSequence filter(CharSequence source, int start, int end,
                                                   Spanned dest, int dstart, int dend) {
                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(edtGroutingLine, 100);
                    break;

                default:
                    break;
            }
        }
    };

    //*********************************接收网络相关----是使用的Handler机制 ********************/

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dispatches on what: 0 is a lookup reply, 1 is a save reply.
            switch (msg.what) {
                case 0:
                    String json1 = msg.getData().getString("result");
                    try {
                        JSONObject obj = new JSONObject(json1);
                        // The reply is expected as an object whose "d" member holds Status,
                        // Message and Result. A missing "d" leaves jobj null, and the
                        // NullPointerException falls into the catch below.
                        JSONObject jobj = (JSONObject) obj.opt("d");
                        int status = jobj.optInt("Status");
                        String message = jobj.optString("Message");

                        // Cleanup runs here only after the reply parses; when parsing fails,
                        // exceptionHandler does the same cleanup.
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }

                        // Status 0 means the line was found; any other value is shown through
                        // showBarCodeAlertDialog.
                        if (status == 0) {
                            btnSave.setEnabled(true);
                            String result = jobj.optString("Result");
                            // Result is itself JSON text, so it is parsed a second time to reach
                            // the GroutingLine and GroutingLineUser arrays.
                            JSONObject resultObj = new JSONObject(result);
                            JSONArray currentWorkNoArray = (JSONArray) resultObj.opt("GroutingLine");
                            if (currentWorkNoArray != null && currentWorkNoArray.length() > 0) {
                                // Only the first GroutingLine entry is shown as the current work
                                // number.
                                JSONObject obj1 = currentWorkNoArray.optJSONObject(0);
                                String currentWorkNo = obj1.optString("USERCODE");
                                tvCurrentWorkNo.setText(currentWorkNo);
                            }

                            JSONArray groutingWorkNoArray = (JSONArray) resultObj.opt("GroutingLineUser");
                            if (groutingWorkNoArray != null && groutingWorkNoArray.length() > 0) {
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < groutingWorkNoArray.length(); i++) {
                                    JSONObject groutingWorkNoObj = (JSONObject) groutingWorkNoArray.opt(i);
                                    String groutingWorkNo = groutingWorkNoObj.optString("USERCODE");
                                    sb.append(groutingWorkNo);
                                    sb.append(",");
                                }
                                String groutingWorkNoStr = sb.toString();
                                // Drops the trailing comma, e.g. users A and B give "A,B," and
                                // then "A,B". The length check above makes sure there is at least
                                // one comma.
                                groutingWorkNoStr = groutingWorkNoStr.substring(0, groutingWorkNoStr.length() - 1);
                                tvGroutingWorkNo.setText(groutingWorkNoStr);
                                // The replacement number is filled only when the line has at least
                                // one user in GroutingLineUser.
                                tvReplaceWorkNo.setText(grouting_userCode);
                            }

                        } else {
                            // On a failed lookup the field is unlocked for another scan, and Save
                            // stays disabled.
                            CommonUtil.setDefault(2, getApplicationContext());
                            edtGroutingLine.setEnabled(true);
                            edtGroutingLine.setFocusable(true);
                            edtGroutingLine.setFocusableInTouchMode(true);
                            edtGroutingLine.requestFocus();
                            CommonUtil.BarcodeMaxLength(edtGroutingLine, 100);
                            CommonUtil.showBarCodeAlertDialog(status, message, GroutingWorkNoActivity.this, edtGroutingLine, null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message m = new Message();
                        m.what = 0;
                        Bundle b = new Bundle();
                        b.putString("Message", "json数据异常");
                        m.setData(b);
                        exceptionHandler.sendMessage(m);
                    }
                    break;
                case 1:
                    String json2 = msg.getData().getString("result");
                    try {
                        JSONObject obj = new JSONObject(json2);
                        JSONObject jobj = (JSONObject) obj.opt("d");
                        int status = jobj.optInt("Status");
                        String message = jobj.optString("Message");
                        // A successful save clears the field and all three views and disables
                        // Save, so the screen is ready for the next line.
                        if (status == 0) {
                            edtGroutingLine.setEnabled(true);
                            edtGroutingLine.setFocusable(true);
                            edtGroutingLine.setFocusableInTouchMode(true);
                            edtGroutingLine.requestFocus();
                            edtGroutingLine.setText("");
                            edtGroutingLine.findFocus();
                            // Reopens the field for edits in the same order as exceptionHandler:
                            // the filter that accepts everything first, then BarcodeMaxLength.
                            edtGroutingLine.setFilters(new InputFilter[]{new InputFilter() {

                                @Override
                                public CharSequence filter(CharSequence source, int start, int end,
                                                           Spanned dest, int dstart, int dend) {
                                    return null;
                                }
                            }});
                            CommonUtil.BarcodeMaxLength(edtGroutingLine, 100);
                            tvGroutingWorkNo.setText("");
                            tvCurrentWorkNo.setText("");
                            tvReplaceWorkNo.setText("");
                            btnSave.setEnabled(false);
                            CommonUtil.playSound(getApplicationContext());
                            Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                        } else {
                            // On a failed save the looked-up values and the enabled Save button
                            // are kept, so the user can try again.
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showBarCodeAlertDialog(status, message, GroutingWorkNoActivity.this, edtGroutingLine, null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This cleanup sits after the try, so it runs whether the save reply parsed or
                    // not.
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
