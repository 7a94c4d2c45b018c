package com.open.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.open.share.interfaces.IResponse;
import com.open.share.net.NetPool;
import com.open.share.net.NetRunnable;
import com.open.share.net.OpenResponse;
import com.open.share.utils.SharedPreferenceUtil;

/**
 * The login page of a platform's implicit grant: the page redirects to the redirect URI with the
 * token in the fragment. The token is stored, then the user's name, then the activity ends.
 */
public abstract class OpenWebViewClient extends WebViewClient {
	protected final AuthorizeActivity activity;
	private final int type;
	private final String redirect;
	private boolean handled;

	public OpenWebViewClient(AuthorizeActivity activity, int type, String redirect) {
		this.activity = activity;
		this.type = type;
		this.redirect = redirect;
	}

	/** the login page, with the app key and the redirect URI */
	public abstract String getAuthorizeUrl();

	/** Takes the redirect's parameters, which hold an access_token, and stores the token. */
	protected abstract void onToken(Uri params);

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (handled || url == null || !url.startsWith(redirect)) {
			super.onPageStarted(view, url, favicon);
			return;
		}
		handled = true;
		view.stopLoading();
		// getQueryParameter does not read a fragment: parse it as a query
		Uri uri = Uri.parse(url);
		String f = uri.getEncodedFragment();
		Uri params = Uri.parse("?" + (f != null ? f : uri.getEncodedQuery()));
		if (TextUtils.isEmpty(params.getQueryParameter("access_token"))) {
			finish(false);
		} else {
			onToken(params);
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

	protected <T extends TokenBean> T token(T bean, Uri params) {
		bean.access_token = params.getQueryParameter("access_token");
		bean.setExpires(params.getQueryParameter("expires_in"));
		return bean;
	}

	protected String spName() {
		return OpenManager.getInstance().getSpName(type);
	}

	/**
	 * Stores bean, then queues userInfo, whose reply gives the user's name (replyOf); stores the
	 * name and ends with success, also when the name could not be read.
	 */
	protected void lookup(final TokenBean bean, NetRunnable userInfo) {
		SharedPreferenceUtil.store(activity, spName(), bean);
		userInfo.listener = new IResponse.SimpleResponse() {
			@Override
			public boolean response(int token, Object obj) {
				String name = replyOf(obj);
				if (name != null) {
					bean.name = name;
					SharedPreferenceUtil.store(activity, spName(), bean);
				}
				finish(true);
				return true;
			}
		};
		NetPool.getInstance().push(userInfo);
	}

	/** the text a successful reply carries (OpenResponse.backObj), or null */
	protected String replyOf(Object obj) {
		return obj instanceof OpenResponse && ((OpenResponse) obj).ret == 0 ? (String) ((OpenResponse) obj).backObj
				: null;
	}

	protected void finish(final boolean ok) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setResult(Activity.RESULT_OK, new Intent().putExtra("authResult", ok));
				activity.finish();
			}
		});
	}
}
