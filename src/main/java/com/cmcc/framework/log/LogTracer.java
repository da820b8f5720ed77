/*
 * Wraps android.util.Log: debug maps to Log.d, release to Log.i, and critical to Log.w.
 * String.valueOf turns a null message into "null" instead of failing.
 */
package com.cmcc.framework.log;

import android.util.Log;

/**
 * 日志输出工具, a thin wrapper over android.util.Log.
 */
public class LogTracer {
	private static final String TAG = "LogTracer";

	public static void printLogLevelDebug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void printLogLevelRelease(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void printLogLevelCritical(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void printException(Throwable e) {
		// Exceptions are always logged under the fixed tag, together with the stack trace.
		Log.e(TAG, String.valueOf(e), e);
	}
}
