package com.braritra.utils;

import android.content.Context;

import com.braritra.activity.SysApplication;

/**
 * Ends the app (closes every open screen) after the server refused the session or the licence
 * (statuses -1, -2 and -3).
 */
public class ExitUtil {

	private final Context context;

	public ExitUtil(Context context) {
		this.context = context;
	}

	public void exit() {
		SysApplication.getInstance().exit();
	}
}
