/*
 * Extends the generic HTTP UI callback with an overload that receives this app's parsed reply
 * packet, and adds a no-op adapter so callers override only the callbacks they need.
 */
package com.um.youpai.net;

import com.um.http.Inpacket;
import com.um.http.OutPacket;
import com.um.http.UICallBack;
import com.um.youpai.net.packet.BaseInPacket;

public interface YoupiUICallBack extends UICallBack {

	/**
	 * BaseInPacket.onSuccessful calls this with itself and the token it was built with.
	 */
	void onSuccessful(BaseInPacket packet, int token);

	class SimpleYouPaiUICallBack implements YoupiUICallBack {

		@Override
		public void onCancel(OutPacket outPacket, int token) {

		}

		@Override
		public void onNetError(int code, String error, OutPacket outPacket,
				int token) {

		}

		@Override
		public void onSuccessful(BaseInPacket packet, int token) {

		}

		@Override
		public void onSuccessful(Inpacket packet, int token) {

		}

	}
}
