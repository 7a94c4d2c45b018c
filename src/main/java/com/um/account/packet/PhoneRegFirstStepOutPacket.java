/*
 * Builds the first request of phone registration: the constructor keeps a receiver type and a
 * phone number, and fillData writes them as two tagged fields, type under tag 1 and phone under
 * tag 2, then flushes them to the stream.
 */
package com.um.account.packet;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 手机简易注册第一步
 * 
 */
public class PhoneRegFirstStepOutPacket extends UMAccountOutPacket {
	public static final int RECEIVER_TYPE_1 = 1;
	private final int TAG_REG_TYPE = 1;
	private final int TAG_REG_PHONE = 2;
	private int current_receiver_type;
	private String phone;

	public PhoneRegFirstStepOutPacket(int type, String phone) {
		this.current_receiver_type = type;
		this.phone = phone;
	}

	@Override
	protected String getFile() {
		return "/acc/phreg.aspx";
	}

	@Override
	public boolean fillData(OutputStream os, Context c) throws IOException {
		putInteger(TAG_REG_TYPE, current_receiver_type);
		putString(TAG_REG_PHONE, phone);
		writeInOutStream(os);
		return true;
	}
}
