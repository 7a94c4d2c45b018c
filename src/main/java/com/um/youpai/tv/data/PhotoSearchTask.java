/*
 * Walks a storage folder tree on a background thread. Each non-empty image file found is added to
 * the shared PhotoMgr, and progress goes to an ISearchListener on the UI thread. doInBackground
 * clears PhotoMgr, then searchDir recurses depth-first through subfolders. It skips folders named
 * IConstants.DIR_NAME and files whose lower-cased name does not end in .jpg, .jpeg, .png or .bmp.
 * setSearchListener, and optionally setFilter, must be called before execute. terminate or cancel
 * stops the walk at the next file or folder.
 */
package com.um.youpai.tv.data;

import android.os.AsyncTask;

import com.um.youpai.tv.utils.BitmapUtil;
import com.um.youpai.tv.utils.IConstants;

import java.io.File;
import java.io.FileFilter;

/*
 * 搜索图片任务
 */
public class PhotoSearchTask extends AsyncTask<String, String, Boolean> {

    private ISearchListener listener;
    /**
     * Volatile because terminate can be called from another thread while the walk reads the flag.
     */
    private volatile boolean isTerminated;
    private String storagePath;
    /**
     * Minimum image width and height; the default -1 turns size filtering off.
     */
    private int width = -1;
    private int height = -1;
    
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            PhotoMgr.getDefault().clearPhotos();
            storagePath = params[0];
            searchDir(new File(storagePath));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends the search as a failure, reported through onError.
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // After a cancel neither onCompleted nor onError fires.
        if (!isCancelled()) {
            if (result) {
                listener.onCompleted();
            } else {
                listener.onError();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (!isCancelled()) {
            listener.onFound(values[0]);
            super.onProgressUpdate(values);
        }
    }
    
    public void setSearchListener(ISearchListener listener) {
        this.listener = listener;
    }
    
    private void searchDir(File dir) {
        // Checked on entry here and again before each file, so terminate or cancel stops the walk
        // promptly.
        if (isTerminated || isCancelled()) return;
        File[] files = dir.listFiles(new FileFilter() {
            
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    if (pathname.getName().equals(IConstants.DIR_NAME)) return false;
                    return true;
                } else {
                    String s = pathname.getName().toLowerCase();
                    if (s.endsWith(".jpg") || s.endsWith(".jpeg") || s.endsWith(".png") || s.endsWith(".bmp")){return true;}
                    return false;
                }
            }
        });
        if (files != null) {
            for (File file : files) {
                if (isTerminated || isCancelled()) return;
                if (file.isDirectory()) {
                    searchDir(file);
                } else {
                    // Empty files are skipped without being decoded.
                    if (file.length() == 0) {
                        continue;
                    } else if (width > 0 && height > 0) {
                        int[] xy = BitmapUtil.getBitmapBounds(file.getAbsolutePath());
                        // With a filter set, an image is skipped if its bounds cannot be read or
                        // either side is smaller. For example, an 800x600 filter rejects a
                        // 1024x480 image.
                        if (xy == null || xy[0] < width || xy[1] < height) continue;
                    }
                    Photo photo = new Photo(file);
                    PhotoMgr.getDefault().addPhoto(storagePath, photo);
                    // Each added photo triggers one onFound call on the UI thread, and the value
                    // passed carries no path.
                    publishProgress("");
                }
            }
        }
        if (files != null){
            for (int i = 0, len = files.length; i < len; i++) {
                files[i] = null;
            }
        }
    }
    
    public void terminate() {
        isTerminated = true;
    }
    
    public void setFilter(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
