/*
 * Starts or stops frame animations on a view. It checks the background and, for an ImageView, the
 * foreground drawable, and acts only on AnimationDrawable instances.
 */
package com.veltanex.spuu.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class AnimeUtils {

	/**
	 * 帧动画(AnimationDrawable)要等窗口获得焦点后才能启动, 所以由 onWindowFocusChanged 调用:
	 * 获得焦点时启动view的背景或图片上的帧动画, 失去焦点时停止.
	 */
	public static void startViewAnimation(View view, boolean hasFocus) {
		if (view == null) {
			return;
		}
		toggle(view.getBackground(), hasFocus);
		if (view instanceof ImageView) {
			toggle(((ImageView) view).getDrawable(), hasFocus);
		}
	}

	/**
	 * Anything that is not an AnimationDrawable, null included, is ignored.
	 */
	private static void toggle(Drawable drawable, boolean start) {
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable anim = (AnimationDrawable) drawable;
			if (start) {
				anim.start();
			} else {
				anim.stop();
			}
		}
	}
}
