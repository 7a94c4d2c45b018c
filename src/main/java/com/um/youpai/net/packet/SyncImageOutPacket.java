/*
 * Requests the download of one stored picture by its service id from Download.aspx. The body holds
 * the version, the user number, a constant 1 and the id.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import com.um.youpai.tv.data.UMImage;
import com.um.youpai.tv.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public class SyncImageOutPacket extends BaseOutPacket {

	protected final UMImage image;

	private final String mUserId;

	public SyncImageOutPacket(UMImage image, String umno) {
		super();
		this.image = image;
		mUserId = umno;
	}

	public boolean fillData(OutputStream os, Context applicationContext)
			throws IOException {
		putInteger(VERSION);
		putString(mUserId);
		putInteger(1);
		putLong(image.getServiceId());
		writeInOutStream(os);
		return true;
	}

	@Override
	public String getFile(Context applicationContext) {
		return "/Photos/Download.aspx";
	}

	@Override
	public void setRequestProperty(HttpURLConnection conn)
			throws SocketTimeoutException, IOException {

		if (null != image) {
			long startPoint = image.getCurrentPos();
			// When part of the image is already saved, a Range header such as bytes=1024- asks the
			// server to resume from that offset. At position 0 no header is added, so the whole
			// file is requested.
			if (startPoint > 0) {
				conn.addRequestProperty(
						"Range",
						Util.appendString("bytes=",
								String.valueOf(startPoint), "-"));
			}
		}
	}

}
