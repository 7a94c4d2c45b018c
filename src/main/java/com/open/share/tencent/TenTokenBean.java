/*
 * Tencent Weibo token bean adding openid, openkey and refresh_token, empty by default.
 */
package com.open.share.tencent;

import com.open.share.TokenBean;

public class TenTokenBean extends TokenBean {
	public String openid = "";
	public String openkey = "";
	public String refresh_token = "";
}
