/*
 * Builds, without sending, the Sina Weibo runnables for posting a picture by file or by URL and
 * for following a user, filling their parameters from Bundle keys.
 */
package com.open.share.sina;

import android.content.Context;
import android.os.Bundle;

import com.open.share.interfaces.IResponse;
import com.open.share.interfaces.IShare;
import com.open.share.net.AbstractRunnable;
import com.open.share.net.NetRunnable.Method;
import com.open.share.net.Parameter;

public class SinaShareImpl implements IShare {

	/** Uploads the picture with the text; backObj: the picture's URL (original_pic). */
	@Override
	public AbstractRunnable sharePhoto(Bundle b, Context c, IResponse l) {
		SinaRunnable r = new SinaRunnable("https://upload.api.weibo.com/2/statuses/upload.json", Method.POST,
				"original_pic", l);
		r.reqPostParams.add(new Parameter("status", b.getString("bundle_key_text")));
		// Location is optional in the bundle; an absent key yields a null value here rather than
		// leaving the parameter out.
		r.reqPostParams.add(new Parameter("lat", b.getString("bundle_key_latitude")));
		r.reqPostParams.add(new Parameter("long", b.getString("bundle_key_longitude")));
		r.reqFile = new Parameter("pic", b.getString("bundle_key_imgpath"));
		return r;
	}

	/** Shares the text with the picture already online at bundle_key_picurl. */
	public AbstractRunnable sharePhotoPicUrl(Bundle b, Context c, IResponse l) {
		// Uses the same reply key as sharePhoto, but nothing is uploaded: the picture is named by
		// its URL only.
		SinaRunnable r = new SinaRunnable("https://api.weibo.com/2/statuses/upload_url_text.json", Method.POST,
				"original_pic", l);
		r.reqPostParams.add(new Parameter("status", b.getString("bundle_key_text")));
		r.reqPostParams.add(new Parameter("url", b.getString("bundle_key_picurl")));
		return r;
	}

	@Override
	public AbstractRunnable friendShipCreate(Bundle b, Context c, IResponse l) {
		// No backKey, so backObj stays null and the caller learns only ret, errcode and errmsg.
		SinaRunnable r = new SinaRunnable("https://api.weibo.com/2/friendships/create.json", Method.POST, null, l);
		r.reqPostParams.add(new Parameter("uid", b.getString("bundle_key_uid")));
		return r;
	}
}
