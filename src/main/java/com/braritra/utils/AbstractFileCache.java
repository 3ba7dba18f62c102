/*
 * Maps each address to a File, creating the cache directory once when the cache is built.
 */
package com.braritra.utils;

import android.content.Context;

import java.io.File;

/**
 * 图片的文件缓存：每个地址对应缓存目录下的一个文件
 */
public abstract class AbstractFileCache {

	private final File cacheDir;

	public AbstractFileCache(Context context) {
		// getCacheDir runs inside this constructor, before any subclass fields are initialised, so
		// implementations must not read their own instance fields.
		cacheDir = new File(getCacheDir(context));
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/** 缓存目录 */
	public abstract String getCacheDir(Context context);

	/** 本地路径即其文件；服务器地址对应缓存目录下的文件（可能尚不存在） */
	public File getFile(String url) {
		if (url.startsWith("/")) {
			return new File(url);
		}
		// The file name is the address's hashCode, for example "ab" gives 3105. Distinct addresses
		// with equal hashes share one file.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	/** 为该地址准备缓存文件 */
	public File createFile(String url) {
		return getFile(url);
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}
}
