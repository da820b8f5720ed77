// Stand-in for the MA track SDK, which is not served.
package com.stonesun.mandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the MA track SDK (not served). It sends nothing: it keeps each call it is told,
 * as "call tag name", in RECORDED.
 */
public class Track {
	public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

	private static void record(String call, String... values) {
		StringBuilder line = new StringBuilder(call);
		for (String value : values) {
			if (value != null && value.length() > 0) {
				line.append(' ').append(value);
			}
		}
		RECORDED.add(line.toString());
	}

	public static void init(Context context) {
		record("init");
	}

	public static void onEvent(Context context, String... values) {
		record("onEvent", values);
	}

	public static void onEventStart(Context context, String... values) {
		record("onEventStart", values);
	}

	public static void onEventEnd(Context context, String tag, String name) {
		record("onEventEnd", tag, name);
	}

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void onPause(Context context) {
		record("onPause");
	}

	public static void onError(Context context) {
		record("onError");
	}
}
