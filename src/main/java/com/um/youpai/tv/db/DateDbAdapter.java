/*
 * Stores photo records in one SQLite table and returns query results as cursors already moved to
 * their first row. Callers pair open() and close(). The first open builds the helper and a
 * writable database, nested opens only raise a counter, and the close that brings the counter back
 * to zero closes the helper. Every insert, delete and update sets a change flag. That final close
 * sends one broadcast if the flag is set, so several edits inside one open/close span produce a
 * single broadcast.
 */
package com.um.youpai.tv.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库实现类 当前只有一个表
 * 
 * 
 */
public class DateDbAdapter {

	public static final String KEY_ROWID = "_id";

	public static final String KEY_DATE = "date";

	public static final String KEY_TIME = "time";

	public static final String KEY_TAG = "tag";

	public static final String KEY_NAME = "name";

	public static final String KEY_PATH = "path";

	public static final String KEY_CALENDAR = "calendar";
	
	public static final String KEY_LOCATION = "location";
	
	public static final String KEY_SERVICEID = "serviceid";
	
	public static final String KEY_TYPE = "type";
	
	/**
	 * Stored in the type column as its int value; valueOf(int) maps 1 to TypeInternet and every
	 * other number, e.g. 0, 7 or -1, to TypeLocation.
	 */
	public enum PhotoType{
		
		TypeLocation(0),
		TypeInternet(1);
		
		private int value;
		
		PhotoType(int value){
			this.value = value;
		}

		public int getValue() {
			return value;
		}
		
		public static PhotoType valueOf(int type ){
			switch(type){
			case 0:
				return PhotoType.TypeLocation;
			case 1:
				return PhotoType.TypeInternet;
			}
			return PhotoType.TypeLocation;
		}
	};

	/**
	 * Number of open() calls not yet matched by close(); the database is opened only when this
	 * leaves 0 and closed only when it returns to 0.
	 */
	private int openCount = 0;

	/**
	 * Set by every insert, delete and update; it is cleared by the open() that opens the database
	 * and by the close() that drops openCount to 0.
	 */
	private boolean isDataDbChange = false;//数据是否有修改

	private DatabaseHelper mDbHelper;// 调用helper类

	private SQLiteDatabase mDb;// 对数据库的操作

	private static final String DATABASE_TABLE = "phototable";

	/**
	 * Only date, time, name, path, calendar and type are NOT NULL; tag, location and serviceid may
	 * be null, and none of the insert methods here ever set location.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE
			+ " (_id integer primary key autoincrement," + KEY_DATE
			+ " integer not null," + KEY_TIME + " integer not null," + KEY_TAG
			+ " text," + KEY_NAME + " text not null," + KEY_PATH
			+ " text not null," + KEY_CALENDAR + " text not null," + KEY_LOCATION + " text,"
			+ KEY_SERVICEID + " long,"+KEY_TYPE + " integer not null);";

	private static final String DATABASE_NAME = "database";
	private static final int DATABASE_VERSION = 1;

	private final Context mCtx;

	/**
	 * 数据库的创建帮助类 实现SQLiteOpenHelper的
	 * onCreate（）和onUpgrade（）两个抽象方法。
	 * 
	 * 
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {// 继承数据创建帮助类

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {// 创建数据库
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Raising DATABASE_VERSION drops the table and recreates it empty, so every stored
			// photo record is lost on upgrade.
			db.execSQL("drop table if exists " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public DateDbAdapter(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * @throws SQLException
	 *             打开数据库 使用计数为0时才真正打开
	 */
	public DateDbAdapter open() throws SQLException {
		// Only the outermost open creates the helper; getWritableDatabase runs onCreate the first
		// time the database file is built.
		if (openCount == 0) {
			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getWritableDatabase();
            isDataDbChange = false;
		}
		openCount++;
		return this;
	}

	/**
	 * close return type: void
	 */
	public void close() {// 关闭数据库
		// If close() is called more often than open(), the counter goes negative and is clamped
		// back to 0 by the last branch without touching the helper.
		openCount--;

		if (openCount == 0) // 代表没有使用数据 的线程了。因此可以关闭数据库
		{
			mDbHelper.close();
			mDbHelper = null;
			
			//广播通知有数据修改
			if (isDataDbChange) {
				// Cleared before sending, so the next open/close span starts without a pending
				// change.
				isDataDbChange = false;
				Intent intent = new Intent();
				mCtx.sendBroadcast(intent);
			}

		} else if (openCount < 0) {
			openCount = 0;
		}
	}

