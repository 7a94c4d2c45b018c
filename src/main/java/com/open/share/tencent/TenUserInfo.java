package com.open.share.tencent;

/**
 * @description 用户信息
 */
public class TenUserInfo {

    /**
     * Starts empty and stays empty when the response has no name.
     */
    public String name = "";//用户名

}
