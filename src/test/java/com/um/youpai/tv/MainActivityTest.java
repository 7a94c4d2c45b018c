/*
 * Drives the home screen against a local stub server. It checks that the tiles start their
 * screens, that focus moves a highlight between tiles, and that the back key asks before quitting.
 * It also checks the usage report the screen sends on start. The report tests store events through
 * DataReport, which keeps its counters in the "account_0" preferences. They then poll with await,
 * idling the main looper so the report's callbacks can run. setUp restarts and resets the one
 * server that all the tests share.
 */
package com.um.youpai.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.um.stub.StubServer;
import com.um.youpai.tv.photoembellish.EmbellishPhotoSelectActivity;
import com.um.youpai.tv.phototake.PhotoTakeAct;
import com.um.youpai.tv.timealbum.AlbumPhotoSelectActivity;
import com.um.youpai.tv.timeline.TimelineActivity;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.DataReport.DataReportType;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
		server.reset();
	}

	/**
	 * Polls up to 500 times with 20 ms sleeps, about 10 s, idling the main looper between tries so
	 * that posted results land. The final assert fails the test if the condition never held.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/**
	 * Reads the stored photo-taking counter, keyed by the report type's numeric value as a string;
	 * it is 0 when nothing is stored.
	 */
	private int counted() {
		return ctx.getSharedPreferences("account_0", 0).getInt(DataReportType.ReportType_PhotoGraph_PhGraCnt.getValue() + "", 0);
	}

	@Test
	public void tilesOpenTheirScreens() {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The two arrays pair by index. The game tile and the embellish tile both open
		// EmbellishPhotoSelectActivity, and only the "game" extra, set to 1 for game, tells them
		// apart.
		int[] ids = {R.id.takePhoto, R.id.my_timeline, R.id.time_album, R.id.embellish_photo, R.id.game, R.id.more};
		Class<?>[] to = {PhotoTakeAct.class, TimelineActivity.class, AlbumPhotoSelectActivity.class,
				EmbellishPhotoSelectActivity.class, EmbellishPhotoSelectActivity.class, MoreActivity.class};
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(to[i].getName(), it.getComponent().getClassName());
			assertEquals(ids[i] == R.id.game ? 1 : 0, it.getIntExtra("game", 0));
		}
	}

	@Test
	public void focusHighlightsItsTileAndBackAsksBeforeLeaving() {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.takePhoto).isFocused());
		int[] tiles = {R.id.myTimeLine_layout, R.id.timeAlbum_layout, R.id.embellishPhoto_layout, R.id.game_layout, R.id.more_layout};
		int[] buttons = {R.id.my_timeline, R.id.time_album, R.id.embellish_photo, R.id.game, R.id.more};
		for (int b = 0; b < buttons.length; b++) {
			a.findViewById(buttons[b]).requestFocus();
			for (int t = 0; t < tiles.length; t++) {
				// Only the tile at the same index as the focused button has a ColorDrawable
				// background; the check runs over every tile for every button.
				assertEquals(b == t, a.findViewById(tiles[t]).getBackground() instanceof ColorDrawable);
			}
		}
		a.findViewById(R.id.takePhoto).requestFocus();
		for (int t : tiles) {
			assertFalse(a.findViewById(t).getBackground() instanceof ColorDrawable);
		}

		// The first back press shows the quit dialog, and cancel closes it without finishing. A
		// second back press with OK finishes the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(ctx.getString(R.string.quit), ((TextView) d.findViewById(R.id.text_msg)).getText().toString());
		d.findViewById(R.id.btn_cancel).performClick();
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void dueReportSendsTheCountersAndClearsThemOnceAccepted() throws Exception {
		// Two stored events set the photo counter to 2 before the home screen starts and reports.
		DataReport.actionStore(ctx, DataReportType.ReportType_PhotoGraph_PhGraCnt, 0, null);
		DataReport.actionStore(ctx, DataReportType.ReportType_PhotoGraph_PhGraCnt, 0, null);
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> counted() == 0);
		// The stub returns 1 for the report call and 2 for the counter's key, which matches the
		// two stored events.
		assertEquals(1, server.reported("reports"));
		assertEquals(2, server.reported("101/10101"));
		// A start soon after is not due.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Only this second start logs under "no-report", because the report time was just set by
		// the first one.
		assertEquals(1, ShadowLog.getLogsForTag("no-report").size());
	}

	@Test
	public void failedReportKeepsTheCountersAndStaysDue() throws Exception {
		DataReport.actionStore(ctx, DataReportType.ReportType_PhotoGraph_PhGraCnt, 0, null);
		// With the server stopped, the report request fails. await waits for the HttpEngineManager
		// log tag, and finally restarts the server so the later tests still have one.
		server.stop();
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			await(() -> !ShadowLog.getLogsForTag("HttpEngineManager").isEmpty());
		} finally {
			StubServer.start();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// A failed report leaves the counter at 1 and the last report time at 0, so the next start
		// still finds a report due.
		assertEquals(1, counted());
		assertEquals(0, DataReport.getLastReportTime(ctx));
	}
}