	/**
	 * open() must run first, since mDb is only assigned there.
	 */
	public void beginTransaction() {// 开启事物
		mDb.beginTransaction();
	}

	public void endTransaction() { // 结束事物
		// Always marks the transaction successful before ending it, so every transaction ended
		// here commits; nothing here rolls back.
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
	
	/**
	 * @param path
	 * @param name
	 * @param date
	 * @param time
	 * @param tag
	 * @param calendar
	 * @param type
	 * @return create a note using the given information return type: long
	 */
	public long insertPhoto(String path, String name, int date, int time, String tag, String calendar, PhotoType type) { 
		// Delegates with serviceId 0, so records created through this overload store 0 in
		// serviceid.
		isDataDbChange = true;
		return insertPhoto(path, name, date, time, tag, calendar, type, 0L);
	}

	/**
	 * @param path
	 * @param name
	 * @param date
	 * @param time
	 * @param tag
	 * @param calendar
	 * @param type
	 * @param serviceId
	 * @return
	 */
	public long insertPhoto(String path, String name, int date, int time,
			String tag, String calendar, PhotoType type, long serviceId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TIME, time);// time
		initialValues.put(KEY_DATE, date);// date
		// A null tag is left out of the values, so the nullable tag column stays NULL.
		if (tag != null) {
			initialValues.put(KEY_TAG, tag);// tag
		}
		initialValues.put(KEY_PATH, path);// path
		initialValues.put(KEY_NAME, name);// name
		// path, name and calendar are NOT NULL columns; a null in any of them makes the insert
		// fail, and SQLiteDatabase.insert then returns -1 instead of a row id.
		initialValues.put(KEY_CALENDAR, calendar);// calendar
		
		//添加类型字段
		initialValues.put(KEY_TYPE, type.getValue());
		
		//添加一个serviceID字段
		initialValues.put(KEY_SERVICEID, serviceId);
		isDataDbChange = true;
		return mDb.insert(DATABASE_TABLE, null, initialValues);

	}

	/**
	 * 根据路径名称删除图片
	 * 
	 * @param name
	 * @param path
	 * @return
	 */
	public boolean deletePhoto(String name, String path) {
		isDataDbChange = true;
		// Both values are bound as arguments, and String.valueOf turns a null into the text
		// "null"; true when at least one row matched both name and path.
		return mDb.delete(DATABASE_TABLE, KEY_NAME + "=?" + " And " + KEY_PATH + "=?",
				new String[] { String.valueOf(name), String.valueOf(path) }) > 0;

	}

	/**
	 * 根据ID删除图片
	 * 
	 * @param _id
	 * @return boolean
	 */
	public boolean deletePhoto(int _id) {
		isDataDbChange = true;
		// The id is concatenated into the WHERE clause as a number; true means a row with that _id
		// existed and was removed.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + _id, null) > 0;

	}

