package com.open.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.open.share.interfaces.IResponse;
import com.open.share.interfaces.IShare;
import com.open.share.net.AbstractRunnable;
import com.open.share.net.NetPool;
import com.open.share.utils.SharedPreferenceUtil;
import com.um.youpai.tv.R;

/**
 * Front of the share library. Platforms: 1 Sina Weibo, 2 Tencent Weibo, 3 QQ Zone, 4 Douban,
 * 5 Renren, 6 WeChat.
 */
public class OpenManager {
	private static OpenManager instance;

	public static synchronized OpenManager getInstance() {
		if (instance == null) {
			instance = new OpenManager();
		}
		return instance;
	}

	/** the preferences file that keeps platform t's token and user name */
	public String getSpName(int t) {
		switch (t) {
		case 1:
			return "openshare_sina";
		case 2:
			return "openshare_tencent";
		case 3:
			return "openshare_qqzone";
		case 4:
			return "openshare_douban";
		case 5:
			return "openshare_renren";
		case 6:
			return "openshare_weixin";
		default:
			return "openshare_" + t;
		}
	}

	/** bound: a token is stored and, if its expiry is known, it has not passed */
	public boolean isValid(int t, Context c) {
		SharedPreferences sp = c.getSharedPreferences(getSpName(t), Context.MODE_PRIVATE);
		long expires = sp.getLong("expires_time", 0);
		return !TextUtils.isEmpty(sp.getString("access_token", ""))
				&& (expires <= 0 || expires > System.currentTimeMillis());
	}

	/** Opens the platform's login page; the result comes to a.onActivityResult with request code t. */
	public void authorize(int t, Activity a) {
		a.startActivityForResult(new Intent(a, AuthorizeActivity.class).putExtra("bundle_key_type", t), t);
	}

	/** Forgets the token, and the login page's cookies so that another account can be bound. */
	public void unBind(int t, Context a) {
		SharedPreferenceUtil.clear(a, getSpName(t));
		CookieManager.getInstance().removeAllCookies(null);
	}

	/** The share request of platform t, not queued yet; null for a platform that can't share. */
	public AbstractRunnable sharePhoto(int t, Bundle b, Context a, IResponse l) {
		IShare share = OpenFactory.produce(t);
		return share == null ? null : share.sharePhoto(b, a, l);
	}

	/** Queues the follow of bundle_key_uid, where the platform has one (1 and 2). */
	public void friendShipCreate(int t, Bundle b, Context a, IResponse l) {
		IShare share = OpenFactory.produce(t);
		AbstractRunnable r = share == null ? null : share.friendShipCreate(b, a, l);
		if (r != null) {
			NetPool.getInstance().push(r);
		}
	}

	/** the platform's display name, a string resource */
	public int getName(int t) {
		int[] names = { R.string.PlatForm_xinlang, R.string.PlatForm_tengxun, R.string.PlatForm_qzone,
				R.string.PlatForm_douban, R.string.PlatForm_renren, R.string.PlatForm_weixin };
		return names[t - 1];
	}
}
