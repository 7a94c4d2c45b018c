/*
 * Runs on a worker: it looks in the cache first and only downloads when the picture is missing.
 * Bytes are fetched with HttpURLConnection, progress goes to the pool as they arrive, and the
 * decoded bitmap is stored in the cache before the pool is told.
 */
package com.um.core.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.um.core.cache.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one picture, trying up to numRetries times, puts it in the cache and always reports
 * the result (null on failure) to the pool, which then forgets the URL.
 */
public class RemoteImageLoaderJob implements Runnable {
	private static final String TAG = RemoteImageLoaderJob.class.getSimpleName();

	private final String imageUrl;
	private final RemoteImageLoadingPool pool;
	private final ImageCache imageCache;
	private final int numRetries;
	private final int bufferSize;
	private final boolean progressIndeterminate;

	public RemoteImageLoaderJob(String url, RemoteImageLoadingPool pool, ImageCache cache,
			int numRetries, int bufferSize, boolean progressIndeterminate) {
		this.imageUrl = url;
		this.pool = pool;
		this.imageCache = cache;
		this.numRetries = numRetries;
		this.bufferSize = bufferSize;
		this.progressIndeterminate = progressIndeterminate;
	}

	@Override
	public void run() {
		Bitmap bitmap = imageCache == null ? null : imageCache.getBitmap(imageUrl);
		// A cached bitmap skips the loop entirely, and with numRetries of 0 or less nothing is
		// downloaded and null is reported.
		for (int i = 0; bitmap == null && i < numRetries; i++) {
			try {
				bitmap = download();
			} catch (Exception e) {
				Log.w(TAG, "download " + imageUrl + " failed", e);
			}
		}
		if (bitmap != null && imageCache != null) {
			imageCache.put(imageUrl, bitmap);
		}
		pool.notifyImageLoaded(imageUrl, bitmap);
	}

	private Bitmap download() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		try {
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			// getContentLength returns -1 when the length is unknown, so the starting capacity
			// falls back to bufferSize; the stream still grows as needed.
			ByteArrayOutputStream data = new ByteArrayOutputStream(Math.max(total, bufferSize));
			byte[] buf = new byte[bufferSize];
			for (int n; (n = in.read(buf)) != -1;) {
				data.write(buf, 0, n);
				// Progress is sent only when the length is known; for example, 30000 of 120000
				// bytes gives 25, and the 100L keeps the product from overflowing int.
				if (!progressIndeterminate && total > 0) {
					pool.notifyImageProgress(imageUrl, (int) (data.size() * 100L / total));
				}
			}
			in.close();
			byte[] bytes = data.toByteArray();
			// decodeByteArray returns null for bytes it cannot decode, which counts as a failed
			// attempt, so the loop in run tries again.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} finally {
			conn.disconnect();
		}
	}
}
