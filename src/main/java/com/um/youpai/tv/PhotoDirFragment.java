/*
 * Shows every photo directory known to PhotoMgr as a grid tile. Each tile's image is the first
 * photo's thumbnail, drawn three times in an offset stack. As a search listener, the fragment
 * re-reads the directory list on each found path, and on completion it swaps the grid for an empty
 * tip if there are no directories. Clicks pass the chosen directory path to the selection
 * listener. ThumbnailTask builds thumbnails off the UI thread and uses the ImageView's tag to drop
 * results meant for a tile that has since been reused.
 */
package com.um.youpai.tv;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.youpai.tv.data.ISearchListener;
import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.PhotoMgr;

import java.lang.ref.WeakReference;

public class PhotoDirFragment extends Fragment implements ISearchListener {
    private OnPhotoSelectedListener listener;
    private DirAdapter dirAdapter;
    private GridView grid;
    private TextView emptyTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_dir, null);
        emptyTip = (TextView) view.findViewById(R.id.empty_tip);
        grid = (GridView) view.findViewById(R.id.storage_gallery);
        dirAdapter = new DirAdapter();
        grid.setAdapter(dirAdapter);
        grid.setOnItemClickListener(onDirClickListener());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        grid.requestFocus();
        // Re-reading PhotoMgr on resume picks up directories that were found while the fragment
        // was not showing; focus goes to the grid so that key input lands there.
        dirAdapter.notifyDataSetChanged();
    }

    public void setOnPhotoSelectedListener(OnPhotoSelectedListener listener) {
        this.listener = listener;
    }

    private AdapterView.OnItemClickListener onDirClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String curDir = (String) dirAdapter.getItem(position);
                // Clicks that arrive before a listener is set are ignored.
                if (listener != null) {
                    listener.onPhotoDirSelected(curDir);
                }
            }
        };
    }

    class DirAdapter extends BaseAdapter {
        private String[] dirs;

        public DirAdapter() {
            // A snapshot of PhotoMgr's directories that only notifyDataSetChanged replaces, so
            // getCount and getItem can lag behind PhotoMgr until it runs.
            dirs = PhotoMgr.getDefault().getAllDir();
        }

        @Override
        public int getCount() {
            return dirs == null ? 0 : dirs.length;
        }

        @Override
        public Object getItem(int position) {
            return dirs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.storage_item, null);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.storage_item_image);
            Photo[] photos = PhotoMgr.getDefault().getPhotosByDir(dirs[position]);
            if (photos != null) {
                // The placeholder and the new tag are set before the task starts, so a recycled
                // tile does not keep the previous directory's thumbnail, and any older task for
                // this tile fails isValid.
                image.setImageDrawable(getResources().getDrawable(R.drawable.thumbnail_default));
                image.setTag(photos[0]);
                new ThumbnailTask(image, photos[0]).execute();
                TextView name = (TextView) convertView.findViewById(R.id.storage_item_name);
                name.setText(photos[0].getDirName());
            }
            return convertView;
        }

        /**
         * 重新从PhotoMgr获取所有文件夹后刷新
         */
        @Override
        public void notifyDataSetChanged() {
            dirs = PhotoMgr.getDefault().getAllDir();
            super.notifyDataSetChanged();
        }
    }

    private class ThumbnailTask extends AsyncTask<Void, Void, Drawable> {
        private WeakReference<ImageView> imageViewRef;
        private Photo photo;

        ThumbnailTask(ImageView imageView, Photo photo) {
            this.photo = photo;
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            // Checked before loading so that a tile already reused or hidden costs no thumbnail
            // work.
            if (!isValid()) {
                return null;
            }

            Bitmap bm = photo.getThumbnail();
            if (bm == null) {
                return null;
            }
            // Three layers share one bitmap. With CENTER gravity, each inset shifts its copy down
            // and left by half the inset. For example, in a 200 by 200 pixel view, layer 1 gets
            // bounds 0..185 across by 15..200 down and layer 2 gets 0..170 by 30..200, and later
            // layers draw on top, so the copies form a cascade.
            BitmapDrawable[] ds = new BitmapDrawable[3];
            ds[0] = new BitmapDrawable(bm);
            ds[0].setGravity(Gravity.CENTER);
            ds[1] = new BitmapDrawable(bm);
            ds[1].setGravity(Gravity.CENTER);
            ds[2] = new BitmapDrawable(bm);
            ds[2].setGravity(Gravity.CENTER);
            LayerDrawable ld = new LayerDrawable(ds);
            ld.setLayerInset(1, 0, 15, 15, 0);// left, top, right, bottom.
            ld.setLayerInset(2, 0, 30, 30, 0);
            return ld;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            // Validity is checked again on the UI thread, because the tile may have been recycled
            // or hidden while the drawable was being built.
            if (result != null && isValid()) {
                ImageView iv = imageViewRef.get();
                iv.setImageDrawable(result);
            }
        }

        private boolean isValid() {
            ImageView iv = imageViewRef.get();
            // The tag is compared by identity, so the task counts as valid only for the exact
            // Photo object last assigned to this view.
            return iv != null && iv.getVisibility() == View.VISIBLE && iv.getTag() == photo;
        }
    }

    @Override
    public void onFound(String path) {
        // Each found path triggers a full re-read of PhotoMgr's directory list.
        dirAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError() {
    }

    @Override
    public void onCompleted() {
        // This only hides the grid; a later onFound refreshes the adapter but does not make the
        // grid visible again.
        if (dirAdapter.isEmpty()) {
            grid.setVisibility(View.GONE);
            emptyTip.setVisibility(View.VISIBLE);
        }
    }
}
