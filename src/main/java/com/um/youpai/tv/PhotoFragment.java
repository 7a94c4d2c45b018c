/*
 * Shows the photos of one directory, chosen by setCurDir, as a grid of fixed-size image cells, and
 * reports the clicked photo with its directory and position to the selection listener. Each cell
 * starts with a placeholder and then gets its thumbnail from a ThumbnailTask that runs off the UI
 * thread. The cell's tag, set to its Photo, lets the task discard results for a cell that has
 * since been reused.
 */
package com.um.youpai.tv;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.PhotoMgr;

import java.lang.ref.WeakReference;

public class PhotoFragment extends Fragment {
    private OnPhotoSelectedListener listener;
    private DirItemAdapter itemAdapter;
    private GridView grid;
    private String curDir;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, null);
        grid = (GridView) view.findViewById(R.id.photo_gallery);
        itemAdapter = new DirItemAdapter();
        grid.setAdapter(itemAdapter);
        grid.setOnItemClickListener(onPhotoClickListener());
        return view;
    }

    public void setOnPhotoSelectedListener(OnPhotoSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called after onCreateView, which creates the adapter and the grid. Each call
     * re-reads the adapter's photo list from PhotoMgr and moves focus to the grid.
     */
    public void setCurDir(String curDir) {
        this.curDir = curDir;
        itemAdapter.setDir(curDir);
        itemAdapter.notifyDataSetChanged();
        grid.requestFocus();
    }

    private AdapterView.OnItemClickListener onPhotoClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is called without a null check, so it must be set before the grid
                // receives clicks.
                listener.onPhotoSelected(curDir, position, itemAdapter.getItem(position));
            }
        };
    }

    class DirItemAdapter extends BaseAdapter {
        /**
         * Null until setDir runs; getCount reports a null list as zero cells.
         */
        private Photo[] photos;

        public void setDir(String dir) {
            photos = PhotoMgr.getDefault().getPhotosByDir(dir);
        }

        @Override
        public int getCount() {
            return photos == null ? 0 : photos.length;
        }

        @Override
        public Photo getItem(int position) {
            return photos[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i;
            if (convertView == null) {
                Context context = parent.getContext();
                i = new ImageView(context);
                i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The cell size comes from the photo_grid dimensions, converted to pixels, so
                // every cell has the same size whatever the bitmap's size.
                int h = (int) context.getResources().getDimension(R.dimen.photo_grid_height);
                int w = (int) context.getResources().getDimension(R.dimen.photo_grid_width);
                i.setLayoutParams(new AbsListView.LayoutParams(w, h));
            } else {
                i = (ImageView) convertView;
            }
            // The placeholder and the tag are reset on every bind, recycled views included, so the
            // previous photo does not linger and its pending task fails isValid.
            i.setImageDrawable(getResources().getDrawable(R.drawable.thumbnail_default));
            i.setTag(photos[position]);
            new ThumbnailTask(i, photos[position]).execute();
            return i;
        }
    }

    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private WeakReference<ImageView> imageViewRef;
        private Photo photo;

        ThumbnailTask(ImageView imageView, Photo photo) {
            this.photo = photo;
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Skips the thumbnail load when the cell was recycled or hidden before the task ran.
            if (!isValid()) {
                return null;
            }
            return photo.getThumbnail();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Checked again on the UI thread, because the cell may have been rebound while the
            // thumbnail was loading.
            if (result != null && isValid()) {
                ImageView iv = imageViewRef.get();
                iv.setImageBitmap(result);
            }
        }

        private boolean isValid() {
            ImageView iv = imageViewRef.get();
            return iv != null && iv.getVisibility() == View.VISIBLE && iv.getTag() == photo;
        }
    }
}
