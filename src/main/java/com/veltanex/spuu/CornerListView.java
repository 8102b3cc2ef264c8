/*
 * Builds its rounded background and its selector in code. On every touch-down it swaps in a new
 * selector shaped for the row under the finger before normal touch handling runs.
 */
package com.veltanex.spuu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 圆角列表：整体是白底灰边的圆角框，按下条目时的选中背景按条目位置取圆角
 * （只有一条时四角都圆，第一条上边圆，最后一条下边圆，中间的直角），与外框吻合。
 */
public class CornerListView extends ListView {

	private final float mRadius;

	public CornerListView(Context context) {
		this(context, null);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp in pixels, shared by the border and the highlight; at density 2 that is 16 px.
		mRadius = 8 * context.getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setStroke(1, 0xFFCCCCCC);
		bg.setCornerRadius(mRadius);
		setBackgroundDrawable(bg);
		setSelector(pressedDrawable(true, true));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Chosen on ACTION_DOWN so the new shape is in place before the row is drawn pressed; a
		// touch outside any row keeps the previous selector.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != AdapterView.INVALID_POSITION) {
				int last = getAdapter().getCount() - 1;
				setSelector(pressedDrawable(position == 0, position == last));
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** 选中背景：top/bottom 表示上边/下边是否圆角 */
	private GradientDrawable pressedDrawable(boolean top, boolean bottom) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(0xFFDDE6F0);
		float t = top ? mRadius : 0;
		float b = bottom ? mRadius : 0;
		// Radii come in x/y pairs clockwise from the top-left, so the first four values round the
		// top corners and the last four round the bottom ones.
		d.setCornerRadii(new float[] { t, t, t, t, b, b, b, b });
		return d;
	}
}
