// Stand-in for the Weibo share SDK, which is not served.
package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's handlers (not served). */
public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse response);
	}
}
