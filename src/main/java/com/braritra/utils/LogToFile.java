package com.braritra.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a log line to logcat and appends it to a daily file (braritra/log/yyyy-MM-dd.log on the
 * external storage), so a scanning session can be traced on the terminal afterwards. A file that
 * cannot be written is skipped; logging never throws.
 */
public class LogToFile {

	private static final String DIR = "braritra/log";

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
		write("V", tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
		write("D", tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		write("E", tag, msg);
	}

	private static synchronized void write(String level, String tag, String msg) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), DIR);
			if (!dir.exists() && !dir.mkdirs()) {
				return;
			}
			Date now = new Date();
			String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now);
			String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(now);
			FileWriter writer = new FileWriter(new File(dir, day + ".log"), true);
			try {
				writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			// The log file is a convenience only.
		}
	}
}
