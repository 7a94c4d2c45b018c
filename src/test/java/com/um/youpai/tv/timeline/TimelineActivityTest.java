/*
 * Exercises TimelineActivity against the stub server. share() stores records on the server
 * synchronously, each with a PNG whose width identifies it, and rows() and width() read the list's
 * texts and the loaded pictures back. The first test signs in from the logged-out prompt through
 * MoreActivity. The second signs in directly through Config and covers a 15-record page, opening a
 * picture, pull to refresh through drag(), an older page that fails while the server is down, and
 * where the selection lands after a refresh.
 */
package com.um.youpai.tv.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.um.account.UMAccount;
import com.um.core.Config;
import com.um.http.HttpEngineManager;
import com.um.stub.StubServer;
import com.um.youpai.net.packet.SaveTimeLineInPacket;
import com.um.youpai.net.packet.SaveTimeLineOutPacket;
import com.um.youpai.tv.MoreActivity;
import com.um.youpai.tv.R;
import com.um.youpai.tv.more.view.Typing;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
		server.reset();
		// The user is kept in a static, so each test starts signed out.
		Config.getUser().logOut();
	}

	/** A record shared by the user, its picture w pixels wide. */
	private void share(String umno, String text, int w) throws Exception {
		// The width doubles as the record's id: the picture for r16 is 16 pixels wide.
		File f = new File(ctx.getCacheDir(), w + ".png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Bundle b = new Bundle();
		b.putString("bundle_key_text", text);
		b.putString("bundle_key_imgpath", f.getPath());
		// Sent synchronously, so the record is stored before any activity is built; 1 and 5 are
		// passed as the platform list.
		HttpEngineManager.createHttpEngineBySyn(new SaveTimeLineOutPacket(umno, new ArrayList<Integer>(Arrays.asList(1, 5)), b),
				new SaveTimeLineInPacket(null, 0), ctx);
	}

	private static List<String> rows(Activity a) {
		// The ListView's adapter is a HeaderViewListAdapter, so the TimeLineAdapter is unwrapped
		// before reading each item's shareContent.
		TimeLineAdapter ad = (TimeLineAdapter) ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			r.add(ad.getItem(i).shareContent);
		}
		return r;
	}

	private static int width(ImageView v) {
		// Returns -1 while the view holds no bitmap, such as before its picture has loaded.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// x is fixed at 50, and the down time and the event time are both taken as now.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
	}

	/** A finger put down near the top and drawn down to y. */
	private static void drag(View v, float y) {
		// The move to 60 starts the drag before the finger reaches its final y.
		touch(v, MotionEvent.ACTION_DOWN, 10);
		touch(v, MotionEvent.ACTION_MOVE, 60);
		touch(v, MotionEvent.ACTION_MOVE, y);
		touch(v, MotionEvent.ACTION_UP, y);
	}

	@Test
	public void loggedOutThePromptSignsInThroughSettingsThenTheRecordsLoad() throws Exception {
		String umno = server.addAccount("13800000001", "secret");
		share(umno, "hello", 3);
		TimelineActivity a = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// While the prompt is showing, the list already holds one row.
		assertEquals(1, rows(a).size());
		d.findViewById(R.id.btn_ok).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class, i).setup().get();
		Typing.type(m, R.id.account_number, "13800000001");
		Typing.type(m, R.id.password, "secret");
		m.findViewById(R.id.submit).performClick();
		Typing.until(m::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		// MoreActivity's OK is delivered by hand to the timeline, for the intent the timeline
		// started; the records then load.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		Typing.until(() -> rows(a).equals(Arrays.asList("hello")));
	}

	@Test
	public void recordsNewestFirstAPictureOpensPullRefreshesScrollingPages() throws Exception {
		String umno = server.addAccount("13800000001", "secret");
		List<String> want = new ArrayList<String>();
		// Inserting at index 0 builds want newest first: r16 down to r1.
		for (int i = 1; i <= 16; i++) {
			share(umno, "r" + i, i);
			want.add(0, "r" + i);
		}
		// Signs in directly, without going through the settings screen.
		Config.getUser().setAccount(new UMAccount(umno, "secret"), "13800000001");
		TimelineActivity a = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		// The first page holds 15 records, r16 down to r2.
		Typing.until(() -> rows(a).equals(want.subList(0, 15)));

		ListView list = a.findViewById(R.id.list);
		ImageView thumb = list.getChildAt(0).findViewById(R.id.weibo_timeline_list_item_image);
		// The first row is r16, so its thumbnail is 16 pixels wide.
		Typing.until(() -> width(thumb) == 16);
		ImageView big = a.findViewById(R.id.fragmentImage);
		// Row 2 is r14, so its picture is shown in fragmentImage at width 14.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Typing.until(() -> width(big) == 14);

		share(umno, "r17", 17);
		View p2r = a.findViewById(R.id.p2r_layout);
		// Pulling the layout from 10 to 300 refreshes the list; r17 then heads the page and r2
		// falls out of the first 15.
		drag(p2r, 300);
		want.add(0, "r17");
		Typing.until(() -> rows(a).equals(want.subList(0, 15)));

		// the remote's DOWN key moves the selection to the end of the page; the older page fails
		// while the server is down, and loads once it is back
		server.stop();
		list.requestFocus();
		// Fifteen DOWNs reach the end of the page, which asks for the older page while the server
		// is stopped. The progress view hiding marks that request as over.
		for (int i = 0; i < 15; i++) {
			Typing.key(a, KeyEvent.KEYCODE_DPAD_DOWN);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Typing.until(() -> a.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		StubServer.start();
		// UP then DOWN reaches the end again with the server back, so the older page loads and all
		// 17 rows show.
		Typing.key(a, KeyEvent.KEYCODE_DPAD_UP);
		Typing.key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		Typing.until(() -> rows(a).equals(want));

		// the last of the 17 rows selected, the list dragged back to its top and pulled: the refresh
		// brings back 15, and UP moves the selection to one of them
		Typing.key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		Typing.key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		shadowOf(Looper.getMainLooper()).idle();
		// Drags the list down until it can no longer scroll up, so the next pull reaches the
		// pull-to-refresh layout.
		while (list.canScrollVertically(-1)) {
			drag(list, 400);
			shadowOf(Looper.getMainLooper()).idle();
		}
		drag(p2r, 300);
		Typing.until(() -> rows(a).equals(want.subList(0, 15)));
		Typing.key(a, KeyEvent.KEYCODE_DPAD_UP);
		shadowOf(Looper.getMainLooper()).idle();
		TimeLineAdapter ad = (TimeLineAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// After the refresh shrinks the list to 15 rows, the item at the selected position must be
		// the one marked isSelect.
		assertTrue(ad.getItem(list.getSelectedItemPosition()).isSelect);
	}
}
