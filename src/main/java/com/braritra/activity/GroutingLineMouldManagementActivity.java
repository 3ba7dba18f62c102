/*
 * Shows one grouting line's moulds and starts mould operations on them from a menu built from the
 * user's function rights. onCreate reads the server address and login fields from the "user"
 * preferences and fetches the rights on a background HandlerThread. Pressing Go, typing text that
 * ends in a line break, pressing refresh, or a save screen returning result 101 fetches the line
 * and its moulds the same way. Worker runnables post the raw reply to handler (what 0 for rights,
 * what 1 for line data) or an error to exceptionHandler; both parse on the main thread and quit
 * the worker looper. A menu action checks the line and mould statuses, then starts a save screen
 * with request code 100.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.R;
import com.braritra.adapter.MouldInfoAdapter;
import com.braritra.model.GroutingLineMouldInfo;
import com.braritra.model.GroutingLineMouldRightsModel;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.MenuPopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fetched line's id, code, status and timestamp live in fields that clearData resets and that
 * every menu action copies into the Bundle for the next screen. mouldInfoList is the list handed
 * to the adapter, and its rows carry the selection flags the menu actions read.
 */
public class GroutingLineMouldManagementActivity extends Activity {

    /**
     * Every worker runnable assigns a new WebClient here at the start of run, so the field points
     * at whichever request started last.
     */
    private WebClient client = null;
    /**
     * Server host and the value placed after the colon in every request URL. Both are read once in
     * onCreate and are empty strings when the preference is absent.
     */
    private String ServerAddress_ip;
    private String ServerAddress_duankou;
    private SharedPreferences preferences;
    /**
     * Login fields read in onCreate and sent as accountCode, userCode, userPassword and sessionKey
     * in every request body.
     */
    private String accountCode;
    private String password, sessionkey;
    private String mould_management_userCode;
    private EditText groutingLineEdt;
    private ListView mouldInfoLst;
    /**
     * The current background worker and the Handler on its looper. Each fetch quits the old thread
     * before making a new pair, and the response handlers quit mHandler's looper once a reply has
     * been handled.
     */
    private HandlerThread thread;
    private Handler mHandler;
    /**
     * Set from the server reply, from the refresh button's field text, or from a save screen's
     * result. GroutingLineRefreshRunnable reads it when it runs, so every refresh path sets it
     * before posting that runnable.
     */
    private String groutingLineCode;
    private MouldInfoAdapter adapter;
    /**
     * Rebuilt as a new list on each successful reply that has moulds, and emptied in place by
     * clearData. It stays null until the first reply with a non-empty GMouldInfo array.
     */
    private List<GroutingLineMouldInfo> mouldInfoList;
    private TextView groutingLineStatusTxt;
    /**
     * Shown in parentheses next to the field and passed to every save screen under
     * "groutingLineStatusName".
     */
    private String groutingLineStatusName;
    /**
     * Built only when a rights reply has at least one row. The rights icon therefore checks
     * rightsList before showing it.
     */
    private MenuPopupWindow pw;
    private List<GroutingLineMouldRightsModel> rightsList;
    /**
     * Line status 4 blocks every menu action except 040207, which requires it. 040212 requires
     * status 1.
     */
    private int groutingLineId, groutingLineStatusId;
    /**
     * groutingLineTimeStamp holds LINEOPTIMESTAMP from the reply and is forwarded as
     * "groutingLineTimestamp". groutingLineUpper is the trimmed field text last read by the text
     * watcher.
     */
    private String groutingLineTimeStamp, groutingLineUpper;
    /**
     * Created on the main thread during construction, so the delayed uppercase rewrite runs on the
     * UI thread.
     */
    private Handler groutingLineUpperH = new Handler();
    private ImageView mouldRightsIv;
    private Button refreshBtn;
    /**
     * True only after a successful line reply. Any text change and any failed reply set it back to
     * false, and every menu action returns at once while it is false.
     */
    private boolean groutingLineValid = false;
    private ImageButton backBtn;
    private TextView backTxt;
    private TextView titleTv;


    /**
     * Rewrites the field in upper case using the text the watcher read most recently, not the text
     * at the time of posting.
     */
    Runnable GroutingLineUpperCase = new Runnable() {

        @Override
        public void run() {
            // setText fires the text watcher again. The new text has no letters from a to z, so no
            // further rewrite is posted, but groutingLineValid is cleared once more.
            groutingLineEdt.setText(groutingLineUpper.toUpperCase());
            // Puts the cursor after the last character. The length is taken from the same trimmed
            // string that was just set.
            groutingLineEdt.setSelection(groutingLineUpper.length());
        }
    };

