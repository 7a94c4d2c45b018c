/*
 * Parses the reply to a timeline share: the version, the response code and the message. On success
 * it then reads past an int and three strings, so the read position ends after them.
 */
package com.um.youpai.net.packet;

import com.um.http.OutPacket;
import com.um.youpai.net.YoupiUICallBack;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SaveTimeLineInPacket extends BaseInPacket {

    public SaveTimeLineInPacket(YoupiUICallBack uiBack, int token) {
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
        if (responseCode == 0) {
            // share id, title, content and date are read but not used
            buffer.getInt();
            getString(buffer, encoding);
            getString(buffer, encoding);
            getString(buffer, encoding);
        }
    }
}
