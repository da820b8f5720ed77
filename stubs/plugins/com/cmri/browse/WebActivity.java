// Stand-in for the OTS web browse plug-in (an outside app, not to be had).
package com.cmri.browse;

import android.content.Context;
import android.os.Bundle;

import com.cmri.otsplugin.CapabilityTest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Loads each page of "linkname" (comma-separated) "runtime" rounds, and times the whole page and
 * its first 80 per cent.
 */
public class WebActivity extends CapabilityTest {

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
		return "序号,网址,平均时延(ms),80%时延(ms),成功率(%)";
	}

	@Override
	protected String detailHeader() {
		return "轮次,网址,结果,时延(ms),80%时延(ms),大小(KB)";
	}

	@Override
	protected void runTest() throws Exception {
		String[] sites = para.getString("linkname").split(",");
		int rounds = Math.max(1, para.optInt("runtime", 1));
		double[] delays = new double[sites.length];
		double[] delays80 = new double[sites.length];
		int[] successes = new int[sites.length];
		int loads = 0, total = sites.length * rounds;
		for (int round = 1; round <= rounds && !stopped; round++) {
			for (int s = 0; s < sites.length && !stopped; s++) {
				long start = System.nanoTime();
				double delay80 = 0;
				boolean ok;
				int size = 0;
				try {
					HttpURLConnection connection = open(url(sites[s]));
					int length = connection.getContentLength();
					ByteArrayOutputStream page = new ByteArrayOutputStream();
					try (InputStream in = connection.getInputStream()) {
						byte[] block = new byte[4096];
						for (int n; (n = in.read(block)) > 0; ) {
							page.write(block, 0, n);
							if (delay80 == 0 && length > 0 && page.size() >= length * 0.8) {
								delay80 = (System.nanoTime() - start) / 1e6;
							}
						}
					}
					size = page.size();
					ok = connection.getResponseCode() < 400;
				} catch (java.io.IOException e) {
					ok = false;
				}
				double delay = (System.nanoTime() - start) / 1e6;
				if (delay80 == 0) {
					delay80 = delay;
				}
				loads++;
				if (ok) {
					successes[s]++;
					delays[s] += delay;
					delays80[s] += delay80;
				}
				double rate = size / 1024.0 / Math.max(1e-3, delay / 1000);
				detail(round + "," + sites[s].trim() + "," + (ok ? "success" : "fail") + "," + f(delay) + "," + f(delay80) + "," + f(size / 1024.0));
				record("#" + loads + "$" + sites[s].trim() + "$" + f(delay) + "(ms)$" + f(delay80) + "(ms)$" + f(rate)
						+ "(KB/s)$" + (ok ? "success" : "fail") + "$" + f(100.0 * loads / total) + "(%)|progress");
			}
		}
		int ok = 0;
		double delay = 0, delay80 = 0;
		for (int s = 0; s < sites.length; s++) {
			ok += successes[s];
			delay += delays[s];
			delay80 += delays80[s];
			summary((s + 1) + "," + sites[s].trim() + "," + f(successes[s] == 0 ? 0 : delays[s] / successes[s]) + ","
					+ f(successes[s] == 0 ? 0 : delays80[s] / successes[s]) + "," + f(100.0 * successes[s] / rounds));
		}
		record("browse|result|" + rounds + "$" + f(100.0 * ok / Math.max(1, loads)) + "(%)$" + f(ok == 0 ? 0 : delay / ok)
				+ "(ms)$" + f(ok == 0 ? 0 : delay80 / ok) + "(ms)|kpi$" + (ok == loads && loads == total ? "success" : "fail"));
	}
}
