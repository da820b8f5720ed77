/*
 * A plain holder filled from the sign-in reply through its setters; every string starts empty and
 * the interval starts at 0. Nothing here parses or checks values, so a setter given null stores
 * null. HeartbeatBean.init reads the server, client ID, cookie and interval from it, and treats an
 * interval of 0 or less as absent.
 */
package com.chinamobile.ots.saga.login;

/**
 * The CTP server's sign-in reply: the session (client ID, cookie), the heartbeat server and its
 * interval in ms, the sync and upload servers, and the licence and user states.
 */
public class LoginResponse {
    private String authcookie = "";
    private String clientid = "";
    /**
     * In ms; 0 means the reply gave none, and HeartbeatBean then uses 60 000.
     */
    private long interval = 0;
    private String privilege = "";
    private String server = "";
    private String sync = "";
    private String uploadServer = "";
    /**
     * LicenseStateChecker.check passes only on the exact text in its VALID constant, so the empty
     * default fails it.
     */
    private String licensestate = "";
    private String userstate = "";

    public String getAuthcookie() {
        return authcookie;
    }

    public void setAuthcookie(String authcookie) {
        this.authcookie = authcookie;
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getSync() {
        return sync;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public String getUploadServer() {
        return uploadServer;
    }

    public void setUploadServer(String uploadServer) {
        this.uploadServer = uploadServer;
    }

    public String getLicensestate() {
        return licensestate;
    }

    public void setLicensestate(String licensestate) {
        this.licensestate = licensestate;
    }

    public void setUserstate(String userstate) {
        this.userstate = userstate;
    }
}
