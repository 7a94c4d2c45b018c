/*
 * Small string helpers: a null-safe emptiness test and a comma joiner.
 */
package com.um.youpai.tv.utils;

import java.util.ArrayList;

public class StringUtil {

	public static boolean isNonEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/** The list comma-joined, e.g. "1,2,5,3". */
	public static String getAppendString(ArrayList<Integer> list) {
		StringBuilder sb = new StringBuilder();
		for (Integer i : list) {
			// An empty list gives ""; a null element is written as "null".
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(i);
		}
		return sb.toString();
	}
}
