// Stand-in for the Weibo share SDK, which is not served.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Weibo SDK's share API (not served). There is no Weibo app here: a share is
 * answered later, on the main thread, as Weibo reports it back, with the user's answer that
 * userAnswer holds (0 ok unless changed).
 */
public class IWeiboShareAPI {
	public static int userAnswer = 0;
	public static String lastText;

	public static IWeiboShareAPI createWeiboAPI(Activity activity, String appKey) {
		return new IWeiboShareAPI();
	}

	/**
	 * Weibo's SDK takes a request object here; the response comes back through
	 * handleWeiboResponse.
	 */
	public boolean sendRequest(Activity activity, String text, final IWeiboHandler.Response handler) {
		lastText = text;
		final BaseResponse response = new BaseResponse();
		response.errCode = userAnswer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onResponse(response);
			}
		});
		return true;
	}
}
