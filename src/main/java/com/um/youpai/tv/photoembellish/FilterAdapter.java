/*
 * Supplies twelve filter thumbnails to an adapter view, one per entry of FILTER_SMALL_IMAGE_ID,
 * with no item objects or ids.
 */
package com.um.youpai.tv.photoembellish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.um.youpai.tv.R;

public class FilterAdapter extends BaseAdapter {
	public Context context;
	private ImageView imageView;

	public FilterAdapter(Context _context) {
		context = _context;
	}

	/**
	 * Index equals adapter position, and the array length sets the count.
	 */
	private final int[] FILTER_SMALL_IMAGE_ID= {R.drawable.filter_origin,
		R.drawable.filter_lomo,
		R.drawable.filter_japan_style,
		R.drawable.filter_old_time,
		R.drawable.filter_bright,
		R.drawable.filter_time_green,
		R.drawable.filter_tilt_shift,
		R.drawable.filter_nissha,
		R.drawable.filter_charitable_red,
		R.drawable.filter_blackwhite,
		R.drawable.filter_1983,
		R.drawable.filter_coarse_cloth};

	@Override
	public int getCount()	{
		return FILTER_SMALL_IMAGE_ID.length;
	}

	@Override
	public Object getItem(int position)	{
		return null;
	}

	@Override
	public long getItemId(int position)	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The row's ImageView is kept as its tag, so a recycled row skips the lookup; the image
		// and background are set again on every call.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(R.layout.filter_adapter, null);
			imageView = (ImageView)convertView.findViewById(R.id.filter_Adapter_icon);
			convertView.setTag(imageView);
		}else
		{
			imageView = (ImageView)convertView.getTag();
		}
		
		imageView.setImageResource(FILTER_SMALL_IMAGE_ID[position]);
		imageView.setBackgroundResource(R.drawable.drawable_filter_item_background);
		
		return convertView;
	}
}
