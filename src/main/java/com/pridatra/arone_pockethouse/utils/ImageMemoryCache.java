package com.pridatra.arone_pockethouse.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An in-memory LRU cache of downloaded pictures keyed by URL, holding up to an eighth of the
 * app's memory class. Shared by every instance.
 */
public class ImageMemoryCache {
	private static LruCache<String, Bitmap> cache;

	public ImageMemoryCache(Context context) {
		synchronized (ImageMemoryCache.class) {
			if (cache == null) {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				int memClass = am != null && am.getMemoryClass() > 0 ? am.getMemoryClass() : 16;
				cache = new LruCache<String, Bitmap>(memClass * 1024 * 1024 / 8) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return value.getRowBytes() * value.getHeight();
					}
				};
			}
		}
	}

	public Bitmap getBitmapFromCache(String url) {
		if (url == null) {
			return null;
		}
		return cache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}
}
