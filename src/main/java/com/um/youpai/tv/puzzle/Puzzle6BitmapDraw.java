/*
 * Lays out six photos as tiles in one of five arrangements chosen by BorderIndex, and renders them
 * into a new ScreenW by ScreenH bitmap. prepareDraw stores the tiles in mTargetRects and derives
 * each photo's crop into mPhotoRects. getPuzzleBitmap recomputes the tiles locally, draws the
 * frame or a color fill, then draws each crop into its tile. prepareDraw must run before
 * getPuzzleBitmap, which relies on mPhotoRects. Every layout keeps a 6-pixel outer margin and
 * 4-pixel gaps between tiles.
 */
package com.um.youpai.tv.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Puzzle6BitmapDraw extends PuzzleDrawBase{

	/**
	 * Every layout writes indices 0 to 5 of arrays sized by bitmaps.length, so fewer than six
	 * bitmaps makes prepareDraw throw ArrayIndexOutOfBoundsException.
	 */
	public Puzzle6BitmapDraw(Context context, Bitmap[] bitmaps)
	{
		mContext = context;
		mSourceBitmaps = bitmaps;
		mTargetRects = new Rect[bitmaps.length];
		mPhotoRects = new Rect[bitmaps.length];
		fScale = new float[bitmaps.length];
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
	}

	@Override
	public void prepareDraw(int BorderIndex, int ScreenW, int ScreenH, Object oFrameImg, Object oStickers)
	{
		// Case 0 is two columns of three rows. At 1280x720 each tile is 632 by 233; rows start at
		// y 6, 243 and 480, and the second column starts at x 642. Values outside 0 to 4 match no
		// case and keep the earlier rects.
		switch (BorderIndex)
		{
		case 0:
			mTargetRects[0] = new Rect(6, 6, 
					(ScreenW - 6 - 6 - 4) / 2 + 6, (ScreenH - 6 - 6 - 8) / 3 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(0, mTargetRects[0].height() + 4);
			mTargetRects[2] = new Rect(mTargetRects[1]);
			mTargetRects[2].offset(0, mTargetRects[1].height() + 4);
			mTargetRects[3] = new Rect(mTargetRects[0]);
			mTargetRects[3].offset(mTargetRects[0].width() + 4, 0);
			mTargetRects[4] = new Rect(mTargetRects[3]);
			mTargetRects[4].offset(0, mTargetRects[3].height() + 4);
			mTargetRects[5] = new Rect(mTargetRects[4]);
			mTargetRects[5].offset(0, mTargetRects[4].height() + 4);
			break;
		// Case 1 puts two stacked halves on the left and four rows on the right. At 1280x720 the
		// right rows are (720-24)/4 = 174 tall, starting at y 6, 184, 362 and 540, so the last one
		// ends on the 6-pixel margin.
		case 1:
			mTargetRects[0] = new Rect(6, 6, 
					(ScreenW - 6 - 6 - 4) / 2 + 6, (ScreenH - 6 - 6 - 4) / 2 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(0, mTargetRects[0].height() + 4);
			mTargetRects[2] = new Rect(mTargetRects[0].right + 4, 6,
					ScreenW - 6, (ScreenH - 6 - 6 - 12) / 4 + 6);
			mTargetRects[3] = new Rect(mTargetRects[2]);
			mTargetRects[3].offset(0, mTargetRects[2].height() + 4);
			mTargetRects[4] = new Rect(mTargetRects[3]);
			mTargetRects[4].offset(0, mTargetRects[3].height() + 4);
			mTargetRects[5] = new Rect(mTargetRects[4]);
			mTargetRects[5].offset(0, mTargetRects[4].height() + 4);
			break;
		// Case 2 is a full-width strip on the top third, then two halves on the middle third at
		// the same height as the strip, then three thirds filling the rest. At 1280x720 the bottom
		// row runs from y 480 to 714.
		case 2:
			mTargetRects[0] = new Rect(6, 6, 
					ScreenW - 6, (ScreenH - 6 - 6 - 8) / 3 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0].left,
					mTargetRects[0].bottom + 4, 
					(ScreenW - 6 - 6 - 4) / 2 + 6,
					mTargetRects[0].bottom + 4 + mTargetRects[0].height());
			mTargetRects[2] = new Rect(mTargetRects[1]);
			mTargetRects[2].offset(mTargetRects[1].width() + 4, 0);
			mTargetRects[3] = new Rect(mTargetRects[0].left,
					mTargetRects[2].bottom + 4, 
					(ScreenW - 6 - 6 - 8) / 3 + 6,
					ScreenH - 6);
			mTargetRects[4] = new Rect(mTargetRects[3]);
			mTargetRects[4].offset(mTargetRects[3].width() + 4, 0);
			mTargetRects[5] = new Rect(mTargetRects[4]);
			mTargetRects[5].offset(mTargetRects[4].width() + 4, 0);
			break;
		// Case 3 is a one-third-wide left column of three rows. To its right are two tiles across
		// the top row and one wide tile spanning the lower two rows. Rect 4 is shifted by its own
		// width, which equals rect 3's because it is a copy.
		case 3:
			mTargetRects[0] = new Rect(6, 6, 
					(ScreenW - 6 - 6 - 8) / 3 + 6, (ScreenH - 6 - 6 - 8) / 3 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(0, mTargetRects[0].height() + 4);
			mTargetRects[2] = new Rect(mTargetRects[1]);
			mTargetRects[2].offset(0, mTargetRects[1].height() + 4);
			mTargetRects[3] = new Rect(mTargetRects[0]);
			mTargetRects[3].offset(mTargetRects[0].width() + 4, 0);
			mTargetRects[4] = new Rect(mTargetRects[3]);
			mTargetRects[4].offset(mTargetRects[4].width() + 4, 0);
			mTargetRects[5] = new Rect(mTargetRects[3].left, 
					mTargetRects[1].top, mTargetRects[4].right, 
					mTargetRects[2].bottom);
			break;
		// Case 4 is two columns with two short rows over a tall bottom tile. Heights are divided
		// by four, so at 1280x720 the rows are 175 tall at y 6 and 185. Rect 2 is then stretched
		// to the bottom margin, giving (6,364,638,714), and rect 5 copies that vertical span in
		// the right column.
		case 4:
			mTargetRects[0] = new Rect(6, 6, 
					(ScreenW - 6 - 6 - 4) / 2 + 6, (ScreenH - 6 - 6 - 8) / 4 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(0, mTargetRects[0].height() + 4);
			mTargetRects[2] = new Rect(mTargetRects[1]);
			mTargetRects[2].offset(0, mTargetRects[1].height() + 4);
			mTargetRects[2].bottom = ScreenH - 6;
			mTargetRects[3] = new Rect(mTargetRects[0]);
			mTargetRects[3].offset(mTargetRects[0].width() + 4, 0);
			mTargetRects[4] = new Rect(mTargetRects[3]);
			mTargetRects[4].offset(0, mTargetRects[3].height() + 4);
			mTargetRects[5] = new Rect(mTargetRects[3].left, mTargetRects[2].top,
					mTargetRects[3].right, mTargetRects[2].bottom);
			break;
		}
		// Crop rects are computed for this layout. Zoom is reset to 1 and focus is cleared.
		for(int i = 0;i < mSourceBitmaps.length;i++)
		{
			mPhotoRects[i] = getPhotoDrawRect(0, mTargetRects[i], mSourceBitmaps[i]);
			fScale[i] = 1f;
		}
		iFocusIndex = -1;
		mFocusRect = null;
	}
	
	@Override
	public Bitmap getPuzzleBitmap(int BorderIndex, int ScreenW, int ScreenH, Object oFrameImg, Object oStickers) {
		// Mirrors prepareDraw's switch case by case, so change both together, since mPhotoRects
		// was derived from the sizes in mTargetRects. An unmatched BorderIndex leaves these
		// entries null.
		Rect[] DrawRect = new Rect[mTargetRects.length];
		switch (BorderIndex)
		{
		case 0:
			DrawRect[0] = new Rect(6, 6, 
					(ScreenW - 6 - 6 - 4) / 2 + 6, (ScreenH - 6 - 6 - 8) / 3 + 6);
			DrawRect[1] = new Rect(DrawRect[0]);
			DrawRect[1].offset(0, DrawRect[0].height() + 4);
			DrawRect[2] = new Rect(DrawRect[1]);
			DrawRect[2].offset(0, DrawRect[1].height() + 4);
			DrawRect[3] = new Rect(DrawRect[0]);
			DrawRect[3].offset(DrawRect[0].width() + 4, 0);
			DrawRect[4] = new Rect(DrawRect[3]);
			DrawRect[4].offset(0, DrawRect[3].height() + 4);
			DrawRect[5] = new Rect(DrawRect[4]);
			DrawRect[5].offset(0, DrawRect[4].height() + 4);
			break;
		case 1:
			DrawRect[0] = new Rect(6, 6, 
					(ScreenW - 6 - 6 - 4) / 2 + 6, (ScreenH - 6 - 6 - 4) / 2 + 6);
			DrawRect[1] = new Rect(DrawRect[0]);
			DrawRect[1].offset(0, DrawRect[0].height() + 4);
			DrawRect[2] = new Rect(DrawRect[0].right + 4, 6,
					ScreenW - 6, (ScreenH - 6 - 6 - 12) / 4 + 6);
			DrawRect[3] = new Rect(DrawRect[2]);
			DrawRect[3].offset(0, DrawRect[2].height() + 4);
			DrawRect[4] = new Rect(DrawRect[3]);
			DrawRect[4].offset(0, DrawRect[3].height() + 4);
			DrawRect[5] = new Rect(DrawRect[4]);
			DrawRect[5].offset(0, DrawRect[4].height() + 4);
			break;
		case 2:
			DrawRect[0] = new Rect(6, 6, 
					ScreenW - 6, (ScreenH - 6 - 6 - 8) / 3 + 6);
			DrawRect[1] = new Rect(DrawRect[0].left,
					DrawRect[0].bottom + 4, 
					(ScreenW - 6 - 6 - 4) / 2 + 6,
					DrawRect[0].bottom + 4 + DrawRect[0].height());
			DrawRect[2] = new Rect(DrawRect[1]);
			DrawRect[2].offset(DrawRect[1].width() + 4, 0);
			DrawRect[3] = new Rect(DrawRect[0].left,
					DrawRect[2].bottom + 4, 
					(ScreenW - 6 - 6 - 8) / 3 + 6,
					ScreenH - 6);
			DrawRect[4] = new Rect(DrawRect[3]);
			DrawRect[4].offset(DrawRect[3].width() + 4, 0);
			DrawRect[5] = new Rect(DrawRect[4]);
			DrawRect[5].offset(DrawRect[4].width() + 4, 0);
			break;
		case 3:
			DrawRect[0] = new Rect(6, 6, 
					(ScreenW - 6 - 6 - 8) / 3 + 6, (ScreenH - 6 - 6 - 8) / 3 + 6);
			DrawRect[1] = new Rect(DrawRect[0]);
			DrawRect[1].offset(0, DrawRect[0].height() + 4);
			DrawRect[2] = new Rect(DrawRect[1]);
			DrawRect[2].offset(0, DrawRect[1].height() + 4);
			DrawRect[3] = new Rect(DrawRect[0]);
			DrawRect[3].offset(DrawRect[0].width() + 4, 0);
			DrawRect[4] = new Rect(DrawRect[3]);
			DrawRect[4].offset(DrawRect[4].width() + 4, 0);
			DrawRect[5] = new Rect(DrawRect[3].left, 
					DrawRect[1].top, DrawRect[4].right, 
					DrawRect[2].bottom);
			break;
		case 4:
			DrawRect[0] = new Rect(6, 6, 
					(ScreenW - 6 - 6 - 4) / 2 + 6, (ScreenH - 6 - 6 - 8) / 4 + 6);
			DrawRect[1] = new Rect(DrawRect[0]);
			DrawRect[1].offset(0, DrawRect[0].height() + 4);
			DrawRect[2] = new Rect(DrawRect[1]);
			DrawRect[2].offset(0, DrawRect[1].height() + 4);
			DrawRect[2].bottom = ScreenH - 6;
			DrawRect[3] = new Rect(DrawRect[0]);
			DrawRect[3].offset(DrawRect[0].width() + 4, 0);
			DrawRect[4] = new Rect(DrawRect[3]);
			DrawRect[4].offset(0, DrawRect[3].height() + 4);
			DrawRect[5] = new Rect(DrawRect[3].left, DrawRect[2].top,
					DrawRect[3].right, DrawRect[2].bottom);
			break;
		}
		
		// New ARGB_8888 pixels start transparent, so the margins and gaps show through when no
		// frame is given.
		Bitmap retBmp = Bitmap.createBitmap(ScreenW, ScreenH, Config.ARGB_8888);
		Canvas cCan = new Canvas(retBmp);
		if(oFrameImg != null)
		{
			// A Bitmap frame is stretched over the whole output. Anything else is cast to Integer
			// and filled as a color, so any other type throws ClassCastException.
			if(oFrameImg instanceof Bitmap)
			{
				Bitmap bFrame = (Bitmap) oFrameImg;
				cCan.drawBitmap(bFrame, 
						new Rect(0, 0, bFrame.getWidth(), bFrame.getHeight()), 
						new Rect(0, 0, ScreenW, ScreenH), mPaint);
			} else {
				mPaint.setColor((Integer) oFrameImg);
				cCan.drawRect(new Rect(0, 0, ScreenW, ScreenH), mPaint);
				// Sets the paint back to opaque white, because the paint's alpha also applies to
				// the drawBitmap calls below.
				mPaint.setColor(Color.WHITE);
			}
		}
		// Photos are drawn last so they cover the frame, each crop scaled into its tile.
		for (int i = 0; i < mSourceBitmaps.length; i++)
		{
			cCan.drawBitmap(mSourceBitmaps[i], mPhotoRects[i], DrawRect[i], mPaint);
		}
		return retBmp;
	}

}
