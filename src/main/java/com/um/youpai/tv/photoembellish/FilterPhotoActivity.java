/*
 * Shows one photo at working size, previews filters on it through the photo engine, and saves the
 * result on MENU. init loads the working bitmap from PhotoMgr's temp bitmap, or from the dated
 * photo list, and creates an engine photo that reports back to mPhotoCbHandler. A list selection
 * posts a delayed message to filterHandler, which starts an engine operation. A CBEvent_Success
 * message then ends the operation and displays its preview. SaveBitmapTask swaps the preview into
 * PhotoMgr and either opens PhotoEmbellishActivity or writes a temp JPEG and returns its path.
 * mResultBMP, isFiltered, isSaving and position are shared between these handlers, the key
 * callbacks and the task.
 */
package com.um.youpai.tv.photoembellish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.um.photoengine.IPhoto;
import com.um.photoengine.UMPhotoEngine;
import com.um.youpai.tv.R;
import com.um.youpai.tv.SearchDisabledActivity;
import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.PhotoMgr;
import com.um.youpai.tv.share.LoadingDialog;
import com.um.youpai.tv.utils.BitmapUtil;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.DataReport.DataReportType;
import com.um.youpai.tv.utils.IConstants;

import java.io.InputStream;

public class FilterPhotoActivity extends SearchDisabledActivity {

	private ImageView imageView;
	private UMPhotoEngine mPhotoEngine;
	private IPhoto mPhoto;
	/**
	 * The bitmap on screen and the one saved: it starts as PhotoMgr's temp bitmap, each engine
	 * preview replaces it, and saving swaps it with the temp bitmap.
	 */
	private Bitmap mResultBMP = null;
	private ImageView showImageView;
	private LoadingDialog loadingDialog;
	public ListView listView;
	private Toast mToast;
	/**
	 * Set when MENU starts a save and cleared only when the task saves nothing, so a second MENU
	 * meanwhile only shows a toast.
	 */
	private boolean isSaving = false;

	private boolean isFiltered = false;
	private ProgressBar pictrueProcessBar;

