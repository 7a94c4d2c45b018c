/*
 * Base of NetPool jobs: run calls listener.start with null, then work, then listener.response with
 * resObj, and skips both callbacks when listener is null.
 */
package com.open.share.net;

import com.open.share.interfaces.IResponse;

/**
 * A job for NetPool: start, work, then response with resObj.
 */
public abstract class AbstractRunnable implements Runnable {
	private static int sCount = 0;

	private final int mTaskToken;

	public IResponse listener;

	public Object resObj;

	public AbstractRunnable() {
		// The class lock gives each instance its own token, 1, 2, 3 and so on in construction
		// order.
		synchronized (AbstractRunnable.class) {
			mTaskToken = ++sCount;
		}
	}

	public int getmTaskToken() {
		return mTaskToken;
	}

	@Override
	public void run() {
		if (listener != null) {
			listener.start(mTaskToken, null);
		}
		work();
		if (listener != null) {
			listener.response(mTaskToken, resObj);
		}
	}

	protected abstract void work();
}
