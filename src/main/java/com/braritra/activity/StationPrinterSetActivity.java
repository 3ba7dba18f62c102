/*
 * Lets an operator link one workstation to three printers: a service-code printer and two
 * outer-box printers. onCreate reads the credentials and server address from the "user"
 * preferences, then runs printerRunnable on a background HandlerThread. That runnable posts the
 * server reply to the main-thread handler, whose case 0 fills the four spinners and the
 * workstation-printer relation list. Picking a workstation uses that relation list to preselect
 * its printers. Save sends the four chosen ids through SaveRunnable, whose reply arrives as case
 * 1. Network and parsing failures go to exceptionHandler, and each reply path closes the progress
 * dialog and quits the worker looper held in mHandler.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.R;
import com.braritra.adapter.PrinterSpinnerAdapter;
import com.braritra.adapter.WorkStationSpinnerAdapter;
import com.braritra.model.PrinterModel;
import com.braritra.model.WorkStationModel;
import com.braritra.model.WorkStationPrinterRelationModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.ProcessDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All screen state lives in fields shared between the UI thread and the worker runnables; the
 * runnables read the credential fields and write client.
 */
public class StationPrinterSetActivity extends Activity {

    // 标题
    private TextView title;
    private ImageButton backbtn;
    // 返回
    private TextView backtext;

    // 工位下拉
    private Spinner stationSp;
    // 服务码打印机下拉
    private Spinner servicePrinterSp;
    // 外箱码打印机下拉
    private Spinner outerBoxPrinterSp1;
    /**
     * Second outer-box printer spinner; its choice is saved as PrinterID3 and is preselected from
     * relation rows with PRINTERSTATION 3.
     */
    private Spinner outerBoxPrinterSp2;
    // 保存按钮
    private Button saveBtn;

    // 工位数据
    private List<WorkStationModel> workStationList;
    // 服务码打印机数据
    private List<PrinterModel> serverPrinterList;
    // 外箱码打印机数据
    private List<PrinterModel> outerBoxPrinterList1;
    /**
     * Each printer list starts with a placeholder of id 0, so list index equals spinner position
     * and index 0 means nothing is chosen.
     */
    private List<PrinterModel> outerBoxPrinterList2;
    // 工位打印机关系
    private List<WorkStationPrinterRelationModel> workStationPrinterList;

    // 工位适配器
    private WorkStationSpinnerAdapter workStationAdapter;
    // 服务码打印机适配器
    private PrinterSpinnerAdapter serverAdapter;
    // 外箱打印机适配器
    private PrinterSpinnerAdapter outerBoxAdapter1;
    /**
     * Adapters are rebuilt each time a load reply with a non-empty array arrives.
     */
    private PrinterSpinnerAdapter outerBoxAdapter2;

    // 网络请求
    private WebClient client;
    /**
     * Opened under the name "user" in private mode; the values below are read once in onCreate and
     * then reused by every request.
     */
    private SharedPreferences preferences;
    private String station_printer_set_userCode;// 员工号
    private String serverAddress_ip;// 公网or局域网ip
    private String serverAddress_port;// 端口
    private String accountCode;// 用户账号
    private String password;// 用户密码
    /**
     * The session key goes into every request body together with the account code, user code and
     * password.
     */
    private String sessionkey;// session

