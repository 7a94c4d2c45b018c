/*
 * Composes eight photos into one collage image, in one of six fixed layouts with a 6-pixel outer
 * margin and 4-pixel gaps. The constructor stores the photos and a shared paint. prepareDraw must
 * run first: it lays out the tile rectangles for a display size and works out each photo's source
 * crop. getPuzzleBitmap then rebuilds the same layout at its own requested size, fills the
 * background, and draws each stored crop into its tile. Tile i always shows photo i.
 */
package com.um.youpai.tv.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Puzzle8BitmapDraw extends PuzzleDrawBase {

    /**
     * All per-photo arrays are sized to the bitmap count. Every layout writes indices 0 to 7, so
     * the array must hold at least eight bitmaps. Filtering and dithering smooth the scaling done
     * by each drawBitmap, and mPaint is shared with getPuzzleBitmap.
     */
    public Puzzle8BitmapDraw(Context context, Bitmap[] bitmaps) {
        mContext = context;
        mSourceBitmaps = bitmaps;
        mTargetRects = new Rect[mSourceBitmaps.length];
        mPhotoRects = new Rect[mSourceBitmaps.length];
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        // One scale factor per photo; prepareDraw resets every entry to 1.0.
        fScale = new float[mSourceBitmaps.length];
    }

    @Override
    public void prepareDraw(int nPuzzleType, int nWidth, int nHeight, Object bg, Object extra) {
        switch (nPuzzleType) {
            // Two columns by four rows of equal tiles. For 800x600, tile 0 is (6,6,398,150), tile
            // 1 is (402,6,794,150), and tile 7 ends at (402,450,794,594).
            case 0:
                mTargetRects[0] = new Rect(6, 6, 6 + (nWidth - 12 - 4) / 2, 6 + (nHeight - 12 - 12) / 4);
                mTargetRects[1] = new Rect(mTargetRects[0]);
                mTargetRects[1].offset(mTargetRects[0].width() + 4, 0);
                mTargetRects[2] = new Rect(mTargetRects[0]);
                mTargetRects[2].offset(0, mTargetRects[0].height() + 4);
                mTargetRects[3] = new Rect(mTargetRects[2]);
                mTargetRects[3].offset(mTargetRects[2].width() + 4, 0);
                mTargetRects[4] = new Rect(mTargetRects[2]);
                mTargetRects[4].offset(0, mTargetRects[2].height() + 4);
                mTargetRects[5] = new Rect(mTargetRects[4]);
                mTargetRects[5].offset(mTargetRects[4].width() + 4, 0);
                mTargetRects[6] = new Rect(mTargetRects[4]);
                // This steps by rect 2's height, which equals rect 4's because every rect in this
                // case is a copy of rect 0.
                mTargetRects[6].offset(0, mTargetRects[2].height() + 4);
                mTargetRects[7] = new Rect(mTargetRects[6]);
                mTargetRects[7].offset(mTargetRects[6].width() + 4, 0);
                break;
            // Rows of three, two and three tiles. For 800x600, the thirds are 260 by 193 pixels,
            // so the last row ends at 593 rather than 594 because 580/3 truncates.
            case 1:
                mTargetRects[0] = new Rect(6, 6, 6 + (nWidth - 12 - 8) / 3, 6 + (nHeight - 12 - 8) / 3);
                mTargetRects[1] = new Rect(mTargetRects[0]);
                mTargetRects[1].offset(mTargetRects[0].width() + 4, 0);
                mTargetRects[2] = new Rect(mTargetRects[1]);
                mTargetRects[2].offset(mTargetRects[1].width() + 4, 0);
                mTargetRects[3] = new Rect(mTargetRects[0]);
                mTargetRects[3].offset(0, mTargetRects[0].height() + 4);
                // Widens the second row to half-width tiles: (6,203,398,396) for 800x600.
                mTargetRects[3].right = 6 + (nWidth - 12 - 4) / 2;
                mTargetRects[4] = new Rect(mTargetRects[3]);
                mTargetRects[4].offset(mTargetRects[3].width() + 4, 0);
                mTargetRects[5] = new Rect(mTargetRects[3]);
                mTargetRects[5].offset(0, mTargetRects[3].height() + 4);
                // Narrows the third row back to one-third width, copying rect 0's right edge.
                mTargetRects[5].right = mTargetRects[0].right;
                mTargetRects[6] = new Rect(mTargetRects[5]);
                mTargetRects[6].offset(mTargetRects[5].width() + 4, 0);
                mTargetRects[7] = new Rect(mTargetRects[6]);
                mTargetRects[7].offset(mTargetRects[6].width() + 4, 0);
                break;
            // A top row of two large tiles, each half the height (290 for 800x600), and then two
            // rows of three tiles.
            case 2:
                mTargetRects[0] = new Rect(6, 6, 6 + (nWidth - 12 - 4) / 2, 6 + (nHeight - 12 - 8) / 2);
                mTargetRects[1] = new Rect(mTargetRects[0]);
                mTargetRects[1].offset(mTargetRects[0].width() + 4, 0);
                mTargetRects[2] = new Rect(mTargetRects[0]);
                mTargetRects[2].offset(0, mTargetRects[0].height() + 4);
                mTargetRects[2].right = 6 + (nWidth - 12 - 8) / 3;
                // The small rows are half the large row's height: 300 + 290/2 = 445 for 800x600.
                // The second small row then ends at 449 + 145 = 594.
                mTargetRects[2].bottom = mTargetRects[2].top + mTargetRects[0].height() / 2;
                mTargetRects[3] = new Rect(mTargetRects[2]);
                mTargetRects[3].offset(mTargetRects[2].width() + 4, 0);
                mTargetRects[4] = new Rect(mTargetRects[3]);
                mTargetRects[4].offset(mTargetRects[3].width() + 4, 0);
                mTargetRects[5] = new Rect(mTargetRects[2]);
                mTargetRects[5].offset(0, mTargetRects[2].height() + 4);
                mTargetRects[6] = new Rect(mTargetRects[5]);
                mTargetRects[6].offset(mTargetRects[5].width() + 4, 0);
                mTargetRects[7] = new Rect(mTargetRects[6]);
                mTargetRects[7].offset(mTargetRects[6].width() + 4, 0);
                break;
            // A row of three, two full-width rows, then another row of three, all a quarter of the
            // height (144 for 800x600).
            case 3:
                mTargetRects[0] = new Rect(6, 6, 6 + (nWidth - 12 - 8) / 3, 6 + (nHeight - 12 - 12) / 4);
                mTargetRects[1] = new Rect(mTargetRects[0]);
                mTargetRects[1].offset(mTargetRects[0].width() + 4, 0);
                mTargetRects[2] = new Rect(mTargetRects[1]);
                mTargetRects[2].offset(mTargetRects[1].width() + 4, 0);
                mTargetRects[3] = new Rect(mTargetRects[0]);
                mTargetRects[3].offset(0, mTargetRects[0].height() + 4);
                // Stretches the second row to the right margin, giving (6,154,794,298) for
                // 800x600.
                mTargetRects[3].right = nWidth - 6;
                mTargetRects[4] = new Rect(mTargetRects[3]);
                mTargetRects[4].offset(0, mTargetRects[3].height() + 4);
                mTargetRects[4].right = nWidth - 6;
                mTargetRects[5] = new Rect(mTargetRects[4]);
                mTargetRects[5].offset(0, mTargetRects[4].height() + 4);
                // Shrinks the bottom row back to one-third width so tiles 6 and 7 can follow it.
                mTargetRects[5].right = mTargetRects[0].right;
                mTargetRects[6] = new Rect(mTargetRects[5]);
                mTargetRects[6].offset(mTargetRects[5].width() + 4, 0);
                mTargetRects[7] = new Rect(mTargetRects[6]);
                mTargetRects[7].offset(mTargetRects[6].width() + 4, 0);
                break;
            // Rows of three, then one tile beside a double-wide tile, then three. The middle row
            // for 800x600 is (6,203,266,396) and (270,203,794,396).
            case 4:
                mTargetRects[0] = new Rect(6, 6, 6 + (nWidth - 12 - 8) / 3, 6 + (nHeight - 12 - 8) / 3);
                mTargetRects[1] = new Rect(mTargetRects[0]);
                mTargetRects[1].offset(mTargetRects[0].width() + 4, 0);
                mTargetRects[2] = new Rect(mTargetRects[1]);
                mTargetRects[2].offset(mTargetRects[1].width() + 4, 0);
                mTargetRects[3] = new Rect(mTargetRects[0]);
                mTargetRects[3].offset(0, mTargetRects[0].height() + 4);
                mTargetRects[4] = new Rect(mTargetRects[3]);
                mTargetRects[4].offset(mTargetRects[3].width() + 4, 0);
                // Tile 4 stretches from its shifted left edge to the right margin, covering the
                // last two columns.
                mTargetRects[4].right = nWidth - 6;
                mTargetRects[5] = new Rect(mTargetRects[3]);
                mTargetRects[5].offset(0, mTargetRects[3].height() + 4);
                // Rect 5 is copied from rect 3, which already has one-third width, so this
                // assignment does not change its right edge.
                mTargetRects[5].right = mTargetRects[0].right;
                mTargetRects[6] = new Rect(mTargetRects[5]);
                mTargetRects[6].offset(mTargetRects[5].width() + 4, 0);
                mTargetRects[7] = new Rect(mTargetRects[6]);
                mTargetRects[7].offset(mTargetRects[6].width() + 4, 0);
                break;
            // Four quadrants: two wide tiles stacked top-left, two tall tiles top-right, two tall
            // tiles bottom-left and two wide tiles stacked bottom-right.
            case 5:
                mTargetRects[0] = new Rect(6, 6, 6 + (nWidth - 12 - 4) / 2, 6 + (nHeight - 12 - 12) / 4);
                mTargetRects[1] = new Rect(mTargetRects[0]);
                mTargetRects[1].offset(0, mTargetRects[0].height() + 4);
                // The tall tiles span the height of both wide tiles, from top 6 to rect 1's
                // bottom. Each is half the left column's width less one gap. For 800x600 this
                // gives (402,6,596,298) and (600,6,794,298).
                mTargetRects[2] = new Rect(mTargetRects[1].right + 4, 6, mTargetRects[1].right + 4 + (mTargetRects[0].width() - 4) / 2, mTargetRects[1].bottom);
                mTargetRects[3] = new Rect(mTargetRects[2]);
                mTargetRects[3].offset(mTargetRects[2].width() + 4, 0);
                // The bottom-left tall tiles take the width of rect 2 and run from below rect 1 to
                // the bottom margin: (6,302,200,594) and (204,302,398,594) for 800x600.
                mTargetRects[4] = new Rect(mTargetRects[0].left, mTargetRects[1].bottom + 4, mTargetRects[0].left + mTargetRects[2].width(), nHeight - 6);
                mTargetRects[5] = new Rect(mTargetRects[4]);
                mTargetRects[5].offset(mTargetRects[4].width() + 4, 0);
                // The bottom-right wide tiles span from rect 2's left edge to rect 3's right edge.
                // Each has rect 0's height: (402,302,794,446) and, after a 148-pixel shift,
                // (402,450,794,594).
                mTargetRects[6] = new Rect(mTargetRects[2].left, mTargetRects[4].top, mTargetRects[3].right, mTargetRects[4].top + mTargetRects[0].height());
                mTargetRects[7] = new Rect(mTargetRects[6]);
                mTargetRects[7].offset(0, mTargetRects[6].height() + 4);
                break;
        }
        // For each photo, the scale is reset and the inherited getPhotoDrawRect, with mode 0,
        // derives a source rectangle from the photo and its tile. getPuzzleBitmap later uses these
        // as the source crops. The loop runs over the bitmap count, not the eight tiles.
        for (int i = 0; i < mSourceBitmaps.length; i++) {
            fScale[i] = 1.0f;
            mPhotoRects[i] = this.getPhotoDrawRect(0, mTargetRects[i], mSourceBitmaps[i]);
        }
        // Clears the selection: -1 matches no tile index and no focus rectangle is kept from the
        // previous layout.
        iFocusIndex = -1;
        mFocusRect = null;
    }

    @Override
    public Bitmap getPuzzleBitmap(int nPuzzleType, int nWidth, int nHeight, Object bg, Object extra) {
        // The tile rectangles are rebuilt locally with formulas identical to prepareDraw's, but
        // for this call's size. This leaves mTargetRects untouched. A layout change must be made
        // in both switches or the output will differ from the prepared layout.
        Rect[] rTarget = new Rect[mTargetRects.length];
        switch (nPuzzleType) {
            case 0:
                rTarget[0] = new Rect(6, 6, 6 + (nWidth - 12 - 4) / 2, 6 + (nHeight - 12 - 12) / 4);
                rTarget[1] = new Rect(rTarget[0]);
                rTarget[1].offset(rTarget[0].width() + 4, 0);
                rTarget[2] = new Rect(rTarget[0]);
                rTarget[2].offset(0, rTarget[0].height() + 4);
                rTarget[3] = new Rect(rTarget[2]);
                rTarget[3].offset(rTarget[2].width() + 4, 0);
                rTarget[4] = new Rect(rTarget[2]);
                rTarget[4].offset(0, rTarget[2].height() + 4);
                rTarget[5] = new Rect(rTarget[4]);
                rTarget[5].offset(rTarget[4].width() + 4, 0);
                rTarget[6] = new Rect(rTarget[4]);
                rTarget[6].offset(0, rTarget[2].height() + 4);
                rTarget[7] = new Rect(rTarget[6]);
                rTarget[7].offset(rTarget[6].width() + 4, 0);
                break;
            case 1:
                rTarget[0] = new Rect(6, 6, 6 + (nWidth - 12 - 8) / 3, 6 + (nHeight - 12 - 8) / 3);
                rTarget[1] = new Rect(rTarget[0]);
                rTarget[1].offset(rTarget[0].width() + 4, 0);
                rTarget[2] = new Rect(rTarget[1]);
                rTarget[2].offset(rTarget[1].width() + 4, 0);
                rTarget[3] = new Rect(rTarget[0]);
                rTarget[3].offset(0, rTarget[0].height() + 4);
                rTarget[3].right = 6 + (nWidth - 12 - 4) / 2;
                rTarget[4] = new Rect(rTarget[3]);
                rTarget[4].offset(rTarget[3].width() + 4, 0);
                rTarget[5] = new Rect(rTarget[3]);
                rTarget[5].offset(0, rTarget[3].height() + 4);
                rTarget[5].right = rTarget[0].right;
                rTarget[6] = new Rect(rTarget[5]);
                rTarget[6].offset(rTarget[5].width() + 4, 0);
                rTarget[7] = new Rect(rTarget[6]);
                rTarget[7].offset(rTarget[6].width() + 4, 0);
                break;
            case 2:
                rTarget[0] = new Rect(6, 6, 6 + (nWidth - 12 - 4) / 2, 6 + (nHeight - 12 - 8) / 2);
                rTarget[1] = new Rect(rTarget[0]);
                rTarget[1].offset(rTarget[0].width() + 4, 0);
                rTarget[2] = new Rect(rTarget[0]);
                rTarget[2].offset(0, rTarget[0].height() + 4);
                rTarget[2].right = 6 + (nWidth - 12 - 8) / 3;
                rTarget[2].bottom = rTarget[2].top + rTarget[0].height() / 2;
                rTarget[3] = new Rect(rTarget[2]);
                rTarget[3].offset(rTarget[2].width() + 4, 0);
                rTarget[4] = new Rect(rTarget[3]);
                rTarget[4].offset(rTarget[3].width() + 4, 0);
                rTarget[5] = new Rect(rTarget[2]);
                rTarget[5].offset(0, rTarget[2].height() + 4);
                rTarget[6] = new Rect(rTarget[5]);
                rTarget[6].offset(rTarget[5].width() + 4, 0);
                rTarget[7] = new Rect(rTarget[6]);
                rTarget[7].offset(rTarget[6].width() + 4, 0);
                break;
            case 3:
                rTarget[0] = new Rect(6, 6, 6 + (nWidth - 12 - 8) / 3, 6 + (nHeight - 12 - 12) / 4);
                rTarget[1] = new Rect(rTarget[0]);
                rTarget[1].offset(rTarget[0].width() + 4, 0);
                rTarget[2] = new Rect(rTarget[1]);
                rTarget[2].offset(rTarget[1].width() + 4, 0);
                rTarget[3] = new Rect(rTarget[0]);
                rTarget[3].offset(0, rTarget[0].height() + 4);
                rTarget[3].right = nWidth - 6;
                rTarget[4] = new Rect(rTarget[3]);
                rTarget[4].offset(0, rTarget[3].height() + 4);
                rTarget[4].right = nWidth - 6;
                rTarget[5] = new Rect(rTarget[4]);
                rTarget[5].offset(0, rTarget[4].height() + 4);
                rTarget[5].right = rTarget[0].right;
                rTarget[6] = new Rect(rTarget[5]);
                rTarget[6].offset(rTarget[5].width() + 4, 0);
                rTarget[7] = new Rect(rTarget[6]);
                rTarget[7].offset(rTarget[6].width() + 4, 0);
                break;
            case 4:
                rTarget[0] = new Rect(6, 6, 6 + (nWidth - 12 - 8) / 3, 6 + (nHeight - 12 - 8) / 3);
                rTarget[1] = new Rect(rTarget[0]);
                rTarget[1].offset(rTarget[0].width() + 4, 0);
                rTarget[2] = new Rect(rTarget[1]);
                rTarget[2].offset(rTarget[1].width() + 4, 0);
                rTarget[3] = new Rect(rTarget[0]);
                rTarget[3].offset(0, rTarget[0].height() + 4);
                rTarget[4] = new Rect(rTarget[3]);
                rTarget[4].offset(rTarget[3].width() + 4, 0);
                rTarget[4].right = nWidth - 6;
                rTarget[5] = new Rect(rTarget[3]);
                rTarget[5].offset(0, rTarget[3].height() + 4);
                rTarget[5].right = rTarget[0].right;
                rTarget[6] = new Rect(rTarget[5]);
                rTarget[6].offset(rTarget[5].width() + 4, 0);
                rTarget[7] = new Rect(rTarget[6]);
                rTarget[7].offset(rTarget[6].width() + 4, 0);
                break;
            case 5:
                rTarget[0] = new Rect(6, 6, 6 + (nWidth - 12 - 4) / 2, 6 + (nHeight - 12 - 12) / 4);
                rTarget[1] = new Rect(rTarget[0]);
                rTarget[1].offset(0, rTarget[0].height() + 4);
                rTarget[2] = new Rect(rTarget[1].right + 4, 6, rTarget[1].right + 4 + (rTarget[0].width() - 4) / 2, rTarget[1].bottom);
                rTarget[3] = new Rect(rTarget[2]);
                rTarget[3].offset(rTarget[2].width() + 4, 0);
                rTarget[4] = new Rect(rTarget[0].left, rTarget[1].bottom + 4, rTarget[0].left + rTarget[2].width(), nHeight - 6);
                rTarget[5] = new Rect(rTarget[4]);
                rTarget[5].offset(rTarget[4].width() + 4, 0);
                rTarget[6] = new Rect(rTarget[2].left, rTarget[4].top, rTarget[3].right, rTarget[4].top + rTarget[0].height());
                rTarget[7] = new Rect(rTarget[6]);
                rTarget[7].offset(0, rTarget[6].height() + 4);
                break;
        }
        // A new ARGB_8888 bitmap starts fully transparent, so with a null bg the margins and gaps
        // stay transparent.
        Bitmap retBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(retBitmap);
        if (bg != null) {
            if (bg instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) bg;
                // The background image is stretched over the whole output, whatever its aspect
                // ratio.
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, nWidth, nHeight), mPaint);
            } else {
                // Any non-Bitmap bg must be a boxed Integer color; another type fails the cast
                // with a ClassCastException.
                mPaint.setColor((Integer) bg);
                canvas.drawRect(new Rect(0, 0, nWidth, nHeight), mPaint);
                // The color is set back to opaque white because drawBitmap uses the paint's alpha.
                // Leaving a translucent background color set would fade every photo, both here and
                // in later calls that share mPaint.
                mPaint.setColor(Color.WHITE);
            }
        }
        // Each photo's crop from prepareDraw is scaled into its tile for this size. If nWidth and
        // nHeight differ in proportion from those given to prepareDraw, the same crop is stretched
        // to the new tile shape.
        for (int i = 0; i < mSourceBitmaps.length; i++) {
            canvas.drawBitmap(mSourceBitmaps[i], mPhotoRects[i], rTarget[i], mPaint);
        }
        // A new bitmap is created on every call.
        return retBitmap;
    }
}
