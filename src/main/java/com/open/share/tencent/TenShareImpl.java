/*
 * Maps the sharing actions to Tencent Weibo runnables: sharePhoto uploads a file with
 * T_StatusUpload, sharePhotoWithPicUrl uses T_StatusUploadUrl for a picture already online, and
 * friendShipCreate follows a user via T_FriendShipCreate. Each runnable gets the bundle and
 * listener, and the Context is unused.
 */
package com.open.share.tencent;

import android.content.Context;
import android.os.Bundle;

import com.open.share.interfaces.IResponse;
import com.open.share.interfaces.IShare;
import com.open.share.net.AbstractRunnable;
import com.open.share.tencent.api.T_FriendShipCreate;
import com.open.share.tencent.api.T_StatusUpload;
import com.open.share.tencent.api.T_StatusUploadUrl;

public class TenShareImpl implements IShare {

	@Override
	public AbstractRunnable sharePhoto(Bundle b, Context c, IResponse l) {
		return new T_StatusUpload(b, l);
	}

	/** Shares the text with the picture already online at bundle_key_picurl. */
	public AbstractRunnable sharePhotoWithPicUrl(Bundle b, Context c, IResponse l) {
		return new T_StatusUploadUrl(b, l);
	}

	@Override
	public AbstractRunnable friendShipCreate(Bundle b, Context c, IResponse l) {
		return new T_FriendShipCreate(b, l);
	}
}
