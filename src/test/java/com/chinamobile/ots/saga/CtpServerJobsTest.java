/*
 * Robolectric tests, against a local CtpServer, for the jobs the app does with its server: sign-in
 * and its retry, licence checks and applying, registration lookup, case sync, task download, and a
 * heartbeat that hands out a task which is then downloaded and run. Before each test every SagaUrl
 * address, the online-check URL included, points at the local server. Device info is placed in
 * EnvironmentInfo, the report uploader is set up and the OTS directories are created. After each
 * test the login is ended and the uploader thread and server are stopped. The server records
 * request paths, heartbeat counts and task-state posts, and the tests assert on those as well as
 * on listener calls.
 */
package com.chinamobile.ots.saga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.device.DeviceInfoManager;
import com.chinamobile.ots.engine.auto.AutoEngineTest;
import com.chinamobile.ots.engine.auto.view.AutoEngineViewContainer;
import com.chinamobile.ots.engine.auto.view.button.AutoEngineButtonService;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.downloadtask.DownloadTaskManager;
import com.chinamobile.ots.saga.downloadtask.DownloadTaskMsgDispatch;
import com.chinamobile.ots.saga.license.LicenseApply;
import com.chinamobile.ots.saga.license.LicenseStateChecker;
import com.chinamobile.ots.saga.license.LiscenseApplyListener;
import com.chinamobile.ots.saga.login.LoginListener;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.register.RegisterInfoObtain;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.synccases.SyncCaseGetListener;
import com.chinamobile.ots.saga.synccases.SyncCaseManager;
import com.chinamobile.ots.saga.synccases.util.ISyncCaseListener;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.AssertUtils;
import com.chinamobile.ots.util.common.DeviceInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ctp.CtpServer;

