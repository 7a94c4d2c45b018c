/*
 * Checks a server for a newer app version and can then download it. The check POSTs a small binary
 * request and parses the reply into tip text, update type, package size, version, build number and
 * download URL; onPostExecute maps the outcome to Update, ForceUpdate, NoUpdate or Error events.
 * startVersionUpdate must follow a check that found a version, because it passes the parsed size,
 * version and URL to a new UMDownTask with this object as its callback. Download events come back
 * through HandleUMDownTaskEvent and are forwarded with codes 16, 17 and 18.
 */
package com.um.youpai.net;

import android.content.Context;
import android.os.AsyncTask;

import com.um.http.UMVersion;
import com.um.youpai.net.UMDownTask.UMDownTaskInterface;
import com.um.youpai.tv.utils.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

/**
 * UMVersionUpdateTask：版本升级异步任务
 */
public class UMVersionUpdateTask extends AsyncTask<Void, Void, Boolean> implements UMDownTask.UMDownTaskInterface{
	private static final String URL = "http://spdownload.app.example/dlldown.aspx?";
	private static UMVersionUpdateTask mInstance;

	/**
	 * Stored in updateType when the check throws, so onPostExecute reports Error instead of
	 * NoUpdate.
	 */
	private static final int UPDATE_TYPE_EXCEPTION = -100;

	private boolean isRunning;
	private Context context;

	// 信息
	private String tip = null;
	private long totalSize;
	private int updateType;
	private String downUrl;

	private String newVer;
	private String newRbd;

	private UMVersionUpdateTask(Context context, UMVersionUpdateInterface callback) {
		this.context = context;
		this.versionUpdateInterface= callback;
	}
	/**
	 * 获取UM升级单例
	 */
	public static UMVersionUpdateTask getInstance(Context context, UMVersionUpdateInterface callback) {
		// Every branch creates a new task, because an AsyncTask can be executed only once; a check
		// still running is cancelled first, and the returned task uses the newest context and
		// callback.
		if (mInstance == null) {
			mInstance = new UMVersionUpdateTask(context, callback);
		} else {
			if (!mInstance.isRunning()) {
				mInstance = null;
				mInstance = new UMVersionUpdateTask(context, callback);
			} else {
				mInstance.cancel(true);
				mInstance = new UMVersionUpdateTask(context, callback);
			}
		}
		return mInstance;
	}
	// UI回调接口
	private UMVersionUpdateInterface versionUpdateInterface= null;

	public static interface UMVersionUpdateInterface {
		public static final int UMVersionUpdateEvent_Update = 0;
		public static final int UMVersionUpdateEvent_ForceUpdate = 1;
		public static final int UMVersionUpdateEvent_NoUpdate = 2;
		public static final int UMVersionUpdateEvent_Error = 3;
		public static final int UMVersionUpdateEvent_Down_Finish = 16;
		public static final int UMVersionUpdateEvent_Down_Error = 17;
		public static final int UMVersionUpdateEvent_Down_Progress = 18;

		abstract void HandleVersionUpdateEvent(int event_type, int progress, Object reserved);
	};

	private UMDownTask umDownTask = null;

	/**
	 * 开始版本检测
	 */
	public void startVersionCheck() {
		isRunning = true;
		execute();
	}

	/**
	 * 判断当前是否正在运行更新任务
	 */
	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * 开始更新APK下载包
	 */
	public void startVersionUpdate() {
		// Each download uses a new UMDownTask; an earlier one not yet cancelled is stopped first
		// so that it stops writing the shared file.
		if (umDownTask != null && !umDownTask.isCancelled()) {
			umDownTask.cancelDown();
		}

		umDownTask = new UMDownTask(context, this, totalSize, newRbd, newVer);
		umDownTask.startDown(downUrl);
	}

	/**
	 * 取消版本下载
	 */
	public void cancelVersionUpdate() {
		if (umDownTask != null) {
			umDownTask.cancelDown();
		}
	}

