/*
 * Lets an operator scan product barcodes, check each one with the server, pick one or more
 * procedures from a multi-choice popup, and send the whole batch with a remark in one save
 * request. Every server call runs as a Runnable on a fresh HandlerThread held in the shared thread
 * and mHandler fields: the procedure list on create, a barcode check per scan, and the save. Each
 * call posts its reply to the main-thread handler with what 0, 1 or 2, or to exceptionHandler on
 * any exception. The reply cases close the progress dialog, quit the worker looper, parse the "d"
 * object and update procedureList, barcodeList and the views. While a scan is being checked, the
 * barcode field is disabled and frozen by a blocking input filter, and every outcome unfreezes it.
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
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.SuspendGoodsListMessageAdapter;
import com.braritra.model.BarcodeInfo;
import com.braritra.model.Procedure;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.MultiChoiceProcedurePopWindow;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the scanned rows, the chosen procedures and the worker-thread state between callbacks; all
 * view changes run on the main thread through barcodeUpperH, handler and exceptionHandler.
 */
public class ProductSuspendActivity extends Activity {

    private EditText barcodeEdt;
    private ListView messageLst;
    private EditText descEdt;
    private TextView procedureTv;
    private ImageView procedureBtn;
    private TextView title; // 标题
    private TextView backtext;
    private ImageButton backbtn;
    /**
     * Created lazily by the first successful barcode check in handler case 1 and reused after
     * that, so it stays null until a scan is accepted.
     */
    private SuspendGoodsListMessageAdapter adapter;
    /**
     * Its label is rewritten with the current barcodeList size after each accepted scan and after
     * a successful save.
     */
    public Button saveBtn;
    /**
     * Snapshot of the barcode field taken in onTextChanged and read later, when BarcodeUpperCase
     * runs.
     */
    private String barcodeUpper;
    /**
     * Rebuilt by initProcedurePopWindow each time the procedure list loads and each time the popup
     * is shown.
     */
    private MultiChoiceProcedurePopWindow mMultiChoicePopWindow;
    private View mRootView;
    /**
     * Stays null until the procedure request returns at least one row; index i here matches index
     * i of booleans, booleansTemp and selItems.
     */
    private List<Procedure> procedureList;
    // 存放勾选的工序
    private List<Procedure> checkedProcedureList;
    /**
     * Filled only by handler case 1 and emptied after a successful save; SaveRunnable reads it on
     * the worker thread.
     */
    private List<BarcodeInfo> barcodeList;
    /**
     * Copied from descEdt on the main thread just before the save runnable is posted, so the
     * worker never touches the view.
     */
    private String desc;
    /**
     * Replaced with a new WebClient at the start of every runnable.
     */
    private WebClient client;
    /**
     * Only one worker thread is kept; each new request quits the previous one before starting its
     * own, and onDestroy quits the last one.
     */
    private HandlerThread thread;
    /**
     * Bound to the current worker's looper; the reply handlers clear its queue and quit that
     * looper once a reply arrives.
     */
    private Handler mHandler;

    private String serverAddress_ip;
    private String serverAddress_port;
    private String accountCode;
    private String suspend_userCode;
    private String password;
    /**
     * The credentials above are read once in onCreate, default to an empty string when the key is
     * missing, and are copied into every request body.
     */
    private String sessionkey;

