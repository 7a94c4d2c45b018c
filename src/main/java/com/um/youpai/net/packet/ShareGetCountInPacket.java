/*
 * Parses the reply to the share count request: after the common header of version, integer
 * response code and message, it reads one integer with the number of shares and exposes it through
 * getShareCount.
 */
package com.um.youpai.net.packet;

import com.um.http.OutPacket;
import com.um.youpai.net.YoupiUICallBack;

import java.nio.ByteBuffer;

public class ShareGetCountInPacket extends BaseInPacket {
    private int shareCount;

    public ShareGetCountInPacket(YoupiUICallBack mBack, int mToken) {
        super(mBack, mToken);
    }

    @Override
    public void httpResponse(ByteBuffer readBuffer, String encoding,
            boolean isCrpty, boolean responseFinish, int engineId, OutPacket out) {
        ByteBuffer acc = readBuffer;
        acc.flip();
        mVersion = acc.getInt();
        responseCode = acc.getInt();
        responseMes = getString(acc, encoding);
        shareCount=acc.getInt();
    }
    public int getShareCount(){
        return this.shareCount;
    }

}
