/*
 * Shows a drawable inside a rectangle that turns about its own center, with an outline, an
 * optional top-left handle and a required bottom-right handle drawn while focused. The rectangle
 * is kept in image coordinates in mFocusRect, and computeLayout maps it through mMatrix into view
 * coordinates in mDrawRect, which draw and getHit use. A drag on the bottom-right handle both
 * rotates and scales: rotateBy follows the touch's angle around the center, and growBy follows its
 * distance from the center. setup must run before draw, getHit or growBy, because it supplies the
 * drawables and the size limits.
 */
package com.um.youpai.tv.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

public class HighlightViewScraw extends HighlightViewBase{
	private Drawable mScrawDrawable;
	private Drawable mResizeDrawableLeftTop;
	private Drawable mResizeDrawableRightBottom;
	private float widthCap = 60F;
	private float mAngle;//旋转角
	private float mScrawMaxW = 60F;//最大宽度
	private float mScrawMaxH = 60F;
	// The touch's angle at the last rotation step; below 0 until a drag gesture's first step.
	float lastAngle = -1f;
	
	private boolean mMaintainAspectRatio = false;
	private float mInitialAspectRatio;

	protected ModifyMode mMode = ModifyMode.None;
	
	public enum ModifyMode {
		None,
		Center,
		LeftTop,
		LeftBottom,
		RightTop,
		RightBottom;
	}

	public HighlightViewScraw( View ctx ) {
		super( ctx );
	}
	
	/**
	 * Rotates the target about the origin point by angle degrees, opposite to Canvas.rotate, so
	 * passing mAngle maps a screen touch back into the unrotated frame; with mAngle 90, a point 10
	 * px right of the center maps to 10 px above it.
	 */
	public static float[] RotatePoint( float xTarget ,float yTarget ,float xOrg ,float yOrg ,float angle ){
		float X = xTarget - xOrg;
		float Y = yTarget - yOrg;
		float[] tmpPt = new float[2];
		double tmpAngle=   angle/180F*Math.PI;  
		tmpPt[0] = (float) (X   *   Math.cos(tmpAngle)   + Y   *  Math.sin(tmpAngle)   + xOrg);
		tmpPt[1] = (float) (Y   *   Math.cos(tmpAngle)   - X   *  Math.sin(tmpAngle)   + yOrg);
		return tmpPt;
	}
	
	/**
	 * Gives the unsigned angle, 0 to 180 degrees, between the vectors from cen to each point, from
	 * the acos of their normalized dot product; returns 0 if either vector has zero length.
	 */
	public static float Angle( PointF cen,PointF first,PointF second ){
	        float x1=first.x-cen.x;
	        float y1=first.y-cen.y;
	        float x2=second.x-cen.x;
	        float y2=second.y-cen.y;
	        float d1= (float) Math.sqrt(x1*x1+y1*y1);
	        float d2= (float) Math.sqrt(x2*x2+y2*y2);
	        if ((d1*d2) != 0) {
	                float cosAngle = (x1*x2+y1*y2)/(d1*d2);
	                return (float) (Math.acos(cosAngle)*180/Math.PI);
	        }
	        else {
				return 0f;
			}
	}
	
	public Drawable getDrawable(){
		return mScrawDrawable;
	}
	
	/**
	 * Stores the angle reduced modulo 360, so for any angle above -360 it lands in [0,360): -30
	 * becomes 330 and 370 becomes 10; the view is redrawn only when the value changes and
	 * invalidate is set.
	 */
	public void setAngle( float angle, boolean invalidate ) {
	    if( mAngle != ((angle + 360)%360)){
	    	mAngle = (angle + 360)%360;
	    	if (invalidate) mContext.invalidate();
	    }
	}
	
	public float getAngle() {
	    return mAngle;
	}
	
	public Rect getDrawRect(){
		return mDrawRect;
	}
	
