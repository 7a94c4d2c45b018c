/*
 * Builds the second phone-registration request from the verification code, the registration form
 * of the account password, and an optional user-info block. No UM number is sent with it.
 */
package com.um.account.packet;

import android.content.Context;

import com.um.account.UMAccount;
import com.um.account.UserInfor;

import java.io.IOException;
import java.io.OutputStream;

public class PhoneRegSecondStepOutPacket extends UMAccountOutPacket {
	public final int TAG_VERIFY_CODE = 1;
	public final int TAG_PSD = 2;
	public final int TAG_USERINFO_TYPE = 9;

	public final int USERINFO_NO = 0;
	public final int USERINFO_BASE = 2;
	public final int USERINFO_DETAIL = 4;

	private UMAccount mAccount;
	private String verifyCode;
	private UserInfor infor;

	public PhoneRegSecondStepOutPacket(UMAccount mAccount, String verifyCode, UserInfor infor) {
		this.mAccount = mAccount;
		this.verifyCode = verifyCode;
		this.infor = infor;
	}

	@Override
	protected String getFile() {
		return "/acc/phreg2.aspx";
	}

	@Override
	public boolean fillData(OutputStream os, Context c) throws IOException {
		putString(TAG_VERIFY_CODE, verifyCode);
		putString(TAG_PSD, mAccount.getRegPwd());

		// A type field is always present. Without user info it carries USERINFO_NO (0); otherwise
		// it carries the info's own type, and the info appends its fields to this builder.
		if (infor == null) {
			putInteger(TAG_USERINFO_TYPE, USERINFO_NO);
		} else {
			putInteger(TAG_USERINFO_TYPE, infor.getType());
			infor.fillData(this);
		}
		writeInOutStream(os);
		return true;
	}

}
