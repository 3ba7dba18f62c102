package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.braritra.model.DutyPerson;
import com.braritra.model.WorkNo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductScrapActivity extends Activity {

    private TextView back;
    private EditText barcodeEdt, worknoEdt, memoEdt, scrapFinesEdt;
    private TextView title, productCode, productLine, dateEdt;
    private TextView groutingLineView, mouldCodeView, groutingUserCodeView,completeProcedureTxt;
    private TextView barcodeTxt;
    private ImageButton back_btn;
    private Button send, updateBtn;
    private Spinner scrapProcedureSpinner, auditSpinner, scrapReasonSpinner;
    private RelativeLayout parent;
    private ImageView productRecord;

    private String ServerAddress_ip, ServerAddress_duankou, accountCode;
    private String productScrap_userCode, password, sessionkey;
    private String selectedDate;

    private String barcodeUpper;

    private View listlin;

    private List<WorkNo> worknolist = null;
    private List<DutyPerson> dutypersonList;
    public static ScrollView scroll;
    public static MyListView dutypersonLstView;
    private List<DutyPerson> checkedDutyPersonList = null;

    private int procedureProductionDataId;

    private SharedPreferences preferences;

    private WebClient client = null;
    private WorkNo wn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_scrap);
        initView();
        //获取账号，密码，SessionKey，ip和端口信息
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        productScrap_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");
        title.setText("产品报损");
        checkedDutyPersonList = new ArrayList<DutyPerson>();
        selectedDate = CommonUtil.getCurrentDate();
        dateEdt.setText(selectedDate);
        CommonUtil.BarcodeMaxLength(barcodeEdt, 50);
        barcodeEdt.setFocusable(true);
        barcodeEdt.requestFocus();

        AllListeners();
    }

    private void initView() {
        barcodeEdt = (EditText) findViewById(R.id.barcode_txt);
        barcodeEdt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        barcodeTxt = (TextView) findViewById(R.id.barcode);
        auditSpinner = (Spinner) findViewById(R.id.auditStatusSpinner);
        title = (TextView) findViewById(R.id.title);
        back = (TextView) findViewById(R.id.back);
        back_btn = (ImageButton) findViewById(R.id.left_img);
        productCode = (TextView) findViewById(R.id.productcodetxt);
        productLine = (TextView) findViewById(R.id.productLinetxt);
        listlin = findViewById(R.id.listlin);
        scrapProcedureSpinner = (Spinner) findViewById(R.id.proceduretxt);
        send = (Button) findViewById(R.id.sendbtn);
        dateEdt = (TextView) findViewById(R.id.scrapdatetxt);
        worknoEdt = (EditText) findViewById(R.id.worknotxt);
        dutypersonLstView = (MyListView) findViewById(R.id.lstview);

        scroll = (ScrollView) findViewById(R.id.scrolllay);

        scrapReasonSpinner = (Spinner) findViewById(R.id.scrapreasonspin);
        updateBtn = (Button) findViewById(R.id.updateBtn);
        scrapFinesEdt = (EditText) findViewById(R.id.scrapfinestxt);
        memoEdt = (EditText) findViewById(R.id.memotxt);
        // Let the memo field scroll itself instead of the surrounding ScrollView while touched
        memoEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((v.getId() == R.id.memotxt)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        groutingLineView = (TextView) findViewById(R.id.groutingLinetxt);
        mouldCodeView = (TextView) findViewById(R.id.mouldingCodetxt);
        groutingUserCodeView = (TextView) findViewById(R.id.groutingUsertxt);
        productRecord = (ImageView) findViewById(R.id.search);
        productRecord.setVisibility(View.VISIBLE);
        parent = (RelativeLayout) findViewById(R.id.parentRel);
        completeProcedureTxt = (TextView) findViewById(R.id.completeProcedureTxt);
    }

    public static int getTotalHeightofListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        int total = 0;
        if (mAdapter!=null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View mView = mAdapter.getView(i, null, listView);
                mView.measure(
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
                total += mView.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = total
                    + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
        return total;
    }

    private Runnable responsibilityWorkNoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                client = null;
                client = new WebClient();
                JSONObject js = new JSONObject();
                js.put("accountCode",accountCode);
                js.put("userCode",productScrap_userCode);
                js.put("userPassword",password);
                js.put("sessionKey",sessionkey);
                js.put("ProductionDataID", procedureProductionDataId);

                String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
                                + Constants.serverAction + "/GetScrapProductUserCodeByProductionDataID",
                        js.toString(),
                        "application/json");
                JSONObject j = new JSONObject(result);
                JSONObject jo = (JSONObject) j.opt("d");

                int status = jo.optInt("Status");
                String message = jo.optString("Message");
                if(status == 0)
                {
                    String result1 = jo.optString("Result");
                    worknolist = null;
                    worknolist = new ArrayList<WorkNo>();
                    JSONArray jarray = new JSONArray(result1);

                    for (int i = 0; i < jarray.length(); i++)
                    {
                        JSONObject jobj = (JSONObject) jarray.opt(i);
                        WorkNo w = new WorkNo();
                        double userId = jobj.optDouble("USERID");
                        w.setUserId(userId);
                        String userCode = jobj.optString("USERCODE");
                        w.setUserCode(userCode);
                        String userName = jobj.optString("USERNAME");
                        w.setUserName(userName);
                        worknolist.add(w);
                    }

                    if(worknolist.size() > 0)
                    {
                        wn = worknolist.get(0);

                        client = new WebClient();
                        JSONObject js1 = new JSONObject();
                        js1.put("accountCode", accountCode);
                        js1.put("userCode",productScrap_userCode);
                        js1.put("userPassword",password);
                        js1.put("sessionKey",sessionkey);
                        js1.put("userId", wn.getUserId());

                        String result2 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou
                                        + Constants.serverAction + "/SearchHrStaffInfo",
                                js1.toString(),
                                "application/json");


                        JSONObject j2 = new JSONObject(result2);
                        JSONObject j3 = (JSONObject) j2.opt("d");

                        int status1 = j3.optInt("Status");
                        String message1 = j3.optString("Message");
                        if(status1 == 0)
                        {
                            dutypersonList = new ArrayList<DutyPerson>();
                            String result11 = j3.optString("Result");
                            JSONArray jarray1 = new JSONArray(result11);
                            for (int i = 0; i < jarray1.length(); i++) {

                                JSONObject jo1 = (JSONObject) jarray1.opt(i);
                                DutyPerson dp = new DutyPerson();
                                int staffId = (int) jo1.optDouble("STAFFID");
                                dp.setStaffId(staffId);
                                String staffName = jo1.optString("STAFFNAME");
                                dp.setStaffName(staffName);
                                String staffCode = jo1.optString("STAFFCODE");
                                dp.setStaffCode(staffCode);
                                int uJobsId = (int) jo1.optDouble("UJOBSID");
                                dp.setuJobsId(uJobsId);
                                String uJobsName = jo1.optString("UJOBSNAME");
                                dp.setuJobsName(uJobsName);
                                int staffStatus = (int) jo1.optDouble("STAFFSTATUS");
                                dp.setStaffStatus(staffStatus);
                                int jobsId = (int) jo1.optDouble("JOBS");
                                dp.setsJobsId(jobsId);
                                String jobsName = jo1.optString("JOBSNAME");
                                dp.setJobsName(jobsName);
                                dp.setCheckStatus(false);
                                dutypersonList.add(dp);

                            }
                            saveHandler.sendEmptyMessage(9);
                        }
                        else
                        {
                            Message m = new Message();
                            m.what = 8;
                            Bundle b = new Bundle();
                            b.putInt("status",status1);
                            b.putString("message", message1);
                            m.setData(b);
                            barcodeHandler.sendMessage(m);
                        }
                    }
                    else
                    {
                        Message m = new Message();
                        m.what = 5;
                        Bundle b = new Bundle();
                        b.putString("message", "此工号不存在");
                        m.setData(b);
                        barcodeHandler.sendMessage(m);
                    }
                }
                else
                {
                    Message m = new Message();
                    m.what = 8;
                    Bundle b = new Bundle();
                    b.putInt("status",status);
                    b.putString("message", message);
                    m.setData(b);
                    barcodeHandler.sendMessage(m);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Message m = new Message();
                m.what = 5;
                Bundle b = new Bundle();
                b.putString("message", "网络连接异常");
                m.setData(b);
                barcodeHandler.sendMessage(m);
            }
        }
    };

    Runnable BarcodeUpperCase = new Runnable() {
        @Override
        public void run() {
            barcodeEdt.setText(barcodeUpper.toUpperCase());
            barcodeEdt.setSelection(barcodeUpper.length());
        }
    };
}
