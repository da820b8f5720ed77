/*
 * Speed-test result fields, filled by setters. ReportDBSqlFactory makes each one a lower-case
 * t_speedtest column, so downloadSpeed is stored as downloadspeed (REAL) and time as INTEGER.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_speedtest: a speed test's KPIs: duration, delay, download and upload speed.
 */
public class TSpeedTest {
    private Long id;
    private long time;
    private double duration;
    private double delay;
    private double downloadSpeed;
    private double uploadSpeed;

    public void setTime(long time) {
        this.time = time;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setDelay(double delay) {
        this.delay = delay;
    }

    public void setDownloadSpeed(double downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setUploadSpeed(double uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }
}
