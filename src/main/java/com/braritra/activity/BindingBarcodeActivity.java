/*
 * Drives a screen where an operator looks up grouting records by line code, mould code, date and
 * batch number, then binds a scanned barcode to the current record or sets and clears its scrap
 * flag. Listeners check the inputs and post a Runnable onto a newly started HandlerThread. Each
 * Runnable posts JSON, with the stored credentials, to the server and sends the raw reply to
 * handler on the main thread, or to exceptionHandler on failure. Replies chain: a batch list
 * starts a record load, and a successful bind or scrap starts a next-mould request whose reply
 * loads the next record. currentGroutingRegisterList holds the record being worked on, and
 * groutingRegisterList collects those already bound or scrapped.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.braritra.adapter.BindBarcodeAdapter;
import com.braritra.adapter.GroutingBatchNoSpinnerAdapter;
import com.braritra.model.BatchNoModel;
import com.braritra.model.GroutingRegisterModel;
import com.braritra.net.WebClient;
import com.braritra.utils.ClickableSpinner;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ExitUtil;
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
 * All screen state lives in fields shared by the listeners, the Runnables and the two main-thread
 * handlers. The Runnables read the credential and server fields from background threads, while
 * views are only touched from listeners and handlers.
 */
public class BindingBarcodeActivity extends Activity {

    private TextView tvTitle;
    private TextView tvGroutingDate;
    private EditText edtMouldCode;
    private EditText edtGroutingLineCode;
    private ImageView dateSelector;
    private MyListView bindBarcodeLst;
    private ClickableSpinner groutingBatchSp;
    private ImageButton btnBack;
    private TextView tvBack;
    /**
     * Worker for the most recent request. Every request creates and starts a new HandlerThread
     * here, and the reply handler ends it by quitting the looper behind mHandler.
     */
    private HandlerThread thread;
    private EditText edtBarCode;
    private Button btnScrap;
    private Button btnCancelScrap;
    private Button btnClear;

    private TimePickerInfo mTimePickerInfo;
    /**
     * Last date picked in the dialog. It stays null until the first pick, and Clear does not reset
     * it, so after a pick the picker always reopens on that date.
     */
    private Date mSelectedDate;
    /**
     * Time captured in initDate; the picker starts from it while mSelectedDate is still null.
     */
    private long timeMillis;
    private String selectedDate;                //当前选择的日期

    /**
     * The "user" preferences supply the server host and port and the account, user, password and
     * session values that every request body carries. They also keep the last successfully used
     * line code under groutingLineCode, which onCreate restores.
     */
    private SharedPreferences preferences;
    private String serverAddress_ip;
    private String serverAddress_port;
    private String accountCode;
    private String binding_barcode_userCode;
    private String password;
    private String sessionkey;
    /**
     * Written only by the line-code GO and newline paths, just before validation. Most other code
     * reads the field text into a local variable of the same name instead.
     */
    private String groutingLineCode;            //成型线号

    private BindBarcodeAdapter adapter;
    /**
     * Records already bound or scrapped in this session, shown in bindBarcodeLst. Message 5
     * appends to it; Clear, a user batch pick and a successful batch load empty it.
     */
    private List<GroutingRegisterModel> groutingRegisterList;
    private MyListView currentBindBarcodeLst;
    private BindBarcodeAdapter currentBindAdapter;
    /**
     * Records of the mould being worked on, filled by message 1 and shown in
     * currentBindBarcodeLst. Bind, scrap and cancel-scrap all send the id of its first entry and
     * refuse to start while it is empty.
     */
    private List<GroutingRegisterModel> currentGroutingRegisterList;

    /**
     * Batch numbers for the entered mould. Every batch request empties it first, and message 0
     * refills it and loads its first entry straight away.
     */
    private List<BatchNoModel> batchNoList;
    private GroutingBatchNoSpinnerAdapter batchNoAdapter;
    /**
     * Replaced by a new WebClient in each Runnable right before that Runnable's request.
     */
    private WebClient client;
    /**
     * Last barcode read by the barcode listeners, set before validation. It is not carried in the
     * reply bundle: message 5 reads this field again when a bind succeeds and writes it into the
     * records.
     */
    private String barCode;
    /**
     * Handler on the current worker's looper. Reply handlers call removeCallbacksAndMessages and
     * quit on its looper, which lets that HandlerThread finish.
     */
    private Handler mHandler;
    /**
     * Tells onItemSelected whether a selection should reload a record. The spinner click sets it
     * to true. Message 0 clears it before the selection that a freshly set adapter produces, and
     * onItemSelected sets it back to true at the end.
     */
    private boolean batchFlag;
    private Button refreshBtn;

    /**
     * Snapshot of the line-code text taken in onTextChanged and read 300 ms later by
     * GroutingLineCodeUpperCase.
     */
    private String groutingLineCodeUpper;
    /**
     * Snapshot of the barcode text taken in onTextChanged and read 300 ms later by
     * BarCodeUpperCase.
     */
    private String barcodeUpper;
    /**
     * Created while the activity is built, so both post to the UI thread. They only delay the
     * upper-case rewrites.
     */
    private Handler groutingLineCodeUpperH = new Handler();
    private Handler barcodeUpperH = new Handler();
    /**
     * Lock shared by BarCodeRunnable and BatchNoRunnable. Each request has its own worker thread,
     * so without it a bind and a batch-list request could run at the same time.
     */
    private Object obj = new Object();
    /**
     * Set in message 5 when the reply belongs to a bind, so the current records receive barCode.
     * Both barcode paths reset it to false before posting, and message 5 resets it once the
     * records are updated.
     */
    private boolean barcodeFlag = false;
    /**
     * Scrap counterpart of barcodeFlag. The scrap button resets it before posting; message 5 sets
     * it from the bundle, marks the records with loss flag 1, then clears it.
     */
    private boolean scrapFlag = false;
    /**
     * True only after the server accepted the line code in message 6. Any edit to the line-code
     * field sets it back to false, and the mould-code GO action refuses to run while it is false.
     */
    private boolean groutingLineValid = false;

    /**
     * Rewrites the line-code field in upper case and moves the cursor to the end. setText fires
     * the field's watcher again. No lowercase letter is left, so no new rewrite is queued, but
     * afterTextChanged still sets groutingLineValid to false.
     */
    Runnable GroutingLineCodeUpperCase = new Runnable() {
        public void run() {
            edtGroutingLineCode.setText(groutingLineCodeUpper.toUpperCase());
            edtGroutingLineCode.setSelection(groutingLineCodeUpper.length());
        }
    };

    /**
     * Barcode counterpart of the line-code rewrite. It uses barcodeUpper as captured at the last
     * text change, not the text present when it runs.
     */
    Runnable BarCodeUpperCase = new Runnable() {
        public void run() {
            edtBarCode.setText(barcodeUpper.toUpperCase());
            edtBarCode.setSelection(barcodeUpper.length());
        }
    };

