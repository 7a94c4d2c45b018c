/*
 * Lets the user mark a square region on a working bitmap and cut the photo to it with the photo
 * engine. onCreate takes the shared temp bitmap from PhotoMgr, building a scaled copy from the
 * dated photo list if none is set. It then overlays a HighlightViewSquare and creates an engine
 * photo that reports back to mPhotoCbHandler. MENU starts an editor cut of the square's focus
 * rectangle. When the handler gets success it works on a new thread: with a date it swaps the cut
 * into PhotoMgr and opens PhotoEmbellishActivity, otherwise it writes a temp JPEG and returns its
 * path. isSaving blocks a second cut while one is running.
 */
package com.um.youpai.tv.photoembellish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.um.photoengine.IPhoto;
import com.um.photoengine.UMPhotoEngine;
import com.um.youpai.tv.R;
import com.um.youpai.tv.SearchDisabledActivity;
import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.PhotoMgr;
import com.um.youpai.tv.share.LoadingDialog;
import com.um.youpai.tv.ui.EditImageView;
import com.um.youpai.tv.ui.HighlightViewSquare;
import com.um.youpai.tv.utils.BitmapUtil;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.IConstants;

public class CropPhotoActivity extends SearchDisabledActivity {
	private EditImageView imageViewPart;
	private IPhoto mPhoto = null;
	private UMPhotoEngine mPhotoEngine = null;
	/**
	 * Working bitmap: the shared temp bitmap at first, then the cut preview, and after a swap the
	 * previous temp bitmap; onDestroy recycles it only once it is no longer the shared one.
	 */
	private Bitmap mResultBMP = null;
	private HighlightViewSquare mSquareHv = null;
	private Photo[] photos;
	private String date;
	private int pos;
	private int times = 0;
	/**
	 * Same "position" extra as pos, but used only to name the output file, e.g. 3 gives 3.tmp
	 * under DIR_PHOTO_TEMP.
	 */
	private int iHistoryPosition = 0;
	private ProgressBar pictrueProcessBar;
	private LoadingDialog loadingDialog;
	/**
	 * Set when MENU starts a cut and cleared only on the paths that keep the screen open, so one
	 * cut runs at a time.
	 */
	private boolean isSaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_crop_photo);
		loadingDialog =new LoadingDialog(this);

		iHistoryPosition = this.getIntent().getExtras().getInt("position");
		// Default result, so leaving with BACK or a failed save reports a cancel; only a
		// successful temp-file write replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		imageViewPart = (EditImageView) findViewById(R.id.crop_PhotoView);	
		imageViewPart.setAdjustViewBounds(true); 
		imageViewPart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		date = getIntent().getStringExtra("date");
		pos = getIntent().getIntExtra("position",0);
		// With a date, a temp bitmap already in PhotoMgr wins over the photo at pos; without a
		// date the temp bitmap must already be set before this screen starts.
		if(date!=null){
			if(PhotoMgr.getDefault().getTempBitmap()==null){
				photos = PhotoMgr.getDefault().getPhotosByDate(date);
				Bitmap bm = photos[pos].get();
				PhotoMgr.getDefault().setTempBitmap(BitmapUtil.createScaledBitmap(bm,800,600));
			}
		}
		mResultBMP = PhotoMgr.getDefault().getTempBitmap();

		int iWidth = mResultBMP.getWidth();
		int iHeight = mResultBMP.getHeight();

		imageViewPart.setImageBitmapResetBase(mResultBMP, true);

		mSquareHv = new HighlightViewSquare(imageViewPart);
		
		final Rect rectImage = new Rect(0, 0, iWidth, iHeight);
		// Initial focus spans the middle quarter of each side: for 800x600 it runs from 300 to 500
		// across and 225 to 375 down, multiplying before the integer division.
		RectF rectFocus = new RectF(iWidth*3/8, iHeight*3/8, iWidth*5/8, iHeight*5/8);
		
		mSquareHv.setup(imageViewPart.getImageMatrix(), rectImage, rectFocus, false);
		mSquareHv.setHidden(false);
		imageViewPart.add(mSquareHv);						
		imageViewPart.setActiveView(mSquareHv);
		imageViewPart.setClickable(true);
		imageViewPart.setFocusable(true);
		
		mPhotoEngine = UMPhotoEngine.getDefault();
		// Engine callbacks for this photo go to mPhotoCbHandler, and mPhoto must exist before MENU
		// can start a cut.
		mPhoto = mPhotoEngine.CreatePhoto(mPhotoCbHandler, mResultBMP);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_MENU:			
			// The focus rectangle is read at the moment of the press; later presses only show the
			// wait message until the handler clears isSaving or the screen finishes.
			if (isSaving == false) {
				
				isSaving = true;
				loadingDialog.setTextMsg(R.string.handle_wait).show();
				
				IPhoto.OpConfig opConfig = new IPhoto.OpConfig(
						IPhoto.OpType.eTypeEditor,
						IPhoto.OpSubType.eSubTypeEditorCut,
						0,
						mSquareHv.getFocusRect(),	
						0.0f, 0.0f);
				mPhoto.BeginProcessImage(opConfig);
			}else{
				String msg = getString(R.string.handle_wait);			
				PhotoEmbellishActivity.showToast(this, msg, false);
			}
			break;
		   // Only records a cancel; the key still reaches super.onKeyDown below.
		   case KeyEvent.KEYCODE_BACK:
			   if(IConstants.DATA_REPORT){
				   DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_PicEdit_CancelCnt,R.string.PiCEdit_crop,null);
			   }
			   break;
		}
		// Every key, MENU included, is also passed to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mSquareHv = null;
		imageViewPart.clear();		
		imageViewPart.clearHighlightView();

		imageViewPart = null;

		if(mPhoto!=null){
			mPhotoEngine.ReleasePhoto(mPhoto);	
			mPhoto=null;
		}
		// The shared temp bitmap stays owned by PhotoMgr, so only a bitmap that differs from it is
		// recycled; after a successful swap that is the previous temp bitmap.
		if(mResultBMP!=null&&!mResultBMP.equals(PhotoMgr.getDefault().getTempBitmap())){
			mResultBMP.recycle();
			mResultBMP=null;
		}
		
		mPhotoEngine = null;
		
		if(IConstants.DEBUG){
			Log.d("EditActivity", "onDestroy AllocatedSize:" + 
					Debug.getNativeHeapAllocatedSize() / (1024.0f * 1024.0f) + "MB");
		}

	}

	/**
	 * Created with the activity, so engine events are handled on that thread; the saving work is
	 * moved to a new thread below.
	 */
	private Handler mPhotoCbHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// image processing finished
			case IPhoto.CBEvent_Success:
				// A null preview saves nothing: no swap and no finish, and MENU can cut again.
				IPhoto.OpResult opResult = mPhoto.EndProcessImage();
				mResultBMP = opResult.GetPreviewBMP();

				if (mResultBMP != null) {

					new Thread(new Runnable() {
						@Override
						public void run() {

							// The swap makes the cut PhotoMgr's temp bitmap and leaves the old one
							// in mResultBMP for onDestroy to recycle; the editor is then opened
							// with ACTIVITYJUMP 1 instead of returning a result.
							if(date!=null&&mResultBMP!=null){
								Bitmap lastPic = PhotoMgr.getDefault().getTempBitmap();
								PhotoMgr.getDefault().setTempBitmap(mResultBMP);
								mResultBMP = lastPic;

								if(IConstants.DATA_REPORT){
									DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_PicEdit_SaveCnt,R.string.PiCEdit_crop,null);
								}

								Intent intent = new Intent();
								intent.putExtra("ACTIVITYJUMP", 1);                    	
								intent.setClass(CropPhotoActivity.this, PhotoEmbellishActivity.class);
								startActivity(intent);  
								loadingDialog.dismiss();
								finish();
							}else{
								// Without usable storage, this returns before anything is written
								// and the screen stays open, so that MENU can cut again.
								if (!PhotoEmbellishActivity.checkStorage(CropPhotoActivity.this)) {
									loadingDialog.dismiss();
									isSaving = false;
									return;
								}
								if(IConstants.DATA_REPORT){
									DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_PicEdit_SaveCnt,R.string.PiCEdit_crop,null);
								}

								// Writes the cut as JPEG to DIR_PHOTO_TEMP/<iHistoryPosition>.tmp;
								// the same path is rebuilt below for the result extra.
								boolean bAddToResult = BitmapUtil.addImage(
										IConstants.DIR_PHOTO_TEMP, 
										String.valueOf(iHistoryPosition) + ".tmp", 
										mResultBMP, 
										null, 
										Bitmap.CompressFormat.JPEG);

								// On a failed write the temp bitmap is kept and the result stays
								// RESULT_CANCELED, but the screen still finishes.
								if (bAddToResult) {

									Bitmap lastPicsuc = PhotoMgr.getDefault().getTempBitmap();
									PhotoMgr.getDefault().setTempBitmap(mResultBMP);
									mResultBMP = lastPicsuc;
									Intent intent = new Intent();
									String strPicDir = IConstants.DIR_PHOTO_TEMP + "/" + iHistoryPosition + ".tmp";
									intent.putExtra("choice_mode", strPicDir);
									setResult(RESULT_OK, intent);
								}

								loadingDialog.dismiss();
								finish();
							}
						}
					}).start();
				} else {
					loadingDialog.dismiss();
					isSaving = false;
				}
				break;

			default:
				break;
			}
		}
	};
}
