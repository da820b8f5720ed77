/*
 * Builds a JSON status body from the task fields and the device IMEI, and posts it with
 * HttpURLConnection. sendExecuteStatus posts once on a new thread. startReportStatusTask keeps one
 * Timer posting a fixed body until stopReportStatusTask cancels it; these two synchronized methods
 * share the heartbeat field, so this object runs at most one timer. Posting never throws to the
 * caller: an IOException is printed and that body is lost.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;

import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.DeviceInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reports a remote task's state to the CTP server (SagaUrl.REMOTE_TASK_STATE_UPLOAD): 101 when
 * it starts, 102 as its heartbeat, 103 when it ends. A report that fails is dropped.
 */
public class TaskStatusRepoter {
    /**
     * One minute, used when startReportStatusTask gets an interval of 0 or less.
     */
    private static final long DEFAULT_PERIOD_MS = 60 * 1000;

    private final Context context;
    private Timer heartbeat;

    public TaskStatusRepoter(Context context) {
        // Keeps the application context rather than the caller's.
        this.context = context.getApplicationContext();
    }

    /** The state as the JSON body that is posted. */
    public String getStatusString(String taskName, String excuteId, String status, String taskId, String caseId) {
        // The body is a flat object with the keys taskname, excuteid, status, taskid, caseid and
        // imei; for example, status is 102 for a heartbeat.
        try {
            return new JSONObject().put("taskname", taskName).put("excuteid", excuteId).put("status", status)
                    .put("taskid", taskId).put("caseid", caseId).put("imei", DeviceInfoUtil.getIMEI(context)).toString();
        } catch (JSONException e) {
            // If building the body fails, an empty object is posted instead and the report still
            // goes out.
            return "{}";
        }
    }

    /** Posts the state on a thread of its own. */
    public void sendExecuteStatus(String taskName, String excuteId, String status, String taskId, String caseId) {
        final String body = getStatusString(taskName, excuteId, status, taskId, caseId);
        // Each call starts its own thread, so two quick calls such as 101 then 103 may reach the
        // server in either order.
        new Thread(() -> post(body), "TaskStatusRepoter").start();
    }

    /** Posts the state now and then every intervalMs (a minute when not above 0) until stopped. */
    public synchronized void startReportStatusTask(final String statusString, int intervalMs) {
        // Cancels any earlier heartbeat first, so a second start replaces the old body and
        // interval instead of adding a second timer.
        stopReportStatusTask();
        heartbeat = new Timer("TaskStatusRepoter");
        heartbeat.schedule(new TimerTask() {
            @Override
            public void run() {
                post(statusString);
            }
        }, 0, intervalMs > 0 ? intervalMs : DEFAULT_PERIOD_MS);
    }

    public synchronized void stopReportStatusTask() {
        if (heartbeat != null) {
            // cancel stops future runs; a post already in progress still finishes.
            heartbeat.cancel();
            heartbeat = null;
        }
    }

    private static void post(String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SagaUrl.REMOTE_TASK_STATE_UPLOAD).openConnection();
            // The connect and the read each wait at most 5 s.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code makes the request complete. The code is not checked, so a
            // server error is treated like success.
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
