/*
 * A load-more-only list whose behaviour comes entirely from the view.more base, where pulling is
 * turned off.
 */
package com.veltanex.spuu.view.more;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只能加载更多的 ListView，见 PullToRefreshBase。
 */
public class PullToMoreListView extends PullToRefreshBase {

	public PullToMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
