/*
 * Builds a full-width popup with a single reset-grouting entry, labelled with the function name
 * that is passed in. Tapping the entry starts ResetHighPressureGroutingActivity with that name as
 * the "functionName" extra, then dismisses the popup. The class is itself the entry's click
 * listener. A touch reaching the root view also dismisses the popup and clears the field, after
 * which getMenu returns null.
 */
package com.braritra.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.activity.ResetHighPressureGroutingActivity;

public class GroutingRegisterPopMenu implements OnClickListener {

	private Activity mParent;
	private PopupWindow popupWindow;
	private String functionName="";
	public GroutingRegisterPopMenu(Activity mParent, int heightPixels,String functionName) {
		this.mParent = mParent;
		// This must be set before initMenuView runs, because that method writes functionName into
		// the label.
		this.functionName=functionName;
		View menu = initMenuView(mParent);
		popupWindow = new PopupWindow(menu);
		popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(heightPixels);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopAnimation);
		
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
		View menuView = mParent.getLayoutInflater().inflate(
				R.layout.reset_grouting_popupwindow_menu, null);
		TextView resetGroutingTv = (TextView) menuView
				.findViewById(R.id.tvResetGrouting);
		LinearLayout resetGroutingLin = (LinearLayout) menuView
				.findViewById(R.id.resetGroutingLin);
		resetGroutingLin.setOnClickListener(this);
		resetGroutingTv.setText(functionName);
		return menuView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// The name travels in a Bundle under the key "functionName", and the started activity has
		// to read it back with that key.
		case R.id.resetGroutingLin:
			Intent i3 = new Intent();
			Bundle b2 = new Bundle();
			b2.putString("functionName", functionName);
			i3.putExtras(b2);
			i3.setClass(mParent, ResetHighPressureGroutingActivity.class);
			mParent.startActivity(i3);

			// The window is dismissed here without clearing the field, so getMenu still returns
			// the same window afterwards.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}

	}

	public PopupWindow getMenu() {
		return popupWindow;
	}

}
