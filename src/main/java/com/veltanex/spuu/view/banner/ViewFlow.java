/*
 * Pages are laid out as children side by side, one view width apart, and the view scrolls its own
 * content to show one of them. A drag moves the scroll x. Release flings to a neighbour or snaps
 * to the nearest page through snapToScreen, which starts a Scroller; when it ends, computeScroll
 * calls postViewSwitched to shift the window of loaded views, fetch the new neighbour from the
 * Adapter and notify the FlowIndicator. mCurrentBufferIndex must stay the current view's index in
 * both mLoadedViews and the children, and it moves together with mCurrentAdapterIndex. A
 * self-reposting Runnable drives automatic flipping.
 */
package com.veltanex.spuu.view.banner;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.veltanex.spuu.activity.brandcard.FlowIndicator;

import java.util.LinkedList;

/**
 * 横向翻页控件：由 Adapter 提供每一页，页与页左右并排，手指拖动或快速滑动翻到相邻一页，
 * startAutoFlowTimer() 之后每 timeSpan 毫秒自动翻到下一页。
 * 只保留当前页和左右各一页的视图，所以 Adapter 的条数可以很大（如循环播放时的 Integer.MAX_VALUE）。
 */
public class ViewFlow extends ViewGroup {

	/** 翻到新的一页时回调 */
	public interface ViewSwitchListener {
		/**
		 * @param view 当前页的视图
		 * @param position 当前页在 Adapter 中的位置
		 */
		void onSwitched(View view, int position);
	}

	/**
	 * Marks that no snap is pending, so computeScroll performs no page switch.
	 */
	private static final int INVALID_SCREEN = -1;
	/** 超过这个速度（dp/秒）的滑动翻到相邻页，否则回到离得最近的一页 */
	private static final int SNAP_VELOCITY = 600;

	private final LinkedList<View> mLoadedViews = new LinkedList<View>();
	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMaximumVelocity;
	private final int mSnapVelocity;
	private VelocityTracker mVelocityTracker;

	private Adapter mAdapter;
	/** 翻出去的视图，下一次 getView 时复用 */
	private View mRecycledView;
	/** 当前页在 Adapter 中的位置 */
	private int mCurrentAdapterIndex;
	/** 当前页在 mLoadedViews（也就是子视图）中的下标 */
	private int mCurrentBufferIndex;
	private int mNextScreen = INVALID_SCREEN;
	private boolean mBeingDragged;
	private float mLastMotionX;
	private float mLastMotionY;

	private FlowIndicator mIndicator;
	/** 不同页的个数（指示器画几个点）；-1 表示就是 Adapter 的条数 */
	private int mSideBuffer = -1;
	private long mTimeSpan = 3000;
	private boolean mAutoFlow;

	/**
	 * The task reposts itself on every run, so the timer keeps going until its callbacks are
	 * removed; a tick during a drag only skips the page change.
	 */
	private final Runnable mAutoFlowTask = new Runnable() {
		@Override
		public void run() {
			if (mAdapter != null && getChildCount() > 0 && !mBeingDragged) {
				// A loaded next page is animated to; otherwise the current page is the adapter's
				// last, and the view jumps back to position 0 without animation.
				if (mCurrentBufferIndex < getChildCount() - 1) {
					snapToScreen(mCurrentBufferIndex + 1);
				} else if (mAdapter.getCount() > 1) {
					// 到了最后一页，从头开始
					setSelection(0);
				}
			}
			postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// Converts the dp/s threshold to pixels; at density 3 a fling must exceed 1800 px/s.
		mSnapVelocity = (int) (SNAP_VELOCITY * context.getResources().getDisplayMetrics().density);
	}

	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * @param initialPosition 先显示的那一页
	 */
	public void setAdapter(Adapter adapter, int initialPosition) {
		mAdapter = adapter;
		// Views built by the previous adapter must not be handed to the new one for reuse.
		mRecycledView = null;
		setSelection(initialPosition);
	}

	/** 指示器：翻页和滚动时通知它 */
	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		// The indicator learns about this view first, so it can read the dot count when onSwitched
		// follows.
		mIndicator.setViewFlow(this);
		notifySwitched();
	}

