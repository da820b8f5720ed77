/*
 * Holds a task ID and a download address, both empty until set; the ID goes into the JSON request
 * body, and the address is read back through its getter.
 */
package com.chinamobile.ots.saga.downloadtask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One task to download: its ID and the address of its zip.
 */
public class DownloadBean {
    private String taskid = "";
    private String downloadUrl = "";

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /** The request body: {"taskid":"<id>"}. */
    public String postStr() {
        try {
            // A null taskid, which the setter accepts, makes org.json's put leave the key out, so
            // the body becomes {}.
            return new JSONObject().put("taskid", taskid).toString();
        } catch (JSONException e) {
            // Reached only if put rejects the pair; the body then carries no task ID.
            return "{}";
        }
    }
}
