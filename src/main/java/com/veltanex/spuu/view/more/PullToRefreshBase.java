/*
 * Configures the shared refreshmore container with pulling disabled and the load-more footer
 * enabled; its listener only re-declares the shared interface in this package.
 */
package com.veltanex.spuu.view.more;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只能加载更多的列表容器（没有下拉刷新，onRefresh() 不会被回调），其余见 view.refreshmore.PullToRefreshBase。
 */
public abstract class PullToRefreshBase extends com.veltanex.spuu.view.refreshmore.PullToRefreshBase {

	public interface OnRefreshListener extends com.veltanex.spuu.view.refreshmore.PullToRefreshBase.OnRefreshListener {
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs, false, true);
	}
}
