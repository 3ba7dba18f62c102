/*
 * Drives a stock count against one inventory order: the user picks an order through a search
 * screen, and the activity then fetches that order's counters and detail rows from the server and
 * shows them in a list. Scanning a barcode, which arrives in the text field ending in a newline,
 * sends the code for validation and, if the server accepts it, fetches the same summary again.
 * Each request runs on a new HandlerThread. The runnables lock the shared obj field, send the raw
 * response to handler on the main thread, and send failures to exceptionHandler. Login values come
 * from the "user" preferences in onCreate, and the detail list instance is shared with the
 * adapter.
 */
package com.braritra.activity;

import android.app.Activity;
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
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.R;
import com.braritra.adapter.InventoryDetailAdapter;
import com.braritra.model.InventoryDetailInfo;
import com.braritra.model.InventoryInfo;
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

public class GroutingInventoryActivity extends Activity {

    /**
     * Each runnable replaces this with a new WebClient just before it posts.
     */
    private WebClient client = null;
    private String accountCode;
    /**
     * Set on the main thread by the text watcher just before BarcodeRunnable is posted, and read
     * by that runnable on the worker thread.
     */
    private String barcode;
    private String inventory_userCode;
    private String password;
    private String sessionkey;
    private String inventoryNo;
    private String ServerAddress_ip;
    private String ServerAddress_duankou;
    /**
     * Set only in onActivityResult; the refresh button sends whatever value it holds, which is 0
     * until an order has been chosen.
     */
    private int inventoryId;
    private SharedPreferences preferences;
    /**
     * mHandler and thread are replaced on every request, and exceptionHandler quits the looper of
     * whichever one is current.
     */
    private Handler mHandler;
    private HandlerThread thread;

    private TextView inventoryNoEdt;
    private TextView barcodeTitleTv;
    private EditText barcodeEdt;
    private TextView title;
    private Button search;
    private ImageButton backbtn;
    private TextView backtext;
    /**
     * Dereferenced by BarcodeRunnable; the watcher only posts that runnable while the order number
     * field is non-empty, and that field is filled here alongside this value.
     */
    private InventoryInfo inventory;
    private TextView checkedCountTxtView;
    private TextView overageCountTxtView;
    private TextView totalCountTxtView;
    private InventoryDetailAdapter detailAdapter = null;
    private ListView detaillist;
    /**
     * The adapter is built on this same instance, so rows are changed with clear() and add() and
     * never by reassigning the list; a new list would leave the adapter showing the old one.
     */
    private List<InventoryDetailInfo> inventoryDetailList = null;
    private TextView inventoryNameTxtView;
    private Button refreshBtn;
    private TextView goodsModelTitleTv;
    BarcodeTextWatcher watcher;
    private String barcodeUpper;
    /**
     * Shared lock that both runnables synchronize on, so requests started on separate
     * HandlerThreads run one after another instead of overlapping.
     */
    private Object obj = new Object();
    private Handler barcodeUpperH = new Handler();

    protected void onCreate(Bundle savedInstanceState) {

        // initView must run before the titles are set and before allListeners, because both use
        // the view fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);
        initView();
        title.setText("成型盘点");
        barcodeTitleTv.setText("产品条码");
        goodsModelTitleTv.setText("产品型号");
        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
        this.preferences = getSharedPreferences("user", MODE_PRIVATE);
        // Each missing preference falls back to an empty string, which then ends up inside the
        // request URL or body unchanged.
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        inventory_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");
        // Created before any response can arrive, because both handler cases append to it.
        inventoryDetailList = new ArrayList<>();
        allListeners();
    }

    private void initView() {
        inventoryNoEdt = (TextView) findViewById(R.id.inventorytxt);
        barcodeTitleTv = (TextView) findViewById(R.id.barcodeTitle);
        goodsModelTitleTv= (TextView) findViewById(R.id.productCodeTitle);
        barcodeEdt = (EditText) findViewById(R.id.barcodetxt);
        // Asks for a numeric keyboard type without changing how the text is displayed; the touch
        // listener later switches the input type to TYPE_NULL.
        barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        title = (TextView) findViewById(R.id.title);
        search = (Button) findViewById(R.id.Search);
        backbtn = (ImageButton) findViewById(R.id.left_img);
        backtext = (TextView) findViewById(R.id.back);
        checkedCountTxtView = (TextView) findViewById(R.id.checkedcount);
        overageCountTxtView = (TextView) findViewById(R.id.overageCount);
        totalCountTxtView = (TextView) findViewById(R.id.totalCount);
        detaillist = (ListView) findViewById(R.id.inventory_detail);
        inventoryNameTxtView = (TextView) findViewById(R.id.inventoryNameTxt);
        refreshBtn = (Button) findViewById(R.id.Refresh);
    }

