/*
 * Measures each cached bitmap by its allocation size in bytes, so the byte limit given by
 * BitmapCache bounds total bitmap memory.
 */
package com.cybozu.kunailite.common.bean;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {
	
	final BitmapCache owner;

	BitmapLruCache(BitmapCache owner, int defautSize ) {
		super(defautSize);
		this.owner = owner;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		int size = value.getAllocationByteCount();
		// Every entry counts at least one byte
		return size == 0 ? 1 : size;
	}
}
