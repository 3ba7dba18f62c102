/*
 * Registers a grouting run for a line: the user picks a date and types or scans a line code, the
 * server returns that line's last run and its mould rows, and the user submits the rows back. Each
 * server call runs as a Runnable on a newly started HandlerThread, stored in thread and mHandler.
 * The Runnable passes the raw JSON reply to handler on the main thread with a what code (0 line
 * detail, 1 no-grouting reasons, 2 save), or sends a network-failure text to exceptionHandler. The
 * reply handlers quit that worker's looper, fill groutingLineDetailList or noGroutingReasonList,
 * and unlock inputs that a lookup locked. The reason list is fetched once from onCreate and
 * attached to every detail row, and SaveRunnable later reads each row's flag and chosen reason
 * from the same list.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.GroutingRegisterAdapter;
import com.braritra.model.GroutingLineDetailModel;
import com.braritra.model.NoGroutingReasonModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.TimePickerInfo;
import com.braritra.widget.GroutingRegisterPopMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注浆登记
 */
public class GroutingRegisterActivity extends Activity {
    private TextView tvTitle, tvBack, tvGroutingDate, tvGroutedDate, tvGroutedBatchNo, tvGrouteWorkNo,
            tvGrouteMonitor, tvMouldQuantity, tvCurrentWorkNo, tvGroutingWorkNo, tvReplaceWorkNo;
    /**
     * edtGroutingLine holds the line code and is locked while a lookup runs. The reply handlers or
     * clearData unlock it. edtGroutingCount sits in the list header view, not in the activity
     * layout.
     */
    private EditText edtGroutingLine, edtGroutingCount;
    private ImageView dateSelector, search;
    private ListView groutingRegisterLst;
    private TimePickerInfo mTimePickerInfo;
    private View headerView;
    private ImageButton btnBack;
    private LinearLayout llHead, parent;
    private Button btnSave, btnClear;
    /**
     * Date text shown in tvGroutingDate. The save click reloads it from that view, so the view's
     * text is what gets sent.
     */
    protected String selectedDate;
    /**
     * Moment initDate ran. The picker opens on that day until the user picks a date.
     */
    private long timeMillis;
    /**
     * Null until the first pick. After that the picker reopens on the last chosen date.
     */
    private Date mSelectedDate;
    /**
     * Rows of the loaded line. Handler case 0 builds a new list, and the same object goes to the
     * adapter, so clearData can empty it in place and refresh the view. SaveRunnable reads it on
     * its worker thread.
     */
    private List<GroutingLineDetailModel> groutingLineDetailList;
    /**
     * Built by handler case 1 with a placeholder entry first, and shared by reference with every
     * detail row. It stays null if that reply fails or brings no entries.
     */
    private List<NoGroutingReasonModel> noGroutingReasonList;
    private SharedPreferences preferences;
    /**
     * Server address and credentials are read once in onCreate and put into every request body.
     * groutingLineUpper holds the latest text of the line field for GroutingLineUpperCase.
     */
    private String serverAddress_ip, serverAddress_port, accountCode,
            grouting_register_userCode, password, sessionkey, groutingLineUpper;
    /**
     * Each Runnable replaces this with a fresh WebClient before posting.
     */
    private WebClient client;
    private GroutingRegisterAdapter adapter;
    private GroutingRegisterPopMenu popMenu;
    private PopupWindow mPopupWindow;
    public String resetGroutingFunctionCode;
    public String resetGroutingFunctionName;

    /**
     * Worker for the most recent request. Every request starts a new HandlerThread and overwrites
     * both fields, and the reply handlers quit this looper once the answer is in.
     */
    private HandlerThread thread;
    private Handler mHandler;

    /**
     * 获取输入框的内容为大写
     */
    private Handler groutingLineUpperH = new Handler();
    /**
     * One lock shared by every GroutingLineRunnable, so lookups started on separate HandlerThreads
     * make their requests one at a time.
     */
    private Object obj = new Object();

