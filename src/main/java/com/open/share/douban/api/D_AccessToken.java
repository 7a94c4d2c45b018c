/*
 * Exchanges a Douban authorization code for a token. loadData builds a form POST with the client
 * credentials, the redirect URI and the code. handleData then turns the JSON reply into a
 * DoubanTokenBean, which becomes resObj.
 */
package com.open.share.douban.api;

import com.open.share.douban.DoubanTokenBean;
import com.open.share.interfaces.IResponse;
import com.open.share.net.NetRunnable;
import com.open.share.net.Parameter;
import com.open.share.utils.HttpEntityReadUtil;

import org.json.JSONObject;

/**
 * @description 用授权码换取 access token
 */
public class D_AccessToken extends NetRunnable {
	private final String code;

	public D_AccessToken(String code, IResponse l) {
		this.code = code;
		this.listener = l;
	}

	@Override
	public void loadData() {
		reqMethod = Method.POST;
		reqUrl = "https://www.douban.com/service/auth2/token";
		reqPostParams.add(new Parameter("client_id", "YOUR_APP_KEY"));
		reqPostParams.add(new Parameter("client_secret", "YOUR_SECRET_KEY"));
		reqPostParams.add(new Parameter("redirect_uri", "http://www.baidu.com"));
		reqPostParams.add(new Parameter("grant_type", "authorization_code"));
		reqPostParams.add(new Parameter("code", code));
	}

	@Override
	public void handleData() {
		try {
			JSONObject o = new JSONObject(HttpEntityReadUtil.getString(readObj));
			DoubanTokenBean bean = new DoubanTokenBean();
			bean.access_token = o.optString("access_token", "");
			bean.uid = o.optString("douban_user_id", "");
			bean.name = o.optString("douban_user_name", "");
			// A reply without expires_in gives "", which parseLong rejects, so expires_time
			// becomes 0 (not known).
			bean.setExpires(o.optString("expires_in"));
			resObj = bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
