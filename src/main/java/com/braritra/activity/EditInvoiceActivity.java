/*
 * Screen for editing a delivery note. It reads the server and login details from the "user"
 * preferences, shows the current date in both date labels, and fills the item list with five fixed
 * entries through AddInvoiceAdapter. One TimePickerInfo serves both date icons, and two flags set
 * by each icon's click decide which label onTimeSelect updates. A touch listener on the list
 * selects the row under a tap or a left swipe and clears the selection on a right swipe. The save
 * button passes positions 0 and 2 to the adapter's setSelectedPosition.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.AddInvoiceAdapter;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomListView;
import com.braritra.utils.TimePickerInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Registered as the adapter's item listener in onCreate, so the adapter's callbacks arrive in
 * onItemClick.
 */
public class EditInvoiceActivity extends Activity implements AddInvoiceAdapter.OnItemClickListener {

    private EditText edtProductionID;
    private EditText edtOuterBoxCode;
    private EditText edtDeliveryNoteNumber;
    private Spinner spnSendingWarehouse;
    private Spinner spnAcceptWarehouse;
    private Spinner spnCarNumber;
    private TextView tvPostingDate;
    private ImageView ivPostingDate;
    private TextView tvDeliveryDate;
    private ImageView ivDeliveryDate;
    private CustomListView data_list;
    private List<String> dataList;

    private String userCode;

    private String userId;
    private Button saveBtn;

    private ImageButton backbtn;

    private TextView backtext;

    private TextView title;

    private SharedPreferences preferences;

    private TimePickerInfo mTimePickerInfo;

    /**
     * The last date picked for each label. Each stays null until a date is picked, and while it is
     * null the picker opens at timeMillis.
     */
    private Date mivPostingDate;
    private Date mivDeliveryDate;
    /**
     * Decide which label the next picker result updates. Each icon click sets its own flag true
     * and the other false.
     */
    private boolean isOpenDeliveryDateFalg = false;
    private boolean isOpenPostingDateFlag = false;

    /**
     * Captured once in initDate. For a label whose date was never picked, the picker opens at this
     * time rather than the current time.
     */
    private long timeMillis;
    private String accountCode;
    private String password;

    private String sessionkey;
    /**
     * Holds the most recently formatted date; both date labels write to it.
     */
    private String selectedDate;

    private String ServerAddress_ip;
    private String ServerAddress_duankou;

