/*
 * Drives continuous scanning on the UI thread as a small state machine. The constructor starts the
 * decode thread and the camera preview and asks for the first frame. Each decode_failed reply asks
 * for the next frame. Each decode_succeeded reply saves the frame, hands the result to the
 * activity and asks again. The state field gates new requests so only one frame is in flight.
 * DONE, set by quitSynchronously, makes handleMessage drop every late reply from the decode
 * thread.
 */
package com.google.zxing.client.android;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.ContinueCameraManager;
import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.CaptureContinueActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * 连续扫码界面的消息处理：开预览，向解码线程要一帧帧预览数据；解码成功就把结果交给界面
 * （handleDecode），然后接着要下一帧。
 */
public final class CaptureContinueActivityHandler extends Handler {

	private static final String TAG = CaptureContinueActivityHandler.class.getSimpleName();

	/**
	 * PREVIEW means a frame request is pending, SUCCESS means a result was just handled and a new
	 * request may be made, and DONE means scanning has stopped.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureContinueActivity activity;
	private final DecodeThread decodeThread;
	private final ContinueCameraManager cameraManager;
	private State state;

	public CaptureContinueActivityHandler(CaptureContinueActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet,
			ContinueCameraManager cameraManager) {
		this.activity = activity;
		boolean portrait = activity.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet, portrait);
		decodeThread.start();
		// Starting in SUCCESS lets the restartPreviewAndDecode call below pass its check and
		// request the first frame.
		state = State.SUCCESS;

		this.cameraManager = cameraManager;
		// Preview must be running before the first request, because requestPreviewFrame does
		// nothing while the camera is not previewing.
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (state == State.DONE) {
			// 已退出：解码线程迟到的结果不再处理
			return;
		}
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			Bitmap barcode = bundle == null ? null
					: (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
			saveCapture(barcode);
			activity.handleDecode((Result) message.obj, barcode);
			// 界面可能在 handleDecode 里已经 quitSynchronously 了：那时不再重启
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_failed) {
			// 这一帧没解出来，马上要下一帧
			state = State.PREVIEW;
			// Unlike the success path, this skips the SUCCESS check and does not redraw the
			// viewfinder; it goes straight to another one-shot frame request.
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	public void quitSynchronously() {
		// Set first, so any decode reply already queued, or arriving during the wait below, is
		// dropped by handleMessage.
		state = State.DONE;
		// Stopping preview also clears the camera's pending frame callback, so no further frames
		// reach the decode thread.
		cameraManager.stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try {
			// 最多等半秒，解码中的一帧做完
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Log.w(TAG, "interrupted while waiting for the decode thread");
		}
		// Results posted before the decode thread stopped are purged so they never reach the
		// activity.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	/**
	 * 解出码的那一帧存为应用数据目录下的 temp.jpg，扫码结果的“显示条码”（ShowBarcodeActivity）显示它。
	 */
	private void saveCapture(Bitmap barcode) {
		if (barcode == null) {
			return;
		}
		try {
			OutputStream out = new FileOutputStream(new File(activity.getFilesDir().getParentFile(), "temp.jpg"));
			try {
				// JPEG at quality 90 overwrites any temp.jpg from an earlier scan; the stream is
				// closed in finally even if compress throws, and an IOException is only logged so
				// scanning goes on.
				barcode.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot save the scanned frame", e);
		}
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			activity.drawViewfinder();
		}
	}
}
