package com.pribevan.MainActivity;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded images kept in memory by URL, up to an eighth of the heap; the least recently used go
 * first.
 */
public class MemoryCache {

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public Bitmap get(String url) {
		return cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
