/*
 * A pull-to-refresh-only list; all of its behaviour comes from the view.refresh base, where
 * load-more is turned off.
 */
package com.veltanex.spuu.view.refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只能下拉刷新的 ListView，见 PullToRefreshBase。
 */
public class PullOnlyToRefreshListView extends PullToRefreshBase {

	public PullOnlyToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