	/**
	 * @return 查询数据 type:日期降序 时间升序
	 */
	public Cursor getAllPhoto() {

		// Newest date first and, within one date, earliest time first: rows (date 20, time 5),
		// (20, 3), (19, 9) come back as (20,3), (20,5), (19,9).
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_DATE, KEY_TIME, KEY_NAME, KEY_PATH, KEY_CALENDAR, KEY_TAG, KEY_TYPE,KEY_SERVICEID}, null,
				null, null, null, KEY_DATE + " desc," + KEY_TIME + " asc"); // time排序
		// moveToFirst leaves the cursor on row 0 when rows exist; on an empty result it returns
		// false, so callers must still check before reading.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	/**
	 * 获取待同步照片
	 * @return
	 */
	public Cursor getSynLocalPhoto() {

		// Returns every row, with only name, path and serviceid, in the same order as getAllPhoto;
		// no column is filtered.
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { KEY_NAME, KEY_PATH, KEY_SERVICEID}, null,
				null, null, null, KEY_DATE + " desc," + KEY_TIME + " asc"); // time排序
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * @return 查询数据 type:时间先大后小
	 */
	public Cursor getDescAllPhoto() {

		// Same rows as getAllPhoto, but time is also descending and serviceid is not returned.
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_DATE, KEY_TIME, KEY_NAME, KEY_PATH, KEY_CALENDAR, KEY_TAG,KEY_TYPE}, null,
				null, null, null, KEY_DATE + " desc," + KEY_TIME + " desc"); // time排序
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * @param _date
	 * @throws SQLException
	 * 
	 *             根据日期 查询该日期存入的数据 return Cursor
	 */
	public Cursor getPhotoByDate(int _date) throws SQLException {//

		// Exact match on the integer date with no ORDER BY, so row order is whatever SQLite
		// produces.
		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_PATH,
				KEY_TIME, KEY_NAME, KEY_CALENDAR, KEY_TAG,KEY_TYPE }, KEY_DATE + "="
				+ _date, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * 
	 * @param path
	 * @param name
	 * @return 根据路径和名称查找图片记录 同时获取图片的其他详细信息是否设置 标签和日历事件
	 */
	public Cursor getPhoto(String path, String name) throws SQLException {
		// Parameters arrive as path, name, but the bound values are name then path to match the
		// name=? And path=? placeholders.
		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_PATH,
				KEY_CALENDAR, KEY_TAG,KEY_TYPE }, KEY_NAME + "=?"
				+ " And " + KEY_PATH + "=?", new String[] { String.valueOf(name), String.valueOf(path) }, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 
	 * @param date
	 * @param time
	 * @param name
	 * @return 根据日期、时间以及名称精确查找一条图片记录
	 */
	public Cursor getPhoto(int date, int time, String name) throws SQLException {
		// date and time are inlined as numbers while name is bound, so a name containing quotes is
		// still matched literally.
		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_PATH,
				KEY_CALENDAR, KEY_TAG,KEY_TYPE }, KEY_DATE + "=" + date + " And " + KEY_TIME + "="
				+ time + " And " + KEY_NAME + "=?", new String[] { String.valueOf(name) }, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 
	 * @param name
	 * @param path
	 * @param update_date
	 * @param update_time
	 * @param update_tag
	 * @param update_calendar
	 * @return 更改数据库 type: boolean
	 */
	public boolean updatePhoto(String name, String path, int update_date, int update_time, String update_tag,
			String update_calendar) throws SQLException
			 {
		
		// date and time are always overwritten; a null tag or calendar leaves that column's
		// current value in place. Every row with this name and path is updated, and true means at
		// least one was.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DATE, update_date);
		initialValues.put(KEY_TIME, update_time);
		if (update_tag != null) {
			initialValues.put(KEY_TAG, update_tag);
		}
		if (update_calendar != null) {
			initialValues.put(KEY_CALENDAR, update_calendar);
		}
		isDataDbChange = true;
		return mDb.update(DATABASE_TABLE, initialValues, KEY_NAME + "=?" + " And " + KEY_PATH + "=?",
				new String[] { String.valueOf(name), String.valueOf(path) }) > 0;
	}

	/**
	 * 通过日期段搜索图片(包括开始和结束日期)
	 * 
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public Cursor getPhotoesByTime(int startDate, int endDate) throws SQLException {

		// Both ends are inclusive: startDate 5 and endDate 7 match dates 5, 6 and 7. Ordering is
		// by date only, so rows sharing a date have no set order.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_TIME, KEY_NAME, KEY_PATH, KEY_CALENDAR, KEY_TAG,KEY_TYPE }, KEY_DATE
				+ ">=" + startDate + " And " + KEY_DATE + "<=" + endDate, null,
				null, null, KEY_DATE + " desc", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 通过日期段搜索图片(只包含开始日期)
	 * 
	 * @param startDate
	 * @return
	 */
	public Cursor getPhotoesByTime(int startDate) throws SQLException {

		// Open-ended range covering every date from startDate upward, newest first.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_TIME, KEY_NAME, KEY_PATH, KEY_CALENDAR, KEY_TAG,KEY_TYPE }, KEY_DATE
				+ ">=" + startDate , null,
				null, null, KEY_DATE + " desc", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * 根据日期获取不晚于当日的所有图片
	 * @param date
	 * @return
	 */
	public Cursor getPhotoNum(int date){
		
		// Matches dates up to and including date, ordered as in getAllPhoto, and returns only id,
		// name and path of each row.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_NAME, KEY_PATH}, KEY_DATE + "<=" + date,
				null, null, null, KEY_DATE + " desc," + KEY_TIME + " asc", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}
