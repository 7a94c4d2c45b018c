package com.um.core.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of downloaded pictures by URL, bounded to an eighth of the heap.
 */
public class ImageCache {
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public boolean containsKeyInMemory(String url) {
		return mCache.get(url) != null;
	}

	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}

	public void clear() {
		mCache.evictAll();
	}
}
