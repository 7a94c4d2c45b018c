/*
 * Tencent Weibo sign-in in a WebView with the implicit token flow. The redirect carries openid,
 * openkey and refresh_token beside the token, and T_UserInfo then fetches the account's name.
 */
package com.open.share.tencent;

import android.net.Uri;

import com.open.share.AuthorizeActivity;
import com.open.share.OpenWebViewClient;
import com.open.share.tencent.api.T_UserInfo;

public class TenWebViewClient extends OpenWebViewClient {
	private static final String REDIRECT = "http://www.baidu.com";

	public TenWebViewClient(AuthorizeActivity activity) {
		super(activity, 2, REDIRECT);
	}

	@Override
	public String getAuthorizeUrl() {
		return "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_APP_ID&response_type=token&redirect_uri="
				+ Uri.encode(REDIRECT);
	}

	@Override
	protected void onToken(Uri params) {
		TenTokenBean bean = token(new TenTokenBean(), params);
		// Each absent query parameter leaves its field null, replacing the empty default.
		bean.openid = params.getQueryParameter("openid");
		bean.openkey = params.getQueryParameter("openkey");
		bean.refresh_token = params.getQueryParameter("refresh_token");
		lookup(bean, new T_UserInfo(null));
	}

	/** T_UserInfo gives a TenUserInfo; its name is empty for an account without a Weibo user. */
	@Override
	protected String replyOf(Object obj) {
		// Anything but a TenUserInfo, including null, gives null.
		return obj instanceof TenUserInfo ? ((TenUserInfo) obj).name : null;
	}
}
