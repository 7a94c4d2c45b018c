package com.um.youpai.tv.utils;

import android.media.ExifInterface;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Util {
	private static final String TAG = "Util";
	/** Average size of a saved picture, for calculatePicturesRemaining. */
	private static final long PICTURE_SIZE = 1500000L;

	public static String transforCurTime(String pattern) {
		return transforTime(System.currentTimeMillis(), pattern);
	}

	public static String transforTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** The time in ms, or 0 when text does not match pattern. */
	public static long paserDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String appendString(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String s : parts) {
			sb.append(s);
		}
		return sb.toString();
	}

	/** Lowercase hex MD5 of the UTF-8 bytes of the joined parts. */
	public static String MD5String(String... parts) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(appendString(parts).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Big-endian, as ByteBuffer reads it back. */
	public static byte[] intToByteArray(int value) {
		return ByteBuffer.allocate(4).putInt(value).array();
	}

	public static void exec(String[] cmd) {
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			Log.w(TAG, "exec " + cmd[0], e);
		}
	}

	/** Writes a cloud picture's thumbnail under DIR_PHOTO_THUMBNAIL; its path, or null. */
	public static String saveThumbnail(byte[] data, long id, int off, int len) {
		String path = IConstants.DIR_PHOTO_THUMBNAIL + "/" + id;
		return save(data, off, len, path, false) ? path : null;
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Writes or appends len bytes, creating the parent folders; false on failure. */
	public static boolean save(byte[] buf, int off, int len, String path, boolean append) {
		try {
			new File(path).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(path, append);
			try {
				out.write(buf, off, len);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.w(TAG, "save " + path, e);
			return false;
		}
	}

	/** Clockwise degrees 0/90/180/270 to the EXIF orientation tag. */
	public static void setExifOrientation(String path, int degrees) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int tag = degrees == 90 ? ExifInterface.ORIENTATION_ROTATE_90
					: degrees == 180 ? ExifInterface.ORIENTATION_ROTATE_180
					: degrees == 270 ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_NORMAL;
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(tag));
			exif.saveAttributes();
		} catch (IOException e) {
			Log.w(TAG, "setExifOrientation " + path, e);
		}
	}

	/** The EXIF orientation as clockwise degrees; 0 when absent or unreadable. */
	public static int getExifOrientation(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			Log.w(TAG, "getExifOrientation " + path, e);
		}
		return 0;
	}

	/** -1: no storage (or still checking), -2: StatFs failed, else how many pictures fit. */
	public static int calculatePicturesRemaining() {
		if (!SDCardUtil.isSDCardExist()) {
			return -1;
		}
		try {
			return (int) Math.min(getAvailableStore() / PICTURE_SIZE, Integer.MAX_VALUE);
		} catch (Exception e) {
			return -2;
		}
	}

	/** Free bytes on external storage; 0 when it is not mounted. */
	public static long getAvailableStore() {
		String path = SDCardUtil.getSDCardPath();
		return path.length() == 0 ? 0 : new StatFs(path).getAvailableBytes();
	}
}
