/*
 * Builds the album-info query body from a version, a user id and an album id, in that order, and
 * posts it to the personal-query path.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

public class AlbumInforOutPacket extends BaseOutPacket {
	private final String mUserID;
	private final long mAlbumId;

	public AlbumInforOutPacket(String userId, long albumId) {
		// 128 is passed as the maximum length to the LVBuilder constructor.
		super(128);
		this.mUserID = userId;
		this.mAlbumId = albumId;
	}

	@Override
	public boolean fillData(OutputStream stream, Context context)
			throws IOException {
		putInteger(VERSION);
		putString(mUserID);
		putLong(mAlbumId);
		writeInOutStream(stream);
		return true;
	}

	@Override
	public String getFile(Context context) {
		return "/Ablums/QueryPersonal.aspx";
	}

}
