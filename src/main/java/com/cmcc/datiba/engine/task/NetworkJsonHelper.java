/*
 * Builds the form for each request as an ordered name-to-value map. DTBHttpRequest encodes the map
 * in iteration order, and the LinkedHashMap keeps that order equal to the order of the arguments.
 * The field names are the server's, so user ids go out as "uid" whatever the Java parameter is
 * called. Integer arguments such as page and type are turned into their decimal text.
 */
package com.cmcc.datiba.engine.task;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the form parameters of each request, named as the server reads them.
 */
public class NetworkJsonHelper {

	/**
	 * Pairs each name with the value after it. An odd last name is dropped, so ("a", "1", "b")
	 * gives {a=1}. A repeated name keeps its first position and takes the later value. Null values
	 * stay in the map and are sent as empty strings.
	 */
	private static Map<String, String> form(String... namesAndValues) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			form.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return form;
	}

	/**
	 * Builds the same form as generateUserId.
	 */
	public static Map<String, String> generateGetAllTaskTagged(String uid) {
		return form("uid", uid);
	}

	public static Map<String, String> generateSubmitResultJson(String prCode, String isTag, String sCode,
			String sampleState, String ipAddress, String beginTime, String endTime, String resultField,
			String resultValue, String sampleId, String sLocation, String eLocation, String perPageTime,
			String userId, String interruptPageId) {
		// userId is sent under the name "uid", and the fifteen fields go out in this order.
		return form("prCode", prCode, "isTag", isTag, "sCode", sCode, "sampleState", sampleState,
				"ipAddress", ipAddress, "beginTime", beginTime, "endTime", endTime, "resultField", resultField,
				"resultValue", resultValue, "sampleId", sampleId, "sLocation", sLocation, "eLocation", eLocation,
				"perPageTime", perPageTime, "uid", userId, "interruptPageId", interruptPageId);
	}

	public static Map<String, String> generateGetJsonProject(String uid, int page, String userType) {
		// For example, page 2 is sent as "page=2".
		return form("uid", uid, "page", String.valueOf(page), "userType", userType);
	}

	public static Map<String, String> generateUserId(String uid) {
		return form("uid", uid);
	}

	public static Map<String, String> generateQueryScore(String mobilePhone) {
		return form("mobilePhone", mobilePhone);
	}

	public static Map<String, String> generateIsAgainAnswer(String prCode, String uid) {
		return form("prCode", prCode, "uid", uid);
	}

	public static Map<String, String> generateGetXmlPaper(String prCode, String userType, String imei,
			String uid, String flag) {
		return form("prCode", prCode, "userType", userType, "imei", imei, "uid", uid, "flag", flag);
	}

	public static Map<String, String> generateLogin(String mobilePhone, String password) {
		return form("mobilePhone", mobilePhone, "password", password);
	}

	public static Map<String, String> generateGetSmsVerifyCode(String mobilePhone, int type) {
		return form("mobilePhone", mobilePhone, "type", String.valueOf(type));
	}

	public static Map<String, String> generateBindPhone(String mobilePhone, String verifyCode, String uid) {
		return form("mobilePhone", mobilePhone, "verifyCode", verifyCode, "uid", uid);
	}

	public static Map<String, String> generateForgetPassword(String mobilePhone, String verifyCode, String newPassword) {
		return form("mobilePhone", mobilePhone, "verifyCode", verifyCode, "newPassword", newPassword);
	}
}
