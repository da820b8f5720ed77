/*
 * Builds the JSON body of the MOS score request from a positional array, and returns "{}" when
 * org.json rejects a value.
 */
package com.chinamobile.ots.saga.report.uploadwav;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The MOS score request: {"imei":..,"appid":..,"files":[the recordings' tags]}.
 */
public class UpdateApplyReqJSONWav {

    /** From {imei, appId, List of tags}. */
    public static String BuildJSON(Object[] values) {
        // values needs at least three entries, with a List at index 2. A shorter array or another
        // type there throws, since only JSONException is caught. For example {"i", "a", ["t1"]}
        // gives an object with imei "i", appid "a" and files ["t1"].
        try {
            return new JSONObject().put("imei", values[0]).put("appid", values[1])
                    .put("files", new JSONArray((List<?>) values[2])).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