    /**
     * Loads settings, binds views, restores the last used line code and sets today's date and
     * empty lists, then prepares the picker and the listeners. The restored code is set before
     * allListeners, so no watcher sees it and groutingLineValid stays false until the user
     * confirms the code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_barcode);
        // Keys read here must match those written by the settings and login screens; a missing key
        // yields an empty string, which then ends up in the request URL or body as is.
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        serverAddress_ip = preferences.getString("ServerAddress_ip", "");
        serverAddress_port = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        binding_barcode_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");
        // This local shadows the field of the same name; the field stays null until the user
        // confirms a line code.
        String groutingLineCode = preferences.getString("groutingLineCode","");
        //界面初始化
        initView();
        // initView has already run, so the field exists; an empty saved value leaves the field
        // blank.
        if(!TextUtils.isEmpty(groutingLineCode)){
            edtGroutingLineCode.setText(groutingLineCode);
            edtGroutingLineCode.setSelection(groutingLineCode.length());
        }
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("绑定条码");

        //获得默认日期
        selectedDate = CommonUtil.getCurrentDate();
        tvGroutingDate.setText(selectedDate);

        // The lists are created before any listener or reply can add to them. The adapters built
        // later wrap these same objects, so the code clears and refills them in place rather than
        // replacing them.
        currentGroutingRegisterList = new ArrayList<GroutingRegisterModel>();
        groutingRegisterList = new ArrayList<GroutingRegisterModel>();
        batchNoList = new ArrayList<BatchNoModel>();
        //初始化日期数据
        initDate();
        //注册所有监听
        allListeners();
    }
    /**
     * Looks up every view in activity_binding_barcode. The casts require the layout to use these
     * widget types for these ids.
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.title);
        btnBack = (ImageButton) findViewById(R.id.left_img);
        tvBack = (TextView) findViewById(R.id.back);
        tvGroutingDate = (TextView) findViewById(R.id.tvGroutingDate);
        edtMouldCode = (EditText) findViewById(R.id.edtMouldCode);
        edtGroutingLineCode = (EditText) findViewById(R.id.edtGroutingLine);
        dateSelector = (ImageView) findViewById(R.id.dateselector);
        bindBarcodeLst = (MyListView) findViewById(R.id.bind_barcode_lst);
        currentBindBarcodeLst = (MyListView) findViewById(R.id.current_bind_barcode_lst);
        groutingBatchSp = (ClickableSpinner) findViewById(R.id.grouting_batchSp);
        edtBarCode = (EditText) findViewById(R.id.edtBarCode);
        btnScrap = (Button) findViewById(R.id.scrapBtn);
        btnCancelScrap = (Button) findViewById(R.id.cancleScrapBtn);
        btnClear = (Button) findViewById(R.id.clearBtn);
        refreshBtn = (Button) findViewById(R.id.refreshBtn);
    }

    /**
     * Wires every input. Requests start from the line-code confirm, the mould-code confirm or
     * refresh, a barcode scan, the two scrap buttons and a user pick in the batch spinner. Several
     * paths repeat the same checks and padding, so a change to one of them usually has to be made
     * in all of them.
     */
    private void allListeners() {
        dateSelector.setOnClickListener(new View.OnClickListener() {
            // initDate runs before this listener is registered, so the picker exists and
            // timeMillis is set when this runs.
            @Override
            public void onClick(View v) {
                if (mSelectedDate == null) {
                    mTimePickerInfo.show(new Date(timeMillis));
                } else {
                    mTimePickerInfo.show(mSelectedDate);
                }
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Returns the screen to its start state: today's date, empty and editable line and mould
        // fields, an unlocked date selector, empty lists and an editable barcode field. Emptying
        // the line-code text also runs its watcher, which sets groutingLineValid to false. The
        // line-code field requests focus last, so it ends up with focus.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedDate = CommonUtil.getCurrentDate();
                tvGroutingDate.setText(selectedDate);
                edtMouldCode.setText("");
                edtMouldCode.setEnabled(true);
                edtMouldCode.requestFocus();
                edtMouldCode.findFocus();
                edtGroutingLineCode.setText("");
                edtGroutingLineCode.setEnabled(true);
                edtGroutingLineCode.requestFocus();
                edtGroutingLineCode.findFocus();
                dateSelector.setEnabled(true);
                if (batchNoList != null && batchNoList.size() > 0) {
                    batchNoList.clear();
                    if(batchNoAdapter != null){
                        batchNoAdapter.notifyDataSetChanged();
                    }
                }
                edtBarCode.setEnabled(true);
                edtBarCode.setText("");
                edtBarCode.setFocusable(true);
                edtBarCode.setFocusableInTouchMode(true);
                // setFilters replaces the whole filter array, which drops the freezing filter a
                // pending bind installs. A filter that returns null accepts input unchanged.
                // CommonUtil.BarcodeMaxLength is then given the field and 12.
                edtBarCode.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
                        return null;
                    }
                }});
                CommonUtil.BarcodeMaxLength(edtBarCode,12);

