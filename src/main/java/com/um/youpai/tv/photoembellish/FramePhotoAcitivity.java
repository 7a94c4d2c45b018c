/*
 * Shows a photo next to a list of frames and, when MENU is pressed, applies the chosen frame. The
 * unframed source lives in PhotoMgr's shared temp bitmap, which onCreate fills from the photo
 * picked by the date and position extras when that slot is empty. Each list selection draws a
 * frame over that source into mResultBMP, so frames replace each other instead of stacking. MENU
 * starts SaveBitmapTask, which moves the framed bitmap into the temp slot and then either opens
 * the embellish screen (when a date was passed) or writes a temporary JPEG and returns its path as
 * the activity result. onDestroy recycles mResultBMP unless it is the bitmap left in the temp
 * slot.
 */
package com.um.youpai.tv.photoembellish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.um.youpai.border.BorderHandler;
import com.um.youpai.tv.R;
import com.um.youpai.tv.SearchDisabledActivity;
import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.PhotoMgr;
import com.um.youpai.tv.share.LoadingDialog;
import com.um.youpai.tv.utils.BitmapUtil;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.IConstants;

public class FramePhotoAcitivity extends SearchDisabledActivity {
	private static final String TAG = "FamePhotoActivity";
	public ListView listView;
	private ImageView showImageView;
	private Bitmap mResultBMP = null;
	private ProgressBar pictrueProcessBar;
	/**
	 * Ten rows of eight drawable ids each; list item n selects row n, and BorderHandler receives
	 * the whole table together with that row index.
	 */
	public static final int[][] mFrameResID = {
			{ R.drawable.frame01_00, R.drawable.frame01_01, R.drawable.frame01_02, R.drawable.frame01_03, R.drawable.frame01_04, R.drawable.frame01_05,R.drawable.frame01_06,R.drawable.frame01_07},
			{ R.drawable.frame02_00, R.drawable.frame02_01, R.drawable.frame02_02, R.drawable.frame02_03, R.drawable.frame02_04, R.drawable.frame02_05,R.drawable.frame02_06,R.drawable.frame02_07},
			{ R.drawable.frame03_00, R.drawable.frame03_01, R.drawable.frame03_02, R.drawable.frame03_03, R.drawable.frame03_04, R.drawable.frame03_05,R.drawable.frame03_06,R.drawable.frame03_07},
			{ R.drawable.frame04_00, R.drawable.frame04_01, R.drawable.frame04_02, R.drawable.frame04_03, R.drawable.frame04_04, R.drawable.frame04_05,R.drawable.frame04_06,R.drawable.frame04_07},
			{ R.drawable.frame05_00, R.drawable.frame05_01, R.drawable.frame05_02, R.drawable.frame05_03, R.drawable.frame05_04, R.drawable.frame05_05,R.drawable.frame05_06,R.drawable.frame05_07},
			{ R.drawable.frame06_00, R.drawable.frame06_01, R.drawable.frame06_02, R.drawable.frame06_03, R.drawable.frame06_04, R.drawable.frame06_05,R.drawable.frame06_06,R.drawable.frame06_07},
			{ R.drawable.frame07_00, R.drawable.frame07_01, R.drawable.frame07_02, R.drawable.frame07_03, R.drawable.frame07_04, R.drawable.frame07_05,R.drawable.frame07_06,R.drawable.frame07_07},
			{ R.drawable.frame08_00, R.drawable.frame08_01, R.drawable.frame08_02, R.drawable.frame08_03, R.drawable.frame08_04, R.drawable.frame08_05,R.drawable.frame08_06,R.drawable.frame08_07},
			{ R.drawable.frame09_00, R.drawable.frame09_01, R.drawable.frame09_02, R.drawable.frame09_03, R.drawable.frame09_04, R.drawable.frame09_05,R.drawable.frame09_06,R.drawable.frame09_07},
			{ R.drawable.frame10_00, R.drawable.frame10_01, R.drawable.frame10_02, R.drawable.frame10_03, R.drawable.frame10_04, R.drawable.frame10_05,R.drawable.frame10_06,R.drawable.frame10_07},
		};
	private int times = 0;
	private Toast mToast;
	/**
	 * Names the temporary file on the file-save path: position 3 gives "3.tmp" in DIR_PHOTO_TEMP.
	 */
	private int iHistoryPosition = 0;
	/**
	 * Last selected list index; it drives the D-pad scroll checks and picks the Frame_type entry
	 * for every data report.
	 */
	private int position = 0;
	private LoadingDialog loadingDialog;
	/**
	 * Blocks a second save while one runs; only the missing-storage branch resets it.
	 */
	private boolean isSaving = false;
	private FrameAdapter frameAdapter;
	/**
	 * A non-null date sends the save to the embellish screen instead of to a file.
	 */
	private String date;
	private int pos;
	private Photo[] photos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_frame_photo);
		
		listView = (ListView) findViewById(R.id.frameListView);
		showImageView = (ImageView) findViewById(R.id.frame_PhotoView);
		date = getIntent().getStringExtra("date");
		pos = getIntent().getIntExtra("position", 0);
		if(date != null){
			if(PhotoMgr.getDefault().getTempBitmap() == null){                   //如果临时Bitmap不存在则给它赋值
				photos = PhotoMgr.getDefault().getPhotosByDate(date);
				// An existing temp bitmap is kept as is, so this screen reuses whatever the slot
				// already holds, such as an earlier framed result.
				Bitmap bm = photos[pos].get();
	            PhotoMgr.getDefault().setTempBitmap(BitmapUtil.createScaledBitmap(bm, 800, 600)); // 放入临时缓存区
			}
		}
		// At first this is the very object in the temp slot, so onDestroy leaves it alone if no
		// frame was ever chosen.
		mResultBMP = PhotoMgr.getDefault().getTempBitmap();
		loadingDialog = new LoadingDialog(this);
		// Reads the same extra as pos, but through getExtras() and with no default value.
		iHistoryPosition = getIntent().getExtras().getInt("position");
		// Stays the result unless the file save succeeds.
		setResult(RESULT_CANCELED);
		frameAdapter = new FrameAdapter(this);
		listView.setAdapter(frameAdapter);
		showImageView.setImageBitmap(mResultBMP);

		listView.setClickable(false);
		// Framing follows selection, not clicks, because D-pad focus moves fire onItemSelected.
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				position = pos;
				if (pos < mFrameResID.length) {
					// Always frames the temp bitmap, not the previous mResultBMP, so picking
					// another frame replaces the old one.
					Bitmap framed = BorderHandler.getBorderBitmap8001(FramePhotoAcitivity.this, PhotoMgr.getDefault().getTempBitmap(),mFrameResID,pos);
					if (framed == null) return; // this frame is too large for the photo: the preview stays
					mResultBMP = framed;
					Log.i(TAG,
							"last img src width=" + mResultBMP.getWidth()
									+ "  height=" + mResultBMP.getHeight());
					Log.i(TAG,
							"imgView width=" + showImageView.getWidth()
									+ "  height=" + showImageView.getHeight());
					showImageView.setImageBitmap(mResultBMP);
					if(IConstants.DATA_REPORT){
					DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_Frame_UseCnt,DataReport.Frame_type[pos],null);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		listView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					// With 10 items, scrolling happens only for positions 1 to 8; at 0 or 9
					// nothing is scrolled.
					if (position > 0 && position + 1 < frameAdapter.getCount()) {
						listView.smoothScrollToPosition(position - 1);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (position > 0 && position + 1 < frameAdapter.getCount()) {
						listView.smoothScrollToPosition(position + 1);
					}
					break;
				}

				// Returning false lets the ListView still handle the key itself and move the
				// selection.
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// A MENU press during a running save only shows the wait toast.
			if (!isSaving) { 
				isSaving = true;
				loadingDialog.setTextMsg(R.string.handle_wait).show();
				new SaveBitmapTask().execute();
			}else{
				PhotoEmbellishActivity.showToast(this, getString(R.string.handle_wait), false);
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if(IConstants.DATA_REPORT){
				DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_Frame_CancelCnt,DataReport.Frame_type[position],null);
			}
			finish();
			break;
		}
		// Every key, MENU and BACK included, is still passed on to super.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		showImageView = null;
		// Bitmap equality here keeps the shared temp bitmap alive for other screens while freeing
		// a framed copy that was never saved.
		if (mResultBMP != null && !mResultBMP.equals(PhotoMgr.getDefault().getTempBitmap())) {
			mResultBMP.recycle();
			mResultBMP = null;
		}
		if(IConstants.DEBUG){
			// Divides by 1048576 (1024 × 1024) to turn bytes into megabytes.
			Log.d("FrameActivity", "onDestroy AllocatedSize:" +Debug.getNativeHeapAllocatedSize() / 1048576.0f + "MB");
		}
	}

	/**
	 * Applies the framed photo: hands it on to the embellish screen, or saves it
	 * to a temporary file and returns its path as the result.
	 */
	class SaveBitmapTask extends AsyncTask<String, Integer, String> {

		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			// Embellish path: the framed bitmap becomes the new shared source and the embellish
			// screen opens with ACTIVITYJUMP set to 1.
			if(date != null){
				Bitmap result = PhotoMgr.getDefault().getTempBitmap();
				// Swap: the framed result goes into the temp slot, and the old source moves to
				// mResultBMP so that onDestroy recycles it. If no frame was chosen, both are the
				// same object and the swap changes nothing.
				PhotoMgr.getDefault().setTempBitmap(mResultBMP);
				mResultBMP = result;
				if(IConstants.DATA_REPORT){
					DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_Frame_SaveCnt,DataReport.Frame_type[position],null);
				}
				Intent intent = new Intent();
				intent.putExtra("ACTIVITYJUMP", 1);
				intent.setClass(FramePhotoAcitivity.this, PhotoEmbellishActivity.class);
				startActivity(intent);
				finish();
				return null;
			}
			
			if (mResultBMP != null && !mResultBMP.isRecycled()) {
				// Without storage the task returns and the screen stays open; onPostExecute still
				// dismisses the dialog, and a later MENU may save again.
				if (!PhotoEmbellishActivity.checkStorage(FramePhotoAcitivity.this)) {
					isSaving = false;
					return null;
				}
				if(IConstants.DATA_REPORT){
					DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_Frame_SaveCnt,DataReport.Frame_type[position],null);
				}

				// Writes the framed bitmap as JPEG to DIR_PHOTO_TEMP under
				// "<iHistoryPosition>.tmp".
				boolean isSaveSuccess = BitmapUtil.addImage(IConstants.DIR_PHOTO_TEMP, iHistoryPosition+ ".tmp", mResultBMP, null,Bitmap.CompressFormat.JPEG);
				// On failure the screen still finishes, and the result stays RESULT_CANCELED.
				if (isSaveSuccess) {
					Bitmap result = PhotoMgr.getDefault().getTempBitmap();
					// Same swap as on the embellish path: the saved bitmap stays shared, and the
					// old source is left for onDestroy to recycle.
					PhotoMgr.getDefault().setTempBitmap(mResultBMP);
					mResultBMP = result;
					Intent intent = new Intent();
					// The caller receives the full path under "choice_mode", e.g. DIR_PHOTO_TEMP +
					// "/3.tmp" for position 3.
					intent.putExtra("choice_mode", IConstants.DIR_PHOTO_TEMP+"/" + iHistoryPosition + ".tmp");
					setResult(RESULT_OK, intent);
				}

				finish();
				return null;
			}

			return null;
		}

		// 该函数在doInBackground调用publicProgress()之后被调用，统一在主线程中，因此在该函调用更新UI
		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		// doInBackground方法运行完后，会将其返回值做为参数传到这个函数里
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after every branch of doInBackground, so the wait dialog is
			// closed whichever path was taken.
			loadingDialog.dismiss();
		}

	}

}
