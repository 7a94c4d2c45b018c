package com.open.share.utils;

import com.open.share.net.Parameter;
import com.um.core.App;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Network state and the HTTP calls of the library (HttpURLConnection, http and https).
 */
public class NetUtil {

	public static boolean isNetAvailable() {
		return com.um.http.NetUtil.isNetConnected(App.getInstance());
	}

	/** name=value&... in UTF-8; null values are left out */
	public static String encode(List<Parameter> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Parameter p : params) {
				if (p.value != null) {
					sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p.name, "UTF-8"))
							.append('=').append(URLEncoder.encode(p.value, "UTF-8"));
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
		}
		return sb.toString();
	}

	/** A form-urlencoded body; its Content-Type goes into heads. */
	public static byte[] formBody(List<Parameter> heads, List<Parameter> params) {
		heads.add(new Parameter("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8"));
		return encode(params).getBytes(Charset.forName("UTF-8"));
	}

	/** The text parameters plus the file part file.name = file.value (a path). */
	public static MultipartEntity multipart(List<Parameter> params, Parameter file) {
		MultipartEntity e = new MultipartEntity();
		try {
			for (Parameter p : params) {
				if (p.value != null) {
					e.addPart(p.name, new StringBody(p.value, Charset.forName("UTF-8")));
				}
			}
		} catch (java.io.UnsupportedEncodingException ex) {
		}
		e.addPart(file.name, new FileBody(new File(file.value == null ? "" : file.value)));
		return e;
	}

	/** The entity's bytes, its Content-Type into heads; null when it can't be read. */
	public static byte[] toBytes(HttpEntity e, List<Parameter> heads) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			e.writeTo(out);
			heads.add(new Parameter("Content-Type", e.getContentType().getValue()));
			return out.toByteArray();
		} catch (Exception ex) {
			LogUtil.v("NetUtil", "body: " + ex);
			return null;
		}
	}

	/**
	 * GET, or POST of body. Returns the reply body, also of an error status; null when there is
	 * no reply (or no body to post).
	 */
	public static byte[] request(String url, List<Parameter> heads, byte[] body, boolean post) {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(20000);
			c.setReadTimeout(60000);
			for (Parameter p : heads) {
				c.setRequestProperty(p.name, p.value);
			}
			if (post) {
				c.setDoOutput(true);
				OutputStream os = c.getOutputStream();
				os.write(body);
				os.close();
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			LogUtil.v("NetUtil", url + ": " + e);
			return null;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}
}
