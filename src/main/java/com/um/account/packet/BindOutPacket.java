/*
 * Builds the request bodies for binding and unbinding an email or phone on an account. The nested
 * variants do not override fillData, so each sends the same three fields (UM number, login
 * password, target) and differs only in the endpoint path its getFile returns. The target is an
 * email, a phone number or a verification code, depending on the variant. The base getFile returns
 * null, so only the nested subclasses name an endpoint.
 */
package com.um.account.packet;

import android.content.Context;
import android.text.TextUtils;

import com.um.account.UMAccount;

import java.io.IOException;
import java.io.OutputStream;

public class BindOutPacket extends UMAccountOutPacket {

	protected UMAccount mAccount;

	protected String mBindTarget;

	/**
	 * Protected, so callers must pick one of the nested variants; 512 is handed to the TLVBuilder
	 * constructor.
	 */
	protected BindOutPacket(UMAccount account, String bindTarget) {
		super(512);
		mAccount = account;
		mBindTarget = bindTarget;
	}

	@Override
	protected String getFile() {
		return null;
	}

	@Override
	public boolean fillData(OutputStream os, Context c) throws IOException {

		// Fields are written in tag order 1, 2, 3 and then flushed to the stream by
		// writeInOutStream. A null account fails here, before anything reaches the stream.
		putString(TAG_UM_NO, mAccount.getUMNO());
		putString(TAG_PWD, mAccount.getLoginPwd());
		putString(TAG_BIND_TARGET, mBindTarget);

		writeInOutStream(os);

		return true;
	}

	private static final int TAG_BIND_TARGET = 3;

	private static final int TAG_PWD = 2;

	public static class BindEmailOutPacket extends BindOutPacket {

		public BindEmailOutPacket(UMAccount account, String bindTarget) {
			super(account, bindTarget);
		}

		@Override
		protected String getFile() {
			return "/ibind/bindMail.aspx";
		}

	}

	public static class BindConfirmOutPacket extends BindOutPacket {

		/**
		 * The verification code travels in the bind-target field (tag 3) rather than under a tag
		 * of its own.
		 */
		public BindConfirmOutPacket(UMAccount account, String code) {
			super(account, code);
		}

		@Override
		protected String getFile() {
			return "/ibind/submitMobileBindCode.aspx";
		}

	}

	public static class BindPhoneOutPacket extends BindOutPacket {
		public BindPhoneOutPacket(UMAccount account, String bindTarget) {
			super(account, bindTarget);
		}

		@Override
		protected String getFile() {
			return "/ibind/bindMobile.aspx";
		}

	}

	public static class UNBindComfirmOutPacket extends BindOutPacket {
		public UNBindComfirmOutPacket(UMAccount account, String code) {
			super(account, code);
		}

		@Override
		protected String getFile() {
			return "/ibind/submitMobileUnbindCode.aspx";
		}

	}

	public static class UNBindPhoneOutPacket extends BindOutPacket {

		public UNBindPhoneOutPacket(UMAccount account, String phone) {
			super(account, phone);
			// A null or empty phone falls back to the phone stored on the account, so an unbind
			// can be requested without repeating the number.
			if (TextUtils.isEmpty(phone)) {
				mBindTarget = account.getPhone();
			}
		}

		@Override
		protected String getFile() {
			return "/ibind/unbindMobile.aspx";
		}

	}

	public static class UNBindEmailOutPacket extends BindOutPacket {

		public UNBindEmailOutPacket(UMAccount account, String unBindEmail) {
			super(account, unBindEmail);
			// Same fallback as the phone variant, applied to the email stored on the account.
			if (TextUtils.isEmpty(mBindTarget)) {
				mBindTarget = account.getEmail();
			}
		}

		@Override
		protected String getFile() {
			return "/ibind/unbindMail.aspx";
		}

	}

}
