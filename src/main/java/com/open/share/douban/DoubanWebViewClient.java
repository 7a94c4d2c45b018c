/*
 * Completes an authorization redirect inside a WebView: when a load starts at the redirect prefix,
 * the query code is exchanged for a token through NetPool, the token is stored under getSpName(4),
 * then the user's name is fetched and merged into that record. Failures set an authResult extra of
 * false and success sets true, always with RESULT_OK before finishing, so callers read the extra
 * rather than the result code.
 */
package com.open.share.douban;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.open.share.OpenManager;
import com.open.share.douban.api.D_AccessToken;
import com.open.share.douban.api.D_UserInfo;
import com.open.share.interfaces.IResponse;
import com.open.share.net.NetPool;
import com.open.share.utils.SharedPreferenceUtil;
import com.um.core.App;

public class DoubanWebViewClient extends WebViewClient {
	/**
	 * Target of setResult and finish, and the context used when storing the token.
	 */
	Activity activity;

	public DoubanWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.v("QQZoneWebViewClient", "onPageStarted():" + url);
		if (!handle(view, url)) {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

	/**
	 * Returns false for every URL, so onPageStarted always lets the superclass run; matching URLs
	 * tear down the WebView before their query is read.
	 */
	private boolean handle(WebView view, String url) {
		if (url != null && url.startsWith("http://www.baidu.com")) {
			view.destroyDrawingCache();
			view.destroy();
			Uri uri = Uri.parse(url);
			String error = uri.getQueryParameter("error");
			String code = uri.getQueryParameter("code");
			if (!TextUtils.isEmpty(error)) {
				view.stopLoading();
				view.destroy();
				activity.finish();
			}
			// No code, including the error case, reports failure at once; otherwise finishing is
			// left to the network callbacks.
			if (!TextUtils.isEmpty(code)) {
				getAccessToken(code);
			} else {
				Intent mIntent = new Intent();
				mIntent.putExtra("authResult", false);
				activity.setResult(Activity.RESULT_OK, mIntent);
				activity.finish();
			}
		}
		return false;
	}

	/**
	 * The callback stores a token bean with a non-empty access_token and chains to getUserInfo
	 * with its uid; anything else reports failure.
	 */
	private void getAccessToken(String code) {
		D_AccessToken run = new D_AccessToken(code, new IResponse.SimpleResponse() {

			@Override
			public boolean response(int token, Object obj) {
				if (obj != null && obj instanceof DoubanTokenBean) {
					DoubanTokenBean ret = (DoubanTokenBean) obj;
					if (!TextUtils.isEmpty(ret.access_token)) {
						SharedPreferenceUtil.store(
								activity,
								OpenManager.getInstance().getSpName(4), ret);
						getUserInfo(ret.uid);
					} else {
						Intent mIntent = new Intent();
						mIntent.putExtra("authResult", false);
						activity.setResult(Activity.RESULT_OK, mIntent);
						activity.finish();
					}
				} else {
					Intent mIntent = new Intent();
					mIntent.putExtra("authResult", false);
					activity.setResult(Activity.RESULT_OK, mIntent);
					activity.finish();
				}
				return true;
			}
		});
		NetPool.getInstance().push(run);
	}

	private void getUserInfo(String userID) {
		Bundle mBundle = new Bundle();
		mBundle.putString("bundle_key_uid", userID);

		D_UserInfo run = new D_UserInfo(mBundle, new IResponse.SimpleResponse() {
			@Override
			public boolean response(int token, Object obj) {
				if (obj != null && obj instanceof DoubanUserInfo) {
					DoubanUserInfo ret = (DoubanUserInfo) obj;
					DoubanTokenBean out = new DoubanTokenBean();
					// Reloads the stored token first so the name is added to the record saved by
					// getAccessToken.
					SharedPreferenceUtil.Fetch(App.getInstance(), OpenManager.getInstance()
							.getSpName(4), out);
					out.name = (null == ret.name) ? "" : ret.name;
					SharedPreferenceUtil.store(
							activity,
							OpenManager.getInstance().getSpName(4), out);
				}
				// Reached even when the user info is missing: the stored token alone counts as
				// success.
				Intent mIntent = new Intent();
				mIntent.putExtra("authResult", true);
				activity.setResult(Activity.RESULT_OK, mIntent);
				activity.finish();
				return false;
			}
		});
		NetPool.getInstance().push(run);
	}
}
