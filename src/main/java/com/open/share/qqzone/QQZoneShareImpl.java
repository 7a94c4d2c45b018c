package com.open.share.qqzone;

import android.content.Context;
import android.os.Bundle;

import com.open.share.interfaces.IResponse;
import com.open.share.interfaces.IShare;
import com.open.share.net.AbstractRunnable;
import com.open.share.net.NetRunnable.Method;
import com.open.share.net.Parameter;

public class QQZoneShareImpl implements IShare {

	/** Uploads the picture to the album with the text; backObj: the picture's URL (large_url). */
	@Override
	public AbstractRunnable sharePhoto(Bundle b, Context c, IResponse l) {
		QQZoneRunnable r = new QQZoneRunnable("https://graph.qq.com/photo/upload_pic", Method.POST, "large_url", l);
		r.reqPostParams.add(new Parameter("photodesc", b.getString("bundle_key_text")));
		r.reqFile = new Parameter("picture", b.getString("bundle_key_imgpath"));
		return r;
	}

	/** QQ Zone has no follow. */
	@Override
	public AbstractRunnable friendShipCreate(Bundle b, Context c, IResponse l) {
		return null;
	}
}
