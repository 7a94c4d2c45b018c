package com.um.youpai.tv.photoembellish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.um.youpai.tv.R;
import com.um.youpai.tv.data.PhotoMgr;
import com.um.youpai.tv.utils.IConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The device as the editing screens find it: a mounted SD card with room, its volume, photos in DCIM. */
final class Card {
	static File sd;

	/** Mounts the card; the app's folders are fixed when IConstants loads, so the card stays where they point. */
	static void mount() {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false); // a TV: keys, no touch
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = new File(IConstants.DIR_CAMERA_IMAGE_CAPTURE).getParentFile().getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		delete(sd);
		new File(sd, "DCIM").mkdirs();
		ShadowStatFs.registerStats(sd, 2000000, 1000000, 1000000);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("sdcard", sd, sd,
				"SD card", true, true, false, false, true, 0, UserHandle.of(0), null, null, Environment.MEDIA_MOUNTED));
		PhotoMgr.getDefault().recycle();
		PhotoMgr.getDefault().clearPhotos();
	}

	static void delete(File f) {
		File[] all = f.listFiles();
		if (all != null) for (File c : all) delete(c);
		if (!f.equals(sd)) f.delete();
	}

	/** A JPEG photo in DCIM/dir: left half red, right half blue. */
	static File photo(String dir, String name, int w, int h) throws Exception {
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++) px[i] = i % w < w / 2 ? 0xFFFF0000 : 0xFF0000FF;
		File f = new File(sd, "DCIM/" + dir + "/" + name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return f;
	}

	/** Lets the main looper and the app's threads run until done holds (at most 5 s). */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The picker as the home screen opens it: the card, its folder dir (by name), its photo 0; then the hub it starts, loaded. */
	static ActivityController<PhotoEmbellishActivity> hub(int dir) throws Exception {
		EmbellishPhotoSelectActivity pick = Robolectric.buildActivity(EmbellishPhotoSelectActivity.class).setup().get();
		((GridView) pick.findViewById(R.id.storage_gallery)).performItemClick(null, 0, 0);
		until(() -> ((GridView) pick.findViewById(R.id.storage_gallery)).getCount() > 0); // the search found the folders
		((GridView) pick.findViewById(R.id.storage_gallery)).performItemClick(null, dir, 0);
		assertTrue(((TextView) pick.findViewById(R.id.storage_path)).getText().toString().matches(".+ > .+ > .+"));
		((GridView) pick.findViewById(R.id.photo_gallery)).performItemClick(null, 0, 0);
		ActivityController<PhotoEmbellishActivity> c = open(pick, PhotoEmbellishActivity.class);
		until(() -> c.get().findViewById(R.id.embellish_pictrueProcess).getVisibility() != View.VISIBLE);
		return c;
	}

	/** Follows the start the activity just made. */
	static <A extends Activity> ActivityController<A> open(Activity from, Class<A> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Clicks the hub's tool row and opens the tool it starts for a result. */
	static <A extends Activity> ActivityController<A> tool(ActivityController<PhotoEmbellishActivity> hub, int row, Class<A> cls) {
		ListView list = hub.get().findViewById(R.id.embellishListView);
		list.performItemClick(null, row, 0);
		hub.pause();
		return open(hub.get(), cls);
	}

	/** A key pressed and released on the remote: to a dialog of the activity on top, else the activity; a dialog it opens takes the release. */
	static void key(Activity a, int code) {
		Dialog d = ShadowDialog.getLatestDialog();
		Window.Callback w = d != null && d.isShowing() && d.getOwnerActivity() == a ? d : a;
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		if (d == ShadowDialog.getLatestDialog()) w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Bitmap shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	/** Whether the test photo's two halves have turned grey. */
	static boolean gray(Bitmap b) {
		int l = b.getPixel(10, b.getHeight() / 2), r = b.getPixel(b.getWidth() - 10, b.getHeight() / 2);
		return (l & 0xff) == (l >> 16 & 0xff) && (r & 0xff) == (r >> 16 & 0xff);
	}

	/** Waits for the tool to finish, hands its result to the hub and brings the hub back. */
	static void back(ActivityController<PhotoEmbellishActivity> hub, ActivityController<? extends Activity> tool) throws Exception {
		// the system closes it as soon as it finishes: the main thread runs nothing in between
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 5000 && !tool.get().isFinishing(); i++) {
			if (main.isIdle()) Thread.sleep(1);
			else main.runOneTask();
		}
		assertTrue(tool.get().isFinishing());
		ShadowActivity t = shadowOf(tool.get());
		shadowOf(hub.get()).receiveResult(tool.getIntent(), t.getResultCode(), t.getResultIntent());
		tool.pause().stop().destroy();
		hub.resume();
	}

	/** The same colour, give or take what JPEG does to it. */
	static void near(int expected, int actual) {
		for (int sh = 0; sh < 24; sh += 8)
			assertTrue(Integer.toHexString(actual), Math.abs((expected >> sh & 0xff) - (actual >> sh & 0xff)) < 12);
	}
}
