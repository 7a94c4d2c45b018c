/*
 * Sina Weibo sign-in in a WebView with the implicit token flow. The redirect's uid is stored with
 * the token, and users/show is then asked for that uid's screen_name.
 */
package com.open.share.sina;

import android.net.Uri;

import com.open.share.AuthorizeActivity;
import com.open.share.OpenWebViewClient;
import com.open.share.net.NetRunnable.Method;
import com.open.share.net.Parameter;

public class SinaWebViewClient extends OpenWebViewClient {
	private static final String REDIRECT = "https://api.weibo.com/oauth2/default.html";

	public SinaWebViewClient(AuthorizeActivity activity) {
		super(activity, 1, REDIRECT);
	}

	@Override
	public String getAuthorizeUrl() {
		return "https://api.weibo.com/oauth2/authorize?client_id=YOUR_APP_KEY&redirect_uri=" + Uri.encode(REDIRECT)
				+ "&response_type=token&display=mobile";
	}

	@Override
	protected void onToken(Uri params) {
		SinaTokenBean bean = token(new SinaTokenBean(), params);
		// uid must be set before the request below is built, since the request reads bean.uid for
		// its GET parameter.
		bean.uid = params.getQueryParameter("uid");
		SinaRunnable r = new SinaRunnable("https://api.weibo.com/2/users/show.json", Method.GET, "screen_name", null);
		r.reqGetParams.add(new Parameter("uid", bean.uid));
		lookup(bean, r);
	}
}
