package com.um.youpai.tv.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.widget.AdapterView;

import com.um.youpai.tv.R;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The TV as the pickers meet it: an SD card with photos in DCIM, the remote's keys, the main looper. */
public final class Tv {
	/** Mounts the SD card, with room, and writes each bitmap as DCIM/Camera/pN.jpg; no touch mode on a TV. */
	public static void mount(Bitmap... photos) throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		File sd = Environment.getExternalStorageDirectory();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", sd, "SD", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
		ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
		File dir = new File(sd, Environment.DIRECTORY_DCIM + "/Camera");
		dir.mkdirs();
		for (int i = 0; i < photos.length; i++) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".jpg"))) {
				photos[i].compress(Bitmap.CompressFormat.JPEG, 95, out);
			}
		}
	}

	/** In a picker: picks the card, waits for the photo search, then opens the first folder. */
	public static void openFolder(Activity a) throws InterruptedException {
		item(a, R.id.storage_gallery, 0);
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(50);
			idle();
		}
		item(a, R.id.storage_gallery, 0);
	}

	public static void item(Activity a, int id, int pos) {
		((AdapterView<?>) a.findViewById(id)).performItemClick(null, pos, pos);
		idle();
	}

	public static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
