/*
 * Reads the server's reply envelope into a result code, error text and data text.
 */
package com.cmcc.datiba.engine;

import com.cmcc.framework.task.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's reply envelope: {"result":0,"errorInfo":"...","data":...}. result 0 is success,
 * 2 or 4 means not logged in; data is handed on as text (a JSON array or object as its JSON).
 */
public class DTBHttpResponse extends BaseResponse {
	private int mResult;
	private String mDTBErrorInfo;
	private String mJsonStr;

	public static DTBHttpResponse parse(String body) {
		DTBHttpResponse response = new DTBHttpResponse();
		try {
			JSONObject json = new JSONObject(body);
			// A missing "result" gives -1, which no caller treats as success.
			response.mResult = json.optInt("result", -1);
			response.mDTBErrorInfo = json.optString("errorInfo");
			// data is kept as text, with an array or object as its JSON, and becomes empty when
			// absent.
			response.mJsonStr = json.has("data") ? json.get("data").toString() : "";
		} catch (JSONException e) {
			// On a body that is not JSON, the result becomes -1 and the error text and data stay
			// null.
			response.mResult = -1;
		}
		return response;
	}

	public int getResult() {
		return mResult;
	}

	public String getDTBErrorInfo() {
		return mDTBErrorInfo;
	}

	public String getJsonStr() {
		return mJsonStr;
	}
}
