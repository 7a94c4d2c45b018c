/*
 * Shows a picture, a step count and an elapsed time. The setters write into views found in
 * onCreateView, so they need the view to exist first, since the fields are null before then.
 * setSourceImage also keeps the bitmap in shownBitmap, which onCreateView and onResume apply
 * again. Steps and time are reset only when a view is built.
 */
package com.game.puzzle.activity;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.youpai.tv.R;

public class GameStatusFragment extends Fragment {

	private TextView stepsCountTv=null;//步数
	private TextView timeCountTv=null;//时间
	private ImageView sourceImage=null;//当前图片
	private Bitmap shownBitmap=null;//临时存储bitmap
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_game_status, null);
		
		stepsCountTv=(TextView)rootView.findViewById(R.id.stepsCountTv);
		timeCountTv=(TextView)rootView.findViewById(R.id.timeCountTv);
		sourceImage=(ImageView)rootView.findViewById(R.id.image_view_source);
		
		if(shownBitmap!=null)
			setSourceImage(shownBitmap);
		setStepsCount(0);
		setTimeCount("00", "00");
		
		return rootView;
	}



	@Override
	public void onResume() {
		// A resume keeps the picture, steps and time: the game may be in play (a new view starts at 0).
		if(shownBitmap!=null)
			setSourceImage(shownBitmap);
		
		super.onResume();
	}
	
	/**
	 * 设置计步
	 * */
	public void setStepsCount(int stepsCountNum){
		// The text is the label, three spaces, then the number, so 12 shows as "步数   12".
		stepsCountTv.setText("步数   "+stepsCountNum);
	}
	
	/**
	 * 设置计时
	 * */
	public void setTimeCount(String strMinute,String strSecond){
		timeCountTv.setText("用时   "+strMinute+":"+strSecond);
	}
	
	/**
	 * Both overloads write to the same view, so the last call decides whether hours are shown.
	 */
	public void setTimeCount(String strHour,String strMinute,String strSecond){
		timeCountTv.setText("用时   "+strHour+":"+strMinute+":"+strSecond);
	}
	
	/**
	 * 设置当前图片
	 * */
	public void setSourceImage( Bitmap bitmap){
		shownBitmap=bitmap;
		sourceImage.setImageBitmap(bitmap);
	}
}
