/*
 * Configures the shared refreshmore container with pulling enabled and no load-more footer; its
 * listener only re-declares the shared interface in this package.
 */
package com.veltanex.spuu.view.refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只能下拉刷新的列表容器（没有加载更多，onMore() 不会被回调），其余见 view.refreshmore.PullToRefreshBase。
 */
public abstract class PullToRefreshBase extends com.veltanex.spuu.view.refreshmore.PullToRefreshBase {

	public interface OnRefreshListener extends com.veltanex.spuu.view.refreshmore.PullToRefreshBase.OnRefreshListener {
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs, true, false);
	}
}
