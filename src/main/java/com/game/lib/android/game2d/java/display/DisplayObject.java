package com.game.lib.android.game2d.java.display;

import android.graphics.Canvas;

/**
 * Something a Stage draws every frame. A display object is on at most one stage.
 */
public abstract class DisplayObject {
	/** The stage this object was added to, null before addChild. */
	protected Stage stage;

	public abstract void draw(Canvas canvas);
}
