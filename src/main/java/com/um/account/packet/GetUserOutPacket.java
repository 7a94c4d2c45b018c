/*
 * Builds the get-user-info request: the caller's credentials, the UM number to look up, and a type
 * choosing which set of user fields to return. The constructor resolves the lookup target once,
 * and fillData writes the four fields in tag order before flushing.
 */
package com.um.account.packet;

import android.content.Context;
import android.text.TextUtils;

import com.um.account.UMAccount;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 用户账户信息出包
 * 
 */
public class GetUserOutPacket extends UMAccountOutPacket {

    // 基本信息
    public static final int BASE_INFO = 4;
    // 搜索的um_no
    private static final int TAG_SEARCH_UM_NO = 3;

    // 详细信息
    public static final int DETAIL_INFO = 6;

    // 必须要提供的信息
    public static final int NECESSARY_INFO = 2;
    // TAG UM_PWD
    private static final int TAG_UM_PWD = 2;

    // user type
    private static final int TAG_USER_TYPE = 9;

    // 用户账户
    protected UMAccount mAccount;

    // 服务器需要返回的用户信息的字段类型
    protected int mType = -1;
    protected String mSearchUMno = null;

    public GetUserOutPacket(UMAccount account, int type, String searchUMNO) {
        mAccount = account;
        mType = type;
        // A null or empty search number means the caller is looking up their own account. In that
        // case the account must be non-null, because it is dereferenced here in the constructor.
        if (TextUtils.isEmpty(searchUMNO)) {
            mSearchUMno = mAccount.getUMNO();
        } else {
            mSearchUMno = searchUMNO;
        }
    }

    @Override
    protected String getFile() {
        return "/acc/getInfo.aspx";
    }

    @Override
    public boolean fillData(OutputStream os, Context c) throws IOException {
        putString(TAG_UM_NO, mAccount.getUMNO());
        putString(TAG_UM_PWD, mAccount.getLoginPwd());
        // 要搜索的 TAG_UM_NO
        putString(TAG_SEARCH_UM_NO, mSearchUMno);
        // 用户类型
        putInteger(TAG_USER_TYPE, mType);
        writeInOutStream(os);

        return true;
    }
}
