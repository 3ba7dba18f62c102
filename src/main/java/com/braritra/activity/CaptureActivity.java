package com.braritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.braritra.utils.CustomToast;

/**
 * Stand-in for the camera barcode scanner (the scanner is a device, not part of this build):
 * a plain screen where the code is typed. OK returns it the way the callers of the scanner read
 * it: resultCode RESULT_OK and the extra "result"; back returns RESULT_CANCELED.
 * 条码扫描（相机扫描器的替代界面）：输入条码后按确定返回
 */
public class CaptureActivity extends Activity {

	private EditText codeEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		codeEdt = (EditText) findViewById(R.id.captureCodeEdt);
		Button okBtn = (Button) findViewById(R.id.captureOkBtn);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeEdt.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					CustomToast.showToast(getApplicationContext(), "条码不能为空", 2000);
					codeEdt.requestFocus();
					return;
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", code);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
