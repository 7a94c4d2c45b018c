/*
 * Static helpers that classify an account name string and derive password strings through UMSec. A
 * name containing '@' is an email; a number, optionally prefixed "+86", strictly between
 * 11000000000 and 19000000000 is a phone; any other value Long parses is an account number; a
 * non-null string without '@' that Long cannot parse is a nickname.
 */
package com.um.account;

import android.util.Log;

import com.um.sec.UMSec;

public class UMAccountUtil {


	public static boolean isEmail(String name) {

		return name != null ? name.contains("@") : false;

	}

	public static boolean isPhoneNumber(String name) {

		if (name != null) {
			String tmp = name;
			if (tmp.startsWith("+86")) {
				tmp = tmp.substring(3);
			}
			try {
				long number = Long.valueOf(tmp);
				// "+8613800000000" is stripped to 13800000000, which lies inside the range, so the
				// result is true.
				return number > 11000000000L && number < 19000000000L;
			} catch (Exception e) {

			}
		}

		return false;
	}

	public static boolean isUMNO(String name) {

		if (name != null) {
			try {
				long number = Long.valueOf(name);
				// The "+86" prefix is not stripped here, and Long.valueOf accepts a leading '+' or
				// '-', so such values usually fall outside the phone range.
				return number < 11000000000L || number > 19000000000L;
			} catch (Exception e) {

			}
		}

		return false;
	}

	public static int checkNameType(String name) {

		int type = UMAccount.ACCOUNT_TYPE_UNKNOW;
		// Email is tested before phone and account number, unlike in UMAccount.putName, which
		// tests the account number first.
		if (isEmail(name)) {
			type = UMAccount.ACCOUNT_TYPE_EMAIL;
		} else if (isPhoneNumber(name)) {
			type = UMAccount.ACCOUNT_TYPE_PHONE;
		} else if (isUMNO(name)) {
			type = UMAccount.ACCOUNT_TYPE_UMNO;
		} else if (isNickName(name)) {
			type = UMAccount.ACCOUNT_TYPE_NICKNAME;
		}
		return type;
	}

	public static boolean isNickName(String name) {

		boolean isNickName = false;
		if (isEmail(name) || name == null) {
			isNickName = false;
		} else {
			try {
				// Only the parse failure matters; "abc" or "12a" are nicknames, while "123" is
				// not.
				Long.valueOf(name);
			} catch (Exception e) {
				isNickName = true;
			}
		}
		return isNickName;
	}

	public static String getLoginPwd(String pwd, String name, UMSec mSec) {
		// Both arguments must be non-null; they are trimmed before being converted to bytes.
		name = name.trim();
		pwd = pwd.trim();
		UMSec u = mSec == null ? new UMSec() : mSec;
		byte[] tmp = new byte[100];
		int length = u.CreateLoginPwd(pwd.getBytes(), name.getBytes(), 100, tmp);
		// The value UMSec returns is taken as the count of valid bytes in the 100-byte buffer.
		String tempStr = new String(tmp, 0, length);
		if (UMAccount.DEBUG) {
			Log.i("acctdbg", "getPsd name " + name);
		}
		return tempStr;
	}

	public static String getRegPwd(String pwd, UMSec mSec) {
		UMSec u = mSec == null ? new UMSec() : mSec;
		byte[] tmp = new byte[100];
		int length = u.CreateRegPwd(pwd.getBytes(), 100, tmp);
		String tempStr = new String(tmp, 0, length);
		if (UMAccount.DEBUG) {
			Log.i("acctdbg", "getPsd length " + length);
		}
		return tempStr;
	}


}
