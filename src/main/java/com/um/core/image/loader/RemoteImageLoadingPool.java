/*
 * Tracks which URLs are loading and which handlers wait for each, so one download serves every
 * view asking for the same image. addLoadingUrl registers a handler, and notifyImageProgress and
 * notifyImageLoaded post a message to each registered handler. All three lock mLoadingPool, so no
 * handler can be added between the loaded notification and the removal of its URL.
 */
package com.um.core.image.loader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteImageLoadingPool {
	
	protected static String TAG = RemoteImageLoadingPool.class.getSimpleName();
	
	private ConcurrentHashMap<String,Set<RemoteImageLoaderHandler>> mLoadingPool =
			new ConcurrentHashMap<String,Set<RemoteImageLoaderHandler>>();

	public boolean addLoadingUrl(String url, RemoteImageLoaderHandler handler) {

		boolean urlAdded = false;
        synchronized(mLoadingPool){
        	Set<RemoteImageLoaderHandler> imageLoaderHandlers = mLoadingPool.get(url);
        	// True only when no entry exists yet, and the caller starts a download only then. A
        	// handler added twice is kept once by the set.
        	urlAdded = (null == imageLoaderHandlers);
        	if(urlAdded) {
        		imageLoaderHandlers = new HashSet<RemoteImageLoaderHandler>();
        		mLoadingPool.put(url, imageLoaderHandlers);
        	} 
    		imageLoaderHandlers.add(handler);
        }
        return urlAdded;
	}

	public void notifyImageProgress(String url, int progress) {
		synchronized(mLoadingPool){
			// Progress notices leave the entry in place, so handlers keep receiving until the
			// image is loaded.
			Set<RemoteImageLoaderHandler> imageLoaderHandlers = mLoadingPool.get(url);
			if(null != imageLoaderHandlers) {

				for(RemoteImageLoaderHandler handler : imageLoaderHandlers) {
					if(null != handler) {
						Message message = handler.obtainMessage();
						message.what = RemoteImageLoaderHandler.HANDLER_MESSAGE_PROGRESS;
						message.obj = progress;
						handler.sendMessage(message);
					}
				}
			}
		}
	}

	public void notifyImageLoaded(String url, Bitmap bitmap) {
		synchronized(mLoadingPool){
			Set<RemoteImageLoaderHandler> imageLoaderHandlers = mLoadingPool.get(url);
			if(null != imageLoaderHandlers) {

				for(RemoteImageLoaderHandler handler : imageLoaderHandlers) {
					if(null != handler) {
						Message message = handler.obtainMessage();
						message.what = RemoteImageLoaderHandler.HANDLER_MESSAGE_ID;
						Bundle bundle = new Bundle();
						bundle.putString(RemoteImageLoaderHandler.IMAGE_URL_EXTRA, url);
						bundle.putParcelable(RemoteImageLoaderHandler.BITMAP_EXTRA, bitmap);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}
				
				// Removing the URL after notifying makes a later addLoadingUrl for it return true,
				// so a new job is started.
				mLoadingPool.remove(url);
			}
		}
	}
}
