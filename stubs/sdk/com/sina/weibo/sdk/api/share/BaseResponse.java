// Stand-in for the Weibo share SDK, which is not served.
package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's response (not served): errCode 0 ok, 1 cancel, 2 fail. */
public class BaseResponse {
	public int errCode;
}
