/*
 * Converts a Gregorian date to its lunar month and day in Chinese numerals, using ICU's
 * ChineseCalendar, which needs API 24 or later.
 */
package com.um.youpai.tv.utils;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * Lunar (Chinese calendar) month and day of a Gregorian date.
 */
public class CalendarUtil {
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] NUMBERS = { "", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/** month is 1-12; e.g. 2013, 2, 10 gives "正月初一". */
	public static String getChineseMonthAndDay(CalendarUtil c, int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.clear();
		// Noon rather than midnight keeps the instant away from a day boundary.
		date.set(year, month - 1, day, 12, 0);
		ChineseCalendar lunar = new ChineseCalendar(date.getTime());
		int d = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		// Days 1 to 10 take 初, e.g. 10 gives 初十; 11 to 19 take 十 plus the units; 21 to 29 take 廿.
		String dayText = d <= 10 ? "初" + NUMBERS[d] : d < 20 ? "十" + NUMBERS[d - 10]
				: d == 20 ? "二十" : d < 30 ? "廿" + NUMBERS[d - 20] : "三十";
		// ICU months are 0-based, so index 0 is the first month, 正.
		return (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
				+ MONTHS[lunar.get(ChineseCalendar.MONTH)] + "月" + dayText;
	}
}
