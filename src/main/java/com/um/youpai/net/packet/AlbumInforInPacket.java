/*
 * Parses the album-summary reply. After the base class reads the common header, a successful reply
 * carries the image count, the album count and the used size, read in that order as three 4-byte
 * integers.
 */
package com.um.youpai.net.packet;

import com.um.http.OutPacket;
import com.um.youpai.net.YoupiUICallBack;

import java.nio.ByteBuffer;

public class AlbumInforInPacket extends BaseInPacket {

	private int albumCount = 0;
	private int imageCount = 0;
	private long useSize = 0L;

	public AlbumInforInPacket(YoupiUICallBack uiBack, int token) {
		super(uiBack, token);
	}

	@Override
	public void httpResponse(ByteBuffer responseBytes, String encoding,
			boolean encrypted, boolean responseFinish, int engineId,
			OutPacket outPacket) {
		super.httpResponse(responseBytes, encoding, encrypted, responseFinish,
				engineId, outPacket);
		// On a non-zero response code, no payload is read and all three values stay 0.
		if (this.responseCode == RESPONSE_SUCCESS) {
			imageCount = responseBytes.getInt();
			albumCount = responseBytes.getInt();
			// The used size is read with getInt, so it holds a signed 32-bit value widened to
			// long.
			useSize = responseBytes.getInt();
		}
	}

	public int getAlbumCount() {
		return albumCount;
	}

	public int getImageCount() {
		return imageCount;
	}

	public long getUseSize() {
		return useSize;
	}

}
