/*
 * Parses the reply to a new upload. After the common header, a one-byte flag says whether the
 * upload succeeded. Only a positive flag is followed by the share id, the picture URL and a
 * per-platform result table, which is stored in resultMap.
 */
package com.um.youpai.net.packet;

import com.um.http.OutPacket;
import com.um.youpai.net.YoupiUICallBack;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class NewUploadInPacket extends BaseInPacket {

    // 本地上传成功次数
    public int ClientSendFlag;
    // 数据唯一编号
    public int ServerShareID;
    // 上传的图片地址
    public String picUrl;

    /**
     * Maps each platform type to its upload result. A repeated type overwrites the earlier entry.
     */
    public HashMap<Integer, Integer> resultMap = new HashMap<Integer, Integer>();

    public NewUploadInPacket(YoupiUICallBack uiBack, int token) {
        super(uiBack, token);
    }

    @Override
    public void httpResponse(ByteBuffer responseBytes, String encoding, boolean cryptographic,
            boolean responseFinish, int id, OutPacket out) {
        ByteBuffer buffer = responseBytes;
        ((Buffer) buffer).flip();
        mVersion = buffer.getInt();
        responseCode = buffer.getInt();
        responseMes = getString(buffer, encoding);
        // The flag is a single byte, widened with its sign to an int.
        ClientSendFlag = buffer.get();
        // A flag of 0 or below stops parsing here, leaving ServerShareID at 0, picUrl null and
        // resultMap empty.
        if (ClientSendFlag < 1) {
            return;
        } else {
            ServerShareID = buffer.getInt();
            picUrl = getString(buffer, encoding);
            int openSize = buffer.getInt();
            // Pairs of ints follow. With openSize 2 and pairs (1,0),(2,1), for example, the map
            // becomes {1=0, 2=1}.
            for (int i = 0; i < openSize; i++) {
                int openType = buffer.getInt();
                int UploadResult = buffer.getInt();
                resultMap.put(openType, UploadResult);
            }
        }
    }

}
