/*
 * Gives AbstractFileCache its folder: defectimg under the app's cache directory, as an absolute
 * path.
 */
package com.braritra.utils;

import android.content.Context;

import java.io.File;

/**
 * 缺陷图片的文件缓存，放在应用的缓存目录下
 */
public class FileCache extends AbstractFileCache {

	public FileCache(Context context) {
		super(context);
	}

	@Override
	public String getCacheDir(Context context) {
		return new File(context.getCacheDir(), "defectimg").getAbsolutePath();
	}
}
