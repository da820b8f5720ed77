/*
 * Covers the screens built on BaseVerifyCodeActivity: ForgetPasswordActivity and
 * BindPhoneActivity. A code comes either from the stub server's getSmsVerifyCode or, when the
 * meta-data SHORT_MESSAGE_CHANNEL is "Mob", from SMSSDK, whose lastCode the tests type back. The
 * click helper resets toasts and waits for the next one, so each step asserts the message its own
 * click produced. Server forms show which requests were sent and with what fields.
 */
package com.cmcc.datiba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.datiba.DatibaTestCase;
import com.example.datiba.servey.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

public class VerifyCodeScreensTest extends DatibaTestCase {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the first toast after the click; waitUntil fails the test after 10 s if none comes.
	 */
	private static String click(Activity activity, int id) {
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Writes the meta-data into the package info Robolectric returns, so a screen built afterwards
	 * takes the Mob channel; it must run before buildActivity.
	 */
	private static void useMobChannel() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Bundle metaData = new Bundle();
		metaData.putString("SHORT_MESSAGE_CHANNEL", "Mob");
		shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.metaData = metaData;
	}

	@Test
	public void getCodeFromTheServerCountsDownAndABadNumberSendsNothing() {
		ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(screen, R.id.editText_phone_number, "1390013900");
		// Ten digits are rejected before any request; the 500 ms idle gives a request time to show
		// up before asserting that none did.
		assertEquals(screen.getString(R.string.toast_phone_number_error), click(screen, R.id.btn_get_verify_code));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertNull(server.lastForm("getSmsVerifyCode"));

		type(screen, R.id.editText_phone_number, "13900139000");
		assertEquals(screen.getString(R.string.toast_sms_verify_code_sent_success), click(screen, R.id.btn_get_verify_code));
		assertNotNull(server.issuedCode("13900139000"));
		TextView button = screen.findViewById(R.id.btn_get_verify_code);
		// After sending, the button shows 60 followed by the resend text and is not clickable; 61
		// s of looper time ends the countdown and restores the label and the click.
		assertEquals("60" + screen.getString(R.string.get_verify_code_resend), button.getText().toString());
		assertFalse(button.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		assertEquals(screen.getString(R.string.get_verify_code), button.getText().toString());
		assertTrue(button.isClickable());
	}

	@Test
	public void getAndCheckTheCodeThroughTheMobChannel() {
		useMobChannel();
		ActivityController<ForgetPasswordActivity> controller = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
		ForgetPasswordActivity screen = controller.get();
		type(screen, R.id.editText_phone_number, "13900139000");
		assertEquals(screen.getString(R.string.toast_sms_verify_code_sent_success), click(screen, R.id.btn_get_verify_code));
		// On the Mob channel the code comes from SMSSDK, so the server's getSmsVerifyCode is never
		// called.
		assertNull(server.lastForm("getSmsVerifyCode"));

		type(screen, R.id.editText_verify_code, "wrong");
		type(screen, R.id.editText_password, "mobpass1");
		// A wrong code is caught by SMSSDK, so no forgetPassword form reaches the server.
		assertEquals("验证码错误", click(screen, R.id.btn_register));
		assertNull(server.lastForm("forgetPassword"));

		type(screen, R.id.editText_verify_code, SMSSDK.lastCode);
		assertEquals(screen.getString(R.string.reset_password_success), click(screen, R.id.btn_register));
		// Once SMSSDK accepts the code, forgetPassword is still posted to the server, with
		// verifyCode "datiba" rather than the typed code.
		assertEquals("datiba", server.lastForm("forgetPassword").get("verifyCode"));
		assertTrue(screen.isFinishing());
		// Destroyed here so its SMS handler does not stay registered into later tests.
		controller.destroy();
	}

	@Test
	public void aMobFailureWhoseMessageIsNoJsonIsToldAsItIs() throws Exception {
		useMobChannel();
		ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// Reflection reaches the private mEventHandler so a failed submit with a plain, non-JSON
		// message can be fed in directly; the toast must show that message unchanged.
		java.lang.reflect.Field handler = BaseVerifyCodeActivity.class.getDeclaredField("mEventHandler");
		handler.setAccessible(true);
		ShadowToast.reset();
		((cn.smssdk.EventHandler) handler.get(screen)).afterEvent(SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, SMSSDK.RESULT_ERROR,
				new Throwable("网络不可用"));
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindAPhoneWithTheIssuedCode() throws Exception {
		DaTiBaApplication.getUserInfo().parseJson(new JSONObject().put("userId", "10002"));
		BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		// The checks run in order: empty phone, then a phone that is not accepted, then an empty
		// code, each before any request.
		assertEquals(screen.getString(R.string.phone_number_is_empty), click(screen, R.id.btn_submit));
		type(screen, R.id.editText_phone_number, "23700137000");
		assertEquals(screen.getString(R.string.phone_number_is_incorrect), click(screen, R.id.btn_submit));
		type(screen, R.id.editText_phone_number, "13700137000");
		assertEquals(screen.getString(R.string.verify_code_is_empty), click(screen, R.id.btn_submit));

		click(screen, R.id.btn_get_verify_code);
		// The bind screen sends type "3" with its code request.
		assertEquals("3", server.lastForm("getSmsVerifyCode").get("type"));
		// Picks a code that surely differs from the issued one, so the server rejects it and the
		// screen stays open.
		type(screen, R.id.editText_verify_code, "000000".equals(server.issuedCode("13700137000")) ? "111111" : "000000");
		assertEquals("验证码错误", click(screen, R.id.btn_submit));
		assertFalse(screen.isFinishing());

		type(screen, R.id.editText_verify_code, server.issuedCode("13700137000"));
		assertEquals(screen.getString(R.string.bind_phone_number_success), click(screen, R.id.btn_submit));
		assertTrue(screen.isFinishing());
		assertEquals("10002", server.lastForm("bindPhone").get("uid"));

		// With the server stopped, a complete submit gets the network error toast.
		server.stop();
		BindPhoneActivity offline = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		type(offline, R.id.editText_phone_number, "13700137000");
		type(offline, R.id.editText_verify_code, "123456");
		assertEquals(offline.getString(R.string.check_network_please), click(offline, R.id.btn_submit));
	}

	@Test
	public void resetAPasswordThenOnlyTheNewOneLogsIn() {
		ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(screen, R.id.editText_phone_number, "13900139000");
		click(screen, R.id.btn_get_verify_code);
		String code = server.issuedCode("13900139000");

		type(screen, R.id.editText_verify_code, code);
		type(screen, R.id.editText_password, "short");
		// A short password and an empty one are both rejected on the screen, so no forgetPassword
		// form is sent.
		assertEquals("密码不能少于六位", click(screen, R.id.btn_register));
		type(screen, R.id.editText_password, "");
		assertEquals(screen.getString(R.string.password_is_empty), click(screen, R.id.btn_register));
		assertNull(server.lastForm("forgetPassword"));

		type(screen, R.id.editText_password, "newpass1");
		type(screen, R.id.editText_verify_code, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", click(screen, R.id.btn_register));
		type(screen, R.id.editText_verify_code, code);
		assertEquals(screen.getString(R.string.reset_password_success), click(screen, R.id.btn_register));
		assertTrue(screen.isFinishing());

		// After the reset, the old password survey456 fails and the new one logs in as user 10002.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editText_phone_number, "13900139000");
		type(login, R.id.editText_password, "survey456");
		assertEquals("手机号或密码错误", click(login, R.id.btn_login));
		type(login, R.id.editText_password, "newpass1");
		assertEquals(login.getString(R.string.login_success), click(login, R.id.btn_login));
		assertEquals("10002", DaTiBaApplication.getUserInfo().getUserId());
	}
}
