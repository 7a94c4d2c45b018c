/*
 * Lets the user tune a photo's brightness, saturation and contrast with three seek bars and then
 * save the result. init takes the temp bitmap held by PhotoMgr, loading and scaling the dated
 * photo first when none is held, and hands it to the photo engine. Each bar move starts an engine
 * effect, and the effect's success callback on the handler replaces the shown preview. MENU runs
 * SaveBitmapTask, which either swaps the result into PhotoMgr and returns to
 * PhotoEmbellishActivity, or writes it to a temp JPEG and returns its path as the activity result.
 * onDestroy releases the engine photo and the leftover bitmap.
 */
package com.um.youpai.tv.photoembellish;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.um.photoengine.IPhoto;
import com.um.photoengine.IPhoto.OpConfig;
import com.um.photoengine.IPhoto.OpResult;
import com.um.photoengine.IPhoto.OpSubType;
import com.um.photoengine.IPhoto.OpType;
import com.um.photoengine.UMPhotoEngine;
import com.um.youpai.tv.R;
import com.um.youpai.tv.SearchDisabledActivity;
import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.PhotoMgr;
import com.um.youpai.tv.share.LoadingDialog;
import com.um.youpai.tv.ui.EditImageView;
import com.um.youpai.tv.utils.BitmapUtil;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.DataReport.DataReportType;
import com.um.youpai.tv.utils.IConstants;

import java.util.ArrayList;

public class MixColorActivity  extends SearchDisabledActivity implements OnSeekBarChangeListener{
	
	private SeekBar seekBarBrightness;
	private SeekBar seekBarSaturation;
	private SeekBar seekBarContrast;
	private UMPhotoEngine mPhotoEngine;
	private IPhoto mPhoto;
	private EditImageView imageViewPart;
	/**
	 * Latest effect output; it starts as the PhotoMgr temp bitmap, and after a successful save it
	 * holds the previous temp bitmap instead.
	 */
	private Bitmap mResultBMP;
	private Photo[] photos;
	private String date;
	private int pos;
	/**
	 * Set while SaveBitmapTask runs, so that a second MENU press shows a wait toast instead of
	 * starting another save.
	 */
	private boolean isSaving = false;
	/**
	 * Read from the "position" extra and used to name the temp file; for example, 3 gives "3.tmp".
	 */
	private int iHistoryPosition = 0;
	private ViewGroup layout_brightness;
	private ViewGroup layout_contrast;
	private ViewGroup layout_saturation;
	
	private LoadingDialog loadingDialog;
	
