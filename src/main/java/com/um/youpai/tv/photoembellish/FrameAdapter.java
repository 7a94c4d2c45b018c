/*
 * Reads the static frame table directly rather than a copy, so the row count follows that array;
 * rows reuse the filter list's item layout and background.
 */
package com.um.youpai.tv.photoembellish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.um.youpai.tv.R;

/**
 * One row per frame of FramePhotoAcitivity.mFrameResID; the position is the frame index. A row
 * shows the frame's top-left corner piece.
 */
public class FrameAdapter extends BaseAdapter {
	private final Context context;

	public FrameAdapter(Context _context) {
		context = _context;
	}

	@Override
	public int getCount() {
		return FramePhotoAcitivity.mFrameResID.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object or stable id is offered, so callers must go by position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the root's layout params are not taken from the list;
			// recycled rows are reused as they come.
			convertView = LayoutInflater.from(context).inflate(R.layout.filter_adapter, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.filter_Adapter_icon);
		// Column 0 of each frame's row is the corner piece used as its icon.
		icon.setImageResource(FramePhotoAcitivity.mFrameResID[position][0]);
		icon.setBackgroundResource(R.drawable.drawable_filter_item_background);
		return convertView;
	}
}
