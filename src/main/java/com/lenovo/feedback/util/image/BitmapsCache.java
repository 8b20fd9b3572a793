/*
 * Caches bitmaps keyed by file path in the shared ImageMemoryCache, building misses through a
 * caller-supplied factory and tracking the keys this instance added so destory can evict just
 * those.
 */
package com.lenovo.feedback.util.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;

public class BitmapsCache {
	public interface CreateBitmapMethod {
		Bitmap createBitmap(String id);
	}
	private HashSet<String> mBitmapSet=new HashSet<String>();
	public Bitmap getBitmap(String id,CreateBitmapMethod method) {
		if(TextUtils.isEmpty(id)) return null;
		Bitmap bitmap = ImageMemoryCache.getInstance().get(id);
		if(bitmap==null) {
			File f=new File(id);
			// The factory runs only for files that exist; a null bitmap is neither cached nor
			// tracked, so the next call tries again.
			if(f.exists()) {
				bitmap = method.createBitmap(id);
				if(bitmap!=null) {
					ImageMemoryCache.getInstance().put(id, bitmap);
					mBitmapSet.add(id);
				}
			}
		}
		return bitmap;
	}
	
	public void removeBitmap(String id) {
		ImageMemoryCache.getInstance().remove(id);
		mBitmapSet.remove(id);
	}
	
	public void destory() {
		for(String id:mBitmapSet) {
			ImageMemoryCache.getInstance().remove(id);
		}
		mBitmapSet.clear();
		mBitmapSet = null;
	}
}
