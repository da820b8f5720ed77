/*
 * Runs AutoEngineManager end to end against a CtpServer on loopback, with plug-in apk files copied
 * from the test assets into the app's files folder. Every test starts the engine with case zips, a
 * generated case bean or a task zip, then polls through waitFor until a finish event arrives. The
 * recorded callbacks (event strings, status lines and report paths) are then checked for order,
 * content and the report files they point at. The task test also reads the states the server
 * received. Setup must run in its fixed order: server, URLs, plug-ins, directories, and only then
 * the manager and its observer.
 */
package com.chinamobile.ots.engine.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.engine.auto.casefilecreator.PingCaseCreator;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.AssertUtils;
import com.chinamobile.ots.util.common.ZipUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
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
	/**
	 * One Robolectric application per test; its files and cache folders hold the plug-ins and the
	 * copied cases.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Collects every callback the engine makes; the tests read its events, counts, latest status
	 * lines and latest report paths.
	 */
	private final RecordingObserver observer = new RecordingObserver();
	private CtpServer ctp;
	private AutoEngineManager manager;

	/**
	 * The value start(0) returns is used as the port for all three SagaUrl endpoints, so every
	 * request the engine makes goes to this in-process server.
	 */
	@Before
	public void ctpServerAndPlugins() throws Exception {
		ctp = new CtpServer(new File("target/cases/zip"));
		String port = String.valueOf(ctp.start(0));
		SagaUrl.updateIPAndPort("127.0.0.1", port);
		SagaUrl.updateRemoteTaskState("127.0.0.1", port);
		SagaUrl.updateReportIPAndPort("127.0.0.1", port);
		// Plug-ins go into the files folder under their own names before the manager is built.
		for (String plugin : new String[] {"Ots_ping.apk", "Ots_http.apk", "Ots_browse.apk", "Ots_speedtest.apk"}) {
			AssertUtils.copyDateFromAssetToPhone(app, plugin, app.getFilesDir() + "/" + plugin);
		}
		// The OTS folders must exist before the manager is built and before any helper resolves
		// paths through getFullPath.
		OTSDirManager.initOTSRootDir();
		manager = new AutoEngineManager(app);
		manager.setAppID(app.getPackageName());
		manager.setLanguage("zh");
		// Registered before any start, so the first event of a run is not lost.
		manager.registerObserver(observer);
	}

	@After
	public void stop() {
		// The observer is detached before the server stops, so late callbacks from a run that is
		// still winding down are not recorded.
		manager.unregisterObserver();
		ctp.stop();
	}

	/** The case zip of the assets' buildin.zip, unpacked as the library start does. */
	private String buildinCase(String name) throws Exception {
		// Each call copies and unpacks the archive again, so calling it twice in one test only
		// overwrites the same files.
		String temp = OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR) + "/buildin.zip";
		AssertUtils.copyDateFromAssetToPhone(app, "buildin.zip", temp);
		ZipUtil.unZip(temp, OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN));
		return OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + "/" + name;
	}

	/**
	 * Public and static so that EngineScreenTest can use the same polling helper; it only
	 * delegates to DatibaTestCase.waitUntil.
	 */
	public static void waitFor(BooleanSupplier done, int seconds) {
		com.cmcc.datiba.DatibaTestCase.waitUntil(done, seconds);
	}

	private static String read(String path) throws Exception {
		// Reports are decoded as GB2312 so that the Chinese column headers compare equal to the
		// literals in the assertions.
		return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName("GB2312"));
	}

	@Test
	public void thePingCaseRunsThroughItsPluginAndTellsTheObserver() throws Exception {
		manager.startTestEngine("", new ArrayList<String>(Arrays.asList(buildinCase("OSQ.V1.0-04002.9003.zip"))), false);
		waitFor(() -> observer.has("onCaseFinish"), 60);

		List<String> events = observer.events;
		// The case zip OSQ.V1.0-04002.9003.zip appears as 04002.9003, of type PING, at position 1
		// of 1.
		assertEquals("onCaseStart: 1", events.get(0));
		assertEquals("onSingleCasePreStart: 04002.9003 PING 1/1", events.get(1));
		assertTrue(observer.count("onSingleCaseProgress") >= 3);
		// The last status holds $-separated fields, for example
		// ping|result|1$4$100.00(%)$12.5(ms)|kpi: row 1, 4 pings, 100.00 % success and any average
		// delay. These match the summary columns (sequence number, target, test count, success
		// rate, average delay).
		assertTrue(observer.lastStatus.toString(), observer.lastStatus.get(observer.lastStatus.size() - 1)
				.matches("ping\\|result\\|1\\$4\\$100\\.00\\(%\\)\\$[\\d.]+\\(ms\\)\\|kpi"));
		// The observer's report array holds the detail path at index 0 and the summary path at
		// index 1.
		String detail = observer.lastReports[0];
		String summary = observer.lastReports[1];
		assertTrue(summary, summary.startsWith(OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) + "/" + app.getPackageName()
				+ "/00000000/PING测试/"));
		assertTrue(summary.endsWith(".summary.csv") && detail.endsWith(".detail.csv"));
		assertTrue(read(summary).startsWith("序号,目标地址,测试次数,成功率(%),平均时延(ms)\r\n1,127.0.0.1,4,100.00,"));
		// split drops trailing empty strings, so a final CRLF does not add an extra piece to the
		// count of 5.
		assertEquals(5, read(detail).split("\r\n").length);
		assertEquals("onCaseFinish", events.get(events.size() - 1));
	}

	private static ArrayList<String> list(String... paths) {
		return new ArrayList<String>(Arrays.asList(paths));
	}

	/**
	 * Survey cases are copied into the cache folder as-is, without passing through the built-in
	 * folder.
	 */
	private String surveyCase(String name) throws Exception {
		String path = app.getCacheDir() + "/" + name;
		AssertUtils.copyDateFromAssetToPhone(app, name, path);
		return path;
	}

	@Test
	public void theSurveysDownloadUploadAndWebCasesRunOneAfterAnother() throws Exception {
		manager.startTestEngine("", list(surveyCase("OSQ.V1.0-03001.1872.zip"), surveyCase("OSQ.V1.0-03001.8002.zip"),
				surveyCase("OSQ.V2.0-02001.F8020.zip")), false);
		// On each poll where the finish count has grown past the size of finals, the newest status
		// is appended. finals.get(i) is therefore the closing status of the i-th case, provided a
		// poll happens between two case finishes.
		List<String> finals = new ArrayList<String>();
		waitFor(() -> {
			if (observer.has("onSingleCaseFinish: ") && finals.size() < observer.count("onSingleCaseFinish")) {
				finals.add(observer.lastStatus.get(observer.lastStatus.size() - 1));
			}
			return observer.has("onCaseFinish");
		}, 90);
		assertTrue(observer.has("onSingleCasePreStart: 03001.1872 HTTP 1/3"));
		assertTrue(observer.has("onSingleCasePreStart: 03001.8002 HTTP 2/3"));
		assertTrue(observer.has("onSingleCasePreStart: 02001.F8020 BROWSE 3/3"));
		// 03001.1872 ends with 6.00 MB transferred, 03001.8002 ends with 3.00 MB, and the browse
		// case ends with 3 pages at 100 %.
		assertTrue(finals.get(0), finals.get(0).matches("http\\|result\\|6\\.00\\(MB\\).*\\|kpi\\$100\\.00\\(%\\)\\$success"));
		assertTrue(finals.get(1), finals.get(1).matches("http\\|result\\|3\\.00\\(MB\\).*\\|kpi\\$100\\.00\\(%\\)\\$success"));
		assertTrue(finals.get(2), finals.get(2).matches("browse\\|result\\|3\\$100\\.00\\(%\\).*\\|kpi\\$success"));
		String webSummary = read(observer.lastReports[1]);
		// The third web row must name the page path served by the CTP server.
		assertTrue(webSummary, webSummary.contains("\r\n3,/ctp/test/page?n=32,"));
	}

	@Test
	public void aCreatedPingCaseRunsAsAZipAndAsABean() throws Exception {
		PingCaseCreator creator = new PingCaseCreator();
		creator.setPingParamJsonStrWithAddr(2, "127.0.0.1");
		// The generated zip is written into OTS_CASE_EXECUTE_DIR_LOCAL under the fixed name
		// checked on the next line.
		String zip = creator.createCaseJsonFile();
		assertEquals(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL) + "/OSQ.V1.0-04002.00000000.zip", zip);
		manager.startTestEngine("", list(zip), false);
		waitFor(() -> observer.has("onCaseFinish"), 60);
		// The expected line is rebuilt from field 3 of the last status so that only the delay is
		// taken from the run. For example, ...$100.00(%)$9.8(ms)|kpi splits on $ to give
		// 9.8(ms)|kpi at index 3.
		assertTrue(observer.lastStatus.toString(), observer.lastStatus.contains("ping|result|1$2$100.00(%)$"
				+ observer.lastStatus.get(observer.lastStatus.size() - 1).split("\\$")[3]));

		// Events are cleared so that index 1 refers to the second run. lastStatus is not cleared,
		// so only its last entry is read.
		observer.events.clear();
		creator.setPingParamJsonStrWithAddr(1, "127.0.0.1");
		CaseJsonBean bean = creator.createCaseJson();
		manager.startTestEngine(new ArrayList<CaseJsonBean>(Arrays.asList(bean)), false);
		waitFor(() -> observer.has("onCaseFinish"), 60);
		assertEquals("onSingleCasePreStart: 04002.00000000 PING 1/1", observer.events.get(1));
		assertTrue(observer.lastStatus.get(observer.lastStatus.size() - 1).startsWith("ping|result|1$1$100.00(%)$"));
	}

	@Test
	public void aRemoteTaskZipRunsItsCasesAndReportsItsStates() throws Exception {
		String taskDir = OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR);
		FileUtils.copyFile(buildinCase("OSQ.V1.0-04002.9003.zip"), taskDir + "/OSQ.V1.0-04002.9003.zip");
		FileUtils.copyFile(surveyCase("OSQ.V1.0-03001.1872.zip"), taskDir + "/OSQ.V1.0-03001.1872.zip");
		String plan = app.getCacheDir() + "/plan101";
		// The task lists three items. The third points at ../escape, for which no case zip exists,
		// so only the first two are expected to run.
		FileUtils.WriteFile(plan, "Task.json", "{\"taskid\":101,\"taskname\":\"巡检\",\"resultType\":1,\"interval\":500,"
				+ "\"repeattimes\":1,\"excuteid\":7,\"heartbeat\":1,\"taskitem\":["
				+ "{\"taskItemid\":\"1\",\"taskitemname\":\"PING\",\"scriptitem\":\"OSQ.V1.0-04002.9003\"},"
				+ "{\"taskItemid\":\"2\",\"taskitemname\":\"HTTP\",\"scriptitem\":\"OSQ.V1.0-03001.1872\"},"
				+ "{\"taskItemid\":\"3\",\"taskitemname\":\"PING\",\"scriptitem\":\"../escape\"}]}", false);
		// The zip of the plan folder is written into the cache folder and handed to the engine as
		// a single task file.
		String taskZip = com.chinamobile.ots.util.common.ZipUtil.doZipFolder(plan, app.getCacheDir().getPath(), false);

		manager.startTestEngine("任务", list(taskZip), false, true);
		waitFor(() -> observer.has("onTaskFinish"), 90);
		// The task is wrapped in task events: one task with id 101, position 1 of 1, holding 2
		// cases.
		assertEquals(Arrays.asList("onTaskStart: 1", "onSingleTaskStart: 101 1/1", "onCaseStart: 2"), observer.events.subList(0, 3));
		assertTrue(observer.has("onSingleCasePreStart: 04002.9003 PING 1/2"));
		assertTrue(observer.has("onSingleCasePreStart: 03001.1872 HTTP 2/2"));
		assertEquals(2, observer.count("onSingleCaseFinish"));
		assertTrue(observer.events.indexOf("onCaseFinish") < observer.events.indexOf("onSingleTaskFinish: 101"));
		// Plan reports go under OTS_PLAN_REPORT, into a folder named by the task id 101 from
		// Task.json.
		assertTrue(observer.lastReports[1].startsWith(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_REPORT) + "/101/HTTP下载测试/"));
		assertTrue(observer.lastReports[3].endsWith(".monitor.csv") && new File(observer.lastReports[3]).length() > 0);
		// Task states arrive at the server asynchronously, so this waits for status 103 before
		// checking that 101 came first with the task id, and that 102 was also sent.
		waitFor(() -> ctp.taskStates.stream().anyMatch(s -> s.contains("\"status\":\"103\"")), 10);
		assertTrue(ctp.taskStates.get(0), ctp.taskStates.get(0).contains("\"status\":\"101\"") && ctp.taskStates.get(0).contains("\"taskid\":\"101\""));
		assertTrue(ctp.taskStates.stream().anyMatch(s -> s.contains("\"status\":\"102\"")));
	}

	@Test
	public void aConcurrentRunFinishesOnlyAfterItsCaseHasEnded() throws Exception {
		manager.startTestEngine("", list(buildinCase("OSQ.V1.0-04002.9003.zip")), false, true, false);
		waitFor(() -> observer.has("onCaseFinish"), 60);
		// A status ending in |kpi shows that the final result was delivered before onCaseFinish,
		// even in this run mode.
		assertTrue(observer.lastStatus.toString(), observer.lastStatus.get(observer.lastStatus.size() - 1).endsWith("|kpi"));
	}

	@Test
	public void aPluginInTheSharedFolderRunsOnlyWhenSignedAsThisApp() throws Exception {
		// The flag is static, so it is restored in finally; otherwise later tests in the same
		// sandbox would inherit it.
		GlobalConf.isUseInnerCapacity = false;
		try {
			FileUtils.copyFile(app.getFilesDir() + "/Ots_ping.apk", OTSDirManager.getFullPath(OTSDirManager.OTS_CAPACITY_DIR) + "/Ots_ping.apk");
			manager.startTestEngine("", list(buildinCase("OSQ.V1.0-04002.9003.zip")), false);
			waitFor(() -> observer.has("onCaseFinish"), 60);
			// Zero progress events means the plug-in copied into the shared capacity folder never
			// ran the case.
			assertEquals(0, observer.count("onSingleCaseProgress"));
		} finally {
			GlobalConf.isUseInnerCapacity = true;
		}
	}

	@Test
	public void stoppingDuringACaseInterruptsTheRunAndStillFinishes() throws Exception {
		String ping = buildinCase("OSQ.V1.0-04002.9003.zip");
		// The same case is queued twice, so stopping during the first one must prevent the second
		// from starting.
		manager.startTestEngine("", list(ping, ping), false);
		waitFor(() -> observer.has("onSingleCaseProgress"), 30);
		manager.stopTestEngine();
		waitFor(() -> observer.has("onCaseFinish"), 30);
		assertTrue(observer.has("onCaseInterrupt"));
		assertEquals(1, observer.count("onSingleCasePreStart"));
		// Fewer than four statuses shows that the run stopped before the case produced its usual
		// progress and result lines.
		assertTrue(observer.lastStatus.size() < 4);
	}
}
