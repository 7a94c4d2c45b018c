/*
 * Sina Weibo token bean that adds the account's uid, empty by default.
 */
package com.open.share.sina;

import com.open.share.TokenBean;

public class SinaTokenBean extends TokenBean {
	public String uid = "";
}
