/*
 * Shows a full-screen camera preview and turns one preview frame into a photo for the embellish
 * screen, all driven by key events. The camera is opened through CameraManager once the
 * SurfaceView's surface exists, and it is closed in onPause or on Back. D-pad up and down step the
 * zoom and show a seek bar, which mHandler hides three seconds after the last step. Enter or
 * centre first checks storage and free space. It then asks CameraManager for a preview frame,
 * which comes back to mHandler as bytes, is decoded, stored in PhotoMgr and opened in
 * PhotoEmbellishActivity.
 */
package com.um.youpai.tv.phototake;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.um.youpai.tv.R;
import com.um.youpai.tv.data.PhotoMgr;
import com.um.youpai.tv.photoembellish.PhotoEmbellishActivity;
import com.um.youpai.tv.timeline.BaseActivity;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

public class PhotoTakeAct extends BaseActivity implements SurfaceHolder.Callback {

	private SurfaceView surfaceView;
	private ImageView imgInfo;
	private SeekBar seekBarZoom;

	/**
	 * Current zoom step, kept across key presses and written back to the seek bar in onResume and
	 * when the bar hides.
	 */
	private int zoomValue = 0;
	/**
	 * Largest zoom step reported by the camera, read in surfaceCreated; while it is 0 the zoom
	 * keys only show a toast.
	 */
	private static int MAXZOOM = 0;
	private boolean isZoomSupported = false;

	private static final int BAR_DISAPPEAR_DELAY_TIME = 3000;

	private static final int MSG_HIDE_SEEK_BAR = 1;

	/**
	 * Created during construction on the UI thread, so the view updates and startActivity in it
	 * run there.
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_HIDE_SEEK_BAR:
				// Fires BAR_DISAPPEAR_DELAY_TIME ms after the last zoom key, since
				// controlSeekBarShow cancels and re-posts it on every press.
				seekBarZoom.setVisibility(View.GONE);
				seekBarZoom.setProgress(zoomValue);
				break;
			// onKeyDown requests the frame with this resource id as the message code, so the id
			// must stay distinct from MSG_HIDE_SEEK_BAR.
			case R.id.surface_camera:
				// msg.obj carries the frame bytes; the decoded Bitmap is parked in PhotoMgr
				// because the intent holds only the ACTIVITYJUMP extra, and this activity is not
				// finished.
				byte[] data = (byte[]) msg.obj;
				Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);

				PhotoMgr.getDefault().setTempBitmap(tempBitmap);
				Log.i("ShareActivity", "leave shareactivity are gonging to embellish");
				Intent intent = new Intent();
				intent.putExtra("ACTIVITYJUMP", 1);
				intent.setClass(PhotoTakeAct.this, PhotoEmbellishActivity.class);
				startActivity(intent);
				
				break;
			}
		}
	};
	
	/**
	 * Pixel size of the default display, filled in onCreate; both stay 0 until an instance has
	 * been created.
	 */
	public static int ScreenWidth = 0;

	public static int ScreenHeight = 0;

	/**
	 * 1024 * 1024 * 20 = 20,971,520; a capture is refused when Util.getAvailableStore() reports
	 * less than this.
	 */
	private static final long MIN_SPACE = 1024 * 1024 * 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_photo_take);
		
		// Must run before surfaceCreated, which calls CameraManager.get().openDriver.
		CameraManager.init(this.getApplication());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;
		
		surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		// Push-buffer surfaces are what camera preview needs on older Android releases; later
		// releases set this type themselves.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		
		seekBarZoom = (SeekBar) findViewById(R.id.seekbar);
		seekBarZoom.setVisibility(View.GONE);
		seekBarZoom.setProgress(0);
		
		imgInfo = (ImageView) findViewById(R.id.img_info);
		
		// Missing storage only warns here; the capture keys check again and refuse to shoot.
		if (!hasStorage()) {
			showToast(R.string.not_have_SDcard, true);
		}
	}

	public boolean hasStorage() {
		String status = Environment.getExternalStorageState();

		// Any other state, including mounted read-only, counts as no storage.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releasing the camera here frees it while paused; the preview is opened again by
		// surfaceCreated when the surface is recreated.
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		seekBarZoom.setProgress(zoomValue);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int Format, int width,
								int height) {
		Log.d("digilinx-Camera surfaceChanged", "width=" + width + "height="
				+ height + "Format=" + Format);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any exception from opening, starting the preview or reading the zoom limits shows a
			// toast and finishes the activity.
			CameraManager.get().openDriver(holder);
			CameraManager.get().startPreview();
			isZoomSupported = CameraManager.get().getZoomSupported();
			MAXZOOM = CameraManager.get().getMaxZoom();
			seekBarZoom.setMax(MAXZOOM);
			
			Log.i("TakePhoto", "photo max zoom is " + CameraManager.get().getMaxZoom());
			imgInfo.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			showToast(R.string.take_photo_camera_not, true);
			PhotoTakeAct.this.finish();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			CameraManager.get().stopPreview();
			CameraManager.get().closeDriver();
			this.finish();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			// Up steps only while zoomValue <= MAXZOOM - 5: with MAXZOOM 30 the value stops at 26,
			// and with MAXZOOM below 5 it never rises.
			if (zoomValue <= MAXZOOM - 5) {
				zoomValue = zoomValue+1;
				CameraManager.get().setZoomValue(zoomValue);

			}
			controlSeekBarShow();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Down stops at 0, so the zoom never goes negative.
			if (zoomValue != 0) {
				zoomValue = zoomValue-1;
				CameraManager.get().setZoomValue(zoomValue);
			}
			controlSeekBarShow();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// Both refusals return false without calling super.onKeyDown; a capture that passes
			// the checks falls through to it like the other keys.
			if (!hasStorage()) {
				showToast(R.string.not_have_SDcard, true);
				return false;
			}

			if (Util.getAvailableStore() < MIN_SPACE) {
				showToast(R.string.not_enough_space, true);
				return false;
			}
			
			if (IConstants.DATA_REPORT) {
				DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_PhotoGraph_PhGraCnt, 0, null);
			}
			CameraManager.get().requestPreviewFrame(mHandler,
					R.id.surface_camera);
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void controlSeekBarShow() {
		if (isZoomSupported && MAXZOOM > 0) {
			seekBarZoom.setProgress(zoomValue);
			seekBarZoom.setVisibility(View.VISIBLE);
			// Removing the pending hide first restarts the three-second timer, so repeated presses
			// keep the bar on screen.
			mHandler.removeMessages(MSG_HIDE_SEEK_BAR);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_SEEK_BAR,
					BAR_DISAPPEAR_DELAY_TIME);
		} else {
			showToast(R.string.take_photo_dontuse_zoom, true);
		}
	}

}
