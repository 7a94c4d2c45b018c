/*
 * Reads the upload reply, which carries only the common header of version, integer response code
 * and message. When a callback was given, it forwards a cancellation to that callback with this
 * packet's token.
 */
package com.um.youpai.net.packet;

import com.um.http.OutPacket;
import com.um.youpai.net.YoupiUICallBack;

import java.nio.ByteBuffer;

public class ShareUploadInPacket extends BaseInPacket {

	public ShareUploadInPacket(YoupiUICallBack mBack, int mToken) {
		super(mBack, mToken);
	}

	@Override
	public void httpResponse(ByteBuffer readBuffer, String encoding,
			boolean isCrpty, boolean responseFinish, int engineId,
			OutPacket out) {

		ByteBuffer acc = readBuffer;
		acc.flip();
		mVersion = acc.getInt();
		responseCode = acc.getInt();
		responseMes = getString(acc, encoding);

	}
	
	@Override
    public void onCancel(OutPacket out) {
        if (mBack != null) {
            mBack.onCancel(out, mToken);
        }
    }

}
