/*
 * Turns an account into the registration request: fillData writes the user type, name and
 * registration password as tagged fields, then the detail's type and the detail's own fields, and
 * finally writes everything to the request stream.
 */
package com.um.account.packet;

import android.content.Context;

import com.um.account.UMAccount;
import com.um.account.UserInfor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 用户注册
 * 
 */
public class RegisterOutPacket extends UMAccountOutPacket {

	// 用户账户
	protected UMAccount mAccount = null;

	public RegisterOutPacket(UMAccount account) {
		super();
		mAccount = account;
	}

	@Override
	protected String getFile() {
		return "/acc/reg.aspx";
	}

	@Override
	public boolean fillData(OutputStream os, Context c) throws IOException {

		// 用户类型
		putInteger(TAG_USER_TYPE, mAccount.getUserType());

		// 用户名
		putString(TAG_USER_NAME, mAccount.getName());

		// 密码
		putString(TAG_USER_PSD, mAccount.getRegPwd());
		UserInfor infor = mAccount.getDetail();
		// With no detail, type 0 is sent and no detail fields follow.
		if (infor == null) {
			putInteger(TAG_USER_INFOR, 0);
		} else {
			// 注册信息
			putInteger(TAG_USER_INFOR, infor.getType());
			// 注册的邮箱或者电话

			infor.fillData(this);
		}

		writeInOutStream(os);

		return true;
	}

}
