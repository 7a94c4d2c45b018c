package com.um.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends an OutPacket over HTTP and hands the reply to its Inpacket. httpResponse runs on the
 * worker; onSuccessful and onNetError run on the main looper for asynchronous requests, and on
 * the calling thread for synchronous ones.
 */
public class HttpEngineManager {
	private static final String TAG = "HttpEngineManager";
	/** errorType for a failure without an HTTP status (no connection, bad reply). */
	private static final int ERROR_EXCEPTION = -1;
	private static final int CHUNK = 8 * 1024;

	private static final AtomicInteger mNextId = new AtomicInteger();
	private static final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private static Handler mMainHandler;

	/** Starts the request on a worker and returns its new engine id at once. */
	public static int createHttpEngine(final OutPacket out, final Inpacket in, final Context context) {
		final int id = mNextId.incrementAndGet();
		synchronized (HttpEngineManager.class) {
			if (mMainHandler == null) {
				mMainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final int error = request(id, out, in, context);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						finish(error, out, in);
					}
				});
			}
		});
		return id;
	}

	/** Runs the request and its callbacks on the calling thread. */
	public static int createHttpEngineBySyn(OutPacket out, Inpacket in, Context context) {
		int id = mNextId.incrementAndGet();
		finish(request(id, out, in, context), out, in);
		return id;
	}

	private static void finish(int error, OutPacket out, Inpacket in) {
		if (error == 0) {
			in.onSuccessful();
		} else {
			in.onNetError(error, null, 0, out);
		}
	}

	/** Returns 0 when the reply was parsed, else the HTTP status or ERROR_EXCEPTION. */
	private static int request(int id, OutPacket out, Inpacket in, Context context) {
		HttpURLConnection conn = null;
		try {
			// serviceURL comes first: some packets prepare there what setRequestProperty reads.
			URL url = out.serviceURL(context);
			ApnNode apn = null;
			try {
				apn = out.setUseApn(context);
			} catch (SecurityException e) {
				// The APN provider is privileged on API 17+: connect directly.
			}
			if (apn != null && !TextUtils.isEmpty(apn.getProxy())) {
				conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(apn.getProxy(), apn.getPort())));
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setConnectTimeout(out.setTimeOut());
			conn.setReadTimeout(out.setTimeOut());
			conn.setRequestMethod(out.requestMethod().name());
			out.setRequestProperty(conn);
			if (out.requestMethod() == OutPacket.Method.POST) {
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				out.fillData(os, context);
				os.close();
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
				return status;
			}
			String charset = "UTF-8";
			String type = conn.getContentType();
			int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
			if (at >= 0) {
				charset = type.substring(at + 8).split(";")[0].trim().replace("\"", "");
			}
			// The in-packets flip the buffer themselves, so it goes to them unflipped.
			boolean whole = in.useCache();
			ByteBuffer buf = ByteBuffer.allocate(CHUNK);
			InputStream is = conn.getInputStream();
			for (int n; (n = is.read(buf.array(), buf.position(), buf.remaining())) != -1;) {
				buf.position(buf.position() + n);
				if (!buf.hasRemaining()) {
					if (whole) {
						buf = ByteBuffer.allocate(buf.capacity() * 2).put(buf.array());
					} else {
						in.httpResponse(buf, charset, false, false, id, out);
						buf.clear();
					}
				}
			}
			is.close();
			if (whole || buf.position() > 0) {
				in.httpResponse(buf, charset, false, true, id, out);
			}
			return 0;
		} catch (Exception e) {
			Log.w(TAG, "request " + id + " failed", e);
			return ERROR_EXCEPTION;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