    /**
     * Bound to the main looper. Any Runnable's catch block sends what 0 with a "Message" string
     * here, and this restores the screen so the user can retry.
     */
    private Handler exceptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    // By this point the Runnable has finished, so quitting the looper ends the
                    // worker thread. The check matters only before the first request.
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    String message = msg.getData().getString("Message");
                    CommonUtil.setDefault(2, getApplicationContext());
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    // Save is disabled while a save request is in flight, so a failed save must
                    // turn it back on here.
                    btnSave.setEnabled(true);
                    edtGroutingLine.setEnabled(true);
                    edtGroutingLine.setFocusable(true);
                    edtGroutingLine.setFocusableInTouchMode(true);
                    edtGroutingLine.requestFocus();
                    edtGroutingLine.findFocus();
                    // A filter that returns null accepts all input, which replaces the lock filter
                    // a lookup installed and makes the field editable again.
                    edtGroutingLine.setFilters(new InputFilter[]{new InputFilter() {

                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                            return null;
                        }
                    }});

                    // Applied after the pass-through filter is installed, with a limit of 100.
                    CommonUtil.BarcodeMaxLength(edtGroutingLine, 100);
                    break;
            }
        }
    };

    /**
     * Runs on the main thread. Every reply body is JSON whose object "d" carries Status, Message
     * and Result. Result is itself a JSON string and is parsed a second time.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String json = msg.getData().getString("result");
                    try {
                        JSONObject obj = new JSONObject(json);
                        // If "d" is absent the cast yields null, and the next call throws into the
                        // catch below.
                        JSONObject jobj = (JSONObject) obj.opt("d");
                        int status = jobj.optInt("Status");
                        String message = jobj.optString("Message");
                        // Closing the dialog and stopping the worker before the status branch
                        // means both success and failure do it.
                        ProcessDialogUtils.closeProgressDilog();

                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }

                        // Status 0 means success. Any other code unlocks the inputs and shows the
                        // server's message.
                        if (status == 0) {
                            String result = jobj.optString("Result");
                            JSONObject resultObj = new JSONObject(result);
                            JSONArray groutingLineArray = (JSONArray) resultObj.opt("GroutingLine");
                            JSONArray groutingLineDetailArray = (JSONArray) resultObj.opt("GroutingLineDetail");
                            // Only the first GroutingLine entry feeds the header. Further entries
                            // are ignored.
                            if (groutingLineArray != null && groutingLineArray.length() > 0) {
                                llHead.setVisibility(View.VISIBLE);
                                JSONObject groutingLineObj = (JSONObject) groutingLineArray.opt(0);
                                String groutedDate = groutingLineObj.optString("LASTGROUTINGDATE");
                                String groutedDate2 = CommonUtil.commonDateConverter(groutedDate);
                                tvGroutedDate.setText(groutedDate2);
                                // optInt gives 0 when the key is missing, so the header then shows
                                // "0".
                                String groutedBatchNo = groutingLineObj.optInt("LASTGROUTINGBATCHNO") + "";
                                tvGroutedBatchNo.setText(groutedBatchNo);
                                String grouteWorkNo = groutingLineObj.optString("USERCODE");
                                tvGrouteWorkNo.setText(grouteWorkNo);
                                String grouteMonitor = groutingLineObj.optString("MONITORUSERCODE");
                                tvGrouteMonitor.setText(grouteMonitor);
                                String mouldQuantity = groutingLineObj.optString("MOULDQUANTITY");
                                tvMouldQuantity.setText(mouldQuantity);
                                // Exactly 1 makes the count editable, and any other number locks
                                // it. Text that is not a number throws NumberFormatException into
                                // the catch, which skips building the detail rows below.
                                double canmanytimes = Double.parseDouble(groutingLineObj.optString("CANMANYTIMES"));
                                // 注浆次数
                                if (canmanytimes == 1) {
                                    // 可以多次注浆
                                    edtGroutingCount.setEnabled(true);
                                } else {
                                    // 不可以多次注浆
                                    edtGroutingCount.setEnabled(false);
                                }
                                // The count resets to 1 for every loaded line, whether or not it
                                // can be edited.
                                String groutingcount = "1";
                                edtGroutingCount.setText(groutingcount);
                            } else {
                                // With no line record the header is hidden, but detail rows are
                                // still read below.
                                llHead.setVisibility(View.GONE);
                            }

                            // An empty array leaves the previous list and adapter as they were.
                            if (groutingLineDetailArray != null) {
                                if (groutingLineDetailArray.length() > 0) {
                                    // A new list and a new adapter are built for each reply. Any
                                    // earlier list object is dropped, not cleared.
                                    groutingLineDetailList = new ArrayList<GroutingLineDetailModel>();
                                    for (int i = 0; i < groutingLineDetailArray.length(); i++) {
                                        JSONObject groutinglineDetailObj = groutingLineDetailArray.optJSONObject(i);
                                        String groutingDailyId = groutinglineDetailObj.optString("GROUTINGDAILYID");
                                        String groutingLineCode = groutinglineDetailObj.optString("GROUTINGLINECODE");
                                        String groutingLineMouldCode = groutinglineDetailObj.optString("GROUTINGMOULDCODE");
                                        String goodsCode = groutinglineDetailObj.optString("GOODSCODE");
                                        String logoName = groutinglineDetailObj.optString("LOGONAME");

                                        GroutingLineDetailModel detailModel = new GroutingLineDetailModel();
                                        detailModel.setGroutingDailyId(groutingDailyId);
                                        detailModel.setGroutingLineCode(groutingLineCode);
                                        detailModel.setGroutingMouldCode(groutingLineMouldCode);
                                        detailModel.setGoodsCode(goodsCode);
                                        // Every row starts flagged "1". SaveRunnable sends this
                                        // value as GROUTINGFLAG.
                                        detailModel.setGroutingFlag("1");
                                        detailModel.setLogoName(logoName);
                                        // Every row gets the same reason list object. It is null
                                        // if the reasons reply has not arrived yet.
                                        detailModel.setNoGroutingReasonList(noGroutingReasonList);

                                        groutingLineDetailList.add(detailModel);
                                    }
                                    adapter = new GroutingRegisterAdapter(GroutingRegisterActivity.this, groutingLineDetailList);
                                    groutingRegisterLst.setAdapter(adapter);
                                }
                            }

                        } else {
                            // On a failed lookup the date picker and line field are unlocked so
                            // the code can be corrected and looked up again. The alert also
                            // receives the line field.
                            dateSelector.setEnabled(true);
                            edtGroutingLine.setEnabled(true);
                            edtGroutingLine.setFocusable(true);
                            edtGroutingLine.setFocusableInTouchMode(true);
                            edtGroutingLine.requestFocus();
                            CommonUtil.BarcodeMaxLength(edtGroutingLine, 100);
                            CommonUtil.showBarCodeAlertDialog(status, message, GroutingRegisterActivity.this, edtGroutingLine, null, null);
                        }
                    } catch (Exception e) {
                        // A malformed reply is only logged, and the inputs keep whatever state
                        // they had.
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    String result = msg.getData().getString("result");
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        // getJSONObject throws JSONException when "d" is missing, which the catch
                        // below takes.
                        JSONObject jobj = resultObj.getJSONObject("d");
                        int status = jobj.optInt("Status");
                        String message = jobj.optString("Message");
                        ProcessDialogUtils.closeProgressDilog();

                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }

                        if (status == 0) {
                            String resultStr = jobj.optString("Result");
                            JSONObject resultObj1 = new JSONObject(resultStr);
                            JSONArray jarray = (JSONArray) resultObj1.opt("GroutingNoGroutingReason");
                            if (jarray != null && jarray.length() > 0) {
                                // The placeholder with id "0" goes first, so each row's choice
                                // starts on it. SaveRunnable skips id "0", so a row left on the
                                // placeholder is sent without a reason. For example, three server
                                // entries give a list of four.
                                noGroutingReasonList = new ArrayList<NoGroutingReasonModel>();
                                NoGroutingReasonModel reasonModel = new NoGroutingReasonModel();
                                reasonModel.setReasonId("0");
                                reasonModel.setReasonValue("请选择未注浆原因");
                                noGroutingReasonList.add(reasonModel);
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject jobj1 = jarray.optJSONObject(i);
                                    // The numeric DICTIONARYID becomes the string id. A missing id
                                    // becomes "0", the same as the placeholder.
                                    int reasonId = jobj1.optInt("DICTIONARYID");
                                    String reasonValue = jobj1.optString("DICTIONARYVALUE");
                                    NoGroutingReasonModel reasonModel1 = new NoGroutingReasonModel();
                                    reasonModel1.setReasonId(String.valueOf(reasonId));
                                    reasonModel1.setReasonValue(reasonValue);
                                    noGroutingReasonList.add(reasonModel1);
                                }
                            }
                        } else {
                            // On failure any earlier reason list is kept.
                            CommonUtil.showAlertDialog(status, message, GroutingRegisterActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The dialog is closed and Save re-enabled before parsing, so even a malformed
                // save reply unlocks the button.
                case 2:
                    String result2 = msg.getData().getString("result");
                    ProcessDialogUtils.closeProgressDilog();
                    btnSave.setEnabled(true);
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    try {
                        JSONObject resultObj = new JSONObject(result2);
                        JSONObject jobj = resultObj.getJSONObject("d");
                        int status = jobj.optInt("Status");
                        String message = jobj.optString("Message");
                        if (status == 0) {
                            CustomToast.showToast(getApplicationContext(), "注浆成功", 2000);
                            CommonUtil.playSound(getApplicationContext());
                            // Success resets the form for the next line.
                            clearData();
                        } else {
                            // On failure the loaded rows stay, so the same data can be submitted
                            // again after the alert.
                            dateSelector.setEnabled(true);
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showBarCodeAlertDialog(status, message, GroutingRegisterActivity.this, edtGroutingLine, null, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    };

    /**
     * Replaces the field text with its upper-case form and puts the cursor at the end. The setText
     * call fires the TextWatcher again, but no lower-case letters remain, so nothing is posted
     * again.
     */
    Runnable GroutingLineUpperCase = new Runnable() {

        @Override
        public void run() {
            edtGroutingLine.setText(groutingLineUpper.toUpperCase());
            edtGroutingLine.setSelection(groutingLineUpper.length());
        }
    };

    /**
     * Preferences are read before initView because initView checks resetGroutingFunctionCode.
     * initView must come before anything that touches views. initNoGroutingReason runs last,
     * showing the progress dialog and starting the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouting_register);
        // The "user" preferences are private to the app, and any missing key becomes an empty
        // string.
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        serverAddress_ip = preferences.getString("ServerAddress_ip", "");
        serverAddress_port = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        grouting_register_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");

        resetGroutingFunctionCode = preferences.getString("resetGroutingFunctionCode", "");
        resetGroutingFunctionName = preferences.getString("resetGroutingFunctionName", "");

        initView();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("注浆登记");
        // The date starts on today's date from CommonUtil, the same source clearData uses.
        selectedDate = CommonUtil.getCurrentDate();
        tvGroutingDate.setText(selectedDate);

        initDate();
        allListeners();
        initNoGroutingReason();
    }

    /**
     * Finds the activity views, then inflates the header layout separately and finds its views
     * through llHead.
     */
    private void initView() {
        tvGroutingDate = (TextView) findViewById(R.id.tvGroutingDate);
        edtGroutingLine = (EditText) findViewById(R.id.edtGroutingLine);
        dateSelector = (ImageView) findViewById(R.id.dateselector);
        tvTitle = (TextView) findViewById(R.id.title);
        btnBack = (ImageButton) findViewById(R.id.left_img);
        tvBack = (TextView) findViewById(R.id.back);
        groutingRegisterLst = (ListView) findViewById(R.id.grouting_register_lst);
        btnClear = (Button) findViewById(R.id.clearBtn);
        search = (ImageView) findViewById(R.id.search);
        btnSave = (Button) findViewById(R.id.saveBtn);

        // Added as a ListView header, so the last-run summary scrolls with the rows. It stays
        // hidden until a lookup returns a line record.
        headerView = View.inflate(this, R.layout.grouting_register_head_view, null);
        llHead = (LinearLayout) headerView.findViewById(R.id.ll_Head);
        // The header reuses the id tvGroutingDate, but the lookup goes through llHead, so it finds
        // the header's view and not the date field already bound above.
        tvGroutedDate = (TextView) llHead.findViewById(R.id.tvGroutingDate);
        tvGroutedBatchNo = (TextView) llHead.findViewById(R.id.tvGroutingBatch);
        tvGrouteWorkNo = (TextView) llHead.findViewById(R.id.tvGroutingWorkNo);
        tvGrouteMonitor = (TextView) llHead.findViewById(R.id.tvGroutingMonitor);
        tvMouldQuantity = (TextView) llHead.findViewById(R.id.tvMouldQuantity);
        edtGroutingCount = (EditText) llHead.findViewById(R.id.edtGroutingCount);

	/* 设置输入类型为数字 */
        edtGroutingCount.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        llHead.setVisibility(View.GONE);
        groutingRegisterLst.addHeaderView(headerView);

        parent = (LinearLayout) findViewById(R.id.parentlay);

        // The search icon is shown only when the stored function code equals this constant.
        // Otherwise it keeps the visibility set in the layout.
        String openrestFurn = resetGroutingFunctionCode;
        if (!TextUtils.isEmpty(openrestFurn)) {
            if (openrestFurn.equals("06010107")) {
                search.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取未注浆原因
     */
    private void initNoGroutingReason() {
        // The dialog shown here is closed by handler case 1 or by exceptionHandler.
        ProcessDialogUtils.showProcessDialog(this);
        // A dedicated looper thread. Runnables posted through mHandler run on it, and the reply
        // path quits it.
        thread = new HandlerThread("noGroutingReasonThread", 5);
        thread.start();
        mHandler = new Handler(thread.getLooper());
        NoGroutingReasonRunnable noGroutingReasonRunnable = new NoGroutingReasonRunnable();
        mHandler.post(noGroutingReasonRunnable);
    }

    /**
     * Runs on the worker thread. It posts the stored credentials to GetGroutingNoGroutingReason
     * and forwards the raw reply to handler as what 1.
     */
    public class NoGroutingReasonRunnable implements Runnable {

        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("accountCode", accountCode);
                jsonObject.put("userCode", grouting_register_userCode);
                jsonObject.put("userPassword", password);
                jsonObject.put("sessionKey", sessionkey);
                client = null;
                client = new WebClient();
                String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction
                        + "/GetGroutingNoGroutingReason", jsonObject.toString(), "application/json");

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
    }

    /**
     * 初始化日期选择器
     */
    private void initDate() {
        // Captured once. Later picker openings without a chosen date still use this moment.
        timeMillis = System.currentTimeMillis();
        mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
		/*可循环滚动 */
        mTimePickerInfo.setCyclic(true);
        mTimePickerInfo.setCancelable(true);
        // 时间选择后回调
        mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onTimeSelect(Date date) {
                // The chosen date is kept both as a Date, so the picker can reopen on it, and as
                // "yyyy-MM-dd" text for display and sending.
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
                mSelectedDate = date;
                selectedDate = dateFormater.format(mSelectedDate);
                tvGroutingDate.setText(selectedDate);
            }
        });
    }

    /**
     * Returns the form to its starting state. It is called by the Clear button and after a
     * successful save.
     */
    private void clearData() {
        dateSelector.setEnabled(true);
        selectedDate = CommonUtil.getCurrentDate();
        tvGroutingDate.setText(selectedDate);
        // The header is hidden only when rows exist. Clearing the list in place lets the adapter,
        // which holds the same object, show an empty list.
        if (groutingLineDetailList != null && groutingLineDetailList.size() > 0) {
            llHead.setVisibility(View.GONE);
            groutingLineDetailList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Unlocks the line field, empties it and refocuses it, then swaps the lock filter for one
        // that accepts everything.
        edtGroutingLine.setEnabled(true);
        edtGroutingLine.setText("");
        edtGroutingLine.setFocusable(true);
        edtGroutingLine.setFocusableInTouchMode(true);
        edtGroutingLine.requestFocus();
        edtGroutingLine.findFocus();
        edtGroutingLine.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                return null;
            }
        }});
    }

    /**
     * Wires up the controls. A line lookup starts either from the keyboard action or from a
     * newline arriving in the line field.
     */
    private void allListeners() {
        dateSelector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The picker opens on the last chosen date, or on the init time if none has been
                // chosen.
                if (mSelectedDate == null) {
                    mTimePickerInfo.show(new Date(timeMillis));
                } else {
                    mTimePickerInfo.show(mSelectedDate);
                }
            }
        });

        search.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The offset passed to the menu is the parent's height minus the icon's height.
                // For example, a parent 1200 px high with an 80 px icon gives 1120.
                int y = parent.getHeight() - v.getHeight();
                // A new menu is built on every click, and its popup is then dismissed if showing
                // or shown at the bottom of parent.
                popMenu = new GroutingRegisterPopMenu(GroutingRegisterActivity.this, y, resetGroutingFunctionName);
                mPopupWindow = popMenu.getMenu();
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });

        // 保存按钮监听
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 注浆日期
                selectedDate = tvGroutingDate.getText().toString();
                // The checks run in order: date, line code, count, then loaded rows. The first
                // empty one shows a toast and stops.
                if (TextUtils.isEmpty(selectedDate)) {
                    CustomToast.showToast(getApplicationContext(), "注浆日期不能为空", 2000);
                } else {
                    // 成型线号
                    String groutingLineCode = edtGroutingLine.getText().toString().trim();
                    if (TextUtils.isEmpty(groutingLineCode)) {
                        CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
                    } else {
                        // 注浆次数
                        String groutingCount = edtGroutingCount.getText().toString();
                        if (TextUtils.isEmpty(groutingCount)) {
                            CustomToast.showToast(getApplicationContext(), "注浆次数不能为空", 2000);
                        } else {
                            // The row list is null before any lookup and empty after clearData,
                            // and both block saving.
                            if (groutingLineDetailList == null || groutingLineDetailList.size() == 0) {
                                CustomToast.showToast(getApplicationContext(), "注浆明细不能为空", 2000);
                            } else {
                                // 保存操作
                                ProcessDialogUtils.showProcessDialog(GroutingRegisterActivity.this);
                                // Disabled to block a second submit while this one runs. Handler
                                // case 2 or exceptionHandler turns it back on.
                                btnSave.setEnabled(false);
                                thread = new HandlerThread("saveThread", 5);
                                thread.start();
                                mHandler = new Handler(thread.getLooper());
                                // Date, line and count are captured now. The rows themselves are
                                // read when the Runnable runs.
                                SaveRunnable saveRunnable = new SaveRunnable(selectedDate, groutingLineCode, groutingCount);
                                mHandler.post(saveRunnable);
                            }
                        }
                    }
                }
            }
        });

        // The back label and the back image both close the screen.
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

        // 清除按钮监听
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                clearData();
            }
        });

        // 成型线号输入框监听
        edtGroutingLine.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 成型线号
                String groutingLineCode = edtGroutingLine.getText().toString().trim();
                // Returning true consumes the action, so the field keeps focus for correction.
                if (TextUtils.isEmpty(groutingLineCode)) {
                    CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
                    return true;
                } else {
                    // 注浆日期
                    String groutingDate = tvGroutingDate.getText().toString();
                    if (TextUtils.isEmpty(groutingDate)) {
                        CustomToast.showToast(getApplicationContext(), "注浆日期不能为空", 2000);
                        return true;
                    } else {
                        // Locks the date picker and line field so they keep matching the request
                        // until the reply unlocks them.
                        dateSelector.setEnabled(false);
                        edtGroutingLine.setEnabled(false);
                        edtGroutingLine.setFocusable(false);
                        // Lock filter: an insertion has a non-empty source and returns "", so
                        // typed text is dropped. A deletion has an empty source and returns the
                        // replaced span, so the removed characters are put back. For example,
                        // deleting "1" from "L01" returns "1" and the text stays "L01".
                        edtGroutingLine.setFilters(new InputFilter[]{new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                            }
                        }});


                        // A new worker thread per lookup. The previous thread and handler
                        // references are overwritten.
                        thread = new HandlerThread("BarCodeThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        GroutingLineRunnable groutingLineRunnable = new GroutingLineRunnable(groutingLineCode, groutingDate, obj);
                        mHandler.post(groutingLineRunnable);

                        // Returning false leaves the action to the editor's default handling.
                        return false;
                    }

                }
            }
        });

        // 输入框监听回车事件
        edtGroutingLine.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the latest text for GroutingLineUpperCase, which reads the field at run
                // time and not at post time.
                groutingLineUpper = edtGroutingLine.getText().toString();
                for (int i = 0; i < groutingLineUpper.length(); i++) {
                    // Codes 97 to 122 are 'a' to 'z'. Each lower-case character posts one delayed
                    // run, so "ab1" posts twice. Each run writes the same upper-case text, so the
                    // extra runs change nothing.
                    if (groutingLineUpper.charAt(i) + 0 >= 97 && groutingLineUpper.charAt(i) + 0 <= 122) {
                        groutingLineUpperH.postDelayed(GroutingLineUpperCase, 300);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // A newline, such as one a scanner appends, starts the same lookup as the keyboard
                // action.
                if (edtGroutingLine.getText().toString().contains("\n")) {
                    // trim drops a trailing newline and replaceAll removes any inner ones, so
                    // "L01\n" becomes "L01".
                    String groutingLineCode = edtGroutingLine.getText().toString().trim().replaceAll("\\n", "");
                    if (TextUtils.isEmpty(groutingLineCode)) {
                        CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
                    } else {
                        // 注浆日期
                        String groutingDate = tvGroutingDate.getText().toString();
                        if (TextUtils.isEmpty(groutingDate)) {
                            CustomToast.showToast(getApplicationContext(), "注浆日期不能为空", 2000);
                        } else {
                            dateSelector.setEnabled(false);
                            edtGroutingLine.setEnabled(false);
                            edtGroutingLine.setFocusable(false);
                            edtGroutingLine.setFilters(new InputFilter[]{new InputFilter() {
                                @Override
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                    return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
                                }
                            }});


                            thread = new HandlerThread("BarCodeThread", 5);
                            thread.start();
                            mHandler = new Handler(thread.getLooper());
                            GroutingLineRunnable groutingLineRunnable = new GroutingLineRunnable(groutingLineCode, groutingDate,
                                    obj);
                            mHandler.post(groutingLineRunnable);
                        }
                    }
                }
            }
        });
    }

    /**
     * Holds the date, line code and count captured at click time, and sends them with every loaded
     * row to CheckGroutingPower.
     */
    public class SaveRunnable implements Runnable {
        String groutingDate, groutingLineCode, groutingCount;

        public SaveRunnable(String groutingDate, String groutingLineCode, String groutingCount) {
            this.groutingDate = groutingDate;
            this.groutingLineCode = groutingLineCode;
            this.groutingCount = groutingCount;
        }

        @Override
        public void run() {
            client = new WebClient();
            JSONObject js = new JSONObject();
            try {
                js.put("accountCode", accountCode);
                js.put("userCode", grouting_register_userCode);
                js.put("userPassword", password);
                js.put("sessionKey", sessionkey);

                // The grouting data is built as a separate object and added below as a string, so
                // the server receives nested JSON text, not a nested object.
                JSONObject groutingDataObj = new JSONObject();
                groutingDataObj.put("GROUTINGDATE", groutingDate);
                groutingDataObj.put("GROUTINGLINECODE", groutingLineCode);
                groutingDataObj.put("GROUTINGTIMES", groutingCount);
                JSONArray groutingLineDetailArray = new JSONArray();
                // The rows are read here on the worker thread. With no rows, the
                // GROUTINGLINEDETAIL key is left out.
                if (groutingLineDetailList != null && groutingLineDetailList.size() > 0) {
                    for (int i = 0; i < groutingLineDetailList.size(); i++) {
                        GroutingLineDetailModel detailModel = groutingLineDetailList.get(i);
                        JSONObject detailModelObj = new JSONObject();
                        String mouldCode = detailModel.getGroutingMouldCode();
                        detailModelObj.put("GROUTINGMOULDCODE", mouldCode);
                        String groutingFlag = detailModel.getGroutingFlag();
                        detailModelObj.put("GROUTINGFLAG", groutingFlag);

                        NoGroutingReasonModel reasonModel = detailModel.getNoGroutingReasonModel();
                        // A reason is sent only when the row holds a chosen model whose id is not
                        // the placeholder "0".
                        if (reasonModel != null && !reasonModel.getReasonId().equals("0")) {
                            String reasonId = reasonModel.getReasonId();
                            detailModelObj.put("NOGROUTINGRREASON", reasonId);
                        }

                        groutingLineDetailArray.put(detailModelObj);
                    }
                    groutingDataObj.put("GROUTINGLINEDETAIL", groutingLineDetailArray);
                }
                js.put("groutingData", groutingDataObj.toString());

                String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction
                        + "/CheckGroutingPower", js.toString(), "application/json");
                Message m = new Message();
                m.what = 2;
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
     * Fetches one line's last run and mould rows for a given day, and replies to handler as what 0
     * or to exceptionHandler on failure.
     */
    public class GroutingLineRunnable implements Runnable {
        private String groutingLineCode, groutingDay;
        private Object object;

        public GroutingLineRunnable(String groutingLineCode, String groutingDay, Object object) {
            this.groutingLineCode = groutingLineCode;
            this.groutingDay = groutingDay;
            this.object = object;
        }

        @Override
        public void run() {
            // Holding the shared lock for the whole request keeps overlapping lookups from sending
            // at the same time.
            synchronized (object) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("accountCode", accountCode);
                    jsonObject.put("userCode", grouting_register_userCode);
                    jsonObject.put("userPassword", password);
                    jsonObject.put("sessionKey", sessionkey);
                    jsonObject.put("groutingLineCode", groutingLineCode);
                    jsonObject.put("groutingDay", groutingDay);
                    client = null;
                    client = new WebClient();
                    String result = client.doPost("http://" + serverAddress_ip + ":" + serverAddress_port + Constants.serverAction
                            + "/GetGroutingLineDetail", jsonObject.toString(), "application/json");

                    Message m = new Message();
                    m.what = 0;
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
    }
}
