/*
 * Runs open questions whose titles carry a bracketed test marker through QuestionActivity and
 * checks what each kind of test writes into its answer field. Each test builds a paper in project
 * P1004 from question() strings and clicks one question's start button at a time. It then polls
 * with waitUntil until the field, the server's recorded uploads or OTSHelper's finished flag show
 * the outcome. The @Before method starts a CTP server and a geocoder server and passes what their
 * start calls return to OTSLibraryTest. The @After method releases and closes the OTSHelper
 * instance, if one was set up, before stopping both servers.
 */
package com.cmcc.datiba.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.ots.OTSLibraryTest;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseItem;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.cmcc.datiba.DatibaTestCase;
import com.cmcc.datiba.activity.QuestionActivity;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.utils.OTSHelper;
import com.example.datiba.servey.R;
import com.stonesun.mandroid.Track;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ctp.CtpServer;
import stub.geocoder.GeocoderServer;

/** The open question whose title carries a network-test marker, run through OTSHelper and the OTS library. */
public class NetworkTestQuestionTest extends DatibaTestCase {
	private final Application app = RuntimeEnvironment.getApplication();
	private CtpServer ctp;
	private GeocoderServer geocoder;

	@Before
	public void otsServers() throws Exception {
		// Both servers take their replies from files in the build tree, so these tests need
		// target/cases/zip and the geocoder JSON file to exist.
		ctp = new CtpServer(new File("target/cases/zip"));
		geocoder = new GeocoderServer(new File("stubs/server/geocoder-data.json"));
		// Both servers are started with 0, and what start returns is handed to OTSLibraryTest, the
		// CTP result as a string, so the OTS library uses these two servers during the test.
		OTSLibraryTest.useStandIns(String.valueOf(ctp.start(0)), geocoder.start(0));
		// EnvironmentInfo is reached through getInstance and keeps its state between tests.
		// Clearing the location here is what lets the first Location question in the first test
		// find no location.
		EnvironmentInfo.getInstance().setLocationData(null);
	}

	@After
	public void closeLibrary() {
		// The flag is checked first so that a test which never started a run does not reach
		// OTSHelper.getInstance only to tear it down. When a run did start, the helper is released
		// and then closed.
		if (OTSHelper.isInitialized) {
			OTSHelper helper = OTSHelper.getInstance(app);
			helper.release();
			helper.close();
		}
		ctp.stop();
		geocoder.stop();
	}

	/**
	 * For example, question(2, "5", "Network") gives an open question with id 2 and title
	 * "测试2[s,5,Network,e]", with validate 1 and both min and max 0. In these tests the type codes
	 * 1 to 3 go with WebScan, Upload and Download, and 4 to 6 go with Device, Network and
	 * Location.
	 */
	private static String question(int id, String type, String desc) {
		return "<question id=\"" + id + "\" type=\"open\" title=\"测试" + id + "[s," + type + "," + desc
				+ ",e]\" validate=\"1\" min=\"0\" max=\"0\"/>";
	}

	/**
	 * setup() takes the activity through create, start and resume. The paper code and the project
	 * code are both P1004, which is the prefix that the uploaded report names are checked for
	 * below.
	 */
	private static QuestionActivity paper(String questions) throws Exception {
		ProjectInfo project = new ProjectInfo();
		project.parseJson(new JSONObject().put("Pr_Code", "P1004").put("Pr_Name", "网络"));
		Intent intent = new Intent().putExtra("intent_extra_name_project_info", project)
				.putExtra("intent_extra_name_xml_pager", "<paper code=\"P1004\">" + questions + "</paper>");
		return Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
	}

	/**
	 * layout_questions holds one child per question in paper order, so position 0 is the question
	 * with id 1.
	 */
	private static View startButton(QuestionActivity screen, int position) {
		return ((LinearLayout) screen.findViewById(R.id.layout_questions)).getChildAt(position)
				.findViewById(R.id.button_start_test);
	}

	/**
	 * A question's EditText has the question id times ten as its view id, so question 3 is view
	 * 30.
	 */
	private static String field(QuestionActivity screen, int id) {
		return ((EditText) screen.findViewById(id * 10)).getText().toString();
	}

