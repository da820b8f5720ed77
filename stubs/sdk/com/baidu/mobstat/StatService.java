// Stand-in for Baidu Mobile Statistics, which is not served.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Baidu Mobile Statistics' StatService (the SDK is not served). It sends nothing:
 * it keeps its settings and each call it is told, as "call tag label", in RECORDED.
 */
public class StatService {
	public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());
	public static String appKey;
	public static String appChannel;

	private static void record(String... parts) {
		RECORDED.add(String.join(" ", parts));
	}

	public static void setAppKey(String key) {
		appKey = key;
	}

	/**
	 * Empty, like the setters below it, unlike Baidu's SDK, where it sets how long a session lasts
	 * once the app leaves the foreground.
	 */
	public static void setSessionTimeOut(int seconds) {
	}

	public static void setOn(Context context, int exceptionLog) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean wifiOnly) {
	}

	public static void setDebugOn(boolean debugOn) {
	}

	public static void setAppChannel(Context context, String channel, boolean withPreference) {
		appChannel = channel;
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("onEvent", eventId, label);
	}

	public static void onEventStart(Context context, String eventId, String label) {
		record("onEventStart", eventId, label);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		record("onEventEnd", eventId, label);
	}

	public static void onPageStart(Context context, String pageName) {
		record("onPageStart", pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		record("onPageEnd", pageName);
	}

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void onPause(Context context) {
		record("onPause");
	}
}
