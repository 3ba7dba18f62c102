/*
 * Delivery-note query screen: reads connection and user values from the "user" preferences, shows
 * posting and delivery dates set to today, and lists rows from a fixed five-item list through
 * QueryInvoiceAdapter. Tapping a row opens EditInvoiceActivity, and the button bound to revokeBtn
 * marks rows 0 and 2 as selected in the adapter. Both date icons share one picker; the two flags
 * record which icon opened it, and the select callback reads them to decide which date and text
 * view to update.
 */
package com.braritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.QueryInvoiceAdapter;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomListView;
import com.braritra.utils.TimePickerInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class QueryInvoiceActivity extends Activity implements QueryInvoiceAdapter.OnItemClickListener {

    private String ServerAddress_ip;
    private String ServerAddress_duankou;
    private String accountCode;
    private String userCode;
    private String userId;
    private String password;
    private String sessionkey;
    private SharedPreferences preferences;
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
    private List<String> dataList;
    private QueryInvoiceAdapter mdataAdapter;
    private Button saveBtn;
    private CustomListView data_list;
    private ImageButton backbtn;
    private TextView backtext;
    private TextView title;
    private TimePickerInfo mTimePickerInfo;
    /**
     * Set by the icon click handlers just before the picker is shown, and at most one is true; the
     * callback's branch that sets both dates runs only while both are still false.
     */
    private boolean isOpenDeliveryDateFalg = false;
    private boolean isOpenPostingDateFlag = false;
    private String selectedDate;
    /**
     * Null until a date is picked; after that, the icon handlers reopen the picker at the stored
     * date instead of the screen-open time.
     */
    private Date mivPostingDate;
    private Date mivDeliveryDate;
    /**
     * Captured once in initDate, so the picker's default start stays at the moment the screen
     * opened, not when an icon is clicked.
     */
    private long timeMillis;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_invoice);
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        userCode = preferences.getString("UserCode", "");
        userId = preferences.getString("UserID", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");
        // initView must run first because the lines below write into the date text views.
        initView();
        initDate();
        // Both fields show today's date from CommonUtil while the Date fields stay null, so the
        // first picker opens at timeMillis.
        selectedDate = CommonUtil.getCurrentDate();
        tvPostingDate.setText(selectedDate);
        tvDeliveryDate.setText(selectedDate);
        
        dataList = new ArrayList<String>();
        dataList.add("1");
        dataList.add("2");
        dataList.add("3");
        dataList.add("4");
        dataList.add("5");
        
        // The adapter reports row taps back to onItemClick through the listener set next.
        mdataAdapter = new QueryInvoiceAdapter(this, dataList);
        mdataAdapter.setOnItemClickListener(this);
        data_list.setAdapter(mdataAdapter);
        allListeners();
    }

    @Override
    public void onItemClick(int position) {
        // The position is not passed on, so every row opens the same edit screen with an empty
        // intent.
        Intent intent = new Intent(QueryInvoiceActivity.this, EditInvoiceActivity.class);
        startActivity(intent);
    }
    
    private void initView() {
        edtProductionID= (EditText) findViewById(R.id.edtProductionID);
        edtOuterBoxCode= (EditText) findViewById(R.id.edtOuterBoxCode);
        edtDeliveryNoteNumber= (EditText) findViewById(R.id.edtDeliveryNoteNumber);
        spnSendingWarehouse = (Spinner) findViewById(R.id.spnSendingWarehouse);
        spnAcceptWarehouse = (Spinner) findViewById(R.id.spnAcceptWarehouse);
        spnCarNumber = (Spinner) findViewById(R.id.spnCarNumber);
        tvPostingDate = (TextView) findViewById(R.id.tvPostingDate);
        ivPostingDate = (ImageView) findViewById(R.id.iv_PostingDate);
        tvDeliveryDate = (TextView) findViewById(R.id.tvDeliveryDate);
        ivDeliveryDate = (ImageView) findViewById(R.id.ivDeliveryDate);
        data_list = (CustomListView) findViewById(R.id.data_list);
        // The field named saveBtn is bound to the revokeBtn view.
        saveBtn = (Button) findViewById(R.id.revokeBtn);
        title = (TextView) findViewById(R.id.title);
        backbtn = (ImageButton) findViewById(R.id.left_img);
        backtext = (TextView) findViewById(R.id.back);
        title.setText("查询发货单");
    }
    
    private void initDate() {
        timeMillis = System.currentTimeMillis();
        // One picker serves both date fields and offers only year, month and day.
        mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
        mTimePickerInfo.setCyclic(true);
        mTimePickerInfo.setCancelable(true);
        // 时间选择后回调
        mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void onTimeSelect(Date date) {
                // Formats as year-month-day, for example the fifth day of month three gives
                // …-03-05; selectedDate keeps the last value formatted.
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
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
                // Positions 0 and 2 are passed as a fixed list; with the five rows above, these
                // are the first and third rows.
                List<Integer> positionList = Arrays.asList(new Integer[]{0, 2});
                mdataAdapter.setSelectedPosition(positionList);
            }
        });
        ivDeliveryDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flags are set before show, so the callback knows the delivery field opened
                // the picker.
                isOpenDeliveryDateFalg = true;
                isOpenPostingDateFlag = false;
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
                // Mirrors the delivery handler: the posting flag is raised, and the picker opens
                // at the stored posting date or at the screen-open time.
                isOpenDeliveryDateFalg = false;
                isOpenPostingDateFlag = true;
                if (mivPostingDate == null) {
                    mTimePickerInfo.show(new Date(timeMillis));
                } else {
                    mTimePickerInfo.show(mivPostingDate);
                }
                
            }
        });
    }
}
