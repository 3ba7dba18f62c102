/*
 * Screen for editing a grouting register: the user enters or scans a forming line code, picks a
 * grouting date, loads that line's batch numbers, picks a batch, loads the line's detail rows into
 * a list, edits them there and saves them back. Each server call runs as a Runnable posted to a
 * fresh HandlerThread. Its result returns to the UI thread through `handler`, with what codes 0 to
 * 3 choosing the response type, and failures go through `exceptionHandler`. The shared `thread`
 * and `mHandler` fields act as a busy marker: search and save do nothing while the worker is
 * alive, and each response path quits the worker's looper to end it. The not-grouted reason list
 * is loaded first, in onCreate, and is later attached to every detail row.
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
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.adapter.EditGroutingRegisterAdapter;
import com.braritra.adapter.GroutingBatchNoSpinnerAdapter;
import com.braritra.model.BatchNoModel;
import com.braritra.model.GroutingLineDetailModel;
import com.braritra.model.NoGroutingReasonModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.utils.TimePickerInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：注浆登记编辑页面
 */
public class EditGroutingRegisterActivity extends Activity {
  /**
   * Login and server settings read once from the "user" preferences; the four credential values
   * are copied into every request body and the address and port build each request URL.
   */
  private String serverAddress_ip, serverAddress_port, accountCode, password,
      sessionkey, edit_grouting_register_userCode;

  private ImageButton btnBack;
  private TextView tvTitle, tvBack, tvGroutingDate, tvGroutedDate,
      tvGroutedBatchNo, tvGrouteWorkNo, tvGrouteMonitor, tvMouldQuantity;
  private ImageView dateSelector;
  private Button btnSave, btnSearch;
  private ListView groutingRegisterLst;
  private Spinner groutingBatchSp;
  private EditText edtGroutingLine;
  private SharedPreferences preferences;
  private TimePickerInfo mTimePickerInfo;
  /**
   * Last date chosen in the picker as yyyy-MM-dd; the queries read the date back from
   * tvGroutingDate's text, not from this field.
   */
  protected String selectedDate;
  /**
   * Time captured in initDate, used as the picker's starting date until the user has picked one.
   */
  private long timeMillis;
  private Date mSelectedDate;
  private WebClient client;
  /**
   * Handler bound to the looper of the current worker thread; result handlers call quit on its
   * looper after each response so the thread ends.
   */
  private Handler mHandler;
  private View headerView;
  private LinearLayout llHead;

