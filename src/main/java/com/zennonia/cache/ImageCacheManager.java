/*
 * Provides one memory bitmap cache shared by every instance, plus a per-instance "placard"
 * directory under the app's cache directory. These match the cache and directory types that
 * AsyncImageLoader's constructor takes.
 */
package com.zennonia.cache;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCacheManager {

	// 内存缓存全局共用一份
	private static LruCache<String, Bitmap> memoryCache;
	private File placardFileCache;

	public ImageCacheManager(Context context) {
		// Only the first instance creates the cache; later instances reuse it, whatever context
		// they are given.
		if (memoryCache == null) {
			// Capacity is one eighth of the maximum heap, measured in bitmap bytes; a 256 MB heap
			// gives 32 MB.
			memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
		placardFileCache = new File(context.getCacheDir(), "placard");
		// Creates the directory if it is missing and does nothing if it already exists.
		placardFileCache.mkdirs();
	}

	public LruCache<String, Bitmap> getMemoryCache() {
		return memoryCache;
	}

	public File getPlacardFileCache() {
		return placardFileCache;
	}
}