	@Override
	public void draw( Canvas canvas ) {
		if (mHidden ) {
			return;
		}
		// Content, outline and handles all share one rotation about the draw rectangle's center;
		// restore undoes it for later drawing.
		canvas.save();
		canvas.rotate(mAngle, mDrawRect.centerX(), mDrawRect.centerY());
		mScrawDrawable.setBounds( mDrawRect );
		mScrawDrawable.draw( canvas );
		
		if( mIsFocused ){
			canvas.drawRect(new RectF(mDrawRect), mOutlinePaint);
			int left = mDrawRect.left;
			int right = mDrawRect.right;
			int top = mDrawRect.top;
			int bottom = mDrawRect.bottom;
			int width,height;
			
			if (mResizeDrawableLeftTop!= null) {
				width = mResizeDrawableLeftTop.getIntrinsicWidth() / 2;
				height = mResizeDrawableLeftTop.getIntrinsicHeight() / 2;
				// Each handle is centered on its corner, reaching half its intrinsic size to each
				// side.
				mResizeDrawableLeftTop.setBounds( left - width, top - height,
						left + width, top + height );
				mResizeDrawableLeftTop.draw( canvas );
			}
			
			width = mResizeDrawableRightBottom.getIntrinsicWidth() / 2;
			height = mResizeDrawableRightBottom.getIntrinsicHeight() / 2;
			mResizeDrawableRightBottom.setBounds( right - width, bottom - height,
					right + width, bottom + height );
			mResizeDrawableRightBottom.draw( canvas );
		}
		canvas.restore();
	}
	
	private int iMaxScale = 2;
	/**
	 * Values above 3 fall back to 1. The limit only takes effect at the next setup, where it
	 * multiplies the drawable's size into mScrawMaxW and mScrawMaxH.
	 */
	public void setMaxScale( int iScale ){
		if( iScale > 3 ){
			iMaxScale = 1;
		}else{
			iMaxScale = iScale;
		}
	}
	
	/**
	 * 设置涂鸦矩阵显示状态
	 * @param m 图片矩阵
	 * @param viewRect 图片显示框
	 * @param rect 涂鸦的焦点框
	 * @param drawableObj 涂鸦的内容图片
	 * @param drawableLeftTop 左上角的控制点，可为 null
	 * @param drawableRightBottom 右下角的控制点（旋转与缩放）
	 * @param maintainAspectRatio 是否保持宽高比
	 */
	public void setup(Matrix m, Rect viewRect, RectF rect, Drawable drawableObj,
			 Drawable drawableLeftTop, 
			 Drawable drawableRightBottom, boolean maintainAspectRatio) {
		// Clearing the angle and lastAngle makes a reused instance start unrotated, and the next
		// drag measures from its own first point.
		mAngle = 0;
		lastAngle = -1f;
		super.setup(m, viewRect, rect);
		mMaintainAspectRatio = maintainAspectRatio;
		
		if (mMaintainAspectRatio) {
			mInitialAspectRatio = mFocusRect.width() / mFocusRect.height();
		}

		mResizeDrawableLeftTop = drawableLeftTop;
		mResizeDrawableRightBottom = drawableRightBottom;
		
		mScrawDrawable = drawableObj;
		mMode = ModifyMode.None;

		// The minimum width is 5 px more than the wider handle; with a 40 px handle it is 45.
		widthCap = 5 + Math.max( mResizeDrawableLeftTop == null? 0 :mResizeDrawableLeftTop.getIntrinsicWidth(),
									mResizeDrawableRightBottom.getIntrinsicWidth()) ;
		mScrawMaxH = mScrawDrawable.getIntrinsicHeight() * iMaxScale;
		mScrawMaxW = mScrawDrawable.getMinimumWidth() * iMaxScale;
	}
	
	/**
	 * 判断最终点击的区域是哪里
	 */
	@Override
	public int getHit(float x, float y) {
		Rect r = computeLayout();
		// Undoing the rotation lets the hit tests below use plain axis-aligned rectangles.
		float[] coordinate = RotatePoint( x, y, r.centerX(), r.centerY(), mAngle );
		float x2 = coordinate[0];
		float y2 = coordinate[1];
		
		int right = mDrawRect.right;
		int bottom = mDrawRect.bottom;
		int width = mResizeDrawableRightBottom.getIntrinsicWidth() / 2;
		int height = mResizeDrawableRightBottom.getIntrinsicHeight() / 2;
		Rect rectRB =  new Rect( right - width, bottom - height,
					right + width, bottom + height );
		
		int retval = GROW_NONE;
		// The top-left handle is tested first, against the bounds draw last gave it; then the
		// bottom-right corner; then the body, which gives MOVE.
		if(( mResizeDrawableLeftTop != null) && mResizeDrawableLeftTop.getBounds().contains((int)x2, (int)y2)){
			retval = GROW_LEFT_TOP;
		}else if( rectRB.contains((int) x2, (int) y2) ) {
			retval = GROW_RIGHT_BOTTOM;
		}else if( r.contains((int) x2, (int) y2) ){
			retval = MOVE;
		}
		return retval;
	}
	
