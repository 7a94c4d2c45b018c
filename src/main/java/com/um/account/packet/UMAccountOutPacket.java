/*
 * Common base for account requests. Each subclass writes its TLV body in fillData and names its
 * endpoint in getFile, while this class supplies the HTTP settings (POST, a 30 second timeout, the
 * APN) and builds the URL. serviceURL joins a test-only path prefix, the endpoint and a query
 * string from getGeneralParams. That query reuses a version string cached in a static
 * SoftReference shared by all instances, then appends a fresh timestamp and a hash over device
 * values and that timestamp.
 */
package com.um.account.packet;

import android.content.Context;
import android.text.TextUtils;

import com.um.http.ApnNode;
import com.um.http.ApnUtil;
import com.um.http.OutPacket;
import com.um.http.TLVBuilder;
import com.um.http.UMVersion;
import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * User Account OutPacket Superclass To Create The Connection Setting & Info
 * 
 */
public abstract class UMAccountOutPacket extends TLVBuilder implements OutPacket {

	private static final String GENERAL_CERT = "cert";

	private static final String GENERAL_RND = "rnd";

	protected static final int TAG_UM_NO = 1;

	// 用户账户信息，多许多1、2字段
	protected static final int TAG_USER_INFOR = 9;

	/**
	 * 用户类型
	 */
	protected static final int TAG_USER_TYPE = 1;

	/**
	 * 用户名
	 */
	protected static final int TAG_USER_NAME = 2;
	/**
	 * 用户密码 采用um密码明文字段
	 */
	protected static final int TAG_USER_PSD = 3;

	/**
	 * 服务器域名（测试或正式）
	 */
	protected static final String HOST = IConstants.TEST_SERVICE ? "api-test.example" : "api.example";

	/**
	 * A port of -1 makes the URL constructor use the protocol's default port; only the test server
	 * uses an explicit one.
	 */
	protected static final int PORT = IConstants.TEST_SERVICE ? 9003 : -1;

	/**
	 * 连接互联网超时时间
	 */
	protected static final int TIME_OUT = 30 * 1000;

	/**
	 * 连接标识
	 */
	protected static final String CONNECT_CHAR = "=";

	/**
	 * 参数间连接标识
	 */
	protected static final String AND_CHAR = "&";

	private static SoftReference<String> mGeneralParams = null;

	/**
	 * Constructor :UMAccountOutPacket
	 * 
	 * @param size
	 */
	protected UMAccountOutPacket(int size) {
		super(size);
	}

	/**
	 * Constructor :UMAccountOutPacket
	 */
	protected UMAccountOutPacket() {
		super();
	}

	@Override
	public Method requestMethod() {
		return Method.POST;
	}

	@Override
	public void setRequestProperty(HttpURLConnection http) throws SocketTimeoutException, IOException {
		// Nothing To do.
	}

	@Override
	public int setTimeOut() {
		return TIME_OUT;
	}

	@Override
	public ApnNode setUseApn(Context c) {
		return ApnUtil.getApn(c, 0);
	}

	@Override
	public URL serviceURL(Context c) throws ProtocolException, IOException {

		String generalParams = getGeneralParams(c);
		// Encode spaces in the query
		generalParams = generalParams.replaceAll(" ", "%20");
		// In test mode the path gets a prefix: for example, /acc/getInfo.aspx becomes
		// /userapi2/acc/getInfo.aspx?params.
		return new URL("https", HOST, PORT, Util.appendString(IConstants.TEST_SERVICE ? "/userapi2" : "", getFile(), "?", generalParams));
	}

	/**
	 * 获取通用参数
	 * 
	 * @param context
	 *            SO Context
	 * @return {@link String} General Params
	 */
	protected static String getGeneralParams(Context context) {
		StringBuilder result = new StringBuilder();

		String generalBasic = null;
		if (mGeneralParams != null) {
			generalBasic = mGeneralParams.get();
		}
		// The base string is rebuilt when it was never built, was reclaimed by the garbage
		// collector, or came back empty. The old reference is cleared before it is replaced.
		if (TextUtils.isEmpty(generalBasic)) {
			UMVersion umver = UMVersion.getInstance(context);
			generalBasic = umver.getUrlParam();
			if (mGeneralParams != null) {
				mGeneralParams.clear();
			}
			mGeneralParams = new SoftReference<String>(generalBasic);
		}

		result.append(generalBasic).append(AND_CHAR);
		// CERTIFICATION
		String time = Util.transforCurTime("yyyyMMddHHmmss");
		result.append(GENERAL_RND).append(CONNECT_CHAR).append(time).append(AND_CHAR);

		String certication = Util.MD5String(UMVersion.getIMEI(context), UMVersion.getPF(), UMVersion.getMD(), time);

		result.append(GENERAL_CERT).append(CONNECT_CHAR).append(certication);
		return result.toString();
	}

	@Override
	protected void finalize() throws Throwable {
		// The cache is static, so finalizing any one packet drops it for every instance, and the
		// next getGeneralParams call rebuilds it.
		if (mGeneralParams != null) {
			mGeneralParams.clear();
			mGeneralParams = null;
		}
		super.finalize();
	}

	@Override
	public abstract boolean fillData(OutputStream os, Context c) throws IOException;

	/**
	 * Get The File Location
	 * 
	 * @return
	 */
	protected abstract String getFile();
}
