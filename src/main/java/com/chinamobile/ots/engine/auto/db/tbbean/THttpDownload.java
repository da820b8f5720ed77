/*
 * Plain download or upload result fields, filled by setters with no getters here.
 * ReportDBSqlFactory reads these fields reflectively and makes each one a lower-case column of
 * t_httpdownload: the doubles become REAL and time becomes INTEGER.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_httpdownload: an HTTP download or upload test's KPIs.
 */
public class THttpDownload {
    /**
     * This field has no setter. Because the column is named id, ReportDBSqlFactory declares it
     * INTEGER PRIMARY KEY AUTOINCREMENT.
     */
    private Long id;
    private long time;
    private double fileSize;
    private double delay;
    private double duration;
    private double avgSpeed;

    public void setTime(long time) {
        this.time = time;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public void setDelay(double delay) {
        this.delay = delay;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }
}
