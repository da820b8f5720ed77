/*
 * Shares a web-page URL through the WeChat SDK. The two public methods differ only in the scene,
 * either a chat session or the timeline. Both build a single request in share and send it together
 * with the handler.
 */
package com.cmcc.datiba.utils;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信分享: shares a web page to a friend or to the moments; WeChat's answer reaches handler.
 */
public class WeChatUtils {

	public static void share2Friend(Activity activity, String url, IWXAPIEventHandler handler) {
		share(url, BaseReq.SCENE_SESSION, handler);
	}

	public static void share2Moment(Activity activity, String url, IWXAPIEventHandler handler) {
		share(url, BaseReq.SCENE_TIMELINE, handler);
	}

	private static void share(String url, int scene, IWXAPIEventHandler handler) {
		BaseReq req = new BaseReq();
		req.webpageUrl = url;
		req.scene = scene;
		// A new IWXAPI is created for every request.
		new IWXAPI().sendReq(req, handler);
	}
}
