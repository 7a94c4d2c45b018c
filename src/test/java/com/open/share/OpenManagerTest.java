/*
 * Runs OpenManager's bind, follow, share and unbind flows for numbered platforms against
 * StubServer under Robolectric. bind drives authorize through AuthorizeActivity: it fetches the
 * login URL without following redirects and passes the Location header to the WebView's client, as
 * a real redirect would. Share tasks go through NetPool, and the listener writes a start line and
 * a response line for each task into log. await polls that log while idling the main looper.
 * Before each test the server is reset and a fresh host activity is made.
 */
package com.open.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.open.share.interfaces.IResponse;
import com.open.share.net.AbstractRunnable;
import com.open.share.net.NetPool;
import com.open.share.net.OpenResponse;
import com.open.share.sina.SinaTokenBean;
import com.open.share.tencent.TenShareImpl;
import com.open.share.tencent.TenTokenBean;
import com.open.share.utils.SharedPreferenceUtil;
import com.um.core.App;
import com.um.stub.StubServer;
import com.um.youpai.tv.more.view.SpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class OpenManagerTest {
	private final OpenManager om = OpenManager.getInstance();
	/**
	 * Synchronized so the test thread can read it while task callbacks add to it.
	 */
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final IResponse listener = new IResponse.SimpleResponse() {
		@Override
		public boolean start(int token, Object obj) {
			log.add("start " + token);
			return true;
		}

		@Override
		public boolean response(int token, Object obj) {
			OpenResponse r = (OpenResponse) obj;
			// Records the NetPool queue size at each response; the ordering test uses it to see
			// that the tasks ran one after another.
			log.add(token + " ret " + r.ret + " " + r.backObj + " left " + NetPool.getInstance().getQueenMsgSize());
			return true;
		}
	};
	private StubServer server;
	private Activity host;

	@Before
	public void setUp() {
		server = StubServer.start();
		// start may hand back a server that is already running, so reset clears what earlier tests
		// stored on it.
		server.reset();
		host = Robolectric.setupActivity(Activity.class);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Tries up to 300 times at 20 ms each, about 6 s, idling the main looper each time so
		// posted callbacks run; the final assert fails the test if the wait runs out.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** The app's bind: the login page's redirect reaches the platform's WebViewClient. */
	private boolean bind(int t) throws Exception {
		om.authorize(t, host);
		IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		// authorize starts the login screen for a result, using the platform number as the request
		// code.
		assertEquals(t, started.requestCode);
		final AuthorizeActivity auth = Robolectric.buildActivity(AuthorizeActivity.class, started.intent).setup().get();
		WebView web = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// The redirect is not followed, so its target can be read from the Location header.
		c.setInstanceFollowRedirects(false);
		// The callback URL is handed to onPageStarted, where the client sees it.
		shadowOf(web).getWebViewClient().onPageStarted(web, c.getHeaderField("Location"), null);
		await(auth::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		// authResult defaults to false when the extra is missing.
		return shadowOf(auth).getResultIntent().getBooleanExtra("authResult", false);
	}

	private Bundle bundle(String text, String path) {
		Bundle b = new Bundle();
		b.putString("bundle_key_text", text);
		b.putString("bundle_key_imgpath", path);
		b.putString("bundle_key_latitude", "0.0");
		b.putString("bundle_key_longitude", "0.0");
		return b;
	}

	private static String picture() throws Exception {
		// A small temp file with a .jpg name, written from a few fixed bytes.
		File pic = File.createTempFile("pic", ".jpg");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		out.close();
		return pic.getPath();
	}

	@Test
	public void bindsEachPlatformAndStoresTheUserName() throws Exception {
		// Indexed by platform number minus 1; slot 4 is null because platform 4 is not bound.
		String[] names = { "sina_user", "tencent_user", "qzone_user", null, "renren_user" };
		for (int t : new int[] { 1, 2, 3, 5 }) {
			assertFalse(om.isValid(t, host));
			assertTrue(bind(t));
			assertTrue(om.isValid(t, host));
			assertEquals(names[t - 1], SpUtil.getString(om.getSpName(t), "name", ""));
		}
		// a refused login ends with authResult false and nothing stored
		om.unBind(3, host);
		// The server now refuses the login, so bind returns false and no token is stored.
		server.setAuthorize(false);
		assertFalse(bind(3));
		assertFalse(om.isValid(3, host));
	}

	@Test
	public void followsTheOfficialAccountOnSinaAndTencent() throws Exception {
		bind(1);
		bind(2);
		Bundle who = new Bundle();
		who.putString("bundle_key_uid", "1000000000");
		om.friendShipCreate(1, who, host, null);
		om.friendShipCreate(2, who, host, null);
		// Only platforms 1 and 2 are checked on the server afterwards.
		om.friendShipCreate(3, who, host, null);
		// The follows are sent asynchronously, so the test waits for platform 2's request before
		// reading platform 1's.
		await(() -> server.follows(2).size() == 1);
		assertEquals(Arrays.asList("1000000000"), server.follows(1));
	}

	@Test
	public void sharesThePictureToTwoPlatformsInOrder() throws Exception {
		bind(3);
		bind(2);
		Bundle b = bundle("hello", picture());
		AbstractRunnable qz = om.sharePhoto(3, b, host, listener);
		AbstractRunnable tx = om.sharePhoto(2, b, host, listener);
		// Pushed as one list, so the two tasks run in order.
		NetPool.getInstance().push(Arrays.asList(qz, tx));
		// Four lines: a start and a response for each task.
		await(() -> log.size() == 4);
		// Platform 3's reply carries the shared picture's URL in backObj.
		String url = (String) ((OpenResponse) qz.resObj).backObj;
		assertTrue(url, url.startsWith("http"));
		assertEquals(Arrays.asList("start " + qz.getmTaskToken(), qz.getmTaskToken() + " ret 0 " + url + " left 2",
				"start " + tx.getmTaskToken(), tx.getmTaskToken() + " ret 0 " + ((OpenResponse) tx.resObj).backObj + " left 1"),
				log);
		assertEquals(Arrays.asList("hello"), server.posts(3));
		assertEquals(Arrays.asList("hello"), server.posts(2));

		// the share screen's retry: Tencent by the picture's URL
		b.putString("bundle_key_picurl", url);
		b.putString("bundle_key_text", "again");
		log.clear();
		// The retry passes bundle_key_picurl instead of uploading the file again.
		NetPool.getInstance().push(new TenShareImpl().sharePhotoWithPicUrl(b, host, listener));
		await(() -> log.size() == 2);
		assertTrue(log.get(1), log.get(1).contains(" ret 0 "));
		assertEquals(Arrays.asList("hello", "again"), server.posts(2));
	}

	@Test
	public void failuresStillAnswerWithANonZeroRet() throws Exception {
		// a token the platform no longer knows: ret 3, and the token is forgotten
		TenTokenBean stale = new TenTokenBean();
		stale.access_token = "stale";
		// A bean holding only an access token is enough for isValid to return true.
		SharedPreferenceUtil.store(host, om.getSpName(2), stale);
		assertTrue(om.isValid(2, host));
		// a picture that is not there: no request, still an answer
		NetPool.getInstance().push(Arrays.asList(om.sharePhoto(2, bundle("x", picture()), host, listener),
				om.sharePhoto(5, bundle("x", "/no/such.jpg"), host, listener)));
		await(() -> log.size() == 4);
		// The stale token gets ret 3 from platform 2, and the missing file gets ret -1 without any
		// request being sent.
		assertTrue(log.get(1), log.get(1).contains(" ret 3 "));
		assertTrue(log.get(3), log.get(3).contains(" ret -1 "));
		// The ret 3 reply also removes the stored token.
		assertFalse(om.isValid(2, host));
	}

	@Test
	public void unbindForgetsTheTokenAndABackupRestoresIt() throws Exception {
		bind(1);
		// backup and restore as SaveWeiboInfo and GetWeiboInfo do it
		SinaTokenBean saved = new SinaTokenBean();
		// Fetch fills the bean from preferences; toString gives the text that parse reads back
		// below.
		SharedPreferenceUtil.Fetch(host, om.getSpName(1), saved);
		String tokenData = saved.toString();

		om.unBind(1, host);
		assertFalse(om.isValid(1, host));
		assertEquals("", SpUtil.getString(om.getSpName(1), "name", ""));

		SinaTokenBean restored = new SinaTokenBean();
		restored.parse(tokenData);
		SharedPreferenceUtil.store(App.getInstance(), om.getSpName(1), restored);
		assertTrue(om.isValid(1, host));
		// The user name comes back along with the bean, so it is stored as part of the bean's
		// data.
		assertEquals("sina_user", SpUtil.getString(om.getSpName(1), "name", ""));

		// an expired token is not bound
		restored.expires_time = System.currentTimeMillis() - 1;
		SharedPreferenceUtil.store(host, om.getSpName(1), restored);
		assertFalse(om.isValid(1, host));
	}
}
