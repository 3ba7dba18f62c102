/*
 * Runs a mould stocktaking screen: the user picks a stocktaking sheet in
 * MouldInventorySearchActivity, and the screen fetches that sheet's summary counts and goods lines
 * from the server. Each scanned barcode is posted to the server; if the reply has Status 0, the
 * sheet is fetched again. Server address and login fields come from the "user" preferences and go
 * into every request URL and JSON POST body. Each request runs on a fresh HandlerThread whose
 * runnable locks the shared obj, posts with WebClient, passes the reply to handler or
 * exceptionHandler on the main thread, then quits its own looper. The barcode field is frozen
 * while a scan uploads and restored when any reply or error arrives.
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

/**
 * <b>功能描述：</b>模具盘点<br>
 */
public class MouldInventoryActivity extends Activity{

    /**
     * A newline in this field's text starts an upload in BarcodeTextWatcher.
     */
    private EditText barcodeEdt;//条形码录入框
    /**
     * Its text is only set in onActivityResult, where inventory is assigned too, so a non-empty
     * value means a sheet has been picked.
     */
    private TextView inventoryNoEdt;//盘点单号
    private TextView title,backtext;//标题
    private Button search;//选择盘点单按钮
    private ImageButton backbtn;//返回按钮
    private TextView checkedCountTxtView;//已盘点条形码数
    private TextView overageCountTxtView;//剩余盘点条形码数
    private TextView totalCountTxtView;//应盘点条形码数
    private TextView inventoryNameTxtView;//盘点单名称
    private Button refreshBtn;//盘点单汇总刷新

    private ListView detaillist;

    private WebClient client = null;
    /**
     * Sheet returned by the search screen; its id is sent as the checked id in every request, so
     * it must be set before a refresh or a scan.
     */
    private InventoryInfo inventory = null;
    private InventoryDetailAdapter detailAdapter = null;
    /**
     * Single list instance shared with detailAdapter; it is cleared and refilled in place, so
     * notifyDataSetChanged is enough once the adapter exists.
     */
    private List<InventoryDetailInfo> inventoryDetailList = null;

    private String inventoryNo;//盘点单号
    /**
     * Scanned code with newlines removed, written on the main thread before BarcodeRunnable reads
     * it on the worker thread.
     */
    private String barcode;//条形码
    /**
     * Latest field text seen in onTextChanged, used there only to test its length.
     */
    private String barcodeUpper;
    private String sessionkey;
    private String accountCode;
    private String inventory_userCode;
    private String password;

    /**
     * Worker handler and thread, replaced by a new pair for every request; each pair lives only
     * until its runnable quits the looper.
     */
    private Handler mHandler;
    private HandlerThread thread;
    /**
     * Lock shared by BarcodeRunnable and InventoryDetailRunnable, so their requests never run at
     * the same time and never reassign client mid-request, even though each runs on its own
     * thread.
     */
    private Object obj = new Object();//盘点单明细线程锁
    private SharedPreferences preferences;
    private String ServerAddress_ip;
    private String ServerAddress_duankou;
    /**
     * Kept in a field so onTextChanged can detach and reattach the same instance.
     */
    BarcodeTextWatcher watcher;

