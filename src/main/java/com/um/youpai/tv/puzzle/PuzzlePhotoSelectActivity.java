/*
 * Lets the user pick photos for a puzzle by walking storage, then folder, then photo through
 * fragments swapped into one container. Picked photos collect in selectedPhotos, at most nine, and
 * show in a side list. DEL removes the focused photo and MENU opens PuzzleActivity once at least
 * two are picked. Choosing a storage starts a PhotoSearchTask whose ISearchListener callbacks
 * reach the directory fragment through this activity. The title shows a " > " path that grows on
 * each forward step and is trimmed when the back stack changes.
 */
package com.um.youpai.tv.puzzle;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.um.youpai.tv.OnPhotoSelectedListener;
import com.um.youpai.tv.PhotoDirFragment;
import com.um.youpai.tv.PhotoFragment;
import com.um.youpai.tv.R;
import com.um.youpai.tv.SearchDisabledActivity;
import com.um.youpai.tv.StorageFragment;
import com.um.youpai.tv.data.ISearchListener;
import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.PhotoMgr;
import com.um.youpai.tv.data.PhotoSearchTask;
import com.um.youpai.tv.data.Storage;
import com.um.youpai.tv.photoembellish.PhotoEmbellishActivity;
import com.um.youpai.tv.share.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 拼图照片选择
 * 
 */
