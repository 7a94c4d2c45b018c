/*
 * Feeds a list or grid with one icon per drawable resource ID, using the filter item layout and
 * background. getView inflates a fresh row on every call, and getItem and getItemId return null
 * and 0, so callers get only the position.
 */
package com.um.youpai.tv.photoembellish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.um.youpai.tv.R;

public class PendantAdapter extends BaseAdapter {
	
	private int[] resIds;
	public Context context;
	public PendantAdapter(Context _context,int[] resIds) {
		this.context = _context;
		this.resIds = resIds;
	}

	@Override
	public int getCount() {
		// The item count is the length of the array given to the constructor.
		return resIds.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.filter_adapter, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.filter_Adapter_icon);
		imageView.setImageResource(resIds[position]);
		imageView.setBackgroundResource(R.drawable.drawable_filter_item_background);
		return view;
	}

}
