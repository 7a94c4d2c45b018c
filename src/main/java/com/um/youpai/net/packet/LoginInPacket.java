/*
 * Parses the login reply. The reply is read in a fixed order: version, response code, message,
 * then the account number, phone, email and nickname strings. Until httpResponse has run, every
 * getter returns null.
 */
package com.um.youpai.net.packet;

import com.um.http.OutPacket;
import com.um.youpai.net.YoupiUICallBack;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 用户账号登录获取回执数据
 */
public class LoginInPacket extends BaseInPacket {
    private String umNo;
    private String phone;
    private String email;
    private String nickName;

    public LoginInPacket(YoupiUICallBack uiBack, int token) {
        super(uiBack, token);
    }

    public String getUmNo() {
        return umNo;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public void httpResponse(ByteBuffer responseBytes, String encoding, boolean cryptographic,
            boolean responseFinish, int id, OutPacket out) {
        ByteBuffer buffer = responseBytes;
        ((Buffer) buffer).flip();
        mVersion = buffer.getInt();
        responseCode = buffer.getInt();
        responseMes = getString(buffer, encoding);
        // These four strings must be read in exactly this order. Swapping any two would assign
        // each value to the wrong field.
        umNo = getString(buffer, encoding);
        phone = getString(buffer, encoding);
        email = getString(buffer, encoding);
        nickName = getString(buffer, encoding);
    }
}
