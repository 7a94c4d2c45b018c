/*
 * Renders four photos into a single collage bitmap using one of four four-cell styles, with a
 * 6-pixel outer margin and 4-pixel gaps. prepareDraw fixes the layout: it stores each cell in
 * mTargetRects and puts the source part returned by getPhotoDrawRect in mPhotoRects. It also
 * resets every scale to 1 and clears the focus. getPuzzleBitmap depends on those saved source
 * parts; it rebuilds the cells for its own width and height, draws the background and then scales
 * each photo's part into its cell.
 */
package com.um.youpai.tv.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Puzzle4BitmapDraw extends PuzzleDrawBase{
	
	/**
	 * The styles write slots 0 to 3, so fewer than four bitmaps throws
	 * ArrayIndexOutOfBoundsException; the paint flags smooth scaled photos.
	 */
	public Puzzle4BitmapDraw(Context context, Bitmap[] sourceBitmaps) {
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
		// Style 0 is a 2x2 grid; at 1280x720 the cells are (6,6,638,358), (642,6,1274,358),
		// (6,362,638,714) and (642,362,1274,714).
		case 0:		
			mTargetRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4)/2 + 6, (ScreenH - 6 - 6 - 4)/2 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(mTargetRects[0].width() + 4, 0);
			mTargetRects[2] = new Rect(mTargetRects[0]);
			mTargetRects[2].offset(0, mTargetRects[0].height() + 4);
			mTargetRects[3] = new Rect(mTargetRects[2]);
			mTargetRects[3].offset(mTargetRects[2].width() + 4, 0);
			break;
		// Three cells across the top half and one full-width cell below; 8 covers the two gaps in
		// the top row, so at 1280 wide (1280 - 20) / 3 + 6 = 426 gives cells ending at 426, 850
		// and 1274.
		case 1:
			mTargetRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 8)/3 + 6, (ScreenH - 6 - 6 - 4)/2 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(mTargetRects[0].width() + 4, 0);
			mTargetRects[2] = new Rect(mTargetRects[1]);
			mTargetRects[2].offset(mTargetRects[1].width() + 4, 0);
			mTargetRects[3] = new Rect(mTargetRects[0].left, mTargetRects[0].bottom + 4, ScreenW - 6, ScreenH - 6);

			break;
		// Left half at full height, right half cut into three bands; at 720 high these end at 239,
		// 476 and 713, leaving 7 pixels below through truncation.
		case 2:
			mTargetRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4) / 2 + 6, ScreenH - 6);
			mTargetRects[1] = new Rect(mTargetRects[0].right + 4, 6, ScreenW - 6, (ScreenH - 6 - 6 - 8)/3 + 6);
			mTargetRects[2] = new Rect(mTargetRects[1]);
			mTargetRects[2].offset(0, mTargetRects[1].height() + 4);
			mTargetRects[3] = new Rect(mTargetRects[2]);
			mTargetRects[3].offset(0, mTargetRects[2].height() + 4);

			break;
		// Two columns with opposite splits: the left is two-thirds over one-third, the right
		// one-third over two-thirds.
		case 3:
			mTargetRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4)/2 + 6, (ScreenH - 6 - 6 - 4) * 2/3 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(0, mTargetRects[0].height() + 4);
			// Moving the copy down overshoots the frame, so the bottom is clamped; at 1280x720
			// cell 1 becomes (6,479,638,714), 235 high.
			mTargetRects[1].bottom = ScreenH - 6;
			mTargetRects[2] = new Rect(mTargetRects[0]);
			// Cell 2 reuses cell 0's top and cell 1's width, and its bottom comes from cell 1's
			// clamped height, so cell 1 must be finished first: 235 + 6 = 241 gives
			// (642,6,1274,241).
			mTargetRects[2].offset(mTargetRects[1].width() + 4, 0);
			mTargetRects[2].bottom = mTargetRects[1].height() + 6;
			mTargetRects[3] = new Rect(mTargetRects[2]);
			// Cell 3 starts 4 pixels below cell 2, at 245, and is clamped to 714, forming the tall
			// lower-right cell.
			mTargetRects[3].offset(0, mTargetRects[2].height() + 4);
			mTargetRects[3].bottom = ScreenH - 6;

			break;
		// Other indices set no cells.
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
		// The same formulas are rerun locally, so mTargetRects stays as prepareDraw set it; the
		// saved source parts are scaled into these cells.
		Rect[] localRects = new Rect[mTargetRects.length];
		
		switch (iStyleIndex) {
		case 0:
			localRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4)/2 + 6, (ScreenH - 6 - 6 - 4)/2 + 6);
			localRects[1] = new Rect(localRects[0]);
			localRects[1].offset(localRects[0].width() + 4, 0);
			localRects[2] = new Rect(localRects[0]);
			localRects[2].offset(0, localRects[0].height() + 4);
			localRects[3] = new Rect(localRects[2]);
			localRects[3].offset(localRects[2].width() + 4, 0);
			break;
		case 1:
			localRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 8)/3 + 6, (ScreenH - 6 - 6 - 4)/2 + 6);
			localRects[1] = new Rect(localRects[0]);
			localRects[1].offset(localRects[0].width() + 4, 0);
			localRects[2] = new Rect(localRects[1]);
			localRects[2].offset(localRects[1].width() + 4, 0);
			localRects[3] = new Rect(localRects[0].left, localRects[0].bottom + 4, ScreenW - 6, ScreenH - 6);
			break;
		case 2:
			localRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4) / 2 + 6, ScreenH - 6);
			localRects[1] = new Rect(localRects[0].right + 4, 6, ScreenW - 6, (ScreenH - 6 - 6 - 8)/3 + 6);
			localRects[2] = new Rect(localRects[1]);
			localRects[2].offset(0, localRects[1].height() + 4);
			localRects[3] = new Rect(localRects[2]);
			localRects[3].offset(0, localRects[2].height() + 4);
			break;
		case 3:
			localRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4)/2 + 6, (ScreenH - 6 - 6 - 4) * 2/3 + 6);
			localRects[1] = new Rect(localRects[0]);
			localRects[1].offset(0, localRects[0].height() + 4);
			localRects[1].bottom = ScreenH - 6;
			localRects[2] = new Rect(localRects[0]);
			localRects[2].offset(localRects[1].width() + 4, 0);
			// Here too, cell 2's bottom reads cell 1's height after cell 1 was clamped.
			localRects[2].bottom = localRects[1].height() + 6;
			localRects[3] = new Rect(localRects[2]);
			localRects[3].offset(0, localRects[2].height() + 4);
			localRects[3].bottom = ScreenH - 6;
			break;
		default:
			break;
		}
		
		Bitmap resultBitmap = Bitmap.createBitmap(ScreenW, ScreenH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);

		// Without a background the new ARGB_8888 bitmap stays transparent; a Bitmap is stretched
		// to the frame and any other value is cast to an Integer colour.
		if (background != null) {
			if (background instanceof Bitmap) {
				Bitmap bmpBg = (Bitmap) background;
				canvas.drawBitmap(bmpBg, new Rect(0, 0, bmpBg.getWidth(), bmpBg.getHeight()), new Rect(0, 0, ScreenW, ScreenH), mPaint);
			} else {
				mPaint.setColor((Integer) background);
				canvas.drawRect(new Rect(0, 0, ScreenW, ScreenH), mPaint);
				// Resets to opaque white because the photos are drawn with the same paint and
				// drawBitmap applies its alpha.
				mPaint.setColor(Color.WHITE);
			}
		}
		
		// Drawn after the background, the photos cover it inside the cells, so it shows only in
		// the margins and gaps.
		for (int i = 0; i < mSourceBitmaps.length; i++) {
			canvas.drawBitmap(mSourceBitmaps[i], mPhotoRects[i], localRects[i], mPaint);
		}
		
		return resultBitmap;
	}
}
