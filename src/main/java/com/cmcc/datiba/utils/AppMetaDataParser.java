/*
 * Reads values from the application's manifest meta-data. Every getter reads the Bundle afresh
 * through getMetaData, which never returns null. A missing key, or no meta-data at all, therefore
 * gives the getter's default: an empty string, or false.
 */
package com.cmcc.datiba.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cmcc.framework.log.LogTracer;

/**
 * Reads the application's meta-data from the manifest.
 */
public class AppMetaDataParser {
	private static final String TAG = AppMetaDataParser.class.getSimpleName();

	private static Bundle getMetaData(Context context) {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// The field is null when the manifest has no meta-data entries; returning an empty
			// Bundle keeps the getters free of null checks.
			return metaData == null ? new Bundle() : metaData;
		} catch (PackageManager.NameNotFoundException e) {
			LogTracer.printException(e);
			// If the app's own package is not found, the error is logged and every getter returns
			// its default.
			return new Bundle();
		}
	}

	/** "Mob" when SMS codes go through the Mob SDK; otherwise the datiba server sends them. */
	public static String getShortMessageChannel(Context context) {
		return getMetaData(context).getString("SHORT_MESSAGE_CHANNEL", "");
	}

	public static String getDataStatisticsAppKey(Context context) {
		return getMetaData(context).getString("DATA_STATISTICS_APP_KEY", "");
	}

	public static boolean getIsDataStatisticsCollect(Context context) {
		// A value stored under this key with a type other than boolean also yields false.
		return getMetaData(context).getBoolean("DATA_STATISTICS_COLLECT", false);
	}

	public static String getAppChannel(Context context) {
		return getMetaData(context).getString("APP_CHANNEL", "");
	}
}
