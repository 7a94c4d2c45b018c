package com.um.core;

import android.app.Application;

import com.um.core.cache.ImageCache;
import com.um.core.image.loader.RemoteImageLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application-wide singleton: the worker pool, the image cache and the remote image loader.
 */
public abstract class Library
{
    private static Library mInstance;

    private final Application mApplication;
    private ExecutorService mExecutor;
    private ImageCache mImageCache;
    private RemoteImageLoader mImageLoader;

    /** Runs while App.onCreate has not yet set App's instance, so it only keeps app. */
    protected Library(Application app)
    {
        mApplication = app;
        mInstance = this;
    }

    public static Library Instance()
    {
        return mInstance;
    }

    public Application getApplication()
    {
        return mApplication;
    }

    /** A cached pool: some callers sleep on it (RegisterView's countdown). */
    public synchronized ExecutorService getExecutor()
    {
        if (mExecutor == null)
        {
            mExecutor = Executors.newCachedThreadPool();
        }
        return mExecutor;
    }

    public synchronized ImageCache getImageCache()
    {
        if (mImageCache == null)
        {
            mImageCache = new ImageCache();
        }
        return mImageCache;
    }

    /** Built lazily, since its constructor reads the executor and the cache. */
    public synchronized RemoteImageLoader getImageLoader()
    {
        if (mImageLoader == null)
        {
            mImageLoader = new RemoteImageLoader();
        }
        return mImageLoader;
    }

    public synchronized void onLowMemery()
    {
        if (mImageCache != null)
        {
            mImageCache.clear();
        }
    }

    public abstract String getRootCache();
}
