package com.game.lib.android.game2d.java.display;

import android.content.Context;
import android.graphics.Canvas;

import com.game.lib.java.events.Event;
import com.game.lib.java.events.IEventListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The display list of a StageView: its children are drawn in the order they were added, and its
 * size is the size of the view's surface.
 */
public class Stage {
	private static Context context;

	private final ArrayList<DisplayObject> children = new ArrayList<DisplayObject>();
	private final HashMap<String, ArrayList<IEventListener<?>>> listeners = new HashMap<String, ArrayList<IEventListener<?>>>();
	private int width, height;

	Stage(Context context) {
		Stage.context = context;
	}

	/** The context of the most recently created StageView. */
	public static Context getContext() {
		return context;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Listeners of a type are called in the order they were added. */
	public <T extends Event> void addEventListener(String type, IEventListener<T> listener) {
		ArrayList<IEventListener<?>> list = listeners.get(type);
		if (list == null) {
			listeners.put(type, list = new ArrayList<IEventListener<?>>());
		}
		list.add(listener);
	}

	@SuppressWarnings("unchecked")
	void dispatchEvent(Event e) {
		ArrayList<IEventListener<?>> list = listeners.get(e.getType());
		if (list != null) {
			for (IEventListener<?> listener : list) {
				((IEventListener<Event>) listener).handle(e);
			}
		}
	}

	/** Adds child on top, taking it off the stage it was on before. */
	public void addChild(DisplayObject child) {
		if (child.stage != null) {
			child.stage.children.remove(child);
		}
		child.stage = this;
		children.add(child);
	}

	void draw(Canvas canvas) {
		for (DisplayObject child : children) {
			child.draw(canvas);
		}
	}
}
