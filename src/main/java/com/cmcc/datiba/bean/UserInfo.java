/*
 * Holds the current user, whose logged-in state depends only on a non-empty user id. parseJson
 * fills the id, phone and type but never the reward balance, which only setRewardBalance changes
 * and clear resets to "0".
 */
package com.cmcc.datiba.bean;

import org.json.JSONObject;

/**
 * 当前用户信息. A logged-out user has empty fields.
 */
public class UserInfo {
	private String mUserId = "";
	private String mMobilePhone = "";
	private String mUserType = "";
	private String mRewardBalance = "0";

	/** Fills the user from the server's user record: the user is then logged in. */
	public void parseJson(JSONObject json) {
		// A record without "userId" leaves the id empty, so the user is still not logged in.
		mUserId = json.optString("userId");
		mMobilePhone = json.optString("mobilePhone");
		mUserType = json.optString("userType");
	}

	/** Logs the user out. */
	public void clear() {
		mUserId = "";
		mMobilePhone = "";
		mUserType = "";
		mRewardBalance = "0";
	}

	public boolean isLogin() {
		return mUserId.length() > 0;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getMobilePhone() {
		return mMobilePhone;
	}

	public String getUserType() {
		return mUserType;
	}

	public String getRewardBalance() {
		return mRewardBalance;
	}

	public void setRewardBalance(String rewardBalance) {
		mRewardBalance = rewardBalance;
	}
}
