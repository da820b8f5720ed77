/*
 * Robolectric tests for reports written beside a test run: the zipped CSV of the silent system
 * monitor, and the device-info, monitor and feedback CSVs from ServiceTestConnectionUtil. Before
 * each test a CtpServer is started and SagaUrl's main and report addresses are pointed at it, then
 * the OTS root directory is created. After each test the server is stopped. Reports are decoded as
 * GB2312 and split into CRLF rows, and files made on background threads are awaited with
 * AutoEngineTest.waitFor.
 */
package com.chinamobile.ots.engine.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SlientMonitor;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorItem;
import com.chinamobile.ots.engine.auto.servicetest.ServiceTestConnectionUtil;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ZipUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ctp.CtpServer;

@RunWith(RobolectricTestRunner.class)
public class SideReportsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private CtpServer ctp;

	@Before
	public void ctpServer() throws Exception {
		ctp = new CtpServer(new File("target/cases/zip"));
		// start is given 0 and returns the port it serves on, which is then handed to SagaUrl.
		String port = String.valueOf(ctp.start(0));
		SagaUrl.updateIPAndPort("127.0.0.1", port);
		SagaUrl.updateReportIPAndPort("127.0.0.1", port);
		OTSDirManager.initOTSRootDir();
	}

	@After
	public void stop() {
		ctp.stop();
	}

	private static String read(File file) throws Exception {
		// The header checks compare Chinese text, which only matches when the bytes are decoded as
		// GB2312.
		return new String(Files.readAllBytes(file.toPath()), Charset.forName("GB2312"));
	}

	@Test
	public void theSilentMonitorSamplesTheWatchedPackageAndZipsItsCsvForUpload() throws Exception {
		SystemMonitorItem item = new SystemMonitorItem();
		item.setMonitorConsumeName("答题吧");
		item.setMonitorConsumePackageName(app.getPackageName());
		SlientMonitor monitor = new SlientMonitor(app);
		monitor.setMonitorConfig(Collections.singletonList(item));
		monitor.startSlientMonitor("zh");
		// The pause gives the monitor time to take at least one sample before it is stopped, so
		// the CSV has a data row.
		Thread.sleep(1500);
		monitor.stopSlientMonitor();

		File zipDir = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL));
		// The zip appears after stop and off the test thread, so the directory is polled, with a
		// limit of 10, until one exists.
		AutoEngineTest.waitFor(() -> zipDir.list((d, n) -> n.endsWith(".monitor.csv.zip")).length > 0, 10);
		// Only the zip with this fixed name prefix is taken, because other monitor zips can sit in
		// the same directory.
		File zip = zipDir.listFiles((d, n) -> n.startsWith("00000000_09002.000_0-") && n.endsWith(".monitor.csv.zip"))[0];
		File out = new File(app.getCacheDir(), "monitor");
		ZipUtil.unZip(zip.getPath(), out.getPath());
		String[] rows = read(out.listFiles()[0]).split("\r\n");
		// The nine fixed columns are followed by one upload and one download column named after
		// the watched item, so one item gives 9 + 2 = 11 columns, which the data row must match.
		assertTrue(rows[0], rows[0].startsWith("时间,CPU占用,内存占用,上行流量(B),下行流量(B),电量,网络,LTE RSRP,GSM RSSI,答题吧上行流量(B),答题吧下行流量(B)"));
		assertEquals(11, rows[1].split(",").length);
		assertTrue(rows.length >= 2);
	}

	@Test
	public void theSilentMonitorStartsWithoutALanguage() throws Exception {
		SlientMonitor monitor = new SlientMonitor(app);
		// A null language must still let the monitor start; the only check is that a zip is
		// written.
		monitor.startSlientMonitor(null);
		Thread.sleep(1500);
		monitor.stopSlientMonitor();
		File zipDir = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL));
		AutoEngineTest.waitFor(() -> zipDir.list((d, n) -> n.endsWith(".monitor.csv.zip")).length > 0, 10);
	}

	@Test
	public void deviceInfoMonitorAndFeedbackReportsAreWrittenAndListed() throws Exception {
		String reportPath = OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_REPORT);
		// The third and fourth arguments show up in the report names asserted below, the fourth
		// after the first underscore and the third after "0-".
		ServiceTestConnectionUtil util = new ServiceTestConnectionUtil(app, reportPath, "20261215120000", "02200");
		// The callback may run on another thread, so written paths go into a copy-on-write list.
		List<String> written = new CopyOnWriteArrayList<String>();
		util.doDeviceInfo("zh", written::add);
		util.doMonitor("zh", "04001");
		Map<String, String> feedback = new LinkedHashMap<String, String>();
		feedback.put("问题", "网页打不开, 很慢");
		util.doIssueReportInfo("zh", feedback, written::add);
		util.doPacap();
		Thread.sleep(500);
		// stopAll ends the monitor after the short pause above; its CSV must still hold a header
		// and at least one row.
		util.stopAll();

		String deviceInfo = reportPath + "/00000000_02200.000_0-20261215120000.deviceinfo.csv";
		String monitor = reportPath + "/00000000_02200.000_0-20261215120000.monitor.csv";
		// getAllReportPath lists the monitor before the device info and leaves out the feedback
		// CSV, which is only reported through the callback.
		assertEquals(Arrays.asList(monitor, deviceInfo), util.getAllReportPath());
		assertTrue(written.contains(deviceInfo));
		String feedbackPath = written.stream().filter(w -> w.endsWith(".feedback.csv")).findFirst().get();
		String[] device = read(new File(deviceInfo)).split("\r\n");
		assertTrue(device[0].startsWith("model,macAddr,network_name,systemtype"));
		// The device-info header has 45 comma-separated columns.
		assertEquals(45, device[0].split(",").length);
		assertTrue(device[1].contains(",Android,") && device[1].contains(",127.0.0.1,"));
		String feedbackCsv = read(new File(feedbackPath));
		// The key is the last header field, and the value contains a comma, so it must be written
		// quoted on the last row.
		assertTrue(feedbackCsv, feedbackCsv.contains(",问题\r\n") && feedbackCsv.endsWith(",\"网页打不开, 很慢\"\r\n"));
		assertTrue(read(new File(monitor)).split("\r\n").length >= 2);
		// No capture file is produced here, so its path reads as an empty string.
		assertEquals("", util.getPcapReportPath());
	}
}
