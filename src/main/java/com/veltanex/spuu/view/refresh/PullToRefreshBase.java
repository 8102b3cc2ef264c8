package com.veltanex.spuu.view.refresh;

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
 * 只能下拉刷新的列表容器（没有加载更多，onMore() 不会被回调）。
 * 列表上方藏着一个刷新头：列表在顶部时往下拉，拉出整个刷新头后松手回调 onRefresh()；
 * 调用方取完数据后调用 onRefreshComplete() 收回刷新头。
 */
public abstract class PullToRefreshBase extends ViewGroup {

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh();

		/** 加载更多（本控件不使用） */
		void onMore();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;
	/** 手指移动距离与刷新头拉出距离之比 */
	private static final float FRICTION = 2f;

	private final ListView mRefreshableView;
	private final View mHeader;
	private final TextView mHeaderText;
	private final ProgressBar mHeaderProgress;
	private final Scroller mScroller;
	private final int mTouchSlop;

	private OnRefreshListener mOnRefreshListener;
	private int mState = STATE_IDLE;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeader = LayoutInflater.from(context).inflate(R.layout.ptr_status, this, false);
		mHeaderText = (TextView) mHeader.findViewById(R.id.ptr_text);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.ptr_progress);
		addView(mHeader);

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(android.R.id.list);
		// XML 里的属性（分隔线、选中背景等）也作用于列表，但可见性、内边距、背景只归本控件
		mRefreshableView.setVisibility(View.VISIBLE);
		mRefreshableView.setPadding(0, 0, 0, 0);
		mRefreshableView.setBackgroundDrawable(null);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		updateHeader();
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

	/** 刷新结束：收起刷新头 */
	public void onRefreshComplete() {
		mState = STATE_IDLE;
		updateHeader();
		smoothScrollTo(0);
	}

	private void updateHeader() {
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
	}

	/** 列表在最顶端（没有内容也算）时才能下拉 */
	private boolean isReadyForPull() {
		if (mRefreshableView.getChildCount() == 0) {
			return true;
		}
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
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
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfPulled(ev);
			}
			if (mDragging) {
				int pull = (int) Math.max(0, (ev.getY() - mDownY) / FRICTION);
				scrollTo(0, -pull);
				mState = pull >= mHeader.getHeight() ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
				updateHeader();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (mState == STATE_RELEASE_TO_REFRESH && mOnRefreshListener != null) {
					mState = STATE_REFRESHING;
					updateHeader();
					smoothScrollTo(-mHeader.getHeight());
					mOnRefreshListener.onRefresh();
				} else {
					mState = STATE_IDLE;
					updateHeader();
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
			mDownY = ev.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void smoothScrollTo(int y) {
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
		mHeader.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mRefreshableView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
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
}
