/*
 * Handles the reply to an image upload and passes the result to a ProgressCallBack, together with
 * the engine id set through setEngineId. Both a response and a network error first call
 * stopVirtualUpdate on the UploadImageOutPacket that sent the request, so the out packet passed in
 * must be of that type.
 */
package com.um.youpai.net.packet;

import com.um.http.OutPacket;
import com.um.youpai.net.ProgressCallBack;
import com.um.youpai.tv.data.UMImage;

import java.nio.ByteBuffer;

public class UploadImageInPacket extends BaseInPacket {

	private final ProgressCallBack mCallBack;
	private final UMImage mImage;
	private int mEngineId;

	public UploadImageInPacket(UMImage image, ProgressCallBack mBack) {
		super(null, 0);
		mCallBack = mBack;
		mImage = image;
	}

	public void setEngineId(int engineId) {
		mEngineId = engineId;
	}

	public void onNetError(int responseCode, String errorDesc, int type,
			OutPacket out) {
		((UploadImageOutPacket) out).stopVirtualUpdate();
		mCallBack.onError(responseCode, mImage, mEngineId, errorDesc);
	}

	public void onSuccessful() {
		if (responseCode == 0) {
			mCallBack.onSuccessful(mImage, mEngineId);
		} else {
			mCallBack.onError(responseCode, mImage, mEngineId, responseMes);
		}
	}

	public void onCancel(OutPacket out) {
	}

	@Override
	public void httpResponse(ByteBuffer readBuffer, String encoding,
			boolean isCrpty, boolean responseFinish, int engineId, OutPacket out) {

		((UploadImageOutPacket) out).stopVirtualUpdate();

		ByteBuffer acc = readBuffer;
		acc.flip();// This method makes it possible to read what has been
					// written into the buffer
		mVersion = acc.getInt();
		responseCode = acc.getInt();

		// On success, the head int and id long follow the code and come before the message, so the
		// message is read only after they are consumed. On failure, the message directly follows
		// the code.
		if (responseCode == 0) {
			int head = readBuffer.getInt();
			long id = readBuffer.getLong();
			if (null != mImage) {
				mImage.setServiceId(id);
			}
		}
		responseMes = getString(acc, encoding);

	}

}
