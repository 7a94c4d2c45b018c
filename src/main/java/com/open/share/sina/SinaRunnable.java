/*
 * Runs one Sina Weibo API call: the caller sets the URL, method and parameters, loadData adds the
 * stored access token, and handleData maps the JSON reply to an OpenResponse. ret is 0 for no
 * error, 2 for a repeated text, 3 for a token error, which also clears the stored Sina token, and
 * 1 otherwise.
 */
package com.open.share.sina;

import com.open.share.OpenManager;
import com.open.share.interfaces.IResponse;
import com.open.share.net.NetRunnable;
import com.open.share.net.OpenResponse;
import com.open.share.net.Parameter;
import com.open.share.utils.HttpEntityReadUtil;
import com.open.share.utils.LogUtil;
import com.open.share.utils.SharedPreferenceUtil;
import com.um.core.App;

import org.json.JSONObject;

/**
 * A Sina Weibo API call with the stored token. resObj is an OpenResponse whose backObj is the
 * reply's backKey field.
 */
public class SinaRunnable extends NetRunnable {
	private final String backKey;

	public SinaRunnable(String url, Method method, String backKey, IResponse l) {
		this.reqUrl = url;
		this.reqMethod = method;
		this.backKey = backKey;
		this.listener = l;
	}

	@Override
	public void loadData() {
		// The token goes with the query for GET and with the body otherwise.
		SinaTokenBean bean = new SinaTokenBean();
		SharedPreferenceUtil.Fetch(App.getInstance(), OpenManager.getInstance().getSpName(1), bean);
		(reqMethod == Method.GET ? reqGetParams : reqPostParams).add(new Parameter("access_token", bean.access_token));
	}

	@Override
	public void handleData() {
		String result = HttpEntityReadUtil.getString(readObj);
		LogUtil.v("SinaRunnable", reqUrl + " ---" + result);
		try {
			JSONObject o = new JSONObject(result);
			OpenResponse r = new OpenResponse();
			r.errcode = o.optInt("error_code", 0);
			r.errmsg = o.optString("error", "");
			// For example, error_code 20019 gives ret 2 and keeps the token, while 21316 gives ret
			// 3; an absent error_code reads as 0.
			int e = r.errcode;
			// 20019: the same text again; 21314-21317, 21327, 21332: token invalid or expired
			r.ret = e == 0 ? 0 : e == 20019 ? 2 : (e >= 21314 && e <= 21317) || e == 21327 || e == 21332 ? 3 : 1;
			if (r.ret == 3) {
				SharedPreferenceUtil.clear(App.getInstance(), OpenManager.getInstance().getSpName(1));
			}
			r.backObj = backKey == null ? null : o.optString(backKey, null);
			resObj = r;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
