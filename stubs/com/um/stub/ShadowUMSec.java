// Stands in for libumsec.so, the native side of com.um.sec.UMSec (password digests), following
// gaps/protocol.md section 7. StubServer checks logins with the same reg/loginWithReg below.
package com.um.stub;

import com.um.sec.UMSec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UMSec.class)
public class ShadowUMSec {

	// The int argument is the output capacity the callers pass (100), not a key length, so it is
	// not used; the real array lengths are.
	@Implementation
	protected int CreateRegPwd(byte[] pwd, int len, byte[] out) {
		return put(reg(pwd), out);
	}

	@Implementation
	protected int CreateLoginPwd(byte[] pwd, byte[] key, int len, byte[] out) {
		return put(loginWithReg(reg(pwd), key), out);
	}

	@Implementation
	protected int CreateLoginPwdWithReg(byte[] reg, byte[] key, int len, byte[] out) {
		return put(md5(reg, key), out);
	}

	/** Registration digest: lowercase hex MD5 of the password bytes. */
	public static String reg(byte[] pwd) {
		return md5(pwd, new byte[0]);
	}

	/** Login digest made from a registration digest and a key (login name or UMNO). */
	public static String loginWithReg(String reg, byte[] key) {
		return md5(reg.getBytes(StandardCharsets.US_ASCII), key);
	}

	static String md5(byte[] a, byte[] b) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(a);
			md.update(b);
			StringBuilder sb = new StringBuilder();
			for (byte x : md.digest()) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int put(String s, byte[] out) {
		int n = Math.min(s.length(), out.length);
		System.arraycopy(s.getBytes(StandardCharsets.US_ASCII), 0, out, 0, n);
		return n;
	}
}
