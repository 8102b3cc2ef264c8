/*
 * Bitmap helpers for the image loaders: decoding resources, turning URLs into name keys, rounding
 * and darkening images, and a blocking HTTP fetch. decorate chains rounding and then graying, and
 * getBitmapOnLine builds on getBytesOnLine. handleImage and getRoundedCornerBitmap draw into a new
 * ARGB_8888 bitmap of the same size and return it, leaving the input as it was.
 */
package com.veltanex.spuu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片处理工具
 */
public class ImageUtil {

	/**
	 * 以省内存的方式(RGB_565)读取本地资源图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, so a 100x100 image takes
		// 20,000 bytes and transparent areas decode as opaque.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// These two flags let older systems reclaim the pixel memory; newer platforms ignore them.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeResource(context.getResources(), resId, opt);
	}

	/**
	 * 把图片URL变成可作文件名/缓存键的字符串: 去掉协议头, 其余非字母数字和 . - _ 的字符换成 _ .
	 * 例如 http://a.com/img/1.png 变成 a.com_img_1.png
	 */
	public static String parseUrlToName(String url) {
		String name = url;
		// Only the first "://" is stripped; a URL without one is substituted in full.
		int index = name.indexOf("://");
		if (index >= 0) {
			name = name.substring(index + 3);
		}
		// Query strings are flattened as well: a.com/p?id=1&s=2 becomes a.com_p_id_1_s_2.
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * 返回图片的灰暗版本(去色并调暗), 用于未激活/不可用的状态. 原图不变.
	 */
	public static Bitmap handleImage(Bitmap bitmap) {
		Bitmap dark = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dark);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrix dim = new ColorMatrix();
		dim.setScale(0.7f, 0.7f, 0.7f, 1f);
		// postConcat applies the scale after desaturation. A pixel (200,100,50) first becomes
		// gray, about 118, and then about 82 in each channel; alpha stays at its full value.
		matrix.postConcat(dim);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return dark;
	}

	/**
	 * 返回圆角版本, roundPx 为圆角半径(像素)
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Starts from fully transparent, so the corners outside the rounded rectangle stay
		// transparent.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps image pixels only where the rounded rectangle was drawn, so the image takes
		// that shape and the rectangle's own colour is discarded.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 按需切成圆角(isRound, 半径 roundPx), 再按需变暗(isGray); bitmap 为 null 时返回 null
	 */
	public static Bitmap decorate(Bitmap bitmap, boolean isRound, float roundPx, boolean isGray) {
		// Rounding runs first, so the gray pass works on the shaped image, and handleImage keeps
		// alpha, so the corners stay transparent.
		if (bitmap != null && isRound) {
			bitmap = getRoundedCornerBitmap(bitmap, roundPx);
		}
		if (bitmap != null && isGray) {
			bitmap = handleImage(bitmap);
		}
		return bitmap;
	}

	/**
	 * 同步下载并解码网络图片, 失败返回 null. 须在工作线程调用.
	 */
	public static Bitmap getBitmapOnLine(String imageUrl) {
		byte[] data = getBytesOnLine(imageUrl);
		if (data == null) {
			return null;
		}
		try {
			// decodeByteArray returns null for data that is not a decodable image, and an
			// out-of-memory error while decoding is also turned into null.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * 同步GET下载, 返回响应内容; 地址为空、非200或出错时返回 null.
	 */
	public static byte[] getBytesOnLine(String imageUrl) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			// Allows 10 s to connect and 30 s per read. A timeout throws, is caught below, and the
			// method returns null.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			return StreamUtils.read(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early return for a non-200 response.
				conn.disconnect();
			}
		}
	}
}
