/*
 * Holds the case list request's parameters and, in toString(), appends them to the server address
 * as a GET query, each value escaped with Uri.encode.
 */
package com.chinamobile.ots.saga.synccases.bean;

import android.net.Uri;

/**
 * The case list request: which cases (ids), the user and the app; toString() is its URL, the
 * server's address (ending in "?") and the query.
 */
public class SyncConfBean {
    private String ids = "";
    private String user = "";
    private String pwd = "";
    private String appID = "";
    private String remoteServer = "";

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Only appID turns null into "". The other setters store exactly what they get.
     */
    public void setAppID(String appID) {
        this.appID = appID == null ? "" : appID;
    }

    public void setRemoteServer(String remoteServer) {
        this.remoteServer = remoteServer;
    }

    @Override
    public String toString() {
        // No "?" or "&" separator is added before ids, so remoteServer must already end in "?".
        // For example, prefix P and ids "1,2" give P + "ids=1%2C2&user=...", because Uri.encode
        // escapes the comma.
        return remoteServer + "ids=" + Uri.encode(ids) + "&user=" + Uri.encode(user) + "&pwd=" + Uri.encode(pwd)
                + "&appid=" + Uri.encode(appID);
    }
}
