package com.um.youpai.tv.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose display matrix is a base matrix, which fits the bitmap into the view (centred,
 * upscaled at most 2x), followed by a supplementary matrix for the user's zoom and pan. The
 * matrix maps bitmap pixels to the view's content area with no rotation.
 */
public class ImageViewTouchBase extends ImageView {

	/** Receives each bitmap the view stops showing. */
	public interface Recycler {
		void recycle(Bitmap b);
	}

	/** Holds the bitmap now shown, or null. */
	protected static final class Displayed {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}

	protected final Displayed mBitmapDisplayed = new Displayed();
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private Recycler mRecycler;

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setRecycler(Recycler r) {
		mRecycler = r;
	}

	/**
	 * Shows b fitted into the view; resetSupp also drops the zoom and pan. Before the first layout
	 * the fit is computed in onLayout.
	 */
	public void setImageBitmapResetBase(Bitmap b, boolean resetSupp) {
		super.setImageBitmap(b);
		Bitmap old = mBitmapDisplayed.mBitmap;
		mBitmapDisplayed.mBitmap = b;
		if (old != null && old != b && mRecycler != null) {
			mRecycler.recycle(old);
		}
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		fitBase();
	}

	public void clear() {
		setImageBitmapResetBase(null, true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitBase();
	}

	private void fitBase() {
		Bitmap b = mBitmapDisplayed.mBitmap;
		mBaseMatrix.reset();
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (b != null && w > 0 && h > 0) {
			float scale = Math.min(Math.min(w / b.getWidth(), h / b.getHeight()), 2F);
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((w - b.getWidth() * scale) / 2F, (h - b.getHeight() * scale) / 2F);
		}
		setImageMatrix(getImageViewMatrix());
	}

	private Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	private float getValue(Matrix m, int i) {
		m.getValues(mValues);
		return mValues[i];
	}

	/** The user's zoom; 1 is the fitted size. */
	protected float getScale() {
		return getValue(mSuppMatrix, Matrix.MSCALE_X);
	}

	/** At most 4 screen pixels per bitmap pixel, and never below the fitted size. */
	private float maxZoom() {
		return Math.max(1F, 4F / getValue(mBaseMatrix, Matrix.MSCALE_X));
	}

	/** Zooms to scale (clamped to 1..maxZoom) about (cx, cy), then recentres. */
	protected void zoomTo(float scale, float cx, float cy) {
		if (mBitmapDisplayed.mBitmap == null) {
			return;
		}
		scale = Math.max(1F, Math.min(scale, maxZoom()));
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, cx, cy);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}

	/** Animated zoom, one step per frame over durationMs. */
	protected void zoomTo(final float scale, final float cx, final float cy, final float durationMs) {
		final float from = getScale();
		final long start = SystemClock.uptimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - start);
				zoomTo(from + (scale - from) * t / durationMs, cx, cy);
				if (t < durationMs) {
					postDelayed(this, 16);
				}
			}
		});
	}

	protected void zoomIn() {
		zoomTo(getScale() * 1.25F, getWidth() / 2F, getHeight() / 2F);
	}

	protected void zoomOut() {
		zoomTo(getScale() / 1.25F, getWidth() / 2F, getHeight() / 2F);
	}

	protected void postTranslate(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
	}

	/** Pans the image by view pixels. */
	protected void panBy(float dx, float dy) {
		postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * On each axis asked for: centres the image where it is smaller than the view, otherwise pulls
	 * a gap at an edge closed.
	 */
	protected void center(boolean horizontal, boolean vertical) {
		Bitmap b = mBitmapDisplayed.mBitmap;
		if (b == null) {
			return;
		}
		RectF r = new RectF(0, 0, b.getWidth(), b.getHeight());
		getImageViewMatrix().mapRect(r);
		float dx = horizontal ? centerDelta(r.left, r.right, getWidth() - getPaddingLeft() - getPaddingRight()) : 0;
		float dy = vertical ? centerDelta(r.top, r.bottom, getHeight() - getPaddingTop() - getPaddingBottom()) : 0;
		postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	private static float centerDelta(float start, float end, float size) {
		if (end - start < size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
