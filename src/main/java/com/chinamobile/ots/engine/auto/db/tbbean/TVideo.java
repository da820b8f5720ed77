/*
 * Video test result fields, filled by setters. ReportDBSqlFactory makes each a lower-case column
 * of t_video, so bufferCounts becomes buffercounts; the doubles are REAL and time is INTEGER.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_video: a video test's KPIs.
 */
public class TVideo {
    private Long id;
    private long time;
    private double loadDelay;
    private double bufferCounts;
    private double firstBufferTime;
    private double totalBufferTime;

    public void setTime(long time) {
        this.time = time;
    }

    public void setLoadDelay(double loadDelay) {
        this.loadDelay = loadDelay;
    }

    public void setBufferCounts(double bufferCounts) {
        this.bufferCounts = bufferCounts;
    }

    public void setFirstBufferTime(double firstBufferTime) {
        this.firstBufferTime = firstBufferTime;
    }

    public void setTotalBufferTime(double totalBufferTime) {
        this.totalBufferTime = totalBufferTime;
    }
}
