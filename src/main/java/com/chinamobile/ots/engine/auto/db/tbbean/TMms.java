/*
 * Plain MMS result fields, filled by setters. ReportDBSqlFactory turns each field into a
 * lower-case column of t_mms: target becomes TEXT, the doubles become REAL, and time and id become
 * INTEGER.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_mms: an MMS test's KPIs.
 */
public class TMms {
    private Long id;
    private long time;
    private String target;
    private double counts;
    private double successRate;
    private double avgDelay;

    public void setTime(long time) {
        this.time = time;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setCounts(double counts) {
        this.counts = counts;
    }

    public void setSuccessRate(double successRate) {
        this.successRate = successRate;
    }

    public void setAvgDelay(double avgDelay) {
        this.avgDelay = avgDelay;
    }
}
