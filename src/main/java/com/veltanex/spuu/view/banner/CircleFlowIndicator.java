/*
 * Draws a right-aligned row of page dots with one highlighted dot, and a one-line caption on the
 * left that is ellipsized to end before the dots. The attached ViewFlow supplies the dot count
 * through getViewsCount and calls onSwitched when a page settles and onScrolled while scrolling.
 * Both calls set mOffset, a fractional page position that onDraw turns into the highlighted dot's
 * x. A positive window width, set by setWindowWidth, replaces the text-based desired width and
 * caps the drawing width.
 */
package com.veltanex.spuu.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.veltanex.spuu.activity.brandcard.FlowIndicator;

/**
 * ViewFlow 的圆点指示器：右侧每一页一个圆点（灰色），当前页的点为橙色，随拖动平滑移动；
 * 左侧显示一行文字（如当前新闻的标题），放不下时末尾用省略号。
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	/** 相邻两个圆点中心的距离 */
	private final float mSpacing;

	private ViewFlow mViewFlow;
	/** 当前位置，以页为单位（可带小数，拖动时在两页之间） */
	private float mOffset;
	private String mShowText;
	private int mWindowWidth;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 3.5f * density;
		// Each dot gets a cell four radii wide, twice its diameter; at density 2 the radius is 7
		// px and the cell is 28 px.
		mSpacing = 4 * mRadius;
		mInactivePaint.setColor(0xFFCCCCCC);
		mActivePaint.setColor(0xFFFF6A00);
		mTextPaint.setColor(0xFF333333);
		mTextPaint.setTextSize(14 * density);
	}

	/** 左侧显示的文字 */
	public void setShowText(String text) {
		mShowText = text;
		// A new caption changes the measured size only when the width is derived from the text, so
		// a layout pass is requested only then.
		if (mWindowWidth <= 0) {
			requestLayout();
		}
		invalidate();
	}

	/** 文字大小（像素） */
	public void setTextSize(int size) {
		mTextPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	/** 窗口（屏幕）宽度：控件和文字都不超过这个宽度 */
	public void setWindowWidth(int width) {
		mWindowWidth = width;
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		// 点数可能变了
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		int count = getCount();
		// The modulo maps a large adapter position onto one of the distinct dots; for example,
		// position 7 with 3 dots highlights dot 1.
		mOffset = count > 0 ? position % count : 0;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		int count = getCount();
		int width = mViewFlow == null ? 0 : mViewFlow.getWidth();
		if (count > 0 && width > 0) {
			// h is a scroll x measured in page widths; for example, h = 540 with width 360 gives
			// 1.5, which places the active dot halfway between dots 1 and 2. A negative remainder
			// from % is shifted back into 0..count.
			mOffset = ((float) h / width) % count;
			if (mOffset < 0) {
				mOffset += count;
			}
			invalidate();
		}
	}

	private int getCount() {
		return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// The content height is whichever is taller, a line of text or a dot's diameter.
		int contentHeight = (int) Math.ceil(Math.max(fm.descent - fm.ascent, 2 * mRadius));
		int desiredHeight = contentHeight + getPaddingTop() + getPaddingBottom();
		// 没有给窗口宽度时，按文字加圆点的宽度
		int desiredWidth = mWindowWidth;
		if (desiredWidth <= 0) {
			// Half a cell is left between the text and the dots; with no text, the width is just
			// the dots plus padding.
			float textWidth = mShowText == null ? 0 : mTextPaint.measureText(mShowText) + mSpacing / 2;
			desiredWidth = (int) Math.ceil(textWidth + getCount() * mSpacing) + getPaddingLeft() + getPaddingRight();
		}
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// A view wider than the window width still draws as if it were only the window width.
		if (mWindowWidth > 0 && mWindowWidth < width) {
			width = mWindowWidth;
		}
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		// 圆点靠右排列
		int count = getCount();
		// The dot strip is count cells wide and ends at the right padding, with each dot centred
		// in its cell.
		float dotsLeft = width - getPaddingRight() - count * mSpacing;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(dotsLeft + mSpacing / 2 + i * mSpacing, centerY, mRadius, mInactivePaint);
		}
		if (count > 0) {
			// The fractional mOffset lets the active dot slide between cells; at 0 it sits exactly
			// over dot 0.
			canvas.drawCircle(dotsLeft + mSpacing / 2 + mOffset * mSpacing, centerY, mRadius, mActivePaint);
		}

		// 文字在左侧，宽度到圆点为止
		if (mShowText != null) {
			// The text may extend to half a cell before the dots; if that leaves no room, nothing
			// is drawn.
			float avail = dotsLeft - getPaddingLeft() - mSpacing / 2;
			if (avail > 0) {
				CharSequence text = TextUtils.ellipsize(mShowText, mTextPaint, avail, TextUtils.TruncateAt.END);
				Paint.FontMetrics fm = mTextPaint.getFontMetrics();
				// Shifting the baseline by the midpoint of ascent and descent centres the glyphs
				// vertically on centerY.
				float baseline = centerY - (fm.ascent + fm.descent) / 2;
				canvas.drawText(text, 0, text.length(), getPaddingLeft(), baseline, mTextPaint);
			}
		}
	}
}
