package com.braritra.activity;

import android.app.Activity;
import android.app.Application;

import com.braritra.utils.CrashHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open screens so that exit() can close them all, and installs the
 * crash log handler.
 */
public class SysApplication extends Application {

	private static SysApplication instance;

	private final List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CrashHandler.getInstance().init(this);
	}

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	/** Remembers an opened screen; finished ones are dropped. */
	public void addActivity(Activity activity) {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).isFinishing() || activityList.get(i) == activity) {
				activityList.remove(i);
			}
		}
		activityList.add(activity);
	}

	/** The screens remembered, oldest first (a copy). */
	public List<Activity> getAllActivity() {
		return new ArrayList<Activity>(activityList);
	}

	/** Closes every remembered screen, which ends the app. */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
