package com.chinamobile.ots.engine.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.AssertUtils;
import com.chinamobile.ots.util.common.ZipUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ctp.CtpServer;

@RunWith(RobolectricTestRunner.class)
public class AutoEngineTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final RecordingObserver observer = new RecordingObserver();
	private CtpServer ctp;
	private AutoEngineManager manager;

	@Before
	public void ctpServerAndPlugins() throws Exception {
		ctp = new CtpServer();
		String port = String.valueOf(ctp.start(0));
		SagaUrl.updateIPAndPort("127.0.0.1", port);
		SagaUrl.updateRemoteTaskState("127.0.0.1", port);
		SagaUrl.updateReportIPAndPort("127.0.0.1", port);
		for (String plugin : new String[] {"Ots_ping.apk", "Ots_http.apk", "Ots_browse.apk", "Ots_speedtest.apk"}) {
			AssertUtils.copyDateFromAssetToPhone(app, plugin, app.getFilesDir() + "/" + plugin);
		}
		OTSDirManager.initOTSRootDir();
		manager = new AutoEngineManager(app);
		manager.setAppID(app.getPackageName());
		manager.setLanguage("zh");
		manager.registerObserver(observer);
	}

	@After
	public void stop() {
		manager.unregisterObserver();
		ctp.stop();
	}

	/** The case zip of the assets' buildin.zip, unpacked as the library start does. */
	private String buildinCase(String name) throws Exception {
		String temp = OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR) + "/buildin.zip";
		AssertUtils.copyDateFromAssetToPhone(app, "buildin.zip", temp);
		ZipUtil.unZip(temp, OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN));
		return OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + "/" + name;
	}

	static void waitFor(BooleanSupplier done, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName("GB2312"));
	}

	@Test
	public void thePingCaseRunsThroughItsPluginAndTellsTheObserver() throws Exception {
		manager.startTestEngine("", new ArrayList<String>(Arrays.asList(buildinCase("OSQ.V1.0-04002.9003.zip"))), false);
		waitFor(() -> observer.has("onCaseFinish"), 60);

		List<String> events = observer.events;
		assertEquals("onCaseStart: 1", events.get(0));
		assertEquals("onSingleCasePreStart: 04002.9003 PING 1/1", events.get(1));
		assertTrue(observer.count("onSingleCaseProgress") >= 3);
		assertTrue(observer.lastStatus.toString(), observer.lastStatus.get(observer.lastStatus.size() - 1)
				.matches("ping\\|result\\|1\\$4\\$100\\.00\\(%\\)\\$[\\d.]+\\(ms\\)\\|kpi"));
		String detail = observer.lastReports[0];
		String summary = observer.lastReports[1];
		assertTrue(summary, summary.startsWith(OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) + "/" + app.getPackageName()
				+ "/00000000/PING测试/"));
		assertTrue(summary.endsWith(".summary.csv") && detail.endsWith(".detail.csv"));
		assertTrue(read(summary).startsWith("序号,目标地址,测试次数,成功率(%),平均时延(ms)\r\n1,127.0.0.1,4,100.00,"));
		assertEquals(5, read(detail).split("\r\n").length);
		assertEquals("onCaseFinish", events.get(events.size() - 1));
	}
}
