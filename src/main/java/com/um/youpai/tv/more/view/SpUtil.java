/*
 * Thin wrappers that open a named private preferences file through App's instance and read or
 * write one key per call.
 */
package com.um.youpai.tv.more.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.um.core.App;

/**
 * Reads and writes single values of the app's preferences files.
 */
public class SpUtil {

	private static SharedPreferences get(String sp) {
		return App.getInstance().getSharedPreferences(sp, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String sp, String key, boolean def) {
		return get(sp).getBoolean(key, def);
	}

	/**
	 * commit writes synchronously before returning, and its success flag is dropped.
	 */
	public static void putBoolean(String sp, String key, boolean v) {
		get(sp).edit().putBoolean(key, v).commit();
	}

	public static String getString(String sp, String key, String def) {
		return get(sp).getString(key, def);
	}
}
