/*
 * Runs one round of a sliding-picture puzzle. A GameContainer on the StageView breaks up a photo,
 * the D-pad moves pieces, and a status fragment shows steps, elapsed time and the source image
 * until the container reports completion and a score fragment replaces it. Every way into play
 * (stage creation, Enter, Menu, retry) loads a bitmap into the container and queues
 * START_BREAK_PIC 1200 ms later, which runs the break, restarts the one-second clock and
 * re-enables input. isCanPlay gates all keys, and photos are drawn at random without repeats from
 * tmpList, a copy of the intent's list.
 */
package com.game.puzzle.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.game.lib.android.game2d.java.display.Stage;
import com.game.lib.android.game2d.java.display.StageView;
import com.game.lib.android.game2d.java.events.StageEvent;
import com.game.lib.java.events.IEventListener;
import com.game.puzzle.ui.GameContainer;
import com.game.puzzle.ui.GameContainerListener;
import com.um.youpai.tv.R;
import com.um.youpai.tv.data.GamePhoto;
import com.um.youpai.tv.share.ExitDialog;
import com.um.youpai.tv.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 游戏的Activity
 */
public class PuzzleGameActivity extends Activity implements GameContainerListener {
	/**
	 * Values of Message.arg1 that gameHandler switches on; these messages carry their code in
	 * arg1, not in what.
	 */
	private static final int START_BREAK_PIC 		= 0x100;	
	private static final int STOP_BREAK_PIC 		= 0x101;
	private static final int DELAY_KEYDOWN 			= 0x102;
	private static final int DELAY_TO_PLAY			= 0x103;
	
	/**
	 * Keys into soundPoolMap, mapped to SoundPool sample ids in initSounds.
	 */
	private static final int GAME_SOUND_KEY			= 0x10;	
	private static final int GAME_SOUND_WIN 		= 0x11;
	/**
	 * FROM_SCORE_PAGE is the request code that onActivityResult matches.
	 */
	public  static final int FROM_SCORE_PAGE 		= 0x03;	
	public  static final int SCORE_PLAY_AGAIN 		= 0x04;	
	
	/**
	 * Set by the constructor, so getInstance returns the most recently constructed activity.
	 */
	private static PuzzleGameActivity instance;
	/**
	 * Static, so it outlives the activity; while it is true, stageCreateHandler loads no photo.
	 * onCreate clears it, onPause and onActivityResult set it.
	 */
	public static  boolean 			  isOnActivityResult = false;
	private Random 					  rnd 				 = new Random();

	private ViewGroup bottomBar;
	private StageView stageView;
	private GameContainer gameContainer;
	
	private MediaPlayer mediaPlayer;
	private SoundPool soundPool;		
	private HashMap<Integer, Integer> soundPoolMap;
	
	/**
	 * The clock is kept as two-digit strings that updateThread parses back on every tick, so they
	 * must always hold numbers.
	 */
	private String strHour="00";
	private String strMinute="00";
	private String strSecond="00";
	/**
	 * Seconds ticked since the clock was last reset; the score fragment receives it as the time
	 * taken.
	 */
	public int timeCount = 0;
	
	/**
	 * isBroken is true from queuing START_BREAK_PIC until DELAY_TO_PLAY, and it stops a second
	 * break from being queued. isInScorePage is true while the score fragment is shown.
	 */
	private boolean isBroken 	 = false;
	private boolean isInScorePage= false;
	private boolean isCanPlay 	 = false;
	
	/**
	 * Runs only updateThread, so removeCallbacks(updateThread) stops the clock without touching
	 * the break messages on gameHandler.
	 */
	public  Handler handler = new Handler();

	/**
	 * list is the full set from the intent and is never consumed. tmpList shrinks as photos are
	 * drawn, and is refilled by cloning list.
	 */
	private ArrayList<GamePhoto> list;
	private ArrayList<GamePhoto> tmpList;
	/**
	 * The photo chosen by the caller; it is used on the first stage creation only and then
	 * cleared.
	 */
	private String  selPhotoPath;	
	
