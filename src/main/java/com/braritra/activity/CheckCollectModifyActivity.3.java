package com.braritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.adapter.ProductClassifyAdapter;
import com.braritra.adapter.ReworkProcedureSpinnerAdapter;
import com.braritra.adapter.SwipeAdapter;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;
import com.braritra.model.ReworkProcedureInfo;
import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;
import com.braritra.utils.ProcessDialogUtils;
import com.braritra.widget.SwipeListView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for editing collected check results: a verified production work number gates barcode
 * scans, and defects come back from another screen.
 */
public class CheckCollectModifyActivity extends Activity {

    /**
     * Static, so the value is shared by every instance and outlives any one of them.
     */
    private static String checkCollectModify_userCode;
    /**
     * Static like the user code, so onDestroy resets it to "" or the next instance would inherit
     * the old value.
     */
    private static String Mout_ReworkProcedureId = "";

    private String accountCode;
    private String password;
    private int proId;
    private String sessionkey;

    private EditText barcode; //条码号
    private EditText bugnotxt; //缺陷编号
    private TextView bugnametxt;//缺陷名称
    private EditText loctxt;//缺陷位置

    private TextView refineEdt;
    private Spinner classifySpin;
    private Spinner gotoSpin;

    private TextView productName;
    private TextView productNumber;
    private TextView productCode;
    //名称、颜色
    private TextView trademarkNameTxt;

    private List<ReworkProcedureInfo> listReWorkProcedure = null;
    private ReworkProcedureSpinnerAdapter adapterReWorkProcedure;
    private List<ProductClassifyInfo> listProductClassify = null;
    private ProductClassifyAdapter adapterProductClassify;

    private String ServerAddress_ip;
    private String ServerAddress_duankou;

    private HandlerThread thread;
    private Handler mHandler;

    private EditText worknoEdt;

    /**
     * Must be true before a scanned barcode is accepted in onActivityResult.
     */
    private boolean worknovalid;

    /**
     * Passed to each BarcodeRunnable together with the scanned code.
     */
    public Object obj = new Object();

    SwipeListView mListView;
    SwipeAdapter mAdapter;

    Button save;

    /**
     * Set once a defect whose delete flag is "server" is swiped away.
     */
    boolean deleteFlag;

    /**
     * While true, swipe-to-delete on the defect list does nothing.
     */
    boolean overdueFlag = false;

    /**
     * Replaced by the list returned from request 100, so adapters built earlier may hold a
     * different list.
     */
    List<ProductDefectInfo> productBugList = new ArrayList<ProductDefectInfo>();

