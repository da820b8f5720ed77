/*
 * Holds one record of a project the user answered, reading Pr_Code, Pr_Name and AnswerTime from
 * JSON; any missing key leaves an empty string.
 */
package com.cmcc.datiba.bean;

import org.json.JSONObject;

/**
 * 用户参与过的问卷记录.
 */
public class RecordProjectInfo {
	private String mPrCode = "";
	private String mPrName = "";
	private String mAnswerTime = "";

	public void parseJson(JSONObject json) {
		mPrCode = json.optString("Pr_Code");
		mPrName = json.optString("Pr_Name");
		mAnswerTime = json.optString("AnswerTime");
	}

	public String getPrCode() {
		return mPrCode;
	}

	public String getPrName() {
		return mPrName;
	}

	public String getAnswerTime() {
		return mAnswerTime;
	}
}
