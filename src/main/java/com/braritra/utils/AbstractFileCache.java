package com.braritra.utils;

import java.io.File;

/**
 * File cache of ImageLoader: where a downloaded image (by its url) or a local picture (by its path)
 * is kept on disk.
 */
public abstract class AbstractFileCache {

	/** The folder the cached files live in. */
	public abstract String getCacheDir();

	/** The cache file for an image url (not created on disk). */
	public File createFile(String url) {
		String name = String.valueOf(url.hashCode());
		return new File(getCacheDir(), name);
	}

	/** The file of a local path as it stands, or null for no path. */
	public File getFile(String localPath) {
		if (localPath == null || localPath.length() == 0) {
			return null;
		}
		return new File(localPath);
	}

	/** Deletes every file in the cache folder. */
	public void clear() {
		File[] files = new File(getCacheDir()).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}
}
