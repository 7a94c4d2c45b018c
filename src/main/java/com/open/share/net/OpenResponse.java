package com.open.share.net;

/**
 * Result of a share or follow request.
 */
public class OpenResponse {
	/** 0 ok, 2 repeated, 3 token expired, any other value failed */
	public int ret;
	public int errcode;
	public String errmsg;
	/** after an upload: the picture's http URL */
	public Object backObj;
}
