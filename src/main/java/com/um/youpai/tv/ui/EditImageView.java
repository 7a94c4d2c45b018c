/*
 * An image view that draws a list of highlight overlays on top of its image and lets the active
 * one be moved or resized, by touch or by the remote's D-pad. Highlights are registered with add
 * and one is picked with setActiveView; onDraw paints each of them after the image. The zoom, pan
 * and layout overrides copy the view's image matrix into the highlights, so that their screen
 * rectangles follow the image. The touch and key handlers share mMotionEdge, mLastX and mLastY: a
 * down event picks a hit code through getHit, later events feed deltas into handleMotion, and an
 * up event resets the state. ensureVisible pans the image whenever the active highlight leaves the
 * view's bounds.
 */
package com.um.youpai.tv.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.um.youpai.tv.ui.HighlightViewBase.ModifyMode;

import java.util.ArrayList;

public class EditImageView extends ImageViewTouchBase {

	public EditImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Optional listener; every call site checks it for null before calling it.
	 */
	private onHighlightViewTouch onMoveCallBack;
	
	public void setOnHighlightViewTouchEvent(onHighlightViewTouch onMoveCallBack)
	{
		this.onMoveCallBack =onMoveCallBack;
	}
	
	/**
	 * Drawn in insertion order, so a later highlight paints over an earlier one.
	 */
	private ArrayList<HighlightViewBase> mHighlightViews = new ArrayList<HighlightViewBase>();
	/**
	 * Every touch and key handler acts only on this highlight; while it is null, touches are
	 * consumed and keys go straight to the superclass.
	 */
	private HighlightViewBase mMotionHighlightView = null;
	
