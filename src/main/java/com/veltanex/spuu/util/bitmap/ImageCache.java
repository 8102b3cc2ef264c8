/*
 * A process-wide registry of LruCache instances keyed by uniqueName. getInstance builds a cache
 * from the first params given for a name; later params with the same name get that existing cache,
 * and their size is ignored. Capacities and entry sizes are both counted in kilobytes.
 */
package com.veltanex.spuu.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * ImageFetcher 的内存缓存(LruCache). 同一 uniqueName 的参数共用一个缓存实例, 所以应用内的多个页面共享已加载的图片.
 */
public class ImageCache {

	private static final Map<String, ImageCache> CACHES = new HashMap<String, ImageCache>();

	private final LruCache<String, Bitmap> mMemoryCache;

	private ImageCache(ImageCacheParams params) {
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Size in KB with a floor of 1, so a bitmap under 1 KB still counts once; a
				// 200x200 ARGB_8888 bitmap counts 156.
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	/** 取得(必要时创建)参数对应的缓存 */
	static ImageCache getInstance(ImageCacheParams params) {
		// Locks the registry so that two threads asking for a new name cannot build two separate
		// caches.
		synchronized (CACHES) {
			ImageCache cache = CACHES.get(params.uniqueName);
			if (cache == null) {
				cache = new ImageCache(params);
				CACHES.put(params.uniqueName, cache);
			}
			return cache;
		}
	}

	Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : mMemoryCache.get(key);
	}

	void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 缓存参数: 名称和内存大小(KB, 默认为可用内存的 1/8).
	 */
	public static class ImageCacheParams {
		final String uniqueName;
		/**
		 * Defaults to one eighth of the heap limit in KB: a 256 MB limit gives 32768.
		 */
		int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
		}

		/**
		 * 内存缓存占应用可用内存的比例, 例如 0.25f.
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			// Rounded share of the heap limit in KB: 0.25 with a 256 MB limit gives 65536. It only
			// takes effect if set before getInstance first sees this name.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
