/*
 * Runs the kiln-car unloading screen in three steps. First the server checks an operator's work
 * number. Then it checks a kiln code plus car number and lists the rows it returns for that car.
 * Finally the car is submitted as one unload record. Each network call runs on a fresh
 * HandlerThread held in thread and mHandler, and its raw reply comes back to the main-thread
 * handler as a Message whose what field names the step; failures go to exceptionHandler or
 * saveValidHandler instead. The steps must run in order, because each gate reads a flag set by the
 * previous reply: worknovalid opens the car check and kilnCodeIsValid opens saving.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.adapter.UnloadKilnCarAdapter;
import com.braritra.model.KilnCarInfo;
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

/**
 * Every UI change happens on the main thread. The no-argument Handler fields below are created
 * during construction and bind to the main looper, and background runnables only send Messages to
 * them.
 */
public class UnloadKilnCarActivity extends Activity {
    
    private JSONArray jsonArray = null;
    private JSONObject jsonObject = null;
    /**
     * Replaced with a new WebClient by each background request; the kiln, car, work number and
     * save runnables all assign this one field.
     */
    private WebClient client;
    private ListView listView;
    private LinearLayout memoLay;
    private EditText etKilnCarCode;
    private EditText memoEdt;
    private ImageView lv_left, UnloadKilncarStatistics;
    private TextView title, backtext;
    /**
     * btnSave's label shows the current row count as 保存(n). Its enabled flag also serves as the
     * guard that stops a second save thread from starting while one is in flight.
     */
    private Button btnAck, btnSave;
    // 窑车号是否已验证有效
    private boolean kilnCodeIsValid = false, kilnvalid;
    /**
     * Wraps list; a new instance is created and set on the ListView each time a kiln car reply is
     * loaded.
     */
    UnloadKilnCarAdapter adapter;
    /**
     * Rows of the car that was checked last. Every car-check path clears it before posting the
     * request, and it is cleared again after a successful save, so the reply handler can simply
     * add rows.
     */
    private List<KilnCarInfo> list;
    /**
     * Reused by the work number, car and save runnables on their own threads to carry the raw
     * reply to handler.
     */
    private Message message = null;
    // 产品ID
    private String out_goodsID = "";
    // 产品编码
    private String out_goodsCode = "";
    // 产品名称
    private String out_goodsName = "";
    private String out_groutingUserCode = "";
    // 帐套编码
    private String accountCode = "";
    // 操作人编码
    private String unloadKiln_userCode = "";
    // IP地址
    private String ServerAddress_ip = "";
    // 端口号
    private String ServerAddress_duankou = "";
    // 账户密码
    private String userPassword = "";
    // SessionKey
    private String sessionKey = "";
    // 产品备注
    private String memo = "";
    // 生产工号是否有效
    private boolean worknovalid = false;
    // 窑号
    private EditText kilnEdt;
    /**
     * FILE names the preferences file holding login data. kilncode1 is the trimmed kiln text that
     * kilnIsbnRunnable reads from its thread. kilnCodeUpper and user keep the latest text of the
     * kiln and work number fields for the delayed upper-casing runnables.
     */
    private String FILE = "user", kilncode1, kiln, kilnCodeUpper, user;
    /**
     * kilnshare is the kiln preferences file where the last accepted kiln code is remembered; sp
     * is the user file read once in onCreate.
     */
    private SharedPreferences kilnshare, sp;
    /**
     * Filled by kilnIsbnRunnable with the server's kiln codes; each run appends to it before
     * comparing against kilncode1.
     */
    private List<String> kilncodeList = new ArrayList<String>();
    /**
     * kilnCarCode holds the combined code, kiln prefix plus at most three car characters, sent by
     * both the car check and the save. userID, userCode and userName come from a valid work number
     * reply and form the save body's identity.
     */
    private String kilnCarCode = "", userID = "", userCode = "", userName = "", procedureName;
    // 工序ID
    private int proId;
    /**
     * Work number field inside the list header. It is locked with an insert-blocking filter while
     * a check runs and reopened with a pass-through filter or no filters.
     */
    private EditText tvUserCode;
    /**
     * Latest background thread only; every request overwrites it, so earlier threads are no longer
     * referenced here.
     */
    private HandlerThread thread;
    /**
     * Taken from the launching intent and sent with each car check.
     */
    private int modelType;
    private SharedPreferences.Editor editor;
    /**
     * Main-thread handlers that delay upper-casing by 300 ms: h for the work number field, h1 for
     * the kiln field.
     */
    private Handler h = new Handler(), h1 = new Handler();
    /**
     * Lock shared by every SaveRunnable, so save requests posted from separate threads run one
     * after another.
     */
    private Object obj = new Object();
    /**
     * Points at the looper of the most recent request thread. The reply handlers clear its queue
     * and quit that looper once the reply is handled, which ends the thread.
     */
    public Handler mHandler;
    /**
     * 1 means the work number is scanned or typed into tvUserCode; 2 means the logged-in user code
     * is filled in, locked and checked at start-up.
     */
    private int collectType;


    /**
     * Receives what 0 from SaveRunnable when building or sending the save request throws. It
     * closes the dialog, ends the save thread and re-enables btnSave so the user can try again.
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
                    Bundle b = msg.getData();
                    String message = b.getString("message");
                    CommonUtil.setDefault(2, getApplicationContext());
                    CustomToast.showToast(getApplicationContext(), message, 2000);
                    btnSave.setEnabled(true);
                    break;
            }

        }
    };

    /**
     * Runs on the main thread 300 ms after a lowercase letter is typed in the kiln field. It
     * rewrites the field from kilnCodeUpper, which is the text from the latest change, and moves
     * the cursor to its end. Setting the text fires onTextChanged again, but with no a–z left no
     * further post is queued.
     */
    Runnable KilnCodeUpperCase = new Runnable() {

        @Override
        public void run() {
            kilnEdt.setText(kilnCodeUpper.toUpperCase());
            kilnEdt.setSelection(kilnCodeUpper.length());
        }

    };

    /**
     * Same as KilnCodeUpperCase for the work number field, using the text kept in user; e.g.
     * "ab12" becomes "AB12" with the cursor after the 2.
     */
    Runnable UpperCase = new Runnable() {

        @Override
        public void run() {
            tvUserCode.setText(user.toUpperCase());
            tvUserCode.setSelection(user.length());
        }

    };

    /**
     * collectType must be read from the extras before allListener runs, because the listeners
     * installed there depend on it. The launching intent must carry extras, since getExtras
     * returns null otherwise; int keys that are absent read as 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_kiln);
        // The user file supplies the server address, port, account, login user code, password and
        // session key that every request sends; missing keys become empty strings.
        sp = getSharedPreferences(FILE, MODE_PRIVATE);
        ServerAddress_ip = sp.getString("ServerAddress_ip", "");
        ServerAddress_duankou = sp.getString("ServerAddress_duankou", "");
        accountCode = sp.getString("AccountCode", "");
        unloadKiln_userCode = sp.getString("UserCode", "");
        userPassword = sp.getString("UserPassword", "");
        sessionKey = sp.getString("SessionKey", "");
        // The list must exist before initView, which builds the adapter over this same instance.
        list = new ArrayList<KilnCarInfo>();
        initView();
        memoLay.setVisibility(View.GONE);
        /**窑车统计*/
        UnloadKilncarStatistics.setVisibility(View.VISIBLE);
        Bundle b = getIntent().getExtras();
        modelType = b.getInt("modelType");
        proId = b.getInt("procedureId");
        collectType = b.getInt("collectType");
        procedureName = b.getString("procedureName");
        title.setText(procedureName);
        allListener();
        /**
         * 获取上次验证通过的窑号
         */

