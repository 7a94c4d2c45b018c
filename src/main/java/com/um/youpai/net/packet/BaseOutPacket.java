/*
 * Base for request packets. Subclasses write a body with the inherited LVBuilder put methods in
 * fillData and give a server path in getFile. This class supplies the rest of the request: POST, a
 * 30-second timeout, APN 0, and a URL made from host, port, path and a query string. The query
 * string joins a cached version parameter string, a timestamp and an MD5 cert over device
 * identifiers and that timestamp, so it differs on each call within a new second.
 */
package com.um.youpai.net.packet;

import android.content.Context;
import android.text.TextUtils;

import com.um.http.ApnNode;
import com.um.http.ApnUtil;
import com.um.http.OutPacket;
import com.um.http.UMVersion;
import com.um.youpai.net.LVBuilder;
import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class BaseOutPacket extends LVBuilder implements OutPacket {
	/**
	 * HOST and PORT are fixed at class load by the TEST_SERVICE flag.
	 */
	protected static final String HOST = IConstants.TEST_SERVICE ? "staging.example"
			: "account.example";
	protected static final String CONNECT_CHAR = "=";
	public static final int VERSION = 1;

	private static final String GENERAL_RND = "rnd";
	private static final String GENERAL_CERT = "cert";
	private static SoftReference<String> mGeneralParams;
	protected static final int TIME_OUT = 30 * 1000;
	protected static final int PORT = IConstants.TEST_SERVICE ? 9003 : 80;
	protected static final String AND_CHAR = "&";

	public BaseOutPacket() {
		super();
	}

	public BaseOutPacket(int maxLength) {
		super(maxLength);
	}

	@Override
	public OutPacket.Method requestMethod() {
		return OutPacket.Method.POST;
	}

	@Override
	public URL serviceURL(Context context) throws ProtocolException,
			IOException {
		// The URL constructor does not encode, so spaces are escaped here; no other character is.
		String mRequest = getGeneralParams(context).replaceAll(" ", "%20");
		// In test mode the path is prefixed, so "/Ablums/Delete.aspx" becomes
		// "/youpai/Ablums/Delete.aspx?" followed by the parameters.
		return new URL(
				"http",
				HOST,
				PORT,
				Util.appendString(IConstants.TEST_SERVICE ? "/youpai" : "",
						getFile(context), "?", mRequest));
	}

	@Override
	public void setRequestProperty(HttpURLConnection con)
			throws SocketTimeoutException, IOException {

	}

	@Override
	public int setTimeOut() {
		return TIME_OUT;
	}

	@Override
	public ApnNode setUseApn(Context context) {
		return ApnUtil.getApn(context, 0);
	}

	/**
	 * With the default empty path, the URL holds only the test prefix and the query string.
	 */
	protected String getFile(Context context) {
		return "";
	}

	@Override
	public boolean fillData(OutputStream output, Context context)
			throws IOException {
		// The default body writes nothing and still reports success.
		return true;
	}

	/**
	 * Returns "<version params>&rnd=<yyyyMMddHHmmss>&cert=<md5>". The version part is rebuilt from
	 * UMVersion only when the soft reference is missing, collected or empty.
	 */
	protected static String getGeneralParams(Context context) {
		StringBuilder sb = new StringBuilder();
		String umVer = null;
		if (mGeneralParams != null)
			umVer = mGeneralParams.get();
		if (TextUtils.isEmpty(umVer)) {
			UMVersion umver = UMVersion.getInstance(context);
			umVer = umver.getUrlParam();
			if (mGeneralParams != null)
				mGeneralParams.clear();
			mGeneralParams = new SoftReference<String>(umVer);
		}
		sb.append(umVer).append(AND_CHAR);
		String rnd = Util.transforCurTime("yyyyMMddHHmmss");
		sb.append(GENERAL_RND).append(CONNECT_CHAR).append(rnd)
				.append(AND_CHAR);
		// The same rnd value goes into the MD5, which ties the cert to that timestamp.
		String cert = Util.MD5String(UMVersion.getIMEI(context),
				UMVersion.getPF(), UMVersion.getMD(), rnd);
		sb.append(GENERAL_CERT).append(CONNECT_CHAR).append(cert);
		return sb.toString();
	}

	@Override
	protected void finalize() throws Throwable {
		// Dropping the shared version string on any instance's collection forces the next call to
		// rebuild it.
		if(mGeneralParams!=null){
			mGeneralParams.clear();
			mGeneralParams = null;
		}
		super.finalize();
	}

}
