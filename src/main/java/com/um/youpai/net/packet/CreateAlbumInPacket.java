/*
 * Parses the create-album reply and reads the header itself. After the version and code, a success
 * carries an 8-byte server id that is stored into the given UMImageDir, and a failure carries a
 * length-prefixed message.
 */
package com.um.youpai.net.packet;

import com.um.http.OutPacket;
import com.um.youpai.net.YoupiUICallBack;
import com.um.youpai.tv.data.UMImageDir;

import java.nio.ByteBuffer;

public class CreateAlbumInPacket extends BaseInPacket {

	private UMImageDir mDir;
	public CreateAlbumInPacket(YoupiUICallBack uiBack, UMImageDir dir, int token) {
		super(uiBack, token);
		this.mDir = dir;
	}

	@Override
	public void httpResponse(ByteBuffer responseBytes, String encoding,
			boolean encrypted, boolean responseFinish, int engineId,
			OutPacket outPacket) {
		// The base header is not reused because a successful reply has no message string between
		// the code and the id.
		responseBytes.flip();
		mVersion = responseBytes.getInt();
		this.responseCode = responseBytes.get();
		if (this.responseCode == RESPONSE_SUCCESS) {
			mDir.setServiceId(responseBytes.getLong());
		} else {
			responseMes = getString(responseBytes, encoding);
		}
	}
	
	/**
	 * Returns 0 when no directory was given.
	 */
	public long getServiceResponseId(){
		return mDir == null ? 0 : mDir.getServiceId();
	}
	
}
