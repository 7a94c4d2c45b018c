package com.um.youpai.tv.phototake;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Owns the camera: opens it onto a preview surface, sets the zoom and hands one preview frame on
 * as JPEG bytes.
 */
public final class CameraManager {
	private static CameraManager sInstance;
	private Camera mCamera;
	private boolean mPreviewing;

	private CameraManager() {
	}

	public static void init(Context context) {
		if (sInstance == null) {
			sInstance = new CameraManager();
		}
	}

	public static CameraManager get() {
		return sInstance;
	}

	/** Opens the first camera (if not open yet) and shows its preview on the holder. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			try {
				mCamera = Camera.open(0);
			} catch (RuntimeException e) {
				throw new IOException(e);
			}
			if (mCamera == null) {
				throw new IOException("no camera");
			}
		}
		mCamera.setPreviewDisplay(holder);
	}

	public void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	public void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.stopPreview();
			mPreviewing = false;
		}
	}

	public void closeDriver() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
			mPreviewing = false;
		}
	}

	public boolean getZoomSupported() {
		return mCamera != null && mCamera.getParameters().isZoomSupported();
	}

	public int getMaxZoom() {
		return getZoomSupported() ? mCamera.getParameters().getMaxZoom() : 0;
	}

	public void setZoomValue(int zoom) {
		if (getZoomSupported()) {
			Camera.Parameters p = mCamera.getParameters();
			p.setZoom(Math.max(0, Math.min(zoom, p.getMaxZoom())));
			mCamera.setParameters(p);
		}
	}

	/**
	 * The next preview frame goes to the handler as message what, obj = the frame as JPEG bytes.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (mCamera == null || !mPreviewing) {
			return;
		}
		mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				Camera.Parameters p = camera.getParameters();
				int format = p.getPreviewFormat();
				if (format == ImageFormat.NV21 || format == ImageFormat.YUY2) {
					Camera.Size s = p.getPreviewSize();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					new YuvImage(data, format, s.width, s.height, null)
							.compressToJpeg(new Rect(0, 0, s.width, s.height), 95, out);
					data = out.toByteArray();
				}
				handler.obtainMessage(what, data).sendToTarget();
			}
		});
	}
}
