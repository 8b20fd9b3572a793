/*
 * Process-wide cache reached through getInstance, which creates it on the first call under the
 * class lock; get, put and remove pass straight to an LruCache.
 */
package com.lenovo.feedback.util.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps shared by path, the least recently used dropped once they fill an eighth of the memory
 * the VM may use.
 */
public class ImageMemoryCache {
	private static ImageMemoryCache sInstance;
	/**
	 * The budget and sizeOf are both in bytes: with a 64 MB heap limit, the cache holds 8 MB of
	 * bitmap pixels before evicting.
	 */
	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static synchronized ImageMemoryCache getInstance() {
		if (sInstance == null) {
			sInstance = new ImageMemoryCache();
		}
		return sInstance;
	}

	public Bitmap get(String id) {
		return mCache.get(id);
	}

	public void put(String id, Bitmap bitmap) {
		mCache.put(id, bitmap);
	}

	public void remove(String id) {
		mCache.remove(id);
	}
}