	/**
	 * Receives the engine's callbacks for mPhoto, because this handler is passed to CreatePhoto.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IPhoto.CBEvent_Success:
				
				// A success callback means the operation begun in onProgressChanged is done, so
				// its preview replaces the shown bitmap and becomes what a save writes.
				OpResult opResult = mPhoto.EndProcessImage(); 
				mResultBMP = opResult.GetPreviewBMP();
				if (mResultBMP != null) {
					imageViewPart.setImageBitmapResetBase(mResultBMP,true);
				}
				break;
			// Redraws each SeekBar found in the list the message carries; other objects in the
			// list are skipped.
			case 123:
				ArrayList<Object> items = (ArrayList<Object>)msg.obj;
				for (Object v : items) {
					if (v instanceof SeekBar) {
						((SeekBar)v).invalidate();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.acitvity_mix_color);
		loadingDialog = new LoadingDialog(this);
		Intent intent = getIntent();
		iHistoryPosition = intent.getExtras().getInt("position");
		// Back leaves with RESULT_CANCELED; only a successful file save in SaveBitmapTask replaces
		// it with RESULT_OK.
		setResult(RESULT_CANCELED);
		init();
		if (IConstants.DEBUG) {
			Log.d("EditActivity", "onCreate AllocatedSize:"+Debug.getNativeHeapAllocatedSize()/(1024.0f*1024.0f)+"MB");
		}
	}
	

	private void init() {
		layout_brightness = (ViewGroup)findViewById(R.id.layout_brightness);
		layout_brightness.setBackgroundColor(Color.parseColor("#fff8f9fa"));
		layout_saturation = (ViewGroup)findViewById(R.id.layout_saturation);
		layout_contrast = (ViewGroup)findViewById(R.id.layout_contrast);
		imageViewPart = (EditImageView) findViewById(R.id.Edit_PhotoView);
		seekBarBrightness =(SeekBar)findViewById(R.id.Edit_seekbar_brightness);
		// Each bar runs from 0 to 255 and starts at 127, the value that onProgressChanged maps to
		// an effect strength of 0.
		seekBarBrightness.setMax(255);
		seekBarBrightness.setProgress(127);
		seekBarBrightness.setOnSeekBarChangeListener(this);
		seekBarSaturation = (SeekBar)findViewById(R.id.Edit_seekbar_saturation);
		seekBarSaturation.setMax(255);
		seekBarSaturation.setProgress(127);
		seekBarSaturation.setOnSeekBarChangeListener(this);
		seekBarContrast = (SeekBar)findViewById(R.id.Edit_seekbar_contrast);
		seekBarContrast.setMax(255);
		seekBarContrast.setProgress(127);
		seekBarContrast.setOnSeekBarChangeListener(this);
		date = this.getIntent().getStringExtra("date");
		pos = this.getIntent().getIntExtra("position", 0);
		 // Runs only when the screen opens with a date and no temp bitmap is held: the photo at
		 // pos for that date is scaled to 800x600 and stored in PhotoMgr, so later screens share
		 // it.
		 if (date != null && PhotoMgr.getDefault().getTempBitmap() == null) {
			photos = PhotoMgr.getDefault().getPhotosByDate(date);
			Bitmap bm = photos[pos].get();
			PhotoMgr.getDefault().setTempBitmap(BitmapUtil.createScaledBitmap(bm,800,600));
		}
		mResultBMP = PhotoMgr.getDefault().getTempBitmap();
		imageViewPart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		imageViewPart.setImageBitmapResetBase(mResultBMP,true);
		mPhotoEngine = UMPhotoEngine.getDefault();
		// The engine photo works on the same bitmap instance that the view shows.
		mPhoto = mPhotoEngine.CreatePhoto(handler, mResultBMP);
		setResult(RESULT_CANCELED);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		OpConfig opConfig = null;
		switch (seekBar.getId()) {
		case R.id.Edit_seekbar_brightness:
			// Maps progress to roughly -1..1: 0 gives 1/128-1 ≈ -0.992, 127 gives 0, and 255 gives
			// 256/128-1 = 1.
			float lightF = (progress+1)/128f-1f;
			opConfig = new OpConfig(OpType.eTypeEffect, OpSubType.eSubTypeEffectLight, 0, null, lightF, 0f);
			// Each move starts a new engine operation; its result arrives later as CBEvent_Success
			// on the handler.
			mPhoto.BeginProcessImage(opConfig);
			break;
		case R.id.Edit_seekbar_saturation:
			float saturationF = (progress+1)/128f-1f;
			opConfig = new OpConfig(OpType.eTypeEffect, OpSubType.eSubTypeEffectSaturation, 0, null, saturationF, 0f);
			mPhoto.BeginProcessImage(opConfig);
			break;
		case R.id.Edit_seekbar_contrast:
			float contrastF = (progress+1)/128f-1f;
			opConfig = new OpConfig(OpType.eTypeEffect, OpSubType.eSubTypeEffectContrast, 0, null, contrastF, 0f);
			mPhoto.BeginProcessImage(opConfig);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Records a cancel for this editor; super still handles the back key.
		case KeyEvent.KEYCODE_BACK:
			// 数据统计: 调色-取消
			if (IConstants.DATA_REPORT) {
				DataReport.actionStore(getApplicationContext(), DataReportType.ReportType_PicEdit_CancelCnt, R.string.PiCEdit_mixcolor, null);
			}
			break;
		// Clears all three row highlights, then highlights the row above the focused bar, or the
		// top row again when brightness is focused.
		case KeyEvent.KEYCODE_DPAD_UP:
			layout_brightness.setBackgroundColor(Color.parseColor("#00f8f9fa"));
			layout_saturation.setBackgroundColor(Color.parseColor("#00f8f9fa"));
			layout_contrast.setBackgroundColor(Color.parseColor("#00f8f9fa"));
			if(seekBarBrightness.isFocused()){
				layout_brightness.setBackgroundColor(Color.parseColor("#fff8f9fa"));
			} else if (seekBarSaturation.isFocused()) {
				layout_brightness.setBackgroundColor(Color.parseColor("#fff8f9fa"));
			} else if (seekBarContrast.isFocused()) {
				layout_saturation.setBackgroundColor(Color.parseColor("#fff8f9fa"));
			}
			break;
		// Works like the up key but highlights the row below the focused bar, or contrast again
		// when contrast is focused.
		case KeyEvent.KEYCODE_DPAD_DOWN:
			layout_brightness.setBackgroundColor(Color.parseColor("#00f8f9fa"));
			layout_saturation.setBackgroundColor(Color.parseColor("#00f8f9fa"));
			layout_contrast.setBackgroundColor(Color.parseColor("#00f8f9fa"));
			if(seekBarBrightness.isFocused()){
				layout_saturation.setBackgroundColor(Color.parseColor("#fff8f9fa"));
			} else if (seekBarSaturation.isFocused()) {
				layout_contrast.setBackgroundColor(Color.parseColor("#fff8f9fa"));
			} else if (seekBarContrast.isFocused()) {
				layout_contrast.setBackgroundColor(Color.parseColor("#fff8f9fa"));
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if (!isSaving) {
				// All three bars still at 127 means nothing changed, so a toast is shown and
				// nothing is saved.
				if ((seekBarBrightness.getProgress() == 127) && (seekBarSaturation.getProgress() == 127) && (seekBarContrast.getProgress() == 127)) {
					PhotoEmbellishActivity.showToast(this, getString(R.string.photo_not_alter), false);
					return super.onKeyDown(keyCode, event);
				}
				// isSaving is set before the task starts, and the task clears it only when it
				// saves nothing.
				isSaving = true;
				loadingDialog.setTextMsg(R.string.handle_wait).show();
				new SaveBitmapTask().execute();
			} else {
				PhotoEmbellishActivity.showToast(this, getString(R.string.handle_wait), false);
			}
			break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event); 
	}
	
	private void setMixEffect(int progress, OpSubType opSubType){
		int layerId = 0;
		// Uses the same progress-to-strength mapping as onProgressChanged, on layer 0 with the
		// given effect subtype.
		float valueF = (progress+1)/128f-1f;
		OpConfig opConfig = new OpConfig(OpType.eTypeEffect, opSubType, layerId, null, valueF, 0f);
		mPhoto.BeginProcessImage(opConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPhoto != null) {
			mPhotoEngine.ReleasePhoto(mPhoto);
			mPhoto = null;
		}
		// The bitmap PhotoMgr holds as temp is shared and must stay alive; any other bitmap left
		// in mResultBMP, such as the old temp after a save swap, is recycled.
		if (mResultBMP != null && !mResultBMP.equals(PhotoMgr.getDefault().getTempBitmap())) {
			mResultBMP.recycle();
			mResultBMP = null;
		}
		mPhotoEngine = null;
		
		if (IConstants.DEBUG) {
			Log.d("MixColorActivity", "onDestroy AllocatedSize:"+Debug.getNativeHeapAllocatedSize()/(1024.0f*1024.0f)+"MB");
		}
	}
	
	/**
	 * Runs the save off the UI thread; onPostExecute closes the loading dialog that the MENU key
	 * opened.
	 */
	class SaveBitmapTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			boolean result = false;
			// In date mode the result becomes PhotoMgr's temp bitmap, and the old temp is kept in
			// mResultBMP so that onDestroy recycles it; nothing is written to disk.
			if (date != null) {
				Bitmap bitmap = PhotoMgr.getDefault().getTempBitmap();
				PhotoMgr.getDefault().setTempBitmap(mResultBMP);
				result = true;
				mResultBMP = bitmap;
				// 数据统计: 调色-保存
				if (IConstants.DATA_REPORT) {
					DataReport.actionStore(getApplicationContext(), DataReportType.ReportType_PicEdit_SaveCnt, R.string.PiCEdit_mixcolor, null);
				}
				Intent intent = new Intent();						
				// Reopens PhotoEmbellishActivity with ACTIVITYJUMP set to 1, then closes this
				// screen.
				intent.putExtra("ACTIVITYJUMP", 1);
				intent.setClass(MixColorActivity.this, PhotoEmbellishActivity.class);
				startActivity(intent);
				finish();
			} else if( mResultBMP != null && !mResultBMP.isRecycled() && PhotoEmbellishActivity.checkStorage(MixColorActivity.this)){
				// 数据统计: 调色-保存
				if (IConstants.DATA_REPORT) {
					DataReport.actionStore(getApplicationContext(), DataReportType.ReportType_PicEdit_SaveCnt, R.string.PiCEdit_mixcolor, null);
				}
				// Writes the result as a JPEG to DIR_PHOTO_TEMP/<iHistoryPosition>.tmp; only if
				// that write succeeds is the result swapped into PhotoMgr and its path returned as
				// "choice_mode" with RESULT_OK.
				result = BitmapUtil.addImage(IConstants.DIR_PHOTO_TEMP,iHistoryPosition + ".tmp",mResultBMP,null,CompressFormat.JPEG);
				if (result) {
					Bitmap bitmap = PhotoMgr.getDefault().getTempBitmap();
					PhotoMgr.getDefault().setTempBitmap(mResultBMP);
					mResultBMP = bitmap;
					Intent intent = new Intent();						
					intent.putExtra("choice_mode", IConstants.DIR_PHOTO_TEMP+"/"+iHistoryPosition+".tmp");
					setResult(Activity.RESULT_OK, intent);				
				}
				// The screen closes whether or not the write succeeded; after a failed write the
				// caller sees RESULT_CANCELED.
				finish();
			} else {
				// Nothing was saved and the screen stays open, so a later MENU may save again.
				isSaving = false;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			loadingDialog.dismiss();
		}
		
	}
}
