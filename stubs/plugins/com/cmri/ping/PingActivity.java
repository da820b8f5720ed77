// Stand-in for the OTS ping plug-in (an outside app, not to be had).
package com.cmri.ping;

import android.content.Context;
import android.os.Bundle;

import com.cmri.otsplugin.CapabilityTest;

import java.net.InetAddress;

/**
 * Pings each address of "addr" (comma-separated) "repeat" times, "taskinterval" seconds apart,
 * with an echo request or a connection attempt (InetAddress.isReachable) of "timeout" seconds.
 */
public class PingActivity extends CapabilityTest {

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
		return "序号,目标地址,测试次数,成功率(%),平均时延(ms)";
	}

	@Override
	protected String detailHeader() {
		return "目标地址,序号,结果,时延(ms)";
	}

	@Override
	protected void runTest() throws Exception {
		String[] addresses = para.getString("addr").split(",");
		int repeat = Math.max(1, para.optInt("repeat", 4));
		long interval = para.optLong("taskinterval", 1) * 1000;
		int timeout = para.optInt("timeout", 60) * 1000;
		int tests = 0, successes = 0;
		double totalDelay = 0;
		for (String address : addresses) {
			for (int i = 1; i <= repeat && !stopped; i++) {
				long start = System.nanoTime();
				boolean ok;
				try {
					ok = InetAddress.getByName(address.trim()).isReachable(timeout);
				} catch (java.io.IOException e) {
					ok = false;
				}
				double delay = (System.nanoTime() - start) / 1e6;
				tests++;
				if (ok) {
					successes++;
					totalDelay += delay;
				}
				detail(address + "," + i + "," + (ok ? "success" : "fail") + "," + f(delay));
				record("#" + address + "$" + i + "$" + f(delay) + "(ms)$" + f(100.0 * tests / (addresses.length * repeat)) + "(%)$progress");
				if (i < repeat && !stopped) {
					Thread.sleep(interval);
				}
			}
		}
		double rate = tests == 0 ? 0 : 100.0 * successes / tests;
		double avg = successes == 0 ? 0 : totalDelay / successes;
		summary("1," + String.join(" ", addresses) + "," + tests + "," + f(rate) + "," + f(avg));
		record("ping|result|" + addresses.length + "$" + tests + "$" + f(rate) + "(%)$" + f(avg) + "(ms)|kpi");
	}
}
