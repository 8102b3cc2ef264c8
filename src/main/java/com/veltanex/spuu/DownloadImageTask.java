/*
 * Loads an image from the network for an ImageView. doInBackground fetches the bitmap through
 * ImgService on a worker thread. onPostExecute then runs on the main thread, records the bitmap in
 * the caller's two maps under key and shows it. The maps belong to the caller and are only written
 * here from the main thread.
 */
package com.veltanex.spuu;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.veltanex.spuu.sping.service.ImgService;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * ImgService 本地没有图片时用它下载: execute(url) 在后台经 ImgService.getBitmapOnLine 下载(并存盘),
 * 然后在主线程把图片放入 bitmapMap / allImageView 的 key 下并显示到 imageView.
 */
public class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {

	private ImgService imgService;
	private ImageView imageView;
	private HashMap<String, SoftReference<Bitmap>> bitmapMap;
	private HashMap<String, ImageView> allImageView;
	private String key;

	public DownloadImageTask(ImgService imgService, ImageView imageView, HashMap<String, SoftReference<Bitmap>> bitmapMap,
			HashMap<String, ImageView> allImageView, String key) {
		this.imgService = imgService;
		this.imageView = imageView;
		this.bitmapMap = bitmapMap;
		this.allImageView = allImageView;
		this.key = key;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first URL given to execute is used; calling execute with no argument throws
		// ArrayIndexOutOfBoundsException.
		return imgService.getBitmapOnLine(params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// 下载失败时 imageView 保持原样
		if (result == null) {
			return;
		}
		bitmapMap.put(key, new SoftReference<Bitmap>(result));
		allImageView.put(key, imageView);
		if (imageView != null) {
			imageView.setImageBitmap(result);
		}
	}
}
