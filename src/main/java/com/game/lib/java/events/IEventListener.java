/*
 * Callback a Stage calls with each dispatched event of its type.
 */
package com.game.lib.java.events;

public interface IEventListener<T extends Event> {
	void handle(T e);
}
