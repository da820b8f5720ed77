/*
 * Runs the engine with its screen through Robolectric: the started AutoEngineViewContainer
 * activity, the floating button added by AutoEngineButtonService, notifications and toasts. Setup
 * binds the service into the shadow application so that the engine's bind reaches this instance,
 * and it unpacks the ping case into the cache folder. Other tests turn on report recording and
 * check the rows ReportDBCRUDUtil stores. They also cover UserBehaviorMonitor's LTE stay time and
 * the upgrade of a version-1 report database. Teardown turns recording off and closes the
 * singleton database so that no state carries into the next test.
 */
package com.chinamobile.ots.engine.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.db.dao.ReportDBCRUD;
import com.chinamobile.ots.engine.auto.db.tbbean.TDial;
import com.chinamobile.ots.engine.auto.db.tbbean.TPing;
import com.chinamobile.ots.engine.auto.db.tbbean.TTaskRecordInfo;
import com.chinamobile.ots.engine.auto.db.tbbean.TToolRecordInfo;
import com.chinamobile.ots.engine.auto.db.tbbean.TTrafficInfo;
import com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil;
import com.chinamobile.ots.engine.auto.db.util.UserBehaviorMonitor;
import com.chinamobile.ots.engine.auto.view.AutoEngineViewContainer;
import com.chinamobile.ots.engine.auto.view.button.AutoEngineButtonService;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.AssertUtils;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.ZipUtil;
import com.chinamobile.ots.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.ctp.CtpServer;