        kilnshare = getSharedPreferences("kiln",
                Context.MODE_PRIVATE);
        // The kiln code saved by the last accepted kiln check is restored upper-cased, so an
        // operator returning to the screen usually only has to enter the car number.
        kiln = kilnshare.getString("kilncode", "").toUpperCase();
        kilnEdt.setText(kiln);
        /**
         *根据用户选择的采集方式分别处理业务
         */
        switch (collectType) {
            case 1: // 条码采集
                // In scan mode the work number field takes focus, and select-all-on-focus lets a
                // new scan replace whatever text was there.
                tvUserCode.setSelectAllOnFocus(true);
                tvUserCode.setFocusable(true);
                tvUserCode.requestFocus();
                tvUserCode.findFocus();
                break;
            case 2: // 自动采集
                // In automatic mode the field is filled with the login code before the locking
                // filter is installed, so the text is in place while the field stays read-only.
                tvUserCode.setEnabled(false);
                tvUserCode.setFocusable(false);
                tvUserCode.setText(unloadKiln_userCode);
                // This filter turns any insertion into nothing, and for a deletion (empty source)
                // it returns the span being removed, so existing text stays. The field therefore
                // cannot be edited from the keyboard.
                tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
                    public CharSequence filter(CharSequence source,
                                               int start, int end, Spanned dest, int dstart, int dend) {
                        return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                    }
                }});
                
                // Focus goes to the kiln field only when no remembered kiln code exists; otherwise
                // straight to the car number.
                if (TextUtils.isEmpty(kiln)) {
                    kilnEdt.setFocusable(true);
                    kilnEdt.requestFocus();
                } else {
                    etKilnCarCode.setFocusable(true);
                    etKilnCarCode.requestFocus();
                }
                
                // The check of the login user's own number starts at once under a progress dialog.
                // The no-argument UserRunnable is enough because mode 2 sends unloadKiln_userCode
                // instead of workno.
                ProcessDialogUtils.showProcessDialog(this);
                thread = null;
                thread = new HandlerThread("userHandlerThread", 5);
                thread.start();
                mHandler = null;
                mHandler = new Handler(thread.getLooper());
                UserRunnable userRunnable = new UserRunnable();
                mHandler.post(userRunnable);
                break;
        }
    }

    /**
     * The work number, kiln, car and memo inputs and btnAck live in a separately inflated header
     * that is added to the ListView, so they scroll with the car rows; btnSave, the title bar and
     * the list come from the activity layout.
     */
    private void initView() {
        View head = View.inflate(this, R.layout.in_kiln_head_view, null);
        btnAck = (Button) head.findViewById(R.id.kiln_car_ack);
        btnSave = (Button) findViewById(R.id.in_kiln_save);
        etKilnCarCode = (EditText) head.findViewById(R.id.kiln_car_code);
        // Sets a numeric soft keyboard for the car number field.
        etKilnCarCode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        listView = (ListView) findViewById(R.id.listv1);
        // The header is added before setAdapter, an order that older ListView versions require for
        // header views.
        listView.addHeaderView(head);
        adapter = new UnloadKilnCarAdapter(UnloadKilnCarActivity.this, list);
        listView.setAdapter(adapter);
        tvUserCode = (EditText) head.findViewById(R.id.user_code);
        title = (TextView) findViewById(R.id.title);
        lv_left = (ImageView) findViewById(R.id.left_img);
        backtext = (TextView) findViewById(R.id.back);
        UnloadKilncarStatistics = (ImageView) findViewById(R.id.setting_collect);
        kilnEdt = (EditText) head.findViewById(R.id.kiln_code);
        memoEdt = (EditText) head.findViewById(R.id.memotxt);
        memoLay = (LinearLayout) head.findViewById(R.id.lin3);
    }

    private void allListener() {
        // 窑号失去焦点时验证窑号
        kilnEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText e = (EditText) v;
                kilncode1 = e.getText().toString().trim();
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(kilncode1)) {
                        HandlerThread kilnThread = new HandlerThread("kilncarnoThread", 5);
                        kilnThread.start();
                        new Handler(kilnThread.getLooper()).post(kilnIsbnRunnable);
                    }
                }
            }
        });

        kilnEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                kilnCodeUpper = kilnEdt.getText().toString();
                // Compares each character with 97–122, the ASCII a–z range, and queues one delayed
                // post per lowercase letter. For example, "k1a" queues two posts, and both rewrite
                // the same latest text.
                for (int i = 0; i < kilnCodeUpper.length(); i++) {
                    if (kilnCodeUpper.charAt(i) + 0 >= 97 && kilnCodeUpper.charAt(i) + 0 <= 122) {
                        h1.postDelayed(KilnCodeUpperCase, 300);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        switch (collectType) {
            case 1:// 条码采集
                tvUserCode.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable arg0) {
                        // A newline in the text marks a complete entry. It is removed and the rest
                        // trimmed, e.g. "A12\n" becomes "A12", and the work number, kiln and car
                        // fields are all locked until the reply handler reopens them.
                        if (tvUserCode.getText().toString().contains("\n")) {
                            String collectWorknoCode = tvUserCode.getText().toString().replaceAll("\\n", "").trim();
                            tvUserCode.setEnabled(false);
                            tvUserCode.setFocusable(false);
                            tvUserCode.setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                    return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                                }
                            }});
                            kilnEdt.setEnabled(false);
                            kilnEdt.setFocusable(false);
                            etKilnCarCode.setEnabled(false);
                            etKilnCarCode.setFocusable(false);
                            etKilnCarCode.setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                    return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                                }
                            }});
                            // A new thread runs the check with the scanned number; mHandler now
                            // points at it so the reply handler can end it.
                            thread = null;
                            thread = new HandlerThread("userHandlerThread", 5);
                            thread.start();
                            mHandler = null;
                            mHandler = new Handler(thread.getLooper());
                            UserRunnable userRunnable = new UserRunnable(collectWorknoCode);
                            mHandler.post(userRunnable);
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                        // Same lowercase scan as the kiln field, feeding the delayed UpperCase
                        // runnable through h.
                        user = tvUserCode.getText().toString();
                        for (int i = 0; i < user.length(); i++) {
                            if (user.charAt(i) + 0 >= 97 && user.charAt(i) + 0 <= 122) {
                                h.postDelayed(UpperCase, 300);
                            }
                        }
                    }
                });
                // Handles manual entry: leaving the field with non-empty text and no newline
                // starts the same locked check as a scan. Text that contains a newline is left to
                // the watcher above, so the check does not start twice.
                tvUserCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        String collectWorknoCode = ((EditText) v)
                                .getText().toString();
                        if (!collectWorknoCode.contains("\n")) {
                            if (!hasFocus) {
                                collectWorknoCode = collectWorknoCode
                                        .trim();
                                if (!TextUtils
                                        .isEmpty(collectWorknoCode)) {
                                    tvUserCode.setEnabled(false);
                                    tvUserCode.setFocusable(false);
                                    tvUserCode
                                            .setFilters(new InputFilter[]{new InputFilter() {
                                                public CharSequence filter(
                                                        CharSequence source,
                                                        int start,
                                                        int end,
                                                        Spanned dest,
                                                        int dstart,
                                                        int dend) {
                                                    return source
                                                            .length() < 1 ? dest
                                                            .subSequence(
                                                                    dstart,
                                                                    dend)
                                                            : "";
                                                }
                                            }});
                                    kilnEdt.setEnabled(false);
                                    kilnEdt.setFocusable(false);
                                    etKilnCarCode.setEnabled(false);
                                    etKilnCarCode.setFocusable(false);
                                    etKilnCarCode
                                            .setFilters(new InputFilter[]{new InputFilter() {
                                                public CharSequence filter(
                                                        CharSequence source,
                                                        int start,
                                                        int end,
                                                        Spanned dest,
                                                        int dstart,
                                                        int dend) {
                                                    return source
                                                            .length() < 1 ? dest
                                                            .subSequence(
                                                                    dstart,
                                                                    dend)
                                                            : "";
                                                }
                                            }});
                                    thread = null;
                                    thread = new HandlerThread(
                                            "userHandlerThread",
                                            5);
                                    thread.start();
                                    mHandler = null;
                                    mHandler = new Handler(
                                            thread.getLooper());
                                    UserRunnable userRunnable = new UserRunnable(
                                            collectWorknoCode);
                                    mHandler.post(userRunnable);
                                }
                            }
                        }
                    }
                });


                break;

        }


        backtext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UnloadKilnCarActivity.this.finish();
            }
        });

        //点击统计图标后跳转到窑车统计页面
        UnloadKilncarStatistics.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                Bundle b = new Bundle();
                // The keys sent here are modeltype and proId, which differ from the modelType and
                // procedureId keys this activity reads from its own intent.
                b.putInt("modeltype", modelType);
                b.putString("procedureName", procedureName);
                b.putInt("proId", proId);
                i.setClass(UnloadKilnCarActivity.this, KilnCarStatisticsActivity.class);
                i.putExtras(b);
                startActivity(i);
            }
        });
        // 监听窑车号输入框的软键盘动作
        etKilnCarCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action is handled. The gates run in order: work number present, work
                // number validated, kiln code present, car number present. Each failure shows a
                // toast, moves focus and returns true to consume the action.
                if (actionId == EditorInfo.IME_ACTION_GO) {

                    String workno = tvUserCode.getText().toString();
                    if (TextUtils.isEmpty(workno)) {
                        CustomToast.showToast(getApplicationContext(), "请先输入生产工号", 2000);
                        tvUserCode.setEnabled(true);
                        tvUserCode.setFocusable(true);
                        tvUserCode.setFocusableInTouchMode(true);
                        tvUserCode.requestFocus();
                        tvUserCode.findFocus();
                        // A filter returning null accepts every edit unchanged, so this replaces
                        // the read-only filter and the operator can type again.
                        tvUserCode
                                .setFilters(new InputFilter[]{new InputFilter() {
                                    public CharSequence filter(CharSequence source, int start,
                                                               int end, Spanned dest, int dstart,
                                                               int dend) {
                                        return null;
                                    }
                                }});
                        return true;
                    } else if (!worknovalid) {
                        CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
                        tvUserCode.setEnabled(true);
                        tvUserCode.setFocusable(true);
                        tvUserCode.setFocusableInTouchMode(true);
                        tvUserCode.requestFocus();
                        tvUserCode.findFocus();
                        tvUserCode
                                .setFilters(new InputFilter[]{new InputFilter() {
                                    public CharSequence filter(CharSequence source, int start,
                                                               int end, Spanned dest, int dstart,
                                                               int dend) {
                                        return null;
                                    }
                                }});
                        return true;
                    }
                    kilncode1 = kilnEdt.getText().toString().trim();
                    if (TextUtils.isEmpty(kilncode1)) {
                        CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
                        kilnEdt.setFocusable(true);
                        kilnEdt.requestFocus();
                        return true;
                    }
                    kilnCarCode = etKilnCarCode.getText().toString().trim();
                    if (TextUtils.isEmpty(kilnCarCode)) {
                        CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
                        etKilnCarCode.setFocusable(true);
                        etKilnCarCode.requestFocus();
                        return true;
                    }
                    // Rows of an earlier car are removed before asking, because the reply handler
                    // only adds rows; the label drops back to 保存(0).
                    if (list != null && list.size() > 0) {
                        list.removeAll(list);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        btnSave.setText("保存(" + list.size() + ")");
                    }
                    ProcessDialogUtils.showProcessDialog(UnloadKilnCarActivity.this);
                    // Only the last three characters of the car number are kept, and then the kiln
                    // code is prefixed. Kiln "K2" with car "01234" gives "234" and then "K2234";
                    // car "7" is kept whole, giving "K27".
                    if (kilnCarCode.length() > 3) {
                        kilnCarCode = kilnCarCode.substring(kilnCarCode
                                .length() - 3, kilnCarCode.length());
                    }
                    kilnCarCode = kilncode1 + kilnCarCode;

                    thread = null;
                    thread = new HandlerThread("kincarNoThread", 5);
                    thread.start();
                    mHandler = null;
                    mHandler = new Handler(thread.getLooper());
                    mHandler.post(kincarNoRunnable);
                }
                // Returning false after the request is posted, and for any action other than Go,
                // leaves the event unconsumed so default editor handling still runs.
                return false;
            }
        });

        // 点击确定按钮，验证窑车号并加载列表
        btnAck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same gates and code building as the Go action, except that the kiln and
                // car text are not trimmed here and the Ack label is reset before the request.
                kilnCarCode = etKilnCarCode.getText().toString();
                String kilnCode = kilnEdt.getText().toString();
                String workno = tvUserCode.getText().toString().trim();
                if (TextUtils.isEmpty(workno)) {
                    CustomToast.showToast(getApplicationContext(), "请先输入生产工号", 2000);
                    tvUserCode.setEnabled(true);
                    tvUserCode.setFocusable(true);
                    tvUserCode.setFocusableInTouchMode(true);
                    tvUserCode.requestFocus();
                    tvUserCode.findFocus();
                    tvUserCode
                            .setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end,
                                                           Spanned dest,
                                                           int dstart,
                                                           int dend) {
                                    return null;
                                }
                            }});
                } else if (!worknovalid) {
                    CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
                    tvUserCode.setEnabled(true);
                    tvUserCode.setFocusable(true);
                    tvUserCode.setFocusableInTouchMode(true);
                    tvUserCode.requestFocus();
                    tvUserCode.findFocus();
                    tvUserCode
                            .setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end,
                                                           Spanned dest,
                                                           int dstart,
                                                           int dend) {
                                    return null;
                                }
                            }});
                }
                //窑号不能为空
                else if (TextUtils.isEmpty(kilnCode)) {
                    CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
                    kilnEdt.setFocusable(true);
                    kilnEdt.requestFocus();
                }
                //校验通过后验证窑车号
                else {
                    btnAck.setText("确定");
                    if (TextUtils.isEmpty(kilnCarCode)) {
                        CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
                        etKilnCarCode.setFocusable(true);
                        etKilnCarCode.requestFocus();
                    } else {
                        if (list != null && list.size() > 0) {
                            list.removeAll(list);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            btnSave.setText("保存(" + list.size() + ")");
                        }
                        // Same derivation as the Go path: kiln "K2" and car "0099" give "099" and
                        // then "K2099".
                        if (kilnCarCode.length() > 3) {
                            kilnCarCode = kilnCarCode.substring(kilnCarCode
                                    .length() - 3, kilnCarCode.length());
                        }
                        kilnCarCode = kilnCode + kilnCarCode;

                        jsonObject = new JSONObject();
                        try {
                            jsonObject.put("accountCode", accountCode);
                            jsonObject.put("userCode", unloadKiln_userCode);
                            jsonObject.put("userPassword", userPassword);
                            jsonObject.put("sessionKey", sessionKey);
                            jsonObject.put("pProcedureId", proId);
                            jsonObject.put("modelType", modelType);
                            jsonObject.put("kilnCarCode", kilnCarCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ProcessDialogUtils
                                .showProcessDialog(UnloadKilnCarActivity.this);

                        thread = null;
                        thread = new HandlerThread("kincarNoThread", 5);
                        thread.start();
                        mHandler = null;
                        mHandler = new Handler(thread.getLooper());
                        mHandler.post(kincarNoRunnable);
                    }
                }

            }
        });

        lv_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 保存点击监听事件
        btnSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gates in order: work number present, validated, kiln present, car present, car
                // checked (kilnCodeIsValid) and at least one listed row. Only then is a save
                // thread started.
                String workno = tvUserCode.getText().toString().trim();
                String kilnCode = kilnEdt.getText().toString();
                //生产工号不能为空
                if (TextUtils.isEmpty(workno)) {
                    CustomToast.showToast(getApplicationContext(), "请先输入生产工号", 2000);
                    tvUserCode.setEnabled(true);
                    tvUserCode.setFocusable(true);
                    tvUserCode.setFocusableInTouchMode(true);
                    tvUserCode.requestFocus();
                    tvUserCode.findFocus();
                    tvUserCode
                            .setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end,
                                                           Spanned dest,
                                                           int dstart,
                                                           int dend) {
                                    return null;
                                }
                            }});
                } else if (!worknovalid) {
                    CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
                    tvUserCode.setEnabled(true);
                    tvUserCode.setFocusable(true);
                    tvUserCode.setFocusableInTouchMode(true);
                    tvUserCode.requestFocus();
                    tvUserCode.findFocus();
                    tvUserCode
                            .setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end,
                                                           Spanned dest,
                                                           int dstart,
                                                           int dend) {
                                    return null;
                                }
                            }});
                }//窑号不能为空
                else if (TextUtils.isEmpty(kilnCode)) {
                    CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
                    kilnEdt.setFocusable(true);
                    kilnEdt.requestFocus();
                }
                // 窑车号不能为空
                else {
                    String CarCode = etKilnCarCode.getText().toString();
                    if (TextUtils.isEmpty(CarCode)) {
                        CustomToast.showToast(getApplicationContext(), "窑炉车号不能为空", 2000);
                        etKilnCarCode.setFocusable(true);
                        etKilnCarCode.requestFocus();
                    }
                    // 窑车号须先验证有效
                    else if (!kilnCodeIsValid) {
                        ProcessDialogUtils.closeProgressDilog();
                        CustomToast.showToast(getApplicationContext(), "请先点击确定按钮验证窑炉车号", 2000);
                        etKilnCarCode.setFocusable(true);
                        etKilnCarCode.requestFocus();
                    } else {
                        if (list.size() == 0 || list == null) {
                            ProcessDialogUtils.closeProgressDilog();
                            CustomToast.showToast(getApplicationContext(), "没有需要保存的窑车信息", 2000);
                        } else {
                            ProcessDialogUtils.showProcessDialog(UnloadKilnCarActivity.this);
                            // Clearing the enabled flag here keeps a second tap, or either
                            // volume-key shortcut, from starting another save. The flag is set
                            // again by the save reply, by the save error handlers or by a
                            // successful work number check.
                            if (btnSave.isEnabled() == true) {
                                btnSave.setEnabled(false);
                                thread = null;
                                thread = new HandlerThread("SaveThread", 5);
                                thread.start();
                                mHandler = null;
                                mHandler = new Handler(thread.getLooper());
                                // Every SaveRunnable gets the same obj, so their bodies are
                                // serialised on that lock.
                                SaveRunnable saveRunnable = new SaveRunnable(obj);
                                mHandler.post(saveRunnable);
                            }
                        }
                    }
                }
            }
        });
    }


    // 网络请求结果处理程序
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what names the step that replied: 0 work number, 1 kiln car, 2 save; 3 and 4 come
            // from kilnIsbnRunnable when the kiln code is rejected or the kiln request fails.
            switch (msg.what) {
                //员工工号异步处理
                case 0:
                    String json = msg.getData().getString("worknoResult");
                    ProcessDialogUtils.closeProgressDilog();
                    try {
                        // Replies have the shape {d:{Status, Message, Result}}, where Result is
                        // itself JSON text. Status 0 means the call went through, and the business
                        // outcome is then in Result's ErrMsg.
                        JSONObject j = new JSONObject(json);
                        JSONObject j1 = (JSONObject) j.opt("d");
                        int status = j1.getInt("Status");
                        String message1 = j1.getString("Message");
                        //返回状态码 为OK
                        if (status == 0) {
                            String Result = j1.getString("Result");
                            JSONObject object = new JSONObject(Result);
                            String outErrMsg = object.getString("ErrMsg");
                            // For the work number, success is an ErrMsg equal to the text "null".
                            // The kiln car reply instead counts an empty ErrMsg as success.
                            if (outErrMsg.equals("null")) {
                                // 当输入的生产工号为有效时
                                btnAck.setEnabled(true);
                                btnSave.setEnabled(true);
                                // These three values become the identity in SaveRunnable's body,
                                // so no save can carry a worker until this branch has run.
                                userID = object.getString("UserID");
                                userCode = object.getString("UserCode");
                                userName = object.getString("UserName");
                                worknovalid = true;
                                // The request thread has delivered its only reply, so its pending
                                // work is dropped and its looper quit, which lets the thread end.
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                etKilnCarCode.setEnabled(true);
                                etKilnCarCode.setFocusable(true);
                                etKilnCarCode.setFocusableInTouchMode(true);
                                // The pass-through filter replaces the read-only one so the car
                                // number can be typed again.
                                etKilnCarCode.setFilters(new InputFilter[]{new InputFilter() {
                                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                        return null;
                                    }
                                }});
                                kilnEdt.setEnabled(true);
                                kilnEdt.setFocusable(true);
                                kilnEdt.setFocusableInTouchMode(true);
                                if (TextUtils.isEmpty(kilnEdt.getText().toString())) {
                                    kilnEdt.requestFocus();
                                    kilnEdt.findFocus();
                                } else {
                                    etKilnCarCode.requestFocus();
                                    etKilnCarCode.findFocus();
                                }
                            }
                            //当返回的ErrMsg 不为"null"时提示给用户
                            else {
                                worknovalid = false;
                                // In scan mode the field is emptied and all filters are removed,
                                // ready for the next scan. In mode 2 the login code stays in the
                                // locked field, and the dialog helper receives the fields it may
                                // act on.
                                if (collectType == 1) {
                                    tvUserCode.setEnabled(true);
                                    tvUserCode.setText("");
                                    tvUserCode.setFocusable(true);
                                    tvUserCode.setFocusableInTouchMode(true);
                                    tvUserCode.requestFocus();
                                    tvUserCode.findFocus();
                                    tvUserCode.setFilters(new InputFilter[0]);
                                }
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                CommonUtil.setDefault(2, getApplicationContext());
                                CommonUtil.showKilncarWorkNoAlertDialog(status,
                                        outErrMsg, UnloadKilnCarActivity.this, tvUserCode, null, kilnEdt, etKilnCarCode, collectType);
                            }

                        } else {
                            //状态码不为OK
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                            worknovalid = false;
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showKilncarWorkNoAlertDialog(status,
                                    message1, UnloadKilnCarActivity.this, tvUserCode, null, kilnEdt, etKilnCarCode, collectType);
                        }
                    } catch (Exception e) {
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        e.printStackTrace();
                        Message m = new Message();
                        m.what = 0;
                        Bundle eb = new Bundle();
                        eb.putString("message", "json数据异常");
                        m.setData(eb);
                        exceptionHandler.sendMessage(m);
                    }
                    break;

                case 1:
                    String json1 = msg.getData().getString("kincarResult");
                    ProcessDialogUtils.closeProgressDilog();
                    try {
                        JSONObject j = new JSONObject(json1);
                        JSONObject j1 = (JSONObject) j.opt("d");
                        int status = j1.getInt("Status");
                        String message1 = j1.getString("Message");
                        if (status == 0) {
                            String Result = j1.getString("Result");
                            JSONObject object = new JSONObject(Result);
                            String outErrMsg = object.getString("ErrMsg");
                            // An empty ErrMsg means the car is valid. KilnCarInfos arrives as JSON
                            // text inside Result and is parsed a second time; each entry supplies
                            // bar code, goods code, position name and logo name.
                            if (TextUtils.isEmpty(outErrMsg)) {
                                // 窑车号有效时加载窑车明细
                                JSONArray jsonArray = new JSONArray(object.getString("KilnCarInfos"));

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    KilnCarInfo itemTO = new KilnCarInfo();
                                    itemTO.setDelete(false);
                                    JSONObject object2 = (JSONObject) jsonArray.get(i);
                                    itemTO.setProductBarCode(object2.getString("BarCode"));
                                    itemTO.setProductCode(object2.getString("GoodsCode"));
                                    itemTO.setKilnCarLocation(object2
                                            .getString("KilnCarPositionName"));
                                    itemTO.setTrademarkName(object2.getString("LogoName"));

                                    // Rows are inserted at index 0, so they appear in reverse
                                    // server order: a reply listing A, B, C shows C, B, A.
                                    list.add(0, itemTO);
                                }
                                // A new adapter is set over the same list, and the label shows the
                                // count, e.g. 保存(3) for three rows.
                                adapter = new UnloadKilnCarAdapter(UnloadKilnCarActivity.this,
                                        list);
                                listView.setAdapter(adapter);
                                btnSave.setText("保存(" + list.size() + ")");
                                // Once the car is accepted, the kiln and car fields are locked so
                                // the combined code that will be saved cannot change underneath
                                // the listed rows.
                                kilnCodeIsValid = true;
                                if (kilnCodeIsValid) {
                                    kilnEdt.setEnabled(false);
                                    kilnEdt.setFocusable(false);
                                    etKilnCarCode.setEnabled(false);
                                    etKilnCarCode.setFocusable(false);
                                }
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                            } else {
                                // On rejection the car number is cleared and refocused. The list
                                // was already emptied by the caller, so the label reads 保存(0).
                                kilnCodeIsValid = false;
                                etKilnCarCode.setText("");
                                etKilnCarCode.setFocusable(true);
                                etKilnCarCode.requestFocus();
                                btnSave.setText("保存(" + list.size() + ")");
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                CommonUtil.setDefault(2, getApplicationContext());
                                CommonUtil.showAlertDialog(status, outErrMsg,
                                        UnloadKilnCarActivity.this);
                            }
                        } else {
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showAlertDialog(status, message1,
                                    UnloadKilnCarActivity.this);
                        }
                    } catch (Exception e) {
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        e.printStackTrace();
                    }
                    break;
                case 2:

                    Bundle b2 = msg.getData();
                    String result = b2.getString("Saveresult");
                    ProcessDialogUtils.closeProgressDilog();
                    // btnSave is re-enabled before parsing, so even a malformed reply releases the
                    // save guard.
                    btnSave.setEnabled(true);
                    try {
                        jsonObject = new JSONObject(result);
                        jsonObject = jsonObject.getJSONObject("d");
                        int status = jsonObject.getInt("Status");
                        String message1 = jsonObject.getString("Message");
                        // In scan mode each parsed save reply, accepted or not, clears the work
                        // number and worknovalid, so the next car needs a fresh scan. In mode 2
                        // the validated login code stays in force across saves.
                        if (collectType == 1) {
                            worknovalid = false;
                            tvUserCode.setEnabled(true);
                            tvUserCode.setText("");
                            tvUserCode.setFocusable(true);
                            tvUserCode.setFocusableInTouchMode(true);
                            tvUserCode.requestFocus();
                            tvUserCode.findFocus();
                            tvUserCode.setFilters(new InputFilter[0]);
                        }
                        // 窑车号置无效，窑炉和窑车号可重新输入（保存被拒后也可换车）
                        kilnCodeIsValid = false;
                        kilnEdt.setEnabled(true);
                        kilnEdt.setFocusable(true);
                        kilnEdt.setFocusableInTouchMode(true);
                        etKilnCarCode.setEnabled(true);
                        etKilnCarCode.setFocusable(true);
                        etKilnCarCode.setFocusableInTouchMode(true);

                        // Here Result is a JSON array; only its first element's out_errMsg is
                        // read, and an empty value means the server accepted the car.
                        if (status == 0) {
                            ProcessDialogUtils.closeProgressDilog();
                            String Result = jsonObject.getString("Result");
                            JSONArray jsonArray = new JSONArray(Result);
                            JSONObject object = (JSONObject) jsonArray.get(0);
                            String outErrMsg = object.getString("out_errMsg");
                            if (TextUtils.isEmpty(outErrMsg)) {
                                CommonUtil.playSound(getApplicationContext());
                                CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
                                // After success, scan mode reopens the work number, kiln and car
                                // fields with focus on the work number, while automatic mode
                                // clears the car number and focuses it for the next car under the
                                // same kiln.
                                switch (collectType) {
                                    case 1:
                                        tvUserCode.setEnabled(true);
                                        tvUserCode.setText("");
                                        tvUserCode.setFocusable(true);
                                        tvUserCode.setFocusableInTouchMode(true);
                                        tvUserCode.requestFocus();
                                        tvUserCode.findFocus();
                                        tvUserCode
                                                .setFilters(new InputFilter[]{new InputFilter() {
                                                    public CharSequence filter(CharSequence source,
                                                                               int start, int end,
                                                                               Spanned dest,
                                                                               int dstart,
                                                                               int dend) {
                                                        return null;
                                                    }
                                                }});
                                        kilnEdt.setEnabled(true);
                                        kilnEdt.setFocusable(true);
                                        kilnEdt.setFocusableInTouchMode(true);
                                        etKilnCarCode.setEnabled(true);
                                        etKilnCarCode.setText("");
                                        etKilnCarCode.setFocusable(true);
                                        etKilnCarCode.setFocusableInTouchMode(true);
                                        break;
                                    case 2:
                                    default:
                                        kilnEdt.setEnabled(true);
                                        kilnEdt.setFocusable(true);
                                        kilnEdt.setFocusableInTouchMode(true);
                                        etKilnCarCode.setEnabled(true);
                                        etKilnCarCode.setText("");
                                        etKilnCarCode.setFocusable(true);
                                        etKilnCarCode.setFocusableInTouchMode(true);
                                        etKilnCarCode.requestFocus();
                                        etKilnCarCode.findFocus();
                                        break;
                                }


                                btnAck.setText("确定");
                                // The saved rows are dropped and the label returns to 保存(0);
                                // kilnCodeIsValid stays false until the next car check succeeds.
                                if (list != null && list.size() > 0) {
                                    list.removeAll(list);
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }

                                    btnSave.setText("保存(" + list.size() + ")");
                                }
                                kilnCodeIsValid = false;
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }

                            } else {
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                CommonUtil.showSaveKilncarAlertDialog(status,
                                        outErrMsg, UnloadKilnCarActivity.this, tvUserCode, kilnEdt, etKilnCarCode, collectType);

                            }
                        } else {
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                            CommonUtil.showSaveKilncarAlertDialog(status, message1,
                                    UnloadKilnCarActivity.this, tvUserCode, kilnEdt, etKilnCarCode, collectType);
                        }
                    } catch (Exception e) {
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        e.printStackTrace();
                        Message m = new Message();
                        m.what = 2;
                        Bundle eb = new Bundle();
                        eb.putString("message", "json数据异常");
                        m.setData(eb);
                        exceptionHandler.sendMessage(m);
                    }
                    break;
                // Sent when the kiln code does not match the server's list or the kiln request
                // threw; the kiln field is emptied and refocused for re-entry.
                case 3:
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b3 = msg.getData();
                    String message = b3.getString("message");
                    CustomToast.showToast(getApplicationContext(), message, 2000);
                    kilnEdt.setText("");
                    kilnEdt.setFocusable(true);
                    kilnEdt.requestFocus();
                    break;
                // Sent when the kiln list request returns a non-zero Status; the server's status
                // and message go to the dialog, and the kiln text is kept.
                case 4:
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b4 = msg.getData();
                    int status4 = b4.getInt("status");
                    String message4 = b4.getString("message");
                    CommonUtil.showAlertDialog(status4, message4, UnloadKilnCarActivity.this);
                    kilnEdt.setFocusable(true);
                    kilnEdt.requestFocus();
                    break;
            }
        }
    };

    /**
     * Runs on its own thread started by the kiln field's focus listener. It fetches every kiln
     * from serverAction plus /GetAllKilntInfo with the login credentials, appends each KILNCODE to
     * kilncodeList, and lets CommonUtil.CompareKilncode decide whether kilncode1 is accepted.
     */
    private Runnable kilnIsbnRunnable = new Runnable() {

        @Override
        public void run() {
            client = new WebClient();
            try {

                JSONObject js = new JSONObject();
                js.put("accountCode", accountCode);
                js.put("userCode", unloadKiln_userCode);
                js.put("userPassword", userPassword);
                js.put("sessionKey", sessionKey);
                String result = client.doPost("http://" + ServerAddress_ip + ":"
                        + ServerAddress_duankou + Constants.serverAction + "/GetAllKilntInfo", js.toString(),
                        "application/json");
                JSONObject j = new JSONObject(result);
                JSONObject j1 = (JSONObject) j.opt("d");
                // optInt and optString fall back to 0 and an empty string, so a d object without
                // Status counts as status 0. A missing d object throws and ends in the catch
                // below.
                int status = j1.optInt("Status");
                String message = j1.optString("Message");
                if (status == 0) {
                    String result1 = j1.optString("Result");
                    JSONArray jarray = new JSONArray(result1);
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jo = (JSONObject) jarray.opt(i);
                        String kilncode = jo.optString("KILNCODE");
                        kilncodeList.add(kilncode);
                    }

                    boolean b = CommonUtil.CompareKilncode(kilncode1,
                            kilncodeList);
                    // An accepted code is stored under kilncode in the kiln file, which is where
                    // onCreate restores it from. commit blocks until the write is done, but it
                    // runs on this background thread, not the UI thread.
                    if (b) {
                        kilnvalid = true;
                        SharedPreferences.Editor editor = kilnshare.edit();
                        editor.putString("kilncode", kilncode1);
                        editor.commit();

                    } else {
                        kilnvalid = false;
                        Message m = new Message();
                        m.what = 3;
                        Bundle b3 = new Bundle();
                        b3.putString("message", "窑炉编码不正确");
                        m.setData(b3);
                        handler.sendMessage(m);
                    }
                } else {
                    Message m = new Message();
                    m.what = 4;
                    Bundle b3 = new Bundle();
                    b3.putInt("status", status);
                    b3.putString("message", message);
                    m.setData(b3);
                    handler.sendMessage(m);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message m = new Message();
                m.what = 3;
                Bundle b4 = new Bundle();
                b4.putString("message", "网络连接异常");
                m.setData(b4);
                handler.sendMessage(m);
            } finally {
                // Looper.myLooper() is the kiln thread's own looper, so quitting it in finally
                // ends that thread on every path without touching mHandler.
                Looper.myLooper().quit();
            }
        }
    };

    /**
     * Handles failures thrown while building or sending requests or parsing replies. what 0
     * belongs to the work number step, 1 to the car check and 2 to the save reply; each case ends
     * the current request thread.
     */
    private Handler exceptionHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    // In scan mode every input is reopened with pass-through filters, the car
                    // number is cleared and the keyboard is hidden, so the next scan starts from a
                    // clean screen.
                    switch (collectType) {
                        case 1:
                            tvUserCode.setEnabled(true);
                            tvUserCode.setText("");
                            tvUserCode.setFocusable(true);
                            tvUserCode.setFocusableInTouchMode(true);
                            tvUserCode.requestFocus();
                            tvUserCode.findFocus();
                            tvUserCode
                                    .setFilters(new InputFilter[]{new InputFilter() {
                                        public CharSequence filter(CharSequence source, int start,
                                                                   int end, Spanned dest, int dstart,
                                                                   int dend) {
                                            return null;
                                        }
                                    }});
                            InputMethodManager im = (InputMethodManager) tvUserCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(tvUserCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            kilnEdt.setEnabled(true);
                            kilnEdt.setFocusable(true);
                            kilnEdt.setFocusableInTouchMode(true);
                            etKilnCarCode.setEnabled(true);
                            etKilnCarCode.setText("");
                            etKilnCarCode.setFocusable(true);
                            etKilnCarCode.setFocusableInTouchMode(true);
                            etKilnCarCode.setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                    return null;
                                }
                            }});
                            break;
                    }
                    Bundle b2 = msg.getData();
                    String message = b2.getString("message");
                    CommonUtil.setDefault(2, getApplicationContext());
                    CustomToast.showToast(getApplicationContext(), message, 2000);
                    break;
                // Car check failures only report the error and refocus the car number; the fields
                // and flags are left as they were.
                case 1:
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    Bundle b4 = msg.getData();
                    String message4 = b4.getString("message");
                    CommonUtil.setDefault(2, getApplicationContext());
                    CustomToast.showToast(getApplicationContext(), message4, 2000);
                    etKilnCarCode.setFocusable(true);
                    etKilnCarCode.requestFocus();
                    break;
                // Save reply failures re-enable btnSave so the same car can be submitted again.
                case 2:
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    Bundle b3 = msg.getData();
                    String message3 = b3.getString("message");
                    CommonUtil.setDefault(2, getApplicationContext());
                    CustomToast.showToast(getApplicationContext(), message3, 2000);
                    btnSave.setEnabled(true);
                    break;
            }

        }
    };

    /**
     * 验证窑车号
     */
    private Runnable kincarNoRunnable = new Runnable() {

        @Override
        public void run() {

            // Reads kilnCarCode, which the main thread set just before posting, and sends it with
            // the login data, the procedure id and modelType.
            try {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("accountCode", accountCode);
                jsonObject1.put("userCode", unloadKiln_userCode);
                jsonObject1.put("userPassword", userPassword);
                jsonObject1.put("sessionKey", sessionKey);
                jsonObject1.put("pProcedureId", proId);
                jsonObject1.put("modelType", modelType);
                jsonObject1.put("kilnCarCode", kilnCarCode);

                client = new WebClient();
                // The reply is passed on unparsed as kincarResult. This thread is ended later,
                // when handler what 1 or exceptionHandler what 1 quits mHandler's looper.
                String result = client.doPost("http://" + ServerAddress_ip + ":"
                        + ServerAddress_duankou + Constants.KILN_CAR_NO_VALID, jsonObject1.toString(),
                        "application/json");
                message = new Message();
                message.what = 1;
                Bundle b = new Bundle();
                b.putString("kincarResult", result);
                message.setData(b);
                handler.sendMessage(message);

            } catch (JSONException e) {
                // JSON errors and any other failure send different messages to exceptionHandler
                // what 1, which shows the message and refocuses the car number.
                e.printStackTrace();
                Message m = new Message();
                m.what = 1;
                Bundle b = new Bundle();
                b.putString("message", "json数据异常");
                m.setData(b);
                exceptionHandler.sendMessage(m);
            } catch (Exception e) {
                Message m = new Message();
                m.what = 1;
                Bundle b = new Bundle();
                b.putString("message", "网络连接异常");
                m.setData(b);
                exceptionHandler.sendMessage(m);
                e.printStackTrace();
            }
        }
    };


    /**
     * Posts the work number check to PRODUCER_NO_VALID and forwards the raw reply to handler as
     * what 0; failures go to exceptionHandler what 0.
     */
    private class UserRunnable implements Runnable {
        /**
         * The scanned or typed number. It stays null with the no-argument constructor, which only
         * mode 2 uses because that mode sends the login code.
         */
        String workno;

        public UserRunnable() {
        }


        public UserRunnable(String workno) {
            this.workno = workno;
        }

        @Override
        public void run() {
            try {
                // jsonObject is the shared activity field; SaveRunnable rebuilds it, and the save
                // reply handler reuses it while parsing.
                jsonObject = new JSONObject();
                // For a collectType other than 1 or 2 no keys are added, so an empty JSON object
                // is posted.
                switch (collectType) {
                    case 1:
                        // 验证扫描输入的生产工号

                        jsonObject.put("accountCode", accountCode);
                        jsonObject.put("userCode", unloadKiln_userCode);
                        jsonObject.put("userPassword", userPassword);
                        jsonObject.put("sessionKey", sessionKey);
                        jsonObject.put("procedureID", proId);
                        jsonObject.put("procedureUserCode", workno);
                        break;
                    case 2:
                        // 验证当前登录用户的工号
                        jsonObject.put("accountCode", accountCode);
                        jsonObject.put("userCode", unloadKiln_userCode);
                        jsonObject.put("userPassword", userPassword);
                        jsonObject.put("sessionKey", sessionKey);
                        jsonObject.put("procedureID", proId);
                        jsonObject.put("procedureUserCode", unloadKiln_userCode);
                        break;
                }
                client = new WebClient();
                String result = client.doPost("http://" + ServerAddress_ip + ":"
                        + ServerAddress_duankou + Constants.PRODUCER_NO_VALID, jsonObject.toString(),
                        "application/json");
                message = new Message();
                message.what = 0;
                Bundle b = new Bundle();
                b.putString("worknoResult", result);
                message.setData(b);
                handler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
                Message m = new Message();
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("message", "json数据异常");
                m.setData(b);
                exceptionHandler.sendMessage(m);
            } catch (Exception e) {
                e.printStackTrace();
                Message m = new Message();
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("message", "网络连接异常");
                m.setData(b);
                exceptionHandler.sendMessage(m);
            }

        }

    }

    /**
     * Both volume keys act as a save shortcut with the same gates as btnSave and return true, so
     * the volume does not change on this screen. The repeat-count check means holding a key starts
     * at most one save.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        switch (keyCode) {
            // 音量加
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getRepeatCount() == 0) {
                    String workno = tvUserCode.getText().toString().trim();
                    String kilnCode = kilnEdt.getText().toString();
                    if (TextUtils.isEmpty(workno)) {
                        CustomToast.showToast(getApplicationContext(), "请先输入生产工号", 2000);
                        tvUserCode.setEnabled(true);
                        tvUserCode.setFocusable(true);
                        tvUserCode.setFocusableInTouchMode(true);
                        tvUserCode.requestFocus();
                        tvUserCode.findFocus();
                        tvUserCode
                                .setFilters(new InputFilter[]{new InputFilter() {
                                    public CharSequence filter(CharSequence source, int start,
                                                               int end, Spanned dest, int dstart,
                                                               int dend) {
                                        return null;
                                    }
                                }});
                    } else if (!worknovalid) {
                        CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
                        tvUserCode.setEnabled(true);
                        tvUserCode.setFocusable(true);
                        tvUserCode.setFocusableInTouchMode(true);
                        tvUserCode.requestFocus();
                        tvUserCode.findFocus();
                        tvUserCode
                                .setFilters(new InputFilter[]{new InputFilter() {
                                    public CharSequence filter(CharSequence source, int start,
                                                               int end, Spanned dest, int dstart,
                                                               int dend) {
                                        return null;
                                    }
                                }});
                    } else if (TextUtils.isEmpty(kilnCode)) {
                        CustomToast.showToast(getApplicationContext(), "窑炉号不能为空", 2000);
                        kilnEdt.setFocusable(true);
                        kilnEdt.requestFocus();
                    } else {
                        String CarCode = etKilnCarCode.getText().toString();
                        if (TextUtils.isEmpty(CarCode)) {
                            CustomToast.showToast(getApplicationContext(), "窑车号不能为空", 2000);
                            etKilnCarCode.setFocusable(true);
                            etKilnCarCode.requestFocus();
                        }
                        // 窑车号须先验证有效
                        else if (!kilnCodeIsValid) {
                            CustomToast.showToast(getApplicationContext(), "请先点击确定按钮验证窑车号", 2000);
                            etKilnCarCode.setFocusable(true);
                            etKilnCarCode.requestFocus();
                        } else {
                            if (list.size() == 0 || list == null) {
                                ProcessDialogUtils.closeProgressDilog();
                                CustomToast.showToast(getApplicationContext(), "没有需要保存的窑车信息", 2000);
                            } else {
                                // In this method this is the activity itself, which the progress
                                // dialog helper takes as its context.
                                ProcessDialogUtils.showProcessDialog(this);
                                if (btnSave.isEnabled() == true) {
                                    btnSave.setEnabled(false);
                                    thread = null;
                                    thread = new HandlerThread("SaveThread", 5);
                                    thread.start();
                                    mHandler = null;
                                    mHandler = new Handler(thread.getLooper());
                                    SaveRunnable saveRunnable = new SaveRunnable(obj);
                                    mHandler.post(saveRunnable);
                                }

                            }
                        }
                    }
                }
                flag = true;
                break;
            // 音量减
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getRepeatCount() == 0) {
                    String workno = tvUserCode.getText().toString().trim();
                    String kilnCode = kilnEdt.getText().toString();
                    if (TextUtils.isEmpty(workno)) {
                        CustomToast.showToast(getApplicationContext(), "请先输入生产工号", 2000);
                        tvUserCode.setEnabled(true);
                        tvUserCode.setFocusable(true);
                        tvUserCode.setFocusableInTouchMode(true);
                        tvUserCode.requestFocus();
                        tvUserCode.findFocus();
                        tvUserCode
                                .setFilters(new InputFilter[]{new InputFilter() {
                                    public CharSequence filter(CharSequence source, int start,
                                                               int end, Spanned dest, int dstart,
                                                               int dend) {
                                        return null;
                                    }
                                }});
                    } else if (!worknovalid) {
                        CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);
                        tvUserCode.setEnabled(true);
                        tvUserCode.setFocusable(true);
                        tvUserCode.setFocusableInTouchMode(true);
                        tvUserCode.requestFocus();
                        tvUserCode.findFocus();
                        tvUserCode
                                .setFilters(new InputFilter[]{new InputFilter() {
                                    public CharSequence filter(CharSequence source, int start,
                                                               int end, Spanned dest, int dstart,
                                                               int dend) {
                                        return null;
                                    }
                                }});
                    } else if (TextUtils.isEmpty(kilnCode)) {
                        CustomToast.showToast(getApplicationContext(), "窑炉号不能为空", 2000);
                        kilnEdt.setFocusable(true);
                        kilnEdt.requestFocus();
                    } else {
                        String CarCode = etKilnCarCode.getText().toString();
                        if (TextUtils.isEmpty(CarCode)) {
                            CustomToast.showToast(getApplicationContext(), "窑车号不能为空", 2000);
                            etKilnCarCode.setFocusable(true);
                            etKilnCarCode.requestFocus();
                        } else if (!kilnCodeIsValid) {
                            etKilnCarCode.setFocusable(true);
                            etKilnCarCode.requestFocus();
                        } else {
                            if (list.size() == 0 || list == null) {
                                CustomToast.showToast(getApplicationContext(), "没有需要保存的窑车信息", 2000);
                            } else {
                                ProcessDialogUtils.showProcessDialog(this);
                                if (btnSave.isEnabled() == true) {
                                    btnSave.setEnabled(false);
                                    thread = null;
                                    thread = new HandlerThread("SaveThread", 5);
                                    thread.start();
                                    mHandler = null;
                                    mHandler = new Handler(thread.getLooper());
                                    SaveRunnable saveRunnable = new SaveRunnable(obj);
                                    mHandler.post(saveRunnable);

                                }

                            }
                        }
                    }

                }
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds and posts the save request on the SaveThread started by btnSave or a volume key, then
     * hands the raw reply to handler as what 2.
     */
    private class SaveRunnable implements Runnable {

        private Object obj;

        public SaveRunnable(Object obj) {
            this.obj = obj;
        }

        @Override
        public void run() {
            // Holding the lock shared through obj means two save threads never build the shared
            // jsonObject or call the server at the same time.
            synchronized (obj) {
                {
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("accountCode", accountCode);
                        jsonObject.put("userCode", unloadKiln_userCode);
                        jsonObject.put("userPassword", userPassword);
                        jsonObject.put("sessionKey", sessionKey);
                        jsonObject.put("procedureID", proId);
                        // productionDataEntitys holds exactly one entry: the validated worker's
                        // UserID, UserCode and UserName plus the combined kilnCarCode. The listed
                        // rows themselves are not sent.
                        JSONArray productionDataEntitys = new JSONArray();
                        JSONObject object = new JSONObject();
                        object.put("UserID", userID);
                        object.put("UserCode", userCode);
                        object.put("UserName", userName);
                        object.put("KilnCarCode", kilnCarCode);
                        productionDataEntitys.put(object);
                        jsonObject.put("productionDataEntitys", productionDataEntitys);

                        client = new WebClient();
                        String result = client.doPost("http://" + ServerAddress_ip + ":"
                                + ServerAddress_duankou + Constants.ADD_WORK_PIECE, jsonObject.toString(),
                                "application/json");
                        message = new Message();
                        message.what = 2;
                        Bundle b = new Bundle();
                        b.putString("Saveresult", result);
                        message.setData(b);
                        handler.sendMessage(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message m = new Message();
                        m.what = 0;
                        Bundle b = new Bundle();
                        b.putString("message", "json数据异常");
                        m.setData(b);
                        saveValidHandler.sendMessage(m);
                        ProcessDialogUtils.closeProgressDilog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message m = new Message();
                        m.what = 0;
                        Bundle b = new Bundle();
                        b.putString("message", "网络连接异常");
                        m.setData(b);
                        saveValidHandler.sendMessage(m);
                    }
                }
            }
        }
    }

    @Override
    public Resources getResources() {
        // Each call updates the resources with a default Configuration, whose font scale is 1, so
        // the screen's text sizes do not follow the system font-size setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
