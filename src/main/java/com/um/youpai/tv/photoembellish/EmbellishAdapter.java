/*
 * Supplies the embellish menu buttons, each inflated from embellish_adapter and styled by
 * position. The first icons.length rows show an icon with black text on the editing-button
 * background. Every later row hides the icon and uses white text on the save-button background.
 */
package com.um.youpai.tv.photoembellish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.um.youpai.tv.R;

/**
 * Seven entries: five editing tools with icons, then share and save as text-only buttons.
 */
public class EmbellishAdapter extends BaseAdapter
{
	public Context context;
	private Drawable[] icons;
	private String[] labels;
	private Button button;
	public EmbellishAdapter(Context _context)
	{
		context = _context;
		icons = new Drawable[]{
				context.getResources().getDrawable(R.drawable.embellish_mixcolor),
				context.getResources().getDrawable(R.drawable.embellish_filter),
				context.getResources().getDrawable(R.drawable.embellish_pendant),
				context.getResources().getDrawable(R.drawable.embellish_frame),
				context.getResources().getDrawable(R.drawable.embellish_crop)};
		// Two entries longer than icons; getCount follows this array, so positions 5 and 6
		// have no icon.
		labels = new String[]{
				context.getString(R.string.mix_color),					
				context.getString(R.string.filter),
				context.getString(R.string.pendant),
				context.getString(R.string.frame),
				context.getString(R.string.crop),
				context.getString(R.string.share),
				context.getString(R.string.save)};
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position)	{
		// No item objects or ids are provided, so click handling must work from the position
		// alone.
		return null;
	}

	@Override
	public long getItemId(int position)	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled with a ViewHolder in the tag, so child lookups happen once per
		// inflated row.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.embellish_adapter, null);
			holder.layout = 
					(RelativeLayout) convertView.findViewById(R.id.embellish_adapter_layout);
			holder.imageView = 
					(ImageView) convertView.findViewById(R.id.embellish_adapter_icon);
			holder.textView = 
					(TextView) convertView.findViewById(R.id.embellish_adapter_text);			
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
				
		holder.textView.setText(labels[position]);
		
		// Both branches set text color, background and icon visibility, because a recycled row may
		// last have shown the other kind; e.g. position 4 (crop) shows its icon, while position 5
		// (share) sets it to GONE.
		if (position < icons.length){
			holder.textView.setTextColor(Color.BLACK);
			holder.layout.setBackgroundResource(R.drawable.drawable_embellish_embutton);

			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setBackgroundDrawable(icons[position]);
		}
		else {
			holder.textView.setTextColor(Color.WHITE);
			holder.layout.setBackgroundResource(R.drawable.drawable_embellish_savebutton);
			
			holder.imageView.setVisibility(View.GONE);		
			
		}
		return convertView;
	}

	/**
	 * Holds a row's child views, kept as that row's tag.
	 */
	private class ViewHolder{
		RelativeLayout layout;
		TextView textView;
		ImageView imageView;
	}
}
