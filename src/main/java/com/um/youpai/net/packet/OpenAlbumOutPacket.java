/*
 * Builds the request that opens a cloud album. It sends the version, the user id and the album id,
 * then the ids of images the client asks to leave out, to /Ablums/View.aspx.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class OpenAlbumOutPacket extends BaseOutPacket {

    private final String mUserId;
    private final long mAlbumId;
    private final ArrayList<Long> ignoreIds;

    public OpenAlbumOutPacket(String userId, long albumId, ArrayList<Long> ignoreImageId) {
        mUserId = userId;
        mAlbumId = albumId;
        ignoreIds = ignoreImageId;
    }

    @Override
    public String getFile(Context context) {
        return "/Ablums/View.aspx";
    }

    @Override
    public boolean fillData(OutputStream output, Context context) throws IOException {
        putInteger(VERSION);
        putString(mUserId);
        putLong(mAlbumId);
        // A null list counts the same as an empty one.
        int ignoreCount = ignoreIds == null ? 0 : ignoreIds.size();
        if (ignoreCount == 0) {
            // With no ids to leave out, the body ends with two zero ints (8 bytes). A non-empty
            // list writes its count followed by each id as a long, so two ids add 4 + 16 bytes.
            putInteger(0).putInteger(0);
        } else {
            putInteger(ignoreCount);
            for (Long ignoreId : ignoreIds) {
                putLong(ignoreId);
            }
        }
        writeInOutStream(output);
        return true;
    }
}