    /**
     * Runs on the main thread. what 0 carries the rights reply from MouldRightsRunnable, and what
     * 1 carries the line reply from either line runnable. Both read the raw text under "result".
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String json = msg.getData().getString("result");
                    // The progress dialog is closed before parsing, so it goes away even when the
                    // reply cannot be parsed.
                    ProcessDialogUtils.closeProgressDilog();
                    // The reply has arrived, so pending work on the worker is dropped and its
                    // looper stopped. The next fetch creates a fresh thread.
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }

                    try {
                        // Replies are wrapped in an object under "d" with Status, Message and
                        // Result. getJSONObject throws when "d" is missing, and optInt returns 0
                        // for a missing Status, which counts as success below.
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject obj = jsonObject.getJSONObject("d");
                        int status = obj.optInt("Status");
                        String message = obj.optString("Message");
                        if (status == 0) {
                            // Result is read as text and parsed a second time as an array of
                            // rights rows, each with FUNCTIONCODE and FUNCTIONNAME.
                            String result = obj.optString("Result");
                            JSONArray jArray = new JSONArray(result);
                            // With an empty array nothing is built, so rightsList and pw keep
                            // their current values (null on the first load) and the rights icon
                            // shows nothing.
                            if (jArray != null && jArray.length() > 0) {
                                // A fresh list per reply. Its order fixes the menu order, and a
                                // clicked position indexes back into this list.
                                rightsList = new ArrayList<GroutingLineMouldRightsModel>();
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject obj1 = (JSONObject) jArray.opt(i);
                                    String functionCode = obj1.optString("FUNCTIONCODE");
                                    // Only the name is trimmed. The code is compared exactly with
                                    // the literals in the click listener, for example "040205".
                                    String functionName = obj1.optString("FUNCTIONNAME").trim();
                                    GroutingLineMouldRightsModel model = new GroutingLineMouldRightsModel();
                                    model.setFunctionCode(functionCode);
                                    model.setFunctionName(functionName);
                                    rightsList.add(model);
                                }
                                // The popup gets the same list object the click listener reads, so
                                // a clicked position maps directly to a rights row.
                                pw = new MenuPopupWindow(GroutingLineMouldManagementActivity.this, rightsList);
                                pw.setOnItemClick(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                                        // Collects the moulds the chosen action applies to. Each
                                        // branch compares the row's function code, and a code with
                                        // no branch does nothing except dismiss the popup.
                                        List<GroutingLineMouldInfo> mouldOperationInfoList = null;
                                        // Positions come from the popup built from rightsList, so
                                        // position 0 is the first rights row of the reply.
                                        GroutingLineMouldRightsModel rightsModel = rightsList.get(position);
                                        if (rightsModel.getFunctionCode().equals("040205")) {// 停用
                                            // Function 040205 needs a loaded line, a line status
                                            // other than 4, and at least one mould row. With
                                            // nothing loaded it returns without a message.
                                            if (!groutingLineValid) {
                                                return;
                                            }

                                            if (groutingLineStatusId == 4) {
                                                Toast.makeText(getApplicationContext(),
                                                        "整线变产的成型线不能进行其他操作", Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }

                                            // Covers both a list that was never built (null) and
                                            // one emptied by clearData or by a reply without
                                            // moulds.
                                            if (mouldInfoList == null || mouldInfoList.size() <= 0) {
                                                return;
                                            }


                                            // When any row is selected, every selected row must
                                            // have mould status 1. For statuses [1,2,1] with rows
                                            // 1 and 2 selected, row 2 fails and the toast is
                                            // shown.
                                            if (isHasSelectedMouldInfo(mouldInfoList)) {
                                                boolean isNormal = isHasSelectedMouldStatusInfo(mouldInfoList, 1);
                                                if (!isNormal) {
                                                    Toast.makeText(getApplicationContext(), "非[正常]状态的模具不能停用",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // All selected rows passed the status check, so this
                                                // returns exactly the selected rows, in list order.
                                                mouldOperationInfoList = getSelectedStatusMouldInfo(
                                                        mouldInfoList, 1);
                                            }

                                            // With no selection the action covers every mould with
                                            // status 1. Statuses [1,2,1] give rows 1 and 3, while
                                            // [2,3] give an empty list and the toast.
                                            if (!isHasSelectedMouldInfo(mouldInfoList)) {
                                                mouldOperationInfoList = getStatusMouldInfo(mouldInfoList, 1);
                                                if (mouldOperationInfoList != null
                                                        && mouldOperationInfoList.size() == 0) {
                                                    Toast.makeText(getApplicationContext(), "无正常状态模具",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }

                                            // The save screen gets the chosen moulds plus the line
                                            // id, code, timestamp and status name and the function
                                            // code and name. The list comes from the helpers,
                                            // which build an ArrayList, and that is what the
                                            // Serializable cast relies on.
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("mouldInfoList", (Serializable) mouldOperationInfoList);
                                            bundle.putInt("groutingLineId",
                                                    groutingLineId);
                                            bundle.putString("groutingLineCode",
                                                    groutingLineCode);
                                            bundle.putString("groutingLineTimestamp",
                                                    groutingLineTimeStamp);
                                            bundle.putString("functionCode", rightsModel.getFunctionCode());
                                            bundle.putString("functionName", rightsModel.getFunctionName());
                                            bundle.putString("groutingLineStatusName", groutingLineStatusName);
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    GroutingLineMouldManagementActivity.this,
                                                    GroutingLineMouldManagementSaveActivity.class);
                                            intent.putExtras(bundle);
                                            // Request code 100 is the value onActivityResult
                                            // checks before it refetches the line.
                                            startActivityForResult(intent, 100);

                                        } else if (rightsModel.getFunctionCode().equals("040210")) {
                                            // Function 040210 has the same gates as 040205, but
                                            // the moulds must have status 0, the status its toasts
                                            // call stopped.
                                            if (!groutingLineValid) {
                                                return;
                                            }
                                            if (groutingLineStatusId == 4) {
                                                Toast.makeText(getApplicationContext(),
                                                        "整线变产的成型线不能进行其他操作", Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }
                                            if (mouldInfoList == null || mouldInfoList.size() <= 0) {
                                                return;
                                            }

                                            // Selected rows are checked against status 0 here. On
                                            // success the result again equals the selected rows.
                                            if (isHasSelectedMouldInfo(mouldInfoList)) {
                                                boolean isStop = isHasSelectedMouldStatusInfo(mouldInfoList, 0);
                                                if (!isStop) {
                                                    Toast.makeText(getApplicationContext(), "非[停用]状态的模具不能启用",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                mouldOperationInfoList = getSelectedStatusMouldInfo(
                                                        mouldInfoList, 0);
                                            }

                                            // With nothing selected, every status-0 mould is
                                            // taken. Statuses [0,1,0] give rows 1 and 3.
                                            if (!isHasSelectedMouldInfo(mouldInfoList)) {
                                                mouldOperationInfoList = getStatusMouldInfo(mouldInfoList, 0);
                                                if (mouldOperationInfoList != null
                                                        && mouldOperationInfoList.size() == 0) {
                                                    Toast.makeText(getApplicationContext(), "无停用状态模具",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }

                                            // Same keys as the 040205 Bundle, with the function
                                            // code and name taken from this rights row, so the
                                            // save screen can tell the actions apart.
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("mouldInfoList", (Serializable) mouldOperationInfoList);
                                            bundle.putInt("groutingLineId",
                                                    groutingLineId);
                                            bundle.putString("groutingLineCode",
                                                    groutingLineCode);
                                            bundle.putString("groutingLineTimestamp",
                                                    groutingLineTimeStamp);
                                            bundle.putString("groutingLineStatusName", groutingLineStatusName);
                                            bundle.putString("functionCode", rightsModel.getFunctionCode());
                                            bundle.putString("functionName", rightsModel.getFunctionName());
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    GroutingLineMouldManagementActivity.this,
                                                    GroutingLineMouldManagementSaveActivity.class);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 100);

                                        } else if (rightsModel.getFunctionCode().equals("040201")) {// 维修
                                            // Function 040201 uses the checks, status 1 and save
                                            // screen of 040205. Only the toast wording and the
                                            // function code differ.
                                            if (!groutingLineValid) {
                                                return;
                                            }

                                            if (groutingLineStatusId == 4) {
                                                Toast.makeText(getApplicationContext(),
                                                        "整线变产的成型线不能进行其他操作", Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }

                                            if (mouldInfoList == null || mouldInfoList.size() <= 0) {
                                                return;
                                            }

                                            // A mix of selected rows, say statuses [1,1,3] all
                                            // selected, stops at the third row with the toast.
                                            if (isHasSelectedMouldInfo(mouldInfoList)) {
                                                boolean isNormal = isHasSelectedMouldStatusInfo(mouldInfoList, 1);
                                                if (!isNormal) {
                                                    Toast.makeText(getApplicationContext(), "非[正常]状态的模具不能维修",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                mouldOperationInfoList = getSelectedStatusMouldInfo(
                                                        mouldInfoList, 1);
                                            }

                                            // Unselected case: all status-1 moulds are sent. An
                                            // empty result shows the toast and starts nothing.
                                            if (!isHasSelectedMouldInfo(mouldInfoList)) {
                                                mouldOperationInfoList = getStatusMouldInfo(mouldInfoList, 1);
                                                if (mouldOperationInfoList != null
                                                        && mouldOperationInfoList.size() == 0) {
                                                    Toast.makeText(getApplicationContext(), "无正常状态模具",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("mouldInfoList", (Serializable) mouldOperationInfoList);
                                            bundle.putInt("groutingLineId",
                                                    groutingLineId);
                                            bundle.putString("groutingLineCode",
                                                    groutingLineCode);
                                            bundle.putString("groutingLineTimestamp",
                                                    groutingLineTimeStamp);
                                            bundle.putString("groutingLineStatusName", groutingLineStatusName);
                                            bundle.putString("functionCode", rightsModel.getFunctionCode());
                                            bundle.putString("functionName", rightsModel.getFunctionName());
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    GroutingLineMouldManagementActivity.this,
                                                    GroutingLineMouldManagementSaveActivity.class);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 100);

                                        } else if (rightsModel.getFunctionCode().equals("040202")) {// 结束维修
                                            // Function 040202 works only on moulds with status 2.
                                            // It has the same line checks as the other mould
                                            // actions.
                                            if (!groutingLineValid) {
                                                return;
                                            }

                                            if (groutingLineStatusId == 4) {
                                                Toast.makeText(getApplicationContext(),
                                                        "整线变产的成型线不能进行其他操作", Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }

                                            if (mouldInfoList == null || mouldInfoList.size() <= 0) {
                                                return;
                                            }

                                            // Every selected row must have status 2. One selected
                                            // row with status 1 is enough to refuse.
                                            if (isHasSelectedMouldInfo(mouldInfoList)) {
                                                boolean isRepair = isHasSelectedMouldStatusInfo(mouldInfoList, 2);
                                                if (!isRepair) {
                                                    Toast.makeText(getApplicationContext(), "非[维修]状态的模具不能结束维修",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                mouldOperationInfoList = getSelectedStatusMouldInfo(
                                                        mouldInfoList, 2);
                                            }

                                            // No selection means every status-2 mould. Statuses
                                            // [2,1,2] give rows 1 and 3.
                                            if (!isHasSelectedMouldInfo(mouldInfoList)) {
                                                mouldOperationInfoList = getStatusMouldInfo(mouldInfoList, 2);
                                                if (mouldOperationInfoList != null
                                                        && mouldOperationInfoList.size() == 0) {
                                                    Toast.makeText(getApplicationContext(), "无维修状态模具",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("mouldInfoList", (Serializable) mouldOperationInfoList);
                                            bundle.putInt("groutingLineId",
                                                    groutingLineId);
                                            bundle.putString("groutingLineCode",
                                                    groutingLineCode);
                                            bundle.putString("groutingLineStatusName", groutingLineStatusName);
                                            bundle.putString("groutingLineTimestamp",
                                                    groutingLineTimeStamp);
                                            bundle.putString("functionCode", rightsModel.getFunctionCode());
                                            bundle.putString("functionName", rightsModel.getFunctionName());
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    GroutingLineMouldManagementActivity.this,
                                                    GroutingLineMouldManagementSaveActivity.class);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 100);

                                        } else if (rightsModel.getFunctionCode().equals("040203")) {// 换模
                                            // Function 040203 takes status-1 moulds, like 040205,
                                            // and opens the same save screen.
                                            if (!groutingLineValid) {
                                                return;
                                            }

                                            if (groutingLineStatusId == 4) {
                                                Toast.makeText(getApplicationContext(),
                                                        "整线变产的成型线不能进行其他操作", Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }

                                            if (mouldInfoList == null || mouldInfoList.size() <= 0) {
                                                return;
                                            }

                                            // A selection that includes any non-status-1 row is
                                            // refused with the change-mould toast.
                                            if (isHasSelectedMouldInfo(mouldInfoList)) {
                                                boolean isNormal = isHasSelectedMouldStatusInfo(mouldInfoList, 1);
                                                if (!isNormal) {
                                                    Toast.makeText(getApplicationContext(), "非[正常]状态的模具不能换模",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                mouldOperationInfoList = getSelectedStatusMouldInfo(
                                                        mouldInfoList, 1);

                                            }

                                            // Without a selection, all status-1 moulds are passed
                                            // on.
                                            if (!isHasSelectedMouldInfo(mouldInfoList)) {
                                                mouldOperationInfoList = getStatusMouldInfo(mouldInfoList, 1);
                                                if (mouldOperationInfoList != null
                                                        && mouldOperationInfoList.size() == 0) {
                                                    Toast.makeText(getApplicationContext(), "无正常状态模具",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("mouldInfoList", (Serializable) mouldOperationInfoList);
                                            bundle.putInt("groutingLineId",
                                                    groutingLineId);
                                            bundle.putString("groutingLineCode",
                                                    groutingLineCode);
                                            bundle.putString("groutingLineStatusName", groutingLineStatusName);
                                            bundle.putString("groutingLineTimestamp",
                                                    groutingLineTimeStamp);
                                            bundle.putString("functionCode", rightsModel.getFunctionCode());
                                            bundle.putString("functionName", rightsModel.getFunctionName());
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    GroutingLineMouldManagementActivity.this,
                                                    GroutingLineMouldManagementSaveActivity.class);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 100);

                                        } else if (rightsModel.getFunctionCode().equals("040208")) {// 变产
                                            // Function 040208 also requires status-1 moulds and
                                            // the general line checks.
                                            if (!groutingLineValid) {
                                                return;
                                            }

                                            if (groutingLineStatusId == 4) {
                                                Toast.makeText(getApplicationContext(),
                                                        "整线变产的成型线不能进行其他操作", Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }


                                            if (mouldInfoList == null || mouldInfoList.size() <= 0) {
                                                return;
                                            }

                                            // Selected rows must all have status 1. The list
                                            // passed on is the selected rows.
                                            if (isHasSelectedMouldInfo(mouldInfoList)) {
                                                boolean isNormal = isHasSelectedMouldStatusInfo(mouldInfoList, 1);
                                                if (!isNormal) {
                                                    Toast.makeText(getApplicationContext(), "非[正常]状态的模具不能变产",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                mouldOperationInfoList = getSelectedStatusMouldInfo(
                                                        mouldInfoList, 1);
                                            }

                                            // With nothing selected, every status-1 mould is
                                            // taken. An empty result stops with the toast.
                                            if (!isHasSelectedMouldInfo(mouldInfoList)) {
                                                mouldOperationInfoList = getStatusMouldInfo(mouldInfoList, 1);
                                                if (mouldOperationInfoList != null
                                                        && mouldOperationInfoList.size() == 0) {
                                                    Toast.makeText(getApplicationContext(), "无正常状态模具",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("mouldInfoList", (Serializable) mouldOperationInfoList);
                                            bundle.putInt("groutingLineId",
                                                    groutingLineId);
                                            bundle.putString("groutingLineCode",
                                                    groutingLineCode);
                                            bundle.putString("groutingLineStatusName", groutingLineStatusName);
                                            bundle.putString("groutingLineTimestamp",
                                                    groutingLineTimeStamp);
                                            bundle.putString("functionCode", rightsModel.getFunctionCode());
                                            bundle.putString("functionName", rightsModel.getFunctionName());
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    GroutingLineMouldManagementActivity.this,
                                                    GroutingLineMouldManagementSaveActivity.class);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 100);

                                        } else if (rightsModel.getFunctionCode().equals("040206")) {// 整线变产
                                            // Unlike the other mould actions, 040206 does not
                                            // require any mould rows. With none loaded, the check
                                            // below is skipped and the Bundle carries a null list.
                                            if (!groutingLineValid) {
                                                return;
                                            }

                                            if (groutingLineStatusId == 4) {
                                                Toast.makeText(getApplicationContext(),
                                                        "整线变产的成型线不能进行其他操作", Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }

                                            // Selection is ignored: every mould must have status
                                            // 1. Statuses [1,1,2] fail with the toast, and [1,1]
                                            // pass with both rows sent.
                                            if (mouldInfoList != null && mouldInfoList.size() > 0) {
                                                boolean isNormal = isHasMouldStatusInfo(mouldInfoList, 1);
                                                if (!isNormal) {
                                                    Toast.makeText(getApplicationContext(), "有非[正常]状态的模具，成型线不能整线变产",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                mouldOperationInfoList = getStatusMouldInfo(mouldInfoList, 1);
                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("mouldInfoList", (Serializable) mouldOperationInfoList);
                                            bundle.putInt("groutingLineId",
                                                    groutingLineId);
                                            bundle.putString("groutingLineCode",
                                                    groutingLineCode);
                                            bundle.putString("groutingLineStatusName", groutingLineStatusName);
                                            bundle.putString("groutingLineTimestamp",
                                                    groutingLineTimeStamp);
                                            bundle.putString("functionCode", rightsModel.getFunctionCode());
                                            bundle.putString("functionName", rightsModel.getFunctionName());
                                            Intent intent = new Intent();
                                            intent.setClass(GroutingLineMouldManagementActivity.this,
                                                    GroutingLineMouldManagementSaveActivity.class);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 100);

                                        } else if (rightsModel.getFunctionCode().equals("040211")) {// 卸模
                                            // Function 040211 follows the 040205 pattern with
                                            // status-1 moulds and the same save screen.
                                            if (!groutingLineValid) {
                                                return;
                                            }

                                            if (groutingLineStatusId == 4) {
                                                Toast.makeText(getApplicationContext(),
                                                        "整线变产的成型线不能进行其他操作", Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }

                                            if (mouldInfoList == null || mouldInfoList.size() <= 0) {
                                                return;
                                            }

                                            // Any selected row whose status is not 1 stops the
                                            // action with the toast.
                                            if (isHasSelectedMouldInfo(mouldInfoList)) {
                                                boolean isNormal = isHasSelectedMouldStatusInfo(mouldInfoList, 1);
                                                if (!isNormal) {
                                                    Toast.makeText(getApplicationContext(), "非[正常]状态的模具不能卸模",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                mouldOperationInfoList = getSelectedStatusMouldInfo(
                                                        mouldInfoList, 1);
                                            }
                                            // Unselected case: every status-1 mould is sent.
                                            if (!isHasSelectedMouldInfo(mouldInfoList)) {
                                                mouldOperationInfoList = getStatusMouldInfo(mouldInfoList, 1);
                                                if (mouldOperationInfoList != null
                                                        && mouldOperationInfoList.size() == 0) {
                                                    Toast.makeText(getApplicationContext(), "无正常状态模具",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("mouldInfoList", (Serializable) mouldOperationInfoList);
                                            bundle.putInt("groutingLineId",
                                                    groutingLineId);
                                            bundle.putString("groutingLineCode",
                                                    groutingLineCode);
                                            bundle.putString("groutingLineTimestamp",
                                                    groutingLineTimeStamp);
                                            bundle.putString("groutingLineStatusName", groutingLineStatusName);
                                            bundle.putString("functionCode", rightsModel.getFunctionCode());
                                            bundle.putString("functionName", rightsModel.getFunctionName());
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    GroutingLineMouldManagementActivity.this,
                                                    GroutingLineMouldManagementSaveActivity.class);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 100);

                                        } else if (rightsModel.getFunctionCode().equals("040204")) {// 结束换模
                                            // Function 040204 works on moulds with status 3 and
                                            // opens GroutingLineEndChangeMouldSaveActivity instead
                                            // of the general save screen.
                                            if (!groutingLineValid) {
                                                return;
                                            }
                                            if (groutingLineStatusId == 4) {
                                                Toast.makeText(getApplicationContext(),
                                                        "整线变产的成型线不能进行其他操作", Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }

                                            if (mouldInfoList == null || mouldInfoList.size() <= 0) {
                                                return;
                                            }

                                            // Every selected row must have status 3. The list
                                            // passed on is those rows.
                                            if (isHasSelectedMouldInfo(mouldInfoList)) {
                                                boolean isNormal = isHasSelectedMouldStatusInfo(mouldInfoList, 3);
                                                if (!isNormal) {
                                                    Toast.makeText(getApplicationContext(), "非[换模]状态的模具不能结束换模",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                mouldOperationInfoList = getSelectedStatusMouldInfo(
                                                        mouldInfoList, 3);
                                            }

                                            // With nothing selected, every status-3 mould is
                                            // taken. Statuses [3,1] give row 1 only.
                                            if (!isHasSelectedMouldInfo(mouldInfoList)) {
                                                mouldOperationInfoList = getStatusMouldInfo(mouldInfoList, 3);
                                                if (mouldOperationInfoList != null
                                                        && mouldOperationInfoList.size() == 0) {
                                                    Toast.makeText(getApplicationContext(), "无换模状态模具",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }

                                            // The helper lists hold the same objects as
                                            // mouldInfoList, so zeroing the grouting count here
                                            // also changes those rows in the list on screen until
                                            // the next fetch.
                                            if (mouldOperationInfoList != null
                                                    && mouldOperationInfoList.size() > 0) {
                                                for (GroutingLineMouldInfo mouldInfo : mouldOperationInfoList) {
                                                    mouldInfo.setGroutingCount(0);
                                                }
                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("mouldInfoList", (Serializable) mouldOperationInfoList);
                                            bundle.putInt("groutingLineId",
                                                    groutingLineId);
                                            bundle.putString("groutingLineCode",
                                                    groutingLineCode);
                                            bundle.putString("groutingLineStatusName", groutingLineStatusName);
                                            bundle.putString("groutingLineTimestamp",
                                                    groutingLineTimeStamp);
                                            bundle.putString("functionCode", rightsModel.getFunctionCode());
                                            bundle.putString("functionName", rightsModel.getFunctionName());
                                            Intent intent = new Intent();
                                            intent.setClass(GroutingLineMouldManagementActivity.this,
                                                    GroutingLineEndChangeMouldSaveActivity.class);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 100);

                                        } else if (rightsModel.getFunctionCode().equals(
                                                "040209")) {// 结束变产
                                            // Function 040209 takes moulds with status 4 and also
                                            // opens GroutingLineEndChangeMouldSaveActivity.
                                            if (!groutingLineValid) {
                                                return;
                                            }

                                            if (groutingLineStatusId == 4) {
                                                Toast.makeText(getApplicationContext(),
                                                        "整线变产的成型线不能进行其他操作", Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }

                                            if (mouldInfoList == null || mouldInfoList.size() <= 0) {
                                                return;
                                            }

                                            // Every selected row must have status 4. Otherwise the
                                            // toast is shown and nothing starts.
                                            if (isHasSelectedMouldInfo(mouldInfoList)) {
                                                boolean isNormal = isHasSelectedMouldStatusInfo(mouldInfoList, 4);
                                                if (!isNormal) {
                                                    Toast.makeText(getApplicationContext(), "非[变产]状态的模具不能结束变产",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                mouldOperationInfoList = getSelectedStatusMouldInfo(
                                                        mouldInfoList, 4);
                                            }

                                            // Without a selection, every status-4 mould is sent.
                                            if (!isHasSelectedMouldInfo(mouldInfoList)) {
                                                mouldOperationInfoList = getStatusMouldInfo(mouldInfoList, 4);
                                                if (mouldOperationInfoList != null
                                                        && mouldOperationInfoList.size() == 0) {
                                                    Toast.makeText(getApplicationContext(), "无变产状态模具",
                                                            Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("mouldInfoList", (Serializable) mouldOperationInfoList);
                                            bundle.putInt("groutingLineId",
                                                    groutingLineId);
                                            bundle.putString("groutingLineStatusName", groutingLineStatusName);
                                            bundle.putString("groutingLineCode",
                                                    groutingLineCode);
                                            bundle.putString("groutingLineTimestamp",
                                                    groutingLineTimeStamp);
                                            bundle.putString("functionCode", rightsModel.getFunctionCode());
                                            bundle.putString("functionName", rightsModel.getFunctionName());
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    GroutingLineMouldManagementActivity.this,
                                                    GroutingLineEndChangeMouldSaveActivity.class);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 100);

                                        } else if (rightsModel.getFunctionCode().equals("040207")) {// 结束整线变产
                                            // Function 040207 is the only action that requires
                                            // line status 4. It sends no mould list and opens
                                            // GroutingLineEndWholeLineChangeProductSaveActivity.
                                            if (!groutingLineValid) {
                                                return;
                                            }

                                            if (groutingLineStatusId != 4) {
                                                Toast.makeText(getApplicationContext(),
                                                        "非[整线变产]的成型线不能进行结束变产操作", Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }
                                            // The Bundle has no "mouldInfoList" key for this
                                            // action, only the line fields and the function code
                                            // and name.
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("groutingLineId",
                                                    groutingLineId);
                                            bundle.putString("groutingLineCode",
                                                    groutingLineCode);
                                            bundle.putString("groutingLineStatusName", groutingLineStatusName);
                                            bundle.putString("groutingLineTimestamp",
                                                    groutingLineTimeStamp);
                                            bundle.putString("functionCode", rightsModel.getFunctionCode());
                                            bundle.putString("functionName", rightsModel.getFunctionName());
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    GroutingLineMouldManagementActivity.this,
                                                    GroutingLineEndWholeLineChangeProductSaveActivity.class);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 100);

                                        } else if (rightsModel.getFunctionCode().equals("040212")) {// 上模
                                            // Function 040212 requires line status 1. Mould
                                            // statuses and selection are not checked.
                                            if (!groutingLineValid) {
                                                return;
                                            }

                                            if (groutingLineStatusId != 1) {
                                                Toast.makeText(getApplicationContext(),
                                                        "非[正常]的成型线不能进行上模操作。",
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            // Every row is marked "original" and gets its current
                                            // barcode as the new barcode. A row whose barcode was
                                            // "null" in the reply therefore gets a null new
                                            // barcode.
                                            if (mouldInfoList != null && mouldInfoList.size() > 0) {
                                                for (GroutingLineMouldInfo mouldInfo : mouldInfoList) {
                                                    mouldInfo.setMouldFlag("original");
                                                    mouldInfo.setNewMouldBarcode(mouldInfo.getMouldBarcode());
                                                }
                                            }

                                            Bundle bundle = new Bundle();
                                            // The whole list is passed, not a filtered copy. It
                                            // can be null when the loaded line returned no moulds
                                            // before any list was built.
                                            bundle.putSerializable("mouldInfoList", (Serializable) mouldInfoList);
                                            bundle.putInt("groutingLineId",
                                                    groutingLineId);
                                            bundle.putString("groutingLineStatusName", groutingLineStatusName);
                                            bundle.putString("groutingLineCode",
                                                    groutingLineCode);
                                            bundle.putString("groutingLineTimestamp",
                                                    groutingLineTimeStamp);
                                            bundle.putString("functionCode", rightsModel.getFunctionCode());
                                            bundle.putString("functionName", rightsModel.getFunctionName());
                                            bundle.putString("groutingLineStatusName", groutingLineStatusName);
                                            Intent intent = new Intent();
                                            intent.setClass(GroutingLineMouldManagementActivity.this,
                                                    GroutingLineEndWholeLineChangeProductSaveActivity.class);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 100);

                                        }
                                        // Reached after a screen is started, or when the code
                                        // matches no branch. The early returns above leave before
                                        // this line.
                                        pw.dismiss();
                                    }
                                });
                            }
                        } else {
                            // Any non-zero Status hands the status and the server message to
                            // CommonUtil's alert, and no menu is built.
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showBarCodeAlertDialog(status, message, GroutingLineMouldManagementActivity.this, null, null, null);
                        }
                    } catch (JSONException e) {
                        // A malformed rights reply is only logged. The dialog is already closed
                        // and no menu exists.
                        e.printStackTrace();
                    }
                    break;

                case 1:
                    // what 1: the line reply from either GroutingLineRunnable or
                    // GroutingLineRefreshRunnable.
                    String json1 = msg.getData().getString("result");
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }

                    try {
                        // Unlocks the field that the Go and line-break paths disabled, whatever
                        // the reply says, and puts focus back in it for the next entry.
                        groutingLineEdt.setEnabled(true);
                        groutingLineEdt.setFocusable(true);
                        groutingLineEdt.setFocusableInTouchMode(true);
                        groutingLineEdt.requestFocus();
                        groutingLineEdt.findFocus();

                        // A filter that returns null keeps the input as typed, so this replaces
                        // the lock filter with a pass-through. setFilters drops every filter set
                        // before it.
                        groutingLineEdt.setFilters(new InputFilter[]{new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                return null;
                            }
                        }});
                        // A reply without "d", or whose Result cannot be parsed, ends in the catch
                        // block below with the parse-error toast.
                        JSONObject jObject = new JSONObject(json1);
                        JSONObject jobj = jObject.getJSONObject("d");
                        int status = jobj.optInt("Status");
                        String message = jobj.optString("Message");

                        if (status == 0) {

                            // Marks the line as loaded. This stays true until the next text change
                            // or failed reply.
                            groutingLineValid = true;
                            // Called after the setFilters reset above, so whatever it applies to
                            // the field is not replaced by that reset.
                            CommonUtil.BarcodeMaxLength(groutingLineEdt, 50);
                            // Hides the soft keyboard using the window token of the view that has
                            // focus.
                            InputMethodManager im = (InputMethodManager) groutingLineEdt.getContext().getSystemService(INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            String result = jobj.optString("Result");
                            // Result is parsed again, this time as an object holding a
                            // GroutingLineInfo array and a GMouldInfo array.
                            JSONObject resultObj = new JSONObject(result);
                            JSONArray groutingLineArray = (JSONArray) resultObj.opt("GroutingLineInfo");
                            // Only the first line row is used. Without one, the line fields keep
                            // the values clearData gave them.
                            if (groutingLineArray != null && groutingLineArray.length() > 0) {
                                JSONObject groutingLineObj = (JSONObject) groutingLineArray.opt(0);
                                groutingLineId = groutingLineObj.optInt("GROUTINGLINEID");
                                groutingLineCode = groutingLineObj.optString("GROUTINGLINECODE");
                                groutingLineStatusId = groutingLineObj.optInt("GROUTINGLINESTATUS");
                                groutingLineStatusName = groutingLineObj.optString("GROUTINGLINESTATUSNAME");
                                // For example, a status name of N is shown as "(N)".
                                groutingLineStatusTxt.setText("(" + groutingLineStatusName
                                        + ")");
                                groutingLineTimeStamp = groutingLineObj.optString("LINEOPTIMESTAMP");
                            }

                            // Without a non-empty GMouldInfo array, the list and adapter stay as
                            // clearData left them: emptied in place, or null on the first load.
                            JSONArray mouldInfoArray = (JSONArray) resultObj.opt("GMouldInfo");
                            if (mouldInfoArray != null && mouldInfoArray.length() > 0) {
                                // A new list is built on each reply, and a new adapter is set on
                                // it below.
                                mouldInfoList = new ArrayList<GroutingLineMouldInfo>();
                                for (int i = 0; i < mouldInfoArray.length(); i++) {
                                    JSONObject obj = (JSONObject) mouldInfoArray.opt(i);
                                    int gLineDetailId = obj.optInt("GLINEDETAILID");
                                    // Per-row local that shadows the field of the same name. It is
                                    // stored on the mould row and leaves the field unchanged.
                                    int groutingLineId = obj.optInt("GROUTINGLINEID");
                                    String gLineDetailCode = obj.optString("GLINEDETAILCODE");
                                    String mouldId = obj.optString("MOULDID");
                                    // optString turns a JSON null into the text "null". The id and
                                    // the barcode become null, while the remarks fields become
                                    // empty strings.
                                    if (mouldId.equals("null")) {
                                        mouldId = null;
                                    }
                                    String mouldCode = obj.optString("MOULDCODE");
                                    String mouldBarcode = obj.optString("MOULDBARCODE");
                                    if (mouldBarcode.equals("null")) {
                                        mouldBarcode = null;
                                    }
                                    String detailRemarks = obj.optString("DETAILREMARKS");
                                    if (detailRemarks.equals("null")) {
                                        detailRemarks = "";
                                    }
                                    // The status the menu actions compare against: 0, 1, 2, 3 or 4
                                    // depending on the action.
                                    int mouldStatusId = obj.optInt("GMOULDSTATUS");
                                    String mouldStatusName = obj.optString("GMOULDSTATUSNAME");
                                    int goodsId = obj.optInt("GOODSID");
                                    String goodsCode = obj.optString("GOODSCODE");
                                    String goodsSpecification = obj.optString("GOODSSPECIFICATION");
                                    int standardGroutingCount = obj.optInt("STANDARDGROUTINGCOUNT");
                                    int groutingCount = obj.optInt("GROUTINGCOUNT");
                                    String beginUsedDate = obj.optString("BEGINUSEDDATE");
                                    String remarks = obj.optString("RECORDREMARKS");
                                    int mouldOutputNo = obj.optInt("MOULDOUTPUTNO");
                                    if (remarks.equals("null")) {
                                        remarks = "";
                                    }
                                    String mouldTimeStamp = obj.optString("OPTIMESTAMP");
                                    GroutingLineMouldInfo mouldInfo = new GroutingLineMouldInfo();
                                    // Each row starts unselected, with an empty new barcode and
                                    // the auto-barcode flag off. DETAILREMARKS become remarks, and
                                    // RECORDREMARKS fill both recordRemarks and newRemarks.
                                    mouldInfo.setSelected(false);
                                    mouldInfo.setMouldOutputNo(mouldOutputNo);
                                    mouldInfo.setNewMouldBarcode("");
                                    mouldInfo.setRemarks(detailRemarks);
                                    mouldInfo.setGroutingLineDetailId(gLineDetailId);
                                    mouldInfo.setGroutingLineDetailCode(gLineDetailCode);
                                    mouldInfo.setAutoBarcodeFlag(false);
                                    mouldInfo.setGroutingLineId(groutingLineId);
                                    mouldInfo.setMouldId(mouldId);
                                    mouldInfo.setMouldCode(mouldCode);
                                    mouldInfo.setMouldBarcode(mouldBarcode);
                                    mouldInfo.setMouldStatusId(mouldStatusId);
                                    mouldInfo.setMouldStatusName(mouldStatusName);
                                    mouldInfo.setGoodsId(goodsId);
                                    mouldInfo.setGoodsCode(goodsCode);
                                    mouldInfo.setGoodsSpecification(goodsSpecification);
                                    mouldInfo.setStandardGroutingCount(standardGroutingCount);
                                    mouldInfo.setGroutingCount(groutingCount);
                                    // The raw BEGINUSEDDATE text is passed through
                                    // CommonUtil.commonDateConverter before it is stored.
                                    mouldInfo.setBeginUsedDate(CommonUtil.commonDateConverter(beginUsedDate));
                                    mouldInfo.setRecordRemarks(remarks);
                                    mouldInfo.setNewRemarks(remarks);
                                    mouldInfo.setMouldInfoTimestamp(mouldTimeStamp);
                                    mouldInfoList.add(mouldInfo);
                                }
                                // The adapter is built on the new list with the mode string
                                // "mouldList" and replaces the one set before.
                                adapter = new MouldInfoAdapter(GroutingLineMouldManagementActivity.this,
                                        mouldInfoList, "mouldList");
                                mouldInfoLst.setAdapter(adapter);
                            }
                        } else {
                            // On a failed lookup the line is marked unusable and the field is
                            // emptied. Emptying it fires the text watcher, and the alert shows the
                            // server's status and message.
                            groutingLineValid = false;
                            groutingLineEdt.setText("");
                            CommonUtil.setDefault(2, getApplicationContext());
                            CommonUtil.showBarCodeAlertDialog(status, message, GroutingLineMouldManagementActivity.this, null, null, null);
                        }
                    } catch (JSONException e) {
                        // Reached on malformed JSON. groutingLineValid may already be true if the
                        // error came after the line fields were read.
                        e.printStackTrace();
                        CustomToast.showToast(getApplicationContext(), "数据解析异常", 2000);
                    }
                    break;
            }
        }
    };
    /**
     * Receives what 0 from any runnable whose request or JSON building threw. Like handler, it
     * runs on the main thread.
     */
    private Handler exceptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Closes the dialog and stops the worker, the same clean-up the reply handler
                    // does.
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    String message = msg.getData().getString("message");
                    // Shows the text stored under "message", which every runnable sets to the same
                    // network-error string.
                    CustomToast.showToast(getApplicationContext(), message, 2000);
                    // Re-enables the field and restores the pass-through filter. Unlike a line
                    // reply, it neither requests focus nor clears the text, and groutingLineValid
                    // is left as it was.
                    groutingLineEdt.setEnabled(true);
                    groutingLineEdt.setFocusable(true);
                    groutingLineEdt.setFocusableInTouchMode(true);
                    groutingLineEdt.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            return null;
                        }
                    }});
                    break;
            }
        }
    };

    /**
     * initView runs before anything touches the views. The preferences are read before the rights
     * request is posted because the worker reads those fields when it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouting_line_mould_management);
        initView();
        titleTv.setText("成型模具管理");
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        ServerAddress_ip = preferences.getString("ServerAddress_ip", "");
        ServerAddress_duankou = preferences.getString("ServerAddress_duankou", "");
        accountCode = preferences.getString("AccountCode", "");
        mould_management_userCode = preferences.getString("UserCode", "");
        password = preferences.getString("UserPassword", "");
        sessionkey = preferences.getString("SessionKey", "");
        // This dialog is closed by handler case 0 or by exceptionHandler once the rights request
        // ends.
        ProcessDialogUtils.showProcessDialog(GroutingLineMouldManagementActivity.this);

        // The rights fetch gets its own HandlerThread, passing 5 as the priority argument. Its
        // looper is quit when the reply or the error is handled.
        thread = new HandlerThread("mouldRightsThread", 5);
        thread.start();
        mHandler = new Handler(thread.getLooper());
        GroutingLineMouldManagementActivity.MouldRightsRunnable mouldRightsRunnable = new GroutingLineMouldManagementActivity.MouldRightsRunnable();
        mHandler.post(mouldRightsRunnable);

        allListeners();
    }

    /**
     * Wires the back controls, the refresh button, the rights icon, the Go action and the text
     * watcher. It must run after initView has assigned the views.
     */
    private void allListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Refresh reloads whatever code is in the field. clearData runs first and wipes
        // groutingLineCode, which is why the code is read again from the field just after.
        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearData();
                groutingLineCode = groutingLineEdt.getText().toString().trim();
                // An empty field does nothing more, and the data cleared above stays cleared.
                if (!TextUtils.isEmpty(groutingLineCode)) {
                    ProcessDialogUtils
                            .showProcessDialog(GroutingLineMouldManagementActivity.this);
                    // The old worker is quit before thread and mHandler are replaced, so an
                    // earlier worker is not left running idle.
                    quitThread();
                    thread = new HandlerThread("groutingLineThread", 5);
                    thread.start();
                    mHandler = new Handler(thread.getLooper());
                    // This runnable reads the groutingLineCode field when it runs, which was set
                    // from the field text above.
                    GroutingLineMouldManagementActivity.GroutingLineRefreshRunnable groutingLineRunnable = new GroutingLineMouldManagementActivity.GroutingLineRefreshRunnable();
                    mHandler.post(groutingLineRunnable);
                }
            }
        });

        // The popup exists only after a non-empty rights reply. Until then a tap on the icon does
        // nothing.
        mouldRightsIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightsList != null && rightsList.size() > 0) {
                    pw.showAsDropDown(mouldRightsIv);
                }
            }
        });

        // Only IME_ACTION_GO is handled and consumed by returning true. Other actions return false
        // and get their default handling.
        groutingLineEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isFinish = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // The text is trimmed but not checked for emptiness, so Go on an empty field
                    // still sends a request with an empty code.
                    String groutingLine = groutingLineEdt.getText().toString().trim();
                    clearData();
                    ProcessDialogUtils
                            .showProcessDialog(GroutingLineMouldManagementActivity.this);

                    // The field is disabled and made unfocusable while the request runs. A line
                    // reply or an error re-enables it.
                    groutingLineEdt.setEnabled(false);
                    groutingLineEdt.setFocusable(false);
                    groutingLineEdt.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // Lock filter: when source is empty (a deletion) it returns the
                            // replaced part of dest, undoing the deletion, and any insertion
                            // returns "" and is dropped. The text stays fixed until a handler
                            // installs the pass-through filter.
                            return (source.length()<1?dest.subSequence(dstart, dend):"");
                        }
                    }});

                    quitThread();
                    thread = new HandlerThread("groutingLineThread", 5);
                    thread.start();
                    mHandler = new Handler(thread.getLooper());
                    GroutingLineMouldManagementActivity.GroutingLineRunnable groutingLineRunnable = new GroutingLineMouldManagementActivity.GroutingLineRunnable(
                            groutingLine);
                    mHandler.post(groutingLineRunnable);
                    isFinish = true;
                }
                return isFinish;
            }
        });

        // Forces letters to upper case, clears groutingLineValid on every change, and sends a
        // request when the text ends in a line break.
        groutingLineEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 小写字母自动切换为大写
                groutingLineUpper = groutingLineEdt.getText().toString().trim();
                // Codes 97 to 122 are ASCII a to z. One delayed rewrite is posted per lowercase
                // letter, so "ab1" posts two runs, and each run sets the current trimmed text in
                // upper case.
                for (int i = 0; i < groutingLineUpper.length(); i++) {

                    if (groutingLineUpper.charAt(i) + 0 >= 97
                            && groutingLineUpper.charAt(i) + 0 <= 122) {

                        groutingLineUpperH.postDelayed(GroutingLineUpperCase,
                                300);
                    }
                }
                // Any edit, including the uppercase rewrite and the clearing after a failed
                // lookup, makes the menu actions return until the next successful reply.
                groutingLineValid = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text ending in a line break, such as "L01\n", is sent as "L01". Text without one
                // waits for Go or the refresh button.
                String groutingLine = groutingLineEdt.getText().toString();
                if (groutingLine.endsWith("\n")) {
                    groutingLine = groutingLine.trim();
                    if (!TextUtils.isEmpty(groutingLine)) {
                        // groutingLineId is reset only on this path, because clearData leaves it
                        // unchanged.
                        groutingLineId = 0;
                        clearData();
                        ProcessDialogUtils
                                .showProcessDialog(GroutingLineMouldManagementActivity.this);

                        // The same lock as the Go path keeps the field fixed while the request is
                        // in flight.
                        groutingLineEdt.setEnabled(false);
                        groutingLineEdt.setFocusable(false);
                        groutingLineEdt.setFilters(new InputFilter[]{new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                return (source.length()<1?dest.subSequence(dstart, dend):"");
                            }
                        }});

                        // The previous worker is quit first, and then a fresh thread carries this
                        // request.
                        quitThread();
                        thread = new HandlerThread("groutingLineThread", 5);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        GroutingLineMouldManagementActivity.GroutingLineRunnable groutingLineRunnable = new GroutingLineMouldManagementActivity.GroutingLineRunnable(
                                groutingLine);
                        mHandler.post(groutingLineRunnable);
                    }
                }
            }
        });
    }

    /**
     * Returns true when every selected row has the given status, stopping at the first mismatch.
     * With no selected rows it also returns true, so callers check isHasSelectedMouldInfo first.
     */
    private boolean isHasSelectedMouldStatusInfo(List<GroutingLineMouldInfo> mouldInfoList, int mouldStatusId) {
        boolean isNormalStatus = true;
        for (GroutingLineMouldInfo info : mouldInfoList) {
            if (info.isSelected()) {
                if (info.getMouldStatusId() != mouldStatusId) {
                    isNormalStatus = false;
                    break;
                }
            }
        }
        return isNormalStatus;
    }

    /**
     * Empties mouldInfoList in place instead of replacing it, then tells the adapter to redraw.
     * groutingLineId and groutingLineValid are left as they are.
     */
    private void clearData() {
        if (mouldInfoList != null && mouldInfoList.size() > 0) {
            mouldInfoList.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        groutingLineCode = "";
        groutingLineStatusId = 0;
        groutingLineStatusName = "";
        groutingLineStatusTxt.setText("");
        groutingLineTimeStamp = "";
    }

    /**
     * Returns true only when every row has the given status, whether selected or not. It stops at
     * the first row that differs, and an empty list returns true.
     */
    private boolean isHasMouldStatusInfo(List<GroutingLineMouldInfo> mouldInfoList, int mouldStatusId) {
        boolean isNormalStatus = true;
        for (GroutingLineMouldInfo info : mouldInfoList) {
            if (info.getMouldStatusId() != mouldStatusId) {
                isNormalStatus = false;
                break;
            }
        }
        return isNormalStatus;
    }

    /**
     * Returns a new ArrayList of the selected rows that have the given status, in list order. The
     * entries are the same objects that are in mouldInfoList.
     */
    private List<GroutingLineMouldInfo> getSelectedStatusMouldInfo(List<GroutingLineMouldInfo> mouldInfoList,
                                                                   int mouldStatusId) {
        List<GroutingLineMouldInfo> infoList = new ArrayList<GroutingLineMouldInfo>();
        for (GroutingLineMouldInfo mouldInfo : mouldInfoList) {
            if (mouldInfo.isSelected() && mouldInfo.getMouldStatusId() == mouldStatusId) {
                infoList.add(mouldInfo);
            }
        }
        return infoList;
    }

    /**
     * Returns true as soon as one row is selected. An empty list returns false.
     */
    private boolean isHasSelectedMouldInfo(List<GroutingLineMouldInfo> mouldInfoList) {
        boolean checkedStatus = false;
        for (GroutingLineMouldInfo info : mouldInfoList) {
            if (info.isSelected()) {
                checkedStatus = true;
                break;
            }
        }
        return checkedStatus;
    }

    /**
     * Returns a new ArrayList of every row with the given status, or an empty list when none
     * match. It is never null.
     */
    private List<GroutingLineMouldInfo> getStatusMouldInfo(List<GroutingLineMouldInfo> mouldInfoList,
                                                           int mouldStatusId) {
        List<GroutingLineMouldInfo> infoList = new ArrayList<GroutingLineMouldInfo>();
        for (GroutingLineMouldInfo mouldInfo : mouldInfoList) {
            if (mouldInfo.getMouldStatusId() == mouldStatusId) {
                infoList.add(mouldInfo);
            }
        }
        return infoList;
    }

    /**
     * Only request 100 with result 101 refetches the line. The code comes from the returned extras
     * rather than the field, and any other result leaves the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100 && resultCode == 101) {
            Bundle bundle = data.getExtras();
            clearData();
            groutingLineCode = bundle.getString("groutingLineCode");
            ProcessDialogUtils.showProcessDialog(GroutingLineMouldManagementActivity.this);
            quitThread();
            thread = new HandlerThread("groutingLineThread", 5);
            thread.start();
            mHandler = new Handler(thread.getLooper());
            GroutingLineMouldManagementActivity.GroutingLineRefreshRunnable groutingLineRunnable = new GroutingLineMouldManagementActivity.GroutingLineRefreshRunnable();
            mHandler.post(groutingLineRunnable);
        }
    }

    /**
     * Stops the current worker's looper so that queued runnables are not run. A runnable already
     * inside run finishes and still posts its reply.
     */
    private void quitThread() {
        if (thread != null) {
            thread.quit();
        }
    }

    /**
     * Quits the worker before the activity is torn down, so a pending request is not started after
     * the screen is gone.
     */
    @Override
    protected void onDestroy() {
        quitThread();
        super.onDestroy();
    }

    /**
     * The view with id search becomes the rights icon and is made visible here. The other views
     * are only looked up.
     */
    private void initView() {
        mouldRightsIv = (ImageView) findViewById(R.id.search);
        mouldRightsIv.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title);
        groutingLineEdt = (EditText) findViewById(R.id.grouting_line_edt);
        mouldInfoLst = (ListView) findViewById(R.id.mould_info_lstview);
        groutingLineStatusTxt = (TextView) findViewById(R.id.grouting_line_status_txt);
        refreshBtn = (Button) findViewById(R.id.refreshBtn);
        backBtn = (ImageButton) findViewById(R.id.left_img);
        backTxt = (TextView) findViewById(R.id.back);
    }

    /**
     * Fetches the line for the code in the groutingLineCode field, read when run starts. Used by
     * the refresh button and by onActivityResult.
     */
    private class GroutingLineRefreshRunnable implements Runnable {

        @Override
        public void run() {
            // A new client is made on the worker thread for each request.
            client = new WebClient();
            try {
                JSONObject js = new JSONObject();
                // Every request sends the login fields, the module "PC_GroutingLineMould" and an
                // action name. This one uses "GetGroutingLineMould".
                js.put("accountCode", accountCode);
                js.put("userCode", mould_management_userCode);
                js.put("userPassword", password);
                js.put("sessionKey", sessionkey);
                js.put("module", "PC_GroutingLineMould");
                js.put("action", "GetGroutingLineMould");

                JSONObject data = new JSONObject();
                data.put("GroutingLineCode", groutingLineCode);
                // jsonData carries the inner object's text, so the server receives a string such
                // as {"GroutingLineCode":"L01"} rather than a nested object.
                js.put("jsonData", data.toString());

                String result = client.doPost("http://"
                        + ServerAddress_ip + ":" + ServerAddress_duankou
                        + Constants.serverAction + "/DoAction", js.toString(),
                        "application/json");

                // what 1 routes the reply to handler's line-data case.
                Message m = new Message();
                m.what = 1;
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                handler.sendMessage(m);

            } catch (Exception e) {
                // Any exception, from building the JSON or from the post, is reported as the
                // network-error text through exceptionHandler with what 0.
                Message m = new Message();
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("message", "网络连接异常");
                m.setData(b);
                exceptionHandler.sendMessage(m);
                e.printStackTrace();
            }
        }
    }

    /**
     * Same request as GroutingLineRefreshRunnable, but the code is fixed when the runnable is
     * built. Used by the Go and line-break paths.
     */
    private class GroutingLineRunnable implements Runnable {

        private String groutingLine;

        public GroutingLineRunnable(String groutingLine) {
            this.groutingLine = groutingLine;
        }

        @Override
        public void run() {
            // Each run replaces the shared client field before posting.
            client = new WebClient();
            try {
                JSONObject js = new JSONObject();
                js.put("accountCode", accountCode);
                js.put("userCode", mould_management_userCode);
                js.put("userPassword", password);
                js.put("sessionKey", sessionkey);
                js.put("module", "PC_GroutingLineMould");
                js.put("action", "GetGroutingLineMould");

                JSONObject data = new JSONObject();
                // Sends the code captured in the constructor, already trimmed by the caller.
                data.put("GroutingLineCode", groutingLine);
                js.put("jsonData", data.toString());

                String result = client.doPost("http://"
                        + ServerAddress_ip + ":" + ServerAddress_duankou
                        + Constants.serverAction + "/DoAction", js.toString(),
                        "application/json");

                // The reply goes to handler case 1, which unlocks the field and fills the line and
                // mould data.
                Message m = new Message();
                m.what = 1;
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                handler.sendMessage(m);

            } catch (Exception e) {
                // On failure the field is unlocked by exceptionHandler, but the screen data stays
                // cleared.
                Message m = new Message();
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("message", "网络连接异常");
                m.setData(b);
                exceptionHandler.sendMessage(m);

                e.printStackTrace();
            }
        }
    }

    /**
     * 获取成型模具权限
     */
    private class MouldRightsRunnable implements Runnable {

        /**
         * Asks for the action "GetGMouldStatusRight" with an empty jsonData. The reply goes to
         * handler case 0, which builds rightsList and the popup menu.
         */
        @Override
        public void run() {
            client = new WebClient();
            try {
                JSONObject js = new JSONObject();
                js.put("accountCode", accountCode);
                js.put("userCode", mould_management_userCode);
                js.put("userPassword", password);
                js.put("sessionKey", sessionkey);
                js.put("module", "PC_GroutingLineMould");
                js.put("action", "GetGMouldStatusRight");
                js.put("jsonData", "");

                String result = client.doPost("http://"
                        + ServerAddress_ip + ":" + ServerAddress_duankou
                        + Constants.serverAction + "/DoAction", js.toString(),
                        "application/json");

                // what 0 selects the rights case in handler. The same number on exceptionHandler
                // means an error.
                Message m = new Message();
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("result", result);
                m.setData(b);
                handler.sendMessage(m);

            } catch (Exception e) {
                // A failed rights request leaves rightsList and pw null, so the rights icon never
                // shows a menu on this screen.
                Message m = new Message();
                m.what = 0;
                Bundle b = new Bundle();
                b.putString("message", "网络连接异常");
                m.setData(b);
                exceptionHandler.sendMessage(m);

                e.printStackTrace();
            }
        }
    }
}
