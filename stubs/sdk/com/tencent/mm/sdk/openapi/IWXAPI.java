// Stand-in for the WeChat SDK, which is not served in this package.
package com.tencent.mm.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's API (not served in this package). There is no WeChat app here:
 * a request is answered later, on the main thread, as the app reports a share back, with the
 * user's answer that userAnswer holds (ERR_OK unless changed).
 */
public class IWXAPI {
	public static int userAnswer = BaseResp.ErrCode.ERR_OK;
	public static BaseReq lastReq;

	/**
	 * In the WeChat SDK, sendReq takes only the request; replies arrive through handleIntent with
	 * the handler.
	 */
	public boolean sendReq(BaseReq req, final IWXAPIEventHandler handler) {
		lastReq = req;
		final BaseResp resp = new BaseResp();
		resp.errCode = userAnswer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onResp(resp);
			}
		});
		return true;
	}
}
