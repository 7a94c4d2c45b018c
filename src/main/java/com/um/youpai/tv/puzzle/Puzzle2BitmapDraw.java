/*
 * Renders two photos into one collage bitmap in one of four two-cell styles, with a 6-pixel outer
 * margin and a 4-pixel gap between cells. prepareDraw must run first: it stores the cell
 * rectangles and asks getPhotoDrawRect for the part of each source bitmap to show. It also resets
 * each scale to 1 and clears the focus. getPuzzleBitmap then rebuilds the same layout for the
 * requested size, paints the background and stretches each saved source part into its cell.
 */
package com.um.youpai.tv.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Puzzle2BitmapDraw extends PuzzleDrawBase{
	
	/**
	 * The styles fill only slots 0 and 1, so fewer than two bitmaps throws
	 * ArrayIndexOutOfBoundsException; the paint flags smooth the scaled photos.
	 */
	public Puzzle2BitmapDraw(Context context, Bitmap[] sourceBitmaps) {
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
		// Style 0 stacks two halves: for 1280x720, (720 - 16) / 2 + 6 = 358 gives (6,6,1274,358),
		// and the copy moved down by 352 + 4 becomes (6,362,1274,714), 6 pixels above the bottom.
		case 0:		
			mTargetRects[0] = new Rect(6, 6, ScreenW - 6, (ScreenH - 6 - 6 - 4)/2 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(0, mTargetRects[0].height() + 4);
			break;
		// Style 1 puts the halves side by side: at 1280 wide the left cell is (6,6,638,714) and
		// the right one (642,6,1274,714).
		case 1:
			mTargetRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4)/2 + 6, ScreenH - 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(mTargetRects[0].width() + 4, 0);
			break;
		// Styles 2 and 3 split the height one-third over two-thirds and the reverse: at 720 high
		// the first cell ends at 240 or 475, and the second runs from 4 pixels below it to 714.
		case 2:
			mTargetRects[0] = new Rect(6, 6, ScreenW - 6, (ScreenH - 6 - 6 - 4)/3 + 6);
			mTargetRects[1] = new Rect(6, mTargetRects[0].bottom + 4, ScreenW - 6, ScreenH - 6);

			break;
		case 3:
			mTargetRects[0] = new Rect(6, 6, ScreenW - 6, (ScreenH - 6 - 6 - 4) * 2/3 + 6);
			mTargetRects[1] = new Rect(6, mTargetRects[0].bottom + 4, ScreenW - 6, ScreenH - 6);

			break;
		// Only style indices 0 to 3 set rectangles.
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
		// Cells are recomputed locally, so mTargetRects stays as prepareDraw left it; the source
		// parts chosen there are scaled into these cells even if the size differs.
		Rect[] localRects = new Rect[mTargetRects.length];
		
		switch (iStyleIndex) {
		case 0:
			localRects[0] = new Rect(6, 6, ScreenW - 6, (ScreenH - 6 - 6 - 4)/2 + 6);
			localRects[1] = new Rect(localRects[0]);
			localRects[1].offset(0, localRects[0].height() + 4);
			break;
		case 1:
			localRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4)/2 + 6, ScreenH - 6);
			localRects[1] = new Rect(localRects[0]);
			localRects[1].offset(localRects[0].width() + 4, 0);
			break;
		case 2:
			localRects[0] = new Rect(6, 6, ScreenW - 6, (ScreenH - 6 - 6 - 4)/3 + 6);
			localRects[1] = new Rect(6, localRects[0].bottom + 4, ScreenW - 6, ScreenH - 6);

			break;
		case 3:
			localRects[0] = new Rect(6, 6, ScreenW - 6, (ScreenH - 6 - 6 - 4) * 2/3 + 6);
			localRects[1] = new Rect(6, localRects[0].bottom + 4, ScreenW - 6, ScreenH - 6);

			break;
		default:
			break;
		}
		
		Bitmap resultBitmap = Bitmap.createBitmap(ScreenW, ScreenH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);

		
		// A null background leaves the new ARGB_8888 bitmap transparent; a Bitmap is stretched
		// over the whole frame, and any other object must be an Integer colour.
		if (background != null) {
			if (background instanceof Bitmap) {
				Bitmap bmpBg = (Bitmap) background;
				canvas.drawBitmap(bmpBg, new Rect(0, 0, bmpBg.getWidth(), bmpBg.getHeight()), new Rect(0, 0, ScreenW, ScreenH), mPaint);
			} else {
				mPaint.setColor((Integer) background);
				canvas.drawRect(new Rect(0, 0, ScreenW, ScreenH), mPaint);
				// Restores opaque white because the same paint draws the photos, and drawBitmap
				// applies the paint's alpha.
				mPaint.setColor(Color.WHITE);
			}
		}
		

		for (int i = 0; i < mSourceBitmaps.length; i++) {
			canvas.drawBitmap(mSourceBitmaps[i], mPhotoRects[i], localRects[i], mPaint);
		}
		
		return resultBitmap;
	}

}
