/*
 * Walks the time album under Robolectric with native graphics, so bitmaps hold real pixels that
 * can be sampled. card() mounts external storage, and jpeg() writes one-colour pictures dated by
 * their modification time. album() registers the volume, picks it in AlbumPhotoSelectActivity,
 * starts TimeAlbumActivity from the intent that picker recorded, and waits for the search dialog
 * to close. preview() goes on to open PhotoPreviewActivity on the grid's first photo. The tests
 * check date grouping, thumbnails, key navigation across days, the slideshow and the action
 * panel's intents, telling photos apart by the colour of the centre pixel.
 */
package com.um.youpai.tv.timealbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.puzzle.activity.PuzzleGameActivity;
import com.um.youpai.tv.R;
import com.um.youpai.tv.data.GamePhoto;
import com.um.youpai.tv.data.Photo;
import com.um.youpai.tv.data.PhotoMgr;
import com.um.youpai.tv.photoembellish.FilterPhotoActivity;
import com.um.youpai.tv.photoembellish.FramePhotoAcitivity;
import com.um.youpai.tv.photoembellish.MixColorActivity;
import com.um.youpai.tv.photoembellish.PendantPhotoActivity;
import com.um.youpai.tv.share.ShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The time album as a user walks it: storage picker, dates with thumbnails, the viewer and its actions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeAlbumTest {
	/**
	 * Holds the external storage root, read again in card() before each test.
	 */
	private File sd;

	@Before
	public void card() {
		// Only the mounted state is set here; the volume itself is added by volume(), so a test
		// can run with no storage listed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
	}

	/** The SD card's volume, as the device lists it. */
	private void volume() {
		StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
		// Adds the volume only when the StorageManager lists none, so a test that calls album()
		// twice still has exactly the one storage that album() asserts.
		if (sm.getStorageVolumes().isEmpty()) shadowOf(sm).addStorageVolume(new StorageVolume("sdcard", sd, sd, "SD card", true, true, false, false, true, 0,
						UserHandle.of(0), null, null, Environment.MEDIA_MOUNTED));
	}

	/** A one-colour JPEG taken at noon of day. */
	private void jpeg(String path, int w, int h, int color, String day) throws Exception {
		File f = new File(sd, path);
		f.getParentFile().mkdirs();
		// The bitmap is filled with one colour, and JPEG at quality 90 shifts that colour
		// slightly; this is why assertShows allows a margin.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The day is parsed at 12:00 in the default time zone and set as the file's last-modified
		// time. The album's dates in these tests match those days, for example 2024-03-03 for
		// red.jpg.
		f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 12:00").getTime());
	}

	/**
	 * Idles the main looper before each check, so a condition already met returns without
	 * sleeping. It tries up to 400 rounds, 25 ms apart (about 10 s), and then fails.
	 */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** Picks the only storage and returns the album once its search is over. */
	private TimeAlbumActivity album() throws Exception {
		volume();
		AlbumPhotoSelectActivity pick = Robolectric.buildActivity(AlbumPhotoSelectActivity.class).setup().get();
		GridView storages = pick.findViewById(R.id.storage_gallery);
		// Exactly one storage row is expected: the volume added by volume().
		assertEquals(1, storages.getCount());
		View row = storages.getAdapter().getView(0, null, storages);
		assertEquals("存储设备1", ((TextView) row.findViewById(R.id.storage_item_name)).getText().toString());
		// The click records a start of TimeAlbumActivity, and the next line builds that activity
		// from the recorded intent, since Robolectric does not launch it.
		storages.performItemClick(row, 0, 0);
		TimeAlbumActivity album = Robolectric.buildActivity(TimeAlbumActivity.class,
				shadowOf(pick).getNextStartedActivity()).setup().get();
		// Returns only after the latest dialog, which is the one the search shows, has stopped
		// showing.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return album;
	}

	/** Three days on the card: red and green 640x480 in DCIM/Camera, a small blue one in DCIM/Small. */
	private TimeAlbumActivity photos() throws Exception {
		// Red is the newest, so it is day 0 and grid position 0. Blue sits in its own folder,
		// which keeps it out of the game's photo list for red.
		jpeg("DCIM/Camera/red.jpg", 640, 480, Color.RED, "2024-03-03");
		jpeg("DCIM/Camera/green.jpg", 640, 480, Color.GREEN, "2024-03-02");
		jpeg("DCIM/Small/blue.jpg", 64, 64, Color.BLUE, "2024-03-01");
		return album();
	}

	private static Drawable cell(GridView grid) {
		// Builds a fresh view for position 0 rather than reading a child, so the drawable reflects
		// the adapter's current state.
		return ((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable();
	}

	/** The viewer, opened from the album's grid on the newest day's photo. */
	private ActivityController<PhotoPreviewActivity> preview() throws Exception {
		TimeAlbumActivity album = photos();
		GridView grid = album.findViewById(R.id.timealbum_gallery);
		grid.performItemClick(null, 0, 0);
		// setup() drives the viewer to resumed, and the controller is returned so a test can cycle
		// the viewer's lifecycle.
		return Robolectric.buildActivity(PhotoPreviewActivity.class, shadowOf(album).getNextStartedActivity()).setup();
	}

	/** A D-pad key pressed and released, then the slide animations run out. */
	private static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
	}

	private static void assertShows(Activity a, int color) {
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.page_photo)).getDrawable()).getBitmap();
		// Samples the centre pixel and sums the absolute red, green and blue differences. A sum
		// under 30 counts as a match: a red pixel decoded as (250,2,0) differs by 5+2+0 = 7.
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p)
				- Color.green(color)) + Math.abs(Color.blue(p) - Color.blue(color)) < 30);
	}

	@Test
	public void storageOpensDatesNewestFirstWithThumbnailsAndTheViewer() throws Exception {
		// what the search must pass over: the app's own folder, an empty file, a text file
		jpeg("MoChaTV/own.jpg", 64, 64, Color.RED, "2024-03-04");
		// DCIM must exist before the empty file and the text file can be created in it.
		new File(sd, "DCIM").mkdirs();
		new File(sd, "DCIM/empty.jpg").createNewFile();
		new File(sd, "DCIM/notes.txt").createNewFile();
		TimeAlbumActivity album = photos();
		ListView dates = album.findViewById(R.id.list_timealbum);
		TimeAlbumAdapter days = (TimeAlbumAdapter) dates.getAdapter();
		// own.jpg is dated 2024-03-04. Had it been counted, it would add a fourth, newest day, so
		// three days starting at 2024-03-03 shows that the app folder, the empty file and the text
		// file were all passed over.
		assertEquals(3, days.getCount());
		assertEquals("2024-03-03 2024-03-02 2024-03-01", days.getDate(0) + " " + days.getDate(1) + " " + days.getDate(2));
		TextView title = album.findViewById(R.id.storage_path);
		assertEquals("时光相册 > 存储设备1 > 2024-03-03", title.getText().toString());
		GridView grid = album.findViewById(R.id.timealbum_gallery);
		// Only red.jpg is dated 2024-03-03, so the newest day's grid has one cell.
		assertEquals(1, grid.getCount());
		// the 96x72 placeholder until the thumbnail is made
		until(() -> ((BitmapDrawable) cell(grid)).getBitmap().getWidth() != 96);
		// The cell must change from the 96-pixel-wide placeholder to a thumbnail 250 pixels wide.
		assertEquals(250, ((BitmapDrawable) cell(grid)).getBitmap().getWidth());

		// focus on the second day's dot switches the grid
		View dot = days.getView(1, null, dates).findViewById(R.id.timealbum_item_datedot);
		// The focus listener is called directly on a freshly built row, as a remote's focus move
		// would trigger it.
		dot.getOnFocusChangeListener().onFocusChange(dot, true);
		assertEquals("时光相册 > 存储设备1 > 2024-03-02", title.getText().toString());
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(album).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), open.getComponent().getClassName());
		// The intent carries the day and the index within it; green is the only photo of
		// 2024-03-02, hence position 0.
		assertEquals("2024-03-02", open.getStringExtra("date"));
		assertEquals(0, open.getIntExtra("position", -1));
		PhotoPreviewActivity viewer = Robolectric.buildActivity(PhotoPreviewActivity.class, open).setup().get();
		assertShows(viewer, Color.GREEN);
	}

	@Test
	public void theGridKeepsItsDayWhenTheSearchAddsToThatDay() throws Exception {
		GridView grid = photos().findViewById(R.id.timealbum_gallery);
		// pink.jpg is dated 2024-03-03, the day the grid is showing.
		jpeg("DCIM/Camera/pink.jpg", 640, 480, Color.MAGENTA, "2024-03-03");
		// as a search still walking the card adds it, from its own thread
		PhotoMgr.getDefault().addPhoto(sd.getPath(), new Photo(new File(sd, "DCIM/Camera/pink.jpg")));
		// Right after the add, the grid's adapter must still report one photo for that day.
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void noVolumeOrNoPhotosShowsTheEmptyTip() throws Exception {
		// volume() has not run, so no storage is listed and the picker shows its empty tip.
		AlbumPhotoSelectActivity none = Robolectric.buildActivity(AlbumPhotoSelectActivity.class).setup().get();
		assertEquals(View.VISIBLE, none.findViewById(R.id.empty_tip).getVisibility());
		photos(); // an earlier search must not linger
		// With every photo deleted, the second album() reuses the existing volume. It must find
		// nothing, rather than showing what the first search found.
		new File(sd, "DCIM/Camera/red.jpg").delete();
		new File(sd, "DCIM/Camera/green.jpg").delete();
		new File(sd, "DCIM/Small/blue.jpg").delete();
		TimeAlbumActivity empty = album();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_tip).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.timealbum_gallery).getVisibility());
	}

	@Test
	public void leftAtTheNewestStaysThereAndRightCrossesIntoOlderDays() throws Exception {
		ActivityController<PhotoPreviewActivity> c = preview();
		PhotoPreviewActivity p = c.get();
		// The viewer opens on red, the newest photo.
		assertShows(p, Color.RED);
		key(p, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("已经没有更新的图片了。", ShadowToast.getTextOfLatestToast());
		// A full pause-to-resume cycle must keep the same photo shown.
		c.pause().stop().restart().start().resume(); // Home and back
		assertShows(p, Color.RED);
		// RIGHT moves to older photos and crosses from 2024-03-03 into the following days: green,
		// then blue.
		key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertShows(p, Color.GREEN);
		key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertShows(p, Color.BLUE);
		key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("已经没有更早的图片了", ShadowToast.getTextOfLatestToast());
		assertShows(p, Color.BLUE);
		key(p, KeyEvent.KEYCODE_DPAD_LEFT);
		assertShows(p, Color.GREEN);
	}

	@Test
	public void slideshowAdvancesEveryThreeSecondsAndStopsAtTheOldest() throws Exception {
		PhotoPreviewActivity p = preview().get();
		View panel = p.findViewById(R.id.page_actions);
		// CENTER starts the slideshow. By the end of key()'s 800 ms it has already moved to green
		// and hidden the panel.
		key(p, KeyEvent.KEYCODE_DPAD_CENTER);
		assertShows(p, Color.GREEN);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		key(p, KeyEvent.KEYCODE_MENU); // no panel during the slideshow
		assertEquals(View.INVISIBLE, panel.getVisibility());
		// Each 3000 ms advances one photo. After blue there is no older photo, so the next tick
		// stops the slideshow with a toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertShows(p, Color.BLUE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("已经没有更早的图片了，幻灯片播放已经停止", ShadowToast.getTextOfLatestToast());
		// Once the slideshow has stopped, MENU shows the panel again.
		key(p, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	@Test
	public void actionPanelStartsEachScreenForTheShownPhoto() throws Exception {
		PhotoPreviewActivity p = preview().get();
		String red = new File(sd, "DCIM/Camera/red.jpg").getAbsolutePath();
		ListView actions = p.findViewById(R.id.actions_list);
		// Entry 0 is unused because the loop starts at row 1. Rows 1 to 6 map in order to mix
		// colour, filter, pendant, frame, game and share.
		Class<?>[] screens = {null, MixColorActivity.class, FilterPhotoActivity.class, PendantPhotoActivity.class,
				FramePhotoAcitivity.class, PuzzleGameActivity.class, ShareActivity.class};
		for (int row = 1; row < 7; row++) {
			actions.performItemClick(null, row, row);
			Intent i = shadowOf(p).getNextStartedActivity();
			assertEquals(screens[row].getName(), i.getComponent().getClassName());
			// Rows 1 to 4 must carry the day and position, row 5 the file path and the folder's
			// photos, and row 6 a Uri.
			if (row < 5) {
				assertEquals("2024-03-03", i.getStringExtra("date"));
				assertEquals(0, i.getIntExtra("position", -1));
			} else if (row == 5) {
				assertEquals(red, i.getStringExtra("photo_path"));
				ArrayList<GamePhoto> list = i.getParcelableArrayListExtra("photo_list");
				assertEquals(2, list.size()); // red and green share the folder
			} else {
				// Only the Uri's path part is compared with the file's absolute path.
				assertEquals(red, ((android.net.Uri) i.getParcelableExtra("share_pic_path")).getPath());
			}
		}
		// the small blue photo of another day: too small for a frame or the game
		key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Two RIGHTs move from red past green to the 64x64 blue photo of 2024-03-01.
		key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
		actions.performItemClick(null, 1, 1);
		assertEquals("2024-03-01", shadowOf(p).getNextStartedActivity().getStringExtra("date"));
		actions.performItemClick(null, 4, 4);
		// Frame refuses the 64x64 picture with its minimum-size toast.
		assertEquals(p.getString(R.string.frame_min_limit), ShadowToast.getTextOfLatestToast());
		actions.performItemClick(null, 5, 5);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("此图片不合适"));
		// Rows 4 and 5 started nothing; row 1's intent was already taken above.
		assertNull(shadowOf(p).getNextStartedActivity());
	}
}