	private GameScoreActivity gameScoreFragment;
	private GameStatusFragment gameStatusFragment;
	
	public PuzzleGameActivity(){
		instance = this;
	}
	
	@Override
	protected void onDestroy(){
		// A break sequence still queued would start the clock again after this.
		gameHandler.removeCallbacksAndMessages(null);
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer	= null;
		handler.removeCallbacks(updateThread);
		super.onDestroy();
	}
	
    @Override
    protected void onPause() {
    	mediaPlayer.pause();
    	// The score page is a fragment, so onActivityResult never comes: leaving the screen is what
    	// keeps the game in play when the stage is created again on return.
    	isOnActivityResult = true;
        super.onPause();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle_game);

		//Game Status Fragment
		gameStatusFragment = new GameStatusFragment();
		// The status fragment is added before the stage listener can fire, because
		// stageCreateHandler calls gameStatusFragment.setSourceImage.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.game_fragment_container, gameStatusFragment);
		fragmentTransaction.commit();
		
		isOnActivityResult = false;
		// Looping background music; it only starts when START_BREAK_PIC is handled.
		mediaPlayer = MediaPlayer.create(this, R.raw.game_bgmusic_ogg);	
		mediaPlayer.setLooping(true);	
		initSounds();
		
		stageView = (StageView) findViewById(R.id.stageView);
		// The first photo is loaded from this callback, once the stage exists, rather than
		// directly in onCreate.
		stageView.getStage().addEventListener("onCreate", stageCreateHandler);

		gameContainer = GameContainer.getInstance();
		stageView.getStage().addChild(gameContainer);
		
		// The surface sits above the window and is translucent, so transparent stage pixels show
		// the layout beneath.
		stageView.setZOrderOnTop(true);
		stageView.getHolder().setFormat(PixelFormat.TRANSLUCENT);	
		gameContainer.setGameContainerListener(this);

		bottomBar = (ViewGroup)findViewById(R.id.bottom_bar);
		
		Intent intent = getIntent();
		
		list = intent.getParcelableArrayListExtra("photo_list");
		tmpList = (ArrayList<GamePhoto>) list.clone();
		selPhotoPath = intent.getStringExtra("photo_path");
		
		//GuideDialog
		final SharedPreferences sp = getSharedPreferences("mocha_tv",MODE_PRIVATE);
		boolean needGuide = sp.getBoolean("game_need_guide",true);
		
		if(needGuide){	
			final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			final ImageView view = new ImageView(this);	
			view.setImageResource(R.drawable.puzzle_game_guide);
		
			WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
			// The guide is added straight to the WindowManager above the activity layout, so it
			// must be removed with removeView.
			windowManager.addView(view, windowParams);
			view.setOnKeyListener(new View.OnKeyListener(){
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only Enter dismisses the guide. In every case false is returned, so the key
					// is never consumed here.
					if(keyCode==KeyEvent.KEYCODE_ENTER){
						windowManager.removeView(view);
						SharedPreferences.Editor e = sp.edit();
						e.putBoolean("game_need_guide", false);
						e.commit();
						
						//游戏计时
						strHour = "00";
						strMinute = "00";
						strSecond = "00";	
						timeCount = 0;
					}	
					return false;
				}
			});
		
			view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// A click dismisses the guide the same way as Enter.
					windowManager.removeView(view);
					SharedPreferences.Editor e = sp.edit();
					e.putBoolean("game_need_guide", false);
					e.commit();
					
