/*
 * Builds the screen for a new delivery note. It reads server and user values from the "user"
 * preferences, fills the posting and delivery date fields with the current date and shows a list
 * backed by AddInvoiceAdapter. A single TimePickerInfo serves both date icons, and two flags
 * record which icon opened it so that the selection callback updates the right field. Touch
 * handling on the list tells taps, left swipes and right swipes apart to set or clear the
 * adapter's selected item, and the save button highlights fixed list positions.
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

public class AddInvoiceActivity extends Activity implements AddInvoiceAdapter.OnItemClickListener  {
    private ImageButton backbtn;
    private TextView backtext;
    private String ServerAddress_ip, ServerAddress_duankou;
    private String accountCode;
    private String userCode;
    private String userId;
    private String password;
    private String sessionkey;
    private SharedPreferences preferences;
    private TextView title;
    private Button saveBtn;
    //选择时间
    private ImageView ivPostingDate, ivDeliveryDate;
    private CustomListView data_list;

    //选取日期
    private Date mivPostingDate, mivDeliveryDate;
    /**
     * Holds the most recently formatted date string and is overwritten on each selection, so it
     * does not identify which field it came from.
     */
    private String selectedDate;
    private TextView tvPostingDate, tvDeliveryDate;
    private TimePickerInfo mTimePickerInfo;
    /**
     * Time captured when initDate runs; the picker opens at this moment until the user has chosen
     * a date for that field.
     */
    private long timeMillis;

    //标志位, 是点击了第一个时间选择器还是第二个采取的不同的设置
    private boolean isOpenDeliveryDateFalg = false;
    /**
     * Each date icon sets one of these flags and clears the other. Both are false only before
     * either icon has been tapped, and then the callback sets both dates.
     */
    private boolean isOpenPostingDateFlag = false;

    //下拉框
    private Spinner spnSendingWarehouse, spnAcceptWarehouse, spnCarNumber;

    //下方可扩展列表
    private EditText edtProductionID, edtOuterBoxCode, edtDeliveryNoteNumber;
    private AddInvoiceAdapter mdataAdapter;
    private List<String> dataList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        preferences = AddInvoiceActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
        ServerAddress_ip=preferences.getString("ServerAddress_ip","");
        ServerAddress_duankou=preferences.getString("ServerAddress_duankou","");
        accountCode=preferences.getString("AccountCode","");
        userCode=preferences.getString("UserCode","");
        userId=preferences.getString("UserID","");
        password=preferences.getString("UserPassword","");
        sessionkey=preferences.getString("SessionKey","");

        initView();
        initDate();

        // Both fields show today's date at first, while mivPostingDate and mivDeliveryDate stay
        // null until a date is picked.
        selectedDate = CommonUtil.getCurrentDate();
        tvPostingDate.setText(selectedDate);
        tvDeliveryDate.setText(selectedDate);

        //listView初始数据以及加载
        dataList = new ArrayList<>();
        // The list starts with five placeholder entries, "1" through "5".
        dataList.add("1");
        dataList.add("2");
        dataList.add("3");
        dataList.add("4");
        dataList.add("5");

        mdataAdapter = new AddInvoiceAdapter(this, dataList);
        // Registering the activity makes the adapter call onItemClick below with the position of
        // the removed row.
        mdataAdapter.setOnItemClickListener(this);
        data_list.setAdapter(mdataAdapter);


        allListeners();

    }

    @Override
    public void onItemClick(int position) {
        // 删除数据后可以在这里进行其他操作
        Toast.makeText(this, "删除了第 " + position + " 个项", Toast.LENGTH_SHORT).show();
    }

    private void initView() {

        edtProductionID = (EditText) findViewById(R.id.edtProductionID);
        edtOuterBoxCode = (EditText) findViewById(R.id.edtOuterBoxCode);
        edtDeliveryNoteNumber = (EditText) findViewById(R.id.edtDeliveryNoteNumber);

        spnSendingWarehouse = (Spinner) findViewById(R.id.spnSendingWarehouse);
        spnAcceptWarehouse = (Spinner) findViewById(R.id.spnAcceptWarehouse);
        spnCarNumber = (Spinner) findViewById(R.id.spnCarNumber);  //车牌号


        tvPostingDate = (TextView) findViewById(R.id.tvPostingDate);
        ivPostingDate = (ImageView) findViewById(R.id.iv_PostingDate);

        tvDeliveryDate = (TextView) findViewById(R.id.tvDeliveryDate);
        ivDeliveryDate = (ImageView) findViewById(R.id.ivDeliveryDate);

        data_list = (CustomListView) findViewById(R.id.data_list);  //物料列表

        saveBtn =(Button)findViewById(R.id.saveBtn);
        title = (TextView) findViewById(R.id.title);
        backbtn = (ImageButton) findViewById(R.id.left_img);
        backtext = (TextView) findViewById(R.id.back);
        title.setText("新建发货单");
    }

    private void initDate() {
        timeMillis = System.currentTimeMillis();
        // Year-month-day picker whose wheels wrap around and which closes on an outside touch; the
        // callback formats the chosen date with the pattern yyyy-MM-dd.
        mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
        //循环显示
        mTimePickerInfo.setCyclic(true);
        //点击其他地方消失
        mTimePickerInfo.setCancelable(true);
        mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onTimeSelect(Date date) {
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
                // The delivery flag is checked first. When neither flag is set, the same date goes
                // to both fields and both stored dates.
                if (isOpenDeliveryDateFalg) {
                    mivDeliveryDate = date;
                    selectedDate = dateFormater.format(mivDeliveryDate);
                    tvDeliveryDate.setText(selectedDate);
                } else if (isOpenPostingDateFlag) {
                    mivPostingDate = date;
                    selectedDate = dateFormater.format(mivPostingDate);
                    tvPostingDate.setText(selectedDate);
                } else {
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
            public void onClick(View v) {
                AddInvoiceActivity.this.finish();
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddInvoiceActivity.this.finish();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置需要高亮显示的ItemView的位置
                List<Integer> positionList = Arrays.asList(0, 2);
                mdataAdapter.setSelectedPosition(positionList);
            }
        });

        ivDeliveryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags must be set before show, because the shared selection callback reads
                // them to choose the target field.
                isOpenDeliveryDateFalg = true;
                isOpenPostingDateFlag = false;
                // The picker reopens at this field's previous choice, or at the time captured in
                // initDate if none has been made.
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
                isOpenDeliveryDateFalg = false;
                isOpenPostingDateFlag = true;
                if (mivPostingDate == null) {
                    mTimePickerInfo.show(new Date(timeMillis));
                } else {
                    mTimePickerInfo.show(mivPostingDate);
                }
            }
        });

        data_list.setOnTouchListener(new View.OnTouchListener() {
            // Start coordinates and gesture state are kept per listener and reset on each
            // ACTION_DOWN.
            private float startX, startY;
            private boolean isMoving,isLeftSwipe;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录点击的坐标
                        startX = event.getX();
                        startY = event.getY();
                        isMoving = false;
                        isLeftSwipe = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 计算移动的距离
                        float moveX = event.getX();
                        float moveY = event.getY();
                        float deltaX = Math.abs(moveX - startX);
                        float deltaY = Math.abs(moveY - startY);
                        // 判断是否滑动了一定的距离，并且是左滑或右滑
                        if (deltaX > deltaY && deltaX > 10) {
                            isMoving = true;
                            isLeftSwipe = moveX < startX;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap and a left swipe both select the row under the lift point;
                        // pointToPosition returns -1 (ListView.INVALID_POSITION) when that point
                        // is over no row.
                        if (!isMoving) {
                            // 如果没有滑动，则是点击事件，取消颜色
                            int position = data_list.pointToPosition((int) event.getX(), (int) event.getY());
                            mdataAdapter.setSelectedItem(position);
                            mdataAdapter.notifyDataSetChanged();
                        } else if (isLeftSwipe) {
                            // 如果是左滑，则高亮显示
                            int position = data_list.pointToPosition((int) event.getX(), (int) event.getY());
                            mdataAdapter.setSelectedItem(position);
                            mdataAdapter.notifyDataSetChanged();
                        } else {
                            // 如果是右滑，则取消高亮显示
                            mdataAdapter.setSelectedItem(-1);
                            mdataAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles its own clicks.
                return false;
            }
        });

    }


}
