/*
 * A view of fixed size that draws a puzzle made from the source bitmaps through a PuzzleDrawBase,
 * chosen by how many bitmaps there are. setDrawIndex asks the draw method to lay out the chosen
 * index at the view's size and then redraws. onTouch turns raw events into press, release, drag,
 * pinch, click and long-press calls on the draw method. The click and long-press checks share the
 * first and last touch points and the moved/released flags.
 */
package com.um.youpai.tv.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class PuzzleView extends View implements View.OnTouchListener {

	private int iCurrentIndex = 0;// 当前curindex
	private int iW = 0, iH = 0;// view的宽高
	private Bitmap[] mSourceBitmaps;// 源图片
	protected Runnable mLongPressRunnable;
	private int mTouchSlop;
	protected boolean isReleased;
	protected boolean isMoved;// 是否移动过
	protected boolean isLongClick;
	private PuzzleDrawBase mDrawMethod;
	private float fFirstPointX = 0.0f;// 第一个点x坐标
	private float fFirstPointY = 0.0f;// 第一个点y坐标
	private float fLastPointX = 0.0f;// 最后更新点x坐标
	private float fLastPointY = 0.0f;// 最后更新点y坐标

	private float fLastDistant = 0.0f;// 最后双指距离
	public PuzzleView(Context context, Bitmap[] sourcebitmaps,
			int w, int h) {
		super(context);
		setBackgroundColor(Color.WHITE);
		iW = w;
		iH = h;
		Log.i("PuzzleView", "view width=" + w + " view heigh=" + h + " iw=" + iW  + " iH=" + iH);
		mTouchSlop = ViewConfiguration.getTouchSlop();
		// Runs after the long-press timeout and acts only if the finger is still down and has not
		// moved. It sets isLongClick so that the release is not also treated as a click.
		mLongPressRunnable = new Runnable() {
			public void run() {
				if (!isReleased && !isMoved) {
					if (mDrawMethod != null)
						mDrawMethod.onLongClick(fLastPointX, fLastPointY,
								PuzzleView.this);
					isLongClick = true;
				}
			}
		};

		mSourceBitmaps = sourcebitmaps;
		// Counts 2 to 9 get their own layout; any other count, including 0, 1 or more than 9,
		// falls back to the two-bitmap layout.
		switch (sourcebitmaps.length) {
		case 2:
			mDrawMethod = new Puzzle2BitmapDraw(context, mSourceBitmaps);
			break;
		case 3:
			mDrawMethod = new Puzzle3BitmapDraw(context, mSourceBitmaps);
			break;
		case 4:
			mDrawMethod = new Puzzle4BitmapDraw(context, mSourceBitmaps);
			break;
		case 5:
			mDrawMethod = new Puzzle5BitmapDraw(context, mSourceBitmaps);
			break;
		case 6:
			mDrawMethod = new Puzzle6BitmapDraw(context, mSourceBitmaps);
			break;
		case 7:
			mDrawMethod = new Puzzle7BitmapDraw(context, mSourceBitmaps);
			break;
		case 8:
			mDrawMethod = new Puzzle8BitmapDraw(context, mSourceBitmaps);
			break;
		case 9:
			mDrawMethod = new Puzzle9BitmapDraw(context, mSourceBitmaps);
			break;
		default:
			mDrawMethod = new Puzzle2BitmapDraw(context, mSourceBitmaps);
			break;
		}
	}

	public Bitmap getPuzzleBitmap(int index, int ScreenW, int ScreenH) {
		return mDrawMethod.getPuzzleBitmap(index, ScreenW, ScreenH, -1,
				null);
	}
	
	/**
	 * Swaps in the shared array and prepares the current index again, so the new order is drawn.
	 */
	public void swapPhotos(int index1,int index2){
		Bitmap tempBitmap = mSourceBitmaps[index1];
		mSourceBitmaps[index1] = mSourceBitmaps[index2];
		mSourceBitmaps[index2] = tempBitmap;
		setDrawIndex(iCurrentIndex);
	}

	public void setDrawIndex(int index) {
		Log.i("Puzzle", "setDrawIndex");
		iCurrentIndex = index;
		mDrawMethod.prepareDraw(iCurrentIndex, iW, iH, null, null);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints and always measures exactly iW by iH.
		super.onMeasure(MeasureSpec.makeMeasureSpec(iW, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(iH, MeasureSpec.EXACTLY));
	}

	@Override
	public void onDraw(Canvas canvas) {
		mDrawMethod.onDraw(canvas);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("Puzzle", "x=" + event.getX() + " Y:" + event.getY());
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			fLastPointX = x;
			fLastPointY = y;

			fFirstPointX = x;
			fFirstPointY = y;

			isReleased = false;
			isMoved = false;
			// 收到提交的touchid
			int touchid = mDrawMethod.onTouchDown(event.getX(), event.getY(),
					this);
			// A long press is scheduled only when the draw method reports a hit, that is, a touch
			// id of 0 or more.
			if (touchid >= 0) {
				isLongClick = false;
				postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
			}

			break;
		}
		case MotionEvent.ACTION_UP: {
			isReleased = true;
			mDrawMethod.onTouchUp(x, y, this);
			// A click needs no move, no long press, and a total shift under the touch slop on both
			// axes. For example, with a slop of 8, a shift of 5px counts as a click.
			if (!isMoved && !isLongClick
					&& ((int) Math.abs(x - fFirstPointX)) < mTouchSlop
					&& ((int) Math.abs(y - fFirstPointY)) < mTouchSlop) {
				mDrawMethod.onClick(x, y, this);
			}
			removeCallbacks(mLongPressRunnable);
			fLastDistant = 0;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (event.getPointerCount() > 1) {
				// 双指缩放
				float distant = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
				if (fLastDistant > 0)
					mDrawMethod.onDoubleTouchMove(fLastDistant, distant, this);
				fLastDistant = distant;
				isMoved = true;
				break;
			}
			// The shift is measured from the previous event, not from the first point, so a slow
			// drag made of small steps may never set isMoved.
			if (Math.abs(fLastPointX - x) > mTouchSlop
					|| Math.abs(fLastPointY - y) > mTouchSlop)
				isMoved = true;
			mDrawMethod.onTouchMove(x, y, fLastPointX, fLastPointY, this);
			fLastPointX = x;
			fLastPointY = y;
			break;
		}
		}

		return true;
	}
}
