/*
 * Shows one photo full-screen from a date group and lets the remote step through photos, moving
 * into the neighbouring date when the current date's array runs out. A left or right step first
 * plays an out-animation. onAnimationEnd then draws photos[pos] and starts the matching
 * in-animation, and isAniming blocks further steps until that in-animation ends. Slideshow mode
 * calls onRight from a Handler every 3000 ms until it is toggled off, the screen pauses, or no
 * older date is left. A side list of actions opens editing, puzzle or share screens, passing the
 * current date and position.
 */
package com.um.youpai.tv.timealbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.puzzle.activity.PuzzleGameActivity;
import com.um.youpai.border.BorderHandler;
import com.um.youpai.tv.R;
import com.um.youpai.tv.SearchDisabledActivity;
import com.um.youpai.tv.data.GamePhoto;
import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.PhotoMgr;
import com.um.youpai.tv.photoembellish.FilterPhotoActivity;
import com.um.youpai.tv.photoembellish.FramePhotoAcitivity;
import com.um.youpai.tv.photoembellish.MixColorActivity;
import com.um.youpai.tv.photoembellish.PendantPhotoActivity;
import com.um.youpai.tv.photoembellish.PhotoEmbellishActivity;
import com.um.youpai.tv.share.ShareActivity;
import com.um.youpai.tv.utils.BitmapUtil;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.IConstants;

import java.util.ArrayList;

/**
 * 预览界面
 * 
 */
