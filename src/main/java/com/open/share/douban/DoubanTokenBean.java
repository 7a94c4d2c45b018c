/*
 * Douban token, plus the user id from the token reply.
 */
package com.open.share.douban;

import com.open.share.TokenBean;

public class DoubanTokenBean extends TokenBean {
	public String uid = "";
}
