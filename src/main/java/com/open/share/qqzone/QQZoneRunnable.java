/*
 * Sends a QQ Zone call with access_token, app id, openid and format=json, read from platform 3's
 * preferences when the job runs. It maps the reply's codes onto an OpenResponse.
 */
package com.open.share.qqzone;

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

import java.util.ArrayList;

/**
 * A QQ Zone API call with the stored token and openid. resObj is an OpenResponse whose backObj is
 * the reply's backKey field.
 */
public class QQZoneRunnable extends NetRunnable {
	private final String backKey;

	public QQZoneRunnable(String url, Method method, String backKey, IResponse l) {
		this.reqUrl = url;
		this.reqMethod = method;
		this.backKey = backKey;
		this.listener = l;
	}

	@Override
	public void loadData() {
		QQZoneTokenBean bean = new QQZoneTokenBean();
		SharedPreferenceUtil.Fetch(App.getInstance(), OpenManager.getInstance().getSpName(3), bean);
		// The four parameters go in the query for GET and in the form body for POST.
		ArrayList<Parameter> p = reqMethod == Method.GET ? reqGetParams : reqPostParams;
		p.add(new Parameter("access_token", bean.access_token));
		p.add(new Parameter("oauth_consumer_key", "YOUR_APP_ID"));
		p.add(new Parameter("openid", bean.openid));
		p.add(new Parameter("format", "json"));
	}

	@Override
	public void handleData() {
		String result = HttpEntityReadUtil.getString(readObj);
		LogUtil.v("QQZoneRunnable", reqUrl + " ---" + result);
		try {
			// oauth2.0/me answers JSONP: callback( {...} );
			JSONObject o = new JSONObject(result.substring(result.indexOf('{'), result.lastIndexOf('}') + 1));
			OpenResponse r = new OpenResponse();
			// ret comes from ret, else from error, else 0, so a reply with neither field counts as
			// success.
			r.ret = o.optInt("ret", o.optInt("error", 0));
			r.errcode = r.ret;
			r.errmsg = o.optString("msg", o.optString("error_description", ""));
			// 100014-100016: token invalid or expired
			if (r.ret >= 100014 && r.ret <= 100016) {
				r.ret = 3;
				// Clearing the preferences makes OpenManager.isValid(3) false, so the user must
				// log in again.
				SharedPreferenceUtil.clear(App.getInstance(), OpenManager.getInstance().getSpName(3));
			}
			// backObj is null when backKey is null or the reply lacks that field.
			r.backObj = backKey == null ? null : o.optString(backKey, null);
			resObj = r;
		} catch (Exception e) {
			// A reply with no brace makes substring throw here; resObj stays null and
			// NetRunnable.work reports ret -1.
			e.printStackTrace();
		}
	}
}
