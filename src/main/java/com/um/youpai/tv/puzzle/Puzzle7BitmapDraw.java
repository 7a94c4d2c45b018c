/*
 * Lays out seven photos in one of three fixed grid patterns and renders them into a single bitmap.
 * prepareDraw fills the cell rectangles, the per-photo source rectangles and the scales.
 * getPuzzleBitmap rebuilds the same cells for its own width and height, paints the background,
 * then draws each photo from its stored source rectangle into its cell. getPuzzleBitmap reads
 * mPhotoRects, which only prepareDraw fills, so prepareDraw must run first.
 */
package com.um.youpai.tv.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 七格拼图的绘制。
 */
public class Puzzle7BitmapDraw extends PuzzleDrawBase{

	public Puzzle7BitmapDraw( Context context , Bitmap[] aBitmap ) {
		mContext = context;
		mSourceBitmaps = aBitmap;
		// The three arrays are sized by the bitmap count, but every layout writes indices 0 to 6,
		// so fewer than seven bitmaps makes prepareDraw throw ArrayIndexOutOfBoundsException.
		mTargetRects = new Rect[aBitmap.length];
		mPhotoRects = new Rect[aBitmap.length];
		fScale = new float[aBitmap.length];
		// 初始化画笔
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
	}

	/**
	 * 预先计算好每格的位置。
	 */
	@Override
	public void prepareDraw( int iBndIndex, int ScreenW , int ScreenH , Object oBackground,  Object oExtra ){
		
		// 计算Surface的各个坐标
		switch( iBndIndex ){
			// Layout 0 is three rows with a 6px margin and 4px gaps: three cells on top, one
			// full-width cell, then three on the bottom. For 1280x720 the cells are 420x233: 0 is
			// (6,6,426,239), 3 is (6,243,1274,476), and 4 starts at (6,480,...,713).
			case 0:
				// 计算每格的位置。
				mTargetRects[0] = new Rect( 6 , 6 , (ScreenW-6-6-8)/3+6 , (ScreenH-6-6-8)/3+6 );
				mTargetRects[1] = new Rect( mTargetRects[0] );
				mTargetRects[1].offset( mTargetRects[0].width()+4 , 0 );
				mTargetRects[2] = new Rect( mTargetRects[1] );
				mTargetRects[2].offset( mTargetRects[0].width()+4 , 0 );				
				mTargetRects[3] = new Rect(mTargetRects[0].left , mTargetRects[0].bottom+4 , ScreenW-6 , 
									mTargetRects[0].bottom+4+mTargetRects[0].height());
				mTargetRects[4] = new Rect( mTargetRects[3] );
				mTargetRects[4].offset( 0 , mTargetRects[3].height()+4 );
				// Right 做另外一点修正。
				mTargetRects[4].right = mTargetRects[0].right;
				
				mTargetRects[5] = new Rect( mTargetRects[4] );
				mTargetRects[5].offset( mTargetRects[4].width() +4 , 0 );
				mTargetRects[6] = new Rect( mTargetRects[5] );
				mTargetRects[6].offset( mTargetRects[5].width() +4 , 0 );
	
				break;
			// Layout 1 is a 2x2 block of half-width cells, 632px wide at 1280, then three
			// third-width cells that stretch down to the bottom margin.
			case 1:
				mTargetRects[0] = new Rect( 6 , 6 , (ScreenW-6-6-4)/2+6 , (ScreenH-6-6-8)/3+6 );
				mTargetRects[1] = new Rect( mTargetRects[0] );
				mTargetRects[1].offset( mTargetRects[0].width()+4 , 0 );
				mTargetRects[2] = new Rect( mTargetRects[0] );
				mTargetRects[2].offset( 0 , mTargetRects[0].height()+4 );
				mTargetRects[3] = new Rect( mTargetRects[1] );
				mTargetRects[3].offset( 0 , mTargetRects[1].height()+4 );  
					
				mTargetRects[4] = new Rect(6, mTargetRects[2].bottom+4 , 
								(ScreenW-6-6-8)/3+6 , ScreenH-6 );
				mTargetRects[5] = new Rect( mTargetRects[4] );
				mTargetRects[5].offset( mTargetRects[4].width() +4 , 0 );
				mTargetRects[6] = new Rect( mTargetRects[5] );
				mTargetRects[6].offset( mTargetRects[5].width() +4 , 0 );
				break;	
			case 2: // 3: 1:2  
				mTargetRects[0] = new Rect( 6 , 6 , (ScreenW-6-6-8)/3+6,  (ScreenH-6-6-8)/3+6 );
				mTargetRects[1] = new Rect( mTargetRects[0] );
				mTargetRects[1].offset( mTargetRects[0].width() +4, 0 );
				mTargetRects[2] = new Rect( mTargetRects[1] );
				mTargetRects[2].offset( mTargetRects[1].width() +4 , 0 );				
				mTargetRects[3] = new Rect( mTargetRects[0] );
				mTargetRects[3].offset( 0 , mTargetRects[0].height()+4 );
				mTargetRects[4] = new Rect( mTargetRects[3] );
				mTargetRects[4].offset( 0 , mTargetRects[3].height() +4 );
				
				// Cells 5 and 6 each span the second and third columns, from the left of cell 1 to
				// the right of cell 2, in rows two and three. The first column holds cells 0, 3
				// and 4.
				mTargetRects[5] = new Rect( mTargetRects[1].left , mTargetRects[3].top , 
						mTargetRects[2].right, mTargetRects[3].bottom);
				mTargetRects[6] = new Rect( mTargetRects[1].left , mTargetRects[4].top , 
						mTargetRects[2].right, mTargetRects[4].bottom);
				break;
		}
    	
		// 计算每个图片的位置，只是做第一次初始化而已。
		for( int i=0; i<mSourceBitmaps.length; ++i ){
			// Each photo's source rectangle is fitted to its cell once, here; its scale starts at
			// 1.
			mPhotoRects[i] = getPhotoDrawRect( 0 , mTargetRects[i] , mSourceBitmaps[i] );
			fScale[i] = 1.0f;
		}
		// Clears the focus index and rectangle, since the cells they referred to have just been
		// rebuilt.
		iFocusIndex = -1;
		mFocusRect = null;
	}

