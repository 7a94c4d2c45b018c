/*
 * Base for overlay shapes that mark a region of an image. It keeps the region in image
 * coordinates, the image bounds, and a matrix that maps them to screen space; computeLayout uses
 * these to derive the rounded screen rect. setup must run first, because it creates the matrix and
 * rects that setBaseMatrix, invalidate and handleMotion use. handleMotion takes a screen delta and
 * a hit code, scales the delta into image space, and routes it to moveBy or to the subclass's
 * growBy. Subclasses supply draw, getHit and growBy.
 */
package com.um.youpai.tv.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public abstract class HighlightViewBase {
	@SuppressWarnings("unused")
	private static final String TAG = "HighlightView";

	/**
	 * Edge codes are bit flags (2, 4, 8, 16) and each corner is their sum, for example 10 = left |
	 * top. MOVE and GROW_NONE are separate values that are compared by equality.
	 */
	public static final int MOVE = 32;
	
	public final static int GROW_NONE        = 1;
	public final static int GROW_TOP_EDGE    = 8;
	public final static int GROW_BOTTOM_EDGE = 16;
	public final static int GROW_LEFT_EDGE   = 2;
	public final static int GROW_RIGHT_EDGE  = 4;
	public final static int GROW_LEFT_TOP = 10;
	public final static int GROW_LEFT_BOTTOM = 18;
	public final static int GROW_RIGHT_TOP = 12;
	public final static int GROW_RIGHT_BOTTOM = 20;
	
	public enum ModifyMode { None, Move, Grow };
	protected View mContext; // The View displaying the image.
	protected boolean mIsFocused;
	protected boolean mHidden;

	protected ModifyMode mMode = ModifyMode.None;
	protected Rect mDrawRect; // in screen space
	protected RectF mImageRect; // in image space
	protected RectF mFocusRect; // in image space
	/**
	 * Image-to-screen matrix, including the host view's padding offset.
	 */
	protected Matrix mMatrix;

	protected Paint mNoFocusPaint = new Paint();
	protected Paint mOutlinePaint = new Paint();
	
	public HighlightViewBase(View ctx) {
		mContext = ctx;
	}
	
	public boolean hasFocus() {
		return mIsFocused;
	}
	
	public void setFocus(boolean f) {
		mIsFocused = f;
	}
	
	/**
	 * mMatrix is created in setup, so setup must run before this. The padding is added because the
	 * image is drawn inside it.
	 */
	public void setBaseMatrix(Matrix m) {
		mMatrix.set(m);
		mMatrix.postTranslate(mContext.getPaddingLeft(), mContext.getPaddingTop());
	}

	public void setHidden(boolean hidden) {
		mHidden = hidden;
	}
	
	/**
	 * The host is invalidated only when the mode actually changes.
	 */
	public void setMode(ModifyMode mode) {
		if (mode != mMode) {
			mMode = mode;
			mContext.invalidate();
		}
	}

	public abstract void draw(Canvas canvas);

	public abstract int getHit(float x, float y);
	
	/**
	 * Example: a focus width of 400 drawn 200 pixels wide turns a screen dx of 10 into 20 image
	 * units. Axes whose edge bits are absent are zeroed. The left and top edges flip the sign, so
	 * dragging them outward, toward negative coordinates, still grows.
	 */
	public void handleMotion(int edge, float dx, float dy) {
		Rect r = computeLayout();
		if (edge == GROW_NONE) {
			return;
		} else if (edge == MOVE) {
			// Convert to image space before sending to moveBy()
			moveBy(dx * (mFocusRect.width() / r.width()),
					dy * (mFocusRect.height() / r.height()));
		} else {
			if (((GROW_LEFT_EDGE | GROW_RIGHT_EDGE) & edge) == 0) {
				dx = 0;
			}
			
			if (((GROW_TOP_EDGE | GROW_BOTTOM_EDGE) & edge) == 0) {
				dy = 0;
			}
			
			// Convert to image space before sending to growBy()
			float xDelta = dx * (mFocusRect.width() / r.width());
			float yDelta = dy * (mFocusRect.height() / r.height());
			
			growBy((((edge & GROW_LEFT_EDGE) != 0) ? -1 : 1) * xDelta,
					(((edge & GROW_TOP_EDGE) != 0) ? -1 : 1) * yDelta);
		}
	}
	
	/**
	 * The second offset wins when the focus rect is larger than the image. The old and new rects,
	 * widened by 10 pixels, are invalidated so the outline strokes are repainted.
	 */
	protected void moveBy(float dx, float dy) {
		Rect invalRect = new Rect(mDrawRect);
		
		mFocusRect.offset(dx, dy);
		
		// Put the cropping rectangle inside image rectangle
		mFocusRect.offset(
				Math.max(0, mImageRect.left - mFocusRect.left),
				Math.max(0, mImageRect.top -  mFocusRect.top));

		mFocusRect.offset(
				Math.min(0, mImageRect.right - mFocusRect.right),
				Math.min(0, mImageRect.bottom - mFocusRect.bottom));
		
		mDrawRect = computeLayout();
		invalRect.union(mDrawRect);
		invalRect.inset(-10, -10);
		mContext.invalidate(invalRect);
	}

    /**
     * Coordinates are truncated to ints, not rounded.
     */
    public Rect getFocusRect(){
        return new Rect((int)mFocusRect.left,(int)mFocusRect.top,(int)mFocusRect.right,(int)mFocusRect.bottom);
    }

	abstract void growBy(float dx, float dy);

	protected Rect computeLayout() {
		RectF r = new RectF(mFocusRect.left, mFocusRect.top,
				mFocusRect.right, mFocusRect.bottom);
		mMatrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top),
				            Math.round(r.right), Math.round(r.bottom));
	}

	public void invalidate() {
		mDrawRect = computeLayout();
	}

	/**
	 * focusRect is kept by reference, so the caller's RectF moves with this highlight, while
	 * imageRect is copied.
	 */
	protected void setup(Matrix m, Rect imageRect, RectF focusRect) {
		mMatrix = new Matrix(m);
		mMatrix.postTranslate(mContext.getPaddingLeft(), mContext.getPaddingTop());
		
		mFocusRect = focusRect;
		mImageRect = new RectF(imageRect);
		mDrawRect = computeLayout();

		mNoFocusPaint.setARGB(200, 50, 50, 50);
		mOutlinePaint.setStrokeWidth(2F);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setAntiAlias(true);
		mOutlinePaint.setColor(Color.WHITE);

		mMode = ModifyMode.None;
	}
	
	public void setNoFocusPaintColor(int color) {
		mNoFocusPaint.setColor(color);
	}

	public void setOutLinePaintColor(int color) {
		mOutlinePaint.setColor(color);
	}
	
}
