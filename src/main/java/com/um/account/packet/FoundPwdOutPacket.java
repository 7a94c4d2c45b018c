/*
 * Builds the find-password request that asks for a reset code. The name is wrapped in a UMAccount
 * only so its user type can be derived (1 for phone, 2 for email, per the tag comment). fillData
 * then sends that type, the name and the caller's receiver type in tag order.
 */
package com.um.account.packet;

import android.content.Context;

import com.um.account.UMAccount;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 找回密码
 * 
 */
public class FoundPwdOutPacket extends UMAccountOutPacket {

	// 用户类型 1 手机号 2 邮箱
	private static final int TAG_USER_TYPE = 1;

	// 用户名
	private static final int TAG_USER_NAME = 2;

	// 验证码接收类型
	private static final int TAG_RECEIVER_TYPE = 3;

	// 合并用户名字、类型、验证码接收类型
	private UMAccount account = null;

	// 验证码接收类型
	protected int mReceiverType = -1;

	public FoundPwdOutPacket(String name, int receiverType) {
		super(256);
		account = new UMAccount(name, null);
		mReceiverType = receiverType;
	}

	@Override
	public boolean fillData(OutputStream os, Context c) throws IOException {

		putInteger(TAG_USER_TYPE, account.getUserType());
		putString(TAG_USER_NAME, account.getName());
		putInteger(TAG_RECEIVER_TYPE, mReceiverType);

		writeInOutStream(os);

		return true;
	}

	@Override
	protected String getFile() {
		return "/resetpwd/findPwd.aspx";
	}
}
