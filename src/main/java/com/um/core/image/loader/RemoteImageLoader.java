/*
 * Binds remote images to ImageViews by using each view's tag as the URL it should show. loadImage
 * serves memory-cache hits at once and otherwise queues the view in mPendingRequests.
 * requestLoading passes that queue to the shared RemoteImageLoadingPool, which starts one
 * RemoteImageLoaderJob on the executor per distinct URL and sends the result to every waiting
 * RemoteImageLoaderHandler. pause stops the queue being passed on so requests build up, and resume
 * passes them all on. The executor and cache come from the Library singleton at construction, and
 * setImageCache changes the cache given to later jobs.
 */
package com.um.core.image.loader;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.um.core.Library;
import com.um.core.cache.ImageCache;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * This class loads remote images using a threadpool to run the downloading process
 * 
 */
public class RemoteImageLoader {
	
	private static final String TAG = RemoteImageLoader.class.getSimpleName();
	
	private static final int DEFAULT_NUM_RETRIES = 3;
	private static final int DEFAULT_BUFFER_SIZE = 65536;
	
	private int numRetries = DEFAULT_NUM_RETRIES;
	private int defaultBufferSize = DEFAULT_BUFFER_SIZE;
	private Drawable errorDrawable = null;
	
	/**
	 * Keyed by view, so a second request for the same view before the queue is passed on replaces
	 * the first, and only the latest URL is loaded.
	 */
	private final ConcurrentHashMap<ImageView,ViewRes> mPendingRequests = 
			new ConcurrentHashMap<ImageView,ViewRes>();

	private ExecutorService executor;
	private ImageCache imageCache;
	private RemoteImageLoadingPool loadingPool = new RemoteImageLoadingPool();
	private boolean mPaused;

	public RemoteImageLoader() {
		this.executor = Library.Instance().getExecutor();
		this.imageCache = Library.Instance().getImageCache();
	}

	/**
	 * Sets the number of retries when the download process fails
	 * 
	 * @param maxAttempts Maximum number of retries
	 */
	public void setMaxDownloadAttempts(int maxAttempts) {
		this.numRetries = maxAttempts;
	}
	
	/**
	 * Sets the default buffer size while downloading an image 
	 * 
	 * @param bufferSize Default buffer size
	 */
	public void setDefaultBufferSize(int bufferSize) {
		this.defaultBufferSize = bufferSize;
	}
	
	/**
	 * Sets the drawable which will be used when an image fails to load
	 * 
	 * @param drawable Drawable to be used on failure
	 */
	public void setDownloadFailedDrawable(Drawable drawable) {
		this.errorDrawable = drawable;
	}
	
	/**
	 * Sets a new image cache implementation
	 * 
	 * @param imageCache Image cache implementation
	 */
	public void setImageCache(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	/**
	 * Clears the image cache
	 */
	public void clearImageCache() {
		if(null != imageCache) {
			imageCache.clear();
		}
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	public void loadImage(String url, ImageView imageView) {
		loadImage(url, imageView, null, null, this.errorDrawable,
				new RemoteImageLoaderHandler(imageView, url, this.errorDrawable, null));
	}

	public void loadImage(String url, ImageView imageView,
			Drawable defaultDrawable, Drawable errorDrawable) {
		loadImage(url, imageView, null, defaultDrawable,errorDrawable,
				new RemoteImageLoaderHandler(imageView, url, errorDrawable, null));
	}

	public void loadImage(String url, ImageView imageView,
			ProgressBar progressBar, Drawable defaultDrawable, 
			Drawable errorDrawable, RemoteImageLoaderHandler responseHandler) {

		String oldUrl = null;
		
		// Clearing the tag means a later call with any real URL is not mistaken for a repeat.
		if (TextUtils.isEmpty(url)) {
			imageView.setTag(null);
			if(errorDrawable != null) {
				imageView.setImageDrawable(errorDrawable);
			}
			return;
		}
		
		if(imageView.getTag() != null) {
			oldUrl = imageView.getTag().toString();
		}
			
		// The tag holds the URL last requested for this view, so asking again while it loads or
		// after it has loaded does nothing and starts no duplicate download.
		if(url.equals(oldUrl)) {
			return;
		}
		
		// The tag is set before any background work so the handler can later compare it with its
		// own URL and ignore results for a view since given another URL.
		imageView.setTag(url);
		
		if( (imageCache != null) && imageCache.containsKeyInMemory(url)) {
			imageView.setImageBitmap(imageCache.getBitmap(url));
		} else {
			
			if(defaultDrawable != null) {
				imageView.setImageDrawable(defaultDrawable);
			}
			
			mPendingRequests.put(imageView, 
					new ViewRes(url, progressBar, defaultDrawable,responseHandler));

			// While paused the request stays queued, and resume calls requestLoading to submit it.
			if(!mPaused){
				requestLoading();
			}
		}
	}

	/**
	 * Synchronized so a call from loadImage and one from resume do not submit the same queue at
	 * once.
	 */
	private synchronized void requestLoading() {
		Set<ImageView> keys = mPendingRequests.keySet();
		for (ImageView iv : keys) {
			final ViewRes viewRes = mPendingRequests.get(iv);

			// With no progress bar the job is told that progress is indeterminate.
			boolean isProgressIndeterminate = true;
			if (null != viewRes.progressBar) {
				isProgressIndeterminate = viewRes.progressBar.isIndeterminate();
			}

			// addLoadingUrl returns true only for the first handler of a URL not already loading.
			// For example, two views asking for the same URL get true and then false, so one job
			// runs and both handlers receive its bitmap.
			if(loadingPool.addLoadingUrl(viewRes.url, viewRes.handler)) {
				executor.execute(new RemoteImageLoaderJob(viewRes.url, 
						loadingPool, imageCache, numRetries, 
						defaultBufferSize, isProgressIndeterminate));
			}
		}
		mPendingRequests.clear();
	}

	private class ViewRes {
		String url;
		ProgressBar progressBar;
		Drawable defaultDrawable;
		RemoteImageLoaderHandler handler;

		public ViewRes(String url, ProgressBar progressBar,
				Drawable defaultDrawable, RemoteImageLoaderHandler handler) {
			this.url = url;
			this.progressBar = progressBar;
			this.defaultDrawable = defaultDrawable;
			this.handler = handler;
		}

	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
		requestLoading();
	}
}
