/*
 * Small helpers: a phone-number check, a device id with two fallbacks, today's date as text, and
 * copying an asset file to storage. Each method is static and keeps no state, apart from the saved
 * device id in the getImei fallback.
 */
package com.cmcc.datiba.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.chinamobile.ots.util.common.AssertUtils;
import com.cmcc.framework.log.LogTracer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 常用工具方法.
 */
public class CommonUtils {
	private static final String TAG = CommonUtils.class.getSimpleName();

	/** 手机号: 11 digits starting with 1. */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string to fit the pattern, so twelve digits, or eleven digits
		// starting with 2, fail; null gives false.
		return mobiles != null && mobiles.matches("1\\d{10}");
	}

	/**
	 * The phone's IMEI; where the system keeps it from apps, the device's Android id, or else an id
	 * made once for this installation.
	 */
	public static String getImei(Context context) {
		String imei = null;
		try {
			// getDeviceId can throw where the phone permission is missing; the error is logged and
			// the next source is tried.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (RuntimeException e) {
			LogTracer.printLogLevelDebug(TAG, "no IMEI: " + e);
		}
		// A null or empty IMEI falls through to ANDROID_ID.
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(imei)) {
			SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
			imei = preferences.getString("device_id", "");
			// On the first call without either id, a random UUID is made and saved; later calls
			// return that saved value.
			if (imei.length() == 0) {
				imei = UUID.randomUUID().toString();
				// commit writes before the method returns, so the next call reads the same id.
				preferences.edit().putString("device_id", imei).commit();
			}
		}
		return imei;
	}

	/** 今天的日期, yyyy-MM-dd. */
	public static String getToadyDate() {
		// Locale.CHINA sets the locale for formatting; the time zone is still the device's
		// default.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** Copies the asset to outPath, making its folders. */
	public static void copyAssetsFileToSD(Context context, String assetName, String outPath) {
		try {
			AssertUtils.copyDateFromAssetToPhone(context, assetName, outPath);
		} catch (IOException e) {
			// A failed copy is only printed, so callers cannot tell that it failed.
			e.printStackTrace();
		}
	}
}
