/*
 * Draws a crop rectangle over an image: it dims everything outside the rectangle, outlines it,
 * places a handle beyond the middle of each edge and overlays a dashed rule-of-thirds grid. getHit
 * marks an edge as grabbed when a touch falls within 40 px of it, and growBy and moveBy change the
 * image-space rectangle, keeping it inside the image and no smaller than a minimum size. setup
 * must run before draw and moveBy, because it loads the handle drawables through init.
 */
package com.um.youpai.tv.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.um.youpai.tv.R;

public class HighlightViewSquare extends HighlightViewBase{
	
	private Drawable mResizeDrawableLeft;
	private Drawable mResizeDrawableRight;
	private Drawable mResizeDrawableTop;
	private Drawable mResizeDrawableBottom;
	private PathEffect effects;
	private float widthCap = 60F;
	
	private boolean mMaintainAspectRatio = false;
	private float mInitialAspectRatio;
	private final int mOffset = 4;//文本框距离边界的距离
	
	public HighlightViewSquare( View ctx ){
		super( ctx );
	}
	
	@Override
	public void draw( Canvas canvas ){
		if( mHidden ){
			return;
		}
		Path path = new Path();
		canvas.save();
		RectF viewDrawingRect = new RectF( mImageRect );
		mMatrix.mapRect( viewDrawingRect );
		
		path.addRect( new RectF( mDrawRect ), Path.Direction.CW );
		
		// The difference clip leaves a hole for the rectangle, so mNoFocusPaint darkens only the
		// image area outside it; the outline is drawn after restore so that clip does not cut it.
		canvas.clipPath( path, Region.Op.DIFFERENCE );
		canvas.drawRect( viewDrawingRect, mNoFocusPaint );
		canvas.restore();
		canvas.drawPath( path, mOutlinePaint );
		
		int left = mDrawRect.left;
		int right = mDrawRect.right;
		int top = mDrawRect.top;
		int bottom = mDrawRect.bottom;
		
		int w = mDrawRect.width();
		int h = mDrawRect.height();
		
		int widthWidth = mResizeDrawableLeft.getIntrinsicWidth() / 2;
		int widthHeight = mResizeDrawableLeft.getIntrinsicHeight() / 2;
		int heightHeight = mResizeDrawableTop.getIntrinsicHeight() / 2;
		int heightWidth = mResizeDrawableTop.getIntrinsicWidth() / 2;
		int xMiddle = left + w / 2;
		int yMiddle = top + h / 2;
		
		// Each handle sits mOffset px beyond its edge and is half its intrinsic size thick, with
		// its full intrinsic length centered on the edge.
		mResizeDrawableLeft.setBounds( left - widthWidth - mOffset, yMiddle - widthHeight,
									  left - mOffset, yMiddle + widthHeight );
		mResizeDrawableLeft.draw( canvas );
		
		mResizeDrawableRight.setBounds( right + mOffset, yMiddle - widthHeight,
									   right + mOffset  + widthWidth, yMiddle +widthHeight);
		mResizeDrawableRight.draw( canvas );
		
		mResizeDrawableTop.setBounds( xMiddle - heightWidth, top - mOffset - heightHeight,
									  xMiddle + heightWidth, top - mOffset );
		mResizeDrawableTop.draw( canvas );
		mResizeDrawableBottom.setBounds( xMiddle - heightWidth, bottom + mOffset,
										 xMiddle + heightWidth, bottom + mOffset + heightHeight );
		mResizeDrawableBottom.draw( canvas );
		
		// The dash effect is set only for the grid lines and cleared after them, so other drawing
		// with the outline paint stays solid.
		mOutlinePaint.setPathEffect(effects);
		canvas.drawLine(left, top + h / 3, right, top + h / 3, mOutlinePaint);
		canvas.drawLine(left, top + h * 2 / 3, right, top + h * 2 / 3, mOutlinePaint);
		canvas.drawLine(left + w / 3, top, left + w / 3, bottom, mOutlinePaint);
		canvas.drawLine(left + w * 2 / 3, top, left + w * 2 / 3, bottom, mOutlinePaint);
		
		mOutlinePaint.setPathEffect(null);
	}
	
	public void setup( Matrix m, Rect imageRect, RectF rect, boolean maintainAspectRatio){
		super.setup( m, imageRect, rect );
		mMaintainAspectRatio = maintainAspectRatio;
		
		if( mMaintainAspectRatio ){
			mInitialAspectRatio = mFocusRect.width() / mFocusRect.height();
		}
		
		// The minimum side is 60 px, or the image's shorter side if that is less; for a 40x100
		// image it is 40.
		widthCap = Math.min(60, Math.min(imageRect.width(), imageRect.height())); 
		init();
		
	}
	