public class PhotoPreviewActivity extends SearchDisabledActivity implements
		Animation.AnimationListener {
	private ImageView curView;
	private String curDate;
	/**
	 * Index into photos. It briefly goes to -1 or photos.length while stepping, and is brought
	 * back into range before anything draws it.
	 */
	private int pos;
	/**
	 * Photos of curDate from PhotoMgr, replaced whenever a step crosses into another date.
	 */
	private Photo[] photos;
	private Animation animOutFromRight;
	private Animation animInFromLeft;
	private Animation animOutFromLeft;
	private Animation animInFromRight;
	private ImageView tipView;
	/**
	 * Set true when either half of a slide starts and false only when an in-animation ends, so
	 * steps are ignored for the whole slide.
	 */
	private boolean isAniming;
	/**
	 * Changed by switchPptMode, and also cleared directly by onRight when the last date is reached
	 * during a slideshow.
	 */
	private boolean isPptMode;
	private PptHandler pptHandler;
	/**
	 * Number of rows in the action list; the last row has no icon (see ActionAdapter).
	 */
	private static final int MENU_COUNT = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);

		// Date and grid index sent by TimeAlbumActivity when a grid cell is clicked.
		curDate = getIntent().getStringExtra("date");
		pos = getIntent().getIntExtra("position", 0);

		// All four slide animations report to this activity; onAnimationEnd tells them apart by
		// identity.
		animOutFromRight = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_right);
		animOutFromRight.setAnimationListener(this);
		animInFromLeft = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_left);
		animInFromLeft.setAnimationListener(this);
		animOutFromLeft = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_left);
		animOutFromLeft.setAnimationListener(this);
		animInFromRight = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_right);
		animInFromRight.setAnimationListener(this);

		tipView = (ImageView) findViewById(R.id.tip_preview);
		curView = (ImageView) findViewById(R.id.page_photo);

		listenButtons();

		// onResume indexes photos[pos], so the array must be loaded here before the first resume.
		photos = PhotoMgr.getDefault().getPhotosByDate(curDate);
	}

	@Override
	protected void onResume() {
		// On every resume, including returns from screens opened from the action list, PhotoMgr's
		// temporary bitmap is recycled and the current photo is drawn again.
		if (PhotoMgr.getDefault().getTempBitmap() != null)
			PhotoMgr.getDefault().recycle();
		Bitmap bm = photos[pos].get();
		curView.setImageBitmap(bm);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Calling switchPptMode while isPptMode is true turns it off and removes the pending
		// MSG_NEXT, so the slideshow does not keep stepping in the background.
		if (isPptMode) {
			switchPptMode();
		}
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Gives D-pad focus back to the action list each time the window regains focus.
			findViewById(R.id.actions_list).requestFocus();
		}
	}

	/**
	 * 监听操作列表按钮
	 */
	private void listenButtons() {
		ListView actions = (ListView) findViewById(R.id.actions_list);
		actions.setAdapter(new ActionAdapter());
		actions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				View v = findViewById(R.id.page_actions);
				int visibility = v.getVisibility();
				// Clicks count only while the action panel is shown; an INVISIBLE panel can still
				// hold focus.
				if (visibility == View.VISIBLE) {
					Intent intent = new Intent();
					intent.putExtra("date", curDate);
					// Keeps pos within 0..length-1 before it is sent to other screens and used to
					// index photos below.
					if (pos < 0)
						pos = 0;
					else if (pos >= photos.length)
						pos = photos.length - 1;
					intent.putExtra("position", pos);
					// Cases follow the row order of names in ActionAdapter; reordering one
					// requires reordering the other.
					switch (position) {
					case 0:
						switchPptMode();
						break;
					case 1:
						intent.setClass(PhotoPreviewActivity.this, MixColorActivity.class);
						startActivity(intent);
						break;
					case 2:
						intent.setClass(PhotoPreviewActivity.this, FilterPhotoActivity.class);
						startActivity(intent);
						break;
					case 3:
						intent.setClass(PhotoPreviewActivity.this, PendantPhotoActivity.class);
						startActivity(intent);
						break;
					case 4:
						// Tries to build a bordered bitmap with the current frame; a null result
						// shows the frame_min_limit toast instead of opening the frame screen.
						Bitmap bm = BorderHandler.getBorderBitmap8001(PhotoPreviewActivity.this,
								photos[pos].get(), FramePhotoAcitivity.mFrameResID, 0);
						if (bm != null) {
							intent.setClass(PhotoPreviewActivity.this, FramePhotoAcitivity.class);
							startActivity(intent);
						} else {
							PhotoEmbellishActivity.showToast(PhotoPreviewActivity.this,
									getString(R.string.frame_min_limit), false);
						}
						break;
					case 5:
						enter2Game();
						break;
					case 6:
						intent.setClass(PhotoPreviewActivity.this, ShareActivity.class);
						// Besides date and position, the share screen gets the photo's file path
						// as a Uri.
						intent.putExtra("share_pic_path",
								Uri.parse(photos[pos].getPath()));
						startActivity(intent);
						break;

					default:
						break;
					}
				}
			}

		});
	}

	/**
	 * 进入拼图游戏
	 */
	private void enter2Game() {
		if (photos == null || photos.length == 0)
			return;
		if (pos < 0)
			pos = 0;
		else if (pos >= photos.length)
			pos = photos.length - 1;
		Bitmap bm = photos[pos].get();
		// Both sides must be at least 480 px; for example 640x360 is rejected because its height
		// is under 480.
		if (bm == null || bm.getHeight() < 480 || bm.getWidth() < 480) {
			Toast.makeText(this, "此图片不合适。\n游戏需要的图片不小于480px*480px，\n且宽高之比在4：3和3：4之间。",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(IConstants.DATA_REPORT)
			DataReport.actionStore(this, DataReport.DataReportType.ReportType_GameCountByTimelbum,
					0, null);
		// The game list is built from every photo in the same directory, not the same date. Each
		// one is kept only if its bounds read from the file are at least 480 on both sides, and
		// its fields are copied into a GamePhoto so it can travel as a Parcelable extra.
		Photo[] ps = PhotoMgr.getDefault().getPhotosByDir(photos[pos].getDirPath());
		ArrayList<GamePhoto> list = new ArrayList<GamePhoto>();
		for (Photo photo : ps) {
			if (photo == null)
				continue;
			String path = photo.getPath();
			int[] xy = BitmapUtil.getBitmapBounds(path);
			if (xy == null || xy[0] < 480 || xy[1] < 480)
				continue;
			GamePhoto gamePhoto = new GamePhoto();
			gamePhoto.path = photo.getPath();
			gamePhoto.thumbnailPath = photo.getThumbnailPath();
			gamePhoto.dirName = photo.getDirName();
			gamePhoto.dirPath = photo.getDirPath();
			gamePhoto.name = photo.getName();
			gamePhoto.time = photo.getModifiedTime();
			list.add(gamePhoto);
		}
		Intent intent = new Intent(this, PuzzleGameActivity.class);
		intent.putExtra("photo_path", photos[pos].getPath());
		intent.putParcelableArrayListExtra("photo_list", list);
		startActivity(intent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (!isAniming)
				onLeft();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!isAniming)
				onRight();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			switchPptMode();
			break;
		case KeyEvent.KEYCODE_MENU:
			if (!isPptMode) {
				onActionVisible();
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Steps toward newer photos. Example: at pos 0 on a date with 5 photos, pos becomes -1,
	 * getPrevDate supplies a date with 3 photos, and pos becomes 2, its last photo.
	 */
	private void onLeft() {
		// When getPrevDate has nothing, pos stays on the newest photo.
		pos--;
		if (pos < 0) {
			String date = PhotoMgr.getDefault().getPrevDate(curDate);
			if (date == null) {
				pos = 0;
				Toast.makeText(this, "已经没有更新的图片了。", Toast.LENGTH_SHORT).show();
				return;
			}
			curDate = date;
			photos = PhotoMgr.getDefault().getPhotosByDate(curDate);
			pos = photos.length - 1;
		}
		// The slide starts only after pos is final, because onAnimationEnd draws photos[pos].
		curView.startAnimation(animOutFromLeft);
	}

	/**
	 * Steps toward older photos and returns true only if a slide was started; switchPptMode uses
	 * this to decide whether the slideshow begins. Example: with 4 photos and pos 3, pos becomes
	 * 4, which equals length, so the next date loads at pos 0. If there is no next date, pos goes
	 * back to 3.
	 */
	private boolean onRight() {
		boolean result = false;
		if (photos != null) {
			// A pos below 0 maps back to 0, the photo still on screen.
			if (pos < 0)
				pos = 0;
			else
				pos++;
			if (pos > photos.length)
				pos = photos.length;
			if (pos == photos.length) { // out of currently photos.
				String date = PhotoMgr.getDefault().getNextDate(curDate);
				if (date == null) {
					pos = photos.length - 1;
					String tip = "已经没有更早的图片了";
					// Reaching the end during a slideshow ends it here and removes the queued
					// step, so the handler stops rescheduling.
					if (isPptMode) {
						pptHandler.removeMessages(PptHandler.MSG_NEXT);
						isPptMode = false;
						tip += "，幻灯片播放已经停止";
					}
					Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
					return result;
				}
				curDate = date;
				photos = PhotoMgr.getDefault().getPhotosByDate(curDate);
				pos = 0;
			}
			curView.startAnimation(animOutFromRight);
			result = true;
		}
		return result;
	}

	private void switchPptMode() {
		isPptMode = !isPptMode;
		if (isPptMode) {
			if (IConstants.DATA_REPORT)
				DataReport.actionStore(getApplicationContext(), DataReport.DataReportType.ReportType_PowerPointCount,
						R.string.timealbum_powerpoint, null);
			if (pptHandler == null)
				pptHandler = new PptHandler();
			// Turning the slideshow on takes one step at once. If that step fails at the last
			// date, onRight has already cleared isPptMode, and control falls through to restore
			// the preview tip.
			if (onRight()) {
				findViewById(R.id.page_actions).setVisibility(View.INVISIBLE);
				tipView.setImageResource(R.drawable.tip_ppt);
				// The first automatic step comes 3000 ms later; after that PptHandler schedules
				// each next step itself.
				pptHandler.sendEmptyMessageDelayed(PptHandler.MSG_NEXT, 3000);
				return;
			}
		} else {
			// pptHandler is non-null here, because isPptMode can only have become true in the
			// branch above, which creates it.
			pptHandler.removeMessages(PptHandler.MSG_NEXT);
		}
		tipView.setImageResource(R.drawable.tip_preview);
	}

	/**
	 * The panel and the tip are shown or hidden together; focus goes to the list when it appears
	 * so the D-pad moves through the actions.
	 */
	private void onActionVisible() {
		View v = findViewById(R.id.page_actions);
		int visibility = v.getVisibility();
		if (visibility == View.VISIBLE) {
			v.setVisibility(View.INVISIBLE);
			tipView.setVisibility(View.INVISIBLE);
		} else {
			v.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.VISIBLE);
			findViewById(R.id.actions_list).requestFocus();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items; the Menu key is handled in onKeyUp instead.
		return true;
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		// An out-animation has ended, so the new photo is drawn and the paired in-animation
		// starts: a right-out pairs with a left-in, and a left-out with a right-in.
		if (anim == animOutFromRight || anim == animOutFromLeft) {
			Bitmap curBitmap = photos[pos].get();
			if (curBitmap != null && !curBitmap.isRecycled()) {
				curView.setImageBitmap(curBitmap);
			} else {
				// A null or recycled bitmap shows the placeholder and a toast, but the
				// in-animation still runs so isAniming is cleared.
				curView.setImageResource(R.drawable.thumbnail_default);
				Toast.makeText(this, "加载图片出错，请重试", Toast.LENGTH_SHORT).show();
			}
			curView.startAnimation(anim == animOutFromRight ? animInFromLeft : animInFromRight);
		} else {
			// Only in-animations reach this branch, so this ends the key lock for the slide.
			isAniming = false;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		isAniming = true;
	}

	/**
	 * Created inside switchPptMode on the UI thread, so each step runs on that thread's looper.
	 */
	private class PptHandler extends Handler {
		private static final int MSG_NEXT = 1;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NEXT:
				// onRight may clear isPptMode at the last date, and then no further step is
				// scheduled.
				onRight();
				if (isPptMode)
					sendEmptyMessageDelayed(MSG_NEXT, 3000);
				break;
			}
		}
	}

	/**
	 * Fixed rows whose order must match the click switch in listenButtons; getItem and getItemId
	 * just return the position.
	 */
	class ActionAdapter extends BaseAdapter {

		private Drawable[] icons = { 
				getResources().getDrawable(R.drawable.maker_ppt),
				getResources().getDrawable(R.drawable.embellish_mixcolor),
				getResources().getDrawable(R.drawable.embellish_filter),
				getResources().getDrawable(R.drawable.embellish_pendant),
				getResources().getDrawable(R.drawable.embellish_frame),
				getResources().getDrawable(R.drawable.preview_game) };

		private String[] names = { getString(R.string.ppt),
				getString(R.string.mix_color), getString(R.string.filter),
				getString(R.string.pendant), getString(R.string.frame),
				getString(R.string.game), getString(R.string.share) };

		public ActionAdapter() {

		}

		@Override
		public int getCount() {

			return MENU_COUNT;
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
			if (convertView == null) {
				// Rows are recycled, so both branches below set padding, colour and background to
				// overwrite the other row style.
				convertView = LayoutInflater.from(PhotoPreviewActivity.this)
						.inflate(R.layout.item_preview, null);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.preview_item_name);
			tv.setText(names[position]);
			View v = convertView.findViewById(R.id.preview_item);
			// Only rows before the last one index icons. The last row gets the save-button
			// style and wider padding.
			if (position < (MENU_COUNT - 1)) {
				ImageView iv = (ImageView) convertView
						.findViewById(R.id.preview_item_image);
				iv.setImageDrawable(icons[position]);
				tv.setPadding(20, 0, 0, 0);
				tv.setTextColor(Color.BLACK);
				v.setBackgroundResource(R.drawable.drawable_embellish_embutton);

			} else {
				tv.setPadding(40, 0, 0, 0);
				tv.setTextColor(Color.WHITE);
				v.setBackgroundResource(R.drawable.drawable_embellish_savebutton);
			}

			return convertView;
		}

	}
}
