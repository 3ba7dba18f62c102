/*
 * Scans a barcode on the cover-plate model screen and sends it to a server, one request at a time.
 * A scan ends either with a newline in the text or with the keyboard's Go action. Both paths
 * freeze the input field, show a progress dialog and post a BarcodeRunnable to a new
 * HandlerThread. The runnable builds a JSON request from the credentials read in onCreate and
 * posts it. Its reply goes to barcodeHandler and any failure goes to exceptionHandler; both run on
 * the main thread, close the dialog, quit the worker looper and reopen the field for the next
 * scan.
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
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.ProcessDialogUtils;

import org.json.JSONObject;

/**
 * 盖板型号扫描
 */
public class CoverPlateModelActivity extends Activity{

    /**
     * Barcode input field. While a request runs, an input filter freezes it; when the request
     * ends, it is cleared and refocused.
     */
    private EditText edtBarcode;
    private TextView tvTitle;
    private ImageButton backbtn;
    private TextView backtext;
    /**
     * A new WebClient is created here at the start of each request, on the worker thread.
     */
    private WebClient client = null;

    private String coverPlateModel_userCode;
    private String ServerAddress_ip;
    private String ServerAddress_port;
    private String accountCode;
    private String password;
    private String sessionkey;

    private SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_plate_model);

        // The server address, the port (stored under the key ServerAddress_duankou) and the login
        // details come from the "user" preferences, with empty strings as defaults. They are read
        // once here and sent with every request.
        preferences = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_port = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        coverPlateModel_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");

        initView();
        tvTitle.setText("盖板型号");
        allListeners();


    }

    private void allListeners() {
        backtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edtBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The scan only ends here once a newline appears, as when a scanner appends one;
                // typed digits alone send nothing. Example: text "123\n" is trimmed and stripped
                // of newlines to give "123".
                if (edtBarcode.getText().toString().contains("\n")) {
                    String barcode = edtBarcode.getText().toString().trim().replaceAll("\\n", "");
                    // Text made only of whitespace and newlines becomes empty, so nothing is sent
                    // and the field stays enabled.
                    if (!TextUtils.isEmpty(barcode)) {
                        ProcessDialogUtils.showProcessDialog(CoverPlateModelActivity.this);
                        edtBarcode.setEnabled(false);
                        edtBarcode.setFocusable(false);
                        // This filter freezes the field. An insertion (non-empty source) is
                        // replaced by nothing, and a deletion (empty source) returns the text
                        // being removed, so edits typed into the field are undone.
                        edtBarcode.setFilters(new InputFilter[]{new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                            }
                        }});
                        // Each scan starts its own worker thread and looper. mHandler keeps only
                        // the newest one, and the result handlers quit it when the request ends.
                        thread = new HandlerThread("barcodeThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        // All runnables share one lock, so runnables on different worker threads
                        // send one at a time.
                        BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, lock);
                        mHandler.post(barcodeRunnable);
                    }
                }

            }
        });

        edtBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Go sends the text exactly as typed, without the trimming and newline stripping
                // used in afterTextChanged.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String barcode = edtBarcode.getText().toString();
                    if (!TextUtils.isEmpty(barcode)) {
                        ProcessDialogUtils.showProcessDialog(CoverPlateModelActivity.this);
                        edtBarcode.setEnabled(false);
                        edtBarcode.setFocusable(false);
                        edtBarcode.setFilters(new InputFilter[]{new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                            }
                        }});
                        thread = new HandlerThread("barcodeThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, lock);
                        mHandler.post(barcodeRunnable);
                    }
                }
                // Returning true consumes every editor action, Go or not, so the keyboard's
                // default handling never runs.
                return true;
            }
        });


    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.title);
        edtBarcode = (EditText) findViewById(R.id.edt_barcode);
        // setRawInputType asks for a numeric keyboard without installing a digits-only key
        // listener, so a scanner can still enter other characters.
        edtBarcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        backbtn = (ImageButton) findViewById(R.id.left_img);
        backtext = (TextView) findViewById(R.id.back);
    }


    /**
     * 扫码线程
     */
    private Handler mHandler;
    private HandlerThread thread;
    /**
     * Single monitor shared by every BarcodeRunnable created by the two listeners.
     */
    private Object lock = new Object();

    //异常处理
    private Handler exceptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created with the no-argument Handler constructor in a field initializer, so it is
            // bound to the main thread's looper. It runs there even though the worker thread sends
            // its messages.
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    // mHandler is null until the first scan. After quit the worker thread ends,
                    // which is why each scan creates a new thread in the listeners.
                    if (mHandler !=null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }

                    String message = msg.getData().getString("message");
                    CommonUtil.setDefault(2, getApplicationContext());
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                    edtBarcode.setEnabled(true);
                    edtBarcode.setText("");
                    edtBarcode.setFocusable(true);
                    edtBarcode.setFocusableInTouchMode(true);
                    edtBarcode.requestFocus();
                    edtBarcode.findFocus();
                    // setFilters replaces the whole filter list, including the freezing filter. A
                    // filter that returns null keeps every edit unchanged.
                    edtBarcode.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            return null;
                        }
                    }
                    });
                    CommonUtil.BarcodeMaxLength(edtBarcode, 50);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on a worker thread. It sends one barcode and passes the raw reply, or a failure
     * message, back to the main-thread handlers as what=0 messages.
     */
    public class BarcodeRunnable implements Runnable {

        String barcode;
        Object lock;

        public BarcodeRunnable(String barcode, Object lock) {
            this.barcode = barcode;
            this.lock = lock;

        }

        @Override
        public void run() {
            // The lock is held for the whole network call, so a later scan's runnable on another
            // worker thread waits until this one returns.
            synchronized (lock) {
                try {
                    client = new WebClient();

                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", coverPlateModel_userCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    JSONObject data = new JSONObject();
                    data.put("barcode", barcode);
                    // jsonData is sent as a JSON string inside the outer object, not as a nested
                    // object. Barcode 123 gives the string {"barcode":"123"}.
                    js.put("jsonData", data.toString());
                    js.put("module", "SeatCoverType");
                    js.put("action", "SendGoodsCodeToPLC");
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_port + Constants.serverAction + "/DoAction", js.toString(), "application/json");
                    Message m = new Message();
                    m.what = 0;
                    Bundle b = new Bundle();
                    b.putString("barcodeResult", result);
                    m.setData(b);
                    barcodeHandler.sendMessage(m);
                } catch (Exception e) {
                    // The failure is sent as a "message" entry, the key that exceptionHandler
                    // reads for its toast.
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
    }

    /**
     * Created with the no-argument constructor in a field initializer, so it runs on the main
     * thread and reads the server reply there.
     */
    Handler barcodeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    String json = msg.getData().getString("barcodeResult");

                    try {

                        // The reply's payload is the object under "d". If "d" is missing, opt
                        // gives null and the next line throws; if "d" is not an object, the cast
                        // fails. Both cases end in the catch and show the network error.
                        JSONObject jobj = (JSONObject) new JSONObject(json).opt("d");
                        // optInt returns 0 when Status is absent, so such a reply takes the
                        // success branch.
                        int status = jobj.optInt("Status");
                        String message = jobj.optString("Message");
                        // The dialog is closed and the worker looper quit only after parsing
                        // succeeds. On a parse failure, exceptionHandler does both.
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler !=null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }

                        // Status 0 means success: the field is reopened and cleared, its filters
                        // are reset, and a toast and a sound follow.
                        if (status == 0) {
                            edtBarcode.setEnabled(true);
                            edtBarcode.setText("");
                            edtBarcode.setFocusable(true);
                            edtBarcode.setFocusableInTouchMode(true);
                            edtBarcode.requestFocus();
                            edtBarcode.findFocus();
                            edtBarcode.setFilters(new InputFilter[]{new InputFilter() {
                                @Override
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                    return null;
                                }
                            }
                            });
                            CommonUtil.BarcodeMaxLength(edtBarcode, 50);
                            Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                            CommonUtil.playSound(getApplicationContext());
                        } else {
                            // Any other status reopens and clears the field, then passes the
                            // status and the server message, together with the field, to
                            // CommonUtil.showBarCodeAlertDialog.
                            edtBarcode.setEnabled(true);
                            edtBarcode.setText("");
                            edtBarcode.setFocusable(true);
                            edtBarcode.setFocusableInTouchMode(true);
                            edtBarcode.requestFocus();
                            CommonUtil.BarcodeMaxLength(edtBarcode, 50);
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showBarCodeAlertDialog(status, message, CoverPlateModelActivity.this, edtBarcode, null, null);
                        }

                    } catch (Exception e) {
                        // A null or malformed reply string also lands here, and the field is
                        // reopened through exceptionHandler.
                        e.printStackTrace();
                        Message m = new Message();
                        m.what = 0;
                        Bundle b = new Bundle();
                        b.putString("message", "网络连接异常");
                        m.setData(b);
                        exceptionHandler.sendMessage(m);
                    }

                    break;
                default:
                    break;
            }
        }
    };


}
