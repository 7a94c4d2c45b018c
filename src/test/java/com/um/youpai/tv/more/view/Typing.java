package com.um.youpai.tv.more.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.concurrent.Callable;

/** The remote's keyboard, and waiting for the app's background work. */
public class Typing {
	/** Focuses the field, clears it with END and DEL and types the text, key by key. */
	public static void type(Activity a, int id, String text) {
		TextView v = a.findViewById(id);
		shadowOf(Looper.getMainLooper()).idle();
		v.requestFocus();
		key(a, KeyEvent.KEYCODE_MOVE_END);
		for (int n = v.length(); n > 0; n--) {
			key(a, KeyEvent.KEYCODE_DEL);
		}
		for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
			a.dispatchKeyEvent(e);
		}
	}

	public static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Runs the main looper until the condition holds, for at most 5 s. */
	public static void until(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 250 && !c.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.call());
	}
}
