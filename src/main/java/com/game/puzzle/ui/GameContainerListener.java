package com.game.puzzle.ui;

/**
 * Told of the game's progress, on the thread that moved the tile (the UI thread).
 */
public interface GameContainerListener {
	/** A tile moved; stepsCount moves since the shuffle. */
	void onStep(int stepsCount);

	/** The move just made put every tile home; called once per shuffle. */
	void onCompleteTask(int stepsCount);
}
