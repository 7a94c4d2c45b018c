/*
 * Builds the set-user-info request from an account. fillData always sends the UM number and login
 * password. Only when the account carries a UserInfor does it add that info's type and let the
 * info object write its own fields into this same builder; with a null detail, only the
 * credentials are sent.
 */
package com.um.account.packet;

import android.content.Context;

import com.um.account.UMAccount;
import com.um.account.UserInfor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 设置用户信息
 * 
 */
public class ModifyUserOutPacket extends UMAccountOutPacket {

	private static final int TAG_UM_PWD = 2;

	private static final int TAG_UM_USER_TYPE = 9;
	private UMAccount mAccount = null;

	public ModifyUserOutPacket(UMAccount account) {
		super();
		mAccount = account;
	}

	@Override
	protected String getFile() {
		return "/acc/setInfo.aspx";
	}

	@Override
	public boolean fillData(OutputStream os, Context c) throws IOException {
		putString(TAG_UM_NO, mAccount.getUMNO());
		putString(TAG_UM_PWD, mAccount.getLoginPwd());
		UserInfor infor = mAccount.getDetail();
		if (infor != null) {
			putInteger(TAG_UM_USER_TYPE, infor.getType());
			infor.fillData(this);
		}
		writeInOutStream(os);
		return true;
	}
}
