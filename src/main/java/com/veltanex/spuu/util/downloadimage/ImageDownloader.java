/*
 * The first constructor call creates one static LruCache, which every instance shares along with a
 * three-thread executor and the REQUESTS map. download and download2 both first record the URL as
 * the view's latest request. A worker then fetches the bitmap, and the main-thread step checks
 * that request again before setting the image.
 */
package com.veltanex.spuu.util.downloadimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.veltanex.spuu.util.ImageUtil;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片到 ImageView: 在后台线程下载, 回到主线程设置; 下载过的图片缓存在内存中(全应用共用).
 * 一个 ImageView 只显示它最后一次请求的图片, 所以列表复用的行不会被旧的结果覆盖.
 * 下载失败时 ImageView 保持原来的图片.
 */
public class ImageDownloader {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static LruCache<String, Bitmap> sCache;

	/** 每个 ImageView 最后请求的 url */
	private static final Map<ImageView, String> REQUESTS = new WeakHashMap<ImageView, String>();

	public ImageDownloader(Context context) {
		synchronized (ImageDownloader.class) {
			// Only the first instance creates the cache; all later instances share it.
			if (sCache == null) {
				// 最多占用可用内存的 1/8
				int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
				sCache = new LruCache<String, Bitmap>(cacheSize) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						// Counted in KB to match the KB capacity; a 100x100 ARGB_8888 bitmap
						// counts 39.
						return value.getByteCount() / 1024;
					}
				};
			}
		}
	}

	/**
	 * 显示 url 的图片: 内存中有则立即设置, 否则后台下载后设置并缓存.
	 */
	public void download(final String url, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		// Recorded before the cache lookup, so a download still running for an older URL cannot
		// replace the cached image set here.
		setRequest(imageView, url);
		Bitmap cached = sCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageUtil.getBitmapOnLine(url);
				if (bitmap == null) {
					return;
				}
				// Cached even if the view has since moved on, so a later request for the same URL
				// is served from memory.
				sCache.put(url, bitmap);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (isCurrent(imageView, url)) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 与 download 相同, 但每次都从网络取最新的图片(不读也不写缓存, 用于会在服务器端变化的二维码图),
	 * 结果经 activity 回到主线程; activity 已结束时丢弃.
	 */
	public void download2(final String url, final ImageView imageView, final Activity activity) {
		if (url == null || imageView == null) {
			return;
		}
		setRequest(imageView, url);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageUtil.getBitmapOnLine(url);
				if (bitmap == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// isFinishing drops the result once the activity is closing, and REQUESTS
						// still decides whether this URL is the view's latest request.
						if (!activity.isFinishing() && isCurrent(imageView, url)) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static void setRequest(ImageView imageView, String url) {
		synchronized (REQUESTS) {
			REQUESTS.put(imageView, url);
		}
	}

	private static boolean isCurrent(ImageView imageView, String url) {
		synchronized (REQUESTS) {
			// A view with no recorded request has no entry in the map, so the check gives false.
			return url.equals(REQUESTS.get(imageView));
		}
	}
}
