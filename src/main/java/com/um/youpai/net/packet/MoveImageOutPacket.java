/*
 * Builds the batch request that moves images into another cloud album. The body holds the version,
 * the user id, the target album id as a long, then a count and each image's service id, written
 * for /Photos/Move.aspx.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import com.um.youpai.tv.data.UMImage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * <br>功能简述: 批量移动图片
 */
public class MoveImageOutPacket extends BaseOutPacket {
    private final long mCloudDirID;

    private final String mUserId;

    private final ArrayList<UMImage> mMoveIds;

    public MoveImageOutPacket(String uid, long targetAlbumId,
            ArrayList<UMImage> needMoveImageId) {
        // Passes 1024 to the base class constructor, unlike the other out packets here, which use
        // the no-argument constructor.
        super(1024);
        mUserId = uid;
        mCloudDirID = targetAlbumId;
        mMoveIds = needMoveImageId;
    }

    @Override
    public String getFile(Context context) {
        return "/Photos/Move.aspx";
    }

    @Override
    public boolean fillData(OutputStream output, Context context)
            throws IOException {
        putInteger(VERSION);
        putString(mUserId);
        putLong(mCloudDirID);
        // A null list leaves out the count entirely. With two images, for example, the body ends
        // with the int 2 followed by two 8-byte ids.
        if (mMoveIds != null) {
            putInteger(mMoveIds.size());
            for (UMImage image : mMoveIds) {
                putLong(image.getServiceId());
            }
        }
        writeInOutStream(output);
        return true;
    }
}
