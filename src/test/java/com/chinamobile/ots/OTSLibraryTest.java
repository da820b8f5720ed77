/*
 * Robolectric tests of the OTS library, run against a local CtpServer and GeocoderServer started
 * on free ports before each test. servers() points the library's SagaUrl addresses at those two
 * servers, and stop() closes the library and both servers. The tests drive the library the way a
 * host app would. They then poll with AutoEngineTest.waitFor until a file appears, the ctp server
 * records a request, or a callback fires. Each test reads or fills the ctp server's records of
 * requests, received files, registrations and servers.
 */
package com.chinamobile.ots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.engine.auto.AutoEngineTest;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.proxy.ProxyManager;
import com.chinamobile.ots.proxy.ProxyValues;
import com.chinamobile.ots.proxy.ThirdPartyAppInfo;
import com.chinamobile.ots.proxy.ThirdPartyAppInfoManager;
import com.chinamobile.ots.saga.license.LicenseMetaData;
import com.chinamobile.ots.saga.license.LiscenseApplyListener;
import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.moscheck.db.Mos_Database;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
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
import stub.geocoder.GeocoderServer;

@RunWith(RobolectricTestRunner.class)
public class OTSLibraryTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The tests read the paths it was asked for and the files it received, and fill in the
	 * registrations and server list it answers with.
	 */
	private CtpServer ctp;
	private GeocoderServer geocoder;
	/**
	 * Kept as text, because the SagaUrl update calls take the port as a string.
	 */
	private String port;

	@Before
	public void servers() throws Exception {
		// Case archives are served from the built target/cases/zip folder.
		ctp = new CtpServer(new File("target/cases/zip"));
		geocoder = new GeocoderServer(new File("stubs/server/geocoder-data.json"));
		// Port 0 lets the system choose a free port; start returns the port chosen, while the
		// geocoder's start returns its URL.
		port = String.valueOf(ctp.start(0));
		useStandIns(port, geocoder.start(0));
	}

	/** Points each CTP server address of SagaUrl at this machine's port, and the geocoder's at its URL. */
	public static void useStandIns(String port, String geocoderUrl) {
		// Each group of addresses is updated by its own call, and the three plain fields below are
		// set directly.
		SagaUrl.updateIPAndPort("127.0.0.1", port);
		SagaUrl.updateRemoteTaskState("127.0.0.1", port);
		SagaUrl.updateReportIPAndPort("127.0.0.1", port);
		SagaUrl.ResourceUpdateUrl.updateResourceUrl("127.0.0.1", port);
		SagaUrl.DEVICE_ONLINE_CHECK_SERVER = "http://127.0.0.1:" + port + "/ctp/device/service/loginCase.do";
		SagaUrl.VersionManagerUrl.VERSION = "http://127.0.0.1:" + port + "/cgi-bin/checkver_android2.cgi?ver=latest";
		// Reverse-geocoding requests go to the local geocoder, which answers from its data file.
		SagaUrl.BAUDU_WEB_API_URL = geocoderUrl;
	}

	@After
	public void stop() {
		if (OTSLibraryInit.getInstance() != null) {
			OTSLibraryInit.getInstance().close();
		}
		// Both servers stop after every test, including one that failed, because @After methods
		// always run.
		ctp.stop();
		geocoder.stop();
	}

	private boolean asked(String path) {
		// True once the ctp server has recorded a request to this path.
		return ctp.requests.contains(path);
	}

	@Test
	public void theSurveyAppsStartSignsInRunsThePingCaseUploadsItsReportAndRegistersAMinuteLater() throws Exception {
		// Grants the location permissions, enables the network provider and reports a connected
		// Wi-Fi network, so the library started below finds both location access and a network.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
						android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));

		// With null init info, init returns the third-party report folder named after this app's
		// package, as the assert checks.
		String folder = OTSLibraryInit.getInstance().init(app, null);
		assertEquals(OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) + "/com.example.datiba.servey", folder);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.59);
		fix.setLongitude(114.31);
		fix.setTime(System.currentTimeMillis());
		// A network location with the current time goes to the shadow LocationManager; the
		// province and district asserted at the end come from the geocoder's answer for it.
		shadowOf(locations).simulateLocation(fix);

		// The waits follow the steps in order: sign-in, the ping case archive synced into the
		// app's folder, the summary and device-info reports received by the ctp server, and
		// finally a licence application.
		AutoEngineTest.waitFor(() -> LoginManager.getInstance().isLoginSuccess(), 20);
		AutoEngineTest.waitFor(() -> new File(OTSDirManager.getFullPath(OTSDirManager.OTS_SYNCCASE_DIR)
				+ "/com.example.datiba.servey/OSQ.V1.0-04002.9003.zip").isFile(), 10);
		// The summary archive name must start with the zero id, the ping case code and "_0-", and
		// end in .summary.csv.zip.
		AutoEngineTest.waitFor(() -> ctp.received.keySet().stream().anyMatch(n -> n.startsWith("00000000_04002.9003_0-")
				&& n.endsWith(".summary.csv.zip")), 60);
		AutoEngineTest.waitFor(() -> ctp.received.keySet().stream().anyMatch(n -> n.endsWith(".deviceinfo.csv.zip")), 10);
		// The longest wait, since the test expects the licence application about a minute after
		// the start.
		AutoEngineTest.waitFor(() -> asked("/ctp/service/createLicenseFile.do"), 75);
		assertEquals("湖北", com.chinamobile.ots.monitor.environment.EnvironmentInfo.getInstance().getThirdPartUserInfo().getProvince());
		assertEquals("武汉", com.chinamobile.ots.monitor.environment.EnvironmentInfo.getInstance().getThirdPartUserInfo().getDistrict());
	}

	/**
	 * Init info for a host app: only the phone number changes between calls, and the province and
	 * district always match saveRegistration.
	 */
	private static OTSLibraryInitInfo host(String phone) {
		OTSLibraryInitInfo info = new OTSLibraryInitInfo();
		info.setAppID("com.example.host");
		info.setAppName("宿主");
		info.setPhoneNum(phone);
		info.setProvince("广东");
		info.setDistrict("深圳");
		return info;
	}

	/**
	 * Stores a registration in the library's shared preferences, as if an earlier run had
	 * registered with this phone number.
	 */
	private void saveRegistration(String phone) {
		OTSRegister saved = new OTSRegister();
		saved.setPhoneNum(phone);
		saved.setProvince("广东");
		saved.setDistrict("深圳");
		new OTSSharedPreferencesUtil(app, "OTSSDKLibrarySP").setPreferencesObject(saved);
	}

	@Test
	public void aHostsStartAppliesForALicenceOnlyWhenItsRegistrationChanged() throws Exception {
		// The saved registration matches the host info exactly, so the first init only queries the
		// licence state and sends no application.
		saveRegistration("13800138000");
		ctp.registrations.put(DeviceInfoUtil.getIMEI(app), new String[] {"移动测试部", "广东省深圳市", "测试||移动||P01"});
		OTSLibraryInit.getInstance().init(app, host("13800138000"));
		AutoEngineTest.waitFor(() -> asked("/ctp/sagav3/device/getLicenceManage.do"), 20);
		// Waits one more second, so an application sent late would already be recorded before the
		// assert.
		Thread.sleep(1000);
		assertFalse(asked("/ctp/service/createLicenseFile.do"));
		// Closed so that the second init starts afresh.
		OTSLibraryInit.getInstance().close();

		// Only the phone number differs now, and that difference alone makes init apply for a
		// licence.
		OTSLibraryInit.getInstance().init(app, host("13900139000"));
		AutoEngineTest.waitFor(() -> asked("/ctp/service/createLicenseFile.do"), 20);
		// The register object still reports the saved number; the application does not replace it.
		assertEquals("13800138000", OTSLibraryInit.getInstance().getOTSRegisterObject().getPhoneNum());
	}

	@Test
	public void theLibrarysPublicCallsGiveWhatTheirCodeComputes() throws Exception {
		// The ctp server answers registration queries for this device's IMEI with a department, a
		// place and a "||"-separated tag whose last part is the project code asserted later.
		ctp.registrations.put(DeviceInfoUtil.getIMEI(app), new String[] {"移动测试部", "广东省深圳市", "测试||移动||P01"});
		OTSLibraryInit library = OTSLibraryInit.getInstance();
		library.init(app, host("13800138000"));
		AutoEngineManager manager = library.getAutoEngineManager();
		assertEquals("com.example.host", manager.getAppID());
		assertEquals("zh", manager.getLanguage());
		// Report names start with the zero id, a capability code and "_0-"; the event logger uses
		// 09000.000 and the monitor uses 09002.000.
		assertTrue(library.getPrefixOfEventLoggerReportName().startsWith("00000000_09000.000_0-"));
		// This test saved no registration, so none is loaded.
		assertNull(library.getOTSRegisterObject());

		String monitor = library.startMonitor();
		assertTrue(monitor.startsWith("00000000_09002.000_0-"));
		// Lets the monitor run for half a second before it is stopped.
		Thread.sleep(500);
		List<String> stopped = new CopyOnWriteArrayList<String>();
		// The stop runs on another thread and reports through the callback; the zipped monitor
		// report then appears in the local monitor folder, named as startMonitor returned.
		library.stopMonitorInThread(() -> stopped.add("stopped"));
		AutoEngineTest.waitFor(() -> !stopped.isEmpty(), 10);
		AutoEngineTest.waitFor(() -> new File(OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL),
				monitor + ".monitor.csv.zip").isFile(), 10);

		Map<String, String> feedback = new HashMap<String, String>();
		feedback.put("问题", "打不开");
		// Writes one feedback report as a zipped csv, and exactly one such file must appear.
		library.reportFeedback(feedback);
		AutoEngineTest.waitFor(() -> new File(OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL))
				.list((d, n) -> n.endsWith(".feedback.csv.zip")).length == 1, 10);

		// The first two parts reappear in the report name, and parts four, two and three appear in
		// that order in columns 3 to 5 of the MOS row read below.
		ProxyManager answer = library.createAdditionalReport(ProxyValues.THIRD_PARTY_CAPACITY_CODE_ANSWER,
				new String[] {"20261215130000", "05004.1", "audio7", "answer", "com.example.host"});
		List<String> reports = new CopyOnWriteArrayList<String>();
		// The callback receives the section folder and the report paths; the first report must sit
		// in the manual answer-report folder.
		library.stopAdditionalReport(answer, (section, paths) -> reports.add(section + " " + Arrays.toString(paths)));
		AutoEngineTest.waitFor(() -> !reports.isEmpty(), 15);
		assertTrue(reports.get(0), reports.get(0).startsWith(OTSDirManager.getFullPath(OTSDirManager.OTS_ANSWER_REPORT_MANUAL) + " ["));
		assertTrue(reports.get(0).contains("00000000_05004.1_0-20261215130000.monitor.csv"));
		android.database.Cursor row = Mos_Database.getInstance(app).selectmostime("20261215130000");
		assertTrue(row.moveToNext());
		assertEquals(Arrays.asList("com.example.host", "audio7", "answer"), Arrays.asList(row.getString(3), row.getString(4), row.getString(5)));
		row.close();
		// Writes a MOS score for tag1 straight into the database, so checkMosOnce reads it back.
		Mos_Database.getInstance(app).updatemosstatus("3.90", "00000000_05004.000_00-20261215130000");
		Mos_Database.getInstance(app).updatemos("3.90", "tag1", "20261215130000");
		assertEquals("3.90", library.checkMosOnce(new String[] {"tag1"}).get(0).getMosScore());
		// The loop start and stop and the upload-state check only have to return without error
		// here.
		library.checkMosLoopStart(scores -> { });
		library.checkMosLoopStop();
		library.checkMosWavUploadSate((ok, files) -> { });

		String extra = OTSDirManager.getFullPath(OTSDirManager.OTS_OTHER_REPORT_MANUAL) + "/extra.csv";
		// Writes a one-line csv, and its upload must leave a zipped copy in the temp folder.
		FileUtils.WriteFile(OTSDirManager.getFullPath(OTSDirManager.OTS_OTHER_REPORT_MANUAL), "extra.csv", "a\r\n", false);
		library.uploadReports(extra);
		assertTrue(new File(OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR), "extra.csv.zip").isFile());

		// The synchronous call returns the last "||" part of the registration tag.
		assertEquals("P01", library.obtainProjectCodeOfRegisterInfoSync());
		List<String> info = new CopyOnWriteArrayList<String>();
		// The asynchronous call hands the registration text to the callback, and that text must
		// name the department.
		library.obtainRegisterInfoAsync(info::add);
		AutoEngineTest.waitFor(() -> !info.isEmpty(), 10);
		assertTrue(info.get(0).contains("移动测试部"));

		OTSRegister register = new OTSRegister();
		register.setPhoneNum("13800138000");
		List<String> applied = new CopyOnWriteArrayList<String>();
		// This registration fails: the failure reason names return code 403, and afterwards no
		// register object is stored.
		library.registerCTP(register, new LiscenseApplyListener() {
			@Override
			public void onSuccess(String response) {
				applied.add("ok");
			}

			@Override
			public void onFailure(String reason) {
				applied.add(reason);
			}
		});
		AutoEngineTest.waitFor(() -> !applied.isEmpty(), 10);
		assertEquals("注册失败，返回码：403", applied.get(0));
		assertNull(library.getOTSRegisterObject());
	}

	@Test
	public void theStandAloneStartRunsItsStepsAndTheExitUndoesThem() throws Exception {
		// Turns off the default CTP server list so the library takes the server the ctp server
		// announces; the finally block restores the default for the other tests.
		GlobalConf.isUseDefaultCTPServers = false;
		ctp.servers.add(new String[] {"ctp", "127.0.0.1:" + port});
		// Starts from a wrong address, so the asserts below show that initSystem replaced it with
		// the announced server.
		SagaUrl.updateIPAndPort("127.0.0.2", "1");
		List<String> heard = new CopyOnWriteArrayList<String>();
		try {
			// initSystem returns true and has already called back by the time it returns, as the
			// next assert shows.
			assertTrue(OTSLaunchManager.getInstance().init(app).initSystem(() -> heard.add("launch")));
			assertEquals(Arrays.asList("launch"), heard);
			assertEquals("127.0.0.1", SagaUrl.IP);
			assertEquals(port, SagaUrl.PORT);
			// After the launch, the licence key path, the function-capacities file, an empty
			// licence id, the app-list package and the recommended ping case are all in place.
			assertEquals(app.getFilesDir() + "/ctp_pubring.asc", LicenseMetaData.getInstance().getPublic_key_for_license_file_path());
			assertTrue(new File(LicenseMetaData.getInstance().getFunction_capacities_file_path()).isFile());
			assertEquals("", LicenseHelper.getInstance().getLiscenseObject().licenseid);
			assertTrue(new File(app.getFilesDir(), "OTS_Applist.apk").isFile());
			assertTrue(new File(OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_CASE_DIR_ZH), "OSQ.V1.0-04002.9003.zip").isFile());
			// The ping case's report folder for the zero id appears once the case has run.
			AutoEngineTest.waitFor(() -> new File(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_REPORT) + "/00000000/PING测试").isDirectory(), 30);

			// onExit calls back before it returns and releases the report database helper, whose
			// getInstance then gives null.
			OTSExitManager.getInstance().init(app).onExit(() -> heard.add("exit"));
			assertEquals(Arrays.asList("launch", "exit"), heard);
			assertNull(com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil.getInstance());
		} finally {
			GlobalConf.isUseDefaultCTPServers = true;
		}
	}

	@Test
	public void thirdPartyAppsAreKeptByTheirId() {
		// Apps are kept by appid in the single shared manager: put, look-up, remove and clear all
		// act on that one instance.
		ThirdPartyAppInfo info = new ThirdPartyAppInfo();
		info.appid = "com.example.host";
		ThirdPartyAppInfoManager apps = ThirdPartyAppInfoManager.getInstance();
		apps.put(info.appid, info);
		assertEquals(info, apps.getThirdPartyAppInfo("com.example.host"));
		assertEquals(1, apps.getAllThirdPartyAppInfos().size());
		apps.remove("com.example.host");
		assertTrue(apps.getAllThirdPartyAppInfos().isEmpty());
		// clear on a manager that is already empty leaves it empty.
		apps.clear();
		assertTrue(ThirdPartyAppInfoManager.getInstance().getAllThirdPartyAppInfos().isEmpty());
	}
}
