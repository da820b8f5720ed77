/*
 * addressCounts is a double like the other KPIs, so the DAO stores it with put(Double) and reads
 * it back with getDouble. time, a long, goes through the integer path instead.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_dns: a DNS test's KPIs.
 */
public class TDns {
    private Long id;
    private long time;
    private double addressCounts;
    private double duration;
    private double successRate;
    private double avgDelay;

    public void setTime(long time) {
        this.time = time;
    }

    public void setAddressCounts(double addressCounts) {
        this.addressCounts = addressCounts;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setSuccessRate(double successRate) {
        this.successRate = successRate;
    }

    public void setAvgDelay(double avgDelay) {
        this.avgDelay = avgDelay;
    }
}
