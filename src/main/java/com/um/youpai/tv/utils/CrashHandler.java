/*
 * Each record in the file is a timestamp line followed by the stack trace.
 */
package com.um.youpai.tv.utils;

import android.util.Log;

import java.io.FileWriter;
import java.io.PrintWriter;

public class CrashHandler {

	/** Logs e and, with RECORD_NORMAL_EX, appends it to DIR_ROOT/NORMAL_EX; never throws. */
	public static void recordNorMalException(Throwable e) {
		Log.w("CrashHandler", e);
		if (IConstants.RECORD_NORMAL_EX && FileUtil.makeDir(IConstants.DIR_ROOT)) {
			try {
				// The true flag opens the file for appending, so records from earlier calls are
				// kept.
				PrintWriter w = new PrintWriter(new FileWriter(IConstants.DIR_ROOT + "/" + IConstants.NORMAL_EX, true));
				w.println(Util.transforCurTime("yyyy-MM-dd HH:mm:ss"));
				e.printStackTrace(w);
				w.close();
			} catch (Exception ignored) {
			}
		}
	}
}
