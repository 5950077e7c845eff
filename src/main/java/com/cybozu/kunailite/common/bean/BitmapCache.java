/*
 * Wraps a BitmapLruCache sized in bytes; lookups hide bitmaps that have been recycled since they
 * were stored.
 */
package com.cybozu.kunailite.common.bean;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache {
	
	private LruCache cache;
	
	/**
	 * With a 256 MiB maximum heap, the limit is 32 MiB.
	 */
	public BitmapCache() {
		// One eighth of the maximum heap size is used for bitmaps.
		cache = new BitmapLruCache(this, (int) (Runtime.getRuntime().maxMemory() / 8));
	}
	
	public void putBitmap(String key, Bitmap value) {
		if(key == null || value == null || cache == null) {
			return;
		}
				
		cache.put(key, value);
	}
	
	public Bitmap getBitmap(String key) {
		if(cache == null) {
			return null;
		}
				
		Bitmap bm = (Bitmap)cache.get(key);
		if(bm != null) {
			// A recycled bitmap reads as a miss but stays in the cache until it is evicted.
			if (bm.isRecycled()) {
				bm = null;
			}
		}
		
		return bm;
	}
	
	public void clear() {
		if(cache != null) {
			cache.evictAll();
		}
	}
}
