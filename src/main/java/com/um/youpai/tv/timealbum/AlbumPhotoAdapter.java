/*
 * Supplies grid cells that show thumbnails of the photos taken on one date. setDate loads that
 * date's list from PhotoMgr, refreshes the grid, and starts a PhotoThumbnailTask over the list.
 * Each time the task reports a thumbnail, the whole grid is refreshed, and getView draws either
 * the stored thumbnail or a default image. cancelThumbnailTask lets the owner stop the loading,
 * for example when the screen closes.
 */
package com.um.youpai.tv.timealbum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.um.youpai.tv.PhotoThumbnailTask;
import com.um.youpai.tv.R;
import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.PhotoMgr;

import java.util.ArrayList;

public class AlbumPhotoAdapter extends BaseAdapter
        implements PhotoThumbnailTask.OnPhotoThumbnailGetterListener{

    /**
     * This stays null until setDate is first called, and getCount returns 0 while it is null.
     */
    private ArrayList<Photo> photos;
    private PhotoThumbnailTask thumbTask;

    public void setDate(String date) {
        // The previous date's task is cancelled before a new one starts, so that two tasks never
        // load thumbnails for the grid at once.
        if (thumbTask != null) {
            thumbTask.cancel(true);
            thumbTask = null;
        }
        photos = PhotoMgr.getDefault().getPhotosListByDate(date);
        // The grid is refreshed before any thumbnails arrive, so the new date's cells appear at
        // once with the default image.
        notifyDataSetChanged();
        thumbTask = new PhotoThumbnailTask();
        thumbTask.setOnPhotoThumbnailGetterListener(this);
        thumbTask.execute(photos);
    }

    @Override
    public int getCount() {
        return photos == null ? 0: photos.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView i;
        // New cells are sized from the photo_grid dimensions, and recycled cells keep the size
        // they already have.
        if (convertView == null) {
            Context context = parent.getContext();
            i = new ImageView(context);
            i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int h = (int)context.getResources().getDimension(R.dimen.photo_grid_height);
            int w = (int) context.getResources().getDimension(R.dimen.photo_grid_width);
            i.setLayoutParams(new AbsListView.LayoutParams(w, h));
        } else {
            i = (ImageView) convertView;
        }
        Photo photo = photos.get(position);
        // Whether a thumbnail exists is read from the Photo itself, so a cell drawn before its
        // thumbnail loads shows the default image until the next refresh.
        if (photo.hasThumbnail()) {
            i.setImageBitmap(photo.getThumbnail());
        } else {
            i.setImageResource(R.drawable.thumbnail_default);
        }
        return i;
    }

    /**
     * Each thumbnail refreshes the whole grid rather than one cell, and getView then finds the
     * thumbnail stored on its Photo.
     */
    @Override
    public void onPhotoThumbnailGot(Photo photo) {
        notifyDataSetChanged();
    }

    public void cancelThumbnailTask() {
        if (thumbTask != null) {
            thumbTask.cancel(true);
        }
    }
}
