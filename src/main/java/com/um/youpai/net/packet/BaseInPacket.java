/*
 * Common base for parsed server replies. The HTTP layer hands it the received buffer, and it reads
 * a header of a 4-byte version, a 1-byte response code and a length-prefixed message; subclasses
 * call it first and then read their payload from where it stops. Success and network errors go to
 * the optional YoupiUICallBack along with the token given at construction. Strings are decoded
 * through one static byte array, held by a soft reference, shared by all instances and reused
 * while it is large enough.
 */
package com.um.youpai.net.packet;

import android.util.Log;

import com.um.http.Inpacket;
import com.um.http.OutPacket;
import com.um.youpai.net.YoupiUICallBack;
import com.um.youpai.tv.utils.IConstants;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class BaseInPacket implements Inpacket {
	protected static final boolean DEBUG = IConstants.DEBUG;
	protected final YoupiUICallBack mBack;
	protected final int mToken;
	protected int mVersion;
	protected int responseCode;
	protected String responseMes;

	public static final byte RESPONSE_SUCCESS = 0;

	public BaseInPacket(YoupiUICallBack uiBack, int token) {
		mBack = uiBack;
		mToken = token;
	}

	@Override
	public void httpResponse(ByteBuffer responseBytes, String encoding,
			boolean encrypted, boolean responseFinish, int engineId,
			OutPacket outPacket) {
		// flip sets the limit to the bytes written and the position to 0, so reading starts at the
		// header.
		responseBytes.flip();
		mVersion = responseBytes.getInt();
		// The code is one signed byte, and 0 (RESPONSE_SUCCESS) means success.
		this.responseCode = responseBytes.get();
		responseMes = getString(responseBytes, encoding);
	}

	@Override
	public void onCancel(OutPacket outPacket) {

	}

	@Override
	public void onNetError(int errorCode, String errorDesc, int type,
			OutPacket outPacket) {
		// A null callback makes errors and success silent.
		if (mBack != null) {
			mBack.onNetError(errorCode, errorDesc, outPacket, mToken);
		}
	}

	@Override
	public void httpResponse(ByteBuffer responseBytes, String encoding,
			boolean modified, long netDataSize, OutPacket outPacket) {

	}

	@Override
	public void onSuccessful() {
		if (mBack != null) {
			mBack.onSuccessful(this, mToken);
		}
	}

	@Override
	public boolean useCache() {
		return true;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMes() {
		return responseMes;
	}

	/**
	 * Reads a 4-byte length, then that many bytes decoded in the given charset. A length of zero
	 * or less returns null without consuming more bytes. A length past the remaining bytes throws
	 * before the cache is touched. An unsupported charset prints the trace and returns null after
	 * the bytes are consumed.
	 */
	protected static String getString(ByteBuffer buffer, String charset) {
		String result = null;
		int length = buffer.getInt();
		if (length > 0) {
			if (length > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] mReadBuf = getByteCache(length);
			try {
				buffer.get(mReadBuf, 0, length);
				result = new String(mReadBuf, 0, length, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private static final String TAG = "BaseInPacket";
	private static SoftReference<byte[]> mBuferCache;

	protected static byte[] getByteCache(int bufSize) {
		if (DEBUG)
			Log.i(TAG, "requet byte size is " + bufSize);
		byte[] byteCache = null;
		if (mBuferCache != null) {
			byteCache = mBuferCache.get();
		}
		// The cache only grows. With a 64-byte array cached, a request for 100 allocates a new
		// 100-byte array, and a later request for 50 reuses it.
		if (byteCache == null || byteCache.length < bufSize) {
			byteCache = new byte[bufSize];
			clearCache();
			mBuferCache = new SoftReference<byte[]>(byteCache);
		}
		return byteCache;
	}

	protected static void clearCache() {
		if (mBuferCache != null) {
			mBuferCache.clear();
			mBuferCache = null;
		}
	}

	/**
	 * When any instance is collected, the shared cache is dropped, so the next getString allocates
	 * again.
	 */
	@Override
	protected void finalize() throws Throwable {
		clearCache();
		super.finalize();
	}

}
