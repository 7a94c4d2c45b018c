/*
 * An Event whose type string is passed straight to the base class; two constants supply type
 * values.
 */
package com.game.lib.java.utils;

import com.game.lib.java.events.Event;

public class TimerEvent extends Event
{
	public static final String TIMER = "timer";
	public static final String TIMER_COMPLETE = "timerComplete";
	
	public TimerEvent(String type)
	{
		super(type);
	}
}
