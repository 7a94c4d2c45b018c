package com.um.youpai.tv.photoembellish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.um.photoengine.IPhoto;
import com.um.photoengine.IPhoto.OpConfig;
import com.um.photoengine.IPhoto.OpSubType;
import com.um.photoengine.IPhoto.OpType;
import com.um.photoengine.UMPhotoEngine;
import com.um.youpai.border.BorderHandler;
import com.um.youpai.border.BorderModel;
import com.um.youpai.tv.R;
import com.um.youpai.tv.data.ISearchListener;
import com.um.youpai.tv.data.PhotoMgr;
import com.um.youpai.tv.data.PhotoSearchTask;
import com.um.youpai.tv.timealbum.PhotoPreviewActivity;
import com.um.youpai.tv.utils.IConstants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi") // a TV screen
public class ToolsTest {
	@Before
	public void card() throws Exception {
		Card.mount();
		Card.photo("trip", "a.jpg", 800, 600);
	}

	/** The hub's crop row; the frame follows the fitted photo (1.2 screen pixels a photo pixel here) by touch and keys. */
	@Test
	public void cropFromHub() throws Exception {
		ActivityController<PhotoEmbellishActivity> c = Card.hub(0);
		ActivityController<CropPhotoActivity> k = Card.tool(c, 4, CropPhotoActivity.class);
		CropPhotoActivity crop = k.get();
		View v = crop.findViewById(R.id.crop_PhotoView);
		// the frame starts on the middle quarter, (300,225)-(500,375); a drag from its centre moves it 125 left
		drag(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f - 150, v.getHeight() / 2f);
		Card.key(crop, KeyEvent.KEYCODE_ENTER); // move: 20 screen pixels down
		Card.key(crop, KeyEvent.KEYCODE_DPAD_DOWN);
		Card.key(crop, KeyEvent.KEYCODE_ENTER); // resize: wider by 20 screen pixels each side
		Card.key(crop, KeyEvent.KEYCODE_DPAD_RIGHT);
		full(crop);
		Card.key(crop, KeyEvent.KEYCODE_MENU);
		Card.back(c, k);
		Bitmap b = Card.shown(c.get(), R.id.showPhoto); // (158,241)-(391,391): the red half only
		assertEquals(233, b.getWidth());
		assertEquals(150, b.getHeight());
		Card.near(0xfffe0000, b.getPixel(0, 0));
		Card.near(0xfffe0000, b.getPixel(232, 149));
		assertTrue(c.get().findViewById(R.id.prePhoto).isClickable());
	}

