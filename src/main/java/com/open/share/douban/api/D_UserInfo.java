/*
 * Reads a Douban user's profile. It GETs the user named by bundle_key_uid, authorized with the
 * token stored for platform 4, and yields a DoubanUserInfo holding the reply's name field.
 */
package com.open.share.douban.api;

import android.os.Bundle;

import com.open.share.OpenManager;
import com.open.share.douban.DoubanTokenBean;
import com.open.share.douban.DoubanUserInfo;
import com.open.share.interfaces.IResponse;
import com.open.share.net.NetRunnable;
import com.open.share.net.Parameter;
import com.open.share.utils.HttpEntityReadUtil;
import com.open.share.utils.SharedPreferenceUtil;
import com.um.core.App;

import org.json.JSONObject;

/**
 * @description 获取用户 bundle_key_uid 的信息
 */
public class D_UserInfo extends NetRunnable {
	private final Bundle mBundle;

	public D_UserInfo(Bundle b, IResponse l) {
		this.mBundle = b;
		this.listener = l;
	}

	@Override
	public void loadData() {
		reqMethod = Method.GET;
		reqUrl = "https://api.douban.com/v2/user/" + mBundle.getString("bundle_key_uid");
		DoubanTokenBean bean = new DoubanTokenBean();
		// The token is read when the worker runs loadData, not at construction, so a token stored
		// after queuing is still sent.
		SharedPreferenceUtil.Fetch(App.getInstance(), OpenManager.getInstance().getSpName(4), bean);
		reqHeaders.add(new Parameter("Authorization", "Bearer " + bean.access_token));
	}

	@Override
	public void handleData() {
		try {
			DoubanUserInfo info = new DoubanUserInfo();
			// A reply without a name field gives an empty name rather than failing.
			info.name = new JSONObject(HttpEntityReadUtil.getString(readObj)).optString("name", "");
			resObj = info;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
