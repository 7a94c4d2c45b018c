package com.open.share.interfaces;

import android.content.Context;
import android.os.Bundle;

import com.open.share.net.AbstractRunnable;

/**
 * One platform. The runnables returned are not queued yet: the caller pushes them to NetPool.
 */
public interface IShare {

	/** Uploads bundle_key_imgpath with bundle_key_text. */
	AbstractRunnable sharePhoto(Bundle b, Context c, IResponse l);

	/** Follows bundle_key_uid; null where the platform has no follow. */
	AbstractRunnable friendShipCreate(Bundle b, Context c, IResponse l);
}
