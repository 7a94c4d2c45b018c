/*
 * Walks the settings tabs against the stub server: binding and unbinding share platforms, the
 * update check and download, feedback and the about text. open clicks a tab button on a fresh
 * MoreActivity, and text and shown read a view's label and visibility. Steps.authorize completes
 * the platform login that a bind button starts, and await polls until background replies have
 * reached the UI. The stub's settings, such as the latest version and force update, steer each
 * case.
 */
package com.um.youpai.tv.more.view;

import static com.um.youpai.tv.share.Steps.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.um.core.Config;
import com.um.stub.StubServer;
import com.um.youpai.tv.MoreActivity;
import com.um.youpai.tv.R;
import com.um.youpai.tv.share.Steps;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
		server.reset();
		// the signed-in user is kept in a static, past the test that signed in
		Config.getUser().logOut();
	}

	/** The settings screen opened on a tab, as its button does it. */
	private static MoreActivity open(int tab) {
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		more.findViewById(tab).performClick();
		return more;
	}

	private static String text(MoreActivity more, int id) {
		return ((TextView) more.findViewById(id)).getText().toString();
	}

	private static boolean shown(MoreActivity more, int id) {
		return more.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void sharePanelBindsShowsTheNameAndUnbinds() throws Exception {
		MoreActivity more = open(R.id.share_mgr);
		assertEquals("Tencent Weibo    Not bound", text(more, R.id.text_tencent));
		more.findViewById(R.id.btn_tencent).performClick();
		Steps.authorize(more);
		// a name over ten characters is cut
		assertEquals("Tencent Weibo    tencent_...", text(more, R.id.text_tencent));
		// Once bound, the button reads Unbind. A second click restores the Not bound label and the
		// Bind text.
		assertEquals("Unbind", text(more, R.id.btn_tencent));

		more.findViewById(R.id.btn_tencent).performClick();
		assertEquals("Tencent Weibo    Not bound", text(more, R.id.text_tencent));
		assertEquals("Bind", text(more, R.id.btn_tencent));

		// a refused login leaves the row unbound and says so
		server.setAuthorize(false);
		more.findViewById(R.id.btn_sina).performClick();
		Steps.authorize(more);
		assertEquals("Binding failed", ShadowToast.getTextOfLatestToast());
		assertEquals("Sina Weibo    Not bound", text(more, R.id.text_sina));
	}

	@Test
	public void eachButtonBindsItsOwnPlatformWhenOneIsHidden() throws Exception {
		// the share settings hide Sina Weibo
		SpUtil.putBoolean("openshare_setting_dynamic", "1_isShow", false);
		MoreActivity more = open(R.id.share_mgr);
		more.findViewById(R.id.btn_qqzome).performClick();
		Steps.authorize(more);
		// Sina is hidden, yet the QZone button binds QZone, so each button is tied to its own
		// platform. A name of ten characters or fewer is shown whole.
		assertEquals("QZone      qzone_user", text(more, R.id.text_qqzome));
	}

	@Test
	public void updateDownloadsTheNewerVersionAndOpensTheInstaller() throws Exception {
		// 1.0.1 is newer than the installed V1.0.0 shown in the about test, so the check shows
		// end_ok_update and asks with an OK/Cancel dialog.
		server.setLatestVersion("1.0.1");
		MoreActivity more = open(R.id.update_check);
		await(() -> shown(more, R.id.end_ok_update));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("OK", ((TextView) ask.findViewById(R.id.btn_ok)).getText().toString());
		assertEquals("Cancel", ((TextView) ask.findViewById(R.id.btn_cancel)).getText().toString());
		ask.findViewById(R.id.btn_ok).performClick();
		await(() -> shadowOf(more).peekNextStartedActivity() != null);
		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent opens the downloaded file, and its bytes must equal the package the
		// stub serves.
		assertArrayEquals(server.apk(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void updateCheckRules() throws Exception {
		// the installed version: nothing to do
		server.setLatestVersion("1.0.0");
		MoreActivity same = open(R.id.update_check);
		await(() -> shown(same, R.id.end_no_update));
		// With the same version there is no prompt at all.
		assertNull(ShadowDialog.getLatestDialog());

		// a forced update downloads without asking
		server.setLatestVersion("1.1.0");
		server.setForceUpdate(true);
		MoreActivity forced = open(R.id.update_check);
		await(() -> shadowOf(forced).peekNextStartedActivity() != null);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, server.tracks().size());

		// the package is gone when it is fetched (404): the error view, no installer
		server.setForceUpdate(false);
		server.setLatestVersion("1.0.1");
		MoreActivity gone = open(R.id.update_check);
		await(() -> shown(gone, R.id.end_ok_update));
		// Raising the version after the prompt appeared leaves the requested 1.0.1 package
		// unserved, which produces the 404.
		server.setLatestVersion("1.0.2");
		// Clearing earlier starts lets the null check below see only what the failed download
		// might start.
		shadowOf(gone).clearNextStartedActivities();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		await(() -> shown(gone, R.id.error));
		assertNull(shadowOf(gone).peekNextStartedActivity());

		// no server: the error view
		server.stop();
		try {
			MoreActivity off = open(R.id.update_check);
			await(() -> shown(off, R.id.error));
		} finally {
			// Restarting the stub leaves a running server for the tests that follow.
			StubServer.start();
		}
	}

	@Test
	public void feedbackRefusesAnEmptyTextAndSendsOne() throws Exception {
		MoreActivity more = open(R.id.idea_back);
		// An empty text is refused with a toast before anything is sent.
		more.findViewById(R.id.submit).performClick();
		assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());

		((TextView) more.findViewById(R.id.input_text)).setText("Slideshow is great");
		// The counter shows the characters typed against a limit of 150: "Slideshow is great" is 9
		// + 1 + 2 + 1 + 5 = 18 characters.
		assertEquals("18/150", text(more, R.id.text_number));
		more.findViewById(R.id.submit).performClick();
		await(() -> "Feedback sent".equals(ShadowToast.getTextOfLatestToast()));
		// The stub stores the text unchanged after its prefix, and the input field is cleared once
		// the feedback is sent.
		assertEquals(Arrays.asList("0: Slideshow is great"), server.feedback());
		assertEquals("", text(more, R.id.input_text));
	}

	@Test
	public void aboutShowsNameVersionAndBuildDate() {
		MoreActivity more = open(R.id.about);
		TextView about = (TextView) ((FrameLayout) more.findViewById(R.id.tabcontent)).getChildAt(0);
		// The about page is one TextView with the name, version and build date on separate lines.
		assertEquals("YouPai TV\nV1.0.0\n20130124", about.getText().toString());
	}
}
