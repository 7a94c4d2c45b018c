/*
 * Lists the device's storage volumes as a grid of tiles and passes the clicked volume to the
 * selection listener. The volume list is built once in onCreateView, before the grid is wired,
 * from the platform's volume paths. Each path becomes a numbered Storage whose type selects a USB
 * or SD icon. An empty list, including one left empty by a failed lookup, hides the grid and shows
 * the empty tip from the shared directory layout.
 */
package com.um.youpai.tv;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.youpai.tv.data.Storage;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 存储设备UI
 */
public class StorageFragment extends Fragment {
    private OnPhotoSelectedListener listener;
    private StorageAdapter storageAdapter;
    private GridView grid;
    /**
     * Filled only by getStorageDevices, which clears it first; the adapter and the click handler
     * read it directly.
     */
    private ArrayList<Storage> storageList = new ArrayList<Storage>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_dir, null);
        // Must run before the emptiness check and before the adapter is attached, because both
        // read storageList.
        getStorageDevices();
        TextView emptyTip = (TextView) view.findViewById(R.id.empty_tip);
        grid = (GridView) view.findViewById(R.id.storage_gallery);
        if (storageList.size() == 0) {
            grid.setVisibility(View.GONE);
            emptyTip.setVisibility(View.VISIBLE);
        }
        storageAdapter = new StorageAdapter();
        grid.setAdapter(storageAdapter);
        grid.setOnItemClickListener(onItemClickListener());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus moves to the grid on each resume; the volume list is not re-read here.
        grid.requestFocus();
    }

    public void setOnPhotoSelectedListener(OnPhotoSelectedListener listener) {
        this.listener = listener;
    }

    private AdapterView.OnItemClickListener onItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Storage storage = storageList.get(position);
                // Called without a null check, so the listener must be set before the grid
                // receives clicks.
                listener.onStorageSelected(storage);
            }
        };
    }

    /**
     * 获取存储设备信息
     */
    private void getStorageDevices() {
        storageList.clear();
        StorageManager stMgr;
        try {
            stMgr = (StorageManager) getActivity().getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is hidden, so it is called through reflection
            Method methodGetPaths = stMgr.getClass().getMethod("getVolumePaths");
            // Any failure in the lookup or the invocation is caught below, leaving the list either
            // empty or holding the volumes added up to that point.
            String[] paths = (String[]) methodGetPaths
                    .invoke(stMgr);
            if (paths.length != 0) {
                for (int i = 0; i < paths.length; i++) {
                    Storage s = new Storage();
                    s.setPath(paths[i]);
                    // Titles number the paths from 1 in order, and only a path containing /mnt/sdb
                    // gets type 1. For example, /mnt/sdcard followed by /mnt/sdb/sdb1 gives title
                    // numbers 1 and 2 with types 0 and 1.
                    s.setTitle(String.format("存储设备%d", i + 1));
                    s.setType(paths[i].contains("/mnt/sdb") ? 1 : 0);
                    storageList.add(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class StorageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return storageList == null ? 0 : storageList.size();
        }

        @Override
        public Object getItem(int position) {
            return storageList.get(position);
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
            Storage storage = storageList.get(position);
            // Type 0 shows the SD icon and any other type shows the USB icon, matching the 0/1
            // split made in getStorageDevices.
            if (storage.getType() == 0) {
                image.setImageResource(R.drawable.type_sd);
            } else {
                image.setImageResource(R.drawable.type_usb);
            }
            TextView name = (TextView) convertView.findViewById(R.id.storage_item_name);
            name.setText(storage.getTitle());
            return convertView;
        }
    }

}
