package com.open.share.utils;

import java.nio.charset.Charset;

public class HttpEntityReadUtil {
	/** The reply body (NetRunnable.readObj) as UTF-8 text, or null. */
	public static String getString(Object readObj) {
		return readObj instanceof byte[] ? new String((byte[]) readObj, Charset.forName("UTF-8")) : null;
	}
}
