/*
 * Posts user feedback text to a URL carrying version parameters, network type and user id, then
 * parses a binary reply holding a result code and optional tip text. The worker thread stores the
 * parsed values in fields, and onPostExecute hands them to the callback: OK with code and tip on
 * success, Fail otherwise. The callback must be non-null, since it is called without a check.
 */
package com.um.youpai.net;

import android.content.Context;
import android.os.AsyncTask;

import com.um.http.NetUtil;
import com.um.http.UMVersion;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

/**
 * UMFeedBackTask：反馈异步任务
 */
public class UMFeedBackTask extends AsyncTask<Void, Void, Boolean> {
	private final static String URL = "http://feedback.app.example/Feedback.aspx?";

	private boolean isRunning;

	private Context context;
	private String strFeedback;
	private String strUid;

	// UI回调接口
	private UMFeedBackInterface feedbackInterface = null;

	// 回调结果
	private int resultCode = 1;
	/**
	 * Stays null when the reply's tip length is zero or less.
	 */
	private String strResultTip = null;

	public static interface UMFeedBackInterface {
		public static final int UMFeedBackEvent_OK = 0;
		public static final int UMFeedBackEvent_Fail = 1;

		abstract void HandleFeedBackEvent(int event_type, int result,
				Object reserved);
	}

	public UMFeedBackTask(Context context, UMFeedBackInterface callBack,
			String strFeedback, String strUid) {
		this.context = context;
		this.strFeedback = strFeedback;
		this.strUid = strUid;
		this.feedbackInterface = callBack;
	}

	public void startSend() {
		isRunning = true;
		execute();
	}

	public void cancelSend() {
		if (isRunning) {
			isRunning = false;
			this.cancel(true);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return feedback(generateUrl());
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			feedbackInterface.HandleFeedBackEvent(
					UMFeedBackInterface.UMFeedBackEvent_OK, resultCode,
					strResultTip);
		} else {
			feedbackInterface.HandleFeedBackEvent(
					UMFeedBackInterface.UMFeedBackEvent_Fail, 0, null);
		}
		isRunning = false;
	}

	private boolean feedback(String urlStr) {
		try {
			// Only spaces are escaped; other characters in the user id go into the URL unchanged.
			URL feedbackUrl = new URL(urlStr.replaceAll(" ", "%20"));
			URLConnection conn = feedbackUrl.openConnection();
			conn.setDoInput(true);
			// With doOutput set, an HTTP connection sends the body as a POST.
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);

			conn.connect();

			OutputStream os = conn.getOutputStream();
			// Encodes with the platform default charset, decodes as UTF-8 and re-encodes with the
			// default; where the default is UTF-8, as on Android, the bytes sent are the text's
			// UTF-8 bytes.
			String copyStr = new String(strFeedback.getBytes(), "UTF-8");
			os.write(copyStr.getBytes());
			os.close();

			InputStream is = conn.getInputStream();
			ByteBuffer buf = ByteBuffer.allocate(4096);
			byte[] bb = new byte[2048];
			int read;

			while ((read = is.read(bb)) != -1) {
				buf.put(bb, 0, read);
			}
			is.close();

			byte[] temp = buf.array();
			if (temp.length == 0) {
				return false;
			}

			buf.flip(); // 只读收到的数据，过短的回复读取失败

			// 解析返回数据
			buf.getInt(); // reserved1
			buf.getInt(); // reserved2
			resultCode = buf.getInt(); // result
			buf.getInt(); // type
			int len = buf.getInt();
			if (len > 0) {
				byte[] tip = new byte[len];
				buf.get(tip);
				strResultTip = new String(tip);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private String generateUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(URL).append(UMVersion.getInstance(context).getUrlParam())
				.append("&nt=").append(NetUtil.getNetType(context))
				.append("&usr=").append(strUid);
		return sb.toString();
	}
}
