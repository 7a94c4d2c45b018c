package com.um.youpai.tv.photoembellish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.um.youpai.tv.R;
import com.um.youpai.tv.db.DateDbAdapter;
import com.um.youpai.tv.utils.IConstants;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HubTest {
	@Before
	public void card() throws Exception {
		Card.mount();
		Card.photo("trip", "a.jpg", 800, 600);
	}

	/** Storage, folder, photo; a filter's result joins the history; back and forth; save once. */
	@Test
	public void pickPhotoEditStepAndSave() throws Exception {
		ActivityController<PhotoEmbellishActivity> c = Card.hub(0);
		PhotoEmbellishActivity hub = c.get();
		Card.key(hub, KeyEvent.KEYCODE_MENU);
		assertEquals(hub.getString(R.string.origin_photo_not_have), ShadowToast.getTextOfLatestToast());
		filter(c, false);
		assertTrue(Card.gray(Card.shown(hub, R.id.showPhoto)));
		View pre = hub.findViewById(R.id.prePhoto), next = hub.findViewById(R.id.nextPhoto);
		assertFalse(next.isClickable());
		pre.performClick();
		assertFalse(Card.gray(Card.shown(hub, R.id.showPhoto)));
		assertFalse(pre.isClickable());
		Card.key(hub, KeyEvent.KEYCODE_MENU);
		assertEquals(hub.getString(R.string.origin_photo_not_have), ShadowToast.getTextOfLatestToast());
		next.performClick();
		assertTrue(Card.gray(Card.shown(hub, R.id.showPhoto)));
		// save: a JPEG in DCIM and a row in the photo database, once; a card that refuses the file says so
		File folder = new File(IConstants.DIR_CAMERA_IMAGE_CAPTURE);
		assertTrue(folder.createNewFile()); // a file where the folder goes
		Card.key(hub, KeyEvent.KEYCODE_MENU);
		assertEquals(hub.getString(R.string.access_sd_fail), ShadowToast.getTextOfLatestToast());
		folder.delete();
		Card.key(hub, KeyEvent.KEYCODE_MENU);
		assertEquals(hub.getString(R.string.save_success, IConstants.DIR_CAMERA_IMAGE_CAPTURE), ShadowToast.getTextOfLatestToast());
		File[] saved = new File(IConstants.DIR_CAMERA_IMAGE_CAPTURE).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\(1\\)IMG_\\d{8}_\\d{6}\\.jpg"));
		assertTrue(Card.gray(BitmapFactory.decodeFile(saved[0].getPath())));
		DateDbAdapter db = new DateDbAdapter(hub).open();
		Cursor row = db.getPhoto(IConstants.DIR_CAMERA_IMAGE_CAPTURE, saved[0].getName());
		assertTrue(row.moveToFirst());
		row.close();
		db.close();
		Card.key(hub, KeyEvent.KEYCODE_MENU);
		assertEquals(hub.getString(R.string.has_save), ShadowToast.getTextOfLatestToast());
	}

	/** Back before a chosen filter renders; a filter save commits and closes at once, here while the engine's worker still renders. */
	@Test
	public void filterSavesInARowThenBackAsks() throws Exception {
		ActivityController<PhotoEmbellishActivity> c = Card.hub(0);
		ActivityController<FilterPhotoActivity> left = Card.tool(c, 1, FilterPhotoActivity.class);
		Card.key(left.get(), KeyEvent.KEYCODE_DPAD_DOWN);
		Card.key(left.get(), KeyEvent.KEYCODE_BACK); // within the half second the row waits
		Card.back(c, left);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		filter(c, true);
		filter(c, true);
		View pre = c.get().findViewById(R.id.prePhoto);
		pre.performClick();
		assertTrue(pre.isClickable()); // three steps
		pre.performClick();
		assertFalse(Card.gray(Card.shown(c.get(), R.id.showPhoto)));
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); // released before the prompt takes the keys
		assertFalse(c.get().isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(c.get().isFinishing());
	}

	/** Black and white from the hub's filter row, saved back into the hub; busy: saved as the next row starts to render, else after a MENU that finds the card full. */
	private static void filter(ActivityController<PhotoEmbellishActivity> c, boolean busy) throws Exception {
		ActivityController<FilterPhotoActivity> f = Card.tool(c, 1, FilterPhotoActivity.class);
		FilterPhotoActivity filter = f.get();
		Bitmap before = Card.shown(filter, R.id.Filter_PhotoView);
		for (int i = 0; i < 9; i++) Card.key(filter, KeyEvent.KEYCODE_DPAD_DOWN);
		Card.until(() -> Card.shown(filter, R.id.Filter_PhotoView) != before); // the preview
		if (busy) {
			Card.key(filter, KeyEvent.KEYCODE_DPAD_DOWN);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		} else ToolsTest.full(filter);
		Card.key(filter, KeyEvent.KEYCODE_MENU);
		Card.back(c, f);
	}
}