  /**
   * Snapshot of the input text taken in onTextChanged and read later by the delayed uppercase
   * Runnable.
   */
  private String groutingLineUpper;
  private EditGroutingRegisterAdapter adapter;
  private GroutingBatchNoSpinnerAdapter batchNoAdapter;
  private List<BatchNoModel> batchNoList;
  private List<GroutingLineDetailModel> groutingLineDetailList;
  /**
   * Loaded once at startup and handed by reference to every detail row, so all rows share the same
   * option list.
   */
  private List<NoGroutingReasonModel> noGroutingReasonList;
  /**
   * Most recent worker thread; while it is alive a request is in flight, and the search and save
   * clicks return early.
   */
  private HandlerThread thread;
  /**
   * Created on the UI thread, so GroutingLineUpperCase runs there and may touch the EditText.
   */
  private Handler groutingLineUpperH = new Handler();
  /**
   * UI-thread handler for failures; each sender puts the text to show under "Message" with what
   * set to 0.
   */
  private Handler exceptionHandler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        // 异常处理
        case 0:
          // Ends the worker thread so that thread.isAlive() turns false and search and save are
          // accepted again.
          ProcessDialogUtils.closeProgressDilog();
          if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
          }
          String message = msg.getData().getString("Message");
          CommonUtil.setDefault(2, getApplicationContext());
          Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
              .show();
          // Unlocks the line field, which was locked when a batch query started, so the user can
          // enter the code again.
          edtGroutingLine.setEnabled(true);
          edtGroutingLine.setFocusable(true);
          edtGroutingLine.setFocusableInTouchMode(true);
          edtGroutingLine.requestFocus();
          edtGroutingLine.findFocus();
          // A filter returning null accepts input unchanged, replacing the filter that blocked
          // edits while the query ran.
          edtGroutingLine.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
              return null;
            }
          } });
          // setFilters replaces the whole filter array, so this call has to come after it.
          CommonUtil.BarcodeMaxLength(edtGroutingLine, 100);
          break;
      }
    }
  };

  /**
   * Runs about 300 ms after a lowercase letter is typed and rewrites the field in uppercase; "ab1"
   * becomes "AB1", and the rewrite has no lowercase letters, so it posts nothing more.
   */
  Runnable GroutingLineUpperCase = new Runnable() {

    @Override
    public void run() {
      // The field may have been locked for a query since the post; changing its text then is
      // skipped.
      if (!edtGroutingLine.isEnabled()) {
        return;
      }
      // toUpperCase works on the snapshot, so text typed between the post and this run is
      // overwritten with the snapshot.
      edtGroutingLine.setText(groutingLineUpper.toUpperCase());
      edtGroutingLine.setSelection(groutingLineUpper.length());

    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_grouting_register);
    preferences = getSharedPreferences("user", MODE_PRIVATE);
    serverAddress_ip = preferences.getString("ServerAddress_ip", "");
    serverAddress_port = preferences.getString("ServerAddress_duankou", "");
    accountCode = preferences.getString("AccountCode", "");
    edit_grouting_register_userCode = preferences.getString("UserCode", "");
    password = preferences.getString("UserPassword", "");
    sessionkey = preferences.getString("SessionKey", "");
    // initView must run before the listeners and date setup, which dereference the views it looks
    // up.
    initView();
    tvTitle.setVisibility(View.VISIBLE);
    tvTitle.setText("注浆登记");
    allListeners();
    selectedDate = CommonUtil.getCurrentDate();
    tvGroutingDate.setText(selectedDate);
    initDate();

    // Started last; it sets `thread`, so search and save are ignored until the reason list has
    // loaded or failed.
    initNoGroutingReason();
  }

  private void initView() {
    tvTitle = (TextView) findViewById(R.id.title);
    btnBack = (ImageButton) findViewById(R.id.left_img);
    tvBack = (TextView) findViewById(R.id.back);
    tvGroutingDate = (TextView) findViewById(R.id.tvGroutingDate);
    edtGroutingLine = (EditText) findViewById(R.id.edtGroutingLine);
    dateSelector = (ImageView) findViewById(R.id.dateselector);
    groutingRegisterLst = (ListView) findViewById(R.id.grouting_register_lst);
    groutingBatchSp = (Spinner) findViewById(R.id.grouting_batchSp);
    btnSave = (Button) findViewById(R.id.saveBtn);
    btnSearch = (Button) findViewById(R.id.btnGroutingLineSearch);
    headerView = View
        .inflate(this, R.layout.edit_grouting_register_head_view, null);
    llHead = (LinearLayout) headerView.findViewById(R.id.ll_Head);
    tvGroutedDate = (TextView) llHead.findViewById(R.id.tvGroutingDate);
    tvGroutedBatchNo = (TextView) llHead.findViewById(R.id.tvGroutingBatch);
    tvGrouteWorkNo = (TextView) llHead.findViewById(R.id.tvGroutingWorkNo);
    tvGrouteMonitor = (TextView) llHead.findViewById(R.id.tvGroutingMonitor);
    tvMouldQuantity = (TextView) llHead.findViewById(R.id.tvMouldQuantity);
    llHead.setVisibility(View.GONE);
    // Added before any adapter is set, so the header scrolls with the rows.
    groutingRegisterLst.addHeaderView(headerView);
  }

  private void initNoGroutingReason() {
    // The progress dialog shown here is closed by case 2 of `handler` or by `exceptionHandler`.
    ProcessDialogUtils.showProcessDialog(this);
    thread = new HandlerThread("noGroutingReasonThread",
        Thread.NORM_PRIORITY);
    thread.start();
    mHandler = new Handler(thread.getLooper());
    NoGroutingReasonRunnable noGroutingReasonRunnable = new NoGroutingReasonRunnable();
    mHandler.post(noGroutingReasonRunnable);
  }

  /**
   * Prepares the year-month-day picker once; its listener keeps the chosen date in mSelectedDate
   * and shows it as text.
   */
  private void initDate() {
    timeMillis = System.currentTimeMillis();
    mTimePickerInfo = new TimePickerInfo(this, TimePickerInfo.Type.YEAR_MONTH_DAY);
    mTimePickerInfo.setCyclic(true);
    mTimePickerInfo.setCancelable(true);
    mTimePickerInfo.setOnTimeSelectListener(new TimePickerInfo.OnTimeSelectListener() {
      @SuppressLint("SimpleDateFormat")
      @Override
      public void onTimeSelect(Date date) {
        // The pattern pads month and day to two digits, the same form the date text is sent in.
        final SimpleDateFormat dateFormater = new SimpleDateFormat(
            "yyyy-MM-dd");
        mSelectedDate = date;
        selectedDate = dateFormater.format(mSelectedDate);
        tvGroutingDate.setText(selectedDate);
      }
    });
  }

  private void allListeners() {
    dateSelector.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // Opens at the time captured in initDate the first time, and at the last picked date
        // afterwards.
        if (mSelectedDate == null) {
          mTimePickerInfo.show(new Date(timeMillis));
        } else {
          mTimePickerInfo.show(mSelectedDate);
        }

      }
    });
    tvBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        finish();
      }
    });
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        finish();
      }
    });
    btnSave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // A request is still running; a second save or search would replace `thread` and
        // `mHandler` mid-flight.
        if (thread != null && thread.isAlive()) {
          return;
        }
        // Detail rows exist only after a successful search, so saving is refused until one has
        // loaded data.
        if (groutingLineDetailList == null
            || groutingLineDetailList.size() == 0) {
          CustomToast.showToast(EditGroutingRegisterActivity.this, "注浆明细不能为空",
              2000);
        } else {
          thread = new HandlerThread("groutingLineThread",
              Thread.NORM_PRIORITY);
          thread.start();
          mHandler = new Handler(thread.getLooper());
          SaveRunnable saveRunnable = new SaveRunnable();
          mHandler.post(saveRunnable);
        }
      }
    });
    btnSearch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        if (thread != null && thread.isAlive()) {
          return;
        }
        // Checks run in order (line code, date, then batch), and only the first failing check
        // shows a message.
        String groutingLineCode = edtGroutingLine.getText().toString().trim();
        if (TextUtils.isEmpty(groutingLineCode)) {
          CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
        } else {
          String groutingDate = tvGroutingDate.getText().toString();
          if (TextUtils.isEmpty(groutingDate)) {
            CustomToast.showToast(getApplicationContext(), "请选择注浆日期", 2000);
          } else {
            BatchNoModel batchNo = (BatchNoModel) groutingBatchSp
                .getSelectedItem();
            if (batchNo == null) {
              CustomToast.showToast(getApplicationContext(), "请选择注浆批次号",
                  2000);
            } else {
              // Index 0 of the batch list is a placeholder whose text is this prompt, so choosing
              // it counts as no selection.
              if (batchNo.getBatchNo().equals("请选择注浆批次号")) {
                CustomToast.showToast(getApplicationContext(), "请选择注浆批次号",
                    2000);
              } else {
                thread = new HandlerThread("groutingLineThread",
                    Thread.NORM_PRIORITY);
                thread.start();
                mHandler = new Handler(thread.getLooper());
                GroutingLineRunnable groutingLineRunnable = new GroutingLineRunnable(
                    groutingLineCode, groutingDate, batchNo.getBatchNo());
                mHandler.post(groutingLineRunnable);
              }

            }

          }

        }

      }
    });
    // Keyboard action on the line field starts the batch query; it returns false once the query is
    // started and true when validation fails.
    edtGroutingLine.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String groutingLineCode = edtGroutingLine.getText().toString().trim();
        if (TextUtils.isEmpty(groutingLineCode)) {
          CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
        } else {
          String groutingDate = tvGroutingDate.getText().toString();
          if (TextUtils.isEmpty(groutingDate)) {
            CustomToast.showToast(getApplicationContext(), "请选择注浆日期", 2000);
          } else {
            // Locks the field so the line code cannot change while the batch list for it is
            // loading.
            edtGroutingLine.setEnabled(false);
            edtGroutingLine.setFocusable(false);
            edtGroutingLine.setFilters(new InputFilter[] { new InputFilter() {

              @Override
              public CharSequence filter(CharSequence source, int start,
                  int end, Spanned dest, int dstart, int dend) {
                // Deletions arrive with an empty source and get back the replaced text, and
                // insertions are turned into "", so nothing typed or deleted reaches the field.
                if (source.length() < 1)
                  return dest.subSequence(dstart, dend);
                return "";
              }
            } });
            thread = new HandlerThread("batchNoThread",
                Thread.NORM_PRIORITY);
            thread.start();
            mHandler = new Handler(thread.getLooper());
            GroutingBatchRunnable batchNoRunnable = new GroutingBatchRunnable(
                groutingLineCode, groutingDate);
            mHandler.post(batchNoRunnable);
            return false;
          }

        }
        return true;
      }
    });
    // Handles a code ending in a line break; the newline triggers the same batch query as the
    // keyboard action.
    edtGroutingLine.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable arg0) {
        if (edtGroutingLine.getText().toString().contains("\n")) {
          // Strips the break from the query value, so "L01\n" is sent as "L01"; the field itself
          // still holds the newline.
          String groutingLineCode = edtGroutingLine.getText().toString().trim()
              .replaceAll("\\n", "");
          if (TextUtils.isEmpty(groutingLineCode)) {
            CustomToast.showToast(getApplicationContext(), "成型线号不能为空", 2000);
          } else {
            String groutingDate = tvGroutingDate.getText().toString();
            if (TextUtils.isEmpty(groutingDate)) {
              CustomToast.showToast(getApplicationContext(), "请选择注浆日期",
                  2000);
            } else {
              edtGroutingLine.setEnabled(false);
              edtGroutingLine.setFocusable(false);
              edtGroutingLine.setFilters(new InputFilter[] { new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start,
                    int end, Spanned dest, int dstart, int dend) {
                  if (source.length() < 1)
                    return dest.subSequence(dstart, dend);
                  return "";
                }
              } });
              thread = new HandlerThread("batchNoThread",
                  Thread.NORM_PRIORITY);
              thread.start();
              mHandler = new Handler(thread.getLooper());
              GroutingBatchRunnable batchNoRunnable = new GroutingBatchRunnable(
                  groutingLineCode, groutingDate);
              mHandler.post(batchNoRunnable);
            }

          }
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        // 97 to 122 are the character codes of 'a' to 'z'; a post is queued for each lowercase
        // letter, so "ab1" queues two runs that both write the same uppercase text.
        groutingLineUpper = edtGroutingLine.getText().toString();
        for (int i = 0; i < groutingLineUpper.length(); i++) {
          if (groutingLineUpper.charAt(i) + 0 >= 97
              && groutingLineUpper.charAt(i) + 0 <= 122) {
            groutingLineUpperH.postDelayed(GroutingLineUpperCase, 300);
          }
        }
      }

    });

  }

  /*
   * 根据成型线号,注浆日期查询注浆批次号
   */
  public class GroutingBatchRunnable implements Runnable {
    /**
     * Values are captured on the UI thread at click time, so later edits do not change the
     * request.
     */
    private String groutingLineCode;
    private String groutingDate;

    public GroutingBatchRunnable(String groutingLineCode, String groutingDate) {
      this.groutingLineCode = groutingLineCode;
      this.groutingDate = groutingDate;
    }

    @Override
    public void run() {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accountCode", accountCode);
        jsonObject.put("userCode", edit_grouting_register_userCode);
        jsonObject.put("userPassword", password);
        jsonObject.put("sessionKey", sessionkey);
        jsonObject.put("groutingLineCode", groutingLineCode);
        jsonObject.put("groutingDay", groutingDate);
        client = null;
        client = new WebClient();
        String result = client.doPost(
            "http://" + serverAddress_ip + ":" + serverAddress_port
                + Constants.serverAction + "/GetGroutingLineBatchNo",
            jsonObject.toString(), "application/json");

        // `handler` and `exceptionHandler` both use what 0, but they are separate handlers, so the
        // codes do not collide.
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

  /*
   * 根据成型线号,注浆日期,注浆批次号查询注浆线明细数据
   */
  public class GroutingLineRunnable implements Runnable {
    private String groutingLineCode;
    private String groutingDate;
    private String groutingBatchNo;

    public GroutingLineRunnable(String groutingLineCode, String groutingDate,
        String groutingBatchNo) {
      this.groutingLineCode = groutingLineCode;
      this.groutingDate = groutingDate;
      this.groutingBatchNo = groutingBatchNo;
    }

    @Override
    public void run() {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accountCode", accountCode);
        jsonObject.put("userCode", edit_grouting_register_userCode);
        jsonObject.put("userPassword", password);
        jsonObject.put("sessionKey", sessionkey);
        jsonObject.put("groutingLineCode", groutingLineCode);
        jsonObject.put("groutingDay", groutingDate);
        jsonObject.put("groutingBatchNo", groutingBatchNo);
        client = null;
        client = new WebClient();
        String result = client.doPost(
            "http://" + serverAddress_ip + ":" + serverAddress_port
                + Constants.serverAction + "/GetGroutingLineGrouting",
            jsonObject.toString(), "application/json");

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
   * Created on the UI thread at construction and dispatches by what. Responses are expected as
   * {"d":{"Status","Message","Result"}}, where Result is itself a JSON string that is parsed a
   * second time; Status 0 means success.
   */
  Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        /* 查询成型线号批次号数据 */
        case 0:
          String json1 = msg.getData().getString("result");
          ProcessDialogUtils.closeProgressDilog();
          // Stops the worker here rather than in the Runnable, so the busy marker stays set until
          // the response is handled.
          if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
          }
          try {
            JSONObject obj = new JSONObject(json1);
            JSONObject jobj = (JSONObject) obj.opt("d");
            int status = jobj.optInt("Status");
            String message = jobj.optString("Message");
            // On success the line field stays locked, which keeps the loaded batch list matched to
            // the line code until a save or an error unlocks it.
            if (status == 0) {
              String result = jobj.optString("Result");
              JSONObject resultObj = new JSONObject(result);
              JSONArray batchNoArray = (JSONArray) resultObj
                  .opt("GroutingLineBatchNo");
              if (batchNoArray != null && batchNoArray.length() > 0) {
                // The placeholder goes first, so the batch entries start at index 1; batch numbers
                // are read as ints and shown as strings.
                batchNoList = new ArrayList<BatchNoModel>();
                BatchNoModel batchNoModel = new BatchNoModel();
                batchNoModel.setBatchNo("请选择注浆批次号");
                batchNoList.add(batchNoModel);
                for (int i = 0; i < batchNoArray.length(); i++) {
                  JSONObject batchNoObj = (JSONObject) batchNoArray.opt(i);
                  int batchNo = batchNoObj.optInt("GROUTINGBATCHNO");
                  BatchNoModel batchNoModel1 = new BatchNoModel();
                  batchNoModel1.setBatchNo(String.valueOf(batchNo));
                  batchNoList.add(batchNoModel1);
                }
                batchNoAdapter = new GroutingBatchNoSpinnerAdapter(
                    EditGroutingRegisterActivity.this, batchNoList);
                groutingBatchSp.setAdapter(batchNoAdapter);
                // Selects the last entry; with three batches the list holds four items and index
                // 3, the last batch, is selected.
                groutingBatchSp.setSelection(batchNoList.size() - 1);
              } else {
                // No batches: the old list is emptied in place so the spinner shows nothing, and
                // the server message goes through exceptionHandler, which also unlocks the field.
                if (batchNoList != null) {
                  batchNoList.clear();
                  if (batchNoAdapter != null) {
                    batchNoAdapter.notifyDataSetChanged();
                  }
                }
                sendExceptionMessage(message);
              }

            } else {
              // Server error status: unlocks the line field so the code can be entered again, then
              // shows the status dialog.
              CommonUtil.setDefault(2, getApplicationContext());
              edtGroutingLine.setEnabled(true);
              edtGroutingLine.setFocusable(true);
              edtGroutingLine.setFocusableInTouchMode(true);
              edtGroutingLine.requestFocus();
              CommonUtil.BarcodeMaxLength(edtGroutingLine, 100);
              CommonUtil
                  .showBarCodeAlertDialog(status, message,
                      EditGroutingRegisterActivity.this, edtGroutingLine, null,
                      null);
            }
          } catch (Exception e) {
            e.printStackTrace();
            // Malformed responses are reported as the network error and unlock the field the same
            // way.
            sendExceptionMessage("网络连接异常");
          }
          break;
        /* 查询成型线明细数据 */
        case 1:
          ProcessDialogUtils.closeProgressDilog();
          if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
          }
          String json2 = msg.getData().getString("result");
          ProcessDialogUtils.closeProgressDilog();
          if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
          }
          try {
            JSONObject obj = new JSONObject(json2);
            JSONObject jobj = (JSONObject) obj.opt("d");
            int status = jobj.optInt("Status");
            String message = jobj.optString("Message");
            if (status == 0) {
              String result = jobj.optString("Result");
              JSONObject resultObj = new JSONObject(result);
              JSONArray groutingLineArray = (JSONArray) resultObj
                  .opt("GroutingLine");
              JSONArray groutingLineDetailArray = resultObj
                  .optJSONArray("GroutingLineDetail");
              // Only the first GroutingLine element fills the header; with none the header is
              // hidden.
              if (groutingLineArray != null && groutingLineArray.length() > 0) {
                llHead.setVisibility(View.VISIBLE);
                JSONObject groutingLineObj = (JSONObject) groutingLineArray
                    .opt(0);
                String groutedDate = CommonUtil
                    .commonDateConverter(groutingLineObj
                        .optString("LASTGROUTINGDATE"));
                int groutedBatchNo = groutingLineObj
                    .optInt("LASTGROUTINGBATCHNO");
                String groutingWorkNo = groutingLineObj.optString("USERCODE");
                String groutingMonitor = groutingLineObj
                    .optString("MONITORUSERCODE");
                int mouldQuantity = groutingLineObj.optInt("MOULDQUANTITY");
                tvGroutedDate.setText(groutedDate);
                tvGroutedBatchNo.setText(String.valueOf(groutedBatchNo));
                tvGrouteWorkNo.setText(groutingWorkNo);
                tvGrouteMonitor.setText(groutingMonitor);
                tvMouldQuantity.setText(String.valueOf(mouldQuantity));
              } else {

                llHead.setVisibility(View.GONE);

              }
              // With no detail rows, the list and groutingLineDetailList keep whatever an earlier
              // search loaded.
              if (groutingLineDetailArray != null
                  && groutingLineDetailArray.length() > 0) {
                groutingLineDetailList = new ArrayList<GroutingLineDetailModel>();
                for (int i = 0; i < groutingLineDetailArray.length(); i++) {
                  JSONObject groutinglineDetailObj = groutingLineDetailArray
                      .optJSONObject(i);
                  String groutingDailyId = groutinglineDetailObj
                      .optString("GROUTINGDAILYDETAILID");
                  String groutingLineCode = groutinglineDetailObj
                      .optString("GROUTINGLINECODE");
                  String groutingLineMouldCode = groutinglineDetailObj
                      .optString("GROUTINGMOULDCODE");
                  String goodsCode = groutinglineDetailObj
                      .optString("GOODSCODE");
                  String logoName = groutinglineDetailObj.optString("LOGONAME");
                  String groutingFlag = groutinglineDetailObj
                      .optString("GROUTINGFLAG");
                  String barcode = groutinglineDetailObj.optString("BARCODE");
                  int scrapFlag = groutinglineDetailObj.optInt("SCRAPFLAG");
                  // optInt gives 0 when the reason id is absent, which matches the "0" id of the
                  // reason list's placeholder, so such rows show no reason chosen.
                  int noGroutingReasonId = groutinglineDetailObj
                      .optInt("NOGROUTINGRREASONID");
                  String noGroutingReasonValue = groutinglineDetailObj
                      .optString("NOGROUTINGRREASON");

                  GroutingLineDetailModel detailModel = new GroutingLineDetailModel();
                  detailModel.setGroutingDailyId(groutingDailyId);
                  detailModel.setGroutingLineCode(groutingLineCode);
                  detailModel.setGroutingMouldCode(groutingLineMouldCode);
                  detailModel.setGoodsCode(goodsCode);
                  detailModel.setLogoName(logoName);
                  detailModel.setGroutingFlag(groutingFlag);
                  detailModel.setBarcode(barcode);
                  detailModel.setScrapFlag(scrapFlag);
                  NoGroutingReasonModel reasonModel = new NoGroutingReasonModel();
                  reasonModel.setReasonId(String.valueOf(noGroutingReasonId));
                  reasonModel.setReasonValue(noGroutingReasonValue);
                  detailModel.setNoGroutingReasonModel(reasonModel);
                  // Each row shares the one list loaded at startup; if that load failed, the field
                  // here is null.
                  detailModel.setNoGroutingReasonList(noGroutingReasonList);
                  groutingLineDetailList.add(detailModel);
                }
                adapter = new EditGroutingRegisterAdapter(
                    EditGroutingRegisterActivity.this, groutingLineDetailList);
                groutingRegisterLst.setAdapter(adapter);
              }
            } else {
              CommonUtil.showAlertDialog(status, message,
                  EditGroutingRegisterActivity.this);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
        /* 查询未注浆原因数据 */
        case 2:
          String result = msg.getData().getString("result");
          try {
            JSONObject resultObj = new JSONObject(result);
            JSONObject jobj = (JSONObject) resultObj.opt("d");
            int status = jobj.optInt("Status");
            String message = jobj.optString("Message");
            // Ends the startup worker and its progress dialog before parsing further, so search
            // and save are accepted even if the payload has no reasons.
            ProcessDialogUtils.closeProgressDilog();
            if (mHandler != null) {
              mHandler.removeCallbacksAndMessages(null);
              mHandler.getLooper().quit();
            }
            if (status == 0) {
              String resultStr = jobj.optString("Result");
              JSONObject resultObj1 = new JSONObject(resultStr);
              JSONArray jarray = (JSONArray) resultObj1
                  .opt("GroutingNoGroutingReason");
              if (jarray != null && jarray.length() > 0) {
                noGroutingReasonList = new ArrayList<NoGroutingReasonModel>();
                NoGroutingReasonModel reasonModel = new NoGroutingReasonModel();
                // Placeholder with id "0" at index 0; SaveRunnable leaves the reason out for any
                // row whose reason id is "0".
                reasonModel.setReasonId("0");
                reasonModel.setReasonValue("请选择未注浆原因");
                noGroutingReasonList.add(reasonModel);
                for (int i = 0; i < jarray.length(); i++) {
                  JSONObject jobj1 = jarray.optJSONObject(i);
                  int reasonId = jobj1.optInt("DICTIONARYID");
                  String reasonValue = jobj1.optString("DICTIONARYVALUE");
                  NoGroutingReasonModel reasonModel1 = new NoGroutingReasonModel();
                  reasonModel1.setReasonId(String.valueOf(reasonId));
                  reasonModel1.setReasonValue(reasonValue);
                  noGroutingReasonList.add(reasonModel1);
                }
              }
            } else {
              CommonUtil.showAlertDialog(status, message,
                  EditGroutingRegisterActivity.this);
            }
          } catch (Exception e) {
            e.printStackTrace();
            sendExceptionMessage("网络连接异常");
          }

          break;
        /* 保存注浆线数据 */
        case 3:
          String result3 = msg.getData().getString("result");
          try {
            JSONObject obj = new JSONObject(result3);
            // getJSONObject throws when "d" is missing, landing in the catch below, after which
            // the dialog is still closed and the worker stopped.
            JSONObject jobj = obj.getJSONObject("d");
            int status = jobj.optInt("Status");
            String message = jobj.optString("Message");
            if (status == 0) {
              CustomToast.showToast(getApplicationContext(), "编辑注浆成功", 2000);
              CommonUtil.playSound(getApplicationContext());
              // A successful save resets the screen for the next line instead of leaving the
              // edited rows visible.
              clearData();
            } else {
              CommonUtil.setDefault(2, getApplicationContext());
              CommonUtil
                  .showBarCodeAlertDialog(status, message,
                      EditGroutingRegisterActivity.this, edtGroutingLine, null,
                      null);
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }
          ProcessDialogUtils.closeProgressDilog();
          if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
          }
          break;
      }
    }
  };

  /*
   * 获取未注浆原因数据
   */
  public class NoGroutingReasonRunnable implements Runnable {

    @Override
    public void run() {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accountCode", accountCode);
        jsonObject.put("userCode", edit_grouting_register_userCode);
        jsonObject.put("userPassword", password);
        jsonObject.put("sessionKey", sessionkey);
        client = null;
        client = new WebClient();
        String result = client.doPost(
            "http://" + serverAddress_ip + ":" + serverAddress_port
                + Constants.serverAction + "/GetGroutingNoGroutingReason",
            jsonObject.toString(), "application/json");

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

  /* 保存注浆明细数据 */
  public class SaveRunnable implements Runnable {

    @Override
    public void run() {
      client = new WebClient();
      JSONObject js = new JSONObject();
      try {
        js.put("accountCode", accountCode);
        js.put("userCode", edit_grouting_register_userCode);
        js.put("userPassword", password);
        js.put("sessionKey", sessionkey);
        JSONArray groutingLineDetailArray = new JSONArray();
        if (groutingLineDetailList != null
            && groutingLineDetailList.size() > 0) {
          for (int i = 0; i < groutingLineDetailList.size(); i++) {
            JSONObject detailModelObj = new JSONObject();
            GroutingLineDetailModel detailModel = groutingLineDetailList.get(i);
            String groutingDailyId = detailModel.getGroutingDailyId();
            detailModelObj.put("GROUTINGDAILYDETAILID", groutingDailyId);
            String groutingFlag = detailModel.getGroutingFlag();
            detailModelObj.put("GROUTINGFLAG", groutingFlag);
            NoGroutingReasonModel reasonModel = detailModel
                .getNoGroutingReasonModel();
            // A row whose reason is the "0" placeholder is sent without NOGROUTINGRREASON; one
            // with id "5" would also carry "5".
            if (reasonModel != null && !reasonModel.getReasonId().equals("0")) {
              String reasonId = reasonModel.getReasonId();
              detailModelObj.put("NOGROUTINGRREASON", reasonId);
            }
            groutingLineDetailArray.put(detailModelObj);
          }
          // The rows travel as a JSON string inside the request body, not as a nested array.
          js.put("groutingData", groutingLineDetailArray.toString());
        }
        String result = client.doPost(
            "http://" + serverAddress_ip + ":" + serverAddress_port
                + Constants.serverAction + "/SetGroutingLineGrouting",
            js.toString(), "application/json");
        Message m = new Message();
        m.what = 3;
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
   * Routes a message through exceptionHandler, so the caller also gets its side effects: worker
   * stopped, dialog closed and line field unlocked.
   */
  private void sendExceptionMessage(String text) {
    Message m = new Message();
    m.what = 0;
    Bundle b = new Bundle();
    b.putString("Message", text);
    m.setData(b);
    exceptionHandler.sendMessage(m);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Only the most recent worker is quit; earlier ones have already had their loopers quit by the
    // response handlers.
    if (thread != null) {
      thread.quit();
    }
  }

  /**
   * Puts the screen back to its starting state after a successful save: today's date, empty batch
   * and detail lists, hidden header and an unlocked, empty line field.
   */
  private void clearData() {

    dateSelector.setEnabled(true);
    selectedDate = CommonUtil.getCurrentDate();
    tvGroutingDate.setText(selectedDate);
    if (batchNoList != null && batchNoList.size() > 0) {
      // Lists are cleared in place so the adapters already attached see them empty after
      // notifyDataSetChanged.
      batchNoList.clear();
      if (batchNoAdapter != null) {
        batchNoAdapter.notifyDataSetChanged();
      }
    }
    if (groutingLineDetailList != null && groutingLineDetailList.size() > 0) {
      llHead.setVisibility(View.GONE);
      groutingLineDetailList.clear();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
    edtGroutingLine.setEnabled(true);
    // Emptying the text fires the watcher, but it finds no newline and no lowercase letter, so no
    // query or uppercase run is started.
    edtGroutingLine.setText("");
    edtGroutingLine.setFocusable(true);
    edtGroutingLine.setFocusableInTouchMode(true);
    edtGroutingLine.requestFocus();
    edtGroutingLine.findFocus();
    // Restores the accept-all filter, undoing the lock set when the batch query started.
    edtGroutingLine.setFilters(new InputFilter[] { new InputFilter() {
      @Override
      public CharSequence filter(CharSequence source, int start,
          int end, Spanned dest, int dstart, int dend) {
        return null;

      }
    } });

  }

}
