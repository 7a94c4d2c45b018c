package com.um.youpai.tv.phototake;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoom bar of the camera screen (layout id seekbar).
 */
public class SeekBar extends android.widget.SeekBar {

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
