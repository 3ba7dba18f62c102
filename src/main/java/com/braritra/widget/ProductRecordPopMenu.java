/*
 * Builds a full-width popup with two entries, one opening ProductPathActivity and one opening
 * KilnCarStatusActivity, both started without extras. The class registers itself as each entry's
 * click listener. After starting a screen it dismisses the popup but keeps the reference. A touch
 * reaching the root view also dismisses it, but sets the field to null, so getMenu returns null
 * afterwards. Callers size the window through heightPixels and show it through getMenu.
 */
package com.braritra.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.braritra.activity.KilnCarStatusActivity;
import com.braritra.activity.ProductPathActivity;
import com.braritra.activity.R;

public class ProductRecordPopMenu implements OnClickListener {

	private Activity mParent;
	private PopupWindow popupWindow;

	public ProductRecordPopMenu(Activity mParent, int heightPixels) {
		this.mParent = mParent;
		View menu = initMenuView(mParent);
		popupWindow = new PopupWindow(menu);
		popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(heightPixels);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopAnimation);
		
		// Color 0 is fully transparent ARGB, so only the inflated layout is visible.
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
				R.layout.product_record_popupwindow_menu, null);

		menuView.findViewById(R.id.productpath).setOnClickListener(this);
		menuView.findViewById(R.id.kilncarstatuslay).setOnClickListener(this);
		return menuView;
	}

	@Override
	public void onClick(View view) {
		// Ids other than the two wired in initMenuView fall through to default and do nothing.
		switch (view.getId()) {
		case R.id.productpath:
			Intent i = new Intent();
			i.setClass(mParent, ProductPathActivity.class);
			mParent.startActivity(i);

			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.kilncarstatuslay:
			Intent i1 = new Intent();
			i1.setClass(mParent, KilnCarStatusActivity.class);
			mParent.startActivity(i1);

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
