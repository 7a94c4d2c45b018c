/*
 * Drives the GameContainer from getInstance on a 400x300 StageView with a made-up photo, and reads
 * the board back by sampling the drawn frame at each cell's centre. The test class is its own
 * GameContainerListener, so onStep and onCompleteTask write into fields that the tests then
 * assert. startGame runs before each test: creating the surface fires the stage's CREATE event,
 * which hands the photo to the game, and then the board is shuffled once. The tests check that
 * each shuffle gives a board that can be solved, that a blocked move is ignored, and that a solve
 * completes once; solve finds the moves by breadth-first search.
 */
package com.game.puzzle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;

import com.game.lib.android.game2d.java.display.StageView;
import com.game.lib.android.game2d.java.events.StageEvent;
import com.game.lib.java.events.IEventListener;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameContainerTest implements GameContainerListener {
	/**
	 * In the solved board, tile k sits in cell k and the blank (tile 8) is in the last cell.
	 */
	private static final String SOLVED = "012345678";
	/** Where the tile that moves sits, seen from the blank, for moveLeft, moveUp, moveRight, moveDown. */
	private static final int[][] FROM = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}};

	private final GameContainer game = GameContainer.getInstance();
	/**
	 * The order matches FROM, so moves[d] makes the move that solve records as direction d.
	 */
	private final Runnable[] moves = {game::moveLeft, game::moveUp, game::moveRight, game::moveDown};
	/** The count last told, which each shuffle sets back to 0. */
	private int steps, completions, completedAt;

	public void onStep(int stepsCount) {
		steps = stepsCount;
	}

	/**
	 * Counted so a test can tell that completion was reported only once.
	 */
	public void onCompleteTask(int stepsCount) {
		completions++;
		completedAt = stepsCount;
	}

	/** A 400x300 stage, a 600x480 photo, then the break: as PuzzleGameActivity starts a game. */
	@Before
	public void startGame() {
		// the photo's centre square has 3x3 cells, cell k in the blue (k+1)*20; red outside it
		int[] px = new int[600 * 480];
		// The 480-wide square starts at x 60, so it is centred in the 600 px width; for example,
		// the pixel at (360, 200) gives x 300, row 1 and column 1, so blue is (3+1+1)*20 = 100.
		for (int i = 0; i < px.length; i++) {
			int x = i % 600 - 60, y = i / 600;
			px[i] = x < 0 || x >= 480 ? 0xFFFF0000 : 0xFF000000 | (y / 160 * 3 + x / 160 + 1) * 20;
		}
		Bitmap photo = Bitmap.createBitmap(px, 600, 480, Bitmap.Config.ARGB_8888);
		StageView view = new StageView(RuntimeEnvironment.getApplication(), null);
		// The photo only reaches the game when the stage's CREATE event fires, which the surface
		// calls below are relied on to trigger.
		view.getStage().addEventListener(StageEvent.CREATE, (IEventListener<StageEvent>) e -> game.initGameProperties(photo));
		view.getStage().addChild(game);
		game.setGameContainerListener(this);
		view.surfaceCreated(view.getHolder());
		// On a 400x300 stage the board is 300 px across in 100 px cells, from x 50 to 350, which
		// is why board() samples at 100 + col*100 and 50 + row*100.
		view.surfaceChanged(view.getHolder(), PixelFormat.TRANSLUCENT, 400, 300);
		// Starting and then at once stopping the shuffle leaves a shuffled board without waiting
		// for any animation.
		game.breakPics();
		game.stopBreakPics();
	}

	/** The drawn board, cell by cell: the tile read from the cell's centre, 8 for the blank. */
	private String board() {
		Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		game.draw(new Canvas(shot));
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 9; i++) {
			// Cell centres: for example, i = 4 gives (200, 150).
			int p = shot.getPixel(100 + i % 3 * 100, 50 + i / 3 * 100);
			// A fully transparent pixel is the blank; inside the photo's square red and green are
			// 0, so the low 24 bits are the blue value, and for example 100 / 20 - 1 = tile 4.
			b.append(p == 0 ? 8 : (p & 0xFFFFFF) / 20 - 1);
		}
		return b.toString();
	}

	@Test
	public void everyShuffleIsUnsolvedAndSolvable() {
		for (int n = 0; n < 20; n++) {
			game.breakPics();
			game.stopBreakPics();
			String b = board();
			assertNotEquals(SOLVED, b);
			// Nine distinct characters from '0' to '8' mean every tile appears exactly once.
			assertEquals(b, 9, b.chars().distinct().filter(c -> c >= '0' && c <= '8').count());
			// On a board 3 wide, a layout is solvable only if the number of inversions, blank
			// ignored, is even; "102345678" has one inversion and could not be solved.
			int inversions = 0;
			for (int i = 0; i < 9; i++) {
				for (int j = i + 1; j < 9; j++) {
					if (b.charAt(i) != '8' && b.charAt(j) != '8' && b.charAt(i) > b.charAt(j)) {
						inversions++;
					}
				}
			}
			assertEquals(b, 0, inversions % 2);
		}
		// Shuffles leave the reported step count at 0.
		assertEquals(0, steps);
	}

	@Test
	public void aMoveAtTheEdgeChangesNothing() {
		// Shuffles again until the blank leaves the centre cell, where every direction has a tile
		// that could move.
		while (board().charAt(4) == '8') {
			game.stopBreakPics();
		}
		String before = board();
		int r = before.indexOf('8') / 3, c = before.indexOf('8') % 3;
		// Picks the move whose tile would lie off the board: moveLeft takes the tile to the right,
		// so column 2 blocks it; moveUp takes the tile below, so row 2 blocks it; moveRight with
		// column 0 is blocked the same way; otherwise the blank must be at row 0, column 1, and
		// moveDown has no tile above.
		moves[c == 2 ? 0 : r == 2 ? 1 : c == 0 ? 2 : 3].run();
		assertEquals(before, board());
		// A blocked move counts no step.
		assertEquals(0, steps);
	}

	@Test
	public void solvingCompletesOnceWithTheStepCount() {
		List<Integer> path = solve(board());
		for (int d : path) {
			moves[d].run();
		}
		assertEquals(SOLVED, board());
		assertEquals(path.size(), steps);
		assertEquals(1, completions);
		assertEquals(path.size(), completedAt);
		// From the solved board the blank is in the corner with a tile above it, so moveDown would
		// be a legal move; it must neither count a step nor complete the board again.
		game.moveDown();
		assertEquals(1, completions);
		assertEquals(path.size(), steps);
	}

	/** Breadth-first search for the moves from start to SOLVED; fails when there are none. */
	private static List<Integer> solve(String start) {
		// from maps each board to the board it was reached from, and how holds the direction used;
		// start maps to itself so that it counts as seen.
		Map<String, String> from = new HashMap<>();
		Map<String, Integer> how = new HashMap<>();
		ArrayDeque<String> queue = new ArrayDeque<>(List.of(start));
		from.put(start, start);
		while (!queue.isEmpty() && !from.containsKey(SOLVED)) {
			String s = queue.poll();
			int b = s.indexOf('8');
			for (int d = 0; d < 4; d++) {
				int r = b / 3 + FROM[d][0], c = b % 3 + FROM[d][1];
				if (r >= 0 && r < 3 && c >= 0 && c < 3) {
					char[] a = s.toCharArray();
					a[b] = a[r * 3 + c];
					a[r * 3 + c] = '8';
					String t = new String(a);
					// putIfAbsent returns null only for a board not seen before, so each board is
					// queued once and keeps its first, shortest predecessor.
					if (from.putIfAbsent(t, s) == null) {
						how.put(t, d);
						queue.add(t);
					}
				}
			}
		}
		LinkedList<Integer> path = new LinkedList<>();
		// Walks back from SOLVED to start, adding each move to the front, so the path comes out in
		// playing order.
		for (String s = SOLVED; !s.equals(start); s = from.get(s)) {
			path.addFirst(how.get(s));
		}
		return path;
	}
}
