/*
 * Overrides dispatchSetPressed with an empty body, so when the row's pressed state changes nothing
 * is forwarded to the child views and only the row's own drawable state reacts.
 */
package com.veltanex.spuu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 设置页的一行（文字加开关）：整行可点，按下时只有这一行显示按下状态，
 * 不把按下状态传给里面的控件（如不可点的 CheckBox）。
 */
public class MyConfigLinearLayout extends LinearLayout {

	public MyConfigLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		// 不向子控件传递按下状态
	}
}
