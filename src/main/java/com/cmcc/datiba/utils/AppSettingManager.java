/*
 * Keeps the last sign-in date in a private preferences file, so the date survives restarts.
 */
package com.cmcc.datiba.utils;

import android.content.Context;

/**
 * 应用设置: what the app remembers between runs.
 */
public class AppSettingManager {
	private static final String PREFERENCE_NAME = "app_setting";
	private static final String KEY_SIGN_IN_DATE = "sign_in_date";

	public static void saveSignInDate(Context context, String date) {
		// commit writes synchronously before it returns, so a read made right afterwards sees the
		// new date.
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_SIGN_IN_DATE, date).commit();
	}

	public static String getSignInDate(Context context) {
		// Returns an empty string until a date has been saved at least once.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
				.getString(KEY_SIGN_IN_DATE, "");
	}
}
