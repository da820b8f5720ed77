// Stand-in for the OTS HTTP plug-in (an outside app, not to be had).
package com.cmri.http;

import android.content.Context;
import android.os.Bundle;

import com.cmri.otsplugin.CapabilityTest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads "url" (direction "download"), or uploads "filesize" MB to it (direction "upload"),
 * "repeat" times, and measures the first-byte delay, the time and the rate.
 */
public class HttpActivity extends CapabilityTest {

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
		return "序号,文件大小(MB),时延(ms),测试时长(s),平均速率(Mbps)";
	}

	@Override
	protected String detailHeader() {
		return summaryHeader();
	}

	@Override
	protected void runTest() throws Exception {
		boolean upload = "upload".equals(para.optString("direction"));
		String url = url(para.getString("url"));
		int repeat = Math.max(1, para.optInt("repeat", 1));
		long uploadBytes = (long) (para.optDouble("filesize", 1) * 1024 * 1024);
		double totalMb = 0, totalSeconds = 0, totalDelay = 0;
		int done = 0;
		for (int i = 1; i <= repeat && !stopped; i++) {
			long start = System.nanoTime();
			HttpURLConnection connection = open(url);
			long bytes = 0;
			double delay;
			if (upload) {
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(uploadBytes);
				byte[] block = new byte[8192];
				try (OutputStream out = connection.getOutputStream()) {
					delay = (System.nanoTime() - start) / 1e6;
					for (; bytes < uploadBytes && !stopped; bytes += block.length) {
						out.write(block, 0, (int) Math.min(block.length, uploadBytes - bytes));
					}
				}
				bytes = Math.min(bytes, uploadBytes);
				connection.getResponseCode();
			} else {
				try (InputStream in = connection.getInputStream()) {
					delay = (System.nanoTime() - start) / 1e6;
					byte[] block = new byte[8192];
					for (int n; !stopped && (n = in.read(block)) > 0; ) {
						bytes += n;
					}
				}
			}
			connection.disconnect();
			double seconds = Math.max(1e-3, (System.nanoTime() - start) / 1e9);
			double mb = bytes / 1024.0 / 1024.0;
			double mbps = mb * 8 / seconds;
			totalMb += mb;
			totalSeconds += seconds;
			totalDelay += delay;
			done++;
			String row = i + "," + f(mb) + "," + f(delay) + "," + f(seconds) + "," + f(mbps);
			detail(row);
			summary(row);
			record("#" + f(mb) + "(MB)$" + f(delay) + "(ms)$" + f(seconds) + "(s)$" + f(mbps) + "(Mbps)$" + f(100.0 * i / repeat) + "(%)$progress");
		}
		double avgRate = totalSeconds == 0 ? 0 : totalMb * 8 / totalSeconds;
		String avgDelay = f(done == 0 ? 0 : totalDelay / done);
		summary("平均," + f(totalMb / Math.max(1, done)) + "," + avgDelay + "," + f(totalSeconds) + "," + f(avgRate));
		record("http|result|" + f(totalMb) + "(MB)$" + avgDelay + "(ms)$" + f(totalSeconds) + "(s)$" + f(avgRate)
				+ "(Mbps)|kpi$" + f(100.0 * done / repeat) + "(%)$" + (done == repeat ? "success" : "fail"));
	}
}