					//游戏计时
					strHour = "00";
					strMinute = "00";
					strSecond = "00";	
					timeCount = 0;
				}
			});
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	private void initSounds(){
		// At most four sounds play at once, on the music stream.
		soundPool 		= new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap 	= new HashMap<Integer, Integer>(); 
		soundPoolMap.put(GAME_SOUND_KEY, soundPool.load(this, R.raw.game_key_ogg, 1));
		soundPoolMap.put(GAME_SOUND_WIN, soundPool.load(this, R.raw.game_win_ogg, 1));
	}
	
	//播放声音
	public void playSound(int sound) {
	    AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);	   
	    int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	    // Left and right volume both take the music stream's volume index. Only GAME_SOUND_KEY and
	    // GAME_SOUND_WIN are registered, and any other key unboxes null and throws.
	    soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, 1f);
 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Marks the game as under way, so a later stage creation does not load a different photo.
		isOnActivityResult = true;
		
		switch (requestCode) {
		case FROM_SCORE_PAGE:
			//重试
			if ( resultCode == GameScoreActivity.RESULT_AGAIN ) {
				//游戏计时
				timeCount = 0;
				isBroken = false;

				if (!isBroken) {
					isBroken = true;
					Message gameMsg = Message.obtain();
					gameMsg.arg1 = START_BREAK_PIC;
					gameHandler.sendMessageDelayed(gameMsg, 1200);
				}
			}
			//下一张
			if ( resultCode == GameScoreActivity.RESULT_CHANGE ) {
				changePhoto();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onStep(int stepsCount) {
		// Forwards the container's step count to the status display.
		gameStatusFragment.setStepsCount(stepsCount);
	}
	
	public static PuzzleGameActivity getInstance(){
	    return instance;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		//只有可操作时才响应按键
		if (isCanPlay) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT: // 向左移动
				if(!isInScorePage){
					// Each move turns input off, and DELAY_KEYDOWN turns it back on 100 ms later,
					// which allows about ten moves a second.
					isCanPlay = false;
					gameContainer.moveLeft();
					playSound(GAME_SOUND_KEY);
					Message gameMsg = Message.obtain();
					gameMsg.arg1 = DELAY_KEYDOWN;
					gameHandler.sendMessageDelayed(gameMsg, 100);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT: // 向右移动
				if(!isInScorePage){
					isCanPlay = false;
					gameContainer.moveRight();
					playSound(GAME_SOUND_KEY);
					Message gameMsg = Message.obtain();
					gameMsg.arg1 = DELAY_KEYDOWN;
					gameHandler.sendMessageDelayed(gameMsg, 100);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP: // 向上移动
				if(!isInScorePage){
					isCanPlay = false;
					gameContainer.moveUp();
					playSound(GAME_SOUND_KEY);
					Message gameMsg = Message.obtain();
					gameMsg.arg1 = DELAY_KEYDOWN;
					gameHandler.sendMessageDelayed(gameMsg, 100);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN: // 向下移动
				if(!isInScorePage){
					isCanPlay = false;
					gameContainer.moveDown();
					playSound(GAME_SOUND_KEY);
					Message gameMsg = Message.obtain();
					gameMsg.arg1 = DELAY_KEYDOWN;
					gameHandler.sendMessageDelayed(gameMsg, 100);
				}
				break;
			case KeyEvent.KEYCODE_MENU: // 切换照片
				// From the score page, Menu first restores the prompt bar and status fragment,
				// then draws a new photo.
				if(isInScorePage){
					bottomBar.setBackgroundResource(R.drawable.game_puzzle_prompt);
				    
					//初始化源图片
					if (GameContainer.getCurrentImageBitmap() != null) {
						gameStatusFragment.setSourceImage(GameContainer.getCurrentImageBitmap());
					}
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.game_fragment_container, gameStatusFragment);
					fragmentTransaction.commit();
					isInScorePage = false;		
				}
				changePhoto();
				//初始化源图片
				gameStatusFragment.setSourceImage(GameContainer.getCurrentImageBitmap());
				break;
			// Enter or centre re-breaks the current picture: the container is reinitialised with
			// its own bitmap and the clock stops until the break finishes.
			case KeyEvent.KEYCODE_ENTER: case KeyEvent.KEYCODE_DPAD_CENTER: // 选中，重新切一张图
				if(isInScorePage){
					bottomBar.setBackgroundResource(R.drawable.game_puzzle_prompt);
					
					//添加状态栏
					if (GameContainer.getCurrentImageBitmap() != null) {
						gameStatusFragment.setSourceImage(GameContainer.getCurrentImageBitmap());
					}
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.game_fragment_container, gameStatusFragment);
					fragmentTransaction.commit();
					isInScorePage = false;					
				}

				isCanPlay = false;
				//游戏计时
				timeCount = 0;
				handler.removeCallbacks(updateThread);					
				gameContainer.initGameProperties(GameContainer.getCurrentImageBitmap());
				//初始化源图片
				gameStatusFragment.setSourceImage(GameContainer.getCurrentImageBitmap());
				if (!isBroken) {
					isBroken = true;
					Message gameMsg = Message.obtain();
					gameMsg.arg1 = START_BREAK_PIC;
					gameHandler.sendMessageDelayed(gameMsg, 1200);
				}
				break;
			// Restores the pieces; unlike the moves, this is not blocked on the score page.
			case KeyEvent.KEYCODE_DEL: // 复原
				gameContainer.resetPics();
				break;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	//切换照片
	private void changePhoto(){
		// Input and the clock stay off here; the break sequence queued by getRandomPhoto turns
		// them back on.
		isCanPlay = false;
		timeCount = 0;
		handler.removeCallbacks(updateThread);
		getRandomPhoto();
	}
	
	//从传递过来的List随机选择图片
	private void getRandomPhoto(){
		// Draws without replacement. With three photos left, nextInt(3) picks index 0 to 2 and the
		// removal leaves two, so no photo repeats until tmpList is refilled.
		if ( tmpList.size() > 0) {
			int i = rnd.nextInt(tmpList.size());
			GamePhoto gamePhoto = tmpList.get(i);
			tmpList.remove(i);

			gameContainer.initGameProperties(gamePhoto.getBitmap());

			gameStatusFragment.setSourceImage(GameContainer.getCurrentImageBitmap());
			if (!isBroken) {
				isBroken = true;
				Message gameMsg = Message.obtain();
				gameMsg.arg1 = START_BREAK_PIC;
				gameHandler.sendMessageDelayed(gameMsg, 1200);
			}
		} else {
			// With tmpList empty, no break is queued, so input and the clock stay off until the
			// dialog is answered.
			showNoMorePhoto();
		}
	}
	
	private void showNoMorePhoto(){
		// Enter finishes the activity. Back refills tmpList from list and draws again, so an empty
		// list brings this dialog straight back.
		ExitDialog exitDialog = new ExitDialog(this, R.string.game_puzzle_dlg_prompt, R.string.game_puzzle_dlg_run_out, new ExitDialog.OnEnterCallback() {

			@Override
			public void onEnter() {
				finish();
			}
		}, new ExitDialog.OnBackCallback() {

			@Override
			public void onBack() {
				tmpList = (ArrayList<GamePhoto>) list.clone();
				changePhoto();
			}
		});
		exitDialog.show();
	}
	
	//开始并停止打碎动画
	private Handler gameHandler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// From START at time t: the break stops and the clock starts at t+300 ms, and input
			// returns at t+600 ms.
			switch (msg.arg1) {
			case START_BREAK_PIC:
				// onDestroy drops queued messages before mediaPlayer is released and nulled. This is
				// also where music resumes after onPause.
				if (mediaPlayer != null) {
					mediaPlayer.start();
				}
				isCanPlay = false;
				gameContainer.breakPics();
				Message gameMsg = Message.obtain();
				gameMsg.arg1 = STOP_BREAK_PIC;
				gameHandler.sendMessageDelayed(gameMsg, 300);
				break;
			case STOP_BREAK_PIC:
				gameContainer.stopBreakPics();
				// The display starts from 00:00 with timeCount; the first tick runs right away.
				strHour = "00";
				strMinute = "00";
				strSecond = "00";	
				// A retry can queue a second break while the clock runs: only one chain may run.
				handler.removeCallbacks(updateThread);
				handler.post(updateThread);
	
				Message delayPlayMsg = Message.obtain();
				delayPlayMsg.arg1 = DELAY_TO_PLAY;
				gameHandler.sendMessageDelayed(delayPlayMsg, 300);
				break;
			case DELAY_KEYDOWN:
				// The 100 ms pause after a move is over.
				isCanPlay = true;
				break;
			case DELAY_TO_PLAY:
				// The break is done, so a new break may be queued and keys are accepted.
				isBroken = false;
				isCanPlay = true;
				
				break;
			}
		}
	};
	
	/*
	 * 游戏计时
	 * */
	Runnable updateThread = new Runnable() {

		public void run() {
			// timeCount counts ticks on its own, so resetting the strings does not change it.
			timeCount++;
			int hour = Integer.parseInt(strHour);
			int minute = Integer.parseInt(strMinute);
			int second = Integer.parseInt(strSecond);
			// Seconds and minutes run 00 through 59, then carry: 00:59 is followed by 01:00.
			if (second < 59) {
				second += 1;
			} else if (minute < 59) {
				minute += 1;
				second = 0;
			} else {
				hour += 1;
				minute = 0;
				second = 0;
			}
			if (second <= 9) {
				strSecond = "0" + second;
			} else {
				strSecond = String.valueOf(second);
			}
			if (minute <= 9) {
				strMinute = "0" + minute;
			} else {
				strMinute = String.valueOf(minute);
			}
			if (hour <= 9) {
				strHour = "0" + hour;
			} else {
				strHour = String.valueOf(hour);
			}
			//显示状态
			if (hour == 0) {
				gameStatusFragment.setTimeCount(strMinute, strSecond);
			} else {
				gameStatusFragment.setTimeCount(strHour, strMinute, strSecond);		
			}
			// Reschedules itself every second, so only handler.removeCallbacks(updateThread) stops
			// the clock.
			handler.postDelayed(updateThread, 1000);
		}
	};
	
	private IEventListener<StageEvent> stageCreateHandler = new IEventListener<StageEvent>() {
		public void handle(StageEvent e) {				
			// The caller's chosen photo takes priority on first creation; later loads draw at
			// random from tmpList.
			if (!isOnActivityResult) {
				if (selPhotoPath != null) {

					gameContainer.initGameProperties(BitmapUtil.getBitmap(selPhotoPath));
					//初始化源图片
					gameStatusFragment.setSourceImage(GameContainer.getCurrentImageBitmap());
					if (!isBroken) {
						isBroken = true;
						Message gameMsg = Message.obtain();
						gameMsg.arg1 = START_BREAK_PIC;
						gameHandler.sendMessageDelayed(gameMsg, 1200);
					}
					// Cleared so that a later stage creation draws a random photo instead.
					selPhotoPath = null;
				} else if (tmpList.size() > 0){
					int i = rnd.nextInt(tmpList.size());
					GamePhoto gamePhoto = tmpList.get(i);
					tmpList.remove(i);

					gameContainer.initGameProperties(gamePhoto.getBitmap());
					//初始化源图片
					gameStatusFragment.setSourceImage(GameContainer.getCurrentImageBitmap());
					if (!isBroken) {
						isBroken = true;
						Message gameMsg = Message.obtain();
						gameMsg.arg1 = START_BREAK_PIC;
						gameHandler.sendMessageDelayed(gameMsg, 1200);
					}
				} else {
					showNoMorePhoto();
				}
			}
		}
	};
	
	@Override
	public void onCompleteTask(final int stepsCount) {		
		// View, toast and sound work goes through runOnUiThread. The flag, the clock stop and the
		// fragment swap below run on whatever thread calls this.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				bottomBar.setBackgroundResource(R.drawable.img_bottom_stylebar);
				Toast.makeText(Stage.getContext(), "任务完成", Toast.LENGTH_LONG).show();
				playSound(GAME_SOUND_WIN);
				mediaPlayer.pause();
			}
		});

		// Blocks moves until Menu or Enter brings the status fragment back.
		isInScorePage = true;
		handler.removeCallbacks(updateThread);
		//游戏成绩
		gameScoreFragment = new GameScoreActivity(stepsCount,timeCount);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.game_fragment_container, gameScoreFragment);
		fragmentTransaction.commit();	
	}
}
