package com.game.puzzle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.game.lib.android.game2d.java.display.StageView;
import com.game.puzzle.ui.GameContainer;
import com.um.youpai.tv.R;
import com.um.youpai.tv.photoembellish.EmbellishPhotoSelectActivity;
import com.um.youpai.tv.puzzle.Tv;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PuzzleGameActivityTest {
	private static final String SOLVED = "012345678";
	/** The key for each move, and (D[d], D[d+1]): where the tile that moves sits, seen from the blank. */
	private static final int[] KEYS = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN};
	private static final int[] D = {0, 1, 0, -1, 0};

	private ActivityController<PuzzleGameActivity> controller;
	private PuzzleGameActivity game;

	/** 3x3 cells, cell k in the shade (k+1)*25 of blue (shift 0) or green (shift 8). */
	private static Bitmap photo(int size, int shift) {
		int[] px = new int[size * size];
		for (int i = 0; i < px.length; i++) {
			px[i] = 0xFF000000 | (i / size * 3 / size * 3 + i % size * 3 / size + 1) * 25 << shift;
		}
		return Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888);
	}

	/** The board drawn on the stage: the tile in each cell (8 for the blank), then the photo, b or g. */
	private String board() {
		View stage = game.findViewById(R.id.stageView);
		int w = stage.getWidth(), h = stage.getHeight(), t = Math.min(w, h) / 3;
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		GameContainer.getInstance().draw(new Canvas(shot));
		StringBuilder b = new StringBuilder();
		char photo = 0;
		for (int i = 0; i < 9; i++) {
			int p = shot.getPixel((w - 3 * t) / 2 + i % 3 * t + t / 2, (h - 3 * t) / 2 + i / 3 * t + t / 2);
			b.append(p == 0 ? 8 : (Math.max(Color.blue(p), Color.green(p)) + 12) / 25 - 1);
			photo = p == 0 ? photo : Color.green(p) > Color.blue(p) ? 'g' : 'b';
		}
		return b.append(photo).toString();
	}

	private static String slide(String s, int d) {
		int blank = s.indexOf('8'), r = blank / 3 + D[d], c = blank % 3 + D[d + 1];
		if (r < 0 || r > 2 || c < 0 || c > 2) {
			return null;
		}
		char[] a = s.toCharArray();
		a[blank] = a[r * 3 + c];
		a[r * 3 + c] = '8';
		return new String(a);
	}

	/** The shortest run of moves (indexes into KEYS) that solves the board. */
	private static String solve(String board) {
		Map<String, String> path = new HashMap<>();
		ArrayDeque<String> todo = new ArrayDeque<>();
		path.put(board.substring(0, 9), "");
		todo.add(board.substring(0, 9));
		while (!path.containsKey(SOLVED)) {
			String s = todo.poll();
			for (int d = 0; d < 4; d++) {
				String n = slide(s, d);
				if (n != null && !path.containsKey(n)) {
					path.put(n, path.get(s) + d);
					todo.add(n);
				}
			}
		}
		return path.get(SOLVED);
	}

	/** The surface of the stage is made, as the device does when the window shows; play starts 1.8 s later. */
	private void surface() {
		StageView stage = (StageView) game.findViewById(R.id.stageView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(stage).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.TRANSLUCENT, stage.getWidth(), stage.getHeight());
		}
		wait(2000);
	}

	private void key(int code) {
		Tv.key(game, code);
		wait(100);
	}

	private static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	@Test
	public void pickPhotoPlaySolveRestartResetAndNext() throws Exception {
		Tv.mount(photo(480, 0), photo(480, 8), photo(300, 0));
		Context app = RuntimeEnvironment.getApplication();
		// the looping music is long: at each loop ShadowMediaPlayer doubles its queued messages
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.game_bgmusic_ogg),
				new ShadowMediaPlayer.MediaInfo(600000, 0));
		Intent start = new Intent(app, EmbellishPhotoSelectActivity.class).putExtra(EmbellishPhotoSelectActivity.FLAG_GAME, 1);
		EmbellishPhotoSelectActivity pick = Robolectric.buildActivity(EmbellishPhotoSelectActivity.class, start).setup().get();
		Tv.openFolder(pick);
		Tv.item(pick, R.id.photo_gallery, 0);
		Intent play = shadowOf(pick).getNextStartedActivity();
		// the 300 px photo is too small for the game
		assertEquals(2, play.getParcelableArrayListExtra("photo_list").size());
		char picked = play.getStringExtra("photo_path").endsWith("p0.jpg") ? 'b' : 'g';

		controller = Robolectric.buildActivity(PuzzleGameActivity.class, play).setup();
		game = controller.get();
		// the first-run guide covers the game until tapped
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews();
		windows.get(windows.size() - 1).performClick();
		surface();
		String board = board();
		assertEquals(picked, board.charAt(9));
		assertNotEquals(SOLVED, board.substring(0, 9));
		String moves = solve(board);
		key(KEYS[moves.charAt(0) - '0']);
		assertEquals("步数   1", text(R.id.stepsCountTv));

		// HOME and back: the same game goes on, steps still shown
		board = board();
		controller.pause().stop();
		controller.restart().start().resume();
		surface();
		assertEquals(board, board());
		assertEquals("步数   1", text(R.id.stepsCountTv));

		moves = solve(board);
		String time = "";
		for (char m : moves.toCharArray()) {
			time = text(R.id.timeCountTv).replace("用时   ", "");
			key(KEYS[m - '0']);
		}
		assertEquals("任务完成", ShadowToast.getTextOfLatestToast());
		assertEquals("Steps: " + (moves.length() + 1), text(R.id.game_score_result_pace));
		// the time shown last is the time scored
		assertTrue(time + " " + text(R.id.game_score_result_time), text(R.id.game_score_result_time).endsWith(":" + time));
		int stars = 0;
		for (int id : new int[] {R.id.rating_1, R.id.rating_2, R.id.rating_3, R.id.rating_4, R.id.rating_5}) {
			stars += game.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(5, stars);
		// made again (turned, or back after the system closed it): the score stays
		controller.recreate();
		game = controller.get();
		assertEquals("Steps: " + (moves.length() + 1), text(R.id.game_score_result_pace));
		surface();

		// ENTER: the same picture, shuffled again, steps from 0
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("步数   0", text(R.id.stepsCountTv));
		wait(2000);
		board = board();
		assertEquals(picked, board.charAt(9));
		assertNotEquals(SOLVED, board.substring(0, 9));
		// DEL: the picture put back together
		key(KeyEvent.KEYCODE_DEL);
		assertEquals(SOLVED + picked, board());
		// MENU: the next photo, each once, steps from 0 after a move; then the pool is used up
		Set<Character> shown = new HashSet<>();
		for (int i = 0; i < 2; i++) {
			key(KeyEvent.KEYCODE_MENU);
			wait(2000);
			assertEquals("步数   0", text(R.id.stepsCountTv));
			board = board();
			shown.add(board.charAt(9));
			key(KEYS[solve(board).charAt(0) - '0']);
			assertEquals("步数   1", text(R.id.stepsCountTv));
		}
		assertEquals(2, shown.size());
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the photos again, and the game left before the shuffle: no clock runs on after it
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		controller.pause().stop().destroy();
		wait(5000);
		assertEquals(0, game.timeCount);
	}
}