	/**
	 * 取消版本检测
	 */
	public void cancelVersionCheck() {
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no event is sent,
		// and the read loop in hasNewVer stops at its next isCancelled check.
		if (isRunning) {
			isRunning = false;
			this.cancel(true);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return hasNewVer(generateUrl());
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The exception marker is checked before the result, since a failed check also returns
		// false.
		if (updateType == UPDATE_TYPE_EXCEPTION) {
			versionUpdateInterface.HandleVersionUpdateEvent(
					UMVersionUpdateInterface.UMVersionUpdateEvent_Error, 0, null);

		} else {
			if (result) {
				// A positive update type means a forced update; zero or negative means an optional
				// one.
				if (updateType > 0) {
					if (versionUpdateInterface != null) {
						versionUpdateInterface.HandleVersionUpdateEvent(
								UMVersionUpdateInterface.UMVersionUpdateEvent_ForceUpdate, 0, tip);
					}
				} else {
					if (versionUpdateInterface != null) {
						versionUpdateInterface.HandleVersionUpdateEvent(
								UMVersionUpdateInterface.UMVersionUpdateEvent_Update, 0, tip);
					}
				}
			} else {
				if (versionUpdateInterface != null) {
					versionUpdateInterface.HandleVersionUpdateEvent(
							UMVersionUpdateInterface.UMVersionUpdateEvent_NoUpdate, 0, tip);
				}
			}
		}

		isRunning = false;
	}

	private boolean hasNewVer(String urlStr) {
		try {
			URL checkUrl = new URL(urlStr.replaceAll(" ", "%20"));
			URLConnection conn = checkUrl.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);

			conn.connect();

			OutputStream os = conn.getOutputStream();
			// Request body: three ints 1, 0, 0, then the length of apkStr and its bytes, each int
			// in the form Util.intToByteArray produces.
			os.write(Util.intToByteArray(1));
			os.write(Util.intToByteArray(0));
			os.write(Util.intToByteArray(0));

			String apkStr = "0x05000004";
			os.write(Util.intToByteArray(apkStr.length()));
			os.write(apkStr.getBytes());
			os.close();

			InputStream is = conn.getInputStream();
			ByteBuffer buf = ByteBuffer.allocate(4096);
			byte[] bb = new byte[2048];

			int read;

			while ((read = is.read(bb)) != -1) {
				if (isCancelled())
					break;
				buf.put(bb, 0, read);
			}
			is.close();
			// rewind keeps the limit at 4096, so fields past the received bytes read as zeros
			// instead of throwing; a short reply therefore ends with ver 0, which counts as no
			// update.
			buf.rewind();

			byte[] temp = buf.array();
			if (temp.length == 0) {
				return false;
			}

			// 返回数据
			buf.getInt();
			buf.getInt();

			int len = buf.getInt();
			if (len > 0) {
				byte[] tipBytes = new byte[len];
				buf.get(tipBytes);
				tip =new String(tipBytes);
			}

			buf.getInt();

			updateType = buf.getInt();

			len = buf.getInt();
			if (len > 0) {
				byte[] temp2 = new byte[len];
				buf.get(temp2);
			}
			totalSize = buf.getInt();

			int ver = buf.getInt();
			// A version of 0, or one equal to the installed version, means no update, and newVer,
			// newRbd and downUrl are left unset.
			if(ver ==0x00 || ver == UMVersion.getInstance(context).getAppVersionValue()){
				return false;
			}else{
				byte[] vb = Util.intToByteArray(ver);
				// Joins the first three bytes of the encoded version as signed decimals; e.g.
				// bytes 1, 2, 3 give "1.2.3", and a byte above 127 prints as negative.
				newVer = vb[0] + "." + vb[1] + "." + vb[2];

				newRbd = String.valueOf(buf.getInt());

				len = buf.getInt();
				if (len > 0) {
					byte[] downPath = new byte[len];
					buf.get(downPath);
				}
				len = buf.getInt();
				if (len > 0) {
					byte[] downUrlByte = new byte[len];
					buf.get(downUrlByte);
					downUrl= new String(downUrlByte);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			updateType = UPDATE_TYPE_EXCEPTION;
			return false;
		}
	}

	private String generateUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(URL).append(UMVersion.getInstance(context).getUrlParam())
		.append("&pver=01.01");

		return sb.toString();
	}
	// UM升级回调
	@Override
	public void HandleUMDownTaskEvent(int eventType, int progress, Object reserver) {
		// Runs on the main thread, since UMDownTask calls it from onProgressUpdate and
		// onPostExecute; only progress events carry the percentage.
		if (eventType == UMDownTaskInterface.UMDownTaskEvent_Finish) {
			versionUpdateInterface.HandleVersionUpdateEvent(UMVersionUpdateInterface.UMVersionUpdateEvent_Down_Finish, 0, null);

		} else if (eventType == UMDownTaskInterface.UMDownTaskEvent_Error) {
			versionUpdateInterface.HandleVersionUpdateEvent(UMVersionUpdateInterface.UMVersionUpdateEvent_Down_Error, 0, null);
		} else if (eventType == UMDownTaskInterface.UMDownTaskEvent_Progress) {
			versionUpdateInterface.HandleVersionUpdateEvent(UMVersionUpdateInterface.UMVersionUpdateEvent_Down_Progress, progress, null);
		}
	}
}
