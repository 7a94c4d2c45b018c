/*
 * Walks a snapshot of a photo list in the background, loading thumbnails for photos that lack one
 * and passing each success to the listener on the UI thread. Null entries are skipped, an
 * exception for one photo is logged without stopping the loop, and cancellation is checked before
 * each photo. The result is false only for a null list; otherwise it is null.
 */
package com.um.youpai.tv;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.um.youpai.tv.data.Photo;

import java.util.ArrayList;

public class PhotoThumbnailTask extends AsyncTask<ArrayList<Photo>, Photo, Boolean> {
    private OnPhotoThumbnailGetterListener listener;

    public void setOnPhotoThumbnailGetterListener(OnPhotoThumbnailGetterListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(ArrayList<Photo>... params) {
        ArrayList<Photo> list = params[0];
        if (list != null) {
            // Iterates over an array copy, so changes made to the list during the run do not
            // affect this pass.
            Photo[] ps = list.toArray(new Photo[0]);
            for (Photo photo : ps) {
                if (photo == null) {
                    continue;
                }
                if (isCancelled()) {
                    return null;
                }
                try {
                    if (!photo.hasThumbnail()) {
                        Bitmap bm = photo.getThumbnail();
                        if (bm != null) {
                            publishProgress(photo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Photo... values) {
        super.onProgressUpdate(values);
        // Progress that is delivered after cancellation is dropped; the listener must be set by
        // the time any thumbnail is published.
        if (!isCancelled()) {
            listener.onPhotoThumbnailGot(values[0]);
        }
    }

    public interface OnPhotoThumbnailGetterListener {
        public void onPhotoThumbnailGot(Photo photo);
    }
}
