/*
 * Describes one image file on disk and caches two bitmaps for it: a thumbnail and a larger scaled
 * image. The constructor rejects missing files and directories. From the file it derives the path,
 * the name without its extension, the folder name and path, the modification time, and a thumbnail
 * file path under IConstants.DIR_PHOTO_THUMBNAIL. Both bitmaps are held through SoftReferences, so
 * they can be dropped under memory pressure and are rebuilt on the next call. The thumbnail comes
 * back from its saved file or by scaling the original and saving the result; the large one comes
 * from scaling the original.
 */
package com.um.youpai.tv.data;

import android.graphics.Bitmap;

import com.um.youpai.tv.utils.BitmapUtil;
import com.um.youpai.tv.utils.FileUtil;
import com.um.youpai.tv.utils.IConstants;

import java.io.File;
import java.lang.ref.SoftReference;

/*
 * 照片实体类
 */
public class Photo {

    //***************原图路径******************
    private String path;
    //***************缩略图路径****************
    private String thumbnailPath;
    //*****************文件夹名称*****************
    private String dirName;
    //****************文件夹路径******************
    private String dirPath;
    //*************文件名称(不包含扩展名)*************
    private String name;
    private long time;
    
    private SoftReference<Bitmap> thumbnail;
    private SoftReference<Bitmap> large;
    
    public Photo(String path) {
        this(new File(path));
    }
    
    public Photo(File file) {
        if (!file.exists() || file.isDirectory()) {
            throw new IllegalArgumentException();
        }
        path = file.getAbsolutePath();
        name = file.getName();
        // Cuts at the last dot, so "a.b.jpg" gives name "a.b"; a name without a dot stays whole.
        int index = name.lastIndexOf('.');
        if (index > -1) {
            name = name.substring(0, index);
        }
        dirName = file.getParentFile().getName();
        dirPath = file.getParentFile().getAbsolutePath();
        time = file.lastModified();
        // The thumbnail name joins folder name, base name and time after a slash. Folder "Camera",
        // name "img1" and time 1000 give DIR_PHOTO_THUMBNAIL + "/Cameraimg11000.jpg", so a file
        // with a new modification time gets a new thumbnail path.
        thumbnailPath = new StringBuilder(IConstants.DIR_PHOTO_THUMBNAIL)
            .append("/").append(dirName).append(name).append(time).append(".jpg").toString();
    }
    
    public String getDirPath() {
        return dirPath;
    }
    
    public boolean hasThumbnail() {
        Bitmap b = thumbnail != null ? thumbnail.get() : null;
        return (b != null && !b.isRecycled()) || new File(thumbnailPath).exists();
    }
    
    public Bitmap getThumbnail() {
        Bitmap b = thumbnail != null ? thumbnail.get() : null;
        if (b == null || b.isRecycled()) {
            b = BitmapUtil.getBitmap(thumbnailPath);
            if (b != null) {
                thumbnail = new SoftReference<Bitmap>(b);
            }
        }
        // With no cached or saved thumbnail, scales the original with 250 and 250 as target size
        // and saves it through setThumbnail, so the next call can load it from disk.
        if (b == null) {
            b = BitmapUtil.createScaledBitmap(path, 250, 250);
            setThumbnail(b);
        }
        return b;
    }   
    
    public void setThumbnail(Bitmap bitmap) {
        if (thumbnail != null) {
            Bitmap b = thumbnail.get();
            // The previously cached bitmap is recycled before being replaced.
            if (b != null) b.recycle();
        }
        thumbnail = new SoftReference<Bitmap>(bitmap);
        // Creates the thumbnail folder before saving so the write has a target directory.
        FileUtil.makeDir(IConstants.DIR_PHOTO_THUMBNAIL);
        FileUtil.makeDirNoMedia(IConstants.DIR_PHOTO_THUMBNAIL);
        BitmapUtil.saveBitmap(bitmap, thumbnailPath);
    }
    
    public Bitmap get() {
        Bitmap b = large != null ? large.get() : null;
        if (b == null || b.isRecycled()) {
            // The large view is scaled from the original with 800 and 600 as target size and is
            // only cached in memory, never saved.
            b = BitmapUtil.createScaledBitmap(path, 800, 600);
            if (b != null) {
                large = new SoftReference<Bitmap>(b);
            }
        }
        return b;
    }
    

    public String getPath() {
        return path;
    }
    
    public long getModifiedTime() {
        return time;
    }
    
    public String getDirName() {
        return dirName;
    }
    
    public String getThumbnailPath() {
        return thumbnailPath;
    }
    
    public String getName() {
        return name;
    }
}
