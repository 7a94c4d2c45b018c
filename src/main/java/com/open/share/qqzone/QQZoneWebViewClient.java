/*
 * Logs in to QQ Zone by implicit grant, where the redirect to REDIRECT carries the token. onToken
 * stores the token, then asks oauth2.0/me for the openid. After that, lookup fetches the nickname
 * from get_user_info.
 */
package com.open.share.qqzone;

import android.net.Uri;
import android.text.TextUtils;

import com.open.share.AuthorizeActivity;
import com.open.share.OpenWebViewClient;
import com.open.share.interfaces.IResponse;
import com.open.share.net.NetPool;
import com.open.share.net.NetRunnable.Method;
import com.open.share.utils.SharedPreferenceUtil;

public class QQZoneWebViewClient extends OpenWebViewClient {
	private static final String REDIRECT = "http://www.baidu.com";

	public QQZoneWebViewClient(AuthorizeActivity activity) {
		// REDIRECT is both matched against page URLs and sent in the authorize URL.
		super(activity, 3, REDIRECT);
	}

	@Override
	public String getAuthorizeUrl() {
		return "https://graph.qq.com/oauth2.0/authorize?response_type=token&client_id=YOUR_APP_ID&redirect_uri="
				+ Uri.encode(REDIRECT) + "&scope=get_user_info,upload_pic&display=mobile";
	}

	/** The token's openid comes from oauth2.0/me; without it the token can't be used. */
	@Override
	protected void onToken(Uri params) {
		final QQZoneTokenBean bean = token(new QQZoneTokenBean(), params);
		// Stored first because QQZoneRunnable reads the token from preferences, not from this
		// bean.
		SharedPreferenceUtil.store(activity, spName(), bean);
		NetPool.getInstance().push(new QQZoneRunnable("https://graph.qq.com/oauth2.0/me", Method.GET, "openid",
				new IResponse.SimpleResponse() {
					@Override
					public boolean response(int token, Object obj) {
						bean.openid = replyOf(obj);
						if (TextUtils.isEmpty(bean.openid)) {
							// A failed or empty openid reply clears the stored token, so the
							// account stays unbound.
							SharedPreferenceUtil.clear(activity, spName());
							finish(false);
						} else {
							lookup(bean, new QQZoneRunnable("https://graph.qq.com/user/get_user_info", Method.GET,
									"nickname", null));
						}
						return true;
					}
				}));
	}
}
