/*
 * Checks that screens report their analytics events to both Track and StatService, whose RECORDED
 * lists keep each call as text. It also checks that a manifest switch can stop StatService alone.
 * Before each test, BaiduDataStatisticsHelper's static mInstance is set back to null by reflection
 * and both lists are cleared, so every test starts with an empty record and a helper built afresh.
 * The home-list test covers app launch and the project list load, first with the server up and
 * then after it stops.
 */
package com.cmcc.datiba.utils.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.cmcc.datiba.DatibaTestCase;
import com.cmcc.datiba.activity.ForgetPasswordActivity;
import com.cmcc.datiba.activity.MainActivity;
import com.example.datiba.servey.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.stonesun.mandroid.Track;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AnalyticsTest extends DatibaTestCase {

	@Before
	public void newHelpers() throws Exception {
		// The null instance makes the next use build a new helper. The manifest test relies on
		// this so the new helper picks up its changed meta-data.
		Field instance = BaiduDataStatisticsHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Track.RECORDED.clear();
		StatService.RECORDED.clear();
	}

	private static void openHomeList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView list = main.getSupportFragmentManager().findFragmentByTag("Questionnaire").getView()
				.findViewById(R.id.pull_refresh_list);
		waitUntil(() -> !list.isRefreshing());
	}

	@Test
	public void theHomeListReportsItsLoadToBothSdks() {
		// Robolectric creates the application before @Before clears the lists, so onCreate is run
		// again here to record the startup events.
		RuntimeEnvironment.getApplication().onCreate();
		openHomeList();
		// Track's first three entries must be exactly init, onError and the launch timer start, in
		// that order. onResume and the launch end come later.
		assertEquals(java.util.Arrays.asList("init", "onError", "onEventStart time_delay_app_launch start"),
				Track.RECORDED.subList(0, 3));
		assertTrue(Track.RECORDED.indexOf("onResume") > 2);
		assertTrue(Track.RECORDED.indexOf("onEventEnd time_delay_app_launch end") > 2);
		assertEquals("onEventStart time_delay_app_launch start", StatService.RECORDED.get(0));
		assertTrue(Track.RECORDED.contains("onEventStart time_delay_get_json_project_list start"));
		assertTrue(Track.RECORDED.contains("onEvent get_json_project_list success"));
		assertTrue(Track.RECORDED.contains("onEventEnd time_delay_get_json_project_list end"));
		assertTrue(Track.RECORDED.contains("onEventEnd time_delay_app_launch end"));
		assertTrue(StatService.RECORDED.contains("onEventStart time_delay_get_json_project_list start"));
		assertTrue(StatService.RECORDED.contains("onEvent get_json_project_list success"));
		assertTrue(StatService.RECORDED.contains("onEventEnd time_delay_app_launch end"));
		assertEquals("datiba-statistics-key", StatService.appKey);
		assertEquals("datiba", StatService.appChannel);

		// With the server stopped, a second home list load reports the failed event to both lists.
		server.stop();
		openHomeList();
		assertTrue(Track.RECORDED.contains("onEvent get_json_project_list failed"));
		assertTrue(StatService.RECORDED.contains("onEvent get_json_project_list failed"));
	}

	@Test
	public void theResetPasswordScreenReportsItsRequestUnderTheRequestTag() {
		ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.editText_phone_number)).setText("13900139000");
		((EditText) screen.findViewById(R.id.editText_verify_code)).setText("000000");
		((EditText) screen.findViewById(R.id.editText_password)).setText("newpass1");
		screen.findViewById(R.id.btn_register).performClick();
		waitUntil(() -> Track.RECORDED.contains("onEventEnd time_delay_reset_password_success end"));
		// Both lists must hold the same three reset-password events.
		for (java.util.List<String> recorded : java.util.Arrays.asList(Track.RECORDED, StatService.RECORDED)) {
			assertTrue(recorded.contains("onEvent click_time_reset_password click"));
			assertTrue(recorded.contains("onEvent request_time_reset_password request"));
			assertTrue(recorded.contains("onEventStart time_delay_reset_password_success start"));
		}
		// The click event carries the label "click", never "request".
		assertFalse(Track.RECORDED.contains("onEvent click_time_reset_password request"));
	}

	@Test
	public void withCollectingOffInTheManifestNothingReachesBaidu() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Bundle metaData = new Bundle();
		metaData.putBoolean("DATA_STATISTICS_COLLECT", false);
		metaData.putString("DATA_STATISTICS_APP_KEY", "other-key");
		// This replaces the app's whole meta-data bundle, so only these two keys exist for the
		// rest of the test.
		shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.metaData = metaData;
		openHomeList();
		// With collecting off, StatService still gets the key from the manifest but records no
		// event, while Track keeps recording.
		assertEquals("other-key", StatService.appKey);
		assertTrue(StatService.RECORDED.isEmpty());
		assertTrue(Track.RECORDED.contains("onEvent get_json_project_list success"));
	}
}
