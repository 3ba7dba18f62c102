package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.ProductClassifyAdapter;
import com.braritra.adapter.ReworkProcedureSpinnerAdapter;
import com.braritra.adapter.SwipeAdapter;
import com.braritra.model.DefectLocation;
import com.braritra.model.DefectNo;
import com.braritra.model.ImagePath;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ProductionInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.SwipeListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：抽检采集
 */
public class CheckCollectAddActivity extends Activity {
    /**
     * Handler behind the request in flight; each reply branch clears its queue and quits its
     * looper.
     */
    private Handler mHandler;
    private Button save;
    /**工号**/
    private EditText worknoEdt;
    /**抽检采集工号**/
    private static String checkCollectAdd_userCode;

    private String worknouserCode,workNoName;
    private EditText barcode;
    /**条码带出主要信息**/
    private TextView productNumber;
    private TextView productCode;
    private TextView trademarkNameTxt;
    //标准值
    private TextView tvLeak;
    private TextView tvInternalLeak;
    private TextView tvPassBall;
    /**条码对应的项目**/
    private ProductionInfo productionInfo;
    /**产品分级**/
    private Spinner classifySpin;
    private ProductClassifyAdapter adapterProductClassify;
    private List<ProductClassifyInfo> listProductClassify=null;
    private ProductClassifyInfo classifyInfo=null;
    /**备注**/
    private EditText memoEdt;
    /**工号有效标识**/
    private boolean worknovalid;
    /**账号信息与服务器地址**/
    private String password;
    private String accountCode;
    private String sessionkey;
    private String ServerAddress_ip;
    private String ServerAddress_duankou;
    private String operationFlag;

    /**缺陷编号或缺陷位置**/
    private EditText bugnotxt;
    private EditText loctxt;
    private TextView bugnametxt;
    private String defectno;
    private DefectNo defectNo;//缺陷编号
    private String defectName;
    private String defectLocation;
    private DefectLocation dl;//缺陷位置
    private int defectId;
    /**
     * Reset to 1, together with originalGoodsLevelTypeId reset to 0, after every successful
     * upload.
     */
    private int defectflag=1;
    private String refireName;//可返修显示
    private String specialRepairFlagName;//特修显示
    private int originalGoodsLevelTypeId;//原始分级
    /**缺陷编号有效标识**/
    private boolean defectnovalid=false;//缺陷编号
    private String userID="";//用户ID
    /**缺陷位置有效标识**/
    private boolean defectlocationvalid=false;//缺陷位置
    /**采集方式**/
    private int collectType;//标识符
    private SwipeListView mListView;
    private SwipeAdapter mAdapter;
    /**
     * Starts empty and non-null. Modify mode replaces it with the list from the bundle, and a
     * successful upload empties it.
     */
    private List<ProductDefectInfo> productBugList=new ArrayList<ProductDefectInfo>();
    /**连续上传**/
    private static String repeatFlag = "";
    /**是否显示可返修信息**/
    public View footerdivider;
    /**可返修工序选择框**/
    private Spinner gotoSpin;
    private ReworkProcedureSpinnerAdapter adapterReWorkProcedure;
    private List<ReworkProcedureInfo> listReWorkProcedure=null;
    /**可返修信息显示**/
    private TextView refineEdt;
    private TextView repairEdt;
    /**
     * Cleared on every upload reply, whatever its status.
     */
    private boolean dryRepairFlag = false;

