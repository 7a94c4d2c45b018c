/*
 * Receives a picture download in chunks, writes each chunk into a UMImage and reports progress on
 * the main thread. The first call parses a header of version, one-byte response code, message,
 * then the image id, name, description, type and size. Later calls skip the header because
 * parseHead is cleared. After each chunk is handed to UMImage.save, the packet posts itself to
 * mainHandler, and its run computes the percentage.
 */
package com.um.youpai.net.packet;

import android.os.Handler;
import android.os.Looper;

import com.um.http.OutPacket;
import com.um.youpai.net.ProgressCallBack;
import com.um.youpai.tv.data.UMImage;

import java.nio.ByteBuffer;

public class SyncImageInPacket extends BaseInPacket implements Runnable {
	private static final Handler mainHandler = new Handler(
			Looper.getMainLooper());
	private final ProgressCallBack mCallBack;
	private UMImage mImage;
	private boolean parseHead = Boolean.TRUE;
	private int mEngineId;
	private final String mUMNO;

	public SyncImageInPacket(ProgressCallBack mBack, UMImage request,
			String umno, int token) {
		super(null, token);
		mImage = request;
		mCallBack = mBack;
		mUMNO = umno;
	}

	@Override
	public boolean useCache() {
		return Boolean.FALSE;
	}

	@Override
	public void httpResponse(ByteBuffer readBuffer, String encoding,
			boolean isCrpty, long length, OutPacket out) {

	}

	@Override
	public void httpResponse(ByteBuffer buffer, String encoding,
			boolean isCrpt, boolean responseFinish, int engineId, OutPacket out) {

		if (null == buffer) {
			return;
		}
		// pos is the number of bytes written before flip, so pos minus the read position is the
		// payload length. For example, with 4096 bytes written and a 300-byte header read, 3796
		// bytes are saved.
		int pos = buffer.position();
		buffer.flip();// This method makes it possible to read what has been
						// written into the buffer

		if (parseHead) {
			mVersion = buffer.getInt();
			// Unlike the other replies, the response code here is a single byte.
			responseCode = buffer.get();
			responseMes = getString(buffer, encoding);
			parseHead = Boolean.FALSE;
			mEngineId = engineId;

			if (responseCode != 0) {
				return;
			}
			int tail = buffer.getInt();
			long id = buffer.getLong();
			if (null == mImage) {
				mImage = new UMImage(id, mUMNO);
			}
			mImage.setServiceId(id);
			mImage.setName(getString(buffer, encoding));
			mImage.setDescription(getString(buffer, encoding));
			mImage.setType(getString(buffer, encoding));
			mImage.setSize(buffer.getInt());
		}

		mImage.save(buffer.array(), buffer.position(),
				pos - buffer.position());

		mainHandler.post(this);

	}

	@Override
	public void run() {
		if (mCallBack != null) {
			// The percentage is the current position over the size; for example, position 512 of
			// 2048 gives 25.
			mCallBack.onProgressUp((int) (mImage.getCurrentPos() * 100 / mImage
					.getSize()), mImage, mEngineId);
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int type,
			OutPacket out) {
		if (mCallBack != null) {
			mCallBack.onError(responseCode, mImage, mEngineId, errorDesc);
		}

	}

	@Override
	public void onSuccessful() {
		if (mCallBack != null) {
			if (responseCode == 0) {
				mImage.setCurrentPos(0);
				mCallBack.onSuccessful(mImage, mEngineId);
			} else {
				mCallBack.onError(responseCode, mImage, mEngineId,
						responseMes);
			}
		}
	}
}
