/*
 * Shows short toasts, from a string resource or from literal text. Both overloads use
 * Toast.LENGTH_SHORT and the same null guard, so callers such as engine callbacks can pass
 * getActivity() without checking it first.
 */
package com.example.datiba.tools;

import android.content.Context;

/**
 * Shows short messages. A null context (a screen already gone) shows nothing.
 */
public class SystemInfo {

	public static void Toast(Context context, int resId) {
		if (context != null) {
			android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	public static void Toast(Context context, String text) {
		if (context != null) {
			android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
		}
	}
}
