/*
 * Shows custom toasts through one shared instance, whose activity and duration are replaced on
 * every getInstance call, so it holds the last caller's values. The text form inflates
 * R.layout.toast_view and fills its toast_text view. The image form builds an image and a text
 * view side by side in a plain LinearLayout. A duration of true maps to LENGTH_LONG and false to
 * LENGTH_SHORT.
 */
package com.um.youpai.widget;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.um.youpai.tv.R;

public class ToastShow {

	private Activity mContext;
	private ImageView mImage;
	private TextView  mText;
	
	private Toast mToast;
	
	private boolean duration;

	private LinearLayout mLay;
	
	private static ToastShow mToastShow;
	
	public static ToastShow getInstance(Activity context, boolean duration) {
		if (mToastShow == null) {
			mToastShow = new ToastShow(context, duration);
		}
		// The caller's own screen and duration, not those of the first caller.
		mToastShow.mContext = context;
		mToastShow.duration = duration;
		return mToastShow;
	}
	
	private ToastShow(Activity context, boolean duration){
		this.mContext  = context;
		this.duration  = duration;
	}
	
	//文字
	public void show(String contentText){
		// The layout is inflated afresh on each call, so each toast gets its own view.
		mLay = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.toast_view, null);
		mText = (TextView)mLay.findViewById(R.id.toast_text);
		mText.setText(contentText);
		// makeText builds a toast with its default view, which setView then replaces with the
		// inflated layout.
		mToast = Toast.makeText(mContext, mText.getText(), duration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		mToast.setView(mLay);
		mToast.show();
	}
	
	//图文
	public void show(int imageRes, String contentText){
		mImage = new ImageView(mContext);
		mText = new TextView(mContext);
		mLay = new LinearLayout(mContext);
		mText.setText(contentText);
		mToast = Toast.makeText(mContext, mText.getText(), duration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		mImage.setImageResource(imageRes);
		// The image is added first, so it sits to the left of the text in the default horizontal
		// layout.
		mLay.addView(mImage);
		mLay.addView(mText);
		mToast.setView(mLay);
		mToast.show();
	}

}
