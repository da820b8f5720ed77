// Stand-in for the OTS capability plug-ins (outside apps, not to be had): the part they share.
package com.cmri.otsplugin;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A capability plug-in as the engine drives it by reflection: setup4test reads the case's
 * parameters (taskitempara of its Case<NAME>.json, or the given JSON), executeTest runs the test
 * on a thread of its own, checkStatus2 gives the status records so far (progress records, then
 * the final "...|result|...|kpi" record), isTestFinish tells the end, stopTask ends it early.
 * The summary and detail reports (CSV, GB2312) are written before the end is told.
 */
public abstract class CapabilityTest {
	private final List<String> status = new ArrayList<String>();
	private final List<String> detail = new ArrayList<String>();
	private final List<String> summary = new ArrayList<String>();
	private volatile boolean finished = false;
	protected volatile boolean stopped = false;
	protected JSONObject para;
	private String summaryPath;
	private String detailPath;
	private String serverIp;
	private String serverPort;
	private Thread worker;

	/** Runs the test, adding records and report rows; the reports' headers are given by them. */
	protected abstract void runTest() throws Exception;

	protected abstract String summaryHeader();

	protected abstract String detailHeader();

	/** Reads the case's parameters; "<reason>|fail" when there are none. */
	protected String setup(Context context, Bundle settings) {
		try {
			String json = settings.getString("taskItemParam");
			String path = settings.getString("taskItemParamPath");
			if ((json == null || json.isEmpty()) && path != null && new File(path).isFile()) {
				json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
			}
			para = new JSONObject(json).getJSONObject("taskitempara");
		} catch (JSONException | IOException | NullPointerException e) {
			return "no parameters|fail";
		}
		summaryPath = settings.getString("taskItemOutputPath");
		detailPath = settings.getString("taskItemOutputDetailReportPath");
		serverIp = settings.getString("OTSCloudServerIP");
		serverPort = settings.getString("OTSCloudServerPort");
		return "success";
	}

	protected void execute() {
		worker = new Thread(() -> {
			try {
				runTest();
			} catch (Exception e) {
				record("#" + e.getMessage() + "$fail");
			}
			write(detailPath, detailHeader(), detail);
			write(summaryPath, summaryHeader(), summary);
			finished = true;
		}, getClass().getSimpleName());
		worker.start();
	}

	protected synchronized void summary(String row) {
		summary.add(row);
	}

	protected synchronized void record(String statusRecord) {
		status.add(statusRecord);
	}

	protected synchronized void detail(String row) {
		detail.add(row);
	}

	public boolean isTestFinish() {
		return finished;
	}

	public synchronized ArrayList<String> checkStatus2() {
		return new ArrayList<String>(status);
	}

	public void teardown4test() {
		if (worker != null) {
			try {
				worker.join(10000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	protected void stop() {
		stopped = true;
	}

	/** A URL of the parameters: one that starts with "/" is on the OTS server; "http://" is added when there is no scheme. */
	protected String url(String value) {
		String trimmed = value.trim();
		return trimmed.startsWith("/") ? "http://" + serverIp + ":" + serverPort + trimmed
				: trimmed.contains("://") ? trimmed : "http://" + trimmed;
	}

	protected static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		return connection;
	}

	protected static String f(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private static void write(String path, String header, List<String> rows) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write((header + "\r\n").getBytes(Charset.forName("GB2312")));
			for (String row : rows) {
				out.write((row + "\r\n").getBytes(Charset.forName("GB2312")));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
