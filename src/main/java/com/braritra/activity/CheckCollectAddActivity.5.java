package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import java.lang.ref.WeakReference;

/**
 * 列检采集作业
 */
public class CheckCollectAddActivity extends Activity {
    private Button save, recordBug;
    private EditText barcode, bugnotxt, loctxt;
    private EditText worknoEdt; // 工单输入框
    private Handler mHandler;

    /**
     * Only the value 1 is tested here; it decides whether case 1 resets the work-order field.
     */
    private int collectType; // 采集作业类型
    /**
     * Set back to false whenever case 1 clears the work-order field.
     */
    private boolean worknovalid = false;


    /**
     * Runs on the thread that created it and holds the activity only weakly, so a queued message
     * does not keep a finished activity in memory.
     */
    static class ExceptionHandler extends Handler {
        private final WeakReference mActivity;

        public ExceptionHandler(CheckCollectAddActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get() returns null once the activity has been collected; every case then reads
            // fields through this reference.
            final CheckCollectAddActivity thisObj = (CheckCollectAddActivity) mActivity.get();
            // A what value outside 0 to 7 matches no case and is ignored.
            switch (msg.what) {
                case 0:// 扫描返回结果处理
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundle = msg.getData();
                    // Case 0 reads "status" and "errorMsg"; a missing key gives 0 or null, which
                    // is passed on to the dialog unchanged.
                    int fals = bundle.getInt("status");
                    String mess = bundle.getString("errorMsg");
                    CommonUtil.setDefault(2, thisObj.getApplicationContext());
                    CommonUtil.showBarCodeAlertDialog(fals, mess, thisObj,
                            thisObj.barcode, thisObj.bugnotxt, thisObj.loctxt);
                    // mHandler is null-checked because a result may arrive when no worker handler
                    // is set.
                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        // Quitting ends the looper mHandler runs on, so later requests need a new
                        // mHandler; every case except 7 does this once the result is back.
                        thisObj.mHandler.getLooper().quit();
                    }
                    break;
                case 1:// 提示信息
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundleAlert = msg.getData();
                    String message = bundleAlert.getString("message");
                    CommonUtil.setDefault(2, thisObj.getApplicationContext());
                    CustomToast.showToast(thisObj.getApplicationContext(), message, 2000);
                    // Only collectType 1 resets the work-order field. The barcode field is enabled
                    // here but not cleared or focused, unlike cases 2, 3, 6 and 7.
                    if (thisObj.collectType == 1) {// 清空工单输入框并聚焦于工单输入框
                        thisObj.worknoEdt.setEnabled(true);
                        thisObj.worknoEdt.setText("");
                        thisObj.worknoEdt.setFocusable(true);
                        thisObj.worknoEdt.setFocusableInTouchMode(true);
                        thisObj.worknoEdt.requestFocus();
                        thisObj.worknoEdt.findFocus();
                        // setFilters replaces the field's whole filter array, so anything that
                        // must survive it has to be set afterwards.
                        thisObj.worknoEdt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart, int dend) {
                                // Drops an insertion whose source equals a single backslash;
                                // returning null keeps the typed text unchanged.
                                if (source.equals("\\")) {
                                    return "";
                                }
                                return null;
                            }
                        }});

                        // 启用扫描输入框
                        thisObj.barcode.setEnabled(true);
                        thisObj.barcode.setFocusable(true);
                        thisObj.barcode.setFocusableInTouchMode(true);
                        thisObj.barcode.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart, int dend) {
                                if (source.equals("\\")) {
                                    return "";
                                }
                                return null;
                            }
                        }});
                        // Runs after setFilters so the replacement filter array does not undo this
                        // 50 limit.
                        CommonUtil.BarcodeMaxLength(thisObj.barcode, 50);

                        thisObj.bugnotxt.setEnabled(true);
                        thisObj.bugnotxt.setText("");
                        thisObj.bugnotxt.setFocusable(true);
                        thisObj.bugnotxt.setFocusableInTouchMode(true);
                        thisObj.bugnotxt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart, int dend) {
                                if (source.equals("\\")) {
                                    return "";
                                }
                                return null;
                            }
                        }});

                        thisObj.loctxt.setEnabled(true);
                        thisObj.loctxt.setText("");
                        thisObj.loctxt.setFocusable(true);
                        thisObj.loctxt.setFocusableInTouchMode(true);
                        thisObj.loctxt.setFilters(new InputFilter[]{new InputFilter() {
                            public CharSequence filter(CharSequence source,
                                                       int start, int end, Spanned dest, int dstart, int dend) {
                                if (source.equals("\\")) {
                                    return "";
                                }
                                return null;
                            }
                        }});
                        // The cleared work order has not been checked yet, so it is marked invalid
                        // until checked again.
                        thisObj.worknovalid = false;

                    }

                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        thisObj.mHandler.getLooper().quit();
                    }

                    break;

                case 2:// 重置输入框
                    ProcessDialogUtils.closeProgressDilog();

                    thisObj.barcode.setEnabled(true);
                    thisObj.barcode.setText("");
                    thisObj.barcode.setFocusable(true);
                    thisObj.barcode.setFocusableInTouchMode(true);
                    thisObj.barcode.requestFocus();
                    thisObj.barcode.findFocus();
                    thisObj.barcode.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(thisObj.barcode, 50);

                    thisObj.bugnotxt.setEnabled(true);
                    thisObj.bugnotxt.setText("");
                    thisObj.bugnotxt.setFocusable(true);
                    thisObj.bugnotxt.setFocusableInTouchMode(true);
                    thisObj.bugnotxt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});

                    thisObj.loctxt.setEnabled(true);
                    thisObj.loctxt.setText("");
                    thisObj.loctxt.setFocusable(true);
                    thisObj.loctxt.setFocusableInTouchMode(true);
                    thisObj.loctxt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});

                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        thisObj.mHandler.getLooper().quit();
                    }
                    // 没有break，继续执行case 3

                case 3:// 提示信息并重置输入框
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundle2 = msg.getData();
                    String message2 = bundle2.getString("message");
                    CommonUtil.setDefault(2, thisObj.getApplicationContext());
                    CustomToast.showToast(thisObj.getApplicationContext(), message2, 2000);
                    thisObj.barcode.setEnabled(true);
                    thisObj.barcode.setText("");
                    thisObj.barcode.setFocusable(true);
                    thisObj.barcode.setFocusableInTouchMode(true);
                    thisObj.barcode.requestFocus();
                    thisObj.barcode.findFocus();
                    thisObj.barcode.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(thisObj.barcode, 50);

                    thisObj.bugnotxt.setEnabled(true);
                    thisObj.bugnotxt.setText("");
                    thisObj.bugnotxt.setFocusable(true);
                    thisObj.bugnotxt.setFocusableInTouchMode(true);
                    thisObj.bugnotxt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});

                    thisObj.loctxt.setEnabled(true);
                    thisObj.loctxt.setText("");
                    thisObj.loctxt.setFocusable(true);
                    thisObj.loctxt.setFocusableInTouchMode(true);
                    thisObj.loctxt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});

                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        thisObj.mHandler.getLooper().quit();
                    }

                    break;
                case 4:// 跳转到缺陷扫描界面
                    // The worker looper is stopped before MissingScanActivity is opened, so
                    // nothing from it is still pending while the new screen runs.
                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        thisObj.mHandler.getLooper().quit();
                    }
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundle3 = msg.getData();
                    String message4 = bundle3.getString("errmsg");
                    // Senders of what == 4 use "errmsg" and "flag"; the new screen gets them as
                    // "msg" and "missingFlag".
                    String missingFlag = bundle3.getString("flag");
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("msg", message4);
                    mBundle.putString("missingFlag", missingFlag); // 缺陷清单标志
                    intent.putExtras(mBundle); // 使用Bundle在两个Activity之间传递数据
                    intent.setClass(thisObj, MissingScanActivity.class);
                    // Request code 101 is the value the result for this screen comes back with.
                    thisObj.startActivityForResult(intent, 101);
                    break;
                case 5:// 弹窗，隐藏保存按钮并禁用缺陷记录按钮
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundle4 = msg.getData();
                    int fals4 = bundle4.getInt("status");
                    String mess4 = bundle4.getString("message");
                    // Case 5 hides saving and disables bug recording for this screen, and leaves
                    // the input fields as they are for the dialog.
                    thisObj.save.setVisibility(View.GONE);
                    thisObj.recordBug.setEnabled(false);

                    CommonUtil.setDefault(2, thisObj.getApplicationContext());
                    CommonUtil.showBarCodeAlertDialog(fals4, mess4, thisObj,
                            thisObj.barcode, thisObj.bugnotxt, thisObj.loctxt);
                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        thisObj.mHandler.getLooper().quit();
                    }

                    break;
                case 6:// 弹窗，重复处理
                    ProcessDialogUtils.closeProgressDilog();
                    // Case 6 stops the looper before showing the repeat dialog, then clears every
                    // field for the next scan.
                    if (thisObj.mHandler != null) {
                        thisObj.mHandler.removeCallbacksAndMessages(null);
                        thisObj.mHandler.getLooper().quit();
                    }
                    Bundle bundle6 = msg.getData();
                    String message6 = bundle6.getString("message");

                    CommonUtil.setDefault(2, thisObj.getApplicationContext());
                    CommonUtil.showRepeatDialog(message6, thisObj);

                    thisObj.barcode.setEnabled(true);
                    thisObj.barcode.setText("");
                    thisObj.barcode.setFocusable(true);
                    thisObj.barcode.setFocusableInTouchMode(true);
                    thisObj.barcode.requestFocus();
                    thisObj.barcode.findFocus();
                    thisObj.barcode.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(thisObj.barcode, 50);

                    thisObj.bugnotxt.setEnabled(true);
                    thisObj.bugnotxt.setText("");
                    thisObj.bugnotxt.setFocusable(true);
                    thisObj.bugnotxt.setFocusableInTouchMode(true);
                    thisObj.bugnotxt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});

                    // Cases 2, 3 and 6 limit only the barcode field to 50 characters; bugnotxt and
                    // loctxt get just the backslash filter.
                    thisObj.loctxt.setEnabled(true);
                    thisObj.loctxt.setText("");
                    thisObj.loctxt.setFocusable(true);
                    thisObj.loctxt.setFocusableInTouchMode(true);
                    thisObj.loctxt.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});
                    break;
                case 7:// 提示信息并重置扫描输入框
                    // Case 7 resets only the barcode field. bugnotxt and loctxt keep their text,
                    // and the mHandler looper is left running.
                    ProcessDialogUtils.closeProgressDilog();
                    Bundle bundle7 = msg.getData();
                    String message7 = bundle7.getString("message");
                    CommonUtil.setDefault(2, thisObj.getApplicationContext());
                    CustomToast.showToast(thisObj.getApplicationContext(), message7, 2000);
                    thisObj.barcode.setEnabled(true);
                    thisObj.barcode.setText("");
                    thisObj.barcode.setFocusable(true);
                    thisObj.barcode.setFocusableInTouchMode(true);
                    thisObj.barcode.requestFocus();
                    thisObj.barcode.findFocus();
                    thisObj.barcode.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.equals("\\")) {
                                return "";
                            }
                            return null;
                        }
                    }});
                    CommonUtil.BarcodeMaxLength(thisObj.barcode, 50);
                    break;
            }
        }
    }

    /**
     * Has no handleMessage override, so messages sent to it get only Handler's default dispatch
     * and never touch the activity.
     */
    static class ResultHandler extends Handler {
        private final WeakReference mActivity;

        public ResultHandler(CheckCollectAddActivity activity) {
            mActivity = new WeakReference(activity);
        }
    }


}
