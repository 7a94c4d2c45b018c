/*
 * Builds the create-album request from a version, a user id, an album id, a name and a
 * description, in that order, and posts it to the create path.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

public class CreateAlbumOutPacket extends BaseOutPacket {
	private final String mUid;
	private final String mAlbumName;
	private String mAlbumDes;
	private long mAlbumId;

	public CreateAlbumOutPacket(String uId, String folder, String des, long albumId) {
		// Uses LVBuilder's no-argument constructor, where the other packets pass a maximum length.
		mUid = uId;
		mAlbumName = folder;
		mAlbumDes = des;
		mAlbumId = albumId;
	}

	@Override
	public boolean fillData(OutputStream stream, Context context)
			throws IOException {
		putInteger(VERSION);
		putString(mUid);
		putLong(mAlbumId);
		putString(mAlbumName);
		putString(mAlbumDes);
		writeInOutStream(stream);
		return true;
	}

	@Override
	public String getFile(Context context) {
		// This path carries a "/Photo" prefix that the other album paths lack.
		return "/Photo/Ablums/Create.aspx";
	}

}