	/** 旋转图片
	 * @param lastP
	 * @param nowP
	 */
	void rotateBy(PointF lastP ,PointF nowP){
		float centerX = mDrawRect.centerX();
		float centerY = mDrawRect.centerY();
		// lastAngle stays below 0 until a gesture's first step, so only then is it taken from
		// lastP; after that each step reuses the previous nowAngle.
		if( lastAngle < 0 ){
			lastAngle = Angle(new PointF(centerX, centerY),new PointF(centerX, centerY - mDrawRect.width() / 2),lastP);
			if( lastP.x < centerX ){
				lastAngle = 360 - lastAngle;
			}
		}
		float nowAngle = Angle(new PointF(centerX, centerY),new PointF(centerX, centerY - mDrawRect.width() / 2), nowP);
		if( nowP.x < centerX ){
			nowAngle = 360 - nowAngle;
		}
		mAngle += (nowAngle - lastAngle);
		lastAngle = nowAngle; 
		setAngle(mAngle,false);
	}
	
	
	@Override
	void growBy(float dx, float dy) {
		// 缩放由 growBy(x, y, x2, y2) 处理
	}
	
	void growBy(float x, float y,float x2, float y2) {
		// The growth on each side is the change in the touch's distance from the center, scaled
		// into image units. With a distance going from 100 to 120 and a focus-to-draw width ratio
		// of 0.5, dx is 10, so the width grows by 20.
		float rOrg = (float) Math.sqrt( ( x - mDrawRect.centerX() ) * ( x - mDrawRect.centerX() ) + ( y - mDrawRect.centerY() ) * ( y - mDrawRect.centerY() ));
		float rNew = (float) Math.sqrt( ( x2 - mDrawRect.centerX() ) * ( x2 - mDrawRect.centerX() ) + ( y2 - mDrawRect.centerY() ) * ( y2 - mDrawRect.centerY() ));
		float dx = (rNew - rOrg) * (mFocusRect.width() / mDrawRect.width()) ;
		// Without a kept aspect ratio dy stays 0, so only the width follows the drag.
		float dy = 0;
		if (mMaintainAspectRatio) {
			if (dx != 0) {
				dy = dx / mInitialAspectRatio;
			} else if (dy != 0) {
				dx = dy * mInitialAspectRatio;
			}
		}
		RectF r = new RectF(mFocusRect);
		
		// Don't grow beyond the image rectangle.
		if( dx > 0F && r.width() + ( 2 * dx ) > mImageRect.width() ){
			dx = ( mImageRect.width() - r.width() ) / 2F;
			if( mMaintainAspectRatio ){
				dy = dx / mInitialAspectRatio;
			}
		}
		if( dy > 0F && ( r.height() + (2 * dy ) > mImageRect.height() )){			
			dy = ( mImageRect.height() - r.height() ) / 2F;
			if( mMaintainAspectRatio ){
				dx = dy * mInitialAspectRatio;
			}
		}

		// Insetting by negative amounts grows the rectangle equally on both sides, keeping its
		// center fixed.
		r.inset( -dx, -dy );

		// Keep the rectangle between the minimum and maximum size.
		if( r.width() < widthCap ){
			r.inset( - ( widthCap - r.width() ) / 2F, 0F );
		}
		
		float heightCap = 0;
		if (mMaintainAspectRatio) {
			heightCap = widthCap / mInitialAspectRatio;
		} else {
			heightCap = widthCap;
		}
		if( r.height() < heightCap ){
			r.inset( 0F, -( heightCap - r.height() ) / 2F);
		}
		
		// The maximum checks run after the minimum checks, so if a maximum is below the minimum,
		// the maximum wins.
		if( r.width() > mScrawMaxW ){
			r.inset( (r.width() - mScrawMaxW ) / 2F, 0F);
		}
		
		if( r.height() > mScrawMaxH ){
			r.inset( 0F, ( r.height()- mScrawMaxH ) / 2F);
		}

		mFocusRect.set( r );
		mDrawRect = computeLayout();
		mContext.invalidate();
	}
	
	
	/** 处理拖拽
	 * @param edge 拖拽的目标（1 无、32 拖动、20 旋转并缩放）
	 * @param dx 拖动时为 X 方向位移，旋转缩放时为上一个点的 X
	 * @param dy 拖动时为 Y 方向位移，旋转缩放时为上一个点的 Y
	 * @param x 当前点的 X
	 * @param y 当前点的 Y
	 */
	public void handleMotion(int edge, float dx, float dy, float x, float y){
		Rect r = computeLayout();
		if( edge == GROW_NONE ){

		}else{
			if ( edge == MOVE ){
				moveBy( (mFocusRect.width() / r.width() ) * dx, (mFocusRect.height() / r.height() ) * dy
						);
			}else{
				if( GROW_RIGHT_BOTTOM == edge ){
					rotateBy(new PointF(dx,dy), new PointF(x,y));
					growBy(dx, dy, x, y);
				}
			}
		}
	}
	
