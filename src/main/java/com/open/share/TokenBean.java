package com.open.share;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * A platform's token as kept in its preferences file (SharedPreferenceUtil) and on the own server
 * (toString/parse: JSON of the public fields).
 */
public class TokenBean {
	public String access_token = "";
	/** the bound user's display name */
	public String name = "";
	/** when the token expires, in ms; 0 or less: not known */
	public long expires_time = 0;

	/** expires_in: seconds from now, as the platform gives it */
	public void setExpires(String expires_in) {
		try {
			expires_time = System.currentTimeMillis() + Long.parseLong(expires_in) * 1000;
		} catch (NumberFormatException e) {
			expires_time = 0;
		}
	}

	/** Fills the fields present in s; "" or bad JSON leaves the bean as it is. */
	public void parse(String s) {
		try {
			JSONObject o = new JSONObject(s);
			for (Field f : getClass().getFields()) {
				String n = f.getName();
				if (o.has(n)) {
					Class<?> t = f.getType();
					Object v = o.get(n);
					if (t == String.class) {
						v = o.getString(n);
					} else if (t == int.class) {
						v = o.getInt(n);
					} else if (t == long.class) {
						v = o.getLong(n);
					} else if (t == float.class) {
						v = (float) o.getDouble(n);
					}
					f.set(this, v);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public String toString() {
		JSONObject o = new JSONObject();
		for (Field f : getClass().getFields()) {
			try {
				o.put(f.getName(), f.get(this));
			} catch (Exception e) {
			}
		}
		return o.toString();
	}
}
