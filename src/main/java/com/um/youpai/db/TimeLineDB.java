/*
 * Defines the TimeLine table and gives access to its rows through a DatabaseHelper. getCreateSQL
 * builds the schema that DatabaseHelper runs on create, Table holds the column names, sort order
 * and projection shared by the schema and the queries, and getAll and insert read and write rows.
 * Each read or write takes the writable database from the helper again, so the class keeps working
 * after DBManager has closed the helper.
 */
package com.um.youpai.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.um.youpai.tv.data.TimeLineBean;

import java.util.ArrayList;

/**
 * 用于保存时间线
 *
 */
public class TimeLineDB {
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * The writable database is opened here; each query and insert takes it from the helper again,
     * which reopens it after a close.
     */
    TimeLineDB(DatabaseHelper helper) {
        mDbHelper = helper;
        mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * Builds the table with an autoincrement _id and seven columns. createTime and mToken are
     * declared LONG, which gives them numeric affinity under SQLite's type rules.
     */
    public static final String getCreateSQL() {
        StringBuilder sb = new StringBuilder();
        sb.append(" CREATE TABLE IF NOT EXISTS ")
                .append(Table.TABLE_NAME)
                .append(" ( ");
        sb.append(Table._ID).append(" ")
                .append("INTEGER").append(" PRIMARY KEY AUTOINCREMENT ")
                .append(" , ");
        sb.append(Table.TIMELINEID).append(" ")
                .append("INTEGER").append(" , ");
        sb.append(Table.SHARECONTENT).append(" ")
                .append("TEXT").append(" , ");
        sb.append(Table.SHARESNSPLATFORM).append(" ")
                .append("TEXT").append(" , ");
        sb.append(Table.PICURL).append(" ")
                .append("TEXT").append(" , ");
        sb.append(Table.THUMPICURL).append(" ")
                .append("TEXT").append(" , ");
        sb.append(Table.CREATETIME).append(" ")
                .append("LONG").append(" , ");
        sb.append(Table.MTOKEN).append(" ")
                .append("LONG");
        sb.append(" ) ");
        return sb.toString();
    }

    /**
     * Returns a cursor over all rows with every column in PROJECTION, newest createTime first; the
     * caller has to close it.
     */
    public Cursor getAll() {
        mDb = mDbHelper.getWritableDatabase();
        return mDb.query(Table.TABLE_NAME, Table.PROJECTION, null, null, null,
                null, Table.DEFAULT_SORT_ORDER);
    }

    /**
     * All rows in the list are committed together in a single transaction. The return value is the
     * row id of the last insert: 0 for an empty list, and -1 if that last insert failed. mToken is
     * never set here, so it stays null.
     */
    public long insert(ArrayList<TimeLineBean> list) {
        long id = 0;
        mDb = mDbHelper.getWritableDatabase();
        mDb.beginTransaction();
        for (TimeLineBean item : list) {
            ContentValues cv =new ContentValues();
            cv.put(Table.TIMELINEID,item.timeLineID);
            cv.put(Table.SHARECONTENT,item.shareContent);
            cv.put(Table.SHARESNSPLATFORM,item.shareSnsPlatform);
            cv.put(Table.PICURL,item.picUrl);
            cv.put(Table.THUMPICURL,item.thumPicUrl);
            cv.put(Table.CREATETIME,item.createTime);
            
            id = mDb.insert(Table.TABLE_NAME, null, cv);
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();

        return id;
    }
    
    /**
     * Column names shared by the schema, queries and inserts; _ID comes from BaseColumns.
     */
    public static class Table implements BaseColumns {
        public static final String TABLE_NAME = "TimeLine";

        public static final String MTOKEN = "mToken";
        public static final String TIMELINEID="timeLineID";//时间线ID
        public static final String SHARECONTENT="shareContent";//留言内容
        public static final String SHARESNSPLATFORM="shareSnsPlatform";//分享平台
        public static final String PICURL="picUrl";
        public static final String THUMPICURL="thumPicUrl";
        public static final String CREATETIME="createTime";
        
        /**
         * Sorts rows by creation time, newest first, which is the order getAll returns.
         */
        public static final String DEFAULT_SORT_ORDER = CREATETIME + " DESC";

        /**
         * The order here is the column order of the cursor that getAll returns, starting with _id
         * and then mToken.
         */
        public static final String[] PROJECTION = {
            _ID, MTOKEN, TIMELINEID,SHARECONTENT, SHARESNSPLATFORM,PICURL,THUMPICURL,CREATETIME,
        };
    }
}