    private void allListeners() {
        /**
         * 刷新盘点详细信息
         */
        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only tests that an order is shown; the request itself uses the inventoryId
                // field, not this text.
                String inventoryNo = inventoryNoEdt.getText().toString();
                if (!TextUtils.isEmpty(inventoryNo)) {
                    // The list is cleared before the request because the response handler appends
                    // rows rather than replacing them.
                    if (inventoryDetailList != null && inventoryDetailList.size() > 0) {
                        inventoryDetailList.clear();
                        if (detailAdapter != null) {
                            detailAdapter.notifyDataSetChanged();
                        }
                    }
                    checkedCountTxtView.setText("");
                    overageCountTxtView.setText("");
                    totalCountTxtView.setText("");
                    ProcessDialogUtils.showProcessDialog(GroutingInventoryActivity.this);
                    // Stays disabled until handler case 1 or exceptionHandler case 0 turns it back
                    // on.
                    refreshBtn.setEnabled(false);
                    thread = null;
                    // A new thread is created for each request, with 5 passed as its priority; the
                    // runnable quits this thread's looper when it finishes, so the thread ends
                    // after one job.
                    thread = new HandlerThread("inventoryThread", 5);
                    thread.start();
                    mHandler = null;
                    // getLooper waits until the started thread has prepared its looper, so the
                    // Handler is bound to the worker thread.
                    mHandler = new Handler(thread.getLooper());
                    // The id is copied into the runnable now, so a later order change does not
                    // affect this request.
                    GroutingInventoryDetailRunnable inventoryDetailRunnable = new GroutingInventoryDetailRunnable(obj, inventoryId);
                    mHandler.post(inventoryDetailRunnable);
                }
            }
        });
        backbtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                GroutingInventoryActivity.this.finish();
            }
        });
        backtext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                GroutingInventoryActivity.this.finish();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inventoryNo = inventoryNoEdt.getText().toString().trim();

                Intent i = new Intent(GroutingInventoryActivity.this, GroutingInventorySearchActivity.class);
                // The result is handled in onActivityResult only when it comes back with request
                // code 102 and result code 103.
                GroutingInventoryActivity.this.startActivityForResult(i, 102);
            }
        });

        //屏蔽系统输入法
        barcodeEdt.setLongClickable(false);
        barcodeEdt.setTextIsSelectable(false);
        // onCreateActionMode returns false, so the cut, copy and paste toolbar never opens on this
        // field; together with the two lines above, text cannot be selected or pasted.
        barcodeEdt.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                return false;
            }
        });
        barcodeEdt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Switching to TYPE_NULL on every touch keeps the soft keyboard from opening.
                // Returning false still lets the EditText handle the touch for focus and cursor
                // placement.
                barcodeEdt.setInputType(InputType.TYPE_NULL);
                return false;
            }
        });
        // Kept in a field so that onTextChanged can remove and re-add this same watcher around its
        // own setText call.
        watcher = new BarcodeTextWatcher();
        barcodeEdt.addTextChangedListener(watcher);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code is ignored; the matched case expects a Serializable
        // extra named "inventory".
        if (requestCode == 102 && resultCode == 103) {
            inventory = (InventoryInfo) data.getExtras().getSerializable("inventory");
            inventoryId = inventory.getInventoryId();
            inventoryNoEdt.setText(inventory.getInventoryNo());
            String inventoryName = inventory.getInventoryName();
            // A name that is the literal text "null" is shown as blank.
            if (inventoryName.equals("null")) {
                inventoryNameTxtView.setText("");
            } else {
                inventoryNameTxtView.setText(inventoryName);
            }
            // Same reset and fetch as the refresh button, except refreshBtn is not disabled first;
            // handler case 1 enables it anyway.
            if (!TextUtils.isEmpty(inventory.getInventoryNo())) {
                if (inventoryDetailList != null && inventoryDetailList.size() > 0) {
                    inventoryDetailList.clear();
                    if (detailAdapter != null) {
                        detailAdapter.notifyDataSetChanged();
                    }
                }
                checkedCountTxtView.setText("");
                overageCountTxtView.setText("");
                totalCountTxtView.setText("");
                ProcessDialogUtils.showProcessDialog(GroutingInventoryActivity.this);
                thread = null;
                thread = new HandlerThread("inventoryThread", 5);
                thread.start();
                mHandler = null;
                mHandler = new Handler(thread.getLooper());
                GroutingInventoryDetailRunnable inventoryDetailRunnable = new GroutingInventoryDetailRunnable(obj, inventoryId);
                mHandler.post(inventoryDetailRunnable);
            }
        }
    }

    public Resources getResources() {
        // setToDefaults gives the configuration a fontScale of 1.0, so on every call the resources
        // are reset and text sized in sp ignores the system font-size setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.inventory, menu);
        return true;
    }

    /**
     * Built without a Looper argument, so it binds to the thread that creates the activity, the
     * main thread, which lets handleMessage update views. what 1 is a refresh result and what 0 is
     * the summary fetched after a barcode passed validation.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /*刷新*/
                case 1:
                    String result = msg.getData().getString("result");
                    ProcessDialogUtils.closeProgressDilog();
                    refreshBtn.setEnabled(true);
                    // The dialog is closed and refresh re-enabled before parsing, so a malformed
                    // response still leaves the screen usable; parse errors here are only printed.
                    try {
                        JSONObject j = new JSONObject(result);
                        // The response is wrapped in a "d" object, and its "Result" field is
                        // itself JSON text that is parsed a second time below; a missing "d"
                        // throws and is caught.
                        JSONObject j1 = j.getJSONObject("d");
                        ProcessDialogUtils.closeProgressDilog();
                        int status = j1.optInt("Status");
                        String message = j1.optString("Message");
                        String result1 = j1.optString("Result");
                        // Status 0 means success. Any other status shows the server message in a
                        // dialog, passes 2 to setDefault, and leaves the list empty.
                        if (status == 0) {

                            JSONObject jo1 = new JSONObject(result1);
                            JSONArray table1 = jo1.optJSONArray("Table1");
                            // Only the first row of Table1 is read, and it supplies the three
                            // counter fields.
                            if (table1 != null && table1.length() > 0) {
                                JSONObject jo2 = table1.optJSONObject(0);
                                String checkedCount = jo2.optString("CHECKEDCOUNT");
                                checkedCountTxtView.setText(checkedCount);
                                String overagecount = jo2.optString("OVERAGECOUNT");
                                overageCountTxtView.setText(overagecount);
                                String tcount = jo2.optString("TCOUNT");
                                totalCountTxtView.setText(tcount);
                            }
                            JSONArray table2 = jo1.optJSONArray("Table2");
                            if (table2 != null && table2.length() > 0) {
                                for (int i = 0; i < table2.length(); i++) {
                                    JSONObject jo3 = table2.optJSONObject(i);
                                    String goodscode = jo3.optString("GOODSCODE");
                                    // The count is read as a double and truncated to an int: 12.0
                                    // becomes 12, a numeric string "12" also gives 12, and a
                                    // missing field gives NaN, which casts to 0.
                                    int goodscount = (int) jo3.optDouble("GOODSCOUNT");
                                    InventoryDetailInfo detailInfo = new InventoryDetailInfo();
                                    detailInfo.setGoodsCode(goodscode);
                                    detailInfo.setGoodsQuantity(String.valueOf(goodscount));
                                    inventoryDetailList.add(detailInfo);
                                }
                                // The adapter is created on the first non-empty Table2 and reused
                                // after that, since it already holds the same list.
                                if (detailAdapter == null) {
                                    detailAdapter = new InventoryDetailAdapter(GroutingInventoryActivity.this, inventoryDetailList);
                                    detaillist.setAdapter(detailAdapter);
                                } else {
                                    detailAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            CommonUtil.showScrapBarCodeAlertDialog(status, message, GroutingInventoryActivity.this, barcodeEdt, null, null, null);
                            CommonUtil.setDefault(2, GroutingInventoryActivity.this.getApplicationContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                /*条码*/
                case 0:
                    String result2 = msg.getData().getString("result");
                    // This case clears the counters and rows on arrival, because the barcode flow,
                    // unlike refresh, does not clear them before its request.
                    checkedCountTxtView.setText("");
                    overageCountTxtView.setText("");
                    totalCountTxtView.setText("");
                    if (inventoryDetailList != null && inventoryDetailList.size() > 0) {
                        inventoryDetailList.clear();
                        if (detailAdapter != null) {
                            detailAdapter.notifyDataSetChanged();
                        }
                    }
                    try {
                        JSONObject j = new JSONObject(result2);

                        JSONObject j1 = j.getJSONObject("d");
                        // The dialog is closed only after "d" parses; if parsing fails, the catch
                        // below sends what 0 to exceptionHandler, which closes it.
                        ProcessDialogUtils.closeProgressDilog();
                        int status = j1.optInt("Status");
                        String message = j1.optString("Message");
                        String result1 = j1.optString("Result");
                        if (status == 0) {
                            JSONObject jo1 = new JSONObject(result1);
                            JSONArray table1 = jo1.optJSONArray("Table1");
                            if (table1 != null && table1.length() > 0) {
                                JSONObject jo2 = table1.optJSONObject(0);
                                String checkedCount = jo2.optString("CHECKEDCOUNT");
                                checkedCountTxtView.setText(checkedCount);
                                String overagecount = jo2.optString("OVERAGECOUNT");
                                overageCountTxtView.setText(overagecount);
                                String tcount = jo2.optString("TCOUNT");
                                totalCountTxtView.setText(tcount);
                            }
                            JSONArray table2 = jo1.optJSONArray("Table2");
                            if (table2 != null && table2.length() > 0) {
                                for (int i = 0; i < table2.length(); i++) {
                                    JSONObject jo3 = table2.optJSONObject(i);
                                    String goodscode = jo3.optString("GOODSCODE");
                                    int goodscount = (int) jo3.optDouble("GOODSCOUNT");
                                    InventoryDetailInfo detailInfo = new InventoryDetailInfo();
                                    detailInfo.setGoodsCode(goodscode);
                                    detailInfo.setGoodsQuantity(String.valueOf(goodscount));
                                    inventoryDetailList.add(detailInfo);
                                }
                                if (detailAdapter == null) {
                                    detailAdapter = new InventoryDetailAdapter(GroutingInventoryActivity.this, inventoryDetailList);
                                    detaillist.setAdapter(detailAdapter);
                                } else {
                                    detailAdapter.notifyDataSetChanged();
                                }
                            }

                            // The scan field is unlocked, emptied and refocused for the next scan.
                            barcodeEdt.setEnabled(true);
                            barcodeEdt.setText("");
                            barcodeEdt.setFocusable(true);
                            barcodeEdt.setFocusableInTouchMode(true);
                            barcodeEdt.requestFocus();
                            barcodeEdt.findFocus();
                            // setFilters replaces every filter on the field. The pass-through
                            // filter, which returns null, removes the blocking filter set by the
                            // watcher, but it also drops the length cap, so the cap is applied
                            // again right after.
                            barcodeEdt.setFilters(new InputFilter[]{
                                    new InputFilter() {
                                        public CharSequence filter(CharSequence source,
                                                                   int start, int end, Spanned dest,
                                                                   int dstart, int dend) {

                                            return null;
                                        }

                                    }
                            });
                            CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                            // Success is confirmed with a 2000 ms toast and a sound.
                            CustomToast.showToast(GroutingInventoryActivity.this.getApplicationContext(), "上传成功", 2000);
                            CommonUtil.playSound(getApplicationContext());
                        } else {
                            CommonUtil.showScrapBarCodeAlertDialog(status, message, GroutingInventoryActivity.this, barcodeEdt, null, null, null);
                            CommonUtil.setDefault(2, GroutingInventoryActivity.this.getApplicationContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure is reported to the user with the same message as a
                        // network failure.
                        Message m = new Message();
                        m.what = 0;
                        Bundle b = new Bundle();
                        b.putString("Message", "网络连接异常");
                        m.setData(b);
                        exceptionHandler.sendMessage(m);
                    }

            }
        }

    };
    /**
     * Handles failures from both runnables on the main thread: what 1 carries a non-zero server
     * Status and Message from barcode validation, and what 0 carries only a message for any
     * exception.
     */
    Handler exceptionHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b1 = msg.getData();
                    int status1 = b1.getInt("Status");
                    String message1 = b1.getString("Message");
                    CommonUtil.showScrapBarCodeAlertDialog(status1, message1, GroutingInventoryActivity.this, barcodeEdt, null, null, null);
                    CommonUtil.setDefault(2, GroutingInventoryActivity.this.getApplicationContext());
                    if (mHandler != null) {
                        // Drops any callbacks still queued on the worker and stops its looper.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    // Same field reset as a successful scan, so a rejected code can be rescanned
                    // at once.
                    barcodeEdt.setEnabled(true);
                    barcodeEdt.setText("");
                    barcodeEdt.setFocusable(true);
                    barcodeEdt.setFocusableInTouchMode(true);
                    barcodeEdt.requestFocus();
                    barcodeEdt.findFocus();
                    barcodeEdt.setFilters(new InputFilter[]{
                            new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end, Spanned dest,
                                                           int dstart, int dend) {

                                    return null;
                                }

                            }
                    });
                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                    break;

                /*网络异常*/
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    String message = msg.getData().getString("Message");
                    CustomToast.showToast(GroutingInventoryActivity.this.getApplicationContext(), message, 2000);
                    // Refresh is re-enabled here because this case can come from either the
                    // refresh flow or the barcode flow.
                    refreshBtn.setEnabled(true);
                    CommonUtil.setDefault(2, GroutingInventoryActivity.this.getApplicationContext());
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    barcodeEdt.setEnabled(true);
                    barcodeEdt.setText("");
                    barcodeEdt.setFocusable(true);
                    barcodeEdt.setFocusableInTouchMode(true);
                    barcodeEdt.requestFocus();
                    barcodeEdt.findFocus();
                    // As in handler, the pass-through filter replaces the blocking one, and the
                    // 50-character cap then has to be set again.
                    barcodeEdt.setFilters(new InputFilter[]{
                            new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end, Spanned dest,
                                                           int dstart, int dend) {

                                    return null;
                                }

                            }
                    });
                    CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
                    break;
            }
        }
    };

    /**
     * Fetches the counters and detail rows for one order id and hands the raw response text to
     * handler with what 1, leaving all parsing to the main thread.
     */
    private class GroutingInventoryDetailRunnable implements Runnable {
        Object obj;
        int inventoryId;

        public GroutingInventoryDetailRunnable(Object obj, int inventoryId) {
            this.obj = obj;
            this.inventoryId = inventoryId;
        }

        @Override
        public void run() {
            // Holding the shared lock for the whole request keeps this fetch from running at the
            // same time as a barcode request on another thread.
            synchronized (obj) {
                try {
                    String result = "";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("accountCode", accountCode);
                    jsonObject.put("userCode", inventory_userCode);
                    jsonObject.put("userPassword", password);
                    jsonObject.put("sessionKey", sessionkey);
                    // This endpoint takes the key "checkedID" with a lowercase c, while barcode
                    // validation sends "CheckedID".
                    jsonObject.put("checkedID", inventoryId);
                    client = null;
                    client = new WebClient();
                    result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.GROUTING_INVENTORY_INFO_DISPLAY, jsonObject.toString(), "application/json");
                    Message m = new Message();
                    m.what = 1;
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
            // Runs after the lock is released. Because the runnable was posted to mHandler,
            // myLooper is the HandlerThread's looper, and quitting it ends that thread.
            Looper.myLooper().quit();
        }
    }

    /**
     * Makes two calls in order on the same worker thread. The barcode is first validated against
     * the chosen order, and only if the server returns Status 0 is the order summary fetched and
     * sent to handler with what 0.
     */
    private class BarcodeRunnable implements Runnable {
        Object obj;

        public BarcodeRunnable(Object obj) {
            this.obj = obj;
        }

        public void run() {
            synchronized (obj) {

                try {
                    String result = "";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("accountCode", accountCode);
                    jsonObject.put("userCode", inventory_userCode);
                    jsonObject.put("userPassword", password);
                    jsonObject.put("sessionKey", sessionkey);

                    // Takes the id from the selected inventory object, which matches the
                    // inventoryId field once onActivityResult has run.
                    jsonObject.put("CheckedID", inventory.getInventoryId());
                    jsonObject.put("BarCode", barcode);
                    client = null;
                    client = new WebClient();
                    result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.GROUTING_INVENTORY_VALID, jsonObject.toString(), "application/json");

                    // If "d" is missing, optJSONObject returns null and the next line throws; the
                    // exception is caught below and reported as a network error.
                    JSONObject j1 = new JSONObject(result).optJSONObject("d");

                    int status = j1.optInt("Status");
                    String message = j1.optString("Message");
                    // On acceptance, the follow-up summary is sent as what 0, so handler also
                    // resets the scan field and shows the success toast.
                    if (status == 0) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("accountCode", accountCode);
                        jsonObject1.put("userCode", inventory_userCode);
                        jsonObject1.put("userPassword", password);
                        jsonObject1.put("sessionKey", sessionkey);
                        jsonObject1.put("checkedID", inventory.getInventoryId());
                        client = null;
                        client = new WebClient();
                        result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.GROUTING_INVENTORY_INFO_DISPLAY, jsonObject1.toString(), "application/json");
                        Message m = new Message();
                        m.what = 0;
                        Bundle b = new Bundle();
                        b.putString("result", result);
                        m.setData(b);
                        handler.sendMessage(m);
                    } else {
                        // On rejection, the server's status and message go to exceptionHandler
                        // what 1, which shows them and reopens the field.
                        Message m = new Message();
                        m.what = 1;
                        Bundle b = new Bundle();
                        b.putInt("Status", status);
                        b.putString("Message", message);
                        m.setData(b);
                        exceptionHandler.sendMessage(m);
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
            Looper.myLooper().quit();
        }
    }

    /**
     * Treats a newline in the field as the end of one scan, and also clears any text shorter than
     * two characters.
     */
    private class BarcodeTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Nothing happens until the text contains a newline, so partial input just stays in
            // the field.
            if (barcodeEdt.getText().toString().contains("\n")) {
                // trim removes the leading and trailing newline, and replaceAll removes any
                // inside: "12\n34\n" becomes "1234".
                barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n", "");
                inventoryNo = inventoryNoEdt.getText().toString();
                if (TextUtils.isEmpty(inventoryNo)) {
                    // Without an order the scan is thrown away; the setText("") call fires this
                    // watcher again, but the empty text has no newline, so it stops there.
                    Toast.makeText(getApplicationContext(), "盘点单号不能为空", Toast.LENGTH_SHORT).show();
                    barcodeEdt.setText("");
                } else {
                    ProcessDialogUtils.showProcessDialog(GroutingInventoryActivity.this);
                    barcodeEdt.setEnabled(false);
                    barcodeEdt.setFocusable(false);
                    // While the request runs, the field is frozen. An insertion has a non-empty
                    // source and is replaced by "", and a deletion has an empty source and gets
                    // back the existing dest slice, so typing "5" adds nothing and backspace
                    // removes nothing.
                    barcodeEdt.setFilters(new InputFilter[]{
                            new InputFilter() {
                                public CharSequence filter(CharSequence source,
                                                           int start, int end, Spanned dest,
                                                           int dstart, int dend) {
                                    return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                                }

                            }
                    });
                    thread = null;
                    // Same one-thread-per-request pattern as refresh; the runnable quits this
                    // looper when it is done.
                    thread = new HandlerThread("BarCoderThread", 5);
                    thread.start();
                    mHandler = null;
                    mHandler = new Handler(thread.getLooper());
                    BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj);
                    mHandler.post(barcodeRunnable);

                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            barcodeUpper = barcodeEdt.getText().toString();
            // The watcher removes itself first so that clearing the field does not call
            // onTextChanged again from inside itself.
            barcodeEdt.removeTextChangedListener(watcher);
            // Text of 0 or 1 characters is wiped, so "7" is cleared while "78" is kept.
            if (barcodeUpper.length() < 2) {
                barcodeEdt.setText("");
            }
            barcodeEdt.addTextChangedListener(watcher);

        }

    }
}
