/*
 * Runs a recycling scan screen for one procedure: a work number is checked against the server,
 * then product barcodes are checked one at a time and either queued for a batch save (collect type
 * 1) or saved at once (collect type 2). The procedure and collect type come from the launching
 * Intent, and login and server settings come from the "user" SharedPreferences. Each network call
 * runs in a Runnable posted to a new HandlerThread. Results come back as Messages to main-thread
 * Handlers, which update pieceList, the adapter and the locked or reopened input fields. No
 * barcode is sent until worknoHandler has set userCodeIsValid to true.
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
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braritra.adapter.PieceListMessageAdapter;
import com.braritra.model.Piece;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;
import com.braritra.widget.CommonPopMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 回收
 */

public class RecycleActivity extends Activity {
    public static boolean isSlide = false;

    /**
     * Name of the SharedPreferences file that onCreate reads for the login fields and the server
     * address.
     */
    private String FILE = "user";

    private SharedPreferences sp;

    private TextView title;

    private TextView backTv; // 返回

    // 生产序号输入框
    private EditText worknoEdt;

    // 条码输入框
    private EditText barcodeEdt;

    /**
     * Starts the batch upload in collect type 1 and is hidden in type 2, where each checked
     * barcode is saved straight away. It is disabled while an upload runs, and saveResultHandler
     * (what 2) or saveValidHandler turns it back on.
     */
    public Button saveBtn; // 保存

    private LinearLayout parent;

    /**
     * Replaced by a new CommonPopMenu window on every tap of productRecord; the menu item
     * listeners dismiss whatever window this field holds at the moment they fire.
     */
    private PopupWindow mPopupWindow; // 采集记录对象

    private ImageButton btnCancle; // 销毁Activity

    /**
     * accountCode, piece_userCode, userPassword and sessionKey are loaded once in onCreate and
     * copied into the JSON body of every request. piece_userCode is the signed-in user, which is
     * not the same as userCode below: userCode is returned by the work-number check.
     */
    private String accountCode = "";

    private String piece_userCode;

    private String userPassword = "";

    private String sessionKey = "";

    /**
     * A new WebClient is assigned before each request, from whichever worker thread is running it.
     */
    private WebClient client;

    private String serverAddress_Ip;

    private String serverAddress_Port;

    /**
     * Snapshot of the work-number text taken in onTextChanged and written back upper-cased by
     * worknoUpperCase after its 300 ms delay.
     */
    private String user;

    /**
     * Same kind of snapshot for the barcode field, read by BarcodeUpperCase.
     */
    private String barcodeUpper;

    private PieceListMessageAdapter pieceAdapter = null;

    /**
     * Request body, rebuilt from scratch by each runnable before it is sent.
     */
    private JSONObject jsonObject;

    /**
     * Set true once a barcode passes the server check, and set false again when a batch save
     * replies with Status 0.
     */
    private Boolean produceCodeIsValid = false;

    /**
     * Gates all barcode entry. worknoHandler is the only code that sets it true, after a
     * work-number check with no error. It becomes false on a failed check and, in collect type 1,
     * after each batch save that replies with Status 0, so the next batch needs the work number
     * checked again.
     */
    private Boolean userCodeIsValid = false;

    // 所属工序ID
    private int proId;

    // 采集类型(1,2) == 1按生产序号,2按个人
    private int collectType;

    /**
     * Kept only to pass on to CollectionActivity together with the procedure id and collect type.
     */
    private String procedureName;

    // 生产序号信息
    private String userID = "";
    /**
     * userID, userCode and userName hold the identity returned by the work-number check. Every new
     * Piece and the type-2 save body take these values, and userID must parse as a long when a
     * request body is built.
     */
    private String userCode = "";
    private String userName = "";
    /**
     * Holds the error text from the latest server reply. The checks treat the literal text "null",
     * which org.json's optString returns for a JSON null, as "no error".
     */
    private String outErrMsg = "";

    // 产品信息
    private String out_goodsID = "";
    /**
     * The goods fields are copied from the barcode-check reply and put straight into the Piece
     * being built.
     */
    private String out_goodsCode = "";
    private String out_goodsName = "";

    private ListView mListView;

    private ImageView productRecord;// 采集统计

    /**
     * Built by BarcodeRunnable for each checked barcode before it is added to the list copy sent
     * to the main thread.
     */
    private Piece piece = null;

    /**
     * Scanned pieces, newest first, shown by pieceAdapter. saveResultHandler replaces this
     * reference with the list copy it receives, so setData is called again each time the reference
     * changes.
     */
    public List<Piece> pieceList = null;

    // 声明一个HandlerThread
    private HandlerThread thread;

    /**
     * Handler of the most recent HandlerThread. The result handlers clear its queue and quit its
     * looper once a request is answered.
     */
    private Handler mHandler = null;

    /**
     * Lock shared by BarcodeRunnable and SavePieceRunnable. A barcode check and a batch save never
     * run their bodies at the same time, even though each runs on its own HandlerThread.
     */
    private Object obj = new Object();

    /**
     * These two Handlers are built while the activity is constructed, so they run on the main
     * thread. They delay the upper-casing of each input field by 300 ms.
     */
    private Handler worknoUpperH = new Handler();
    private Handler barcodeUpperH = new Handler();