	/**
	 * Only a highlight that was already added can be made active; otherwise the current one stays
	 * and false is returned.
	 */
	public boolean setActiveView(HighlightViewBase view) {
		if(mHighlightViews.contains(view)) {
			mMotionHighlightView = view;
			invalidate();
			return true;
		}
		return false;
	}
	
	
		/**
		 * Returns false when the index is at or past the end, for example index 2 when two
		 * highlights are registered.
		 */
		public boolean setActiveView(int index) {
			if(index >= mHighlightViews.size()) {
				return false;
			} else {
				mMotionHighlightView = mHighlightViews.get(index);
				invalidate();
				return true;
			}
		}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mBitmapDisplayed.getBitmap() != null) {
			for(HighlightViewBase hv : mHighlightViews) {
				hv.setBaseMatrix(getImageMatrix());
				hv.invalidate();
				if (hv.mIsFocused) {
					centerBasedOnHighlightView(hv);
				}
			}
		}
	}

	@Override
	protected void zoomTo(float scale, float centerX, float centerY) {
		super.zoomTo(scale, centerX, centerY);
		if (mMotionHighlightView != null) {
			mMotionHighlightView.mMatrix.set(getImageMatrix());
			mMotionHighlightView.invalidate();
		}
	}

	@Override
	protected void zoomIn() {
		super.zoomIn();
		if (mMotionHighlightView != null) {
			mMotionHighlightView.mMatrix.set(getImageMatrix());
			mMotionHighlightView.invalidate();
		}
	}

	@Override
	protected void zoomOut() {
		super.zoomOut();
		if (mMotionHighlightView != null) {
			mMotionHighlightView.mMatrix.set(getImageMatrix());
			mMotionHighlightView.invalidate();
		}
	}

	@Override
	protected void postTranslate(float deltaX, float deltaY) {
		super.postTranslate(deltaX, deltaY);
		if (mMotionHighlightView != null) {
			mMotionHighlightView.mMatrix.postTranslate(deltaX, deltaY);
			mMotionHighlightView.invalidate();
		}
	}

	/**
	 * Gives focus to the active highlight when the event hits any part of it; it never takes focus
	 * away.
	 */
	private void recomputeFocus(MotionEvent event) {
		if (mMotionHighlightView != null) {
		
			int edge = mMotionHighlightView.getHit(event.getX(), event.getY());
			if (edge != HighlightViewBase.GROW_NONE) {
				if (!mMotionHighlightView.hasFocus()) {
					mMotionHighlightView.setFocus(true);
					mMotionHighlightView.invalidate();
				}
			}
			invalidate();
		}
	}
	/**
	 * Hit code that drives the current gesture; while it is GROW_NONE, handleMotion returns
	 * without changing anything.
	 */
	int mMotionEdge = HighlightViewBase.GROW_NONE;
	
	/**
	 * Last pointer position for one-finger drags; during a circle pinch, mLastX holds half the
	 * distance between the two pointers instead.
	 */
	private float mLastX;
	private float mLastY;
	/**
	 * One finger inside the circle drags it, and a second finger landing on the ring starts a
	 * pinch that resizes it. For example, pointers at (0,0) and (60,80) are 100 apart, so the
	 * stored half-distance is 50.
	 */
	private boolean onTouchEventCircle(MotionEvent event){
		final int action = event.getActionMasked();
		int pointerCount = event.getPointerCount();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			int edge = mMotionHighlightView.getHit(event.getX(), event.getY());
			if (edge == HighlightViewBase.MOVE) {
				// Start moving the crop window
				mMotionEdge = edge;
				
				mLastX = event.getX();
				mLastY = event.getY();
				
				mMotionHighlightView.setMode(ModifyMode.Move);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			// Lifting any finger ends the whole gesture, pinch or drag.
			mLastX = mLastY = 0;
			mMotionHighlightView.setMode(ModifyMode.None);
			mMotionEdge = HighlightViewBase.GROW_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if(pointerCount == 2){
				float x1 = event.getX(0);
				float x2 = event.getX(1);
				float y1 = event.getY(0);
				float y2 = event.getY(1);
				// Half the distance between the two pointers
				float distance = (float) (Math.sqrt(
						(x1-x2)*(x1-x2) + (y1-y2)*(y1-y2))/2);
				// Half the change in half-distance is passed as both the x and the y delta; for
				// example, going from 50 to 60 passes -5 for each.
				mMotionHighlightView.handleMotion(mMotionEdge, (mLastX - distance)/2,(mLastX - distance)/2);
				if(onMoveCallBack != null && mLastX != distance){
					onMoveCallBack.onMove(event, mMotionHighlightView, 0, 0, null);
				}
				mLastX = distance;
			}else if(pointerCount == 1){
				// Move this HighlightView
				mMotionHighlightView.handleMotion(mMotionEdge,
						event.getX() - mLastX,
						event.getY() - mLastY);
				// The listener fires only when both coordinates changed since the last event.
				if(onMoveCallBack != null && mLastX != event.getX() && mLastY != event.getY()){
					onMoveCallBack.onMove(event, mMotionHighlightView, 0, 0,null);
				}
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if(pointerCount == 2){
				float x1 = event.getX(0);
				float x2 = event.getX(1);
				float y1 = event.getY(0);
				float y2 = event.getY(1);
				int edge1 = mMotionHighlightView.getHit(x1, y1);
				int edge2 = mMotionHighlightView.getHit(x2, y2);
				// A pinch starts if either finger is on the ring, so the two hit codes are
				// combined with OR.
				int edge0 = edge1|edge2;
				if ((edge0 & (HighlightViewBase.GROW_LEFT_EDGE | HighlightViewBase.GROW_RIGHT_EDGE)) > 0) {
					// Start growing the crop window
					mMotionEdge = HighlightViewBase.GROW_LEFT_EDGE | HighlightViewBase.GROW_RIGHT_EDGE;
					
					mLastX = (float) (Math.sqrt(
							(x1-x2)*(x1-x2) + (y1-y2)*(y1-y2))/2);
					
					mMotionHighlightView.setMode(ModifyMode.Grow);
				}
				
			}
			break;
		}
		return true;
	}
	private boolean mMotion = false;
	/**
	 * A down event picks Move or Grow from the hit code. Each later move applies the delta since
	 * the previous event and then pans the highlight back into view.
	 */
	private boolean onTouchEventSquare(MotionEvent event){
		// getAction is not masked here, so secondary-pointer actions carry index bits and match
		// none of these cases.
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			int edge = mMotionHighlightView.getHit(event.getX(), event.getY());
			if (edge != HighlightViewBase.GROW_NONE) {
				// Start moving the crop window
				mMotionEdge = edge;
				
				mLastX = event.getX();
				mLastY = event.getY();
				
				mMotionHighlightView.setMode((edge == HighlightViewBase.MOVE)
						? ModifyMode.Move
						: ModifyMode.Grow);
			}
			break;
		case MotionEvent.ACTION_UP:
			mMotionHighlightView.setMode(ModifyMode.None);
			mMotionEdge = HighlightViewBase.GROW_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Move this HighlightView
			mMotionHighlightView.handleMotion(mMotionEdge,
					event.getX() - mLastX,
					event.getY() - mLastY);
			float x = (event.getX() - mLastX);
			float y = (event.getY() - mLastY);
			Log.i("good", " event.getX() - mLastX:" + x +"event.getY() - mLastY" + y);
			
			// Stored only after handleMotion, so each move event applies just the change since the
			// previous one.
			mLastX = event.getX();
			mLastY = event.getY();
			
			ensureVisible(mMotionHighlightView);
			break;
		}
		
		
		return true;
	}
	
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Without an active highlight the keys have nothing to move or grow.
			if (mMotionHighlightView == null) {
				return super.onKeyDown(keyCode, event);
			}
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (mMotion) {
					mMotionEdge = HighlightViewBase.MOVE;
					mMotionHighlightView.setMode(ModifyMode.Move);
					mMotionHighlightView.handleMotion(mMotionEdge,
							-20,
							0);
					ensureVisible(mMotionHighlightView);
				}else {
					// handleMotion flips the sign for the left edge, so LEFT's +20 reaches growBy
					// as a negative change (shrink) and RIGHT's -20 as a positive one (grow).
					mMotionEdge = HighlightViewBase.GROW_LEFT_EDGE;
					mMotionHighlightView.setMode(ModifyMode.Grow);
					mMotionHighlightView.handleMotion(mMotionEdge,
							+20,
							0);
					ensureVisible(mMotionHighlightView);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (mMotion) {
					mMotionEdge = HighlightViewBase.MOVE;
					mMotionHighlightView.setMode(ModifyMode.Move);
					mMotionHighlightView.handleMotion(mMotionEdge,
							+20,
							0);
					ensureVisible(mMotionHighlightView);
				}else {
					mMotionEdge = HighlightViewBase.GROW_LEFT_EDGE;
					mMotionHighlightView.setMode(ModifyMode.Grow);
					mMotionHighlightView.handleMotion(mMotionEdge,
							-20,
							0);
					ensureVisible(mMotionHighlightView);
				}
				
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (mMotion) {
					mMotionEdge = HighlightViewBase.MOVE;
					mMotionHighlightView.setMode(ModifyMode.Move);
					mMotionHighlightView.handleMotion(mMotionEdge,
							0,
							-20);
					ensureVisible(mMotionHighlightView);
				}else {
					
					// No sign flip applies to the bottom edge, so UP's +20 grows the highlight and
					// DOWN's -20 shrinks it.
					mMotionEdge = HighlightViewBase.GROW_BOTTOM_EDGE;
					mMotionHighlightView.setMode(ModifyMode.Grow);
					mMotionHighlightView.handleMotion(mMotionEdge,
							0,
							+20);
					ensureVisible(mMotionHighlightView);
				}
				
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (mMotion) {
					mMotionEdge = HighlightViewBase.MOVE;
					mMotionHighlightView.setMode(ModifyMode.Move);
					mMotionHighlightView.handleMotion(mMotionEdge,
							0,
							+20);
					ensureVisible(mMotionHighlightView);
				}else {
					
					mMotionEdge = HighlightViewBase.GROW_BOTTOM_EDGE;
					mMotionHighlightView.setMode(ModifyMode.Grow);
					mMotionHighlightView.handleMotion(mMotionEdge,
							0,
							-20);
					ensureVisible(mMotionHighlightView);
				}
				
				break;
			case KeyEvent.KEYCODE_ENTER:
				// Toggle between moving and growing
				if (mMotionEdge == HighlightViewBase.MOVE) {
					mMotion = false;
				}else {
					mMotion = true;
				}
				Log.i("good", "确定");
				
				break;
			default:
				break;
			}
			return super.onKeyDown(keyCode, event);
		}
	
	
	
	/**
	 * Any down event starts a move, wherever it lands, and the listener is told of the down, move
	 * and up events.
	 */
	private boolean onTouchEventSquareMosaic(MotionEvent event){
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			// Start moving the crop window
			mMotionEdge = HighlightViewBase.MOVE;
			
			mLastX = event.getX();
			mLastY = event.getY();
			if(onMoveCallBack != null){
				onMoveCallBack.onTouchDown(event, mMotionHighlightView, 0, 0, null);
			}
			mMotionHighlightView.setMode(ModifyMode.Move);
			break;
			
		case MotionEvent.ACTION_UP:
			mMotionHighlightView.setMode(ModifyMode.None);
			mMotionEdge = HighlightViewBase.GROW_NONE;
			if(onMoveCallBack != null){
				onMoveCallBack.onTouchUp(event, mMotionHighlightView, 0, 0, null);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Move this HighlightView
			mMotionHighlightView.handleMotion(mMotionEdge,
					event.getX() - mLastX,
					event.getY() - mLastY);
			// Any horizontal change fires the listener, but a vertical change must exceed 10
			// pixels.
			if(onMoveCallBack != null && (Math.abs(mLastX-event.getX())>0 || Math.abs(mLastY-event.getY())>10)){
				onMoveCallBack.onMove(event, mMotionHighlightView, 0, 0, null);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			
			ensureVisible(mMotionHighlightView);
			break;
		}
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		
		if(isEnabled() && isShown() && isClickable()){
			if(mMotionHighlightView == null){
				result = true;
			}else{
				if(mMotionHighlightView instanceof HighlightViewSquare){
					result = onTouchEventSquare(event);
				}
			}
		}else{
			result = false;
		}
		return result;
	}

	/**
	 * Compares the highlight's screen rect with this view's left, top, right and bottom, and pans
	 * by the overhang, preferring the left and top side. For example, with left 0 and a rect left
	 * of -30, it pans by +30.
	 */
	private void ensureVisible(HighlightViewBase hv) {
		
		Rect r = hv.mDrawRect;

		int panDeltaX1 = Math.max(0, getLeft() - r.left);
		int panDeltaX2 = Math.min(0, getRight() - r.right);

		int panDeltaY1 = Math.max(0, getTop() - r.top);
		int panDeltaY2 = Math.min(0, getBottom() - r.bottom);

		int panDeltaX = panDeltaX1 != 0 ? panDeltaX1 : panDeltaX2;
		int panDeltaY = panDeltaY1 != 0 ? panDeltaY1 : panDeltaY2;

		if (panDeltaX != 0 || panDeltaY != 0) {
			panBy(panDeltaX, panDeltaY);
		}
		
	}

	/**
	 * Picks the zoom at which the highlight fills 60% of the tighter view dimension, never below
	 * 1. For example, a 1000x600 view and a 200x200 rect at scale 1 give min(3, 1.8) = 1.8;
	 * 0.8/1.8 is about 0.44, which is above 0.1, so the zoom is applied.
	 */
	private void centerBasedOnHighlightView(HighlightViewBase hv) {
		
		Rect drawRect = hv.mDrawRect;

		float width = drawRect.width();
		float height = drawRect.height();


		float thisWidth = getWidth();
		float thisHeight = getHeight();

		float z1 = thisWidth / width * 0.6F;
		float z2 = thisHeight / height * 0.6F;
		
		float zoom = Math.min(z1, z2);
		zoom = zoom * this.getScale();
		zoom = Math.max(1F, zoom);

		if ((Math.abs(zoom - getScale()) / zoom) > .1) {
			// The focus rect is in image space, so its centre is mapped to screen coordinates
			// before it is used as the zoom pivot.
			float coordinates[] = { hv.mFocusRect.centerX(), hv.mFocusRect.centerY()};
			getImageMatrix().mapPoints(coordinates);
			zoomTo(zoom, coordinates[0], coordinates[1], 300F);
		}

		ensureVisible(hv);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < mHighlightViews.size(); i++) {
			mHighlightViews.get(i).draw(canvas);
		}
	}

	/**
	 * Does not invalidate, so the new highlight appears on the next draw.
	 */
	public void add(HighlightViewBase hv) {
		mHighlightViews.add(hv);
	}
	public void clearHighlightView() {
		mHighlightViews.clear();
	}
	/**
	 * This class always passes 0, 0 and null for x, y and object.
	 */
	public interface onHighlightViewTouch {
		public void onTouchDown(MotionEvent event, HighlightViewBase currentHLView, int x, int y, Object object);
		public void onMove(MotionEvent event, HighlightViewBase currentHLView, int x, int y, Object object);
		public void onTouchUp(MotionEvent event, HighlightViewBase currentHLView, int x, int y, Object object);
	}
}
