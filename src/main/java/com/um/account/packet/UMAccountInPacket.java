/*
 * Base response handler for account requests. The HTTP layer feeds the body to httpResponse, which
 * decodes the TLV code and message. The success, error and cancel hooks forward to the
 * AccountUICallBack with the token given at construction, so the UI can tell concurrent requests
 * apart. Subclasses override httpResponse to read more tags and expose them through getters.
 */
package com.um.account.packet;

import com.um.account.mgr.AccountUICallBack;
import com.um.http.Inpacket;
import com.um.http.OutPacket;
import com.um.http.TLVParser;
import com.um.youpai.tv.utils.CrashHandler;

import java.nio.ByteBuffer;

/**
 * UMAccount InPacket
 * 
 */
public class UMAccountInPacket implements Inpacket {

    protected static final int OPERATE_SUCCESSFUL = 0;
    protected static final int OPERATE_FAILURE = 1;

    /**
     * TAG which UIBackListener can be Get. 1=>operating code. 2=> operating
     * Message
     */
    protected static final int TAG_RESPONSE_CODE = 0x001;

    // The message server Responded
    protected static final int TAG_RESPONSE_MSG = 0x002;

    // 解析得到的返回的code值
    protected int mResponseCode = 0;
    // 服务器返回的消息
    protected String mMessage = null;

    private AccountUICallBack mUIBack = null;
    // 编号
    private int mToken = -1;

    /**
     * The callback must be non-null, because every forwarding hook dereferences it without a
     * check.
     */
    public UMAccountInPacket(AccountUICallBack uiBack, int token) {
        mUIBack = uiBack;
        mToken = token;
    }

    @Override
    public void httpResponse(ByteBuffer responseBytes, String responseEncodingType, boolean encryptContent, boolean bodyFull, int engineId, OutPacket outPacket) {
        TLVParser mParser = new TLVParser();
        mParser.parse(responseBytes, responseEncodingType);
        try {
            mResponseCode = mParser.getAsInteger(TAG_RESPONSE_CODE);
            mMessage = mParser.getAsString(TAG_RESPONSE_MSG);
        } catch (Exception e) {
            CrashHandler.recordNorMalException(e);
        }
    }

    /**
     * This overload is empty, so a response delivered through it updates nothing, and the code and
     * message stay at 0 and null.
     */
    @Override
    public void httpResponse(ByteBuffer responseBytes, String responseEncodingType, boolean bodyFull, long requestID, OutPacket outPacket) {

    }

    @Override
    public void onCancel(OutPacket out) {
        mUIBack.onCancel(out, mToken);
    }

    @Override
    public void onNetError(int httpStatusCode, String response, int step, OutPacket outPacket) {
        mUIBack.onNetError(httpStatusCode, response, outPacket, mToken);
    }

    @Override
    public void onSuccessful() {
        // Passes this object itself, so the receiver can cast it to the concrete subclass and read
        // its parsed fields.
        mUIBack.onSuccessful(this, mToken);
    }

    @Override
    public boolean useCache() {
        return true;
    }

    /**
     * 获取响应的状态值
     * 
     * @return
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * 获取响应的消息值
     * 
     * @return
     */
    public String getResponseMsg() {
        return mMessage;
    }
}
