package com.um.account.packet;

import com.um.account.mgr.AccountUICallBack;
import com.um.http.OutPacket;
import com.um.http.TLVParser;
import com.um.youpai.tv.utils.CrashHandler;

import java.nio.ByteBuffer;

/**
 * User Account Register response In Packet.
 * 
 * If you Use This {@link AccountUICallBack} as parameter to initial this
 * InPacket then You can get response the registered UMNO. 
 * 
 */
public class RegisterInPacket extends UMAccountInPacket {

    // Respond this Account's um_no
    private static final int TAG_RESPONSE_UM_NO = 0x003;

    private String umNO = null;

    public RegisterInPacket(AccountUICallBack uiBack, int token) {
        super(uiBack, token);
    }

    @Override
    public void httpResponse(ByteBuffer responseBytes, String responseEncodingType, boolean encryptContent, boolean bodyFull, int engineId, OutPacket outPacket) {
        // 解析数据表
        TLVParser mParser = new TLVParser();
        mParser.parse(responseBytes, responseEncodingType);
        try {
            mResponseCode = mParser.getAsInteger(TAG_RESPONSE_CODE);
            mMessage = mParser.getAsString(TAG_RESPONSE_MSG);
            umNO = mParser.getAsString(TAG_RESPONSE_UM_NO);
        } catch (Exception e) {
            CrashHandler.recordNorMalException(e);
        }

    }

    /**
     * 获得服务器返回的响应 UMNO
     */
    public String getResponseUmNO() {
        return umNO;
    }
}