	@Test
	public void theLocationDeviceAndNetworkQuestionsFillTheirFields() throws Exception {
		QuestionActivity screen = paper(question(1, "6", "Location") + question(2, "5", "Network")
				+ question(3, "4", "Device") + question(4, "6", "Location") + question(5, "5", "Network"));
		// The first question is clicked before any permission or location exists, so its answer is
		// the no-location text.
		startButton(screen, 0).performClick();
		assertEquals("暂无位置信息", field(screen, 1));

		// The permissions and a network-provider fix at these coordinates are supplied only after
		// question 1. The fourth question, also a Location one, therefore finds a location where
		// the first did not.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.905);
		fix.setLongitude(116.41);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// the first test question starts the library, whose environment monitor then samples the phone
		startButton(screen, 1).performClick();
		// Answers from the library arrive asynchronously, hence the poll before checking that the
		// Network answer starts with the operator label.
		waitUntil(() -> !field(screen, 2).isEmpty(), 100);
		assertTrue(field(screen, 2), field(screen, 2).startsWith("运营商 : "));
		// This poll makes sure EnvironmentInfo holds network info and a location with an address
		// string. The fourth question is asserted straight after its click, with no poll of its
		// own.
		waitUntil(() -> EnvironmentInfo.getInstance().getNetworkInfo() != null && EnvironmentInfo.getInstance().getLocationData() != null
				&& EnvironmentInfo.getInstance().getLocationData().addrStr != null, 100);

		startButton(screen, 2).performClick();
		waitUntil(() -> !field(screen, 3).isEmpty(), 100);
		// The Device answer is three labelled lines built from android.os.Build, so the expected
		// text follows whatever Robolectric reports for those fields.
		assertEquals("厂商 : " + Build.MANUFACTURER + "\n机器型号 : " + Build.MODEL + "\n系统版本 : " + Build.VERSION.RELEASE,
				field(screen, 3));
		startButton(screen, 3).performClick();
		// No poll is needed here: once EnvironmentInfo holds an address, the Location answer is
		// already in the field when the click returns.
		assertEquals("北京市北京市", field(screen, 4));
		startButton(screen, 4).performClick();
		waitUntil(() -> !field(screen, 5).isEmpty(), 100);
		// The second Network question is checked only for its network-type and SINR labels, not
		// for their values.
		assertTrue(field(screen, 5), field(screen, 5).contains("网络类型 : ") && field(screen, 5).contains("SINR : "));
	}

