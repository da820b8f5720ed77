// Stand-in for the WeChat SDK, which is not served in this package.
package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's request (not served in this package): a web page to share. */
public class BaseReq {
	public static final int SCENE_SESSION = 0;
	public static final int SCENE_TIMELINE = 1;

	public String webpageUrl;
	public int scene;
}
