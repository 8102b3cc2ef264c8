/*
 * Draws the image normally and then strokes a rectangle around the view's edges with a paint that
 * setBorderWidth and setColor configure. Each setter calls invalidate, so the border changes on
 * the next draw.
 */
package com.veltanex.spuu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带边框的 ImageView：在图片上沿四周画一圈 borderWidth 宽、color 颜色的边框。
 */
public class MyImageView extends ImageView {

	private final Paint mBorderPaint = new Paint();
	private int mBorderWidth;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// STROKE makes drawRect paint only the outline, so the image inside is not covered.
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	/** 边框宽度（像素） */
	public void setBorderWidth(int borderWidth) {
		mBorderWidth = borderWidth;
		mBorderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	/** 边框颜色 */
	public void setColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The width starts at 0, so no border is drawn until setBorderWidth gives a positive
		// width.
		if (mBorderWidth > 0) {
			// 描边以线中心为准，向内收半个线宽，整条边框都在控件内
			float half = mBorderWidth / 2f;
			// For a width of 4, the rectangle runs from 2 to getWidth() - 2, and the stroke covers
			// pixels 0 to 4 on each edge.
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mBorderPaint);
		}
	}
}
