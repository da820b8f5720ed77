/*
 * The fields are filled through setters and read by ReportDBSqliteDAO through reflection. The
 * primitive fields are never null, so even a selective insert writes every one of them, such as
 * avgEightyDelay as column avgeightydelay. Only the null Long id can be left out.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_browse: a browse test's KPIs.
 */
public class TBrowse {
    private Long id;
    private long time;
    private double runTime;
    private double successRate;
    private double avgDelay;
    private double avgEightyDelay;

    public void setTime(long time) {
        this.time = time;
    }

    public void setRunTime(double runTime) {
        this.runTime = runTime;
    }

    public void setSuccessRate(double successRate) {
        this.successRate = successRate;
    }

    public void setAvgDelay(double avgDelay) {
        this.avgDelay = avgDelay;
    }

    public void setAvgEightyDelay(double avgEightyDelay) {
        this.avgEightyDelay = avgEightyDelay;
    }
}
