/*
 * A circular highlight whose focus rect is the square bounding the circle. It draws two concentric
 * circles, the inner one at 75% of the outer radius, as its outline. A hit on the ring band means
 * grow, inside it means move, and farther out means none. It grows evenly in both axes down to a
 * minimum diameter of Cap. It moves only as far as keeps the centre roughly within the image, so
 * about half the circle can hang outside.
 */
package com.um.youpai.tv.ui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

public class HighlightViewCircle extends HighlightViewBase {
	
	
	/**
	 * Minimum diameter in image units; setup lowers it to the circle's diameter when that is below
	 * 80.
	 */
	private float Cap = 80F;
	/**
	 * The inner circle's radius is the outer radius times (1 - RING_RATIO).
	 */
	public static final float RING_RATIO = 0.25F;
	public HighlightViewCircle(View ctx) {
		super(ctx);
	}

	@Override
	public void draw(Canvas canvas) {
		if(mHidden) return;
		Path circle = new Path();
		canvas.save();
		
		float width = mDrawRect.width();
		float height = mDrawRect.height();
		circle.addCircle(mDrawRect.left + width/2,
						 mDrawRect.top  + height/2,
						 width/2,Path.Direction.CW);
		circle.addCircle(mDrawRect.left + width/2,
				mDrawRect.top  + height/2,
				(width/2) * (1 - RING_RATIO),Path.Direction.CW);
		canvas.clipPath(circle, Region.Op.DIFFERENCE);
	    canvas.restore();
        canvas.drawPath(circle, mOutlinePaint);
	
	}
	@Override
	public int getHit(float x, float y){
		Rect r = computeLayout();
		float distX = x - r.centerX();
		float distY = y - r.centerY();
		int distanceFromCenter = (int) Math.sqrt(distX * distX + distY * distY);
		int radius = mDrawRect.width() / 2;
		int delta = distanceFromCenter - radius;

		// Within a quarter of the width either side of the ring grows, by the side's edge so that
		// dragging outward grows; the inside moves, and farther out is no hit
		int retval;
		if (Math.abs(delta) <= mDrawRect.width() / 4) {
			retval = x < r.centerX() ? GROW_LEFT_EDGE : GROW_RIGHT_EDGE;
		} else if (distanceFromCenter < radius) {
			retval = MOVE;
		}else {
			retval = GROW_NONE;
		}
		return retval;
	}
	
	@Override
	public void moveBy(float dx, float dy) {
		Rect invalRect = new Rect(mDrawRect);
		// Half the width, with the width floored at Cap, is how far the circle may extend past
		// each image edge.
		int midWF = (int)(mFocusRect.width() < Cap ? Cap: mFocusRect.width())/2;
		mFocusRect.offset(dx, dy);
		// Put the cropping rectangle inside image rectangle
		//left
		mFocusRect.offset(mFocusRect.left >= mImageRect.left - midWF ? 0: (mImageRect.left - midWF)-mFocusRect.left ,
						  mFocusRect.top >= mImageRect.top - midWF ? 0: (mImageRect.top - midWF)-mFocusRect.top );
		
		//right
		mFocusRect.offset(mFocusRect.left <= mImageRect.right - midWF ? 0:(mImageRect.right + midWF)-mFocusRect.right,
						 !(mFocusRect.top <= mImageRect.bottom - midWF) ? (mImageRect.bottom + midWF)-mFocusRect.bottom : 0 );
		
		mDrawRect = computeLayout();
		invalRect.union(mDrawRect);
		invalRect.inset(-10, -10);
		mContext.invalidate(invalRect);
	}
	@Override
	void growBy(float dx, float dy) {
		if(Math.abs(dx) > Math.abs(dy)) {
			dy = dx;
        } else {
        	dx = dy;
        }
		
		RectF r = new RectF(mFocusRect);
		if (dx > 0F && r.width() + 2 * dx > mImageRect.width()) {
			float adjustment = (mImageRect.width() - r.width()) / 2F;
			dx = adjustment;
			dy = adjustment ;
		}
		if (dy > 0F && r.height() + 2 * dy > mImageRect.height()) {
			float adjustment = (mImageRect.height() - r.height()) / 2F;
			dx = adjustment ;
			dy = adjustment ;
		}
		
		r.inset(-dx, -dy);

		// Don't let the cropping rectangle get too small
		if (r.width() < Cap) {
			r.inset(-(Cap - r.width()) / 2F, 0);
		}
		if (r.height() < Cap) {
			r.inset(0, -(Cap - r.height()) / 2F);
		}
		
		// Put the cropping rectangle inside the image rectangle
		if (r.left < mImageRect.left) {
			r.offset(mImageRect.left - r.left, 0);
		} else if (r.right > mImageRect.right) {
			r.offset(-(r.right - mImageRect.right), 0);
		}
		
		if (r.top < mImageRect.top) {
			r.offset(0, mImageRect.top - r.top);
		} else if (r.bottom > mImageRect.bottom) {
			r.offset(0, -(r.bottom - mImageRect.bottom));
		}
		
		mFocusRect.set(r);
		
		mDrawRect = computeLayout();
		mContext.invalidate();
	}
	/**
	 * The radius is clamped to half the shorter image side and the circle is centred. Example: an
	 * 800x600 image with a requested radius of 400 gives radius 300, a 600-wide square, and Cap
	 * 80.
	 */
	public void setup(Matrix m, Rect imageRect, float cropRectRadius) {

		float radius = Math.min(cropRectRadius, Math.min(imageRect.width(), imageRect.height()) / 2);
		RectF cropRect = new RectF(imageRect.centerX()-radius,imageRect.centerY()-radius,imageRect.centerX()+radius,imageRect.centerY()+radius);
		Cap = Math.min(80, radius * 2);
		super.setup(m, imageRect, cropRect);
	}
}
