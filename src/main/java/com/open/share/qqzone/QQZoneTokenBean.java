/*
 * Platform 3's stored token, plus the openid that QQZoneRunnable sends.
 */
package com.open.share.qqzone;

import com.open.share.TokenBean;

public class QQZoneTokenBean extends TokenBean {
	public String openid = "";
}
