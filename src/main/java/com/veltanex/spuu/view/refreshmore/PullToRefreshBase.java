/*
 * Places a status header just above the padded top and reveals it by scrolling the container to a
 * negative y during a pull. An internal ListView fills the padded area and may carry a clickable
 * footer. mState drives the header and footer texts through updateViews: a pull passes through the
 * pull and release states, and on release it either starts refreshing or returns to idle.
 * Load-more enters its own loading state. While refreshing or loading, canPull blocks pulls and
 * startLoadingMore refuses to start, so each request runs until the caller invokes
 * onRefreshComplete.
 */
package com.veltanex.spuu.view.refreshmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.veltanex.spuu.R;

/**
 * 可下拉刷新、可加载更多的列表容器。
 * 列表上方藏着一个刷新头：列表在顶部时往下拉，拉出整个刷新头后松手回调 onRefresh()；
 * 列表末尾有一个"加载更多"的脚：点击它，或滑动列表到最后一项时回调 onMore()。
 * 调用方取完数据后调用 onRefreshComplete()，刷新头收回、脚复原。
 * view.refresh 与 view.more 中只能下拉刷新、只能加载更多的两种列表也由它实现。
 */
public abstract class PullToRefreshBase extends ViewGroup {

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh();

		/** 加载更多 */
		void onMore();
	}

	/**
	 * Refreshing and loading more both block new pulls and new load-more starts until the state
	 * returns to idle.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;
	private static final int STATE_LOADING_MORE = 4;
	/** 手指移动距离与刷新头拉出距离之比 */
	private static final float FRICTION = 2f;

	private final ListView mRefreshableView;
	private final View mHeader;
	private final TextView mHeaderText;
	private final ProgressBar mHeaderProgress;
	private final View mFooter;
	private final TextView mFooterText;
	private final ProgressBar mFooterProgress;
	private final Scroller mScroller;
	private final int mTouchSlop;

	private OnRefreshListener mOnRefreshListener;
	private int mState = STATE_IDLE;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	/** 上一次列表滚动时是否已在最后一项 */
	private boolean mWasAtEnd;
	/** 能否下拉刷新、能否加载更多 */
	private final boolean mPull;
	private final boolean mMore;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		// The two-argument constructor enables both pulling and load-more.
		this(context, attrs, true, true);
	}

	protected PullToRefreshBase(Context context, AttributeSet attrs, boolean pull, boolean more) {
		super(context, attrs);
		mPull = pull;
		mMore = more;
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated with this as parent only to get layout params; it becomes child 0 and sits
		// before the list.
		mHeader = inflater.inflate(R.layout.ptr_status, this, false);
		mHeaderText = (TextView) mHeader.findViewById(R.id.ptr_text);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.ptr_progress);
		addView(mHeader);

		// The same attrs go to the list, so list-specific XML attributes such as dividers apply to
		// it too.
		mRefreshableView = new InternalListView(context, attrs);
		mRefreshableView.setId(android.R.id.list);
		// XML 里的属性（分隔线、选中背景等）也作用于列表，但可见性、内边距、背景只归本控件
		mRefreshableView.setVisibility(View.VISIBLE);
		mRefreshableView.setPadding(0, 0, 0, 0);
		mRefreshableView.setBackgroundDrawable(null);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Inflated against the list to get ListView layout params; it is added only when load-more
		// is on, so in pull-only mode its click listener never fires.
		mFooter = inflater.inflate(R.layout.ptr_status, mRefreshableView, false);
		mFooterText = (TextView) mFooter.findViewById(R.id.ptr_text);
		mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.ptr_progress);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadingMore();
			}
		});
		// 脚不是数据项：不可选中，点击不走列表的 OnItemClickListener
		if (mMore) {
			mRefreshableView.addFooterView(mFooter, null, false);
		}

		// Sets the idle texts before anything has happened.
		updateViews();
	}

	/** 内部的列表：设置 Adapter、条目点击等都对它操作 */
	public ListView getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** 刷新或加载更多结束：收起刷新头，脚复原 */
	public void onRefreshComplete() {
		// Returns to idle from any state and scrolls the header back out of view.
		mState = STATE_IDLE;
		updateViews();
		smoothScrollTo(0);
	}

	/** 内部列表因手指拖动或惯性滚动时调用：滚到最后一项（即脚露出）时加载更多 */
	protected void onListScrolled() {
		if (!mMore) {
			return;
		}
		// The footer is the list's last item, so this is true when it is visible, which includes
		// an otherwise empty list.
		boolean atEnd = mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1;
		// Only the transition into the end calls onMore; further scrolling at the end does not
		// repeat it, so after completion the user must scroll away and back.
		if (atEnd && !mWasAtEnd) {
			startLoadingMore();
		}
		mWasAtEnd = atEnd;
	}

	private void startLoadingMore() {
		// Without a listener, or while another action runs, the call does nothing; a footer tap
		// during a refresh is ignored.
		if (mState != STATE_IDLE || mOnRefreshListener == null) {
			return;
		}
		mState = STATE_LOADING_MORE;
		updateViews();
		mOnRefreshListener.onMore();
	}

	private void updateViews() {
		// Header text follows the pull states, while the footer only tells loading apart from
		// every other state.
		switch (mState) {
		case STATE_RELEASE_TO_REFRESH:
			mHeaderText.setText(R.string.ptr_release_to_refresh);
			mHeaderProgress.setVisibility(View.GONE);
			break;
		case STATE_REFRESHING:
			mHeaderText.setText(R.string.ptr_refreshing);
			mHeaderProgress.setVisibility(View.VISIBLE);
			break;
		default:
			mHeaderText.setText(R.string.ptr_pull_to_refresh);
			mHeaderProgress.setVisibility(View.GONE);
			break;
		}
		if (mState == STATE_LOADING_MORE) {
			mFooterText.setText(R.string.ptr_loading_more);
			mFooterProgress.setVisibility(View.VISIBLE);
		} else {
			mFooterText.setText(R.string.ptr_more);
			mFooterProgress.setVisibility(View.GONE);
		}
	}

	/** 列表在最顶端（没有内容也算）时才能下拉 */
	private boolean isReadyForPull() {
		if (mRefreshableView.getChildCount() == 0) {
			return true;
		}
		// The first child's top at or below the list's top padding means the list is scrolled
		// fully up.
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	private boolean canPull() {
		return mPull && (mState == STATE_IDLE || mState == STATE_PULL_TO_REFRESH || mState == STATE_RELEASE_TO_REFRESH);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Once dragging starts, returning true takes the rest of the gesture away from the list.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// The gesture is claimed only when the list is at its top, for example a touch on an
			// empty area of a short list.
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfPulled(ev);
			}
			if (mDragging) {
				// Finger travel is halved, so a 200 px move pulls the header out 100 px; upward
				// moves clamp to 0.
				int pull = (int) Math.max(0, (ev.getY() - mDownY) / FRICTION);
				// A negative scroll y moves the content down and exposes the header laid out above
				// the top.
				scrollTo(0, -pull);
				// Release refreshes only if the whole header is showing; with a 120 px header,
				// that takes a 240 px drag.
				mState = pull >= mHeader.getHeight() ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
				updateViews();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// Without a listener, even a full pull just springs back.
				if (mState == STATE_RELEASE_TO_REFRESH && mOnRefreshListener != null) {
					mState = STATE_REFRESHING;
					updateViews();
					// The header stays fully shown while the refresh runs.
					smoothScrollTo(-mHeader.getHeight());
					mOnRefreshListener.onRefresh();
				} else {
					mState = STATE_IDLE;
					updateViews();
					smoothScrollTo(0);
				}
			}
			return true;
		}
		return false;
	}

	/** 列表在顶端、向下移动超过触摸阈值且比横向多时开始下拉 */
	private void startDragIfPulled(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		float dx = Math.abs(ev.getX() - mDownX);
		if (dy > mTouchSlop && dy > dx && isReadyForPull()) {
			mDragging = true;
			// Restarting from this y makes the pull count from here, so the header does not jump
			// by the slop.
			mDownY = ev.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void smoothScrollTo(int y) {
		// Any running scroll is cancelled, so the new one starts from the current position.
		mScroller.forceFinished(true);
		int dy = y - getScrollY();
		mScroller.startScroll(0, getScrollY(), 0, dy, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
		// The header is measured with no height limit, so its natural height sets how far a pull
		// must go.
		mHeader.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The list always fills the padded area exactly.
		mRefreshableView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
		// The spec sizes are used as given whatever their mode, so the container takes the full
		// size the parent offers.
		setMeasuredDimension(width, height);
	}

	/** 刷新头紧贴在列表上方（控件可见区域之外），向下滚动本控件时露出 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		mHeader.layout(left, top - mHeader.getMeasuredHeight(), left + mHeader.getMeasuredWidth(), top);
		mRefreshableView.layout(left, top, left + mRefreshableView.getMeasuredWidth(),
				top + mRefreshableView.getMeasuredHeight());
	}

	/** 滚动时通知外层；布局（如数据变化）和设置滚动监听时 ListView 也会回调，这两种不算滚动 */
	private class InternalListView extends ListView {

		private boolean mNotScrolling;

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void layoutChildren() {
			// A layout pass can move the list's content without any user scroll, so the flag keeps
			// it from counting as one.
			mNotScrolling = true;
			try {
				super.layoutChildren();
			} finally {
				mNotScrolling = false;
			}
		}

		@Override
		public void setOnScrollListener(OnScrollListener l) {
			// Installing a listener also triggers a scroll callback, which the flag likewise
			// suppresses.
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
			// Only real drags and flings reach onListScrolled, which decides whether to load more.
			if (!mNotScrolling) {
				onListScrolled();
			}
		}
	}
}
