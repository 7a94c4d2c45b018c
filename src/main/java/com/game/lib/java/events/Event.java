package com.game.lib.java.events;

/**
 * An event named by its type string; listeners are registered under that string.
 */
public class Event {
	private final String type;

	public Event(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