    private Handler barcodeUpperH = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);
        initView();
        title.setText("模具盘点");
        // Called with 51 here and again after every filter reset, since setFilters replaces the
        // whole filter array.
        CommonUtil.BarcodeMaxLength(barcodeEdt,51);
        // Missing keys fall back to empty strings, which then go straight into the request URL and
        // bodies.
        preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        inventory_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");
        inventoryDetailList = new ArrayList<InventoryDetailInfo>();
        allListeners();
    }

    /**
     *  <b>方法名称：</b>初始化控件<br>
     */
    private void initView() {
        inventoryNoEdt = (TextView) findViewById(R.id.inventorytxt);
        barcodeEdt = (EditText) findViewById(R.id.barcodetxt);
        title = (TextView)findViewById(R.id.title);
        search = (Button) findViewById(R.id.Search);
        backbtn = (ImageButton) findViewById(R.id.left_img);
        backtext = (TextView)findViewById(R.id.back);
        checkedCountTxtView = (TextView) findViewById(R.id.checkedcount);
        overageCountTxtView = (TextView) findViewById(R.id.overageCount);
        totalCountTxtView = (TextView) findViewById(R.id.totalCount);
        detaillist = (ListView)findViewById(R.id.inventory_detail);
        inventoryNameTxtView = (TextView) findViewById(R.id.inventoryNameTxt);
        refreshBtn = (Button) findViewById(R.id.Refresh);
    }

    /**
     *  <b>方法名称：</b>事件监听<br>
     */
    private void allListeners() {
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the inventoryNo field; an empty value means no sheet was
                // picked, so the tap does nothing.
                String inventoryNo = inventoryNoEdt.getText().toString();
                if (!TextUtils.isEmpty(inventoryNo)) {
                    // Old rows and counts are cleared first, so stale data is not shown while the
                    // new request runs.
                    if (inventoryDetailList != null && inventoryDetailList.size() > 0) {
                        inventoryDetailList.clear();
                        if (detailAdapter != null) {
                            detailAdapter.notifyDataSetChanged();
                        }
                    }

                    checkedCountTxtView.setText("");
                    overageCountTxtView.setText("");
                    totalCountTxtView.setText("");

                    ProcessDialogUtils.showProcessDialog(MouldInventoryActivity.this);
                    // Stays disabled until handler case 1 or exceptionHandler case 0 turns it back
                    // on, so a second refresh cannot be queued meanwhile.
                    refreshBtn.setEnabled(false);
                    thread = null;
                    // The second argument is the thread priority. A new thread is needed per
                    // request because the previous one quit its looper after running its single
                    // runnable.
                    thread = new HandlerThread("inventoryThread", 5);
                    thread.start();
                    mHandler = null;
                    mHandler = new Handler(thread.getLooper());
                    // inventory is non-null here because the number text is only filled where
                    // inventory is assigned.
                    InventoryDetailRunnable inventoryDetailRunnable = new InventoryDetailRunnable(obj, String.valueOf(inventory.getInventoryId()));
                    mHandler.post(inventoryDetailRunnable);
                }
            }
        });
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stores the current number in the field before opening the picker; request code
                // 102 is matched in onActivityResult.
                inventoryNo = inventoryNoEdt.getText().toString().trim();
                Intent i = new Intent(MouldInventoryActivity.this, MouldInventorySearchActivity.class);
                startActivityForResult(i, 102);
            }
        });

        // Long press and text selection are turned off for the barcode field.
        barcodeEdt.setLongClickable(false);
        barcodeEdt.setTextIsSelectable(false);
        // Returning false from onCreateActionMode keeps the copy/paste action bar from starting,
        // so text cannot be pasted in.
        barcodeEdt.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        barcodeEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // TYPE_NULL keeps the soft keyboard from opening on touch; returning false lets
                // the view still handle the touch as usual.
                barcodeEdt.setInputType(InputType.TYPE_NULL);
                return false;
            }
        });

        watcher = new BarcodeTextWatcher();
        barcodeEdt.addTextChangedListener(watcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker launched with 102 that finishes with 103 is handled; other results leave
        // the screen as it is.
        if (requestCode == 102 && resultCode == 103) {
            // Expects the result data to carry a Serializable InventoryInfo under the key
            // "inventory".
            inventory = (InventoryInfo) data.getExtras().getSerializable("inventory");
            inventoryNoEdt.setText(inventory.getInventoryNo());
            String inventoryName = inventory.getInventoryName();
            // The name may arrive as the literal text "null", which is shown as blank.
            if (inventoryName.equals("null")) {
                inventoryNameTxtView.setText("");
            } else {
                inventoryNameTxtView.setText(inventoryName);
            }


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

                // Unlike the refresh path, the refresh button is not disabled here, but handler
                // case 1 enables it again either way.
                ProcessDialogUtils.showProcessDialog(this);
                thread = null;
                thread = new HandlerThread("inventoryThread", 5);
                thread.start();
                mHandler = null;
                mHandler = new Handler(thread.getLooper());
                InventoryDetailRunnable inventoryDetailRunnable = new InventoryDetailRunnable(obj, String.valueOf(inventory.getInventoryId()));
                mHandler.post(inventoryDetailRunnable);
            }
        }
    }


    /**
     *  <b>方法名称：</b>设置系统的字体大小<br>
     *  <b>功能描述：</b><br>
     *                     重写该方法设置为正常字体大小于TextView
     *                     解决Textview 中设置的textsize属性单位 不用sp单位时会根据字体进行大小改变的问题<br>
     */
    @Override
    public Resources getResources() {
        // Runs on every getResources call, so each lookup resets the shared Resources to a default
        // Configuration, whose fontScale is 1.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.inventory, menu);
        return true;
    }

    /**
     * Created in a field initializer on the main thread, so handleMessage runs on the main looper
     * and may touch views. Message 0 comes from BarcodeRunnable after an accepted scan; message 1
     * comes from InventoryDetailRunnable.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Bundle b = msg.getData();
                    String result = b.getString("result");
                    String message;

                    // Counts and rows are cleared here for case 0 because the barcode path does
                    // not clear them before its request.
                    checkedCountTxtView.setText("");
                    overageCountTxtView.setText("");
                    totalCountTxtView.setText("");
                    if (inventoryDetailList != null && inventoryDetailList.size() > 0) {
                        inventoryDetailList.clear();
                        if (detailAdapter != null) {
                            detailAdapter.notifyDataSetChanged();
                        }
                    }

                     /**获取上传库存校验条形码*/
                    try {
                        // Expected shape: {"d":{"Status":int,"Message":string,"Result":string}},
                        // where Result is itself a JSON string holding the Table1 and Table2
                        // arrays.
                        JSONObject j = new JSONObject(result);
                        // If "d" is absent, j1 is null and the next call throws, which the catch
                        // below reports as a network error.
                        JSONObject j1 = j.optJSONObject("d");
                        ProcessDialogUtils.closeProgressDilog();
                        int status = j1.optInt("Status");
                        message = j1.optString("Message");
                        String result1 = j1.optString("Result");
                        // Status 0 means success; any other value shows the server message in the
                        // alert dialog.
                        if (status == 0) {

                            JSONObject jo1 = new JSONObject(result1);
                            JSONArray table1 = jo1.optJSONArray("Table1");
                            // Only the first Table1 row is read; it carries the checked, remaining
                            // and total counts.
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
                                    // optDouble then a cast truncates: 3.0 gives 3 and 2.7 gives
                                    // 2, while a missing or non-numeric value gives NaN, which
                                    // casts to 0.
                                    int goodscount = (int) jo3.optDouble("GOODSCOUNT");
                                    InventoryDetailInfo detailInfo = new InventoryDetailInfo();
                                    detailInfo.setGoodsCode(goodscode);
                                    detailInfo.setGoodsQuantity(String.valueOf(goodscount));
                                    inventoryDetailList.add(detailInfo);
                                }

                                // The adapter is created once, bound to the same list, and only
                                // notified after that.
                                if (detailAdapter == null) {
                                    detailAdapter = new InventoryDetailAdapter(MouldInventoryActivity.this, inventoryDetailList);
                                    detaillist.setAdapter(detailAdapter);
                                } else {
                                    detailAdapter.notifyDataSetChanged();
                                }
                            }
                            // Undoes the upload lock set in afterTextChanged: re-enables, clears
                            // and focuses the field.
                            barcodeEdt.setEnabled(true);
                            barcodeEdt.setText("");
                            barcodeEdt.setFocusable(true);
                            barcodeEdt.setFocusableInTouchMode(true);
                            barcodeEdt.requestFocus();
                            barcodeEdt.findFocus();
                            // A filter that returns null accepts input unchanged and replaces the
                            // blocking filter; the length limit is then applied again.
                            barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                                @Override
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                    return null;
                                }
                            }});
                            CommonUtil.BarcodeMaxLength(barcodeEdt,51);
                            // The toast and sound are given only on this success path.
                            CustomToast.showToast(getApplicationContext(),"上传成功",2000);
                            CommonUtil.playSound(getApplicationContext());
                        } else {
                            CommonUtil.showScrapBarCodeAlertDialog(status, message, MouldInventoryActivity.this, barcodeEdt, null, null, null);
                            CommonUtil.setDefault(2, getApplicationContext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message m = new Message();
                        m.what = 0;
                        Bundle eb = new Bundle();
                        eb.putString("Message", "网络连接异常");
                        m.setData(eb);
                        exceptionHandler.sendMessage(m);
                    }
                    break;
                }
                case 1: {
                    Bundle b = msg.getData();
                    String result = b.getString("result");
                    String message;
                    // Closed up front, so the dialog goes away even when parsing fails.
                    ProcessDialogUtils.closeProgressDilog();

                    // Re-enabled before parsing, so a failed reply still allows another refresh.
                    refreshBtn.setEnabled(true);

                    try {
                        JSONObject j = new JSONObject(result);
                        // getJSONObject throws JSONException when "d" is missing; unlike case 0,
                        // that failure is only logged and the list stays empty.
                        JSONObject j1 = j.getJSONObject("d");
                        ProcessDialogUtils.closeProgressDilog();
                        int status = j1.optInt("Status");
                        message = j1.optString("Message");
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
                            // Rows are appended without clearing here, because the refresh and
                            // selection paths clear the list before posting the request.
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
                                    detailAdapter = new InventoryDetailAdapter(MouldInventoryActivity.this, inventoryDetailList);
                                    detaillist.setAdapter(detailAdapter);
                                } else {
                                    detailAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            CommonUtil.showScrapBarCodeAlertDialog(status, message, MouldInventoryActivity.this, barcodeEdt, null, null, null);
                            CommonUtil.setDefault(2, getApplicationContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Runs on the barcode HandlerThread: posts the scanned code, and on Status 0 fetches the sheet
     * again so the counts include the scan.
     */
    private class BarcodeRunnable implements Runnable {

        Object obj;

        public BarcodeRunnable(Object obj) {
            this.obj = obj;
        }

        @Override
        public void run() {
            // Holds the shared lock across both requests, so a detail request cannot run in
            // between them.
            synchronized (obj) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("accountCode", accountCode);
                    jsonObject.put("userCode", inventory_userCode);
                    jsonObject.put("userPassword", password);
                    jsonObject.put("sessionKey", sessionkey);
                    // The key is spelled "CheckedID" here and "checkedID" in the display requests.
                    jsonObject.put("CheckedID", inventory.getInventoryId());
                    jsonObject.put("BarCode", barcode);
                    client = null;
                    client = new WebClient();
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.MOULD_INVENTORY_VALID, jsonObject.toString(), "application/json");
                    int status;
                    String message;
                    // Only Status and Message are read from this reply; its Result is not used.
                    JSONObject j1 = new JSONObject(result).optJSONObject("d");
                    status = j1.optInt("Status");
                    message = j1.optString("Message");
                    if (status == 0) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("accountCode", accountCode);
                        jsonObject1.put("userCode", inventory_userCode);
                        jsonObject1.put("userPassword", password);
                        jsonObject1.put("sessionKey", sessionkey);
                        jsonObject1.put("checkedID", inventory.getInventoryId());
                        client = null;
                        client = new WebClient();
                        String result1 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.MOULD_INVENTORY_INFO_DISPLAY, jsonObject1.toString(), "application/json");
                        Message m = new Message();
                        m.what = 0;
                        Bundle b = new Bundle();
                        b.putString("result", result1);
                        m.setData(b);
                        // The raw display reply goes to handler case 0, which parses it on the
                        // main thread.
                        handler.sendMessage(m);
                    } else {
                        // A rejected scan sends its status and message to exceptionHandler case 1
                        // for the alert dialog.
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
            // run executes on the HandlerThread, so myLooper is that thread's looper; quitting it
            // ends the thread after this one task, whether or not the request worked.
            Looper.myLooper().quit();

        }

    }

    /**
     * Fetches the summary and rows for one sheet; inventoryId is passed in as text when the
     * runnable is built, not read from inventory at run time.
     */
    private class InventoryDetailRunnable implements Runnable {

        Object obj;
        String inventoryId;

        public InventoryDetailRunnable(Object obj, String inventoryId) {
            this.obj = obj;
            this.inventoryId = inventoryId;
        }

        @Override
        public void run() {
            synchronized (obj) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("accountCode", accountCode);
                    jsonObject.put("userCode", inventory_userCode);
                    jsonObject.put("userPassword", password);
                    jsonObject.put("sessionKey", sessionkey);
                    jsonObject.put("checkedID", inventoryId);
                    client = null;
                    client = new WebClient();
                    String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.MOULD_INVENTORY_INFO_DISPLAY, jsonObject.toString(), "application/json");
                    Message m = new Message();
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putString("result", result);
                    m.setData(b);
                    // The reply goes to handler case 1 unparsed, even when its Status is non-zero.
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
            // Ends this one-task worker thread, as in BarcodeRunnable.
            Looper.myLooper().quit();

        }

    }

    /**
     * Main-thread handler for failures: message 0 carries a plain message for a toast, and message
     * 1 carries a server status and message for the alert dialog.
     */
    Handler exceptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    ProcessDialogUtils.closeProgressDilog();
                    refreshBtn.setEnabled(true);
                    Bundle b0 = msg.getData();
                    String message = b0.getString("Message");
                    CustomToast.showToast(getApplicationContext(), message, 2000);
                    CommonUtil.setDefault(2, getApplicationContext());
                    // Drops anything still queued on the current worker and quits its looper; the
                    // runnable quits it too, and a second quit has no further effect.
                    if (mHandler !=null){
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    // Same unlock as on the success path, so the user can scan again.
                    barcodeEdt.setEnabled(true);
                    barcodeEdt.setText("");
                    barcodeEdt.setFocusable(true);
                    barcodeEdt.setFocusableInTouchMode(true);
                    barcodeEdt.requestFocus();
                    barcodeEdt.findFocus();
                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(barcodeEdt,51);
                    break;
                }
                // Case 1 leaves the refresh button as it is, since only a barcode request sends
                // it.
                case 1: {
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b1 = msg.getData();
                    int status = b1.getInt("Status");
                    String message = b1.getString("Message");
                    CommonUtil.showScrapBarCodeAlertDialog(status, message, MouldInventoryActivity.this, barcodeEdt, null, null, null);
                    CommonUtil.setDefault(2, getApplicationContext());
                    // Stops the current worker, as in case 0.
                    if (mHandler !=null){
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    barcodeEdt.setEnabled(true);
                    barcodeEdt.setText("");
                    barcodeEdt.setFocusable(true);
                    barcodeEdt.setFocusableInTouchMode(true);
                    barcodeEdt.requestFocus();
                    barcodeEdt.findFocus();
                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(barcodeEdt,51);
                    break;
                }
            }
        }
    };

    /**
     * Gates barcode input: onTextChanged wipes short text, and a newline seen in afterTextChanged
     * starts the upload.
     */
    private class BarcodeTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher is detached while clearing, so setText does not re-enter this method.
            // For example, typing one character into an empty field gives length 1 and is erased,
            // while text that arrives two or more characters at a time stays.
            barcodeUpper = barcodeEdt.getText().toString();
            barcodeEdt.removeTextChangedListener(watcher);
            if(barcodeUpper.length() < 2) {
                barcodeEdt.setText("");
            }
            barcodeEdt.addTextChangedListener(watcher);
        }

        @Override
        public void afterTextChanged(Editable s) {

            // A newline marks the end of a scan. trim drops outer whitespace and replaceAll
            // removes inner newlines, so "AB\nC\n" becomes "ABC".
            if (barcodeEdt.getText().toString().contains("\n")) {
                barcode = barcodeEdt.getText().toString().trim().replaceAll("\\n","");
                inventoryNo = inventoryNoEdt.getText().toString();
                // Without a picked sheet, the scan is discarded with a toast.
                if (TextUtils.isEmpty(inventoryNo)) {
                    Toast.makeText(getApplicationContext(), "盘点单号不能为空", Toast.LENGTH_SHORT).show();
                    barcodeEdt.setText("");
                } else {
                    ProcessDialogUtils.showProcessDialog(MouldInventoryActivity.this);
                    // The field is locked during the upload: disabled, unfocusable, and given a
                    // filter that blocks edits.
                    barcodeEdt.setEnabled(false);
                    barcodeEdt.setFocusable(false);
                    barcodeEdt.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // Insertions (non-empty source) are replaced by "", and deletions
                            // (empty source) return the replaced text dest[dstart, dend), so the
                            // text cannot change; for example, deleting the span 4..5 puts that
                            // character back.
                            return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                        }
                    }});
                    thread = null;
                    // A new worker thread is started for this scan, as on the refresh path.
                    thread = new HandlerThread("BarCoderThread", 5);
                    thread.start();
                    mHandler = null;
                    mHandler = new Handler(thread.getLooper());
                    // barcode was assigned above, before posting, so the worker sends this scan;
                    // the shared obj lock orders it against any detail request.
                    BarcodeRunnable barcodeRunnable = new BarcodeRunnable(obj);
                    mHandler.post(barcodeRunnable);
                }
            }
        }
    }
}
