/*
 * Logs crashes for the whole process once getInstance().init(context) has run: init keeps the
 * handler that was installed before and puts this singleton in its place. On an uncaught
 * exception, the device model, Android release and stack trace are written to a new file first,
 * and then the same thread and exception go to the kept handler.
 */
package com.braritra.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack trace of an uncaught exception to a log file under savePath (the main
 * settings screen can clear them), then hands the exception on to the default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/** Folder of the crash logs. */
	public static final String savePath = CommonUtil.getRootFilePath() + "/fanjiaju/crash/";

	private static final CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		// Without this check a second init would store this object as defaultHandler, and
		// uncaughtException would then call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("model: " + Build.MODEL + ", android " + Build.VERSION.RELEASE);
			ex.printStackTrace(pw);
			pw.close();
			File dir = new File(savePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Names have one-second resolution, and the stream is opened without append, so a
			// second crash within the same second overwrites the first file.
			String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
			FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
			out.write(sw.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