	/**
	 * These codes are matched against the selected list row index, which onItemSelected sends as
	 * the message code to filterHandler. Row 0 restores the unfiltered photo.
	 */
	private final int FILTER_ORIGINPHOTO = 0;
	private final int FILTER_LOMO = 1;
	private final int FILTER_JAPANSTYLE = 2;
	private final int FILTER_OLDTIME = 3;
	private final int FILTER_BRIGHT = 4;
	private final int FILTER_TIMEGREEN = 5;
	private final int FILTER_TILTSHIFT = 6;
	private final int FILTER_NISSHA = 7;
	private final int FILTER_CHARITABLERED = 8;
	private final int FILTER_BLACKWHITE = 9;
	private final int FILTER_1983 = 10;
	private final int FILTER_COARSECLOTH = 11;
	/**
	 * The "date" extra selects a photo list from PhotoMgr, and pos indexes into that list.
	 */
	private String date;
	private Photo[] photos;
	private int pos;
	/**
	 * Names the temp file a save writes: for example, 3 gives "3.tmp" under
	 * IConstants.DIR_PHOTO_TEMP.
	 */
	private int iHistoryPosition = 0;
	private FilterAdapter filterAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_filter_photo);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		init();
	}

	/**
	 * The last selected row, used by the key listener and as the index into DataReport.Filter_type
	 * for every report.
	 */
	private int position = 0;

	private void init() {
		listView = (ListView) findViewById(R.id.filterListView);
		showImageView = (ImageView) findViewById(R.id.Filter_PhotoView);

		pictrueProcessBar = (ProgressBar) findViewById(R.id.filter_pictrueProcess);
		date = getIntent().getStringExtra("date");
		pos = getIntent().getIntExtra("position", 0);
		// A new working copy is made only when a date is given and PhotoMgr has no temp bitmap
		// yet. Otherwise the existing temp bitmap is reused as it is.
		if (date != null) {

			if (PhotoMgr.getDefault().getTempBitmap() == null) {
				photos = PhotoMgr.getDefault().getPhotosByDate(date);
				Bitmap bm = photos[pos].get();

				PhotoMgr.getDefault().setTempBitmap(
						BitmapUtil.createScaledBitmap(bm, 800, 600));
			}
		}
		mResultBMP = PhotoMgr.getDefault().getTempBitmap();
		loadingDialog = new LoadingDialog(this);
		mPhotoEngine = UMPhotoEngine.getDefault();
		mPhoto = mPhotoEngine.CreatePhoto(mPhotoCbHandler, mResultBMP);

		// Reads the same "position" extra as pos, but through getExtras().
		iHistoryPosition = getIntent().getExtras().getInt("position");
		// The result stays canceled unless the temp-file write in SaveBitmapTask succeeds and sets
		// RESULT_OK.
		setResult(RESULT_CANCELED);
		filterAdapter = new FilterAdapter(this);
		listView.setAdapter(filterAdapter);
		showImageView.setAdjustViewBounds(true);
		showImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		showImageView.setImageBitmap(mResultBMP);

		listView.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Apply the filter after a short delay, dropping pending neighbours
				Message ms = new Message();
				// For example, moving from row 4 to row 5 within 500 ms removes pending codes 4
				// and 6, so only row 5's filter runs. For row 0, nothing is removed.
				ms.what = position;
				FilterPhotoActivity.this.position = position;
				if (ms.what > 0) {
					filterHandler.removeMessages(ms.what - 1);
					filterHandler.removeMessages(ms.what + 1);
				}
				filterHandler.sendMessageDelayed(ms, 500);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		listView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false leaves normal key handling to the ListView. The smooth scroll is
				// only added when the selection is neither the first row nor the last.
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					if (position > 0 && position + 1 < filterAdapter.getCount()) {
						listView.smoothScrollToPosition(position - 1);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (position > 0 && position + 1 < filterAdapter.getCount()) {
						listView.smoothScrollToPosition(position + 1);
					}
					break;

				default:
					break;
				}
				return false;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// While a save runs, MENU only shows a toast. A save starts only once a filter is applied;
		// otherwise the user is told the photo is unchanged.
		case KeyEvent.KEYCODE_MENU:
			if (isSaving) {
				PhotoEmbellishActivity.showToast(this,
						getString(R.string.handle_wait), false);
			} else {
				if (isFiltered) {
					isSaving = true;
					loadingDialog.setTextMsg(R.string.handle_wait).show();
					new SaveBitmapTask().execute();
				} else {
					PhotoEmbellishActivity.showToast(this,
							getString(R.string.photo_not_alter), false);
				}
			}

			break;
		// Records a cancel for the currently selected filter, then closes without changing the
		// result.
		case KeyEvent.KEYCODE_BACK:
			if (IConstants.DATA_REPORT) {
				DataReport.actionStore(getApplicationContext(),
						DataReportType.ReportType_Filter_CancelCnt,
						DataReport.Filter_type[position], null);
			}
			finish();
			break;
		default:
			break;
		}

		// Every key, including MENU and BACK, is still passed on to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * doInBackground does the swap and the write off the UI thread. onPostExecute then dismisses
	 * the loading dialog on the UI thread.
	 */
	class SaveBitmapTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			loadingDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {

			// When opened with a date, the filtered bitmap becomes PhotoMgr's temp bitmap and
			// mResultBMP takes the old one, which onDestroy then recycles because it no longer
			// equals the temp bitmap.
			if (date != null && mResultBMP != null) {
				Bitmap bitmap = PhotoMgr.getDefault().getTempBitmap();
				PhotoMgr.getDefault().setTempBitmap(mResultBMP);
				mResultBMP = bitmap;
				if (IConstants.DATA_REPORT) {
					DataReport.actionStore(getApplicationContext(),
							DataReportType.ReportType_Filter_SaveCnt,
							DataReport.Filter_type[position], null);
				}

				Intent intent = new Intent();
				// PhotoEmbellishActivity receives ACTIVITYJUMP = 1 and this screen finishes.
				intent.putExtra("ACTIVITYJUMP", 1);
				intent.setClass(FilterPhotoActivity.this,
						PhotoEmbellishActivity.class);
				FilterPhotoActivity.this.startActivity(intent);
				FilterPhotoActivity.this.finish();
			} else if (mResultBMP != null
					&& PhotoEmbellishActivity
							.checkStorage(FilterPhotoActivity.this)) {
				// A commit operation is begun on the engine photo before the bitmap is written.
				IPhoto.OpConfig opConfig = new IPhoto.OpConfig(
						IPhoto.OpType.eTypeCommit);
				mPhoto.BeginProcessImage(opConfig);
				// Writes mResultBMP as JPEG. Only on success are the bitmaps swapped and the file
				// path returned as the "choice_mode" extra.
				boolean result = BitmapUtil.addImage(IConstants.DIR_PHOTO_TEMP,
						iHistoryPosition + ".tmp", mResultBMP, null,
						CompressFormat.JPEG);
				if (result) {
					Bitmap bitmap = PhotoMgr.getDefault().getTempBitmap();
					PhotoMgr.getDefault().setTempBitmap(mResultBMP);
					mResultBMP = bitmap;
					Intent intent = new Intent();
					intent.putExtra("choice_mode", IConstants.DIR_PHOTO_TEMP
							+ "/" + iHistoryPosition + ".tmp");
					setResult(RESULT_OK, intent);
				}

				// The save count is reported whether or not the write succeeded, and the screen
				// finishes either way.
				if (IConstants.DATA_REPORT) {
					DataReport.actionStore(getApplicationContext(),
							DataReportType.ReportType_Filter_SaveCnt,
							DataReport.Filter_type[position], null);
				}

				FilterPhotoActivity.this.finish();
			} else {
				// Nothing was saved and the screen stays open, so a later MENU may save again.
				isSaving = false;
			}
			return null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		showImageView = null;
		// A row selected within the last half second still has its filter waiting here.
		filterHandler.removeCallbacksAndMessages(null);
		// The engine photo is released before the bitmap it was built from may be recycled.
		if (mPhoto != null) {
			mPhotoEngine.ReleasePhoto(mPhoto);
			mPhoto = null;
		}
		// The bitmap is recycled only when it is not PhotoMgr's temp bitmap, since PhotoMgr still
		// holds that one.
		if (mResultBMP != null
				&& !mResultBMP
						.equals(PhotoMgr.getDefault().getTempBitmap())) {
			mResultBMP.recycle();
			mResultBMP = null;
		}
		mPhotoEngine = null;
		if (IConstants.DEBUG)
			Log.d("FilterActivity",
					"onDestroy AllocatedSize:"
							+ (Debug.getNativeHeapAllocatedSize() / 1048576.0f)
							+ "MB");
	}

	/**
	 * Only success events are handled. The progress bar is hidden only when a preview comes back,
	 * so a null preview leaves the bar visible and the previous image on screen.
	 */
	private Handler mPhotoCbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IPhoto.CBEvent_Success:
				IPhoto.OpResult result = mPhoto.EndProcessImage();
				mResultBMP = result.GetPreviewBMP();
				if (mResultBMP != null) {
					showImageView.setImageBitmap(mResultBMP);
					pictrueProcessBar.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each message first removes layer1 and shows the progress bar, then starts the operation for
	 * its row. Mask-based filters pass raw resource streams to OpConfig, and the others pass zero
	 * or fixed float parameters.
	 */
	private Handler filterHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mPhoto.RemovePicLayer(IPhoto.PicLayer.layer1);
			pictrueProcessBar.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case FILTER_ORIGINPHOTO:
				// isFiltered is true only while a filter other than row 0 is applied. MENU
				// saves only in that state.
				isFiltered = false;
				// A cancel on every layer returns the engine photo to the unfiltered image.
				IPhoto.OpConfig opConfig = new IPhoto.OpConfig(
						IPhoto.OpType.eTypeCancel,
						IPhoto.OpSubType.eSubTypeNone,
						IPhoto.PicLayer.layerAll, null, 0f, 0f);
				mPhoto.BeginProcessImage(opConfig);
				break;

			case FILTER_LOMO: {
				isFiltered = true;
				InputStream is = getResources().openRawResource(
						R.drawable.mask_lomo);
				IPhoto.OpConfig opCfg = new IPhoto.OpConfig(
						IPhoto.OpType.eTypeEffect,
						IPhoto.OpSubType.eSubTypeEffectLomo, is);
				mPhoto.BeginProcessImage(opCfg);
				break;
			}
			case FILTER_COARSECLOTH: {
				isFiltered = true;
				InputStream istex = getResources().openRawResource(
						R.drawable.mask_coarsecloth);
				IPhoto.OpConfig opCfg = new IPhoto.OpConfig(
						IPhoto.OpType.eTypeEffect,
						IPhoto.OpSubType.eSubTypeEffectCoarseCloth, istex);
				mPhoto.BeginProcessImage(opCfg);
				break;
			}

			case FILTER_JAPANSTYLE: {
				isFiltered = true;
				IPhoto.OpConfig opCfg = new IPhoto.OpConfig(
						IPhoto.OpType.eTypeEffect,
						IPhoto.OpSubType.eSubTypeEffectSunny, 0, null, 0.0f,
						0.0f);
				mPhoto.BeginProcessImage(opCfg);
				break;
			}
			case FILTER_OLDTIME:
				isFiltered = true;
				InputStream istex = getResources().openRawResource(
						R.drawable.mask_oldtime);
				IPhoto.OpConfig opCfg = new IPhoto.OpConfig(
						IPhoto.OpType.eTypeEffect,
						IPhoto.OpSubType.eSubTypeEffectOldTime, istex);
				mPhoto.BeginProcessImage(opCfg);
				break;
			case FILTER_BRIGHT: {
				isFiltered = true;
				IPhoto.OpConfig opCfg4 = new IPhoto.OpConfig(
						IPhoto.OpType.eTypeEffect,
						IPhoto.OpSubType.eSubTypeEffectHDR, 0, null, 0.0f,
						0.0f);
				mPhoto.BeginProcessImage(opCfg4);
				break;
			}
			case FILTER_TIMEGREEN: {
				isFiltered = true;
				// Unlike the other mask-free effects, this one passes two non-zero float
				// parameters.
				IPhoto.OpConfig opCfg2 = new IPhoto.OpConfig(
						IPhoto.OpType.eTypeEffect,
						IPhoto.OpSubType.eSubTypeEffectOneColor, 0, null,
						0.3333333333f, 0.2f);
				mPhoto.BeginProcessImage(opCfg2);
				break;
			}
			case FILTER_TILTSHIFT:
				isFiltered = true;
				IPhoto.OpConfig opCfg5 = new IPhoto.OpConfig(
						IPhoto.OpType.eTypeEffect,
						IPhoto.OpSubType.eSubTypeEffectTiltShift, 0, null,
						0.0f, 0.0f);
				mPhoto.BeginProcessImage(opCfg5);
				break;

			case FILTER_NISSHA:
				isFiltered = true;
				IPhoto.OpConfig opCfg6 = new IPhoto.OpConfig(
						IPhoto.OpType.eTypeEffect,
						IPhoto.OpSubType.eSubTypeEffectBuildingShade, 0, null,
						0.0f, 0.0f);
				mPhoto.BeginProcessImage(opCfg6);
				break;

			case FILTER_CHARITABLERED: {
				isFiltered = true;
				InputStream istex2 = getResources().openRawResource(
						R.drawable.mask_metering);
				IPhoto.OpConfig opCfg7 = new IPhoto.OpConfig(
						IPhoto.OpType.eTypeEffect,
						IPhoto.OpSubType.eSubTypeEffectMetering, istex2);
				mPhoto.BeginProcessImage(opCfg7);
				break;
			}
			case FILTER_BLACKWHITE: {
				isFiltered = true;
				IPhoto.OpConfig opCfg8 = new IPhoto.OpConfig(
						IPhoto.OpType.eTypeEffect,
						IPhoto.OpSubType.eSubTypeEffectGray, 0, null, 0.0f,
						0.0f);
				mPhoto.BeginProcessImage(opCfg8);
				break;
			}

			// This effect takes two texture streams, the sketch mask and the color sketch mask.
			case FILTER_1983: {
				isFiltered = true;
				InputStream istex2 = getResources().openRawResource(
						R.drawable.mask_sketch);
				InputStream istex1 = getResources().openRawResource(
						R.drawable.mask_colorsketch);
				IPhoto.OpConfig opCfg3 = new IPhoto.OpConfig(
						IPhoto.OpType.eTypeEffect,
						IPhoto.OpSubType.eSubTypeEffectColorSketch, istex2,
						istex1);
				mPhoto.BeginProcessImage(opCfg3);
				break;
			}
			default:
				break;
			}

			// A use is recorded for every handled code, including row 0 and unknown codes. It is
			// indexed by position, the latest selected row, rather than by msg.what.
			if (IConstants.DATA_REPORT) {
				DataReport.actionStore(getApplicationContext(),
						DataReportType.ReportType_Filter_UseCnt,
						DataReport.Filter_type[position], null);
			}
		}

	};
}
