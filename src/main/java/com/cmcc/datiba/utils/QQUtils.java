/*
 * Shares a URL through the Tencent SDK, either to a QQ chat or to QQ zone. Both paths build the
 * same parameter Bundle, which holds only the target URL. A new Tencent instance is created with
 * the app id on every call.
 */
package com.cmcc.datiba.utils;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ 分享: shares a link to a QQ friend or to the QQ zone; QQ's answer reaches listener.
 */
public class QQUtils {
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	private static Bundle shareParams(String url) {
		Bundle params = new Bundle();
		// Only the target link is set; no title or summary goes with it.
		params.putString("targetUrl", url);
		return params;
	}

	public static void share2QQ(Activity activity, String url, IUiListener listener) {
		Tencent.createInstance(QQ_APP_ID, activity).shareToQQ(activity, shareParams(url), listener);
	}

	public static void share2QQzone(Activity activity, String url, IUiListener listener) {
		Tencent.createInstance(QQ_APP_ID, activity).shareToQzone(activity, shareParams(url), listener);
	}
}
