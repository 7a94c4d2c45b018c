package com.um.http;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.um.youpai.tv.utils.IConstants;

/**
 * The app's version and the device's identity, sent with every request as the common query.
 */
public class UMVersion {
	private static UMVersion mInstance;
	private static String mImei;

	private final String mVersionName;
	private final String mUrlParam;

	private UMVersion(Context context) {
		String name = null;
		try {
			name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		mVersionName = name == null ? "" : name;
		mUrlParam = "appid=" + IConstants.APP_APPID + "&ver=" + mVersionName + "&rbd=" + IConstants.APP_COMPILE_DATE
				+ "&pf=" + getPF() + "&md=" + getMD() + "&imei=" + getIMEI(context);
	}

	public static synchronized UMVersion getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UMVersion(context.getApplicationContext());
		}
		return mInstance;
	}

	/** "k=v&k=v...", without a leading '?' or '&'; the model may hold spaces. */
	public String getUrlParam() {
		return mUrlParam;
	}

	/** versionName "a.b.c" packed as (a<<24)|(b<<16)|(c<<8); 0 when it is not numeric. */
	public int getAppVersionValue() {
		String[] parts = mVersionName.split("\\.");
		int value = 0;
		try {
			for (int i = 0; i < 3 && i < parts.length; i++) {
				value |= (Integer.parseInt(parts[i].trim()) & 0xff) << (24 - 8 * i);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return value;
	}

	/** The device id where the app may read it, otherwise ANDROID_ID; never null. */
	public static synchronized String getIMEI(Context context) {
		if (mImei == null) {
			String id = null;
			try {
				id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (Exception e) {
			}
			if (id == null) {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			mImei = id == null ? "0" : id;
		}
		return mImei;
	}

	public static String getPF() {
		return "android" + Build.VERSION.SDK_INT;
	}

	public static String getMD() {
		return Build.MODEL;
	}
}
