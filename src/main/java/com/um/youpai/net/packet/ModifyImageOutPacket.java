/*
 * Reuses CreateAlbumOutPacket's constructor and body for an image's name, description and id,
 * overriding only the request path.
 */
package com.um.youpai.net.packet;

import android.content.Context;

public class ModifyImageOutPacket extends CreateAlbumOutPacket {


    public ModifyImageOutPacket(String uid, String imageName, String imageDes, long imageId) {
        super(uid, imageName, imageDes, imageId);
    }

    @Override
    public String getFile(Context context) {
        return "/Photos/update.aspx";
    }
}
