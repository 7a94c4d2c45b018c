/*
 * Builds the account login request. It holds a UMAccount, writes a fixed version 1, the user type,
 * the name and the login password, and sends it over https. The path gets a /youpai prefix and
 * port 9003 in test mode.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import com.um.account.UMAccount;
import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 用户账号登录
 */
public class LoginOutPacket extends BaseOutPacket {
    private UMAccount mAccount;
    protected static final String HOST = IConstants.TEST_SERVICE ? "test.host.example"
            : "service.host.example";
    protected static final int PORT = IConstants.TEST_SERVICE ? 9003 : -1;

    /**
     * 创建账户登录数据包
     * 
     * @param umAccount 账户信息，详见 {@link UMAccount}
     */
    public LoginOutPacket(UMAccount umAccount) {
        mAccount = umAccount;
    }

    public LoginOutPacket(String name, String unHidePs) {
        // Wraps the plain name and password in a UMAccount. The body is then filled from that
        // account's getters.
        this(new UMAccount(name, unHidePs));
    }

    @Override
    public boolean fillData(OutputStream output, Context context) throws IOException {
        // The version written here is the literal 1, not VERSION.
        putInteger(1);
        putInteger(mAccount.getUserType());
        putString(mAccount.getName());
        putString(mAccount.getLoginPwd());
        writeInOutStream(output);
        return true;
    }

    @Override
    public String getFile(Context context) {
        return "/User/Login.aspx";
    }

    @Override
    public URL serviceURL(Context context) throws ProtocolException, IOException {
        String params = getGeneralParams(context).replaceAll(" ", "%20");
        return new URL("https", HOST, PORT, Util.appendString(
                IConstants.TEST_SERVICE ? "/youpai" : "", getFile(context), "?", params));
    }
}
