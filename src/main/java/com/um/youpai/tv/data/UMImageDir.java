/*
 * Describes a collection of UMImage objects with local and server ids, name, description, type,
 * parent id, creation time, a cover image and a child count. The child list starts null and is
 * created on the first addChildren call with a non-null child; setChildren replaces the list
 * outright. mCount is set only through setChildCount. Neither addChildren nor setChildren updates
 * it, so it can differ from the list size.
 */
package com.um.youpai.tv.data;

import java.util.ArrayList;

public class UMImageDir
{
    protected long mLocalId;// 本地的id
    protected long mServiceId;// 服务器端返回的集合id值
    protected String mName;// 集合名字
    protected long mShootingTime;// 集合创建到服务器的时间
    private int mCount;// 照片集合中所包含的图片数目
    protected String mDescription;// 照片集合中的描述
    protected UMImage mThumb;// 集合中的缩略图
    protected String mType;// 文件类型
    protected long mParentId;// 父目录id值

    /**
     * Null until addChildren or setChildren runs, so getChildren can return null.
     */
    protected ArrayList<UMImage> mChildren;

    public String getDescription()
    {
        return mDescription;
    }
    
    public int getChildCount(){
    	return mCount;
    }
    
    public void setChildCount(int  count){
    	mCount = count;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String mName)
    {
        this.mName = mName;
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

    public String getType()
    {
        return mType;
    }

    public void setType(String type)
    {
        mType = type;
    }

    public long getShootingTime()
    {
        return mShootingTime;
    }

    public void setShootingTime(long shootingTime)
    {
        mShootingTime = shootingTime;
    }

    public long getParentId()
    {
        return mParentId;
    }

    public void setParentId(long parentId)
    {
        mParentId = parentId;
    }

    public ArrayList<UMImage> getChildren()
    {
        return mChildren;
    }

    public void setChildren(ArrayList<UMImage> children)
    {
        mChildren = children;
    }

    public void addChildren(UMImage child)
    {
        // Null children are ignored and do not create the list.
        if (child != null)
        {
            if (mChildren == null)
            {
                mChildren = new ArrayList<UMImage>();
            }

            mChildren.add(child);
        }
    }

    public UMImage getThumb()
    {
        return mThumb;
    }

    public void setThumb(UMImage thumb)
    {
        mThumb = thumb;
    }

    public String getThumbnailPath()
    {
        // Reads the cover's thumbnail field directly. It therefore returns null when the cover has
        // no thumbnail, and the empty string only when no cover is set.
        return mThumb == null ? "" : mThumb.mThumbnail;
    }

    @Override
    public String toString()
    {
        return String.format(
            "service Id: %d, name: %s, des: %s, thumbnail path: %s",
            mServiceId, mName, mDescription, getThumbnailPath());
    }
}