	/**
	 * 响应按键
	 * @param dx
	 * @param dy
	 * @param x
	 * @param y
	 */
	public void handleKeyGrowBy( float dx, float dy, float x, float y){
		growBy( dx, dy,x, y);
	}
	
	/**
	 * 处理KEY
	 * @param angle
	 */
	public void handleKeyRotate( float angle ){
		// Resetting lastAngle keeps a later drag from measuring its swing from an angle taken
		// before this key turn.
		lastAngle = -1f;
		mAngle = mAngle + angle ;
		setAngle(mAngle,true);
		Log.i("good", "handleKeyRotate mAngle = " + mAngle + "_Angle = " + angle );
	}
	
	@Override 
	protected Rect computeLayout() {
		// Maps the image-space rectangle through mMatrix and rounds each edge to whole pixels.
		RectF r = new RectF( mFocusRect.left, mFocusRect.top, mFocusRect.right, mFocusRect.bottom );
		mMatrix.mapRect( r );
		return new Rect( Math.round( r.left ), Math.round( r.top ), Math.round( r.right ), Math.round( r.bottom ) );
	}
	
	@Override
	protected void moveBy(float dx, float dy) {
		Rect invalRect = new Rect( mDrawRect );
		mFocusRect.offset( dx, dy );
		// Only the center is clamped into the image, so part of the content may lie outside it.
		mFocusRect.offset( Math.max( 0, mImageRect.left - mFocusRect.centerX() ), Math.max( 0f, mImageRect.top - mFocusRect.centerY() ) );
		mFocusRect.offset(Math.min( 0f, mImageRect.right - mFocusRect.centerX() ), Math.min( 0f, mImageRect.bottom - mFocusRect.centerY()) );
	
		mDrawRect = computeLayout();
		invalRect.union( mDrawRect );
		
		float w = mDrawRect.width();
		float h = mDrawRect.height();
		float diagonal = (float)Math.sqrt( ( ( w * w ) + ( h * h ) ) );
		// The redraw area is widened by half the diagonal to cover rotated corners; a 30x40
		// rectangle has a 50 px diagonal, so it grows by 25 px per side, plus half a handle.
		invalRect.inset((int) -diagonal / 2, (int) -diagonal / 2 );
		invalRect.inset(-mResizeDrawableRightBottom.getIntrinsicWidth() / 2, -mResizeDrawableRightBottom.getIntrinsicHeight() / 2);
		mContext.invalidate( invalRect );
	}
	
	/**
	 * Draws in image coordinates, using mFocusRect and not mDrawRect, stretching the whole bitmap
	 * into the rectangle with the same rotation. The drawable must be a BitmapDrawable, and the
	 * filtering flag stays set on the outline paint afterwards.
	 */
	public void drawToBitmap( Bitmap b ){
		Canvas canvas = new Canvas( b );
		canvas.rotate(mAngle, mFocusRect.centerX(), mFocusRect.centerY());
		
		BitmapDrawable bd = ( BitmapDrawable ) mScrawDrawable;
		Bitmap bitmap = bd.getBitmap();
		mOutlinePaint.setFilterBitmap(true);
		canvas.drawBitmap( bitmap, new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight() ), mFocusRect, mOutlinePaint );
	}
}
