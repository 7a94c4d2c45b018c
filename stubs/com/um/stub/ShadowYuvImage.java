/*
 * Stands in for the device's YUV-to-JPEG encoder (libandroid_runtime), which Robolectric's native
 * graphics lack: YuvImage.compressToJpeg otherwise returns false and writes nothing. NV21 only,
 * the camera's default preview format; the pixels go through Bitmap.compress.
 */
package com.um.stub;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import java.io.OutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YuvImage.class)
public class ShadowYuvImage {

	@Implementation
	protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
			int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
		if (format != ImageFormat.NV21) return false;
		int[] px = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int l = (yuv[offsets[0] + y * strides[0] + x] & 255) - 16, i = offsets[1] + y / 2 * strides[1] + (x & ~1);
				int v = (yuv[i] & 255) - 128, u = (yuv[i + 1] & 255) - 128;
				px[y * width + x] = 0xff000000 | clamp(298 * l + 409 * v) << 16 | clamp(298 * l - 100 * u - 208 * v) << 8
						| clamp(298 * l + 516 * u);
			}
		}
		return Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(int c) {
		return Math.max(0, Math.min(255, (c + 128) >> 8));
	}
}
