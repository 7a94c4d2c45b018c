/*
 * Base for collage layouts: it holds each cell's source bitmap, a crop rect in source pixels
 * (mPhotoRects) and a target rect on the canvas, and draws each crop into its cell. Subclasses
 * fill these arrays in prepareDraw and render the output in getPuzzleBitmap; the arrays are
 * index-aligned, and fScale must hold one entry per cell. The touch handlers share the focus state
 * in iFocusIndex, mFocusRect and the colour of mFocusPaint. A click gives YELLOW focus, which
 * enables pinch zoom; a long click gives RED focus, and a later click on another cell swaps the
 * two through PuzzleView.swapPhotos. Dragging pans the focused crop, kept inside the source
 * bitmap.
 */
package com.um.youpai.tv.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

public abstract class PuzzleDrawBase {
    /**
     * 目标画图Rect
     */
    protected Rect[] mTargetRects;

    /**
     * 原始图片太剪裁Rect
     */
    protected Rect[] mPhotoRects;

    /**
     * Copy of the focused cell's target rect, or null when nothing is focused; its outline is
     * drawn over the photos.
     */
    protected Rect mFocusRect;

    protected Paint mPaint;

    /**
     * 源bitmap
     */
    protected Bitmap[] mSourceBitmaps;

    /**
     * 白边的宽度
     */
    protected final int WHITESIDE_WIDTH = 6;

    /**
     * 图与图之间的距离
     */
    protected final int PHOTOSPACE_WIDTH = 4;

    /**
     * 到焦点围绕的图片序号
     */
    protected int iFocusIndex = -1;

    /**
     * Created on the first click or long click. Its colour is the focus mode: YELLOW for zoom, RED
     * for swap, grey (241,241,241) for none.
     */
    private Paint mFocusPaint;

    protected Context mContext;

    /**
     * Zoom per cell, kept within 1..4 by onDoubleTouchMove; the crop size is the base crop size
     * divided by it.
     */
    protected float fScale[];

    /**
     * 
     * @param index
     * @param w
     * @param h
     * @param background
     * @param extra
     */
    public abstract void prepareDraw(int index, int w, int h, Object background, Object extra);

    /**
     * 各自实现的drawBitmap
     * @param canvas
     */
    public void onDraw(Canvas canvas) {
            // Each cell draws its crop rect of its source into its target rect; the focus outline
            // is drawn last so it stays on top.
            for (int i = 0; i < mSourceBitmaps.length; i++) {
                canvas.drawBitmap(mSourceBitmaps[i], mPhotoRects[i], mTargetRects[i], mPaint);
               Log.i("Puzzle","mPhotoRect x="+mPhotoRects[i].toString()
            		   +" mTargetRect[i]"+mTargetRects[i].toString() );
            }
           
            if (mFocusRect != null) {
            	Log.i("Puzzle","mFocusRECT x="+mFocusRect.toString());
                canvas.drawRect(mFocusRect, mFocusPaint);
            }

    }
    
