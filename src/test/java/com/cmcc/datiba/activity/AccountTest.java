/*
 * Covers login, the participant, reward and my tabs, and daily sign-in, through MainActivity and
 * LoginActivity against the stub server. User state lives in DaTiBaApplication.getUserInfo().
 * logIn fills it directly, and the login screen fills it from the server's answer. Results are
 * read from views, toasts, started intents and the forms the server received. Clicks post work and
 * network answers come from other threads, so most steps idle the main looper or waitUntil before
 * asserting.
 */
package com.cmcc.datiba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.datiba.DatibaTestCase;
import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.datiba.utils.CommonUtils;
import com.example.datiba.servey.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends DatibaTestCase {
	private MainActivity mMain;

	private void startMain() {
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for the home list's first refresh to end keeps later assertions from racing with
		// it.
		waitUntil(() -> !homeList().isRefreshing());
	}

	private PullToRefreshListView homeList() {
		return (PullToRefreshListView) mMain.getSupportFragmentManager().findFragmentByTag("Questionnaire")
				.getView().findViewById(R.id.pull_refresh_list);
	}

	/**
	 * logIn skips the login screen: parsing a userId and mobilePhone into the shared user is
	 * enough for the tabs to treat the user as logged in.
	 */
	private static void logIn(String userId, String phone) throws Exception {
		DaTiBaApplication.getUserInfo().parseJson(new JSONObject().put("userId", userId).put("mobilePhone", phone));
	}

	private void openTab(int tab) {
		((RadioGroup) mMain.findViewById(R.id.radioGroup_bottom_bar)).check(tab);
		// Idling runs the fragment change or dialog that the tab check posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editText_phone_number)).setText(phone);
		((EditText) login.findViewById(R.id.editText_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void loginFillsTheUserAndTheReturnRefreshesHomeAndDropsTheOtherTabs() throws Exception {
		startMain();
		openTab(R.id.radio_participant);
		// Logged out, the participant tab shows the login dialog, and its positive button starts
		// LoginActivity for a result. That intent is kept so the result delivered later answers
		// the same request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent loginIntent = shadowOf(mMain).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.editText_phone_number)).setText("13800138000");
		((EditText) login.findViewById(R.id.editText_password)).setText("datiba123");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(login::isFinishing);
		assertTrue(DaTiBaApplication.getUserInfo().isLogin());
		assertEquals("10001", DaTiBaApplication.getUserInfo().getUserId());

		openTab(R.id.radio_reward);
		assertTrue(mMain.getSupportFragmentManager().findFragmentByTag("Record") != null);
		// The result comes only after the reward tab is opened, so the test can show that the
		// return drops the "Record" fragment and refreshes home. That refresh asks queryScore with
		// the new phone and stores the balance 860 from the data file.
		shadowOf(mMain).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, mMain.getSupportFragmentManager().findFragmentByTag("Record"));
		waitUntil(() -> "13800138000".equals(server.lastForm("queryScore").get("mobilePhone")));
		waitUntil(() -> !homeList().isRefreshing());
		assertEquals("860", DaTiBaApplication.getUserInfo().getRewardBalance());

		// The login screen that has just finished still opens the password reset screen from its
		// link.
		login.findViewById(R.id.text_view_forget_password).performClick();
		assertEquals(ForgetPasswordActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStaysLoggedOut() {
		LoginActivity login = login("13800138000", "wrong-pass");
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		// The toast text matches the message the server gives for a wrong password.
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(DaTiBaApplication.getUserInfo().isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void participantTabListsTheUsersSurveysOrTellsOfANewLogin() throws Exception {
		logIn("10001", "13800138000");
		startMain();
		openTab(R.id.radio_participant);
		ListView list = ((PullToRefreshListView) mMain.getSupportFragmentManager().findFragmentByTag("Participant")
				.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// A ListView with header views wraps its adapter, so the count of 2 is read from the
		// wrapped adapter.
		waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		assertEquals("10001", server.lastForm("getAllTaskTagged").get("uid"));
		assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0).toString()
				.startsWith("手机上网体验调查"));

		// a user that the server does not know must log in again
		logIn("99999", "13700137000");
		startMain();
		// Resetting makes the wait below see only the toast raised by this second opening of the
		// tab.
		ShadowToast.reset();
		openTab(R.id.radio_participant);
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(mMain.getString(R.string.not_login_or_login_again), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rewardTabShowsTheBalanceThatHomeRead() throws Exception {
		logIn("10001", "13800138000");
		startMain();
		openTab(R.id.radio_reward);
		TextView balance = mMain.getSupportFragmentManager().findFragmentByTag("Record").getView()
				.findViewById(R.id.text_view_reward_balance);
		// No wait is needed here: startMain already waited for home's refresh, and the tab shows
		// the balance that refresh read.
		assertEquals(mMain.getString(R.string.label_reward_balance, "860"), balance.getText().toString());
	}

	@Test
	public void myTabShowsTheUserOpensBindPhoneAndLogsOut() throws Exception {
		logIn("10001", "13800138000");
		startMain();
		// the header's user name opens the my tab when logged in
		homeList().getRefreshableView().findViewById(R.id.text_view_user_name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RadioGroup bar = mMain.findViewById(R.id.radioGroup_bottom_bar);
		assertEquals(R.id.radio_my, bar.getCheckedRadioButtonId());
		android.view.View my = mMain.getSupportFragmentManager().findFragmentByTag("MyFragment").getView();
		assertEquals("13800138000", ((TextView) my.findViewById(R.id.text_view_user_name)).getText().toString());

		my.findViewById(R.id.btn_bind_phone).performClick();
		assertEquals(BindPhoneActivity.class.getName(),
				shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());

		// Logout clears the user and returns to the home tab; the home refresh that follows sends
		// queryScore with an empty phone.
		my.findViewById(R.id.btn_logout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(DaTiBaApplication.getUserInfo().isLogin());
		assertEquals(R.id.radio_main_page, bar.getCheckedRadioButtonId());
		waitUntil(() -> "".equals(server.lastForm("queryScore").get("mobilePhone")));
	}

	@Test
	public void signInWorksOnceADayAndOnlyLoggedIn() throws Exception {
		startMain();
		homeList().getRefreshableView().findViewById(R.id.btn_sign_in).performClick();
		// Logged out, sign-in shows the login dialog instead of calling the server; its negative
		// button closes it before the logged-in attempt.
		assertEquals(mMain.getString(R.string.dialog_login_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		logIn("10001", "13800138000");
		homeList().getRefreshableView().findViewById(R.id.btn_sign_in).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(mMain.getString(R.string.toast_sign_in_success), ShadowToast.getTextOfLatestToast());
		// A successful sign-in stores today's date; a second tap on the same day gets a different
		// toast, checked after a reset.
		assertEquals(CommonUtils.getToadyDate(), AppSettingManager.getSignInDate(mMain));

		ShadowToast.reset();
		homeList().getRefreshableView().findViewById(R.id.btn_sign_in).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
	}
}
