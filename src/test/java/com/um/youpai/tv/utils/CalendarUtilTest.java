/*
 * Checks that CalendarUtil.getChineseMonthAndDay, run under Robolectric, names the lunar month and
 * day for known Gregorian dates, including a twelfth month's thirtieth day and a leap fourth
 * month.
 */
package com.um.youpai.tv.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {
	private static String lunar(int y, int m, int d) {
		return CalendarUtil.getChineseMonthAndDay(new CalendarUtil(), y, m, d);
	}

	@Test
	public void namesLunarMonthsAndDays() {
		assertEquals("正月初一", lunar(2013, 2, 10));
		assertEquals("正月廿一", lunar(2013, 3, 2));
		assertEquals("腊月三十", lunar(2023, 1, 21));
		assertEquals("冬月初一", lunar(2013, 12, 3));
		assertEquals("闰四月初一", lunar(2020, 5, 23));
	}
}
