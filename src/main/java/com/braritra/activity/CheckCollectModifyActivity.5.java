package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.ProductClassifyAdapter;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.net.WebClient;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.Constants;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class CheckCollectModifyActivity extends Activity {
    private EditText barcode, worknoEdt, bugnotxt, loctxt;
    private String accountCode, sessionkey, ServerAddress_ip, ServerAddress_duankou, password;
    private static String checkCollectModify_userCode;
    private Handler mHandler;
    private WebClient client = null;
    private int proId, collectType;
    private TextView title;
    Button save;
    private Button recordBug;//登记缺陷
    //质检--线下标识
    private Spinner check_offline_identificatio;
    private ProductClassifyAdapter adapterCheckOfflineIdentificatio;
    private List<ProductClassifyInfo> listCheckOfflineIdentificatio = null;
    private ProductClassifyInfo classifyInfo = null;
    //冷补--冷补类型
    private List<ProductClassifyInfo> listCheckColdRepairCategory = null;
    //补裂--检验结果
    private Spinner check_grinding_test;
    private ProductClassifyAdapter adapterCheckGrinding;
    private List<ProductClassifyInfo> listCheckGrinding = null;
    /**
     * 自定义handler*
     */
    private CheckCollectModifyActivity.ExceptionHandler exceptionHandler = new CheckCollectModifyActivity.ExceptionHandler(
            this);
    private CheckCollectModifyActivity.ResultHandler handler = new CheckCollectModifyActivity.ResultHandler(
            this);
    /**
     * 工作线程*
     */
    private class LoadRunnable implements Runnable {

        public LoadRunnable() {

        }

        @Override
        public void run() {
            try {
                listCheckOfflineIdentificatio = new ArrayList<ProductClassifyInfo>();
                ProductClassifyInfo classifyInfo = new ProductClassifyInfo();
                classifyInfo.setDefectFlagType("");
                classifyInfo.setDefectFlagName("否");
                classifyInfo.setDefectFlagId(0);
                listCheckOfflineIdentificatio.add(classifyInfo);

                classifyInfo = new ProductClassifyInfo();
                classifyInfo.setDefectFlagType("");
                classifyInfo.setDefectFlagName("是");
                classifyInfo.setDefectFlagId(1);
                listCheckOfflineIdentificatio.add(classifyInfo);

                if (proId == 125) {
                    adapterCheckOfflineIdentificatio = new ProductClassifyAdapter(listCheckOfflineIdentificatio, getApplicationContext());
                    check_offline_identificatio.setAdapter(adapterCheckOfflineIdentificatio);
                }

                /**冷补类型选项
                 */
                CheckCollectModifyActivity.this.listCheckColdRepairCategory = new ArrayList<ProductClassifyInfo>();
                classifyInfo = new ProductClassifyInfo();
                classifyInfo.setDefectFlagType("");
                classifyInfo.setDefectFlagName("外观");
                classifyInfo.setDefectFlagId(0);
                listCheckColdRepairCategory.add(classifyInfo);

                classifyInfo = new ProductClassifyInfo();
                classifyInfo.setDefectFlagType("");
                classifyInfo.setDefectFlagName("功能");
                classifyInfo.setDefectFlagId(1);
                listCheckColdRepairCategory.add(classifyInfo);

                /**检验结果**/
                CheckCollectModifyActivity.this.listCheckGrinding = new ArrayList<ProductClassifyInfo>();
                classifyInfo = new ProductClassifyInfo();
                classifyInfo.setDefectFlagType("");
                classifyInfo.setDefectFlagName("合格");
                classifyInfo.setDefectFlagId(1);
                listCheckGrinding.add(classifyInfo);

                classifyInfo = new ProductClassifyInfo();
                classifyInfo.setDefectFlagType("");
                classifyInfo.setDefectFlagName("不合格");
                classifyInfo.setDefectFlagId(0);
                listCheckGrinding.add(classifyInfo);
                adapterCheckGrinding = new ProductClassifyAdapter(listCheckGrinding, getApplicationContext());
                check_grinding_test.setAdapter(adapterCheckGrinding);

                client = null;
                client = new WebClient();
                JSONObject json = new JSONObject();
                json.put("accountCode", accountCode);
                json.put("userCode", checkCollectModify_userCode);
                json.put("userPassword", password);
                json.put("sessionKey", sessionkey);
                json.put("dicType", "TPC014");
                String result = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDataDictionaryByType",
                        json.toString(), "application/json");
                JSONObject jsonobject = new JSONObject(result);
                JSONObject jresult = jsonobject.optJSONObject("d");
                int status = jresult.optInt("Status");
                String errorMsg = jresult.optString("Message");
                String list = jresult.getString("Result");

                if (status == 0) {
                    Message msg = new Message();
                    Bundle b = new Bundle();// 存放数据
                    b.putString("result", list);
                    msg.what = 8;
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    CommonUtil.showAlertDialog(status, errorMsg, CheckCollectModifyActivity.this);
                }
                /* 获取冷补类型*/
                client = null;
                client = new WebClient();
                JSONObject json2 = new JSONObject();
                json2.put("accountCode", accountCode);
                json2.put("userCode", checkCollectModify_userCode);
                json2.put("userPassword", password);
                json2.put("sessionKey", sessionkey);
                json2.put("dicType", "TPC015");
                String result2 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDataDictionaryByType",
                        json2.toString(), "application/json");//TPC015：冷补类型
                JSONObject jsonobject2 = new JSONObject(result2);
                JSONObject jresult2 = jsonobject2.optJSONObject("d");
                int status2 = jresult2.optInt("Status");
                String errorMsg2 = jresult2.optString("Message");
                String list2 = jresult2.getString("Result");
                if (status2 == 0) {
                    Message msg = new Message();
                    Bundle b = new Bundle();// 存放数据
                    b.putString("result", list2);
                    msg.what = 9;
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    ProcessDialogUtils.closeProgressDilog();
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.getLooper().quit();
                    }
                    CommonUtil.showAlertDialog(status2, errorMsg2, CheckCollectModifyActivity.this);
                }

                /** 补裂类型*/
                if (title.getText().toString().indexOf("补裂") != -1) {
                    client = null;
                    client = new WebClient();
                    JSONObject json3 = new JSONObject();
                    json3.put("accountCode", accountCode);
                    json3.put("userCode", checkCollectModify_userCode);
                    json3.put("userPassword", password);
                    json3.put("sessionKey", sessionkey);
                    json3.put("dicType", "TPC017");
                    String result3 = client.doPost("http://" + ServerAddress_ip + ":" + ServerAddress_duankou + Constants.serverAction + "/GetDataDictionaryByType",
                            json3.toString(), "application/json");//TPC017：补裂类型
                    JSONObject jsonobject3 = new JSONObject(result3);
                    JSONObject jresult3 = jsonobject3.optJSONObject("d");
                    int status3 = jresult3.optInt("Status");
                    String errorMsg3 = jresult3.optString("Message");
                    String list3 = jresult3.getString("Result");
                    if (status3 == 0) {
                        Message msg = new Message();
                        Bundle b = new Bundle();// 存放数据
                        b.putString("result", list3);
                        msg.what = 11;
                        msg.setData(b);
                        handler.sendMessage(msg);
                    } else {
                        ProcessDialogUtils.closeProgressDilog();
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.getLooper().quit();
                        }
                        CommonUtil.showAlertDialog(status3, errorMsg3, CheckCollectModifyActivity.this);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("message", "网络连接异常");
                msg.setData(b);
                msg.what = 0;
                exceptionHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 主线程(UI线程)*
     */
    static class ResultHandler extends Handler {
        private final WeakReference mActivity;

        public ResultHandler(CheckCollectModifyActivity activity) {
            mActivity = new WeakReference(activity);
        }

    }

    /**
     * 主线程(UI线程)处理类，用来处理子线程消息*
     */
    static class ExceptionHandler extends Handler {
        private final WeakReference mActivity;

        public ExceptionHandler(CheckCollectModifyActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CheckCollectModifyActivity theActivity = (CheckCollectModifyActivity) mActivity.get();
            switch (msg.what) {
                case 0:
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b = msg.getData();
                    int noResultStatus = b.getInt("status");
                    String noResultMsg = b.getString("errorMsg");
                    CommonUtil.setDefault(2, theActivity.getApplicationContext());
                    CommonUtil.showBarCodeAlertDialog(noResultStatus, noResultMsg, theActivity, theActivity.barcode, theActivity.bugnotxt, theActivity.loctxt);
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    break;
                case 1:
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b1 = msg.getData();
                    String saveMsg = b1.getString("message");
                    CommonUtil.setDefault(2, theActivity);
                    CustomToast.showToast(theActivity.getApplicationContext(), saveMsg, 2000);
                    if (theActivity.collectType == 1) {
                        theActivity.worknoEdt.setEnabled(true);
                        theActivity.worknoEdt.setText("");
                        theActivity.worknoEdt.setFocusable(true);
                        theActivity.worknoEdt.setFocusableInTouchMode(true);
                        theActivity.worknoEdt.requestFocus();
                        theActivity.worknoEdt.findFocus();
                        InputFilter filter = new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {
                                if (source.equals(" ")) {
                                    return null;
                                }
                                return null;
                            }
                        };
                        theActivity.worknoEdt.setFilters(new InputFilter[]{filter});
                        theActivity.barcode.setEnabled(true);
                        theActivity.barcode.setFocusable(true);
                        theActivity.barcode.setFocusableInTouchMode(true);
                        InputFilter barcodefilter = new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {
                                if (source.equals(" ")) {
                                    return null;
                                }
                                return null;
                            }
                        };
                        theActivity.barcode.setFilters(new InputFilter[]{barcodefilter});
                        CommonUtil.BarcodeMaxLength(theActivity.barcode, 50);

                        theActivity.bugnotxt.setEnabled(true);
                        theActivity.bugnotxt.setText("");
                        theActivity.bugnotxt.setFocusable(true);
                        theActivity.bugnotxt.setFocusableInTouchMode(true);
                        InputFilter bugnofilter = new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {
                                if (source.equals(" ")) {
                                    return null;
                                }
                                return null;
                            }
                        };
                        theActivity.bugnotxt.setFilters(new InputFilter[]{bugnofilter});

                        theActivity.loctxt.setEnabled(true);
                        theActivity.loctxt.setText("");
                        theActivity.loctxt.setFocusable(true);
                        theActivity.loctxt.setFocusableInTouchMode(true);
                        InputFilter locfilter = new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart,
                                                       int dend) {
                                if (source.equals(" ")) {
                                    return null;
                                }
                                return null;
                            }
                        };
                        theActivity.loctxt.setFilters(new InputFilter[]{locfilter});
                    }
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    break;
                case 2:
                    ProcessDialogUtils.closeProgressDilog();
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    Bundle b2 = msg.getData();
                    String errormsg = b2.getString("message");
                    CommonUtil.setDefault(2, theActivity.getApplicationContext());
                    CustomToast.showToast(theActivity.getApplicationContext(), errormsg, 2000);
                    theActivity.barcode.setEnabled(true);
                    theActivity.barcode.setText("");
                    theActivity.barcode.setFocusable(true);
                    theActivity.barcode.setFocusableInTouchMode(true);
                    theActivity.barcode.requestFocus();
                    theActivity.barcode.findFocus();

                    InputFilter fil = new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {
                            if (source.equals(" ")) {
                                return null;
                            }
                            return null;
                        }
                    };
                    theActivity.barcode.setFilters(new InputFilter[]{fil});
                    CommonUtil.BarcodeMaxLength(theActivity.barcode, 50);

                    theActivity.bugnotxt.setEnabled(true);
                    theActivity.bugnotxt.setText("");
                    theActivity.bugnotxt.setFocusable(true);
                    theActivity.bugnotxt.setFocusableInTouchMode(true);
                    InputFilter buf = new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {
                            if (source.equals(" ")) {
                                return null;
                            }
                            return null;
                        }
                    };
                    theActivity.bugnotxt.setFilters(new InputFilter[]{buf});

                    theActivity.loctxt.setEnabled(true);
                    theActivity.loctxt.setText("");
                    theActivity.loctxt.setFocusable(true);
                    theActivity.loctxt.setFocusableInTouchMode(true);
                    InputFilter loc = new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {
                            if (source.equals(" ")) {
                                return null;
                            }
                            return null;
                        }
                    };
                    theActivity.loctxt.setFilters(new InputFilter[]{loc});
                    break;
                case 3:
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b3 = msg.getData();
                    int bugNostatus = b3.getInt("status");
                    String bugNomsg = b3.getString("message");
                    theActivity.save.setVisibility(8);
                    theActivity.recordBug.setEnabled(false);
                    CommonUtil.setDefault(2, theActivity.getApplicationContext());
                    CommonUtil.showBarCodeAlertDialog(bugNostatus, bugNomsg, theActivity, theActivity.barcode, theActivity.bugnotxt, theActivity.loctxt);
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    break;
                case 4:
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b4 = msg.getData();
                    String nowarn = b4.getString("message");
                    CommonUtil.setDefault(2, theActivity.getApplicationContext());
                    CustomToast.showToast(theActivity.getApplicationContext(), nowarn, 2000);

                    theActivity.bugnotxt.setFocusable(true);
                    theActivity.bugnotxt.requestFocus();
                    break;
                case 5:
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b5 = msg.getData();
                    String bugNoNullmsg = b5.getString("message");
                    CommonUtil.setDefault(2, theActivity.getApplicationContext());
                    CustomToast.showToast(theActivity.getApplicationContext(), bugNoNullmsg, 2000);
                    break;
                case 6:// 缺件扫描
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle b6 = msg.getData();
                    String errmsg = b6.getString("errmsg");
                    String flag = b6.getString("flag");//缺件验证标识

                    Intent txtIntent = new Intent();
                    Bundle txtb = new Bundle();
                    txtb.putString("msg", errmsg);
                    txtb.putString("missingFlag", flag);

                    txtIntent.putExtras(txtb);
                    txtIntent.setClass(theActivity, MissingScanActivity.class);
                    theActivity.startActivityForResult(txtIntent, 101);

                    break;
                case 7://重复扫描
                    ProcessDialogUtils.closeProgressDilog();
                    if (theActivity.mHandler != null) {
                        theActivity.mHandler.removeCallbacksAndMessages(null);
                        theActivity.mHandler.getLooper().quit();
                    }
                    Bundle bexist = msg.getData();
                    String errorExistMsg = bexist.getString("message");
                    CommonUtil.setDefault(2, theActivity.getApplicationContext());
                    CommonUtil.showRepeatDialog(errorExistMsg, theActivity);

                    theActivity.barcode.setEnabled(true);
                    theActivity.barcode.setText("");
                    theActivity.barcode.setFocusable(true);
                    theActivity.barcode.setFocusableInTouchMode(true);
                    theActivity.barcode.requestFocus();
                    theActivity.barcode.findFocus();
                    InputFilter barcodefilter = new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {
                            if (source.equals(" ")) {
                                return null;
                            }
                            return null;
                        }
                    };
                    theActivity.barcode.setFilters(new InputFilter[]{barcodefilter});
                    CommonUtil.BarcodeMaxLength(theActivity.barcode, 50);

                    theActivity.bugnotxt.setEnabled(true);
                    theActivity.bugnotxt.setText("");
                    theActivity.bugnotxt.setFocusable(true);
                    theActivity.bugnotxt.setFocusableInTouchMode(true);
                    InputFilter bugnofilter = new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {
                            if (source.equals(" ")) {
                                return null;
                            }
                            return null;
                        }
                    };
                    theActivity.bugnotxt.setFilters(new InputFilter[]{bugnofilter});

                    theActivity.loctxt.setEnabled(true);
                    theActivity.loctxt.setText("");
                    theActivity.loctxt.setFocusable(true);
                    theActivity.loctxt.setFocusableInTouchMode(true);
                    InputFilter locfilter = new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart,
                                                   int dend) {
                            if (source.equals(" ")) {
                                return null;
                            }
                            return null;
                        }
                    };
                    theActivity.loctxt.setFilters(new InputFilter[]{locfilter});
                    break;
                default:
                    break;
            }
        }
    }
}
