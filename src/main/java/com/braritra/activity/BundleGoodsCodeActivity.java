/*
 * Shows a dialog-sized screen where the user enters a product model, checks it with the server,
 * and then saves that goods onto the grouting line's moulds. Entering the model, by the GO key or
 * by text ending in a newline, freezes the field and posts ProductModelRunnable to a worker
 * HandlerThread. The worker's reply reaches `handler` (what 0 for the check, 1 for the save) or
 * `exceptionHandler` on the main thread, which close the progress dialog and quit the worker's
 * looper. `productModelValid` links the steps: only a successful check sets it, any text change
 * clears it, and saving requires it.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.model.GroutingLineMouldInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-screen state comes from the "user" preferences and the launching intent's extras, which
 * onCreate reads before initView and allListeners run.
 */
public class BundleGoodsCodeActivity extends Activity {

    /**
     * Replaced with a new instance at the start of each worker run.
     */
    private WebClient client = null;
    /**
     * Handler bound to the most recent worker thread's looper; the main-thread handlers use it to
     * drop pending work and quit that looper once a reply arrives.
     */
    private Handler mHandler;
    /**
     * Worker thread for the latest check or save; a new one is created for each request.
     */
    private HandlerThread thread;

    /**
     * 返回按钮
     */
    private ImageButton backBtn;

    /**
     * 返回文字
     */
    private TextView backTxt;

    /**
     * 标题
     */
    private TextView titleTxt;

    /**
     * 保存按钮
     */
    private Button saveBtn;

    /**
     * 产品型号输入框
     */
    private EditText productModelEdt;


    /**
     * 当前权限的名称
     */
    private String functionName;
    /**
     * 调用接口需要的参数
     */
    private String serverAddress_ip;
    /**
     * Read from the "ServerAddress_duankou" preference and used as the port of every request URL.
     */
    private String serverAddress_port;
    private String accountCode;
    private String bundle_goods_code_userCode;
    private String password;
    private String sessionkey;
    /**
     * The "user" preferences file, opened privately; the credentials read from it go into every
     * request body.
     */
    private SharedPreferences preferences;

    private String groutingLineCode;

    private String specification;

    /**
     * From the intent extras; sent as GroutingLineID when saving.
     */
    private int groutingLineId;

    /**
     * From the "groutingLineTimeStamp" extra; sent back unchanged as LineOPTimeStamp.
     */
    private String groutingLineTimestamp;

    /**
     * Snapshot of the field text taken on each change; ProductModelUpperCase reads it when it
     * runs, not when it was posted.
     */
    private String productModelUpper;


    /**
     * Set from the first row of a successful product check; on save it is copied into every mould
     * that has no new barcode.
     */
    private int goodsId;
    private String goodsCode;

    /**
     * Deserialized from the extras; saving updates its entries in place and sends all of them as
     * Details.
     */
    private List<GroutingLineMouldInfo> mouldInfoList;

    /**
     * True only after a check returns at least one row; every text change resets it, so any edit
     * after a check requires a new check.
     */
    private boolean productModelValid;

