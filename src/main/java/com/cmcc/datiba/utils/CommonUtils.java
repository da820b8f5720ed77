package com.cmcc.datiba.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmcc.framework.log.LogTracer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具方法.
 */
public class CommonUtils {
	private static final String TAG = CommonUtils.class.getSimpleName();

	/** 手机号: 11 digits starting with 1. */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1\\d{10}");
	}

	/**
	 * The phone's IMEI; where the system keeps it from apps, the device's Android id instead.
	 */
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (RuntimeException e) {
			LogTracer.printLogLevelDebug(TAG, "no IMEI: " + e);
		}
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	/** 今天的日期, yyyy-MM-dd. */
	public static String getToadyDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}
}
