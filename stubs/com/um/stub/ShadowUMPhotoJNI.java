// Stands in for libUMPhoto.so, the native renderer behind com.um.photoengine.UMPhotoJNI
// (gaps/edit-game.md section c.2): a plain renderer that copies the source into the destination
// and multiplies it by the mask where one is given, so each filter's result depends on its input.
package com.um.stub;

import android.graphics.Bitmap;

import com.um.photoengine.UMPhotoJNI;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(UMPhotoJNI.class)
public class ShadowUMPhotoJNI {
	private static final int COPY_ALPHA = 213;

	@RealObject
	private UMPhotoJNI real;

	@Implementation
	protected int nativeInit() {
		return 0;
	}

	@Implementation
	protected int nativeRelease() {
		return 0;
	}

	@Implementation
	protected int nativeReset() {
		return 0;
	}

	@Implementation
	protected int nativeProcessImage(@ClassName("com.um.photoengine.UMPhotoJNI$JNIOpConfig") Object config) {
		Bitmap src = ReflectionHelpers.getField(real, "mNativeSrc");
		Bitmap dst = ReflectionHelpers.getField(real, "mNativeDst");
		Bitmap mask = ReflectionHelpers.getField(real, "mNativeMask");
		int op = ReflectionHelpers.getField(config, "opSubValue");
		int w = Math.min(src.getWidth(), dst.getWidth()), h = Math.min(src.getHeight(), dst.getHeight());
		int[] s = new int[w * h];
		src.getPixels(s, 0, w, 0, 0, w, h);
		if (op == COPY_ALPHA) {
			// dst takes the source's alpha and keeps its own colour
			int[] d = new int[w * h];
			dst.getPixels(d, 0, w, 0, 0, w, h);
			for (int i = 0; i < s.length; i++) {
				s[i] = (s[i] & 0xff000000) | (d[i] & 0xffffff);
			}
		} else if (mask != null) {
			int[] m = new int[w * h];
			mask.getPixels(m, 0, w, 0, 0, w, h);
			for (int i = 0; i < s.length; i++) {
				int a = m[i] >>> 24, p = s[i] & 0xff000000;
				for (int sh = 0; sh < 24; sh += 8) {
					// the mask is laid over white by its own alpha, then multiplied in
					int mc = 255 - a * (255 - (m[i] >> sh & 0xff)) / 255;
					p |= (s[i] >> sh & 0xff) * mc / 255 << sh;
				}
				s[i] = p;
			}
		}
		dst.setPixels(s, 0, w, 0, 0, w, h);
		return 0;
	}
}
