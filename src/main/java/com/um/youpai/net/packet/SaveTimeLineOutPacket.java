/*
 * Builds the save-share request. fillData writes the uid, the share text and the joined platform
 * list, followed by either a remote picture URL and two zero integers, or a zero, the type "jpg"
 * and the bytes of a local image file. serviceURL points at /Share/SaveShare.aspx on
 * ShareGetCountOutPacket's host and port, with the common parameters as the query.
 */
package com.um.youpai.net.packet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.um.core.Config;
import com.um.youpai.tv.utils.FileUtil;
import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.StringUtil;
import com.um.youpai.tv.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

public class SaveTimeLineOutPacket extends BaseOutPacket {
	protected final String HOST = IConstants.TEST_SERVICE ? "test.host.example"
			: "service.host.example";
	protected final int PORT = IConstants.TEST_SERVICE ? 9003 : -1;

	private String uid;
	// 分享平台列表序号
	private ArrayList<Integer> resultList;
	/**
	 * Must not be null when fillData runs; it holds the text and either the picture URL or the
	 * image path.
	 */
	public Bundle mBundle;

	public SaveTimeLineOutPacket(String uid, ArrayList<Integer> resultList,
			Bundle mBundle) {
		this.uid = uid;
		this.resultList = resultList;
		this.mBundle = mBundle;
	}

	@Override
	public boolean fillData(OutputStream output, Context context)
			throws IOException {
		putString(uid);
		putString(mBundle.getString(Config.BUNDLE_KEY_TEXT));
		putString(StringUtil.getAppendString(resultList));
		Log.i("TimeLine",
				"share name=" + uid + " address="
						+ StringUtil.getAppendString(resultList) + " text="
						+ mBundle.getString(Config.BUNDLE_KEY_TEXT));
		String picUrl = mBundle.getString(Config.BUNDLE_KEY_PICURL);
		// 如果图片是网络图片
		if (!TextUtils.isEmpty(picUrl) && picUrl.startsWith("http")) {
			putString(picUrl);
			putInteger(0);
			putInteger(0);
		} else {
			putInteger(0);
			putString("jpg");
			putByteArray(FileUtil.readFile(mBundle
					.getString(Config.BUNDLE_KEY_IMGPATH)));
		}
		writeInOutStream(output);
		return true;
	}

	@Override
	public String getFile(Context context) {
		return "/Share/SaveShare.aspx";
	}

	@Override
	public URL serviceURL(Context context) throws ProtocolException,
			IOException {
		// Spaces, such as those in a device model, are turned into %20 so the query goes out
		// encoded.
		String params = getGeneralParams(context).replaceAll(" ", "%20");
		return new URL("http", ShareGetCountOutPacket.HOST,
				ShareGetCountOutPacket.PORT, Util.appendString(
						IConstants.TEST_SERVICE ? "/youpai" : "",
						getFile(context), "?", params));
	}

}
