/*
 * Ping result fields, filled by setters, which ReportDBSqlFactory makes into lower-case columns of
 * t_ping. The counts are doubles, so their columns are REAL, not INTEGER.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_ping: a ping test's KPIs.
 */
public class TPing {
    private Long id;
    private long time;
    private double addressCounts;
    private double testCounts;
    private double successRate;
    private double avgDelay;

    public void setTime(long time) {
        this.time = time;
    }

    public void setAddressCounts(double addressCounts) {
        this.addressCounts = addressCounts;
    }

    public void setTestCounts(double testCounts) {
        this.testCounts = testCounts;
    }

    public void setSuccessRate(double successRate) {
        this.successRate = successRate;
    }

    public void setAvgDelay(double avgDelay) {
        this.avgDelay = avgDelay;
    }
}
