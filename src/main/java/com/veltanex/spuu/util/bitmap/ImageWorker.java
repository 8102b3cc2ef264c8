/*
 * Three static pieces are shared by every instance: a two-thread executor, a main-thread Handler,
 * and TASKS, which maps each ImageView to its pending Task. loadImage cancels the view's old task,
 * then either serves a cache hit directly or registers and submits a new Task. The Task builds the
 * bitmap off the main thread and posts it back, where it is applied only if that Task is still the
 * one registered for the view. Cached bitmaps are stored already decorated, keyed by the URL plus
 * the decoration flags.
 */
package com.veltanex.spuu.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.veltanex.spuu.util.ImageUtil;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 把图片异步加载到 ImageView: 先查内存缓存, 没有则在后台线程取图(由子类 processBitmap 实现)
 * 并按需切圆角/变灰, 回到主线程显示. 每个 ImageView 同时只有一个任务, 新请求或 cancelWork 会取消旧的.
 */
public abstract class ImageWorker {

	private static final int FADE_IN_TIME = 200;
	/**
	 * At most two loads run at once across all workers; further tasks wait in the executor's
	 * queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 当前的任务 */
	private static final Map<ImageView, Task> TASKS = new WeakHashMap<ImageView, Task>();

	protected Context mContext;
	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;

	protected ImageWorker(Context context) {
		// The application context is kept so that a worker living longer than an activity does not
		// hold a reference to it.
		mContext = context.getApplicationContext();
		// Starts on the shared "default" cache; addImageCache can switch to a cache with another
		// name.
		mImageCache = ImageCache.getInstance(new ImageCache.ImageCacheParams(mContext, "default"));
	}

	/**
	 * 改用 cacheParams 对应的(全应用共享的)内存缓存. cacheParams 为 null 时保留当前缓存.
	 * 缓存不放在 Fragment 里, fragmentManager 不会被使用.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		if (cacheParams != null) {
			mImageCache = ImageCache.getInstance(cacheParams);
		}
	}

	/** 下载完成后是否渐显 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/** 之后调用 loadImage 时, 加载期间先显示的图片(null 表示不替换当前图片) */
	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	/** 只有内存缓存, 没有需要写出的内容 */
	public void flushCache() {
	}

	public void loadImage(String url, ImageView imageView, boolean isRound, int roundPx, boolean isGray) {
		loadImage(null, url, imageView, isRound, roundPx, isGray);
	}

	/**
	 * @param progressBar 加载期间显示, 结束后隐藏; 可为 null
	 * @param isRound     是否切成圆角, 半径 roundPx 像素
	 * @param isGray      是否显示灰暗版本(ImageUtil.handleImage)
	 */
	public void loadImage(final ProgressBar progressBar, String url, final ImageView imageView, boolean isRound,
			int roundPx, boolean isGray) {
		if (url == null || imageView == null) {
			return;
		}
		// Runs first, so that a late result from an earlier request for this view cannot overwrite
		// the new one.
		cancelWork(imageView);
		// The flags are appended without separators, giving for example url#true8false, so the
		// same URL with different rounding or gray settings is cached separately.
		final String key = url + "#" + isRound + roundPx + isGray;
		Bitmap cached = mImageCache.getBitmapFromMemCache(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			return;
		}
		// Captured now, so the fade starts from the image shown during this load even if
		// setLoadingImage is called again later.
		final Bitmap loading = mLoadingBitmap;
		if (loading != null) {
			imageView.setImageBitmap(loading);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		final Task task = new Task(url, key, isRound, roundPx, isGray, imageView, progressBar, loading);
		// Registered before submit, so the Task's own result check finds it in TASKS.
		synchronized (TASKS) {
			TASKS.put(imageView, task);
		}
		// future is set only after submit; if cancelWork runs in between, the cancelled flag alone
		// keeps the result from being shown.
		task.future = EXECUTOR.submit(task);
	}

	/** 取消 imageView 上尚未完成的加载 */
	public static void cancelWork(ImageView imageView) {
		Task task;
		synchronized (TASKS) {
			task = TASKS.remove(imageView);
		}
		if (task != null) {
			// cancel(false) does not interrupt a download already running; the flag makes an
			// unstarted Task skip the download and makes the main-thread step drop the result.
			task.cancelled = true;
			if (task.future != null) {
				task.future.cancel(false);
			}
		}
	}

	/** 在工作线程中取得 url 对应的图片, 失败返回 null */
	protected abstract Bitmap processBitmap(String url);

	private class Task implements Runnable {
		final String url;
		final String key;
		final boolean isRound;
		final int roundPx;
		final boolean isGray;
		final ImageView imageView;
		final ProgressBar progressBar;
		final Bitmap loading;
		/**
		 * volatile because cancelWork writes it and the worker thread reads it.
		 */
		volatile boolean cancelled;
		Future<?> future;

		Task(String url, String key, boolean isRound, int roundPx, boolean isGray, ImageView imageView,
				ProgressBar progressBar, Bitmap loading) {
			this.url = url;
			this.key = key;
			this.isRound = isRound;
			this.roundPx = roundPx;
			this.isGray = isGray;
			this.imageView = imageView;
			this.progressBar = progressBar;
			this.loading = loading;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			// A Task cancelled before it starts skips the download but still posts, and the
			// main-thread check then returns early.
			if (!cancelled) {
				try {
					bitmap = ImageUtil.decorate(processBitmap(url), isRound, roundPx, isGray);
				} catch (OutOfMemoryError e) {
					bitmap = null;
				}
				// addBitmapToCache ignores null, so a failed load is not cached and is tried again
				// on the next request.
				mImageCache.addBitmapToCache(key, bitmap);
			}
			final Bitmap result = bitmap;
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					synchronized (TASKS) {
						// The result is dropped if the Task was cancelled or the view now has a
						// newer Task; otherwise the entry is removed, so a later cancelWork finds
						// nothing to cancel.
						if (cancelled || TASKS.get(imageView) != Task.this) {
							return;
						}
						TASKS.remove(imageView);
					}
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					// On failure the progress bar is still hidden, and the loading image, if one
					// was set, stays in place.
					if (result != null) {
						setImageBitmap(imageView, result, loading);
					}
				}
			});
		}
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap, Bitmap loading) {
		if (mFadeInBitmap) {
			// With no loading image, the fade starts from transparent.
			Drawable from = loading != null ? new BitmapDrawable(mContext.getResources(), loading)
					: new ColorDrawable(Color.TRANSPARENT);
			TransitionDrawable td = new TransitionDrawable(new Drawable[] { from,
					new BitmapDrawable(mContext.getResources(), bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
}
