/*
 * Loads the bitmaps named by the path list and feeds them to a ListView in one of two modes. While
 * iCurrentIndex is below the last entry of mTemplateResIds, the list shows one row holding a
 * PuzzleView that composes all bitmaps. At or past that entry, it shows one ImageView row per
 * bitmap. init() must run before the list asks for rows, because getCount and getView read
 * mSourceBitmaps. setIndex switches between the modes and refreshes the list. Decoded bitmaps are
 * kept in a soft-reference cache keyed by path, so a later init() can reuse them.
 */
package com.um.youpai.tv.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.um.youpai.tv.R;
import com.um.youpai.tv.utils.BitmapUtil;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public class PuzzleListViewAdapter extends BaseAdapter {
	/**
	 * Rows keyed by list position, holding whichever row was last built for that position in
	 * either mode.
	 */
	private HashMap<Integer, LinearLayout> viewCache;
	/**
	 * Keyed by file path; soft references let the garbage collector drop bitmaps, in which case
	 * init() decodes them again.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private ArrayList<String> mListData;
	private Context context;
	private int mItemW = 0;
	private int mItemH = 0;
	private Bitmap[] mSourceBitmaps;
	private ListView mListView;
	private int iCurrentIndex = 0;
	private int[] mTemplateResIds;
	private Bitmap mFailBitmap;

	public PuzzleListViewAdapter(Context context,
			ArrayList<String> listData, ListView listView, int[] templateResIds) {
		mListView = listView;
		iCurrentIndex = 0;
		mTemplateResIds = templateResIds;
		this.context = context;
		mListData = listData;
		// Each row is sized to the list's own measured size, so the list must already be measured
		// here; before measuring these are 0.
		mItemW = mListView.getMeasuredWidth();
		mItemH = mListView.getMeasuredHeight();
		mFailBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.photoload_fail);
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		viewCache = new HashMap<Integer, LinearLayout>();
	}

	public int getCurrentIndex() {
		return iCurrentIndex;
	}

	/**
	 * Moving the index to or past the last template entry changes getCount from 1 to the bitmap
	 * count, and notifyDataSetChanged rebuilds the rows to match.
	 */
	public void setIndex(int iValue) {
		iCurrentIndex = iValue;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// While iCurrentIndex is below the last entry of mTemplateResIds, the list shows one puzzle
		// row. At or past that entry it shows one row per source bitmap, so init() must have run
		// first.
		if (iCurrentIndex >= mTemplateResIds.length - 1)
			return mSourceBitmaps.length;
		else
			return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	public void recycle() {
		context = null;
		mListData = null;
		mFailBitmap.recycle();
		mFailBitmap = null;
		for (Bitmap bitmap : mSourceBitmaps) {
			bitmap.recycle();
		}
		System.gc();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Bitmap[] getBitmaps() {
		return mSourceBitmaps;
	}

	/**
	 * Fills mSourceBitmaps in the same order as mListData, one slot per path. A decode that throws
	 * or returns null is replaced by mFailBitmap, and that bitmap is cached under the path too, so
	 * later calls reuse it while the reference holds.
	 */
	public void init() {
		int count = mListData.size();
		mSourceBitmaps = new Bitmap[count];
		for (int i = 0; i < count; i++) {
			Bitmap bm = null;
			if (imageCache.containsKey(mListData.get(i))) {
				SoftReference<Bitmap> softRef = imageCache.get(mListData.get(i));
				// The soft reference may already be cleared, so a null here falls through to a
				// fresh decode.
				bm = softRef.get();
				if (bm != null) {
					mSourceBitmaps[i] = bm;
					continue;
				}
			}
			try {
				bm = BitmapUtil.createFromLocal(context, mListData.get(i),
						mItemW, mItemH, null);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bm == null) {
				bm = mFailBitmap;
			}
			imageCache.put(mListData.get(i), new SoftReference<Bitmap>(bm));
			mSourceBitmaps[i] = bm;
		}
	}

	public Bitmap getPuzzleBitmap() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // Rows are cached by position, and a cached puzzle row overrides the convertView passed in.
		 // Image rows go with convertView: the list moves them from one position to another, so a
		 // cached one may be showing another position. The tag decides whether it fits the current
		 // mode: 0 means a puzzle row, 1 means an image row.
		 if(viewCache.containsKey(position) && iCurrentIndex < mTemplateResIds.length - 1)
         {
			 convertView = viewCache.get(position);
         }
		if (iCurrentIndex < mTemplateResIds.length - 1) {
			PuzzleView puzzleView;
			if (convertView != null
					&& (Integer) convertView.getTag() == 0) {
				puzzleView = (PuzzleView) ((ViewGroup) convertView)
						.getChildAt(0);
			} else {
				convertView = new LinearLayout(context);
				((LinearLayout) convertView).setGravity(Gravity.CENTER);
				convertView.setTag(0);
				// The PuzzleView gets this same array, not a copy, so its swapPhotos reorders what
				// getBitmaps returns.
				puzzleView = new PuzzleView(context, mSourceBitmaps, mItemW,
						mItemH);
				((LinearLayout) convertView).addView(puzzleView);
				viewCache.put(position, (LinearLayout)convertView);
			}
			puzzleView.setDrawIndex(iCurrentIndex);
			// Touches on the whole list are routed to the current puzzle view, which then drives
			// dragging and clicking inside the puzzle.
			mListView.setOnTouchListener(puzzleView);
		} else {
			ImageView imageView;
			int padding = 3;
			// Screens at least 480 wide get 5px padding, narrower ones 3px.
			if (PuzzleActivity.SCREENW >= 480) {
				padding = 5;
			}else
			{
				padding = 3;
			}
			// height of the bitmap scaled to the item width
			float scaleHeight = (float) mSourceBitmaps[position].getHeight()
					/ mSourceBitmaps[position].getWidth() * mItemW;
			// Example: a 800x600 bitmap with mItemW 400 gives scaleHeight 300, and with padding 5
			// the image is 390x290 with 5px margins on every side.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemW - padding * 2,
					(int) (scaleHeight - padding * 2));
			params.setMargins(padding, padding, padding, padding);
			if (convertView != null
					&& (Integer) convertView.getTag() == 1) {
				imageView = (ImageView) ((ViewGroup) convertView)
						.getChildAt(0);
				imageView.setImageBitmap(mSourceBitmaps[position]);
				imageView.setLayoutParams(params);
			} else {
				LinearLayout layout = new LinearLayout(context);
				layout.setTag(1);
				imageView = new ImageView(context);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				layout.addView(imageView);
				layout.setBackgroundColor(Color.rgb(0xf1, 0xf1, 0xf1));
				imageView.setImageBitmap(mSourceBitmaps[position]);
				convertView = layout;
				viewCache.put(position, (LinearLayout)convertView);
			}
		}
		return convertView;
	}
}
