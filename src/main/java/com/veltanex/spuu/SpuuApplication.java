/*
 * Sets up the application. On creation it keeps the application context in a static field, records
 * the heap limit in SysParameter and initialises the default ImageLoader. It also holds the home
 * news list and lazily builds the card image fetcher together with its cache settings.
 */
package com.veltanex.spuu;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veltanex.spuu.model.SpUserNews;
import com.veltanex.spuu.util.bitmap.ImageCache;
import com.veltanex.spuu.util.bitmap.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序入口：全局上下文、首页资讯缓存、卡片图片加载器
 *
 */
public class SpuuApplication extends Application {
	private static final String IMAGE_CACHE_DIR = "images";
	/**
	 * Null until onCreate has run; getContext returns this value.
	 */
	private static Context context;
	// 首页资讯
	private List<SpUserNews> spUserNewsList = new ArrayList<SpUserNews>();
	private ImageFetcher imageFetcher;
	private ImageCache.ImageCacheParams cacheParams;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// 本地堆上限（KB），供图片加载前检查内存
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is in megabytes, so this stores kilobytes: a memory class of 128 gives
		// 131072.
		SysParameter.mMaxNativeHeap = (long) am.getMemoryClass() * 1024;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getContext() {
		return context;
	}

	public List<SpUserNews> getSpUserNewsList() {
		return spUserNewsList;
	}

	public void setSpUserNewsList(List<SpUserNews> spUserNewsList) {
		this.spUserNewsList = spUserNewsList;
	}

	/** 登录后建立卡片图片加载器 */
	public void initImageFetcher() {
		cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// The memory cache share is passed as a fraction, here 0.25.
		cacheParams.setMemCacheSizePercent(this, 0.25f);
		imageFetcher = new ImageFetcher(this, SysParameter.screenWidth);
	}

	public ImageFetcher getImageFetcher() {
		// Either getter builds both fields together, so calling one is enough to set up the other.
		if (imageFetcher == null)
			initImageFetcher();
		return imageFetcher;
	}

	public ImageCache.ImageCacheParams getCacheParams() {
		if (cacheParams == null)
			initImageFetcher();
		return cacheParams;
	}
}
