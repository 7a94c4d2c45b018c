/*
 * SQLite helper for one user database whose schema is the single TimeLine table, and which also
 * hands out a lazily created TimeLineDB bound to itself. onUpgrade simply re-runs onCreate, and
 * because the SQL uses CREATE TABLE IF NOT EXISTS, an existing table is kept unchanged.
 */
package com.um.youpai.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private TimeLineDB mTimeLineDB;

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public TimeLineDB getTimeLineDB() {
        if (mTimeLineDB == null) {
            mTimeLineDB = new TimeLineDB(this);
        }
        return mTimeLineDB;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The create statement runs in a transaction that is marked successful before it ends, so
        // it is committed.
        db.beginTransaction();
        db.execSQL(TimeLineDB.getCreateSQL());
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
