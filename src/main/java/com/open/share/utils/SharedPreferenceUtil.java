/*
 * Persists token beans by reflection: store writes the public fields into a private preferences
 * file, Fetch reads them back into a fresh bean, and clear empties the file, as the Runnables do
 * on a token error.
 */
package com.open.share.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Keeps a bean in the preferences file sp: each public String, int, long, float or boolean field
 * under its own name.
 */
public class SharedPreferenceUtil {

	public static void store(Context c, String sp, Object bean) {
		SharedPreferences.Editor e = c.getSharedPreferences(sp, Context.MODE_PRIVATE).edit();
		// getFields returns public fields including inherited ones, so TokenBean's access_token is
		// stored under the key access_token next to a subclass's own fields such as uid.
		for (Field f : bean.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				Class<?> t = f.getType();
				String n = f.getName();
				if (t == String.class) {
					e.putString(n, (String) f.get(bean));
				} else if (t == int.class) {
					e.putInt(n, f.getInt(bean));
				} else if (t == long.class) {
					e.putLong(n, f.getLong(bean));
				} else if (t == float.class) {
					e.putFloat(n, f.getFloat(bean));
				} else if (t == boolean.class) {
					e.putBoolean(n, f.getBoolean(bean));
				}
			} catch (IllegalAccessException ex) {
			}
		}
		// commit writes synchronously, so a Fetch made right after sees the new values.
		e.commit();
	}

	/** Fills bean's fields; absent keys give "", -1 or false. */
	public static void Fetch(Context c, String sp, Object bean) {
		SharedPreferences s = c.getSharedPreferences(sp, Context.MODE_PRIVATE);
		for (Field f : bean.getClass().getFields()) {
			// Unlike store, this skips final fields, so they are written but never read back;
			// fields of other types are ignored by both methods.
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
				continue;
			}
			try {
				Class<?> t = f.getType();
				String n = f.getName();
				if (t == String.class) {
					f.set(bean, s.getString(n, ""));
				} else if (t == int.class) {
					f.setInt(bean, s.getInt(n, -1));
				} else if (t == long.class) {
					f.setLong(bean, s.getLong(n, -1));
				} else if (t == float.class) {
					f.setFloat(bean, s.getFloat(n, -1));
				} else if (t == boolean.class) {
					f.setBoolean(bean, s.getBoolean(n, false));
				}
			} catch (IllegalAccessException ex) {
			}
		}
	}

	public static void clear(Context c, String sp) {
		c.getSharedPreferences(sp, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