    // 网络请求线程的Handler，请求结束或异常时关闭
    private Handler mHandler = null;
    // 上一个页面传来的站子信息
    private String procedureName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_printer_set);

        initView();

        // getExtras() is used without a null check, so the launching intent must carry a
        // procedureName extra; here it only sets the title text.
        procedureName = getIntent().getExtras().getString("procedureName");
        title.setText(procedureName);

        preferences = getSharedPreferences("user", MODE_PRIVATE);
        station_printer_set_userCode = preferences.getString("UserCode", "");// 员工号
        serverAddress_ip = preferences.getString("ServerAddress_ip", "");// 公网or局域网ip
        serverAddress_port = preferences.getString("ServerAddress_duankou", "");// 端口
        accountCode = preferences.getString("AccountCode", "");// 用户账号
        password = preferences.getString("UserPassword", "");// 用户密码
        // Missing keys default to empty strings, which are still placed into the request URL and
        // body.
        sessionkey = preferences.getString("SessionKey", "");// session
        // 开启网络请求线程
        HandlerThread thread = new HandlerThread("printerThread",
                Thread.NORM_PRIORITY);
        // The thread must be started before getLooper() returns its looper; mHandler keeps that
        // looper so the reply handlers can quit it.
        thread.start();
        mHandler = new Handler(thread.getLooper());
        // 线程通信
        mHandler.post(printerRunnable);

        // Listeners are attached after the fetch is posted; the spinners have no adapters until
        // the load reply arrives.
        allListeners();

    }

    private void allListeners() {
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        backtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 工位
                WorkStationModel wm = (WorkStationModel) stationSp.getSelectedItem();
                // Index 0 of the list is a placeholder, so the choice is rejected by its name; wm
                // is null when the spinner has no adapter or data yet, for example before the load
                // reply.
                if (wm == null || wm.getWorkStationName().equals("请选择工位")) {
                    Toast.makeText(getApplicationContext(), "请选择工位", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 服务码打印机
                PrinterModel serverPm = (PrinterModel) servicePrinterSp.getSelectedItem();
                // Each printer spinner is checked in turn, and the first one still on a null or
                // placeholder choice stops the save with its own toast.
                if (serverPm == null || serverPm.getPrinterName().equals("请选择打印机")) {
                    Toast.makeText(getApplicationContext(), "请选择服务码打印机", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 外箱码打印机1
                PrinterModel outerboxPm1 = (PrinterModel) outerBoxPrinterSp1.getSelectedItem();
                if (outerboxPm1 == null || outerboxPm1.getPrinterName().equals("请选择打印机")) {
                    Toast.makeText(getApplicationContext(), "请选择外箱码打印机1", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 外箱码打印机2
                PrinterModel outerboxPm2 = (PrinterModel) outerBoxPrinterSp2.getSelectedItem();
                if (outerboxPm2 == null || outerboxPm2.getPrinterName().equals("请选择打印机")) {
                    Toast.makeText(getApplicationContext(), "请选择外箱码打印机2", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog stays up until handler case 1 or exceptionHandler closes it.
                ProcessDialogUtils.showProcessDialog(StationPrinterSetActivity.this);
                // A fresh worker thread is started for each save, and mHandler is replaced so the
                // reply path quits this thread's looper.
                HandlerThread thread = new HandlerThread("printerThread",
                        Thread.NORM_PRIORITY);
                thread.start();
                mHandler = new Handler(thread.getLooper());

                // Argument order maps the service printer to PrinterID1, outer box 1 to PrinterID2
                // and outer box 2 to PrinterID3, matching PRINTERSTATION 1, 2 and 3 in the
                // selection listener. Printer ids are ints turned into strings; the workstation id
                // is already a string.
                SaveRunnable saveRunnable = new SaveRunnable(wm.getWorkStationId(),
                        String.valueOf(serverPm.getPrinterId()),
                        String.valueOf(outerboxPm1.getPrinterId()),
                        String.valueOf(outerboxPm2.getPrinterId())
                        );
                mHandler.post(saveRunnable);
            }
        });

        stationSp.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0,
                                               View arg1, int arg2, long arg3) {
                        // Called for user picks and also after programmatic selection changes,
                        // such as setSelection(1) once the station list loads.
                        WorkStationModel wm = (WorkStationModel) arg0.getItemAtPosition(arg2);
                        
                        // Positions default to 0, the placeholder, so a station with no relation
                        // rows, or one whose printer id is not in the list, shows 请选择打印机.
                        int serverposition = 0;
                        int outerboxposition1 = 0;
                        int outerboxposition2 = 0;
                        // Without relation data the printer spinners are left as they are.
                        if (workStationPrinterList!=null && workStationPrinterList.size() > 0) {
                            for (int i=0;i<workStationPrinterList.size();i++)
                            {
                                WorkStationPrinterRelationModel wsrm = workStationPrinterList.get(i);

                                int printerId = wsrm.getPrinterId();
                                int printerStation = wsrm.getPrinterStation();
                                int workStationId = wsrm.getWorkStationId();

                                // The string id is parsed as a double and compared with the int,
                                // so "12" matches 12; the placeholder id "0" matches only rows
                                // with WORKSTATIONID 0. If several rows share a station and slot,
                                // the last row wins.
                                if (Double.parseDouble(wm.getWorkStationId()) == workStationId) {
                                    // PRINTERSTATION 1 selects from the service list, and 2 and 3
                                    // select from the two outer-box lists; any other value is
                                    // ignored.
                                    if (printerStation == 1) {
                                        serverposition = getPrinterPosition(printerId,serverPrinterList);
                                    }
                                    if (printerStation == 2) {
                                        outerboxposition1 = getPrinterPosition(printerId, outerBoxPrinterList1);
                                    }
                                    if (printerStation == 3) {
                                        outerboxposition2 = getPrinterPosition(printerId, outerBoxPrinterList2);
                                    }
                                }
                            }

                            // All three spinners are set even for slots with no match, which puts
                            // those slots back on the placeholder.
                            servicePrinterSp.setSelection(serverposition);
                            outerBoxPrinterSp1.setSelection(outerboxposition1);
                            outerBoxPrinterSp2.setSelection(outerboxposition2);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                }
        );
    }

    /**
     * Searches for the first entry whose id equals printerId and returns its index, or 0 when
     * there is none or the list is null. For the list [placeholder 0, id 5, id 7], printerId 7
     * gives 2 and printerId 9 gives 0.
     */
    private int getPrinterPosition(int printerId,List<PrinterModel> printerList)
    {
        int position = 0;
        if (printerList != null) {
            for (int i = 0; i < printerList.size(); i++) {
                PrinterModel pm = printerList.get(i);
                if (printerId == pm.getPrinterId())
                {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /* 请求第一步 */
    private Runnable printerRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the worker thread, so the blocking doPost stays off the UI thread; the body
            // carries the credentials, a fixed module code and the action name.
            try {
                client = new WebClient();
                JSONObject js = new JSONObject();
                js.put("accountCode", accountCode);
                js.put("userCode", station_printer_set_userCode);
                js.put("userPassword", password);
                js.put("sessionKey", sessionkey);
                js.put("module", "01070804");
                js.put("action", "GetWorkStationPrinter3");

                String result = client.doPost("http://"
                                + serverAddress_ip + ":"
                                + serverAddress_port
                                + Constants.serverAction + "/DoAction",
                        js.toString(), "application/json");
                // what 0 routes the reply to the load branch of handler; the raw text travels in
                // the bundle under result and is parsed on the main thread.
                Message m = new Message();
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                handler.sendMessage(m);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a failed post or a JSON error, becomes message 0 on
                // exceptionHandler, which closes the dialog and quits this worker's looper.
                Message m = new Message();
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("message", "网络连接异常");
                m.setData(b);
                exceptionHandler.sendMessage(m);
            }
        }
    };

    /**
     * Takes the four ids when the button is clicked, so the worker thread never reads the
     * spinners.
     */
    private class SaveRunnable implements Runnable {
        String workStationId;
        String printerId1;
        String printerId2;
        String printerId3;

        public SaveRunnable(String workStationId, String printerId1, String printerId2, String printerId3) {
            this.workStationId = workStationId;
            this.printerId1 = printerId1;
            this.printerId2 = printerId2;
            this.printerId3 = printerId3;
        }
        @Override
        public void run() {
            try {
                client = new WebClient();
                JSONObject js = new JSONObject();
                js.put("accountCode", accountCode);
                js.put("userCode", station_printer_set_userCode);
                js.put("userPassword", password);
                js.put("sessionKey", sessionkey);
                js.put("module", "01070804");
                js.put("action", "SaveWorkStationPrinter3");

                JSONObject jsonData = new JSONObject();
                jsonData.put("WorkStationID", workStationId);
                jsonData.put("PrinterID1", printerId1);
                jsonData.put("PrinterID2", printerId2);
                jsonData.put("PrinterID3", printerId3);

                // jsonData is put in as a string rather than as an object, so the request carries
                // it as serialized text inside the outer JSON.
                js.put("jsonData", jsonData.toString());

                String result = client.doPost("http://"
                                + serverAddress_ip + ":"
                                + serverAddress_port
                                + Constants.serverAction + "/DoAction",
                        js.toString(), "application/json");
                Message m = new Message();
                // what 1 routes the reply to the save branch of handler; the exception path below
                // uses what 0, but on exceptionHandler, where 0 is the only handled code.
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
                b.putString("message", "网络连接异常");
                m.setData(b);
                exceptionHandler.sendMessage(m);
            }
        }
    }

    /**
     * Created during activity construction on the main thread, so it runs on the main looper and
     * may show toasts.
     */
    private Handler exceptionHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    ProcessDialogUtils.closeProgressDilog();
                    if (null != mHandler) {
                        // Queued runnables are dropped before the looper is quit, which ends the
                        // worker thread.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    String message = msg.getData().getString("message");
                    // The same setDefault call with 2 also precedes the server-error alerts in
                    // handler.
                    CommonUtil.setDefault(2,getApplicationContext());
                    Toast.makeText(getApplicationContext(),
                            message, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Main-thread receiver for worker replies: what 0 carries the load response and what 1 the
     * save response, both as raw text under result.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: {// 获取工位及打印机信息
                    Bundle b1 = msg.getData();
                    String json1 = b1.getString("result");
                    try {
                        JSONObject obj = new JSONObject(json1);
                        // The reply must hold an object under d with Status, Message and Result;
                        // if d is missing, jobj is null and the next call throws into the catch.
                        JSONObject jobj = (JSONObject) obj.opt("d");

                        int status = jobj.optInt("Status");
                        String message = jobj.optString("Message");

                        // The dialog and worker looper are cleaned up before Status is checked, so
                        // they are released on both success and server error.
                        ProcessDialogUtils.closeProgressDilog();
                        if (null != mHandler) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        if (status == 0) { // 服务端成功返回数据
                            String result = jobj.optString("Result");
                            // Result is a JSON string, not a nested object, so it is parsed a
                            // second time; an empty or missing Result throws here and ends in
                            // exceptionHandler.
                            JSONObject jobj1 = new JSONObject(result);
                            // WorkStation is cast rather than read with optJSONArray, so a
                            // non-array value throws into the catch; the other four keys yield
                            // null instead.
                            JSONArray workStationArray = (JSONArray) jobj1.opt("WorkStation");
                            JSONArray servicePrinterArray = jobj1.optJSONArray("ServerPrinter");
                            JSONArray outerBoxPrinterArray1 = jobj1.optJSONArray("PackingPrinter1");
                            JSONArray outerBoxPrinterArray2 = jobj1.optJSONArray("PackingPrinter2");
                            JSONArray workstationPrinterArray = jobj1.optJSONArray("WorkStationPrinter");

                            // 如果工位表不为空
                            if (workStationArray != null) {
                                // A null or empty array leaves any earlier list and adapter in
                                // place.
                                if (workStationArray.length() > 0) {

                                    workStationList = new ArrayList<WorkStationModel>();

                                    // 添加空数据，用于默认为选择工位
                                    WorkStationModel ws0 = new WorkStationModel();
                                    // The placeholder with id 0 and name 请选择工位 takes index 0; the
                                    // save check rejects a choice by this name.
                                    ws0.setWorkStationId("0");
                                    ws0.setWorkStationName("请选择工位");
                                    workStationList.add(ws0);

                                    for (int i = 0; i < workStationArray.length(); i++) {
                                        JSONObject workStationObj = workStationArray
                                                .optJSONObject(i);

                                        // optInt gives 0 when the key is missing or not a number;
                                        // the id is stored as a string.
                                        int workStationId = workStationObj
                                                .optInt("WORKSTATIONID");
                                        String workStationName = workStationObj
                                                .optString("WORKSTATIONNAME");

                                        WorkStationModel ws = new WorkStationModel();
                                        ws.setWorkStationId(String.valueOf(workStationId));
                                        ws.setWorkStationName(workStationName);

                                        workStationList.add(ws);
                                    }

                                    // 添加适配器并设置 
                                    workStationAdapter = new WorkStationSpinnerAdapter(StationPrinterSetActivity.this, workStationList);
                                    stationSp.setAdapter(workStationAdapter);
                                    // Index 1 is the first real station, and it is always in range
                                    // because the placeholder makes the list at least two entries
                                    // long.
                                    stationSp.setSelection(1);
                                }
                            }

                            // 如果服务码打印机表不为空
                            if (servicePrinterArray != null) {
                                if (servicePrinterArray.length() > 0) {

                                    serverPrinterList = new ArrayList<PrinterModel>();

                                    // 添加空数据，用于默认为选择打印机
                                    PrinterModel pm0 = new PrinterModel();
                                    // Unknown printer ids resolve to position 0 through
                                    // getPrinterPosition, which lands on this placeholder.
                                    pm0.setPrinterId(0);
                                    pm0.setPrinterName("请选择打印机");
                                    serverPrinterList.add(pm0);

                                    for (int i = 0; i < servicePrinterArray.length(); i++) {
                                        JSONObject serverPrinterObj = servicePrinterArray
                                                .optJSONObject(i);

                                        int printerId = serverPrinterObj
                                                .optInt("PRINTERID");
                                        String printerName = serverPrinterObj
                                                .optString("PRINTERNAME");

                                        PrinterModel pm = new PrinterModel();
                                        pm.setPrinterId(printerId);
                                        pm.setPrinterName(printerName);

                                        serverPrinterList.add(pm);
                                    }

                                    // 添加适配器并设置 
                                    serverAdapter = new PrinterSpinnerAdapter(StationPrinterSetActivity.this, serverPrinterList);
                                    // The service spinner stays on position 0 until a station
                                    // selection sets it.
                                    servicePrinterSp.setAdapter(serverAdapter);
                                }
                            }

                            // 如果外箱打印机表不为空
                            if (outerBoxPrinterArray1 != null) {
                                // Built the same way as the service list: a placeholder at index
                                // 0, then one entry per array element.
                                if (outerBoxPrinterArray1.length() > 0) {

                                    outerBoxPrinterList1 = new ArrayList<PrinterModel>();

                                    // 添加空数据，用于默认为选择打印机
                                    PrinterModel pm0 = new PrinterModel();
                                    pm0.setPrinterId(0);
                                    pm0.setPrinterName("请选择打印机");
                                    outerBoxPrinterList1.add(pm0);

                                    for (int i = 0; i < outerBoxPrinterArray1.length(); i++) {
                                        JSONObject outerBoxPrinterObj1 = outerBoxPrinterArray1
                                                .optJSONObject(i);

                                        int printerId = outerBoxPrinterObj1
                                                .optInt("PRINTERID");
                                        String printerName = outerBoxPrinterObj1
                                                .optString("PRINTERNAME");

                                        PrinterModel pm = new PrinterModel();
                                        pm.setPrinterId(printerId);
                                        pm.setPrinterName(printerName);

                                        outerBoxPrinterList1.add(pm);
                                    }

                                    // 添加适配器并设置 
                                    outerBoxAdapter1 = new PrinterSpinnerAdapter(StationPrinterSetActivity.this, outerBoxPrinterList1);
                                    outerBoxPrinterSp1.setAdapter(outerBoxAdapter1);
                                }
                            }
                            // 如果外箱打印机表不为空
                            if (outerBoxPrinterArray2 != null) {
                                // Same pattern again, for the second outer-box printer slot.
                                if (outerBoxPrinterArray2.length() > 0) {

                                    outerBoxPrinterList2 = new ArrayList<PrinterModel>();

                                    // 添加空数据，用于默认为选择打印机
                                    PrinterModel pm0 = new PrinterModel();
                                    pm0.setPrinterId(0);
                                    pm0.setPrinterName("请选择打印机");
                                    outerBoxPrinterList2.add(pm0);

                                    for (int i = 0; i < outerBoxPrinterArray2.length(); i++) {
                                        JSONObject outerBoxPrinterObj2 = outerBoxPrinterArray2
                                                .optJSONObject(i);

                                        int printerId = outerBoxPrinterObj2
                                                .optInt("PRINTERID");
                                        String printerName = outerBoxPrinterObj2
                                                .optString("PRINTERNAME");

                                        PrinterModel pm = new PrinterModel();
                                        pm.setPrinterId(printerId);
                                        pm.setPrinterName(printerName);

                                        outerBoxPrinterList2.add(pm);
                                    }

                                    // 添加适配器并设置 
                                    outerBoxAdapter2 = new PrinterSpinnerAdapter(StationPrinterSetActivity.this, outerBoxPrinterList2);
                                    outerBoxPrinterSp2.setAdapter(outerBoxAdapter2);
                                }
                            }

                            // 工位打印机表
                            if (workstationPrinterArray != null) {
                                if (workstationPrinterArray.length() > 0) {

                                    // The relation list is replaced as a whole and later read by
                                    // the station listener; each row links one station, one slot
                                    // from 1 to 3 and one printer id.
                                    workStationPrinterList = new ArrayList<WorkStationPrinterRelationModel>();

                                    for (int i = 0; i < workstationPrinterArray.length(); i++) {
                                        // An element that is not an object makes the cast or the
                                        // next call fail, which sends the whole reply to
                                        // exceptionHandler.
                                        JSONObject workstationPrinterObj = (JSONObject) workstationPrinterArray
                                                .opt(i);

                                        int workStationId = workstationPrinterObj
                                                .optInt("WORKSTATIONID");
                                        int printerStation = workstationPrinterObj
                                                .optInt("PRINTERSTATION");
                                        int printerId = workstationPrinterObj
                                                .optInt("PRINTERID");

                                        WorkStationPrinterRelationModel wsrm = new WorkStationPrinterRelationModel();

                                        wsrm.setWorkStationId(workStationId);
                                        wsrm.setPrinterStation(printerStation);
                                        wsrm.setPrinterId(printerId);

                                        workStationPrinterList.add(wsrm);
                                    }

                                }
                            }
                        } else {
                            // A non-zero status shows the server message through showAlertDialog
                            // with that status; the spinner lists keep their earlier contents.
                            CommonUtil.setDefault(2,getApplicationContext());
                            CommonUtil.showAlertDialog(status, message,
                                    StationPrinterSetActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // obtainMessage(0) targets exceptionHandler, and getData() creates the
                        // bundle if needed, so putString reaches the sent message.
                        Message em = exceptionHandler.obtainMessage(0);
                        em.getData().putString("message", "网络连接异常");
                        em.sendToTarget();
                    }
                    break;
                }
                case 1: {// 保存工位打印机设置结果
                    Bundle b2 = msg.getData();
                    String json2 = b2.getString("result");
                    try {
                        JSONObject obj = new JSONObject(json2);
                        // Same reply shape as the load branch: Status and Message under d.
                        JSONObject jobj = (JSONObject) obj.opt("d");

                        int status = jobj.optInt("Status");
                        String message = jobj.optString("Message");
                        ProcessDialogUtils.closeProgressDilog();
                        if (null != mHandler) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        // On success a toast is shown, a sound is played and the screen closes; on
                        // failure it stays open so the user can change the choices and save again.
                        if (status == 0) { // 服务端成功返回数据
                            Toast.makeText(getApplicationContext(),"上传成功",Toast.LENGTH_SHORT).show();
                            CommonUtil.playSound(getApplicationContext());
                            StationPrinterSetActivity.this.finish();
                        } else {
                            CommonUtil.setDefault(2,getApplicationContext());
                            CommonUtil.showAlertDialog(status, message,
                                    StationPrinterSetActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message em = exceptionHandler.obtainMessage(0);
                        em.getData().putString("message", "网络连接异常");
                        em.sendToTarget();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Must run after setContentView and before any view field is used, which is why onCreate calls
     * it first.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.title);
        saveBtn = (Button) findViewById(R.id.saveBtn);

        stationSp = (Spinner) findViewById(R.id.stationsp);
        servicePrinterSp = (Spinner) findViewById(R.id.serviceprinterSp);
        outerBoxPrinterSp1 = (Spinner) findViewById(R.id.outerboxprinterSp1);
        outerBoxPrinterSp2 = (Spinner) findViewById(R.id.outerboxprinterSp2);

        backbtn = (ImageButton) findViewById(R.id.left_img);

        backtext = (TextView) findViewById(R.id.back);
    }

}