    public ArrayList<String> getPopList() {
        ArrayList<String> popList = new ArrayList<String>();
        popList.add("asdasdsad1");
        popList.add("asdasdsad2");
        popList.add("asdasdsad3");
        popList.add("asdasdsad4");
        popList.add("asdasdsad5");
        popList.add("asdasdsad6");
        return popList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Mout_ReworkProcedureId = "";
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
     */
    private void hintKb(View v) {
        InputMethodManager im = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 returning 103 resets barcode, defect number and location to empty, editable
        // fields and moves focus to the barcode.
        if (requestCode == 101 && resultCode == 103) {
            barcode.setEnabled(true);
            barcode.setText("");
            barcode.setFocusable(true);
            barcode.setFocusableInTouchMode(true);
            barcode.requestFocus();
            barcode.findFocus();
            // A filter that returns null accepts every edit as typed, which undoes the locking
            // filter set during a scan.
            barcode.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                        int dend) {

                    return null;
                }

            }});

            // setFilters above replaced every filter on the field, so the 50-character limit is
            // applied afterwards. Swapping the two lines would lose it.
            CommonUtil.BarcodeMaxLength(barcode, 50);

            bugnotxt.setEnabled(true);
            bugnotxt.setText("");
            bugnotxt.setFocusable(true);
            bugnotxt.setFocusableInTouchMode(true);
            bugnotxt.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                        int dend) {

                    return null;
                }

            }});

            loctxt.setEnabled(true);
            loctxt.setText("");
            loctxt.setFocusable(true);
            loctxt.setFocusableInTouchMode(true);
            loctxt.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                        int dend) {

                    return null;
                }

            }});
        }

        // Request 100 returning 101 delivers the edited defect list under "productBugList". A null
        // or empty list leaves the screen unchanged.
        if (requestCode == 100 && resultCode == 101) {
            try {

                Bundle extras = data.getExtras();

                productBugList = (List<ProductDefectInfo>) extras.getSerializable("productBugList");
                if (productBugList != null && productBugList.size() > 0) {
                    // The save button shows the pending count, e.g. "保存(3)" for three defects.
                    // Every change to the list rewrites it.
                    save.setText("保存(" + productBugList.size() + ")");
                    bugnotxt.setText("");
                    bugnotxt.requestFocus();

                    loctxt.setText("");
                    bugnametxt.setText("");

                    mAdapter = new SwipeAdapter(this,
                            mListView.getRightViewWidth(),
                            ServerAddress_ip,
                            ServerAddress_duankou,
                            accountCode,
                            checkCollectModify_userCode,
                            password,
                            sessionkey, productBugList);
                    mListView.setAdapter(mAdapter);

                    mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
                        @Override
                        public void onRightItemClick(View v, int position) {
                            if (!overdueFlag) {
                                ProductDefectInfo defectInfo = productBugList.get(position);
                                // A "server" flag marks a stored record, so its removal is
                                // remembered in deleteFlag.
                                if (defectInfo.getDeleteFlag().equals("server")) {
                                    deleteFlag = true;
                                }
                                mListView.deleteItem(mListView.getChildAt(position));

                                // Removed from the backing list only after the row is deleted from
                                // the view, then the label and adapter are refreshed.
                                productBugList.remove(position);

                                save.setText("保存(" + productBugList.size() + ")");

                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
        // Request 102 is a scan. The result is written into whichever view holds focus, which must
        // be an EditText, and the switch on its id decides what follows.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            String scanResult = extras.getString("result");
            View rootview = getWindow().getDecorView();
            EditText v = (EditText) rootview.findFocus();
            int id = v.getId();
            v.setText(scanResult);
            v.setSelection(scanResult.length());
            switch (id) {
                // Work number scanned: an empty value keeps focus here and sends no request.
                case R.id.user_code:
                    String workno = v.getText().toString();
                    if (TextUtils.isEmpty(workno)) {
                        CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);
                        v.setFocusable(true);
                        v.requestFocus();
                        return;
                    }
                    // The dialog stays open while userThread checks the work number.
                    ProcessDialogUtils.showProcessDialog(this);
                    JSONObject sendJsonHead = new JSONObject();
                    try {
                        sendJsonHead.put("accountCode", accountCode);
                        sendJsonHead.put("userCode", checkCollectModify_userCode);
                        sendJsonHead.put("userPassword", password);
                        sendJsonHead.put("sessionKey", sessionkey);
                        sendJsonHead.put("procedureID", proId);
                        sendJsonHead.put("procedureUserCode", workno);

                        // Locks all four inputs while the check runs. Deletions have an empty
                        // source and get the removed text back, and any insertion becomes "", so
                        // the text cannot change.
                        worknoEdt.setEnabled(false);
                        worknoEdt.setFocusable(false);
                        worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }

                        }});

                        barcode.setEnabled(false);
                        barcode.setFocusable(false);
                        barcode.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }

                        }});

                        bugnotxt.setEnabled(false);
                        bugnotxt.setFocusable(false);
                        bugnotxt.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }

                        }});

                        loctxt.setEnabled(false);
                        loctxt.setFocusable(false);
                        loctxt.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }

                        }});

                        // Each scan starts its own HandlerThread, and mHandler posts to that
                        // thread's looper.
                        thread = new HandlerThread("userThread", Thread.NORM_PRIORITY);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        UserRunnable userRunnable = new UserRunnable(sendJsonHead);
                        mHandler.post(userRunnable);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Barcode scanned: accepted only after a non-empty work number has been verified.
                // Otherwise focus returns to the work number field, unlocked.
                case R.id.bar_code:

                    if (TextUtils.isEmpty(worknoEdt.getText().toString())) {
                        CustomToast.showToast(getApplicationContext(), "生产工号不能为空", 2000);

                        worknoEdt.setEnabled(true);
                        worknoEdt.setFocusable(true);
                        worknoEdt.setFocusableInTouchMode(true);
                        worknoEdt.requestFocus();
                        worknoEdt.findFocus();

                        worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {

                                return null;
                            }

                        }});
                        return;
                    }

                    if (!worknovalid) {
                        CustomToast.showToast(getApplicationContext(), "请先验证生产工号", 2000);

                        worknoEdt.setEnabled(true);
                        worknoEdt.setFocusable(true);
                        worknoEdt.setFocusableInTouchMode(true);
                        worknoEdt.requestFocus();
                        worknoEdt.findFocus();

                        worknoEdt.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {

                                return null;
                            }

                        }});
                        return;
                    }

                    String code = v.getText().toString().trim();
                    // Shown before the format check, so the non-numeric branch must close it
                    // itself.
                    ProcessDialogUtils.showProcessDialog(this);

                    // Numeric codes clear everything left from the previous product before the
                    // lookup starts.
                    if (CommonUtil.isNumber(code)) {

                        productNumber.setText("");
                        productCode.setText("");
                        productName.setText("");
                        refineEdt.setText("");
                        bugnotxt.setText("");
                        bugnametxt.setText("");
                        loctxt.setText("");
                        trademarkNameTxt.setText("");
                        // The classify and rework lists are only emptied when their spinners have
                        // a selection. removeAll on the list itself empties it.
                        if (classifySpin.getSelectedItem() != null) {
                            listProductClassify.removeAll(listProductClassify);
                            if (adapterProductClassify != null) {
                                adapterProductClassify.notifyDataSetChanged();
                            }
                        }
                        if (gotoSpin.getSelectedItem() != null) {
                            listReWorkProcedure.clear();
                            if (adapterReWorkProcedure != null) {
                                adapterReWorkProcedure.notifyDataSetChanged();
                            }
                        }

                        // Pending defects belong to the previous barcode, so they are dropped and
                        // the label goes back to "保存(0)".
                        if (productBugList != null && productBugList.size() > 0) {
                            productBugList.removeAll(productBugList);

                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            save.setText("保存(" + productBugList.size() + ")");
                        }

                        // Barcode, defect number and location stay locked until the lookup result
                        // arrives.
                        barcode.setEnabled(false);
                        barcode.setFocusable(false);
                        barcode.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }

                        }});

                        bugnotxt.setEnabled(false);
                        bugnotxt.setFocusable(false);
                        bugnotxt.setFocusableInTouchMode(false);
                        bugnotxt.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {
                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }

                        }});

                        loctxt.setEnabled(false);
                        loctxt.setFocusable(false);
                        loctxt.setFocusableInTouchMode(false);
                        loctxt.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {

                                if (source.length() < 1) {
                                    return dest.subSequence(dstart, dend);
                                }
                                return "";
                            }

                        }});
                        thread = new HandlerThread("barcodeThread", Thread.NORM_PRIORITY);
                        thread.start();
                        mHandler = new Handler(thread.getLooper());
                        BarcodeRunnable barcodeRunnable = new BarcodeRunnable(code, obj);
                        mHandler.post(barcodeRunnable);
                    } else {
                        ProcessDialogUtils.closeProgressDilog();
                        CustomToast.showToast(getApplicationContext(), code + "格式不匹配", 2000);

                        barcode.setEnabled(true);
                        barcode.setText("");
                        barcode.setFocusable(true);
                        barcode.setFocusableInTouchMode(true);
                        barcode.requestFocus();
                        barcode.findFocus();

                        barcode.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                    int dend) {

                                return null;
                            }

                        }});

                        CommonUtil.BarcodeMaxLength(barcode, 50);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Pending defects are discarded when leaving with Back.
        if (productBugList != null && productBugList.size() > 0) {
            productBugList.removeAll(productBugList);
        }
        super.onBackPressed();
    }

    /**
     * Returns resources reset to a default Configuration on every call, so system settings such as
     * font scale do not change this screen's layout.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.update_check_collect, menu);
        return true;
    }

    /**
     * Carries the scanned code and the shared obj to barcodeThread.
     */
    private class BarcodeRunnable implements Runnable {

        String barcode;
        Object obj;

        public BarcodeRunnable(String barcode, Object obj) {
            this.barcode = barcode;
            this.obj = obj;
        }

        @Override
        public void run() {
        }
    }
}
