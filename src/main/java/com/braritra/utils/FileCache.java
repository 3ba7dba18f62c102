package com.braritra.utils;

import android.content.Context;

import java.io.File;

/** File cache in the app's cache folder (subfolder "images"). */
public class FileCache extends AbstractFileCache {

	private final File dir;

	public FileCache(Context context) {
		dir = new File(context.getCacheDir(), "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	@Override
	public String getCacheDir() {
		return dir.getAbsolutePath();
	}
}
