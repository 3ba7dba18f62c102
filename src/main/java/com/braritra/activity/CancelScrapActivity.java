/*
 * Runs a two-step cancel-scrap screen: a scanned barcode is looked up on the server, the rows
 * returned are listed, and the save button submits that barcode. Server address, port and login
 * values come from the "user" preferences, and each request runs on a fresh HandlerThread. Workers
 * post their outcome back to resultHandler or exceptionHandler on the main thread, which close the
 * progress dialog, quit the worker looper and restore the barcode field. While a lookup runs, the
 * field is disabled and given an input filter that freezes its text. The filter is lifted when the
 * reply or error arrives.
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
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.CancelPackingAdapter;
import com.braritra.model.BarcodeInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.Removeduplicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flow is lookup first (GetGroutingInfoBybarcode, message 0), then save
 * (AddCancelScrapProduction, message 1). Saving is refused while barcodeList is empty, so a lookup
 * that returned rows must come before a save.
 */
public class CancelScrapActivity extends Activity {

    private TextView title, barcodetxt, backtext;
    private EditText barcodeEdt;
    private WebClient client = null;
    /**
     * Shared lock taken by both runnables, so a lookup and a save started close together run their
     * requests one after the other, not at once.
     */
    private Object obj = new Object();
    /**
     * Holds the rows of only the most recent lookup; every new lookup clears it first, and a
     * successful save clears it too.
     */
    private List<BarcodeInfo> barcodeList;
    private CancelPackingAdapter adapter = null;
    /**
     * Created on the main thread, so the delayed upper-case runnable posted here may touch the
     * views.
     */
    private Handler barcodeUpperH = new Handler();
    private SharedPreferences preferences;
    private String ServerAddress_ip;
    private String ServerAddress_duankou;
    private String accountCode;
    private String cancelScrap_userCode;
    private String password;
    private String sessionkey;
    private String procedureName;
    private ListView cancellstview;
    private Button saveBtn;
    private ImageButton backbtn;
    /**
     * Latest text seen by the watcher; BarcodeUpperCase reads it when it runs, not when it was
     * posted.
     */
    private String barcodeUpper;
    /**
     * Replaced on every request; the result and error handlers quit whichever looper this holds
     * last.
     */
    private Handler mHandler;
    private HandlerThread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_packing);
        initView();
        // Missing keys fall back to the empty string, which then goes straight into the request
        // URL and JSON body.
        preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        cancelScrap_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");
        // Applied again after every setFilters call below, because setFilters replaces the whole
        // filter array, this limit included.
        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
        // The caller must pass a "procedureName" extra; it only sets the title text.
        procedureName = this.getIntent().getExtras().getString("procedureName");
        title.setText(procedureName);
        barcodeList = new ArrayList<BarcodeInfo>();
        allListeners();
    }

    public void initView() {
        title = (TextView) findViewById(R.id.title);
        barcodeEdt = (EditText) findViewById(R.id.barcodetxt);
        // Sets the keyboard type only. Letters can still reach the field, and the text watcher
        // upper-cases them.
        barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        backbtn = (ImageButton) findViewById(R.id.left_img);
        backtext = (TextView) findViewById(R.id.back);

        cancellstview = (ListView) findViewById(R.id.cancel_listview);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        barcodetxt = (TextView) findViewById(R.id.codetxt);
    }

    public void allListeners() {
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A save needs at least one looked-up row; null and empty lists give the same
                // toast.
                if (barcodeList == null) {

                    Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();

                } else {
                    if (barcodeList.size() == 0) {
                        Toast.makeText(getApplicationContext(), "条码信息不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // The barcode saved is the one shown after a successful lookup, not
                        // whatever is typed in the edit field now.
                        String barcode = barcodetxt.getText().toString();
                        ProcessDialogUtils.showProcessDialog(CancelScrapActivity.this);
                        // Only the first tap starts a request; the button stays disabled until
                        // resultHandler or exceptionHandler enables it again.
                        if (saveBtn.isEnabled()) {
                            saveBtn.setEnabled(false);
                            // Priority 5 is passed as the thread priority; the thread ends when a
                            // handler quits its looper.
                            thread = new HandlerThread("saveThread", 5);
                            thread.start();
                            mHandler = new Handler(thread.getLooper());
                            SaveRunnable saveRunnable = new SaveRunnable(barcode, obj);
                            mHandler.post(saveRunnable);
                        }
                    }
                }

            }
        });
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

        // A line break in the field marks a finished barcode here. The IME "Go" action below
        // follows the same lookup path.
        barcodeEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // schedule upper-casing when the text holds lowercase ASCII letters
                barcodeUpper = barcodeEdt.getText().toString();
                for (int i = 0; i < barcodeUpper.length(); i++) {
                    // Codes 97 to 122 are 'a' to 'z'. For "ab1" two delayed runs are posted, and
                    // both write "AB1". The new text has no lowercase letters, so no further runs
                    // are posted.
                    if (barcodeUpper.charAt(i) + 0 >= 97 && barcodeUpper.charAt(i) + 0 <= 122) {
                        barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only text with a line break starts a lookup; the line break is stripped and
                // outer spaces are trimmed before use.
                if (barcodeEdt.getText().toString().contains("\n")) {
                    String barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
                    if (!TextUtils.isEmpty(barcode)) {
                        if (barcodeList.size() > 0) {
                            // When removeBarCode returns true, the barcode counts as a repeat of
                            // the listed rows: the field is cleared and no request is sent.
                            boolean b = Removeduplicate.removeBarCode(barcode, barcodeList);
                            if (b) {
                                barcodeEdt.setText("");
                                barcodeEdt.setFocusable(true);
                                barcodeEdt.requestFocus();
                                CommonUtil.setDefault(2, getApplicationContext());
                                Toast.makeText(getApplicationContext(), "条码" + barcode + "重复", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Rows of the previous barcode are dropped so the list only ever shows one
                        // barcode's lookup.
                        if (barcodeList != null) {
                            if (barcodeList.size() > 0) {
                                barcodeList.removeAll(barcodeList);
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }

                        }
                        // The confirmed barcode is cleared until this lookup succeeds, so save
                        // cannot resend the old one while this lookup is pending.
                        barcodetxt.setText("");
                        ProcessDialogUtils.showProcessDialog(CancelScrapActivity.this);
                        barcodeEdt.setEnabled(false);
                        barcodeEdt.setFocusable(false);
                        // block further input while the barcode lookup is running
                        barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                                       int dend) {
                                // Insertions become empty, and for deletions (empty source) the
                                // removed span is put back. The visible text stays as it is until
                                // the handlers install a pass-through filter.
                                if (source.length() < 1)
                                    return dest.subSequence(dstart, dend);
                                else
                                    return "";
                            }
                        }});
                        // A new worker thread and handler per lookup; the reply handler quits this
                        // looper once the reply arrives.
                        thread = new HandlerThread("barcodeThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, obj);
                        mHandler.post(barcodeRunnable);
                    }
                }
            }
        });

        barcodeEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions do nothing but are still consumed by the return below.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // Unlike the watcher path, the text is used as typed, without trimming or
                    // removing line breaks.
                    String barcode = barcodeEdt.getText().toString();
                    if (!TextUtils.isEmpty(barcode)) {
                        if (barcodeList.size() > 0) {
                            boolean b = Removeduplicate.removeBarCode(barcode, barcodeList);
                            if (b) {
                                barcodeEdt.setText("");
                                barcodeEdt.setFocusable(true);
                                barcodeEdt.requestFocus();
                                CommonUtil.setDefault(2, getApplicationContext());
                                Toast.makeText(getApplicationContext(), "条码" + barcode + "重复", Toast.LENGTH_SHORT).show();
                                return true;
                            }
                        }
                        if (barcodeList != null) {
                            if (barcodeList.size() > 0) {
                                barcodeList.removeAll(barcodeList);
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        }
                        barcodetxt.setText("");
                        ProcessDialogUtils.showProcessDialog(CancelScrapActivity.this);
                        barcodeEdt.setEnabled(false);
                        barcodeEdt.setFocusable(false);
                        // block further input while the barcode lookup is running
                        barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                                       int dend) {
                                if (source.length() < 1)
                                    return dest.subSequence(dstart, dend);
                                else
                                    return "";
                            }
                        }});
                        thread = new HandlerThread("barcodeThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        BarcodeRunnable barcodeRunnable = new BarcodeRunnable(barcode, obj);
                        mHandler.post(barcodeRunnable);
                    } else {
                        // Only an empty field reaches this toast; the watcher path skips empty
                        // input silently.
                        Toast.makeText(getApplicationContext(), "产品条码不能为空", Toast.LENGTH_SHORT).show();
                    }
                }

                // Returning true for every action keeps the default IME handling from running.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cancel_packing, menu);
        return true;
    }

    public class BarcodeRunnable implements Runnable {

        String barcode;
        Object obj;

        public BarcodeRunnable(String barcode, Object obj) {
            this.barcode = barcode;
            this.obj = obj;
        }

        @Override
        public void run() {
            // Holding obj for the whole request means a save posted during a lookup waits here
            // until the lookup's reply has been sent.
            synchronized (obj) {
                try {

                    client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", cancelScrap_userCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    js.put("barcode", barcode);
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
                            + Constants.serverAction + "/" + "GetGroutingInfoBybarcode", js.toString(), "application/json");
                    // what 0 routes the reply to the lookup branch of resultHandler; the barcode
                    // goes along so the UI can show it on success.
                    Message m = new Message();
                    m.what = 0;
                    Bundle b = new Bundle();
                    b.putString("barcodeResult", result);
                    b.putString("barcode", barcode);
                    m.setData(b);
                    resultHandler.sendMessage(m);

                }
                catch (Exception e) {

                    // Any failure, network or JSON building, is reported as the same connection
                    // message through exceptionHandler.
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

    public class SaveRunnable implements Runnable {

        String barcode;
        Object obj;

        public SaveRunnable(String barcode, Object obj) {
            this.barcode = barcode;
            this.obj = obj;
        }

        @Override
        public void run() {
            synchronized (obj) {
                try {

                    client = new WebClient();
                    JSONObject js = new JSONObject();
                    js.put("accountCode", accountCode);
                    js.put("userCode", cancelScrap_userCode);
                    js.put("userPassword", password);
                    js.put("sessionKey", sessionkey);
                    js.put("barcode", barcode);
                    // Same body as the lookup, posted to the AddCancelScrapProduction action.
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
                            + Constants.serverAction + "/" + "AddCancelScrapProduction", js.toString(), "application/json");
                    Message m = new Message();
                    // what 1 selects the save branch of resultHandler.
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putString("saveResult", result);
                    m.setData(b);
                    resultHandler.sendMessage(m);
                }
                catch (Exception e) {

                    e.printStackTrace();
                    Message m = new Message();
                    // Errors from both runnables share what 0, so exceptionHandler cannot tell a
                    // failed save from a failed lookup.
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
     * Upper-cases the whole field and moves the cursor to its end. Setting the text fires the
     * watcher again, but the new text has no lowercase letters.
     */
    Runnable BarcodeUpperCase = new Runnable() {

        @Override
        public void run() {
            barcodeEdt.setText(barcodeUpper.toUpperCase());
            // The cursor position uses the stored text's length, which matches the upper-cased
            // text written just before it.
            barcodeEdt.setSelection(barcodeUpper.length());
        }
    };

    /**
     * Built with the no-argument Handler constructor during activity construction, so it runs on
     * the main looper and may update views.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    // The reply must be an object with "d" holding Status and Message; a missing
                    // "d" throws and lands in the JSON error branch below.
                    String json = msg.getData().getString("saveResult");
                    ProcessDialogUtils.closeProgressDilog();
                    saveBtn.setEnabled(true);
                    try {
                        // optInt gives 0 when Status is missing, so a "d" without Status counts as
                        // success.
                        JSONObject resultJson = new JSONObject(json);
                        JSONObject dataJson = resultJson.getJSONObject("d");
                        int status = dataJson.optInt("Status");
                        String message = dataJson.optString("Message");
                        // Status 0 is success: the confirmed barcode and the listed rows are
                        // cleared, ready for the next scan.
                        if (status == 0)
                            barcodetxt.setText("");
                        if (status == 0 && barcodeList != null) {
                            if (barcodeList.size() > 0) {
                                barcodeList.removeAll(barcodeList);
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        }
                        // Any non-zero status shows the server message in an alert and keeps the
                        // list, so the same barcode can be saved again.
                        if (status != 0) {
                            CommonUtil.showBarCodeAlertDialog(status, message, CancelScrapActivity.this, barcodeEdt, null,
                                    null);
                            CommonUtil.setDefault(2, getApplicationContext());
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                        } else {
                            barcodeEdt.setEnabled(true);
                            barcodeEdt.setText("");
                            barcodeEdt.setFocusable(true);
                            barcodeEdt.setFocusableInTouchMode(true);
                            barcodeEdt.requestFocus();
                            barcodeEdt.findFocus();
                            // Returning null from a filter keeps input unchanged, which lifts the
                            // freeze set during the lookup.
                            barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {

                                @Override
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                                           int dend) {
                                    return null;
                                }
                            }});
                            // Puts the 50-character limit back, since setFilters just replaced it.
                            CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                            InputMethodManager im = (InputMethodManager) barcodeEdt.getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            // getCurrentFocus() gives the focused view whose window token closes
                            // the soft keyboard.
                            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                            CommonUtil.playSound(getApplicationContext());
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.getLooper().quit();
                            }
                        }

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                    }

                }
                    break;
                case 0: {
                    Bundle bundle = msg.getData();
                    String barcodeJson = bundle.getString("barcodeResult");
                    String barcode = bundle.getString("barcode");
                    ProcessDialogUtils.closeProgressDilog();
                    // The worker is stopped before parsing, so it is quit even if parsing throws.
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }

                    try {
                        JSONObject resultJson = new JSONObject(barcodeJson);
                        JSONObject dataJson = resultJson.getJSONObject("d");
                        int status = dataJson.optInt("Status");
                        String message = dataJson.optString("Message");

                        // A failed lookup leaves barcodetxt empty, so save still has nothing to
                        // submit.
                        if (status != 0) {
                            barcodeEdt.setEnabled(true);
                            barcodeEdt.setText("");
                            barcodeEdt.setFocusable(true);
                            barcodeEdt.setFocusableInTouchMode(true);
                            barcodeEdt.requestFocus();
                            CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showBarCodeAlertDialog(status, message, CancelScrapActivity.this, barcodeEdt, null,
                                    null);

                        } else {

                            // "Result" comes as a string holding a JSON array; each element
                            // becomes one BarcodeInfo row under the scanned barcode.
                            String result = dataJson.optString("Result");
                            JSONArray jarray = new JSONArray(result);
                            // Each non-empty array sets the confirmed barcode; an empty array
                            // shows that the barcode does not exist and leaves barcodetxt empty.
                            if (jarray != null && jarray.length() > 0) {
                                barcodetxt.setText(barcode);
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject item = jarray.optJSONObject(i);
                                    String goodsCode = item.optString("GOODSCODE");
                                    String userCode = item.optString("USERCODE");
                                    String groutingDate = item.optString("GROUTINGDATE");
                                    String mouldCode = item.optString("GROUTINGMOULDCODE");
                                    BarcodeInfo info = new BarcodeInfo();
                                    info.setBarcode(barcode);
                                    info.setGoodsCode(goodsCode);
                                    // Dates with '/' and dates with '-' go to different
                                    // converters; any other non-empty date is stored as received,
                                    // and a missing one as "".
                                    if (!TextUtils.isEmpty(groutingDate)) {
                                        if (groutingDate.contains("/")) {
                                            groutingDate = CommonUtil.dateStringConverter(groutingDate);
                                        } else if (groutingDate.contains("-")) {
                                            groutingDate = CommonUtil.commonDateConverter(groutingDate);
                                        }
                                        info.setGroutingDate(groutingDate);
                                    } else {
                                        info.setGroutingDate("");
                                    }

                                    info.setUserCode(userCode);
                                    info.setMouldCode(mouldCode);
                                    barcodeList.add(info);
                                }
                                // A fresh adapter is built on every successful lookup, and the
                                // list view gets the new adapter.
                                adapter = new CancelPackingAdapter(CancelScrapActivity.this, barcodeList);
                                cancellstview.setAdapter(adapter);
                            } else {
                                Toast.makeText(getApplicationContext(), "此条码不存在", Toast.LENGTH_SHORT).show();
                            }
                            // The field is restored for both an empty and a non-empty result,
                            // ready for the next scan.
                            barcodeEdt.setEnabled(true);
                            barcodeEdt.setText("");
                            barcodeEdt.setFocusable(true);
                            barcodeEdt.setFocusableInTouchMode(true);
                            barcodeEdt.requestFocus();
                            barcodeEdt.findFocus();
                            barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {

                                @Override
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                                           int dend) {
                                    return null;
                                }
                            }});
                            CommonUtil.BarcodeMaxLength(barcodeEdt, 50);

                        }

                    }
                    catch (JSONException e) {
                        // Malformed JSON restores the field just as a reply would, so input is
                        // never left frozen.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "json数据异常", Toast.LENGTH_SHORT).show();
                        barcodeEdt.setEnabled(true);
                        barcodeEdt.setText("");
                        barcodeEdt.setFocusable(true);
                        barcodeEdt.setFocusableInTouchMode(true);
                        barcodeEdt.requestFocus();
                        barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                                       int dend) {
                                return null;
                            }
                        }});
                        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Receives failures from both runnables on the main thread and undoes the state both could
     * have left: dialog open, save disabled, worker running, field frozen.
     */
    private Handler exceptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    ProcessDialogUtils.closeProgressDilog();
                    // Enabled whatever request failed, as a save failure leaves the button
                    // disabled.
                    saveBtn.setEnabled(true);
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    Bundle b = msg.getData();
                    String message = b.getString("message");
                    CommonUtil.setDefault(2, getApplicationContext());
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    barcodeEdt.setEnabled(true);
                    barcodeEdt.setText("");
                    barcodeEdt.setFocusable(true);
                    barcodeEdt.setFocusableInTouchMode(true);
                    barcodeEdt.requestFocus();
                    barcodeEdt.findFocus();
                    // Pass-through filter, then the length limit again, matching what the success
                    // paths do.
                    barcodeEdt.setFilters(new InputFilter[] {new InputFilter() {

                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                    break;
                }
                default:
                    break;
            }

        }
    };

}
