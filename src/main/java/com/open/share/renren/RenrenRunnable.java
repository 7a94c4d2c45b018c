/*
 * Builds and reads one signed Renren REST call. The constructor fixes the endpoint, POST and the
 * API method name, and callers such as RenrenShareImpl then add their own parameters. loadData
 * appends the version, the stored access token and the reply format, then signs every text
 * parameter present at that point. handleData turns the JSON reply into an OpenResponse, and on a
 * token error it wipes the stored Renren token.
 */
package com.open.share.renren;

import com.open.share.OpenManager;
import com.open.share.interfaces.IResponse;
import com.open.share.net.NetRunnable;
import com.open.share.net.OpenResponse;
import com.open.share.net.Parameter;
import com.open.share.utils.HttpEntityReadUtil;
import com.open.share.utils.LogUtil;
import com.open.share.utils.SharedPreferenceUtil;
import com.um.core.App;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A call of Renren's REST API (restserver.do) with the stored token, signed with the app secret.
 * resObj is an OpenResponse whose backObj is the reply's backKey field.
 */
public class RenrenRunnable extends NetRunnable {
	private final String backKey;

	public RenrenRunnable(String method, String backKey, IResponse l) {
		this.reqUrl = "http://api.renren.com/restserver.do";
		this.reqMethod = Method.POST;
		this.backKey = backKey;
		this.listener = l;
		reqPostParams.add(new Parameter("method", method));
	}

	@Override
	public void loadData() {
		RenrenTokenBean bean = new RenrenTokenBean();
		SharedPreferenceUtil.Fetch(App.getInstance(), OpenManager.getInstance().getSpName(5), bean);
		reqPostParams.add(new Parameter("v", "1.0"));
		reqPostParams.add(new Parameter("access_token", bean.access_token));
		reqPostParams.add(new Parameter("format", "JSON"));
		// sig: md5 of the k=v pairs sorted by name, then the secret
		ArrayList<Parameter> sorted = new ArrayList<Parameter>(reqPostParams);
		// Only parameters already in reqPostParams at this point are signed: sig itself is added
		// afterwards, reqFile is never part of it, and anything added after loadData goes out
		// unsigned.
		Collections.sort(sorted, new Comparator<Parameter>() {
			@Override
			public int compare(Parameter a, Parameter b) {
				return a.name.compareTo(b.name);
			}
		});
		StringBuilder sb = new StringBuilder();
		for (Parameter p : sorted) {
			sb.append(p.name).append('=').append(p.value);
		}
		try {
			StringBuilder sig = new StringBuilder();
			// Each byte becomes two lowercase hex digits, with negative bytes formatted as
			// unsigned, giving 32 characters; if hashing throws, no sig parameter is sent.
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.append("YOUR_SECRET_KEY").toString().getBytes("UTF-8"))) {
				sig.append(String.format("%02x", b));
			}
			reqPostParams.add(new Parameter("sig", sig.toString()));
		} catch (Exception e) {
		}
	}

	@Override
	public void handleData() {
		String result = HttpEntityReadUtil.getString(readObj);
		LogUtil.v("RenrenRunnable", reqUrl + " ---" + result);
		try {
			// A reply starting with [ is read as its first element. A null body fails on trim and,
			// like bad JSON, leaves resObj unchanged.
			JSONObject o = result.trim().startsWith("[") ? new JSONArray(result).getJSONObject(0) : new JSONObject(result);
			OpenResponse r = new OpenResponse();
			int e = r.errcode = o.optInt("error_code", 0);
			r.errmsg = o.optString("error_msg", "");
			// 450-453, 2001, 2002: token missing, invalid or expired
			r.ret = e == 0 ? 0 : (e >= 450 && e <= 453) || e == 2001 || e == 2002 ? 3 : 1;
			if (r.ret == 3) {
				SharedPreferenceUtil.clear(App.getInstance(), OpenManager.getInstance().getSpName(5));
			}
			r.backObj = backKey == null ? null : o.optString(backKey, null);
			resObj = r;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