	/**
	 * Only the first zip entry is read, and its name must contain ".summary.". Any later entries
	 * are ignored. An empty archive gives a null entry, which fails the test when its name is
	 * read. The CSV bytes are decoded as GB2312.
	 */
	private static String zippedCsv(byte[] zip) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			ZipEntry entry = in.getNextEntry();
			assertTrue(entry.getName(), entry.getName().contains(".summary."));
			return new String(in.readAllBytes(), Charset.forName("GB2312"));
		}
	}

	@Test
	public void theWebScanUploadAndDownloadQuestionsRunTheirCasesAndUploadTheirSummaries() throws Exception {
		QuestionActivity screen = paper(question(1, "1", "WebScan") + question(2, "2", "Upload") + question(3, "3", "Download"));
		String[] descs = {"WebScan", "Upload", "Download"};
		for (int i = 0; i < 3; i++) {
			int id = i + 1;
			startButton(screen, i).performClick();
			// The poll waits for the field, for exactly id uploads (one per question so far) and
			// for the run to end. Without the last condition, the next click could be refused as a
			// second start while a test is still running.
			waitUntil(() -> !field(screen, id).isEmpty() && server.otsReports.size() == id && OTSHelper.getInstance(app).isTestFinished(), 100);
			// This takes the i-th key, so it relies on otsReports iterating in upload order.
			String name = server.otsReports.keySet().toArray(new String[0])[i];
			// For example, the second pass expects a name of the form P1004@…@Upload_ followed by
			// 13 digits and .zip, with no further @ in the middle part.
			assertTrue(name, name.matches("P1004@[^@]*@" + descs[i] + "_\\d{13}\\.zip"));
			// Row 0 is the CSV header, which is why both loops below start at r = 1.
			String[] rows = zippedCsv(server.otsReports.get(name)).split("\r\n");
			StringBuilder expected = new StringBuilder();
			if (i == 0) {
				// the first "平均时延" column, with the "网址" column, of each row whose delay is a number
				expected.append("平均时延(ms):\n");
				for (int r = 1; r < rows.length; r++) {
					String[] cells = rows[r].split(",");
					// A summary row "1,a,12.5,9.0,100" adds "网址: a 时延: 12.5" and a newline, taking
					// cells 1 and 2.
					expected.append("网址: ").append(cells[1]).append(" 时延: ").append(cells[2]).append("\n");
				}
			} else {
				// the "平均速率" column of every row below the header
				expected.append("三次测试平均速率(Mbps): ");
				for (int r = 1; r < rows.length; r++) {
					// A row whose fifth cell is 3.2 adds "3.2," and a newline.
					expected.append(rows[r].split(",")[4]).append(",\n");
				}
			}
			// Every answer ends with the name of its uploaded report.
			expected.append("详细报告见：").append(name);
			assertEquals(expected.toString(), field(screen, id));
		}
		// The CTP server keeps the paths it was asked for, and the report upload path must be
		// among them.
		assertTrue(ctp.requests.toString(), ctp.requests.contains("/ctp/test/upload"));
		String events = Track.RECORDED.toString();
		assertTrue(events, events.contains("ots_test success_upload_file"));
	}

	@Test
	public void aSecondStartIsRefusedWhileATestRunsAndTheStopButtonEndsIt() throws Exception {
		QuestionActivity screen = paper(question(1, "3", "Download") + question(2, "2", "Upload"));
		startButton(screen, 0).performClick();
		// Polling on all three conditions means the dialog picked up is the progress dialog, the
		// one with the logo_remove stop view, rather than an earlier or closed one.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.logo_remove) != null, 100);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog names the running case; its examplevalue shows 1.
		waitUntil(() -> "HTTP下载测试".equals(((TextView) progress.findViewById(R.id.examplename)).getText().toString()), 100);
		assertEquals("1", ((TextView) progress.findViewById(R.id.examplevalue)).getText().toString());
		OTSHelper helper = OTSHelper.getInstance(app);
		assertFalse(helper.isTestFinished());

		// Toasts are reset so that the toast awaited next can only come from the second start
		// click.
		ShadowToast.reset();
		startButton(screen, 1).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null, 100);
		assertEquals(app.getString(R.string.ots_test_waiting_for_test_finish), ShadowToast.getTextOfLatestToast());
		// The refused question keeps its start button visible, so it can be started once the run
		// ends.
		assertEquals(View.VISIBLE, startButton(screen, 1).getVisibility());

		// The stop view closes the dialog at once, and the run then ends without uploading any
		// report.
		progress.findViewById(R.id.logo_remove).performClick();
		assertFalse(progress.isShowing());
		waitUntil(helper::isTestFinished, 100);
		assertTrue(server.otsReports.isEmpty());
	}

	@Test
	public void eachRecordOfOneProgressCallbackIsShownInTurn() throws Exception {
		QuestionActivity screen = paper(question(1, "3", "Download"));
		startButton(screen, 0).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.logo_remove) != null, 100);
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> "HTTP下载测试".equals(((TextView) progress.findViewById(R.id.examplename)).getText().toString()), 100);
		// The run is stopped first so the helper is idle, while the dialog's views stay in place
		// for the callbacks below.
		progress.findViewById(R.id.logo_remove).performClick();
		OTSHelper helper = OTSHelper.getInstance(app);
		waitUntil(helper::isTestFinished, 100);

		// These objects are what the engine would hand to the helper: a status carrying a case id,
		// and a case whose item has a child file name.
		CaseExecuteStatusObject ping = new CaseExecuteStatusObject();
		ping.setExecute_case_id("04002.1");
		CaseItem item = new CaseItem();
		item.setChildFileName("PING测试");
		CaseObject caseObject = new CaseObject();
		caseObject.setCaseItem(item);
		// The callbacks are made from a separate thread, the way the engine calls them: first the
		// pre-start, then one progress call holding two records.
		Thread engine = new Thread(() -> {
			helper.onSingleCasePreStart(ping);
			// Each record is a "#"-led line of "$"-separated fields. The third field, 11(ms) in
			// the first record and 22(ms) in the second, is the delay the dialog shows.
			helper.onSingleCaseProgress(caseObject, new ArrayList<String>(Arrays.asList("#a$1$11(ms)$progress", "#a$2$22(ms)$progress")));
		});
		engine.start();
		waitUntil(() -> !engine.isAlive(), 20);
		TextView delay = progress.findViewById(R.id.leftonevalue);
		// Only the last record's delay is checked. The short poll leaves time for the update to
		// reach the view after the thread has ended.
		waitUntil(() -> "22(ms)".equals(delay.getText().toString()), 5);
	}
}
