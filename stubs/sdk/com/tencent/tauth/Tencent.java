// Stand-in for the QQ SDK, which is not served.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the QQ SDK's entry (not served). There is no QQ app here: a share is answered
 * later, on the main thread, as QQ reports it back, with the user's answer that userAnswer holds.
 */
public class Tencent {
	public static final int ANSWER_COMPLETE = 0;
	public static final int ANSWER_CANCEL = 1;
	public static final int ANSWER_ERROR = 2;
	public static int userAnswer = ANSWER_COMPLETE;
	public static Bundle lastParams;

	public static Tencent createInstance(String appId, Activity activity) {
		return new Tencent();
	}

	/**
	 * In the QQ SDK, sharing opens QQ, and the listener is called only after the activity's result
	 * is handed back to the SDK.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answer(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answer(params, listener);
	}

	private void answer(Bundle params, final IUiListener listener) {
		lastParams = params;
		final int answer = userAnswer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (answer == ANSWER_COMPLETE) {
					listener.onComplete(null);
				} else if (answer == ANSWER_CANCEL) {
					listener.onCancel();
				} else {
					listener.onError(new UiError(-1, "share failed"));
				}
			}
		});
	}
}
