/*
 * Builds a framed copy of a photo from eight resource pieces: four corners are drawn as they are,
 * and four edge strips are tiled and stretched to fit between them. getBorderBitmap looks up a
 * drawing method by reflection from the model's type and passes it the model's piece ids as a
 * one-row table. getBorderBitmap8001 measures every piece, gives up with null when the photo is
 * too small, and otherwise paints the photo and then the border onto a new bitmap of the same
 * size. getVerMiddleImage and getHorMiddleImage do the tiling, and each temporary bitmap is
 * recycled as soon as it has been drawn or scaled.
 */
package com.um.youpai.border;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.um.youpai.tv.utils.BitmapUtil;

import java.lang.reflect.Method;

public class BorderHandler {

	/**
	 * Log tag used for the source-size message in getBorderBitmap8001.
	 */
	private final static String TAG = "FamePhotoActivity";

	/**
	 * Picks the drawing method by name, "getBorderBitmap" plus borderModel.type, and hands it
	 * borderModel.drawable as its one row of eight piece ids. Any lookup or invocation exception
	 * is printed and null is returned.
	 */
	public static Bitmap getBorderBitmap(Context context, Bitmap tmpBitmap, BorderModel borderModel) {
		Bitmap bitmap = null;
		BorderHandler handler = new BorderHandler();
		try {
			// Among the methods shown, only getBorderBitmap8001 has the (Context, Bitmap, int[][],
			// int) signature, so a type of 8001 is the one that resolves; any other type throws
			// NoSuchMethodException, which the catch turns into a null result.
			Method md = handler.getClass().getDeclaredMethod("getBorderBitmap" + borderModel.type, Context.class,
					Bitmap.class, int[][].class, int.class);
			// Index 0 is passed because the table built here has only the model's single row.
			bitmap = (Bitmap) md.invoke(handler, context, tmpBitmap, new int[][] { borderModel.drawable }, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	/**
	 * The row models[model] must hold eight resource ids in this order: left-top, top, right-top,
	 * left, right, left-bottom, bottom, right-bottom. The result has the source's exact size, or
	 * is null when the source is too small for the border.
	 */
	public static Bitmap getBorderBitmap8001(Context context, Bitmap tmpBitmap, int[][] models,
			int model) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		Resources mResources = context.getResources();

		// A fresh ARGB_8888 canvas the size of the source, so the source bitmap itself is never
		// drawn on.
		Bitmap transparentBitmap = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas paintCanvas = new Canvas(transparentBitmap);

		Bitmap bitmap = null;

		Log.i(TAG, "img src width=" + tmpBitmap.getWidth() + " height=" + tmpBitmap.getHeight());

		// Only the piece sizes are read here; the pieces are decoded later, one at a time, right
		// before each is drawn.
		int[] leftTopSize = BitmapUtil.getBitmapWidthHeight(context, models[model][0]);
		int leftTopWidth = leftTopSize[0];
		int leftTopHeight = leftTopSize[1];

		int[] topCenterSize = BitmapUtil.getBitmapWidthHeight(context, models[model][1]);
		int topCenterWidth = topCenterSize[0];
		int topCenterHeight = topCenterSize[1];

		int[] rightTopSize = BitmapUtil.getBitmapWidthHeight(context, models[model][2]);
		int rightTopWidth = rightTopSize[0];
		int rightTopHeight = rightTopSize[1];

		int[] leftCenterSize = BitmapUtil.getBitmapWidthHeight(context, models[model][3]);
		int leftCenterWidth = leftCenterSize[0];
		int leftCenterHeight = leftCenterSize[1];

		int[] rightCenterSize = BitmapUtil.getBitmapWidthHeight(context, models[model][4]);
		int rightCenterWidth = rightCenterSize[0];
		int rightCenterHeight = rightCenterSize[1];

		int[] leftBottomSize = BitmapUtil.getBitmapWidthHeight(context, models[model][5]);
		int leftBottomWidth = leftBottomSize[0];
		int leftBottomHeight = leftBottomSize[1];

		int[] bottomCenterSize = BitmapUtil.getBitmapWidthHeight(context, models[model][6]);
		int bottomCenterWidth = bottomCenterSize[0];
		int bottomCenterHeight = bottomCenterSize[1];

		int[] rightBottomSize = BitmapUtil.getBitmapWidthHeight(context, models[model][7]);
		int rightBottomWidth = rightBottomSize[0];
		int rightBottomHeight = rightBottomSize[1];

		// Only the top edge, using the top corners' widths, and the left edge, using the left
		// corners' heights, are checked. For example, a 500-wide photo with 60-wide top corners
		// leaves 380, which is less than a 400-wide top piece, so null is returned.
		boolean flagWidth = false;
		boolean flagHeight = false;
		if (tmpBitmap.getWidth() - leftTopWidth - rightTopWidth < topCenterWidth) {
			flagWidth = true;
		}
		if (tmpBitmap.getHeight() - leftTopHeight - leftBottomHeight < leftCenterHeight) {
			flagHeight = true;
		}
		if (flagWidth || flagHeight) {
			transparentBitmap = null;
		} else {

			// The photo is painted first so that every border piece lands on top of it.
			paintCanvas.drawBitmap(tmpBitmap, 0, 0, paint);

			// 左上角
			Bitmap IMAGE_0 = BitmapFactory.decodeResource(mResources, models[model][0]);
			paintCanvas.drawBitmap(IMAGE_0, 0, 0, paint);
			BitmapUtil.recycleBitmap(IMAGE_0);

			// 1 右上
			Bitmap IMAGE_2 = BitmapFactory.decodeResource(mResources, models[model][2]);
			paintCanvas.drawBitmap(IMAGE_2, tmpBitmap.getWidth() - rightTopWidth, 0, paint);
			BitmapUtil.recycleBitmap(IMAGE_2);
			// 2 左下
			Bitmap IMAGE_5 = BitmapFactory.decodeResource(mResources, models[model][5]);
			paintCanvas.drawBitmap(IMAGE_5, 0, tmpBitmap.getHeight() - leftBottomHeight, paint);
			BitmapUtil.recycleBitmap(IMAGE_5);

			// 3 右下
			Bitmap IMAGE_7 = BitmapFactory.decodeResource(mResources, models[model][7]);
			paintCanvas.drawBitmap(IMAGE_7, tmpBitmap.getWidth() - rightBottomWidth, tmpBitmap.getHeight()
					- rightBottomHeight, paint);
			BitmapUtil.recycleBitmap(IMAGE_7);

			// 4 上
			Bitmap IMAGE_1 = BitmapFactory.decodeResource(mResources, models[model][1]);
			// The gap between the corners is filled with a rounded number of tiles. For example, a
			// 380 gap and a 100-wide piece give 3.8, which rounds to 4 tiles, a 400-wide strip
			// that is then squeezed to 380.
			int tileCount = Math.round((float) (tmpBitmap.getWidth() - leftTopWidth - rightTopWidth)
					/ topCenterWidth);
			// Rounding can give 0 when the gap is less than half a piece, which the check above
			// does not rule out for the bottom or right edges, so at least one tile is used.
			tileCount = Math.max(tileCount, 1);
			bitmap = getVerMiddleImage(IMAGE_1, tileCount, paint);
			BitmapUtil.recycleBitmap(IMAGE_1);
			// Scaling to the exact gap absorbs the rounding, so the strip meets both corners with
			// no gap or overlap.
			IMAGE_1 = Bitmap.createScaledBitmap(bitmap, tmpBitmap.getWidth() - leftTopWidth - rightTopWidth,
					topCenterHeight, true);
			BitmapUtil.recycleBitmap(bitmap);
			paintCanvas.drawBitmap(IMAGE_1, leftTopWidth, 0, paint);
			BitmapUtil.recycleBitmap(IMAGE_1);

			// 5 下
			Bitmap IMAGE_6 = BitmapFactory.decodeResource(mResources, models[model][6]);
			// The bottom strip is sized from the bottom corners, which may differ from the top
			// ones.
			tileCount = Math.round((float) (tmpBitmap.getWidth() - leftBottomWidth - rightBottomWidth)
					/ bottomCenterWidth);
			tileCount = Math.max(tileCount, 1);
			bitmap = getVerMiddleImage(IMAGE_6, tileCount, paint);

			BitmapUtil.recycleBitmap(IMAGE_6);
			IMAGE_6 = Bitmap.createScaledBitmap(bitmap, tmpBitmap.getWidth() - leftBottomWidth
					- rightBottomWidth, bottomCenterHeight, true);
			BitmapUtil.recycleBitmap(bitmap);
			paintCanvas.drawBitmap(IMAGE_6, leftBottomWidth, tmpBitmap.getHeight() - bottomCenterHeight, paint);
			BitmapUtil.recycleBitmap(IMAGE_6);

			// 6 左
			Bitmap IMAGE_3 = BitmapFactory.decodeResource(mResources, models[model][3]);
			// The vertical edges repeat the same steps along the height, stacking tiles with
			// getHorMiddleImage instead of placing them side by side.
			tileCount = Math.round((float) (tmpBitmap.getHeight() - leftTopHeight - leftBottomHeight)
					/ leftCenterHeight);
			tileCount = Math.max(tileCount, 1);
			bitmap = getHorMiddleImage(IMAGE_3, tileCount, paint);

			BitmapUtil.recycleBitmap(IMAGE_3);
			// The width stays at the left piece's own width; only the height is stretched to the
			// gap between the left corners.
			IMAGE_3 = Bitmap.createScaledBitmap(bitmap, leftCenterWidth, tmpBitmap.getHeight() - leftTopHeight
					- leftBottomHeight, true);
			BitmapUtil.recycleBitmap(bitmap);
			paintCanvas.drawBitmap(IMAGE_3, 0, leftTopHeight, paint);
			BitmapUtil.recycleBitmap(IMAGE_3);
			// 7 右
			Bitmap IMAGE_4 = BitmapFactory.decodeResource(mResources, models[model][4]);
			tileCount = Math.round((float) (tmpBitmap.getHeight() - rightTopHeight - rightBottomHeight)
					/ rightCenterHeight);
			tileCount = Math.max(tileCount, 1);
			bitmap = getHorMiddleImage(IMAGE_4, tileCount, paint);
			BitmapUtil.recycleBitmap(IMAGE_4);
			IMAGE_4 = Bitmap.createScaledBitmap(bitmap, rightCenterWidth, tmpBitmap.getHeight() - rightTopHeight
					- rightBottomHeight, true);
			BitmapUtil.recycleBitmap(bitmap);
			// Aligned to the right edge by the right piece's own width, below the right-top
			// corner.
			paintCanvas.drawBitmap(IMAGE_4, tmpBitmap.getWidth() - rightCenterWidth, rightTopHeight, paint);
			BitmapUtil.recycleBitmap(IMAGE_4);
		}
		// This is null when either size check failed; otherwise it is the new bitmap with the
		// photo and all eight pieces drawn on it.
		return transparentBitmap;
	}

	/**
	 * This repeats the tile side by side, so the result is tileCount times as wide as the tile. At
	 * 1 or less, the caller gets a mutable copy, so the caller can recycle the input and the
	 * result separately.
	 */
	public static Bitmap getVerMiddleImage(Bitmap imageTmp, int tileCount, Paint paint) {
		if (tileCount <= 1) {
			return imageTmp.copy(Bitmap.Config.ARGB_8888, true);
		}
		// With two or more tiles the width is the tile width times the count, for example 4 tiles
		// of 100 give 400.
		Bitmap bitmap = Bitmap.createBitmap(imageTmp.getWidth() * tileCount, imageTmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < tileCount; i++) {
			canvas.drawBitmap(imageTmp, imageTmp.getWidth() * i, 0, paint);
		}
		return bitmap;
	}

	/**
	 * This stacks the tile vertically, so the result is tileCount times as tall as the tile.
	 */
	public static Bitmap getHorMiddleImage(Bitmap imageTmp, int tileCount, Paint paint) {
		// As in getVerMiddleImage, one tile or fewer returns a mutable copy, so the caller can
		// recycle the input and the result separately.
		if (tileCount <= 1) {
			return imageTmp.copy(Bitmap.Config.ARGB_8888, true);
		}
		// The height is the tile height times the count, for example 3 tiles of 50 give 150, while
		// the width stays that of one tile.
		Bitmap bitmap = Bitmap.createBitmap(imageTmp.getWidth(), imageTmp.getHeight() * tileCount,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < tileCount; i++) {
			canvas.drawBitmap(imageTmp, 0, imageTmp.getHeight() * i, paint);
		}
		return bitmap;
	}
}
