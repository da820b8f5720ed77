// Stand-in for the WeChat SDK, which is not served in this package.
package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's response (not served in this package). */
public class BaseResp {
	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