@RunWith(RobolectricTestRunner.class)
public class EngineScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created by setupService; its binder is what the shadow application returns for any bind to
	 * this service.
	 */
	private AutoEngineButtonService buttonService;
	private CtpServer ctp;
	private String ping;

	@Before
	public void screenServiceAndCases() throws Exception {
		ctp = new CtpServer(new File("target/cases/zip"));
		String port = String.valueOf(ctp.start(0));
		SagaUrl.updateIPAndPort("127.0.0.1", port);
		SagaUrl.updateReportIPAndPort("127.0.0.1", port);
		// Overlay drawing is allowed so that the service is permitted to add its floating button
		// window.
		ShadowSettings.setCanDrawOverlays(true);
		buttonService = Robolectric.setupService(AutoEngineButtonService.class);
		// Binds that name the service's component get the binder of this very instance, so the
		// button the engine shows is visible through buttonService's window manager.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AutoEngineButtonService.class),
				buttonService.onBind(null));
		AssertUtils.copyDateFromAssetToPhone(app, "Ots_ping.apk", app.getFilesDir() + "/Ots_ping.apk");
		OTSDirManager.initOTSRootDir();
		AssertUtils.copyDateFromAssetToPhone(app, "buildin.zip", app.getCacheDir() + "/buildin.zip");
		// The built-in cases are unpacked straight into the cache folder, and the ping case zip is
		// taken from there.
		ZipUtil.unZip(app.getCacheDir() + "/buildin.zip", app.getCacheDir().getPath());
		ping = app.getCacheDir() + "/OSQ.V1.0-04002.9003.zip";
	}

	@After
	public void stop() {
		// Recording is a setting on a singleton, so it is switched off here to keep it from
		// leaking into other tests.
		CaseExecutorConf.getInstance().setRecordToDB(false);
		// The database exists only in tests that called init, hence the null check before closing.
		if (ReportDBCRUDUtil.getInstance() != null) {
			ReportDBCRUDUtil.getInstance().close();
		}
		ctp.stop();
	}

	private ActivityController<AutoEngineViewContainer> startWithScreen(String... cases) {
		AutoEngineManager manager = new AutoEngineManager(app);
		manager.setAppID(app.getPackageName());
		manager.setLanguage("zh");
		// Passing true makes the engine start the screen activity; its intent is taken from the
		// shadow and used to build and resume the real activity.
		manager.startTestEngine("网络测试", new ArrayList<String>(Arrays.asList(cases)), true);
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(AutoEngineViewContainer.class.getName(), screen.getComponent().getClassName());
		return Robolectric.buildActivity(AutoEngineViewContainer.class, screen).setup();
	}

	/** The floating button, the window of its own that it shows in. */
	private List<View> floating() {
		List<View> buttons = new ArrayList<View>();
		// The shadowed window manager lists the views added to it, and only the Button among them
		// is the floating control.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(buttonService.getSystemService(WindowManager.class))).getViews()) {
			if (view instanceof Button) {
				buttons.add(view);
			}
		}
		return buttons;
	}

	private Notification notification() {
		List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		return all.isEmpty() ? null : all.get(0);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Native graphics are required so that drawing the decor view produces real pixels for the PNG
	 * written to target.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRunWithTheScreenShowsItsProgressRefusesBackAndStopsFromTheFloatingButton() throws Exception {
		ActivityController<AutoEngineViewContainer> controller = startWithScreen(ping, ping);
		AutoEngineViewContainer screen = controller.get();
		View root = screen.getWindow().getDecorView();
		// Waits until the executing list has more than one row, so the title and state texts are
		// filled in.
		AutoEngineTest.waitFor(() -> ((ListView) root.findViewById(R.id.ots_executing_list)).getCount() > 1, 30);
		assertEquals("快速测试", text(root, R.id.mainTitile));
		assertEquals("网络测试", text(root, R.id.ots_executing_title));
		// The state text starts with position 1 of 2 queued cases, followed by the case number.
		assertEquals("1/2  04002.9003  ×1", text(root, R.id.ots_executing_state));
		assertEquals("开始执行测试任务", notification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("测试正在执行", notification().extras.getString(Notification.EXTRA_TEXT));

		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/engine-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// Back while the run is going shows the running toast and leaves the activity open.
		screen.onBackPressed();
		AutoEngineTest.waitFor(() -> "测试正在执行".equals(ShadowToast.getTextOfLatestToast()), 5);
		assertFalse(screen.isFinishing());

		// Pausing removes the floating button, and resuming adds exactly one again.
		controller.pause();
		AutoEngineTest.waitFor(() -> floating().isEmpty(), 5);
		controller.resume();
		AutoEngineTest.waitFor(() -> floating().size() == 1, 5);
		Button stop = (Button) floating().get(0);
		assertEquals("停止", stop.getText().toString());
		// Clicking stop ends the run. The notification changes to the finished text and the button
		// reverts to the start label, while the state still reads 1/2 because the second case
		// never began.
		stop.performClick();
		AutoEngineTest.waitFor(() -> "测试任务完成".equals(notification().extras.getString(Notification.EXTRA_TEXT)), 30);
		AutoEngineTest.waitFor(() -> "开始".equals(stop.getText().toString()), 5);
		assertTrue(text(root, R.id.ots_executing_state).startsWith("1/2"));
		controller.pause().stop().destroy();
	}

	@Test
	public void withRecordingOnARunLeavesItsRowsInTheReportDatabaseAndTheScreenClosesAfterItsStay() throws Exception {
		// The report database needs mounted external storage, so the state is set before init.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReportDBCRUDUtil.init(app, "");
		CaseExecutorConf.getInstance().setRecordToDB(true);
		ActivityController<AutoEngineViewContainer> controller = startWithScreen(ping);
		// The task record row is awaited first; afterwards each table is expected to hold exactly
		// one row for this single ping run.
		AutoEngineTest.waitFor(() -> !ReportDBCRUDUtil.getInstance()
				.queryByCondition(new TTaskRecordInfo(), null, null, null, null, null, null).isEmpty(), 60);
		ReportDBCRUDUtil db = ReportDBCRUDUtil.getInstance();
		List<TPing> pings = db.queryByCondition(new TPing(), null, null, null, null, null, null);
		assertEquals(1, pings.size());
		List<TToolRecordInfo> tools = db.queryByCondition(new TToolRecordInfo(), null, "type=?", new String[] {"04002"}, null, null, null);
		assertEquals(1, tools.size());
		// Traffic rows are keyed by the day string that format5 gives for the current time.
		List<TTrafficInfo> days = db.queryByCondition(new TTrafficInfo(), null, "date=?",
				new String[] {DateFormater.format5(System.currentTimeMillis())}, null, null, null);
		assertEquals(1, days.size());
		// After a run with recording, the screen finishes by itself, and its last toast announces
		// that it closes after 3 seconds.
		AutoEngineTest.waitFor(() -> controller.get().isFinishing(), 15);
		assertEquals("测试完成，3 秒后关闭", ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
	}

	@Test
	public void aDialResultWithItsSecondsSuffixIsRecorded() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReportDBCRUDUtil.init(app, "");
		UserBehaviorMonitor monitor = new UserBehaviorMonitor(app);
		monitor.recordBeginningAction("05001");
		// The KPI fields carry an (s) suffix; one TDial row must still result after the monitor
		// was begun with 05001.
		monitor.insertKpiToDB("2.5(s)$30(s)$100%$28(s)", 1L);
		assertEquals(1, ReportDBCRUDUtil.getInstance().queryByCondition(new TDial(), null, null, null, null, null, null).size());
	}

	@Test
	public void aRunOnWifiAddsNoStayLeftFromAnEarlierRunOnLte() throws Exception {
		// The permission is granted before the monitor reads the data network type from
		// TelephonyManager.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
		// The active network is switched between the two recordings, so each begin/end pair is
		// measured on a different network.
		UserBehaviorMonitor monitor = new UserBehaviorMonitor(app, false);
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		monitor.recordBeginningAction("04002");
		// The 1100 ms sleep on LTE counts as 1 in getDurationStayLTE.
		Thread.sleep(1100);
		monitor.recordEndingAction();
		assertEquals(1, monitor.getDurationStayLTE());
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		monitor.recordBeginningAction("04002");
		monitor.recordEndingAction();
		// The Wi-Fi recording reports 0, so the earlier LTE value is not carried into it.
		assertEquals(0, monitor.getDurationStayLTE());
	}

	@Test
	public void aVersionOneDatabaseIsUpgradedKeepingItsRecords() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a second one, in another folder, is upgraded too
		for (String dir : new String[] {"/old/report_db", "/old2/report_db"}) {
			upgradeVersionOne(dir);
		}
	}

	/**
	 * Builds a version-1 file by hand: both tables without an appid column, one task row, and
	 * user_version set to 1. Opening it through ReportDBCRUD must then add appid to both tables,
	 * keep the row, and accept and find a new row by appid.
	 */
	private void upgradeVersionOne(String dir) {
		File file = new File(Environment.getExternalStorageDirectory() + dir);
		file.getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
		v1.execSQL("CREATE TABLE t_toolrecordinfo (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, time INTEGER, network TEXT,"
				+ " kpi REAL, p1 REAL, p2 REAL, p3 REAL, p4 REAL, reportpath TEXT)");
		v1.execSQL("CREATE TABLE t_taskrecordinfo (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, time TEXT, duration TEXT,"
				+ " uplink REAL, downlink REAL, trafficnetwork TEXT, staynetwork TEXT, gpscoordinate TEXT, storge INTEGER,"
				+ " successrate TEXT)");
		v1.execSQL("INSERT INTO t_taskrecordinfo (type, time, duration) VALUES ('04002', '1', '12')");
		// Without version 1 stored in the file, ReportDBCRUD would have no old version to upgrade
		// from.
		v1.setVersion(1);
		v1.close();

		ReportDBCRUD db = new ReportDBCRUD(app, dir);
		assertTrue(db.queryIsHasColumn(new TTaskRecordInfo(), "appid"));
		assertTrue(db.queryIsHasColumn(new TToolRecordInfo(), "appid"));
		List<TTaskRecordInfo> kept = db.queryAll(new TTaskRecordInfo(), null);
		assertEquals(1, kept.size());
		TToolRecordInfo tool = new TToolRecordInfo();
		tool.setType("04002");
		tool.setAppid("x");
		db.insert(tool, false);
		assertEquals(1, db.queryByCondition(new TToolRecordInfo(), null, "appid=?", new String[] {"x"}, null, null, null).size());
		db.close();
	}
}
