package com.braritra.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.braritra.activity.R;

/**
 * A confirmation dialog (exit_layout): title holds the question, ok and cancel are set by the
 * caller.
 */
public class ExitAppDialog extends Dialog {

	public TextView title;
	public Button ok;
	public Button cancel;

	public ExitAppDialog(Context context, int theme) {
		super(context, theme);
	}

	/** Sets the dialog's layout and binds its views. */
	public void setDialog(int layoutId, Context context) {
		setContentView(layoutId);
		title = (TextView) findViewById(R.id.tvTitle);
		ok = (Button) findViewById(R.id.sure);
		cancel = (Button) findViewById(R.id.quit);
	}

	public void showDialog() {
		show();
	}

	public void Closedialog() {
		dismiss();
	}
}