	/** The hub's frame row opens when frame 0 fits the photo, and refuses a photo too small for it. */
	@Test
	public void frameFromHub() throws Exception {
		Card.photo("small", "a.jpg", 120, 100); // frame 0 fits, frame 3 (twice as wide) does not
		Card.photo("tiny", "a.jpg", 60, 50);
		ActivityController<PhotoEmbellishActivity> c = Card.hub(0);
		ActivityController<FramePhotoAcitivity> f = Card.tool(c, 3, FramePhotoAcitivity.class);
		FramePhotoAcitivity frame = f.get();
		// rows 0 to 2 lay their frames over the photo; row 3's frame is too large for it: the preview stays
		int[] corner = new int[4];
		for (int i = 0; i < 4; i++) {
			if (i > 0) Card.key(frame, KeyEvent.KEYCODE_DPAD_DOWN);
			corner[i] = Card.shown(frame, R.id.frame_PhotoView).getPixel(0, 0);
		}
		assertTrue(corner[0] != 0xfffe0000 && corner[0] != corner[1] && corner[1] != corner[2]);
		assertEquals(corner[2], corner[3]);
		BorderModel model = new BorderModel(); // the same frame by its model
		model.type = 8001;
		model.drawable = FramePhotoAcitivity.mFrameResID[2];
		assertEquals(corner[2], BorderHandler.getBorderBitmap(frame, PhotoMgr.getDefault().getTempBitmap(), model).getPixel(0, 0));
		Card.key(frame, KeyEvent.KEYCODE_MENU);
		Card.back(c, f);
		Card.near(corner[2], Card.shown(c.get(), R.id.showPhoto).getPixel(0, 0));
		c.pause().stop().destroy();
		c = Card.hub(1);
		((ListView) c.get().findViewById(R.id.embellishListView)).performItemClick(null, 3, 0);
		assertEquals(c.get().getString(R.string.frame_min_limit), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void mixColourFromHub() throws Exception {
		ActivityController<PhotoEmbellishActivity> c = Card.hub(0);
		ActivityController<MixColorActivity> m = Card.tool(c, 0, MixColorActivity.class);
		MixColorActivity mix = m.get();
		Card.key(mix, KeyEvent.KEYCODE_MENU);
		assertEquals(mix.getString(R.string.photo_not_alter), ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 4; i++) Card.key(mix, KeyEvent.KEYCODE_DPAD_RIGHT); // brighter
		Card.until(() -> Color.green(Card.shown(mix, R.id.Edit_PhotoView).getPixel(10, 300)) > 40);
		int brighter = Card.shown(mix, R.id.Edit_PhotoView).getPixel(10, 300);
		full(mix);
		Card.key(mix, KeyEvent.KEYCODE_MENU);
		Card.back(c, m);
		Card.near(brighter, Card.shown(c.get(), R.id.showPhoto).getPixel(10, 300));
	}

	@Test
	public void stickersFromHub() throws Exception {
		ActivityController<PhotoEmbellishActivity> c = Card.hub(0);
		ActivityController<PendantPhotoActivity> p = Card.tool(c, 2, PendantPhotoActivity.class);
		PendantPhotoActivity pendant = p.get();
		ListView palette = pendant.findViewById(R.id.pendantListView);
		ImageView v = pendant.findViewById(R.id.Scraw_PhotoView);
		palette.performItemClick(null, 0, 0); // a red disc, 128 px, in the middle of the 800x600 photo
		assertFalse(palette.isShown());
		float[] at = {400, 300, 336, 236}, to = {500, 300};
		v.getImageMatrix().mapPoints(at);
		v.getImageMatrix().mapPoints(to);
		long t = SystemClock.uptimeMillis(); // a touch on it that the system takes back; then a drag that misses changes nothing
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, at[0], at[1], 0));
		drag(v, 5, 5, 25, 5);
		drag(v, at[0], at[1], to[0], to[1]); // by touch 100 photo pixels right,
		Card.key(pendant, KeyEvent.KEYCODE_DPAD_DOWN); // by key 20 screen pixels down
		int down = (int) (20 / v.getImageMatrix().mapRadius(1));
		Card.key(pendant, KeyEvent.KEYCODE_MENU);
		assertTrue(palette.isShown());
		palette.performItemClick(null, 0, 0); // a second one, turned a little by two drags of its right-bottom handle, then deleted by its top-left handle
		float[] rb = {464, 364};
		v.getImageMatrix().mapPoints(rb);
		drag(v, rb[0] - 8, rb[1] + 8, rb[0] - 7, rb[1] + 7);
		drag(v, rb[0] + 8, rb[1] - 8, rb[0] + 9, rb[1] - 9); // the second turns by what its own touch turns
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888))); // the screen shows its handles
		drag(v, at[2], at[3], at[2], at[3]);
		Card.key(pendant, KeyEvent.KEYCODE_MENU);
		Card.key(pendant, KeyEvent.KEYCODE_MENU);
		Card.back(c, p);
		Bitmap b = Card.shown(c.get(), R.id.showPhoto);
		Card.near(0xfff23c3c, b.getPixel(500, 300 + down + 60));
		Card.near(0xfffe0000, b.getPixel(390, 300));
		Card.near(0xff0000fe, b.getPixel(500, 300 + down - 70));
	}

	/** The time album's viewer starts the tools with date and position; each hands its picture to a new hub. */
	@Test
	public void toolsFromViewer() throws Exception {
		boolean[] done = {false};
		PhotoSearchTask search = new PhotoSearchTask();
		search.setSearchListener(new ISearchListener() {
			public void onFound(String path) {}
			public void onCompleted() { done[0] = true; }
			public void onError() {}
		});
		search.execute(Card.sd.getPath());
		Card.until(() -> done[0]);
		Intent show = new Intent().putExtra("date", PhotoMgr.getDefault().getAllDate()[0]).putExtra("position", 0);
		ActivityController<PhotoPreviewActivity> viewer = Robolectric.buildActivity(PhotoPreviewActivity.class, show.setClass(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)).setup();
		Class<?>[] tools = {MixColorActivity.class, FilterPhotoActivity.class, PendantPhotoActivity.class, FramePhotoAcitivity.class};
		for (int row = 1; row <= 4; row++) {
			ListView actions = viewer.get().findViewById(R.id.actions_list);
			actions.performItemClick(null, row, 0);
			viewer.pause();
			Activity tool = Card.open(viewer.get(), (Class<Activity>) tools[row - 1]).get();
			int view = row == 1 ? R.id.Edit_PhotoView : R.id.Filter_PhotoView;
			Bitmap before = row < 3 ? Card.shown(tool, view) : null;
			if (row == 1) for (int i = 0; i < 4; i++) Card.key(tool, KeyEvent.KEYCODE_DPAD_RIGHT);
			if (row == 2) for (int i = 0; i < 9; i++) Card.key(tool, KeyEvent.KEYCODE_DPAD_DOWN);
			if (row == 3) {
				ListView palette = tool.findViewById(R.id.pendantListView);
				for (int i = 0; i < 6; i++) {
					if (!palette.isShown()) Card.key(tool, KeyEvent.KEYCODE_MENU);
					palette.performItemClick(null, i, 0);
				}
				assertEquals(tool.getString(R.string.over_scraw), ShadowToast.getTextOfLatestToast());
			}
			if (row < 3) Card.until(() -> Card.shown(tool, view) != before); // the preview
			Card.key(tool, KeyEvent.KEYCODE_MENU);
			Card.until(() -> tool.isFinishing());
			ActivityController<PhotoEmbellishActivity> hub = Card.open(tool, PhotoEmbellishActivity.class);
			int x = row == 3 ? 400 : 0, y = row == 3 ? 300 : 0; // a sticker in the middle, the others everywhere
			assertNotEquals(Card.shown(viewer.get(), R.id.page_photo).getPixel(x, y), Card.shown(hub.get(), R.id.showPhoto).getPixel(x, y));
			Card.key(hub.get(), KeyEvent.KEYCODE_MENU);
			assertEquals(hub.get().getString(R.string.save_success, IConstants.DIR_CAMERA_IMAGE_CAPTURE), ShadowToast.getTextOfLatestToast());
			Card.key(hub.get(), KeyEvent.KEYCODE_BACK);
			assertTrue(hub.get().isFinishing());
			hub.pause().stop().destroy();
			viewer.resume();
		}
	}

	/** The engine's ops that no screen sends yet, each burst queued while the worker is busy; the worker stays up for the next. */
	@Test
	public void engineOps() throws Exception {
		List<Message> replies = new ArrayList<>();
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) { replies.add(Message.obtain(m)); }
		};
		Bitmap red = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		IPhoto photo = UMPhotoEngine.getDefault().CreatePhoto(h, red);
		// relative moves and preview scales add up: 20 pixels right, a quarter of the size
		OpConfig move = new OpConfig(OpType.eTypeEditor, OpSubType.eSubTypeEditorPostRSM, 0, new Rect(10, 0, 0, 0), 0f, 0f);
		OpConfig half = new OpConfig(OpType.eTypePreview, OpSubType.eSubTypePreviewScale, 0, null, 0.5f, 0.5f);
		ops(photo, replies, move, move, half, half);
		assertEquals(0xff000000, photo.EndProcessImage().GetComposeBMP().getPixel(15, 20));
		assertEquals(25, photo.EndProcessImage().GetPreviewBMP().getWidth());
		// blur keeps a sharp circle, under the clip rules of the app's target SDK (set at start on a device; here at 0)
		ReflectionHelpers.setStaticField(Canvas.class, "sCompatibilityVersion", RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion);
		// revert takes back the last op, grey, and keeps the layer
		ops(photo, replies, new OpConfig(OpType.eTypeCancel), new OpConfig(OpType.eTypePreview, OpSubType.eSubTypePreviewNormal),
				new OpConfig(OpType.eTypeEffect, OpSubType.eSubTypeEffectBlur, 0, new Rect(50, 20, 0, 0), 10f, 5f),
				new OpConfig(OpType.eTypeEffect, OpSubType.eSubTypeEffectGray), new OpConfig(OpType.eTypeRevert));
		assertEquals(0, replies.get(2).what);
		assertNotNull(photo.GetPicLayer(0));
		assertEquals(0xffff0000, photo.EndProcessImage().GetPreviewBMP().getPixel(50, 20));
		// a picture with alpha whose background was removed for a sticker; then cancel
		photo.RemovePicLayer(0);
		photo.AddPicLayer(new IPhoto.PicLayer(1, red));
		ops(photo, replies, new OpConfig(OpType.eTypeUpdate));
		assertEquals(0xffff0000, photo.EndProcessImage().GetPreviewBMP().getPixel(50, 20));
		ops(photo, replies, new OpConfig(OpType.eTypeCancel));
		assertEquals(0, replies.get(0).what);
		UMPhotoEngine.getDefault().ReleasePhoto(photo);
	}

	/** Queues the ops together, as while the worker renders, and waits for their replies. */
	private static void ops(IPhoto photo, List<Message> replies, OpConfig... ops) throws Exception {
		replies.clear();
		synchronized (photo) {
			for (OpConfig op : ops) photo.BeginProcessImage(op);
		}
		Card.until(() -> replies.size() == ops.length);
	}

	/** MENU while the card is full: the tool says so and stays, and saves once the card has room again. */
	static void full(Activity tool) throws Exception {
		ShadowStatFs.registerStats(Card.sd, 2000000, 0, 0);
		Card.key(tool, KeyEvent.KEYCODE_MENU);
		Card.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(tool.getString(R.string.not_enough_space), ShadowToast.getTextOfLatestToast());
		assertFalse(tool.isFinishing());
		ShadowStatFs.registerStats(Card.sd, 2000000, 1000000, 1000000);
	}

	static void drag(View v, float x, float y, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x + x2) / 2, (y + y2) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x2, y2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x2, y2, 0));
	}
}
