/*
 * Receives the three browsing selections: a storage device, then a photo directory, then one photo
 * together with its directory and position.
 */
package com.um.youpai.tv;

import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.Storage;

public interface OnPhotoSelectedListener {
    public void onStorageSelected(Storage storage);
    public void onPhotoDirSelected(String dir);
    public void onPhotoSelected(String curDir, int position, Photo photo);
}
