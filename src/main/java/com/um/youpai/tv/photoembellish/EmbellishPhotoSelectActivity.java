/*
 * Walks the user from a storage list to a folder list to a photo grid, swapping fragments in one
 * container and keeping a " > " breadcrumb title. Choosing storage clears PhotoMgr's photos and
 * starts a PhotoSearchTask, whose found, completed and error callbacks pass on to the folder
 * fragment. Choosing a folder shows the photo fragment. Choosing a photo opens the editor, or in
 * game mode the puzzle game with that folder's photos. Folder and photo steps go on the back
 * stack, and between onResume and onPause a listener trims the last breadcrumb segment on each
 * back-stack change.
 */
package com.um.youpai.tv.photoembellish;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import com.game.puzzle.activity.PuzzleGameActivity;
import com.um.youpai.tv.OnPhotoSelectedListener;
import com.um.youpai.tv.PhotoDirFragment;
import com.um.youpai.tv.PhotoFragment;
import com.um.youpai.tv.R;
import com.um.youpai.tv.SearchDisabledActivity;
import com.um.youpai.tv.StorageFragment;
import com.um.youpai.tv.data.GamePhoto;
import com.um.youpai.tv.data.ISearchListener;
import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.PhotoMgr;
import com.um.youpai.tv.data.PhotoSearchTask;
import com.um.youpai.tv.data.Storage;
import com.um.youpai.tv.share.LoadingDialog;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.IConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmbellishPhotoSelectActivity extends SearchDisabledActivity implements
		ISearchListener, 
		OnPhotoSelectedListener {
	
	public static final String FLAG_GAME = "game";
	/**
	 * Value of the "game" extra that turns on game mode.
	 */
	public static final int FLAG_GAME_VALUE = 1;
	
	private FragmentManager.OnBackStackChangedListener onBackStackChangedListener;
	private PhotoDirFragment dirFragment;
	private PhotoFragment photoFragment;
	private PhotoSearchTask photoSearchTask;
	private Storage storage;
	private TextView titleView;
	private LoadingDialog searchDialog;
	/**
	 * Fixed in onCreate; decides the search filter and where a picked photo goes.
	 */
	private boolean isGame = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storage);
		
		// Game mode only when "game" equals FLAG_GAME_VALUE; a missing or other value means normal
		// editing.
		int flag = getIntent().getIntExtra(FLAG_GAME, 0);
		if (flag == FLAG_GAME_VALUE) {
			isGame = true;
		}else {
			isGame = false;
		}

		StorageFragment storageFragment = new StorageFragment();
		storageFragment.setOnPhotoSelectedListener(this);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(R.id.photo_fragment_container, storageFragment);
		// Added without a back-stack entry, so the storage list is the bottom screen that later
		// steps return to.
		ft.commit();

		titleView = (TextView) findViewById(R.id.storage_path);

		String title =  "我的相册 ";
		titleView.setText(title);

		initOnBackStackChangedListener();
	}

	private void initOnBackStackChangedListener() {
		onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Cuts at the last '>', keeping the space before it: "A > S > DCIM" becomes "A > S
				// ", then "A "; a title without '>' is left as it is.
				String title = titleView.getText().toString();
				int i = title.lastIndexOf(">");
				if (i > -1) {
					title = title.substring(0, i);
				}
				titleView.setText(title);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while in the foreground and removed again in onPause.
		getFragmentManager().addOnBackStackChangedListener(
				onBackStackChangedListener);
	}

	@Override
	protected void onPause() {
		getFragmentManager().removeOnBackStackChangedListener(
				onBackStackChangedListener);
		super.onPause();
	}

	private void search() {
		searchDialog = new LoadingDialog(this);
		searchDialog.setTextMsg(R.string.searching);
		// Cancelling the dialog stops the search task through terminate.
		searchDialog.setCancelable(true);
		searchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				photoSearchTask.terminate();
			}
		});
		searchDialog.show();

		photoSearchTask = new PhotoSearchTask();
		//说明是game，就增加过滤条件
		if (isGame) {
			photoSearchTask.setFilter(480, 480);
		}
		photoSearchTask.setSearchListener(this);
		// Searches under the chosen storage's path; results come back through onFound, onCompleted
		// and onError.
		photoSearchTask.execute(storage.getPath());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onFound(String tip) {
		dirFragment.onFound(tip);
	}

	@Override
	public void onCompleted() {
		searchDialog.dismiss();
		// The dialog belongs to one search; search() builds a new one each time.
		searchDialog = null;
		dirFragment.onCompleted();
	}

	@Override
	public void onError() {
		searchDialog.dismiss();
		searchDialog = null;
		Toast.makeText(this, getString(R.string.search_error),
				Toast.LENGTH_LONG).show();
		dirFragment.onError();
	}

	@Override
	public void onStorageSelected(Storage storage) {
		this.storage = storage;
		
		// Drops previously found photos, so the new search starts from an empty set.
		PhotoMgr.getDefault().clearPhotos();
		
		search();
		// Created once and reused for later storage choices.
		if (dirFragment == null) {
			dirFragment = new PhotoDirFragment();
			dirFragment.setOnPhotoSelectedListener(this);
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.photo_fragment_container, dirFragment);
		ft.addToBackStack(null);
		ft.commit();
		// Applies the replacement at once, so the folder fragment is in place before the title
		// changes.
		getFragmentManager().executePendingTransactions();
		titleView.setText(getString(R.string.my_ablum) + " > " + storage.getTitle());
	}

	@Override
	public void onPhotoDirSelected(String curDir) {
		if (photoFragment == null) {
			photoFragment = new PhotoFragment();
			photoFragment.setOnPhotoSelectedListener(this);
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.photo_fragment_container, photoFragment);
		ft.addToBackStack(null);
		ft.commit();
		// As above, so the photo fragment is in place before setCurDir is called.
		getFragmentManager().executePendingTransactions();
		File f = new File(curDir);
		// Only the folder's last path element goes into the title, e.g. /mnt/sdcard/DCIM gives
		// DCIM.
		String dir = f.getName();
		titleView.setText(getString(R.string.my_ablum) + " > " + storage.getTitle()
				+ " > " + dir);
		photoFragment.setCurDir(curDir);
	}

	@Override
	public void onPhotoSelected(String curDir, int position, Photo photo) {
		if (!isGame) {
			// The editor receives the folder and index, not the Photo itself.
			Intent intent = new Intent(this, PhotoEmbellishActivity.class); 
			intent.putExtra("storage_dir", curDir); 
			intent.putExtra("position", position); 
			startActivity(intent);
		}else {
			// Game mode collects every non-null photo in the picked photo's folder into GamePhoto
			// records; with a null or empty list nothing starts.
			Photo[] photos = PhotoMgr.getDefault().getPhotosByDir(
					photo.getDirPath());
			if (photos != null && photos.length > 0) {
				List<GamePhoto> list = new ArrayList<GamePhoto>();
				for (Photo item : photos) {
					if (item != null) {
						GamePhoto gamePhoto = new GamePhoto();
						gamePhoto.path = item.getPath();
						gamePhoto.thumbnailPath = item.getThumbnailPath();
						gamePhoto.dirName = item.getDirName();
						gamePhoto.dirPath = item.getDirPath();
						gamePhoto.name = item.getName();
						gamePhoto.time = item.getModifiedTime();
						
						list.add(gamePhoto);
					}
				}
			if(IConstants.DATA_REPORT){
				DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_GameCount,0,null);
			}				
				
			Intent intent = new Intent(this, PuzzleGameActivity.class);
			intent.putParcelableArrayListExtra("photo_list", (ArrayList<GamePhoto>) list);
			// photo_path marks which photo in the list was picked.
			intent.putExtra("photo_path", photo.getPath());
			startActivity(intent);
			}
		}

	}
}
