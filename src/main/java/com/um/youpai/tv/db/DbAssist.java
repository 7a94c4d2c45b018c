/*
 * Static helpers that add and remove photo rows through a ContentResolver at
 * PhotoTable.CONTENT_URI, always selecting by the path column; each returns whether the provider
 * reported a change.
 */
package com.um.youpai.tv.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.um.youpai.tv.data.Photo;

/**
 * 数据库访问帮助类，包含增、删操作   
 * 
 *
 */
public class DbAssist {
	
	/**
	 * 删除所有照片记录
	 * 
	 * @param cr
	 * @return
	 */
	public static boolean clearAll(ContentResolver cr ) {
		// Selects rows whose path differs from the literal "-1"; true when at least one row was
		// removed.
		int num = cr.delete(DbConstants.PhotoTable.CONTENT_URI,
				DbConstants.PhotoTable.PHOTO_PATH + "<>?",
				new String[] {"-1"});
		return (num > 0);
	}
	
	/**
	 * 增加照片记录
	 * 
	 * @param cr
	 * @param photo
	 * @return
	 */
	public static boolean insert( ContentResolver cr, Photo photo ) {
		ContentValues values = new ContentValues();
		values.put(DbConstants.PhotoTable.PHOTO_PATH, photo.getPath() );
		
		// Only the path is written; true when the provider returns a Uri for the new row.
		Uri uri = cr.insert( DbConstants.PhotoTable.CONTENT_URI, values);
		return (uri != null);
	}
	
	/**
	 * 删除照片记录
	 * 
	 * @param cr
	 * @param v
	 * @return
	 */
	public static boolean delete( ContentResolver cr, Photo v ) {
		int num = cr.delete( DbConstants.PhotoTable.CONTENT_URI, 
				DbConstants.PhotoTable.PHOTO_PATH + "=?", 
				new String[]{v.getPath() });
		
		return (num > 0);
	}
	
}