	/**
	 * 得到拼图的Bitmap。
	 */
	@Override
	public Bitmap getPuzzleBitmap(int iBndIndex, int ScreenW, int ScreenH, Object oBackground, Object oExtra) {
		// The cells are recomputed locally, so the output follows the ScreenW and ScreenH passed
		// to this call even if they differ from prepareDraw's. The cell formulas must stay in step
		// with prepareDraw.
		Rect[] Rects = new Rect[mTargetRects.length];
		switch( iBndIndex ){
			case 0:
				// 计算每格的位置。
				Rects[0] = new Rect( 6 , 6 , (ScreenW-6-6-8)/3+6 , (ScreenH-6-6-8)/3+6 );
				Rects[1] = new Rect( Rects[0] );
				Rects[1].offset( Rects[0].width()+4 , 0 );
				Rects[2] = new Rect( Rects[1] );
				Rects[2].offset( Rects[0].width()+4 , 0 );				
				Rects[3] = new Rect(Rects[0].left , Rects[0].bottom+4 , ScreenW-6 , 
									Rects[0].bottom+4+Rects[0].height());
				Rects[4] = new Rect( Rects[3] );
				Rects[4].offset( 0 , Rects[3].height()+4 );
				// Right 做另外一点修正。
				Rects[4].right = Rects[0].right;				
				Rects[5] = new Rect( Rects[4] );
				Rects[5].offset( Rects[4].width() +4 , 0 );
				Rects[6] = new Rect( Rects[5] );
				Rects[6].offset( Rects[5].width() +4 , 0 );
	
				break;
			case 1:
				Rects[0] = new Rect( 6 , 6 , (ScreenW-6-6-4)/2+6 , (ScreenH-6-6-8)/3+6 );
				Rects[1] = new Rect( Rects[0] );
				Rects[1].offset( Rects[0].width()+4 , 0 );
				Rects[2] = new Rect( Rects[0] );
				Rects[2].offset( 0 , Rects[0].height()+4 );
				Rects[3] = new Rect( Rects[1] );
				Rects[3].offset( 0 , Rects[1].height()+4 );  
					
				Rects[4] = new Rect(6, Rects[2].bottom+4 , 
								(ScreenW-6-6-8)/3+6 , ScreenH-6 );
				Rects[5] = new Rect( Rects[4] );
				Rects[5].offset( Rects[4].width() +4 , 0 );
				Rects[6] = new Rect( Rects[5] );
				Rects[6].offset( Rects[5].width() +4 , 0 );
				break;	
			case 2: // 3: 1:2  
				Rects[0] = new Rect( 6 , 6 , (ScreenW-6-6-8)/3+6,  (ScreenH-6-6-8)/3+6 );
				Rects[1] = new Rect( Rects[0] );
				Rects[1].offset( Rects[0].width() +4, 0 );
				Rects[2] = new Rect( Rects[1] );
				Rects[2].offset( Rects[1].width() +4 , 0 );				
				Rects[3] = new Rect( Rects[0] );
				Rects[3].offset( 0 , Rects[0].height()+4 );
				Rects[4] = new Rect( Rects[3] );
				Rects[4].offset( 0 , Rects[3].height() +4 );
				
				Rects[5] = new Rect( Rects[1].left , Rects[3].top , 
						Rects[2].right, Rects[3].bottom);
				Rects[6] = new Rect( Rects[1].left , Rects[4].top , 
						Rects[2].right, Rects[4].bottom);
				break;
		}
		// With a null background, the ARGB_8888 bitmap stays transparent behind the photos.
		Bitmap  bmpDraw = Bitmap.createBitmap( ScreenW, ScreenH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas( bmpDraw );
		
		// 1. 先画背景图。
		if( null != oBackground ){
			if( oBackground instanceof Bitmap ){
				Bitmap BackgroundBmp = (Bitmap)oBackground;
				// The background bitmap is stretched over the whole output, without keeping its
				// aspect ratio.
				canvas.drawBitmap(BackgroundBmp, 
						new Rect(0,0,BackgroundBmp.getWidth(),BackgroundBmp.getHeight()), 
						new Rect(0,0,ScreenW,ScreenH), mPaint );
			}else{
				// Any background that is not a Bitmap is cast to Integer, so another type throws
				// ClassCastException.
				int iBkColor = (Integer)oBackground;
				mPaint.setColor( iBkColor );
				canvas.drawRect(new Rect(0,0,ScreenW,ScreenH), mPaint );
				// The shared paint is reset to white, so the color change does not carry into
				// later draws.
				mPaint.setColor( Color.WHITE );
			}
		}
		
		// 2. 画上小图。
		for( int i=0; i<mSourceBitmaps.length; ++i ){
			// Each photo's stored source rectangle is scaled into its cell.
			canvas.drawBitmap( mSourceBitmaps[i], mPhotoRects[i], Rects[i] , mPaint  );
		}
		
		return bmpDraw;
	}
}
