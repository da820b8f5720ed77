/*
 * Base for the Robolectric tests. Before each test it starts a DatibaServer on a free loopback
 * port, serving the data file, and points SerUrlS.SERVER_URL5 at it. After each test it stops that
 * server. A test can change the served data with data() and serve(). waitUntil lets background
 * work finish while moving the main looper's clock.
 */
package com.cmcc.datiba;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.datiba.utils.SerUrlS;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.smssdk.SMSSDK;
import stub.datiba.DatibaServer;

/**
 * Runs each test against a fresh datiba stub server on loopback, holding the data file's data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DatibaTestCase {
	public static final File DATA_FILE = new File("stubs/server/datiba-data.json");
	protected DatibaServer server;

	@Before
	public void startServer() throws Exception {
		// screens of earlier tests that were never destroyed leave their SMS handlers behind
		SMSSDK.unregisterAllEventHandler();
		server = new DatibaServer(DATA_FILE);
		// start(0) takes any free port and returns the base URL, which replaces the app's server
		// address so every request in the test reaches this server.
		SerUrlS.SERVER_URL5 = server.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The data file's data, for a test to change and serve with serve(). */
	protected static JSONObject data() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8));
	}

	/** Restarts the stub server on other data. */
	protected void serve(JSONObject data) throws Exception {
		server.stop();
		// The changed data goes to a new temp file, so DATA_FILE stays unchanged for every other
		// test; SERVER_URL5 is set again because the new server gets a new port.
		File file = File.createTempFile("datiba-data", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		server = new DatibaServer(file);
		SerUrlS.SERVER_URL5 = server.start(0);
	}

	/** Runs the main looper, with its clock, until done holds; fails after 10 s. */
	public static void waitUntil(BooleanSupplier done) {
		waitUntil(done, 10);
	}

	/** Runs the main looper, with its clock, until done holds; fails after the given seconds. */
	public static void waitUntil(BooleanSupplier done, int seconds) {
		// The deadline is on wall-clock time, not the looper clock, which idleFor moves much
		// faster; with seconds 10 the end is now plus 10000 ms.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Each round runs the main looper's due tasks and moves its clock 100 ms, so delayed
			// posts fire; the 10 ms real sleep gives HTTP threads time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
