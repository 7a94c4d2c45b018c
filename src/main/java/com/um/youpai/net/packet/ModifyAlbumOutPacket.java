package com.um.youpai.net.packet;

import android.content.Context;

public class ModifyAlbumOutPacket extends CreateAlbumOutPacket {

    /**
     * 修改相册
     * 
     * @param uid 用户id
     * @param albumName 新相册名
     * @param albumDes 新相册功能介绍
     * @param albumId 需要修改的相册id
     */
    public ModifyAlbumOutPacket(String uid, String albumName, String albumDes, long albumId) {
        super(uid, albumName, albumDes, albumId);
    }

    @Override
    public String getFile(Context context) {
        return "/Ablums/Update.aspx";
    }
}
