/*
 * Renren sign-in in a WebView with the implicit token flow and the photo_upload scope. Once the
 * redirect brings a token, the token is passed to lookup together with a users.getInfo call that
 * reads the name field.
 */
package com.open.share.renren;

import android.net.Uri;

import com.open.share.AuthorizeActivity;
import com.open.share.OpenWebViewClient;

public class RenrenWebViewClient extends OpenWebViewClient {
	private static final String REDIRECT = "http://graph.renren.com/oauth/login_success.html";

	public RenrenWebViewClient(AuthorizeActivity activity) {
		super(activity, 5, REDIRECT);
	}

	@Override
	public String getAuthorizeUrl() {
		return "https://graph.renren.com/oauth/authorize?client_id=YOUR_APP_KEY&redirect_uri=" + Uri.encode(REDIRECT)
				+ "&response_type=token&display=touch&scope=photo_upload";
	}

	@Override
	protected void onToken(Uri params) {
		lookup(token(new RenrenTokenBean(), params), new RenrenRunnable("users.getInfo", "name", null));
	}
}
