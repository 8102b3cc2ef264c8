/*
 * Runs on the decode thread and turns each NV21 preview frame into a zxing Result using only its
 * luminance plane. A decode message carries the frame bytes and size. The whole frame is scanned,
 * and in portrait mode a failed attempt is retried on a copy rotated 90 degrees. The outcome goes
 * back to the result handler as one reply per frame, and a quit message stops this thread's
 * looper.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.veltanex.spuu.R;

import java.util.Map;

/**
 * 在解码线程上解一帧 NV21 预览数据（按相机报告的预览宽高），结果发回界面的 handler：
 * 成功是 decode_succeeded（obj 为 Result，data 里带缩略图），失败是 decode_failed。
 */
final class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final Handler resultHandler;
	private final MultiFormatReader multiFormatReader;
	private final boolean portrait;

	DecodeHandler(Handler resultHandler, Map<DecodeHintType, Object> hints, boolean portrait) {
		// Bound to the looper of the thread that constructs it, which is the decode thread's own
		// looper.
		super(Looper.myLooper());
		this.resultHandler = resultHandler;
		this.portrait = portrait;
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			Looper.myLooper().quit();
		}
	}

	private void decode(byte[] data, int width, int height) {
		long start = System.currentTimeMillis();
		// The crop covers the full frame, so the source reads the luminance of every pixel at the
		// reported width and height.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				0, 0, width, height, false);
		Result rawResult = decode(source);
		if (rawResult == null && portrait) {
			// 竖屏拿手机时，横放的条码在相机画面里是竖的：转 90 度再试一次
			source = new PlanarYUVLuminanceSource(rotateLuminance(data, width, height),
					height, width, 0, 0, height, width, false);
			// The rotated source swaps width and height and replaces the original, so the
			// thumbnail comes from the orientation that decoded.
			rawResult = decode(source);
		}

		if (rawResult != null) {
			Log.d(TAG, "Found barcode in " + (System.currentTimeMillis() - start) + " ms");
			Message message = Message.obtain(resultHandler, R.id.decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			// The thumbnail is rendered from whichever source produced the result.
			bundle.putParcelable(DecodeThread.BARCODE_BITMAP, toBitmap(source));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}

	private Result decode(PlanarYUVLuminanceSource source) {
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// decodeWithState reuses the hints set in the constructor instead of setting them
			// again on each call.
			return multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			return null;
		} finally {
			// Reset in finally clears the reader's per-decode state whether the decode succeeds or
			// throws.
			multiFormatReader.reset();
		}
	}

	/**
	 * 亮度平面（NV21 前 width*height 个字节）顺时针转 90 度，宽高互换。
	 */
	private static byte[] rotateLuminance(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			int row = y * width;
			for (int x = 0; x < width; x++) {
				// Pixel (x, y) of a width-by-height image lands at row x, column height-1-y of the
				// rotated one. With width 4 and height 3, pixel (0, 0) goes to index 2, the
				// top-right of the new 3-wide image. Only the first width*height bytes are read,
				// so chroma is ignored.
				rotated[x * height + height - 1 - y] = data[row + x];
			}
		}
		return rotated;
	}

	/**
	 * 解码用的灰度图（缩小一半）做成 Bitmap，给界面显示。
	 */
	private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
		int[] pixels = source.renderThumbnail();
		int width = source.getThumbnailWidth();
		int height = source.getThumbnailHeight();
		return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
	}
}