    /**
     * Preferences and extras are read before initView, because the title text uses functionName.
     * The window is then sized to 70% of the display height and 99% of its width, centered with no
     * dimming. For example, a 1280×720 display gives 896 by 712 pixels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        //获取配置文件中的值
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        // Missing keys fall back to empty strings, so the URL and the credentials may be blank
        // rather than null.
        serverAddress_ip = preferences.getString("ServerAddress_ip", "");
        serverAddress_port = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        bundle_goods_code_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");

        setContentView(R.layout.activity_bundle_goods_code);

        // Assumes the launcher always passes extras; getExtras returns null otherwise.
        Bundle bundle = getIntent().getExtras();
        functionName = bundle.getString("functionName");
        groutingLineId = bundle.getInt("groutingLineId");
        groutingLineCode = bundle.getString("groutingLineCode");
        groutingLineTimestamp = bundle.getString("groutingLineTimeStamp");
        // Unchecked cast of the serialized list; the save step relies on it being a List of
        // GroutingLineMouldInfo.
        mouldInfoList = (List<GroutingLineMouldInfo>) bundle.getSerializable("mouldInfoList");

        initView();
        allListeners();


        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = (int) (d.getHeight() * 0.7);
        p.width = (int) (d.getWidth() * 0.99);
        p.alpha = 1.0f;      // 设置本身透明度
        p.dimAmount = 0.0f;      // 设置黑暗度

        getWindow().setAttributes(p);     //设置生效
        getWindow().setGravity(Gravity.CENTER);

    }

    /**
     * Wires the two back controls to finish, Save to the mould save, and the product field to the
     * check request. There are two ways to start a check: the IME GO action, and a scanner-style
     * newline at the end of the text.
     */
    private void allListeners() {
        // 返回按钮
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BundleGoodsCodeActivity.this.finish();
            }
        });

        backTxt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BundleGoodsCodeActivity.this.finish();
            }
        });
        // Save runs in three cases: empty text gives a prompt, an unchecked or changed model gives
        // a "please verify" prompt, and a valid model starts the save.
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String productModel = productModelEdt.getText().toString();
                if (TextUtils.isEmpty(productModel)) {
                    Toast.makeText(getApplicationContext(), "请输入产品型号", Toast.LENGTH_SHORT).show();

                } else {
                    if (productModelValid) {
                        // Only moulds whose new barcode is empty get the checked goods. Moulds
                        // that have a barcode keep their goods fields, although they are still
                        // sent.
                        for (GroutingLineMouldInfo mouldInfo : mouldInfoList) {
                            if (TextUtils.isEmpty(mouldInfo.getNewMouldBarcode())) {
                                mouldInfo.setGoodsId(goodsId);
                                mouldInfo.setGoodsCode(goodsCode);
                            }

                        }
                        // Quits any earlier worker after its queued work finishes, before a fresh
                        // one is created for the save.
                        if (thread != null) {
                            thread.quitSafely();
                        }
                        // The second argument is the thread priority, 5.
                        thread = new HandlerThread("mouldSaveThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        MouldSaveRunnable mouldSaveRunnable = new MouldSaveRunnable();
                        mHandler.post(mouldSaveRunnable);
                    } else {
                        Toast.makeText(getApplicationContext(), "请验证产品型号", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        productModelEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the GO action starts a check; returning false for other actions lets the
                // editor handle them normally.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String productModel = productModelEdt.getText().toString();
                    if (!TextUtils.isEmpty(productModel)) {
                        ProcessDialogUtils.showProcessDialog(BundleGoodsCodeActivity.this);
                        productModelEdt.setEnabled(false);
                        productModelEdt.setFocusable(false);

                        // Freezes the field while the check runs. Any non-empty insertion is
                        // replaced by "". An empty source (a deletion) returns the existing text
                        // at that range, so deletions have no effect either. The permissive filter
                        // in `handler` or `exceptionHandler` lifts this.
                        productModelEdt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }
                        }});

                        // This path does not quit a previous worker before replacing `thread` and
                        // `mHandler`.
                        thread = new HandlerThread("productModelThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        ProductModelRunnable productModelRunnable = new ProductModelRunnable(productModel);
                        mHandler.post(productModelRunnable);
                        return true;
                    }
                }
                return false;
            }
        });


        // Resets validity on every change and forces the text to upper case.
        productModelEdt.addTextChangedListener(new TextWatcher() {
            /**
             * 编辑框内容改变的时候会执行该方法
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Setting the text from the upper-case runnable or the clear in `handler` also
                // lands here, so those changes likewise invalidate the model.
                productModelValid = false;
                productModelUpper = productModelEdt.getText().toString();
                // Posts once for each character in 'a'–'z'. For example, "ab1" posts the runnable
                // twice, and both runs write "AB1". The setText they do calls this method again,
                // but finds no lowercase letters, so nothing more is posted.
                for (int i = 0; i < productModelUpper.length(); i++) {
                    if (productModelUpper.charAt(i) + 0 >= 97 && productModelUpper.charAt(i) + 0 <= 122) {
                        productModelUpperH.postDelayed(ProductModelUpperCase, 300);
                    }
                }
            }

            /**
             * 编辑框内容改变之前会执行该方法
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String productModel = productModelEdt.getText().toString();
                // Scanners that end their input with a newline trigger the check here. trim strips
                // the newline and any other surrounding whitespace before sending, although the
                // field itself still holds the raw text.
                if (productModel.endsWith("\n")) {
                    productModel = productModel.trim();
                    if (!TextUtils.isEmpty(productModel)) {
                        ProcessDialogUtils.showProcessDialog(BundleGoodsCodeActivity.this);
                        productModelEdt.setEnabled(false);
                        productModelEdt.setFocusable(false);

                        productModelEdt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }
                        }});

                        thread = new HandlerThread("productModelThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        ProductModelRunnable productModelRunnable = new ProductModelRunnable(productModel);
                        mHandler.post(productModelRunnable);
                    }
                }
            }
        });
    }

    /**
     * Looks up the views in the layout set by onCreate; allListeners must run after this, because
     * it uses these fields.
     */
    private void initView() {
        titleTxt = (TextView) findViewById(R.id.title);
        titleTxt.setText("模具管理-" + functionName);
        saveBtn = (Button) findViewById(R.id.sureBtn);
        productModelEdt = (EditText) findViewById(R.id.product_code_edt);
        backBtn = (ImageButton) findViewById(R.id.left_img);
        backTxt = (TextView) findViewById(R.id.back);
    }

    /**
     * Runs on the save worker. It builds the line update request and hands the raw reply to
     * `handler` as what 1. Any exception goes to `exceptionHandler` as a network error, including
     * a MouldID that cannot be parsed.
     */
    private class MouldSaveRunnable implements Runnable {
        @Override
        public void run() {
            client = new WebClient();
            try {
                JSONObject js = new JSONObject();
                js.put("accountCode", accountCode);
                js.put("userCode", bundle_goods_code_userCode);
                js.put("userPassword", password);
                js.put("sessionKey", sessionkey);
                // Module and action name the server operation; the credentials above go with every
                // call.
                js.put("module", "PC_GroutingLineMould");
                js.put("action", "UpdateLineEndGroutingLineDetail");
                JSONObject data = new JSONObject();
                data.put("GroutingLineID", groutingLineId);
                data.put("GroutingLineCode", groutingLineCode);
                data.put("LineOPTimeStamp", groutingLineTimestamp);


                JSONArray jDetailArray = new JSONArray();
                // A null or empty list still sends an empty Details array.
                if (mouldInfoList != null && mouldInfoList.size() > 0) {
                    for (GroutingLineMouldInfo mouldDta : mouldInfoList) {
                        JSONObject jObject = new JSONObject();
                        jObject.put("GLineDetailID", mouldDta.getGroutingLineDetailId());
                        jObject.put("GLineDetailCode", mouldDta.getGroutingLineDetailCode());
                        // An empty mould id is sent as 0. Otherwise it is parsed as a double and
                        // truncated, so "12.0" becomes 12 and "12.7" becomes 12.
                        if (TextUtils.isEmpty(mouldDta.getMouldId())) {
                            jObject.put("MouldID", 0);
                        } else {
                            jObject.put("MouldID", (int) Double.parseDouble(mouldDta.getMouldId()));
                        }

                        jObject.put("MouldCode", mouldDta.getMouldCode());
                        jObject.put("GoodsID", mouldDta.getGoodsId());
                        jObject.put("GoodsCode", mouldDta.getGoodsCode());
                        jObject.put("StandardGroutingCount", mouldDta.getStandardGroutingCount());

                        jObject.put("GroutingCount", mouldDta.getGroutingCount());
                        jObject.put("RecordRemarks", mouldDta.getNewRemarks());
                        jObject.put("OPTimeStamp", mouldDta.getMouldInfoTimestamp());
                        jObject.put("DetailRemarks", mouldDta.getRemarks());
                        jObject.put("MouldOutputNo", mouldDta.getMouldOutputNo());

                        jDetailArray.put(jObject);
                    }
                }
                // Details is embedded as a JSON string inside data, and data in turn as a string
                // inside jsonData, so the body is nested, string-encoded JSON.
                data.put("Details", jDetailArray.toString());
                js.put("jsonData", data.toString());
                String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction",
                        js.toString(), "application/json");

                // what 1 sends the reply to the save branch of `handler`.
                Message m = new Message();
                m.what = 1;
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                handler.sendMessage(m);

            } catch (Exception e) {
                // Failures use what 0 on the separate `exceptionHandler`, which restores the field
                // and shows the message.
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

    /**
     * Created during field initialization on the main thread, so the upper-case runnable runs
     * where it can touch the view.
     */
    private Handler productModelUpperH = new Handler();

    /**
     * 产品型号输入框变成大写
     */
    Runnable ProductModelUpperCase = new Runnable() {

        // Moves the cursor to the end, because setText would otherwise put it at the start of the
        // rewritten text.
        @Override
        public void run() {
            productModelEdt.setText(productModelUpper.toUpperCase());
            productModelEdt.setSelection(productModelUpper.length());

        }
    };

    /**
     * Runs on the check worker with the model text captured when the check started. It asks the
     * server which goods match and passes the raw reply to `handler` as what 0.
     */
    private class ProductModelRunnable implements Runnable {
        String productModel;

        public ProductModelRunnable(String productModel) {
            this.productModel = productModel;
        }

        @Override
        public void run() {
            client = new WebClient();
            try {
                JSONObject js = new JSONObject();
                js.put("accountCode", accountCode);
                js.put("userCode", bundle_goods_code_userCode);
                js.put("userPassword", password);
                js.put("sessionKey", sessionkey);
                js.put("module", "PC_Mould");
                js.put("action", "CheckGoodsCodeOnMould");
                JSONObject data = new JSONObject();

                // The only field in jsonData for the check is the model text, already trimmed on
                // the newline path.
                data.put("GoodsCode", productModel);
                js.put("jsonData", data.toString());
                String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction",
                        js.toString(), "application/json");

                // what 0 sends the reply to the check branch of `handler`.
                Message m = new Message();
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                handler.sendMessage(m);

            } catch (Exception e) {
                // Any failure, whether building the JSON or the POST itself, is reported as a
                // network error.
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

    /**
     * 网络连接异常
     */
    private Handler exceptionHandler = new Handler() {
        // Handles both network failures and parse errors. It closes the dialog, stops the current
        // worker, unfreezes the field, and shows the message for 2000 ms.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //关闭进度弹框
                    ProcessDialogUtils.closeProgressDilog();
                    //清空消息队列中所有消息
                    if (mHandler != null) {
                        // Passing null removes every pending callback and message; the looper is
                        // then quit, ending the worker thread.
                        mHandler.removeCallbacksAndMessages(null);
                        //结束工作线程
                        mHandler.getLooper().quit();
                    }

                    //产品型号恢复可编辑
                    productModelEdt.setEnabled(true);
                    productModelEdt.setFocusable(true);
                    productModelEdt.setFocusableInTouchMode(true);
                    productModelEdt.requestFocus();
                    productModelEdt.findFocus();

                    // A filter that returns null accepts every edit unchanged, which undoes the
                    // freeze installed when the check started.
                    productModelEdt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                            return null;
                        }
                    }});
                    String message = msg.getData().getString("message");
                    CustomToast.showToast(getApplicationContext(), message, 2000);
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Main-thread receiver for worker replies: what 0 is the product check, what 1 is the mould
     * save. Each branch first closes the progress dialog and stops the worker.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The raw response body is expected to hold an object "d" with Status and
                    // Message, and Result on a successful check.
                    String json = msg.getData().getString("result");
                    //关闭进度弹框
                    ProcessDialogUtils.closeProgressDilog();
                    //清空消息队列中所有消息
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        //结束工作线程
                        mHandler.getLooper().quit();
                    }

                    //切换输入法显示状态
                    InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard's visibility, rather than simply hiding it.
                    mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    try {
                        // If "d", Status or Message is missing, showParseError runs before the
                        // field is unfrozen, and `exceptionHandler` unfreezes it instead.
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject jobj = jsonObject.getJSONObject("d");
                        int status = jobj.getInt("Status");
                        String message = jobj.getString("Message");

                        //产品型号恢复可编辑
                        productModelEdt.setEnabled(true);
                        productModelEdt.setFocusable(true);
                        productModelEdt.setFocusableInTouchMode(true);
                        productModelEdt.requestFocus();
                        productModelEdt.findFocus();

                        // The permissive filter is installed before the setText("") calls below.
                        // Under the freezing filter, an empty replacement would be turned back
                        // into the existing text, and the field would not clear.
                        productModelEdt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                                return null;
                            }
                        }});
                        // Status 0 means the check ran. Result is itself a JSON array string; it
                        // is empty when no goods match.
                        if (status == 0) {
                            String result = jobj.optString("Result");
                            JSONArray jArray = new JSONArray(result);

                            // An empty Result clears the field without any alert, so the user must
                            // enter a model again.
                            if (jArray == null || jArray.length() <= 0) {
                                productModelValid = false;
                                productModelEdt.setText("");

                            } else {
                                // Only the first matching row is used, even if Result holds
                                // several goods.
                                JSONObject jObject = (JSONObject) jArray.opt(0);
                                goodsId = jObject.optInt("GOODSID");
                                goodsCode = jObject.optString("GOODSCODE");
                                specification = jObject.optString("GOODSSPECIFICATION");

                                productModelValid = true;
                            }
                            // Hides the keyboard using the window token of the focused view, which
                            // the requestFocus above is meant to make the product field.
                            InputMethodManager im = (InputMethodManager) productModelEdt.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } else {
                            // Any non-zero status rejects the model. It clears the field, calls
                            // CommonUtil.setDefault with 2, and shows the server's message in an
                            // alert.
                            productModelValid = false;
                            productModelEdt.setText("");

                            CommonUtil.setDefault(2, getApplicationContext());
                            //验证失败的话，给出相应的提示
                            CommonUtil.showBarCodeAlertDialog(status, message, BundleGoodsCodeActivity.this, null, null, null);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        showParseError();
                    }
                    break;
                // Save reply. Status 0 returns result code 103 to the caller with the line code,
                // and finishes. Any other status keeps the screen open with an alert.
                case 1:
                    String result = msg.getData().getString("result");
                    //关闭进度弹框
                    ProcessDialogUtils.closeProgressDilog();
                    //清空消息队列中所有消息
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        //结束工作线程
                        mHandler.getLooper().quit();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject object = jsonObject.getJSONObject("d");
                        // Uses optInt, so a missing Status reads as 0 and is treated as success;
                        // the check branch uses getInt and would fail to parse instead.
                        int status = object.optInt("Status");
                        String message = object.optString("Message");
                        if (status == 0) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();

                            bundle.putString("groutingLineCode", groutingLineCode);
                            intent.putExtras(bundle);

                            // Code 103 together with the groutingLineCode extra is what the
                            // calling screen receives after a successful save.
                            setResult(103, intent);
                            finish();
                            CommonUtil.playSound(getApplicationContext());
                            CustomToast.showToast(getApplicationContext(), "保存成功", 2000);

                        } else {
                            // The same failure feedback as the check branch: CommonUtil.setDefault
                            // with 2, then an alert with the server's status and message.
                            CommonUtil.setDefault(2, getApplicationContext());
                            //保存失败的话，给出相应的提示
                            CommonUtil.showBarCodeAlertDialog(status, message, BundleGoodsCodeActivity.this, null, null, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showParseError();
                    }
                    break;
            }
        }
    };

    /**
     * Sends the parse failure to `exceptionHandler` with what 0, so it gets the same recovery as a
     * network error: the dialog closed, the worker quit and the field unfrozen.
     */
    private void showParseError() {
        Message m = new Message();
        m.what = 0;
        Bundle b = new Bundle();
        b.putString("message", "数据解析异常");
        m.setData(b);
        exceptionHandler.sendMessage(m);
    }
}
