/*
 * Holds one banner's title, read from the JSON "title" key, and stays empty when the key is
 * missing.
 */
package com.cmcc.datiba.bean;

import org.json.JSONObject;

/**
 * 首页 banner 信息.
 */
public class BannerInfoBean {
	private String mTitle = "";

	public void parseJson(JSONObject json) {
		mTitle = json.optString("title");
	}

	public String getTitle() {
		return mTitle;
	}
}
