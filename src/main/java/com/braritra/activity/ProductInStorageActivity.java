/*
 * Runs a warehouse in-storage screen: it loads the warehouse list, looks up each scanned barcode
 * and appends the returned goods to a list, then sends the whole list as one save request. Each
 * server call runs as a Runnable on a fresh HandlerThread kept in mThread and mHandlerPost, and
 * the previous thread is asked to quit first. Replies come back to the main thread as Messages to
 * handler (what 0 for warehouses, 1 for a barcode lookup, 2 for a save), and any exception goes to
 * exceptionHandler. While a lookup is pending the barcode field is disabled and filtered so it
 * cannot change, and each reply path turns it back on. Credentials and the server address are read
 * once in onCreate and sent with every request.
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
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.R;
import com.braritra.adapter.InStorageAdapter;
import com.braritra.adapter.WarehouseSpinnerAdapter;
import com.braritra.model.InStorageGoodsModel;
import com.braritra.model.WarehouseModel;
import com.braritra.net.OkAsyncHttpClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * inStorageList is the same instance InStorageAdapter was built with, so rows added or removed
 * here appear after notifyDataSetChanged. The warehouse spinner is locked while the list has any
 * rows, so every row belongs to one warehouse.
 */
public class ProductInStorageActivity extends Activity {
    //================列表中使用的变量============================
    private TextView tvWorkNo;
    private Spinner spWarehouse;
    private EditText edtBarcode;
    private EditText edtFocus;
    private ListView inStorageLst;
    private TextView title;
    public Button btnSave;
    private ImageButton btnBack;
    private ImageButton btnCancle;
    private List<WarehouseModel> warehouseList;
    public List<InStorageGoodsModel> inStorageList;
    private InStorageAdapter adapter;
    private WarehouseSpinnerAdapter warehouseAdapter;
    private OkAsyncHttpClient mClient;
    /**
     * Trimmed text of the last submitted barcode; it is set on the main thread just before
     * BarcodeRunnable is posted, and that Runnable sends it as goodsCode.
     */
    private String barcode;
    /**
     * Latest raw text of the barcode field, captured in onTextChanged and read by BarcodeUpperCase
     * when it runs 300 ms later.
     */
    private String barcodeUpper;
    /**
     * Id of the selected warehouse as a string, refreshed from the spinner on each scan and each
     * save, and sent as sgwId or SGW_ID.
     */
    private String warehouseId;
    private String accountCode = "";
    private String product_in_storage_userCode;
    private String userPassword = "";
    private String sessionKey = "";
    private String serverAddress_ip, serverAddress_port;
    private TextView tvBack;
    private SharedPreferences sp;
    /**
     * Name of the SharedPreferences file that holds the credentials and server address.
     */
    private String FILE = "user";
    //================网络访问获取数据变量==========================
    private HandlerThread mThread;
    /**
     * Handler on mThread's looper. The reply handlers clear its queue and quit its looper once a
     * result arrives.
     */
    private Handler mHandlerPost;
    /**
     * Copy of inStorageList taken when Save is pressed, so rows scanned during the upload are
     * neither sent nor removed on success.
     */
    private List<InStorageGoodsModel> savingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_in_storage);
        // Credentials and server address are read only here; every Runnable reads these fields
        // when it builds its request.
        sp = getSharedPreferences(FILE, MODE_PRIVATE);
        accountCode = sp.getString("AccountCode", "");
        product_in_storage_userCode = sp.getString("UserCode", "");
        userPassword = sp.getString("UserPassword", "");
        sessionKey = sp.getString("SessionKey", "");
        serverAddress_ip = sp.getString("WebServerAddress_ip", "");
        serverAddress_port = sp.getString("WebServerAddress_port", "");
        mClient = OkAsyncHttpClient.getInstance(this);
        // The list must exist before initView, because the adapter is created around this
        // instance.
        inStorageList = new ArrayList<InStorageGoodsModel>();

        // initView must run before the text is set and the warehouse request starts, since both
        // use views it looks up.
        initView();
        tvWorkNo.setText(product_in_storage_userCode);
        loadWarehouseData();
        title.setText("入库管理");
        allListeners();

    }

    private void loadWarehouseData() {
        // The dialog opened here is closed by handler case 0 or by exceptionHandler.
        ProcessDialogUtils.showProcessDialog(this);
        // mThread is null on the first request, so unlike later requests there is no previous
        // thread to quit.
        mThread = new HandlerThread("warehouseThread", Thread.NORM_PRIORITY);
        mThread.start();
        mHandlerPost = new Handler(mThread.getLooper());
        WarehouseRunnable warehouseRunnable = new WarehouseRunnable();
        mHandlerPost.post(warehouseRunnable);
    }

    private void allListeners() {
        // Handles the keyboard Go action. The same lookup also starts from afterTextChanged when a
        // newline arrives, for example from a scanner that ends each code with Enter.
        edtBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = true;
                // Any other action falls through and returns false.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    barcode = edtBarcode.getText().toString().trim();
                    WarehouseModel warehouseModel = (WarehouseModel) spWarehouse.getSelectedItem();
                    // The spinner has no item until the warehouse list loads with at least one
                    // row, so a scan before then only shows the select-a-warehouse toast.
                    // Returning true consumes the Go action.
                    if (warehouseModel == null) {
                        Toast.makeText(getApplicationContext(), "请选择仓库", Toast.LENGTH_SHORT).show();
                        return flag;
                    }
                    warehouseId = String.valueOf(warehouseModel.getWarehouseId());
                    if (!TextUtils.isEmpty(barcode)) {
                        ProcessDialogUtils.showProcessDialog(ProductInStorageActivity.this);
                        edtBarcode.setEnabled(false);
                        edtBarcode.setFocusable(false);
                        // While the lookup runs, this filter rejects every edit. An insertion
                        // (non-empty source) is replaced by nothing, and a deletion (empty source)
                        // puts back the removed text dest[dstart, dend), so typing "X" or deleting
                        // a character leaves the field unchanged.
                        edtBarcode.setFilters(new InputFilter[]{new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end,
                                                       Spanned dest, int dstart, int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }
                        }});
                        // Asks the previous worker thread to finish its queued work and stop
                        // before a new one replaces it in mThread.
                        if (mThread != null) mThread.quitSafely();
                        mThread = new HandlerThread("BarcodeThread", Thread.NORM_PRIORITY);
                        mThread.start();
                        BarcodeRunnable barcodeRunnable = new BarcodeRunnable();
                        mHandlerPost = new Handler(mThread.getLooper());
                        mHandlerPost.post(barcodeRunnable);
                    }
                }
                // flag is still true here, so this returns false and the Go action is not
                // consumed.
                return !flag;
            }
        });

        edtBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field, not just the changed range.
                barcodeUpper = edtBarcode.getText().toString();
                for (int i = 0; i < barcodeUpper.length(); i++) {
                    // Codes 97 to 122 are 'a' to 'z'. One delayed run is posted per lowercase
                    // letter, so "ab1" posts two runs, and each writes the then-current
                    // barcodeUpper in upper case. The text change those runs cause posts nothing,
                    // because no lowercase letters are left.
                    if ((barcodeUpper.charAt(i) + 0) >= 97 && (barcodeUpper.charAt(i) + 0) <= 122) {
                        barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A newline in the text marks a complete scan, and trim() strips it before the
                // lookup. Apart from that, this path does the same as the Go action.
                if (edtBarcode.getText().toString().contains("\n")) {
                    barcode = edtBarcode.getText().toString().trim();
                    WarehouseModel warehouseModel = (WarehouseModel) spWarehouse.getSelectedItem();
                    if (warehouseModel == null) {
                        Toast.makeText(getApplicationContext(), "请选择仓库", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    warehouseId = String.valueOf(warehouseModel.getWarehouseId());
                    if (!TextUtils.isEmpty(barcode)) {
                        ProcessDialogUtils.showProcessDialog(ProductInStorageActivity.this);
                        edtBarcode.setEnabled(false);
                        edtBarcode.setFocusable(false);
                        edtBarcode.setFilters(new InputFilter[]{new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end,
                                                       Spanned dest, int dstart, int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }
                        }});
                        if (mThread != null) mThread.quitSafely();
                        mThread = new HandlerThread("BarcodeThread", Thread.NORM_PRIORITY);
                        mThread.start();
                        BarcodeRunnable barcodeRunnable = new BarcodeRunnable();
                        mHandlerPost = new Handler(mThread.getLooper());
                        mHandlerPost.post(barcodeRunnable);
                    }
                }
            }
        });

        // Both the back text and the back image close the screen without saving the list.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: a warehouse must be selected, the list must not be
                // empty, then no row may have a zero quantity.
                WarehouseModel warehouseModel = (WarehouseModel) spWarehouse.getSelectedItem();
                if (warehouseModel == null) {
                    Toast.makeText(getApplicationContext(), "请选择仓库", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (inStorageList == null || inStorageList.size() == 0) {
                    Toast.makeText(getApplicationContext(), "产品列表不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                edtFocus.setFocusable(true);
                edtFocus.requestFocus();

                // Any row with a quantity of 0 blocks the whole save. For example, rows with 5, 0
                // and 2 show the toast and send nothing.
                if (inStorageList != null && inStorageList.size() > 0){
                    for (int i=0;i<inStorageList.size();i++){
                        InStorageGoodsModel goodsModel = inStorageList.get(i);
                        if (goodsModel.getInStorageQuantity() == 0){
                            Toast.makeText(getApplicationContext(), "入库数量不能为0", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                warehouseId = String.valueOf(warehouseModel.getWarehouseId());
                // The snapshot is taken on the main thread before the upload starts, so
                // SaveRunnable never iterates the live list that scans may change.
                savingList = new ArrayList<InStorageGoodsModel>(inStorageList);
                // Disabled so a second tap cannot start another save. It is turned back on in
                // handler case 2 or in exceptionHandler.
                btnSave.setEnabled(false);
                if (mThread != null) mThread.quitSafely();
                mThread = new HandlerThread("SaveThread", Thread.NORM_PRIORITY);
                mThread.start();
                SaveRunnable saveRunnable = new SaveRunnable();
                mHandlerPost = new Handler(mThread.getLooper());
                mHandlerPost.post(saveRunnable);
            }
        });
    }

    /**
     * The header holds the work number, the warehouse spinner and the barcode field, and it
     * scrolls with the list. It is added before setAdapter, which older ListView versions require.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.title);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnBack = (ImageButton) findViewById(R.id.left_img);
        tvBack = (TextView) findViewById(R.id.back);
        View head = View.inflate(this, R.layout.in_storage_head_view, null);
        tvWorkNo = (TextView) head.findViewById(R.id.worknoTv);
        spWarehouse = (Spinner) head.findViewById(R.id.warehouseSpinner);
        edtBarcode = (EditText) head.findViewById(R.id.barcodeEdt);
        inStorageLst = (ListView) findViewById(R.id.in_storage_listview);
        edtFocus = (EditText) findViewById(R.id.edtFocus);
        inStorageLst.addHeaderView(head);
        adapter = new InStorageAdapter(this, inStorageList);
        inStorageLst.setAdapter(adapter);
    }

    /**
     * Undoes what submitting a scan does: it removes the blocking filter, enables and clears the
     * field, and gives it focus for the next scan.
     */
    private void enableBarcodeInput() {
        edtBarcode.setFilters(new InputFilter[0]);
        edtBarcode.setEnabled(true);
        edtBarcode.setText("");
        edtBarcode.setFocusable(true);
        edtBarcode.setFocusableInTouchMode(true);
        edtBarcode.requestFocus();
    }

    /**
     * barcodeUpperH is created with the activity on the main thread, so BarcodeUpperCase runs
     * there and may touch the EditText.
     */
    private Handler barcodeUpperH = new Handler();
    Runnable BarcodeUpperCase = new Runnable() {
        @Override
        public void run() {
            // setText fires the TextWatcher again. The upper-cased text posts no new run, but
            // afterTextChanged still checks it for a newline. The cursor is placed at the end so
            // typing continues after the last character.
            edtBarcode.setText(barcodeUpper.toUpperCase());
            edtBarcode.setSelection(barcodeUpper.length());
        }
    };

    /**
     * Runs on the worker thread and reads barcode and warehouseId as they were set just before
     * posting. The reply goes to handler as what 1; a failure goes to exceptionHandler as what 0
     * with a network-error text.
     */
    private class BarcodeRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // LinkedHashMap keeps the parameters in insertion order when the query is built.
                HashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("accountCode", accountCode);
                params.put("userCode", product_in_storage_userCode);
                params.put("userPassword", userPassword);
                params.put("sessionKey", sessionKey);
                params.put("m", "getSemiGoodsDetail");
                params.put("goodsCode", barcode);
                params.put("sgwId", warehouseId);
                String result;

                // The call blocks this worker thread, not the UI, until the reply or an exception
                // arrives.
                result = mClient.requestGetBySyn("http://" + serverAddress_ip +
                        ":" + serverAddress_port + "/mes/pm/semigoods/semigoods.ashx", params);
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("message", "网络连接异常");
                msg.what = 0;
                msg.setData(bundle);
                exceptionHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Builds one JSON row per snapshot item, all with the same warehouseId, and posts them
     * together as jsonStr. The reply goes to handler as what 2.
     */
    private class SaveRunnable implements Runnable {

        @Override
        public void run() {
            try {
                HashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("accountCode", accountCode);
                params.put("userCode", product_in_storage_userCode);
                params.put("userPassword", userPassword);
                params.put("sessionKey", sessionKey);
                params.put("m", "ib");
                JSONArray goodsDetailArray = new JSONArray();
                // Save only posts this with a non-empty list, so jsonStr is set on that path.
                if (savingList != null && savingList.size() > 0) {
                    for (int i = 0; i < savingList.size(); i++) {
                        InStorageGoodsModel goodsModel = savingList.get(i);
                        int goodsId = goodsModel.getGoodsId();
                        int quantity = goodsModel.getInStorageQuantity();
                        JSONObject goodsObj = new JSONObject();
                        // Every value is sent as a string. For example, warehouse 3 with goods 17
                        // at quantity 4 gives a row with SGW_ID "3", GOODSID "17" and QUANTITY
                        // "4".
                        goodsObj.put("SGW_ID", warehouseId);
                        goodsObj.put("GOODSID", String.valueOf(goodsId));
                        goodsObj.put("QUANTITY", String.valueOf(quantity));
                        goodsDetailArray.put(goodsObj);
                    }
                    params.put("jsonStr", goodsDetailArray.toString());
                }
                String result;

                result = mClient.okPost("http://" + serverAddress_ip + ":" + serverAddress_port +
                        "/mes/pm/semigoods/SEMIGOODSINPUT/SEMIGOODSINPUT.ashx", params);
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = 2;
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("message", "网络连接异常");
                msg.what = 0;
                msg.setData(bundle);
                exceptionHandler.sendMessage(msg);
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches the warehouse list. Success and network failure both use what 0, but they go to
     * different handlers, so the codes do not collide.
     */
    private class WarehouseRunnable implements Runnable {

        @Override
        public void run() {
            try {
                HashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("accountCode", accountCode);
                params.put("userCode", product_in_storage_userCode);
                params.put("userPassword", userPassword);
                params.put("sessionKey", sessionKey);
                params.put("m", "getWareHouse");
                String result;

                result = mClient.requestGetBySyn("http://" + serverAddress_ip +
                        ":" + serverAddress_port + "/mes/pm/semigoods/semigoods.ashx", params);
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = 0;
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("message", "网络连接异常");
                msg.what = 0;
                msg.setData(bundle);
                exceptionHandler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may update views. Each case
     * closes the progress dialog and quits the worker looper, then parses an object with success,
     * message and rows. success maps to status 1 and anything else to -5 for the CommonUtil
     * dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int status;
            String message;
            switch (msg.what) {
                case 0: //加载仓库
                    String result0 = msg.getData().getString("result");
                    ProcessDialogUtils.closeProgressDilog();
                    // removeCallbacksAndMessages drops anything still queued on the worker before
                    // its looper stops.
                    if (mHandlerPost != null) {
                        mHandlerPost.removeCallbacksAndMessages(null);
                        mHandlerPost.getLooper().quit();
                    }
                    try {
                        JSONObject resultObj = new JSONObject(result0);
                        status = resultObj.optBoolean("success") ? 1 : -5;
                        message = resultObj.optString("message");
                        if (status > 0) {
                            // rows is cast directly, so it must be a JSON array when present.
                            JSONArray resultArray = (JSONArray) resultObj.opt("rows");
                            // With no rows the spinner gets no adapter and its selected item stays
                            // null, so every scan or save stops at the select-a-warehouse toast.
                            if (resultArray != null && resultArray.length() > 0) {
                                warehouseList = new ArrayList<WarehouseModel>();
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject resultObj1 = (JSONObject) resultArray.opt(i);
                                    // Each row's VALUE becomes the warehouse id and its TEXT the
                                    // name shown in the spinner.
                                    int warehouseId = resultObj1.optInt("VALUE");
                                    String warehouseName = resultObj1.optString("TEXT");
                                    WarehouseModel warehouseModel = new WarehouseModel();
                                    warehouseModel.setWarehouseId(warehouseId);
                                    warehouseModel.setWarehouseName(warehouseName);
                                    warehouseList.add(warehouseModel);
                                }
                                warehouseAdapter = new WarehouseSpinnerAdapter(ProductInStorageActivity.this,
                                        warehouseList);
                                spWarehouse.setAdapter(warehouseAdapter);
                            }
                        } else {
                            CommonUtil.showAlertDialog(status, message, ProductInStorageActivity.this);
                            CommonUtil.setDefault(2, getApplicationContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1: //获取产品（条码）
                    String result1 = msg.getData().getString("result");
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandlerPost != null) {
                        mHandlerPost.removeCallbacksAndMessages(null);
                        mHandlerPost.getLooper().quit();
                    }
                    try {
                        JSONObject resultObj = new JSONObject(result1);
                        status = resultObj.optBoolean("success") ? 1 : -5;
                        message = resultObj.optString("message");
                        if (status > 0) {
                            JSONArray resultArray = (JSONArray) resultObj.opt("rows");
                            if (resultArray != null && resultArray.length() > 0) {
                                // Every row is appended without checking for an existing entry, so
                                // scanning the same code twice gives two rows. The save label then
                                // shows the row count, for example 保存(3).
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject goodsObj = resultArray.optJSONObject(i);
                                    int goodsId = goodsObj.optInt("GOODSID");
                                    String goodsCode = goodsObj.optString("GOODSCODE");
                                    String goodsName = goodsObj.optString("GOODSNAME");
                                    int inventoryQuantity = goodsObj.optInt("QUANTITY");
                                    InStorageGoodsModel goodsModel = new InStorageGoodsModel();
                                    goodsModel.setGoodsId(goodsId);
                                    goodsModel.setGoodsCode(goodsCode);
                                    goodsModel.setGoodsName(goodsName);
                                    goodsModel.setInventoryQuantity(inventoryQuantity);
                                    inStorageList.add(goodsModel);
                                }
                                btnSave.setText("保存(" + inStorageList.size() + ")");
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                //入库数量列表不为空禁止修改仓库
                                if (inStorageList != null && inStorageList.size() > 0) {
                                    // Once any row exists the warehouse is locked, because every
                                    // saved row is sent with the single warehouseId.
                                    spWarehouse.setEnabled(false);
                                }
                                // The filter set at the end of this step returns null, which keeps
                                // every edit as typed, so the field accepts input again.
                                edtBarcode.setEnabled(true);
                                edtBarcode.setText("");
                                edtBarcode.setFocusable(true);
                                edtBarcode.setFocusableInTouchMode(true);
                                edtBarcode.requestFocus();
                                edtBarcode.findFocus();
                                edtBarcode.setFilters(new InputFilter[]{new InputFilter() {
                                    @Override
                                    public CharSequence filter(CharSequence source, int start, int end,
                                                               Spanned dest, int dstart, int dend) {
                                        return null;
                                    }
                                }});
                            } else {
                                // A successful reply with no rows leaves the list unchanged and
                                // only reopens the field for the next scan.
                                CustomToast.showToast(getApplicationContext(), "无产品入库信息", 2000);
                                edtBarcode.setEnabled(true);
                                edtBarcode.setText("");
                                edtBarcode.setFocusable(true);
                                edtBarcode.setFocusableInTouchMode(true);
                                edtBarcode.requestFocus();
                                edtBarcode.findFocus();
                                edtBarcode.setFilters(new InputFilter[]{new InputFilter() {
                                    @Override
                                    public CharSequence filter(CharSequence source, int start, int end,
                                                               Spanned dest, int dstart, int dend) {
                                        return null;
                                    }
                                }});
                            }
                        } else {
                            // On a failed lookup the field is reset before the alert is shown, and
                            // the alert receives edtBarcode.
                            enableBarcodeInput();
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showBarCodeAlertDialog(status, message, ProductInStorageActivity.this,
                                    edtBarcode, null, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparsable lookup reply still reopens the field, so scanning can go
                        // on.
                        CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
                        enableBarcodeInput();
                    }
                    break;
                case 2://入库保存
                    String result2 = msg.getData().getString("result");
                    ProcessDialogUtils.closeProgressDilog();
                    // Save is turned back on before parsing, so a failed or unparsable reply still
                    // allows a retry.
                    btnSave.setEnabled(true);
                    if (mHandlerPost != null) {
                        mHandlerPost.removeCallbacksAndMessages(null);
                        mHandlerPost.getLooper().quit();
                    }
                    try {
                        JSONObject resultObj = new JSONObject(result2);
                        status = resultObj.optBoolean("success") ? 1 : -5;
                        message = resultObj.optString("message");
                        if (status > 0) {
                            CustomToast.showToast(getApplicationContext(), "上传成功", 2000);
                            CommonUtil.playSound(getApplicationContext());
                            if (adapter != null) {
                                if (inStorageList != null && inStorageList.size() > 0) {
                                    // Only the snapshot rows are removed. For example, 3 saved
                                    // rows plus 1 scanned during the upload leave 1 row, the label
                                    // 保存(1) and the spinner still locked.
                                    inStorageList.removeAll(savingList);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            // The warehouse can be changed again only when no rows are left.
                            spWarehouse.setEnabled(inStorageList.isEmpty());

                            btnSave.setText("保存(" + inStorageList.size() + ")");
                            edtBarcode.setEnabled(true);
                            edtBarcode.setText("");
                            edtBarcode.setFocusable(true);
                            edtBarcode.setFocusableInTouchMode(true);
                            edtBarcode.requestFocus();
                            edtBarcode.findFocus();
                            edtBarcode.setFilters(new InputFilter[]{new InputFilter() {
                                @Override
                                public CharSequence filter(CharSequence source, int start, int end,
                                                           Spanned dest, int dstart, int dend) {
                                    return null;
                                }
                            }});
                        } else {
                            // A failed save leaves the list as it was, so the same rows can be
                            // sent again.
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showAlertDialog(status, message, ProductInStorageActivity.this);
                        }
                    } catch (JSONException e) {
                        // A parse failure here changes nothing on screen beyond the steps already
                        // done above.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Handles network failures from all three Runnables, each sent as what 0 with its text under
     * "message".
     */
    private Handler exceptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandlerPost != null) {
                        mHandlerPost.removeCallbacksAndMessages(null);
                        mHandlerPost.getLooper().quit();
                    }
                    String message = msg.getData().getString("message");
                    // Turns both inputs back on, whichever request failed. The barcode field is
                    // reset only when a lookup had disabled it, so text being typed is not cleared
                    // after a failed warehouse load or save.
                    btnSave.setEnabled(true);
                    if (!edtBarcode.isEnabled()) {
                        enableBarcodeInput();
                    }
                    CommonUtil.setDefault(2, getApplicationContext());
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
