/*
 * Keeps bitmaps by key behind soft references in a synchronized map shared across threads; get
 * returns null for an unknown key and also for a bitmap the collector has reclaimed, which the
 * caller must then reload.
 */
package com.braritra.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片的内存缓存（按图片路径，软引用，内存紧张时可回收）
 */
public class MemoryCache {

	private final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public Bitmap get(String key) {
		SoftReference<Bitmap> ref = cache.get(key);
		return ref == null ? null : ref.get();
	}

	public void put(String key, Bitmap bitmap) {
		cache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		cache.clear();
	}
}
