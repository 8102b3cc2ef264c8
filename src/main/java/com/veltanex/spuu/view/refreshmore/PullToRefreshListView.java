package com.veltanex.spuu.view.refreshmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、可加载更多的 ListView，见 PullToRefreshBase。
 */
public class PullToRefreshListView extends PullToRefreshBase {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new InternalListView(context, attrs);
	}

	/** 滚动时通知外层；布局（如数据变化）和设置滚动监听时 ListView 也会回调，这两种不算滚动 */
	private class InternalListView extends ListView {

		private boolean mNotScrolling;

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void layoutChildren() {
			mNotScrolling = true;
			try {
				super.layoutChildren();
			} finally {
				mNotScrolling = false;
			}
		}

		@Override
		public void setOnScrollListener(OnScrollListener l) {
			mNotScrolling = true;
			try {
				super.setOnScrollListener(l);
			} finally {
				mNotScrolling = false;
			}
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			if (!mNotScrolling) {
				onListScrolled();
			}
		}
	}
}
