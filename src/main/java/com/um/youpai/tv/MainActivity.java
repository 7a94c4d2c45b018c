/*
 * Home screen of the app: a take-photo image and five buttons, each opening a feature screen, with
 * the layout behind the focused button highlighted for remote-control navigation. On creation it
 * may send a usage data report through YouPaiManager, with this activity as the callback.
 * onSuccessful for the account packet then stores the report time, which gates the next report,
 * and clears the stored actions. Back asks for confirmation through ExitDialog before finishing.
 */
package com.um.youpai.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.um.account.mgr.AccountUICallBack;
import com.um.account.packet.UMAccountInPacket;
import com.um.http.Inpacket;
import com.um.http.NetUtil;
import com.um.http.OutPacket;
import com.um.youpai.net.YouPaiManager;
import com.um.youpai.tv.photoembellish.EmbellishPhotoSelectActivity;
import com.um.youpai.tv.phototake.PhotoTakeAct;
import com.um.youpai.tv.share.ExitDialog;
import com.um.youpai.tv.timealbum.AlbumPhotoSelectActivity;
import com.um.youpai.tv.timeline.TimelineActivity;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

public class MainActivity extends Activity implements AccountUICallBack {

	private RelativeLayout myTimeLine;
	private RelativeLayout timeAlbum;
	private RelativeLayout embellishPhoto;
	private RelativeLayout puzzleGame;
	private RelativeLayout more;
	/**
	 * Created only when a report is sent; stays null otherwise.
	 */
	private YouPaiManager apiManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		// 判断手机联网，且达到了一定的时间，即上报
		if (NetUtil.isNetConnected(this) && IConstants.DATA_REPORT) {
			// Times are compared as MMddHHmm numbers, so one minute changes the value by 1, one
			// hour by 100 and one day by 10000. A same-day gap of two hours gives 200, below the
			// 1440 threshold, while the same time on the next day gives 10000, above it.
			int curTime = Integer.valueOf(Util.transforCurTime("MMddHHmm"));
			int lastTime = DataReport
					.getLastReportTime(getApplicationContext());
			Log.d("reportTest", curTime + "-" + lastTime);
			// In debug builds any change in the value sends a report; otherwise the difference
			// must exceed 1440.
			if ((Math.abs(curTime - lastTime) > (IConstants.DEBUG ? 0 : 1440))) {
				apiManager = new YouPaiManager(null, getApplicationContext());
				// The result comes back through onSuccessful(UMAccountInPacket, int) below.
				apiManager.reportData(null, this);
			} else {
				Log.d("no-report", curTime + "-" + lastTime);
			}
		}
		Log.i("Main", "oncreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Main", "onresume");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Each time the window regains focus, for example after returning from another screen or
		// after the exit dialog closes, focus moves back to the take-photo image.
		if (hasFocus) {
			findViewById(R.id.takePhoto).requestFocus();
		}
	}

	/**
	 * Looks up the five background layouts first, because the focus listener changes them, then
	 * wires one shared click listener and one shared focus listener to the controls.
	 */
	private void initViews() {
		View.OnClickListener clickListener = getOnClickListener();
		View.OnFocusChangeListener focusListener = getOnFocusChangeListener();

		myTimeLine = (RelativeLayout) findViewById(R.id.myTimeLine_layout);
		timeAlbum = (RelativeLayout) findViewById(R.id.timeAlbum_layout);
		embellishPhoto = (RelativeLayout) findViewById(R.id.embellishPhoto_layout);
		puzzleGame = (RelativeLayout) findViewById(R.id.game_layout);
		more = (RelativeLayout) findViewById(R.id.more_layout);

		// 使用ImageView进行拍摄
		ImageView takePhoto = (ImageView) findViewById(R.id.takePhoto);
		takePhoto.setOnClickListener(clickListener);
		takePhoto.setFocusable(true);

		Button myTimelineButton = (Button) findViewById(R.id.my_timeline);
		myTimelineButton.setOnClickListener(clickListener);
		myTimelineButton.setOnFocusChangeListener(focusListener);

		Button timeAlbumButton = (Button) findViewById(R.id.time_album);
		timeAlbumButton.setOnClickListener(clickListener);
		timeAlbumButton.setOnFocusChangeListener(focusListener);

		Button embellishPhotoButton = (Button) findViewById(R.id.embellish_photo);
		embellishPhotoButton.setOnClickListener(clickListener);
		embellishPhotoButton.setOnFocusChangeListener(focusListener);

		Button gameButton = (Button) findViewById(R.id.game);
		gameButton.setOnClickListener(clickListener);
		gameButton.setOnFocusChangeListener(focusListener);

		Button moreButton = (Button) findViewById(R.id.more);
		moreButton.setOnClickListener(clickListener);
		moreButton.setOnFocusChangeListener(focusListener);
	}

	/**
	 * On focus gain the button text turns orange, and only the layout matching the button's id
	 * gets the selected background while the other four get the origin one. On focus loss the text
	 * turns white and all five layouts return to the origin background.
	 */
	private View.OnFocusChangeListener getOnFocusChangeListener() {
		return new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// This cast holds only because the listener is attached to Button views alone.
				Button btn = (Button) view;
				if (hasFocus) {
					btn.setTextColor(getResources().getColor(
							android.R.color.holo_orange_light));

					switch (view.getId()) {
					case R.id.my_timeline:
						myTimeLine
								.setBackgroundResource(R.drawable.takephoto_select_background);
						timeAlbum
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						embellishPhoto
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						puzzleGame
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						more.setBackgroundResource(R.drawable.takephoto_origin_background);
						break;
					case R.id.time_album:
						myTimeLine
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						timeAlbum
								.setBackgroundResource(R.drawable.takephoto_select_background);
						embellishPhoto
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						puzzleGame
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						more.setBackgroundResource(R.drawable.takephoto_origin_background);
						break;
					case R.id.embellish_photo:
						myTimeLine
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						timeAlbum
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						embellishPhoto
								.setBackgroundResource(R.drawable.takephoto_select_background);
						puzzleGame
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						more.setBackgroundResource(R.drawable.takephoto_origin_background);
						break;
					case R.id.game:
						myTimeLine
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						timeAlbum
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						embellishPhoto
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						puzzleGame
								.setBackgroundResource(R.drawable.takephoto_select_background);
						more.setBackgroundResource(R.drawable.takephoto_origin_background);
						break;
					case R.id.more:
						myTimeLine
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						timeAlbum
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						embellishPhoto
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						puzzleGame
								.setBackgroundResource(R.drawable.takephoto_origin_background);
						more.setBackgroundResource(R.drawable.takephoto_select_background);
						break;
					// Ids other than the five buttons keep the orange text but leave all
					// backgrounds unchanged.
					default:
						break;
					}
				} else {
					btn.setTextColor(getResources().getColor(
							android.R.color.white));
					myTimeLine
							.setBackgroundResource(R.drawable.takephoto_origin_background);
					timeAlbum
							.setBackgroundResource(R.drawable.takephoto_origin_background);
					embellishPhoto
							.setBackgroundResource(R.drawable.takephoto_origin_background);
					puzzleGame
							.setBackgroundResource(R.drawable.takephoto_origin_background);
					more.setBackgroundResource(R.drawable.takephoto_origin_background);
				}
			}

		};
	}

	private View.OnClickListener getOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh Intent is made for each click; ids without a case start nothing.
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.takePhoto:
					intent.setClass(MainActivity.this, PhotoTakeAct.class);
					startActivity(intent);
					break;
				case R.id.my_timeline:
					intent.setClass(MainActivity.this, TimelineActivity.class);
					startActivity(intent);
					break;
				case R.id.time_album:
					intent.setClass(MainActivity.this,
							AlbumPhotoSelectActivity.class);
					startActivity(intent);
					break;
				case R.id.embellish_photo:
					intent.setClass(MainActivity.this,
							EmbellishPhotoSelectActivity.class);
					startActivity(intent);
					break;
				// The game button opens the same selection screen as embellish; the two are told
				// apart by the game extra set to 1.
				case R.id.game:
					intent.setClass(MainActivity.this,
							EmbellishPhotoSelectActivity.class);
					intent.putExtra("game", 1); // puzzle游戏
					startActivity(intent);
					break;
				case R.id.more:
					intent.setClass(MainActivity.this, MoreActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the menu is empty.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back shows a confirmation dialog, and the activity finishes only when its enter button
		// is chosen.
		case KeyEvent.KEYCODE_BACK:
			ExitDialog exitDialog = new ExitDialog(this, R.string.reg_tip,
					R.string.quit, new ExitDialog.OnEnterCallback() {

						@Override
						public void onEnter() {
							Log.i("Main", "onenter...");
							finish();
						}
					}, null);
			exitDialog.show();
			break;
		// Moving up clears all five layout backgrounds before the key goes on to the default
		// handling.
		case KeyEvent.KEYCODE_DPAD_UP:
			myTimeLine.setBackgroundDrawable(null);
			timeAlbum.setBackgroundDrawable(null);
			embellishPhoto.setBackgroundDrawable(null);
			puzzleGame.setBackgroundDrawable(null);
			more.setBackgroundDrawable(null);
			break;
		}
		// Every key, including the two handled above, is still passed on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The generic network callbacks are left empty; only success for the account packet is
	 * handled.
	 */
	@Override
	public void onCancel(OutPacket out, int token) {
	}

	@Override
	public void onSuccessful(Inpacket in, int token) {
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, OutPacket out,
			int token) {
	}

	@Override
	public void onSuccessful(UMAccountInPacket in, int token) {
		Log.d("UMReport", "Successful");
		// The success toast is shown only in debug builds.
		if (IConstants.DEBUG)
			Toast.makeText(MainActivity.this, R.string.send_success,
					Toast.LENGTH_SHORT).show();
		// Storing the report time resets the interval that onCreate checks, and the stored user
		// actions are then cleared.
		DataReport.updateReportTime(getApplicationContext());
		DataReport.clearUserAllAction(getApplicationContext(), null);
	}
}
