/*
 * Replaces Gallery's speed-based fling with one simulated arrow-key press, so every swipe moves by
 * exactly one item.
 */
package com.veltanex.spuu.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 全屏看图用的 Gallery：一次快速滑动只翻一张图，而不是像 Gallery 默认那样按速度连翻多张。
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向左滑看下一张，向右滑看上一张，借用方向键各移动一项
		int keyCode = velocityX < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// super.onFling is never called, so no velocity-based scroll follows the step.
		return true;
	}
}
