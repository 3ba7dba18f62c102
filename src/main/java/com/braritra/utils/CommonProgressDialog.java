package com.braritra.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braritra.activity.R;

import java.util.Locale;

/**
 * The download progress dialog of the APK upgrade. The caller sets the maximum and the progress
 * on mProgress (bytes), then calls setProgressNumber() and setProgressPercent() to update the
 * "received / total" and percentage texts. The views exist once the dialog is shown.
 */
public class CommonProgressDialog extends AlertDialog {

	public ProgressBar mProgress;
	private TextView mProgressNumber;
	private TextView mProgressPercent;
	private TextView mProgressMessage;
	private boolean mIndeterminate;

	public CommonProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_progress_dialog);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgressNumber = (TextView) findViewById(R.id.progress_number);
		mProgressPercent = (TextView) findViewById(R.id.progress_percent);
		mProgressMessage = (TextView) findViewById(R.id.progress_message);
		mProgressMessage.setText("正在下载新版本...");
		mProgress.setIndeterminate(mIndeterminate);
		super.onCreate(savedInstanceState);
	}

	/** Whether the bar only spins (true) or shows the progress set on mProgress (false). */
	public void setIndeterminate(boolean indeterminate) {
		mIndeterminate = indeterminate;
		if (mProgress != null) {
			mProgress.setIndeterminate(indeterminate);
		}
	}

	/** Shows "received/total" in KB. */
	public void setProgressNumber() {
		int max = mProgress.getMax();
		int progress = mProgress.getProgress();
		mProgressNumber.setText(String.format(Locale.US, "%dK/%dK", progress / 1024, max / 1024));
	}

	/** Shows the share received in percent. */
	public void setProgressPercent() {
		int max = mProgress.getMax();
		int percent = max > 0 ? (int) (mProgress.getProgress() * 100L / max) : 0;
		mProgressPercent.setText(percent + "%");
	}
}