	/** 不同页的个数，用于循环播放（Adapter 条数很大、内容按这个数循环）时指示器画的点数 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		if (mIndicator != null) {
			notifySwitched();
		}
	}

	/** 自动翻页的间隔（毫秒） */
	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	/** 开始自动翻页；手指按住时暂停，松开后重新计时 */
	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removing the task first keeps repeated calls from stacking several timers.
		removeCallbacks(mAutoFlowTask);
		postDelayed(mAutoFlowTask, mTimeSpan);
	}

	/** 直接显示第 position 页（不滚动） */
	public void setSelection(int position) {
		// Any running snap is cancelled and the pending switch is cleared, because the buffer it
		// refers to is about to be rebuilt.
		mScroller.forceFinished(true);
		mNextScreen = INVALID_SCREEN;
		mLoadedViews.clear();
		removeAllViews();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		int count = mAdapter.getCount();
		// Out-of-range positions are clamped; for example, position 10 with 5 items shows item 4.
		position = Math.max(0, Math.min(position, count - 1));
		mCurrentAdapterIndex = position;
		// Loads the page plus up to one neighbour on each side; at position 0 only items 0 and 1
		// are loaded, and the buffer index becomes 0.
		int first = Math.max(0, position - 1);
		int last = Math.min(count - 1, position + 1);
		for (int i = first; i <= last; i++) {
			View child = mAdapter.getView(i, takeRecycledView(), this);
			mLoadedViews.addLast(child);
			addView(child);
		}
		mCurrentBufferIndex = position - first;
		rebindCurrent();
		// Before the first layout the width is 0; onLayout scrolls to the current page again once
		// the width is known.
		scrollTo(mCurrentBufferIndex * getWidth(), 0);
		notifySwitched();
	}

	/**
	 * 当前页最后向 Adapter 取一次（传入它自己的视图复用）：Adapter 在 getView 里顺带设置的
	 * 东西（如指示器上的标题）因此总是当前页的，而不是刚取的相邻页的。
	 */
	private void rebindCurrent() {
		View current = mLoadedViews.get(mCurrentBufferIndex);
		View view = mAdapter.getView(mCurrentAdapterIndex, current, this);
		// When the adapter returns a different view, it replaces the old one at the same child
		// index, so the buffer and the children stay aligned.
		if (view != current) {
			mLoadedViews.set(mCurrentBufferIndex, view);
			removeViewInLayout(current);
			addView(view, mCurrentBufferIndex);
		}
	}

	/** 屏幕旋转等配置变化后，按新的宽度回到当前页 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// onLayout realigns the current page only when no animation is running, so stopping the
		// scroller lets it place the page using the new width.
		mScroller.abortAnimation();
		requestLayout();
		invalidate();
	}

	/** 不同页的个数（指示器的点数） */
	int getViewsCount() {
		// A non-negative side buffer overrides the adapter count; for example, a looping adapter
		// of Integer.MAX_VALUE items with 4 distinct pages shows 4 dots.
		if (mSideBuffer >= 0) {
			return mSideBuffer;
		}
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/**
	 * Hands out the one recycled view at most once, so two getView calls never receive the same
	 * view.
	 */
	private View takeRecycledView() {
		View v = mRecycledView;
		mRecycledView = null;
		return v;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Every child is measured to exactly one page width.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY
				? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(heightSize, heightMode);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Without an exact height, the view takes the tallest child's height.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize : maxHeight;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		positionChildren();
		// While an animation or a drag is running, it owns the scroll position; otherwise the
		// current page is realigned, which also corrects the offset after a width change.
		if (mScroller.isFinished() && !mBeingDragged) {
			scrollTo(mCurrentBufferIndex * getWidth(), 0);
		}
	}

	/** 子视图从左到右一页一页排开 */
	private void positionChildren() {
		int width = getWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i*width to (i+1)*width, so a scroll x of bufferIndex*width shows
			// exactly that child.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && !mScroller.isFinished()) {
			// 按下时正在翻页：直接停到目标页，换页在 computeScroll 里完成
			mScroller.abortAnimation();
			scrollTo(mScroller.getFinalX(), 0);
			invalidate();
		}
		// Touching pauses the auto-flow timer, and lifting or cancelling restarts it with a full
		// interval.
		if (mAutoFlow) {
			if (action == MotionEvent.ACTION_DOWN) {
				removeCallbacks(mAutoFlowTask);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				removeCallbacks(mAutoFlowTask);
				postDelayed(mAutoFlowTask, mTimeSpan);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		// Interception begins only once startDragIfMoved sees a horizontal drag, so taps still
		// reach the page views.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		// Every event is recorded so that the velocity on ACTION_UP reflects the whole gesture.
		mVelocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				startDragIfMoved(ev);
			}
			if (mBeingDragged) {
				float x = ev.getX();
				// deltaX is positive when the finger moves left, which scrolls toward the next
				// page.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				// Scrolling is clamped to the loaded children, so a drag cannot go past the first
				// or last loaded page.
				int maxScrollX = (getChildCount() - 1) * getWidth();
				int newScrollX = Math.max(0, Math.min(maxScrollX, getScrollX() + deltaX));
				scrollTo(newScrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				// A positive velocity is a fling to the right and goes back one page; the index
				// checks skip the fling when there is no loaded neighbour in that direction.
				if (velocityX > mSnapVelocity && mCurrentBufferIndex > 0) {
					snapToScreen(mCurrentBufferIndex - 1);
				} else if (velocityX < -mSnapVelocity && mCurrentBufferIndex < getChildCount() - 1) {
					snapToScreen(mCurrentBufferIndex + 1);
				} else {
					snapToDestination();
				}
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				snapToDestination();
			}
			endDrag();
			break;
		}
		return true;
	}

	/** 横向移动超过触摸阈值且比纵向多时开始拖动，并不让外层再拦截 */
	private void startDragIfMoved(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mLastMotionX);
		float dy = Math.abs(ev.getY() - mLastMotionY);
		if (dx > mTouchSlop && dx > dy) {
			mBeingDragged = true;
			// Restarting from the current x keeps the content from jumping by the slop distance on
			// the first drag move.
			mLastMotionX = ev.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void endDrag() {
		mBeingDragged = false;
		if (mVelocityTracker != null) {
			// The tracker is returned to its pool after each gesture, and onTouchEvent obtains a
			// fresh one on the next.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/** 滚回离当前位置最近的一页 */
	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		// Adding half a width rounds to the nearest page; with a width of 400, a scroll x of 250
		// gives 650 / 400 = 1.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	/** 平滑滚动到第 whichScreen 个子视图，滚完后在 computeScroll 里换页 */
	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is twice the distance in milliseconds, capped at 600; a 200 px move takes
		// 400 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While animating, each frame scrolls and requests another; the first frame after the
		// animation ends performs the pending switch once.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			int direction = mNextScreen - mCurrentBufferIndex;
			mNextScreen = INVALID_SCREEN;
			// A direction of 0 means the snap returned to the current page, so the buffer needs no
			// change.
			if (direction != 0) {
				postViewSwitched(direction);
			}
		}
	}

	/**
	 * 翻过一页后调整缓存：当前页两侧各留一页，另一侧多出的视图移除留作复用，
	 * 新的一侧向 Adapter 取下一页。滚动位置跟着移动，屏幕上看不出变化。
	 */
	private void postViewSwitched(int direction) {
		int count = mAdapter.getCount();
		int width = getWidth();
		// Moving forward: once the index reaches 2, the leftmost view is dropped and kept for
		// reuse, and the others shift one page left, so the scroll x drops by one width and the
		// same page stays on screen.
		if (direction > 0) {
			mCurrentAdapterIndex++;
			mCurrentBufferIndex++;
			if (mCurrentBufferIndex > 1) {
				View old = mLoadedViews.removeFirst();
				removeViewInLayout(old);
				mRecycledView = old;
				mCurrentBufferIndex--;
				positionChildren();
				scrollTo(getScrollX() - width, 0);
			}
			// A new next page is fetched only if the adapter has one.
			if (mCurrentAdapterIndex + 1 < count) {
				View child = mAdapter.getView(mCurrentAdapterIndex + 1, takeRecycledView(), this);
				mLoadedViews.addLast(child);
				addView(child);
			}
		} else {
			mCurrentAdapterIndex--;
			mCurrentBufferIndex--;
			// Moving back: the rightmost view is dropped when more than one page lies after the
			// current one.
			if (mLoadedViews.size() - 1 - mCurrentBufferIndex > 1) {
				View old = mLoadedViews.removeLast();
				removeViewInLayout(old);
				mRecycledView = old;
			}
			// Inserting at index 0 shifts every child one page right, so the buffer index and the
			// scroll x both grow by one width.
			if (mCurrentAdapterIndex - 1 >= 0) {
				View child = mAdapter.getView(mCurrentAdapterIndex - 1, takeRecycledView(), this);
				mLoadedViews.addFirst(child);
				addView(child, 0);
				mCurrentBufferIndex++;
				positionChildren();
				scrollTo(getScrollX() + width, 0);
			}
		}
		rebindCurrent();
		requestLayout();
		notifySwitched();
	}

	private void notifySwitched() {
		if (mIndicator != null) {
			// When no views are loaded, as with an empty adapter, the indicator receives null.
			View current = mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
			mIndicator.onSwitched(current, mCurrentAdapterIndex);
		}
	}

	/**
	 * 通知指示器的滚动位置按"第几个不同页 × 宽度"计算（循环播放时在 0 到 点数×宽度 之间），
	 * 与缓存里视图的实际排列无关。
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int count = getViewsCount();
		int width = getWidth();
		if (mIndicator != null && count > 0 && width > 0) {
			// Example with 3 dots, width 400, adapter index 7 and buffer index 1: pageLeft is 400
			// and base is 0, so dragging halfway to the next page reports 600, which is 1.5 pages.
			int pageLeft = (mCurrentAdapterIndex % count) * width;
			int base = pageLeft - mCurrentBufferIndex * width;
			mIndicator.onScrolled(base + l, t, base + oldl, oldt);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The timer is reposted on reattach because onDetachedFromWindow removed it.
		if (mAutoFlow) {
			removeCallbacks(mAutoFlowTask);
			postDelayed(mAutoFlowTask, mTimeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mAutoFlowTask);
		super.onDetachedFromWindow();
	}
}
