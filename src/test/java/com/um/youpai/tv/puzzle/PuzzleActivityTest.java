/*
 * Tests drive the collage flow: PuzzlePhotoSelectActivity gathers photos, and PuzzleActivity lays
 * them into templates, reacts to touch and the remote, then saves or shares the result. Each test
 * photo is a 400x300 grey picture with a 60x60 coloured square at its centre. mark locates that
 * colour in a screenshot and asserts it is still square, so comparing where marks sit shows which
 * cell each photo occupies and that cropping did not stretch it. Keys, list clicks and looper
 * idling come from Tv; shot, touch, longPress, menu and saved build on them to capture views, send
 * multi-pointer gestures, press dialog buttons and find the newest saved file.
 */
package com.um.youpai.tv.puzzle;

import static com.um.youpai.tv.puzzle.Tv.idle;
import static com.um.youpai.tv.puzzle.Tv.item;
import static com.um.youpai.tv.puzzle.Tv.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.um.youpai.tv.R;
import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.share.ShareActivity;
import com.um.youpai.tv.utils.IConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PuzzleActivityTest {
	/** The centre square of photo pN, on grey: the collage must show it square, whatever the cell. */
	private static final int[] MARK = {Color.BLUE, Color.GREEN, Color.CYAN};

	/**
	 * The square spans 170 to 230 by 120 to 180, centred on (200, 150).
	 */
	private static Bitmap photo(int mark) {
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GRAY);
		Paint p = new Paint();
		p.setColor(mark);
		new Canvas(b).drawRect(170, 120, 230, 180, p);
		return b;
	}

	/** Where the mark shows in shot; asserts it is a square (not stretched). */
	private static Rect mark(Bitmap shot, int c) {
		// The rectangle starts inverted so the first matching pixel becomes its whole extent
		// through union.
		Rect r = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1);
		int w = shot.getWidth();
		int[] px = pixels(shot);
		for (int i = 0; i < px.length; i++) {
			int p = px[i];
			// The sum of channel differences under 90 absorbs JPEG and scaling blur while
			// rejecting the grey ground: grey is 136 in each channel, so against blue it gives 136
			// + 136 + 119 = 391.
			if (Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c)) + Math.abs(Color.blue(p) - Color.blue(c)) < 90) {
				r.union(i % w, i / w);
			}
		}
		// A width over 40 rules out a few stray pixels; width and height may differ by at most 4
		// after resampling.
		assertTrue(r + " square", r.width() > 40 && Math.abs(r.width() - r.height()) <= 4);
		return r;
	}

	private static boolean has(Bitmap shot, int c) {
		for (int p : pixels(shot)) {
			// An exact match, used for the solid yellow and red focus outlines rather than photo
			// content.
			if (p == c) {
				return true;
			}
		}
		return false;
	}

	private static int[] pixels(Bitmap b) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	private static String pick(PuzzlePhotoSelectActivity a, int pos) {
		item(a, R.id.photo_gallery, pos);
		// The path comes from the gallery adapter's item, because the gallery order need not
		// follow the file names.
		return ((Photo) ((AdapterView<?>) a.findViewById(R.id.photo_gallery)).getItemAtPosition(pos)).getPath();
	}

	private static Bitmap shot(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** A touch with one pointer per (x, y) pair. */
	private static void touch(View v, int action, float... xy) {
		// One pointer per (x, y) pair, with pointer ids 0, 1 and so on in order.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// Times are 0 and precisions 1, so the views see only the action and positions.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		idle();
	}

	private static void longPress(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		// Waiting past the long-press timeout lets the long click fire before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	private static File saved() {
		File last = null;
		for (File f : new File(IConstants.DIR_CAMERA_IMAGE_CAPTURE).listFiles()) {
			// With >= the last file seen wins a tie in modification time.
			last = last == null || f.lastModified() >= last.lastModified() ? f : last;
		}
		return last;
	}

	private static void menu(PuzzleActivity a, int button) {
		key(a, KeyEvent.KEYCODE_MENU);
		// MENU opens a dialog, and the wanted action is chosen by its button id.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	@Test
	public void pickPhotosChooseTemplatesTouchSaveAndShare() throws Exception {
		Tv.mount(photo(MARK[0]), photo(MARK[1]), photo(MARK[2]));
		PuzzlePhotoSelectActivity pick = Robolectric.setupActivity(PuzzlePhotoSelectActivity.class);
		Tv.openFolder(pick);
		// MENU with no photo asks for one; with a single photo it asks for two.
		key(pick, KeyEvent.KEYCODE_MENU);
		assertEquals(pick.getString(R.string.please_choice_photo), ShadowToast.getTextOfLatestToast());
		String p0 = pick(pick, 0);
		key(pick, KeyEvent.KEYCODE_MENU);
		assertEquals(pick.getString(R.string.please_choice_two_photo), ShadowToast.getTextOfLatestToast());
		String p1 = pick(pick, 1);
		pick(pick, 2);
		assertEquals("Selected: 3 photo(s)", ((TextView) pick.findViewById(R.id.puzzle_text01)).getText().toString());
		// DEL on the picked list drops the selected (last) one
		ListView picked = (ListView) pick.findViewById(R.id.puzzle_listView);
		picked.requestFocus();
		// DEL drops the last picked photo, leaving p0 and p1 in their order.
		key(pick, KeyEvent.KEYCODE_DEL);
		assertEquals(2, picked.getCount());
		key(pick, KeyEvent.KEYCODE_MENU);
		Intent next = shadowOf(pick).getNextStartedActivity();
		assertEquals(Arrays.asList(p0, p1), next.getStringArrayListExtra(PuzzleActivity.KEY_SELECT_PICS));
		// at most 9 photos
		for (int i = 0; i < 8; i++) {
			pick(pick, 0);
		}
		assertEquals(pick.getString(R.string.puzzle_limit_tips), ShadowToast.getTextOfLatestToast());
		assertEquals(9, picked.getCount());
		// Names end in "N.jpg", so the character five from the end is N; for "p0.jpg" it is '0',
		// and that indexes MARK.
		int a = MARK[p0.charAt(p0.length() - 5) - '0'], b = MARK[p1.charAt(p1.length() - 5) - '0'];

		PuzzleActivity act = Robolectric.buildActivity(PuzzleActivity.class, next).setup().windowFocusChanged(true).get();
		idle();
		ListView list = (ListView) act.findViewById(R.id.listview_puzzle);
		// The collage view is the first child of the list's first row.
		View puzzle = ((ViewGroup) list.getChildAt(0)).getChildAt(0);
		// template 0: two rows; template 1: two columns, each photo cropped anew for its cell
		Bitmap shot = shot(puzzle);
		// Template 0 stacks the photos, so a's mark lies wholly above b's.
		assertTrue(mark(shot, a).bottom < mark(shot, b).top);
		item(act, R.id.list_template, 1);
		shot = shot(puzzle);
		Rect ra = mark(shot, a), rb = mark(shot, b);
		assertTrue(ra.right < rb.left);

		// tap: yellow focus; pinch out in it: that photo zooms in
		touch(list, MotionEvent.ACTION_DOWN, ra.centerX(), ra.centerY());
		touch(list, MotionEvent.ACTION_UP, ra.centerX(), ra.centerY());
		assertTrue(has(shot(puzzle), Color.YELLOW));
		float x = ra.centerX(), y = ra.centerY();
		// The second pointer goes down at index 1, 40 px from the first; the moves spread them
		// evenly from the tap point up to 200 px apart.
		touch(list, MotionEvent.ACTION_DOWN, x - 20, y);
		touch(list, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 20, y, x + 20, y);
		for (int d = 20; d <= 100; d += 20) {
			touch(list, MotionEvent.ACTION_MOVE, x - d, y, x + d, y);
		}
		touch(list, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 100, y, x + 100, y);
		touch(list, MotionEvent.ACTION_UP, x - 100, y);
		// After the pinch a's mark must be over a quarter wider than before.
		assertTrue(mark(shot(puzzle), a).width() > ra.width() * 5 / 4);

		// long press: red focus; then a tap on the other photo swaps the two
		longPress(list, x, y);
		assertTrue(has(shot(puzzle), Color.RED));
		// With a photo marked for swapping, a tap in b's cell exchanges the two and clears the red
		// focus.
		touch(list, MotionEvent.ACTION_DOWN, rb.centerX(), rb.centerY());
		touch(list, MotionEvent.ACTION_UP, rb.centerX(), rb.centerY());
		shot = shot(puzzle);
		assertTrue(mark(shot, b).right < mark(shot, a).left);
		assertFalse(has(shot, Color.RED));

		// MENU, save: a 1280x800 JPEG of the collage as shown
		menu(act, R.id.btn_save);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Bitmap out = BitmapFactory.decodeFile(saved().getPath());
		assertEquals(1280, out.getWidth());
		assertEquals(800, out.getHeight());
		// The saved file must keep the swapped order as shown.
		assertTrue(mark(out, b).right < mark(out, a).left);
		// MENU, share: saved, then the share screen gets it
		menu(act, R.id.btn_share);
		Intent share = shadowOf(act).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share intent carries a Uri to the saved file, which must exist on the card.
		assertTrue(new File(((Uri) share.getParcelableExtra("share_pic_path")).getPath()).isFile());
		// long press, then another template: the focus is gone, so a tap focuses a photo
		longPress(list, x, y);
		// Changing templates drops the pending swap, so this tap focuses a photo in yellow instead
		// of swapping.
		item(act, R.id.list_template, 0);
		touch(list, MotionEvent.ACTION_DOWN, x, y / 2);
		touch(list, MotionEvent.ACTION_UP, x, y / 2);
		assertTrue(has(shot(puzzle), Color.YELLOW));
		// the last template lists the photos one under another, saved as a 600 px wide column
		item(act, R.id.list_template, 4);
		// This template has one list row per photo.
		assertEquals(2, list.getCount());
		// the remote on the column: to the second photo, then up a row; each row shows its own photo
		list.requestFocus();
		list.setSelection(1);
		idle();
		key(act, KeyEvent.KEYCODE_DPAD_UP);
		// After the selection moves from row 1 up, both rows stay laid out.
		assertEquals(2, list.getChildCount());
		for (int i = 0; i < 2; i++) {
			ImageView row = (ImageView) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
			// Each row shows exactly the adapter's bitmap for its index, not a copy.
			assertSame(((PuzzleListViewAdapter) list.getAdapter()).getBitmaps()[i], ((BitmapDrawable) row.getDrawable()).getBitmap());
		}
		menu(act, R.id.btn_save);
		assertEquals(600, BitmapFactory.decodeFile(saved().getPath()).getWidth());
		// a photo gone from the card is left out: the other one, 450 px high with its 5 px gaps
		new File(p1).delete();
		menu(act, R.id.btn_save);
		assertEquals(460, BitmapFactory.decodeFile(saved().getPath()).getHeight());
		// none left: nothing to save
		new File(p0).delete();
		// With both files deleted nothing can be drawn, and the save fails.
		menu(act, R.id.btn_save);
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDamagedPhotoLeavesTheOtherShown() throws Exception {
		Tv.mount(photo(MARK[0]));
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// a PNG whose size reads but whose pixels are damaged
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo(MARK[1]).compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] d = png.toByteArray();
		// The first 300 bytes, which hold the PNG signature and its size header, and the last 2
		// are kept, so the size still reads while the pixel data is garbage.
		Arrays.fill(d, 300, d.length - 2, (byte) 0x55);
		File bad = new File(dir, "bad.png");
		try (FileOutputStream out = new FileOutputStream(bad)) {
			out.write(d);
		}
		Intent i = new Intent().putStringArrayListExtra(PuzzleActivity.KEY_SELECT_PICS,
				new ArrayList<String>(Arrays.asList(new File(dir, "p0.jpg").getPath(), bad.getPath())));
		PuzzleActivity act = Robolectric.buildActivity(PuzzleActivity.class, i).setup().windowFocusChanged(true).get();
		idle();
		ListView list = (ListView) act.findViewById(R.id.listview_puzzle);
		// The good photo must still show as a square mark in the collage.
		mark(shot(((ViewGroup) list.getChildAt(0)).getChildAt(0)), MARK[0]);
	}
}
