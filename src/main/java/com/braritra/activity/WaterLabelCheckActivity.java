/*
 * Shows a dialog-sized window that checks an entered water efficiency label code against the
 * expected code passed in the intent extra "WaterLabelCode". onCreate sizes the window and reads
 * and trims the expected code. It then finds the views and attaches the listeners, so the code is
 * set before any listener can fire. A comparison runs when the field's text contains a newline or
 * when the keyboard's Go action is pressed. A match plays CommonUtil.playSound and finishes. A
 * mismatch plays an alert and clears the field for another try. Every exit returns result code 104
 * with an empty intent.
 */
package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braritra.utils.CommonUtil;
import com.braritra.utils.CustomToast;

public class WaterLabelCheckActivity extends Activity {

    private TextView titleTxt;
    private ImageButton backBtn;
    private EditText edtWaterEfficiencyLabel;
    private TextView back;
    /**
     * Trimmed in onCreate. The newline path compares it with trimmed input; the Go path compares
     * it with the raw field text.
     */
    private String originalWaterLabelCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉顶部标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_water_label_check);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        // 获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.5);
        // With the height set above, the window covers 50% of the screen height and 90% of its
        // width; a 1080x1920 display gives 972 wide by 960 high.
        p.width = (int) (d.getWidth() * 0.9);
        p.alpha = 1.0f;
        // A zero dim amount leaves whatever is behind this window undimmed.
        p.dimAmount = 0f;
        getWindow().setAttributes(p);
        // 设置弹出窗口的位置。
        getWindow().setGravity(Gravity.CENTER);
        // 获取条码值
        originalWaterLabelCode = this.getIntent().getExtras().getString("WaterLabelCode");
        // The caller must put the "WaterLabelCode" extra in the intent; if it is absent, this trim
        // has no string to work on.
        originalWaterLabelCode = originalWaterLabelCode.trim();
        // 初始化界面组件
        initView();
        // 设置标题
        titleTxt.setText("水效标识");
        // 所有监听器
        allListenners();
    }

    private void initView() {
        edtWaterEfficiencyLabel = (EditText) findViewById(R.id.edtWaterLabel);
        titleTxt = (TextView) findViewById(R.id.title);
        backBtn = (ImageButton) findViewById(R.id.left_img);

        back = (TextView) findViewById(R.id.back);
        // Only the image button acts as back here; the text label is hidden.
        back.setVisibility(View.GONE);
    }

    private void allListenners() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // Uses the same code 104 as a match and the hardware Back key, so the result code
                // alone does not tell the caller which happened.
                setResult(104, resultIntent);
                finish();
            }
        });

        edtWaterEfficiencyLabel.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing happens until a newline appears; text without one simply builds up in
                // the field.
                if (edtWaterEfficiencyLabel.getText().toString().contains("\n")) {

                    // Trimming and then removing the remaining newlines turns "AB12\n" into "AB12"
                    // before the comparison.
                    String waterEfficiencyLabel = edtWaterEfficiencyLabel.getText().toString().trim()
                            .replaceAll("\\n", "");
                    if (waterEfficiencyLabel.equals(originalWaterLabelCode)) {
                        CustomToast.showToast(getApplicationContext(), "水效标识一致", 1000);
                        CommonUtil.playSound(getApplicationContext());
                        Intent resultIntent = new Intent();
                        setResult(104, resultIntent);
                        finish();
                    } else {
                        CustomToast.showToast(getApplicationContext(), "水效标识不一致", 1000);
                        CommonUtil.playAlertSound(getApplicationContext());
                        // Clearing the field calls afterTextChanged again, but empty text has no
                        // newline, so no second check runs.
                        edtWaterEfficiencyLabel.setText("");
                        edtWaterEfficiencyLabel.requestFocus();
                        edtWaterEfficiencyLabel.findFocus();
                    }
                    InputMethodManager im = (InputMethodManager) edtWaterEfficiencyLabel.getContext()
                            .getSystemService(com.braritra.activity.WaterLabelCheckActivity.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard after either outcome, using the window token of
                    // whichever view currently has focus.
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });
        edtWaterEfficiencyLabel.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Unlike the newline path, the text is not trimmed, so " AB12" does not match
                // "AB12".
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String waterEfficiencyLabel = edtWaterEfficiencyLabel.getText().toString();
                    if (waterEfficiencyLabel.equals(originalWaterLabelCode)) {
                        CustomToast.showToast(getApplicationContext(), "水效标识一致", 1000);
                        CommonUtil.playSound(getApplicationContext());
                        Intent resultIntent = new Intent();
                        setResult(104, resultIntent);
                        finish();
                    } else {
                        CustomToast.showToast(getApplicationContext(), "水效标识不一致", 1000);
                        CommonUtil.playAlertSound(getApplicationContext());
                        edtWaterEfficiencyLabel.setText("");
                        edtWaterEfficiencyLabel.requestFocus();
                        edtWaterEfficiencyLabel.findFocus();
                    }
                    InputMethodManager im = (InputMethodManager) edtWaterEfficiencyLabel.getContext()
                            .getSystemService(com.braritra.activity.WaterLabelCheckActivity.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning true consumes every editor action, including actions other than Go,
                // which then do nothing.
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware Back key also returns 104 and finishes; all other keys fall through to
            // the default handling.
            case KeyEvent.KEYCODE_BACK:
                Intent resultIntent = new Intent();
                setResult(104, resultIntent);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
