/*
 * Decodes, downsamples, scales, rotates and saves Android bitmaps, and records saved images in the
 * media store. The decoding paths first read only the image bounds to choose an inSampleSize, then
 * decode at reduced size and, where needed, scale with a Matrix to fit a box turned to match the
 * image's orientation. createScaledBitmap(Bitmap, ...) and rotate recycle their input whenever
 * they return a different bitmap, so callers must switch to the returned object. getShareImage
 * runs bounds reading, sampled decoding, scaling, a falling-quality JPEG loop and an EXIF rotation
 * in that order to produce a temporary share file. All members are static and keep no state
 * between calls.
 */
package com.um.youpai.tv.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Debug;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class BitmapUtil {

	public final static int INVALID = -1;
	/**
	 * Passed as the read limit to mark() in createFromLocal.
	 */
	public final static int INFINITY = Integer.MAX_VALUE;

	/**
	 * Returns null when the file does not exist; otherwise decodes it once for bounds and once for
	 * pixels. If the desired size were 1280x720, a 4000x3000 image gives ratios 3.125 and 4.17,
	 * and the smaller one rounds to a sample size of 3.
	 */
	public static Bitmap getBitmap(String path) {
		Bitmap localBitmap = null;

		File localFile = new File(path);
		if (localFile.exists()) {
			// Asks the VM to collect garbage before the large decode allocation; this is only a
			// request.
			System.gc();
			System.gc();
			BitmapFactory.Options localOptions = new BitmapFactory.Options();
			// With this flag set, decodeFile allocates no pixels and only fills outWidth and
			// outHeight.
			localOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, localOptions);
			int h = localOptions.outHeight;
			int w = localOptions.outWidth;
			int targetHeight = IConstants.PHOTO_DESIRED_HEIGHT;
			int targetWidth = IConstants.PHOTO_DESIRED_WIDTH;

			if (w > h) {
				if (w > targetWidth || h > targetHeight) {
					final float widthRatio = (float) w / (float) targetWidth;
					final float heightRatio = (float) h / (float) targetHeight;
					// The smaller ratio keeps at least one side near or above its target. A result
					// of 0 or 1 decodes at full size, because the decoder treats values below 1 as
					// 1.
					localOptions.inSampleSize = Math.round(Math.min(widthRatio,
							heightRatio));
				}
			} else {
				// portrait: the target bounds are swapped for the ratio
				if (w > targetWidth || h > targetHeight) {
					// Square images also take this branch.
					final float widthRatio = (float) w / (float) targetHeight;
					final float heightRatio = (float) h / (float) targetWidth;
					localOptions.inSampleSize = Math.round(Math.min(widthRatio,
							heightRatio));
				}
			}
			// Must be cleared, or the second decodeFile would again return only bounds and no
			// bitmap.
			localOptions.inJustDecodeBounds = false;
			localBitmap = BitmapFactory.decodeFile(path, localOptions);
		}
		return localBitmap;
	}

	/**
	 * 获取图片的宽高
	 * 
	 * @param path
	 * @return int[] 宽高数组
	 */
	public static int[] getBitmapBounds(String path) {
		// Stays null only if an exception is thrown; an undecodable file still yields an array
		// holding whatever the decoder left in the bounds fields.
		int[] size = null;
		try {
			BitmapFactory.Options localOptions = new BitmapFactory.Options();
			localOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, localOptions);
			int h = localOptions.outHeight;
			int w = localOptions.outWidth;
			size = new int[] { w, h };
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return size;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 and returns the path. It returns null when either
	 * argument is null or when opening or writing the stream throws.
	 */
	public static String saveBitmap(Bitmap bitmap, String path) {
		String ret = path;
		try {
			if (ret != null && bitmap != null) {
				BufferedOutputStream os = new BufferedOutputStream(
						new FileOutputStream(path));
				bitmap.compress(CompressFormat.JPEG, 100, os);
				os.flush();
				os.close();
			} else {
				ret = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * The intermediate bitmap from getBitmap is recycled by the Bitmap overload whenever that
	 * overload has to scale it.
	 */
	public static Bitmap createScaledBitmap(String path, int w, int h) {
		Bitmap ret = null;
		if (path != null) {
			Bitmap bitmap = getBitmap(path);
			if (bitmap != null) {
				ret = createScaledBitmap(bitmap, w, h);
			}
		}
		return ret;
	}

	/**
	 * Shrinks the bitmap to fit inside w x h while keeping its aspect ratio, and never enlarges
	 * it. Example: 2000x1000 into 800x600 gives ratios 0.4 and 0.6, so the scale is 0.4 and the
	 * result is 800x400.
	 */
	public static Bitmap createScaledBitmap(Bitmap bm, int w, int h) {
		Bitmap ret = null;
		if (bm != null) {
			int height = bm.getHeight();
			int width = bm.getWidth();
			ret = bm;
			if (width > height) {
				if (width > w || height > h) {
					final float widthRatio = (float) w / (float) width;
					final float heightRatio = (float) h / (float) height;
					float scale = Math.min(widthRatio, heightRatio);
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					Bitmap bitmap = Bitmap.createBitmap(ret, 0, 0, width,
							height, matrix, true);
					// createBitmap can hand back the source itself, so the source is recycled only
					// when a distinct bitmap came back.
					if (ret != bitmap) {
						ret.recycle();
						ret = bitmap;
					}
				}
			} else {
				// portrait: the target bounds are swapped for the scale
				if (width > w || height > h) {
					// Portrait example: 1000x2000 with w=800 and h=600 gives 600/1000=0.6 and
					// 800/2000=0.4, so the scale is 0.4 and the result is 400x800.
					final float widthRatio = (float) h / (float) width;
					final float heightRatio = (float) w / (float) height;
					float scale = Math.min(widthRatio, heightRatio);
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					Bitmap bitmap = Bitmap.createBitmap(ret, 0, 0, width,
							height, matrix, true);
					if (ret != bitmap) {
						ret.recycle();
						ret = bitmap;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 图片旋转
	 */
	public static Bitmap rotate(Bitmap b, int endDegree) {
		// A zero angle or a null bitmap is returned unchanged.
		if (endDegree == 0 || b == null) {
			return b;
		}
		Matrix m = new Matrix();
		// Rotates about the centre. createBitmap then sizes its output to hold the rotated bounds.
		m.setRotate(endDegree, (float) b.getWidth() / 2,
				(float) b.getHeight() / 2);
		try {
			Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
					b.getHeight(), m, true);
			if (b != b2) {
				b.recycle();
				b = b2;
			}
		} catch (OutOfMemoryError ex) {
		}
		return b;
	}

	public static boolean equals(String a, String b) {
		// a must be non-null unless b is also null; otherwise a.equals throws
		// NullPointerException.
		if (a == b || a.equals(b)) {
			return true;
		}
		return false;
	}

	/**
	 * @param CompressRate
	 *            0-100
	 */
	public static Bitmap getBitmapFromByte(byte[] jpegData, int CompressRate) {
		// CompressRate is a percentage of the linear size. A rate of 0 passes this check: 100f/0f
		// is infinity, and Math.round turns that into Integer.MAX_VALUE.
		if (CompressRate < 0 || CompressRate > 100 || jpegData == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Example: a rate of 50 gives a sample size of 2, and a rate of 30 gives 3.33, which
		// rounds to 3.
		opts.inSampleSize = Math.round((float) 100 / (float) CompressRate);
		return BitmapFactory
				.decodeByteArray(jpegData, 0, jpegData.length, opts);
	}

	/**
	 * Same sampling rule as the byte-array overload, but decodes straight from a file path.
	 */
	public static Bitmap getBitmapFromByte(String path, int CompressRate) {
		if (CompressRate < 0 || CompressRate > 100 || path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = Math.round((float) 100 / (float) CompressRate);
		return BitmapFactory.decodeFile(path, opts);
	}

	
	/**
	 * Creates dstPath if needed, then writes the bitmap compressed at quality 100 in the given
	 * format. When the bitmap is null it writes the raw jpeg bytes instead, so one of the two must
	 * be non-null. Returns false on FileNotFoundException or IOException.
	 */
	public static boolean addImage(String dstPath, String filename,
			Bitmap bitmap, byte[] jpeg, CompressFormat format) {

		OutputStream outputStream = null;
		try {
			File dir = new File(dstPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dstPath, filename);
			outputStream = new FileOutputStream(file);
			if (bitmap != null) {
				bitmap.compress(format, 100, outputStream);
			} else {
				outputStream.write(jpeg);
			}
			// Passes orientation 0 to Util.setExifOrientation for the file just written.
			Util.setExifOrientation(file.getAbsolutePath(), 0);
		} catch (FileNotFoundException ex) {
			Log.w("addImage", ex);
			return false;
		} catch (IOException ex) {
			Log.w("addImage", ex);
			return false;
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Writes the image file the same way as the boolean overload but with a caller-chosen quality,
	 * then inserts a row into external MediaStore images. Returns the inserted Uri, or null when
	 * writing fails, in which case no row is inserted.
	 */
	public static Uri addImage(ContentResolver cr, String title, long dateTaken,
			Location location, String dstPath, String filename, Bitmap bitmap,
			byte[] jpeg, int[] degree, int compresslv, CompressFormat format) {

		OutputStream outputStream = null;
		// Names the same file as new File(dstPath, filename); this string is stored in the DATA
		// column and passed to the EXIF writer.
		String filePath = dstPath + "/" + filename;

		try {
			File dir = new File(dstPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dstPath, filename);
			outputStream = new FileOutputStream(file);
			if (bitmap != null) {
				bitmap.compress(format, compresslv, outputStream);
			} else {
				outputStream.write(jpeg);
			}
		} catch (FileNotFoundException ex) {
			Log.w("addImage", ex);
			return null;
		} catch (IOException ex) {
			Log.w("addImage", ex);
			return null;
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// The initial capacity of 8 matches the eight columns put below.
		ContentValues values = new ContentValues(8);
		values.put(ImageColumns.TITLE, title);
		values.put(ImageColumns.DISPLAY_NAME, filename);
		values.put(ImageColumns.DATE_TAKEN, dateTaken);
		values.put(ImageColumns.MIME_TYPE, "image/jpeg");
		// Clockwise rotation in degrees. 0, 90, 180, or 270.
		if (degree != null) {
			// Only degree[0] is read; it goes both into the file's EXIF data and into the
			// ORIENTATION column.
			Util.setExifOrientation(filePath, degree[0]);
			values.put(ImageColumns.ORIENTATION, degree[0]);
		} else {
			values.put(ImageColumns.ORIENTATION, 0);
		}
		values.put(ImageColumns.DATA, filePath);
		if (location != null) {
			values.put(ImageColumns.LATITUDE, location.getLatitude());
			values.put(ImageColumns.LONGITUDE, location.getLongitude());
		} else {
			// Without a location, latitude and longitude are stored as 0.
			values.put(ImageColumns.LATITUDE, 0d);
			values.put(ImageColumns.LONGITUDE, 0d);
		}

		return cr.insert(Media.EXTERNAL_CONTENT_URI, values);
	}

	public static Uri addImage(ContentResolver cr, String title, long dateTaken,
			Location location, String dstPath, String filename, Bitmap bitmap,
			byte[] jpeg, int[] degree, CompressFormat format) {
		// Delegates with quality 100.
		return addImage(cr, title, dateTaken, location, dstPath, filename,
				bitmap, jpeg, degree, 100, format);
	}

	/**
	 * 获取缩小后的系统图片
	 */
	public final static Bitmap createFromLocal(Context context, String uri,
			int w, int h, final String[] outpath) throws URISyntaxException,
			IOException {
		Bitmap ret = null;
		int orientation = 0;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inDither = false;
		options.inJustDecodeBounds = true;
		if (uri.startsWith("content")) {
			options.inJustDecodeBounds = true;
			BufferedInputStream bis = new BufferedInputStream(
					context.getContentResolver().openInputStream(
							Uri.parse(uri)), 16384);
			bis.mark(INFINITY);
			BitmapFactory.decodeStream(bis, null, options);
			int lw = options.outWidth;
			int lh = options.outHeight;
			if (lw > 0 && lh > 0) {
				float px = 0;
				float py = 0;
				// The box side px pairs with the image width. A landscape image gets the longer
				// requested side as px, and a portrait image gets the shorter one.
				if (lw > lh) {
					px = Math.max(w, h);
					py = Math.min(w, h);
				} else {
					px = Math.min(w, h);
					py = Math.max(w, h);
				}
				// py becomes whichever requested dimension px is not. Example: w=800, h=600 and a
				// 3000x4000 image give px=600, so py=w=800.
				if (px == w) {
					py = h;
				} else {
					py = w;
				}

				float hScaleFactor = lw / px;
				float vScaleFactor = lh / py;
				// Takes the larger reduction so the sampled image lands near or inside the box.
				// Example: 4000x3000 into 800x600 gives 5 and 5, so the sample size is 5.
				float scale = Math.max(hScaleFactor, vScaleFactor);

				// The (int) cast truncates, which can leave the decoded bitmap larger than the
				// box; the Matrix step below shrinks it to fit.
				options.inSampleSize = (int) scale;
				options.inDither = false;
				options.inJustDecodeBounds = false;

				// This watchdog shares the options object. If it fires before the pixel decode
				// finishes, requestCancelDecode makes decodeStream return null.
				new Thread("BitmapTimeoutThread") {
					public void run() {
						try {
							Thread.sleep(6000); // cancel the decode after 6 seconds
							options.requestCancelDecode();
						} catch (InterruptedException exception) {
						}
					}
				}.start();

				bis.close();

				// The bounds pass consumed the first stream, so a fresh stream is opened for the
				// pixel decode.
				bis = new BufferedInputStream(context.getContentResolver()
						.openInputStream(Uri.parse(uri)),
						16384);
				Bitmap bitmap = BitmapFactory.decodeStream(bis, null, options);
				bis.close();
				// Null when the timeout cancelled the decode or the data cannot be decoded.
				if (bitmap == null)
					return null;
				int bw = bitmap.getWidth();
				int bh = bitmap.getHeight();
				float scalex = px / bw;
				float scaley = py / bh;
				float s = Math.min(scalex, scaley);
				
				// Scales down only. If s is 1 or more, the sampled bitmap already fits and is kept
				// as is.
				if (s < 1) {
					Matrix m = new Matrix();
					m.setScale(s, s);
					ret = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, m, true);
					bitmap.recycle();
				}else{
					ret = bitmap;
				}

				// Queries the DATA column to turn the content URI into a file path, which is
				// needed to read the EXIF orientation.
				String[] projection = new String[] { MediaStore.Images.Media.DATA };
				Uri pUri = Uri.parse(uri);
				Cursor actualimagecursor = context.getContentResolver().query(
						pUri, projection, null, null, null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor
						.getString(actual_image_column_index);
				actualimagecursor.close();
				if (outpath != null)
					outpath[0] = img_path;
				orientation = Util.getExifOrientation(img_path);
			} else {
				bis.close();
				return null;
			}
		} else {
			File f;
			// A "file" URI is converted through java.net.URI; any other string is taken as a plain
			// path. If the file does not exist, ret stays null and rotate returns null.
			if (uri.startsWith("file")) {
				f = new File(new URI(uri));
			} else {
				f = new File(uri);
			}
			if (f.exists()) {
				String url = f.getAbsolutePath();
				if (outpath != null)
					outpath[0] = url;
				// The orientation is read before decoding, from the absolute path.
				orientation = Util.getExifOrientation(url);
				BitmapFactory.decodeFile(url, options);
				int lw = options.outWidth;
				int lh = options.outHeight;
				if (lw > 0 && lh > 0) {
					float px = 0;
					float py = 0;
					if (lw > lh) {
						px = Math.max(w, h);
						py = Math.min(w, h);
					} else {
						px = Math.min(w, h);
						py = Math.max(w, h);
					}
					if (px == w)
						py = h;
					else
						py = w;
					// Same sample-size rule as the content branch.
					float hScaleFactor = lw / px;
					float vScaleFactor = lh / py;
					float scale = Math.max(hScaleFactor, vScaleFactor);

					options.inSampleSize = (int) scale;
					options.inDither = false;
					options.inJustDecodeBounds = false;

					Bitmap bitmap = BitmapFactory.decodeFile(url, options);
					if (bitmap == null)
						return null;

					int bw = bitmap.getWidth();
					int bh = bitmap.getHeight();
					float scalex = px / bw;
					float scaley = py / bh;
					float s = Math.min(scalex, scaley);
					
					if (s < 1) {
						Matrix m = new Matrix();
						m.setScale(s, s);
						ret = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, m, true);
						bitmap.recycle();
					}else{
						ret = bitmap;
					}

				} else {
					return null;
				}
			}
		}
		
		// In debug builds, logs the native heap in use in megabytes.
		if(IConstants.DEBUG){
			Log.d("UM-createFromLocal", Thread.currentThread().getId()+ " Size:" + (float)Debug.getNativeHeapAllocatedSize()/(1024*1024)+"MB");
		}
		
		// rotate recycles the scaled bitmap whenever it returns a rotated copy.
		return rotate(ret, orientation);

	}
	
	
    /*
     * 获取分享用缩略图路径
     * @srcImgPath ：图片路径(String)
     * @limitSize  ：体积上限 
     * @standardImgWidth ：宽度基准值
     * @standardImgHeight ：高度基准值
     * 
     */
    public static String getShareImage(String srcImgPath, long limitSize , int standardImgWidth , int standardImgHeight){
    	// The temp name comes from the current milliseconds, so two calls in the same millisecond
    	// share one file path.
    	String retImgPath = IConstants.DIR_PHOTO_TEMP + (System.currentTimeMillis()) + ".jpg";
        //获取图片方向信息、尺寸信息、体积信息
    	System.gc();
    	int orientationDegree;
    	int[] widthHeightArray = new int[2];
    	long fileLength = 0;
    	
    	// Returns null when the source file is missing.
    	if(!FileUtil.isFileExists(srcImgPath)){
    		return null;
    	}
    	
    	orientationDegree = Util.getExifOrientation(srcImgPath);
    	widthHeightArray = BitmapUtil.getBitmapWidthHeight(srcImgPath);
    	fileLength = new File(srcImgPath).length();
    	
    	boolean isOutOfRange_Dimensions , isOutOfRange_FileLength;
    	int desImgWidth , desImgHeight;
    	
    	// Dimensions count as out of range only when both sides reach the standard values as
    	// given, before the landscape swap below.
    	if( widthHeightArray[0]>=standardImgWidth && widthHeightArray[1]>=standardImgHeight ){
    		isOutOfRange_Dimensions = true;
    	}else{
    		isOutOfRange_Dimensions = false;
    	}
    	
    	if( fileLength > limitSize ){
    		isOutOfRange_FileLength = true;
        }else{
        	isOutOfRange_FileLength = false;
        }
    	
    	//标准尺寸值转换
    	if(widthHeightArray[0]>widthHeightArray[1]){
    		
    		Log.v("BitmapUtil getShareImage()",  "--bitmap is landscape --");
    		int standardImgWidth_temp = standardImgWidth;
    		standardImgWidth = standardImgHeight;
    		standardImgHeight = standardImgWidth_temp;
    	}
    	
    	if(isOutOfRange_Dimensions){
    		// Divides by whichever ratio keeps both sides within the standard. Example: 3000x2000
    		// with swapped standards 1280x720 gives 2.34; 720*2.34=1687 does not exceed 2000, so
    		// the result is 1280x853.
    		float ration = ((float)(widthHeightArray[0])) / standardImgWidth;
    		int comparedHeight =   (int) (standardImgHeight * ration);
    		if(comparedHeight>(widthHeightArray[1])){
    			ration = ((float)(widthHeightArray[1])) / standardImgHeight;
    		}
    		desImgWidth = (int) (((float)(widthHeightArray[0])) / ration);
			desImgHeight = (int) (((float)(widthHeightArray[1])) / ration);
    	}else{
    		desImgWidth = widthHeightArray[0];
			desImgHeight = widthHeightArray[1];
    	}
    	
    	Log.v("BitmapUtil getShareImage()", "---isOutOfRange_Dimensions:"+isOutOfRange_Dimensions+"---isOutOfRange_FileLength:"+isOutOfRange_FileLength);
    	//不压缩
    	if(!isOutOfRange_Dimensions && !isOutOfRange_FileLength ){
    		// When neither limit is exceeded, the source is copied unchanged and returned before
    		// the rotation step.
    		FileUtil.copyFiles(srcImgPath, retImgPath, true);
    		return retImgPath;
    	}
    	
    	Bitmap bm;
    	//降低大小
    	if(!isOutOfRange_Dimensions && isOutOfRange_FileLength ){
    		int finalRation;
    		int ration1;
    		
    		// A sqrt is taken because shrinking each side by n cuts the pixel count by n squared.
    		// Example: 4,000,000 bytes with a 500,000 limit gives sqrt(5)=2.2, so the sample size
    		// is 2.
    		ration1 = (int) Math.sqrt(fileLength/(limitSize*1.6));
    		finalRation = ration1;
    		
			BitmapFactory.Options newOpts = new BitmapFactory.Options();  
			newOpts.inJustDecodeBounds = false;  
			newOpts.inSampleSize = finalRation;
			newOpts.outWidth = desImgWidth;
			newOpts.outHeight = desImgHeight;
			bm = BitmapFactory.decodeFile(srcImgPath,newOpts);
			// Scales up to the target only when the sampled bitmap is smaller on both sides.
			if((desImgWidth > bm.getWidth()) && (desImgHeight > bm.getHeight())){
				Bitmap bitmapTmp = Bitmap.createScaledBitmap(bm, desImgWidth, desImgHeight, true);
				recycleBitmap(bm);
				bm = bitmapTmp;
			}
			
			// Starts at JPEG quality 95 and drops 5 per pass, rewriting the file each time, until
			// it fits limitSize. The last quality tried is 5, so there are at most 19 passes.
			try{
				int i = 1;//记录压缩比例
				try {
					do{
						FileUtil.deleteFile(retImgPath);
						if(FileUtil.createFile(retImgPath)){
							FileOutputStream out = new FileOutputStream(retImgPath);
					    	if (bm.compress(Bitmap.CompressFormat.JPEG, 100-(i*5), out)) {
					    		out.flush();
					    		out.close();
					    	}
						}
						i++;
					}while(new File(retImgPath).length()>limitSize && (100-(i*5))>0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}finally{
				// The working bitmap is recycled even if the compression loop threw.
				recycleBitmap(bm);
			}
    			
		//降低尺寸    	
    	} else if(isOutOfRange_Dimensions && !isOutOfRange_FileLength){
    		int finalRation;
    		// Integer quotients, and the smaller one wins. A quotient of 0 decodes at full size.
    		int ration1 = widthHeightArray[0]/standardImgWidth;
    		int ration2 = widthHeightArray[1]/standardImgHeight;
    		
    		if(ration1>ration2){
    			finalRation = ration2;
    		}else{
    			finalRation = ration1;
    		}
    		
			BitmapFactory.Options newOpts = new BitmapFactory.Options();  
			newOpts.inJustDecodeBounds = false;  
			newOpts.inSampleSize = finalRation;
			newOpts.outWidth = desImgWidth;
			newOpts.outHeight = desImgHeight;
			bm = BitmapFactory.decodeFile(srcImgPath,newOpts);
			if((desImgWidth > bm.getWidth()) && (desImgHeight > bm.getHeight())){
				Bitmap bitmapTmp = Bitmap.createScaledBitmap(bm, desImgWidth, desImgHeight, true);
				recycleBitmap(bm);
				bm = bitmapTmp;
			}
			
			try{
				int i = 1;
				try {
					do{
						FileUtil.deleteFile(retImgPath);
						if(FileUtil.createFile(retImgPath)){
							FileOutputStream out = new FileOutputStream(retImgPath);
					    	if (bm.compress(Bitmap.CompressFormat.JPEG, 100-(i*5), out)) {
					    		out.flush();
					    		out.close();
					    	}
						}
						i++;
					}while(new File(retImgPath).length()>limitSize && (100-(i*5))>0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}finally{
				recycleBitmap(bm);
			}
			
    	}else if(isOutOfRange_Dimensions && isOutOfRange_FileLength){
    		
    		int finalRation,ration1,ration2;
    		// Above 460,800 bytes the file-size rule picks the sample size; otherwise the
    		// dimension quotients do.
    		if(fileLength>(450*1024) ){
    			//缩小1.6就是大致缩小
        		ration1 = (int) Math.sqrt(fileLength/(limitSize*1.6));
        		finalRation = ration1;
    		}else{
        		ration1 = widthHeightArray[0]/standardImgWidth;
        		ration2 = widthHeightArray[1]/standardImgHeight;
        		if(ration1>ration2){
        			finalRation = ration2; 
        		}else{
        			finalRation = ration1;
        		}
    		}
    		
    		Log.v("BitmapUtil getShareImage()", "---filesize:"+fileLength+"---finalRation:"+finalRation);
			BitmapFactory.Options newOpts = new BitmapFactory.Options();  
			newOpts.inJustDecodeBounds = false;  
			newOpts.inSampleSize = finalRation;
			newOpts.outWidth = desImgWidth;
			newOpts.outHeight = desImgHeight;
    		
    		boolean isHighRation;
    		// Integer division, so an aspect counts as high only when one side is at least five
    		// times the other. Example: 500x3000 gives 6.
    		if(desImgHeight/desImgWidth > 4 || desImgWidth/desImgHeight > 4){
    			isHighRation = true;
    		}else{
    			isHighRation = false;
    		}
    		bm = BitmapFactory.decodeFile(srcImgPath,newOpts);
    		Log.v("BitmapUtil getShareImage()" + isHighRation, "---bm.getWidth():"+bm.getWidth()+"---bm.getHeight():"+bm.getHeight());
    		if(!isHighRation){
    			// For ordinary aspects the bitmap is always scaled to the exact target size,
    			// whether that means up or down.
    			Bitmap bitmapTmp = Bitmap.createScaledBitmap(bm, desImgWidth, desImgHeight, true);
				recycleBitmap(bm);
				bm = bitmapTmp;
    		}else{
    			System.gc();
    			boolean isSuccess = true;
    			Bitmap bitmapTmp = null;
    			try{
	    			bitmapTmp = Bitmap.createScaledBitmap(bm, desImgWidth, desImgHeight, true);
    			}catch(OutOfMemoryError eErr){
    				eErr.printStackTrace();
    				isSuccess = false;
    				Log.v("BitmapUtil getShareImage()", "--createScaledBitmap failed--");
    			}
    			
    			if(isSuccess){
	    			recycleBitmap(bm);
					bm = bitmapTmp;
    			}
    		}
			
			try{
				int i = 1;
				try {
					do{
						FileUtil.deleteFile(retImgPath);
						if(FileUtil.createFile(retImgPath)){
							FileOutputStream out = new FileOutputStream(retImgPath);
					    	if (bm.compress(Bitmap.CompressFormat.JPEG, 100-(i*5), out)) {
					    		out.flush();
					    		out.close();
					    	}
						}
						i++;
						Log.v("BitmapUtil getShareImage()", "--compressCount--"+i);
					}while(new File(retImgPath).length()>limitSize && (100-(i*5))>0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}finally{
				recycleBitmap(bm);
			}
    		
    	}
    	
		// Only re-encoded images reach this step. It decodes the written file, rotates it by the
		// EXIF angle and rewrites it at quality 100.
		if (orientationDegree != 0) {
    		
			bm = BitmapFactory.decodeFile(retImgPath);
			Log.v("BitmapUtil getShareImage()", "--orientationDegree--"+orientationDegree);
			Bitmap bitmapTmp = BitmapUtil.rotate(bm,orientationDegree);
			// recycleBitmap skips a bitmap that is already recycled, which is the case when rotate
			// returned a new copy.
			recycleBitmap(bm);
			bm = bitmapTmp;
			
			try{
    			FileUtil.deleteFile(retImgPath);
    			if(FileUtil.createFile(retImgPath)){
    				FileOutputStream out = new FileOutputStream(retImgPath);
        	    	if (bm.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
        	    		out.flush();
        	    		out.close();
        	    	}
    			}
			}catch(Exception e){
				e.printStackTrace();
			}
			recycleBitmap(bm);
		}
		
     	return retImgPath;	
    };
    
    /*
     * 获取图片文件的宽高
     * @param pathName
     * @return 整型数组分别对应宽、高
     * */
    public static int[] getBitmapWidthHeight(String pathName){
    	int[] ret = new int[2];
    	BitmapFactory.Options opts = new BitmapFactory.Options();     
    	opts.inJustDecodeBounds = true;     
    	BitmapFactory.decodeFile(pathName, opts);     
    	ret[0] = opts.outWidth;
    	ret[1] = opts.outHeight;
    	Log.v("getBitmapWidthHeight", "Width:"+ret[0] + "Height:"+ret[1]);
    	return ret;
    }
    
    /**
     * Decodes the full resource to read its size. decodeResource scales for screen density, so the
     * sizes returned are the density-scaled ones.
     */
    public static int[] getBitmapWidthHeight(Context context, int resourceID){
    	int[] ret = new int[2];
    	Resources res = context.getResources();
    	Bitmap bm = BitmapFactory.decodeResource(res, resourceID);
    	ret[0] = bm.getWidth();
    	ret[1] = bm.getHeight();
    	recycleBitmap(bm);
    	Log.v("getBitmapWidthHeight", "Width:"+ret[0] + "Height:"+ret[1]);
    	return ret;
    }
    
    /**
     * Safe to call with null or with an already recycled bitmap.
     */
    public static void recycleBitmap(Bitmap bitmap){
    	if(bitmap!=null && !bitmap.isRecycled()){
    		bitmap.recycle();
    	}
    }
    
    /**
     * 将资源ID数组中的所有资源图片合并为一张完全的图片
     */
    public static Bitmap createHorizontalIcon(Context context, ArrayList<Integer> iconIDList, int gapWidth){
    	Bitmap destBitmap = null;
    	
    	if(iconIDList.size()==1){
    		destBitmap = BitmapFactory.decodeResource(context.getResources(), iconIDList.get(0));	
    	}else{
    		Bitmap tmpBitmap = BitmapFactory.decodeResource(context.getResources(), iconIDList.get(0));
    		int[] widthHeightArray = new int[2];
    		widthHeightArray[0] = tmpBitmap.getWidth();
    		widthHeightArray[1] = tmpBitmap.getHeight();
    		recycleBitmap(tmpBitmap);
    		
    		Paint paint = new Paint();  
    		paint.setAntiAlias(true);
    		destBitmap = Bitmap.createBitmap(iconIDList.size()*widthHeightArray[0]+(iconIDList.size()-1)*gapWidth, widthHeightArray[1], Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(destBitmap);
    		
    		for(int i=0 ; i<iconIDList.size() ; i++){
    			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconIDList.get(i));
    			canvas.drawBitmap(bitmap, (widthHeightArray[0]+gapWidth)*i, 0, paint);
    			recycleBitmap(bitmap);
    		}
    		
    	}
    	
    	return destBitmap;
    };
    
    /**
     * 将资源ID数组中的所有资源图片合并为一张完全的图片，图片间隔默认值为20
     */
    public static Bitmap createHorizontalIcon(Context context, ArrayList<Integer> iconIDList){
    	Bitmap destBitmap = null;
    	
    	if(iconIDList.size()==1){
    		destBitmap = BitmapFactory.decodeResource(context.getResources(), iconIDList.get(0));	
    	}else{
    		
    		int[] widthHeightArray = BitmapUtil.getBitmapWidthHeight(context, iconIDList.get(0));
    		Paint paint = new Paint();  
    		paint.setAntiAlias(true);
    		// Each slot is the icon width plus 20, and the canvas is 20 taller than the icon.
    		// Example: three 48x48 icons give a 204x68 canvas.
    		destBitmap = Bitmap.createBitmap(iconIDList.size()*(widthHeightArray[0]+20), widthHeightArray[1]+20, Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(destBitmap);
    		
    		for(int i=0 ; i<iconIDList.size() ; i++){
    			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconIDList.get(i));
    			// Icons are drawn 10 pixels down, so there is a 10-pixel margin above and below,
    			// and 20 pixels are left to the right of each icon.
    			canvas.drawBitmap(bitmap, (widthHeightArray[0]+20)*i, 10, paint);
    			recycleBitmap(bitmap);
    		}
    	}
    	
    	return destBitmap;
    };
	
}