    /**
     * Reads the extras "procedureId", "collectType" and "procedureName" and the stored login and
     * server values, then sets up the fields for the collect type. The extras bundle is used
     * without a null check, so the launching Intent must carry extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle);
        // The list has to exist before initView hands it to the adapter.
        pieceList = new ArrayList<Piece>();
        initView();
        // Runs after initView so that barcodeEdt is already inflated from the header layout.
        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
        allListener();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        proId = bundle.getInt("procedureId");

        collectType = bundle.getInt("collectType");

        sp = RecycleActivity.this.getSharedPreferences(FILE, Context.MODE_PRIVATE);

        procedureName = bundle.getString("procedureName");

        title.setText(bundle.getString("procedureName"));// 当前属于哪道工序


        // A missing preference key gives empty text, which goes into the request body or URL
        // unchanged.
        accountCode = sp.getString("AccountCode", "");

        piece_userCode = sp.getString("UserCode", "");

        userPassword = sp.getString("UserPassword", "");

        sessionKey = sp.getString("SessionKey", "");

        serverAddress_Ip = sp.getString("ServerAddress_ip", "");

        serverAddress_Port = sp.getString("ServerAddress_duankou", "");


        // In type 1 the user types a work number first. In type 2 the signed-in user's code is the
        // work number and is checked straight away. Any other value leaves both fields as the
        // layout made them and starts no check.
        switch (collectType) {

            case 1:
                worknoEdt.setEnabled(true);
                worknoEdt.setSelectAllOnFocus(true);
                worknoEdt.setFocusable(true);
                worknoEdt.requestFocus();
                worknoEdt.findFocus();
                break;
            case 2:

                // 生产序号EDT
                worknoEdt.setEnabled(false);
                worknoEdt.setFocusable(false);
                worknoEdt.setText(piece_userCode);
                // Makes the field read-only. Any insertion (non-empty source) is replaced by "". A
                // deletion (empty source) returns the replaced slice of dest, so that slice stays.
                // For example, typing "A" inserts nothing, and a backspace over "7" puts the "7"
                // back.
                worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                    public CharSequence filter(CharSequence source, int start,
                                               int end, Spanned dest, int dstart, int dend) {

                        return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                    }
                }});

                // Hidden because in type 2 BarcodeRunnable saves each barcode as soon as it passes
                // the check.
                saveBtn.setVisibility(View.INVISIBLE);


                // 条码EDT
                barcodeEdt.setFocusable(true);
                barcodeEdt.requestFocus();
                barcodeEdt.findFocus();
                // 初始化个人信息 声明一个HandlerThread
                ProcessDialogUtils.showProcessDialog(RecycleActivity.this);
                // UserRunnable() leaves workno null; in type 2 it sends piece_userCode as
                // procedureUserCode instead. The progress dialog shown above is closed by
                // worknoHandler, or by exceptionHandler on failure.
                thread = null;
                // A new HandlerThread is started for every request. Its looper only exists after
                // start(), so start() has to come before the Handler is built from getLooper().
                thread = new HandlerThread("userHandlerThread", 5);
                thread.start();
                // 获取在主线程中创建的handler对象
                mHandler = null;
                mHandler = new Handler(thread.getLooper());
                // 加载数据
                UserRunnable userRunnable = new UserRunnable();
                mHandler.post(userRunnable);

                break;
        }

    }

    private void initView() {
        // Both input fields are inflated from a header layout that is added to the ListView, so
        // they scroll with the scanned rows. That is why they are looked up through head, not
        // through the activity.
        title = (TextView) findViewById(R.id.title);

        // 头部信息
        View head = View.inflate(this, R.layout.recycle_head_view, null);
        btnCancle = (ImageButton) findViewById(R.id.left_img);
        barcodeEdt = (EditText) head.findViewById(R.id.barcode_edt);
        // setRawInputType asks for a numeric keyboard without replacing the field's key listener.
        barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        worknoEdt = (EditText) head.findViewById(R.id.workno_edt);
        // 保存按钮
        saveBtn = (Button) findViewById(R.id.btnsure);
        backTv = (TextView) findViewById(R.id.back);
        parent = (LinearLayout) findViewById(R.id.parentRel);
        // 获取添加按钮
        productRecord = (ImageView) findViewById(R.id.search);
        productRecord.setVisibility(View.VISIBLE);

        mListView = (ListView) findViewById(R.id.message_listview);
        // The header is added before setAdapter is called below.
        mListView.addHeaderView(head);
        pieceAdapter = new PieceListMessageAdapter(RecycleActivity.this);
        // The adapter is given this list reference. When saveResultHandler later replaces
        // pieceList, it passes the new list in again.
        pieceAdapter.setData(pieceList);

        mListView.setAdapter(pieceAdapter);

    }

    /**
     * Wires every listener. Back and close finish the screen, and the popup offers scanning and
     * statistics. The save button and both volume keys run the batch upload. The two input fields
     * start the work-number and barcode checks when their text gets a newline, when focus leaves,
     * or when the GO action fires.
     */
    private void allListener() {
        // 返回
        backTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });
        // "X按钮"事件
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 结束当前的activity
                finish();

            }

        });

        // 显示采集统计
        productRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup offset is the parent's height minus the tapped icon's height; for
                // example 1200 - 96 = 1104.
                int y = parent.getHeight() - v.getHeight();
                // A new menu is built on every tap, so mPopupWindow is replaced each time.
                CommonPopMenu recordPopMenu = new CommonPopMenu(
                        RecycleActivity.this, y);
                mPopupWindow = recordPopMenu.getMenu();
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                        // These views belong to the popup's own layout, recordPopMenu.menu, so
                        // they are looked up there after the window is shown.
                        LinearLayout barcodeLay = (LinearLayout) recordPopMenu.menu.findViewById(R.id.barcodechangelay);
                        ImageView scanImg = (ImageView) recordPopMenu.menu.findViewById(R.id.scanimg);
                        TextView scanTV = (TextView) recordPopMenu.menu.findViewById(R.id.scantitle);
                        scanTV.setText("扫一扫");
                        scanImg.setBackgroundResource(R.drawable.scan);
                        LinearLayout statisticsLay = (LinearLayout) recordPopMenu.menu.findViewById(R.id.statisticslay);
                        statisticsLay.setVisibility(View.VISIBLE);
                        // 采集统计图标
                        ImageView statisticsImg = (ImageView) recordPopMenu.menu.findViewById(R.id.statisticsimg);
                        statisticsImg.setBackgroundResource(R.drawable.tongji9);
                        TextView statisticsTV = (TextView) recordPopMenu.menu.findViewById(R.id.statisticstitle);
                        statisticsTV.setText("采集统计");
                        statisticsLay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Passes the same three extras that started this screen, under the
                                // same keys.
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("procedureId", proId);
                                bundle.putInt("collectType", collectType);
                                bundle.putString("procedureName", procedureName);
                                intent.putExtras(bundle);
                                intent.setClass(RecycleActivity.this, CollectionActivity.class);
                                RecycleActivity.this.startActivity(intent);

                                if (mPopupWindow.isShowing()) {

                                    mPopupWindow.dismiss();

                                }

                            }
                        });

                        barcodeLay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 扫一扫跳转到二维码扫描界面
                                Intent openCameraIntent = new Intent(
                                        RecycleActivity.this, CaptureActivity.class);
                                // onActivityResult matches request code 102 to take the scanned
                                // text.
                                startActivityForResult(openCameraIntent,
                                        102);

                                if (mPopupWindow.isShowing()) {
                                    mPopupWindow.dismiss();
                                }

                            }
                        });
                    }


                }
            }
        });

        // 保存
        saveBtn.setOnClickListener(new View.OnClickListener() {
            // Only collect type 1 uploads from here; in other types a click does nothing. The
            // checks run in order: empty work number, work number not yet checked, empty list, and
            // only then the upload.
            public void onClick(View v) {
                //根据按生产序号采集验证生产序号
                if (collectType == 1) {
                    //生产序号
                    String workno = worknoEdt.getText().toString();

                    // Both refusal branches reopen the work-number field and put focus there.
                    if (TextUtils.isEmpty(workno)) {
                        CustomToast.showToast(RecycleActivity.this
                                .getApplicationContext(), "生产工号不能为空",
                                2000);
                        worknoEdt.setEnabled(true);
                        worknoEdt.setFocusable(true);
                        worknoEdt.setFocusableInTouchMode(true);
                        worknoEdt.requestFocus();
                        worknoEdt.findFocus();
                        // A filter that returns null accepts every edit, which replaces the
                        // read-only filter set when the work number was locked.
                        worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {

                                return null;
                            }
                        }});
                    } else if (userCodeIsValid == false) {
                        CustomToast.showToast(RecycleActivity.this
                                .getApplicationContext(), "请在生产工号输入框内按回车键验证生产工号", 2000);
                        worknoEdt.setEnabled(true);
                        worknoEdt.setFocusable(true);
                        worknoEdt.setFocusableInTouchMode(true);
                        worknoEdt.requestFocus();
                        worknoEdt.findFocus();
                        worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {

                                return null;
                            }
                        }});
                    } else if (pieceList.size() == 0) {
                        CustomToast.showToast(RecycleActivity.this
                                .getApplicationContext(), "没有可提交的明细信息", 2000);
                    } else {
                        ProcessDialogUtils.showProcessDialog(RecycleActivity.this);
                        // The enabled state guards against a second upload while one is running.
                        // Only the click that disables the button calls getDataSaveBarCode. The
                        // dialog shown above is closed later by the save result.
                        if (saveBtn.isEnabled()) {
                            // 锁定保存按钮
                            saveBtn.setEnabled(false);
                            getDataSaveBarCode();
                        }

                    }
                }
            }
        });

        // When focus leaves the work-number field with non-empty text that has no newline, the
        // same check starts as on the newline path. Text that contains a newline is left to
        // afterTextChanged.
        worknoEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText edt = (EditText) v;
                String worknoCode = edt.getText().toString();
                if (!worknoCode.contains("\n") && !hasFocus && !TextUtils.isEmpty(worknoCode)) {
                    worknoCode = worknoCode.trim();
                    // The work-number and barcode fields are both locked read-only until
                    // worknoHandler or exceptionHandler reopens them, so no barcode can be entered
                    // while the check is in progress.
                    worknoEdt.setFocusable(false);
                    worknoEdt.setEnabled(false);
                    worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {

                            return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                        }
                    }});

                    barcodeEdt.setEnabled(false);
                    barcodeEdt.setFocusable(false);
                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {

                            return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                        }
                    }});

                    ProcessDialogUtils.showProcessDialog(RecycleActivity.this);
                    thread = null;
                    thread = new HandlerThread("userHandlerThread", 5);
                    thread.start();
                    // 获取在主线程中创建的handler对象
                    mHandler = null;
                    mHandler = new Handler(thread.getLooper());
                    // 加载数据
                    UserRunnable userRunnable = new UserRunnable(worknoCode);
                    mHandler.post(userRunnable);
                }
            }
        });

        // The watcher upper-cases letters after a delay and starts the work-number check when a
        // newline arrives.
        worknoEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // 字母转换为大写
                user = worknoEdt.getText().toString();
                // Codes 97 to 122 are 'a' to 'z'. Each lowercase letter posts worknoUpperCase
                // again, so "ab1" queues it twice, and every run writes the same "AB1". That write
                // comes back through onTextChanged with no lowercase letters left, so nothing more
                // is posted.
                for (int i = 0; i < user.length(); i++) {
                    if (((user.charAt(i) + 0) >= 97)
                            && ((user.charAt(i) + 0) <= 122)) {
                        worknoUpperH.postDelayed(worknoUpperCase, 300);
                    }
                }

            }

            // A \n anywhere in the text marks the work number as complete. trim drops a trailing
            // newline and replaceAll removes any inner one, so "a12\n" is sent as "a12". Both
            // fields are then locked and UserRunnable runs on a new thread.
            @Override
            public void afterTextChanged(Editable s) {
                // 可以验证是否以回车键结尾
                if (worknoEdt.getText().toString().contains("\n")) {
                    //获取EdtText中用户输入的用户名
                    String worknoCode = worknoEdt.getText().toString().trim().replaceAll("\\n", "");
                    //设置EdtText为无法点击可编辑的状态
                    worknoEdt.setFocusable(false);
                    worknoEdt.setEnabled(false);
                    worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {

                            return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                        }
                    }});

                    barcodeEdt.setEnabled(false);
                    barcodeEdt.setFocusable(false);
                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {

                            return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                        }
                    }});

                    //显示对话框
                    ProcessDialogUtils.showProcessDialog(RecycleActivity.this);
                    //调用加载生产序号Handler
                    thread = null;
                    thread = new HandlerThread("userHandlerThread", 5);
                    thread.start();

                    // 获取在子线程中创建的handler对象
                    mHandler = null;
                    mHandler = new Handler(thread.getLooper());

					/*
                     * 在子线程中执行操作
					 */
                    UserRunnable userRunnable = new UserRunnable(worknoCode);
                    mHandler.post(userRunnable);
                }
            }
        });
        // 条码Edt文字变化事件
        barcodeEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Same delayed upper-casing as the work-number field, driven by barcodeUpper and
            // BarcodeUpperCase.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 字母转换为大写
                barcodeUpper = barcodeEdt.getText().toString();

                for (int i = 0; i < barcodeUpper.length(); i++) {
                    if (((barcodeUpper.charAt(i) + 0) >= 97)
                            && ((barcodeUpper.charAt(i) + 0) <= 122)) {
                        barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
                    }
                }
            }

            // A \n completes the barcode the same way, so "123\n" is sent as "123". The work
            // number has to be present and already checked. Otherwise focus goes back to the
            // work-number field and the barcode is not sent.
            @Override
            public void afterTextChanged(Editable editable) {
                // 可以验证是否以回车键结尾
                if (barcodeEdt.getText().toString().contains("\n")) {
                    // 条码
                    String etcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");

                    String workno = worknoEdt.getText().toString();

                    if (TextUtils.isEmpty(workno)) {
                        CustomToast.showToast(RecycleActivity.this
                                .getApplicationContext(), "生产工号不能为空",
                                2000);
                        worknoEdt.setEnabled(true);
                        worknoEdt.setFocusable(true);
                        worknoEdt.setFocusableInTouchMode(true);
                        worknoEdt.requestFocus();
                        worknoEdt.findFocus();
                        worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {

                                return null;
                            }
                        }});
                    } else {
                        ProcessDialogUtils.showProcessDialog(RecycleActivity.this);
                        // No request follows in this branch, so the dialog opened just above is
                        // closed again.
                        if (userCodeIsValid == false) {
                            // 关闭对话框
                            ProcessDialogUtils.closeProgressDilog();
                            CustomToast.showToast(RecycleActivity.this
                                    .getApplicationContext(), "请在生产工号输入框内按回车键验证生产工号", 2000);
                            worknoEdt.setEnabled(true);
                            worknoEdt.setFocusable(true);
                            worknoEdt.setFocusableInTouchMode(true);
                            worknoEdt.requestFocus();
                            worknoEdt.findFocus();
                            worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end, Spanned dest, int dstart,
                                                           int dend) {

                                    return null;
                                }
                            }});
                        } else {
                            // 条码EDT
                            barcodeEdt.setEnabled(false);
                            barcodeEdt.setFocusable(false);
                            barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end, Spanned dest, int dstart,
                                                           int dend) {

                                    return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                                }
                            }});
                            // In type 2 the list only ever holds the last barcode, so it is
                            // emptied first. The list is then empty for the duplicate check below,
                            // which means that check only takes effect in type 1.
                            if (collectType == 2) {
                                if (pieceList != null && pieceList.size() > 0) {
                                    pieceList.removeAll(pieceList);//先清空pielist 的数据
                                    if (pieceAdapter != null) {
                                        pieceAdapter.notifyDataSetChanged();
                                    }
                                }

                            }
                            // 去重复
                            if (pieceList.size() > 0) {
                                // A true result from Removeduplicate.removeBarCode is treated as a
                                // duplicate. The barcode field is cleared and reopened, the repeat
                                // message is shown, and no request is sent. For example, scanning
                                // "123" twice in type 1 gives the repeat toast on the second scan.
                                boolean isDuplicate = Removeduplicate.removeBarCode(etcode, pieceList);
                                if (isDuplicate == true) {
                                    // 关闭对话框
                                    ProcessDialogUtils.closeProgressDilog();
                                    barcodeEdt.setEnabled(true);
                                    barcodeEdt.setText("");
                                    barcodeEdt.setFocusable(true);
                                    barcodeEdt.setFocusableInTouchMode(true);
                                    barcodeEdt.requestFocus();
                                    barcodeEdt.findFocus();
                                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                        public CharSequence filter(CharSequence source,
                                                                   int start, int end, Spanned dest, int dstart,
                                                                   int dend) {

                                            return null;
                                        }
                                    }});
                                    // setFilters replaced the whole filter array, so
                                    // BarcodeMaxLength is applied again with the same limit of 50
                                    // used in onCreate.
                                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                                    CommonUtil.setDefault(2, getApplicationContext());
                                    if (collectType == 2) {
                                        CommonUtil.showRepeatDialog("条码" + etcode + "重复", RecycleActivity.this);
                                    } else if (collectType == 1) {
                                        CustomToast.showToast(RecycleActivity.this.getApplicationContext(), "条码" + etcode + "重复",
                                                2000);
                                    }

                                    return;
                                }
                            }
                            // 声明一个HandlerThread
                            thread = null;
                            // Each barcode gets its own HandlerThread. BarcodeRunnable is given
                            // obj, so it waits if a save currently holds the lock.
                            thread = new HandlerThread("BarCoderThread", 5);
                            thread.start();
                            // 获取在子线程中创建的handler对象
                            mHandler = null;
                            mHandler = new Handler(thread.getLooper());
							/*
				             * 在子线程中执行操作
							 */
                            BarcodeRunnable barcodeRunnable = new BarcodeRunnable(etcode, obj);
                            mHandler.post(barcodeRunnable);
                        }
                    }
                }
            }
        });

        // 条码Edt文件编辑事件
        barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Only IME_ACTION_GO is handled, and the method returns true for every action, so no
            // action falls through to the default handling. The gating matches the newline path.
            // Here the barcode is only trimmed, and an empty barcode is refused with the "请输入产品条码"
            // toast.
            @Override
            public boolean onEditorAction(TextView view, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    //生产序号
                    String workno = worknoEdt.getText().toString();

                    if (TextUtils.isEmpty(workno)) {
                        CustomToast.showToast(RecycleActivity.this.getApplicationContext(), "生产工号不能为空", 2000);

                        worknoEdt.setEnabled(true);
                        worknoEdt.setFocusable(true);
                        worknoEdt.setFocusableInTouchMode(true);
                        worknoEdt.requestFocus();
                        worknoEdt.findFocus();
                        worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {

                                return null;
                            }
                        }});

                    } else if (userCodeIsValid == false) {
                        CustomToast.showToast(RecycleActivity.this
                                .getApplicationContext(), "请在生产工号输入框内按回车键验证生产工号", 2000);
                        worknoEdt.setEnabled(true);
                        worknoEdt.setFocusable(true);
                        worknoEdt.setFocusableInTouchMode(true);
                        worknoEdt.requestFocus();
                        worknoEdt.findFocus();
                        worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {

                                return null;
                            }
                        }});
                    } else {
                        // Read before the field is locked and the dialog is shown, so the trimmed
                        // text is what gets checked.
                        String etcode = barcodeEdt.getText().toString().trim();
                        ProcessDialogUtils.showProcessDialog(RecycleActivity.this);
                        // 条码EDT
                        barcodeEdt.setEnabled(false);
                        barcodeEdt.setFocusable(false);
                        barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {

                                return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                            }
                        }});
                        if (!TextUtils.isEmpty(etcode)) {
                            if (collectType == 2) {
                                if (pieceList != null && pieceList.size() > 0) {
                                    pieceList.removeAll(pieceList);//先清空pielist 的数据
                                }
                                if (pieceAdapter != null) {
                                    pieceAdapter.notifyDataSetChanged();
                                }
                            }
                            // 去重复
                            if (pieceList.size() > 0) {
                                boolean isDuplicate = Removeduplicate.removeBarCode(etcode, pieceList);
                                if (isDuplicate == true) {
                                    barcodeEdt.setEnabled(true);
                                    barcodeEdt.setText("");
                                    barcodeEdt.setFocusable(true);
                                    barcodeEdt.setFocusableInTouchMode(true);
                                    barcodeEdt.requestFocus();
                                    barcodeEdt.findFocus();
                                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                        public CharSequence filter(CharSequence source,
                                                                   int start, int end, Spanned dest, int dstart,
                                                                   int dend) {

                                            return null;
                                        }
                                    }});
                                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                                    // 关闭对话框
                                    ProcessDialogUtils.closeProgressDilog();
                                    CommonUtil.setDefault(2,
                                            getApplicationContext());
                                    if (collectType == 2) {
                                        CommonUtil.showRepeatDialog("条码" + etcode + "重复", RecycleActivity.this);
                                    } else if (collectType == 1) {
                                        CustomToast.showToast(
                                                RecycleActivity.this.getApplicationContext(),
                                                "条码" + etcode + "重复", 2000);
                                    }

                                    // Returning true consumes the GO action in the duplicate case
                                    // as well.
                                    return true;
                                }
                            }
                            // 声明一个HandlerThread
                            thread = null;
                            thread = new HandlerThread("BarCoderThread", 5);
                            thread.start();
                            // 获取在子线程中创建的handler对象
                            mHandler = null;
                            mHandler = new Handler(thread.getLooper());
							/*
				             * 在子线程中执行操作
							 */
                            BarcodeRunnable barcodeRunnable = new BarcodeRunnable(etcode, obj);
                            mHandler.post(barcodeRunnable);
                        } else {
                            ProcessDialogUtils.closeProgressDilog();
                            CustomToast.showToast(RecycleActivity.this
                                    .getApplicationContext(), "请输入产品条码", 2000);
                            barcodeEdt.setEnabled(true);
                            barcodeEdt.setText("");
                            barcodeEdt.setFocusable(true);
                            barcodeEdt.setFocusableInTouchMode(true);
                            barcodeEdt.requestFocus();
                            barcodeEdt.findFocus();
                            barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end, Spanned dest, int dstart,
                                                           int dend) {

                                    return null;
                                }
                            }});
                            CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                        }
                    }
                }
                return true;
            }
        });
    }

    // 在子线程中提交采集明细
    private void getDataSaveBarCode() {
        // Runs SavePieceRunnable on a new HandlerThread. The caller has already shown the dialog
        // and disabled saveBtn. The reply comes back through saveResultHandler what 2, or through
        // saveValidHandler on an exception, and both turn the button back on.
        thread = null;
        thread = new HandlerThread("SavePieceThread", 5);
        thread.start();
        mHandler = new Handler(thread.getLooper());
        SavePieceRunnable savePieceRunnable = new SavePieceRunnable(obj);
        mHandler.post(savePieceRunnable);
    }

    /**
     * Pieces that were not saved are dropped before the screen closes, so nothing left in the list
     * gets uploaded.
     */
    @Override
    public void onBackPressed() {
        if (pieceList != null && pieceList.size() > 0) {
            pieceList.clear();
        }

        super.onBackPressed();
    }

    /**
     * Both volume keys act as the save button in collect type 1. A held key repeats with
     * getRepeatCount() above 0, so only the first press acts. Both keys are consumed in every
     * collect type, so they never reach the default volume handling on this screen. Other keys go
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSuccess = false;
        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getRepeatCount() == 0) {
                    //根据按生产序号采集验证生产序号
                    if (collectType == 1) {
                        //生产序号
                        String workno = worknoEdt.getText().toString();

                        if (TextUtils.isEmpty(workno)) {
                            CustomToast.showToast(RecycleActivity.this
                                    .getApplicationContext(), "生产工号不能为空",
                                    2000);
                            worknoEdt.setEnabled(true);
                            worknoEdt.setFocusable(true);
                            worknoEdt.setFocusableInTouchMode(true);
                            worknoEdt.requestFocus();
                            worknoEdt.findFocus();
                            worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end, Spanned dest, int dstart, int dend) {

                                    return null;
                                }
                            }});
                        } else if (userCodeIsValid == false) {
                            CustomToast.showToast(RecycleActivity.this.getApplicationContext(), "请在生产工号输入框内按回车键验证生产工号", 2000);
                            worknoEdt.setEnabled(true);
                            worknoEdt.setFocusable(true);
                            worknoEdt.setFocusableInTouchMode(true);
                            worknoEdt.requestFocus();
                            worknoEdt.findFocus();
                            worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end, Spanned dest, int dstart,
                                                           int dend) {

                                    return null;
                                }
                            }});
                        } else if (pieceList.size() == 0) {
                            ProcessDialogUtils.closeProgressDilog();
                            CustomToast.showToast(RecycleActivity.this
                                    .getApplicationContext(), "没有可提交的明细信息", 2000);
                        } else {
                            ProcessDialogUtils.showProcessDialog(RecycleActivity.this);
                            if (saveBtn.isEnabled()) {
                                // 锁定保存按钮
                                saveBtn.setEnabled(false);
                                getDataSaveBarCode();
                            }
                        }
                    }
                }
                isSuccess = true;
                break;

            // Same steps as the volume-up case, except that the empty-list branch does not close
            // the dialog first.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getRepeatCount() == 0) {
                    //根据按生产序号采集验证生产序号
                    if (collectType == 1) {
                        //生产序号
                        String workno = worknoEdt.getText().toString();

                        if (TextUtils.isEmpty(workno)) {
                            CustomToast.showToast(RecycleActivity.this
                                    .getApplicationContext(), "生产工号不能为空",
                                    2000);
                            worknoEdt.setEnabled(true);
                            worknoEdt.setFocusable(true);
                            worknoEdt.setFocusableInTouchMode(true);
                            worknoEdt.requestFocus();
                            worknoEdt.findFocus();
                            worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end, Spanned dest, int dstart,
                                                           int dend) {

                                    return null;
                                }
                            }});
                        } else if (userCodeIsValid == false) {
                            CustomToast.showToast(RecycleActivity.this
                                    .getApplicationContext(), "请在生产工号输入框内按回车键验证生产工号", 2000);
                            worknoEdt.setEnabled(true);
                            worknoEdt.setFocusable(true);
                            worknoEdt.setFocusableInTouchMode(true);
                            worknoEdt.requestFocus();
                            worknoEdt.findFocus();
                            worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end, Spanned dest, int dstart,
                                                           int dend) {

                                    return null;
                                }
                            }});
                        } else if (pieceList.size() == 0) {
                            CustomToast.showToast(RecycleActivity.this
                                    .getApplicationContext(), "没有可提交的明细信息", 2000);
                        } else {
                            ProcessDialogUtils.showProcessDialog(RecycleActivity.this);
                            if (saveBtn.isEnabled()) {
                                // 锁定保存按钮
                                saveBtn.setEnabled(false);
                                getDataSaveBarCode();
                            }
                        }
                    }
                }
                isSuccess = true;
                break;
            default:
                isSuccess = super.onKeyDown(keyCode, event);
                break;
        }
        return isSuccess;
    }

    /**
     * @Description: 三个子线程
     */
    // 线程
    private class BarcodeRunnable implements Runnable {

        /**
         * The barcode has already been trimmed and had newlines removed by the caller.
         */
        String barcode;

        Object obj;

        public BarcodeRunnable(String barcode, Object obj) {
            this.barcode = barcode;
            this.obj = obj;
        }

        /**
         * Checks one barcode against CHECK_RECYCLING_BARCODE while holding the shared lock and
         * builds a Piece from the reply. In type 1 it sends a new list to saveResultHandler as
         * what 4. In type 2 it also saves the barcode through ADD_WORK_PIECE and sends the reply
         * as what 3. Server refusals go to exceptionHandler as what 2, and exceptions go there as
         * what 0.
         */
        public void run() {
            // 同步化对象
            synchronized (obj) {
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("accountCode", accountCode);
                    jsonObject.put("userCode", piece_userCode);
                    jsonObject.put("userPassword", userPassword);
                    jsonObject.put("sessionKey", sessionKey);
                    jsonObject.put("procedureID", proId);
                    jsonObject.put("barcode", barcode);
                    client = null;
                    client = new WebClient();
                    String result = client.doPost("http://" + serverAddress_Ip
                                    + ":" + serverAddress_Port + Constants.CHECK_RECYCLING_BARCODE,
                            jsonObject.toString(), "application/json");
                    // The reply wraps its payload in "d", and Status 0 means the call succeeded.
                    // If "d" is missing, dataObj is null, and the resulting exception is reported
                    // by the generic catch as "网络连接异常".
                    JSONObject root = new JSONObject(result);
                    JSONObject dataObj = (JSONObject) root.opt("d");
                    int status = dataObj.optInt("Status");
                    String message = dataObj.optString("Message");
                    if (status == 0) {
                        // Result is itself JSON text that holds an array, and only its first
                        // object is read. An empty array makes get(0) throw a JSONException, which
                        // is reported as "json数据异常".
                        String result2 = dataObj.optString("Result");
                        JSONArray jsonArray = new JSONArray(result2);
                        JSONObject object2 = (JSONObject) jsonArray.get(0);
                        outErrMsg = object2.optString("out_errMsg");
                        // Any out_errMsg other than the text "null" refuses the barcode. The
                        // refusal goes to exceptionHandler with the status, which is 0 on this
                        // path.
                        if (!(outErrMsg.equals("null"))) {
                            Message msg = new Message();
                            msg.what = 2;
                            Bundle bundle = new Bundle();
                            bundle.putInt("Status", status);
                            bundle.putString("Message", outErrMsg);
                            msg.setData(bundle);
                            exceptionHandler.sendMessage(msg);
                            return;
                        }

                        // All three callers post this runnable only from a branch where
                        // userCodeIsValid was true. So a new Piece is built here carrying the
                        // checked work number's identity.
                        if (userCodeIsValid == true) {
                            // 初始化产品信息
                            piece = null;
                            piece = new Piece();
                            piece.setUserId(userID);
                            piece.setUserCode(userCode);
                            piece.setUserName(userName);
                        }

                        // 不存在
                        produceCodeIsValid = true;
                        out_goodsID = object2.optString("out_goodsID");
                        piece.setGoodsId(out_goodsID);

                        out_goodsCode = object2.optString("out_goodsCode");
                        piece.setGoodsCode(out_goodsCode);

                        out_goodsName = object2.optString("out_goodsName");
                        piece.setGoodsName(out_goodsName);
                        // 条码
                        piece.setBarCode(barcode);
                        //商标
                        String trademarkName = object2
                                .optString("out_logoName");
                        piece.setTrademarkName(trademarkName);

                        // 灌浆次数
                        String groutingNum = object2
                                .optString("out_groutingNum");
                        // 膜号
                        String mouldCode = object2.optString("out_mouldCode");
                        // 灌浆日期
                        String groutingDate = object2
                                .optString("out_groutingdate");
                        // 灌浆工号
                        String groutingcode = object2.optString("out_groutingUserCode");
                        // 是否公共坯体
                        String publicBodyFlag = object2.optString("out_ispublicbody");
                        piece.setGroutingUserCode(groutingcode);
                        // 灌浆模号
                        piece.setMouldNo(mouldCode);

                        // 灌浆次数
                        if (!(groutingNum.equals("null"))) {
                            // The literal "null" is skipped. Any other non-numeric text makes
                            // parseInt throw, and the Exception catch below turns that into the
                            // "网络连接异常" message.
                            piece.setGroutingNum(Integer.parseInt(groutingNum));
                        }
                        // 灌浆日期
                        if (!(TextUtils.isEmpty(groutingDate))) {
                            // A date with "/" goes through dateStringConverter and one with "-"
                            // through commonDateConverter. Any other non-empty text is stored
                            // unchanged, and an empty date is stored as "".
                            if (groutingDate.contains("/")) {
                                groutingDate = CommonUtil
                                        .dateStringConverter(groutingDate);
                            } else if (groutingDate.contains("-")) {
                                groutingDate = CommonUtil
                                        .commonDateConverter(groutingDate);
                            }
                            piece.setGroutingDate(groutingDate);
                        } else {
                            piece.setGroutingDate("");
                        }
                        piece.setPublicBilletFlag(publicBodyFlag);

                        // The Piece goes into a copy at index 0, so the newest scan comes first.
                        // The main thread swaps pieceList for this copy, so this worker thread
                        // never changes the list the adapter is showing.
                        List<Piece> newList = new ArrayList<Piece>(pieceList);
                        newList.add(0, piece);
                        //按个人回收时直接提交后台
                        if (collectType == 1) {
                            Message msg = new Message();

                            // In type 1 the piece is only queued; saveResultHandler what 4 shows
                            // it and updates the count on saveBtn.
                            msg.what = 4;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("pieceList",
                                    (Serializable) newList);
                            msg.setData(bundle);

                            saveResultHandler.sendMessage(msg);
                        } else if (collectType == 2) {

                            // Type 2 saves this single barcode at once. The body has the same
                            // shape SavePieceRunnable sends for a batch, here with one entity.
                            jsonObject = new JSONObject();
                            jsonObject.put("accountCode", accountCode);
                            jsonObject.put("userCode", piece_userCode);

                            jsonObject.put("userPassword", userPassword);
                            jsonObject.put("sessionKey", sessionKey);
                            jsonObject.put("procedureID", proId);
                            JSONArray productionDataEntitys = new JSONArray();
                            JSONObject jsonobj = new JSONObject();
                            // userID must parse as a long; otherwise the generic catch reports
                            // "网络连接异常".
                            jsonobj.put("UserID", Long.parseLong(userID));
                            jsonobj.put("UserCode", userCode);
                            jsonobj.put("UserName", userName);
                            jsonobj.put("Barcode", barcode);
                            productionDataEntitys.put(jsonobj);
                            jsonObject.put("productionDataEntitys",
                                    productionDataEntitys);
                            client = null;
                            client = new WebClient();
                            String result_save = client.doPost(
                                    "http://" + serverAddress_Ip + ":"
                                            + serverAddress_Port + Constants.ADD_WORK_PIECE,
                                    jsonObject.toString(), "application/json");
                            Message msg = new Message();

                            // The raw save reply and the one-item list both go to
                            // saveResultHandler what 3, which keeps the list only if the save
                            // succeeded.
                            msg.what = 3;
                            Bundle bundle = new Bundle();
                            bundle.putString("result", result_save);
                            bundle.putSerializable("pieceList",
                                    (Serializable) newList);
                            msg.setData(bundle);

                            saveResultHandler.sendMessage(msg);
                        }

                    } else {
                        Message msg = new Message();

                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putInt("Status", status);
                        bundle.putString("Message", message);
                        msg.setData(bundle);

                        exceptionHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // what 0 makes exceptionHandler close the dialog, quit the worker looper and
                    // reopen the barcode field.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "json数据异常");
                    msg.setData(bundle);
                    exceptionHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Any other exception, including a failure inside doPost, also uses what 0, so
                    // the barcode field is reopened in every case.
                    e.printStackTrace();
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "网络连接异常");
                    msg.setData(bundle);
                    msg.what = 0;
                    exceptionHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * @Description: 保存
     */
    private class SavePieceRunnable implements Runnable {


        /**
         * Uploads every piece in pieceList in one ADD_WORK_PIECE request while holding obj, so it
         * never overlaps a barcode check. The reply goes to saveResultHandler what 2. Exceptions
         * go to saveValidHandler what 0, which turns saveBtn back on and leaves the list in place
         * for a retry.
         */
        Object obj;

        public SavePieceRunnable(Object obj) {


            this.obj = obj;
        }

        // 线程
        public void run() {
            // 同步化对象
            synchronized (this.obj) {
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("accountCode", accountCode);
                    jsonObject.put("userCode", piece_userCode);
                    jsonObject.put("userPassword", userPassword);
                    jsonObject.put("sessionKey", sessionKey);
                    jsonObject.put("procedureID", proId);

                    JSONArray productionDataEntitys = new JSONArray();
                    String barcode;
                    String userCode;
                    String userName;
                    // One entity per piece, in list order (newest first). The callers only start a
                    // save when the list holds at least one piece.
                    for (Piece p : pieceList) {
                        JSONObject entity = new JSONObject();
                        // A user id that does not parse as a long throws NumberFormatException,
                        // which the generic catch reports as "网络连接异常".
                        entity.put("UserID", Long.parseLong(p.getUserId()));
                        userCode = p.getUserCode();
                        entity.put("UserCode", userCode);
                        userName = p.getUserName();
                        entity.put("UserName", userName);
                        barcode = p.getBarCode();
                        entity.put("Barcode", barcode);
                        productionDataEntitys.put(entity);
                    }

                    jsonObject.put("productionDataEntitys",
                            productionDataEntitys);


                    client = null;
                    client = new WebClient();
                    String result = client.doPost(
                            "http://" + serverAddress_Ip + ":"
                                    + serverAddress_Port + Constants.ADD_WORK_PIECE,
                            jsonObject.toString(), "application/json");
                    Message msg = new Message();
                    msg.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("saveResult", result);
                    msg.setData(bundle);
                    saveResultHandler.sendMessage(msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "json数据异常");
                    msg.setData(bundle);
                    saveValidHandler.sendMessage(msg);
                    ProcessDialogUtils.closeProgressDilog();
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "网络连接异常");
                    msg.setData(bundle);
                    saveValidHandler.sendMessage(msg);
                }
            }

        }
    }

    /**
     * @Description: 验证个人
     */
    private class UserRunnable implements Runnable {
        /**
         * Work number to check in type 1. It is null when the no-argument constructor is used,
         * which is the type-2 start-up case.
         */
        String workno;

        public UserRunnable(String workno) {
            this.workno = workno;
        }

        public UserRunnable() {

        }

        // 线程
        public void run() {
            // Sends the work number to PRODUCER_NO_VALID and hands the raw reply to worknoHandler
            // as what 0, so parsing happens on the main thread. Unlike the other two runnables, it
            // takes no lock. On any exception it sends exceptionHandler what 1, which reopens the
            // work-number field in type 1.
            try {
                jsonObject = new JSONObject();
                // Both types send the same login fields and differ only in procedureUserCode: the
                // typed work number in type 1 and the signed-in user's code in type 2. Any other
                // collect type sends an empty object.
                switch (collectType) {
                    //按生产拾录
                    case 1:
                        jsonObject.put("accountCode", accountCode);
                        jsonObject.put("userCode", piece_userCode);
                        jsonObject.put("userPassword", userPassword);
                        jsonObject.put("sessionKey", sessionKey);
                        jsonObject.put("procedureID", proId);
                        //生产序号
                        jsonObject.put("procedureUserCode", workno);
                        break;
                    //按个人拾录
                    case 2:
                        jsonObject.put("accountCode", accountCode);
                        jsonObject.put("userCode", piece_userCode);
                        jsonObject.put("userPassword", userPassword);
                        jsonObject.put("sessionKey", sessionKey);
                        jsonObject.put("procedureID", proId);
                        jsonObject.put("procedureUserCode", piece_userCode);
                        break;
                    default:
                        break;
                }

                // The reply is passed on as text without being checked here.
                client = new WebClient();
                String result = client.doPost(
                        "http://" + serverAddress_Ip + ":"
                                + serverAddress_Port + Constants.PRODUCER_NO_VALID,
                        jsonObject.toString(), "application/json");
                Message msg = new Message();

                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("worknoResult", result);
                msg.setData(bundle);
                worknoHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("message", "网络连接异常");
                msg.setData(bundle);
                msg.what = 1;
                exceptionHandler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes the text that CaptureActivity returned for request 102 under the extra "result" and
     * puts it into whichever EditText has focus. Nothing happens if focus is anywhere else. Only
     * barcode_edt then runs the barcode check, with the same gating, type-2 list reset and
     * duplicate handling as the GO action. Text placed in the work-number field is not checked
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {// 二维码
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");

                View rootview = this.getWindow().getDecorView();
                View focusView = rootview.findFocus();
                // A null focus view also fails instanceof, so it returns here too.
                if (!(focusView instanceof EditText)) {
                    return;
                }
                EditText currentEdt = (EditText) focusView;
                int viewId = currentEdt.getId();
                // setText fires the field's TextWatcher. The scanned text has no \n, so the
                // watcher does not submit it, and the check runs only once, below.
                currentEdt.setText(scanResult);
                currentEdt.setSelection(scanResult.length());
                switch (viewId) {
                    case R.id.barcode_edt:
                        // 条码
                        String etcode = currentEdt.getText().toString()
                                .trim();
                        String workno = worknoEdt.getText().toString();

                        if (TextUtils.isEmpty(workno)) {
                            CustomToast.showToast(RecycleActivity.this
                                    .getApplicationContext(), "生产工号不能为空",
                                    2000);
                            worknoEdt.setEnabled(true);
                            worknoEdt.setFocusable(true);
                            worknoEdt.setFocusableInTouchMode(true);
                            worknoEdt.requestFocus();
                            worknoEdt.findFocus();
                            worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end, Spanned dest, int dstart,
                                                           int dend) {

                                    return null;
                                }
                            }});

                        } else if (userCodeIsValid == false) {
                            CustomToast.showToast(RecycleActivity.this.getApplicationContext(), "请在生产工号输入框内按回车键验证生产工号", 2000);
                            worknoEdt.setEnabled(true);
                            worknoEdt.setFocusable(true);
                            worknoEdt.setFocusableInTouchMode(true);
                            worknoEdt.requestFocus();
                            worknoEdt.findFocus();
                            worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end, Spanned dest, int dstart,
                                                           int dend) {

                                    return null;
                                }
                            }});
                        } else {
                            // 条码EDT
                            barcodeEdt.setEnabled(false);
                            barcodeEdt.setFocusable(false);
                            barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end, Spanned dest, int dstart,
                                                           int dend) {

                                    return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                                }
                            }});
                            // The dialog is shown after the field is locked. Every exit below
                            // either closes it or leaves it to the request's result handler.
                            ProcessDialogUtils.showProcessDialog(RecycleActivity.this);
                            if (!TextUtils.isEmpty(etcode)) {
                                if (collectType == 2) {
                                    if (pieceList != null && pieceList.size() > 0) {
                                        pieceList.removeAll(pieceList);//先清空pielist 的数据
                                    }
                                    if (pieceAdapter != null) {
                                        pieceAdapter.notifyDataSetChanged();
                                    }
                                }
                                // 去重复
                                if (pieceList.size() > 0) {
                                    boolean isDuplicate = Removeduplicate.removeBarCode(etcode, pieceList);
                                    if (isDuplicate == true) {

                                        barcodeEdt.setEnabled(true);
                                        barcodeEdt.setText("");
                                        barcodeEdt.setFocusable(true);
                                        barcodeEdt.setFocusableInTouchMode(true);
                                        barcodeEdt.requestFocus();
                                        barcodeEdt.findFocus();
                                        barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                            public CharSequence filter(CharSequence source,
                                                                       int start, int end, Spanned dest, int dstart,
                                                                       int dend) {

                                                return null;
                                            }
                                        }});
                                        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                                        // 关闭对话框
                                        ProcessDialogUtils.closeProgressDilog();
                                        CommonUtil.setDefault(2, getApplicationContext());
                                        if (collectType == 2) {
                                            CommonUtil.showRepeatDialog("条码" + etcode + "重复", RecycleActivity.this);
                                        } else if (collectType == 1) {
                                            CustomToast.showToast(RecycleActivity.this.getApplicationContext(), "条码" + etcode + "重复",
                                                    2000);
                                        }
                                        return;
                                    }
                                }
                                // 声明一个HandlerThread
                                thread = null;
                                thread = new HandlerThread("BarCoderThread", 5);
                                thread.start();
                                // 获取在子线程中创建的handler对象
                                mHandler = null;
                                mHandler = new Handler(thread.getLooper());
							/*
				             * 在子线程中执行操作
							 */
                                BarcodeRunnable barcodeRunnable = new BarcodeRunnable(etcode, obj);
                                mHandler.post(barcodeRunnable);
                            } else {
                                ProcessDialogUtils.closeProgressDilog();
                                CustomToast.showToast(RecycleActivity.this
                                        .getApplicationContext(), "请输入产品条码", 2000);
                                barcodeEdt.setEnabled(true);
                                barcodeEdt.setText("");
                                barcodeEdt.setFocusable(true);
                                barcodeEdt.setFocusableInTouchMode(true);
                                barcodeEdt.requestFocus();
                                barcodeEdt.findFocus();
                                barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                    public CharSequence filter(CharSequence source,
                                                               int start, int end, Spanned dest, int dstart,
                                                               int dend) {

                                        return null;
                                    }
                                }});
                                CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                            }
                        }
                        break;

                }
            }
        }
    }

    /**
     * Writes back the snapshot in user, so anything typed during the 300 ms delay is overwritten.
     * It then puts the cursor at the end; for example "ab1" becomes "AB1" with the cursor after
     * the "1".
     */
    Runnable worknoUpperCase = new Runnable() {
        public void run() {
            // 字母转换为大写
            worknoEdt.setText(user.toUpperCase());
            // 光标显示到最后
            worknoEdt.setSelection(user.length());
        }
    };
    /**
     * Same as worknoUpperCase for the barcode field, using the barcodeUpper snapshot.
     */
    Runnable BarcodeUpperCase = new Runnable() {
        public void run() {
            // 字母转换为大写
            barcodeEdt.setText(barcodeUpper.toUpperCase());
            // 光标显示到最后
            barcodeEdt.setSelection(barcodeUpper.length());
        }
    };

    // 异常处理Handler
    private Handler exceptionHandler = new Handler() {
        // Runs on the main thread because this Handler is created while the activity is
        // constructed. what 0 is a barcode or save-reply error and reopens the barcode field. what
        // 1 is a work-number error and reopens the work-number field in type 1. what 2 is a server
        // refusal of a barcode, shown with its status. Every case closes the dialog and quits the
        // current worker looper.
        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case 0:
                    // 关闭对话框
                    ProcessDialogUtils.closeProgressDilog();
                    // removeCallbacksAndMessages(null) drops anything still queued on the worker
                    // thread, and quit() then ends that HandlerThread.
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    String context = msg.getData().getString("message");
                    CommonUtil.setDefault(2, getApplicationContext());
                    CustomToast.showToast(RecycleActivity.this
                            .getApplicationContext(), context, 2000);

                    barcodeEdt.setEnabled(true);
                    barcodeEdt.setText("");
                    barcodeEdt.setFocusable(true);
                    barcodeEdt.setFocusableInTouchMode(true);
                    barcodeEdt.requestFocus();
                    barcodeEdt.findFocus();
                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {

                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                    break;
                case 1:
                    // 关闭对话框
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    String context1 = msg.getData().getString("message");
                    CommonUtil.setDefault(2, getApplicationContext());
                    CustomToast.showToast(RecycleActivity.this
                            .getApplicationContext(), context1, 2000);
                    // In type 2 the work-number field stays locked with the signed-in user's code.
                    if (collectType == 1) {
                        worknoEdt.setEnabled(true);
                        worknoEdt.setText("");
                        worknoEdt.setFocusable(true);
                        worknoEdt.setFocusableInTouchMode(true);
                        worknoEdt.requestFocus();
                        worknoEdt.findFocus();
                        worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {

                                return null;
                            }
                        }});
                    }

                    break;
                case 2:
                    // 关闭对话框
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    // Status and Message are the values BarcodeRunnable put in the Bundle; the
                    // Message is out_errMsg when Status was 0.
                    Bundle dataBundle = msg.getData();
                    int status = dataBundle.getInt("Status");
                    String message = dataBundle.getString("Message");
                    barcodeEdt.setEnabled(true);
                    barcodeEdt.setText("");
                    barcodeEdt.setFocusable(true);
                    barcodeEdt.setFocusableInTouchMode(true);
                    barcodeEdt.requestFocus();
                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                    CommonUtil.setDefault(2, getApplicationContext());
                    CommonUtil.showBarCodeAlertDialog(status, message, RecycleActivity.this, barcodeEdt,
                            null, null);
                    break;
            }

        }

    };

    // 保存验证Handler
    Handler saveValidHandler = new Handler() {
        // Receives only exceptions from SavePieceRunnable. It closes the dialog, quits the worker
        // looper, shows the message and turns saveBtn back on so the user can retry with the same
        // list.
        @Override

        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    // 关闭对话框
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    String context = msg.getData().getString("message");
                    CommonUtil.setDefault(2, getApplicationContext());
                    CustomToast.showToast(RecycleActivity.this
                            .getApplicationContext(), context, 2000);
                    saveBtn.setEnabled(true);
                    break;
                default:
                    break;
            }

        }

    };

    // 生产序号
    private Handler worknoHandler = new Handler() {

        // Parses the work-number reply on the main thread. Status 0 with an ErrMsg of "null"
        // accepts the work number: the barcode field opens, the identity is stored and
        // userCodeIsValid becomes true. Any other ErrMsg, or a non-zero Status, sets
        // userCodeIsValid false and shows showWorkNoAlertDialog. A parse failure goes to
        // exceptionHandler what 1.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    int status = 2;
                    String message = "";
                    String result;
                    JSONObject object;
                    String bundle = msg.getData().getString("worknoResult");
                    //关闭对话框
                    ProcessDialogUtils.closeProgressDilog();
                    try {

                        JSONObject root = new JSONObject(bundle);
                        JSONObject dataObj = (JSONObject) root.opt("d");
                        status = dataObj.getInt("Status");
                        message = dataObj.getString("Message");

                        if (status == 0) {
                            result = dataObj.optString("Result");
                            // Here Result is a single JSON object, whereas in the barcode and save
                            // replies it is an array.
                            object = new JSONObject(result);

                            outErrMsg = object.optString("ErrMsg");
                            if (outErrMsg.equals("null")) {
                                barcodeEdt.setEnabled(true);
                                barcodeEdt.setText("");
                                barcodeEdt.setFocusable(true);
                                barcodeEdt.setFocusableInTouchMode(true);
                                barcodeEdt.requestFocus();
                                barcodeEdt.findFocus();
                                barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                    public CharSequence filter(CharSequence source,
                                                               int start, int end, Spanned dest, int dstart,
                                                               int dend) {

                                        return null;
                                    }
                                }});
                                CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

                                // getString throws if a key is missing. The catch below then
                                // reports "json数据异常", and userCodeIsValid keeps its earlier value
                                // because it has not been set yet.
                                userID = object.getString("UserID");
                                userCode = object.getString("UserCode");
                                userName = object.getString("UserName");
                                userCodeIsValid = true;
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                // 隐藏键盘
                                InputMethodManager im = (InputMethodManager) worknoEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The keyboard is hidden once the work number is accepted, before
                                // the first barcode arrives.
                                im.hideSoftInputFromWindow(RecycleActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            } else {
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }
                                userCodeIsValid = false;
                                if (collectType == 1) {
                                    worknoEdt.setEnabled(true);
                                    worknoEdt.setText("");
                                    worknoEdt.setFocusable(true);
                                    worknoEdt.setFocusableInTouchMode(true);
                                    worknoEdt.requestFocus();
                                    // An empty filter array removes the read-only filter so the
                                    // user can type a new work number.
                                    worknoEdt.setFilters(new InputFilter[0]);
                                }
                                CommonUtil.setDefault(2, getApplicationContext());
                                //显示对话框
                                CommonUtil.showWorkNoAlertDialog(status, outErrMsg, RecycleActivity.this, worknoEdt, barcodeEdt, null, null, collectType);
                            }
                        } else {
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                            userCodeIsValid = false;
                            CommonUtil.setDefault(2, getApplicationContext());
                            //显示对话框
                            CommonUtil.showWorkNoAlertDialog(status, message, RecycleActivity.this, worknoEdt, barcodeEdt, null, null, collectType);
                        }
                    } catch (Exception e) {
                        // The worker looper is quit before the failure is passed to
                        // exceptionHandler, which tries the same quit again and shows the message.
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        e.printStackTrace();
                        Message errMsg = new Message();
                        errMsg.what = 1;
                        Bundle errBundle = new Bundle();
                        errBundle.putString("message", "json数据异常");
                        errMsg.setData(errBundle);
                        exceptionHandler.sendMessage(errMsg);
                    }
                    break;
                default:
                    break;
            }

        }

    };

    // 保存
    private Handler saveResultHandler = new Handler() {
        // Handles three results. what 2 is a batch save from SavePieceRunnable. what 3 is a type-2
        // save of a single barcode. what 4 is a type-1 checked barcode to add to the list. Every
        // case ends by quitting the worker thread's looper.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // 存入
                case 2:
                    // 点击采集之后加载信息
                    String saveResult;
                    // 返回Status
                    int datastatus;
                    // 返回错误信息
                    String dataMessage;
                    String temp;
                    // saveBtn is turned back on before the reply is parsed, so a malformed reply
                    // still leaves the button usable.
                    String resultbundle = msg.getData().getString("saveResult");
                    //处理按钮
                    saveBtn.setEnabled(true);
                    ProcessDialogUtils.closeProgressDilog();
                    try {
                        JSONObject root = new JSONObject(resultbundle);
                        JSONObject dataObj = (JSONObject) root
                                .opt("d");
                        datastatus = dataObj.optInt("Status");
                        dataMessage = dataObj.optString("Message");
                        if (datastatus == 0) {
                            // results
                            saveResult = dataObj.optString("Result");

                            // 存入
                            if (collectType == 1) {
                                // In type 1 a new work number check is required before the next
                                // batch.
                                userCodeIsValid = false;
                            }
                            produceCodeIsValid = false;
                            JSONArray jsonArray = new JSONArray(saveResult);
                            JSONObject dataObject = (JSONObject) jsonArray.get(0);
                            temp = dataObject.getString("out_errMsg");

                            // An empty out_errMsg counts as success. The list is emptied and the
                            // label is built after the clear, so it reads "保存(0)". A non-empty
                            // value keeps the list and shows the error through
                            // showSaveAlertDialog.
                            if (TextUtils.isEmpty(temp)) {
                                // 清空listview数据
                                pieceList.removeAll(pieceList);
                                pieceAdapter.notifyDataSetChanged();
                                // 保存个数
                                saveBtn.setText("保存(" + pieceList.size() + ")");
                                //按采集存
                                if (collectType == 1) {
                                    worknoEdt.setEnabled(true);
                                    worknoEdt.setText("");
                                    worknoEdt.setFocusable(true);
                                    worknoEdt.setFocusableInTouchMode(true);
                                    worknoEdt.requestFocus();
                                    worknoEdt.findFocus();
                                    worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                                        public CharSequence filter(CharSequence source,
                                                                   int start, int end, Spanned dest, int dstart,
                                                                   int dend) {

                                            return null;
                                        }
                                    }});

                                } else {
                                    barcodeEdt.setEnabled(true);
                                    barcodeEdt.setText("");
                                    barcodeEdt.setFocusable(true);
                                    barcodeEdt.setFocusableInTouchMode(true);
                                    barcodeEdt.requestFocus();
                                    barcodeEdt.findFocus();
                                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                        public CharSequence filter(CharSequence source,
                                                                   int start, int end, Spanned dest, int dstart,
                                                                   int dend) {

                                            return null;
                                        }
                                    }});
                                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

                                }
                                CustomToast.showToast(RecycleActivity.this.getApplicationContext(), "上传成功", 2000);

                                CommonUtil.playSound(getApplicationContext());
                                // 关闭线程
                                if (null != mHandler) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }// if

                            } else {
                                CommonUtil.showSaveAlertDialog(datastatus, temp, RecycleActivity.this, worknoEdt, barcodeEdt, collectType);
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.getLooper().quit();
                                }

                            }// if
                        } else {

                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                            CommonUtil.setDefault(2, getApplicationContext());
                            //显示对话框
                            CommonUtil.showSaveAlertDialog(datastatus, dataMessage, RecycleActivity.this, worknoEdt, barcodeEdt, collectType);
                            System.gc();
                        }

                    } catch (Exception e) {
                        // A malformed reply is only logged; the list keeps its pieces.
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        e.printStackTrace();
                    }
                    break;

                case 3:
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundlesave = msg.getData();
                    String resultsave = bundlesave.getString("result");
                    try {

                        JSONObject root;
                        root = new JSONObject(resultsave);
                        JSONObject dataObj = root.getJSONObject("d");
                        int status = dataObj.optInt("Status");
                        String message = dataObj.optString("Message");
                        if (status == 0) {
                            // With Status 0 the message is replaced by the first out_errMsg in
                            // Result, so success needs both Status 0 and an empty out_errMsg. For
                            // example, Status 0 with out_errMsg "x" shows "x" in the alert.
                            message = new JSONArray(dataObj.optString("Result")).getJSONObject(0).optString("out_errMsg");
                        }
                        if (status == 0 && TextUtils.isEmpty(message)) {
                            CustomToast.showToast(RecycleActivity.this.getApplicationContext(), "上传成功", 2000);

                            // The one-item list from BarcodeRunnable replaces pieceList only on
                            // success, so the screen then shows just the barcode that was saved.
                            pieceList = (List<Piece>) bundlesave.getSerializable("pieceList");
                            if (pieceAdapter == null) {

                                pieceAdapter = new PieceListMessageAdapter(RecycleActivity.this);
                                pieceAdapter.setData(pieceList);

                                mListView.setAdapter(pieceAdapter);
                            } else {
                                pieceAdapter.setData(pieceList);
                                pieceAdapter.notifyDataSetChanged();
                            }

                            barcodeEdt.setEnabled(true);
                            barcodeEdt.setText("");
                            barcodeEdt.setFocusable(true);
                            barcodeEdt.setFocusableInTouchMode(true);
                            barcodeEdt.requestFocus();
                            barcodeEdt.findFocus();
                            barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end, Spanned dest, int dstart,
                                                           int dend) {

                                    return null;
                                }
                            }});
                            CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                            CommonUtil.playSound(getApplicationContext());
                        } else {
                            barcodeEdt.setEnabled(true);
                            barcodeEdt.setText("");
                            barcodeEdt.setFocusable(true);
                            barcodeEdt.setFocusableInTouchMode(true);
                            barcodeEdt.requestFocus();
                            CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showBarCodeAlertDialog(status, message, RecycleActivity.this, barcodeEdt, null, null);
                        }

                    } catch (JSONException e) {
                        // Sent as what 0, so exceptionHandler also reopens the barcode field. The
                        // looper quit below runs in either case.
                        e.printStackTrace();
                        Message errMsg = new Message();
                        errMsg.what = 0;
                        Bundle errBundle = new Bundle();
                        errBundle.putString("message", "json数据异常");
                        errMsg.setData(errBundle);
                        exceptionHandler.sendMessage(errMsg);
                    }
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    break;
                case 4:
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundlesave1 = msg.getData();
                    // The copy from BarcodeRunnable becomes pieceList. For example, with two
                    // pieces already listed, a new scan makes three and the label reads "保存(3)".
                    pieceList = (List<Piece>) bundlesave1.getSerializable("pieceList");
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    if (pieceAdapter == null) {

                        pieceAdapter = new PieceListMessageAdapter(RecycleActivity.this);
                        pieceAdapter.setData(pieceList);
                        mListView.setAdapter(pieceAdapter);
                    } else {
                        pieceAdapter.setData(pieceList);
                        pieceAdapter.notifyDataSetChanged();
                    }

                    // 保存
                    saveBtn.setText("保存(" + pieceList.size() + ")");

                    // The barcode field is reopened for the next scan, while the work number stays
                    // locked and already checked.
                    barcodeEdt.setEnabled(true);
                    barcodeEdt.setText("");
                    barcodeEdt.setFocusable(true);
                    barcodeEdt.setFocusableInTouchMode(true);
                    barcodeEdt.requestFocus();
                    barcodeEdt.findFocus();
                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {

                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

                    // The keyboard is hidden after each queued scan.
                    InputMethodManager im = (InputMethodManager) barcodeEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(RecycleActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    ProcessDialogUtils.closeProgressDilog();
                    break;

                default:
                    break;

            }

        }

    };

    /**
     * Applies a Configuration reset by setToDefaults, whose fontScale is 1, to the Resources on
     * every call. As a result, resources are read without the device's own font scale.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
