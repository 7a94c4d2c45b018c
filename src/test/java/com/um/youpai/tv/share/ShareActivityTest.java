/*
 * Drives the share screen against the stub server. setUp restarts and resets the server, signs out
 * the static user and writes a 64x48 JPEG to the SD card, and open() starts the screen on that
 * picture's path. Each test that needs an account signs in through Steps.login, ticks platforms
 * through their login pages with tick(), presses send, and then checks the server's per-platform
 * posts and timeline and the rows of the progress dialog. Steps.await and looper idling carry
 * results from the app's worker threads back to the main looper before each check.
 */
package com.um.youpai.tv.share;

import static com.um.youpai.tv.share.Steps.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.open.share.net.NetPool;
import com.um.core.Config;
import com.um.stub.StubServer;
import com.um.youpai.tv.MoreActivity;
import com.um.youpai.tv.R;
import com.um.youpai.tv.more.view.SpUtil;
import com.um.youpai.tv.timeline.TimelineActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	private StubServer server;
	private File photo;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		server.reset();
		// the signed-in user is kept in a static, past the test that signed in
		Config.getUser().logOut();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the picture is on the SD card
		photo = new File(Environment.getExternalStorageDirectory(), "DCIM/100MEDIA/IMG_0001.jpg");
		photo.getParentFile().mkdirs();
		// A plain black 64x48 image is enough, because the first test compares the bytes each
		// platform received with this file's bytes, not what the picture shows.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
	}

	@After
	public void signOut() {
		Config.getUser().logOut();
	}

	/** The share screen as the viewer, the editing hub and the collage start it. */
	private ShareActivity open() {
		// The path goes in as a Uri under share_pic_path, the same extra the album viewer's share
		// action sets.
		Intent i = new Intent(Intent.ACTION_VIEW).putExtra("share_pic_path", Uri.parse(photo.getPath()));
		return Robolectric.buildActivity(ShareActivity.class, i).setup().get();
	}

	/** Ticks an unbound platform: its login page opens, and the box is ticked once bound. */
	private static void tick(ShareActivity share, int box) throws Exception {
		// Clicking an unbound box starts the platform's login page for a result. Steps.authorize
		// runs that page and hands its result back, and only then must the box be checked.
		share.findViewById(box).performClick();
		Steps.authorize(share);
		assertTrue(((CheckBox) share.findViewById(box)).isChecked());
	}

	private static String row(Dialog progress, int platform) {
		// Rows are found by their tag, which is the platform's number, inside area_content. Each
		// row's share_result holds that platform's outcome.
		View row = progress.findViewById(R.id.area_content).findViewWithTag(platform);
		return ((TextView) row.findViewById(R.id.share_result)).getText().toString();
	}

	@Test
	public void sharesTextAndPictureToTwoPlatformsAndSavesTheTimeline() throws Exception {
		String uid = Steps.login(server, "13900000001");
		ShareActivity share = open();
		tick(share, R.id.checbox_sina);
		tick(share, R.id.checbox_tencent);
		((TextView) share.findViewById(R.id.share_edit_input)).setText("Our holiday #beach#");
		// The counter shows the typed length over the 140 limit: "Our holiday #beach#" is
		// 3+1+7+1+7 = 19 characters.
		assertEquals("19/140", ((TextView) share.findViewById(R.id.share_alert_info)).getText().toString());
		share.findViewById(R.id.share_btn_send).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Waits until the server holds one timeline entry for this user: up to 300 rounds, 20 ms
		// apart, with the main looper idled each round.
		await(() -> server.timeline(uid).size() == 1);
		List<String> sent = Arrays.asList("Our holiday #beach#");
		assertEquals(sent, server.posts(1));
		assertEquals(sent, server.posts(2));
		assertEquals(sent, server.timeline(uid));
		assertEquals("Shared", row(progress, 1));
		assertEquals("Shared", row(progress, 2));
		// each platform got the picture
		byte[] jpeg = Files.readAllBytes(photo.toPath());
		// Each ticked platform's upload is fetched back from the server's pic path and must match
		// the file byte for byte.
		for (String pic : new String[] {"/pic/1.jpg", "/pic/2.jpg"}) {
			assertArrayEquals(jpeg, new URL("http://api.photo-service.example" + pic).openStream().readAllBytes());
		}

		// all shared: the dialog closes after 3 s and offers the timeline
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Once the 3 s are up, the latest dialog must be the SimpleDialog, and its OK must start
		// TimelineActivity.
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done instanceof SimpleDialog);
		done.findViewById(R.id.btn_ok).performClick();
		assertEquals(TimelineActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void retriesTheFailedPlatformsOnEnter() throws Exception {
		String uid = Steps.login(server, "13900000002");
		ShareActivity share = open();
		tick(share, R.id.checbox_qqzoom);
		tick(share, R.id.checbox_renren);
		// the network drops during the send
		server.stop();
		Dialog progress;
		// With the server stopped, both sends fail. The finally starts it again even if an
		// assertion here throws, so later steps and tests find it running.
		try {
			share.findViewById(R.id.share_btn_send).performClick();
			progress = ShadowDialog.getLatestDialog();
			// Waits for the dialog's enter hint to show, and then both rows must read Failed.
			await(() -> progress.findViewById(R.id.text_menu_enter).getVisibility() == View.VISIBLE);
			assertEquals("Failed", row(progress, 3));
			assertEquals("Failed", row(progress, 5));
		} finally {
			StubServer.start();
		}
		// Enter on the progress dialog resends. With the server back, both rows turn to Shared and
		// one timeline entry is saved.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		await(() -> server.timeline(uid).size() == 1);
		assertEquals("Shared", row(progress, 3));
		assertEquals("Shared", row(progress, 5));
		// an empty text shares the default status
		List<String> sent = server.timeline(uid);
		// The sent text doubles as the failure message, so a failing check prints what was
		// actually posted.
		assertTrue(sent.get(0), sent.get(0).startsWith("Shared a photo on "));
		assertEquals(sent, server.posts(3));
		assertEquals(sent, server.posts(5));
	}

	@Test
	public void withAPlatformHiddenAFailureAfterASuccessKeepsTheRetry() throws Exception {
		// the share settings hide Renren; each box still stands for its own platform
		SpUtil.putBoolean("openshare_setting_dynamic", "5_isShow", false);
		// No account is signed in for this test; only the two platform bindings are made.
		ShareActivity share = open();
		tick(share, R.id.checbox_sina);
		// Tokens are expired after checbox_sina is bound and before checbox_qqzoom is, so platform
		// 1 is left with a stale token and fails while platform 3 succeeds.
		server.expireTokens();
		tick(share, R.id.checbox_qqzoom);
		share.findViewById(R.id.share_btn_send).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// both replies come in before the screen runs what they posted
		for (int i = 0; i < 250 && NetPool.getInstance().getQueenMsgSize() > 0; i++) {
			// Polls NetPool's queue up to 250 times, 20 ms apart, without idling, so both replies
			// are waiting before the single idle below runs them in one pass.
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Shared", row(progress, 3));
		assertEquals("Failed", row(progress, 1));
		// Three seconds on, a dialog that holds a failure must still be showing with its enter
		// hint, unlike the all-shared case, which closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(progress.isShowing());
		assertEquals(View.VISIBLE, progress.findViewById(R.id.text_menu_enter).getVisibility());
	}

	@Test
	public void signedOutItAsksToSignInAndSendNeedsAPlatformAndAtMostTwoTopics() throws Exception {
		ShareActivity share = open();
		// Opening while signed out shows a dialog whose OK starts MoreActivity with ISVAL set to
		// true.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent signIn = shadowOf(share).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), signIn.getComponent().getClassName());
		assertTrue(signIn.getBooleanExtra(MoreActivity.ISVAL, false));

		((TextView) share.findViewById(R.id.share_edit_input)).setText("#one# #two# #three#");
		// Three #topics# are refused with a toast before any platform check. With two, the send
		// reaches the next rule, which needs a ticked platform.
		share.findViewById(R.id.share_btn_send).performClick();
		assertEquals("At most two #topics#", ShadowToast.getTextOfLatestToast());
		((TextView) share.findViewById(R.id.share_edit_input)).setText("#one# #two#");
		share.findViewById(R.id.share_btn_send).performClick();
		assertEquals("Select at least one platform", ShadowToast.getTextOfLatestToast());
	}
}
