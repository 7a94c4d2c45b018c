/*
 * Builds the delete-albums request from a version, a user id, and then a count followed by each
 * album's server id, in a builder with a maximum length of 1024.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import com.um.youpai.tv.data.UMImageDir;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class DeleteAlbumOutPacket extends BaseOutPacket {
	private final String mUID;
	private final ArrayList<UMImageDir> mDeleteId;

	public DeleteAlbumOutPacket(String uId, ArrayList<UMImageDir> deleteAlbumId) {
		super(1024);
		this.mUID = uId;
		this.mDeleteId = deleteAlbumId;
	}

	@Override
	public boolean fillData(OutputStream stream, Context context)
			throws IOException {
		putInteger(VERSION);
		putString(mUID);
		// A null list writes neither count nor ids, so the body ends after the user id. An empty
		// list writes a count of 0. Two albums write 2 and then both ids in list order.
		if (mDeleteId != null) {
			putInteger(mDeleteId.size());
			for (UMImageDir l : mDeleteId) {
				putLong(l.getServiceId());
			}
		}
		writeInOutStream(stream);
		return true;
	}

	@Override
	public String getFile(Context context) {
		return "/Ablums/Delete.aspx";
	}
}
