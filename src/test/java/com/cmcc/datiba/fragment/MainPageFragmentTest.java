/*
 * Tests the home fragment's list: the first refresh, pull to refresh, the spinner that waits for
 * all four tasks, behaviour with no server, and row taps that open QuestionActivity.
 * MainPageListAdapter puts three header rows, then one recommended project, then every project.
 * With the data file's four projects the count is 3 + 1 + 4 = 8. The ListView adds its own
 * pull-to-refresh header, which shifts list positions by one from adapter rows.
 */
package com.cmcc.datiba.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cmcc.datiba.DatibaTestCase;
import com.cmcc.datiba.activity.MainActivity;
import com.cmcc.datiba.activity.QuestionActivity;
import com.cmcc.datiba.adapter.MainPageListAdapter;
import com.cmcc.datiba.bean.ProjectInfo;
import com.example.datiba.servey.R;
import com.example.datiba.utils.SerUrlS;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainPageFragmentTest extends DatibaTestCase {
	private MainActivity mActivity;

	private PullToRefreshListView startHome() {
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (PullToRefreshListView) mActivity.getSupportFragmentManager().findFragmentByTag("Questionnaire")
				.getView().findViewById(R.id.pull_refresh_list);
	}

	private static MainPageListAdapter adapter(PullToRefreshListView list) {
		return (MainPageListAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter())
				.getWrappedAdapter();
	}

	@Test
	public void firstRefreshFillsTheListFromTheFourTasksAsAnAnonymousUser() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// With no user logged in, the request uses this device id as uid, with userType 6 and page
		// 1.
		shadowOf(tm).setDeviceId("864512030012345");
		PullToRefreshListView list = startHome();
		waitUntil(() -> !list.isRefreshing());

		MainPageListAdapter adapter = adapter(list);
		// three header rows, one recommended project, then all four projects
		assertEquals(3 + 1 + 4, adapter.getCount());
		// Header rows hold no project, so getItem(2) is null. Row 3 is the recommended project
		// P1001, and row 7 is the last of the four, P1004.
		assertNull(adapter.getItem(2));
		assertEquals("P1001", adapter.getItem(3).getPr_Code());
		assertEquals("P1004", adapter.getItem(7).getPr_Code());
		Map<String, String> form = server.lastForm("getJsonProject");
		assertEquals("864512030012345", form.get("uid"));
		assertEquals("6", form.get("userType"));
		assertEquals("1", form.get("page"));
	}

	@Test
	public void aPullFromTheTopRefreshesAgain() throws Exception {
		PullToRefreshListView list = startHome();
		waitUntil(() -> !list.isRefreshing());
		JSONObject data = data();
		// One more project in the served data makes the count 3 + 1 + 5 after the pull.
		data.getJSONArray("projects").put(new JSONObject().put("Pr_Code", "P2001").put("Pr_Name", "新问卷"));
		serve(data);

		long t = SystemClock.uptimeMillis();
		// A down at y 10, then moves in 20 px steps down to y 800, drags the list far enough to
		// start a refresh, and the up releases it.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 800; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
		assertTrue(list.isRefreshing());
		waitUntil(() -> !list.isRefreshing());
		assertEquals(3 + 1 + 5, adapter(list).getCount());
	}

	@Test
	public void theSpinnerStopsOnlyWhenAllFourTasksHaveAnswered() throws Exception {
		// a loopback relay to the stub server that holds the banner answer back
		final String target = SerUrlS.SERVER_URL5;
		final CountDownLatch release = new CountDownLatch(1);
		HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		relay.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			try {
				// Only the banner request waits on the latch. Other requests pass straight on to
				// the stub server, using the last segment of their path.
				if (path.endsWith("getBannerInfo.action")) {
					release.await();
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(target + path.substring(path.lastIndexOf('/') + 1)).openConnection();
				conn.setDoOutput(true);
				conn.getOutputStream().write(exchange.getRequestBody().readAllBytes());
				byte[] body = conn.getInputStream().readAllBytes();
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			} catch (InterruptedException e) {
				exchange.close();
			}
		});
		relay.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		relay.start();
		// Every request in this test now goes through the relay.
		SerUrlS.SERVER_URL5 = "http://127.0.0.1:" + relay.getAddress().getPort() + "/datiba/";
		try {
			PullToRefreshListView list = startHome();
			// The project list and queryScore have both arrived, but the banner is still held, so
			// the spinner must still be running.
			waitUntil(() -> adapter(list).getCount() == 3 + 1 + 4 && server.lastForm("queryScore") != null);
			assertTrue(list.isRefreshing());
			release.countDown();
			waitUntil(() -> !list.isRefreshing());
		} finally {
			// countDown runs again in finally, so a failed assertion does not leave relay threads
			// blocked before the relay stops.
			release.countDown();
			relay.stop(0);
		}
	}

	@Test
	public void withNoServerTheListStaysEmptyAndTheSpinnerStops() {
		server.stop();
		PullToRefreshListView list = startHome();
		waitUntil(() -> !list.isRefreshing());
		// Only the three header rows remain when the server cannot be reached.
		assertEquals(3, adapter(list).getCount());
	}

	@Test
	public void aTapOnAListRowOpensTheProjectOfThatRow() {
		PullToRefreshListView list = startHome();
		waitUntil(() -> !list.isRefreshing());
		ListView listView = list.getRefreshableView();
		// list position 0 is the pull-to-refresh header and 1 to 3 are the adapter's header rows
		listView.performItemClick(null, 3, 3);
		// List position 3 is adapter row 2, a header, so after 2 s no activity may have started.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertNull(shadowOf(mActivity).getNextStartedActivity());

		listView.performItemClick(null, 8, 8);
		waitUntil(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), intent.getComponent().getClassName());
		ProjectInfo project = (ProjectInfo) intent.getSerializableExtra("intent_extra_name_project_info");
		// adapter row 7: the last of all projects, after the recommended one
		assertEquals("P1004", project.getPr_Code());
		// The paper passed in the extra must not contain the escaped form &lt;.
		assertFalse(intent.getStringExtra("intent_extra_name_xml_pager").contains("&lt;"));
	}

	@Test
	public void aSecondTapBeforeThePaperDownloadStartsOpensThePaperOnce() {
		PullToRefreshListView list = startHome();
		waitUntil(() -> !list.isRefreshing());
		list.getRefreshableView().performItemClick(null, 8, 8);
		// The second tap comes before the looper runs the first download; only one
		// QuestionActivity may start within the following 2 s.
		list.getRefreshableView().performItemClick(null, 8, 8);
		waitUntil(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
		shadowOf(mActivity).getNextStartedActivity();
		long later = System.currentTimeMillis() + 2000;
		waitUntil(() -> System.currentTimeMillis() > later);
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}
}
