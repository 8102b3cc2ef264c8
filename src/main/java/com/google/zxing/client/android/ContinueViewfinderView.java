/*
 * Draws the scanning overlay on top of the camera preview, using the framing rectangle supplied by
 * the camera manager: a dim mask outside the frame, corner marks, and a sweeping line inside it.
 * The view animates itself by re-posting an invalidate of just the frame area every 30 ms from
 * onDraw. drawResultBitmap stops that loop by showing a still image in the frame, and
 * drawViewfinder clears the image so the marks and the loop resume.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.ContinueCameraManager;

/**
 * 盖在相机预览上的取景框：框外半透明遮罩，框的四角，框内上下移动的扫描线。
 * 解码成功后可以把结果图画在框里。
 */
public final class ContinueViewfinderView extends View {

	private static final long ANIMATION_DELAY = 30L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int RESULT_COLOR = 0xb0000000;
	private static final int CORNER_COLOR = 0xff00cc00;
	private static final int LASER_COLOR = 0xff00cc00;
	private static final int LASER_STEP = 5;

	private final Paint paint;
	private final int cornerLength;
	private final int cornerWidth;
	private ContinueCameraManager cameraManager;
	private Bitmap resultBitmap;
	/**
	 * -1 lies above any frame top, so the first draw resets the line to the top edge.
	 */
	private int laserTop = -1;

	public ContinueViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are in dp converted to pixels: at density 2 the corner arms are 32 px long and 8
		// px thick, and the thickness never drops below 1 px.
		cornerLength = (int) (16 * density);
		cornerWidth = Math.max(1, (int) (4 * density));
	}

	public void setCameraManager(ContinueCameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until setCameraManager has been called and the manager can report a
		// frame.
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		// 框外遮罩
		paint.setColor(resultBitmap != null ? RESULT_COLOR : MASK_COLOR);
		// Four strips lie above, left of, right of and below the frame; the +1 keeps the frame's
		// right and bottom edge pixels unmasked.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// 结果图铺满取景框
			paint.setAlpha(0xff);
			canvas.drawBitmap(resultBitmap, null, frame, paint);
			// Returning before postInvalidateDelayed stops the laser animation while a result
			// image is shown.
			return;
		}

		// 四个角
		paint.setColor(CORNER_COLOR);
		// Each corner is two rectangles, a horizontal arm and a vertical arm, both starting at the
		// frame corner.
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		// 扫描线，从上往下循环移动
		if (laserTop < frame.top || laserTop >= frame.bottom - 2) {
			// With frame top 100 and bottom 400, the line is drawn at 100, 105, 110 and so on;
			// once a position of 398 or more has been drawn, the next frame starts again at 100.
			laserTop = frame.top;
		} else {
			laserTop += LASER_STEP;
		}
		paint.setColor(LASER_COLOR);
		// The line is 2 px high and inset by the corner thickness on both sides.
		canvas.drawRect(frame.left + cornerWidth, laserTop, frame.right - cornerWidth, laserTop + 2, paint);

		// 只重画取景框范围
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * 去掉结果图，回到扫描状态。
	 */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * 在取景框里显示解码结果图。
	 */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}
}
