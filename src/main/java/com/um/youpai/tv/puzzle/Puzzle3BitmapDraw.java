/*
 * Renders three photos into one collage bitmap in one of four three-cell styles, using a 6-pixel
 * margin and 4-pixel gaps. prepareDraw must be called before getPuzzleBitmap: it saves the cells
 * in mTargetRects and stores in mPhotoRects the source part that getPhotoDrawRect picks for each
 * photo. It also sets every scale to 1 and clears the focus. getPuzzleBitmap recomputes the same
 * cells for its own size, fills the background and scales each saved part into its cell.
 */
package com.um.youpai.tv.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Puzzle3BitmapDraw extends PuzzleDrawBase{
	
	/**
	 * Every style writes slots 0 to 2, so fewer than three bitmaps throws
	 * ArrayIndexOutOfBoundsException; the paint flags smooth the scaled photos.
	 */
	public Puzzle3BitmapDraw(Context context, Bitmap[] sourceBitmaps) {
		mContext = context;
		mSourceBitmaps = sourceBitmaps;
		
		mTargetRects = new Rect[sourceBitmaps.length];
		mPhotoRects = new Rect[sourceBitmaps.length];
		fScale = new float[sourceBitmaps.length];
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
	}
	
	@Override
	public void prepareDraw(int iStyleIndex, int ScreenW, int ScreenH, Object background, Object extra) {
		switch (iStyleIndex) {
		// Style 0 at 1280x720 puts two quarter cells on the left, (6,6,638,358) and
		// (6,362,638,714), beside a full-height right cell (642,6,1274,714).
		case 0:		
			mTargetRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4)/2 + 6, (ScreenH - 6 - 6 - 4)/2 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(0, mTargetRects[0].height() + 4);
			mTargetRects[2] = new Rect(mTargetRects[0].right + 4, 6, ScreenW - 6, ScreenH - 6);
			break;
		// Style 1 mirrors style 0: the full-height cell is on the left, and cell 2 is cell 1 moved
		// down by its height plus 4.
		case 1:
			mTargetRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4)/2 + 6, ScreenH - 6);
			mTargetRects[1] = new Rect(mTargetRects[0].right + 4, mTargetRects[0].top, ScreenW - 6, (ScreenH - 6 - 6 - 4)/2 + 6);
			mTargetRects[2] = new Rect(mTargetRects[1]);
			mTargetRects[2].offset(0, mTargetRects[1].height() + 4);
			break;
		// A wide cell over the top two-thirds, then two half-width cells: at 1280x720 these are
		// (6,6,1274,475), (6,479,638,714) and (642,479,1274,714).
		case 2:
			mTargetRects[0] = new Rect(6, 6, ScreenW - 6, (ScreenH - 6 - 6 - 4) * 2/3 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0].left, mTargetRects[0].bottom + 4, (ScreenW - 6 - 6 - 4)/2 + 6, ScreenH - 6);
			mTargetRects[2] = new Rect(mTargetRects[1]);
			mTargetRects[2].offset(mTargetRects[1].width() + 4, 0);

			break;
		case 3:
			// Three equal bands, with 8 covering the two 4-pixel gaps; at 720 high (720 - 20) / 3
			// = 233 gives bands ending at 239, 476 and 713, so truncation leaves a 7-pixel bottom
			// margin.
			mTargetRects[0] = new Rect(6, 6, ScreenW - 6, (ScreenH - 6 - 6 - 8)/3 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(0, mTargetRects[0].height() + 4);
			mTargetRects[2] = new Rect(mTargetRects[1]);
			mTargetRects[2].offset(0, mTargetRects[1].height() + 4);

			break;
		// Only indices 0 to 3 are handled.
		default:
			break;
		}
		
		for (int i = 0 ; i < mSourceBitmaps.length; i++) {
			mPhotoRects[i] = getPhotoDrawRect(0 , mTargetRects[i], mSourceBitmaps[i]);
			
			fScale[i] = 1.0f;		
		}
		
		iFocusIndex = -1;
		mFocusRect = null;
	}

	@Override
	public Bitmap getPuzzleBitmap(int iStyleIndex, int ScreenW, int ScreenH, Object background, Object extra) {
		// Local cells leave mTargetRects as prepareDraw set it; mPhotoRects still comes from
		// prepareDraw, so each saved source part is scaled into the recomputed cell.
		Rect[] localRects = new Rect[mTargetRects.length];
		
		switch (iStyleIndex) {
		case 0:
			localRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4)/2 + 6, (ScreenH - 6 - 6 - 4)/2 + 6);
			localRects[1] = new Rect(localRects[0]);
			localRects[1].offset(0, localRects[0].height() + 4);
			localRects[2] = new Rect(localRects[0].right + 4, 6, ScreenW - 6, ScreenH - 6);
			break;
		case 1:
			localRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4)/2 + 6, ScreenH - 6);
			localRects[1] = new Rect(localRects[0].right + 4, localRects[0].top, ScreenW - 6, (ScreenH - 6 - 6 - 4)/2 + 6);
			localRects[2] = new Rect(localRects[1]);
			localRects[2].offset(0, localRects[1].height() + 4);
			break;
		case 2:
			localRects[0] = new Rect(6, 6, ScreenW - 6, (ScreenH - 6 - 6 - 4) * 2/3 + 6);
			localRects[1] = new Rect(localRects[0].left, localRects[0].bottom + 4, (ScreenW - 6 - 6 - 4)/2 + 6, ScreenH - 6);
			localRects[2] = new Rect(localRects[1]);
			localRects[2].offset(localRects[1].width() + 4, 0);
			break;
		case 3:
			localRects[0] = new Rect(6, 6, ScreenW - 6, (ScreenH - 6 - 6 - 8)/3 + 6);
			localRects[1] = new Rect(localRects[0]);
			localRects[1].offset(0, localRects[0].height() + 4);
			localRects[2] = new Rect(localRects[1]);
			localRects[2].offset(0, localRects[1].height() + 4);
			break;
		default:
			break;
		}
		
		Bitmap resultBitmap = Bitmap.createBitmap(ScreenW, ScreenH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);

		// Null keeps the fresh bitmap transparent, a Bitmap is stretched to the full frame, and
		// anything else is unboxed as an Integer colour.
		if (background != null) {
			if (background instanceof Bitmap) {
				Bitmap bmpBg = (Bitmap) background;
				canvas.drawBitmap(bmpBg, new Rect(0, 0, bmpBg.getWidth(), bmpBg.getHeight()), new Rect(0, 0, ScreenW, ScreenH), mPaint);
			} else {
				mPaint.setColor((Integer) background);
				canvas.drawRect(new Rect(0, 0, ScreenW, ScreenH), mPaint);
				// Back to opaque white, since the photos below are drawn with this paint and
				// drawBitmap uses its alpha.
				mPaint.setColor(Color.WHITE);
			}
		}
		

		// Photos go on after the background, so the background shows only in the margins and gaps.
		for (int i = 0; i < mSourceBitmaps.length; i++) {
			canvas.drawBitmap(mSourceBitmaps[i], mPhotoRects[i], localRects[i], mPaint);
		}
		
		return resultBitmap;
	}
}
