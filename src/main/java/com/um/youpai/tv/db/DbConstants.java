/*
 * Names shared by the photo content provider and its callers: the database file name and version,
 * the provider authority, and the photo table's columns, content Uri and MIME types.
 */
package com.um.youpai.tv.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 数据常量设置
 * 
 *
 */
public class DbConstants {
	
	public static final String DATABASE_NAME = "mokatv.db";
	public static final int DATABASE_VERSION = 1;
	
	public static final String AUTHORITY = "com.um.youpai.tv.db.photocontentprovider";
	
	
	 /**
     * 照片数据
     */
    public static final class PhotoTable implements BaseColumns{
    	
    	// column name
    	public static final String STORAGE_PATH = "storagePath";		// 存储路径
    	public static final String STORAGE_TITLE = "storageTitle";	// 存储文件名称
    	public static final String STORAGE_TYPE = "storageType";		// 存储类型
    	public static final String PHOTO_PATH = "path";	// 照片路径
    	
    	// table name
    	public static final String TABLE_NAME = "photo";
    	
    	/**
    	 * Built from the authority and the table name with "_table" appended, so the path segment
    	 * is photo_table rather than TABLE_NAME itself.
    	 */
    	public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY+ "/" + TABLE_NAME + "_table");
    	
    	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
				+ TABLE_NAME + "_table";

		public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/"
				+ TABLE_NAME + "_table_item";
    }
}
