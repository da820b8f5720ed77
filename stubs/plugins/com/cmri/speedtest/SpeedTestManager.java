// Stand-in for the OTS speed test plug-in (an outside app, not to be had).
package com.cmri.speedtest;

import android.content.Context;
import android.os.Bundle;

import com.cmri.otsplugin.CapabilityTest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Measures the delay to the speed test server "serveraddress", then downloads from it and
 * uploads to it, each for half of "timeduration" seconds, and gives the rates.
 */
public class SpeedTestManager extends CapabilityTest {
	private static final int BLOCK_BYTES = 256 * 1024;

	private String setup4test(Context context, Bundle settings) {
		return setup(context, settings);
	}

	private void executeTest() {
		execute();
	}

	private void stopTask() {
		stop();
	}

	@Override
	protected String summaryHeader() {
		return "序号,测试时长(s),时延(ms),下行速率(Mbps),上行速率(Mbps)";
	}

	@Override
	protected String detailHeader() {
		return "方向,字节数,时长(s),速率(Mbps)";
	}

	private double transfer(String server, boolean upload, long millis) throws Exception {
		long bytes = 0, start = System.nanoTime(), end = System.currentTimeMillis() + millis;
		byte[] block = new byte[8192];
		while (System.currentTimeMillis() < end && !stopped) {
			HttpURLConnection connection = open(server + (upload ? "/ctp/test/upload" : "/ctp/test/download?bytes=" + BLOCK_BYTES));
			if (upload) {
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(BLOCK_BYTES);
				try (OutputStream out = connection.getOutputStream()) {
					for (int sent = 0; sent < BLOCK_BYTES; sent += block.length) {
						out.write(block);
					}
				}
				connection.getResponseCode();
				bytes += BLOCK_BYTES;
			} else {
				try (InputStream in = connection.getInputStream()) {
					for (int n; (n = in.read(block)) > 0; ) {
						bytes += n;
					}
				}
			}
			connection.disconnect();
		}
		double seconds = Math.max(1e-3, (System.nanoTime() - start) / 1e9);
		double mbps = bytes * 8 / 1024.0 / 1024.0 / seconds;
		detail((upload ? "上行" : "下行") + "," + bytes + "," + f(seconds) + "," + f(mbps));
		return mbps;
	}

	@Override
	protected void runTest() throws Exception {
		String server = url(para.getString("serveraddress"));
		long half = Math.max(1, para.optLong("timeduration", 30)) * 500;
		long start = System.nanoTime();
		HttpURLConnection probe = open(server + "/ctp/test/download?bytes=1");
		probe.getInputStream().close();
		double delay = (System.nanoTime() - start) / 1e6;
		double down = transfer(server, false, half);
		record("#down$" + f(delay) + "(ms)$0.00(Mbps)$" + f(down) + "(Mbps)$50.00(%)$progress");
		double up = transfer(server, true, half);
		record("#up$" + f(delay) + "(ms)$" + f(up) + "(Mbps)$" + f(down) + "(Mbps)$100.00(%)$progress");
		double seconds = (System.nanoTime() - start) / 1e9;
		summary("1," + f(seconds) + "," + f(delay) + "," + f(down) + "," + f(up));
		record("st|result|" + f(seconds) + "(s)$" + f(delay) + "(ms)$" + f(down) + "(Mbps)$" + f(up) + "(Mbps)|kpi");
	}
}