	@Override
	public int getHit( float x, float y ){
		Rect r = computeLayout();
		boolean verticalCheck = ( y >= r.top - 40F ) &&
								( y < r.bottom + 40F );
		boolean horizontalCheck = ( x >= r.left - 40F ) &&
								( x < r.right + 40F );
		
		int retval = GROW_NONE;
		// Edge flags are OR'd together, so a touch near a corner sets two edges; the verticalCheck
		// and horizontalCheck tests keep an edge from responding beyond 40 px past the rectangle's
		// ends.
		if( Math.abs( r.left - x ) < 40F && verticalCheck ){
			retval |= GROW_LEFT_EDGE;
		}
		if( Math.abs( r.right - x ) < 40F && verticalCheck ){
			retval |= GROW_RIGHT_EDGE;
		}
		if( Math.abs( r.top - y ) < 40F && horizontalCheck ){
			retval |= GROW_TOP_EDGE;
		}
		if( Math.abs( r.bottom - y ) < 40F && horizontalCheck ){
			retval |= GROW_BOTTOM_EDGE;
		}
		// Not a resize
		if(  retval == GROW_NONE && r.contains( (int)x, (int)y )){
			retval = MOVE;
		}
		return retval;
	}
	
	@Override
	void growBy( float dx, float dy ){
		// When the aspect ratio is kept, a nonzero dx decides dy; dy decides dx only when dx is 0.
		if( mMaintainAspectRatio ){
			if( dx != 0 ){
				dy = dx / mInitialAspectRatio;
			}else if( dy != 0 ){
				dx = dy * mInitialAspectRatio;
			}
		}
		
		RectF r = new RectF( mFocusRect );
		
		// The growth is capped so that the rectangle is never wider or taller than the image.
		if( dx > 0F && ( r.width() + 2 * dx ) > mImageRect.width() ){
			dx = ( mImageRect.width() - r.width() ) / 2F;
			if( mMaintainAspectRatio ){
				dy = dx / mInitialAspectRatio;
			}
		}
		if( dy > 0F && ( r.height() + 2 * dy ) > mImageRect.height() ){
			dy = ( mImageRect.height() - r.height() ) / 2F;
			if( mMaintainAspectRatio ){
				dx = dy * mInitialAspectRatio;
			}
		}
		
		r.inset( -dx, -dy );
		
		if( r.width() < widthCap ){
			r.inset( - ( widthCap - r.width() ) / 2F, 0F );
		}
		
		float heightCap = 0;
		if( mMaintainAspectRatio ){
			heightCap = widthCap / mInitialAspectRatio;
		}else{
			heightCap = widthCap;
		}
		if( r.height() < heightCap ){
			r.inset( 0F, - ( heightCap - r.height() ) / 2F);
		}
		
		// A rectangle that spills past the image is shifted back inside rather than shrunk; in an
		// image spanning 0 to 200, a left edge at -5 moves right by 5.
		if( r.left < mImageRect.left  ){
			r.offset( mImageRect.left - r.left, 0F );
		}else if( r.right > mImageRect.right ){
			r.offset( -( r.right - mImageRect.right ), 0F );
		}
		
		if( r.top < mImageRect.top ){
			r.offset( 0F, mImageRect.top - r.top );
		}else if( r.bottom > mImageRect.bottom ){
			r.offset( 0F, -( r.bottom - mImageRect.bottom ) );
		}
		
		mFocusRect.set( r );
		mDrawRect = computeLayout();
		mContext.invalidate();
	}
	
	private void init(){
		Resources resources = mContext.getResources();
		mResizeDrawableLeft = resources.getDrawable( R.drawable.crop_rect_left );
		mResizeDrawableRight = resources.getDrawable( R.drawable.crop_rect_right );
		mResizeDrawableTop = resources.getDrawable( R.drawable.crop_rect_top );
		mResizeDrawableBottom = resources.getDrawable( R.drawable.crop_rect_bottom );
		// Dashes and gaps are both 5 px, starting 1 px into the pattern.
		effects= new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
	}
	
	@Override 
	public void moveBy(float dx, float dy) {
		Rect invalRect = new Rect( mDrawRect );
		mFocusRect.offset( dx, dy );
		// The whole rectangle is clamped inside the image, first against the left and top edges,
		// then against the right and bottom.
		mFocusRect.offset( Math.max( 0, mImageRect.left - mFocusRect.left ), Math.max( 0f, mImageRect.top - mFocusRect.top ) );
		mFocusRect.offset( Math.min( 0f, mImageRect.right - mFocusRect.right ), Math.min( 0f, mImageRect.bottom - mFocusRect.bottom ) );
		
		mDrawRect = computeLayout();
		invalRect.union( mDrawRect );
		// The redraw area is widened by a full handle size plus 4 px on each side, to cover
		// handles drawn outside the rectangle.
		invalRect.inset( -mResizeDrawableLeft.getIntrinsicWidth() - 4, -mResizeDrawableTop.getIntrinsicHeight() - 4 );
		mContext.invalidate( invalRect );
	}
}
