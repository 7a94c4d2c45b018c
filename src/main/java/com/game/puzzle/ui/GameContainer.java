package com.game.puzzle.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.game.lib.android.game2d.java.display.DisplayObject;

import java.util.Random;

/**
 * The 3x3 sliding-tile board, a square as large as the stage allows, centred on it. Tile k belongs
 * at cell k (row-major); tile 8, the bottom-right one, is the blank. A move names the direction the
 * tile slides into the blank: moveLeft slides the tile right of the blank to the left, and so on.
 */
public class GameContainer extends DisplayObject {
	private static final int N = 3, BLANK = N * N - 1;
	/** Offsets (row, column) from the blank to the tile that moves: left, up, right, down. */
	private static final int[] D = {0, 1, 0, -1, 0};

	private static GameContainer instance;
	private static Bitmap currentImage;

	private final int[] tiles = new int[N * N];
	private final Random rnd = new Random();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect src = new Rect(), dst = new Rect();
	private GameContainerListener listener;
	private int blank, steps;
	private boolean breaking, playing;

	private GameContainer() {
		resetPics();
	}

	public static GameContainer getInstance() {
		if (instance == null) {
			instance = new GameContainer();
		}
		return instance;
	}

	/** The picture in play, already cut to the board's size; null before the first game. */
	public static Bitmap getCurrentImageBitmap() {
		return currentImage;
	}

	public void setGameContainerListener(GameContainerListener listener) {
		this.listener = listener;
	}

	/** New game on the centre square of bitmap, solved and not yet playable; null keeps the old one. */
	public void initGameProperties(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		int side = Math.min(stage.getWidth(), stage.getHeight()) / N * N;
		int s = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int x = (bitmap.getWidth() - s) / 2, y = (bitmap.getHeight() - s) / 2;
		Bitmap board = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		new Canvas(board).drawBitmap(bitmap, new Rect(x, y, x + s, y + s), new Rect(0, 0, side, side), paint);
		currentImage = board;
		resetSteps();
		resetPics();
	}

	/** The tiles shake apart until stopBreakPics. */
	public void breakPics() {
		breaking = true;
	}

	/** Shuffles by random legal moves from solved, so the board stays solvable, and starts play. */
	public void stopBreakPics() {
		breaking = false;
		do {
			for (int i = 0; i < 100; i++) {
				int d = rnd.nextInt(4);
				slide(D[d], D[d + 1]);
			}
		} while (solved());
		resetSteps();
		playing = currentImage != null;
	}

	public void moveLeft() {
		move(0);
	}

	public void moveUp() {
		move(1);
	}

	public void moveRight() {
		move(2);
	}

	public void moveDown() {
		move(3);
	}

	/** Puts every tile home and shows the whole picture; play stops until the next shuffle. */
	public void resetPics() {
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = i;
		}
		blank = BLANK;
		playing = false;
	}

	private void resetSteps() {
		steps = 0;
		listener.onStep(steps);
	}

	private void move(int d) {
		if (!playing || !slide(D[d], D[d + 1])) {
			return;
		}
		listener.onStep(++steps);
		if (solved()) {
			playing = false;
			listener.onCompleteTask(steps);
		}
	}

	/** Moves the tile at (dr, dc) from the blank into it; false at the edge. */
	private boolean slide(int dr, int dc) {
		int r = blank / N + dr, c = blank % N + dc;
		if (r < 0 || r >= N || c < 0 || c >= N) {
			return false;
		}
		int cell = r * N + c;
		tiles[blank] = tiles[cell];
		tiles[cell] = BLANK;
		blank = cell;
		return true;
	}

	private boolean solved() {
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i] != i) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		if (currentImage == null) {
			return;
		}
		int t = currentImage.getWidth() / N, gap = playing || breaking ? 1 : 0;
		int x0 = (stage.getWidth() - t * N) / 2, y0 = (stage.getHeight() - t * N) / 2;
		for (int i = 0; i < tiles.length; i++) {
			int k = tiles[i];
			if (playing && k == BLANK) {
				continue;
			}
			int x = x0 + i % N * t + (breaking ? rnd.nextInt(t / 5 + 1) - t / 10 : 0);
			int y = y0 + i / N * t + (breaking ? rnd.nextInt(t / 5 + 1) - t / 10 : 0);
			src.set(k % N * t, k / N * t, k % N * t + t, k / N * t + t);
			dst.set(x + gap, y + gap, x + t - gap, y + t - gap);
			canvas.drawBitmap(currentImage, src, dst, paint);
		}
	}
}
