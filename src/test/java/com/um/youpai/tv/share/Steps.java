package com.um.youpai.tv.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.open.share.AuthorizeActivity;
import com.um.core.Config;
import com.um.stub.StubServer;
import com.um.youpai.tv.MoreActivity;
import com.um.youpai.tv.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** What the user and the device do around the share and settings screens. */
public class Steps {

	/** Lets the main looper and the app's worker threads settle until done holds. */
	public static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/**
	 * The login page that from opened: the browser fetches it from the stand-in, hands its redirect
	 * to the page's WebViewClient, and the result comes back to from.
	 */
	public static void authorize(Activity from) throws Exception {
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		AuthorizeActivity auth = Robolectric.buildActivity(AuthorizeActivity.class, started.intent).setup().get();
		WebView web = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().onPageStarted(web, c.getHeaderField("Location"), null);
		await(auth::isFinishing);
		shadowOf(from).receiveResult(started.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
	}

	/** Signs up on the stand-in, then signs in on the settings' account tab; returns the UMNO. */
	public static String login(StubServer server, String phone) throws Exception {
		String password = "secret" + phone;
		server.addAccount(phone, password);
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		((TextView) more.findViewById(R.id.account_number)).setText(phone);
		((TextView) more.findViewById(R.id.password)).setText(password);
		more.findViewById(R.id.submit).performClick();
		await(() -> Config.getUser().getAccount() != null);
		assertEquals(phone, Config.getUser().getAccount().getPhone());
		return Config.getUser().getAccount().getUMNO();
	}
}
