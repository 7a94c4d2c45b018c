/*
 * Checks that the app answers WeChat's refresh broadcast with a register broadcast, but only once
 * WeChat is installed. refresh sends the refresh action, idles the main looper so the receiver
 * runs, and then picks out the register broadcasts from everything sent so far.
 */
package com.open.share.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.um.stub.WeChat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** WeChat's refresh broadcast, as WeChat sends it; then what the app sent to WeChat. */
	private List<Intent> refresh() {
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// The broadcast is delivered on the main looper, so it needs idling before the results are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = new ArrayList<>();
		// getBroadcastIntents also lists the refresh broadcast itself, so the list is filtered by
		// action.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction())) {
				sent.add(i);
			}
		}
		return sent;
	}

	@Test
	public void refreshRegistersTheAppWithWeChatWhenWeChatIsThere() throws Exception {
		// Without WeChat installed, the refresh gets no answer.
		assertEquals(0, refresh().size());
		WeChat.install(app);
		List<Intent> sent = refresh();
		assertEquals(1, sent.size());
		// The register broadcast carries the registration URI and the app's own package name.
		assertEquals("weixin://registerapp?appid=YOUR_WECHAT_APP_ID", sent.get(0).getStringExtra("_mmessage_content"));
		assertEquals(app.getPackageName(), sent.get(0).getStringExtra("_mmessage_appPackage"));
	}
}
