/*
 * Starts the app under Robolectric: it resolves the launcher activity from the manifest's launch
 * intent and sets it up. It then waits for the first list refresh to end and lets the main looper
 * settle before saving the drawn screen and printing every shown text, any showing dialog and the
 * spinner state. When the start.walk system property is set and a list exists, walk() starts a
 * local CtpServer and GeocoderServer and feeds a location fix. It then goes through two surveys
 * with open, runNetworkTests and submit. Last, the events recorded by the tracking and statistics
 * classes are printed.
 */
package com.cmcc.datiba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.ots.OTSLibraryTest;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.cmcc.datiba.activity.QuestionActivity;
import com.cmcc.datiba.utils.OTSHelper;
import com.example.datiba.servey.R;
import com.example.datiba.utils.SerUrlS;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ctp.CtpServer;
import stub.geocoder.GeocoderServer;

/**
 * The start command's launcher (start.sh runs it): starts the app as Android does, the
 * manifest's Application and then its launcher activity, against the datiba server that
 * SerUrlS names; prints the texts that the screen shows and draws it to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("datiba server: " + SerUrlS.SERVER_URL5);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The launcher comes from the manifest rather than a fixed class; asSubclass throws if the
		// named class is not an Activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		// findList returns null when the screen has no pull-to-refresh list, which the wait below
		// accepts at once.
		PullToRefreshListView list = findList(screen);
		DatibaTestCase.waitUntil(() -> list == null || !list.isRefreshing());
		// Two more seconds on the main looper let posted UI work finish before the screen is
		// drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// The qualifiers give a 360 by 640 dp screen at hdpi, that is 1.5 pixels per dp, so about
		// 540 by 960 pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The stream is closed by try-with-resources; the target directory has to exist already.
		try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (screenshot: target/app-start.png)");
		printTexts(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog is printed only while it is still showing, not merely because one was created.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			printTexts(dialog.getWindow().getDecorView());
		}
		System.out.println("== spinner " + (list != null && list.isRefreshing() ? "running" : "stopped"));
		// Boolean.getBoolean reads the system property start.walk; without a list there is nothing
		// to walk.
		if (Boolean.getBoolean("start.walk") && list != null) {
			walk(activity, list.getRefreshableView());
		}
		System.out.println("== MA track events: " + com.stonesun.mandroid.Track.RECORDED);
		System.out.println("== Baidu statistics events: " + com.baidu.mobstat.StatService.RECORDED);
	}

	/** Taps the all-projects row at position (P1001 is 5, P1002 is 6) and starts what it opens. */
	private static Activity open(Activity home, ListView list, int position) throws Exception {
		ShadowToast.reset();
		// The click passes a null view and uses the position as the id.
		list.performItemClick(null, position, position);
		// Either a started activity or a toast ends the wait; peek leaves the intent for
		// getNextStartedActivity to take.
		DatibaTestCase.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		Intent next = shadowOf(home).getNextStartedActivity();
		if (next == null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
			return null;
		}
		// Loading through AppStart's class loader keeps the activity class inside the same
		// Robolectric sandbox.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName(), true,
				AppStart.class.getClassLoader()).asSubclass(Activity.class), next).setup().get();
		System.out.println("== " + screen.getClass().getSimpleName());
		printTexts(screen.getWindow().getDecorView());
		return screen;
	}

	private static void submit(Activity screen, String... answers) {
		for (int i = 0; i < answers.length; i++) {
			((EditText) screen.findViewById((i + 1) * 10)).setText(answers[i]);
		}
		// The toast is reset so that only the toast from this submit ends the wait.
		ShadowToast.reset();
		screen.findViewById(R.id.button_submit_answer).performClick();
		DatibaTestCase.waitUntil(() -> ShadowToast.getLatestToast() != null);
		System.out.println("== answers " + Arrays.toString(answers) + ", submit: " + ShadowToast.getTextOfLatestToast());
	}

	/** Presses the start button of each network-test question (3 to 8) and prints its field. */
	private static void runNetworkTests(Activity questions) {
		LinearLayout all = questions.findViewById(R.id.layout_questions);
		// Children 0 and 1 are skipped, so the first question handled is 3 at child 2; id is the
		// question number.
		for (int i = 2; i < all.getChildCount(); i++) {
			int id = i + 1;
			// Question 5 waits until the location fix has an address before its start button is
			// pressed.
			if (id == 5) {
				quietly(() -> EnvironmentInfo.getInstance().getLocationData() != null
						&& EnvironmentInfo.getInstance().getLocationData().addrStr != null);
			}
			all.getChildAt(i).findViewById(R.id.button_start_test).performClick();
			// Question 8 waits for its HTTP download dialog, presses its stop control, and starts
			// the test again once the helper reports it finished.
			if (id == 8) {
				quietly(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& ShadowDialog.getLatestDialog().findViewById(R.id.examplename) instanceof TextView
						&& "HTTP下载测试".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.examplename)).getText().toString()));
				System.out.println("== test dialog");
				printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
				ShadowDialog.getLatestDialog().findViewById(R.id.logo_remove).performClick();
				System.out.println("== stop pressed; start shown again: " + all.getChildAt(i).findViewById(R.id.button_start_test).isShown());
				quietly(() -> OTSHelper.getInstance(questions).isTestFinished());
				all.getChildAt(i).findViewById(R.id.button_start_test).performClick();
			}
			EditText field = questions.findViewById(id * 10);
			// Waits until the field shows a result and the helper reports the test finished, or
			// gives up quietly and prints whatever is there.
			quietly(() -> field.getText().length() > 0 && OTSHelper.getInstance(questions).isTestFinished());
			System.out.println("== question " + id + ": " + field.getText());
		}
	}

	/** Runs the main looper until done holds, for at most 100 s; the walk goes on either way. */
	private static void quietly(java.util.function.BooleanSupplier done) {
		try {
			DatibaTestCase.waitUntil(done, 100);
		} catch (AssertionError slow) {
			// the walk prints what the screen shows by then
		}
	}

	/** The start's walk (./start.sh --walk) through two surveys and their network tests. */
	private static void walk(Activity home, ListView list) throws Exception {
		CtpServer ctp = new CtpServer(new File("target/cases/zip"));
		GeocoderServer geocoder = new GeocoderServer(new File("stubs/server/geocoder-data.json"));
		// Both servers take free ports, and the library's URLs are pointed at them.
		OTSLibraryTest.useStandIns(String.valueOf(ctp.start(0)), geocoder.start(0));
		// The permission and a network-provider fix at 22.54, 114.06 give question 5 a location
		// for the geocoder to name.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(114.06);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
		// Row 6 opens a screen whose start-answer button sends the intent that QuestionActivity is
		// then built from.
		Activity words = open(home, list, 6);
		words.findViewById(R.id.button_start_answer).performClick();
		Intent next = shadowOf(words).getNextStartedActivity();
		Activity questions = Robolectric.buildActivity(QuestionActivity.class, next).setup().get();
		System.out.println("== QuestionActivity");
		printTexts(questions.getWindow().getDecorView());
		runNetworkTests(questions);
		submit(questions, "移动网络", "13800138000");

		// Row 5 is answered twice with different values and opened a third time to print what it
		// shows afterwards.
		Activity first = open(home, list, 5);
		submit(first, "500", "增加班次");
		submit(first, "45", "增加班次");
		open(home, list, 5);
		// The helper is closed before the servers it talks to are stopped.
		OTSHelper.getInstance(home).close();
		ctp.stop();
		geocoder.stop();
	}

	private static PullToRefreshListView findList(View view) {
		if (view instanceof PullToRefreshListView) {
			return (PullToRefreshListView) view;
		}
		// The search goes depth-first in child order, so the first list found wins; for a view
		// that is not a group the loop never runs.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			PullToRefreshListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private static void printTexts(View view) {
		// A hidden view ends the whole subtree, so nothing beneath it prints.
		if (!view.isShown()) {
			return;
		}
		// TextView includes subclasses such as EditText and Button, so field contents and button
		// labels print too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
