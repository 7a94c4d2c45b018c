/*
 * Holds a photo's file paths, folder, base name and modification time as public fields, and lets
 * the photo pass between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order: five strings, then the long
 * time. getBitmap decodes the original image from path through BitmapUtil. It returns null when
 * path is null or empty.
 */
package com.um.youpai.tv.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.um.youpai.tv.utils.BitmapUtil;

public class GamePhoto implements Parcelable{

    // ***************原图路径******************
    public String path;
    // ***************缩略图路径****************
    public String thumbnailPath;
    // *****************文件夹名称*****************
    public String dirName;
    // ****************文件夹路径******************
    public String dirPath;
    // *************文件名称(不包含扩展名)*************
    public String name;
    /**
     * Last-modified time, returned by getModifiedTime.
     */
    public long time;

    public static final Parcelable.Creator<GamePhoto> CREATOR = new Parcelable.Creator<GamePhoto>()
    {

        @Override
        public GamePhoto[] newArray(int size)
        {
            return new GamePhoto[size];
        }

        @Override
        public GamePhoto createFromParcel(Parcel source)
        {
            // Reads in exactly the order writeToParcel writes, so adding a field means changing
            // both methods together.
            GamePhoto gamePhoto = new GamePhoto();
            gamePhoto.path = source.readString();
            gamePhoto.thumbnailPath = source.readString();
            gamePhoto.dirName = source.readString();
            gamePhoto.dirPath = source.readString();
            gamePhoto.name = source.readString();
            gamePhoto.time = source.readLong();
            return gamePhoto;
        }
    };

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(path);
        dest.writeString(thumbnailPath);
        dest.writeString(dirName);
        dest.writeString(dirPath);
        dest.writeString(name);
        dest.writeLong(time);
    }

    public String getDirPath()
    {
        return dirPath;
    }

    public String getPath()
    {
        return path;
    }

    public long getModifiedTime()
    {
        return time;
    }

    public String getDirName()
    {
        return dirName;
    }

    public String getThumbnailPath()
    {
        return thumbnailPath;
    }

    public String getName()
    {
        return name;
    }

    public Bitmap getBitmap()
    {
        return TextUtils.isEmpty(path) ? null : BitmapUtil.getBitmap(path);
    }
}
