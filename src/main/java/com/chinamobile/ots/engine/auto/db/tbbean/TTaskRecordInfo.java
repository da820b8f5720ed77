/*
 * One finished case's record, filled by setters and stored in t_taskrecordinfo with id as the
 * auto-numbered key. Unlike TToolRecordInfo, time, duration, the two networks and successrate are
 * strings here. Their columns are therefore TEXT and compare as text, not as numbers.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_taskrecordinfo: one finished case's record: duration (s), traffic (KB) and its network (1 2G, 2 3G, 3 LTE, 4 Wi-Fi), camped network, location, report size (KB).
 */
public class TTaskRecordInfo {
    private Long id;
    private String type;
    private String time;
    private String duration;
    private double uplink;
    private double downlink;
    private String trafficnetwork;
    private String staynetwork;
    private String gpscoordinate;
    /**
     * A long, giving an INTEGER column named storge, spelled exactly as the field is.
     */
    private long storge;
    private String successrate;
    /**
     * An int. ReportDBSqlFactory gives special types only to String and double, so this falls
     * through to INTEGER.
     */
    private int recordtype;
    private String appid;

    public void setType(String type) {
        this.type = type;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setUplink(double uplink) {
        this.uplink = uplink;
    }

    public void setDownlink(double downlink) {
        this.downlink = downlink;
    }

    public void setTrafficnetwork(String trafficnetwork) {
        this.trafficnetwork = trafficnetwork;
    }

    public void setStaynetwork(String staynetwork) {
        this.staynetwork = staynetwork;
    }

    public void setGpscoordinate(String gpscoordinate) {
        this.gpscoordinate = gpscoordinate;
    }

    public void setStorge(long storge) {
        this.storge = storge;
    }

    public void setSuccessrate(String successrate) {
        this.successrate = successrate;
    }

    public void setRecordtype(int recordtype) {
        this.recordtype = recordtype;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
