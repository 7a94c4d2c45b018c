/*
 * Image view layered with selectable frames (HighlightViewScraw) that the user drags, grows,
 * rotates and removes, then flattens onto the picture. The frames live in mHighlightViews, with
 * index 0 holding the most recently added or touched frame: hit testing walks from index 0 and
 * drawing walks from the end, so the frame drawn on top is the one a touch finds first.
 * mMotionHighlightView is the active frame shared by the touch handler and the key-style move,
 * scale and rotate methods, each of which does nothing while it is null. A touch runs down, move
 * and up through onTouchEvent, which reports to two optional callbacks and a delayed long-press
 * task.
 */
package com.um.youpai.tv.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

public class ScrawImageView extends ImageViewTouchBase {

    public static final int           MAX_VIEW_NUM = 5;

    protected ArrayList<HighlightViewScraw> mHighlightViews = new ArrayList<HighlightViewScraw>();
    /**
     * Set by a touch on a frame, add and setActiveView; cleared by a down outside every frame and
     * by remove.
     */
    protected HighlightViewScraw      mMotionHighlightView = null;

    /**
     * Previous pointer position: move drags apply the difference from it, grow drags pass it along
     * with the new point.
     */
    protected float                   mLastX;
    protected float                   mLastY;
    // where the gesture went down, for the touch slop
    protected float                   mDownX;
    protected float                   mDownY;
    // 1: no hit, 20: grow, 32: move
    protected int                     mMotionEdge        = HighlightViewBase.GROW_NONE;
    /**
     * Both constructors replace this with the device's scaled touch slop.
     */
    protected int                     TOUCH_SLOP         = 5;

    /**
     * isReleased is set on up or cancel, isMoved by a grow drag past the slop, isLongClick when
     * the long-press task fires; together they decide whether the long press and the click may be
     * reported.
     */
    protected boolean                 isReleased;
    protected boolean                 isMoved;
    protected boolean                 isLongClick;
    /**
     * Posted on each down that hits a frame and removed again on up or cancel.
     */
    protected Runnable                mLongPressRunnable;

    protected EditImageView.onHighlightViewTouch onMoveCallBack;
    protected onHighlightViewClickEvent onClickCallBack;

    // 选中图像点击事件接口
    public interface onHighlightViewClickEvent {
        public void onClick(HighlightViewBase view, int where, int eventType, Object extra);
        public void onLongClick(HighlightViewBase view, int where, int eventType, Object extra);
    }

    public void setOnHighlightViewTouchEvent(EditImageView.onHighlightViewTouch event) { onMoveCallBack = event; }
    
    public void setOnHighlightViewClickEvent(onHighlightViewClickEvent event) { onClickCallBack = event; }
    
    public ScrawImageView(Context context) {
        super(context);
        TOUCH_SLOP = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        
        // Runs after the long-press timeout and reports a long click only if the finger is still
        // down and no grow drag passed the slop; the flag it sets stops the following up from also
        // reporting a click.
        mLongPressRunnable = new Runnable() {
            public void run() {
               if(!isReleased && !isMoved){
                   if (onClickCallBack!=null) {
                       onClickCallBack.onLongClick(mMotionHighlightView,mMotionEdge,0,null);
                       
                   }
                   
                   isLongClick = true;                         
               }                      
            }
        };    
    }

