/*
 * Supplies the background fetch for ImageWorker. It downloads the bytes once, reads only the
 * dimensions, then decodes again with a power-of-two sample size.
 */
package com.veltanex.spuu.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.veltanex.spuu.util.ImageUtil;

/**
 * 从网络下载图片的 ImageWorker. 解码时按 imageSize 缩小: 宽高都不小于 imageSize 的前提下尽量少占内存.
 */
public class ImageFetcher extends ImageWorker {

	private int mImageSize;

	/**
	 * @param imageSize 目标边长(像素), 解码后的图片宽高至少为此值(原图更小时保持原尺寸)
	 */
	public ImageFetcher(Context context, int imageSize) {
		super(context);
		mImageSize = imageSize;
	}

	@Override
	protected Bitmap processBitmap(String url) {
		byte[] data = ImageUtil.getBytesOnLine(url);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		if (mImageSize > 0) {
			// Doubles the sample size while both halved sides still reach the target. For example,
			// a 1000x800 image with imageSize 200 stops at 4, giving 250x200; an imageSize of 0 or
			// less keeps 1.
			while (options.outWidth / (sampleSize * 2) >= mImageSize
					&& options.outHeight / (sampleSize * 2) >= mImageSize) {
				sampleSize *= 2;
			}
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
