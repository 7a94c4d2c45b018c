/*
 * Bridges OpConfig operations to the native UMPhoto library. The constructor initializes the
 * native side and records whether that worked. ProcessEffect converts the config to a flat
 * JNIOpConfig, prepares an optional mask bitmap from an InputStream, calls nativeProcessImage,
 * then frees the mask and the stream. Source, destination and mask bitmaps are held in fields only
 * for the span of one call.
 */
package com.um.photoengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class UMPhotoJNI {
	static {
		System.loadLibrary("UMPhoto");
	}
	
	private int mNativeContext = 0;    // accessed by native methods
	private Bitmap mNativeSrc;
	private Bitmap mNativeDst;
	private Bitmap mNativeMask = null;
	private long mTime;
	private boolean mIsInit = false;
	private InputStream mInStream = null;

	private final static String TAG = "UMPhotoJNI"; 
	
	UMPhotoJNI() {
		int ret = nativeInit();
		// A negative native result leaves the object unusable, and ProcessEffect then does
		// nothing.
		if(ret >= 0)
			mIsInit = true;
		else
			mIsInit = false;
	}
	
	public void Release() {
		nativeRelease();
		// After release, ProcessEffect does nothing.
		mIsInit = false;
	}

	public void Reset() {
		nativeReset();
	}
	 
	public void ProcessEffect(Bitmap src, Bitmap dst, IPhoto.OpConfig op) {
		if(mIsInit) {
			mNativeSrc  = src;
			mNativeDst = dst;
			JNIOpConfig config = new JNIOpConfig(op);
			// Runs before the native call so the mask field is set while it runs, and is cleared
			// again right after.
			GetMaskBmp(config.arg5);
			nativeProcessImage(config);
			ReleaseMaskBmp();
	
			mNativeSrc = null;
			mNativeDst = null;
		}
	}
	
	private void GetMaskBmp(Object o){
		mNativeMask = null;
		if(o == null) return;

		if(o instanceof InputStream) {
			mInStream = (InputStream)o;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bmp = BitmapFactory.decodeStream(mInStream,null,opts);
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			// A mask whose size differs from the source is scaled to it: a 400x300 mask on an
			// 800x600 source uses sx = sy = 2.0.
			if(mNativeSrc != null && (mNativeSrc.getHeight() != h || mNativeSrc.getWidth() != w)) {
				// scale the mask to the source size
				Matrix matrix = new Matrix();
				int wd = mNativeSrc.getWidth();
				int hd = mNativeSrc.getHeight();
				float sx = (float) wd / w;
				float sy = (float) hd / h;
				matrix.setScale(sx, sy);
				
				Bitmap convertBmp = Bitmap.createBitmap(wd, hd, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(convertBmp);
				c.drawBitmap(bmp, matrix, null);
				mNativeMask = convertBmp;
				
				bmp.recycle();
				bmp = null;
			} else { 
				// An immutable decoded bitmap is copied into a mutable ARGB_8888 bitmap, and the
				// original is recycled.
				if (!bmp.isMutable()) {
					mNativeMask = bmp.copy(Bitmap.Config.ARGB_8888, true);
					bmp.recycle();
					bmp = null;
				} else {
					mNativeMask = bmp;
				}
			}
		}
	}

	private void ReleaseMaskBmp() {
		if(mNativeMask !=  null) {
			mNativeMask.recycle();
			mNativeMask = null;
		}
		if(mInStream != null) {
			try {
				// The caller's stream is closed here, so it cannot be reused after ProcessEffect.
				mInStream.close(); 
			} catch (IOException e) {
				Log.d(TAG,"ProcessEffect: close inputstream error");
			}
			mInStream = null;
		}
	}
	

	// 请注意JNI对应结构的名字与此类的OpConfig对应
	class JNIOpConfig  {
		int Id;
		int x1;
		int y1;
		int x2;
		int y2;
		float arg1;
		float arg2;
		float arg3;
		float arg4;
		Object arg5;
		int opSubValue;
		
		JNIOpConfig(IPhoto.OpConfig config) {
			Id = config.layerId;
			x1 = config.x1;
			y1 = config.y1;
			x2 = config.x2;
			y2 = config.y2;
			arg1 = config.arg1;
			arg2 = config.arg2;
			arg3 = config.arg3;
			arg4 = config.arg4;
			if(config.arg5 != null) {
				arg5 = config.arg5[0];
			}else {
				arg5 = null;
			}
			// The code comes from opSubType directly, not from OpConfig's opSubValue field.
			opSubValue = config.opSubType.getValue();
		}
	};

	/** 返回值：>=0成功， <0失败
	 */
    public native int  nativeInit();
    public native int  nativeRelease();
    public native int  nativeReset();
    public native int  nativeProcessImage(JNIOpConfig config);  
}
