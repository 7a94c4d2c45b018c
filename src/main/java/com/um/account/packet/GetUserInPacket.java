/*
 * Parses the get-user-info response into plain fields that the UI callback reads through the
 * getters. httpResponse decodes the TLV body and reads the shared code and message tags. It then
 * reads the user type, the returned UM number, and the bound email and phone. Finally it hands the
 * parser and the type to UserInfor, which builds the detail object from them.
 */
package com.um.account.packet;

import android.util.Log;

import com.um.account.UMAccount;
import com.um.account.UserInfor;
import com.um.account.mgr.AccountUICallBack;
import com.um.http.OutPacket;
import com.um.http.TLVParser;
import com.um.youpai.tv.utils.CrashHandler;

import java.nio.ByteBuffer;

/**
 * 用户账户信息返回包说明：
 * 返回用户信息。
 */
public class GetUserInPacket extends UMAccountInPacket {

	private static final int TAG_UM_NO = 0x101;
	// 用户类型
	private static final int TAG_USER_TYPE = 9;

	// 绑定邮箱
	private static final int TAG_BIND_EMAIL = 0x102;

	// 绑定电话
	private static final int TAG_BIND_PHONE = 0x103;

	// 用户信息
	private UserInfor mDetail;
	// 用户类型
	private int mUserType;

	// 返回的um_no
	private String responseUMNO;
	// 绑定邮箱
	private String bindEmail;
	// 绑定电话
	private String bindPhone;

	public GetUserInPacket(AccountUICallBack uiBack, int token) {
		super(uiBack, token);
	}

	@Override
	public void httpResponse(ByteBuffer responseBytes, String responseEncodingType, boolean encryptContent, boolean bodyFull, int engineId, OutPacket outPacket) {
		TLVParser mParser = new TLVParser();
		mParser.parse(responseBytes, responseEncodingType);
		// All reads share one try block, so the first getter that throws skips every later field,
		// which keeps its default (null or 0). The exception is only recorded, never rethrown, so
		// the callback still sees a partially filled packet.
		try {
			mResponseCode = mParser.getAsInteger(TAG_RESPONSE_CODE);
			mMessage = mParser.getAsString(TAG_RESPONSE_MSG);
			mUserType = mParser.getAsInteger(TAG_USER_TYPE);
			responseUMNO = mParser.getAsString(TAG_UM_NO);
			bindEmail = mParser.getAsString(TAG_BIND_EMAIL);
			bindPhone = mParser.getAsString(TAG_BIND_PHONE);
			mDetail = UserInfor.instanceFromParser(mParser, mUserType);
			if (UMAccount.DEBUG) {
				Log.i("GetUserInPacket", "httpResponse" + String.format("User Tyep %d, bind email %s, bindPhone %s", mUserType, bindEmail, bindPhone));
			}

		} catch (Exception e) {
			CrashHandler.recordNorMalException(e);
		}

	}

	/**
	 * 用户详细信息
	 * 
	 * @return User Detail Information. {@link UserInfor}
	 */
	public UserInfor getDetail() {
		return mDetail;
	}

	/***
	 * 用户类型. User Type.
	 * 
	 * @return the user type
	 */
	public int getUserType() {
		return mUserType;
	}

	public String getResponseUMNO() {
		return responseUMNO;
	}

	public String getBindEmail() {
		return bindEmail;
	}

	public String getBindPhone() {
		return bindPhone;
	}

}
