package com.um.youpai.tv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: every child is a page the size of this view, laid out side by side, and
 * snapToScreen scrolls smoothly to one of them.
 */
public class ScrollLayout extends ViewGroup {
	private final Scroller mScroller;
	private int mCurScreen;
	/** One animation frame of the scroll; it posts itself until the scroll ends. */
	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * w, 0);
		}
	}

	/** Scrolls to page index (clamped to the pages there are). */
	public void snapToScreen(int index) {
		mCurScreen = Math.max(0, Math.min(index, getChildCount() - 1));
		int dx = mCurScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) / 2 + 200);
		removeCallbacks(mStep);
		postOnAnimation(mStep);
	}
}
