package com.um.http;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Constructerate Out Packet;
 */
public interface OutPacket {
	
	/**
	 * Writes the request body into the given stream; IOException from the stream reaches the
	 * caller.
	 */
	boolean fillData(OutputStream stream , Context context) throws IOException;

	/**
	 * The <code>Method</code> object.
	 */
	Method requestMethod();
	
	/**
	 * Despite the setter-like name, this takes no argument and returns an int.
	 */
	int setTimeOut();
	
	URL serviceURL(Context context)
			throws ProtocolException, IOException;
	
	/**
	 * Decide which APN to used.
	 */
	ApnNode setUseApn(Context context);
	/**
	 * Set the request headers.
	 */
	void setRequestProperty(HttpURLConnection connection)
			throws SocketTimeoutException, IOException;
	
	/** 
	 * The request method.
	 */
	
	public enum Method {
		GET,POST
	}
}
