package com.um.youpai.tv.utils;

public class DateUtils {

	/** "yyyy-MM-dd HH:mm:ss" */
	public static String getStringTimeSS(long millis) {
		return TimeUtil.s2ymdhms(millis);
	}

	/** The time in ms, or 0 when text does not match pattern. */
	public static long getLongTime(String text, String pattern) {
		return Util.paserDate(text, pattern);
	}

	/** An elapsed time as HH:mm:ss. */
	public static String getHHMMSS(long millis) {
		return TimeUtil.s2hms(millis / 1000);
	}

	/** A short relative time for a share, e.g. "5分钟前", or its date when older. */
	public static CharSequence formatUnitTime(long millis) {
		return android.text.format.DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
				android.text.format.DateUtils.MINUTE_IN_MILLIS);
	}
}
