package com.um.youpai.tv.utils;

public class JavaCommonUtil {

	/** An 11-digit mobile number. */
	public static boolean isElevenNum(String s) {
		return s != null && s.matches("\\d{11}");
	}
}
