/*
 * Describes one image in an upload or download transfer. It carries local and server ids, name,
 * type, paths, parent id, shooting time, transfer state, byte position, size and progress. Some
 * getters fill missing values on first use: getName and getType cut them from the local path, and
 * getPath builds a path under external storage from the user number, name, server id and type.
 * save writes chunks to that file and advances mCurrentPos, so repeated calls write a transfer's
 * parts in order.
 */
package com.um.youpai.tv.data;

import android.util.Log;

import com.um.youpai.tv.utils.Util;

import java.io.File;
import java.io.Serializable;

public class UMImage implements Serializable
{
    /**
     * Fixed version id for Java serialization; changing it makes previously serialized objects
     * unreadable.
     */
    private static final long serialVersionUID = -1978858580231478943L;

    /**
     * Transfer stage; new objects start in READY.
     */
    public enum TaskState
    {
        UPLOADING,
        DOWNLOADING,
        IDLE,
        READY,
        PAUSE,
        ERROR,
        UPFINISH,
        DOWNFINISH
    }

    protected long mLocalId;

    protected long mServiceId;

    protected String mName;

    protected long mShootingTime;

    protected String mDescription;

    protected String mPath;

    protected String mThumbnail;

    protected String mType;

    protected long mParentId;

    private long mCurrentPos;

    private long mSize;
    
    private byte[] cret;

    private TaskState mState = TaskState.READY;

    private String mUMNO;
    private Object mTag;

    public final static String IMAGE_PATH = "UIPAI_TEST_PATH";

    private int mProgress;

    public UMImage()
    {
        // Starts with parent id -1, whereas the server-id constructor leaves it at 0.
        mParentId = -1;
    }

    public UMImage(long serverId, String umNO)
    {
        mServiceId = serverId;
        mUMNO = umNO;
    }

    public UMImage(String localPath)
    {
        mPath = localPath;
        mParentId = -1;
    }

    public String getDescription()
    {
        return mDescription == null ? "" : mDescription;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public String getName()
    {
        if (mName == null)
        {
            // Cached after the first call, so "/sd/pic/cat.jpg" gives "cat". The path needs a dot
            // after its last separator for the substring bounds to be valid.
            if (mPath != null)
                mName = mPath.substring(mPath.lastIndexOf(File.separator) + 1, mPath.lastIndexOf("."));
        }

        return mName;
    }

    public void setName(String mName)
    {
        this.mName = mName;
    }

    public String getThumbnail()
    {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail)
    {
        mThumbnail = thumbnail;
    }

    public long getLocalId()
    {
        return mLocalId;
    }

    public void setLocalId(long localId)
    {
        mLocalId = localId;
    }

    public long getServiceId()
    {
        return mServiceId;
    }

    public void setServiceId(long serviceId)
    {
        this.mServiceId = serviceId;
    }

    public String getPath()
    {
        if (mPath == null)
        {
            // Built only when no path is set. User number "u1", name "cat", server id 7 and type
            // "jpg" give external storage + "/UIPAI_TEST_PATH/u1/cat_7.jpg". Name and type should
            // be set first, because the path is fixed once built.
            mPath = Util.appendString(Util.getExternalStoragePath(),
                File.separator, IMAGE_PATH, File.separator, mUMNO,
                File.separator, mName, "_", String.valueOf(mServiceId), ".", mType);
        }

        return mPath;
    }

    public String getType()
    {
        if (mType == null)
        {
            // Takes everything after the last dot, so "cat.jpg" gives "jpg"; the result is cached
            // after the first call.
            if (mPath != null)
                mType = mPath.substring(mPath.lastIndexOf(".") + 1);
        }

        return mType;
    }

    public void setType(String type)
    {
        mType = type;
    }

    public long getShootingTime()
    {
        // A zero shooting time reads as the current time, so the value changes on each call until
        // a time is set.
        return mShootingTime == 0 ? System.currentTimeMillis() : mShootingTime;
    }

    public void setShootingTime(long shootingTime)
    {
        mShootingTime = shootingTime;
    }

    public String save(byte[] buffer, int off, int len)
    {
        if (mPath == null)
        {
            mPath = getPath();
        }

        // The last argument tells Util.save whether bytes were already written for this image.
        Util.save(buffer, off, len, mPath, mCurrentPos > 0);
        // Chunks of 4096 and then 1000 bytes leave mCurrentPos at 5096.
        mCurrentPos += len;

        return mPath;
    }

    public long getParentId()
    {
        return mParentId;
    }

    public void setParentId(long parentId)
    {
        mParentId = parentId;
    }

    @Override
    public String toString()
    {
        // Calls getPath, which can build and store mPath as a side effect.
        return String.format(
            "server id: %d, name: %s, des: %s, path: %s, thumbnail path %s",
            mServiceId, mName, mDescription, getPath(), mThumbnail);
    }

    public long getCurrentPos()
    {
        return mCurrentPos;
    }

    public void setCurrentPos(long currentPos)
    {
        mCurrentPos = currentPos;
    }

    public long getSize()
    {
        return mSize;
    }

    public void setSize(long size)
    {
        mSize = size;

        Log.i("mSize", mSize + "");
    }

    public TaskState getState()
    {
        return mState;
    }

    public void setState(TaskState state)
    {
        this.mState = state;
    }

    public void setTag(Object tag)
    {
        mTag = tag;
    }

    public Object getTag()
    {
        return mTag;
    }

    public int getProgress()
    {
        return mProgress;
    }

    public void setProgress(int progress)
    {
        // Wraps non-negative input into 0 to 100: 100 stays 100, 101 becomes 0 and 150 becomes 49.
        // Negative input stays negative, since -5 % 101 is -5.
        mProgress = progress % 101;
    }

	public byte[] getCret() {
		return cret;
	}

	public void setCret(byte[] cret) {
		this.cret = cret;
	}
}
