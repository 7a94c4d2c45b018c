/*
 * Browses the photos of one storage location grouped by date. A PhotoSearchTask scans the storage
 * path, and each found photo refreshes the date list from PhotoMgr. Focusing a date row calls
 * onDateChanged, which updates the title and points the photo grid at that date. A grid click
 * opens PhotoPreviewActivity at that date and index. searchDialog stays non-null exactly while the
 * search is running, because onCompleted and onError clear it.
 */
package com.um.youpai.tv.timealbum;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.um.youpai.tv.R;
import com.um.youpai.tv.SearchDisabledActivity;
import com.um.youpai.tv.data.ISearchListener;
import com.um.youpai.tv.data.PhotoSearchTask;
import com.um.youpai.tv.data.Storage;
import com.um.youpai.tv.share.LoadingDialog;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.IConstants;

public class TimeAlbumActivity extends SearchDisabledActivity implements
		ISearchListener, TimeAlbumAdapter.OnDateChangeListener {

	private TextView titleView;
	private TimeAlbumAdapter timeAlbumAdapter;
	private GridView photoGrid;
	private ListView albumList;
	private Storage storage;
	private String curDate;
	private AlbumPhotoAdapter albumPhotoAdapter;
	private PhotoSearchTask photoSearchTask;
	private LoadingDialog searchDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_album);

		// The storage object supplies both the title text and the root path that is searched.
		storage = (Storage) getIntent().getSerializableExtra("storage_path");

		albumList = (ListView) findViewById(R.id.list_timealbum);
		albumList.setItemsCanFocus(true);
		// The activity is passed as the adapter's date listener, so focus on a date row reaches
		// onDateChanged.
		timeAlbumAdapter = new TimeAlbumAdapter(this, albumList);
		albumList.setAdapter(timeAlbumAdapter);

		initGrid();
		titleView = (TextView) findViewById(R.id.storage_path);
		titleView.setText("时光相册 > " + storage.getTitle());

		// search, prepare datasource for below view
		initData();

		if(IConstants.DATA_REPORT)
			DataReport.actionStore(this, DataReport.DataReportType.ReportType_AlbumUse, 0, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// curDate stays null until a date has been chosen. On return, the grid is pointed at it
		// again and both lists refresh.
		if (curDate != null) {
			albumPhotoAdapter.setDate(curDate);
		}
		albumPhotoAdapter.notifyDataSetChanged();
		timeAlbumAdapter.notifyDataSetChanged();
	}

	private void initGrid() {
		photoGrid = (GridView) findViewById(R.id.timealbum_gallery);
		albumPhotoAdapter = new AlbumPhotoAdapter();
		photoGrid.setAdapter(albumPhotoAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Context c = parent.getContext();
				Intent intent = new Intent(c, PhotoPreviewActivity.class);
				// PhotoPreviewActivity loads this date's photos and opens at the clicked grid
				// index.
				intent.putExtra("date", curDate);
				intent.putExtra("position", position);
				c.startActivity(intent);
			}
		});
	}

	@Override
	public void onDateChanged(String curDate) {
		this.curDate = curDate;
		titleView.setText("时光相册 > " + storage.getTitle() + " > " + curDate);
		albumPhotoAdapter.setDate(curDate);
	}

	@Override
	protected void onPause() {
		if (albumPhotoAdapter != null) {
			// Stops thumbnail loading while the screen is not visible.
			albumPhotoAdapter.cancelThumbnailTask();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A search still running ends with the screen: no callback reaches it, and its dialog goes.
		if (searchDialog != null) {
			photoSearchTask.cancel(false);
			searchDialog.dismiss();
		}
		super.onDestroy();
	}

	protected void initData() {
		search();
	}

	private void search() {
		searchDialog = new LoadingDialog(this);
		searchDialog.setTextMsg(R.string.searching);
		searchDialog.setCancelable(true);
		searchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog with Back ends the search task.
				photoSearchTask.terminate();
			}
		});
		searchDialog.show();
		photoSearchTask = new PhotoSearchTask();
		photoSearchTask.setSearchListener(this);
		photoSearchTask.execute(storage.getPath());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_time_album, menu);
		return true;
	}

	@Override
	public void onFound(String path) {
		// Refreshing makes TimeAlbumAdapter re-read all dates, so new dates appear as the scan
		// runs.
		timeAlbumAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCompleted() {
		searchDialog.dismiss();
		searchDialog = null;
		// With no dates, both lists are hidden and the empty tip is shown. Otherwise the first
		// date is selected and loaded directly, because no focus event has fired yet.
		if (timeAlbumAdapter.isEmpty()) {
			albumList.setVisibility(View.GONE);
			photoGrid.setVisibility(View.GONE);
			findViewById(R.id.empty_tip).setVisibility(View.VISIBLE);
		} else {
			albumList.setSelection(0);
			onDateChanged(timeAlbumAdapter.getDate(0));
		}
	}

	@Override
	public void onError() {
		searchDialog.dismiss();
		searchDialog = null;
		Toast.makeText(this, getString(R.string.search_error), Toast.LENGTH_LONG)
				.show();
	}
}
