/*
 * Lays out nine photos in one of five fixed collage patterns and renders them into a single
 * bitmap. prepareDraw builds the cell rectangles for a screen size into the shared mTargetRects.
 * It then asks getPhotoDrawRect which region of each source bitmap to show, keeps those regions in
 * mPhotoRects, and clears the focus state. getPuzzleBitmap rebuilds the same pattern for the
 * requested size into a local array, paints the background, and copies each stored region into its
 * cell. So prepareDraw must run first, because mPhotoRects is filled only there.
 */
package com.um.youpai.tv.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Puzzle9BitmapDraw extends PuzzleDrawBase {
    /**
     * Every per-photo array is sized from the bitmap count and shares its index with
     * mSourceBitmaps. The layouts write slots 0 through 8, so at least nine bitmaps are required.
     * Anti-aliasing, dithering and bitmap filtering smooth the photos as drawBitmap scales them
     * into their cells.
     */
    public Puzzle9BitmapDraw(Context context, Bitmap[] bitmapArray) {
        mContext = context;
        mSourceBitmaps = bitmapArray;
        mTargetRects = new Rect[bitmapArray.length];
        mPhotoRects = new Rect[bitmapArray.length];
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        // Holds one scale factor per photo; prepareDraw sets each one back to 1.
        fScale = new float[bitmapArray.length];
    }

    /**
     * Fills mTargetRects for the chosen pattern, then derives each photo's source region from its
     * cell. Calling it again with a new index or size replaces the whole layout and drops any
     * focus.
     */
    @Override
    public void prepareDraw(int index, int ScreenW, int ScreenH, Object oBackground, Object oForeground) {
        // Each pattern starts from cell 0 and places the others by copying a neighbour and
        // offsetting it by that neighbour's size plus a 4px gap. A size change to one cell
        // therefore moves every cell copied from it.
        switch(index) {
        case 0:// 3x3 grid
            // 12 is the 6px margin on both sides and 8 is the two 4px gaps. For 1280x720 the cell
            // is 420x233, so cell 0 is (6,6,426,239) and cell 2 ends at x=1274. Integer division
            // leaves cell 8 ending at y=713, one pixel short of 714.
            mTargetRects[0] = new Rect( 6, 6, (ScreenW - 12 - 8) / 3 + 6, (ScreenH - 12 - 8) / 3 + 6 );
            // The copy constructor gives cell 1 its own Rect. Offsetting a shared instance would
            // move cell 0 as well.
            mTargetRects[1] = new Rect(mTargetRects[0]);
            mTargetRects[1].offset(mTargetRects[0].width() + 4, 0);
            mTargetRects[2] = new Rect(mTargetRects[1]);
            mTargetRects[2].offset(mTargetRects[1].width() + 4, 0);
            mTargetRects[3] = new Rect(mTargetRects[0]);
            mTargetRects[3].offset(0, mTargetRects[0].height() + 4);
            mTargetRects[4] = new Rect(mTargetRects[3]);
            mTargetRects[4].offset(mTargetRects[3].width() + 4, 0);
            mTargetRects[5] = new Rect(mTargetRects[4]);
            mTargetRects[5].offset(mTargetRects[4].width() + 4, 0);
            mTargetRects[6] = new Rect(mTargetRects[3]);
            mTargetRects[6].offset(0, mTargetRects[3].height() + 4);
            mTargetRects[7] = new Rect(mTargetRects[6]);
            mTargetRects[7].offset(mTargetRects[6].width() + 4, 0);
            mTargetRects[8] = new Rect(mTargetRects[7]);
            mTargetRects[8].offset(mTargetRects[7].width() + 4, 0);
            break;
        case 1:// rows of 3, 2 (double height) and 4
            // The base height comes from four units with only two gaps, because the middle row is
            // two units high with no inner gap. At 1280x720 the unit is 175, so row 0 runs from
            // y=6 to y=181.
            mTargetRects[0] = new Rect( 6, 6, (ScreenW - 12 - 8) / 3 + 6, (ScreenH - 12 - 8) / 4 + 6 );
            mTargetRects[1] = new Rect(mTargetRects[0]);
            mTargetRects[1].offset(mTargetRects[0].width() + 4, 0);
            mTargetRects[2] = new Rect(mTargetRects[1]);
            mTargetRects[2].offset(mTargetRects[1].width() + 4, 0);
            mTargetRects[3] = new Rect(mTargetRects[0]);
            mTargetRects[3].offset(0, mTargetRects[0].height() + 4);
            // The middle row switches to half-width cells, (1280-16)/2=632 wide, and the height is
            // set to two units. At 1280x720 that gives (6,185,638,535), and cell 4 becomes
            // (642,185,1274,535).
            mTargetRects[3].right = (ScreenW - 12 - 4) / 2 + 6;
            mTargetRects[3].bottom = mTargetRects[3].top + mTargetRects[0].height() * 2;
            mTargetRects[4] = new Rect(mTargetRects[3]);
            mTargetRects[4].offset(mTargetRects[3].width() + 4, 0);
            mTargetRects[5] = new Rect(mTargetRects[3]);
            mTargetRects[5].offset(0, mTargetRects[3].height() + 4);
            // The bottom row uses quarter-width cells, (1280-24)/4=314, and stretches to the
            // bottom margin so rounding leaves no gap. At 1280x720 that gives (6,539,320,714),
            // with cell 8 ending at x=1274.
            mTargetRects[5].right = (ScreenW - 12 - 12) / 4 + 6;
            mTargetRects[5].bottom = ScreenH - 6;
            mTargetRects[6] = new Rect(mTargetRects[5]);
            mTargetRects[6].offset(mTargetRects[5].width() + 4, 0);
            mTargetRects[7] = new Rect(mTargetRects[6]);
            mTargetRects[7].offset(mTargetRects[6].width() + 4, 0);
            mTargetRects[8] = new Rect(mTargetRects[7]);
            mTargetRects[8].offset(mTargetRects[7].width() + 4, 0);
            break;
        case 2:// mixed sizes on a 4x4 base grid
            mTargetRects[0] = new Rect( 6, 6, (ScreenW - 12 - 8) / 4 + 6, (ScreenH - 12 - 8) / 4 + 6 );
            mTargetRects[1] = new Rect(mTargetRects[0]);
            mTargetRects[1].offset(mTargetRects[0].width() + 4, 0);
            // Widening by one unit without the 4px gap makes the cell 630 wide at 1280x720,
            // (325,6,955,181). Cell 2 therefore starts at 959.
            mTargetRects[1].right = mTargetRects[1].right + mTargetRects[0].width();
            mTargetRects[2] = new Rect(mTargetRects[1]);
            mTargetRects[2].offset(mTargetRects[1].width() + 4, 0);
            // Cell 2 and every other cell pinned to ScreenW - 6 absorb the remainder from integer
            // division, so the right edge lines up with the margin.
            mTargetRects[2].right = ScreenW - 6;
            mTargetRects[3] = new Rect(mTargetRects[0]);
            mTargetRects[3].offset(0, mTargetRects[0].height() + 4);
            // Cell 3 becomes two units tall, 185 to 535 at 1280x720. Cell 5 and the bottom row
            // read this bottom edge.
            mTargetRects[3].bottom = mTargetRects[3].bottom + mTargetRects[0].height();
            mTargetRects[4] = new Rect(mTargetRects[3]);
            mTargetRects[4].offset(mTargetRects[3].width() + 4, 0);
            // Cell 4 fills the centre block under cell 1, 325 to 955 at 1280x720, so the middle
            // row forms narrow, wide, narrow columns.
            mTargetRects[4].right = mTargetRects[1].right;
            mTargetRects[5] = new Rect(mTargetRects[2]);
            mTargetRects[5].offset(0, mTargetRects[2].height() + 4);
            // Cell 5 is copied from the one-unit-tall cell 2, so its bottom is reset to match the
            // two-unit cell 3.
            mTargetRects[5].bottom = mTargetRects[3].bottom;
            mTargetRects[6] = new Rect(mTargetRects[3]);
            mTargetRects[6].offset(0, mTargetRects[3].height() + 4);
            mTargetRects[6].bottom = ScreenH - 6;
            mTargetRects[7] = new Rect(mTargetRects[6]);
            mTargetRects[7].offset(mTargetRects[6].width() + 4, 0);
            mTargetRects[7].right = mTargetRects[7].right + mTargetRects[6].width();
            mTargetRects[8] = new Rect(mTargetRects[7]);
            mTargetRects[8].offset(mTargetRects[7].width() + 4, 0);
            mTargetRects[8].right = ScreenW - 6;
            break;
        case 3:// one wide photo on top, two rows of 4 below
            // The top cell spans the full inner width and half the inner height. At 1280x720 that
            // is (6,6,1274,356).
            mTargetRects[0] = new Rect( 6, 6, ScreenW - 6, (ScreenH - 12 - 8) / 2 + 6 );
            mTargetRects[1] = new Rect(mTargetRects[0]);
            mTargetRects[1].offset(0, mTargetRects[0].height()+4);
            // Each cell below is sized as one quarter of the inner width and height, 314x175 at
            // 1280x720. Because it is a copy of cell 0, both edges are set from its own left and
            // top.
            mTargetRects[1].right = mTargetRects[1].left + (ScreenW - 12 - 12) / 4;
            mTargetRects[1].bottom = mTargetRects[1].top + (ScreenH - 12 - 8) / 4;
            mTargetRects[2] = new Rect(mTargetRects[1]);
            mTargetRects[2].offset(mTargetRects[1].width()+4, 0);
            mTargetRects[3] = new Rect(mTargetRects[2]);
            mTargetRects[3].offset(mTargetRects[2].width()+4, 0);
            mTargetRects[4] = new Rect(mTargetRects[3]);
            mTargetRects[4].offset(mTargetRects[3].width()+4, 0);
            mTargetRects[5] = new Rect(mTargetRects[1]);
            mTargetRects[5].offset(0, mTargetRects[1].height()+4);
            mTargetRects[6] = new Rect(mTargetRects[5]);
            mTargetRects[6].offset(mTargetRects[5].width()+4, 0);
            mTargetRects[7] = new Rect(mTargetRects[6]);
            mTargetRects[7].offset(mTargetRects[6].width()+4, 0);
            mTargetRects[8] = new Rect(mTargetRects[7]);
            mTargetRects[8].offset(mTargetRects[7].width()+4, 0);
            break;
        case 4:// rows of 2, 3 and 4
            // The top row has two cells 632 wide and the middle row three cells 420 wide. At
            // 1280x720 each is 233 tall.
            mTargetRects[0] = new Rect( 6, 6, (ScreenW - 12 - 4) / 2 + 6, (ScreenH - 12 - 8) / 3 + 6 );
            mTargetRects[1] = new Rect(mTargetRects[0]);
            mTargetRects[1].offset(mTargetRects[0].width() + 4, 0);
            mTargetRects[2] = new Rect(mTargetRects[0]);
            mTargetRects[2].offset(0, mTargetRects[0].height()+4);
            // Cell 2 keeps cell 0's height and left edge but narrows to a third-width column.
            // Cells 3 and 4 copy that width.
            mTargetRects[2].right = (ScreenW - 12 - 8) / 3 + 6;
            mTargetRects[3] = new Rect(mTargetRects[2]);
            mTargetRects[3].offset(mTargetRects[2].width() + 4, 0);
            mTargetRects[4] = new Rect(mTargetRects[3]);
            mTargetRects[4].offset(mTargetRects[3].width() + 4, 0);
            mTargetRects[5] = new Rect(mTargetRects[2]);
            mTargetRects[5].offset(0, mTargetRects[2].height() + 4);
            // The bottom row reuses the middle row's height but narrows to quarter width. At
            // 1280x720 cell 8 is (960,480,1274,713).
            mTargetRects[5].right = (ScreenW - 12 - 12) / 4 + 6;
            mTargetRects[6] = new Rect(mTargetRects[5]);
            mTargetRects[6].offset(mTargetRects[5].width() + 4, 0);
            mTargetRects[7] = new Rect(mTargetRects[6]);
            mTargetRects[7].offset(mTargetRects[6].width() + 4, 0);
            mTargetRects[8] = new Rect(mTargetRects[7]);
            mTargetRects[8].offset(mTargetRects[7].width() + 4, 0);
            break;
        // Any other index leaves mTargetRects as it was, with null slots on a first call, yet the
        // loop below still reads it.
        default:
            break;
        }
        // Runs over the photo count, not the nine layout slots. Each photo gets the source region
        // that getPhotoDrawRect picks for its cell, and getPuzzleBitmap later uses that region as
        // its drawBitmap source.
        for (int i=0; i<mSourceBitmaps.length; i++) {
            fScale[i] = 1;
            mPhotoRects[i] = getPhotoDrawRect(0, mTargetRects[i], mSourceBitmaps[i]);
        }
        // A focus index of -1 and a null focus rect mean no cell is focused after a relayout.
        iFocusIndex = -1;
        mFocusRect = null;
    }
    
    /**
     * Builds a new ARGB_8888 collage at the requested size. It reuses the source regions chosen in
     * prepareDraw while drawing into cells recomputed for this size. When that size differs from
     * the one given to prepareDraw, each region is scaled into its new cell.
     */
    @Override
    public Bitmap getPuzzleBitmap(int index, int ScreenW, int ScreenH, Object oBackground, Object oForeground) {
        // A local array leaves mTargetRects, and the on-screen layout built from it, untouched.
        Rect[] tempRectArray = new Rect[mTargetRects.length];
        // This switch repeats prepareDraw's geometry exactly. A pattern change has to be made in
        // both places, or photos will land in cells that differ from their source regions.
        switch(index) {
        case 0:// 3x3 grid
            tempRectArray[0] = new Rect( 6, 6, (ScreenW - 12 - 8) / 3 + 6, (ScreenH - 12 - 8) / 3 + 6 );
            tempRectArray[1] = new Rect(tempRectArray[0]);
            tempRectArray[1].offset(tempRectArray[0].width() + 4, 0);
            tempRectArray[2] = new Rect(tempRectArray[1]);
            tempRectArray[2].offset(tempRectArray[1].width() + 4, 0);
            tempRectArray[3] = new Rect(tempRectArray[0]);
            tempRectArray[3].offset(0, tempRectArray[0].height() + 4);
            tempRectArray[4] = new Rect(tempRectArray[3]);
            tempRectArray[4].offset(tempRectArray[3].width() + 4, 0);
            tempRectArray[5] = new Rect(tempRectArray[4]);
            tempRectArray[5].offset(tempRectArray[4].width() + 4, 0);
            tempRectArray[6] = new Rect(tempRectArray[3]);
            tempRectArray[6].offset(0, tempRectArray[3].height() + 4);
            tempRectArray[7] = new Rect(tempRectArray[6]);
            tempRectArray[7].offset(tempRectArray[6].width() + 4, 0);
            tempRectArray[8] = new Rect(tempRectArray[7]);
            tempRectArray[8].offset(tempRectArray[7].width() + 4, 0);
            break;
        case 1:// rows of 3, 2 (double height) and 4
            tempRectArray[0] = new Rect( 6, 6, (ScreenW - 12 - 8) / 3 + 6, (ScreenH - 12 - 8) / 4 + 6 );
            tempRectArray[1] = new Rect(tempRectArray[0]);
            tempRectArray[1].offset(tempRectArray[0].width() + 4, 0);
            tempRectArray[2] = new Rect(tempRectArray[1]);
            tempRectArray[2].offset(tempRectArray[1].width() + 4, 0);
            tempRectArray[3] = new Rect(tempRectArray[0]);
            tempRectArray[3].offset(0, tempRectArray[0].height() + 4);
            tempRectArray[3].right = (ScreenW - 12 - 4) / 2 + 6;
            tempRectArray[3].bottom = tempRectArray[3].top + tempRectArray[0].height() * 2;
            tempRectArray[4] = new Rect(tempRectArray[3]);
            tempRectArray[4].offset(tempRectArray[3].width() + 4, 0);
            tempRectArray[5] = new Rect(tempRectArray[3]);
            tempRectArray[5].offset(0, tempRectArray[3].height() + 4);
            tempRectArray[5].right = (ScreenW - 12 - 12) / 4 + 6;
            tempRectArray[5].bottom = ScreenH - 6;
            tempRectArray[6] = new Rect(tempRectArray[5]);
            tempRectArray[6].offset(tempRectArray[5].width() + 4, 0);
            tempRectArray[7] = new Rect(tempRectArray[6]);
            tempRectArray[7].offset(tempRectArray[6].width() + 4, 0);
            tempRectArray[8] = new Rect(tempRectArray[7]);
            tempRectArray[8].offset(tempRectArray[7].width() + 4, 0);
            break;
        case 2:// mixed sizes on a 4x4 base grid
            tempRectArray[0] = new Rect( 6, 6, (ScreenW - 12 - 8) / 4 + 6, (ScreenH - 12 - 8) / 4 + 6 );
            tempRectArray[1] = new Rect(tempRectArray[0]);
            tempRectArray[1].offset(tempRectArray[0].width() + 4, 0);
            tempRectArray[1].right = tempRectArray[1].right + tempRectArray[0].width();
            tempRectArray[2] = new Rect(tempRectArray[1]);
            tempRectArray[2].offset(tempRectArray[1].width() + 4, 0);
            tempRectArray[2].right = ScreenW - 6;
            tempRectArray[3] = new Rect(tempRectArray[0]);
            tempRectArray[3].offset(0, tempRectArray[0].height() + 4);
            tempRectArray[3].bottom = tempRectArray[3].bottom + tempRectArray[0].height();
            tempRectArray[4] = new Rect(tempRectArray[3]);
            tempRectArray[4].offset(tempRectArray[3].width() + 4, 0);
            tempRectArray[4].right = tempRectArray[1].right;
            tempRectArray[5] = new Rect(tempRectArray[2]);
            tempRectArray[5].offset(0, tempRectArray[2].height() + 4);
            tempRectArray[5].bottom = tempRectArray[3].bottom;
            tempRectArray[6] = new Rect(tempRectArray[3]);
            tempRectArray[6].offset(0, tempRectArray[3].height() + 4);
            tempRectArray[6].bottom = ScreenH - 6;
            tempRectArray[7] = new Rect(tempRectArray[6]);
            tempRectArray[7].offset(tempRectArray[6].width() + 4, 0);
            tempRectArray[7].right = tempRectArray[7].right + tempRectArray[6].width();
            tempRectArray[8] = new Rect(tempRectArray[7]);
            tempRectArray[8].offset(tempRectArray[7].width() + 4, 0);
            tempRectArray[8].right = ScreenW - 6;
            break;
        case 3:// one wide photo on top, two rows of 4 below
            tempRectArray[0] = new Rect( 6, 6, ScreenW - 6, (ScreenH - 12 - 8) / 2 + 6 );
            tempRectArray[1] = new Rect(tempRectArray[0]);
            tempRectArray[1].offset(0, tempRectArray[0].height()+4);
            tempRectArray[1].right = tempRectArray[1].left + (ScreenW - 12 - 12) / 4;
            tempRectArray[1].bottom = tempRectArray[1].top + (ScreenH - 12 - 8) / 4;
            tempRectArray[2] = new Rect(tempRectArray[1]);
            tempRectArray[2].offset(tempRectArray[1].width()+4, 0);
            tempRectArray[3] = new Rect(tempRectArray[2]);
            tempRectArray[3].offset(tempRectArray[2].width()+4, 0);
            tempRectArray[4] = new Rect(tempRectArray[3]);
            tempRectArray[4].offset(tempRectArray[3].width()+4, 0);
            tempRectArray[5] = new Rect(tempRectArray[1]);
            tempRectArray[5].offset(0, tempRectArray[1].height()+4);
            tempRectArray[6] = new Rect(tempRectArray[5]);
            tempRectArray[6].offset(tempRectArray[5].width()+4, 0);
            tempRectArray[7] = new Rect(tempRectArray[6]);
            tempRectArray[7].offset(tempRectArray[6].width()+4, 0);
            tempRectArray[8] = new Rect(tempRectArray[7]);
            tempRectArray[8].offset(tempRectArray[7].width()+4, 0);
            break;
        case 4:// rows of 2, 3 and 4
            tempRectArray[0] = new Rect( 6, 6, (ScreenW - 12 - 4) / 2 + 6, (ScreenH - 12 - 8) / 3 + 6 );
            tempRectArray[1] = new Rect(tempRectArray[0]);
            tempRectArray[1].offset(tempRectArray[0].width() + 4, 0);
            tempRectArray[2] = new Rect(tempRectArray[0]);
            tempRectArray[2].offset(0, tempRectArray[0].height()+4);
            tempRectArray[2].right = (ScreenW - 12 - 8) / 3 + 6;
            tempRectArray[3] = new Rect(tempRectArray[2]);
            tempRectArray[3].offset(tempRectArray[2].width() + 4, 0);
            tempRectArray[4] = new Rect(tempRectArray[3]);
            tempRectArray[4].offset(tempRectArray[3].width() + 4, 0);
            tempRectArray[5] = new Rect(tempRectArray[2]);
            tempRectArray[5].offset(0, tempRectArray[2].height() + 4);
            tempRectArray[5].right = (ScreenW - 12 - 12) / 4 + 6;
            tempRectArray[6] = new Rect(tempRectArray[5]);
            tempRectArray[6].offset(tempRectArray[5].width() + 4, 0);
            tempRectArray[7] = new Rect(tempRectArray[6]);
            tempRectArray[7].offset(tempRectArray[6].width() + 4, 0);
            tempRectArray[8] = new Rect(tempRectArray[7]);
            tempRectArray[8].offset(tempRectArray[7].width() + 4, 0);
            break;
        // An unknown index leaves every slot null, and those nulls then go to drawBitmap as
        // destinations.
        default:
            break;
        }
        // A new ARGB_8888 bitmap starts fully transparent. With a null background, only the photo
        // cells get painted.
        Bitmap puzzleBitmap = Bitmap.createBitmap(ScreenW, ScreenH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(puzzleBitmap);
        if (oBackground != null) {
            // A Bitmap background is stretched from its full size to the whole output, whatever
            // its aspect ratio.
            if (oBackground instanceof Bitmap) {
                final Bitmap backgroundBitmap = (Bitmap)oBackground;
                canvas.drawBitmap(backgroundBitmap, new Rect( 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()),
                    new Rect( 0, 0, ScreenW, ScreenH ), mPaint);
            } else {
                // Any other non-null background must be an Integer colour, or the cast throws
                // ClassCastException. The fill uses the shared paint, so its colour is changed
                // first.
                mPaint.setColor((Integer)oBackground);
                canvas.drawRect(new Rect(0, 0, ScreenW, ScreenH), mPaint);
                // drawBitmap uses the paint's alpha. Restoring opaque white keeps a translucent
                // background colour from fading the photos drawn next.
                mPaint.setColor(Color.WHITE);
            }
        }
        // Photos are drawn after the background, in index order, so they cover it. Every
        // mPhotoRects entry must already be set by prepareDraw.
        for (int i=0; i<mSourceBitmaps.length; i++) {
            canvas.drawBitmap(mSourceBitmaps[i], mPhotoRects[i], tempRectArray[i], mPaint);
        }
        return puzzleBitmap;
    }
}
