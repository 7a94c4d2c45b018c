/*
 * Uploads a batch of shared pictures for one user to Upload.aspx. The body starts with the uid and
 * the item count. Each ShareUploadBean then adds its upload time, content, platform and picture
 * extension as strings, followed by the raw file bytes read from picUrl. The files are read only
 * when fillData runs, so they must still exist then.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import com.um.youpai.tv.utils.FileUtil;
import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

public class ShareUploadOutPacket extends BaseOutPacket {

    protected static final String HOST = IConstants.TEST_SERVICE ? "staging.photo-service.example"
            : "api.photo-service.example";
    protected static final int PORT = IConstants.TEST_SERVICE ? 9003 : -1;
    private String uid;
    private ArrayList<ShareUploadBean> list;

    public ShareUploadOutPacket(String uid, ArrayList<ShareUploadBean> list) {
        this.uid = uid;
        this.list = list;
    }

    @Override
    public URL serviceURL(Context applicationContext) throws ProtocolException,
            IOException {
        String param = getGeneralParams(applicationContext);
        param = param.replaceAll(" ", "%20");
        return new URL("http", HOST, PORT, Util.appendString(IConstants.TEST_SERVICE ? "/youpai"
                : "", getFile(applicationContext), "?", param));
    }

    /**
     * Drains the stream into a byte array 512 bytes at a time and closes it. Any exception is
     * printed and null is returned, so a caller gets either all the bytes or null.
     */
    public static byte[] bytes(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buff = new byte[512];
            int length = 0;
            for (;;) {
                length = is.read(buff, 0, buff.length);
                if (length == -1) {
                    break;
                }
                baos.write(buff, 0, length);
            }
            is.close();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean fillData(OutputStream os, Context applicationContext)
            throws IOException {
        putString(this.uid);
        int size = list.size();
        // The count written is the list size, which matches the number of entries the loop below
        // writes.
        size = size > 0 ? size : 0;
        putInteger(size);
        for (ShareUploadBean bean : list) {
            putString(bean.UploadTime);
            putString(bean.Content);
            putString(bean.SNSPlatform);
            putString(bean.PicExt);
            putByteArray(FileUtil.readFile(bean.picUrl));
        }
        writeInOutStream(os);
        return true;
    }

    @Override
    public String getFile(Context applicationContext) {
        return "/Share/Upload.aspx";
    }

    /**
     * picUrl is a local file path passed to FileUtil.readFile; the other fields are sent as text.
     */
    public static class ShareUploadBean {
        public String picUrl;
        public String UploadTime;
        public String Content;
        public String SNSPlatform;
        public String PicExt;
    }
}
