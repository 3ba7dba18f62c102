package com.braritra.utils;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory bitmap cache of ImageLoader, keyed by the image's path. Keeps the most recently used
 * bitmaps up to a quarter of the heap; the least recently used go first.
 */
public class MemoryCache {

	private final Map<String, Bitmap> cache = Collections.synchronizedMap(
			new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private long size = 0;
	private long limit = Runtime.getRuntime().maxMemory() / 4;

	public Bitmap get(String id) {
		if (id == null) {
			return null;
		}
		return cache.get(id);
	}

	public void put(String id, Bitmap bitmap) {
		if (id == null || bitmap == null) {
			return;
		}
		synchronized (cache) {
			Bitmap old = cache.put(id, bitmap);
			if (old != null) {
				size -= old.getByteCount();
			}
			size += bitmap.getByteCount();
			java.util.Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
			while (size > limit && it.hasNext()) {
				size -= it.next().getValue().getByteCount();
				it.remove();
			}
		}
	}

	public void clear() {
		synchronized (cache) {
			cache.clear();
			size = 0;
		}
	}
}
