/*
 * Owns a background thread with its own looper, on which a DecodeHandler runs. The constructor
 * builds the zxing hints once. run creates the handler on the new thread, and getHandler blocks
 * callers until that has happened, so start must be called before anyone asks for the handler.
 */
package com.google.zxing.client.android;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：带自己的 Looper，预览帧交给它的 DecodeHandler 去解。
 */
final class DecodeThread extends Thread {

	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final Handler resultHandler;
	private final Map<DecodeHintType, Object> hints;
	private final boolean portrait;
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	/**
	 * formats 为空时识别所有格式；characterSet 为空时由 zxing 自己猜编码。
	 */
	DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats,
			String characterSet, boolean portrait) {
		super("DecodeThread");
		this.resultHandler = resultHandler;
		this.portrait = portrait;
		hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			// Formats are copied into a new Vector, so later changes to the caller's list do not
			// reach the decoder.
			hints.put(DecodeHintType.POSSIBLE_FORMATS, new Vector<BarcodeFormat>(decodeFormats));
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}

	Handler getHandler() {
		try {
			// Blocks until run has created the handler, so called before start it waits until the
			// thread is started.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// 继续
		}
		return handler;
	}

	@Override
	public void run() {
		// prepare must come before the handler is built, since DecodeHandler binds to this
		// thread's looper.
		Looper.prepare();
		handler = new DecodeHandler(resultHandler, hints, portrait);
		handlerInitLatch.countDown();
		// Blocks here handling messages until the handler's quit message stops the looper.
		Looper.loop();
	}
}
