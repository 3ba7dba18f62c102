package com.braritra.utils;

import android.app.Dialog;
import android.content.Context;

import com.braritra.activity.R;

/**
 * The one "please wait" dialog (a spinning progress bar) that a screen shows while a request
 * runs on its worker thread, and closes when the answer is handled.
 */
public class ProcessDialogUtils {

	private static Dialog progressDialog;

	/** Shows the wait dialog over context, replacing one still open. */
	public static void showProcessDialog(Context context) {
		closeProgressDilog();
		progressDialog = new Dialog(context, R.style.MyDialog);
		progressDialog.setContentView(R.layout.round_process_dialog);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/** Closes the wait dialog if one is open. */
	public static void closeProgressDilog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				// its window is gone with its screen
				e.printStackTrace();
			}
			progressDialog = null;
		}
	}
}
