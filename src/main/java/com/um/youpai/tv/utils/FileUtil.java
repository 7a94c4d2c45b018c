package com.um.youpai.tv.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static boolean makeDir(String dir) {
		File f = new File(dir);
		return f.isDirectory() || f.mkdirs();
	}

	/** Keeps the media scanner out of dir. */
	public static boolean makeDirNoMedia(String dir) {
		return createFile(dir + "/.nomedia");
	}

	public static boolean isFileExists(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	/** Copies src to dst, creating dst's folders; an existing dst is kept unless overwrite. */
	public static boolean copyFiles(String src, String dst, boolean overwrite) {
		File to = new File(dst);
		if (to.exists() && !overwrite) {
			return false;
		}
		to.getParentFile().mkdirs();
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean deleteFile(String path) {
		File f = new File(path);
		return f.exists() && f.delete();
	}

	/** Creates the file and its folders; true if it exists afterwards. */
	public static boolean createFile(String path) {
		File f = new File(path);
		f.getParentFile().mkdirs();
		try {
			f.createNewFile();
		} catch (IOException e) {
			return false;
		}
		return f.exists();
	}

	/** The whole file, or null when it cannot be read. */
	public static byte[] readFile(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				byte[] data = new byte[(int) new File(path).length()];
				int off = 0;
				for (int n; off < data.length && (n = in.read(data, off, data.length - off)) != -1;) {
					off += n;
				}
				return data;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