                // Only non-empty lists are cleared and notified; an adapter that was never created
                // is skipped.
                if (currentGroutingRegisterList != null && currentGroutingRegisterList.size() > 0) {
                    currentGroutingRegisterList.clear();
                    if (currentBindAdapter != null) {
                        currentBindAdapter.notifyDataSetChanged();
                    }
                }
                if (groutingRegisterList != null && groutingRegisterList.size() > 0) {
                    groutingRegisterList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Marks the coming selection as the user's own before opening the drop-down, so
        // onItemSelected reloads the record for the chosen batch.
        groutingBatchSp.setOnClickMyListener(new ClickableSpinner.OnClickMyListener() {
            @Override
            public void onClick() {
                batchFlag = true;
                groutingBatchSp.performClick();
            }
        });

        // Scraps the first current record. The typed mould code is padded and prefixed with the
        // line code so that message 5 can hand the full code to the next-mould request.
        btnScrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String groutingLineCode = edtGroutingLineCode.getText().toString().trim();
                String mouldCode = edtMouldCode.getText().toString().trim();
                String groutingDate = tvGroutingDate.getText().toString();
                // Only the batch number of this item travels with the request, so a spinner change
                // while waiting does not affect the next-mould step.
                BatchNoModel batchModel = (BatchNoModel) groutingBatchSp.getSelectedItem();
                if (currentGroutingRegisterList != null && currentGroutingRegisterList.size() != 0) {
                    ProcessDialogUtils.showProcessDialog(BindingBarcodeActivity.this);
                    GroutingRegisterModel groutingRegisterModel = currentGroutingRegisterList.get(0);
                    String groutingDailyId = groutingRegisterModel.getGroutingDailyId();
                    // Padding to three digits: line L2 with mould 7 gives L2-007, and with 12
                    // gives L2-012. Three or more digits are kept, so 123 gives L2-123. The second
                    // check sees the result of the first, but a one-digit code is already three
                    // long by then.
                    if (mouldCode.length() == 1) {
                        mouldCode = "00" + mouldCode;
                    }
                    if (mouldCode.length() == 2) {
                        mouldCode = "0" + mouldCode;
                    }
                    mouldCode = groutingLineCode + "-" + mouldCode;
                    // Cleared here so that message 5 sets it only from the scrapFlag the reply
                    // bundle carries.
                    scrapFlag = false;
                    thread = new HandlerThread("ScrapThread", 5);
                    thread.start();
                    mHandler = new Handler(thread.getLooper());
                    // Flag 1 asks SetGroutingScrap to mark the record. The reply is message 5 with
                    // scrapFlag true, which is followed by the next-mould request.
                    ScrapRunnable scrapRunnable = new ScrapRunnable("1", groutingDailyId, mouldCode, groutingDate, batchModel.getBatchNo());
                    mHandler.post(scrapRunnable);
                }
                //如果没有注浆明细则提示
                else{
                    CustomToast.showToast(getApplicationContext(), "注浆明细不能为空", 2000);
                }
            }
        });

        // Sends flag 0 for the first current record to the same endpoint as scrap. The reply is
        // message 3, which clears the loss flag on every current record and, unlike a scrap, does
        // not move to the next mould.
        btnCancelScrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断当前注浆明细是否为空
                if (currentGroutingRegisterList != null && currentGroutingRegisterList.size() != 0) {
                    ProcessDialogUtils.showProcessDialog(BindingBarcodeActivity.this);
                    GroutingRegisterModel groutingRegisterModel = currentGroutingRegisterList.get(0);
                    String groutingDailyId = groutingRegisterModel.getGroutingDailyId();
                    thread = new HandlerThread("CancelScrapThread", 5);
                    thread.start();
                    mHandler = new Handler(thread.getLooper());
                    CancelScrapRunnable cancelScrapRunnable = new CancelScrapRunnable("0", groutingDailyId);
                    mHandler.post(cancelScrapRunnable);
                }
                //如果没有注浆明细则提示
                else{
                    CustomToast.showToast(getApplicationContext(), "注浆明细不能为空", 2000);
                }
            }
        });
        // Called both for user picks and for the selection the spinner makes on its own after a
        // new adapter; batchFlag tells them apart. A failed check returns before batchFlag is set
        // to true, leaving it unchanged.
        groutingBatchSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(batchFlag){
                    BatchNoModel batchNoModel = (BatchNoModel) adapterView.getItemAtPosition(i);
                    String groutingLineCode = edtGroutingLineCode.getText().toString().trim();
                    String mouldCode = edtMouldCode.getText().toString().trim();
                    String groutingDate = tvGroutingDate.getText().toString();
                    if (TextUtils.isEmpty(groutingDate)) {
                        CustomToast.showToast(getApplicationContext(), "请选择注浆日期", 2000);
                        return;
                    }
                    if (TextUtils.isEmpty(groutingLineCode)) {
                        CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
                        return;
                    }
                    if (TextUtils.isEmpty(mouldCode)) {
                        CustomToast.showToast(getApplicationContext(), "模具编号不能为空", 2000);
                        return;
                    }
                    // Both lists are emptied before the new batch's record is requested. This also
                    // happens when the placeholder entry is picked, which then stops right after.
                    if(currentGroutingRegisterList != null && currentGroutingRegisterList.size() > 0){
                        currentGroutingRegisterList.clear();
                    }
                    if(currentBindAdapter != null){
                        currentBindAdapter.notifyDataSetChanged();
                    }
                    if(groutingRegisterList != null && groutingRegisterList.size() > 0){
                        groutingRegisterList.clear();
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The placeholder entry carries no real batch number, so nothing is requested
                    // for it.
                    if (batchNoModel.getBatchNo().equals("请选择注浆批次号")) {
                        return;
                    }
                    // Same three-digit padding as the scrap button, e.g. 5 on line L2 becomes
                    // L2-005.
                    if (mouldCode.length() == 1) {
                        mouldCode = "00" + mouldCode;
                    }
                    if (mouldCode.length() == 2) {
                        mouldCode = "0" + mouldCode;
                    }
                    mouldCode = groutingLineCode + "-" + mouldCode;
                    thread = new HandlerThread("MouldCodeThread", 5);
                    thread.start();
                    mHandler = new Handler(thread.getLooper());
                    // Passes the padded mould code and the last read barcode.
                    // MouldCodeRefreshRunnable asks the server for the mould in that batch and
                    // returns its record as message 1.
                    MouldCodeRefreshRunnable mouldCodeRunnable = new MouldCodeRefreshRunnable(mouldCode, groutingLineCode, groutingDate, batchNoModel.getBatchNo(), barCode);
                    mHandler.post(mouldCodeRunnable);
                }
                batchFlag = true;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        /* 校验成型线号 */
        edtGroutingLineCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Only the GO action validates. Returning false lets the editor continue its default
            // handling. An empty code sends nothing and leaves groutingLineValid as it was.
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_GO) {
                    // Kept in the field before posting; the reply in message 6 sets
                    // groutingLineValid.
                    groutingLineCode = edtGroutingLineCode.getText().toString().trim();
                    if (!TextUtils.isEmpty(groutingLineCode)) {
                        thread = new HandlerThread("groutingLineThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        GroutingLineRunnable groutingLineRunnable = new GroutingLineRunnable(groutingLineCode);
                        mHandler.post(groutingLineRunnable);
                    }
                }
                return false;
            }
        });
        edtGroutingLineCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            /*自动大写*/
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Values 97 to 122 are the ASCII codes of a to z. One delayed rewrite is queued
                // per lowercase letter, so a text of ab queues two, and each writes the same
                // upper-case text 300 ms later.
                groutingLineCodeUpper = edtGroutingLineCode.getText().toString();
                for (int j = 0; j < groutingLineCodeUpper.length(); j++) {
                    if (groutingLineCodeUpper.charAt(j) + 0 >= 97 && groutingLineCodeUpper.charAt(j) + 0 <= 122) {
                        groutingLineCodeUpperH.postDelayed(GroutingLineCodeUpperCase, 300);
                    }
                }
            }

            // Every change to the field invalidates the earlier check. A newline in the text
            // starts the same validation request as the GO action; trim removes a leading or
            // trailing newline from the code.
            @Override
            public void afterTextChanged(Editable editable) {
                groutingLineValid = false;
                if (edtGroutingLineCode.getText().toString().contains("\n")) {
                    groutingLineCode = edtGroutingLineCode.getText().toString().trim();
                    if (!TextUtils.isEmpty(groutingLineCode)) {
                        thread = new HandlerThread("groutingLineThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        GroutingLineRunnable groutingLineRunnable = new GroutingLineRunnable(groutingLineCode);
                        mHandler.post(groutingLineRunnable);
                    }
                }
            }
        });

        /* 模具编号通过扫描到最新的批次号 */
        edtMouldCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // The only mould-code path that requires a validated line code. It returns true on
            // each failed check to consume the action, and false once the request is posted.
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_GO) {
                    String groutingLineCode = edtGroutingLineCode.getText().toString().trim();
                    String mouldCode = edtMouldCode.getText().toString().trim();
                    String groutingDate = tvGroutingDate.getText().toString();
                    if (TextUtils.isEmpty(groutingDate)) {
                        CustomToast.showToast(getApplicationContext(), "请选择注浆日期", 2000);
                        return true;
                    }
                    if (TextUtils.isEmpty(groutingLineCode)) {
                        CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
                        return true;
                    }
                    if(!groutingLineValid){
                        CustomToast.showToast(getApplicationContext(), "请验证成型线号", 2000);
                        return true;
                    }
                    if (TextUtils.isEmpty(mouldCode)) {
                        CustomToast.showToast(getApplicationContext(), "模具编号不能为空", 2000);
                        return true;
                    }
                    if (mouldCode.length() == 1) {
                        mouldCode = "00" + mouldCode;
                    }
                    if (mouldCode.length() == 2) {
                        mouldCode = "0" + mouldCode;
                    }
                    mouldCode = groutingLineCode + "-" + mouldCode;
                    // The spinner's list is emptied now and refilled by message 0.
                    if (batchNoList != null && batchNoList.size() > 0) {
                        batchNoList.clear();
                        if(batchNoAdapter != null){
                            batchNoAdapter.notifyDataSetChanged();
                        }
                    }
                    // Both code fields stay disabled while the request runs. Message 0 re-enables
                    // the mould field once its reply parses; its catch block and exceptionHandler
                    // re-enable both.
                    edtMouldCode.setEnabled(false);
                    edtGroutingLineCode.setEnabled(false);
                    thread = new HandlerThread("batchNoThread", 5);
                    thread.start();
                    mHandler = new Handler(thread.getLooper());
                    // BatchNoRunnable takes obj, so this request waits while a bind request holds
                    // the lock.
                    BatchNoRunnable batchNoRunnable = new BatchNoRunnable(mouldCode, groutingDate, obj);
                    mHandler.post(batchNoRunnable);
                }
                return false;
            }
        });

        /* 刷新注浆批次号列表 */
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            // Sends the same batch request as the mould GO action, but does not check
            // groutingLineValid. It reports only the first failed check.
            @Override
            public void onClick(View view) {
                String groutingLineCode = edtGroutingLineCode.getText().toString().trim();
                String mouldCode = edtMouldCode.getText().toString().trim();
                String groutingDate = tvGroutingDate.getText().toString();
                if (TextUtils.isEmpty(groutingDate)) {
                    CustomToast.showToast(getApplicationContext(), "请选择注浆日期", 2000);
                } else if (TextUtils.isEmpty(groutingLineCode)) {
                    CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
                } else if (TextUtils.isEmpty(mouldCode)) {
                    CustomToast.showToast(getApplicationContext(), "模具编号不能为空", 2000);
                } else {
                    // Same padding as elsewhere: a one- or two-digit mould becomes three digits
                    // after the line code and a hyphen.
                    if (mouldCode.length() == 1) {
                        mouldCode = "00" + mouldCode;
                    }
                    if (mouldCode.length() == 2) {
                        mouldCode = "0" + mouldCode;
                    }
                    mouldCode = groutingLineCode + "-" + mouldCode;
                    if (batchNoList != null && batchNoList.size() > 0) {
                        batchNoList.clear();
                        if(batchNoAdapter != null){
                            batchNoAdapter.notifyDataSetChanged();
                        }
                    }
                    edtMouldCode.setEnabled(false);
                    edtGroutingLineCode.setEnabled(false);
                    thread = new HandlerThread("batchNoThread", 5);
                    thread.start();
                    mHandler = new Handler(thread.getLooper());
                    BatchNoRunnable batchNoRunnable = new BatchNoRunnable(mouldCode, groutingDate, obj);
                    mHandler.post(batchNoRunnable);
                }
            }
        });

        // Handles newline-terminated input in the mould field. The newline is removed only from
        // the local copy; the field keeps it, and message 0 later reads the trimmed field text.
        // Like the refresh button, it does not check groutingLineValid.
        edtMouldCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (edtMouldCode.getText().toString().contains("\n")) {
                    String groutingLineCode = edtGroutingLineCode.getText().toString().trim();
                    // replaceAll also removes newlines inside the text, so a code with an inner
                    // newline is sent joined together.
                    String mouldCode = edtMouldCode.getText().toString().trim().replaceAll("\\n", "");
                    String groutingDate = tvGroutingDate.getText().toString();
                    if (TextUtils.isEmpty(groutingDate)) {
                        CustomToast.showToast(getApplicationContext(), "请选择注浆日期", 2000);
                    } else if (TextUtils.isEmpty(groutingLineCode)) {
                        CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
                    } else if (TextUtils.isEmpty(mouldCode)) {
                        CustomToast.showToast(getApplicationContext(), "模具编号不能为空", 2000);
                    } else {
                        if (mouldCode.length() == 1) {
                            mouldCode = "00" + mouldCode;
                        }
                        if (mouldCode.length() == 2) {
                            mouldCode = "0" + mouldCode;
                        }
                        mouldCode = groutingLineCode + "-" + mouldCode;
                        if (batchNoList != null && batchNoList.size() > 0) {
                            batchNoList.clear();
                            if(batchNoAdapter != null){
                                batchNoAdapter.notifyDataSetChanged();
                            }
                        }
                        edtMouldCode.setEnabled(false);
                        edtGroutingLineCode.setEnabled(false);
                        thread = new HandlerThread("BarCodeThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        BatchNoRunnable batchNoRunnable = new BatchNoRunnable(mouldCode, groutingDate, obj);
                        mHandler.post(batchNoRunnable);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Any editor action, not only GO, starts a bind. The checks run in order: a barcode is
        // present, CommonUtil.isBarcodeFormat accepts it, and a current record is loaded. A
        // rejected format also empties the field.
        edtBarCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                barCode = edtBarCode.getText().toString().trim();
                String groutingLineCode = edtGroutingLineCode.getText().toString().trim();
                String mouldCode = edtMouldCode.getText().toString().trim();
                String groutingDate = tvGroutingDate.getText().toString();
                // Read before the checks; its batch number goes into the request so that message 5
                // can pass it on.
                BatchNoModel batchModel = (BatchNoModel) groutingBatchSp.getSelectedItem();
                if (TextUtils.isEmpty(barCode)) {
                    CustomToast.showToast(getApplicationContext(), "绑定条码不能为空", 2000);
                    return true;
                }
                //条码编号合法性校验
                if(!CommonUtil.isBarcodeFormat(barCode)){
                    CustomToast.showToast(getApplicationContext(), "条码格式无效,不能绑定", 2000);
                    edtBarCode.setText("");
                    return true;
                }
                //判断当前注浆明细是否为空
                if (currentGroutingRegisterList != null && currentGroutingRegisterList.size() != 0) {
                    if (mouldCode.length() == 1) {
                        mouldCode = "00" + mouldCode;
                    }
                    if (mouldCode.length() == 2) {
                        mouldCode = "0" + mouldCode;
                    }
                    mouldCode = groutingLineCode + "-" + mouldCode;
                    barcodeFlag = false;
                    GroutingRegisterModel groutingRegisterModel = currentGroutingRegisterList.get(0);
                    String groutingDailyId = groutingRegisterModel.getGroutingDailyId();
                    // The field is disabled and frozen until a reply or failure handler puts back
                    // a pass-through filter.
                    edtBarCode.setEnabled(false);
                    edtBarCode.setFocusable(false);
                    // While the bind runs, an insertion is replaced with nothing, and a deletion,
                    // whose source is empty, returns the replaced span dest[dstart, dend), so the
                    // text stays as it was.
                    edtBarCode.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.length() < 1) return dest.subSequence(dstart, dend);
                            return "";
                        }
                    }});
                    thread = new HandlerThread("BarCodeThread", 5);
                    thread.start();
                    mHandler = new Handler(thread.getLooper());
                    // The barcode is sent in the request. When the reply arrives, message 5 reads
                    // the barCode field again to fill the records.
                    BarCodeRunnable barCodeRunnable = new BarCodeRunnable(barCode, groutingDailyId, mouldCode, groutingDate, batchModel.getBatchNo(), obj);
                    mHandler.post(barCodeRunnable);
                }
                //如果没有注浆明细则提示
                else {
                    CustomToast.showToast(getApplicationContext(), "注浆明细不能为空", 2000);
                    return true;
                }
                // Returning false after posting lets the editor's default handling run as well.
                return false;
            }
        });

        // Newline-terminated scan path. It runs the same checks and request as the editor action,
        // with newlines removed from barCode before validation.
        edtBarCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (edtBarCode.getText().toString().contains("\n")) {
                    barCode = edtBarCode.getText().toString().trim().replaceAll("\\n", "");
                    String groutingLineCode = edtGroutingLineCode.getText().toString().trim();
                    String mouldCode = edtMouldCode.getText().toString().trim();
                    String groutingDate = tvGroutingDate.getText().toString();
                    BatchNoModel batchModel = (BatchNoModel) groutingBatchSp.getSelectedItem();
                    if (TextUtils.isEmpty(barCode)) {
                        CustomToast.showToast(getApplicationContext(), "绑定条码不能为空", 2000);
                    } else if(!CommonUtil.isBarcodeFormat(barCode)){
                        // An invalid code is wiped so that the next scan starts in an empty field.
                        edtBarCode.setText("");
                        CustomToast.showToast(getApplicationContext(), "条码格式无效,不能绑定", 2000);
                    }
                    else if (currentGroutingRegisterList != null && currentGroutingRegisterList.size() != 0) {
                        if (mouldCode.length() == 1) {
                            mouldCode = "00" + mouldCode;
                        }
                        if (mouldCode.length() == 2) {
                            mouldCode = "0" + mouldCode;
                        }
                        mouldCode = groutingLineCode + "-" + mouldCode;
                        GroutingRegisterModel groutingRegisterModel = currentGroutingRegisterList.get(0);
                        String groutingDailyId = groutingRegisterModel.getGroutingDailyId();
                        edtBarCode.setEnabled(false);
                        edtBarCode.setFocusable(false);
                        edtBarCode.setFilters(new InputFilter[]{new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                if (source.length() < 1) return dest.subSequence(dstart, dend);
                                return "";
                            }
                        }});
                        // Reset before posting so that message 5 sets it only when the reply says
                        // this was a bind.
                        barcodeFlag = false;
                        thread = new HandlerThread("BarCodeThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        BarCodeRunnable barCodeRunnable = new BarCodeRunnable(barCode, groutingDailyId, mouldCode, groutingDate, batchModel.getBatchNo(), obj);
                        mHandler.post(barCodeRunnable);
                    }
                    //如果没有注浆明细则提示
                    else {
                        CustomToast.showToast(getApplicationContext(), "注浆明细不能为空", 2000);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same lowercase detection as the line-code field: each character from a to z
                // queues one upper-case rewrite of the barcode 300 ms later.
                barcodeUpper = edtBarCode.getText().toString();
                for (int j = 0; j < barcodeUpper.length(); j++) {
                    if (barcodeUpper.charAt(j) + 0 >= 97 && barcodeUpper.charAt(j) + 0 <= 122) {
                        barcodeUpperH.postDelayed(BarCodeUpperCase, 300);
                    }
                }
            }
        });


    }

    /**
     * Sets up the date picker. A pick is formatted as yyyy-MM-dd with month and day zero-padded to
     * two digits; that text is shown in tvGroutingDate and sent as groutingDay.
     */
    private void initDate() {
        // Captured once, so a picker opened later without a pick still starts on the date the
        // activity opened.
        timeMillis = System.currentTimeMillis();
        //时间控件
        mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
        //设置是否循环滚动
        mTimePickerInfo.setCyclic(true);
        mTimePickerInfo.setCancelable(true);
        mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onTimeSelect(Date date) {
                // Created per pick; it runs on the UI thread and is not shared.
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
                mSelectedDate = date;
                selectedDate = dateFormater.format(mSelectedDate);
                tvGroutingDate.setText(selectedDate);
            }
        });
    }

    /**
     * Main-thread receiver for every reply that arrived. It is created with the no-argument
     * Handler constructor while the activity is built, so it runs on the UI thread. msg.what
     * selects the reply: 0 batch list, 1 record details, 2 next mould, 3 cancel scrap, 5 bind or
     * scrap, 6 line-code check. Each reply is JSON whose d object carries Status and Message and,
     * on success, a Result string that is parsed as JSON again.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Batch-number reply. The mould field is re-enabled, the progress dialog closed
                // and the worker quit before Status is checked, so this happens on success and on
                // a server error alike.
                case 0:
                    Bundle b1 = msg.getData();
                    String json1 = b1.getString("result");
                    try {
                        JSONObject obj = new JSONObject(json1);
                        JSONObject jobj = (JSONObject) obj.opt("d");
                        int Status = jobj.optInt("Status");
                        String Message = jobj.optString("Message");
                        edtMouldCode.setEnabled(true);
                        //关闭进度条
                        ProcessDialogUtils.closeProgressDilog();
                        if(mHandler != null){
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        // On success the date selector is locked until Clear unlocks it.
                        if (Status == 0) {
                            dateSelector.setEnabled(false);
                            String Result = jobj.optString("Result");
                            JSONObject resultObj = new JSONObject(Result);
                            // GroutingMouldBatchNo is an array of objects whose GROUTINGBATCHNO is
                            // read as an int and stored as text. An empty or missing array adds
                            // nothing and loads no record.
                            JSONArray resultArray = (JSONArray) resultObj.opt("GroutingMouldBatchNo");
                            if (resultArray != null && resultArray.length() > 0) {
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject batchNoObj = (JSONObject) resultArray.opt(i);
                                    int batchNo = batchNoObj.optInt("GROUTINGBATCHNO");
                                    BatchNoModel batchNoModel1 = new BatchNoModel();
                                    batchNoModel1.setBatchNo(String.valueOf(batchNo));
                                    batchNoList.add(batchNoModel1);
                                }
                                // A new adapter is built each time over the same batchNoList.
                                // Setting it makes the spinner report a selection of the first
                                // entry; batchFlag is cleared below so that callback does not
                                // start a second load.
                                batchNoAdapter = new GroutingBatchNoSpinnerAdapter(BindingBarcodeActivity.this, batchNoList);
                                groutingBatchSp.setAdapter(batchNoAdapter);
                                String groutingLineCode = edtGroutingLineCode.getText().toString().trim();
                                String mouldCode = edtMouldCode.getText().toString().trim();
                                // The first batch returned is loaded right away, without waiting
                                // for a pick.
                                String batchNo = batchNoList.get(0).getBatchNo();
                                String groutingDate = tvGroutingDate.getText().toString();
                                if (TextUtils.isEmpty(groutingDate)) {
                                    CustomToast.showToast(getApplicationContext(), "请选择注浆日期", 2000);
                                } else if (TextUtils.isEmpty(groutingLineCode)) {
                                    CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
                                } else if (TextUtils.isEmpty(mouldCode)) {
                                    CustomToast.showToast(getApplicationContext(), "模具编号不能为空", 2000);
                                } else {
                                    if (mouldCode.length() == 1) {
                                        mouldCode = "00" + mouldCode;
                                    }
                                    if (mouldCode.length() == 2) {
                                        mouldCode = "0" + mouldCode;
                                    }
                                    mouldCode = groutingLineCode + "-" + mouldCode;
                                    // The record lists are emptied before the load, so message 1
                                    // adds only the new batch's records.
                                    if (currentGroutingRegisterList != null && currentGroutingRegisterList.size() > 0) {
                                        currentGroutingRegisterList.clear();
                                    }
                                    if(currentBindAdapter != null){
                                        currentBindAdapter.notifyDataSetChanged();
                                    }
                                    if (groutingRegisterList != null && groutingRegisterList.size() > 0) {
                                        groutingRegisterList.clear();
                                        if(adapter != null){
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    batchFlag =false;
                                    thread = new HandlerThread("MouldCodeThread", 5);
                                    thread.start();
                                    mHandler = new Handler(thread.getLooper());
                                    // MouldCodeRunnable requests the record for this mould and
                                    // batch; the reply comes back as message 1.
                                    MouldCodeRunnable mouldCodeRunnable = new MouldCodeRunnable(mouldCode, groutingLineCode, groutingDate, batchNo);
                                    mHandler.post(mouldCodeRunnable);
                                }
                            }
                        }
                        //如果服务器返回错误码
                        else {
                            // On a server error the current list is emptied, and the alert helper
                            // receives both code fields.
                            if (currentGroutingRegisterList != null && currentGroutingRegisterList.size() > 0) {
                                currentGroutingRegisterList.clear();
                            }
                            if(currentBindAdapter != null){
                                currentBindAdapter.notifyDataSetChanged();
                            }
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showBarCodeAlertDialog(Status, Message, BindingBarcodeActivity.this, edtMouldCode, edtGroutingLineCode, null);
                        }
                    } catch (Exception e) {
                        // A reply that fails to parse, or lacks the d object, lands here; both
                        // code fields are re-enabled so the user can try again.
                        e.printStackTrace();
                        ProcessDialogUtils.closeProgressDilog();
                        if(mHandler != null){
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        edtMouldCode.setEnabled(true);
                        edtGroutingLineCode.setEnabled(true);
                    }
                    break;
                // Record-details reply from MouldCodeRunnable or MouldCodeRefreshRunnable. Only
                // the refresh path puts the unpadded mould number in the bundle, and it is written
                // back into the mould field.
                case 1:
                    Bundle b2 = msg.getData();
                    String json2 = b2.getString("result");
                    String mouldCode1 = b2.getString("mouldCode");
                    if (!TextUtils.isEmpty(mouldCode1)) {
                        edtMouldCode.setText(mouldCode1);
                    }
                    //关闭进度条
                    ProcessDialogUtils.closeProgressDilog();
                    if(mHandler != null){
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    try {
                        JSONObject obj = new JSONObject(json2);
                        JSONObject jobj = (JSONObject) obj.opt("d");
                        int Status = jobj.optInt("Status");
                        String Message = jobj.optString("Message");
                        if (Status == 0) {
                            String Result = jobj.optString("Result");
                            JSONObject resultObj = new JSONObject(Result);
                            JSONArray detailArray = (JSONArray) resultObj.opt("GroutingMouldDetail");
                            if (detailArray != null && detailArray.length() > 0) {
                                for (int i = 0; i < detailArray.length(); i++) {
                                    JSONObject detailObj = detailArray.optJSONObject(i);
                                    // The detail id is read as an int and kept as text. The first
                                    // record's id is what bind and scrap send as
                                    // groutingDailyDetailId.
                                    int groutingDailyId = detailObj.optInt("GROUTINGDAILYDETAILID");
                                    String userCode = detailObj.optString("USERCODE");
                                    String monitorCode = detailObj.optString("MONITORCODE");
                                    String mouldCode = detailObj.optString("GROUTINGMOULDCODE");
                                    String goodsCode = detailObj.optString("GOODSCODE");
                                    String logoName = detailObj.optString("LOGONAME");
                                    String barcode = detailObj.optString("BARCODE");
                                    String scrapFlag = detailObj.optString("SCRAPFLAG");
                                    GroutingRegisterModel groutingRegisterModel = new GroutingRegisterModel();
                                    groutingRegisterModel.setGroutingDailyId(String.valueOf(groutingDailyId));
                                    groutingRegisterModel.setGroutingWorkNo(userCode);
                                    groutingRegisterModel.setGroutingMonitor(monitorCode);
                                    groutingRegisterModel.setMouldCode(mouldCode);
                                    groutingRegisterModel.setGoodsCode(goodsCode);
                                    groutingRegisterModel.setTrademark(logoName);
                                    groutingRegisterModel.setLossBilletFlag(scrapFlag);
                                    groutingRegisterModel.setBarcode(barcode);
                                    // Records are appended. Every path that requests a load
                                    // empties this list first, so it holds only this reply's
                                    // records.
                                    currentGroutingRegisterList.add(groutingRegisterModel);
                                }
                                // The adapter is created once over this list and is only notified
                                // after that.
                                if(currentBindAdapter == null){
                                    currentBindAdapter = new BindBarcodeAdapter(BindingBarcodeActivity.this, currentGroutingRegisterList);
                                    currentBindBarcodeLst.setAdapter(currentBindAdapter);
                                }else{
                                    currentBindAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        //如果服务器返回错误码
                        else {
                            // A server error shows the alert; a parse failure is only logged, and
                            // the inputs stay as they were.
                            CommonUtil.showAlertDialog(Status, Message, BindingBarcodeActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Next-mould reply after a bind or scrap. On success it shows the next mould
                // number, unlocks the barcode field, then reloads that mould's record for the
                // batch still selected.
                case 2:
                    Bundle b3 = msg.getData();
                    String json3 = b3.getString("result");
                    //关闭进度条
                    ProcessDialogUtils.closeProgressDilog();
                    if(mHandler != null){
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    try {
                        JSONObject obj = new JSONObject(json3);
                        JSONObject jobj = obj.getJSONObject("d");
                        final int Status = jobj.optInt("Status");
                        final String Message = jobj.optString("Message");
                        if (Status == 0) {
                            String Result = jobj.optString("Result");
                            JSONObject obj1 = new JSONObject(Result);
                            // The batch is read from the spinner before anything changes, and the
                            // reload uses the same batch.
                            BatchNoModel combBatch = (BatchNoModel) groutingBatchSp.getSelectedItem();
                            String lastBatchNo = combBatch.getBatchNo();
                            JSONArray detailArray = (JSONArray) obj1.opt("GroutingMouldDetail");
                            if (detailArray != null && detailArray.length() > 0) {
                                JSONObject detailObj = (JSONObject) detailArray.opt(0);
                                String groutingMouldCode = detailObj.optString("GROUTINGMOULDCODE");
                                // The part after the first hyphen is parsed as an int to drop the
                                // padding, so L2-006 shows as 6 in the field.
                                String mouldCode = groutingMouldCode.split("-")[1];
                                edtMouldCode.setText(String.valueOf(Integer.parseInt(mouldCode)));
                                edtBarCode.setEnabled(true);
                                edtBarCode.setText("");
                                edtBarCode.setFocusable(true);
                                edtBarCode.setFocusableInTouchMode(true);
                                edtBarCode.requestFocus();
                                edtBarCode.findFocus();
                                // A pass-through filter replaces the freezing one, so the next
                                // scan can be typed in.
                                edtBarCode.setFilters(new InputFilter[]{new InputFilter() {
                                    @Override
                                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                        return null;
                                    }
                                }});
                                CommonUtil.BarcodeMaxLength(edtBarCode,12);
                            }
                            // These checks and the padding rebuild the full code from the fields.
                            // If no next record came back, the field still holds the old number
                            // and the same mould is reloaded.
                            String groutingLineCode = edtGroutingLineCode.getText().toString().trim();
                            String mouldCode = edtMouldCode.getText().toString().trim();
                            String groutingDate = tvGroutingDate.getText().toString();
                            if (TextUtils.isEmpty(groutingDate)) {
                                CustomToast.showToast(getApplicationContext(), "请选择注浆日期", 2000);
                                return;
                            }
                            if (TextUtils.isEmpty(groutingLineCode)) {
                                CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
                                return;
                            }
                            if (TextUtils.isEmpty(mouldCode)) {
                                CustomToast.showToast(getApplicationContext(), "模具编号不能为空", 2000);
                                return;
                            }
                            if (mouldCode.length() == 1) {
                                mouldCode = "00" + mouldCode;
                            }
                            if (mouldCode.length() == 2) {
                                mouldCode = "0" + mouldCode;
                            }
                            mouldCode = groutingLineCode + "-" + mouldCode;
                            if(currentGroutingRegisterList != null && currentGroutingRegisterList.size() > 0){
                                currentGroutingRegisterList.clear();
                            }
                            if(currentBindAdapter != null){
                                currentBindAdapter.notifyDataSetChanged();
                            }
                            thread = new HandlerThread("MouldCodeThread", 5);
                            thread.start();
                            mHandler = new Handler(thread.getLooper());
                            MouldCodeRunnable mouldCodeRunnable = new MouldCodeRunnable(mouldCode, groutingLineCode, groutingDate, lastBatchNo);
                            mHandler.post(mouldCodeRunnable);
                        }
                        //如果服务器返回错误码
                        else {
                            CommonUtil.setDefault(2, getApplicationContext());
                            // The dialog cannot be closed by touching outside it. Status -1, -2 or
                            // -3 calls ExitUtil.exit; any other status re-enables and empties the
                            // barcode field and hides the keyboard.
                            AlertDialog.Builder builder = new AlertDialog.Builder(BindingBarcodeActivity.this)
                                    .setMessage(Message)
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    if (Status == -1 || Status == -2 || Status == -3) {
                                                        ExitUtil eu = new ExitUtil(BindingBarcodeActivity.this);
                                                        eu.exit();
                                                    } else if (Status == 0) {
                                                        if(edtBarCode != null){
                                                            edtBarCode.setEnabled(true);
                                                            edtBarCode.setText("");
                                                            edtBarCode.setFocusable(true);
                                                            edtBarCode.setFocusableInTouchMode(true);
                                                            edtBarCode.requestFocus();
                                                            edtBarCode.findFocus();
                                                            edtBarCode.setFilters(new InputFilter[]{new InputFilter() {
                                                                @Override
                                                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                                                    return null;
                                                                }
                                                            }});
                                                            CommonUtil.BarcodeMaxLength(edtBarCode,12);
                                                            InputMethodManager im =(InputMethodManager) edtBarCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                            im.hideSoftInputFromWindow(edtBarCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                                        }
                                                    } else {
                                                        if(edtBarCode != null){
                                                            edtBarCode.setEnabled(true);
                                                            edtBarCode.setText("");
                                                            edtBarCode.setFocusable(true);
                                                            edtBarCode.setFocusableInTouchMode(true);
                                                            edtBarCode.requestFocus();
                                                            edtBarCode.findFocus();
                                                            edtBarCode.setFilters(new InputFilter[]{new InputFilter() {
                                                                @Override
                                                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                                                    return null;
                                                                }
                                                            }});
                                                            CommonUtil.BarcodeMaxLength(edtBarCode,12);
                                                            InputMethodManager im =(InputMethodManager) edtBarCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                            im.hideSoftInputFromWindow(edtBarCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                                        }
                                                    }
                                                }
                                            });
                            Dialog alertDialog = builder.create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Cancel-scrap reply. On success every current record's loss flag becomes 0 and
                // the line code is saved; no further request follows.
                case 3:
                    Bundle b4 = msg.getData();
                    String json4 = b4.getString("result");
                    //关闭进度条
                    ProcessDialogUtils.closeProgressDilog();
                    if(mHandler != null){
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    try {
                        JSONObject resultObj = new JSONObject(json4);
                        JSONObject jobj = resultObj.getJSONObject("d");
                        int status = jobj.optInt("Status");
                        String message = jobj.optString("Message");
                        if (status == 0) {
                            for(int i = 0; i < currentGroutingRegisterList.size(); i++){
                                GroutingRegisterModel groutingRegisterModel = currentGroutingRegisterList.get(i);
                                //将当前注浆明细报损标记置为0
                                groutingRegisterModel.setLossBilletFlag("0");
                            }
                            if(currentBindAdapter != null){
                                currentBindAdapter.notifyDataSetChanged();
                            }
                            CustomToast.showToast(getApplicationContext(), "撤销报损成功", 2000);
                            CommonUtil.playSound(getApplicationContext());
                            String groutingLineCode = edtGroutingLineCode.getText().toString().trim();
                            // Saving the line code here is what onCreate restores next time.
                            // commit writes synchronously on the UI thread.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("groutingLineCode", groutingLineCode);
                            editor.commit();
                        }
                        else{
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showAlertDialog(status, message, BindingBarcodeActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Bind or scrap reply. The bundle carries the padded mould code, date and batch of
                // the request, the success text, and which of the two actions it was.
                case 5:
                    Bundle b6 = msg.getData();
                    String json6 = b6.getString("result");
                    String mouldCode = b6.getString("mouldCode");
                    String groutingDate = b6.getString("groutingDate");
                    String groutingBatchNo = b6.getString("groutingBatchNo");
                    String msg1 = b6.getString("message");
                    boolean bindBarcodeFlag = b6.getBoolean("bindBarcodeFlag");
                    boolean barcodeScrapFlag = b6.getBoolean("scrapFlag");
                    //关闭进度条
                    ProcessDialogUtils.closeProgressDilog();
                    if(mHandler != null){
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    try {
                        JSONObject obj6 = new JSONObject(json6);
                        JSONObject jobj = (JSONObject) obj6.opt("d");
                        final int Status = jobj.optInt("Status");
                        final String Message = jobj.optString("Message");
                        if (Status == 0) {
                            // Only a true bundle flag sets the field; the paths that started the
                            // request had already reset it to false.
                            if (bindBarcodeFlag) {
                                barcodeFlag = true;
                            }
                            if (barcodeScrapFlag) {
                                scrapFlag = true;
                            }
                            //判断当前注浆明细是否为空
                            if (currentGroutingRegisterList != null && currentGroutingRegisterList.size() > 0) {
                                // Each current record gets barCode on a bind or loss flag 1 on a
                                // scrap, and all of them are appended to the session list. They
                                // are the same objects, so until the current list is refilled, a
                                // change to one of them also shows in bindBarcodeLst.
                                if (barcodeFlag || scrapFlag) {
                                    for (int i = 0; i < currentGroutingRegisterList.size(); i++) {
                                        GroutingRegisterModel groutingRegisterModel = currentGroutingRegisterList.get(i);
                                        //将扫码的条码赋值给当前注浆条目
                                        if (barcodeFlag) {
                                            groutingRegisterModel.setBarcode(barCode);
                                        }
                                        //将当前注浆明细报损标记置为1
                                        if (scrapFlag) {
                                            groutingRegisterModel.setLossBilletFlag("1");
                                        }

                                    }
                                    groutingRegisterList.addAll(currentGroutingRegisterList);
                                    if(adapter == null){
                                        adapter = new BindBarcodeAdapter(BindingBarcodeActivity.this, groutingRegisterList);
                                        bindBarcodeLst.setAdapter(adapter);
                                    }else{
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // Both flags are cleared again so that the next reply starts from
                                // false.
                                if (barcodeFlag) {
                                    barcodeFlag = false;
                                }
                                if (scrapFlag) {
                                    scrapFlag = false;
                                }
                            }
                            CommonUtil.playSound(getApplicationContext());
                            CustomToast.showToast(getApplicationContext(), msg1, 2000);
                            // Saved after each successful bind or scrap so that onCreate can
                            // restore the line code.
                            String groutingLineCode = edtGroutingLineCode.getText().toString().trim();
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("groutingLineCode", groutingLineCode);
                            editor.commit();
                            // The next-mould request uses the values the request carried, not the
                            // fields, so edits made while waiting do not change it; its reply is
                            // message 2.
                            thread = new HandlerThread("BarCodeThread", 5);
                            thread.start();
                            mHandler = new Handler(thread.getLooper());
                            GetNextMouldCodeRunnable nextRunnable = new GetNextMouldCodeRunnable(mouldCode, groutingDate, groutingBatchNo);
                            mHandler.post(nextRunnable);
                        }
                        //如果服务器返回错误码
                        else {
                            CommonUtil.setDefault(2, getApplicationContext());
                            // Same dialog as for the next-mould error: an exit for status -1, -2
                            // or -3, otherwise the barcode field is unlocked, emptied and focused
                            // and the keyboard hidden.
                            AlertDialog.Builder builder = new AlertDialog.Builder(BindingBarcodeActivity.this)
                                    .setMessage(Message)
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    if (Status == -1 || Status == -2 || Status == -3) {
                                                        ExitUtil eu = new ExitUtil(BindingBarcodeActivity.this);
                                                        eu.exit();
                                                    } else if (Status == 0) {
                                                        if(edtBarCode != null){
                                                            edtBarCode.setEnabled(true);
                                                            edtBarCode.setText("");
                                                            edtBarCode.setFocusable(true);
                                                            edtBarCode.setFocusableInTouchMode(true);
                                                            edtBarCode.requestFocus();
                                                            edtBarCode.findFocus();
                                                            edtBarCode.setFilters(new InputFilter[]{new InputFilter() {
                                                                @Override
                                                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                                                    return null;
                                                                }
                                                            }});
                                                            CommonUtil.BarcodeMaxLength(edtBarCode,12);
                                                            InputMethodManager im =(InputMethodManager) edtBarCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                            im.hideSoftInputFromWindow(edtBarCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                                        }
                                                    } else {
                                                        if(edtBarCode != null){
                                                            edtBarCode.setEnabled(true);
                                                            edtBarCode.setText("");
                                                            edtBarCode.setFocusable(true);
                                                            edtBarCode.setFocusableInTouchMode(true);
                                                            edtBarCode.requestFocus();
                                                            edtBarCode.findFocus();
                                                            edtBarCode.setFilters(new InputFilter[]{new InputFilter() {
                                                                @Override
                                                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                                                    return null;
                                                                }
                                                            }});
                                                            CommonUtil.BarcodeMaxLength(edtBarCode,12);
                                                            InputMethodManager im =(InputMethodManager) edtBarCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                            im.hideSoftInputFromWindow(edtBarCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                                        }
                                                    }
                                                }
                                            });
                            Dialog alertDialog = builder.create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Line-code check reply. This path never shows a progress dialog, so none is
                // closed. Status 0 marks the code valid; any other status keeps it invalid and
                // shows the alert for the line-code field.
                case 6:
                    if(mHandler != null){
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    Bundle b8 = msg.getData();
                    String json8 = b8.getString("result");
                    try {
                         JSONObject resultObj8 = new JSONObject(json8);
                         JSONObject jobj8 = (JSONObject) resultObj8.opt("d");
                         int status8 = jobj8.optInt("Status");
                         String message8 = jobj8.optString("Message");
                         if (status8 == 0) {
                             groutingLineValid = true;
                         }
                         else{
                             groutingLineValid = false;
                             CommonUtil.setDefault(2, getApplicationContext());
                             CommonUtil.showBarCodeAlertDialog(status8, message8, BindingBarcodeActivity.this, edtGroutingLineCode, null, null);
                         }
                     }
                     catch (Exception e) {
                         e.printStackTrace();
                     }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fetches the records for one padded mould code, day and batch from GetGroutingMouldGrouting
     * and hands the raw reply to message 1. Any exception, including one from doPost, goes to
     * exceptionHandler as message 0 with a fixed connection-error text.
     */
    public class MouldCodeRunnable implements Runnable {
        String groutingDate;
        String groutingBatchNo;
        String groutingLineCode;
        String mouldCode;
        public MouldCodeRunnable(String mouldCode, String groutingLineCode, String groutingDate, String groutingBatchNo){
            this.groutingDate = groutingDate;
            this.groutingBatchNo = groutingBatchNo;
            this.groutingLineCode = groutingLineCode;
            this.mouldCode = mouldCode;
        }
        @Override
        public void run() {
            try {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("accountCode", accountCode);
                jsonObject1.put("userCode", binding_barcode_userCode);
                jsonObject1.put("userPassword", password);
                jsonObject1.put("sessionKey", sessionkey);
                jsonObject1.put("groutingMouldCode", mouldCode);
                jsonObject1.put("groutingDay", groutingDate);
                jsonObject1.put("groutingBatchNo", groutingBatchNo);
                client = null;
                client = new WebClient();
                // The URL is the stored host and port plus Constants.serverAction and the action
                // name; the body is sent as application/json.
                String result1 = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/GetGroutingMouldGrouting", jsonObject1.toString(), "application/json");
                Message m = new Message();
                m.what = 1;
                Bundle b = new Bundle();
                b.putString("result", result1);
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

    /**
     * Sends SetGroutingScrap with the given flag for one record. The mould code, date and batch
     * are not part of the request; they travel in the reply bundle so that message 5 can ask for
     * the next mould.
     */
    public class ScrapRunnable implements Runnable {
        String scrapFlag;
        String groutingDailyId;
        String mouldCode;
        String groutingDate;
        String groutingBatchNo;
        public ScrapRunnable(String scrapFlag, String groutingDailyId, String mouldCode, String groutingDate, String groutingBatchNo){
            this.scrapFlag = scrapFlag;
            this.groutingDailyId = groutingDailyId;
            this.mouldCode = mouldCode;
            this.groutingDate = groutingDate;
            this.groutingBatchNo = groutingBatchNo;
        }
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("accountCode", accountCode);
                jsonObject.put("userCode", binding_barcode_userCode);
                jsonObject.put("userPassword", password);
                jsonObject.put("sessionKey", sessionkey);
                jsonObject.put("groutingDailyDetailId", groutingDailyId);
                jsonObject.put("scrapFlag", scrapFlag);
                client = null;
                client = new WebClient();
                String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/SetGroutingScrap", jsonObject.toString(), "application/json");
                Message m = new Message();
                m.what = 5;
                Bundle b = new Bundle();
                b.putString("result", result);
                b.putString("mouldCode", mouldCode);
                b.putString("groutingDate", groutingDate);
                b.putString("groutingBatchNo", groutingBatchNo);
                // Marks the reply as a scrap for message 5, together with the success text it
                // shows.
                b.putBoolean("bindBarcodeFlag", false);
                b.putBoolean("scrapFlag", true);
                b.putString("message", "条码报损成功");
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

    /**
     * Same endpoint and body as ScrapRunnable, called here with flag 0. Its reply goes to message
     * 3, which starts no follow-up request.
     */
    public class CancelScrapRunnable implements Runnable {
        String scrapFlag;
        String groutingDailyId;
        public CancelScrapRunnable(String scrapFlag, String groutingDailyId){
            this.scrapFlag = scrapFlag;
            this.groutingDailyId = groutingDailyId;
        }
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("accountCode", accountCode);
                jsonObject.put("userCode", binding_barcode_userCode);
                jsonObject.put("userPassword", password);
                jsonObject.put("sessionKey", sessionkey);
                jsonObject.put("groutingDailyDetailId", groutingDailyId);
                jsonObject.put("scrapFlag", scrapFlag);
                client = null;
                client = new WebClient();
                String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/SetGroutingScrap", jsonObject.toString(), "application/json");
                Message m = new Message();
                m.what = 3;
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

    /**
     * Asks GetGroutingMouldGroutingNext for the mould that follows the given one on the same day
     * and batch; the reply goes to message 2.
     */
    public class GetNextMouldCodeRunnable implements Runnable {
        String mouldCode;
        String groutingDate;
        String groutingBatchNo;
        public GetNextMouldCodeRunnable(String mouldCode, String groutingDate, String groutingBatchNo){
            this.mouldCode = mouldCode;
            this.groutingDate = groutingDate;
            this.groutingBatchNo = groutingBatchNo;
        }
        @Override
        public void run() {
            try {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("accountCode", accountCode);
                jsonObject1.put("userCode", binding_barcode_userCode);
                jsonObject1.put("userPassword", password);
                jsonObject1.put("sessionKey", sessionkey);
                jsonObject1.put("groutingMouldCode", mouldCode);
                jsonObject1.put("groutingDay", groutingDate);
                jsonObject1.put("groutingBatchNo", groutingBatchNo);
                client = null;
                client = new WebClient();
                String result1 = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/GetGroutingMouldGroutingNext", jsonObject1.toString(), "application/json");
                Message m = new Message();
                m.what = 2;
                Bundle b = new Bundle();
                b.putString("result",result1);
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

    /**
     * Binds a barcode to one record through BindGroutingBarCode while holding the shared lock,
     * then reports as message 5 with bindBarcodeFlag true.
     */
    public class BarCodeRunnable implements Runnable {
        String barcode;
        String groutingDailyId;
        String mouldCode;
        String groutingDate;
        String groutingBatchNo;
        Object object;

        public BarCodeRunnable(String barcode, String groutingDailyId, String mouldCode, String groutingDate, String groutingBatchNo, Object object) {
            this.barcode = barcode;
            this.groutingDailyId = groutingDailyId;
            this.mouldCode = mouldCode;
            this.groutingDate = groutingDate;
            this.groutingBatchNo = groutingBatchNo;
            this.object = object;
        }

        @Override
        public void run() {
            // Holding obj for the whole request keeps a batch-list request from running at the
            // same time; the other Runnables do not take this lock.
            synchronized (object) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("accountCode", accountCode);
                    jsonObject.put("userCode", binding_barcode_userCode);
                    jsonObject.put("userPassword", password);
                    jsonObject.put("sessionKey", sessionkey);
                    jsonObject.put("groutingDailyDetailId", groutingDailyId);
                    jsonObject.put("barCode", barcode);
                    client = null;
                    client = new WebClient();
                    String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/BindGroutingBarCode", jsonObject.toString(), "application/json");
                    Message m = new Message();
                    m.what = 5;
                    Bundle b = new Bundle();
                    b.putString("result", result);
                    // The mould code, date and batch are not sent to the server; they travel in
                    // the bundle for the next-mould request.
                    b.putString("mouldCode", mouldCode);
                    b.putString("groutingDate", groutingDate);
                    b.putString("groutingBatchNo", groutingBatchNo);
                    b.putString("message", "条码绑定成功");
                    b.putBoolean("bindBarcodeFlag", true);
                    b.putBoolean("scrapFlag", false);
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

    /**
     * Lists the batch numbers for one mould code and day under the shared lock. The reply is
     * message 0 of handler; a failure is message 0 of exceptionHandler, which is a different
     * handler.
     */
    public class BatchNoRunnable implements Runnable {
        private String mouldCode;
        private String groutingDate;
        private Object object;

        public BatchNoRunnable(String mouldCode, String groutingDate, Object object) {
            this.mouldCode = mouldCode;
            this.groutingDate = groutingDate;
            this.object = object;
        }

        @Override
        public void run() {
            synchronized (object) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("accountCode", accountCode);
                    jsonObject.put("userCode", binding_barcode_userCode);
                    jsonObject.put("userPassword", password);
                    jsonObject.put("sessionKey", sessionkey);
                    jsonObject.put("groutingMouldCode", mouldCode);
                    jsonObject.put("groutingDay", groutingDate);
                    client = null;
                    client = new WebClient();
                    String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/GetGroutingMouldBatchNo", jsonObject.toString(), "application/json");
                    Message m = new Message();
                    m.what = 0;
                    Bundle b = new Bundle();
                    b.putString("result", result);
                    m.setData(b);
                    handler.sendMessage(m);
                }
                //如果发生异常
                catch (Exception e) {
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

    /**
     * Checks a line code through the generic DoAction endpoint, with module and action both set to
     * CheckGroutingLine. The code appears at the top level and inside jsonData, which is sent as a
     * JSON string, not a nested object. The reply goes to message 6.
     */
    private class GroutingLineRunnable implements Runnable{
        String groutingLineCode;
        public GroutingLineRunnable(String groutingLineCode){
            this.groutingLineCode = groutingLineCode;
        }
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("accountCode", accountCode);
                jsonObject.put("userCode", binding_barcode_userCode);
                jsonObject.put("userPassword", password);
                jsonObject.put("sessionKey", sessionkey);
                jsonObject.put("GroutingLineCode", groutingLineCode);
                JSONObject data = new JSONObject();
                data.put("GroutingLineCode", groutingLineCode);
                jsonObject.put("jsonData", data.toString());
                jsonObject.put("module", "CheckGroutingLine");
                jsonObject.put("action", "CheckGroutingLine");
                client = null;
                client = new WebClient();
                String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction", jsonObject.toString(), "application/json");
                Message m = new Message();
                m.what = 6;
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

    /**
     * Makes two requests on one worker. DoAction GetGroutingMouldByBatchNo returns, as Result, the
     * mould number for the line, day and batch. That number is padded, prefixed and used for
     * GetGroutingMouldGrouting, and the outcome of either step arrives as message 1.
     */
    public class MouldCodeRefreshRunnable implements Runnable {
        String groutingDate;
        String groutingBatchNo;
        String barcode;
        String groutingLineCode;
        String mouldCode;

        public MouldCodeRefreshRunnable(String mouldCode, String groutingLineCode, String groutingDate, String groutingBatchNo, String barcode) {
            this.groutingDate = groutingDate;
            this.groutingBatchNo = groutingBatchNo;
            this.barcode = barcode;
            this.groutingLineCode = groutingLineCode;
            this.mouldCode = mouldCode;
        }

        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("accountCode", accountCode);
                jsonObject.put("userCode", binding_barcode_userCode);
                jsonObject.put("userPassword", password);
                jsonObject.put("sessionKey", sessionkey);
                jsonObject.put("module","GetGroutingMouldByBatchNo");
                jsonObject.put("action","GetGroutingMouldByBatchNo");
                JSONObject jsonData = new JSONObject();
                // jsonData carries the padded mould code that the caller built from the fields,
                // alongside the line, day and batch.
                jsonData.put("groutingLineCode",groutingLineCode);
                jsonData.put("groutingMouldCode", mouldCode);
                jsonData.put("groutingDay", groutingDate);
                jsonData.put("groutingBatchNo", groutingBatchNo);
                jsonObject.put("jsonData",jsonData.toString());
                client = null;
                client = new WebClient();
                String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/DoAction",jsonObject.toString(), "application/json");
                // A reply without a d object throws here and is reported through exceptionHandler.
                JSONObject obj = new JSONObject(result);
                JSONObject jobj = (JSONObject) obj.opt("d");
                int status = jobj.optInt("Status");
                if (status == 0) {
                    // This local shadows the mouldCode field. Result 7 with line L2 gives L2-007
                    // for the second request, while the bundle carries the raw 7, which message 1
                    // writes into the mould field.
                    String mouldCode = jobj.optString("Result");
                    String currentMouldCode = mouldCode;
                    if (mouldCode.length() == 1) {
                        currentMouldCode = "00" + mouldCode;
                    }
                    if (mouldCode.length() == 2) {
                        currentMouldCode = "0" + mouldCode;
                    }
                    currentMouldCode = groutingLineCode + "-" + currentMouldCode;
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("accountCode", accountCode);
                    jsonObject1.put("userCode", binding_barcode_userCode);
                    jsonObject1.put("userPassword", password);
                    jsonObject1.put("sessionKey", sessionkey);
                    jsonObject1.put("groutingMouldCode", currentMouldCode);
                    jsonObject1.put("groutingDay", groutingDate);
                    jsonObject1.put("groutingBatchNo", groutingBatchNo);
                    client = null;
                    client = new WebClient();
                    String result1 = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction + "/GetGroutingMouldGrouting", jsonObject1.toString(), "application/json");
                    Message m = new Message();
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putString("result", result1);
                    b.putString("mouldCode",mouldCode);
                    b.putString("barcode",barcode);
                    m.setData(b);
                    handler.sendMessage(m);
                } else {
                    Message m = new Message();
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putString("result", result);
                    m.setData(b);
                    handler.sendMessage(m);
                }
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

    /**
     * Main-thread receiver for failures. Message 0 closes the progress dialog, quits the worker,
     * shows the text from the bundle and unlocks all three inputs. Message 1 shows the alert for a
     * Status and Message taken from the bundle and points it at the barcode field.
     */
    private Handler exceptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //关闭进度条
                    ProcessDialogUtils.closeProgressDilog();
                    if(mHandler != null){
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    Bundle b1 = msg.getData();
                    String message = b1.getString("Message");
                    // setDefault is called before the toast, as in the reply handler's error
                    // paths.
                    CommonUtil.setDefault(2, getApplicationContext());
                    CustomToast.showToast(getApplicationContext(), message, 2000);
                    edtMouldCode.setEnabled(true);
                    edtGroutingLineCode.setEnabled(true);
                    edtBarCode.setEnabled(true);
                    edtBarCode.setFocusable(true);
                    edtBarCode.setFocusableInTouchMode(true);
                    // Replaces the freezing filter a pending bind may have installed, so the
                    // barcode can be typed again after a failure.
                    edtBarCode.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(edtBarCode,12);
                    break;
                case 1:
                    //关闭进度条
                    ProcessDialogUtils.closeProgressDilog();
                    if(mHandler != null){
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    Bundle b2 = msg.getData();
                    // Status is read with getInt, so a bundle without it yields 0.
                    int Status = b2.getInt("Status");
                    String Message = b2.getString("Message");
                    CommonUtil.setDefault(2, getApplicationContext());
                    CommonUtil.showBarCodeAlertDialog(Status, Message, BindingBarcodeActivity.this, edtBarCode, null, null);
                    break;
                default:
                    break;
            }
        }
    };


}
