/*
 * Process-wide settings built once by App.onCreate, kept in static fields: a main-thread Handler,
 * a lazily created date format, the User and a per-account DatabaseHelper. It also converts
 * share-platform codes between the app's numbering and the server's. The database helper depends
 * on the user: getDatabaseHelper asks getUser for the logged-in account and rebuilds the helper
 * whenever that account's UMNO differs from the open database's name.
 */
package com.um.core;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.um.youpai.db.DatabaseHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Config extends Library
{
    private static final String TAG = Config.class.getSimpleName();

    public static final String BUNDLE_KEY_PICURL = "bundle_key_picurl";
    public static final String BUNDLE_KEY_ATTENTION = "bundle_key_attention";
    public static final String BUNDLE_KEY_TEXT = "bundle_key_text";
    public static final String BUNDLE_KEY_IMGPATH = "bundle_key_imgpath";

    public static final String BUNDLE_KEY_LATITUDE = "bundle_key_latitude";
    public static final String BUNDLE_KEY_LONGITUDE = "bundle_key_longitude";

    /**
     * 传递打开方式
     */
    public static final String BUNDLE_KEY_TYPE = "bundle_key_type";

    /**
     * App-side platform codes; getUmOpenType and getOpenType map them to and from the server's
     * numbering, which orders three of them differently.
     */
    public final static int SINA_WEIBO = 1;
    public final static int TENCENT_WEIBO = 2;
    public final static int RENREN = 3;
    public final static int QQZONE = 4;
    public final static int DOUBAN = 5;
    public final static int WEIXIN = 6;    
    /** 主线程句柄 */
    private static Handler mHandler;

    /** 数据库管理 */
    private static DatabaseHelper mDatabaseHelper;

    /** 时间格式化 */
    private static DateFormat mDateFormat;

    /** User */
    private static User mUser;

    Config(Application app)
    {
        super(app);
        // A Handler built without a Looper binds to the constructing thread's looper; App.onCreate
        // runs on the main thread, so getHandler posts work there.
        mHandler = new Handler();

    }

    public static Handler getHandler()
    {
        return mHandler;
    }

    @Override
    public String getRootCache()
    {
        // Returns a fixed external-storage path rather than one derived from the application
        // context.
        return "/mnt/sdcard/um";
    }

    public static void execute(Runnable runnable)
    {
        Instance().getExecutor().execute(runnable);
    }

    public static DateFormat getDateFormat()
    {
        if (mDateFormat == null)
        {
            // Locale.US keeps weekday, month and zone names in English whatever the device
            // language, so text is formatted and parsed the same on every device; one instance is
            // created and then shared.
            mDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        }
        return mDateFormat;
    }

    public static DatabaseHelper getDatabaseHelper()
    {
        // Stays null until an account is logged in; the database is keyed by that account's UMNO,
        // at version 1, and another account that logs in gets its own.
        if (getUser().getAccount() != null && (mDatabaseHelper == null
                || !TextUtils.equals(getUser().getAccount().getUMNO(), mDatabaseHelper.getDatabaseName()))) { //有登录用户时，创建数据库
            mDatabaseHelper = new DatabaseHelper(Instance().getApplication(), getUser().getAccount().getUMNO(),1);
        }
        return mDatabaseHelper;
    }

    public static User getUser()
    {
        if (mUser == null)
        {
            // Created on first request and then shared by every caller of getUser and
            // getDatabaseHelper.
            mUser = new User(Instance().getApplication());
        }
        return mUser;
    }
    
    /**
     * 转换会话方式到服务器方式
     * 
     * @param openType
     * @return umOpenType
     */
    public static int getUmOpenType(int openType)
    {
        // Only three codes move: QQZONE (4) becomes 3, DOUBAN (5) becomes 4 and RENREN (3) becomes
        // 5; Sina, Tencent and Weixin keep 1, 2 and 6, and any other input gives 0.
        return openType == SINA_WEIBO ? 1 : openType == TENCENT_WEIBO ? 2 : openType == QQZONE ? 3 : openType == DOUBAN ? 4 : openType == RENREN ? 5 : openType == WEIXIN ? 6 : 0;
    }

    /**
     * 转换服务器方式到会话方式
     * 
     * @return openType
     */
    public static int getOpenType(int umOpenType)
    {
        // Inverse of getUmOpenType: for example server value 3 gives QQZONE (4), and
        // getUmOpenType(4) gives 3 again; unknown values give 0.
        return umOpenType == 1 ? SINA_WEIBO : umOpenType == 2 ? TENCENT_WEIBO : umOpenType == 3 ? QQZONE : umOpenType == 4 ? DOUBAN : umOpenType == 5 ? RENREN : umOpenType == 6 ? WEIXIN : 0;
    }

    public void saveUser()
    {
        // Does nothing if getUser has never been called, since the user is not created here.
        if (mUser != null)
        {
            mUser.save();
        }
    }
}
