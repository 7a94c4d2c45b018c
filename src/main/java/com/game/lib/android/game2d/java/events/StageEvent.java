package com.game.lib.android.game2d.java.events;

import com.game.lib.java.events.Event;

public class StageEvent extends Event {
	/** Dispatched each time the stage's surface is created and its size is known. */
	public static final String CREATE = "onCreate";

	public StageEvent(String type) {
		super(type);
	}
}
