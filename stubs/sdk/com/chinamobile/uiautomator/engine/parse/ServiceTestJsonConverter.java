// Stand-in for the UI-automator engine's script parser (an outside on-device engine, not to be had).
package com.chinamobile.uiautomator.engine.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encodes a JSON command for the engine's command line: on one line, without white space between
 * its parts.
 */
public class ServiceTestJsonConverter {

	/** The command as compact JSON; "" when it is not a JSON object. */
	public static String jsonCommandEncode(String jsonCommand) {
		try {
			return new JSONObject(jsonCommand).toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
