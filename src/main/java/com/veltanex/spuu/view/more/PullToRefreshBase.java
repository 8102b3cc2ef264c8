package com.veltanex.spuu.view.more;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltanex.spuu.R;

/**
 * 只能加载更多的列表容器（没有下拉刷新，onRefresh() 不会被回调）。
 * 列表末尾有一个"加载更多"的脚：点击它，或滑动列表到最后一项时回调 onMore()；
 * 调用方取完数据后调用 onRefreshComplete()，脚复原。
 */
public abstract class PullToRefreshBase extends FrameLayout {

	public interface OnRefreshListener {
		/** 下拉刷新（本控件不使用） */
		void onRefresh();

		/** 加载更多 */
		void onMore();
	}

	private final ListView mRefreshableView;
	private final TextView mFooterText;
	private final ProgressBar mFooterProgress;

	private OnRefreshListener mOnRefreshListener;
	private boolean mLoadingMore;
	/** 上一次列表滚动时是否已在最后一项 */
	private boolean mWasAtEnd;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(android.R.id.list);
		// XML 里的属性（分隔线、选中背景等）也作用于列表，但可见性、内边距、背景只归本控件
		mRefreshableView.setVisibility(View.VISIBLE);
		mRefreshableView.setPadding(0, 0, 0, 0);
		mRefreshableView.setBackgroundDrawable(null);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		View footer = LayoutInflater.from(context).inflate(R.layout.ptr_status, mRefreshableView, false);
		mFooterText = (TextView) footer.findViewById(R.id.ptr_text);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.ptr_progress);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadingMore();
			}
		});
		// 脚不是数据项：不可选中，点击不走列表的 OnItemClickListener
		mRefreshableView.addFooterView(footer, null, false);

		updateFooter();
	}

	/** 建立内部的列表，参数里的 XML 属性同样作用于它 */
	protected abstract ListView createRefreshableView(Context context, AttributeSet attrs);

	/** 内部的列表：设置 Adapter、条目点击等都对它操作 */
	public ListView getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** 加载更多结束：脚复原 */
	public void onRefreshComplete() {
		mLoadingMore = false;
		updateFooter();
	}

	/** 内部列表因手指拖动或惯性滚动时调用：滚到最后一项（即脚露出）时加载更多 */
	protected void onListScrolled() {
		boolean atEnd = mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1;
		if (atEnd && !mWasAtEnd) {
			startLoadingMore();
		}
		mWasAtEnd = atEnd;
	}

	private void startLoadingMore() {
		if (mLoadingMore || mOnRefreshListener == null) {
			return;
		}
		mLoadingMore = true;
		updateFooter();
		mOnRefreshListener.onMore();
	}

	private void updateFooter() {
		if (mLoadingMore) {
			mFooterText.setText(R.string.ptr_loading_more);
			mFooterProgress.setVisibility(View.VISIBLE);
		} else {
			mFooterText.setText(R.string.ptr_more);
			mFooterProgress.setVisibility(View.GONE);
		}
	}
}
