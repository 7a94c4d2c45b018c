/*
 * Sends the app's request classes for login, phone sign-up, usage reports and share timelines
 * through HttpEngineManager to StubServer. Each test checks which callback each job reaches, with
 * what code and message, and on which thread. Rec adds one line to log per callback, and await
 * sleeps and idles the main looper until enough lines have come, then returns them and clears the
 * log. setUp resets the server; tearDown calls start again so that a server stopped by a test is
 * running for the next one.
 */
package com.um.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.um.account.UMAccount;
import com.um.account.mgr.AccountUICallBack;
import com.um.account.mgr.UMAccountManager;
import com.um.account.packet.ResetPwdOutPacket;
import com.um.account.packet.UMAccountInPacket;
import com.um.core.Config;
import com.um.stub.StubServer;
import com.um.youpai.net.YouPaiManager;
import com.um.youpai.net.YoupiUICallBack;
import com.um.youpai.net.packet.BaseInPacket;
import com.um.youpai.net.packet.GetWeiboInfoOutPacket;
import com.um.youpai.net.packet.LoginInPacket;
import com.um.youpai.net.packet.LoginOutPacket;
import com.um.youpai.net.packet.SaveWeiboInfoOutPacket;
import com.um.youpai.net.packet.ShareGetListInPacket;
import com.um.youpai.net.packet.ShareGetListOutPacket;
import com.um.youpai.tv.data.TimeLineBean;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.DataReport.DataReportType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs through the app's own request classes and this engine, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpEngineManagerTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because callbacks can be added while the test thread reads the log.
	 */
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final Rec rec = new Rec();
	private StubServer server;

	/** Records each callback, with "main" when it ran on the main looper. */
	private class Rec implements YoupiUICallBack, AccountUICallBack {
		private String where() {
			return Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker";
		}

		public void onSuccessful(BaseInPacket p, int token) {
			// For a login reply, adds the returned user number so the test can compare it with the
			// one addAccount gave.
			String more = p instanceof LoginInPacket ? " " + ((LoginInPacket) p).getUmNo() : "";
			log.add(token + " ok " + p.getResponseCode() + " " + p.getResponseMes() + more + where());
		}

		public void onSuccessful(UMAccountInPacket p, int token) {
			log.add(token + " ok " + p.getResponseCode() + " " + p.getResponseMsg() + where());
		}

		/**
		 * Logged when a job reaches the untyped callback.
		 */
		public void onSuccessful(Inpacket p, int token) {
			log.add(token + " untyped");
		}

		public void onNetError(int code, String msg, OutPacket out, int token) {
			log.add(token + " error " + code + " " + msg + where());
		}

		public void onCancel(OutPacket out, int token) {
			log.add(token + " cancel");
		}
	}

	@Before
	public void setUp() {
		server = StubServer.start();
		server.reset();
	}

	@After
	public void tearDown() {
		StubServer.start();
	}

	/** Lets the main looper run until n callbacks have come. */
	private List<String> await(int n) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 s.
		for (int i = 0; i < 500 && log.size() < n; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The log is copied and then cleared, so the next await counts only new callbacks.
		List<String> got = new ArrayList<String>(log);
		log.clear();
		return got;
	}

	@Test
	public void loginAnswersOnTheMainLooperAfterReturningANewId() throws Exception {
		String umno = server.addAccount("13800000001", "secret");
		YouPaiManager api = new YouPaiManager(rec, ctx);
		int first = api.login(new UMAccount("13800000001", "secret"), 1, rec);
		int second = api.login(new UMAccount("13800000001", "wrong"), 2, rec);
		// Each call returns its own job id.
		assertNotEquals(first, second);
		// No callback has run yet, because nothing has idled the main looper.
		assertTrue(log.isEmpty());
		List<String> got = await(2);
		// Sorted because the two replies can arrive in either order.
		Collections.sort(got);
		// A wrong password still reaches onSuccessful, carrying response code 1 and the server's
		// message instead of a network error.
		assertEquals(Arrays.asList("1 ok 0 null " + umno + " main",
				"2 ok 1 Wrong account or password null main"), got);
	}

	@Test
	public void passwordsCodesAndTokensGoOverHttps() throws Exception {
		OutPacket[] secret = {new LoginOutPacket("13800000001", "secret"), new ResetPwdOutPacket("13800000001", "secret", "123456"),
				new SaveWeiboInfoOutPacket("10000009", 1), new GetWeiboInfoOutPacket("10000009", "1")};
		for (OutPacket out : secret) {
			// The packets holding passwords, codes or tokens must build https URLs.
			assertEquals("https", out.serviceURL(ctx).getProtocol());
		}
	}

	@Test
	public void signUpCodeComesOverTlvAndARegisteredPhoneIsRefused() throws Exception {
		server.addAccount("13800000002", "secret");
		UMAccountManager.registerPhoneFirstStep("13800000003", ctx, rec, 3);
		assertEquals(Arrays.asList("3 ok 0 null main"), await(1));
		// The first step makes the server create an SMS code for the new number.
		assertNotNull(server.smsCode("13800000003"));
		UMAccountManager.registerPhoneFirstStep("13800000002", ctx, rec, 4);
		assertEquals(Arrays.asList("4 ok 1 This phone number is already registered main"), await(1));
	}

	@Test
	public void usageReportCarriesTheStoredCounters() throws Exception {
		DataReport.actionStore(ctx, DataReportType.ReportType_PhotoGraph_SaveCnt, 0, null);
		// Stored twice, so the report should carry the count 2 for this counter.
		DataReport.actionStore(ctx, DataReportType.ReportType_PhotoGraph_SaveCnt, 0, null);
		new YouPaiManager(null, ctx).reportData(null, rec);
		assertEquals(Arrays.asList("0 ok 0 null main"), await(1));
		// One report is sent, holding the counter's stored total.
		assertEquals(1, server.reported("reports"));
		assertEquals(2, server.reported("101/10103"));
	}

	@Test
	public void savedShareComesBackInTheTimelineWithItsPicture() throws Exception {
		File pic = new File(ctx.getCacheDir(), "share.png");
		FileOutputStream out = new FileOutputStream(pic);
		// A 4x3 PNG, so a width of 4 later shows that this is the picture that came back.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Bundle share = new Bundle();
		share.putString("bundle_key_text", "hello");
		share.putString("bundle_key_imgpath", pic.getPath());
		YouPaiManager api = new YouPaiManager(rec, ctx);
		// The saved platforms 1 and 2 come back in the timeline as "1,2".
		api.SaveTimeLine("10000009", new ArrayList<Integer>(Arrays.asList(1, 2)), share, 5, rec);
		assertEquals(Arrays.asList("5 ok 0 null main"), await(1));

		// The first page is fetched synchronously, on the calling thread.
		final List<TimeLineBean> rows = new ArrayList<TimeLineBean>();
		api.shareGetListBySyn("10000009", 15, System.currentTimeMillis() + 1000, 0, 6,
				new YoupiUICallBack.SimpleYouPaiUICallBack() {
					@Override
					public void onSuccessful(BaseInPacket p, int token) {
						rows.addAll(((ShareGetListInPacket) p).getList());
					}
				});
		assertEquals(1, rows.size());
		TimeLineBean row = rows.get(0);
		assertEquals("hello 1,2", row.shareContent + " " + row.shareSnsPlatform);
		// The row's creation time must fall within 5 s of now.
		assertTrue(Math.abs(System.currentTimeMillis() - row.createTime) < 5000);

		ImageView view = new ImageView(ctx);
		// The image loader works asynchronously, so the loop below idles the main looper until a
		// bitmap is set.
		Config.Instance().getImageLoader().loadImage(row.thumPicUrl, view, null, null);
		for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		// The loaded image must also stay in the memory cache under its URL.
		assertTrue(Config.Instance().getImageCache().containsKeyInMemory(row.thumPicUrl));
	}

	@Test
	public void failuresReachOnNetError() throws Exception {
		YouPaiManager api = new YouPaiManager(rec, ctx);
		// a request the server does not serve: its HTTP status
		api.getAlbumInfor("10000009", 1L, 7);
		// An HTTP status the server sends, such as 404, is passed on as the error code.
		assertEquals(Arrays.asList("7 error 404 null main"), await(1));
		// a reply shorter than its parser expects (an empty list read as a login reply)
		HttpEngineManager.createHttpEngineBySyn(new ShareGetListOutPacket("10000009", 15, 0L, 0),
				new LoginInPacket(rec, 8), ctx);
		assertEquals(Arrays.asList("8 error -1 null main"), new ArrayList<String>(log));
		log.clear();
		// the server is down
		server.stop();
		api.login(new UMAccount("13800000001", "secret"), 9, rec);
		// With the server down, the login ends in onNetError with code -1.
		assertEquals(Arrays.asList("9 error -1 null main"), await(1));
	}
}
