/*
 * Runs one barcode-driven "cancel loading" operation per submission and lists the kiln car it
 * concerns. A barcode reaches the same submit steps in three ways: typed or scanner input ending
 * in a newline, the keyboard GO action, or a camera scan returned through onActivityResult. Each
 * submission clears the list, locks the barcode field and posts a BarcodeRunnable to a new
 * HandlerThread. That runnable makes a check request and then an add request to the server, and
 * reports back to the main thread through SaveBarcodeHandler on success or exceptionHandler on
 * failure. Both handlers unlock the field and stop the worker looper.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.CancelLoadKilnCarAdapter;
import com.braritra.model.CancelLoadKilnCarBean;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.DefectCommonPopMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @类描述：撤销装车
 */
public class CancelLoadKilncarActivity extends Activity {
    private ListView lstview;
    private EditText barcodeEdt;
    private TextView title, backtext, bacodetext;
    private ImageButton back;
    /**
     * Rows for the list view; it holds at most the one bean from the latest successful check,
     * because each submission empties it first. It is changed only on the main thread, including
     * the add posted from the worker.
     */
    private List<CancelLoadKilnCarBean> kilncarlist = null;
    /**
     * Login and server values read from the "user" preferences in onCreate; BarcodeRunnable puts
     * them into every request body and request URL.
     */
    private String accountCode, cancelLoadKilncar_userCode, ServerAddress_ip, ServerAddress_duankou, sessionkey,
            password;
    /**
     * Process id taken from the launching intent and sent as procedureID with both server calls.
     */
    private int procedure;
    private ImageView productRecord;
    private RelativeLayout parent;
    /**
     * Built again by DefectCommonPopMenu on each tap of productRecord, so the toggle below checks
     * only the newest window.
     */
    private PopupWindow mPopupWindow;
    private String model;
    private CancelLoadKilnCarAdapter cancelKilncarAdapter;
    private SharedPreferences preferences;
    /**
     * Hidden while a request is in flight and shown again only after a successful upload.
     */
    private View lin;
    //存储输入条码
    private String barcode, barcodeUpper;
    /**
     * A fresh HandlerThread is started for each submission; mHandler is bound to its looper, and
     * the result handlers quit that looper when they finish.
     */
    private HandlerThread thread;
    /**
     * barcodeUpperH is created when the activity is constructed, so its delayed uppercase
     * runnables run on the main thread.
     */
    private Handler mHandler, barcodeUpperH = new Handler();
    /**
     * Lock shared by every BarcodeRunnable, so the request pairs for two submissions cannot
     * overlap even though each one runs on its own thread.
     */
    private Object object = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_load_kilncar);
        initView();
        title.setText("撤销装车");

        // Reads the extra without a default check, so the launching intent is expected to carry an
        // int "procedureId".
        procedure = getIntent().getExtras().getInt("procedureId");
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);

        cancelLoadKilncar_userCode = preferences.getString("UserCode", "");
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");
        //限制条码输入长度为50
        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
        // Created before the listeners are attached, so any submit path finds a non-null list.
        kilncarlist = new ArrayList<CancelLoadKilnCarBean>();

        AllListeners();
    }

    private void initView() {
        lstview = (ListView) findViewById(R.id.lvListView);
        barcodeEdt = (EditText) findViewById(R.id.barcodetxt);
        // Switches the soft keyboard to a numeric layout; the key listener stays as it was, so
        // letters from a hardware scanner still arrive.
        barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.left_img);
        backtext = (TextView) findViewById(R.id.back);
        bacodetext = (TextView) findViewById(R.id.barcodeTitle2);
        productRecord = (ImageView) findViewById(R.id.search);
        // The search icon is used here as the entry point to the popup menu holding the scan
        // action.
        productRecord.setVisibility(View.VISIBLE);
        parent = ((RelativeLayout) findViewById(R.id.parentRel));
        lin = findViewById(R.id.lin1);

    }

    /**
     * Attaches every UI listener. The three submit paths below repeat the same sequence: show the
     * progress dialog, hide lin, reject an empty barcode, clear the list, lock the field, then
     * start the worker.
     */
    private void AllListeners() {
        backtext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CancelLoadKilncarActivity.this.finish();
            }
        });
        productRecord.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The popup gets the height of the parent layout less the tapped view's height.
                int height = parent.getHeight() - v.getHeight();
                DefectCommonPopMenu recordPopMenu = new DefectCommonPopMenu(
                        CancelLoadKilncarActivity.this, height);
                mPopupWindow = recordPopMenu.getMenu();
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                        LinearLayout scanLay = (LinearLayout) recordPopMenu.menu.findViewById(R.id.scanlay);
                        ImageView scanImg = (ImageView) recordPopMenu.menu.findViewById(R.id.scanimg);
                        TextView scanTitle = (TextView) recordPopMenu.menu.findViewById(R.id.scantitle);
                        scanTitle.setText("扫一扫");
                        scanImg.setBackgroundResource(R.drawable.scan);
                        scanLay.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //打开扫描界面扫描条形码或二维码
                                Intent openCameraIntent = new Intent(CancelLoadKilncarActivity.this, CaptureActivity.class);
                                // Request code 102 is the one onActivityResult matches to read the
                                // scanned text.
                                startActivityForResult(openCameraIntent, 102);
                                if (mPopupWindow.isShowing()) {
                                    mPopupWindow.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CancelLoadKilncarActivity.this.finish();
            }
        });

        // Does two jobs: it schedules conversion of lowercase letters to capitals, and it detects
        // a trailing newline, which triggers submission.
        barcodeEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                barcodeUpper = barcodeEdt.getText().toString();
                for (int i = 0; i < barcodeUpper.length(); i++) {
                    // 97 to 122 is the ASCII range 'a' to 'z'. One delayed post is made for each
                    // lowercase character, so "ab1" queues BarcodeUpperCase twice. After the first
                    // run the text is "AB1", which schedules nothing further.
                    if ((int) barcodeUpper.charAt(i) >= 97 && (int) barcodeUpper.charAt(i) <= 122) {
                        barcodeUpperH.postDelayed(
                                BarcodeUpperCase, 300);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // A scanner that ends its output with a newline submits here without any key
                // action. The newline is stripped after trim, so "123\n" becomes "123".
                if (barcodeEdt.getText().toString().contains("\n")) {
                    barcode = barcodeEdt
                            .getText().toString().trim().replaceAll("\\n", "");
                    ProcessDialogUtils.showProcessDialog(CancelLoadKilncarActivity.this);
                    lin.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(barcode)) {
                        ProcessDialogUtils.closeProgressDilog();
                        Toast.makeText(getApplicationContext(), "条码不能为空", Toast.LENGTH_SHORT).show();

                    } else {

                        if (kilncarlist != null && kilncarlist.size() > 0) {
                            // Removing the list from itself empties it, so the earlier result
                            // disappears before the new request starts.
                            kilncarlist.removeAll(kilncarlist);
                            if (cancelKilncarAdapter != null) {
                                cancelKilncarAdapter.notifyDataSetChanged();
                            }

                        }
                        bacodetext.setText("");
                        // Disabling and unfocusing the field, plus installing the filter below,
                        // keeps the barcode fixed while the worker thread uses it.
                        barcodeEdt.setEnabled(false);
                        barcodeEdt.setFocusable(false);
                        barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start,
                                                       int end, Spanned dest, int dstart, int dend) {

                                // An empty source means a deletion; returning the replaced range
                                // keeps it, so deletions are undone. Any insertion is replaced
                                // with "". Together these block all edits until a handler installs
                                // a new filter.
                                if (source.length() < 1)
                                    return dest.subSequence(dstart, dend);
                                return "";
                            }
                        }
                        });
                        // A new thread is made for every submission; the second argument is its
                        // thread priority.
                        thread = new HandlerThread("BarcodeThread",
                                5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, object);
                        // The runnable takes its own copy of barcode, so later changes to the
                        // field cannot affect the request.
                        mHandler.post(barcodeRunnable);

                    }
                }
            }
        });

        /*edittext监听键盘enter点击事件 */
        barcodeEdt.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v,
                                          int actionId, KeyEvent event) {

                // Only the GO action submits. Unlike the newline path, the value is trimmed but
                // not scanned for embedded newlines.
                if (actionId == EditorInfo.IME_ACTION_GO) {


                    barcode = barcodeEdt
                            .getText().toString().trim();
                    ProcessDialogUtils.showProcessDialog(CancelLoadKilncarActivity.this);
                    lin.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(barcode)) {
                        ProcessDialogUtils.closeProgressDilog();
                        Toast.makeText(getApplicationContext(), "条码不能为空", Toast.LENGTH_SHORT).show();

                    } else {

                        if (kilncarlist != null && kilncarlist.size() > 0) {
                            kilncarlist.removeAll(kilncarlist);
                            if (cancelKilncarAdapter != null) {
                                cancelKilncarAdapter.notifyDataSetChanged();
                            }

                        }
                        bacodetext.setText("");
                        barcodeEdt.setEnabled(false);
                        barcodeEdt.setFocusable(false);
                        barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start,
                                                       int end, Spanned dest, int dstart, int dend) {

                                if (source.length() < 1)
                                    return dest.subSequence(dstart, dend);
                                return "";
                            }
                        }
                        });

                        thread = new HandlerThread("BarcodeThread",
                                5);
                        thread.start();
                        BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, object);
                        mHandler = new Handler(thread.getLooper());
                        mHandler.post(barcodeRunnable);
                    }

                }
                // Returning true for every action id consumes it, so the editor performs no
                // default handling for other actions either.
                return true;
            }
        });

    }

    /**
     * 接收activity返回值  页面跳转中获取扫描结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**返回扫码结果**/
        switch (requestCode) {
            // Matches the request code used when the scan activity is launched from the popup.
            case 102:
                if (resultCode == RESULT_OK) {
                    // The scanner activity returns its text under the "result" extra.
                    String scanResult = data.getExtras().getString("result");
                    View rootview = this.getWindow().getDecorView();
                    View focusView = rootview.findFocus();
                    // The result is applied only if an EditText currently has focus; otherwise it
                    // is dropped.
                    if (!(focusView instanceof EditText)) {
                        return;
                    }
                    EditText v = (EditText) focusView;
                    /*获取焦点edittext id */
                    int id = v.getId();
                    // setText also runs the TextWatcher, so lowercase letters in the scan get
                    // uppercased. A scan containing a newline would also start the newline
                    // submission path.
                    v.setText(scanResult);
                    v.setSelection(scanResult.length());
                    // Only the barcode field is acted on; a scan landing in any other EditText
                    // just fills that field.
                    switch (id) {
                        //判断焦点在哪个输入框 赋值条码value
                        case R.id.barcodetxt:

                            // Taken untrimmed from the field, unlike the two other submit paths.
                            barcode = v.getText().toString();
                            ProcessDialogUtils.showProcessDialog(CancelLoadKilncarActivity.this);
                            lin.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(barcode)) {
                                ProcessDialogUtils.closeProgressDilog();
                                Toast.makeText(this, "条码不能为空", Toast.LENGTH_SHORT).show();

                            } else {

                                if (kilncarlist != null && kilncarlist.size() > 0) {
                                    kilncarlist.removeAll(kilncarlist);
                                    if (cancelKilncarAdapter != null) {
                                        cancelKilncarAdapter.notifyDataSetChanged();
                                    }

                                }
                                bacodetext.setText("");
                                barcodeEdt.setEnabled(false);
                                barcodeEdt.setFocusable(false);
                                barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                    @Override
                                    public CharSequence filter(CharSequence source, int start,
                                                               int end, Spanned dest, int dstart, int dend) {

                                        if (source.length() < 1)
                                            return dest.subSequence(dstart, dend);
                                        return "";
                                    }
                                }
                                });

                                thread = new HandlerThread("BarcodeThread",
                                        5);
                                thread.start();
                                BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, object);
                                mHandler = new Handler(thread.getLooper());
                                mHandler.post(barcodeRunnable);

                            }
                            break;
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the configuration to defaults on every call, so the activity ignores the user's
     * system font scale and similar settings when it measures text.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;

    }

    /**
     * 条码大写
     */
    Runnable BarcodeUpperCase = new Runnable() {
        // Posted from onTextChanged with a 300 ms delay; it rewrites the whole field in capitals
        // and moves the cursor to the end.
        public void run() {
            //把输入的小写转换成大写
            barcodeEdt.setText(barcodeUpper.toUpperCase());//实时替换
            barcodeEdt.setSelection(barcodeUpper.length());//把光标设置为当前输入长度
        }
    };
    /***
     * 检测条码是否符合规定
     */
    public class BarcodeRunnable implements Runnable {
        /**
         * Barcode and lock are captured in the constructor, so each runnable works only on the
         * values it was given at submission.
         */
        String barcode;
        Object obj;

        public BarcodeRunnable(String barcode, Object obj) {
            this.barcode = barcode;
            this.obj = obj;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            // Holding the shared lock for the whole method serializes the check and add calls
            // across submissions.
            synchronized (obj) {

                try {
                    // Check step: asks the server whether this barcode may be cancelled under the
                    // current process.
                    WebClient client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", cancelLoadKilncar_userCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    js.put("procedureID", procedure);
                    js.put("barcode", barcode);
                    String result = client.doPost(
                            ("http://" + ServerAddress_ip + ":"
                                    + ServerAddress_duankou + Constants.serverAction) + "/CheckCancelLoadCar",
                            js.toString(), "application/json");
                    JSONObject j = new JSONObject(result);
                    // The reply is wrapped in a "d" object. A reply without it makes jo null, and
                    // the resulting exception falls through to the generic error path.
                    JSONObject jo = (JSONObject) j.opt("d");
                    int status = jo.optInt("Status");
                    String message = jo.optString("Message");
                    // Status 0 means the call succeeded. Any other status is passed to
                    // exceptionHandler together with the server's Message.
                    if (status == 0) {
                        String result1 = jo.optString("Result");
                        // Result is itself a JSON string, so it is parsed a second time. A
                        // non-empty ErrMsg inside it rejects the barcode.
                        JSONObject jobj = new JSONObject(result1);
                        String errMsg = jobj.optString("ErrMsg");
                        if (TextUtils.isEmpty(errMsg)) {
                            String goodsCode = jobj.optString("GoodsCode");
                            String goodsName = jobj.optString("GoodsName");
                            String kilncarCode = jobj.optString("KilnCarCode");
                            CancelLoadKilnCarBean kilncarbean = new CancelLoadKilnCarBean();
                            kilncarbean.setGoodsCode(goodsCode);
                            kilncarbean.setGoodsName(goodsName);
                            kilncarbean.setKilnCarCode(kilncarCode);

                            final CancelLoadKilnCarBean addBean = kilncarbean;
                            // The bean is added on the main thread through SaveBarcodeHandler's
                            // queue. That queue is the same one that later receives the success
                            // message, so the list already holds the bean when the adapter is
                            // built.
                            SaveBarcodeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    kilncarlist.add(addBean);
                                    if (cancelKilncarAdapter != null) {
                                        cancelKilncarAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                            // Add step: sent only after the check passes, with the same fields as
                            // the first request.
                            WebClient client1 = new WebClient();
                            JSONObject js1 = new JSONObject();
                            js1.put("accountCode", accountCode);
                            js1.put("userCode", cancelLoadKilncar_userCode);
                            js1.put("userPassword", password);
                            js1.put("sessionKey", sessionkey);
                            js1.put("procedureID", procedure);
                            js1.put("barcode", barcode);
                            String result2 = client1.doPost(
                                    ("http://" + ServerAddress_ip + ":"
                                            + ServerAddress_duankou
                                            + Constants.serverAction)
                                            + "/AddCancelLoadCar", js1.toString(),
                                    "application/json");
                            JSONObject j2 = new JSONObject(result2);
                            JSONObject jo2 = (JSONObject) j2.opt("d");
                            int status2 = jo2.optInt("Status");
                            String message2 = jo2.optString("Message");
                            if (status2 == 0) {
                                String result3 = jo2.optString("Result");
                                // Success is a Result holding exactly two quote characters, that
                                // is, an empty JSON string. Any other text is treated as an error
                                // message to show.
                                if (result3.equals("\"\"")) {
                                    Message msg = new Message();
                                    msg.what = 0;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("barcode", barcode);
                                    bundle.putString("message", "上传成功");
                                    msg.setData(bundle);
                                    SaveBarcodeHandler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = 0;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("Status", status2);
                                    bundle.putString("Message", result3);
                                    msg.setData(bundle);
                                    // Failures use message code 0 with "Status"/"Message" keys.
                                    // Network or parse exceptions below use code 1 with a
                                    // lowercase "message" key instead.
                                    exceptionHandler.sendMessage(msg);
                                }
                            } else {
                                Message msg = new Message();
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putInt("Status", status2);
                                bundle.putString("Message", message2);
                                msg.setData(bundle);
                                exceptionHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putInt("Status", status);
                            bundle.putString("Message", errMsg);
                            msg.setData(bundle);
                            exceptionHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putInt("Status", status);
                        bundle.putString("Message", message);
                        msg.setData(bundle);
                        exceptionHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including an unreachable server, bad JSON or a missing "d",
                    // ends here and produces a generic network-error toast.
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "网络连接异常");
                    msg.setData(bundle);
                    exceptionHandler.sendMessage(msg);
                }

            }
        }

    }

    /**
     * 异常处理Handle
     */
    private Handler exceptionHandler = new Handler() {
        // Created without a looper argument while the activity is being constructed, so it handles
        // messages on the main thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Server-reported failure: the field is cleared and unlocked, then an alert shows
                // the status and message.
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundle = msg.getData();
                    int status = bundle.getInt("Status");
                    String message = bundle.getString("Message");
                    barcodeEdt.setEnabled(true);
                    barcodeEdt.setText("");
                    barcodeEdt.setFocusable(true);
                    barcodeEdt.setFocusableInTouchMode(true);
                    barcodeEdt.requestFocus();
                    // Reapplies the 50-character limit once the edit-blocking filter has done its
                    // job.
                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                    CommonUtil.showBarCodeAlertDialog(status, message, CancelLoadKilncarActivity.this, barcodeEdt, null, null);
                    // Called only on failure, with argument 2.
                    CommonUtil.setDefault(2, getApplicationContext());
                    // Quitting the looper ends this submission's HandlerThread; any callbacks
                    // still queued on it are removed first.
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    break;
                // Exception path: only a toast is shown, and lin stays hidden.
                case 1:
                    ProcessDialogUtils.closeProgressDilog();
                    String message1 = msg.getData().getString("message");
                    CustomToast.showToast(getApplicationContext(), message1, 2000);
                    barcodeEdt.setEnabled(true);
                    barcodeEdt.setText("");
                    barcodeEdt.setFocusable(true);
                    barcodeEdt.setFocusableInTouchMode(true);
                    barcodeEdt.requestFocus();
                    barcodeEdt.findFocus();
                    // Returning null accepts every change unaltered, which replaces the filter
                    // that blocked edits during the request.
                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start,
                                                   int end, Spanned dest, int dstart, int dend) {

                            return null;
                        }
                    }
                    });
                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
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

    //上传成功后返回的结果
    Handler SaveBarcodeHandler = new Handler() {
        // Handles the success message posted by BarcodeRunnable once both server calls have
        // passed.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundle = msg.getData();
                    String message = bundle.getString("message");
                    String barcode = bundle.getString("barcode");
                    // Shows the barcode that was just cancelled.
                    bacodetext.setText(barcode);
                    // A new adapter is made on each success. It is what later submissions notify
                    // when they clear or refill kilncarlist.
                    cancelKilncarAdapter = new CancelLoadKilnCarAdapter(CancelLoadKilncarActivity.this, kilncarlist);
                    lstview.setAdapter(cancelKilncarAdapter);
                    CustomToast.showToast(getApplicationContext(), message, 2000);
                    /** 播放提示音 **/
                    CommonUtil.playSound(getApplicationContext());
                    // lin is shown only on this success path; every submission hides it again.
                    lin.setVisibility(View.VISIBLE);
                    barcodeEdt.setEnabled(true);
                    barcodeEdt.setText("");
                    barcodeEdt.setFocusable(true);
                    barcodeEdt.setFocusableInTouchMode(true);
                    barcodeEdt.requestFocus();
                    barcodeEdt.findFocus();
                    // Restores normal editing before reapplying the length limit, in the same
                    // order as the exception path.
                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start,
                                                   int end, Spanned dest, int dstart, int dend) {

                            return null;
                        }
                    }
                    });
                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                    //获取输入法管理  
                    InputMethodManager im = (InputMethodManager) barcodeEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    //隐藏键盘  
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Stops the worker thread for this submission, as the failure handler does.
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