@RunWith(RobolectricTestRunner.class)
public class CtpServerJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Listener calls come from worker threads, so they are kept in a copy-on-write list in arrival
	 * order.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();
	private final LoginListener loginListener = new LoginListener() {
		@Override
		public void onSuccess(String response) {
			heard.add("success: " + response);
		}

		@Override
		public void onFailuer(String reason) {
			heard.add("failure: " + reason);
		}
	};
	private CtpServer ctp;
	private String base;

	@Before
	public void ctpServer() throws Exception {
		ctp = new CtpServer(new File("target/cases/zip"));
		String port = String.valueOf(ctp.start(0));
		base = "http://127.0.0.1:" + port;
		SagaUrl.updateIPAndPort("127.0.0.1", port);
		SagaUrl.updateRemoteTaskState("127.0.0.1", port);
		SagaUrl.updateReportIPAndPort("127.0.0.1", port);
		SagaUrl.DEVICE_ONLINE_CHECK_SERVER = base + "/ctp/device/service/loginCase.do";
		EnvironmentInfo.getInstance().setDeviceInfo(DeviceInfoManager.getInstance().initDeviceBean(app));
		UploadReportManager.getInstance().init(app, "");
		OTSDirManager.initOTSRootDir();
	}

	@After
	public void signOut() {
		try {
			LoginManager.getInstance().logout();
		} catch (NullPointerException e) {
			// never signed in
		}
		UploadReportManager.getInstance().stopTestReportUploadThread();
		ctp.stop();
	}

	@Test
	public void aSignInTakesTheServersAddressesFromTheReply() throws Exception {
		// With both flags false the sign-in succeeds and no heartbeat request is ever made. The
		// other tests pass true, true for the licence path and true, false for the heartbeat path.
		LoginManager.getInstance().login(app, false, false, loginListener);
		AutoEngineTest.waitFor(() -> LoginManager.getInstance().isLoginSuccess(), 10);
		assertTrue(heard.get(0).startsWith("success: {\"detail\""));
		// The addresses in the login reply are applied to SagaUrl, so the online-check URL and the
		// report port match the local server.
		assertEquals(base + "/ctp/device/service/loginCase.do", SagaUrl.DEVICE_ONLINE_CHECK_SERVER);
		assertEquals(base.substring(base.lastIndexOf(':') + 1), SagaUrl.REPORT_UPLOAD_PORT);
		assertFalse(ctp.requests.contains("/ctp/device/heartbeat.do"));
		// an upload server named without a port is on http's port
		SagaUrl.updateReportIPAndPort("http://127.0.0.1/ctp/upload");
		assertEquals(Arrays.asList("127.0.0.1", "80"), Arrays.asList(SagaUrl.REPORT_UPLOAD_IP, SagaUrl.REPORT_UPLOAD_PORT));
	}

	@Test
	public void aRefusedSignInIsToldAndTriedAgainAfterThirtySeconds() {
		// The server refuses one login, so the first attempt fails and a later retry succeeds.
		ctp.failLogins.set(1);
		LoginManager.getInstance().login(app, false, false, loginListener);
		AutoEngineTest.waitFor(() -> !heard.isEmpty(), 10);
		assertTrue(heard.get(0), heard.get(0).startsWith("failure: ") && heard.get(0).endsWith("content: login refused"));
		long refused = System.currentTimeMillis();
		AutoEngineTest.waitFor(() -> LoginManager.getInstance().isLoginSuccess(), 45);
		// The retry must come at least 29 seconds after the refusal, a second of slack on the
		// thirty-second delay.
		assertTrue(System.currentTimeMillis() - refused >= 29000);
	}

	@Test
	public void theLicenceStaysInForce() throws Exception {
		// With both flags true the listener still hears success, but isLoginSuccess stays false
		// and no heartbeat is sent.
		LoginManager.getInstance().login(app, true, true, loginListener);
		AutoEngineTest.waitFor(() -> !heard.isEmpty(), 10);
		Thread.sleep(1500);
		AutoEngineTest.waitFor(() -> true, 1);
		assertTrue(heard.get(0).startsWith("success: "));
		assertFalse(LoginManager.getInstance().isLoginSuccess());
		assertFalse(ctp.requests.contains("/ctp/device/heartbeat.do"));
		for (String state : new String[] {"invalid", "valid"}) {
			try {
				// Both states must throw; reaching fail means a state was accepted.
				LicenseStateChecker.getInstance().check(state);
				fail(state + " passed");
			} catch (Exception e) {
				// refused: the stand-in issues no licence
			}
		}

		List<String> answers = new CopyOnWriteArrayList<String>();
		LicenseApply apply = new LicenseApply(app, LoginManager.getInstance().getLoginBean(app), app.getPackageName());
		apply.setOnApplyListener(new LiscenseApplyListener() {
			@Override
			public void onSuccess(String response) {
				answers.add("success: " + response);
			}

			@Override
			public void onFailure(String reason) {
				answers.add(reason);
			}
		});
		// LicenseApply runs on its own thread, so the test starts it and joins it for up to 10000
		// ms.
		apply.start();
		apply.join(10000);
		// The server answers the apply with 403, which comes back as one failure message carrying
		// that code.
		assertEquals("[注册失败，返回码：403]", answers.toString());
	}

	@Test
	public void theRegistrationIsReadAndLabelled() throws Exception {
		RegisterInfoObtain obtain = new RegisterInfoObtain(app);
		// With the licence check off, only the registration reply decides the parsed result.
		obtain.setCheckLicenseState(false);
		RegisterInfoObtain.RegisteredInfo unregistered = obtain.parseRegisterInfoJsonStr(obtain.getRegisterInfo());
		assertEquals("Unauthorized", unregistered.currentStatus);
		assertEquals("None", unregistered.name);

		// Registers this device's IMEI on the server with three values; the second is expected
		// back as the location.
		ctp.registrations.put(DeviceInfoUtil.getIMEI(app), new String[] {"移动测试部", "广东省深圳市", "测试||移动||P01"});
		RegisterInfoObtain.RegisteredInfo registered = obtain.parseRegisterInfoJsonStr(obtain.getRegisterInfo());
		assertEquals("Authorized", registered.currentStatus);
		assertEquals("广东省深圳市", registered.location);

		SagaUrl.DEVICE_ONLINE_CHECK_SERVER = base + "/ctp/nothing";
		// An address the server does not serve makes getRegisterInfo return an empty string.
		assertEquals("", obtain.getRegisterInfo());
	}

	@Test
	public void aCaseSyncDownloadsTheListedCasesIntoTheFolder() throws Exception {
		String folder = app.getCacheDir() + "/synced";
		List<String> events = new CopyOnWriteArrayList<String>();
		SyncCaseManager sync = new SyncCaseManager();
		sync.setAppID(app.getPackageName());
		sync.setListener(new ISyncCaseListener() {
			@Override
			public void onStart(int totalSize) {
				events.add("start " + totalSize);
			}

			@Override
			public void onProgress(int index, String caseName, String caseID, String casePath, boolean success) {
				events.add(index + " " + caseID + " " + success);
			}

			@Override
			public void onFinish(int totalSize, ArrayList<String> successCasePath) {
				events.add("finish " + successCasePath.size());
			}
		});
		// Lists the cases from the URL built for this app id and downloads each one into folder.
		sync.doSyncCase(sync.createSyncCaseUrl(), folder, new SyncCaseGetListener() {
			@Override
			public void onSuccess() {
				events.add("list");
			}

			@Override
			public void onFailure(String reason) {
				events.add("no list " + reason);
			}
		});
		AutoEngineTest.waitFor(() -> events.stream().anyMatch(e -> e.startsWith("finish")), 20);
		// Each zip the server serves is one listed case, so start and finish both carry this
		// count.
		int cases = new File("target/cases/zip").list().length;
		// the downloads start on their own thread before the list's listener hears of it
		assertTrue(events.toString(), events.containsAll(Arrays.asList("list", "start " + cases)));
		// finish must be the last event, after every per-case progress event.
		assertEquals("finish " + cases, events.get(events.size() - 1));
		assertTrue(new File(folder, "OSQ.V1.0-04002.9003.zip").length() > 0);
		assertTrue(ctp.requests.contains("/ctp/ipauto/getImeiDepartmentFiles.do"));

		events.clear();
		// A URL that does not return a case list must end in one failure call and nothing else.
		sync.doSyncCase(base + "/ctp/service/getClientIp.do", folder, new SyncCaseGetListener() {
			@Override
			public void onSuccess() {
				events.add("list");
			}

			@Override
			public void onFailure(String reason) {
				events.add("no list");
			}
		});
		AutoEngineTest.waitFor(() -> !events.isEmpty(), 20);
		assertEquals(Arrays.asList("no list"), events);
	}

	@Test
	public void aTaskDownloadedForADispatcherWithoutAContextStillOpensTheEngineScreen() throws Exception {
		// Binds to AutoEngineButtonService are answered with the binder of a service set up by
		// Robolectric.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AutoEngineButtonService.class),
				Robolectric.setupService(AutoEngineButtonService.class).onBind(null));
		// The server holds task 102 with two values, and the detail below points its script at
		// /ctp/task/102.
		ctp.tasks.put("102", new String[] {"巡检", "OSQ.V1.0-04002.9003"});
		// Task detail JSON: a case count of 1 and an mbox array with a single caseid and script
		// entry.
		String detail = new JSONObject().put("casecount", "1").put("mbox", new JSONArray()
				.put(new JSONObject().put("caseid", "102").put("script", base + "/ctp/task/102"))).toString();
		// The dispatcher is built with a null context, yet the download must still start the
		// engine screen.
		new DownloadTaskManager(OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR), new DownloadTaskMsgDispatch(null))
				.startDownload(detail);
		Intent[] screen = new Intent[1];
		// The one-slot array lets the lambda keep the started intent; polling stops as soon as one
		// appears.
		AutoEngineTest.waitFor(() -> (screen[0] = shadowOf(app).getNextStartedActivity()) != null, 30);
		assertEquals(AutoEngineViewContainer.class.getName(), screen[0].getComponent().getClassName());
		// the screen runs the task and is closed, so no later screen starts this run again
		org.robolectric.android.controller.ActivityController<AutoEngineViewContainer> shown =
				Robolectric.buildActivity(AutoEngineViewContainer.class, screen[0]).setup();
		// The run is over once a task-state post with status 103 has reached the server.
		AutoEngineTest.waitFor(() -> ctp.taskStates.stream().anyMatch(s -> s.contains("\"status\":\"103\"")), 60);
		shown.pause().stop().destroy();
	}

	@Test
	public void aHeartbeatHandsOutATaskThatIsDownloadedSyncedAndRunThenItBeatsAgain() throws Exception {
		// Both plugin APKs are copied from assets into the files directory before any task runs.
		for (String plugin : new String[] {"Ots_ping.apk", "Ots_http.apk"}) {
			AssertUtils.copyDateFromAssetToPhone(app, plugin, app.getFilesDir() + "/" + plugin);
		}
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AutoEngineButtonService.class),
				Robolectric.setupService(AutoEngineButtonService.class).onBind(null));
		ctp.tasks.put("101", new String[] {"巡检", "OSQ.V1.0-04002.9003"});
		// Queuing the task makes the server hand it out in a heartbeat reply.
		ctp.queuedTasks.add("101");

		// Login with heartbeats on: the heartbeat delivers task 101, and both its task zip and its
		// case zip are downloaded before the screen opens.
		LoginManager.getInstance().login(app, true, false, loginListener);
		Intent[] screen = new Intent[1];
		AutoEngineTest.waitFor(() -> (screen[0] = shadowOf(app).getNextStartedActivity()) != null, 30);
		assertEquals(AutoEngineViewContainer.class.getName(), screen[0].getComponent().getClassName());
		assertTrue(new File(OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR), "task101.zip").isFile());
		assertTrue(new File(OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR), "OSQ.V1.0-04002.9003.zip").isFile());
		// The beat count at this point lets the test show that heartbeats go on after the run.
		int beatsBeforeRun = ctp.heartbeats.get();

		org.robolectric.android.controller.ActivityController<AutoEngineViewContainer> shown =
				Robolectric.buildActivity(AutoEngineViewContainer.class, screen[0]).setup();
		AutoEngineTest.waitFor(() -> ctp.taskStates.stream().anyMatch(s -> s.contains("\"status\":\"103\"")), 60);
		// The last task-state post must belong to task 101.
		JSONObject end = new JSONObject(ctp.taskStates.get(ctp.taskStates.size() - 1));
		assertEquals("101", end.getString("taskid"));
		// A heartbeat counted after the run shows the heartbeat carried on once the task was done.
		AutoEngineTest.waitFor(() -> ctp.heartbeats.get() > beatsBeforeRun, 20);
		shown.pause().stop().destroy();
	}
}
