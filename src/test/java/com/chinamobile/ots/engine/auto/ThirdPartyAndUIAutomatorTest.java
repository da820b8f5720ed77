/*
 * Robolectric tests for third-party service tests run through ServiceTestConnection, and for
 * AutoEngineManager's UIAutomator path. A CtpServer is started for each test and SagaUrl points at
 * it. An anonymous ServiceExecutionObserver, registered on the ServiceExecutionStateNotifier
 * singleton, writes each progress and finish message into heard. It is unregistered after each
 * test so that it hears nothing from later tests. The binding tests route the proxy service's
 * action and package either to a ProxyTestService or to a bare Messenger, then wait in heard for
 * the finish message and check the report paths it carries.
 */
package com.chinamobile.ots.engine.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.servicetest.ServiceTestConnection;
import com.chinamobile.ots.engine.auto.servicetest.observer.ServiceExecutionObserver;
import com.chinamobile.ots.engine.auto.servicetest.observer.ServiceExecutionStateNotifier;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ctp.CtpServer;
import stub.thirdparty.ProxyTestService;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAndUIAutomatorTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Messages may arrive from other threads, so the log is copy-on-write and keeps arrival order.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();
	private final ServiceExecutionObserver observer = new ServiceExecutionObserver() {
		@Override
		public void onDetailProgress(String progress) {
			heard.add("progress " + progress);
		}

		@Override
		public void onFinish(String[] reports) {
			heard.add("finish " + Arrays.toString(reports));
		}
	};
	private CtpServer ctp;
	private String port;

	@Before
	public void ctpServer() throws Exception {
		ctp = new CtpServer(new File("target/cases/zip"));
		port = String.valueOf(ctp.start(0));
		SagaUrl.updateIPAndPort("127.0.0.1", port);
		OTSDirManager.initOTSRootDir();
		ServiceExecutionStateNotifier.getInstance().register(observer);
	}

	@After
	public void stop() {
		ServiceExecutionStateNotifier.getInstance().unregister(observer);
		ctp.stop();
	}

	@Test
	public void aType1ServiceTestRunsAndHandsBackItsReportWithTheDeviceInfoAndMonitorReports() throws Exception {
		ProxyTestService service = Robolectric.setupService(ProxyTestService.class);
		// Binding to this action in that package returns the test service's binder, so
		// ServiceTestConnection talks to ProxyTestService.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.chinamobile.heshipin.ProxyService").setPackage("com.chinamobile.heshipin"),
				new ComponentName(app, ProxyTestService.class), service.onBind(null));
		ServiceTestConnection connection = new ServiceTestConnection(app);
		// Type 1 with one URL; the run below is expected to give three progress messages and a
		// report of four CRLF rows.
		connection.register("com.example.datiba.servey", 1, new String[] {"http://127.0.0.1:" + port + "/ctp/test/page?n=4"});
		// The connection's started-service intent is passed to the service's onBind, and in this
		// test that is what starts the run.
		service.onBind(shadowOf(app).getNextStartedService());
		AutoEngineTest.waitFor(() -> heard.stream().anyMatch(h -> h.startsWith("finish")), 30);

		assertEquals(3, heard.stream().filter(h -> h.startsWith("progress ")).count());
		// The first progress line reads index/total, elapsed milliseconds and a result, for
		// example "progress 1/3 42ms success".
		assertTrue(heard.get(0), heard.get(0).matches("progress 1/3 \\d+ms success"));
		String finish = heard.get(heard.size() - 1);
		String base = OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) + "/com.example.datiba.servey/00000000_02200.000_0-";
		// Removes the "finish [" prefix and the closing bracket that Arrays.toString adds, then
		// splits on its ", " separator to get the paths.
		String[] reports = finish.substring("finish [".length(), finish.length() - 1).split(", ");
		assertEquals(3, reports.length);
		// The paths come in a fixed order: third-party report, monitor, device info, all under the
		// package's folder in the third-party report directory.
		assertTrue(reports[0].startsWith(base) && reports[0].endsWith(".thirdpart.csv"));
		assertTrue(reports[1].startsWith(base) && reports[1].endsWith(".monitor.csv"));
		assertTrue(reports[2].startsWith(base) && reports[2].endsWith(".deviceinfo.csv"));
		String report = new String(Files.readAllBytes(new File(reports[0]).toPath()), Charset.forName("GB2312"));
		assertEquals(4, report.split("\r\n").length);
		assertTrue(new File(reports[2]).length() > 0);
		// After finishing, the connection has unbound from the service.
		assertTrue(shadowOf(app).getUnboundServiceConnections().size() == 1);
	}

	@Test
	public void aFinishWithoutAReportArrayStillHandsBackTheDeviceInfoAndMonitorReports() throws Exception {
		// a third-party service that takes the messages and answers nothing by itself
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.chinamobile.heshipin.ProxyService").setPackage("com.chinamobile.heshipin"),
				new ComponentName(app, ProxyTestService.class), new Messenger(new Handler(Looper.getMainLooper())).getBinder());
		ServiceTestConnection connection = new ServiceTestConnection(app);
		// No URLs are given, and the bare Messenger never replies, so the test sends the messages
		// itself.
		connection.register("com.example.datiba.servey", 1, null);
		// Running the main looper lets the bind complete before the connection's messenger is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The connection's receiving Messenger is private, so reflection is used to post messages
		// to it as the service would.
		Field field = ServiceTestConnection.class.getDeclaredField("mMessenger");
		field.setAccessible(true);
		Messenger local = (Messenger) field.get(connection);
		// Two messages with what 323, first with arg1 324 and then with arg1 326, and the looper
		// is idled after each so it is handled before the next is sent.
		local.send(Message.obtain(null, 323, 324, -1));
		shadowOf(Looper.getMainLooper()).idle();
		local.send(Message.obtain(null, 323, 326, -1));
		shadowOf(Looper.getMainLooper()).idle();
		AutoEngineTest.waitFor(() -> heard.stream().anyMatch(h -> h.startsWith("finish")), 30);
		String finish = heard.get(heard.size() - 1);
		// With no report array from the service, finish still carries two paths, the monitor and
		// device-info reports, so splitting on ", " gives 2.
		assertEquals(finish, 2, finish.split(", ").length);
	}

	@Test
	public void anUnknownServiceTypeBindsNothing() {
		new ServiceTestConnection(app).register("x", 4, new String[] {"a"});
		// Type 4 is not handled, so no service intent is ever started.
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void uiAutomatorScriptsAreRefusedWithoutRoot() {
		AutoEngineManager manager = new AutoEngineManager(app);
		// Without root the engine refuses to start, and the commands below must do nothing: the
		// jar is never pushed to /data/local/tmp.
		assertFalse(manager.initUIAutomatorEngine());
		String json = Environment.getExternalStorageDirectory() + "/script.json";
		FileUtils.WriteFile(Environment.getExternalStorageDirectory().getPath(), "script.json", "{\"event\":\"click\"}", false);
		// Both a path to a JSON script file and the raw JSON text are tried.
		manager.executeCommand(json);
		manager.executeCommand("{\"event\":\"click\"}");
		assertFalse(new File("/data/local/tmp/OTSUIAutomatorEngine.jar").exists());
	}
}
