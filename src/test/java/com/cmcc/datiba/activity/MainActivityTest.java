/*
 * Tests MainActivity's startup and bottom bar: the version check against the server, the login
 * dialog on tabs that need a user, the fragment shown for each tab, recreation, logout and back.
 * Tabs are RadioGroup buttons, and checking one shows its fragment, found by tag, and hides the
 * others. When logged out, the check is undone back to the main page and a dialog offers
 * LoginActivity with request code 1231.
 */
package com.cmcc.datiba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.cmcc.datiba.DatibaTestCase;
import com.example.datiba.servey.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends DatibaTestCase {

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void appStartsAndOffersANewerVersion() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof DaTiBaApplication);
		assertSame(RuntimeEnvironment.getApplication(), DaTiBaApplication.getInstance());
		assertFalse(DaTiBaApplication.getUserInfo().isLogin());
		assertNotNull(DaTiBaApplication.getInstance().getLruCache());
		// The static editor and preference share one store, so a value committed through one is
		// read back through the other.
		DaTiBaApplication.editor.putInt("pcimg_m", 150).commit();
		assertEquals(150, DaTiBaApplication.preference.getInt("pcimg_m", 0));

		start();
		// With the data file's version data, the version check makes MainActivity show a dialog
		// whose message contains 1.1.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.1"));
	}

	@Test
	public void noUpdateIsOfferedWhenTheServerHasNoNewerVersion() throws Exception {
		JSONObject data = data();
		// With versionCode 1 the server offers no newer version.
		data.getJSONObject("version").put("versionCode", 1);
		serve(data);
		start();
		waitUntil(() -> server.lastForm("checkVersion") != null);
		waitUntil(() -> server.lastForm("getJsonProject") != null);
		// Waiting for both requests and then idling 1 s gives any dialog time to appear before
		// asserting that none did.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void loggedOutTabsShowTheLoginDialogWhoseButtonStartsLogin() {
		MainActivity activity = start();
		RadioGroup bar = activity.findViewById(R.id.radioGroup_bottom_bar);
		for (int tab : new int[] {R.id.radio_participant, R.id.radio_reward, R.id.radio_my}) {
			// The reset makes each round read only the dialog its own tab raised.
			ShadowAlertDialog.reset();
			bar.check(tab);
			// The check is undone at once, so the main page stays selected.
			assertEquals(R.id.radio_main_page, bar.getCheckedRadioButtonId());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.dialog_login_text), shadowOf(dialog).getMessage().toString());
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1231, login.requestCode);
	}

	@Test
	public void loggedInTabsOpenTheirFragments() throws Exception {
		DaTiBaApplication.getUserInfo().parseJson(new JSONObject().put("userId", "10001"));
		MainActivity activity = start();
		RadioGroup bar = activity.findViewById(R.id.radioGroup_bottom_bar);
		String[] tags = {"Participant", "Record", "MyFragment"};
		int[] tabs = {R.id.radio_participant, R.id.radio_reward, R.id.radio_my};
		for (int i = 0; i < tabs.length; i++) {
			bar.check(tabs[i]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tabs[i], bar.getCheckedRadioButtonId());
			// Each tab's fragment is visible in turn, and by the end the home fragment is hidden.
			assertFalse(activity.getSupportFragmentManager().findFragmentByTag(tags[i]).isHidden());
		}
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Questionnaire").isHidden());
	}

	@Test
	public void aRecreatedScreenShowsOneTabAtATimeAndLogsOut() throws Exception {
		DaTiBaApplication.getUserInfo().parseJson(new JSONObject().put("userId", "10001"));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		((RadioGroup) controller.get().findViewById(R.id.radioGroup_bottom_bar)).check(R.id.radio_reward);
		shadowOf(Looper.getMainLooper()).idle();
		// recreate rebuilds the screen from saved state. After switching to my, no other tag may
		// be visible; null is allowed for fragments that were never created.
		controller.recreate();
		MainActivity activity = controller.get();
		((RadioGroup) activity.findViewById(R.id.radioGroup_bottom_bar)).check(R.id.radio_my);
		shadowOf(Looper.getMainLooper()).idle();
		for (String tag : new String[] {"Questionnaire", "Participant", "Record"}) {
			Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
			assertTrue(tag, fragment == null || fragment.isHidden());
		}
		// onLogout must bring the home fragment back into view.
		activity.onLogout();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.getSupportFragmentManager().findFragmentByTag("Questionnaire").isHidden());
	}

	@Test
	public void backAsksToQuit() {
		MainActivity activity = start();
		ShadowAlertDialog.reset();
		// Back only shows the quit dialog; the screen finishes only when its positive button is
		// clicked.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_confirm_quit), shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
