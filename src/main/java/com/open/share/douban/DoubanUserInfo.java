package com.open.share.douban;

/**
 * @description 用户信息
 */
public class DoubanUserInfo {

	public String name = "";//用户名

}
