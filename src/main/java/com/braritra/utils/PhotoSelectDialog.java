/*
 * The caller builds it with a theme and calls setDialog before touching the three button fields,
 * which stay null until then. It then sets their listeners and opens the dialog with showDialog.
 */
package com.braritra.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.braritra.activity.R;

/**
 * 缺陷图片来源选择框：拍照、从相册选择、取消（按钮的动作由调用者设置）
 */
public class PhotoSelectDialog extends Dialog {

	public Button takephoto;
	public Button picture;
	public Button cancel;

	public PhotoSelectDialog(Context context, int theme) {
		super(context, theme);
	}

	/** 使用布局 layoutId，取得其中的三个按钮 */
	public void setDialog(int layoutId) {
		setContentView(layoutId);
		takephoto = (Button) findViewById(R.id.takephoto);
		picture = (Button) findViewById(R.id.picture);
		cancel = (Button) findViewById(R.id.cancel);
	}

	/** 在屏幕底部显示 */
	public void showDialog() {
		Window window = getWindow();
		if (window != null) {
			// Applied on every call, before show(): the dialog is pinned to the bottom at full
			// width, and this step is skipped when there is no window.
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		show();
	}
}
