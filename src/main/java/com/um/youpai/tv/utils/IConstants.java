/*
 * Constants shared across the app: the preferences file and its keys, a broadcast action, intent
 * extra keys, storage directories, upgrade settings, a target photo size and switches for logging
 * and reporting. The storage paths are computed once, when the interface is first initialized.
 */
package com.um.youpai.tv.utils;

import android.os.Environment;

public interface IConstants {
    public static final String PREFS_NAME = "mocha_tv";
    public static final String LOGIN_RECEIVER_ACTION = "com.um.login";
    
    // 判断是否需要显示引导界面的KEY
    public static final String KEY_PREF_NEED_GUIDE = "need_guide";
    public static final String KEY_PREF_GAME_NEED_GUIDE = "game_need_guide";
    
    public static final String DIR_NAME = "MoChaTV";
    public static final String CRASH_EX = "trash_exception.txt";
    public static final String NORMAL_EX = "normal_exception.txt";
    /**
     * Asks SDCardUtil whether storage is mounted at class initialization; the result stays fixed
     * for the process, so storage mounted later does not change it, and the folders built on it
     * inherit that.
     */
    public static final String DIR_ROOT = SDCardUtil.getSDCardPath() + "/" + DIR_NAME;
    public static final String DIR_PENDANT_TEMPLATE = DIR_ROOT + "/pendant";
    public static final String DIR_PHOTO_THUMBNAIL = DIR_ROOT + "/thumbnail";
    public static final String DIR_PHOTO_TEMP = DIR_ROOT + "/temp";
    /**
     * Unlike DIR_ROOT, this path and APP_UPDATE_DIR read the external storage directory directly
     * whatever the mount state; this one yields the external storage path followed by
     * /DCIM/100MEDIA.
     */
    public static final String DIR_CAMERA_IMAGE_CAPTURE = String.format( "%s/%s/100MEDIA", Environment.getExternalStorageDirectory().getAbsolutePath(), Environment.DIRECTORY_DCIM );
    
    
    
    // 传递数据的KEY值
    public static final String KEY_INTENT_PHOTO_LIST = "photo_list";
    public static final String KEY_INTENT_POSITION = "position";
    public static final String KEY_INTENT_DATE = "date";
    public static final String KEY_INTENT_STORAGE_DIR = "storage_dir";
    public static final String KEY_INTENT_STORAGE_PATH = "storage_path";
    public static final String KEY_INTENT_PHOTO_PATH = "photo_path";
    public static final String KEY_INTENT_CHOICE_MODE = "choice_mode";
    public static final String KEY_INTENT_SHARE_PIC_PATH = "share_pic_path";
    
    // 应用程序升级相关常量
    public static final String APP_PACKAGE_NAME = "MemoryCamera.apk";
    public static final String APP_UPDATE_DIR = String.format( "%s/MemoryCamera/", Environment.getExternalStorageDirectory().getAbsolutePath() );
    public static final String APP_APPID = "YOUR_APP_ID";
    public static final String APP_COMPILE_DATE = "20130124";
    
    // 图片相关的常量
    public static final int PHOTO_DESIRED_WIDTH = 800;
    public static final int PHOTO_DESIRED_HEIGHT = 600;
    
    /**
     * Switches read by other code; being final constants they cannot change at run time.
     */
    public static final boolean RECORD_TRASH_EX = true;
    public static final boolean RECORD_NORMAL_EX = true;
    public static final boolean DEBUG = false;
    public static final boolean TEST_SERVICE = false;
    public static final boolean DATA_REPORT = true;
}