    private TextView tvLocName;
    /**
     * Turns replies into UI state; msg.what selects the request: 0 work number, 1 barcode, 2
     * product grades, 3 rework procedures, 4 upload, 6 defect number, 7 defect location. The JSON
     * cases expect an object "d" holding Status (0 means success), Message and Result, and Result
     * is itself JSON text that is parsed a second time. Case 1 takes its data from productionInfo
     * and the message bundle instead.
     */
    static class ResultHandler extends Handler{
        /**
         * A weak reference, so a message still waiting in the queue does not keep the activity
         * from being collected.
         */
        private final WeakReference mActivity;
        public ResultHandler(CheckCollectAddActivity activity){
            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CheckCollectAddActivity activity = (CheckCollectAddActivity) mActivity.get();
            String json = "";
            switch (msg.what) {
                case 0: {
                    //工号有效性验证-提取返回数据处理
                    String result = msg.getData().getString("result");
                    ProcessDialogUtils.closeProgressDilog();
                    try {
                        JSONObject workNoResultJsonObj = new JSONObject(result);
                        // getJSONObject throws if "d" is missing; the catch below only prints the
                        // trace.
                        JSONObject jo = workNoResultJsonObj.getJSONObject("d");
                        int statu = jo.getInt("Status");
                        String message = jo.getString("Message");
                        json = jo.getString("Result");
                        if (statu == 0) {
                            JSONObject returninformation = new JSONObject(json);
                            String errmsg = returninformation.optString("ErrMsg");
                            final String errMsg = errmsg;
                            // optString turns a JSON null into the text "null", and only that text
                            // counts as a valid work number here. An absent ErrMsg gives "" and
                            // goes to the error branch, whereas cases 6 and 7 treat an empty
                            // ErrMsg as success.
                            if (errMsg.equals("null")) {
                                activity.userID = returninformation.getString("UserID");
                                activity.worknouserCode = returninformation.getString("UserCode");
                                activity.workNoName=returninformation.getString("UserName");
                                activity.worknovalid = true;
                                // Once the work number is valid, the barcode field is enabled and
                                // focused. Its filters are replaced, then the 50 character limit
                                // is applied.
                                activity.barcode.setEnabled(true);
                                activity.barcode.setFocusable(true);// 设置是可获得焦点
                                activity.barcode.setFocusableInTouchMode(true);// 设置是可触摸
                                activity.barcode.requestFocus();// 获取焦点
                                activity.barcode.findFocus();// 获取焦点
                                InputFilter filterBarCode = new InputFilter() {
                                    @Override
                                    public CharSequence filter(CharSequence source, int start, int end,
                                                               Spanned dest, int dstart, int dend) {
                                        // Returning null from an InputFilter keeps the typed text
                                        // unchanged, so this filter accepts every input. Setting
                                        // it still replaces every filter the field had before.
                                        return null;
                                    }
                                };
                                InputFilter[] filters = {filterBarCode};
                                activity.barcode.setFilters(filters);
                                // Must stay after setFilters, because setFilters replaces the
                                // view's whole filter array and would discard any filter set
                                // before it.
                                CommonUtil.BarcodeMaxLength(activity.barcode,50);
                                //如果是缺陷采集,则启用缺陷输入
                                if (activity.collectType == 1) {
                                    activity.bugnotxt.setEnabled(true);
                                    activity.bugnotxt.setFocusable(true);// 设置是可获得焦点
                                    activity.bugnotxt.setFocusableInTouchMode(true);// 设置是可触摸
                                    InputFilter filterBugno = new InputFilter() {
                                        @Override
                                        public CharSequence filter(CharSequence source, int start, int end,
                                                                   Spanned dest, int dstart, int dend) {
                                            // The filter runs before the new text is applied, so
                                            // on a newline getText() still holds only the code
                                            // typed so far. Case 6 later stores that trimmed value
                                            // as the defect code.
                                            if (source.equals("\n")) {
                                                activity.defectno = activity.bugnotxt.getText().toString().trim();
                                            }
                                            return null;
                                        }
                                    };
                                    InputFilter[] bugnoFilters = { filterBugno };
                                    activity.bugnotxt.setFilters(bugnoFilters);

                                    activity.loctxt.setEnabled(true);
                                    activity.loctxt.setFocusable(true);// 设置是可获得焦点
                                    activity.loctxt.setFocusableInTouchMode(true);// 设置是可触摸
                                    InputFilter filterBugloc = new InputFilter() {
                                        @Override
                                        public CharSequence filter(CharSequence source, int start, int end,
                                                                   Spanned dest, int dstart, int dend) {
                                            if (source.equals("\n")) {
                                                activity.defectLocation = activity.loctxt.getText().toString().trim();
                                                // A newline on an empty location field keeps focus
                                                // on that field.
                                                if (activity.defectLocation.length() <= 0) {
                                                    activity.loctxt.setFocusable(true);// 设置是可获得焦点
                                                    activity.loctxt.requestFocus();// 获取焦点
                                                }
                                            }
                                            return null;
                                        }
                                    };
                                    InputFilter[] bugnocFilters = { filterBugloc };
                                    activity.loctxt.setFilters(bugnocFilters);

                                    activity.memoEdt.setEnabled(true);
                                    activity.memoEdt.setFocusable(true);// 设置是可获得焦点
                                    activity.memoEdt.setFocusableInTouchMode(true);// 设置是可触摸
                                    InputFilter filterMemo = new InputFilter() {
                                        @Override
                                        public CharSequence filter(CharSequence source, int start, int end,
                                                                   Spanned dest, int dstart, int dend) {
                                            return null;
                                        }
                                    };
                                    InputFilter[] memoFilters = { filterMemo };
                                    activity.memoEdt.setFilters(memoFilters);
                                }
                                // Clears pending messages on mHandler and quits its looper; the
                                // other branches end the same way. Once quit, that looper delivers
                                // nothing more, so every later request needs a new handler.
                                if (activity.mHandler != null) {
                                    activity.mHandler.removeCallbacksAndMessages(null);
                                    activity.mHandler.getLooper().quit();
                                }
                            } else {
                                if (activity.mHandler != null) {
                                    activity.mHandler.removeCallbacksAndMessages(null);
                                    activity.mHandler.getLooper().quit();
                                }
                                activity.worknovalid = false;
                                CommonUtil.setDefault(2,activity.getApplicationContext());
                                CommonUtil.showWorkNoAlertDialog(statu, errMsg, activity,
                                        activity.worknoEdt, activity.barcode,
                                        activity.bugnotxt, activity.loctxt,activity.collectType);

                            }
                        } else {
                            if (activity.mHandler != null) {
                                activity.mHandler.removeCallbacksAndMessages(null);
                                activity.mHandler.getLooper().quit();
                            }
                            activity.worknovalid = false;
                            CommonUtil.setDefault(2,activity.getApplicationContext());
                            CommonUtil.showWorkNoAlertDialog(statu, message, activity, activity.worknoEdt,
                                    activity.barcode, activity.bugnotxt,activity.loctxt, activity.collectType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 1: {
                    //产品条码有效性验证-提取返回数据处理
                    // 销毁ProcessDialog
                    ProcessDialogUtils.closeProgressDilog();
                    // This case reads productionInfo and the bundle rather than JSON.
                    // productionInfo must already be set when this message arrives, since it is
                    // read here before any null check.
                    activity.productNumber.setText(activity.productionInfo.getBarCode());
                    activity.productCode.setText(activity.productionInfo.getGoodsCode());
                    activity.trademarkNameTxt.setText(activity.productionInfo.getTrademarkName());
                    //标准值
                    activity.tvLeak.setText(activity.productionInfo.getLeak());
                    activity.tvInternalLeak.setText(activity.productionInfo.getInternalLeak());
                    activity.tvPassBall.setText(activity.productionInfo.getPassBall());
                    Bundle b1 = msg.getData();
                    // The grade list arrives from the bundle as a Serializable under
                    // "productclassifylist". In modify mode the loop below edits this same list in
                    // place.
                    activity.listProductClassify=(List<ProductClassifyInfo>) b1.getSerializable("productclassifylist");
                    activity.refineEdt.setText(activity.refireName);
                    activity.repairEdt.setText(activity.specialRepairFlagName);
                    //条码
                    activity.barcode.setEnabled(true);
                    // Cleared after the barcode's details are shown, so the next code can be
                    // entered directly.
                    activity.barcode.setText("");
                    activity.barcode.setFocusable(true);// 设置是可获得焦点
                    activity.barcode.setFocusableInTouchMode(true);// 设置是可触摸
                    activity.barcode.requestFocus();// 获取焦点
                    activity.barcode.findFocus();// 获取焦点
                    InputFilter filterBarCode = new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end,
                                                   Spanned dest, int dstart, int dend) {
                            return null;
                        }
                    };
                    InputFilter[] filters = { filterBarCode };
                    activity.barcode.setFilters(filters);
                    CommonUtil.BarcodeMaxLength(activity.barcode, 50);
                    //缺陷编号
                    activity.bugnotxt.setEnabled(true);
                    activity.bugnotxt.setText("");
                    activity.bugnotxt.setFocusable(true);// 设置是可获得焦点
                    activity.bugnotxt.setFocusableInTouchMode(true);// 设置是可触摸
                    InputFilter filterBugno = new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\n")) {
                                activity.defectno = activity.bugnotxt.getText().toString()
                                        .trim();
                            }
                            return null;
                        }
                    };
                    InputFilter[] bugnoFilters = { filterBugno };
                    activity.bugnotxt.setFilters(bugnoFilters);
                    //缺陷位置
                    activity.loctxt.setEnabled(true);
                    activity.loctxt.setText("");
                    activity.loctxt.setFocusable(true);// 设置是可获得焦点
                    activity.loctxt.setFocusableInTouchMode(true);// 设置是可触摸
                    InputFilter filterBugloc = new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\n")) {
                                activity.defectLocation = activity.loctxt.getText().toString().trim();
                                if (activity.defectLocation.length() <= 0) {
                                    activity.loctxt.setFocusable(true);// 设置是可获得焦点
                                    activity.loctxt.requestFocus();// 获取焦点
                                }
                            }
                            return null;
                        }
                    };
                    InputFilter[] bugnocFilters = { filterBugloc };
                    activity.loctxt.setFilters(bugnocFilters);
                    // "add" keeps the full grade list and preselects the record's grade, while
                    // "modify" trims the list first. Any other value leaves the grade spinner and
                    // the defect list untouched.
                    if (activity.operationFlag.equals("add")) {
                        //产品分级
                        activity.adapterProductClassify = new ProductClassifyAdapter(activity.listProductClassify, activity);
                        activity.classifySpin.setAdapter(activity.adapterProductClassify);
                        activity.classifySpin.setPrompt("请选择产品分级");
                        activity.classifySpin.setEnabled(true);

                        //生产信息
                        if (activity.productionInfo !=null) {
                            // Preselects the entry matching the record's GoodsLevelTypeId in the
                            // full, untrimmed list.
                            int index = CommonUtil.getProductClassifyIndex(activity.productionInfo.getGoodsLevelTypeId(),activity.listProductClassify);
                            activity.classifySpin.setSelection(index);
                        }
                    }
                    if (activity.operationFlag.equals("modify")) {
                        if (activity.productionInfo !=null) {
                            int index = CommonUtil.getProductClassifyIndex(activity.productionInfo.getGoodsLevelTypeId(),activity.listProductClassify);
                            // In modify mode the entries before the record's current grade are
                            // removed, so the spinner offers only that grade and the ones after
                            // it, and setSelection(0) below lands on the current grade. Example: a
                            // list [A, B, C, D] with the current grade at index 2 drops A and B,
                            // leaving [C, D] with C selected.
                            for (int i = 0;i<index;i++) {
                                activity.listProductClassify.remove(0);
                            }
                        }
                        activity.adapterProductClassify = new ProductClassifyAdapter(activity.listProductClassify, activity);
                        activity.classifySpin.setAdapter(activity.adapterProductClassify);
                        activity.classifySpin.setPrompt("请选择产品分级");
                        activity.classifySpin.setSelection(0);
                        activity.classifySpin.setEnabled(true);
                        activity.memoEdt.setText(activity.productionInfo.getRemarks());
                        // In modify mode the record's existing defects replace productBugList, and
                        // the save button shows their count, e.g. "保存(3)" for three defects.
                        activity.productBugList=(List<ProductDefectInfo>) b1.getSerializable("productbuglist");
                        activity.mAdapter = new SwipeAdapter(activity, activity.mListView.getRightViewWidth(),activity.ServerAddress_ip, activity.ServerAddress_duankou, activity.accountCode, checkCollectAdd_userCode, activity.password,activity.sessionkey, activity.productBugList);
                        activity.mListView.setAdapter(activity.mAdapter);
                        activity.save.setText("保存(" + activity.productBugList.size() + ")");
                        if (activity.mHandler != null) {
                            activity.mHandler.removeCallbacksAndMessages(null);
                            activity.mHandler.getLooper().quit();
                        }
                    }
                    break;
                }
                case 2:
                    try {
                        Bundle b = msg.getData();
                        //产品分级-提取返回数据处理
                        String result2 = b.getString("result");
                        JSONObject workNoResultJsonObj2 = new JSONObject(
                                result2);

                        JSONObject jo2 = workNoResultJsonObj2.getJSONObject("d");
                        int statu2 = jo2.getInt("Status");
                        String message2 = jo2.getString("Message");
                        String json2 = "";

                        if (statu2 == 0) {
                            // 操作成功
                            json2 = jo2.getString("Result");
                            JSONArray jsonarray = new JSONArray(json2);
                            activity.listProductClassify = new ArrayList<ProductClassifyInfo>();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                activity.classifyInfo = new ProductClassifyInfo();
                                JSONObject ja = (JSONObject) jsonarray.get(i);
                                // GOODSLEVELTYPEID is read as a double and cast, so 3.0 becomes 3
                                // and any fraction is truncated.
                                activity.classifyInfo.setGoodsLevelTypeID((int) ja.getDouble("GOODSLEVELTYPEID"));
                                activity.classifyInfo.setDefectFlagName(ja.getString("DEFECTFLAGNAME"));
                                activity.classifyInfo.setDefectFlagId(ja.getInt("DEFECTFLAGID"));
                                // Inserting at index i into a fresh list is the same as appending,
                                // so the spinner keeps the server's order.
                                activity.listProductClassify.add(i, activity.classifyInfo);
                            }
                            activity.adapterProductClassify = new ProductClassifyAdapter(activity.listProductClassify, activity);
                            activity.classifySpin.setAdapter(activity.adapterProductClassify);
                            activity.classifySpin.setPrompt("请选择产品分级");
                            if (activity.productionInfo !=null) {
                                int index = CommonUtil.getProductClassifyIndex(activity.productionInfo.getGoodsLevelTypeId(),activity.listProductClassify);
                                activity.classifySpin.setSelection(index);
                            }
                            if (activity.mHandler != null) {
                                activity.mHandler.removeCallbacksAndMessages(null);
                                activity.mHandler.getLooper().quit();
                            }
                        } else {
                            if (activity.mHandler != null) {
                                activity.mHandler.removeCallbacksAndMessages(null);
                                activity.mHandler.getLooper().quit();
                            }
                            CommonUtil.setDefault(2,activity.getApplicationContext());
                            CommonUtil.showAlertDialog(statu2,message2, activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        Bundle b = msg.getData();
                        // 工序-提取返回数据处理
                        String result3 = b.getString("result");
                        JSONObject workNoResultJsonObj3 = new JSONObject(
                                result3);

                        JSONObject jo2 = workNoResultJsonObj3.getJSONObject("d");
                        int statu2 = jo2.getInt("Status");
                        String message2 = jo2.getString("Message");
                        String json3 = "";
                        if (statu2 == 0) {
                            // 操作成功
                            json3 = jo2.getString("Result");
                            JSONArray jsonarray = new JSONArray(json3);
                            activity.listReWorkProcedure = new ArrayList<ReworkProcedureInfo>();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                ReworkProcedureInfo reworkProcedureInfo = new ReworkProcedureInfo();
                                JSONObject ja = (JSONObject) jsonarray.get(i);
                                // The id is stored as the text of a double, so 12 becomes "12.0".
                                // The lookup below parses it with Double.parseDouble and casts to
                                // int before comparing; Integer.parseInt would throw on that text.
                                reworkProcedureInfo.setReworkProcedureID(String.valueOf(ja
                                        .getDouble("REWORKPROCEDUREID")));
                                reworkProcedureInfo.setReworkProcedureName(ja
                                        .getString("REWORKPROCEDURENAME"));
                                activity.listReWorkProcedure.add(reworkProcedureInfo);
                            }
                            //工序
                            activity.adapterReWorkProcedure =new ReworkProcedureSpinnerAdapter(activity,activity.listReWorkProcedure);
                            activity.gotoSpin.setPrompt("请选择返工工序");
                            activity.gotoSpin.setAdapter(activity.adapterReWorkProcedure);
                            //工序
                            int cunt = 0;
                            if (activity.productionInfo.getReworkProcedureId() > 0
                                    && activity.listReWorkProcedure != null
                                    && activity.listReWorkProcedure.size() > 0) {
                                for (int i = 0; i < activity.listReWorkProcedure.size(); i++) {
                                    if ((int) Double.parseDouble(activity.listReWorkProcedure
                                            .get(i).getReworkProcedureID()) == activity.productionInfo
                                            .getReworkProcedureId()) {
                                        cunt = i;
                                        break;
                                    }
                                }
                            }
                            activity.gotoSpin.setSelection(cunt);
                            if (activity.mHandler != null) {
                                activity.mHandler.removeCallbacksAndMessages(null);
                                activity.mHandler.getLooper().quit();
                            }
                            activity.gotoSpin.setEnabled(true);

                        } else {
                            if (activity.mHandler != null) {
                                activity.mHandler.removeCallbacksAndMessages(null);
                                activity.mHandler.getLooper().quit();
                            }
                            CommonUtil.setDefault(2,activity.getApplicationContext());
                            CommonUtil.showAlertDialog(statu2, message2, activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4: {
                    // 数据上传处理
                    String jsonresult = msg.getData().getString("result");
                    ProcessDialogUtils.closeProgressDilog();
                    try {
                        JSONObject workNoResultJsonObj2 = new JSONObject(
                                jsonresult);
                        JSONObject jo2 = workNoResultJsonObj2.getJSONObject("d");
                        int statu2 = jo2.getInt("Status");
                        String message2 = jo2.getString("Message");
                        // Every upload reply clears dryRepairFlag. For collectType 1 it also
                        // invalidates the work number, so the next record must pass work number
                        // validation again.
                        activity.dryRepairFlag = false;
                        if (activity.collectType == 1) {
                            activity.worknovalid = false;
                        }
                        if (statu2 == 0) {
                            String Result = jo2.getString("Result");
                            // 操作成功
                            if (Result.equals("")) {
                                if (activity.collectType == 1) {
                                    activity.worknoEdt.setEnabled(true);
                                    activity.worknoEdt.setText("");
                                    activity.worknoEdt.setFocusable(true);// 设置是可获得焦点
                                    activity.worknoEdt.setFocusableInTouchMode(true);// 设置是可触摸
                                    // For collectType 1 the work number field is cleared and
                                    // focused, because every record needs a newly validated work
                                    // number. Other types go straight back to the barcode field.
                                    activity.worknoEdt.requestFocus();// 获取焦点
                                    activity.worknoEdt.findFocus();// 获取焦点
                                    InputFilter filterworkno = new InputFilter() {
                                        @Override
                                        public CharSequence filter(
                                                CharSequence source, int start,
                                                int end, Spanned dest,
                                                int dstart, int dend) {
                                            return null;
                                        }
                                    };
                                    InputFilter[] filters = { filterworkno };
                                    activity.worknoEdt.setFilters(filters);
                                } else {
                                    activity.barcode.setEnabled(true);
                                    activity.barcode.setText("");
                                    activity.barcode.setFocusable(true);// 设置是可获得焦点
                                    activity.barcode.setFocusableInTouchMode(true);// 设置是可触摸
                                    activity.barcode.requestFocus();// 获取焦点
                                    activity.barcode.findFocus();// 获取焦点
                                    InputFilter filterBarCode = new InputFilter() {
                                        @Override
                                        public CharSequence filter(
                                                CharSequence source, int start,
                                                int end, Spanned dest,
                                                int dstart, int dend) {
                                            return null;
                                        }
                                    };
                                    InputFilter[] filters = { filterBarCode };
                                    activity.barcode.setFilters(filters);
                                    CommonUtil.BarcodeMaxLength(activity.barcode,
                                            50);
                                }
                                activity.save.setEnabled(true);
                                activity.productNumber.setText("");
                                activity.trademarkNameTxt.setText("");
                                activity.productCode.setText("");
                                activity.repairEdt.setText("");
                                activity.defectflag=1;
                                activity.originalGoodsLevelTypeId=0;
                                activity.refineEdt.setText("");
                                activity.bugnametxt.setText("");
                                activity.memoEdt.setText("");
                                activity.tvLeak.setText("");
                                activity.tvInternalLeak.setText("");
                                activity.tvPassBall.setText("");
                                activity.loctxt.setText("");
                                activity.tvLocName.setText("");
                                activity.footerdivider.setVisibility(View.GONE);
                                // 重复上传
                                repeatFlag = System.currentTimeMillis() + "-"
                                        + checkCollectAdd_userCode;
                                // The repeatFlag set just above is static, so it outlives this
                                // activity. It has the form "<milliseconds>-<user code>" and gets
                                // a new value after every successful upload.
                                CommonUtil.playSound(activity.getApplicationContext());
                                CustomToast.showToast(activity.getApplicationContext(),
                                        "上传成功", 2000);
                                // The grade list is emptied and its spinner disabled only when the
                                // spinner has a selected item; removeAll with the list itself
                                // empties it.
                                if (activity.classifySpin.getSelectedItem() != null) {
                                    activity.listProductClassify.removeAll(activity.listProductClassify);
                                    if (activity.adapterProductClassify != null) {
                                        activity.adapterProductClassify.notifyDataSetChanged();
                                    }
                                    //产品分级
                                    activity.classifySpin.setEnabled(false);
                                }
                                // The same rule applies to rework procedures: the list is cleared
                                // and the spinner disabled only if an item is selected.
                                if (activity.gotoSpin.getSelectedItem() != null) {
                                    //可返修工序
                                    activity.listReWorkProcedure.clear();
                                    if (activity.adapterReWorkProcedure != null) {
                                        activity.adapterReWorkProcedure.notifyDataSetChanged();
                                    }
                                    activity.gotoSpin.setEnabled(false);
                                }
                                // Local image files of each defect are deleted only after a
                                // successful upload; any other reply leaves the files and the
                                // defect list in place.
                                if (activity.productBugList != null && activity.productBugList.size() > 0) {
                                    for (ProductDefectInfo defectinfo : activity.productBugList) {
                                        List<ImagePath> list = defectinfo.getDefectImgPath();
                                        for (ImagePath imagepath : list) {
                                            String localpath = imagepath.getLocalPath();
                                            // Paths whose files no longer exist are skipped by the
                                            // exists check.
                                            File file = new File(localpath);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                    }
                                    System.gc();
                                    System.runFinalization();
                                    // 缺陷
                                    activity.productBugList.removeAll(activity.productBugList);
                                    activity.mAdapter.notifyDataSetChanged();
                                    // Shows "保存(0)" once the defect list has been emptied.
                                    activity.save.setText("保存(" + activity.productBugList.size()+ ")");
                                }
                                if (activity.mHandler != null) {
                                    activity.mHandler.removeCallbacksAndMessages(null);
                                    activity.mHandler.getLooper().quit();
                                }
                                System.gc();
                                System.runFinalization();
                            } else {
                                if (activity.mHandler != null) {
                                    activity.mHandler.removeCallbacksAndMessages(null);
                                    activity.mHandler.getLooper().quit();
                                }
                                activity.save.setEnabled(true);
                                CommonUtil.setDefault(2,activity.getApplicationContext());
                                CommonUtil.showSaveAlertDialog(statu2, Result,
                                        activity, activity.worknoEdt, activity.barcode,
                                        activity.collectType);
                            }
                        } else if (statu2 == 2) {
                            if (activity.mHandler != null) {
                                activity.mHandler.removeCallbacksAndMessages(null);
                                activity.mHandler.getLooper().quit();
                            }
                        } else {
                            if (activity.mHandler != null) {
                                activity.mHandler.removeCallbacksAndMessages(null);
                                activity.mHandler.getLooper().quit();
                            }
                            activity.save.setEnabled(true);
                            CommonUtil.setDefault(2,activity.getApplicationContext());
                            CommonUtil.showSaveAlertDialog(statu2, message2,
                                    activity, activity.worknoEdt, activity.barcode,
                                    activity.collectType);
                        }
                    } catch (JSONException e) {
                        // A malformed upload reply still stops the handler; the save button keeps
                        // whatever state it had.
                        if (activity.mHandler != null) {
                            activity.mHandler.removeCallbacksAndMessages(null);
                            activity.mHandler.getLooper().quit();
                        }
                        e.printStackTrace();
                    }
                    break;
                }
                case 6: {
                    Bundle b = msg.getData();
                    try {
                        //取出缺陷编号信息相关信息
                        String bugNoInformation = b.getString("bugnoResult");
                        // 销毁ProcessDialog
                        ProcessDialogUtils.closeProgressDilog();
                        JSONObject returnJsonObj = new JSONObject(bugNoInformation);
                        // The opt methods return defaults instead of throwing, so a missing Status
                        // reads as 0 and is treated as success.
                        JSONObject jo = (JSONObject) returnJsonObj.opt("d");
                        int status = jo.optInt("Status");
                        String message = jo.optString("Message");
                        if (status == 0) {
                            // 操作成功
                            String result = jo.optString("Result");
                            JSONObject returninformation = new JSONObject(result);
                            String errmsg = returninformation.optString("ErrMsg");
                            // An empty ErrMsg marks the defect number valid. The code stored is
                            // the text captured by the bugnotxt filter, and focus then moves to
                            // the location field.
                            if (errmsg.equals("")) {
                                // 缺陷编号有效
                                activity.defectnovalid = true;
                                activity.defectNo = new DefectNo();
                                activity.defectId = returninformation.optInt("DefectID");
                                activity.defectNo.setDefectId(activity.defectId);
                                activity.defectName = returninformation.optString("DefectName");
                                activity.defectNo.setDefectName(activity.defectName);
                                activity.defectNo.setDefectCode(activity.defectno);
                                activity.bugnametxt.setText(activity.defectName);
                                activity.loctxt.setFocusable(true);
                                activity.loctxt.requestFocus();
                                if (activity.mHandler != null) {
                                    activity.mHandler.removeCallbacksAndMessages(null);
                                    activity.mHandler.getLooper().quit();
                                }
                            } else {
                                // An invalid number clears both the field and the shown name, and
                                // returns focus so a new number can be entered.
                                activity.bugnotxt.setText("");
                                activity.bugnametxt.setText("");
                                activity.bugnotxt.setFocusable(true);
                                activity.bugnotxt.requestFocus();
                                CommonUtil.setDefault(2,activity.getApplicationContext());
                                CommonUtil.showAlertDialog(status, errmsg, activity);
                            }
                        } else {
                            CommonUtil.setDefault(2,activity.getApplicationContext());
                            CommonUtil.showAlertDialog(status, message, activity);
                        }
                    } catch (Exception e) {

                    }
                    break;
                }
                case 7: {
                    Bundle b2 = msg.getData();
                    //缺陷位置信息
                    json = b2.getString("buglocResult");
                    try {
                        // 销毁ProcessDialog
                        ProcessDialogUtils.closeProgressDilog();
                        JSONObject returnJsonObj = new JSONObject(json);
                        JSONObject jo = (JSONObject) returnJsonObj.opt("d");
                        int status = jo.optInt("Status");
                        String message = jo.optString("Message");

                        // 隐藏软键盘
                        InputMethodManager im1 = (InputMethodManager) activity.loctxt
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        im1.hideSoftInputFromWindow(
                                activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        if (status == 0) {
                            // 操作成功
                            String result = jo.optString("Result");
                            JSONObject returninformation = new JSONObject(result);
                            String errmsg = returninformation.optString("ErrMsg");
                            if (errmsg.equals("")) {
                                // 缺陷位置有效
                                activity.defectlocationvalid = true;
                                int defectPositionId = returninformation.optInt("DefectPositionID");
                                String defectPositionName =returninformation.optString("DefectPositionName");
                                activity.dl=new DefectLocation();
                                activity.dl.setDefectPositionId(defectPositionId);//id
                                // The code kept is the loctxt text captured when the newline was
                                // typed, not a value from the reply.
                                activity.dl.setDefectPositionCode(activity.defectLocation);//编号
                                activity.dl.setDefectPositionName(defectPositionName);//名称
                                if (activity.mHandler != null) {
                                    activity.mHandler.removeCallbacksAndMessages(null);
                                    activity.mHandler.getLooper().quit();
                                }
                                activity.tvLocName.setText(defectPositionName);
                            } else {
                                // 缺陷位置无效
                                activity.defectlocationvalid = false;
                                activity.loctxt.setText("");
                                activity.loctxt.setFocusable(true);
                                activity.loctxt.requestFocus();
                                activity.tvLocName.setText("");
                                CommonUtil.setDefault(2,activity.getApplicationContext());
                                CommonUtil.showAlertDialog(status, errmsg, activity);
                                if (activity.mHandler != null) {
                                    activity.mHandler.removeCallbacksAndMessages(null);
                                    activity.mHandler.getLooper().quit();
                                }
                            }
                        } else {
                            if (activity.mHandler != null) {
                                activity.mHandler.removeCallbacksAndMessages(null);
                                activity.mHandler.getLooper().quit();
                            }
                            CommonUtil.setDefault(2,activity.getApplicationContext());
                            CommonUtil.showAlertDialog(status, message, activity);
                        }
                    } catch (JSONException e) {
                        if (activity.mHandler != null) {
                            activity.mHandler.removeCallbacksAndMessages(null);
                            activity.mHandler.getLooper().quit();
                        }
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }
}
