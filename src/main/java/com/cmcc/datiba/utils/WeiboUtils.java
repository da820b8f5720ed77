/*
 * Posts a URL to Weibo through its SDK. A new share API object is created with the app key on
 * every call, and the response object receives the result.
 */
package com.cmcc.datiba.utils;

import android.app.Activity;

import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

/**
 * 微博分享: posts a link to Weibo; Weibo's answer reaches response.
 */
public class WeiboUtils {
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

	public static void share2Weibo(Activity activity, String url, IWeiboHandler.Response response) {
		IWeiboShareAPI.createWeiboAPI(activity, WEIBO_APP_KEY).sendRequest(activity, url, response);
	}
}
