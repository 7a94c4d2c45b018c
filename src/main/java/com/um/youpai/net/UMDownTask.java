/*
 * Downloads an update package in the background to a file named MemoryCamera.apk, reporting
 * percent progress against a total size supplied by the caller. After a complete download it sends
 * a tracking request through UMUpdateStater on the worker thread. Then, on the main thread, it
 * reports Finish or Error to the callback and opens the file with a package-installer intent.
 * Cancelling stops the copy loop and yields a null path, so a cancelled download is not handed to
 * the installer. Each instance can be started only once, since an AsyncTask executes only once.
 */
package com.um.youpai.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * UMDownTask：升级更新包下载异步任务
 */
public class UMDownTask extends AsyncTask<String, Integer, String> {

	/**
	 * Set by startDown and cleared by cancelDown or onPostExecute; it keeps cancelDown from
	 * cancelling twice.
	 */
	private boolean isRunning;
	private Context context;

	/**
	 * Expected package size in bytes, used as the denominator of the progress percentage.
	 */
	private long totalSize;
	private String newRbd;
	private String newVer;

	// UI回调接口
	private UMDownTaskInterface downTaskInterface = null;

	// 回调接口
	public interface UMDownTaskInterface {
		public int UMDownTaskEvent_Finish = 0;
		public int UMDownTaskEvent_Error = 1;
		public int UMDownTaskEvent_Progress = 2;

		abstract void HandleUMDownTaskEvent(int eventType, int progress,
				Object reserver);
	}

	public UMDownTask(Context context, UMDownTaskInterface downTaskInterface,
			long total, String newRbd, String newVer) {
		this.context = context;
		this.totalSize = total;
		this.newRbd = newRbd;
		this.newVer = newVer;
		this.downTaskInterface = downTaskInterface;
	}

	public void startDown(String downUrl) {
		isRunning = true;
		execute(downUrl);
	}

	public void cancelDown() {
		if (isRunning) {
			isRunning = false;
			this.cancel(true);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		// The path is null on any failure or cancellation, and the tracking report is sent only
		// when a path comes back.
		String filePath = downApk(params[0]);
		if (filePath != null) {
			UMUpdateStater state = new UMUpdateStater();
			state.startUpdateState(context, newVer, newRbd);
		}
		return filePath;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (downTaskInterface != null) {
			downTaskInterface.HandleUMDownTaskEvent(
					UMDownTaskInterface.UMDownTaskEvent_Progress, values[0],
					null);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) { // 更新失败
			if (downTaskInterface != null) {
				downTaskInterface.HandleUMDownTaskEvent(
						UMDownTaskInterface.UMDownTaskEvent_Error, 0, null);
			}
		} else {
			if (downTaskInterface != null) {
				downTaskInterface.HandleUMDownTaskEvent(
						UMDownTaskInterface.UMDownTaskEvent_Finish, 0, null);
			}

			// The file URI plus this MIME type make the system package installer handle the
			// intent.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(result)),
					"application/vnd.android.package-archive");
			if (context != null)
				context.startActivity(intent);
		}
		isRunning = false;
	}

	// 下载升级包
	private String downApk(String url) {
		FileOutputStream fos = null;
		File folder = new File(IConstants.APP_UPDATE_DIR);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		// When this path cannot be opened for writing, the app's private files directory is used
		// instead.
		String filePath = IConstants.APP_UPDATE_DIR
				+ "MemoryCamera.apk";
		try {
			fos = new FileOutputStream(filePath);
		} catch (FileNotFoundException e) {
			String dirPath = context.getFilesDir().getAbsolutePath() + "/";
			filePath = dirPath + "MemoryCamera.apk";

			try {
				fos = new FileOutputStream(filePath);
			} catch (FileNotFoundException e1) {
				return null;
			}
			// The private directory is not readable by other apps, so these modes give others read
			// access, which lets the installer, another process, open the file by path.
			Util.exec(new String[] { "chmod", "705", dirPath });
			Util.exec(new String[] { "chmod", "604", filePath });
		}

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse resp = httpClient.execute(httpGet);
			// Any status other than 200 yields null before any bytes are written.
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) { // 服务器返回错误，不是升级包
				fos.close();
				return null;
			}
			BufferedInputStream bis = new BufferedInputStream(resp.getEntity()
					.getContent());
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			byte[] bb = new byte[4096];
			int read;
			int size = 0;
			while ((read = bis.read(bb)) != -1) {
				if (isCancelled())
					break;

				bos.write(bb, 0, read);

				// 计算下载进度
				size += read;
				// The long cast keeps size*100 from overflowing int for files above about 21 MB;
				// e.g. 512,000 of 2,048,000 bytes gives 25.
				int progress = (int) (((long) size) * 100 / totalSize);
				publishProgress(progress);
			}
			bis.close();
			bos.flush();
			bos.close();
			return isCancelled() ? null : filePath; // 取消时包不完整
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
