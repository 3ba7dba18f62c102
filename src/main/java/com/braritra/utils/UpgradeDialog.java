package com.braritra.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

/**
 * The "new version" dialog: the caller fills its texts (tip, current and server version, what
 * is new) and sets ok (download and install) and cancel.
 */
public class UpgradeDialog extends Dialog {

	public TextView tip;
	public TextView versionTitle;
	public TextView versionDesc;
	public TextView serverTitle;
	public TextView serverDesc;
	public TextView versionUpgradeInfoTitle;
	public TextView versionUpgradeInfoTxt;
	public Button ok;
	public Button cancel;

	public UpgradeDialog(Context context, int theme) {
		super(context, theme);
	}

	/** Sets the dialog's layout (upgrade_layout) and binds its views. */
	public void setDialog(int layoutId, Context context) {
		setContentView(layoutId);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		tip = (TextView) findViewById(com.braritra.activity.R.id.tip);
		versionTitle = (TextView) findViewById(com.braritra.activity.R.id.CurrentVersionTxtTitle);
		versionDesc = (TextView) findViewById(com.braritra.activity.R.id.currentVersionTxt);
		serverTitle = (TextView) findViewById(com.braritra.activity.R.id.serverVersionTxtTitle);
		serverDesc = (TextView) findViewById(com.braritra.activity.R.id.serverVersionTxt);
		versionUpgradeInfoTitle = (TextView) findViewById(com.braritra.activity.R.id.descTitle);
		versionUpgradeInfoTxt = (TextView) findViewById(com.braritra.activity.R.id.versionDesc);
		ok = (Button) findViewById(com.braritra.activity.R.id.UpdateBtn);
		cancel = (Button) findViewById(com.braritra.activity.R.id.cancle);
	}

	public void showDialog() {
		show();
	}
}
