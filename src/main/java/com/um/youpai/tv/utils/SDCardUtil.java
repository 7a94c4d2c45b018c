/*
 * Thin wrapper over Environment and StatFs reporting whether external storage is mounted, its
 * path, and its free and total size in whole megabytes (MiB). Both capacity methods return 0 when
 * storage is not mounted, because the path then comes back empty.
 */
package com.um.youpai.tv.utils;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtil {
    
    /**
     * 返回外部存储是否存在
     * @return true 存在; false 不存在
     */
    public static boolean isSDCardExist() {
        return getSDCardState().equals( Environment.MEDIA_MOUNTED );
    }
    
    /**
     * @return 得到外部存储状态
     */
    public static String getSDCardState() {
        return Environment.getExternalStorageState();
    }
    
    /**
     * 得到外部存储路径
     * @return 外部存储路径名
     */
    public static String getSDCardPath() {
        // Gives an empty string instead of a path when storage is not mounted, which the capacity
        // methods test for.
        return isSDCardExist() ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";
    }
    
    /**
     * 得到外部存储可用容量
     * @return 外部存储可用容量
     */
    public static int getAvailableCapacity() {
        int result = 0;
        String path = getSDCardPath();
        
        if( !"".equals( path ) ) {
            StatFs sf = new StatFs( path );
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            
            // Bytes are computed as long and divided by 1024 * 1024 before the int cast, e.g.
            // 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes, truncated to 3906.
            result = (int) ( availCount * blockSize / ( 1024 * 1024 ) );
        }
        
        return result;
    }
    
    /**
     * 得到外部存储总容量
     * @return 外部存储总容量
     */
    public static int getTotalCapacity() {
        int result = 0;
        String path = getSDCardPath();
        
        if( !"".equals( path ) ) {
            StatFs sf = new StatFs( path );
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            
            // Same arithmetic as getAvailableCapacity, using all blocks instead of the free ones.
            result = (int) ( blockCount * blockSize / ( 1024 * 1024 ) );
        }
        
        return result;
    }
}
