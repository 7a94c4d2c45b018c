/*
 * Builds the request that deletes cloud images. The body holds the protocol version, the user id,
 * then a count and the service id of each given image, and is written to the output stream for
 * /Photos/Delete.aspx.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import com.um.youpai.tv.data.UMImage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * <br>功能简述: 删除图片
 */

public class DeleteImageOutPacket extends BaseOutPacket {
    private final String mUID;

    private final ArrayList<UMImage> mDeleteId;

    /**
     * @param deleteImage 需要删除的云端图片列表
     */
    public DeleteImageOutPacket(String uId, ArrayList<UMImage> deleteImage) {
        mUID = uId;
        mDeleteId = deleteImage;
    }

    @Override
    public String getFile(Context context) {
        return "/Photos/Delete.aspx";
    }

    @Override
    public boolean fillData(OutputStream output, Context context)
            throws IOException {
        putInteger(VERSION);
        putString(mUID);
        // A null list writes neither a count nor any ids, so the body ends after the user id. An
        // empty list writes a count of 0.
        if (mDeleteId != null) {
            putInteger(mDeleteId.size());
            for (UMImage image : mDeleteId) {
                putLong(image.getServiceId());
            }
        }
        writeInOutStream(output);
        return true;
    }
}
