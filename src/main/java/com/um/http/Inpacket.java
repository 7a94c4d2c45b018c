/*
 * Callback contract for an HTTP exchange: two response forms with the body in a ByteBuffer and the
 * OutPacket sent, error, success and cancel notices, and useCache.
 */
package com.um.http;

import java.nio.ByteBuffer;

public interface Inpacket {
	public void httpResponse(ByteBuffer byteBuffer,String encoding,
			boolean modified, long netDataSize, OutPacket outPacket) ;
	public void httpResponse(ByteBuffer byteBuffer, String encoding,
			boolean encrypted, boolean responseFinish, int engineId,
			OutPacket outPacket) ;

	public void onNetError(int errorType, String msg, int type, OutPacket outPacket) ;
	public void onSuccessful() ;
	public void onCancel(OutPacket outPacket);
	public boolean useCache() ;
}