public class PuzzlePhotoSelectActivity extends SearchDisabledActivity
		implements ISearchListener, OnPhotoSelectedListener {

	private PhotoDirFragment dirFragment;
	private PhotoFragment photoFragment;
	private FragmentManager.OnBackStackChangedListener onBackStackChangedListener;
	private TextView titleView;
	private Storage storage;
	private PhotoSearchTask photoSearchTask;
	private LoadingDialog searchDialog;
	private PuzzlePhotoAdapter puzzlePhotoAdapter;
	private ListView listView;
	private ArrayList<Photo> selectedPhotos;
	private RelativeLayout relativeLayout;
	private TextView selectPhotoCount;
	private ImageView promptImage;
	/**
	 * Last position reported by the list's item-selected listener. DEL removes the photo at this
	 * position, and the up/down keys scroll from it.
	 */
	private int pos = 0;
	private ImageView tipsImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle_photo_dir);

		// The storage list is added without a back-stack entry, so it is the base screen that back
		// navigation returns to.
		StorageFragment storageFragment = new StorageFragment();
		storageFragment.setOnPhotoSelectedListener(this);
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(R.id.puzzle_photo_dir_container,
				storageFragment);
		fragmentTransaction.commit();

		titleView = (TextView) findViewById(R.id.puzzle_storage_path);
		selectPhotoCount = (TextView) findViewById(R.id.puzzle_text01);
		listView = (ListView) findViewById(R.id.puzzle_listView);
		promptImage = (ImageView) findViewById(R.id.puzzle_prompt);
		relativeLayout = (RelativeLayout) findViewById(R.id.puzzle_right_layout);
		tipsImageView = (ImageView) findViewById(R.id.puzzle_tips_image);

		// initData uses the views looked up above, so it has to follow those lookups.
		initData();
		initOnBackStackChangedListener();
	}

	protected void initData() {
		selectedPhotos = new ArrayList<Photo>();
		puzzlePhotoAdapter = new PuzzlePhotoAdapter(this, selectedPhotos);
		promptImage.setBackgroundResource(R.drawable.puzzle_select_photo_prompt);
		listView.setAdapter(puzzlePhotoAdapter);
		// The prompt switches to the delete hint while the list has focus, because DEL only acts
		// when the list is focused.
		listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					promptImage
							.setBackgroundResource(R.drawable.puzzle_delete_photo_prompt);
				} else {
					promptImage
							.setBackgroundResource(R.drawable.puzzle_select_photo_prompt);
				}
			}
		});
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				pos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		listView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					// Scrolls only when pos is neither the first nor the last row. Returning false
					// below still lets the list handle the key itself.
					if (pos > 0 && pos + 1 < puzzlePhotoAdapter.getCount()) {
						listView.smoothScrollToPosition(pos - 1);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (pos > 0 && pos + 1 < puzzlePhotoAdapter.getCount()) {
						listView.smoothScrollToPosition(pos + 1);
					}				
					break;

				default:
					break;
				}
				return false;
			}
		});
	}

	private void initOnBackStackChangedListener() {
		// Cuts the title at its last ">". For example "Album > SD > DCIM" becomes "Album > SD "
		// (the space before the cut is kept). This listener also fires when a fragment is pushed.
		onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				String title = titleView.getText().toString();
				int index = title.lastIndexOf(">");
				if (index > -1)
					title = title.substring(0, index);
				titleView.setText(title);
			}
		};
	}

	/**
	 * Cancelling the dialog stops the task. Otherwise the task reports through onFound,
	 * onCompleted or onError, which dismiss the dialog or forward to dirFragment.
	 */
	private void search() {
		searchDialog = new LoadingDialog(this);
		searchDialog.setTextMsg(R.string.searching);
		searchDialog.setCancelable(true);
		searchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				photoSearchTask.terminate();
			}
		});
		searchDialog.show();

		photoSearchTask = new PhotoSearchTask();
		photoSearchTask.setSearchListener(this);
		// Searches the path of the storage stored by onStorageSelected, which sets it before
		// calling here.
		photoSearchTask.execute(storage.getPath());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is only attached between onResume and onPause, so back-stack changes
		// outside that window leave the title alone.
		getFragmentManager().addOnBackStackChangedListener(
				onBackStackChangedListener);
	}

	@Override
	protected void onPause() {
		getFragmentManager().removeOnBackStackChangedListener(
				onBackStackChangedListener);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_storage, menu);
		return true;
	}

	@Override
	public void onFound(String curDir) {
		dirFragment.onFound(curDir);
	}

	@Override
	public void onCompleted() {
		searchDialog.dismiss();
		searchDialog = null;
		dirFragment.onCompleted();
	}

	@Override
	public void onError() {
		searchDialog.dismiss();
		searchDialog = null;
		Toast.makeText(PuzzlePhotoSelectActivity.this,
				getString(R.string.search_error), Toast.LENGTH_LONG).show();

		dirFragment.onError();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Removes the photo at pos and then fixes the selection. If pos is still inside the list,
		// the same index is selected, which now holds the next photo. If pos was the last row, the
		// previous row is selected. If the list is empty, the right panel is hidden and the tips
		// image shown. For example, with 3 photos and pos 2, the size becomes 2, pos equals the
		// size, and row 1 is selected.
		case KeyEvent.KEYCODE_DEL:
			if (listView.isFocused()) {
				if (selectedPhotos.size() != 0) {
					if (selectedPhotos.size() > 0) {
						selectedPhotos.remove(pos);
						selectPhotoCount.setText(getString(R.string.choice_photo)
								+ selectedPhotos.size() + getString(R.string.zhang));
						puzzlePhotoAdapter.notifyDataSetChanged();
						if (pos >= 0 && selectedPhotos.size() != 0
								&& pos != selectedPhotos.size()) {
							listView.setSelection(pos);
						} else if (pos == selectedPhotos.size()
								&& selectedPhotos.size() != 0) {
							listView.setSelection(pos - 1);
						} else {
							relativeLayout.setVisibility(View.INVISIBLE);
							tipsImageView.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			break;
		// Needs at least two photos; their paths are passed in selection order under
		// KEY_SELECT_PICS.
		case KeyEvent.KEYCODE_MENU:
			if (selectedPhotos.size() == 0) {
				PhotoEmbellishActivity.showToast(this,
						getString(R.string.please_choice_photo), false);
			} else if (selectedPhotos.size() < 2) {
				PhotoEmbellishActivity.showToast(this,
						getString(R.string.please_choice_two_photo), false);
			} else {
				if (selectedPhotos.size() != 0) {
					ArrayList<String> selectedPaths = new ArrayList<String>();
					for (Photo photo : selectedPhotos) {
						selectedPaths.add(photo.getPath());
					}
	                Intent intent = new Intent(PuzzlePhotoSelectActivity.this,PuzzleActivity.class);
	                intent.putStringArrayListExtra(PuzzleActivity.KEY_SELECT_PICS,
						selectedPaths);
	                startActivity(intent);
				}
			}
			break;
		}
		// Both keys still fall through to the default key handling after acting.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStorageSelected(Storage storage) {
		this.storage = storage;

		// Clears the shared photo list before the new search refills it.
		PhotoMgr.getDefault().clearPhotos();
		search();

		// The directory fragment is created once and reused for later storage choices.
		if (dirFragment == null) {
			dirFragment = new PhotoDirFragment();
			dirFragment.setOnPhotoSelectedListener(this);
		}

		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.puzzle_photo_dir_container,
				dirFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		// Runs the replace right away, so the back-stack listener's trim happens now and the title
		// set below overwrites it.
		getFragmentManager().executePendingTransactions();

		titleView.setText(getString(R.string.my_ablum) + " > "
				+ storage.getTitle());
	}

	@Override
	public void onPhotoDirSelected(String curDir) {
		if (photoFragment == null) {
			photoFragment = new PhotoFragment();
			photoFragment.setOnPhotoSelectedListener(this);
		}

		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.puzzle_photo_dir_container,
				photoFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		getFragmentManager().executePendingTransactions();

		File file = new File(curDir);
		String dirName = file.getName();
		titleView.setText(getString(R.string.my_ablum) + " > "
				+ storage.getTitle() + " > " + dirName);
		// The folder is passed only after the transaction has run, so the fragment is already
		// attached when it receives it.
		photoFragment.setCurDir(curDir);
	}

	@Override
	public void onPhotoSelected(String curDir, int position, Photo photo) {
		tipsImageView.setVisibility(View.INVISIBLE);
		relativeLayout.setVisibility(View.VISIBLE);
		promptImage.setBackgroundResource(R.drawable.puzzle_select_photo_prompt);
		// Caps the selection at nine photos. The same photo is not checked for, so it can be added
		// more than once.
		if (selectedPhotos.size() != 9) {
			selectedPhotos.add(photo);
			selectPhotoCount.setText(getString(R.string.choice_photo)
					+ selectedPhotos.size() + getString(R.string.zhang));
			puzzlePhotoAdapter.notifyDataSetChanged();
			// Selects the newly added last row so the list shows it.
			listView.setSelection(selectedPhotos.size() - 1);
		}else {
			PhotoEmbellishActivity.showToast(this, getString(R.string.puzzle_limit_tips), false);
		}
	}
}
