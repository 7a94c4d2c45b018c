/*
 * Parses the response to the second phone-registration step, reading the shared code and message
 * plus the UM number and phone the server returns. All reads sit in one try block, so a failure at
 * any tag leaves that field and the ones after it at null, and the exception is only recorded.
 */
package com.um.account.packet;

import com.um.account.mgr.AccountUICallBack;
import com.um.http.OutPacket;
import com.um.http.TLVParser;
import com.um.youpai.tv.utils.CrashHandler;

import java.nio.ByteBuffer;

public class PhoneRegSecondStepInPacket extends UMAccountInPacket {
	private final int TAG_UMNO = 3;
	private final int TAG_PHONE = 4;

	private String umNo;
	private String phone;

	public PhoneRegSecondStepInPacket(AccountUICallBack uiBack, int token) {
		super(uiBack, token);
	}
	
	@Override
	public void httpResponse(ByteBuffer responseBytes, String responseEncodingType, boolean encryptContent, boolean bodyFull, int engineId, OutPacket outPacket) {
		TLVParser mParser = new TLVParser();
		mParser.parse(responseBytes, responseEncodingType);
		try {
			mResponseCode = mParser.getAsInteger(TAG_RESPONSE_CODE);
			mMessage = mParser.getAsString(TAG_RESPONSE_MSG);
			umNo = mParser.getAsString(TAG_UMNO);
			phone = mParser.getAsString(TAG_PHONE);
		} catch (Exception e) {
			CrashHandler.recordNorMalException(e);
		}
	}

	public String getUmNo() {
		return umNo;
	}

	public String getPhone() {
		return phone;
	}
}
