/*
 * Hosts a StorageFragment declared in the layout and registers itself as that fragment's selection
 * listener. When a storage is chosen, it opens TimeAlbumActivity and passes the Storage object
 * under the extra key "storage_path". Choosing a directory or a photo does nothing here.
 */
package com.um.youpai.tv.timealbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.um.youpai.tv.OnPhotoSelectedListener;
import com.um.youpai.tv.R;
import com.um.youpai.tv.StorageFragment;
import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.Storage;

public class AlbumPhotoSelectActivity extends Activity implements
        OnPhotoSelectedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumphotoselect);
        // The fragment comes from the layout, so this lookup only finds it after setContentView
        // has run.
        StorageFragment sf = (StorageFragment) getFragmentManager()
                .findFragmentById(R.id.fragment_storage);
        sf.setOnPhotoSelectedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_albumphotoselect, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStorageSelected(Storage storage) {
        Intent intent = new Intent(this,  TimeAlbumActivity.class);
        // The Storage object itself is sent, not a path string, and TimeAlbumActivity must read it
        // with the key "storage_path".
        intent.putExtra("storage_path", storage);
        startActivity(intent);
    }

    @Override
    public void onPhotoDirSelected(String curDir) {
    }

    @Override
    public void onPhotoSelected(String curDir, int position, Photo photo) {
    }
}
