/*
 * Each instance owns its own LruCache and request map, unlike the static caches in the other
 * loaders, so clearCache affects only this loader. DisplayImage records the view's latest key,
 * then serves a cached bitmap, stops while the list is busy, or hands the download to the shared
 * three-thread executor. The main-thread step checks the key again before touching any of the
 * views.
 */
package com.veltanex.spuu.util.listview.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltanex.spuu.util.ImageUtil;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 列表用的异步图片加载, 带内存缓存. 加载中显示 progressBar, 失败时在 txtShow 上提示;
 * 两者都可为 null. 一个 ImageView 只接收它最后一次请求的结果, 复用的行不会显示旧图.
 */
public class ImageLoader {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final LruCache<String, Bitmap> mMemoryCache;
	/** 每个 ImageView 最后请求的缓存键 */
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context context) {
		// 每个加载器最多占用可用内存的 1/8
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// KB per bitmap against a KB capacity; a 200x200 ARGB_8888 bitmap counts 156.
				return value.getByteCount() / 1024;
			}
		};
	}

	/**
	 * @param url         图片地址
	 * @param imageView   显示图片的控件
	 * @param progressBar 下载时显示的进度条, 可为 null
	 * @param txtShow     下载失败时显示提示的文字, 可为 null
	 * @param isBusy      列表正在快速滑动: 只取缓存中已有的图片, 不下载(停下后 notifyDataSetChanged 会再次请求)
	 * @param isRound     是否切成圆角
	 * @param roundPx     圆角半径(像素), isRound 为 true 时有效
	 * @param isGray      是否显示灰暗版本(ImageUtil.handleImage), 用于未激活的品牌
	 * @param isThumbnail 是否按缩略图(宽高各 1/2)解码, 用于列表行的小图
	 */
	public void DisplayImage(final String url, final ImageView imageView, final ProgressBar progressBar,
			final TextView txtShow, boolean isBusy, final boolean isRound, final int roundPx, final boolean isGray,
			final boolean isThumbnail) {
		// The key includes every flag, for example url#true10falsetrue, so a thumbnail and a
		// full-size copy of the same URL are cached separately.
		final String key = url + "#" + isRound + roundPx + isGray + isThumbnail;
		synchronized (mRequests) {
			// Recorded before the busy check, so even a busy request makes an older pending
			// download for this view stale.
			mRequests.put(imageView, key);
		}
		Bitmap cached = mMemoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			setVisibility(progressBar, View.GONE);
			setVisibility(txtShow, View.GONE);
			return;
		}
		// While the list is busy nothing is shown or hidden, so the view keeps whatever it
		// displayed before.
		if (isBusy) {
			return;
		}
		setVisibility(progressBar, View.VISIBLE);
		setVisibility(txtShow, View.GONE);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, isRound, roundPx, isGray, isThumbnail);
				if (bitmap != null) {
					// Cached even if the view has since asked for something else.
					mMemoryCache.put(key, bitmap);
				}
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mRequests) {
							// A stale result is dropped without touching any view, because the
							// progress bar and text may now belong to a newer request.
							if (!key.equals(mRequests.get(imageView))) {
								return;
							}
						}
						setVisibility(progressBar, View.GONE);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (txtShow != null) {
							txtShow.setText("加载失败");
							txtShow.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
	}

	/** 清空内存缓存(页面销毁时调用) */
	public void clearCache() {
		mMemoryCache.evictAll();
	}

	private static Bitmap load(String url, boolean isRound, int roundPx, boolean isGray, boolean isThumbnail) {
		byte[] data = ImageUtil.getBytesOnLine(url);
		if (data == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves width and height, so a thumbnail needs a quarter of the
			// memory: 400x300 decodes as 200x150.
			options.inSampleSize = isThumbnail ? 2 : 1;
			// decorate passes null through, so an undecodable image returns null and the caller
			// shows the failure text.
			return ImageUtil.decorate(BitmapFactory.decodeByteArray(data, 0, data.length, options), isRound, roundPx,
					isGray);
		} catch (OutOfMemoryError e) {
			// Running out of memory while decoding or decorating counts as a failed load.
			return null;
		}
	}

	private static void setVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
}
