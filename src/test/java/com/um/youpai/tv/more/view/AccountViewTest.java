/*
 * Drives the settings' account tab with remote key presses against the stub server. The stub holds
 * accounts and records the SMS code it sends to each phone. Each test starts signed out with a
 * reset server. open passes the ISVAL flag, and the sign-up test sets it and expects the activity
 * to finish with RESULT_OK. phoneAndCode fills page one of the sign-up or reset flipper using the
 * code read back from the stub, so every flow runs as a user would.
 */
package com.um.youpai.tv.more.view;

import static com.um.youpai.tv.more.view.Typing.type;
import static com.um.youpai.tv.more.view.Typing.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.um.core.Config;
import com.um.stub.StubServer;
import com.um.youpai.tv.MoreActivity;
import com.um.youpai.tv.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings' account tab: sign in and out, sign up and password reset with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class AccountViewTest {
	/**
	 * The activity under test; each open call replaces it, and every helper below looks its views
	 * up in it.
	 */
	private StubServer server;
	private MoreActivity m;

	@Before
	public void setUp() {
		server = StubServer.start();
		server.reset();
		// The signed-in user outlives any single activity, so each test signs out before it
		// starts.
		Config.getUser().logOut();
	}

	private void open(boolean isval) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class).putExtra(MoreActivity.ISVAL, isval);
		m = Robolectric.buildActivity(MoreActivity.class, i).setup().get();
	}

	private void click(int id) {
		m.findViewById(id).performClick();
	}

	/** The password page's own submit button (the sign-in form has one with the same id). */
	private void submitPasswords() {
		m.findViewById(R.id.vf_reg_phone).findViewById(R.id.submit).performClick();
	}

	/**
	 * Calls equals on the expected text, so no toast at all gives false rather than an exception.
	 */
	private boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	private String text(int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	/** Page 1 of the sign-up or reset form: the phone, the code the server sends (or another), next. */
	private void phoneAndCode(String phone, boolean wrong) throws Exception {
		// before is the code already held for this phone, possibly null. Waiting until the code
		// differs ensures a freshly sent code is used, not a stale one.
		String before = server.smsCode(phone);
		type(m, R.id.et_phone_input, phone);
		click(R.id.btn_phone_get_verifycode);
		until(() -> server.smsCode(phone) != null && !server.smsCode(phone).equals(before));
		int code = Integer.parseInt(server.smsCode(phone));
		// wrong adds one modulo 1000000, so a code of 42 becomes "000043" and 999999 wraps to
		// "000000"; %06d keeps the leading zeros.
		type(m, R.id.et_phone_verifycode_input, String.format("%06d", wrong ? (code + 1) % 1000000 : code));
		click(R.id.next);
	}

	@Test
	public void signInRefusesAWrongPasswordShowsTheAccountAndSignsOut() throws Exception {
		String umno = server.addAccount("13800000001", "secret");
		open(false);
		type(m, R.id.account_number, "13800000001");
		// "12345" is refused at once with password_tip, and the test does not wait on the server.
		type(m, R.id.password, "12345");
		click(R.id.submit);
		assertEquals(m.getString(R.string.password_tip), ShadowToast.getTextOfLatestToast());
		type(m, R.id.password, "secret7");
		click(R.id.submit);
		// "secret7" reaches the server and is refused, so no account is set.
		until(() -> toast("Wrong account or password"));
		assertNull(Config.getUser().getAccount());

		type(m, R.id.password, "secret");
		click(R.id.submit);
		until(() -> toast(m.getString(R.string.login_success)));
		assertEquals(View.VISIBLE, m.findViewById(R.id.account_ok).getVisibility());
		// The signed-in view shows the UMNO the server assigned to the account and its phone
		// number.
		assertEquals(umno + " 13800000001", text(R.id.me_nub) + " " + text(R.id.phone_number));
		assertEquals(umno, Config.getUser().getAccount().getUMNO());

		click(R.id.alter_password);
		assertEquals(View.VISIBLE, m.findViewById(R.id.et_phone_input).getVisibility());
		// Back from the change-password form returns to the account view instead of leaving the
		// tab.
		Typing.key(m, KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, m.findViewById(R.id.account_ok).getVisibility());
		// exit signs out and shows the sign-in form again with the account field emptied.
		click(R.id.exit);
		assertNull(Config.getUser().getAccount());
		assertEquals(View.VISIBLE, m.findViewById(R.id.layoutcontent).getVisibility());
		assertEquals("", text(R.id.account_number));
	}

	@Test
	public void signUpByPhoneWithTheSmsCodeSignsInAndAnswersTheLoginPrompt() throws Exception {
		open(true);
		click(R.id.login);
		phoneAndCode("13900000002", false);
		type(m, R.id.et_reg_inputpsd, "secret2");
		// A mismatched confirmation is refused with val_password_already, and the form stays open
		// for a second try.
		type(m, R.id.already_reg_inputpsd, "secret3");
		submitPasswords();
		assertEquals(m.getString(R.string.val_password_already), ShadowToast.getTextOfLatestToast());
		type(m, R.id.already_reg_inputpsd, "secret2");
		submitPasswords();
		until(m::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		assertEquals("13900000002", Config.getUser().getAccount().getPhone());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCodeNotAWrongOneThenSignsInAndCloses() throws Exception {
		String umno = server.addAccount("13800000001", "secret");
		open(false);
		// The first pass sends a wrong code, which the server refuses only at the password submit.
		// Back then returns to the sign-in form, so the second pass can click forget again and use
		// the right code.
		for (boolean wrong : new boolean[] {true, false}) {
			click(R.id.forget);
			phoneAndCode("13800000001", wrong);
			type(m, R.id.et_reg_inputpsd, "newpass");
			type(m, R.id.already_reg_inputpsd, "newpass");
			submitPasswords();
			if (wrong) {
				until(() -> toast("Wrong verification code"));
				assertNull(Config.getUser().getAccount());
				Typing.key(m, KeyEvent.KEYCODE_BACK);
			}
		}
		// A successful reset signs the account in and closes the activity.
		until(m::isFinishing);
		assertEquals(umno, Config.getUser().getAccount().getUMNO());
	}

	@Test
	public void aFailedCodeRequestStopsTheCountdownAndAnInvalidNumberGetsNoPasswordPage() throws Exception {
		open(false);
		click(R.id.login);
		// With the server stopped, the code request fails, and the button is enabled again once
		// the failure lands. finally restarts the server for what follows.
		server.stop();
		try {
			type(m, R.id.et_phone_input, "13900000003");
			click(R.id.btn_phone_get_verifycode);
			until(() -> m.findViewById(R.id.btn_phone_get_verifycode).isEnabled());
			// past the countdown's start, then its first second
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
			// After the looper idles past a second of the countdown, the button still shows its
			// original label, so the countdown was stopped rather than left ticking.
			assertEquals(m.getString(R.string.act_reg_get_verifycode), text(R.id.btn_phone_get_verifycode));
		} finally {
			StubServer.start();
		}

		Typing.key(m, KeyEvent.KEYCODE_BACK);
		click(R.id.forget);
		// A seven-digit number is refused at next with the invalid-number toast, and the flipper
		// stays on page 0.
		type(m, R.id.et_phone_input, "1380000");
		click(R.id.btn_phone_get_verifycode);
		type(m, R.id.et_phone_verifycode_input, "123456");
		click(R.id.next);
		assertEquals(m.getString(R.string.act_reg_input_verifycode_invaild), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewFlipper) m.findViewById(R.id.vf_reg_phone)).getDisplayedChild());
	}
}
