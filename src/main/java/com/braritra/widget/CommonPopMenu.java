/*
 * Shows the common menu layout in a full-width PopupWindow whose height in pixels comes from the
 * caller. The window animates with PopAnimation, has a transparent background and can be touched
 * and focused. Once a touch reaches the root view, the window is dismissed and its reference is
 * dropped, so later getMenu calls return null.
 */
package com.braritra.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.braritra.activity.R;

public class CommonPopMenu {

	public View menu;
	private Activity mParent;
	private PopupWindow popupWindow;

	/**
	 * FILL_PARENT is deprecated, which is why the warning is suppressed.
	 */
	@SuppressWarnings("deprecation")
	public CommonPopMenu(Activity mParent, int heightPixels) {
		this.mParent = mParent;
		menu = initMenuView(mParent);
		popupWindow = new PopupWindow(menu);
		popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(heightPixels);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopAnimation);
		
		// Color 0 is fully transparent ARGB, so only the layout itself is visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		menu.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}

		});
	}

	private View initMenuView(Activity mParent) {
		return mParent.getLayoutInflater().inflate(
				R.layout.common_popupwindow_menu, null);
	}

	public PopupWindow getMenu() {
		return popupWindow;
	}
}
