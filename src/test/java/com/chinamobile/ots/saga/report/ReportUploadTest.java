package com.chinamobile.ots.saga.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.engine.auto.AutoEngineTest;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.moscheck.MosBean;
import com.chinamobile.ots.saga.moscheck.MosCheckHttpExecute;
import com.chinamobile.ots.saga.moscheck.MosCheckManager;
import com.chinamobile.ots.saga.moscheck.db.Mos_Database;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.report.uploadutil.UploadFilewrapper;
import com.chinamobile.ots.saga.updateres.OTSCTPServerCheckManager;
import com.chinamobile.ots.saga.updateres.ResourceUpdateManager;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.saga.version.VersionManager;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.ZipUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.app.AlertDialog;

import stub.ctp.CtpServer;

@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {
	private static final String APP_ID = "com.example.datiba.servey";
	private final Application app = RuntimeEnvironment.getApplication();
	private CtpServer ctp;
	private String port;

	@Before
	public void ctpServer() throws Exception {
		ctp = new CtpServer(new File("target/cases/zip"));
		// start(0) binds a free port and returns its number, which every URL below is built from.
		port = String.valueOf(ctp.start(0));
		SagaUrl.updateIPAndPort("127.0.0.1", port);
		SagaUrl.updateReportIPAndPort("127.0.0.1", port);
		SagaUrl.ResourceUpdateUrl.updateResourceUrl("127.0.0.1", port);
		// These endpoints are assigned as whole URLs rather than through an update method, so each
		// path is written out here.
		SagaUrl.DEVICE_ONLINE_CHECK_SERVER = "http://127.0.0.1:" + port + "/ctp/device/service/loginCase.do";
		SagaUrl.VersionManagerUrl.VERSION = "http://127.0.0.1:" + port + "/cgi-bin/checkver_android2.cgi?ver=latest";
		SagaUrl.MosURL.URL_MOSCHECK = "http://127.0.0.1:" + port + "/ctp/getSpecifiedFile";
		// check() in this class compares offered versions against the 1.0 and R1 set here.
		EnvironmentInfo.getInstance().getOtsInfo().setOtsPackageName(APP_ID);
		EnvironmentInfo.getInstance().getOtsInfo().setOtsVersion("1.0");
		EnvironmentInfo.getInstance().getOtsInfo().setOtsRevision("R1");
		// Creates the directories that report(), the upload dir and the wav dir resolve into.
		OTSDirManager.initOTSRootDir();
	}

	@After
	public void stop() {
		// The threads stop and the manager closes before the server goes down; isUploadAnyNetwork
		// is set back to true because the first test turns it off.
		UploadReportManager.getInstance().stopTestReportUploadThread();
		UploadReportManager.getInstance().close();
		GlobalConf.BasicConfiguration.isUploadAnyNetwork = true;
		ctp.stop();
	}

	/**
	 * Writes content into the monitor report dir, overwriting any earlier file because append is
	 * false, and returns the full path that the upload calls take.
	 */
	private static String report(String name, String content) {
		String dir = OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_REPORT);
		FileUtils.WriteFile(dir, name, content, false);
		return dir + "/" + name;
	}

	@Test
	public void aQueuedReportIsUploadedOnceTheAllowedNetworkIsThere() throws Exception {
		// With uploads limited to allowed networks, the report is queued, but nothing may go out
		// until Wi-Fi is made active below.
		GlobalConf.BasicConfiguration.isUploadAnyNetwork = false;
		UploadReportManager urm = UploadReportManager.getInstance().init(app, APP_ID);
		String name = "00000000_04002.9003_0-20261215120000.summary.csv";
		urm.uploadResult(APP_ID, "PING", report(name, "序号,目标地址\r\n1,127.0.0.1\r\n"),
				OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL) + "/", true, true, false);
		File queued = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR), name + ".zip");
		File state = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR), OTSDirManager.UPLOAD_STATE_FILENAME);
		// Waits until the report is zipped into the upload dir as name.zip and the state file
		// lists it in the path&appId; form.
		AutoEngineTest.waitFor(() -> queued.isFile() && FileUtils.ReadFile(state.getPath(), null).contains(queued.getPath() + "&" + APP_ID + ";"), 10);

		urm.startTestReportUploadThread();
		// For eight seconds with the thread running, the server must receive nothing, since no
		// allowed network is active yet.
		Thread.sleep(8000);
		assertTrue(ctp.received.isEmpty());
		// A connected Wi-Fi network meets the restriction, so the thread must now send the zip
		// within the wait.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AutoEngineTest.waitFor(() -> ctp.received.containsKey(name + ".zip"), 45);
		// After a successful send, the zip is deleted and its path is dropped from the state file.
		AutoEngineTest.waitFor(() -> !queued.exists() && !FileUtils.ReadFile(state.getPath(), null).contains(queued.getPath()), 5);
		// The left side is true for any non-empty name, so this asserts that the manager counted
		// some Wi-Fi upload traffic.
		assertEquals(queued.getName().length() > 0, urm.getUploadReportWifiTraffic() > 0);
		File out = new File(app.getCacheDir(), "received");
		File zip = new File(out, "r.zip");
		out.mkdirs();
		// The received bytes are unzipped to show that the upload carried the file byte for byte,
		// CRLFs and Chinese header included.
		Files.write(zip.toPath(), ctp.received.get(name + ".zip"));
		ZipUtil.unZip(zip.getPath(), out.getPath());
		assertEquals("序号,目标地址\r\n1,127.0.0.1\r\n", FileUtils.ReadFile(out + "/" + name, null));
	}

	@Test
	public void anUploadSucceedsOnlyWhenTheReplySays200AndSuccessed() throws Exception {
		// The same zip is uploaded three times, so it has to survive the two failed attempts.
		String zip = ZipUtil.doZipFile(report("00000000_04002.9003_0-1.detail.csv", "a,b\r\n"), app.getCacheDir().getPath());
		UploadFilewrapper wrapper = new UploadFilewrapper(APP_ID, "ping", "Mobile", Build.MODEL, "", "N/A", "127.0.0.1", port);
		// Success needs both Status 200 and Successed: 500 with Successed fails, and 200 with
		// Failed fails and keeps the zip.
		ctp.uploadReply = "<UploadResponse Status=\"500\"><Message>Successed</Message></UploadResponse>";
		assertFalse(wrapper.uploadFile(APP_ID, null, new String[] {zip}));
		ctp.uploadReply = "<UploadResponse Status=\"200\"><Message>Failed</Message></UploadResponse>";
		assertFalse(wrapper.uploadFile(APP_ID, null, new String[] {zip}));
		assertTrue(new File(zip).isFile());
		ctp.uploadReply = "<UploadResponse Status=\"200\"><Message>Successed</Message></UploadResponse>";
		// Only a full success deletes the uploaded zip.
		assertTrue(wrapper.uploadFile(APP_ID, null, new String[] {zip}));
		assertFalse(new File(zip).exists());

		// A Pad wrapper keeps the device type and MAC it was given, whereas the Mobile wrappers
		// above pass an empty MAC.
		UploadFilewrapper pad = new UploadFilewrapper(APP_ID, "ping", "Pad", Build.MODEL, "00:11:22:33:44:55", "N/A", "127.0.0.1", port);
		assertEquals(Arrays.asList("Pad", "00:11:22:33:44:55"), Arrays.asList(pad.getDevType(), pad.getDevMAC()));
	}

	@Test
	public void copiedReportsAreEachListedOnceInTheUploadState() {
		UploadFilewrapper wrapper = new UploadFilewrapper(APP_ID, "ping", "Mobile", Build.MODEL, "", "N/A", "127.0.0.1", port);
		String folder = app.getCacheDir() + "/up";
		wrapper.setUploadFolder(folder);
		// The two-argument uploadFile must list each report once under the set folder, in the
		// order given.
		assertTrue(wrapper.uploadFile(APP_ID, new String[] {report("a.csv", "1"), report("b.csv", "2")}));
		assertEquals(folder + "/a.csv&" + APP_ID + ";" + folder + "/b.csv&" + APP_ID + ";",
				FileUtils.ReadFile(folder + "/" + OTSDirManager.UPLOAD_STATE_FILENAME, null));
	}

	/** A second of a 440 Hz tone, 8 kHz 16-bit mono PCM. */
	private static byte[] wav() {
		// 44 header bytes plus 8000 samples of 2 bytes each, so 16000 data bytes; WAV fields are
		// little-endian.
		ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is the file length minus 8 (36 + 16000). The fmt chunk is 16 bytes: PCM 1,
		// one channel, 8000 Hz, byte rate 8000 × 2 = 16000, block align 2, 16 bits.
		wav.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(16000);
		for (int i = 0; i < 8000; i++) {
			// Amplitude 8000 stays well inside the signed 16-bit range; sample i lies at time
			// i/8000 s.
			wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
		}
		return wav.array();
	}

	@Test
	public void aRecordingIsUploadedAndItsMosScoreReadBack() throws Exception {
		// The same time string keys the MOS status row and ends the tag; the wav listener reports
		// it back as its first file entry.
		String time = "20261215120000";
		String tag = "00000000_05004.000_00-" + time;
		Mos_Database.getInstance(app).insertmosstatus(time, "", "", APP_ID, "audio1", "answer");
		File dir = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOADWAV_DIR));
		// The recording goes into the wav upload dir as tag.record.wav, the name the server must
		// record it under.
		Files.write(new File(dir, tag + ".record.wav").toPath(), wav());
		// Copy-on-write because callbacks may arrive on another thread while this thread polls the
		// list.
		List<String> uploaded = new CopyOnWriteArrayList<String>();
		UploadReportManager urm = UploadReportManager.getInstance().init(app, APP_ID);
		urm.setOnUploadWavListener((ok, files) -> uploaded.add(ok + " " + Arrays.toString(files)));
		urm.startTestReportUploadWavThread();
		AutoEngineTest.waitFor(() -> !uploaded.isEmpty(), 20);
		// The first callback must report success with the time first; the message doubles as the
		// failure text.
		assertTrue(uploaded.get(0), uploaded.get(0).startsWith("true [" + time + ", W"));
		assertTrue(ctp.received.containsKey(tag + ".record.wav"));
		assertFalse(new File(dir, tag + ".record.wav").exists());

		List<List<MosBean>> scored = new CopyOnWriteArrayList<List<MosBean>>();
		MosCheckManager mos = MosCheckManager.getInstance(app);
		// Scores arrive as lists of MosBean; the thread is stopped after the first list so it does
		// not outlive the test.
		mos.startMosCheckThread(APP_ID, scored::add);
		AutoEngineTest.waitFor(() -> !scored.isEmpty(), 20);
		mos.stopMosCheckThread();
		double score = Double.parseDouble(scored.get(0).get(0).getMosScore());
		assertTrue(score > 3.5 && score <= 4.5);
		assertEquals(tag, scored.get(0).get(0).getMosTag());
		// getMos by tag must return the same score that the thread delivered.
		assertEquals(scored.get(0).get(0).getMosScore(), mos.getMos(new String[] {tag}).get(0).getMosScore());

		List<List<MosBean>> none = new ArrayList<List<MosBean>>();
		// An empty tag list still calls the listener once, with an empty list.
		MosCheckHttpExecute.getMos(app, "N/A", APP_ID, new ArrayList<String>(), none::add);
		assertEquals(Arrays.asList(Arrays.asList()), none);
	}

	private String check(String id, String build) {
		// The server will offer id, build, apk URL and update notes, in that order.
		ctp.latestVersion = new String[] {id, build, "http://127.0.0.1:" + port + "/ots.apk", "修复问题"};
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Remembers the current dialog so the wait accepts only a new one, not one left over from
		// an earlier check.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		VersionManager.getInstance().init(activity).checkVertsionExtendtion(activity);
		// Waits until the new dialog's title differs from the in-progress title; that final title
		// is the verdict returned.
		AutoEngineTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !"正在检查版本…".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 20);
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void theVersionCheckOffersANewerVersionOrSaysThisIsTheLatest() {
		// Against the installed 1.0 R1, a higher id, or the same id with a higher build, offers an
		// update titled with the id plus R and the build; an equal or older version gives the
		// plain check title.
		assertEquals("发现新版本 1.1, \n更新说明:", check("1.1", "1"));
		assertEquals("发现新版本 1.0R2, \n更新说明:", check("1.0", "2"));
		assertEquals("版本检查", check("1.0", "1"));
		assertEquals("版本检查", check("0.9.5", "7"));
		// a build with more digits is the newer one
		EnvironmentInfo.getInstance().getOtsInfo().setOtsRevision("R9");
		assertEquals("发现新版本 1.0R12, \n更新说明:", check("1.0", "12"));
	}

	@Test
	public void theFirstCtpServerThatAnswersIsChosenAndTheDeviceListKept() throws Exception {
		// The query keeps only "ctp" entries, so the speedtest entry drops out; port 1 never
		// answers, so getAvailableServer passes over it and, on its own, yields an empty string.
		ctp.servers.add(new String[] {"speedtest", "127.0.0.1:" + port});
		ctp.servers.add(new String[] {"ctp", "127.0.0.1:1"});
		ctp.servers.add(new String[] {"ctp", "127.0.0.1:" + port});
		ResourceUpdateManager resources = ResourceUpdateManager.getInstance().init(app);
		List<String> servers = new ArrayList<String>();
		for (ResourceUpdateManager.ServerObject server : resources.queryServerObjects(resources.updateCloudServerJsonStr(), "ctp")) {
			servers.add(server.value);
		}
		assertEquals(Arrays.asList("127.0.0.1:1", "127.0.0.1:" + port), servers);
		assertEquals("127.0.0.1:" + port, OTSCTPServerCheckManager.getAvailableServer(servers));
		assertEquals("", OTSCTPServerCheckManager.getAvailableServer(Arrays.asList("127.0.0.1:1")));
		// Text that is not JSON gives an empty list rather than an exception.
		assertTrue(resources.queryServerObjects("not json", "ctp").isEmpty());

		// Once the server reports DSB for this model and the device list is fetched and stored,
		// the standby util must read dual standby from it.
		ctp.voiceModes.put(Build.MODEL, "DSB");
		resources.updateDeviceListJsonStr();
		assertNotNull(resources.getDeviceListJsonStr(true));
		assertTrue(NetworkStandbyUtil.getInstance().init(app).getNetworkInfo().isDualStandby());
	}
}
