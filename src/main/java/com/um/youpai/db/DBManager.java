/*
 * Keeps one DatabaseHelper for each database name in a process-wide singleton, creating each one
 * on first use and closing them on demand. Databases are opened by an explicit name or by the
 * current user's account number, and destory closes them all and drops the singleton.
 */
package com.um.youpai.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.um.core.Config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class DBManager {
    
    /**
     * Cache of helpers keyed by database name; entries are removed only by closeAllDataBase.
     */
    private HashMap<String, DatabaseHelper> dbHelperMap = new HashMap<String, DatabaseHelper>(1);
    
    
    private static DBManager instance = null;
    
    
    /**
     * The null check is repeated inside the lock so that two threads arriving together still
     * create a single instance.
     */
    public static DBManager getInstance() {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager();
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Each new helper uses the application context and schema version 1, and it stays in the map
     * for later calls.
     */
    private DatabaseHelper getDBHelper(String databaseName) {
        DatabaseHelper dbHelper = dbHelperMap.get(databaseName);
        
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(Config.Instance().getApplication().getApplicationContext(), databaseName, 1);
            if (dbHelper != null) {
                dbHelperMap.put(databaseName, dbHelper);
            }
        }
        
        return dbHelper;
    }
    
    
    /**
     * The database is named after the logged-in account's UMNO; with no account or an empty UMNO
     * this returns null and opens nothing.
     */
    public SQLiteDatabase openDataBaseByUmNo() {
        String databaseName="";
       
        if(Config.getUser().getAccount()!=null){
          databaseName = Config.getUser().getAccount().getUMNO();
        }
        
        if (!TextUtils.isEmpty(databaseName)) {
            DatabaseHelper dbHelper = getDBHelper(databaseName);
            if (dbHelper != null) {
                return dbHelper.getWritableDatabase();
            }
        }
        return null;
    }
    
    public SQLiteDatabase openDataBase(String databaseName) {
        
        DatabaseHelper dbHelper = getDBHelper(databaseName);
        if (dbHelper != null) {
            return dbHelper.getWritableDatabase();
        }
        return null;
    }
    
    public void closeDataBase(String databaseName) {
        DatabaseHelper dbHelper = dbHelperMap.get(databaseName);
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
    
    /**
     * Removing each entry after closing it means the next open builds a new helper instead of
     * reusing a closed one.
     */
    public void closeAllDataBase() {
        Iterator<Map.Entry<String, DatabaseHelper>> iter = dbHelperMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DatabaseHelper> entry = iter.next();
            String key = entry.getKey();
            closeDataBase(key);
            iter.remove();
        }
    }
    
    /**
     * After this call, getInstance creates a fresh manager with an empty map.
     */
    public static void destory() {
        if (instance != null) {
            instance.closeAllDataBase();
        }
        instance = null;
    }
}
