/*
 * Columns come from the lower-cased field names, so connectingTime becomes connectingtime. Because
 * there is an id field, rows are keyed by id, not by time, and loadByPrimaryKey and delete match
 * on the assigned row ID.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_dial: a dial test's KPIs.
 */
public class TDial {
    private Long id;
    private long time;
    private double connectingTime;
    private double continuingTime;
    private double duration;
    private double successRate;

    public void setTime(long time) {
        this.time = time;
    }

    public void setConnectingTime(double connectingTime) {
        this.connectingTime = connectingTime;
    }

    public void setContinuingTime(double continuingTime) {
        this.continuingTime = continuingTime;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setSuccessRate(double successRate) {
        this.successRate = successRate;
    }
}
