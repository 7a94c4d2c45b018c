/*
 * Builds the change-password request. It sends the old password in login form, the new one in
 * registration form, and a check value computed over both.
 */
package com.um.account.packet;

import android.content.Context;

import com.um.account.UMAccountUtil;
import com.um.sec.UMSec;
import com.um.youpai.tv.utils.Util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 修改密码 
 * 
 */
public class ModifyPwdOutPacket extends UMAccountOutPacket {

	private static final int TAG_CRET = 4;

	private static final int TAG_NEW_PWD = 3;

	private static final int TAG_OLD_PWD = 2;

	protected final String mUMNO;

	private final String mOldPwd;

	private final String mNewPwd;

	public ModifyPwdOutPacket(String umno, String oldPassword, String newPassword) {
		super(1024);
		mUMNO = umno;
		mOldPwd = oldPassword;
		mNewPwd = newPassword;
	}

	@Override
	protected String getFile() {
		return "/acc/setPwd.aspx";
	}

	@Override
	public boolean fillData(OutputStream os, Context c) throws IOException {
		putString(TAG_UM_NO, mUMNO);

		UMSec sec = new UMSec();
		// The login form of the old password is derived with the UM number. The same UMSec
		// instance is reused for all three derivations.
		String psd = UMAccountUtil.getLoginPwd(mOldPwd, mUMNO, sec);
		putString(TAG_OLD_PWD, psd);

		// 新的密码注册方式加密
		psd = UMAccountUtil.getRegPwd(mNewPwd, sec);
		putString(TAG_NEW_PWD, psd);

		String oldLocalPwd = UMAccountUtil.getRegPwd(mOldPwd, sec);
		// 满足校验
		String cret = Util.MD5String(oldLocalPwd, psd);
		putString(TAG_CRET, cret);

		writeInOutStream(os);
		return true;
	}
}
