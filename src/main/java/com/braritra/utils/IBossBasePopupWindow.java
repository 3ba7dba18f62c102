package com.braritra.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window of the given layout. Each show() first hands the layout's view to the callback
 * set last, which finds the views and sets their texts and listeners; then the window opens in
 * the middle of the screen (showAsDropDown false) or under the anchor (true).
 */
public class IBossBasePopupWindow extends PopupWindow {

	public interface IPopUpWindowCallBack {
		void popUpWindowCallBack(View view);
	}

	private final View contentView;
	private IPopUpWindowCallBack callBack;

	public IBossBasePopupWindow(Activity activity, int layoutId) {
		super(activity);
		contentView = activity.getLayoutInflater().inflate(layoutId, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	public void setPopUpWindowCallBack(IPopUpWindowCallBack callBack) {
		this.callBack = callBack;
	}

	public void show(boolean showAsDropDown, View anchor, int x, int y) {
		if (callBack != null) {
			callBack.popUpWindowCallBack(contentView);
		}
		if (showAsDropDown) {
			showAsDropDown(anchor, x, y);
		} else {
			showAtLocation(anchor, Gravity.CENTER, x, y);
		}
	}
}
