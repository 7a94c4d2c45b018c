/*
 * Shows each chosen photo's thumbnail in the filter item layout; the position doubles as the item
 * id.
 */
package com.um.youpai.tv.puzzle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.um.youpai.tv.R;
import com.um.youpai.tv.data.Photo;

import java.util.ArrayList;

/**
 * The photos picked for a collage, in pick order. It shows the caller's live list, so the caller
 * calls notifyDataSetChanged after adding or removing.
 */
public class PuzzlePhotoAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<Photo> photos;

	public PuzzlePhotoAdapter(Context context, ArrayList<Photo> selected) {
		this.context = context;
		// The reference is kept as given; a null list would make getCount throw.
		photos = selected;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow position, so after a removal the same id names a different photo.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.filter_adapter, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.filter_Adapter_icon);
		Photo photo = photos.get(position);
		// A photo without a thumbnail gets the default drawable; setting an image on every call
		// also replaces whatever a recycled row still showed.
		if (photo.hasThumbnail()) {
			icon.setImageBitmap(photo.getThumbnail());
		} else {
			icon.setImageResource(R.drawable.thumbnail_default);
		}
		icon.setBackgroundResource(R.drawable.drawable_filter_item_background);
		return convertView;
	}
}
