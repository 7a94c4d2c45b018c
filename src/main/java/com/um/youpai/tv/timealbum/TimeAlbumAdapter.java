/*
 * List adapter over the dates PhotoMgr reports, re-read on every notifyDataSetChanged so dates
 * found by a search in progress appear. Each row's dot view reports focus: the list scrolls to
 * that row and the listener gets its date, which TimeAlbumActivity uses to switch its grid.
 */
package com.um.youpai.tv.timealbum;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.um.youpai.tv.R;
import com.um.youpai.tv.data.PhotoMgr;

public class TimeAlbumAdapter extends BaseAdapter {
	/**
	 * May be null when PhotoMgr has no dates, and getCount then returns 0; getDate does no check
	 * of its own.
	 */
	private String[] dates;
	private OnDateChangeListener listener;
	private ListView listView;
	interface OnDateChangeListener {
		public void onDateChanged(String curDate);
	}

	public TimeAlbumAdapter(OnDateChangeListener listener, ListView listView) {
		this.listener = listener;
		this.listView = listView;
		dates = PhotoMgr.getDefault().getAllDate();
	}

	public String getDate(int position) {
		return dates[position];
	}

	@Override
	public int getCount() {
		return dates == null ? 0 : dates.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_timeablum, null);
		TextView date = (TextView) convertView.findViewById(R.id.timealbum_date);
		date.setText(dates[position]);
		ImageView dot = (ImageView) convertView
				.findViewById(R.id.timealbum_item_datedot);
		// The listener is replaced on every bind, so a recycled row reports its current position
		// and date.
		dot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if (listener != null) {
						listView.smoothScrollToPosition(position);
						listener.onDateChanged(dates[position]);
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// The dates are fetched again before super, so the list sees the new count when it
		// redraws.
		dates = PhotoMgr.getDefault().getAllDate();
		super.notifyDataSetChanged();
	}

}
