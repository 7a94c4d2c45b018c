package com.open.share.renren;

import android.content.Context;
import android.os.Bundle;

import com.open.share.interfaces.IResponse;
import com.open.share.interfaces.IShare;
import com.open.share.net.AbstractRunnable;
import com.open.share.net.Parameter;

public class RenrenShareImpl implements IShare {

	/** Uploads the picture with the text as caption; backObj: the picture's URL (src_big). */
	@Override
	public AbstractRunnable sharePhoto(Bundle b, Context c, IResponse l) {
		RenrenRunnable r = new RenrenRunnable("photos.upload", "src_big", l);
		r.reqPostParams.add(new Parameter("caption", b.getString("bundle_key_text")));
		r.reqFile = new Parameter("upload", b.getString("bundle_key_imgpath"));
		return r;
	}

	/** Renren has no follow. */
	@Override
	public AbstractRunnable friendShipCreate(Bundle b, Context c, IResponse l) {
		return null;
	}
}
