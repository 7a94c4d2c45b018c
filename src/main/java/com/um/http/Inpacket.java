package com.um.http;

import java.nio.ByteBuffer;

/**
 * Receives the outcome of an HTTP request. Each callback is passed the OutPacket that issued it.
 */
public interface Inpacket {
	public void httpResponse(ByteBuffer byteBuffer,String responseCode,
			boolean modified, long netDataSize, OutPacket method) ;
	public void httpResponse(ByteBuffer byteBuffer, String responseCode,
			boolean modified, boolean cookies, int cookiesSet,
			OutPacket method) ;

	public void onNetError(int errorType, String msg, int type, OutPacket method) ;
	public void onSuccessful() ;
	public void onCacel(OutPacket method);
	public boolean useCache() ;
}