    /**
     * Returns the first cell whose target rect holds the point, or -1; focus is not changed.
     */
    public int onTouchDown(float x, float y, View v) {
        int i = 0;
        for (; i < mTargetRects.length; i++) {
            if (mTargetRects[i].contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    public void onDoubleTouchMove(float fLastDis, float fNextDis, View v) {
        if (mFocusRect != null) {// 根据当前焦点的黄白，决策是修改缩放还是交换
            // Pinch zoom works only in YELLOW (click) focus.
            if (mFocusPaint.getColor() != Color.YELLOW) {
                return;
            }
            float fAddScale = 0.1f;
            if (fLastDis < fNextDis) {
                fAddScale = 0.1f;
            } else {
                fAddScale = -0.1f;
            }
            // A step that would leave 1..4 is dropped, e.g. 3.95 + 0.1 is rejected.
            if (fScale[iFocusIndex] + fAddScale < 1
                || fScale[iFocusIndex] + fAddScale > 4) {
                return;
            }
            fScale[iFocusIndex] += fAddScale;

            // The base crop is recomputed from the target rect; the mode argument is not read by
            // getPhotoDrawRect.
            Rect cropRect = getPhotoDrawRect(0, mTargetRects[iFocusIndex], mSourceBitmaps[iFocusIndex]);
            int x = mPhotoRects[iFocusIndex].centerX();
            int y = mPhotoRects[iFocusIndex].centerY();

            // E.g. a 400x300 base crop at scale 2 becomes 200x150, centred on the previous crop
            // centre.
            int w = (int) Math.ceil((float) cropRect.width() / fScale[iFocusIndex]);
            int h = (int) Math.ceil((float) cropRect.height() / fScale[iFocusIndex]);
            mPhotoRects[iFocusIndex].set(x - w / 2, y - h / 2, x + w / 2, y + h / 2);

            // Shifts the crop back inside the bitmap, first at the left/top edge, then at the
            // right/bottom edge.
            int xOffset = Math.min(mPhotoRects[iFocusIndex].left, 0);
            int yOffset = Math.min(mPhotoRects[iFocusIndex].top, 0);
            mPhotoRects[iFocusIndex].offset(-xOffset, -yOffset);

            xOffset = Math.max(0, mPhotoRects[iFocusIndex].right - mSourceBitmaps[iFocusIndex].getWidth());
            yOffset = Math.max(0, mPhotoRects[iFocusIndex].bottom - mSourceBitmaps[iFocusIndex].getHeight());
            mPhotoRects[iFocusIndex].offset(-xOffset, -yOffset);
            v.invalidate(mFocusRect);
        }
    }
    /**
     * 拖动焦点图片，裁剪区域限制在原图内
     * @param x
     * @param y
     * @param lastX
     * @param lastY
     * @param v
     */
    public void onTouchMove(float x, float y, float lastX, float lastY, View v) {
        // Only a drag inside the focused cell pans. The offset is divided by the scale, so at 2x a
        // 10 px finger move pans 5 source px; lastX - x moves the crop against the finger, so the
        // image follows it.
        if (mFocusRect != null && mFocusRect.contains((int) x, (int) y)) {
            int xOffset = (int) ((lastX - x) / fScale[iFocusIndex]);
            int yOffset = (int) ((lastY - y) / fScale[iFocusIndex]);
            Rect rect = mPhotoRects[iFocusIndex];
            rect.offset(xOffset, yOffset);

            xOffset = Math.min(rect.left, 0);
            yOffset = Math.min(rect.top, 0);
            rect.offset(-xOffset, -yOffset);

            xOffset = Math.max(0, rect.right - mSourceBitmaps[iFocusIndex].getWidth());
            yOffset = Math.max(0, rect.bottom - mSourceBitmaps[iFocusIndex].getHeight());
            rect.offset(-xOffset, -yOffset);

            // Only the focused cell's area is redrawn.
            v.invalidate(mFocusRect);
        }
    }

    public void onTouchUp(float x, float y, View v) {
    	Log.i("Puzzle","puzzleDrawbase onTouchUp");
    }

    /**
     * 长按切换红色焦点
     * @param x
     * @param y
     * @param v
     */
    public void onLongClick(float x, float y, View v) {
        // A long click on the RED-focused cell clears focus; on any other cell, or on a
        // YELLOW-focused one, it makes that cell RED-focused. A point outside all cells clears
        // focus.
        for (int i = 0; i < mTargetRects.length; i++) {
            if (mTargetRects[i].contains((int) x, (int) y)) {
                if (mFocusPaint == null) {
                    mFocusPaint = new Paint();
                    mFocusPaint.setStyle(Paint.Style.STROKE);
                    mFocusPaint.setStrokeWidth(3f);
                    mFocusPaint.setColor(Color.rgb(241, 241, 241));
                }
                if (i == iFocusIndex) {
                    if (mFocusPaint.getColor() == Color.RED) {
                        mFocusPaint.setColor(Color.rgb(241, 241, 241));
                        iFocusIndex = -1;
                        mFocusRect = null;
                        v.invalidate();
                    } else {
                        mFocusPaint.setColor(Color.RED);
                        
                        mFocusRect = new Rect(mTargetRects[i]);
                        iFocusIndex = i;
                        v.invalidate();
                    }
                } else {
                    mFocusPaint.setColor(Color.RED);
                    mFocusRect = new Rect(mTargetRects[i]);
                    iFocusIndex = i;
                    v.invalidate();
                }
                return;
            }
        }
        iFocusIndex = -1;
        mFocusRect = null;
        v.invalidate();
    }

    /**
     * 单击作用于单击
     * @param x
     * @param y
     * @param v
     */
    public void onClick(float x, float y, View v) {
        for (int i = 0; i < mTargetRects.length; i++) {
            if (mTargetRects[i].contains((int) x, (int) y)) {
                if (mFocusPaint == null) {
                    mFocusPaint = new Paint();
                    mFocusPaint.setStyle(Paint.Style.STROKE);
                    mFocusPaint.setStrokeWidth(3f);
                    mFocusPaint.setColor(Color.rgb(241, 241, 241));
                }
                if (i == iFocusIndex) { // 当前点击的区域和焦点区域相同，稀释掉焦点
                    mFocusPaint.setColor(Color.rgb(241, 241, 241));
                    iFocusIndex = -1;
                    mFocusRect = null;
                    v.invalidate();
                } else {
                    // With RED focus on a cell, clicking another cell swaps the two and greys the
                    // paint. The focus index and rect are not reset here. A dropped focus (index -1)
                    // may leave the paint RED: the click then focuses the cell.
                    if (mFocusPaint.getColor() == Color.RED && iFocusIndex >= 0) {
                        mFocusPaint.setColor(Color.rgb(241, 241, 241));
                        ((PuzzleView) v).swapPhotos(i, iFocusIndex);

                    } else {
                        // No pending swap: the clicked cell gets YELLOW focus, which enables pinch
                        // zoom.
                        mFocusPaint.setColor(Color.YELLOW);

                        mFocusRect = new Rect(mTargetRects[i]);
                        iFocusIndex = i;
                        v.invalidate();
                    }
                }
                return;
            }
        }
        // A click outside every cell clears focus without changing the paint colour.
        iFocusIndex = -1;
        mFocusRect = null;
        v.invalidate();
    }

    public abstract Bitmap getPuzzleBitmap(int index, int w, int h, Object background, Object extra);

    /**
     * Returns the centred crop of bitmap that has destRect's aspect ratio. E.g. a 300x300 target
     * on a 600x400 bitmap: wSca 0.5, hSca 0.75, imageW 450, left (450-300)/2 = 75 and right 375,
     * scaled by 600/450 to 100..500, giving rect (100,0,500,400).
     */
    public Rect getPhotoDrawRect(int mode, Rect destRect, Bitmap bitmap) {
        // 根据目标区域和图片比例，等比例缩放图片
        int w = destRect.width();
        int h = destRect.height();
        float wSca = (float) w / (float) bitmap.getWidth();
        float hSca = (float) h / (float) bitmap.getHeight();
        float fLeft, fRight, fTop, fBottom;
        Rect srcRect;
        // A larger width scale means the bitmap is relatively taller than the target, so the top
        // and bottom are cut; otherwise the sides are cut.
        if (wSca > hSca) {
            fLeft = 0;
            fRight = bitmap.getWidth();
            int imageH = (int) ((float) bitmap.getHeight() * wSca);
            fTop = ((float) imageH - (float) h) / 2.0f;
            fBottom = ((float) h + (float) imageH) / 2.0f;
            fTop = ((float) bitmap.getHeight() * (fTop / (float) imageH));
            fBottom = ((float) bitmap.getHeight() * (fBottom / (float) imageH));
            srcRect = new Rect((int) fLeft, (int) fTop, (int) fRight, (int) fBottom);
        } else {
            fTop = 0;
            fBottom = bitmap.getHeight();
            int imageW = (int) ((float) bitmap.getWidth() * hSca);
            fLeft = ((float) imageW - (float) w) / 2.0f;
            fRight = ((float) w + (float) imageW) / 2.0f;
            fLeft = ((float) bitmap.getWidth() * (fLeft / (float) imageW));
            fRight = ((float) bitmap.getWidth() * (fRight / (float) imageW));

            srcRect = new Rect((int) fLeft, (int) fTop, (int) fRight, (int) fBottom);
        }
        return srcRect;
    }
}