    private AddInvoiceAdapter mdataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        preferences = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        userCode = preferences.getString("UserCode", "");
        userId = preferences.getString("UserID", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");

        initView();
        initDate();
        // Both labels start from CommonUtil.getCurrentDate, while mivPostingDate and
        // mivDeliveryDate stay null.
        selectedDate = CommonUtil.getCurrentDate();
        tvPostingDate.setText(selectedDate);
        tvDeliveryDate.setText(selectedDate);

        // Five fixed strings fill the list, and this same list object is handed to the adapter.
        dataList = new ArrayList<>();
        dataList.add("1");
        dataList.add("2");
        dataList.add("3");
        dataList.add("4");
        dataList.add("5");
        mdataAdapter = new AddInvoiceAdapter(this, dataList);
        mdataAdapter.setOnItemClickListener(this);
        data_list.setAdapter(mdataAdapter);
        allListeners();
    }
    //点击删除之后
    @Override
    public void onItemClick(int position) {

        // Only shows the position in a toast; nothing is removed from dataList here.
        Toast.makeText(this, "删除了第 " + position + " 个项", Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        edtProductionID = (EditText) findViewById(R.id.edtProductionID);
        edtOuterBoxCode = (EditText) findViewById(R.id.edtOuterBoxCode);
        edtDeliveryNoteNumber = (EditText) findViewById(R.id.edtDeliveryNoteNumber);

        spnSendingWarehouse = (Spinner) findViewById(R.id.spnSendingWarehouse);
        spnAcceptWarehouse = (Spinner) findViewById(R.id.spnAcceptWarehouse);
        spnCarNumber = (Spinner) findViewById(R.id.spnCarNumber);

        tvPostingDate = (TextView) findViewById(R.id.tvPostingDate);
        ivPostingDate = (ImageView) findViewById(R.id.iv_PostingDate);
        tvDeliveryDate = (TextView) findViewById(R.id.tvDeliveryDate);
        ivDeliveryDate = (ImageView) findViewById(R.id.ivDeliveryDate);
        data_list = (CustomListView) findViewById(R.id.data_list);

        saveBtn = (Button) findViewById(R.id.saveBtn);

        title = (TextView) findViewById(R.id.title);
        backbtn = (ImageButton) findViewById(R.id.left_img);
        backtext = (TextView) findViewById(R.id.back);

        title.setText("编辑发货单");
    }

    //初始化时间弹出框
    private void initDate() {

        timeMillis = System.currentTimeMillis();
        mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
        // Configured once; the same picker instance is reused for both date labels.
        mTimePickerInfo.setCyclic(true);
        mTimePickerInfo.setCancelable(true);
        mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onTimeSelect(Date date) {
                // Dates are formatted as a four-digit year, then month and day, separated by
                // dashes.
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
                // The delivery flag is checked first. If neither flag is true, the chosen date is
                // applied to both labels and both Date fields.
                if (isOpenDeliveryDateFalg) {
                    mivDeliveryDate = date;
                    selectedDate = dateFormater.format(mivDeliveryDate);
                    tvDeliveryDate.setText(selectedDate);
                } else if(isOpenPostingDateFlag){
                    mivPostingDate = date;
                    selectedDate = dateFormater.format(mivPostingDate);
                    tvPostingDate.setText(selectedDate);
                }else{
                    mivPostingDate = date;
                    mivDeliveryDate = date;
                    selectedDate = dateFormater.format(mivPostingDate);
                    tvPostingDate.setText(selectedDate);
                    selectedDate = dateFormater.format(mivDeliveryDate);
                    tvDeliveryDate.setText(selectedDate);
                }
            }
        });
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

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 使用Arrays.asList创建List
                List<Integer> positionList = Arrays.asList(0,2);
                // Save only marks positions 0 and 2 in the adapter; no form field is read or sent.
                mdataAdapter.setSelectedPosition(positionList);
            }
        });

        ivDeliveryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOpenDeliveryDateFalg =true;
                isOpenPostingDateFlag =false;
                // Reopening the picker shows the date last chosen for this label, or timeMillis if
                // none was chosen.
                if (mivDeliveryDate == null) {
                    mTimePickerInfo.show(new Date(timeMillis));
                } else {
                    mTimePickerInfo.show(mivDeliveryDate);
                }
            }
        });

        ivPostingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOpenDeliveryDateFalg =false;
                isOpenPostingDateFlag = true;
                if (mivPostingDate == null) {
                    mTimePickerInfo.show(new Date(timeMillis));
                } else {
                    mTimePickerInfo.show(mivPostingDate);
                }
            }
        });
        // The swipe state lives in this anonymous listener and is reset on each ACTION_DOWN.
        data_list.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private boolean isMoving;
            private boolean isLeftSwipe;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录按下时的坐标
                        startX = event.getX();
                        startY = event.getY();
                        isMoving = false;
                        isLeftSwipe = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 判断是否有左右滑动事件
                        float moveX = event.getX();
                        float moveY = event.getY();
                        float deltaX = Math.abs(moveX - startX);
                        float deltaY = Math.abs(moveY - startY);
                        // A move counts as a horizontal swipe when the horizontal distance is
                        // greater than the vertical one and exceeds 10 pixels. Example: from
                        // (100,50) to (80,55), deltaX is 20 and deltaY is 5, so it is a left
                        // swipe. isMoving stays true until the next down, while the direction
                        // follows the latest move.
                        if (deltaX > deltaY && deltaX > 10) {
                            isMoving = true;
                            isLeftSwipe = moveX < startX;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // 处理左右滑动事件
                        if (!isMoving) {
                            // 如果没有左右滑动事件，根据点击位置确定选中项
                            int position = data_list.pointToPosition((int) event.getX(), (int) event.getY());
                            // pointToPosition returns -1 (ListView.INVALID_POSITION) when the
                            // release point is on no row, so a tap on empty space passes -1, the
                            // same value used to clear the selection.
                            mdataAdapter.setSelectedItem(position);
                            mdataAdapter.notifyDataSetChanged();
                        } else {
                            // 如果有左右滑动事件，根据滑动方向确定选中项
                            if (isLeftSwipe) {
                                // A left swipe selects the row under the finger at release, not
                                // the row where the swipe started.
                                int position = data_list.pointToPosition((int) event.getX(), (int) event.getY());
                                mdataAdapter.setSelectedItem(position);
                                mdataAdapter.notifyDataSetChanged();
                            } else {
                                // A right swipe clears the selection by passing -1.
                                mdataAdapter.setSelectedItem(-1);
                                mdataAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the list's own touch handling still run after this
                // selection logic.
                return false;
            }
        });

    }
}
