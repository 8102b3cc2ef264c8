/*
 * Adds nothing to PullToRefreshBase except a constructor for layout inflation, which passes
 * context and attributes straight through.
 */
package com.veltanex.spuu.view.refreshmore;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可下拉刷新、可加载更多的 ListView，见 PullToRefreshBase。
 */
public class PullToRefreshListView extends PullToRefreshBase {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