    public ScrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TOUCH_SLOP = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Same long-press task as in the one-argument constructor.
        mLongPressRunnable = new Runnable() {
            public void run() {
               if(!isReleased && !isMoved){
                   if (onClickCallBack!=null) {
                       onClickCallBack.onLongClick(mMotionHighlightView,mMotionEdge,0,null);
                       
                   }
                   
                   isLongClick = true;                         
               }                      
            }
        };    
    }
    
    /**
     * Selects a frame already in the list without moving it to index 0 or changing its focus; a
     * frame not in the list gives false.
     */
    public boolean setActiveView(HighlightViewScraw v) {
        if(mHighlightViews.contains(v)){
            mMotionHighlightView = v;
            invalidate();
            return true;
        }
        return false;
    }
    
    /**
     * The index must be non-negative; only indices at or past the size are refused with false, and
     * as above order and focus stay as they are.
     */
    public boolean setActiveView(int index) {
        if(index >= mHighlightViews.size())
            return false;
        mMotionHighlightView = mHighlightViews.get(index);
        invalidate();
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        // Frames are positioned through the image matrix, so each layout pass with a bitmap shown
        // hands every frame the current matrix and redraws it.
        if (mBitmapDisplayed.getBitmap() != null) {
            for (HighlightViewBase hv : mHighlightViews) {
                hv.setBaseMatrix(getImageMatrix());
                hv.invalidate();
            }

        }
    }
    
    /**
     * 
     * @param drawable
     *            the touched drawable.
     * 
     * 
     *            Set UI to be focused.
     */
    
    protected void recomputeFocus(HighlightViewBase drawable) {
        // Focus already held is left alone; the view is redrawn either way.
        if (!drawable.hasFocus()) {
            drawable.setFocus(true);
        }
        invalidate();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /* 判断此View是否可以编辑图片*/
        if (!isEnabled() || !isShown() ||!isClickable()) {
            // Returning false leaves the gesture to other views.
            return false;
        }
        
        // 画框为空时默认不执行操作，当成是点击空白区域
        if(mHighlightViews.size() == 0){
            // With no frames every event is consumed but no callback runs, so touches on the
            // picture do nothing.
            return true;
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            /* 判断当选中时执行此操作*/
            case MotionEvent.ACTION_DOWN:
                isReleased = false;
                isMoved = false;

                // 遍历画框
                for (HighlightViewScraw hv : mHighlightViews) {
                    // 判断点击的位置是否在画框内部
                    int edge = hv.getHit(x, y);
                    // Frames are tested from index 0, so where frames overlap the topmost one
                    // takes the touch.
                    if (edge != HighlightViewBase.GROW_NONE) {
                        // 赋初值
                        mMotionEdge = edge;
                        mLastX = x;
                        mLastY = y;
                        mDownX = x;
                        mDownY = y;
                        // a rotation drag measures from its own first point
                        hv.lastAngle = -1f;

                        // 判断当前活动的画框和遍历到的画框是否为同一个
                        if (!hv.equals(mMotionHighlightView)) {
                            // 不同则取消原画框的焦点
                            if (mMotionHighlightView != null) {
                                mMotionHighlightView.setFocus(false);
                            }

                            // 设定当前操作画框为遍历的画框
                            mMotionHighlightView = hv;

                            // 删除集合中的该画框
                            mHighlightViews.remove(hv);

                            // 集合中加入该画框
                            mHighlightViews.add(0, hv);

                            // 显示该画框
                            recomputeFocus(mMotionHighlightView);
                        }
                        
                        if(onMoveCallBack != null){
                            // onTouchDown receives the edge that was hit, before the long-press
                            // timer starts.
                            onMoveCallBack.onTouchDown(event, mMotionHighlightView, edge, 0, null);
                        }
                        
                        isLongClick = false;
                        postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                        
                        // Returning straight after the list was reordered keeps the for-each
                        // iterator from stepping over the changed list.
                        return true;
                    }
                }

                // 当不在有效区域内操作默认将线显示置为不可见状态
                if (mMotionHighlightView != null) {
                    // A down outside every frame unfocuses and drops the active frame; the gesture
                    // still goes on, so the following up can report a click with a null frame.
                    mMotionHighlightView.setFocus(false);
                    mMotionHighlightView = null;
                    invalidate();
                }
                break;
            /* 当释放按钮时执行此操作*/
            case MotionEvent.ACTION_UP:{
                isReleased = true;
                
                if(onMoveCallBack != null){
                    onMoveCallBack.onTouchUp(event, mMotionHighlightView, 0, 0, null);
                }
                // A tap released before the long-press timeout reports a click; one held past it
                // has already reported a long click and does not.
                if(!isMoved && !isLongClick){
                    if (onClickCallBack != null) {
                        onClickCallBack.onClick(mMotionHighlightView, mMotionEdge,0, null);
                    }
                }
                
                removeCallbacks(mLongPressRunnable);
                
                // Reset so moves arriving after the up fall into neither drag branch.
                mMotionEdge = HighlightViewBase.GROW_NONE;

                break;
            }
            // A parent took the gesture: no click, no long press, and later moves change nothing.
            case MotionEvent.ACTION_CANCEL:
                isReleased = true;
                removeCallbacks(mLongPressRunnable);
                mMotionEdge = HighlightViewBase.GROW_NONE;
                break;
            /* 触摸移动时执行此操作*/
            case MotionEvent.ACTION_MOVE:
                // 没操作
                if (x == mLastX && y == mLastY) {
                    // Identical coordinates skip both the frame update and onMove.
                    break;
                }

                // A move drag passes deltas: from (100, 50) to (103, 48) the frame shifts by (3,
                // -2), while the grow branch passes both points (100, 50) and (103, 48) and lets
                // the frame work out the change.
                if (mMotionEdge == HighlightViewBase.MOVE) {
                    /* 调用画框方法执行画框平移*/
                    mMotionHighlightView.handleMotion(mMotionEdge, x - mLastX, y - mLastY, 0, 0);
                    
                }else if(mMotionEdge == HighlightViewBase.GROW_RIGHT_BOTTOM){

                    // Only grow drags set isMoved; move drags (32) leave it false. The slop counts
                    // from the down point, so a slow drag counts too.
                    if(Math.abs(mDownX - x) > TOUCH_SLOP
                       || Math.abs(mDownY - y) > TOUCH_SLOP ){
                        // With a slop of 8, a point 9 pixels right of the down point sets isMoved
                        // even if every single move was 1 pixel.
                        isMoved = true;
                    }
                    /* 调用画框方法执行画框缩放*/
                    mMotionHighlightView.handleMotion(mMotionEdge, mLastX, mLastY,x, y);
                }                    
                // 重新初始化操作坐标
                mLastX = x;
                mLastY = y;
                
                if(onMoveCallBack != null){
                    onMoveCallBack.onMove(event, mMotionHighlightView, 0, 0, null);
                }
                
                break;
        }
        
        return true;
    }
    
    public void setScaleBig() {
        if (mMotionHighlightView != null) {
            // Key-style grow: the bottom-right corner goes from (right, bottom) two pixels
            // outward, e.g. (300, 200) to (302, 202).
            int right = mMotionHighlightView.getDrawRect().right;
            int bottom = mMotionHighlightView.getDrawRect().bottom;

        
        mMotionHighlightView.handleKeyGrowBy(right, bottom, right+2, bottom+2);

     }
  }
    
    public void setScaleSmall() {
        if (mMotionHighlightView != null) {

            // Mirror of setScaleBig, pulling the corner two pixels inward, e.g. (300, 200) to
            // (298, 198).
            int right = mMotionHighlightView.getDrawRect().right;
            int bottom = mMotionHighlightView.getDrawRect().bottom;
        
        mMotionHighlightView.handleKeyGrowBy(right, bottom, right-2, bottom-2);
         }
    }
    
    public void setRotateLeft() {
        if (mMotionHighlightView != null) { 
            // Turns in steps of 2 through the frame's key rotation, negative for left, then
            // redraws.
            mMotionHighlightView.handleKeyRotate(-2);
            invalidate();
         }
    }
    
     public void setRotateRight() {      
         if (mMotionHighlightView != null) {
             mMotionHighlightView.handleKeyRotate(2);
             invalidate();    
          }
    }

    public void scaleSmall() {
        if (mMotionHighlightView != null) {
            // Passes fixed amounts of 10 to growBy; scaleBig passes the same amounts negated.
            mMotionHighlightView.growBy(
                    0,
                    0,
                    10,
                    10);
         }
    }
    
    public void scaleBig() {
        if (mMotionHighlightView != null) {
            mMotionHighlightView.growBy(
                    0,
                    0,
                    -10,
                    -10);
         }
    }
    
    public void setMoveUp() {
        if (mMotionHighlightView != null) {
            // Key-style moves use the same MOVE path as a drag with 20-unit deltas; up is (0, -20)
            // because screen y grows downward.
            mMotionHighlightView.handleMotion(HighlightViewBase.MOVE, 0, -20, 0,0);
         }
    }
    
    public void setMoveDown() {
        if (mMotionHighlightView != null) { 
            mMotionHighlightView.handleMotion(HighlightViewBase.MOVE, 0, 20, 0,0);
         }
    }
    
    public void setMoveLeft() {
        if (mMotionHighlightView != null) { 
            mMotionHighlightView.handleMotion(HighlightViewBase.MOVE, -20, 0, 0,0);
         }
    }
    
    public void setMoveRight() {
        if (mMotionHighlightView != null) { 
            mMotionHighlightView.handleMotion(HighlightViewBase.MOVE, 20, 0, 0,0);
         }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 遍历画框
        for (int i = mHighlightViews.size() - 1; i >= 0; --i) {
            // Call the draw method to erasure.
            mHighlightViews.get(i).draw(canvas);
        }
    }
    
    /**
     * Remove the focused HighlightView.
     */
   public boolean removeFocus() {
      // 遍历画框
       for (HighlightViewScraw hv : mHighlightViews) {
           // 判断画框是否有焦点
           if (hv.mIsFocused) {
               // Returning right after the removal keeps the iterator off the shortened list; the
               // method returns true whether or not a focused frame was found.
               remove(hv);
               return true;               
           }
       }
       
       return true;       
    }
   
   public boolean remove(HighlightViewScraw hv){

       mHighlightViews.remove(hv);
       // The active frame is unfocused and cleared even when hv is a different frame.
       if (mMotionHighlightView != null) {
           mMotionHighlightView.setFocus(false);
       }
       mMotionHighlightView = null;
       invalidate();
       
       return true;
   }
    
   /**
    * Add a HighlightView and give it the focus.
    * 
    * @param hv
    *            the new HighlightView.
    */
   public boolean add(HighlightViewScraw hv) {
       
       // Null and frames already in the list are refused.
       if(hv == null 
          || mHighlightViews.contains(hv))
           return false;
       
       if(mMotionHighlightView != null){
           mMotionHighlightView.setFocus(false);
           mMotionHighlightView.invalidate();           
       }
       mMotionHighlightView = hv;
       // Inserted at index 0 so the new frame is drawn on top and hit first.
       mHighlightViews.add(0,hv);
       recomputeFocus(mMotionHighlightView);
       return true;
   }
   
   public int getHighlightViewNum() {
       
       return mHighlightViews.size();
   }
   
   public Bitmap getComposeBitmap(Bitmap source)
   {
       // Frames are painted onto a new mutable ARGB_8888 copy, so source itself is not drawn on.
       Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
       // Painting from the end to index 0 matches the stacking in onDraw.
       for (int i = mHighlightViews.size() - 1; i >= 0; --i) {
           // Call the draw method to erasure.
           HighlightViewScraw hv = mHighlightViews.get(i);
           hv.drawToBitmap(bitmap);                 
       }
       if (mMotionHighlightView != null) {
           mMotionHighlightView.setFocus(false);
           mMotionHighlightView.invalidate();           
       }
       // After composing the view holds no frames, so touches are consumed without effect until
       // add is called again.
       mHighlightViews.clear();
       return bitmap;
   }
    

}
