/*
 * Checks the first-run guide. The D-pad arrows scroll its pages, and the end button opens the home
 * screen only from the last page. Once the guide has been finished it is skipped on the next
 * start. key sends a full press, down then up, as a remote does.
 */
package com.um.youpai.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void guidePagesWithTheArrowsAndStartOpensHomeOnceForAll() {
		Activity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View pages = a.findViewById(R.id.scroll_layout), end = a.findViewById(R.id.guide_end);
		key(a, KeyEvent.KEYCODE_DPAD_LEFT); // already on the first page
		for (int i = 0; i < 2; i++) {
			key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		// The scroll animates, so two seconds of looper time let it settle before scrollX is read.
		// Two right presses from page 0 land on 2 page widths.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2 * pages.getWidth(), pages.getScrollX());
		end.performClick(); // not the last page yet: nothing happens
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());

		for (int i = 0; i < 3; i++) {
			key(a, KeyEvent.KEYCODE_DPAD_RIGHT); // the last press stays on page 4
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Three more presses from page 2 stop at 3 widths, so the guide has four pages and the
		// extra press is ignored.
		assertEquals(3 * pages.getWidth(), pages.getScrollX());
		end.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// The next start skips the guide.
		a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The second start finishes at once without setting its layout, so the guide's view is not
		// found.
		assertNull(a.findViewById(R.id.scroll_layout));
	}
}
