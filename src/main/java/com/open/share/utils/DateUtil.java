/*
 * Formats epoch milliseconds as text, building a fresh SimpleDateFormat in the default locale on
 * each call.
 */
package com.open.share.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/** millis formatted with a SimpleDateFormat pattern */
	public static String getStringTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
