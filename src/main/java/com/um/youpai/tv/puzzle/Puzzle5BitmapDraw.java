/*
 * Lays out five photos as tiles in one of four arrangements chosen by BorderIndex, and renders
 * them into a new ScreenW by ScreenH bitmap. prepareDraw fills mTargetRects with the tiles,
 * derives each photo's crop into mPhotoRects and resets the per-photo state. getPuzzleBitmap
 * recomputes the same tiles locally, paints the frame, then draws each crop into its tile.
 * getPuzzleBitmap reads mPhotoRects, so prepareDraw must run first with the same border index.
 */
package com.um.youpai.tv.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Puzzle5BitmapDraw extends PuzzleDrawBase {

	/**
	 * The arrays are sized by bitmaps.length, but every layout writes indices 0 to 4, so fewer
	 * than five bitmaps makes prepareDraw throw ArrayIndexOutOfBoundsException.
	 */
	public Puzzle5BitmapDraw(Context context, Bitmap[] bitmaps) {
		mContext = context;
		mSourceBitmaps = bitmaps;
		mTargetRects = new Rect[bitmaps.length];
		mPhotoRects = new Rect[bitmaps.length];
		mPaint = new Paint();
		fScale = new float[bitmaps.length];
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
	}

	@Override
	public void prepareDraw(int BorderIndex, int ScreenW, int ScreenH,
			Object oFrameImg, Object oStickers) {
		// Each size subtracts two 6-pixel margins and one 4-pixel gap per split before dividing.
		// Case 0 puts two rows in a left half and three rows in the right half. At 1280x720 the
		// left tiles are (6,6,638,358) and (6,362,638,714); the right rows are 233 tall at y 6,
		// 243 and 480, so integer division ends the last row at 713. Values outside 0 to 3 match
		// no case and leave the earlier rects in place.
		switch (BorderIndex) {
		case 0:
			mTargetRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4) / 2 + 6,
					(ScreenH - 6 - 6 - 4) / 2 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(0, mTargetRects[0].height() + 4);
			mTargetRects[2] = new Rect(mTargetRects[0].right + 4, 6, ScreenW
					- 6, (ScreenH - 6 - 6 - 8) / 3 + 6);
			mTargetRects[3] = new Rect(mTargetRects[2]);
			mTargetRects[3].offset(0, mTargetRects[2].height() + 4);
			mTargetRects[4] = new Rect(mTargetRects[3]);
			mTargetRects[4].offset(0, mTargetRects[3].height() + 4);
			break;
		// Case 1 puts three tiles across the top half, each 420 wide at 1280x720, and two
		// half-width tiles below.
		case 1:
			mTargetRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 8) / 3 + 6,
					(ScreenH - 6 - 6 - 4) / 2 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(mTargetRects[0].width() + 4, 0);
			mTargetRects[2] = new Rect(mTargetRects[1]);
			mTargetRects[2].offset(mTargetRects[0].width() + 4, 0);
			mTargetRects[3] = new Rect(mTargetRects[0].left,
					mTargetRects[0].bottom + 4, (ScreenW - 6 - 6 - 4) / 2 + 6,
					ScreenH - 6);
			mTargetRects[4] = new Rect(mTargetRects[3]);
			mTargetRects[4].offset(mTargetRects[3].width() + 4, 0);
			break;
		// Case 2 is a one-third-wide left column of three rows. On the right, one tile sits beside
		// the first row and one tall tile spans rows two and three.
		case 2:
			mTargetRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4) / 3 + 6,
					(ScreenH - 6 - 6 - 8) / 3 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(0, mTargetRects[0].height() + 4);
			mTargetRects[2] = new Rect(mTargetRects[1]);
			mTargetRects[2].offset(0, mTargetRects[1].height() + 4);
			mTargetRects[3] = new Rect(mTargetRects[0].right + 4, 6, ScreenW
					- 6, mTargetRects[0].bottom);
			mTargetRects[4] = new Rect(mTargetRects[3].left, mTargetRects[1].top,
					mTargetRects[3].right, mTargetRects[2].bottom);
			break;
		// Case 3 is a one-third-wide left column of two tiles. To its right, two small tiles run
		// across the top third, above one wide tile that reaches the bottom margin.
		case 3:
			mTargetRects[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 8) / 3 + 6,
					(ScreenH - 6 - 6 - 4) / 2 + 6);
			mTargetRects[1] = new Rect(mTargetRects[0]);
			mTargetRects[1].offset(0, mTargetRects[0].height() + 4);
			mTargetRects[2] = new Rect(mTargetRects[0].right + 4, 6,
					mTargetRects[0].right + 4 + mTargetRects[0].width(),
					(ScreenH - 6 - 6 - 4) / 3 + 6);
			mTargetRects[3] = new Rect(mTargetRects[2]);
			mTargetRects[3].offset(mTargetRects[2].width() + 4, 0);
			mTargetRects[4] = new Rect(mTargetRects[2].left,
					mTargetRects[2].bottom + 4, mTargetRects[3].right,
					mTargetRects[1].bottom);
			break;
		}

		// Crop rects are derived from this layout's tiles. Zoom and focus are reset on every call.
		for (int i = 0; i < mSourceBitmaps.length; i++) {
			mPhotoRects[i] = getPhotoDrawRect(0, mTargetRects[i],
						mSourceBitmaps[i]);
			fScale[i] = 1f;
		}
		iFocusIndex = -1;
		mFocusRect = null;
	}

	@Override
	public Bitmap getPuzzleBitmap(int BorderIndex, int ScreenW, int ScreenH,
			Object oFrameImg, Object oStickers) {
		// Repeats prepareDraw's geometry instead of reading mTargetRects, so both switches must
		// change together, because mPhotoRects was computed for those tile sizes. An unmatched
		// BorderIndex leaves these entries null.
		Rect[] DrawRect = new Rect[mTargetRects.length];
		switch (BorderIndex) {
		case 0:
			DrawRect[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4) / 2 + 6,
					(ScreenH - 6 - 6 - 4) / 2 + 6);
			DrawRect[1] = new Rect(DrawRect[0]);
			DrawRect[1].offset(0, DrawRect[0].height() + 4);
			DrawRect[2] = new Rect(DrawRect[0].right + 4, 6, ScreenW - 6,
					(ScreenH - 6 - 6 - 8) / 3 + 6);
			DrawRect[3] = new Rect(DrawRect[2]);
			DrawRect[3].offset(0, DrawRect[2].height() + 4);
			DrawRect[4] = new Rect(DrawRect[3]);
			DrawRect[4].offset(0, DrawRect[3].height() + 4);
			break;
		case 1:
			DrawRect[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 8) / 3 + 6,
					(ScreenH - 6 - 6 - 4) / 2 + 6);
			DrawRect[1] = new Rect(DrawRect[0]);
			DrawRect[1].offset(DrawRect[0].width() + 4, 0);
			DrawRect[2] = new Rect(DrawRect[1]);
			DrawRect[2].offset(DrawRect[0].width() + 4, 0);
			DrawRect[3] = new Rect(DrawRect[0].left, DrawRect[0].bottom + 4,
					(ScreenW - 6 - 6 - 4) / 2 + 6, ScreenH - 6);
			DrawRect[4] = new Rect(DrawRect[3]);
			DrawRect[4].offset(DrawRect[3].width() + 4, 0);
			break;
		case 2:
			DrawRect[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 4) / 3 + 6,
					(ScreenH - 6 - 6 - 8) / 3 + 6);
			DrawRect[1] = new Rect(DrawRect[0]);
			DrawRect[1].offset(0, DrawRect[0].height() + 4);
			DrawRect[2] = new Rect(DrawRect[1]);
			DrawRect[2].offset(0, DrawRect[1].height() + 4);
			DrawRect[3] = new Rect(DrawRect[0].right + 4, 6, ScreenW - 6,
					DrawRect[0].bottom);
			DrawRect[4] = new Rect(DrawRect[3].left, DrawRect[1].top,
					DrawRect[3].right, DrawRect[2].bottom);
			break;
		case 3:
			DrawRect[0] = new Rect(6, 6, (ScreenW - 6 - 6 - 8) / 3 + 6,
					(ScreenH - 6 - 6 - 4) / 2 + 6);
			DrawRect[1] = new Rect(DrawRect[0]);
			DrawRect[1].offset(0, DrawRect[0].height() + 4);
			DrawRect[2] = new Rect(DrawRect[0].right + 4, 6,
					DrawRect[0].right + 4 + DrawRect[0].width(),
					(ScreenH - 6 - 6 - 4) / 3 + 6);
			DrawRect[3] = new Rect(DrawRect[2]);
			DrawRect[3].offset(DrawRect[2].width() + 4, 0);
			DrawRect[4] = new Rect(DrawRect[2].left, DrawRect[2].bottom + 4,
					DrawRect[3].right, DrawRect[1].bottom);
			break;
		}

		Bitmap retBmp = Bitmap.createBitmap(ScreenW, ScreenH,
				Bitmap.Config.ARGB_8888);
		Canvas cCan = new Canvas(retBmp);
		// The frame is either a Bitmap stretched over the whole output or an Integer color filled
		// over it; any other type fails the cast. With no frame, the new ARGB_8888 pixels stay
		// transparent in the margins and gaps.
		if (oFrameImg != null) {
			if (oFrameImg instanceof Bitmap) {
				Bitmap bFrame = (Bitmap) oFrameImg;
				cCan.drawBitmap(bFrame, new Rect(0, 0, bFrame.getWidth(),
						bFrame.getHeight()), new Rect(0, 0, ScreenW, ScreenH),
						mPaint);
			} else {
				mPaint.setColor((Integer) oFrameImg);
				cCan.drawRect(new Rect(0, 0, ScreenW, ScreenH), mPaint);
				// Restores opaque white, since the paint's alpha also applies to the photo draws
				// below.
				mPaint.setColor(Color.WHITE);
			}
		}
		// Photos are drawn after the frame so they cover it, each crop scaled into its tile.
		for (int i = 0; i < mSourceBitmaps.length; i++) {
			cCan.drawBitmap(mSourceBitmaps[i], mPhotoRects[i], DrawRect[i],
					mPaint);
		}
		return retBmp;
	}

}
