/*
 * Builds the request that submits the reset code together with a new password. Like the
 * find-password request, it wraps the name in a UMAccount to derive the user type. It then sends
 * the type, the name, the received code and the new password in tag order.
 */
package com.um.account.packet;

import android.content.Context;

import com.um.account.UMAccount;
import com.um.account.UMAccountUtil;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 重置密码
 * 
 */
public class ResetPwdOutPacket extends UMAccountOutPacket {

	// 用户类型 1 手机号 2 邮箱
	private static final int TAG_USE_TYPE = 1;

	// 用户账户用户名
	private static final int TAG_USE_NAME = 2;

	// 验证码
	private static final int TAG_CODE = 3;

	// 新密码
	private static final int TAG_NEW_PWD = 4;

	// 合并用户名字、类型、验证码接收类型
	private UMAccount account = null;

	// 验证码
	private String mCode = null;

	// 新密码
	private String mNewPwd = null;

	public ResetPwdOutPacket(String name, String newPwd, String code) {
		super();
		account = new UMAccount(name, null);
		mNewPwd = newPwd;
		mCode = code;
	}

	@Override
	public boolean fillData(OutputStream os, Context c) throws IOException {

		putInteger(TAG_USE_TYPE, account.getUserType());
		putString(TAG_USE_NAME, account.getName());
		putString(TAG_CODE, mCode);
		// 密码
		putString(TAG_NEW_PWD, UMAccountUtil.getRegPwd(mNewPwd, null));

		writeInOutStream(os);

		return true;
	}

	@Override
	protected String getFile() {
		return "/resetpwd/submitFindPwdCode.aspx";
	}

}
