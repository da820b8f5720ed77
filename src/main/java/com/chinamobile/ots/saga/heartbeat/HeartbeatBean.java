/*
 * One shared object carries the session from sign-in to each beat. init copies the server, client
 * ID, cookie and interval from the sign-in reply, update stamps the current time, and
 * getHeartBeatInfo builds the JSON body from these fields. Every method locks the instance, so a
 * body is never built halfway through an init and never mixes two sessions. init must run before
 * the first beat, because until then the URL and session fields are empty.
 */
package com.chinamobile.ots.saga.heartbeat;

import com.chinamobile.ots.saga.login.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The heartbeat of the signed-in session: where it goes (the server of the sign-in reply), how
 * often (its interval, a minute when the reply gives none), and what it says (the session and
 * the time of the beat).
 */
public class HeartbeatBean {
    /**
     * 60 × 1000 = 60 000 ms, one minute.
     */
    private static final long DEFAULT_INTERVAL_MS = 60 * 1000;
    private static final HeartbeatBean instance = new HeartbeatBean();

    private String url = "";
    private String clientid = "";
    private String authcookie = "";
    private long interval = DEFAULT_INTERVAL_MS;
    /**
     * Zero until update runs, so a body built before the first update carries time 0.
     */
    private long time;
    private String lastResponse = "";

    public static HeartbeatBean getInstance() {
        return instance;
    }

    public synchronized HeartbeatBean init(LoginResponse response) {
        url = response.getServer();
        clientid = response.getClientid();
        authcookie = response.getAuthcookie();
        // An interval of 0 or less counts as absent: 0 gives 60 000, while 30 000 is kept as it
        // is.
        interval = response.getInterval() > 0 ? response.getInterval() : DEFAULT_INTERVAL_MS;
        return this;
    }

    public synchronized long getInterval() {
        return interval;
    }

    public synchronized String getHeartBeatUrl() {
        return url;
    }

    /** Takes the time of the beat about to be sent. */
    public synchronized void update() {
        // Call this before getHeartBeatInfo; otherwise the body repeats the previous beat's time.
        time = System.currentTimeMillis();
    }

    public synchronized String getHeartBeatInfo() {
        try {
            // All three fields are read under the same lock as init, so the body always comes from
            // a single session.
            return new JSONObject().put("clientid", clientid).put("authcookie", authcookie).put("time", time).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public synchronized void setHeartBeatResp(String response) {
        lastResponse = response;
    }
}
