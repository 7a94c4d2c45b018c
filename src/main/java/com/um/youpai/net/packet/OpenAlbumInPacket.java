/*
 * Parses the reply to opening a cloud album, which lists sub-albums and then images. Each record
 * becomes a UMImageDir or UMImage owned by the account number given at construction. Embedded
 * thumbnail bytes are saved through Util.saveThumbnail, and the saved path is kept on the item.
 * Both lists are created lazily, so they stay null when their count is zero or below.
 */
package com.um.youpai.net.packet;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.um.http.OutPacket;
import com.um.youpai.net.YoupiUICallBack;
import com.um.youpai.tv.data.UMImage;
import com.um.youpai.tv.data.UMImageDir;
import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 打开相册数据包回执
 */
public class OpenAlbumInPacket extends BaseInPacket implements Runnable {
    private ArrayList<UMImageDir> albums;
    private ArrayList<UMImage> images;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String mUMNO;

    public OpenAlbumInPacket(YoupiUICallBack uiBack, String umNO, int token) {
        super(uiBack, token);
        mUMNO = umNO;
    }

    @Override
    public void httpResponse(ByteBuffer responseBytes, String encoding, boolean cryptographic,
            boolean responseFinish, int id, OutPacket out) {
        // The base class handles the buffer first. The album count is then read from wherever it
        // leaves the position.
        super.httpResponse(responseBytes, encoding, cryptographic, responseFinish, id, out);
        // The album section always comes before the image count, so a non-positive album count
        // must still be followed by the image count.
        int albumCounts = responseBytes.getInt();
        if (albumCounts > 0) {
            getAlbums(responseBytes, encoding, albumCounts);
        }
        int imageCounts = responseBytes.getInt();
        if (imageCounts > 0) {
            getImage(responseBytes, encoding, imageCounts);
        }
    }

    /**
     * 解析相册数据
     * 
     * @param bufer 服务器反馈回来的byte buffer
     * @param encoding 编码方式
     * @param count 相册总数
     */
    private void getAlbums(ByteBuffer bufer, String encoding, int count) {
        if (count > 0) {
            boolean debug = IConstants.DEBUG;
            for (int i = 0; i < count; i++) {
                UMImageDir dir = new UMImageDir();
                // Each album record is laid out as: long id, int child count, name, description,
                // long thumbnail id, int data length, type string, then the thumbnail bytes. The
                // type string sits between the length and the bytes it describes.
                dir.setServiceId(bufer.getLong());
                dir.setChildCount(bufer.getInt());
                dir.setName(getString(bufer, encoding));
                dir.setDescription(getString(bufer, encoding));
                UMImage thum = null;
                long imageId = bufer.getLong();
                int dataLength = bufer.getInt();
                // The thumbnail image uses its service id both as the constructor id and as the
                // service id.
                thum = new UMImage(imageId, mUMNO);
                thum.setServiceId(imageId);
                thum.setType(getString(bufer, encoding));
                // The length is read before the type string but applied only after it. A length of
                // 0 or below means no bytes follow and no thumbnail path is set.
                if (dataLength > 0) {
                    byte[] cache = getByteCache(dataLength);
                    // Copies exactly dataLength bytes. saveThumbnail then gets offset 0 and that
                    // length, so any extra room in the cache array is ignored.
                    bufer.get(cache, 0, dataLength);
                    String thumPath = Util
                            .saveThumbnail(cache, imageId, 0, dataLength);
                    thum.setThumbnail(thumPath);
                }
                dir.setThumb(thum);
                if (debug) {
                    Log.i(TAG, dir.toString());
                }
                // The list is created on the first record, with room for count entries. For
                // example, a count of 3 gives capacity 3.
                if (albums == null) {
                    albums = new ArrayList<UMImageDir>(count);
                }
                albums.add(dir);
            }
        }
    }

    private static final String TAG = "OpenAlbumInPacket";

    /**
     * 解析图片数据
     * 
     * @param bufer 服务器反馈回来的byte buffer
     * @param encoding 编码方式
     * @param count 图片总数
     */
    private void getImage(ByteBuffer bufer, String encoding, int count) {
        boolean debug = IConstants.DEBUG;
        for (int i = 0; i < count; i++) {
            // Each image record is laid out as: long id, name, type, int data length, the
            // thumbnail bytes, then the shooting time as a string.
            long serverID = bufer.getLong();
            UMImage image = new UMImage(serverID, mUMNO);
            image.setServiceId(serverID);
            image.setName(getString(bufer, encoding));
            image.setType(getString(bufer, encoding));
            int dataLength = bufer.getInt();
            if (dataLength > 0) {
                byte[] cache = getByteCache(dataLength);
                bufer.get(cache, 0, dataLength);
                String thum = Util.saveThumbnail(cache, serverID, 0, dataLength);
                image.setThumbnail(thum);
            }
            // The shooting time string is parsed with the pattern yyyy-MM-dd HH:mm:ss and must be
            // read after the thumbnail bytes.
            image.setShootingTime(Util
                    .paserDate(getString(bufer, encoding), "yyyy-MM-dd HH:mm:ss"));
            if (images == null) {
                images = new ArrayList<UMImage>(count);
            }
            images.add(image);
            if (debug) {
                Log.i(TAG, image.toString());
            }
        }
    }

    /**
     *
     * @return 获取小图
     */
    public ArrayList<UMImage> getMiniImages() {
        // Returns null rather than an empty list when the reply held no images.
        return images;
    }

    @Override
    public void run() {
    }

    @Override
    public void onSuccessful() {
        // Before logging, a null list counts as 0, so the debug line never throws when a section
        // was empty.
        super.onSuccessful();
        if (IConstants.DEBUG) {
            Log.i(TAG, "cloud dir count is "
                    + (albums == null ? 0 : albums.size())
                    + " image count is "
                    + (images == null ? 0 : images.size()));
        }
    }
}
