/*
 * Builds a full-width popup of kiln-car actions for a LoadKilnCarActivity host and sends each
 * tapped entry to its screen. The constructor stores the procedure name, id and model type.
 * initMenuView then wires every entry to this object's onClick and shows or hides two optional
 * entries based on the host's function codes. onClick starts the matching activity with its
 * extras, or a camera capture for result for the scan entry, and then dismisses the popup. A touch
 * reaching the root view also dismisses it and nulls the field, so getMenu returns null
 * afterwards.
 */
package com.braritra.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.braritra.activity.CancelLoadKilncarActivity;
import com.braritra.activity.CaptureActivity;
import com.braritra.activity.KilnCarMissScanSupplyPieceActivity;
import com.braritra.activity.KilnCarStatisticsActivity;
import com.braritra.activity.LoadKilnCarActivity;
import com.braritra.activity.R;
import com.braritra.activity.ShuttleInKilinActivity;

public class MySimplePopMenu implements OnClickListener {

	private Activity mParent;
	private PopupWindow popupWindow;
	private String procedureName = "";
	private int procedureId;
	private int modelType = 0;
	public MySimplePopMenu(Activity mParent, int heightPixels, int modeltype,
			String procedureName, int proId) {
		this.mParent = mParent;
		this.modelType = modeltype;
		this.procedureName = procedureName;
		this.procedureId = proId;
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
				R.layout.my_simple_popupwindow_menu, null);
		LinearLayout menuLin = (LinearLayout) menuView
				.findViewById(R.id.menuLin);

		menuView.findViewById(R.id.loadcar).setOnClickListener(this);
		menuView.findViewById(R.id.cancelloadcar).setOnClickListener(this);

		menuView.findViewById(R.id.scanlay).setOnClickListener(this);
		LinearLayout kilncarMissScanLin = (LinearLayout) menuView
				.findViewById(R.id.kilncarMissScanLin);
		LinearLayout shuttleKilinLin = (LinearLayout) menuView
				.findViewById(R.id.shuttleKilnLin);
		kilncarMissScanLin.setOnClickListener(this);
		shuttleKilinLin.setOnClickListener(this);
		// mParent must be a LoadKilnCarActivity, or this cast throws ClassCastException.
		// TextUtils.isEmpty covers both null and empty, so equals only runs on a non-empty string.
		if (!TextUtils.isEmpty(((LoadKilnCarActivity) mParent).functionCode)) {
			// The miss-scan entry is shown only when functionCode equals "060301"; any other
			// value, or an empty one, hides it.
			if (((LoadKilnCarActivity) mParent).functionCode.equals("060301")) {
				kilncarMissScanLin.setVisibility(View.VISIBLE);

				// A height of 0 with a weight leaves menuLin's size to its share of the parent's
				// weight sum: 8 when the extra entry is shown, 6 otherwise.
				menuLin.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 0, 8f));
			} else {
				kilncarMissScanLin.setVisibility(View.GONE);

				menuLin.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 0, 6f));
			}
		} else {
			kilncarMissScanLin.setVisibility(View.GONE);

			menuLin.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 0, 6f));
		}
		// This block runs last and sets menuLin's weight again, replacing the one set above. With
		// functionCode "060301" and an empty shuttlefunctionCode, the miss-scan entry shows but
		// the weight ends at 6f. The weight is 8f only when the shuttle entry is shown.
		if (!TextUtils.isEmpty(((LoadKilnCarActivity) mParent).shuttlefunctionCode)) {
			if (((LoadKilnCarActivity) mParent).shuttlefunctionCode.equals("060302")) {
				shuttleKilinLin.setVisibility(View.VISIBLE);

				menuLin.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 0, 8f));
			} else {
				shuttleKilinLin.setVisibility(View.GONE);

				menuLin.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 0, 6f));
			}
		} else {
			shuttleKilinLin.setVisibility(View.GONE);

			menuLin.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 0, 6f));
		}

		return menuView;
	}

	@Override
	public void onClick(View view) {
		Intent openCameraIntent;
		Intent i;
		Bundle b;
		switch (view.getId()) {

		case R.id.loadcar:
			i = new Intent();
			b = new Bundle();
			// KilnCarStatisticsActivity receives three extras, with the id under the key "proId".
			b.putInt("modeltype", modelType);
			b.putString("procedureName", procedureName);
			b.putInt("proId", procedureId);
			i.setClass(mParent, KilnCarStatisticsActivity.class);
			i.putExtras(b);
			mParent.startActivity(i);

			// Dismissing after startActivity leaves the field set, unlike the touch path.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.cancelloadcar:
			i = new Intent();
			b = new Bundle();
			// Here the same id travels under "procedureId", not "proId", so the receiving screen
			// must read this key.
			b.putInt("procedureId", procedureId);
			i.putExtras(b);
			i.setClass(mParent, CancelLoadKilncarActivity.class);
			mParent.startActivity(i);

			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.kilncarMissScanLin:
			Intent i2 = new Intent();
			Bundle b2 = new Bundle();
			b2.putString("procedureName", procedureName);
			b2.putInt("proId", procedureId);
			i2.setClass(mParent, KilnCarMissScanSupplyPieceActivity.class);
			i2.putExtras(b2);
			mParent.startActivity(i2);

			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.shuttleKilnLin:
			Intent i3 = new Intent();
			// No extras are sent: the shuttle screen gets nothing from this menu.
			i3.setClass(mParent, ShuttleInKilinActivity.class);
			mParent.startActivity(i3);

			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.scanlay:
			openCameraIntent = new Intent(mParent, CaptureActivity.class);
			// Only this entry waits for a result. Request code 102 comes back to the host's
			// onActivityResult, not to this class.
			mParent.startActivityForResult(openCameraIntent, 102);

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
