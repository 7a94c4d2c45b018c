/*
 * Builds a request that removes a linked social-platform entry. The body is the user number string
 * followed by the platform as an integer, with no version field first. The URL goes to the share
 * service, but serviceURL takes its host and port from ShareGetCountOutPacket's constants.
 */
package com.um.youpai.net.packet;

import android.content.Context;
import android.util.Log;

import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;

public class DelWeiboInfoOutPacket extends BaseOutPacket {
	protected static final String HOST = IConstants.TEST_SERVICE ? "staging.example"
			: "share.example";
	/**
	 * A port of -1 makes java.net.URL use the protocol default, 80 for http.
	 */
	protected static final int PORT = IConstants.TEST_SERVICE ? 9003 : -1;
	private String umNo;
	private int snsPlatform;

	public DelWeiboInfoOutPacket(String umNo, int snsPlatform) {
		this.umNo = umNo;
		this.snsPlatform = snsPlatform;
		// Logs the constructor arguments at verbose level, with umNo in the tag.
		Log.v("DelWeiboInfoOutPacket umNo:" + umNo, "snsPlatform:"
				+ snsPlatform);
	}

	@Override
	public boolean fillData(OutputStream stream, Context context)
			throws IOException {
		putString(umNo);
		putInteger(snsPlatform);
		writeInOutStream(stream);
		return true;
	}

	@Override
	public String getFile(Context context) {
		return "/Share/DelWeiboInfo.aspx";
	}

	/**
	 * Only host and port differ from the base URL; the test prefix and the query string are built
	 * the same way.
	 */
	@Override
	public URL serviceURL(Context context) throws ProtocolException,
			IOException {
		String mRequest = getGeneralParams(context).replaceAll(" ", "%20");
		return new URL(
				"http",
				ShareGetCountOutPacket.HOST,
				ShareGetCountOutPacket.PORT,
				Util.appendString(IConstants.TEST_SERVICE ? "/youpai" : "",
						getFile(context), "?", mRequest));
	}

}