    /**
     * Selection flags passed to the popup; sized to procedureList when the list loads and reset to
     * all false after a successful save.
     */
    boolean[] booleans;
    /**
     * Copy of the last selection confirmed with OK, which the Cancel button copies back into
     * booleans.
     */
    boolean[] booleansTemp;
    /**
     * Raw flags returned by the popup on OK, one per entry of procedureList.
     */
    boolean[] selItems;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_suspend);
        // Server address, port, account, user, password and session key all come from the private
        // "user" preferences file.
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        serverAddress_ip = preferences.getString("ServerAddress_ip", "");
        serverAddress_port = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        suspend_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");

        barcodeList = new ArrayList<BarcodeInfo>();
        // The procedure request runs on a worker thread, and its reply is delivered through the
        // main looper only after onCreate returns, so initView has set up the views before case 0
        // uses them.
        loadProcedureDataSource();
        initView();
        allListeners();
    }

    /**
     * Bound to the main looper; it delays the uppercase rewrite so the text can settle first.
     */
    private Handler barcodeUpperH = new Handler();
    // 将输入的条码转为大写
    Runnable BarcodeUpperCase = new Runnable() {
        @Override
        public void run() {
            // setText fires the TextWatcher again, but the new text holds no a–z letters, so no
            // further rewrite is posted.
            barcodeEdt.setText(barcodeUpper.toUpperCase());
            // Puts the cursor at the end, because setText would otherwise leave it at the start.
            barcodeEdt.setSelection(barcodeUpper.length());
        }
    };

    private void allListeners() {
        backbtn.setOnClickListener(new View.OnClickListener() {// 返回
            public void onClick(View view) {
                finish();
            }
        });
        backtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both the label and the list are checked; the label is cleared whenever
                // checkedProcedureList is emptied or set to null, but the list check also covers a
                // fresh screen.
                String Procedure = procedureTv.getText().toString().trim();
                if (TextUtils.isEmpty(Procedure)) {
                    Toast.makeText(getApplicationContext(), "请选择工序", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (checkedProcedureList == null || checkedProcedureList.size() == 0) {
                    Toast.makeText(getApplicationContext(), "请选择工序", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (barcodeList == null || barcodeList.size() == 0) {
                    Toast.makeText(getApplicationContext(), "请选择产品", Toast.LENGTH_SHORT).show();
                    return;
                }

                desc = descEdt.getText().toString();
                // Quits any earlier worker thread so only the save thread stays alive.
                if (thread != null) {
                    thread.quitSafely();
                }
                thread = new HandlerThread("SaveThread", 5);
                thread.start();

                // The Handler runs the posted runnable on the new thread's looper, off the main
                // thread.
                mHandler = new Handler(thread.getLooper());

                SaveRunnable saveRunnable = new SaveRunnable();
                mHandler.post(saveRunnable);
            }
        });

        procedureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is rebuilt from booleans each time, so it opens with whatever flags
                // booleans holds at that moment.
                showMultiChoiceWindow();
            }
        });

        barcodeEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One post is made per lowercase ASCII letter (char codes 97 to 122). For "ab1" it
                // posts twice, and each run sets the field to "AB1".
                barcodeUpper = barcodeEdt.getText().toString();
                for (int i = 0; i < barcodeUpper.length(); ++i) {
                    if ((barcodeUpper.charAt(i) + 0 >= 97) && (barcodeUpper.charAt(i) + 0 <= 122)) {
                        barcodeUpperH.postDelayed(BarcodeUpperCase , 300);
                    }
                }

            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only once the text holds a line break, for example from an Enter key typed
                // into the field; trim and replaceAll strip the break before the check.
                if (barcodeEdt.getText().toString().contains("\n")) {
                    //初始化参数
                    String barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
                    // The field is disabled and frozen during the server check so a second scan
                    // cannot start while the first is pending.
                    barcodeEdt.setEnabled(false);
                    barcodeEdt.setFocusable(false);
                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end,
                                                   Spanned dest, int dstart, int dend) {
                            // An empty source means a deletion, so returning the replaced part of
                            // dest undoes it; any insertion is replaced with "". Together these
                            // lock the current text.
                            if(source.length() < 1) return dest.subSequence(dstart, dend);
                            return "";
                        }
                    }});
                    // The progress dialog is closed by every path below: the empty and duplicate
                    // branches here, and the reply handlers later.
                    ProcessDialogUtils.showProcessDialog(ProductSuspendActivity.this);
                    // For an empty barcode the field is unfrozen and cleared at once, and no
                    // request is sent.
                    if (TextUtils.isEmpty(barcode)) {
                        ProcessDialogUtils.closeProgressDilog();

                        barcodeEdt.setEnabled(true);
                        barcodeEdt.setText("");
                        barcodeEdt.setFocusable(true);
                        barcodeEdt.setFocusableInTouchMode(true);
                        barcodeEdt.requestFocus();
                        barcodeEdt.findFocus();
                        // Returning null accepts every edit unchanged, which undoes the freezing
                        // filter.
                        barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end,
                                                       Spanned dest, int dstart, int dend) {
                                return null;
                            }
                        }});

                        // setFilters replaced the whole filter array, so
                        // CommonUtil.BarcodeMaxLength is applied again with 50.
                        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

                        CustomToast.showToast(getApplicationContext(), "条码不能为空", 2000);
                        return;
                    }

                    // The duplicate check runs only when rows already exist. A true result from
                    // Removeduplicate.removeBarCode is treated as a repeat: the field is reset and
                    // a toast names the barcode.
                    if (barcodeList != null && barcodeList.size() > 0) {
                        boolean b = Removeduplicate.removeBarCode(barcode, barcodeList);
                        if (b) {
                            ProcessDialogUtils.closeProgressDilog();

                            barcodeEdt.setEnabled(true);
                            barcodeEdt.setText("");
                            barcodeEdt.setFocusable(true);
                            barcodeEdt.setFocusableInTouchMode(true);
                            barcodeEdt.requestFocus();
                            barcodeEdt.findFocus();
                            barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                @Override
                                public CharSequence filter(CharSequence source, int start, int end,
                                                           Spanned dest, int dstart, int dend) {
                                    return null;
                                }
                            }});

                            CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

                            CommonUtil.setDefault(2, getApplicationContext());
                            CustomToast.showToast(getApplicationContext(), "条码" + barcode + "重复", 2000);
                            return;
                        }
                    }

                    // The previous worker is quit before a new thread is started for this barcode
                    // check.
                    if (thread != null) {
                        thread.quitSafely();
                    }
                    thread = new HandlerThread("BarCodeThread", 5);
                    thread.start();

                    mHandler = new Handler(thread.getLooper());

                    // The trimmed barcode, with its line break removed, is captured in the
                    // runnable so later typing cannot change what is sent.
                    BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode);
                    mHandler.post(barcodeRunnable);
                }
            }
        });

        // Handles IME_ACTION_GO from the soft keyboard with the same steps as the line-break path
        // in afterTextChanged, minus the line-break removal.
        barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // 设置Enter键监听
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 点击虚拟键盘Enter键
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    //初始化参数
                    String barcode = barcodeEdt.getText().toString().trim();
                    // The field is frozen exactly as in afterTextChanged, for the same reason.
                    barcodeEdt.setEnabled(false);
                    barcodeEdt.setFocusable(false);
                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end,
                                                   Spanned dest, int dstart, int dend) {
                            if(source.length() < 1) return dest.subSequence(dstart, dend);
                            return "";
                        }
                    }});
                    ProcessDialogUtils.showProcessDialog(ProductSuspendActivity.this);
                    if (TextUtils.isEmpty(barcode)) {
                        ProcessDialogUtils.closeProgressDilog();

                        barcodeEdt.setEnabled(true);
                        barcodeEdt.setText("");
                        barcodeEdt.setFocusable(true);
                        barcodeEdt.setFocusableInTouchMode(true);
                        barcodeEdt.requestFocus();
                        barcodeEdt.findFocus();
                        barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end,
                                                       Spanned dest, int dstart, int dend) {
                                return null;
                            }
                        }});

                        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

                        CustomToast.showToast(getApplicationContext(), "条码不能为空", 2000);
                        return true;
                    }

                    if (barcodeList != null && barcodeList.size() > 0) {
                        boolean b = Removeduplicate.removeBarCode(barcode, barcodeList);
                        if (b) {
                            ProcessDialogUtils.closeProgressDilog();

                            barcodeEdt.setEnabled(true);
                            barcodeEdt.setText("");
                            barcodeEdt.setFocusable(true);
                            barcodeEdt.setFocusableInTouchMode(true);
                            barcodeEdt.requestFocus();
                            barcodeEdt.findFocus();
                            barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                @Override
                                public CharSequence filter(CharSequence source, int start, int end,
                                                           Spanned dest, int dstart, int dend) {
                                    return null;
                                }
                            }});

                            CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

                            CommonUtil.setDefault(2, getApplicationContext());
                            CustomToast.showToast(getApplicationContext(), "条码" + barcode + "重复", 2000);
                            return true;
                        }
                    }

                    // Quits any earlier worker before starting the barcode-check thread for the GO
                    // action.
                    if (thread != null) {
                        thread.quitSafely();
                    }
                    thread = new HandlerThread("BarCodeThread", 5);
                    thread.start();

                    mHandler = new Handler(thread.getLooper());

                    BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode);
                    mHandler.post(barcodeRunnable);
                }
                // Returns true for every action id, so the keyboard's default handling never runs
                // for this field.
                return true;
            }
        });
    }

    /**
     * The popup is rebuilt before each show, so it always reflects the current procedureList and
     * booleans.
     */
    public void showMultiChoiceWindow() {
        initProcedurePopWindow(booleans);

        mMultiChoicePopWindow.show(true);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        backbtn = (ImageButton) findViewById(R.id.left_img);
        backtext = (TextView) findViewById(R.id.back);
        title.setText("产品挂起");
        procedureTv = (TextView) findViewById(R.id.procedureTv);
        // Lets the procedure label scroll when many names are chosen.
        procedureTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        procedureTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        procedureTv.setMarqueeRepeatLimit(6);
        procedureBtn = (ImageView) findViewById(R.id.btnSelectProcedure);
        mRootView = findViewById(R.id.parentRel);
        barcodeEdt = (EditText) findViewById(R.id.barcodeEdt);
        // setRawInputType brings up a numeric keyboard without changing the key listener, so
        // letters typed or scanned are still accepted.
        barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

        descEdt = (EditText) findViewById(R.id.descEdt);
        messageLst = (ListView) findViewById(R.id.message_listview);
        saveBtn = (Button) findViewById(R.id.btnSave);
    }

    /**
     * Called from onCreate; the reply arrives in handler case 0, which builds procedureList and
     * the first popup.
     */
    public void loadProcedureDataSource() {
        thread = new HandlerThread("mouldScrapThread", 5);
        thread.start();

        mHandler = new Handler(thread.getLooper());

        ProcedureRunnable procedureRunnable = new ProcedureRunnable();
        mHandler.post(procedureRunnable);
    }

    public void initProcedurePopWindow(boolean[] boo) {
        // procedureList may still be null here if the procedure list has not loaded or came back
        // empty.
        mMultiChoicePopWindow = new MultiChoiceProcedurePopWindow(this, mRootView, procedureList, boo);
        mMultiChoicePopWindow.setTitle("工序列表");
        mMultiChoicePopWindow.setOnOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // OK
                // booleansTemp keeps a copy of this confirmed selection, so Cancel can later
                // restore it into booleans.
                selItems = mMultiChoicePopWindow.getSelectItem();
                booleansTemp = selItems.clone();
                // checkedProcedureList is rebuilt from scratch on each OK, so earlier choices are
                // dropped rather than merged.
                checkedProcedureList = new ArrayList<Procedure>();
                StringBuffer stringBuffer = new StringBuffer();
                if (selItems == null || selItems.length <= 0) {
                    return;
                }
                int size = selItems.length;
                stringBuffer.append("【");
                // With flags [true, false, true] and names A, B, C, the buffer becomes "【A、C、" and
                // checkedProcedureList holds the A and C entries.
                for (int i = 0; i < size; i++) {
                    if (selItems[i]) {
                        stringBuffer.append(procedureList.get(i).getProcedureName());
                        stringBuffer.append("、");
                        checkedProcedureList.add(procedureList.get(i));
                    }
                }

                // If no flag was set, checkedProcedureList is set to null and the label is
                // cleared, so the save button's checks fail until a new choice is made.
                if (checkedProcedureList == null || checkedProcedureList.size() <= 0) {
                    checkedProcedureList = null;
                    procedureTv.setText("");
                    return;
                }
                String selectProcedureStr = stringBuffer.toString();

                // The buffer always holds at least "【" here. Dropping the last character removes
                // the trailing "、", so "【A、C、" becomes "【A、C】".
                if (selectProcedureStr.length() > 0) {
                    // 去掉末尾的顿号
                    selectProcedureStr = selectProcedureStr.substring(0,
                            selectProcedureStr.length() - 1);
                    StringBuffer procedureStringBuffer = new StringBuffer();
                    procedureStringBuffer.append(selectProcedureStr);
                    procedureStringBuffer.append("】");
                    selectProcedureStr = procedureStringBuffer.toString();

                    procedureTv.setText(selectProcedureStr);
                }
            }
        });

        mMultiChoicePopWindow.setOnCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel makes no change if OK was never pressed; otherwise it copies the last
                // confirmed flags back into booleans for the next showing.
                if (booleansTemp == null || booleansTemp.length <= 0) {
                    return;
                }
                booleans = booleansTemp.clone();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_suspend, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed but triggers nothing.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the worker looper so a pending request's thread does not outlive the screen.
        if (thread != null) {
            thread.quitSafely();
        }
        super.onDestroy();
    }

    /**
     * Unfreezes, clears and refocuses the barcode field, swaps in a pass-through filter, and
     * applies the 50-character limit again; it repeats the inline reset steps used elsewhere.
     */
    private void resetBarcodeInput() {
        barcodeEdt.setEnabled(true);
        barcodeEdt.setText("");
        barcodeEdt.setFocusable(true);
        barcodeEdt.setFocusableInTouchMode(true);
        barcodeEdt.requestFocus();
        barcodeEdt.findFocus();
        barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                return null;
            }
        }});
        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
    }

    /**
     * Sends one barcode to the server for checking and hands the raw reply to handler case 1.
     */
    private class BarcodeRunnable implements Runnable {
        String barcode;

        public BarcodeRunnable(String barcode) {
            this.barcode = barcode;
        }

        @Override
        public void run() {
            // Runs on the worker thread created by the caller; doPost blocks this thread, not the
            // UI.
            client = new WebClient();
            try {
                JSONObject js = new JSONObject();
                js.put("accountCode", accountCode);
                js.put("userCode", suspend_userCode);
                js.put("userPassword", password);
                js.put("sessionKey", sessionkey);
                js.put("module", "ProductSuspend");
                js.put("action", "CheckSuspendBarcode");
                JSONObject data = new JSONObject();
                data.put("barcode", barcode);

                // The payload is nested as a JSON string inside jsonData, not as a nested object.
                js.put("jsonData", data.toString());

                // The URL is built from the stored address, port and Constants.serverAction,
                // followed by "/DoAction".
                String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction +"/DoAction",
                        js.toString(), "application/json");
                // what 1 sends the reply to the barcode-check case in handler.
                Message m = new Message();
                m.what = 1;
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                handler.sendMessage(m);
            } catch (Exception e) {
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
     * Fetches the procedure list for this module; it is started once from onCreate.
     */
    private class ProcedureRunnable implements Runnable {
        @Override
        public void run() {
            client = new WebClient();
            try {
                JSONObject js = new JSONObject();
                js.put("accountCode", accountCode);
                js.put("userCode", suspend_userCode);
                js.put("userPassword", password);
                js.put("sessionKey", sessionkey);
                js.put("module", "ProductSuspend");
                js.put("action", "GetSuspendProcedure");

                String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction +"/DoAction",
                        js.toString(), "application/json");
                Message m = new Message();
                // what 0 on handler is the procedure-list case; it is distinct from what 0 on
                // exceptionHandler.
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                handler.sendMessage(m);
            } catch (Exception e) {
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
     * Saves the chosen procedure ids, the scanned rows' detail ids and the remark in one request,
     * and hands the reply to handler case 2.
     */
    private class SaveRunnable implements Runnable {
        @Override
        public void run() {
            client = new WebClient();
            try {
                JSONObject js = new JSONObject();
                js.put("accountCode", accountCode);
                js.put("userCode", suspend_userCode);
                js.put("userPassword", password);
                js.put("sessionKey", sessionkey);
                js.put("module", "ProductSuspend");
                js.put("action", "SaveSuspendProduct");
                JSONObject data = new JSONObject();

                JSONArray procedureArray = new JSONArray();
                // Reads checkedProcedureList and barcodeList from the worker thread; the save
                // button's checks ensure both are non-empty when this is posted.
                for (int i = 0; i < checkedProcedureList.size(); i++) {
                    Procedure procedure = checkedProcedureList.get(i);
                    procedureArray.put(procedure.getProcedureId());
                }
                // The ids are sent as a JSON array string: ids 3 and 7 become "[3,7]".
                data.put("procedureids", procedureArray.toString());

                JSONArray detailIdArray = new JSONArray();
                for (int i = 0; i < barcodeList.size(); i++) {
                    BarcodeInfo info = barcodeList.get(i);
                    // Each detail id is stored as a string on BarcodeInfo, so an id of 15 is sent
                    // as "15" inside the array.
                    detailIdArray.put(info.getGroutingDailyDetailId());
                }
                data.put("groutingdailydetailids", detailIdArray.toString());

                // desc was captured on the main thread before posting.
                data.put("remarks", desc);

                js.put("jsonData", data.toString());

                String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction +"/DoAction",
                        js.toString(), "application/json");
                Message m = new Message();
                // what 2 sends the reply to the save case in handler.
                m.what = 2;
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                handler.sendMessage(m);
            } catch (Exception e) {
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
     * Created as the activity is built, so it runs on the main looper; it handles network failures
     * from all three runnables.
     */
    private Handler exceptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    // Clears and quits the worker that failed, so the next request starts on a new
                    // thread.
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    String message = msg.getData().getString("message");
                    CommonUtil.setDefault(2, getApplicationContext());
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    // These steps are the same as resetBarcodeInput; they unfreeze the field
                    // whichever request failed.
                    barcodeEdt.setEnabled(true);
                    barcodeEdt.setText("");
                    barcodeEdt.setFocusable(true);
                    barcodeEdt.setFocusableInTouchMode(true);
                    barcodeEdt.requestFocus();
                    barcodeEdt.findFocus();
                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end,
                                                   Spanned dest, int dstart, int dend) {
                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Main-looper handler for server replies. It expects a top-level "d" object whose Status is 0
     * on success, with Message and a Result field holding a JSON array as a string.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Procedure-list reply: it builds procedureList, sizes booleans to it and builds
                // the first popup.
                case 0:
                    String json = msg.getData().getString("result");
                    ProcessDialogUtils.closeProgressDilog();

                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    try {
                        JSONObject jObject = new JSONObject(json);
                        // The cast and optInt run inside a catch of Exception, so a missing "d"
                        // only prints a stack trace and leaves procedureList as it was.
                        JSONObject object = (JSONObject) jObject.opt("d");
                        int status = object.optInt("Status");
                        String message = object.optString("Message");
                        if (status == 0) {
                            String result = object.optString("Result");
                            // Result is itself a JSON string, so it is parsed a second time into
                            // an array.
                            JSONArray jArray = new JSONArray(result);
                            // An empty array leaves procedureList null and builds no popup.
                            if (jArray != null && jArray.length() > 0) {
                                procedureList = new ArrayList<Procedure>();
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jProcedure = (JSONObject) jArray.opt(i);
                                    int procedureId = jProcedure.optInt("PROCEDUREID");
                                    String procedureName = jProcedure.optString("PROCEDURENAME");

                                    Procedure procedure = new Procedure();
                                    procedure.setProcedureId(procedureId);
                                    procedure.setProcedureName(procedureName);
                                    procedureList.add(procedure);
                                }
                                // A fresh all-false array means the first popup opens with nothing
                                // checked.
                                booleans = new boolean[procedureList.size()];
                                initProcedurePopWindow(booleans);
                            }
                        } else {
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showBarCodeAlertDialog(status, message,
                                    ProductSuspendActivity.this, null, null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Barcode-check reply: it appends every returned row to barcodeList, refreshes the
                // list and count, and unfreezes the field.
                case 1:
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    String json1 = msg.getData().getString("result");
                    try {
                        JSONObject jObject = new JSONObject(json1);
                        // getJSONObject throws when "d" is missing, so the JSONException catch
                        // below resets the field.
                        JSONObject object = jObject.getJSONObject("d");
                        int status = object.optInt("Status");
                        String message = object.optString("Message");
                        if (status == 0) {
                            String result = object.optString("Result");
                            JSONArray jArray = new JSONArray(result);
                            if (jArray != null && jArray.length() > 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jBarcode = (JSONObject) jArray.opt(i);
                                    String barcode = jBarcode.optString("BARCODE");
                                    String goodsCode = jBarcode.optString("GOODSCODE");
                                    String groutingDate = CommonUtil.commonDateConverter(jBarcode
                                            .optString("GROUTINGDATE"));
                                    String mouldCode = jBarcode.optString("GROUTINGMOULDCODE");
                                    String userCode = jBarcode.optString("USERCODE");
                                    String procedureName = jBarcode.optString("PROCEDURENAME");
                                    // optInt yields 0 when the key is absent or not a number, so
                                    // such a row carries "0" as its detail id.
                                    int groutingDailyDetailId = jBarcode
                                            .optInt("GROUTINGDAILYDETAILID");

                                    BarcodeInfo barcodeInfo = new BarcodeInfo();
                                    barcodeInfo.setBarcode(barcode);
                                    barcodeInfo.setGoodsCode(goodsCode);
                                    barcodeInfo.setGroutingDate(groutingDate);
                                    barcodeInfo.setMouldCode(mouldCode);
                                    barcodeInfo.setUserCode(userCode);
                                    barcodeInfo.setProcedureName(procedureName);
                                    barcodeInfo.setGroutingDailyDetailId(String
                                            .valueOf(groutingDailyDetailId));
                                    barcodeList.add(barcodeInfo);
                                }

                                // The adapter is made on the first accepted scan and only notified
                                // after that, since it is given barcodeList itself.
                                if (adapter == null) {
                                    adapter = new SuspendGoodsListMessageAdapter(ProductSuspendActivity.this, barcodeList);
                                    messageLst.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }

                                // With two rows already held and one returned, the label becomes
                                // "保存(3)".
                                saveBtn.setText("保存(" + barcodeList.size() + ")");

                                barcodeEdt.setEnabled(true);
                                barcodeEdt.setText("");
                                barcodeEdt.setFocusable(true);
                                barcodeEdt.setFocusableInTouchMode(true);
                                barcodeEdt.requestFocus();
                                barcodeEdt.findFocus();
                                barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                    @Override
                                    public CharSequence filter(CharSequence source, int start, int end,
                                                               Spanned dest, int dstart, int dend) {
                                        return null;
                                    }
                                }});

                                CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

                                ProcessDialogUtils.closeProgressDilog();
                            } else {
                                // An empty Result array adds nothing and only unfreezes the field.
                                resetBarcodeInput();
                            }
                        } else {
                            // On a non-zero status, barcodeEdt is passed to showBarCodeAlertDialog
                            // instead of being reset here.
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showBarCodeAlertDialog(status, message,
                                    ProductSuspendActivity.this, barcodeEdt, null, null);
                        }
                    } catch (JSONException e) {
                        // This catch covers only JSONException; it resets the field and shows a
                        // parse-error toast.
                        e.printStackTrace();
                        resetBarcodeInput();
                        Toast.makeText(getApplicationContext(), "数据解析异常", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Save reply: on success it clears the rows, the procedure choice, the remark and
                // the selection flags.
                case 2:
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    String json2 = msg.getData().getString("result");
                    try {
                        JSONObject jObject = new JSONObject(json2);
                        JSONObject object = jObject.getJSONObject("d");
                        int status = object.optInt("Status");
                        String message = object.optString("Message");
                        if (status == 0) {
                            // removeAll with the list itself empties it; the adapter is notified
                            // next so the list view shows no rows.
                            barcodeList.removeAll(barcodeList);
                            // adapter is non-null here, because saving needs a non-empty
                            // barcodeList and only case 1 adds rows, after creating the adapter.
                            adapter.notifyDataSetChanged();
                            saveBtn.setText("保存(" + barcodeList.size() + ")");

                            CustomToast.showToast(getApplicationContext(),
                                    "上传成功", 2000);
                            CommonUtil.playSound(getApplicationContext());
                            // checkedProcedureList is emptied in place, so the save button's check
                            // fails until OK is pressed again.
                            checkedProcedureList.clear();
                            procedureTv.setText("");
                            descEdt.setText("");
                            desc = "";
                            // procedureList is non-null here, because a non-empty
                            // checkedProcedureList could only be built from it; the popup next
                            // opens with nothing checked.
                            booleans = new boolean[procedureList.size()];
                        } else {
                            CommonUtil.setDefault(2, getApplicationContext());
                            // On failure the rows and choices are kept, so the user can try the
                            // save again.
                            CommonUtil.showSaveAlertDialog(status, message,
                                    ProductSuspendActivity.this, null, barcodeEdt, 2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
