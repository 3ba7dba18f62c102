/*
 * Shows a search form, placed as the list header, for looking up barcode records by grouting work
 * number, grouting date, make-billet date, batch number, work number and barcode, and hands the
 * tapped row's barcode and goods code back to the caller. onCreate reads the login and server
 * values from the "user" preferences. The search button copies the form into fields and posts a
 * BarcodeSearchRunnable to a new HandlerThread. That runnable reads those fields, sends a JSON
 * request and passes the reply to handler, or passes an error message to exceptionHandler if
 * anything throws. Both handlers run on the main thread, close the progress dialog and stop the
 * worker looper. A single TimePickerInfo serves both date fields, and two flags choose which field
 * a picked date fills.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braritra.adapter.BarcodeChangeAdapter;
import com.braritra.model.BarcodeChangeInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.TimePickerInfo;
import com.braritra.widget.DefectCommonPopMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The starting intent must carry "barcode" and "groutingWorkNo" extras. When a result row is
 * tapped, the activity finishes with result code 101 and the extras "barcode" and "goodscode".
 */
public class BarcodeSearchActivity extends Activity {

    private TextView backtext;
    private ImageButton backbtn;
    private TextView title;
    private LinearLayout parent;
    /**
     * The two delete images clear their date field and the cached date string, but they do not
     * clear mGroutingDate or mMakeBilletDate.
     */
    private ImageView dateSelector, makebilletImg, deleteGroutingDate, deleteMakeBilletDate;
    private Button search;
    private ListView barcodeList;
    private ImageView productRecord;
    private PopupWindow mPopupWindow;
    private BarcodeChangeAdapter adapter;
    /**
     * This list is the adapter's backing list. Because of the header view, list position p shows
     * element p - 1.
     */
    private List<BarcodeChangeInfo> barcodeInfoList;
    private EditText batchNoEdt, dateEdt, makebilletdateEdt;
    private EditText worknoEdt, barcodeEdt, groutingWorkNoEdt;
    /**
     * These are snapshots of the form, taken on the main thread in the search click handler and
     * read afterwards by BarcodeSearchRunnable on the worker thread.
     */
    private String workno, groutingWorkNo, selectedDate, barcode, makebilletSelectedDate, batchNoStr, makeBilletEndingDate;
    private WebClient client = null;
    /**
     * Each BarcodeSearchRunnable synchronizes on this one object, so only one request body runs at
     * a time.
     */
    private Object obj = new Object();
    private String ServerAddress_ip, accountCode, barcodeSearch_userCode,
            password, sessionkey, ServerAddress_duankou;
    private SharedPreferences preferences;
    /**
     * The worker thread is replaced on every search. mHandler posts to its looper, and the result
     * handlers use mHandler to stop that looper.
     */
    private HandlerThread thread;
    private Handler mHandler;
    /**
     * These handlers are created while the activity is constructed on the main thread. Each one
     * delays its own upper-case runnable by 300 ms.
     */
    private Handler h = new Handler();
    private Handler worknoH = new Handler();
    private Handler barcodeUpperH = new Handler();
    /**
     * These hold the latest text of the work number, barcode and grouting work number fields. The
     * delayed runnables read them when they fire.
     */
    private String userName, barcodeUpper, groutingWorkNoUpper;
    private TimePickerInfo mTimePickerInfo;
    /**
     * timeMillis is set once in initDate, so the picker opens on that moment until the user picks
     * a date for the field.
     */
    private long timeMillis;
    private Date mGroutingDate, mMakeBilletDate;
    /**
     * Each selector click sets exactly one of these flags before showing the shared picker, so
     * onTimeSelect knows which field to fill.
     */
    private boolean groutingDateFlag, makeBilletDateFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_search);
        barcodeInfoList = new ArrayList<>();
        initView();
        worknoEdt.setFocusable(true);
        worknoEdt.requestFocus();
        worknoEdt.findFocus();
        title.setText("变更条码");

        // Missing preference keys are read as empty strings, and those strings go straight into
        // the request URL and body.
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        barcodeSearch_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");

        // getExtras() is used without a null check, so the activity cannot start without extras.
        Bundle b = getIntent().getExtras();
        barcode = b.getString("barcode");
        barcodeEdt.setText(barcode);
        groutingWorkNo = b.getString("groutingWorkNo");
        groutingWorkNoEdt.setText(groutingWorkNo);
        // The grouting date starts as today's date, so a search can run without opening the
        // picker. The make-billet date starts empty.
        selectedDate = CommonUtil.getCurrentDate();
        dateEdt.setText(selectedDate);
        //添加限制输入条码长度
        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
        // initDate must run before AllListener, because the selector click listeners call
        // mTimePickerInfo.show.
        initDate();
        AllListener();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        // The form is inflated as a list header so it scrolls with the results. The header takes
        // list position 0.
        View head = View.inflate(this, R.layout.barcode_search_head_view, null);
        dateSelector = (ImageView) head.findViewById(R.id.groutingdateselector);
        dateEdt = (EditText) head.findViewById(R.id.groutingdateTxt);
        batchNoEdt = (EditText) head.findViewById(R.id.batchNoEdt);
        //设置只能输入数字
        batchNoEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        worknoEdt = (EditText) head.findViewById(R.id.worknoTxt);
        barcodeList = (ListView) findViewById(R.id.barcodelist);
        // The header is added before setAdapter, which older Android releases require for header
        // views.
        barcodeList.addHeaderView(head);
        // The adapter wraps barcodeInfoList itself, so clearing that list and calling
        // notifyDataSetChanged updates the rows.
        adapter = new BarcodeChangeAdapter(BarcodeSearchActivity.this, barcodeInfoList);
        barcodeList.setAdapter(adapter);
        search = (Button) head.findViewById(R.id.barcodeSearch);
        groutingWorkNoEdt = (EditText) head.findViewById(R.id.groutingnoTxt);
        barcodeEdt = (EditText) head.findViewById(R.id.barcodeTxt);
        //设置只能输入数字
        barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        makebilletdateEdt = (EditText) head.findViewById(R.id.makebilletdateTxt);
        makebilletImg = (ImageView) head.findViewById(R.id.makebilletdateselector);
        deleteGroutingDate = (ImageView) head.findViewById(R.id.deleteGroutingDate);
        deleteMakeBilletDate = (ImageView) head.findViewById(R.id.deleteMakeBillet);
        backbtn = (ImageButton) findViewById(R.id.left_img);
        backtext = (TextView) findViewById(R.id.back);
        productRecord = (ImageView) findViewById(R.id.search);
        // The top-bar image is made visible here. Tapping it opens the popup menu that holds the
        // scan entry.
        productRecord.setVisibility(View.VISIBLE);
        parent = (LinearLayout) findViewById(R.id.parentRel);
    }

    private void initDate() {
        timeMillis = System.currentTimeMillis();
        mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
        mTimePickerInfo.setCyclic(true);
        mTimePickerInfo.setCancelable(true);
        // The picker is shared, so this callback uses the flags to route the date. It resets
        // whichever flag it used, so a later callback without a new selector click fills no field.
        mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onTimeSelect(Date date) {
                // A picked day becomes a zero-padded year-month-day string. The make-billet value
                // is later passed to CommonUtil.getSpecifiedDayAfter.
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
                if (groutingDateFlag) {
                    mGroutingDate = date;
                    selectedDate = dateFormater.format(mGroutingDate);
                    dateEdt.setText(selectedDate);
                    groutingDateFlag = false;
                }
                if (makeBilletDateFlag) {
                    mMakeBilletDate = date;
                    makebilletSelectedDate = dateFormater.format(mMakeBilletDate);
                    makebilletdateEdt.setText(makebilletSelectedDate);
                    makeBilletDateFlag = false;
                }
            }
        });
    }

    private void AllListener() {
        dateSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groutingDateFlag = true;
                makeBilletDateFlag = false;
                // The picker opens on the last date picked for this field, or otherwise on
                // timeMillis.
                if (mGroutingDate == null) {
                    mTimePickerInfo.show(new Date(timeMillis));
                }else {
                    mTimePickerInfo.show(mGroutingDate);
                }
            }
        });
        makebilletImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groutingDateFlag = false;
                makeBilletDateFlag = true;
                // The make-billet selector works the same way as the grouting one, but with the
                // other flag and the other stored date.
                if (mMakeBilletDate == null) {
                    mTimePickerInfo.show(new Date(timeMillis));
                }else {
                    mTimePickerInfo.show(mMakeBilletDate);
                }
            }
        });
        worknoEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //把在editText中输入的小写字母转换成大写字母
                userName = worknoEdt.getText().toString();
                // Each ASCII lowercase letter posts UpperCase once. For example, "ab1" schedules
                // two posts, and each run writes the upper-cased latest text. The setText call
                // inside the runnable fires this watcher again, but the text then has no lowercase
                // letters, so nothing more is posted.
                for (int i = 0; i < userName.length(); i++) {
                    int ascii = userName.charAt(i) + 0;
                    if (ascii >= 97 && ascii <= 122) {
                        //当输入a 到 z时，转换成大写的
                        h.postDelayed(UpperCase, 300);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        barcodeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //把在editText中输入的小写字母转换成大写字母
                barcodeUpper = barcodeEdt.getText().toString();
                // The barcode field follows the same rule: each lowercase letter schedules
                // BarcodeUpperCase 300 ms later on barcodeUpperH.
                for (int i = 0; i < barcodeUpper.length(); i++) {
                    int ascii = barcodeUpper.charAt(i) + 0;
                    if (ascii >= 97 && ascii <= 122) {
                        //当输入a 到 z时，转换成大写的
                        barcodeUpperH.postDelayed(BarcodeUpperCase, 300);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        backbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BarcodeSearchActivity.this.finish();
            }
        });

        backtext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BarcodeSearchActivity.this.finish();
            }
        });
        groutingWorkNoEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //把在editText中输入的小写字母转换成大写字母
                groutingWorkNoUpper = groutingWorkNoEdt.getText().toString();
                // The grouting work number field uses the same rule, scheduling
                // GroutingWorkNoUpperCase on worknoH.
                for (int i = 0; i < groutingWorkNoUpper.length(); i++) {
                    int ascii = groutingWorkNoUpper.charAt(i) + 0;
                    if (ascii >= 97 && ascii <= 122) {
                        //当输入a 到 z时，转换成大写的
                        worknoH.postDelayed(GroutingWorkNoUpperCase, 300);
                    }
                }
            }

        });
        productRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup fills the parent minus the tapped view's height. For example, a 1000
                // px parent and a 100 px view give a 900 px menu.
                int popHeight = parent.getHeight() - v.getHeight();
                // A new DefectCommonPopMenu is built on every tap, and mPopupWindow is reassigned
                // to its window.
                DefectCommonPopMenu recordPopMenu = new DefectCommonPopMenu(
                        BarcodeSearchActivity.this, popHeight);
                mPopupWindow = recordPopMenu.getMenu();
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM,
                                0, 0);
                        // The scan row is relabelled and given its icon only after the popup is
                        // shown.
                        LinearLayout scanLay = (LinearLayout) recordPopMenu.menu
                                .findViewById(R.id.scanlay);
                        ImageView scanImg = (ImageView) recordPopMenu.menu
                                .findViewById(R.id.scanimg);
                        TextView scanTitle = (TextView) recordPopMenu.menu
                                .findViewById(R.id.scantitle);
                        scanTitle.setText("扫一扫");
                        scanImg.setBackgroundResource(R.drawable.scan);
                        scanLay.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The scanner's reply comes back with request code 103.
                                // onActivityResult then writes it into whichever EditText holds
                                // focus.
                                Intent openCameraIntent = new Intent(BarcodeSearchActivity.this, CaptureActivity.class);
                                BarcodeSearchActivity.this.startActivityForResult(openCameraIntent, 103);
                                if (mPopupWindow.isShowing()) {
                                    mPopupWindow.dismiss();
                                }
                            }
                        });
                    }

                }

            }
        });
        deleteGroutingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the field and its string are cleared. The search click reads dateEdt again
                // anyway.
                dateEdt.setText("");
                selectedDate = "";
            }
        });
        deleteMakeBilletDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makebilletdateEdt.setText("");
                makebilletSelectedDate = "";
            }
        });
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search runs only after validation. The grouting work number is required, and
                // at least one of the two dates must be set.
                workno = worknoEdt.getText().toString();
                groutingWorkNo = groutingWorkNoEdt.getText().toString();
                if (TextUtils.isEmpty(groutingWorkNo)) {
                    groutingWorkNoEdt.setFocusable(true);
                    groutingWorkNoEdt.requestFocus();
                    CustomToast.showToast(getApplicationContext(),
                            "成型工号不能为空", 2000);
                    return;
                }
                makebilletSelectedDate = makebilletdateEdt.getText().toString();
                // The make-billet end date is derived only when a start date exists. Otherwise
                // makeBilletEndingDate keeps its old value, but it is sent only together with a
                // non-empty start date.
                if (!TextUtils.isEmpty(makebilletSelectedDate)) {
                    makeBilletEndingDate = CommonUtil.getSpecifiedDayAfter(makebilletSelectedDate);
                }
                barcode = barcodeEdt.getText().toString();
                batchNoStr = batchNoEdt.getText().toString();
                selectedDate = dateEdt.getText().toString();
                if (TextUtils.isEmpty(makebilletSelectedDate)&&TextUtils.isEmpty(selectedDate)){
                    CustomToast.showToast(getApplicationContext(),
                            "交坯日期与注浆日期必须选择一个",
                            2000);
                    return;
                }
                // The soft keyboard is hidden using the window token of the view that currently
                // has focus.
                InputMethodManager im = (InputMethodManager) barcodeEdt.getContext().getSystemService(BarcodeSearchActivity.this
                        .INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(BarcodeSearchActivity.this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Old rows are cleared before the progress dialog opens, so a failed search leaves
                // the list empty.
                barcodeInfoList.clear();
                adapter.notifyDataSetChanged();
                //进度表显示出来
                ProcessDialogUtils.showProcessDialog(BarcodeSearchActivity.this);
                // Any previous worker looper is quit before a new thread is started. getLooper
                // blocks until the new thread's looper is ready, so posting right after start is
                // valid.
                if (thread != null) {
                    thread.quit();
                }
                thread = new HandlerThread("barcodeSearchThread", 5);
                thread.start();
                mHandler = new Handler(thread.getLooper());
                BarcodeSearchRunnable barcodeSearchRunnable = new BarcodeSearchRunnable(
                        obj);
                mHandler.post(barcodeSearchRunnable);
            }
        });
        barcodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击当前已选条码给父Activity赋值；position 0 是列表头
                if (parent != null && position > 0) {
                    BarcodeChangeInfo bi = barcodeInfoList.get(position - 1);
                    String barcode = bi.getBarCode();
                    String goodscode = bi.getProductCode();
                    Intent result = new Intent();
                    result.putExtra("barcode", barcode);
                    result.putExtra("goodscode", goodscode);
                    setResult(101, result);
                    finish();
                }
            }
        });
    }

    Runnable BarcodeUpperCase = new Runnable() {

        @Override
        public void run() {
            // setSelection moves the cursor to the end of the rewritten text, since setText would
            // otherwise reset it.
            barcodeEdt.setText(barcodeUpper.toUpperCase());
            barcodeEdt.setSelection(barcodeUpper.length());
        }
    };
    Runnable UpperCase = new Runnable() {

        @Override
        public void run() {
            // This writes the upper-cased work number back to worknoEdt and keeps the cursor at
            // the end.
            worknoEdt.setText(userName.toUpperCase());
            worknoEdt.setSelection(userName.length());
        }
    };
    Runnable GroutingWorkNoUpperCase = new Runnable() {

        @Override
        public void run() {
            // This writes the upper-cased grouting work number back to groutingWorkNoEdt and keeps
            // the cursor at the end.
            groutingWorkNoEdt.setText(groutingWorkNoUpper.toUpperCase());
            groutingWorkNoEdt.setSelection(groutingWorkNoUpper.length());
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 103, the scanner, is handled. Other codes fall through without effect.
        switch (requestCode) {
            case 103:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The scanner returns its text under the "result" extra.
                    String scanResult = bundle.getString("result");
                    //返回到相机界面之前设置传过来的editText：通过此时获得的焦点找到对应的editText
                    View rootview = getWindow().getDecorView();
                    View focusView = rootview.findFocus();
                    // If focus is not on an EditText, the scan result is dropped.
                    if (!(focusView instanceof EditText)) {
                        return;
                    }
                    EditText v = (EditText) focusView;
                    v.setText(scanResult);
                    v.setSelection(scanResult.length());
                }
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /*
         * 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
         */
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On every ACTION_DOWN, the focused view and the event are passed to
                // CommonUtil.hideKeyboard. The event is then dispatched as usual, so touches still
                // reach the widgets.
                View view = getCurrentFocus();
                CommonUtil.hideKeyboard(ev, view,
                        BarcodeSearchActivity.this);//调用方法判断是否需要隐藏键盘
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Resources getResources() {
        // Each call resets the configuration to defaults and applies it. For example, the default
        // font scale of 1 replaces a larger system font size for this activity's resources.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * BarcodeSearchRunnable runs on the worker thread and reads the activity's snapshot fields. It
     * reports back only through the main-thread handlers.
     */
    private class BarcodeSearchRunnable implements Runnable {

        private Object object;

        public BarcodeSearchRunnable(Object object) {
            this.object = object;
        }

        @Override
        public void run() {
            synchronized (object) {
                try {
                    // The outer object carries the login values. The nested "se" object carries
                    // the filters, and optional filters are added only when non-empty.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("accountCode", accountCode);
                    jsonObject.put("userCode", barcodeSearch_userCode);
                    jsonObject.put("userPassword", password);
                    jsonObject.put("sessionKey", sessionkey);
                    JSONObject js3 = new JSONObject();
                    if (!TextUtils.isEmpty(workno)) {
                        js3.put("WorkUserCode", workno);
                    }
                    if (!TextUtils.isEmpty(selectedDate)) {
                        // Begin and end are the same grouting date, which limits the search to
                        // that single day.
                        js3.put("GroutingDateBeginPDA", selectedDate);
                        js3.put("GroutingDateEndPDA", selectedDate);
                    }
                    //成型工号不能为空
                    js3.put("GroutingUserCode", groutingWorkNo);
                    if (!TextUtils.isEmpty(barcode)) {
                        js3.put("BarCode", barcode);
                    }
                    if (!TextUtils.isEmpty(makebilletSelectedDate)) {
                        // The make-billet range starts on the picked date and ends on the value
                        // computed in the search click.
                        js3.put("DeliverMudDateBeginPDA", makebilletSelectedDate);
                        js3.put("DeliverMudDateEndPDA", makeBilletEndingDate);
                    }
                    if (!TextUtils.isEmpty(batchNoStr)) {
                        js3.put("GroutingBatchNo", batchNoStr);
                    }
                    jsonObject.put("se", js3);
                    client = null;
                    // A new WebClient is created for each request. doPost blocks this worker
                    // thread until the reply arrives.
                    client = new WebClient();
                    String result = client.doPost(
                            "http://" + ServerAddress_ip + ":"
                                    + ServerAddress_duankou
                                    + Constants.GET_GROUTING_LINE_LIST, jsonObject.toString(),
                            "application/json");
                    // The raw reply goes to handler with what = 0 under the key "result". All
                    // parsing happens on the main thread.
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
                    b.putString("message",
                            "网络连接异常");
                    m.setData(b);
                    exceptionHandler.sendMessage(m);
                }

            }
        }

    }

    /**
     * This handler is built on the main thread, so handleMessage can touch views.
     */
    Handler exceptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    //主要是退出子线程
                    if (mHandler != null) {
                        // Pending posts are removed and the worker looper is quit, which ends the
                        // thread for this search.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    Bundle b = msg.getData();
                    String message = b.getString("message");
                    // Focus returns to the work number field before the error toast is shown.
                    worknoEdt.setEnabled(true);
                    worknoEdt.setFocusable(true);
                    worknoEdt.requestFocus();
                    CommonUtil.setDefault(2, getApplicationContext());
                    CustomToast.showToast(getApplicationContext(), message, 2000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * handler parses the reply on the main thread. It expects an object "d" with Status, Message
     * and Result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle b1 = msg.getData();
                    String rest = b1.getString("result");
                    ProcessDialogUtils.closeProgressDilog();
                    try {
                        JSONObject j = new JSONObject(rest);
                        // If "d" is missing, JSONException is thrown before the looper is stopped.
                        // That is why the catch block stops the looper too.
                        JSONObject j1 = j.getJSONObject("d");
                        // optInt returns 0 when Status is absent, so a reply without Status takes
                        // the success branch.
                        int status = j1.optInt("Status");
                        String message = j1.optString("Message");
                        //主要是退出子线程
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        if (status == 0) {
                            String result = j1.optString("Result");
                            // Result must hold a JSON array string. An empty or non-array value
                            // throws JSONException and ends in the parse-error toast.
                            JSONArray jarray = new JSONArray(result);
                            // An empty array adds nothing, and the list stays empty from the clear
                            // done in the search click.
                            if (jarray != null && jarray.length() > 0) {
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject jo = jarray.optJSONObject(i);
                                    String barcode = jo.optString("BARCODE");
                                    String groutingLineCode = jo.optString("GROUTINGLINECODE");
                                    String groutingDate = jo.optString("GROUTINGDATE");
                                    String goodsCode = jo.optString("GOODSCODE");
                                    // A missing batch number reads as 0, so the row shows "0".
                                    int groutingBatchNo = jo.optInt("GROUTINGBATCHNO");
                                    String mouldCode = jo.optString("GROUTINGMOULDCODE");
                                    String procedureName = jo.optString("PROCEDURENAME");
                                    String procedureTime = jo.optString("PROCEDURETIME");
                                    String makebilletDate = jo.optString("DMCREATETIME");
                                    String workno = jo.optString("WORKUSERCODES");
                                    String barcodeRecord = jo.optString("BARCODERECORD");
                                    BarcodeChangeInfo info = new BarcodeChangeInfo();
                                    info.setBarCode(barcode);
                                    info.setBarcodeRecord(barcodeRecord);
                                    info.setGroutingBatchNo(String.valueOf(groutingBatchNo));
                                    info.setWorkNo(workno);
                                    info.setMoldingLineCode(groutingLineCode);
                                    // Dates containing "/" go through dateStringConverter, and
                                    // dates containing "-" go through commonDateConverter. Any
                                    // other form is stored unchanged.
                                    if (groutingDate.contains("/")) {
                                        groutingDate = CommonUtil
                                                .dateStringConverter(groutingDate);
                                    } else if (groutingDate.contains("-")) {
                                        groutingDate = CommonUtil
                                                .commonDateConverter(groutingDate);
                                    }
                                    info.setGroutingTime(groutingDate);
                                    info.setProductCode(goodsCode);
                                    info.setMouldNumber(mouldCode);
                                    info.setCurrentProcedureName(procedureName);
                                    info.setCurrentProcedureFinishedTime(procedureTime);
                                    info.setMakeBilletDate(makebilletDate);
                                    barcodeInfoList.add(info);
                                }
                                // A new adapter over the same filled list is set on the view, so
                                // the rows are shown.
                                adapter = new BarcodeChangeAdapter(BarcodeSearchActivity.this,
                                        barcodeInfoList);
                                barcodeList.setAdapter(adapter);
                            }
                        } else {
                            //更新界面
                            if (adapter != null) {
                                if (barcodeInfoList != null && barcodeInfoList.size() > 0) {
                                    barcodeInfoList.clear();
                                }
                                adapter.notifyDataSetChanged();
                            }
                            worknoEdt.setFocusable(true);
                            worknoEdt.requestFocus();
                            CommonUtil
                                    .setDefault(2, getApplicationContext());
                            CommonUtil.showAlertDialog(status,
                                    message, BarcodeSearchActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        //主要是退出子线程
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        // This toast shows the data-parse-error text. The progress dialog was
                        // already closed before parsing began.
                        CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
