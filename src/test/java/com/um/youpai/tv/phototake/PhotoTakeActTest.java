/*
 * Tests drive the camera screen PhotoTakeAct by remote keys while a shadowed camera stands in for
 * the device. Each test must call open first: it sets the card state and free space, primes camera
 * 0's parameters, builds the screen, announces the surface, then fetches the camera the screen
 * opened into the cam field. key and frame depend on the fields open sets. frame delivers a JPEG
 * through the camera's preview callback and runs the main looper, so anything the screen posts in
 * reply has happened before the asserts. tearDown ends the screen after every test.
 */
package com.um.youpai.tv.phototake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.um.stub.Start;
import com.um.youpai.tv.R;
import com.um.youpai.tv.photoembellish.PhotoEmbellishActivity;
import com.um.youpai.tv.utils.DataReport.DataReportType;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.Cam.class)
public class PhotoTakeActTest {
	/**
	 * Set by open; key, frame and the zoom and release asserts read them, so no test may use them
	 * before open.
	 */
	private ActivityController<PhotoTakeAct> ctl;
	private PhotoTakeAct a;
	private Camera cam;

	/**
	 * The device: a card with this many MiB free and a camera with JPEG preview frames and these
	 * settings (its parameters stay with camera 0); then the screen, its surface, and the camera it opened.
	 */
	private void open(int freeMiB, String... settings) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ShadowStatFs counts 4096-byte blocks, so 256 blocks make 1 MiB: open(100) leaves 25600
		// blocks free, open(10) leaves 2560.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, freeMiB * 256, freeMiB * 256);
		Camera c = Camera.open(0);
		Camera.Parameters p = c.getParameters();
		// A JPEG preview format lets frame hand the callback compressed bytes that decode straight
		// into a picture.
		p.setPreviewFormat(ImageFormat.JPEG);
		// Settings come as key, value pairs, so an odd count would read past the end of the array.
		for (int i = 0; i < settings.length; i += 2) {
			p.set(settings[i], settings[i + 1]);
		}
		c.release();
		ctl = Robolectric.buildActivity(PhotoTakeAct.class).setup();
		a = ctl.get();
		// The fake holder creates no surface by itself; calling surfaceCreated on each registered
		// callback runs the screen's surface code as a real surface would.
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(R.id.surface_camera)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : h.getCallbacks()) {
			cb.surfaceCreated(h);
		}
		// the driver's camera stand-in keeps the opened camera in a package field
		Field f = Start.Cam.class.getDeclaredField("open");
		// The field is static, so it is read with a null instance.
		f.setAccessible(true);
		cam = (Camera) f.get(null);
	}

	/** The screen goes away as the system ends it; after BACK this closes the camera a second time. */
	@After
	public void tearDown() {
		ctl.pause().stop().destroy();
	}

	private void key(int code) {
		// Only ACTION_DOWN is sent; idle then runs whatever the key handler posted.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void frame(int color) {
		// A 64x48 frame: the editing hub must show a bitmap 64 wide, which proves it received this
		// frame.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(cam).invokePreviewCallback(jpeg.toByteArray());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void centreTakesTheFrameIntoTheEditingHub() throws Exception {
		open(100);
		// CENTER asks for a frame; the screen acts only when frame delivers one.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		frame(Color.RED);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoEmbellishActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(1, it.getIntExtra("ACTIVITYJUMP", 0));
		// The photo counter is kept in the "account_0" preferences under the report type's value
		// as its key, and one shot raises it from 0 to 1.
		assertEquals(1, a.getSharedPreferences("account_0", 0).getInt(DataReportType.ReportType_PhotoGraph_PhGraCnt.getValue() + "", 0));

		Activity hub = Robolectric.buildActivity(PhotoEmbellishActivity.class, it).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.showPhoto)).getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());
		int px = shown.getPixel(32, 24);
		// JPEG is lossy, so the centre pixel is checked against a band of red, not an exact value.
		assertTrue(Color.red(px) > 200 && Color.green(px) < 50);
	}

	@Test
	public void noZoomNoRoomNoCardRefuse() throws Exception {
		// Ten MiB free is below what a shot needs, and 100 MiB is enough, as the other tests show.
		open(10);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(a.getString(R.string.take_photo_dontuse_zoom), ShadowToast.getTextOfLatestToast());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(a.getString(R.string.not_enough_space), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals(a.getString(R.string.not_have_SDcard), ShadowToast.getTextOfLatestToast());
		// The callback fires with no capture pending, so nothing may start.
		frame(Color.RED); // no frame was asked for
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void upAndDownZoomWithinRangeAndBackClosesTheCamera() throws Exception {
		// Zoom is supported with levels 0 to 30.
		open(100, "zoom-supported", "true", "max-zoom", "30");
		View bar = a.findViewById(R.id.seekbar);
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_UP);
		// Two UPs from 0 reach 2, so each press moves one level.
		assertEquals(2, cam.getParameters().getZoom());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The seek bar hides itself within three seconds of the last change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, bar.getVisibility());
		// Three DOWNs from 2 stop at 0, showing the lower bound is kept.
		for (int i = 0; i < 3; i++) {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		assertEquals(0, cam.getParameters().getZoom());

		key(KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(cam).isReleased());
	}
}
