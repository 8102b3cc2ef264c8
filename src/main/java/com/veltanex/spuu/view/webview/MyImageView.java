/*
 * Fixes the scale type to FIT_CENTER when constructed; the one-argument constructor passes null
 * attributes to the other, so both paths set it.
 */
package com.veltanex.spuu.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片浏览（MyGallery）里的一张图：按比例缩放、居中、完整显示在控件内。
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		this(context, null);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
