/*
 * Wraps the android.hardware.Camera API for continuous scanning. openDriver opens and configures
 * the camera once and attaches the preview surface. startPreview and stopPreview track a
 * previewing flag that requestPreviewFrame checks before arming a one-shot callback, which
 * forwards a single frame to the requesting handler. closeDriver stops everything and releases the
 * camera. The framing rectangle is computed from screen metrics, cached, and dropped on close.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 连续扫码用的相机管理：打开/关闭相机，开始/停止预览，按需取一帧预览数据交给解码线程，
 * 并给出屏幕上取景框的位置。
 */
public final class ContinueCameraManager {

	private static final String TAG = ContinueCameraManager.class.getSimpleName();

	/**
	 * Side length bounds for the framing square, in pixels.
	 */
	private static final int MIN_FRAME_SIZE = 240;
	private static final int MAX_FRAME_SIZE = 720;

	private final Context context;
	private final FramePreviewCallback previewCallback = new FramePreviewCallback();
	private Camera camera;
	private Rect framingRect;
	private boolean previewing;

	public ContinueCameraManager(Context context) {
		this.context = context;
	}

	/**
	 * 打开相机并把预览画到 holder 上。相机已打开时只更换预览面。
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			Camera theCamera = Camera.open();
			if (theCamera == null) {
				throw new IOException("No back-facing camera");
			}
			camera = theCamera;
			// Configured only when newly opened; a later openDriver with a new surface keeps the
			// existing parameters.
			configure(camera);
		}
		camera.setPreviewDisplay(holder);
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			// Clears any handler left by an armed request, even when preview was already stopped.
			previewCallback.setHandler(null, 0);
			camera.release();
			camera = null;
			framingRect = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// The callback is cleared before stopping and the handler after, so a frame request
			// armed earlier is not delivered once preview is off.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * 下一帧预览数据到来时，发给 handler 一条 message 消息：obj 为 NV21 数据，
	 * arg1/arg2 为相机报告的预览宽高。
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			// The handler is stored before the callback is armed, so the frame finds it; a request
			// made while not previewing is silently dropped.
			previewCallback.setHandler(handler, message);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * 屏幕上取景框的位置：屏幕居中的正方形，边长为屏幕短边的 5/8。
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			// For a 1080 x 1920 screen, 1080*5/8 = 675 is within bounds, giving Rect(202, 622,
			// 877, 1297). On 320 x 480 the result of 200 is raised to 240; the min with the short
			// side keeps the square on screen.
			int size = Math.min(screenWidth, screenHeight) * 5 / 8;
			if (size < MIN_FRAME_SIZE) {
				size = Math.min(MIN_FRAME_SIZE, Math.min(screenWidth, screenHeight));
			} else if (size > MAX_FRAME_SIZE) {
				size = MAX_FRAME_SIZE;
			}
			int left = (screenWidth - size) / 2;
			int top = (screenHeight - size) / 2;
			framingRect = new Rect(left, top, left + size, top + size);
			Log.d(TAG, "Calculated framing rect: " + framingRect);
		}
		return framingRect;
	}

	/**
	 * 竖屏时预览画面转 90 度显示；预览尺寸取相机支持的、最接近屏幕（按横向算）的一种。
	 */
	private void configure(Camera theCamera) {
		boolean portrait = context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT;
		Camera.Parameters parameters = theCamera.getParameters();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width is taken as the long side so that portrait screens are compared against
		// landscape-shaped preview sizes.
		int wantWidth = Math.max(dm.widthPixels, dm.heightPixels);
		int wantHeight = Math.min(dm.widthPixels, dm.heightPixels);
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null && !sizes.isEmpty()) {
			Camera.Size best = null;
			long bestDiff = Long.MAX_VALUE;
			for (Camera.Size s : sizes) {
				// Picks the closest size by area, computed in long to avoid int overflow. For a
				// 1920 x 1080 target, 1920 x 1080 (diff 0) beats 1280 x 720 (diff 1152000). On
				// ties the earlier size wins, because the test is strict.
				long diff = Math.abs((long) s.width * s.height - (long) wantWidth * wantHeight);
				if (diff < bestDiff) {
					bestDiff = diff;
					best = s;
				}
			}
			parameters.setPreviewSize(best.width, best.height);
		}
		try {
			theCamera.setParameters(parameters);
		} catch (RuntimeException e) {
			// 个别机器不接受设定的参数，就用相机默认值
			Log.w(TAG, "Camera rejected parameters", e);
		}
		if (portrait) {
			// Rotates only the on-screen preview; the frame bytes stay in sensor orientation,
			// which is why portrait decoding also tries a rotated copy.
			theCamera.setDisplayOrientation(90);
		}
	}

	/**
	 * 一次性的预览回调：把这一帧原样转给请求它的 handler。
	 */
	private static final class FramePreviewCallback implements Camera.PreviewCallback {

		private Handler handler;
		private int message;

		void setHandler(Handler handler, int message) {
			this.handler = handler;
			this.message = message;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler thePreviewHandler = handler;
			if (thePreviewHandler != null && data != null) {
				// The size is read from the camera for each frame and sent as arg1/arg2, with the
				// bytes as obj.
				Camera.Size size = camera.getParameters().getPreviewSize();
				thePreviewHandler.obtainMessage(message, size.width, size.height, data).sendToTarget();
				// Cleared after one delivery, so each request produces at most one message even if
				// another frame arrives.
				handler = null;
			} else {
				Log.d(TAG, "Got preview frame, but no handler for it");
			}
		}
	}
}
